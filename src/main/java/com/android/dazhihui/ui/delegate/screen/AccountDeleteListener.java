/*
 * Asks the user to confirm before an account is deleted from the login screen's account drop-down.
 * A delete request opens a warning dialog, and its confirm button passes the account number to
 * DeleteConfirmListener, which removes the account.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

final class AccountDeleteListener implements DropDownEditTextView2.OnDeleteListener {
    final TradeLogin tradeLogin;

    AccountDeleteListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onDelete(String accountNo) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.tradeLogin.getString(R.string.warn));
        dialog.content = "确定要删除该账号？";
        dialog.setConfirmButton(this.tradeLogin.getString(R.string.confirm), new DeleteConfirmListener(this, accountNo));
        // Cancel has no listener, so closing the dialog that way leaves the account list
        // unchanged.
        dialog.setCancelButton(this.tradeLogin.getString(R.string.cancel), null);
        dialog.showIfAttached(this.tradeLogin);
    }
}
