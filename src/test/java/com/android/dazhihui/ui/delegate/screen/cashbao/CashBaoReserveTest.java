/*
 * Opens the reserved-amount screen from the menu and checks that its Intent carries id_Mark 12308.
 * It waits for the product code to load, sets 3000 and confirms. CashBaoEntrust both sends the
 * amount and lists the contract, so getRowData on the same screen shows the new value once the
 * list reloads.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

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
 * The cash product's reserved amount (资金保留额度设置 of the cash product menu) against the trade
 * stand-in: the screen lists the contract (12300) and fills in its product; a reserved amount of 3000
 * (12308) is taken, and the contract listed again carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBaoReserveTest {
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
    public void reservedAmountShowsInTheContractList() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_ZJBLGDSZ));
        // The menu item picks the screen's mode through id_Mark. The default 0 would show the
        // extra to be missing.
        assertEquals(12308, open.getIntExtra("id_Mark", 0));
        final CashBaoEntrust screen = Robolectric.buildActivity(CashBaoEntrust.class, open).setup().get();
        final EditText code = (EditText) screen.findViewById(R.id.StockCodeEdit);
        // The code arrives from the server after setup, so it is polled.
        waitFor(() -> code.length() > 0);
        assertEquals("970001", code.getText().toString());

        ((EditText) screen.findViewById(R.id.AmountEdit)).setText("3000");
        screen.findViewById(R.id.Button01).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Waits for the answer dialog, which is neither the confirm dialog nor empty.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm && dialogOf(screen).content != null);
        assertEquals("保留额度设置成功", dialogOf(screen).content);
        // The test waits for the value, not merely for a row, so a row loaded before the change
        // cannot pass.
        waitFor(() -> screen.getRowData(0) != null && "3000.00".equals(screen.getRowData(0).get("1737")));
        assertEquals("3000.00", screen.getRowData(0).get("1737"));
    }
}
