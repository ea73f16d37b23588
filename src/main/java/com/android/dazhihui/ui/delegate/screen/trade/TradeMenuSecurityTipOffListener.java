package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.PreferenceStore;

/**
 * Dialog action that stores the YLXX preference as false.
 */
final class TradeMenuGpNew$1 implements BaseDialog.DialogListener {
    final TradeMenuGpNew this$0;
    final PreferenceStore val$preferences;

    TradeMenuGpNew$1(TradeMenuGpNew tradeMenuGpNew, PreferenceStore preferences) {
        this.this$0 = tradeMenuGpNew;
        this.val$preferences = preferences;
    }

    public final void onListener() {
        this.val$preferences.putBoolean("YLXX", false);
    }
}
