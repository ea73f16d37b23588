/*
 * Lists the K-line indicators in the saved order and opens each one's parameter screen on tap.
 * NAMES and SCREENS are parallel arrays, so the screen for a saved name is found through its index
 * in NAMES. The adapter's list is the single source of the order. Its remove and add methods
 * change that list and refresh the rows, and onPause writes the list's names back to AppSettings.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.KlineIndicatorDragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The K-line indicator settings (参数设置 of the chart's bottom bar): the indicators in the user's
 * order (AppSettings.indicatorNames), a tap opens one's parameter screen, the handle of a row
 * drags it to another place; the order is kept when the screen goes.
 */
public class SettingKlineIndicator extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Both arrays hold 11 entries and must stay index-aligned, so a new indicator needs an entry
	 * in each at the same index.
	 */
	private static final String[] NAMES = { "MA", "VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI", "BOLL", "DMA", "WR", "GAP" };
	private static final Class<?>[] SCREENS = { SettingMa.class, SettingVol.class, SettingMacd.class, SettingKdj.class,
			SettingRsi.class, SettingBias.class, SettingCci.class, SettingBoll.class, SettingDma.class, SettingWr.class,
			SettingGap.class };
	private IndicatorAdapter adapter;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.setting_kline_indicator_activity);
		findViewById(R.id.head_menu_left).setOnClickListener(this);
		adapter = new IndicatorAdapter();
		String[] order = AppSettings.getInstance().indicatorNames;
		// A saved order that is null or whose length differs from NAMES is ignored and the default
		// order is used instead. For example, a saved array of 10 names falls back to NAMES.
		for (String name : order != null && order.length == NAMES.length ? order : NAMES) {
			// The inner loop checks every entry of NAMES, so a saved name that is not in NAMES
			// adds no row. Each occurrence of a known name adds one row, so duplicates in the
			// saved order appear twice.
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equals(name)) {
					IndicatorItem item = new IndicatorItem();
					item.name = name;
					item.screen = SCREENS[i];
					adapter.items.add(item);
				}
			}
		}
		KlineIndicatorDragListView list = (KlineIndicatorDragListView) findViewById(R.id.indicator_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ArrayList.get throws for a position outside the current list.
		IndicatorItem item = adapter.getIndicatorItem(position);
		// A row with a null screen does nothing when tapped.
		if (item.screen != null) {
			startActivity(new Intent(this, item.screen));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String[] names = new String[adapter.items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = adapter.items.get(i).name;
		}
		AppSettings.getInstance().setIndicatorNames(names);
	}

	/** A row: an indicator and its parameter screen (none for the empty place a drag leaves). */
	public static final class IndicatorItem {
		String name;
		Class<?> screen;
	}

	public final class IndicatorAdapter extends BaseAdapter {
		final List<IndicatorItem> items = new ArrayList<>();

		public IndicatorItem getIndicatorItem(int position) {
			return items.get(position);
		}

		/**
		 * IndicatorItem does not override equals, so this removes the first entry that is the same
		 * object.
		 */
		public void removeItem(IndicatorItem item) {
			items.remove(item);
			notifyDataSetChanged();
		}

		/**
		 * The position must be between 0 and the current size, or ArrayList throws.
		 */
		public void addItem(IndicatorItem item, int position) {
			items.add(position, item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so a row's id changes when it is moved.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused, and only the name text is set for the row.
				convertView = LayoutInflater.from(SettingKlineIndicator.this).inflate(R.layout.setting_kline_indicator_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(items.get(position).name);
			return convertView;
		}
	}
}
