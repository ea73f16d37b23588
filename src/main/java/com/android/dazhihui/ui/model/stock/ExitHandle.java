/*
 * Exposes closeSJKH to WebView JavaScript through the JavascriptInterface annotation; the call
 * finishes the wrapped Activity unless it is null or a MainScreen.
 */
package com.android.dazhihui.ui.model.stock;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.android.dazhihui.ui.screen.stock.MainScreen;

public class ExitHandle {

	private Activity mActivity; 
	
	public ExitHandle(Activity activity) {
		mActivity = activity;
	}
	
	@JavascriptInterface
	public void closeSJKH() {
		if(mActivity != null) {
			if(!(mActivity instanceof MainScreen)) {
				mActivity.finish();
			}
		}
	}
	
}
