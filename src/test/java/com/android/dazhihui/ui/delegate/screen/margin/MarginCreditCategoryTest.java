/*
 * Checks that the credit menu's 信用交易 item starts the one-category menu with its name in the "name"
 * extra. It then checks that the menu's grid, once laid out, offers four items, and that the third
 * starts MarginCommonScreen2 in mode 0. The trade server is started before and stopped after each
 * test, and tradeType is set to 1 for credit mode and reset afterwards.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeSingleCategoryMenu;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The credit menu's 信用交易 (category 90100) opens its one-category menu, whose 融资买入 opens that trade's screen. */
@RunWith(RobolectricTestRunner.class)
public class MarginCreditCategoryTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        TradeSession.tradeType = 0;
    }

    @Test
    public void categoryMenuOpensFinancingBuy() throws Exception {
        BrowserActivity host = login();
        // Credit mode has to be set before the menu fragment is created.
        TradeSession.tradeType = 1;
        MarginMenuMainFragmentNew menu = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The item is found by its label, not by a fixed index.
        int item = java.util.Arrays.asList(menu.menuAdapter.menuNames).indexOf(menu.getString(R.string.MarginMenuCommon_XYJY));
        menu.menuAdapter.itemClickListener.onItemClick(null, null, item, item);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(TradeSingleCategoryMenu.class.getName(), open.getComponent().getClassName());
        assertEquals("信用交易", open.getStringExtra("name"));

        TradeSingleCategoryMenu screen = Robolectric.buildActivity(TradeSingleCategoryMenu.class, open).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycelview);
        // The grid is measured and laid out by hand at a width of 1080 with an unconstrained
        // height; until then it has no view holders, and the lookup below would find none.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // This start is read from the application's shadow, where it is recorded, not from the
        // category screen's.
        Intent financing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MarginCommonScreen2.class.getName(), financing.getComponent().getClassName());
        assertEquals(0, financing.getIntExtra("mode", -1));
    }
}
