/*
 * Tests the tender offer screens through TenderOfferMenu. Each test clicks one of the menu's
 * entries by view id, builds TenderOfferFragmentActivity from the started intent, and works on the
 * fragment in tradeBase_content. A trade server is started before every test and stopped after it,
 * and every test logs in first. The declaration test fills code, user code and amount, confirms,
 * then repeats the same steps on the relieve screen for the same 100 shares. The info test reads
 * the first list row, and the refusal test expects a toast and no dialog.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
 * Tender offers (要约收购, opened from the trade query menu) against the trade stand-in: the menu's
 * declare entry opens the declaration, whose code brings the offer (12338); a declaration (12336) is
 * confirmed with a contract number, and the relieve entry takes those shares back (the server
 * refuses to relieve more than declared); a
 * declaration without a code is refused before anything is sent. The menu's offer information lists
 * the offers (12338) in the columns of the login's dictionary (12339).
 */
@RunWith(RobolectricTestRunner.class)
public class TenderOfferTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The screen that the menu's entry (view id) opens. */
    private static TenderOfferFragmentActivity openFromMenu(int entry) {
        // A new menu is built on every call, so its getNextStartedActivity holds only this click's
        // intent.
        TenderOfferMenu menu = Robolectric.buildActivity(TenderOfferMenu.class).setup().get();
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        TenderOfferFragmentActivity screen = Robolectric.buildActivity(TenderOfferFragmentActivity.class, next).setup().get();
        // Idles the main looper so the content fragment is attached before callers fetch its view.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void declarationIsTakenAndRelieved() throws Exception {
        login();
        final TenderOfferFragmentActivity screen = openFromMenu(R.id.iv_offer_declare);
        View page = screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content).getView();
        ((EditText) page.findViewById(R.id.et_code)).setText("000001");
        final TextView name = (TextView) page.findViewById(R.id.tv_name);
        // The name arrives in a server reply after the code is typed; until then the field is
        // empty.
        waitFor(() -> name.length() > 0);
        assertEquals("平安银行", name.getText().toString());
        ((EditText) page.findViewById(R.id.et_user_code)).setText("990001");
        ((EditText) page.findViewById(R.id.et_number)).setText("100");
        page.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The wait skips the confirm dialog and any dialog not yet given content, and returns on
        // the reply.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));

        // The server keeps the shares declared: the menu's relieve entry takes them back.
        final TenderOfferFragmentActivity relieve = openFromMenu(R.id.iv_offer_relieve);
        // The relieve screen is a separate activity with its own content fragment, so the page
        // view is looked up again.
        page = relieve.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content).getView();
        ((EditText) page.findViewById(R.id.et_code)).setText("000001");
        final TextView relieveName = (TextView) page.findViewById(R.id.tv_name);
        waitFor(() -> relieveName.length() > 0);
        ((EditText) page.findViewById(R.id.et_user_code)).setText("990001");
        ((EditText) page.findViewById(R.id.et_number)).setText("100");
        page.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirmRelieve = dialogOf(relieve);
        confirmRelieve.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(relieve);
            return shown != null && shown != confirmRelieve && shown.content != null;
        });
        assertTrue(dialogOf(relieve).content.startsWith("委托请求提交成功。合同号为："));
    }

    @Test
    public void infoListsTheOffers() throws Exception {
        login();
        TenderOfferFragmentActivity screen = openFromMenu(R.id.iv_offer_info);
        final android.widget.ListView list = (android.widget.ListView) screen.getSupportFragmentManager()
                .findFragmentById(R.id.tradeBase_content).getView().findViewById(R.id.lv);
        // The adapter may be unset or empty until the offers arrive, so the wait covers both
        // cases.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("000001", ((TextView) row.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("平安银行", ((TextView) row.findViewById(R.id.tv_2)).getText().toString());
        // texts joins the row's texts so column labels and values can be matched in one string.
        // The same string serves as the failure message.
        String details = com.android.dazhihui.TradeTestSupport.texts(row);
        assertTrue(details, details.contains("收购价格 12.00 交易市场 深圳"));
    }

    @Test
    public void declarationWithoutCodeIsRefused() throws Exception {
        login();
        TenderOfferFragmentActivity screen = openFromMenu(R.id.iv_offer_declare);
        screen.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content).getView()
                .findViewById(R.id.btn_confirm).performClick();
        // The toast alone signals the refusal. No dialog means no confirm was offered, so nothing
        // could be sent.
        assertEquals("请输入证券代码。", ShadowToast.getTextOfLatestToast());
        assertNull(dialogOf(screen));
    }
}
