/*
 * RecyclerView adapter that shows rows of eight text columns, each row drawn in a single colour,
 * and passes clicks out through an AdapterView-style listener. Rows and colours arrive together
 * from setData as two parallel vectors indexed by position, and the whole list then redraws. At
 * creation each row view gets a CcItemClickListener, which reports the position last bound to its
 * holder.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.Vector;

public final class TradeCcAdapter extends RecyclerView.Adapter {
    /**
     * Each array needs at least eight entries; indexes 0 to 7 fill the columns in order.
     */
    private Vector<String[]> rows;
    /**
     * Must hold one colour per row at the same index as rows. A shorter vector fails at bind.
     */
    private Vector<Integer> colors;
    private LayoutInflater inflater;
    /**
     * Receives row clicks. While it is null, clicks are ignored.
     */
    public AdapterView.OnItemClickListener onItemClickListener;

    public TradeCcAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Both vectors are kept by reference, so later changes the caller makes show at the next
     * redraw.
     */
    public final void setData(Vector<String[]> rows, Vector<Integer> colors) {
        this.rows = rows;
        this.colors = colors;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // rows starts as null, so setData must be called before the list asks for its count.
        return this.rows.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.trade_entrust_cc_item, parent, false);
        TradeCcAdapter.TradeCcViewHolder viewHolder = new TradeCcAdapter.TradeCcViewHolder(view);
        // One listener per row view, bound to its holder, so a recycled view always reports its
        // latest position.
        view.setOnClickListener(new CcItemClickListener(this, view, viewHolder));
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TradeCcAdapter.TradeCcViewHolder h = (TradeCcAdapter.TradeCcViewHolder) holder;
        // Saved on the holder because the click listener reads the position from there.
        h.position = position;
        h.column1.setText(this.rows.get(position)[0]);
        h.column2.setText(this.rows.get(position)[1]);
        h.column3.setText(this.rows.get(position)[2]);
        h.column4.setText(this.rows.get(position)[3]);
        h.column5.setText(this.rows.get(position)[4]);
        h.column6.setText(this.rows.get(position)[5]);
        h.column7.setText(this.rows.get(position)[6]);
        h.column8.setText(this.rows.get(position)[7]);
        // The same row colour is applied to all eight columns.
        h.column1.setTextColor(this.colors.get(position));
        h.column2.setTextColor(this.colors.get(position));
        h.column3.setTextColor(this.colors.get(position));
        h.column4.setTextColor(this.colors.get(position));
        h.column5.setTextColor(this.colors.get(position));
        h.column6.setTextColor(this.colors.get(position));
        h.column7.setTextColor(this.colors.get(position));
        h.column8.setTextColor(this.colors.get(position));
        // All columns are set to 14sp on every bind.
        h.column1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        h.column8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        // The divider view is made visible on every bind.
        h.divider.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the eight column views tv_1 to tv_8, the divider view v, and the position set at bind.
     */
    static final class TradeCcViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView column1;
        TextView column2;
        TextView column3;
        TextView column4;
        TextView column5;
        TextView column6;
        TextView column7;
        TextView column8;
        View divider;

        public TradeCcViewHolder(View itemView) {
            super(itemView);
            this.column1 = (TextView) itemView.findViewById(R.id.tv_1);
            this.column2 = (TextView) itemView.findViewById(R.id.tv_2);
            this.column3 = (TextView) itemView.findViewById(R.id.tv_3);
            this.column4 = (TextView) itemView.findViewById(R.id.tv_4);
            this.column5 = (TextView) itemView.findViewById(R.id.tv_5);
            this.column6 = (TextView) itemView.findViewById(R.id.tv_6);
            this.column7 = (TextView) itemView.findViewById(R.id.tv_7);
            this.column8 = (TextView) itemView.findViewById(R.id.tv_8);
            this.divider = itemView.findViewById(R.id.v);
        }
    }
}
