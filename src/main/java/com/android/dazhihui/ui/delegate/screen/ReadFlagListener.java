/*
 * Dialog listener that records HAS_READ = true in PreferenceStore when the dialog calls it;
 * nothing here sets it back to false.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.PreferenceStore;

final class ReadFlagListener implements BaseDialog.DialogListener {
    final TradeLogin tradeLogin;

    ReadFlagListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onListener() {
        PreferenceStore.getInstance(this.tradeLogin).putBoolean("HAS_READ", true);
    }
}
