/*
 * Walks quick cash from the menu to its result. A click on the menu's ListView must lead to
 * CashBaoQuickCash1, whose code field and contract table load from the server. A 5000 quick cash
 * is then confirmed, and the query screen lists it. The next activity is awaited rather than taken
 * at once, because the menu starts it only after its sign-state query answers.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
 * The cash product menu against the trade stand-in: 快速取现 asks for the sign state (12796) and, the
 * quick cash being signed, opens the quick cash screen; it shows the product held with its contract (12310), and a quick
 * cash of part of its shares (12888) is answered by the server and listed by 快速取款查询 (12976).
 */
@RunWith(RobolectricTestRunner.class)
public class CashBaoQuickCashTest {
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
    public void quickCashFromTheMenu() throws Exception {
        login();

        final CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        ListView items = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        String quickCash = menu.getString(R.string.CashBaoMenu_KSQX);
        // Each item's label ends with "." plus the item's text, so endsWith finds the quick cash
        // item whatever precedes it. The loop stops at the first match.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (((TextView) item.findViewById(R.id.child_tv)).getText().toString().endsWith("." + quickCash)) {
                items.performItemClick(item, i, i);
                break;
            }
        }
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the assignment inside the
        // condition keeps the first non-null one.
        waitFor(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
        // Only the class is checked here; the screen is then built from the same Intent.
        assertEquals(CashBaoQuickCash1.class.getName(), next[0].getComponent().getClassName());

        final CashBaoQuickCash1 screen = Robolectric.buildActivity(CashBaoQuickCash1.class, next[0]).setup().get();
        final EditText code = (EditText) screen.findViewById(R.id.StockCodeEdit);
        // The code field fills when the product arrives, so it is polled before being read.
        waitFor(() -> code.length() > 0);
        assertEquals("970001", code.getText().toString());
        // the table under it: the contract (合同编号 保留额度 份额) the shares are taken from
        com.android.dazhihui.ui.widget.TableLayoutGroup table = (com.android.dazhihui.ui.widget.TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout);
        // The contract table loads separately from the code, so it has its own wait.
        waitFor(() -> table.getDataModel().size() == 1);
        // The values appear in column order. The 5000 taken below is part of the 20000.00 shares
        // shown last.
        assertEquals("[XJB10001, 970001, 现金宝1号, 0.00, 20000.00]", java.util.Arrays.toString(table.getDataModel().get(0).values));
        ((EditText) screen.findViewById(R.id.AmountEdit)).setText("5000");
        screen.findViewById(R.id.Button01).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Waits for a dialog other than the confirm dialog whose content is set, which is the
        // server's answer.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertEquals("快速取现成功，取现5000.00元", dialogOf(screen).content);

        // 快速取款查询 (12976) lists it
        CashBaoFragmentActivity query = Robolectric.buildActivity(CashBaoFragmentActivity.class,
                com.android.dazhihui.TradeTestSupport.clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_KSQKCX))).setup().get();
        // Idling attaches the fragment, so that get(0) below finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final CashBaoQueryFragment list = (CashBaoQueryFragment) query.getSupportFragmentManager().getFragments().get(0);
        // The query answers after setup, so the test waits for the single row.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getRowCount() == 1);
        // Columns "1027" and "1044" are keys in the row's map; the amount is shown with two
        // decimals, so 5000 becomes "5000.00".
        assertEquals("快速取现", list.getRowData(0).get("1027"));
        assertEquals("5000.00", list.getRowData(0).get("1044"));
    }
}
