package com.android.dazhihui.ui.screen.stock.profit;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The capital view after the trade login (nothing in this version opens it; its entry screen is in no
 * version): the account logged in (10001, kept by the login) is offered, and the button leads to viewing
 * the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class CapitalInitActivityTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeTestSupport.startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        TradeTestSupport.stopTradeServer(server);
    }

    @Test
    public void loggedInAccountIsOffered() throws Exception {
        TradeTestSupport.login();
        CapitalInitActivity screen = Robolectric.buildActivity(CapitalInitActivity.class).setup().get();
        String label = ((Button) screen.findViewById(R.id.tongbu)).getText().toString();
        assertTrue(label, label.endsWith("查看我的资产"));
        boolean offered = false;
        for (OfflineEntrust entrust : CapitalEntrustHelper.loadEntrustsWithDefaults(false)) {
            offered |= entrust.name.endsWith("_10001");
        }
        assertTrue(offered);
    }
}
