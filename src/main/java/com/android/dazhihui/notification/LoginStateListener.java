package com.android.dazhihui.notification;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.SessionManager;

/**
 * Login callback: connects the web socket when the user is logged in.
 */

public final class LoginStateListener implements SessionManager.LoginListener {
    final WebSocketManager manager;

    public LoginStateListener(WebSocketManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoginChanged(String session) {
        if (UserManager.getInstance().isLogin()) {
            manager.connect();
        }
    }
}
