/*
 * Edits the three MACD parameters (fast, slow and signal), each through a SeekBar and an EditText,
 * and stores them in AppSettings.macdParams. loadSettings copies the saved array into the
 * controls. A user drag writes the bar's progress plus an offset into the array and its text. The
 * text watcher clamps typed values, updates the array and the bar, and saves. Reset restores the
 * defaults from AppSettings and reloads.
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

public class SettingMacd extends BaseActivity implements
		// 实现了以下2个接口
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private View headerView;
	private View menuLeftView;
	private View resetView;

	private SeekBar fastSeek;
	private SeekBar slowSeek;
	private SeekBar signalSeek;

	private EditText fastValue;
	private EditText slowValue;
	private EditText signalValue;

	AppSettings dataManager = null;

	/**
	 * Holds the array read from AppSettings.macdParams. The handlers change its entries in place
	 * and pass it to setMacdParams: index 0 is fast, 1 is slow and 2 is signal.
	 */
	int[] macdParams = null;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_macd_activity);

		headerView = findViewById(R.id.header);
		menuLeftView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);

		menuLeftView.setOnClickListener(this);
		resetView.setOnClickListener(this);

		fastSeek = (SeekBar) findViewById(R.id.seekBar1);
		slowSeek = (SeekBar) findViewById(R.id.seekBar2);
		signalSeek = (SeekBar) findViewById(R.id.seekBar3);

		fastValue = (EditText) findViewById(R.id.value1);
		slowValue = (EditText) findViewById(R.id.value2);
		signalValue = (EditText) findViewById(R.id.value3);

		// Bounds for each field are fast 5..40, slow 10..100 and signal 2..40. The minimum of each
		// field is also the offset its bar's progress is measured from.
		fastValue.addTextChangedListener(new MacdValueWatcher(fastValue,
				5, 40, 1));
		slowValue.addTextChangedListener(new MacdValueWatcher(slowValue,
				10, 100, 2));
		signalValue.addTextChangedListener(new MacdValueWatcher(signalValue,
				2, 40, 3));

		fastSeek.setOnSeekBarChangeListener(this);
		slowSeek.setOnSeekBarChangeListener(this);
		signalSeek.setOnSeekBarChangeListener(this);

		loadSettings();
	}

	private void loadSettings() {
		dataManager = AppSettings.getInstance();
		if (dataManager == null)
			return;
		macdParams = dataManager.macdParams;
		// Only a three-entry array is shown; any other array leaves the controls untouched.
		if (macdParams != null && macdParams.length == 3) {
			fastValue.setText("" + macdParams[0]);
			slowValue.setText("" + macdParams[1]);
			signalValue.setText("" + macdParams[2]);

			// Each bar sits at the value minus its field's minimum, so a slow period of 26 gives
			// progress 16.
			fastSeek.setProgress(macdParams[0] - 5);
			slowSeek.setProgress(macdParams[1] - 10);
			signalSeek.setProgress(macdParams[2] - 2);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.head_menu_left) {
			finish();
		} else if (id == R.id.reset) {
			// 参数重置
			dataManager = AppSettings.getInstance();
			if (dataManager == null)
				return;
			dataManager.resetMacdParams();
			loadSettings();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Skipping changes the user did not make keeps setProgress calls from loadSettings and the
		// watcher from writing the text back again.
		if (!fromUser)
			return;
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			macdParams[0] = progress + 5;
			fastValue.setText("" + macdParams[0]);
			Editable etext1 = fastValue.getText();
			fastValue.setSelection(etext1.length());
		} else if (id == R.id.seekBar2) {
			macdParams[1] = progress + 10;
			slowValue.setText("" + macdParams[1]);
			Editable etext1 = slowValue.getText();
			slowValue.setSelection(etext1.length());
		} else if (id == R.id.seekBar3) {
			macdParams[2] = progress + 2;
			signalValue.setText("" + macdParams[2]);
			Editable etext1 = signalValue.getText();
			signalValue.setSelection(etext1.length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves after a drag ends; each text update during the drag has already saved through the
	 * watcher as well.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		dataManager = AppSettings.getInstance();
		if (dataManager == null)
			return;

		dataManager.setMacdParams(macdParams);
	}

	@Override
	protected void changeLookFace(LookFace newLookFace) {
		super.changeLookFace(newLookFace);
		if (newLookFace == null)
			return;
		switch (newLookFace) {
		case BLACK:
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
	 * Parses an edit and clamps it to this field's own min and max. It then stores the value in
	 * the targetIndex slot, moves the bar to the value minus that slot's offset, and saves.
	 * Non-numeric text, including an empty field, throws in Integer.valueOf, and the catch drops
	 * it.
	 */
	final class MacdValueWatcher implements TextWatcher {
		private EditText editText;
		private int value = 0;
		private int minValue = 0;
		private int maxValue = 0;
		private int targetIndex = 0;

		public MacdValueWatcher(EditText editText, int min, int max,
				int targetIndex) {
			this.editText = editText;
			this.minValue = min;
			this.maxValue = max;
			this.targetIndex = targetIndex;
		}

		public final void afterTextChanged(Editable s) {
			try {
				if (editText == null)
					return;

				value = Integer.valueOf(s.toString());
				if (minValue > value)
					value = minValue;

				// Only a value above the range rewrites the field. Typing 50 for fast shows 40 and
				// puts the bar at 35, while typing 3 stores 5 but keeps 3 on screen.
				if (maxValue < value) {
					value = maxValue;
					editText.setText("" + maxValue);
				}

				editText.setSelection(editText.getText().length());

				if (targetIndex == 1) {
					macdParams[0] = value;
					fastSeek.setProgress(macdParams[0]
							- 5);
				} else if (targetIndex == 2) {
					macdParams[1] = value;
					slowSeek.setProgress(macdParams[1]
							- 10);
				} else if (targetIndex == 3) {
					macdParams[2] = value;
					signalSeek.setProgress(macdParams[2]
							- 2);
				}

				dataManager.setMacdParams(macdParams);
			} catch (Exception e) {

			}
		}

		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

}
