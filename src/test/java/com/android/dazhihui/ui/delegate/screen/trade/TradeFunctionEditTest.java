package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The trade menu's function list editor (TradeMainListFunctionEditScreen, opened by the menu's
 * "12" function): in edit mode a function of the full list is added to the pinned ones; leaving
 * edit mode saves them in AccountCache and the screen reports result 18 to the menu. Nothing opens it
 * in this version (the menus that read its result do so only under flags that are off), so it is opened directly.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeFunctionEditTest {
    @Test
    public void addedFunctionIsSaved() {
        TradeSession.sessionMode = 0;
        AccountCache.tradeMainFunctions = new String[] {"12", "80008"};
        TradeMainListFunctionEditScreen screen = Robolectric.buildActivity(TradeMainListFunctionEditScreen.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // TradeMenuMainFunctions less "12": 80008, 80016, 80700
        assertEquals(3, list.getAdapter().getCount());
        screen.findViewById(R.id.head_right_text).performClick();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        screen.findViewById(R.id.head_right_text).performClick();
        assertArrayEquals(new String[] {"80008", "80016"}, AccountCache.tradeMainFunctions);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(18, shadowOf(screen).getResultCode());
    }

    /**
     * The ordinary menu reads the editor's result only under supportNewTradeFlag (off here), so its groups, reached
     * from the start after a login, offer no 编辑: the last lists 风险信息查询 alone.
     */
    @Test
    public void ordinaryMenuOffersNoEditor() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        com.android.dazhihui.ui.screen.stock.MainScreen main = com.android.dazhihui.QuoteTestSupport.mainScreen();
        main.getTabs().getChildAt(3).performClick();
        TradeTestSupport.login();
        android.view.View menu = ((com.android.dazhihui.ui.delegate.screen.DelegateMainFragment) main.getTabs().currentFragment)
                .getChildFragmentManager().findFragmentByTag("0").getView();
        ListView other = (ListView) ((android.view.ViewGroup) menu.findViewById(R.id.ll_listview)).getChildAt(1);
        assertEquals(1, other.getAdapter().getCount());
        assertEquals("风险信息查询", other.getAdapter().getItem(0));
        TradeTestSupport.stopTradeServer(server);
    }
}
