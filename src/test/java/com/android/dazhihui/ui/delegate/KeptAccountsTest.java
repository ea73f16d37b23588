/*
 * Logs two trade accounts in one after the other through AccountLoginManager against a
 * TradeServer, then logs in again with the login request kept for the first account. setUp starts
 * the server and resets the static AccountCache, so the later row count sees only these logins.
 * logIn starts a login and polls until the session is logged in and its account list holds the
 * expected shareholder. The order matters: the second login must put its row first, and the
 * request kept for 10001 must bring that account back.
 */
package com.android.dazhihui.ui.delegate;

import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Two trade accounts of trade.txt (10001, 10002) log in one after the other: the device keeps both
 * (the kept login rows and the login manager's requests), and the kept request of the first switches
 * the session back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeptAccountsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // Clearing the static rows makes the length check of 2 count only the logins done in this
        // test.
        AccountCache.cachedRows = null;
        // These are the same two values that holder() writes into text1 and text2.
        AccountCache.fieldCodes = new String[] {"13800000000", "888888"};
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static void logIn(FieldHolder holder, String shareholder) throws Exception {
        // The wait below also needs the given shareholder in accountList, so a session still
        // logged in with the previous account does not satisfy it.
        TradeSession.beginLogin();
        AccountLoginManager.getInstance().startLogin(null, holder);
        waitFor(() -> TradeSession.isLoggedIn() && Arrays.deepToString(TradeSession.accountList).contains(shareholder));
        // Repeats the wait's check with the account list as its message, so a login that never
        // matched fails showing what arrived.
        assertTrue(Arrays.deepToString(TradeSession.accountList), Arrays.deepToString(TradeSession.accountList).contains(shareholder));
    }

    /**
     * Builds a login form: text1 and text2 are fixed for every login, text3 is the account and
     * text4 its password.
     */
    private static FieldHolder holder(String account, String password) {
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = "888888";
        holder.text3 = account;
        holder.text4 = password;
        return holder;
    }

    @Test
    public void twoAccountsAreKeptAndSwitched() throws Exception {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        logIn(holder("10001", "111111"), "A000010001");
        logIn(holder("10002", "222222"), "A000010002");
        // both kept, the last one first
        assertEquals(2, AccountCache.cachedRows.length);
        // Column 2 of a kept row holds the account, newest first: row 0 is 10002 and row 1 is
        // 10001.
        assertEquals("10002", AccountCache.cachedRows[0][2]);
        assertEquals("10001", AccountCache.cachedRows[1][2]);
        FieldHolder kept = null;
        // Takes the first pending request for account 10001 and ignores any later duplicates; kept
        // stays null if none matches.
        for (FieldHolder h : AccountLoginManager.getInstance().pendingRequests) {
            if (kept == null && "10001".equals(h.text3)) {
                kept = h;
            }
        }
        logIn(kept, "A000010001");
    }
}
