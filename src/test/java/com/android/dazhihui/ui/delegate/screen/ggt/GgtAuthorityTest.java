package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HK connect authority check from the HK connect menu after a trade login: 沪港通权限 asks the
 * stand-in for the account's conditions (12876), shows the account as not opened with the four
 * conditions, and refuses to open it while the assets (about 115000 yuan, under 500000) fall short.
 */
@RunWith(RobolectricTestRunner.class)
public class GgtAuthorityTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        GgtTradeMenu.items17 = null;
        stopTradeServer(server);
    }

    @Test
    public void openingIsRefusedWhileAssetsFallShort() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith("." + menu.getString(R.string.SH_AND_HK_ATHORITY))) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
            }
        }
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GgtAuthorityActivity.class.getName(), next.getComponent().getClassName());
        final GgtAuthorityActivity screen = Robolectric.buildActivity(GgtAuthorityActivity.class, next).setup().get();
        final LinearLayout tips = (LinearLayout) screen.findViewById(R.id.llTipContent);
        waitFor(() -> tips.getChildCount() == 4);
        assertEquals(4, tips.getChildCount());
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llAccount)).getChildCount());

        screen.findViewById(R.id.btn_confirm).performClick();
        BaseDialog refusal = dialogOf(screen);
        assertTrue(String.valueOf(refusal.content), refusal.content.contains("资产不达标"));
    }
}
