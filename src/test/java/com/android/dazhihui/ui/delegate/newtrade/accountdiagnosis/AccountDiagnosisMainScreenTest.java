package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;

/**
 * The account diagnosis against the trade stand-in: the screen opens the diagnosis (18804) and its
 * first tab, the position diagnosis (18822), shows the account's investment style and holdings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDiagnosisMainScreenTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void positionDiagnosisShowsTheAccountsStyle() throws Exception {
        login();
        final AccountDiagnosisMainScreen screen = Robolectric.buildActivity(AccountDiagnosisMainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView style = (TextView) screen.findViewById(R.id.tv_tzzlx);
        final TextView holding = (TextView) screen.findViewById(R.id.tv_sjcw);
        waitFor(() -> style.length() > 0 && AccountRequests.loaded);
        assertTrue(AccountRequests.loaded);
        assertEquals("稳健型投资者>", style.getText().toString());
        assertTrue(holding.getText().toString().startsWith("2只股票"));
    }
}
