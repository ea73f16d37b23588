/*
 * RecyclerView adapter that lists the user's self-selected stocks for the trade screen: name,
 * code, latest price, growth rate, change, and up and down values, each coloured against the
 * previous close. The list is loaded from the group manager or the plain self-stock manager, as
 * AppConfig.isSelfGrouping decides, and is then filtered by type and, if asked, by code prefix. A
 * row click goes through SelfStockClickListener to the public onItemClickListener with the row's
 * position, and getStock turns that position back into a SelfStock.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.Vector;

public final class SelfStockAdapter extends RecyclerView.Adapter {
    /**
     * Set by the owner to receive row clicks. While it is null, clicks are dropped.
     */
    public AdapterView.OnItemClickListener onItemClickListener;
    /**
     * The filtered snapshot the list shows. refreshStocks replaces it as a whole rather than
     * updating it in place.
     */
    public Vector<SelfStock> stocks;
    private Context context;
    private LayoutInflater inflater;
    /**
     * True only when the two-argument constructor is used. filterType then picks which code prefix
     * is kept.
     */
    private boolean filterEnabled;
    private int filterType;
    /**
     * Holds the stock of the row bound last and is overwritten on every bind.
     */
    private SelfStock selectedStock;

    public SelfStockAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stocks = this.loadStocks();
    }

    /**
     * filterType 0 keeps codes starting with HH and 1 keeps codes starting with HZ. Any other
     * value matches neither branch, so the list comes out empty.
     */
    public SelfStockAdapter(Context context, int filterType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.filterEnabled = true;
        this.filterType = filterType;
        this.stocks = this.loadStocks();
    }

    /**
     * Reloads from the current source and redraws every row. Call it after the self-stock list
     * changes.
     */
    public final void refreshStocks() {
        this.stocks = this.loadStocks();
        this.notifyDataSetChanged();
    }

    /**
     * Position must lie within the current stocks vector, as Vector.get requires.
     */
    public final SelfStock getStock(int position) {
        return this.stocks.get(position);
    }

    private Vector<SelfStock> filterStocks(Vector<SelfStock> s) {
        Vector stocks = new Vector();

        // drop the excluded stock types; when filtering, keep only HH codes (filter type 0) or HZ codes (filter type 1)
        for (int i = 0; i < s.size(); ++i) {
            int type = s.get(i).getType();
            // For example, a stock of type 1 with code HZ000001 is kept under filterType 1 and
            // dropped under filterType 0. A type 5 stock is dropped under either filterType.
            if (type != 0 && type != 6 && type != 7 && type != 5 && type != 8 && type != 13 && type != 17 && type != 21) {
                if (this.filterEnabled) {
                    // && binds tighter than ||, so each prefix is tested only together with its
                    // own filter type.
                    if (this.filterType == 0 && s.get(i).code.startsWith("HH") || this.filterType == 1 && s.get(i).code.startsWith("HZ")) {
                        stocks.add(s.get(i));
                    }
                } else {
                    stocks.add(s.get(i));
                }
            }
        }

        return stocks;
    }

    private Vector<SelfStock> loadStocks() {
        // The source is chosen on every load, so turning grouping on or off takes effect at the
        // next refreshStocks.
        return AppConfig.isSelfGrouping() ?
                this.filterStocks(SelfGroupManager.InstanceHolder.getInstance().getGroupStocks()) :
                this.filterStocks(SelfSelectedStockManager.getInstance().getSelfStockVec());
    }

    @Override
    public final int getItemCount() {
        return this.stocks.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.trade_self_item_layout, parent, false);
        SelfStockAdapter.SelfStockViewHolder viewHolder = new SelfStockAdapter.SelfStockViewHolder(view);
        // Each row view gets its own listener tied to its holder, so a recycled view reports the
        // position it was last bound to.
        view.setOnClickListener(new SelfStockClickListener(this, view, viewHolder));
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelfStockAdapter.SelfStockViewHolder h = (SelfStockAdapter.SelfStockViewHolder) holder;
        this.selectedStock = this.stocks.get(position);
        // Stored on the holder so the click listener can report the row without asking the
        // adapter.
        h.position = position;
        h.nameText.setText(this.selectedStock.name);
        // The market prefix is stripped only for display; getStock still returns the stock with
        // its full code.
        h.codeText.setText(Functions.removeMarketPrefix(this.selectedStock.code));
        h.curPriceText.setText(this.selectedStock.getSelfLatestPrice());
        String gr = this.selectedStock.getSelfGrowthRate();
        h.gainText.setText(gr);
        h.upDownText.setText(this.selectedStock.getSelfUpDown());
        h.highestText.setText(this.selectedStock.getUp());
        h.lowestText.setText(this.selectedStock.getDown());
        // One colour, from the latest price against the previous close, is used for the first five
        // columns. The high and low columns are each coloured by their own value against the
        // close.
        int color = PriceFormatter.getUpDownColor(this.selectedStock.latestPrice, this.selectedStock.closePrice);
        h.nameText.setTextColor(color);
        h.codeText.setTextColor(color);
        h.curPriceText.setTextColor(color);
        h.gainText.setTextColor(color);
        h.upDownText.setTextColor(color);
        h.highestText.setTextColor(PriceFormatter.getUpDownColor(this.selectedStock.up, this.selectedStock.closePrice));
        h.lowestText.setTextColor(PriceFormatter.getUpDownColor(this.selectedStock.down, this.selectedStock.closePrice));
    }

    /**
     * Caches the seven text views of trade_self_item_layout together with the position of the last
     * bind.
     */
    static final class SelfStockViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView nameText;
        TextView codeText;
        TextView curPriceText;
        TextView gainText;
        TextView upDownText;
        TextView highestText;
        TextView lowestText;

        public SelfStockViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.tvName);
            this.codeText = (TextView) itemView.findViewById(R.id.tvCode);
            this.curPriceText = (TextView) itemView.findViewById(R.id.tvCurPrice);
            this.gainText = (TextView) itemView.findViewById(R.id.tvGain);
            this.upDownText = (TextView) itemView.findViewById(R.id.tvUpDown);
            this.highestText = (TextView) itemView.findViewById(R.id.tvHighest);
            this.lowestText = (TextView) itemView.findViewById(R.id.tvLowest);
        }
    }
}
