/*
 * Exercises the credit change screen, opened directly with the sdxjym check code as the margin
 * menu would pass it. One test files a financing limit change on tab 1 and reopens the screen,
 * whose first tab queries and lists the application. The other fills in the total limit form on
 * tab 3: it checks the two account assets and the upper limit, sees a request above that limit
 * refused, and sees one at the limit accepted. Both log in, switch tradeType to 1 and wait on
 * asynchronous replies with waitFor; tearDown clears the static session and mode.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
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

/** The credit change (授信变更) files a financing limit application that its query tab (12422) then lists. */
@RunWith(RobolectricTestRunner.class)
public class MarginCreditChangeTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // The session and tradeType are static and carry over between tests unless reset here.
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /** The screen as the margin menu opens it after the appropriateness check (its check code in sdxjym). */
    private static MarginCreditChangeMain open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginCreditChangeMain.class).putExtra("sdxjym", "1");
        MarginCreditChangeMain screen = Robolectric.buildActivity(MarginCreditChangeMain.class, intent).setup().get();
        // Idling lets the tabs and their fragments attach before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void financingLimitApplicationShowsInTheQuery() throws Exception {
        login();
        TradeSession.tradeType = 1;
        final MarginCreditChangeMain screen = open();
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getCurrentFragment().getView();
        final EditText current = (EditText) form.findViewById(R.id.et_dqed);
        // The current quota arrives from the server after the tab opens, so the field starts
        // empty.
        waitFor(() -> current.length() > 0);
        assertEquals("500000.00", current.getText().toString());
        // each quota beside its label, the type's word in it
        assertEquals("当前融资额度 500000.00 ", com.android.dazhihui.TradeTestSupport.texts((View) current.getParent()));
        ((EditText) form.findViewById(R.id.et_edbg)).setText("600000");
        form.findViewById(R.id.btn).performClick();
        // The confirm dialog is kept so the wait can tell the result dialog apart from it.
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains("委托编号为：SX1"));

        // A second screen opens on its default tab, the query, whose table exists only once its
        // data loads, so the wait checks tableLayout for null first.
        final MarginQueryFragment query = (MarginQueryFragment) open().getCurrentFragment();
        waitFor(() -> query.tableLayout != null && query.tableLayout.getDataModel().size() > 0);
        assertEquals(1, query.tableLayout.getDataModel().size());
        assertEquals("600000.00", query.getRowData(0).get("1475"));
    }

    /** 全部变更 shows the ordinary and the credit account's assets and the most total limit (12352), refuses more, files one within it. */
    @Test
    public void totalLimitApplicationWithinTheUpperLimit() throws Exception {
        login();
        TradeSession.tradeType = 1;
        final MarginCreditChangeMain screen = open();
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.getCurrentFragment().getView();
        final EditText assets = (EditText) form.findViewById(R.id.et_xyzhzc), upper = (EditText) form.findViewById(R.id.et_ksqedsx);
        waitFor(() -> assets.length() > 0);
        assertEquals("信用账户资产 " + assets.getText() + " ", com.android.dazhihui.TradeTestSupport.texts((View) assets.getParent()));
        // 普通账户资产 (6237) above it: the same cash and holdings here
        View ordinary = (View) form.findViewById(R.id.et_ptzhzc).getParent();
        assertEquals(View.VISIBLE, ordinary.getVisibility());
        assertEquals("普通账户资产 " + assets.getText() + " ", com.android.dazhihui.TradeTestSupport.texts(ordinary));
        // The upper limit is five times the credit assets, rounded down to a multiple of 10000;
        // for example, assets of 123456.78 give 617283.9, then 61.72839, then 61, so the limit is
        // 610000.
        double limit = Math.floor(Double.parseDouble(assets.getText().toString()) * 5 / 10000) * 10000;
        assertEquals("申请总额度上限 " + String.format("%.2f", limit) + " ", com.android.dazhihui.TradeTestSupport.texts((View) upper.getParent()));
        ((EditText) form.findViewById(R.id.et_edbg)).setText(String.valueOf((long) limit + 10000));
        form.findViewById(R.id.btn).performClick();
        assertEquals("申请额度超过额度调整上限！", dialogOf(screen).content);
        // The error dialog is dismissed so that the next dialogOf returns the confirm dialog, not
        // the error.
        dialogOf(screen).dismiss();
        ((EditText) form.findViewById(R.id.et_edbg)).setText(String.valueOf((long) limit));
        form.findViewById(R.id.btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.contains("委托编号为：SX1"));
    }
}
