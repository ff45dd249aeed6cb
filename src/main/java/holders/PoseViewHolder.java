/*
 * Looks up the big pose card and its thumbnail once per holder, so a rebind only changes the image
 * and the card's handlers on the cached views.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A pose card of pose_big_item: the card and its thumbnail.
 */
public final class PoseViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout root;
    public final ImageView thumbnail;

    public PoseViewHolder(View view) {
        super(view);
        this.root = view.findViewById(R.id.pose_big_root);
        this.thumbnail = view.findViewById(R.id.pose_big_image);
    }
}
