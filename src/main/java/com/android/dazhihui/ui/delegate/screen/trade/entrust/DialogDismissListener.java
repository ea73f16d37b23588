package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Resets hintShown when the dialog is dismissed, so another dialog may be shown.
 */
final class DialogDismissListener implements BaseDialog.DialogListener {
    private final GeneralEntrust generalEntrust;

    DialogDismissListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onListener() {
        this.generalEntrust.hintShown = false;
    }
}
