/*
 * Sends request 11104 to fetch Bean11104_12132, gated so that one is outstanding at a time, and
 * request 12764 to fetch Bean12764. canSubmit is cleared when a 11104 request starts and set again
 * by ConfirmCancelCallback on completion. Callbacks in this package reach back through the
 * package-private field and methods. The success handler and both failure handlers of 11104 end in
 * showConfirm, the failure ones with null data.
 */
package com.android.dazhihui.ui.delegate.screen.trade.request;

import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.ui.delegate.screen.trade.contract.ConfirmContract;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;

public final class ConfirmPresenterImpl extends ConfirmContract.ConfirmPresenter {
    /**
     * Package-private so ConfirmCancelCallback can reopen the gate; it stays false while a 11104
     * request is outstanding.
     */
    boolean canSubmit = true;
    private long lastSubmitTime = 0;

    // A new request is only sent after the previous one completed or 30 seconds have passed.
    @Override
    public final void requestConfirm(boolean flag) {
        // Example: a request sent at t=0 that never completes blocks calls at t=20000; a call at
        // t=30001 reopens the gate and sends again.
        if (!this.canSubmit && System.currentTimeMillis() - this.lastSubmitTime > 30000) {
            this.canSubmit = true;
        }
        if (this.canSubmit) {
            this.lastSubmitTime = System.currentTimeMillis();
            this.canSubmit = false;
            CachedRequest.Builder<Bean11104_12132> builder = new CachedRequest.Builder<>();
            builder.view = view;
            builder.showDialog = true;
            builder.showLoadingFlag = false;
            builder.dialogMode = true;
            builder.entityClass = Bean11104_12132.class;
            builder.requestType = 11104;
            // ValidationFilter adds field 6098 depending on AppConfig.getFlag(); flag is captured
            // by all three handlers, so showConfirm receives it whatever the outcome.
            addRequest(builder.addParam("1028", "0").addParam("1234", "1").applyOptions(ValidationFilter.INSTANCE)
                    .setupWithHandler(result -> view.showConfirm(result, flag),
                            new ConfirmCallback(this, flag), new ConfirmFailCallback(this, flag),
                            new ConfirmCancelCallback(this)).start());
        }
    }

    final void onConfirmError(boolean flag) {
        view.showConfirm(null, flag);
    }

    final void onConfirmFailure(boolean flag) {
        view.showConfirm(null, flag);
    }

    @Override
    public final void checkConfirm() {
        CachedRequest.Builder<Bean12764> newBuilder = CachedRequest.newBuilder();
        newBuilder.view = view;
        newBuilder.entityClass = Bean12764.class;
        newBuilder.requestType = 12764;
        // This request has no gate and sets no handler besides entityParser, which passes the
        // parsed Bean12764 to the view.
        CachedRequest.Builder<Bean12764> configured = newBuilder.addParam("1750", "7").addIntParam("2315", 0);
        configured.entityParser = view::showConfirmResult;
        addRequest(configured.start());
    }
}
