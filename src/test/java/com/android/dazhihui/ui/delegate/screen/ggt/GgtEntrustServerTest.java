/*
 * Follows an HK connect buy from the real trade login screen to the query screens that list it.
 * setUp starts the trade server and fills AccountCache.commInfo. loginAndBuy logs account 10001 in
 * through the login screen, waits for the session, then buys 100 shares of 00700 at 416.400 and
 * waits for the server's answer. Each test then opens a query screen by intent and polls its
 * GgtQueryFragment until a first row appears. tearDown clears the session and the menu cache
 * before stopping the server, so the next test starts logged out.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/** After a trade login an HK connect buy reaches the trade stand-in and shows in today's orders. */
@RunWith(RobolectricTestRunner.class)
public class GgtEntrustServerTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // Set before any screen is built, so whatever reads this cache during login sees these
        // values.
        AccountCache.commInfo = new String[] {"13800000000", "888888"};
    }

    @After
    public void tearDown() throws Exception {
        // The session is static, so clearing it keeps one test's login out of the next.
        TradeSession.clearSession();
        GgtTradeMenu.items17 = null;
        server.stop();
    }

    /** The trade login, then a buy of 100 shares of 00700 at 416.400 (its price: it deals). */
    private static void loginAndBuy() throws Exception {
        TradeLogin login = TradeTestSupport.openLogin(0);
        ((DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText("10001");
        ((EditText) login.findViewById(R.id.et_passwords)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // Login completes asynchronously; opening the buy screen earlier would find no session.
        waitFor(() -> TradeSession.isLoggedIn());

        Intent buy = new Intent(RuntimeEnvironment.getApplication(), GgtEntrust.class).putExtra("type", 0).putExtra("sh_sz_type", 0);
        // type 0 is the buy mode, the same value GgtTradeMenuTest sees the menu's buy item send.
        final GgtEntrust entrust = Robolectric.buildActivity(GgtEntrust.class, buy).setup().get();
        ((EditText) entrust.findViewById(R.id.ggt_et_code)).setText("00700");
        ((EditText) entrust.findViewById(R.id.et_price)).setText("416.400");
        ((EditText) entrust.findViewById(R.id.et_num)).setText("100");
        entrust.findViewById(R.id.btn_entrust).performClick();
        // The confirmation comes first; the wait ends only at a different dialog, the server's
        // reply.
        final BaseDialog confirm = dialogOf(entrust);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(entrust) != null && dialogOf(entrust) != confirm);
        // startsWith is used because the message goes on after its first sentence.
        assertTrue(dialogOf(entrust).content.startsWith("委托请求提交成功。"));
    }

    /** The cells of the first row of the HK connect table the screen shows, once it has one. */
    private static String firstRow(Intent open) throws Exception {
        // Builds whatever activity class the intent names, so one helper serves both
        // GgtTabFragmentActivity and GgtQuiryActivity.
        final android.support.v4.app.FragmentActivity screen = (android.support.v4.app.FragmentActivity) Robolectric.buildActivity(
                (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName()), open).setup().get();
        final String[][] row = new String[1][];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Cells come from the table layout's data model, the strings shown on screen. A
                // fragment with no table, or with no rows yet, keeps the poll going.
                if (f instanceof GgtQueryFragment && ((GgtQueryFragment) f).tableLayout != null && ((GgtQueryFragment) f).tableLayout.getRowCount() > 0) {
                    row[0] = ((GgtQueryFragment) f).tableLayout.getDataModel().get(0).values;
                }
            }
            return row[0] != null;
        });
        // Cells are joined with single spaces, e.g. "腾讯控股 <day> 买入 416.40 100 A000010001".
        return String.join(" ", row[0]);
    }

    @Test
    public void buyShowsInTodaysOrders() throws Exception {
        loginAndBuy();
        Intent query = new Intent(RuntimeEnvironment.getApplication(), GgtQuiryActivity.class).putExtra("id_Mark", 12658)
                .putExtra("mark_type", 1).putExtra("sh_sz_type", 0).putExtra("name_Mark", "当日委托");
        final GgtQuiryActivity screen = Robolectric.buildActivity(GgtQuiryActivity.class, query).setup().get();
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof GgtQueryFragment) {
                    row[0] = ((GgtQueryFragment) f).getRowData(0);
                }
            }
            return row[0] != null;
        });
        assertEquals("00700", row[0].get("1036"));
    }

    /** The dealt buy shows in 历史查询 (its first tab, 历史委托: 12662) and 交割单查询 (12676), in the columns of the login's dictionary. */
    @Test
    public void dealtBuyShowsInTheHistoryAndTheDeliveries() throws Exception {
        loginAndBuy();
        // The expected day comes from the session rather than the test's clock.
        String day = TradeSession.getDate(0);
        // No id_Mark is given: the tab screen opens on its first tab, 历史委托.
        Intent history = new Intent(RuntimeEnvironment.getApplication(), GgtTabFragmentActivity.class)
                .putExtra("sh_sz_type", 0).putExtra("name_Mark", "历史查询");
        assertEquals("腾讯控股 " + day + " 买入 416.40 100 A000010001", firstRow(history));
        Intent deliveries = new Intent(RuntimeEnvironment.getApplication(), GgtQuiryActivity.class).putExtra("id_Mark", 12676)
                .putExtra("mark_type", 1).putExtra("sh_sz_type", 0).putExtra("name_Mark", "交割单查询");
        // 100 × 416.40 gives the 41640.00 amount; the last column is its negative, with 0.00 in
        // between.
        assertEquals("腾讯控股 " + day + " 证券买入 416.40 100 41640.00 0.00 -41640.00", firstRow(deliveries));
    }
}
