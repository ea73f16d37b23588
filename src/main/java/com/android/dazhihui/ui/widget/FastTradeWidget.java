/*
 * Provides an embeddable quick-trade panel for one stock. Its menu bar offers account switching,
 * buy, sell, cancel and holdings. When an account is logged in, buy or sell opens an inline order
 * form. The form first asks the server for stock information, which fills the shareholder codes
 * and a default price. That answer triggers a query for the available quantity, and the order
 * itself is sent after a confirmation dialog. All server replies come back through handleResponse,
 * which tells them apart by comparing the reply's handle with the stored request fields. A single
 * Handler debounces input-driven refreshes and also resets the panel when the idle monitor locks
 * the session.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * A RelativeLayout that inflates its own content and acts as the listener for its clicks, its
 * network replies, account-login callbacks, the idle lock and its custom keyboard. The order-form
 * views are built lazily on first use, so most form fields stay null until enterTradeMode or the
 * close button runs initTradeContent.
 */
public class FastTradeWidget extends RelativeLayout implements View.OnClickListener,
ResponseListener, NetworkManager.NetworkListener, AccountLoginManager.TradeActionListener, IdleMonitor.LockListener,IRequestAdapterListener,
KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.OnSwitchListener {

	/**
	 * Callback for whoever hosts the widget. enterTradeMode calls it with true, and it is called
	 * with false when the close button is tapped or when setStockVo replaces the stock while the
	 * form is visible.
	 */
	public interface TradeViewListener {

		/**
		 * 快速交易DIALOG显示状态发生变化时调用
		 * 
		 * @param show
		 *            显示状态
		 */
		public void onShowStateChanged(boolean show);
	}

	/**
	 * One row of the account popup, filled from an AccountCache row by refreshAccounts. The type
	 * holds the row's first column, which is compared as a string with the login holder's
	 * accountType.
	 */
	public final class AccountItem {
		String label;
		String account;
		String type;
	}

	/**
	 * Shows accountItems in the account popup. It reads the outer field on every call, so a list
	 * replaced by refreshAccounts is picked up the next time the rows are drawn.
	 */
	final class AccountAdapter extends BaseAdapter {

		private final class ViewHolder {
			CustomTextView nameView;
			CustomTextView accountView;
		}

		private LayoutInflater inflater;

		public AccountAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the popup can be built before any refresh has run.
			return accountItems == null ? 0 : accountItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return accountItems == null ? null : accountItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewH;
			if (arg1 == null) {
				arg1 = this.inflater.inflate(R.layout.trade_title_pop_item,
						null);
				viewH = new ViewHolder();
				viewH.nameView = (CustomTextView) arg1
						.findViewById(R.id.entrust_name);
				viewH.accountView = (CustomTextView) arg1
						.findViewById(R.id.entrust_account);
				arg1.setTag(viewH);
			} else {
				viewH = (ViewHolder) arg1.getTag();
			}
			// Label and account number come from the item at this position; the type is kept only
			// for the click handler.
			viewH.nameView.setText(accountItems.get(arg0).label);
			viewH.accountView.setText(accountItems.get(arg0).account);

			return arg1;
		}
	}

	/** 买卖类型 */
	final class TypeAdapter extends BaseAdapter {

		/**
		 * Holds the single text view of a buy- or sell-type row, so a recycled row skips
		 * findViewById.
		 */
		private final class ViewHolder {
			CustomTextView textView;
		}

		/**
		 * Must be set before the adapter is attached to a list, because getCount reads its length
		 * without a null check; onClick assigns buyTypeNames or sellTypeNames right after
		 * constructing the adapter.
		 */
		String[] items;

		private LayoutInflater inflater;

		public TypeAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			return items[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewH;
			if (arg1 == null) {
				arg1 = this.inflater
						.inflate(R.layout.fest_buyorsell_pop_item, null);
				viewH = new ViewHolder();
				viewH.textView = (CustomTextView) arg1.findViewById(R.id.tv);
				arg1.setTag(viewH);
			} else {
				viewH = (ViewHolder) arg1.getTag();
			}
			viewH.textView.setText(items[arg0]);

			return arg1;
		}
	}

	/**
	 * Mode values for tradeMode. Only buy and sell have names here; modes 5 to 8 are used as bare
	 * numbers elsewhere in the class.
	 */
	public final int modeIdle = 0;
	public final int modeBuy = 1; // 买入
	public final int modeSell = 2; // 卖出

	/** 买入类型 */
	private String[] buyTypeNames = new String[] { "担保买入", "融资买入" };
	/**
	 * The index in each array matches the popup position handled in onClick: buy positions 0 and 1
	 * enter modes 5 and 7, and sell positions 0 and 1 enter modes 6 and 8.
	 */
	private String[] sellTypeNames = new String[] { "担保卖出", "融券卖出" };

	private RelativeLayout contentView;

	private LinearLayout tradeContent; // 交易主要内容布局

	private LinearLayout menuLayout;

	private RelativeLayout accountLayout; // 账号栏布局
	private RelativeLayout buyLayout;
	private RelativeLayout sellLayout;
	private RelativeLayout cancelLayout; // 撤单
	private RelativeLayout chicangLayout;

	private CustomTextView nameView; // 用户名
	CustomTextView accountView; // 用户账号

	private View entrustSetLayout; // 委托账号设置栏
	private TextView entrustSetView;
	private ImageView entrustAddImage;

	private TextView stockNameView; // 股票名称
	private TextView stockCodeView; // 股票代码
	private ImageView closeImage; // 关闭按钮
	EditText priceEdit; // 委托价格编辑框
	private LinearLayout ztLayout; // 涨停价
	private LinearLayout dtLayout; // 跌停价
	private TextView ztPriceView; // 涨停价格
	private TextView dtPriceView; // 跌停价格
	private ImageView priceDownImage; // 委托价格下调按钮
	private ImageView priceUpImage; // 委托价格上调按钮
	EditText countEdit; // 委托数量编辑框
	private TextView availableCountView; // 交易数量上限文本框
	private TextView needCapitalView; // 所需资金文本框

	private LinearLayout funcLayout; // 全仓、半仓、1/3仓和1/4仓的容器
	private Button qcButton; // 全仓按钮
	private Button bcButton; // 半仓按钮
	private Button scButton; // 1/3仓按钮
	private Button entrustButton; // 委托按钮

	/**
	 * Created once by getChangingAccountDialog. It is shown while a stored login is replayed and
	 * cancelled by onReset, by onResult or by a failed certificate check.
	 */
	private Dialog changingAccountDialog; // 切换账号时显示的对话框

	KeyboardHelper keyboard;

	PopupWindow accountPopup;
	private RelativeLayout accountPopLayout;

	private AccountAdapter accountAdapter;
	private ListView accountList;
	/**
	 * Replaced with a new list on every refreshAccounts call; while a session is logged in it
	 * leaves out the account currently in use.
	 */
	ArrayList<AccountItem> accountItems;

	PopupWindow buyPopup;
	private RelativeLayout buyPopLayout;
	private TypeAdapter buyAdapter;
	private ListView buyList;

	PopupWindow sellPopup;
	private RelativeLayout sellPopLayout;
	private TypeAdapter sellAdapter;
	private ListView sellList;

	private Dialog entrustConfirmDialog; // 委托确认对话框
	private TextView confirmTitleView; // 标题文本
	private TextView confirmAccountView; // 账户
	private TextView confirmStockNameView; // 股票名称
	private TextView confirmStockCodeView; // 股票代码
	private TextView confirmCountView; // 数量
	private TextView confirmPriceView; // 价格
	private Button confirmButton; // 确认 按钮
	private Button confirmCancelButton; // 取消 按钮
	private Dialog successDialog; // 委托成功对话框
	private TextView successTextView; // 文本
	private Button successButton; // 确认按钮

	private Dialog backInfoDialog; // 回显对话框
	private TextView backInfoTipView; // 回显提示文本
	private Button backSureButton; // 继续委托按钮
	private Button backCancelButton; // 取消按钮

	private TradeViewListener tradeViewListener;

	/**
	 * 1 and 2 come from plain buy and sell; 5 and 7 come from the buy popup, 6 and 8 from the sell
	 * popup. Modes 1, 5 and 7 get buy colours and a "可买" label, while 2, 6 and 8 get sell colours
	 * and a "可卖" label.
	 */
	private int tradeMode;

	/**
	 * The quantity string from the last available-quantity reply. It is set to "0" when that reply
	 * has no rows and is cleared by resetInput. The position buttons parse it with
	 * Integer.parseInt.
	 */
	private String availableAmount; // 可用数量

	Context context;
	Handler handler;
	/**
	 * Lets the first non-empty price edit after a reset, or a price picked on the keyboard, send
	 * the available-quantity query at once instead of waiting for the debounce.
	 */
	private boolean refreshEnabled;

	StockVo stockVo;

	String branchCode; // 分支机构
	String shareholderCode; // 指定股东
	String accountNumber; // 委托账号

	RequestAdapter requestAdapter;
	/**
	 * Each request field is overwritten when a new request is made, so a late reply to an older
	 * request no longer matches by identity and handleResponse ignores it.
	 */
	private TradeRequest2 stockQueryRequest = null; // 股票查询请求
	private TradeRequest2 availableQueryRequest; // 可买股数、金额查询请求
	private TradeRequest2 entrustRequest = null; // 委托请求
	/**
	 * Set when the user confirms the echoed tip in the back-info dialog; its reply is handled the
	 * same way as entrustRequest.
	 */
	private TradeRequest2 followupRequest = null;

	/**
	 * Keeps the last order so that the back-info dialog can resend it with two fields changed; it
	 * is cleared once a reply carries a serial number.
	 */
	TradeResult pendingRequest; // 用来保存等待发出的委托请求

	/**
	 * Taken from the stock in enterTradeMode. A value of 3 makes the price arrows step by 0.001
	 * and use the alternate icons; other values use 0.01 steps.
	 */
	int priceDecimals = 2; // 小数位数

	/**
	 * Instantiates a new fast trade widget.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public FastTradeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors are the ones used for inflation from XML, and each builds the menu bar
		// through initView.
		this.initView(context);
	}

	/**
	 * Instantiates a new fast trade widget.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public FastTradeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	/**
	 * Sets the trade view show state.
	 *
	 * @param listener the new trade view show state
	 */
	public void setTradeViewShowState(TradeViewListener listener) {
		this.tradeViewListener = listener;
	}

	private void initView(Context context) {
		this.context = context;
		// Forwards the adapter's callbacks to this widget's own handleResponse, netException and
		// handleTimeout, so every reply ends up in the same dispatch methods.
		this.requestAdapter = new RequestAdapter() {

			@Override
			public final void handleResponseEx(RequestHandle request,
					Response response) {
				handleResponse(request, response);
			}

			@Override
			public final void netExceptionEx(RequestHandle request,
					Exception ex) {
				netException(request, ex);
			}

			@Override
			public final void handleTimeoutEx(RequestHandle request) {
				handleTimeout(request);
			}
		};

		// Runs on the thread that created the widget. Message 0 resets the panel after a lock,
		// message 1 recomputes the needed capital and message 2 queries the available quantity.
		// Messages 1 and 2 are debounced by the removeMessages calls in the text watchers.
		this.handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// Message 0 clears the shareholder codes, so onHide or a later enterTradeMode has
				// to query the stock again before an order can pass the checks in
				// showEntrustConfirm.
				if (msg.what == 0) {
					accountNumber = null;
					shareholderCode = null;
					branchCode = null;

					menuLayout.setVisibility(View.VISIBLE);
					if (tradeContent != null)
						tradeContent.setVisibility(View.GONE);
					refreshAccounts();
				} else if (msg.what == 1) {
					// A lone "." or an empty field cannot be multiplied, so the total is hidden
					// rather than shown as partial.
					if (priceEdit.getText().toString().equals(".")
							|| priceEdit.length() == 0
							|| countEdit.getText().toString().length() == 0) {
						needCapitalView.setVisibility(View.INVISIBLE);
					} else {
						// The price and count strings are multiplied by Functions.multiply. For
						// example, price 10.5 and count 200 give the product 2100, which is shown
						// after a ¥ sign.
						String total = Functions.multiply(priceEdit.getText()
								.toString(), countEdit.getText().toString())
								.toString();
						needCapitalView.setVisibility(View.VISIBLE);
						needCapitalView.setText("¥" + total);
					}
				} // 查询最大买入、卖出股数请求
				else if (msg.what == 2) {
					// Without a session or the codes filled by the stock query there is nothing to
					// send, so the message is dropped silently.
					if (!TradeSession.isLoggedIn()
							|| accountNumber == null
							|| shareholderCode == null) {
						return;
					}

					// Modes 1, 5 and 7 put the price into their query, so they wait until a price
					// has been entered.
					if ((tradeMode == modeBuy || tradeMode == 5 || tradeMode == 7)
							&& priceEdit.getText().toString().length() == 0) {
						return;
					}

					TradeResult request = null;
					// Each mode builds a different request from the same account, shareholder and
					// stock code. Any mode outside 1, 2, 5, 6, 7 and 8, such as modeIdle, returns
					// without sending.
					if(tradeMode == modeBuy || tradeMode == 5){
						request = TradeSession
								.createRequest("11110")
								.put("1021", shareholderCode)
								.put("1019", accountNumber)
								.put("1003",
										branchCode == null ? "0"
												: branchCode)
								.put("1036", stockVo.getCode().substring(2))
								.put("1041", priceEdit.getText().toString())
								.put("1078", "0").put("1247", "0");
					}else if (tradeMode == modeSell) {
						request = TradeSession.createRequest("11146")
								.put("1019", accountNumber)
								.put("1036", stockVo.getCode().substring(2))
								.put("1206", "0").put("1277", "1");
					} else if (tradeMode == 6){
						request = TradeSession.createRequest("12130")
								.put("1019", accountNumber)
								.put("1036", stockVo.getCode().substring(2))
								.put("1206", "0").put("1277", "1")
								.put("1026", "2");
					}else if (tradeMode == 7) {
						request = TradeSession.createRequest("12124")
								.put("1021", shareholderCode)
								.put("1019", accountNumber)
								.put("1036", stockVo.getCode().substring(2))
								.put("1041", priceEdit.getText().toString())
								.put("1026", "1");
					}else if (tradeMode == 8) {
						request = TradeSession.createRequest("12124")
								.put("1021", shareholderCode)
								.put("1019", accountNumber)
								.put("1036", stockVo.getCode().substring(2))
								.put("1041", priceEdit.getText().toString())
								.put("1026", "2");
					}else {
						return;
					}
					// The request data is wrapped in a one-packet TradeRequest2 and registered
					// with the adapter before sending, so the reply is routed back to
					// handleResponse.
					Packet2[] packets = new Packet2[1];
					packets[0] = new Packet2(request.getData());
					availableQueryRequest = new TradeRequest2(packets);
					registRequestListener(availableQueryRequest);
					// The request goes out only when the login manager's state equals 5. Otherwise
					// netException is called, and because it only reacts to order requests, the
					// available-quantity label simply keeps its "-" placeholder.
					if (AccountLoginManager.getInstance().state == 5) {
						NetworkManager.getInstance().sendRequest(availableQueryRequest);
					} else {
						netException(availableQueryRequest, null);
					}
				}
			}
		};

		// The inflated layout holds both the menu bar and the order-form area; the form's views
		// are looked up later by initTradeContent.
		this.contentView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.fest_trade_layout, null);
		this.addView(this.contentView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		View root = this.contentView;
		this.menuLayout = (LinearLayout) root.findViewById(R.id.festmenu);
		this.accountLayout = (RelativeLayout) root.findViewById(R.id.trade_account_layout);
		this.nameView = (CustomTextView) root.findViewById(R.id.name);
		this.accountView = (CustomTextView) root.findViewById(R.id.account);
		this.buyLayout = (RelativeLayout) root.findViewById(R.id.btn_buy);
		this.sellLayout = (RelativeLayout) root.findViewById(R.id.btn_sell);
		this.cancelLayout = (RelativeLayout) root.findViewById(R.id.btn_cancel);
		this.chicangLayout = (RelativeLayout) root.findViewById(R.id.btn_chicang);
		this.accountLayout.setOnClickListener(this);
		this.buyLayout.setOnClickListener(this);
		this.sellLayout.setOnClickListener(this);
		this.cancelLayout.setOnClickListener(this);
		this.chicangLayout.setOnClickListener(this);
		// Fills the account label right away; the popup list is built from the same data the first
		// time the account bar is tapped.
		refreshAccounts();
		// lockListener is a single field, so only the widget that assigned it last receives
		// onLock.
		IdleMonitor.getInstance(context).lockListener = this;
		NetworkManager.getInstance().addListener(this);
	}

	/**
	 * Called once, lazily, with the same root used by initView. It binds the form views, creates
	 * the custom keyboard and installs all input listeners, so calling it twice would stack
	 * duplicate text watchers.
	 */
	private void initTradeContent(View parent) {
		this.tradeContent = (LinearLayout) parent
				.findViewById(R.id.ll_trade_content);
		this.stockNameView = (TextView) parent.findViewById(R.id.tv_stock_name);
		this.stockCodeView = (TextView) parent.findViewById(R.id.tv_stock_code);
		this.closeImage = (ImageView) parent.findViewById(R.id.img_close);
		this.priceDownImage = (ImageView) parent
				.findViewById(R.id.img_price_down);
		this.priceUpImage = (ImageView) parent.findViewById(R.id.img_price_up);

		this.priceEdit = (EditText) parent.findViewById(R.id.et_price);

		this.ztLayout = (LinearLayout) parent.findViewById(R.id.ll_zt);
		this.dtLayout = (LinearLayout) parent.findViewById(R.id.ll_dt);
		this.ztPriceView = (TextView) parent.findViewById(R.id.tv_ztj);
		this.dtPriceView = (TextView) parent.findViewById(R.id.tv_dtj);

		this.countEdit = (EditText) parent.findViewById(R.id.et_count);
		this.availableCountView = (TextView) parent.findViewById(R.id.tv_avacount);
		this.needCapitalView = (TextView) parent.findViewById(R.id.tv_need_captial);
		this.funcLayout = (LinearLayout) parent.findViewById(R.id.ll_func);
		this.qcButton = (Button) parent.findViewById(R.id.btn_qc);
		this.bcButton = (Button) parent.findViewById(R.id.btn_bc);
		this.scButton = (Button) parent.findViewById(R.id.btn_sc);

		this.entrustButton = (Button) parent.findViewById(R.id.btn_entrust);

		// The drawing cache gets the panel's background colour so that a cached image of the form
		// is drawn on that colour instead of transparency.
		this.tradeContent.setDrawingCacheEnabled(true);
		this.tradeContent.setDrawingCacheBackgroundColor(context.getResources()
				.getColor(R.color.fest_trade_bg));


		// The keyboard starts bound to the count field and is switched to the price field by the
		// touch and focus handlers. This widget receives its position, price-pick and entrust
		// callbacks through listener.
		keyboard = new KeyboardHelper(parent, context, countEdit);
		keyboard.setTradeMode(tradeMode);
		keyboard.listener = this;

		this.closeImage.setOnClickListener(this);
		this.priceDownImage.setOnClickListener(this);
		this.priceUpImage.setOnClickListener(this);
		this.ztLayout.setOnClickListener(this);
		this.dtLayout.setOnClickListener(this);
		this.qcButton.setOnClickListener(this);
		this.bcButton.setOnClickListener(this);
		this.scButton.setOnClickListener(this);
		this.entrustButton.setOnClickListener(this);

		// Every price change schedules message 1 for 500 ms later, replacing any pending one, so
		// the capital total follows typing without recomputing on each key.
		this.priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 500);
				// For modes 1, 5, 7 and 8 the quantity depends on the price. After the immediate
				// first query, each further edit pushes the query 2 seconds back, so only the
				// price the user stops at is queried.
				if (tradeMode == modeBuy || tradeMode == 5
						|| tradeMode == 7 || tradeMode == 8) {
					if (s.length() == 0) {
						return;
					}

					if (refreshEnabled) {
						refreshEnabled = false;
						handler.sendEmptyMessage(2);
					} else {
						handler.removeMessages(2);
						handler.sendEmptyMessageDelayed(2, 2000);
					}
				} else {
					if (s.length() == 0) {
						return;
					}

					// Sell modes 2 and 6 query once per reset, on the first non-empty price,
					// because the price is not part of their query.
					if (refreshEnabled) {
						refreshEnabled = false;
						handler.sendEmptyMessage(2);
					}
				}
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				;
			}

			@Override
			public final void afterTextChanged(Editable s) {
				;
			}
		});

		// Changing the count only affects the capital total, never the available quantity.
		this.countEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 500);
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				;
			}

			@Override
			public final void afterTextChanged(Editable s) {
				;
			}
		});

		// Returning true consumes the touch, so the EditText never handles it itself; only the
		// custom keyboard appears, and focus is requested by hand.
		this.priceEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				funcLayout.setVisibility(View.GONE);
				keyboard.show(priceEdit);
				priceEdit.requestFocus();
				return true;
			}
		});

		// Focus changes keep the position buttons and the keyboard mutually exclusive: the buttons
		// are hidden while either field is being edited and shown again when focus leaves.
		this.priceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					funcLayout.setVisibility(View.GONE);
					keyboard.show(priceEdit);
				} else {
					funcLayout.setVisibility(View.VISIBLE);
					keyboard.hide();
				}
			}
		});

		this.countEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				funcLayout.setVisibility(View.GONE);
				keyboard.show(countEdit);
				countEdit.requestFocus();
				return true;
			}
		});

		this.countEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					funcLayout.setVisibility(View.GONE);
					keyboard.show(countEdit);
				} else {
					funcLayout.setVisibility(View.VISIBLE);
					keyboard.hide();
				}
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach removed the listener; adding it twice keeps one entry.
		NetworkManager.getInstance().addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The lock listener is cleared and the NetworkManager listener added in initView is
		// removed, so the manager no longer holds the widget.
		IdleMonitor.getInstance(getContext()).lockListener = null;
		NetworkManager.getInstance().removeListener(this);
	}

	/**
	 * Enter trade mode.
	 *
	 * @param mode the mode
	 */
	private void enterTradeMode(int mode) {
		// Notifies the host before the form is built, so it can react to the panel opening.
		if (tradeViewListener != null) {
			tradeViewListener.onShowStateChanged(true);
		}
		// The first entry into any mode builds the form; later entries reuse it.
		if (this.tradeContent == null) {
			this.initTradeContent(contentView);
		}
		this.tradeMode = mode;
		if(this.keyboard != null){
			this.keyboard.setTradeMode(tradeMode);
		}
		// Runs after tradeMode is set, so the cleared quantity label gets the right "可买" or "可卖"
		// prefix for the new mode.
		resetInput();
		this.stockNameView.setText(stockVo.getName());
		// The code's first two characters are dropped everywhere it is shown or sent, so a code
		// such as SH600000 becomes 600000.
		this.stockCodeView.setText(stockVo.getCode().substring(2));
		priceDecimals = stockVo.getmDecimalLen();

		// Buy-side modes get red frames and buttons, and the others blue. priceDecimals picks
		// between the two sets of arrow icons.
		if (tradeMode == modeBuy || tradeMode == 5
				|| tradeMode == 7) {
			needCapitalView.setBackgroundResource(R.color.fest_trade_need_captial_buy);
			priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
			countEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
			entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
			entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
			if (priceDecimals == 3) {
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
			if (priceDecimals == 3) {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
				priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
			} else {
				priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
				priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
			}
		}

		if (tradeMode == modeBuy){
			entrustButton.setText("买入");
		} else if (tradeMode == modeSell) {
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

		// The form replaces the menu bar. queryStockInfo then starts the chain of stock query,
		// default price and available-quantity query.
		menuLayout.setVisibility(View.GONE);
		tradeContent.setVisibility(View.VISIBLE);
		queryStockInfo();
	}

	/**
	 * 清空委托输入和可用数量.
	 */
	final void resetInput() {
		// Clearing both fields fires the text watchers with empty text. They return before
		// touching refreshEnabled, which is then set to true at the end, so the next real price
		// entry triggers an immediate query.
		needCapitalView.setText("");
		priceEdit.setText("");
		countEdit.setText("");
		if (tradeMode == modeSell
				|| tradeMode == 6 || tradeMode == 8) {
			availableCountView.setText("可卖-股");
		} else {
			availableCountView.setText("可买-股");
		}
		availableAmount = null;
		needCapitalView.setText("");
		needCapitalView.setVisibility(View.INVISIBLE);
		refreshEnabled = true;
	}

	/**
	 * Sets the stock vo.
	 *
	 * @param stockVo the new stock vo
	 */
	public void setStockVo(StockVo stockVo) {
		// Tells listeners the panel closed if it was visible, then hides the trade panel.
		if (this.tradeContent != null
				&& this.tradeContent.getVisibility() == View.VISIBLE) {
			if (tradeViewListener != null) {
				tradeViewListener.onShowStateChanged(false);
			}
		}
		if (this.tradeContent != null) {
			this.tradeContent.setVisibility(View.GONE);
		}
		this.menuLayout.setVisibility(View.VISIBLE);
		this.stockVo = stockVo;
		// Clearing the codes forces a new stock query for the new stock, so an order cannot reuse
		// the previous stock's shareholder codes.
		accountNumber = null;
		shareholderCode = null;
		branchCode = null;
	}

	/**
	 * 刷新账户列表和当前账户信息.
	 */
	public final void refreshAccounts() {
		// The cache rows are read by column: 0 is the type, 2 the account number and 6 an optional
		// label. Type "1" gets "【融】" appended to its label.
		this.accountItems = new ArrayList<AccountItem>();
		FieldHolder currentHolder = AccountLoginManager.getInstance().currentRequest;
		if (AccountCache.accounts != null && AccountCache.accounts.length > 0) {
			String label;

			// The rows are walked from last to first, so the popup lists the cache in reverse
			// order.
			for (int i = AccountCache.accounts.length - 1; i >= 0; i--) {
				label = "";
				if (AccountCache.accounts[i].length > 6) {
					label = AccountCache.accounts[i][6];
				}
				if (AccountCache.accounts[i][0].equals("1")) {
					label = label + "【融】";
				}

				String account = AccountCache.accounts[i][2];
				String type = AccountCache.accounts[i][0];

				// Logged out, every cached account is listed. Logged in with a current holder,
				// every row except the one matching both account number and type is listed. Logged
				// in without a holder, nothing is listed.
				if ((TradeSession.isLoggedIn() && (currentHolder != null && !(currentHolder.accountNo
						.equals(account) && (""+currentHolder.accountType).equals(type))))
						|| !TradeSession.isLoggedIn()) {
					AccountItem item = new AccountItem();
					item.account = account;
					item.label = label;
					item.type = type;
					this.accountItems.add(item);
				}
			}
		}

		// The header shows "未登录" when logged out; otherwise it shows the session's user name, with
		// "【融】" when the current holder's type is 1, and the session's account number.
		if (!TradeSession.isLoggedIn()) {
			this.nameView.setText("未登录");
			this.accountView.setText("");
		} else {
			if (currentHolder.accountType == 1) {
				this.nameView.setText(TradeConstants.userName + "【融】");
			} else {
				this.nameView.setText(TradeConstants.userName);
			}
			this.accountView.setText(TradeConstants.accountNo);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, because this one listener serves the menu bar, the account popup
		// footer and the order form.
		int i = v.getId();
		if (i == R.id.trade_account_layout) {
			// The popup, its adapter and its click handler are created on the first tap and reused
			// afterwards; the footer row always offers "添加账户".
			if (this.accountPopup == null) {
				this.accountPopup = new PopupWindow(this.context);
				this.accountPopup.setWidth(LayoutParams.WRAP_CONTENT);
				this.accountPopup.setHeight(LayoutParams.WRAP_CONTENT);
				this.accountPopup.setFocusable(true);
				this.accountPopup.setBackgroundDrawable(new ColorDrawable(0));

				this.accountPopLayout = (RelativeLayout) inflate(
						getContext(),
						R.layout.fest_trade_accout_pop_layout,
						null);
				this.accountList = (ListView) this.accountPopLayout
						.findViewById(R.id.trade_title_list);
				this.entrustSetLayout = this.accountPopLayout
						.findViewById(R.id.entrust_set_layout);
				this.entrustSetView = (TextView) this.accountPopLayout
						.findViewById(R.id.trade_entrust_set);
				this.entrustAddImage = (ImageView) this.accountPopLayout
						.findViewById(R.id.entrust_add_image);
				this.entrustSetView.setText("添加账户");
				this.entrustAddImage.setVisibility(View.VISIBLE);

				this.accountAdapter = new AccountAdapter(getContext());
				this.accountList.setAdapter(this.accountAdapter);
				this.accountPopup.setContentView(this.accountPopLayout);

				this.entrustSetLayout.setOnClickListener(this);

				this.accountList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public final void onItemClick(
									AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								// Logged in, tapping the account already in use, with both account
								// and type matching, does nothing. Any other row starts a switch.
								// Logged out, any row goes to login for that account.
								FieldHolder currentHolder = AccountLoginManager.getInstance().currentRequest;
								if (TradeSession.isLoggedIn()) {
									accountItems.get(position);
									String account = accountItems.get(position).account;
									String type = accountItems.get(position).type;
									if (account.equals(accountView
											.getText().toString()) && type.equals(""+currentHolder.accountType)) {//需同时满足账号和类型是否相同
									} else {
										switchAccount(false, type, account);// 切换账号
									}
								} else {
									accountItems.get(position);
									String account = accountItems.get(position).account;
									String type = accountItems.get(position).type;
									switchAccount(false, type, account);// 切换账号
								}
								if (FastTradeWidget.this.accountPopup
										.isShowing()) {
									FastTradeWidget.this.accountPopup
											.dismiss();
								}
							}

						});
			}
			this.accountList.invalidate();
			int count = this.accountAdapter.getCount();
			// At most five rows are sized into the list; longer lists scroll.
			if (count > 5) {
				count = 5;
			}
			if (this.accountPopup.isShowing()) {
				this.accountPopup.dismiss();
			} else {
				// The list height is count times item_height, and the popup is shifted up by that
				// height plus two more item heights so it opens above the account bar. For
				// example, 3 rows at 48 px give a height of 144 and a y offset of -240.
				this.accountList.getLayoutParams().height = count
						* (int) getResources()
								.getDimension(R.dimen.item_height);
				this.accountPopup
						.showAsDropDown(
								this.accountLayout,
								0,
								-this.accountList.getLayoutParams().height
										- (int) getResources()
												.getDimension(
														R.dimen.item_height)
										* 2);
			}
		} else if (i == R.id.entrust_set_layout) {
			// The footer goes through switchAccount with the setting flag, which logs out and
			// opens the login screen with the account cleared.
			switchAccount(true, null, null);// 添加账户
			if (this.accountPopup.isShowing()) {
				this.accountPopup.dismiss();
			}
		} else if (i == R.id.btn_buy) {
			// With a session in account mode 1, buy offers two sub-types in a popup. In mode 0 it
			// enters a plain buy, and with no session it hands over to the full trade screen.
			if (TradeSession.isLoggedIn()
					&& TradeSession.accountMode == 1) {
				if (this.buyPopup == null) {
					this.buyPopup = new PopupWindow(this.context);
					this.buyPopup.setWidth(LayoutParams.WRAP_CONTENT);
					this.buyPopup.setHeight(LayoutParams.WRAP_CONTENT);
					this.buyPopup.setFocusable(true);
					this.buyPopup.setBackgroundDrawable(new ColorDrawable(0));

					this.buyPopLayout = (RelativeLayout) inflate(
							getContext(),
							R.layout.fest_trade_buyorsell_pop_layout,
							null);
					this.buyList = (ListView) this.buyPopLayout
							.findViewById(R.id.trade_list);

					this.buyAdapter = new TypeAdapter(this.context);
					this.buyAdapter.items = buyTypeNames;
					this.buyList.setAdapter(this.buyAdapter);
					this.buyPopup.setContentView(this.buyPopLayout);

					this.buyList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public final void onItemClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									// The session can end while the popup is open, so a pick
									// without a session opens the full trade screen with the stock
									// instead of the inline form.
									if (!TradeSession.isLoggedIn()) {
										if (position == 0) {
											TradeSession.openTrade(FastTradeWidget.this.context,
													FastTradeWidget.this.stockVo.getType(),
													FastTradeWidget.this.stockVo.getCode()
															.substring(2),
													17);
										} else if (position == 1) {
											TradeSession.openTrade(FastTradeWidget.this.context,
													FastTradeWidget.this.stockVo.getType(),
													FastTradeWidget.this.stockVo.getCode()
															.substring(2),
													3);
										}
									} else {
										if (position == 0) {
											enterTradeMode(5);
										}else if (position == 1) {
											enterTradeMode(7);
										}
									}
									if (FastTradeWidget.this.buyPopup
											.isShowing()) {
										FastTradeWidget.this.buyPopup.dismiss();
									}
								}
							});

				}

				if (this.buyPopup.isShowing()) {
					this.buyPopup.dismiss();
				} else {
					this.buyList.getLayoutParams().height = buyTypeNames.length
							* (int) getResources().getDimension(
									R.dimen.item_height);

					// offsetX centres the popup over the buy button: half of the list's width
					// minus the button's width, applied as a negative x shift.
					int offsetX = (this.buyList.getLayoutParams().width-this.buyLayout.getWidth())/2;
					this.buyPopup
					.showAsDropDown(
							this.buyLayout,
							-offsetX,
							-this.buyList.getLayoutParams().height
									- (int) getResources()
											.getDimension(
													R.dimen.item_height));
				}
			} else {
				// Only a logged-in session in account mode 0 trades inline; every other case opens
				// the trade screen with the stock code.
				if (TradeSession.isLoggedIn()
						&& TradeSession.accountMode == 0) {
					enterTradeMode(modeBuy);
				} else {
					TradeSession.openTrade(this.context, 1,
							this.stockVo.getCode().substring(2), 0);
				}
			}
		} else if (i == R.id.btn_sell) {
			// Mirrors the buy branch: account mode 1 shows the sell sub-type popup, mode 0 enters
			// a plain sell, and otherwise the trade screen opens.
			if (TradeSession.isLoggedIn()
					&& TradeSession.accountMode == 1) {
				if (this.sellPopup == null) {
					this.sellPopup = new PopupWindow(this.context);
					this.sellPopup.setWidth(LayoutParams.WRAP_CONTENT);
					this.sellPopup.setHeight(LayoutParams.WRAP_CONTENT);
					this.sellPopup.setFocusable(true);
					this.sellPopup.setBackgroundDrawable(new ColorDrawable(0));

					this.sellPopLayout = (RelativeLayout) inflate(
							getContext(),
							R.layout.fest_trade_buyorsell_pop_layout,
							null);

					this.sellList = (ListView) this.sellPopLayout
							.findViewById(R.id.trade_list);
					this.sellAdapter = new TypeAdapter(this.context);
					this.sellAdapter.items = sellTypeNames;
					this.sellList.setAdapter(this.sellAdapter);
					this.sellPopup.setContentView(this.sellPopLayout);

					this.sellList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public final void onItemClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									// As for buy, a pick made after the session ended opens the
									// full trade screen instead of entering modes 6 or 8.
									if (!TradeSession.isLoggedIn()) {
										if (position == 0) {
											TradeSession.openTrade(
													FastTradeWidget.this.context,
													FastTradeWidget.this.stockVo.getType(),
													FastTradeWidget.this.stockVo.getCode()
															.substring(2),
													18);
										} else if (position == 1) {
											TradeSession.openTrade(
													FastTradeWidget.this.context,
													FastTradeWidget.this.stockVo.getType(),
													FastTradeWidget.this.stockVo.getCode()
															.substring(2),
													4);
										}
									} else {
										if (position == 0) {
											enterTradeMode(6);
										}else if (position == 1) {
											enterTradeMode(8);
										}
									}
									if (FastTradeWidget.this.sellPopup
											.isShowing()) {
										FastTradeWidget.this.sellPopup
												.dismiss();
									}
								}

							});

				}

				if (this.sellPopup.isShowing()) {
					this.sellPopup.dismiss();
				} else {
					this.sellList.getLayoutParams().height = sellTypeNames.length
							* (int) getResources().getDimension(
									R.dimen.item_height);

					int offsetX = (this.sellList.getLayoutParams().width-this.sellLayout.getWidth())/2;
					this.sellPopup
					.showAsDropDown(
							this.sellLayout,
							-offsetX,
							-this.sellList.getLayoutParams().height
									- (int) getResources()
											.getDimension(
													R.dimen.item_height));
				}
			} else {
				if (TradeSession.isLoggedIn()
						&& TradeSession.accountMode == 0) {
					enterTradeMode(modeSell);
				} else {
					TradeSession.openTrade(this.context, 1, this.stockVo.getCode()
							.substring(2), 1);

				}

			}
		} else if (i == R.id.btn_cancel) {
			// Cancel and holdings are never handled inline; both open the trade screen for this
			// stock, differing only in the last argument.
			TradeSession.openTrade(this.context, 1, this.stockVo.getCode()
					.substring(2), 2);
		} else if (i == R.id.btn_chicang) {
			TradeSession.openTrade(this.context, 1, this.stockVo.getCode()
					.substring(2), 8);
		} else if (i == R.id.img_close) {
			if (tradeViewListener != null) {
				tradeViewListener.onShowStateChanged(false);
			}
			// The form may never have been built if close is reached first, so it is created here
			// to have something to hide.
			if (this.tradeContent == null) {
				initTradeContent(contentView);
			}
			this.tradeContent.setVisibility(View.GONE);
			this.menuLayout.setVisibility(View.VISIBLE);
		} else if (i == R.id.img_price_down) {
			// An empty price leaves the down arrow with nothing to decrease.
			if (priceEdit.getText().toString() == null
					|| priceEdit.getText().toString().equals("")) {
				return;
			}

			double price = DrawUtils.parseDouble(priceEdit.getText().toString());
			// The step matches priceDecimals. A price at or below one step becomes "0" instead of
			// going negative. For example, 10.00 becomes 9.99, and 0.01 with two decimals becomes
			// 0.
			if (price > 0.001 && priceDecimals == 3) {
				priceEdit.setText(DrawUtils.format(price
						- 0.001, "0.000"));
			} else if (price > 0.01 && priceDecimals == 2) {
				priceEdit.setText(DrawUtils.format(price
						- 0.01, "0.00"));
			} else {
				priceEdit.setText("0");
			}
		} else if (i == R.id.img_price_up) {
			if (priceEdit.getText().toString() == null
					|| priceEdit.getText().toString().equals("")) {
				// An empty price starts at one step, 0.01 or 0.001, instead of being parsed.
				if (priceDecimals == 3) {
					priceEdit.setText("0.001");
				} else {
					priceEdit.setText("0.01");
				}
				return;
			}

			double price = DrawUtils.parseDouble(priceEdit.getText().toString());
			if (priceDecimals == 3) {
				priceEdit.setText(DrawUtils.format(price
						+ 0.001, "0.000"));
			} else {
				priceEdit
						.setText(DrawUtils.format(price + 0.01, "0.00"));
			}
		} else if (i == R.id.ll_zt) {
			// The limit-price views hold "--" when the stock query returned no usable value, and
			// then a tap does nothing.
			if (ztPriceView.getText().toString().equals("")
					|| ztPriceView.getText().toString().equals("--")) {
				return;
			}

			priceEdit.setText(ztPriceView.getText().toString());
		} else if (i == R.id.ll_dt) {
			if (dtPriceView.getText().toString().equals("")
					|| dtPriceView.getText().toString().equals("--")) {
				return;
			}

			priceEdit.setText(dtPriceView.getText().toString());
		} else if (i == R.id.btn_qc) {
			// Buttons do nothing until an available quantity has arrived.
			if (availableAmount == null || availableAmount.equals("")) {
				return;
			}
			// Modes 2 and 6 take the whole available quantity. Every other mode rounds down to a
			// multiple of 100, so 1234 becomes 1200.
			if (tradeMode == modeSell
					|| tradeMode == 6) {
				countEdit.setText(availableAmount);
			} else {
				int amount = Integer.parseInt(availableAmount);
				countEdit.setText("" + (amount / 100) * 100);
			}
		} else if (i == R.id.btn_bc) {
			if (availableAmount == null || availableAmount.equals("")) {
				return;
			}
			// Half position rounds down to lots of 100: 1234 / 200 = 6, giving 600.
			int amount = Integer.parseInt(availableAmount);
			countEdit.setText("" + (amount / 200) * 100);
		} else if (i == R.id.btn_sc) {
			if (availableAmount == null || availableAmount.equals("")) {
				return;
			}
			// Third position: 1234 / 300 = 4, giving 400.
			int amount = Integer.parseInt(availableAmount);
			countEdit.setText("" + (amount / 300) * 100);
		} else if (i == R.id.btn_entrust) {
			showEntrustConfirm();
		}
	}

	/**
	 * Built once and reused, so every cancel() call reaches the same instance that was shown.
	 */
	private Dialog getChangingAccountDialog() {
		if (this.changingAccountDialog == null) {
			this.changingAccountDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			this.changingAccountDialog.setContentView(R.layout.trade_relogin_dialog);
			this.changingAccountDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			this.changingAccountDialog.setCancelable(true);
		}
		return this.changingAccountDialog;
	}

	public final boolean switchAccount(boolean showEntrustSetting,
			String type, String accountNum) {
		// The login manager's account id is cleared first, so a switch without an account number
		// leaves it empty.
		AccountLoginManager.getInstance().accountId = "";
		if (accountNum != null) {
			AccountLoginManager.getInstance().accountId = accountNum;
		}
		// The "add account" path is the same with or without a session: log out, mark the mall as
		// finishing and open login with the clearaccount flag. Only the plain switch differs.
		if (TradeSession.isLoggedIn()) {
			if (showEntrustSetting) {
				TradeSession.logout();
				MallManager.getInstance().setFinishing(true);
				Bundle bundle = new Bundle();
				bundle.putBoolean("clearaccount", true);
				MallManager.getInstance().navBundle = bundle;
				TradeSession.openLogin(this.context, 0);
			} else {
				switchToAccount(accountNum, type);
			}
		} else {
			if (showEntrustSetting) {
				TradeSession.logout();
				MallManager.getInstance().setFinishing(true);
				Bundle bundle = new Bundle();
				bundle.putBoolean("clearaccount", true);
				MallManager.getInstance().navBundle = bundle;
				TradeSession.openLogin(this.context, 0);
			} else {
				// With no session the chosen account and its numeric type are passed to the login
				// screen instead of replaying a stored login.
				Bundle bundle = new Bundle();
				bundle.putString("account", accountNum);
				bundle.putInt("entrust_mode", Functions.toInt(type));
				MallManager.getInstance().navBundle = bundle;
				TradeSession.openLogin(this.context, 0);
			}
		}
		// The result is always true; callers cannot tell one path from another.
		return true;
	}

	/**
	 * 登录指定账户，需要时先进行证书校验.
	 *
	 * @param listener the listener
	 * @param holder the holder
	 */
	private void runWithAccount(final AccountLoginManager.TradeActionListener listener,
			final FieldHolder holder) {
		// When the config requires a certificate, verification runs before the stored login. If it
		// fails, the switching dialog is closed and the account list is restored.
		if (AppConfig.isSmcertRequired()) {
			AccountLoginManager.getInstance().verifySmcert(
					new AccountLoginManager.SessionCallback() {

						@Override
						public final void onSuccess() {
							AccountLoginManager.getInstance().startLogin(listener,
									holder);
						}

						@Override
						public final void onFailure() {
							FastTradeWidget.this.getChangingAccountDialog().cancel();
							refreshAccounts();
							showToast("切换账号失败，需要重新登陆。");
						}
					}, false);
		} else {
			AccountLoginManager.getInstance().startLogin(listener,
					holder);
		}
	}

	private void switchToAccount(String account, String type) {
		// An empty account leaves the current session untouched, because the logout comes after
		// this check.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		// Logging out first means that every path below ends with a new login.
		TradeSession.logout();
		ArrayList<FieldHolder> holders = AccountLoginManager.getInstance().pendingRequests;
		if (holders != null && holders.size() > 0) {

			// A stored login that matches the account number and type is replayed directly with
			// this widget as listener, so onReset or onResult finishes the switch.
			for (FieldHolder holder : holders) {
				if (holder.accountNo.equals(account) && holder.accountNo.equals(account) && (""+holder.accountType).equals(type)) {
					getChangingAccountDialog().show();
					this.runWithAccount(this, holder);
					return;
				}
			}
		}

		// Without a stored match, the list is refreshed for the logged-out state and the login
		// screen is opened for that account.
		refreshAccounts();

		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putInt("entrust_mode", Functions.toInt(type));
		MallManager.getInstance().navBundle = bundle;
		TradeSession.openLogin(this.context, 0);
	}

	@Override
	public final void onReset() {
		// A successful replay closes the switching dialog and rebuilds the list, so the new
		// account drops out of it.
		getChangingAccountDialog().cancel();
		showToast("切换账号成功。");
		refreshAccounts();
		MallManager.getInstance().setFinishing(true);
	}

	@Override
	public final void onResult(int arg0) {
		// A failed replay leaves the session logged out and asks the user to log in again.
		getChangingAccountDialog().cancel();
		refreshAccounts();
		showToast("切换账号失败，需要重新登陆。");
	}

	/**
	 * On hide.
	 */
	@Override
	public final void onHide() {
		// Called after the lock; shareholderCode is still null after handler message 0 or
		// setStockVo, so stock info is queried again once the trade panel exists.
		if (this.shareholderCode == null && this.tradeContent != null) {
			queryStockInfo();
		}
	}

	/**
	 * Show toast.
	 *
	 * @param msg the msg
	 */
	public final void showToast(String msg) {
		// Toasts are skipped when no context is set.
		if (this.context == null)
			return;

		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this.context, msg, 0).show();
	}

	@Override
	public void registRequestListener(RequestHandle request) {
		this.requestAdapter.registRequestListener(request);
	}

	@Override
	public void sendRequest(RequestHandle requestHandle) {
		this.requestAdapter.sendRequest(requestHandle);
	}

	@Override
	public void removeRequest(RequestHandle request) {
		this.requestAdapter.removeRequest(request);
	}
	@Override
	public void setAutoRequest(RequestHandle request) {
		this.requestAdapter.setAutoRequest(request);
	}

	@Override
	public void setAutoRequestPeriod(long time) {
	}

	private void showEntrustConfirm(){
		// The codes come from the stock query. Until its reply matches a shareholder, no order can
		// be confirmed.
		if (this.accountNumber == null || this.shareholderCode == null) {
			showToast("未匹配到股东账号，无法进行交易。");
			return;
		}
		// Both fields are required, but their values are not checked here.
		if (this.countEdit.getText().toString().length() == 0 || this.priceEdit.getText().toString().length() == 0) {
			showToast("委托价格跟数量必须全部填写。");
			return ;
		}
		// The dialog and its listeners are built once. The listeners read tradeMode and the fields
		// when tapped, not when built, so the dialog reflects the current form each time.
		if (entrustConfirmDialog == null) {
			this.entrustConfirmDialog = new Dialog(this.context);
			View content = LayoutInflater.from(this.context).inflate(
					R.layout.fest_trade_entrust_confirm_dialog,
					null);
			this.entrustConfirmDialog.requestWindowFeature(1);
			this.entrustConfirmDialog.getWindow().setContentView(content);
			confirmTitleView = (TextView) content.findViewById(R.id.tv_title);
			confirmAccountView = (TextView) content.findViewById(R.id.tv_account);
			confirmStockNameView = (TextView) content.findViewById(R.id.tv_stockname);
			confirmStockCodeView = (TextView) content.findViewById(R.id.tv_stockcode);
			confirmCountView = (TextView) content.findViewById(R.id.tv_count);
			confirmPriceView = (TextView) content.findViewById(R.id.tv_price);

			confirmButton = (Button) content.findViewById(R.id.btn_entrust);
			confirmCancelButton = (Button) content.findViewById(R.id.btn_cancel);


			// The session and codes are checked again at tap time, because a lock or a stock
			// change can clear them while the dialog is open.
			this.confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public final void onClick(View v) {
					if (TradeSession.isLoggedIn()
							&& accountNumber != null && shareholderCode != null) {
						TradeResult request = null;
						// Plain buy and sell share one request and differ only in the side flag,
						// "0" for buy and "1" for sell; modes 5 and 6 follow the same pattern with
						// another request.
						if (tradeMode == modeBuy || tradeMode == modeSell) {
							String entrustBs = "0";
							if (tradeMode == modeBuy) {
								entrustBs = "0";
							} else {
								entrustBs = "1";
							}
							request = TradeSession.createRequest("11116")
									.put("1026", entrustBs).put("1021", shareholderCode)
									.put("1019", accountNumber)
									.put("1003", branchCode == null ? "0" : branchCode)
									.put("1036", stockVo.getCode().substring(2))
									.put("1041", priceEdit.getText().toString()).put("1029", "1")
									.put("1040", countEdit.getText().toString()).put("1396", "1")
									.put("1515", "0");
						}  else if (tradeMode == 5 || tradeMode == 6) {
							String entrustBs = "0";
							if (tradeMode == 5) {
								entrustBs = "0";
							} else {
								entrustBs = "1";
							}
							request = TradeSession.createRequest("12134")
									.put("1026", entrustBs).put("1021", shareholderCode)
									.put("1019", accountNumber)
									.put("1003", branchCode == null ? "0" : branchCode)
									.put("1036", stockVo.getCode().substring(2))
									.put("1041", priceEdit.getText().toString()).put("1029", "1")
									.put("1040", countEdit.getText().toString()).put("1396", "1")
									.put("1515", "0");
						}else if (tradeMode == 7 || tradeMode == 8) {
							// Modes 7 and 8 send "1" and "2" as the side flag.
							String entrustBs = "0";
							if (tradeMode == 7) {
								entrustBs = "1";
							} else {
								entrustBs = "2";
							}
							request = TradeSession.createRequest("12026")
									.put("1026", entrustBs).put("1021", shareholderCode)
									.put("1019", accountNumber)
									.put("1003", branchCode == null ? "0" : branchCode)
									.put("1036", stockVo.getCode().substring(2))
									.put("1041", priceEdit.getText().toString())
									.put("1040", countEdit.getText().toString()).put("1396", "1")
									.put("1515", "0");
						}
						// The request is kept so that a tip in the reply can be confirmed and
						// resent by the back-info dialog.
						pendingRequest = request;
						Packet2[] packets = new Packet2[1];
						packets[0] = new Packet2(request.getData());
						entrustRequest = new TradeRequest2(packets);
						registRequestListener(entrustRequest);
						// The form is cleared only after the order is handed to the network. When
						// the state is not 5, the input is kept and only a toast explains that
						// nothing was sent.
						if (AccountLoginManager.getInstance().state == 5) {
							NetworkManager.getInstance().sendRequest(entrustRequest);
							resetInput();
							showToast("委托请求提交中，请稍候……");
						} else {
							showToast("网络异常，委托未能正常发送。");
						}
					}
					// The dialog closes in every case, including when the tap-time checks failed.
					if (entrustConfirmDialog.isShowing()) {
						entrustConfirmDialog.dismiss();
					}
				}
			});

			this.confirmCancelButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					entrustConfirmDialog.dismiss();
				}
			});
		}

		// Filled on every show, so a reused dialog displays the current account, stock, count and
		// price.
		this.confirmAccountView.setText(accountNumber);
		confirmStockNameView.setText(stockVo.getName());
		confirmStockCodeView.setText(stockVo.getCode().substring(2));
		confirmCountView.setText(countEdit.getText().toString());
		confirmPriceView.setText(priceEdit.getText().toString());

		String title = "";
		String button = "";
		// Only the title and button text depend on the mode; buy-side modes 1, 5 and 7 also get
		// the buy colours.
		if (tradeMode == modeBuy) {
			title = "委托买入确认";
			button = "确认买入";
		} else if (tradeMode == modeSell) {
			title = "委托卖出确认";
			button = "确认卖出";
		} else if (tradeMode == 5) {
			title = "担保品买入确认";
			button = "确认买入";
		} else if (tradeMode == 6) {
			title = "担保品卖出确认";
			button = "确认卖出";
		} else if (tradeMode == 7) {
			title = "融资买入确认";
			button = "确认买入";
		} else if (tradeMode == 8) {
			title = "融券卖出确认";
			button = "确认卖出";
		}

		if (tradeMode == modeBuy || tradeMode == 5
				|| tradeMode == 7) {
			confirmButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			confirmButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
		} else {
			confirmButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			confirmButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
		}

		confirmTitleView.setText(title);
		confirmButton.setText(button);
		entrustConfirmDialog.show();
	}

	private void queryStockInfo() {
		// The query needs only the stock code, and it is not sent without a session.
		String stockCode = this.stockVo.getCode().substring(2);
		if (stockCode == null) {
			return;
		}
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		// The request goes out with branch "0", because the branch is only learned from this
		// reply.
		TradeResult request = TradeSession.createRequest("11102").put("1003", "0").put("1036", stockCode);
		Packet2[] packets = new Packet2[1];
		packets[0] = new Packet2(request.getData());
		stockQueryRequest = new TradeRequest2(packets);
		registRequestListener(stockQueryRequest);
		// When the state is not 5, netException is called. It ignores non-order requests, so the
		// form keeps its empty codes and showEntrustConfirm will refuse to trade.
		if (AccountLoginManager.getInstance().state == 5) {
			NetworkManager.getInstance().sendRequest(stockQueryRequest);
		} else {
			netException(stockQueryRequest, null);
		}
	}


	@Override
	public void handleResponse(RequestHandle request, Response response) {
		Packet2 pk = null;
		// A missing response is ignored for every request type.
		if (response == null) {
			return;
		}
		// The handle is compared by identity with the newest stored request, so only the current
		// stock query's reply fills the form.
		if (request == stockQueryRequest) {
			pk = ((TradeResponse2) response).packet;

			// Packet2.checkConnected must pass before the payload is parsed; a failed reply leaves
			// the form unchanged.
			if (Packet2.checkConnected(pk, this.context)) {
				TradeResult result = TradeResult.parse(pk.payload);

				if (!result.isSuccess()) {
					return;
				}
				branchCode = result.getString(0, "1021");
				shareholderCode = result.getString(0, "1021");
				// Shareholder rows are scanned from last to first for a first column equal to the
				// shareholder code. A match whose third column is "1" is taken and ends the scan;
				// otherwise the last match seen, which is the lowest index, wins.
				if (TradeSession.shareholders != null) {
					for (int i = TradeSession.shareholders.length-1; i >= 0; i--) {
						if (TradeSession.shareholders[i][0]
								.equals(shareholderCode)) {
							String market = TradeSession.shareholders[i][2];
							if (market != null && market.equals("1")) {
								accountNumber = TradeSession.shareholders[i][1];
								break;
							} else {
								accountNumber = TradeSession.shareholders[i][1];
							}
						}
					}
				}
				String upLimit = result.getString(0, "1156");
				String downLimit = result.getString(0, "1167");
				String newPrice = result.getString(0, "1178");
				String buyPrice = result.getString(0, "1181");
				String ztPrice = result.getString(0, "1172");
				String dtPrice = result.getString(0, "1173");

				// A missing or zero limit price shows "--", which the limit-price tap handlers
				// treat as nothing to copy.
				if (!TextUtils.isEmpty(ztPrice)
						&& Double.parseDouble(ztPrice) != 0) {
					ztPriceView.setText(ztPrice);
				} else {
					ztPriceView.setText("--");
				}

				if (!TextUtils.isEmpty(dtPrice)
						&& Double.parseDouble(dtPrice) != 0) {
					dtPriceView.setText(dtPrice);
				} else {
					dtPriceView.setText("--");
				}

				// The default price for modes 1, 5, 7 and 8 comes from the value read as
				// downLimit, then buyPrice, then newPrice; the first non-empty, non-zero one is
				// used. Setting it fires the price watcher, which can send the quantity query at
				// once.
				if (tradeMode == modeBuy || tradeMode == 5
						|| tradeMode == 7 || tradeMode == 8) {
					if (!TextUtils.isEmpty(downLimit)
							&& Double.parseDouble(downLimit) != 0) {
						priceEdit.setText(downLimit);
					} else if (!TextUtils.isEmpty(buyPrice)
							&& Double.parseDouble(buyPrice) != 0) {
						priceEdit.setText(buyPrice);
					} else if (!TextUtils.isEmpty(newPrice)
							&& Double.parseDouble(newPrice) != 0) {
						priceEdit.setText(newPrice);
					}
				} else {
					// Modes 2 and 6 prefer the value read as upLimit, then fall back to the same
					// two prices.
					if (!TextUtils.isEmpty(upLimit)
							&& Double.parseDouble(upLimit) != 0) {
						priceEdit.setText(upLimit);
					} else if (!TextUtils.isEmpty(buyPrice)
							&& Double.parseDouble(buyPrice) != 0) {
						priceEdit.setText(buyPrice);
					} else if (!TextUtils.isEmpty(newPrice)
							&& Double.parseDouble(newPrice) != 0) {
						priceEdit.setText(newPrice);
					}
				}

				// 未能匹配到股东账号时作提示
				if (this.accountNumber == null) {
					showToast("未匹配到股东账号。");
				}

				// Message 2 runs after the codes are set, so its guard passes whenever a
				// shareholder was matched.
				this.handler.sendEmptyMessage(2);
			}
		} else if (request == availableQueryRequest) {
			// Only the newest available-quantity query is accepted, so a reply for an earlier
			// price or mode is dropped.
			pk = ((TradeResponse2) response).packet;

			if (Packet2.checkConnected(pk, this.context)) {
				TradeResult result = TradeResult.parse(pk.payload);

				if (!result.isSuccess()) {
					return;
				}

				// An empty result counts as a quantity of 0. Otherwise modes 1, 2, 5 and 6 read
				// one field and modes 7 and 8 another.
				if (result.getRowCount() == 0) {
					this.availableAmount = "0";
				} else if (tradeMode == modeBuy || tradeMode == modeSell|| tradeMode == 5
						|| tradeMode == 6) {
					this.availableAmount = result.getString(0, "1061");
				} else if (tradeMode == 8 || tradeMode == 7) {
					this.availableAmount = result.getString(0, "1462");
				}
				// A null field leaves the label at its previous text instead of showing "null".
				if (this.availableAmount == null) {
					return;
				}

				if (tradeMode == modeSell || tradeMode == 6 || tradeMode == 8) {
					this.availableCountView.setText("可卖"+this.availableAmount+"股");
				} else {
					this.availableCountView.setText("可买"+this.availableAmount+"股");
				}
			}
		}

		// This is a separate if rather than an else, because order and follow-up replies can never
		// be the same handle as the query requests.
		if (request == entrustRequest || request == followupRequest) {
			pk = ((TradeResponse2) response).packet;

			if (Packet2.checkConnected(pk, this.context)) {
				TradeResult result = TradeResult.parse(pk.payload);
				if (result.isSuccess()) {
					// When the reply carries a tip, the tip is shown and the order waits for the
					// user to continue. Without a tip the order is treated as accepted.
					String tip = result.getString(0, "1208");
					if (tip != null) {
						// The back-info dialog is built once; its continue button reads
						// pendingRequest when tapped.
						if (backInfoDialog == null) {
							this.backInfoDialog = new Dialog(this.context);
							View content = LayoutInflater.from(this.context)
									.inflate(
											R.layout.fest_trade_entrust_backinfo_dialog,
											null);
							this.backInfoDialog.requestWindowFeature(1);
							this.backInfoDialog.getWindow()
									.setContentView(content);
							backInfoTipView = (TextView) content
									.findViewById(R.id.tv_tip);
							backSureButton = (Button) content
									.findViewById(R.id.btn_sure);
							backCancelButton = (Button) content
									.findViewById(R.id.btn_cancel);

							this.backSureButton
									.setOnClickListener(new OnClickListener() {

										@Override
										public final void onClick(View v) {
											if (TradeSession.isLoggedIn()) {
												// The stored order is resent with two fields
												// switched, and its reply comes back through
												// followupRequest into this same branch.
												pendingRequest.put("1396", "0").put(
														"1515", "1");
												Packet2[] packets = new Packet2[1];
												packets[0] = new Packet2(
														pendingRequest.getData());
												followupRequest = new TradeRequest2(
														packets);
												registRequestListener(followupRequest);
												if (AccountLoginManager.getInstance()
														.state == 5) {
													NetworkManager.getInstance().sendRequest(
															followupRequest);
													resetInput();
													showToast("委托请求提交中，请稍候……");
												} else {
													showToast("网络异常，委托未能正常发送。");
												}
											}
											if (backInfoDialog.isShowing()) {
												backInfoDialog.dismiss();
											}
										}
									});
							this.backCancelButton
									.setOnClickListener(new OnClickListener() {

										@Override
										public final void onClick(View v) {
											if (backInfoDialog.isShowing()) {
												backInfoDialog.dismiss();
											}
										}
									});
						}
						this.backInfoTipView.setText(tip);
						this.backInfoDialog.show();
					} else {
						// The success dialog reuses the back-info layout, but only its tip text
						// and sure button are wired.
						String serialNo = result.getString(0, "1042");
						if (successDialog == null) {
							this.successDialog = new Dialog(this.context);
							View content = LayoutInflater.from(this.context)
									.inflate(
											R.layout.fest_trade_entrust_backinfo_dialog,
											null);
							this.successDialog.requestWindowFeature(1);
							this.successDialog.getWindow()
									.setContentView(content);
							successTextView = (TextView) content
									.findViewById(R.id.tv_tip);
							successButton = (Button) content
									.findViewById(R.id.btn_sure);

							this.successButton
									.setOnClickListener(new OnClickListener() {

										@Override
										public final void onClick(View v) {
											if (successDialog.isShowing()) {
												successDialog.dismiss();
											}
										}
									});
						}
						successTextView.setText("委托请求提交成功。合同号为："+serialNo);
						this.successDialog.show();
						// Cleared after success, so the back-info dialog can no longer resend an
						// order that has already gone through.
						this.pendingRequest = null;
					}

				} else {
					// Failed order replies go to the session's error handler, which needs the
					// context to be an Activity.
					TradeSession.handleError(result.getField("6274"), (Activity) context,
							result);
				}
			}
		}
	}

	@Override
	public void netException(RequestHandle request, Exception e) {
		// Only order requests are reported, because for them the outcome is unknown and the user
		// is sent to the day's order list. Failed queries are dropped silently.
		if (request == entrustRequest || request == followupRequest) {
			showToast("委托请求异常，请至当日委托查询界面查看是否提交成功。");
		}
	}

	@Override
	public void handleTimeout(RequestHandle request) {
		// Timeouts are treated like network errors: only order requests produce a message.
		if (request == entrustRequest || request == followupRequest) {
			showToast("委托请求超时，请至当日委托查询界面查看是否提交成功。");
		}
	}

	@Override
	public final void onLoginStateChanged(boolean autologin) {
		// After an automatic reconnect with a live session, the login is redone with this widget
		// as listener, so onReset or onResult follows.
		if (autologin && TradeSession.isLoggedIn()) {
			AccountLoginManager.getInstance().loginWithListener(this);
		}
	}

	@Override
	public final void onFullPosition() {
		// Keyboard version of the full-position button, with the same rule: modes 2 and 6 take
		// everything, and other modes round 1234 down to 1200.
		if (availableAmount != null && !availableAmount.equals("")) {
			if(tradeMode == modeSell || tradeMode == 6){
				countEdit.setText(availableAmount);
			}else{
				int amount = Integer.parseInt(availableAmount);
				countEdit.setText("" + (amount / 100) * 100);
			}
		}
	}

	@Override
	public final void onHalfPosition() {
		if (availableAmount != null && !availableAmount.equals("")) {
			// Half position: 1234 / 200 * 100 = 600.
			int amount = Integer.parseInt(availableAmount);
			countEdit.setText("" + (amount / 200) * 100);
		}
	}

	@Override
	public final void onThirdPosition() {
		if (availableAmount != null && !availableAmount.equals("")) {
			// Third position: 1234 / 300 * 100 = 400.
			int amount = Integer.parseInt(availableAmount);
			countEdit.setText("" + (amount / 300) * 100);
		}
	}

	@Override
	public final void onQuarterPosition() {
		if (availableAmount != null && !availableAmount.equals("")) {
			// Quarter position, which only the keyboard offers: 1234 / 400 * 100 = 300.
			int amount = Integer.parseInt(availableAmount);
			countEdit.setText("" + (amount / 400) * 100);
		}
	}

	@Override
	public final void onKeyboardHidden() {
		// Brings the position buttons back when the keyboard closes itself without a focus change.
		this.funcLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPriceSelected(String value) {
		// "--" and "0" are the placeholders for a missing price, so picking one leaves the field
		// as it is.
		if (value.equals("--") || value.equals("0")) {
			return;
		}

		// Re-enabling the immediate refresh before setting the text makes the watcher send the
		// quantity query at once for the picked price.
		refreshEnabled = true;
		priceEdit.setText(value);
	}

	@Override
	public final void onEntrustClicked() {
		showEntrustConfirm();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch or key inside the widget restarts the idle timer, which delays onLock.
		IdleMonitor.getInstance(context).startMonitoring();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		IdleMonitor.getInstance(context).startMonitoring();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onLock() {
		// The reset is posted to the handler rather than run here, so the views are changed on the
		// handler's thread whichever thread calls onLock.
		handler.sendEmptyMessage(0);
	}
}
