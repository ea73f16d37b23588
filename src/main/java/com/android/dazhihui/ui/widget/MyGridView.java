/*
 * A GridView that measures itself to the full height of all its rows rather than the height its
 * parent offers, so a scrolling parent can hold it and every row is shown.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest AT_MOST height so every row is laid out
        int heightMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE);
        // The incoming height spec is discarded; Integer.MIN_VALUE has the same bit pattern as
        // MeasureSpec.AT_MOST.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
    }
}
