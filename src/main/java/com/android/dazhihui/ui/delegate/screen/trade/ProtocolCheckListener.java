/*
 * Stops the agreement checkbox from being checked until every protocol link has been tapped. It
 * looks for any false entry in detail.readFlags; if there is one, it prompts and unchecks the box.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.widget.CompoundButton;

final class ProtocolCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final FundsCommitmentDetail detail;

	ProtocolCheckListener(FundsCommitmentDetail detail)
	{
		this.detail = detail;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			boolean allRead = true;
			for (int i = 0; i < detail.readFlags.length; i++)
			{
				if (detail.readFlags[i] == false)
				{
					allRead = false;
					break;
				}
			}
			if (allRead == false)
			{
				detail.promptTrade("请先阅读协议内容。");
				// Unchecking fires this listener again with isChecked false, which the outer
				// condition ignores, so there is no loop.
				detail.checkBox.setChecked(false);
			}
			else
			{
				detail.checkBox.setChecked(true);
			}
		}
	}
}
