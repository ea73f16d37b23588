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

/** The money fund screen opened by a function's name shows that function's tab; each tab's words fit its share of the width. */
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

    /** On a 1080 px phone the four tabs (270 px each) show 货币基金认购 ... whole, not cut to 货币基金认. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void tabWordsFitTheirTabs() {
        TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
        java.util.ArrayList<android.view.View> titles = new java.util.ArrayList<>();
        menu.findViewById(R.id.magic_indicator).findViewsWithText(titles, "货币基金", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(3, titles.size());
        for (android.view.View v : titles) {
            android.widget.TextView title = (android.widget.TextView) v;
            org.junit.Assert.assertTrue(title.getText().toString(), title.getPaint().measureText(title.getText().toString())
                    <= title.getWidth() - title.getPaddingLeft() - title.getPaddingRight());
        }
    }
}
