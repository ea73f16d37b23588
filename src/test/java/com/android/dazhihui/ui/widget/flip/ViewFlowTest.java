/*
 * Lays a ViewFlow out at a fixed 400 by 200 inside a LinearLayout and drives it by hand:
 * snapToScreen pages it, two seconds of looper time pass, computeScroll is called twice, and touch
 * events are dispatched straight to the flow. The first test links a CircleFlowIndicator and both
 * listeners and checks that paging moves the dots and the switch listener to position 1 and that a
 * tap reports the page shown. The other tests build a bare flow with flowIn and layOut and check a
 * one-page drag and a flow detached and re-attached while its carousel runs.
 */
package com.android.dazhihui.ui.widget.flip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {
    @Test
    public void adFlowPagesOnMovesItsDotsAndHandsOnTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewFlow flow = new ViewFlow(activity);
        CircleFlowIndicator dots = new CircleFlowIndicator(activity);
        root.addView(flow, new LinearLayout.LayoutParams(400, 200));
        root.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        activity.setContentView(root);
        final List<Integer> switched = new ArrayList<>();
        final List<Integer> clicked = new ArrayList<>();
        flow.setOnViewSwitchListener((view, position) -> switched.add(position));
        flow.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> clicked.add(position));
        flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        flow.setFlowIndicator(dots);
        // The 220 height is the 200-high flow plus the 20-high dot row; measuring and laying out
        // by hand gives every child its size without waiting for a frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 220);
        // 100 ms of main-looper time lets anything the layout posted run; the dots start on the
        // first page, 0.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, dots.getCurrentPosition());

        // Per the asserts below, snapToScreen(true) moves one page forward, here from 0 to 1.
        flow.snapToScreen(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        flow.computeScroll();
        flow.computeScroll();
        assertEquals(1, dots.getCurrentPosition());
        // switched may also hold entries from the initial layout, so only its last entry is
        // checked.
        assertEquals(1, (int) switched.get(switched.size() - 1));

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between, is a tap; the
        // click listener receives the page now shown, 1.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals(Arrays.asList(1), clicked);
    }

    /**
     * Adds a fresh flow to root at 400 by 200, backs it with one list item per string, and lays
     * the root out so the flow has its children before it is returned.
     */
    private static ViewFlow flowIn(Activity activity, LinearLayout root, String... items) {
        ViewFlow flow = new ViewFlow(activity);
        root.addView(flow, new LinearLayout.LayoutParams(400, 200));
        flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList(items)));
        layOut(root);
        return flow;
    }

    /**
     * Measures and lays out root at exactly 400 by 200, then runs 100 ms of main-looper work so
     * posts made during layout have run.
     */
    private static void layOut(LinearLayout root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 200);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** One page, dragged past the slop and let go: it settles where it was, on screen. */
    @Test
    public void aSinglePageDraggedAndLetGoStaysOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        ViewFlow flow = flowIn(activity, root, "a");
        long t = SystemClock.uptimeMillis();
        // Dragging from x 300 to x 200 moves 100 px, past the touch slop; with one page there is
        // nowhere to page to, so once settled the scroll offset must be back at 0.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 200, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 200, 100, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        flow.computeScroll();
        flow.computeScroll();
        assertEquals(0, flow.getScrollX());
    }

    /** Taken off the window and put back (a list's header scrolled away and back): the same page shows and the carousel goes on. */
    @Test
    public void reattachedFlowShowsItsPageAndPagesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        ViewFlow flow = flowIn(activity, root, "a", "b", "c");
        flow.snapToScreen(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        flow.computeScroll();
        flow.computeScroll();
        // The carousel is running when the flow is removed and added back; afterwards page 1 must
        // still show with all three children, and one second on, the 1000 ms interval, the flow
        // must have moved to page 2.
        flow.startAutoCarousel(1000);
        root.removeView(flow);
        root.addView(flow, new LinearLayout.LayoutParams(400, 200));
        layOut(root);
        assertEquals(1, flow.getCurrentIndex());
        assertEquals(3, flow.getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, flow.getCurrentIndex());
    }
}
