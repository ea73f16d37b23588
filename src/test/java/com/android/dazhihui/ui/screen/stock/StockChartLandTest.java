package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.QuoteTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.StockCostDistributionView;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chart screen of a stock turned to landscape (it handles the turn itself): the page goes
 * fullscreen, the landscape title stands in for the name and price lines (with the day's amount and turnover) and the bar for the tabs; its 日K tab loads the day bars from the
 * quote stand-in, 五日 and 分时 switch the chart. Turned back, the tabs return. An index's 五日 shows its last five
 * days' minutes (2945: the four earlier days of its members in market.txt, then today's). On a K-line tab its 筹码
 * opens the cost distribution beside the chart, worked out by the quote stand-in (3010) from the day bars. 周K and
 * 月K show the bars that the stand-in makes of the days, 分钟's popup a minute period's bars, its name on 分钟.
 */
@RunWith(RobolectricTestRunner.class)
public class StockChartLandTest {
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
    public void landscapeBarSwitchesTheCharts() throws Exception {
        ActivityController<StockChartScreen> controller = openChart(new StockVo("浦发银行", "SH600000", 1, false));
        StockChartScreen screen = controller.get();
        StockChartFragment fragment = screen.fragment;
        StockVo stock = fragment.stockVo;
        waitFor(() -> stock.getCp() == 1000);
        assertEquals(View.GONE, fragment.stockLandView.getVisibility());

        turn(controller, "+land");
        assertTrue(screen == controller.get());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, fragment.stockLandView.getVisibility());
        assertTrue(screen.findViewById(R.id.ctrl_bottom_minute).isSelected());
        // The landscape title stands in for the name and price lines, and draws them: the amount
        // (额) of the day's minutes of market.txt, about 27.9 million yuan.
        assertEquals(View.VISIBLE, fragment.stockLandTitle.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> drawn = new ArrayList<>();
        // drawn again until the day's dynamic data (2940) has come
        waitFor(() -> {
            drawn.clear();
            fragment.stockLandTitle.draw(new Canvas(Bitmap.createBitmap(fragment.stockLandTitle.getWidth(),
                    fragment.stockLandTitle.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            return drawn.contains("额:") && !"--".equals(drawn.get(drawn.indexOf("额:") + 1));
        });
        assertEquals("2790.00万", drawn.get(drawn.indexOf("额:") + 1));
        // 换手: the day's volume (27600 hands) against the float of the static data (2939, 293520000 hands)
        assertEquals("0.01%", drawn.get(drawn.indexOf("换手:") + 1));

        StockChartContainer chart = fragment.chartContainer;
        screen.findViewById(R.id.ctrl_bottom_dayskLine).performClick();
        assertEquals(StockChartContainer.ChartTab.KLINE_CHART, chart.getSwitchType());
        waitFor(() -> stock.getKData() != null);
        assertEquals(10, stock.getKData().length);
        assertEquals(View.VISIBLE, chart.getKChartContainer().getVisibility());
        assertTrue(screen.findViewById(R.id.ctrl_bottom_dayskLine).isSelected());

        screen.findViewById(R.id.ctrl_bottom_5day).performClick();
        assertEquals(View.VISIBLE, chart.getFiveDayChartContainer().getVisibility());
        assertEquals(View.GONE, chart.getKChartContainer().getVisibility());
        // The five-day chart draws (its minutes: fiveDayTabShowsTheLastFiveDays).
        draw(chart.getFiveDayChartContainer());
        screen.findViewById(R.id.ctrl_bottom_minute).performClick();
        assertEquals(View.VISIBLE, chart.getMinChartContainer().getVisibility());
        assertEquals(View.GONE, chart.getFiveDayChartContainer().getVisibility());

        turn(controller, "+port");
        assertEquals(View.GONE, fragment.stockLandView.getVisibility());
        assertEquals(View.GONE, fragment.stockLandTitle.getVisibility());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Test
    public void fiveDayTabShowsTheLastFiveDays() throws Exception {
        ActivityController<StockChartScreen> controller = fiveDayInLandscape(new StockVo("上证指数", "SH000001", 0, false));
        StockVo index = controller.get().fragment.stockVo;
        StockVo.FiveDayData[] days = index.getFiveDayDatas();
        int[] dates = {20261208, 20261209, 20261210, 20261211, 20261214};
        for (int i = 0; i < 5; i++) {
            assertEquals(dates[i], days[i].dateTime);
        }
        // Each day from the close of the one before; today's minutes are the minute chart's.
        assertEquals(days[0].mMinData[9][1], days[1].closePrice);
        assertEquals(330000, days[4].closePrice);
        assertEquals(15, days[4].minLen);
        assertEquals(index.getCurrentData()[14], days[4].mMinData[14][1]);
        assertEquals(days[0].closePrice, index.getFiveCp());
        draw(controller.get().fragment.chartContainer.getFiveDayChartContainer());
        // 分钟's 60分: today's bar (its 15 minutes) has the day's amount, its members' (5.06亿), not points x volume
        controller.get().findViewById(R.id.ctrl_bottom_fenzhong_layout).performClick();
        ((ViewGroup) controller.get().fragment.popupWindow.getContentView()).getChildAt(4).performClick();
        waitFor(() -> index.getKData() != null);
        assertEquals(50559, index.getKAmountData()[4]);
    }

    /** The chart of the stock turned to landscape on its 五日 tab, once the five days came. */
    private ActivityController<StockChartScreen> fiveDayInLandscape(StockVo vo) throws Exception {
        ActivityController<StockChartScreen> controller = openChart(vo);
        StockVo stock = controller.get().fragment.stockVo;
        waitFor(() -> stock.getMinLength() == 15);
        turn(controller, "+land");
        controller.get().findViewById(R.id.ctrl_bottom_5day).performClick();
        waitFor(() -> stock.getFiveDayDatas()[0] != null);
        return controller;
    }

    /** 五日's volume bars are coloured by the minute's price against the one before (the day's first against the close before it). */
    @Test
    public void fiveDayVolumeBarsFollowThePrices() throws Exception {
        ActivityController<StockChartScreen> controller = fiveDayInLandscape(new StockVo("浦发银行", "SH600000", 1, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View volumes = controller.get().fragment.chartContainer.getFiveDayChartContainer().getTradeVolumnView();
        List<Integer> colors = new ArrayList<>();
        volumes.draw(new Canvas(Bitmap.createBitmap(volumes.getWidth(), volumes.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                if (paint.getStrokeWidth() == 3f) {
                    colors.add(paint.getColor());
                }
            }
        });
        // Dec 9 (bars 10 to 19) from the close 10.08 before it: 10.08 (flat, up), 10.10 (up), 10.10, then 10.08 (down)
        assertEquals(colors.get(10), colors.get(11));
        assertEquals(colors.get(10), colors.get(12));
        assertTrue(!colors.get(10).equals(colors.get(13)));
        RuntimeEnvironment.setQualifiers("+port");
    }

    @Test
    public void chipsShowBesideTheDayBars() throws Exception {
        ActivityController<StockChartScreen> controller = openChart(new StockVo("浦发银行", "SH600000", 1, false));
        StockChartScreen screen = controller.get();
        StockChartFragment fragment = screen.fragment;
        StockVo stock = fragment.stockVo;
        waitFor(() -> stock.getCp() == 1000);
        turn(controller, "+land");
        View chips = screen.findViewById(R.id.right_layout);
        assertEquals(View.GONE, chips.getVisibility()); // not on the minute chart
        screen.findViewById(R.id.ctrl_bottom_dayskLine).performClick();
        assertEquals(View.VISIBLE, chips.getVisibility());
        chips.performClick();
        View cost = ((ViewGroup) fragment.chartContainer.getParent()).getChildAt(2);
        assertTrue(cost instanceof StockCostDistributionView);
        assertEquals(View.VISIBLE, cost.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chengben_close_image).getVisibility());
        // one distribution a bar; after today's, the chips' average cost 9.98 and all of them below the close 10.20
        waitFor(() -> stock.getKChart3010List().size() == 10);
        StockVo.Api3010Item today = stock.getKChart3010List().get(9);
        assertEquals("9.98", today.averageCost);
        assertEquals(100, today.profit_rate);
        screen.findViewById(R.id.ctrl_bottom_minute).performClick();
        assertEquals(View.GONE, cost.getVisibility());
        screen.findViewById(R.id.ctrl_bottom_dayskLine).performClick();
        assertEquals(View.VISIBLE, cost.getVisibility());
        chips.performClick();
        assertEquals(View.GONE, cost.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
    }

    @Test
    public void weekMonthAndMinuteBars() throws Exception {
        ActivityController<StockChartScreen> controller = openChart(new StockVo("平安银行", "SZ000001", 1, false));
        StockChartScreen screen = controller.get();
        StockVo stock = screen.fragment.stockVo;
        waitFor(() -> stock.getCp() == 1150);
        turn(controller, "+land");
        // weeks of market.txt's days, each dated its last day: Dec 1-4, 7-11 and today (the 14th)
        int[][] bars = bars(screen, R.id.ctrl_bottom_weeksLine);
        assertEquals(3, bars.length);
        assertArrayEquals(new int[]{20261211, 1135, 1160, 1131, 1150}, Arrays.copyOf(bars[1], 5));
        assertArrayEquals(new int[]{20261214, 1120, 1160, 1115, 1130}, Arrays.copyOf(bars(screen, R.id.ctrl_bottom_monthsLine)[0], 5));
        // 分钟's periods: 5 minutes' bars of the earlier days' minutes and today's, dated MMddHHmm
        TextView minutes = (TextView) screen.findViewById(R.id.ctrl_bottom_fenzhong);
        screen.findViewById(R.id.ctrl_bottom_fenzhong_layout).performClick();
        ((ViewGroup) screen.fragment.popupWindow.getContentView()).getChildAt(1).performClick();
        waitFor(() -> stock.getKData() != null);
        assertEquals(11, stock.getKData().length);
        assertArrayEquals(new int[]{12140945, 1134, 1134, 1130, 1130}, Arrays.copyOf(stock.getKData()[10], 5));
        assertEquals("5分", minutes.getText().toString());
        assertTrue(minutes.isSelected());
        // opened and closed with no pick: the period stays
        screen.findViewById(R.id.ctrl_bottom_fenzhong_layout).performClick();
        screen.fragment.popupWindow.dismiss();
        assertEquals("5分", minutes.getText().toString());
        screen.findViewById(R.id.ctrl_bottom_fenzhong_layout).performClick();
        ((ViewGroup) screen.fragment.popupWindow.getContentView()).getChildAt(4).performClick();
        waitFor(() -> stock.getKData() != null);
        assertArrayEquals(new int[]{12081030, 1149, 1160, 1142, 1155}, Arrays.copyOf(stock.getKData()[0], 5));
        assertEquals("60分", minutes.getText().toString());
        assertEquals(10, bars(screen, R.id.ctrl_bottom_dayskLine).length);
        assertEquals("分钟", minutes.getText().toString());
        RuntimeEnvironment.setQualifiers("+port");
    }

    /** The chart screen of a stock, as the program opens it for a picked stock. */
    private static ActivityController<StockChartScreen> openChart(StockVo stock) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), StockNavigator.STOCK_CHART_SCREEN);
        intent.putExtra("stock_vo", stock);
        return Robolectric.buildActivity(StockChartScreen.class, intent).setup();
    }

    /** The phone turned (qualifiers "+land" or "+port"); the screen handles the turn itself. */
    private static void turn(ActivityController<StockChartScreen> controller, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    /** Lays a chart out and draws it (it must not fail). */
    private static void draw(View chart) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps a tab of the bar; the bars that come for it. */
    private static int[][] bars(StockChartScreen screen, int tab) throws InterruptedException {
        screen.findViewById(tab).performClick();
        waitFor(() -> screen.fragment.stockVo.getKData() != null);
        return screen.fragment.stockVo.getKData();
    }
}
