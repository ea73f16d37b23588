package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The money fund screen opened by a function's name shows that function's tab. */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundMenuTest {
    @Test
    public void opensNamedTab() {
        String redeem = RuntimeEnvironment.getApplication().getString(R.string.HZ_HBJJSH);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TianfuFundMenu.class).putExtra("name", redeem);
        TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class, open).setup().get();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.tradeTabBase_ViewPage);
        assertEquals(redeem, menu.getTabNames()[pager.getCurrentItem()]);
    }
}
