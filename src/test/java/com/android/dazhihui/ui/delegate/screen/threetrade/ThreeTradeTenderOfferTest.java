/*
 * Drives ThreeTradeTenderOfferActivity under Robolectric against a local trade server and quote
 * server, which are started before each test and stopped after it. openDeclaration builds the
 * activity with the three-board menu's extras and runs the main looper so the tabs attach. It then
 * returns the view of the tender-offer fragment whose operationType is 4099, and hands the
 * activity back through a one-element array. text and shownMessages read what that page and its
 * dialogs show. The accepted path calls login() first; the refused path only sets
 * TradeSession.accountList and expects the check to fail before any request.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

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
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three-board tender offer against the trade and quote stand-ins: after a trade login the declaration tab
 * (opened as the three-board menu opens it) shows a typed offer code's quote (3333: name, subject, the purchase's or the
 * repurchase's price, end date), and sends the offer code and shares (22088), which the
 * server accepts with a contract number. A declaration without an offer code is refused before
 * anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeTradeTenderOfferTest {
    /**
     * Both servers are fields so that tearDown can stop the instances that setUp started for the
     * same test.
     */
    private TradeServer server;
    private QuoteServer quotes;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        quotes = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quotes.stop();
    }

    /**
     * The view is cast to TextView without a check, so a wrong id or a view that is not text ends
     * the test with an exception, not a failed assertion.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The messages of the dialogs shown on the screen. */
    private static java.util.List<String> shownMessages(android.app.Activity screen) {
        // Pending fragment transactions are run first; otherwise a dialog shown just before this
        // call might not yet be in getFragments(), and its message would be missed.
        screen.getFragmentManager().executePendingTransactions();
        java.util.List<String> messages = new java.util.ArrayList<>();
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            // Only BaseDialog fragments whose content is non-null are counted, so an empty list
            // means that no dialog with a message is up.
            if (f instanceof BaseDialog && ((BaseDialog) f).content != null) {
                messages.add(((BaseDialog) f).content);
            }
        }
        return messages;
    }

    /** The declaration tab of the tender offer screen, with the extras the three-board menu gives. */
    private static View openDeclaration(ThreeTradeTenderOfferActivity[] screen) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreeTradeTenderOfferActivity.class)
                .putExtra("bjs_type", false).putExtra("first_show_position", 0);
        // The built activity goes into screen[0] because the method returns the page, and the
        // caller still needs the activity to look up dialogs.
        screen[0] = Robolectric.buildActivity(ThreeTradeTenderOfferActivity.class, open).setup().get();
        // Running the main looper executes the posted fragment work, so the tabs' views exist
        // before the loop below looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen[0].getSupportFragmentManager().getFragments()) {
            // More than one tender-offer fragment can be attached. Only the one with operationType
            // 4099 is treated as the declaration tab, and the first match is returned.
            if (f instanceof ThreeTradeTenderOffer && ((ThreeTradeTenderOffer) f).operationType == 4099) {
                return f.getView();
            }
        }
        throw new AssertionError("no declaration tab");
    }

    @Test
    public void declarationReachesTheServer() throws Exception {
        // The lookup and the declaration go to the trade server, so a session must exist before
        // the screen is opened.
        login();

        final ThreeTradeTenderOfferActivity[] screen = new ThreeTradeTenderOfferActivity[1];
        View page = openDeclaration(screen);
        assertNotNull(page);
        EditText code = (EditText) page.findViewById(R.id.et_code);
        code.setText("870002");
        // The quote arrives asynchronously, so waitFor polls until the subject field shows the
        // expected name before the other fields are read.
        waitFor(() -> text(page, R.id.tvSubject).equals("新三板样本"));
        assertEquals("新三板样本回购|430001|4.80|2026/12/25", text(page, R.id.tv_name) + "|" + text(page, R.id.tvSubjectCode)
                + "|" + text(page, R.id.tvOfferPrice) + "|" + text(page, R.id.tvEndData));
        // A five-digit code is typed between the two full codes. The assert that follows then
        // checks that name, price and end date belong to the second offer, not to the one shown
        // before.
        code.setText("87000");
        code.setText("870001");
        waitFor(() -> text(page, R.id.tvSubject).equals("新三板样本"));
        assertEquals("新三板样本要约|5.50|2026/12/30", text(page, R.id.tv_name) + "|" + text(page, R.id.tvOfferPrice) + "|" + text(page, R.id.tvEndData));
        ((EditText) page.findViewById(R.id.et_number)).setText("1000");
        page.findViewById(R.id.btn_confirm).performClick();
        // The confirm button only opens a confirmation dialog. The order is sent when that
        // dialog's own confirm button is clicked.
        final BaseDialog confirm = dialogOf(screen[0]);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The messages are joined with toString so that the contract-number prefix is found in
        // whichever dialog carries it.
        waitFor(() -> shownMessages(screen[0]).toString().contains("委托请求提交成功。合同号为："));
        assertTrue(shownMessages(screen[0]).toString().contains("委托请求提交成功。合同号为："));
    }

    @Test
    public void declarationWithoutCodeIsRefused() {
        // There is no login here. One account row is enough for the screen to build, because the
        // empty offer code is refused before anything is sent.
        TradeSession.accountList = new String[][] {{"9", "0123456789", "1"}};
        ThreeTradeTenderOfferActivity[] screen = new ThreeTradeTenderOfferActivity[1];
        View page = openDeclaration(screen);
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入要约代码。", dialogOf(screen[0]).content);
    }
}
