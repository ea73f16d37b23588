package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.ui.widget.MinuteDetailCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * A fund's code typed in the search screen opens the fund screen (not the stock chart); its trend
 * tab draws the fund's net values from the quote stand-in (2310 / 2311), and the last point shows
 * its date, unit and cumulative net value in the detail strip.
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
        SearchStockScreen search = Robolectric.buildActivity(SearchStockScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchStockScreenNewFragment fragment = (SearchStockScreenNewFragment) search.getSupportFragmentManager()
                .findFragmentByTag("dzh:Search:0");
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
        assertEquals("成长精选混合", fund.getStringExtra("name"));

        FundStockChartScreen screen = Robolectric.buildActivity(FundStockChartScreen.class, fund).setup().get();
        FundLineView line = (FundLineView) screen.getSupportFragmentManager().findFragmentById(R.id.fund_frame).getView();
        end = System.currentTimeMillis() + 15000;
        while (line.getLastPositionAvgPrice() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(23230, line.getLastPositionAvgPrice());
        line.setIndex(-2);
        MinuteDetailCtrl detail = (MinuteDetailCtrl) screen.findViewById(R.id.funddetail);
        assertEquals(Arrays.asList("20261211", "1.5230", "2.3230"), detail.defaultValues);
    }
}
