/*
 * Lists cities in four fixed letter-range groups and opens the outlet list for a tapped city. init
 * shows a loading dialog and installs a callback on the shared CityCache, then either requests the
 * city codes or dispatches the ones already cached; the callback builds the adapter from the lists
 * returned for each range, or reports failure. Cities are shown three to a row, and each city cell
 * carries its name as a tag that onClick reads. onDestroy clears the callback so the cache no
 * longer refers to this activity.
 */
package com.android.businessoutlets.ui.businessoutlets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.businessoutlets.ui.businessoutlets.helper.CityCache;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.LoadingDialog;
import com.android.dazhihui.R;

import java.util.List;
import java.util.Map;

public class AllOutletsActivity extends BaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private LoadingDialog loadingDialog;
	
	private DzhHeader header;
	
	/**
	 * Group titles, index-aligned with the four lists built in onCitiesLoaded and with the
	 * adapter's groups.
	 */
	static String[] letterRanges = new String[]{"A-G", "H-N", "O-T", "U-Z"};
	
	ExpandableListView outletList;
	
	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.outlet_all_citys_layout);

		outletList = (ExpandableListView) findViewById(R.id.eLv);

		header = (DzhHeader) findViewById(R.id.dzh_header);
		header.setup(this, this);
		
		// Shown here and dismissed only in onFailure or at the end of onCitiesLoaded.
		getLoadingDialog().show();
		CityCache cache = CityCache.getInstance();
		// Assigned before the request or dispatch below starts, so results already have a listener
		// to reach.
		cache.callback = new CityCache.CityCallback() {
			
			@Override
			public void onFailure() {
				getLoadingDialog().dismiss();
				showShortToast("获取城市信息失败!");
			}
			
			@Override
			public void onCityCode(int resultCode) {
				
			}
			
			@Override
			public void onCitiesLoaded(Map<String, Integer> cities) {
				List<String> cityA_G = CityCache.getInstance().searchCities(cities, 'A', 'G');
				List<String> cityH_N = CityCache.getInstance().searchCities(cities, 'H', 'N');
				List<String> cityO_T = CityCache.getInstance().searchCities(cities, 'O', 'T');
				List<String> cityU_Z = CityCache.getInstance().searchCities(cities, 'U', 'Z');
				
				// Each list's position matches its label in letterRanges, so group i shows the
				// cities for letterRanges[i].
				CityGroupAdapter adapter = new CityGroupAdapter(letterRanges, new List[]{cityA_G, cityH_N, cityO_T, cityU_Z});
				outletList.setAdapter(adapter);
				
				//默认展开所有组
				for(int i = 0; i < letterRanges.length; i++) {
					outletList.expandGroup(i);
				}
				//设置为不可点击组
				outletList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						return true;
					}
				});
				
				getLoadingDialog().dismiss();
			}
		};
		
		// Cached codes are reused, and a network request is made only when the cache is empty.
		if(cache.cityCodes.isEmpty()) {
			cache.requestCityCode(null);
		} else {
			cache.dispatchCities(cache.cityCodes);
		}
	}
	
	/**点击city名字，进入营业部列表
	 * 
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, OutletsActivity.class);
		intent.putExtra("OUTLETS_TYPE", 1);
		// The tag holds the city name that getChildView set on the tapped cell.
		intent.putExtra("CITY_NAME", (String) v.getTag());
		startActivity(intent);
	}

	/**
	 * Each child is a row of up to three cities rather than one city, so counts and positions work
	 * in rows.
	 */
	final class CityGroupAdapter extends BaseExpandableListAdapter {
		private String[] groups = null;
		private List[] children = null;
		private Context context = null;

		public CityGroupAdapter(String[] groups, List[] list) {
			this.groups = groups;
			children = list;
			context = AllOutletsActivity.this;
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Row count is the city count divided by three, rounded up; for example, 7 cities give
			// 7 / 3 = 2 with remainder 1, so 3 rows.
			if (children[groupPosition].size() % 3 == 0) {
				return children[groupPosition].size() / 3;
			} else {
				return children[groupPosition].size() / 3 + 1;
			}

		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition].get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new view is built on every call, and convertView is not reused.
			TextView tv = new TextView(context);
			tv.setTextColor(context.getResources().getColor(R.color.elv_group_text_color));
			tv.setText(letterRanges[groupPosition]);
			tv.setTextSize(18f);
			tv.setPadding(20, 0, 0, 0);
			return tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			convertView = LayoutInflater.from(context).inflate(R.layout.child_item_layout, null);
			List list = children[groupPosition];

			TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
			TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);

			// The row's first city is at childPosition * 3; for example, in a group of 7, row 2
			// starts at index 6, so tv2 (index 7) and tv3 (index 8) are hidden.
			int p = childPosition * 3;
			tv1.setText((CharSequence) list.get(p));
			tv1.setTag(list.get(p));
			tv1.setOnClickListener(AllOutletsActivity.this);
			p++;
			// Cells past the end of the list are made INVISIBLE rather than GONE, so the last row
			// keeps its three-column layout.
			if (p >= list.size()) {
				tv2.setVisibility(View.INVISIBLE);
			} else {
				tv2.setText((CharSequence) list.get(p));
				tv2.setTag(list.get(p));
				tv2.setOnClickListener(AllOutletsActivity.this);
			}

			p++;
			if (p >= list.size()) {
				tv3.setVisibility(View.INVISIBLE);
			} else {
				tv3.setText((CharSequence) list.get(p));
				tv3.setTag(list.get(p));
				tv3.setOnClickListener(AllOutletsActivity.this);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	@Override
	public Dialog getLoadingDialog() {
		// Created lazily once and reused by every show and dismiss call.
		if(loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
			loadingDialog.setLoadInfo("正在获取城市信息，请稍等...");
		}
		return loadingDialog;
	}
	
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if(header != null) {
			header.refreshLookFace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the cache from calling back into this destroyed activity.
		CityCache.getInstance().callback = null;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig cfg) {
		cfg.flags = 40;
		cfg.title = "请选择所在地区";
		cfg.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Tag 0 closes the screen; other tags fall through, and false is returned in all cases.
		int type = (Integer) v.getTag();
		if(type == 0) {
			finish();
		}
		return false;
	}
}
