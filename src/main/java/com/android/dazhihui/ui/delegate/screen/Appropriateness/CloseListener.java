/*
 * Closing the dialog clears the caller's message when a listener is set and the activity is still
 * alive, then always resets the manager.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

final class CloseListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	CloseListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		if(manager.listener != null && manager.activity != null && !manager.activity.isFinishing())
			manager.listener.showMessage(null);
		manager.reset();
	}
}
