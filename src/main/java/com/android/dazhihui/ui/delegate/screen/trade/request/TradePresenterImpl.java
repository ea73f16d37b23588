/*
 * Implements TradePresenter by building one CachedRequest per call, with the caller's map added as
 * the fields. requestByType and requestWithFlag pick the request code at run time through
 * OrderTypeSetter and EntrustTypeSetter; the others fix it. Results reach a matching show method.
 * Second and third handler slots go to a view error method or, through callback classes in this
 * package, to the package-private on methods, five of which call showCommitSuccess.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.ui.delegate.screen.trade.contract.TradeContract;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

import java.util.HashMap;

public final class TradePresenterImpl extends TradeContract.TradePresenter {

    @Override
    public final void requestQuote(String adviseCode, String adviseNo) {
        // Same 11102 request and fields as EntrustPresenterImpl.queryStock, but in dialog mode.
        CachedRequest.Builder<Bean11102> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = false;
        builder.dialogMode = true;
        builder.entityClass = Bean11102.class;
        builder.requestType = 11102;
        addRequest(builder.addParam("1003", adviseCode).addParam("1036", adviseNo)
                .setupWithHandler(result -> view.showQuote(result), null, null, null).start());
    }

    @Override
    public final void requestByType(int type, HashMap<String, String> params) {
        // No requestType is set here; OrderTypeSetter supplies it after the map is added, so an
        // unmapped type leaves whatever the builder holds.
        CachedRequest.Builder<Bean12124> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = false;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean12124.class;
        addRequest(builder.addParams(params).applyOptions(new OrderTypeSetter(type))
                .setupWithHandler(result -> view.showOrderResult(result),
                        result -> view.showError(result), new ExitCallback(this), null).start());
    }

    /**
     * Reached through ExitCallback.
     */
    final void onTypedRequestFailure() {
        view.showCommitSuccess();
    }

    @Override
    public final void requestQuery(HashMap<String, String> params) {
        // Built only from params; the second handler slot refreshes data through
        // FetchSuccessCallback and the third shows commit success through FetchDoneCallback.
        CachedRequest.Builder<Bean22028> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = false;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean22028.class;
        builder.requestType = 22028;
        addRequest(builder.addParams(params)
                .setupWithHandler(result -> view.showStockInfo(result), new FetchSuccessCallback(this),
                        new FetchDoneCallback(this), null).start());
    }

    final void onQueryError() {
        view.refreshData();
    }

    final void onQueryFailure() {
        view.showCommitSuccess();
    }

    @Override
    public final void requestWithFlag(int type, boolean isFlag, HashMap<String, String> params) {
        // The map is added as fields and also attached as the extra through EntrustTypeSetter; for
        // example, type 0 with isFlag false gives request 12134.
        CachedRequest.Builder<EntrustBean> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = EntrustBean.class;
        addRequest(builder.addParams(params).applyOptions(new EntrustTypeSetter(type, isFlag, params))
                .setupWithHandler(result -> view.showEntrust(result),
                        result -> view.showTradeError(result), new OrderRetryCallback(this), null).start());
    }

    final void onFlagRequestFailure() {
        view.showCommitSuccess();
    }

    @Override
    public final void requestOrder(HashMap<String, String> params) {
        // Fixed code 12124 is the one OrderTypeSetter picks for types 2 to 5, but here with a
        // dialog and different view methods.
        CachedRequest.Builder<Bean12124> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean12124.class;
        builder.requestType = 12124;
        addRequest(builder.addParams(params)
                .setupWithHandler(result -> view.showOrderInfo(result),
                        result -> view.showPageError(result), new OrderDoneCallback(this), null).start());
    }

    final void onOrderFailure() {
        view.showCommitSuccess();
    }

    @Override
    public final void requestCancel(HashMap<String, String> params) {
        // The second handler slot clears input through EntrustRetryCallback; the third shows
        // commit success through PageResetCallback.
        CachedRequest.Builder<Bean12154> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean12154.class;
        builder.requestType = 12154;
        addRequest(builder.addParams(params)
                .setupWithHandler(result -> view.showBatchResult(result), new EntrustRetryCallback(this),
                        new PageResetCallback(this), null).start());
    }

    final void onCancelError() {
        view.clearInput();
    }

    final void onCancelFailure() {
        view.showCommitSuccess();
    }
}
