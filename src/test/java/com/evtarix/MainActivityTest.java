/*
 * Robolectric screen test that starts MainActivity with native graphics and checks the camera,
 * shutter and pose strip are visible. It then runs the main looper so views settle, renders the
 * window into a PNG, and checks that each strip row is exactly as tall as one thumbnail plus its
 * padding. PosesTest and ScanCaptureTest reuse that row check.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
    }

    @Test
    public void startShowsCameraShutterAndPoseStrip() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty patterns both in the list and in the adapter means the first page of suggestions
        // has been loaded and bound.
        TestSupport.waitFor(() -> activity.posePatternsList.size() == 40 && activity.selectedAdapter.getItemCount() == 40);
        assertEquals(View.VISIBLE, activity.camera.getVisibility());
        assertEquals(View.VISIBLE, activity.shutter.getVisibility());
        assertEquals(View.VISIBLE, activity.recyclerSuggest.getVisibility());
        assertEquals(1, activity.currentPage);

        // Each pass moves the main looper's clock forward 100 ms and sleeps 50 ms of real time.
        // Over 20 passes that gives 2 s of looper time and about 1 s for background threads to
        // post their results before the screen is drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into a full-window ARGB bitmap. This only produces real pixels
        // because of the NATIVE graphics mode on the class.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the PNG lands in target/ of the module
        // that runs the test.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(activity.recyclerSuggest.getChildCount() > 0);
        assertRowsWhole(activity);
    }

    /** Every row of the strip shows its whole thumbnail: padding, box, padding. */
    static void assertRowsWhole(MainActivity activity) {
        // Expected height is the item size plus padding on top and bottom. For example, size 64 px
        // and padding 8 px gives 80 px. Any child of another height is a clipped or stretched row.
        int row = activity.getResources().getDimensionPixelSize(R.dimen.search_pose_item_size)
                + 2 * activity.getResources().getDimensionPixelSize(R.dimen.search_pose_item_padding);
        for (int i = 0; i < activity.recyclerSuggest.getChildCount(); i++) {
            assertEquals(row, activity.recyclerSuggest.getChildAt(i).getHeight());
        }
    }
}
