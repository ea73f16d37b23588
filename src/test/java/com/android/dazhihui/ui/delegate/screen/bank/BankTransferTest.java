package com.android.dazhihui.ui.delegate.screen.bank;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bank transfers against the trade stand-in (its bank: 工商银行 with 50000.00 yuan): the transfer screen
 * lists the bank (11130); 1000 yuan bank to stock and 500 stock to bank (11122) are taken and both show
 * in the transfer query page (11124); the balance inquiry of the bank-to-stock page (11126) then shows
 * the bank's 49500.00 yuan.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTransferTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** Types the amount and passwords, taps the button and confirms; the message the server's answer shows. */
    private static String transfer(final TransferMenuNew menu, int money, int pw, int pw2, int button, String amount) throws Exception {
        return transfer(menu, money, pw, pw2, button, amount, "123456", "111111");
    }

    /** The same with the passwords typed into pw and pw2. */
    private static String transfer(final TransferMenuNew menu, int money, int pw, int pw2, int button, String amount,
            String password, String password2) throws Exception {
        final BaseDialog before = dialogOf(menu);
        ((EditText) menu.findViewById(money)).setText(amount);
        ((EditText) menu.findViewById(pw)).setText(password);
        ((EditText) menu.findViewById(pw2)).setText(password2);
        menu.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.transfer_positiveButton).performClick();
        // the server's refusal shows as a toast
        final android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        waitFor(() -> (dialogOf(menu) != null && dialogOf(menu) != before) || org.robolectric.shadows.ShadowToast.getLatestToast() != toast);
        return dialogOf(menu) != before ? dialogOf(menu).content : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Logs in and opens the transfer screen, which asks for its bank list once its pages are made. */
    private static TransferMenuNew openTransfers() throws Exception {
        login();
        final TransferMenuNew menu = Robolectric.buildActivity(TransferMenuNew.class).setup().get();
        final DropDownEditTextView bank = (DropDownEditTextView) menu.findViewById(R.id.page_one_bankname);
        waitFor(() -> !bank.getDataList().isEmpty());
        return menu;
    }

    @Test
    public void transfersShowInTheQueryAndTheBalance() throws Exception {
        final TransferMenuNew menu = openTransfers();
        assertEquals("工商银行 (人民币)", ((DropDownEditTextView) menu.findViewById(R.id.page_one_bankname)).getCurrentItem());

        assertEquals("转账成功", transfer(menu, R.id.page_one_money, R.id.page_one_pw, R.id.page_one_pw2, R.id.tf_btn_one, "1000"));
        // 证券转银行 asks for the fund password (page_two_pw), the bank's (page_two_pw2) needing none
        assertEquals("转账成功", transfer(menu, R.id.page_two_money, R.id.page_two_pw, R.id.page_two_pw2, R.id.tf_btn_two, "500", "111111", ""));
        // 证券转银行's fund password (page_two_pw, the one this bank asks for) stands beside 资金密码, the bank's beside 银行密码
        assertEquals("资金密码 银行密码 ", com.android.dazhihui.TradeTestSupport.texts(((android.view.ViewGroup) menu.findViewById(R.id.page_two_pw).getParent()).getChildAt(0))
                + com.android.dazhihui.TradeTestSupport.texts(((android.view.ViewGroup) menu.findViewById(R.id.page_two_pw2).getParent()).getChildAt(0)));

        menu.contentPager.setCurrentItem(2);
        final TradeQueryFragment query = (TradeQueryFragment) menu.fragments.get(2);
        waitFor(() -> query.tableLayout != null && query.tableLayout.getDataModel().size() == 2);
        assertEquals(2, query.tableLayout.getDataModel().size());
        // each transfer's card shows the columns of the login's dictionary (11125) with its values
        android.widget.ListView cards = (android.widget.ListView) query.getView().findViewById(android.R.id.list);
        String card = com.android.dazhihui.TradeTestSupport.texts(cards.getAdapter().getView(1, null, cards)); // row 0: the pull list's header
        assertTrue(card, card.contains("业务名称 银行转证券") && card.contains("转账金额 1000.00") && card.contains("银行名称 工商银行"));

        menu.findViewById(R.id.tv_inquiryBalance).performClick();
        Intent next = started(menu, BalanceInquire.class);
        final BalanceInquire inquire = Robolectric.buildActivity(BalanceInquire.class, next).setup().get();
        final DropDownEditTextView bank = (DropDownEditTextView) inquire.findViewById(R.id.page_one_bankname);
        waitFor(() -> bank.getDataList() != null && !bank.getDataList().isEmpty());
        ((EditText) inquire.findViewById(R.id.page_one_password_cx)).setText("123456");
        ((EditText) inquire.findViewById(R.id.page_one_password_cx2)).setText("111111");
        inquire.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.transfer_positiveButton).performClick();
        final TextView balance = (TextView) inquire.findViewById(R.id.tv_balance);
        waitFor(() -> balance.getText().toString().contains("元"));
        assertEquals("当前余额为： 49500.00元", balance.getText().toString());
    }

    /**
     * From the trade tab's 银证转账: a wrong bank password (bank to stock, 11122's 1189) and a wrong fund password (stock to
     * bank, 1031) are refused; the bank's password moves the money.
     */
    @Test
    public void wrongPasswordsAreRefused() throws Exception {
        com.android.dazhihui.ui.screen.stock.MainScreen main = com.android.dazhihui.QuoteTestSupport.mainScreen();
        main.getTabs().getChildAt(3).performClick();
        login();
        android.view.ViewGroup entries = (android.view.ViewGroup) ((com.android.dazhihui.ui.delegate.screen.DelegateMainFragment) main.getTabs().currentFragment)
                .getChildFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.trade_menu_recyclerview);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("银证转账".equals(((TextView) entries.getChildAt(i).findViewById(R.id.trade_tv)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        final TransferMenuNew menu = Robolectric.buildActivity(TransferMenuNew.class, started(main, TransferMenuNew.class)).setup().get();
        final DropDownEditTextView bank = (DropDownEditTextView) menu.findViewById(R.id.page_one_bankname);
        waitFor(() -> !bank.getDataList().isEmpty());
        assertEquals("银行密码错误", transfer(menu, R.id.page_one_money, R.id.page_one_pw, R.id.page_one_pw2, R.id.tf_btn_one, "1000", "654321", ""));
        assertEquals("资金密码错误", transfer(menu, R.id.page_two_money, R.id.page_two_pw, R.id.page_two_pw2, R.id.tf_btn_two, "500", "123456", ""));
        // the bank's 50000.00 yuan, untouched by the refused one, comes over whole with its password
        assertEquals("转账成功", transfer(menu, R.id.page_one_money, R.id.page_one_pw, R.id.page_one_pw2, R.id.tf_btn_one, "50000", "123456", ""));
    }

    /** 资金归集 of the transfer screen's more page: the sub account's 8000.00 yuan (12092) is gathered (12100). */
    @Test
    public void capitalMergeGathersTheSubAccounts() throws Exception {
        TransferMenuNew menu = openTransfers();
        ListView more = (ListView) menu.fragments.get(3).getView().findViewById(R.id.FundMenu_ListView);
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
        Intent open = started(menu, BankCapitalMerge.class);
        final BankCapitalMerge merge = Robolectric.buildActivity(BankCapitalMerge.class, open).setup().get();
        final EditText amount = (EditText) merge.findViewById(R.id.et_valid_amount);
        waitFor(() -> amount.length() > 0);
        assertEquals("8000.00", amount.getText().toString());
        assertEquals("可转资金 8000.00 ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) amount.getParent()));
        merge.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(merge);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(merge) != null && dialogOf(merge) != confirm);
        assertEquals("资金归集成功，共归集8000.00元", dialogOf(merge).content);

        BankCapitalMerge again = Robolectric.buildActivity(BankCapitalMerge.class, open).setup().get();
        final EditText left = (EditText) again.findViewById(R.id.et_valid_amount);
        waitFor(() -> left.length() > 0);
        assertEquals("0.00", left.getText().toString());
    }}
