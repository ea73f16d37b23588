/*
 * Loads a stock's minute data through TradeMinChartTreadPrice from the quote server that
 * QuoteTestSupport starts, then hands the filled StockVo to a StockChartContainer, lays it out at
 * 480 by 300 and draws it into a bitmap. The checks read the minute chart's price array and scan
 * bitmap rows for colours taken from resources. NATIVE graphics mode is what makes the drawing
 * produce real pixels, and the WHITE look face is set before drawing so the minute_white price
 * colour looked up later is the one used.
 */
package com.android.dazhihui.ui.widget.stockchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.view.minchart.MinChartHandler;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.stub.QuoteServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The minute chart of a stock's chart container draws the day's minutes that the quote stand-in
 * serves (market.txt SH600000): the price line over the price pane and a volume bar a minute.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinChartContainerTest {
    private QuoteServer server;

    @After
    public void tearDown() {
        // server stays null if the test fails before starting it, so it is checked before
        // stopping.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void minuteChartDrawsTheDaysPricesAndVolumes() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        AppConfig2.getInstance().lookFace = LookFace.WHITE;

        StockVo stock = new StockVo("浦发银行", "SH600000", 1, false);
        // The previous close and decimal length set the price scale: with cp 1000 and 2 decimals a
        // stored 1002 reads as 10.02.
        stock.setCp(1000);
        stock.setmDecimalLen(2);
        final StockVo[] loaded = new StockVo[1];
        TradeMinChartTreadPrice loader = new TradeMinChartTreadPrice(RuntimeEnvironment.getApplication());
        loader.setOnGetMinChartData(new MinChartHandler.MinChartListener() {
            @Override
            public void onStockUpdated(StockVo s) {
                loaded[0] = s;
            }
        });
        loader.startLoading(stock);
        // Waits up to 15 seconds, idling the main looper every 20 ms, for the loader's callback; a
        // timeout shows up as a failed length check below rather than a hang.
        long end = System.currentTimeMillis() + 15000;
        while (loaded[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // 15 minutes are served for this stock, so indexes 0 and 14 below are the first and last
        // minute.
        assertEquals(15, stock.getMinLength());

        StockChartContainer container = new StockChartContainer(RuntimeEnvironment.getApplication());
        container.setStockVo(stock);
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 300);
        Bitmap bitmap = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));

        MinChartContainer minChart = container.getMinChartContainer();
        // The price pane drew the served minutes, 10.02 first and 10.20 last.
        assertEquals(1002, minChart.getMinChartTreadCurrentPrice()[0]);
        assertEquals(1020, minChart.getMinChartTreadCurrentPrice()[14]);
        // A maximum above the minimum means the pane has a non-flat price range to scale the line
        // into.
        assertTrue(minChart.getMinChartTreadPriceMaxValue() > minChart.getMinChartTreadPriceMinValue());
        int priceColor = RuntimeEnvironment.getApplication().getResources().getColor(R.color.minute_white_xj_color);
        View pricePane = minChart.getTreadPriceView();
        View volumePane = minChart.getTradeVolumnView();
        // The scan covers rows 0 up to the price pane's height, taking that pane to start at the
        // top of the bitmap, and needs at least one pixel of the price-line colour.
        assertTrue(count(bitmap, 0, pricePane.getHeight(), priceColor) > 0);
        // A bar a minute in the rise or fall colour of the volume pane's bottom row.
        int up = RuntimeEnvironment.getApplication().getResources().getColor(R.color.minute_default_volum_up_color);
        int down = RuntimeEnvironment.getApplication().getResources().getColor(R.color.minute_default_volum_low_color);
        // Three rows above the volume pane's bottom, taking it to sit right under the price pane:
        // for example, a 200-high price pane and an 80-high volume pane give row 277.
        int y = pricePane.getHeight() + volumePane.getHeight() - 3;
        // At least 15 matching pixels on that single row, at least one a minute, counting both
        // colours since each minute may rise or fall.
        assertTrue(count(bitmap, y, y + 1, up) + count(bitmap, y, y + 1, down) >= 15);
    }

    /**
     * Counts pixels exactly equal to color in rows top up to but not including bottom, across the
     * full bitmap width.
     */
    private static int count(Bitmap bitmap, int top, int bottom, int color) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }
}
