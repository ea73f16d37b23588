package com.android.dazhihui.ui.screen.stock.menu;

import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.List;

/**
 * Caches the freshly loaded groups on the menu, then resolves funId against them.
 */
public final class FunctionMenu$1 implements RequestTask.Transformer {
    final FunctionMenu menu;
    final String funId;

    public FunctionMenu$1(FunctionMenu functionMenu, String str) {
        this.menu = functionMenu;
        this.funId = str;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object transform(Object t) {
        List<List<FunctionItemInfo>> groups = (List<List<FunctionItemInfo>>) t;
        // Stored before the lookup, so later queries can reuse the groups without a reload.
        this.menu.groups = groups;
        return FunctionMenu.findItem(this.funId, groups);
    }
}
