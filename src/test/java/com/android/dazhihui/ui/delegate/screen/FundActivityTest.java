/*
 * Runs fund trading flows against a TradeServer started before each test. openFundHome logs in,
 * sends the QSID=31200 link through EntrustLauncher, builds FundActivity from the intent recorded
 * for it and waits for the held-fund list, so every test begins from that home. From there the
 * tests reach the redeem screen by tapping the fund row, the cancel table by 撤单, and the fund menu
 * by 更多, and they check the texts that come back from the server. Each next Activity is built by
 * hand from the intent the previous one started.
 */
package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.texts;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.account.EntrustLauncher;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The fund home as a page's link "QSID=31200" opens it after a trade login: it lists the fund held (11906, in the
 * columns of the login's dictionary 11907) with its value and profit, their totals as 基金总资产 and 浮动盈亏 (11104), and its 更多 opens the fund menu; a tap on the fund opens its redeem,
 * where 1000 of its 3000 shares are redeemed (11900, 1088 2) and more than are left are refused by the server; the home's 撤单
 * cancels one of two redemptions of the day (11902), its shares given back, and 历史成交 (11912) lists the other. The menu's
 * 基金认购 of the fund in its subscription period (11916 1338 01) stays 认购 and is listed as 认购 in 委托查询; a fund open for
 * both (11) turns the form into 申购.
 */
