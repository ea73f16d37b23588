/*
 * Flips the dialog's shared checked flag on each tap of the protocol checkbox image and swaps its
 * drawable to match.
 */
package com.android.dazhihui.ui.widget;

import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;

final class ProtocolCheckClickListener implements View.OnClickListener {
	 final BaseDialog dialog;
	 final ImageView checkView;

	ProtocolCheckClickListener(BaseDialog d1, ImageView view) {
		dialog = d1;
		checkView = view;
	}

	@Override
	public final void onClick(View v) {
		// BaseDialog's confirm handler keeps the dialog open and shows a prompt while this flag is
		// false.
		if (!dialog.checked) {
			dialog.checked = true;
			checkView.setBackgroundResource(R.drawable.news_comment_cbox_checked);
		} else {
			dialog.checked = false;
			checkView.setBackgroundResource(R.drawable.news_comment_cbox_normal);
		}
	}
}
