/*
 * Connects camera-view events to the main activity's state. When the camera opens, it builds the
 * pose classifier from the app assets if none exists yet, closing the activity if that fails. It
 * then starts or stops scanning according to the stored "SCAN_ACTIVE" preference. Exposure changes
 * update a label and schedule its hiding through a DeferredTask. A capture sets the activity's
 * pendingScan flag at shutter time so frame analysis pauses, clears it when the picture arrives,
 * and hands the result to two PictureSaveCallback instances: one for a small bitmap and one for a
 * JPEG file on external storage.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.PictureResult;
import com.evtarix.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import detection.PoseClassifier;

public final class CameraEventListener extends CameraListener {
    public final MainActivity activity;

    public CameraEventListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCameraOpened(CameraOptions cameraOptions) {
        super.onCameraOpened(cameraOptions);
        MainActivity mainActivity = this.activity;

        // Load matching model if needed
        if (mainActivity.analyzer == null) {
            try {
                mainActivity.analyzer = PoseClassifier.create(mainActivity.getAssets());
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mainActivity.getApplicationContext(), "Classifier could not be " +
                        "initialized", Toast.LENGTH_SHORT).show();
                // Without a classifier, PoseFrameProcessor has nothing to run frames through, so
                // the activity closes. The preference check below still runs during this call.
                mainActivity.finish();
            }
        }

        // Resume scanning unless the user turned it off
        if (((SharedPreferences) mainActivity.preferencesHelper.preferences).getBoolean("SCAN_ACTIVE", true)) {
            // The preference defaults to true when unset, so scanning starts unless it was
            // switched off and saved. The false argument goes to both startScan and stopScan.
            MainActivity.startScan(mainActivity, false);
        } else {
            mainActivity.stopScan(false);
        }
    }

    @Override
    public final void onExposureCorrectionChanged(float f, float[] fArr, PointF[] pointFArr) {
        super.onExposureCorrectionChanged(f, fArr, pointFArr);
        MainActivity mainActivity = this.activity;
        // The value is formatted with one decimal in Locale.US so the text always uses a dot. For
        // example, 0.04 becomes "0.0", which the contains("0.0") checks here and in DeferredTask
        // treat as a reset exposure.
        mainActivity.exposureText.setText(String.valueOf(String.format(Locale.US, "%.1f", Float.valueOf(f))));
        mainActivity.exposureLayer.setVisibility(View.VISIBLE);

        // One hide task is created once and cached on the activity, so removeCallbacks below can
        // cancel the exact instance posted earlier.
        if (mainActivity.pendingAction == null) {
            mainActivity.pendingAction = new DeferredTask(1, this);
        }

        // Each change cancels the hide still pending, so it runs 2.5 s after the last 0.0.
        mainActivity.exposureText.removeCallbacks(mainActivity.pendingAction);
        if (mainActivity.exposureText.getText().toString().contains("0.0")) {
            mainActivity.exposureText.postDelayed(mainActivity.pendingAction, 2500);
        }
    }

    @Override
    public final void onOrientationChanged(int i) {
        super.onOrientationChanged(i);
    }

    @Override
    public final void onPictureShutter() {
        MainActivity mainActivity = this.activity;
        // The flag makes PoseFrameProcessor skip frames while the picture is taken. UiTask action
        // 0 flashes the preview black as shutter feedback.
        mainActivity.pendingScan = true;
        mainActivity.camera.getRootView().postDelayed(new UiTask(mainActivity, 0), 0);
    }

    @Override
    public final void onPictureTaken(PictureResult pictureResult) {
        // This clears the flag set in onPictureShutter so frame analysis can resume. Both requests
        // below use the same callback class: toBitmap ends in onBitmapReady and toFile ends in
        // onFileReady.
        this.activity.pendingScan = false;

        // Collect the picture at a smaller resolution for processing
        pictureResult.toBitmap(100, 100, new PictureSaveCallback(this));

        // Retrieve the main picture at full quality for storage
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/EvtaRix/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Names have millisecond resolution, so two captures in the same second get their own
        // files.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        File out = new File(dir, df.format(new Date()) + ".jpg");
        pictureResult.toFile(out, new PictureSaveCallback(this));
    }
}
