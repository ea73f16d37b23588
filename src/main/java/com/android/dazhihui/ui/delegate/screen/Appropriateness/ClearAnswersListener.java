/*
 * Dialog callback that empties the test's question list, refreshes its adapter so the empty list
 * shows, and then has the test request its status again.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 重做的点击事件。
 */
final class ClearAnswersListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	
	ClearAnswersListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onListener() {
		test.levels.clear();
		test.adapter.notifyDataSetChanged();
		test.requestStatus();
	}
}
