package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;

/**
 * The account diagnosis against the trade stand-in: the screen opens the diagnosis (18804) and its
 * first tab, the position diagnosis (18822), shows the account's investment style and holdings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDiagnosisMainScreenTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeServer.start(0);
        AppConfig2.getInstance().tradeAddress = "127.0.0.1";
        AppConfig2.getInstance().tradePort = server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        server.stop();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The trade login (communication id and password, account 10001 of trade.txt). */
    private static void login() throws Exception {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        AccountCache.fieldCodes = new String[] {"13800000000", "888888"};
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = "888888";
        holder.text3 = "10001";
        holder.text4 = "111111";
        AccountLoginManager.getInstance().startLogin(null, holder);
        waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        assertTrue(TradeSession.isLoggedIn());
    }

    @Test
    public void positionDiagnosisShowsTheAccountsStyle() throws Exception {
        login();
        final AccountDiagnosisMainScreen screen = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView style = (TextView) screen.findViewById(R.id.tv_tzzlx);
        final TextView holding = (TextView) screen.findViewById(R.id.tv_sjcw);
        waitFor(() -> style.length() > 0 && AccountRequests.loaded);
        assertTrue(AccountRequests.loaded);
        assertEquals("稳健型投资者>", style.getText().toString());
        assertTrue(holding.getText().toString().startsWith("2只股票"));
    }
}
