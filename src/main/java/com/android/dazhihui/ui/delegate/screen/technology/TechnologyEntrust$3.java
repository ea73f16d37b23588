package com.android.dazhihui.ui.delegate.screen.technology;

import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;

/**
 * Shows the empty image when there are no stocks; hides it and redraws the list when they update.
 */
final class TechnologyEntrust$3 implements SelfStockQuoteUpdater.RefreshListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$3(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void onNoStocks() {
        this.this$0.selfNothingImage.setVisibility(0);
    }

    @Override
    public final void onStocksUpdated() {
        // The list background is cleared once there is data.
        this.this$0.positionRecycler.setBackground(null);
        this.this$0.selfEntrustAdapter.notifyDataSetChanged();
        this.this$0.selfNothingImage.setVisibility(8);
    }
}
