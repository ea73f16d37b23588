package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Opens AuthenticationPass with UPDATE_FORCE set, so the forced-update path is taken.
 */
final class TradeMenuGpNew$17 implements BaseDialog.DialogListener {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$17(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onListener() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("UPDATE_FORCE", true);
        this.this$0.startActivity(AuthenticationPass.class, bundle);
    }
}
