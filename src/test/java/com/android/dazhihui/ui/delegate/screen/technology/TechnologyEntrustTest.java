/*
 * Drives the STAR-board trade menu under Robolectric. Each test builds the menu, clicks a cell
 * found by its label text, builds the next activity from the intent the menu started, then fills
 * fields and reads dialogs, toasts or text views. The refusal test needs no server, since it only
 * puts an account list into the static TradeSession. The other tests start the test trade server,
 * and one also a quote server, log in, and stop the servers in a finally block. tearDown resets
 * the session after every test.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The STAR-board menu leads to the after-hours buy page, which refuses an order without code, price
 * and amount, and to its buy page, which buys a STAR-board stock and takes a code of another board off with a warning.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnologyEntrustTest {
    /**
     * Tests write the static TradeSession, either directly or through a login, so both the session
     * and the account list are reset after each test; left set, a later test would start with this
     * test's account.
     */
    @After
    public void tearDown() {
        TradeSession.clearSession();
        TradeSession.accountList = null;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given text
     * exactly, visiting children in index order. It returns null when nothing matches, and the
     * callers' getParent() would then throw.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emptyBuyIsRefused() {
        // One account is set straight into the session, without a login, so the screen can build
        // its form. The refusal is checked before anything is sent, so no server is started.
        TradeSession.accountList = new String[][] {{"3", "A000010001", "1"}};
        TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
        // The label's parent is the menu cell, and the click goes to that cell.
        View cell = (View) find(menu.getWindow().getDecorView(), "盘后买入").getParent();
        // the cell shows its icon (a picture with its word) above its label
        assertTrue(cell.findViewById(R.id.iv_icon).getHeight() > 0);
        cell.performClick();
        // Under Robolectric the menu only records the intent, so the screen is built from it by
        // hand.
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        TechnologyCommonStock screen = Robolectric.buildActivity(TechnologyCommonStock.class, next).setup().get();
        // Runs the main looper's posted tasks so the form is in place before the button is
        // clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }

    /** After a login, the menu's 科创板买入: the buy page. */
    private static TradeCommonStock openStarBuy() throws Exception {
        // Logs in against whatever trade server the caller has started, so it must be called
        // inside the caller's try that stops that server.
        TradeTestSupport.login();
        TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
        ((View) find(menu.getWindow().getDecorView(), "科创板买入").getParent()).performClick();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(TradeCommonStock.class, next).setup().get();
    }

    /** A STAR-board stock (688981 of the quote stand-in) is bought, with the STAR notice confirmed. */
    @Test
    public void starStockIsBought() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        try {
            TradeCommonStock screen = openStarBuy();
            EditText price = (EditText) screen.findViewById(R.id.et_price);
            ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("688981");
            // Typing the code makes the screen fill a price; the test waits for that before
            // writing its own 57.00 into the field.
            TradeTestSupport.waitFor(() -> price.length() > 0);
            price.setText("57.00");
            ((EditText) screen.findViewById(R.id.et_num)).setText("200");
            screen.findViewById(R.id.btn_entrust).performClick();
            // The first dialog after the click is the STAR notice, and confirming it sends the
            // order.
            BaseDialog confirm = TradeTestSupport.dialogOf(screen);
            assertTrue(confirm.content.startsWith("科创板股票价格波动较大"));
            confirm.getView().findViewById(R.id.confirm).performClick();
            // The reply is a different dialog object, so waiting for one that is neither null nor
            // the notice skips the notice still on screen.
            TradeTestSupport.waitFor(() -> TradeTestSupport.dialogOf(screen) != confirm && TradeTestSupport.dialogOf(screen) != null);
            assertTrue(TradeTestSupport.dialogOf(screen).content.startsWith("委托请求提交成功"));
        } finally {
            TradeTestSupport.stopTradeServer(server);
        }
    }

    @Test
    public void codeOfAnotherBoardIsTakenOffWithAWarningEachTime() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        try {
            TradeCommonStock screen = openStarBuy();
            EditText code = (EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code);
            // Two codes from other boards are checked in turn, so the warning must appear again
            // for the second code and not only once.
            for (String other : new String[] {"600000", "000001"}) {
                code.setText(other);
                TradeTestSupport.waitFor(() -> TradeTestSupport.dialogOf(screen) != null);
                BaseDialog warning = TradeTestSupport.dialogOf(screen);
                assertEquals("该界面仅支持委托科创板股票代码，请慎重！", warning.content);
                warning.getView().findViewById(R.id.confirm).performClick();
                // Waiting until no dialog is shown keeps the next round's dialogOf from returning
                // this warning.
                TradeTestSupport.waitFor(() -> TradeTestSupport.dialogOf(screen) == null);
                assertEquals("", code.getText().toString());
            }
        } finally {
            TradeTestSupport.stopTradeServer(server);
        }
    }

    /** 盘后买入 of the STAR-board stock 688981 (previous close 56.00 on the quote stand-in) shows the board's 20% band and the shares one may buy. */
    @Test
    public void afterHoursBuyShowsTheStarBand() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        // A quote server runs beside the trade server in this test only, and both are stopped in
        // the finally block.
        com.android.dazhihui.stub.QuoteServer quotes = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        try {
            TradeTestSupport.login();
            TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
            ((View) find(menu.getWindow().getDecorView(), "盘后买入").getParent()).performClick();
            TechnologyCommonStock screen = Robolectric.buildActivity(TechnologyCommonStock.class,
                    Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
            ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("688981");
            TextView up = (TextView) screen.findViewById(R.id.tv_zt), down = (TextView) screen.findViewById(R.id.tv_dt);
            TradeTestSupport.waitFor(() -> up.getText().toString().contains("."));
            // With a previous close of 56.00 and a 20% band, the limits are 56.00 × 0.8 = 44.80
            // and 56.00 × 1.2 = 67.20.
            assertEquals("跌停 44.80 涨停 67.20", "跌停 " + down.getText() + " 涨停 " + up.getText());
            // what 100000.00 yuan buys at the latest 56.55 (11110), in single shares as the board trades
            TextView most = (TextView) screen.findViewById(R.id.tv_ava_num);
            // The wait is for the full 可买…股 form, not for any interim text.
            TradeTestSupport.waitFor(() -> most.getText().toString().matches("可买\\d+股"));
            // 100000.00 / 56.55 ≈ 1768.3, so the count is 1768 whole shares; counted in lots of
            // 100 it would read 1700.
            assertEquals("可买1768股", most.getText().toString());
        } finally {
            quotes.stop();
            TradeTestSupport.stopTradeServer(server);
        }
    }
}
