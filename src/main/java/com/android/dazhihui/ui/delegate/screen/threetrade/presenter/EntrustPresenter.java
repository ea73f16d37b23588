/*
 * Builds and starts the two trade requests behind the entrust screen and routes their results to
 * the bound view. queryBalance sends a silent type 12124 query whose Bean12124 goes to
 * showBalance, while submitEntrust sends an order of the caller's type with a loading dialog and
 * hands either an EntrustBean to showEntrustResult or a ResponseResult to showError. Extra
 * parameters come from ExtraCodeSetter and EntrustExtraSetter, which are applied after the fixed
 * parameters. Each started request is handed to addRequest.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.presenter;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.ui.delegate.screen.threetrade.contract.EntrustContract;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.EntrustBean;

public final class EntrustPresenter extends EntrustContract.ContractPresenter {
    public final void queryBalance(String entrustMode, String account, String exchType, String stockCode, String quantity, String stationNo) {
        CachedRequest.Builder builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = false;
        builder.showLoadingFlag = false;
        builder.dialogMode = false;
        builder.entityClass = Bean12124.class;
        // The raw builder is reassigned to a typed reference so that the success callback receives
        // a Bean12124.
        CachedRequest.Builder<Bean12124> b = builder;
        b.requestType = 12124;
        CachedRequest.Builder<Bean12124> params = b.addParam("1026", entrustMode).addParam("1021", account).addParam("1019", exchType);
        // stationNo is sent under "1213" only when it is non-null; the second callback passed to
        // setup asks the view to refresh through PresenterCallback rather than showing the result,
        // unlike submitEntrust.
        addRequest(params.addParam("1036", stockCode).addParam("1041", quantity).applyOptions(new ExtraCodeSetter(stationNo))
                .setup(bean -> view.showBalance(bean), new PresenterCallback(this)).start());
    }

    /**
     * Package-private so that PresenterCallback can forward its response to the view.
     */
    final void refresh() {
        this.view.refresh();
    }

    public final void submitEntrust(int reqType, String entrustMode, String account, String exchType, String entrustBs, String code, String quantity, String price, String extraCode, String bankCardNo) {
        CachedRequest.Builder builder = new CachedRequest.Builder<>();
        builder.view = view;
        builder.showDialog = true;
        builder.showLoadingFlag = true;
        // A loading dialog stays up while the order is in flight.
        builder.entityClass = EntrustBean.class;
        CachedRequest.Builder<EntrustBean> b = builder;
        // reqType also decides which extra parameters EntrustExtraSetter adds; for example, 22080
        // adds the extra code under "1213".
        b.requestType = reqType;
        CachedRequest.Builder<EntrustBean> params = b.addParam("1026", entrustMode).addParam("1021", account).addParam("1019", exchType).addParam("1003", entrustBs).addParam("1036", code).addParam("1040", quantity).addParam("1041", price);
        addRequest(params.applyOptions(new EntrustExtraSetter(reqType, extraCode, bankCardNo))
                .setup(bean -> view.showEntrustResult(bean),
                        result -> view.showError(result)).start());
    }
}
