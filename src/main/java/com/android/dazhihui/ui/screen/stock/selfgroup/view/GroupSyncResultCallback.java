/*
 * Reports a cloud group sync outcome with long toasts of fixed text and ignores the result object.
 * It has no dialog of its own and reaches the GroupOperationDialog through the
 * GroupAddResultCallback it was built from.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;

final class GroupSyncResultCallback extends SelfGroupCallback {
  final GroupAddResultCallback callback;

  GroupSyncResultCallback(GroupAddResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onSuccess(Object result) {
    Toast.makeText(this.callback.dialog, "\u540c\u6b65\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
  }

  @Override
  public final void onFailure(Object result) {
    Toast.makeText(this.callback.dialog, "\u7f51\u7edc\u5f02\u5e38\uff0c\u540c\u6b65\u5931\u8d25\uff01",
        Toast.LENGTH_LONG).show();
  }
}
