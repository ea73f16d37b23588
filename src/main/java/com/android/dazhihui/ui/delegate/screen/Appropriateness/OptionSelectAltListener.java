/*
 * Marks the option at index as read when its dialog button is pressed and greys its text. While
 * the manager's countdown still runs and count is positive, the press is refused and the dialog is
 * kept open once. Under AppConfig flag 8659, with an image view given, reading the last unread
 * option shows the multi-selected image and sets checkboxChecked.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

final class OptionSelectAltListener implements BaseDialog.DialogListener {
	final AppropriatenessManager manager;
	final int count;
	final int index;
	final View view;
	final ImageView imageView;

	OptionSelectAltListener(AppropriatenessManager mgr, int cnt, int idx, View v, ImageView iv) {
		manager = mgr;
		count = cnt;
		index = idx;
		view = v;
		imageView = iv;
	}

	@Override
	public void onListener() {
		// A countdownSeconds of 0 still blocks the press; only a negative value lets it through,
		// and a count of 0 never blocks.
		if(count > 0 && manager.countdownSeconds >= 0) {
			manager.currentDialog.keepOpenOnce();
			return;
		}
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
