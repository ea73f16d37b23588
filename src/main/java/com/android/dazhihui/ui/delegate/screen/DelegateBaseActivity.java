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

    /** A dialog telling of a failed request: type 1 a time-out, others a broken connection. */
    public void showNetErrorDialog(int type) {
        promptTrade(type == 1 ? "网络连接超时，请重试。" : "网络连接异常，请重试。");
    }

    /** An item of the screen's option menu was chosen: its id. */
    public void onOptionMenuSelect(int itemId) {
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        onOptionMenuSelect(item.getItemId());
        return true;
    }

    /** The fields of each row of the table the screen shows, by table position (kept by saveResult). */
    public final java.util.List<java.util.Hashtable<String, String>> dataList = new java.util.ArrayList<>();

    /** Keeps the rows of result as the table's rows from position start on. */
    public void saveResult(com.android.dazhihui.ui.delegate.model.TradeResult result, int start) {
        while (dataList.size() > start) {
            dataList.remove(dataList.size() - 1);
        }
        if (result.rows != null) {
            dataList.addAll(java.util.Arrays.asList(result.rows));
        }
    }

    /** The answer's fields of the row at table position index, or null. */
    public java.util.Hashtable<String, String> getRowData(int index) {
        return index >= 0 && index < dataList.size() ? dataList.get(index) : null;
    }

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
