/*
 * Closes the new-stock popup when its cancel control is tapped. It stores no date, so the popup
 * may appear again on a later answer.
 */
package com.android.dazhihui;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissListener implements View.OnClickListener {
	
    final DispatchManager manager;
    final PopupWindow window;
    
    PopupDismissListener(DispatchManager manager, PopupWindow window) {
      this.manager = manager;
      this.window = window;
    }

    @Override
    public final void onClick(View v) {
      if (this.window.isShowing()) {
        this.window.dismiss();
      }
    }
}
