/*
 * Exercises the options job screens against a local trade server, logged in with tradeType 2 from
 * setUp. Most tests first buy to open so there are contracts to exercise, close, cancel or count.
 * The server's state carries across screens within one test, so shares locked show up as
 * unlockable and contracts bought as exercisable. Helpers open each screen the way the menu does,
 * and every order follows the same steps: confirmation dialog, confirm, then a wait for a
 * different dialog holding the reply.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * The options jobs as the options menu opens them, against the trade stand-in: covered lock and unlock
 * (证券锁定 / 证券解锁: 12570 kinds 8 and 9, 12582, the locked list 12586), exercise (行权: 12570 kind 7,
 * 12562), the property holding (期权财产持仓: the contracts held, 12580) and 撤单 (12574, 12564).
 */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsJobsTest {
    /**
     * A new server is started per test and stopped in tearDown.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // Logging in here means every test in this class talks to the server as a logged-in
        // options account.
        login();
        TradeSession.tradeType = 2;
    }

    @After
    public void tearDown() throws Exception {
        // The static session and trade type are cleared so later test classes start logged out.
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /**
     * Callers call this straight after the action that raises the confirmation dialog, since it
     * presses confirm on whichever dialog is currently shown.
     */
    private static void confirm(Activity screen) {
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
    }

    /** Buys to open 2 contracts of 10001234 (the menu's 开仓 on StockOptionsPosActivity). */
    private static void buyToOpen() throws Exception {
        // 0.1250 is the price at which the order deals at once, so the contracts end up held.
        buyToOpen("0.1250");
    }

    /** Buys to open 2 contracts of 10001234 at that price (below the ask 0.1250 it waits). */
    private static void buyToOpen(String price) throws Exception {
        StockOptionsPosActivity screen = Robolectric.buildActivity(StockOptionsPosActivity.class,
                new Intent().putExtra("type", 0).putExtra("postype", 0)).setup().get();
        final EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10001234");
        waitFor(() -> name.length() > 0);
        ((EditText) screen.findViewById(R.id.stock_price_et)).setText(price);
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2");
        screen.findViewById(R.id.operate_btn).performClick();
        // The confirmation is kept so the wait can tell the reply dialog apart from it.
        final BaseDialog asked = dialogOf(screen);
        confirm(screen);
        waitFor(() -> dialogOf(screen) != asked && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content.contains("委托请求提交成功"));
    }

    /** After a buy to open by a market way (市价剩余转限价) the form is back at 限价委托, its price open for the next order. */
    @Test
    public void marketWayOrderLeavesTheFormAtLimit() throws Exception {
        StockOptionsPosActivity screen = Robolectric.buildActivity(StockOptionsPosActivity.class,
                new Intent().putExtra("type", 0).putExtra("postype", 0)).setup().get();
        final EditText name = (EditText) screen.findViewById(R.id.stock_name_et);
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10001234");
        waitFor(() -> name.length() > 0);
        com.android.dazhihui.ui.widget.DropDownEditTextView way = (com.android.dazhihui.ui.widget.DropDownEditTextView) screen.findViewById(R.id.sp_wtsf);
        // Index 2 selects a market way, which disables the price field.
        way.setDataList(way.getDataList(), 2, true);
        EditText price = (EditText) screen.findViewById(R.id.stock_price_et);
        assertTrue(!price.isEnabled());
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2");
        screen.findViewById(R.id.operate_btn).performClick();
        final BaseDialog asked = dialogOf(screen);
        confirm(screen);
        waitFor(() -> dialogOf(screen) != asked && dialogOf(screen) != null && dialogOf(screen).content != null);
        // Way and enabled state are joined into one string so a failure shows both.
        assertEquals("限价委托 true", way.getCurrentItem() + " " + price.isEnabled());
    }

    /** StockOptionsQuiryNew as the menu's button opens it: its fragment. */
    private static <T extends Fragment> T query(String name, int markType, Class<T> kind) {
        // Id 12580 is used for both the exercise and property-holding pages; mark_type picks the
        // fragment, 4098 for exercise and 4100 for holding.
        return query(12580, name, markType, kind);
    }

    private static <T extends Fragment> T query(int id, String name, int markType, Class<T> kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsQuiryNew.class)
                .putExtra("id_Mark", id).putExtra("name_Mark", name).putExtra("mark_type", markType);
        StockOptionsQuiryNew screen = Robolectric.buildActivity(StockOptionsQuiryNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Class.cast throws ClassCastException if a different fragment is showing.
        return kind.cast(screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content));
    }

    /** The tab (0 lock, 1 unlock) of the lock screen: 600000 typed, the count it can take once shown. */
    private static View lockTab(StockOptionsLockActivity screen, int type) throws Exception {
        View form = null;
        // The last fragment whose type argument matches is kept. If none matches, form stays null
        // and the findViewById below throws NullPointerException.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof StockOptionsLockFragment && f.getArguments().getInt("type") == type) {
                form = f.getView();
            }
        }
        final EditText most = (EditText) form.findViewById(R.id.et_ava_count);
        ((EditText) form.findViewById(R.id.et_code)).setText("600000");
        // The available count fills only after the server answers for code 600000.
        waitFor(() -> most.length() > 0);
        return form;
    }

    @Test
    public void lockedSharesCanBeUnlocked() throws Exception {
        StockOptionsLockActivity screen = Robolectric.buildActivity(StockOptionsLockActivity.class,
                new Intent().putExtra("category", "证券锁定")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View lock = lockTab(screen, 0);
        // 1000 shares of 600000 are available to lock.
        assertEquals("1000", ((EditText) lock.findViewById(R.id.et_ava_count)).getText().toString());
        ((EditText) lock.findViewById(R.id.et_count)).setText("300");
        lock.findViewById(R.id.btn_confirm).performClick();
        confirm(screen);
        final EditText code = (EditText) lock.findViewById(R.id.et_code);
        // The form clears the code once the lock is accepted, which marks the end of the exchange.
        waitFor(() -> code.length() == 0);

        View unlock = lockTab(screen, 1);
        // The unlock tab offers exactly the 300 shares just locked.
        assertEquals("300", ((EditText) unlock.findViewById(R.id.et_ava_count)).getText().toString());
    }

    @Test
    public void heldContractsCanBeExercised() throws Exception {
        buyToOpen();
        StockOptionsWarrantNew warrant = query("行权", 4098, StockOptionsWarrantNew.class);
        final TextView most = (TextView) warrant.getView().findViewById(R.id.tv_ava_count);
        // Typed: the first digits arm the count query that the looked-up price starts.
        ((EditText) warrant.getView().findViewById(R.id.et_code)).setText("1");
        ((EditText) warrant.getView().findViewById(R.id.et_code)).setText("10001234");
        // The count arrives only after the price lookup for the code returns.
        waitFor(() -> most.length() > 0);
        // 2 is the number bought by buyToOpen.
        assertEquals("2", most.getText().toString());
        ((EditText) warrant.getView().findViewById(R.id.et_count)).setText("1");
        warrant.getView().findViewById(R.id.btn_confirm).performClick();
        final BaseDialog asked = dialogOf(warrant.getActivity());
        confirm(warrant.getActivity());
        waitFor(() -> dialogOf(warrant.getActivity()) != asked && dialogOf(warrant.getActivity()) != null);
        String answer = dialogOf(warrant.getActivity()).content;
        assertTrue(answer, answer.contains("委托请求提交成功"));
    }

    /** A price typed by hand asks the count again once it rests: 2 more contracts bought meanwhile show as 4. */
    @Test
    public void typedExercisePriceQueriesTheCountAgain() throws Exception {
        buyToOpen();
        StockOptionsWarrantNew warrant = query("行权", 4098, StockOptionsWarrantNew.class);
        final TextView most = (TextView) warrant.getView().findViewById(R.id.tv_ava_count);
        ((EditText) warrant.getView().findViewById(R.id.et_code)).setText("1");
        ((EditText) warrant.getView().findViewById(R.id.et_code)).setText("10001234");
        waitFor(() -> most.length() > 0);
        // Two more contracts are bought while the exercise page is open. Its count stays at 2
        // until something asks again.
        buyToOpen();
        ((EditText) warrant.getView().findViewById(R.id.et_price)).setText("0.1300");
        // Once the typed price rests a new count query goes out, and the count becomes 2 + 2 = 4.
        waitFor(() -> "4".equals(most.getText().toString()));
        assertEquals("4", most.getText().toString());
    }

    /** 卖出平仓 (the menu's 平仓, tab 卖出平仓: 12570 / 12560 1026 4) closes what was bought, no more. */
    @Test
    public void boughtContractsAreSoldToClose() throws Exception {
        buyToOpen();
        StockOptionsPosActivity screen = Robolectric.buildActivity(StockOptionsPosActivity.class,
                new Intent().putExtra("type", 1).putExtra("postype", 1)).setup().get();
        final android.widget.TextView most = (android.widget.TextView) screen.findViewById(R.id.can_num_value_text);
        // Asking to close 3 of the 2 held is refused first, which leaves 2 to close for the second
        // pass. Closing 1 is then accepted.
        for (String count : new String[] {"3", "1"}) { // the form empties after each answer
            ((EditText) screen.findViewById(R.id.stock_code_et)).setText("10001234");
            // The code is retyped each pass because the form clears after every reply, and the
            // closable count reloads from it.
            waitFor(() -> "2".equals(most.getText().toString()));
            assertEquals("2", most.getText().toString());
            ((EditText) screen.findViewById(R.id.stock_operate_et)).setText(count);
            screen.findViewById(R.id.operate_btn).performClick();
            final BaseDialog asked = dialogOf(screen);
            confirm(screen);
            waitFor(() -> dialogOf(screen) != asked && dialogOf(screen) != null && dialogOf(screen).content != null);
            assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains(count.equals("3") ? "可平仓数量不足" : "委托请求提交成功"));
            // The reply is dismissed so the next pass does not mistake it for a new dialog.
            dialogOf(screen).dismiss();
        }
    }

    /** The menu's 撤单 (12574) lists the waiting order; a tap and 确定 cancel it (12564 with its 1800). */
    @Test
    public void waitingOrderIsCancelled() throws Exception {
        // 0.0100 is below the 0.1250 ask, so the order waits and can be cancelled.
        buyToOpen("0.0100");
        final StockOptionsQueryFragment cancel = query(12574, "撤单", 4097, StockOptionsQueryFragment.class);
        waitFor(() -> cancel.getRowData(0) != null);
        ((android.widget.ListView) cancel.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        confirm(cancel.getActivity());
        waitFor(() -> dialogOf(cancel.getActivity()) != null && dialogOf(cancel.getActivity()).content != null);
        assertEquals("撤单成功", dialogOf(cancel.getActivity()).content);
        // After the cancel, the list reloads with no waiting orders left.
        waitFor(() -> cancel.tableLayout.getDataModel().isEmpty());
        assertTrue(cancel.tableLayout.getDataModel().isEmpty());
    }

    @Test
    public void propertyHoldingListsTheContractsHeld() throws Exception {
        buyToOpen();
        final StockOptionsHoldPosFragment holding = query("期权财产持仓", 4100, StockOptionsHoldPosFragment.class);
        waitFor(() -> holding.tableLayout != null && holding.tableLayout.getDataModel().size() == 1);
        assertEquals(1, holding.tableLayout.getDataModel().size());
        // 总资产: the 97500.00 left in cash with the 2 contracts at 0.1250 (2500.00); the funds answer comes apart
        waitFor(() -> com.android.dazhihui.TradeTestSupport.texts(holding.getView()).contains("总资产 100000.00"));
        String summary = com.android.dazhihui.TradeTestSupport.texts(holding.getView());
        // The trailing space stops a longer figure that starts with 97500.00 from matching.
        assertTrue(summary, summary.contains("总资产 100000.00 可用资金 97500.00 "));
    }
}
