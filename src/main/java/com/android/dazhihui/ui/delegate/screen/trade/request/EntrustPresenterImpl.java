/*
 * Implements OrderPresenter by building one CachedRequest per call. Each method sets view, dialog
 * flags, result class and request code, adds coded fields, and hands the started request to
 * addRequest. Parsed results go to a matching show method. Callback classes in this package call
 * the package-private refresh and notify methods, which only forward to the view. No state is kept
 * between calls.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.ui.delegate.screen.trade.contract.OrderContract;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.util.Functions;

public final class EntrustPresenterImpl extends OrderContract.OrderPresenter {

    @Override
    public final void queryStock(String adviseCode, String adviseNo) {
        // Only the success handler is set; the other three handler slots are null.
        CachedRequest.Builder<Bean11102> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean11102.class;
        builder.requestType = 11102;
        addRequest(builder.addParam("1003", adviseCode).addParam("1036", adviseNo)
                .setupWithHandler(data -> view.showQuote(data), null, null, null).start());
    }

    @Override
    public final void submitBuy(String accountId, String stockCode, String stockName,
            String market, String quantity, String price) {
        // No dialog is shown; the second handler slot refreshes the view through
        // TradeRefreshCallback.
        CachedRequest.Builder<Bean11110> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = false;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean11110.class;
        builder.requestType = 11110;
        addRequest(builder.addParam("1021", accountId).addParam("1019", stockCode).addParam("1003", stockName)
                .addParam("1036", market).addParam("1041", quantity).addParam("1213", price).addParam("1078", "0")
                .addParam("1247", "0").applyOptions(new SingleFieldRequest(price))
                .setupWithHandler(data -> view.showBuyResult(data), new TradeRefreshCallback(this), null, null).start());
    }

    /**
     * Called by TradeQueryCallback after queryCancel.
     */
    final void refreshAfterCancel() {
        view.refresh();
    }

    @Override
    public final void queryCancel(String stockCode, String businessType) {
        // Filters by the given stock code and business type, with 1206 fixed to 0 and 1277 to 1;
        // queryAll sends the same request code with all four fields empty.
        CachedRequest.Builder<Bean11146_12130> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = false;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean11146_12130.class;
        builder.requestType = 11146;
        addRequest(builder.addParam("1019", stockCode).addParam("1036", businessType).addParam("1206", "0")
                .addParam("1277", "1")
                .setupWithHandler(data -> view.showCancelList(data), new TradeQueryCallback(this), null, null).start());
    }

    /**
     * Called by TradeRefreshCallback after submitBuy.
     */
    final void refreshAfterBuy() {
        view.refresh();
    }

    @Override
    public final void submitCancel(String accountId, String stockCode) {
        // Sends request 22028 with accountId as 1021, stockCode as 1036, 1026 fixed to 1 and two
        // empty fields; the second handler slot ends in onCancelFinished through
        // TradeDoneCallback.
        CachedRequest.Builder<Bean22028> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = false;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean22028.class;
        builder.requestType = 22028;
        addRequest(builder.addParam("1021", accountId).addParam("1036", stockCode).addParam("1026", "1")
                .addParam("9006", "").addParam("2315", "")
                .setupWithHandler(data -> view.showStockInfo(data), new TradeDoneCallback(this), null, null).start());
    }

    /**
     * Called by TradeDoneCallback from submitCancel's second handler slot.
     */
    final void notifyCancelFinished() {
        view.onCancelFinished();
    }

    @Override
    public final void submitOrder(int requestType, String accountNo, String accountId,
            String stockCode, String stockName, String market, String quantity,
            String extra1, String extra2, String terminalId, String marketCode,
            Object extraData) {
        // Both branches use the caller's requestType, loading flags and handlers; only how the
        // fields are built differs.
        if (extraData != null) {
            CachedRequest.Builder<EntrustBean> builder = new CachedRequest.Builder<>();
            builder.view = view;
            builder.showDialog = true;
            builder.showLoadingFlag = true;
            builder.dialogMode = false;
            builder.entityClass = EntrustBean.class;
            builder.requestType = requestType;
            // ExtraParamsSetter casts extraData to HashMap, so any other type fails with
            // ClassCastException; marketCode becomes field 1396, or 0 when null.
            addRequest(builder.applyOptions(new ExtraParamsSetter(extraData, marketCode))
                    .setupWithHandler(data -> view.showEntrustResult(data), data -> view.showError(data), null, null)
                    .start());
        } else {
            CachedRequest.Builder<EntrustBean> builder = new CachedRequest.Builder<>();
            builder.view = view;
            builder.showDialog = true;
            builder.showLoadingFlag = true;
            builder.dialogMode = false;
            builder.entityClass = EntrustBean.class;
            builder.requestType = requestType;
            // On this path extraData is null when passed on, and marketCode is not used.
            addRequest(builder.addParam("1026", accountNo).addParam("1021", accountId).addParam("1019", stockCode)
                    .addParam("1003", stockName).addParam("1036", market).addParam("1040", quantity)
                    .addParam("1029", "1")
                    .applyOptions(new EntrustRequestBuilder(requestType, extra2, extra1, terminalId, extraData))
                    .setupWithHandler(data -> view.showEntrustResult(data), data -> view.showError(data), null, null)
                    .start());
        }
    }

    /**
     * Called by TradeErrorCallback from queryAll's second handler slot.
     */
    final void notifyRequestFinished() {
        view.onRequestFinished();
    }

    @Override
    public final void queryAll() {
        // Same request code as queryCancel, but with a dialog in dialog mode, and results go to
        // showCancelResult.
        CachedRequest.Builder<Bean11146_12130> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = false;
        builder.dialogMode = true;
        builder.entityClass = Bean11146_12130.class;
        builder.requestType = 11146;
        addRequest(builder.addParam("1019", "").addParam("1036", "").addParam("1206", "").addParam("1277", "")
                .setupWithHandler(data -> view.showCancelResult(data), new TradeErrorCallback(this), null, null).start());
    }

    @Override
    public final void submitEntrust(String accountId, EntrustBean bean) {
        // bean must be non-null because its getters are called directly; Functions.toSafeString
        // wraps the 1864 and 1800 values.
        CachedRequest.Builder<Bean22010> builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = true;
        builder.dialogMode = false;
        builder.entityClass = Bean22010.class;
        builder.requestType = 22010;
        addRequest(builder.addParam("1026", accountId)
                .addParam("1864", Functions.toSafeString(bean.getStr1864()))
                .addParam("1800", Functions.toSafeString(bean.getStr1800()))
                .addParam("9006", "").addParam("2315", "0").applyOptions(new EntrustBeanSetter(bean))
                .setupWithHandler(data -> view.showEntrustConfirmResult(data), data -> view.showFailure(data), null, null)
                .start());
    }
}
