/*
 * Dialog cancel callback that sets the detail screen's request serial send_no back to 1 without
 * sending anything.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;

final class CancelListener implements BaseDialog.DialogListener
{
	final FundsCommitmentDetail detail;

	CancelListener(FundsCommitmentDetail detail)
	{
		this.detail = detail;
	}

	@Override
	public void onListener()
	{
		detail.send_no = 1;
	}

}
