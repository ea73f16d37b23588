/*
 * Builds ThreeTradeFragmentActivity straight from an intent, without a server or a login. A single
 * account is put into TradeSession, and tearDown clears it. One test clicks the operate button on
 * the empty form and reads the refusal dialog. The other checks that each key of the quantity
 * keypad ends within three quarters of the screen width.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The three-board buy (mark_type 2, screen 0) refuses an order without code, price and shares; its quantity keypad fits the screen. */
@RunWith(RobolectricTestRunner.class)
public class ThreeTradeEntrustTest {
    @After
    public void tearDown() {
        TradeSession.accountList = null;
    }

    @Test
    public void emptyOrderIsRefused() {
        // One account in the session is enough for the form to build. The order is refused before
        // any request, so no server runs.
        TradeSession.accountList = new String[][] {{"9", "0123456789", "1"}};
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreeTradeFragmentActivity.class)
                .putExtra("mark_type", 2).putExtra("screenId", 0).putExtra("name_Mark", "股转买入");
        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, open).setup().get();
        // Runs the posted main-looper tasks so the form is in place before the click.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.operate_btn).performClick();
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog shown = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        assertEquals("　　股票代码、价格、数量都必须填写。", shown.content);
    }

    /** The quantity keypad's keys, three a row, fit its view: three quarters of the screen, beside the quick-fill column. */
    @Test
    public void keypadKeysFitBesideTheQuickFillColumn() {
        TradeSession.accountList = new String[][] {{"9", "0123456789", "1"}};
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ThreeTradeFragmentActivity.class)
                .putExtra("mark_type", 2).putExtra("screenId", 0).putExtra("name_Mark", "股转买入");
        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, open).setup().get();
        // Lets the screen finish setting up its keypad before the keys are read.
        ShadowLooper.idleMainLooper();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        for (android.inputmethodservice.Keyboard.Key key : ((android.inputmethodservice.KeyboardView) screen.findViewById(R.id.keyboard_quantity_view)).getKeyboard().getKeys()) {
            // The bound uses integer arithmetic. On a 1080-pixel-wide screen it is 810, so a key
            // at x 540 with width 270 just fits. The failure message names the key that overflows
            // and its x.
            assertTrue(key.label + " at " + key.x, key.x + key.width <= width * 3 / 4);
        }
    }
}
