package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.ui.widget.FundTitle;
import com.android.dazhihui.ui.widget.MinuteDetailCtrl;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.PriceFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * A fund's code typed in the home's stock search opens the fund screen (not the stock chart); its
 * trend tab draws the fund's net values from the quote stand-in (2310 / 2311), the title strip shows
 * the latest ones, and the last point shows its date, unit and cumulative net value in the detail
 * strip; the 概况 tab shows its overview (2315); the 持仓, 份额 and 结构 tabs show its holdings, share
 * changes and share structure (2312-2314); logged out, its order menu's 买入 and 卖出 log in to the fund's 申购 and 赎回.
 */
@RunWith(RobolectricTestRunner.class)
public class FundChartTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fundCodeOpensItsNetValueTrend() throws Exception {
        Intent fund = fundIntent();
        assertEquals("成长精选混合", fund.getStringExtra("name"));

        FundStockChartScreen screen = Robolectric.buildActivity(FundStockChartScreen.class, fund).setup().get();
        FundLineView line = (FundLineView) screen.getSupportFragmentManager().findFragmentById(R.id.fund_frame).getView();
        FundTitle title = (FundTitle) screen.findViewById(R.id.fund_title);
        long end = System.currentTimeMillis() + 15000;
        // the trend and the title strip come with answers of their own (the page's and the screen's)
        while ((line.getLastPositionAvgPrice() == 0 || "--".equals(title.getValue(0))) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(23230, line.getLastPositionAvgPrice());
        // The title strip shows the unit and cumulative net values with their decimals.
        assertEquals("1.5230 2.3230", title.getValue(0) + " " + title.getValue(2));
        line.setIndex(-2);
        MinuteDetailCtrl detail = (MinuteDetailCtrl) screen.findViewById(R.id.funddetail);
        assertEquals(Arrays.asList("20261211", "1.5230", "2.3230"), detail.defaultValues);

        // The 概况 tab shows the fund's overview text (2315).
        ((ViewGroup) screen.findViewById(R.id.fund_menu)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        end = System.currentTimeMillis() + 15000;
        while (text(screen).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(text(screen).startsWith("成长精选混合：混合型基金"));
        // in the look's plain colour, which reads on the screen's background
        assertEquals(PriceFormatter.equalColor(), ((TextView) screen.findViewById(R.id.fund_TextView)).getCurrentTextColor());
    }

    /** The 持仓, 份额 and 结构 tabs fill their tables from the stand-in (2312, 2313, 2314). */
    @Test
    public void holdShareAndStructTabsShowTheirTables() throws Exception {
        FundStockChartScreen screen = Robolectric.buildActivity(FundStockChartScreen.class, fundIntent()).setup().get();
        List<TableLayoutGroup.TableRow2> hold = tab(screen, 2);
        assertEquals(3, hold.size());
        assertEquals(Arrays.asList("贵州茅台", "200", "12.50%", "0.16%", "33600"),
                Arrays.asList(hold.get(0).values).subList(0, 5));
        assertEquals("SH600519", hold.get(0).values[6]);
        List<TableLayoutGroup.TableRow2> share = tab(screen, 3);
        assertEquals(2, share.size());
        assertEquals(Arrays.asList("2026", "3", "9500", "11000"), Arrays.asList(share.get(1).values).subList(0, 4));
        assertEquals("-1500", share.get(1).values[5]);
        List<TableLayoutGroup.TableRow2> struct = tab(screen, 4);
        assertEquals(Arrays.asList("186000", "0", "28000", "186000", "46.50%", "214000", "53.50%"),
                Arrays.asList(struct.get(0).values));
    }

    /**
     * Logged out, the order menu's 买入 and 卖出 open the 普通交易 login; after it the fund's 申购 (31202) and 赎回 (31203)
     * open with its code, which the trade stand-in knows.
     */
    @Test
    public void loggedOutBuyAndSellLogInToThePurchaseAndRedemptionOfTheFund() throws Exception {
        com.android.dazhihui.stub.TradeServer trade = com.android.dazhihui.TradeTestSupport.startTradeServer();
        try {
            FundStockChartScreen screen = Robolectric.buildActivity(FundStockChartScreen.class, fundIntent()).setup().get();
            Class<?>[] pages = {com.android.dazhihui.ui.delegate.screen.fund.FundEntrust.class,
                    com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity.class};
            for (int item = 0; item < 2; item++) {
                screen.findViewById(R.id.head_right_image).performClick();
                ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
                Intent open = com.android.dazhihui.TradeTestSupport.loginOnTo(
                        com.android.dazhihui.TradeTestSupport.started(screen, com.android.dazhihui.ui.delegate.screen.TradeLogin.class), pages[item]);
                android.app.Activity form = Robolectric.buildActivity(pages[item].asSubclass(android.app.Activity.class), open).setup().get();
                com.android.dazhihui.TradeTestSupport.waitFor(() -> com.android.dazhihui.TradeTestSupport.texts(form.getWindow().getDecorView()).contains("成长精选混合"));
                assertTrue(com.android.dazhihui.TradeTestSupport.texts(form.getWindow().getDecorView()).startsWith(
                        "返回 " + (item == 0 ? "基金申购" : "基金赎回") + "  基金代码 519001 基金名称 成长精选混合 "));
                com.android.dazhihui.ui.delegate.model.TradeSession.clearSession();
            }
        } finally {
            com.android.dazhihui.TradeTestSupport.stopTradeServer(trade);
        }
    }

    private static List<TableLayoutGroup.TableRow2> tab(FundStockChartScreen screen, int index) throws Exception {
        ((ViewGroup) screen.findViewById(R.id.fund_menu)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.fundshare_table);
        long end = System.currentTimeMillis() + 15000;
        while (table.getRowCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return table.getDataModel();
    }

    /** Types the fund's code in the home's stock search and returns the intent it starts. */
    private static Intent fundIntent() throws Exception {
        SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
        SearchStockScreen search = (SearchStockScreen) fragment.getActivity();
        fragment.searchEdit.setText("OF519001");
        Intent fund = null;
        long end = System.currentTimeMillis() + 15000;
        while (fund == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(search).getNextStartedActivity();
            if (next != null && FundStockChartScreen.class.getName().equals(next.getComponent().getClassName())) {
                fund = next;
            }
        }
        assertNotNull(fund);
        return fund;
    }

    private static String text(FundStockChartScreen screen) {
        TextView view = (TextView) screen.findViewById(R.id.fund_TextView);
        return view == null ? "" : view.getText().toString();
    }
}
