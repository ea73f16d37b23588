package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

final class GeneralEntrust$14
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  
  GeneralEntrust$14(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  /**
   * Dismissal needs no follow-up.
   */
  @Override
  public final void onListener() {}
}
