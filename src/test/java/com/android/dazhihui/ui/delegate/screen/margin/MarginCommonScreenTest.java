package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.QuoteTestSupport.startQuoteServer;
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The credit trade screen against the trade stand-in: after a credit login a collateral buy typed on
 * the buy tab (titled 买入; TradeEntrustMain hosting the credit order form) reaches the server (12026), the
 * holdings tab's funds (12132) hold its money, and the waiting order shows on the cancel tab (12140) and
 * in today's orders (12138) that the query tab's menu opens; a holding tapped in the form's table, a
 * price level tapped (from the quote stand-in) and the half-quantity button make an order that the
 * holding then shows;
 * an order without code, price and amount is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginCommonScreenTest {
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

    private static MarginCommonScreen openBuyTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginCommonScreen.class).putExtra("type", 0);
        MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void collateralBuyShowsInTheQueries() throws Exception {
        // The credit login (communication id and password, account 10001 of trade.txt).
        login();
        TradeSession.tradeType = 1;

        final MarginCommonScreen screen = openBuyTab();
        // the buy tab's title
        assertEquals("买入", ((DzhHeader) screen.findViewById(R.id.trade_header)).getTitleView().getText().toString());
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        // The quote (11102) fills in the price and picks the Shanghai account; below the latest price the order waits.
        waitFor(() -> price.length() > 0);
        // with the code and the quote's price, what may be bought (12124: 100000.00 at 10.20)
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_ava_num)).length() > 4);
        assertEquals("可买9800股", ((TextView) screen.findViewById(R.id.tv_ava_num)).getText().toString());
        price.setText("9.00");
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
        dialogOf(screen).dismissAllowingStateLoss();

        // The holdings tab's funds are the credit account's (12132): 900.00 of 100000.00 held for the order.
        screen.findViewById(R.id.tv_cc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView available = (TextView) screen.findViewById(R.id.tv_capital_available);
        waitFor(() -> "99100.00".equals(available.getText().toString()));
        assertEquals("99100.00", available.getText().toString());

        // The cancel tab lists the cancellable credit orders (12140).
        screen.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment orders = (MarginQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        assertEquals(1, orders.tableLayout.getDataModel().size());

        // The query tab's menu opens today's orders (12138).
        screen.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        MarginCommonQueryMenu menu = (MarginCommonQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4");
        int item = java.util.Arrays.asList(menu.menuItems).indexOf(screen.getString(R.string.MarginCommonQueryMenu_DRWT));
        menu.listView.performItemClick(menu.listView.getAdapter().getView(item, null, menu.listView), item, item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MarginQueryActivity.class.getName(), intent.getComponent().getClassName());
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment today = (MarginQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> today.tableLayout != null && today.tableLayout.getDataModel().size() == 1);
        assertEquals(1, today.tableLayout.getDataModel().size());
    }

    @Test
    public void holdingLevelAndHalfQuantityTappedMakeTheOrder() throws Exception {
        QuoteServer quote = startQuoteServer();
        login();
        TradeSession.tradeType = 1;
        final MarginCommonScreen screen = openBuyTab();
        final MarginGeneralEntrust form = (MarginGeneralEntrust) screen.getSupportFragmentManager().findFragmentByTag("0")
                .getChildFragmentManager().getFragments().get(0);
        waitFor(() -> form.tableGroup.getDataModel().size() > 0);
        int row = heldRow(form);
        final String held = form.tableGroup.getDataModel().get(row).values[1];
        ListView rows = (ListView) form.tableGroup.findViewById(R.id.table_list);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        final TextView sellTwo = (TextView) screen.findViewById(R.id.tvSell_2);
        waitFor(() -> !"--".equals(sellTwo.getText().toString()) && form.amountEdit != null);
        screen.findViewById(R.id.llSell_2).performClick();
        screen.findViewById(R.id.btnHalf).performClick();
        assertEquals(sellTwo.getText().toString(), form.priceInput.getText().toString());
        final int bought = Integer.parseInt(form.countInput.getText().toString());
        assertEquals(Integer.parseInt(form.amountEdit) / 200 * 100, bought);
        screen.findViewById(R.id.btn_entrust).performClick();
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        // above the latest price it fills at once: the holding has the shares bought
        final String expected = String.valueOf(Integer.parseInt(held) + bought);
        waitFor(() -> expected.equals(form.tableGroup.getDataModel().get(heldRow(form)).values[1]));
        assertEquals(expected, form.tableGroup.getDataModel().get(heldRow(form)).values[1]);
        quote.stop();
    }

    /** The row of the holding of 600000 in the form's table (1060 held is its second column). */
    private static int heldRow(MarginGeneralEntrust form) {
        int row = 0;
        while (!"600000".equals(form.tableGroup.getDataModel().get(row).stockCode)) {
            row++;
        }
        return row;
    }

    /** A waiting collateral buy's 撤单并买入 (cancel tab, 12136) opens the buy tab again with its stock and Shenzhen account on the form. */
    @Test
    public void cancelAndBuyOpensTheFormWithTheStock() throws Exception {
        login();
        TradeSession.tradeType = 1;
        final MarginCommonScreen screen = openBuyTab();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("000002");
        waitFor(() -> price.length() > 0);
        price.setText("7.90");
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null);
        dialogOf(screen).dismissAllowingStateLoss();

        screen.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment orders = (MarginQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        ListView rows = (ListView) orders.tableLayout.findViewById(R.id.table_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        final BaseDialog ask = dialogOf(screen);
        assertEquals("撤单并买入", ((TextView) ask.getView().findViewById(R.id.confirm2_style2)).getText().toString());
        ask.getView().findViewById(R.id.confirm2_style2).performClick();
        waitFor(() -> dialogOf(screen) != ask && dialogOf(screen) != null);
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        Intent again = com.android.dazhihui.TradeTestSupport.started(screen, MarginCommonScreen.class);
        MarginCommonScreen buy = Robolectric.buildActivity(MarginCommonScreen.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000002", ((EditText) buy.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).getText().toString());
        final android.widget.EditText account = ((com.android.dazhihui.ui.widget.DropDownEditTextView) buy.findViewById(R.id.sp_account)).getEditText();
        waitFor(() -> account.getText().toString().endsWith("0100010001"));
        assertEquals("深圳A股 0100010001", account.getText().toString());
    }

    /** On the cancel tab the header's 卡片/列表 names what the tab shows (the cards or the table), and each tap switches both. */
    @Test
    public void cardButtonSwitchesTheCancelTab() throws Exception {
        login();
        TradeSession.tradeType = 1;
        MarginCommonScreen screen = openBuyTab();
        screen.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View orders = screen.getSupportFragmentManager().findFragmentByTag("2").getView();
        for (int tap = 0; tap < 2; tap++) {
            boolean cards = com.android.dazhihui.AppSettings.getInstance().viewMode == com.android.dazhihui.ui.screen.ViewMode.ORIGINAL;
            assertEquals(cards, orders.findViewById(R.id.cardlist_listview).isShown());
            assertEquals(!cards, orders.findViewById(R.id.tableLayout).isShown());
            screen.findViewById(R.id.head_more).performClick();
        }
    }

    @Test
    public void emptyCollateralBuyIsRefusedBeforeSending() {
        TradeSession.tradeType = 1;
        MarginCommonScreen screen = openBuyTab();
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }
}
