/*
 * Confirm handler for the message dialog that sends the saved EntrustBean straight through
 * sendEntrust with its extra data, its request type and its field 1396.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.widget.BaseDialog;

final class MessageConfirmListener
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  final EntrustBean bean;
  
  MessageConfirmListener(GeneralEntrust entrust, EntrustBean bean)
  {
    this.entrust = entrust;
    this.bean = bean;
  }
  
  @Override
  public final void onListener()
  {
    // This is the same call the agreement confirm handler makes when field 6221 matches none of
    // its cases.
    this.entrust.sendEntrust(this.bean.getExtraData(), GeneralEntrust.requestTypeOf(this.bean.getDataHolder()), null, this.bean.getStr1396());
  }
}
