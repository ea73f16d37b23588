/*
 * Adapts a list of MarketVo into popup rows that show each market's name, reusing recycled rows
 * through a view holder. The text color follows the current LookFace theme.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;
import android.graphics.Color;

public final class MarketListAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so after changing it the caller must call
     * notifyDataSetChanged for the list to refresh.
     */
    private List<MarketVo> markets;

    public MarketListAdapter2(Context context, List<MarketVo> markets2) {
        this.inflater = LayoutInflater.from(context);
        this.markets = markets2;
    }

    public final int getCount() {
        return this.markets.size();
    }

    public final Object getItem(int position) {
        return this.markets.get(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * A new row is inflated only when there is nothing to recycle; a recycled row gets its holder
     * back from the view tag.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        MarketViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.ui_popup_list_item, (ViewGroup) null);
            holder = new MarketViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (MarketViewHolder) convertView.getTag();
        }
        // The color is set on every bind because a recycled row may still carry either color: the
        // WHITE theme gets black text, and every other theme gets white.
        if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
            holder.title.setTextColor(Color.BLACK);
        } else {
            holder.title.setTextColor(Color.WHITE);
        }
        holder.title.setText(this.markets.get(position).getName());
        return convertView;
    }

    static final class MarketViewHolder {
        TextView title;

        MarketViewHolder() {
        }
    }
}
