/*
 * Cancel handler for the agreement dialog; its onListener is empty, so closing the dialog changes
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

final class AgreementCancelListener
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  
  AgreementCancelListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onListener() {}
}
