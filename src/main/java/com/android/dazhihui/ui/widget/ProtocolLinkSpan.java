/*
 * Makes the 《…》 part of the protocol hint clickable: a tap opens the full-screen protocol
 * activity, either loading protocolUrl directly or showing it under the title, then marks the
 * protocol as read.
 */
package com.android.dazhihui.ui.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;

final class ProtocolLinkSpan extends ClickableSpan {
	/** The protocol screen (ui/screen/FullScreenDialogActivity), named so this span builds without it. */
	static final String FULL_SCREEN_DIALOG = "com.android.dazhihui.ui.screen.FullScreenDialogActivity";
	 final BaseDialog dialog;
	 final String title;
	 final ImageView checkView;

	ProtocolLinkSpan(BaseDialog d1, String s, ImageView view) {
		super();
		dialog = d1;
		title = s;
		checkView = view;
	}

	@Override
	public final void onClick(View widget) {
		if (dialog.openUrlDirectly ) {
			// Type "1" with nexturl has the activity load protocolUrl itself; the else branch
			// sends type "0" with the title and the URL as content.
			Intent intent = new Intent().setClassName(dialog.getActivity(), FULL_SCREEN_DIALOG);
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");
			bundle.putString("nexturl", dialog.protocolUrl);
			// GBK decoding is requested only when AppConfig.getFlag() returns this one value.
			if (8635 == AppConfig.getFlag() )
				bundle.putString("encode_type", "GBK");
			intent.putExtras(bundle);
			dialog.getActivity().startActivity(intent);
		} else {

			Intent intent = new Intent().setClassName(dialog.getActivity(), FULL_SCREEN_DIALOG);
			Bundle bundle = new Bundle();
			bundle.putString("type", "0");

			bundle.putString("title", title);
			bundle.putString("content", dialog.protocolUrl);
			if (8635 == AppConfig.getFlag() )
				bundle.putString("encode_type", "GBK");
			intent.putExtras(bundle);

			dialog.getActivity().startActivity(intent);
		}

		// Opening the protocol ticks the checkbox, so the next confirm tap passes BaseDialog's
		// checked test.
		if (dialog.showProtocolCheckbox) {
			dialog.checked = true;
			checkView.setBackgroundResource(R.drawable.news_comment_cbox_checked);
		}
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Keeps the link color but drops the default underline.
		ds.setColor(dialog.getResources().getColor(R.color.approriateness_blue));
		ds.setUnderlineText(false);
	}
}
