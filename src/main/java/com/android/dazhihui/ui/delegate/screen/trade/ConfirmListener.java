/*
 * Dialog confirm callback that increments the detail screen's send_no and then resends the 12386
 * commitment request carrying the new value.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;

final class ConfirmListener implements BaseDialog.DialogListener
{
	final FundsCommitmentDetail detail;

	ConfirmListener(FundsCommitmentDetail detail)
	{
		this.detail = detail;
	}

	@Override
	public void onListener()
	{
		detail.send_no++;
		detail.requestCommitment();
	}

}
