package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.screen.ScreenMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The order form (trade_entrust_layout) laid out on a phone screen: the stock buy form (GeneralEntrust) shows its
 * code, price and quantity fields, the order button and the five levels on the screen; the HK connect buy form
 * (GgtEntrustNew) its own code field, order type and price list in their place; the large screen mode's form its
 * fields and the five levels on their tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TradeEntrustLayoutTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
        AppConfig2.getInstance().screenMode = ScreenMode.NORMAL;
    }

    /** Opens the screen and lays it out at 1080 x 1920 (the screen's size). */
    private static Activity laidOut(Class<? extends Activity> kind, Intent intent) {
        TradeSession.accountList = new String[][] {{"1", "A000010001", "1"}, {"2", "0000010001", "1"}, {"17", "A000010001", "1"}};
        Activity screen = Robolectric.buildActivity(kind, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return screen;
    }

    /** The view is shown with a height, within the screen. */
    private static void assertOnScreen(Activity screen, int id) {
        View view = screen.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = screen.getResources().getResourceEntryName(id);
        assertTrue(name + " shown", view.isShown());
        assertTrue(name + " " + view.getHeight() + " high at " + at[1], view.getHeight() > 0 && at[1] + view.getHeight() <= 1920);
    }

    @Test
    public void stockBuyFormShowsItsFields() {
        Activity screen = laidOut(TradeCommonStock.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 0));
        for (int id : new int[] {R.id.sp_account, R.id.tradestock_fuzzyquery, R.id.ll_zt, R.id.et_price, R.id.et_num, R.id.btn_entrust, R.id.bsfw, R.id.rvCc}) {
            assertOnScreen(screen, id);
        }
        assertEquals("买入价", ((android.widget.EditText) screen.findViewById(R.id.et_price)).getHint().toString());
    }

    @Test
    public void hkBuyFormShowsItsOwnCodeAndPriceList() {
        Activity screen = laidOut(TradeCommonStock2.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock2.class).putExtra("type", 0).putExtra("sh_sz_type", 0));
        for (int id : new int[] {R.id.ggt_et_code, R.id.sp_ggt_wtsf, R.id.et_price, R.id.et_num, R.id.btn_entrust, R.id.mplw}) {
            assertOnScreen(screen, id);
        }
        assertTrue(!screen.findViewById(R.id.llCode).isShown() && !screen.findViewById(R.id.bsfw).isShown());
    }

    @Test
    public void largeScreenFormShowsItsFieldsAndTheFiveLevels() {
        AppConfig2.getInstance().screenMode = ScreenMode.LARGE;
        Activity screen = laidOut(TradeCommonStock.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 0));
        for (int id : new int[] {R.id.sp_account_large, R.id.ll_zt_large, R.id.et_price_large, R.id.et_num_large, R.id.btn_entrust_large, R.id.llBuySellTab}) {
            assertOnScreen(screen, id);
        }
        assertTrue("five levels", screen.findViewById(R.id.flBuySellContent).isShown());
        assertTrue("the phone form hidden", !screen.findViewById(R.id.content1).isShown());
    }
}
