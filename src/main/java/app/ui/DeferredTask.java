/*
 * A Runnable whose action code decides how it treats its target object, which must match the code.
 * Codes 0 and 1 expect a ControlClickListener and a CameraEventListener respectively; each hides
 * the exposure layer only if the exposure text still contains "0.0" when the task runs. Any other
 * code expects a UiTask and clears the camera view's foreground.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class DeferredTask implements Runnable {
    public final int action;
    public final Object target;

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                // The text is checked at run time rather than when the task is posted, so an
                // exposure change made during the delay keeps the layer visible.
                if (((ControlClickListener) obj).activity.exposureText.getText().toString().contains("0.0")) {
                    ((ControlClickListener) obj).activity.exposureLayer.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                if (((CameraEventListener) obj).activity.exposureText.getText().toString().contains("0.0")) {
                    ((CameraEventListener) obj).activity.exposureLayer.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                ((UiTask) obj).activity.camera.setForeground((Drawable) null);
                return;
        }
    }

    public DeferredTask(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }
}
