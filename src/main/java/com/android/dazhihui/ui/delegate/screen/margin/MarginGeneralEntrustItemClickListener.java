package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.Functions;

final class MarginGeneralEntrustItemClickListener implements AdapterView.OnItemClickListener {
    private final MarginGeneralEntrust entrust;

    /**
     * Fills the entrust form from a tapped stock row; columns used are 0 code, 2 shareholder
     * account and 3 market.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String code = this.entrust.stockRows.get(position)[0];
        // Only six-character codes are taken; any other row is ignored without clearing the form.
        if (code != null && code.length() == 6) {
            this.entrust.clearInputs();
            this.entrust.marketType = TradeSession.getMarketPrefix(Functions.parseInt(this.entrust.stockRows.get(position)[3]));
            // The row's account is kept only for a collateral sell (mode 1).
            if (this.entrust.entrustMode == 1) {
                this.entrust.marketCode = this.entrust.stockRows.get(position)[2];
            }
            // selectedFromList is set only outside quickMode and before the code is set, so setting the
            // code can use it.
            if (!this.entrust.quickMode) {
                this.entrust.stockInput.selectedFromList = true;
            }
            this.entrust.stockInput.setStockCode(code);
            this.entrust.stockInput.setEtSelection(code.length());
        }
    }

    MarginGeneralEntrustItemClickListener(MarginGeneralEntrust generalEntrust) {
        this.entrust = generalEntrust;
    }
}
