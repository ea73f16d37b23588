package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Lets the manager's flow go on by calling proceed().
 * 重新获取题目的点击事件: built for the test screen, it reloads the questions instead.
 */
final class ReloadListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	/**
	 * Reloads the questions when the dialog button is pressed.
	 */
	final ApproriatenessTest test;

	ReloadListener(AppropriatenessManager mgr) {
		manager = mgr;
		test = null;
	}

	ReloadListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
		manager = null;
	}

	@Override
	public void onListener() {
		if (test != null) {
			test.requestQuestions();
			return;
		}
		manager.proceed();
	}
}
