package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;

/**
 * A ranking of the Shanghai-Shenzhen market pages: name and code, latest price, and a third column
 * by the list's kind (0 and 11 change percent, 1 five-minute change, 2 net money flow, 3 turnover
 * rate, 6 amount (sent in 10000 yuan), 8 volume ratio; any other kind the change percent). mode is
 * kept for the page (0 a page's list).
 */
public class MarketHSListAdapter extends MarketListAdapter {
    private final int kind;
    private final int mode;
    private boolean adjust;
    private MarketBaseFragment marketBaseFragment;

    public MarketHSListAdapter(ArrayList<MarketStockVo> data, int kind, Context context, OnStockClickListener listener, int mode) {
        super(data, context, listener);
        this.kind = kind;
        this.mode = mode;
    }

    /** With true the columns share the row's width evenly, else the name takes the larger part. */
    public MarketHSListAdapter setIsAdjust(boolean adjust) {
        this.adjust = adjust;
        return this;
    }

    /** The page the list belongs to. */
    public MarketHSListAdapter setmMarketBaseFragment(MarketBaseFragment fragment) {
        this.marketBaseFragment = fragment;
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 3) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(24, 16, 24, 16);
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(context);
                text.setGravity(i == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL);
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 && !adjust ? 1.5f : 1f));
            }
        }
        MarketStockVo vo = data.get(position);
        TextView name = (TextView) row.getChildAt(0);
        TextView latest = (TextView) row.getChildAt(1);
        TextView third = (TextView) row.getChildAt(2);
        name.setText(vo.getStockName() + "\n" + vo.getStockCode());
        name.setTextColor(PriceFormatter.equalColor());
        latest.setText(vo.getZx());
        latest.setTextColor(vo.getColor());
        switch (kind) {
            case 1:
                third.setText(vo.getFiveZf());
                third.setTextColor(vo.getFiveColor());
                break;
            case 2:
                third.setText(vo.getJe());
                third.setTextColor(vo.getJeColor());
                break;
            case 3:
                third.setText(vo.getHsl());
                third.setTextColor(vo.getHslColor());
                break;
            case 6:
                third.setText(PriceFormatter.formatAmount(PriceFormatter.decodeAmount(vo.getCje()) * 10000L));
                third.setTextColor(latest.getCurrentTextColor());
                break;
            case 8:
                third.setText(PriceFormatter.formatDecimal(vo.getLb(), 2));
                third.setTextColor(latest.getCurrentTextColor());
                break;
            default:
                third.setText(PriceFormatter.formatPercent(vo.getLatestPrice(), vo.getClosePrice()));
                third.setTextColor(vo.getColor());
                break;
        }
        return row;
    }
}
