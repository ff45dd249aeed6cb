/*
 * Feeds synthetic camera frames and pictures into MainActivity and checks the scan and capture
 * pipeline end to end. Frames are painted as coloured boxes on white and pushed through
 * CameraDeviceStandIn until the detected label set matches. The test then waits for bubbles,
 * on-camera markers and keyword-filtered suggestions to catch up. Shots go through the shutter;
 * the helper waits until both a new Records row and the LAST_PHOTO preference appear, then checks
 * the preview thumbnail and the saved file. The last test covers the camera-facing switch,
 * exposure read-out and bottom-panel animation with the looper clock.
 */
package com.evtarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evtarix.models.PoseModel;
import com.otaliastudios.cameraview.CameraDeviceStandIn;
import com.otaliastudios.cameraview.controls.Facing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import detection.Recognition;
import stubs.YuvImageStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageStandIn.class)
public class ScanCaptureTest {
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, MAGENTA = Color.MAGENTA;
    MainActivity a;
    /**
     * The same SAVES preferences the activity uses. Tests read SCAN_ACTIVE and LAST_PHOTO from it.
     */
    SharedPreferences saves;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
        saves = RuntimeEnvironment.getApplication().getSharedPreferences("SAVES", 0);
        saves.edit().putBoolean("TAG_SHOWCASE", true).putBoolean("EXPOSURE_SHOWCASE", true).putBoolean("SLIDER_SHOWCASE", true).commit();
        // Installed before the activity is built so that the camera the activity opens goes
        // through it. The frame, picture and exposure helpers below then act on a.camera.
        CameraDeviceStandIn.install();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The analyzer field must be set before any frame is sent, otherwise scan would push
        // frames with nothing to read them.
        TestSupport.waitFor(() -> a.analyzer != null && a.posePatternsList.size() == 40);
    }

    /** White, with a filled box a colour in a 3x3 grid of cells. */
    static Bitmap scene(int... colours) {
        Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        for (int i = 0; i < colours.length; i++) {
            p.setColor(colours[i]);
            // Box i sits in column i % 3 and row i / 3, each 120 px wide and 170 px tall with 30
            // px gaps. For example, i = 4 gives column 1, row 1, so the rect is (170, 220)–(290,
            // 390). At most 9 boxes fit the 480 × 640 frame.
            c.drawRect(20 + i % 3 * 150, 20 + i / 3 * 200, 140 + i % 3 * 150, 190 + i / 3 * 200, p);
        }
        return b;
    }

    static Set<String> titles(Iterable<Recognition> list) {
        Set<String> s = new HashSet<>();
        for (Recognition r : list) s.add(r.title);
        return s;
    }

    /**
     * Frames are sent one by one, up to 60, until the set of detected titles equals the expected
     * set. This covers labels that only appear after several steady frames. Order and duplicates
     * are ignored because both sides are sets.
     */
    void scan(Bitmap scene, String... expected) throws Exception {
        Set<String> want = new HashSet<>(Arrays.asList(expected));
        for (int i = 0; i < 60 && !titles(a.objectToAnalyse).equals(want); i++) {
            CameraDeviceStandIn.frame(a.camera, scene);
        }
        assertEquals(want, titles(a.objectToAnalyse));
        // Bubbles in recyclerAnalyze, markers in points and the suggestion filter are updated
        // separately. The test waits until all three agree: one bubble and one marker per label,
        // and every suggestion tagged with at least one of the labels.
        TestSupport.waitFor(() -> a.recyclerAnalyze.getChildCount() == want.size() && a.points.size() == want.size()
                && a.posePatternsList.stream().allMatch(p -> p.getKeywords().stream().anyMatch(k -> want.contains(k.getKey()))));
        assertEquals(a.cameraSection, a.points.get(0).getParent());
    }

    String toast() {
        // The scan toast uses its own layout, so its text is read from scan_layout_text rather
        // than from the toast's plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.scan_layout_text)).getText().toString();
    }

    String record() {
        try (Cursor c = a.poseStorage.getReadableDatabase().rawQuery("select poseId, poseImage, ogFilePath from Records order by id desc", null)) {
            // Returns the newest Records row as "poseId poseImage path", or "" when the table is
            // empty. A null poseImage prints as "null" through string concatenation.
            return c.moveToFirst() ? c.getLong(0) + " " + c.getString(1) + " " + c.getString(2) : "";
        }
    }

    /** Shoots a photo of one colour and checks the file, the Records row and the preview; returns the row. */
    String shoot(int colour) throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        String before = record();
        // LAST_PHOTO is removed first, so seeing it again proves this shot wrote it.
        saves.edit().remove("LAST_PHOTO").commit();
        a.shutter.performClick();
        CameraDeviceStandIn.picture(a.camera, photo);
        // A changed newest row plus LAST_PHOTO present shows that both the database insert and the
        // preference write of this shot have finished.
        TestSupport.waitFor(() -> !record().equals(before) && saves.contains("LAST_PHOTO"));
        TestSupport.waitFor(() -> a.preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) a.preview.getDrawable()).getBitmap();
        // The preview is a thumbnail at most 100 px high. Its centre pixel must still match the
        // photo colour within the tolerance of assertNear.
        assertTrue(shown.getHeight() <= 100);
        assertNear(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        String row = record();
        // The path is taken after the last space, which works because the file path itself
        // contains no spaces.
        File file = new File(row.substring(row.lastIndexOf(' ') + 1));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/EvtaRix"), file.getParentFile());
        // The saved file keeps the full 600 px width of the photo, unlike the scaled-down preview.
        assertEquals(600, BitmapFactory.decodeFile(file.getPath()).getWidth());
        return row;
    }

    static void assertNear(int colour, int pixel) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not checked. Each channel may
        // differ by up to 8. For example, 0x80 against 0x88 passes and 0x80 against 0x89 fails.
        for (int shift = 0; shift < 24; shift += 8) assertTrue(Math.abs((colour >> shift & 0xff) - (pixel >> shift & 0xff)) <= 8);
    }

    @Test
    public void scanButtonTogglesAndStableFramesGiveBubblesMarkersAndSuggestions() throws Exception {
        // Each click flips the scan switch: it shows an ON/OFF toast and stores SCAN_ACTIVE, so
        // two clicks return to scanning.
        a.lottie.performClick();
        assertEquals("Scan : OFF", toast());
        assertFalse(saves.getBoolean("SCAN_ACTIVE", true));
        a.lottie.performClick();
        assertEquals("Scan : ON", toast());
        assertTrue(saves.getBoolean("SCAN_ACTIVE", false));
        // magenta is a bird (not an object label), pale yellow a bicycle scored under 0.5
        scan(scene(GREEN, BLUE, RED, RED, MAGENTA, 0xffe0e080), "cat", "dog", "2 person");
        // The first scene gives cat, dog and "2 person", and the suggestions are filtered to those
        // labels, so fewer than 40 remain.
        assertTrue(a.posePatternsList.size() < 40);
        // With three red boxes the people merge into "group", while the blue box is still "dog".
        // The earlier labels must be replaced, not added to.
        scan(scene(RED, RED, RED, BLUE), "group", "dog");
    }

    @Test
    public void shutterWithoutPoseWritesPhotoRecordLastPhotoAndPreview() throws Exception {
        // With no pose tried, the row stores pose id 0 and a null pose image.
        assertTrue(shoot(0xff2080e0).startsWith("0 null "));
    }

    @Test
    public void tryModeWithoutOverlaySegmentsAndShutterRecordsThePose() throws Exception {
        PoseModel pose = a.posePatternsList.get(2);
        // Pose 2 has no overlay, so entering try mode has to make one from the pose image.
        assertNull(pose.getOverlay());
        TestSupport.waitFor(() -> a.recyclerSuggest.findViewHolderForAdapterPosition(2) != null);
        a.recyclerSuggest.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pose_item_container).performClick();
        TestSupport.waitFor(() -> a.clear.getVisibility() == View.VISIBLE && a.progress.getVisibility() != View.VISIBLE);
        a.shutter.performClick();
        TestSupport.waitFor(() -> a.overlayHolder.getDrawable() != null);
        Bitmap mask = ((BitmapDrawable) a.overlayHolder.getDrawable()).getBitmap();
        Bitmap image = ((BitmapDrawable) a.imageHolder.getDrawable()).getBitmap();
        assertEquals(image.getWidth(), mask.getWidth());
        // The generated mask has the same width as the pose image, and its corner pixel is black
        // at alpha 40.
        assertEquals(Color.argb(40, 0, 0, 0), mask.getPixel(5, 5));
        assertEquals(View.VISIBLE, a.overlaySlider.getVisibility());
        assertEquals(View.VISIBLE, a.imageSlider.getVisibility());
        assertEquals(View.VISIBLE, a.opacityLayer.getVisibility());
        // In try mode the Records row carries the tried pose's id and image.
        assertTrue(shoot(0xffe08020).startsWith(pose.getId() + " " + pose.getImage() + " "));
    }

    @Test
    public void selfieExposureAndPanelControls() throws Exception {
        a.selfie.performClick();
        assertEquals(Facing.FRONT, a.camera.getFacing());
        // Front facing must reopen camera id 1; back facing reopens id 0. Both waits also require
        // the camera to be open again.
        TestSupport.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && a.camera.isOpened());
        a.selfie.performClick();
        assertEquals(Facing.BACK, a.camera.getFacing());
        TestSupport.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0 && a.camera.isOpened());

        CameraDeviceStandIn.exposure(a.camera, 1.5f);
        // An exposure change reported by the camera appears as text, formatted with one decimal.
        TestSupport.waitFor(() -> a.exposureText.getText().toString().equals("1.5"));
        assertEquals(View.VISIBLE, a.exposureLayer.getVisibility());
        // Tapping the exposure layer resets the shown value to 0.0. Once 2100 ms of looper time
        // pass, the layer must be hidden.
        a.exposureLayer.performClick();
        assertEquals("0.0", a.exposureText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, a.exposureLayer.getVisibility());

        int closed = (int) a.getResources().getDimension(R.dimen.bottom_panel_height_closed);
        a.hide.performClick();
        // The panel animates, so 600 ms of looper time are run before its height and the
        // isSuggestionShown flag are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(a.isSuggestionShown);
        assertEquals(closed, a.bottomPanel.getLayoutParams().height);
        a.smartText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(a.isSuggestionShown);
        assertEquals((int) a.getResources().getDimension(R.dimen.bottom_panel_height_opened), a.bottomPanel.getLayoutParams().height);
        // After the panel reopens, the strip rows must again be whole, the same check
        // MainActivityTest makes at start-up.
        MainActivityTest.assertRowsWhole(a);
    }
}
