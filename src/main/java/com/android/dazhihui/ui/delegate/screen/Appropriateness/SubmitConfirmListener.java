package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 确定交卷的点击事件。
 */
final class SubmitConfirmListener implements BaseDialog.DialogListener {

	/**
	 * The dialog's confirm button submits the answers through the click listener's test.
	 */
	final SubmitClickListener submitClick;
	
	SubmitConfirmListener(SubmitClickListener submitClickListener) {
		this.submitClick = submitClickListener;
	}

	@Override
	public final void onListener() {
		submitClick.test.submitAnswers();
	}
}
