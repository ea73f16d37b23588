/*
 * Places fund orders on the exchange fund screens under Robolectric and checks what the server's
 * queries report afterwards. Each test logs in and finds a tab page through page, which idles the
 * main looper and picks a fragment by class and, optionally, by an argument value. An order is
 * confirmed through confirm, or through confirmReits for REITs, which also opens and accepts each
 * fund document and ticks the summary box before confirming. Follow-up screens are built either
 * from the intent the previous screen started or from an intent made in the test, and their tables
 * are read once the expected row count appears.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Exchange fund orders against the trade stand-in: a LOF purchase on the exchange fund screen (场内基金 of
 * the fund menu, 12896) gives shares that its redemption page then offers (12124); a REITs subscription
 * (22146) shows in the exchange funds' order query (当日委托查询, 12344); a Shenzhen one shows its limit and cost; an ETF
 * bought on the ETF menu (a page's link) shows in its 更多's ETF当日委托 (12426).
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeFundOrderTest {
    /**
     * Holds the server started in setUp until tearDown stops it.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so orders placed in one test never show in another.
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the instance this test started.
        stopTradeServer(server);
    }

    /** The page of that kind whose argument key has that value. */
    private static View page(FragmentActivity screen, Class<?> kind, String key, int value) {
        // Idling first lets pending fragment transactions commit; without it, pages added during
        // setup may not yet be in the fragment list.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // With key null only class and view are checked; otherwise the fragment must carry
            // arguments. For example, LOFFundEntrust with id_Mark 0 is the purchase page and with
            // id_Mark 1 the redemption page in the LOF test.
            if (kind.isInstance(f) && f.getView() != null && (key == null || f.getArguments().getInt(key) == value)) {
                return f.getView();
            }
        }
        // Fails the test, naming the class, when no fragment of that kind has a view.
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** Confirms the screen's dialog and returns the message that follows. */
    private static String confirm(final FragmentActivity screen) throws Exception {
        // The current dialog is captured before the click, so the wait below can tell the reply
        // apart from it.
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Requires a different dialog with content, so the confirm dialog itself is never returned
        // as the reply.
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        return dialogOf(screen).content;
    }

    /** Confirms the REITs order and its fund summary (flag 8606, a REITs fund): each document read, the box ticked. */
    private static String confirmReits(final FragmentActivity screen) throws Exception {
        // The first dialog is the order confirmation; confirming it brings up the fund summary
        // read on the next line.
        final BaseDialog order = dialogOf(screen);
        order.getView().findViewById(R.id.confirm).performClick();
        // dialogOf is read again after the click, so summary is the dialog that replaced the order
        // dialog.
        final BaseDialog summary = dialogOf(screen);
        android.view.ViewGroup documents = (android.view.ViewGroup) summary.getView().findViewById(R.id.llProtocol);
        for (int i = 0; i < documents.getChildCount(); i++) {
            // Each document row opens its own dialog, and dialogOf then returns that document,
            // which is confirmed at once before the next row is opened.
            documents.getChildAt(i).performClick();
            dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        }
        // Ticked only after every document has been opened and confirmed; confirm below then takes
        // whatever dialog the screen shows at that point as the one to accept.
        summary.getView().findViewById(R.id.ivCheck).performClick();
        return confirm(screen);
    }

    @Test
    public void lofPurchaseGivesRedeemableShares() throws Exception {
        login();
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_CNJJ));
        IFundMenu screen = Robolectric.buildActivity(IFundMenu.class, open).setup().get();
        // id_Mark 0 selects the purchase page among the LOFFundEntrust pages of IFundMenu.
        View purchase = page(screen, LOFFundEntrust.class, "id_Mark", 0);
        final TextView name = (TextView) purchase.findViewById(R.id.tv_fundName);
        ((EditText) purchase.findViewById(R.id.if_tx2)).setText("160105");
        // The fund name appears only after the code lookup answers, so the amount is typed only
        // after it.
        waitFor(() -> name.length() > 0);
        assertEquals("LOF基金样本", name.getText().toString());
        ((EditText) purchase.findViewById(R.id.if_tx3)).setText("1000");
        purchase.findViewById(R.id.if_btn).performClick();
        // The reply is matched on its prefix because it ends with a contract number.
        assertTrue(confirm(screen).startsWith("委托请求提交成功。合同号为："));

        // Same screen, the redemption page (id_Mark 1), so the shares bought above are looked up
        // for the same code.
        View redeem = page(screen, LOFFundEntrust.class, "id_Mark", 1);
        final TextView limit = (TextView) redeem.findViewById(R.id.tv_limit);
        ((EditText) redeem.findViewById(R.id.if_tx2)).setText("160105");
        // The limit shows once the redemption lookup answers; after buying 1000 it reads 1000.
        waitFor(() -> limit.length() > 0);
        assertEquals("1000", limit.getText().toString());
        // texts joins the labels of the limit's row, each followed by a space, hence the trailing
        // space.
        assertEquals("赎回上限 1000 全部 ", com.android.dazhihui.TradeTestSupport.texts((View) limit.getParent()));
    }

    @Test
    public void reitsSubscriptionShowsInOrders() throws Exception {
        login();
        ReitsFundMenu screen = Robolectric.buildActivity(ReitsFundMenu.class).setup().get();
        // key null takes the first ReitsFundEntrust page that has a view.
        View entrust = page(screen, ReitsFundEntrust.class, null, 0);
        final TradeStockFuzzyQueryView code = (TradeStockFuzzyQueryView) entrust.findViewById(R.id.fuzzy_query_code);
        code.getmEtCode().setText("508000");
        final EditText price = (EditText) entrust.findViewById(R.id.et_price);
        // Both the name and a price must arrive before the price field is overwritten with 3.000.
        waitFor(() -> "REITs基金样本".equals(code.getStockName()) && price.length() > 0);
        assertEquals("REITs基金样本", code.getStockName());
        price.setText("3.000");
        ((EditText) entrust.findViewById(R.id.et_num)).setText("3000");
        entrust.findViewById(R.id.btn).performClick();
        assertTrue(confirmReits(screen).startsWith("委托请求提交成功。合同号为："));

        // The order query is opened by building its intent here (id_Mark 12344, mark_type 1, and
        // its title) instead of through a menu.
        Intent query = new Intent(RuntimeEnvironment.getApplication(), TradeQueryActivity.class)
                .putExtra("id_Mark", 12344).putExtra("mark_type", 1).putExtra("name_Mark", screen.getString(R.string.HZ_DRWTCX));
        TradeQueryActivity orders = Robolectric.buildActivity(TradeQueryActivity.class, query).setup().get();
        // Idle so the query screen's fragment is attached before the fragment list is scanned.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The loop keeps the last TradeQueryFragment found; if none is found, table stays null and
        // the wait's condition throws.
        TradeQueryFragment list = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeQueryFragment) {
                list = (TradeQueryFragment) f;
            }
        }
        // A final copy so the lambda below can read it.
        final TradeQueryFragment table = list;
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
        // Key "1036" holds the fund code of the order.
        assertEquals("508000", table.getRowData(0).get("1036"));
        assertEquals("1000", table.getRowData(0).get("1040"));
    }

    /** A Shenzhen REITs fund (22028 6001 4) is subscribed in shares at its price: 认购上限 the shares the cash buys (11110), 占用资金 their cost. */
    @Test
    public void shenzhenReitsShowsLimitAndMoneyTaken() throws Exception {
        login();
        ReitsFundMenu screen = Robolectric.buildActivity(ReitsFundMenu.class).setup().get();
        View entrust = page(screen, ReitsFundEntrust.class, null, 0);
        ((TradeStockFuzzyQueryView) entrust.findViewById(R.id.fuzzy_query_code)).getmEtCode().setText("180101");
        // The limit appears only after the lookup for 180101 returns.
        final TextView limit = (TextView) entrust.findViewById(R.id.et_rgsx);
        waitFor(() -> limit.length() > 0);
        // 认购上限 reads 40000, the number of shares the available cash buys.
        assertEquals("认购上限 40000 ", com.android.dazhihui.TradeTestSupport.texts(entrust.findViewById(R.id.tr_rgsx)));
        entrust.findViewById(R.id.btn).performClick();
        // The button is pressed with no share count, so the screen refuses locally.
        assertEquals("　　基金代码、基金价格跟认购份额都必须填写。", dialogOf(screen).content);
        // Dismissed so that confirmReits starts from the order dialog rather than this refusal.
        dialogOf(screen).dismiss();
        ((EditText) entrust.findViewById(R.id.et_num)).setText("1000");
        // 占用资金 is computed as soon as shares are typed: 1000 shares cost 2500.000, that is 2.5 a
        // share, before anything is sent.
        assertEquals("占用资金 2500.000 ", com.android.dazhihui.TradeTestSupport.texts(entrust.findViewById(R.id.ll_zyzj)));
        entrust.findViewById(R.id.btn).performClick();
        assertTrue(confirmReits(screen).startsWith("委托请求提交成功。合同号为："));
    }
    /** The ETF menu, as a page's link "QSID=31801" opens it: 沪深300ETF样本 bought for 4000, its 更多's ETF当日委托 lists it (12426). */
    @Test
    public void etfPurchaseShowsInTodaysEtfOrders() throws Exception {
        // login returns the front BrowserActivity, which the link needs in order to start the ETF
        // menu.
        com.android.dazhihui.ui.screen.BrowserActivity front = login();
        com.android.dazhihui.ui.delegate.account.EntrustLauncher.startEntrust(front,
                new com.android.dazhihui.ui.delegate.account.EntrustLauncher("QSID=31801&code="), true);
        // startEntrust starts the ETF menu itself, so the screen is built from the intent recorded
        // on the front activity.
        ETFFundMenu screen = Robolectric.buildActivity(ETFFundMenu.class, Shadows.shadowOf(front).getNextStartedActivity()).setup().get();
        // On the ETF menu the purchase page is the first LOFFundEntrust, so no argument key is
        // needed.
        View purchase = page(screen, LOFFundEntrust.class, null, 0);
        final TextView name = (TextView) purchase.findViewById(R.id.tv_fundName);
        ((EditText) purchase.findViewById(R.id.if_tx2)).setText("510300");
        waitFor(() -> name.length() > 0);
        ((EditText) purchase.findViewById(R.id.if_tx3)).setText("4000");
        purchase.findViewById(R.id.if_btn).performClick();
        assertTrue(confirm(screen).startsWith("委托请求提交成功。合同号为："));

        java.util.ArrayList<View> tabs = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains 更多; get(0) throws if the tab
        // bar has none.
        screen.findViewById(R.id.magic_indicator).findViewsWithText(tabs, "更多", View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        android.widget.ListView more = (android.widget.ListView) page(screen, com.android.dazhihui.ui.delegate.screen.FundMoreFragment.class, null, 0)
                .findViewById(R.id.FundMenu_ListView);
        // ETF当日委托 is the last row of the 更多 list, so the row is taken from the end of the adapter.
        int last = more.getAdapter().getCount() - 1;
        View row = more.getAdapter().getView(last, null, more);
        assertEquals("ETF当日委托", ((TextView) row.findViewById(R.id.child_tv)).getText().toString());
        // The listener is called directly with a row view built from the adapter; the started
        // intent is read on the next line.
        more.getOnItemClickListener().onItemClick(more, row, last, last);
        FundFragmentActivity orders = Robolectric.buildActivity(FundFragmentActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // Called only for its looper idle and its failure when the table page is absent; the
        // fragment itself is found by the loop below.
        page(orders, FundTableFragment.class, null, 0);
        FundTableFragment list = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Keeps the last FundTableFragment in the fragment list.
            list = f instanceof FundTableFragment ? (FundTableFragment) f : list;
        }
        final FundTableFragment table = list;
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
        // Four row fields joined with spaces: code 1036, name 1037, 1040 and 1044, here 1000 and
        // 4000.00 for the purchase above.
        assertEquals("510300 沪深300ETF样本 1000 4000.00", table.getRowData(0).get("1036") + " " + table.getRowData(0).get("1037")
                + " " + table.getRowData(0).get("1040") + " " + table.getRowData(0).get("1044"));
    }
}
