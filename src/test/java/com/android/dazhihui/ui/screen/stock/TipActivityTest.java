/*
 * Checks that the tip shown on idle time-out clears the trade session as soon as it starts. It
 * then checks that the tip's confirm button opens the trade login and finishes the tip.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The idle time-out's tip ends the trade session and leads back to the trade login. */
@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {
    @Test
    public void idleTimeoutEndsTheSessionAndOpensTheLogin() {
        // Logging in first makes the later isLoggedIn check prove that the tip itself cleared the
        // session.
        TradeSession.setAccountResult(new TradeResult("11100").put("21010", "token"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class)
                .putExtra("type", 5).putExtra("gottradelogin", true);
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, open).setup().get();
        // Runs the work posted during start, so any logout queued there has already happened.
        ShadowLooper.idleMainLooper();
        assertFalse(TradeSession.isLoggedIn());

        // Commits the dialog fragment's transaction so that the lookup by tag can find it.
        tip.getFragmentManager().executePendingTransactions();
        BaseDialog dialog = (BaseDialog) tip.getFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        List<String> started = new ArrayList<>();
        // Drains every started activity, since the confirm may start more than one, and collects
        // their class names. The list doubles as the failure message.
        for (Intent next; (next = shadowOf(tip).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains("com.android.dazhihui.ui.delegate.screen.TradeLogin"));
        assertTrue(tip.isFinishing());
    }
}
