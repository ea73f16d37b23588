/*
 * Backs a grid of menu items from three parallel arrays. The names set the item count and each
 * cell's text, the icons are drawn above the text where present, and the ids give the item ids.
 * Each cell is one centered TextView, reused when the recycled view is already a TextView.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The items of a chart title's pop menu: each an icon over its name. The ids, when given, are
 * the items' ids (else their places).
 */
public class MinuteTitleGridAdpter extends BaseAdapter {
    private final Context context;
    private final int[] ids;
    private final int[] icons;
    private final String[] names;

    public MinuteTitleGridAdpter(Context context, int[] ids, int[] icons, String[] names) {
        this.context = context;
        this.ids = ids;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position when ids is null or too short. Example: ids {7, 9} give 9 at
        // position 1 and 3 at position 3.
        return ids != null && position < ids.length ? ids[position] : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(names[position]);
        // Converts 8 dp to pixels: with a density of 2, the padding is 16 px on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (icons != null && position < icons.length) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
        }
        return view;
    }
}
