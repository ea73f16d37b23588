/*
 * Cancel handler for the message dialog; its onListener is empty, so closing the dialog leaves the
 * entrust unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

final class MessageCancelListener
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  
  MessageCancelListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onListener() {}
}
