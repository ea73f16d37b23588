/*
 * Logs in, opens AgreementScreen with screenId 2 and the agreement text in its intent, and checks
 * that the text is shown. The sign button sends the signing request to the TradeServer. Its reply
 * appears in a dialog, polled for because it arrives asynchronously. Confirming that dialog must
 * set AccountRequests.accountType, finish the agreement and start RiskControlScreen.
 */
package com.android.dazhihui.ui.delegate.newtrade.screen;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.delegate.newtrade.riskcontrol.RiskControlScreen;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.robolectric.RuntimeEnvironment;

/**
 * The account analysis agreement: its text comes from the intent; confirming signs it at the trade
 * stand-in (18800), whose message shows in a dialog; confirming that opens the screen it was shown
 * for (screenId 2: risk control).
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementScreenTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void signingOpensTheServiceScreen() throws Exception {
        // Signing is sent on the trade session, so the login has to come first.
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementScreen.class)
                .putExtra("screenId", 2).putExtra("agreementStr", "账户分析服务协议正文");
        final AgreementScreen screen = Robolectric.buildActivity(AgreementScreen.class, intent).setup().get();
        assertEquals("账户分析服务协议正文", ((android.widget.TextView) screen.findViewById(R.id.tv_content)).getText().toString());

        screen.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(screen) != null);
        BaseDialog dialog = dialogOf(screen);
        assertEquals("账户分析服务开通成功", dialog.content);
        // The dialog's confirm button, not the agreement's own button, is what opens the next
        // screen.
        dialog.getView().findViewById(R.id.confirm).performClick();
        // accountType is static state that is read after the dialog is confirmed.
        assertEquals("1", AccountRequests.accountType);
        assertTrue(screen.isFinishing());
        boolean opened = false;
        // Drains every activity the application started, because the risk control screen need not
        // be the first one; the loop ends when none is left.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened |= RiskControlScreen.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(opened);
    }
}
