/*
 * Two tests reach the risk mismatch confirmation of AppropriatenessMenu and drive its
 * MultiChoiceDialog. The first writes a tip config straight into PreferenceStore; the second lets
 * the home screen fetch the config from a WebServer and then walks the trade menus to the same
 * entry. Both check that confirming with no row chosen gives a prompt dialog, dismiss that prompt,
 * then choose rows and confirm, waiting for a different dialog that carries the server's reply.
 * Each test starts its own TradeServer, and tearDown stops whichever one was stored in server.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.MultiChoiceDialog;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The option dialog (MultiChoiceDialog) of the menu's risk mismatch confirmation: nothing chosen is
 * refused before sending; a chosen level reaches the trade stand-in and its answer is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskMismatchConfirmTest {
    private TradeServer server;

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void chosenLevelIsConfirmed() throws Exception {
        server = startTradeServer();
        login();
        // The static trade type is set before the menu is built; being static, it stays set for
        // any later code in the same process.
        TradeSession.tradeType = 0;
        final AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        // the broker's tip config (saved under TIP_JSON), with the ordinary account's confirmation
        PreferenceStore.getInstance(menu).putString("TIP_JSON", "[{\"data\":{\"FXBPPQRS\":[{\"flag\":\"PTQRS\","
                + "\"value\":\"1,中低风险;2,中风险\",\"info\":\"您的风险承受能力与产品风险等级不匹配\",\"lb\":\"确认\",\"rb\":\"取消\"}]}}]");
        clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS));
        final MultiChoiceDialog dialog = (MultiChoiceDialog) dialogOf(menu);
        LinearLayout rows = (LinearLayout) dialog.getView().findViewById(R.id.checkviewLL);
        // The tip's value holds two code,label pairs separated by ';', and each pair becomes one
        // row.
        assertEquals(2, rows.getChildCount());

        dialog.getView().findViewById(R.id.confirm).performClick();
        // Confirming with nothing chosen opens a prompt dialog in place of a request.
        assertEquals("请选择风险等级", dialogOf(menu).content);
        // The prompt is dismissed and the pending fragment transactions run at once, so the next
        // dialogOf does not still find the prompt.
        dialogOf(menu).dismissAllowingStateLoss();
        menu.getFragmentManager().executePendingTransactions();

        // The second row is the pair with code 2, so getSelectedValues returns "2".
        rows.getChildAt(1).performClick();
        assertEquals("2", dialog.getSelectedValues());
        dialog.getView().findViewById(R.id.confirm).performClick();
        // The reply arrives asynchronously, so the wait is for any dialog other than the choice
        // dialog.
        waitFor(() -> dialogOf(menu) != null && dialogOf(menu) != dialog);
        BaseDialog answer = dialogOf(menu);
        assertTrue(answer != dialog);
        assertEquals("风险不匹配确认书签署成功", answer.content);
    }

    /**
     * From the start: the home takes the tip config from the web stand-in (api/tip/8606.json, its FXBPPQRS confirmations),
     * and the trade menu's 更多 → 适当性评测 → 风险不匹配确认书 shows the ordinary account's levels; none chosen is refused,
     * two chosen are signed (22010 1026 8).
     */
    @Test
    public void confirmationFromTheMoreMenu() throws Exception {
        // Port 0 lets the web server take a free port, whose url is then handed to AppConfig.
        com.android.dazhihui.stub.WebServer web = com.android.dazhihui.stub.WebServer.start(0);
        server = startTradeServer();
        try {
            // Sends update requests to the local web server; the finally block sets the url back
            // to null so later tests do not reach a stopped server.
            com.android.dazhihui.util.AppConfig.setUpdateBaseUrl(web.url(""));
            final PreferenceStore store = PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            store.putString("TIP_JSON", ""); // a first start: the app's own TIP_JSON.txt, then the served one
            com.android.dazhihui.ui.screen.stock.MainScreen main = com.android.dazhihui.QuoteTestSupport.mainScreen();
            // Waits until the fetched config, which contains FXBPPQRS, has replaced the empty
            // value.
            waitFor(() -> store.getString("TIP_JSON").contains("FXBPPQRS"));
            // Index 3 is the fourth tab, whose fragment is later cast to DelegateMainFragment;
            // idling the looper lets it attach before the login.
            main.getTabs().getChildAt(3).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            login();
            ((com.android.dazhihui.ui.delegate.screen.DelegateMainFragment) main.getTabs().currentFragment).getChildFragmentManager()
                    .findFragmentByTag("0").getView().findViewById(R.id.ll_more).performClick();
            // The checklist menu is built from the intent that main started for it, so it gets the
            // same extras.
            android.app.Activity more = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu.class,
                    com.android.dazhihui.TradeTestSupport.started(main, com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu.class)).setup().get();
            // The appropriateness menu is built from the intent that tapping 适当性评测 in
            // TradeMenu_ListView starts.
            final AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class, clickMenuItem(more, R.id.TradeMenu_ListView, "适当性评测")).setup().get();
            clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS));
            final MultiChoiceDialog dialog = (MultiChoiceDialog) dialogOf(menu);
            // The dialog's text must open with the name line; the assert prints the whole content
            // when it fails.
            assertTrue(dialog.content, dialog.content.startsWith("姓名/名称： "));
            LinearLayout rows = (LinearLayout) dialog.getView().findViewById(R.id.checkviewLL);
            // The served config gives three rows here, against two in the first test.
            assertEquals(3, rows.getChildCount());
            dialog.getView().findViewById(R.id.confirm).performClick();
            assertEquals("请选择风险等级", dialogOf(menu).content);
            dialogOf(menu).dismissAllowingStateLoss();
            menu.getFragmentManager().executePendingTransactions();
            // Two rows are chosen before confirming, so signing with more than one level is
            // covered too.
            rows.getChildAt(0).performClick();
            rows.getChildAt(1).performClick();
            dialog.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> dialogOf(menu) != null && dialogOf(menu) != dialog);
            assertEquals("风险不匹配确认书签署成功", dialogOf(menu).content);
        } finally {
            // Runs even after a failed assert, so neither the base url nor the web server outlives
            // this test.
            com.android.dazhihui.util.AppConfig.setUpdateBaseUrl(null);
            web.stop();
        }
    }
}
