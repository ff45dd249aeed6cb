/*
 * Caches the single thumbnail image of a photo item at creation, so a rebind only swaps the image
 * on the cached view.
 */
package holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A photo thumbnail (thumbnail_photo_item). Its parent is a LinearLayout, so its layout params
 * carry margins.
 */
public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;

    public ThumbnailViewHolder(View view) {
        super(view);
        this.thumbnail = view.findViewById(R.id.thumbnail_photo);
    }
}
