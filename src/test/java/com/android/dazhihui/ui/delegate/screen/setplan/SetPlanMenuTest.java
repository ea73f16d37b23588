package com.android.dazhihui.ui.delegate.screen.setplan;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The set-plan menu against the trade stand-in: after a trade login its 认购 item opens the plan
 * order screen, where a looked-up plan (12848) and an amount make an order (12850) that the server
 * accepts with a contract number, as its 申购 item does; the menu's today's orders query (12858) then lists each by its business, and its 撤单 (12860 / 12852)
 * cancels it. An order
 * without a plan code is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPlanMenuTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }


    /** The menu's item (认购 or 申购) orders the plan 880001 for the amount; its contract number is shown. */
    private static void order(SetPlanMenu menu, int item, String amount) throws Exception {
        Intent open = clickMenuItem(menu, menu.getString(item));
        assertEquals(SetPlanEntrust.class.getName(), open.getComponent().getClassName());
        final SetPlanEntrust screen = Robolectric.buildActivity(SetPlanEntrust.class, open).setup().get();
        final TextView name = (TextView) screen.findViewById(R.id.tv_name);
        for (char c : "880001".toCharArray()) { // typed on the digits-only code field
            screen.findViewById(R.id.et_code).dispatchKeyEvent(new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_0 + c - '0'));
        }
        waitFor(() -> name.length() > 0);
        assertEquals("稳健收益1号", name.getText().toString());
        assertEquals("产品名称 稳健收益1号 ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) name.getParent()));
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
    }

    @Test
    public void subscriptionReachesTheServerAndShowsInTodaysOrders() throws Exception {
        login();
        SetPlanMenu menu = Robolectric.buildActivity(SetPlanMenu.class).setup().get();
        order(menu, R.string.SP_RG, "5000");
        order(menu, R.string.SP_SG, "3000"); // each listed by the business sent (1026 100 认购, 101 申购)

        Intent query = clickMenuItem(menu, menu.getString(R.string.SP_DRWTCX));
        assertEquals(12858, query.getIntExtra("id_Mark", 0));
        final SetPlanQueryActivity orders = Robolectric.buildActivity(SetPlanQueryActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final SetPlanQueryFragment list = (SetPlanQueryFragment) orders.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        assertNotNull(list);
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() == 2);
        assertEquals("认购 5000.00 申购 3000.00", list.getRowData(0).get("1027") + " " + list.getRowData(0).get("1040") + " "
                + list.getRowData(1).get("1027") + " " + list.getRowData(1).get("1040"));

        // 撤单 (12860) lists today's order; a tap and 确定 cancel it (12852): the shares bought are given back
        final SetPlanQueryActivity cancel = Robolectric.buildActivity(SetPlanQueryActivity.class, clickMenuItem(menu, menu.getString(R.string.SP_CD))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final SetPlanQueryFragment todays = (SetPlanQueryFragment) cancel.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> todays.tableLayout != null && todays.tableLayout.getDataModel().size() == 2);
        ((ListView) todays.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        final BaseDialog ask = dialogOf(cancel);
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(cancel) != ask && dialogOf(cancel) != null && todays.tableLayout.getDataModel().size() == 1);
        assertEquals("撤单成功", dialogOf(cancel).content);
        assertEquals(1, todays.tableLayout.getDataModel().size());
    }

    @Test
    public void orderWithoutCodeIsRefusedBeforeSending() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SetPlanEntrust.class).putExtra("screenId", 20482);
        SetPlanEntrust screen = Robolectric.buildActivity(SetPlanEntrust.class, open).setup().get();
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("请输入6位产品代码。", ShadowToast.getTextOfLatestToast());
    }
}
