/*
 * Dialog callback for the fund auto-add screen: on confirm it records an evaluation through the
 * shared AppropriatenessManager, passing the screen's fund code, its shown fund name and the code
 * given at construction, then resumes the screen's check-and-submit step.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class ConfirmListener implements BaseDialog.DialogListener {

    @Override
    public void onListener() {
        AppropriatenessManager manager = AppropriatenessManager.getInstance();
        manager.submitEvaluation(activity.fundCode, activity.fundNameView.getText().toString(), "2",
                "31", fundCode,
                TradeConstants.value1, TradeConstants.clientName);
        // Called only after the evaluation call has been issued, so the evaluation comes before
        // the screen's check.
        activity.checkAppropriatenessThenSubmit("1");
    }

    ConfirmListener(FundAutoAddActivity a, String fCode) {
        activity = a;
        fundCode = fCode;
    }

    private final String fundCode;
    private final FundAutoAddActivity activity;

}
