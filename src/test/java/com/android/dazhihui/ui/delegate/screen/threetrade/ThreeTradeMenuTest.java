package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.stub.QuoteServer;

import static com.android.dazhihui.TradeTestSupport.login;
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
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The three-board menu against the trade stand-in (three-board stock 430001 of trade.txt's W line),
 * each screen opened by tapping the menu after a trade login: the buy form shows the stock's quote (market.txt), a buy (12526) shows in today's orders
 * (12598) and the holdings (22032); a waiting buy is cancelled from 委托撤单 (12600, 12602); an each-other order (12526), its form showing the day's 最高 / 最低 and the stock's 层级 / 转让方式, shows in today's orders; the new share
 * screen shows the cash (11104); incomplete orders and purchases are refused before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeTradeMenuTest {
    private TradeServer server;
    private QuoteServer quotes;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // The entrust screens also ask the quote server for the stock; without one, its error dialog shows.
        quotes = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quotes.stop();
    }

    /** Taps the menu cell or query row labelled label (its icon drawn); the intent of the screen it starts. */
    private static Intent tap(int labelId) {
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        String label = menu.getString(labelId);
        List<View> cells = new ArrayList<>();
        collect(menu.findViewById(R.id.tl_menu), cells);
        collect(menu.findViewById(R.id.ll_menu), cells);
        for (View cell : cells) {
            View text = cell.findViewById(R.id.tv_text);
            if (text != null && label.equals(((TextView) text).getText().toString()) && cell.hasOnClickListeners()) {
                // drawn with its width: the query rows lie one under another; each with its icon (a picture with its word)
                assertTrue(label, text.getWidth() > 0);
                assertTrue(label + "'s icon", cell.findViewById(R.id.iv_icon).getHeight() > 0);
                cell.performClick();
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The messages of the dialogs shown on the screen. */
    private static String shown(Activity screen) {
        screen.getFragmentManager().executePendingTransactions();
        StringBuilder messages = new StringBuilder();
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof BaseDialog && ((BaseDialog) f).content != null) {
                messages.append(((BaseDialog) f).content).append('\n');
            }
        }
        return messages.toString();
    }

    /** Confirms the order dialog the screen shows and waits for the server's answer. */
    private static void confirm(final Activity screen) throws Exception {
        screen.getFragmentManager().executePendingTransactions();
        // The newest dialog.
        BaseDialog ask = null;
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            ask = f instanceof BaseDialog ? (BaseDialog) f : ask;
        }
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> shown(screen).contains("合同号为："));
        assertTrue(shown(screen), shown(screen).contains("委托请求提交成功。合同号为："));
    }

    /** Types the code 430001 and waits for the stock's name the trade server gives (11102). */
    private static void enterCode(Activity screen) throws Exception {
        final TradeStockFuzzyQueryView code = (TradeStockFuzzyQueryView) screen.findViewById(R.id.fuzzy_query_code);
        code.getmEtCode().setText("430001");
        waitFor(() -> code.getStockName() != null && !code.getStockName().isEmpty());
    }

    /** The code (1036) of the first row of today's three-board orders (12598). */
    private static Hashtable<?, ?> firstOrder() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreeTradeFragmentActivity.class)
                .putExtra("id_Mark", 12598).putExtra("mark_type", 1).putExtra("name_Mark", "当日委托");
        final FragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, open).setup().get();
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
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

    /** A limit buy (限价买入) of 1000 shares of 430001 at 5.00, the latest price: it deals. Returns the order screen. */
    private static ThreeTradeFragmentActivity buyAtTheLatestPrice() throws Exception {
        final ThreeTradeFragmentActivity buy = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                tap(R.string.ThreeTradeMenu_XJMR)).setup().get();
        enterCode(buy);
        // The quote column from the quote stand-in: the level and transfer mode (2939) and the queue (2940).
        final TextView level = (TextView) buy.findViewById(R.id.tv_cj);
        final TextView sell1 = (TextView) buy.findViewById(R.id.sell01_price_text);
        waitFor(() -> level.length() > 0 && "5.01".equals(sell1.getText().toString()));
        assertEquals("基础层 做市 5.01", level.getText() + " " + ((TextView) buy.findViewById(R.id.tv_zrfs)).getText() + " " + sell1.getText());
        ((EditText) buy.findViewById(R.id.stock_price_et)).setText("5.00");
        ((EditText) buy.findViewById(R.id.stock_operate_et)).setText("1000");
        buy.findViewById(R.id.operate_btn).performClick();
        confirm(buy);
        return buy;
    }

    /** The table of the query screen the menu item labelled labelId opens, once it shows rows rows. */
    private static TradeTableBaseFragment table(int labelId, Class<? extends FragmentActivity> kind, final int rows) throws Exception {
        final FragmentActivity screen = Robolectric.buildActivity(kind, tap(labelId)).setup().get();
        final TradeTableBaseFragment[] table = new TradeTableBaseFragment[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeTableBaseFragment && ((TradeTableBaseFragment) f).tableLayout != null
                        && ((TradeTableBaseFragment) f).tableLayout.getRowCount() == rows) {
                    table[0] = (TradeTableBaseFragment) f;
                }
            }
            return table[0] != null;
        });
        assertTrue(screen.getString(labelId), table[0] != null);
        return table[0];
    }

    /** The cells a table row shows, space separated. */
    private static String cells(TradeTableBaseFragment table, int row) {
        return String.join(" ", table.tableLayout.getDataModel().get(row).values);
    }

    /** After a buy that deals, 历史查询 (its first tab, 22090) lists it and 交割单 (22094) its delivery, in the dictionary's columns. */
    @Test
    public void historyAndDeliveryListTheDeal() throws Exception {
        login();
        buyAtTheLatestPrice();
        String day = TradeSession.getDate(0);
        assertEquals("新三板样本 " + day + " 买入 5.00 1000 0100010001", cells(table(R.string.ThreeTradeMenu_LSCX, ThreeTradeTabFragmentActivity.class, 1), 0));
        assertEquals("新三板样本 " + day + " 证券买入 5.00 1000 5000.00 0.00 -5000.00",
                cells(table(R.string.ThreeTradeMenu_JGD, ThreeTradeFragmentActivity.class, 1), 0));
    }

    /**
     * 可交易证券查询 (22026) lists the three-board stock of trade.txt; 投资者可交易属性 (22086) the layers with the assets each asks
     * for: account 10001's 115850.00 yuan reach none of them.
     */
    @Test
    public void tradableStocksAndLayers() throws Exception {
        login();
        assertEquals("430001 新三板样本 5.00 5.00 股转系统 0100010001", cells(table(R.string.ThreeTradeMenu_KJYZQCX, ThreeTradeFragmentActivity.class, 1), 0));
        TradeTableBaseFragment layers = table(R.string.ThreeTradeMenu_TZZKJYSX, ThreeTradeFragmentActivity.class, 3);
        assertEquals("精选层 500000.00 115850.00 资产不足，不可交易 0100010001", cells(layers, 0));
        assertEquals("基础层 2000000.00 115850.00 资产不足，不可交易 0100010001", cells(layers, 2));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's 1080x1920 screen
    public void buyShowsInOrdersAndHoldings() throws Exception {
        login();
        ThreeTradeFragmentActivity buy = buyAtTheLatestPrice();
        // The holdings below the form keep their room once the order hides the quantity keyboard.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(buy.findViewById(R.id.tableLayout).getHeight() > 300);

        Hashtable<?, ?> order = firstOrder();
        assertEquals("430001", order.get("1036"));
        assertEquals("已成交", order.get("1043"));

        final NewThreeMarketCaptialHoldActivity holdings = Robolectric.buildActivity(NewThreeMarketCaptialHoldActivity.class,
                tap(R.string.ThreeTradeMenu_CCCX)).setup().get();
        waitFor(() -> holdings.table.getDataModel().size() > 0);
        assertEquals("430001", holdings.table.getDataModel().get(0).stockCode);
    }

    @Test
    public void waitingBuyIsCancelled() throws Exception {
        login();
        final ThreeTradeFragmentActivity buy = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                tap(R.string.ThreeTradeMenu_XJMR)).setup().get();
        enterCode(buy);
        // Below the latest price (5.00): the buy waits.
        ((EditText) buy.findViewById(R.id.stock_price_et)).setText("4.50");
        ((EditText) buy.findViewById(R.id.stock_operate_et)).setText("1000");
        buy.findViewById(R.id.operate_btn).performClick();
        confirm(buy);

        final ThreeTradeFragmentActivity cancel = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                tap(R.string.ThreeTradeMenu_WTCD)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TradeTableBaseFragment table = null;
        for (Fragment f : cancel.getSupportFragmentManager().getFragments()) {
            table = f instanceof TradeTableBaseFragment ? (TradeTableBaseFragment) f : table;
        }
        final TradeTableBaseFragment orders = table;
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        ((android.widget.ListView) orders.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        cancel.getFragmentManager().executePendingTransactions();
        ((BaseDialog) cancel.getFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.confirm).performClick();
        // The cancel (12602) is taken and the list, asked again, is empty.
        waitFor(() -> shown(cancel).contains("撤单成功") && orders.tableLayout.getDataModel().size() == 0);
        assertTrue(shown(cancel), shown(cancel).contains("撤单成功"));
        assertEquals(0, orders.tableLayout.getDataModel().size());
    }

    /** Logs in and opens 限价买入 (its five-level form) with 430001 entered, once its quotes show. */
    private ThreeTradeFragmentActivity limitBuyFormWithQuotes() throws Exception {
        login();
        final ThreeTradeFragmentActivity buy = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                tap(R.string.ThreeTradeMenu_XJMR)).setup().get();
        enterCode(buy);
        final TextView sell1 = (TextView) buy.findViewById(R.id.sell01_price_text);
        waitFor(() -> "5.01".equals(sell1.getText().toString()));
        return buy;
    }

    /** A buy by a market way picked on the five-level form (对手方最优价格: 22080, 1213 a) at a protective 5.10 deals at the latest 5.00. */
    @Test
    public void buyByAMarketWayDeals() throws Exception {
        final ThreeTradeFragmentActivity buy = limitBuyFormWithQuotes();
        com.android.dazhihui.ui.widget.DropDownEditTextView way = (com.android.dazhihui.ui.widget.DropDownEditTextView) buy.findViewById(R.id.sp_wtsf);
        way.setDataList(way.getDataList(), 1, true);
        assertEquals("对手方最优价格", way.getCurrentItem());
        ((EditText) buy.findViewById(R.id.stock_price_et)).setText("5.10");
        ((EditText) buy.findViewById(R.id.stock_operate_et)).setText("1000");
        buy.findViewById(R.id.operate_btn).performClick();
        confirm(buy);
        Hashtable<?, ?> order = firstOrder();
        assertEquals("已成交 5.10 5.00", order.get("1043") + " " + order.get("1041") + " " + order.get("1048"));
    }

    /** The limit price typed last comes back when a market way (对手方最优价格) is picked and left again. */
    @Test
    public void limitPriceTypedLastIsKept() throws Exception {
        final ThreeTradeFragmentActivity buy = limitBuyFormWithQuotes();
        com.android.dazhihui.ui.widget.DropDownEditTextView way = (com.android.dazhihui.ui.widget.DropDownEditTextView) buy.findViewById(R.id.sp_wtsf);
        EditText price = (EditText) buy.findViewById(R.id.stock_price_et);
        for (String typed : new String[] {"4.80", "4.90"}) {
            price.setText(typed);
            way.setDataList(way.getDataList(), 1, true);
            way.setDataList(way.getDataList(), 0, true);
        }
        assertEquals("4.90", price.getText().toString());
    }

    @Test
    public void eachOtherOrderShowsInTodaysOrders() throws Exception {
        login();
        OrderWithEachOtherEntrustNew screen = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class,
                tap(R.string.ThreeTradeMenu_DZMR)).setup().get();
        enterCode(screen);
        // its quote block gives the day's high and low (market.txt's 430001) beside their labels, and its 2939 the
        // level, the transfer mode and the 协议 flag (status word bit 13)
        final ViewGroup high = (ViewGroup) screen.findViewById(R.id.ll_zg), low = (ViewGroup) screen.findViewById(R.id.ll_zd);
        final TextView level = (TextView) screen.findViewById(R.id.tv_cj);
        waitFor(() -> "5.02".equals(((TextView) high.getChildAt(1)).getText().toString()) && level.length() > 0);
        assertEquals("基础层 做市 否", level.getText() + " " + ((TextView) screen.findViewById(R.id.tv_zrfs)).getText()
                + " " + ((TextView) screen.findViewById(R.id.tv_xy)).getText());
        assertEquals("最高 5.02 最低 4.98", ((TextView) high.getChildAt(0)).getText() + " " + ((TextView) high.getChildAt(1)).getText()
                + " " + ((TextView) low.getChildAt(0)).getText() + " " + ((TextView) low.getChildAt(1)).getText());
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
    public void sharePurchaseShowsCashAndRefusesEmptyOrder() throws Exception {
        login();
        final ThreeTradeSharePurchase shares = Robolectric.buildActivity(ThreeTradeSharePurchase.class,
                tap(R.string.ThreeTradeMenu_XGSGXJ)).setup().get();
        final TextView funds = (TextView) shares.findViewById(R.id.tvFunds);
        waitFor(() -> !"--".equals(funds.getText().toString()));
        assertEquals("100000.00", funds.getText().toString());

        shares.findViewById(R.id.llManualPurchase).performClick();
        ThreeTradeIPOPurchase purchase = Robolectric.buildActivity(ThreeTradeIPOPurchase.class,
                shadowOf(shares).getNextStartedActivity()).setup().get();
        purchase.findViewById(R.id.btnOperate).performClick();
        assertTrue(shown(purchase), shown(purchase).contains("请输入证券代码。"));
    }

    @Test
    public void incompleteOrdersAreRefused() {
        TradeSession.accountList = new String[][] {{"9", "0123456789", "1"}};
        OrderWithEachOtherEntrustNew eachOther = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class,
                tap(R.string.ThreeTradeMenu_DZMR)).setup().get();
        eachOther.findViewById(R.id.operate_btn).performClick();
        assertEquals("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。", ShadowToast.getTextOfLatestToast());

        // The deal confirmation as the menu of the earlier rules opens it (screen 4, confirm buy).
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmEntrust.class).putExtra("screenId", 4);
        OrderConfirmEntrust confirm = Robolectric.buildActivity(OrderConfirmEntrust.class, open).setup().get();
        ((TradeStockFuzzyQueryView) confirm.findViewById(R.id.fuzzy_query_code)).getmEtCode().setText("430001");
        confirm.findViewById(R.id.operate_btn).performClick();
        assertEquals("　　股票代码、成交约定号、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }
}
