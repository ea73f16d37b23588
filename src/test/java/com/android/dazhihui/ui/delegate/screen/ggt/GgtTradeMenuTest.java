/*
 * Runs two checks on the menu. The first starts a web server and a trade server and points the
 * update base URL at the web server. It opens the main screen so the opening notices land in
 * PreferenceStore under RISK_TIP, then logs in and taps 沪港通开通, expecting the notice for the unmet
 * asset condition. The second needs no server: it seeds two accounts into TradeSession, follows
 * the first menu item to the buy screen and submits with only a code filled in. tearDown clears
 * the session after either test.
 */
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

/**
 * The HK connect menu opens the buy screen, which refuses an order without price and amount. Its 沪港通开通
 * asks for the account's conditions (12876) and shows the notice of the first one from the HK connect opening
 * notices (RISK_TIP) that the home downloaded from the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GgtTradeMenuTest {
    @After
    public void tearDown() {
        // Both tests leave session state behind, a login in one and a seeded account list in the
        // other.
        TradeSession.clearSession();
    }

    @Test
    public void openingShowsTheNoticeOfTheFirstCondition() throws Exception {
        com.android.dazhihui.stub.WebServer web = com.android.dazhihui.stub.WebServer.start(0);
        com.android.dazhihui.stub.TradeServer trade = com.android.dazhihui.TradeTestSupport.startTradeServer();
        try {
            // Set before the main screen opens, so its download goes to the web server started
            // here.
            com.android.dazhihui.util.AppConfig.setUpdateBaseUrl(web.url(""));
            com.android.dazhihui.QuoteTestSupport.mainScreen();
            final com.android.dazhihui.util.PreferenceStore store =
                    com.android.dazhihui.util.PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
            // Login and the menu tap wait until RISK_TIP holds text, so the dialog's notice comes
            // from the downloaded notices.
            com.android.dazhihui.TradeTestSupport.waitFor(() -> store.getString("RISK_TIP").length() > 0);
            com.android.dazhihui.TradeTestSupport.login();
            Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
            final GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
            ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                // performItemClick goes through the list's click listener, just as a tap would.
                if (((android.widget.TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith(".沪港通开通")) {
                    list.performItemClick(row, i, i);
                }
            }
            // The dialog appears only after the server has answered the conditions request.
            com.android.dazhihui.TradeTestSupport.waitFor(() -> com.android.dazhihui.TradeTestSupport.dialogOf(menu) != null);
            // Account 10001's assets (about 116000 yuan) are below the 500000 asked.
            assertEquals("开通沪港通须满足：证券资产不低于50万元。您尚未满足此条件，暂不能开通。",
                    com.android.dazhihui.TradeTestSupport.dialogOf(menu).content);
        } finally {
            // Runs even when an assertion fails, so later tests neither inherit the base URL nor
            // find the servers still running.
            com.android.dazhihui.util.AppConfig.setUpdateBaseUrl(null);
            com.android.dazhihui.TradeTestSupport.stopTradeServer(trade);
            web.stop();
        }
    }

    @Test
    public void buyFromMenuRefusesIncompleteOrder() {
        // Accounts are seeded directly instead of logging in.
        TradeSession.accountList = new String[][] {{"1", "A000000001", "1"}, {"17", "A000000017", "1"}};
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // Item 0 is taken; the asserts below confirm it starts the buy screen in type 0.
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(GgtEntrust.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        GgtEntrust entrust = Robolectric.buildActivity(GgtEntrust.class, next).setup().get();
        ((EditText) entrust.findViewById(R.id.ggt_et_code)).setText("00700");
        // Only the code is filled in, leaving price and amount empty.
        entrust.findViewById(R.id.btn_entrust).performClick();
        assertEquals("请输入股票代码、价格和数量。", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any loading dialog is shown.
        assertFalse(entrust.getLoadingDialog().isShowing());
    }
}
