/*
 * Dismiss callback for the protocol-content dialog; like the cancel callback it resets send_no to
 * 1, so a later confirm click sends 1 again.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 对话框消失事件回调(重置流水号)
 */
final class DismissListener implements BaseDialog.DialogListener
{
	final FundsCommitmentDetail detail;

	DismissListener(FundsCommitmentDetail detail)
	{
		this.detail = detail;
	}

	@Override
	public void onListener()
	{
		detail.send_no = 1;
	}
}
