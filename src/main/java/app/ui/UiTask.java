/*
 * A Runnable for main-thread work, chosen by action code. Code 0 blacks out the camera preview and
 * posts a DeferredTask that clears it 50 ms later, acting as a shutter flash. Code 1 refreshes the
 * detected-object list, draws markers and reloads suggestions from page 0. Any other code vibrates
 * briefly. Exceptions in the last two branches are printed instead of propagating.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.evtarix.MainActivity;

import util.VibrationUtil;

public final class UiTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.camera.setForeground(new ColorDrawable(Color.BLACK));
                // DeferredTask's default branch casts its target to UiTask, so passing this
                // instance with code 2 routes the task to clearing the foreground.
                this.activity.camera.postDelayed(new DeferredTask(2, this), 50);
                return;
            case 1:
                this.activity.analyzeObjectAdapter.notifyDataSetChanged();
                try {
                    MainActivity.drawPoseMarkers(this.activity);
                    // The page counter and allPosesLoaded are reset, as the back-from-bookmarks
                    // button does, so suggestions for the new objects load from the first page.
                    this.activity.currentPage = 0;
                    this.activity.allPosesLoaded = false;
                    this.activity.loadSuggestions();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.activity.vibrator.vibrate(VibrationUtil.getDuration());
                    } else {
                        this.activity.vibrator.vibrate(30);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
        }
    }

    public UiTask(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }
}
