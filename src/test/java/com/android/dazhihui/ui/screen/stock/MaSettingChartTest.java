package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.QuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingMa;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The first MA period typed in the MA settings (3 instead of 5) is the one the K-line chart then
 * averages the day closes over.
 */
@RunWith(RobolectricTestRunner.class)
public class MaSettingChartTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        AppSettings.getInstance().resetMaParams();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so a 3 left in the singleton cannot shift the averages of
        // later charts.
        AppSettings.getInstance().resetMaParams();
        server.stop();
    }

    @Test
    public void firstMaPeriodSetIsUsedByTheKLine() throws Exception {
        SettingMa settings = Robolectric.buildActivity(SettingMa.class).setup().get();
        ((EditText) settings.findViewById(R.id.value1)).setText("3");
        // The typed value reaches maParams as soon as the text is set, with no save step in
        // between.
        assertEquals(3, AppSettings.getInstance().maParams[0]);

        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), StockNavigator.STOCK_CHART_SCREEN);
        intent.putExtra("stock_vo", new StockVo("浦发银行", "SH600000", 1, false));
        intent.putExtra("stock_index", 0);
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        StockVo stock = screen.fragment.stockVo;
        waitFor(() -> stock.getMinLength() == 15);
        screen.fragment.switchChart(StockChartContainer.ChartTab.KLINE_CHART);
        waitFor(() -> stock.getKData() != null);
        // closes of market.txt's last past days: ... 998, 994, 1000, then today's 1020
        long[][] averages = screen.fragment.chartContainer.getKChartContainer().getAvgPrice();
        // These are integer divisions: 2992 / 3 = 997 for the last past day at index 8, and 3014 /
        // 3 = 1004 (remainder 2 dropped) for today at index 9.
        assertEquals((998 + 994 + 1000) / 3, averages[8][0]);
        assertEquals((994 + 1000 + 1020) / 3, averages[9][0]);
    }
}
