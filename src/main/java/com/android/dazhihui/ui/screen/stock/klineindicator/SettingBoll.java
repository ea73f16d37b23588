/*
 * Screen that edits the two integers in AppSettings.bollParams, each through a seek bar and a text
 * field kept in step. init wires the widgets and calls loadSettings, which points params at the
 * settings array and fills the controls. The first value maps to progress as value minus 5 and
 * accepts 5..300 when typed; the second maps as value minus 1 and accepts 1..10. Dragging writes
 * into params through onProgressChanged and saves on release. Typing goes through
 * BollInputWatcher, which clamps, moves the bar and saves at once. Reset restores the defaults in
 * AppSettings and reloads.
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

public class SettingBoll extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private View headerView, backButton, resetButton;

	private SeekBar seekBar1, seekBar2;
	private EditText valueEdit1, valueEdit2;

	AppSettings indicatorSettings = null;
	/**
	 * After loadSettings this is the same array object as indicatorSettings.bollParams, so writes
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
		setContentView(R.layout.setting_boll_activity);
		headerView = findViewById(R.id.header);

		backButton = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		valueEdit1 = (EditText) findViewById(R.id.value1);
		valueEdit2 = (EditText) findViewById(R.id.value2);
		// The arguments are the field, the minimum, the maximum and the 1-based params slot; each
		// minimum equals the progress offset of its seek bar.
		valueEdit1.addTextChangedListener(new BollInputWatcher(valueEdit1, 5, 300, 1));
		valueEdit2.addTextChangedListener(new BollInputWatcher(valueEdit2, 1, 10, 2));

		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		
		// Runs after the listeners are attached, so the setText calls here also pass each loaded
		// value through its watcher, which clamps it and saves it back.
		loadSettings();
	}

	private void loadSettings() {
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		params = indicatorSettings.bollParams;
		// Only a two-element array fills the controls.
		if (params != null && params.length == 2) {
			valueEdit1.setText(params[0] + "");
			valueEdit2.setText(params[1] + "");

			// The offsets differ per bar: a first value of 20 sits at progress 15, and a second
			// value of 2 sits at progress 1.
			seekBar1.setProgress(params[0] - 5);
			seekBar2.setProgress(params[1] - 1);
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
				indicatorSettings.resetBollParams();
				// Re-reads bollParams after the reset so that params and the controls follow the
				// array the reset leaves in the settings.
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
		// Ignores progress set from code, so loadSettings and the watchers can move the bars
		// without rewriting the text fields.
		if (!fromUser)
			return;
		int sbId = seekBar.getId();
		if (sbId == R.id.seekBar1) {
			// The inverse of the offset used in loadSettings: progress 0 gives 5 and progress 15
			// gives 20.
			params[0] = (progress + 5);
			valueEdit1.setText(params[0] + "");
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (sbId == R.id.seekBar2) {
			params[1] = (progress + 1);
			valueEdit2.setText(params[1] + "");
			valueEdit2.setSelection(valueEdit2.getText().length());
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
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		// Saves only when a drag ends; during the drag only params and the text fields change.
		indicatorSettings.setBollParams(params);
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
	final class BollInputWatcher implements TextWatcher {
		private int minValue = 0;
		private int maxValue = 0;
		private EditText editText;
		/**
		 * target picks the params slot (1 or 2); value holds the last clamped number.
		 */
		private int target = 0, value;

		/**
		 * 构造方法，需要传入EditText对象、取值范围及对应的参数序号
		 * 
		 * @param editText
		 *            EditText对象
		 * @param minValue
		 *            最小值
		 * @param maxValue
		 *            最大值
		 * @param target
		 *            对应的参数序号
		 */
		public BollInputWatcher(EditText editText, int minValue, int maxValue,
				int target) {
			this.editText = editText;
			this.minValue = minValue;
			this.maxValue = maxValue;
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
				// Empty or non-numeric text makes valueOf throw, and the empty catch drops that
				// edit without touching params or saving.
				value = Integer.valueOf(s.toString());

				// A value below the minimum is clamped without the text being rewritten. For
				// example, typing 3 in the first field stores 5 and moves the bar to 0, while the
				// field still shows 3.
				if (minValue > value) {
					value = minValue;
				}
				// Above the maximum the text is rewritten, so 12 in the second field becomes 10.
				// The nested call from setText then parses 10 and passes.
				if (maxValue < value) {
					value = maxValue;
					editText.setText(maxValue + "");
				}
				editText.setSelection(editText.getText().length());

				if (target == 1) {
					params[0] = value;
					seekBar1.setProgress(params[0] - 5);
				} else if (target == 2) {
					params[1] = value;
					seekBar2.setProgress(params[1] - 1);
				}
				// Every accepted edit is saved at once, unlike drags, which save on release.
				indicatorSettings.setBollParams(params);
			} catch (Exception ex) {
			}
		}
	}
}
