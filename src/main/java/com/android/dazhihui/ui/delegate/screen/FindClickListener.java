/*
 * One click handler shared by the find-account and find-password buttons. The view id picks menu
 * 5011 or 5004, which PageRouter resolves into an intent to start.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;

final class FindClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    FindClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        // Any other view keeps menu 0 and is still routed.
        int menuId = 0;
        if (v.getId() == R.id.btnFindAccount) {
            menuId = 5011;
        } else if (v.getId() == R.id.btnFindPsw) {
            menuId = 5004;
        }
        Intent intent = PageRouter.resolveIntent(new PageRequest(this.tradeLogin, null, 0, menuId));
        // A null intent means no page was found for the menu, so the click is ignored.
        if (intent != null) {
            this.tradeLogin.startActivity(intent);
        }
    }
}
