/*
 * Runs two other phone login screens against a trade server that is started before each test and
 * stopped after it. AccountCache.mobileAccount is nulled in setUp, so each test can tell whether a
 * phone was recorded. Refused input raises a toast and leaves mobileAccount null, while a
 * successful SMS request records the phone as mobileAccount[0]. Server replies arrive
 * asynchronously, so those tests poll with waitFor for the expected toast.
 */
package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The other phone logins against the trade stand-in: MobileLoginChangJiang refuses an empty
 * communication password before sending and asks the SMS for a registered phone (13028);
 * OneKeyMobileLogin shows the server's message when the one-key registration (13048) is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginOthersTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // Nulling it lets assertNull show that a refused request recorded nothing.
        AccountCache.mobileAccount = null;
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void changJiangRefusesEmptyPasswordAndSendsTheSms() throws Exception {
        MobileLoginChangJiang login = Robolectric.buildActivity(MobileLoginChangJiang.class).setup().get();
        ((EditText) login.findViewById(R.id.ml_phone)).setText("13800000000");
        // Only the phone is filled in, so the login is refused for the empty password before
        // anything is sent.
        login.findViewById(R.id.ml_btn).performClick();
        assertEquals("\u3000\u3000手机号码、通信密码都必须填写。", ShadowToast.getTextOfLatestToast());
        assertNull(AccountCache.mobileAccount);

        // The SMS request needs only the phone; its success toast comes from the server's reply,
        // after which the phone is cached.
        login.findViewById(R.id.ml_sendpassword).performClick();
        waitFor(() -> "短信已发送,请查收密钥。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("短信已发送,请查收密钥。", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", AccountCache.mobileAccount[0]);
    }

    /** With the encrypted password, a code longer than the phone number is refused before the SMS is asked. */
    @Test
    public void changJiangRefusesAnEncryptedPasswordLongerThanThePhone() throws Exception {
        android.content.Intent open = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MobileLoginChangJiang.class)
                .putExtra(MobileLoginChangJiang.encryptPwdExtra, true);
        MobileLoginChangJiang login = Robolectric.buildActivity(MobileLoginChangJiang.class, open).setup().get();
        ((EditText) login.findViewById(R.id.ml_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.ml_password)).setText("123456789012");
        login.findViewById(R.id.ml_sendpassword).performClick();
        assertEquals("\u3000\u3000通信密码须为不超过 11 位的数字。", ShadowToast.getTextOfLatestToast());
        assertNull(AccountCache.mobileAccount);
    }

    @Test
    public void oneKeyShowsTheServersRefusal() throws Exception {
        OneKeyMobileLogin login = Robolectric.buildActivity(OneKeyMobileLogin.class).setup().get();
        // The one-key request goes to the server, which refuses it, and the toast shows the
        // server's message unchanged.
        login.findViewById(R.id.btn_one_key).performClick();
        waitFor(() -> "功能未开通".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("功能未开通", ShadowToast.getTextOfLatestToast());
    }
}
