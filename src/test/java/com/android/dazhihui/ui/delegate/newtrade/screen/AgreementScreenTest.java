package com.android.dazhihui.ui.delegate.newtrade.screen;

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

import android.content.Intent;

import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.delegate.newtrade.riskcontrol.RiskControlScreen;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.robolectric.RuntimeEnvironment;

/**
 * The account analysis agreement: its text comes from the intent; confirming signs it at the trade
 * stand-in (18800), whose message shows in a dialog; confirming that opens the screen it was shown
 * for (screenId 2: risk control).
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementScreenTest {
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
    public void signingOpensTheServiceScreen() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementScreen.class)
                .putExtra("screenId", 2).putExtra("agreementStr", "账户分析服务协议正文");
        final AgreementScreen screen = Robolectric.buildActivity(AgreementScreen.class, intent).setup().get();
        assertEquals("账户分析服务协议正文", ((android.widget.TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        screen.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(screen) != null);
        BaseDialog dialog = dialogOf(screen);
        assertEquals("账户分析服务开通成功", dialog.content);
        dialog.getView().findViewById(R.id.confirm).performClick();
        assertEquals("1", AccountRequests.accountType);
        assertTrue(screen.isFinishing());
        boolean opened = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened |= RiskControlScreen.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(opened);
    }

    private static BaseDialog dialogOf(android.app.Activity screen) {
        screen.getFragmentManager().executePendingTransactions();
        return (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
    }
}
