package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.PankouInformationView;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The quote panel fragment of a stock (arguments name, code, type, position) on the chart screen
 * opened as the search opens it: the 2939 / 2940 answers of the quote stand-in (market.txt
 * SH600000) fill its fields and the 2941 ticks its list, newest first. Nothing in the program
 * hosts the fragment yet, so the test adds it to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PankouInformationFragmentTest {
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
    public void fieldsAndTicksFromTheStandIn() throws Exception {
        PankouInformationView panel = openPanel("浦发银行", "SH600000", 1);
        // Latest 10.20 against the previous close 10.00; open 10.02, high 10.20, low 10.02, limits 11.00 / 9.00.
        assertEquals("10.20", panel.infoTexts[0]);
        assertEquals("10.02", panel.infoTexts[1]);
        assertEquals("0.20", panel.infoTexts[2]);
        assertEquals("10.00", panel.infoTexts[5]);
        assertEquals("1.80%", panel.infoTexts[9]);
        assertEquals("11.00", panel.infoTexts[18]);
        assertEquals("9.00", panel.infoTexts[19]);
        // 15 ticks: the first is the base of the arrows, so 14 rows, the last minute (up from 10.17) on top.
        assertEquals(14, panel.tickTexts.length);
        assertEquals("10.20↑", panel.tickTexts[0][1]);
        assertEquals("1900", panel.tickTexts[0][2]);
        assertTrue(panel.getLayoutParams().height > 0);
        Bitmap bitmap = Bitmap.createBitmap(480, panel.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        panel.layout(0, 0, 480, panel.getLayoutParams().height);
        panel.draw(new Canvas(bitmap));
    }

    /** An index's page (type 0) asks 2206 too: its two figures fill slots 14 and 15. */
    @Test
    public void anIndexPageShowsThe2206Figures() throws Exception {
        PankouInformationView panel = openPanel("上证指数", "SH000001", 0);
        assertEquals("0", panel.infoTexts[14]);
        assertEquals("0", panel.infoTexts[15]);
    }

    private static PankouInformationView openPanel(String name, String code, int type) throws Exception {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), StockNavigator.STOCK_CHART_SCREEN);
        intent.putExtra("stock_vo", new StockVo("浦发银行", "SH600000", 1, false));
        intent.putExtra("stock_index", 0);
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        PankouInformationFragment fragment = new PankouInformationFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("code", code);
        args.putInt("type", type);
        fragment.setBundleArgs(args);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        PankouInformationView panel = fragment.getView().findViewById(R.id.pankou_information_view);
        long end = System.currentTimeMillis() + 15000;
        while ((panel.infoTexts == null || panel.tickTexts == null || panel.infoTexts[5].isEmpty()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return panel;
    }
}
