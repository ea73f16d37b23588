/*
 * Dialog callback that unchecks every option of every loaded question and then refreshes the list.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 重置答案的点击事件。
 */
final class ResetAnswersListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	
	ResetAnswersListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onListener() {
		for (LevelConfig queue : test.levels) {
			// Each question gets a new all-false array sized by its score, so a score of 4 yields
			// four unchecked options.
			boolean[] checked = new boolean[queue.score];
			for (int i = 0; i < queue.score; i++) {
				checked[i] = false;
			}
			queue.checked = checked;
		}
		test.adapter.notifyDataSetChanged();
	}
}
