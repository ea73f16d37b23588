/*
 * Builds TianfuFundMenu with no extras and runs the main looper so its pages attach. It then
 * clicks confirm on the first TianfuFundEntrust page that has a view, with the code left empty,
 * and expects the refusal dialog without any server running.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A money fund order without a full fund code is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundEntrustTest {
    @Test
    public void orderWithoutCodeIsRefused() {
        TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            // Pages without a view are skipped because findViewById needs an inflated layout. If
            // no page qualifies, the loop ends and the test fails.
            if (f instanceof TianfuFundEntrust && f.getView() != null) {
                f.getView().findViewById(R.id.btn_confirm).performClick();
                assertEquals("请输入完整代码", dialogOf(menu).content);
                return;
            }
        }
        throw new AssertionError("no money fund order page");
    }
}
