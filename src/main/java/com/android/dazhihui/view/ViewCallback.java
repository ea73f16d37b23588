/*
 * Display hooks; CachedRequest shows loading on send and a dialog or message on failure.
 */
package com.android.dazhihui.view;

/**
 * 类的描述：显示提示信息的接口 <br>
 */
public interface ViewCallback {

    void displayDialog(String msg);

    void showMsg(String msg);

    void showMsg(int resId);

    void showLoading();

    void hideLoading();

}
