/*
 * Runs when the user confirms an order on the margin entrust form. It first enforces the
 * trade-timing send interval. When appropriateness is on, modes 0, 2 and 3 are routed into the
 * appropriateness check. Otherwise the order is submitted directly, the stock input is cleared and
 * data is reloaded in repay mode. One flag value in mode 5 under repay mode first shows a
 * regulatory notice and submits only after confirmation.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

import java.util.HashMap;

final class MarginGeneralEntrustConfirmListener implements BaseDialog.DialogListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustConfirmListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onListener() {
        // When the timing manager judges this send too soon after the last one, the confirm is
        // dropped entirely.
        if (AppConfig.isSupportTradeTiming() && !TradeTimingManager.getInstance().checkSendInterval()) {
            return;
        }
        // Mode 0 passes "32" in buy mode and "22" otherwise; the appropriateness manager takes
        // over from here, and nothing is submitted in this method.
        if (AppConfig.isNewAppropriateness() && entrust.entrustMode == 0) {
            AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust, entrust.stockCode,
                    entrust.accountCode, entrust.accountName, entrust.isBuyMode() ? "32" : "22", "1", "0");
            return;
        } else if (AppConfig.isNewAppropriateness() && (entrust.entrustMode == 2 || entrust.entrustMode == 3)) {
            AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust, entrust.stockCode,
                    entrust.accountCode, entrust.accountName, "21",
                    entrust.entrustMode == 2 ? "10" : "11", "0");
            return;
        } else if (AppConfig.getFlag() != 8661 || entrust.entrustMode != 5 || !entrust.isRepayMode()) {
            entrust.submitOrder((HashMap) null, (String) null);
            entrust.stockInput.clearInput();
            if (entrust.isRepayMode()) {
                entrust.requestData();
            }
        } else {
            // Selling to repay: show the regulatory notice and submit only after confirmation
            BaseDialog baseDialog = new BaseDialog();
            baseDialog.setTitle(entrust.getResources().getString(R.string.tishixinxi));
            baseDialog.content = "尊敬的投资者：根据监管规定：“投资者卖出信用账户内融资买入尚未了结合约的证券所得价款，须先偿还该投资者的融资欠款”。您使用卖券还款指定合约方式归还负债后如有剩余资金，请继续使用现金还款方式偿还您的剩余融资负债，切实履行投资者义务。";
            baseDialog.setConfirmButton(entrust.getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    entrust.submitOrder((HashMap) null, (String) null);
                    entrust.stockInput.clearInput();
                    if (entrust.isRepayMode()) {
                        entrust.requestData();
                    }
                }
            });
            baseDialog.setCancelButton(entrust.getString(R.string.cancel), null);
            baseDialog.showIfAttached(entrust.getActivity());
        }
    }
}
