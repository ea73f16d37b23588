package com.android.dazhihui.ui.screen.stock.menu;

import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;

/**
 * Looks up funId in the cached groups. It assumes menu.groups was already set, since findItem
 * fails on null.
 */
public final class FunctionMenu$2 implements RequestTask.Action {
    final FunctionMenu menu;
    final String funId;

    public FunctionMenu$2(FunctionMenu functionMenu, String str) {
        this.menu = functionMenu;
        this.funId = str;
    }

    @Override
    public final void run(QueryCallback t) {
        t.onResult(FunctionMenu.findItem(this.funId, this.menu.groups));
    }
}
