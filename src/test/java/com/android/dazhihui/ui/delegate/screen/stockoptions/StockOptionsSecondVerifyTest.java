/*
 * Opens the second check screen for 证券锁定 with no login or server, and presses its button with the
 * password left empty.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The options menu's second check before 证券锁定 refuses an empty password without sending or moving on. */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsSecondVerifyTest {
    @Test
    public void emptyPasswordIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOptionsSecondVerify.class)
                .putExtra("category", "证券锁定");
        StockOptionsSecondVerify screen = Robolectric.buildActivity(StockOptionsSecondVerify.class, intent).setup().get();
        screen.findViewById(R.id.button1).performClick();
        // Idling runs the posted work, so the toast raised by the click is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The screen neither finishes nor starts the next activity, so the flow stays on the
        // password step.
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
