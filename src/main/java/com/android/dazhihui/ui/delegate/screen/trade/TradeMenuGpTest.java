/*
 * A fragment for the stock trading menu that shows the account's summary figures and the sub-menu
 * lists, and asks the server for account data each time it is created, resumed or becomes visible.
 * The list request (11104) fills the five summary figures from one chosen record. For a fixed set
 * of broker ids it then chains request 12924, which reveals matching menu items, and then 12024,
 * which can show a reminder banner. handleResponse routes each reply by comparing the request
 * object with the pending-request fields. onCreateView must set up views, menu lists and the popup
 * views in a fixed order, because each step reads fields the one before it sets.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.app.AppConfig;
import com.android.dazhihui.core.net.BaseRequest;
import com.android.dazhihui.core.net.BaseResponse;
import com.android.dazhihui.core.net.ModelRequest;
import com.android.dazhihui.core.net.StockResponse;
import com.android.dazhihui.ui.delegate.model.AccountManager;
import com.android.dazhihui.ui.delegate.model.QueryBuilder;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.AgreementResult;
import com.android.dazhihui.ui.delegate.screen.newstock.DelegateResponseListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.RobotActionListener;
import com.android.dazhihui.ui.delegate.tradedata.DelegateDataSource;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.RowData;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class TradeMenuGpTest extends DelegateBaseFragment implements RobotActionListener {
	/**
	 * Holds field 1078 of the record chosen from the last list response; it is also the text shown
	 * in tvTradableCash.
	 */
	private String availableFund;
	View rootView;
	LayoutInflater inflater;
	RelativeLayout rlRoot;
	private Button btnTty, btnYjbx, btnYzzz, btnYzzz2, btnZydx;
	private TextView tvTotalAssets, tvMarketValue, tvProfit, tvAvailableCash,
			tvTradableCash;
	private TextView tvAvailableCashLabel;
	PopupWindow popupWindow;
	private TableLayout popupTable;
	/**
	 * Built once in initValueViews with valueCount entries each, and reused by every
	 * showDetailPopup call; index i pairs with filteredLabels[i] and filteredCodes[i].
	 */
	private TextView[] labelViews;
	private TextView[] valueViews;
	private LinearLayout llBuy, llSell, llCancel, llSearch, llHolding, llZyk;
	/**
	 * Parallel to holdingFieldCodes: header i belongs to code i, eight entries each.
	 */
	private String[] holdingHeaders = new String[] { "名称", "市值", "盈亏", "收益率",
			"持仓", "可用", "成本", "现价" };
	private String[] holdingFieldCodes = new String[] { "1037", "1065", "1064",
			"1320", "1060", "1061", "1062", "1181" };
	/**
	 * Parallel to stockFieldCodes, eleven entries each, paired by index.
	 */
	private String[] stockHeaders = new String[] { "证券名称", "市值", "最新市值",
			"证券数量", "证券代码", "成本价格", "当前价", "浮动盈亏", "盈亏比例", "股东代码", "类别" };
	private String[] stockFieldCodes = new String[] { "1037", "1065", "1064",
			"1060", "1036", "1062", "1181", "1065", "1320", "1019", "1021" };
	/**
	 * Filled in setupMenuLists from DelegateDataSource.getFields("11105"), index 0 as labels and
	 * index 1 as codes; initValueViews reads them, so setupMenuLists must run first.
	 */
	private String[] menuLabels, menuCodes;
	private String[] filteredLabels, filteredCodes;
	private int valueCount;
	/**
	 * The last successful list response and the record index chosen from it; both change only when
	 * that response has at least one row.
	 */
	QueryResult lastQueryResult;
	private int lastRecordIndex;
	private ModelRequest pendingEarningRequest;
	private Vector<String[]> rowCache = new Vector<String[]>();
	private Vector<Integer> pendingIndexes = new Vector<Integer>();
	private Vector<String[]> pendingRows = new Vector<String[]>();
	private NoScrollListView[] menuLists;
	private LinearLayout.LayoutParams[] listParams;
	private LinearLayout llListContainer;
	private String[][] menuItemNames;
	private MenuAdapter[] menuAdapters;
	private int selectedPosition = -1;
	private Double profitRatio = 0.0;
	String noticeText;
	private TextView xgsgPayView, xgsgMsgView;
	private LinearLayout tipLayout;
	LinearLayout remindLayout;
	private ImageView imgDropdown, imgClose;
	
	/**
	 * Set at the end of onCreateView and cleared by the next onVisible, so that first onVisible
	 * does not repeat the list request onCreateView has just sent.
	 */
	private boolean skipFirstResume;

	@Override
	public void onResume() {
		super.onResume();
		// rootView is null until onCreateView has run, so a resume before that touches no views;
		// after that, every resume clears the figures and asks for the list again.
		if(rootView != null) {
			resetDisplay();
			requestStockList();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_menu_main_gp_test, container, false);
		// Order matters: setupMenuLists adds lists to llListContainer found by bindViews,
		// initValueViews needs the menuCodes set by setupMenuLists, and bindListeners needs the
		// menuLists built there.
		bindViews(rootView);
		setupMenuLists();
		initValueViews();
		bindListeners();
		resetDisplay();
		requestStockList();
		skipFirstResume = true;
		return rootView;
	}
	
	/**
	 * Resets the five summary figures to "--" and the selection. The three vectors are only
	 * cleared when AppConfig.getMode() is not 0; they are created along with the fragment.
	 */
	public void resetDisplay(){
		tvTotalAssets.setText("--");
		tvMarketValue.setText("--");
		tvAvailableCash.setText("--");
		tvTradableCash.setText("--");
		tvProfit.setText("--");
		selectedPosition = -1;
		if(AppConfig.getMode()!= 0){
			rowCache.removeAllElements();
			pendingIndexes.removeAllElements();
			pendingRows.removeAllElements();
		}
	}

	@Override
	public void onRobotCheckResult(AgreementResult agreement) {
		// A signed agreement opens the robot tab screen; otherwise the agreement text goes to the
		// risk agreement screen under the key "content".
		if (agreement.signed) {
			((BaseActivity) getActivity())
					.startActivity(NewRobotTabActivity.class);
		} else {
			final Bundle args = new Bundle();
			args.putString("content", agreement.content);
			((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class, args);
		}
	}

	/**
	 * Last value given to setUserVisibleHint; onVisible only sends a request while it is false.
	 */
	private boolean userVisible = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
	}

	public static final Comparator<String[]> ROW_COMPARATOR = new MenuRowComparator();

	/**
	 * Drops the "1028" entry and builds one label view and one value view for each field that is
	 * left. Example: codes {"1087","1028","1078"} give filteredCodes {"1087","1078"} and
	 * valueCount 2.
	 */
	private void initValueViews() {
		int menuLength = menuCodes.length;
		int count = 0;
		int newStockIndex = -1;
		// Both arrays leave out the "1028" entry when there is one.
		int size = Arrays.asList(menuCodes).contains("1028") ? menuLength - 1 : menuLength;
		filteredCodes = new String[size];
		filteredLabels = new String[size];
		for (int i = 0; i < menuLength; i++) {
			if ("1028".equals(menuCodes[i])) {
				newStockIndex = i;
			} else {
				filteredCodes[count] = menuCodes[i];
				filteredLabels[count] = menuLabels[i];
				count++;
			}
		}
		// Uses the same rule as size above, so valueCount matches the length of the filtered
		// arrays.
		valueCount = newStockIndex == -1 ? menuLength : menuLength - 1;
		valueViews = new TextView[valueCount];
		labelViews = new TextView[valueCount];
		TextView labelTv;
		TextView valueTv;
		for (int i = 0; i < valueCount; i++) {
			labelTv = new TextView(getActivity());
			labelTv.setTextColor(getResources().getColor(R.color.black));
			labelTv.setGravity(Gravity.CENTER_HORIZONTAL);
			labelTv.setPadding(10, 5, 10, 5);
			labelViews[i] = labelTv;
			valueTv = new TextView(getActivity());
			valueTv.setTextColor(getResources().getColor(R.color.black));
			valueTv.setGravity(Gravity.CENTER_HORIZONTAL);
			// The value's left padding of 70, against 10 for the label, spaces the two columns
			// apart in each popup row.
			valueTv.setPadding(70, 5, 10, 5);
			valueViews[i] = valueTv;
		}
	}

	/**
	 * Must run before every other setup step, since they all use the views found here; the close
	 * icon of the reminder banner gets its listener here rather than in bindListeners.
	 */
	private void bindViews(View rootView) {
		tvTotalAssets = (TextView) rootView.findViewById(R.id.tv_zzc);
		tvMarketValue = (TextView) rootView.findViewById(R.id.tv_zsz);
		tvAvailableCash = (TextView) rootView.findViewById(R.id.tv_kqzj);
		tvTradableCash = (TextView) rootView.findViewById(R.id.tv_kyzj);
		tvAvailableCashLabel = (TextView) rootView
				.findViewById(R.id.tv_kqzj_name);
		tvProfit = (TextView) rootView.findViewById(R.id.tv_zyk);
		btnTty = (Button) rootView.findViewById(R.id.btn_tty);
		btnYjbx = (Button) rootView.findViewById(R.id.btn_yjbx);
		btnZydx = (Button) rootView.findViewById(R.id.btn_zydx);
		btnYzzz = (Button) rootView.findViewById(R.id.btn_yzzz);
		btnYzzz2 = (Button) rootView.findViewById(R.id.btn_yzzz2);
		llZyk = (LinearLayout) rootView.findViewById(R.id.ll_zyk);
		llBuy = (LinearLayout) rootView.findViewById(R.id.ll_buy);
		llSell = (LinearLayout) rootView.findViewById(R.id.ll_sell);
		llCancel = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
		llSearch = (LinearLayout) rootView.findViewById(R.id.ll_search);
		rlRoot = (RelativeLayout) rootView.findViewById(R.id.rl);
		llHolding = (LinearLayout) rootView.findViewById(R.id.ll_holding);
		llListContainer = (LinearLayout) rootView
				.findViewById(R.id.ll_listview);
		tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
		xgsgMsgView = (TextView) rootView.findViewById(R.id.xgsgMsg);
		xgsgPayView = (TextView) rootView.findViewById(R.id.xgsgPay);
		imgDropdown = (ImageView) rootView.findViewById(R.id.img_xiala);
		remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
		imgClose = (ImageView) rootView.findViewById(R.id.close);
		imgClose.setOnClickListener(new RemindCloseListener(this));
	}

	/**
	 * In every list, only items whose text equals the NewStockMenu_XGSG string become VISIBLE and
	 * all others INVISIBLE, then each adapter is told to redraw.
	 */
	private void applyMenuVisibility() {
		for (int i = 0; i < menuAdapters.length; i++) {
			int[] visibility = new int[menuItemNames[i].length];
			for (int j = 0; j < menuItemNames[i].length; j++) {
				if (menuItemNames[i][j].equals(getResources().getString(
						R.string.NewStockMenu_XGSG))) {
					visibility[j] = View.VISIBLE;
				} else {
					visibility[j] = View.INVISIBLE;
				}
			}
			menuAdapters[i].setVisibilities(visibility);
			menuAdapters[i].notifyDataSetChanged();
		}
	}

	/**
	 * TradeMenuMainIds holds names of other string-array resources, one per list; each name is
	 * looked up in the app's package, so it must exist there or getStringArray fails.
	 */
	private void setupMenuLists() {
		inflater = LayoutInflater.from(getActivity());
		String[] menuIds = getResources().getStringArray(R.array.TradeMenuMainIds);
		int listCount = menuIds.length;
		menuLists = new NoScrollListView[listCount];
		menuItemNames = new String[listCount][];
		menuAdapters = new MenuAdapter[listCount];
		listParams = new LinearLayout.LayoutParams[listCount];
		for (int i = 0; i < listCount; i++) {
			int submenuResId = getResources().getIdentifier(menuIds[i], "array", getActivity().getPackageName());
			menuItemNames[i] = getResources().getStringArray(submenuResId);
			menuAdapters[i] = new MenuAdapter(this);
			menuAdapters[i].setItems(menuItemNames[i]);
			// Every item starts INVISIBLE; only applyMenuVisibility makes any of them visible.
			int[] visibility = new int[menuItemNames[i].length];
			for (int j = 0; j < menuItemNames[i].length; j++) {
				visibility[j] = View.INVISIBLE;
			}
			menuAdapters[i].setVisibilities(visibility);
			menuLists[i] = new NoScrollListView(getActivity());
			menuLists[i].setAdapter(menuAdapters[i]);
			menuLists[i].setBackgroundColor(Color.WHITE);
			menuLists[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
			menuLists[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
			menuLists[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
			listParams[i] = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// The first list sits flush at the top and each later one gets a dip10 top margin as a
			// gap.
			if(i != 0){
				listParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
			}
			llListContainer.addView(menuLists[i], listParams[i]);
		}
		String[][] arrays = DelegateDataSource.getFields("11105");
		menuLabels = arrays[0];
		menuCodes = arrays[1];
	}

	/**
	 * Builds a new table from the shared label and value views, fills each value from the record
	 * at lastRecordIndex, colors fields 1064, 2223 and 6099 by sign and sizes the popup.
	 */
	private void showDetailPopup(QueryResult result) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.fund_detail_popwin, null);
		popupTable = (TableLayout) layout.findViewById(R.id.auto_table);
		TableRow[] tableRows = new TableRow[valueCount];
		TextView label;
		TextView value;
		for (int i = 0; i < valueCount; i++) {
			tableRows[i] = new TableRow(getActivity());
			tableRows[i].setGravity(Gravity.CENTER);
			label = labelViews[i];
			value = valueViews[i];
			if (label != null) {
				tableRows[i].addView(label);
				label.setText(filteredLabels[i]);
			}
			if (value != null) {
				tableRows[i].addView(value);
				value.setText("--");
			}
		}
		for (int i = 0; i < valueCount; i++) {
			popupTable.addView(tableRows[i]);
		}
		String text;
		int filteredLength = filteredCodes.length;
		for (int i = 0; i < filteredLength; i++) {
			text = result.getValue(lastRecordIndex, filteredCodes[i]);
			valueViews[i].setTextColor(Color.BLACK);
			if (filteredCodes[i].equals("1064") || filteredCodes[i].equals("2223") || filteredCodes[i].equals("6099")) {
				colorByValue(text, valueViews[i]);
			}
			valueViews[i].setText(text);
		}
		ImageView close = (ImageView) layout.findViewById(R.id.img_x);
		close.setOnClickListener(new PopupCloseListener(this));
		popupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popwinbackg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The popup is two thirds of the root view's width, e.g. a 900 pixel root gives 600.
		int grid = rootView.getWidth() * 2 / 3;
		popupWindow.setWidth(grid);
	}

	/**
	 * Positive numbers turn red, negative ones bule_color, and empty text or zero black; non-empty
	 * text must parse as a double or Double.parseDouble throws.
	 */
	private void colorByValue(String text, TextView tv) {
		if (!TextUtils.isEmpty(text) && Double.parseDouble(text) > 0) {
			tv.setTextColor(Color.RED);
		} else if (!TextUtils.isEmpty(text) && Double.parseDouble(text) < 0) {
			tv.setTextColor(getResources().getColor(R.color.bule_color));
		} else {
			tv.setTextColor(Color.BLACK);
		}
	}
	int currentSelection = -1;
	private void bindListeners() {
		// One MenuClickListener instance is shared by all the buttons, layouts and the two
		// reminder text views.
		final MenuClickListener listener = new MenuClickListener(this);
		btnTty.setOnClickListener(listener);
		btnYjbx.setOnClickListener(listener);
		btnZydx.setOnClickListener(listener);
		llBuy.setOnClickListener(listener);
		llSell.setOnClickListener(listener);
		llCancel.setOnClickListener(listener);
		llSearch.setOnClickListener(listener);
		llHolding.setOnClickListener(listener);
		btnYzzz.setOnClickListener(listener);
		btnYzzz2.setOnClickListener(listener);
		
		final MenuItemClickListener listItemListener = new MenuItemClickListener(this);
		
		for (int i = 0; i < menuLists.length; i++) {
			menuLists[i].setOnItemClickListener(listItemListener);
		}
		xgsgMsgView.setOnClickListener(listener);
		xgsgPayView.setOnClickListener(listener);
		imgDropdown.setOnClickListener(new DropdownClickListener(this));
	}
	
	/**
	 * handleResponse matches replies by reference to these fields; each new send replaces its
	 * field, so a late reply to an older request of the same kind matches no branch.
	 */
	private ModelRequest pendingCheckRequest = null;
	private ModelRequest pendingListRequest = null;
	private ModelRequest pendingFundRequest = null;
	private ModelRequest pendingSignRequest = null;

	/**
	 * Sends 12298 with an empty 1552 when logged in; its reply, handled in the
	 * pendingEarningRequest branch, opens one of two earnings screens.
	 */
	private void requestAccountInfo(boolean isRefreshing) {
		if (QueryBuilder.isLoggedIn()) {
			QueryResult earning = QueryBuilder.newRequest(
					"12298").put(
					"1552", "");
			ResponsePacket[] responsePackets = new ResponsePacket[] { new ResponsePacket(
					earning.build()) };
			pendingEarningRequest = new ModelRequest(responsePackets);
			registRequestListener(pendingEarningRequest);
			sendRequest(pendingEarningRequest, isRefreshing);
		}
	}
	/**
	 * Sends 11104 with 1028 "0", 6098 "1" and 1234 "1" only when logged in; the reply fills the
	 * summary figures.
	 */
	public void requestStockList() {
		if (QueryBuilder.isLoggedIn()) {
			QueryResult stockList = QueryBuilder.newRequest(
					"11104").put("1028", "0")
					.put("6098", "1").put("1234", "1");
			ResponsePacket[] responsePackets = new ResponsePacket[] { new ResponsePacket(
					stockList.build()) };
			pendingListRequest = new ModelRequest(responsePackets);
			registRequestListener(pendingListRequest);
			sendRequest(pendingListRequest, true);
		}
	}

	/**
	 * Sends 12924 when logged in; it is sent only from the list reply, for the listed broker ids.
	 */
	public void requestSignInfo() {
		if (QueryBuilder.isLoggedIn()) {
			QueryResult result = QueryBuilder.newRequest(
					String.valueOf("12924")).put("1206", 0)
					.put("1022", "").put("1023", "").put("1277", 20).put("2315", "4")
					.put("1972", "");
			ResponsePacket[] responsePackets = new ResponsePacket[] { new ResponsePacket(
					result.build()) };
			pendingFundRequest = new ModelRequest(responsePackets);
			registRequestListener(pendingFundRequest);
			sendRequest(pendingFundRequest, true);
		}
	}

	/**
	 * Sends 12024 with 1022 and 1023 both set to QueryBuilder.getDateString(0); it is sent from
	 * the 12924 reply whether or not that reply had rows.
	 */
	public void requestSignInfoPending() {
		if (QueryBuilder.isLoggedIn()) {
			QueryResult result = QueryBuilder.newRequest(
					String.valueOf("12024")).put("1206", 0)
					.put("1277", 20)
					.put("1022", QueryBuilder.getDateString(0))
					.put("1023", QueryBuilder.getDateString(0));
			ResponsePacket[] responsePackets = new ResponsePacket[] { new ResponsePacket(
					result.build()) };
			pendingSignRequest = new ModelRequest(responsePackets);
			registRequestListener(pendingSignRequest);
			sendRequest(pendingSignRequest, true);
		}
	}
	public Comparator<RowData> stockComparator = new StockComparator(this);
	DelegateResponseListener responseListener = null;

	Handler uiHandler = new UiHandler(this);
	
	@Override
	public void onVisible() {
		super.onVisible();
		// Requests the list only when s() returns false, the hint flag is false, this is not the
		// first call after creation, the account is unlocked and the user is logged in.
		if (!s() && !userVisible && !skipFirstResume
				&& !AccountManager.getInstance(getActivity()).isLocked()
				&& QueryBuilder.isLoggedIn()) {
			requestStockList();
		}
		// Cleared on every call, so only the first onVisible after onCreateView is skipped.
		skipFirstResume = false;
	}
	@Override
	public void onStop() {
		super.onStop();
		// Closes an open detail popup so it does not outlive the stopped screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	@Override
	public void handleResponse(BaseRequest desRequest, BaseResponse response) {
		super.handleResponse(desRequest, response);
		// A null response or a fragment no longer attached returns here, before responseListener
		// is told.
		if (response == null || !this.isAdded()) {
			return;
		}

		if (desRequest == pendingCheckRequest) {

		} else if (desRequest == pendingListRequest) {
			StockResponse fundResponse = (StockResponse) response;
			ResponsePacket responsePacket = fundResponse
					.getPacket();
			if (ResponsePacket.isValid(responsePacket, getActivity())) {
				QueryResult queryResult = QueryResult.parse(responsePacket.getData());
				// A failed reply shows its message as a centred toast and returns, so
				// responseListener is not told of it; the other branches below do the same.
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(),
							queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				int resultCount = queryResult.getRowCount();
				if (resultCount > 0) {
					// Picks the first record whose 1415 is "1", or record 0 if none is. Example:
					// 1415 values "0","1","1" give recordIndex 1.
					int recordIndex = 0;
					int totalRecord = resultCount;
					String mainFlag;
					for (int recIdx = 0; recIdx < totalRecord; recIdx++) {
						mainFlag = queryResult.getValue(recIdx, "1415");
						if (mainFlag != null && mainFlag.equals("1")) {
							recordIndex = recIdx;
							break;
						}
					}
					availableFund = queryResult.getValue(recordIndex, "1078");
					String totalAssetText = queryResult.getValue(recordIndex, "1087");
					String profitText = queryResult.getValue(recordIndex, "1064");
					String marketValueText = queryResult.getValue(recordIndex, "1065");
					String tradableText = queryResult.getValue(recordIndex, "1079");

					// Null fields show as empty text; 1078 goes to tvTradableCash and 1079 to
					// tvAvailableCash.
					tvTradableCash.setText(availableFund == null ? ""
							: availableFund);
					tvTotalAssets.setText(totalAssetText == null ? ""
							: totalAssetText);
					tvMarketValue.setText(marketValueText == null ? ""
							: marketValueText);
					tvProfit.setText(profitText == null ? "" : profitText);
					tvAvailableCash.setText(tradableText == null ? ""
							: tradableText);
					// Same sign coloring as colorByValue: red above zero, bule_color below, black
					// when empty or zero.
					if (!TextUtils.isEmpty(profitText)
							&& Double.parseDouble(profitText) > 0) {
						tvProfit.setTextColor(Color.RED);
					} else if (!TextUtils.isEmpty(profitText)
							&& Double.parseDouble(profitText) < 0) {
						tvProfit.setTextColor(getResources().getColor(R.color.bule_color));
					} else {
						tvProfit.setTextColor(Color.BLACK);
					}
					lastQueryResult = queryResult;
					lastRecordIndex = recordIndex;
				}
				// The 12924 and 12024 chain runs only for these broker ids, and runs even when the
				// list had no rows.
				if(AppConfig.getBrokerId()==8642
						||AppConfig.getBrokerId()==8659||AppConfig.getBrokerId()==8686||AppConfig.getBrokerId()==8606
						||AppConfig.getBrokerId()==8601||AppConfig.getBrokerId()==8663||AppConfig.getBrokerId()==8610
						){
					requestSignInfo();
				}
			}
		} else if (desRequest == pendingFundRequest) {
			StockResponse listResponse = (StockResponse) response;
			ResponsePacket responsePacket = listResponse
					.getPacket();
			if (ResponsePacket.isValid(responsePacket, getActivity())) {
				QueryResult queryResult = QueryResult.parse(responsePacket.getData());
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(),
							queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				int resultCount = queryResult.getRowCount();
				if (resultCount > 0) {
					// Reveals matching menu items only when 12924 returns rows; the next request
					// goes out either way.
					applyMenuVisibility();
				}
				requestSignInfoPending();
			}
		} else if (desRequest == pendingSignRequest) {
			StockResponse signResponse = (StockResponse) response;
			ResponsePacket responsePacket = signResponse
					.getPacket();
			if (ResponsePacket.isValid(responsePacket, getActivity())) {
				QueryResult queryResult = QueryResult.parse(responsePacket.getData());
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(),
							queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				int resultCount = queryResult.getRowCount();
				if (resultCount > 0) {
					String zqmc;
					String gpdm;
					String zqsl;
					String textNotification = "恭喜您中签啦！";
					// Appends one "name (code )quantity股" part per row. Example: rows (X, Y, 500)
					// and (P, Q, 200) give "恭喜您中签啦！X (Y )500股  P (Q )200股   详情".
					for (int i = 0; i < resultCount; i++) {
						zqmc = queryResult.getValue(i, "1037");
						gpdm = queryResult.getValue(i, "1036");
						zqsl = queryResult.getValue(i, "1219");
						textNotification = textNotification + zqmc + " (" + gpdm
								+ " )" + zqsl + "股" + "  ";
					}
					textNotification = textNotification + " 详情";
					int remindpt = 1;
					SharedPreferences sp = getActivity().getSharedPreferences(
							"data", 0);
					// Reads "remindpt" from the private "data" preferences with a default of 1, so
					// the banner shows unless a different value has been stored.
					remindpt = sp.getInt("remindpt", 1);
					if (remindpt == 1) {
						showRemindText(textNotification);
					}
				}
			}
		} else if (desRequest == pendingEarningRequest) {
			StockResponse earningResponse = (StockResponse) response;
			ResponsePacket responsePacket = earningResponse
					.getPacket();
			if (ResponsePacket.isValid(responsePacket, getActivity())) {
				QueryResult queryResult = QueryResult.parse(responsePacket.getData());
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(),
							queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Uses field 1011 of record 0: "0" opens DailyEarningsCanYu with fromGP true, "1"
				// opens DailyEarning, and any other value opens nothing.
				String type = queryResult.getValue(0, "1011");
				if (type.equals("0")) {// 0-参与
					Intent intent = new Intent();
					intent.setClass(getActivity(), DailyEarningsCanYu.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("fromGP", true);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (type.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), DailyEarning.class);
					startActivity(intent);
				}
			}
		}
		
		// Every reply that got this far is passed on, including ones that matched no branch.
		if (responseListener != null) {
			responseListener.onResponse(desRequest, response);
		}
	}
	/**
	 * Makes the reminder banner visible and puts the given text in xgsgPayView.
	 */
	public void showRemindText(String context) {
		remindLayout.setVisibility(View.VISIBLE);
		xgsgPayView.setText(context);
	}
}
