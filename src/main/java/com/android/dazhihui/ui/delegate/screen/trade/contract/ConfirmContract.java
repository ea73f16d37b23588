/*
 * Pairs a view and a presenter for two requests: in ConfirmPresenterImpl, requestConfirm answers
 * through showConfirm and checkConfirm answers through showConfirmResult.
 */
package com.android.dazhihui.ui.delegate.screen.trade.contract;

import com.android.dazhihui.presenter.BasePresenter;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;

public interface ConfirmContract {

    interface ConfirmView extends ViewCallback {
        /**
         * data is null when either failure handler of requestConfirm fires; flag is the value
         * given to requestConfirm, passed back unchanged.
         */
        void showConfirm(Bean11104_12132 data, boolean flag);
        void showConfirmResult(Bean12764 result);
    }

    abstract class ConfirmPresenter extends BasePresenter<ConfirmView> {
        public abstract void requestConfirm(boolean flag);
        public abstract void checkConfirm();
    }
}
