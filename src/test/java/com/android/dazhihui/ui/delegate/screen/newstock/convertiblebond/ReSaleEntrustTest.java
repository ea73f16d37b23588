/*
 * Covers the conversion page. A click without a bond code is refused through a dialog found in the
 * framework fragment manager. For account 10003, an attempt to convert 100 bonds, more than it
 * holds, is refused, a second attempt of 10 succeeds, and 20 remain available. Each round types
 * the code, waits for a numeric available count, confirms, collects the next dialog's text and
 * dismisses it.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The convertible-bond conversion page refuses to send without a bond code, and converts the bonds held. */
@RunWith(RobolectricTestRunner.class)
public class ReSaleEntrustTest {
    @Test
    public void conversionWithoutCodeIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReSaleActivity.class).putExtra("type", 0);
        ReSaleActivity screen = Robolectric.buildActivity(ReSaleActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_confirm).performClick();
        // The dialog is a framework fragment whose commit is pending; executing the pending
        // transactions makes it findable under the empty tag.
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("请输入证券代码。", ((BaseDialog) screen.getFragmentManager().findFragmentByTag("")).content);
    }

    /** 转股 of account 10003's 30 bonds of 128001 (12124 1026 30, 12174): more than it holds is refused, 10 are converted. */
    @Test
    public void convertsTheBondsHeld() throws Exception {
        TradeServer server = startTradeServer();
        try {
            login("10003", "333333");
            final ReSaleActivity screen = Robolectric.buildActivity(ReSaleActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ReSaleActivity.class).putExtra("type", 0)).setup().get();
            final TextView available = (TextView) screen.findViewById(R.id.tv_ava_count);
            // The messages of both rounds are joined with spaces so a single regex can check them
            // in order.
            String shown = "";
            for (String count : new String[] {"100", "10"}) {
                ((EditText) screen.findViewById(R.id.et_code)).setText("128001");
                waitFor(() -> available.getText().toString().matches("\\d+"));
                ((EditText) screen.findViewById(R.id.et_number)).setText(count);
                screen.findViewById(R.id.btn_confirm).performClick();
                final BaseDialog confirm = dialogOf(screen);
                confirm.getView().findViewById(R.id.confirm).performClick();
                // Any dialog other than the confirmation ends the wait, whether it is a refusal or
                // an acceptance.
                waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm);
                shown += dialogOf(screen).content + " ";
                // Dismissed so that in the next round dialogOf returns the new confirmation
                // instead of this result.
                dialogOf(screen).dismiss();
            }
            // 100 exceeds the 30 held and is refused; 10 is accepted with a contract number.
            assertTrue(shown, shown.matches("可转债可用数量不足 委托请求提交成功。合同号为：\\d+ "));
            ((EditText) screen.findViewById(R.id.et_code)).setText("128001");
            // 30 held minus 10 converted leaves 20 once the code is looked up again.
            waitFor(() -> available.getText().toString().equals("20"));
            assertEquals("20", available.getText().toString());
        } finally {
            stopTradeServer(server);
        }
    }
}
