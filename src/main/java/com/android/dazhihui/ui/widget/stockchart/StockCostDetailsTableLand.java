/*
 * Builds the landscape cost-details table without a status row. init inflates
 * stock_cost_table_layout_land, caches six value cells, seven dividers and six tip labels with
 * their wrapper layouts, and colours them for the app's current look. applyTheme can be called
 * again to move between the BLACK palette and the light palette that every other look uses. Cell
 * text is not set by any method here.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class StockCostDetailsTableLand extends LinearLayout {

    private Context context;
    private LookFace theme;
    private View rootView;
    TextView timeText;
    TextView averageText;
    TextView bigText;
    TextView nineText;
    TextView senvenText;
    TextView profitText;
    StockChartContainer chartContainer;
    
    /**
     * Seven dividers, table_line_1 to table_line_7. Each one is painted in applyTheme, so a
     * divider added to the layout needs a matching slot.
     */
    private View[] lineViews = new View[7];
    private TextView[] tipViews = new TextView[6];
    private View[] tipLayouts = new View[6];
    
    public StockCostDetailsTableLand(Context context) {
        super(context);
        init(context);
    }
    
    public StockCostDetailsTableLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public StockCostDetailsTableLand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The panel is inflated with no parent, so the layout's root params are dropped; the
        // MATCH_PARENT params given to addView decide its size inside this view.
        View view = inflater.inflate(R.layout.stock_cost_table_layout_land, null);
        this.rootView = view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, params);
        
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
        
        // Must follow the lookups above, because applyTheme dereferences each cached view and
        // array slot.
        applyTheme(AppConfig2.getInstance().lookFace);
    }
    
    public void setHolder(StockChartContainer chartContainer) {
        this.chartContainer = chartContainer;
    }
    
    private int mainBgColor, panelBgColor, lineColor, accentColor, averageTextColor, bigTextColor;
    private int tipTextColor;

    /**
     * Only BLACK selects the dark colours. Any other look, null included, gets the light palette.
     */
    public final void applyTheme(LookFace lookFace) {
        this.theme = lookFace;
        if (lookFace == LookFace.BLACK) {
            mainBgColor = 0xff282e3f;
            panelBgColor = 0xff262834;
            lineColor = 0xff1a222f;
            accentColor = 0xfff9c201;
            tipTextColor = 0xffedf2f6;
            averageTextColor = 0xff00acf9; 
            bigTextColor = 0xffff0400;
        } else {
            mainBgColor = 0xfff6f6f6;
            panelBgColor = 0xffffffff;
            lineColor = 0xffe5e5e5;
            accentColor = 0xfff6b900;
            tipTextColor = 0xff393939;
            averageTextColor = 0xff00acc0;
            bigTextColor = 0xffff0400;
        }
        
        for (int i = 0; i < lineViews.length; i++) {
            lineViews[i].setBackgroundColor(lineColor);
        }
        
        // Tips receive text colour only. Their background comes from the wrapper layouts painted
        // in the following loop, and no background is set on the tip TextViews themselves.
        for (int j = 0; j < tipViews.length; j++) {
            tipViews[j].setTextColor(tipTextColor);
        }
        
        for (int j = 0; j < tipLayouts.length; j++) {
            tipLayouts[j].setBackgroundColor(mainBgColor);
        }
        
        // The root shares mainBgColor with the tip wrappers, so the tips blend into the table
        // backdrop.
        rootView.setBackgroundColor(mainBgColor);
        
        // The average and big cells get their own colours, and the time, senven, nine and profit
        // cells share tipTextColor.
        averageText.setTextColor(averageTextColor);
        bigText.setTextColor(bigTextColor);
        timeText.setTextColor(tipTextColor);
        senvenText.setTextColor(tipTextColor);
        nineText.setTextColor(tipTextColor);
        profitText.setTextColor(tipTextColor);
    }
}
