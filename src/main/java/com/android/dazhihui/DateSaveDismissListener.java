/*
 * Handles a tap on the new-stock popup's today control. It stores today's date under "xgsgTime"
 * and then closes the popup.
 */
package com.android.dazhihui;

import android.view.View;
import android.widget.PopupWindow;

import com.android.dazhihui.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateSaveDismissListener implements View.OnClickListener {
	
    final DispatchManager manager;
    final PopupWindow window;
    
    DateSaveDismissListener(DispatchManager manager, PopupWindow window) {
      this.manager = manager;
      this.window = window;
    }

    @Override
    public final void onClick(View v) {
      // The date uses the same yyyy-MM-dd pattern that DispatchManager.handleResponse compares
      // against. A different pattern would never match, and the popup would come back on the same
      // day.
      PreferenceStore.getInstance(this.manager.context).putString("xgsgTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
      if (this.window.isShowing()) {
        this.window.dismiss();
      }
    }
  }
