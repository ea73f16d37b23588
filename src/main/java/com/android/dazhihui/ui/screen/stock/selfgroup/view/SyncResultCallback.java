/*
 * Reports a sync result through the LimitCheckCallback it is built with. Each outcome shows one
 * long toast on that callback's activity, with either success or network-failure text, and changes
 * nothing else.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;

final class SyncResultCallback extends SelfGroupCallback {
    final LimitCheckCallback parent;

    SyncResultCallback(LimitCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess(Object result) {
        Toast.makeText(this.parent.activity, "同步成功！", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onFailure(Object result) {
        Toast.makeText(this.parent.activity, "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }
}
