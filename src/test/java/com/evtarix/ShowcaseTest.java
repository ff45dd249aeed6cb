/*
 * Checks that MainActivity shows its TapTargetView showcases in order and only once each, with
 * every one recorded by a flag in the SAVES preferences. showcase() runs two seconds of
 * main-looper time and returns the showcase attached to the activity's decor view, or null if
 * there is none. tap() sends a down and an up at the centre of a target, or at a point outside
 * every circle, and then lets the looper run. title() reads the showcase's private title field.
 * The tests preset or read the flags to check which showcase a launch shows.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import holders.PoseItemViewHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowcaseTest {
    SharedPreferences saves;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
        // This is the same preferences file the app writes its showcase flags to; the tests read
        // it and preset it here.
        saves = RuntimeEnvironment.getApplication().getSharedPreferences("SAVES", Context.MODE_PRIVATE);
    }

    static TapTargetView showcase(MainActivity activity) {
        // Idling two seconds of looper time gives a delayed or animating showcase time to be
        // attached before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only direct children of the decor view are checked, and the first TapTargetView
            // found is returned.
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    /** Taps the showcase over the target view's centre, or off every circle (a cancel) when target is null. */
    static void tap(TapTargetView showcase, View target) {
        // With no target, this rect puts the tap at (1,1). With a target, the rect is overwritten
        // with the target's on-screen bounds.
        Rect rect = new Rect(0, 0, 2, 2);
        if (target != null) {
            target.getGlobalVisibleRect(rect);
            // The showcase must be highlighting exactly this view; otherwise the centre tap would
            // land somewhere other than its target circle.
            assertEquals(rect, ReflectionHelpers.getField(showcase, "targetBounds"));
        }
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, with one timestamp, form a single tap.
        showcase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        showcase.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // Lets the work the tap started run on the main looper before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String title(TapTargetView showcase) {
        return ReflectionHelpers.getField(showcase, "title").toString();
    }

    @Test
    public void firstStartsShowTagsThenHandPickThenExposureOnce() {
        // With empty preferences, the first launch shows the tags showcase over lottie. Tapping it
        // saves TAG_SHOWCASE and brings up the hand-pick showcase over addAnalyze. Tapping that
        // opens the sheet and leaves no further showcase.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TapTargetView tags = showcase(first);
        assertEquals(first.getString(R.string.showcase_tags_title), title(tags));
        tap(tags, first.lottie);
        assertTrue(saves.getBoolean("TAG_SHOWCASE", false));
        TapTargetView pick = showcase(first);
        assertEquals(first.getString(R.string.showcase_handpick_title), title(pick));
        tap(pick, first.addAnalyze);
        assertNull(showcase(first));
        assertTrue(first.sheet.isAdded());

        // A later launch with TAG_SHOWCASE set shows the exposure showcase instead. Cancelling it
        // still saves EXPOSURE_SHOWCASE, so a third launch shows nothing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TapTargetView exposure = showcase(second);
        assertEquals(second.getString(R.string.showcase_exposure_title), title(exposure));
        tap(exposure, null);
        assertNull(showcase(second));
        assertTrue(saves.getBoolean("EXPOSURE_SHOWCASE", false));
        assertNull(showcase(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    static void tryPose(MainActivity activity, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition gives null until the row at that position is laid out,
        // so this waits for it.
        TestSupport.waitFor(() -> activity.recyclerSuggest.findViewHolderForAdapterPosition(position) != null);
        ((PoseItemViewHolder) activity.recyclerSuggest.findViewHolderForAdapterPosition(position)).container.performClick();
        // clear becomes visible once the pose is chosen, and only then is the shutter pressed. The
        // wait ends when the overlay has an image and the progress view is hidden.
        TestSupport.waitFor(() -> activity.clear.getVisibility() == View.VISIBLE);
        activity.shutter.performClick();
        TestSupport.waitFor(() -> activity.overlayHolder.getDrawable() != null && activity.progress.getVisibility() != View.VISIBLE);
    }

    @Test
    public void tryModeShowsSliderShowcaseOnce() throws Exception {
        // Both start-up flags are preset, so no other showcase competes with the slider one.
        saves.edit().putBoolean("TAG_SHOWCASE", true).putBoolean("EXPOSURE_SHOWCASE", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(showcase(activity));
        tryPose(activity, 0);
        TapTargetView slider = showcase(activity);
        assertEquals(activity.getString(R.string.showcase_slider_title), title(slider));
        // The flag is not yet written while the showcase is showing; only dismissing it sets
        // SLIDER_SHOWCASE.
        assertFalse(saves.getBoolean("SLIDER_SHOWCASE", false));
        tap(slider, null);
        assertTrue(saves.getBoolean("SLIDER_SHOWCASE", false));

        // A second try after clearing finds SLIDER_SHOWCASE set and shows no showcase.
        activity.clear.performClick();
        tryPose(activity, 1);
        assertNull(showcase(activity));
    }
}
