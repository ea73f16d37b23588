package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Repaying through the repayment menu (MarginHKHQMenu): selling stock to repay (卖券还款, 12026 kind 5)
 * pays off a financing debt and buying stock to return (买券还券, kind 4) a short debt; and a waiting
 * credit order cancelled from the cancel tab of the credit trade screen (12136) leaves its list.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginRepayTest {
    private TradeServer server;
    private BrowserActivity host;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        host = login();
        TradeSession.tradeType = 1;
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /** The screen the menu's (last) item named text starts. */
    private static <T extends Activity> T open(Activity menu, ListView list, String text, Class<T> screen) {
        int item = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(text)) {
                item = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** 100 shares of 600000 at the price the quote fills in (or price), confirmed; the answer shown. */
    private static String order(final Activity screen, String price) throws Exception {
        final EditText priceView = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        waitFor(() -> priceView.length() > 0);
        if (price != null) {
            priceView.setText(price);
        }
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm && dialogOf(screen).content != null);
        String answer = dialogOf(screen).content;
        dialogOf(screen).dismissAllowingStateLoss();
        return answer;
    }

    /** The margin menu's financing buy (2) or short sell (3) of 100 shares of 600000. */
    private void borrow(int item) throws Exception {
        MarginMenuMainFragmentNew menu = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        menu.menuAdapter.itemClickListener.onItemClick(null, null, item, item);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen2.class.getName(), intent.getComponent().getClassName());
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(order(screen, null).startsWith("委托请求提交成功"));
    }

    /** The repayment menu's item named by string res, its order of 100 shares of 600000 at the latest price. */
    private static void repay(int res) throws Exception {
        MarginHKHQMenu menu = Robolectric.buildActivity(MarginHKHQMenu.class).setup().get();
        MarginCommonScreen2 screen = open(menu, (ListView) menu.findViewById(R.id.listview), menu.getString(res), MarginCommonScreen2.class);
        String answer = order(screen, null);
        assertTrue(answer, answer.startsWith("委托请求提交成功"));
    }

    /** The debt query menu's item once it lists rows rows. */
    private static MarginQueryFragment debts(int item, final int rows) throws Exception {
        MarginDebtQueryMenu menu = Robolectric.buildActivity(MarginDebtQueryMenu.class).setup().get();
        MarginQueryActivity query = open(menu, (ListView) menu.findViewById(R.id.lv), menu.getString(item), MarginQueryActivity.class);
        final MarginQueryFragment list = (MarginQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // The table gets a background once the answer is shown (the "no record" one when it is empty).
        waitFor(() -> list.tableLayout != null && list.tableLayout.getBackground() != null);
        assertEquals(rows, list.tableLayout.getDataModel().size());
        return list;
    }

    /** The debt query menu's item (open debts) once it lists rows debts: what the first still owes (1568). */
    private static double owed(int item, final int rows) throws Exception {
        return rows == 0 ? debts(item, 0).tableLayout.getRowCount() : Double.parseDouble(debts(item, rows).getRowData(0).get("1568"));
    }

    @Test
    public void sellToRepayPaysTheFinancingDebt() throws Exception {
        borrow(2);
        assertTrue(owed(R.string.MarginDebtQueryMenu_WLJRZFZ, 1) > 0);
        repay(R.string.MarginMenuMain_MQHK);
        // Paid off, the debt is no longer open.
        owed(R.string.MarginDebtQueryMenu_WLJRZFZ, 0);
    }

    /**
     * The financing debt paid off by selling shows among the paid-off debts (已了结融资负债, 12322: its amount and the day it was
     * paid off, in the columns of the login's dictionary) and the debt changes (负债变动流水, 12320): made, then repaid to 0.
     */
    @Test
    public void paidOffDebtShowsAmongThePaidOffOnesAndInTheChanges() throws Exception {
        borrow(2);
        repay(R.string.MarginMenuMain_MQHK);
        MarginQueryFragment paid = debts(R.string.MarginDebtQueryMenu_YLJRZFZ, 1);
        String[] row = paid.tableLayout.getDataModel().get(0).values;
        assertEquals("[浦发银行, " + paid.getRowData(0).get("1042") + ", 10.20, 100, 1020.00, " + paid.getRowData(0).get("1039") + ", "
                + com.android.dazhihui.ui.delegate.model.TradeSession.getDate(0) + "]", java.util.Arrays.toString(row));
        MarginQueryFragment changes = debts(R.string.MarginCommonQueryMenu_FZBDLS, 2);
        assertEquals("融资买入", changes.getRowData(0).get("1027"));
        assertEquals("卖券还款", changes.getRowData(1).get("1027"));
        assertEquals("0.00", changes.getRowData(1).get("1568"));
    }

    @Test
    public void buyToReturnPaysTheShortDebt() throws Exception {
        borrow(3);
        assertEquals(100, owed(R.string.MarginDebtQueryMenu_WLJRQFZ, 1), 0);
        repay(R.string.MarginMenuMain_MQHQ);
        owed(R.string.MarginDebtQueryMenu_WLJRQFZ, 0);
    }

    @Test
    public void cancelledCreditOrderLeavesTheCancelList() throws Exception {
        MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class,
                new Intent().putExtra("type", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Below the latest price the collateral buy waits.
        assertTrue(order(screen, "9.00").startsWith("委托请求提交成功"));
        screen.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment orders = (MarginQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        ListView rows = (ListView) orders.tableLayout.findViewById(R.id.table_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> orders.tableLayout.getDataModel().size() == 0);
        assertEquals(0, orders.tableLayout.getDataModel().size());
    }
}
