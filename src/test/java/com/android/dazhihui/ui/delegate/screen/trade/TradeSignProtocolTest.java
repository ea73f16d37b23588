/*
 * Walks the agreement-signing path from the more menu down to one shareholder account and checks
 * that signing changes that account's state as a fresh screen sees it. Each test has its own
 * TradeServer, started in setUp and stopped in tearDown. The state helper waits for the detail
 * list's adapter, then inflates the first row to read its state label. The detail intent is reused
 * after signing, so the second screen queries again and the new state must have been stored by the
 * server rather than only drawn in the first screen's views.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
 * The more menu's "交易权限设置" lists the permissions signed by agreement (12474); one opens
 * ProtocolDetailScreen with the shareholder accounts (12476); signing one (12478) reaches the
 * stand-in and the account then shows as opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSignProtocolTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * Requires exactly two account rows and reads position 0, the row the test signs, so a change
     * in row count or order breaks both reads.
     */
    private static TextView state(ProtocolDetailScreen screen) throws Exception {
        final ListView rows = (ListView) screen.findViewById(R.id.listview_func);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        return (TextView) row.findViewById(R.id.state);
    }

    @Test
    public void signingOpensThePermission() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", 0);
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, open).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // Items carry a numbered prefix before the dot, so the label is matched by suffix; every
        // matching item is clicked, not only the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().endsWith(".交易权限设置")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Nothing launches the intent the menu recorded, so the test replays it into Robolectric
        // to get the rights screen.
        final TradeSignProtocolScreen rights = Robolectric.buildActivity(TradeSignProtocolScreen.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        final ListView kinds = (ListView) rights.findViewById(R.id.TradeMenu_ListView);
        waitFor(() -> kinds.getAdapter() != null);
        assertEquals("存托凭证交易权限", kinds.getAdapter().getItem(0).toString());
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        Intent detail = shadowOf(rights).getNextStartedActivity();

        final ProtocolDetailScreen screen = Robolectric.buildActivity(ProtocolDetailScreen.class, detail).setup().get();
        assertEquals("未开通", state(screen).getText().toString());
        ListView rows = (ListView) screen.findViewById(R.id.listview_func);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.sign_btn).performClick();
        // The sign button only raises a confirmation dialog; nothing is sent until that dialog's
        // confirm button is pressed.
        final BaseDialog ask = dialogOf(screen);
        ask.getView().findViewById(R.id.confirm).performClick();
        // The answer arrives as a different dialog object, so comparing against ask keeps the
        // confirmation from being mistaken for the result.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != ask);
        assertEquals("协议签署成功，权限已开通", dialogOf(screen).content);

        // Same intent, new activity: the state read here must come from a fresh query after
        // signing.
        ProtocolDetailScreen again = Robolectric.buildActivity(ProtocolDetailScreen.class, detail).setup().get();
        assertEquals("已开通", state(again).getText().toString());
    }
}
