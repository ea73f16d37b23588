/*
 * Edits three RSI periods, each bounded to 2..100 by the text watcher and set through a SeekBar
 * and an EditText, and stores them in AppSettings.rsiParams. loadSettings fills the controls from
 * the saved array. Dragging a bar writes progress plus 2 into rsiPeriods and the text, which runs
 * the watcher and saves. Typing clamps the value, updates the array and the bar, and saves. Reset
 * asks AppSettings for its defaults and reloads.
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

public class SettingRsi extends BaseActivity implements
		// 实现了以下2个接口
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private View headerView;
	private View menuLeftView;
	private View resetView;

	private SeekBar rsi1Seek;
	private SeekBar rsi2Seek;
	private SeekBar rsi3Seek;

	private EditText rsi1Value;
	private EditText rsi2Value;
	private EditText rsi3Value;

	AppSettings dataManager = null;

	/**
	 * Refers to the same array that AppSettings holds; the handlers change it in place and then
	 * pass it back with setRsiParams.
	 */
	int[] rsiPeriods = null;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_rsi_activity);

		headerView = findViewById(R.id.header);
		menuLeftView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);

		menuLeftView.setOnClickListener(this);
		resetView.setOnClickListener(this);

		rsi1Seek = (SeekBar) findViewById(R.id.seekBar1);
		rsi2Seek = (SeekBar) findViewById(R.id.seekBar2);
		rsi3Seek = (SeekBar) findViewById(R.id.seekBar3);

		rsi1Value = (EditText) findViewById(R.id.value1);
		rsi2Value = (EditText) findViewById(R.id.value2);
		rsi3Value = (EditText) findViewById(R.id.value3);

		rsi1Value.addTextChangedListener(new RsiValueWatcher(rsi1Value, 1));
		rsi2Value.addTextChangedListener(new RsiValueWatcher(rsi2Value, 2));
		rsi3Value.addTextChangedListener(new RsiValueWatcher(rsi3Value    , 3));

		rsi1Seek.setOnSeekBarChangeListener(this);
		rsi2Seek.setOnSeekBarChangeListener(this);
		rsi3Seek.setOnSeekBarChangeListener(this);

		loadSettings();
	}

	private void loadSettings() {
		dataManager = AppSettings.getInstance();
		if (dataManager == null)
			return;
		rsiPeriods = dataManager.rsiParams;
		// Only a three-entry array fills the controls; otherwise they keep what the layout gave
		// them.
		if (rsiPeriods != null && rsiPeriods.length == 3) {
			rsi1Value.setText("" + rsiPeriods[0]);
			rsi2Value.setText("" + rsiPeriods[1]);
			rsi3Value.setText("" + rsiPeriods[2]);

			// Progress is the period minus 2, so periods 6, 12 and 24 give 4, 10 and 22.
			rsi1Seek.setProgress(rsiPeriods[0] - 2);
			rsi2Seek.setProgress(rsiPeriods[1] - 2);
			rsi3Seek.setProgress(rsiPeriods[2] - 2);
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
			dataManager.resetRsiParams();
			loadSettings();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Returns on changes the user did not make, so setProgress from loadSettings or the
		// watcher does not write the text back.
		if (!fromUser)
			return;
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			rsiPeriods[0] = progress + 2;
			rsi1Value.setText("" + rsiPeriods[0]);
			Editable etext1 = rsi1Value.getText();
			rsi1Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar2) {
			rsiPeriods[1] = progress + 2;
			rsi2Value.setText("" + rsiPeriods[1]);
			Editable etext1 = rsi2Value.getText();
			rsi2Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar3) {
			rsiPeriods[2] = progress + 2;
			rsi3Value.setText("" + rsiPeriods[2]);
			Editable etext1 = rsi3Value.getText();
			rsi3Value.setSelection(etext1.length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves the array after the drag; each text update during the drag has already saved through
	 * the watcher.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		dataManager = AppSettings.getInstance();
		if (dataManager == null)
			return;

		dataManager.setRsiParams(rsiPeriods);
	}

	/**
	 * Applies the base theme change, then the matching header color for the black or white theme.
	 */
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
	 * Turns each edit of one field into a period clamped to 2..100 and stores it at
	 * rsiPeriods[targetIndex - 1]. It then moves the bar to the value minus 2 and saves. Text that
	 * Integer.valueOf cannot parse, such as an empty field, throws and is dropped by the catch.
	 */
	final class RsiValueWatcher implements TextWatcher {
		private EditText editText;
		private int value = 0;
		private int minValue = 0;
		private int maxValue = 0;
		private int targetIndex = 0;

		public RsiValueWatcher(EditText editText, int targetIndex) {
			this.editText = editText;
			this.minValue = 2;
			this.maxValue = 100;
			this.targetIndex = targetIndex;
		}

		public final void afterTextChanged(Editable s) {
			try {
				if (editText == null)
					return;

				value = Integer.valueOf(s.toString());
				if (minValue > value)
					value = minValue;
				// Only the upper bound rewrites the field. Typing 150 shows 100 with the bar at
				// 98, while typing 1 is stored as 2 but still shows 1.
				if (maxValue < value) {
					value = maxValue;
					editText.setText("" + maxValue);
				}

				editText.setSelection(editText.getText().length());
				if (targetIndex == 1) {
					rsiPeriods[0] = value;
					rsi1Seek.setProgress(rsiPeriods[0] - 2);
				} else if (targetIndex == 2) {
					rsiPeriods[1] = value;
					rsi2Seek.setProgress(rsiPeriods[1] - 2);
				} else if (targetIndex == 3) {
					rsiPeriods[2] = value;
					rsi3Seek.setProgress(rsiPeriods[2] - 2);
				}
				
				// Reached only when every step above succeeded, so a failed parse or write saves
				// nothing.
				dataManager.setRsiParams(rsiPeriods);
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
