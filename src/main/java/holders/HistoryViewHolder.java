/*
 * Finds a keyword bubble's three views once per holder, so rebinding never searches the view tree
 * again. The ids must exist in the inflated layout, or findViewById leaves the fields null.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A detected keyword bubble (key_item): label and remove button inside the bubble.
 */
public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final ImageView button;
    public final View bubble;

    public HistoryViewHolder(View view) {
        super(view);
        this.label = view.findViewById(R.id.key_item_label);
        this.button = view.findViewById(R.id.key_item_remove);
        this.bubble = view.findViewById(R.id.key_item_bubble);
    }
}
