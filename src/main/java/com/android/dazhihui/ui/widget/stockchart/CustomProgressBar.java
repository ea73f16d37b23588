package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.dazhihui.ui.screen.LookFace;

/**
 * The profit ratio bar (获利比例) of the cost table: a horizontal bar out of 100, its track and
 * fill in the colours of the look.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void applyTheme(LookFace lookFace) {
        boolean black = lookFace == LookFace.BLACK;
        setProgressTintList(ColorStateList.valueOf(black ? 0xfff9c201 : 0xfff6b900));
        setProgressBackgroundTintList(ColorStateList.valueOf(black ? 0xff1a222f : 0xffe5e5e5));
    }
}
