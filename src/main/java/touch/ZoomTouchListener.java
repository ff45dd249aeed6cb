/*
 * Feeds every touch on the image into a ScaleGestureDetector and reacts to its callbacks. Begin
 * marks the shared TouchState active and stops the parents intercepting. Each scale step clamps
 * the zoom and applies it around the focus. End releases both. The accumulated factor lives in
 * scale, which stays between MIN_SCALE and MAX_SCALE.
 */
package touch;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import gesture.GestureConfig;

/**
 * Pinch zoom for one image: scales it between 1x and 4x around the pinch focus. While a pinch runs
 * the state is active and the parents may not take the touch (the photo list would scroll).
 */
public final class ZoomTouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements View.OnTouchListener {
    public static final float MIN_SCALE = 1.0F;
    public static final float MAX_SCALE = 4.0F;

    public final GestureConfig config;
    public final ImageView image;
    public final TouchState state;
    public final ScaleGestureDetector detector;
    /**
     * Starts at 1x to match the view reset in the constructor. Only onScale changes it.
     */
    public float scale = MIN_SCALE;

    public ZoomTouchListener(GestureConfig gestureConfig, ImageView imageView, TouchState touchState) {
        this.config = gestureConfig;
        this.image = imageView;
        this.state = touchState;
        this.detector = new ScaleGestureDetector(gestureConfig.context, this);
        // A recycled view may still be zoomed by the listener it had before.
        imageView.setScaleX(MIN_SCALE);
        imageView.setScaleY(MIN_SCALE);
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        this.detector.onTouchEvent(event);
        // Returning true claims every touch, single-finger ones included, so the image's own
        // onTouchEvent and any click listener on it never run.
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        this.state.active = true;
        // getParent must not be null, so the image has to be attached when a pinch starts.
        this.image.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        // Fingers closer than the configured span do not count, and the factor keeps accumulating
        // until they do.
        if (scaleDetector.getCurrentSpan() < this.config.minSpan) {
            return false;
        }
        // Example: 2x pinched by a factor of 3 stops at 4x.
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, this.scale * scaleDetector.getScaleFactor()));
        // The pivot follows the current focus, so moving the fingers during a pinch shifts the
        // zoom center.
        this.image.setPivotX(scaleDetector.getFocusX());
        this.image.setPivotY(scaleDetector.getFocusY());
        this.image.setScaleX(this.scale);
        this.image.setScaleY(this.scale);
        return true;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
        this.state.active = false;
        // scale is kept, so the image stays zoomed after the fingers lift. Only a new listener
        // resets it to 1x.
        this.image.getParent().requestDisallowInterceptTouchEvent(false);
    }
}
