/*
 * Handles the continue button: at stage "1" it ends the flow like a close, clearing the message
 * and resetting the manager; at any other stage it lets the manager proceed.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

final class ContinueListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	ContinueListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		if(manager.stage.equals("1")) {
			if(manager.listener != null && manager.activity != null && !manager.activity.isFinishing()) {
				manager.listener.showMessage(null);
			}
			manager.reset();
		}
		else {
			manager.proceed();
		}
	}
}
