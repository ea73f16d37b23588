package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A stock added from a row of the home's stock search (the row then shows it added) shows on the
 * market tab's 自选 page (a tab of the web stand-in's market menu, open before the add) with its
 * latest price from the quote stand-in once the market tab is shown again; its delete icon takes it
 * off the page again once the page's tab is chosen again.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockAddDeleteTest {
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
    public void addedStockShowsWithQuoteAndDeleteRemovesIt() throws Exception {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        manager.clearLocalSelfStockVector();

        MainScreen main = QuoteTestSupport.mainScreen();
        OptionalStockHomeFragment page = (OptionalStockHomeFragment) QuoteTestSupport.marketPage(main, "自选");
        main.getTabs().getChildAt(0).performClick();
        SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(main);
        fragment.searchEdit.setText("60");
        ListView results = (ListView) fragment.getView().findViewById(R.id.searchstock_listview);
        View row = waitForRow(results, "SH600000");
        row.findViewById(R.id.searchListAddIcon).performClick();
        assertTrue(manager.isSelfStock("SH600000"));
        // The row now shows the stock added, with its delete icon.
        shadowOf(Looper.getMainLooper()).idle();
        row = waitForRow(results, "SH600000");
        assertEquals(View.VISIBLE, row.findViewById(R.id.searchListDelIcon).getVisibility());

        QuoteTestSupport.marketTab(main);
        ListView list = page.listView;
        String shown = "";
        long end = System.currentTimeMillis() + 10000;
        while (!shown.matches("浦发银行  SH600000  最新 \\d+\\.\\d\\d  涨幅 -?\\d+\\.\\d\\d%") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            shown = list.getAdapter().getCount() > 1 ? text(list, 0) : "";
        }
        assertTrue(shown, shown.matches("浦发银行  SH600000  最新 \\d+\\.\\d\\d  涨幅 -?\\d+\\.\\d\\d%"));

        row.findViewById(R.id.searchListDelIcon).performClick();
        assertFalse(manager.isSelfStock("SH600000"));
        QuoteTestSupport.marketPage(main, "沪深");
        QuoteTestSupport.marketPage(main, "自选");
        // Only the list's foot is left.
        assertEquals(1, list.getAdapter().getCount());
    }

    private static View waitForRow(ListView list, String code) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                TextView codeText = (TextView) row.findViewById(R.id.searchListStockCode);
                if (codeText != null && codeText.getText().toString().contains(code.substring(2))) {
                    return row;
                }
            }
        }
        throw new AssertionError("no search row for " + code);
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
