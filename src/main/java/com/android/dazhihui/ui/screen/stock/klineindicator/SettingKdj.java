/*
 * Screen for editing three KDJ indicator parameters, where each parameter has a seek bar and a
 * text field kept in step. init binds the views and attaches one ParamTextWatcher per field and
 * this activity to all three bars, then loadSettings fills both controls from AppSettings. Edits
 * from either control write into the shared params array and are saved through setKdjParams. Reset
 * restores the defaults in AppSettings and reloads the views.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.dazhihui.R;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class SettingKdj extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	
	private View headerView;
	private View leftMenuView;
	private View resetButton;
	private SeekBar firstSeekBar;
	private SeekBar secondSeekBar;
	private SeekBar thirdSeekBar;
	private EditText firstValueEdit;
	private EditText secondValueEdit;
	private EditText thirdValueEdit;

	
	/**Settings信息**/
	AppSettings settings = null;
	/**
	 * Stays null until loadSettings finds kdjParams; the listeners index it without checking, and
	 * their exceptions are caught only in the watcher.
	 */
	int[] params = null;//存取指标参数
	
	@Override
	public void init(Bundle savedInstance) {
		setContentView(R.layout.setting_kdj_activity);
		headerView = findViewById(R.id.header);
		leftMenuView = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		
		leftMenuView.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		firstSeekBar = (SeekBar)findViewById(R.id.seekBar1);
		secondSeekBar = (SeekBar)findViewById(R.id.seekBar2);
		thirdSeekBar = (SeekBar)findViewById(R.id.seekBar3);
		
		firstValueEdit = (EditText)findViewById(R.id.value1);
		secondValueEdit = (EditText)findViewById(R.id.value2);
		thirdValueEdit = (EditText)findViewById(R.id.value3);
		// Ranges are 1..100 for the first value and 2..40 for the other two. Each bar's progress
		// equals the value minus that minimum wherever the two are converted.
		firstValueEdit.addTextChangedListener(new ParamTextWatcher(firstValueEdit, 1,100, 1));
		secondValueEdit.addTextChangedListener(new ParamTextWatcher(secondValueEdit, 2, 40, 2));
		thirdValueEdit.addTextChangedListener(new ParamTextWatcher(thirdValueEdit, 2, 40, 3));
		
		firstSeekBar.setOnSeekBarChangeListener(this);
		secondSeekBar.setOnSeekBarChangeListener(this);
		thirdSeekBar.setOnSeekBarChangeListener(this);
		
		//加载本地参数
		loadSettings();

	}
	
	private void loadSettings(){
		//加载本地参数
		settings = AppSettings.getInstance();
		if(settings == null){
			return;
		}
		// params is the same array object as settings.kdjParams. Writes made through params change
		// the settings copy even before setKdjParams runs.
		params = settings.kdjParams;
		if(params == null){
			return;
		}
		// The views are filled only when exactly three values are stored. Because the watchers are
		// already attached, each setText here runs afterTextChanged, which writes the same value
		// back and saves it.
		if(params.length == 3){
			firstValueEdit.setText(""+params[0]);
			secondValueEdit.setText(""+params[1]);
			thirdValueEdit.setText(""+params[2]);
			// Example: a stored first value of 9 puts the bar at progress 8.
			firstSeekBar.setProgress(params[0] - 1);
			secondSeekBar.setProgress(params[1] - 2);
			thirdSeekBar.setProgress(params[2] - 2);
		}	
	}
	
	final class ParamTextWatcher implements TextWatcher {
		private EditText editText;
		private int value;
		private int minValue = 0;
		private int maxValue = 0;
		private int paramIndex = 0;

		public ParamTextWatcher(EditText editText, int min, int max, int paramIndex) {
			this.editText = editText;
			this.minValue = min;
			this.maxValue = max;
			this.paramIndex = paramIndex;
		}

		@Override
		public final void afterTextChanged(Editable s) {
			// 每次edittext变化后触发的事件
			try {
				if (editText == null)
					return;
				// Empty or non-numeric text throws here and is swallowed below, so params keeps
				// its last value while the field is cleared.
				int paramValue = Integer.valueOf(s.toString());
				this.value = paramValue;
				// A value under the minimum is stored as the minimum, but the field keeps the
				// typed text so the input can still be edited.
				if (this.minValue > paramValue) {
					this.value = this.minValue;
				}
				if (this.maxValue < paramValue) {
					this.value = this.maxValue;
					// Rewriting the text re-enters this method with the maximum, which then passes
					// both checks. Example: typing 150 in the first field becomes 100.
					editText.setText("" + this.maxValue);
				}
				editText.setSelection(editText.getText().length());
				if (paramIndex == 1) {
					params[0] = value;
					// A programmatic setProgress reports fromUser false, so onProgressChanged
					// ignores it and no update loop forms.
					firstSeekBar.setProgress(params[0] -1);
				} else if (paramIndex == 2) {
					params[1] = value;
					secondSeekBar.setProgress(params[1] -2);
				} else if (paramIndex == 3) {
					params[2] = value;
					thirdSeekBar.setProgress(params[2] -2);
				}
				settings.setKdjParams(params);
			} catch (Exception e) {
				
			}
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,int count, int after) {
			// 每次edittext变化前触发的事件
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,int count) {
			// 每次edittext变化时触发的事件
		}
		
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.head_menu_left://返回
			finish();
			break;
		case R.id.reset://重置
			// Re-fetches the settings so the reset and reload act on the current instance.
			settings = AppSettings.getInstance();
			if(settings != null){
				settings.resetKdjParams();
				loadSettings();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (face != null) {
			switch (face) {
			case BLACK:
				// headerView is null if the theme is applied before init has bound the views.
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(
							R.color.theme_black_head_bg_color));
				}
				break;
			case WHITE:
				if (headerView != null) {
					headerView.setBackgroundColor(getResources().getColor(
							R.color.theme_white_head_bg_color));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Skips updates made by the watchers and loadSettings, which have already written params.
		if (!fromUser)
			return;
		int id = seekBar.getId();
		if(id == R.id.seekBar1){
			// Example: progress 7 on the first bar gives 8. The setText below also runs the
			// watcher, which saves during the drag.
			params[0] = progress + 1;
			firstValueEdit.setText(""+params[0]);
			firstValueEdit.setSelection(firstValueEdit.getText().length());
		}else if(id == R.id.seekBar2){
			params[1] = progress + 2;
			secondValueEdit.setText(""+params[1]);
			secondValueEdit.setSelection(secondValueEdit.getText().length());
		}else if(id == R.id.seekBar3){
			params[2] = progress + 2;
			thirdValueEdit.setText(""+params[2]);
			thirdValueEdit.setSelection(thirdValueEdit.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		settings = AppSettings.getInstance();
		if(settings == null){
			return;
		}
		// Saves once more when the drag ends, so the final bar position is stored even if no text
		// change followed.
		settings.setKdjParams(params);
	}

}
