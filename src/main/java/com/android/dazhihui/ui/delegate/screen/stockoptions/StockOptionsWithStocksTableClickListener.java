/*
 * Copies the stock code of a tapped table row into the code box, and the code watcher then runs
 * the lookup as if the code had been typed. Long clicks, column clicks and selection do nothing.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

final class StockOptionsWithStocksTableClickListener implements TableLayoutGroup.TableClickListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksTableClickListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 rowData, int rowIndex) {
        // Row indexes outside the table's current data are ignored.
        if (rowIndex >= 0 && rowIndex < this.entrust.tableLayout.getDataModel().size()) {
            String code = "";
            int i = 0;
            while (true) {
                // The code column is the one whose field key is 2287; if no key matches, an empty
                // string is set, which clears the form through the watcher.
                if (i >= this.entrust.fieldKeys.length) {
                    break;
                } else if (this.entrust.fieldKeys[i].equals("2287")) {
                    code = rowData.values[i];
                    break;
                } else {
                    i++;
                }
            }
            this.entrust.codeInput.setText(code);
        }
    }

    @Override
    public final void onRowLongClick(TableLayoutGroup.TableRow2 rowData, int rowIndex) {
    }

    @Override
    public final void onColumnClick(int columnIndex) {
    }

    public final void onRowSelected(TableLayoutGroup.TableRow2 item) {
    }
}
