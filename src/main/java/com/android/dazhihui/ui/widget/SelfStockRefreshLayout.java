package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pull-to-refresh layout of the self-selected stock lists: its content tells through
 * {@link ListEdgeCallback} whether it is at its top (then a pull refreshes) or at its bottom.
 */
public class SelfStockRefreshLayout extends DzhRefreshLayout {

    /** A list that tells whether it is scrolled to its top or its bottom. */
    public interface ListEdgeCallback {
        boolean isAtTop();

        boolean isAtBottom();
    }

    public SelfStockRefreshLayout(Context context) {
        super(context);
    }

    public SelfStockRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isContentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content instanceof ListEdgeCallback) {
            return ((ListEdgeCallback) content).isAtTop();
        }
        return super.isContentAtTop();
    }
}
