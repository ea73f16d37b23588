/*
 * Lets the user set between two and six moving-average periods, each through a SeekBar paired with
 * an EditText, and stores them in the shared AppSettings instance. init binds the views and
 * listeners and then calls loadSettings, which reads maParams and shows one row per array entry.
 * Dragging a bar or typing a number changes maPeriods in place and sets the other control to
 * match, and the text watcher saves the array. The add button grows the array by one, saves it and
 * reloads, while reset asks AppSettings for its defaults and reloads.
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

public class SettingMa extends BaseActivity implements
		// 实现了以下2个接口
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private View headerView;
	private View menuLeftView;
	private View resetView;

	private SeekBar ma1Seek;
	private SeekBar ma2Seek;
	private SeekBar ma3Seek;
	private SeekBar ma4Seek;
	private SeekBar ma5Seek;
	private SeekBar ma6Seek;

	private EditText ma1Value;
	private EditText ma2Value;
	private EditText ma3Value;
	private EditText ma4Value;
	private EditText ma5Value;
	private EditText ma6Value;

	private View addMaButton;
	private View ma3Layout;
	private View ma4Layout;
	private View ma5Layout;
	private View ma6Layout;
	private View ma3Dev;
	private View ma4Dev;
	private View ma5Dev;
	private View ma6Dev;
	/**
	 * Set by the add button and read once by loadSettings, which then shows the newest row empty
	 * instead of its placeholder period and clears the flag.
	 */
	private boolean addPending = false;

	/**
	 * Fetched again from AppSettings.getInstance() before each use in this class, except in the
	 * watcher, which uses whatever the last fetch left here.
	 */
	AppSettings dataManager = null;

	/**
	 * Refers to the same array that AppSettings holds, so the SeekBar and text handlers write
	 * directly into it before passing it back with setMaParams.
	 */
	int[] maPeriods = null;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_ma_activity);

		headerView = findViewById(R.id.header);
		menuLeftView = findViewById(R.id.head_menu_left);
		resetView = findViewById(R.id.reset);

		menuLeftView.setOnClickListener(this);
		resetView.setOnClickListener(this);

		ma1Seek = (SeekBar) findViewById(R.id.seekBar1);
		ma2Seek = (SeekBar) findViewById(R.id.seekBar2);
		ma3Seek = (SeekBar) findViewById(R.id.seekBar3);
		ma4Seek = (SeekBar) findViewById(R.id.seekBar4);
		ma5Seek = (SeekBar) findViewById(R.id.seekBar5);
		ma6Seek = (SeekBar) findViewById(R.id.seekBar6);

		ma1Value = (EditText) findViewById(R.id.value1);
		ma2Value = (EditText) findViewById(R.id.value2);
		ma3Value = (EditText) findViewById(R.id.value3);
		ma4Value = (EditText) findViewById(R.id.value4);
		ma5Value = (EditText) findViewById(R.id.value5);
		ma6Value = (EditText) findViewById(R.id.value6);

		addMaButton = findViewById(R.id.add_ma);
		ma3Layout = findViewById(R.id.ma3_ll);
		ma4Layout = findViewById(R.id.ma4_ll);
		ma5Layout = findViewById(R.id.ma5_ll);
		ma6Layout = findViewById(R.id.ma6_ll);
		ma3Dev = findViewById(R.id.ma3_dev);
		ma4Dev = findViewById(R.id.ma4_dev);
		ma5Dev = findViewById(R.id.ma5_dev);
		ma6Dev = findViewById(R.id.ma6_dev);

		ma1Value.addTextChangedListener(new MaValueWatcher(ma1Value, 1));
		ma2Value.addTextChangedListener(new MaValueWatcher(ma2Value, 2));
		ma3Value.addTextChangedListener(new MaValueWatcher(ma3Value    , 3));
		ma4Value.addTextChangedListener(new MaValueWatcher(ma4Value   , 4));
		ma5Value.addTextChangedListener(new MaValueWatcher(ma5Value   , 5));
		ma6Value.addTextChangedListener(new MaValueWatcher(ma6Value   , 6));

		ma1Seek.setOnSeekBarChangeListener(this);
		ma2Seek.setOnSeekBarChangeListener(this);
		ma3Seek.setOnSeekBarChangeListener(this);
		ma4Seek.setOnSeekBarChangeListener(this);
		ma5Seek.setOnSeekBarChangeListener(this);
		ma6Seek.setOnSeekBarChangeListener(this);

		addMaButton.setOnClickListener(this);

		loadSettings();
	}

	/**
	 * Rebuilds the screen from AppSettings.maParams. The first block hides rows 3 to 6, and at
	 * most one later branch shows the rows up to the array's length, so a two-entry array leaves
	 * two rows and the add button. An array shorter than two changes nothing.
	 */
	private void loadSettings() {
		dataManager = AppSettings.getInstance();
		if (dataManager == null)
			return;
		maPeriods = dataManager.maParams;

		// 2线，至少有两条均线算法
		if (maPeriods != null && maPeriods.length >= 2) {
			ma1Value.setText("" + maPeriods[0]);
			ma2Value.setText("" + maPeriods[1]);
			// Progress is the period minus one, so a period of 5 puts the bar at 4.
			ma1Seek.setProgress(maPeriods[0] - 1);
			ma2Seek.setProgress(maPeriods[1] - 1);

			addMaButton.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.GONE);
			ma4Layout.setVisibility(View.GONE);
			ma5Layout.setVisibility(View.GONE);
			ma6Layout.setVisibility(View.GONE);
			ma3Dev.setVisibility(View.GONE);
			ma4Dev.setVisibility(View.GONE);
			ma5Dev.setVisibility(View.GONE);
			ma6Dev.setVisibility(View.GONE);
		}

		// 6线
		if (maPeriods != null && maPeriods.length == 6) {
			addMaButton.setVisibility(View.GONE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.VISIBLE);
			ma5Layout.setVisibility(View.VISIBLE);
			ma6Layout.setVisibility(View.VISIBLE);
			ma3Dev.setVisibility(View.VISIBLE);
			ma4Dev.setVisibility(View.VISIBLE);
			ma5Dev.setVisibility(View.VISIBLE);
			ma6Dev.setVisibility(View.VISIBLE);

			ma3Value.setText("" + maPeriods[2]);
			ma4Value.setText("" + maPeriods[3]);
			ma5Value.setText("" + maPeriods[4]);

			ma3Seek.setProgress(maPeriods[2] - 1);
			ma4Seek.setProgress(maPeriods[3] - 1);
			ma5Seek.setProgress(maPeriods[4] - 1);
			ma6Seek.setProgress(maPeriods[5] - 1);

			// This runs after the newest bar's setProgress, and in this class onProgressChanged
			// writes that row's text, so clearing the text afterwards leaves the field empty. The
			// empty text makes the watcher's Integer.valueOf throw, so the placeholder 1 stays in
			// the array.
			if (addPending) {
				addPending = false;
				ma6Value.setText("");
			} else
				ma6Value.setText("" + maPeriods[5]);

			// Focus goes to the last visible row, the one most recently added.
			ma6Value.requestFocus();
		}
		// 5线
		else if (maPeriods != null && maPeriods.length == 5) {
			addMaButton.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.VISIBLE);
			ma5Layout.setVisibility(View.VISIBLE);
			ma6Layout.setVisibility(View.GONE);
			ma3Dev.setVisibility(View.VISIBLE);
			ma4Dev.setVisibility(View.VISIBLE);
			ma5Dev.setVisibility(View.VISIBLE);
			ma6Dev.setVisibility(View.GONE);

			ma3Value.setText("" + maPeriods[2]);
			ma4Value.setText("" + maPeriods[3]);

			ma3Seek.setProgress(maPeriods[2] - 1);
			ma4Seek.setProgress(maPeriods[3] - 1);
			ma5Seek.setProgress(maPeriods[4] - 1);

			if (addPending) {
				addPending = false;
				ma5Value.setText("");
			} else
				ma5Value.setText("" + maPeriods[4]);

			ma5Value.requestFocus();
		}
		// 4线
		else if (maPeriods != null && maPeriods.length == 4) {
			addMaButton.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.VISIBLE);
			ma5Layout.setVisibility(View.GONE);
			ma6Layout.setVisibility(View.GONE);
			ma3Dev.setVisibility(View.VISIBLE);
			ma4Dev.setVisibility(View.VISIBLE);
			ma5Dev.setVisibility(View.GONE);
			ma6Dev.setVisibility(View.GONE);

			ma3Value.setText("" + maPeriods[2]);

			ma3Seek.setProgress(maPeriods[2] - 1);
			ma4Seek.setProgress(maPeriods[3] - 1);

			if (addPending) {
				addPending = false;
				ma4Value.setText("");
			} else
				ma4Value.setText("" + maPeriods[3]);
			ma4Value.requestFocus();
		}
		// 3线
		else if (maPeriods != null && maPeriods.length == 3) {
			addMaButton.setVisibility(View.VISIBLE);
			ma3Layout.setVisibility(View.VISIBLE);
			ma4Layout.setVisibility(View.GONE);
			ma5Layout.setVisibility(View.GONE);
			ma6Layout.setVisibility(View.GONE);
			ma3Dev.setVisibility(View.VISIBLE);
			ma4Dev.setVisibility(View.GONE);
			ma5Dev.setVisibility(View.GONE);
			ma6Dev.setVisibility(View.GONE);

			ma3Seek.setProgress(maPeriods[2] - 1);
			if (addPending) {
				addPending = false;
				ma3Value.setText("");
			} else
				ma3Value.setText("" + maPeriods[2]);
			ma3Value.requestFocus();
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
			dataManager.resetMaParams();
			loadSettings();
		} else if (id == R.id.add_ma) {
			// 增加一条均线，新均线周期默认为1
			addPending = true;
			if (maPeriods == null || maPeriods.length == 6)
				return;

			// Copies the periods into an array one entry longer and puts 1 in the new last slot,
			// so {5, 10} becomes {5, 10, 1}, and loadSettings then shows row 3.
			int size = maPeriods.length + 1;

			int[] array = new int[size];
			int j = 0;
			for (int i = 0; i < maPeriods.length; i++)
				array[j++] = maPeriods[i];

			array[size - 1] = 1;
			maPeriods = array;

			dataManager = AppSettings.getInstance();
			if (dataManager == null)
				return;

			dataManager.setMaParams(maPeriods);
			loadSettings();
		}
	}

	/**
	 * Handles bars moved by the user and by setProgress calls alike. Progress p becomes period p +
	 * 1, which is written into maPeriods and the matching text field, and the cursor moves to the
	 * end. Setting the text also runs that row's MaValueWatcher, which saves the array through
	 * setMaParams.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int id = seekBar.getId();
		if (id == R.id.seekBar1) {
			maPeriods[0] = progress + 1;
			ma1Value.setText("" + maPeriods[0]);
			Editable etext1 = ma1Value.getText();
			ma1Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar2) {
			maPeriods[1] = progress + 1;
			ma2Value.setText("" + maPeriods[1]);
			Editable etext1 = ma2Value.getText();
			ma2Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar3) {
			maPeriods[2] = progress + 1;
			ma3Value.setText("" + maPeriods[2]);
			Editable etext1 = ma3Value.getText();
			ma3Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar4) {
			maPeriods[3] = progress + 1;
			ma4Value.setText("" + maPeriods[3]);
			Editable etext1 = ma4Value.getText();
			ma4Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar5) {
			maPeriods[4] = progress + 1;
			ma5Value.setText("" + maPeriods[4]);
			Editable etext1 = ma5Value.getText();
			ma5Value.setSelection(etext1.length());
		} else if (id == R.id.seekBar6) {
			maPeriods[5] = progress + 1;
			ma6Value.setText("" + maPeriods[5]);
			Editable etext1 = ma6Value.getText();
			ma6Value.setSelection(etext1.length());
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves the array once the drag ends; each text update during the drag has already saved
	 * through the watcher.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		dataManager = AppSettings.getInstance();
		if (dataManager == null)
			return;

		dataManager.setMaParams(maPeriods);
	}

	/**
	 * Runs the base theme handling first, then colors the header for the black or white theme; any
	 * other theme leaves the header as it is.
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
	 * Parses each edit of one period field, clamps it to 1..250, stores it at
	 * maPeriods[targetIndex - 1], moves the matching bar and saves the array. Text that is not a
	 * number, such as an empty field, makes Integer.valueOf throw, and the catch drops that edit,
	 * so nothing changes.
	 */
	final class MaValueWatcher implements TextWatcher {
		private EditText editText;
		private int value = 0;
		private int minValue = 0;
		private int maxValue = 0;
		private int targetIndex = 0;

		public MaValueWatcher(EditText editText, int targetIndex) {
			this.editText = editText;
			this.minValue = 1;
			this.maxValue = 250;
			this.targetIndex = targetIndex;
		}

		public final void afterTextChanged(Editable s) {
			try {
				if (editText == null)
					return;

				value = Integer.valueOf(s.toString());
				if (minValue > value)
					value = minValue;

				// Only the upper bound rewrites the field. Typing 300 shows 250 and sets the bar
				// to 249, while typing 0 stores 1 but leaves 0 on screen.
				if (maxValue < value) {
					value = maxValue;
					editText.setText("" + maxValue);
				}

				editText.setSelection(editText.getText().length());
				// If maPeriods has fewer entries than targetIndex, the write throws and the catch
				// absorbs it before anything is saved.
				if (targetIndex == 1) {
					maPeriods[0] = value;
					ma1Seek.setProgress(maPeriods[0] - 1);
				} else if (targetIndex == 2) {
					maPeriods[1] = value;
					ma2Seek.setProgress(maPeriods[1] - 1);
				} else if (targetIndex == 3) {
					maPeriods[2] = value;
					ma3Seek.setProgress(maPeriods[2] - 1);
				} else if (targetIndex == 4) {
					maPeriods[3] = value;
					ma4Seek.setProgress(maPeriods[3] - 1);
				} else if (targetIndex == 5) {
					maPeriods[4] = value;
					ma5Seek.setProgress(maPeriods[4] - 1);
				} else if (targetIndex == 6) {
					maPeriods[5] = value;
					ma6Seek.setProgress(maPeriods[5] - 1);
				}

				// Saves on every accepted edit, including edits made by onProgressChanged when it
				// sets the text.
				dataManager.setMaParams(maPeriods);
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
