/*
 * Drives the level-2 queue screen against a local quote server. The activity is started with code
 * and name extras, and the test waits for the queue list to fill. It checks one sell row and one
 * buy row, then taps the buy level and waits for the popup's order grid to fill. The server is
 * started before each test and stopped after it.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The level-2 queue screen opened as a caller would (extras "code" and "name"; nothing in the tree
 * opens it): the 3012/1000 queue of the quote stand-in (SH600000, latest 10.20) fills the rows from
 * 卖5 down to 买5, and a tap on 买1 asks 3012/1001 for that level's orders (1226 hands: 500, 500, 226).
 */
@RunWith(RobolectricTestRunner.class)
public class ThousandsTradeQueueScreenTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text of the TextView with the given id inside a row view. A missing id or a view
     * that is not a TextView throws an exception rather than failing an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheQueueRowsAndALevelsOrders() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThousandsTradeQueueScreen.class);
        intent.putExtra("code", "SH600000");
        intent.putExtra("name", "浦发银行");
        ThousandsTradeQueueScreen screen = Robolectric.buildActivity(ThousandsTradeQueueScreen.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.trade_queue_listview);
        // The rows arrive after setup, so the loop idles the main looper every 50 ms until the
        // adapter has rows or 15 s pass. On time-out the count check below fails with 0.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // There are ten rows: five sell levels at positions 0 to 4, with 卖5 first, and five buy
        // levels at 5 to 9, so 买1 sits at position 5.
        assertEquals(10, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("卖5", text(top, R.id.text1));
        assertEquals("10.25", text(top, R.id.text2));
        View buy1 = list.getAdapter().getView(5, null, list);
        assertEquals("买1", text(buy1, R.id.text1));
        assertEquals("10.19", text(buy1, R.id.text2));
        // The 1226 hands are three orders (500 + 500 + 226), which is the count checked next and
        // the grid's size later.
        assertEquals("1226", text(buy1, R.id.text3));
        assertEquals("3", text(buy1, R.id.text5));

        // Passing the row view with position 5 and id 5 fires the list's item listener as a tap on
        // 买1 would.
        list.performItemClick(buy1, 5, 5);
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The grid is the third child of the popup's first inner group, so a change to that layout
        // breaks this cast.
        GridView orders = (GridView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(2);
        end = System.currentTimeMillis() + 15000;
        while (orders.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Grid position 2 is the last of the three orders, 226.
        assertEquals(3, orders.getAdapter().getCount());
        assertEquals("226", ((TextView) orders.getAdapter().getView(2, null, orders).findViewById(R.id.text)).getText().toString());
    }
}
