/*
 * Opens the trade queue screen for SH600000 against a running quote server and reads the header's
 * first three child text views. It waits until the first child shows any text, then checks the
 * latest price, the change percentage and the absolute change. With a close of 10.00 and a latest
 * of 10.20, the change is 0.20 and the percentage is 0.20 / 10.00 = +2.00%.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trade queue screen opened for a stock (extra "code"): the 2939 static data (previous close
 * 10.00) and then the 2940 dynamic data (latest 10.20) of the quote stand-in fill the header.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTradeQueueScreenTest {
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
    public void headerShowsThePriceFromTheStandIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTradeQueueScreen.class);
        intent.putExtra("code", "SH600000");
        DetailTradeQueueScreen screen = Robolectric.buildActivity(DetailTradeQueueScreen.class, intent).setup().get();
        StockChartHeaderTitleView header = screen.findViewById(R.id.stock_info);
        // The checks rely on the header's child order: 0 price, 1 percentage, 2 change.
        TextView price = (TextView) header.getChildAt(0);
        long end = System.currentTimeMillis() + 15000;
        // Stops at the first non-empty text, so it checks the first price shown; the loop gives up
        // after 15 s.
        while (price.getText().length() == 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("10.20", price.getText().toString());
        assertEquals("+2.00%", ((TextView) header.getChildAt(1)).getText().toString());
        assertEquals("0.20", ((TextView) header.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, price.getVisibility());
    }
}
