package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh list of the trade and card screens; a screen ends a refresh with
 * {@link #completeRefresh}.
 */
public class DzhRefreshListView extends PullToRefreshListView {

    public DzhRefreshListView(Context context) {
        super(context);
    }

    public DzhRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void completeRefresh() {
        onRefreshComplete();
    }

    /** Ends a refresh (pull-down or pull-up), successful or not. */
    public void finishRefresh(boolean success) {
        onRefreshComplete();
    }
}
