/*
 * With no server and no login, presses the bank-to-stock button twice and reads each refusal from
 * the latest toast. The first press has no bank list. The second has one bank name placed straight
 * into displayNames and an amount of 0. The trade session is cleared after the test.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The bank transfer screen refuses a bank-to-stock transfer without a bank list or of no money. */
@RunWith(RobolectricTestRunner.class)
public class TransferMenuNewTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void bankToStockRefusesBadInput() {
        TransferMenuNew menu = Robolectric.buildActivity(TransferMenuNew.class).setup().get();
        // Runs the main looper's queued work so the screen's start-up tasks finish before the
        // button is pressed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.tf_btn_one).performClick();
        assertEquals("　　没能获取可用的银行列表信息，请重试。", ShadowToast.getTextOfLatestToast());

        // Filling displayNames by hand gets past the bank-list check, so the next click reaches
        // the amount check, where 0 is refused.
        menu.displayNames = new ArrayList<>(Arrays.asList("工商银行 (人民币)"));
        ((EditText) menu.findViewById(R.id.page_one_money)).setText("0");
        menu.findViewById(R.id.tf_btn_one).performClick();
        assertEquals("　　您输入的金额错误，必须大于0", ShadowToast.getTextOfLatestToast());
    }
}
