package com.android.dazhihui.ui.screen.stock.profit;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
 * The capital view as the trade menu's 我的资产 opens it after the trade login: the account logged in
 * (10001, kept by the login) is offered, and the button leads to viewing the assets.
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
    public void tradeMenuOpensTheCapitalView() throws Exception {
        Intent opened = TradeTestSupport.openFromTradeMenu("我的资产", CapitalInitActivity.class);
        CapitalInitActivity screen = Robolectric.buildActivity(CapitalInitActivity.class, opened).setup().get();
        String label = ((Button) screen.findViewById(R.id.tongbu)).getText().toString();
        assertTrue(label, label.endsWith("查看我的资产"));
        boolean offered = false;
        for (OfflineEntrust entrust : CapitalEntrustHelper.loadEntrustsWithDefaults(false)) {
            offered |= entrust.name.endsWith("_10001");
        }
        assertTrue(offered);
    }
}
