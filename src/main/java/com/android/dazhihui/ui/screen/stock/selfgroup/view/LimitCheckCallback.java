/*
 * Handles the reply of a limit check for SelfGroupStockManage. When the result is 6 and no warning
 * was shown yet, it sets the activity's flag and opens a dialog urging a cloud sync. That dialog's
 * confirm button runs StockSyncConfirm, and cancel just closes it. Any other result does nothing.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.widget.BaseDialog;

final class LimitCheckCallback extends SelfGroupCallback {
    final SelfGroupStockManage activity;

    LimitCheckCallback(SelfGroupStockManage activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // 6: the cloud group is over the stock limit; warn only once
        if ((Integer)result == 6 && !this.activity.limitWarningShown) {
            // The flag is set before the dialog opens, so the warning appears at most once per
            // activity instance even if replies repeat.
            this.activity.limitWarningShown = true;
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(this.activity.getResources().getString(R.string.warn));
            dialog.content = "云端自选超上限，请先同步云端以免自选股丢失，再进行自选增减操作!";
            dialog.setConfirmButton("同步", new StockSyncConfirm(this));
            dialog.setCancelButton(this.activity.getString(R.string.cancel), null);
            dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
        }

    }
}
