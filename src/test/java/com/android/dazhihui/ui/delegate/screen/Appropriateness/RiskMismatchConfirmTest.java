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
        TradeSession.tradeType = 0;
        final AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        // the broker's tip config (saved under TIP_JSON), with the ordinary account's confirmation
        PreferenceStore.getInstance(menu).putString("TIP_JSON", "[{\"data\":{\"FXBPPQRS\":[{\"flag\":\"PTQRS\","
                + "\"value\":\"1,中低风险;2,中风险\",\"info\":\"您的风险承受能力与产品风险等级不匹配\",\"lb\":\"确认\",\"rb\":\"取消\"}]}}]");
        clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS));
        final MultiChoiceDialog dialog = (MultiChoiceDialog) dialogOf(menu);
        LinearLayout rows = (LinearLayout) dialog.getView().findViewById(R.id.checkviewLL);
        assertEquals(2, rows.getChildCount());

        dialog.getView().findViewById(R.id.confirm).performClick();
        assertEquals("请选择风险等级", dialogOf(menu).content);
        dialogOf(menu).dismissAllowingStateLoss();
        menu.getFragmentManager().executePendingTransactions();

        rows.getChildAt(1).performClick();
        assertEquals("2", dialog.getSelectedValues());
        dialog.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(menu) != null && dialogOf(menu) != dialog);
        BaseDialog answer = dialogOf(menu);
        assertTrue(answer != dialog);
        assertEquals("风险不匹配确认书签署成功", answer.content);
    }
}
