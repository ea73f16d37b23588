package com.android.dazhihui.ui.delegate.newtrade.captialanal;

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
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;

import org.robolectric.RuntimeEnvironment;

/**
 * The capital analysis of cleared stocks against the trade stand-in: the list (18840) shows the
 * account's cleared stock with its profit; a row opens its trades (18812), the buy that opened the
 * position and the sell that cleared it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyStockActivityTest {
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
    public void clearedStockAndItsTradesShow() throws Exception {
        login();
        EmptyStockActivity screen = Robolectric.buildActivity(EmptyStockActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        EmptyAccountData data = (EmptyAccountData) list.getAdapter().getItem(0);
        assertEquals("600036", data.getStockCode());
        // (33.50 - 30.00) x 1000 less the fee of 20.00
        assertEquals("3480.00", data.getProfitAndLoss());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        EmptyStockMsgActivity trades = Robolectric.buildActivity(EmptyStockMsgActivity.class, intent).setup().get();
        final ListView tradeList = (ListView) trades.findViewById(R.id.listView);
        waitFor(() -> tradeList.getAdapter().getCount() == 2);
        assertEquals(2, tradeList.getAdapter().getCount());
        assertEquals("3480.00", ((TextView) trades.findViewById(R.id.tv_profitAndLoss)).getText().toString());
    }
}
