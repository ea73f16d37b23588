package com.android.dazhihui.ui.delegate.screen.fundnew.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

/**
 * The behavior of the fund screen's header: when the list under it is scrolled up, the header
 * moves up with it until it is gone above the title bar, and then tells its
 * {@link HeaderScrollListener}. It comes back only through {@link ScrollRunnable} (the screen's
 * back key), animated.
 */
public class HeaderPagerBehavior extends CoordinatorLayout.Behavior<View> {

    /** Told once the header has scrolled away. */
    public interface HeaderScrollListener {
        void onHeaderScrolled();
    }

    public HeaderScrollListener scrollListener;
    public WeakReference<View> childRef = new WeakReference<>(null);
    public WeakReference<CoordinatorLayout> parentRef = new WeakReference<>(null);
    public ScrollRunnable scrollRunnable;
    private OverScroller scroller;

    public HeaderPagerBehavior() {
    }

    public HeaderPagerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parentRef = new WeakReference<>(parent);
        childRef = new WeakReference<>(child);
        if (scroller == null) {
            scroller = new OverScroller(parent.getContext());
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /** How far the header moves up before it is gone. */
    private static int range(View child) {
        return child.getHeight();
    }

    /** Whether the header has moved up from its place, so that it can scroll back. */
    public boolean canScroll() {
        View child = childRef.get();
        return child != null && child.getTranslationY() < 0;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTarget, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed, int type) {
        float current = child.getTranslationY();
        if (dy <= 0 || current <= -range(child)) {
            return;
        }
        float next = Math.max(-range(child), current - dy);
        consumed[1] = (int) (current - next);
        child.setTranslationY(next);
        if (next <= -range(child) && scrollListener != null) {
            scrollListener.onHeaderScrolled();
        }
    }

    /** Moves the header back to its place, animated over a given time. */
    public final class ScrollRunnable implements Runnable {
        private final CoordinatorLayout parent;
        private final View child;

        public ScrollRunnable(CoordinatorLayout parent, View child) {
            this.parent = parent;
            this.child = child;
        }

        /** Starts the move; it takes duration ms. */
        public void start(int duration) {
            if (scroller == null) {
                scroller = new OverScroller(child.getContext());
            }
            int from = (int) child.getTranslationY();
            scroller.startScroll(0, from, 0, -from, duration);
            ViewCompat.postOnAnimation(child, this);
        }

        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                child.setTranslationY(scroller.getCurrY());
                ViewCompat.postOnAnimation(child, this);
            } else {
                child.setTranslationY(0);
                if (parent != null) {
                    parent.requestLayout();
                }
                scrollRunnable = null;
            }
        }
    }
}
