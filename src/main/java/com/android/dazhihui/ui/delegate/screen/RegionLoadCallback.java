package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.config.TradeConfig;
import com.android.dazhihui.ui.delegate.model.query.QueryCallback;
import com.android.dazhihui.ui.delegate.model.query.QueryHelper;
import com.android.dazhihui.ui.delegate.model.query.RequestTask;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;

/**
 * Takes the branch list that was loaded and sets up the branch field; every path ends the task.
 */
final class RegionLoadCallback implements QueryCallback {
    final TradeLogin tradeLogin;
    final RequestTask task;

    RegionLoadCallback(TradeLogin tradeLogin, RequestTask requestTask) {
        this.tradeLogin = tradeLogin;
        this.task = requestTask;
    }

    @Override
    public final void onSuccess(Object result) {
        Regions regions = (Regions) result;
        // A null result shows an error toast, ends the task, and keeps the regions loaded before.
        if (regions == null) {
            this.tradeLogin.showShortToast("读取营业部列表失败！");
            QueryHelper.finish(this.task);
            return;
        }
        this.tradeLogin.regions = regions;
        // With at most one branch the branch field is fixed and not selectable
        if (regions.yybCount <= 1) {
            // A null default branch code is turned into "" so that branchCode is never null.
            if (TradeConfig.getInstance().defaultBranchCode == null) {
                TradeConfig.getInstance().defaultBranchCode = "";
            }
            this.tradeLogin.branchCode = TradeConfig.getInstance().defaultBranchCode;
            this.tradeLogin.branchView.setText("证券交易中心");
            this.tradeLogin.branchView.setClickable(false);
            this.tradeLogin.branchView.setOnClickListener(null);
        } else {
            if (TradeConfig.getInstance().regionData == null) {
                TradeConfig.getInstance().regionData = "";
            }
            // An empty branch field is cleared to show the hint; a branch already chosen is kept.
            if (this.tradeLogin.branchView.getText().equals("")) {
                this.tradeLogin.branchView.setText(null);
                this.tradeLogin.branchView.setHint("点击选择营业部");
                this.tradeLogin.branchView.setClickable(true);
            }
        }
        this.tradeLogin.updateBranchView();
        QueryHelper.finish(this.task);
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception exception) {
        // The error is shown only while this screen is the current activity, so a screen left
        // behind shows no error.
        if (this.tradeLogin == AppContext.getInstance().getCurrentActivity()) {
            this.tradeLogin.handleRequestError(1);
        }
        QueryHelper.finish(this.task);
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        if (this.tradeLogin == AppContext.getInstance().getCurrentActivity()) {
            this.tradeLogin.handleRequestError(1);
        }
        QueryHelper.finish(this.task);
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
    }
}
