/*
 * The title strip of a fund's chart screen. The constructor lays out a previous arrow, four equal
 * label-and-value cells and a next arrow, then sets the default labels and colours. setFundData
 * fills the values and restyles the strip for the current look from AppConfig2. setCurrency swaps
 * the label set. Each arrow reports its direction through the TitleCallback.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.PriceFormatter;

/**
 * The title strip of a fund's chart screen: its four latest values with their labels between a
 * "previous" and a "next" arrow that switch to the neighbouring fund of the list.
 */
public class FundTitle extends LinearLayout {
    /** type 0: the next fund; 1: the previous one. */
    public interface TitleCallback {
        void onSwitch(int type);
    }

    private static final String[] LABELS = {"单位净值", "涨跌", "累计净值", "日期"};
    private static final String[] CURRENCY_LABELS = {"最新价", "涨跌", "成交量", "每千份收益"};

    private final TextView[] labelViews = new TextView[4];
    private final TextView[] valueViews = new TextView[4];
    private TitleCallback callback;

    public FundTitle(Context context) {
        this(context, null);
    }

    public FundTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The previous arrow is added first and reports type 1; the next arrow is added last and
        // reports type 0, as TitleCallback defines.
        TextView previous = arrow("<", 1);
        addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 4; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            labelViews[i] = new TextView(context);
            valueViews[i] = new TextView(context);
            valueViews[i].setText("--");
            cell.addView(labelViews[i]);
            cell.addView(valueViews[i]);
            // A width of 0 with weight 1 splits the room between the arrows equally among the four
            // cells.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        TextView next = arrow(">", 0);
        addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // setCurrency and applyLook read labelViews and valueViews, which only the loop above
        // fills, so they must run after it.
        setCurrency(false);
        applyLook();
    }

    private TextView arrow(String text, final int type) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Turns 12dp into pixels, for example 36 pixels at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so a click before setCallback does nothing.
                if (callback != null) {
                    callback.onSwitch(type);
                }
            }
        });
        return view;
    }

    /** A money market fund shows the currency labels. */
    public void setCurrency(boolean currency) {
        String[] labels = currency ? CURRENCY_LABELS : LABELS;
        for (int i = 0; i < 4; i++) {
            labelViews[i].setText(labels[i]);
        }
    }

    /** The four values; a null array or value shows "--". */
    public void setFundData(String[] values) {
        for (int i = 0; i < 4; i++) {
            // An array shorter than four leaves the remaining cells at "--"; for example {"1.23",
            // ""} shows 1.23, then "--" three times.
            String v = values != null && i < values.length ? values[i] : null;
            valueViews[i].setText(v == null || v.length() == 0 ? "--" : v);
        }
        // applyLook reads the look again on every update, so new values also pick up a changed
        // look.
        applyLook();
    }

    /** Texts in the colours of the look (labels as the chart's tabs, values and arrows plain). */
    private void applyLook() {
        boolean white = AppConfig2.getInstance().lookFace == LookFace.WHITE;
        int plain = PriceFormatter.equalColor();
        // The arrows are the only direct TextView children; the cells are LinearLayouts, and the
        // loop below colours them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(plain);
            }
        }
        for (int i = 0; i < 4; i++) {
            labelViews[i].setTextColor(getResources().getColorStateList(white ? R.color.minute_bottom_tv_white : R.color.minute_bottom_tv));
            valueViews[i].setTextColor(plain);
        }
    }

    public String getValue(int index) {
        // The index must be 0 to 3, or the array access throws; a cell with no data returns "--".
        return valueViews[index].getText().toString();
    }

    public void setCallback(TitleCallback callback) {
        this.callback = callback;
    }
}
