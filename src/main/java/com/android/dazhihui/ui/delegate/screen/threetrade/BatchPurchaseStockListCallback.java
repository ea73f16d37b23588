/*
 * Relays the stock-list query's callbacks into the batch purchase fragment. It shows the loading
 * dialog while the query runs. A received list is stored in the fragment's shared stocks field and
 * shown; an empty result swaps in the no-data view.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.view.View;

import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;

import java.util.List;

final class BatchPurchaseStockListCallback implements ThreeTradeStockQuery.StockListCallback {
    final ThreeTradeIPOBatchPurchaseFragment fragment;

    BatchPurchaseStockListCallback(ThreeTradeIPOBatchPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStockListReceived(List<ThreeTradeNewStock> stockList) {
        this.fragment.stocks = stockList;
        this.fragment.listView.setVisibility(View.VISIBLE);
        this.fragment.noDataView.setVisibility(View.GONE);
        // The adapter is made on the first received list and then reused, because it reads the
        // fragment's stocks field directly; later lists only need a refresh.
        if (this.fragment.adapter == null) {
            this.fragment.adapter = this.fragment.new StockAdapter();
            this.fragment.listView.setAdapter(this.fragment.adapter);
        }
        this.fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onEmpty() {
        this.fragment.listView.setVisibility(View.GONE);
        this.fragment.noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onStart() {
        this.fragment.getLoadingDialog().show();
    }

    @Override
    public final void onFinish() {
        this.fragment.getLoadingDialog().dismiss();
    }
}
