/*
 * Hosts a BrowserFragment inside a FrameLayout built in code, with the fragment's own back button
 * hidden. The back key first moves through the web view's history. File-chooser results are passed
 * back to the web view's pending upload callback. finish also hides the soft keyboard, and
 * onFinish defers to the base class only when the "isToMain" extra is true (true by default).
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.Functions;

public class NewStockBrowerActivity extends BaseActivity {
	FrameLayout container;
	Boolean toMainOnFinish;
	private BrowserFragment browserFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		// The container id is fixed so the fragment transaction can target it without a layout
		// resource, and a fragment restored on recreation finds it again.
		int id = NewStockBrowerActivity.class.getName().hashCode();
		container.setId(id);
		setContentView(container);
		Bundle bundle = getIntent().getExtras();
		toMainOnFinish = bundle.getBoolean("isToMain", true);
		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// by tag rather than added a second time.
		if (savedInstanceState != null) {
			browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentByTag("browserFragment");
			// The flag is set on the found instance as well, since only the field assignment
			// controls it here.
			browserFragment.showBackButton = false;
			return;
		}
		browserFragment = BrowserFragment.newInstance(bundle);
		browserFragment.showBackButton = false;
		getSupportFragmentManager().beginTransaction().add(id, browserFragment, "browserFragment").commit();
	}

	@Override
	protected void init(Bundle bundle) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (browserFragment != null && browserFragment.webView != null) {
			WebView webView = browserFragment.webView;
			// Back is consumed only while the page has history; otherwise the normal key handling
			// runs.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onFinish() {
		// When isToMain is false, the base onFinish is skipped entirely.
		if (toMainOnFinish) {
			super.onFinish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		/** 强制收起软件盘 */
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The container's window token is used because the activity has no other view reference.
		imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (browserFragment != null && browserFragment.webView != null) {
			MyWebVeiw webView = browserFragment.webView;
			/** 文件选择 */
			if (requestCode == 2456) {
				/** 作为文件选择的接收器 */
				if (webView != null && webView.uploadMessage != null) {
					/** 返回之后URI为空 */
					Uri result = null;
					// Gallery-style picks return their URI in the intent, and only when the result
					// is OK.
					if (data != null && resultCode == RESULT_OK) {
						result = data.getData();
					}
					/** 相机 */
					if (result == null && data == null && resultCode == RESULT_OK
							&& webView.capturedMediaUri != null) {
						// A camera capture returns no intent, so the URI the web view prepared
						// earlier is used instead; a cancel leaves result null.
						result = webView.capturedMediaUri;
					}
					new StringBuilder("MyWebVeiw FILECHOOSER_RESULTCODE result=").append(result);
					Functions.logException();

					/** 返回文件URI路径给WebView */
					webView.uploadMessage.onReceiveValue(result);
					// Clearing the callback and the capture URI means the next chooser starts
					// fresh and a stale callback is never answered twice.
					webView.uploadMessage = null;
					webView.capturedMediaUri = null;
					return;
				}
				// Request code 2456 is consumed here even when no upload is pending and is not
				// passed to the base class.
				return;
			}
		}
		// Any other request code, or no web view, falls through to the base handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
