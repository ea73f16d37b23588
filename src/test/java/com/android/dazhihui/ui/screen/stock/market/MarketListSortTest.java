/*
 * Opens the market list screen for the 沪深A股 market with SortType 1, then polls its ListView until
 * six stock names from the quote server appear, and checks that they come in rising order of
 * change. The quote server is started before each test and stopped after it. Robolectric's full
 * setup builds the screen, so its requests go out at once.
 */
package com.android.dazhihui.ui.screen.stock.market;

import static com.android.dazhihui.QuoteTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The whole A-share list opened as the fall ranking's title opens it (SortType 1) shows the
 * quote stand-in's stocks lowest change first.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListSortTest {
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
    public void fallListShowsLowestFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketListScreenActivity.class);
        // The MarketVo is looked up by its display name in the shared MarketManager. SortType is
        // put in as a byte, and an Intent keeps a byte extra apart from an int extra under the
        // same key.
        intent.putExtra("market_vo", MarketManager.get().getMarketVo("沪深A股"));
        intent.putExtra("SortType", (byte) 1);
        MarketListScreenActivity screen = Robolectric.buildActivity(MarketListScreenActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.market_list);

        List<String> names = new ArrayList<>();
        // Polls for up to 15 s of real time. Each pass moves the main looper 100 ms so queued
        // callbacks and timeouts run, then sleeps 20 ms of real time so the server's reply can
        // arrive.
        long end = System.currentTimeMillis() + 15000;
        while (names.size() < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // The names are rebuilt from scratch on each pass, so only the adapter's latest
            // contents count and rows seen on earlier passes are not added twice.
            names.clear();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                String text = text(adapter.getView(i, null, list));
                // Names are collected in row order. A row adds each listed name it contains, and a
                // row with none of them adds nothing.
                for (String name : new String[]{"平安银行", "贵州茅台", "中国平安", "浦发银行", "宁德时代", "万科A"}) {
                    if (text.contains(name)) {
                        names.add(name);
                    }
                }
            }
        }
        // If the deadline passes first, the partial list fails here and shows which names did
        // appear.
        assertEquals(Arrays.asList("平安银行", "贵州茅台", "中国平安", "浦发银行", "宁德时代", "万科A"), names);
    }
}
