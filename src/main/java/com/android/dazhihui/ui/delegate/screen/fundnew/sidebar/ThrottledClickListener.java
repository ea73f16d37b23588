/*
 * Drops clicks that arrive within 800 ms of the previous click. The timestamp is static, so the
 * interval is shared by every instance and not tracked per view.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 800;
    private static long lastClickTime;

    protected abstract void onThrottledClick(View view);

    public void onClick(View view) {
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        long timeD_value = currentTime - lastClickTime;
        // Clicks at 1000 ms and 1500 ms let only the first through. A zero or negative difference,
        // meaning the same millisecond or a clock moved back, is not treated as a repeat.
        if (0 < timeD_value && timeD_value < MIN_CLICK_INTERVAL) {
            flag = true;
        }
        // Dropped clicks also reset the timer, so steady taps 500 ms apart stay blocked after the
        // first one.
        lastClickTime = currentTime;
        if (!flag) {
            onThrottledClick(view);
        }
    }
}
