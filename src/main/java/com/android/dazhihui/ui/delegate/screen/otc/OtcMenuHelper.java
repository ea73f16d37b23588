/*
 * Checks whether the OTCMenu string array resource contains an entry equal to the HZ_OTCKH string
 * resource.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;

public final class OtcMenuHelper {
    public static boolean containsOtcAccountItem() {
        String[] otcMenu = AppContext.getInstance().getContext().getResources().getStringArray(R.array.OTCMenu);
        for (String menuItem : otcMenu) {
            // The first match returns true at once. An empty array, or one with no equal entry,
            // falls through to false.
            if (menuItem.equals(AppContext.getInstance().getContext().getResources().getString(R.string.HZ_OTCKH))) {
                return true;
            }
        }
        return false;
    }
}
