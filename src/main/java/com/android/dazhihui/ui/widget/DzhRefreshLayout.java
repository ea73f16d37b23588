package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that refreshes its content when pulled down: while its first child is scrolled to its
 * top ({@link ScrollTopCheck#isAtTop}, or a plain view that can't scroll up), a downward drag moves
 * the content; let go beyond {@link #getRefreshDistance()} and the {@link OnRefreshListener} is
 * told, the content stays a little down until {@link #refreshComplete()}.
 */
public class DzhRefreshLayout extends FrameLayout {

    /** A content view that tells whether it is scrolled to its top. */
    public interface ScrollTopCheck {
        boolean isAtTop();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public DzhRefreshLayout(Context context) {
        this(context, null);
    }

    public DzhRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The refresh is done: the content goes back up. */
    public void refreshComplete() {
        refreshing = false;
        moveContent(0);
    }

    /** How far the content must be pulled to refresh. */
    protected int getRefreshDistance() {
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** Whether the content is at its top, so that a pull moves the layout and not the content. */
    protected boolean isContentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            return false;
        }
        if (content instanceof ScrollTopCheck) {
            return ((ScrollTopCheck) content).isAtTop();
        }
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > touchSlop && isContentAtTop()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float pull = Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pull >= getRefreshDistance() && refreshListener != null) {
                    refreshing = true;
                    moveContent(getRefreshDistance() / 2f);
                    refreshListener.onRefresh();
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float offset) {
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(offset);
        }
    }
}
