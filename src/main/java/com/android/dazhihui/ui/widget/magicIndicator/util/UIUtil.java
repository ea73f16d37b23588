package com.android.dazhihui.ui.widget.magicIndicator.util;

import android.content.Context;

/** Unit conversions of the tab strip. */
public final class UIUtil {
    private UIUtil() {
    }

    /** dp to px, rounded. */
    public static int dip2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
