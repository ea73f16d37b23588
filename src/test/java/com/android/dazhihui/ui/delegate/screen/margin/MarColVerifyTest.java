/*
 * Checks that the ordinary-account check screen refuses a form with an account but no trade
 * password, and that it shows a toast and leaves the static verified flag false.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ordinary-account check before a credit change refuses an empty form without verifying. */
@RunWith(RobolectricTestRunner.class)
public class MarColVerifyTest {
    @Test
    public void emptyPasswordIsRefused() {
        // verified is static, so it is reset first so that a value left by another test cannot
        // make the final check pass.
        MarColVerify.verified = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarColVerify.class)
                .putExtra("str1738", "24").putExtra("sdxjym", "1");
        MarColVerify screen = Robolectric.buildActivity(MarColVerify.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText("10001");
        screen.findViewById(R.id.button1).performClick();
        // Running the main looper's pending work makes sure any toast posted by the click exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());
        assertFalse(MarColVerify.verified);
    }
}
