/*
 * Dialog listener that, when fired, starts AuthenticationPass from the menu with UPDATE_FORCE set
 * to true in the extras bundle.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.widget.BaseDialog;

final class TradeMenuForceUpdateListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;

    TradeMenuForceUpdateListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onListener() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("UPDATE_FORCE", true);
        this.menu.startActivity(AuthenticationPass.class, bundle);
    }
}
