/*
 * A LinearLayout that answers a refresh layout's top and bottom edge queries by passing them to a
 * listener set later. It reports false for both until a listener is set.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout implements SelfStockRefreshLayout.ListEdgeCallback {
    private Context context;
    /**
     * Receives every isAtTop and isAtBottom query. While it is null, neither edge is reported as
     * reached.
     */
    private SelfStockRefreshLayout.ListEdgeCallback peakListener;
    private LayoutInflater inflater;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final boolean isAtTop() {
        if (this.peakListener != null) {
            return this.peakListener.isAtTop();
        }
        return false;
    }

    @Override
    public final boolean isAtBottom() {
        if (this.peakListener != null) {
            return this.peakListener.isAtBottom();
        }
        return false;
    }

    /**
     * Passing null restores the default false answers for both edges.
     */
    public void setOnScrollPeakListener(SelfStockRefreshLayout.ListEdgeCallback listener) {
        this.peakListener = listener;
    }
}
