/*
 * Dialog callback that sets result code 1 on the test screen and then finishes it, so the calling
 * screen receives that result.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

final class CloseWithResultListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	
	CloseWithResultListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onListener() {
		test.setResult(1);
		test.finish();
	}
}
