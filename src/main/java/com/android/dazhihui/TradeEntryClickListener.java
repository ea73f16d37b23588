/*
 * Handles the new-stock popup's main button. It closes the popup if it is showing, then calls
 * TradeSession.openTrade with the context last passed to DispatchManager.requestDispatch.
 */
package com.android.dazhihui;

import android.view.View;
import android.widget.PopupWindow;

import com.android.dazhihui.ui.delegate.model.TradeSession;

final class TradeEntryClickListener implements View.OnClickListener {
	
    final DispatchManager manager;
    final PopupWindow window;
    
    TradeEntryClickListener(DispatchManager manager, PopupWindow window) {
      this.manager = manager;
      this.window = window;
    }

    @Override
    public final void onClick(View view) {
      if (this.window.isShowing()) {
        this.window.dismiss();
      }
      TradeSession.openTrade(this.manager.context, 1, null, 9);
    }
}
