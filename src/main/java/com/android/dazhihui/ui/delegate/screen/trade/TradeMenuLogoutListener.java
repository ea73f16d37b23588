/*
 * Dialog listener that logs out: it resets the menu's state and adapter, ends the trade session,
 * resets the account login manager, and then refreshes the menu.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

final class TradeMenuLogoutListener implements BaseDialog.DialogListener {
    final TradeMenuGpNew menu;

    TradeMenuLogoutListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onListener() {
        this.menu.resetState();
        this.menu.refreshMenuAdapter();
        TradeSession.logout();
        AccountLoginManager.getInstance().reset();
        // The refresh runs last, after both the session and the login manager have been cleared.
        this.menu.refresh();
    }
}
