/*
 * Dialog cancel callback for the entrust screen; its onListener body is empty, so cancelling runs
 * no entrust logic.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.BaseDialog;

final class MarginCommonEntrustCancelListener
  implements BaseDialog.DialogListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCancelListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onListener() {}
}
