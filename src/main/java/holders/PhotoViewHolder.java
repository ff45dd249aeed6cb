/*
 * Caches the saved photo, the pose overlay and the slider once per holder. An empty Rect clips
 * away the whole overlay, matching the slider's starting value. Code that reveals part of the pose
 * has to replace these clip bounds, and a recycled holder keeps whatever bounds it had last.
 */
package holders;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;
import com.google.android.material.slider.Slider;

/**
 * A saved photo (photo_item): the photo, the pose overlay drawn over it and the slider revealing it.
 */
public final class PhotoViewHolder extends RecyclerView.ViewHolder {
    public final ImageView photo;
    public final ImageView poseImage;
    public final Slider slider;

    public PhotoViewHolder(View view) {
        super(view);
        this.photo = view.findViewById(R.id.photo_item_photo);
        this.poseImage = view.findViewById(R.id.photo_item_pose);
        this.slider = view.findViewById(R.id.photo_item_slider);
        // The overlay starts fully clipped: the slider at 0 shows none of it.
        this.poseImage.setClipBounds(new Rect());
    }
}
