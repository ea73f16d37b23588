/*
 * Drives a stock buy on TradeCommonStock against a TradeServer started before each test, with the
 * trade login done in setUp, and follows the chain of dialogs that the appropriateness check puts
 * between the order confirmation and the order being sent. Each step waits through next, which
 * compares against the dialog just clicked so that a dialog still on screen is not taken for the
 * following one. tearDown releases the AppropriatenessManager singleton before stopping the
 * server, so its state from this test does not reach the next one.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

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
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The level shown before a trade (new appropriateness, AppropriatenessManager): a buy of 300750, rated 中高风险 (4)
 * in trade.txt, by account 10001 that has no risk level yet is stopped by the risk warning (22012) before the
 * order is sent; the mismatch confirmation ticked and confirmed signs the warning (22010 1026 3) and sends the order.
 */
@RunWith(RobolectricTestRunner.class)
public class AppropriatenessWarningTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        login();
    }

    @After
    public void tearDown() throws Exception {
        AppropriatenessManager.getInstance().release();
        stopTradeServer(server);
    }

    /**
     * Polls until the screen shows a dialog that is not shown, then returns it; without the
     * identity check it could return the dialog just clicked before that dialog closes.
     */
    private static BaseDialog next(final TradeCommonStock screen, final BaseDialog shown) throws Exception {
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != shown);
        return dialogOf(screen);
    }

    @Test
    public void buyAboveTheLevelIsWarnedThenSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 0);
        final TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        // Runs the main looper's queued tasks so the screen's setup work is done before any field
        // is filled.
        shadowOf(Looper.getMainLooper()).idle();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("300750");
        // The price is filled only once the code lookup answers, so waiting on it makes sure the
        // stock is known before the amount and the entrust click.
        waitFor(() -> price.length() > 0);
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        // The first dialog is the plain order confirmation; the appropriateness dialogs come only
        // after it is confirmed.
        BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();

        BaseDialog warning = next(screen, confirm);
        // tv_fxcslx carries the account's own risk level, which is still untested here.
        assertEquals("未测评", ((TextView) warning.customView.findViewById(R.id.tv_fxcslx)).getText().toString());
        warning.getView().findViewById(R.id.confirm).performClick();

        BaseDialog mismatch = next(screen, warning);
        assertEquals("中高风险", ((TextView) mismatch.customView.findViewById(R.id.tv_product_risklevel)).getText().toString());
        assertEquals("不匹配", ((TextView) mismatch.customView.findViewById(R.id.tv_approriateness)).getText().toString());
        assertEquals("适当性匹配结果： 不匹配", com.android.dazhihui.TradeTestSupport.texts(mismatch.customView.findViewById(R.id.ll_approriateness)).trim());
        // The checkbox is ticked before confirming, as the class comment's flow needs, so that the
        // confirm goes on to sign and send.
        mismatch.customView.findViewById(R.id.img_checkbox).performClick();
        mismatch.getView().findViewById(R.id.confirm).performClick();

        // One more dialog follows the mismatch dialog, and its content is set only when the server
        // answers, hence the second wait on content.
        next(screen, mismatch);
        waitFor(() -> dialogOf(screen).content != null);
        assertTrue(String.valueOf(dialogOf(screen).content), dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
    }
}
