/*
 * Opens the find-account page. PageRouter turns a request for menu 5011 into an intent, and if it
 * resolves none the click does nothing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;

final class FindAccountClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    FindAccountClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        // Uses the three-argument PageRequest, unlike FindClickListener, which passes an extra 0.
        Intent intent = PageRouter.resolveIntent(new PageRequest(this.tradeLogin, null, 5011));
        if (intent != null) {
            this.tradeLogin.startActivity(intent);
        }
    }
}
