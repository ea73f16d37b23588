/*
 * Shows the user's self-selected stocks as a scrolling grid in which every cell is a
 * StockMinuteWidget, and four tabs switch all cells between an intraday minute chart and day, week
 * or month K-line charts. The adapter only binds a stock's code, name and type to a recycled cell;
 * loading happens in refreshVisibleWidgets, which the handler runs on message 111 (posted after
 * resume and after a tab change) and which also runs when grid scrolling goes idle. onPause
 * cancels the pending message and stops every attached widget. Tapping a cell opens an option list
 * for one fixed code, or the stock detail screen for any other.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.MySelfStockGridView;
import com.android.dazhihui.ui.widget.StockMinuteWidget;
import com.android.dazhihui.ui.widget.stockchart.ChartConstants;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.Vector;

/**
 * 自选股：多股同列
 */

public class SelfStockMoreMinuteActivity extends BaseActivity implements View.OnClickListener{

    private View titleLayout;

    private MySelfStockGridView gridView;
    protected MinuteGridAdapter adapter;
    private Vector<SelfStock> stocks;
    /**
     * Grid position to scroll to on entry, taken from the intent's "index" extra; it stays 0 when
     * there is no intent or no extra.
     */
    private int startIndex = 0;

    private View tabLayout;
    private View tabMinLayout;
    private View tabKlineDayLayout;
    private View tabKlineWeekLayout;
    private View tabKlineMonthLayout;
    private TextView tabMin;
    private TextView tabKlineDay;
    private TextView tabKlineWeek;
    private TextView tabKlineMonth;
    /**
     * These indexes must match the cases in selectTab and refreshVisibleWidgets; selectedTab
     * starts at tabMinIndex, so the minute chart is the initial mode.
     */
    private final int tabMinIndex = 0;
    private final int tabDayIndex = 1;
    private final int tabWeekIndex = 2;
    private final int tabMonthIndex = 3;
    private int selectedTab = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        AppPreferences.getInstance();
        // Stores false for the first-click flag, so the first visit to this screen is recorded in
        // preferences.
        AppPreferences.saveBoolean("first_click_duogutonglie","first_click_duogutonglie",false);

        setContentView(R.layout.self_stock_more_minute_activity);
        titleLayout = findViewById(R.id.title_layout);

        // 标题部分--begin
        View backButton = findViewById(R.id.title_back);
        TextView titleStr = (TextView) findViewById(R.id.title_str);
        titleStr.setText("多股同列");
        backButton.setOnClickListener(this);
        // 标题部分--end

        Intent intent = getIntent();
        if (intent != null) {
            startIndex = intent.getIntExtra("index", 0);
        }
        // The adapter, the click handler, onPause and refreshVisibleWidgets all read this field; a
        // null or empty vector gives zero grid items and makes refresh and stop do nothing.
        stocks = SelfSelectedStockManager.getInstance().getSelfStockVector();

        tabMinLayout = findViewById(R.id.tab_min_layout);
        tabMinLayout.setOnClickListener(this);
        tabKlineDayLayout = findViewById(R.id.tab_kline_day_layout);
        tabKlineDayLayout.setOnClickListener(this);
        tabKlineWeekLayout = findViewById(R.id.tab_kline_week_layout);
        tabKlineWeekLayout.setOnClickListener(this);
        tabKlineMonthLayout = findViewById(R.id.tab_kline_month_layout);
        tabKlineMonthLayout.setOnClickListener(this);
        tabMin = (TextView) findViewById(R.id.tab_min);
        // Highlighted here because the selectTab(0) call at the end of init does nothing while
        // selectedTab is already 0.
        tabMin.setSelected(true);
        tabKlineDay = (TextView) findViewById(R.id.tab_kline_day);
        tabKlineWeek = (TextView) findViewById(R.id.tab_kline_week);
        tabKlineMonth = (TextView) findViewById(R.id.tab_kline_month);
        tabLayout = findViewById(R.id.tab_layout);

