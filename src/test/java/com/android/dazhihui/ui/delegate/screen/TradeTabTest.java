package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;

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

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The options tab of the trade tab opens the options menu, whose login opens the options login (type 2). */
    @Test
    public void optionsTabOpensOptionsMenu() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        MainScreen main = Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup().get();
        main.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        DelegateMainFragment trade = (DelegateMainFragment) main.getTabs().currentFragment;
        find(trade.header, "个股期权").performClick();
        ShadowLooper.idleMainLooper();
        StockOptionsMenu options = null;
        for (android.support.v4.app.Fragment f : trade.getChildFragmentManager().getFragments()) {
            if (f instanceof StockOptionsMenu && f.isVisible()) {
                options = (StockOptionsMenu) f;
            }
        }
        assertTrue(options != null);
        options.getView().findViewById(R.id.btnLogin).performClick();
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TradeLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("type", -1));
    }
}
