/*
 * Opens the IPO purchase screen for a row's stock when the price-inquiry button is tapped. It
 * passes the stock as "new_stock" with first_show_position 1. Stock and context are read from the
 * holder at click time, so a rebound row sends its current stock.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeIPOPurchase;

final class QueryPriceListener implements View.OnClickListener {
    private final StockTransferAdapter.TransferViewHolder holder;

    QueryPriceListener(StockTransferAdapter.TransferViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        StockTransferAdapter.TransferViewHolder transferViewHolder = this.holder;
        Intent intent = new Intent(transferViewHolder.context, ThreeTradeIPOPurchase.class);
        Bundle bundle = new Bundle();
        bundle.putInt("first_show_position", 1);
        bundle.putParcelable("new_stock", transferViewHolder.stock);
        intent.putExtras(bundle);
        transferViewHolder.context.startActivity(intent);
    }
}
