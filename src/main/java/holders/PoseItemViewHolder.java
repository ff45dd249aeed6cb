/*
 * Finds the bordered container, the check mark and the thumbnail of a strip pose once, when the
 * holder is created, so rebinding for a different pose or selection state only updates these
 * cached views.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A pose of the main strip (pose_item): bordered container, thumbnail and the selected check.
 */
public final class PoseItemViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout container;
    public final ImageView check;
    public final ImageView thumb;

    public PoseItemViewHolder(View view) {
        super(view);
        this.container = view.findViewById(R.id.pose_item_container);
        this.check = view.findViewById(R.id.pose_item_check);
        this.thumb = view.findViewById(R.id.pose_item_thumb);
    }
}
