/*
 * Toggles account protection, switching the account field between its hidden and its real content.
 * Each branch sets the field's flag, then refreshes the drop-down adapter so listed accounts
 * redraw. It then puts the matching content into the edit box and updates the indicator. The
 * choice is stored under IS_PROTECT_ACCOUNT.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.PreferenceStore;

final class ProtectAccountClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    ProtectAccountClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        if (!this.tradeLogin.isProtectAccount) {
            this.tradeLogin.isProtectAccount = true;
            this.tradeLogin.accountEdit.setHiddenPartContentFlag(this.tradeLogin.isProtectAccount);
            this.tradeLogin.accountEdit.adapter.notifyDataSetChanged();
            // Empty hidden content is skipped, so the box is not blanked.
            if (!TextUtils.isEmpty(this.tradeLogin.accountEdit.getmHiddenContent())) {
                this.tradeLogin.accountEdit.getMEditText().setText(this.tradeLogin.accountEdit.getmHiddenContent());
            }
            this.tradeLogin.protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
        } else {
            this.tradeLogin.isProtectAccount = false;
            this.tradeLogin.accountEdit.setHiddenPartContentFlag(this.tradeLogin.isProtectAccount);
            this.tradeLogin.accountEdit.adapter.notifyDataSetChanged();
            // Likewise, empty real content leaves the box as it is.
            if (!TextUtils.isEmpty(this.tradeLogin.accountEdit.getmRealContent())) {
                this.tradeLogin.accountEdit.getMEditText().setText(this.tradeLogin.accountEdit.getmRealContent());
            }
            this.tradeLogin.protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
        }
        // Written after either branch, so the stored preference always matches isProtectAccount.
        PreferenceStore.getInstance(this.tradeLogin).putBoolean("IS_PROTECT_ACCOUNT", this.tradeLogin.isProtectAccount);
    }
}
