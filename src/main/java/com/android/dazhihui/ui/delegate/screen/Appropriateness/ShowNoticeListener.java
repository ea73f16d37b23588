/*
 * When pressed, asks TradeSession to show its notice on the manager's activity, passing "1"; the
 * manager's state is left unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

final class ShowNoticeListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;
	ShowNoticeListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		TradeSession.showNotice((Context) manager.activity, "1");
	}
}
