package com.meetsl.scardview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the SCardView library's card (a FrameLayout with rounded corners and a shadow):
 * a FrameLayout with a rounded background of the card's colour.
 */
public class SCardView extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public SCardView(Context context) {
        this(context, null);
    }

    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        background.setColor(0xFFFFFFFF);
        setBackground(background);
    }

    public void setCardBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
