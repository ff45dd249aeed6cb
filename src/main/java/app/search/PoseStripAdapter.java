/*
 * Binds a list of PoseModel objects to pose_item rows. Each bind shows or hides the check from
 * isSelected, picks the border from isReadyToTry, loads the thumbnail through Picasso and wires a
 * kind-6 ItemClickListener that hands the tapped pose to MainActivity.showPose. The flags on the
 * models are the shared state: the two consume methods read and clear them in place, so a caller
 * that changes flags must notify the adapter before rows redraw. lastAnimatedPosition persists
 * across binds and limits the scale-in to first appearances.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ui.ItemClickListener;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;
import com.evtarix.models.PoseModel;
import com.squareup.picasso.MemoryPolicy;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import androidx.appcompat.app.AppCompatActivity;
import holders.PoseItemViewHolder;
import com.squareup.picasso.Picasso;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pose thumbnails with a check on the selected one and a purple border on the one ready to try.
 * Each position scales in the first time it appears.
 */
public final class PoseStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppCompatActivity activity;
    public final RoundedCornersTransformation cornerTransform;
    /**
     * Held by reference, and every method indexes this same list.
     */
    public final List<PoseModel> poses;
    /**
     * Highest position that has played the scale-in; it starts at -1 so that position 0 animates
     * on its first bind.
     */
    public int lastAnimatedPosition = -1;
    public int pendingPosition = -1;

    public PoseStripAdapter(List<PoseModel> list, AppCompatActivity activityRef) {
        this.poses = list;
        this.activity = activityRef;
        // Built once and reused for every thumbnail instead of once per bind.
        this.cornerTransform = new RoundedCornersTransformation(25, 0);
    }

    @Override // recycler.ListAdapter
    public int getItemCount() {
        return this.poses.size();
    }

    @Override // recycler.ListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PoseItemViewHolder poseViewHolder = (PoseItemViewHolder) holder;
        PoseModel pose = this.poses.get(i);
        // Kind 6 casts this adapter's activity to MainActivity, so the adapter must be built with
        // one.
        poseViewHolder.container.setOnClickListener(new ItemClickListener(6, this, pose));
        if (pose.isSelected()) {
            // Set in both branches, so recycled holders drop a stale check.
            poseViewHolder.check.setVisibility(View.VISIBLE);
        } else {
            poseViewHolder.check.setVisibility(View.GONE);
        }
        poseViewHolder.container.setBackgroundResource(pose.isReadyToTry() ? R.drawable.border_purple : R.drawable.border_white);
        // 105x105 with corner radius 25. NO_STORE keeps the images out of the memory cache.
        Picasso.get().load(pose.getThumbnail()).resize(105, 105).transform(this.cornerTransform).centerCrop().placeholder(R.drawable.placeholder_thumb_img).error(R.drawable.error_thumb_img).memoryPolicy(MemoryPolicy.NO_STORE).into(poseViewHolder.thumb);

        // Animates only positions past the highest already shown, and the mark never moves down.
        if (i > this.lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
            poseViewHolder.itemView.startAnimation(animation);
            // For example, first showing rows 0 to 4 animates each of them and leaves 4 here;
            // scrolling back to row 2 skips the animation, while row 5 animates and moves the mark
            // to 5.
            lastAnimatedPosition = i;
        }
    }

    @Override // recycler.ListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new PoseItemViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.pose_item, recyclerView, false));
    }

    @Override // recycler.ListAdapter
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((PoseItemViewHolder) holder).container.clearAnimation();
    }

    /**
     * Returns the first ready-to-try index and clears its flag. It returns 0 when none is found,
     * which looks the same as a hit at 0.
     */
    public int consumeReadyToTryIndex() {
        // Stops at the first match, so only one flag is cleared even if several poses are ready.
        for (int i = 0; i < this.poses.size(); i++) {
            if (this.poses.get(i).isReadyToTry()) {
                this.poses.get(i).setReadyToTry(false);
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the first selected index and clears it. It returns 0 when none is selected, which
     * looks the same as a hit at 0.
     */
    public int consumeSelectedIndex() {
        // Same scan as consumeReadyToTryIndex, on the selected flag: poses selected at 2 and 4
        // give 2 and leave 4 selected.
        for (int i = 0; i < this.poses.size(); i++) {
            if (this.poses.get(i).isSelected()) {
                this.poses.get(i).setSelected(false);
                return i;
            }
        }
        return 0;
    }
}
