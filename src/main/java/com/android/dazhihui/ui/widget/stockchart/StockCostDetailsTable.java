/*
 * Builds the cost-details table panel. init inflates stock_cost_table_layout into this
 * LinearLayout and caches the text cells, the profit progress bar, the rate view, thirteen
 * dividers and six tip labels. It then colours all of them for the look held in AppConfig2.
 * applyTheme can be called again later to switch between the BLACK palette and the light palette,
 * which every other look uses. No method here writes cell text; the package-private view fields
 * can be reached from the rest of the package.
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
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class StockCostDetailsTable extends LinearLayout {

    private Context context;
    private LookFace theme;
    private View rootView;
    /**
     * Themed together with the table: applyTheme passes the same look on to the bar before it
     * colours anything else.
     */
    CustomProgressBar profitProgressBar;
    TextView timeText;
    TextView averageText;
    TextView bigText;
    TextView nineText;
    TextView senvenText;
    StockVo stock;
    StockChartContainer chartContainer;
    
    private View rateView;
    /**
     * Holds dividers table_line_1 to table_line_13 in order. applyTheme paints every entry, so a
     * new divider needs a slot here and a bigger array, and an id missing from the layout would
     * put a null into that loop.
     */
    private View[] lineViews = new View[13];
    private TextView[] tipViews = new TextView[6];
    
    /**
     * Each constructor ends in init, so the panel is inflated and themed the same way whether it
     * is built in code or from XML.
     */
    public StockCostDetailsTable(Context context) {
        super(context);
        init(context);
    }
    
    public StockCostDetailsTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public StockCostDetailsTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so the root's own layout_ attributes are
        // dropped. The explicit MATCH_PARENT params passed to addView are what make the inflated
        // panel fill this view.
        View view = inflater.inflate(R.layout.stock_cost_table_layout, null);
        this.rootView = view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(view, params);
        
        // Each cast assumes the layout declares that widget type under that id. A mismatch throws
        // ClassCastException while the view is being built.
        timeText = (TextView) view.findViewById(R.id.cost_time_id);
        profitProgressBar = (CustomProgressBar) view.findViewById(R.id.cost_profit_pb);
        averageText = (TextView) view.findViewById(R.id.cost_average_id);
        bigText = (TextView) view.findViewById(R.id.cost_big_id);
        nineText = (TextView) view.findViewById(R.id.cost_nine_id);
        senvenText = (TextView) view.findViewById(R.id.cost_senven_id);
        
        rateView = view.findViewById(R.id.cost_rate_id);
        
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
        lineViews[12] = view.findViewById(R.id.table_line_13);
        
        tipViews[0] = (TextView) view.findViewById(R.id.table_tips_1);
        tipViews[1] = (TextView) view.findViewById(R.id.table_tips_2);
        tipViews[2] = (TextView) view.findViewById(R.id.table_tips_3);
        tipViews[3] = (TextView) view.findViewById(R.id.table_tips_4);
        tipViews[4] = (TextView) view.findViewById(R.id.table_tips_5);
        tipViews[5] = (TextView) view.findViewById(R.id.table_tips_6);
        
        // Must run last, because applyTheme dereferences every cached view. Called before the
        // lookups above, it would throw NullPointerException.
        applyTheme(AppConfig2.getInstance().lookFace);
    }
    
    public void setHolder(StockChartContainer chartContainer) {
        this.chartContainer = chartContainer;
    }
    
    private int mainBgColor, panelBgColor, lineColor, accentColor, averageTextColor, bigTextColor;
    private int textColor;

    /**
     * Stores the look and themes the progress bar with it. It then picks one of two fixed ARGB
     * palettes: BLACK gets the dark set and any other look gets the light set. Dividers, tips, the
     * root and the cells are painted afterwards.
     */
    public final void applyTheme(LookFace lookFace) {
        this.theme = lookFace;
        this.profitProgressBar.applyTheme(lookFace);
        if (lookFace == LookFace.BLACK) {
            mainBgColor = 0xff282e3f;
            panelBgColor = 0xff262834;
            lineColor = 0xff1a222f;
            accentColor = 0xfff9c201;
            textColor = 0xffedf2f6;
            averageTextColor = 0xff00acf9; 
            bigTextColor = 0xffff0400;
        } else {
            mainBgColor = 0xfff6f6f6;
            panelBgColor = 0xffffffff;
            lineColor = 0xffe5e5e5;
            accentColor = 0xfff6b900;
            textColor = 0xff393939;
            averageTextColor = 0xff00acc0;
            bigTextColor = 0xffff0400;
        }
        
        for (int i = 0; i < lineViews.length; i++) {
            lineViews[i].setBackgroundColor(lineColor);
        }
        
        for (int j = 0; j < tipViews.length; j++) {
            tipViews[j].setBackgroundColor(mainBgColor);
            tipViews[j].setTextColor(textColor);
        }
        
        // The root takes the main background, and the five value cells and the rate view take the
        // panel colour, so the cells show as blocks against the table backdrop.
        rootView.setBackgroundColor(mainBgColor);
        averageText.setBackgroundColor(panelBgColor);
        bigText.setBackgroundColor(panelBgColor);
        nineText.setBackgroundColor(panelBgColor);
        senvenText.setBackgroundColor(panelBgColor);
        timeText.setBackgroundColor(panelBgColor);
        rateView.setBackgroundColor(panelBgColor);
        
        // Only the average and big cells get their own text colours; time, senven and nine share
        // textColor. The rate view gets a background only.
        averageText.setTextColor(averageTextColor);
        bigText.setTextColor(bigTextColor);
        timeText.setTextColor(textColor);
        senvenText.setTextColor(textColor);
        nineText.setTextColor(textColor);
    }
}
