/*
 * Drives the reverse repo screens under Robolectric. Each test builds NationalDebtMain, clicks its
 * lending button, and builds the next activity by hand from the intent the shadow recorded,
 * because Robolectric only records startActivity calls. Quote and trade servers are started inside
 * a test and stopped in its finally block. waitFor polls until their asynchronous answers reach
 * the views. The trade session is cleared after every test, so a login made in one test cannot
 * change the refusal checked in another.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.openFromTradeMenu;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The reverse repo home leads to lending, which refuses to lend without a shareholder account and lists the varieties of
 * both markets; opened from the
 * trade menu's 国债逆回购 after a trade login, R-001 asked by its bare code shows the quote stand-in's queue (2940), its days
 * and the days its cash is usable and can be taken out (11146), fee and profit; its loan is taken by the trade stand-in
 * (11116) and shows in the query tab's 当日委托 (11134).
 */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtMainTest {
    /**
     * TradeSession keeps its login state statically across tests in the same JVM, so it must be
     * reset after each one.
     */
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void lendingWithoutAccountIsRefused() {
        // No server is started and the session is clear here, so the lending screen has no
        // shareholder account to match the order against.
        NationalDebtMain main = Robolectric.buildActivity(NationalDebtMain.class, new Intent()).setup().get();
        // Runs the tasks posted to the main looper so the home finishes setting up before its
        // button is clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_transactions).performClick();

        // The shadow hands back the intent the click tried to start; it is checked for the lending
        // class and then used to build that screen.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionLending.class.getName(), next.getComponent().getClassName());
        TransactionLending lending = Robolectric.buildActivity(TransactionLending.class, next).setup().get();
        // The refusal comes out as a toast, not a dialog, so it is read back through ShadowToast.
        lending.findViewById(R.id.operate_btn).performClick();
        assertEquals("没有匹配的股东账号，无法交易。", ShadowToast.getTextOfLatestToast());
    }

    /** The lending's header button opens the varieties: the quote stand-in's repo lists, Shanghai (52) then Shenzhen (54). */
    @Test
    public void varietiesOfBothMarketsAreListed() throws Exception {
        // Started before any screen is built so requests sent during setup can reach it, and
        // stopped in the finally block so a failed assertion does not leave it running.
        com.android.dazhihui.stub.QuoteServer quote = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        try {
            NationalDebtMain main = Robolectric.buildActivity(NationalDebtMain.class, new Intent()).setup().get();
            main.findViewById(R.id.btn_transactions).performClick();
            TransactionLending lending = Robolectric.buildActivity(TransactionLending.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            lending.findViewById(R.id.head_right_image).performClick();
            final NationalDebtTradingVariety varieties = Robolectric.buildActivity(NationalDebtTradingVariety.class,
                    Shadows.shadowOf(lending).getNextStartedActivity()).setup().get();
            // Polls until the answer fills the list; the Shanghai list holds two entries, and the
            // first is 204001, 1天期, at an annual rate of 1.890.
            waitFor(() -> varieties.stocks.size() == 2);
            assertEquals("204001 1天期 1.890", varieties.stocks.get(0).stockCode + " " + varieties.stocks.get(0).showName
                    + " " + varieties.stocks.get(0).annualRate);
            // The second wait also expects two entries. It is the first row's code, 131801 instead
            // of 204001, that shows the Shenzhen list has replaced the Shanghai one.
            varieties.findViewById(R.id.lay_sz).performClick();
            waitFor(() -> varieties.stocks.size() == 2);
            assertEquals("131801 7天期", varieties.stocks.get(0).stockCode + " " + varieties.stocks.get(0).showName);
        } finally {
            quote.stop();
        }
    }

    @Test
    public void lendingShowsInTheQueryTab() throws Exception {
        // The trade server answers the account, order and day queries, and the quote server
        // supplies the buy-one price, so both must be up.
        TradeServer server = startTradeServer();
        com.android.dazhihui.stub.QuoteServer quote = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        try {
            // The home is built from the intent that the trade menu's 国债逆回购 entry starts, so it
            // opens with the session that path sets up.
            NationalDebtMain main = Robolectric.buildActivity(NationalDebtMain.class,
                    openFromTradeMenu("国债逆回购", NationalDebtMain.class)).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("我要借出", ((TextView) main.findViewById(R.id.btn_transactions)).getText().toString());
            // the list style's button (卡片) only on the cancel tab, which it switches
            assertEquals(android.view.View.GONE, main.findViewById(R.id.head_right_image).getVisibility());
            main.findViewById(R.id.btn_transactions).performClick();
            final TransactionLending lending = Robolectric.buildActivity(TransactionLending.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) lending.findViewById(R.id.et_code)).setText("131810");
            final TextView can = (TextView) lending.findViewById(R.id.tv_can);
            // Waits for the 可借 prefix that the answer produces, then checks the full text: 1000
            // units for 131810.
            waitFor(() -> can.getText().toString().startsWith("可借"));
            assertEquals("可借1000张", can.getText().toString());
            final TextView buy1 = (TextView) lending.findViewById(R.id.tv_buy1_price);
            // The buy-one price comes from the quote server, separately from the trade answer, so
            // it gets its own wait; the buy_1 row must then begin with the same 1.854.
            waitFor(() -> buy1.length() > 0);
            assertEquals("1.854", buy1.getText().toString());
            assertTrue(com.android.dazhihui.TradeTestSupport.texts(lending.findViewById(R.id.buy_1)).startsWith("买一 1.854 "));
            ((EditText) lending.findViewById(R.id.et_rate)).setText("2.500");
            ((EditText) lending.findViewById(R.id.et_num)).setText("10");
            // Runs tasks posted with delays of up to one second after the rate and amount edits.
            // These fill the day count, fee and expected profit: 1 day, 0.01元 and 0.07元 for 10
            // units at 2.500.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals("1 0.01元 0.07元", ((TextView) lending.findViewById(R.id.tv_actual_day)).getText() + " "
                    + ((TextView) lending.findViewById(R.id.tv_fee)).getText() + " " + ((TextView) lending.findViewById(R.id.tv_expectProfit)).getText());
            // its cash is usable the day it ends (6210) and can be taken out the day after (6209)
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy/MM/dd");
            // The expected dates are built from the current time plus 86400000 ms and plus 2 ×
            // 86400000 ms, formatted as yyyy/MM/dd. This gives tomorrow for usable and the day
            // after for withdrawable.
            assertEquals(day.format(new java.util.Date(System.currentTimeMillis() + 86400000L)) + " " + day.format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L)),
                    ((TextView) lending.findViewById(R.id.tv_use)).getText() + " " + ((TextView) lending.findViewById(R.id.tv_get)).getText());
            // The operate button only opens a confirmation dialog; the order is sent when its
            // confirm button is clicked.
            lending.findViewById(R.id.operate_btn).performClick();
            final BaseDialog confirm = dialogOf(lending);
            confirm.getView().findViewById(R.id.confirm).performClick();
            // Requires a dialog that is not the confirmation and whose content is set, which is
            // the server's acceptance carrying the contract number.
            waitFor(() -> dialogOf(lending) != confirm && dialogOf(lending) != null && dialogOf(lending).content != null);
            assertTrue(dialogOf(lending).content.startsWith("委托请求提交成功。合同号为："));

            // The home's 查询 button shows the query tab; its 当日委托 lists today's orders (11134).
            main.findViewById(R.id.btn_query).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Tag "2" is the one the home's query tab is found under after the click; its lv list
            // holds the query entries, with 当日委托 first.
            ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.lv);
            assertEquals("当日委托", menu.getAdapter().getItem(0));
            // performItemClick on a fresh row view fires the list's listener as a tap would, and
            // that listener starts TradeQueryActivity, which started() reads back.
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            TradeQueryActivity orders = Robolectric.buildActivity(TradeQueryActivity.class,
                    started(main, TradeQueryActivity.class)).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            TradeQueryFragment list = null;
            // Scans the query activity's fragments for the TradeQueryFragment; the loop keeps the
            // last match.
            for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeQueryFragment) {
                    list = (TradeQueryFragment) f;
                }
            }
            final TradeQueryFragment table = list;
            // tableLayout may still be null when polling starts, so it is checked before its data
            // model; exactly one row is expected, the loan just placed.
            waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
            // Fields 1036 and 1041 of that row must hold the code and rate typed on the lending
            // screen, 131810 and 2.500.
            assertEquals("131810 2.500", table.getRowData(0).get("1036") + " " + table.getRowData(0).get("1041"));
        } finally {
            // Both servers are stopped in the finally block, so a failed assertion still frees
            // them for later tests.
            quote.stop();
            stopTradeServer(server);
        }
    }
}
