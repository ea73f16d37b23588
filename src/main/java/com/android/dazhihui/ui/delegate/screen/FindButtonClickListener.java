/*
 * Handles taps on the find-account and find-password buttons by looking up a function menu item
 * and handing the result to a FindButtonCallback. The button id is mapped to a function id string.
 * A request task is then built either from the cached menu groups or by loading the groups and
 * then fetching. The callback, which keeps the tapped view, is subscribed to that task.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.Dialogs;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.screen.stock.menu.FunctionMenu;
import com.android.dazhihui.ui.screen.stock.menu.FunctionMenu.CachedGroupsTask;
import com.android.dazhihui.ui.screen.stock.menu.FunctionMenu.FetchGroupsTask;
import com.android.dazhihui.ui.screen.stock.menu.FunctionMenu.LoadGroupsTask;

final class FindButtonClickListener implements View.OnClickListener {
    final TradeLogin login;

    FindButtonClickListener(TradeLogin tradeLogin) {
        this.login = tradeLogin;
    }

    @Override
    public final void onClick(View view) {
        // Example: btnFindAccount maps to 22003 and btnFindPsw to 22004. Any other view maps to 0,
        // which is passed on as the string "0".
        int functionId = view.getId() == R.id.btnFindAccount ? 22003 : view.getId() == R.id.btnFindPsw ? 22004 : 0;
        FunctionMenu instance = FunctionMenu.InstanceHolder.getInstance();
        String valueOf = String.valueOf(functionId);
        TradeLogin tradeLogin = this.login;
        RequestTask task;
        // Reuse cached menu groups when present, otherwise load them behind a progress dialog first.
        if (instance.groups == null || instance.groups.isEmpty()) {
            // The fetch step is chained after the load step with then. The progress dialog comes
            // from Dialogs.showLoading on the login screen.
            task = RequestTask.create(new LoadGroupsTask(instance, Dialogs.showLoading(tradeLogin))).then(new FetchGroupsTask(instance, valueOf));
        } else {
            task = RequestTask.create(new CachedGroupsTask(instance, valueOf));
        }
        task.subscribe(new FindButtonCallback(this, view));
    }
}
