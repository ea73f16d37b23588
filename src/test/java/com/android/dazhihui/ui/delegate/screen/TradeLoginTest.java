package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.openLogin;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.QuoteServer;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The trade login against the trade stand-in: a good account logs in at the branch picked in the branch
 * picker, also a shareholder account of the type picked, a wrong password is refused with the server's message, an empty account or no branch is refused
 * before anything is sent; 保持在线's minutes end a session left idle longer.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
    private TradeServer server;
    private QuoteServer quote;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // on a first start the login asks the quote server for the server list before its handshake
        quote = QuoteTestSupport.startQuoteServer();
        // The communication id and password the phone registered (trade.txt), used by the handshake.
        AccountCache.commInfo = new String[] {"13800000000", "888888"};
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quote.stop();
        TradeLogin.loginFailed = false;
    }

    private TradeLogin open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeLogin.class).putExtra("type", 0);
        TradeLogin login = Robolectric.buildActivity(TradeLogin.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logged in by the in-app keyboard's 完成, tapped on the password field (its doneListener starts the login). */
    @Test
    public void goodAccountLogsIn() throws Exception {
        TradeLogin login = openLogin(0);
        assertEquals("上海陆家嘴营业部", ((EditText) login.findViewById(R.id.et_depart)).getText().toString());
        login.accountEdit.getMEditText().setText("10001");
        login.passwordEdit.setText("111111");
        login.passwordEdit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        android.inputmethodservice.KeyboardView keyboard = (android.inputmethodservice.KeyboardView) login.findViewById(R.id.keyboard_view);
        for (android.inputmethodservice.Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if ("完成".equals(String.valueOf(key.label))) {
                for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                    keyboard.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                }
            }
        }
        long end = System.currentTimeMillis() + 10000;
        while (!TradeSession.isLoggedIn() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(TradeSession.isLoggedIn());
    }

    /** 保护账号 masks the account typed (10*01) and the login still sends the account itself. */
    @Test
    public void protectedAccountLogsIn() throws Exception {
        TradeLogin login = openLogin(0);
        login.accountEdit.getMEditText().setText("10001");
        login.findViewById(R.id.protect_account_circle).performClick();
        try {
            assertEquals("10*01", login.accountEdit.getMEditText().getText().toString());
            login.passwordEdit.setText("111111");
            login.findViewById(R.id.btn_login).performClick();
            waitFor(TradeSession::isLoggedIn);
            assertTrue(TradeSession.isLoggedIn());
        } finally {
            // the protection and the account this login kept are dropped (the branch tests open the login with none)
            com.android.dazhihui.util.PreferenceStore.getInstance(login).putBoolean("IS_PROTECT_ACCOUNT", false);
            AccountCache.accounts = null;
            AccountCache.accountRows = null;
            AccountCache.getInstance().save(39);
        }
    }

    /**
     * 账号类型's list (12010) offers 上海A股: picked there, the Shanghai shareholder account of trade.txt (A000010001) logs in;
     * 登录, greyed by the pick that empties 账号, is enabled again by the account typed.
     */
    @Test
    public void shanghaiShareholderAccountLogsIn() throws Exception {
        TradeLogin login = openLogin(0);
        com.android.dazhihui.ui.widget.DropDownEditTextView type =
                (com.android.dazhihui.ui.widget.DropDownEditTextView) login.findViewById(R.id.et_account_type);
        type.findViewById(R.id.btn_select).performClick();
        android.widget.ListView types = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.dropdown_listview);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        assertEquals("上海A股", type.getCurrentItem());
        android.view.View button = login.findViewById(R.id.btn_login);
        // the pick emptied 账号 (no saved account of the type): 登录 waits for one
        assertFalse(button.isEnabled());
        try {
            login.accountEdit.getMEditText().setText("A000010001");
            login.passwordEdit.setText("111111");
            // typed, it can be tapped again: a finger's tap (a disabled button throws)
            assertTrue(button.isEnabled());
            shadowOf(button).checkedPerformClick();
            waitFor(() -> TradeSession.isLoggedIn() || dialogOf(login) != null);
            assertTrue(TradeSession.isLoggedIn());
        } finally {
            // the account this login kept is dropped (the branch tests open the login with none)
            AccountCache.accounts = null;
            AccountCache.accountRows = null;
            AccountCache.getInstance().save(39);
        }
    }

    /**
     * 保持在线 set to 30分钟 in its popup is the session's idle limit: 31 minutes without use after the login end the
     * session with the timeout tip (IdleMonitor instrumented, so it reads Robolectric's clock, which the test moves on).
     */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.android.dazhihui.ui.delegate.model.IdleMonitor")
    public void keepOnlineMinutesEndAnIdleSession() throws Exception {
        TradeLogin login = openLogin(0);
        login.findViewById(R.id.online_time_circle).performClick();
        login.findViewById(R.id.online_time_text_layout).performClick();
        android.view.View popup = login.onlineTimePopup.getContentView();
        ((android.widget.SeekBar) popup.findViewById(R.id.online_set_Seekbar)).setProgress(25);
        popup.findViewById(R.id.online_confirm_bt).performClick();
        assertEquals("30分钟", ((android.widget.TextView) login.findViewById(R.id.online_time_text)).getText().toString());
        // its box beside 保持在线 is the ticked picture (a bare colour square told nothing)
        assertTrue(((android.widget.ImageView) login.findViewById(R.id.online_time_circle)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        try {
            login.accountEdit.getMEditText().setText("10001");
            login.passwordEdit.setText("111111");
            login.findViewById(R.id.btn_login).performClick();
            waitFor(TradeSession::isLoggedIn);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(31));
            Intent tip = started(login, com.android.dazhihui.ui.screen.stock.TipActivity.class);
            assertFalse(TradeSession.isLoggedIn());
            android.app.Activity shown = Robolectric.buildActivity(com.android.dazhihui.ui.screen.stock.TipActivity.class, tip).setup().get();
            assertEquals("您长时间未操作交易，为了您的账户安全，已退出交易，请重新登录。", dialogOf(shown).content);
        } finally {
            com.android.dazhihui.ui.delegate.model.IdleMonitor.stopMonitoring();
            AccountCache.onlineTime = 0;
            AccountCache.getInstance().save(47);
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessage() throws Exception {
        TradeLogin login = openLogin(0);
        login.accountEdit.getMEditText().setText("10001");
        login.passwordEdit.setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        BaseDialog shown = null;
        long end = System.currentTimeMillis() + 10000;
        while (shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            login.getFragmentManager().executePendingTransactions();
            shown = (BaseDialog) login.getFragmentManager().findFragmentByTag("");
        }
        assertEquals("密码错误", shown.content);
        assertFalse(TradeSession.isLoggedIn());
    }

    @Test
    public void wrongCommunicationPasswordEndsTheSessionAndOpensTheLoginAgain() throws Exception {
        // the phone's communication password no longer matches the server's: the handshake fails
        AccountCache.commInfo = new String[] {"13800000000", "000000"};
        TradeLogin login = open();
        waitFor(() -> dialogOf(login) != null);
        BaseDialog shown = dialogOf(login);
        assertEquals("\u3000\u3000通信密码错误。", shown.content);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // confirming ends the session and opens the trade login again, in place of this one
        shown.getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(TradeLogin.class.getName()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void noBranchIsRefusedBeforeSending() {
        TradeLogin login = open();
        login.accountEdit.getMEditText().setText("10002");
        login.passwordEdit.setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("\u3000\u3000请先选择营业部。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAccountIsRefusedBeforeSending() throws Exception {
        TradeLogin login = openLogin(0);
        // the account a login before saved is filled in again: empty it
        login.accountEdit.getMEditText().setText("");
        login.passwordEdit.setText("111111");
        shadowOf((android.view.View) login.findViewById(R.id.btn_login)).checkedPerformClick();
        assertEquals("\u3000\u3000账号密码都必须填写。", ShadowToast.getTextOfLatestToast());
    }
}
