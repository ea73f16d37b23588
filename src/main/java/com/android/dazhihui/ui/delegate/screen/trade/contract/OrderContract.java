/*
 * Declares the view callbacks and presenter operations implemented by EntrustPresenterImpl. Each
 * presenter method sends one request and reports parsed data through one show method. refresh,
 * onCancelFinished and onRequestFinished carry no data: callback classes call them from a
 * request's second handler slot.
 */
package com.android.dazhihui.ui.delegate.screen.trade.contract;

import com.android.dazhihui.presenter.BasePresenter;
import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

public interface OrderContract {

    interface OrderView extends ViewCallback {
        void showQuote(Bean11102 data);
        /**
         * Receives the second handler slot of both submitOrder paths; submitEntrust uses
         * showFailure for the same slot instead.
         */
        void showError(ResponseResult result);
        void onRequestFinished();
        void showEntrustConfirmResult(Bean22010 data);
        /**
         * Fed by queryCancel, while showCancelResult below is fed by queryAll; both carry
         * Bean11146_12130 from request 11146.
         */
        void showCancelList(Bean11146_12130 data);
        void onCancelFinished();
        void showBuyResult(Bean11110 data);
        /**
         * Called after submitBuy or queryCancel whenever their second handler slot fires.
         */
        void refresh();
        void showStockInfo(Bean22028 data);
        void showEntrustResult(EntrustBean data);
        void showFailure(ResponseResult result);
        void showCancelResult(Bean11146_12130 data);
    }

    abstract class OrderPresenter extends BasePresenter<OrderView> {
        /**
         * adviseCode is sent as field 1003 and adviseNo as 1036 in request 11102.
         */
        public abstract void queryStock(String adviseCode, String adviseNo);
        /**
         * The plain-field request path uses only some of the string arguments; when extraData is
         * non-null the strings are ignored and extraData becomes the parameter map.
         */
        public abstract void submitOrder(int requestType, String accountNo, String accountId, String stockCode, String stockName, String market, String quantity, String extra1, String extra2, String terminalId, String marketCode, Object extraData);
        public abstract void queryAll();
        public abstract void submitEntrust(String accountId, EntrustBean entrustBean);
        /**
         * price is sent as field 1213 and also handed to SingleFieldRequest; quantity goes in 1041
         * here but in 1040 on submitOrder's plain-field path.
         */
        public abstract void submitBuy(String accountId, String stockCode, String stockName, String market, String quantity, String price);
        public abstract void queryCancel(String stockCode, String businessType);
        public abstract void submitCancel(String accountId, String stockCode);
    }
}
