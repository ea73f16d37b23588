package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The convertible-bond conversion page refuses to send without a bond code. */
@RunWith(RobolectricTestRunner.class)
public class ReSaleEntrustTest {
    @Test
    public void conversionWithoutCodeIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReSaleActivity.class).putExtra("type", 0);
        ReSaleActivity screen = Robolectric.buildActivity(ReSaleActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_confirm).performClick();
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("请输入证券代码。", ((BaseDialog) screen.getFragmentManager().findFragmentByTag("")).content);
    }
}
