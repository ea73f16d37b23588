package com.android.dazhihui.ui.delegate.screen.trade;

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
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The stock trade screen against the trade stand-in: after a trade login a buy order typed on the
 * buy tab (TradeEntrustMain hosting GeneralEntrust) reaches the server, which answers with a
 * contract number; the waiting order shows on the cancel tab (also when it was seen before the order),
 * and cancelling it takes it out; the buy form's 1/2 takes half of what may be bought, and the holdings
 * under the form fill their four columns; the sell
 * tab warns of more than may be sold; the holdings tab sums their profit; an order without code, price
 * and amount is refused before anything is sent; the price's + and - step it by a tick; the large font's form
 * scrolls its five levels; the form's 自选 tab quotes self stocks added after it opened; a first tap on 数量 shows its keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeCommonStockTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static TradeCommonStock openBuyTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 0);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void buyOrderShowsInTheCancelListAndIsCancelled() throws Exception {
        // The trade login (communication id and password, account 10001 of trade.txt).
        login();

        final TradeCommonStock screen = openBuyTab();
        // the cancel tab seen empty first: shown again after the order, it asks again
        screen.findViewById(R.id.tv_cancel).performClick();
        screen.findViewById(R.id.tv_buy).performClick();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        // The quote (11102) fills in the price and picks the Shanghai account; below the latest price the order waits.
        waitFor(() -> price.length() > 0);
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

        // The cancel tab lists today's cancellable orders (11132); a row's 撤单 button (11114) takes it out.
        screen.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeQueryFragment orders = (TradeQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        assertEquals(1, orders.tableLayout.getDataModel().size());
        ListView list = ((DzhRefreshListView) orders.getView().findViewById(R.id.cardlist_listview)).getRefreshableView();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_date).performClick();
        final BaseDialog ask = dialogOf(screen);
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> orders.tableLayout.getDataModel().isEmpty());
        assertTrue(orders.tableLayout.getDataModel().isEmpty());
    }

    /** The quote's price asks what may be bought (100000.00 at 10.21, 卖一: 可买9700股); 1/2 takes half of it and its amount shows. */
    @Test
    public void buyHalfOfTheBuyableShowsItsAmount() throws Exception {
        login();
        TradeCommonStock screen = openBuyTab();
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        final TextView buyable = (TextView) screen.findViewById(R.id.tv_ava_num);
        waitFor(() -> buyable.getText().toString().equals("可买9700股"));
        assertEquals("可买9700股", buyable.getText().toString());
        screen.findViewById(R.id.btnHalf).performClick();
        assertEquals("4800", ((EditText) screen.findViewById(R.id.et_num)).getText().toString());
        assertEquals("¥49008.00", ((TextView) screen.findViewById(R.id.tv_tormb)).getText().toString());
        // the holdings under the form (11146) fill all four columns: 名称/市值, 盈亏/收益率, 持仓/可用, 成本/现价
        final android.view.ViewGroup held = (android.view.ViewGroup) screen.findViewById(R.id.rvCc);
        waitFor(() -> {
            held.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), 0);
            held.layout(0, 0, 1080, held.getMeasuredHeight());
            return held.getChildCount() == 2;
        });
        assertEquals("浦发银行 10200.00 400.00 4.08% 1000 1000 9.80 10.20 ", texts(held.getChildAt(0)));
    }

    /** With the quote (2939: 2 decimals) the price's + and - (wt_price art, each its mark) step it by 0.01; with no code they do nothing. The pull-down hint shows its arrow. */
    @Test
    public void priceStepsByATick() throws Exception {
        com.android.dazhihui.stub.QuoteServer quotes = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        try {
            login();
            TradeCommonStock screen = openBuyTab();
            final EditText price = (EditText) screen.findViewById(R.id.et_price);
            screen.findViewById(R.id.img_price_down).performClick();
            assertEquals("", price.getText().toString());
            ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
            final android.view.View levels = screen.findViewById(R.id.bsfw);
            waitFor(() -> texts(levels).contains("10.21") && price.length() > 0);
            for (int id : new int[] {R.id.img_price_up, R.id.img_price_up, R.id.img_price_down}) {
                screen.findViewById(id).performClick();
            }
            assertEquals("10.22", price.getText().toString());
            assertTrue(screen.findViewById(R.id.img_price_up).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
            // with the quote, the hint over the form to pull its minute chart down shows its arrow (a picture, not a bare square)
            final TextView hint = (TextView) screen.findViewById(R.id.tvArrow);
            waitFor(() -> hint.getText().toString().equals("下滑查看行情"));
            assertEquals("下滑查看行情", hint.getText().toString());
            assertTrue(((android.widget.ImageView) screen.findViewById(R.id.ivArrow)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        } finally {
            quotes.stop();
        }
    }

    /** The form's 自选 tab, opened with no self stocks, shows the quotes (2955) of two added afterwards. */
    @Test
    public void selfTabShowsStocksAddedLater() throws Exception {
        com.android.dazhihui.stub.QuoteServer quotes = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        com.android.dazhihui.ui.model.stock.SelfSelectedStockManager self = com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance();
        try {
            login();
            TradeCommonStock screen = openBuyTab();
            screen.findViewById(R.id.llSelfTab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            self.addSelfStock("SH600000", "浦发银行");
            self.addSelfStock("SZ000001", "平安银行");
            final android.view.ViewGroup list = (android.view.ViewGroup) screen.findViewById(R.id.rv);
            for (int tick = 0; tick < 2 && list.getChildCount() < 2; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
                waitFor(() -> {
                    list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), 0);
                    list.layout(0, 0, 1080, list.getMeasuredHeight());
                    return list.getChildCount() == 2;
                });
            }
            assertEquals("平安银行 000001 11.30 -1.74% -0.20 11.48 11.30 浦发银行 600000 10.20 2.00% 0.20 10.20 10.02 ", texts(list));
        } finally {
            self.removeSelfStock("SH600000");
            self.removeSelfStock("SZ000001");
            quotes.stop();
        }
    }

    /**
     * In 大字版 (the large font of 系统设置) the form stands over its tabs, and the five levels (五档) under them take
     * what the form leaves of a phone's screen: they scroll there, 买五 as high as 卖一 and reached at the panel's end.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void largeFormScrollsItsFiveLevels() throws Exception {
        com.android.dazhihui.stub.QuoteServer quotes = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        com.android.dazhihui.AppConfig2.getInstance().screenMode = com.android.dazhihui.ui.screen.ScreenMode.LARGE;
        try {
            login();
            TradeCommonStock screen = openBuyTab();
            ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery_large).findViewById(R.id.et_code)).setText("600000");
            final android.widget.ScrollView levels = (android.widget.ScrollView) screen.findViewById(R.id.flBuySellContent);
            waitFor(() -> texts(levels).contains("10.21"));
            android.view.View first = levels.findViewById(R.id.llSell_1);
            android.view.View last = levels.findViewById(R.id.llBuy_5);
            assertTrue(first.getHeight() > 0);
            assertEquals(first.getHeight(), last.getHeight());
            levels.fullScroll(android.view.View.FOCUS_DOWN);
            int[] panel = new int[2];
            int[] row = new int[2];
            levels.getLocationOnScreen(panel);
            last.getLocationOnScreen(row);
            assertTrue(row[1] + last.getHeight() <= panel[1] + levels.getHeight());
        } finally {
            com.android.dazhihui.AppConfig2.getInstance().screenMode = com.android.dazhihui.ui.screen.ScreenMode.NORMAL;
            quotes.stop();
        }
    }

    /** The sell tab shows how many of the code may be sold (11146: 500 of 000001) and warns of an order above it. */
    @Test
    public void sellAboveTheSellableIsWarned() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 1);
        final TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("000001");
        final TextView sellable = (TextView) screen.findViewById(R.id.tv_ava_num);
        waitFor(() -> sellable.getText().toString().equals("可卖500股"));
        assertEquals("可卖500股", sellable.getText().toString());
        // the sell price starts at the first bid (1156), the quote stand-in's 买一 (a tick under the latest 11.30), not the previous close (1178, 11.50)
        assertEquals("11.29", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_num)).setText("800");
        screen.findViewById(R.id.btn_entrust).performClick();
        assertTrue(dialogOf(screen).content.contains("卖出数量大于最大可卖"));
    }

    /** On the screen opened on its sell tab, a waiting sell's 撤单并卖出 (cancel tab) cancels it and puts its code on that sell form. */
    @Test
    public void cancelAndSellPutsTheCodeOnTheSellForm() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 1);
        final TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        final EditText code = (EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code);
        code.setText("000001");
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        waitFor(() -> price.length() > 0);
        price.setText("11.80"); // above the latest: it waits
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null);
        dialogOf(screen).dismissAllowingStateLoss();
        code.setText("");

        screen.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeQueryFragment orders = (TradeQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        ListView list = ((DzhRefreshListView) orders.getView().findViewById(R.id.cardlist_listview)).getRefreshableView();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_date).performClick();
        final BaseDialog ask = dialogOf(screen);
        assertEquals("撤单并卖出", ((TextView) ask.getView().findViewById(R.id.confirm2_style2)).getText().toString());
        ask.getView().findViewById(R.id.confirm2_style2).performClick();
        waitFor(() -> dialogOf(screen) != ask && dialogOf(screen) != null);
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> "000001".equals(code.getText().toString()));
        assertEquals("000001", code.getText().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("1").isVisible());
    }

    /** The holdings tab's 盈亏 is the holdings' profit: (10.20 - 9.80) x 1000 + (11.30 - 11.20) x 500. */
    @Test
    public void holdingsProfitIsTheRowsProfit() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 3);
        final TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        final TextView profit = (TextView) screen.findViewById(R.id.tv_capital_profit);
        waitFor(() -> !profit.getText().toString().equals("--"));
        assertEquals("450.00", profit.getText().toString());
    }

    /** On a 1080x1920 phone the account box shows the whole account, not scrolled off at its left ("海A股 ..."). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void accountBoxShowsTheWholeAccount() throws Exception {
        login();
        EditText account = ((com.android.dazhihui.ui.widget.DropDownEditTextView) openBuyTab().findViewById(R.id.sp_account)).getEditText();
        assertEquals("上海A股 A000010001", account.getText().toString());
        assertEquals(0, account.getScrollX());
    }

    /** A first tap on 数量 shows the quantity keyboard (its keys hidden with it until then), and its keys type the amount. */
    @Test
    public void firstTapOnTheAmountShowsItsKeyboard() throws Exception {
        login();
        TradeCommonStock screen = openBuyTab();
        EditText num = (EditText) screen.findViewById(R.id.et_num);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            num.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        android.inputmethodservice.KeyboardView keys = (android.inputmethodservice.KeyboardView) screen.findViewById(R.id.keyboard_quantity_view);
        assertTrue(keys.isShown());
        for (android.inputmethodservice.Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if ("5".equals(String.valueOf(key.label))) {
                for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    keys.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                }
            }
        }
        assertEquals("5", num.getText().toString());
    }

    @Test
    public void emptyBuyIsRefusedBeforeSending() {
        TradeCommonStock screen = openBuyTab();
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheBuyTabLeavesTheScreen() {
        TradeCommonStock screen = openBuyTab();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
