/*
 * Robolectric tests that open each screen of the three-board preferred-share transfer menu, send
 * an order to the local trade server and read the result back, with a trade server and a quote
 * server started before each test and stopped after it. menuRow builds the three-board menu and
 * returns the intent a tapped row records, and transfer chains it into OrderTransferMenu to pick a
 * list item. Each test builds its screen from that intent, types the code with enterCode, fills
 * the form, submits, accepts the dialog with confirm, and reads today's orders through firstOrder.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.openFromTradeMenu;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * The three-board menu's 优先股报价转让 (OrderTransferMenu) against the trade stand-in (stock 430001, W line):
 * a fixed-price buy (old entrust ThreeTradeEntrust, 12526 83; from the start, the trade menu's 股转交易), a deal
 * confirmation buy (OrderConfirmEntrust, 85) and an each-other deal confirmation buy (OrderWithEachOtherEntrust, 87)
 * each show in today's orders (12598); the fixed-price buy waits and is listed by 定价申报行情 (ThreeMarketTableNew,
 * 12518), whose row opens the deal confirmation sell filled in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeTradeOrderTransferTest {
    /**
     * Kept as fields so tearDown can stop the same instances setUp started.
     */
    private TradeServer server;
    private QuoteServer quotes;

    @Before
    public void setUp() throws Exception {
        // Both servers are started per test, so no test reuses a server another test ran against.
        server = startTradeServer();
        quotes = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quotes.stop();
    }

    /** In the three-board menu (started by start, or built), taps the query row labelled labelId; the screen it starts. */
    private static Intent menuRow(Intent start, int labelId) {
        // With a null start a bare intent naming ThreeTradeMenu is used; a given start keeps
        // whatever extras the opener put on it.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class,
                start != null ? start : new Intent(RuntimeEnvironment.getApplication(), ThreeTradeMenu.class)).setup().get();
        ViewGroup rows = (ViewGroup) menu.findViewById(R.id.ll_menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.tv_text);
            // Matches on the resolved label text, so the first row whose text equals it wins,
            // whatever its position.
            if (menu.getString(labelId).equals(text.getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.ll).performClick();
                // Robolectric returns the intent the click recorded, or null if the click started
                // no activity.
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        // Reached only when no row's text matches the label in the menu as this intent built it.
        throw new AssertionError("no menu row " + menu.getString(labelId));
    }

    /** In the three-board menu, taps 优先股报价转让, then the transfer menu's row labelled labelId; the screen it starts. */
    private static Intent transfer(Intent start, int labelId) {
        // The intent from the three-board row is passed on unchanged, so its extras reach
        // OrderTransferMenu.
        Intent open = menuRow(start, R.string.ThreeTradeMenu_YXGBJZR);
        OrderTransferMenu transfers = Robolectric.buildActivity(OrderTransferMenu.class, open).setup().get();
        ListView list = (ListView) transfers.findViewById(R.id.TradeMenu_ListView);
        String label = transfers.getString(labelId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items carry a prefix ending in a dot before the label; an item "2.X" matches label
            // X, while an item "2.XY" does not.
            if (((String) list.getAdapter().getItem(i)).endsWith("." + label)) {
                // A freshly inflated row view is passed so the item listener gets a non-null view;
                // position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf(transfers).getNextStartedActivity();
            }
        }
        throw new AssertionError("no transfer menu item " + label);
    }

    /** Types 430001 into the code field and waits for the name the trade server gives (11102). */
    private static void enterCode(Activity screen, int id) throws Exception {
        // The cast throws ClassCastException if id names a view of another type, which differs by
        // screen (fuzzy_query_code or tradestock_fuzzyquery).
        final TradeStockFuzzyQueryView code = (TradeStockFuzzyQueryView) screen.findViewById(id);
        code.getmEtCode().setText("430001");
        // An empty name counts as not yet answered, so the wait lasts until the server's name
        // reply has been applied.
        waitFor(() -> code.getStockName() != null && !code.getStockName().isEmpty());
    }

    /** Confirms the newest dialog, waits for the answer and checks the contract number is shown. */
    private static void confirm(final Activity screen) throws Exception {
        // Flushes pending fragment transactions so a dialog shown just before appears in the
        // fragment list.
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog ask = null;
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            // ask ends as the last BaseDialog in the list; if there is none, it stays null and the
            // click below throws NullPointerException.
            ask = f instanceof BaseDialog ? (BaseDialog) f : ask;
        }
        ask.getView().findViewById(R.id.confirm).performClick();
        final StringBuilder shown = new StringBuilder();
        waitFor(() -> {
            screen.getFragmentManager().executePendingTransactions();
            // Cleared on every poll so text from earlier polls does not pile up; non-dialog
            // fragments add nothing.
            shown.setLength(0);
            for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
                shown.append(f instanceof BaseDialog ? ((BaseDialog) f).content : "");
            }
            return shown.toString().contains("合同号为：");
        });
        // The wait stops on any dialog carrying the contract marker; the assert then demands the
        // full success sentence and prints all dialog text if it is missing.
        assertTrue(shown.toString(), shown.toString().contains("委托请求提交成功。合同号为："));
    }

    /** The first row of today's three-board orders (12598). */
    private static Hashtable<?, ?> firstOrder() throws Exception {
        // Opens today's orders directly by these extras rather than through a menu tap.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreeTradeFragmentActivity.class)
                .putExtra("id_Mark", 12598).putExtra("mark_type", 1).putExtra("name_Mark", "当日委托");
        final FragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, open).setup().get();
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        // Polls every fragment, so if several tables exist the last one's first row is used; the
        // wait ends once a row is present.
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeTableBaseFragment) {
                    row[0] = ((TradeTableBaseFragment) f).getRowData(0);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void dealConfirmationBuyIsSent() throws Exception {
        // Logs in first so the server accepts the order sent below.
        login();
        OrderConfirmEntrust screen = Robolectric.buildActivity(OrderConfirmEntrust.class,
                transfer(null, R.string.ThreeTradeMenu_CJQRMR)).setup().get();
        enterCode(screen, R.id.fuzzy_query_code);
        // the quote rows give the day's high and low (market.txt's 430001) beside their labels
        final TextView high = (TextView) screen.findViewById(R.id.price_rise_text);
        // The high arrives asynchronously from the quote server, so the wait must come before the
        // label assert.
        waitFor(() -> "5.02".equals(high.getText().toString()));
        assertEquals("最高 5.02 最低 4.98 ", com.android.dazhihui.TradeTestSupport.texts(screen.findViewById(R.id.zhangting_1))
                + com.android.dazhihui.TradeTestSupport.texts(screen.findViewById(R.id.dieting_1)));
        // 最新 equal to 昨收 reads gray on the white form in the (default) black look, as its five levels do
        final TextView now = (TextView) screen.findViewById(R.id.price_now_text);
        waitFor(() -> "5.00".equals(now.getText().toString()));
        assertEquals(android.graphics.Color.GRAY, now.getCurrentTextColor());
        ((EditText) screen.findViewById(R.id.trade_price_text)).setText("5.00");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        ((EditText) screen.findViewById(R.id.contract_num_et)).setText("123456");
        // The click only raises the confirmation dialog; confirm sends the order and waits for the
        // server's reply.
        screen.findViewById(R.id.operate_btn).performClick();
        confirm(screen);
        // Today's first order row must carry 430001 in field 1036, showing the buy reached the
        // server.
        assertEquals("430001", firstOrder().get("1036"));
    }

    @Test
    public void eachOtherDealConfirmationBuyIsSent() throws Exception {
        login();
        OrderWithEachOtherEntrust screen = Robolectric.buildActivity(OrderWithEachOtherEntrust.class,
                transfer(null, R.string.ThreeTradeMenu_HBCJQRMR)).setup().get();
        enterCode(screen, R.id.fuzzy_query_code);
        ((EditText) screen.findViewById(R.id.price_et)).setText("5.00");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        ((EditText) screen.findViewById(R.id.contract_num_et)).setText("123456");
        ((EditText) screen.findViewById(R.id.other_xiwei_et)).setText("700001");
        ((EditText) screen.findViewById(R.id.other_account_et)).setText("0200000001");
        screen.findViewById(R.id.operate_btn).performClick();
        confirm(screen);
        assertEquals("430001", firstOrder().get("1036"));
    }

    @Test
    public void fixedPriceDeclarationIsQuotedAndConfirmed() throws Exception {
        // Enters through the trade menu's three-board label instead of login, and the resulting
        // intent is passed to transfer as start.
        Intent menu = openFromTradeMenu(RuntimeEnvironment.getApplication().getString(R.string.TradeMenu_ThreeTrade), ThreeTradeMenu.class);
        ThreeTradeFragmentActivity buy = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                transfer(menu, R.string.ThreeTradeMenu_DJMR)).setup().get();
        enterCode(buy, R.id.tradestock_fuzzyquery);
        ((EditText) buy.findViewById(R.id.stock_price_et)).setText("4.00");
        ((EditText) buy.findViewById(R.id.stock_operate_et)).setText("1000");
        buy.findViewById(R.id.operate_btn).performClick();
        confirm(buy);
        Hashtable<?, ?> order = firstOrder();
        assertEquals("430001", order.get("1036"));
        // The order's 1042 value is kept to compare with the sell form the quote row opens.
        String number = (String) order.get("1042");

        final ThreeMarketTableNew quotes = Robolectric.buildActivity(ThreeMarketTableNew.class,
                menuRow(null, R.string.ThreeTradeMenu_DJSBHQ)).setup().get();
        ((EditText) quotes.findViewById(R.id.InputCodeEdt)).setText("430001");
        // The query runs only on the button click; typing the code alone does not fetch rows.
        quotes.findViewById(R.id.InputCodeBtn).performClick();
        final TableLayoutGroup table = (TableLayoutGroup) quotes.findViewById(R.id.entrustable_tableLayout);
        waitFor(() -> table.getDataModel().size() > 0);
        // The first quote row carries 83 in field 1026, the type of the fixed-price buy sent
        // above.
        assertEquals("83", quotes.getRowData(0).get("1026"));
        ((ListView) table.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        quotes.getFragmentManager().executePendingTransactions();
        BaseDialog ask = null;
        for (android.app.Fragment f : quotes.getFragmentManager().getFragments()) {
            ask = f instanceof BaseDialog ? (BaseDialog) f : ask;
        }
        ask.getView().findViewById(R.id.confirm).performClick();
        OrderConfirmEntrust sell = Robolectric.buildActivity(OrderConfirmEntrust.class,
                shadowOf(quotes).getNextStartedActivity()).setup().get();
        // screenId 5 marks the sell form, unlike the 4 used for a confirmation buy.
        assertEquals(5, sell.screenId);
        // The sell form comes prefilled with the contract number of the buy made above.
        assertEquals(number, ((EditText) sell.findViewById(R.id.contract_num_et)).getText().toString());
    }
}
