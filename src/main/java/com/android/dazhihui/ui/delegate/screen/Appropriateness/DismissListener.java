/*
 * On dismiss, clears the caller's message and resets the manager, but only while a listener is set
 * and the activity is not finishing; otherwise nothing changes.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

final class DismissListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	DismissListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		if(manager.listener != null && manager.activity != null && !manager.activity.isFinishing()) {
			manager.listener.showMessage(null);
			manager.reset();
		}
	}
}
