package com.android.dazhihui.ui.delegate.newtrade.screen;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.mall.LookFaceManager;

/**
 * Base screen of the account analysis services: sends their trade requests (only over a logged-in
 * session) with the loading dialog, which the base class closes when the answer comes.
 */
public abstract class NewTradeBaseActivity extends DelegateBaseActivity implements LookFaceManager.LookFaceListener {

    public void sendRequestWithDialog(RequestHandle handle, boolean showLoadingDialog) {
        if (!AccountRequests.isReady()) {
            return;
        }
        sendRequest(handle, showLoadingDialog);
    }

    @Override
    public void onEmptyCallback() {
    }
}
