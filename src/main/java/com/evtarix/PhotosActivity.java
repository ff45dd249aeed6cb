/*
 * Sets up two RecyclerViews over one shared records list: a horizontal thumbnail strip, and a main
 * list that shows one photo and cannot be scrolled by hand. A thumbnail tap updates the selection
 * and calls showPhoto to jump the main list. Deletes reach RecordsObserver through the main
 * adapter, which then picks the next selection. LoadItemsTask fills the list after the views and
 * adapters exist, so onCreate must wire everything before it starts.
 */
package com.evtarix;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search.PhotoAdapter;
import app.search.ThumbnailPhotoAdapter;
import app.ui.LoadItemsTask;
import app.ui.PhotoActionListener;

import com.evtarix.models.Record;

import database.DatabaseHelper;

import java.util.ArrayList;

/** The saved photos, newest first: a strip of thumbnails to pick one,
 * the picked photo itself, and buttons to share or delete it..
 * */
public class PhotosActivity extends AppCompatActivity {
    // Shared with both adapters, and filled in place by LoadItemsTask.
    public final ArrayList<Record> records = new ArrayList<>();
    // Index into records of the photo shown; the first one is selected after loading.
    public int selectedIndex = 0;
    public DatabaseHelper databaseHelper;
    public ThumbnailPhotoAdapter thumbnailAdapter;
    public PhotoAdapter mainAdapter;
    public RecyclerView listView;
    public TextView emptyText;
    public View shareButton, deleteButton;
    /**
     * Full display height in pixels, taken once when the activity is created.
     */
    public int photoHeight;
    public int nightMode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        // UI_MODE_NIGHT_YES (32) when the dark theme is on.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        photoHeight = getResources().getDisplayMetrics().heightPixels;

        emptyText = findViewById(R.id.txt_photos_empty);
        listView = findViewById(R.id.recycler_photos);
        shareButton = findViewById(R.id.img_photos_share);
        deleteButton = findViewById(R.id.img_photos_delete);
        RecyclerView thumbnails = findViewById(R.id.recycler_photos_thumbnails);

        thumbnailAdapter = new ThumbnailPhotoAdapter(records, this);
        thumbnails.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        thumbnails.setAdapter(thumbnailAdapter);

        mainAdapter = new PhotoAdapter(records, this);
        // Uses the layout manager that refuses user scrolling, so only showPhoto moves this list.
        listView.setLayoutManager(new PhotoLayoutManager(this));
        listView.setAdapter(mainAdapter);
        // Registered on the main adapter only, so a removal must be announced through that adapter
        // for the selection to move.
        mainAdapter.registerAdapterDataObserver(new RecordsObserver(this));

        findViewById(R.id.img_photos_back).setOnClickListener(new PhotoActionListener(this, 0));
        deleteButton.setOnClickListener(new PhotoActionListener(this, 1));
        shareButton.setOnClickListener(new PhotoActionListener(this, 2));

        // Started last, after every view and adapter it fills is in place.
        new LoadItemsTask(this).execute();
    }

    /** Brings the given record's photo into view. */
    public final void showPhoto(Record record) {
        // A record that is not in the list gives position -1 and leaves the view where it is.
        int position = records.indexOf(record);
        if (position >= 0) {
            // scrollToPosition jumps through a fresh layout, so it works even though the layout
            // manager refuses scroll gestures.
            listView.scrollToPosition(position);
        }
    }

    /** Share and delete act on the selected record, so they show only while there is one. */
    public final void updateButtons() {
        int visibility = records.isEmpty() ? View.GONE : View.VISIBLE;
        shareButton.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
    }

    /** One photo at a time, changed through the thumbnails only: the user's
     * gestures on a photo are for zooming, not for scrolling the list..
     * */
    public static final class PhotoLayoutManager extends LinearLayoutManager {
        public PhotoLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /** Keeps the selection valid when records change: after a delete the
     * photo now at the selected place (or the last one) is selected and shown..
     * */
    public static final class RecordsObserver extends RecyclerView.AdapterDataObserver {
        public final PhotosActivity activity;

        public RecordsObserver(PhotosActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChanged() {
            // A full refresh of the main adapter only resyncs the buttons and leaves the selection
            // as it is.
            activity.updateButtons();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            PhotosActivity act = this.activity;
            act.updateButtons();
            // With nothing left, the index resets to 0 and the empty message replaces the list.
            if (act.records.isEmpty()) {
                act.selectedIndex = 0;
                act.emptyText.setText(R.string.no_photos_error);
                act.emptyText.setVisibility(View.VISIBLE);
                return;
            }
            // Example: with five photos and the last one (4) selected, deleting it leaves four, so
            // min(4, 3) selects index 3. Deleting index 1 of 5 while 1 is selected keeps 1, which
            // is now the photo that was at 2.
            act.selectedIndex = Math.min(act.selectedIndex, act.records.size() - 1);
            Record record = act.records.get(act.selectedIndex);
            record.setSelected(true);
            // Only that thumbnail is redrawn, to show its new selected state.
            act.thumbnailAdapter.notifyItemChanged(act.selectedIndex);
            act.showPhoto(record);
        }
    }
}
