/*
 * Follows one purchase of the cash product across screens. CashBaoHandler sends it,
 * CashBaoQueryFragment tables show it in today's orders and cancel it, and the redemption screen
 * then shows the shares held. A server is started before each test and stopped after it. The
 * orders helper opens a menu item's CashBaoFragmentActivity, finds its query fragment and waits
 * for the expected row count, so callers always receive a loaded table.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cash product's orders from its menu: a purchase (现金宝申购, 22030) shows in 当日委托查询 (12454) with the columns of
 * the login's dictionary, and 现金宝申赎撤单 (12520) cancels it (12008): the list then holds no order and the cash is back;
 * 现金宝赎回 then offers the shares held.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBaoOrdersTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The table of the menu item labelled label (a CashBaoFragmentActivity) once it shows rows rows. */
    private static CashBaoQueryFragment orders(CashBaoMenu menu, int label, final int rows) throws Exception {
        CashBaoFragmentActivity screen = Robolectric.buildActivity(CashBaoFragmentActivity.class,
                clickMenuItem(menu, menu.getString(label))).setup().get();
        // Idling the main looper runs posted work, so the fragments are attached before the loop
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        CashBaoQueryFragment table = null;
        // The last CashBaoQueryFragment among the attached fragments is kept, and any fragment of
        // another type leaves the pick as it was.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            table = f instanceof CashBaoQueryFragment ? (CashBaoQueryFragment) f : table;
        }
        // Copied into a final local so the lambda below can use it.
        final CashBaoQueryFragment list = table;
        // Waits for the table, its background and exactly rows rows. For the cancel list
        // afterwards, the test waits for 0 rows on its own.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getBackground() != null && list.tableLayout.getRowCount() == rows);
        assertEquals(rows, list.tableLayout.getRowCount());
        return list;
    }

    @Test
    public void purchaseShowsInTodaysOrdersAndIsCancelled() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        final CashBaoHandler buy = Robolectric.buildActivity(CashBaoHandler.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_XJBSG))).setup().get();
        // The product list holds one row, and clicking it selects the product to buy.
        waitFor(() -> buy.tableLayout.getRowCount() == 1);
        ListView products = (ListView) buy.tableLayout.findViewById(R.id.table_list);
        // The row view is taken from the adapter, so item click handling receives a real row view
        // and not null.
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        ((EditText) buy.findViewById(R.id.AmountEdit)).setText("1000");
        buy.findViewById(R.id.Button01).performClick();
        final BaseDialog confirm = dialogOf(buy);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Waits for the answer dialog, which differs from the confirm dialog and carries content.
        waitFor(() -> dialogOf(buy) != null && dialogOf(buy) != confirm && dialogOf(buy).content != null);
        // Only part of the message is checked. The full message is the assertion's failure text.
        assertTrue(dialogOf(buy).content, dialogOf(buy).content.contains("申购委托已提交"));

        CashBaoQueryFragment today = orders(menu, R.string.CashBaoMenu_XJBDRWTCX, 1);
        // The order number comes from the row itself, as does column "1039" below, so the expected
        // list fixes only the other values.
        String no = today.getRowData(0).get("1042");
        // TradeSession.getDate(0) supplies the date that the row is expected to show.
        assertEquals("[" + no + ", 970001, 现金宝1号, 申购, 1000.00, 已报, " + TradeSession.getDate(0) + ", " + today.getRowData(0).get("1039") + "]",
                java.util.Arrays.toString(today.tableLayout.getDataModel().get(0).values));

        // orders waits until the cancel list shows the single order before it is clicked.
        final CashBaoQueryFragment cancel = orders(menu, R.string.CashBaoMenu_XJBSHCD, 1);
        ListView rows = (ListView) cancel.tableLayout.findViewById(R.id.table_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        dialogOf(cancel.getActivity()).getView().findViewById(R.id.confirm).performClick();
        // After the cancel is confirmed, the list reloads and holds no row.
        waitFor(() -> cancel.tableLayout.getRowCount() == 0);
        // The order is still listed in today's orders, but column "1043" now reads as cancelled.
        assertEquals("已撤单", orders(menu, R.string.CashBaoMenu_XJBDRWTCX, 1).getRowData(0).get("1043"));

        // 现金宝赎回 shows the contract's shares as 可赎份额 (1448 of 12300's row)
        final CashBaoHandler redeem = Robolectric.buildActivity(CashBaoHandler.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_XJBSH))).setup().get();
        final EditText can = (EditText) redeem.findViewById(R.id.CanEdit);
        // CanEdit is filled once the holdings are read, so the test waits for text before
        // comparing it.
        waitFor(() -> can.length() > 0);
        assertEquals("20000.00", can.getText().toString());
    }
}
