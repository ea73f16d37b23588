/*
 * Adapts a list of OutletInfo records to rows inflated from outlet_item_layout. Each row shows the
 * outlet name, the detailed address or the plain address when the detailed one is empty, and a
 * phone block that is shown only when a phone number exists. Row views are recycled through a
 * ViewHolder stored as the view tag, so findViewById runs once per inflated row. The list passed
 * to the constructor is kept by reference and indexed directly by position.
 */
package com.android.businessoutlets.ui.businessoutlets.pojo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.List;

/**
 * 营业部列表适配器
 */
public final class OutletAdapter extends BaseAdapter {

    /**
     * Kept as the same reference the caller passed in, so a null list makes getCount throw.
     */
    private List<OutletInfo> outlets = null;

    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Shared scratch fields that each getView call overwrites; they hold only the last row bound.
     */
    ViewHolder holder = null;

    OutletInfo item = null;

    public OutletAdapter(final List<OutletInfo> outlets,final Context context) {
        this.outlets = outlets;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return outlets.size();
    }

    public Object getItem(final int position) {
        return outlets.get(position);
    }

    public long getItemId(final int position) {
        // The row id is simply the position, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A null convertView means a new row must be inflated and its child views looked up once;
        // otherwise the cached holder from the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.outlet_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.addressView = (TextView) convertView.findViewById(R.id.tvAddrs);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tvPhone);
            holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.llPhone);
            holder.callButton = (Button) convertView.findViewById(R.id.btnTel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        item = outlets.get(position);

        holder.nameView.setText(item.name);
        // Falls back to the general address only when detailAddress is null or empty.
        holder.addressView.setText(TextUtils.isEmpty(item.detailAddress) ? item.address : item
                .detailAddress);
        // Recycled rows may have had the phone block hidden, so both branches set visibility
        // explicitly.
        if (TextUtils.isEmpty(item.phone)) {
            holder.phoneLayout.setVisibility(View.GONE);
        } else {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.phoneView.setText(item.phone);
            // The phone number is stored on the call button's tag, where a click handler can read
            // it back.
            holder.callButton.setTag(item.phone);
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView phoneView;
        LinearLayout phoneLayout;
        Button callButton;
    }

}
