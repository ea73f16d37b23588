/*
 * Builds the fund menu under Robolectric, taps two of its items by their resource labels and
 * checks the Intent each tap would start. Both items lead to FundEntrust, and only the screenId
 * extra tells them apart.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The fund menu opens the entrust screen for subscribing (screenId 0) and purchasing (1). */
@RunWith(RobolectricTestRunner.class)
public class FundMenuTest {

    @Test
    public void subscribeAndPurchaseOpenFundEntrust() {
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent subscribe = clickMenuItem(menu, menu.getString(R.string.HZ_JJRG));
        assertEquals(FundEntrust.class.getName(), subscribe.getComponent().getClassName());
        // The default of -1 means a missing screenId extra fails this check rather than passing as
        // 0.
        assertEquals(0, subscribe.getIntExtra("screenId", -1));
        Intent purchase = clickMenuItem(menu, menu.getString(R.string.HZ_JJSG));
        assertEquals(1, purchase.getIntExtra("screenId", -1));
    }
}
