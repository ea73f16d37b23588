/*
 * Confirm handler for the order-confirmation dialog. Under the security policy it first calls
 * TradeTimingManager.checkSendInterval and stops if that returns false. It then submits through
 * GeneralEntrust.submitEntrust, either at once with a null flag or, when the LOF fund dialog is
 * required, only after that dialog is accepted. In that case it first records an appropriateness
 * evaluation for the stock and the selected account's board, then submits with "1".
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

final class EntrustConfirmListener
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  
  EntrustConfirmListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onListener()
  {
    if ((AppConfig.isSecurityPolicy()) && (!TradeTimingManager.getInstance().checkSendInterval())) {
      return;
    }
    // Only when both fund-detail switches are on and a protocol is required must the fund dialog
    // be accepted first. Otherwise submitEntrust runs at once with null.
    if ((AppConfig.isSupportLofFundDetails()) && (AppConfig.isSupportGeneralEntrustLofFundDetails()) && (this.entrust.protocolRequired))
    {
      // The fund dialog is created on first use and then reused on later confirmations.
      if (this.entrust.lofFundDialog == null) {
        this.entrust.lofFundDialog = new LofFundDialog(this.entrust.getActivity());
      }
      this.entrust.lofFundDialog.show(this.entrust.stockQuery.getStockName(), this.entrust.stockCode, new BaseDialog.DialogListener()
      {
        @Override
        public final void onListener()
        {
          // The board code is read from the accountList row at the account spinner's position when
          // the dialog is accepted, not when it was shown.
          AppropriatenessManager.getInstance().submitEvaluation(EntrustConfirmListener.this.entrust.stockCode, EntrustConfirmListener.this.entrust.stockQuery.getStockName(), "1", "1", TradeSession.accountList[EntrustConfirmListener.this.entrust.accountSpinner.getSelectedItemPosition()][0], TradeConstants.value1, TradeConstants.clientName);
          GeneralEntrust.submitEntrust(EntrustConfirmListener.this.entrust, "1");
        }
      });
    }
    else
    {
      GeneralEntrust.submitEntrust(this.entrust, null);
    }
  }
}
