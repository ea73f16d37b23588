/*
 * Builds the collapsible cost-details panel used with the K-line chart. init inflates
 * stock_cost_table_kline_layout, caches its cells, fourteen dividers and five tip labels, attaches
 * a click handler to the status row, and themes everything for the current look. A tap on the
 * status row toggles the extra-info section, but only while the detail image is visible.
 * refreshStatus then derives the row's colours and arrow icon from those two visibilities.
 * applyTheme fills the palette fields that refreshStatus reads. formatAmount turns a raw amount
 * into display text according to the stock field.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

public class StockCostDetailsTableKline extends LinearLayout {

    private Context context;
    private LookFace theme;
    private View rootView;
    TextView timeText;
    TextView rateText;
    TextView averageText;
    TextView bigText;
    TextView nineText;
    TextView senvenText;
    TextView statusText;
    StockVo stock;
    StockChartContainer chartContainer;
    TextView volText;
    TextView amountText;
    TextView avPriceText;
    
    /**
     * Dividers: twelve numbered ones plus the two around the extra-info section. applyTheme paints
     * every slot, so all fourteen ids must exist in the layout.
     */
    private View[] lineViews = new View[14];
    private TextView[] tipViews = new TextView[5];
    private View statusLayout;
    View extraInfoLayout;
    ImageView statusImage;
    
    private View tips1Layout;
    
    public StockCostDetailsTableKline(Context context) {
        super(context);
        init(context);
    }
    
    public StockCostDetailsTableKline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public StockCostDetailsTableKline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.stock_cost_table_kline_layout, null);
        this.rootView = view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, params);
        
        statusLayout = view.findViewById(R.id.cost_status_layout);
        // The listener reads statusImage and extraInfoLayout, which are assigned a few lines
        // further down. This works because a tap can only arrive after init has returned. While
        // the image is hidden, taps do nothing. Example: with the image visible and the section
        // GONE, a tap makes the section VISIBLE, and refreshStatus switches the icon to
        // cost_status_up.
        statusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusImage.getVisibility() == View.VISIBLE) {
                    if (extraInfoLayout.getVisibility() == View.VISIBLE) {
                        extraInfoLayout.setVisibility(View.GONE);
                    } else {
                        extraInfoLayout.setVisibility(View.VISIBLE);
                    }
                    
                    refreshStatus();
                }
            }
        });
        
        statusText = (TextView) view.findViewById(R.id.status_text);
        statusImage = (ImageView) view.findViewById(R.id.status_detail_image);
        extraInfoLayout = view.findViewById(R.id.cost_extra_info_layout);
        
        volText = (TextView) view.findViewById(R.id.cost_vol_text);
        amountText = (TextView) view.findViewById(R.id.cost_amount_text);
        avPriceText = (TextView) view.findViewById(R.id.cost_avprice_text);
        timeText = (TextView) view.findViewById(R.id.cost_time_id);
        tips1Layout = view.findViewById(R.id.table_tips_1_layout);
        rateText = (TextView) view.findViewById(R.id.cost_rate_text);
        averageText = (TextView) view.findViewById(R.id.cost_average_id);
        bigText = (TextView) view.findViewById(R.id.cost_big_id);
        nineText = (TextView) view.findViewById(R.id.cost_nine_id);
        senvenText = (TextView) view.findViewById(R.id.cost_senven_id);
        
        lineViews[0] = view.findViewById(R.id.table_line_1);
        lineViews[1] = view.findViewById(R.id.table_line_2);
        lineViews[2] = view.findViewById(R.id.table_line_3);
        lineViews[3] = view.findViewById(R.id.table_line_4);
        lineViews[4] = view.findViewById(R.id.table_line_5);
        lineViews[5] = view.findViewById(R.id.table_line_6);
        lineViews[6] = view.findViewById(R.id.table_line_7);    
        
        lineViews[7] = view.findViewById(R.id.table_line_8);
        lineViews[8] = view.findViewById(R.id.table_line_9);
        lineViews[9] = view.findViewById(R.id.table_line_10);
        lineViews[10] = view.findViewById(R.id.table_line_11);
        lineViews[11] = view.findViewById(R.id.table_line_12);         
        lineViews[12] = view.findViewById(R.id.table_line_extra1);
        lineViews[13] = view.findViewById(R.id.table_line_extra2);
        
        tipViews[0] = (TextView) view.findViewById(R.id.table_tips_1);
        tipViews[1] = (TextView) view.findViewById(R.id.table_tips_2);
        tipViews[2] = (TextView) view.findViewById(R.id.table_tips_3);
        tipViews[3] = (TextView) view.findViewById(R.id.table_tips_4);
        tipViews[4] = (TextView) view.findViewById(R.id.table_tips_5);
        
        // Runs after every lookup and after the listener setup, because applyTheme calls
        // refreshStatus and touches every cached view.
        applyTheme(AppConfig2.getInstance().lookFace);
    }
    
    /**
     * Makes two separate decisions. The row's background and text colour follow the image's
     * visibility: extraBgColor with a fixed text colour when it is shown, panel colours otherwise.
     * The arrow icon follows the extra section's visibility. It relies on the palette fields,
     * which init sets through applyTheme before any tap can reach here.
     */
    final void refreshStatus() {
        if (statusImage.getVisibility() == View.VISIBLE) {
            statusLayout.setBackgroundColor(extraBgColor);
            statusText.setTextColor(0xffffffff);
        } else {
            statusLayout.setBackgroundColor(panelBgColor);
            statusText.setTextColor(closedStatusTextColor);
        }
        
        if (extraInfoLayout.getVisibility() == View.VISIBLE) {
            statusImage.setImageResource(R.drawable.cost_status_up);
        } else {
            statusImage.setImageResource(R.drawable.cost_status_down);
        }
    }
    
    public void setHolder(StockChartContainer chartContainer) {
        this.chartContainer = chartContainer;
    }
    
    private int mainBgColor, panelBgColor, lineColor, extraBgColor, secondaryBgColor, bigTextColor, highlightTextColor, tipTextColor;
    private int closedStatusTextColor;

    /**
     * A look other than BLACK, null included, fails the equality test and takes the light palette.
     */
    public final void applyTheme(LookFace lookFace) {
        this.theme = lookFace;
        if (lookFace == LookFace.BLACK) {
            mainBgColor = 0xff282e3f;
            panelBgColor = 0xff262834;
            lineColor = 0xff1a222f;
            extraBgColor = 0xff8c1d2a;
            secondaryBgColor = 0xff666666;
            tipTextColor = 0xffedf2f6;
            bigTextColor = 0xff00acf9; 
            highlightTextColor = 0xffff0400;
            closedStatusTextColor = 0xffd5d5d5;
        } else {
            mainBgColor = 0xfff6f6f6;
            panelBgColor = 0xffffffff;
            lineColor = 0xffe5e5e5;
            extraBgColor = 0xffe23c13;
            secondaryBgColor = 0xffdbdbdb;
            tipTextColor = 0xff393939;
            bigTextColor = 0xff00acc0;
            highlightTextColor = 0xffff0400;
            closedStatusTextColor = 0xff666666;
        }
        
        for (int i = 0; i < lineViews.length; i++) {
            lineViews[i].setBackgroundColor(lineColor);
        }
        
        for (int j = 0; j < tipViews.length; j++) {
            // the first tip's background comes from tips1Layout
            if (j != 0) {
                tipViews[j].setBackgroundColor(mainBgColor);
            }
            // Text colour is still applied to all five tips, including the first.
            tipViews[j].setTextColor(tipTextColor);
        }
        
        extraInfoLayout.setBackgroundColor(extraBgColor);
        // Refreshing here makes the status row pick up the palette just chosen; without it, a
        // theme switch would leave the row in the old colours.
        refreshStatus();
        
        // In this panel the time cell sits on the main background, while the first tip's wrapper
        // gets the panel colour.
        timeText.setBackgroundColor(mainBgColor);
        tips1Layout.setBackgroundColor(panelBgColor);
        
        rootView.setBackgroundColor(mainBgColor);
        averageText.setBackgroundColor(panelBgColor);
        bigText.setBackgroundColor(panelBgColor);
        nineText.setBackgroundColor(panelBgColor);
        senvenText.setBackgroundColor(panelBgColor);
        
        averageText.setTextColor(bigTextColor);
        bigText.setTextColor(highlightTextColor);
        timeText.setTextColor(tipTextColor);
        senvenText.setTextColor(tipTextColor);
        nineText.setTextColor(tipTextColor);
        rateText.setTextColor(tipTextColor);
    }
    
    /**
     * The checks run in order, so a stock that matches both needsVolumeFormat and isExtendedStock
     * gets the ValueFormatter output. If neither matches, the amount is printed as a plain
     * decimal: 12345 gives "12345" and -5 gives "-5". The result depends on whatever StockVo was
     * last stored in the stock field.
     */
    final String formatAmount(long amount) {
        if (Functions.needsVolumeFormat(stock)) {
            return ValueFormatter.formatText(String.valueOf(amount));
        }
        if (Functions.isExtendedStock(stock)) {
            return PriceFormatter2.formatString(String.valueOf(amount), true);
        }
        return String.valueOf(amount);
    }
}
