/*
 * Screen that edits the three integers held in AppSettings.biasParams, each through a seek bar and
 * a text field kept in step. init wires the widgets and then calls loadSettings, which points
 * params at the settings array and fills both kinds of control; seek bar progress is always the
 * value minus one. Dragging writes into params through onProgressChanged and saves in
 * onStopTrackingTouch. Typing goes through BiasInputWatcher, which clamps the value to 1..300,
 * moves the matching bar and saves at once. The reset button restores the defaults in AppSettings
 * and reloads.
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

public class SettingBias extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private View headerView, backButton, resetButton;

	private SeekBar seekBar1, seekBar2, seekBar3;
	private EditText valueEdit1, valueEdit2, valueEdit3;

	/**
	 * Re-fetched from AppSettings.getInstance() before each use in the outer class; the watchers
	 * use whatever instance was last stored here.
	 */
	AppSettings indicatorSettings = null;
	/**
	 * After loadSettings this is the same array object as indicatorSettings.biasParams, so every
	 * write into it changes the settings' array directly. It stays null if getInstance returns
	 * null.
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
		setContentView(R.layout.setting_bias_activity);
		headerView = findViewById(R.id.header);

		backButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		valueEdit1 = (EditText) findViewById(R.id.value1);
		valueEdit2 = (EditText) findViewById(R.id.value2);
		valueEdit3 = (EditText) findViewById(R.id.value3);
		// Each watcher gets its own field and the 1-based params slot it writes.
		valueEdit1.addTextChangedListener(new BiasInputWatcher(valueEdit1, 1));
		valueEdit2.addTextChangedListener(new BiasInputWatcher(valueEdit2, 2));
		valueEdit3.addTextChangedListener(new BiasInputWatcher(valueEdit3, 3));

		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		
		// Runs after the listeners are attached, so its setText and setProgress calls pass through
		// them as well: each loaded value is reparsed by its watcher and saved back once.
		loadSettings();
	}

	private void loadSettings() {
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		params = indicatorSettings.biasParams;
		// Only a three-element array fills the controls; any other length leaves them as laid out,
		// while params still points at that array.
		if (params != null && params.length == 3) {
			valueEdit1.setText(params[0] + "");
			valueEdit2.setText(params[1] + "");
			valueEdit3.setText(params[2] + "");
			// Progress is the value minus one, so a value of 1 sits at progress 0 and a value of
			// 12 at progress 11.
			seekBar1.setProgress(params[0] - 1);
			seekBar2.setProgress(params[1] - 1);
			seekBar3.setProgress(params[2] - 1);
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
				indicatorSettings.resetBiasParams();
				// Re-reads biasParams after the reset so that params and the controls follow
				// whatever array the reset leaves in the settings.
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
		// There is no fromUser check, so progress set by loadSettings or by a watcher also lands
		// here and rewrites the field text as progress plus one.
		int sbId = seekBar.getId();
		if (sbId == R.id.seekBar1) {
			params[0] = (progress + 1);
			valueEdit1.setText(params[0] + "");
			// Keeps the cursor after the last digit once the text has been replaced.
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (sbId == R.id.seekBar2) {
			params[1] = (progress + 1);
			valueEdit2.setText(params[1] + "");
			valueEdit2.setSelection(valueEdit2.getText().length());
		} else if (sbId == R.id.seekBar3) {
			params[2] = (progress + 1);
			valueEdit3.setText(params[2] + "");
			valueEdit3.setSelection(valueEdit3.getText().length());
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
		// Saves only when a drag ends; during the drag only params and the text fields change.
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		indicatorSettings.setBiasParams(params);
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
	final class BiasInputWatcher implements TextWatcher {
		/**
		 * Bounds for typed values, fixed by the constructor to 1 and 300.
		 */
		private int minValue = 0;
		private int maxValue = 0;
		private EditText editText;
		/**
		 * target picks the params slot (1 to 3); value holds the last clamped number.
		 */
		private int target = 0, value;

		/**
		 * 构造方法，需要传入EditText对象
		 * 
		 * @param editText
		 *            EditText对象
		 */
		public BiasInputWatcher(EditText editText, int target) {
			this.editText = editText;
			this.minValue = 1;
			this.maxValue = 300;
			this.target = target;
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
				// Empty or non-numeric text makes valueOf throw, and the empty catch below drops
				// that edit without touching params or saving.
				value = Integer.valueOf(s.toString());

				// A value below the minimum is clamped here without the text being rewritten; for
				// example, 0 becomes 1 for params and the bar.
				if (minValue > value) {
					value = minValue;
				}
				// Above the maximum the text is rewritten, so 450 becomes 300. That setText call
				// re-enters this method, which then parses 300 and passes both checks.
				if (maxValue < value) {
					value = maxValue;
					editText.setText(maxValue + "");
				}
				editText.setSelection(editText.getText().length());

				if (target == 1) {
					params[0] = value;
					seekBar1.setProgress(params[0] - 1);
				} else if (target == 2) {
					params[1] = value;
					seekBar2.setProgress(params[1] - 1);

				} else if (target == 3) {
					params[2] = value;
					seekBar3.setProgress(params[2] - 1);
				}
				// Every accepted edit is saved at once, unlike seek bar drags, which save on
				// release.
				indicatorSettings.setBiasParams(params);
			} catch (Exception ex) {
			}
		}
	}
}
