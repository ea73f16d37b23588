/*
 * Queries new-stock allotment-number records for a date range and shows them page by page in a
 * pull-up list. onCreateView sets a default range from offsetDate(-6) to today, loads the column
 * dictionary, and sends the first request. handleResponse parses each page into stockList for
 * StockQueryAdapter (NEW mode, with a header row) and also appends it to InfoQueryAdapter
 * (ORIGINAL mode). Paging state is shared by the pull-up listener, handleResponse and
 * resetAndReload: offset, pageSize, nextPosition, nextKey, hasMoreData and totalCount. Every range
 * button, the date picker result and onDone call resetAndReload to start again from the first
 * page.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.model.screen.callback.DoneCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 新股中签配号查询
 *
 */
public class NewStockPhcx extends DelegateBaseFragment implements DialogCallback, DoneCallback {

	/** The view mode (table or list) the results are shown in. */
	private ViewMode currentViewMode;

	/**
	 * 返回的数据的key
	 */
	String[] fieldKeys;

	/**
	 * 每个column的名称
	 */
	String[] headerValues;

	/**
	 * 起始日期
	 */
	private String startDate = "";

	/**
	 * 终止日期
	 */
	private String endDate = "";

	/**
	 * Row that shows the chosen date range in dateShowText.
	 */
	private LinearLayout dateLayout;

	private TextView dateShowText;

	private ImageView dateImage;

	private LinearLayout headerLayout;

	private TextView tipText;

	private TextView weekButton;

	private TextView oneMonthButton;

	private TextView threeMonthButton;

	private View rootView;

	/**
	 * Adapter used in NEW mode; it is handed stockList itself, not a copy.
	 */
	private StockQueryAdapter stockAdapter;

	/**
	 * Adapter used in ORIGINAL mode; it receives raw results through appendResults.
	 */
	private InfoQueryAdapter tradeAdapter;

	private ImageView noRecordImage;

	/**
	 * Holds every loaded row across pages; it is emptied only by resetAndReload.
	 */
	private List<NewStockQueryModel> stockList = new ArrayList<NewStockQueryModel>();

	/**
	 * Pixel size of dip10: ORIGINAL mode uses it as the divider height and NEW mode uses a tenth
	 * of it.
	 */
	private int dividerBaseHeight;

	private ListView listView;

	private TextView dealDateText;

	private TextView stockNameCodeText;

	private TextView startNumText;

	/**
	 * The first page asks for 20 rows and every pull-up page for 10; resetAndReload restores 20.
	 */
	public int pageSize = 20;
	/**
	 * Start index sent as field 1206 and passed to tradeAdapter.appendResults.
	 */
	int offset = 0;
	/**
	 * Total reported in field 1289 of each response. A value of -1 means no total was given, so
	 * paging falls back to hasMoreData.
	 */
	protected int totalCount = -1;
	/**
	 * 后面是否可能还有数据
	 */
	boolean hasMoreData;
	/**
	 * Offset of the next page. For example, the first page covers 0 to 19; a pull then sets offset
	 * 20 and nextPosition 30, and the next pull sets offset 30 and nextPosition 40.
	 */
	int nextPosition = 20;
	/**
	 * 用于分页的下一条起始key
	 */
	private String nextKey;

