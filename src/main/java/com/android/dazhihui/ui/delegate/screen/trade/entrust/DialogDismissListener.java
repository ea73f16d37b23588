package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Resets dialogShowing when the dialog is dismissed, so another dialog may be shown.
 */
final class DialogDismissListener implements BaseDialog.DialogListener {
    private final GeneralEntrust generalEntrust;

    DialogDismissListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onListener() {
        this.generalEntrust.dialogShowing = false;
    }
}
