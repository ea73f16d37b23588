/*
 * Holds one shared login state and dispatches it to registered LoginListener objects. Both
 * addListener and notifyListener decide the callback the same way: if AppDatabase reports the
 * privacy agreement as accepted, the listener gets onLoginChecked with the loggedIn flag;
 * otherwise it gets onLoginRequired. The static isLoggedIn answers from that privacy flag alone
 * and does not read loggedIn.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态分发器。
 */

public final class LoginGate {

    // ============================== 单例 ==============================
    public static LoginGate getInstance() {
        // Returns the single eagerly created instance, so every caller shares the same loggedIn
        // flag and listener list.
        return INSTANCE;
    }

    /**
     * Created during class initialisation, so getInstance needs no locking.
     */
    private static final LoginGate INSTANCE = new LoginGate();

    /**
     * Private so INSTANCE stays the only object.
     */
    private LoginGate() {
    }

    // ============================== 数据定义 ==============================
    public boolean loggedIn = true;

    /**
     * Public and mutable; addListener appends without checking for duplicates, so adding the same
     * listener twice stores it twice.
     */
    public List<LoginListener> listeners = new ArrayList<>();

    // ============================== 添加监听器 ==============================
    public final void addListener(LoginListener listener) {
        // The listener is stored before its first callback runs, so it is already in the list if
        // that callback inspects listeners.
        listeners.add(listener);

        // Delivers the current state at once instead of waiting for a later notifyListener call.
        if (AppDatabase.getInstance().isPrivacyAgreed()) listener.onLoginChecked(loggedIn);
        else listener.onLoginRequired();
    }

    // ============================== 校验登录 ==============================

    /**
     * 检查是否登录。
     */
    public static boolean isLoggedIn() {
        // The result comes only from the privacy-agreement flag; loggedIn does not affect it.
        return AppDatabase.getInstance().isPrivacyAgreed();
    }

    /**
     * Runs the same decision as addListener for a single listener without adding it to the list.
     */
    public final void notifyListener(LoginListener listener) {
        if (AppDatabase.getInstance().isPrivacyAgreed()) listener.onLoginChecked(loggedIn);
        else listener.onLoginRequired();
    }
    // ============================== 内部接口 ==============================

    public interface LoginListener {
        /**
         * 要求登录时回调这个方法
         */
        void onLoginRequired();

        /**
         * 校验登录时回调这个方法
         */
        void onLoginChecked(boolean isLogin);
    }
}
