/*
 * Edits the single Williams %R period held at index 0 of AppSettings.wrParams. A seek bar and a
 * text field show the same value through the shared values array, with seek bar progress equal to
 * the value minus two. Text input is clamped to the range 2 to 100 and saved at once with
 * setWrParams. Drags are saved when the finger lifts, and reset restores the defaults and refills
 * both views.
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

public class SettingWr extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Header bar whose background changeLookFace recolours to match the theme.
	 */
	private View header;
	private View headMenuLeft;//返回按钮
	private View resetButton;//重置按钮
	private SeekBar seekBar1;
	private EditText valueEdit1;
	
	AppSettings manager = null;
	/**
	 * After updateViews this is the same array object as AppSettings.wrParams; only index 0 is
	 * read or written.
	 */
	int[] values = null;
	
	/**
	 * 初始化数据及控件
	 * @param bundle
	 */
	@Override
	public void init(Bundle bundle)
	{
		setContentView(R.layout.setting_wr_activity);
		header = findViewById(R.id.header);
		headMenuLeft = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		
		headMenuLeft.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		seekBar1 = (SeekBar)findViewById(R.id.seekBar1);
		
		valueEdit1 = (EditText)findViewById(R.id.value1);
		
		valueEdit1.addTextChangedListener(new WrTextWatcher(valueEdit1));
		
		seekBar1.setOnSeekBarChangeListener(this);
		
		updateViews();
	}
	
	private void updateViews()
	{
		manager = AppSettings.getInstance();
		if(manager == null)
			return;
		values = manager.wrParams;
		
		if(values != null && values.length > 0)
		{
			valueEdit1.setText(""+values[0]);
			// Progress is the value minus two, so the lowest allowed value, 2, sits at progress 0.
			seekBar1.setProgress(values[0]-2);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.head_menu_left)
		{
			finish();
		}
		else if(id == R.id.reset)
		{
			manager = AppSettings.getInstance();
			if(manager != null)
			{
				// After the reset, updateViews reloads wrParams so the field and the seek bar show
				// the default.
				manager.resetWrParams();
				
				updateViews();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes that do not come from the user are ignored, so setProgress calls from
		// updateViews and the watcher do not write the text field back.
		if (!fromUser)
			return;
		if(seekBar.getId() == R.id.seekBar1)
		{
			// Example: progress 12 gives a value of 14. The setText below then fires the watcher,
			// which saves the value.
			values[0] = progress+2;
			valueEdit1.setText(""+values[0]);
			valueEdit1.setSelection(valueEdit1.getText().length());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		manager = AppSettings.getInstance();
		if(manager == null)
			return;
		// Saves the array when the drag ends.
		manager.setWrParams(values);
	}
	
	/**
	 * EditText编辑框的字符改变监听器
	 * */
	final class WrTextWatcher implements TextWatcher
	{
		private int min = 0;
		private int max = 0;
		private int value;
		private int seekIndex = 0;
		private EditText editText;

		public WrTextWatcher(EditText edittext)
		{
			editText = edittext;
			// Values are limited to the range 2 to 100; seekIndex is fixed at 1 because there is
			// only one row.
			min = 2;
			max = 100;
			seekIndex = 1;
		}

		@Override
		public final void afterTextChanged(Editable s)
		{// 编辑框内容变化后响应
			try
			{
				String tmpStr = s.toString();

				if (editText == null)
				{
					return;
				}

				// Empty or non-numeric text throws here, and the catch swallows it, leaving the
				// stored value unchanged.
				value = Integer.valueOf(tmpStr);

				// 如果用户输入值小于最小值，取最小值
				if (min > value)
					value = min;
				// 如果用户输入值大于最大值，输入框内内容改成最大值
				if (max < value)
				{
					value = max;

					// Replacing the text fires this watcher again, so typing 150 ends with 100 in
					// the field and stored. A value under 2 is stored as 2, but the field keeps
					// what was typed.
					editText.setText("" + max);
				}
				editText.setSelection(editText.getText().length());// 将输入光标移动到编辑框字符最后
				
				// 改变对应的滚动条状态
				if(seekIndex == 1)
				{
					values[0] = value;
					seekBar1.setProgress(values[0]-2);
				}
				// Saves after every accepted edit through the activity's manager field.
				manager.setWrParams(values);
			} catch (Exception e)
			{
			}
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after)
		{// 编辑框文本变化前的回调方法

		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count)
		{// 编辑框文本变化时的回调方法
		}
	}
	
	/**
	 * 根据Style设置页面中各View的色彩
	 */
	@Override
	protected void changeLookFace(LookFace lookFace)
	{
		// Only the header colour depends on the theme; any other LookFace value leaves it
		// unchanged.
		super.changeLookFace(lookFace);
		if (lookFace == null)
		{
			return;
		}
		switch (lookFace)
		{
			case BLACK:
			{
				if (header != null)
				{
					header.setBackgroundColor(getResources().getColor(
							R.color.theme_black_head_bg_color));
					
				}
				break;
			}
			case WHITE:
			{
				if (header != null)
				{
					header.setBackgroundColor(getResources().getColor(
							R.color.theme_white_head_bg_color));
				}
				break;
			}
		}
	}
}
