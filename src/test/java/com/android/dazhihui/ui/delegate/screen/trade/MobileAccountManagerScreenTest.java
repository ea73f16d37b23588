/*
 * Seeds AccountCache with a phone account and SelfSelectedStockManager with one stock. It then
 * builds MobileAccountManagerScreen and drives the list's second row through two dialogs. The
 * first confirm performs the deregistration, and the second only closes the screen, so the cache
 * and self-stock checks come between the two clicks.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone account screen shows the verified phone; "注销手机号" forgets it and the self stocks. */
@RunWith(RobolectricTestRunner.class)
public class MobileAccountManagerScreenTest {
    @Test
    public void cancellingThePhoneForgetsItAndTheSelfStocks() {
        AccountCache.mobileAccount = new String[] {"13800000000", "888888"};
        AccountCache.getInstance().save(43);
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        MobileAccountManagerScreen manager = Robolectric.buildActivity(MobileAccountManagerScreen.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.listview);
        // Row 1 is built straight from the adapter, so its phone text can be checked and the row
        // clicked without a layout pass.
        android.view.View cancelRow = list.getAdapter().getView(1, null, list);
        assertEquals("13800000000", ((TextView) cancelRow.findViewById(R.id.tv_mobile)).getText().toString());

        cancelRow.performClick();
        BaseDialog ask = dialogOf(manager);
        ask.getView().findViewById(R.id.confirm).performClick();
        // dialogOf is read again after the confirm, so it returns the result dialog that replaced
        // the question.
        BaseDialog done = dialogOf(manager);
        assertEquals("手机号注销成功", done.content);
        assertNull(AccountCache.mobileAccount);
        assertFalse(SelfSelectedStockManager.getInstance().isSelfStock("SH600000"));
        done.getView().findViewById(R.id.confirm).performClick();
        assertTrue(manager.isFinishing());
    }
}
