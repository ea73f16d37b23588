package com.android.dazhihui.ui.delegate.screen.nationaldebt;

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
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The reverse repo home leads to lending, which refuses to lend without a shareholder account; after a trade
 * login a loan of R-001 is taken by the trade stand-in (11116) and waits on the home's cancel tab (11132).
 */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtMainTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void lendingWithoutAccountIsRefused() {
        NationalDebtMain main = Robolectric.buildActivity(NationalDebtMain.class, new Intent()).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_transactions).performClick();

        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionLending.class.getName(), next.getComponent().getClassName());
        TransactionLending lending = Robolectric.buildActivity(TransactionLending.class, next).setup().get();
        lending.findViewById(R.id.operate_btn).performClick();
        assertEquals("没有匹配的股东账号，无法交易。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lendingWaitsOnTheCancelTab() throws Exception {
        TradeServer server = startTradeServer();
        try {
            login();
            NationalDebtMain main = Robolectric.buildActivity(NationalDebtMain.class, new Intent()).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.btn_transactions).performClick();
            final TransactionLending lending = Robolectric.buildActivity(TransactionLending.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) lending.findViewById(R.id.et_code)).setText("131810");
            final TextView can = (TextView) lending.findViewById(R.id.tv_can);
            waitFor(() -> can.getText().toString().startsWith("可借"));
            assertEquals("可借1000张", can.getText().toString());
            ((EditText) lending.findViewById(R.id.et_rate)).setText("2.500");
            ((EditText) lending.findViewById(R.id.et_num)).setText("10");
            lending.findViewById(R.id.operate_btn).performClick();
            final BaseDialog confirm = dialogOf(lending);
            confirm.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> dialogOf(lending) != confirm && dialogOf(lending) != null && dialogOf(lending).content != null);
            assertTrue(dialogOf(lending).content.startsWith("委托请求提交成功。合同号为："));

            main.onTabSelected(1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            TradeQueryFragment list = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeQueryFragment) {
                    list = (TradeQueryFragment) f;
                }
            }
            final TradeQueryFragment table = list;
            waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
            assertEquals("131810", table.getRowData(0).get("1036"));
        } finally {
            stopTradeServer(server);
        }
    }
}
