/*
 * Declares the view callbacks and presenter operations implemented by TradePresenterImpl. Each
 * request method takes a HashMap of fields and adds it straight to the request. Each method
 * reports through a typed show method, and several also report through an error method and
 * showCommitSuccess.
 */
package com.android.dazhihui.ui.delegate.screen.trade.contract;

import com.android.dazhihui.presenter.BasePresenter;
import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

import java.util.HashMap;

public interface TradeContract {

    interface TradeView extends ViewCallback {
        void showQuote(Bean11102 data);
        void showError(ResponseResult result);
        void showOrderResult(Bean12124 data);
        void clearInput();
        void refreshData();
        void showStockInfo(Bean22028 data);
        void showBatchResult(Bean12154 data);
        /**
         * Reached from the third handler slot of requestByType, requestQuery, requestWithFlag,
         * requestOrder and requestCancel alike.
         */
        void showCommitSuccess();
        void showEntrust(EntrustBean data);
        void showOrderInfo(Bean12124 data);
        void showTradeError(ResponseResult result);
        void showPageError(ResponseResult result);
    }

    abstract class TradePresenter extends BasePresenter<TradeView> {
        public abstract void requestQuote(String adviseCode, String adviseNo);
        /**
         * type picks the request code through OrderTypeSetter: 0 gives 11110, 1 gives 12130, 2 to
         * 5 give 12124, and other values set none.
         */
        public abstract void requestByType(int type, HashMap<String, String> params);
        public abstract void requestQuery(HashMap<String, String> params);
        /**
         * type and isFlag pick the request code through EntrustTypeSetter, which also attaches
         * params as the request extra.
         */
        public abstract void requestWithFlag(int type, boolean isFlag, HashMap<String, String> params);
        public abstract void requestOrder(HashMap<String, String> params);
        public abstract void requestCancel(HashMap<String, String> params);
    }
}
