package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Logout action. The menu is refreshed before the session is cleared and the view redrawn.
 */
final class TradeMenuGpNew$4 implements BaseDialog.DialogListener {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$4(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onListener() {
        this.this$0.resetState();
        this.this$0.refreshMenuAdapter();
        TradeSession.logout();
        AccountLoginManager.getInstance().reset();
        this.this$0.refresh();
    }
}
