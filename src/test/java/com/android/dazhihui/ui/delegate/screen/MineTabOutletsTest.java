package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.android.businessoutlets.ui.businessoutlets.OutletsActivity;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The mine tab's 营业网点 (page 5002), with location allowed, opens the nearby outlets screen. */
@RunWith(RobolectricTestRunner.class)
public class MineTabOutletsTest {
    @Test
    public void salesItemOpensNearbyOutlets() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group2);
        View item = grid.getAdapter().getView(2, null, grid);
        grid.performItemClick(item, 2, 2);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OutletsActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(OutletsActivity.class, started).setup().get());
    }
}
