package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of the tab indicators: knows its place ({@link #index}) and can carry a red dot at its
 * top right ({@link #setRedHot}) until the tab is clicked or the dot is cleared.
 */
public class TabTextView extends TextView {

    public interface OnTabClickListener {
        void onTabClick(TabTextView view);
    }

    public int index;
    private int redHot;
    private OnTabClickListener tabClickListener;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabTextView(Context context) {
        this(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xffff3b30);
    }

    public int getIndex() {
        return index;
    }

    /** 1: show the red dot; 0: hide it. */
    public void setRedHot(int state) {
        redHot = state;
        invalidate();
    }

    public int getRedHot() {
        return redHot;
    }

    /** Heard when the tab is clicked, before its own click listener. */
    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public boolean performClick() {
        setRedHot(0);
        if (tabClickListener != null) {
            tabClickListener.onTabClick(this);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redHot == 1) {
            float r = 3 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - getPaddingRight() - r, getPaddingTop() + r, r, dotPaint);
        }
    }
}
