/*
 * Records that one option was read when its dialog button is pressed, greying its text, unless
 * count is positive and the manager's countdown has not gone negative, in which case the dialog
 * stays open once and nothing is recorded. Under AppConfig flag 8659 with an image view, once
 * every entry of isRead is true it swaps in the multi-selected image and sets checkboxChecked.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

final class OptionSelectListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;
	final int count;
	final int index;
	final View view;
	final ImageView imageView;

	OptionSelectListener(AppropriatenessManager mgr, int cnt, int idx, View v, ImageView iv) {
		manager = mgr;
		count = cnt;
		index = idx;
		view = v;
		imageView = iv;
	}

	@Override
	public void onListener() {
		if(count > 0 && manager.countdownSeconds >= 0) {
			manager.currentDialog.keepOpenOnce();
			return;
		}
		// index must lie within isRead and view must be a TextView, or these two steps throw.
		manager.isRead[index] = true;
		((TextView)view).setTextColor(manager.activity.getResources().getColor(R.color.gray));
		if(imageView != null && AppConfig.getFlag() == 8659) {
			boolean hasAllChecked = true;
			for(int i=0; i<manager.isRead.length; i++) {
				if(!manager.isRead[i]) {
					hasAllChecked = false;
					break;
				}
			}
			if(hasAllChecked) {
				imageView.setImageDrawable(manager.activity.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
				manager.checkboxChecked = true;
			}
		}
	}
}
