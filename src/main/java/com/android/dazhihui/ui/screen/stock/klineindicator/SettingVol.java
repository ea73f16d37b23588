/*
 * Edits the volume indicator's period parameters, stored in AppSettings.volParams, which holds two
 * to six values. Each value has a row with a seek bar and a text field that are kept in step
 * through the shared values array. updateViews reads the parameters and shows or hides rows 3 to 6
 * to match. The add button appends a new value of 1 and empties and focuses the new row's field.
 * Changes are saved with setVolParams when a drag ends and after each accepted text edit, and
 * reset restores the defaults before the views are refilled.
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

/**
 * 成交量参数设置
 */
public class SettingVol extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Header bar whose background changeLookFace recolours to match the theme.
	 */
	private View header;
	private View headMenuLeft;//返回按钮
	private View resetButton;//重置按钮
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	private SeekBar seekBar4;
	private SeekBar seekBar5;
	private SeekBar seekBar6;
	private EditText valueEdit1;
	private EditText valueEdit2;
	private EditText valueEdit3;
	private EditText valueEdit4;
	private EditText valueEdit5;
	private EditText valueEdit6;
	/**
	 * The add button, the layouts of rows 3 to 6 and their divider views are shown or hidden by
	 * updateViews according to how many parameters are stored.
	 */
	private View addVolButton;
	private View vol3Layout;
	private View vol4Layout; 
	private View vol5Layout; 
	private View vol6Layout; 
	private View vol3Dev; 
	private View vol4Dev; 
	private View vol5Dev; 
	private View vol6Dev; 
	
	AppSettings manager = null;
	/**
	 * After updateViews this is the same array object as AppSettings.volParams, or a one-longer
	 * copy after add, so seek bar and text edits write straight into it; index i belongs to row
	 * i+1.
	 */
	int[] values = null;
	
	/**
	 * Set by the add button so that the next updateViews leaves the newly appended row's field
	 * empty instead of showing its default 1; that branch then clears the flag.
	 */
	private boolean pendingAdd = false;
	/**
	 * 初始化数据及控件
	 * @param bundle
	 */
	@Override
	public void init(Bundle bundle)
	{
		setContentView(R.layout.setting_vol_activity);
		header = findViewById(R.id.header);
		headMenuLeft = findViewById(R.id.head_menu_left);
		resetButton = findViewById(R.id.reset);
		
		headMenuLeft.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		
		seekBar1 = (SeekBar)findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar)findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar)findViewById(R.id.seekBar3);
		seekBar4 = (SeekBar)findViewById(R.id.seekBar4);
		seekBar5 = (SeekBar)findViewById(R.id.seekBar5);
		seekBar6 = (SeekBar)findViewById(R.id.seekBar6);
		
		valueEdit1 = (EditText)findViewById(R.id.value1);
		valueEdit2 = (EditText)findViewById(R.id.value2);
		valueEdit3 = (EditText)findViewById(R.id.value3);
		valueEdit4 = (EditText)findViewById(R.id.value4);
		valueEdit5 = (EditText)findViewById(R.id.value5);
		valueEdit6 = (EditText)findViewById(R.id.value6);
		
		addVolButton = findViewById(R.id.add_vol);
		vol3Layout = findViewById(R.id.vol3_ll);
		vol4Layout = findViewById(R.id.vol4_ll);
		vol5Layout = findViewById(R.id.vol5_ll);
		vol6Layout = findViewById(R.id.vol6_ll);
		vol3Dev = findViewById(R.id.vol3_dev);
		vol4Dev = findViewById(R.id.vol4_dev);
		vol5Dev = findViewById(R.id.vol5_dev);
		vol6Dev = findViewById(R.id.vol6_dev); 

		// Each watcher carries its 1-based row number so afterTextChanged knows which slot of
		// values and which seek bar to update.
		valueEdit1.addTextChangedListener(new VolTextWatcher(valueEdit1, 1));
		valueEdit2.addTextChangedListener(new VolTextWatcher(valueEdit2, 2));
		valueEdit3.addTextChangedListener(new VolTextWatcher(valueEdit3, 3));
		valueEdit4.addTextChangedListener(new VolTextWatcher(valueEdit4, 4));
		valueEdit5.addTextChangedListener(new VolTextWatcher(valueEdit5, 5));
		valueEdit6.addTextChangedListener(new VolTextWatcher(valueEdit6, 6));
		
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);
		seekBar5.setOnSeekBarChangeListener(this);
		seekBar6.setOnSeekBarChangeListener(this);
		
		addVolButton.setOnClickListener(this);
		
		// Called last, after every view is found and has its listeners, because filling the views
		// fires those listeners.
		updateViews();
	}
	
	/**
	 * Re-reads the parameters and rebuilds the rows: the first block sets up the two-row layout,
	 * then at most one branch for length 6, 5, 4 or 3 shows that many rows, fills them and focuses
	 * the last. With null or fewer than two values the views are left as they were.
	 */
	private void updateViews()
	{
		manager = AppSettings.getInstance();
		if(manager == null)
			return;
		values = manager.volParams;
		
		if(values != null && values.length >= 2)
		{
			valueEdit1.setText(""+values[0]);
			valueEdit2.setText(""+values[1]);
			// Progress is the value minus one, so value 1 sits at progress 0; onProgressChanged
			// adds the one back.
			seekBar1.setProgress(values[0]-1);
			seekBar2.setProgress(values[1]-1);
			
			addVolButton.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.GONE);
			vol4Layout.setVisibility(View.GONE); 
			vol5Layout.setVisibility(View.GONE); 
			vol6Layout.setVisibility(View.GONE);
			vol3Dev.setVisibility(View.GONE);
			vol4Dev.setVisibility(View.GONE); 
			vol5Dev.setVisibility(View.GONE); 
			vol6Dev.setVisibility(View.GONE);
		}
		if(values != null && values.length == 6)
		{
			// Rows stop at six, so the add button is hidden once six values exist.
			addVolButton.setVisibility(View.GONE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.VISIBLE); 
			vol5Layout.setVisibility(View.VISIBLE); 
			vol6Layout.setVisibility(View.VISIBLE);
			vol3Dev.setVisibility(View.VISIBLE);
			vol4Dev.setVisibility(View.VISIBLE); 
			vol5Dev.setVisibility(View.VISIBLE); 
			vol6Dev.setVisibility(View.VISIBLE);
			
			valueEdit3.setText(""+values[2]);
			valueEdit4.setText(""+values[3]);
			valueEdit5.setText(""+values[4]);
			seekBar3.setProgress(values[2]-1);
			seekBar4.setProgress(values[3]-1);
			seekBar5.setProgress(values[4]-1);
			seekBar6.setProgress(values[5]-1);
			
			// The last row's text is set after its progress, because setProgress can fire
			// onProgressChanged, which writes the number into the field. Clearing afterwards
			// leaves it empty, and empty text fails to parse in the watcher, so nothing is saved
			// until the user types.
			if(pendingAdd)
			{
				pendingAdd = false;
				valueEdit6.setText("");
			}
			else
				valueEdit6.setText(""+values[5]);
			// Focus goes to the last visible row, which is the one just added when pendingAdd was
			// set.
			valueEdit6.requestFocus();
		}
		else if(values != null && values.length == 5)
		{
			addVolButton.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.VISIBLE); 
			vol5Layout.setVisibility(View.VISIBLE); 
			vol6Layout.setVisibility(View.GONE);
			vol3Dev.setVisibility(View.VISIBLE);
			vol4Dev.setVisibility(View.VISIBLE); 
			vol5Dev.setVisibility(View.VISIBLE); 
			vol6Dev.setVisibility(View.GONE);
			
			valueEdit3.setText(""+values[2]);
			valueEdit4.setText(""+values[3]);
			seekBar3.setProgress(values[2]-1);
			seekBar4.setProgress(values[3]-1);
			seekBar5.setProgress(values[4]-1);
			
			if(pendingAdd)
			{
				pendingAdd = false;
				valueEdit5.setText("");
			}
			else
				valueEdit5.setText(""+values[4]);
			valueEdit5.requestFocus();
		}
		else if(values != null && values.length == 4)
		{
			addVolButton.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.VISIBLE); 
			vol5Layout.setVisibility(View.GONE);
			vol6Layout.setVisibility(View.GONE);
			vol3Dev.setVisibility(View.VISIBLE);
			vol4Dev.setVisibility(View.VISIBLE); 
			vol5Dev.setVisibility(View.GONE); 
			vol6Dev.setVisibility(View.GONE);
			
			valueEdit3.setText(""+values[2]);
			seekBar3.setProgress(values[2]-1);
			seekBar4.setProgress(values[3]-1);
			
			if(pendingAdd)
			{
				pendingAdd = false;
				valueEdit4.setText("");
			}
			else
				valueEdit4.setText(""+values[3]);
			valueEdit4.requestFocus();
		}
		else if(values != null && values.length == 3)
		{
			addVolButton.setVisibility(View.VISIBLE);
			vol3Layout.setVisibility(View.VISIBLE);
			vol4Layout.setVisibility(View.GONE);
			vol5Layout.setVisibility(View.GONE);
			vol6Layout.setVisibility(View.GONE);
			vol3Dev.setVisibility(View.VISIBLE);
			vol4Dev.setVisibility(View.GONE); 
			vol5Dev.setVisibility(View.GONE); 
			vol6Dev.setVisibility(View.GONE);
			
			seekBar3.setProgress(values[2]-1);
			
			if(pendingAdd)
			{
				pendingAdd = false;
				valueEdit3.setText("");
			}
			else
				valueEdit3.setText(""+values[2]);
			valueEdit3.requestFocus();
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
				// After the reset, updateViews reloads volParams so values and the visible rows
				// match the defaults.
				manager.resetVolParams();
				
				updateViews();
			}
		}
		else if(id == R.id.add_vol)
		{
			pendingAdd = true;
			// Example: stored [5, 10] becomes [5, 10, 1] and is saved, and updateViews then shows
			// row 3 with its field empty and focused. Nothing is appended once six values exist.
			if(values != null && values.length != 6)
			{
				int[] newValues = new int[values.length+1];
				int i = 0;
				for( ; i < values.length; i++)
					newValues[i] = values[i];
				newValues[i] = 1;
				values = newValues;
				manager = AppSettings.getInstance();
				if(manager != null)
				{
					manager.setVolParams(values);
					updateViews();
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int id = seekBar.getId();
		if(id == R.id.seekBar1)
		{
			// This runs both for user drags and for setProgress calls. The value is progress plus
			// one, so progress 9 gives 10. The setText here fires the row's watcher, which stores
			// and saves the same number, and the cursor is then moved to the end.
			values[0] = progress+1;
			valueEdit1.setText(""+values[0]);
			valueEdit1.setSelection(valueEdit1.getText().length());
		}
		else if(id == R.id.seekBar2)
		{
			values[1] = progress+1;
			valueEdit2.setText(""+values[1]);
			valueEdit2.setSelection(valueEdit2.getText().length());
		}
		else if(id == R.id.seekBar3)
		{
			values[2] = progress+1;
			valueEdit3.setText(""+values[2]);
			valueEdit3.setSelection(valueEdit3.getText().length());
		}
		else if(id == R.id.seekBar4)
		{
			values[3] = progress+1;
			valueEdit4.setText(""+values[3]);
			valueEdit4.setSelection(valueEdit4.getText().length());
		}
		else if(id == R.id.seekBar5)
		{
			values[4] = progress+1;
			valueEdit5.setText(""+values[4]);
			valueEdit5.setSelection(valueEdit5.getText().length());
		}
		else if(id == R.id.seekBar6)
		{
			values[5] = progress+1;
			valueEdit6.setText(""+values[5]);
			valueEdit6.setSelection(valueEdit6.getText().length());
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
		// Saves the whole values array once the user lets go of a seek bar.
		manager.setVolParams(values);
	}
	
	/**
	 * EditText编辑框的字符改变监听器
	 * */
	final class VolTextWatcher implements TextWatcher
	{
		/**
		 * min and max bound each typed value to the range 1 to 250.
		 */
		private int min = 0;
		private int max = 0;
		private int value;
		private int seekIndex = 0;
		private EditText editText;

		public VolTextWatcher(EditText edittext, int index)
		{
			editText = edittext;
			min = 1;
			max = 250;
			seekIndex = index;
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

				// Integer.valueOf throws on empty or non-numeric text. The catch below swallows
				// the exception, so values and the seek bar keep their previous number.
				value = Integer.valueOf(tmpStr);

				// 如果用户输入值小于最小值，取最小值
				if (min > value)
					value = min;
				// 如果用户输入值大于最大值，输入框内内容改成最大值
				if (max < value)
				{
					value = max;

					// Replacing the text fires this watcher again with "250", so typing 300 ends
					// with 250 both in the field and stored. A value under 1, such as 0, is stored
					// as 1, but the field keeps what was typed.
					editText.setText("" + max);
				}
				editText.setSelection(editText.getText().length());// 将输入光标移动到编辑框字符最后
				
				// 改变对应的滚动条状态
				if(seekIndex == 1)
				{
					values[0] = value;
					seekBar1.setProgress(values[0]-1);
				}
				else if(seekIndex == 2)
				{
					values[1] = value;
					seekBar2.setProgress(values[1]-1);
				}
				else if(seekIndex == 3)
				{
					values[2] = value;
					seekBar3.setProgress(values[2]-1);
				}
				else if(seekIndex == 4)
				{
					values[3] = value;
					seekBar4.setProgress(values[3]-1);
				}
				else if(seekIndex == 5)
				{
					values[4] = value;
					seekBar5.setProgress(values[4]-1);
				}
				else if(seekIndex == 6)
				{
					values[5] = value;
					seekBar6.setProgress(values[5]-1);
				}
				// Saves after every accepted edit, using the activity's manager field set by
				// updateViews; any exception here is swallowed by the catch.
				manager.setVolParams(values);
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
