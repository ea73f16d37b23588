/*
 * Takes account 10003 through a full cycle on the HK connect authority screen: open it, sign the
 * agreement, then cancel it, against a trade server started for each test. setUp starts the server
 * and logs in before each test. tearDown releases the alternate appropriateness manager and stops
 * the server, so neither appropriateness state nor the connection reaches the next test. open()
 * waits until the conditions list is filled. The test then walks the confirm, signing and cancel
 * steps, waiting for each asynchronous server answer before it asserts.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.TradeTestSupport.answerRiskTest;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HK connect authority (沪港通权限, GgtAuthorityActivity) under the new appropriateness: account 10003 meets the
 * conditions (12876: assets, HK connect test score, a risk level of 积极型 after the questionnaire); opening passes the
 * appropriateness check (22012), then signs the agreement (12376 kind 4, CashBaoElectronSign, 12380) and the account
 * shows as opened on the screen it returns to; 注销权限 (12380 with 1026 1) cancels it and the account shows as not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class GgtAuthoritySignTest {
    /**
     * Started in setUp and stopped in tearDown.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        login("10003", "333333");
    }

    @After
    public void tearDown() throws Exception {
        AppropriatenessManager.getAltInstance().release();
        stopTradeServer(server);
    }

    private static GgtAuthorityActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GgtAuthorityActivity.class).putExtra("type", 0);
        final GgtAuthorityActivity screen = Robolectric.buildActivity(GgtAuthorityActivity.class, intent).setup().get();
        // The list fills only once the server answers the conditions request, so the helper waits
        // for its four rows; clicking earlier would act on an empty screen.
        waitFor(() -> ((LinearLayout) screen.findViewById(R.id.llTipContent)).getChildCount() == 4);
        return screen;
    }

    @Test
    public void openingSignsTheAgreement() throws Exception {
        // The questionnaire is answered first, so the risk level condition is already met when the
        // screen asks for the conditions.
        answerRiskTest();

        final GgtAuthorityActivity screen = open();
        screen.findViewById(R.id.btn_confirm).performClick();
        // Either outcome ends the wait: the signing screen being started or a dialog appearing.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || dialogOf(screen) != null);
        // Passes only when no dialog appeared; on failure the message is that dialog's content, so
        // a refusal reason shows in the test output.
        assertNull(dialogOf(screen) == null ? null : dialogOf(screen).content, dialogOf(screen));
        // The signing screen is built from the very intent the authority screen started, so it
        // receives the same extras.
        Intent signing = started(screen, CashBaoElectronSign.class);
        final CashBaoElectronSign sign = Robolectric.buildActivity(CashBaoElectronSign.class, signing).setup().get();
        assertEquals("沪港通协议签署", ((DzhHeader) sign.findViewById(R.id.mainmenu_upbar)).getTitleView().getText().toString());
        assertTrue(((TextView) sign.findViewById(R.id.PromptText)).getText().toString().startsWith("港股通交易以港币报价"));
        ((CheckBox) sign.findViewById(R.id.YiJing)).setChecked(true);
        sign.findViewById(R.id.YES).performClick();
        waitFor(() -> dialogOf(sign) != null);
        assertEquals("权限开通成功", dialogOf(sign).content);
        dialogOf(sign).getView().findViewById(R.id.confirm).performClick();
        // Robolectric does not pass results between activities by itself; this hands the signing
        // screen's result code back to the authority screen, as finishing it would.
        shadowOf(screen).receiveResult(signing, shadowOf(sign).getResultCode(), null);
        // Once the account is opened its checkbox turns disabled, which is the sign that the
        // screen has refreshed.
        waitFor(() -> !account(screen).isEnabled());
        assertEquals(null, dialogOf(screen));

        // Cancelling first asks for confirmation; the wait below needs a dialog other than that
        // question, namely the server's answer.
        screen.findViewById(R.id.btn_cancel).performClick();
        final BaseDialog ask = dialogOf(screen);
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != ask);
        assertEquals("权限已注销", dialogOf(screen).content);
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
        // After cancellation the checkbox is enabled and checked again, offering the account for
        // opening once more.
        waitFor(() -> account(screen).isEnabled());
        assertTrue(account(screen).isChecked());
    }

    /**
     * The checkbox of the first row of the account list; the flow here uses that single row.
     */
    private static CheckBox account(GgtAuthorityActivity screen) {
        return (CheckBox) ((LinearLayout) screen.findViewById(R.id.llAccount)).getChildAt(0).findViewById(R.id.cb);
    }
}
