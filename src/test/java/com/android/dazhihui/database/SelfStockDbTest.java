/*
 * Adds two SelfStock rows to SelfStockDb and reads them back by type. It then deletes one by code
 * and type and checks that the other type is untouched.
 */
package com.android.dazhihui.database;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.ui.model.stock.SelfStock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SelfStockDbTest {
    @Test
    public void selfStockIsStoredReadBackAndDeleted() {
        SelfStockDb db = SelfStockDb.getInstance();
        db.addStock(new SelfStock("浦发银行", "SH600000", 1, 2, 1050, 1120, true, 0, 0, 10, 3, false));
        db.addStock(new SelfStock("平安银行", "SZ000001", 1, 2, 910, 900, false, 0, 1, 5, 2, false));

        // Of the two stocks, only SH600000 must be filed under type "0"; SZ000001 is expected
        // under "1".
        Vector<SelfStock> own = db.getStocksByType("0");
        assertEquals(1, own.size());
        assertEquals("SH600000", own.get(0).getCode());
        // 1120, the sixth constructor argument, must come back as the latest price.
        assertEquals(1120, own.get(0).getLatestPrice());
        assertEquals(true, own.get(0).isLoan());

        db.deleteStock("SH600000", "0");
        assertEquals(0, db.getStocksByType("0").size());
        assertEquals(1, db.getStocksByType("1").size());
    }
}
