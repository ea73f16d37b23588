/*
 * An activity with no visible content of its own that reads screenId, title and message from the
 * intent extras and acts on screenId: for 2 it runs an update check, for 3 it shows the notice
 * dialog, and for anything else it finishes at once. Each path that ends a dialog or update calls
 * finish(), so the activity lasts only as long as that interaction. The screenId field is reused
 * in onDestroy, where only the update path unbinds the download service.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.ApkUpdater;
import com.liulishuo.filedownloader.FileDownloader;

public class BulletScreen extends BaseActivity {

	private AlertDialog alertDialog;
	private AlertDialog confirmDialog;
	private String title;
	private String message;
	private int screenId;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.bullet_layout);
		Bundle bundle = getIntent().getExtras();
		// With no extras there is no screenId to act on, so the activity closes before reading any
		// field.
		if (bundle == null) {
			finish();
			return;
		}
		screenId = bundle.getInt("screenId");
		title = bundle.getString("title");
		message = bundle.getString("message");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.gonggao);
		}
		if (TextUtils.isEmpty(message)) {
			message = "";
		}
		// A recreated activity has a non-null savedInstanceState and skips this block, so the
		// update check or dialog is not started a second time.
		if (savedInstanceState == null) {
			if (screenId == 2) {
				ApkUpdater.getInstance().checkUpdate(false, true, new UpdateDialog.UpdateListener() {

					@Override
					public final void onUpdate() {
						finish();
					}
				});
			} else if (screenId == 3) {
				showTipsConfirmDialog();
			} else {
				finish();
			}
		}
	}

	/**
	 * 显示通告相关信息
	 */
	private void showTipsConfirmDialog() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		// The dialog text comes from AppConfig2's noticeContent, not from the message extra.
		// Confirm, the search key and dismissal all call finish(), so closing the dialog by any
		// route also closes this screen.
		BaseDialog baseDialog = new BaseDialog();
		baseDialog.setTitle(title);
		baseDialog.content = AppConfig2.getInstance().noticeContent;
		baseDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				finish();
			}
		});
		baseDialog.searchKeyListener = new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				finish();
			}
		};
		baseDialog.dismissListener = new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				finish();
			}
		};
		baseDialog.showIfAttached(BulletScreen.this);
	}

	@Override
	protected void onDestroy() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		// Only screenId 2, the update-check path, unbinds the downloader service, and only when
		// that service is idle.
		if (screenId == 2) {
			FileDownloader.getImpl().unBindServiceIfIdle();
		}
		super.onDestroy();
	}
}
