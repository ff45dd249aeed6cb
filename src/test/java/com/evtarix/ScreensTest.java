/*
 * Checks the photos, report and about screens, and MainActivity's menu. Photos are set up by
 * writing small JPEGs into the app's Pictures folder and inserting matching Records rows with
 * DatabaseHelper. PhotosActivity then loads them, newest first. Outgoing intents are read back
 * from Robolectric's started-activity queue; share and email go through a chooser whose wrapped
 * intent chosen() unpacks. Touch events for the pinch test are built by hand with one pointer per
 * coordinate pair.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import database.DatabaseHelper;
import holders.PhotoViewHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    File dir;
    String server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
        // Base address from TestSupport. Pose image links in rows and reports are built on it.
        server = TestSupport.server();
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/EvtaRix");
        dir.mkdirs();
    }

    File record(String name, String poseImage) throws Exception {
        File file = new File(dir, name);
        // The parent is created for each file because names may contain folders, including ones
        // outside dir such as "../".
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues row = new ContentValues();
        row.put("poseImage", poseImage);
        row.put("ogFilePath", file.getPath());
        // A separate edited file is written next to each photo with an "e" suffix, so delete tests
        // can check that both files go.
        row.put("editedFilePath", file.getPath() + "e");
        new FileOutputStream(file.getPath() + "e").close();
        // Rows get increasing ids. The row inserted last is the newest and is expected first in
        // the photos list.
        db.database.insert("Records", null, row);
        db.close();
        return file;
    }

    PhotosActivity photos() throws Exception {
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        // Loading is done either when the empty text is hidden (records arrived) or when it shows
        // the no-photos message. The extra idle then lets the lists lay out.
        TestSupport.waitFor(() -> activity.emptyText.getVisibility() == View.GONE
                || activity.emptyText.getText().toString().equals(activity.getString(R.string.no_photos_error)));
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and email are both sent through ACTION_CHOOSER. The real intent is the
        // EXTRA_INTENT inside it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer, with pointer ids 0, 1, … in order.
        // For example, four floats make a two-finger event.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both "now". Meta state, buttons, device, edge flags, source
        // and flags are 0, and precision is 1.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photosScreenSelectsSharesDeletesAndCloses() throws Exception {
        File older = record("a.jpg", null);
        File newer = record("b.jpg", null);
        PhotosActivity activity = photos();
        // Rows come back newest first, and the first one starts selected with the share button
        // visible.
        assertEquals(newer.getPath(), activity.records.get(0).getOgFilePath());
        assertTrue(activity.records.get(0).isSelected());
        assertEquals(View.VISIBLE, activity.shareButton.getVisibility());

        RecyclerView thumbnails = activity.findViewById(R.id.recycler_photos_thumbnails);
        thumbnails.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail_photo).performClick();
        assertEquals(1, activity.selectedIndex);
        assertFalse(activity.records.get(0).isSelected());
        assertTrue(activity.records.get(1).isSelected());
        idle();
        // Selecting thumbnail 1 also scrolls the main list so that item 1 is the first visible
        // one.
        assertEquals(1, ((LinearLayoutManager) activity.listView.getLayoutManager()).findFirstVisibleItemPosition());

        activity.shareButton.performClick();
        Intent share = chosen(activity);
        // Index 1 is the older file a.jpg. Its content URI is the provider's photos root plus the
        // path relative to the pictures folder.
        assertEquals(Uri.parse("content://com.evtarix.provider/photos/a.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_btn).performClick();
        idle();
        // Delete removes the photo and its edited copy, and leaves the other record's file alone.
        assertFalse(older.exists() || new File(older.getPath() + "e").exists());
        assertTrue(newer.exists());
        assertEquals(1, activity.thumbnailAdapter.getItemCount());
        assertEquals(1, activity.mainAdapter.getItemCount());
        // With only one record left, the selection moves to index 0 and that record is marked
        // selected.
        assertEquals(0, activity.selectedIndex);
        assertTrue(activity.records.get(0).isSelected());
        // A freshly built photos screen reads the database again and must also see a single
        // record.
        assertEquals(1, photos().records.size());

        activity.findViewById(R.id.img_photos_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoZoomsByPinchAndSliderRevealsPose() throws Exception {
        record("a.jpg", server + "/img/pose/1.png");
        PhotosActivity activity = photos();
        TestSupport.waitFor(() -> {
            RecyclerView.ViewHolder h = activity.listView.findViewHolderForAdapterPosition(0);
            return h != null && ((PhotoViewHolder) h).slider.getVisibility() == View.VISIBLE;
        });
        PhotoViewHolder holder = (PhotoViewHolder) activity.listView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, holder.poseImage.getVisibility());
        // The pose image starts fully clipped (width 0). The slider value is the fraction
        // revealed, so 0.5 shows half its width.
        assertEquals(0, holder.poseImage.getClipBounds().width());
        holder.slider.setValue(0.5F);
        assertEquals(holder.poseImage.getWidth() / 2, holder.poseImage.getClipBounds().width());

        View photo = holder.photo;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The action value carries pointer index 1, meaning the second finger goes down while the
        // first is still held.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        // The fingers move apart diagonally in 100 px steps. Their span grows from 100 to 1300 px
        // per axis, 13 times, yet the expected scale is 4.
        for (int d = 0; d <= 600; d += 100) {
            photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - d, 100 - d, 200 + d, 200 + d));
        }
        assertEquals(4F, photo.getScaleX(), 0);
    }

    @Test
    public void emptyTextWithoutRecordsAndAfterLastDelete() throws Exception {
        PhotosActivity empty = photos();
        assertEquals(View.VISIBLE, empty.emptyText.getVisibility());
        assertEquals(View.GONE, empty.shareButton.getVisibility());

        record("a.jpg", null);
        PhotosActivity activity = photos();
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_btn).performClick();
        // Deleting the last record switches to the no-photos text and hides both delete and the
        // list.
        assertEquals(activity.getString(R.string.no_photos_error), activity.emptyText.getText().toString());
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.deleteButton.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());
    }

    @Test
    public void shareMatchesTheProviderRootOnly() throws Exception {
        // The three records, listed newest first, are a normal file in a subfolder (index 0), a
        // file in a sibling folder outside the root (index 1), and a row whose file has been
        // deleted (index 2).
        record("gone.jpg", null).delete();
        File outside = record("../EvtaRix2/x.jpg", null);
        record("sub/a b.jpg", null);
        PhotosActivity activity = photos();

        activity.shareButton.performClick();
        // Paths below the root keep their folders, and the space is percent-encoded in the URI.
        assertEquals(Uri.parse("content://com.evtarix.provider/photos/sub/a%20b.jpg"), chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        activity.selectedIndex = 1;
        // Sharing the file outside the root is expected to end in an IllegalArgumentException from
        // the click; reaching the next line fails the test.
        try {
            activity.shareButton.performClick();
            throw new AssertionError("shared " + outside);
        } catch (IllegalArgumentException expected) {
        }

        activity.selectedIndex = 2;
        activity.shareButton.performClick();
        // For a missing file nothing is started, and a photo-not-found toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.photo_not_founded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelOrFailedDeleteKeepsRecordAndFile() throws Exception {
        File file = record("a.jpg", null);
        PhotosActivity activity = photos();
        activity.deleteButton.performClick();
        // Cancel only closes the dialog; the record and its file stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.databaseHelper.open();
        // Dropping the Records table makes the next delete fail. The test then expects an error
        // toast, an unchanged list and the file still on disk.
        activity.databaseHelper.database.execSQL("DROP TABLE Records");
        activity.databaseHelper.close();
        activity.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.delete_photo_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.records.size());
        assertEquals(1, activity.mainAdapter.getItemCount());
        assertTrue(file.exists());
    }

    ReportActivity report(Intent intent) {
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    @Test
    public void reportFromPoseLinkSendsEmail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> main.posePatternsList.size() == 40);
        main.seeAll.performClick();
        TestSupport.waitFor(main.sheet::isVisible);
        // The card at position 6 of the sheet's results is pose 7, so the report must receive
        // content id 7 and that pose's image link.
        PosesTest.item(main.sheet.resultRecycler, 6, R.id.pose_big_root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_dialog_report).performClick();
        ReportActivity activity = report(shadowOf(main).getNextStartedActivity());
        String link = server + "/img/pose/7.png";
        assertEquals(7, activity.contentId);
        assertEquals(link, activity.link);

        activity.copyrightRadio.performClick();
        assertEquals(activity.getString(R.string.report_desc_copyright), activity.descriptionText.getText().toString());
        assertEquals(activity.getString(R.string.additional_details), activity.detailsInput.getHint().toString());
        activity.technicalRadio.performClick();
        assertEquals(activity.getString(R.string.report_desc_technical), activity.descriptionText.getText().toString());
        assertEquals(activity.getString(R.string.issue_hint), activity.detailsInput.getHint().toString());

        View scroll = activity.findViewById(R.id.scroll_report);
        // Scrolling down 150 px shows the report_content header text, and scrolling back to the
        // top empties it.
        scroll.scrollTo(0, 150);
        assertEquals(activity.getString(R.string.report_content), activity.contentHeader.getText().toString());
        scroll.scrollTo(0, 0);
        assertEquals("", activity.contentHeader.getText().toString());

        activity.detailsInput.setText("broken");
        activity.findViewById(R.id.txt_report_send).performClick();
        Intent email = chosen(activity);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("mailto:", email.getSelector().getDataString());
        assertEquals(activity.getString(R.string.support_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Report a technical problem", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists the content id, the link and the typed details, in this order. The
        // subject follows the chosen reason.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Contact Support\n\ncontent id : 7\nlink : " + link + "\n\nAdditional Details : \nbroken\n"));
        // No email app is registered in this test, so the no_email_app toast appears even though
        // the chooser was started.
        assertEquals(activity.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.img_report_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportBodyWithoutPoseOrDetails() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // One resolver entry is registered for both a mailto SENDTO and a plain SEND, so an email
        // app is found and no toast is expected.
        for (Intent answered : new Intent[]{new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), new Intent(Intent.ACTION_SEND)}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(answered, mail);
        }
        ReportActivity activity = report(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class));
        // Without a content id in the intent, the content section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_report_content).getVisibility());
        activity.otherRadio2.performClick();
        activity.detailsInput.setText("  ");
        activity.findViewById(R.id.txt_report_send).performClick();
        Intent email = chosen(activity);
        assertEquals("Report a broken image", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no pose, the id and link lines are left out. Details made only of spaces are
        // replaced by the default text, and the device SDK level and app version close the body.
        assertEquals("Contact Support\n\n\nAdditional Details : \nnoting here\n\n* Device OS Ver : " + Build.VERSION.SDK_INT + "\n* App ver : 1.0\n",
                email.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(ShadowToast.getLatestToast());
    }

    /** Opens the menu with the more button (hidden while the menu shows) and picks an entry. */
    static void pick(MainActivity activity, int entry) {
        activity.more.performClick();
        idle();
        // While the menu dialog is open the more button is invisible; once an entry is picked the
        // dialog closes and the button is visible again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, activity.more.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.more.getVisibility());
    }

    @Test
    public void aboutOpensFromMenuAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, R.id.menu_about_layout);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, intent).setup().get();
        // The about screen shows the version as "Version 1.0".
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
        about.findViewById(R.id.img_about_close).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void menuEntriesAndMoreButton() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(activity, R.id.menu_support_layout);
        assertEquals(ReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pick(activity, R.id.menu_upload_layout);
        // Upload is not available yet and only shows a styled coming-soon toast, whose text sits
        // in styled_toast_text.
        assertEquals(activity.getString(R.string.coming_soon),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.styled_toast_text)).getText().toString());

        pick(activity, R.id.menu_bookmark_layout);
        // The bookmark entry loads the bookmark list. No pose was bookmarked in this fresh app, so
        // the list comes back empty and the empty text must show.
        TestSupport.waitFor(() -> activity.progress.getVisibility() == View.INVISIBLE);
        assertEquals(activity.getString(R.string.bookmarked), activity.smartText.getText().toString());
        assertEquals(View.VISIBLE, activity.cancelBookmark.getVisibility());
        assertEquals(View.VISIBLE, activity.empty.getVisibility());
    }
}
