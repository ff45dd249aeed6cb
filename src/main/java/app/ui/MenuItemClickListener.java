/*
 * Handles taps on the pop-up menu's rows, choosing by action code and dismissing the dialog in
 * every branch. Code 0 switches the screen to bookmarked poses: it clears detected objects, stops
 * scanning, cancels the running load tasks and starts a fresh LoadItemsTask. Codes 1 and 2 open
 * the report and about screens. Any other code shows a styled "coming soon" toast.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.evtarix.AboutAppActivity;
import com.evtarix.MainActivity;
import com.evtarix.R;
import com.evtarix.ReportActivity;
import com.evtarix.api.MyAsyncTask;

import androidx.appcompat.app.AlertDialog;
import util.ToastHelper;

public final class MenuItemClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // The adapter is notified only when the list actually held items, so an already
                // empty list is not redrawn.
                if (!this.activity.objectToAnalyse.isEmpty()) {
                    this.activity.objectToAnalyse.clear();
                    this.activity.analyzeObjectAdapter.notifyDataSetChanged();
                }
                this.activity.stopScan(false);
                this.dialog.dismiss();
                AsyncTask asyncTask = this.activity.poseListener;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                // The previous LoadItemsTask is cancelled before the field is replaced, so at most
                // one is referenced. The new task is executed only after the detect and list loads
                // are also cancelled.
                this.activity.poseListener = new LoadItemsTask(this.activity);
                MyAsyncTask myAsyncTask = this.activity.detectLoadTask;
                if (myAsyncTask != null) {
                    myAsyncTask.cancel();
                }
                MyAsyncTask myAsyncTask2 = this.activity.listLoadTask;
                if (myAsyncTask2 != null) {
                    myAsyncTask2.cancel();
                }
                // execute uses AsyncTask's default serial executor, unlike LoadBitmapTask in
                // PictureSaveCallback, which uses the thread pool.
                this.activity.poseListener.execute(new Void[0]);
                return;
            case 1:
                this.activity.startActivity(new Intent(this.activity, ReportActivity.class));
                this.dialog.dismiss();
                return;
            case 2:
                this.activity.startActivity(new Intent(this.activity, AboutAppActivity.class));
                this.dialog.dismiss();
                return;
            default:
                ToastHelper.showStyledToast(this.activity, R.drawable.rounded_purple, R.drawable.check_circle, this.activity.getString(R.string.coming_soon), 1);
                this.dialog.dismiss();
                return;
        }
    }

    public MenuItemClickListener(MainActivity mainActivity, AlertDialog appDialog, int i) {
        this.action = i;
        this.activity = mainActivity;
        this.dialog = appDialog;
    }
}
