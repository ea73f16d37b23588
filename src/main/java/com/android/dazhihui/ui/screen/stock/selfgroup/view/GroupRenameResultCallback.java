/*
 * Reports a group rename outcome on the GroupOperationDialog. Success and failure alike cast the
 * result to a String and show it as a short toast.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;

final class GroupRenameResultCallback extends SelfGroupCallback {
  final GroupOperationDialog dialog;

  GroupRenameResultCallback(GroupOperationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onSuccess(Object result) {
    String message = (String) result;
    this.dialog.showShortToast(message);
  }

  @Override
  public final void onFailure(Object result) {
    String message = (String) result;
    this.dialog.showShortToast(message);
  }
}
