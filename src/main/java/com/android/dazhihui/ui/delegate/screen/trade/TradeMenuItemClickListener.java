/*
 * Routes a tap on a menu item. When logged in under session mode 0, it opens either the
 * icon-function edit screen or the function at the tapped position; otherwise it hands off to
 * login handling. The position indexes the menu adapter's functionIds or menuNames array,
 * depending on whether editable main functions are supported.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;

final class TradeMenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final TradeMenuGpNew menu;

    TradeMenuItemClickListener(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (TradeSession.isLoggedIn() && TradeSession.sessionMode == 0) {
            // When login info arrives separately, taps are ignored until the menu's infoReady flag
            // is set.
            if (AppConfig.isSupportLoginMsgSeparate() && !this.menu.infoReady) {
                return;
            }
            if (AppConfig.isSupportTradeMainFunctionsEditable()) {
                // The trade_function_id_11 entry opens the edit screen for a result with request
                // code 17 instead of opening a function.
                if (this.menu.menuAdapter.functionIds[position].equals(this.menu.getResources().getString(R.string.trade_function_id_11))) {
                    Intent intent = new Intent();
                    intent.setClass(this.menu.getActivity(), TradeMainIconFunctionEditScreen.class);
                    this.menu.startActivityForResult(intent, 17);
                    return;
                }
                TradeSession.openFunction((BaseActivity) this.menu.getActivity(), this.menu.menuAdapter.functionIds[position]);
                return;
            }
            // When functions can't be edited, the menu name at the same position is used instead of
            // the function id.
            TradeSession.openMenuFunction((BaseActivity) this.menu.getActivity(), this.menu.menuAdapter.menuNames[position]);
            return;
        }
        // Reached when not logged in, or when logged in under a nonzero session mode.
        TradeSession.handleNotLogin(0);
    }
}
