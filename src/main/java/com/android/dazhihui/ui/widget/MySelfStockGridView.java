/*
 * A GridView that listens to its own scrolling. It records the first visible position and the
 * visible and total item counts from each scroll callback for callers to read. It also tells an
 * optional listener whenever scrolling comes to rest.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class MySelfStockGridView extends GridView implements AbsListView.OnScrollListener {
    /**
     * These three fields hold the values from the latest onScroll call and stay 0 until it first
     * runs.
     */
    private int firstVisibleItem;
    private int totalItemCount;
    private int visibleItemCount;

    public interface ScrollIdleListener {
        void onScrollIdle();
    }

    private ScrollIdleListener scrollIdleListener;

    public MySelfStockGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySelfStockGridView(Context context) {
        super(context);
        init();
    }

    public MySelfStockGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The view registers itself as its own scroll listener. A later setOnScrollListener call
        // from outside would replace it and stop both the tracking and the idle callbacks.
        setOnScrollListener(this);
        setCacheColorHint(0);
    }

    public void setmScrollIdleListener(ScrollIdleListener listener) {
        this.scrollIdleListener = listener;
    }

    public int getFirstVisibleItem() {
        return this.firstVisibleItem;
    }

    public int getVisibleItemCount() {
        return this.visibleItemCount;
    }

    public int getTotalItemCount() {
        return this.totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE, so the listener fires when a drag or fling ends.
        if (scrollState == 0 && this.scrollIdleListener != null) {
            this.scrollIdleListener.onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
