/*
 * Shows each SaleAttributeVo as a checkbox labelled with its value and checked according to its
 * selected flag. The contents come only through setItems.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fundnew.sale.SaleAttributeVo;

import java.util.ArrayList;
import java.util.List;

public final class FilterItemAdapter extends BaseAdapter {
    private Context context;
    private List<SaleAttributeVo> items = new ArrayList();

    static final class ItemViewHolder {
        public CheckBox checkBox;

        ItemViewHolder() {
        }
    }

    public FilterItemAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        ItemViewHolder holder;
        if (view == null) {
            holder = new ItemViewHolder();
            view = View.inflate(this.context, R.layout.item_goods_attrs, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.attr_name);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        // The checkbox only mirrors the model. Taps are handled by the grid's item listener in
        // FilterGroupAdapter, which then calls setItems.
        holder.checkBox.setText(this.items.get(position).value);
        holder.checkBox.setChecked(this.items.get(position).selected);
        return view;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored, so the previous options stay on screen. Otherwise the
     * element references are copied into this adapter's own list. Later additions or removals in
     * the caller's list need another setItems call. Changed selected flags on the shared objects
     * show after a refresh.
     */
    public final void setItems(List<SaleAttributeVo> attr_items) {
        if (attr_items != null && attr_items.size() != 0) {
            this.items.clear();
            this.items.addAll(attr_items);
            notifyDataSetChanged();
        }
    }
}
