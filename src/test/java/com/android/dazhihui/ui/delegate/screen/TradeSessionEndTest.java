/*
 * Starts a TradeServer before each test and stops it after, together with IdleMonitor's watch and
 * AccountCache.idleLimit, so neither test leaves a limit or a running watch behind. One test logs
 * in, reaches MainScreen through the intent InitScreen sends, and confirms the exit on tab 4. The
 * other sets a one-minute limit before logging in, backdates the monitor's last activity by
 * reflection, and polls until the timeout listener fires.
 */
package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The end of a trade session: the mine tab's exit button, once confirmed, logs the account out; with
 * an idle limit set, the login starts the idle watch, which ends the session after the limit passes
 * and tells the trade menu in front (its time-out listener).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSessionEndTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // IdleMonitor is reached through getInstance, so its watch outlives the test unless
        // stopped here; idleLimit is reset so a later login does not inherit the one-minute limit.
        IdleMonitor.stopMonitoring();
        AccountCache.idleLimit = 0;
        stopTradeServer(server);
    }

    @Test
    public void mineTabExitLogsOut() throws Exception {
        login();
        // InitScreen does not show the main screen itself; the intent it recorded is used to build
        // MainScreen.
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        // Child 4 of the tab bar is the mine tab; idling the main looper lets the fragment switch
        // run before currentFragment is checked.
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getTabs().currentFragment instanceof MyFragment);
        main.getTabs().currentFragment.getView().findViewById(R.id.exitBtn).performClick();
        // Logging out waits for the dialog's confirm button; dialogOf returns the dialog now shown
        // on main.
        dialogOf(main).getView().findViewById(R.id.confirm).performClick();
        assertFalse(TradeSession.isLoggedIn());
    }

    @Test
    public void idleLimitEndsTheSession() throws Exception {
        // Set before login() so the login starts the idle watch; the limit is in minutes here, so
        // 1 means 60000 ms.
        AccountCache.idleLimit = 1;
        login();
        // A one-element array lets the lambda set a flag the test thread reads, since a captured
        // local must be effectively final.
        final boolean[] told = new boolean[1];
        IdleMonitor.getInstance(RuntimeEnvironment.getApplication()).timeoutListener = () -> told[0] = true;
        // two minutes without use pass
        java.lang.reflect.Field last = IdleMonitor.class.getDeclaredField("lastActiveTime");
        last.setAccessible(true);
        // Backdating lastActiveTime by 120000 ms (two minutes) puts the session one minute past
        // its limit without sleeping; setAccessible lets the write reach the field whatever its
        // access.
        last.setLong(IdleMonitor.getInstance(RuntimeEnvironment.getApplication()), System.currentTimeMillis() - 120000);
        // Polls until the monitor's own check notices the gap and calls the listener.
        waitFor(() -> told[0]);
        assertTrue(told[0]);
        assertFalse(TradeSession.isLoggedIn());
    }
}
