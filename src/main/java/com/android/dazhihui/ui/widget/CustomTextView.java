package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text view of the trade and list screens: it holds one line and makes its text smaller, down
 * to half the size it was given, until the line fits its width.
 */
public class CustomTextView extends TextView {

    private float baseSize;
    private final Paint measurePaint = new Paint();

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        baseSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseSize = getTextSize();
        fit(getWidth());
    }

    /** The size (px) the text starts at, before it is made smaller to fit its width. */
    public void setMaxSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fit(getWidth());
    }

    /** The largest size, not above the given one, at which the text fits {@code width}. */
    void fit(int width) {
        int avail = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (avail <= 0 || baseSize <= 0 || measurePaint == null) {
            return;
        }
        String text = getText().toString();
        float size = baseSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        while (size > baseSize / 2 && measurePaint.measureText(text) > avail) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
