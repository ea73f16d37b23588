/*
 * Runs the form for a three-board transfer order agreed with a named counterparty: a buy when the
 * screenId extra is 8, otherwise a sell. init wires the inputs, reads the extras, requests the
 * account list (11154) and, for a preset code, the stock info (11102). The stock-info reply picks
 * the account, fills a default price and starts the 2939/2940 quote packets. The order goes out as
 * 12526, optionally after an appropriateness check. Replies are routed by comparing the handle
 * with the stored request fields. A timer thread counts 500 ms ticks on the UI thread, so later
 * price edits delay a max-count refresh and the quote refreshes every few seconds; lastRequestType
 * decides the timeout and back-key messages.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView.OnItemChangeListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 三板委托--对方委托转让.
 * 
 */
public class OrderWithEachOtherEntrustNew extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener,
		TradeStockFuzzyQueryView.StockQueryListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private final int initialValue = 1;
	/**
	 * 股东列表.
	 */
	DropDownEditTextView accountSpinner;
	/**
	 * 委托数量.
	 */
	EditText quantityEdit;
	/**
	 * 对方席位号.
	 */
	EditText otherSeatEdit;
	/**
	 * 对方股东号.
	 */
	EditText otherShareholderEdit;
	/**
	 * 成交约定号.
	 */
	EditText contractNumEdit;
	/**
	 * 委托价格.
	 */
	EditText priceEdit;
	/**
	 * 委托价格-减.
	 */
	private ImageView priceReduceButton;
	/**
	 * 委托价格-加.
	 */
	private ImageView priceAddButton;
	/**
	 * 委托数量-减
	 */
	private ImageView numReduceButton;
	/**
	 * 委托数量-加
	 */
	private ImageView numAddButton;
	// 可买卖数量
	private EditText availableCountEdit;
	/**
	 * Label set to 可买数量 or 可卖数量 in init to match screenId 8 or 9.
	 */
	private TextView availableCountLabel;
	/**
	 * 数量名称
	 */
	private TextView operateNumText;
	/**
	 * Replaced by setHeader and refreshed in changeLookFace.
	 */
	private DzhHeader header;
	/**
	 * 证券代码.
	 */
	String stockCode = "";
	/**
	 * 默认价格.
	 */
	private String defaultPrice = "";
	/**
	 * 股东账号、席位号显示.
	 */
	private TextView stockAccountText, seatText;
	/**
	 * 传入的证券代码、股东账号和标题.
	 */
	private String initStockCode = null, initAccount = null, initStockName;
	/**
	 * 操作按钮.
	 */
	private Button operateButton, clearButton;
	/**
	 * 当前选中的股东信息.
	 */
	String[] selectedAccount;
	/**
	 * 股东/席位列.
	 */
	String[][] accountRows;
	/**
	 * 证券代码查询控件.
	 */
	private TradeStockFuzzyQueryView stockCodeView;
	/** 委托价格下面的那一块区域，包括可买数量、昨收这部分 */
	private LinearLayout availableCountLayout, prevCloseLayout, highLayout, lowLayout, buy1Layout, buy2Layout, buy3Layout, sell1Layout, sell2Layout, sell3Layout, selfLayout;
	private TextView prevCloseText, flagText, highText, lowText, buy1PriceText, buy1NumText, buy2PriceText, buy2NumText, buy3PriceText, buy3NumText, sell1PriceText, sell1NumText, sell2PriceText, sell2NumText,
			sell3PriceText, sell3NumText;
	/**
	 * 转让方式
	 */
	private TextView transferModeText;
	/**
	 * 交易层次
	 */
	private TextView dealLevelText;
	/**
	 * 买入 when screenId is 8, 卖出 for every other value; used for the button, the confirm title, the
	 * quantity label and TradeSession.getDefaultPrice.
	 */
	private String actionText;
	// 最后一次请求的状态
	private int lastRequestType = -1;
	/**
	 * Read from the extras. 8 and 9 pick the buy or sell codes in requestMaxCount and submitOrder;
	 * with any other value requestMaxCount sends nothing and submitOrder sends an empty 1026.
	 */
	private int screenId;
	/**
	 * 证券定价精度
	 */
	int priceDecimals = 2;
	private String tempText1 = "", tempText2 = "";
	// 昨收
	private int prevClose;
	// 价格小数位
	private int priceScale;
	/**
	 * Latest price from the last 2940 reply, formatted with priceScale; nulled in
	 * onCodeIncomplete.
	 */
	private String lastPrice;
	/**
	 * Set once a 2939 reply is parsed; from then on requestStockDetail sends only 2940, until
	 * onCodeIncomplete clears it.
	 */
	private boolean infoLoaded = false;
	/**
	 * True only under AppConfig flag 8661. Precision then comes from the quote's priceScale and
	 * the default price from the 2940 reply; otherwise both come from the 11102 reply.
	 */
	private boolean specialVersion = false;
	/**
	 * 标记是否还需要自动填充价格.
	 */
	boolean autoFillPrice = true;
	/** 用于判断是否为北交所的标记 */
	private boolean bjsType = false;
	/**
	 * Each send replaces its field, and handleResponse matches handles by identity, so a late
	 * reply to a replaced request matches no branch and is dropped.
	 */
	private TradeRequest2 stockInfoRequest = null, maxCountRequest, accountListRequest, orderRequest;
	/**
	 * marketPrefix holds the first two characters of a picked record code. marketType and
	 * accountType both hold field 1021 of the stock-info reply.
	 */
	private String marketPrefix, marketType, accountType;
	/**
	 * Volatile because the timer thread reads it in its loop while the UI thread writes it;
	 * onDestroy sets it true.
	 */
	private volatile boolean pollStopped = true;
	RequestTimerThread pollThread;
	/** 行情请求 */
	PacketRequest queryRequest;
	/**
	 * Views and listeners must be set up before the extras are used, because clearInputs and
	 * queryStockInfo below touch them.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.order_eachother_layout_new);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);

		accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);
		stockCodeView = (TradeStockFuzzyQueryView) findViewById(R.id.fuzzy_query_code);
		availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
		availableCountLabel = (TextView) findViewById(R.id.tv_ava_count_name);
		availableCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);
		transferModeText = (TextView) findViewById(R.id.tv_zrfs);
		dealLevelText = (TextView) findViewById(R.id.tv_cj);
		quantityEdit = (EditText) findViewById(R.id.stock_operate_et);
		priceEdit = (EditText) findViewById(R.id.price_et);
		numReduceButton = (ImageView) findViewById(R.id.num_reduce_btn);
		numAddButton = (ImageView) findViewById(R.id.num_add_btn);
		priceReduceButton = (ImageView) findViewById(R.id.price_reduce_btn);
		priceAddButton = (ImageView) findViewById(R.id.price_add_btn);
		contractNumEdit = (EditText) findViewById(R.id.contract_num_et);
		otherSeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
		otherShareholderEdit = (EditText) findViewById(R.id.other_account_et);
		operateNumText = (TextView) findViewById(R.id.operate_num_text);
		operateButton = (Button) findViewById(R.id.operate_btn);
		clearButton = (Button) findViewById(R.id.clear_btn);
		flagText = (TextView) findViewById(R.id.tv_xy);
		prevCloseText = (TextView) findViewById(R.id.tv_zj);
		highText = (TextView) findViewById(R.id.tv_zg);
		lowText = (TextView) findViewById(R.id.tv_zd);
		buy1PriceText = (TextView) findViewById(R.id.tv_buy1_price);
		buy1NumText = (TextView) findViewById(R.id.tv_buy1_num);
		buy2PriceText = (TextView) findViewById(R.id.tv_buy2_price);
		buy2NumText = (TextView) findViewById(R.id.tv_buy2_num);
		buy3PriceText = (TextView) findViewById(R.id.tv_buy3_price);
		buy3NumText = (TextView) findViewById(R.id.tv_buy3_num);
		sell1PriceText = (TextView) findViewById(R.id.tv_sell1_price);
		sell1NumText = (TextView) findViewById(R.id.tv_sell1_num);
		sell2PriceText = (TextView) findViewById(R.id.tv_sell2_price);
		sell2NumText = (TextView) findViewById(R.id.tv_sell2_num);
		sell3PriceText = (TextView) findViewById(R.id.tv_sell3_price);
		sell3NumText = (TextView) findViewById(R.id.tv_sell3_num);
		prevCloseLayout = (LinearLayout) findViewById(R.id.ll_zj);
		highLayout = (LinearLayout) findViewById(R.id.ll_zg);
		lowLayout = (LinearLayout) findViewById(R.id.ll_zd);
		buy1Layout = (LinearLayout) findViewById(R.id.ll_buy1);
		buy2Layout = (LinearLayout) findViewById(R.id.ll_buy2);
		buy3Layout = (LinearLayout) findViewById(R.id.ll_buy3);
		sell1Layout = (LinearLayout) findViewById(R.id.ll_sell1);
		sell2Layout = (LinearLayout) findViewById(R.id.ll_sell2);
		sell3Layout = (LinearLayout) findViewById(R.id.ll_sell3);
		stockAccountText = (TextView) findViewById(R.id.tv_stockAccount);
		seatText = (TextView) findViewById(R.id.tv_xiwei);
		selfLayout = (LinearLayout) findViewById(R.id.linear_self);
		// Routes code events to onStockSelected, onCodeEntered and onCodeIncomplete, which drive
		// the lookups.
		stockCodeView.setTradeStockFuzzyQueryListener(this);
		// clearInputs empties the code and the three counterparty fields, but leaves price,
		// quantity and the account choice as they are.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearInputs();
			}
		});
		// index is the spinner position, which matches the row order of TradeSession.accountList.
		accountSpinner.setOnItemChangeListener(new OnItemChangeListener() {
			@Override
			public void onItemChange(String selectedItem, int index) {
				showAccountInfo(index);
			}
		});
		operateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Code, contract number, quantity, counterparty seat and counterparty shareholder
				// must all be non-empty before the confirm dialog opens.
				if (stockCodeView.getmEtCode().getText().length() == 0 || contractNumEdit.getText().length() == 0 || quantityEdit.getText().length() == 0
						|| otherSeatEdit.getText().length() == 0 || otherShareholderEdit.getText().length() == 0) {
					showShortToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
					return;
				}
				if (stockCodeView.getmEtCode().getText().length() != 6) {
					showShortToast("　　股票代码须为完整 6 位。");
					return;
				}
				// The rows shown for confirmation are read from the inputs now, and submitOrder
				// reads the inputs again when it builds the request.
				DialogModel dialog = DialogModel.create();
				dialog.add("股东账号:", accountSpinner.getCurrentItem());
				dialog.add("股票名称:", stockCodeView.getStockName());
				dialog.add("股票代码:", stockCodeView.getmEtCode().getText().toString());
				dialog.add("委托数量:", quantityEdit.getText().toString());
				dialog.add("委托价格:", priceEdit.getText().toString());
				dialog.add("成交约定号:", contractNumEdit.getText().toString());
				dialog.add("对方席位号:", otherSeatEdit.getText().toString());
				dialog.add("对方股东号:", otherShareholderEdit.getText().toString());
				BaseDialog checkDialog = new BaseDialog();
				checkDialog.setTitle(actionText + "确认");
				checkDialog.setListItems(dialog.getTableList());
				checkDialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
					@Override
					public void onListener() {
						// Only buy orders with the new appropriateness flow go through
						// AppropriatenessManager. Its onSuccess callback later calls submitOrder
						// with a contract number, while onFailure and showMessage end the flow
						// without sending an order.
						if (screenId == 8 && AppConfig.isNewAppropriateness()) {
							// Re-read so the check uses the account selected at confirm time:
							// element 0 is the type and element 1 the number.
							selectedAccount = getSelectedAccount();
							// Clears any earlier check state before begin starts a new one for
							// this code and account.
							AppropriatenessManager.getInstance().reset();
							AppropriatenessManager.getInstance().begin(OrderWithEachOtherEntrustNew.this,
								OrderWithEachOtherEntrustNew.this, stockCodeView.getmEtCode().getText().toString(), selectedAccount[0],
									selectedAccount[1], "11", "28","0");
						} else {
							// Direct submit with no contract number, so submitOrder adds no 6225
							// field.
							submitOrder(null);
						}

					}
				});
				checkDialog.setCancelButton(getString(R.string.cancel), null);
				checkDialog.showIfAttached(OrderWithEachOtherEntrustNew.this);
			}
		});
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// First price while auto-fill is still pending and a name is known asks for the
				// max count at once. Auto-fill calls setText before it clears autoFillPrice, so
				// its own fill lands here and needs no wait.
				if (autoFillPrice && editable.length() > 0 && Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					requestMaxCount();
					return;
				}
				// Later edits on the buy screen only restart the tick count. The timer calls
				// requestMaxCount when maxCountTicks reaches 4, about 2 s after the last change,
				// so typing "12.5" sends one request, not three.
				if (screenId == 8 && editable.length() > 0 && Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					pollThread.maxCountTicks = 0;
					pollThread.maxCountPending = true;
					return;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Step is 1000 for codes starting 83, 43, 82 or 87 and 100 for other codes. The value only
		// drops when it is at least one step, so it never goes negative: 1500 on 830001 becomes
		// 500, and 800 stays 800.
		numReduceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// substring(0, 2) and the step rule need the full 6-character code.
				if (stockCode.length() != 6) {
					return;
				}
				// A non-empty name means a stock lookup succeeded, since a failed 11102 reply
				// blanks it.
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
						int price = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
						if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82")
								|| stockCode.substring(0, 2).equals("87")) {
							if (price >= 1000) {
								quantityEdit.setText("" + (price - 1000));
							}
						} else {
							if (price >= 100) {
								quantityEdit.setText("" + (price - 100));
							}
						}
					}
				}
			}
		});
		// Same step rule as the minus button. An empty field starts at one step, so 430001 gives
		// "1000"; otherwise one step is added, so 250 on 600000 becomes 350.
		numAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
						int price = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
						if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82")
								|| stockCode.substring(0, 2).equals("87")) {
							quantityEdit.setText("" + (price + 1000));
						} else {
							quantityEdit.setText("" + (price + 100));
						}
					} else {
						if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82")
								|| stockCode.substring(0, 2).equals("87")) {
							quantityEdit.setText("1000");
						} else {
							quantityEdit.setText("100");
						}
					}
				}
			}
		});
		// One tick follows priceDecimals: 0.001 with "0.000" for 3, else 0.01 with "0.00".
		// Example: 1.23 at 2 decimals becomes "1.22". Nothing changes once the price is 0 or less.
		priceReduceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
						double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
						if (price > 0) {
							switch (priceDecimals) {
							case 2:
								priceEdit.setText(DrawUtils.formatDecimal(price - 0.01, "0.00"));
								break;
							case 3:
								priceEdit.setText(DrawUtils.formatDecimal(price - 0.001, "0.000"));
								break;
							default:
								priceEdit.setText(DrawUtils.formatDecimal(price - 0.01, "0.00"));
								break;
							}
						}
					}
				}
			}
		});
		// An empty price starts at "0.01" whatever priceDecimals is. Otherwise one tick is added:
		// 2.345 at 3 decimals becomes "2.346".
		priceAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockCode.length() != 6) {
					return;
				}
				if (Functions.nullToEmpty(stockCodeView.getStockName()).length() > 0) {
					if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
						double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
						switch (priceDecimals) {
						case 2:
							priceEdit.setText(DrawUtils.formatDecimal(price + 0.01, "0.00"));
							break;
						case 3:
							priceEdit.setText(DrawUtils.formatDecimal(price + 0.001, "0.000"));
							break;
						default:
							priceEdit.setText(DrawUtils.formatDecimal(price + 0.01, "0.00"));
							break;
						}
					} else {
						priceEdit.setText("0.01");
					}
				}
			}
		});
		// This and the eight quote rows below copy their shown price into priceEdit, unless it is
		// empty or the "--" placeholder. The price watcher then refreshes the max count.
		prevCloseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(prevCloseText.getText().toString()) || "--".equals(prevCloseText.getText().toString())) {

				} else {
					priceEdit.setText(prevCloseText.getText().toString());
				}
			}
		});
		highLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(highText.getText().toString()) || "--".equals(highText.getText().toString())) {

				} else {
					priceEdit.setText(highText.getText().toString());
				}
			}
		});
		lowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(lowText.getText().toString()) || "--".equals(lowText.getText().toString())) {

				} else {
					priceEdit.setText(lowText.getText().toString());
				}
			}
		});
		buy1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(buy1PriceText.getText().toString()) || "--".equals(buy1PriceText.getText().toString())) {

				} else {
					priceEdit.setText(buy1PriceText.getText().toString());
				}
			}
		});
		buy2Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(buy2PriceText.getText().toString()) || "--".equals(buy2PriceText.getText().toString())) {

				} else {
					priceEdit.setText(buy2PriceText.getText().toString());
				}
			}
		});
		buy3Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(buy3PriceText.getText().toString()) || "--".equals(buy3PriceText.getText().toString())) {

				} else {
					priceEdit.setText(buy3PriceText.getText().toString());
				}
			}
		});
		sell1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(sell1PriceText.getText().toString()) || "--".equals(sell1PriceText.getText().toString())) {

				} else {
					priceEdit.setText(sell1PriceText.getText().toString());
				}
			}
		});
		sell2Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(sell2PriceText.getText().toString()) || "--".equals(sell2PriceText.getText().toString())) {

				} else {
					priceEdit.setText(sell2PriceText.getText().toString());
				}
			}
		});
		sell3Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(sell3PriceText.getText().toString()) || "--".equals(sell3PriceText.getText().toString())) {

				} else {
					priceEdit.setText(sell3PriceText.getText().toString());
				}
			}
		});
		// Flag 8661 switches precision and the default-price source to the quote replies; see
		// specialVersion.
		if (AppConfig.getFlag() == 8661) {
			specialVersion = true;
		}
		// The thread starts here once per init; onDestroy sets pollStopped to true, which ends its
		// loop.
		pollThread = new RequestTimerThread();
		if (pollStopped) {
			pollThread.start();
			pollStopped = false;
		}
		Bundle bundle = this.getIntent().getExtras();
		// The extras are read after the listeners are set up; the preset code is queried once the
		// form has been cleared below. This also assumes the intent carries extras; getExtras
		// returns null otherwise.
		screenId = bundle.getInt("screenId");
		// bjsType changes the disable-tip text and the conditions for showing it, and enables the
		// 股转A/京A relabel of spinner items.
		bjsType = bundle.getBoolean("bjs_type");
		initStockCode = bundle.getString("scode");
		initAccount = bundle.getString("saccount");
		initStockName = bundle.getString("name");
		actionText = screenId == 8 ? "买入" : "卖出";
		operateNumText.setText(actionText + "数量");
		header.setup(this, this);
		// 股东账户下拉框的值
		ArrayList<String> itemNames = new ArrayList<String>();
		// Item i is built from accountList row i as type name plus account number, so spinner
		// positions can be used directly as row indexes.
		if (TradeSession.accountList != null) {
			for (int i = 0; i < TradeSession.accountList.length; i++) {
				itemNames.add(TradeSession.getAccountTypeName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
			}
		}
		accountSpinner.setVisibility(View.VISIBLE);
		accountSpinner.setEditable(false);
		accountSpinner.setDataList(itemNames, 0, true);

		if (actionText != null) {
			operateButton.setText(actionText);
		}
		if (screenId == 8) {
			operateButton.setBackgroundResource(R.drawable.wt_button_buy);
		} else {
			operateButton.setBackgroundResource(R.drawable.wt_button_sell);
		}
		stockCodeView.getmEtCode().setBackgroundResource(R.color.transparent);
		// The available-count row is shown only for screenId 8 or 9.
		if (screenId == 8) {
			availableCountLayout.setVisibility(View.VISIBLE);
			availableCountLabel.setText("可买数量");
		} else if (screenId == 9) {
			availableCountLayout.setVisibility(View.VISIBLE);
			availableCountLabel.setText("可卖数量");
		}
		if (AppConfig.getFlag() == 8650) {
			selfLayout.setVisibility(View.GONE);
		}
		// Clearing before the preset code is applied keeps the preset from being wiped.
		// queryStockInfo is then called directly, with stockCode already set.
		clearInputs();
		if (initStockCode != null) {
			stockCodeView.setStockCode(initStockCode);
			stockCode = initStockCode;
			queryStockInfo();
		}
		// The reply fills accountRows, from which showAccountInfo shows the number and seat of the
		// selected account.
		TradeResult result = TradeSession.createRequest("11154");
		Packet2[] items = new Packet2[1];
		items[0] = new Packet2(result.build());
		accountListRequest = new TradeRequest2(items);
		registRequestListener(accountListRequest);
		sendRequest(accountListRequest);
	}

	/**
	 * Continues an appropriateness check that is bound to this screen and waiting for a return;
	 * otherwise resuming does nothing extra.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.isNewAppropriateness()) {
			if (AppropriatenessManager.getInstance().isBoundTo(this)) {
				if (AppropriatenessManager.getInstance().waitingForReturn) {
					AppropriatenessManager.getInstance().proceed();
				}

			}
		}

	}

	/**
	 * 适当性检查结束的提示
	 * 
	 * @param prompt
	 */
	@Override
	public void showMessage(String prompt) {
		// Ends the check: the prompt is shown only when not null, and the form is cleared either
		// way.
		if (prompt != null) {
			promptTrade(prompt);
		}
		clearInputs();
	}

	/**
	 * 适当性检查失败
	 */
	@Override
	public void onFailure() {
		// No order is sent on this path.
		promptTrade("网络或接口异常，适当性检查中断");
	}

	/**
	 * The check's contract number goes into field 6225 of the order.
	 */
	@Override
	public void onSuccess(String contractNumber) {
		submitOrder(contractNumber);
	}

	/**
	 * Fills the account and seat labels for spinner position index. Only accounts of type "9",
	 * "10" or "23" are matched against accountRows, by type and number. A miss shows "--" in both.
	 * Before the 11154 reply has filled accountRows, the labels are left untouched.
	 */
	private void showAccountInfo(int index) {
		if (TradeSession.accountList == null || accountRows == null || accountRows.length <= 0) {
			return;
		}
		boolean isFind = false;
		for (int i = 0; i < accountRows.length; i++) {
			if (TradeSession.accountList[index][0].equals("9")
					|| TradeSession.accountList[index][0].equals("10")
					|| TradeSession.accountList[index][0].equals("23")) {
				if (accountRows[i][0].equals(TradeSession.accountList[index][0]) && accountRows[i][1].equals(TradeSession.accountList[index][1])) {
					stockAccountText.setText(accountRows[i][1]);
					seatText.setText(accountRows[i][2]);
					isFind = true;
					break;
				}
			}
		}
		if (!isFind) {
			stockAccountText.setText("--");
			seatText.setText("--");
		}
	}

	// 清空表单
	final void clearInputs() {
		// Leaves price, quantity and the account choice as they are, so they carry over to a next
		// order.
		stockCodeView.clearInput();
		otherSeatEdit.setText("");
		otherShareholderEdit.setText("");
		contractNumEdit.setText("");
	}

	// 获取当前股东索引
	final String[] getSelectedAccount() {
		int which = accountSpinner.getSelectedItemPosition();
		if (TradeSession.accountList.length == 0) {
			return new String[] { "", "", "" };
		}
		String[] dataArr = TradeSession.accountList[which];
		return dataArr;
	}

	/**
	 * Only null is rejected, so an empty code is still sent. lastRequestType makes a timeout show
	 * the network message. The reply is handled by the stockInfoRequest branch of handleResponse.
	 */
	private void queryStockInfo() {
		if (stockCode == null) {
			return;
		}
		lastRequestType = 11102;
		TradeResult result = TradeSession.createRequest("11102");
		result.put("1003", Functions.nullToEmpty(marketPrefix));
		result.put("1036", stockCode);
		Packet2[] items = new Packet2[1];
		items[0] = new Packet2(result.build());
		stockInfoRequest = new TradeRequest2(items);
		registRequestListener(stockInfoRequest);
		sendRequest(stockInfoRequest, false);
	}

	/**
	 * Needs a login and a resolved stock name. The id is marketPrefix plus the code, else
	 * Functions.buildMarketCode with marketType. Because stockDetailTicks is reset here and the
	 * timer fires at 10, an armed poll repeats the quote about every 5 s.
	 */
	public final void requestStockDetail() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		String code = stockCode;
		if (code == null || Functions.nullToEmpty(stockCodeView.getStockName()).length() == 0) {
			return;
		}

		String id = null;
		if (Functions.nullToEmpty(marketPrefix).length() > 0) {
			id = marketPrefix + code;
		} else {
			id = Functions.buildMarketCode(code, marketType);
		}
		PacketWriter[] requests;
		if (!infoLoaded) {
			requests = new PacketWriter[2];
			requests[0] = new PacketWriter(2939);
			requests[0].writeString(id);
			requests[1] = new PacketWriter(2940);
			requests[1].writeString(id);
		} else {
			requests = new PacketWriter[1];
			requests[0] = new PacketWriter(2940);
			requests[0].writeString(id);
		}
		queryRequest = new PacketRequest(requests);
		OrderWithEachOtherEntrustNew.this.registRequestListener(queryRequest);
		OrderWithEachOtherEntrustNew.this.sendRequest(queryRequest, false);
		this.pollThread.stockDetailTicks = 0;
	}

	// 可买/可卖股数
	public final void requestMaxCount() {
		selectedAccount = getSelectedAccount();
		if (stockCode == null || stockCode.length() != 6 || selectedAccount == null) {
			return;
		}
		lastRequestType = 12124;
		pollThread.maxCountPending = false;
		String _price = "";
		if (priceEdit.getText().toString().length() > 0) {
			_price = priceEdit.getText().toString();
		}
		String action = "";
		if (screenId == 8) {
			action = "78";
		} else if (screenId == 9) {
			action = "79";
		} else {
			return;
		}
		TradeResult result = TradeSession.createRequest("12124");
		result.put("1026", action);
		result.put("1021", selectedAccount[0]);
		result.put("1019", selectedAccount[1]);
		result.put("1036", stockCode);
		result.put("1041", _price);
		Packet2[] items = new Packet2[1];
		items[0] = new Packet2(result.build());
		maxCountRequest = new TradeRequest2(items);
		registRequestListener(maxCountRequest);
		sendRequest(maxCountRequest, false);
	}

	// 提交订单
	public final void submitOrder(String info) {
		lastRequestType = 12526;
		selectedAccount = getSelectedAccount();
		String sCode = stockCodeView.getmEtCode().getText().toString();
		String sPrice = priceEdit.getText().toString();
		String sQuantity = quantityEdit.getText().toString();
		String buysell = "";
		switch (screenId) {
		case 8:
			buysell = "89";
			break;
		case 9:
			buysell = "90";
			break;
		default:
			break;
		}
        TradeResult result = TradeSession.createRequest("12526");
        result.put("1026", buysell);
        result.put("1021", selectedAccount[0]);
        result.put("1019", selectedAccount[1]);
        result.put("1036", sCode);
        result.put("1041", sPrice);
        result.put("1040", sQuantity);
        result.put("1059", otherSeatEdit.getText().toString());
        result.put("1347", contractNumEdit.getText().toString());
        result.put("2324", otherShareholderEdit.getText().toString());
        result.put("2325", "");
        result.put("1024", "");
        if (info != null)
        	result.put("6225", info);
        Packet2[] items = new Packet2[1];
        items[0] = new Packet2(result.build());
        orderRequest = new TradeRequest2(items);
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
        clearInputs();
	}

	/**
	 * Quote packets (ResponsePacket, 2939 or 2940) are matched by funcId, and trade replies
	 * (TradeResponse2) by comparing requestHandle with the stored request fields.
	 */
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		// Reset before dispatch; a pending order submit is ended only by its own reply, while
		// other responses end the timeout and back-key state for the last request.
		if (lastRequestType != 12526 || requestHandle == orderRequest) {
			lastRequestType = -1;
		}
		super.handleResponse(requestHandle, response);
		if (response == null) {
			return;
		}
		if (response instanceof ResponsePacket) {
			ResponsePacket.ResponseBody responseBody = ((ResponsePacket) response).body;
			if (responseBody != null && responseBody.funcId == 2939) {
				// 股票详细信息
				byte[] bytes = responseBody.data;
				if (bytes != null && bytes.length > 0) {
					PacketReader reader = new PacketReader(bytes);
					// This local shadows the stockCode field, so the "BJ" checks below test the
					// code sent in the reply.
					String stockCode = reader.readString();
					String stockName = reader.readString();
					reader.readByte();
					priceScale = reader.readByte(); // 价格小数位
					reader.readUnsignedShort();
					prevClose = reader.readIntLE(); // 昨收
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readByte();
					reader.readIntLE();
					int tradeLevel = reader.readByte(); // 交易层次：1－基础层 2－创新层 3－精选层
					int statusFlag = reader.readUnsignedShort();
					reader.readIntLE();
					reader.readString();
					reader.readUnsignedShort();
					int tranferPattern = reader.readByte(); // 转让方式，协议转让=84
																			// 做市=77
																			// 集合竞价=67
																			// 集合竞价+连续竞价=66

					reader.close();

					// Level 3 or a code starting with "BJ" shows 北交所 when that exchange is
					// supported, otherwise 精选层. On a BJ screen whose account names lack a BJ
					// entry, the 股转A item is relabelled 京A.
					if (tradeLevel == 1) {
						dealLevelText.setText("基础层");
					} else if (tradeLevel == 2) {
						dealLevelText.setText("创新层");
					} else if (tradeLevel == 3 || stockCode.startsWith("BJ")) {
						if (AppConfig.isSupportBjStockExchange()) {
							dealLevelText.setText("北交所");
							if (!TradeSession.hasBjAccountName() && bjsType) {
								accountSpinner.replaceItemText("股转A", "京A");
							}
						} else {
							dealLevelText.setText("精选层");
						}
					}

					// Values other than the five listed leave the previous text in place.
					if (tranferPattern == 84) {
						transferModeText.setText("协议");
					} else if (tranferPattern == 77) {
						transferModeText.setText("做市");
					} else if (tranferPattern == 66) {
						transferModeText.setText("集合竞价+连续竞价");
					} else if (tranferPattern == 67) {
						transferModeText.setText("集合竞价");
					} else if (tranferPattern == 48) {
						transferModeText.setText("其他");
					}
					// Bit 13 of the status word drives the flag: 0x2000 gives 是, and 0x1FFF gives
					// 否.
					boolean isLimit = ((statusFlag >>> 13) & 0x01) == 1;
					flagText.setText(isLimit ? "是" : "否");
					this.stockCodeView.setStockName(stockName);
					if (specialVersion) {
						priceDecimals = priceScale;
					}
					infoLoaded = true;

					// showDisableTip clears the code when confirmed. On a non-BJ screen this
					// happens for market 23, level 3 or a "BJ" code; on a BJ screen the checks
					// below decide.
					if ((!bjsType && (Functions.nullToEmpty(marketType).equals("23") || tradeLevel == 3 || stockCode.startsWith("BJ")))) {
						showDisableTip();
					} else if ((bjsType && !Functions.nullToEmpty(marketType).equals("23") && !stockCode.startsWith("BJ") && stockCode.startsWith("SO") && tradeLevel != 3)) {
						showDisableTip();
					}

				}
				return;
			} else if (responseBody != null && responseBody.funcId == 2940) {
				// 实时行情
				byte[] bytes = responseBody.data;
				// When type is 1 there are three extra ints before the book. The book is size
				// price/volume pairs: for size 10, entry 4 is sell1, 3 sell2 and 2 sell3, while 5
				// is buy1, 6 buy2 and 7 buy3. Deeper levels are ignored.
				if (bytes != null && bytes.length > 0) {
					PacketReader reader = new PacketReader(bytes);
					int type = reader.readByte();
					int latest = reader.readIntLE();
					reader.readIntLE();
					int ceil = reader.readIntLE();
					int floor = reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					if (type == 1) {
						reader.readIntLE();
						reader.readIntLE();
						reader.readIntLE();
					}
					reader.readUnsignedShort();
					int size = reader.readUnsignedShort();
					String[] priceArr = new String[size];
					String[] volumeArr = new String[size];
					int[] colorArr = new int[size];
					for (int i = 0; i < size; i++) {
						int price = reader.readIntLE();
						int volume2 = reader.readIntLE();
						// With no 2939 reply yet, priceScale is 0 and prices show as whole raw
						// numbers; a zero price shows "--".
						priceArr[i] = formatPrice(price, priceScale);
						volumeArr[i] = String.valueOf(volume2);
						colorArr[i] = priceColor(price, prevClose);
					}
					reader.close();
					if (stockCode == null) {
						return;
					}
					String sell1Pric = "";
					String buy1Pric = "";
					for (int i = 0; i < size / 2; i++) {
						switch (i) {
						case 0:
							buy1Pric = priceArr[size / 2 + i];
							sell1Pric = priceArr[size / 2 - 1 - i];
							sell1PriceText.setText(priceArr[size / 2 - 1 - i]);
							sell1NumText.setText(volumeArr[size / 2 - 1 - i]);
							sell1PriceText.setTextColor(colorArr[size / 2 - 1 - i]);
							buy1PriceText.setText(priceArr[size / 2 + i]);
							buy1NumText.setText(volumeArr[size / 2 + i]);
							buy1PriceText.setTextColor(colorArr[size / 2 + i]);
							break;
						case 1:
							sell2PriceText.setText(priceArr[size / 2 - 1 - i]);
							sell2NumText.setText(volumeArr[size / 2 - 1 - i]);
							sell2PriceText.setTextColor(colorArr[size / 2 - 1 - i]);
							buy2PriceText.setText(priceArr[size / 2 + i]);
							buy2NumText.setText(volumeArr[size / 2 + i]);
							buy2PriceText.setTextColor(colorArr[size / 2 + i]);
							break;
						case 2:
							sell3PriceText.setText(priceArr[size / 2 - 1 - i]);
							sell3NumText.setText(volumeArr[size / 2 - 1 - i]);
							sell3PriceText.setTextColor(colorArr[size / 2 - 1 - i]);
							buy3PriceText.setText(priceArr[size / 2 + i]);
							buy3NumText.setText(volumeArr[size / 2 + i]);
							buy3PriceText.setTextColor(colorArr[size / 2 + i]);
							break;
						default:
							break;
						}
					}
					// The latest price is shown in prevCloseText and coloured by comparison with
					// prevClose, as are the high and low.
					lastPrice = formatPrice(latest, priceScale);
					prevCloseText.setText(lastPrice);
					prevCloseText.setTextColor(priceColor(latest, prevClose));
					highText.setText(formatPrice(ceil, priceScale));
					highText.setTextColor(priceColor(ceil, prevClose));
					lowText.setText(formatPrice(floor, priceScale));
					lowText.setTextColor(priceColor(floor, prevClose));
					// Once a price has been auto-filled, quote replies only refresh the display.
					if (!autoFillPrice) {
						return;
					}
					String newPrice = "";
					// Special version only: an empty price is filled from the quote. setText runs
					// the watcher while autoFillPrice is still true, which sends the max-count
					// request.
					if (specialVersion && priceEdit.getText().toString().length() == 0) {
						defaultPrice = lastPrice;
						newPrice = TradeSession.getDefaultPrice(actionText, buy1Pric, sell1Pric, defaultPrice, formatPrice(prevClose, priceScale));
						priceEdit.setText(newPrice);
						autoFillPrice = false;
					}
				}
				return;
			}
		}
		if (response instanceof TradeResponse2) {
			TradeResponse2 trade = (TradeResponse2) response;
			Packet2 pck = trade.packet;
			if (!Packet2.checkConnected(pck, this)) {
				return;
			}

			if (requestHandle == stockInfoRequest) {
				// 证券基本信息
				TradeResult result = TradeResult.parse(pck.payload);
				String body = DataBuffer.decodeBytes(pck.payload);
				if (!result.isSuccess()) {
					// 获取证券信息失败
					stockCodeView.setStockName("");
					return;
				}
				if (result.getRowCount() == 0) {
					return;
				}
				if (result.getString(0, "1036").equals("")) {
					return;
				}
				// When the post-rule-change check applies and the market is not supported, the tip
				// is shown and the rest of this reply is ignored.
				marketType = result.getString(0, "1021");
				if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isSupportedThreeBoardMarket(marketType)) {
					showDisableTip();
					return;
				}
				// Picks the first account of the stock's market type whose column 2 is "1", else
				// the first of that type. For rows [9,A,0] and [9,B,1] B is chosen; for [9,A,0]
				// and [9,B,0] A is chosen.
				boolean selected = false;
				int length = TradeSession.accountList.length;
				for (int i = 0; i < length; i++) {
					if (!TradeSession.accountList[i][0].equals(marketType)) {
						continue;
					}
					String use = TradeSession.accountList[i][2];
					if (use != null && use.equals("1")) {
						accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
						selected = true;
						break;
					} else {
						accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
					}
				}
				if (!selected) {
					for (int i = 0; i < length; i++) {
						if (TradeSession.accountList[i][0].equals(marketType)) {
							accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
							break;
						}
					}
				}
				// A preset account from the extras overrides that choice when its number is in the
				// list.
				if (initAccount != null && !initAccount.equals("")) {
					for (int i = 0; i < TradeSession.accountList.length; i++) {
						if (initAccount.equals(TradeSession.accountList[i][1])) {
							accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
							break;
						}
					}
				}
				accountType = result.getString(0, "1021");
				stockCodeView.setStockName(result.getString(0, "1037"));
				if (!specialVersion) {
					// Precision comes from field 3801 in the raw body and falls back to 2 when it
					// is missing or not a number: "3" gives 3, "x" gives 2.
					String decimal = TradeResult.findField(body, "3801");
					int decimalCount = 2;// 默认定点精度为2
					if (decimal != null) {
						try {
							decimalCount = Integer.parseInt(decimal);
						} catch (Exception e) {
							decimalCount = 2;
						}
					}
					priceDecimals = decimalCount;
					// This return also skips requestStockDetail and the poll arming below, which
					// are reached only while auto-fill is pending or in the special version.
					if (!autoFillPrice) {
						return;
					}
					String newPrice = "";
					// Buy1 and sell1 are scaled and normalized, and the two available-amount
					// fields are scaled. TradeSession.getDefaultPrice then picks the price for
					// actionText. Setting it fires the watcher, which sends the max-count request.
					if (priceEdit.getText().toString().length() == 0) {
						String buy1 = result.getString(0, "1181");
						String sell1 = result.getString(0, "1178");
						buy1 = TradeSession.formatDecimal(buy1, decimalCount);
						sell1 = TradeSession.formatDecimal(sell1, decimalCount);
						buy1 = TradeSession.normalizePrice(buy1);
						sell1 = TradeSession.normalizePrice(sell1);
						defaultPrice = buy1;
						String buyAvailable = result.getString(0, "1156");
						String sellAvailable = result.getString(0, "1167");
						buyAvailable = TradeSession.formatDecimal(buyAvailable, decimalCount);
						sellAvailable = TradeSession.formatDecimal(sellAvailable, decimalCount);
						newPrice = TradeSession.getDefaultPrice(actionText, buyAvailable, sellAvailable, buy1, sell1);
						priceEdit.setText(newPrice);
						autoFillPrice = false;
					}
				}
				// Sends the first quote request and arms the timer, so the quote is refreshed
				// about every 5 s from now on.
				requestStockDetail();
				pollThread.stockDetailTicks = 0;
				pollThread.stockDetailPending = true;

				return;
			} else if (requestHandle == accountListRequest) {
				// Failure shows header 21009. Rows are stored as [type, number, seat], with nulls
				// turned into empty strings; then the labels for the current selection are
				// refreshed.
				TradeResult result = TradeResult.parse(pck.payload);
				if (!result.isSuccess()) {
					promptTrade(result.getHeaderValue("21009"));
					return;
				}
				int length = result.getRowCount();
				if (length > 0) {
					accountRows = new String[length][3];
					for (int i = 0; i < length; i++) {
						accountRows[i][0] = Functions.nullToEmpty(result.getString(i, "1021"));
						accountRows[i][1] = Functions.nullToEmpty(result.getString(i, "1019"));
						accountRows[i][2] = Functions.nullToEmpty(result.getString(i, "1059"));
					}
					showAccountInfo(accountSpinner.getSelectedItemPosition());
				}
				return;
			} else if (requestHandle == maxCountRequest) {
				// Field 1462 fills the available count. A failed reply leaves the old value
				// without a prompt.
				TradeResult result = TradeResult.parse(pck.payload);
				if (!result.isSuccess()) {
					return;
				}
				if (result.getRowCount() > 0) {
					String maxCount = result.getStringOrDefault(0, "1462", "");
					availableCountEdit.setText(maxCount);
				}
				return;
			} else if (requestHandle == orderRequest) {
				// Failure shows header 21009; success shows the contract number from field 1042 of
				// the first row.
				TradeResult result = TradeResult.parse(pck.payload);
				if (result.isSuccess() == false) {
					promptTrade(result.getHeaderValue("21009"));
					return;
				}
				promptTrade("委托请求提交成功。合同号为：" + result.getString(0, "1042"));
				return;
			}
		}
	}

	// 不支持该交易方式的提示
	private void showDisableTip() {
		// The dialog cannot be cancelled, so its confirm button, which clears the code, is the
		// only way to close it.
		BaseDialog dialog = new BaseDialog();
		dialog.content = bjsType ? getResources().getString(R.string.bjs_disable_other_trade_type_tip)
				: getResources().getString(R.string.threeban_disable_other_trade_type_tip);
		dialog.setConfirmButton("确定", new DialogListener() {
			@Override
			public void onListener() {
				stockCodeView.setStockCode("");
			}
		});
		dialog.setCancelable(false);
		dialog.showIfAttached(OrderWithEachOtherEntrustNew.this);
	}

	@Override
	public final void onStockSelected(RecordItem record, boolean isEnterToNext) {
		stockCode = Functions.stripMarketPrefix(record.code);
		if (record.code.length() > 2) {
			marketPrefix = record.code.substring(0, 2);
		}
		queryStockInfo();
	}

	@Override
	public final void onInputChanged(CharSequence content) {
	}

	@Override
	public final void onCodeEntered(String tempStockCode) {
		stockCode = tempStockCode;
		queryStockInfo();
	}

	@Override
	public final void onCodeIncomplete() {
		stockCode = "";
		marketType = null;
		marketPrefix = null;
		priceEdit.setText("");
		quantityEdit.setText("");
		infoLoaded = false;
		lastPrice = null;
		priceScale = 0;
		prevClose = 0;
		availableCountEdit.setText("");
		autoFillPrice = true;
		pollThread.stockDetailPending = false;
		transferModeText.setText("");
		dealLevelText.setText("");
		prevCloseText.setText("--");
		prevCloseText.setTextColor(Color.GRAY);
		flagText.setText("--");
		flagText.setTextColor(Color.GRAY);
		highText.setText("--");
		highText.setTextColor(Color.GRAY);
		lowText.setText("--");
		lowText.setTextColor(Color.GRAY);
		buy1PriceText.setText("--");
		buy1PriceText.setTextColor(Color.GRAY);
		buy1NumText.setText("--");
		buy2PriceText.setText("--");
		buy2PriceText.setTextColor(Color.GRAY);
		buy2NumText.setText("--");
		buy3PriceText.setText("--");
		buy3PriceText.setTextColor(Color.GRAY);
		buy3NumText.setText("--");
		sell1PriceText.setText("--");
		sell1PriceText.setTextColor(Color.GRAY);
		sell1NumText.setText("--");
		sell2PriceText.setText("--");
		sell2PriceText.setTextColor(Color.GRAY);
		sell2NumText.setText("--");
		sell3PriceText.setText("--");
		sell3PriceText.setTextColor(Color.GRAY);
		sell3NumText.setText("--");
		  if (bjsType && AppConfig.isSupportBjStockExchange() && (!TradeSession.hasBjAccountName())) {
			  accountSpinner.replaceItemText("京A", "股转A");
		  }
		AppropriatenessManager.getInstance().reset();
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception exception) {
		// The message depends on the last request: 11102 or 12124 get the network message, and
		// 12526 asks the user to check today's orders. lastRequestType is then reset, so the back
		// key no longer warns.
		super.netException(requestHandle, exception);
		switch (lastRequestType) {
		case 11102:
		case 12124:
			promptOnUi("网络中断，请设置网络连接");
			break;
		case 12526:
			promptOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
			break;
		default:
			break;
		}
		lastRequestType = -1;
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		// Same mapping and reset as netException, for timeouts.
		super.handleTimeout(requestHandle);
		switch (lastRequestType) {
		case 11102:
		case 12124:
			promptOnUi("网络中断，请设置网络连接");
			break;
		case 12526:
			promptOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
			break;
		default:
			break;
		}
		lastRequestType = -1;
	}

	@Override
	public void onDestroy() {
		// pollStopped ends the timer loop and makes runnables already posted return at once; the
		// thread reference is dropped.
		super.onDestroy();
		pollStopped = true;
		pollThread = null;
	}

	/**
	 * Posts the prompt with runOnUiThread, so the network callbacks above can use it.
	 */
	private void promptOnUi(final String prompt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				promptTrade(prompt);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startActivity(SearchStockScreen.class);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lastRequestType == 12526) {
				showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns a raw integer into a decimal string by left-padding with zeros. 1234 with 2 gives
	 * "12.34"; 5 with 2 pads to "005" and gives "0.05"; 0 gives "--"; the sign is dropped; with 0
	 * decimals the digits are returned as they are.
	 */
	private static String formatPrice(int price, int decimals) {
		if (price == 0) {
			return "--";
		}

		String value = String.valueOf(Math.abs(price));
		while (value.length() <= decimals) {
			value = "0" + value;
		}
		if (decimals == 0) {
			return value;
		}
		return value.substring(0, value.length() - decimals) + "." + value.substring(value.length() - decimals);
	}

	/**
	 * Red above the reference value, gray when equal, the dzh_green resource below.
	 */
	private int priceColor(int val, int val2) {
		if (val > val2) {
			return Color.RED;
		} else if (val == val2) {
			return Color.GRAY;
		} else {
			return getResources().getColor(R.color.dzh_green);
		}
	}

	// 定时刷新可买数量和行情的线程，每500毫秒计数一次
	final class RequestTimerThread extends Thread {
		/**
		 * These counters and flags are changed only on the UI thread, by the listeners and the
		 * posted runnable, so they need no locking.
		 */
		public int maxCountTicks = 0;
		public boolean maxCountPending = false;
		public int stockDetailTicks = 0;
		public boolean stockDetailPending = false;

		@Override
		public final void run() {
			// Polling loop; runs until pollStopped is set, which only onDestroy does. Each pass
			// bumps both counters on the UI thread and then sleeps 500 ms, so maxCountTicks == 4
			// fires about 2 s after a reset and stockDetailTicks == 10 about 5 s after. The
			// counters are compared with ==, so a request fires once per reset rather than
			// repeatedly.
			while (!pollStopped) {
				// The counter work is posted to the UI thread, so the requests it sends read the
				// views there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Guards runnables that were already queued when onDestroy ran.
						if (pollStopped) {
							return;
						}
						maxCountTicks++;
						stockDetailTicks++;
						// Runs on the UI thread, so requestMaxCount reads EditText contents there.
						if (maxCountPending && maxCountTicks == 4) {
							requestMaxCount();
						}
						if (stockDetailPending && stockDetailTicks == 10) {
							requestStockDetail();
						}
					}
				});
				try {
					// An interrupt is logged and the loop continues; only pollStopped ends it.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.toString();
					Functions.debugLog();
				}
			}
		}
	}

	/**
	 * Only the item tagged 0 closes the screen; the method always returns false.
	 */
	@Override
	public boolean onHeaderClick(View view) {
		Integer tag = (Integer)view.getTag();
		if(tag == 0){
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context cxt, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		// The title is the name extra given at launch.
		config.title = initStockName;
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		// The header passed in replaces the one found in init.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		// Refreshes the header for the new skin after the base class has applied it.
		header.refreshLookFace();
	}

}
