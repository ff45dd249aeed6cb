/*
 * Drives pose browsing in MainActivity through real clicks: the suggestion strip, the bookmark
 * button and menu, the see-all suggestion sheet, the gallery sheet, detail dialogs and the report
 * screen. Each test starts from setUp, which builds the activity and waits for the 40-pose first
 * page. Small helpers wrap the shared steps: find a bound item view, read an ImageView's drawable
 * resource, show a strip pose, open bookmarks, open a detail dialog. Assertions read the
 * activity's package-visible fields, such as posePatternsList, poseStorage and currentPose, and
 * the Robolectric shadows of dialogs, toasts and started intents.
 */
package com.evtarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.GallerySheetFragment;
import com.evtarix.models.PoseModel;
import detection.Recognition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PosesTest {
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
        // The three showcase flags are written with commit(), so they are on disk before the
        // activity is built and reads its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVES", 0).edit().putBoolean("TAG_SHOWCASE", true)
                .putBoolean("EXPOSURE_SHOWCASE", true).putBoolean("SLIDER_SHOWCASE", true).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> a.posePatternsList.size() == 40);
    }

    /**
     * The view holder exists only once the RecyclerView has laid out and bound position i. The
     * helper therefore waits for it before looking up the child with the given id.
     */
    static <T extends View> T item(RecyclerView rv, int i, int id) throws Exception {
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /**
     * Returns the drawable resource id the ImageView was last given, read from Robolectric's
     * drawable shadow. Tests can then compare icons against R.drawable ids instead of bitmaps.
     */
    static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * A strip pose counts as shown once the progress spinner has stopped and the clear button has
     * appeared. Callers rely on both so they never act on a half-loaded pose.
     */
    void show(int i) throws Exception {
        item(a.recyclerSuggest, i, R.id.pose_item_container).performClick();
        TestSupport.waitFor(() -> a.progress.getVisibility() != View.VISIBLE && a.clear.getVisibility() == View.VISIBLE);
    }

    /**
     * The bookmark entry lives in the menu dialog opened by the more button, so it is taken from
     * the latest dialog right after that click.
     */
    void bookmarks() {
        a.more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_bookmark_layout).performClick();
    }

    /** Opens the detail dialog of a card and checks its image and credit. */
    Dialog detail(RecyclerView rv, int i, String credit) throws Exception {
        // Clicking the card's root opens the detail dialog. The helper waits for a BitmapDrawable
        // so later steps see the loaded image, not a placeholder.
        item(rv, i, R.id.pose_big_root).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(credit, ((TextView) d.findViewById(R.id.detail_dialog_credit)).getText().toString());
        ImageView image = d.findViewById(R.id.detail_dialog_image);
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        return d;
    }

    /** Bookmark toggles in a detail dialog, then its report link opens the report screen with the pose's image. */
    void bookmarkAndReport(Dialog d, long id) throws Exception {
        // The bookmark is toggled twice, so the pose ends unbookmarked and the storage state is
        // the same as before the call.
        View mark = d.findViewById(R.id.detail_dialog_bookmark);
        mark.performClick();
        assertTrue(a.poseStorage.isBookmarked(id));
        assertEquals(R.drawable.bookmark, icon(mark));
        mark.performClick();
        assertFalse(a.poseStorage.isBookmarked(id));
        assertEquals(R.drawable.bookmark_border, icon(mark));
        d.findViewById(R.id.detail_dialog_report).performClick();
        // The report link must carry the pose id both as the long extra contentId and as the file
        // name at the end of the image link, for example id 8 gives a link ending /img/pose/8.png.
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(id, report.getLongExtra("contentId", 0));
        assertTrue(report.getStringExtra("link").endsWith("/img/pose/" + id + ".png"));
        // ReportActivity is built from the captured intent, so the test covers the image actually
        // loading from that link, not just the extras.
        ImageView shown = Robolectric.buildActivity(ReportActivity.class, report).setup().get().findViewById(R.id.img_report_content);
        TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapInStripShowsPoseThenCheckEntersTryModeAndClearResets() throws Exception {
        show(0);
        assertNotNull(a.imageHolder.getDrawable());
        // A shown but not yet tried pose turns the shutter into a check icon and marks the model
        // as ready to try.
        assertEquals(R.drawable.check_circle, icon(a.shutter));
        assertTrue(a.posePatternsList.get(0).isReadyToTry());
        // Pressing the shutter while a pose is ready enters try mode: an overlay is drawn over the
        // camera and the opacity sliders become visible.
        a.shutter.performClick();
        TestSupport.waitFor(() -> a.overlayHolder.getDrawable() != null && a.opacityLayer.getVisibility() == View.VISIBLE);
        assertTrue(a.posePatternsList.get(0).isSelected());
        // Each slider value is applied directly as the alpha of its holder: 0.25 on the overlay
        // and 0.5 on the image.
        a.overlaySlider.setValue(0.25f);
        a.imageSlider.setValue(0.5f);
        assertEquals(0.25f, a.overlayHolder.getAlpha(), 0);
        assertEquals(0.5f, a.imageHolder.getAlpha(), 0);
        // Clear must undo everything try mode set: both drawables, the shutter icon, both model
        // flags, and the adapter's pending position back to -1.
        a.clear.performClick();
        assertNull(a.imageHolder.getDrawable());
        assertNull(a.overlayHolder.getDrawable());
        assertEquals(R.drawable.white_circle, icon(a.shutter));
        assertFalse(a.posePatternsList.get(0).isSelected() || a.posePatternsList.get(0).isReadyToTry());
        assertEquals(-1, a.selectedAdapter.pendingPosition);
        show(1);
        // The image alpha was 0.5 before clear. Showing another pose must start it again at full
        // opacity, so slider values do not carry across poses.
        assertEquals(1f, a.imageHolder.getAlpha(), 0);
    }

    @Test
    public void bookmarkButtonMenuListAndCancel() throws Exception {
        show(0);
        // The strip pose at position 0 has id 1, which is the id the storage checks use below.
        assertEquals(R.drawable.bookmark_off, icon(a.pickButton));
        a.pickButton.performClick();
        assertTrue(a.poseStorage.isBookmarked(1));
        assertEquals(R.drawable.bookmark_on, icon(a.pickButton));
        a.pickButton.performClick();
        assertFalse(a.poseStorage.isBookmarked(1));
        assertEquals(R.drawable.bookmark_off, icon(a.pickButton));
        show(1);
        a.pickButton.performClick();
        show(0);
        a.pickButton.performClick();
        // Id 2 was bookmarked before id 1, yet the list is expected as 1 then 2. Bookmarks are
        // therefore listed by pose id, not by the order they were added.
        bookmarks();
        TestSupport.waitFor(() -> a.posePatternsList.size() == 2);
        assertEquals(1, a.posePatternsList.get(0).getId());
        assertEquals(2, a.posePatternsList.get(1).getId());
        assertEquals(a.getString(R.string.bookmarked), a.smartText.getText().toString());
        assertEquals(View.VISIBLE, a.cancelBookmark.getVisibility());
        // Cancelling the bookmark list must bring back the full 40-pose page, hide the cancel
        // button and reset the heading to the suggested text.
        a.cancelBookmark.performClick();
        TestSupport.waitFor(() -> a.posePatternsList.size() == 40);
        assertEquals(View.GONE, a.cancelBookmark.getVisibility());
        assertEquals(a.getString(R.string.suggested), a.smartText.getText().toString());
    }

    @Test
    public void seeAllSheetKeywordsAndDetailDialog() throws Exception {
        // Two detected labels are queued and the page is reset to 0, so loadSuggestions reloads
        // from the start for cat and dog. That gives 19 poses.
        a.objectToAnalyse.add(new Recognition("1", "cat", 0.9f, new RectF()));
        a.objectToAnalyse.add(new Recognition("2", "dog", 0.9f, new RectF()));
        a.currentPage = 0;
        a.loadSuggestions();
        TestSupport.waitFor(() -> a.posePatternsList.size() == 19);
        a.seeAll.performClick();
        MainActivity.SuggestionSheet s = a.sheet;
        TestSupport.waitFor(s::isVisible);
        assertEquals("cat", ((TextView) item(s.selectedRecycler, 0, R.id.outline_key_label)).getText().toString());
        // Removing the first keyword chip must also drop cat from objectToAnalyse, leaving only
        // the dog detection.
        item(s.selectedRecycler, 0, R.id.outline_key_remove).performClick();
        assertEquals(1, a.objectToAnalyse.size());
        assertEquals("dog", a.objectToAnalyse.get(0).title);
        // Card 0 has a credit and is closed with its close button. Card 3 (pose id 8) has no
        // credit and must show the no_credit text.
        detail(s.resultRecycler, 0, "Dara").findViewById(R.id.detail_dialog_close).performClick();
        Dialog d = detail(s.resultRecycler, 3, a.getString(R.string.no_credit));
        bookmarkAndReport(d, 8);
        // Trying a pose from the sheet closes the dialog and the sheet, and reloads the strip for
        // the remaining keyword: 12 poses, all tagged dog.
        d.findViewById(R.id.detail_dialog_try).performClick();
        TestSupport.waitFor(() -> !s.isAdded() && a.posePatternsList.size() == 12 && a.clear.getVisibility() == View.VISIBLE);
        assertFalse(d.isShowing());
        // the report screen left the image in memory: the spinner still goes once it shows
        assertEquals(View.INVISIBLE, a.progress.getVisibility());
        assertEquals(8, a.currentPose.getId());
        // After that reload currentPage is 1, meaning the first page has been fetched again.
        assertEquals(1, a.currentPage);
        for (PoseModel p : a.posePatternsList) {
            assertTrue(p.getKeywords().toString(), p.getKeywords().stream().anyMatch(k -> k.getKey().equals("dog")));
        }
    }

    @Test
    public void gallerySheetSectionsAndCardDetail() throws Exception {
        a.gallery.performClick();
        GallerySheetFragment g = a.gallerySheet;
        // Three gallery sections are expected, in order: a fixed collection, one for the detected
        // dog keyword, and the suggested list.
        TestSupport.waitFor(() -> g.items.size() == 3);
        assertEquals("Everyday", ((TextView) item(g.recyclerView, 0, R.id.gallery_item_title)).getText().toString());
        assertEquals("dog", ((TextView) item(g.recyclerView, 1, R.id.gallery_item_title)).getText().toString());
        assertEquals(a.getString(R.string.suggested), ((TextView) item(g.recyclerView, 2, R.id.gallery_item_title)).getText().toString());
        // Each section holds its own nested RecyclerView. The cards are found in it, so card 0 of
        // the dog section is pose 6 while card 0 of the first section is pose 1.
        Dialog d = detail(item(g.recyclerView, 1, R.id.gallery_item_recycler), 0, "Bo");
        bookmarkAndReport(d, 6);
        d = detail(item(g.recyclerView, 0, R.id.gallery_item_recycler), 0, "Bo");
        d.findViewById(R.id.detail_dialog_try).performClick();
        TestSupport.waitFor(() -> !g.isAdded() && a.clear.getVisibility() == View.VISIBLE);
        assertEquals(1, a.currentPose.getId());
        // A pose tried from the gallery sits at position 0 of the strip, so one shutter press
        // selects that strip entry.
        a.shutter.performClick();
        assertTrue(a.posePatternsList.get(0).isSelected());
        a.gallery.performClick(); // reopened: loaded, no request, so no wait
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.gallery_poses), g.titleView.getText().toString());
    }

    @Test
    public void gallerySheetClosedBeforeItsCollectionsArriveLoadsThemOnReopen() throws Exception {
        a.gallery.performClick();
        // Executing the pending transactions makes the sheet really added, so dismiss acts on a
        // live fragment before its collections have arrived.
        a.getSupportFragmentManager().executePendingTransactions();
        a.gallerySheet.dismiss();
        a.getSupportFragmentManager().executePendingTransactions();
        // The sleep and idle let the request started by the first opening finish and post its
        // result while the sheet is closed. The second opening must still end with all 3 sections.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        a.gallery.performClick();
        TestSupport.waitFor(() -> a.gallerySheet.items.size() == 3);
    }

    @Test
    public void backClearsShownPoseOnlyWhenBothSheetsExistAndAreClosed() throws Exception {
        // Both sheets are created and then dismissed first, so the back press below meets the case
        // where both exist and are closed.
        a.seeAll.performClick();
        a.sheet.dismiss();
        a.gallery.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.gallerySheet.dismiss();
        TestSupport.waitFor(() -> !a.sheet.isAdded() && !a.gallerySheet.isAdded());
        show(0);
        // With a pose shown, the first back press only clears it. The second press, with nothing
        // shown, finishes the activity.
        a.onBackPressed();
        assertNull(a.imageHolder.getDrawable());
        assertEquals(View.GONE, a.clear.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectionFollowsShownAndTriedPose() throws Exception {
        PoseModel p0 = a.posePatternsList.get(0), p2 = a.posePatternsList.get(2);
        show(0);
        a.shutter.performClick();
        // Showing a new pose takes the ready-to-try flag away from the pose tried before.
        show(2);
        assertFalse(p0.isReadyToTry());
        assertTrue(p2.isReadyToTry());
        // Tapping a pose that is already ready to try selects it directly. That removes its ready
        // flag and the previous pose's selection.
        item(a.recyclerSuggest, 2, R.id.pose_item_container).performClick();
        assertTrue(p2.isSelected() && !p2.isReadyToTry() && !p0.isSelected());
        // The check mark is drawn on rebind, so the test waits for it on row 2 and then expects it
        // gone from row 0.
        TestSupport.waitFor(() -> a.recyclerSuggest.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pose_item_check).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item(a.recyclerSuggest, 0, R.id.pose_item_check).getVisibility());
        a.clear.performClick();
        assertFalse(p2.isSelected());
    }

    @Test
    public void emptyBookmarksShowEmptyTextAndCancelRestartsPaging() throws Exception {
        a.objectToAnalyse.add(new Recognition("1", "cat", 0.9f, new RectF()));
        a.currentPage = 0;
        a.loadSuggestions();
        // With only cat detected, the first page holds 8 poses, fewer than the 40 of the
        // unfiltered page.
        TestSupport.waitFor(() -> a.posePatternsList.size() == 8);
        bookmarks();
        // No pose has been bookmarked, so the bookmark list is empty and the empty text must
        // appear.
        TestSupport.waitFor(() -> a.posePatternsList.isEmpty());
        assertEquals(View.VISIBLE, a.empty.getVisibility());
        a.cancelBookmark.performClick();
        TestSupport.waitFor(() -> a.posePatternsList.size() == 40);
        a.seeAll.performClick();
        TestSupport.waitFor(a.sheet::isVisible);
        // Scrolling the sheet's results far past the end must fetch the next page: 40 + 12 = 52
        // poses. This shows that cancel restarted paging from the full list.
        a.sheet.resultRecycler.scrollBy(0, 99999);
        TestSupport.waitFor(() -> a.posePatternsList.size() == 52);
    }

    @Test
    public void bookmarkIsOnePerPoseAndAListedBookmarkTogglesItsPose() throws Exception {
        show(0);
        a.seeAll.performClick();
        TestSupport.waitFor(a.sheet::isVisible);
        // Pose id 1 is bookmarked from the sheet's detail dialog while the same pose is shown in
        // the strip.
        detail(a.sheet.resultRecycler, 0, "Bo").findViewById(R.id.detail_dialog_bookmark).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // A freshly opened dialog for the same card must show the filled bookmark icon, because it
        // reads the stored state.
        assertEquals(R.drawable.bookmark, icon(detail(a.sheet.resultRecycler, 0, "Bo").findViewById(R.id.detail_dialog_bookmark)));
        ShadowDialog.getLatestDialog().dismiss();
        a.sheet.dismiss();
        a.pickButton.performClick();
        bookmarks();
        // The pose was bookmarked once from the dialog, then the pick button was pressed. The list
        // must still hold exactly one entry.
        TestSupport.waitFor(() -> a.posePatternsList.size() == 1);
        show(0);
        // The pick button shows the stored state for a pose shown from the bookmark list, and
        // pressing it removes the bookmark.
        assertEquals(R.drawable.bookmark_on, icon(a.pickButton));
        a.pickButton.performClick();
        assertFalse(a.poseStorage.isBookmarked(1));
    }
}
