package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu laid in a screen's layout over its content: hidden until {@link #show()}, then shown on a
 * dimmed background until {@link #dismiss()}. A touch on the dimmed part outside the menu closes it
 * unless {@link #setClickOutClose(boolean)} turned that off.
 */
public class PopupMenu extends FrameLayout {

    private boolean clickOutClose = true;

    public PopupMenu(Context context) {
        this(context, null);
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        setVisibility(View.GONE);
        setClickable(true);
    }

    public void setClickOutClose(boolean close) {
        clickOutClose = close;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickOutClose) {
            dismiss();
        }
        // The dimmed part takes every touch, so the screen under the menu can't be used.
        return true;
    }
}
