/*
 * Forwards a click on one SelfStockAdapter row to the adapter's item listener, so a RecyclerView
 * row reports through the same AdapterView callback a list would use.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

final class SelfStockClickListener implements View.OnClickListener {
    private final SelfStockAdapter adapter;
    private final View itemView;
    private final SelfStockAdapter.SelfStockViewHolder holder;

    SelfStockClickListener(SelfStockAdapter adapter, View itemView, SelfStockAdapter.SelfStockViewHolder holder) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        SelfStockAdapter adapter = this.adapter;
        View itemView = this.itemView;
        SelfStockAdapter.SelfStockViewHolder holder = this.holder;
        if (adapter.onItemClickListener != null) {
            // Parent is null because there is no AdapterView. The position is the one the holder
            // got at its last bind, and the id is the row view's id.
            adapter.onItemClickListener.onItemClick(null, itemView, holder.position, itemView.getId());
        }

    }
}
