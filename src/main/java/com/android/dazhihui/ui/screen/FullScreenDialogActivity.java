/*
 * Shows a full-screen dialog whose body is either plain text or a web page, chosen by the extras
 * it was launched with. onCreate copies those extras into fields, then sets up the header, the
 * body and the two buttons. With the agreement flag off, confirm and cancel just close the dialog.
 * With it on, back is ignored and confirm stores a preference, then either requests phone-state
 * permission or goes straight on. Every permission outcome reaches onGranted, which initializes
 * the application and calls launchHomeAndFinish.
 */
package com.android.dazhihui.ui.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.PreferenceStore;

import java.util.List;

public class FullScreenDialogActivity extends Activity
		implements DzhHeader.HeaderClickListener, PermissionRequester.PermissionCallback,
		DzhHeader.HeaderConfigListener {

	private String type;
	private String content;
	private String nextUrl;
	private String title;
	private String encodeType;
	private DzhHeader header;
	private MyWebVeiw webView;
	private Button confirmButton;
	private Button cancelButton;
	private ScrollView contentScrollView;
	private TextView contentText;
	PermissionRequester permissionRequester;
	/**
	 * Read only from the launch extras. When true it changes the confirm button's look and action,
	 * and makes back do nothing.
	 */
	boolean agreementRequired= false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_dialog_layout);

		header = (DzhHeader) findViewById(R.id.addTitle);
		webView = (MyWebVeiw) findViewById(R.id.webview);
		contentScrollView = (ScrollView)findViewById(R.id.content_sv);
		contentText = (TextView)findViewById(R.id.content);

		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton = (Button)findViewById(R.id.cancel);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras every field stays null, so neither body branch below runs and both views
		// keep their layout visibility.
		if (bundle != null) {
			type = bundle.getString("type", "0");
			title = bundle.getString("title", "");
			nextUrl = bundle.getString("nexturl", "");
			agreementRequired = bundle.getBoolean("dtqxxy", false);
			content = bundle.getString("content", "");
			encodeType = bundle.getString("encode_type");
		}
		// The header is shown only when a title was passed in; configureHeader puts that same
		// title into the header config.
		if (!TextUtils.isEmpty(title)) {
			header.setup(this,this);
			header.setVisibility(View.VISIBLE);
			header.refreshLookFace();
		} else {
			header.setVisibility(View.GONE);
		}

		// The charset is set before loadUrl below, so the page is decoded with it.
		if (!TextUtils.isEmpty(encodeType)){
			webView.getSettings().setDefaultTextEncodingName(encodeType);
		}
		// Only "0" (text) and "1" (web) are handled; any other value leaves both views as the
		// layout defines them. The "0" default applies only when extras exist but have no type.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0")) {
				webView.setVisibility(View.GONE);
				contentScrollView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(content)) {
					contentText.setText(content);
				}
			} else if (type.equals("1")) {
				contentScrollView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(nextUrl)) {
					webView.loadUrl(nextUrl);
				}
			}
		}

		if (agreementRequired) {

			confirmButton.setBackgroundColor(0xfff16623);
			confirmButton.setText("好的，我知道了");
			confirmButton.setTextColor(getResources().getColor(R.color.white_color));
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (agreementRequired) {

					// The preference is written before either branch below, so it is stored
					// whether or not the permission is later granted.
					PreferenceStore.getInstance(FullScreenDialogActivity.this).putBoolean("KEY_SHAREDPREFERENCES_DTQXSM", true);
					AppDatabase.getInstance();
					// Both conditions must hold for the permission request; otherwise launching
					// happens at once, without asking.
					if (AppDatabase.isPrivacyAgreed() && AppConfig.getFlag() != 8618) {
						// Request permission
						final String[] permArray = {Manifest.permission.READ_PHONE_STATE};
						permissionRequester = new PermissionRequester(FullScreenDialogActivity.this, permArray, FullScreenDialogActivity.this);
						permissionRequester.requestPermissions();
					} else {
						// Launch next page.
						DzhApplication.getInstance().init();
						launchHomeAndFinish();
					}
				} else {
					finish();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	final void launchHomeAndFinish() {
		// The result of this first resolveIntent call is not used; only the intent from the second
		// request is started.
		PageRouter.resolveIntent(new PageRequest(null, null, 0, 5029));
		// This activity's own intent, with its extras, is reused and changed into a MAIN/LAUNCHER
		// intent before it is resolved.
		Intent launchIntent = getIntent();
		if (launchIntent == null) {
			launchIntent = new Intent();
		}
		launchIntent.setAction("android.intent.action.MAIN");
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		startActivity(PageRouter.resolveIntent(new PageRequest(this, launchIntent, 1)));
		finish();
	}

	@Override
	public void onBackPressed() {
		// While the agreement is pending, back is swallowed, so the dialog can only be left with
		// confirm or cancel.
		if (!agreementRequired) {
			super.onBackPressed();
		}
	}

	// DzhHeader.HeaderConfigListener
	@Override
	public final void configureHeader(final Context context,
			final DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = DzhHeader.FLAG_TITLE;
		headerConfig.title = title;
		headerConfig.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	/**
	 * Returning false for every view, so this class does nothing of its own on header clicks.
	 */
	@Override
	public final boolean onHeaderClick(View view) {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// permissionRequester is only assigned in the confirm handler, just before it requests
		// permissions.
		// After recreation it is null; granted and denied both continue the same way.
		if (permissionRequester == null) {
			onGranted(true, requestCode);
			return;
		}
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onGranted(boolean needSettingOnDenied, int requestCode) {
		// Both parameters are ignored. Granting, denying and the null-requester path after
		// recreation all initialize and launch the same way.
		DzhApplication.getInstance().init();
		launchHomeAndFinish();
	}

	@Override
	public void onDenied(List<String> notGrantedPermissions) {
		// Proceed the same way as when the permissions are granted.
		onGranted(true, permissionRequester.permissionRequestCode);
	}
}
