/*
 * Turns a list of notice strings into one single-line TextView child each, for the ViewFlipper to
 * step through, and colours them for the current look.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices shown one line at a time, flipping upwards to the next one.
 */
public class VerticalMarqueeView extends ViewFlipper {
    /**
     * The live list returned by getNotices; changing it directly does not rebuild the child views,
     * only setNotices does.
     */
    private final List<String> notices = new ArrayList<String>();
    private LookFace lookFace = LookFace.WHITE;

    public VerticalMarqueeView(Context context) {
        super(context);
    }

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getNotices() {
        return notices;
    }

    public void setNotices(List<String> list) {
        notices.clear();
        removeAllViews();
        // A null list leaves the flipper empty.
        if (list != null) {
            notices.addAll(list);
        }
        for (String notice : notices) {
            TextView text = new TextView(getContext());
            text.setSingleLine(true);
            text.setText(notice);
            addView(text);
        }
        // Colours the new children with the last look set.
        applyTheme(lookFace);
    }

    /** Sets the notices' text colour for the look. */
    public void applyTheme(LookFace lookFace) {
        // A null argument keeps the look held before.
        if (lookFace != null) {
            this.lookFace = lookFace;
        }
        int color = this.lookFace == LookFace.BLACK ? 0xFFCCCCCC : 0xFF333333;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }
}
