/*
 * Confirm handler for the agreement dialog that sends the EntrustBean it was built with. It either
 * goes through sendEntrustWithData with a flag picked from the bean's field 6221, or straight
 * through sendEntrust with the bean's extra data, request type and field 1396.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.widget.BaseDialog;

final class AgreementConfirmListener
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  /**
   * The bean captured when the dialog was built; its fields decide which send path runs and what
   * is sent.
   */
  final EntrustBean bean;
  
  AgreementConfirmListener(GeneralEntrust entrust, EntrustBean bean)
  {
    this.entrust = entrust;
    this.bean = bean;
  }
  
  /**
   * Maps field 6221 of the bean to a sendEntrustWithData flag: 1→"3", 2→"4", 3→"5", 4→"7", 5→"9".
   */
  @Override
  public final void onListener()
  {
    // The comparisons below run on the safeString result rather than on the raw getter value.
    String type = Functions.safeString(this.bean.getStr6221());
    if (type.equals("1")) {
      GeneralEntrust.sendEntrustWithData(this.entrust, "3", this.bean);
    } else if (type.equals("2")) {
      GeneralEntrust.sendEntrustWithData(this.entrust, "4", this.bean);
    } else if (type.equals("3")) {
      GeneralEntrust.sendEntrustWithData(this.entrust, "5", this.bean);
    } else if (type.equals("4")) {
      GeneralEntrust.sendEntrustWithData(this.entrust, "7", this.bean);
    } else if ("5".equals(type)) {
      GeneralEntrust.sendEntrustWithData(this.entrust, "9", this.bean);
    } else {
      // Any other type, including empty, submits directly. If the data holder value is null, "1"
      // is sent instead.
      this.entrust.sendEntrust(this.bean.getExtraData(), GeneralEntrust.requestTypeOf(this.bean.getDataHolder()), null, this.bean.getStr1396());
    }
  }
}
