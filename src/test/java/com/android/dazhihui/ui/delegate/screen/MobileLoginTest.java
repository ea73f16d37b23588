/*
 * Reaches MobileLoginNew the way the app does, through a TradeLogin started with type 0 while no
 * login is cached, and drives it against a trade server on a free local port. setUp points
 * AppConfig2 at that server and clears the cached login and TradeLogin.loginFailed; tearDown
 * clears the trade session and stops the server. The success test asks for the SMS, logs in, then
 * checks AccountCache.commInfo and that TradeLogin is started again, while the other two check
 * that offline and empty-phone attempts are refused without sending.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.RandomCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone login the trade login opens while no phone is verified: the SMS code is asked of the trade
 * stand-in, the phone and code pass the handshake and the trade login follows; an empty phone is
 * refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeServer.start(0);
        AppConfig2.getInstance().tradeAddress = "127.0.0.1";
        AppConfig2.getInstance().tradePort = server.getPort();
        AccountCache.getInstance().clearLogin();
        TradeLogin.loginFailed = false;
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        server.stop();
    }

    /** Opens the trade login as the trade does; with no phone verified it hands over to the phone login. */
    private MobileLoginNew open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeLogin.class).putExtra("type", 0);
        TradeLogin login = Robolectric.buildActivity(TradeLogin.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mobile = null;
        // Drains every started intent and keeps the last one naming MobileLoginNew; the trade
        // login must also be finishing, having handed over.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (MobileLoginNew.class.getName().equals(next.getComponent().getClassName())) {
                mobile = next;
            }
        }
        assertNotNull(mobile);
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(MobileLoginNew.class, mobile).setup().get();
    }

    /**
     * Polls the condition, idling the main looper between 20 ms sleeps so replies posted from
     * network threads can run; after 10 seconds it returns without failing and leaves the caller's
     * assertion to report.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void phoneAndSmsCodeLogInAndOpenTheTradeLogin() throws Exception {
        MobileLoginNew mobile = open();
        ((EditText) mobile.findViewById(R.id.et_phone_num)).setText("13800000000");
        // The captcha text is read from the RandomCodeView itself and typed back, so the local
        // check passes without the test knowing it beforehand.
        String code = ((RandomCodeView) mobile.findViewById(R.id.randomcodeview)).getRandomCode();
        ((EditText) mobile.findViewById(R.id.et_randomcode)).setText(code);
        mobile.findViewById(R.id.btn_getyzm).performClick();
        waitFor(() -> "短信已发送,请查收密钥。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("短信已发送,请查收密钥。", ShadowToast.getTextOfLatestToast());

        ((EditText) mobile.findViewById(R.id.et_password)).setText("888888");
        mobile.findViewById(R.id.btn).performClick();
        // The phone login finishing marks the end of the handshake; commInfo then holds the phone
        // and the password, in that order.
        waitFor(mobile::isFinishing);
        // the verified phone is what the trade login's handshake uses next
        assertArrayEquals(new String[] {"13800000000", "888888"}, AccountCache.commInfo);
        java.util.List<String> started = new java.util.ArrayList<>();
        // Every started intent is collected, since other activities may be started before
        // TradeLogin.
        for (Intent next; (next = shadowOf(mobile).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(TradeLogin.class.getName()));
    }

    @Test
    public void smsCodeOfflineSendsNothingAndKeepsTheButton() throws Exception {
        MobileLoginNew mobile = open();
        ((EditText) mobile.findViewById(R.id.et_phone_num)).setText("13800000000");
        String code = ((RandomCodeView) mobile.findViewById(R.id.randomcodeview)).getRandomCode();
        ((EditText) mobile.findViewById(R.id.et_randomcode)).setText(code);
        // With connected false the request must not go out; the flag is restored in finally
        // because NetworkManager is shared with later tests.
        NetworkManager.getInstance().connected = false;
        try {
            mobile.findViewById(R.id.btn_getyzm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            NetworkManager.getInstance().connected = true;
        }
        assertEquals("网络不给力请重试！", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the refused send, so the user can try again.
        assertTrue(mobile.findViewById(R.id.btn_getyzm).isEnabled());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeSending() throws Exception {
        MobileLoginNew mobile = open();
        ((EditText) mobile.findViewById(R.id.et_password)).setText("888888");
        mobile.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u3000\u3000手机号码、通信密码都必须填写。", ShadowToast.getTextOfLatestToast());
        // No started activity and a still-null commInfo show that the refusal came before any
        // login was attempted.
        assertNull(shadowOf(mobile).getNextStartedActivity());
        assertNull(AccountCache.commInfo);
    }
}
