package com.android.dazhihui.ui.screen.stock;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the home page's banner: while a finger is on it, the scrolling page around it
 * leaves the gesture to the banner, so a sideways swipe turns the banner's pages.
 */
final class AdTouchListener implements View.OnTouchListener {
    private final StaticHomeFragment fragment;

    AdTouchListener(StaticHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            int action = event.getAction();
            boolean holding = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            v.getParent().requestDisallowInterceptTouchEvent(holding);
        }
        return false;
    }
}
