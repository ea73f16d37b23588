/*
 * Base page that routes network requests and their results, lifecycle tasks, toasts, dialogs and
 * permission results for its subclasses. Requests go through requestAdapter, which forwards
 * responses, timeouts and network errors to the overridable handleResponse, handleTimeout and
 * netException, but only while the host activity exists and is not finishing. Auto-refresh starts
 * when the page is resumed and visible, or when it is made visible. It stops on onStop, when the
 * page is hidden, or through stopRequests. Before requests restart, the page picks up the current
 * LookFace and ScreenMode from the shared settings.
 */
package com.android.dazhihui.ui.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.callback.LifecycleCallback;
import com.android.dazhihui.base.callback.LifecycleManager;
import com.android.dazhihui.presenter.Presenter;
import com.android.dazhihui.view.ViewCallback;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.PermissionRequester;

import java.util.List;

public abstract class BaseFragment<P extends Presenter> extends Fragment
        implements ViewCallback, ResponseListener, IRequestAdapterListener {
    /**
     * 当前Fragment的参数
     */
    protected Bundle arguments;
    /**
     * 当前页面的下标
     */
    protected int pageIndex;
    /**
     * Refreshed from the AppConfig2 settings by syncActivityState. The field is public, so other
     * code can also read or replace it directly.
     */
    public LookFace activityCallback;
    public ScreenMode screenCallback;
    /**
     * 父级管理者
     */
    protected BaseFragment parentPage;
    public P presenter;
    public PermissionRequester permissionHelper;
    private Toast toast;
    /**
     * Created only by addTask and set back to null in onDestroy, so a later addTask would start a
     * fresh manager.
     */
    private LifecycleManager lifecycleManager = null;
    /**
     * The three callbacks are final here. Subclasses react by overriding handleResponse,
     * handleTimeout and netException instead. Each callback drops the result when the activity is
     * null or finishing.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public final void handleResponseEx(RequestHandle _requestHandle, Response _response) {
            if (BaseFragment.this.getActivity() != null && !BaseFragment.this.getActivity().isFinishing()) {
                BaseFragment.this.handleResponse(_requestHandle, _response);
            }
        }

        @Override
        public final void netExceptionEx(RequestHandle _requestHandle, Exception _exception) {
            if (BaseFragment.this.getActivity() != null && !BaseFragment.this.getActivity().isFinishing()) {
                BaseFragment.this.netException(_requestHandle, _exception);
            }
        }

        @Override
        public final void handleTimeoutEx(RequestHandle _requestHandle) {
            if (BaseFragment.this.getActivity() != null && !BaseFragment.this.getActivity().isFinishing()) {
                BaseFragment.this.handleTimeout(_requestHandle);
            }
        }
    };

    @Override
    public void onResume() {
        syncActivityState();
        syncScreenState();
        // isVisible() is false while the fragment is hidden or has no attached view. Such a
        // resumed page does not start auto-refresh here; setUserVisibleHint or startRequests
        // starts it later.
        if (isVisible() && getUserVisibleHint()) {
            requestAdapter.startAutoRequestPeriod();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only the presenter and the lifecycle tasks pause here. requestAdapter is stopped later,
        // in onStop.
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }

        if (lifecycleManager != null) {
            lifecycleManager.pause();
        }
    }

    @Override
    public void onStop() {
        requestAdapter.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // 清空所有请求
        requestAdapter.destory();
        if (presenter != null) {
            presenter.detach();
        }
        if (lifecycleManager != null) {
            lifecycleManager.destroy();
            // Nulled after destroy, so no later pause or destroy call reaches the old manager.
            lifecycleManager = null;
        }
        super.onDestroy();

    }

    public void onLayoutReady() {
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden change down to every non-null child fragment. The list itself may be
        // null, which is checked.
        FragmentManager cfm = getChildFragmentManager();
        List<Fragment> fragments = cfm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onHiddenChanged(hidden);
                }
            }
        }
    }

    /**
     * Adds a lifecycle callback and creates the manager on first use. Tasks are then paused in
     * onPause and destroyed in onDestroy.
     */
    protected final void addTask(LifecycleCallback _callback) {
        if (lifecycleManager == null) {
            lifecycleManager = new LifecycleManager();
        }
        lifecycleManager.add(_callback);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible re-reads the shared LookFace and ScreenMode before restarting
        // auto-refresh, and becoming hidden stops it. This branch runs whether or not the fragment
        // is resumed.
        if (isVisibleToUser) {
            syncActivityState();
            syncScreenState();
            this.requestAdapter.startAutoRequestPeriod();
        } else {
            this.requestAdapter.stop();
        }
    }

    public final void setBundleArgs(Bundle _args) {
        this.arguments = _args;
    }

    public final Bundle getArgs() {
        return this.arguments;
    }

    /**
     * 停止前台请求
     */
    public void stopRequests() {
        requestAdapter.stop();
    }

    /**
     * 当前页面开始请求
     */
    public void startRequests() {
        // Follows the same sequence as the visible branch of setUserVisibleHint: sync both
        // callbacks, then restart the periodic requests.
        syncActivityState();
        syncScreenState();
        requestAdapter.startAutoRequestPeriod();
    }

    /**
     * 清空所有请求
     */
    public final void clearRequests() {
        requestAdapter.clearRequest();
    }

    /**
     * 开启自动刷新
     */
    public final void startAutoRequests() {
        requestAdapter.startAutoRequestPeriod();
    }

    public void onVisibilityChanged(boolean _visible) {
    }

    /** The host shows this page again (a tab switched to it): its requests start again. */
    public void onFragmentShow() {
        startRequests();
        onVisibilityChanged(true);
    }

    /** The host hides this page (a tab switched away, or the screen closing): its requests stop. */
    public void onFragmentHide() {
        stopRequests();
        onVisibilityChanged(false);
    }

    public void onDataRefresh() {
    }

    /** Asks the server again for what the page shows (a host's refresh button, or the page shown again). */
    public void refresh() {
    }

    public void onLoadingEnd() {
    }

    public void onPageChanged(int _index) {
    }

    public void showToastRes(int resId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getString(resId) != null) {
                // A single Toast is reused. The first call creates it, and later calls replace its
                // text and show it again.
                if (toast == null) {
                    toast = Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT);
                } else {
                    toast.setText(getString(resId));
                }
                toast.show();
            }
        }
    }

    /**
     * 弹出Toast
     */
    public final void showToast(String message) {
        // Shows nothing for a null message or a missing or finishing activity. Otherwise it shares
        // the reused Toast with showToastRes.
        if (getActivity() != null && !getActivity().isFinishing() && message != null) {
            if (toast == null) {
                toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }

            toast.show();
        }
    }

    /**
     * 获取一个父级的Frament类型
     */
    public final BaseFragment getParentPage() {
        return this.parentPage;
    }

    @Override
    public void handleResponse(RequestHandle _requestHandle, Response _response) {
    }

    @Override
    public void handleTimeout(RequestHandle _requestHandle) {
    }

    @Override
    public void netException(RequestHandle _requestHandle, Exception _exception) {
    }

    /**
     * 默认停止请求，子类可重写
     */
    public void onStopRequests() {
        // Delegates to stopRequests, so any override of that method also runs here, such as the
        // advert pausing in AdvertBaseFragment.
        stopRequests();
    }

    /**
     * 获取自身当前标识
     */
    public final int getPageIndex() {
        return this.pageIndex;
    }

    @Override
    public void registRequestListener(RequestHandle _requestHandle) {
        this.requestAdapter.registRequestListener(_requestHandle);
    }

    @Override
    public void sendRequest(RequestHandle _requestHandle) {
        this.requestAdapter.sendRequest(_requestHandle);
    }

    /**
     * 发起一个带有Loading提示的请求
     */
    public void sendRequestWithLoading(RequestHandle requestHandle, boolean isShowLoading) {
        sendRequest(requestHandle);
        // The request is always sent. The loading dialog appears only when this fragment's
        // activity is the app's current activity, and the cast requires that activity to be a
        // BaseActivity.
        if (isShowLoading && getActivity() == AppContext.getInstance().getCurrentActivity()) {
            ((BaseActivity) getActivity()).getLoadingDialog().show();
        }
    }


    @Override
    public void removeRequest(RequestHandle _requestHandle) {
        this.requestAdapter.removeRequest(_requestHandle);
    }

    @Override
    public void setAutoRequest(RequestHandle _requestHandle) {
        this.requestAdapter.setAutoRequest(_requestHandle);
    }

    @Override
    public void setAutoRequestPeriod(long _period) {
        this.requestAdapter.setAutoRequestPeriod(_period);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result callbacks go to permissionHelper only when one has been set; otherwise only
        // the superclass sees them.
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(requestCode, resultCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onResultReceived(int requestCode, int resultCode) {

    }

    public void syncActivityState() {
        LookFace pager = AppConfig2.getSettings().lookFace;
        // Acts only when the settings hold a non-null LookFace that differs from the current one.
        // setActivityCallback runs first, then the field is assigned again here. As a result, an
        // override of setActivityCallback that does not store the value still ends with the new
        // callback.
        if (pager != null && pager != activityCallback) {
            setActivityCallback(pager);
            activityCallback = pager;
        }
    }

    public void setActivityCallback(LookFace _callback) {
        if (_callback != null && _callback != activityCallback) {
            this.activityCallback = _callback;
        }
    }

    public final void syncScreenState() {
        ScreenMode page = AppConfig2.getSettings().screenMode;
        // Follows the same pattern as syncActivityState for the shared ScreenMode; a null setting
        // keeps the current callback.
        if (page != null && page != screenCallback) {
            setScreenCallback(page);
            screenCallback = page;
        }
    }

    public void setScreenCallback(ScreenMode _callback) {
        if (_callback != null && _callback != screenCallback) {
            this.screenCallback = _callback;
        }
    }

    public void showDialogMessage(String message) {
        final BaseDialog dialog = new BaseDialog();
        dialog.content = message;
        // Uses the confirm label from resources with a null listener. showIfAttached receives
        // getActivity(), which is null once the fragment is detached.
        dialog.setConfirmButton(getResources().getString(R.string.confirm), null);
        dialog.showIfAttached(getActivity());
    }

    /**
     * Empty title, confirm or cancel text leaves that part out. cancelListener runs on the cancel
     * button and, as the dismiss listener, when the dialog is cancelled another way.
     */
    public final void showConfirmDialog(String title, String message, String confirmText, String cancelText, BaseDialog.DialogListener confirmListener, BaseDialog.DialogListener cancelListener) {
        final BaseDialog dialog = new BaseDialog();
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.content = message;
        if (!TextUtils.isEmpty(confirmText)) {
            dialog.setConfirmButton(confirmText, confirmListener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setCancelButton(cancelText, cancelListener);
        }
        // Even when cancelText is empty, a non-null cancelListener still becomes the dismiss
        // listener.
        if (cancelListener != null) {
            dialog.dismissListener = cancelListener;
        }
        dialog.showIfAttached(getActivity());
    }

    @Override
    public void showMsg(String msg) {
        showToast(msg);
    }

    @Override
    public void showMsg(int id) {
        // Resolves the id to text, then goes through showToast with its activity and null checks.
        showToast(getString(id));
    }

    @Override
    public void displayDialog(String message) {
        showDialogMessage(message);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public View getContentView() {
        // By default there is no content view, so callers must handle null.
        return null;
    }

    /** Opens screen with extras (may be null) from this page's activity. */
    public void startActivity(Class<?> screen, Bundle extras) {
        // Does nothing while detached, because the Intent needs the activity as its Context.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Calls Fragment's own startActivity(Intent), not this overload.
        startActivity(intent);
    }
}
