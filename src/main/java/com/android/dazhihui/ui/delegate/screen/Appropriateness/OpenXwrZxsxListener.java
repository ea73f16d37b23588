/*
 * Opens the XwrZxsx screen from the manager's activity, with type 2 and isPermission true in its
 * extras, and then sets waitingForReturn on the manager.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.widget.BaseDialog;

final class OpenXwrZxsxListener implements BaseDialog.DialogListener {

	final AppropriatenessManager manager;

	OpenXwrZxsxListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		Bundle mbundle = new Bundle();
		Intent mIntent = new Intent();
		mbundle.putInt("type", 2);
		mbundle.putBoolean("isPermission", true);
		mIntent.setClass(manager.activity, XwrZxsx.class);
		mIntent.putExtras(mbundle);
		manager.activity.startActivity(mIntent);
		// Set only after startActivity returns, so a launch that throws leaves the flag unchanged.
		manager.waitingForReturn = true;
	}
}
