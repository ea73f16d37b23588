package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * Financing, short selling and repaying against the trade stand-in's debts, through the screens as the
 * margin menu (financing buy, short sell), the special credit menu (cash repayment) and the debt query
 * menu open them: a financing buy shows in the open financing debts (12126), a short sell in the open
 * short debts (12028), a cash repayment (12026 kind 5) reduces the financing debt, and a repayment
 * without an amount is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginDebtTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /** The margin menu's item (2 financing buy, 3 short sell) after a credit login: the screen it starts. */
    private static MarginCommonScreen2 openFromMarginMenu(BrowserActivity host, int item) {
        MarginMenuMainFragmentNew menu = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        menu.menuAdapter.itemClickListener.onItemClick(null, null, item, item);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen2.class.getName(), intent.getComponent().getClassName());
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** 100 shares of 600000 at the latest price the quote fills in (so the order fills at once). */
    private static void order(final MarginCommonScreen2 screen) throws Exception {
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        waitFor(() -> price.length() > 0);
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
        dialogOf(screen).dismissAllowingStateLoss();
    }

    /** Clicks the item of a menu list whose text is that string, and returns the activity it starts. */
    private static Intent click(Activity menu, ListView list, int item) {
        String text = menu.getString(item);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(text)) {
                position = i;
            }
        }
        assertTrue(text, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The debt query menu's item (open financing or short debts): its list once loaded with rows rows. */
    private static MarginQueryFragment debts(int item, final int rows) throws Exception {
        MarginDebtQueryMenu menu = Robolectric.buildActivity(MarginDebtQueryMenu.class).setup().get();
        Intent intent = click(menu, (ListView) menu.findViewById(R.id.lv), item);
        assertEquals(MarginQueryActivity.class.getName(), intent.getComponent().getClassName());
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment list = (MarginQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() == rows);
        assertEquals(rows, list.tableLayout.getDataModel().size());
        return list;
    }

    /** The special credit menu's cash repayment (现金还款): MarginCommonScreen2 on the direct repayment form. */
    private static MarginCommonScreen2 openCashRepayment() {
        return openDirect(R.string.MarginSprcialMenu_XJHK);
    }

    /** The special credit menu's direct repayment item (cash 现金还款, stock 现券还券) on MarginDirectEntrust. */
    private static MarginCommonScreen2 openDirect(int item) {
        MarginSpecialMenu menu = Robolectric.buildActivity(MarginSpecialMenu.class).setup().get();
        Intent intent = click(menu, (ListView) menu.findViewById(R.id.listview), item);
        assertEquals(MarginCommonScreen2.class.getName(), intent.getComponent().getClassName());
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content) instanceof MarginDirectEntrust);
        return screen;
    }

    @Test
    public void financingBuyShowsInTheDebtQuery() throws Exception {
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        order(openFromMarginMenu(host, 2));

        MarginQueryFragment debts = debts(R.string.MarginDebtQueryMenu_WLJRZFZ, 1);
        assertEquals("600000", debts.getRowData(0).get("1036"));
        assertTrue(Double.parseDouble(debts.getRowData(0).get("1568")) > 0);
    }

    @Test
    public void shortSellShowsInTheDebtQuery() throws Exception {
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        order(openFromMarginMenu(host, 3));

        MarginQueryFragment debts = debts(R.string.MarginDebtQueryMenu_WLJRQFZ, 1);
        assertEquals("600000", debts.getRowData(0).get("1036"));
        assertEquals("100", debts.getRowData(0).get("1568"));
    }

    @Test
    public void cashRepaymentReducesTheDebt() throws Exception {
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        order(openFromMarginMenu(host, 2));
        double owed = Double.parseDouble(debts(R.string.MarginDebtQueryMenu_WLJRZFZ, 1).getRowData(0).get("1568"));

        final MarginCommonScreen2 screen = openCashRepayment();
        ((EditText) screen.findViewById(R.id.et_hkje)).setText("100");
        screen.findViewById(R.id.btn_zjhk).performClick();
        final BaseDialog confirm = dialogOf(screen);
        assertNotNull(confirm);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains("委托请求提交成功"));

        double left = Double.parseDouble(debts(R.string.MarginDebtQueryMenu_WLJRZFZ, 1).getRowData(0).get("1568"));
        assertEquals(owed - 100, left, 0.005);
    }

    @Test
    public void stockRepaymentReducesTheShortDebt() throws Exception {
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        order(openFromMarginMenu(host, 3));

        final MarginCommonScreen2 screen = openDirect(R.string.MarginSprcialMenu_XQHQ);
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        // The stock's quote (11102) picks its account, then 12124 fills in the most that can be returned.
        final EditText most = (EditText) screen.findViewById(R.id.et_ava_back);
        waitFor(() -> most.length() > 0);
        assertEquals("100", most.getText().toString());
        // the stock's name stands beside its code, in the 证券代码 row
        assertEquals("证券代码 600000 浦发银行 ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) screen.findViewById(R.id.et_code).getParent()));
        ((EditText) screen.findViewById(R.id.et_captial)).setText("40");
        // each value has its label beside it (the hints no longer show once filled)
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(screen.findViewById(R.id.ll_zjhq)).contains("最大可还 100 需还券量 100 还券数量 40 "));
        screen.findViewById(R.id.btn_zjhq).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains("委托请求提交成功"));

        assertEquals("60", debts(R.string.MarginDebtQueryMenu_WLJRQFZ, 1).getRowData(0).get("1568"));
    }

    @Test
    public void creditLimitShowsWhatFinancingUsed() throws Exception {
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        order(openFromMarginMenu(host, 2));
        double owed = Double.parseDouble(debts(R.string.MarginDebtQueryMenu_WLJRZFZ, 1).getRowData(0).get("1568"));

        // The credit screen's query tab: its menu opens the credit limit (12352).
        MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class,
                new Intent(host, MarginCommonScreen.class).putExtra("type", 0)).setup().get();
        screen.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        MarginCommonQueryMenu menu = (MarginCommonQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4");
        int item = java.util.Arrays.asList(menu.menuItems).indexOf(screen.getString(R.string.MarginCommonQueryMenu_XYSXCX));
        menu.listView.performItemClick(menu.listView.getAdapter().getView(item, null, menu.listView), item, item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreditLimitQuiry.class.getName(), intent.getComponent().getClassName());
        CreditLimitQuiry limits = Robolectric.buildActivity(CreditLimitQuiry.class, intent).setup().get();
        final ListView list = (ListView) limits.findViewById(R.id.lv_credit_limit);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 8);
        // 融资已用信用额度 (7th) is the debt, 可用信用额度 (9th) what is left of the limit.
        assertEquals(owed, Double.parseDouble((String) list.getAdapter().getItem(6)), 0.005);
        assertEquals(500000 - owed, Double.parseDouble((String) list.getAdapter().getItem(8)), 0.005);
    }

    @Test
    public void cashRepaymentWithoutAnAmountIsRefusedBeforeSending() throws Exception {
        login();
        TradeSession.tradeType = 1;
        MarginCommonScreen2 screen = openCashRepayment();
        screen.findViewById(R.id.btn_zjhk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("　　还款金额必须填写。", dialogOf(screen).content);
    }
}
