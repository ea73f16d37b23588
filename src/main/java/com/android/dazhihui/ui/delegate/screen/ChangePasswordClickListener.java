/*
 * Opens the configured password-change page in BrowserActivity. The page address goes in the
 * "nexturl" extra and the text of the password-change label goes in "names".
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;

final class ChangePasswordClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    ChangePasswordClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View view) {
        Bundle b = new Bundle();
        Intent intent = new Intent();
        b.putString("nexturl", AppConfig.changePasswordUrl);
        b.putString("names", this.tradeLogin.txPassChangeText.getText().toString());
        intent.putExtras(b);
        // The login screen is the context, so the browser page starts from it.
        intent.setClass(this.tradeLogin, BrowserActivity.class);
        this.tradeLogin.startActivity(intent);
    }
}
