package com.android.dazhihui.ui.delegate.screen.xwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The restricted-share menu opens the top-up pledge, which refuses to send without an agreement. */
@RunWith(RobolectricTestRunner.class)
public class XwrTradeMenuTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void topUpPledgeWithoutAgreementIsRefused() {
        TradeSession.accountList = new String[][] {{"1", "A000000001", "1"}};
        XwrTradeMenu menu = Robolectric.buildActivity(XwrTradeMenu.class, new Intent()).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        int position = 2; // 补充质押 in TradeXWRMenu
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position, 0);

        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(XwrFragmentActivity.class.getName(), next.getComponent().getClassName());
        XwrFragmentActivity screen = Robolectric.buildActivity(XwrFragmentActivity.class, next).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_oprate).performClick();
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog dialog = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        assertEquals("　　请先选择协议编号。", dialog.content);
    }
}
