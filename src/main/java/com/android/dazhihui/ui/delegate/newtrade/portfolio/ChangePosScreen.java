/*
 * Lets the user edit up to three stock allocations, identified by setting ids "1", "2" and "3",
 * for the session's trade account, and save them to PortfolioDatabase. loadSetting reads the
 * stored positions of one setting into the shared positions list, which PositionAdapter displays.
 * The user can add stocks from a search screen, set each stock's fraction in a NumberPicker dialog
 * (which also recomputes its quantity and average cost) or remove a stock. Switching tab, adding a
 * setting or going back passes through confirmLeave, which compares positions with the stored rows
 * and offers to save. saveSettings writes only the differences, plus history records and an
 * optional note; totalPercent carries the unallocated fraction between updateTotalPercent, the
 * progress bar and the picker limits.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDatabase;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.TxtProgressBar;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own header configurator and header click handler; every exit path returns result
 * code 2 with the current setting id under "seting_key".
 */
public class ChangePosScreen extends NewTradeBaseActivity implements View.OnClickListener,
		DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {

	/**
	 * 添加股票按钮
	 */
	private LinearLayout addStockLayout;
	/**
	 * 调仓按钮
	 */
	private TextView tabSetting1, tabSetting2, tabSetting3;
	/**
	 * 添加调仓按钮
	 */
	private Button addSetButton;
	/**
	 * Note text, saved with the allocation only when a save actually writes a change and the
	 * trimmed text is not empty.
	 */
	private EditText tipEdit;
	/**
	 * Shows 200 minus the typed length; for example, 35 characters display "165".
	 */
	TextView tipCounter;

	/**
	 * 仓位进度条
	 */
	private TxtProgressBar progressBar;

	/**
	 * 股票持仓列表
	 */
	private NoScrollListView positionList;
	/**
	 * Its items field is pointed at the same list object as positions on each load, so edits to
	 * positions appear after notifyDataSetChanged.
	 */
	private PositionAdapter adapter;
	/**
	 * 股票持仓数据
	 */
	private ArrayList<PositionItem> positions;
	/**
	 * 头部
	 */
	private DzhHeader header;
	/**
	 * 本金
	 */
	private String capital;
	/**
	 * 当前选中的调仓
	 */
	private String settingId = "1";
	/**
	 * 账户
	 */
	// The portfolios are kept per trade account: the account of the session.
	private String accountId = TradeSession.getSessionCode();

	/**
	 * Unallocated fraction as a decimal string: 1 minus the sum of all position fractions. For
	 * example, 0.3 and 0.25 give "0.45".
	 */
	private String totalPercent;

	private NumberFormat percentFormat;

	@Override
	protected void init(Bundle savedInstanceState) {
		// Views are looked up before loadSetting runs, because loadSetting changes tab visibility
		// and backgrounds.
		super.init(savedInstanceState);
		setContentView(R.layout.change_pos_screen);
		header = (DzhHeader) findViewById(R.id.main_header);
		// 控件初始化
		positionList = (NoScrollListView) findViewById(R.id.posListView);

		addStockLayout = (LinearLayout) findViewById(R.id.add_stock);

		tabSetting1 = (TextView) findViewById(R.id.tv_set1);
		tabSetting2 = (TextView) findViewById(R.id.tv_set2);
		tabSetting3 = (TextView) findViewById(R.id.tv_set3);

		addSetButton = (Button) findViewById(R.id.btn_add_set);
		tipCounter = (TextView) findViewById(R.id.tv_syzs);
		tipEdit = (EditText) findViewById(R.id.et_tip);
		progressBar = (TxtProgressBar) findViewById(R.id.txtProgress);

		// 添加事件
		addStockLayout.setOnClickListener(this);
		tabSetting1.setOnClickListener(this);
		tabSetting2.setOnClickListener(this);
		tabSetting3.setOnClickListener(this);
		addSetButton.setOnClickListener(this);

		tipEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the counter tracks the current length.
				tipCounter.setText(200 - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The activity supplies its own configuration through configureHeader and receives clicks
		// in onHeaderClick.
		header.setup(this, this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// capital is the fallback base amount in the position picker's share calculation.
			capital = bundle.getString("captial_key");
			// settingId keeps its default "1" only when the intent has no extras.
			settingId = bundle.getString("seting_key");// 调仓的设置
		}
		// 实例化一个百分比格式化对象
		percentFormat = NumberFormat.getPercentInstance();
		// 设置最大格式化小数位
		percentFormat.setMaximumFractionDigits(2);
		AccountLoginManager.getInstance();

		// The adapter must exist before loadSetting, which assigns adapter.items.
		adapter = new PositionAdapter(this);
		positionList.setAdapter(adapter);

		loadSetting(false, settingId);
	}

	/**
	 * Rebuilds the tab bar and list for one setting. It sets tab visibility from the stored
	 * history of settings "2" and "3", then handles the add flow, loads that setting's stored
	 * positions, highlights the selected tab with the bottom-line drawable and recomputes the
	 * remaining share.
	 */
	private void loadSetting(boolean adding, String setting) {

		// clone makes a shallow copy: the list is new, but it holds the same item references.
		ArrayList<?> records1 = (ArrayList<?>) PortfolioDatabase
				.getInstance().loadHistoryRecords(accountId, "2").clone();
		ArrayList<?> records2 = (ArrayList<?>) PortfolioDatabase
				.getInstance().loadHistoryRecords(accountId, "3").clone();
		// History in setting "3" shows both extra tabs and hides the add button. History only in
		// "2" shows tab 2 and keeps the add button. With no history in either, visibility stays as
		// the layout set it.
		if (records2.size() > 0) {
			tabSetting2.setVisibility(View.VISIBLE);
			tabSetting3.setVisibility(View.VISIBLE);
			addSetButton.setVisibility(View.INVISIBLE);
		} else if (records1.size() > 0) {
			tabSetting2.setVisibility(View.VISIBLE);
			tabSetting3.setVisibility(View.INVISIBLE);
			addSetButton.setVisibility(View.VISIBLE);
		}

		// When adding is true (add-allocation flow), the first allocation with no history becomes the
		// new current one. Tab 2 is only taken while it is still invisible. Otherwise "3" is
		// taken. If both already have history, setting stays null and the equals call below throws.
		if (adding && records1.size() == 0 && tabSetting2.getVisibility() == View.INVISIBLE) {
			// 配置二
			setting = "2";
			tabSetting2.setVisibility(View.VISIBLE);
		} else if (adding && records2.size() == 0) {
			// 配置三
			setting = "3";
			tabSetting3.setVisibility(View.VISIBLE);
			addSetButton.setVisibility(View.INVISIBLE);
		}

		// From here on, diffs, saves and the returned result all use this id.
		settingId = setting;
		// Any id other than "1", "2" or "3" leaves positions and the tab backgrounds as they were.
		if (settingId.equals("1")) {
			positions = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "1").clone();
			tabSetting1.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
			tabSetting2.setBackgroundResource(R.color.change_pos_button_bg);
			tabSetting3.setBackgroundResource(R.color.change_pos_button_bg);
		} else if (settingId.equals("2")) {
			positions = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "2").clone();
			tabSetting1.setBackgroundResource(R.color.change_pos_button_bg);
			tabSetting2.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
			tabSetting3.setBackgroundResource(R.color.change_pos_button_bg);
		} else if (settingId.equals("3")) {
			positions = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "3").clone();
			tabSetting1.setBackgroundResource(R.color.change_pos_button_bg);
			tabSetting2.setBackgroundResource(R.color.change_pos_button_bg);
			tabSetting3.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
		}

		// Shares the list rather than copying it, so picker edits and removals change positions
		// directly.
		adapter.items = positions;
		adapter.notifyDataSetChanged();

		updateTotalPercent();
	}

	/**
	 * Starts from "1" (100%) and subtracts each item's fraction in turn. With 0.2 and 0.35, the
	 * total goes 1 → 0.8 → 0.45, and the progress bar gets 0.45f. An empty list leaves "1".
	 */
	private void updateTotalPercent() {
		// 更新剩余仓位百分比
		String total = "1";
		for (PositionItem item : positions) {
			total = Functions.subtract(total, item.position).toString();
		}
		totalPercent = total;
		progressBar.setPercent(new BigDecimal(totalPercent).floatValue());
	}

	/**
	 * nextTabId:null表示点击添加配置按钮，确认后新增一个配置； "0"表示返回，确认后返回上一页；
	 * 其他数字："1"、"2"、"3"表示点击配置一、配置二、配置三，确认后加载对应的调仓。
	 * 当前配置有变动时先询问是否保存。
	 */
	private void confirmLeave(final String nextTabId) {
		// Display name of the current setting, used only in the save prompt.
		String name = "";
		if (settingId.equals("1"))
			name = "配置一";
		else if (settingId.equals("2"))
			name = "配置二";
		else if (settingId.equals("3"))
			name = "配置三";

		ArrayList<PositionItem> dbValue;

		// The stored rows are reloaded fresh and serve as the baseline for detecting edits.
		if (settingId.equals("1"))
			dbValue = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "1").clone();
		else if (settingId.equals("2"))
			dbValue = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "2").clone();
		else if (settingId.equals("3"))
			dbValue = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "3").clone();
		else
			dbValue = new ArrayList<PositionItem>();

		// First pass: a stored stock that is missing from positions, or whose fraction differs
		// numerically, counts as a change.
		boolean result = false;
		for (int i = 0; i < dbValue.size(); i++) {
			boolean getit = false;
			for (int s = 0; s < positions.size(); s++) {
				if (dbValue.get(i).code.equals(positions.get(s).code)) {
					getit = true;
					// Compares by subtracting and testing the float result against zero, not by
					// comparing strings.
					if (Functions.subtract(dbValue.get(i).position, positions.get(s).position).floatValue() != 0) {
						result = true;
					}
					break;
				}
			}
			if (getit && result)
				break;
			// A stored stock no longer in the list was removed by the user.
			if (!getit) {
				result = true;
				break;
			}
		}

		// Second pass, run only if nothing changed yet: a new stock counts only when its fraction
		// is above zero. A stock added from search but never given a share does not prompt.
		if (!result) {
			for (int i = 0; i < positions.size(); i++) {
				boolean getit = false;
				for (int s = 0; s < dbValue.size(); s++) {
					if (positions.get(i).code.equals(dbValue.get(s).code)) {
						getit = true;
						break;
					}
				}

				if (!getit && new BigDecimal(positions.get(i).position).floatValue() > 0) {
					result = true;
					break;
				}
			}
		}

		// Both buttons lead to the same navigation; only "保存" writes first. The dialog is not
		// cancelable, so one of the two must be chosen.
		if (result) {
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle("提示");
			dialog.content = name + "发生了变动，是否保存配置？";
			dialog.setConfirmButton("保存", new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					// Must run before loadSetting, which replaces settingId and positions; saving
					// afterwards would write the wrong setting.
					saveSettings();
					if (nextTabId == null) {
						loadSetting(true, null);
					} else if (nextTabId.equals("0")) {
						// Returning (id "0") hands the current setting id back with result code 2
						// and closes the screen.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("seting_key", settingId);
						intent.putExtras(bundle);
						setResult(2, intent);
						finish();
					} else {
						loadSetting(false, nextTabId);
					}
				}
			});
			dialog.setCancelButton("放弃", new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					// Discarding needs no cleanup: the next loadSetting replaces positions from
					// the database, and finishing drops them.
					if (nextTabId == null) {
						loadSetting(true, null);
					} else if (nextTabId.equals("0")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("seting_key", settingId);
						intent.putExtras(bundle);
						setResult(2, intent);
						finish();
					} else {
						loadSetting(false, nextTabId);
					}
				}
			});
			dialog.setCancelable(false);
			dialog.showIfAttached(this);
		} else {
			// Nothing changed, so the screen navigates at once without a prompt.
			if (nextTabId == null) {
				loadSetting(true, null);
			} else if (nextTabId.equals("0")) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("seting_key", settingId);
				intent.putExtras(bundle);
				setResult(2, intent);
				finish();
			} else {
				loadSetting(false, nextTabId);
			}
		}
	}

	/**
	 * 保存调仓配置的具体实现
	 */
	private void saveSettings() {

		// Writes the difference between the stored rows and positions. Changed fractions are
		// rewritten, stocks set to 0 or removed are deleted, new stocks with a share are inserted,
		// and each write is paired with a history record of the old and new fractions.
		ArrayList<PositionItem> dbValue;
		if (settingId.equals("1"))
			dbValue = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "1").clone();
		else if (settingId.equals("2"))
			dbValue = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "2").clone();
		else if (settingId.equals("3"))
			dbValue = (ArrayList<PositionItem>) PortfolioDatabase.getInstance().loadPositions(
					accountId, "3").clone();
		else
			dbValue = new ArrayList<PositionItem>();

		// One timestamp, to the second, is shared by every history record and the note of this
		// save, which ties them together.
		String noteTime = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date(System
				.currentTimeMillis()));

		boolean result = false;
		for (int i = 0; i < dbValue.size(); i++) {
			boolean getit = false;
			for (int s = 0; s < positions.size(); s++) {
				if (dbValue.get(i).code.equals(positions.get(s).code)) {
					getit = true;
					if (Functions.subtract(dbValue.get(i).position, positions.get(s).position).floatValue() != 0) {
						// A stored stock edited down to 0 falls through to the delete branch
						// below, because getit is reset.
						if (new BigDecimal(positions.get(s).position).floatValue() == 0) {
							// 仓位调为0，按移除处理
							getit = false;

							result = true;
						} else {
							PortfolioDatabase.getInstance().savePosition(accountId, settingId,
									positions.get(s).code, positions.get(s).name,
									positions.get(s).quantity, positions.get(s).costPrice,
									positions.get(s).position, positions.get(s).newPrice);

							// The history records the stored fraction as the old value and the
							// edited fraction as the new one.
							PortfolioDatabase.getInstance().saveHistoryRecord(accountId, settingId,
									positions.get(s).code, positions.get(s).name, dbValue.get(i).position,
									positions.get(s).position, positions.get(s).newPrice, noteTime);

							result = true;
						}
					}
					break;
				}
			}
			// Reached both for stocks removed from the list and for stocks whose fraction became
			// 0.
			if (!getit) {
				// 从配置中删除该股票
				PortfolioDatabase portfolioDatabase = PortfolioDatabase.getInstance();
				// Opens a writable handle, deletes the row matching account, code and setting,
				// then closes it.
				portfolioDatabase.database = portfolioDatabase.getWritableDatabase();
				portfolioDatabase.database.delete("table_setting",
						"field_account_id = ?  and field_code = ?  and field_settng_id = ?",
						new String[] { accountId, dbValue.get(i).code, settingId });
				portfolioDatabase.database.close();

				// A removal is logged as the old fraction going to "0".
				PortfolioDatabase.getInstance().saveHistoryRecord(accountId, settingId,
						dbValue.get(i).code, dbValue.get(i).name, dbValue.get(i).position, "0",
						dbValue.get(i).newPrice, noteTime);

				result = true;
			}
		}

		// New stocks are those in positions whose code is not among the stored rows.
		for (int i = 0; i < positions.size(); i++) {
			boolean getit = false;
			for (int s = 0; s < dbValue.size(); s++) {
				if (positions.get(i).code.equals(dbValue.get(s).code)) {
					getit = true;
					break;
				}
			}

			// Zero-fraction entries are skipped; for example, a stock just added from search is
			// not stored until a share is picked.
			if (!getit && new BigDecimal(positions.get(i).position).floatValue() > 0) {
				PortfolioDatabase.getInstance().savePosition(accountId, settingId,
						positions.get(i).code, positions.get(i).name, positions.get(i).quantity,
						positions.get(i).costPrice, positions.get(i).position, positions.get(i).newPrice);
				PortfolioDatabase.getInstance().saveHistoryRecord(accountId, settingId,
						positions.get(i).code, positions.get(i).name, "0", positions.get(i).position,
						positions.get(i).newPrice, noteTime);
				result = true;
			}
		}

		if (result) {
			// The text is tested after trimming but stored as typed.
			if (tipEdit.getText().toString().trim().length() > 0) {
				// 保存调仓备注，同一时间的备注已存在时更新
				PortfolioDatabase portfolioDatabase = PortfolioDatabase.getInstance();
				ContentValues values = new ContentValues();
				values.put("field_account_id", accountId);
				values.put("field_settng_tip", tipEdit.getText().toString());
				values.put("field_settng_id", settingId);
				values.put("field_settng_time", noteTime);
				portfolioDatabase.database = portfolioDatabase.getWritableDatabase();
				// Updates any note with the same account and timestamp; if no row was updated,
				// inserts one instead.
				if (portfolioDatabase.database.update("table_tip", values,
						"field_account_id=? and field_settng_time=?", new String[] { accountId, noteTime }) <= 0) {
					portfolioDatabase.database.insert("table_tip", null, values);
				}
				portfolioDatabase.database.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries the picked stock's code, name and price under "CODE", "NAME" and
		// "ZXJ"; the request code is not checked.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			String strCode = bundle.getString("CODE");
			String strName = bundle.getString("NAME");
			String strPrice = bundle.getString("ZXJ");
			final PositionItem item = new PositionItem(strName, strCode, strPrice, "0", "0",
					strPrice);

			for (final PositionItem item1 : positions) {
				// A stock already in the list is ignored, so a code appears at most once.
				if (item.code.equals(item1.code))
					return;
			}

			// New stocks go to the top of the list.
			positions.add(0, item);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.add_stock) {
			// Caps an allocation at 10 stocks before the search screen is opened.
			if (positions != null && positions.size() >= 10) {
				showShortToast("组合当前最多添加 10 只股票");
				return;
			}
			startActivityForResult(new Intent(this, PorSearchStockScreen.class), 0);
		} else if (i == R.id.tv_set1) {
			// Tapping the tab already selected does nothing; other tabs go through the
			// unsaved-change check.
			if (!settingId.equals("1")) {
				confirmLeave("1");
			}
		} else if (i == R.id.tv_set2) {
			if (!settingId.equals("2")) {
				confirmLeave("2");
			}

		} else if (i == R.id.tv_set3) {
			if (!settingId.equals("3")) {
				confirmLeave("3");
			}

		} else if (i == R.id.btn_add_set) {
			// A null target makes confirmLeave start the add-setting flow after the check.
			confirmLeave(null);
		}
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 goes through the unsaved-change prompt. Tag 3 saves without asking and returns the
		// setting id, just as the prompted exit does.
		int tag = (Integer) v.getTag();
		if (tag == 0) {
			confirmLeave("0");
		} else if (tag == 3) {
			saveSettings();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("seting_key", settingId);
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}

		return true;
	}

	@Override
	public final void setHeader(DzhHeader header) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same prompted exit as header tag 0.
			confirmLeave("0");
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 16424;
		// "完成" is the right-hand header text, and the title reads "调仓".
		config.rightText = "完成";
		config.title = "调仓";

		config.clickListener = this;
	}
	/**
	 * Binds PositionItem rows; items starts empty and is replaced by positions in loadSetting.
	 */
	final class PositionAdapter extends BaseAdapter {
		ArrayList<PositionItem> items = new ArrayList<PositionItem>();

		/**
		 * 带参数的构造器
		 *
		 * @param context 上下文
		 */
		public PositionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(2);
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * 列表项的控件
		 */
		final class ViewHolder {
			LinearLayout itemLayout;

			TextView nameView;
			/**
			 * 代码
			 */
			TextView codeView;
			/**
			 * 现价
			 */
			TextView priceView;
			/**
			 * 涨跌幅
			 */
			TextView changeView;
			/**
			 * 仓位
			 */
			TextView positionView;
			/**
			 * 删除按钮
			 */
			ImageView deleteButton;
		}

		private LayoutInflater inflater;
		private NumberFormat percentFormat;

		/**
		 * Uses a ViewHolder. Each row view also keeps one PositionItemClickListener in a keyed
		 * tag, whose key is the item layout's resource id, as keyed tags require.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			PositionItemClickListener listener;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.change_pos_item, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_zxj);
				holder.changeView = (TextView) convertView.findViewById(R.id.tv_zd);
				holder.positionView = (TextView) convertView.findViewById(R.id.tv_pos);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_del);
				listener = new PositionItemClickListener();
				holder.itemLayout.setOnClickListener(listener);
				holder.deleteButton.setOnClickListener(listener);

				convertView.setTag(holder);
				convertView.setTag(holder.itemLayout.getId(), listener);
			} else {
				holder = (ViewHolder) convertView.getTag();
				listener = (PositionItemClickListener) convertView.getTag(holder.itemLayout.getId());
			}

			// Reset on every bind so a recycled view acts on the row it now shows.
			listener.position = position;
			holder.nameView.setText(Functions.nullToEmpty(items.get(position).name));
			holder.codeView.setText(Functions.nullToEmpty(items.get(position).code));
			holder.priceView.setText(Functions.nullToEmpty(items.get(position).newPrice));

			// Change equals (newPrice − costPrice) / costPrice to 4 decimals. With a price of 11
			// and a cost of 10, it is 0.1, shown as "10%" in red; it shows gray at 0 and blue
			// below 0.
			String percent = Functions.subtract(items.get(position).newPrice, items.get(position).costPrice)
					.toString();
			percent = Functions.divide(percent, items.get(position).costPrice, 4).toString();

			if (!Functions.nullToEmpty(percent).equals("")) {
				holder.changeView.setText(percentFormat.format(new BigDecimal(Functions.nullToEmpty(percent).toString())));
				holder.changeView.setTextColor(getResources().getColor(
						Functions.subtract(percent, "0").floatValue() > 0 ? R.color.single_stock_diagosis_red
								: (Functions.subtract(percent, "0").floatValue() == 0 ? R.color.captial_stock_gray
								: R.color.single_stock_diagosis_blue)));
			}

			// The fraction is shown as a percentage with up to two decimals; for example, "0.25"
			// displays "25%".
			holder.positionView.setText(percentFormat.format(new BigDecimal(Functions.nullToEmpty(
					items.get(position).position).toString())));
			// The position text is colored only when profitLoss is present, by the same sign rule.
			if (items.get(position).profitLoss != null && !items.get(position).profitLoss.equals("")) {
				percent = items.get(position).profitLoss;
				holder.positionView.setTextColor(getResources().getColor(
						Functions.subtract(percent, "0").floatValue() > 0 ? R.color.single_stock_diagosis_red
								: (Functions.subtract(percent, "0").floatValue() == 0 ? R.color.captial_stock_gray
								: R.color.single_stock_diagosis_blue)));
			}

			return convertView;
		}
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (face != null) {
			switch (face) {
			case BLACK:
				if (header != null) {
					header.changeLookFace(face);
				}
				break;
			// WHITE falls through to default, which only breaks, so BLACK and WHITE behave the
			// same.
			case WHITE:
				if (header != null) {
					header.changeLookFace(face);
				}
			default:
				break;
			}
		}
	}

	/**
	 * 列表项的点击监听，负责调整仓位和删除股票
	 */
	final class PositionItemClickListener implements View.OnClickListener {
		/**
		 * Row index, set by getView on each bind; it selects the item that the picker or delete
		 * acts on.
		 */
		int position;

		private Button cancelButton;
		private Button sureButton;
		Dialog pickerDialog;
		NumberPicker numberPicker;

		@Override
		public final void onClick(View v) {
			int i = v.getId();
			if (i == R.id.ll_item) {
				// The picker dialog is built on first tap and reused for this row view.
				if (pickerDialog == null || numberPicker == null) {
					pickerDialog = new Dialog(ChangePosScreen.this, R.style.Theme_dialog_Transparent);
					pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View v1 = LinearLayout.inflate(ChangePosScreen.this, R.layout.number_picker_layout,
							null);
					pickerDialog.setContentView(v1);
					numberPicker = (NumberPicker) v1.findViewById(R.id.numberpick);
					sureButton = (Button) v1.findViewById(R.id.btn_sure);
					cancelButton = (Button) v1.findViewById(R.id.btn_cancel);

					// 阻止子控件获取焦点
					numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
					sureButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Turns the picked percentage into a share change. The base amount is
							// quantity × newPrice / position, or capital when any of those three
							// is 0. Extra shares equal base × (new − old fraction) / newPrice. For
							// example, 1000 shares at 10 with a 0.1 fraction give a base of
							// 100000; picking 20 adds 1000 shares.
							int pos = position;
							String cur = positions.get(pos).position;
							String tmp = Functions.divide(numberPicker.getValue() + "", "100", 4).toString();
							if (Functions.subtract(cur, tmp).floatValue() != 0) {
								String change = capital;
								if (new BigDecimal(positions.get(pos).position).floatValue() != 0
										&& new BigDecimal(positions.get(pos).quantity).floatValue() != 0
										&& new BigDecimal(positions.get(pos).newPrice).floatValue() != 0) {
									change = Functions.multiply(positions.get(pos).quantity, positions.get(pos).newPrice)
											.toString();
									change = Functions.divide(change, positions.get(pos).position, 0).toString();
								}
								if (change != null) {
									change = Functions.multiply(change, Functions.subtract(tmp, cur).toString()).toString();
									change = Functions.divide(change, positions.get(pos).newPrice, 3).toString();

									// cost holds the new quantity, and yingkui holds the weighted
									// cost (costPrice × quantity + newPrice × delta) / new
									// quantity. With a cost of 8 in the example above, this gives
									// (8000 + 10000) / 2000 = 9.
									String cost = Functions.add(change, positions.get(pos).quantity).toString();
									String prevClose = Functions.multiply(positions.get(pos).costPrice,
											positions.get(pos).quantity).toString();
									String yingkui = Functions.add(prevClose,
											Functions.multiply(positions.get(pos).newPrice, change).toString()).toString();
									// 加权平均成本
									yingkui = Functions.divide(yingkui, cost, 3).toString();
									// A stock with no previous fraction takes the current price as
									// its cost.
									if (new BigDecimal(positions.get(pos).position).floatValue() == 0)
										yingkui = positions.get(pos).newPrice;

									positions.get(pos).costPrice = yingkui;
									positions.get(pos).position = tmp;
									positions.get(pos).quantity = cost;
									adapter.items = positions;
									adapter.notifyDataSetChanged();
								}
							}
							// Runs even when the value is unchanged, then closes the dialog.
							updateTotalPercent();
							pickerDialog.dismiss();
						}
					});

					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickerDialog.dismiss();
						}
					});
				}

				// The range runs from 1 to (unallocated + this stock's fraction) × 100, truncated
				// by the int cast. With 0.45 unallocated and 0.2 held, the maximum is 65; a share
				// of 0 cannot be picked here and is reached only through removal.
				numberPicker.setMinValue(1);
				numberPicker.setMaxValue((int) Functions.multiply(
						Functions.add(totalPercent, positions.get(position).position).toString(), "100").floatValue());
				numberPicker.setValue((int) Functions
						.multiply(positions.get(position).position, "100").floatValue());
				pickerDialog.show();
			} else if (i == R.id.img_del) {
				BaseDialog dialog = new BaseDialog();
				dialog.content = "确认从配置中移除股票？";
				dialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						// Removes the stock from the in-memory list only; the database changes on
						// the next save.
						positions.remove(position);
						updateTotalPercent();
						adapter.notifyDataSetChanged();
					}
				});
				dialog.setCancelButton("取消", null);
				dialog.showIfAttached(ChangePosScreen.this);
			}
		}
	}
}