@RunWith(RobolectricTestRunner.class)
public class FundActivityTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * Returns only after the adapter holds two rows, the title row and the one fund, so callers
     * can read row 1 at once.
     */
    private static FundActivity openFundHome() throws Exception {
        BrowserActivity front = login();
        EntrustLauncher.startEntrust(front, new EntrustLauncher("QSID=31200&code="), true);
        // Robolectric records started intents but does not start the activities, so the home is
        // built from the intent taken from the shadow of front.
        FundActivity home = Robolectric.buildActivity(FundActivity.class, shadowOf(front).getNextStartedActivity()).setup().get();
        final ListView funds = (ListView) home.findViewById(R.id.my_fund_list);
        waitFor(() -> funds.getAdapter().getCount() == 2);
        return home;
    }

    @Test
    public void homeListsTheFundHeldAndOpensItsMenu() throws Exception {
        FundActivity home = openFundHome();
        ListView funds = (ListView) home.findViewById(R.id.my_fund_list);
        // Row 0 is the list's title.
        android.view.View row = funds.getAdapter().getView(1, null, funds);
        // The three cells are joined with spaces: the name, value 3600.00 and profit 300.00.
        assertEquals("示例成长基金 3600.00 300.00", ((TextView) row.findViewById(R.id.fund_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.fund_value)).getText() + " " + ((TextView) row.findViewById(R.id.fund_benefit)).getText());
        // 基金总资产 (11104's 1266): the funds' value
        assertEquals("3600.00", ((TextView) home.findViewById(R.id.total_fund)).getText().toString());
        // 浮动盈亏 (11104's 6099): the funds' profit, not the stocks'
        assertEquals("300.00", ((TextView) home.findViewById(R.id.total_balance)).getText().toString());
        home.findViewById(R.id.fund_menu_more).performClick();
        // Only the started intent is checked; the fund menu itself is not built here.
        assertEquals(FundMenu.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Redeems shares on the redeem screen and waits for the server's answer. */
    private static String redeem(final FundFragmentActivity screen, String shares) throws Exception {
        ((EditText) screen.findViewById(R.id.fe_tx2)).setText(shares);
        // fe_btn opens a confirm dialog first, and the order goes out only after its confirm is
        // clicked.
        screen.findViewById(R.id.fe_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The reply dialog gets its text from the server's answer, so the wait needs a dialog that
        // is not the confirm and that has content.
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        String answer = dialogOf(screen).content;
        // Dismissing the reply keeps it from being found by dialogOf in the next call.
        dialogOf(screen).dismiss();
        return answer;
    }

    @Test
    public void fundRowRedeemsItsShares() throws Exception {
        FundActivity home = openFundHome();
        ListView funds = (ListView) home.findViewById(R.id.my_fund_list);
        // Position 1 is the fund row, since row 0 is the title; the click starts the redeem
        // screen.
        funds.performItemClick(funds.getAdapter().getView(1, null, funds), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        final FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        final TextView limit = (TextView) screen.findViewById(R.id.fe_tx4);
        waitFor(() -> limit.length() > 0);
        // texts joins the text of fe_tx4's parent row: the label, 3000.00 shares and 全部, ending in
        // a space.
        assertEquals("可赎份额 3000.00 全部 ", texts((android.view.View) limit.getParent()));
        assertEquals("委托请求提交成功。合同号为：1001", redeem(screen, "1000"));

        ((EditText) screen.findViewById(R.id.fe_tx1)).setText("000001");
        waitFor(() -> limit.length() > 0);
        assertEquals("2000.00", limit.getText().toString());
        // 5000 is above the 2000 left, so the server refuses, and its reason text is the reply.
        assertEquals("可赎回份额不足", redeem(screen, "5000"));
    }

    /** Today's fund orders stay cancellable (11908 1214 1): the home's 撤单, in its table, cancels one (11902), giving its shares back. */
    @Test
    public void redemptionIsCancelled() throws Exception {
        FundActivity home = openFundHome();
        ListView funds = (ListView) home.findViewById(R.id.my_fund_list);
        funds.performItemClick(funds.getAdapter().getView(1, null, funds), 1, 1);
        final FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.fe_tx4)).length() > 0);
        // Two redemptions on the same day, 1000 and then 500, leave 1500 of the 3000 shares.
        redeem(screen, "1000");
        ((EditText) screen.findViewById(R.id.fe_tx1)).setText("000001");
        // This wait makes sure the first redemption has lowered the limit before the second one is
        // sent.
        waitFor(() -> "2000.00".equals(((TextView) screen.findViewById(R.id.fe_tx4)).getText().toString()));
        redeem(screen, "500");
        home.findViewById(R.id.fund_menu_chedan).performClick();
        final FundFragmentActivity cancel = Robolectric.buildActivity(FundFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The header's right image loads the table, and one row is expected for each redemption.
        cancel.findViewById(R.id.head_right_image).performClick();
        final ListView rows = (ListView) cancel.findViewById(R.id.table_list);
        waitFor(() -> rows.getChildCount() == 2);
        // Row 0 is the 1000-share redemption, as the reply's 1000.00 returned shows.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final BaseDialog confirm = dialogOf(cancel);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(cancel) != confirm && dialogOf(cancel) != null && dialogOf(cancel).content != null);
        assertEquals("撤单成功，退回份额1000.00份", dialogOf(cancel).content);
        // The cancelled order leaves the table, so one row remains.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, rows.getChildCount());
        ((EditText) screen.findViewById(R.id.fe_tx1)).setText("000001");
        // 3000 minus 1000 minus 500 is 1500; getting back the cancelled 1000 makes 2500.00
        // redeemable.
        waitFor(() -> "2500.00".equals(((TextView) screen.findViewById(R.id.fe_tx4)).getText().toString()));
        assertEquals("2500.00", ((TextView) screen.findViewById(R.id.fe_tx4)).getText().toString());
        // 历史成交 (11912, columns 11913) lists the redemption left, not the one cancelled
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        final FundFragmentActivity deals = Robolectric.buildActivity(FundFragmentActivity.class,
                clickMenuItem(menu, menu.getString(R.string.HZ_LSCJ))).setup().get();
        waitFor(() -> texts(deals.getWindow().getDecorView()).contains("1002"));
        String shown = texts(deals.getWindow().getDecorView()).replaceAll("\\s+", " ");
        // Whitespace is collapsed so that a row reads as one line; deal 1002 must be listed and
        // contract 1001, the cancelled one, must not.
        assertTrue(shown, shown.contains("1002 000001 示例成长基金 赎回 600.00") && !shown.contains(" 1001 "));
    }

    @Test
    public void subscriptionOfANewFundStaysSubscription() throws Exception {
        FundActivity home = openFundHome();
        home.findViewById(R.id.fund_menu_more).performClick();
        FundMenu menu = Robolectric.buildActivity(FundMenu.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final FundEntrust screen = Robolectric.buildActivity(FundEntrust.class, clickMenuItem(menu, menu.getString(R.string.HZ_JJRG))).setup().get();
        // On this screen fe_tx4 holds the fund name, filled after the code lookup answers.
        final TextView name = (TextView) screen.findViewById(R.id.fe_tx4);
        TextView button = (TextView) screen.findViewById(R.id.fe_btn);
        ((EditText) screen.findViewById(R.id.fe_tx1)).setText("000001");
        waitFor(() -> name.length() > 0);
        // The button text follows the fund looked up: 000001 gives 申购 and 006001 gives 认购, so the
        // second wait is on the name changing to 示例新发基金.
        assertEquals("申购", button.getText().toString());
        ((EditText) screen.findViewById(R.id.fe_tx1)).setText("006001");
        waitFor(() -> "示例新发基金".equals(name.getText().toString()));
        assertEquals("认购", button.getText().toString());
        assertTrue(texts(screen.getWindow().getDecorView()).contains("基金认购"));
        ((EditText) screen.findViewById(R.id.fe_tx2)).setText("1000");
        button.performClick();
        final BaseDialog confirm = dialogOf(screen);
        // The confirm wording follows the button and asks 是否认购.
        assertEquals("是否认购?", confirm.content);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertEquals("委托请求提交成功。合同号为：1001", dialogOf(screen).content);
        // 委托查询 opens from the same menu and must list the subscription as 认购, with the state 已报.
        final FundFragmentActivity orders = Robolectric.buildActivity(FundFragmentActivity.class, clickMenuItem(menu, menu.getString(R.string.HZ_WTCX))).setup().get();
        waitFor(() -> texts(orders.getWindow().getDecorView()).contains("006001"));
        String shown = texts(orders.getWindow().getDecorView()).replaceAll("\\s+", " ");
        assertTrue(shown, shown.contains("1001 006001 示例新发基金 认购 1000.00 已报"));
    }
}
