package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Resets hintShown when the dialog is closed, so another dialog may be shown.
 */
final class DialogCloseListener implements BaseDialog.DialogListener {
    private final GeneralEntrust generalEntrust;

    DialogCloseListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onListener() {
        this.generalEntrust.hintShown = false;
    }
}
