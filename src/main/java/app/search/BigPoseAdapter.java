/*
 * Binds pose thumbnails into fixed-size tiles that are sized from the screen width, with one tile
 * size for portrait poses and one for landscape poses. onCreateViewHolder measures the display and
 * stores the spacing and both tile sizes in fields, and onBindViewHolder reads those fields, so a
 * bind is only sized correctly after a create has run. Each bind sets a click listener, tints the
 * tile when its pose is selected and starts a Picasso load into the thumbnail. The owning adapter
 * assigns selectionListener after construction.
 */
package app.search;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;
import com.evtarix.models.PoseModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import app.ui.GallerySheetFragment;
import holders.PoseViewHolder;
import com.squareup.picasso.Picasso;
import listeners.SelectionListener;
import android.view.ViewGroup;
import enums.Orientation;

public final class BigPoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final RoundedCornersTransformation cornerTransform;
    public final GallerySheetFragment host;
    public int portraitHeight;
    public final List<PoseModel> poses;
    public int portraitWidth;
    public int landscapeHeight;
    public int landscapeWidth;
    public int screenWidth;
    public int spacing;
    public SelectionListener selectionListener;

    public BigPoseAdapter(List<PoseModel> list, GallerySheetFragment hostFragment) {
        this.poses = list;
        this.host = hostFragment;
        // One transformation with a 5 px corner radius and no margin, shared by every load this
        // adapter starts.
        this.cornerTransform = new RoundedCornersTransformation(5, 0);
    }

    @Override // recycler.ListAdapter
    public int getItemCount() {
        return this.poses.size();
    }

    @Override // recycler.ListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PoseViewHolder itemHolder = (PoseViewHolder) holder;
        PoseModel pose = this.poses.get(i);
        // A new listener is built on every bind so it holds the pose and holder currently shown in
        // this row.
        PoseActionListener listener = new PoseActionListener(this, pose, itemHolder, 2);
        itemHolder.root.setOnClickListener(listener);
        // The foreground is cleared to null for unselected poses because a recycled tile would
        // otherwise keep the tint of the pose it showed before.
        itemHolder.root.setForeground(pose.isSelected() ? this.host.requireContext().getDrawable(R.color.purple_low) : null);
        // NO_STORE keeps the decoded bitmap out of Picasso's memory cache. centerCrop needs a
        // target size, which both branches below supply through resize before into is called.
        RequestCreator dThu = Picasso.get().load(pose.getThumbnail()).transform(this.cornerTransform).error(R.drawable.error_img).placeholder(R.color.placeholder_pose_color).centerCrop().memoryPolicy(MemoryPolicy.NO_STORE);
        if (pose.getOrientation() == Orientation.PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.portraitWidth, this.portraitHeight);
            // The decode size keeps the 3:4 portrait ratio no matter how many pixels the tile
            // itself has.
            dThu.resize(105, 140);
            params.setMargins(this.spacing, this.spacing, this.spacing, this.spacing);
            // The elevation reuses the spacing pixel value.
            itemHolder.root.setElevation(this.spacing);
            itemHolder.root.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.landscapeWidth, this.landscapeHeight);
            dThu.resize(140, 105);
            params.setMargins(this.spacing, this.spacing, this.spacing, this.spacing);
            itemHolder.root.setElevation(this.spacing);
            itemHolder.root.setLayoutParams(params);
        }
        dThu.into(itemHolder.thumbnail);
    }

    @Override // recycler.ListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        PoseViewHolder poseViewHolder = new PoseViewHolder(LayoutInflater.from(this.host.requireContext()).inflate(R.layout.pose_big_item, recyclerView, false));
        // This is re-read on every create and gives the same value each time, so the last read
        // wins harmlessly.
        this.spacing = this.host.getResources().getDimensionPixelSize(R.dimen.recycler_space);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getActivity must be non-null here, so the fragment has to be attached when rows are
        // created.
        this.host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        // Integer division truncates. For example, a width of 1080 gives a portrait tile of 360 by
        // 480 and a landscape tile of 640 by 480.
        this.portraitWidth = this.screenWidth / 3;
        this.portraitHeight = (this.portraitWidth * 4) / 3;

        // Landscape tiles share the portrait height so both orientations line up in one horizontal
        // row.
        this.landscapeHeight = this.portraitHeight;
        this.landscapeWidth = (this.landscapeHeight * 4) / 3;
        return poseViewHolder;
    }
}
