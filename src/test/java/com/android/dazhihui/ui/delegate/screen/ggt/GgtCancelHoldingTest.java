/*
 * Tests HK connect cancel and holdings by driving the real screens. openFromMenu builds the HK
 * connect menu, taps the item whose label matches and builds the screen it started. buy places a
 * 100-share order for 00700 through the buy screen and waits for the server's answer. firstRow
 * polls a screen until its TradeTableBaseFragment has loaded a row. Each test logs in and buys;
 * the price (300.000 waits, 416.400 fills) decides which screen should reflect the order. tearDown
 * resets the menu's cached items and stops the server.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * HK connect cancel and capital against the trade stand-in, each screen opened from the HK connect
 * menu after a trade login: an order below the price waits and the cancel list (12656) cancels it
 * (12652), which today's orders (12658, as the day's query tab lists them) then show, with the shareholder account the order
 * was sent with; a filled buy shows in the capital and holdings screen (12666 / 12654).
 */
@RunWith(RobolectricTestRunner.class)
public class GgtCancelHoldingTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        GgtTradeMenu.items17 = null;
        stopTradeServer(server);
    }

    /** Taps the item of the HK connect (Shanghai) menu; the screen it opens. */
    private static FragmentActivity openFromMenu(int label) {
        // sh_sz_type 0 selects the Shanghai menu.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // A row matches only if its text ends with a dot followed by the label, so a label that
        // merely ends another item's wording does not match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith("." + menu.getString(label))) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
            }
        }
        // The menu starts either the buy screen or a query screen; the class is read from the
        // started intent so the matching activity gets built.
        Intent next = shadowOf(menu).getNextStartedActivity();
        Class<? extends FragmentActivity> type = next.getComponent().getClassName().equals(GgtEntrust.class.getName())
                ? GgtEntrust.class : GgtQuiryActivity.class;
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Buys 100 shares of 00700 at the price given and confirms; waits for the server's answer. */
    private static void buy(String price) throws Exception {
        final FragmentActivity entrust = openFromMenu(R.string.SH_AND_HK_ENTRUST_BUY);
        ((EditText) entrust.findViewById(R.id.ggt_et_code)).setText("00700");
        ((EditText) entrust.findViewById(R.id.et_price)).setText(price);
        ((EditText) entrust.findViewById(R.id.et_num)).setText("100");
        // The first dialog is the order confirmation; the wait ends at the next, different dialog,
        // the server's answer, so callers can inspect results right away.
        entrust.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(entrust);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(entrust) != null && dialogOf(entrust) != confirm);
    }

    /** The first row of the screen's table, once loaded. */
    private static Hashtable<?, ?> firstRow(final FragmentActivity screen, final TradeTableBaseFragment[] table) throws Exception {
        // A one-element array lets the lambda hand the row out, since captured locals must be
        // effectively final.
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        // Each poll rescans the fragments because the table fragment may be added after setup; the
        // last TradeTableBaseFragment found is kept in table[0] for later row clicks.
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeTableBaseFragment) {
                    table[0] = (TradeTableBaseFragment) f;
                    row[0] = table[0].getRowData(0);
                }
            }
            // A row missing its 1036 value does not end the wait.
            return row[0] != null && row[0].get("1036") != null;
        });
        return row[0];
    }

    @Test
    public void cancelShowsInTodaysOrders() throws Exception {
        login();
        // 300.000 is below the 416.400 that fills in the other test, so this order stays open and
        // can be cancelled.
        buy("300.000");

        final FragmentActivity cancel = openFromMenu(R.string.SH_AND_HK_ENTRUST_CANCEL);
        TradeTableBaseFragment[] table = new TradeTableBaseFragment[1];
        assertEquals("00700", firstRow(cancel, table).get("1036"));
        assertEquals("A000010001", firstRow(cancel, table).get("1019")); // the account it was sent with, 沪港通's
        // Calls the row click handler directly, as a tap on the first row would; it raises the
        // cancel confirmation.
        table[0].onRowClick(null, 0, new String[] {"代码"}, new String[] {"1036"});
        final BaseDialog ask = dialogOf(cancel);
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(cancel) != null && dialogOf(cancel) != ask);
        assertEquals("撤单成功", dialogOf(cancel).content);

        // Opened directly by intent: id_Mark 12658 with mark_type 1 makes GgtQuiryActivity list
        // today's orders.
        Intent query = new Intent(RuntimeEnvironment.getApplication(), GgtQuiryActivity.class).putExtra("id_Mark", 12658)
                .putExtra("mark_type", 1).putExtra("sh_sz_type", 0).putExtra("name_Mark", "当日委托");
        FragmentActivity today = Robolectric.buildActivity(GgtQuiryActivity.class, query).setup().get();
        // firstRow overwrites table[0] with this screen's table fragment.
        assertEquals("已撤单", firstRow(today, table).get("1043"));
    }

    @Test
    public void filledBuyShowsInHoldings() throws Exception {
        login();
        // At 416.400 the buy fills, so it appears in holdings.
        buy("416.400");

        // SUPPORT_GGT_VERSION_NEW: the HK funds (12666) above the holdings (12654)
        FragmentActivity holdings = openFromMenu(R.string.SH_AND_HK_CAPTIAL);
        final TextView value = (TextView) holdings.findViewById(R.id.tv_capital_market_value);
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) holdings.findViewById(R.id.rvCc);
        // Funds and holdings arrive separately, so the wait needs both: the market value leaving
        // "--" and exactly one holding row.
        waitFor(() -> !"--".equals(value.getText().toString()) && rows.getAdapter().getItemCount() == 1);
        // 100 shares at 416.40 give the market value 41640.00, and available 58360.00 plus
        // 41640.00 adds up to 100000.00.
        assertEquals("可用 58360.00 可取 -- 市值 41640.00 盈亏 0.00 ", com.android.dazhihui.TradeTestSupport.texts(
                (View) holdings.findViewById(R.id.tv_capital_available).getParent()) + com.android.dazhihui.TradeTestSupport.texts((View) value.getParent()));
        // 41640.00 is 100 × 416.40; both prices are 416.40, so the row shows 0.00 and 0.00%.
        assertEquals("腾讯控股 41640.00 0.00 0.00% 100 100 416.40 416.40", com.android.dazhihui.TradeTestSupport.texts(rows).trim());
    }
}
