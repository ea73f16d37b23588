/*
 * Walks from the market tab's plate page into one plate's stock list and on to a stock chart. It
 * polls the visible MarketPlateFragment until the row with 银行 and BI000101 appears, clicks it, and
 * checks the intent Robolectric records. PlateListScreen is then built from that intent and its
 * table is awaited. The server gets a new minute price, and the test waits for the table to show
 * it. A table row click must then start the chart screen. The quote server is started before the
 * test and stopped after it.
 */
package com.android.dazhihui.ui.screen.stock.market;

import static com.android.dazhihui.QuoteTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The market tab's 板块 page lists the plates from the quote stand-in; the 银行 plate opens its
 * list, which fills with that plate's stocks only and follows their prices, and a row there opens the stock's chart.
 */
@RunWith(RobolectricTestRunner.class)
public class PlateListTest {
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
    public void plateOpensItsStocks() throws Exception {
        Fragment market = QuoteTestSupport.marketTab();
        // The activity is kept so the intents it starts can be read back. The next line moves
        // market_pager to index 2 without animation, which is the page holding the plate fragment.
        MainScreen main = (MainScreen) market.getActivity();
        ((ViewPager) market.getView().findViewById(R.id.market_pager)).setCurrentItem(2, false);

        ListView list = null;
        // row stays -1 until the 银行 row is found. list keeps the visible plate page's ListView so
        // the click below uses the same view.
        int row = -1;
        long end = System.currentTimeMillis() + 15000;
        while (row < 0 && System.currentTimeMillis() < end) {
            // the looper's clock at most as fast as the real one: the requests' 7 s timeout runs on it, and the
            // stand-in, slow on a busy machine, answers in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            for (Fragment page : market.getChildFragmentManager().getFragments()) {
                // Only the visible MarketPlateFragment counts, because the child fragment manager
                // can also hold other pager pages. That page's root view is itself the ListView.
                if (page instanceof MarketPlateFragment && page.isVisible()) {
                    list = (ListView) page.getView();
                    for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
                        // The match string has the name and the code on separate lines, so the row
                        // must carry both to be taken as the 银行 plate.
                        if (text(list.getAdapter().getView(i, null, list)).contains("银行\nBI000101")) {
                            row = i;
                        }
                    }
                }
            }
        }
        assertTrue("no 银行 plate row", row >= 0);
        // Earlier started intents are cleared so the next one read is the one this click starts.
        shadowOf(main).clearNextStartedActivities();
        // The row's own view and its position are passed, and the position is also used as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent plate = shadowOf(main).getNextStartedActivity();
        assertEquals(PlateListScreen.class.getName(), plate.getComponent().getClassName());
        assertEquals("BI000101", plate.getStringExtra("code"));

        // The plate screen is built from the exact intent the click produced, so its code extra is
        // BI000101.
        PlateListScreen screen = Robolectric.buildActivity(PlateListScreen.class, plate).setup().get();
        TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.plate_stock_table);
        end = System.currentTimeMillis() + 15000;
        // idle() runs tasks already due without moving the looper clock, and the real-time sleep
        // gives the server time to answer.
        while (table.getRowCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only the plate's two stocks fill the table, with 浦发银行 ahead of 平安银行.
        assertEquals(2, table.getRowCount());
        assertEquals("浦发银行", table.getDataModel().get(0).values[0]);
        assertEquals("平安银行", table.getDataModel().get(1).values[0]);
        // The list is asked again every refresh period: a new trade of 浦发银行 at 10.30 shows.
        com.android.dazhihui.stub.QuoteMarket.Stock pf = server.getMarket().stocks.get("SH600000");
        // Growing both arrays by one adds a trade. Arrays.copyOf pads the new volume slot with 0,
        // and the price 1030 is expected to show as 10.30 in the row's second column.
        pf.minuteVolumes = java.util.Arrays.copyOf(pf.minuteVolumes, pf.minuteVolumes.length + 1);
        pf.minutePrices = java.util.Arrays.copyOf(pf.minutePrices, pf.minutePrices.length + 1);
        pf.minutePrices[pf.minutePrices.length - 1] = 1030;
        QuoteTestSupport.waitFor(() -> "10.30".equals(table.getDataModel().get(0).values[1]));

        ListView rows = (ListView) table.findViewById(R.id.table_list);
        // The view is passed as null. Position 1 is 平安银行, so the chart intent must carry SZ000001.
        rows.performItemClick(null, 1, 1);
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chart);
        assertEquals(StockNavigator.STOCK_CHART_SCREEN, chart.getComponent().getClassName());
        assertEquals("SZ000001", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }
}
