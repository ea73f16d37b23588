package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenOnHomeTab() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());

        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, next).setup();
        MainScreen main = controller.get();
        assertNotNull(main.getMainContainer().tabBar);
        assertEquals(0, main.getTabs().getCurrentIndex());
    }
}
