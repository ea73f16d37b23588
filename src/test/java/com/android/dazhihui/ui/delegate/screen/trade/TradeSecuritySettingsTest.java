/*
 * Drives a round trip through the security settings screens against a local TradeServer that each
 * test starts fresh and stops afterwards. One activity saves a message, the session is dropped,
 * and a second login fetches the message back. The settings screen must then display it and route
 * its change row onward. The order matters because only the second login can carry the saved
 * message back to the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The security settings (Security): the reserved message saved on the stand-in (13036) comes back
 * with the next login (9007) and shows there; its password row opens the password check.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSecuritySettingsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps saved state from one test out of the next, and tearDown
        // stops it even when the test fails.
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void reservedMessageShowsAfterTheNextLogin() throws Exception {
        login();
        final EarmarkedEitor editor = Robolectric.buildActivity(EarmarkedEitor.class).setup().get();
        ((EditText) editor.findViewById(R.id.et_information)).setText("春风十里");
        editor.findViewById(R.id.btn_ok).performClick();
        // A dialog appearing on the editor is how the test knows the save answer arrived; without
        // this wait the second login could run before the save is stored.
        waitFor(() -> dialogOf(editor) != null);
        // Both the session and the static cached message are cleared, so the text shown later can
        // only come from the second login and not from memory left by the first.
        TradeSession.clearSession();
        Security.infoMessage = null;
        login();
        Security screen = Robolectric.buildActivity(Security.class).setup().get();
        assertEquals("春风十里", ((TextView) screen.findViewById(R.id.tv_infomation)).getText().toString());
        screen.findViewById(R.id.rel_change).performClick();
        // Only the class name of the next started intent is checked, so the password row must
        // start AccountVerify rather than change anything on this screen.
        assertEquals(AccountVerify.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
