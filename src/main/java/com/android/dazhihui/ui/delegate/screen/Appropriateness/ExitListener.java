package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 退出的点击事件。
 */
final class ExitListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	
	ExitListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onListener() {
    	// State is saved before finish so the answers survive leaving the screen.
    	test.saveState();
    	test.finish();
	}
}
