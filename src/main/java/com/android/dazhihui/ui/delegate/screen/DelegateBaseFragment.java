package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.presenter.Presenter;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.LoadingDialog;

/**
 * 委托(交易)页面中的 Fragment 基类: 发送交易请求并提供交易页面共用的提示.
 */
public abstract class DelegateBaseFragment<P extends Presenter> extends BaseFragment<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /** Reads what the page needs from its arguments; runs in onCreate, before the view is made. */
    public void readArguments() {
    }

    /** The host set another stock (or came back to this page): the page reloads its data. */
    public void refreshAfterStockChange() {
    }

    /** Back pressed while the page is shown: the page closes its keyboards first, else the screen. */
    public void handleBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The fields of each row of the table the page shows, by table position (kept by saveResult). */
    private final java.util.List<java.util.Hashtable<String, String>> tableRows = new java.util.ArrayList<>();

    /** Keeps the rows of result as the table's rows from position start on. */
    public void saveResult(com.android.dazhihui.ui.delegate.model.TradeResult result, int start) {
        while (tableRows.size() > start) {
            tableRows.remove(tableRows.size() - 1);
        }
        if (result.rows != null) {
            tableRows.addAll(java.util.Arrays.asList(result.rows));
        }
    }

    /** The answer's fields of the row at table position index, or null. */
    public java.util.Hashtable<String, String> getRowData(int index) {
        return index >= 0 && index < tableRows.size() ? tableRows.get(index) : null;
    }

    /** Loading dialog of the activity, or null when the fragment is detached. */
    public LoadingDialog getLoadingDialog() {
        return getActivity() instanceof BaseActivity ? (LoadingDialog) ((BaseActivity) getActivity()).getLoadingDialog() : null;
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

    /** The trade server's error message (21009) in a dialog. */
    public void showErrorMessage(String message) {
        showMessage(message);
    }

    /** A dialog telling of a failed request: type 1 a time-out, others a broken connection. */
    public void showNetErrorDialog(int type) {
        showMessage(type == 1 ? "网络连接超时，请重试。" : "网络连接异常，请重试。");
    }

    /** A message in a dialog with a confirm button. */
    public void promptTrade(String message) {
        showTradeDialog(message);
    }

    public void showMessage(String message) {
        showTradeDialog(message);
    }

    /** A message in a dialog; with finishOnConfirm the screen closes when it is confirmed. */
    public void showMessage(String message, boolean finishOnConfirm) {
        if (getActivity() instanceof DelegateBaseActivity) {
            ((DelegateBaseActivity) getActivity()).showMessage(message, finishOnConfirm);
        } else {
            showMessage(message);
        }
    }

    /** The dialog of promptTrade and showMessage (either may be overridden to call the other). */
    private void showTradeDialog(String message) {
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
