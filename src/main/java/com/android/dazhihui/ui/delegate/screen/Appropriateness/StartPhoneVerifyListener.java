/*
 * Dialog callback that shows a phone verification dialog when the alternate manager reports itself
 * active for this test. Otherwise it reloads the test's questions.
 */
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
		if (AppropriatenessManager.getAltInstance().isActiveFor(test)) {
			// The verifier is built only once and reused on later clicks, so its token, phone,
			// preset text and callback all come from that first build.
			if (test.verifyHelper == null) {
				test.verifyHelper = new PhoneVerifier(test.token, phone);
				test.verifyHelper.presetPhone = AppropriatenessManager.getAltInstance().getWarningText();
				test.verifyHelper.callback = test;
			}
			test.verifyHelper.showDialog();
		} else {
			test.requestQuestions();
		}
	}
}
