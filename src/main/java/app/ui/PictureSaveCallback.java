/*
 * Receives both outputs of a capture started in CameraEventListener.onPictureTaken. The small
 * bitmap goes to a new LoadBitmapTask on the thread-pool executor, replacing any earlier one
 * stored on the activity. The saved file's path becomes a row in the "Records" table, linked to
 * the current pose's id and image when a pose is shown.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.FileCallback;
import com.evtarix.MainActivity;
import com.evtarix.models.Record;

import java.io.File;

import database.DatabaseHelper;

public final class PictureSaveCallback implements BitmapCallback, FileCallback {
    public final CameraEventListener listener;

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        MainActivity mainActivity = this.listener.activity;
        // The previous task is cancelled with interruption, so when pictures are taken quickly
        // only the latest capture's bitmap is processed.
        AsyncTask asyncTask = mainActivity.adapterListener;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        mainActivity.adapterListener = new LoadBitmapTask(mainActivity, bitmap);
        mainActivity.adapterListener.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onFileReady(File file) {
        Record record = new Record();
        record.setOgFilePath(file.getAbsolutePath());
        if (this.listener.activity.currentPose != null) {
            record.setPoseId(this.listener.activity.currentPose.getId());
            record.setPoseImage(this.listener.activity.currentPose.getImage());
        }
        DatabaseHelper databaseHelper = this.listener.activity.poseStorage;
        databaseHelper.getClass();
        // If open or insert throws, the stack trace is printed and the capture gets no row, while
        // the image file stays on disk.
        try {
            databaseHelper.open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ogFilePath", record.getOgFilePath());
            // Optional columns are filled only when they hold a value. poseId counts as present
            // only when greater than zero, so an id of 0 leaves the column out.
            if (record.getPoseId() > 0) {
                contentValues.put("poseId", Long.valueOf(record.getPoseId()));
            }
            if (record.getPoseImage() != null) {
                contentValues.put("poseImage", record.getPoseImage());
            }
            if (record.getEditedFilePath() != null) {
                contentValues.put("editedFilePath", record.getEditedFilePath());
            }
            ((SQLiteDatabase) databaseHelper.database).insert("Records", (String) null, contentValues);
            databaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PictureSaveCallback(CameraEventListener cameraEventListener) {
        this.listener = cameraEventListener;
    }
}
