/*
 * Forwards a click on one TradeCcAdapter row to the adapter's AdapterView-style item listener, so
 * a RecyclerView row can report clicks through the same callback a list would use.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

final class CcItemClickListener implements View.OnClickListener {
    private final TradeCcAdapter adapter;
    private final View itemView;
    private final TradeCcAdapter.TradeCcViewHolder holder;

    CcItemClickListener(TradeCcAdapter adapter, View itemView, TradeCcAdapter.TradeCcViewHolder holder) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        TradeCcAdapter adapter = this.adapter;
        View itemView = this.itemView;
        TradeCcAdapter.TradeCcViewHolder holder = this.holder;
        if (adapter.onItemClickListener != null) {
            // Parent is null because there is no AdapterView. The position comes from the holder,
            // as set at its last bind, and the id is the row view's id.
            adapter.onItemClickListener.onItemClick(null, itemView, holder.position, itemView.getId());
        }

    }
}
