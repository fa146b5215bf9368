/*
 * Builds three twenty-item drag grids inside a DragLayoutGroup under Robolectric and feeds the
 * group synthetic touch events, advancing the main looper's clock between them so that timed work
 * such as long-press detection and auto-scroll gets to run. The test treats the group's first
 * child as a ScrollView whose content holds the grids. It checks that scrolling settles once an
 * item is dropped at the bottom edge, and that a long press on empty space in the last grid
 * changes nothing.
 */
package cn.galdelix.android.widget.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.galdelix.android.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The drag grids: nothing in the app starts them yet, so they are driven here by hand. */
@RunWith(RobolectricTestRunner.class)
public class DragLayoutGroupTest {

    /**
     * Every grid gets `items` fresh, empty Views and the same setItem arguments, so the three
     * grids differ only in identity.
     */
    private DragLayout grid(Activity activity, int items) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            views.add(new View(activity));
        }
        DragLayout grid = new DragLayout(activity);
        grid.setItem(views, 60, 60, 4);
        return grid;
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the final argument is the meta
        // state, so each call is a lone event at that moment.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void threeGridsAreJoinedAndADropStopsTheAutoScrollAndAMissedLongPressLeavesTheGridAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These static fields are set before the grids and the group are created, so any code that
        // reads them during construction or layout sees this activity and a 320-pixel width.
        Common.context = activity;
        Common.SCREEN_WIDTH = 320;
        List<DragLayout> grids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            grids.add(grid(activity, 20));
        }
        View split = new View(activity);
        split.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        DragLayoutGroup group = new DragLayoutGroup(activity);
        group.setDragLayout(grids, split);
        activity.setContentView(group);
        // Idling runs the pending layout pass, so group.getHeight() below is a real height rather
        // than zero.
        shadowOf(Looper.getMainLooper()).idle();

        ScrollView scroll = (ScrollView) group.getChildAt(0);
        ViewGroup content = (ViewGroup) scroll.getChildAt(0);
        // Three grids give six children here, so the content is expected to hold three views
        // besides the grids themselves.
        assertEquals(6, content.getChildCount());

        // long press the first item, drag it to the bottom edge, where the list scrolls, and drop it
        touch(scroll, MotionEvent.ACTION_DOWN, 40, 40);
        // 600 ms of looper time lets a long press fire on the first item of the first grid before
        // any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Five pixels above the group's bottom puts the finger in the edge zone, and the following
        // 200 ms lets auto-scroll begin.
        touch(scroll, MotionEvent.ACTION_MOVE, 40, group.getHeight() - 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(scroll, MotionEvent.ACTION_UP, 40, group.getHeight() - 5);
        // The scroll position at the moment of release is the baseline; after two more seconds it
        // may have moved at most 10 pixels, so auto-scroll has to stop with the drop rather than
        // keep running.
        int dropped = scroll.getScrollY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(scroll.getScrollY() - dropped <= 10);

        // a long press past the last item picks nothing, and the release that every grid gets leaves it alone
        DragLayout last = grids.get(2);
        // (300, 400) lies past the last of the 20 items, so the long press is expected to pick
        // nothing and return null.
        assertNull(last.onLongPress(300, 400));
        // A release with no drag in progress must leave all 20 children in the grid.
        last.stopDrag(300, 400);
        assertEquals(20, last.getChildCount());
    }
}
