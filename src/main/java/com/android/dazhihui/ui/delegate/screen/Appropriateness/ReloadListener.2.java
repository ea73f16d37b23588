package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 重新获取题目的点击事件。
 */
final class ReloadListener implements BaseDialog.DialogListener {

	/**
	 * Reloads the questions when the dialog button is pressed.
	 */
	final ApproriatenessTest test;
	
	ReloadListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onListener() {
		test.loadQuestions();
	}
}
