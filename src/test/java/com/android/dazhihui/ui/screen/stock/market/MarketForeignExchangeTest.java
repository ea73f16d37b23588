package com.android.dazhihui.ui.screen.stock.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A market menu tab named 外汇 is the forex page: its groups fill from the quote stand-in by code
 * (人民币系列 with 美元人民币 at its latest price), and a row opens that quote's chart.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketForeignExchangeTest {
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
    public void forexGroupsFillAndRowOpensChart() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        MarketMenuVo.MenuItem tab = new Gson().fromJson("{\"name\":\"外汇\",\"type\":\"1\"}", MarketMenuVo.MenuItem.class);
        BaseFragment page = MarketManager.get().createFragmentByMarketType(tab);
        assertTrue(page instanceof MarketForeignExchangeFragment);
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) page.getView();
        int row = -1;
        String rowText = "";
        long end = System.currentTimeMillis() + 15000;
        while (row < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ListAdapter adapter = list.getAdapter();
            boolean inRmb = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                String text = text(adapter.getView(i, null, list));
                if (text.startsWith("人民币系列")) {
                    inRmb = true;
                } else if (text.startsWith("全球外汇")) {
                    inRmb = false;
                } else if (inRmb && text.contains("美元人民币")) {
                    row = i;
                    rowText = text;
                }
            }
        }
        assertTrue("no 美元人民币 row under 人民币系列", row >= 0);
        assertTrue(rowText, rowText.contains("7.1290"));

        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertNotNull(chart);
        assertEquals(StockNavigator.STOCK_CHART_SCREEN, chart.getComponent().getClassName());
        StockVo stock = chart.getParcelableExtra("stock_vo");
        assertEquals("FEUSDCNY", stock.getCode());
    }

    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
