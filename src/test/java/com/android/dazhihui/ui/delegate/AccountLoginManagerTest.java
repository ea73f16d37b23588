/*
 * Logs in through AccountLoginManager against a local trade server started before each test and
 * stopped after it. The FieldHolder carries four texts; the tests vary the second as the
 * communication password and the fourth as the trade password. The good case expects a session and
 * a session key, while a wrong communication password or a wrong trade password makes the listener
 * receive LOGIN_FAILED; the first also leaves no session key and shows the server's message in a
 * dialog.
 */
package com.android.dazhihui.ui.delegate;

import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.Packet2;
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
 * The trade login through the trade stand-in: the handshake refuses a wrong communication password;
 * the right one and a good account and password open the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginManagerTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so no server state carries over.
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Only the second text is a parameter; the other three are the values the good-login test
     * shows the server accepts.
     */
    private static FieldHolder holder(String commPassword) {
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = commPassword;
        holder.text3 = "10001";
        holder.text4 = "111111";
        return holder;
    }

    /** A listener that keeps the login's result code in result[0]. */
    private static AccountLoginManager.TradeActionListener recording(final int[] result) {
        // onReset and onHide do nothing; only the result code is checked.
        return new AccountLoginManager.TradeActionListener() {
            @Override
            public void onResult(int resultCode) {
                result[0] = resultCode;
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onHide() {
            }
        };
    }

    /**
     * Idles the main looper every 20 ms until done returns true or 8 seconds pass; it doesn't fail
     * on timeout, leaving that to the assertions that follow.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void goodAccountLogsIn() throws Exception {
        // A BrowserActivity is set up as the screen in front during the login; the refusal test
        // reads the error dialog from it.
        Robolectric.buildActivity(BrowserActivity.class).setup();
        // No listener: this test checks only the session state.
        AccountLoginManager.getInstance().startLogin(null, holder("888888"));
        waitFor(() -> TradeSession.isLoggedIn());
        assertTrue(TradeSession.isLoggedIn());
        assertTrue(Packet2.hasSessionKey());
    }

    @Test
    public void wrongCommunicationPasswordIsRefused() throws Exception {
        BrowserActivity front = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // 0 means no result yet; waitFor stops as soon as the listener writes any code.
        final int[] result = {0};
        AccountLoginManager.getInstance().startLogin(recording(result), holder("000000"));
        waitFor(() -> result[0] != 0);
        assertEquals(AccountLoginManager.LoginResultCode.LOGIN_FAILED, result[0]);
        // The refused handshake leaves no session key.
        assertFalse(Packet2.hasSessionKey());
        // Runs the pending fragment transaction so the dialog can be found.
        front.getFragmentManager().executePendingTransactions();
        // The dialog is added with an empty tag.
        BaseDialog dialog = (BaseDialog) front.getFragmentManager().findFragmentByTag("");
        // The text begins with two ideographic spaces (U+3000).
        assertEquals("\u3000\u3000通信密码错误。", dialog.content);
    }

    @Test
    public void wrongTradePasswordIsRefused() throws Exception {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        final int[] result = {0};
        FieldHolder holder = holder("888888");
        // Right communication password but wrong trade password, so the handshake passes and the
        // account login fails.
        holder.text4 = "000000";
        AccountLoginManager.getInstance().startLogin(recording(result), holder);
        try {
            waitFor(() -> result[0] != 0);
            assertEquals(AccountLoginManager.LoginResultCode.LOGIN_FAILED, result[0]);
        } finally {
            // Clears any session the attempt left, even when the assertion fails, so it cannot
            // reach later tests.
            TradeSession.clearSession();
        }
    }
}
