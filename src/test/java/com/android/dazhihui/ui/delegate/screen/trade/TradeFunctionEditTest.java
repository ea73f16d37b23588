package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
 * edit mode saves them in AccountCache and the screen reports result 18 to the menu. The ordinary
 * menu's 编辑 opens it too.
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

    /** The ordinary menu's 编辑, before any functions were saved, opens the editor with the menu's functions, named. */
    @Test
    public void ordinaryMenuEditOpensTheEditor() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        AccountCache.tradeMainFunctions = null;
        Intent edit = TradeTestSupport.openFromTradeMenu("编辑", TradeMainListFunctionEditScreen.class);
        TradeMainListFunctionEditScreen screen = Robolectric.buildActivity(TradeMainListFunctionEditScreen.class, edit).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // by the names the menu registers them under
        android.widget.TextView name = (android.widget.TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_name);
        assertEquals("股转交易", name.getText().toString());
        TradeTestSupport.stopTradeServer(server);
    }
}
