/*
 * Logs in against a TradeServer and hands EntrustLauncher a link with QSID 31801 and an empty
 * code. It then reads the next activity the front screen started, checks that it is ETFFundMenu,
 * and checks that its "name" extra is the single-market-buy string resource. The server is stopped
 * in finally, even when an assertion fails.
 */
package com.android.dazhihui.ui.delegate.account;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundMenu;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A page's link "QSID=31801" (as MyWebVeiw hands it on) opens the ETF menu on its single-market buy tab after a trade login. */
@RunWith(RobolectricTestRunner.class)
public class EtfLinkTest {

    @Test
    public void linkOpensEtfMenu() throws Exception {
        TradeServer server = startTradeServer();
        try {
            BrowserActivity front = login();
            EntrustLauncher.startEntrust(front, new EntrustLauncher("QSID=31801&code="), true);
            // Robolectric records the started intent instead of launching it; if nothing was
            // started this returns null and the next line fails.
            Intent opened = Shadows.shadowOf(front).getNextStartedActivity();
            assertEquals(ETFFundMenu.class.getName(), opened.getComponent().getClassName());
            assertEquals(front.getString(R.string.ETFFundMenu_SingleMarketBuy), opened.getStringExtra("name"));
        } finally {
            stopTradeServer(server);
        }
    }
}
