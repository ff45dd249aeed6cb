/*
 * Loads from SQLite on a background thread, either the bookmarked poses for MainActivity or the
 * saved photo records for PhotosActivity, then puts them into the host's list and refreshes its
 * adapters and views. mode picks the path at every stage: 0 means MainActivity and the Bookmarks
 * table, and any other value means PhotosActivity and the Records table. onPreExecute prepares the
 * UI, doInBackground calls loadItems, and onPostExecute hands the result to showResults. host is
 * cast to the activity type that mode implies, so the pair must match or the cast throws.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evtarix.MainActivity;
import com.evtarix.PhotosActivity;
import com.evtarix.R;
import com.evtarix.models.BookmarkModel;
import com.evtarix.models.Record;

import util.ToastHelper;
import database.DatabaseHelper;
import enums.Orientation;

import java.util.ArrayList;
import java.util.List;

public final class LoadItemsTask extends AsyncTask<Void, Void, List> {
    public final AppCompatActivity host;
    /**
     * Read by every stage; the public constructors set 0 for a MainActivity and 1 for a
     * PhotosActivity.
     */
    public int mode;

    public LoadItemsTask(MainActivity activity) {
        this(activity, 0);
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0: super.onPreExecute();
                // Bookmark mode shows the progress indicator, retitles the header as bookmarked,
                // shows the cancel-bookmark control, hides see all and vibrates.
                MainActivity activity = (MainActivity)this.host;
                activity.progress.setVisibility(View.VISIBLE);
                activity.smartText.setText(activity.getString(R.string.bookmarked));
                activity.cancelBookmark.setVisibility(View.VISIBLE);
                activity.seeAll.setVisibility(View.GONE);
                MainActivity.vibrate(activity);
                return;

            default: PhotosActivity activity1 = (PhotosActivity)this.host;
                // The helper is created here on the main thread if it is missing, because
                // loadItems uses it from the background thread.
                if (activity1.databaseHelper == null) {
                    activity1.databaseHelper = new DatabaseHelper(activity1.getApplicationContext());
                }
                activity1.emptyText.setText(R.string.please_waite);
                activity1.emptyText.setVisibility(View.VISIBLE);
                super.onPreExecute();
                return;
        }
    }

    @Override
    public final List doInBackground(Void[] voids) {
        switch (mode) {
            // Both branches call the same method; loadItems does its own switch on mode.
            case 0: return this.loadItems();
            default: return this.loadItems();
        }
    }

    /**
     * Runs on the main thread through onPostExecute. list is never null, because loadItems always
     * returns a new list, but it may be partial if reading stopped on an exception.
     */
    public final void showResults(List list) {
        ArrayList arrayList;
        switch (this.mode) {
            case 0:
                super.onPostExecute(list);
                MainActivity activity = (MainActivity) this.host;
                activity.progress.setVisibility(View.INVISIBLE);
                // The empty text and see all are toggled first; if that throws, an error toast is
                // shown and the bookmark list is left as it was.
                try {
                    //If there are no bookmarked poses, show empty text..
                    if (list.isEmpty()) activity.empty.setVisibility(View.VISIBLE);
                    else {
                        //Else show see all text...
                        activity.empty.setVisibility(View.GONE);
                        activity.seeAll.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.show(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_LONG);
                    return;
                }

                //Add all the bookmarks to the pose recyclerview..
                arrayList = activity.posePatternsList;
                try {
                    // The list is cleared and refilled in place instead of being replaced, so
                    // anything holding a reference to posePatternsList sees the new content; an
                    // empty result leaves it empty.
                    arrayList.clear();
                    arrayList.addAll(list);
                    //if the bottom slider is closed, then expand it..
                    if (activity.isSuggestionShown != true) activity.expandBottomPanel();

                    //Tell the all adapters that content have changed.. (Pose Adapters)
                    activity.selectedAdapter.notifyDataSetChanged();
                    // sheet may not exist yet, so its adapter is refreshed only when it does.
                    if (activity.sheet != null)
                        activity.sheet.resultAdapter.notifyDataSetChanged();

                }catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.show(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_LONG);
                }

                return;

            default:
                super.onPostExecute(list);
                // With no records the list view is hidden and the message changes from please wait
                // to no photos; records itself is not cleared in this branch.
                if (list.isEmpty()) {
                    PhotosActivity activity1 = (PhotosActivity)this.host;
                    activity1.emptyText.setVisibility(View.VISIBLE);
                    activity1.emptyText.setText(R.string.no_photos_error);
                    activity1.listView.setVisibility(View.GONE);

                } else {
                    //Set the list view visible, and empty text invisible..
                    PhotosActivity activity1 = (PhotosActivity)this.host;
                    activity1.listView.setVisibility(View.VISIBLE);
                    activity1.emptyText.setVisibility(View.GONE);

                    //Clear the records list to avoid any
                    //duplication problems..
                    arrayList = activity1.records;
                    // Clearing before addAll keeps a reload from appending a second copy of every
                    // record.
                    arrayList.clear();
                    arrayList.addAll(list);
                    // selectedIndex must fall inside the reloaded list or get throws. The record
                    // there is marked selected before the adapters redraw, and showPhoto then
                    // shows that same record in full.
                    Object object = arrayList.get(activity1.selectedIndex);
                    ((Record)object).setSelected(true);

                    //Inform thumbnail adapter and photo adapter
                    //that content have changed..
                    activity1.thumbnailAdapter.notifyDataSetChanged();
                    activity1.mainAdapter.notifyDataSetChanged();

                    object = arrayList.get(activity1.selectedIndex);
                    activity1.showPhoto((Record)object);
                }

                return;
        }
    }

    public final ArrayList loadItems() {
        //Prepare the list of loaded items..
        ArrayList bookmarks = new ArrayList<>();

        switch (this.mode) {
            case 0:
                // Bookmarks come from the poseStorage helper, while records use the PhotosActivity
                // databaseHelper prepared in onPreExecute.
                DatabaseHelper databaseHelper0 = ((MainActivity)this.host).poseStorage;
                try {
                    databaseHelper0.open();
                    // All columns and all rows of the table are read, with no filter or ordering.
                    Cursor cursor0 = ((SQLiteDatabase) databaseHelper0.database).query("Bookmarks",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);

                    // Each row is inserted at index 0, so the list comes out in reverse cursor
                    // order: rows A, B, C give [C, B, A].
                    while (cursor0.moveToNext()) {
                        BookmarkModel bookmark = new BookmarkModel();

                        // id and poseId use getColumnIndex, while the text columns use
                        // getColumnIndexOrThrow, which throws if the column is missing.
                        bookmark.setId(
                                cursor0.getInt(cursor0.getColumnIndex("id")));
                        bookmark.setPoseId(
                                cursor0.getInt(cursor0.getColumnIndex("poseId")));
                        // An orientation value of 1 maps to LAND_SCAPE; any other value, including
                        // 0, maps to PORTRAIT.
                        bookmark.setOrientation(
                                (cursor0.getInt(cursor0.getColumnIndex("orientation")) == 1) ? Orientation.LAND_SCAPE : Orientation.PORTRAIT);
                        bookmark.setImage(
                                cursor0.getString(cursor0.getColumnIndexOrThrow("image")));
                        bookmark.setOverlay(
                                cursor0.getString(cursor0.getColumnIndexOrThrow("overlay")));
                        bookmark.setThumbnail(cursor0.getString(cursor0.getColumnIndexOrThrow("thumbnail")));
                        bookmark.setCredit(cursor0.getString(cursor0.getColumnIndexOrThrow("credit")));

                        //Add the bookmark to the list..
                        ((ArrayList<BookmarkModel>)bookmarks).add(0, bookmark);
                    }

                    cursor0.close();
                    databaseHelper0.close();
                } catch (Exception e) {
                    // On an exception, the rows read so far stay in the list and are still
                    // returned.
                    e.printStackTrace();
                }

                break;
            default:
                // Same pattern as the bookmark branch for the Records table, building one Record
                // per row.
                DatabaseHelper databaseHelper1 = ((PhotosActivity)this.host).databaseHelper;
                try{
                    databaseHelper1.open();

                    Cursor cursor1 = ((SQLiteDatabase) databaseHelper1.database).query(
                            "Records",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
                    while (cursor1.moveToNext()) {
                        Record record = new Record();

                        record.setId(cursor1.getInt(cursor1.getColumnIndex("id")));
                        record.setPoseId(cursor1.getInt(cursor1.getColumnIndex("poseId")));
                        record.setPoseImage(cursor1.getString(cursor1.getColumnIndexOrThrow("poseImage")));
                        record.setOgFilePath(cursor1.getString(cursor1.getColumnIndexOrThrow("ogFilePath")));
                        record.setEditedFilePath(cursor1.getString(cursor1.getColumnIndexOrThrow("editedFilePath")));
                        record.setPoseImage(cursor1.getString(cursor1.getColumnIndexOrThrow("poseImage")));

                        //Add the record to the list..
                        ((ArrayList<Record>)bookmarks).add(0, record);
                    }

                    cursor1.close();
                    databaseHelper1.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

        // Always a new ArrayList, empty when the table is empty or the first step failed.
        return bookmarks;
    }

    @Override
    public final void onPostExecute(List list) {
        switch (mode) {
            // Both modes forward to showResults, which switches on mode again and calls
            // super.onPostExecute itself.
            case 0: showResults(list);
                return;

            default: showResults(list);
        }
    }

    // 2nd Constructor..
    public LoadItemsTask(PhotosActivity activity) {
        this(activity, 1);
    }

    public LoadItemsTask(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }
}
