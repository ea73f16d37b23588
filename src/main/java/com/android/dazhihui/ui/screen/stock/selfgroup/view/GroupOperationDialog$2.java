package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;

/**
 * Both outcomes just show the string payload, so the payload must be a String or the cast fails.
 */
final class GroupOperationDialog$2 extends SelfGroupCallback {
  final GroupOperationDialog this$0;

  GroupOperationDialog$2(GroupOperationDialog dialog) {
    this.this$0 = dialog;
  }

  @Override
  public final void onSuccess(Object result) {
    String message = (String) result;
    this.this$0.showShortToast(message);
  }

  @Override
  public final void onFailure(Object result) {
    String message = (String) result;
    this.this$0.showShortToast(message);
  }
}
