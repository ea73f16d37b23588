/*
 * Shows a fixed array of strings as list rows, one text per row, and reuses each row's views
 * through a holder kept in the view's tag. getView binds the text and sets the left margin of the
 * row's divider, so that only the final row's divider runs edge to edge.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

public final class ExpandableChildAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept as passed in and not copied, so edits to the caller's array show on the next redraw;
     * getCount reads its length each time.
     */
    private String[] items;
    private Context context;

    public ExpandableChildAdapter(Context ctx, String[] data) {
        this.inflater = LayoutInflater.from(ctx);
        this.items = data;
        this.context = ctx;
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
        // Ids are plain positions, so an id does not stay with an item when the array contents
        // change.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.ui_expandable_child, null);
            holder = new ChildHolder((byte) 0);
            holder.titleView = (TextView) convertView.findViewById(R.id.child_tv);
            holder.dividerLine = convertView.findViewById(R.id.divide_line);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.titleView.setText(this.items[position]);
        // The last row's divider spans the full width; the others are indented.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dividerLine.getLayoutParams();
        // With five items only position 4 gets a zero margin, and positions 0 to 3 get the dip20
        // dimension as whole pixels. Both branches assign the margin, so a recycled row never
        // keeps the other case's value.
        if (position == getCount() - 1) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = this.context.getResources().getDimensionPixelOffset(R.dimen.dip20);
        }
        return convertView;
    }

    private final class ChildHolder {
        TextView titleView;
        View dividerLine;

        private ChildHolder() {
        }

        /**
         * The byte argument is ignored; this only delegates to the private no-argument
         * constructor.
         */
        ChildHolder(byte b) {
            this();
        }
    }
}
