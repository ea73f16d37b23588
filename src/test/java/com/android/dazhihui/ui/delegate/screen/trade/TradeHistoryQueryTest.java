package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The queries by date of the query menu (TradeQueryActivity as the menu opens it, hosting
 * TradeQueryFragment: history orders 11136, history deals 11142, deliveries 11152): the range tabs send the start and end dates (1022 / 1023) and the list
 * holds only the deals of trade.txt's D lines made in that range (10 and 60 days ago).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeHistoryQueryTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** Opens the query of the menu row, then picks the one-month and the three-month range. */
    private static void assertRowsByRange(int idMark, int name) throws Exception {
        Intent query = new Intent(RuntimeEnvironment.getApplication(), TradeQueryActivity.class)
                .putExtra("id_Mark", idMark).putExtra("mark_type", 1)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(name));
        TradeQueryActivity screen = Robolectric.buildActivity(TradeQueryActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TradeQueryFragment list = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeQueryFragment) {
                list = (TradeQueryFragment) f;
            }
        }
        final TradeQueryFragment table = list;
        table.getView().findViewById(R.id.one_month).performClick();
        waitFor(() -> table.tableLayout.getDataModel().size() == 1);
        assertEquals(1, table.tableLayout.getDataModel().size());
        table.getView().findViewById(R.id.three_month).performClick();
        waitFor(() -> table.tableLayout.getDataModel().size() == 2);
        assertEquals(2, table.tableLayout.getDataModel().size());
    }

    @Test
    public void historyDealsFollowTheDateRange() throws Exception {
        login();
        assertRowsByRange(11142, R.string.TradeQueryMenu_LSCJ);
    }

    @Test
    public void historyOrdersFollowTheDateRange() throws Exception {
        login();
        assertRowsByRange(11136, R.string.TradeQueryMenu_LSWT);
    }

    @Test
    public void deliveriesFollowTheDateRange() throws Exception {
        login();
        assertRowsByRange(11152, R.string.TradeQueryMenu_JGD);
    }
}
