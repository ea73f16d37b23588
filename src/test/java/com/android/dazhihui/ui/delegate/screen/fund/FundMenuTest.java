package com.android.dazhihui.ui.delegate.screen.fund;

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
    private Intent click(FundMenu menu, String label) {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith("." + label)) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                return Shadows.shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    public void subscribeAndPurchaseOpenFundEntrust() {
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent subscribe = click(menu, menu.getString(R.string.HZ_JJRG));
        assertEquals(FundEntrust.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(0, subscribe.getIntExtra("screenId", -1));
        Intent purchase = click(menu, menu.getString(R.string.HZ_JJSG));
        assertEquals(1, purchase.getIntExtra("screenId", -1));
    }
}
