/*
 * Robolectric tests of small pieces: AppStartup's dependency-ordered initialization,
 * SwipeBehavior's direction clamp, fade and dismiss rules, DragBehavior's touch-slop handoff,
 * ViewOffsetHelper's offset math and SavedState's parcel round trip. Behaviors are attached to a
 * 200x100 child in a CoordinatorLayout and driven with synthetic MotionEvents. The fields t and x
 * carry the clock and the horizontal position across helper calls, so each gesture continues where
 * the last one stopped.
 */
package com.evtarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import app.behavior.DragBehavior;
import app.behavior.SavedState;
import app.behavior.ViewOffsetHelper;
import app.startup.AppStartup;
import app.swipe.SwipeBehavior;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Static so the initializers, which AppStartup creates from their classes, can record their
     * order. It is cleared before each test.
     */
    static List<String> created = new ArrayList<>();

    public static class First implements Initializer<String> {
        public String create(Context c) { created.add("first"); return "1"; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
    }

    public static class Second implements Initializer<String> {
        public String create(Context c) { created.add("second"); return "2"; }
        /**
         * Depends on First, so asking for Second must create First before it.
         */
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(First.class); }
    }

    public static class Loop implements Initializer<String> {
        /**
         * Lists itself as its own dependency: the smallest possible cycle.
         */
        public String create(Context c) { return "loop"; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(Loop.class); }
    }

    Activity activity;
    CoordinatorLayout parent;
    View child;
    SwipeBehavior<View> swipe = new SwipeBehavior<>();
    List<View> dismissed = new ArrayList<>();
    /**
     * Event time in ms. Each down jumps it 1000 ms ahead to separate gestures.
     */
    long t;
    float x;

    @Before
    public void setUp() {
        created.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new CoordinatorLayout(activity);
        child = new View(activity);
        parent.addView(child, new CoordinatorLayout.LayoutParams(200, 100));
        activity.setContentView(parent);
        // Runs the pending layout, so the child has its 200x100 bounds before any test reads
        // getLeft.
        shadowOf(Looper.getMainLooper()).idle();
        swipe.setListener(new SwipeDismissBehavior.OnDismissListener() {
            public void onDismiss(View view) { dismissed.add(view); }
            public void onDragStateChanged(int state) { }
        });
    }

    /**
     * Setting the behavior in the layout params is how CoordinatorLayout routes its touch
     * interception to it.
     */
    void use(CoordinatorLayout.Behavior<View> behavior) {
        ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).setBehavior(behavior);
    }

    /**
     * Dispatches through the parent, so the behavior sees events the way CoordinatorLayout
     * delivers them. Returns whether anything consumed the event.
     */
    boolean touch(int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, t, action, x, y, 0);
        boolean handled = parent.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    /**
     * Starts 50 px inside the child's current left edge, so later swipes begin over the view even
     * after it moved.
     */
    void down() { t += 1000; x = child.getLeft() + 50; touch(MotionEvent.ACTION_DOWN, 50); }

    /**
     * Splits dx into ten equal steps dt ms apart, so dt sets the speed: 100 px in ten 10 ms steps
     * is 1000 px/s.
     */
    void move(int dx, long dt) {
        for (int i = 0; i < 10; i++) { t += dt; x += dx / 10f; touch(MotionEvent.ACTION_MOVE, 50); }
    }

    void up(long dt) {
        t += dt;
        touch(MotionEvent.ACTION_UP, 50);
        // Two seconds of idling lets any settle animation finish before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void startupRunsDependenciesFirstOnceEachAndReportsCycles() {
        AppStartup startup = AppStartup.getInstance(activity);
        // Second pulls in First before itself. Later calls return the stored results without
        // creating anything again, so each name is recorded once.
        assertEquals("2", startup.initialize(Second.class, new HashSet()));
        assertEquals("1", startup.initialize(First.class, new HashSet()));
        assertEquals("2", startup.initialize(Second.class, new HashSet()));
        assertEquals(Arrays.asList("first", "second"), created);
        try {
            startup.initialize(Loop.class, new HashSet());
            fail();
        } catch (StartupException e) {
            // The cycle error can be wrapped, so the test walks down to the root cause.
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            assertTrue(cause instanceof IllegalStateException && cause.getMessage().contains("Cycle"));
        }
    }

    @Test
    public void swipeClampsToDirectionAndFadesPastStartDistance() {
        use(swipe);
        swipe.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        // With a width of 200 these give full opacity up to 20 px and none from 120 px. At 100 px
        // the alpha is 1 - (100-20)/100 = 0.2.
        swipe.setStartAlphaSwipeDistance(0.1f);
        swipe.setEndAlphaSwipeDistance(0.6f);
        down();
        // A start-to-end swipe cannot go left: -30 leaves the child at 0 and opaque.
        move(-30, 10);
        assertEquals(0, child.getLeft());
        assertEquals(1f, child.getAlpha(), 0.01f);
        // Moves apply to the clamped position, so the earlier -30 is not owed back and +100 puts
        // left at 100.
        move(100, 10);
        assertEquals(100, child.getLeft());
        assertEquals(0.2f, child.getAlpha(), 0.01f);
        move(200, 10);
        assertEquals(200, child.getLeft());
        assertEquals(0f, child.getAlpha(), 0.01f);
        up(500);
        // Puts the child back at 0 and switches to right-to-left, where start to end means
        // leftward.
        child.offsetLeftAndRight(-200);
        child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        down();
        move(30, 10);
        assertEquals(0, child.getLeft());
        move(-250, 10);
        // Clamped at minus the width: the view travels at most its own 200 px.
        assertEquals(-200, child.getLeft());
    }

    @Test
    public void slowSwipeDismissesByDistanceOnly() {
        use(swipe);
        down();
        // Slow drags dismiss by distance alone: 90 px settles back, while the 100 px below
        // dismisses. The cutoff lies between the two.
        move(90, 500);
        up(500);
        assertEquals(0, child.getLeft());
        assertTrue(dismissed.isEmpty());
        down();
        move(-100, 500);
        up(500);
        // Any direction is allowed by default, so the leftward swipe ends at -200.
        assertEquals(-200, child.getLeft());
        assertEquals(Arrays.asList(child), dismissed);
    }

    @Test
    public void flingDismissesByDirectionOnly() {
        use(swipe);
        swipe.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        down();
        move(150, 500);
        // A 30 px flick back in 50 ms points against the allowed direction. The child returns to 0
        // even though it is 120 px out.
        move(-30, 5);
        up(5);
        assertEquals(0, child.getLeft());
        assertTrue(dismissed.isEmpty());
        down();
        // A quick 30 px flick the allowed way dismisses, despite the short distance.
        move(30, 5);
        up(5);
        assertEquals(200, child.getLeft());
        assertEquals(Arrays.asList(child), dismissed);
    }

    @Test
    public void dragTakesGestureFromChildOnlyPastTouchSlop() {
        // DragBehavior is used through an empty anonymous subclass.
        DragBehavior drag = new DragBehavior() {};
        use(drag);
        int[] clicks = {0};
        child.setOnClickListener(v -> clicks[0]++);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        x = 50;
        touch(MotionEvent.ACTION_DOWN, 20);
        // A move of exactly the slop is not a drag, so the click still fires.
        touch(MotionEvent.ACTION_MOVE, 20 + slop);
        touch(MotionEvent.ACTION_UP, 20 + slop);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        touch(MotionEvent.ACTION_DOWN, 20);
        // One pixel past the slop starts the drag. From here the behavior consumes the moves and
        // the click is cancelled.
        touch(MotionEvent.ACTION_MOVE, 21 + slop);
        assertTrue(touch(MotionEvent.ACTION_MOVE, 60));
        // lastTouchY follows the latest move.
        assertEquals(60, drag.lastTouchY);
        // The up event is not consumed, yet it ends the drag.
        assertFalse(touch(MotionEvent.ACTION_UP, 60));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertFalse(drag.isDragging);
    }

    @Test
    public void offsetHelperMovesViewToLayoutPlusOffset() {
        ViewOffsetHelper helper = new ViewOffsetHelper(child);
        child.layout(5, 60, 205, 160);
        // applyOffsets places the top at layoutTop + topOffset = 50 + 20 = 70. Left, never
        // recorded here, lands at 0 instead of the 5 from layout.
        helper.layoutTop = 50;
        helper.topOffset = 20;
        helper.applyOffsets();
        // A second call changes nothing, because the position is absolute, not an added delta.
        helper.applyOffsets();
        assertEquals(70, child.getTop());
        assertEquals(0, child.getLeft());
    }

    @Test
    public void savedStateSurvivesParcel() {
        Bundle superState = new Bundle();
        superState.putInt("k", 4);
        SavedState state = new SavedState(superState);
        // firstFlag stays false, which checks that a false flag survives as well.
        state.secondFlag = true;
        state.intValue = 7;
        state.floatValue = 2.5f;
        state.thirdFlag = true;
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        // Rewinds before reading, or the read would start at the end of the written data.
        parcel.setDataPosition(0);
        SavedState read = parcel.readParcelable(getClass().getClassLoader());
        assertFalse(read.firstFlag);
        assertTrue(read.secondFlag && read.thirdFlag);
        assertEquals(7, read.intValue);
        assertEquals(2.5f, read.floatValue, 0f);
        // The wrapped super state comes back with its Bundle contents.
        assertEquals(4, ((Bundle) read.getSuperState()).getInt("k"));
    }
}
