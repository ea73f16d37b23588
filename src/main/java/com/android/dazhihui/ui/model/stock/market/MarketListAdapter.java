package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The rows of one list of a market page (a ranking, a plate list); a tapped row goes to the
 * listener with the rows and its position.
 */
public abstract class MarketListAdapter extends BaseAdapter {
    /** Told of a tapped row of a market list. */
    public interface OnStockClickListener {
        void onStockClick(ArrayList<MarketStockVo> rows, int position);
    }

    protected final Context context;
    protected ArrayList<MarketStockVo> data;
    protected final OnStockClickListener listener;

    protected MarketListAdapter(ArrayList<MarketStockVo> data, Context context, OnStockClickListener listener) {
        this.data = data == null ? new ArrayList<MarketStockVo>() : data;
        this.context = context;
        this.listener = listener;
    }

    /** The rows to show (null: none). */
    public void setData(ArrayList<MarketStockVo> data) {
        this.data = data == null ? new ArrayList<MarketStockVo>() : data;
        notifyDataSetChanged();
    }

    public ArrayList<MarketStockVo> getData() {
        return data;
    }

    /** Hands a tap on row position to the listener. */
    public void onRowClick(int position) {
        if (listener != null && position >= 0 && position < data.size()) {
            listener.onStockClick(data, position);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
