/*
 * Reports the result of adding a stock group on a GroupOperationDialog. Success shows a fixed
 * toast. Failure turns the message String into an error code with NumberUtils.toInt. Code 5 opens
 * a warning BaseDialog whose confirm button gets a SyncDialogListener built from this callback;
 * any other code toasts the message itself.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.app.Activity;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.NumberUtils;

final class GroupAddResultCallback extends SelfGroupCallback {
  final GroupOperationDialog dialog;

  GroupAddResultCallback(GroupOperationDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onSuccess(Object result) {
    this.dialog.showShortToast("\u6dfb\u52a0\u81ea\u9009\u80a1\u5206\u7ec4\u6210\u529f\uff01");
  }

  @Override
  public final void onFailure(Object result) {
    String message = (String) result;
    int errorCode = NumberUtils.toInt(message);
    // 5: the cloud group limit is reached, offer to sync first
    if (errorCode == 5) {
      // This local dialog hides the field. this.dialog below still means the GroupOperationDialog
      // and is used only for its resources and strings.
      BaseDialog dialog = new BaseDialog();
      dialog.setTitle(this.dialog.getResources().getString(R.string.warn));
      dialog.content = "\u4e91\u7aef\u81ea\u9009\u5206\u7ec4\u8d85\u4e0a\u9650\uff0c\u8bf7\u5148\u540c\u6b65\u4e91\u7aef\uff0c\u518d\u8fdb\u884c\u81ea\u9009\u589e\u51cf\u64cd\u4f5c!";
      dialog.setConfirmButton("\u540c\u6b65", new SyncDialogListener(this));
      dialog.setCancelButton(this.dialog.getString(R.string.cancel), null);
      // The warning is attached to whatever activity AppContext reports as current.
      Activity activity = AppContext.getInstance().getCurrentActivity();
      dialog.showIfAttached(activity);
    } else {
      this.dialog.showShortToast(message);
    }

  }
}
