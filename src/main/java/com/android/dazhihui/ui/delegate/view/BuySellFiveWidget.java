/*
 * Shows a five-level order book: five sell rows above five buy rows, each with a price and a
 * volume, plus zt and dt rows in the horizontal layout only. A constructor picks the layout, and
 * initView binds its views into arrays whose indices follow the order of the StockVo deal data, so
 * setData can copy values straight across and resetView can blank them. Every row is tagged with
 * its price TextView and sends taps through onClick to the listener given to setClickListener.
 * setBuySellType and setEnable restyle or disable all ten rows together.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.PriceFormatter2;

public class BuySellFiveWidget extends LinearLayout implements View.OnClickListener {
    private LinearLayout[] buyLayouts;
    private Context context;
    private int downColor;
    private int grayColor;
    /**
     * Chooses the inflated layout and whether the zt and dt rows exist; only the (Context,
     * boolean) constructor sets it, and it must be set before initView runs.
     */
    private boolean horizontal = false;
    private int upColor;
    private LinearLayout dtLayout;
    private LinearLayout ztLayout;
    private LinearLayout[] sellLayouts;
    private TextView[] buyTexts;
    private TextView[] sellTexts;
    private View.OnClickListener clickListener;
    private TextView dtTextView;
    private TextView ztTextView;
    /**
     * When true, setData passes volumes through PriceFormatter2.formatSymbol instead of printing
     * the raw integer; it only affects later setData calls.
     */
    private boolean technology = false;
    public BuySellFiveWidget(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BuySellFiveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BuySellFiveWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public BuySellFiveWidget(Context context, boolean horizontal) {
        super(context);
        // Assigned before initView so that the horizontal layout and its zt and dt views are the
        // ones inflated and bound.
        this.horizontal = horizontal;
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (this.horizontal) {
            inflater.inflate(R.layout.buy_sell_five_layout_horizontal, this);
        } else {
            inflater.inflate(R.layout.buy_sell_five_layout_vertical, this);
        }
        // Fixed colour ints for the neutral and rising cases; only the falling colour is read from
        // resources.
        this.grayColor = -7829368;
        this.downColor = this.context.getResources().getColor(R.color.market_down_color);
        this.upColor = -65536;
        // In the vertical layout these four fields stay null, which is why setData and resetView
        // test ztTextView before touching zt and dt.
        if (this.horizontal) {
            this.ztLayout = (LinearLayout) findViewById(R.id.llZt);
            this.dtLayout = (LinearLayout) findViewById(R.id.llDt);
            this.ztTextView = (TextView) findViewById(R.id.tvBuySellZt);
            this.dtTextView = (TextView) findViewById(R.id.tvBuySellDt);
            this.ztLayout.setTag(this.ztTextView);
            this.dtLayout.setTag(this.dtTextView);
            this.ztLayout.setOnClickListener(this);
            this.dtLayout.setOnClickListener(this);
        }
        // Each text array holds two cells per row, with the price at an even index and the volume
        // at the odd index after it.
        this.buyLayouts = new LinearLayout[5];
        this.sellLayouts = new LinearLayout[5];
        this.buyTexts = new TextView[10];
        this.sellTexts = new TextView[10];
        this.buyLayouts[0] = (LinearLayout) findViewById(R.id.llBuy_1);
        this.buyLayouts[1] = (LinearLayout) findViewById(R.id.llBuy_2);
        this.buyLayouts[2] = (LinearLayout) findViewById(R.id.llBuy_3);
        this.buyLayouts[3] = (LinearLayout) findViewById(R.id.llBuy_4);
        this.buyLayouts[4] = (LinearLayout) findViewById(R.id.llBuy_5);
        // Sell rows are stored in reverse, so index 0 is level 5 and index 4 is level 1, matching
        // the order the sell data arrives in setData.
        this.sellLayouts[4] = (LinearLayout) findViewById(R.id.llSell_1);
        this.sellLayouts[3] = (LinearLayout) findViewById(R.id.llSell_2);
        this.sellLayouts[2] = (LinearLayout) findViewById(R.id.llSell_3);
        this.sellLayouts[1] = (LinearLayout) findViewById(R.id.llSell_4);
        this.sellLayouts[0] = (LinearLayout) findViewById(R.id.llSell_5);
        this.buyTexts[0] = (TextView) findViewById(R.id.tvBuy_1);
        this.buyTexts[2] = (TextView) findViewById(R.id.tvBuy_2);
        this.buyTexts[4] = (TextView) findViewById(R.id.tvBuy_3);
        this.buyTexts[6] = (TextView) findViewById(R.id.tvBuy_4);
        this.buyTexts[8] = (TextView) findViewById(R.id.tvBuy_5);
        this.buyTexts[1] = (TextView) findViewById(R.id.tvBuyCount_1);
        this.buyTexts[3] = (TextView) findViewById(R.id.tvBuyCount_2);
        this.buyTexts[5] = (TextView) findViewById(R.id.tvBuyCount_3);
        this.buyTexts[7] = (TextView) findViewById(R.id.tvBuyCount_4);
        this.buyTexts[9] = (TextView) findViewById(R.id.tvBuyCount_5);
        // Sell texts are reversed the same way: sellTexts[0] and [1] are the level-5 price and
        // volume, and sellTexts[8] and [9] are level 1.
        this.sellTexts[8] = (TextView) findViewById(R.id.tvSell_1);
        this.sellTexts[6] = (TextView) findViewById(R.id.tvSell_2);
        this.sellTexts[4] = (TextView) findViewById(R.id.tvSell_3);
        this.sellTexts[2] = (TextView) findViewById(R.id.tvSell_4);
        this.sellTexts[0] = (TextView) findViewById(R.id.tvSell_5);
        this.sellTexts[9] = (TextView) findViewById(R.id.tvSellCount_1);
        this.sellTexts[7] = (TextView) findViewById(R.id.tvSellCount_2);
        this.sellTexts[5] = (TextView) findViewById(R.id.tvSellCount_3);
        this.sellTexts[3] = (TextView) findViewById(R.id.tvSellCount_4);
        this.sellTexts[1] = (TextView) findViewById(R.id.tvSellCount_5);
        // Each row is tagged with its price TextView at index i*2, e.g. buyLayouts[2] gets tvBuy_3
        // and sellLayouts[0] gets tvSell_5, so a click handler can read the tapped price from
        // getTag().
        for (int i = 0; i < this.buyLayouts.length; i++) {
            this.buyLayouts[i].setOnClickListener(this);
            this.buyLayouts[i].setTag(this.buyTexts[i * 2]);
            this.sellLayouts[i].setOnClickListener(this);
            this.sellLayouts[i].setTag(this.sellTexts[i * 2]);
        }
        // Every cell starts as "--" until the first setData call.
        resetView();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Switches all ten rows at once; disabled rows no longer deliver taps to onClick.
     */
    public void setEnable(boolean enable) {
        if (this.buyLayouts != null && this.sellLayouts != null) {
            for (int i = 0; i < this.buyLayouts.length; i++) {
                this.buyLayouts[i].setEnabled(enable);
                this.sellLayouts[i].setEnabled(enable);
            }
        }
    }

    /**
     * Returns the level-1 buy price as displayed, which is "--" before data arrives or when that
     * price was zero.
     */
    public String getBuyPriceOne() {
        return this.buyTexts != null ? this.buyTexts[0].getText().toString() : "--";
    }

    /**
     * The level-1 sell price sits at sellTexts[8] because of the reversed sell order.
     */
    public String getSellPriceOne() {
        return this.buyTexts != null ? this.sellTexts[8].getText().toString() : "--";
    }

    /**
     * Type 0 applies the red frame and xc_buy row backgrounds; every other value applies the blue
     * frame and xc_sell. The outer frame is only changed in the vertical layout.
     */
    public void setBuySellType(int type) {
        switch (type) {
            case 0:
                if (!this.horizontal) {
                    setBackgroundResource(R.drawable.wt_frame_red);
                }
                if (this.buyLayouts != null && this.sellLayouts != null) {
                    for (int i = 0; i < this.buyLayouts.length; i++) {
                        this.buyLayouts[i].setBackgroundResource(R.drawable.xc_buy);
                        this.sellLayouts[i].setBackgroundResource(R.drawable.xc_buy);
                    }
                    return;
                }
                return;
            default:
                if (!this.horizontal) {
                    setBackgroundResource(R.drawable.wt_frame_blue);
                }
                if (this.buyLayouts != null && this.sellLayouts != null) {
                    for (int i = 0; i < this.buyLayouts.length; i++) {
                        this.buyLayouts[i].setBackgroundResource(R.drawable.xc_sell);
                        this.sellLayouts[i].setBackgroundResource(R.drawable.xc_sell);
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    /**
     * Expects sell level 5 down to level 1, then buy level 1 up to level 5. With twenty values,
     * indices 0 to 9 fill sellTexts[0..9] and 10 to 19 fill buyTexts[0..9]; each array holds ten
     * cells.
     */
    public final void setData(StockVo data) {
        int[] buyPrices = data.get2940DealsData();

        int len = buyPrices.length;
        int i;

        // First half holds the sell side, second half the buy side: price and volume alternate
        for (i = 0; i < len/2; i++) {
            // Prices are coloured against data.getCp() and scaled by the stock's decimal length;
            // volumes always use grayColor.
            if (i % 2 == 0) {
                this.sellTexts[i].setText(formatPrice(buyPrices[i],data.getmDecimalLen()));
                this.sellTexts[i].setTextColor(pickColor(buyPrices[i], data.getCp()));
            } else {
                if(this.technology) {
                    this.sellTexts[i].setText(PriceFormatter2.formatSymbol(buyPrices[i] + ""));
                } else {
                    this.sellTexts[i].setText(buyPrices[i] + "");
                }

                this.sellTexts[i].setTextColor(this.grayColor);
            }
        }
        // The buy index restarts at 0: with len 20, len/2 is 10, so value 10 lands in buyTexts[0],
        // the level-1 buy price, and i keeps the same parity as its slot.
        for (i = len/2; i < len; i++) {
            if (i % 2 == 0) {
                this.buyTexts[i - len/2].setText(formatPrice(buyPrices[i],data.getmDecimalLen()));
                this.buyTexts[i - len/2].setTextColor(pickColor(buyPrices[i], data.getCp()));
            } else {
                if(this.technology) {
                    this.buyTexts[i - len/2].setText(PriceFormatter2.formatSymbol(buyPrices[i] + ""));
                } else {
                    this.buyTexts[i - len/2].setText(buyPrices[i] + "");
                }

                this.buyTexts[i - len/2].setTextColor(this.grayColor);
            }
        }


        // zt and dt are bound together in initView, so checking one of them covers both.
        if (this.ztTextView != null) {
            this.ztTextView.setText(PriceFormatter.formatPrice(data.getZtTradeValue(), data.getmDecimalLen()));
            this.dtTextView.setText(PriceFormatter.formatPrice(data.getDtTradeValue(), data.getmDecimalLen()));
        }
    }

    /**
     * Returns upColor above the reference price, downColor below it and grayColor when equal; e.g.
     * 1005 against 1000 gives upColor.
     */
    private int pickColor(int currentPrice, int closePrice) {
        return currentPrice > closePrice ? this.upColor : currentPrice < closePrice ? this.downColor : this.grayColor;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * buyTexts and sellTexts have the same length, so one loop blanks all twenty cells and
     * restores the neutral colour.
     */
    public final void resetView() {

        if (this.buyTexts != null) {
            for (int i = 0; i < this.buyTexts.length; i++) {
                this.buyTexts[i].setText("--");
                this.sellTexts[i].setText("--");
                this.buyTexts[i].setTextColor(this.grayColor);
                this.sellTexts[i].setTextColor(this.grayColor);
            }
        }
        if (this.ztTextView != null) {
            this.ztTextView.setText("--");
            this.dtTextView.setText("--");
        }
    }

    // Inserts a decimal point "len" digits from the right, padding with leading zeros
    private static String formatPrice(int n, int len) {
        // A zero price shows the same "--" placeholder that resetView uses.
        if (n == 0) {
            return "--";
        }
        // The sign is dropped, and padding runs until at least one digit precedes the point: n=5,
        // len=2 pads to "005" and returns "0.05", while n=12345, len=2 returns "123.45".
        String res = String.valueOf(Math.abs(n));
        while (res.length() <= len) {
            res = "0" + res;
        }
        // With no decimals the digits are returned unchanged, e.g. 42 stays "42".
        if (len == 0) {
            return res;
        }
        return res.substring(0, res.length() - len) + "." + res.substring(res.length() - len);
    }

    public void setTechnology(boolean technology) {
        this.technology = technology;
    }
}
