package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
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
    	// Marks the return for the fund entrust screen before finish, as the screen's own exits do.
    	FundEntrust.returnFlag = 1;
    	test.finish();
	}
}
