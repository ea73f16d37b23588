/*
 * Two tests run the same flow through orderAndQuery, differing only in the tab index: 0 for buy,
 * and 1 for sell, which also clicks tv_sell. The flow logs in, types a code, waits for the price
 * to fill, enters a quantity, confirms, and waits for the result dialog. It then opens the query
 * tab, clicks its first menu row, and builds the TradeQueryActivity from the captured intent; its
 * list must show one order. A trade server is started before each test and stopped after it.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The after-hours fixed-price screen (ChuangPanhouCommonStock): an order on its buy or sell tab
 * (TechnologyEntrust, 22038) reaches the trade stand-in and shows in its query tab's today's orders
 * (TradeQueryMenu type 3 -> TradeQueryActivity 22064, Shenzhen market).
 */
@RunWith(RobolectricTestRunner.class)
public class ChuangPanhouCommonStockTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static void orderAndQuery(int tab) throws Exception {
        login();
        final ChuangPanhouCommonStock screen = Robolectric.buildActivity(ChuangPanhouCommonStock.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The buy form shows by default, so only the sell case clicks its tab and runs the looper
        // to attach the other form.
        if (tab == 1) {
            screen.findViewById(R.id.tv_sell).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Form fragments are tagged with their tab index as a string, so tag "0" or "1" finds the
        // buy or sell form.
        View form = screen.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
        final EditText price = (EditText) form.findViewById(R.id.et_price);
        ((EditText) form.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("000001");
        // The test waits until et_price is filled, which shows that the code lookup has answered,
        // before it enters the quantity and sends the order.
        waitFor(() -> price.length() > 0);
        ((EditText) form.findViewById(R.id.et_num)).setText("100");
        form.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The result counts only when the shown dialog is not the confirmation dialog and has a
        // message.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));

        screen.findViewById(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TradeQueryMenu menu = (TradeQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("3");
        // The first menu row is built through the adapter and its click listener called directly,
        // so no layout pass is needed. The activity it starts is captured, not launched.
        View row = menu.adapter.getView(0, null, menu.listView);
        menu.listView.getOnItemClickListener().onItemClick(menu.listView, row, 0, 0);
        Intent query = shadowOf(screen).getNextStartedActivity();
        // id_Mark confirms that the first row opens the today's-orders query.
        assertEquals(22064, query.getIntExtra("id_Mark", 0));
        // Robolectric records the started intent but does not run it, so the query screen is built
        // by hand from that intent.
        TradeQueryActivity orders = Robolectric.buildActivity(TradeQueryActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TradeQueryFragment list = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeQueryFragment) {
                list = (TradeQueryFragment) f;
            }
        }
        final TradeQueryFragment table = list;
        // The orders arrive asynchronously, so the test waits until the table exists and holds
        // exactly the one order just placed.
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
        assertEquals(1, table.tableLayout.getDataModel().size());
    }

    @Test
    public void afterHoursBuyShowsInTodaysOrders() throws Exception {
        orderAndQuery(0);
    }

    @Test
    public void afterHoursSellShowsInTodaysOrders() throws Exception {
        orderAndQuery(1);
    }
}
