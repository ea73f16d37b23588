/*
 * Places two buy-to-open orders for contract 10001234 against a local trade server, then opens the
 * options query screen on a function number and reads its table. The 0.1250 order is expected to
 * fill and the 0.1000 one to stay 已报, so today's deals hold one row and the order history holds
 * two. Each test logs in and sets TradeSession.tradeType to 2 before ordering. tearDown clears
 * that static state so later tests do not inherit it.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The options menu's today's deals (当日成交, 12576) list the order that filled, not the one still waiting, in the
 * columns of the login's dictionary.
 */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsDealsTest {
    /**
     * A new server is started for each test and stopped in tearDown, so orders from one test never
     * show in another.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // The session and tradeType are static, so without this reset a later test would start
        // logged in and in options mode.
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /** A buy to open of 10001234 on the screen the menu's 买入开仓 opens. */
    private static void buyToOpen(String price, String count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsPosActivity.class)
                .putExtra("type", 0).putExtra("postype", 0);
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs any work it posted before the fields are touched.
        final StockOptionsPosActivity screen = Robolectric.buildActivity(StockOptionsPosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10001234");
        // The name fills only after the quote for the typed code comes back. Price and count are
        // entered after that point.
        waitFor(() -> name.length() > 0);
        ((EditText) screen.findViewById(R.id.stock_price_et)).setText(price);
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText(count);
        screen.findViewById(R.id.operate_btn).performClick();
        // The first click only raises a confirmation dialog; nothing is sent until its confirm
        // button is pressed.
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The reply arrives as a new dialog, so the wait needs one that is not the confirmation
        // and that already has content.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        // The dialog text is the failure message, so a refused order shows the server's own words.
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains("委托请求提交成功"));
    }

    @Test
    public void todaysDealsListTheFilledOrder() throws Exception {
        login();
        // Trade type 2 is the options mode the order and query screens read. It is set before any
        // of them opens.
        TradeSession.tradeType = 2;
        // At 0.1250 this order meets the contract's price and deals. At 0.1000 the next one waits,
        // so only this one may appear among the deals.
        buyToOpen("0.1250", "2");
        buyToOpen("0.1000", "3");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsQuiryNew.class)
                .putExtra("id_Mark", 12576).putExtra("mark_type", 4097).putExtra("name_Mark", "当日成交");
        StockOptionsQuiryNew query = Robolectric.buildActivity(StockOptionsQuiryNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final StockOptionsQueryFragment deals = (StockOptionsQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // Rows arrive asynchronously. The wait ends at the first nonempty table, and the exact
        // count of one is checked next.
        waitFor(() -> deals.tableLayout != null && deals.tableLayout.getDataModel().size() > 0);
        assertEquals(1, deals.tableLayout.getDataModel().size());
        // Field 1040 carries the dealt count, 2 here, which tells the filled order apart from the
        // resting order of 3.
        assertEquals("2", deals.getRowData(0).get("1040"));
        // The columns of the login's dictionary (12577): the contract's name first, its business, ..., its code last.
        String[] row = deals.tableLayout.getDataModel().get(0).values;
        assertEquals("50ETF购3月2800", row[0]);
        assertEquals("买入开仓", row[1]);
        assertEquals("10001234", row[row.length - 1]);
    }

    /** The options menu's 历史委托 (12588) and 历史成交 (12590), over the last week as they open: today's two orders, the one dealt. */
    @Test
    public void historyListsTheOrdersAndTheDeal() throws Exception {
        login();
        TradeSession.tradeType = 2;
        buyToOpen("0.1250", "2");
        buyToOpen("0.1000", "3");
        // getDate(0) gives today's date as the rows print it, since both orders were placed today.
        String day = com.android.dazhihui.ui.delegate.model.TradeSession.getDate(0);
        String[] orders = rows(12588, "历史委托", 2);
        // The second row should be the resting 0.1000 order of 3, still 已报.
        assertTrue(orders[1], orders[1].startsWith("50ETF购3月2800 " + day + " 买入开仓 0.1000 3 已报 "));
        String[] deals = rows(12590, "历史成交", 1);
        // The single deal row should run name, date, business, price 0.1250, count 2 and 已成交, and
        // end with the contract code.
        assertTrue(deals[0], deals[0].startsWith("50ETF购3月2800 " + day + " 买入开仓 0.1250 2 已成交 ") && deals[0].endsWith(" 10001234"));
    }

    /** The cells of the rows of the options query idMark (named name) once it shows count rows. */
    private static String[] rows(int idMark, String name, final int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsQuiryNew.class)
                .putExtra("id_Mark", idMark).putExtra("mark_type", 4097).putExtra("name_Mark", name);
        StockOptionsQuiryNew query = Robolectric.buildActivity(StockOptionsQuiryNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final StockOptionsQueryFragment list = (StockOptionsQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // The wait requires the exact row count rather than any rows, so a table still loading is
        // not read.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getRowCount() == count);
        String[] rows = new String[list.tableLayout.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            // The cells are joined with single spaces, which the startsWith prefixes in the tests
            // depend on.
            rows[i] = String.join(" ", list.tableLayout.getDataModel().get(i).values);
        }
        assertEquals(count, rows.length);
        return rows;
    }
}
