/*
 * Stacks two children vertically instead of overlapping them. With exactly two children and a
 * first child that is not GONE, the first goes at the top-left and the second directly below it,
 * each at its measured size. Any other child count, or a GONE first child, uses normal FrameLayout
 * layout.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 重写FrameLayout
 */
public class StockChartFrameLayout extends FrameLayout {
    public StockChartFrameLayout(Context context) {
        this(context, null);
    }

    public StockChartFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 2) {
            View v0 = getChildAt(0);
            View v1 = getChildAt(1);
            if (v0.getVisibility() == View.GONE) {
                super.onLayout(changed, l, t, r, b);
            } else {
                // Positions start at x = 0 of this layout, so padding and child gravity are not
                // applied here.
                v0.layout(0, 0, v0.getMeasuredWidth(), v0.getMeasuredHeight());
                v1.layout(0, v0.getMeasuredHeight(), v1.getMeasuredWidth(), v0.getMeasuredHeight()
                        + v1.getMeasuredHeight());
            }
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }
}
