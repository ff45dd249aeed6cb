/*
 * Adapter that shows pose thumbnails as fixed-size cells and opens a detail dialog when a cell is
 * tapped, through a PoseActionListener with code 0. onCreateViewHolder measures the display and
 * stores screenWidth and itemWidth; onBindViewHolder uses itemWidth to size every cell, and the
 * dialog code reads screenWidth again to size its image.
 */
package app.search;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;
import com.evtarix.models.PoseModel;
import com.squareup.picasso.MemoryPolicy;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import holders.PoseViewHolder;

import com.squareup.picasso.Picasso;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public final class PoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Item width
  public int itemWidth = 0;

  // Screen width pixels
  public int screenWidth;

  // Members variables
  public final List poses;
  public final AppCompatActivity activity;

  // Corner transform
  public final RoundedCornersTransformation cornerTransform;

  // Item listener
  public ItemListener itemListener;

  /**
   * Constructor
   */
  public PoseAdapter(List poses, AppCompatActivity activity) {
    this.poses = poses;
    this.activity = activity;
    // One rounded-corner transform, with radius 5 and margin 0, is shared by every bind.
    this.cornerTransform = new RoundedCornersTransformation(5, 0);
  }

  @NonNull
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.pose_big_item, parent, false);
    PoseViewHolder holder = new PoseViewHolder(view);

    // Set multiplier & get screen width pixels
    int multiplier;
    int recyclerSpace = activity.getResources().getDimensionPixelSize(R.dimen.recycler_space);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    screenWidth = displayMetrics.widthPixels;

    // Calculate layout width
    multiplier = 3;
    // Three cells per row minus 1.5 spacings, truncated by the cast: with screenWidth 1080 and
    // recyclerSpace 15, this gives 360 - 22 = 338 pixels.
    itemWidth = (screenWidth / multiplier) - (int) (recyclerSpace * 1.5);

    return holder;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder view_holder, int position) {
    PoseViewHolder holder = (PoseViewHolder) view_holder;
    PoseModel model = (PoseModel) poses.get(position);

    holder.root.setOnClickListener(new PoseActionListener(this, model, holder, 0));

    Context context = activity;
    // Selected poses get the purple_low overlay. Setting null clears an overlay left on a recycled
    // holder.
    holder.root.setForeground((model.isSelected()) ? (context.getDrawable(R.color.purple_low)) : null);
    // Height is four thirds of itemWidth, so a 338-wide cell is 450 tall.
    holder.root.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, (itemWidth * 4) / 3));

    // Loads a fixed 105x140 center-cropped thumbnail, and NO_STORE keeps the result out of
    // Picasso's memory cache.
    Picasso.get()
        .load(model.getThumbnail())
        .resize(105, 140)
        .transform(cornerTransform)
        .error(R.drawable.error_img)
        .placeholder(R.color.placeholder_pose_color)
        .centerCrop()
        .memoryPolicy(MemoryPolicy.NO_STORE)
        .into(holder.thumbnail);
  }

  @Override
  public final int getItemCount() {
    return poses.size();
  }
}
