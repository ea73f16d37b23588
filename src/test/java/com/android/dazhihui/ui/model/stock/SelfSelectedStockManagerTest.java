/*
 * Works on the shared SelfSelectedStockManager singleton, which it loads and clears first so
 * stored data cannot affect the order. Each add puts a code on top and a repeated code is not
 * added again: A, B, A, C reads back as C, B, A after a reload. Removing a code and writing the
 * list back as the local list keeps that order.
 */
package com.android.dazhihui.ui.model.stock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/** Added self stocks go on top once each and stay in that order after a reload from the table. */
@RunWith(RobolectricTestRunner.class)
public class SelfSelectedStockManagerTest {
    @Test
    public void addedStocksStayOnTopAcrossReloads() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        manager.loadDataFromLocal();
        manager.clearLocalSelfStockVector();
        manager.addSelfStock("SH600000", "浦发银行");
        manager.addSelfStock("SZ000001", "平安银行");
        manager.addSelfStock("SH600000", "浦发银行");
        manager.addSelfStock("SZ000002", "万科A");
        manager.loadDataFromLocal();
        assertEquals(Arrays.asList("SZ000002", "SZ000001", "SH600000"), manager.getSelfStockCodeVector());

        manager.removeSelfStock("SZ000001");
        manager.setLocalSelfStockVector(new Vector<>(manager.getSelfStockVec()));
        manager.loadDataFromLocal();
        assertEquals(Arrays.asList("SZ000002", "SH600000"), manager.getSelfStockCodeVector());
        // The range 0 to 0 yields only the first code, so both bounds count as included.
        assertEquals(Collections.singletonList("SZ000002"), manager.getSelfStockCodeVector(0, 0));
    }
}
