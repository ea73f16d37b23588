package com.android.dazhihui.ui.delegate.screen.technology;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

/**
 * Confirm action for the entrust dialog.
 */
final class TechnologyEntrust$4 implements BaseDialog.DialogListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$4(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void onListener() {
        // For entrustType 0 with the new appropriateness check, the check runs first and the order
        // is not submitted here.
        if(this.this$0.entrustType == 0 && AppConfig.isNewAppropriateness()) {
            if(AppConfig.getFlag() == 8654) {
                // Login type 1 sends "22", any other sends "1"; this flag uses "33" where the
                // other branch uses "1".
                AppropriatenessManager.getInstance().begin(this.this$0.getActivity(), this.this$0, this.this$0.stockCode, TradeSession.accountList[this.this$0.accountSpinner.getSelectedItemPosition()][0], this.this$0.shareholderAccount, TradeSession.loginType == 1?"22":"1", "33", "0");
            } else {
                AppropriatenessManager.getInstance().begin(this.this$0.getActivity(), this.this$0, this.this$0.stockCode, TradeSession.accountList[this.this$0.accountSpinner.getSelectedItemPosition()][0], this.this$0.shareholderAccount, TradeSession.loginType == 1?"22":"1", "1", "0");
            }
        } else {
            this.this$0.submitEntrust((TradeResult)null, (String)null);
            // Under this flag the stock code stays filled after submitting.
            if(AppConfig.getFlag() != 8678) {
                this.this$0.stockQueryView.setStockCode("");
            }
        }

    }
}
