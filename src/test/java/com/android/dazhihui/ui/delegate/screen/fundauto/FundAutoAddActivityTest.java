/*
 * Opens the add-plan form with a product passed in through extras, then presses confirm while the
 * amount field is still empty. It checks that a dialog asking for the amount is shown. No trade
 * server is started, so the refusal has to come from the form's own check.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new auto-investment plan without an amount is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FundAutoAddActivityTest {
    @Test
    public void planWithoutAmountIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FundAutoAddActivity.class)
                .putExtra("type", 0).putExtra("productName", "示例基金").putExtra("productCode", "000001")
                .putExtra("productCompanyId", "01");
        FundAutoAddActivity screen = Robolectric.buildActivity(FundAutoAddActivity.class, open).setup().get();
        // Confirms that the productCode extra reached the form before the empty-amount path is
        // exercised.
        assertEquals("000001", ((android.widget.TextView) screen.findViewById(R.id.tv_fundCode)).getText().toString());
        screen.findViewById(R.id.btn_confirm).performClick();
        // The click only commits the dialog fragment, so pending transactions are run first to
        // make it findable.
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog shown = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        assertEquals("请输入定投金额", shown.content);
    }
}
