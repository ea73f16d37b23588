/*
 * Shows one fund auto-investment plan taken from the Intent extras, lists its investment records,
 * and lets the user edit or stop the plan. init fills the summary views and sends the 12706 query.
 * Its reply always triggers the 12702 query, and both replies append rows to the shared records
 * list. Only the second reply sorts the list and switches between the list and the empty layout.
 * The change button opens FundAutoAddActivity, whose result onActivityResult copies back into
 * fundModel; the stop button sends 12084 after a confirm dialog, then finishes with result 0 once
 * the reply's message is acknowledged.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FundAutoDetailActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
	private DzhHeader header;
	private TextView fundNameView;
	private TextView fundCodeView;
	private TextView haveEndView;
	private TextView investmentView;
	private TextView investmentValueView;
	private TextView alreadyInvestView;
	private TextView alreadyInvestValueView;
	private TextView investView;
	private TextView investValueView;
	private TextView cycleView;
	private TextView cycleValueView;
	private TextView endView;
	private TextView endValueView;
	private LinearLayout noRecordLayout;
	private View bottomDivider;
	private LinearLayout bottomLayout;
	private TextView changeView;
	private TextView stopView;
	
	/**
	 * Each handle is kept so that handleResponse can tell replies apart by identity; a reply
	 * matching none of the three does nothing beyond the superclass call.
	 */
	private TradeRequest2 queryRequest;
	private TradeRequest2 recordRequest;
	TradeRequest2 stopRequest;
	
	private ListView listView;
	private RecordAdapter adapter;
	private LayoutInflater inflater;

	/**
	 * The plan shown on this screen. It is set from the "data" extra, edited in place by
	 * onActivityResult, and passed on to the edit screen, the record detail screen and the stop
	 * request.
	 */
	FundAutoModel fundModel;
	
	/**
	 * Holds the "type" extra; a value of 1 shows the ended label and hides the change/stop bar.
	 */
	private int type;
	
	/**
	 * Filled by both query replies and read by RecordAdapter and the item click listener, so a
	 * list position maps directly to an index here.
	 */
	ArrayList<FundAutoRecordModel> records = new ArrayList<FundAutoRecordModel>();
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.fund_auto_detail);
		
		header = (DzhHeader) findViewById(R.id.dzh_header);
		fundNameView = (TextView) findViewById(R.id.tv_fundName);
		fundCodeView = (TextView) findViewById(R.id.tv_fundCode);
		haveEndView = (TextView) findViewById(R.id.tv_have_end);
		investmentView = (TextView) findViewById(R.id.tv_investment);
		investmentValueView = (TextView) findViewById(R.id.tv_investment_value);
		alreadyInvestView = (TextView) findViewById(R.id.tv_already_invest);
		alreadyInvestValueView = (TextView) findViewById(R.id.tv_already_invest_value);
		investView = (TextView) findViewById(R.id.tv_invest);
		investValueView = (TextView) findViewById(R.id.tv_invest_val);
		cycleView = (TextView) findViewById(R.id.tv_cycle);
		cycleValueView = (TextView) findViewById(R.id.tv_cycle_val);
		endView = (TextView) findViewById(R.id.tv_end);
		endValueView = (TextView) findViewById(R.id.tv_end_val);
		listView = (ListView) findViewById(R.id.listView);
		noRecordLayout = (LinearLayout) findViewById(R.id.norecord);
		bottomDivider = findViewById(R.id.bottom_divider);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		changeView = (TextView) findViewById(R.id.tv_change);
		stopView = (TextView) findViewById(R.id.tv_stop);
		
		changeView.setOnClickListener(this);
		stopView.setOnClickListener(this);
		
		//点击投资记录条目
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Only successful ("已成") or failed ("废单") records open the detail screen, which
				 // are the same two states for which the adapter shows the arrow.
				 FundAutoRecordModel record = records.get(position);
				 String state = record.state;
				 if("已成".equals(state) || "废单".equals(state)){
					Bundle b = new Bundle();
					b.putParcelable("content", fundModel);
					b.putParcelable("data", record);
					startActivity(RecordDetailActivity.class, b);
				 }
			}
		});
		
		inflater = LayoutInflater.from(this);
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		
		Bundle bunde = getIntent().getExtras();
		if(bunde!=null){
			fundModel = bunde.getParcelable("data");
			type = bunde.getInt("type");
			// With type 1 the summary stays visible but the change and stop buttons are hidden.
			if(type == 1){
				haveEndView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				bottomDivider.setVisibility(View.GONE);
			}
			
			fundNameView.setText(fundModel.fundName);
			fundCodeView.setText(fundModel.fundCode);
			investmentValueView.setText(fundModel.investmentValue);
			alreadyInvestValueView.setText(fundModel.alreadyInvestValue);
			investValueView.setText(fundModel.investValue);
			cycleValueView.setText(getCycleconditionStr(fundModel.cycleType, fundModel.cycleDay));
			// conditionText reads endDate, moneyLimit or successLimit from fundModel, so fundModel
			// must be assigned before this call.
			endValueView.setText(conditionText(fundModel.endCondition));
		}
		header.setup(this, this);
		// The screen requires the "data" extra, because fundModel is read here outside the extras
		// check.
		String fundCode = fundModel.fundCode;
		// History query covering fundModel.startDate to TradeSession.getDate(0). Its reply in
		// handleResponse sends the second query, so the two requests run one after the other.
		TradeResult session = TradeSession.createRequest("12706");
		session.put("1022", fundModel.startDate).put("1023", TradeSession.getDate(0)).put("1026", "4").put("6002", fundCode).put("1206","").put("1277", "").put("2315", "2");
		Packet2[] requests = new Packet2[] { new Packet2(session.getData()) };
		queryRequest = new TradeRequest2(requests);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries an edited plan; any other result leaves fundModel and the
		// views as they were.
		if(resultCode == 1){
			Bundle b = data.getExtras();
			if(b!= null){
				FundAutoModel model = (FundAutoModel) b.getParcelable("data");
				
				fundModel.investValue = model.investValue;
				investValueView.setText(model.investValue);
				
				fundModel.cycleType = model.cycleType;
				// The cycle line shows the same text as init, from getCycleconditionStr.
				cycleValueView.setText(getCycleconditionStr(model.cycleType, model.cycleDay));
				
				// cycleDay is copied after the label is set, but the label is built from the
				// returned model's values, so this order does not change the text.
				fundModel.cycleDay = model.cycleDay;
				
				String endConditionStr = model.endCondition;
				fundModel.endCondition = endConditionStr;
				// Only the limit field that matches the new end condition is copied; the other two
				// keep their old values in fundModel.
				if("设定结束日期".equals(endConditionStr)){
					fundModel.endDate = model.endDate;
				} else if("累计金额上限".equals(endConditionStr)){
					fundModel.moneyLimit = model.moneyLimit;
				} else if("累计成功次数".equals(endConditionStr)){
					fundModel.successLimit = model.successLimit;
				}
				// This call must come after the copies above, because conditionText reads the
				// limit from fundModel, not from the returned model.
				endValueView.setText(conditionText(endConditionStr));
			}
		}
	}
	/**
	 * Picks a format string by the end-condition label and fills it with the matching fundModel
	 * field. Any other label, including null, gives an empty string.
	 */
	private String conditionText(String condition) {
		String text = "";
		if ("设定结束日期".equals(condition)) {
			String time = fundModel.endDate;
			text = String.format(getResources().getString(
					R.string.condition_time), time);
		} else if ("累计金额上限".equals(condition)) {
			String tempValue = fundModel.moneyLimit;
			text = String.format(getResources().getString(
					R.string.condition_money), tempValue);
		} else if ("累计成功次数".equals(condition)) {
			String value = fundModel.successLimit;
			text = String.format(getResources().getString(
					R.string.condition_issue), value);
		}
		return text;
	}
	
	/**
	 * 重设Header风格
	 */
	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.changeLookFace();
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		// 标题栏中部文字设置
		config.title = "定投详情";
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public final boolean onHeaderClick(View object) {
		// The header view's tag is an Integer. Tag 0 closes the screen, every other tag does
		// nothing, and false is returned in all cases.
		switch (((Integer) object.getTag()).intValue()) {
		case 0:
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opens the edit screen with type 1 and the current plan; its result arrives in
		// onActivityResult under request code 1.
		if (id == R.id.tv_change) {
			Intent intent = new Intent();
			intent.setClass(this, FundAutoAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", fundModel);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			FundAutoDetailActivity.this.startActivityForResult(intent, 1);
		} else if (id == R.id.tv_stop) {
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle("确认终止计划");
			dialog.content = "基金定投贵在坚持，您是否确定终止投资？";
			// The confirm button keeps the plan and has no listener. Only the cancel-side button,
			// labelled to confirm stopping, sends the stop request.
			dialog.setConfirmButton("继续投资", null);
			dialog.setCancelButton("确认终止", new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					// The stop request is identified by company code, fund code, plan date and
					// plan number from fundModel. stopRequest is assigned before sending so that
					// handleResponse can match the reply.
					TradeResult session = TradeSession.createRequest("12084");
					session.put("1115", fundModel.companyCode).put("1090", fundModel.fundCode).put("1038", fundModel.planDate).put("1042", fundModel.planNo);
					Packet2[] requests = new Packet2[] { new Packet2(session.getData()) };
					stopRequest = new TradeRequest2(requests);
					registRequestListener(stopRequest);
					sendRequest(stopRequest, true);
				}
			});
			dialog.showIfAttached(this);
		}
	}
	
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 tradePacket = ((TradeResponse2) response).packet;
		// Only a connected packet is parsed; otherwise nothing below runs, and for the history
		// query that also means the records query is never sent.
		if (Packet2.checkConnected(tradePacket, this)) {
			TradeResult tradeResult = TradeResult.parse(tradePacket.payload);
			if (requestHandle == stopRequest) {
				if (tradeResult.isSuccess()) {
					// The message comes from column "1208" of row 0. If it is empty, no prompt
					// appears and the screen stays open.
					String message = Functions.nonNull(tradeResult.getString(0, "1208"));
					if(!TextUtils.isEmpty(message)){
						promptTrade(null, message, "确定", null, new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								// Result code 0 is set before finishing, so the caller receives it
								// once the plan is stopped.
								FundAutoDetailActivity.this.setResult(0);
								FundAutoDetailActivity.this.finish();
							}
						});
					}
				} else {
					promptTrade(tradeResult.getMessage("21009"));
				}
			} else if (requestHandle == queryRequest) {
				// The records query is sent before this reply's success is checked, so it follows
				// whether the history query succeeded or failed. It uses TradeSession.getDate(0)
				// for both the start and the end of its range.
				String fundCode = fundModel.fundCode;
				TradeResult session1 = TradeSession.createRequest("12702");
				session1.put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0)).put("1026", "4").put("6002", fundCode).put("1206","").put("1277", "").put("2315", "2");
				Packet2[] requests1 = new Packet2[] { new Packet2(session1.getData()) };
				recordRequest = new TradeRequest2(requests1);
				registRequestListener(recordRequest);
				sendRequest(recordRequest, true);
				if (tradeResult.isSuccess()) {
					// Rows are appended without clearing, and the list is not redrawn here;
					// display waits for the records reply.
					int value = tradeResult.getRowCount();
					if (value > 0) {
						FundAutoRecordModel model = null;
						for (int i = 0; i < value; i++) {
							model = new FundAutoRecordModel();
							model.date = Functions.nonNull(tradeResult.getString(i, "1038"));
							model.time = Functions.nonNull(tradeResult.getString(i, "1039"));
							// The currency suffix is added at parse time, so the adapter shows
							// money exactly as stored.
							model.money = Functions.nonNull(tradeResult.getString(i, "1044")) + "元";
							model.state = Functions.nonNull(tradeResult.getString(i, "1043"));
							model.serialNo = Functions.nonNull(tradeResult.getString(i, "1042"));
							model.remark = Functions.nonNull(tradeResult.getString(i, "1273"));
							records.add(model);
						}
					}
				} else {
					promptTrade(tradeResult.getMessage("21009"));
				}
			} else if (requestHandle == recordRequest) {
				if (tradeResult.isSuccess()) {
					int value = tradeResult.getRowCount();
					if (value > 0) {
						FundAutoRecordModel model = null;
						for (int i = 0; i < value; i++) {
							model = new FundAutoRecordModel();
							model.date = Functions.nonNull(tradeResult.getString(i, "1038"));
							model.time = Functions.nonNull(tradeResult.getString(i, "1039"));
							model.money = Functions.nonNull(tradeResult.getString(i, "1044")) + "元";
							model.state = Functions.nonNull(tradeResult.getString(i, "1043"));
							model.serialNo = Functions.nonNull(tradeResult.getString(i, "1042"));
							model.remark = Functions.nonNull(tradeResult.getString(i, "1273"));
							records.add(model);
						}
					}
				} else {
					promptTrade(tradeResult.getMessage("21009"));
				}
				// Sorting and the visibility switch happen only here, after both replies. If
				// neither reply added rows, the empty layout is shown.
				if(records.size() > 0){
					listView.setVisibility(View.VISIBLE);
					noRecordLayout.setVisibility(View.GONE);
					Collections.sort(records, recordComparator);//排序
					adapter.notifyDataSetChanged();
				}else{
					listView.setVisibility(View.GONE);
					noRecordLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Adapter over records that reads the list on every call, so notifyDataSetChanged after
	 * records changes redraws the rows.
	 */
	final class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fund_auto_detail_item, null);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
				holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			FundAutoRecordModel model = records.get(position);
			// yyyyMMdd -> yyyy-MM-dd
			String dateStr = model.date;
			// Dates shorter than eight characters are shown as they are. Longer ones use their
			// first eight characters as yyyy-MM-dd; for example, "12345678" becomes "1234-56-78".
			if(dateStr.length() < 8){
				holder.dateView.setText(dateStr);
			}else{
				StringBuffer sb = new StringBuffer();
				sb.append(dateStr.substring(0, 4));
				sb.append("-");
				sb.append(dateStr.substring(4, 6));
				sb.append("-");
				sb.append(dateStr.substring(6, 8));
				holder.dateView.setText(sb.toString());
			}
			holder.moneyView.setText(model.money);
			
			String state = model.state;
			// Maps the state text to a label and colour, and shows the arrow only for states that
			// open a detail screen. Any state not listed shows as pending ("确认中").
			if("已成".equals(state)){
				holder.stateView.setText("定投成功");
				holder.stateView.setTextColor(getResources().getColor(R.color.fund_auto_add_success_color));
				holder.arrowView.setVisibility(View.VISIBLE);
			}else if("废单".equals(state)){
				holder.stateView.setText("定投失败");
				holder.stateView.setTextColor(getResources().getColor(R.color.fund_auto_add_fail_color));
				holder.arrowView.setVisibility(View.VISIBLE);
			}else if("已撤".equals(state)){
				holder.stateView.setText("已撤单");
				holder.stateView.setTextColor(getResources().getColor(R.color.textcolor_gray));
				holder.arrowView.setVisibility(View.INVISIBLE);
			}else{
				holder.stateView.setText("确认中");
				holder.stateView.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
				holder.arrowView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the lookups.
	 */
	final class ViewHolder {
		TextView dateView;
		TextView moneyView;
		TextView stateView;
		ImageView arrowView;
	}
	
	/**
	 * 根据周期类型和周期日返回周期条件对应的字符串
	 */
	private String getCycleconditionStr(String cycleType, String cycleDay) {
		// Weekly cycles map day 1 to 5 to a weekday label, and any other number to an empty
		// string. Monthly cycles append cycleDay as it is; for example, "15" gives "每月-15日". Any
		// other cycle type gives an empty string.
		String cycleConditionStr = "";
		if ("周".equals(cycleType)) {
			int week = Functions.parseInt(cycleDay);
			switch (week) {
			case 1:
				cycleConditionStr = "每周-周一";
				break;
			case 2:
				cycleConditionStr = "每周-周二";
				break;
			case 3:
				cycleConditionStr = "每周-周三";
				break;
			case 4:
				cycleConditionStr = "每周-周四";
				break;
			case 5:
				cycleConditionStr = "每周-周五";
				break;
			default:
				break;
			}
		} else if ("月".equals(cycleType)) {
			cycleConditionStr = "每月-" + cycleDay + "日";
		}
		return cycleConditionStr;
	}
	/**
	 * 排序的比较器
	 */
	public Comparator<FundAutoRecordModel> recordComparator = new Comparator<FundAutoRecordModel>() {
		@Override
		public int compare(FundAutoRecordModel time1, FundAutoRecordModel time2) {
			// Records that are null or have an empty time sort before all others, and two such
			// records compare equal.
			if (time1 == null || TextUtils.isEmpty(time1.time))
				return (time2 == null || TextUtils.isEmpty(time2.time)) ? 0 : -1;
			if (time2 == null || TextUtils.isEmpty(time2.time))
				return 1;
			// 降序排列
			int byDate = time2.date.compareTo(time1.date);
			return byDate != 0 ? byDate : time2.time.compareTo(time1.time);
		}
	};
}
