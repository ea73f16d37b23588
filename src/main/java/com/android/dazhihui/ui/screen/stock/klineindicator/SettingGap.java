/*
 * Screen with a fixed layout and no editable values: init inflates the layout and makes the left
 * header button close the screen, and changeLookFace tints the header for the black or white
 * theme.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class SettingGap extends BaseActivity {

	private View headerView;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.android.dazhihui.ui.screen.BaseActivity#init(android.os.Bundle)
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_gap_activity);
		headerView = findViewById(R.id.header);

		findViewById(R.id.head_menu_left)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		if (lookface != null)
			switch (lookface) {
			case BLACK:
				// headerView is null until init runs, so tinting is skipped before then.
				if (headerView != null)
					headerView.setBackgroundColor(getResources().getColor(
							R.color.theme_black_head_bg_color));
				break;
			case WHITE:
				if (headerView != null)
					headerView.setBackgroundColor(getResources().getColor(
							R.color.theme_white_head_bg_color));
				break;

			default:
				break;
			}
	}

}
