/*
 * Drives the OTC trading screens end to end under Robolectric, with a trade server started before
 * each test and stopped after it. The tests that talk to the server first log in and build
 * OtcMenu. They then use clickMenuItem to get the Intent for a labelled item and build the target
 * activity from that Intent. Replies arrive asynchronously, so each step polls with waitFor until
 * a list holds the expected row count or a new dialog replaces the confirmation. The order and
 * cancelList helpers hold the entry and cancel-list flows that the later tests share.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenuTest;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The OTC menu against the trade stand-in: after a trade login its subscription item opens the OTC
 * order screen, where a product code looked up (12692) and an amount make an order (12694) that
 * the server accepts with a contract number; the menu's today's orders query (12702) then lists it, and 当日成交 (12704)
 * shows it with its labelled values under its title.
 * Its OTC开户 opens an account with a registrar of no account yet, which is then listed as opened.
 * A subscription without a product code is refused before anything is sent. 赎回 shows the shares of the product held (12124 1026 67).
 * OTC 撤单 (12698) lists the day's orders until 理财撤单 (12608) cancels them: a purchase whose shares are redeemed only after its redemption.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcMenuTest {
    /**
     * Kept between setUp and tearDown so that the instance stopped is the one that was started.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including a failing one, so no server is left running into the
        // next test.
        stopTradeServer(server);
    }


    @Test
    public void subscriptionReachesTheServerAndShowsInTodaysOrders() throws Exception {
        login();
        // setup() takes the activity through create, start and resume, so its menu exists before
        // clickMenuItem looks up an item by its label.
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        // The Intent is only returned here; the test checks its target class and then builds that
        // activity itself.
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_OTCRG));
        assertEquals(OtcEntrust.class.getName(), open.getComponent().getClassName());
        final OtcEntrust screen = Robolectric.buildActivity(OtcEntrust.class, open).setup().get();
        final EditText name = (EditText) screen.findViewById(R.id.et_name);
        ((EditText) screen.findViewById(R.id.et_code)).setText("880001");
        // The name is filled only once the product lookup answers, so the test waits on its length
        // instead of asserting right after setText.
        waitFor(() -> name.length() > 0);
        assertEquals("稳健收益1号", name.getText().toString());
        ((EditText) screen.findViewById(R.id.et_amount)).setText("5000");
        screen.findViewById(R.id.btn_subscription).performClick();
        // The first dialog after the click is the confirmation; pressing its confirm button is
        // what sends the order.
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The reply must be a different dialog instance with content set; a bare non-null check
        // would match the confirmation that is still showing.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));

        Intent query = clickMenuItem(menu, menu.getString(R.string.HZ_OTCDRWT));
        // OtcQuery serves several queries, and this extra is how the menu item picks the one it
        // runs.
        assertEquals(12702, query.getIntExtra("screenId", 0));
        final OtcQuery orders = Robolectric.buildActivity(OtcQuery.class, query).setup().get();
        // Idling the main looper lets the fragment transaction commit, so findFragmentById can
        // find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        final OtcQueryFragment list = (OtcQueryFragment) orders.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        assertNotNull(list);
        // tableLayout stays null until the fragment's view exists, so it is null-checked before
        // its size is read.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() == 1);
        assertEquals(1, list.tableLayout.getDataModel().size());

        // 当日成交 (12704) shows it in the columns of the login's dictionary (12705)
        final OtcQuery deals = Robolectric.buildActivity(OtcQuery.class, clickMenuItem(menu, menu.getString(R.string.HZ_OTCDRCJ))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The same OtcQuery activity is reused here, and its title shows which query the menu item
        // chose.
        assertEquals("当日成交", ((TextView) deals.findViewById(R.id.head_title)).getText().toString());
        final OtcQueryFragment dealList = (OtcQueryFragment) deals.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> dealList.tableLayout != null && dealList.tableLayout.getDataModel().size() == 1);
        ListView cards = (ListView) dealList.getView().findViewById(android.R.id.list);
        String card = com.android.dazhihui.TradeTestSupport.texts(cards.getAdapter().getView(1, null, cards)); // row 0: the pull list's header
        // Passing card as the message prints the whole card text if the check fails.
        assertTrue(card, card.contains("委托金额 5000.00") && card.contains("业务名称 认购"));
    }

    @Test
    public void registrarAccountIsOpenedAndListedAsOpened() throws Exception {
        login();
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        final OtcFragmentActivity screen = Robolectric.buildActivity(OtcFragmentActivity.class,
                clickMenuItem(menu, menu.getString(R.string.HZ_OTCKH))).setup().get();
        // Same looper idle as in the first test, needed before the fragment can be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final OtcInstitution page = (OtcInstitution) screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // The registrars with no account yet (12898), the first one picked for 开户 (12900).
        waitFor(() -> page.tableLayout != null && page.tableLayout.getDataModel().size() == 2);
        screen.findViewById(R.id.btn_add).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The reply is told apart from the confirmation by instance, and it must carry content
        // before it is compared.
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertEquals("登记机构880001开户成功", dialogOf(screen).content);
        // Switches the page to the opened-accounts list; waiting for one row means only the newly
        // opened registrar is listed.
        screen.findViewById(R.id.rb_open).performClick();
        waitFor(() -> page.tableLayout.getDataModel().size() == 1);
        assertEquals("TA880001", page.getRowData(0).get("1115"));
    }

    @Test
    public void redemptionShowsTheSharesHeld() throws Exception {
        login();
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        // The order reply is ignored; the redemption screen's lookup below is the check.
        order(menu, R.string.HZ_OTCSG, "4100"); // 4000 shares at 1.0250

        final OtcEntrust sell = Robolectric.buildActivity(OtcEntrust.class, clickMenuItem(menu, menu.getString(R.string.HZ_OTCSH))).setup().get();
        ((EditText) sell.findViewById(R.id.et_code)).setText("880002");
        // On the redemption screen this field is filled after the code lookup, and the test reads
        // the held shares from it.
        final EditText held = (EditText) sell.findViewById(R.id.et_available_funds);
        waitFor(() -> held.length() > 0);
        // Shown with two decimals, so 4000 shares read as 4000.00.
        assertEquals("4000.00", held.getText().toString());
    }

    /** An OTC order of 880002 from the menu's item; the message that answers it. */
    private static String order(OtcMenu menu, int item, String amount) throws Exception {
        // The screen comes from whichever item is passed, so one helper places both 申购 and 赎回
        // orders; btn_subscription submits in both cases.
        final OtcEntrust screen = Robolectric.buildActivity(OtcEntrust.class, clickMenuItem(menu, menu.getString(item))).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("880002");
        // Waits for both the name and the available figure, so the amount is entered only after
        // the lookup has completed.
        waitFor(() -> ((EditText) screen.findViewById(R.id.et_name)).length() > 0 && ((EditText) screen.findViewById(R.id.et_available_funds)).length() > 0);
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        screen.findViewById(R.id.btn_subscription).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Unlike the first test, this does not wait for content to be non-null, so the returned
        // message may be null.
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null);
        return dialogOf(screen).content;
    }

    /** OTC 撤单 (12698) as the menu opens it, once it lists n orders. */
    private static OtcQueryFragment cancelList(OtcMenu menu, int n) throws Exception {
        OtcQuery screen = Robolectric.buildActivity(OtcQuery.class, clickMenuItem(menu, menu.getString(R.string.HZ_OTCCD))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final OtcQueryFragment list = (OtcQueryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // Polls for exactly n rows, so a call with 0 waits for the list to empty.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() == n);
        return list;
    }

    @Test
    public void cancelListHoldsTheDaysOrdersUntilCancelled() throws Exception {
        login();
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        order(menu, R.string.HZ_OTCSG, "4100"); // 4000 shares at 1.0250, all redeemed
        order(menu, R.string.HZ_OTCSH, "4000");
        // The orders are listed in the order they were placed: the purchase in row 0, the
        // redemption in row 1.
        OtcQueryFragment list = cancelList(menu, 2);
        assertEquals("申购 4100.00 赎回 4000.00", list.getRowData(0).get("1027") + " " + list.getRowData(0).get("1040") + " "
                + list.getRowData(1).get("1027") + " " + list.getRowData(1).get("1040"));
        // 理财撤单 (12608) refuses the purchase while its shares are redeemed, takes the redemption back, then the purchase
        final FinancialQueryFragment rows = FinancialMenuTest.cancelList(2);
        final android.app.Activity cancel = rows.getActivity();
        // Each step is {row tapped, expected message, rows left}. Tapping row 0 (the purchase) is
        // refused and leaves 2 rows. Tapping row 1 (the redemption) succeeds and leaves 1 row.
        // Tapping row 0 again now cancels the purchase and leaves 0 rows.
        for (String[] step : new String[][] {{"0", "份额已不足，不能撤单", "2"}, {"1", "撤单成功", "1"}, {"0", "撤单成功", "0"}}) {
            ((ListView) rows.tableLayout.findViewById(R.id.table_list)).performItemClick(null, Integer.parseInt(step[0]), 0);
            final BaseDialog ask = dialogOf(cancel);
            ask.getView().findViewById(R.id.confirm).performClick();
            // The wait also requires the row count to match, so the message is checked only after
            // the list has refreshed.
            waitFor(() -> dialogOf(cancel) != ask && dialogOf(cancel) != null && rows.tableLayout.getDataModel().size() == Integer.parseInt(step[2]));
            assertEquals(step[1], dialogOf(cancel).content);
        }
        // Confirms that cancels made through the financial list also empty the OTC 撤单 list.
        cancelList(menu, 0);
    }

    @Test
    public void subscriptionWithoutCodeIsRefusedBeforeSending() {
        // Built directly, without login or the menu, so the screenId extra the menu would supply
        // is set by hand.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OtcEntrust.class).putExtra("screenId", 16385);
        OtcEntrust screen = Robolectric.buildActivity(OtcEntrust.class, open).setup().get();
        screen.findViewById(R.id.btn_subscription).performClick();
        // The refusal is checked synchronously with no waitFor, since it must show as a toast
        // straight from the click.
        assertEquals("请输入6位产品代码。", ShadowToast.getTextOfLatestToast());
    }
}
