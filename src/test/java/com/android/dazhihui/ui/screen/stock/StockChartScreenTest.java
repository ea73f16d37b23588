package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.QuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.KChartContainer;
import com.android.dazhihui.ui.widget.stockchart.KChartDetailView;
import com.android.dazhihui.ui.widget.stockchart.KlineView;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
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
 * The chart screen opened for a stock as the search opens it: the minute chart and the five-level
 * queue fill from the quote stand-in (market.txt SH600000); the K-line tab loads the day bars, a
 * tap puts the crosshair on a bar (its values show over the price lines) and a pinch zooms the bars.
 */
@RunWith(RobolectricTestRunner.class)
public class StockChartScreenTest {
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
    public void minuteChartQueueAndKLineOfAStock() throws Exception {
        StockChartScreen screen = openChart(new StockVo("浦发银行", "SH600000", 1, false));
        StockChartFragment fragment = screen.fragment;
        StockVo stock = fragment.stockVo;
        waitFor(() -> stock.getMinLength() == 15 && stock.getMinFiveRange() != null);

        // Static data (previous close 10.00), the day's 15 minutes (10.02 first, 10.20 last) and
        // the queue: sell one a tick above the latest, buy one a tick below.
        assertEquals(1000, stock.getCp());
        assertEquals(1002, stock.getCurrentData()[0]);
        assertEquals(1020, stock.getCurrentData()[14]);
        StockChartContainer chart = fragment.chartContainer;
        assertEquals("10.21", chart.getMinChartContainer().getDetailSwitchView().getLevelPrice(4));
        assertEquals("10.19", chart.getMinChartContainer().getDetailSwitchView().getLevelPrice(5));
        assertTrue(text(screen.findViewById(android.R.id.content), "10.20"));

        // The K-line tab asks for the day bars: the 9 past days of market.txt and today's.
        fragment.switchChart(StockChartContainer.ChartTab.KLINE_CHART);
        waitFor(() -> stock.getKData() != null);
        assertEquals(10, stock.getKData().length);
        assertEquals(20261201, stock.getKData()[0][0]);
        assertEquals(1020, stock.getKData()[9][4]);
        // Today's bar has the day's amount (its minutes' prices times volumes: 2790万), not close x volume (2815万).
        assertEquals(2790, stock.getKAmountData()[9]);
        KChartContainer kChart = chart.getKChartContainer();
        assertEquals(View.VISIBLE, kChart.getVisibility());
        assertEquals(View.GONE, chart.getMinChartContainer().getVisibility());
        assertEquals(View.GONE, chart.getMinChartContainer().getDetailSwitchView().getVisibility());
        // The moving averages of the first period (5) over the closes.
        assertEquals((1003 + 1008 + 998 + 994 + 1000) / 5, kChart.getAvgPrice()[8][0]);

        // A tap on the second bar puts the crosshair on it; the bar's values show over the price
        // lines (and draw), a second tap takes them off.
        KlineView kline = kChart.getKlineView();
        int barWidth = kChart.getKLineWidth();
        touch(kline, MotionEvent.ACTION_DOWN, barWidth * 1.5f);
        touch(kline, MotionEvent.ACTION_UP, barWidth * 1.5f);
        assertTrue(kChart.isCursorVisible());
        assertEquals(1, kChart.getScreenIndex());
        KChartDetailView detail = find(screen.findViewById(android.R.id.content), KChartDetailView.class);
        assertEquals(View.VISIBLE, detail.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The chart keeps its place under them, with the date strip of the crosshair under the bars.
        assertTrue(kline.getHeight() > 0 && kline.getHeight() < kChart.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(detail.getWidth(), detail.getHeight(), Bitmap.Config.ARGB_8888);
        java.util.List<String> drawn = new java.util.ArrayList<>();
        detail.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        });
        // its close 10.01 against the first bar's 9.90: up 0.11, 1.11%
        assertTrue(drawn.contains("0.11") && drawn.contains("1.11%"));
        touch(kline, MotionEvent.ACTION_DOWN, barWidth * 1.5f);
        touch(kline, MotionEvent.ACTION_UP, barWidth * 1.5f);
        assertEquals(View.GONE, detail.getVisibility());
        assertTrue(text(screen.findViewById(android.R.id.content), "开 10.02  高 10.20  低 10.02"));

        // Two fingers drawn apart widen the bars.
        pinch(kline, 100, 140);
        assertTrue(kChart.getKLineWidth() > barWidth);
    }

    @Test
    public void indexVolumePaneShowsItsHighestVolume() throws Exception {
        StockChartScreen screen = openChart(new StockVo("上证指数", "SH000001", 0, false));
        StockVo index = screen.fragment.stockVo;
        waitFor(() -> index.getMinLength() == 15 && index.getmMaxVol() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View volumes = screen.fragment.chartContainer.getMinChartContainer().getTradeVolumnView();
        String highest = com.android.dazhihui.util.Functions.formatVolume(index.getmMaxVol());
        java.util.List<Float> lefts = new java.util.ArrayList<>();
        java.util.List<Float> rights = new java.util.ArrayList<>();
        volumes.draw(new Canvas(Bitmap.createBitmap(volumes.getWidth(), volumes.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                if (text.equals(highest)) {
                    float w = paint.measureText(text);
                    float left = paint.getTextAlign() == android.graphics.Paint.Align.RIGHT ? x - w
                            : paint.getTextAlign() == android.graphics.Paint.Align.CENTER ? x - w / 2 : x;
                    lefts.add(left);
                    rights.add(left + w);
                }
            }
        });
        // The index's highest minute volume is drawn inside the pane.
        assertTrue(!lefts.isEmpty() && lefts.get(0) >= 0 && rights.get(0) <= volumes.getWidth());
    }

    /** The chart screen of a stock, with what StockNavigator.openStock (called by the search) puts in the intent. */
    private static StockChartScreen openChart(StockVo picked) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), StockNavigator.STOCK_CHART_SCREEN);
        intent.putExtra("stock_vo", picked);
        intent.putExtra("stock_index", 0);
        return Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 3f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void pinch(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 3f;
        touch(view, MotionEvent.ACTION_DOWN, 100);
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100 + from, y));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, 100, 100 + to, y));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100 + to, y));
        touch(view, MotionEvent.ACTION_UP, 100);
    }

    private static MotionEvent twoFingers(long time, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The first view of a class under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a text view under root shows text (in part). */
    private static boolean text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (text(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
