/*
 * Four tests cover signing, ending a contract, one-key signing and the signed-contract query, each
 * with its own server started before and stopped after it. Each test logs in, builds CashBaoMenu
 * and opens a screen from an Intent. Pressing a send button leads to a confirm dialog, and the
 * dialog that replaces it carries the server's answer. oneKeySignsTheTickedItems logs in as
 * account 10002 and checks Android toasts and AlertDialogs rather than the app's BaseDialog.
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
 * 现金宝签约 of the cash product menu (CashBaoHandler 12296) against the trade stand-in: the product
 * (12294) fills in the screen, an empty amount is refused before sending, a contract with 2000 yuan
 * reserved is signed, and the contract listed (12300) carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBaoSignTest {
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
    public void signsTheContractWithItsReservedAmount() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_XJBQY));
        // id_Mark decides what CashBaoHandler does, so the menu item is checked to set 12296.
        assertEquals(12296, open.getIntExtra("id_Mark", 0));
        final CashBaoHandler screen = Robolectric.buildActivity(CashBaoHandler.class, open).setup().get();
        final EditText code = (EditText) screen.findViewById(R.id.StockCodeEdit);
        waitFor(() -> code.length() > 0);
        assertEquals("970001", code.getText().toString());

        // With the amount empty, the dialog appears at once with no server call. It is dismissed
        // so that the next dialogOf returns the confirm dialog.
        screen.findViewById(R.id.Button01).performClick();
        assertEquals("\t\t额度不能为空", dialogOf(screen).content);
        dialogOf(screen).dismiss();

        ((EditText) screen.findViewById(R.id.AmountEdit)).setText("2000");
        screen.findViewById(R.id.Button01).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Waits only for a dialog other than the confirm dialog; its content is asserted on the
        // next line.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm);
        assertEquals("现金宝签约成功", dialogOf(screen).content);

        // The contract list is opened from the reserved-amount menu item, and it shows the
        // contract just signed.
        Intent list = clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_ZJBLGDSZ));
        final CashBaoEntrust contract = Robolectric.buildActivity(CashBaoEntrust.class, list).setup().get();
        // The test waits for "2000.00" itself, so a row read before the sign cannot pass.
        waitFor(() -> contract.getRowData(0) != null && "2000.00".equals(contract.getRowData(0).get("1737")));
        assertEquals("2000.00", contract.getRowData(0).get("1737"));
    }

    /** 现金宝交易 ends the contract (12306): the list (12300) then shows none, and a second 解约 is refused. */
    @Test
    public void endsTheContract() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        final CashBaoHandler screen = Robolectric.buildActivity(CashBaoHandler.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_XJBJY))).setup().get();
        final EditText shares = (EditText) screen.findViewById(R.id.AmountEdit);
        // On this screen AmountEdit is filled from the holdings, so the test waits for text before
        // comparing it.
        waitFor(() -> shares.length() > 0);
        assertEquals("20000.00", shares.getText().toString());
        // The same steps run twice. The first end succeeds, and the second finds no contract, and
        // both answers arrive in the same kind of dialog.
        for (String answer : new String[] {"现金宝解约成功", "合约不存在"}) {
            screen.findViewById(R.id.Button01).performClick();
            final BaseDialog confirm = dialogOf(screen);
            confirm.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm && dialogOf(screen).content != null);
            assertEquals(answer, dialogOf(screen).content);
            dialogOf(screen).dismiss();
            // The table is empty after each pass, which shows the second answer changed nothing.
            waitFor(() -> screen.tableLayout.getDataModel().isEmpty());
        }
    }

    /** 一键签约 of account 10002, which holds no cash product (12796, 12962): nothing ticked is refused; the TA account and 2000 yuan kept sign; the contract, once read, ticks. */
    @Test
    public void oneKeySignsTheTickedItems() throws Exception {
        login("10002", "222222");
        final CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YJQY));
        final Intent[] open = new Intent[1];
        // The screen starts only after the menu's queries answer, so the Intent is polled and kept
        // on its first non-null read.
        waitFor(() -> (open[0] = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity()) != null);
        final CashBaoOneKeySignActivity screen = Robolectric.buildActivity(CashBaoOneKeySignActivity.class, open[0]).setup().get();
        screen.findViewById(R.id.btn_one_key_sign).performClick();
        // With nothing ticked, the refusal is a toast, not a dialog.
        assertEquals("请勾选需要一键签约的选项", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) screen.findViewById(R.id.cb_ta)).setChecked(true);
        ((android.widget.CheckBox) screen.findViewById(R.id.cb_cashbao_money)).setChecked(true);
        ((EditText) screen.findViewById(R.id.et_cashbao_money)).setText("2000");
        screen.findViewById(R.id.btn_one_key_sign).performClick();
        // Success is shown in a framework AlertDialog, found through ShadowAlertDialog.
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog done = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("一键签约成功", org.robolectric.Shadows.shadowOf(done).getMessage().toString());
        // Pressing OK leads to the sign state being asked again. The wait below ends once the TA
        // box is disabled.
        done.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the sign state asked again (12796) shows the TA account and the reserved amount signed, the contract not
        waitFor(() -> !screen.findViewById(R.id.cb_ta).isEnabled());
        // Signed items have their boxes disabled. TA and amount read false, and the contract, not
        // yet signed, reads true.
        assertEquals("false false true", screen.findViewById(R.id.cb_ta).isEnabled() + " " + screen.findViewById(R.id.cb_cashbao_money).isEnabled()
                + " " + screen.findViewById(R.id.cb_elec_contract).isEnabled());
        // 阅读合同 opens the product's contract as a page (12382 with 6002), after which its tick is taken
        screen.findViewById(R.id.btn_elec_contract).performClick();
        // started returns the Intent that the screen started for the given class. The controller
        // is kept so the page can be paused, stopped and destroyed once it is checked.
        org.robolectric.android.controller.ActivityController<CashBaoElecSignActivity> read = Robolectric.buildActivity(CashBaoElecSignActivity.class,
                com.android.dazhihui.TradeTestSupport.started(screen, CashBaoElecSignActivity.class)).setup();
        String page = com.android.dazhihui.TradeTestSupport.started(read.get(), com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser.class).getStringExtra("B_URL");
        // The page URL is decoded before the contract title is looked for in it.
        assertEquals(true, java.net.URLDecoder.decode(page, "UTF-8").contains("现金宝1号（970001）产品合同"));
        // Closing the contract page returns to the sign screen, where the contract's box can then
        // be ticked.
        read.pause().stop().destroy();
        ((android.widget.CheckBox) screen.findViewById(R.id.cb_elec_contract)).setChecked(true);
        // The tick holds, because the contract box is still enabled.
        assertEquals(true, ((android.widget.CheckBox) screen.findViewById(R.id.cb_elec_contract)).isChecked());
    }

    /** 已签电子合同查询 (CashBaoQuirys 12302) lists the cash product's contract with the day it was signed (1442). */
    @Test
    public void signedContractShowsItsDate() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        CashBaoQuirys screen = Robolectric.buildActivity(CashBaoQuirys.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YQDZHTCX))).setup().get();
        final android.widget.ListView rows = (android.widget.ListView) screen.findViewById(R.id.table_list);
        // The adapter may be unset until the answer arrives, hence the null check before counting.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The row's texts are compared in column order: contract, code, name and the signing day.
        assertEquals("XJB10001 970001 现金宝1号 20260105 ", com.android.dazhihui.TradeTestSupport.texts(rows.getAdapter().getView(0, null, rows)));
    }
}
