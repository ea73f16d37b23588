package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TradeTabTest {
    @Test
    public void tradeTabShowsDelegateMainFragment() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        main.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getTabs().currentFragment instanceof DelegateMainFragment);
        assertTrue(main.getTabs().currentFragment.isVisible());
    }
}
