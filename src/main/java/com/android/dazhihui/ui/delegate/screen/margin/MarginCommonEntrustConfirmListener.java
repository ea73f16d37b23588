/*
 * Runs when the order confirmation is accepted and picks one of four paths from the config flags
 * and entrustMode. Two paths hand over to the appropriateness manager, one shows an extra notice
 * before submitting, and the last submits at once. Each submitting path calls submitOrder, clears
 * the stock input and, in repay mode, requests data again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

final class MarginCommonEntrustConfirmListener
  implements BaseDialog.DialogListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustConfirmListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onListener()
  {
    if ((AppConfig.isNewAppropriateness()) && (entrust.entrustMode == 0))
    {
      // Mode 0 does not submit here; the screen itself is passed to the appropriateness manager.
      AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust, entrust.stockCode, entrust.accountCode, entrust.accountName, "22", "1", "0");
      return;
    }
    if ((AppConfig.isNewAppropriateness()) && ((entrust.entrustMode == 2) || (entrust.entrustMode == 3)))
    {
      // Modes 2 and 3 share "21" and differ only in the next argument: "10" for mode 2, "11" for
      // mode 3.
      AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust, entrust.stockCode, entrust.accountCode, entrust.accountName, "21", entrust.entrustMode == 2 ? "10" : "11", "0");
      return;
    }
    // With flag 8661, mode 5 in repay mode waits for the notice's confirm button to submit; cancel
    // has a null listener and submits nothing.
    if ((AppConfig.getFlag() == 8661) && (entrust.entrustMode == 5) && (entrust.isRepayMode()))
    {
      BaseDialog dialog = new BaseDialog();
      dialog.setTitle(entrust.getResources().getString(R.string.tishixinxi));
      dialog.content = "尊敬的投资者：根据监管规定：“投资者卖出信用账户内融资买入尚未了结合约的证券所得价款，须先偿还该投资者的融资欠款”。您使用卖券还款指定合约方式归还负债后如有剩余资金，请继续使用现金还款方式偿还您的剩余融资负债，切实履行投资者义务。";
      dialog.setConfirmButton(entrust.getString(R.string.confirm), new BaseDialog.DialogListener()
      {
        @Override
        public final void onListener()
        {
          entrust.submitOrder(null, null);
          entrust.stockInput.clearInput();
          if (entrust.isRepayMode()) {
            entrust.requestData();
          }
        }
      });
      dialog.setCancelButton(entrust.getString(R.string.cancel), null);
      dialog.showIfAttached(entrust.getActivity());
      return;
    }
    // Default path: submit, clear the stock input, then reload data in repay mode.
    entrust.submitOrder(null, null);
    entrust.stockInput.clearInput();
    if (entrust.isRepayMode()) {
      entrust.requestData();
    }
  }
}
