package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.started;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseAdvanceScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Offer repurchase against the trade stand-in: after a trade login the product list (12190) of the
 * offer repurchase main screen opens the buy screen of its row; a buy (12192), set to continue as the product offers, is confirmed with a
 * contract number and shows in today's entrust query (12284) and deals (12290); a buy without an amount is refused
 * before anything is sent. The main screen's 提前购回 lists the buys that may end early (12198, under column labels) and
 * ends the one picked (12200); without a product picked it sends nothing. So does the old early-end screen
 * (OfferRepurchaseAdvanceScreen, 12198 in the columns of the login's dictionary 12199), its form showing the picked buy's name (1045). The agreement signing
 * opens the permission (12380) for the account only once its agreement is ticked; the auto balance
 * (22070) keeps the amount typed, which the settings then show (22072). The main screen's 撤单 lists the day's
 * buy (12286, in the columns of the login's dictionary 12287) and cancels it (12288); its 续作 lists the buy (12194)
 * and turns its continue on (12196), which the list then shows (1221); its 续作变更 (12402) changes the continue's end
 * date (12404), which the list then shows (1287). The query menu's 质押券明细查询 lists the bond pledged for the buy (12210).
 * 预约提前购回 books a buy's early end (12204) on the day picked up to its end (1691 of 12202), which 预约提前终止查询 lists (12418);
 * the query menu's 历史查询 lists the buys (12340), its 报价回购电子签约 the kind's agreements (12376 1867), which the permission's
 * signing has read before its tick, and its 协议查询 (12376 1026 1) finds the agreement signed, asked again by the header's refresh icon.
 * A page's link opens the other buy form (OfferRepurchaseEntrustNew), whose labelled 买入数量 is the quantity sent; the buy
 * shows in the main screen's 持仓 (12410) with its expected profit.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferRepurchaseEntrustTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The main screen once its product list is shown. */
    private static OfferRepurchaseMain openMain() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseMain.class)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(R.string.TradeMenu_OfferRepurchase));
        OfferRepurchaseMain main = Robolectric.buildActivity(OfferRepurchaseMain.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment products =
                (TradeTableBaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> products.tableLayout != null && products.tableLayout.getDataModel().size() == 1);
        return main;
    }

    /** The buy screen as the main screen's product row opens it. */
    private static OfferRepurchaseEntrustActivity openBuyScreen() throws Exception {
        OfferRepurchaseMain main = openMain();
        final TradeTableBaseFragment products =
                (TradeTableBaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        ((ListView) products.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferRepurchaseEntrustActivity.class.getName(), buy.getComponent().getClassName());
        OfferRepurchaseEntrustActivity screen = Robolectric.buildActivity(OfferRepurchaseEntrustActivity.class, buy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void buyIsConfirmedAndShowsInTodaysEntrusts() throws Exception {
        login();
        final OfferRepurchaseEntrustActivity screen = openBuyScreen();
        ((EditText) screen.findViewById(R.id.entrust_et)).setText("10000");
        // The yearly rate (a fraction, 1683) shown in % and its 7 days' profit on 10000 yuan.
        assertEquals("3.50%", ((TextView) screen.findViewById(R.id.maturity_rate_tv)).getText().toString());
        assertEquals("6.71元", ((TextView) screen.findViewById(R.id.yqsy_tv)).getText().toString());
        // The product offers the continue: ticked, with its end date row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.date_ll).getVisibility());
        screen.findViewById(R.id.confirm_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));

        // The query menu's 当日查询 opens the tabs of today's entrusts and deals.
        Intent query = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseTabFragmentActivity.class)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(R.string.OfferRepurchaseMenu_DRCX));
        OfferRepurchaseTabFragmentActivity tabs = Robolectric.buildActivity(OfferRepurchaseTabFragmentActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment entrusts =
                (TradeTableBaseFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.tradeBaseTab_content);
        waitFor(() -> entrusts.tableLayout != null && entrusts.tableLayout.getDataModel().size() == 1);
        assertEquals(1, entrusts.tableLayout.getDataModel().size());
        assertEquals("205001", entrusts.getRowData(0).get("1036"));
        // in the columns of the login's dictionary 12285
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(entrusts.getView()).contains("委托编号 委托金额"));
        // its 当日成交 tab lists the buy's deal (12290, in the columns of the login's dictionary 12291)
        ((android.view.ViewGroup) tabs.findViewById(R.id.tradeBaseTab_tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment deals = (TradeTableBaseFragment) tabs.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> deals.tableLayout != null && deals.tableLayout.getDataModel().size() == 1);
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(deals.getView()).contains("成交金额 年收益率(%) 成交时间 报价回购7天 1001 10000.00"));
    }

    /** Buys for 10000 yuan on the buy screen, its continue unticked, and confirms it. */
    private static void buy() throws Exception {
        final OfferRepurchaseEntrustActivity screen = openBuyScreen();
        ((EditText) screen.findViewById(R.id.entrust_et)).setText("10000");
        screen.findViewById(R.id.select_rl).performClick();
        screen.findViewById(R.id.confirm_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
    }

    /** The advance screen as the main screen's 提前购回 opens it. */
    private static OfferRepurchaseAdvanceActivity openAdvance() throws Exception {
        OfferRepurchaseMain main = openMain();
        main.findViewById(R.id.ll_advance).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        OfferRepurchaseAdvanceActivity advance = Robolectric.buildActivity(OfferRepurchaseAdvanceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return advance;
    }

    @Test
    public void buyEndsEarlyOnAdvance() throws Exception {
        login();
        buy();
        final OfferRepurchaseAdvanceActivity advance = openAdvance();
        // The buys that may end early (12198) list today's buy; its row fills in the product.
        final ListView holds = (ListView) advance.findViewById(R.id.hold_list);
        waitFor(() -> holds.getAdapter().getCount() == 1);
        assertEquals(1, holds.getAdapter().getCount());
        // 选择 opens the list under its column labels.
        advance.findViewById(R.id.show_iv).performClick();
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(advance.findViewById(R.id.list_ll)).startsWith("产品 购回利率 提前购回利率 期限(天) "));
        View row = holds.getAdapter().getView(0, null, holds);
        assertEquals("3.50% 1.00%", ((TextView) row.findViewById(R.id.rate_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.rate_tv2)).getText());
        row.performClick();
        advance.findViewById(R.id.confirm_btn).performClick();
        final BaseDialog confirm = dialogOf(advance);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(advance);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(advance).content.startsWith("赎回成功,委托编号为:"));
        // The list is asked again and the ended buy is gone from it.
        final View nothing = advance.findViewById(R.id.img_nothing);
        waitFor(() -> nothing.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nothing.getVisibility());
    }

    @Test
    public void oldEarlyEndScreenEndsThePickedBuy() throws Exception {
        login();
        buy();
        buy();
        // Opened by nothing (only the manifest names it): its table (12198) in the columns of the login's dictionary 12199.
        final OfferRepurchaseAdvanceScreen screen = Robolectric.buildActivity(OfferRepurchaseAdvanceScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment table = (TradeTableBaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.trade_content);
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 2);
        screen.findViewById(R.id.btn).performClick();
        assertEquals("请选择下方购回产品", ShadowToast.getTextOfLatestToast());
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(table.getView()).contains("名称/代码 委托编号 可购回金额 委托日期 到期日期 报价回购7天 1001 10000.00"));
        ((ListView) table.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 1, 1);
        assertEquals("报价回购7天 1.00", ((TextView) screen.findViewById(R.id.et_text3)).getText() + " " + ((TextView) screen.findViewById(R.id.et_text4)).getText());
        screen.findViewById(R.id.btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && table.tableLayout.getDataModel().size() == 1);
        assertEquals("赎回成功,委托编号为:1003", dialogOf(screen).content);
        assertEquals("1001", table.getRowData(0).get("1042"));
    }

    @Test
    public void buyIsCancelled() throws Exception {
        login();
        buy();
        OfferRepurchaseMain main = openMain();
        main.findViewById(R.id.ll_cancel).performClick();
        final OfferRepurchaseCancelActivity cancel = Robolectric.buildActivity(OfferRepurchaseCancelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView)
                cancel.findViewById(R.id.cardlist_listview)).getRefreshableView();
        final android.widget.Adapter rows = list.getAdapter() instanceof android.widget.WrapperListAdapter
                ? ((android.widget.WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        waitFor(() -> rows.getCount() == 1);
        View row = rows.getView(0, null, list);
        assertEquals("报价回购7天 205001", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(row), com.android.dazhihui.TradeTestSupport.texts(row).contains("年收益率(%)： 3.50 "));
        row.findViewById(R.id.send_btn).performClick();
        final BaseDialog confirm = dialogOf(cancel);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(cancel) != confirm && dialogOf(cancel) != null && dialogOf(cancel).content != null);
        assertTrue(dialogOf(cancel).content.startsWith("赎回成功,委托编号为:"));
        waitFor(() -> rows.getCount() == 0);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void buyIsSetToContinue() throws Exception {
        login();
        buy();
        OfferRepurchaseMain main = openMain();
        main.findViewById(R.id.ll_sequel).performClick();
        final OfferrepurchaseContinueActivity screen = Robolectric.buildActivity(OfferrepurchaseContinueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView holds = (ListView) screen.findViewById(R.id.hold_list);
        waitFor(() -> holds.getAdapter().getCount() == 1);
        assertEquals("0", ((java.util.Map<?, ?>) holds.getAdapter().getItem(0)).get("1221"));
        assertTrue(com.android.dazhihui.TradeTestSupport.texts((View) holds.getParent()).contains("产品 年收益率 期限(天) 金额 "));
        holds.getAdapter().getView(0, null, holds).performClick();
        assertEquals("报价回购7天 205001", ((TextView) screen.findViewById(R.id.product_tv)).getText().toString());
        screen.findViewById(R.id.send_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertEquals("续作已开通", dialogOf(screen).content);
        waitFor(() -> holds.getAdapter().getCount() == 1
                && "1".equals(((java.util.Map<?, ?>) holds.getAdapter().getItem(0)).get("1221")));
        assertEquals("1", ((java.util.Map<?, ?>) holds.getAdapter().getItem(0)).get("1221"));
    }

    @Test
    public void continueEndIsChanged() throws Exception {
        login();
        buy();
        OfferRepurchaseMain main = openMain();
        main.findViewById(R.id.ll_sequel).performClick();
        final OfferrepurchaseContinueActivity screen = Robolectric.buildActivity(OfferrepurchaseContinueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView holds = (ListView) screen.findViewById(R.id.hold_list);
        waitFor(() -> holds.getAdapter().getCount() == 1);
        // 续作变更 (this build's flag: 12402 lists, 12404 changes the end date).
        screen.findViewById(R.id.modify_continue_rl).performClick();
        waitFor(() -> holds.getAdapter().getCount() == 1);
        holds.getAdapter().getView(0, null, holds).performClick();
        java.util.Date tomorrow = new java.util.Date(System.currentTimeMillis() + 86400000L);
        ((TextView) screen.findViewById(R.id.order_date_tv)).setText(new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow));
        screen.findViewById(R.id.send_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertEquals("续作变更成功", dialogOf(screen).content);
        final String end = new java.text.SimpleDateFormat("yyyyMMdd").format(tomorrow);
        waitFor(() -> holds.getAdapter().getCount() == 1 && end.equals(((java.util.Map<?, ?>) holds.getAdapter().getItem(0)).get("1287")));
        assertEquals(end, ((java.util.Map<?, ?>) holds.getAdapter().getItem(0)).get("1287"));
    }

    @Test
    public void pledgeDetailsListTheBuysCollateral() throws Exception {
        login();
        buy();
        // The main screen's 查询 lists each query once; its 质押券明细查询 opens (12210, in the columns of the login's dictionary 12211).
        OfferRepurchaseMain main = openMain();
        main.findViewById(R.id.ll_search).performClick();
        OfferRepurchaseQueryMenu menu = Robolectric.buildActivity(OfferRepurchaseQueryMenu.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView queries = (ListView) menu.findViewById(R.id.list);
        assertEquals(9, queries.getAdapter().getCount());
        assertEquals(null, ((ListView) menu.findViewById(R.id.list2)).getAdapter());
        View pledges = queries.getAdapter().getView(3, null, queries);
        assertEquals("质押券明细查询", ((TextView) pledges.findViewById(R.id.child_tv)).getText().toString());
        queries.getOnItemClickListener().onItemClick(queries, pledges, 3, 3);
        OfferRepurchaseFragmentActivity details = Robolectric.buildActivity(OfferRepurchaseFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment table =
                (TradeTableBaseFragment) details.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
        assertEquals("019547", table.getRowData(0).get("1036"));
        assertEquals("112", table.getRowData(0).get("1040"));
        // 历史查询's 历史委托 (12340) in the columns of the login's dictionary 12341
        queries.getOnItemClickListener().onItemClick(queries, queries.getAdapter().getView(1, null, queries), 1, 1);
        OfferRepurchaseTabFragmentActivity history = Robolectric.buildActivity(OfferRepurchaseTabFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment orders = (TradeTableBaseFragment) history.getSupportFragmentManager().findFragmentById(R.id.tradeBaseTab_content);
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(orders.getView()).contains("委托金额 年收益率(%) 委托日期 状态说明 报价回购7天 1001 10000.00 3.50"));
        // 报价回购电子签约 lists the agreements of the offer repurchase kind (12376 1867)
        queries.getOnItemClickListener().onItemClick(queries, queries.getAdapter().getView(5, null, queries), 5, 5);
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        OfferRepurchaseDocumentMenu documents = Robolectric.buildActivity(OfferRepurchaseDocumentMenu.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("质押式报价回购业务客户协议 报价回购业务风险揭示书", com.android.dazhihui.TradeTestSupport.texts(documents.findViewById(R.id.list)).trim());
    }

    @Test
    public void advanceWithoutProductIsRefused() throws Exception {
        login();
        OfferRepurchaseAdvanceActivity advance = openAdvance();
        advance.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialogOf(advance));
    }

    /** The agreement signing as the offer repurchase settings open it, once its accounts are listed. */
    private static OfferRepurchaseAgreementSign openSign() throws Exception {
        OfferRepurchaseAgreementSign sign = Robolectric.buildActivity(OfferRepurchaseAgreementSign.class).setup().get();
        final DropDownEditTextView accounts = (DropDownEditTextView) sign.findViewById(R.id.spAccount);
        waitFor(() -> accounts.getDataList() != null && accounts.getDataList().size() == 2);
        assertEquals(2, accounts.getDataList().size());
        return sign;
    }

    @Test
    public void agreementIsSignedOnlyWhenTicked() throws Exception {
        login();
        final OfferRepurchaseAgreementSign sign = openSign();
        // Without the agreement ticked nothing is sent (12380).
        sign.findViewById(R.id.btnSign).performClick();
        final BaseDialog refused = dialogOf(sign);
        assertEquals("阅读完以上协议,请打钩", refused.content);
        // The tick comes once each agreement of the kind (12376 1867) is read on its page.
        android.view.ViewGroup protocols = (android.view.ViewGroup) sign.findViewById(R.id.llProtocol);
        assertEquals("质押式报价回购业务客户协议", ((TextView) protocols.getChildAt(0)).getText().toString());
        for (int i = 0; i < protocols.getChildCount(); i += 2) {
            protocols.getChildAt(i).performClick();
            Intent read = shadowOf(sign).getNextStartedActivityForResult().intent;
            OfferRepurchaseAgreementActivity page = Robolectric.buildActivity(OfferRepurchaseAgreementActivity.class, read).setup().get();
            page.findViewById(R.id.btnRead).performClick();
            shadowOf(sign).receiveResult(read, android.app.Activity.RESULT_OK, shadowOf(page).getResultIntent());
        }
        sign.findViewById(R.id.imgCheck).performClick();
        sign.findViewById(R.id.btnSign).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(sign);
            return shown != null && shown != refused && shown.content != null;
        });
        assertEquals("权限开通成功", dialogOf(sign).content);
        // The account list (12376) now shows the account signed as open.
        String first = ((DropDownEditTextView) openSign().findViewById(R.id.spAccount)).getDataList().toString();
        assertTrue(first, first.contains("（已开通）"));
        // The query menu's 协议查询 (12376 1026 1) now finds the agreement signed.
        OfferRepurchaseProtocolActivity query = Robolectric.buildActivity(OfferRepurchaseProtocolActivity.class).setup().get();
        waitFor(() -> dialogOf(query) != null);
        assertEquals("\t\t已签署", dialogOf(query).content);
    }

    @Test
    public void agreementQueryIsAskedAgainOnRefresh() throws Exception {
        login();
        // 协议查询 (12376 1026 1) finds the agreement not signed and opens its signing; the header's refresh icon asks again.
        OfferRepurchaseProtocolActivity query = Robolectric.buildActivity(OfferRepurchaseProtocolActivity.class).setup().get();
        started(query, CashBaoElectronSign.class);
        query.findViewById(R.id.head_right_image).performClick();
        started(query, CashBaoElectronSign.class);
    }

    @Test
    public void earlyEndIsBookedAndListed() throws Exception {
        login();
        buy();
        final OfferRepurchaseAdvanceActivity advance = openAdvance();
        // 预约提前购回 (12202): its date picker opens once a buy, with the day it ends (1691), is picked.
        advance.findViewById(R.id.order_select_rl).performClick();
        final ListView holds = (ListView) advance.findViewById(R.id.hold_list);
        waitFor(() -> holds.getAdapter().getCount() == 1);
        advance.findViewById(R.id.select_date_rl).performClick();
        assertEquals("到期日期为空", ShadowToast.getTextOfLatestToast());
        holds.getAdapter().getView(0, null, holds).performClick();
        advance.findViewById(R.id.select_date_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View days = picker.findViewById(R.id.loopView3);
        for (int action : new int[] {0, 2, 1}) { // the day wheel turned down to its first day, tomorrow
            days.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, action == 0 ? 0 : 40 * days.getHeight(), 0));
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        picker.findViewById(R.id.btnOK).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        java.util.Date tomorrow = new java.util.Date(System.currentTimeMillis() + 86400000L);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow),
                ((TextView) advance.findViewById(R.id.order_date_tv)).getText().toString());
        advance.findViewById(R.id.confirm_btn).performClick();
        final BaseDialog confirm = dialogOf(advance);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(advance) != confirm && dialogOf(advance) != null && dialogOf(advance).content != null);
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(tomorrow);
        assertEquals("预约提前购回成功，预约日期" + day, dialogOf(advance).content);
        // 查询's 预约提前终止查询 (12418, in the columns of the login's dictionary 12419) lists it.
        Intent query = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseFragmentActivity.class)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(R.string.OfferRepurchaseMenu_YYTQZZCX));
        OfferRepurchaseFragmentActivity booked = Robolectric.buildActivity(OfferRepurchaseFragmentActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment table = (TradeTableBaseFragment) booked.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(table.getView()).contains("提前购回利率 预约日期 报价回购7天 1001 10000.00 1.00%"));
        assertEquals(day, table.getRowData(0).get("1287"));
    }

    @Test
    public void autoBalanceIsSetAndShownInSettings() throws Exception {
        login();
        // As the signing opens it: without an amount kept nothing is sent (22070).
        final OfferRepurchaseAutoBalance auto = Robolectric.buildActivity(OfferRepurchaseAutoBalance.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        auto.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入预留金额", ShadowToast.getTextOfLatestToast());
        EditText amount = (EditText) auto.findViewById(R.id.etBalance);
        assertEquals("预留金额：", ((TextView) ((android.view.ViewGroup) amount.getParent()).getChildAt(0)).getText().toString());
        amount.setText("5000");
        auto.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> dialogOf(auto) != null && dialogOf(auto).content != null);
        assertEquals("自动续作设置成功", dialogOf(auto).content);

        // The settings' auto balance (22072) shows the amount kept for the account.
        OfferRepurchaseAutoBalanceSetting setting = Robolectric.buildActivity(OfferRepurchaseAutoBalanceSetting.class).setup().get();
        final TextView balance = (TextView) setting.findViewById(R.id.tvBalance);
        waitFor(() -> balance.length() > 0);
        assertEquals("5000.00", balance.getText().toString());
    }

    @Test
    public void linkBuyTakesTheQuantityOfItsLabelledField() throws Exception {
        // As a page's link "QSID=32011" opens the buy of its product after a trade login.
        com.android.dazhihui.ui.screen.BrowserActivity front = login();
        com.android.dazhihui.ui.delegate.account.EntrustLauncher.startEntrust(front,
                new com.android.dazhihui.ui.delegate.account.EntrustLauncher("QSID=32011&code=205001"), true);
        final com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrustNew screen = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrustNew.class,
                shadowOf(front).getNextStartedActivity()).setup().get();
        final EditText most = (EditText) screen.findViewById(R.id.NumEdit);
        waitFor(() -> most.length() > 0);
        assertEquals("100000.00", most.getText().toString());
        EditText quantity = (EditText) screen.findViewById(R.id.OperateEdit);
        assertEquals("买入数量", ((TextView) ((android.view.ViewGroup) quantity.getParent()).getChildAt(0)).getText().toString());
        quantity.setText("10000");
        screen.findViewById(R.id.Button01).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertEquals("委托请求提交成功。合同号为：1001", dialogOf(screen).content);

        OfferRepurchaseMain main = openMain();
        main.findViewById(R.id.ll_holding).performClick();
        OfferRepurchaseFragmentActivity hold = Robolectric.buildActivity(OfferRepurchaseFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final TextView amount = (TextView) hold.findViewById(R.id.cur_num_tv);
        waitFor(() -> amount.length() > 0);
        assertEquals("10000 +6.71", amount.getText() + " " + ((TextView) hold.findViewById(R.id.total_num_tv)).getText());
    }

    @Test
    public void buyWithoutAmountIsRefusedBeforeSending() throws Exception {
        login();
        OfferRepurchaseEntrustActivity screen = openBuyScreen();
        View account = screen.findViewById(R.id.sp_account);
        assertEquals("股东账号：", ((TextView) ((android.view.ViewGroup) account.getParent()).getChildAt(0)).getText().toString());
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入委托金额", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialogOf(screen));
    }
}
