/*
 * Opens the find-password page by routing menu 5004, the same id FindClickListener uses for the
 * find-password button. If PageRouter resolves no intent, the click does nothing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;

final class FindPasswordClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    FindPasswordClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = PageRouter.resolveIntent(new PageRequest(this.tradeLogin, null, 5004));
        if (intent != null) {
            this.tradeLogin.startActivity(intent);
        }
    }
}
