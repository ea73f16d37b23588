package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The STAR-board after-hours buy page refuses an order without code, price and amount. */
@RunWith(RobolectricTestRunner.class)
public class TechnologyEntrustTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
    }

    @Test
    public void emptyBuyIsRefused() {
        ChuangPanhouCommonStock screen = Robolectric.buildActivity(ChuangPanhouCommonStock.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }
}
