/*
 * Screen that edits the single integer in AppSettings.cciParams through one seek bar and one text
 * field kept in step. loadSettings points params at the settings array and fills both controls,
 * with progress equal to the value minus 2. Dragging writes into params through onProgressChanged
 * and saves on release. Typing goes through CciInputWatcher, which clamps the value to 2..100,
 * moves the bar and saves at once. Reset restores the defaults in AppSettings and reloads.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class SettingCci extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private View headerView, backButton, resetButton;

	private SeekBar seekBar1;
	private EditText valueEdit1;

	AppSettings indicatorSettings = null;
	/**
	 * After loadSettings this is the same array object as indicatorSettings.cciParams, so writes
	 * into it change the settings' array directly. It stays null if getInstance returns null.
	 */
	int[] params = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.android.dazhihui.ui.screen.BaseActivity#init(android.os.Bundle)
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_cci_activity);
		headerView = findViewById(R.id.header);

		backButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		valueEdit1 = (EditText) findViewById(R.id.value1);
		// The watcher's bounds and params slot are fixed in its constructor.
		valueEdit1.addTextChangedListener(new CciInputWatcher(valueEdit1));

		seekBar1.setOnSeekBarChangeListener(this);

		// Runs after the listeners are attached, so its setText call also passes the loaded value
		// through the watcher, which saves it back.
		loadSettings();
	}

	private void loadSettings() {
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		params = indicatorSettings.cciParams;
		// Only a one-element array fills the controls.
		if (params != null && params.length == 1) {
			valueEdit1.setText(params[0] + "");
			// A value of 14 sits at progress 12.
			seekBar1.setProgress(params[0] - 2);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.head_menu_left) {
			finish();
		} else if (vId == R.id.reset) {
			indicatorSettings = AppSettings.getInstance();
			if (indicatorSettings != null) {
				indicatorSettings.resetCciParams();
				// Re-reads cciParams after the reset so that params follows the array the reset
				// leaves in the settings.
				loadSettings();
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
	 * .widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Ignores progress set from code, so loadSettings and the watcher can move the bar without
		// rewriting the text.
		if (!fromUser)
			return;
		int sbId = seekBar.getId();
		if (sbId == R.id.seekBar1) {
			// Progress 0 gives 2, the lowest value the bar can produce.
			params[0] = (progress + 2);
			valueEdit1.setText(params[0] + "");
			valueEdit1.setSelection(valueEdit1.getText().length());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(
	 * android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
	 * .widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves only when a drag ends; during the drag only params and the text field change.
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		indicatorSettings.setCciParams(params);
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

	/**
	 * 将输入值限制在 [minValue, maxValue] 内，并同步到进度条和设置
	 */
	final class CciInputWatcher implements TextWatcher {
		/**
		 * Bounds for typed values, fixed by the constructor to 2 and 100.
		 */
		private int minValue = 0;
		private int maxValue = 0;
		private EditText editText;
		/**
		 * target is always 1 here, so every edit goes to params[0].
		 */
		private int target = 0, value;

		/**
		 * 构造方法，需要传入EditText对象
		 * 
		 * @param editText
		 *            EditText对象
		 */
		public CciInputWatcher(EditText editText) {
			this.editText = editText;
			this.minValue = 2;
			this.maxValue = 100;
			this.target = 1;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (editText == null)
					return;
				// Empty or non-numeric text makes valueOf throw, and the empty catch drops that
				// edit without touching params or saving.
				value = Integer.valueOf(s.toString());

				// A value below the minimum is clamped without the text being rewritten: typing 1
				// stores 2 and moves the bar to 0, while the field still shows 1.
				if (minValue > value) {
					value = minValue;
				}
				// Above the maximum the text is rewritten, so 150 becomes 100. The nested call
				// from setText then parses 100 and passes.
				if (maxValue < value) {
					value = maxValue;
					editText.setText(maxValue + "");
				}
				editText.setSelection(editText.getText().length());

				if (target == 1) {
					params[0] = value;
					seekBar1.setProgress(params[0] - 2);
				}
				// Every accepted edit is saved at once, unlike drags, which save on release.
				indicatorSettings.setCciParams(params);
			} catch (Exception ex) {
			}
		}
	}
}
