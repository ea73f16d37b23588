/*
 * Screen that edits the three integers in AppSettings.dmaParams, each through a seek bar and a
 * text field kept in step. loadSettings points params at the settings array and fills the
 * controls. Progress is the value minus 2, 10 and 1 respectively, and the typed minimums match
 * those offsets, with 500 as the maximum for all three. Dragging writes into params through
 * onProgressChanged and saves on release. Typing goes through DmaInputWatcher, which clamps, moves
 * the matching bar and saves at once. Reset restores the defaults in AppSettings and reloads.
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

public class SettingDma extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private View headerView, backButton, resetButton;

	private SeekBar seekBar1, seekBar2, seekBar3;
	private EditText valueEdit1, valueEdit2, valueEdit3;

	AppSettings indicatorSettings = null;
	/**
	 * After loadSettings this is the same array object as indicatorSettings.dmaParams, so writes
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
		setContentView(R.layout.setting_dma_activity);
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
		// The arguments are the field, the minimum and the 1-based params slot; the maximum is
		// fixed at 500 inside the watcher.
		valueEdit1.addTextChangedListener(new DmaInputWatcher(valueEdit1, 2, 1));
		valueEdit2.addTextChangedListener(new DmaInputWatcher(valueEdit2, 10, 2));
		valueEdit3.addTextChangedListener(new DmaInputWatcher(valueEdit3, 1, 3));

		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		
		// Runs after the listeners are attached, so the setText calls here also pass each loaded
		// value through its watcher, which clamps it and saves it back.
		loadSettings();
	}

	private void loadSettings() {
		indicatorSettings = AppSettings.getInstance();
		if(indicatorSettings == null){
			return;
		}
		params = indicatorSettings.dmaParams;
		// Only a three-element array fills the controls.
		if (params != null && params.length == 3) {
			valueEdit1.setText(params[0] + "");
			valueEdit2.setText(params[1] + "");
			valueEdit3.setText(params[2] + "");
			seekBar1.setProgress(params[0] - 2);
			// The second bar is offset by 10, so a value of 10 sits at progress 0 and a value of
			// 50 at progress 40.
			seekBar2.setProgress(params[1] - 10);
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
				indicatorSettings.resetDmaParams();
				// Re-reads dmaParams after the reset so that params and the controls follow the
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
			params[0] = (progress + 2);
			valueEdit1.setText(params[0] + "");
			valueEdit1.setSelection(valueEdit1.getText().length());
		} else if (sbId == R.id.seekBar2) {
			// Progress 0 gives 10, matching the second field's typed minimum.
			params[1] = (progress + 10);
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
		indicatorSettings.setDmaParams(params);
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
	final class DmaInputWatcher implements TextWatcher {
		/**
		 * The lower bound comes from the constructor argument: 2, 10 or 1 for the three fields.
		 */
		private int minValue = 0;
		/**
		 * The constructor sets this to 500 for every field.
		 */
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
		public DmaInputWatcher(EditText editText, int minValue, int target) {
			this.editText = editText;
			this.minValue = minValue;
			this.maxValue = 500;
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
				// example, typing 5 in the second field stores 10 and moves its bar to 0, while
				// the field still shows 5.
				if (minValue > value) {
					value = minValue;
				}
				// Above the maximum the text is rewritten, so 600 becomes 500. The nested call
				// from setText then parses 500 and passes.
				if (maxValue < value) {
					value = maxValue;
					editText.setText(maxValue + "");
				}
				editText.setSelection(editText.getText().length());

				if (target == 1) {
					params[0] = value;
					seekBar1.setProgress(params[0] - 2);
				} else if (target == 2) {
					params[1] = value;
					seekBar2.setProgress(params[1] - 10);

				} else if (target == 3) {
					params[2] = value;
					seekBar3.setProgress(params[2] - 1);
				}
				// Every accepted edit is saved at once, unlike drags, which save on release.
				indicatorSettings.setDmaParams(params);
			} catch (Exception ex) {
			}
		}
	}
}
