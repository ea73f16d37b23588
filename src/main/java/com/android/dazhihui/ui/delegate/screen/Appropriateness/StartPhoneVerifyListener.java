package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 启动电话验证的点击事件。
 */
final class StartPhoneVerifyListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	final String phone;
	
	StartPhoneVerifyListener(ApproriatenessTest approriatenessTest, String phoneNumber) {
		this.test = approriatenessTest;
		this.phone = phoneNumber;
	}

	@Override
	public final void onListener() {
		// The verifier is created once and reused on later presses. If the manager is not active
		// for this test, the questions reload instead.
		if (AppropriatenessManager.getAltInstance().isActiveFor(test)) {
			if (test.phoneVerifier == null) {
				test.phoneVerifier = new PhoneVerifier(test.context, phone);
				test.phoneVerifier.presetPhone = AppropriatenessManager.getAltInstance().getWarningText();
				test.phoneVerifier.callback = test;
			}
			test.phoneVerifier.showDialog();
		} else {
			test.loadQuestions();
		}
	}
}
