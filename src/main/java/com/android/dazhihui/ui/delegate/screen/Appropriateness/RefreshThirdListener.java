/*
 * A dialog button handler whose only effect is to stop the running countdown on the manager.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.BaseDialog;

final class RefreshThirdListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;

	RefreshThirdListener(AppropriatenessManager mgr) {
		manager = mgr;
	}

	@Override
	public void onListener() {
		manager.stopCountdown();
	}
}
