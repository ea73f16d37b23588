package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Agreed repurchase against the trade stand-in: the menu's 标的证券查询 opens the query of the target
 * securities (12388), whose rows the server lists from trade.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreedRepurchaseQueryTest {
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

    @Test
    public void targetSecuritiesAreListed() throws Exception {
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

        AgreedRepurchaseMenu menu = Robolectric.buildActivity(AgreedRepurchaseMenu.class).setup().get();
        ListView items = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent query = shadowOf(menu).getNextStartedActivity();
        assertEquals(12388, query.getIntExtra("mark_id", 0));

        AgreedRepurchaseQuirys screen = Robolectric.buildActivity(AgreedRepurchaseQuirys.class, query).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout_h);
        waitFor(() -> table.getDataModel().size() == 2);
        assertEquals(2, table.getDataModel().size());
    }
}
