/*
 * Lets the user pick a department from a two-level list passed in as the "Regions" parcelable: the
 * left list shows zones, and the right list shows the items of the current zone. zoneIndex and
 * detailIndex track the selection. A right-hand tap on an entry with text builds resultBundle with
 * that department's code and name and enables the confirm button. Confirm adds the launch extras,
 * stores the bundle in MallManager, sets result code 2 and closes the screen. Choosing another
 * zone blanks the right list and disables confirm until a new item is picked.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionItem;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionZone;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

/**
 * 营业部表格
 */
public class RegionTableSM extends DelegateBaseActivity implements View.OnClickListener,
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
	private ListView zoneList;// 一级列表
	private ListView detailList;// 二级列表
	private RegionZoneAdapter zoneAdapter;
	RegionItemAdapter itemAdapter;
	private Button confirmButton;
	private TextView selectedText;
	private String selectedValue;
	private String gotoFlag;
	private int entrustMode;
	/**
	 * Read from the intent extras. When it is null or has no zones, init stops before any adapter
	 * or list listener is set.
	 */
	Regions regions;// 营业部列表对象
	private DzhHeader header;
	/** 选中营业部后返回的数据 */
	Bundle resultBundle;
	protected int startIndex = 0;
	protected int endIndex = 0;
	protected int totalCount = 0;
	protected int pageCount = 0;
	public boolean firstLoad = true;

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			gotoFlag = extras.getString("gotoFlag");
			entrustMode = extras.getInt("entrust_mode");
			regions = extras.getParcelable("Regions");
		}
		setContentView(R.layout.regiontable_layout);
		zoneList = (ListView) findViewById(R.id.RegionTable_ListView);
		detailList = (ListView) findViewById(R.id.RegionTable_detailView);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		// 初始化头部
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		// With no zones the screen stays empty: no adapters, no list listeners and no confirm
		// listener are set, so confirm can never run with a null resultBundle.
		if (regions == null || (regions != null && regions.zones.isEmpty())) {
			return;
		}
		zoneAdapter = new RegionZoneAdapter(this, regions.zones);
		// Zone 0 starts highlighted and its items fill the right list, which matches zoneIndex's
		// initial value of 0.
		zoneAdapter.setSelectedIndex(0);
		zoneList.setAdapter(zoneAdapter);

		itemAdapter = new RegionItemAdapter(this, regions.zones.get(0).items);

		detailList.setAdapter(itemAdapter);
		// 确定按钮在选中二级营业部前不可用
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(false);
		zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Re-tapping the current zone leaves the current item selection as it is.
				if (zoneIndex == position) {
					return;
				}

				// The right list is blanked and detailIndex reset before the label check. A zone
				// with an empty label therefore becomes current with no selectable items and
				// confirm disabled, and its row is not highlighted.
				itemAdapter.items = null;
				itemAdapter.selectedIndex = -1;
				itemAdapter.notifyDataSetChanged();
				zoneIndex = position;
				detailIndex = -1;
				confirmButton.setBackgroundResource(R.drawable.btn_gray_1);
				confirmButton.setTextColor(Color.BLACK);
				confirmButton.setEnabled(false);
				// 条目文字为空时给出提示
				if ("".equals(((TextView) v.findViewById(R.id.child_tv))
						.getText().toString())) {
					promptMessage(0);
					return;
				}
				// The adapter shows the zone's own item list. The highlight moves only once the
				// zone's label is known to be non-empty.
				itemAdapter.items = regions.zones.get(position).items;
				itemAdapter.notifyDataSetChanged();
				zoneAdapter.setSelectedIndex(position);

			}
		});
		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Re-tapping the selected item does nothing and keeps the existing resultBundle.
				if (detailIndex == position) {
					return;
				}

				selectedText = (TextView) v.findViewById(R.id.child_tv);
				selectedValue = selectedText.getText().toString();
				// 条目文字为空时给出提示
				if ("".equals(selectedValue)) {
					promptMessage(0);
					return;
				}
				// detailIndex and the enabled confirm button are set only for a non-empty entry,
				// whose bundle is built below, so confirm never submits a missing or earlier one.
				detailIndex = position;
				confirmButton.setBackgroundResource(R.drawable.btn_blue_blue);
				confirmButton.setTextColor(Color.WHITE);
				confirmButton.setEnabled(true);
				itemAdapter.selectedIndex = position;
				itemAdapter.notifyDataSetChanged();
				resultBundle = new Bundle();
				// The code and name come from the data of the current zone at this position, not
				// from the tapped view's text. They are stored under "depart" and "depart_hz".
				String yybCode = regions.zones.get(zoneIndex).items
						.get(position).yybCode;
				String yybName = regions.zones.get(zoneIndex).items
						.get(position).yybName;
				resultBundle.putString("depart", yybCode);
				resultBundle.putString("depart_hz", yybName);
			}

		});
	}

	/**
	 * 被选中一级营业部
	 */
	int zoneIndex = 0;
	/**
	 * 被选中二级营业部
	 */
	private int detailIndex = -1;


	/*****************************
	 * 事件部分
	 **************************************************/
	@Override
	public void onClick(View v) {

		// Only the confirm button uses this listener, and it is enabled only after an item tap has
		// built resultBundle. gotoFlag is copied only when the launch extras had one, and
		// entrustMode is 0 when the extra was absent.
		if (gotoFlag != null) {
			resultBundle.putString("gotoFlag", gotoFlag);
		}
		resultBundle.putInt("entrust_mode", entrustMode);
		resultBundle.putBoolean("clearaccount", true);
		// The bundle reaches its reader through the MallManager singleton; setResult(2) carries no
		// data intent.
		MallManager.getInstance().navBundle = resultBundle;
		MallManager.getInstance().setFinishing(true);
		setResult(2);

		finish();
	}

	/**********************************************************
	 * 第一个列表适配器
	 ****************************************************************/
	final class RegionZoneAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<RegionZone> zones;
		/**
		 * -1 means no zone is highlighted; init sets it to 0 right away.
		 */
		private int selectedIndex = -1;

		/**
		 * Redraws at once, so callers need no separate notify call.
		 */
		public void setSelectedIndex(int index) {
			selectedIndex = index;
			notifyDataSetChanged();
		}

		public RegionZoneAdapter(Context context, List<RegionZone> zones) {
			inflater = LayoutInflater.from(context);
			this.zones = zones;
		}

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int position) {
			return zones.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RegionZoneViewHolder holder;
			// 初始化listview的每个条目
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child2,
						null);
				holder = new RegionZoneViewHolder();
				holder.background = (RelativeLayout) convertView
						.findViewById(R.id.rl_back);
				holder.label = (TextView) convertView
						.findViewById(R.id.child_tv);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (RegionZoneViewHolder) convertView.getTag();
			}
			// 选中项高亮
			if (selectedIndex == position) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.background.setBackgroundColor(0xfff87f50);
				holder.label.setTextColor(Color.WHITE);
			} else {
				holder.icon.setVisibility(View.GONE);
				holder.background.setBackgroundColor(Color.WHITE);
				holder.label.setTextColor(Color.BLACK);
			}
			holder.label.setText(zones.get(position).name);
			return convertView;
		}

		private final class RegionZoneViewHolder {
			RelativeLayout background;
			ImageView icon;
			TextView label;
		}

	}

	/**************************************************************************************************
	 * 第二个列表适配器
	 ********************************************************************************/
	final class RegionItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Package-visible so the zone click can swap or null it; null makes getCount return 0,
		 * which shows an empty list.
		 */
		List<RegionItem> items;
		/**
		 * Index of the highlighted entry within items, or -1; reset on every zone change.
		 */
		int selectedIndex = -1;

		public RegionItemAdapter(Context context, List<RegionItem> itemList) {
			inflater = LayoutInflater.from(context);
			items = itemList;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;

		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RegionItemViewHolder holder;
			// 初始化listview的每个条目
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child2,
						null);
				holder = new RegionItemViewHolder();
				holder.background = (RelativeLayout) convertView
						.findViewById(R.id.rl_back);
				holder.textView = (TextView) convertView
						.findViewById(R.id.child_tv);
				convertView.setTag(holder);
			} else {
				holder = (RegionItemViewHolder) convertView.getTag();

			}
			// 选中项高亮
			if (selectedIndex == position) {
				holder.background.setBackgroundColor(0xfff87f50);
				holder.textView.setTextColor(Color.WHITE);
			} else {
				holder.background.setBackgroundColor(Color.WHITE);
				holder.textView.setTextColor(Color.BLACK);
			}
			holder.textView.setText(items.get(position).yybName);
			return convertView;
		}

		private final class RegionItemViewHolder {
			RelativeLayout background;
			TextView textView;
		}

	}

	/** Prompt of the department list by code: 0, the tapped entry names no department. */
	void promptMessage(int code) {
		// Codes other than 0 show nothing.
		if (code == 0) {
			showShortToast("\u3000\u3000暂无营业部信息。");
		}
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 closes the screen, and the method returns true for every tag.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String title = context.getResources().getString(R.string.yingyeliebiao);
		config.flags = 4392;
		config.title = title;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		// Re-themes the header after the base class switches the look.
		header.refreshLookFace();
	}
}
