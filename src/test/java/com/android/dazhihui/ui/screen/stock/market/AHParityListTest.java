/*
 * Opens the AH股 page of the market tab with a quote server and a menu server running. It checks
 * the table's order, the re-sort from the ratio header, and which stock each tap sends to the
 * chart. Both servers start before each test and stop after it, the menu server first. Values are
 * read from the table's data model, where column 0 is the name and column 3 the A/H ratio.
 */
package com.android.dazhihui.ui.screen.stock.market;

import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The market tab's AH股 (from the served menu) is the AH price list (2998) from the quote stand-in: the pairs come
 * highest A/H ratio first, a tap on the ratio header asks again the other way round, a row opens the
 * H share and its A-price cell the A share, the chart paging through the list's H or A shares.
 */
@RunWith(RobolectricTestRunner.class)
public class AHParityListTest {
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
    public void pairsSortAndOpen() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        // marketPage finds the page by its menu name, which comes from the menu server started in
        // setUp.
        Fragment page = QuoteTestSupport.marketPage(main, "AH股");
        assertTrue(page instanceof AHParityListFragment);

        final TableLayoutGroup table = (TableLayoutGroup) page.getView().findViewById(R.id.tablelayout);
        // The rows arrive from the server after the page shows, so waitFor polls until both pairs
        // are in.
        waitFor(() -> table.getRowCount() == 2);
        List<TableLayoutGroup.TableRow2> rows = table.getDataModel();
        assertEquals(2, rows.size());
        assertEquals("中国平安", rows.get(0).values[0]);
        assertEquals("1.09", rows.get(0).values[3]);
        assertEquals("宁德时代", rows.get(1).values[0]);

        ViewGroup header = (ViewGroup) table.findViewById(R.id.table_header);
        // Header child 3 is the ratio column, and its tap asks for the list in the other order.
        // The count stays at 2, so the wait below checks instead that 宁德时代 has moved to the top.
        header.getChildAt(3).performClick();
        waitFor(() -> table.getRowCount() == 2 && "宁德时代".equals(table.getDataModel().get(0).values[0]));
        assertEquals("宁德时代", table.getDataModel().get(0).values[0]);
        assertEquals("0.91", table.getDataModel().get(0).values[3]);

        ListView list = (ListView) table.findViewById(R.id.table_list);
        // Drops earlier started activities so that the next read returns the row tap's intent.
        shadowOf(main).clearNextStartedActivities();
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        // After the re-sort, row 1 is 中国平安. Its chart opens the H share HK02318 at index 1 of a
        // list of H shares led by HK03750.
        list.performItemClick(row, 1, 1);
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertNotNull(chart);
        assertEquals(StockNavigator.STOCK_CHART_SCREEN, chart.getComponent().getClassName());
        assertEquals("HK02318", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
        assertEquals(1, chart.getIntExtra("stock_index", -1));
        assertEquals("HK03750", chart.<StockVo>getParcelableArrayListExtra("stock_list").get(0).getCode());

        // Cell 1 of the same row is the A-price cell, and its tap opens the A share SH601318
        // instead.
        row.getChildAt(1).performClick();
        chart = shadowOf(main).getNextStartedActivity();
        assertNotNull(chart);
        assertEquals("SH601318", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }
}
