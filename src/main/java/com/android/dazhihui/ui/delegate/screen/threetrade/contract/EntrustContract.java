/*
 * Defines the contract between the entrust screen and its presenter: the view receives a balance
 * bean, an entrust result bean, a refresh request or an error result, and ContractPresenter binds
 * BasePresenter to that view type.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.contract;

import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.presenter.BasePresenter;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.EntrustBean;

public interface EntrustContract {
    public interface EntrustView extends ViewCallback {
        void showBalance(Bean12124 bInfo);
        void showEntrustResult(EntrustBean data);
        void refresh();
        void showError(ResponseResult result);
    }

    public abstract static class ContractPresenter extends BasePresenter<EntrustContract.EntrustView> {
    }
}
