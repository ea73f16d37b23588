/*
 * Dialog callback that makes the test reload its questions. When the stored flag is "1", it first
 * asks the alternate manager instance to query the product at level "7" with the stored code. The
 * flag must not be null, since equals is called on it.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 查询回调的点击事件。
 */
final class ConfirmCallbackListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	final String flag;
	final String code;
	
	ConfirmCallbackListener(ApproriatenessTest approriatenessTest, String callbackFlag, String callbackCode) {
		this.test = approriatenessTest;
		this.flag = callbackFlag;
		this.code = callbackCode;
	}

	@Override
	public final void onListener() {
		if (flag.equals("1")) {
			AppropriatenessManager.getAltInstance().queryProductWithLevel("7", code);
		}
		test.requestQuestions();
	}
}
