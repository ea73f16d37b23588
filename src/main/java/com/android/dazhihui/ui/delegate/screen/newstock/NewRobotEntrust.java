/*
 * Runs a new-stock subscription screen where the user looks up an issue and schedules an order for
 * a chosen date and time. On lazy load it requests per-market subscription limits, and only after
 * that reply succeeds does it request the list of issues shown in the table. Tapping a row or
 * typing a six-character code fills the name, price and date, and sets the allowed amount to the
 * smaller of the issue's own maximum and the market limit. The order button checks the input,
 * picks a shareholder account by market type, confirms in a dialog and sends the order. Each reply
 * arrives in handleResponse, which tells requests apart by comparing the handle with the stored
 * request fields.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class NewRobotEntrust extends TradeTabViewBaseFragment {

	/**
	 * Parses HH:mm on its own, so all three calendars share the same epoch day and only the time
	 * of day is compared. Both bounds are strict: "09:31" and "14:59" pass, while "09:30" and
	 * "15:00" fail, matching the picker's title.
	 */
	private static boolean isInTradingWindow(String time){
		DateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Calendar cal = Calendar.getInstance();
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		try {
			cal.setTime(dateFormat.parse(time));
			startCal.setTime(dateFormat.parse("09:30"));
			endCal.setTime(dateFormat.parse("15:00"));
		} catch (ParseException e) {
			e.printStackTrace(System.err);
		}

		int afterStart = cal.compareTo(startCal);
		int beforeEnd = cal.compareTo(endCal);
		return afterStart > 0 && beforeEnd < 0;
	}

	/**
	 * Returns whichever argument has the smaller numeric value, as its original text, so "3000.00"
	 * against "5000" returns "3000.00" unchanged. It returns null if either value is null, empty
	 * or not a number, and returns a when both are equal.
	 */
	static String minNumeric(String a, String b){
		if(a == null || a.equals("") || b == null || b.equals("")){
			return null;
		}
		double da, db;
		try {
			da = Double.parseDouble(a);
			db = Double.parseDouble(b);
		}catch (Exception e){
			return null;
		}
		if(da > db){
			return b;
		}else{
			return a;
		}
	}
	private int pageSize = 20;// 页大小
	private int sortColumn = 0;// 排序列
	private int pageNo = 0;// 页号
	private int rowCount = 0;// 行总数
	private int totalCount = 0;// 分页的总数据总数

	private TextView tvHint;
	private ImageView imgGoto;
	EditText etStockCode; // 申购代码
	TextView tvStockName, tvPrice, tvAvaCount, tvDate, tvTime;
	EditText etCount; // 委托数量
	private TextView tvTip, tvManual;
	private ImageView imgSelect;
	private Button btnOrder;
	private Button btFullCount;

	TableLayoutGroup tableLayout;

	/**
	 * Parallel arrays from dictionary "18013": headerNames[j] is the caption of column j and
	 * fieldKeys[j] is the response field read for it.
	 */
	private String[] headerNames;
	private String[] fieldKeys;

	/**
	 * Built on the first tap of the select icon and reused afterwards, so its starting hour and
	 * minute come from that first opening.
	 */
	android.app.TimePickerDialog timePicker = null;

	/** 股东账号 */
	String accountCode;
	/** 股票代码 */
	String stockCode;
	/** 市场类别 */
	String marketType = "3";
	/**
	 * Market limits read from the init reply rows whose type field is "3" or "2". They stay empty
	 * until that reply arrives, and an empty limit makes minNumeric return null, which is shown as
	 * "-".
	 */
	String maxAmountType3 = "";
	String maxAmountType2 = "";
	// 最大申购数量
	String maxAmount;

	/**
	 * handleResponse matches replies by reference against these fields. Sending a new request
	 * replaces the field, so a late reply to the replaced request matches no branch and is
	 * ignored.
	 */
	private TradeRequest2 listRequest;
	TradeRequest2 orderRequest;
	TradeRequest2 stockInfoRequest;
	TradeRequest2 initRequest;

	/**
	 * Created on the first tip tap and reused on later taps.
	 */
	SelfPopwindow popWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments();
		final View rootView = inflater.inflate(R.layout.trade_new_robot_entrust, null);

		tvHint = (TextView) rootView.findViewById(R.id.tv_sged);

		etStockCode = (EditText) rootView.findViewById(R.id.et_stockcode);
		tvStockName = (TextView) rootView.findViewById(R.id.tv_stockname);
		tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
		imgGoto = (ImageView) rootView.findViewById(R.id.img_goto);
		tvDate = (TextView) rootView.findViewById(R.id.tv_date);
		tvTime = (TextView) rootView.findViewById(R.id.tv_time);
		imgSelect = (ImageView) rootView.findViewById(R.id.img_select);
		etCount = (EditText) rootView.findViewById(R.id.et_count);
		btFullCount = (Button) rootView.findViewById(R.id.bt_fullcount);
		tvAvaCount = (TextView) rootView.findViewById(R.id.tv_ava_count);
		btnOrder = (Button) rootView.findViewById(R.id.btn);

		tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
		tvManual = (TextView) rootView.findViewById(R.id.tv_manual);

		tableLayout = (TableLayoutGroup) rootView.findViewById(R.id.ll_table);

		String[][] temp = DictionaryLoader.loadDictionary("18013");
		headerNames = temp[0];
		fieldKeys = temp[1];
		tableLayout.setHeaderColumn(headerNames);

		// With continuous loading on, onLoadMore only ends the loading state, so no page after the
		// first is ever requested.
		tableLayout.setPullDownLoading(false);//没有下拉刷新
		tableLayout.setColumnClickable(null); // 设置可以排序的列
		tableLayout.setContinuousLoading(true);
		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));

		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int)(getResources().getDimension(R.dimen.dip30)));
		tableLayout.setLeftPadding(25);
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		//设置证券代码的颜色
		tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

		tableLayout.setOnTableLayoutClickListener(new TableClickListener() {
			@Override
			public void onRowClick(TableRow2 tableRow, int row) {
				// Set before the code box is filled, so the text watcher skips its lookup for this
				// change, because the row already holds the data. The other fields are filled
				// after the code is set, because the watcher clears them when the code is not six
				// characters long.
				skipNextFetch = true;

				// Cleared so the order button chooses the account again for this row's market.
				accountCode = null;
				Hashtable<String ,String> hashtable = getRowData(row);
				tvTime.setText("10:30");
				String code = hashtable.get("1036");
				etStockCode.setText(code == null ? "" : code);
				String max = hashtable.get("2323");
				marketType = hashtable.get("1021");
				String name = hashtable.get("1037");
				tvStockName.setText(name==null?"":name);
				String price = hashtable.get("1116");
				tvPrice.setText(price==null?"":price);
				String date = hashtable.get("1285");
				tvDate.setText(date==null?"":date);
				String limit = "";
				if(marketType.equals("3")){
					limit = maxAmountType3;
				} else if(marketType.equals("2")){
					limit = maxAmountType2;
				}
				// The row's maximum is capped by its market limit, and any fraction is cut off.
				// For example, max "5000" and limit "3000.00" give "3000.00", which is shown as
				// 3000.
				maxAmount = minNumeric(max, limit);
				if(maxAmount == null){
					maxAmount = "-";
				}else if(maxAmount.contains(".")){
					maxAmount = maxAmount.split("\\.")[0];
				}
				tvAvaCount.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
			}

			@Override
			public void onRowLongClick(TableRow2 tableRow, int row) {

			}

			@Override
			public void onColumnClick(int col) {
			}
		});

		tableLayout.setOnLoadingListener(new LoadingListener() {
			@Override
			public void onLoadMore(int pageNo) {
				tableLayout.finishLoading();
			}

			@Override
			public void onRefresh() {
			}
		});

		btnOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String errorDialog = "";
				if (stockCode == null || tvPrice.getText().toString().equals("")
						|| etCount.getText().toString().equals("")) {
					errorDialog = "  申购代码、申购价格、申购数量都必须填写。";
					showMessage(errorDialog);
					return;
				}
				// Scans accountList from the end for rows whose market matches. The first row
				// flagged "1" from the end wins at once; otherwise the earliest matching row is
				// kept. With rows [3,A,0],[3,B,1],[3,C,0] the result is B, and with no flagged row
				// it is A.
				for (int i = TradeSession.accountList.length - 1 ; i >= 0; i --){
					if(TradeSession.accountList[i][0].equals(marketType)){
						if("1".equals(TradeSession.accountList[i][2])){
							accountCode = TradeSession.accountList[i][1];
							break;
						}else{
							accountCode = TradeSession.accountList[i][1];
						}
					}
				}
				if (accountCode == null) {
					errorDialog = "  未匹配到对应的股东账号";
					showMessage(errorDialog);
					return;
				} else if (etCount.getText().toString().equals("0")) {
					errorDialog = "  非法的委托数量";
					showMessage(errorDialog);
					return;
				}
				// 如果申购数量大于可申购数量
				if (maxAmount != null && !maxAmount.equals("") && !maxAmount.equals("-")) {
					// "满额" (full amount) counts as 0, so it never triggers the warning. The
					// warning does not block the order; it is only put in front of the dialog's
					// question.
					String count = etCount.getText().toString().equals("满额") ? "0" //"满额"模拟为0
							: etCount.getText().toString();
					if (Functions.subtract(count, maxAmount).intValue() > 0) {
						errorDialog = "申购数量大于可申购上限，埋单可能不成功。\n";
					}
				}

				DialogModel model = DialogModel.create();
				model.add("股东账号:", accountCode);
				model.add("申购代码:", stockCode);
				model.add("股票名称:", tvStockName.getText().toString());
				model.add("委托数量:", etCount.getText().toString());
				model.add("申购日期:", tvDate.getText().toString());
				model.add("下单时间:", tvTime.getText().toString());
				model.add("发行价:", tvPrice.getText().toString());
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("埋单");
				dialog.setListItems(model.getTableList());
				dialog.content = errorDialog + "是否交易？";
				dialog.setConfirmButton("埋一单", new DialogListener() {
					@Override
					public void onListener() {
						// Checked again at confirm time, because login or the code may have
						// changed while the dialog was open. Clearing the code box makes the
						// watcher reset the whole form.
						if (!TradeSession.isLoggedIn() || stockCode == null
								|| stockCode.length() < 6 || accountCode == null) {
							etStockCode.setText("");
							return;
						}
						// A full-amount order is sent with 0 as its quantity, and the time is sent
						// as HHmmss, so "10:30" becomes "103000".
						String cashCount = etCount.getText().toString().equals("满额") ? "0" : etCount.getText().toString();
						TradeResult result = TradeSession.createRequest("18004")
								.put("1021", marketType).put("1019", accountCode)
								.put("9030", AppConfig2.getInstance().deviceId).put("1036", stockCode)
								.put("1041", tvPrice.getText().toString())
								.put("1040", cashCount)
								.put("6106", tvDate.getText().toString())
								.put("6107", tvTime.getText().toString().replace(":","") + "00");
						// 18004
						Packet2[] packets = {new Packet2(result.toBytes())};
						orderRequest = new TradeRequest2(packets);
						registRequestListener(orderRequest);
						sendRequest(orderRequest, true);
						// Clearing the code after sending resets the form through the watcher,
						// ready for the next order.
						etStockCode.setText("");
					}
				});
				dialog.setCancelButton(getString(R.string.cancel), null);
				dialog.showIfAttached(getActivity());
			}
		});

		imgGoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putString("nexturl", AppConfig.getNewStockAnalyseUrl());
				bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
				intent.putExtras(bundle);
				intent.setClass(getActivity(), BrowserActivity.class);
				startActivity(intent);
			}
		});

		imgSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(timePicker == null){
					Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int min = calendar.get(Calendar.MINUTE);
					android.app.TimePickerDialog.OnTimeSetListener listener = new android.app.TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							String time = TradeSession.pad(hourOfDay) + ":" + TradeSession.pad(minute);
							// A time outside the window leaves tvTime unchanged and shows a
							// message instead.
							if(!isInTradingWindow(time)){
								String msg = "  非法时间段";
								showMessage(msg);
								return;
							}
							tvTime.setText(time);
							timePicker.dismiss();
						}
					};
					timePicker = new android.app.TimePickerDialog(getActivity(), listener, hour, min, true);
					timePicker.setTitle("请选择在 9:31--14:59 之间下单，以免下单不成功");
				}

				timePicker.show();
			}
		});

		tvTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// the tip is anchored to the whole page, not to the tapped view
				if (popWindow == null) {
					TextView tv_pop = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_tip_popwin,
							null);
					int padding = Functions.dip2px(getActivity(), 10.0F);
					tv_pop.setPadding(padding,0, padding,0);
					tv_pop.setText(getResources().getString(R.string.new_robot_apply_hint));
					popWindow = new SelfPopwindow(getActivity());
					popWindow.setContentView(tv_pop);
					popWindow.setTitle("温馨提示");
					popWindow.show(rootView);
				} else {
					popWindow.show(rootView);
				}
			}
		});
		// 操作说明
		tvManual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
				bundle.putInt("mark_type", 4660);
				((BaseActivity) getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
			}
		});

		btFullCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etCount.setText("满额");
			}
		});

		etStockCode.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any length other than six clears the fields, the amount and the account, and
				// restores the default market. It also clears skipNextFetch, so a pending skip
				// from a row tap can never suppress a later manual lookup.
				if(s.length() != 6){
					tvStockName.setText("");
					tvPrice.setText("");
					etCount.setText("");
					tvDate.setText("");
					tvAvaCount.setText(getResources().getString(R.string.new_robot_apply_max_amount, "-"));
					marketType = "3";
					accountCode = null;
					stockCode = null;
					maxAmount = null;
					skipNextFetch = false;
					return;
				}

				// Recorded even when the lookup is skipped, because the order button needs
				// stockCode either way.
				stockCode = s.toString();

				if (skipNextFetch) {
					skipNextFetch  = false;
					return;
				}

				if (!TradeSession.isLoggedIn() || stockCode == null || stockCode.length() < 6) {
					return;
				}

				// Looks up the single code; the reply fills the form in the stockInfoRequest
				// branch of handleResponse.
				TradeResult result = TradeSession.createRequest("18012")
								.put("1036", stockCode).put("1206", "0").put("1277", "1")
								.put("2315", "0").put("1972", "");
				Packet2[] packets = {new Packet2(result.toBytes())};
				stockInfoRequest = new TradeRequest2(packets);
				registRequestListener(stockInfoRequest);
				sendRequest(stockInfoRequest, true);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		super.notifyViewCreated();
		return rootView;
	}

	/**
	 * Shared between onRowClick, which sets it, and the text watcher, which uses it up on its next
	 * six-character change.
	 */
	boolean skipNextFetch = false;

	@Override
	public final void onLazyLoad() {
		// Clearing the code resets the form through the watcher before the limits are fetched
		// again. The request code depends on TradeSession.tradeType.
		etStockCode.setText("");
		tvHint.setText("");
		TradeResult result = TradeSession.createRequest(TradeSession.tradeType == 1 ? "12558" : "12556");
		Packet2[] packets = {new Packet2(result.toBytes())};
		initRequest = new TradeRequest2(packets);
		registRequestListener(initRequest);
		sendRequest(initRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle r, Response response) {
		super.handleResponse(r, response);
		Packet2 packet = ((TradeResponse2) response).packet;

		// Replies that fail the connection check are dropped before any request is matched.
		if(!Packet2.checkConnected(packet, getActivity())) {
			return;
		}

		if (r == initRequest) {
			TradeResult result = TradeResult.parse(packet.payload);
			if(!result.isSuccess()){
				Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Rows of other types are ignored, and a later row of the same type overwrites an
			// earlier one.
			int count = result.getRowCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					String type = result.getString(i, "1003") == null ? ""
							: result.getString(i, "1003").trim();
					String num = result.getString(i, "6138") == null ? ""
							: result.getString(i, "6138").trim();

					if (type.equals("3")) {
						maxAmountType3 = num;
					} else if (type.equals("2")) {
						maxAmountType2 = num;
					}
				}
			}

			tvHint.setText(getResources().getString(R.string.new_stock_apply_max_hint,
							maxAmountType3, maxAmountType2));
			// 列表请求
			if (TradeSession.isLoggedIn()) {
				TradeResult payload = TradeSession.createRequest("18012")
						.put("1036", "").put("1206", "")
						.put("1277", "").put("2315", "0").put("1972", "");
				Packet2[] packets = {new Packet2(payload.toBytes())};
				listRequest = new TradeRequest2(packets);
				registRequestListener(listRequest);
				sendRequest(listRequest, true);
			}
		} else if (r == stockInfoRequest) {
			TradeResult result = TradeResult.parse(packet.payload);
			if(!result.isSuccess()){
				Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Only the first row is used. The date is formatted through NumberUtils here, while a
			// row tap shows the date as stored in the row.
			if(result.getRowCount() > 0){
				String limit = "";
				marketType = result.getString(0, "1021");
				if(marketType.equals("3")){
					limit = maxAmountType3;
				} else if (marketType.equals("2")){
					limit = maxAmountType2;
				}
				String max = result.getString(0, "2323");
				tvDate.setText(NumberUtils.formatDate((result.getString(0, "1285"))));
				String name = result.getString(0, "1037");
				tvStockName.setText(name==null?"":name);
				String price = result.getString(0, "1116");
				tvPrice.setText(price == null ? "" : price);
				maxAmount = minNumeric(max, limit);
				if(maxAmount == null){
					maxAmount = "-";
				}else if(maxAmount.contains(".")){
					maxAmount = maxAmount.split("\\.")[0];
				}
				tvAvaCount.setText(getResources().getString(R.string.new_robot_apply_max_amount, maxAmount));
			}

		}else if (r == orderRequest) {
			TradeResult result = TradeResult.parse(packet.payload);
			if(!result.isSuccess()){
				showErrorMessage(result.getString("21009"));
				return;
			}else {
				int count = result.getRowCount();
				// Success is reported only when the reply has at least one row.
				if (count > 0) {
					String entrustCode = result.getString(0, "1042");
					showMessage("埋单成功!");
				}
			}
		} else if (r == listRequest) {
			TradeResult result = TradeResult.parse(packet.payload);
			if (!result.isSuccess()) {
				showErrorMessage(result.getString("21009"));
				return;
			}
			rowCount = result.getRowCount();
			// The empty-record background appears only when the reply has no rows and the table
			// holds none. If the reply is empty but the table has rows, those rows stay as they
			// are.
			if(rowCount == 0 && tableLayout.getDataModel().size()<=0) {
				tableLayout.setBackgroundResource(R.drawable.norecord);
			} else {
				tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);

				List<TableRow2> rows = new ArrayList<TableRow2>();
				if (rowCount > 0) {
					totalCount = result.getInt("1289");
					for (int i = 0; i < rowCount; i++) {
						TableRow2 tableRow2 = new TableRow2();
						String[] values = new String[headerNames.length];
						int[] colors = new int[headerNames.length];
						for (int j = 0; j < headerNames.length; j++) {
							try {
								// A missing field makes getString fail or return null, and the
								// exception is caught, so the cell becomes "-" before it is
								// formatted for its key.
								values[j] = result.getString(i, fieldKeys[j]).trim();
							} catch (Exception e) {
								values[j] = "-";
							}
							values[j] = TradeSession.formatValue(fieldKeys[j], values[j]);
							colors[j] = getResources().getColor(R.color.list_header_text_color);
						}
						tableRow2.values = values;
						tableRow2.colors = colors;

						rows.add(tableRow2);
					}

					// The parsed result is handed to saveResult before the table is refreshed,
					// with the same sort column.
					saveResult(result, sortColumn);

					tableLayout.refreshData(rows, sortColumn);
				}
			}
		}
	}
}
