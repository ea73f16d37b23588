package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.AppConfig2;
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

/** The credit account's menu opens its order screens: collateral buy, and financing buy on the screen of that trade. */
@RunWith(RobolectricTestRunner.class)
public class MarginMenuMainFragmentNewTest {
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
        TradeSession.tradeType = 0;
        server.stop();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void menuOpensTheOrderScreens() throws Exception {
        BrowserActivity host = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        AccountCache.fieldCodes = new String[] {"13800000000", "888888"};
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = "888888";
        holder.text3 = "10001";
        holder.text4 = "111111";
        AccountLoginManager.getInstance().startLogin(null, holder);
        waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        assertTrue(TradeSession.isLoggedIn());
        TradeSession.tradeType = 1;

        MarginMenuMainFragmentNew menu = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The first items of the menu: collateral buy (担保品买入), then financing buy (融资买入) third.
        menu.menuAdapter.itemClickListener.onItemClick(null, null, 0, 0);
        Intent buy = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen.class.getName(), buy.getComponent().getClassName());
        assertEquals(0, buy.getIntExtra("type", -1));
        menu.menuAdapter.itemClickListener.onItemClick(null, null, 2, 2);
        Intent financing = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen2.class.getName(), financing.getComponent().getClassName());
        assertEquals(0, financing.getIntExtra("mode", -1));
    }
}
