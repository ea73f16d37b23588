/*
 * Drives the capital transfer screen end to end after a trade login. It opens the screen from the
 * transfer menu's fourth page and checks that an empty amount only brings up a prompt dialog. It
 * picks the out account on a wheel popup with synthetic touch events and confirms a 3000 transfer.
 * Reopening the screen with the same intent then shows the sub account's lowered balance, so the
 * server's state carries from one screen to the next within the test. Both openings go through
 * open, which waits for the two accounts.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 资金调拨 of the transfer screen's more page (BankCapitalTransfer) against the trade stand-in: the
 * capital accounts (12092) are listed, an empty amount is refused before sending, 3000 yuan moved from
 * the sub account (its 8000.00) to the main one (12094) is taken, and the sub account listed again
 * has 5000.00 left.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCapitalTransferTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * Builds the screen from the given intent and returns only once displayItems holds two
     * accounts. The final assertion relies on index 1 being the sub account.
     */
    private static BankCapitalTransfer open(Intent intent) throws Exception {
        final BankCapitalTransfer screen = Robolectric.buildActivity(BankCapitalTransfer.class, intent).setup().get();
        waitFor(() -> screen.displayItems.size() == 2);
        return screen;
    }

    @Test
    public void movesMoneyFromTheSubAccount() throws Exception {
        TransferMenuNew menu = Robolectric.buildActivity(TransferMenuNew.class).setup().get();
        // Runs 100 ms of posted main-looper work before the login and before fragments index 3 is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        login();
        // Fragment index 3 is the more page, and its list item 2 leads to BankCapitalTransfer. The
        // intent is then taken from what the menu started.
        ListView more = (ListView) menu.fragments.get(3).getView().findViewById(R.id.FundMenu_ListView);
        more.performItemClick(more.getAdapter().getView(2, null, more), 2, 2);
        Intent intent = started(menu, BankCapitalTransfer.class);
        final BankCapitalTransfer screen = open(intent);

        // With no amount typed, confirm only shows a prompt and nothing is sent. The prompt is
        // dismissed so that later dialogOf calls see the next dialog, not this one.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("　　请输入转出金额。", dialogOf(screen).content);
        dialogOf(screen).dismiss();

        // The out account is picked on the wheel: dragged up one item to the sub account, then OK.
        screen.findViewById(R.id.rl_transfer_out).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheel = popup.getContentView().findViewById(R.id.loopView);
        long t = SystemClock.uptimeMillis();
        // A drag from y 500 to y 0 at x 0, all three events stamped with the same time, moves the
        // wheel up one item, from the main account to the sub account 1000100002.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        popup.getContentView().findViewById(R.id.btnOK).performClick();
        // 600 ms of looper time lets the wheel and the OK click take effect before tv_account_out
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("1000100002", ((TextView) screen.findViewById(R.id.tv_account_out)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_out_amount)).setText("3000");
        screen.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The server's answer replaces the confirm dialog, so the wait is for any dialog other
        // than confirm.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm);
        assertEquals("资金调拨成功，调拨3000.00元", dialogOf(screen).content);

        // 8000.00 minus the 3000 moved leaves 5000.00. This is read at index 1 of a second screen
        // built from the same intent.
        assertEquals("5000.00", open(intent).displayItems.get(1).availableFunds);
    }
}
