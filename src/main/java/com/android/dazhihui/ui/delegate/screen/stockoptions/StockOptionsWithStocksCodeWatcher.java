/*
 * Watches the stock code box and starts the name lookup once a full code is typed. A six-character
 * code is stored on the screen and sent as a query; handleResponse fills the name from the reply
 * and then asks for the available count. Any other length drops the code and empties the name,
 * available and count boxes, so old values cannot be confirmed.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

final class StockOptionsWithStocksCodeWatcher implements TextWatcher {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksCodeWatcher(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Six is the code box's length limit, so this branch runs once the code is complete;
        // deleting one character falls through to the clearing branch.
        if (s.length() == 6) {
            this.entrust.stockCode = s.toString();
            if (this.entrust.stockCode != null && TradeSession.accountList != null) {
                TradeResult result = TradeSession.createRequest("11102").put("1003", "0").put("1036", this.entrust.stockCode).put("2315", "");
                Packet2[] packets = {new Packet2(result.getBytes())};
                this.entrust.stockInfoRequest = new TradeRequest2(packets);
                this.entrust.registRequestListener(this.entrust.stockInfoRequest);
                this.entrust.sendRequest(this.entrust.stockInfoRequest, true);
            }
            ((InputMethodManager) this.entrust.getSystemService("input_method")).hideSoftInputFromWindow(this.entrust.codeInput.getWindowToken(), 0);
            return;
        }
        this.entrust.stockCode = null;
        this.entrust.nameInput.setText("");
        this.entrust.availCountInput.setText("");
        this.entrust.countInput.setText("");
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
