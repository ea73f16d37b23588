/*
 * Logs in to the trade server, then opens the detail of account AppConfig.getQsName() plus
 * "_10001" with isRequest set. The screen fetches that account's funds and holdings and saves
 * them. The test waits for the market value to settle, then checks the saved stock, the saved
 * funds and the screen's sums. Both servers start before the test, and the teardown stops the
 * quote server and then the trade server.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineStock;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The detail of the account logged in, opened to sync (isRequest): funds (11104) and holdings (11146) of
 * account 10001 come from the trade stand-in (100000.00; 1000 SH600000 at 9.80, 500 SZ000001 at 11.20),
 * are kept under the account, and the sums follow the quotes (10.20 / close 10.00, 11.30 / close 11.50).
 */
@RunWith(RobolectricTestRunner.class)
public class EntrustDetailSyncTest {
    private TradeServer trade;
    private QuoteServer quote;

    @Before
    public void setUp() throws Exception {
        trade = TradeTestSupport.startTradeServer();
        quote = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        quote.stop();
        TradeTestSupport.stopTradeServer(trade);
    }

    @Test
    public void holdingsAreSyncedAndSummed() throws Exception {
        TradeTestSupport.login();
        // The login's current request gets the same name through setText5 that starts the account
        // name built on the next line.
        AccountLoginManager.getInstance().currentRequest.setText5(AppConfig.getQsName());
        String account = AppConfig.getQsName() + "_10001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntrustDetailActivity.class);
        intent.putExtra("entrustName", account);
        intent.putExtra("isRequest", true);
        final EntrustDetailActivity detail = Robolectric.buildActivity(EntrustDetailActivity.class, intent).setup().get();

        // Market value: 1000 × 10.20 + 500 × 11.30 = 10200 + 5650 = 15850.00.
        waitFor(() -> "15850.00".equals(text(detail, R.id.tv_zsz)));
        OfflineStock kept = OfflineCapitalStore.findByNameAndCode(account, "SH600000");
        assertNotNull(kept);
        assertEquals(1000, kept.amount);
        assertEquals("9.80", kept.cost);
        assertEquals("100000.00", CapitalEntrustHelper.findEntrust(account).availableFunds);
        assertEquals("15850.00", text(detail, R.id.tv_zsz));
        // Total assets: 100000.00 in funds + 15850.00 market value = 115850.00.
        assertEquals("115850.00", text(detail, R.id.tv_zzc));
        // Floating profit is (10.20 − 9.80) × 1000 + (11.30 − 11.20) × 500 = 400 + 50 = +450.00.
        // Day profit is (10.20 − 10.00) × 1000 + (11.30 − 11.50) × 500 = 200 − 100 = +100.00.
        assertEquals("+450.00", text(detail, R.id.tv_zfdyk));
        assertEquals("+100.00", text(detail, R.id.dryk_value));
    }

    private static String text(EntrustDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
