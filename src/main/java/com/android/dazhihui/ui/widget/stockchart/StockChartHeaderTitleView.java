package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title of a stock page's header: the latest price, the change percent and the change, shown
 * in one row once setShowPrice(true) is called (hidden before, as a page without prices wants).
 */
public class StockChartHeaderTitleView extends LinearLayout {

    private final TextView priceText;
    private final TextView percentText;
    private final TextView changeText;
    private final TextView nameText;

    public StockChartHeaderTitleView(Context context) {
        this(context, null);
    }

    public StockChartHeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        priceText = addText(context, 20);
        percentText = addText(context, 14);
        changeText = addText(context, 14);
        nameText = addText(context, 14);
        setShowPrice(false);
    }

    private TextView addText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        text.setPadding(0, 0, 16, 0);
        addView(text);
        return text;
    }

    public void setShowPrice(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        priceText.setVisibility(visibility);
        percentText.setVisibility(visibility);
        changeText.setVisibility(visibility);
    }

    /** Shows the stock's name and code after the prices (shown with or without them). */
    public void setNameAndCode(String name, String code) {
        nameText.setText(name == null ? code : name + " " + code);
    }

    /** Shows the latest price, the change percent and the change; red when up, green when down. */
    public void updatePrice(String price, String percent, String change) {
        int color = change.startsWith("-") ? 0xFF00A000 : (percent.startsWith("+") ? 0xFFFF0000 : 0xFF888888);
        priceText.setText(price);
        percentText.setText(percent);
        changeText.setText(change);
        priceText.setTextColor(color);
        percentText.setTextColor(color);
        changeText.setTextColor(color);
    }
}
