/*
 * Reacts to Picasso load results for two screens, chosen by kind. Kind 10 restores the main
 * screen's controls around a loaded pose and syncs its bookmark button; kind 11 reveals a photo's
 * pose overlay and its slider. The casts of host and item depend on the kind, so each kind needs
 * the objects listed above. Both callbacks ignore any other kind.
 */
package app.ui;

import android.view.View;

import com.evtarix.MainActivity;
import com.evtarix.R;
import com.evtarix.models.PoseModel;
import com.squareup.picasso.Callback;

import holders.PhotoViewHolder;

/**
 * Picasso callback whose job is chosen by the kind given at construction. 10: the pose image
 * loaded over the camera (host = MainActivity, item = the pose). 11: a photo's pose overlay loaded
 * (host = PhotoAdapter, item = the PhotoViewHolder).
 */
public final class PoseImageCallback implements Callback {
    public final Object host;
    public final Object item;
    public final int kind;

    /**
     * The kind comes last here, while in ItemClickListener it comes first.
     */
    public PoseImageCallback(Object host, Object item, int kind) {
        this.host = host;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onSuccess() {
        switch (this.kind) {
            case 10:
                MainActivity activity = (MainActivity) this.host;
                // Picasso calls this after it has set the image, so the spinner gives way to the
                // finished pose.
                activity.progress.setVisibility(View.INVISIBLE);
                // A try before this one faded the image out; a new pose shows whole.
                activity.imageHolder.setAlpha(1f);
                activity.clear.setVisibility(View.VISIBLE);
                // The bookmark button appears only for a loaded pose; a failed load leaves it as
                // it was.
                activity.pickButton.setVisibility(View.VISIBLE);
                // The tag mirrors the stored bookmark state; ControlClickListener 2 toggles by it.
                if (activity.poseStorage.isBookmarked(((PoseModel) this.item).getId())) {
                    activity.pickButton.setTag("on");
                    activity.pickButton.setImageResource(R.drawable.bookmark_on);
                } else {
                    activity.pickButton.setTag("off");
                    activity.pickButton.setImageResource(R.drawable.bookmark_off);
                }
                return;
            case 11:
                PhotoViewHolder holder = (PhotoViewHolder) this.item;
                // The two are shown together, so the slider appears only when there is an overlay
                // for it to act on.
                holder.poseImage.setVisibility(View.VISIBLE);
                holder.slider.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * A failed pose image hides the progress and leaves clear to back out; a failed overlay leaves
     * the overlay and its slider hidden.
     */
    @Override
    public final void onError(Exception e) {
        if (this.kind == 10) {
            MainActivity activity = (MainActivity) this.host;
            activity.progress.setVisibility(View.INVISIBLE);
            activity.clear.setVisibility(View.VISIBLE);
        }
    }
}
