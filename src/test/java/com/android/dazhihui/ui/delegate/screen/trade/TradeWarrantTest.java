/*
 * Opens the warrant exercise screen from the other-functions menu with a logged-in session and a
 * per-test TradeServer. It fills a code and waits for the screen's own queries to fill in the
 * name, the price and the allowed count. It then presses the order button twice. With no count, no
 * dialog is raised. With a count, a confirmation dialog leads to the server's answer, which must
 * carry a numeric contract number.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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

/**
 * The other-functions menu's "权证行权" (Warrant) after a trade login: the code fills the name and
 * price (11102) and the count 11110 allows; the exercise (12020) reaches the stand-in and its
 * contract number is shown; a missing count is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeWarrantTest {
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
    public void exerciseReachesTheServer() throws Exception {
        login();
        // Extra type 1 makes TradeChecklistMenu show the list whose sixth entry is the warrant
        // item; the signing test uses type 0 for the more menu.
        Intent open = new Intent().putExtra("type", 1);
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class,
                open.setClass(org.robolectric.RuntimeEnvironment.getApplication(), TradeChecklistMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // TradeOtherMenu: the sixth item is "6.权证行权"
        assertEquals("6.权证行权", list.getAdapter().getItem(5));
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Warrant.class.getName(), next.getComponent().getClassName());
        final Warrant screen = Robolectric.buildActivity(Warrant.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        final TextView can = (TextView) screen.findViewById(R.id.tv_can);
        // Waiting on the allowed-count label gives the queries triggered by the code time to
        // finish before the name and price are read.
        waitFor(() -> can.length() > 0);
        assertEquals("浦发银行", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((EditText) screen.findViewById(R.id.et_price)).length() > 0);

        screen.findViewById(R.id.btn_confirm).performClick();
        // A null dialog shows the empty count was refused on the screen itself, with no
        // confirmation and no request.
        assertNull(dialogOf(screen));

        ((EditText) screen.findViewById(R.id.et_ava_count)).setText("100");
        screen.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The content check makes the wait last until the answer dialog has its text, not just
        // until it appears.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm && dialogOf(screen).content != null);
        // The pattern accepts any all-digit contract number, since the server assigns its value.
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.matches("委托请求提交成功。合同号为：\\d+"));
    }
}
