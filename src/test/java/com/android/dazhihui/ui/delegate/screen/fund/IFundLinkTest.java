/*
 * Starts the trade server and logs in, then hands a QSID link to EntrustLauncher from the front
 * browser screen. It then inspects the next activity Robolectric recorded as started. The finally
 * block clears the trade session and stops the server even when an assertion fails.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.account.EntrustLauncher;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A page's link "QSID=31301" (as MyWebVeiw hands it on) opens the IFund menu on its subscribe item after a trade login. */
@RunWith(RobolectricTestRunner.class)
public class IFundLinkTest {

    @Test
    public void linkOpensIFundMenu() throws Exception {
        TradeServer server = startTradeServer();
        try {
            BrowserActivity front = login();
            // The link goes to the launcher in the same form a page would pass it, with the QSID
            // pair first.
            EntrustLauncher.startEntrust(front, new EntrustLauncher("QSID=31301&code="), true);
            // Robolectric records started activities instead of running them, so this pops the
            // Intent the launcher produced.
            Intent opened = Shadows.shadowOf(front).getNextStartedActivity();
            assertEquals(IFundMenu.class.getName(), opened.getComponent().getClassName());
            // The item is identified by the name extra, compared against the HZ_CNRG resource
            // string.
            assertEquals(front.getString(com.android.dazhihui.R.string.HZ_CNRG), opened.getStringExtra("name"));
        } finally {
            // The session is cleared so that the login does not carry over into later tests that
            // run in the same process.
            TradeSession.clearSession();
            stopTradeServer(server);
        }
    }
}
