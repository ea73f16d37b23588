/*
 * Checks that AppContext tracks the resumed activity: a MainScreen that has been created and
 * resumed is both the current and the top activity, and once it finishes there is no top activity.
 */
package com.android.dazhihui.notification;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void resumedScreenIsTheCurrentOneUntilItFinishes() {
        // setup() drives the activity through create, start and resume.
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        assertSame(main, AppContext.getInstance().getCurrentActivity());
        assertSame(main, AppContext.getInstance().getTopActivity());

        main.finish();
        assertNull(AppContext.getInstance().getTopActivity());
    }
}
