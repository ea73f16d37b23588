/*
 * Base for trade fragments that hooks into three shared sources when its activity is created: the
 * host BaseActivity's touch/click listeners, NetworkManager listeners, and the single
 * LookFaceManager listener slot. All three are released in onDestroy. Requests can be sent with a
 * loading dialog, which is dismissed on a response, an exception or a timeout. Each time the
 * fragment is shown, it re-registers the touch and network listeners after 100 ms. A visible page
 * refreshes the look face at most once per 5 seconds.
 */
package com.android.dazhihui.ui.delegate.newtrade.screen;

import android.os.Bundle;
import android.os.Handler;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.mall.LookFaceManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.Hashtable;
import java.util.Vector;

public class NewTradeBaseFragment extends DelegateBaseFragment implements NetworkManager.NetworkListener, LookFaceManager.LookFaceListener, BaseActivity.TouchListener {

    Handler handler = new Handler();
    /**
     * Starts at 0, so the first visible call always passes the 5-second check.
     */
    long lastCheckTime;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            NewTradeBaseFragment fragment = NewTradeBaseFragment.this;
            // The runnable fires 100 ms after posting, and the fragment may be detached by then,
            // when getActivity() would be null.
            if (fragment.isAdded()) {
                ((BaseActivity) fragment.getActivity()).registerTouchOrClickListener(fragment);
                NetworkManager.getInstance().addListener(fragment);
            }
        }
    };
    private Vector<Hashtable<String, String>> records = new Vector<Hashtable<String, String>>();

    public final void sendRequestWithDialog(RequestHandle handle, boolean showLoadingDialog) {
        // When accounts are not ready, nothing is sent and no dialog is shown.
        if (!AccountRequests.isReady()) {
            return;
        }

        sendRequest(handle);
        // The dialog appears only while the host activity is the app's current activity, so a
        // background fragment does not pop one up.
        if (showLoadingDialog && getActivity() == AppContext.getInstance().getCurrentActivity()) {
            getLoadingDialog().show();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // Skipped once the fragment is detached.
        if (isAdded() && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        if (isAdded() && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (isAdded() && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).registerTouchOrClickListener(this);
        NetworkManager pool = NetworkManager.getInstance();
        pool.addListener(this);
        LookFaceManager manager = LookFaceManager.getInstance();
        // A single listener slot: attaching another fragment replaces this one, and onDestroy
        // clears it only while this fragment still holds it.
        manager.listener = this;
    }

    @Override
    public void onEmptyCallback() {

    }

    @Override
    public void onNetworkChanged(boolean connected) {
    }

    public final void showMessageDialog(String content) {
        BaseDialog dialog = new BaseDialog();
        dialog.content = content;
        dialog.setConfirmButton("确定", null);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).unRegisterTouchOrClickListener(this);
        NetworkManager pool = NetworkManager.getInstance();
        pool.removeListener(this);
        LookFaceManager lfm = LookFaceManager.getInstance();
        // Clears the slot only if another fragment has not taken it since.
        if (lfm.listener == this) {
            lfm.listener = null;
        }
        super.onDestroy();
    }

    /**
     * Unlike onDestroy, this leaves the LookFaceManager slot as it is. It does nothing when the
     * fragment is not added.
     */
    public final void unregisterListeners() {

        if (isAdded()) {
            ((BaseActivity) getActivity()).unRegisterTouchOrClickListener(this);
            NetworkManager pool = NetworkManager.getInstance();
            pool.removeListener(this);
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Delayed rather than run at once, so registration happens after the show settles;
        // refreshRunnable checks isAdded before using the activity.
        handler.postDelayed(refreshRunnable, 100l);
    }

    @Override
    public final void clearSession() {
        IdleMonitor.getInstance(getActivity()).startMonitoring();
    }

    public final void onPageVisible(boolean isVisible) {
        if (isVisible) {
            // Example: with the last check at 1000 ms and now at 4000 ms, the 3000 ms gap returns
            // early without touching the timestamp. At 7000 ms the 6000 ms gap passes, the refresh
            // runs if a trade session is active, and the timestamp becomes 7000 either way.
            long checkTime = System.currentTimeMillis() - lastCheckTime;
            if (checkTime <= 5000) {
                return;
            }

            boolean hasTradeSession = TradeSession.isActive();
            if (hasTradeSession) {
                LookFaceManager.getInstance().refresh(false);
            }
            lastCheckTime = System.currentTimeMillis();
        }
    }
}
