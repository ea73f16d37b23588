/*
 * Supplies one list row per SaleAttribute group, showing the group name above a grid of its
 * options. Option taps flip the selected flag directly on the shared SaleAttributeVo objects.
 * Because of that, whoever owns the list sees the selections without copying anything. The option
 * "不限" excludes the others. Selecting it clears every other option in the group, and selecting any
 * other option clears it.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fundnew.sale.SaleAttribute;
import com.android.dazhihui.ui.delegate.screen.fundnew.sale.SaleAttributeVo;

import java.util.List;

public final class FilterGroupAdapter extends BaseAdapter {
    private Context context;
    private List<SaleAttribute> groups;

    /**
     * Caches the views looked up once per inflated row, so recycled rows skip findViewById.
     */
    static final class GroupViewHolder {
        public TextView nameView;
        public GridView optionGrid;

        GroupViewHolder() {
        }
    }

    public FilterGroupAdapter(Context context, List<SaleAttribute> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * A null group list shows no rows.
     */
    public int getCount() {
        if (this.groups == null) {
            return 0;
        }
        return this.groups.size();
    }

    /**
     * Returns null; row data is read from groups by position instead.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = View.inflate(this.context, R.layout.item_goods_attr_list, null);
            holder.nameView = (TextView) view.findViewById(R.id.attr_list_name);
            holder.optionGrid = (GridView) view.findViewById(R.id.attr_list_grid);
            // A transparent selector removes the grid's tap highlight, leaving the checkbox state
            // to show selection.
            holder.optionGrid.setSelector(new ColorDrawable(0));
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.nameView.setText(this.groups.get(position).name);
        // A new option adapter is built on every bind, so a recycled row never keeps the options
        // of the group it showed before.
        final FilterItemAdapter adapter = new FilterItemAdapter(this.context);
        holder.optionGrid.setAdapter(adapter);
        adapter.setItems(this.groups.get(position).values);
        holder.optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int clickPosition, long j) {
                // The group is read again from the list at click time, using the captured row
                // position and the clicked grid position.
                SaleAttributeVo itemvo = FilterGroupAdapter.this.groups.get(position).values.get(clickPosition);
                itemvo.selected = !FilterGroupAdapter.this.groups.get(position).values.get(clickPosition).selected;
                // "不限" (no limit) excludes every other option in the group
                if (itemvo.value.equals("不限")) {
                    // Tapping "不限" while it is unselected selects it and clears all other options.
                    // Tapping it while it is selected only deselects it.
                    if (itemvo.selected) {
                        for (int i = 0; i < FilterGroupAdapter.this.groups.get(position).values.size(); i++) {
                            if (i != clickPosition) {
                                FilterGroupAdapter.this.groups.get(position).values.get(i).selected = false;
                            }
                        }
                    }
                } else {
                    // Only the first "不限" entry found is cleared.
                    for (SaleAttributeVo vo : FilterGroupAdapter.this.groups.get(position).values) {
                        if (vo.value.equals("不限")) {
                            vo.selected = false;
                            break;
                        }
                    }
                }
                // The item adapter keeps its own list, so the values are handed over again to
                // redraw the checkboxes with the new flags.
                adapter.setItems(FilterGroupAdapter.this.groups.get(position).values);
            }
        });
        return view;
    }
}
