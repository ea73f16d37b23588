package com.android.dazhihui.ui.screen.stock.market;

import static com.android.dazhihui.QuoteTestSupport.texts;
import static com.android.dazhihui.QuoteTestSupport.text;
import static com.android.dazhihui.QuoteTestSupport.swipe;
import static com.android.dazhihui.QuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The market tab's 外汇 (from the served menu) is the forex page: its groups fill from the quote stand-in by code
 * (人民币系列 with 美元人民币 at its latest price, 国际贵金属, 人民币中间价); the 人民币系列 title opens that list (2316) of its
 * four quotes, and a row opens that quote's chart,
 * which swipes on to the next quote of its group; the other titles open their lists of MarketManager's 外汇, whose rows' charts
 * page through the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketForeignExchangeTest {
    private QuoteServer server;
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        web = QuoteTestSupport.startMarketMenu();
    }

    @After
    public void tearDown() {
        QuoteTestSupport.stopMarketMenu(web);
        server.stop();
    }

    @Test
    public void forexGroupsFillAndRowOpensChart() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        Fragment page = QuoteTestSupport.marketPage(main, "外汇");
        assertTrue(page instanceof MarketForeignExchangeFragment);
        ListView list = (ListView) page.getView();
        waitFor(() -> texts(list).contains("伦敦金") && texts(list).contains("港币人民币中间价"));
        assertTrue(texts(list), texts(list).matches("(?s).*人民币系列\\|美元人民币\nFEUSDCNY\\|7\\.1290\\|.*国际贵金属\\|伦敦金\nFEXAUUSD\\|2658\\.00\\|"
                + ".*人民币中间价\\|.*港币人民币中间价\nIBHKDCNYC\\|0\\.9146\\|.*"));

        // The 人民币系列 title opens that list (2316): its four quotes, no stocks.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent rmb = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketListScreenActivity.class.getName(), rmb.getComponent().getClassName());
        View rmbList = Robolectric.buildActivity(MarketListScreenActivity.class, rmb).setup().get().getWindow().getDecorView();
        waitFor(() -> text(rmbList).contains("FECNYEUR"));
        assertTrue(text(rmbList), text(rmbList).matches("(?s)(?=.*FEUSDCNY)(?=.*FEUSDCNH)(?=.*FECNYJPY)(?!.*S[HZ]\\d).*"));

        int row = 0;
        while (!text(list.getAdapter().getView(row, null, list)).startsWith("美元人民币\n")) {
            row++;
        }
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertNotNull(chart);
        assertEquals(StockNavigator.STOCK_CHART_SCREEN, chart.getComponent().getClassName());
        assertEquals("FEUSDCNY", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
        // Leftward over the name, the chart shows the group's next quote.
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, chart).setup().get();
        View chartPage = screen.fragment.getView();
        waitFor(() -> text(chartPage).startsWith("美元人民币  FEUSDCNY|7.1290"));
        swipe(chartPage, 0.8f, 0.2f, 20);
        waitFor(() -> text(chartPage).startsWith("美元离岸人民币  FEUSDCNH|7.1352"));
    }

    @Test
    public void titlesOpenTheirWholeListsWhoseRowsPageThrough() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        ListView list = (ListView) QuoteTestSupport.marketPage(main, "外汇").getView();
        waitFor(() -> texts(list).contains("港币人民币中间价"));
        // Each title opens MarketManager's list of its name (人民币中间价: 人民币外汇), its section's quotes by percent.
        String[][] heads = {{"全球外汇", "FEGBPUSD.*FEUSDJPY.*FEUSDHKD.*FEEURUSD"}, {"人民币中间价", "IBJPYCNYC.*IBUSDCNYC.*IBHKDCNYC.*IBEURCNYC"},
                {"国际贵金属", "FEXPDUSD.*FEXAUUSD.*FEXPTUSD.*FEXAGUSD"}};
        ListView whole = null;
        for (String[] head : heads) {
            int row = 0;
            while (!text(list.getAdapter().getView(row, null, list)).equals(head[0] + "|")) {
                row++;
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            ListView all = (ListView) Robolectric.buildActivity(MarketListScreenActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.market_list);
            waitFor(() -> texts(all).split("\\n(FE|IB)").length == 5);
            assertTrue(texts(all), texts(all).matches("(?s).*" + head[1] + ".*") && !texts(all).matches("(?s).*S[HZ]\\d.*"));
            whole = all;
        }
        // 伦敦钯, 国际贵金属's first, opens its chart, whose leftward swipe shows the list's next: 伦敦金.
        int row = 0;
        while (!text(whole.getAdapter().getView(row, null, whole)).startsWith("伦敦钯")) {
            row++;
        }
        whole.performItemClick(whole.getAdapter().getView(row, null, whole), row, row);
        View page = Robolectric.buildActivity(StockChartScreen.class, shadowOf(main).getNextStartedActivity()).setup().get().fragment.getView();
        waitFor(() -> text(page).startsWith("伦敦钯  FEXPDUSD|1024.80"));
        swipe(page, 0.8f, 0.2f, 20);
        waitFor(() -> text(page).startsWith("伦敦金  FEXAUUSD|2658.00"));
    }
}
