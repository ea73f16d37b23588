/*
 * Lists new stocks in a RecyclerView. The mode fixed in the constructor picks each row's button
 * label and click listener when the row is created, and the price label when it is bound. Mode
 * 4097 opens purchase with position 0; any other mode opens it with position 1. The caller assigns
 * the public stocks list directly, and getItemCount treats null as empty.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;

import java.util.List;

public final class StockTransferAdapter extends RecyclerView.Adapter {
    public List<ThreeTradeNewStock> stocks;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Expected to match the transfer status passed to ThreeTradeStockQuery.requestStocks, 4097 or
     * 4098.
     */
    private int mode;

    static final class TransferViewHolder extends RecyclerView.ViewHolder {
        Context context;
        /**
         * Set on every bind so that the click listeners send the stock currently shown in the row.
         */
        ThreeTradeNewStock stock;
        TextView stockNameView;
        TextView stockCodeView;
        TextView priceLabelView;
        TextView priceView;
        TextView countView;
        TextView statusView;
        ImageView transferTypeView;
        Button operateButton;

        public TransferViewHolder(View itemView) {
            super(itemView);
            this.stockNameView = (TextView) itemView.findViewById(R.id.tvStockName);
            this.stockCodeView = (TextView) itemView.findViewById(R.id.tvStockCode);
            this.priceLabelView = (TextView) itemView.findViewById(R.id.tvPriceName);
            this.priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            this.countView = (TextView) itemView.findViewById(R.id.tvCount);
            this.statusView = (TextView) itemView.findViewById(R.id.tvStatus);
            this.transferTypeView = (ImageView) itemView.findViewById(R.id.ivTransferType);
            this.operateButton = (Button) itemView.findViewById(R.id.btnOperate);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransferViewHolder viewHolder = (TransferViewHolder) holder;
        ThreeTradeNewStock threeTradeNewStock = this.stocks.get(position);
        viewHolder.stock = threeTradeNewStock;
        viewHolder.stockNameView.setText(threeTradeNewStock.getStockName());
        viewHolder.stockCodeView.setText("(" + threeTradeNewStock.getStockCode() + ")");
        // Mode 4098 always shows the range. In other modes, a cap equal to the limit shows the
        // single purchase price, and otherwise the row shows a range such as "9.8-10.2".
        if (this.mode == 4098) {
            viewHolder.priceLabelView.setText("价格区间(元)");
            viewHolder.priceView.setText(threeTradeNewStock.getPriceLimit() + "-" + threeTradeNewStock.getPriceCap());
        } else if (threeTradeNewStock.getPriceCap().equals(threeTradeNewStock.getPriceLimit())) {
            viewHolder.priceLabelView.setText("申购价格(元)");
            viewHolder.priceView.setText(threeTradeNewStock.getPurchasePrice());
        } else {
            viewHolder.priceLabelView.setText("价格区间(元)");
            viewHolder.priceView.setText(threeTradeNewStock.getPriceLimit() + "-" + threeTradeNewStock.getPriceCap());
        }
        // The transfer-type icon is always hidden, so the parsed transfer type is not shown.
        viewHolder.transferTypeView.setVisibility(View.GONE);
        // Shows limit then cap, already stripped of fractions by the query, as in "500-1000".
        viewHolder.countView.setText(threeTradeNewStock.getPurchaseLimit() + "-" + threeTradeNewStock.getPurchaseCap());
        // "1" comes from any request status other than 4097.
        if ("1".equals(threeTradeNewStock.getTransferStatus())) {
            viewHolder.statusView.setText("询价认购");
        } else {
            viewHolder.statusView.setText("申购");
        }
    }

    public StockTransferAdapter(int mode, Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    @Override
    public final int getItemCount() {
        return this.stocks == null ? 0 : this.stocks.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here because RecyclerView adds the item view itself.
        View itemView = this.inflater.inflate(R.layout.three_trade_stock_transfer_item_layout, parent, false);
        TransferViewHolder sv = new TransferViewHolder(itemView);
        if (this.mode == 4097) {
            sv.operateButton.setText("立即申购");
            sv.operateButton.setOnClickListener(new OpenPurchaseListener(sv));
        } else {
            sv.operateButton.setText("立即询价");
            sv.operateButton.setOnClickListener(new QueryPriceListener(sv));
        }
        // Assigned after the listeners are created; they read it only when clicked, so it is set
        // by then.
        sv.context = this.context;
        return sv;
    }
}
