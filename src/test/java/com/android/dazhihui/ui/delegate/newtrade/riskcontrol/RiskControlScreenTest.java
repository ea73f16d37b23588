package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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

/**
 * The risk control screen (opened by the account analysis agreement screen) against the trade
 * stand-in: after a trade login it asks for the funds (11104), then the holdings (11146), listed by
 * market value, then the account's risk limits (18830), which set the three sliders.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskControlScreenTest {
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
    public void holdingsAndRiskLimitsOfTheAccountShow() throws Exception {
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

        final RiskControlScreen screen = Robolectric.buildActivity(RiskControlScreen.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.xc_listView);
        final SeekBar loss = (SeekBar) screen.findViewById(R.id.lossSeekBar);
        waitFor(() -> list.getAdapter().getCount() == 2 && loss.getProgress() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // 600000 (1000 shares) is worth more than 000001 (500 shares), so it comes first.
        assertEquals("600000", ((String[]) list.getAdapter().getItem(0))[8]);
        assertEquals(10, loss.getProgress());
        assertEquals(20, ((SeekBar) screen.findViewById(R.id.profitSeekBar)).getProgress());
        assertEquals(80, ((SeekBar) screen.findViewById(R.id.posSeekbar)).getProgress());
        assertEquals("10%", ((TextView) screen.findViewById(R.id.lossEndPercent)).getText().toString());
    }
}
