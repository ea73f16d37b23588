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
		// Uses the second entry, index 1, of the display types, titles and contents. Those arrays must hold at
		// least two items.
		if (TextUtils.isEmpty(detail)) {
			test.submitAnswers();
		} else {
			test.showConfirmDialog(flag, test.xianShiLeiXingTab[1], detail, test.biaoTiTab[1], test.neiRongTab[1], extra);
		}
	}
}
