package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The credit query menu's target stocks open to financing (可融资标的, 12252) list the stand-in's A shares. */
@RunWith(RobolectricTestRunner.class)
public class MarginTargetsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    @Test
    public void financingTargetsAreListed() throws Exception {
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class,
                new Intent(host, MarginCommonScreen.class).putExtra("type", 0)).setup().get();
        screen.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        MarginCommonQueryMenu menu = (MarginCommonQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4");
        int item = java.util.Arrays.asList(menu.menuItems).indexOf(screen.getString(R.string.MarginCommonQueryMenu_KRZBD));
        assertTrue(item >= 0);
        menu.listView.performItemClick(menu.listView.getAdapter().getView(item, null, menu.listView), item, item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MarginQueryActivity.class.getName(), intent.getComponent().getClassName());
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment list = (MarginQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() > 0);
        assertEquals("600000", list.getRowData(0).get("1036"));
        assertEquals("浦发银行", list.getRowData(0).get("1037"));
    }
}
