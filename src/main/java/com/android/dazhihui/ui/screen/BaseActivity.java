package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens: onCreate hands on to init, the look is applied through changeLookFace after it.
 */
public abstract class BaseActivity extends FragmentActivity
        implements ResponseListener, IRequestAdapterListener {
    protected LookFace lookFace = LookFace.WHITE;
    private LoadingDialog loadingDialog;
    /** The request sent with the loading dialog shown; its answer closes the dialog. */
    private RequestHandle loadingRequest;
    private Toast toast;
    /** Told of every touch on the screen (the trade pages restart their idle watch with it). */
    private final List<TouchListener> touchListeners = new ArrayList<TouchListener>();

    /**
     * The screen's requests: the answers reach handleResponse, handleTimeout and netException
     * while the screen is not finishing.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public final void handleResponseEx(RequestHandle request, Response response) {
            dismissLoadingDialog(request);
            if (!isFinishing()) {
                BaseActivity.this.handleResponse(request, response);
            }
        }

        @Override
        public final void handleTimeoutEx(RequestHandle request) {
            dismissLoadingDialog(request);
            if (!isFinishing()) {
                BaseActivity.this.handleTimeout(request);
            }
        }

        @Override
        public final void netExceptionEx(RequestHandle request, Exception e) {
            dismissLoadingDialog(request);
            if (!isFinishing()) {
                BaseActivity.this.netException(request, e);
            }
        }
    };

    /** A part of the screen that wants to hear of each touch or click. */
    public interface TouchListener {
        void clearSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DzhApplication.addScreen(this);
        // A screen in the making is the one in front for the dialogs its init shows.
        AppContext.getInstance().setCurrentActivity(this);
        init(savedInstanceState);
    }

    /** The look is applied once the screen's onCreate is done, so the screens that build their views there have them. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        changeLookFace(lookFace);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared context serves the screen in front to the code that shows dialogs and toasts.
        AppContext.getInstance().setCurrentActivity(this);
        setLookFace();
        requestAdapter.startAutoRequestPeriod();
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestAdapter.stop();
    }

    @Override
    protected void onDestroy() {
        requestAdapter.destory();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DzhApplication.removeScreen(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        onFinish();
        super.finish();
    }

    /**
     * Runs as the screen finishes: the last screen of the task hands over to the main screen, so
     * that closing it does not leave the app.
     */
    protected void onFinish() {
        if (isTaskRoot() && !(this instanceof MainScreen) && !(this instanceof InitScreen)) {
            startActivity(new Intent(this, MainScreen.class));
        }
    }

    /** Takes the look chosen in the settings when it differs from the screen's. */
    public void setLookFace() {
        LookFace face = AppConfig2.getSettings().lookFace;
        if (face != null && face != lookFace) {
            changeLookFace(face);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (TouchListener listener : new ArrayList<TouchListener>(touchListeners)) {
                listener.clearSession();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerTouchOrClickListener(TouchListener listener) {
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    /** A permission request of a screen (util.PermissionRequester): asks, explains a refusal, hears the answer. */
    public interface PermissionHandler {
        void requestPermissions();

        Object buildRationaleDialog(List<String> deniedPermissions, boolean allowCancel);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    protected PermissionHandler permissionUtil;

    /** The permission request running for this screen (its answer comes to onRequestPermissionsResult). */
    public PermissionHandler getPermissionUtil() {
        return permissionUtil;
    }

    public void setPermissionUtil(PermissionHandler permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtil != null) {
            permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a pushed message in front of this screen: its title and text, "查看" runs the option's
     * positive listener and "关闭" its negative one (either may be null).
     */
    public void showPushDialog(final com.android.dazhihui.ui.screen.dialog.DialogOption option) {
        if (isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle(option.title)
                .setMessage(option.subtitle)
                .setPositiveButton("查看", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (option.positiveListener != null) {
                            option.positiveListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (option.negativeListener != null) {
                            option.negativeListener.onClick(null);
                        }
                    }
                })
                .show();
    }

    /** Whether something watches the touches of this screen (the trade pages' idle watch). */
    public boolean hasTouchListener() {
        return !touchListeners.isEmpty();
    }

    public void unRegisterTouchOrClickListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Builds the screen; subclasses set their content here.
     */
    protected void init(Bundle savedInstanceState) {
    }

    protected void changeLookFace(LookFace lookFace) {
        this.lookFace = lookFace;
    }

    public Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
        }
        return loadingDialog;
    }

    @Override
    public void registRequestListener(RequestHandle request) {
        requestAdapter.registRequestListener(request);
    }

    @Override
    public void sendRequest(RequestHandle request) {
        requestAdapter.sendRequest(request);
    }

    private void dismissLoadingDialog(RequestHandle request) {
        if (request == loadingRequest && loadingDialog != null && loadingDialog.isShowing()) {
            loadingRequest = null;
            loadingDialog.dismiss();
        }
    }

    /** Sends the request and, when asked, shows the loading dialog until the answer comes. */
    public void sendRequestWithLoading(RequestHandle request, boolean showLoading) {
        sendRequest(request);
        if (showLoading && !isFinishing()) {
            loadingRequest = request;
            getLoadingDialog().show();
        }
    }

    @Override
    public void removeRequest(RequestHandle request) {
        requestAdapter.removeRequest(request);
    }

    @Override
    public void setAutoRequest(RequestHandle request) {
        requestAdapter.setAutoRequest(request);
    }

    @Override
    public void setAutoRequestPeriod(long period) {
        requestAdapter.setAutoRequestPeriod(period);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
    }

    @Override
    public void handleTimeout(RequestHandle request) {
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
    }

    /** One toast is reused, so quick messages replace each other. */
    public void showShortToast(String message) {
        if (message == null || isFinishing()) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public void startActivity(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    public void startActivity(Class<?> screen, Bundle extras) {
        Intent intent = new Intent(this, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void startScreen(Class<?> screen) {
        startActivity(screen);
    }

    public void startScreenWithBundle(Class<?> screen, Bundle extras) {
        startActivity(screen, extras);
    }
}
