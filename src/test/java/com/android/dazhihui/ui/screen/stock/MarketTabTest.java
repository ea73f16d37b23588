package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.QuoteTestSupport.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * From the start, the market tab (index 1) shows the market fragment, whose first page (综合)
 * fills its rankings from the quote stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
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
    public void marketTabShowsRankingsFromQuoteServer() throws Exception {
        // The tab's fragment goes into the main content as the tab bar puts it there.
        Fragment market = QuoteTestSupport.marketTab();
        assertTrue(market.isVisible());

        String rows = "";
        long end = System.currentTimeMillis() + 10000;
        while (!rows.contains("万科A") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Fragment page : market.getChildFragmentManager().getFragments()) {
                if (page instanceof MarketHSPlateFragment && page.isVisible()) {
                    rows = texts((ListView) page.getView());
                }
            }
        }
        // The rise ranking of all A shares starts with the stand-in's top riser.
        assertTrue(rows, rows.contains("涨幅榜"));
        assertTrue(rows, rows.contains("万科A"));
        assertTrue(rows, rows.indexOf("万科A") > rows.indexOf("涨幅榜"));
    }
}
