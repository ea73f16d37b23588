/*
 * Builds the landscape K-line cost-details panel, with a collapsible status row like the portrait
 * K-line panel. init inflates stock_cost_table_layout_kline_land and caches the cells, ten
 * dividers, six tip labels with their six wrapper layouts, and the status row views. It then
 * themes them for the current look. Tapping the status row toggles the extra-info section only
 * while the detail image is visible, and refreshStatus recolours the row and swaps the arrow icon.
 * The static formatAmount formats an amount for whichever stock is passed in, without needing an
 * instance.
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

public class StockCostDetailsTableKlineLand extends LinearLayout {

    private Context context;
    private LookFace theme;
    private View rootView;
    TextView timeText;
    TextView averageText;
    TextView bigText;
    TextView nineText;
    TextView senvenText;
    TextView profitText;
    TextView statusText;
    StockChartContainer chartContainer;
    TextView volText;
    TextView amountText;
    TextView avPriceText;
    
    /**
     * Ten dividers, including table_line_0 in the last slot. The order does not matter, since
     * applyTheme gives every slot the same colour, but each id must resolve or that loop fails.
     */
    private View[] lineViews = new View[10];
    private TextView[] tipViews = new TextView[6];
    private View[] tipLayouts = new View[6];
    private View statusLayout;
    View extraInfoLayout;
    ImageView statusImage;
    
    public StockCostDetailsTableKlineLand(Context context) {
        super(context);
        init(context);
    }
    
    public StockCostDetailsTableKlineLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public StockCostDetailsTableKlineLand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.stock_cost_table_layout_kline_land, null);
        this.rootView = view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, params);
        
        statusLayout = view.findViewById(R.id.cost_status_layout);
        // The handler uses views assigned just below; taps can only arrive after init finishes. A
        // hidden detail image makes the row ignore taps, and a visible one flips the extra section
        // between GONE and VISIBLE before recolouring.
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
        profitText = (TextView) view.findViewById(R.id.cost_profit_pb);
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
        lineViews[7] = view.findViewById(R.id.table_line_extra1);
        lineViews[8] = view.findViewById(R.id.table_line_extra2);
        lineViews[9] = view.findViewById(R.id.table_line_0);
        
        tipLayouts[0] = view.findViewById(R.id.table_tips_1_layout);
        tipLayouts[1] = view.findViewById(R.id.table_tips_2_layout);
        tipLayouts[2] = view.findViewById(R.id.table_tips_3_layout);
        tipLayouts[3] = view.findViewById(R.id.table_tips_4_layout);
        tipLayouts[4] = view.findViewById(R.id.table_tips_5_layout);
        tipLayouts[5] = view.findViewById(R.id.table_tips_6_layout);
        
        tipViews[0] = (TextView) view.findViewById(R.id.table_tips_1);
        tipViews[1] = (TextView) view.findViewById(R.id.table_tips_2);
        tipViews[2] = (TextView) view.findViewById(R.id.table_tips_3);
        tipViews[3] = (TextView) view.findViewById(R.id.table_tips_4);
        tipViews[4] = (TextView) view.findViewById(R.id.table_tips_5);
        tipViews[5] = (TextView) view.findViewById(R.id.table_tips_6);
        
        // Kept as the final step because applyTheme and the refreshStatus it calls dereference the
        // status views, the dividers and the tip wrappers.
        applyTheme(AppConfig2.getInstance().lookFace);
    }
    
    /**
     * The row colour depends only on whether the detail image is visible, and the icon depends
     * only on whether the extra section is visible. Example: image visible and section GONE gives
     * the extraBgColor background and the cost_status_down icon.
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
     * Only LookFace.BLACK selects the dark palette; every other value, null included, gets the
     * light one.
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
        
        // Tip labels get only a text colour here; their backdrop comes from the wrapper layouts
        // painted in the next loop.
        for (int j = 0; j < tipViews.length; j++) {
            tipViews[j].setTextColor(tipTextColor);
        }
        
        for (int j = 0; j < tipLayouts.length; j++) {
            tipLayouts[j].setBackgroundColor(mainBgColor);
        }
        
        extraInfoLayout.setBackgroundColor(extraBgColor);
        // Re-run so that the status row adopts the new palette's colours after a theme change.
        refreshStatus();
        
        rootView.setBackgroundColor(mainBgColor);
        
        // The value cells get text colours only; this panel sets no background on them.
        averageText.setTextColor(bigTextColor);
        bigText.setTextColor(highlightTextColor);
        timeText.setTextColor(tipTextColor);
        senvenText.setTextColor(tipTextColor);
        nineText.setTextColor(tipTextColor);
        profitText.setTextColor(tipTextColor);
    }

    /**
     * Static, and takes the stock as a parameter instead of reading a field. The volume check wins
     * over the extended-stock check when both match. Otherwise the value is printed as is, so 700
     * becomes "700".
     */
    static String formatAmount(long amount, StockVo stock) {
        if (Functions.needsVolumeFormat(stock)) {
            return ValueFormatter.formatText(String.valueOf(amount));
        }
        if (Functions.isExtendedStock(stock)) {
            return PriceFormatter2.formatString(String.valueOf(amount), true);
        }
        return String.valueOf(amount);
    }
}
