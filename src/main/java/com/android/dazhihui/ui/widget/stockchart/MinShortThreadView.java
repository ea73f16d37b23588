/*
 * Shows a stock's movement signals under the minute chart, either as a collapsed vertical marquee
 * or as an expanded list with three tabs (all, self-selected, current stock). The view's state is
 * two values, expanded and tabIndex. setHolder, setStockType and the click handlers change them
 * and then call refreshLayout, which sets visibility, tab selection and the empty-data hints, and
 * rebuilds the rows through refreshList from the list that matches tabIndex. Row clicks and the
 * more icon open another stock or the signal list screen, and stock navigation needs the
 * MinChartContainer given to setHolder. Colors come from the LookFace passed to applyTheme and
 * from the global LookFace read while rows are built.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.ui.widget.VerticalMarqueeLayout;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时图异动信息区
 *
 */
public class MinShortThreadView extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept for inflating list rows in refreshList and for resolving color state lists in
     * applyTheme.
     */
    private Context context;
    private LinearLayout tabLayout;
    /**
     * Shown only while collapsed; refreshLayout starts the marquee when collapsing and stops it
     * when expanding.
     */
    private VerticalMarqueeLayout<ShortThreadVo> marqueeLayout;
    /**
     * Emptied and refilled by refreshList, with one inflated row for each entry of the active
     * list.
     */
    private LinearLayout listLayout;

    private ImageView openIcon;
    private ImageView threadIcon;
    private ImageView moreIcon;

    private TextView allTab;
    private TextView selfStockTab;
    private TextView currentTab;
    private TextView emptyTextOne;
    private TextView emptyTextTwo;

    private View headView;
    private View divider;
    private View divider1;
    private View divider2;

    //当前是否展开
    private boolean expanded = false;

    //展示类型：TYPE_CURRENT_STOCK 或 TYPE_OTHER
    private int stockType = TYPE_CURRENT_STOCK;
    //异动走势 0-全部，1-自选股，2-当前股票
    private int tabIndex = 0;

    /**
     * Compared against stockType: TYPE_CURRENT_STOCK opens the view on the current-stock tab and
     * keeps that tab visible, while any other value collapses the view and hides that tab.
     */
    public static int TYPE_CURRENT_STOCK = 0;
    public static int TYPE_OTHER = 1;

    /**
     * Backing lists for tabs 0, 1 and 2. Nothing in this class adds to them, so rows and empty
     * hints reflect whatever they hold when refreshLayout runs.
     */
    List<ShortThreadVo> allThreads = new ArrayList<ShortThreadVo>();
    List<ShortThreadVo> selfThreads = new ArrayList<ShortThreadVo>();
    List<ShortThreadVo> currentThreads = new ArrayList<ShortThreadVo>();

    private MinChartContainer chartContainer;

    public MinShortThreadView(Context context) {
        this(context,null,0);
    }

    public MinShortThreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Labels the current-stock tab with the stock's name. Only in TYPE_CURRENT_STOCK mode does it
     * also expand onto tab 2 when Functions.isShortThreadSupported accepts the stock's type and
     * market, and otherwise collapse onto tab 0. The refresh passes false, so no scroll is
     * triggered. If the container or its stock is null, only the reference is stored.
     */
    public void setHolder(MinChartContainer chartContainer){
        this.chartContainer = chartContainer;
        if(chartContainer != null && chartContainer.getStockVo() != null){
            currentTab.setText(chartContainer.getStockVo().getName());
            if(stockType == TYPE_CURRENT_STOCK){
                boolean supported = Functions.isShortThreadSupported(chartContainer
                        .getStockVo().getType(),chartContainer.getStockVo().getMarketType());
                expanded = supported;
                tabIndex = supported ? 2 : 0;
                refreshLayout(false);
            }
        }
    }

    /**
     * The inflated layout must be attached before the findViewById calls below, because they
     * search this view's children.
     */
    public MinShortThreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflated without a root, so its layout params come from moreParam: full width, wrapped
        // height.
        View moreView = LayoutInflater.from(context).inflate(R.layout.short_thread_min_view, null);
        LayoutParams moreParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(moreView, moreParam);

        openIcon = (ImageView)findViewById(R.id.open_iv);
        threadIcon = (ImageView)findViewById(R.id.short_thread_iv);
        moreIcon = (ImageView)findViewById(R.id.min_more);
        tabLayout = (LinearLayout)findViewById(R.id.tab_ll);
        marqueeLayout = (VerticalMarqueeLayout)findViewById(R.id.vmLayout);
        allTab = (TextView)findViewById(R.id.all_tv);
        selfStockTab = (TextView)findViewById(R.id.self_stock_tv);
        currentTab = (TextView)findViewById(R.id.current_tv);
        listLayout = (LinearLayout)findViewById(R.id.listView_ll);
        headView = findViewById(R.id.head);
        divider = findViewById(R.id.div);
        divider1 = findViewById(R.id.div_line1);
        divider2 = findViewById(R.id.div_line2);
        emptyTextOne = (TextView)findViewById(R.id.empty_tv_one);
        emptyTextTwo = (TextView)findViewById(R.id.empty_tv_two);

        // All six controls share onClick, which dispatches on the view id.
        openIcon.setOnClickListener(this);
        threadIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        allTab.setOnClickListener(this);
        selfStockTab.setOnClickListener(this);
        currentTab.setOnClickListener(this);

        // During construction the field still holds its default, so the initial expanded and tab
        // state comes from the field initializers; setHolder repeats this decision once a
        // container is supplied.
        if(chartContainer != null && chartContainer.getStockVo() != null){
            currentTab.setText(chartContainer.getStockVo().getName());
            if(Functions.isShortThreadSupported(chartContainer
                    .getStockVo().getType(),chartContainer.getStockVo().getMarketType())){
                expanded = true;
                tabIndex = 2;
            }else{
                expanded = false;
                tabIndex = 0;
            }
        }
        // The constructor applies the theme from global config; applyTheme can be called again
        // later to restyle.
        applyTheme(AppConfig2.getInstance().lookFace);
    }

    /**
     * When expanded, shows the tab strip and list, hides and stops the marquee, marks only the tab
     * matching tabIndex as selected and rebuilds the rows; when collapsed, it does the reverse.
     * The empty hints follow: collapsed uses emptyTextOne, keyed on allThreads only, and expanded
     * uses emptyTextTwo, keyed on the active tab's list. For example, tab 1 with an empty
     * selfThreads shows emptyTextTwo even if allThreads has entries.
     */
    private void refreshLayout(boolean anim){

        if(expanded){
            listLayout.setVisibility(VISIBLE);
            openIcon.setImageResource(R.drawable.short_thread_min_open);
            marqueeLayout.setVisibility(GONE);
            marqueeLayout.stopMarquee();
            tabLayout.setVisibility(VISIBLE);

            if(tabIndex == 2){
                allTab.setSelected(false);
                selfStockTab.setSelected(false);
                currentTab.setSelected(true);
                refreshList();
            }else if(tabIndex == 1){
                allTab.setSelected(false);
                selfStockTab.setSelected(true);
                currentTab.setSelected(false);
                refreshList();
            }else {
                allTab.setSelected(true);
                selfStockTab.setSelected(false);
                currentTab.setSelected(false);
                refreshList();
            }

            // Scrolls the holder's scroll view down by 600 px only for user-driven changes (anim
            // true) in current-stock mode. The scroll is posted 10 ms later, so it runs after this
            // call has added the new rows, not during it.
            if(stockType == TYPE_CURRENT_STOCK && anim && chartContainer != null
                    && chartContainer.getHolder() != null){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartContainer.getHolder().getScroolView().scrollBy(0, 600);
                    }
                }, 10);
            }
        }else{
            openIcon.setImageResource(R.drawable.short_thread_min_close);
            tabLayout.setVisibility(GONE);
            marqueeLayout.setVisibility(VISIBLE);
            marqueeLayout.startMarquee();
            listLayout.setVisibility(GONE);
        }

        //空数据提示语
        if(!expanded){
            emptyTextTwo.setVisibility(GONE);
            if(allThreads.size() > 0){
                emptyTextOne.setVisibility(GONE);
            }else{
                emptyTextOne.setVisibility(VISIBLE);
            }
        }else{
            emptyTextOne.setVisibility(GONE);
            if((tabIndex == 2 && currentThreads.size() <= 0) ||
                    (tabIndex == 1 && selfThreads.size() <= 0) ||
                    (tabIndex == 0 && allThreads.size() <= 0)){
                emptyTextTwo.setVisibility(VISIBLE);
            }else{
                emptyTextTwo.setVisibility(GONE);
            }
        }

    }


    /**
     * Clears the old rows first, so switching tabs never stacks rows. It then returns with an
     * empty container when collapsed, when tabIndex is not 0 to 2, or when the chosen list is
     * empty. Otherwise each entry becomes a row with time, name, signal name and formatted amount,
     * all drawn in the signal type's trend color.
     */
    private void refreshList(){
        listLayout.removeAllViews();

        if(!expanded){
            return;
        }

        List<ShortThreadVo> list = null;
        if(tabIndex == 0){
            list = allThreads;
        }else if(tabIndex == 1){
            list = selfThreads;
        }else if(tabIndex == 2){
            list = currentThreads;
        }

        if(list == null || list.size() <= 0){
            return;
        }

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < list.size(); i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.short_thread_min_list_item, null);
            TextView time = (TextView)item.findViewById(R.id.title_item_time);
            TextView name = (TextView)item.findViewById(R.id.title_item_name);
            TextView type = (TextView)item.findViewById(R.id.title_item_type);
            TextView amount = (TextView)item.findViewById(R.id.title_item_amount);
            View divider = item.findViewById(R.id.div);


            time.setText(list.get(i).time);
            name.setText(list.get(i).name);
            type.setText(ShortThreadSwitches.getInstance().getSignalName(list.get(i).type));
            amount.setText(ShortThreadSwitches.getInstance().formatByType(list.get(i).vol,list.get(i).type));

            int color = ShortThreadSwitches.getInstance().
                    getTrendColor(list.get(i).type, AppConfig2.getInstance().lookFace);
            time.setTextColor(color);
            name.setTextColor(color);
            type.setTextColor(color);
            amount.setTextColor(color);

            // The row divider color follows the global LookFace, not the one last passed to
            // applyTheme.
            if(AppConfig2.getInstance().lookFace == LookFace.BLACK){
                divider.setBackgroundColor(0xff1D2029);
            }else{
                divider.setBackgroundColor(0xffE5E5E5);
            }

            // Only the final row hides its divider. For example, with 3 entries rows 0 and 1 keep
            // it and row 2 hides it.
            if(i+1 == list.size()){
                divider.setVisibility(GONE);
            }

            // Each of the four columns gets a quarter of the screen width, e.g. 1080 / 4 = 270 px.
            // A column whose layout params are null keeps its width from the XML.
            ViewGroup.LayoutParams p = time.getLayoutParams();
            if(p!= null){
                p.width = AppConfig2.getInstance().screenWidth/4;
            }
            p = name.getLayoutParams();
            if(p!= null){
                p.width = AppConfig2.getInstance().screenWidth/4;
            }
            p = type.getLayoutParams();
            if(p!= null){
                p.width = AppConfig2.getInstance().screenWidth/4;
            }
            p = amount.getLayoutParams();
            if(p!= null){
                p.width = AppConfig2.getInstance().screenWidth/4;
            }

            // The tag is the entry's list index. itemClickListener resolves it against the list of
            // the tab that is active at click time.
            item.setTag(i);
            item.setOnClickListener(itemClickListener);
            listLayout.addView(item, param);
        }

        MinShortThreadView.this.postInvalidate();
    }

    /**
     * On tabs 0 and 1, opens the tapped entry's stock by its code, but only if the index still
     * fits that list and the container chain reaches an activity; otherwise the tap does nothing.
     * On tab 2, any row opens ShortThreadListActivity the same way the more icon does.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(tabIndex == 0){
                if(v.getTag() != null){
                    // Unboxes the Integer tag that refreshList set on the row.
                    int index = (int)v.getTag();
                    if(index < allThreads.size()){
                        // The StockVo is built with an empty name and only the entry's code.
                        StockVo stockVo = new StockVo("",
                                allThreads.get(index).code, 1, false);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock_vo", stockVo);

                        if(chartContainer != null && chartContainer.getHolder() != null &&
                                chartContainer.getHolder().getHolder() != null
                                && chartContainer.getHolder().getHolder().getActivity() != null){
                            StockNavigator.openStock(
                                    chartContainer.getHolder().getHolder().getActivity(), stockVo, bundle);
                        }
                    }
                }
            }else if(tabIndex == 1){
                if(v.getTag() != null){
                    int index = (int)v.getTag();
                    if(index < selfThreads.size()){
                        StockVo stockVo = new StockVo("",selfThreads.get(index).code, 1, false);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock_vo", stockVo);
                        if(chartContainer != null && chartContainer.getHolder() != null &&
                                chartContainer.getHolder().getHolder() != null
                                && chartContainer.getHolder().getHolder().getActivity() != null){
                            StockNavigator.openStock(
                                    chartContainer.getHolder().getHolder().getActivity(), stockVo, bundle);
                        }
                    }
                }
            }else if(tabIndex == 2){
                // The chart stock's name and code are passed as extras only when that stock is
                // supported; otherwise the screen is opened with no extras.
                Intent intent = new Intent();
                if(chartContainer != null && chartContainer.getStockVo() != null && Functions
                        .isShortThreadSupported(chartContainer
                                .getStockVo().getType(),chartContainer.getStockVo().getMarketType())){
                    Bundle bundle = new Bundle();
                    bundle.putString("name", chartContainer.getStockVo().getName());
                    bundle.putString("code", chartContainer.getStockVo().getCode());
                    intent.putExtras(bundle);
                }

                // The root view's context may not be an Activity. From API 28 onward, Android
                // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
                // context, so the flag is added there.
                intent.setClass(getRootView().getContext(), ShortThreadListActivity.class);
                if(Build.VERSION.SDK_INT >= 28){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getRootView().getContext().startActivity(intent);
            }

        }
    };


    /**
     * The thread icon and the open icon both toggle expanded and refresh with animation. The more
     * icon opens the signal list screen. A tab click refreshes only when it changes tabIndex, so
     * tapping the active tab again neither rebuilds the rows nor scrolls.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.short_thread_iv || id == R.id.open_iv){
            expanded = !expanded;
            refreshLayout(true);
        }else if(id == R.id.min_more){
            //前往异动分析页
            Intent intent = new Intent();
            if(chartContainer != null && chartContainer.getStockVo() != null && Functions
                    .isShortThreadSupported(chartContainer
                            .getStockVo().getType(),chartContainer.getStockVo().getMarketType())){
                Bundle bundle = new Bundle();
                bundle.putString("name", chartContainer.getStockVo().getName());
                bundle.putString("code", chartContainer.getStockVo().getCode());
                intent.putExtras(bundle);
            }

            intent.setClass(getRootView().getContext(), ShortThreadListActivity.class);
            if(Build.VERSION.SDK_INT >= 28){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getRootView().getContext().startActivity(intent);

        }else if(id == R.id.all_tv){
            if(tabIndex != 0){
                tabIndex = 0;
                refreshLayout(true);
            }
        }else if(id == R.id.self_stock_tv){
            if(tabIndex != 1){
                tabIndex = 1;
                refreshLayout(true);
            }
        }else if(id == R.id.current_tv){
            if(tabIndex != 2){
                tabIndex = 2;
                refreshLayout(true);
            }
        }
    }

    /**
     * Resets the view state. TYPE_CURRENT_STOCK expands onto tab 2 and shows the current tab; any
     * other value collapses onto tab 0 and hides the current tab, so tab 2 cannot be reached by
     * tapping. Unlike setHolder, this ignores whether the stock is supported.
     */
    public void setStockType(int stockType) {
        this.stockType = stockType;
        if(this.stockType == TYPE_CURRENT_STOCK){
            expanded = true;
            tabIndex = 2;
            currentTab.setVisibility(VISIBLE);
        }else{
            expanded = false;
            tabIndex = 0;
            currentTab.setVisibility(GONE);
        }

        refreshLayout(false);
    }

    /**
     * WHITE gets the light palette; any other LookFace gets the dark one. This restyles only the
     * header, dividers, list background, tabs and hints. Existing rows keep their colors until
     * refreshList rebuilds them.
     */
    public final void applyTheme(LookFace lookFace){
        if (lookFace == LookFace.WHITE) {
            headView.setBackgroundColor(0xfff8f8f8);
            divider.setBackgroundColor(0xffd6d6d6);
            divider1.setBackgroundColor(0xffeaeaea);
            divider2.setBackgroundColor(0xffeaeaea);
            listLayout.setBackgroundColor(0xffffffff);
            allTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
            // A color state list lets the tab text color follow the selected state that
            // refreshLayout sets.
            allTab.setTextColor(context.getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
            selfStockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
            selfStockTab.setTextColor(context.getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));
            currentTab.setBackgroundResource(R.drawable.short_thread_tab_bg_white);
            currentTab.setTextColor(context.getResources().getColorStateList(R.drawable.short_thread_tab_text_color_white));

            emptyTextOne.setTextColor(0xff666666);
            emptyTextTwo.setTextColor(0xff666666);
            emptyTextTwo.setBackgroundColor(0xffffffff);
        } else {
            headView.setBackgroundColor(0xff1E2024);
            divider.setBackgroundColor(0xff343948);
            divider1.setBackgroundColor(0xff24262A);
            divider2.setBackgroundColor(0xff24262A);
            listLayout.setBackgroundColor(0xff11141A);
            allTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
            allTab.setTextColor(context.getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
            selfStockTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
            selfStockTab.setTextColor(context.getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));
            currentTab.setBackgroundResource(R.drawable.short_thread_tab_bg_black);
            currentTab.setTextColor(context.getResources().getColorStateList(R.drawable.short_thread_tab_text_color_black));

            emptyTextOne.setTextColor(0xff7C8794);
            emptyTextTwo.setTextColor(0xff7C8794);
            emptyTextTwo.setBackgroundColor(0xff11141A);
        }
        MinShortThreadView.this.postInvalidate();
    }
}
