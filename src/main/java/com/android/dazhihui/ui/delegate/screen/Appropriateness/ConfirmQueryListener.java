package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.text.TextUtils;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 重新查询的点击事件。
 */
final class ConfirmQueryListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	final String flag;
	final String code;
	final String detail;
	
	ConfirmQueryListener(ApproriatenessTest approriatenessTest, String queryFlag, String queryCode, String queryDetail) {
		this.test = approriatenessTest;
		this.flag = queryFlag;
		this.code = queryCode;
		this.detail = queryDetail;
	}

	@Override
	public final void onListener() {
		// With flag "1", the product is queried at level "7" first. An empty detail then reloads
		// the questions; otherwise the first display type is submitted with a prompt.
		if (flag.equals("1")) {
			AppropriatenessManager.getAltInstance().queryProductWithLevel("7", code);
		}
		if (TextUtils.isEmpty(detail)) {
			test.requestQuestions();
		} else {
			test.showConfirmDialog(flag, test.xianShiLeiXingTab[0], detail, "", "", "");
		}
	}
}
