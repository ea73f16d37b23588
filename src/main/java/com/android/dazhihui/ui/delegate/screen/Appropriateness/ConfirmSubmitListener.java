package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.text.TextUtils;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 确定交卷的点击事件。
 */
final class ConfirmSubmitListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	final String detail;
	final String flag;
	final String extra;
	
	ConfirmSubmitListener(ApproriatenessTest approriatenessTest, String submitDetail, String submitFlag, String submitExtra) {
		this.test = approriatenessTest;
		this.detail = submitDetail;
		this.flag = submitFlag;
		this.extra = submitExtra;
	}

	@Override
	public final void onListener() {
		// Uses the second entry, index 1, of codes, names and values. Those arrays must hold at
		// least two items.
		if (TextUtils.isEmpty(detail)) {
			test.submitWithoutPrompt(flag, test.codes[1], test.names[1], test.values[1], extra);
		} else {
			test.submitWithPrompt(flag, test.codes[1], detail, test.names[1], test.values[1], extra);
		}
	}
}
