/*
 * Shows a fixed array of strings as list rows, one text per row. It inflates a row layout only
 * when no recycled view is offered, and otherwise reuses the holder kept in the view's tag.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

public final class SimpleChildAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, so getCount and getView read the array's current length and contents.
     */
    private String[] items;

    public SimpleChildAdapter(Context ctx, String[] data) {
        this.inflater = LayoutInflater.from(ctx);
        this.items = data;
    }

    @Override
    public final int getCount() {
        return this.items.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SimpleChildHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.ui_expandable_child4, null);
            holder = new SimpleChildHolder((byte) 0);
            holder.titleView = (TextView) convertView.findViewById(R.id.child_tv);
            // The holder is stored on the row so that a recycled row can skip the view lookups on
            // its next bind.
            convertView.setTag(holder);
        } else {
            holder = (SimpleChildHolder) convertView.getTag();
        }
        holder.titleView.setText(this.items[position]);
        return convertView;
    }

    private final class SimpleChildHolder {
        TextView titleView;

        private SimpleChildHolder() {
        }

        /**
         * The byte argument is ignored; it only forwards to the private constructor.
         */
        SimpleChildHolder(byte b) {
            this();
        }
    }
}
