package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.LoadingDialog;

/**
 * 委托(交易)页面中的 Fragment 基类: 发送交易请求并提供交易页面共用的提示.
 */
public abstract class DelegateBaseFragment extends BaseFragment {

    /** Loading dialog of the activity, or null when the fragment is detached. */
    public LoadingDialog getLoadingDialog() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getLoadingDialog() : null;
    }

    /** Sends a request, with the loading dialog shown until its answer when showLoading. */
    public void sendRequest(RequestHandle request, boolean showLoading) {
        sendRequest(request);
        LoadingDialog dialog = getLoadingDialog();
        if (showLoading && dialog != null && isAdded()) {
            dialog.show();
        }
    }

    private void dismissLoading() {
        LoadingDialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        dismissLoading();
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        dismissLoading();
        showToast("\u3000\u3000网络连接超时，请重试。");
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
        dismissLoading();
        showToast("\u3000\u3000网络连接异常，请重试。");
    }

    /** A message in a dialog with a confirm button. */
    public void promptTrade(String message) {
        showMessage(message);
    }

    public void showMessage(String message) {
        if (getActivity() instanceof DelegateBaseActivity) {
            ((DelegateBaseActivity) getActivity()).promptTrade(message);
            return;
        }
        BaseDialog dialog = new BaseDialog();
        dialog.content = message;
        dialog.setConfirmButton("确定", null);
        dialog.showIfAttached(getActivity());
    }
}
