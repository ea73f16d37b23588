/*
 * Drives one screen for cash-management product contracts: listing contracts and then setting,
 * modifying, terminating, scheduling a withdrawal, redeeming or purchasing, chosen by the action
 * id and query mark passed in the launching intent. init picks the table columns, shows and
 * relabels the form rows for the chosen action, wires the action button and sends one of three
 * list queries. Every network reply comes back through handleResponse, which tells replies apart
 * by comparing the handle with the request fields. A list reply fills the table and the saved raw
 * rows that getRowData reads. A button press validates input, then showConfirmDialog and then
 * submitRequest, which either sends the trade request directly or first runs the appropriateness
 * check, whose onSuccess token feeds submitSetting or submitPurchase.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 现金宝合约信息: 查询 设置/修改保留金额 委托查询 申购 赎回 解约 预约取款
 */
public class CashBaoHandler extends DelegateBaseActivity implements
		AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * Year, month and day that seed the date picker and that updateDateText joins into the date
	 * field; all three stay 0 if the date text cannot be parsed.
	 */
	private int year;
	private int month;
	private int day;
	String title;// 顶部标签
	private String[] headerTitles;
	private String[] fieldKeys;
	/**
	 * Read from the "id_Mark" extra and 0 when there are no extras; it selects the form layout,
	 * the confirm-dialog contents and the request that submitRequest builds.
	 */
	int actionId;
	TableLayoutGroup tableLayout;
	private boolean dataLoaded;
	private TableLayoutGroup.TableRow2 selectedRow;
	/**
	 * Table index of the last tapped row. It starts at 0, so an action confirmed without tapping
	 * uses the first row, the same row fillInitialData copies into the form.
	 */
	int selectedPosition;
	EditText stockCodeEdit;
	EditText stockNameEdit;
	EditText amountEdit;
	EditText dateEdit;
	EditText canEdit;
	EditText regiEdit;
	private Button actionButton;
	Spinner stateSpinner;
	private TextView operateText;
	private TextView dateText;
	private TextView canLabel;
	private TextView stateLabel;
	private TableRow amountRow;
	private TableRow stateRow;
	private TableRow canRow;
	private TableRow dateRow;
	private TableRow regiRow;
	/**
	 * Paging state changed by the table's loading listener and by reloadData; pageOffset is the
	 * offset passed to both saveResult and refreshData, so raw rows and displayed rows share
	 * positions.
	 */
	private int pageSize = 20;
	private int pageOffset = 0;
	private int pageNo = 0;
	private byte requestFlag = 1;
	protected boolean firstLoad = true;
	protected int recordCount = 0;
	protected int startIndex = 0;
	/**
	 * Total record count from field 1289 of the latest list reply; onLoadMore stops loading once
	 * the requested offset reaches it.
	 */
	protected int totalRecords = 0;
	public String[][] tableTexts = null;
	public int[][] tableColors = null;
	/**
	 * Read from the "query_Mark" extra; 12318 and 12294 pick a different column dictionary and
	 * list query than the default.
	 */
	private int queryMark; // 现金宝用查询标记
	/**
	 * Label and code pairs whose array index equals the spinner position, so the selected position
	 * looks up the code to send, and fillInitialData maps a code back to a position.
	 */
	public final String[][] statusOptions = { { "正常", "0" }, { "暂停", "1" } };
	public final String[][] redeemOptions = { { "巨额取消", "0" }, { "巨额顺延", "1" } };
	/**
	 * Each send stores a fresh handle here, and handleResponse matches replies by identity, so
	 * only a reply to the most recently sent request of each kind reaches its branch.
	 */
	private TradeRequest2 fundQueryRequest;
	private TradeRequest2 listRequest;
	private TradeRequest2 redeemListRequest;
	private TradeRequest2 pendingListRequest;
	private TradeRequest2 settingRequest;
	TradeRequest2 releaseRequest;
	TradeRequest2 reserveRequest;
	TradeRequest2 redeemRequest;
	private TradeRequest2 purchaseRequest;
	TradeRequest2 modifyRequest;
	private TradeRequest2 contractStatusRequest = null;
	private TradeRequest2 fundCompanyRequest = null;
	// 是否需要填充输入框数据
	private boolean initPending = false;
	/**
	 * Set when the user leaves to sign or open an account from the contract prompt, so onResume
	 * repeats the contract status query once on return.
	 */
	private boolean needsRefresh = false;
	private ScrollView scrollView;
	private DzhHeader header;

	@Override
	public void init(Bundle savedInstanceState) {
		// Without extras, actionId and queryMark stay 0 and title stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionId = bundle.getInt("id_Mark");
			// 现金宝用查询标记
			queryMark = bundle.getInt("query_Mark");
			// 顶部标签
			title = bundle.getString("name_Mark");
		}
		// The dictionary is chosen in two steps: actionId 12296 replaces the default, then
		// queryMark overrides either one. For example, actionId 12296 with queryMark 12318 ends
		// with dictionary 12319. Row 0 holds the column titles and row 1 the matching field keys,
		// which the list reply loop indexes by column.
		String[][] uiInfo = DictionaryLoader.loadDictionary("12301");
		if (actionId == 12296) {
			uiInfo = DictionaryLoader.loadDictionary("12295");
		}
		if (queryMark == 12318) {
			uiInfo = DictionaryLoader.loadDictionary("12319");
		} else if (queryMark == 12294) {
			uiInfo = DictionaryLoader.loadDictionary("12295");
		}

		headerTitles = uiInfo[0];
		fieldKeys = uiInfo[1];
		setContentView(R.layout.trade_cashbao_handler);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
		stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
		amountEdit = (EditText) findViewById(R.id.AmountEdit);
		dateEdit = (EditText) findViewById(R.id.DateEdit);
		stateSpinner = (Spinner) findViewById(R.id.StateEdit);
		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateText = (TextView) findViewById(R.id.OperateText);
		dateText = (TextView) findViewById(R.id.DateText);
		canLabel = (TextView) findViewById(R.id.canTv);
		stateLabel = (TextView) findViewById(R.id.stateTv);
		regiEdit = (EditText) findViewById(R.id.RegiEdit);
		amountRow = (TableRow) findViewById(R.id.AmountRow);
		dateRow = (TableRow) findViewById(R.id.DateRow);
		stateRow = (TableRow) findViewById(R.id.StateRow);
		canRow = (TableRow) findViewById(R.id.CanRow);
		regiRow = (TableRow) findViewById(R.id.RegiRow);
		actionButton = (Button) findViewById(R.id.Button01);
		scrollView = (ScrollView) findViewById(R.id.sv);
		// Posting defers the scroll until the view has been laid out, so the offset is applied to
		// the measured content.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 100);
			}
		});
		tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		tableLayout.setHeaderColumn(headerTitles);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(false);
		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableLayout.setDrawHeaderSeparateLine(false);

		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));

        tableLayout.setLeftPadding(25);

        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		// These callbacks only set the paging values; when offset is at or past totalRecords the
		// loading indicator is stopped. With 25 records and offset 20, pageSize becomes 10 and
		// pageOffset 20.
		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void onLoadMore(int offset) {
				if (offset >= totalRecords) {
					tableLayout.finishLoading();
				} else {
					pageSize = 10;
					pageOffset = offset;
				}
			}

			@Override
			public void onRefresh() {
				pageSize = 20;
				pageOffset = 0;
			}
		});

		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 row, int index) {
				// The amount is cleared first so a value typed for the previous row is not
				// submitted against the new one.
				selectedPosition = index;
				selectedRow = row;
				clearAmount();
				// Relies on saveResult having stored raw rows at the table's offsets, so this
				// index lines up with the tapped row.
				Hashtable<String, String> data = getRowData(selectedPosition);
				String code = Functions.emptyIfNull(data.get("1090"));
				String name = Functions.emptyIfNull(data.get("1091"));
				stockCodeEdit.setText(code);
				stockNameEdit.setText(name);
				// Redemption copies the redeemable and product shares; purchase resets the
				// appropriateness state for the new product and asks for available funds, which
				// handleResponse writes into canEdit.
				if (actionId == 12492) {
					String canQty = Functions.emptyIfNull(data.get("1448"));
					String regQty = Functions.emptyIfNull(data.get("1089"));
					canEdit.setText(canQty);
					regiEdit.setText(regQty);
				} else if (actionId == 22030) {
					// 重置适当性管理
	                AppropriatenessManager.getInstance().reset();
					String regQty = Functions.emptyIfNull(data.get("1089"));
					regiEdit.setText(regQty);
					requestFundQuery();
				}
				if (actionId == 12296) {
					//重置适当性管理
	                AppropriatenessManager.getInstance().reset();
	            }
			}

			
			public void onRowSelected(TableLayoutGroup.TableRow2 row) {

			}

			@Override
			public void onColumnClick(int index) {
			}

			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 row, int index) {
			}
		});

		initPending = true;
		//系统委托设置
		if (actionId == 12296) {
			dateRow.setVisibility(View.GONE);
			stateRow.setVisibility(View.GONE);
			// 可赎份额
			canRow.setVisibility(View.GONE);
			// The session date is expected as eight digits: characters 0 to 3 are the year, 4 to 5
			// the month and 6 to 7 the day.
			String s = TradeSession.getDate(0);
			dateEdit.setText(s);
			dateEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(1);
				}
			});
			try {
				// The month is decremented because DatePickerDialog takes zero-based months; any
				// parse failure leaves all three fields at 0.
				year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4));
				month = Integer.valueOf(dateEdit.getText().toString().   substring(4, 6));
				month--;
				day = Integer.valueOf( dateEdit.getText().toString().   substring(6, 8));
			} catch (Exception e) {
			}

			if(AppConfig.getFlag() == 8665){
				actionButton.setText("登记");
			}else {
				actionButton.setText("开通");
			}

			// Under flag 8628 the amount row is hidden and the empty-amount check is skipped, and
			// showConfirmDialog leaves out the amount and date for the same flag.
			if(AppConfig.getFlag() == 8628){
				amountRow.setVisibility(View.GONE);
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showConfirmDialog();
					}
				});
			}
			else{
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (amountEdit.getText().toString().equals("")) {
							promptTrade("\t\t额度不能为空");
							return;
						}
						showConfirmDialog();
					}
				});
			}
            //重置适当性管理
            AppropriatenessManager.getInstance().reset();
		}
		//系统委托修改
		else if (actionId == 12304) {
			regiRow.setVisibility(View.VISIBLE);
			dateRow.setVisibility(View.GONE);
			// The spinner shows only the labels; the codes stay in statusOptions at the same
			// indices.
			String[] states = new String[statusOptions.length];
			for (int i = 0; i < states.length; i++) {
				states[i] = statusOptions[i][0];
			}
			ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, states);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(stateAdapter);
			actionButton.setText("修改");
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (amountEdit.getText().toString().equals("")) {
						promptTrade("\t\t保留金额不能为空");
						return;
					}
					showConfirmDialog();
				}
			});
		}
		//系统委托解约
		else if (actionId == 12306) {
			regiRow.setVisibility(View.VISIBLE);
			dateRow.setVisibility(View.GONE);
			canRow.setVisibility(View.GONE);
			stateRow.setVisibility(View.GONE);
			// The amount field is read-only here; fillInitialData puts the row's current amount
			// into it and the confirm dialog shows it as the product share.
			amountEdit.setFocusable(false);
			operateText.setText("产品份额");
			actionButton.setText("解约");
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmDialog();
				}
			});
		}
		//系统委托预约取款
		else if (actionId == 12312) {
			operateText.setText("预约取款金额");
			canRow.setVisibility(View.GONE);
			dateText.setText("预约取款日期");
			// The withdrawal date defaults to the day after the session date; if addOneDay returns
			// an empty string, substring throws and year, month and day stay unchanged.
			String s = addOneDay(TradeSession.getDate(0));
			dateEdit.setText(s);
			dateEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(1);
				}
			});
			try {
				year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4));
				month = Integer.valueOf(dateEdit.getText().toString().substring(4, 6));
				month--;
				day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8));
			} catch (Exception e) {
			}
			stateRow.setVisibility(View.GONE);
			Button btn = (Button) findViewById(R.id.Button01);
			btn.setText("申请");
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String amt = amountEdit.getText().toString();
					if (TextUtils.isEmpty(amt)) {
						promptTrade("预约取款金额未填写");
						return;
					}
					showConfirmDialog();
				}
			});
		}
		// 系统委托巨额赎回
		else if (actionId == 12492) {
			setupRedeemView();
		}
		// 申购现金宝资产
		else if (actionId == 22030) {
			regiRow.setVisibility(View.VISIBLE);
			dateRow.setVisibility(View.GONE);
			canLabel.setText("可用金额");
			operateText.setText("申购金额");
			stateRow.setVisibility(View.GONE);
			actionButton.setText("申购");

			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refuses to confirm when the table holds no rows, since the purchase reads
					// product codes from the selected row.
					if(tableLayout.getDataModel().size() <= 0){
						promptTrade("\t\t无数据！");
						return;
					}
					if (amountEdit.getText().toString().equals("")) {
						promptTrade("\t\t请输入申购金额！");
						return;
					}
					showConfirmDialog();
				}
			});
		}
		// 默认刷新数据
		if (actionId == 12296) {
			requestPendingList();
		} else if (queryMark == 12318) {
			requestRedeemList();
		} else if (queryMark == 12294) {
			requestPendingList();
		} else {
			requestList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before querying, so the contract status is fetched only once per return from the
		// sign or open screen.
		if (needsRefresh) {
			needsRefresh = false;
			requestContractStatus();
		}
		// On returning to the setting screen, a pending appropriateness flow bound to this
		// activity is resumed.
		if (actionId == 12296) {
			if (AppConfig.isNewAppropriateness()
					&& AppropriatenessManager.getInstance().isBoundTo(this)
					&& AppropriatenessManager.getInstance().waitingForReturn) {
				// 适当性管理
				// 等待返回
				AppropriatenessManager.getInstance().proceed();
			}
		}
	}

	/**
	 * 巨额赎回 View 设置
	 */
	private void setupRedeemView() {
		regiRow.setVisibility(View.VISIBLE);
		// 日期相关
		dateRow.setVisibility(View.GONE);
		canLabel.setText("可赎份额");
		operateText.setText("赎回份额");
		stateLabel.setText("巨额赎回");
		// Spinner labels come from redeemOptions, so the spinner position indexes the code
		// submitRequest sends in field 1583.
		String[] states = new String[redeemOptions.length];
		for (int i = 0; i < states.length; i++) {
			states[i] = redeemOptions[i][0];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, states);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(adapter);
		// 此版本隐藏巨额赎回方式
		if(AppConfig.getFlag() == 8626){
			stateRow.setVisibility(View.GONE);
		}
		actionButton.setText("赎回");
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tableLayout.getDataModel().size() <= 0){
					promptTrade("\t\t无数据！");
					return;
				}
				if (amountEdit.getText().toString().equals("")) {
					promptTrade("\t\t请输入赎回份额！");
					return;
				}
				showConfirmDialog();
			}
		});
	}

	/**
	 * The picker reports a zero-based month, so m + 1 is stored so that updateDateText writes the
	 * calendar month.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int y, int m, int d) {
			year = y;
			month = m + 1;
			day = d;
			updateDateText();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// Only id 1 is handled, which the date field clicks request through showDialog(1); any
			// other id gets null.
			DatePickerDialog dialog = new DatePickerDialog(this,
					3, dateSetListener, year,
					month, day);
			// 此版本禁止选择今天以前的日期
			if(AppConfig.getFlag() == 8659){
				// getDatePicker exists only from Honeycomb, so the minimum-date limit of the
				// current time is applied only there and only under flag 8659.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					long timex = java.util.Calendar.getInstance().getTime().getTime();
					dialog.getDatePicker().setMinDate(timex);
				}
			}
			dialog.setTitle("请选择 保留日期");
			return dialog;
		}
		return null;
	}

	/**
	 * 更新日期显示控件
	 */
	private void updateDateText() {
		// Each part is passed through twoDigits before joining, giving year, month and day in
		// yyyyMMdd order.
		String yearTexts = TradeSession.twoDigits(this.year);// 当前年份
		String monthTexts = TradeSession.twoDigits(this.month);// 当前月份
		String dayTexts = TradeSession.twoDigits(this.day);// 当前日期
		dateEdit.setText(yearTexts + monthTexts + dayTexts);
	}

	/**
	 * 刷新数据
	 */
	private void reloadData() {
		// Clears the table and resets paging to offset 0 so the new reply's raw rows and displayed
		// rows start from the top.
		tableLayout.clearData();
		tableLayout.resetPosition();
		tableLayout.postInvalidate();
		pageOffset = 0;
		pageSize = 20;
		if (actionId == 12296) {
			requestPendingList();
		} else if (queryMark == 12318) {
			requestRedeemList();
		} else if (queryMark == 12294) {
			requestPendingList();
		} else {
			requestList();
		}
	}

	/**
	 * 查询资金
	 */
	final void requestFundQuery() {
		// The reply's field 1079 is written into canEdit only while that field is visible; a
		// failed reply is ignored without a prompt.
		TradeResult tradeResult = TradeSession.createRequest("11104");
		tradeResult.put("1028", "").put("1234", "1");
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		fundQueryRequest = new TradeRequest2(requestPackets);
		registRequestListener(fundQueryRequest);
		sendRequest(fundQueryRequest, true);
	}

	/**
	 * 现金宝查询
	 */
	private void requestList() {
		// The default list query; its reply, like the two below, is handled by the shared list
		// branch of handleResponse.
		TradeResult tradeResult = TradeSession.createRequest("12300");
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		listRequest = new TradeRequest2(requestPackets);
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	/**
	 * 委托查询(12318)
	 */
	private void requestRedeemList() {
		TradeResult tradeResult = TradeSession.createRequest("12318");
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		redeemListRequest = new TradeRequest2(requestPackets);
		registRequestListener(redeemListRequest);
		sendRequest(redeemListRequest, true);
	}

	/**
	 * 委托查询(12294)
	 */
	private void requestPendingList() {
		TradeResult tradeResult = TradeSession.createRequest("12294");
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		pendingListRequest = new TradeRequest2(requestPackets);
		registRequestListener(pendingListRequest);
		sendRequest(pendingListRequest, true);
	}

	/**
	 * 系统委托设置
	 */
	private void submitSetting(String token) {
		// The portfolio code comes from the selected row, but the product code comes from the edit
		// field. The token is added only when non-null, which happens when the call comes through
		// the appropriateness flow's onSuccess.
		Hashtable<String, String> data = getRowData(selectedPosition);
		String portfolioCode = Functions.emptyIfNull(data.get("1115"));
		String assetName = stockCodeEdit.getText().toString();
		dateEdit.getText().toString();
		String amount = amountEdit.getText().toString();
		TradeResult tradeResult = TradeSession.createRequest("12296");
		tradeResult.put("1115", portfolioCode).put("1090", assetName).put("1026", "1")
				.put("1737", amount);
		if (token != null) {
			tradeResult.put("6225", token);
		}
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		settingRequest = new TradeRequest2(requestPackets);
		registRequestListener(settingRequest);
		sendRequest(settingRequest, true);
	}

	/**
	 * 申购现金宝资产
	 */
	final void submitPurchase(String token) {
		// Product and portfolio codes come from the selected row and the amount from the edit
		// field; field 6225 carries the appropriateness token when one is given.
		Hashtable<String, String> data = getRowData(selectedPosition);
		String assetCode = Functions.emptyIfNull(data.get("1090"));
		String portfolioCode = Functions.emptyIfNull(data.get("1115"));
        TradeResult tradeResult = TradeSession.createRequest("22030");
        tradeResult.put("6002", assetCode).put("6003", portfolioCode).put("1044",
				amountEdit.getText().toString());
        // 最终提交 添加适当性令牌
        if (token != null) {
            tradeResult.put("6225", token);
        }
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		purchaseRequest = new TradeRequest2(requestPackets);
		registRequestListener(purchaseRequest);
		sendRequest(purchaseRequest, true);
	}

	/**
	 * 现金宝合约查询
	 */
	final void requestContractStatus() {
		// Its reply decides whether the user must first sign or open a fund account, or whether
		// setting continues to the appropriateness check or submitSetting.
		TradeResult tradeResult = TradeSession.createRequest("12796");
		tradeResult.put("1026", "1").put("1090", stockCodeEdit.getText().toString()).put("2315", "2");
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		contractStatusRequest = new TradeRequest2(requestPackets);
		registRequestListener(contractStatusRequest);
		sendRequest(contractStatusRequest, true);
	}

	/**
	 * 基金公司查询
	 */
	public final void requestFundCompany(String fundCode) {
		// A successful reply with rows opens TipActivity with the returned company code and name.
		TradeResult tradeResult = TradeSession.createRequest("11924");
		tradeResult.put("1115", fundCode).put("1011", "");
		Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
		fundCompanyRequest = new TradeRequest2(requestPackets);
		registRequestListener(fundCompanyRequest);
		sendRequest(fundCompanyRequest, true);
	}

	/**
	 * 填充输入框
	 */
	private void fillInitialData() {
		// Runs after every list reply with rows, but does work only once because initPending is
		// cleared here.
		if (initPending) {
			initPending = false;
			Hashtable<String, String> data = getRowData(0);
			String code = Functions.emptyIfNull(data.get("1090"));// 产品代码
			String name = Functions.emptyIfNull(data.get("1091"));// 产品名称
			String status = Functions.emptyIfNull(data.get("1026"));// 合约状态
			String dest = Functions.emptyIfNull(data.get("1089"));// 产品份额
			String amount = Functions.emptyIfNull(data.get("1098"));// 当前金额
			stockCodeEdit.setText(code);
			stockNameEdit.setText(name);
			regiEdit.setText(dest);
			// Each action fills a different field from row 0: terminating puts the current amount
			// into the amount field, redeeming puts the redeemable shares into canEdit, and
			// purchasing asks for available funds and resets the appropriateness state.
			if (actionId == 12306) {
				// 当前金额
				amountEdit.setText(amount);
			} else if (actionId == 12492) {
				// 可赎份额
				String canSell = Functions.emptyIfNull(data.get("1448"));
				canEdit.setText(canSell);
			} else if (actionId == 22030) {
				requestFundQuery();
				//重置适当性管理
                AppropriatenessManager.getInstance().reset();
			} else if (actionId == 12304) {
				// 部分版本的状态维护需查询可用资金
				if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8675){
					if (title.equals(getString(R.string.CashBaoMenu_XJBZTWH))){
						requestFundQuery();
					}else {
						canEdit.setText(amount);
					}
				}else {
					canEdit.setText(amount);
				}
			}

			// Selects the spinner entry whose code equals the row's field 1026; for example,
			// status "1" selects index 1 of statusOptions. With no match, the spinner keeps its
			// current position.
			if (actionId == 12492) {
				int len = redeemOptions.length;
				for (int i = 0; i < len; i++) {
					// 巨额赎回处理
					if (status.equals(redeemOptions[i][1])) {
						stateSpinner.setSelection(i);
					}
				}
			} else {
				// 与现金宝修改对应
				int len = statusOptions.length;
				for (int i = 0; i < len; i++) {
					if (status.equals(statusOptions[i][1])) {
						stateSpinner.setSelection(i);
					}
				}
			}

			// For the 12318 list, canEdit shows field 1078 of the first row.
			if (queryMark == 12318) {
				// 填充订单信息
				canEdit.setText(Functions.emptyIfNull(data.get("1078")));
				Functions.emptyIfNull(data.get("1287"));
			}
		}
	}

	/**
	 * 清除金额输入
	 */
	final void clearAmount() {
        // Leaves the amount untouched when the title equals CashBaoMenu_XJBJY; title must be
        // non-null for this check.
        if (amountEdit != null && !title.equals(getString(R.string.CashBaoMenu_XJBJY))) {
			amountEdit.setText("");
		}
	}

	/**
	 * Empties all product fields, used after redeem and purchase submissions so the next entry
	 * starts blank.
	 */
	final void clearInputs() {
		regiEdit.setText("");
		stockCodeEdit.setText("");
		stockNameEdit.setText("");
		canEdit.setText("");
		amountEdit.setText("");
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 data = ((TradeResponse2) response).packet;
		// Stops when checkConnected rejects the packet, before any reply is parsed.
		if (!Packet2.checkConnected(data, this)) {
			return;
		}
		// 列表查询返回
		if (requestHandle == listRequest || requestHandle == pendingListRequest || requestHandle == redeemListRequest) {
			// All three list queries share this handling; a failed reply shows the text under key
			// 21009 and leaves the table unchanged.
			TradeResult tradeResult = TradeResult.parse(data.payload);
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			dataLoaded = true;
			totalRecords = tradeResult.getIntValue("1289");
			int groupCount = tradeResult.getRowCount();
			recordCount = groupCount;
			// The no-record background is shown only when the reply is empty and the table already
			// holds no rows, so an empty follow-up page keeps earlier rows visible.
			if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
				tableLayout
						.setBackgroundResource(R.drawable.norecord);
				return;
			}
			tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
			List<TableLayoutGroup.TableRow2> datalist = new ArrayList<>();
			StringBuilder stringBuilder = new StringBuilder();
			if (recordCount > 0) {
				for (int i = 0; i < recordCount; i++) {
					TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
					String[] texts = new String[headerTitles.length];
					int[] colors = new int[headerTitles.length];
					// Each column reads the field key at the same index as its title; a missing
					// cell throws and becomes "-" before formatValue runs.
					for (int t = 0; t < headerTitles.length; t++) {
						try {
							texts[t] = tradeResult.getCell(i, fieldKeys[t]).trim();
						} catch (Exception e) {
							texts[t] = "-";
						}

						texts[t] = TradeSession.formatValue(fieldKeys[t], texts[t]);
						colors[t] = getResources().getColor(R.color.list_header_text_color);
					}
					row.values = texts;
					row.colors = colors;
					datalist.add(row);
				}
				// The raw rows are stored at the same offset as the displayed rows, so
				// getRowData(index) lines up with the table position.
				saveResult(tradeResult, pageOffset);
				tableLayout.refreshData(datalist, pageOffset);
				// Fills the form from row 0 on the first reply only.
				fillInitialData();
			}
		}
		// 设置 修改 解约 预约取款 赎回
		else if (requestHandle == releaseRequest || requestHandle == reserveRequest
				|| requestHandle == modifyRequest || requestHandle == settingRequest
				|| requestHandle == redeemRequest) {
			// Setting, modifying, terminating, withdrawal and redemption all show the returned
			// message from field 1208 of row 0 and then reload the list.
			TradeResult tradeResult = TradeResult.parse(data.payload);
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			promptTrade(tradeResult.getCell(0, "1208"));
			reloadData();
		}
		// 查询资金
		else if (requestHandle == fundQueryRequest) {
				TradeResult result = TradeResult.parse(data.payload);
				if (!result.isSuccess()) {
					return;
				}
				// A null cell becomes an empty string so the field is cleared rather than left
				// with the previous value.
				String available = result.getCell(0, "1079");
				// 可用资金
				if (available == null) {
					available = "";
				}
				if (canEdit.isShown()) {
					canEdit.setText(available);
				}
		}
		// 申购
		else if (requestHandle == purchaseRequest) {
			TradeResult tradeResult = TradeResult.parse(data.payload);
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			promptTrade(tradeResult.getCell(0, "1208"));
			reloadData();
		}
		// 现金宝合约查询
		else if (requestHandle == contractStatusRequest) {
			TradeResult tradeResult = TradeResult.parse(data.payload);
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			if (tradeResult.getRowCount() > 0) {
				tradeResult.getCellOrDefault(0, "6090", "");
				String fundCode = tradeResult.getCellOrDefault(0, "1115", "");
				String openFlag = tradeResult.getCellOrDefault(0, "6041", "1");
				String signFlag = tradeResult.getCellOrDefault(0, "6154", "1");
				boolean open = openFlag.trim().equals("0");
				boolean sign = signFlag.trim().equals("0");
				if (open || sign) {
					String message = "";
					if (open && sign) {
						message = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未签署电子签名约定书也未办理基金开户，您需要办理电子签名约定书 ";
					} else if (sign) {
						message = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未签署电子签名约定书，您需要办理电子签名约定书 ";
					} else if (open) {
						message = "亲爱的用户，现金宝签约需先签署电子签名约定书和办理基金开户，当前您未办理基金开户，您需要办理未办理基金开户 ";
					}
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle("温馨提示");
					dialog.content = message;
					dialog.setCancelButton("取消",
							new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									// Cancelling drops the pending refresh, so onResume does not
									// query the contract again.
									needsRefresh = false;
								}
							});
					final boolean finalSign = sign;
					final boolean finalOpen = open;
					final String finalFundCode = fundCode;
					dialog.setConfirmButton("立即前往",
							new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									// Set before leaving so onResume re-checks the contract on
									// return; the signing screen takes priority when both are
									// missing.
									needsRefresh = true;
									if (finalSign) {
										Bundle bData = new Bundle();
										bData.putInt("id_Mark", 12376);
										bData.putString("name_Mark", getResources().getString(R.string.CashBaoMenu_DZQMHDS));
										bData.putString("str1026", "0");
										startActivity(CashBaoQuirys.class, bData);
									} else if (finalOpen) {
										requestFundCompany(finalFundCode);
									}
								}
							});
					// Not cancelable, so the user must choose one of the two buttons.
					dialog.setCancelable(false);
					dialog.showIfAttached(CashBaoHandler.this);
				} else {
					// 适当性管理流程
					if (AppConfig.isNewAppropriateness()) {
						AppropriatenessManager.getInstance()
								.begin(CashBaoHandler.this, CashBaoHandler.this,
										stockCodeEdit.getText().toString(), null, null, "8", "3",
										"2");
					} else {
						submitSetting(null);
						clearAmount();
					}
				}
			}
		}
		// 基金公司查询
		else if (requestHandle == fundCompanyRequest) {
			TradeResult tradeResult = TradeResult.parse(data.payload);
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			if (tradeResult.getRowCount() > 0) {
				// 进入基金开户界面
				String fundCode = tradeResult.getCellOrDefault(0, "1115", "");
				String fundName = tradeResult.getCellOrDefault(0, "1089", "");
				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				bundle.putBoolean("directopen", true);
				bundle.putString("fundcompanycode", fundCode);
				bundle.putString("fundcompanyname", fundName);
				startActivity(TipActivity.class, bundle);
			}
		}
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Only the header item tagged 0 closes the screen; the method always returns false.
		int id = ((Integer) v.getTag()).intValue();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String title = this.title;
		config.flags = 40;
		config.title = title;
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		// Keeps the header handed back by DzhHeader so changeLookFace refreshes the current
		// instance.
		this.header = header;
	}

	/**
	 * 预约取款日期加一天
	 */
	private static String addOneDay(String calendar) {
		// Returns an empty string when the input does not parse as yyyyMMdd. Calendar.add rolls
		// over month and year, so the last day of a month becomes the first day of the next.
		String newDate = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = df.parse(calendar);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			newDate = df.format(cal.getTime());
		} catch (Exception e) {
			Functions.logError();
		}

		return newDate;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}

	// AppropriatenessListener 接口方法
	@Override
	public void showMessage(String message) {
		// A null message only clears the amount, with no prompt.
		if (message != null) {
			promptTrade(message);
		}
		clearAmount();
	}

	// 失败处理
	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	// 成功处理
	@Override
	public void onSuccess(String s) {
		// Only the setting and purchase actions start the appropriateness flow, so only they get a
		// token; any other action id ignores the call.
		if (actionId == 12296) {
			// 系统委托设置
			submitSetting(s);
			clearAmount();
		} else if (actionId == 22030) {
			// 申购现金宝
			submitPurchase(s);
			clearAmount();
			clearInputs();
		}
	}

	/**
	 * 确认对话框
	 */
	private void showConfirmDialog() {
		// Each action builds its own summary rows; the content message stays null for modify,
		// withdrawal, redeem and purchase. Confirming calls submitRequest, and cancelling does
		// nothing.
		String message = null;
		ArrayList list = null;
		if (actionId == 12296) {
			if(AppConfig.getFlag() == 8628){
				DialogModel dialog = DialogModel.create();
				dialog.add("产品代码:", stockCodeEdit.getText().toString());
				dialog.add("产品名称:", stockNameEdit.getText().toString());
				list = dialog.getTableList();
				message = "是否确认设置？";
			}else{
				DialogModel dialog = DialogModel.create();
				dialog.add("产品代码:", stockCodeEdit.getText().toString());
				dialog.add("产品名称:", stockNameEdit.getText().toString());
				dialog.add("保留额度:", amountEdit.getText().toString());
				dialog.add("保留日期:", dateEdit.getText().toString());
				list = dialog.getTableList();
				message = "是否确认设置？";
			}
		} else if (actionId == 12304) {
			DialogModel dialog = DialogModel.create();
			dialog.add("产品代码:", stockCodeEdit.getText().toString());
			dialog.add("产品名称:", stockNameEdit.getText().toString());
			// The spinner position indexes statusOptions, which filled that spinner for this
			// action.
			dialog.add("合约状态:", statusOptions[stateSpinner.getSelectedItemPosition()][0]);
			list = dialog.getTableList();
		} else if (actionId == 12306) {
			DialogModel dialog = DialogModel.create();
			dialog.add("产品代码:", stockCodeEdit.getText().toString());
			dialog.add("产品名称:", stockNameEdit.getText().toString());
			dialog.add("产品份额:", amountEdit.getText().toString());
			list = dialog.getTableList();
			message = "分红日前解约当期只能享受活期利率。";
		} else if (actionId == 12312) {
			DialogModel dialog = DialogModel.create();
			dialog.add("产品代码:", stockCodeEdit.getText().toString());
			dialog.add("产品名称:", stockNameEdit.getText().toString());
			dialog.add("预约取款金额:", amountEdit.getText().toString());
			dialog.add("预约取款日期:", dateEdit.getText().toString());
			list = dialog.getTableList();
		} else if (actionId == 12492) {
			DialogModel dialog = DialogModel.create();
			String text = stockCodeEdit.getText().toString() + " " + stockNameEdit.getText().toString();
			dialog.add("产品代码:", text);
			dialog.add("可赎份额:", canEdit.getText().toString());
			dialog.add("赎回份额:", amountEdit.getText().toString());
			// The spinner position indexes redeemOptions, which filled that spinner in
			// setupRedeemView.
			dialog.add("巨额赎回:", redeemOptions[stateSpinner.getSelectedItemPosition()][0]);
			list = dialog.getTableList();
		} else if (actionId == 22030) {
			DialogModel dialog = DialogModel.create();
			dialog.add("产品代码:", stockCodeEdit.getText().toString());
			dialog.add("产品名称:", stockNameEdit.getText().toString());
			dialog.add("可用资金:", canEdit.getText().toString());
			dialog.add("申购金额:", amountEdit.getText().toString());
			list = dialog.getTableList();
		}
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle(title);
		dialog.setListItems(list);
		dialog.content = message;
		dialog.setConfirmButton(getString(R.string.confirm),
				new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						submitRequest();
					}
				});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showIfAttached(CashBaoHandler.this);
	}

	/**
	 * 请求(底部确定调用)
	 */
	private void submitRequest() {
		// 系统委托设置
		if (actionId == 12296) {
			// Under flag 8628 setting first checks the contract; that reply then decides between
			// the sign or open prompt, the appropriateness check and submitSetting.
			if (AppConfig.getFlag() == 8628) {
				// 判断是否开通基金账户并且是否签约电子合同
				requestContractStatus();
			} else {
				if (AppConfig.isNewAppropriateness()) {
					// 适当性管理
					AppropriatenessManager.getInstance().begin(
							CashBaoHandler.this, CashBaoHandler.this,
							stockCodeEdit.getText().toString(), null, null, "8",
							"3", "2");
				} else {
					submitSetting(null);
					clearAmount();
				}
			}
		}
		// 修改
		else if (actionId == 12304) {
			// Portfolio code and current status come from the selected row; the new status is the
			// code behind the spinner position.
			Hashtable<String, String> data = getRowData(selectedPosition);
			String portfolioCode = Functions.emptyIfNull(data.get("1042"));
			String status = Functions.emptyIfNull(data.get("1800"));
			String newStatus = statusOptions[stateSpinner.getSelectedItemPosition()][1];
			String asset = stockCodeEdit.getText().toString();
			TradeResult tradeResult = TradeSession.createRequest("12304");
			tradeResult.put("1042", portfolioCode).put("1026", newStatus)
					.put("1800", status).put("1090", asset)
					.put("1737", amountEdit.getText().toString());
			Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
			modifyRequest = new TradeRequest2(requestPackets);
			registRequestListener(modifyRequest);
			sendRequest(modifyRequest, true);
			clearAmount();
		}
		// 解约
		else if (actionId == 12306) {
			// Uses only the selected row's codes; the amount field is not sent.
			Hashtable<String, String> data = getRowData(selectedPosition);
			String assetCode = Functions.emptyIfNull(data.get("1090"));
			String status = Functions.emptyIfNull(data.get("1800"));
			String portfolioCode = Functions.emptyIfNull(data.get("1042"));
			TradeResult tradeResult = TradeSession.createRequest("12306");
			tradeResult.put("1042", portfolioCode).put("1090", assetCode)
					.put("1800", status);
			Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
			releaseRequest = new TradeRequest2(requestPackets);
			registRequestListener(releaseRequest);
			sendRequest(releaseRequest, true);
			clearAmount();
		}
		// 预约取款
		else if (actionId == 12312) {
			// Amount, product code and date come from the form, and status and field 1186 from the
			// selected row.
			Hashtable<String, String> data = getRowData(selectedPosition);
			String amount = amountEdit.getText().toString();
			String asset = stockCodeEdit.getText().toString();
			String date = dateEdit.getText().toString();
			String status = Functions.emptyIfNull(data.get("1800"));// 合约状态
			String fund = Functions.emptyIfNull(data.get("1186"));
			TradeResult tradeResult = TradeSession.createRequest("12312");
			tradeResult.put("1192", amount).put("1287", date).put("1800", status)
					.put("1090", asset).put("1026", "").put("1186", fund);
			Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
			reserveRequest = new TradeRequest2(requestPackets);
			registRequestListener(reserveRequest);
			sendRequest(reserveRequest, true);
			clearAmount();
		}
		// 巨额赎回
		else if (actionId == 12492) {
			Hashtable<String, String> data = getRowData(selectedPosition);
			String assetCode = Functions.emptyIfNull(data.get("1090"));
			String portfolioCode = Functions.emptyIfNull(data.get("1115"));
			TradeResult tradeResult = TradeSession.createRequest("12492");
			tradeResult.put("1090", assetCode).put("1115", portfolioCode)
					.put("1092", amountEdit.getText().toString())
					.put("1583", redeemOptions[stateSpinner.getSelectedItemPosition()][1]);

			// 此版本赎回方式固定传 1
			if(AppConfig.getFlag() == 8626){
				tradeResult.put("1583","1");
			}

			Packet2[] requestPackets = { new Packet2(tradeResult.toBytes()) };
			redeemRequest = new TradeRequest2(requestPackets);
			registRequestListener(redeemRequest);
			sendRequest(redeemRequest, true);
			clearAmount();
			clearInputs();
		}
		// 申购
		else if (actionId == 22030) {
            // With appropriateness enabled, purchase waits for onSuccess, which sends the request
            // and clears the form; otherwise it is sent at once without a token.
            if (AppConfig.isNewAppropriateness()) {
                //适当性管理
                AppropriatenessManager.getInstance().begin(CashBaoHandler.this,
                		CashBaoHandler.this, stockCodeEdit.getText().toString(),
                        null, null, "8", "3", "2");
            } else {

                //申购现金宝
                submitPurchase(null);
                clearAmount();
                clearInputs();
            }
		}
	}

}
