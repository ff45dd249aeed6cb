/*
 * Looks up the outlined keyword's label and remove icon once per holder, so binding code can set
 * the text and the remove action without searching the view tree on each rebind.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A keyword of the sheet's outlined strip (outline_key_item): label and remove icon.
 */
public final class OutlineKeyViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final ImageView removeIcon;

    public OutlineKeyViewHolder(View view) {
        super(view);
        this.label = view.findViewById(R.id.outline_key_label);
        this.removeIcon = view.findViewById(R.id.outline_key_remove);
    }
}
