package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * Table row listener: a click fills the stock code (and, in some modes, contract or market fields)
 * from the tapped row.
 */
final class MarginCommonEntrustTableClickListener
  implements TableLayoutGroup.TableClickListener
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustTableClickListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  public final void onPageChanged(int paramInt) {}
  
  
  public final void onRowSelected(TableLayoutGroup.TableRow2 paramTableRow2) {}
  
  @Override
  public final void onRowClick(TableLayoutGroup.TableRow2 paramTableRow2, int paramInt)
  {
    // Rows outside the data model are ignored, so a stale index after a reload never reaches
    // getRowData.
    if ((paramInt < 0) || (paramInt >= this$0.tableGroup.getDataModel().size()))
    {
      return;
    }
    // The stock on the form is taken off first, so nothing of it stays with the row's.
    if (this$0.stockCode != null) {
      this$0.clearInputs();
    }
    // Repay mode: take the contract details from the selected row
    if (this$0.entrustMode == 4)
    {
      // Row values are read by field id; safeString is applied to each so an absent id does not
      // reach setText or length().
      Hashtable<String, String> rowData = this$0.getRowData(paramInt);
      MarginCommonEntrust.contractNo = Functions.safeString(rowData.get("1911"));
      MarginCommonEntrust.entrustNo = Functions.safeString(rowData.get("1221"));
      MarginCommonEntrust.remark = Functions.safeString(rowData.get("1463"));
      String str2 = Functions.safeString(rowData.get("1036"));
      if (this$0.isRepayMode())
      {
        this$0.contractLabel.setText("合约号:" + MarginCommonEntrust.contractNo);
        this$0.remarkView.setText(MarginCommonEntrust.remark);
      }
      // In mode 4 the code comes from field 1036, not the row's stockCode, and the method returns
      // before the generic path.
      this$0.stockInput.setStockCode(str2);
      this$0.stockInput.setEtSelection(str2.length());
      return;
    }
    if (this$0.entrustMode == 1)
    {
      // Every column is scanned with no break; if "1019" occurred twice, the last match would win.
      for (int col = 0; col < this$0.columnKeys.length; col++)
      {
        if (this$0.columnKeys[col].equals("1019")) {
          this$0.marketCode = paramTableRow2.values[col];
        }
      }
    }
    String str1 = paramTableRow2.stockCode;
    // Rows without a stock code leave the input unchanged.
    if (str1 != null)
    {
      this$0.stockInput.selectedFromList = true;
      this$0.stockInput.setStockCode(str1);
      this$0.stockInput.setEtSelection(str1.length());
    }
  }
  
  @Override
  public final void onRowLongClick(TableLayoutGroup.TableRow2 paramTableRow2, int paramInt) {}
}
