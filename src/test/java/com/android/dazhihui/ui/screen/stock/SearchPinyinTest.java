/*
 * Types pinyin queries into the home search fragment, which queries a local quote server, and
 * checks the rows listed, their market labels, the empty field, and the chart a picked row opens.
 * Setup starts the server and clears SelfSelectedStockManager's browse history, so every row seen
 * is a search result. Each setText starts an asynchronous search, and waitUntil polls in 100 ms
 * looper steps until the expected rows appear or 15 seconds pass. The last step clicks a row and
 * drains the started intents to find the chart one.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A stock's pinyin typed in the home's stock search lists it from the quote stand-in (no exact match, so
 * nothing opens by itself), an HK share's row labelled 港股, a US share's 美股; the field emptied shows no search rows; the row picked opens its chart.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPinyinTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        // No recent stocks: the empty field shows none, and a recent row can't pass for a search row.
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        // Loads the stored history first, so the vector holds the persisted browse codes before
        // they are removed.
        manager.loadDataFromLocal();
        for (String code : manager.getBrowseStockCodeVector()) {
            manager.removeBrowseStock(code);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Returns quietly when the 15 seconds run out; the assertions after each wait report a
        // failure.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor also advances the main looper's clock by 100 ms, so delayed posts run, and
            // the sleep gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void pinyinListsTheStockAndItsRowOpensTheChart() throws Exception {
        SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
        SearchStockScreen screen = (SearchStockScreen) fragment.getActivity();
        ListView list = (ListView) fragment.getView().findViewById(R.id.searchstock_listview);

        // One match that is not an exact code, so nothing should start; peekNextStartedActivity
        // checks this without consuming an intent.
        fragment.searchEdit.setText("pfyh");
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("浦发银行", fragment.searchResult.docs.get(0).name);
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());

        // ZG lists the A share 中国平安 as 沪A and the HK shares as 港股
        fragment.searchEdit.setText("ZG");
        waitUntil(() -> list.getAdapter().getCount() == 4);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row from its current data, so the
            // labels read are those of this search.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.searchListStockName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.stockType)).getText()).append('|');
        }
        assertEquals("中国平安 沪A|中国平安H股 港股|中国移动 港股|中国海洋石油 港股|", rows.toString());
        // WR the US share 微软 as 美股
        fragment.searchEdit.setText("WR");
        // The name is checked as well as the count, since a single-row count alone could also be
        // met by another result.
        waitUntil(() -> list.getAdapter().getCount() == 1 && fragment.searchResult.docs.get(0).name.equals("微软"));
        View us = list.getAdapter().getView(0, null, list);
        assertEquals("美股", ((TextView) us.findViewById(R.id.stockType)).getText().toString());

        fragment.searchEdit.setText("");
        // Clearing the field empties the list, and the result label is hidden rather than left
        // over.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.label_search_result).getVisibility());

        fragment.searchEdit.setText("PFYH");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Clicks with the row view the adapter builds for position 0, the only result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent chart = null;
        // Drains every recorded intent and keeps the chart one, since other screens can be started
        // alongside it.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (StockNavigator.STOCK_CHART_SCREEN.equals(next.getComponent().getClassName())) {
                chart = next;
            }
        }
        assertNotNull(chart);
        // The search screen finishes itself once the chart is opened.
        assertTrue(screen.isFinishing());
        StockVo stock = chart.getExtras().getParcelable("stock_vo");
        assertEquals("SH600000", stock.getCode());
    }
}
