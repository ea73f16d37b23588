package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Lets the manager's flow go on by calling proceed().
 */
final class ReloadListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	ReloadListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		manager.proceed();
	}
}
