/*
 * Drives the options order form, opened on buy to open, and the StockOptionsQuiryNew screens
 * through Robolectric, and waits on asynchronous replies from a local trade server. An order takes
 * two steps: the form button raises a confirmation dialog, and its confirm button sends the order,
 * with a second dialog carrying the reply. Query and search pages are the fragment in
 * tradeBase_content, chosen by the intent's id_Mark and mark_type extras. The tests that reach the
 * server log in and set tradeType 2 first. The empty-order test only sets tradeType, because its
 * check fails before any request.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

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

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The option order screen as the options menu opens it (buy to open, so titled): after an options login a
 * contract's quote (12566) fills the form and the confirmed order (12560) reaches the trade stand-in,
 * which answers with its number, and shows in today's orders (12572); an order without contract, price
 * and amount is refused before sending. The form's code search (12568) lists the contracts on an underlying and
 * hands the one tapped back to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsEntrustTest {
    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // The static session and trade type are reset here so the next test starts logged out and
        // outside options mode.
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /**
     * Extras type 0 and postype 0 open the buy-to-open tab. The looper is idled before returning
     * so callers find the views ready.
     */
    private static StockOptionsPosActivity openBuyOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsPosActivity.class)
                .putExtra("type", 0).putExtra("postype", 0);
        StockOptionsPosActivity screen = Robolectric.buildActivity(StockOptionsPosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void codeSearchFillsTheContract() throws Exception {
        login();
        TradeSession.tradeType = 2;
        final StockOptionsPosActivity screen = openBuyOpen();
        // The search icon only starts an activity. Robolectric records that intent without
        // launching it, so the test builds the search screen from it.
        screen.findViewById(R.id.img_stock_search).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        StockOptionsQuiryNew search = Robolectric.buildActivity(StockOptionsQuiryNew.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final StockOptionsSearchFragment page = (StockOptionsSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // The contracts on the underlying typed (12568), a tap handing the contract back to the form.
        ((EditText) page.getView().findViewById(R.id.edit)).setText("510050");
        // Underlying 510050 should list exactly one contract, 10001234.
        waitFor(() -> page.tableLayout.getDataModel().size() == 1);
        ((android.widget.ListView) page.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        // The search screen's result is handed to the form by hand, as if it had closed. The form
        // then fills the code and looks up the name.
        shadowOf(screen).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        final EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        waitFor(() -> name.length() > 0);
        assertEquals("10001234", ((EditText) screen.findViewById(R.id.stock_code_et)).getText().toString());
        assertEquals("50ETF购3月2800", name.getText().toString());
    }

    @Test
    public void buyToOpenReachesTheServer() throws Exception {
        login();
        TradeSession.tradeType = 2;

        final StockOptionsPosActivity screen = openBuyOpen();
        // the title of the tab it opens on
        assertEquals("买入开仓", ((com.android.dazhihui.ui.widget.DzhHeader) screen.findViewById(R.id.trade_header)).getTitleView().getText().toString());
        // its four tabs side by side, in one row
        assertEquals("买入开仓 卖出开仓 备兑开仓 撤单 ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) screen.findViewById(R.id.tv_buy).getParent()));
        final EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10001234");
        waitFor(() -> name.length() > 0);
        // The name here comes from the quote lookup, not from typing.
        assertEquals("50ETF购3月2800", name.getText().toString());
        ((EditText) screen.findViewById(R.id.stock_price_et)).setText("0.1250");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2");
        screen.findViewById(R.id.operate_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        String answer = dialogOf(screen).content;
        // An accepted order's reply carries its order number after this prefix.
        assertTrue(answer, answer.contains("委托请求提交成功，委托号为："));

        // Today's orders (12572) as the options menu opens them list the order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsQuiryNew.class)
                .putExtra("id_Mark", 12572).putExtra("mark_type", 4097).putExtra("name_Mark", "当日委托");
        StockOptionsQuiryNew query = Robolectric.buildActivity(StockOptionsQuiryNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final StockOptionsQueryFragment today = (StockOptionsQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // Today's orders should hold just the one order sent above.
        waitFor(() -> today.tableLayout != null && today.tableLayout.getDataModel().size() == 1);
        assertEquals(1, today.tableLayout.getDataModel().size());
    }

    /** A market way picked (市价即时成交剩余撤单) sends no price: the buy to open (12584) deals at the contract's 0.1250. */
    @Test
    public void marketBuyToOpenDeals() throws Exception {
        login();
        TradeSession.tradeType = 2;
        final StockOptionsPosActivity screen = openBuyOpen();
        final EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10001234");
        waitFor(() -> name.length() > 0);
        com.android.dazhihui.ui.widget.DropDownEditTextView way = (com.android.dazhihui.ui.widget.DropDownEditTextView) screen.findViewById(R.id.sp_wtsf);
        // Index 3 of the pricing-way list selects the market way. The price field then shows 市价委托
        // in place of a number, so no price is typed.
        way.setDataList(way.getDataList(), 3, true);
        assertEquals("市价委托", ((EditText) screen.findViewById(R.id.stock_price_et)).getText().toString());
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2");
        screen.findViewById(R.id.operate_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains("委托请求提交成功，委托号为："));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsQuiryNew.class)
                .putExtra("id_Mark", 12576).putExtra("mark_type", 4097).putExtra("name_Mark", "当日成交");
        StockOptionsQuiryNew query = Robolectric.buildActivity(StockOptionsQuiryNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final StockOptionsQueryFragment deals = (StockOptionsQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> deals.tableLayout != null && deals.tableLayout.getDataModel().size() == 1);
        // Field 1041 is the dealt price. The order sent no price but deals at the contract's
        // 0.1250.
        assertEquals("0.1250", deals.getRowData(0).get("1041"));
    }

    @Test
    public void emptyOrderIsRefusedBeforeSending() {
        // No login is needed, because the check refuses the order on the form before any request.
        TradeSession.tradeType = 2;
        StockOptionsPosActivity screen = openBuyOpen();
        screen.findViewById(R.id.operate_btn).performClick();
        // The whole text is compared, two leading spaces included.
        assertEquals("  合约代码、价格、数量必须填写。", dialogOf(screen).content);
    }
}