	/**
	 * Read from the "filter" argument; when true the request also carries an empty field 1026.
	 */
	private boolean filterOnly = false;
	/**
	 * 查询按钮与日期选择的点击处理
	 */
	private android.view.View.OnClickListener queryClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dates are 8-digit strings, so compareTo orders them by date.
			switch (v.getId()) {
				case R.id.btn_query:
					if (startDate.compareTo(endDate) > 0) {
						promptTrade("　　起始日期不能比结束日期晚。");
						return;
					}
					resetAndReload();
					break;
				case R.id.img_date:
					Intent intent = new Intent();
					intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
					intent.putExtra("parm_sDate", NumberUtils.formatDate(startDate));
					intent.putExtra("parm_eDate", NumberUtils.formatDate(endDate));
					// Request code 1 opens the picker; onActivityResult reads its dates only when
					// resultCode is 1.
					startActivityForResult(intent, 1);
					break;
			}
		}
	};
	/**
	 *
	 * 0-week, 1 oneMonth, 2-three month,-1-others
	 */
	int selectedRangeIndex = -1;
	/**
	 * 上拉加载更多
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// With no server total, another page is requested only while the last full page set
			// hasMoreData. With a total, one is requested while nextPosition is below it; for
			// example, a total of 25 allows one pull (offset 20) and stops at nextPosition 30.
			if(totalCount == -1){
				if(!hasMoreData){
					// No request is sent here, so the pull indicator is closed by a runnable
					// posted 100 ms later.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshListView.finishRefresh(true);
						}
					}, 100);
					return;
				}

				pageSize = 10;
				offset = nextPosition;
				nextPosition += pageSize;
				requestStockList();
			}else{
				if (nextPosition < totalCount) {
					pageSize = 10;
					offset = nextPosition;
					nextPosition += pageSize;
					requestStockList();
				}else{
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshListView.finishRefresh(true);
						}
					}, 100);
				}
			}
		}
	};

	DzhRefreshListView refreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters below: both dates must be set before updateDateText parses them, the
		// dictionary must load before the column headers and adapters use it, and the first
		// request goes out last.
		rootView = inflater.inflate(R.layout.trade_stock_xgph, container, false);

		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(refreshListener2);

		listView = refreshListView.getRefreshableView();
		headerLayout = (LinearLayout) rootView.findViewById(R.id.llHeader);
		tipText = (TextView) rootView.findViewById(R.id.phTip);
		//起始日期
		startDate = TradeSession.offsetDate(-6);
		endDate = TradeSession.offsetDate(0);
		weekButton = (TextView) rootView.findViewById(R.id.week);
		oneMonthButton = (TextView) rootView.findViewById(R.id.one_month);
		threeMonthButton = (TextView) rootView.findViewById(R.id.three_month);
		dateImage = (ImageView) rootView.findViewById(R.id.img_date);
		dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
		dateShowText = (TextView) rootView.findViewById(R.id.date_show_tv);
		dealDateText = (TextView) rootView.findViewById(R.id.dealDate);
		stockNameCodeText = (TextView) rootView.findViewById(R.id.stockNameAndCode);
		startNumText = (TextView) rootView.findViewById(R.id.startAndNum);
		noRecordImage = (ImageView) rootView.findViewById(R.id.norecord);

		// Flag 8661 relabels the three range buttons; DateRangeClickListener uses the matching
		// shorter offsets for that flag.
		if(AppConfig.getFlag()==8661){
			weekButton.setText("近一周");
			oneMonthButton.setText("近半月");
			threeMonthButton.setText("近一月");
		}
		// The week button starts highlighted, but selectedRangeIndex stays -1, so a first tap on
		// it still reloads.
		weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
		weekButton.setTextColor(0xffffffff);
		updateDateText();

		DateRangeClickListener listener = new DateRangeClickListener();

		weekButton.setOnClickListener(listener);
		oneMonthButton.setOnClickListener(listener);
		threeMonthButton.setOnClickListener(listener);
		dateImage.setOnClickListener(queryClickListener);

		Bundle bundle = getArguments();
		if (bundle != null) {
			filterOnly = bundle.getBoolean("filter", false);
		}

		String[][] dictionary = null;
		// Session type 1 reads dictionary 12511 and any other type reads 11149, matching the
		// request codes used in requestStockList. Row 0 holds column titles and row 1 field keys;
		// at least five columns are needed, since indices 0 to 4 are read.
		if (TradeSession.sessionType == 1) {
			dictionary = DictionaryLoader.loadDictionary("12511");
		} else {
			dictionary = DictionaryLoader.loadDictionary("11149");
		}
		headerValues = dictionary[0];
		fieldKeys = dictionary[1];
		dealDateText.setText(headerValues[0]);
		stockNameCodeText.setText(headerValues[1] + "/" + headerValues[2]);
		startNumText.setText(headerValues[3] + "/" + headerValues[4]);

		dividerBaseHeight = getResources().getDimensionPixelSize(R.dimen.dip10);

		stockAdapter = new StockQueryAdapter();
		tradeAdapter = new InfoQueryAdapter((BaseActivity) getActivity());
		tradeAdapter.setColumns(dictionary[0], dictionary[1]);
		currentViewMode = AppConfig2.getInstance().viewMode;
		if (currentViewMode == ViewMode.NEW) {

			listView.setAdapter(stockAdapter);
			headerLayout.setVisibility(View.VISIBLE);
			listView.setDividerHeight(dividerBaseHeight / 10);
		} else {
			listView.setAdapter(tradeAdapter);
			headerLayout.setVisibility(View.GONE);
			listView.setDividerHeight(dividerBaseHeight);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("温馨提示：\n").append("对于中签新股,如果12个月累计出现3次中签后未足缴款,\n").append("6个月内将不允许参与新股申购。");
		String string = sb.toString();
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		//6个月内将不允许参与新股申购。
		String endText = "6个月内将不允许参与新股申购。";
		// The span runs from where endText starts to the end of the string.
		// SPAN_EXCLUSIVE_INCLUSIVE also colors text inserted at its end.
		int start = string.indexOf(endText);
		style.setSpan(new ForegroundColorSpan(Color.RED),start
				,start + endText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText.setText(style);
		requestStockList();
		return rootView;
	}

	/**
	 * Both adapters keep their data, so switching mode only swaps the adapter, header row and
	 * divider height and sends no request.
	 */
	@Override
	public void onDialog(ViewMode viewMode) {

		if (currentViewMode != viewMode) {
			if (viewMode == ViewMode.ORIGINAL) {
				listView.setAdapter(tradeAdapter);
				headerLayout.setVisibility(View.GONE);
				listView.setDividerHeight(dividerBaseHeight);
			} else {
				listView.setAdapter(stockAdapter);
				headerLayout.setVisibility(View.VISIBLE);
				listView.setDividerHeight(dividerBaseHeight / 10);
			}
		}
		currentViewMode = viewMode;
	}

	@Override
	public void onDone() {
		// 刷新
		resetAndReload();
	}
	/**
	 * 发送查询提交请求
	 */
	private TradeRequest2 request = null;

	/**
	 * Does nothing when not logged in, so no loading indicator or refresh finish follows. Sends
	 * start and end dates (1022, 1023), offset (1206), page size (1277) and the paging key 1972,
	 * which is empty on the first page. The handle is kept in request so handleResponse can ignore
	 * replies to other requests.
	 */
	void requestStockList() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		TradeResult tr = TradeSession
				.createRequest(TradeSession.sessionType == 1 ? "12510"
						: "11148");
		tr.put("1022", startDate).put("1023", endDate)
				.putInt("1206", offset)
				.putInt("1277", pageSize);

		tr.put("1972", nextKey == null ? "" : nextKey);
		if (filterOnly) {
			tr.put("1026", "");
		}
		Packet2[] pks = {new Packet2(tr.toBytes())};
		 request = new TradeRequest2(pks);
		registRequestListener(request);
		sendRequestWithLoading(request, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle,
			Response response) {
		// The pull indicator is finished before any early return, so it never stays open on a null
		// or foreign response.
		super.handleResponse(requestHandle, response);
		refreshListView.finishRefresh(true);
		if (response == null) {
			return;
		}

		if (requestHandle == request) {

			Packet2 p = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(p, getActivity())) {
				TradeResult tr = TradeResult.parse(p.payload);

				// On failure the no-record image shows and the message from field 21009 is toasted
				// centered. The rows already loaded stay in place.
				if (!tr.isSuccess()) {
					noRecordImage.setVisibility(View.VISIBLE);
					stockAdapter.notifyDataSetChanged();
					Toast toast = Toast.makeText(getActivity(), tr.getMessage("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					stockAdapter.notifyDataSetChanged();
					tradeAdapter.notifyDataSetChanged();
					return;
				}

				int total = tr.getCount();
				// An empty page after a full one means the end was reached exactly, so only a
				// toast is shown. The list and the no-record image are left as they were.
				if (hasMoreData && total==0) {
					hasMoreData = false;
					showToast("没有更多数据了");
					return;
				}

				totalCount = tr.getInt("1289");
				// Without a total, a full page means more may follow; for example, with pageSize
				// 10, ten rows set hasMoreData and seven clear it.
				if(totalCount == -1){
					if(total == pageSize){
						hasMoreData = true;
					}else{
						hasMoreData = false;
					}
				}

				String key = null;
				if (total == 0) {
					noRecordImage.setVisibility(View.VISIBLE);
					stockAdapter.notifyDataSetChanged();
					tradeAdapter.notifyDataSetChanged();
				} else {

					// When getTradeFlag() is true the paging key comes from the last row,
					// otherwise from the first.
					if(AppConfig.getTradeFlag()){
						key = tr.getString(total - 1, "1972");
					}else{
						key = tr.getString(0, "1972");
					}
					nextKey = key;
					noRecordImage.setVisibility(View.GONE);

					// The five columns are read in dictionary order: finish date, name, code,
					// start number and count. stockAdapter already holds stockList, so setData
					// below only triggers the redraw.
					for (int i = 0; i < total; i++) {
						NewStockQueryModel stockModel = new NewStockQueryModel();
						stockModel.setFinishDate(tr.getString(i, fieldKeys[0]));
						stockModel.setStockName(tr.getString(i, fieldKeys[1]));
						stockModel.setStockCode(tr.getString(i, fieldKeys[2]));
						stockModel.setBeginPh(tr.getString(i, fieldKeys[3]));
						stockModel.setPhNum(tr.getString(i, fieldKeys[4]));
						stockList.add(stockModel);
					}

					stockAdapter.setData(stockList);
				}

				// query结果加入

				tradeAdapter.appendResults(tr, offset);
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		// Closes the pull indicator, since no response will arrive to close it.
		super.handleTimeout(requestHandle);
		refreshListView.finishRefresh(true);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns dates in display form, and they are turned into 8-digit strings
		// before reloading. The text shown below uses unpadded numbers, so month 05 prints as 5.
		// All range buttons are cleared and selectedRangeIndex set to -1, so any button tap
		// reloads afterwards.
		if (resultCode == 1) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String startDateStr = extras.getString("startdate");
				String endDateStr = extras.getString("enddate");

				startDate = NumberUtils.dateToNumber(startDateStr);
				endDate = NumberUtils.dateToNumber(endDateStr);
				resetAndReload();

				int y_start = Integer.parseInt(startDate.substring(0, 4));
				int m_start = Integer.parseInt(startDate.substring(4, 6));
				int d_start = Integer.parseInt(startDate.substring(6, 8));
				int y_end = Integer.parseInt(endDate.substring(0, 4));
				int m_end = Integer.parseInt(endDate.substring(4, 6));
				int d_end = Integer.parseInt(endDate.substring(6, 8));
				dateShowText.setText(y_start + "-" + m_start + "-" + d_start + "——" + y_end + "-"
						+ m_end + "-" + d_end);
				dateLayout.setVisibility(View.VISIBLE);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				selectedRangeIndex = -1;
			}
		}
	}

	/**
	 * Needs both dates as 8-digit yyyyMMdd strings; a shorter one throws here. It shows them with
	 * 年, 月 and 日 markers.
	 */
	private void updateDateText() {
		int y_start = Integer.parseInt(startDate.substring(0, 4));
		int m_start = Integer.parseInt(startDate.substring(4, 6));
		int d_start = Integer.parseInt(startDate.substring(6, 8));
		int y_end = Integer.parseInt(endDate.substring(0, 4));
		int m_end = Integer.parseInt(endDate.substring(4, 6));
		int d_end = Integer.parseInt(endDate.substring(6, 8));
		dateShowText.setText(y_start + "年" + m_start + "月" + d_start + "日——"
				+ y_end + "年" + m_end + "月" + d_end + "日");
		dateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the rows and both adapters, then restores the first-page paging values. A null
	 * nextKey makes the request send an empty key. Clearing hasMoreData keeps an empty first page
	 * off the "no more data" path, so the no-record image shows instead.
	 */
	private void resetAndReload() {
		stockList.clear();
		stockAdapter.setData(stockList);
		tradeAdapter.clear();
		offset = 0;
		pageSize = 20;
		nextPosition = pageSize;
		nextKey = null;
		hasMoreData = false;
		requestStockList();
	}

	final class StockQueryAdapter extends BaseAdapter {
		/**
		 * 数据源
		 */
		private List<NewStockQueryModel> items = new ArrayList<NewStockQueryModel>();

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
			return position;
		}

		/**
		 * 传入数据源
		 *
		 * @param items
		 */
		public void setData(List<NewStockQueryModel> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		/**
		 * Inflated rows keep a StockRowHolder in their tag, and reused rows read it back. A
		 * position beyond the data returns the view without binding it.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			StockRowHolder rh = null;
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.stock_xgph_item,
						null);
				rh = new StockRowHolder();
				rh.finishDateText = (TextView) convertView.findViewById(R.id.finishDate);
				rh.stockNameText = (TextView) convertView.findViewById(R.id.tv_name);
				rh.stockCodeText = (TextView) convertView.findViewById(R.id.tv_code);
				rh.beginPhText = (TextView) convertView.findViewById(R.id.beginPh);
				rh.phNumText = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(rh);
			} else {
				rh = (StockRowHolder) convertView.getTag();
			}
			if (items == null || items.size() <= position) {
				return convertView;
			}
			final NewStockQueryModel item = items.get(position);
			rh.finishDateText.setText(item.getFinishDate());
			rh.stockNameText.setText(item.getStockName());
			rh.stockCodeText.setText(item.getStockCode());
			rh.beginPhText.setText(item.getBeginPh());
			rh.phNumText.setText(item.getPhNum());

			return convertView;
		}
	}

	/**
	 * Tapping the range that is already selected does nothing. Otherwise it sets the range,
	 * redraws the date text, highlights only the tapped button, records its index and reloads.
	 * Start offsets are -6, -15 and -30 under flag 8661, and -6, -30 and -90 otherwise.
	 */
	final class DateRangeClickListener implements View.OnClickListener {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.week:
					if (selectedRangeIndex == 0) {
						return;
					}
					startDate = TradeSession.offsetDate(-6);
					endDate = TradeSession.offsetDate(0);
					updateDateText();
					weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
					weekButton.setTextColor(0xffffffff);
					oneMonthButton.setBackgroundResource(0);
					oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
					threeMonthButton.setBackgroundResource(0);
					threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
					selectedRangeIndex = 0;
					resetAndReload();
					break;
				case R.id.one_month:
					if (selectedRangeIndex == 1) {
						return;
					}
					if(AppConfig.getFlag()==8661) {
						startDate = TradeSession.offsetDate(-15);
					}else{
						startDate = TradeSession.offsetDate(-30);
					}
					endDate = TradeSession.offsetDate(0);
					updateDateText();
					oneMonthButton.setBackgroundResource(R.drawable.card_item_history_date_selector);
					oneMonthButton.setTextColor(0xffffffff);
					weekButton.setBackgroundResource(0);
					weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
					threeMonthButton.setBackgroundResource(0);
					threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
					selectedRangeIndex = 1;
					resetAndReload();
					break;
				case R.id.three_month:
					if (selectedRangeIndex == 2) {
						return;
					}
					if(AppConfig.getFlag()==8661){
						startDate = TradeSession.offsetDate(-30);
					}else{
					startDate = TradeSession.offsetDate(-90);
					}
					endDate = TradeSession.offsetDate(0);
					updateDateText();
					threeMonthButton.setBackgroundResource(R.drawable.card_item_history_date_right);
					threeMonthButton.setTextColor(0xffffffff);
					weekButton.setBackgroundResource(0);
					weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
					oneMonthButton.setBackgroundResource(0);
					oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
					selectedRangeIndex = 2;
					resetAndReload();
					break;
			}

		}
	}

	/**
	 * Caches the five text views of one row so getView looks them up only when a row is first
	 * inflated.
	 */
	private final class StockRowHolder {
		TextView finishDateText;
		TextView stockNameText;
		TextView stockCodeText;
		TextView beginPhText;
		TextView phNumText;
	}
}
