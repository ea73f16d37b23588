/*
 * Shows one row of HHStkVo values (time, buy, sell, initial volume and current volume) in five
 * text views inflated from hh_stock_view. Every constructor leads into the three-argument one,
 * which inflates the layout into this view and caches the fields; setData then copies the node's
 * values straight in.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.market.HHStkVo;

public class HHStkDataView extends RelativeLayout {
    private TextView time;
    private TextView buy;
    private TextView sell;
    private TextView curVol;
    private TextView initVol;

    public HHStkDataView(Context context) {
        this(context, null, 0);
    }

    public HHStkDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors pass null attributes and style 0 to this one, so every instance
     * inflates the same layout exactly once.
     */
    public HHStkDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.hh_stock_view, this);
        time = (TextView) rootView.findViewById(R.id.time);
        buy = (TextView) rootView.findViewById(R.id.buy);
        sell = (TextView) rootView.findViewById(R.id.sell);
        initVol = (TextView) rootView.findViewById(R.id.initVol);
        curVol = (TextView) rootView.findViewById(R.id.curVol);
    }

    /**
     * 数据填充
     */
    public void setData(HHStkVo node){
        // node is dereferenced without a check, so it must not be null; each value replaces the
        // previous text, so the same view can be reused for another row.
        time.setText(node.time);
        buy.setText(node.buy);
        sell.setText(node.sell);
        initVol.setText(node.initVol);
        curVol.setText(node.curVol);
    }
}
