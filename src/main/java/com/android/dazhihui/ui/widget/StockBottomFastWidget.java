/*
 * Renders the bottom bar of a stock screen. The bar holds an index ticker or the logged-in trade
 * account, a row of tabs shown by market kind, and an inline order form. setStockVo stores the
 * stock and runs updateButtons. A buy or sell tap either opens the trade login or calls
 * enterTradeMode, which binds the form on first use, resets inputs and sends a stock-info request.
 * handleResponse matches each reply to the stored request fields by identity. The stock-info reply
 * fills the shareholder and prices, then posts handler message 2 to query the available quantity.
 * tradeMode chooses labels, colours, request codes and quantity rules throughout.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.hk.DisclaimerDialog;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreen;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StatusBarUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The widget passes itself as the listener to the network manager, the idle monitor, the index
 * frame, the keyboard helper, the login manager and the appropriateness manager, so their
 * callbacks all arrive at the overrides below.
 */
public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener,
		NetworkManager.NetworkListener, AccountLoginManager.TradeActionListener, IdleMonitor.LockListener,
		AppropriatenessManager.AppropriatenessListener, IRequestAdapterListener,
		DpIndexFrameWidget.DpIndexDataReceiverListener, KeyboardHelper.KeyboardListener,
		MinChartDetailSwitchView.OnSwitchListener {

	/**
	 * The three index arrays are aligned by position: entry 0 of each describes the same index,
	 * and so on for entries 1 and 2.
	 */
	static final String[] indexCodes = { "SH000001", "SZ399001", "SZ399006" };
	private static final String[] indexNames = { "上证指数", "深证成指", "创业板指" };
	static final String[] indexShortNames = { "上证", "深证", "创业" };

	private LinearLayout dpIndexLayout;
	private TextView dpNameView, zsView, zdfView;
	private RelativeLayout tradeAccountLayout;
	private ImageView switchImage;
	private CustomTextView accountNameView, accountView;
	private RelativeLayout buyLayout, sellLayout, cancelLayout, zxLayout, moreLayout, yjLayout, refreshLayout,
			hfLayout, shareLayout, smLayout;
	private TextView buyTabText, sellTabText, cancelTabText, zxTabText, moreTabText, yjTabText, refreshTabText,
			hfTabText, shareTabText, smTabText;
	private ImageView buyTabImage, sellTabImage, cancelTabImage, zxTabImage, moreTabImage, yjTabImage,
			refreshTabImage, hfTabImage, shareTabImage, smTabImage, buyTabImageBig, sellTabImageBig;
	private View divideLine1, divideLine2, divideLine3;

	private TextView stockNameView, stockCodeView, actualDayView;
	private ImageView closeImage;
	private EditText priceEdit;
	private LinearLayout limitUpLayout, limitDownLayout;
	private TextView limitUpView, limitDownView;
	private EditText countEdit;
	private TextView availableView, needCapitalView;
	private LinearLayout funcLayout;
	private Button qcButton, bcButton, scButton, entrustButton;
	private KeyboardHelper keyboardHelper;

	private RelativeLayout accountPopupLayout;
	PopupWindow accountPopup;
	private AccountAdapter accountAdapter;
	private ListView accountList;
	private View entrustSetLayout;
	private ImageView entrustAddImage;
	private TextView entrustSetText;
	private View deliverView;

	private RelativeLayout buyPopupLayout;
	private PopupWindow buyPopup;
	private RelativeLayout sellPopupLayout;
	private PopupWindow sellPopup;
	private RelativeLayout morePopupLayout;
	PopupWindow morePopup;
	private LinearLayout sharePopupLayout;
	private PopupWindow sharePopup;

	private OrderMenuAdapter buyMenuAdapter, sellMenuAdapter, moreMenuAdapter;
	private ListView buyList, sellList, moreList;

	private Dialog entrustConfirmDialog;
	private TextView confirmTitleView, confirmAccountView, confirmNameView, confirmCodeView, confirmCountView,
			confirmPriceView, hintView;
	private Button confirmEntrustButton, cancelButton;
	private LinearLayout nationalDebtLayout;
	private FrameLayout protocolContainer;
	private TextView confirmActualDayView;
	private int actualDays;

	private Dialog tipDialog;
	private TextView tipTextView;
	private Button tipSureButton;
	private Dialog backInfoDialog;
	private TextView backInfoTextView;
	private Button backInfoSureButton, backInfoCancelButton;

	String[] moreMenuNames;
	private String[] hkMenuNames;
	private String[] hhMenuNames;
	private String[] othersMenuNames;
	private int[][] moreIcons;
	ArrayList<AccountItem> accountItems;
	private TradeViewListener tradeViewListener;
	private FaceChangeListener faceChangeListener;
	private RefreshListener refreshListener;

	/**
	 * Taken from field 1021 of the stock-info reply and sent as 1003 in orders. "3" picks the
	 * 0.005 price step in repo sell mode, and "22" makes isCreditMode true.
	 */
	private String marketType;
	/**
	 * shareholderCode and shareholderAccount stay null until a stock-info reply matches a row of
	 * TradeSession.accountList. While either is null, confirming, submitting and the availability
	 * query all stop early.
	 */
	private String shareholderCode;
	private String shareholderAccount;
	/**
	 * The available quantity as text from the last availability reply. Null or empty makes the
	 * quick-quantity buttons do nothing.
	 */
	private String maxQuantity;
	/**
	 * Read from field 6211 only in mode 2 with isCreditSupport. The message-1 handler multiplies
	 * it by the count in place of the price.
	 */
	private int frozenCapital;
	private boolean priceFromCode;
	/**
	 * Taken from field 6001 of the holding reply in mode 1 and cleared by resetInputs. The value
	 * "3" makes isProtocolAccount true, when that config option is on.
	 */
	private String accountClass;

	private LofFundDialog riskTipHelper;
	private Toast simpleToast;
	private TextView toastTextView;
	private TradeRequest2 availableRequest;
	TradeRequest2 riskConfirmRequest;

	public Context context;
	public int tradeModeFlag;
	public int extraFlag;
	RelativeLayout rootView;
	public DpIndexFrameWidget dpIndexFrame;
	public LinearLayout festMenuLayout;
	public LinearLayout tradeContentLayout;
	public ImageView priceDownImage;
	public ImageView priceUpImage;
	/**
	 * Modes 1, 5, 7 and 9 are buy-side and 2, 6, 8 and 10 are sell-side, going by the labels set
	 * in enterTradeMode. Other code branches on the exact value, so a new mode must be added to
	 * each of those checks.
	 */
	public int tradeMode;
	public StockVo stockVo;
	Dialog changingAccountDialog;
	String protocolTitle;
	String protocolContent;
	boolean protocolRequired;
	boolean protocolMustSign;
	/**
	 * Set by updateButtons to a value from 0 to 11. It groups the tabs shown and feeds
	 * isMarketTypeTen and isMarketTypeEleven.
	 */
	private int marketKind = 0;
	public final int valueZero = 0;
	public final int valueOne = 1;
	public final int valueTwo = 2;
	/**
	 * Row 0 of each icon table serves the black theme and row 1 the white theme. OrderMenuAdapter
	 * reads icons[theme][position], so each row must be as long as the matching names array.
	 */
	private String[] marginBuyNames = { "担保买入", "融资买入" };
	private String[] marginSellNames = { "担保卖出", "融券卖出" };
	private int[][] marginBuyIcons = { { R.drawable.icon_ptbuy_black, R.drawable.icon_rzbuy_black },
			{ R.drawable.icon_ptbuy_white, R.drawable.icon_rzbuy_white } };
	private int[][] marginSellIcons = { { R.drawable.icon_ptsell_black, R.drawable.icon_rqsell_black },
			{ R.drawable.icon_ptsell_white, R.drawable.icon_rqsell_white } };
	/**
	 * Copied from the stock in enterTradeMode. The value 3 gives a 0.001 price step and the "2"
	 * arrow images; the value 2 gives a 0.01 step.
	 */
	public int decimalLen = 2;
	private final String typeThree = "3";
	private final String typeTwo = "2";
	/**
	 * True only when Functions.isRepo holds for the stock and national debt support is on. It
	 * shows the actual-days line and switches mode 2 to three-decimal stepping and to capital from
	 * frozenCapital.
	 */
	private boolean isCreditSupport = false;
	private int pendingQueries = 0;
	public LookFace themeMode = LookFace.BLACK;
	private ScreenMode fontMode = ScreenMode.NORMAL;
	/**
	 * Read once from preferences in initView. When true, the header and the account list show
	 * NumberUtils.maskAccount output instead of the raw account number.
	 */
	private boolean protectAccount = false;
	/**
	 * Cleared by enterTradeMode and set only by the holding reply in mode 1. The confirm button
	 * uses it to decide whether to show the LOF risk dialog before the appropriateness check.
	 */
	private boolean needRiskNotice = false;

	/**
	 * Registered in initView for the self-stock add/delete action and unregistered in
	 * onDetachedFromWindow. A change made elsewhere redraws the self-select tab.
	 */
	public BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshSelfSelect();
		}
	};

	/**
	 * resetInputs sets this back to true. It becomes false only when the shown protocol must be
	 * signed, and the confirm button refuses to go on while it is false.
	 */
	boolean protocolChecked = true;
	/**
	 * handleResponse compares each reply's handle with these fields by identity. Sending a new
	 * request of the same kind replaces the field, so a reply to the older handle matches nothing
	 * and is dropped.
	 */
	private TradeRequest2 holdingRequest = null;
	private TradeRequest2 stockInfoRequest = null;
	private TradeRequest2 entrustRequest = null;

	/**
	 * Passes the network callbacks on to the widget's own handleResponse, netException and
	 * handleTimeout. The widget's registRequestListener and related methods delegate back to this
	 * adapter.
	 */
	protected RequestAdapter requestAdapter = new RequestAdapter() {
		@Override
		public void handleResponseEx(RequestHandle handle, Response response) {
			StockBottomFastWidget.this.handleResponse(handle, response);
		}

		@Override
		public void netExceptionEx(RequestHandle handle, Exception exception) {
			StockBottomFastWidget.this.netException(handle, exception);
		}

		@Override
		public void handleTimeoutEx(RequestHandle handle) {
			StockBottomFastWidget.this.handleTimeout(handle);
		}
	};

	// 0: reset after reconnect, 1: recompute the needed capital, 2: query the available quantity
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the shareholder makes the next order form run the stock-info match again.
			// The form is closed because its shareholder is no longer known.
			if (msg.what == 0) {
				shareholderAccount = null;
				shareholderCode = null;
				marketType = null;
				festMenuLayout.setVisibility(View.VISIBLE);
				if (tradeContentLayout != null) {
					tradeContentLayout.setVisibility(View.GONE);
				}
				refreshAccountInfo();
				return;
			}
			if (msg.what == 1) {
				// In repo sell mode the needed capital is frozenCapital times the count, and it is
				// hidden when frozenCapital is 0 or the count is empty.
				if (isCreditSupport && tradeMode == 2) {
					if (frozenCapital > 0 && countEdit.getText().toString().length() != 0) {
						String capital = Functions.multiply("" + frozenCapital, countEdit.getText().toString())
								.toString();
						needCapitalView.setVisibility(View.VISIBLE);
						needCapitalView.setText("¥" + capital);
						return;
					}
					needCapitalView.setVisibility(View.INVISIBLE);
					return;
				}
				// A lone "." is not a number, so it and an empty field hide the figure. For
				// example, price 10.5 and count 200 show ¥ and the product, 2100.
				if (!priceEdit.getText().toString().equals(".") && priceEdit.length() != 0
						&& countEdit.getText().toString().length() != 0) {
					String capital = Functions.multiply(priceEdit.getText().toString(),
							countEdit.getText().toString()).toString();
					needCapitalView.setVisibility(View.VISIBLE);
					needCapitalView.setText("¥" + capital);
					return;
				}
				needCapitalView.setVisibility(View.INVISIBLE);
				return;
			}
			// Message 2 comes from the price watcher, from onPriceSelected through priceFromCode,
			// and from the end of the stock-info reply.
			if (msg.what == 2) {
				requestAvailable();
			}
		}
	};

	/**
	 * All three constructors run initView, so every field that initView sets is ready whatever way
	 * the view is inflated.
	 */
	public StockBottomFastWidget(Context context) {
		super(context);
		initView(context);
	}

	public StockBottomFastWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StockBottomFastWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void setTradeViewShowState(TradeViewListener viewLis) {
		this.tradeViewListener = viewLis;
	}

	public void setChangeFaceListener(FaceChangeListener hcLis) {
		this.faceChangeListener = hcLis;
	}

	public void setRefreshListener(RefreshListener refreshLis) {
		this.refreshListener = refreshLis;
	}

	/**
	 * Inflates the bar and wires the tabs only. The order form is bound later by bindViews.
	 */
	private void initView(Context context) {
		this.context = context;
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.stock_bottom_layout, null);
		RelativeLayout.LayoutParams dataLyLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(rootView, dataLyLayoutParams);
		dpIndexLayout = (LinearLayout) rootView.findViewById(R.id.ll_dpindex);
		dpNameView = (TextView) rootView.findViewById(R.id.tv_dp_name);
		zsView = (TextView) rootView.findViewById(R.id.tv_zs);
		zdfView = (TextView) rootView.findViewById(R.id.tv_zdf);
		dpIndexFrame = (DpIndexFrameWidget) rootView.findViewById(R.id.rl_index_min);
		festMenuLayout = (LinearLayout) rootView.findViewById(R.id.festmenu);

		tradeAccountLayout = (RelativeLayout) rootView.findViewById(R.id.trade_account_layout);
		switchImage = (ImageView) rootView.findViewById(R.id.img_switch);
		accountNameView = (CustomTextView) rootView.findViewById(R.id.name);
		accountView = (CustomTextView) rootView.findViewById(R.id.account);

		buyLayout = (RelativeLayout) rootView.findViewById(R.id.btn_buy);
		sellLayout = (RelativeLayout) rootView.findViewById(R.id.btn_sell);
		cancelLayout = (RelativeLayout) rootView.findViewById(R.id.btn_cancel);
		zxLayout = (RelativeLayout) rootView.findViewById(R.id.btn_zx);
		moreLayout = (RelativeLayout) rootView.findViewById(R.id.btn_more);
		yjLayout = (RelativeLayout) rootView.findViewById(R.id.btn_yj);
		refreshLayout = (RelativeLayout) rootView.findViewById(R.id.btn_refresh);
		hfLayout = (RelativeLayout) rootView.findViewById(R.id.btn_hf);
		shareLayout = (RelativeLayout) rootView.findViewById(R.id.btn_share);
		smLayout = (RelativeLayout) rootView.findViewById(R.id.btn_sm);

		buyTabText = (TextView) rootView.findViewById(R.id.tab_text_buy);
		sellTabText = (TextView) rootView.findViewById(R.id.tab_text_sell);
		cancelTabText = (TextView) rootView.findViewById(R.id.tab_text_cancel);
		zxTabText = (TextView) rootView.findViewById(R.id.tab_text_zx);
		moreTabText = (TextView) rootView.findViewById(R.id.tab_text_more);
		yjTabText = (TextView) rootView.findViewById(R.id.tab_text_yj);
		refreshTabText = (TextView) rootView.findViewById(R.id.tab_text_refresh);
		hfTabText = (TextView) rootView.findViewById(R.id.tab_text_hf);
		shareTabText = (TextView) rootView.findViewById(R.id.tab_text_share);
		smTabText = (TextView) rootView.findViewById(R.id.tab_text_sm);

		buyTabImage = (ImageView) rootView.findViewById(R.id.tab_img_buy);
		buyTabImageBig = (ImageView) rootView.findViewById(R.id.tab_img_buy_big);
		sellTabImage = (ImageView) rootView.findViewById(R.id.tab_img_sell);
		sellTabImageBig = (ImageView) rootView.findViewById(R.id.tab_img_sell_big);
		cancelTabImage = (ImageView) rootView.findViewById(R.id.tab_img_cancel);
		zxTabImage = (ImageView) rootView.findViewById(R.id.tab_img_zx);
		moreTabImage = (ImageView) rootView.findViewById(R.id.tab_img_more);
		yjTabImage = (ImageView) rootView.findViewById(R.id.tab_img_yj);
		refreshTabImage = (ImageView) rootView.findViewById(R.id.tab_img_refresh);
		hfTabImage = (ImageView) rootView.findViewById(R.id.tab_img_hf);
		shareTabImage = (ImageView) rootView.findViewById(R.id.tab_img_share);
		smTabImage = (ImageView) rootView.findViewById(R.id.tab_img_sm);

		divideLine1 = rootView.findViewById(R.id.divide_line1);
		divideLine2 = rootView.findViewById(R.id.divide_line2);
		divideLine3 = rootView.findViewById(R.id.divide_line3);

		dpIndexLayout.setOnClickListener(this);
		tradeAccountLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		sellLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		zxLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		yjLayout.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		hfLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		smLayout.setOnClickListener(this);

		dpIndexFrame.setDpIndexDataReceiverListener(this);
		// The network listener and the receiver added here are removed only in
		// onDetachedFromWindow. A widget that is never attached and detached keeps receiving these
		// callbacks.
		NetworkManager.getInstance().addListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL");
		this.context.registerReceiver(accountReceiver, intentFilter);

		protectAccount = PreferenceStore.getInstance(this.context).getBoolean("IS_PROTECT_ACCOUNT", false);
		fontMode = AppConfig2.getInstance().screenMode;
		// In LARGE mode the big buy and sell images replace the small image and label pair. Any
		// other mode leaves the layout's own visibility.
		switch (fontMode) {
		case NORMAL:
			buyTabImageBig.setVisibility(View.GONE);
			sellTabImageBig.setVisibility(View.GONE);
			buyTabImage.setVisibility(View.VISIBLE);
			buyTabText.setVisibility(View.VISIBLE);
			sellTabImage.setVisibility(View.VISIBLE);
			sellTabText.setVisibility(View.VISIBLE);
			break;
		case LARGE:
			buyTabImageBig.setVisibility(View.VISIBLE);
			sellTabImageBig.setVisibility(View.VISIBLE);
			buyTabImage.setVisibility(View.GONE);
			buyTabText.setVisibility(View.GONE);
			sellTabImage.setVisibility(View.GONE);
			sellTabText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the order form on first use. enterTradeMode and the close button call it while
	 * tradeContentLayout is still null, so a non-null tradeContentLayout marks the form as bound.
	 */
	private void bindViews(View root) {
		tradeContentLayout = (LinearLayout) root.findViewById(R.id.ll_trade_content);
		stockNameView = (TextView) root.findViewById(R.id.tv_stock_name);
		stockCodeView = (TextView) root.findViewById(R.id.tv_stock_code);
		actualDayView = (TextView) root.findViewById(R.id.tv_actualDay);
		closeImage = (ImageView) root.findViewById(R.id.img_close);
		priceDownImage = (ImageView) root.findViewById(R.id.img_price_down);
		priceUpImage = (ImageView) root.findViewById(R.id.img_price_up);
		priceEdit = (EditText) root.findViewById(R.id.et_price);
		limitUpLayout = (LinearLayout) root.findViewById(R.id.ll_zt);
		limitDownLayout = (LinearLayout) root.findViewById(R.id.ll_dt);
		limitUpView = (TextView) root.findViewById(R.id.tv_ztj);
		limitDownView = (TextView) root.findViewById(R.id.tv_dtj);
		countEdit = (EditText) root.findViewById(R.id.et_count);
		availableView = (TextView) root.findViewById(R.id.tv_avacount);
		needCapitalView = (TextView) root.findViewById(R.id.tv_need_captial);
		funcLayout = (LinearLayout) root.findViewById(R.id.ll_func);
		qcButton = (Button) root.findViewById(R.id.btn_qc);
		bcButton = (Button) root.findViewById(R.id.btn_bc);
		scButton = (Button) root.findViewById(R.id.btn_sc);
		entrustButton = (Button) root.findViewById(R.id.btn_entrust);

		tradeContentLayout.setDrawingCacheEnabled(true);
		tradeContentLayout.setDrawingCacheBackgroundColor(context.getResources().getColor(R.color.fest_trade_bg));

		// The helper starts on the price field. Setting listener to this widget routes the
		// helper's callbacks to the overrides below, such as onButton1 to onButton4,
		// onPriceSelected, onConfirm and onClose.
		keyboardHelper = new KeyboardHelper(root, this.context, this.priceEdit);
		keyboardHelper.setTradeMode(tradeMode);
		keyboardHelper.listener = this;

		closeImage.setOnClickListener(this);
		priceDownImage.setOnClickListener(this);
		priceUpImage.setOnClickListener(this);
		limitUpLayout.setOnClickListener(this);
		limitDownLayout.setOnClickListener(this);
		qcButton.setOnClickListener(this);
		bcButton.setOnClickListener(this);
		scButton.setOnClickListener(this);
		entrustButton.setOnClickListener(this);

		this.priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Removing the pending message before posting it again means only the last edit
				// within 500 ms recomputes the needed capital.
				StockBottomFastWidget.this.uiHandler.removeMessages(1);
				StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
				// Modes outside 1, 5, 7, 8 and 9 query availability only for the first price after
				// a reset, and later edits do not query again. Modes 1, 5, 7, 8 and 9 also query 2
				// seconds after the last user edit, because requestAvailable sends the price for
				// most of them.
				if ((tradeMode != 1) && (tradeMode != 5) && (tradeMode != 7) && (tradeMode != 8) && (tradeMode != 9)) {
					if (s.length() == 0) {
						return;
					}
					// priceFromCode is true after resetInputs or onPriceSelected. The first
					// non-empty text after that queries availability at once and clears the flag,
					// so a later user edit takes the delayed path.
					if (StockBottomFastWidget.this.priceFromCode) {
						StockBottomFastWidget.this.priceFromCode = false;
						StockBottomFastWidget.this.uiHandler.sendEmptyMessage(2);
					}
					return;
				}
				if (s.length() == 0) {
					return;
				}
				if (StockBottomFastWidget.this.priceFromCode) {
					StockBottomFastWidget.this.priceFromCode = false;
					StockBottomFastWidget.this.uiHandler.sendEmptyMessage(2);
					return;
				}
				StockBottomFastWidget.this.uiHandler.removeMessages(2);
				StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(2, 2000L);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		});
		this.countEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				StockBottomFastWidget.this.uiHandler.removeMessages(1);
				StockBottomFastWidget.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		});
		// Blocks the system keyboard so that KeyboardHelper supplies the input for both fields.
		setInputType(this.priceEdit);
		// Returning false lets the EditText still handle the touch, for example placing the
		// cursor. The custom keyboard moves to this field first.
		this.priceEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StockBottomFastWidget.this.funcLayout.setVisibility(View.GONE);
				StockBottomFastWidget.this.keyboardHelper.attachEditText(StockBottomFastWidget.this.priceEdit);
				StockBottomFastWidget.this.priceEdit.requestFocus();
				return false;
			}
		});
		// The quick-quantity row is hidden while a field has focus and comes back, with the custom
		// keyboard hidden, when focus leaves.
		this.priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StockBottomFastWidget.this.funcLayout.setVisibility(View.GONE);
					return;
				}
				StockBottomFastWidget.this.funcLayout.setVisibility(View.VISIBLE);
				StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
			}
		});
		setInputType(this.countEdit);
		this.countEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StockBottomFastWidget.this.funcLayout.setVisibility(View.GONE);
				StockBottomFastWidget.this.keyboardHelper.attachEditText(StockBottomFastWidget.this.countEdit);
				StockBottomFastWidget.this.countEdit.requestFocus();
				return false;
			}
		});
		this.countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The count field also hides the system input method explicitly, which the price
				// field's focus handler does not do.
				if (hasFocus) {
					StockBottomFastWidget.this.hideSoftInput();
					StockBottomFastWidget.this.funcLayout.setVisibility(View.GONE);
					return;
				}
				StockBottomFastWidget.this.funcLayout.setVisibility(View.VISIBLE);
				StockBottomFastWidget.this.keyboardHelper.hideKeyboard();
			}
		});
	}

	/**
	 * On API 10 and below, input type TYPE_NULL turns off the system keyboard. Later versions call
	 * setShowSoftInputOnFocus(false) through reflection, falling back to setSoftInputShownOnFocus.
	 * If neither can be found or invoked, the code uses TYPE_NULL.
	 */
	private void setInputType(EditText editText) {
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
			return;
		}
		AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Method method;
		try {
			method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
		} catch (Exception e) {
			try {
				method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
			} catch (NoSuchMethodException e1) {
				method = null;
			}
		}
		if (method != null) {
			method.setAccessible(false);
			try {
				method.invoke(editText, false);
				return;
			} catch (Exception e) {
			}
		}
		editText.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * The popup is built once and later calls reuse it. A second call while it is showing closes
	 * it, so the buy tab acts as a toggle.
	 */
	final void showBuyPopup() {
		if (this.buyPopup == null) {
			this.buyPopup = new PopupWindow(this.context);
			this.buyPopup.setWidth(-2);
			this.buyPopup.setHeight(-2);
			this.buyPopup.setFocusable(true);
			this.buyPopup.setBackgroundDrawable(new ColorDrawable(0));
			this.buyPopupLayout = ((RelativeLayout) inflate(getContext(), R.layout.fest_trade_buyorsell_pop_layout, null));
			this.buyList = ((ListView) this.buyPopupLayout.findViewById(R.id.trade_list));
			this.buyList.setDivider(null);
			this.buyMenuAdapter = new OrderMenuAdapter(this.context);
			this.buyMenuAdapter.names = this.marginBuyNames;
			this.buyMenuAdapter.icons = this.marginBuyIcons;
			this.buyList.setAdapter(this.buyMenuAdapter);
			this.buyPopup.setContentView(this.buyPopupLayout);
			this.buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is the collateral buy and row 1 the financing buy. Without a trade
					// login they open the login with request codes 17 and 3; with one they enter
					// modes 5 and 7.
					if (!TradeSession.isLoginSuccess()) {
						if (position == 0) {
							TradeSession.openTrade(StockBottomFastWidget.this.context,
									StockBottomFastWidget.this.stockVo.getType(),
									StockBottomFastWidget.this.stockVo.getCode().substring(2), 17);
						} else if (position == 1) {
							TradeSession.openTrade(StockBottomFastWidget.this.context,
									StockBottomFastWidget.this.stockVo.getType(),
									StockBottomFastWidget.this.stockVo.getCode().substring(2), 3);
						}
					} else if (position == 0) {
						enterTradeMode(5);
					} else if (position == 1) {
						enterTradeMode(7);
					}
					if (StockBottomFastWidget.this.buyPopup.isShowing()) {
						StockBottomFastWidget.this.buyPopup.dismiss();
					}
				}
			});
		}
		switch (themeMode) {
		case BLACK:
			buyList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
			buyPopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
			break;
		case WHITE:
			buyList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
			buyPopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
			break;
		default:
			break;
		}

		if (this.buyPopup.isShowing()) {
			this.buyPopup.dismiss();
			return;
		}

		// The list height is item_height times the row count. The y offset lifts the popup above
		// the tab by that height plus 4/3 of an item, using integer division. For example,
		// item_height 48 with 2 rows gives 96 and -96 - 48/3*4 = -160. The x offset centres it
		// over the tab.
		this.buyList.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height)
				* this.marginBuyNames.length;
		int left = (this.buyList.getLayoutParams().width - this.buyLayout.getWidth()) / 2;
		this.buyPopup.showAsDropDown(this.buyLayout, -left, -this.buyList.getLayoutParams().height
				- (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
	}

	/**
	 * Mirrors showBuyPopup. Row 0 enters mode 6, or opens the login with code 18; row 1 enters
	 * mode 8, or opens the login with code 4.
	 */
	final void showSellPopup() {
		if (this.sellPopup == null) {
			this.sellPopup = new PopupWindow(this.context);
			this.sellPopup.setWidth(-2);
			this.sellPopup.setHeight(-2);
			this.sellPopup.setFocusable(true);
			this.sellPopup.setBackgroundDrawable(new ColorDrawable(0));
			this.sellPopupLayout = ((RelativeLayout) inflate(getContext(), R.layout.fest_trade_buyorsell_pop_layout, null));
			this.sellList = ((ListView) this.sellPopupLayout.findViewById(R.id.trade_list));
			this.sellList.setDivider(null);
			this.sellMenuAdapter = new OrderMenuAdapter(this.context);
			this.sellMenuAdapter.names = this.marginSellNames;
			this.sellMenuAdapter.icons = this.marginSellIcons;
			this.sellList.setAdapter(this.sellMenuAdapter);
			this.sellPopup.setContentView(this.sellPopupLayout);
			this.sellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!TradeSession.isLoginSuccess()) {
						if (position == 0) {
							TradeSession.openTrade(StockBottomFastWidget.this.context,
									StockBottomFastWidget.this.stockVo.getType(),
									StockBottomFastWidget.this.stockVo.getCode().substring(2), 18);
						} else if (position == 1) {
							TradeSession.openTrade(StockBottomFastWidget.this.context,
									StockBottomFastWidget.this.stockVo.getType(),
									StockBottomFastWidget.this.stockVo.getCode().substring(2), 4);
						}
					} else if (position == 0) {
						enterTradeMode(6);
					} else if (position == 1) {
						enterTradeMode(8);
					}
					if (StockBottomFastWidget.this.sellPopup.isShowing()) {
						StockBottomFastWidget.this.sellPopup.dismiss();
					}
				}
			});
		}
		switch (themeMode) {
		case BLACK:
			sellList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
			sellPopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
			break;
		case WHITE:
			sellList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
			sellPopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
			break;
		default:
			break;
		}

		if (this.sellPopup.isShowing()) {
			this.sellPopup.dismiss();
			return;
		}
		this.sellList.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height)
				* this.marginSellNames.length;
		int left = (this.sellList.getLayoutParams().width - this.sellLayout.getWidth()) / 2;
		this.sellPopup.showAsDropDown(this.sellLayout, -left, -this.sellList.getLayoutParams().height
				- (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
	}

	/**
	 * 分享弹出框
	 */
	public final void showSharePopup() {
		// Built once, with every row click sent to onClick. It is shown at the bottom centre of
		// rootView, and a call while it is showing dismisses it, which is how cancelView closes
		// it.
		if (sharePopup == null) {
			sharePopup = new PopupWindow(context);
			sharePopup.setBackgroundDrawable(new ColorDrawable(0));
			sharePopup.setFocusable(true);
			sharePopup.setOutsideTouchable(true);
			sharePopupLayout = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.popupwindow_share_new, null, false);
			TextView shareWeixing = (TextView) sharePopupLayout.findViewById(R.id.shareWeixing);
			TextView sharePengyou = (TextView) sharePopupLayout.findViewById(R.id.sharePengyou);
			TextView shareWeiBo = (TextView) sharePopupLayout.findViewById(R.id.shareWeiBo);
			TextView cancelView = (TextView) sharePopupLayout.findViewById(R.id.cancelView);

			shareWeixing.setOnClickListener(this);
			sharePengyou.setOnClickListener(this);
			shareWeiBo.setOnClickListener(this);
			cancelView.setOnClickListener(this);
			sharePopup.setContentView(sharePopupLayout);
			sharePopup.setWidth(LayoutParams.MATCH_PARENT);
			sharePopup.setHeight(LayoutParams.WRAP_CONTENT);
			sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		if (sharePopup.isShowing()) {
			sharePopup.dismiss();
			return;
		}
		sharePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 预警跳转
	 */
	public final void openWarnScreen() {
		String code = stockVo.getCode();
		String name = stockVo.getName();

		Bundle bundle = new Bundle();
		// A non-negative market index sends screenId 8002 together with the index; otherwise
		// screenId 8001 is sent with only the name and code.
		int index = Functions.getMarketIndex(code);
		if (index >= 0) {
			bundle.putInt("index", index);
			bundle.putInt("screenId", 8002);
		} else {
			bundle.putInt("screenId", 8001);
		}
		bundle.putString("name", name);
		bundle.putString("code", code);
		AppContext.getInstance().getCurrentActivity().startActivity(MessageWarnScreen.class, bundle);
	}

	/**
	 * Opens the order form for the given mode. The order of steps matters: tradeMode is set before
	 * resetInputs because resetInputs picks the sellable or buyable label from it. needRiskNotice
	 * is cleared before requestShareInfo, so only the new holding reply can set it.
	 */
	private void enterTradeMode(int tradeModeInt) {
		if (null != tradeViewListener) {
			tradeViewListener.onTradeViewChanged(true);
		}
		if (tradeContentLayout == null) {
			bindViews(rootView);
		}
		tradeMode = tradeModeInt;
		if (keyboardHelper != null) {
			keyboardHelper.setTradeMode(tradeMode);
		}
		resetInputs();
		stockNameView.setText(stockVo.getName());
		// Stock codes carry a two-character market prefix. substring(2) keeps the bare code, so
		// "SH000001" becomes "000001".
		stockCodeView.setText(stockVo.getCode().substring(2));
		if ((this.isCreditSupport) && (this.actualDays != 0)) {
			actualDayView.setVisibility(View.VISIBLE);
			actualDayView.setText("实际占款天数:" + this.actualDays + "天");
		} else {
			actualDayView.setVisibility(View.GONE);
		}
		decimalLen = stockVo.getmDecimalLen();
		// Buy-side modes use the red frames and button and sell-side modes the blue ones. A
		// decimalLen of 3 picks the "2" arrow images.
		if ((tradeMode == 1) || (tradeMode == 5) || (tradeMode == 7) || (tradeMode == 9)) {
			needCapitalView.setBackgroundResource(R.color.fest_trade_need_captial_buy);
			priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
			countEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
			entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
			entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
			if (decimalLen == 3) {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
				priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red2);
			} else {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
				priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
			}
		} else {
			needCapitalView.setBackgroundResource(R.color.fest_trade_need_captial_sell);
			priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
			countEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
			entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
			entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
			if (decimalLen == 3) {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
				priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
			} else {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
				priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
			}
		}

		if ((tradeMode == 1) || (tradeMode == 9)) {
			entrustButton.setText("买入");
		} else if ((tradeMode == 2) || (tradeMode == 10)) {
			entrustButton.setText("卖出");
		} else if (tradeMode == 6) {
			entrustButton.setText("担保卖出");
		} else if (tradeMode == 5) {
			entrustButton.setText("担保买入");
		} else if (tradeMode == 8) {
			entrustButton.setText("融券卖出");
		} else if (tradeMode == 7) {
			entrustButton.setText("融资买入");
		}

		festMenuLayout.setVisibility(View.GONE);
		tradeContentLayout.setVisibility(View.VISIBLE);
		needRiskNotice = false;
		requestShareInfo();
	}

	/**
	 * Clears price, count, needed capital and the available-quantity label. It also resets
	 * accountClass and protocolChecked, and keeps the shareholder.
	 */
	private void resetInputs() {
		needCapitalView.setText("");
		priceEdit.setText("");
		countEdit.setText("");
		if ((tradeMode == 2) || (tradeMode == 6) || (tradeMode == 8) || (tradeMode == 10)) {
			availableView.setText("可卖-股");
		} else {
			availableView.setText("可买-股");
		}
		maxQuantity = null;
		needCapitalView.setText("");
		needCapitalView.setVisibility(View.INVISIBLE);
		// Set after the fields are cleared, so the next non-empty price, normally the one the
		// stock-info reply fills in, sends the availability query at once.
		priceFromCode = true;
		accountClass = null;
		protocolChecked = true;
	}

	/**
	 * Tells the listener whether the order form is open, so the host can match its own layout, and
	 * restarts the index refresh.
	 */
	public final void onPageShow() {
		bringToFront();
		if (null != tradeViewListener && tradeContentLayout != null
				&& tradeContentLayout.getVisibility() == View.VISIBLE) {
			tradeViewListener.onTradeViewChanged(true);
		} else if (null != tradeViewListener) {
			tradeViewListener.onTradeViewChanged(false);
		}
		if (dpIndexFrame != null) {
			dpIndexFrame.startRefresh();
		}
	}

	/**
	 * Stops the index refresh and closes the account, buy, sell and more popups so none outlives
	 * the page.
	 */
	public final void onPageHide() {
		if (dpIndexFrame != null) {
			this.dpIndexFrame.stopRefresh();
		}
		if ((this.accountPopup != null) && (this.accountPopup.isShowing())) {
			this.accountPopup.dismiss();
		}
		if ((this.buyPopup != null) && (this.buyPopup.isShowing())) {
			this.buyPopup.dismiss();
		}
		if ((this.sellPopup != null) && (this.sellPopup.isShowing())) {
			this.sellPopup.dismiss();
		}
		if ((this.morePopup != null) && (this.morePopup.isShowing())) {
			this.morePopup.dismiss();
		}
	}

	/**
	 * Requires a non-null stock, which is read at once. The shareholder is cleared because it
	 * belonged to the previous stock, and the open form is closed with the listener told.
	 */
	public void setStockVo(StockVo vo) {
		if ((null != tradeContentLayout && tradeContentLayout.getVisibility() == View.VISIBLE)
				&& null != tradeViewListener) {
			tradeViewListener.onTradeViewChanged(false);
		}
		if (tradeContentLayout != null) {
			tradeContentLayout.setVisibility(View.GONE);
		}
		festMenuLayout.setVisibility(View.VISIBLE);
		stockVo = vo;

		if (Functions.isRepo(stockVo.getType(), stockVo.getMarketType()) && AppConfig.isSupportNationalDebt()) {
			this.isCreditSupport = true;
		} else {
			this.isCreditSupport = false;
		}
		this.shareholderAccount = null;
		this.shareholderCode = null;
		this.marketType = null;
		refreshSelfSelect();
		updateButtons();
	}

	/**
	 * Only stored. It shows up the next time enterTradeMode or the confirm dialog runs.
	 */
	public void setActualDay(int actualDays) {
		this.actualDays = actualDays;
	}

	public final void updateButtons() {
		if (this.stockVo == null) {
			return;
		}
		// The tests run in order and the first true one wins, so a stock matched by an earlier
		// test never reaches later ones. Any stock left over becomes kind 7, unless its code
		// starts with "BJ" or its extended status marks it, which gives kind 11.
		if (this.stockVo != null) {
			if (Functions.isShanghaiA(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 0;
			} else if (Functions.isShenzhenA(stockVo.getType(), stockVo.getMarketType(), stockVo.getCode())) {
				this.marketKind = 1;
			} else if (Functions.isExchangeFund(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 5;
			} else if (Functions.isShHkConnect(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 3;
			} else if (Functions.isSzHkConnect(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 4;
			} else if (Functions.isO32(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 2;
			} else if (Functions.isShanghaiB(stockVo.getType())) {
				this.marketKind = 6;
			} else if (Functions.isGrowthBoard(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 8;
			} else if (Functions.isRepo(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 9;
			} else if (AppConfig.isSupportNewThreeBan() && isNotSpecialBroker()
					&& Functions.isTransferFund(stockVo.getType(), stockVo.getMarketType(), stockVo.getTransferWay())) {
				this.marketKind = 10;
			} else if (AppConfig.isSupportNewThreeBan() && isNotSpecialBroker()
					&& Functions.isTransferBond(stockVo.getType(), stockVo.getMarketType())) {
				this.marketKind = 10;
			} else if (!stockVo.getCode().startsWith("BJ")
					&& !Functions.isBjStock(stockVo.getStockExtendedStatus())) {
				this.marketKind = 7;
			} else {
				this.marketKind = 11;
			}
			int kind = this.marketKind;
			if (stockVo != null) {
				// Kinds 0, 1, 8, 9, 10 and 11 get the trading tabs and the idle lock listener.
				// Kinds 2, 5, 6 and 7 get the "others" menu, kind 3 the hk menu and kind 4 the hh
				// menu. The kind 3 branch does not set moreLayout, so that tab keeps its earlier
				// visibility.
				switch (kind) {
				case 0:
				case 1:
				case 8:
				case 9:
				case 10:
				case 11:
					buyLayout.setVisibility(View.VISIBLE);
					sellLayout.setVisibility(View.VISIBLE);
					if (AppConfig.getFlag() == 8659) {
						cancelLayout.setVisibility(View.VISIBLE);
					} else {
						cancelLayout.setVisibility(View.GONE);
					}
					zxLayout.setVisibility(View.VISIBLE);
					moreLayout.setVisibility(View.VISIBLE);
					yjLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					hfLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					smLayout.setVisibility(View.GONE);
					// The header shows the logged-in account in place of the index ticker only for
					// trading kinds, and only while TradeSession reports a successful login.
					refreshAccountInfo();
					IdleMonitor.getInstance(getContext()).lockListener = this;
					if (TradeSession.isLoginSuccess()) {
						dpIndexLayout.setVisibility(View.GONE);
						tradeAccountLayout.setVisibility(View.VISIBLE);
						break;
					}
					dpIndexLayout.setVisibility(View.VISIBLE);
					tradeAccountLayout.setVisibility(View.GONE);
					break;
				case 2:
				case 5:
				case 6:
				case 7:
					if (this.othersMenuNames == null) {
						this.othersMenuNames = getResources().getStringArray(R.array.stock_bottom_others_menu);
					}
					buyLayout.setVisibility(View.GONE);
					sellLayout.setVisibility(View.GONE);
					cancelLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.VISIBLE);
					zxLayout.setVisibility(View.GONE);
					yjLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					hfLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					smLayout.setVisibility(View.GONE);
					showMenuTabs(othersMenuNames);
					IdleMonitor.getInstance(getContext()).lockListener = null;
					this.dpIndexLayout.setVisibility(View.VISIBLE);
					this.tradeAccountLayout.setVisibility(View.GONE);
					break;
				case 3:
					if (hkMenuNames == null) {
						hkMenuNames = getResources().getStringArray(R.array.stock_bottom_hk_menu);
					}
					buyLayout.setVisibility(View.GONE);
					sellLayout.setVisibility(View.GONE);
					cancelLayout.setVisibility(View.GONE);
					zxLayout.setVisibility(View.GONE);
					yjLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					hfLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					smLayout.setVisibility(View.GONE);
					showMenuTabs(hkMenuNames);
					IdleMonitor.getInstance(getContext()).lockListener = null;
					this.dpIndexLayout.setVisibility(View.VISIBLE);
					this.tradeAccountLayout.setVisibility(View.GONE);
					break;
				case 4:
					if (hhMenuNames == null) {
						hhMenuNames = getResources().getStringArray(R.array.stock_bottom_hh_menu);
					}
					buyLayout.setVisibility(View.GONE);
					sellLayout.setVisibility(View.GONE);
					cancelLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.VISIBLE);
					zxLayout.setVisibility(View.GONE);
					yjLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					hfLayout.setVisibility(View.GONE);
					shareLayout.setVisibility(View.GONE);
					smLayout.setVisibility(View.GONE);
					showMenuTabs(hhMenuNames);
					IdleMonitor.getInstance(getContext()).lockListener = null;
					this.dpIndexLayout.setVisibility(View.VISIBLE);
					this.tradeAccountLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			// Runs after the switch, so this config check overrides every branch that made the
			// more tab visible.
			if (!AppConfig.isSupportHqBottomMore()) {
				this.moreLayout.setVisibility(View.GONE);
			}
		}
	}

	// Shows the tabs whose labels appear in the configured menu
	private void showMenuTabs(String[] menuNames) {
		// Each menu name is matched by contains against a tab's current label, and only the first
		// match counts. The self-select label changes in refreshSelfSelect, so the result depends
		// on that state. Tabs are only turned on here, so callers hide them first.
		for (String menuName : menuNames) {
			if (menuName.contains(zxTabText.getText().toString())) {
				zxLayout.setVisibility(View.VISIBLE);
			} else if (menuName.contains(yjTabText.getText().toString())) {
				yjLayout.setVisibility(View.VISIBLE);
			} else if (menuName.contains(refreshTabText.getText().toString())) {
				refreshLayout.setVisibility(View.VISIBLE);
			} else if (menuName.contains(hfTabText.getText().toString())) {
				hfLayout.setVisibility(View.VISIBLE);
			} else if (menuName.contains(shareTabText.getText().toString())) {
				shareLayout.setVisibility(View.VISIBLE);
			} else if (menuName.contains(smTabText.getText().toString())) {
				smLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * True unless the AppConfig flag equals 8682.
	 */
	private static boolean isNotSpecialBroker() {
		return AppConfig.getFlag() != 8682;
	}

	/**
	 * 切换成刷新状态的账户
	 */
	public final void refreshAccountInfo() {
		// The list is rebuilt on every call and AccountAdapter reads it live. Each cache row holds
		// the type at [0], the number at [2] and, when the row has more than six entries, the name
		// at [6].
		this.accountItems = new ArrayList<AccountItem>();
		FieldHolder currentAccount = AccountLoginManager.getInstance().currentRequest;
		if ((AccountCache.accounts != null) && (AccountCache.accounts.length > 0)) {
			for (int i = AccountCache.accounts.length - 1; i >= 0; i--) {
				String accountName = "";
				String accountNumber = AccountCache.accounts[i][2];
				String accountType = AccountCache.accounts[i][0];
				if (AccountCache.accounts[i].length > 6) {
					accountName = AccountCache.accounts[i][6];
				}
				// Type "1" rows are skipped when margin is not supported; otherwise their name
				// gets 【融】.
				if (accountType.equals("1")) {
					if (!AppConfig.isSupportMargin()) {
						continue;
					}
					accountName = accountName + "【融】";
				}
				// When logged in, the row equal to the current account in both number and type is
				// left out, so the popup lists only accounts to switch to. For example, with
				// current number "123" and type 0, row ("0", …, "123") is dropped and row ("1", …,
				// "123") is kept.
				if ((AppConfig.isSupportMargin() || !TradeConstants.fundAccount.equals(accountNumber))
						&& (TradeSession.isLoginSuccess() && currentAccount != null
								&& (!currentAccount.text3.equals(accountNumber)
										|| !("" + currentAccount.count).equals(accountType))
								|| !TradeSession.isLoginSuccess())) {
					AccountItem item = new AccountItem();
					item.account = accountNumber;
					item.name = accountName;
					item.type = accountType;
					this.accountItems.add(item);
				}
			}
		}

		if (!TradeSession.isLoginSuccess()) {
			this.accountNameView.setText("未登录");
			this.accountView.setText("");
			return;
		}
		// Under flag 8606 with tradeType 1 the header shows the client name without the 【融】
		// suffix, whatever the current account's type.
		if ((AppConfig.getFlag() == 8606) && (TradeSession.tradeType == 1)) {
			accountNameView.setText(TradeConstants.clientName);
			if (protectAccount) {
				accountView.setText(NumberUtils.maskAccount(TradeConstants.fundAccount));
				return;
			}
			accountView.setText(TradeConstants.fundAccount);
			return;
		}
		if (currentAccount.count == 1) {
			accountNameView.setText(TradeConstants.clientName + "【融】");
		} else {
			accountNameView.setText(TradeConstants.clientName);
		}
		if (protectAccount) {
			accountView.setText(NumberUtils.maskAccount(TradeConstants.fundAccount));
			return;
		}
		accountView.setText(TradeConstants.fundAccount);
	}

	/**
	 * 判断删除还是添加自选股标志
	 */
	public final void refreshSelfSelect() {
		if (stockVo == null) {
			return;
		}
		// With grouping and one group, the tab toggles between add and delete. With several groups
		// it shows a neutral 自选 label, with the icon showing whether any group holds the stock.
		// Themes other than BLACK and WHITE leave the tab unchanged.
		switch (themeMode) {
		case BLACK:
			if (AppConfig.isSelfGrouping()) {
				if (SelfGroupManager.InstanceHolder.getInstance().isSingleGroup()) {
					if (SelfGroupManager.InstanceHolder.getInstance().containsStock(stockVo.getCode())) {
						zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_blackstyle);
						zxTabText.setText("删自选");
					} else {
						zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_blackstyle);
						zxTabText.setText("加自选");
					}
				} else {
					if (SelfGroupManager.InstanceHolder.getInstance().containsStock(stockVo.getCode())) {
						zxTabImage.setImageResource(R.drawable.self_stock_multiple_group_contain);
					} else {
						zxTabImage.setImageResource(R.drawable.self_stock_multiple_group_black);
					}
					zxTabText.setText("自选");
				}
			} else if (SelfSelectedStockManager.getInstance().exitSelfStock(stockVo.getCode())) {
				zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_blackstyle);
				zxTabText.setText("删自选");
			} else {
				zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_blackstyle);
				zxTabText.setText("加自选");
			}
			zxTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			break;
		case WHITE:
			if (AppConfig.isSelfGrouping()) {
				if (SelfGroupManager.InstanceHolder.getInstance().isSingleGroup()) {
					if (SelfGroupManager.InstanceHolder.getInstance().containsStock(stockVo.getCode())) {
						zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_whitestyle);
						zxTabText.setText("删自选");
					} else {
						zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_whitestyle);
						zxTabText.setText("加自选");
					}
				} else {
					if (SelfGroupManager.InstanceHolder.getInstance().containsStock(stockVo.getCode())) {
						zxTabImage.setImageResource(R.drawable.self_stock_multiple_group_contain);
					} else {
						zxTabImage.setImageResource(R.drawable.self_stock_multiple_group_white);
					}
					zxTabText.setText("自选");
				}
			} else if (SelfSelectedStockManager.getInstance().exitSelfStock(stockVo.getCode())) {
				zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfdel_whitestyle);
				zxTabText.setText("删自选");
			} else {
				zxTabImage.setImageResource(R.drawable.stockchart_bottom_tab_selfadd_whitestyle);
				zxTabText.setText("加自选");
			}
			zxTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			break;
		default:
			break;
		}
	}

	/**
	 * Runs once, when the more popup is first built. Later changes to the stock do not rebuild the
	 * menu.
	 */
	private void loadMoreMenu() {
		this.moreMenuNames = getResources().getStringArray(R.array.stock_bottom_more_menu);
		// 将大盘设置从菜单中去掉
		if (!stockVo.isHS() && AppConfig.getFlag() == 8662 || !getResources().getBoolean(R.bool.isSupportYoupin)) {
			boolean hasDpsz = false;
			for (int i = 0; i < moreMenuNames.length; i++) {
				if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
					hasDpsz = true;
				}
			}
			if (hasDpsz) {
				String[] menu = new String[moreMenuNames.length - 1];
				int j = 0;
				for (int i = 0; i < moreMenuNames.length; i++) {
					if (!moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
						menu[j] = moreMenuNames[i];
						j++;
					}
				}
				moreMenuNames = menu;
			}
		}
		// Row 0 holds the black-theme icons and row 1 the white-theme icons. A name with no match
		// here keeps the resource id 0.
		moreIcons = new int[2][moreMenuNames.length];
		for (int i = 0; i < moreMenuNames.length; i++) {
			if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_menu_share))) {
				moreIcons[0][i] = R.drawable.icon_share_black;
				moreIcons[1][i] = R.drawable.icon_share_white;
			} else if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_menu_yujing))) {
				moreIcons[0][i] = R.drawable.icon_yujing_black;
				moreIcons[1][i] = R.drawable.icon_yujing_white;
			} else if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_menu_xzzg))) {
				moreIcons[0][i] = R.drawable.icon_robot_black;
				moreIcons[1][i] = R.drawable.icon_robot_white;
			} else if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_menu_tzzm))) {
				moreIcons[0][i] = R.drawable.icon_tjzzm_black;
				moreIcons[1][i] = R.drawable.icon_tjzzm_white;
			} else if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_menu_hf))) {
				moreIcons[0][i] = R.drawable.icon_hf_black;
				moreIcons[1][i] = R.drawable.icon_hf_white;
			} else if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_cssz))) {
				moreIcons[0][i] = R.drawable.icon_cssz_light;
				moreIcons[1][i] = R.drawable.icon_cssz_light;
			} else if (moreMenuNames[i].equals(getResources().getString(R.string.stock_bottom_more_dpsz))) {
				moreIcons[0][i] = R.drawable.icon_set_black;
				moreIcons[1][i] = R.drawable.icon_set_white;
			}
		}
	}

	/**
	 * The idle monitor and the network manager are shared instances, so the lock listener is
	 * cleared and the network listener and self-select receiver are removed to stop them calling a
	 * detached widget.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		IdleMonitor.getInstance(getContext()).lockListener = null;
		NetworkManager.getInstance().removeListener(this);
		this.context.unregisterReceiver(accountReceiver);
	}

	/**
	 * Reached when logged in with tradeType 1 on kind 10 or 11. Continuing opens plain buy, mode
	 * 9, for the buy tab and plain sell, mode 10, for any other id.
	 */
	private void showCreditWarning(final int id) {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("提示信息");
		dialog.content = "当前为信用账号，下单可能不成功。";
		dialog.setConfirmButton("继续", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				enterTradeMode(id == R.id.btn_buy ? 9 : 10);
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
	}

	/**
	 * Serves every view registered with this widget: the bar tabs, the order form buttons, the
	 * account popup's add row and the share popup rows.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.ll_dpindex) {
			this.dpIndexFrame.switchIndex();
			return;
		}
		if (i == R.id.trade_account_layout) {
			// Built once. Under flag 8650 the add-account row is hidden, and an empty account list
			// shows no popup at all.
			if (this.accountPopup == null) {
				this.accountPopup = new PopupWindow(this.context);
				this.accountPopup.setWidth(-2);
				this.accountPopup.setHeight(-2);
				this.accountPopup.setFocusable(true);
				this.accountPopup.setBackgroundDrawable(new ColorDrawable(0));
				this.accountPopupLayout = ((RelativeLayout) inflate(getContext(),
						R.layout.fest_trade_accout_pop_layout, null));
				this.accountList = ((ListView) this.accountPopupLayout.findViewById(R.id.trade_title_list));
				this.entrustSetLayout = this.accountPopupLayout.findViewById(R.id.entrust_set_layout);
				if (AppConfig.getFlag() == 8650) {
					this.entrustSetLayout.setVisibility(View.GONE);
				}
				this.entrustSetText = ((TextView) this.accountPopupLayout.findViewById(R.id.trade_entrust_set));
				this.entrustAddImage = ((ImageView) this.accountPopupLayout.findViewById(R.id.entrust_add_image));
				this.deliverView = this.accountPopupLayout.findViewById(R.id.deliver);
				this.entrustSetText.setText("添加账户");
				this.entrustAddImage.setVisibility(View.VISIBLE);
				this.accountAdapter = new AccountAdapter(getContext());
				this.accountList.setAdapter(this.accountAdapter);
				this.accountPopup.setContentView(this.accountPopupLayout);
				this.entrustSetLayout.setOnClickListener(this);
				this.accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						AccountItem item = StockBottomFastWidget.this.accountItems.get(position);
						StockBottomFastWidget.this.switchAccount(false, item.type, item.account);
						if (StockBottomFastWidget.this.accountPopup.isShowing()) {
							StockBottomFastWidget.this.accountPopup.dismiss();
						}
					}
				});
			}
			if ((AppConfig.getFlag() != 8650) || (this.accountItems.size() != 0)) {
				this.accountList.invalidate();
				// The list shows at most 5 rows, and the divider above the add row is hidden when
				// there are none.
				int count = this.accountAdapter.getCount();
				if (count > 5) {
					count = 5;
				}
				if (count == 0) {
					this.deliverView.setVisibility(View.GONE);
				} else {
					this.deliverView.setVisibility(View.VISIBLE);
				}
				switch (themeMode) {
				case BLACK:
					accountList.setDivider(new ColorDrawable(getResources().getColor(R.color.trade_list_pressed)));
					deliverView.setBackgroundResource(R.color.trade_list_pressed);
					accountList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
					accountPopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
					break;
				case WHITE:
					accountList.setDivider(new ColorDrawable(getResources()
							.getColor(R.color.theme_white_stock_bottom_divide_line4)));
					deliverView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
					accountList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
					accountPopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
					break;
				default:
					break;
				}

				if (this.accountPopup.isShowing()) {
					this.accountPopup.dismiss();
					return;
				}
				// The y offset lifts the popup above the account area. Outside flag 8650 it adds
				// one more item_height for the visible add row. For example, with item_height 48
				// and 3 accounts it is -144 - 48 - 64 = -256.
				this.accountList.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height)
						* count;
				if (AppConfig.getFlag() == 8650) {
					this.accountPopup.showAsDropDown(this.tradeAccountLayout, 0,
							-this.accountList.getLayoutParams().height
									- (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
					return;
				}
				this.accountPopup.showAsDropDown(this.tradeAccountLayout, 0,
						-this.accountList.getLayoutParams().height
								- (int) getResources().getDimension(R.dimen.item_height)
								- (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
			}
			return;
		}
		if (i == R.id.entrust_set_layout) {
			switchAccount(true, null, null);
			if (this.accountPopup.isShowing()) {
				this.accountPopup.dismiss();
			}
		} else if (i == R.id.btn_buy) {
			// With a tradeType 1 login, kinds other than 10 and 11 choose collateral or financing
			// orders in a popup, while kinds 10 and 11 first show the credit warning.
			if (TradeSession.isLoginSuccess() && TradeSession.tradeType == 1) {
				if (!isMarketTypeTen() && !isMarketTypeEleven()) {
					showBuyPopup();
					return;
				}
				showCreditWarning(i);
				return;
			}
			if (TradeSession.isLoginSuccess() && TradeSession.tradeType == 0) {
				if (!isMarketTypeTen() && !isMarketTypeEleven()) {
					enterTradeMode(1);
					return;
				}
				enterTradeMode(9);
				return;
			}
			// Java reads this as (three-board support and kind 10) or kind 11. Both this branch
			// and the next open code 0, so only kind 10 without that support reaches code 34.
			if (AppConfig.isSupportNewThreeBan() && isMarketTypeTen() || isMarketTypeEleven()) {
				TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 0);
				return;
			}
			if (!isMarketTypeTen() && !isMarketTypeEleven()) {
				TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 0);
				return;
			}
			TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 34);
		} else if (i == R.id.btn_sell) {
			if (TradeSession.isLoginSuccess() && TradeSession.tradeType == 1) {
				if (!isMarketTypeTen() && !isMarketTypeEleven()) {
					showSellPopup();
					return;
				}
				showCreditWarning(i);
				return;
			}
			if (TradeSession.isLoginSuccess() && TradeSession.tradeType == 0) {
				if (!isMarketTypeTen() && !isMarketTypeEleven()) {
					enterTradeMode(2);
					return;
				}
				enterTradeMode(10);
				return;
			}
			// Works like the buy test above. Kind 11 returns here, so the later isMarketTypeTen
			// check catches only kind 10 without three-board support, which opens code 35.
			if (AppConfig.isSupportNewThreeBan() && isMarketTypeTen() || isMarketTypeEleven()) {
				TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 1);
				return;
			}
			if (isMarketTypeTen()) {
				TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 35);
				return;
			}
			TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 1);
		} else if (i == R.id.btn_cancel) {
			if (isMarketTypeTen() && !AppConfig.isSupportNewThreeBan()) {
				TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 36);
				return;
			}
			TradeSession.openTrade(this.context, 1, this.stockVo.getCode().substring(2), 2);
		} else if (i == R.id.img_close) {
			if (null != tradeViewListener) {
				tradeViewListener.onTradeViewChanged(false);
			}
			// Binding first ensures tradeContentLayout is non-null before it is hidden, even if
			// the form was never opened.
			if (this.tradeContentLayout == null) {
				bindViews(this.rootView);
			}
			this.tradeContentLayout.setVisibility(View.GONE);
			this.festMenuLayout.setVisibility(View.VISIBLE);
		} else if (i == R.id.img_price_down) {
			if ((this.priceEdit.getText().toString() != null) && (!this.priceEdit.getText().toString().equals(""))) {
				double d = NumberUtils.toDouble(this.priceEdit.getText().toString());
				// In repo sell mode the step is 0.005 when marketType is "3" and 0.001 otherwise,
				// and results at or below 0 become "0". For example, "1.000" with the 0.005 step
				// gives "0.995".
				if ((this.isCreditSupport) && (this.tradeMode == 2)) {
					if (d > 0.0D) {
						if ("3".equals(this.marketType)) {
							float steppedPrice = Functions.toFloat(DrawUtils.formatDecimal(d - 0.005D, "0.000"));
							this.priceEdit.setText((steppedPrice <= 0.0F) ? "0" : String.valueOf(steppedPrice));
							return;
						}
						float steppedPrice = Functions.toFloat(DrawUtils.formatDecimal(d - 0.001D, "0.000"));
						this.priceEdit.setText((steppedPrice <= 0.0F) ? "0" : String.valueOf(steppedPrice));
						return;
					}
					this.priceEdit.setText("0");
					return;
				}
				// The other modes step by 0.001 or 0.01 by decimalLen, and only when the price is
				// above one step. So "10.00" becomes "9.99" and "0.01" becomes "0".
				if ((d > 0.001D) && (this.decimalLen == 3)) {
					this.priceEdit.setText(DrawUtils.formatDecimal(d - 0.001D, "0.000"));
					return;
				}
				if ((d > 0.01D) && (this.decimalLen == 2)) {
					this.priceEdit.setText(DrawUtils.formatDecimal(d - 0.01D, "0.00"));
					return;
				}
				this.priceEdit.setText("0");
			}
		} else if (i == R.id.img_price_up) {
			if ((this.priceEdit.getText().toString() != null) && (!this.priceEdit.getText().toString().equals(""))) {
				double d = NumberUtils.toDouble(this.priceEdit.getText().toString());
				if ((this.isCreditSupport) && (this.tradeMode == 2)) {
					if ("3".equals(this.marketType)) {
						this.priceEdit.setText(DrawUtils.formatDecimal(d + 0.005D, "0.000"));
						return;
					}
					this.priceEdit.setText(DrawUtils.formatDecimal(d + 0.001D, "0.000"));
					return;
				}
				if (this.decimalLen == 3) {
					this.priceEdit.setText(DrawUtils.formatDecimal(d + 0.001D, "0.000"));
					return;
				}
				this.priceEdit.setText(DrawUtils.formatDecimal(d + 0.01D, "0.00"));
				return;
			}
			// An empty price field starts from one step, for example "0.01" when decimalLen is 2.
			if ((this.isCreditSupport) && (this.tradeMode == 2)) {
				if ("3".equals(this.marketType)) {
					this.priceEdit.setText("0.005");
					return;
				}
				this.priceEdit.setText("0.001");
				return;
			}
			if (this.decimalLen == 3) {
				this.priceEdit.setText("0.001");
				return;
			}
			this.priceEdit.setText("0.01");
		} else if (i == R.id.ll_zt) {
			// The limit view holds "--" when the reply had no usable price, so only a real price
			// is copied. The cursor is moved to the end.
			if (!this.limitUpView.getText().toString().equals("")
					&& !this.limitUpView.getText().toString().equals("--")) {
				this.priceEdit.setText(this.limitUpView.getText().toString());
				this.priceEdit.setSelection(this.limitUpView.getText().toString().length());
			}
		} else if (i == R.id.ll_dt) {
			if (!this.limitDownView.getText().toString().equals("")
					&& !this.limitDownView.getText().toString().equals("--")) {
				this.priceEdit.setText(this.limitDownView.getText().toString());
				this.priceEdit.setSelection(this.limitDownView.getText().toString().length());
			}
		} else if (i == R.id.btn_qc) {
			if ((this.maxQuantity != null) && (!this.maxQuantity.equals(""))) {
				// Outside credit mode and outside transferable kind 10 or 11, buy modes round the
				// full quantity down to a multiple of 100, so 1234 gives 1200. Sell modes use it
				// whole.
				if (!isCreditMode() && (!isMarketTypeTen() && !isMarketTypeEleven() || !isTransferable())) {
					if ((this.tradeMode != 2) && (this.tradeMode != 6) && (this.tradeMode != 10)) {
						int k = Integer.parseInt(this.maxQuantity);
						this.countEdit.setText("" + k / 100 * 100);
						return;
					}
					this.countEdit.setText(this.maxQuantity);
					return;
				}
				this.countEdit.setText(this.maxQuantity);
			}
		} else if (i == R.id.btn_bc) {
			if ((this.maxQuantity != null) && (!this.maxQuantity.equals(""))) {
				int m = NumberUtils.toInt(this.maxQuantity);
				if (isCreditMode()) {
					this.countEdit.setText("" + limitBuyQuantity(m, 2));
					return;
				}
				// Outside credit mode and outside transferable kind 10 or 11, half of the quantity
				// is rounded down to whole hundreds: 1234 / 200 * 100 = 600. The third button
				// below gives 1234 / 300 * 100 = 400.
				if (!isMarketTypeTen() && !isMarketTypeEleven() || !isTransferable()) {
					this.countEdit.setText("" + m / 200 * 100);
					return;
				}
				this.countEdit.setText("" + limitSellQuantity(m, 2));
			}
		} else if (i == R.id.btn_sc) {
			if ((this.maxQuantity != null) && (!this.maxQuantity.equals(""))) {
				int n = NumberUtils.toInt(this.maxQuantity);
				if (isCreditMode()) {
					this.countEdit.setText("" + limitBuyQuantity(n, 3));
					return;
				}
				if (!isMarketTypeTen() && !isMarketTypeEleven() || !isTransferable()) {
					this.countEdit.setText("" + n / 300 * 100);
					return;
				}
				this.countEdit.setText("" + limitSellQuantity(n, 3));
			}
		} else if (i == R.id.btn_entrust) {
			showEntrustConfirm();
		} else if (i == R.id.btn_zx) {
			// With grouping and one group the tab adds or removes the stock directly, refusing
			// when the group is full. With several groups it opens the group manager. Without
			// grouping, the add toast appears only when addSelfStock returns true.
			if (AppConfig.isSelfGrouping()) {
				if (SelfGroupManager.InstanceHolder.getInstance().isSingleGroup()) {
					if (SelfGroupManager.InstanceHolder.getInstance().containsStock(stockVo.getCode())) {
						SelfGroupManager.InstanceHolder.getInstance().removeStock(stockVo.getCode());
						showCenterToast("删除自选股成功");
					} else if (SelfGroupManager.InstanceHolder.getInstance().isGroupFull()) {
						showToast(getResources().getString(R.string.self_group_first_max_tip));
					} else {
						SelfGroupManager.InstanceHolder.getInstance().addStock(stockVo.getCode(), stockVo.getName());
						showCenterToast("加入自选股成功");
					}
					refreshSelfSelect();
					return;
				}
				SelfGroupStockManage.start(getContext(), stockVo.getCode(), stockVo.getName());
				return;
			}
			if (SelfSelectedStockManager.getInstance().exitSelfStock(stockVo.getCode())) {
				SelfSelectedStockManager.getInstance().removeSelfStock(stockVo.getCode());
				showCenterToast("删除自选股成功");
			} else if (SelfSelectedStockManager.getInstance().addSelfStock(stockVo.getCode(), stockVo.getName())) {
				showCenterToast("加入自选股成功");
			}
			refreshSelfSelect();
		} else if (i == R.id.btn_more) {
			if (this.morePopup == null) {
				this.morePopup = new PopupWindow(this.context);
				this.morePopup.setWidth(-2);
				this.morePopup.setHeight(-2);
				this.morePopup.setFocusable(true);
				this.morePopup.setBackgroundDrawable(new ColorDrawable(0));
				this.morePopupLayout = ((RelativeLayout) inflate(getContext(), R.layout.fest_trade_buyorsell_pop_layout, null));
				this.moreList = ((ListView) this.morePopupLayout.findViewById(R.id.trade_list));
				this.moreList.setDivider(null);
				this.loadMoreMenu();
				this.moreMenuAdapter = new OrderMenuAdapter(this.context);
				this.moreMenuAdapter.names = this.moreMenuNames;
				this.moreMenuAdapter.icons = this.moreIcons;
				this.moreList.setAdapter(this.moreMenuAdapter);
				this.morePopup.setContentView(morePopupLayout);
				this.moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows are matched by their label string. Labels without a branch here
						// only close the popup.
						String menuName = StockBottomFastWidget.this.moreMenuNames[position];
						if (menuName.equals(getResources().getString(R.string.stock_bottom_more_menu_share))) {
							showSharePopup();
						} else if (menuName.equals(getResources().getString(R.string.stock_bottom_more_menu_yujing))) {
							openWarnScreen();
						} else if (menuName.equals(getResources().getString(R.string.stock_bottom_more_menu_hf))) {
							toggleTheme();
						} else if (menuName.equals(getResources().getString(R.string.stock_bottom_more_cssz))) {
							openKlineSetting();
						}
						if (StockBottomFastWidget.this.morePopup.isShowing()) {
							StockBottomFastWidget.this.morePopup.dismiss();
						}
					}
				});
			}
			switch (themeMode) {
			case BLACK:
				moreList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_black));
				morePopupLayout.setBackgroundResource(R.drawable.popshow_bg_black);
				break;
			case WHITE:
				moreList.setSelector(getResources().getDrawable(R.drawable.bg_fest_trade_menu_tab_menu_white));
				morePopupLayout.setBackgroundResource(R.drawable.popshow_bg_white);
				break;
			default:
				break;
			}
			if (morePopup.isShowing()) {
				morePopup.dismiss();
				return;
			}
			this.moreList.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_height)
					* this.moreMenuNames.length;
			int left = (this.moreList.getLayoutParams().width - this.moreLayout.getWidth()) / 2;
			this.morePopup.showAsDropDown(this.moreLayout, -left, -this.moreList.getLayoutParams().height
					- (int) getResources().getDimension(R.dimen.item_height) / 3 * 4);
		} else if (i == R.id.btn_yj) {
			openWarnScreen();
		} else if (i == R.id.btn_refresh) {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		} else if (i == R.id.btn_share) {
			showSharePopup();
		} else if (i == R.id.btn_hf) {
			toggleTheme();
		} else if (i == R.id.btn_sm) {
			new DisclaimerDialog(getContext()).show();
		} else if (i == R.id.shareWeixing) {
			// Both share rows route page 5037, and the "friend" extra tells them apart.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("friend", false);
			bundle.putBoolean("current", true);
			intent.putExtras(bundle);
			PageRouter.resolveIntent(new PageRequest(context, intent, 5037));
		} else if (i == R.id.sharePengyou) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("friend", true);
			bundle.putBoolean("current", true);
			intent.putExtras(bundle);
			PageRouter.resolveIntent(new PageRequest(context, intent, 5037));
		} else if (i != R.id.shareWeiBo && i == R.id.cancelView) {
			showSharePopup();
		}
	}

	/**
	 * Flips between the two themes. It stores the choice in AppConfig2 and saves it as 1 (white)
	 * or 0 (black) under "dzh_look_face". It then tells the face listener and recolours the status
	 * bar.
	 */
	public final void toggleTheme() {
		AppDatabase appDatabase = AppDatabase.getInstance();
		if (this.themeMode == LookFace.BLACK) {
			AppConfig2.getInstance().lookFace = LookFace.WHITE;
			appDatabase.saveInt("dzh_look_face", 1);
			appDatabase.releaseResources();
			themeMode = LookFace.WHITE;
		} else {
			AppConfig2.getInstance().lookFace = LookFace.BLACK;
			appDatabase.saveInt("dzh_look_face", 0);
			appDatabase.releaseResources();
			themeMode = LookFace.BLACK;
		}

		if (this.faceChangeListener != null) {
			faceChangeListener.onFaceChanged(themeMode);
		}

		if (themeMode == LookFace.BLACK) {
			StatusBarUtil.setStatusBarColor(AppContext.getInstance().getCurrentActivity(),
					getResources().getColor(R.color.theme_black_head_bg_color));
			return;
		}
		StatusBarUtil.setStatusBarColor(AppContext.getInstance().getCurrentActivity(),
				getResources().getColor(R.color.theme_white_head_bg_color));
	}

	/**
	 * One lazily created dialog, shared by selectAccount, onSuccess2, onResult and onReset.
	 */
	final Dialog getChangingAccountDialog() {
		if (this.changingAccountDialog == null) {
			this.changingAccountDialog = new Dialog(this.context,
					android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			this.changingAccountDialog.setContentView(R.layout.trade_relogin_dialog);
			this.changingAccountDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			this.changingAccountDialog.setCancelable(true);
		}
		return this.changingAccountDialog;
	}

	/**
	 * Logged in, adding opens TradeLogin with clearaccount and switching calls selectAccount.
	 * Logged out, both open the login screen: adding clears the session first, and switching
	 * passes the account and entrust mode in navBundle. The method always returns true.
	 */
	public final boolean switchAccount(boolean addAccount, String accountType, String account) {
		if (TradeSession.isLoginSuccess()) {
			if (addAccount) {
				MallManager.getInstance().setFinishing(true);
				Bundle bundle = new Bundle();
				bundle.putBoolean("clearaccount", true);
				bundle.putInt("type", TradeSession.tradeType);
				MallManager.getInstance().navBundle = bundle;
				Intent intent = new Intent(this.context, TradeLogin.class);
				intent.putExtras(bundle);
				this.context.startActivity(intent);
			} else {
				selectAccount(account, accountType);
			}
		} else if (addAccount) {
			TradeSession.clearSession();
			MallManager.getInstance().setFinishing(true);
			Bundle bundle = new Bundle();
			bundle.putBoolean("clearaccount", true);
			MallManager.getInstance().navBundle = bundle;
			TradeSession.openLogin(this.context, 0);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("account", account);
			bundle.putInt("entrust_mode", Functions.toInt(accountType));
			MallManager.getInstance().navBundle = bundle;
			TradeSession.openLogin(this.context, 0);
		}
		return true;
	}

	private void selectAccount(String account, String clazz) {
		// An empty account returns before the session is cleared, so the current login survives.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		TradeSession.clearSession();
		ArrayList<FieldHolder> pendingAccounts = AccountLoginManager.getInstance().pendingRequests;
		if ((pendingAccounts != null) && (pendingAccounts.size() > 0)) {
			for (final FieldHolder holder : pendingAccounts) {
				// Looks for a pending login whose account number and type match. When one is
				// found, the switch logs in again in place, and the result arrives through onReset
				// or onResult.
				if ((holder.text3.equals(account)) && (holder.text3.equals(account))
						&& (("" + holder.count).equals(clazz))) {
					getChangingAccountDialog().show();
					// With certificate login, the switch waits for a verified certificate. The
					// progress dialog is already showing until onSuccess2 or onResult closes it.
					if (AppConfig.isSmCertLogin()) {
						AccountLoginManager.getInstance().verifySmcert(new AccountLoginManager.SessionCallback() {
							@Override
							public void onSuccess() {
								AccountLoginManager.getInstance().startLogin(StockBottomFastWidget.this,
										holder);
							}

							@Override
							public void onFailure() {
								onResult(0);
							}
						}, false);
						return;
					}
					AccountLoginManager.getInstance().startLogin(this, holder);
					return;
				}
			}
		}
		// No pending login matched, so the login screen opens prefilled through navBundle.
		refreshAccountInfo();
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putInt("entrust_mode", Functions.toInt(clazz));
		MallManager.getInstance().navBundle = bundle;
		TradeSession.openLogin(this.context, 0);
	}

	/**
	 * Called after a successful switch (through onReset). It closes the progress dialog and
	 * refreshes the shown account.
	 */
	public final void onSuccess2() {
		getChangingAccountDialog().cancel();
		showToast("切换账号成功。");
		refreshAccountInfo();
		MallManager.getInstance().setFinishing(true);
	}

	/**
	 * Failure path of an in-place switch: the dialog closes and the header is rebuilt from the
	 * cleared session.
	 */
	@Override
	public final void onResult(int resultCode) {
		getChangingAccountDialog().cancel();
		refreshAccountInfo();
		showToast("切换账号失败，需要重新登陆。");
	}

	/**
	 * Retries the shareholder query only when no shareholder is known yet, for example after a
	 * reset, and once the order form's views exist.
	 */
	@Override
	public final void onHide() {
		if (this.shareholderCode == null && this.tradeContentLayout != null) {
			requestShareInfo();
		}
	}

	/**
	 * Without a context no toast is built.
	 */
	public final void showToast(String message) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One Toast with a custom TextView is reused. Its background is chosen again on each call, so
	 * a theme change applies to the next message.
	 */
	private void showCenterToast(String message) {
		if ((this.simpleToast == null) || (this.toastTextView == null)) {
			this.simpleToast = new Toast(getContext());
			this.simpleToast.setGravity(Gravity.CENTER, 0, 0);
			this.simpleToast.setDuration(Toast.LENGTH_SHORT);
			this.toastTextView = new TextView(getContext());
			this.toastTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.toastTextView.setPadding(
					(int) getResources().getDimension(R.dimen.dip20),
					(int) getResources().getDimension(R.dimen.dip10),
					(int) getResources().getDimension(R.dimen.dip20),
					(int) getResources().getDimension(R.dimen.dip10));
			this.toastTextView.setGravity(Gravity.CENTER);
			this.toastTextView.setTextColor(Color.WHITE);
			this.toastTextView.setBackgroundColor(-9736333);
			this.simpleToast.setView(this.toastTextView);
		}
		if ((themeMode != null) && (themeMode == LookFace.WHITE)) {
			this.toastTextView.setBackgroundColor(-664047757);
		} else {
			this.toastTextView.setBackgroundColor(-668652227);
		}
		this.toastTextView.setText(message);
		this.simpleToast.show();
	}

	/**
	 * Turns a fixed-point integer into a decimal string with `decimals` digits after the point. The
	 * sign is dropped and 0 becomes "--". Zeros are padded on the left until there is at least one
	 * digit before the point. Examples: (12345, 2) gives "123.45", (5, 2) gives "0.05", (-5, 2)
	 * gives "0.05" and (12345, 0) gives "12345".
	 */
	private static String formatFixed(int value, int decimals) {
		if (value == 0) {
			return "--";
		}
		String digits;
		// The loop body is empty; the update clause alone prepends "0" until the length exceeds
		// decimals.
		for (digits = String.valueOf(Math.abs(value)); digits.length() <= decimals; digits = "0" + digits) {
		}
		if (decimals == 0) {
			return digits;
		}
		return digits.substring(0, digits.length() - decimals) + "." + digits.substring(digits.length() - decimals);
	}

	/**
	 * These four methods hand request bookkeeping to requestAdapter, so replies come back through
	 * it into handleResponse.
	 */
	@Override
	public void registRequestListener(RequestHandle handle) {
		requestAdapter.registRequestListener(handle);
	}

	@Override
	public void sendRequest(RequestHandle handle) {
		requestAdapter.sendRequest(handle);
	}

	@Override
	public void removeRequest(RequestHandle handle) {
		requestAdapter.removeRequest(handle);
	}

	@Override
	public void setAutoRequest(RequestHandle handle) {
		requestAdapter.setAutoRequest(handle);
	}

	/**
	 * Requires a matched shareholder and both fields filled. The dialog and its listeners are
	 * built once; each call refills the texts and recomputes the protocol area.
	 */
	private void showEntrustConfirm() {
		if ((shareholderAccount == null) || (shareholderCode == null)) {
			showToast("未匹配到股东账号，无法进行交易。");
			return;
		}
		if ((countEdit.getText().toString().length() == 0) || (priceEdit.getText().toString().length() == 0)) {
			showToast("委托价格跟数量必须全部填写。");
			return;
		}
		if (entrustConfirmDialog == null) {
			entrustConfirmDialog = new Dialog(this.context);
			View dialogView = LayoutInflater.from(this.context).inflate(R.layout.fest_trade_entrust_confirm_dialog, null);
			entrustConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			entrustConfirmDialog.getWindow().setContentView(dialogView);
			confirmTitleView = ((TextView) dialogView.findViewById(R.id.tv_title));
			confirmAccountView = ((TextView) dialogView.findViewById(R.id.tv_account));
			confirmNameView = ((TextView) dialogView.findViewById(R.id.tv_stockname));
			confirmCodeView = ((TextView) dialogView.findViewById(R.id.tv_stockcode));
			confirmCountView = ((TextView) dialogView.findViewById(R.id.tv_count));
			confirmPriceView = ((TextView) dialogView.findViewById(R.id.tv_price));
			confirmActualDayView = ((TextView) dialogView.findViewById(R.id.tv_actual_day));
			confirmEntrustButton = ((Button) dialogView.findViewById(R.id.btn_entrust));
			cancelButton = ((Button) dialogView.findViewById(R.id.btn_cancel));
			nationalDebtLayout = ((LinearLayout) dialogView.findViewById(R.id.lay_nationalDebt));
			hintView = (TextView) dialogView.findViewById(R.id.tv_hint);
			protocolContainer = (FrameLayout) dialogView.findViewById(R.id.flInsideContent);
			confirmEntrustButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!protocolChecked) {
						showAlert("提示", "请阅读协议并打勾");
						return;
					}
					// The LOF risk dialog is shown only in mode 1 with needRiskNotice and both
					// config flags on. Accepting it submits the evaluation and continues with
					// riskFlag "1"; any other case continues with null.
					if ((needRiskNotice) && (AppConfig.isSupportLofFundDetails()) && (AppConfig.isSupportGeneralEntrustLofFundDetails())
							&& (StockBottomFastWidget.this.tradeMode == 1)) {
						if (StockBottomFastWidget.this.riskTipHelper == null) {
							StockBottomFastWidget.this.riskTipHelper = new LofFundDialog(
									(Activity) StockBottomFastWidget.this.context);
						}
						StockBottomFastWidget.this.riskTipHelper.show(
								StockBottomFastWidget.this.stockNameView.getText().toString(),
								StockBottomFastWidget.this.stockCodeView.getText().toString(),
								new BaseDialog.DialogListener() {
									@Override
									public void onListener() {
										AppropriatenessManager.getInstance().submitEvaluation(
												StockBottomFastWidget.this.stockCodeView.getText().toString(),
												StockBottomFastWidget.this.stockNameView.getText().toString(),
												"1", "1", StockBottomFastWidget.this.shareholderCode,
												TradeConstants.fundAccount, TradeConstants.clientName);
										StockBottomFastWidget.this.handleRiskCheck("1");
									}
								});
						return;
					}
					StockBottomFastWidget.this.handleRiskCheck(null);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StockBottomFastWidget.this.entrustConfirmDialog.dismiss();
				}
			});
		}
		// Java reads this as (neither mode 1 nor 5) or not a protocol account, so only modes 1 and
		// 5 on a protocol account reach the tip.
		if ((tradeMode != 1) && (tradeMode != 5) || !isProtocolAccount()) {
			this.protocolContainer.setVisibility(View.GONE);
			this.hintView.setVisibility(View.GONE);
		} else {
			// A non-empty String tip is shown as plain hint text. A four-part String[] supplies
			// the title, the content, the required flag and the must-sign flag, where "1" means
			// true for both flags.
			Object tip = TradeSession.getKcbkzzTip(AppContext.getInstance().getCurrentActivity());
			if ((tip instanceof String) && (!TextUtils.isEmpty((String) tip))) {
				hintView.setVisibility(View.VISIBLE);
				hintView.setText((String) tip);
			} else if (tip instanceof String[]) {
				String[] tipParts = (String[]) tip;
				if (tipParts.length == 4) {
					protocolTitle = tipParts[0];
					protocolContent = tipParts[1];
					protocolRequired = tipParts[2].equals("1");
					protocolMustSign = tipParts[3].equals("1");
					protocolContainer.setVisibility(View.VISIBLE);
					View view = LayoutInflater.from(AppContext.getInstance().getCurrentActivity()).inflate(
							R.layout.protocol_check_item, null);
					protocolContainer.removeAllViews();
					protocolContainer.addView(view);
					// The title must contain both 《 and 》. A prefix string is added, and the
					// clickable span runs from 《 through 》 inclusive; tapping it shows the
					// protocol content in an alert.
					if ((!TextUtils.isEmpty(protocolTitle)) && (!TextUtils.isEmpty(protocolContent))
							&& protocolTitle.contains("《") && protocolTitle.contains("》")) {
						protocolTitle = getResources().getString(R.string.kcbkzz_title_startpart) + protocolTitle;
						final String protocolName = protocolTitle.substring(protocolTitle.indexOf("《"),
								protocolTitle.indexOf("》"));
						SpannableString ss = new SpannableString(protocolTitle);
						int start = ss.toString().indexOf("《");
						int end = ss.toString().indexOf("》") + 1;
						// 点击书名号内的协议名称时显示协议内容
						ss.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								showAlert(protocolName, protocolContent);
							}
						}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						TextView hintLabel = (TextView) view.findViewById(R.id.tv_hint);
						final ImageView checkImage = (ImageView) view.findViewById(R.id.img_check);
						// A protocol that must be signed starts unchecked, which blocks the
						// confirm button until the check image is tapped. Each tap toggles the
						// flag and its on or off image.
						if (this.protocolMustSign) {
							this.protocolChecked = false;
							checkImage.setVisibility(View.VISIBLE);
							checkImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									StockBottomFastWidget.this.protocolChecked = !StockBottomFastWidget.this.protocolChecked;
									checkImage.setBackgroundResource(StockBottomFastWidget.this.protocolChecked
											? R.drawable.popup_btn_right_on : R.drawable.popup_btn_right_off);
								}
							});
						}
						hintLabel.setText(ss);
						hintLabel.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			}
		}
		confirmAccountView.setText(shareholderAccount);
		confirmNameView.setText(stockVo.getName());
		confirmCodeView.setText(stockVo.getCode().substring(2));
		confirmCountView.setText(countEdit.getText().toString());
		confirmPriceView.setText(priceEdit.getText().toString());
		if (this.isCreditSupport) {
			this.nationalDebtLayout.setVisibility(View.VISIBLE);
			// An actualDays of 0 is shown as "--".
			String days = this.actualDays == 0 ? "--" : String.valueOf(this.actualDays);
			this.confirmActualDayView.setText(days + "天");
		} else {
			this.nationalDebtLayout.setVisibility(View.GONE);
		}
		String title = "";
		String buttonText = "";

		// The title and button text follow the mode. Modes outside these branches leave both
		// empty.
		if ((tradeMode == 1) || (tradeMode == 9)) {
			title = "委托买入确认";
			buttonText = "确认买入";
		} else if ((tradeMode == 2) || (tradeMode == 10)) {
			title = "委托卖出确认";
			buttonText = "确认卖出";
		} else if (tradeMode == 5) {
			title = "担保品买入确认";
			buttonText = "确认买入";
		} else if (tradeMode == 6) {
			title = "担保品卖出确认";
			buttonText = "确认卖出";
		} else if (tradeMode == 7) {
			title = "融资买入确认";
			buttonText = "确认买入";
		} else if (tradeMode == 8) {
			title = "融券卖出确认";
			buttonText = "确认卖出";
		}

		if ((tradeMode == 1) || (tradeMode == 5) || (tradeMode == 7) || (tradeMode == 9)) {
			confirmEntrustButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			confirmEntrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
		} else {
			confirmEntrustButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			confirmEntrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
		}

		this.confirmTitleView.setText(title);
		this.confirmEntrustButton.setText(buttonText);
		this.entrustConfirmDialog.show();
	}

	/**
	 * Shows a simple dialog with only a confirm button, and only when the current activity is
	 * attached.
	 */
	protected static void showAlert(String title, String content) {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle(title);
		dialog.content = content;
		dialog.setConfirmButton("确认", null);
		dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
	}

	/**
	 * Asks the server about the stock, sending the market prefix and the bare code. When the login
	 * manager's state is not 5, netException is called instead. That does nothing visible for this
	 * handle, because only the entrust and risk-confirm handles get a message there.
	 */
	private void requestShareInfo() {
		String code = stockVo.getCode().substring(2);
		if (code == null) {
			return;
		}
		if (!TradeSession.isLoginSuccess()) {
			return;
		}
		TradeResult request = TradeSession.createRequest("11102")
				.put("1003", stockVo.getCode().substring(0, 2)).put("1036", code);
		Packet2[] packets = new Packet2[] { new Packet2(request.getData()) };
		stockInfoRequest = new TradeRequest2(packets);
		registRequestListener(stockInfoRequest);
		if (AccountLoginManager.getInstance().state == 5) {
			NetworkManager.getInstance().send(stockInfoRequest);
			return;
		}
		netException(stockInfoRequest, null);
	}

	/**
	 * A null previousOrder builds a new order from the form, with a function code and field 1026
	 * value chosen by mode pair. A non-null one is sent again with fields 1396 "0" and 1515 "1".
	 * The order is kept in the request's extra so the back-info dialog can resend it.
	 */
	public final void submitEntrust(TradeResult previousOrder, String confirmValue) {
		if (!TradeSession.isLoginSuccess()) {
			return;
		}
		if ((this.shareholderAccount == null) || (this.shareholderCode == null)) {
			return;
		}
		TradeResult order = null;
		if (previousOrder == null) {
			if ((tradeMode == 1) || (tradeMode == 2)) {
				String entrustBs = tradeMode == 1 ? "0" : "1";
				order = TradeSession.createRequest("11116").put("1026", entrustBs)
						.put("1021", this.shareholderCode).put("1019", this.shareholderAccount)
						.put("1003", marketType == null ? "0" : marketType)
						.put("1036", stockVo.getCode().substring(2))
						.put("1041", this.priceEdit.getText().toString()).put("1029", "1")
						.put("1040", this.countEdit.getText().toString()).put("1396", "1").put("1515", "0");
			} else if ((tradeMode == 5) || (tradeMode == 6)) {
				String entrustBs = tradeMode == 5 ? "0" : "1";
				order = TradeSession.createRequest("12134").put("1026", entrustBs)
						.put("1021", this.shareholderCode).put("1019", this.shareholderAccount)
						.put("1003", marketType == null ? "0" : marketType)
						.put("1036", stockVo.getCode().substring(2))
						.put("1041", this.priceEdit.getText().toString()).put("1029", "1")
						.put("1040", this.countEdit.getText().toString()).put("1396", "1").put("1515", "0");
			} else if ((tradeMode == 7) || (tradeMode == 8)) {
				String entrustBs = tradeMode == 7 ? "1" : "2";
				order = TradeSession.createRequest("12026").put("1026", entrustBs)
						.put("1021", this.shareholderCode).put("1019", this.shareholderAccount)
						.put("1003", marketType == null ? "0" : marketType)
						.put("1036", stockVo.getCode().substring(2))
						.put("1041", this.priceEdit.getText().toString())
						.put("1040", this.countEdit.getText().toString()).put("1396", "1").put("1515", "0");
			} else if ((tradeMode == 9) || (tradeMode == 10)) {
				String entrustBs = tradeMode == 9 ? "81" : "82";
				order = TradeSession.createRequest("12526").put("1026", entrustBs)
						.put("1021", this.shareholderCode).put("1019", this.shareholderAccount)
						.put("1036", stockVo.getCode().substring(2))
						.put("1041", this.priceEdit.getText().toString())
						.put("1040", this.countEdit.getText().toString()).put("1059", "").put("1347", "")
						.put("2324", "").put("2325", "").put("1024", "");
			}
		} else {
			previousOrder.put("1396", "0").put("1515", "1");
			order = previousOrder;
		}
		// confirmValue is the confirmation value from a risk or appropriateness step. It is
		// attached as 6225 only when present.
		if (confirmValue != null) {
			order.put("6225", confirmValue);
		}
		// Under flag 8677, field 1515 is blanked and a resent order copies 1396 from
		// previousOrder, after the values set above.
		if (AppConfig.getFlag() == 8677) {
			order.put("1515", "");
			if (previousOrder != null) {
				order.put("1396", previousOrder.getStringOrDefault(0, "1396", ""));
			}
		}
		Packet2[] packets = new Packet2[] { new Packet2(order.getData()) };
		this.entrustRequest = new TradeRequest2(packets);
		this.entrustRequest.extra = order;
		registRequestListener(this.entrustRequest);
		// After a successful send the form is cleared through resetInputs, while the shareholder
		// is kept. When the state is not 5, the code only shows a toast.
		if (AccountLoginManager.getInstance().state == 5) {
			NetworkManager.getInstance().send(this.entrustRequest);
			resetInputs();
			showToast("委托请求提交中，请稍候……");
			return;
		}
		showToast("网络异常，委托未能正常发送。");
	}

	/**
	 * The first three checks form one else-if chain. The entrust and risk-confirm checks run on
	 * their own afterwards. A null response is ignored.
	 */
	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		if (response == null) {
			return;
		}
		if (handle == stockInfoRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, this.context)) {
				TradeResult stockInfo = TradeResult.parse(packet.payload);
				if (!stockInfo.isSuccess()) {
					return;
				}
				// Both marketType and the shareholder code to match come from field 1021. In mode
				// 1 that code also sends the holding query whose reply sets accountClass and
				// needRiskNotice.
				marketType = stockInfo.getString(0, "1021");
				String accountCodeValue = stockInfo.getString(0, "1021");
				if (tradeMode == 1 && TradeSession.isLoginSuccess() && accountCodeValue != null) {
					TradeResult holdingQuery = TradeSession.createRequest("22028").put("1021", accountCodeValue)
							.put("1036", stockVo.getCode().substring(2)).put("1026", "1").put("2315", "");
					Packet2[] packets = new Packet2[] { new Packet2(holdingQuery.getData()) };
					this.holdingRequest = new TradeRequest2(packets);
					registRequestListener(this.holdingRequest);
					NetworkManager.getInstance().send(this.holdingRequest);
				}
				if (isCreditSupport && (tradeMode == 2)) {
					if ("3".equals(marketType)) {
						priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
						priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue3);
					} else {
						priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
						priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
					}
				}
				if (TradeSession.accountList != null) {
					int num = TradeSession.accountList.length - 1;
					boolean found = false;
					// Scans from the last row to the first. A matching row whose flag [2] is "1"
					// wins and stops the scan; otherwise the lowest-index match is kept. For
					// example, with matches at rows 2 and 0 and no flag, row 0 is used.
					for (int j = num; j >= 0; j--) {
						if (TradeSession.accountList[j][0].equals(accountCodeValue)) {
							String accountFlag = TradeSession.accountList[j][2];
							// 优先使用主账户
							if (accountFlag != null && accountFlag.equals("1")) {
								this.shareholderCode = TradeSession.accountList[j][0];
								this.shareholderAccount = TradeSession.accountList[j][1];
								found = true;
								break;
							}
							this.shareholderCode = TradeSession.accountList[j][0];
							this.shareholderAccount = TradeSession.accountList[j][1];
							found = true;
						}
					}
					// In credit mode, when nothing matched, rows whose [0] is "3" are tried by the
					// same rule.
					if (!found && "22".equals(this.marketType) && TradeSession.accountList != null) {
						for (; num >= 0; num--) {
							if ("3".equals(TradeSession.accountList[num][0])) {
								String accountFlag = TradeSession.accountList[num][2];
								if (accountFlag != null && accountFlag.equals("1")) {
									this.shareholderCode = TradeSession.accountList[num][0];
									this.shareholderAccount = TradeSession.accountList[num][1];
									break;
								}
								this.shareholderCode = TradeSession.accountList[num][0];
								this.shareholderAccount = TradeSession.accountList[num][1];
							}
						}
					}
				}
				String sellPrice = stockInfo.getString(0, "1156");
				String buyPrice = stockInfo.getString(0, "1167");
				String lastClosePrice = stockInfo.getString(0, "1178");
				String latestPrice = stockInfo.getString(0, "1181");
				String limitUpPrice = stockInfo.getString(0, "1172");
				String limitDownPrice = stockInfo.getString(0, "1173");
				// Under flag 8661 the prices come from the stock's own arrays. mData2939 gives the
				// decimals at [1] and the prices at [3], [4] and [5]. The deals array gives its
				// middle entry and the entry two below it; for length 10 these are [5] and [3].
				if (AppConfig.getFlag() == 8661 && stockVo != null) {
					int decimalPoint;
					if (stockVo.getmData2939() != null && stockVo.getmData2939().length > 5) {
						decimalPoint = stockVo.getmData2939()[1];
						limitUpPrice = formatFixed(stockVo.getmData2939()[4], decimalPoint);
						limitDownPrice = formatFixed(stockVo.getmData2939()[5], decimalPoint);
						lastClosePrice = formatFixed(stockVo.getmData2939()[3], decimalPoint);
					} else {
						decimalPoint = 2;
					}
					if (stockVo.get2940DealsData() != null && stockVo.get2940DealsData().length > 4) {
						sellPrice = formatFixed(stockVo.get2940DealsData()[stockVo.get2940DealsData().length / 2],
								decimalPoint);
						buyPrice = formatFixed(stockVo.get2940DealsData()[stockVo.get2940DealsData().length / 2 - 2],
								decimalPoint);
						latestPrice = formatFixed(stockVo.getZxj(), decimalPoint);
					}
				}
				// In credit mode any non-empty limit is shown. Other modes also require a non-zero
				// value before showing it instead of "--".
				if (isCreditMode()) {
					if (TextUtils.isEmpty(limitUpPrice)) {
						this.limitUpView.setText("--");
					} else {
						this.limitUpView.setText(limitUpPrice);
					}
					if (!TextUtils.isEmpty(limitDownPrice)) {
						this.limitDownView.setText(limitDownPrice);
					} else {
						this.limitDownView.setText("--");
					}
				} else {
					if (!TextUtils.isEmpty(limitUpPrice) && NumberUtils.toDouble(limitUpPrice) != 0.0D) {
						this.limitUpView.setText(limitUpPrice);
					} else {
						this.limitUpView.setText("--");
					}
					if (!TextUtils.isEmpty(limitDownPrice) && NumberUtils.toDouble(limitDownPrice) != 0.0D) {
						this.limitDownView.setText(limitDownPrice);
					} else {
						this.limitDownView.setText("--");
					}
				}
				// Modes outside 1, 5, 7, 8 and 9 fill the price from field 1156, and those modes
				// from field 1167. Either way the code falls back to the latest price and then the
				// last close, skipping empty or zero values.
				if ((tradeMode != 1) && (tradeMode != 5) && (tradeMode != 7) && (tradeMode != 8) && (tradeMode != 9)) {
					if (!TextUtils.isEmpty(sellPrice) && NumberUtils.toDouble(sellPrice) != 0.0D) {
						priceEdit.setText(sellPrice);
					} else if (!TextUtils.isEmpty(latestPrice) && NumberUtils.toDouble(latestPrice) != 0.0D) {
						priceEdit.setText(latestPrice);
					} else if (!TextUtils.isEmpty(lastClosePrice) && NumberUtils.toDouble(lastClosePrice) != 0.0D) {
						priceEdit.setText(lastClosePrice);
					}
				} else if (!TextUtils.isEmpty(buyPrice) && NumberUtils.toDouble(buyPrice) != 0.0D) {
					priceEdit.setText(buyPrice);
				} else if (!TextUtils.isEmpty(latestPrice) && NumberUtils.toDouble(latestPrice) != 0.0D) {
					priceEdit.setText(latestPrice);
				} else if (!TextUtils.isEmpty(lastClosePrice) && NumberUtils.toDouble(lastClosePrice) != 0.0D) {
					priceEdit.setText(lastClosePrice);
				}
				// If no row matched, the first account row is used; with no rows, an empty account
				// with the reply's code is used.
				if (this.shareholderAccount == null) {
					if ((TradeSession.accountList != null) && (TradeSession.accountList.length != 0)) {
						this.shareholderAccount = TradeSession.accountList[0][1];
						this.shareholderCode = TradeSession.accountList[0][0];
					} else {
						this.shareholderAccount = "";
						this.shareholderCode = accountCodeValue;
					}
				}
				this.uiHandler.sendEmptyMessage(2);
			}
		} else if (handle == this.availableRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, this.context)) {
				TradeResult available = TradeResult.parse(packet.payload);
				if (!available.isSuccess()) {
					return;
				}
				// No rows means 0 is available. Modes 1, 2, 5 and 6 read field 1061 and modes 7 to
				// 10 read field 1462. Any other mode leaves maxQuantity unchanged.
				if (available.getRowCount() == 0) {
					maxQuantity = "0";
				} else if ((this.tradeMode == 1) || (this.tradeMode == 2) || (tradeMode == 5) || (tradeMode == 6)) {
					maxQuantity = available.getString(0, "1061");
				} else if ((this.tradeMode == 8) || (this.tradeMode == 7) || (this.tradeMode == 9)
						|| (this.tradeMode == 10)) {
					maxQuantity = available.getString(0, "1462");
				}
				if (this.maxQuantity == null) {
					return;
				}
				if ((this.tradeMode != 2) && (this.tradeMode != 6) && (this.tradeMode != 8) && (this.tradeMode != 10)) {
					this.availableView.setText("可买" + this.maxQuantity + "股");
				} else if (this.tradeMode == 2 && this.isCreditSupport) {
					// Repo sell mode also stores frozenCapital and takes the unit from field 6203,
					// falling back to 股 when it is empty.
					this.frozenCapital = available.getInt(0, "6211");
					String unit = Functions.nonNull(available.getString(0, "6203"));
					this.availableView.setText("可卖" + this.maxQuantity + (TextUtils.isEmpty(unit) ? "股" : unit));
				} else {
					this.availableView.setText("可卖" + this.maxQuantity + "股");
				}
			}
		} else if (handle == holdingRequest) {
			Packet2 packet2 = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet2, context)) {
				TradeResult result = TradeResult.parse(packet2.payload);
				accountClass = Functions.nonNull(result.getString(0, "6001"));
				if (tradeMode == 1) {
					String a1 = Functions.nonNull(result.getString(0, "6001"));
					String a2 = Functions.nonNull(result.getString(0, "1123"));
					// The LOF risk notice is needed only when field 6001 is "2" and field 1123 is
					// "1".
					needRiskNotice = "2".equals(a1) && "1".equals(a2);
				}
			}
		}

		if (handle == entrustRequest) {
			Packet2 packet2 = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet2, context)) {
				final TradeResult entrustResult = TradeResult.parse(packet2.payload);
				if (entrustResult.isSuccess()) {
					// Under flag 8677, a message in field 6220 opens a dialog that shows text, a
					// URL or HTML. A back-info in field 1208 opens a plain dialog. Confirming
					// either sends requestRiskConfirm; without either, the contract number from
					// 1042 is shown.
					if (AppConfig.getFlag() == 8677) {
						String message = entrustResult.getString(0, "6220");
						String backInfo = entrustResult.getString(0, "1208");
						entrustResult.getString(0, "1396");
						if (!TextUtils.isEmpty(message)) {
							String contentType = Functions.nonNull(entrustResult.getString(0, "6224"));
							AgreementDialog dialog = new AgreementDialog();
							dialog.showCheckBox = false;
							// 0-文本, 1-链接, 2-html
							if (!contentType.equals("1") && !contentType.equals("2")) {
								dialog.content = message;
							} else {
								LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
										.inflate(R.layout.dialog_webview, null);
								MyWebVeiw mWebVeiw = (MyWebVeiw) linearLayout.findViewById(R.id.webview);
								if (contentType.equals("2")) {
									mWebVeiw.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
								} else {
									mWebVeiw.loadUrl(message);
								}
								dialog.customView = linearLayout;
							}
							dialog.setTitle(getResources().getString(R.string.tishixinxi));
							dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									requestRiskConfirm("1", entrustResult);
								}
							});
							dialog.setCancelButton(context.getString(R.string.cancel), new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
								}
							});
							dialog.setCancelable(false);
							dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
							return;
						}
						if (!TextUtils.isEmpty(backInfo)) {
							BaseDialog dialog = new BaseDialog();
							dialog.setTitle(getResources().getString(R.string.tishixinxi));
							dialog.content = backInfo;
							dialog.setConfirmButton(context.getString(R.string.confirm), new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									requestRiskConfirm("1", entrustResult);
								}
							});
							dialog.setCancelButton(context.getString(R.string.cancel), new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
								}
							});
							dialog.setCancelable(false);
							dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
							return;
						}
						String compactNo = entrustResult.getString(0, "1042");
						BaseDialog dialog = new BaseDialog();
						dialog.content = "委托请求提交成功。合同号为：" + compactNo;
						dialog.setConfirmButton(context.getString(R.string.confirm), null);
						dialog.setCancelable(false);
						dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
						return;
					}
					// Other flags show field 1208 in a dialog whose sure button sends the stored
					// order again through submitEntrust. The button colours follow buy or sell.
					String backInfos = entrustResult.getString(0, "1208");
					if (backInfos != null) {
						if (this.backInfoDialog == null) {
							this.backInfoDialog = new Dialog(this.context);
							View dialogView = LayoutInflater.from(this.context)
									.inflate(R.layout.fest_trade_entrust_backinfo_dialog, null);
							this.backInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							this.backInfoDialog.getWindow().setContentView(dialogView);
							this.backInfoTextView = ((TextView) dialogView.findViewById(R.id.tv_tip));
							this.backInfoSureButton = ((Button) dialogView.findViewById(R.id.btn_sure));
							this.backInfoCancelButton = ((Button) dialogView.findViewById(R.id.btn_cancel));
							this.backInfoSureButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StockBottomFastWidget.this.submitEntrust(
											(TradeResult) StockBottomFastWidget.this.entrustRequest.getExtra(), null);
									if (StockBottomFastWidget.this.backInfoDialog.isShowing()) {
										StockBottomFastWidget.this.backInfoDialog.dismiss();
									}
								}
							});
							this.backInfoCancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (StockBottomFastWidget.this.backInfoDialog.isShowing()) {
										StockBottomFastWidget.this.backInfoDialog.dismiss();
									}
								}
							});
						}
						if ((tradeMode == 1) || (tradeMode == 5) || (tradeMode == 7) || (tradeMode == 9)) {
							backInfoSureButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
							backInfoSureButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
						} else {
							backInfoSureButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
							backInfoSureButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
						}
						this.backInfoTextView.setText(backInfos);
						this.backInfoDialog.show();
						return;
					}
					String compactNo = entrustResult.getString(0, "1042");
					if (tipDialog == null) {
						tipDialog = new Dialog(this.context);
						View dialogView = LayoutInflater.from(this.context)
								.inflate(R.layout.fest_trade_entrust_backinfo_dialog, null);
						tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						tipDialog.getWindow().setContentView(dialogView);
						tipTextView = ((TextView) dialogView.findViewById(R.id.tv_tip));
						tipSureButton = ((Button) dialogView.findViewById(R.id.btn_sure));
						// This reassigns the shared cancelButton field. The confirm dialog's own
						// button was wired when that dialog was built, so it keeps its listener.
						cancelButton = ((Button) dialogView.findViewById(R.id.btn_cancel));
						tipSureButton.setVisibility(View.GONE);
						cancelButton.setText("确定");
						cancelButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (tipDialog.isShowing()) {
									tipDialog.dismiss();
								}
							}
						});
					}
					tipTextView.setText("委托请求提交成功。合同号为：" + compactNo);
					tipDialog.show();
				} else if ((tradeMode != 1) && (tradeMode != 2)) {
					showToast(entrustResult.getField("21009"));
				} else {
					TradeSession.handleError(entrustResult.getField("6274"), (Activity) context,
							entrustResult);
				}
			}
		}

		if (handle == riskConfirmRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, this.context)) {
				TradeResult confirmResult = TradeResult.parse(packet.payload);
				// A successful confirmation sends the order again, with the returned 6225 value
				// and the handle's tag as the previous order.
				if (confirmResult.isSuccess() && confirmResult.getRowCount() > 0) {
					String confirmValue = confirmResult.getStringOrDefault(0, "6225", "");
					submitEntrust((TradeResult) handle.getTag(), confirmValue);
				}
			}
		}
	}

	/**
	 * Only the entrust handle gets a toast here and only the risk-confirm handle gets a dialog.
	 * Other handles fail silently.
	 */
	@Override
	public void netException(RequestHandle handle, Exception exception) {
		if (handle == entrustRequest) {
			showToast("委托请求异常，请至当日委托查询界面查看是否提交成功。");
		}
		showTimeoutTip(handle);
	}

	@Override
	public void handleTimeout(RequestHandle handle) {
		if (handle == entrustRequest) {
			showToast("委托请求超时，请至当日委托查询界面查看是否提交成功。");
		}
		showTimeoutTip(handle);
	}

	/**
	 * When the idle monitor locks during a trade login, the widget logs in again with itself as
	 * the listener, so the result comes through onReset or onResult.
	 */
	@Override
	public final void onLock() {
		if (TradeSession.isLoginSuccess()) {
			AccountLoginManager.getInstance().loginWithListener(this);
		}
	}

	private boolean isCreditMode() {
		return "22".equals(this.marketType);
	}

	private boolean isProtocolAccount() {
		return AppConfig.isSupportKcbkzzTip() && Functions.nonNull(accountClass).equals("3");
	}

	/**
	 * Gives the same result as the "all" button: the full quantity in credit mode, in transferable
	 * kind 10 or 11, and in sell modes 2, 6 and 10. Otherwise the quantity is rounded down to
	 * whole hundreds.
	 */
	@Override
	public final void onButton1() {
		if ((maxQuantity != null) && (!maxQuantity.equals(""))) {
			if (isCreditMode() || (isMarketTypeTen() || isMarketTypeEleven()) && isTransferable()) {
				this.countEdit.setText(maxQuantity);
				return;
			}
			if ((this.tradeMode == 2) || (this.tradeMode == 6) || (this.tradeMode == 10)) {
				this.countEdit.setText(maxQuantity);
				return;
			}
			int i = Integer.parseInt(maxQuantity);
			this.countEdit.setText("" + i / 100 * 100);
		}
	}

	/**
	 * Returns the amount unchanged up to 200, else amount / parts with a floor of 200. So (150, 2)
	 * gives 150, (300, 2) gives 200 and (1000, 2) gives 500.
	 */
	private static int limitBuyQuantity(int amount, int parts) {
		if (amount <= 200) {
			return amount;
		}
		int quantity = amount / parts;
		if (quantity <= 200) {
			return 200;
		}
		return quantity;
	}

	/**
	 * Same as limitBuyQuantity with a threshold and floor of 100. So (80, 3) gives 80, (250, 3)
	 * gives 100 and (900, 3) gives 300.
	 */
	private static int limitSellQuantity(int amount, int parts) {
		if (amount <= 100) {
			return amount;
		}
		int quantity = amount / parts;
		if (quantity <= 100) {
			return 100;
		}
		return quantity;
	}

	/**
	 * onButton2 to onButton4 give the half, third and quarter quantity. Outside credit mode and
	 * outside transferable kind 10 or 11, the result is rounded down to hundreds: 1234 / 400 * 100
	 * = 300 for the quarter.
	 */
	@Override
	public final void onButton2() {
		if ((maxQuantity != null) && (!maxQuantity.equals(""))) {
			int i = NumberUtils.toInt(maxQuantity);
			if (isCreditMode()) {
				this.countEdit.setText("" + limitBuyQuantity(i, 2));
				return;
			}
			if ((isMarketTypeTen() || isMarketTypeEleven()) && isTransferable()) {
				this.countEdit.setText("" + limitSellQuantity(i, 2));
				return;
			}
			this.countEdit.setText("" + i / 200 * 100);
		}
	}

	@Override
	public final void onButton3() {
		if ((maxQuantity != null) && (!maxQuantity.equals(""))) {
			int i = NumberUtils.toInt(maxQuantity);
			if (isCreditMode()) {
				this.countEdit.setText("" + limitBuyQuantity(i, 3));
				return;
			}
			if ((isMarketTypeTen() || isMarketTypeEleven()) && isTransferable()) {
				this.countEdit.setText("" + limitSellQuantity(i, 3));
				return;
			}
			this.countEdit.setText("" + i / 300 * 100);
		}
	}

	@Override
	public final void onButton4() {
		if ((maxQuantity != null) && (!maxQuantity.equals(""))) {
			int i = NumberUtils.toInt(maxQuantity);
			if (isCreditMode()) {
				this.countEdit.setText("" + limitBuyQuantity(i, 4));
				return;
			}
			if ((isMarketTypeTen() || isMarketTypeEleven()) && isTransferable()) {
				this.countEdit.setText("" + limitSellQuantity(i, 4));
				return;
			}
			this.countEdit.setText("" + i / 400 * 100);
		}
	}

	@Override
	public final void onClose() {
		this.funcLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * "--" and "0" are placeholders and are ignored. Raising priceFromCode makes the price watcher
	 * query availability at once instead of after 2 seconds.
	 */
	@Override
	public final void onPriceSelected(String price) {
		if ((price.equals("--")) || (price.equals("0"))) {
			return;
		}
		priceFromCode = true;
		priceEdit.setText(price);
	}

	@Override
	public final void onConfirm() {
		showEntrustConfirm();
	}

	/**
	 * Any touch or key event inside the widget restarts the idle monitor, which delays onLock.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		IdleMonitor.getInstance(this.context).startMonitoring();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		IdleMonitor.getInstance(this.context).startMonitoring();
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Message 0 is posted through the handler, so the form and shareholder reset runs after this
	 * call returns.
	 */
	@Override
	public final void onReset() {
		uiHandler.sendEmptyMessage(0);
		// The login manager reports a finished login (an account switch too) here.
		if (changingAccountDialog != null && changingAccountDialog.isShowing()) {
			onSuccess2();
		}
	}

	/** A connection made again resets the cached shareholder as a new login does. */
	@Override
	public final void onNetworkChanged(boolean connected) {
		if (connected) {
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Called by the index frame. The colour is applied to both the index value and the percent
	 * change.
	 */
	@Override
	public final void updateIndexInfo(String name, String price, String change,
			String percent, int color) {
		dpNameView.setText(name);
		zsView.setText(price);
		zsView.setTextColor(color);
		zdfView.setText(percent);
		zdfView.setTextColor(color);
	}

	/**
	 * A null message is ignored; otherwise it is shown in a dialog.
	 */
	@Override
	public final void showMessage(String message) {
		if (message != null) {
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle("提示信息");
			dialog.content = message;
			dialog.setConfirmButton("确定", null);
			dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
		}
	}

	@Override
	public final void onFailure() {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("提示信息");
		dialog.content = "网络或接口异常，适当性检查中断";
		dialog.setConfirmButton("确定", null);
		dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
	}

	/**
	 * Called with the confirmation value once the check started in handleRiskCheck completes. A
	 * fresh order is built, with 6225 attached.
	 */
	@Override
	public final void onSuccess(String confirmValue) {
		this.submitEntrust((TradeResult) null, confirmValue);
	}

	/**
	 * Recolours the tabs, headers and dividers for themeMode. The self-select tab is handled by
	 * refreshSelfSelect, and popups read themeMode when they are shown.
	 */
	public final void applyTheme() {
		switch (themeMode) {
		case BLACK:
			dpNameView.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			buyTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			sellTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			cancelTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			moreTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			this.accountNameView.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_account_name_text));
			yjTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			refreshTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			hfTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			shareTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
			smTabText.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));

			buyTabImage.setImageResource(R.drawable.img_fest_trade_buy);
			sellTabImage.setImageResource(R.drawable.img_fest_trade_sell);
			cancelTabImage.setImageResource(R.drawable.img_fest_trade_cancel);
			moreTabImage.setImageResource(R.drawable.img_fest_more_black);
			switchImage.setVisibility(View.VISIBLE);
			switchImage.setImageResource(R.drawable.switch_black);

			yjTabImage.setImageResource(R.drawable.stockchart_bottom_tab_warning_blackstyle);
			refreshTabImage.setImageResource(R.drawable.stockchart_bottom_tab_refresh_blackstyle);
			hfTabImage.setImageResource(R.drawable.stockchart_bottom_tab_hf_blackstyle);
			shareTabImage.setImageResource(R.drawable.stockchart_bottom_tab_share_blackstyle);
			smTabImage.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_blackstyle);

			dpIndexLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			buyLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			sellLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			cancelLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			zxLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			moreLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			yjLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			refreshLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			hfLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			shareLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);
			smLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_black);

			divideLine1.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line1);
			divideLine2.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line2);
			divideLine3.setBackgroundResource(R.color.theme_black_stock_bottom_divide_line3);
			break;
		case WHITE:
			dpNameView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			buyTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			sellTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			cancelTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			moreTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			this.accountNameView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_account_name_text));
			yjTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			refreshTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			hfTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			shareTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
			smTabText.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));

			buyTabImage.setImageResource(R.drawable.img_fest_trade_buy_white);
			sellTabImage.setImageResource(R.drawable.img_fest_trade_sell_white);
			cancelTabImage.setImageResource(R.drawable.img_fest_trade_cancel_white);
			moreTabImage.setImageResource(R.drawable.img_fest_more_white);
			switchImage.setVisibility(View.VISIBLE);
			switchImage.setImageResource(R.drawable.switch_black);

			yjTabImage.setImageResource(R.drawable.stockchart_bottom_tab_warning_whitestyle);
			refreshTabImage.setImageResource(R.drawable.stockchart_bottom_tab_refresh_whitestyle);
			hfTabImage.setImageResource(R.drawable.stockchart_bottom_tab_hf_whitestyle);
			shareTabImage.setImageResource(R.drawable.stockchart_bottom_tab_share_whitestyle);
			smTabImage.setImageResource(R.drawable.stockchart_bottom_tab_disclaimer_whitestyle);

			dpIndexLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			buyLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			sellLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			cancelLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			zxLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			moreLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			yjLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			refreshLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			hfLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			shareLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);
			smLayout.setBackgroundResource(R.drawable.bg_fest_trade_menu_tab_menu_white);

			divideLine1.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line1);
			divideLine2.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line2);
			divideLine3.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line3);
			break;
		default:
			break;
		}
	}

	private boolean isMarketTypeTen() {
		return marketKind == 10;
	}

	private boolean isMarketTypeEleven() {
		return marketKind == 11;
	}

	/**
	 * Reads the stock's transfer way, so stockVo must be set.
	 */
	private boolean isTransferable() {
		return Functions.isNegotiatedTransfer(stockVo.getTransferWay());
	}

	/**
	 * Only the risk-confirm handle shows this dialog.
	 */
	private void showTimeoutTip(RequestHandle handle) {
		if (handle == riskConfirmRequest) {
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle("提示");
			dialog.content = "请求超时，请查看委托查询，确认是否成功提交 。";
			dialog.setConfirmButton("确定", null);
			dialog.setCancelable(false);
			dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
		}
	}

	private void hideSoftInput() {
		AppContext.getInstance().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((InputMethodManager) AppContext.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.priceEdit.getWindowToken(), 0);
	}

	private void openKlineSetting() {
		Intent intent = new Intent();
		intent.setClass(this.context, SettingKlineIndicator.class);
		this.context.startActivity(intent);
	}

	/**
	 * Starts the appropriateness check for modes 1, 5, 7, 8 and 9 when the new flow is on, with
	 * check type and flags chosen by mode. Every other case submits at once. The confirm dialog is
	 * always dismissed at the end, so this may only run after showEntrustConfirm has built it.
	 */
	void handleRiskCheck(String riskFlag) {
		if (AppConfig.isNewAppropriateness() && this.tradeMode == 1) {
			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager manager;
			BaseActivity activity;
			String code;
			String holderCode;
			String holderAccount;
			String checkType;
			// Mode 1 uses check type "12" only when the LOF step passed "1" under flag 8646.
			// Otherwise it uses "32" for protocol accounts or "1".
			if ("1".equals(riskFlag) && AppConfig.getFlag() == 8646) {
				manager = AppropriatenessManager.getInstance();
				activity = AppContext.getInstance().getCurrentActivity();
				code = this.stockVo.getCode().substring(2);
				holderCode = this.shareholderCode;
				holderAccount = this.shareholderAccount;
				checkType = "12";
			} else {
				manager = AppropriatenessManager.getInstance();
				activity = AppContext.getInstance().getCurrentActivity();
				code = this.stockVo.getCode().substring(2);
				holderCode = this.shareholderCode;
				holderAccount = this.shareholderAccount;
				checkType = isProtocolAccount() ? "32" : "1";
			}
			manager.begin(activity, this, code, holderCode, holderAccount, checkType, "1", "0");
			AppropriatenessManager.getInstance().extraValue = riskFlag;
		} else if (AppConfig.isNewAppropriateness() && this.tradeMode == 5) {
			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager.getInstance().begin(AppContext.getInstance().getCurrentActivity(), this,
					this.stockVo.getCode().substring(2), this.shareholderCode, this.shareholderAccount,
					isProtocolAccount() ? "32" : "22", "1", "0");
		} else if (AppConfig.isNewAppropriateness() && (this.tradeMode == 7 || this.tradeMode == 8)) {
			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager.getInstance().begin(AppContext.getInstance().getCurrentActivity(), this,
					this.stockVo.getCode().substring(2), this.shareholderCode, this.shareholderAccount,
					"21", this.tradeMode == 7 ? "10" : "11", "0");
		} else if (AppConfig.isNewAppropriateness() && this.tradeMode == 9) {
			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager.getInstance().begin(AppContext.getInstance().getCurrentActivity(), this,
					this.stockVo.getCode().substring(2), this.shareholderCode, this.shareholderAccount,
					"11", "21", "0");
		} else {
			submitEntrust((TradeResult) null, (String) null);
		}
		if (this.entrustConfirmDialog.isShowing()) {
			this.entrustConfirmDialog.dismiss();
		}
	}

	void requestAvailable() {
		if (TradeSession.isLoginSuccess() && this.shareholderAccount != null && this.shareholderCode != null) {
			// Modes 1, 5, 7 and 9 need a price before querying, because their requests send it.
			// Other modes query without one.
			if ((this.tradeMode != 1) && (this.tradeMode != 5) && (this.tradeMode != 7) && (this.tradeMode != 9)
					|| this.priceEdit.getText().toString().length() != 0) {
				TradeResult request;
				if ((this.tradeMode != 1) && (this.tradeMode != 5)) {
					if (this.tradeMode == 2) {
						request = TradeSession.createRequest("11146").put("1019", this.shareholderAccount)
								.put("1036", this.stockVo.getCode().substring(2)).put("1206", "0").put("1277", "1");
					} else if (this.tradeMode == 6) {
						request = TradeSession.createRequest("12130").put("1019", this.shareholderAccount)
								.put("1036", this.stockVo.getCode().substring(2)).put("1206", "0").put("1277", "1")
								.put("1026", "2");
					} else if (this.tradeMode == 7) {
						request = TradeSession.createRequest("12124").put("1021", this.shareholderCode)
								.put("1019", this.shareholderAccount).put("1036", this.stockVo.getCode().substring(2))
								.put("1041", this.priceEdit.getText().toString()).put("1026", "1");
					} else if (this.tradeMode == 8) {
						request = TradeSession.createRequest("12124").put("1021", this.shareholderCode)
								.put("1019", this.shareholderAccount).put("1036", this.stockVo.getCode().substring(2))
								.put("1041", this.priceEdit.getText().toString()).put("1026", "2");
					} else if (this.tradeMode == 9) {
						request = TradeSession.createRequest("12124").put("1026", "44")
								.put("1021", this.shareholderCode).put("1019", this.shareholderAccount)
								.put("1036", this.stockVo.getCode().substring(2))
								.put("1041", this.priceEdit.getText().toString());
					} else {
						// A mode outside 1, 2 and 5 to 10 builds no request and sends nothing.
						if (this.tradeMode != 10) {
							return;
						}
						request = TradeSession.createRequest("12124").put("1026", "45")
								.put("1021", this.shareholderCode).put("1019", this.shareholderAccount)
								.put("1036", this.stockVo.getCode().substring(2))
								.put("1041", this.priceEdit.getText().toString());
					}
				} else {
					// Modes 1 and 5 share this request, which sends marketType as 1003, or "0"
					// when it is still null.
					request = TradeSession.createRequest("11110").put("1021", this.shareholderCode)
							.put("1019", this.shareholderAccount)
							.put("1003", this.marketType == null ? "0" : this.marketType)
							.put("1036", this.stockVo.getCode().substring(2))
							.put("1041", this.priceEdit.getText().toString()).put("1078", "0").put("1247", "0");
				}
				Packet2[] packets = new Packet2[] { new Packet2(request.getData()) };
				this.availableRequest = new TradeRequest2(packets);
				registRequestListener(this.availableRequest);
				if (AccountLoginManager.getInstance().state == 5) {
					NetworkManager.getInstance().send(this.availableRequest);
					return;
				}
				netException(this.availableRequest, null);
			}
		}
	}

	/**
	 * Copies fields 1864 and 1800 from the entrust reply and keeps that reply in the request's
	 * extra. The reply to this request is handled in handleResponse.
	 */
	void requestRiskConfirm(String paramString, TradeResult entrustResult) {
		if (TradeSession.isLoginSuccess()) {
			TradeResult request = TradeSession.createRequest("22010").put("1026", paramString)
					.put("1864", entrustResult.getStringOrDefault(0, "1864", ""))
					.put("1800", entrustResult.getStringOrDefault(0, "1800", "")).put("9006", "").put("2315", "0");
			Packet2[] packets = new Packet2[] { new Packet2(request.getData()) };
			this.riskConfirmRequest = new TradeRequest2(packets);
			registRequestListener(this.riskConfirmRequest);
			this.riskConfirmRequest.extra = entrustResult;
			if (AccountLoginManager.getInstance().state == 5) {
				NetworkManager.getInstance().send(this.riskConfirmRequest);
				return;
			}
			netException(this.riskConfirmRequest, null);
		}
	}

	@Override
	public void setAutoRequestPeriod(long period) {
	}

	public interface RefreshListener {
		void onRefresh();
	}

	public interface FaceChangeListener {
		void onFaceChanged(LookFace themeIndex);
	}

	/**
	 * Told true when the order form opens and false when it closes, so the host can resize around
	 * it.
	 */
	public interface TradeViewListener {
		void onTradeViewChanged(boolean shown);
	}

	/**
	 * One row of the account popup. type is the cache's account type string, and switchAccount
	 * turns it into the entrust mode.
	 */
	public final class AccountItem {
		String name;
		String account;
		String type;
	}

	/**
	 * Reads the widget's accountItems on each call, so a list rebuilt by refreshAccountInfo
	 * appears the next time the rows are drawn.
	 */
	final class AccountAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AccountAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			if (StockBottomFastWidget.this.accountItems == null) {
				return 0;
			}
			return StockBottomFastWidget.this.accountItems.size();
		}

		@Override
		public final Object getItem(int position) {
			if (StockBottomFastWidget.this.accountItems == null) {
				return null;
			}
			return StockBottomFastWidget.this.accountItems.get(position);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			AccountViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.trade_title_pop_item, null);
				holder = new AccountViewHolder();
				holder.nameView = ((CustomTextView) convertView.findViewById(R.id.entrust_name));
				holder.accountView = ((CustomTextView) convertView.findViewById(R.id.entrust_account));
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}

			switch (StockBottomFastWidget.this.themeMode) {
			case BLACK:
				holder.nameView.setTextColor(
						StockBottomFastWidget.this.getResources().getColor(R.color.white_color));
				holder.accountView.setTextColor(
						StockBottomFastWidget.this.getResources().getColor(R.color.white_color));
				break;
			case WHITE:
				holder.nameView.setTextColor(
						StockBottomFastWidget.this.getResources().getColor(R.color.theme_white_stock_bottom_text));
				holder.accountView.setTextColor(
						StockBottomFastWidget.this.getResources().getColor(R.color.theme_white_stock_bottom_text));
				break;
			default:
				break;
			}
			holder.nameView.setText(StockBottomFastWidget.this.accountItems.get(position).name);
			// When protectAccount is set, the account number is masked here as in the header.
			if (StockBottomFastWidget.this.protectAccount) {
				holder.accountView.setText(NumberUtils
						.maskAccount(StockBottomFastWidget.this.accountItems.get(position).account));
			} else {
				holder.accountView.setText(StockBottomFastWidget.this.accountItems.get(position).account);
			}
			return convertView;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		private final class AccountViewHolder {
			CustomTextView nameView;
			CustomTextView accountView;
		}
	}

	/**
	 * names and icons must be set before the adapter is attached, because getCount reads names at
	 * once. icons[0] serves the black theme and icons[1] the white theme, one entry per name.
	 */
	final class OrderMenuAdapter extends BaseAdapter {
		String[] names;
		int[][] icons;
		private LayoutInflater inflater;

		public OrderMenuAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return this.names.length;
		}

		@Override
		public final Object getItem(int position) {
			return this.names[position];
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			MenuViewHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.fest_buyorsell_pop_item, null);
				holder = new MenuViewHolder();
				holder.textView = ((CustomTextView) convertView.findViewById(R.id.tv));
				holder.iconView = ((ImageView) convertView.findViewById(R.id.img));
				holder.dividerView = convertView.findViewById(R.id.deliver);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			holder.textView.setText(this.names[position]);
			holder.iconView.setVisibility(View.VISIBLE);
			switch (StockBottomFastWidget.this.themeMode) {
			case BLACK:
				holder.iconView.setImageResource(this.icons[0][position]);
				holder.textView.setTextColor(StockBottomFastWidget.this.getResources()
						.getColor(R.color.theme_black_stock_bottom_text));
				holder.dividerView.setBackgroundResource(R.color.trade_list_pressed);
				break;
			case WHITE:
				holder.iconView.setImageResource(this.icons[1][position]);
				holder.textView.setTextColor(StockBottomFastWidget.this.getResources()
						.getColor(R.color.theme_white_stock_bottom_text));
				holder.dividerView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
				break;
			default:
				break;
			}
			return convertView;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		private final class MenuViewHolder {
			CustomTextView textView;
			ImageView iconView;
			View dividerView;
		}
	}
}
