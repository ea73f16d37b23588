/*
 * Fills the entrust form from a clicked table row. A position outside the data model is ignored;
 * otherwise any stock already on the form is cleared first. Mode 4 reads contract details from the
 * row's key-value data into static fields, mode 1 takes the market code from the column keyed
 * "1019", and every mode but 4 then loads the row's stock code.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

final class MarginCommonEntrustTableClickListener
  implements TableLayoutGroup.TableClickListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustTableClickListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  /**
   * Paging and row selection need no action here.
   */
  public final void onPageChanged(int page) {}
  
  
  public final void onRowSelected(TableLayoutGroup.TableRow2 row) {}
  
  @Override
  public final void onRowClick(TableLayoutGroup.TableRow2 row, int position)
  {
    // Position must index into the data model; on an empty table every click returns here.
    if ((position < 0) || (position >= entrust.tableGroup.getDataModel().size()))
    {
      return;
    }
    // The stock on the form is taken off first, so nothing of it stays with the row's.
    if (entrust.stockCode != null) {
      entrust.clearInputs();
    }
    // Repay mode: take the contract details from the selected row
    if (entrust.entrustMode == 4)
    {
      Hashtable<String, String> rowData = entrust.getRowData(position);
      // These fields are static, so the values stay shared across instances until the next mode-4
      // click.
      MarginCommonEntrust.contractNo = Functions.safeString(rowData.get("1911"));
      MarginCommonEntrust.entrustNo = Functions.safeString(rowData.get("1221"));
      MarginCommonEntrust.remark = Functions.safeString(rowData.get("1463"));
      String code = Functions.safeString(rowData.get("1036"));
      // Labels are refreshed only in repay mode; the static values are set either way.
      if (entrust.isRepayMode())
      {
        entrust.contractLabel.setText("合约号:" + MarginCommonEntrust.contractNo);
        entrust.remarkView.setText(MarginCommonEntrust.remark);
      }
      entrust.stockInput.setStockCode(code);
      entrust.stockInput.setEtSelection(code.length());
      return;
    }
    if (entrust.entrustMode == 1)
    {
      // Every column keyed "1019" is checked; if several match, the last one wins.
      for (int col = 0; col < entrust.columnKeys.length; col++)
      {
        if (entrust.columnKeys[col].equals("1019")) {
          entrust.marketCode = row.values[col];
        }
      }
    }
    String code = row.stockCode;
    if (code != null)
    {
      // The flag and code are set only when the row has a code; a null stockCode leaves the input
      // unchanged.
      entrust.stockInput.selectedFromList = true;
      entrust.stockInput.setStockCode(code);
      entrust.stockInput.setEtSelection(code.length());
    }
  }
  
  @Override
  public final void onRowLongClick(TableLayoutGroup.TableRow2 row, int position) {}
}
