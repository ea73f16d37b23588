/*
 * Builds MyMessageScreen without an intent or a server and runs the main looper so its fragment
 * transactions complete. It checks that the fragment tagged "0" is a visible MsgProfitAndLoss,
 * then clicks tv_posRemind. It then checks that the fragment tagged "2" is a visible
 * PosRemindFragment while the first one is no longer visible.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgProfitAndLoss;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.PosRemindFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My messages: the profit and loss tab shows at the start; a tab click shows its page and hides the other. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageScreenTest {

    @Test
    public void tabsSwitchTheirPages() {
        MyMessageScreen screen = Robolectric.buildActivity(MyMessageScreen.class).setup().get();
        // Fragment transactions are posted to the main looper; without idling, the tag lookup can
        // find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = screen.getSupportFragmentManager().findFragmentByTag("0");
        assertTrue(first instanceof MsgProfitAndLoss);
        assertTrue(first.isVisible());

        screen.findViewById(R.id.tv_posRemind).performClick();
        // Runs the tab click's transaction before the new fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment positions = screen.getSupportFragmentManager().findFragmentByTag("2");
        assertNotNull(positions);
        assertTrue(positions instanceof PosRemindFragment);
        assertTrue(positions.isVisible());
        // The same first fragment object is checked again, so the switch must leave it hidden or
        // detached.
        assertFalse(first.isVisible());
    }
}
