/*
 * Opens the fund screen in redeem mode with nothing filled in, presses its confirm button and
 * checks the refusal dialog's text.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Fund redeem (mark_type 3 of the fund screen) refuses an order without code and shares. */
@RunWith(RobolectricTestRunner.class)
public class FundAtoneNewTest {
    @Test
    public void emptyRedeemIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FundFragmentActivity.class)
                .putExtra("mark_type", 3).putExtra("name_Mark", "基金赎回");
        FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        // Runs whatever setup posted to the main looper, so the click acts on the settled screen.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.fe_btn).performClick();
        // Dialogs shown through the fragment manager are committed later; executing pending
        // transactions makes it findable by tag at once.
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog shown = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        // The comparison is exact, including the two leading full-width spaces.
        assertEquals("　　基金代码和赎回份额都必须填写。", shown.content);
    }
}
