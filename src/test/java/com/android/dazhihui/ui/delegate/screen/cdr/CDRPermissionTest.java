/*
 * Two tests open CDRFragmentActivity from different entries and drive its agreement dialog to a
 * successful opening. One entry is the CDR menu's depository button, with type 4097, and the other
 * is the trade menu's block trade item, with type 4101. openPermission builds the page and waits
 * until two account rows exist, and accountBox reaches one row's check box. A server is started
 * before each test and stopped after it.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.openFromTradeMenu;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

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

/**
 * The depository receipt (CDR) permission against the trade stand-in: the CDR menu opens the
 * permission page, which lists the shareholder accounts not yet opened (12376); with the agreement
 * ticked the opening (12380) is confirmed, and the page opened again shows the accounts as opened.
 * The trade menu's 大宗交易 opens the block trade's page (kind 20), whose agreement (its ES line) shows
 * with an unticked box to tick.
 */
@RunWith(RobolectricTestRunner.class)
public class CDRPermissionTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The permission page as the CDR menu's depository receipt button opens it; waits for its accounts. */
    private static CDRFragmentActivity openPermission(Intent open) throws Exception {
        final CDRFragmentActivity page = Robolectric.buildActivity(CDRFragmentActivity.class, open).setup().get();
        // Two children in llAccount are taken to mean the account list has loaded.
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.llAccount)).getChildCount() == 2);
        return page;
    }

    private static CheckBox accountBox(CDRFragmentActivity page, int index) {
        // Finds the cb check box inside row index of llAccount.
        return (CheckBox) ((ViewGroup) page.findViewById(R.id.llAccount)).getChildAt(index).findViewById(R.id.cb);
    }

    @Test
    public void depositoryReceiptPermissionIsOpened() throws Exception {
        login();

        CDRMenu menu = Robolectric.buildActivity(CDRMenu.class).setup().get();
        menu.findViewById(R.id.iv_depository_voucher).performClick();
        // The click only records the start, so the Intent is taken from the shadow and built by
        // openPermission.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(4097, open.getIntExtra("type", 0));

        final CDRFragmentActivity page = openPermission(open);
        // An account not yet opened comes ticked.
        assertTrue(accountBox(page, 0).isChecked());
        page.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog agreement = dialogOf(page);
        // The agreement is ticked before confirming. The second test shows what confirming without
        // the tick does.
        agreement.getView().findViewById(R.id.imgCheck).performClick();
        agreement.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(page);
            return shown != null && shown != agreement && shown.content != null;
        });
        assertEquals("权限开通成功", dialogOf(page).content);

        // The same Intent opens the page again and reloads the accounts. Both boxes are disabled
        // once the accounts are opened.
        CDRFragmentActivity again = openPermission(open);
        assertFalse(accountBox(again, 0).isEnabled());
        assertFalse(accountBox(again, 1).isEnabled());
    }

    @Test
    public void blockTradeAgreementIsTickedAndSigned() throws Exception {
        Intent open = openFromTradeMenu(RuntimeEnvironment.getApplication().getString(R.string.TradeMenu_BlockTrade), CDRFragmentActivity.class);
        assertEquals(4101, open.getIntExtra("type", 0));
        final CDRFragmentActivity page = openPermission(open);
        page.findViewById(R.id.btn_confirm).performClick();
        // The agreement dialog may appear after the click rather than at once, so it is awaited.
        waitFor(() -> dialogOf(page) != null);
        final BaseDialog agreement = dialogOf(page);
        assertTrue(agreement.content, agreement.content.startsWith("大宗交易的成交价格"));
        View box = agreement.getView().findViewById(R.id.imgCheck);
        // The tick box must be drawn, with a background and a positive width, or the user could
        // not tick it.
        assertTrue(box.getBackground() != null && box.getLayoutParams().width > 0);
        // Confirming without the tick shows a prompt, and the agreement's views stay usable for a
        // second attempt.
        agreement.getView().findViewById(R.id.confirm).performClick();
        assertTrue(dialogOf(page).content, dialogOf(page).content.startsWith("阅读完以上协议,请打钩"));
        // Ticks the box of the same agreement dialog; the second confirm then sends the opening.
        box.performClick();
        agreement.getView().findViewById(R.id.confirm).performClick();
        // Polls until the success text appears, since the answer comes from the server.
        waitFor(() -> "权限开通成功".equals(dialogOf(page).content));
        assertEquals("权限开通成功", dialogOf(page).content);
    }
}