        gridView = (MySelfStockGridView) findViewById(R.id.mgrid_view);
        adapter = new MinuteGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position outside the current stock list before it is used to
                // index it.
                if(stocks != null && stocks.size() > position && position >= 0){

                    // Only this code takes the option-list branch, with a fixed title, option_type
                    // 20296, option_bs_type 2 and a StockVo of type 10; every other stock goes to
                    // the detail screen.
                    boolean isOption = "SH510050".equals(stocks.get(position).getStockCode());
                    if (isOption) {
                        Bundle fromOption = new Bundle();
                        fromOption.putString("BUNDLE_OPTION_TITLE", "上证50ETF期权");
                        fromOption.putInt("option_type", 20296);
                        fromOption.putInt("option_bs_type", 2);
                        fromOption.putParcelable("stock_vo",new StockVo(stocks.get(position).getStockName(),stocks.get(position).getStockCode(),10,false));
                        Intent intent = new Intent(SelfStockMoreMinuteActivity.this, OptionListNewActivity.class);
                        intent.putExtras(fromOption);
                        startActivity(intent);
                    } else {
                        // Builds a StockVo for every stock in grid order, so list.get(position) is
                        // the tapped stock and the detail screen receives the whole list together
                        // with the starting position.
                        Vector<StockVo> list = new Vector<StockVo>();
                        for(int i=0; i<stocks.size(); i++){
                            SelfStock item = stocks.get(i);
                            StockVo vo = new StockVo(item.getName(), item.getCode(), item.getType(),
                                    item.isLoan(), item.getSelfLatestPrice(), item.getSelfGrowthRate(), item.getSelfUpDown());
                            list.add(vo);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock_vo", list.get(position));
                        StockNavigator.openStockDetail(SelfStockMoreMinuteActivity.this, list, position, bundle);
                    }
                }
            }
        });
        // Visible cells are reloaded only once scrolling stops, so cells that merely scroll past
        // are not started.
        gridView.setmScrollIdleListener(new MySelfStockGridView.ScrollIdleListener() {
            @Override
            public void onScrollIdle() {
                refreshVisibleWidgets(gridView);
            }
        });
        gridView.setSelection(startIndex);

        changeLookFace(mLookFace);

        // With selectedTab already 0 this returns without posting message 111; the first load
        // comes from the delayed message sent in onResume.
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the visible widgets 200 ms after resume; onPause removes this message, so a
        // pause within that delay cancels the refresh.
        handler.sendEmptyMessageDelayed(111, 200);
    }

    @Override
    protected void onPause() {
        handler.removeMessages(111);
        MySelfStockGridView gridView = this.gridView;
        // The loop bound is the total item count, but getChildAt only returns attached children
        // and returns null past them. With 20 stocks and 6 attached cells, indexes 6 to 19 are
        // skipped.
        int childCount = gridView.getTotalItemCount();
        Vector<SelfStock> stocks = this.stocks;
        if(stocks != null && stocks.size() != 0){
            for (int i = 0; i < childCount; i++) {
                View view = gridView.getChildAt(i);
                if(view == null){
                    continue;
                }
                StockMinuteWidget widget = (StockMinuteWidget) view.findViewById(R.id.minute_widget);
                // Stops each attached widget so charts do not keep updating while the screen is
                // paused.
                widget.stop();
            }
        }
        super.onPause();
    }

    /**
     * Acts only when the tab changes: it highlights exactly one tab, then posts message 111 so the
     * visible widgets reload in the new mode.
     */
    private void selectTab(int tabIndex) {
        if (selectedTab != tabIndex) {
            selectedTab = tabIndex;

            switch (tabIndex){
                case tabMinIndex:
                    tabMin.setSelected(true);
                    tabKlineDay.setSelected(false);
                    tabKlineWeek.setSelected(false);
                    tabKlineMonth.setSelected(false);
                    break;
                case tabDayIndex:
                    tabMin.setSelected(false);
                    tabKlineDay.setSelected(true);
                    tabKlineWeek.setSelected(false);
                    tabKlineMonth.setSelected(false);
                    break;
                case tabWeekIndex:
                    tabMin.setSelected(false);
                    tabKlineDay.setSelected(false);
                    tabKlineWeek.setSelected(true);
                    tabKlineMonth.setSelected(false);
                    break;
                case tabMonthIndex:
                    tabMin.setSelected(false);
                    tabKlineDay.setSelected(false);
                    tabKlineWeek.setSelected(false);
                    tabKlineMonth.setSelected(true);
                    break;
            }

            handler.sendEmptyMessage(111);
        }
    }

    /**
     * Message 111 is the only one handled; it is sent from onResume (delayed) and from selectTab.
     */
    private Handler handler = new Handler() {public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:// 刷新可见的分时控件
                    refreshVisibleWidgets(gridView);
                    break;
            }
        }
    };

    /**
     * For each attached cell, sets the chart mode from selectedTab, then stops and starts the
     * widget again, requests its stock info and starts its refresh, so a cell that is already
     * running is restarted under the new mode.
     */
    public final void refreshVisibleWidgets(final MySelfStockGridView gridView) {
        final int childCount = gridView.getTotalItemCount();
        // An empty or null list returns before any child is touched.
        if(stocks == null || stocks.size() == 0){
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View view = gridView.getChildAt(i);
            if(view == null){
                continue;
            }
            StockMinuteWidget widget = (StockMinuteWidget) view.findViewById(R.id.minute_widget);

            switch (selectedTab){
                case tabMinIndex:
                    // The minute tab passes true with the day period; the three K-line tabs pass
                    // false with their own period.
                    widget.setMinuteMode(true, ChartConstants.ChartPeriod.PERIOD_DAY.value);
                    break;
                case tabDayIndex:
                    widget.setMinuteMode(false, ChartConstants.ChartPeriod.PERIOD_DAY.value);
                    break;
                case tabWeekIndex:
                    widget.setMinuteMode(false, ChartConstants.ChartPeriod.PERIOD_WEEK.value);
                    break;
                case tabMonthIndex:
                    widget.setMinuteMode(false, ChartConstants.ChartPeriod.PERIOD_MONTH.value);
                    break;
            }

            widget.stop();
            widget.start();
            widget.requestStockInfo();
            widget.startRefresh();
        }
    }

    /**
     * The back button closes the screen; each tab switches the chart mode and then records its own
     * user-action code, 20451 to 20454.
     */
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.title_back == id) {
            finish();
        } else if(R.id.tab_min_layout == id) {
            selectTab(tabMinIndex);
            Functions.recordUserAction("",20451);
        }else if(R.id.tab_kline_day_layout == id) {
            selectTab(tabDayIndex);
            Functions.recordUserAction("",20452);
        }else if(R.id.tab_kline_week_layout == id) {
            selectTab(tabWeekIndex);
            Functions.recordUserAction("",20453);
        }else if(R.id.tab_kline_month_layout == id) {
            selectTab(tabMonthIndex);
            Functions.recordUserAction("",20454);
        }
    }

    /**
     * Recolors the title, grid, tab bar and tab texts for BLACK or WHITE, then notifies the
     * adapter so getView runs applyTheme on each cell again. It uses gridView and the tab views
     * without null checks, so it must run after init has found them. A null lookFace changes
     * nothing here beyond the super call.
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if(lookFace != null){
            switch (lookFace){
                case BLACK:
                    if(titleLayout != null) {
                        titleLayout.setBackgroundResource(R.color.theme_black_head_bg_color);
                    }
                    gridView.setBackgroundColor(0xff11141a);

                    tabMin.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabMin.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    tabKlineDay.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabKlineDay.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    tabKlineWeek.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabKlineWeek.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);
                    tabKlineMonth.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color_1));
                    tabKlineMonth.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_black);

                    tabLayout.setBackgroundColor(0xff1b1f2a);

                    break;
                case WHITE:
                    if(titleLayout != null) {
                        titleLayout.setBackgroundResource(R.color.theme_white_head_bg_color);
                    }
                    gridView.setBackgroundColor(0xfff0f0f5);

                    tabMin.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabMin.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    tabKlineDay.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabKlineDay.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    tabKlineWeek.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabKlineWeek.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);
                    tabKlineMonth.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    tabKlineMonth.setBackgroundResource(R.drawable.self_stock_more_min_tab_bg_white);

                    tabLayout.setBackgroundColor(0xffffffff);

                    break;
            }
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The item count equals the stock count, or 0 for a null or empty list. getItem returns null,
     * so clicks and binding read stocks by position instead.
     */
    final class MinuteGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if(stocks != null && stocks.size() > 0){
                count = stocks.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder saved in the view's tag keeps the widget lookup, so a recycled view does
            // not search its layout again.
            GridItemHolder holder = null;
            if(convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(SelfStockMoreMinuteActivity.this).inflate(R.layout.self_stock_more_grid_item, null);
                holder.widget = (StockMinuteWidget) convertView.findViewById(R.id.minute_widget);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // Rebinding a recycled cell: the old widget is stopped and its code list, data and
            // price, change and rate texts are cleared before the new code is set, so the previous
            // stock's figures never show under the new name.
            if(stocks != null && stocks.size() > position){
                StockMinuteWidget widget = holder.widget;
                String code = stocks.get(position).getCode();
                String name = stocks.get(position).getName();
                int type = stocks.get(position).type;
                widget.stop();
                // 重置控件并绑定新的股票
                widget.stockType = type;
                widget.codeList.clear();
                widget.resetData();
                widget.priceText.setText("");
                widget.upDownText.setText("");
                widget.rateText.setText("");
                widget.stockCode = code;
                widget.codeList.add(widget.stockCode);
                widget.stockInfo.stockName = name;
                // The name and code labels are filled only when the widget has a name view.
                if(widget.nameText != null){
                    widget.nameText.setText(widget.stockInfo.stockName);
                    widget.codeText.setText(Functions.formatCode(widget.stockCode));
                }
                widget.chartView.setStockType(type);
            }

            ViewGroup.LayoutParams layoutParams = holder.widget.getLayoutParams();
            if(layoutParams != null){
                // Sizes each cell so three rows fit below the title. For example, a screen height
                // of 1920, a title height of 144 and a dip4 of 12 give (1920 - 144 - 48) / 3 = 576
                // px, using integer division.
                layoutParams.height = (AppConfig2.getInstance().screenHeight - getResources().getDimensionPixelOffset(R.dimen.title_height) - (getResources().getDimensionPixelOffset(R.dimen.dip4)*4))/3;
            }

            // Runs on every bind, so a theme change that reaches notifyDataSetChanged also
            // restyles every cell as it is redrawn.
            holder.widget.applyTheme(mLookFace);
            return convertView;
        }

        /**
         * Holds the one widget each grid item needs, stored as the inflated view's tag.
         */
        final class GridItemHolder {
            StockMinuteWidget widget;
        }
    }

}
