package com.android.dazhihui.ui.delegate.screen.financial;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The financial products menu against the trade stand-in: after a trade login its subscription
 * item opens the product order page, where a product code looked up (12604) and an amount make an
 * order (12606) that the server accepts with an order number; 交割单 then lists it delivered (12620). 理财撤单 (12616) lists it
 * until a tap and 确定 cancel it (12608), the money given back; a list opened before the cancel can't cancel it again. An order without a product code is
 * refused before anything is sent. 理财开户 picks a registrar by name (12898's 6110 / 3195) and opens its account (12900);
 * 理财风险测评 lists the registrars by name (12898 1011 0: all of them, opened or not) and opens the questionnaire of the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FinancialMenuTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The subscription page as the menu opens it. */
    private static FinancialFragmentActivity openSubscription() {
        FinancialMenu menu = Robolectric.buildActivity(FinancialMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith("." + menu.getString(R.string.Financial_LCRG))) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                Intent open = shadowOf(menu).getNextStartedActivity();
                FinancialFragmentActivity screen = Robolectric.buildActivity(FinancialFragmentActivity.class, open).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return screen;
            }
        }
        throw new AssertionError("no menu item " + menu.getString(R.string.Financial_LCRG));
    }

    /** 理财认购's page with the product 880001 looked up, its name shown. */
    private static FinancialFragmentActivity subscribe880001() throws Exception {
        final FinancialFragmentActivity screen = openSubscription();
        final TextView name = (TextView) screen.findViewById(R.id.et_name);
        ((EditText) screen.findViewById(R.id.et_code)).setText("880001");
        waitFor(() -> name.length() > 0);
        return screen;
    }

    @Test
    public void subscriptionReachesTheServer() throws Exception {
        login();

        final FinancialFragmentActivity screen = subscribe880001();
        assertEquals("稳健收益1号", ((TextView) screen.findViewById(R.id.et_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_entrust_money)).setText("3000");
        screen.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.contains("委托请求提交成功，委托号为："));
        // 交割单 (12620) then lists the order delivered: 3000 shares at 1.0000
        FinancialFragmentActivity slip = Robolectric.buildActivity(FinancialFragmentActivity.class, openItem(R.string.Financial_JGD)).setup().get();
        final FinancialQueryFragment rows = (FinancialQueryFragment) slip.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> rows.tableLayout != null && rows.tableLayout.getDataModel().size() == 1);
        assertEquals("[稳健收益1号, 880001, 认购, 3000.00, 3000.00, 1.0000]", java.util.Arrays.toString(java.util.Arrays.copyOf(rows.tableLayout.getDataModel().get(0).values, 6)));
    }

    /** 理财撤单 (12616) as the menu opens it, once it lists n orders (OtcMenuTest cancels OTC orders there). */
    public static FinancialQueryFragment cancelList(int n) throws Exception {
        FinancialFragmentActivity screen = Robolectric.buildActivity(FinancialFragmentActivity.class, openItem(R.string.Financial_LCCD)).setup().get();
        final FinancialQueryFragment rows = (FinancialQueryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> rows.tableLayout != null && rows.tableLayout.getDataModel().size() == n);
        return rows;
    }

    /** Taps the first row of a 理财撤单 list and 确定; the message shown. */
    private static String cancelFirst(FinancialQueryFragment rows) throws Exception {
        ((ListView) rows.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        final BaseDialog ask = dialogOf(rows.getActivity());
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(rows.getActivity()) != ask && dialogOf(rows.getActivity()) != null);
        return dialogOf(rows.getActivity()).content;
    }

    @Test
    public void cancelGivesTodaysOrderBackOnce() throws Exception {
        login();
        FinancialFragmentActivity order = subscribe880001();
        final EditText cash = (EditText) order.findViewById(R.id.et_ava_money);
        waitFor(() -> cash.length() > 0);
        String before = cash.getText().toString();
        ((EditText) order.findViewById(R.id.et_entrust_money)).setText("3000");
        order.findViewById(R.id.btn_confirm).performClick();
        dialogOf(order).getView().findViewById(R.id.confirm).performClick();
        FinancialQueryFragment earlier = cancelList(1), rows = cancelList(1);
        assertEquals("认购 3000.00", rows.getRowData(0).get("1027") + " " + rows.getRowData(0).get("1040"));
        assertEquals("撤单成功", cancelFirst(rows));
        waitFor(() -> rows.tableLayout.getDataModel().size() == 0);
        // the money is back, and the list opened before the cancel can't cancel it again
        final EditText after = (EditText) subscribe880001().findViewById(R.id.et_ava_money);
        waitFor(() -> after.length() > 0);
        assertEquals(before, after.getText().toString());
        assertEquals("委托不存在或已撤单", cancelFirst(earlier));
    }

    @Test
    public void orderWithoutCodeIsRefusedBeforeSending() {
        FinancialFragmentActivity screen = openSubscription();
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入6位产品代码。", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the menu's item label; the screen it starts. */
    private static Intent openItem(int label) {
        FinancialMenu menu = Robolectric.buildActivity(FinancialMenu.class).setup().get();
        return com.android.dazhihui.TradeTestSupport.clickMenuItem(menu, menu.getString(label));
    }

    @Test
    public void accountOpeningPicksARegistrarByName() throws Exception {
        login();
        final com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng screen = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng.class, openItem(R.string.Financial_LCKH)).setup().get();
        final android.widget.Spinner registrars = (android.widget.Spinner) screen.findViewById(R.id.sp_djjg);
        waitFor(() -> registrars.getAdapter() != null && registrars.getAdapter().getCount() == 2);
        assertEquals("登记机构880002", registrars.getAdapter().getItem(1));
        registrars.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_add).performClick();
        waitFor(() -> dialogOf(screen) != null);
        assertEquals("登记机构880002开户成功", dialogOf(screen).content);
    }

    @Test
    public void riskTestListsTheRegistrarsByName() throws Exception {
        login();
        for (int k = 0; k < 2; k++) { // 理财开户 opens both registrars, one each time
            final com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng opening = Robolectric.buildActivity(
                    com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng.class, openItem(R.string.Financial_LCKH)).setup().get();
            waitFor(() -> ((android.widget.Spinner) opening.findViewById(R.id.sp_djjg)).getAdapter() != null);
            opening.findViewById(R.id.btn_add).performClick();
            waitFor(() -> dialogOf(opening) != null);
        }
        final com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList screen = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList.class, openItem(R.string.Financial_LCFXCP)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2.登记机构880002", ((TextView) row.findViewById(R.id.child_tv)).getText().toString());
        list.performItemClick(row, 1, 1);
        final android.app.Activity test = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) test.findViewById(R.id.title_content)).length() > 0);
        for (int option : new int[] {0, 2, 1}) {
            ((android.widget.RadioGroup) ((android.view.ViewGroup) test.findViewById(R.id.ll)).getChildAt(0)).getChildAt(option).performClick();
            test.findViewById(R.id.btnNext).performClick();
        }
        waitFor(() -> dialogOf(test) != null);
        assertEquals("答题成功！你当前的风险等级为：积极型", dialogOf(test).content);
    }
}
