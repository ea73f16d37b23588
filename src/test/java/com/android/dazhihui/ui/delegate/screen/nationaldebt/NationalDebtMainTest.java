package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The reverse repo home leads to lending, which refuses to lend without a shareholder account. */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtMainTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void lendingWithoutAccountIsRefused() {
        NationalDebtMain main = Robolectric.buildActivity(NationalDebtMain.class, new Intent()).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_transactions).performClick();

        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionLending.class.getName(), next.getComponent().getClassName());
        TransactionLending lending = Robolectric.buildActivity(TransactionLending.class, next).setup().get();
        lending.findViewById(R.id.operate_btn).performClick();
        assertEquals("没有匹配的股东账号，无法交易。", ShadowToast.getTextOfLatestToast());
    }
}
