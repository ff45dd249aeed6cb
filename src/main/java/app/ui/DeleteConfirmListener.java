/*
 * Handles the two buttons of the delete dialog. Any action other than 0 removes the selected photo
 * record in three steps: from the Records table, then from the activity's list and both adapters,
 * and finally its image files from storage. The database row goes first. The list, adapters and
 * files are touched only after the open, delete and close calls run without an exception, so a
 * failed delete leaves everything as it was and shows an error toast.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evtarix.PhotosActivity;
import com.evtarix.R;
import com.evtarix.models.Record;

import util.ToastHelper;
import database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

/** This class is for delete dialog,.. cancel button and
 * delete button..
 * */
public final class DeleteConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final PhotosActivity activity;

    /**
     * Only 0 acts as cancel; 1 and every other value take the delete branch.
     */
    public final int action;
    /* Actions
     0 = cancel button
     1 = delete button
    * */

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: this.dialog.dismiss();
                return;

            default: this.dialog.dismiss();

                //Delete the selected record..
                PhotosActivity activity = this.activity;
                ArrayList arrayList = activity.records;
                // selectedIndex must be a valid position in records, otherwise get throws before
                // anything is deleted.
                Record selected = (Record)arrayList.get(activity.selectedIndex);

                if (selected != null) {
                    DatabaseHelper dbHelper = activity.databaseHelper;

                    long id = selected.getId();
                    boolean result = false;

                    try {
                        dbHelper.open();

                        // The id is passed as a bound argument for the ? placeholder rather than
                        // being concatenated into the where clause.
                        String[] whereArgs = new String[]{String.valueOf(id)};

                        ((SQLiteDatabase) dbHelper.database).delete(
                                "Records",
                                "id=?",
                                whereArgs);

                        dbHelper.close();
                        // result becomes true only if open, delete and close all finished; the row
                        // count from delete is not checked, so matching no row still counts as
                        // success.
                        result = true;
                    }catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    if (!result) {
                        ToastHelper.show(    //Show error toast...
                                activity,
                                activity.getString(R.string.delete_photo_error),
                                Toast.LENGTH_SHORT);
                        return;
                    } else {
                        //Remove it and notify adapter that item
                        //has been removed...
                        arrayList.remove(activity.selectedIndex);
                        // The record is removed from records first, and then both adapters get the
                        // same index, so each view drops the row at the position that was
                        // selected.
                        activity.thumbnailAdapter.notifyItemRemoved(
                                activity.selectedIndex);
                        activity.mainAdapter.notifyItemRemoved(
                                activity.selectedIndex);

                        if (arrayList.isEmpty()) {
                            activity.listView.setVisibility(View.GONE);
                        } else {
                            activity.listView.setVisibility(View.VISIBLE);
                        }

                        //Delete the image from the storage too..
                        File originalFile = new File(selected.getOgFilePath());
                        // Files are removed only after the UI update, and the boolean returned by
                        // delete is not checked.
                        if (originalFile.exists()) {
                            originalFile.delete();
                        }

                        //Delete edited file too
                        if (selected.getEditedFilePath() != null) {
                            File editedFile = new File(selected.getEditedFilePath());
                            if (editedFile.exists()) {
                                editedFile.delete();
                            }
                        }
                    }

                }
        }
    }

    //Constructor...
    public DeleteConfirmListener(PhotosActivity activity, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }
}
