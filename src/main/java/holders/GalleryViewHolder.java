/*
 * Looks up the section title and its nested RecyclerView once, when the holder is created, so
 * every rebind reuses these references without searching the view tree again.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A gallery section (gallery_item): its title over a row of pose cards.
 */
public final class GalleryViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final RecyclerView recycler;

    public GalleryViewHolder(View view) {
        super(view);
        this.title = view.findViewById(R.id.gallery_item_title);
        this.recycler = view.findViewById(R.id.gallery_item_recycler);
    }
}
