/*
 * Dialog callback that opens a fixed image address in the app's browser screen. The Bundle carries
 * the address under "nexturl" and a title under "names".
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 在浏览器中打开图片的点击事件。
 */
final class OpenGuideListener implements BaseDialog.DialogListener {

	final ApproriatenessTest test;
	
	OpenGuideListener(ApproriatenessTest approriatenessTest) {
		this.test = approriatenessTest;
	}

	@Override
	public final void onListener() {
		Bundle bundle = new Bundle();
		String guideUrl = "http://download.example/images/fxdjdzb.jpg";
		bundle.putString("nexturl", guideUrl);
		// The title comes from a string resource, resolved through the test activity.
		bundle.putString("names", test.getString(R.string.TradeAppropriatenessMenu_FXDJDZB));
		test.startActivity(BrowserActivity.class, bundle);
	}
}
