/*
 * Checks that PortfolioDatabase keeps one position per account, setting and code, with a later
 * save replacing the earlier one. It also checks that loadPositions filters by both account and
 * setting.
 */
package com.android.dazhihui.database;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PortfolioDatabaseTest {
    @Test
    public void positionIsStoredOncePerCodeAndReadBackPerSetting() {
        PortfolioDatabase db = PortfolioDatabase.getInstance();
        db.savePosition("acc", "1", "600000", "浦发银行", "100", "10.5", "0.3", "11.2");
        // Same account, setting and code as the line above with a new quantity and position; the
        // load must return only this row.
        db.savePosition("acc", "1", "600000", "浦发银行", "200", "10.5", "0.4", "11.3");
        db.savePosition("acc", "2", "000001", "平安银行", "50", "9.1", "0.1", "9.0");

        ArrayList<PositionItem> items = db.loadPositions("acc", "1");
        assertEquals(1, items.size());
        assertEquals("浦发银行", items.get(0).name);
        assertEquals("600000", items.get(0).code);
        assertEquals("200", items.get(0).quantity);
        assertEquals("0.4", items.get(0).position);
        // An unknown account reads back as an empty list, not null.
        assertEquals(0, db.loadPositions("other", "1").size());
    }
}
