/*
 * Dialog listener that starts CashBaoQuirys with a bundle for OTC first-time account opening,
 * carrying id mark 12376, the screen name and id type "1".
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.BaseDialog;

final class TradeMenuOtcOpenListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;

    TradeMenuOtcOpenListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onListener() {
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putString("name_Mark", "OTC首次开户");
        bundle.putString("id_type", "1");
        this.menu.startActivity(CashBaoQuirys.class, bundle);
    }
}
