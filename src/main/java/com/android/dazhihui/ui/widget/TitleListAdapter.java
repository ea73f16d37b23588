/*
 * Adapts a string array into popup rows. The row whose text equals "股价预警" also shows a layout that
 * opens MessageWarnScreenActivity when tapped. The type string picks the styling: "js" gives every
 * row a transparent background with white text, and "messageCenter" highlights the row at
 * highlightIndex. Any other type leaves a row looking as it was inflated or last bound.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreenActivity;
import android.graphics.Color;

public final class TitleListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never assigned in this class, so it stays 0 and the first row is the one highlighted.
     */
    private int highlightIndex;
    private LayoutInflater inflater;
    private String[] items;
    private String type;

    public TitleListAdapter(Context context, String[] items, String type) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public final int getCount() {
        return this.items.length;
    }

    public final Object getItem(int position) {
        return this.items[position];
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.ui_popup_list_item, (ViewGroup) null);
            holder = new TitleViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.warnLayout = (LinearLayout) convertView.findViewById(R.id.title_yujing_layout);
            holder.warnImage = (ImageView) convertView.findViewById(R.id.title_yujing_image);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        // The check runs on every bind because a recycled row may still show the warning layout
        // from another item; the click listener is attached again each time.
        if (this.items[position].equals("股价预警")) {
            holder.warnLayout.setVisibility(View.VISIBLE);
            holder.warnLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    TitleListAdapter.this.context.startActivity(new Intent(TitleListAdapter.this.context, MessageWarnScreenActivity.class));
                }
            });
        } else {
            holder.warnLayout.setVisibility(View.GONE);
        }
        // With a type other than "js" or "messageCenter", background and color are not set, so a
        // recycled row keeps its previous styling.
        if (this.type == null || !this.type.equals("js")) {
            if (this.type != null && this.type.equals("messageCenter")) {
                if (position == this.highlightIndex) {
                    convertView.setBackgroundResource(R.drawable.message_title_background_selected);
                    // The selected row gets a fixed highlight color, and every other row is reset
                    // to a transparent background with white text.
                    holder.title.setTextColor(-24064);
                } else {
                    convertView.setBackgroundResource(R.color.transparent);
                    holder.title.setTextColor(Color.WHITE);
                }
            }
        } else {
            // In "js" mode every row is reset to a transparent background with white text, so no
            // row is highlighted.
            convertView.setBackgroundResource(R.color.transparent);
            holder.title.setTextColor(Color.WHITE);
        }
        holder.title.setText(this.items[position]);
        return convertView;
    }

    static final class TitleViewHolder {
        TextView title;
        LinearLayout warnLayout;
        ImageView warnImage;

        TitleViewHolder() {
        }
    }
}
