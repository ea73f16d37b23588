package com.android.dazhihui.ui.delegate.screen.ggt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The HK connect menu opens the buy screen, which refuses an order without price and amount. */
@RunWith(RobolectricTestRunner.class)
public class GgtTradeMenuTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void buyFromMenuRefusesIncompleteOrder() {
        TradeSession.accountList = new String[][] {{"1", "A000000001", "1"}, {"17", "A000000017", "1"}};
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(GgtEntrust.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        GgtEntrust entrust = Robolectric.buildActivity(GgtEntrust.class, next).setup().get();
        ((EditText) entrust.findViewById(R.id.ggt_et_code)).setText("00700");
        entrust.findViewById(R.id.btn_entrust).performClick();
        assertEquals("请输入股票代码、价格和数量。", ShadowToast.getTextOfLatestToast());
        assertFalse(entrust.getLoadingDialog().isShowing());
    }
}
