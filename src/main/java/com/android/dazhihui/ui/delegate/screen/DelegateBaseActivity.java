package com.android.dazhihui.ui.delegate.screen;

import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 委托(交易)页面的基类: 发送交易请求, 应答交给 handleResponse, 并提供交易页面共用的提示.
 */
public abstract class DelegateBaseActivity extends BaseActivity implements ResponseListener {
    private Toast toast;

    /** Hands answers on while the screen is alive; a finished screen gets none. */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(RequestHandle request, Response response) {
            if (!isFinishing()) {
                DelegateBaseActivity.this.handleResponse(request, response);
            }
        }

        @Override
        public void handleTimeoutEx(RequestHandle request) {
            if (!isFinishing()) {
                DelegateBaseActivity.this.handleTimeout(request);
            }
        }

        @Override
        public void netExceptionEx(RequestHandle request, Exception e) {
            if (!isFinishing()) {
                DelegateBaseActivity.this.netException(request, e);
            }
        }
    };

    public void registRequestListener(RequestHandle request) {
        this.requestAdapter.registRequestListener(request);
    }

    public void sendRequest(RequestHandle request) {
        this.requestAdapter.sendRequest(request);
    }

    /** Sends a request, with the loading dialog shown until its answer when showLoading. */
    public void sendRequest(RequestHandle request, boolean showLoading) {
        sendRequest(request);
        if (showLoading && !isFinishing()) {
            getLoadingDialog().show();
        }
    }

    public void removeRequest(RequestHandle request) {
        this.requestAdapter.removeRequest(request);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        getLoadingDialog().dismiss();
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        getLoadingDialog().dismiss();
        showShortToast("\u3000\u3000网络连接超时，请重试。");
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
        getLoadingDialog().dismiss();
        showShortToast("\u3000\u3000网络连接异常，请重试。");
    }

    @Override
    protected void onDestroy() {
        this.requestAdapter.destory();
        super.onDestroy();
    }

    public void showShortToast(String message) {
        if (this.toast == null) {
            this.toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(message);
        }
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }

    /** A message in a dialog with a confirm button. */
    public void promptTrade(String message) {
        promptTrade(null, message, "确定", null, null, null, null);
    }

    public void promptTrade(String title, String message, String confirm, String cancel, BaseDialog.DialogListener confirmListener) {
        promptTrade(title, message, confirm, cancel, confirmListener, null, null);
    }

    /**
     * A dialog with title, message and up to two buttons; a null button text leaves the button
     * out. dismissListener runs however the dialog goes away.
     */
    public void promptTrade(String title, String message, String confirm, String cancel,
            BaseDialog.DialogListener confirmListener, BaseDialog.DialogListener cancelListener,
            BaseDialog.DialogListener dismissListener) {
        BaseDialog dialog = new BaseDialog();
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.content = message;
        if (confirm != null) {
            dialog.setConfirmButton(confirm, confirmListener);
        }
        if (cancel != null) {
            dialog.setCancelButton(cancel, cancelListener);
        }
        dialog.dismissListener = dismissListener;
        dialog.showIfAttached(this);
    }

    public void showMessage(String message) {
        showMessage(message, false);
    }

    /** A message in a dialog; with finishOnConfirm the screen closes when it is confirmed. */
    public void showMessage(String message, boolean finishOnConfirm) {
        promptTrade(null, message, "确定", null, finishOnConfirm ? new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                finish();
            }
        } : null);
    }
}
