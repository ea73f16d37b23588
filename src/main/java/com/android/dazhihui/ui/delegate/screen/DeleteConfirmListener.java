/*
 * Confirm action of the delete-account dialog. It removes the account captured when the dialog was
 * built, through the screen reached via the creating AccountDeleteListener.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.BaseDialog;

final class DeleteConfirmListener implements BaseDialog.DialogListener {
    final String account;
    final AccountDeleteListener outer;

    DeleteConfirmListener(AccountDeleteListener accountDeleteListener, String account) {
        this.outer = accountDeleteListener;
        this.account = account;
    }

    @Override
    public final void onListener() {
        this.outer.tradeLogin.removeAccount(this.account);
    }
}
