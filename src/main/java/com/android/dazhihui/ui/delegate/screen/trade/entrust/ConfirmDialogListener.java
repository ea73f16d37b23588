package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * The confirm action clears the whole entrust form first, then clears the pending-confirmation
 * flag.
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
        entrust.confirmPending = false;
    }
}
