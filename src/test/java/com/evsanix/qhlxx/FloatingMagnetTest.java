/*
 * Tests a draggable floater that FloatManager keeps over an AppActivity page. The manager gets its
 * size and placement, then getContainer and show put the view on the page. The listener records
 * each tap and drop in events, and touch replays a gesture on the view. Drops snap to the nearer
 * side edge unless auto attach is off, dragging can be switched off, and showing over a second
 * page replaces the view while keeping its place and listener.
 */
package com.evsanix.qhlxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.qhlxx.fview.FloatingMagnetView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import q7.FloatListener;
import q7.FloatManager;

public class FloatingMagnetTest extends AppTestBase {
    /**
     * Each tap adds "click" and each drop adds the reported "x,y", in order.
     */
    private final List<String> events = new ArrayList<>();
    private FloatManager manager;
    private FrameLayout container;
    private FloatingMagnetView view;

    /** A 60 px floater over the Baidu landing page, at the right edge, 100 px from the top. */
    @Before
    public void showFloater() {
        // Size and layout params are set before getContainer and show, the listener after show,
        // and the view is read only once shown.
        AppActivity page = Robolectric.buildActivity(AppActivity.class).setup().get();
        manager = new FloatManager();
        manager.setSize(60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.topMargin = 100;
        manager.setLayoutParams(params);
        container = manager.getContainer(page);
        manager.show();
        manager.setListener(new FloatListener() {
            @Override
            public void onClick(FloatingMagnetView view) {
                events.add("click");
            }

            @Override
            public void onMoved(int x, int y) {
                events.add(x + "," + y);
            }
        });
        view = manager.getView();
        layout();
    }

    private static void layout() {
        // Advances the main looper clock by 100 ms and runs everything due, so the layout and any
        // moves posted after a touch finish before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Coordinates are in the view's own space, because the events go straight to the view: DOWN at
     * the start, MOVEs at the midpoint and the end, then UP, 10 ms apart.
     */
    private void touch(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        layout();
    }

    @Test
    public void tapClicksAndDragSticksToTheNearerEdge() {
        assertSame(container, view.getParent());
        int width = container.getWidth();
        assertTrue(container.getHeight() > 300);
        assertEquals(60, view.getWidth());
        assertEquals(width - 60, (int) view.getX());
        assertEquals(100, (int) view.getY());

        // A move of 2 px by 1 px still counts as a tap: one click and no move event.
        touch(30, 30, 32, 31);
        assertEquals(List.of("click"), events);

        // Dropped left of the middle: it goes to the left edge, 150 px lower.
        touch(30, 30, 30 - width / 2 - 20, 180);
        // A move of -(width/2 + 20) takes x from width - 60 to width/2 - 80, left of the middle,
        // so it snaps to 0, while y goes from 100 to 250.
        assertEquals("0,250", events.get(1));
        assertEquals(0, (int) view.getX());
        assertEquals(250, (int) view.getY());
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);

        // Dropped right of the middle and above the top: back to the right edge, at the top.
        touch(30, 30, 30 + width / 2 + 10, -400);
        // From x 0 a move of width/2 + 10 ends right of the middle; y would be 250 - 430 = -180,
        // above the top, so it is held at 0.
        assertEquals((width - 60) + ",0", events.get(2));
        assertEquals(width - 60, (int) view.getX());
        assertEquals(0, (int) view.getY());
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        // One tap and two drops make exactly three events.
        assertEquals(3, events.size());
    }

    @Test
    public void dragCanBeTurnedOffAndAutoAttachLeavesItWhereDropped() {
        manager.setDragEnabled(false);
        touch(30, 30, 30 - 100, 130);
        // With drag off the gesture counts as neither a drop nor a tap, so nothing is reported and
        // y stays at 100.
        assertTrue(events.isEmpty());
        assertEquals(100, (int) view.getY());

        manager.setDragEnabled(true);
        manager.setAutoAttach(false);
        // With auto attach off the view stays where it was dropped: 100 px left of its start, at y
        // 100 + 100 = 200.
        int x = container.getWidth() - 60 - 100;
        touch(30, 30, 30 - 100, 130);
        assertEquals(List.of(x + ",200"), events);
        assertEquals(x, (int) view.getX());
        assertEquals(200, (int) view.getY());

        // Shown again over another page, it is a new view that keeps the place.
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        manager.getContainer(next);
        manager.show();
        // getContainer and show on the new page took the old view off the first page.
        assertNull(view.getParent());
        view = manager.getView();
        layout();
        assertEquals(x, (int) view.getX());
        assertEquals(200, (int) view.getY());
        // A touch with no movement on the new view still reaches the same listener.
        touch(30, 30, 30, 30);
        assertEquals("click", events.get(1));
    }
}
