package app.search;

import android.graphics.Rect;
import android.view.View;

import holders.PhotoViewHolder;
import com.google.android.material.slider.Slider;

/**
 * Reveals the pose overlay from the left edge as the slider moves.
 */
public final class SliderClipListener implements Slider.OnChangeListener {
    public final PhotoViewHolder holder;

    public SliderClipListener(PhotoViewHolder photoViewHolder) {
        this.holder = photoViewHolder;
    }

    // Shows the pose overlay only up to the slider's fraction of its width.
    @Override // slider.SliderListener
    public void onValueChange(Slider slider, float f, boolean z) {
        // Example: a width of 600 at f 0.25 clips to 150 px. f 0 hides the overlay and f 1 shows
        // all of it.
        int max = (int) (this.holder.poseImage.getWidth() * f);
        View view = this.holder.poseImage;
        view.setClipBounds(new Rect(0, 0, max, view.getHeight()));
    }
}
