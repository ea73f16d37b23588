/*
 * Checks the two screens that pay interest on credit debts, against a local trade server. setUp
 * logs in, sets the static TradeSession.tradeType to 1, adds the margin menu and makes a financing
 * buy of 1000 shares, so that both tests start with interest owed. Each test opens its screen
 * through a group item of the menu and waits with waitFor for the asynchronous answers. It sends
 * an empty amount first, expecting a refusal, then pays and checks that 0.00 is left owed.
 * tearDown stops the server and puts tradeType back to 0, because the static value would otherwise
 * carry into later test classes.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.clickGroupMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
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
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Interest of the credit debts, from the repay group of the margin menu after a credit login: a financing buy of
 * 1000 shares owes a day's interest. 归还融券利息 (PayMarginInterest) shows it (12472) and pays it all (12026 1026 7);
 * 直接还利息费用 (MarginAlsoInterest) pays that of the contract chosen in the debt list (12416, 12124, 12026 1026 5).
 * Empty amounts are refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginInterestTest {
    private TradeServer server;
    private BrowserActivity host;
    private MarginMenuMainFragmentNew menu;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before login(), which sends its requests to it.
        server = startTradeServer();
        host = login();
        TradeSession.tradeType = 1;
        menu = new MarginMenuMainFragmentNew();
        // commitNow attaches the menu at once, so menu.getString and its group items work in the
        // next lines; the idle that follows runs the work the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Financing buy of 1000 shares of 600000 at the latest price (fills at once, a money debt).
        final MarginCommonScreen2 buy = Robolectric.buildActivity(MarginCommonScreen2.class,
                MarginContractExtensionTest.menuItem(host, menu, menu.getString(R.string.MarginMenuCommon_RZBuy))).setup().get();
        final EditText price = (EditText) buy.findViewById(R.id.et_price);
        ((EditText) buy.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        // Typing the code starts a quote lookup that fills the price later; the quantity and the
        // click wait until the price is there.
        waitFor(() -> price.length() > 0);
        ((EditText) buy.findViewById(R.id.et_num)).setText("1000");
        buy.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog order = dialogOf(buy);
        order.getView().findViewById(R.id.confirm).performClick();
        // The answer comes as a new dialog. It is told apart from the order confirmation by
        // identity, and it counts as shown only once its content is set.
        waitFor(() -> dialogOf(buy) != null && dialogOf(buy) != order && dialogOf(buy).content != null);
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        TradeSession.tradeType = 0;
    }

    /**
     * Returns the text of child 0 of the value's parent, which is the label in the same row. This
     * throws ClassCastException if the parent is not a ViewGroup or if that child is not a
     * TextView.
     */
    private static String label(android.view.View value) {
        return ((android.widget.TextView) ((android.view.ViewGroup) value.getParent()).getChildAt(0)).getText().toString();
    }

    /**
     * Presses confirm on whatever dialog the screen shows now, then drains the main looper so the
     * click's follow-up has run before the caller goes on. This throws if no dialog is open.
     */
    private static void confirm(android.app.Activity screen) {
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interestIsPaidInFull() throws Exception {
        Intent open = clickGroupMenuItem(host, menu.getString(R.string.MarginMenuMain_GHRQLX));
        assertEquals(PayMarginInterest.class.getName(), open.getComponent().getClassName());
        final PayMarginInterest screen = Robolectric.buildActivity(PayMarginInterest.class, open).setup().get();
        // dueAmounts is set from the query answer, so once it is non-null the due field has been
        // filled.
        waitFor(() -> screen.dueAmounts != null);
        String due = screen.dueAmountEdit.getText().toString();
        // The amount is passed as the assertion message, so a failure shows what was read.
        assertTrue(due, Double.parseDouble(due) > 0);
        // The due amount stands beside the label of the repay type (全部归还: 息费总额), the amount typed beside 还款金额.
        assertEquals("息费总额:", label(screen.dueAmountEdit).trim());
        assertEquals("还款金额:", label(screen.repayAmountEdit));
        // The amounts due on top, beside what PayMarginInterest puts in them: 1986 the total, then interest and fees.
        android.widget.TextView total = screen.findViewById(R.id.list_value2);
        // The total at the top and the editable due amount must show the same figure.
        assertEquals("息费总额:" + due, label(total) + total.getText());
        assertEquals("应还利息:", label(screen.findViewById(R.id.list_value3)));
        assertEquals("应还费用:", label(screen.findViewById(R.id.list_value4)));

        // With no amount typed, the screen shows a prompt dialog and sends nothing; confirm only
        // closes it.
        screen.findViewById(R.id.sure).performClick();
        assertEquals("  请输入还款金额！", dialogOf(screen).content);
        confirm(screen);

        screen.repayAmountEdit.setText(due);
        screen.findViewById(R.id.sure).performClick();
        // The confirmation dialog is kept so that the answer dialog can be recognised as a
        // different object.
        final BaseDialog check = dialogOf(screen);
        confirm(screen);
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != check && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.startsWith("操作结果："));
        // The query afterwards: nothing owed.
        waitFor(() -> "0.00".equals(screen.dueAmountEdit.getText().toString()));
        assertEquals("0.00", screen.dueAmountEdit.getText().toString());
    }

    /** An amount that is no number (a lone ".") is asked for again, as an empty one is. */
    @Test
    public void lonePointIsAskedForAgain() throws Exception {
        final PayMarginInterest screen = Robolectric.buildActivity(PayMarginInterest.class,
                clickGroupMenuItem(host, menu.getString(R.string.MarginMenuMain_GHRQLX))).setup().get();
        waitFor(() -> screen.dueAmounts != null);
        // A lone "." is not a number that Double.parseDouble accepts, yet the screen answers with
        // the same prompt as for an empty field.
        screen.repayAmountEdit.setText(".");
        screen.findViewById(R.id.sure).performClick();
        assertEquals("  请输入还款金额！", dialogOf(screen).content);
    }

    /** The debt list (12416) MarginAlsoInterest opens to choose a contract; its first contract's interest (1921). */
    private static String pickContract(MarginAlsoInterest screen) throws Exception {
        screen.findViewById(R.id.button1).performClick();
        // The debt list is started for a result; its intent is needed both to build the list and
        // to hand the result back.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        MarginQueryActivity debts = Robolectric.buildActivity(MarginQueryActivity.class, pick.intent).setup().get();
        final MarginQueryFragment list = (MarginQueryFragment) debts.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // Exactly one row is expected, the single financing debt made in setUp.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() == 1);
        String interest = list.getRowData(0).get("1921");
        // Clicking the row should set result code 1 on the list, which is checked before the
        // result is delivered to the screen.
        list.onRowClick(list.tableLayout.getDataModel().get(0), 0, null, null);
        assertEquals(1, shadowOf(debts).getResultCode());
        // Delivers the list's result to the screen as its activity result, which fills
        // et_need_back.
        shadowOf(screen).receiveResult(pick.intent, 1, shadowOf(debts).getResultIntent());
        return interest;
    }

    @Test
    public void contractInterestIsPaid() throws Exception {
        Intent open = clickGroupMenuItem(host, menu.getString(R.string.MarginMenuMain_ZJHLXFY));
        assertEquals(MarginAlsoInterest.class.getName(), open.getComponent().getClassName());
        final MarginAlsoInterest screen = Robolectric.buildActivity(MarginAlsoInterest.class, open).setup().get();
        final EditText need = (EditText) screen.findViewById(R.id.et_need_back);

        String interest = pickContract(screen);
        assertTrue(interest, Double.parseDouble(interest) > 0);
        // The field fills only after the result has been handled, so the test waits for it.
        waitFor(() -> need.length() > 0);
        assertEquals(interest, need.getText().toString());

        // With hk_je empty, the refusal is a toast, not a dialog, so the assertion reads
        // ShadowToast.
        screen.findViewById(R.id.btn_zjhk).performClick();
        assertEquals("请输入还款金额", ShadowToast.getTextOfLatestToast());

        screen.hk_je.setText(interest);
        screen.findViewById(R.id.btn_zjhk).performClick();
        final BaseDialog check = dialogOf(screen);
        confirm(screen);
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != check && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.startsWith("委托请求提交成功"));
        // The contract chosen again owes nothing.
        assertEquals("0.00", pickContract(screen));
    }
}
