/*
 * Places a phone call once the call permission is granted, dialling phone straight away through
 * ACTION_CALL, and asks the activity's permission helper for a rationale dialog when it is denied.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Intent;
import android.net.Uri;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.PermissionRequester;

import java.util.List;

final class CallPermissionListener implements PermissionRequester.PermissionCallback {
	final AppropriatenessManager manager;
	final String phone;
	final BaseActivity activity;

	CallPermissionListener(AppropriatenessManager mgr, String ph, BaseActivity act) {
		manager = mgr;
		phone = ph;
		activity = act;
	}

	@Override
	public void onGranted(boolean requestSucc, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	@Override
	public void onDenied(List<String> data) {
		activity.getPermissionUtil().buildRationaleDialog(data,true);
	}
}
