package com.android.dazhihui.ui.delegate.screen.newstock;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The new-share screen opens on the subscription page, which refuses to subscribe without code, price and amount. */
@RunWith(RobolectricTestRunner.class)
public class NewStockEntrustTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void emptySubscriptionIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewStockFragmentActivity.class)
                .putExtra("mark_type", 4660).putExtra("name_Mark", "新股申购");
        NewStockFragmentActivity screen = Robolectric.buildActivity(NewStockFragmentActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn).performClick();
        screen.getFragmentManager().executePendingTransactions();
        Fragment shown = screen.getFragmentManager().findFragmentByTag("");
        assertEquals("  申购代码、申购价格、申购数量都必须填写。", ((BaseDialog) shown).content);
    }
}
