/*
 * Every text, size or width change runs refit, which measures the text at the largest size and
 * steps down one pixel at a time until it fits or reaches the floor. The largest size lives in
 * maxTextSize, which only setTextSize changes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size so the whole text fits its width; the size set
 * in the layout (or by setTextSize) is the largest it uses.
 */
public class SelfAdaptTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;
    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public SelfAdaptTextView(Context context) {
        this(context, null);
    }

    public SelfAdaptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns px, so the new largest size is stored in px whatever unit the caller
        // used.
        maxTextSize = getTextSize();
        refit(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width decides the fit, so a change in height alone is skipped.
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // While TextView's constructor runs, the width is 0 and maxTextSize is still 0, so refit
        // returns before touching measurePaint.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        float size = maxTextSize;
        // Copies the typeface and flags so the measure matches the drawn text.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // With max 16px, a text too wide at 16 and 15 but fitting at 14 ends at 14. The loop stops
        // at 8px even when the text is still too wide.
        while (size > MIN_TEXT_SIZE_PX && measurePaint.measureText(text) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // Calls super so that maxTextSize keeps the largest size and a later wider view can
            // grow back.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
