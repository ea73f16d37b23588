/*
 * Handles the branch-list query for the login screen. On success it stores the Regions, sets up
 * the branch field by branch count, and calls requestSecurityInfo. A null result, network error or
 * timeout is reported instead. onResult, netException and handleTimeout each end with
 * task.finish(). Error hints appear only while this screen is the current activity.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;

final class RegionLoadCallback implements QueryCallback {
    final TradeLogin tradeLogin;
    final RequestTask task;

    RegionLoadCallback(TradeLogin tradeLogin, RequestTask requestTask) {
        this.tradeLogin = tradeLogin;
        this.task = requestTask;
    }

    @Override
    public final void onResult(Object result) {
        Regions regions = (Regions) result;
        // A null result means the list could not be read: a toast is shown and the task finished,
        // without calling requestSecurityInfo.
        if (regions == null) {
            this.tradeLogin.showShortToast("读取营业部列表失败！");
            this.task.finish();
            return;
        }
        this.tradeLogin.regions = regions;
        // With at most one branch the branch field is fixed and not selectable
        if (regions.yybCount <= 1) {
            // pendingTitle is defaulted to an empty string so departId is not set to null here.
            if (MallManager.getInstance().pendingTitle == null) {
                MallManager.getInstance().pendingTitle = "";
            }
            this.tradeLogin.departId = MallManager.getInstance().pendingTitle;
            // The fixed label, no click handler and clickable false together make
            // DepartSelectListener leave the branch fields alone.
            this.tradeLogin.departEdit.setText("证券交易中心");
            this.tradeLogin.departEdit.setClickable(false);
            this.tradeLogin.departEdit.setOnClickListener(null);
        } else {
            if (MallManager.getInstance().pendingUrl == null) {
                MallManager.getInstance().pendingUrl = "";
            }
            // The hint is set only when the field is empty, so a branch already chosen is kept.
            if (this.tradeLogin.departEdit.getText().equals("")) {
                this.tradeLogin.departEdit.setText(null);
                this.tradeLogin.departEdit.setHint("点击选择营业部");
                this.tradeLogin.departEdit.setClickable(true);
            }
        }
        // The next setup request is sent only once the branch list and branch field are in place.
        this.tradeLogin.requestSecurityInfo();
        this.task.finish();
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception exception) {
        // The hint appears only if this screen is in front, so a failed request does not show it
        // over another activity.
        if (this.tradeLogin == AppContext.getInstance().getCurrentActivity()) {
            this.tradeLogin.showHint(1);
        }
        this.task.finish();
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        // Timeouts are handled the same way as network errors.
        if (this.tradeLogin == AppContext.getInstance().getCurrentActivity()) {
            this.tradeLogin.showHint(1);
        }
        this.task.finish();
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
    }
}
