package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;

/**
 * The capital analysis of cleared stocks against the trade stand-in: the list (18840) shows the
 * account's cleared stock with its profit; a row opens its trades (18812), the buy that opened the
 * position and the sell that cleared it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyStockActivityTest {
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
    public void clearedStockAndItsTradesShow() throws Exception {
        login();
        EmptyStockActivity screen = Robolectric.buildActivity(EmptyStockActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        EmptyAccountData data = (EmptyAccountData) list.getAdapter().getItem(0);
        assertEquals("600036", data.getStockCode());
        // (33.50 - 30.00) x 1000 less the fee of 20.00
        assertEquals("3480.00", data.getProfitAndLoss());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        EmptyStockMsgActivity trades = Robolectric.buildActivity(EmptyStockMsgActivity.class, intent).setup().get();
        // The header names the cleared stock.
        assertEquals("招商银行", ((com.android.dazhihui.ui.widget.DzhHeader) trades.findViewById(R.id.header)).getTitleView().getText().toString());
        final ListView tradeList = (ListView) trades.findViewById(R.id.listView);
        waitFor(() -> tradeList.getAdapter().getCount() == 2);
        assertEquals(2, tradeList.getAdapter().getCount());
        TextView profit = (TextView) trades.findViewById(R.id.tv_profitAndLoss);
        assertEquals("盈亏:3480.00", ((TextView) ((android.view.ViewGroup) profit.getParent()).getChildAt(0)).getText() + profit.getText().toString());
    }
}
