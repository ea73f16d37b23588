package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

final class GeneralEntrust$16
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  
  GeneralEntrust$16(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  /**
   * Cancel does nothing.
   */
  @Override
  public final void onListener() {}
}
