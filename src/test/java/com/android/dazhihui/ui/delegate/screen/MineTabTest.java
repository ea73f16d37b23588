package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Test
    public void mineTabSystemSettingOpensSettingScreen() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getTabs().currentFragment instanceof MyFragment);
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group2);
        View item = grid.getAdapter().getView(4, null, grid);
        grid.performItemClick(item, 4, 4);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SystemSetingScreen.class.getName(), started.getComponent().getClassName());
    }
}
