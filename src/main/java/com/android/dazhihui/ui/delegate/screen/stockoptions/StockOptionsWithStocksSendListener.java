/*
 * Sends the lock or unlock order once the user confirms the dialog. It builds the request from the
 * screen's trade type, the first account, the stored code and the typed count. It then stores the
 * request in entrustRequest so handleResponse can match the reply.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

final class StockOptionsWithStocksSendListener implements BaseDialog.DialogListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksSendListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onListener() {
        this.entrust.showShortToast("  委托请求提交中，请稍等……");
        // Without an account list only the waiting toast appears and nothing is sent.
        if (TradeSession.accountList != null) {
            TradeResult result = TradeSession.createRequest("12582").put("1026", this.entrust.tradeType).put("1021", TradeSession.accountList[0][0]).put("1019", TradeSession.accountList[0][1]).put("2287", this.entrust.stockCode).put("1040", this.entrust.countInput.getText().toString());
            // Order id and seat code are added only when requestLockList found both, the same rule
            // the available-count query uses.
            if (this.entrust.lastOrderId != null && this.entrust.lastSeatCode != null) {
                result.put("1755", this.entrust.lastOrderId).put("2321", this.entrust.lastSeatCode);
            }
            Packet2[] packets = {new Packet2(result.getBytes())};
            this.entrust.entrustRequest = new TradeRequest2(packets);
            this.entrust.registRequestListener(this.entrust.entrustRequest);
            this.entrust.sendRequest(this.entrust.entrustRequest, true);
        }
    }
}
