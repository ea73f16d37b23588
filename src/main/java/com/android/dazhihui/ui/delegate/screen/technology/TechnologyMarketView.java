/*
 * Shows a quote block made of the current price, change, change percent, buy and sell values and
 * the five most recent trades, each colored by direction. As an Observer, every update carrying a
 * TechnologyMarket stores that snapshot and copies it into the text views through setData.
 * CurPriceClickListener reads curPriceView back, so its text is the price other code picks up.
 * clearDisplay resets every view to "--" and runs once at construction, after all the views have
 * been looked up.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.PriceFormatter2;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class TechnologyMarketView extends LinearLayout implements Observer {
    /**
     * The last snapshot received through update. It becomes null after an update with null data,
     * while the views keep what they showed.
     */
    private TechnologyMarket market;
    /**
     * Package-visible so CurPriceClickListener can copy its text into an entry field. It holds
     * "--" until a price arrives.
     */
    TextView curPriceView;
    private TextView gainView;
    private TextView ratioView;
    private TextView buyView;
    private TextView sellView;
    /**
     * Five rows of recent trades, with the time in timeViews and the volume in countViews at the
     * same index.
     */
    private TextView[] timeViews;
    private TextView[] countViews;
    private int grayColor = Color.GRAY;
    private int redColor = Color.RED;
    /**
     * Used only by formatVolume for the ten-thousand range, keeping at most one decimal digit.
     */
    private DecimalFormat priceFormat = new DecimalFormat(".#");
    /**
     * Resolved once, when the view is constructed.
     */
    private int greenColor = getResources().getColor(R.color.dzh_green);

    public TechnologyMarketView(Context c) {
        super(c);
        LayoutInflater.from(getContext()).inflate(R.layout.technology_trade_market_layout, this);
        this.curPriceView = (TextView) findViewById(R.id.tvCurPrice);
        this.gainView = (TextView) findViewById(R.id.tvGain);
        this.ratioView = (TextView) findViewById(R.id.tvRatio);
        this.buyView = (TextView) findViewById(R.id.tvBuy);
        this.sellView = (TextView) findViewById(R.id.tvSell);
        this.timeViews = new TextView[5];
        this.countViews = new TextView[5];
        this.timeViews[0] = (TextView) findViewById(R.id.tvTime1);
        this.timeViews[1] = (TextView) findViewById(R.id.tvTime2);
        this.timeViews[2] = (TextView) findViewById(R.id.tvTime3);
        this.timeViews[3] = (TextView) findViewById(R.id.tvTime4);
        this.timeViews[4] = (TextView) findViewById(R.id.tvTime5);
        this.countViews[0] = (TextView) findViewById(R.id.tvCount1);
        this.countViews[1] = (TextView) findViewById(R.id.tvCount2);
        this.countViews[2] = (TextView) findViewById(R.id.tvCount3);
        this.countViews[3] = (TextView) findViewById(R.id.tvCount4);
        this.countViews[4] = (TextView) findViewById(R.id.tvCount5);
        // Must come after every lookup above, since it writes to each of these views.
        clearDisplay();
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Data of any other type is ignored. Null only forgets the stored snapshot and leaves the
        // screen as it was; clearDisplay is what blanks it.
        if (data == null || (data instanceof TechnologyMarket)) {
            if (data == null) {
                this.market = null;
                return;
            }
            this.market = (TechnologyMarket) data;
            setData(this.market);
        }
    }

    public final TechnologyMarket getTechnologyMarket() {
        return this.market;
    }

    private void setData(TechnologyMarket data) {
        if (data == null) {
            return;
        }
        String tmp;
        // -1 falling, 0 unchanged or unknown, 1 rising
        int colorState = 0;
        int preClose = data.preClose;
        int lastPrice = data.lastPrice;
        // With either price at zero the direction stays 0, so a missing previous close shows gray
        // rather than a fall.
        if (!(preClose == 0 || lastPrice == 0)) {
            int change = lastPrice - preClose;
            if (change < 0) {
                colorState = -1;
            } else if (change > 0) {
                colorState = 1;
            }
        }
        switch (colorState) {
            // The default branch covers -1, so falling prices show green, rising prices red and
            // unchanged prices gray.
            default:
                this.curPriceView.setTextColor(this.greenColor);
                this.gainView.setTextColor(this.greenColor);
                this.ratioView.setTextColor(this.greenColor);
                break;
            case 0:
                this.curPriceView.setTextColor(this.grayColor);
                this.gainView.setTextColor(this.grayColor);
                this.ratioView.setTextColor(this.grayColor);
                break;
            case 1:
                this.curPriceView.setTextColor(this.redColor);
                this.gainView.setTextColor(this.redColor);
                this.ratioView.setTextColor(this.redColor);
                break;
        }
        this.curPriceView.setText(data.getPriceText());
        this.gainView.setText(data.getChangeRate());
        TextView textView = this.ratioView;
        preClose = data.preClose;
        lastPrice = data.lastPrice;
        // Example: if formatChangePercent returns "1.25" it is shown as "+1.25%". A falling
        // "-0.50" already carries its sign and becomes "-0.50%", and "0.00" gets no plus sign.
        if (preClose == 0 || lastPrice == 0) {
            tmp = "--";
        } else {
            tmp = PriceFormatter.formatChangePercent(data.lastPrice, preClose);
            if (!tmp.equals("--")) {
                if (tmp.contains("-") || tmp.equals("0.00") || "0.00".equals(tmp)) {
                    tmp = tmp + "%";
                } else if (!tmp.equals("-")) {
                    tmp = "+" + tmp + "%";
                }
            }
        }
        textView.setText(tmp);
        if (TextUtils.isEmpty(data.buyPrice)) {
            tmp = "--";
        } else {
            tmp = data.buyPrice;
        }
        // Unit formatting is skipped for the placeholder, so "--" never passes through
        // formatSymbol.
        if (!"--".equals(tmp) && data.showUnit) {
            tmp = PriceFormatter2.formatSymbol(tmp);
        }
        this.buyView.setText(tmp);
        if (TextUtils.isEmpty(data.sellPrice)) {
            tmp = "--";
        } else {
            tmp = data.sellPrice;
        }
        if (!"--".equals(tmp) && data.showUnit) {
            tmp = PriceFormatter2.formatSymbol(tmp);
        }
        this.sellView.setText(tmp);
        List<int[]> tradeList = data.tradeList;
        // A null list leaves the five trade rows as they were rather than blanking them.
        if (tradeList != null) {
            // Newest trades first: walk the list from its end
            for (int i = 0; i < this.timeViews.length; i++) {
                if (i < tradeList.size()) {
                    // Example: with 7 trades, row 0 shows index 6 and row 4 shows index 2. With 3
                    // trades, rows 3 and 4 take the else branch and show a gray "--".
                    int index = (tradeList.size() - i) - 1;
                    this.timeViews[i].setText(PriceFormatter.formatTime(tradeList.get(index)[0]));
                    tmp = PriceFormatter.formatNumber(tradeList.get(index)[1]);
                    if (!"--".equals(tmp) && data.showUnit) {
                        tmp = PriceFormatter2.formatSymbol(tmp);
                    }
                    this.countViews[i].setText(formatVolume(tmp));
                    // Element 2 picks the color: 0 gives green and any other value gives red.
                    if (tradeList.get(index)[2] == 0) {
                        this.countViews[i].setTextColor(this.greenColor);
                    } else {
                        this.countViews[i].setTextColor(this.redColor);
                    }
                } else {
                    this.timeViews[i].setText("--");
                    this.countViews[i].setText("--");
                    this.countViews[i].setTextColor(this.grayColor);
                }
            }
        }
    }

    public final void clearDisplay() {
        this.curPriceView.setText("--");
        this.curPriceView.setTextColor(this.grayColor);
        this.gainView.setText("--");
        this.gainView.setTextColor(this.grayColor);
        this.ratioView.setText("--");
        this.ratioView.setTextColor(this.grayColor);
        this.buyView.setText("--");
        this.buyView.setTextColor(this.redColor);
        this.sellView.setText("--");
        this.sellView.setTextColor(this.greenColor);
        for (int i = 0; i < this.timeViews.length; i++) {
            this.timeViews[i].setText("--");
            this.timeViews[i].setTextColor(this.grayColor);
            this.countViews[i].setText("--");
            this.countViews[i].setTextColor(this.grayColor);
        }
    }

    /**
     * Abbreviates an integer volume with Chinese units. 25000 becomes "2.5万", and 250000000
     * becomes "2亿" by integer division. Values under 10000 stay as given. Text that does not parse
     * as a long, such as "--" or a unit-formatted string, comes back unchanged through the empty
     * catch.
     */
    private String formatVolume(String volume) {
        String formatted = volume;
        try {
            long v = Long.parseLong(volume);
            if (v < 10000 || v >= 100000000) {
                if (v >= 100000000) {
                    formatted = (v / 100000000) + "亿";
                }
            } else {
                formatted = this.priceFormat.format(((1.0f * ((float) v)) / 10000.0f)) + "万";
            }
        } catch (Exception e) {
        }
        return formatted;
    }
}
