/*
 * Checks with Robolectric that, after a trade login, the agreed repurchase menu's first item
 * starts the query screen with mark_id 12388. It also checks that the query screen's table then
 * holds the two rows the server lists. Each test starts its own server in setUp and stops it in
 * tearDown.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Agreed repurchase against the trade stand-in: the menu's 标的证券查询 opens the query of the target
 * securities (12388), whose rows the server lists from trade.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreedRepurchaseQueryTest {
    /**
     * Reassigned before every test and passed to stopTradeServer afterwards, so no test reuses
     * another's server object.
     */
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
    public void targetSecuritiesAreListed() throws Exception {
        login();

        AgreedRepurchaseMenu menu = Robolectric.buildActivity(AgreedRepurchaseMenu.class).setup().get();
        ListView items = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // The adapter builds item 0's view itself, and the click goes to position 0 with id 0. The
        // menu answers by starting an activity, which Robolectric records instead of launching, so
        // the intent can be read back on the next line.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent query = shadowOf(menu).getNextStartedActivity();
        assertEquals(12388, query.getIntExtra("mark_id", 0));

        // The recorded intent is passed in unchanged, so the query screen sees the same mark_id
        // extra the menu put there.
        AgreedRepurchaseQuirys screen = Robolectric.buildActivity(AgreedRepurchaseQuirys.class, query).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout_h);
        // The rows come from the server's reply after setup, so the test waits for them. The
        // assertion repeats the condition so that a failure reports the actual size.
        waitFor(() -> table.getDataModel().size() == 2);
        assertEquals(2, table.getDataModel().size());
    }
}
