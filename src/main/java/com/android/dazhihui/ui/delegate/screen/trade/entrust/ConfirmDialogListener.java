package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * The confirm of the STAR-board-only warning: the code is taken off the form, and the warning may
 * show again for the next code of another board.
 */
final class ConfirmDialogListener implements BaseDialog.DialogListener {
    private final GeneralEntrust generalEntrust;

    ConfirmDialogListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onListener() {
        GeneralEntrust entrust = this.generalEntrust;
        entrust.clearEntrustState();
        entrust.warnShown = false;
    }
}
