package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The self-stock table: the user's self stocks show as rows with their quotes from the stand-in, each
 * value under the header that names it, the 涨幅 column sorts them, and a stock deleted from the list
 * leaves the table on the next refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfSelectedStockScreenTest {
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
    public void selfStocksShowSortAndDelete() throws Exception {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        manager.clearLocalSelfStockVector();
        manager.addSelfStock("SZ000002", "万科A");
        manager.addSelfStock("SH600000", "浦发银行");
        manager.addSelfStock("SZ000001", "平安银行");

        SelfSelectedStockScreen screen = Robolectric.buildActivity(SelfSelectedStockScreen.class).setup().get();
        TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.table_tableLayout);
        assertEquals("平安银行 浦发银行 万科A", waitForRows(table, 3));
        assertEquals("10.20", table.getDataModel().get(1).values[1]);
        // Each column under the header that names it: 27600 hands for about 27.89 million yuan.
        ViewGroup header = (ViewGroup) table.findViewById(R.id.table_header);
        assertEquals("总手 总额", ((TextView) header.getChildAt(5)).getText() + " " + ((TextView) header.getChildAt(6)).getText());
        assertEquals("2.76万 2790.00万", table.getDataModel().get(1).values[5] + " " + table.getDataModel().get(1).values[6]);
        // 涨速: 10.11 five minutes ago, 10.20 now.
        assertEquals("0.88%", table.getDataModel().get(1).values[10]);

        // 涨幅, largest first
        ((ViewGroup) table.findViewById(R.id.table_header)).getChildAt(2).performClick();
        assertEquals("万科A 浦发银行 平安银行", names(table));

        manager.removeSelfStock("SH600000");
        screen.findViewById(R.id.head_menu_more).performClick();
        assertEquals("万科A 平安银行", waitForRows(table, 2));
    }

    @Test
    public void lastStockDeletedElsewhereLeavesOnReturn() throws Exception {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        manager.clearLocalSelfStockVector();
        manager.addSelfStock("SH600000", "浦发银行");
        ActivityController<SelfSelectedStockScreen> controller = Robolectric.buildActivity(SelfSelectedStockScreen.class).setup();
        TableLayoutGroup table = (TableLayoutGroup) controller.get().findViewById(R.id.table_tableLayout);
        assertEquals("浦发银行", waitForRows(table, 1));

        // deleted on another screen, then back to this one
        controller.pause().stop();
        manager.removeSelfStock("SH600000");
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, table.getRowCount());
    }

    private static String waitForRows(TableLayoutGroup table, int count) throws InterruptedException {
        // idle() keeps the looper's clock still, so no request times out while a loaded machine
        // answers slowly.
        long end = System.currentTimeMillis() + 15000;
        while ((table.getRowCount() != count || table.getDataModel().get(0).values[1].equals("--"))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return names(table);
    }

    private static String names(TableLayoutGroup table) {
        StringBuilder b = new StringBuilder();
        for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
            b.append(b.length() == 0 ? "" : " ").append(row.values[0]);
        }
        return b.toString();
    }
}
