/*
 * Confirm callback for the fund entrust screen. It first submits a suitability evaluation built
 * from the screen's current fund code and name, the company code given at construction and the
 * trade account constants. It then has the screen check and submit the order.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class EntrustConfirmListener implements BaseDialog.DialogListener {
    private final FundEntrustNew entrust;
    private final String fundCompanyCode;

    EntrustConfirmListener(FundEntrustNew fundEntrustNew, String fundCompanyCode) {
        this.entrust = fundEntrustNew;
        this.fundCompanyCode = fundCompanyCode;
    }

    @Override
    public final void onListener() {
        // Passes "4" when screenId is 0 and "3" otherwise; the evaluation is sent before
        // checkThenSubmit runs.
        AppropriatenessManager.getInstance().submitEvaluation(this.entrust.fundCodeInput.getText().toString(), this.entrust.fundNameView.getText().toString(), "2", this.entrust.screenId == 0 ? "4" : "3", this.fundCompanyCode, TradeConstants.value1, TradeConstants.clientName);
        this.entrust.checkThenSubmit("1");
    }
}
