/*
 * Exercises the restricted-share (小微融) trade menu. One test needs no server: it seeds TradeSession
 * with one account, taps menu row 2 and expects the top-up screen to refuse a send without an
 * agreement. The other two start trade and quote servers and share pledgeFinancing, which goes
 * from the main screen's trade tab through login, the risk test, the credit questionnaire,
 * agreement signing and a pledge financing order. Along the way each next activity is built from
 * the intent its predecessor started. confirm, tapXwr and table hold the waiting and clicking that
 * recur along that path, and tearDown clears the session after every test.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The restricted-share menu opens the top-up pledge, which refuses to send without an agreement. */
@RunWith(RobolectricTestRunner.class)
public class XwrTradeMenuTest {
    /**
     * Runs after every test, including the server ones, so accounts set in one test do not carry
     * into the next.
     */
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void topUpPledgeWithoutAgreementIsRefused() {
        // Seeds a single account row instead of logging in, which keeps this test free of any
        // server.
        TradeSession.accountList = new String[][] {{"1", "A000000001", "1"}};
        XwrTradeMenu menu = Robolectric.buildActivity(XwrTradeMenu.class, new Intent()).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        int position = 2; // 补充质押 in TradeXWRMenu
        // Calls the menu's listener directly and passes it the row view the adapter builds for
        // that position.
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position, 0);

        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(XwrFragmentActivity.class.getName(), next.getComponent().getClassName());
        XwrFragmentActivity screen = Robolectric.buildActivity(XwrFragmentActivity.class, next).setup().get();
        // Runs pending main-thread work so the screen's content is in place before its button is
        // clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_oprate).performClick();
        // The refusal dialog is a fragment of the platform FragmentManager, so its pending
        // transactions are flushed before the lookup.
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog dialog = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        assertNotNull(dialog);
        // The expected text begins with two full-width spaces, kept exactly as the dialog content
        // holds them.
        assertEquals("　　请先选择协议编号。", dialog.content);
    }

    /** pledgeFinancingFromTheTradeMenu's steps from the main screen up to its 质押融资 order; returns the 小微融 menu. */
    private static XwrTradeMenu pledgeFinancing(MainScreen main) throws Exception {
        // Tab 3 must produce a DelegateMainFragment, because tapXwr casts the tabs' current
        // fragment to that type.
        main.getTabs().getChildAt(3).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TradeTestSupport.login();
        TradeTestSupport.answerRiskTest();
        // For a customer new to the business, the first tap leads to a dialog about credit
        // granting, and confirming it starts XwrZxsx.
        tapXwr(main);
        confirm(main, "征信授信");
        final XwrZxsx credit = Robolectric.buildActivity(XwrZxsx.class, TradeTestSupport.started(main, XwrZxsx.class)).setup().get();
        // The title is filled from the server's answer, so a non-empty title shows the
        // questionnaire has arrived before Next is pressed.
        TradeTestSupport.waitFor(() -> ((TextView) credit.findViewById(R.id.title_content)).length() > 0);
        // Next is pressed twice, and only then is a dialog naming the 0.50 credit factor expected.
        credit.findViewById(R.id.btnNext).performClick();
        credit.findViewById(R.id.btnNext).performClick();
        confirm(credit, "授信系数为0.50");
        final CashBaoQuirys agreements = Robolectric.buildActivity(CashBaoQuirys.class, TradeTestSupport.started(credit, CashBaoQuirys.class)).setup().get();
        final TableLayoutGroup rows = (TableLayoutGroup) agreements.findViewById(R.id.entrustable_tableLayout_h);
        // Exactly one agreement row is expected before the first row is picked.
        TradeTestSupport.waitFor(() -> rows.getRowCount() == 1);
        ListView agreement = (ListView) rows.findViewById(R.id.table_list);
        agreement.performItemClick(agreement.getAdapter().getView(0, null, agreement), 0, 0);
        // String.contains("") is always true, so this confirms whatever dialog follows the pick.
        confirm(agreements, "");
        CashBaoElectronSign sign = Robolectric.buildActivity(CashBaoElectronSign.class, TradeTestSupport.started(agreements, CashBaoElectronSign.class)).setup().get();
        ((android.widget.CheckBox) sign.findViewById(R.id.YiJing)).setChecked(true);
        sign.findViewById(R.id.YES).performClick();
        confirm(sign, "小微融业务协议签署成功");

        // After signing, a second tap on 小微融 is expected to start XwrTradeMenu directly.
        tapXwr(main);
        XwrTradeMenu menu = Robolectric.buildActivity(XwrTradeMenu.class, TradeTestSupport.started(main, XwrTradeMenu.class)).setup().get();
        // Row 1 opens the product query; picking its first product is expected to bring up a
        // dialog naming XW007.
        TableLayoutGroup products = table(menu, 1);
        ListView product = (ListView) products.findViewById(R.id.table_list);
        product.performItemClick(product.getAdapter().getView(0, null, product), 0, 0);
        // The product table sits inside the query screen, so its context is the activity that goes
        // on to start the order form.
        XwrFragmentActivity from = (XwrFragmentActivity) products.getContext();
        confirm(from, "XW007");
        final XwrFragmentActivity form = Robolectric.buildActivity(XwrFragmentActivity.class, TradeTestSupport.started(from, XwrFragmentActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_code)).setText("600000");
        ((EditText) form.findViewById(R.id.et_rzje)).setText("1000");
        // the form asks for the least shares once the amount is left alone for two seconds
        final EditText shares = (EditText) form.findViewById(R.id.et_zysl);
        // Polls for up to ten seconds, idling the main looper between real sleeps so the form's
        // delayed lookup can be posted and its reply can land.
        long end = System.currentTimeMillis() + 10000;
        while (shares.length() == 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 400 is the least pledge the form fills in for 1000 yuan; the 600 of 1000 shares left
        // over are what the top-up test later expects.
        assertEquals("400", shares.getText().toString());
        form.findViewById(R.id.btn_oprate).performClick();
        confirm(form, "质押融资委托成功");
        // The menu opened after signing is returned so that callers can open its other rows.
        return menu;
    }

    /** Taps the trade menu's 小微融 (TradeMenuGpNew asks for the customer's state, 12764, before it opens anything). */
    private static void tapXwr(MainScreen main) {
        // The child fragment tagged 0 of the trade tab holds the layout whose children are the
        // menu lists.
        DelegateMainFragment tab = (DelegateMainFragment) main.getTabs().currentFragment;
        android.view.ViewGroup lists = (android.view.ViewGroup) tab.getChildFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.ll_listview);
        // Every list and every row is checked, and each row whose item equals 小微融 is clicked, with
        // its position passed as both position and id.
        for (int l = 0; l < lists.getChildCount(); l++) {
            ListView list = (ListView) lists.getChildAt(l);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("小微融".equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
    }

    /** Confirms the dialog the screen shows once it shows one whose text holds text. */
    private static void confirm(final android.app.Activity screen, final String text) throws Exception {
        // dialogOf is read again on each poll because the shown dialog changes from step to step;
        // the null check on content comes before contains.
        TradeTestSupport.waitFor(() -> TradeTestSupport.dialogOf(screen) != null && TradeTestSupport.dialogOf(screen).content != null
                && TradeTestSupport.dialogOf(screen).content.contains(text));
        // Clicks the dialog's own confirm view, so the screen's confirm handling runs rather than
        // a plain dismissal.
        TradeTestSupport.dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
    }

    /** The table of the query screen the 小微融 menu's row position opens, once it shows rows. */
    private static TableLayoutGroup table(XwrTradeMenu menu, int position) throws Exception {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The next started intent is built into an XwrFragmentActivity, and its first support
        // fragment is taken as the XwrQueryFragment.
        XwrFragmentActivity screen = Robolectric.buildActivity(XwrFragmentActivity.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        final XwrQueryFragment query = (XwrQueryFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Waits until the table exists and holds at least one row; a query that answers with no
        // rows never meets this condition.
        TradeTestSupport.waitFor(() -> query.tableLayout != null && query.tableLayout.getRowCount() > 0);
        return query.tableLayout;
    }

    /**
     * 小微融 from the trade menu, as a customer new to it: the credit questionnaire (12756, 12758) grants a credit factor, the
     * agreement is signed (12376 kind 5, 12380), then the menu opens; a product of 品种信息查询 (12730) finances 1000 yuan against
     * 400 shares of 600000, the least the form asks for (12750), and 融资合约查询 (12738) lists the contract in its columns.
     */
    @Test
    public void pledgeFinancingFromTheTradeMenu() throws Exception {
        // Each server test starts its own trade and quote servers and stops both in finally, even
        // when an assertion fails.
        TradeServer server = TradeTestSupport.startTradeServer();
        com.android.dazhihui.stub.QuoteServer quote = QuoteTestSupport.startQuoteServer();
        try {
            MainScreen main = QuoteTestSupport.mainScreen();
            XwrTradeMenu menu = pledgeFinancing(main);

            // The date column is compared with TradeSession.getDate(0) rather than with a fixed
            // value.
            String day = com.android.dazhihui.ui.delegate.model.TradeSession.getDate(0);
            // Row 7 opens 融资合约查询; values 1 through 6 are joined with spaces for one comparison,
            // and the last value is the contract's state.
            String[] contract = table(menu, 7).getDataModel().get(0).values;
            assertEquals("600000 浦发银行 小微融7天 1000.00 400 " + day, String.join(" ", java.util.Arrays.copyOfRange(contract, 1, 7)));
            assertEquals("未了结", contract[contract.length - 1]);
        } finally {
            quote.stop();
            TradeTestSupport.stopTradeServer(server);
        }
    }

    /**
     * 补充质押 on the contract that 质押融资 just made (1000 yuan against 400 of 600000, after the credit questionnaire and the
     * agreement): picked through 选择 (12738), the code shows the 600 shares of 1000 held that may still be pledged (12750); a decimal
     * quantity is refused with a prompt, 100 goes through (12746).
     */
    @Test
    public void topUpPledgeRefusesADecimalQuantity() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        com.android.dazhihui.stub.QuoteServer quote = QuoteTestSupport.startQuoteServer();
        try {
            MainScreen main = QuoteTestSupport.mainScreen();
            XwrTradeMenu menu = pledgeFinancing(main);

            ListView items = (ListView) menu.findViewById(R.id.FundMenu_ListView);
            // Row 2 of the same menu opens 补充质押, the screen the offline test checks.
            items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
            org.robolectric.android.controller.ActivityController<XwrFragmentActivity> opened =
                    Robolectric.buildActivity(XwrFragmentActivity.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup();
            final XwrFragmentActivity topUp = opened.get();
            // 选择 starts a contract list in another XwrFragmentActivity, and picking its first row
            // chooses the contract just made.
            topUp.findViewById(R.id.btn_choose).performClick();
            XwrFragmentActivity contracts = Robolectric.buildActivity(XwrFragmentActivity.class, Shadows.shadowOf(topUp).getNextStartedActivity()).setup().get();
            final XwrQueryFragment query = (XwrQueryFragment) contracts.getSupportFragmentManager().getFragments().get(0);
            TradeTestSupport.waitFor(() -> query.tableLayout != null && query.tableLayout.getRowCount() > 0);
            ListView contract = (ListView) query.tableLayout.findViewById(R.id.table_list);
            contract.performItemClick(contract.getAdapter().getView(0, null, contract), 0, 0);
            // A pause and resume gives topUp the resume pass it would get when returning from the
            // contract list.
            opened.pause().resume();
            ((EditText) topUp.findViewById(R.id.et_code)).setText("600000");
            final EditText available = (EditText) topUp.findViewById(R.id.et_kzysl);
            // The pledgeable quantity is filled from a server answer after the code is entered:
            // 1000 held minus the 400 already pledged gives 600.
            TradeTestSupport.waitFor(() -> available.length() > 0);
            assertEquals("600", available.getText().toString());
            ((EditText) topUp.findViewById(R.id.et_bczysl)).setText("100.5");
            topUp.findViewById(R.id.btn_oprate).performClick();
            // The decimal quantity is refused without a request, so the dialog is read right after
            // the click with no wait.
            assertEquals("　　质押数量格式不正确。", TradeTestSupport.dialogOf(topUp).content);
            // Dismissed so that the later confirm waits match the dialogs that follow, not this
            // refusal.
            TradeTestSupport.dialogOf(topUp).dismissAllowingStateLoss();
            ((EditText) topUp.findViewById(R.id.et_bczysl)).setText("100");
            topUp.findViewById(R.id.btn_oprate).performClick();
            // A valid quantity brings two dialogs in turn: one repeating the quantity, then the
            // success notice.
            confirm(topUp, "补充质押数量：100");
            confirm(topUp, "补充质押委托成功");
        } finally {
            quote.stop();
            TradeTestSupport.stopTradeServer(server);
        }
    }
}
