package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.QuoteTestSupport.texts;
import static com.android.dazhihui.QuoteTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.market.MarketBJStockExchangeFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketKCFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSHKFragment;
import com.android.dazhihui.ui.widget.TabPageIndicatorNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The market tab takes its tabs from the server's market menu: each menu item becomes the page of
 * its market (自选 the self-stock page), the default one (type 1, id 1) is shown and fills from the quote stand-in; the 港美
 * page shows under its indexes how many of their stocks rise, stay flat and fall (the 板块 page
 * leaves that row out) and its 成交额榜 opens all A shares by amount; the 创业板 page ranks its lists by the field each
 * asks, and its titles open the whole lists by that field, showing it; the 港美 page switches between its Hong Kong and US pages, each showing its indexes; the 北交所 page ranks the Beijing stocks on its boards, its titles open the 北交所 list and a row the stock's chart;
 * the 全球 page shows its indexes, each opening its chart; the 科创板 page (the last tab) ranks the STAR stocks, its titles open
 * the whole STAR list by their field and a row there the chart that pages through it; the start's configs give the
 * 科创板 and 创业板 pages their index cells.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketMenuTest {
    private QuoteServer quotes;
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        quotes = QuoteTestSupport.startQuoteServer();
        web = QuoteTestSupport.startMarketMenu();
    }

    @After
    public void tearDown() {
        QuoteTestSupport.stopMarketMenu(web);
        quotes.stop();
    }

    @Test
    public void menuFromServerBuildsTheTabs() throws Exception {
        Fragment market = QuoteTestSupport.marketTab();

        ViewPager pager = (ViewPager) market.getView().findViewById(R.id.market_pager);
        TabPageIndicatorNew tabs = (TabPageIndicatorNew) market.getView().findViewById(R.id.market_tab);
        String rows = "";
        long end = System.currentTimeMillis() + 10000;
        while ((tabs.tabStrip.getChildCount() != 11 || !rows.contains("万科A")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Fragment page : market.getChildFragmentManager().getFragments()) {
                if (page instanceof MarketHSFragment && page.isVisible()) {
                    rows = texts((ListView) page.getView());
                }
            }
        }
        assertEquals(11, tabs.tabStrip.getChildCount());
        assertEquals("自选", ((TextView) tabs.tabStrip.getChildAt(0)).getText().toString());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof OptionalStockHomeFragment);
        assertEquals("指数", ((TextView) tabs.tabStrip.getChildAt(4)).getText().toString());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(3) instanceof MarketChuangYeBanFragment);
        // The default tab (type 1, id 1) is 沪深.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(rows, rows.contains("成交额榜"));
        assertTrue(rows, rows.contains("万科A"));
        // Under its indexes the numbers of the stocks of 上证指数 and 深证成指 that rise, stay flat and fall
        // (market.txt: 4, 0, 2); the 板块 page, without those indexes, leaves the row out.
        View hs = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        TradeTestSupport.waitFor(() -> text(hs.findViewById(R.id.market_count_row)).equals("上涨|4家|平盘|0家|下跌|2家|"));
        assertEquals("上涨|4家|平盘|0家|下跌|2家|", text(hs.findViewById(R.id.market_count_row)));
        View plate = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(View.GONE, plate.findViewById(R.id.market_count_row).getVisibility());
        // Its 成交额榜 title opens all A shares ranked by amount, with the amount shown.
        ListView byAmount = openTitle(market, (ListView) hs, "成交额榜");
        TradeTestSupport.waitFor(() -> texts(byAmount).contains("浦发银行"));
        assertTrue(texts(byAmount), texts(byAmount).matches("(?s).*沪深A股\\|中国平安\nSH601318\\|45.80\\|[0-9.]+亿\\|贵州茅台.*"));

        // The 创业板 page's 跌幅榜 and 5分钟涨跌幅 (one percent sign) show the rows of the ChiNext list (market.txt's list 25).
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView cyb = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        TradeTestSupport.waitFor(() -> texts(cyb).contains("5分钟涨跌幅|汇川技术"));
        assertTrue(texts(cyb), texts(cyb).contains("跌幅榜|阳光电源") && texts(cyb).contains("5分钟涨跌幅|汇川技术\nSZ300124|63.10|+2.38%|"));
        // Its 上市初期 (list 82) holds the ChiNext stock in its first days; 资金流 ranks by the day's money flow in less
        // out (worked out from the minutes), 换手率 by turnover, 量比 by the volume against the past days' (none reads 0.00).
        TradeTestSupport.waitFor(() -> texts(cyb).contains("换手率|C创业样本") && texts(cyb).contains("量比|C创业样本"));
        assertTrue(texts(cyb), texts(cyb).contains("上市初期|C创业样本\nSZ301999|37.00|3.93%|资金流|东方财富\nSZ300059|22.90|+4.63亿|")
                && texts(cyb).contains("换手率|C创业样本\nSZ301999|37.00|16.50%|沃森生物")
                && texts(cyb).contains("量比|C创业样本\nSZ301999|37.00|7.47|沃森生物\nSZ300142|12.78|3.04|") && !texts(cyb).contains("|0.00|"));
        // Its 换手率 title opens the whole list ranked by turnover (sequenceID 21), showing the turnover; its
        // 5分钟涨跌幅 title 涨速排名's 创业板, ranked by the five minutes' change.
        ListView ranked = openTitle(market, cyb, "换手率");
        TradeTestSupport.waitFor(() -> texts(ranked).contains("沃森生物"));
        assertTrue(texts(ranked), texts(ranked).contains("创业板|C创业样本\nSZ301999|37.00|16.50%|沃森生物\nSZ300142|12.78|0.52%|"));
        ListView bySpeed = openTitle(market, cyb, "5分钟涨跌幅");
        TradeTestSupport.waitFor(() -> texts(bySpeed).contains("阳光电源"));
        assertTrue(texts(bySpeed), texts(bySpeed).contains("创业板|汇川技术\nSZ300124|63.10|+2.38%|温氏股份\nSZ300498|18.25|+2.19%|"));

        // The 港美 tab holds the Hong Kong page with the Hang Seng indexes, and its 美股 switch shows the US page instead.
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment usHk = ((FragmentPagerAdapter) pager.getAdapter()).getItem(5);
        assertTrue(usHk instanceof MarketUSHKFragment);
        assertTrue(visibleChild(usHk) instanceof MarketHKFragment);
        ListView hk = (ListView) visibleChild(usHk).getView();
        TradeTestSupport.waitFor(() -> texts(hk).contains("恒生指数"));
        assertTrue(texts(hk), texts(hk).contains("恒生指数"));
        usHk.getView().findViewById(R.id.market_us_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleChild(usHk) instanceof MarketUSFragment);
        // ... which shows the US indexes (market.txt's, moving with their members) under it.
        ListView us = (ListView) visibleChild(usHk).getView();
        TradeTestSupport.waitFor(() -> texts(us).contains("标普500"));
        assertTrue(texts(us), texts(us).contains("道琼斯\n43895.67\n0.22%|纳斯达克\n19634.32\n0.69%|标普500"));

        // The 北交所 page asks for its boards (list 47, market.txt's Beijing stocks) when its tab is chosen and shows their rows.
        pager.setCurrentItem(6, false);
        Fragment bj = ((FragmentPagerAdapter) pager.getAdapter()).getItem(6);
        assertTrue(bj instanceof MarketBJStockExchangeFragment);
        TradeTestSupport.waitFor(() -> bj.getView() != null && texts((ListView) bj.getView()).contains("成交榜|贝特瑞"));
        ListView bjList = (ListView) bj.getView();
        assertTrue(texts(bjList), texts(bjList).contains("涨幅榜|艾能聚\nBJ834770|10.17|9.12%|万通液压")
                && texts(bjList).contains("跌幅榜|曙光数创\nBJ872808|49.48|-5.39%|吉林碳谷") && !texts(bjList).contains("浦发银行"));
        // Its 跌幅榜 title opens the 北交所 list (沪深市场's child 1) of the whole-list screen, lowest first.
        ListView bjAll = openTitle(market, bjList, "跌幅榜");
        TradeTestSupport.waitFor(() -> texts(bjAll).contains("艾能聚"));
        assertTrue(texts(bjAll), texts(bjAll).contains("北交所|曙光数创\nBJ872808|49.48|-5.39%|") && !texts(bjAll).contains("浦发银行"));
        // A row opens that stock's chart.
        int row = 0;
        while (!text(bjList.getAdapter().getView(row, null, bjList)).startsWith("艾能聚")) {
            row++;
        }
        bjList.performItemClick(bjList.getAdapter().getView(row, null, bjList), row, row);
        assertEquals("BJ834770", ((com.android.dazhihui.ui.model.stock.StockVo) shadowOf(market.getActivity())
                .getNextStartedActivity().getParcelableExtra("stock_vo")).getCode());
    }

    /** The 全球 tab shows its four indexes, the fourth on the grid's second row, and a cell opens that index's chart. */
    @Test
    public void globalPageShowsItsIndexes() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        Fragment global = QuoteTestSupport.marketPage(main, "全球");
        GridView grid = (GridView) global.getView().findViewById(R.id.market_index_grid);
        QuoteTestSupport.waitFor(() -> grid.getChildCount() == 4);
        assertEquals("上证指数\n3332.39\n0.98%|恒生指数\n19573.35\n0.38%|道琼斯\n43895.67\n0.22%|纳斯达克\n19634.32\n0.69%|", text(grid));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertEquals("USIXIC", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }

    /**
     * The 科创板 tab ranks the STAR stocks (list 72) on its boards, its 无涨跌限制 the new one (list 74); a row opens its chart with its
     * board to page through. Its titles open the whole STAR list ranked by their field; a row there opens the chart that pages through it.
     */
    @Test
    public void starPageRanksTheStarStocks() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        Fragment star = QuoteTestSupport.marketPage(main, "科创板");
        assertTrue(star instanceof MarketKCFragment);
        ListView list = (ListView) star.getView();
        QuoteTestSupport.waitFor(() -> texts(list).contains("无涨跌限制|C科创样本"));
        QuoteTestSupport.waitFor(() -> texts(list).contains("跌幅榜|石头科技"));
        assertTrue(texts(list), texts(list).contains("涨幅榜|C科创样本\nSH688799|47.50|13.10%|寒武纪\nSH688256|557.44|7.20%|")
                && texts(list).contains("跌幅榜|石头科技\nSH688169|302.08|-4.10%|海光信息") && !texts(list).contains("万科A") && !texts(list).contains("贝特瑞"));
        int row = 0;
        while (!text(list.getAdapter().getView(row, null, list)).startsWith("中芯国际")) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertEquals("SH688981", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
        assertEquals("SH688799", chart.<StockVo>getParcelableArrayListExtra("stock_list").get(0).getCode());

        // Each title opens the whole STAR list (沪深市场's child 4, 涨速排名's child 2 for 5分钟涨跌幅, 科创板个股资金 for 资金流), ranked by its field.
        String[][] heads = {{"涨幅榜", "科创板|C科创样本\nSH688799|47.50|13.10%|寒武纪"}, {"跌幅榜", "科创板|石头科技\nSH688169|302.08|-4.10%|海光信息"},
                {"5分钟涨跌幅", "科创板|C科创样本\nSH688799|47.50|+4.00%|寒武纪\nSH688256|557.44|+3.10%|"}, {"换手率", "科创板|C科创样本\nSH688799|47.50|20.75%|中微公司"},
                {"成交额", "科创板|C科创样本\nSH688799|47.50|3.78亿|寒武纪"}, {"资金流", "科创板个股资金|C科创样本\nSH688799|47.50|+2.48亿|寒武纪\nSH688256|557.44|+9853.50万|"},
                {"量比", "科创板|C科创样本\nSH688799|47.50|6.98|中芯国际\nSH688981|56.55|2.58|中微公司"}};
        ListView whole = null;
        for (String[] head : heads) {
            ListView all = openTitle(star, list, head[0]);
            QuoteTestSupport.waitFor(() -> texts(all).split("SH688").length == 12);
            assertTrue(texts(all), texts(all).startsWith("上涨||平盘||下跌||" + head[1]) && !texts(all).matches("(?s).*(SZ|BJ|SH60).*"));
            whole = all;
        }
        // A row of 量比's opens its chart, whose leftward swipe shows the list's next STAR stock.
        row = 0;
        while (!text(whole.getAdapter().getView(row, null, whole)).startsWith("中芯国际")) {
            row++;
        }
        whole.performItemClick(whole.getAdapter().getView(row, null, whole), row, row);
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = screen.fragment.getView();
        QuoteTestSupport.waitFor(() -> text(page).startsWith("中芯国际  SH688981|56.55"));
        QuoteTestSupport.swipe(page, 0.8f, 0.2f, 20);
        QuoteTestSupport.waitFor(() -> text(page).startsWith("中微公司  SH688012|157.17  +5.17  3.40%|"));
        assertTrue(text(page), text(page).startsWith("中微公司  SH688012|157.17  +5.17  3.40%|"));
    }

    /**
     * The start fetches the STAR and ChiNext index configs (SANBAN_CFG's kcbzs, SANBAN_CYB's cybzs) from the web stand-in:
     * the 科创板 page's cells show the STAR indexes with their quotes, a cell opening its chart; the 创业板 page's its indexes.
     */
    @Test
    public void boardIndexesComeFromTheStartsConfigs() throws Exception {
        com.android.dazhihui.util.AppConfig.setSanbanBaseUrl(web.url(""));
        com.android.dazhihui.util.PreferenceStore prefs = com.android.dazhihui.util.PreferenceStore.getInstance(com.android.dazhihui.DzhApplication.getInstance());
        try {
            com.android.dazhihui.database.AppDatabase.setPrivacyAgreed(true); // a start after the first, as the README's
            MainScreen main = QuoteTestSupport.mainScreen();
            QuoteTestSupport.waitFor(() -> !prefs.getString("SANBAN_CFG").isEmpty() && !prefs.getString("SANBAN_CYB").isEmpty());
            GridView star = (GridView) QuoteTestSupport.marketPage(main, "科创板").getView().findViewById(R.id.market_index_grid);
            QuoteTestSupport.waitFor(() -> text(star).startsWith("科创50"));
            assertEquals("科创50\n1008.08\n0.81%|科创100\n1045.29\n-0.45%|", text(star));
            star.performItemClick(star.getChildAt(0), 0, 0);
            assertEquals("SH000688", ((StockVo) shadowOf(main).getNextStartedActivity().getParcelableExtra("stock_vo")).getCode());
            GridView cyb = (GridView) QuoteTestSupport.marketPage(main, "创业板").getView().findViewById(R.id.market_index_grid);
            QuoteTestSupport.waitFor(() -> text(cyb).contains("创业板50"));
            assertEquals("创业板指\n2157.99\n0.37%|创业板综\n2617.99\n0.69%|创业板50\n1426.09\n1.86%|", text(cyb));
        } finally {
            // the stored configs and the manager's lists outlive the test: dropped, so later starts find none (the fallback)
            com.android.dazhihui.util.AppConfig.setSanbanBaseUrl(null);
            prefs.putString("SANBAN_CFG", "");
            prefs.putString("SANBAN_CYB", "");
            java.lang.reflect.Field manager = com.android.dazhihui.util.SanbanDataManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
        }
    }

    /** Taps the section title of list; the list of the whole-list screen that it opens. */
    private static ListView openTitle(Fragment market, ListView list, String title) {
        int row = 0;
        while (!text(list.getAdapter().getView(row, null, list)).equals(title + "|")) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        MarketListScreenActivity whole = Robolectric.buildActivity(MarketListScreenActivity.class,
                shadowOf(market.getActivity()).getNextStartedActivity()).setup().get();
        return (ListView) whole.findViewById(R.id.market_list);
    }

    private static Fragment visibleChild(Fragment parent) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child.isVisible()) {
                return child;
            }
        }
        return null;
    }
}
