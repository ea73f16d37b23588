/*
 * Fills the entrust form from a tapped table row. After a bounds check it clears any earlier input
 * and stores the row's "6207" value. In mode 1 it also takes the market code from the "1019"
 * column. Finally it puts the row's stock code into the stock input, while long clicks, scrolls
 * and selection are ignored.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

final class MarginGeneralEntrustTableClickListener implements TableLayoutGroup.TableClickListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustTableClickListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
        // Positions outside the data model, such as -1, are ignored.
        if (position < 0 || position >= entrust.tableGroup.getDataModel().size()) {
            return;
        }
        if (entrust.stockCode != null) {
            entrust.clearInputs();
        }
        Hashtable<String, String> data = entrust.getRowData(position);
        entrust.selectedValue = Functions.nonNull(data.get("6207"));
        if (entrust.entrustMode == 1) {
            // The loop does not stop at the first match, so if several columns had key "1019", the
            // last one would win.
            for (int i = 0; i < entrust.columnKeys.length; i++) {
                if (entrust.columnKeys[i].equals("1019")) {
                    entrust.marketCode = row.values[i];
                }
            }
        }
        String stockCode = row.stockCode;
        if (stockCode != null) {
            if (entrust.entrustView != null) { entrust.entrustView.onShow(); }
            // Outside quick mode the input is flagged as chosen from the list before the code is
            // set; the cursor then goes to the end, e.g. position 6 for a six-character code.
            if (!entrust.quickMode) { entrust.stockInput.selectedFromList = true; }
            entrust.stockInput.setStockCode(stockCode);
            entrust.stockInput.setEtSelection(stockCode.length());
        }
    }

    public final void onTableScroll(int firstVisibleItem) { }
    @Override
    public final void onRowLongClick(TableLayoutGroup.TableRow2 row, int position) { }
    
    public final void onRowSelected(TableLayoutGroup.TableRow2 row) { }
}
