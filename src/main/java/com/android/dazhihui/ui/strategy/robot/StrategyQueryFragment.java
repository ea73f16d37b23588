/*
 * Shows the user's appointment-subscription execution records for a date range and reloads them
 * when the range changes. The view starts on a one-week range. The first query runs in onResume,
 * and later ones run when the fragment becomes visible again, when a preset range button is
 * tapped, or when the calendar screen returns a custom range. startDate and endDate are the shared
 * state: the range controls set them and call reloadRecords, which empties the list before
 * loadRecords sends a signed GET request. The response comes back through a callback that posts it
 * to RefreshHandler, which parses the JSON into records and refreshes RecordAdapter.
 */
package com.android.dazhihui.ui.strategy.robot;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.strategy.callback.StrategyCallback;
import com.android.dazhihui.ui.strategy.model.AppointmentRecord;
import com.android.dazhihui.util.HttpsClient;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.RequestParamUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyQueryFragment extends DelegateBaseFragment{
	
	private View rootView;
	private TextView weekButton, oneMonthButton, threeMonthButton;
	private ImageView dateImage, noRecordImage;
	private LinearLayout dateLayout;
	private TextView dateShowView;
	private ListView listView;
	private RecordAdapter adapter;
	private RefreshHandler handler;
	/**
	 * Backing list for RecordAdapter. It is only cleared and refilled, never reassigned, so the
	 * adapter always reads the same instance.
	 */
	private List<AppointmentRecord> records;
	/**
	 * True until the first onResume. It keeps setUserVisibleHint from querying before then, and by
	 * that time onCreateView has created the handler the callback posts to.
	 */
	private boolean firstLoad = true;
	/**
	 * Range bounds kept as 8-digit yyyyMMdd strings, the form that showDateRange and
	 * onActivityResult slice with substring; onCreateView sets both before any query runs.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * 0 is week, 1 is one month, 2 is three months, and -1 is none. It starts at -1 even though
	 * the week button is drawn selected, so the first tap on week still reloads.
	 */
	private int rangeIndex = -1;//3个范围按钮的选中序号

	/**
	 * The only message type RefreshHandler handles; the message carries the raw response string in
	 * obj.
	 */
	private static final int GETDATA = 0;
	

	public StrategyQueryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.strategy_paybill_detail_layout,
				null);
		
		//默认查询一周的纪录
		startDate = TradeSession.getOffsetDate(-6);
		endDate = TradeSession.getOffsetDate(0);
		
		weekButton = (TextView) rootView.findViewById(R.id.week);
		oneMonthButton = (TextView) rootView.findViewById(R.id.one_month);
		threeMonthButton = (TextView) rootView.findViewById(R.id.three_month);
		dateImage = (ImageView) rootView.findViewById(R.id.img_date);
		dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
		dateShowView = (TextView) rootView.findViewById(R.id.date_show_tv);
		listView = (ListView) rootView.findViewById(R.id.listview);
		noRecordImage = (ImageView) rootView.findViewById(R.id.norecord_iv);
		
		//注册点击事件
		DateRangeClickListener dateRangeClickListener = new DateRangeClickListener();
		weekButton.setOnClickListener(dateRangeClickListener);
		oneMonthButton.setOnClickListener(dateRangeClickListener);
		threeMonthButton.setOnClickListener(dateRangeClickListener);
		dateImage.setOnClickListener(clickListener);
		
		// Created here, on the thread running onCreateView, so the network callback's messages are
		// handled on that thread, where the views may be touched.
		handler = new RefreshHandler(this);
		records = new ArrayList<AppointmentRecord>();
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		
		// Marks week as the selected preset to match the one-week default dates, while rangeIndex
		// stays at -1.
		weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
		weekButton.setTextColor(0xFFFFFFFF);
		showDateRange();
		return rootView;
	}
	
	/** 显示日期范围,形如 yyyy年M月d日——yyyy年M月d日 */
	private void showDateRange() {
		// Integer.parseInt drops leading zeros, so a month slice of "03" shows as 3. A date string
		// shorter than 8 characters makes substring throw.
		int startYear = Integer.parseInt(startDate.substring(0, 4));
		int startMonth = Integer.parseInt(startDate.substring(4, 6));
		int startDay = Integer.parseInt(startDate.substring(6, 8));

		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(4, 6));
		int endDay = Integer.parseInt(endDate.substring(6, 8));
		
		dateShowView.setText(startYear+"年"+startMonth+"月"+startDay+"日——"+endYear+"年"+endMonth+"月"+endDay+"日");
		dateLayout.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads each time the tab becomes visible after the first load, so records refresh when
		// the user switches back. The first visible call is left to onResume.
		if (isVisibleToUser && !firstLoad) {
			loadRecords();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the initial query once; later resumes don't query, leaving refreshes to
		// setUserVisibleHint and the range controls.
		if (firstLoad) {
			firstLoad = false;
			loadRecords();
		}
	}

	/** 查询约定申购执行纪录 */
	private void loadRecords() {
		// Parameters must all be put before sortEntries, because only the sorted entries feed
		// buildSignString and the resulting signature travels in the sign header.
		Map<String, String> treeMap = RequestParamUtil.createBaseParams();
		treeMap.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);
		treeMap.put("startDate", RequestParamUtil.convertDate(startDate, "yyyyMMdd",
				"yyyy-MM-dd"));
		treeMap.put("endDate", endDate);
		List<Map.Entry<String, String>> mappingList = RequestParamUtil
				.sortEntries(treeMap);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("sign", RequestParamUtil.buildSignString(mappingList));
		HttpsClient.requestHttps(
				"https://10.15.88.61:9443/v1/newstock/appointment/exerecords",
				treeMap, headers, "GET",
				new StrategyCallback() {
			
			@Override
			public final void onResult(String response) {
				Message message = Message.obtain();
				message.what = GETDATA;
				message.obj = response;
				handler.sendMessage(message);
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent in) {
		super.onActivityResult(requestCode, resultCode, in);
		// Result code 1 comes back from the date picker started with request code 1; any other
		// result leaves the range unchanged.
		if (resultCode == 1) {
			Bundle bundle = in.getExtras();
			if (bundle != null) {
				String temp = bundle.getString("startdate");
				String temp2 = bundle.getString("enddate");
				// dateToNumber turns the picker's strings into the compact form that is sliced by
				// position below.
				startDate = NumberUtils.dateToNumber(temp);
				endDate = NumberUtils.dateToNumber(temp2);
				// The query is sent before the label is updated; both read the new startDate and
				// endDate.
				reloadRecords();
				int startYear = Integer.parseInt(startDate.substring(0, 4));
				int startMonth = Integer.parseInt(startDate.substring(4, 6));
				int startDay = Integer.parseInt(startDate.substring(6, 8));

				int endYear = Integer.parseInt(endDate.substring(0, 4));
				int endMonth = Integer.parseInt(endDate.substring(4, 6));
				int endDay = Integer.parseInt(endDate.substring(6, 8));
				
				// Custom ranges are shown with hyphens, unlike the 年月日 form that showDateRange
				// uses for presets.
				dateShowView.setText(startYear+"-"+startMonth+"-"+startDay+"——"+endYear+"-"+endMonth+"-"+endDay);
				dateLayout.setVisibility(View.VISIBLE);
				// No preset is selected now, so all three buttons lose their highlight and
				// whichever one is tapped next will reload.
				rangeIndex = -1;
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
			}

		}

	}
	/** 重新查询 */
	private void reloadRecords() {
		// Clearing and notifying first empties the list on screen while the new request is in
		// flight.
		records.clear();
		adapter.notifyDataSetChanged();
		loadRecords();
	}
	
	private static final class RefreshHandler extends Handler{

		/**
		 * Held weakly so a pending message doesn't keep a closed fragment alive; handleMessage
		 * drops the message once the fragment is gone.
		 */
		private final WeakReference<StrategyQueryFragment> fragmentInstance;
		
		public RefreshHandler(StrategyQueryFragment f) {
			this.fragmentInstance = new WeakReference<StrategyQueryFragment>(f);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			StrategyQueryFragment f = fragmentInstance.get();
			if (f == null) {
				return;
			}
			switch (msg.what) {
			case GETDATA:
				String response = (String) msg.obj;
				// An empty response is ignored and the current list stays as it is.
				if (TextUtils.isEmpty(response)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.optString("code", "");
					// Only code "0" counts as success. A missing code becomes "" and is reported
					// through getErrorMessage like any other failure.
					if (code.equals("0")) {
						JSONArray result = jsonObject.optJSONArray("result");
						// With no records, the empty-state image replaces the list. records is not
						// cleared here, but the hidden list shows none of it.
						if (result == null || result.length() <= 0) {
							f.noRecordImage.setVisibility(View.VISIBLE);
							f.listView.setVisibility(View.GONE);
							return;
						}
						f.noRecordImage.setVisibility(View.GONE);
						f.listView.setVisibility(View.VISIBLE);
						// Replaces rows from an earlier query, since a load started from
						// setUserVisibleHint does not clear the list first.
						f.records.clear();
						for (int i = 0; i < result.length(); i++) {
							JSONObject record = result.getJSONObject(i);
							AppointmentRecord appointmentRecord = new AppointmentRecord();
							// Every missing field becomes "", which NumberUtils.dashIfEmpty then
							// renders for display.
							appointmentRecord.applyTime = record.optString("applyTime", "");
							appointmentRecord.applyTimeFrame = record.optString("applyTimeFrame", "");
							appointmentRecord.price = record.optString("price", "");
							appointmentRecord.quantity = record.optString("quantity", "");
							appointmentRecord.stockCode = record.optString("stockCode", "");
							appointmentRecord.stockName = record.optString("stockName", "");
							appointmentRecord.title = record.optString("title", "");
							appointmentRecord.triggerStatus = record.optString("triggerStatus", "");
							appointmentRecord.userAcct = record.optString("userAcct", "");
							f.records.add(appointmentRecord);
						}
						f.adapter.notifyDataSetChanged();
					} else {
						f.showMsg(RequestParamUtil.getErrorMessage(code));
						return;
					}
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Handles the three preset buttons. Each one sets endDate to offset 0 and startDate to offset
	 * -6, -30 or -90, so the week preset spans 7 days counting today. It then highlights itself,
	 * clears the other two and reloads.
	 */
	final class DateRangeClickListener implements OnClickListener{
		@SuppressLint("ResourceAsColor")
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			if (id == R.id.week) {
				// Tapping the preset that is already selected does nothing, so repeated taps don't
				// resend the query.
				if (rangeIndex == 0) {
					return;
				}
				startDate = TradeSession.getOffsetDate(-6);
				endDate = TradeSession.getOffsetDate(0);
				showDateRange();
				weekButton
						.setBackgroundResource(R.drawable.card_item_history_date_left);
				weekButton.setTextColor(0xFFFFFFFF);
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				rangeIndex = 0;
				reloadRecords();
			} else if (id == R.id.one_month) {
				if (rangeIndex == 1) {
					return;
				}
				startDate = TradeSession.getOffsetDate(-30);
				endDate = TradeSession.getOffsetDate(0);
				showDateRange();
				// The middle button uses a selector drawable, while the two end buttons use left
				// and right drawables.
				oneMonthButton
						.setBackgroundResource(R.drawable.card_item_history_date_selector);
				oneMonthButton.setTextColor(0xFFFFFFFF);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				rangeIndex = 1;
				reloadRecords();
			} else if (id == R.id.three_month) {
				if (rangeIndex == 2) {
					return;
				}
				startDate = TradeSession.getOffsetDate(-90);
				endDate = TradeSession.getOffsetDate(0);
				showDateRange();
				threeMonthButton
						.setBackgroundResource(R.drawable.card_item_history_date_right);
				threeMonthButton.setTextColor(0xFFFFFFFF);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				rangeIndex = 2;
				reloadRecords();
			}
			
		}
	}
	//日历点击事件
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_query) {
				// The dates are fixed-width digit strings, so string comparison orders them the
				// same way as the dates themselves.
				if (startDate.compareTo(endDate) > 0) {
					showDialogMessage("　　起始日期不能比结束日期晚。");
				} else {
					reloadRecords();
				}
			} else if (id == R.id.img_date) {
				// Opens the calendar with the current range preformatted; its result returns to
				// onActivityResult under request code 1.
				Intent intent = new Intent();
				intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
				intent.putExtra("parm_sDate", NumberUtils.formatDate(startDate));
				intent.putExtra("parm_eDate", NumberUtils.formatDate(endDate));
				startActivityForResult(intent, 1);
			}

		}
	};
	
	/** 约定申购纪录适配器 */
	final class RecordAdapter extends BaseAdapter{
		/**
		 * Scratch reference reassigned on every getView call; each row's own holder lives in its
		 * view's tag.
		 */
		ViewHolder holder;
		final class ViewHolder{
			TextView titleText;
			Button checkEntrustButton;
			TextView stockNameText;
			TextView conditionText;
			TextView priceText;
			TextView purchaseNumText;
			TextView purchaseDateText;
			TextView stateText;
		}
		@Override
		public final int getCount() {
			// Returns 0 for a null or empty list so the ListView draws no rows.
			if (records == null || records.size() <= 0) {
				return 0;
			}
			return records.size();
		}

		@Override
		public final Object getItem(int position) {
			if (records == null || records.size() <= 0) {
				return null;
			}
			return records.get(position);
		}

		@Override
		public final long getItemId(int position) {
			if (records == null || records.size() <= 0) {
				return 0;
			}
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered; recycled rows get their
			// holder back from the tag, so the findViewById lookups run once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.strategy_detail_item, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
				holder.checkEntrustButton = (Button) convertView.findViewById(R.id.check_entrust_btn);
				holder.stockNameText = (TextView) convertView.findViewById(R.id.stockname_tv);
				holder.conditionText = (TextView) convertView.findViewById(R.id.condition_tv);
				holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
				holder.purchaseNumText = (TextView) convertView.findViewById(R.id.purchase_num_tv);
				holder.purchaseDateText = (TextView) convertView.findViewById(R.id.purchase_date_tv);
				holder.stateText = (TextView) convertView.findViewById(R.id.state_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppointmentRecord record = records.get(position);
			holder.titleText.setText(NumberUtils.dashIfEmpty(record.title));
			// Name and code are dashed separately, so a record missing only its code shows the
			// name followed by a dash.
			holder.stockNameText.setText(NumberUtils.dashIfEmpty(record.stockName)+" "+NumberUtils.dashIfEmpty(record.stockCode));
			holder.conditionText.setText(NumberUtils.dashIfEmpty(record.applyTimeFrame));
			holder.priceText.setText(NumberUtils.dashIfEmpty(record.price));
			holder.purchaseNumText.setText(NumberUtils.dashIfEmpty(record.quantity));
			holder.purchaseDateText.setText(NumberUtils.dashIfEmpty(record.applyTime));
			// 触发状态 1成功 0失败
			String state;
			// triggerStatus always comes from optString with a "" default, so it is never null
			// here, which a String switch requires. Any value other than "0" or "1", including "",
			// shows "--".
			switch (record.triggerStatus) {
			case "0":
				state = "触发失败";
				break;
			case "1":
				state = "触发成功";
				break;
			default:
				state = "--";
				break;
			}
			holder.stateText.setText(state);
			// A new listener is set on each bind because rows are recycled. It opens the new-stock
			// screen with a fixed bundle (mark_type 5, the shot_search title, gotoFlag true), the
			// same for every row.
			holder.checkEntrustButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public final void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("mark_type", 5);
					String marketType = getResources()
							.getString(R.string.shot_search);
					bundle.putString("name_Mark", marketType);
					bundle.putBoolean("gotoFlag", true);
					StrategyQueryFragment.this.startActivity(
							NewStockFragmentActivity.class,
							bundle);
				}
			});
			return convertView;
		}
		
	}
}
