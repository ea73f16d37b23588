/*
 * Dialog listener that, when fired, stores false under the "YLXX" key of the preference store it
 * was built with.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.PreferenceStore;

final class TradeMenuSecurityTipOffListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;
    final PreferenceStore preferences;

    TradeMenuSecurityTipOffListener(TradeMenuGpNew menu, PreferenceStore preferences) {
        this.menu = menu;
        this.preferences = preferences;
    }

    public final void onListener() {
        this.preferences.putBoolean("YLXX", false);
    }
}
