/*
 * Shows fund products as a paged list, loaded through trade requests, with a filter drawer that
 * slides in from the right. When the user is logged in, init sends a filter-list request (22034).
 * Its response picks the 1395 filter string, fills the sidebar and starts the first product
 * request (11916) through loadProducts. Pulling from the end requests further pages using
 * startIndex, endIndex, pageSize and the position string, and confirming a filter resets them and
 * reloads. handleResponse appends rows to products, which ProductAdapter renders, and each row's
 * button chooses its target screen from the jumpFlag and autoAddMode extras.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoAddActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.sidebar.FundFilterPopup;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FundProductInfoActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private LayoutInflater inflater;
	private DzhHeader header;
	DzhRefreshListView refreshListView;
	List<ProductInfo> products = new ArrayList<FundProductInfoActivity.ProductInfo>();
	private ListView listView;
	private ProductAdapter adapter;
	private TextView codeInput;
	private RelativeLayout searchLayout; 
	private ImageView noRecordImage;
	/**
	 * Rows asked for per request, sent as 1277; it is 20 for a first page and 10 for each later
	 * page.
	 */
	public int pageSize = 20;
	/**
	 * First row index of the next request, sent as 1206.
	 */
	int startIndex = 0;
	String position;//请求时用于定位的定位串
	/**
	 * Total taken from response header 1289; -1 means the server gave no total, so paging falls
	 * back to hasMorePages.
	 */
	protected int totalCount = 0;
	/**
	 * Index just past the last requested row; the first page covers 0 to 20.
	 */
	int endIndex = 20;
	/**
	 * Filter string sent as 3254, in k:v| form; it is replaced by the filter-list response or by a
	 * sidebar confirm.
	 */
	String filterParams = "1395:2,1,|";
	DrawerLayout drawerLayout;//可伸缩布局
	private LinearLayout navLayout;
	private FundFilterPopup sidebar;
	private TradeRequest2 sidebarRequest;
	/**
	 * Set only while totalCount is -1: true when the last page came back full.
	 */
	boolean hasMorePages;
	/**
	 * Taken from the "flag" extra; when true, the row button returns or forwards a choice instead
	 * of opening the detail screen.
	 */
	boolean jumpFlag = false;
	boolean autoAddMode = false;
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.fund_product_info_layout);
		Intent intent = getIntent();
		jumpFlag = intent.getBooleanExtra("flag", false);
		autoAddMode = intent.getBooleanExtra("type", false);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_codesearch);
		codeInput = (TextView) findViewById(R.id.et_code);
		refreshListView = (DzhRefreshListView) findViewById(R.id.listView);
		noRecordImage = (ImageView) findViewById(R.id.norecordIv);
		//可展开布局
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navLayout = (LinearLayout) findViewById(R.id.nav_view);
		// Locked closed so swipes cannot open the drawer; the header's button with tag 3 opens it
		// through openDrawer.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		//从右边滑出显示
		sidebar = new FundFilterPopup(this);
		navLayout.addView(sidebar);  
		// The code field is only a tap target; the search screen receives both mode flags so it
		// can behave the same way.
		codeInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
			bundle.putBoolean("isFuzzy", false);
			bundle.putBoolean("jumpflag", jumpFlag);
			bundle.putBoolean("type", autoAddMode);
			startActivity(FundHistorySearch.class, bundle);}
		});
		//关闭右边筛选框
		sidebar.setCloseMenuCallBack(new FundFilterPopup.FilterCloseCallback() {
			
			@Override
			public void onClose() {
				drawerLayout.closeDrawer(Gravity.END);
			}
		});
		sidebar.setMyCallBack(new FundFilterPopup.FilterConfirmCallback() {
			
			@Override
			public void onConfirm(List<HashMap<String, String>> list) {
				// Joins every non-empty entry as key:value|, so a map holding 1395 -> "2,1,"
				// yields "1395:2,1,|", the same form as the default.
				String param = "";
				for (HashMap<String, String> value1 : list) {
					for (String k : value1.keySet()) {
						Object v = value1.get(k);
						if(!TextUtils.isEmpty(v.toString()))
							param += k + ":"
								+ v.toString() + "|";
					}
				}
				filterParams = param;
				// Clears the old rows and drops position, so the reload starts again at a first
				// page of 20.
				products.clear();
				adapter.notifyDataSetChanged();
				pageSize = 20;
				startIndex = 0;
				endIndex = 20;
				position = null;
				loadProducts();
			}
		});
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after the first page endIndex is 20, so a pull sets pageSize 10,
				// startIndex 20 and endIndex 30. With totalCount 25, the next pull finds 30 not
				// below 25 and requests nothing.
				if (totalCount == -1) {
					if (hasMorePages) {
						pageSize = 10;
						startIndex = endIndex;
						endIndex += pageSize;
						loadProducts();
					} else {
						// Nothing is requested, so only the pull indicator is stopped, after 100
						// ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				} else {
					if (endIndex < totalCount) {
						pageSize = 10;
						startIndex = endIndex;
						endIndex += pageSize;
						loadProducts();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				}

			}
		});
		listView = refreshListView.getRefreshableView();
		inflater = LayoutInflater.from(this);
		adapter = new ProductAdapter();
		listView.setAdapter(adapter);
		TradeResult pr = null;
		// Without a login neither the filter request nor loadProducts sends anything, so the list
		// stays empty.
		if(TradeSession.isLoggedIn()){
			pr = TradeSession.createRequest("22034");
			pr.put("1026", "1");
			pr.put("1972", "");
			List<Packet2> packets = new ArrayList<Packet2>();
			packets.add(new Packet2(pr.toBytes()));
			sidebarRequest = new TradeRequest2(packets.toArray(new Packet2[] {}));
			registRequestListener(sidebarRequest);
			sendRequest(sidebarRequest, true);
		}
	}
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// Stops the pull indicator for every response, including a null one.
		refreshListView.finishRefresh(true);
		if (response == null) {
			return;
		}
		
		// Compared by identity with the latest product request, since loadProducts replaces
		// productRequest each time.
		if (requestHandle == productRequest){
			Packet2 packet = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(packet, this))
				return;
			TradeResult result = TradeResult.parse(packet.payload);
			if (result.isSuccess()) {
				int count = result.getRowCount();
				totalCount = result.getHeaderInt("1289");
				if (totalCount == -1) {
					// Example: pageSize 10 and 10 rows returned means another page may exist; 7
					// rows means this was the last.
					if (count == pageSize) {
						hasMorePages = true;
					} else {
						hasMorePages = false;
					}
				}
				// An empty page hides the list only when no earlier pages are already in
				// products.
				if (count == 0) {
					if (products.isEmpty()) {
						noRecordImage.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
					return;
				}
				// The position string comes from the last row when the trade flag is set,
				// otherwise from the first row; loadProducts sends it as 1972.
				if (AppConfig.getTradeFlag()) {
					position = result.getValue(count-1, "1972");
				} else {
					position = result.getValue(0, "1972");
				}
				noRecordImage.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				List<ProductInfo> list = new ArrayList<FundProductInfoActivity.ProductInfo>();
				for (int i = 0; i < count; i++) {
					ProductInfo shared = new ProductInfo();
					// Each field is passed through nonNull and trimmed, so a missing value becomes
					// a string instead of null.
					shared.name = Functions.nonNull(result.getValue(i, "1091")).trim();
					shared.code = Functions.nonNull(result.getValue(i, "1090")).trim();
					shared.value = Functions.nonNull(result.getValue(i, "1094")).trim();
					shared.level = Functions.nonNull(result.getValue(i,"1336")).trim();
					shared.type = Functions.nonNull(result.getValue(i, "1261")).trim();
					// The raw 1338 code is mapped to a display name; the adapter and buy button
					// compare against that name.
					shared.status = FundPageHelper.getStatusName(Functions.nonNull(result.getValue(i,"1338")).trim());
					shared.companyId = Functions.nonNull(result.getValue(i, "1115")).trim();
					shared.companyName = Functions.nonNull(result.getValue(i, "1089")).trim();
					shared.chargeWays = Functions.nonNull(result.getValue(i, "1256")).trim();
					shared.str1323 = Functions.nonNull(result.getValue(i, "1323")).trim();
					list.add(shared);
				}
				if (list.size() > 0) {
					products.addAll(list);
				}
				adapter.notifyDataSetChanged();
			} else {
				// The server's message in header 21009 is shown, and the list is hidden only when
				// no rows are already displayed.
				showShortToast(result.getHeaderValue("21009"));
				if (products.isEmpty()) {
					refreshListView.setVisibility(View.GONE);
				}
			}
		} else if (requestHandle == sidebarRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(packet, this))
				return;
			TradeResult pr = TradeResult.parse(packet.payload);
			if (pr.isSuccess()) {
				int rowsCount = pr.getRowCount();
				if (rowsCount > 0) {
					List<String> listFilter = new ArrayList<String>();
					for (int i = 0; i < rowsCount; i++) {
						// Each 1208 entry goes to the sidebar; an entry mentioning 1395 picks the
						// 0 variant of the default filter when it contains ",0:", and the 2
						// variant otherwise.
						String msg = Functions.nonNull(pr.getValue(i, "1208"));
						listFilter.add(msg);
						if (msg.contains("1395")) {
							if (msg.contains(",0:")) {
								filterParams = "1395:0,1,|";
							} else {
								filterParams = "1395:2,1,|";
							}
								
						}
					}
					// Loads the first page after the filter list; with no rows or a failed
					// request, the default filter is used.
					loadProducts();	
					sidebar.loadFilters(listFilter);
				} else {
					loadProducts();
				}
			} else {
				showShortToast(pr.getHeaderValue("21009"));
				loadProducts();
			}
		}
	
	}
	//1091 名称
	//1090 基金代码
	//1338 交易状态
	private TradeRequest2 productRequest;

	final class ViewHolder {
		TextView nameView;
		TextView codeView;
		ImageView levelImage;
		TextView statusView;
		TextView valueView;
		TextView typeView;
		Button buyButton;
	}
	/**
	 * Rows are disabled, so tapping a row does nothing; only each row's buy button acts.
	 */
	final class ProductAdapter extends BaseAdapter {
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public int getCount() {
			return products.size();
		}
		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fund_product_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.codeView = (TextView) convertView.findViewById(R.id.code);
				holder.levelImage = (ImageView) convertView.findViewById(R.id.img_level);
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
				holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
				holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
				holder.buyButton = (Button) convertView.findViewById(R.id.btn_buy_now);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ProductInfo info = products.get(position);
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With jumpFlag set, auto-add mode opens FundAutoAddActivity and the other
					// mode returns result 2 to the caller; without it, the detail screen opens.
					// Both screens get the same ten product fields.
					if (getIntent() != null) {
						if (jumpFlag) {
							if(autoAddMode){
								Bundle bundle=new Bundle();
								bundle.putString("productCode", products.get(position).code);
								bundle.putString("productName", products.get(position).name);
								bundle.putString("productValue", products.get(position).value);
								bundle.putString("productstr1323", products.get(position).str1323);
								bundle.putString("productStatus", products.get(position).status);
								bundle.putString("productLevel", products.get(position).level);
								bundle.putString("productType", products.get(position).type);
								bundle.putString("productCompanyId", products.get(position).companyId);
								bundle.putString("productCompanyName", products.get(position).companyName);
								bundle.putString("productChargeWays", products.get(position).chargeWays);
								startActivity(FundAutoAddActivity.class, bundle);
							}else{
								
							Intent intent = new Intent();
							intent.putExtra("fund_code", products.get(position).code);
							// screenId is 1 for "可申购" and 0 for "可认购"; any other status returns
							// only fund_code.
							if (products.get(position).status.equals("可申购")) {
								intent.putExtra("screenId", 1);

							} else if (products.get(position).status.equals("可认购")) {
								intent.putExtra("screenId", 0);
							}
							setResult(2, intent);
							finish();}
							
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("productCode", products.get(position).code);
							bundle.putString("productName", products.get(position).name);
							bundle.putString("productValue", products.get(position).value);
							bundle.putString("productstr1323", products.get(position).str1323);
							bundle.putString("productStatus", products.get(position).status);
							bundle.putString("productLevel", products.get(position).level);
							bundle.putString("productType", products.get(position).type);
							bundle.putString("productCompanyId", products.get(position).companyId);
							bundle.putString("productCompanyName", products.get(position).companyName);
							bundle.putString("productChargeWays", products.get(position).chargeWays);
							startActivity(FundDetailProductActivity.class, bundle);
						}
					}
				}
			});
			holder.nameView.setText(info.name);
			holder.codeView.setText(info.code);
			if (!TextUtils.isEmpty(info.level)) {
				// Only levels of two or more characters are read, by their first two characters;
				// a shorter non-empty level leaves the recycled row's image as it was.
				if (info.level.length() >= 2) {
					String stlement = info.level.substring(0, 2);
					// Order matters here: "中低" and "中高" are checked before the plain "中" test,
					// because both also start with "中"; for example a level "中高风险" reaches the
					// zhonggao branch before the zhong test is tried.
					if (stlement.equals("R1") || stlement.startsWith("低")) {
						holder.levelImage.setImageResource(R.drawable.di);
					} else if (stlement.equals("R2")
							|| stlement.startsWith("中低")) {
						holder.levelImage.setImageResource(R.drawable.zhongdi);
					} else if (stlement.equals("R4")
							|| stlement.startsWith("中高")) {
						holder.levelImage
								.setImageResource(R.drawable.zhonggao);
					} else if (stlement.equals("R3")
							|| stlement.startsWith("中")) {
						holder.levelImage.setImageResource(R.drawable.zhong);
					} else if (stlement.equals("R5")
							|| stlement.startsWith("高")) {
						holder.levelImage.setImageResource(R.drawable.gao);
					} else {
						holder.levelImage.setImageResource(0);
					}
				}
			} else {
				holder.levelImage.setImageResource(0);
			}
			// Only the status "不可申认购" disables and greys the button; an empty status leaves the
			// recycled button as it was.
			if (!TextUtils.isEmpty(info.status)) {
				if (info.status.equals("不可申认购")) {
					convertView.setEnabled(false);
					holder.buyButton.setEnabled(false);
					holder.buyButton.setTextColor(0xff999999);
				} else {
					holder.buyButton.setEnabled(true);
					holder.buyButton.setTextColor(0xff2fa1f1);
				}
			}
			// In auto-add mode every row shows the same status and button text, whatever the
			// product's own status.
			if(autoAddMode){
				holder.statusView.setText("可定投");
				holder.buyButton.setText("立即定投");
			}else{
				holder.statusView.setText(info.status);
			}
			holder.valueView.setText(info.value);
			holder.typeView.setText(info.type);
			return convertView;
		}
	}

	/**
	 * Sends nothing unless logged in. The request carries the typed code text (1090), the paging
	 * values, filterParams and the position string, which is empty for a first page.
	 */
	final void loadProducts() {
		if (!TradeSession.isLoggedIn())
			return;
		String context = codeInput.getText().toString();
		TradeResult pr = TradeSession.createRequest("11916");
		pr.putInt("1206", startIndex)
		.putInt("1277", pageSize)
		.put("1090", context)
		.put("1321", "0");
		pr.put("1972", "");
		pr.put("1395", "").put("3254", filterParams);
		pr.put("1972", position == null ? "" : position);
		List<Packet2> packets = new ArrayList<Packet2>();
		packets.add(new Packet2(pr.toBytes()));
		// Replacing productRequest means handleResponse only processes the reply to the most
		// recent call.
		productRequest = new TradeRequest2(packets.toArray(new Packet2[] {}));
		registRequestListener(productRequest);
		sendRequest(productRequest, true);
	}
	//基金数据实体类
	final class ProductInfo {
		String name;// 基金名称 1091
		String code;// 基金代码 1090
		String level;// 基金风险等级 1336
		String status;// 申认购状态 1338
		String value;// 基金净值 1094
		String type;// 基金类型 1261
		String companyId;// 所属公司 1115
		String companyName;// 所属公司名称 1089
		String chargeWays;// 收费方式 1256
		String str1323;// 1323
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		super.netException(requestHandle, e);
		// Stops the pull indicator after a network error so it does not keep spinning.
		refreshListView.finishRefresh(true);

	}
	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		// Stops the pull indicator after a timeout, in the same way.
		refreshListView.finishRefresh(true);

	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public boolean onHeaderClick(View v) {
		// Tag 0 closes the screen and tag 3 opens the filter drawer; other tags do nothing.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		} else if (id == 3) {
			drawerLayout.openDrawer(Gravity.END);
		}
		return false;
	}
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// Only outside auto-add mode is the right-hand text "筛选" set, and each mode uses its own
		// flags value.
		if(autoAddMode){
			config.flags =40;
		}else{
		config.flags =16424;
		config.rightText="筛选";
		}
		config.title = "产品查询";
		config.clickListener = this;
	}
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
}
