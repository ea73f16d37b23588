package com.android.dazhihui.ui.delegate.screen.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.dazhihui.R;

/** The disclaimer (免责声明) of the quotes, opened by 声明 on the chart's bottom bar. */
public class DisclaimerDialog extends AlertDialog {
	public DisclaimerDialog(Context context) {
		super(context);
		setTitle(R.string.hk_disclaimer_title);
		setMessage(context.getString(R.string.hk_disclaimer));
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (DialogInterface.OnClickListener) null);
	}
}
