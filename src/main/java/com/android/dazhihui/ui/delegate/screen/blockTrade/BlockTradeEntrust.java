/*
 * Screen for entering one block-trade order of the type given in the launching intent, covering
 * the CONFIRM, TYPE_HIDE and PRIVATE buy and sell kinds. Picking or typing a code sends a stock
 * lookup. Its reply sets the exchange, the shareholder account, the price precision, the price and
 * the limit prices. Setting the price then sends a quantity query, and each quantity reply sends a
 * second query whose reply updates the can-buy or can-sell label. After the first lookup,
 * PriceHeartbeatThread debounces buy-type price edits through tickCount and refreshRequested,
 * which the price watcher on the UI thread also writes. The confirm button checks the form, shows
 * a confirmation dialog, and sends the order only when the dialog is confirmed.
 */
package com.android.dazhihui.ui.delegate.screen.blockTrade;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 大宗交易委托界面. */
public class BlockTradeEntrust
		extends DelegateBaseActivity
		implements View.OnClickListener, TradeStockFuzzyQueryView.StockQueryListener,
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/**
	 * Entrust types arrive in the intent's "type" extra and are numbered 0 to 5 by chaining. In
	 * init, CONFIRM_BUY through PRIVATE_SALES set businessCode to 113, 114, 117, 118, 115 and 116,
	 * along with the labels and colors; isBuyType groups the three buy types.
	 */
	private static final int CONFIRM_BUY = 0;
	private static final int CONFIRM_SALES = CONFIRM_BUY + 1;
	private static final int TYPE_HIDE_BUY = CONFIRM_SALES + 1;
	private static final int TYPE_HIDE_SALES = TYPE_HIDE_BUY + 1;
	private static final int PRIVATE_BUY = TYPE_HIDE_SALES + 1;
	private static final int PRIVATE_SALES = PRIVATE_BUY + 1;
	/**
	 * While this is true, every price edit sends the quantity query at once. handleResponse clears
	 * it after the stock lookup reply, and from then on buy-type edits go through priceHeartbeat
	 * instead. resetInputs sets it back to true.
	 */
	boolean priceRequestPending = true;
	PriceHeartbeatThread priceHeartbeat;
	/**
	 * Background loop that wakes every 500 ms. Once a buy-type price edit has reset tickCount, it
	 * sends the quantity query on the pass where the count equals 4. Example: an edit sets
	 * tickCount to 0, and after four sleeps the loop sees 4 and sends. Later passes see 5, 6 and
	 * so on, so nothing more goes out until the next edit resets the count.
	 */
	final class PriceHeartbeatThread  extends Thread {

		/**
		 * Reset to 0 by the price watcher and compared with 4 at the top of each loop pass.
		 */
		public int tickCount = 0;
		/**
		 * Set to true by the price watcher for buy types and never cleared here, so from then on
		 * tickCount alone decides when a query fires.
		 */
		public boolean refreshRequested = false;
		public int totalTicks = 0;
		public boolean priceRequestReady = false;

		@Override
		public void run() {
			Thread.currentThread().setName("PriceheartThread");
			while (!heartbeatStopped) {
				if (refreshRequested) {
					if (tickCount == 4) {
						// The query needs a full 6-digit code and a shareholder account, because
						// both go into the request fields.
						if (stockCode != null && stockCode.length() == 6 && shareholderCode != null) {
							final TradeResult tradeResult;
							// Buy types ask how many can be bought at the typed price (function
							// 12124 with field 1041). Sell types ask for holdings through 12130 or
							// 11146, chosen by TradeSession.queryMode, and those requests carry no
							// price.
							if(isBuyType()){
								// 查询可买数量
								tradeResult = TradeSession.createRequest("12124")
										.put("1021", exchangeCode)
										.put("1019", shareholderCode)
										.put("1036", stockCode)
										.put("1041", priceInput.getText().toString())
										.put("1026", "85")
										.put("1221", "")
										.put("1028", "");
							}else{
								// 查询可卖数量
								tradeResult = TradeSession.createRequest(
										TradeSession.queryMode == 1
												? "12130"
												: "11146")
										.put("1019", shareholderCode)
										.put("1036", stockCode)
										.put("1206", "0")
										.put("1277", "1");
							}
							Packet2 pk = new Packet2(tradeResult.getData());
							// Assigning quoteRequest makes handleResponse recognise only the
							// newest query; replies to earlier ones no longer match by reference.
							quoteRequest = new TradeRequest2(new Packet2[] { pk });
							registRequestListener(quoteRequest);
							sendRequest(quoteRequest,false);
						}
					}
				}
				// An interrupt only cuts the current sleep short; the loop keeps running while
				// heartbeatStopped is false.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.toString();
					Functions.debugLog();
				}
				// The count is raised after the sleep, so a count reset to 0 needs four full
				// sleeps, about two seconds, to reach 4 again.
				++tickCount;
				++totalTicks;
			}
		}
	}
	/**
	 * Starts true so that init starts the thread. onDestroy sets it back, which ends the loop
	 * after at most one more 500 ms sleep.
	 */
	private boolean heartbeatStopped = true;
	/**
	 * Read from the intent extras in init and never changed afterwards. It selects the labels, the
	 * request fields, the prompts and which query runs.
	 */
	int entrustType;
	/**
	 * Each request field holds the last request sent of its kind. handleResponse compares each
	 * reply's request against these fields by reference.
	 */
	TradeRequest2 quoteRequest = null;
	private TradeRequest2 sellableRequest = null;
	TradeRequest2 submitRequest = null;
	private TradeRequest2 shareholderRequest = null;
	private TradeRequest2 stockInfoRequest = null;

	private DzhHeader header;
	private TextView codeLabel;
	private TradeStockFuzzyQueryView stockQueryView;// 输入股票代码控件
	private TextView priceLabel;
	EditText priceInput;// 委托价格
	private ImageView priceUpButton;
	private ImageView priceDownButton;
	private CustomTextView limitDownText;
	private CustomTextView limitUpText;
	private CustomTextView canTradeText;
	private TextView quantityLabel;
	EditText quantityInput;// 委托数量
	private TextView contactNameLabel;
	EditText contactNameInput;// 联系人姓名
	private TextView phoneLabel;
	EditText phoneInput;// 手机号
	private Button confirmButton;
	private View blockEntrustLayout;
	NumericKeyboard inputPopup;
	private View entrustContainer;
	private String stockName;
	private String marketPrefix;
	/**
	 * Buy or sell quantity from the latest quote reply, kept as text. It is null until a reply
	 * arrives and again after resetInputs.
	 */
	private String availableQuantity;
	/**
	 * Formatted field 6203 from the sellable reply. When non-empty it is shown directly after the
	 * quantity in place of the default 股.
	 */
	private String sellableAmount = "";
	private String upperLimitPrice;
	private String lowerLimitPrice;
	private String confirmTitle;
	/**
	 * Decimal count from field 3801 of the stock lookup. A value of 3 selects 0.001 price steps
	 * and the "2" arrow images; any other value uses 0.01 steps.
	 */
	private int priceDecimals;
	/**
	 * Exchange code of the last looked-up stock. When it is "22", isSpecialMarket is true.
	 */
	private String lastMarketCode;
	/**
	 * Sent as field 1026 of the submit request to select the order kind.
	 */
	String businessCode;
	String stockCode;
	String exchangeCode;
	String shareholderCode;

	/** 按字节长度限制输入，非 ASCII 可见字符按两个字节计 */
	final class ByteLengthWatcher implements TextWatcher {
		private EditText watchedInput;
		private int maxByteLength = -1;

		public ByteLengthWatcher(final EditText editText) {
			watchedInput = editText;
			maxByteLength = 12;
		}

		/**
		 * Counts characters from space to 'z' as one byte and every other character as two. The
		 * text is cut just before the character that pushes the total past 12. Example: six
		 * Chinese characters total 12; a seventh would make 14, so only the first six are kept.
		 * The setText call fires this watcher again, but the shortened text is within the limit
		 * and passes unchanged.
		 */
		public void onTextChanged(final CharSequence s, final int start,
								  final int before, final int count) {
			if (watchedInput != null && maxByteLength > 0) {
				Editable editable = watchedInput.getText();
				String newStr = editable.toString();
				if (newStr.length() > maxByteLength) {
					newStr = newStr.substring(0, maxByteLength - 1);
				}

				// The cursor end is read before setText replaces the text, so it can be restored
				// afterwards, clamped to the new length.
				int selEndIndex = Selection.getSelectionEnd(editable);
				int byteLength = 0;
				for (int i = 0; i < newStr.length(); i++) {
					char char1 = newStr.charAt(i);
					if (char1 >= '\u0020' && char1 <= 'z') {
						byteLength += 1;
					} else {
						byteLength += 2;
					}
					if (byteLength > maxByteLength) {
						newStr = newStr.substring(0, i);
						watchedInput.setText(newStr);
						editable = watchedInput.getText();
						int newendindex = selEndIndex;
						if (newendindex > editable.length()) {
							newendindex = editable.length();
						}
						Selection.setSelection(editable, newendindex);
						return;
					}
				}
			}
		}

		@Override
		public void afterTextChanged(final Editable s) {
			s.toString().trim().length();
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {

		}
	}

	/**
	 * Installed only on the contact-name field of the CONFIRM and PRIVATE types. The TYPE_HIDE
	 * types give that field a numeric 6-character limit instead.
	 */
	private void setInputFilters(final EditText text) {
		if (text == null) {
			return;
		}
		// If any character of the inserted chunk lies in the two surrogate-pair emoji ranges or in
		// U+2600 to U+27FF, the whole chunk is dropped. Returning null keeps the input as typed.
		InputFilter emojiFilter = new InputFilter() {
			Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|"
					+ "[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE
					| Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(final CharSequence source,
									   final int start, final int end,
									   final Spanned dest, final int dstart,
									   final int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				return null;
			}
		};
		// 校验标点符号
		InputFilter symbolfilter = new InputFilter() {
			@Override
			public CharSequence filter(final CharSequence source, final int start,
									   final int end, final Spanned dest, final int dstart,
									   final int dend) {
				// matches() needs the whole inserted text to be a single character from this
				// class. So a typed punctuation mark on its own is dropped, while a longer pasted
				// chunk that contains one passes this filter.
				String symbol = "`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？";
				Pattern pattern = Pattern.compile("[" + symbol + "]");
				Matcher m = pattern.matcher(source.toString());
				if (m.matches()) {
					return "";
				}
				return null;
			}
		};

		// The 12-character cap works alongside ByteLengthWatcher's 12-byte cap; for non-ASCII text
		// the byte cap is the tighter of the two.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(
				12);
		text.addTextChangedListener(new ByteLengthWatcher(text));
		// setFilters replaces any filters already on the field, so all three must be installed in
		// one call.
		text.setFilters(new InputFilter[] { emojiFilter, symbolfilter,
				lengthFilter });
	}

	/**
	 * Binds the views, configures them for the entrust type, wires the listeners and starts the
	 * heartbeat thread. The numeric keyboard is created last; the listeners that use it only run
	 * on later user events.
	 */
	@Override
	protected void init(final Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.block_trade_entrust_activity);
		blockEntrustLayout = findViewById(R.id.rl_block_entrust);
		entrustContainer = findViewById(R.id.ll_trade_entrust);
		header = (DzhHeader) findViewById(R.id.dzh_header);
		codeLabel = (TextView) findViewById(R.id.tv_code);
		stockQueryView = (TradeStockFuzzyQueryView) findViewById(R.id.tradestock_fuzzyquery);
		stockQueryView.setEtFrame(R.color.transparent);
		priceLabel = (TextView) findViewById(R.id.tv_price);
		priceInput = (EditText) findViewById(R.id.et_price);
		priceUpButton = (ImageView) findViewById(R.id.img_price_up);
		priceDownButton = (ImageView) findViewById(R.id.img_price_down);
		limitDownText = (CustomTextView) findViewById(R.id.tv_suddenStop);
		limitUpText = (CustomTextView) findViewById(R.id.tv_suddenRise);
		canTradeText = (CustomTextView) findViewById(R.id.tv_can);
		quantityLabel = (TextView) findViewById(R.id.tv_num);
		quantityInput = (EditText) findViewById(R.id.et_num);
		contactNameLabel = (TextView) findViewById(R.id.tv_contactName);
		contactNameInput = (EditText) findViewById(R.id.et_contactName);
		phoneLabel = (TextView) findViewById(R.id.tv_phone);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		// Without extras, entrustType stays 0 and no per-type setup runs, so businessCode remains
		// null.
		Bundle bundleData = getIntent().getExtras();
		if (bundleData != null) {
			entrustType = bundleData.getInt("type");
			stockName = bundleData.getString("name");
			// CONFIRM and PRIVATE types prefill the contact name and phone through
			// loadLastTradeInfo and cap the phone at 11 characters. The TYPE_HIDE types reuse the
			// same two fields for a 6-digit counterparty seat and an agreement number capped at 8
			// characters.
			switch (entrustType) {
				case CONFIRM_BUY:
					confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
					confirmButton.setText("买入");
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_red);
					priceLabel.setText("买入价");
					businessCode = "113";
					loadLastTradeInfo();
					confirmTitle="意向买入确认";
					phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
					setInputFilters(contactNameInput);
					break;
				case CONFIRM_SALES:
					confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
					confirmButton.setText("卖出");
					quantityLabel.setText("卖出数量");
					quantityInput.setHint("请输入卖出数量");
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_blue);
					priceLabel.setText("卖出价");
					businessCode = "114";
					canTradeText.setText("可卖 --");
					loadLastTradeInfo();
					confirmTitle="意向卖出确认";
					phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
					setInputFilters(contactNameInput);
					break;
				case TYPE_HIDE_BUY:// 成交买入
					confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
					confirmButton.setText("买入");
					priceLabel.setText("买入价");
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_red);
					businessCode = "117";
					confirmTitle="成交买入确认";
					contactNameLabel.setText("对方席位");
					contactNameInput.setHint("请输入对方席位");
					contactNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					contactNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					phoneLabel.setText("约定号码");
					phoneInput.setHint("请输入约定号码");
					phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
					break;
				case TYPE_HIDE_SALES:// 成交卖出
					confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
					confirmButton.setText("卖出");
					priceLabel.setText("卖出价");
					quantityLabel.setText("卖出数量");
					quantityInput.setHint("请输入卖出数量");
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_blue);
					businessCode = "118";
					confirmTitle="成交卖出确认";
					canTradeText.setText("可卖 --");
					contactNameLabel.setText("对方席位");
					contactNameInput.setHint("请输入对方席位");
					contactNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					contactNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					phoneLabel.setText("约定号码");
					phoneInput.setHint("请输入约定号码");
					phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
					break;
				case PRIVATE_BUY:// 定价买入
					confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
					confirmButton.setText("买入");
					priceLabel.setText("买入价");
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_red);
					businessCode = "115";
					loadLastTradeInfo();
					confirmTitle="定价买入确认";
					phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
					setInputFilters(contactNameInput);
					break;
				case PRIVATE_SALES:// 定价卖出
					confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
					confirmButton.setText("卖出");
					priceLabel.setText("卖出价");
					quantityLabel.setText("卖出数量");
					quantityInput.setHint("请输入卖出数量");
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_blue);
					businessCode = "116";
					canTradeText.setText("可卖 --");
					loadLastTradeInfo();
					confirmTitle="定价卖出确认";
					phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
					setInputFilters(contactNameInput);
					break;
			}
		}
		priceDownButton.setOnClickListener(this);
		priceUpButton.setOnClickListener(this);
		stockQueryView.setTradeStockFuzzyQueryListener(this);
		limitUpText.setOnClickListener(this);
		limitDownText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		priceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
									  final int count) {
				// Before the first lookup reply, each price change queries at once. This includes
				// the setText of the quoted price in handleResponse, which runs before
				// priceRequestPending is cleared.
				if (priceRequestPending) {
					if (stockCode != null && stockCode.length() == 6) {
						// Without an account no query is sent; the next price change retries.
						if (shareholderCode == null) {
							return;
						}
						final TradeResult tradeResult;
						if(isBuyType()){
							// 查询可买数量
							tradeResult = TradeSession.createRequest("12124")
									.put("1021", exchangeCode)
									.put("1019", shareholderCode)
									.put("1036", stockCode)
									.put("1041", priceInput.getText().toString())
									.put("1026", "85")
									.put("1221", "")
									.put("1028", "");
						}else{
							// 查询可卖数量
							tradeResult = TradeSession.createRequest(
									TradeSession.queryMode == 1
											? "12130"
											: "11146")
											.put("1019", shareholderCode)
											.put("1036", stockCode)
											.put("1206", "0")
											.put("1277", "1");
						}
						Packet2 pk = new Packet2(tradeResult.getData());
						quoteRequest = new TradeRequest2(new Packet2[] { pk });
						registRequestListener(quoteRequest);
						sendRequest(quoteRequest,false);
					}
				} else {
					// After the first lookup reply, buy types only restart the heartbeat
					// countdown. Sell types send nothing on a price edit.
					if(isBuyType()){
						priceHeartbeat.tickCount = 0;
						priceHeartbeat.refreshRequested = true;
					}
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
										  final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});
		// Consumes the touch so the system keyboard does not open. The custom NumericKeyboard is
		// shown, focus moves to the quantity field, and the soft keyboard is hidden.
		quantityInput.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(final View v, final MotionEvent event) {
				inputPopup.showKeyboard();
				quantityInput.requestFocus();
				Functions.hideSoftKeyboard();
				return true;
			}
		});
		quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					inputPopup.showKeyboard();
				} else {
					inputPopup.hideKeyboard();
				}
			}
		});
		header.setup(this, this);
		// A new thread object is made on every init, but it is started only while heartbeatStopped
		// is true, which holds on the first call.
		priceHeartbeat = new PriceHeartbeatThread();
		if (heartbeatStopped) {
			heartbeatStopped = false;
			priceHeartbeat.start();
		}
		stockQueryView.getmEtCode().setHint("请输入证券代码");
		stockQueryView.getmEtCode().setInputType(InputType.TYPE_CLASS_NUMBER);

		inputPopup = new NumericKeyboard(blockEntrustLayout, this, quantityInput,entrustContainer);
	}

	/**
	 * Fills the contact name and phone from the "name,phone" text saved for the current account
	 * after a successful submit. When nothing is saved, it sends function 12364, and
	 * handleResponse fills the fields from reply fields 1018 and 2002.
	 */
	private void loadLastTradeInfo() {
		String info= PreferenceStore.getInstance(this).getString("lasttradeinfo" + TradeConstants.currentAccount);
		if (TextUtils.isEmpty(info)){
			TradeResult result=TradeSession.createRequest("12364");
			Packet2 pk=new Packet2(result.getData());
			shareholderRequest=new TradeRequest2(new Packet2[]{pk});
			registRequestListener(shareholderRequest);
			sendRequest(shareholderRequest,true);
		}else {
			// Expects the comma-joined form written by the submit handler: arr[0] is the name and
			// arr[1] the phone.
			String[] arr=info.split(",");
			contactNameInput.setText(arr[0]);
			phoneInput.setText(arr[1]);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the numeric keyboard and leaves the screen only when the keyboard is
		// already hidden.
		if (inputPopup != null && inputPopup.isKeyboardShowing()) {
			inputPopup.hideKeyboard();
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the flag ends the heartbeat loop after its current sleep, and nulling the field
		// drops this screen's reference to the thread.
		heartbeatStopped = true;
		priceHeartbeat = null;
	}

	/**
	 * Sends function 22028 for the current stock and exchange. It is called from the quote reply
	 * handler, so the can-trade label refreshes after each quantity query. It returns silently
	 * when not logged in, or when the 6-digit code, the shareholder or the exchange is missing.
	 */
	private void requestSellableQuantity() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		if (stockCode == null || stockCode.length() != 6) {
			return;
		}
		if (shareholderCode == null || exchangeCode == null) {
			return;
		}
		TradeResult result = TradeSession.createRequest("22028")
				.put("1021", exchangeCode)
				.put("1036", stockCode)
				.put("1026", "1")
				.put("2315", "");
		Packet2 pk = new Packet2(result.getData());
		sellableRequest = new TradeRequest2(new Packet2[] { pk });
		registRequestListener(sellableRequest);
		sendRequest(sellableRequest,false);
	}

	/**
	 * Clears everything tied to the previous stock, including the keyboard's quantity cap and
	 * rounding. It sets priceRequestPending, so the next price change queries at once.
	 */
	private void resetInputs() {
		availableQuantity = null;
		if (inputPopup != null) {
			inputPopup.quantity = 0;
			inputPopup.useDefaultRounder();
		}
		stockCode = null;
		marketPrefix = null;
		priceRequestPending = true;
		priceDecimals = 0;
		priceHeartbeat.priceRequestReady = false;
		lastMarketCode = null;
		// Clearing the price fires the price watcher, but stockCode is already null, so no query
		// goes out.
		priceInput.setText("");
		limitUpText.setText("涨停 -");
		limitDownText.setText("跌停 -");
		if(isBuyType()){
			canTradeText.setText("可买 --");
		}else {
			canTradeText.setText("可卖 --");
		}
		quantityInput.setText("");
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = stockName;
		config.clickListener=this;
	}

	@Override
	public void setHeader(DzhHeader dzhHeader) {
		header=dzhHeader;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}

	@Override
	public boolean onHeaderClick(View view) {
		// A tag of 0 closes the screen; the method returns false in every case.
		if (((Integer)view.getTag()).intValue()==0){
			finish();
		}
		return false;
	}

	@Override
	public void onStockSelected(RecordItem recordItem, boolean isHistory) {
		if (isHistory) {
			resetInputs();
		}
		stockCode = Functions.stripMarketPrefix(recordItem.code);
		if (recordItem.code.length() > 2) {
			marketPrefix = recordItem.code.substring(0, 2);
		}
		requestStockInfo();
	}

	@Override
	public void onCodeEntered(String stockCode) {
		// Typed codes keep whatever marketPrefix is current; resetInputs clears it when the code
		// becomes incomplete.
		this.stockCode = stockCode;
		requestStockInfo();
	}

	@Override
	public void onCodeIncomplete() {
		resetInputs();
	}

	/** 输入的编码监听回调 */
	@Override
	public void onInputChanged(CharSequence editable) {
		// Reports code edits to TradeTimingManager only when the feature is enabled and the text
		// is non-empty.
		if (AppConfig.isSupportTradeTiming()) {
			if (!TextUtils.isEmpty(editable.toString())) {
				TradeTimingManager.getInstance().onEditTextChanged(
						TradeTimingManager.EditAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
			}
		}
	}

	/**
	 * Looks up the stock with function 11102, using the market prefix or "" as field 1003. Nothing
	 * is sent without a code or a login.
	 */
	private void requestStockInfo() {
		if (stockCode == null) {
			return;
		}
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		TradeResult result = TradeSession.createRequest("11102")
				.put("1003", (TextUtils.isEmpty(marketPrefix)) ? "" : marketPrefix)
				.put("1036", stockCode);
		Packet2 pk = new Packet2(result.getData());
		stockInfoRequest = new TradeRequest2(new Packet2[] { pk });
		registRequestListener(stockInfoRequest);
		sendRequest(stockInfoRequest,true);
	}

	boolean isBuyType(){
		return entrustType==CONFIRM_BUY
				|| entrustType==TYPE_HIDE_BUY
				|| entrustType==PRIVATE_BUY;
	}
	private boolean isSpecialMarket() {
		return "22".equals(lastMarketCode);
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		super.handleResponse(request, response);
		// Stock lookup reply: sets the name, exchange, shareholder account, price decimals, start
		// price and limit labels, then clears priceRequestPending.
		if (request == stockInfoRequest) {
			Packet2 pk = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(pk, this)) {
				return;
			}
			// The payload is also decoded to text because field 3801 is read from the raw text
			// with extractValue, not from the parsed rows.
			TradeResult result = TradeResult.parse(pk.payload);
			String raw = DataBuffer.decodeBytes(pk.payload);
			if (!result.isSuccess()) {
				return;
			}
			String stockCode = result.getValue(0, "1036");
			if (TextUtils.isEmpty(stockCode)) {
				return;
			}
			String stockName = result.getValue(0, "1037");
			if (!TextUtils.isEmpty(stockName)) {
				stockQueryView.setStockName(stockName);
			}
			lastMarketCode = result.getValue(0, "1021");
			exchangeCode=result.getValue(0,"1021");
			// The previous stock's account goes: a stock whose exchange has no account has none.
			shareholderCode = null;
			boolean foundShareholder =false;
			// Scans the accounts from last to first for rows whose market column equals the
			// exchange. A row whose flag column is "1" wins at once. Otherwise each match
			// overwrites the last, so the lowest-index match is kept. Example: matches at indexes
			// 0 and 2 with no flag give index 0; a flag on index 2 gives index 2.
			if (TradeSession.accountList != null) {
				for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
					if (TradeSession.accountList[i][0].equals(exchangeCode)) {
						String flag = TradeSession.accountList[i][2];
						if (flag != null && flag.equals("1")) {
							shareholderCode = TradeSession.accountList[i][1];
							foundShareholder = true;
							break;
						} else {
							shareholderCode = TradeSession.accountList[i][1];
							foundShareholder = true;
						}
					}
				}
			}
			// For exchange "22" with no direct match, rows with market "3" are searched by the
			// same rule.
			if (!foundShareholder && isSpecialMarket() && TradeSession.accountList != null) {
				for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
					String marketCode = TradeSession.accountList[i][0];
					if ("3".equals(marketCode)) {
						String flag = TradeSession.accountList[i][2];
						if (flag != null && flag.equals("1")) {
							shareholderCode = TradeSession.accountList[i][1];
							foundShareholder = true;
							break;
						} else {
							shareholderCode = TradeSession.accountList[i][1];
							foundShareholder = true;
						}
					}
				}
			}
			// A missing account raises a prompt here only when AppConfig.getFlag() is 8704. In all
			// cases, onClick blocks the order with showPrompt(2) while shareholderCode is null.
			if (AppConfig.getFlag() == 8704
					&& !foundShareholder) {
				promptTrade("未开立相应市场股东账户");
			}
			String strPriceDecimals = TradeResult.extractValue(raw, "3801");
			priceDecimals = Functions.parseInt(strPriceDecimals);
			if(isBuyType()){
				if (priceDecimals == 3) {
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_red2);
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red2);
				} else {
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_red);
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
				}
			}else{
				if (priceDecimals == 3) {
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_blue2);
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue2);
				} else {
					priceUpButton.setBackgroundResource(R.drawable.wt_price_up_blue);
					priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
				}
			}
			String newPrice = result.getValue(0, "1181");
			String nowPrice = result.getValue(0, "1178");
			String highPrice = result.getValue(0, "1172");
			String lowPrice = result.getValue(0, "1173");
			// All four prices are formatted to priceDecimals, so the field, the limit labels and
			// the arrow steps share one precision.
			newPrice = TradeSession.formatPrice(newPrice, priceDecimals + "");
			nowPrice = TradeSession.formatPrice(nowPrice, priceDecimals + "");
			upperLimitPrice = TradeSession.formatPrice(highPrice, priceDecimals + "");
			lowerLimitPrice = TradeSession.formatPrice(lowPrice, priceDecimals + "");
			// The price field takes field 1181 if it is a positive number, otherwise field 1178
			// under the same test; failing both, it keeps its current text.
			if (!TextUtils.isEmpty(newPrice) && !"--".equals(newPrice)
					&& NumberUtils.signum(NumberUtils.toDouble(newPrice)) == 1) {
				priceInput.setText(newPrice);
			} else if (!TextUtils.isEmpty(nowPrice) && !"--".equals(nowPrice)
					&& NumberUtils.signum(NumberUtils.toDouble(nowPrice)) == 1) {
                priceInput.setText(nowPrice);
			}
			limitUpText.setText("涨停 " + upperLimitPrice);
			limitDownText.setText("跌停 " + lowerLimitPrice);
			// From here on, buy-type price edits go through the heartbeat debounce.
			priceRequestPending = false;
		} else if (request == quoteRequest) {
			// The sellable request goes out before the reply is checked, so the label refresh
			// follows every quote reply, failed ones included.
			requestSellableQuantity();
			Packet2 pk = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(pk, this)) {
				return;
			}
			TradeResult result = TradeResult.parse(pk.payload);
			if (!result.isSuccess()) {
				return;
			}
			if (result.getRowCount() == 0) {
				return;
			}
			// Buy replies carry the quantity in field 1462, sell replies in field 1061.
			if(isBuyType()){
				availableQuantity = result.getValue(0, "1462");
			}else{
				availableQuantity = result.getValue(0, "1061");
			}
			if (availableQuantity != null) {
				// For exchange "22" the keyboard switches to hundred rounding, otherwise to its
				// default rounding. Its quantity field becomes the parsed cap.
				if (isSpecialMarket()) {
					inputPopup.useHundredRounder();
				} else {
					inputPopup.useDefaultRounder();
				}
				inputPopup.quantity = NumberUtils.toInt(availableQuantity);
			}
			if(isBuyType()){
				inputPopup.setExactMode(false);
			}else{
				inputPopup.setExactMode(true);
			}
		}else if (request == sellableRequest) {
			Packet2 pk = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(pk, this)) {
				return;
			}
			TradeResult result = TradeResult.parse(pk.payload);
			sellableAmount = Functions.formatValue(result.getValue(0, "6203"));
			// The label reads "可买 " or "可卖 ", then the quantity, then sellableAmount or 股. With no
			// quantity yet, an underscore is shown where the quantity would go. When
			// AppConfig.getFlag() is 8601, the quantity is first passed through NumberUtils.toInt.
			if(isBuyType()){
				if (availableQuantity != null) {
					if (!TextUtils.isEmpty(sellableAmount)) {
						if (AppConfig.getFlag() == 8601) {
							canTradeText.setText("可买 " + NumberUtils.toInt(availableQuantity) + sellableAmount);
						} else {
							canTradeText.setText("可买 " + availableQuantity + sellableAmount);
						}
					} else {
						if (AppConfig.getFlag() == 8601) {
							canTradeText.setText("可买 " + NumberUtils.toInt(availableQuantity) + "股");
						} else {
							canTradeText.setText("可买 " + availableQuantity + "股");
						}
					}
				} else {
					if (!TextUtils.isEmpty(sellableAmount)) {
						canTradeText.setText("可买 _" + sellableAmount);
					} else {
						canTradeText.setText("可买 _股");
					}
				}
			}else{
				if (availableQuantity != null) {
					if (!TextUtils.isEmpty(sellableAmount)) {
						if (AppConfig.getFlag() == 8601) {
							canTradeText.setText("可卖 " + NumberUtils.toInt(availableQuantity) + sellableAmount);
						} else {
							canTradeText.setText("可卖 " + availableQuantity + sellableAmount);
						}
					} else {
						if (AppConfig.getFlag() == 8601) {
							canTradeText.setText("可卖 " + NumberUtils.toInt(availableQuantity) + "股");
						} else {
							canTradeText.setText("可卖 " + availableQuantity + "股");
						}
					}
				} else {
					if (!TextUtils.isEmpty(sellableAmount)) {
						canTradeText.setText("可卖 _" + sellableAmount);
					} else {
						canTradeText.setText("可卖 _股");
					}
				}
			}
		}else if (request == submitRequest) {
			Packet2 pk = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(pk, this)) {
				return;
			}
			TradeResult result = TradeResult.parse(pk.payload);
			if (!result.isSuccess()) {
				// On failure, the server's message from header field 21009 is shown.
				promptTrade(result.getHeaderValue("21009"));
				return;
			}
			// On success, the contract number is taken from field 1042.
			String contractId = result.getValue(0, "1042");
			promptTrade("委托请求提交成功。合同号为：" + contractId);
			// 保存本次输入的联系人和电话，成交类委托则清空
			if(entrustType==TYPE_HIDE_BUY || entrustType==TYPE_HIDE_SALES){
				contactNameInput.setText("");
				phoneInput.setText("");
			}else{
				PreferenceStore.getInstance(this).putString("lasttradeinfo"+TradeConstants.currentAccount,contactNameInput.getText().toString()+","+phoneInput.getText().toString());
			}
			stockQueryView.clearInput();
		}else if (request==shareholderRequest){
			Packet2 pk = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(pk, this)) {
				return;
			}
			TradeResult result = TradeResult.parse(pk.payload);
			// A failed or empty reply leaves the contact fields as they are.
			if (!result.isSuccess()||result.getRowCount()<=0) {
				return;
			}
			String name =result.getValue(0,"1018");
			name = name == null ? "" : name;
			contactNameInput.setText(name);
			String phone= result.getValue(0,"2002");
			phone = phone == null ? "" : phone;
			phoneInput.setText(phone);
		}
	}

	/**
	 * Shows a short centered toast. Indexes 0 to 7 pick a message, and any other value shows the
	 * submitting notice. The text for index 1 depends on whether AppConfig.getFlag() is 8684.
	 */
	private void showPrompt(int index) {
		if (index == 0) {
			Toast prompt = Toast.makeText(this, "　　股票代码、价格、数量都必须填写。",
					Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}else if(index==1){
			Toast prompt = Toast.makeText(this,
					AppConfig.getFlag() == 8684 ? "您的输入股票代码格式错误，请重新输入！"
							: "　　股票代码须为完整 6 位。",
					Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		} else if (index == 2) {
			Toast prompt = Toast.makeText(this, "　　没有匹配的股东账号，无法交易。", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		} else if (index == 3) {
			Toast prompt = Toast.makeText(this, "　　正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}else if(index==4){
			Toast prompt = Toast.makeText(this, "　　请输入委托数量", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}else if(index==5){
			Toast prompt = Toast.makeText(this, "　　请输入对方席位和约定号码", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}else if(index==6){
			Toast prompt = Toast.makeText(this, "　　请输入联系人姓名、手机号码", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}else if(index==7){
			Toast prompt = Toast.makeText(this, "　　请输入正确的11位手机号码", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}else {
			Toast prompt = Toast.makeText(this, "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
			prompt.setGravity(Gravity.CENTER, 0, 0);
			prompt.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==R.id.btn_confirm){//确认
			if (inputPopup.isKeyboardShowing()) {
				inputPopup.hideKeyboard();
			}
			// The required-field checks for code, price and quantity run only while the price
			// field is enabled. The later checks run in every case.
			if (priceInput.isEnabled()) {
				if (stockCode == null) {
					showPrompt(0);
					return;
				}
				if (priceInput.getText().length() == 0
						|| priceInput.getText().toString().equals(".")) {
					showPrompt(0);
					return;
				}
				if (quantityInput.getText().length() == 0) {
					showPrompt(0);
					return;
				}
			}
			// A code that is not exactly 6 characters fails with prompt 1 before any account
			// check.
			if (stockCode != null && stockCode.length() == 6) {
				if (shareholderCode == null) {
					showPrompt(2);
					return;
				}
			} else {
				showPrompt(1);
				return;
			}
			if(quantityInput.getText().length()==0){
				showPrompt(4);
				return;
			}
			if(TextUtils.isEmpty(contactNameInput.getText().toString())
					||TextUtils.isEmpty(phoneInput.getText().toString())){
				if(entrustType==TYPE_HIDE_BUY || entrustType==TYPE_HIDE_SALES){
					showPrompt(5);
				}else {
					showPrompt(6);
				}
				return;
			}
			// Only the CONFIRM and PRIVATE types need an 11-character phone. TYPE_HIDE agreement
			// numbers are only capped at 8 by their filter.
			if(entrustType!=TYPE_HIDE_BUY && entrustType!=TYPE_HIDE_SALES){
				if(phoneInput.getText().toString().length()!=11){
					showPrompt(7);
					return;
				}
			}

			final DialogModel dialogModel = DialogModel.create();
			dialogModel.add("股东账号:", shareholderCode);
			dialogModel.add("证券代码:", stockCode);
			dialogModel.add("证券名称:", stockQueryView
					.getStockName());
			String priceStr = priceInput.getText()
					.toString();
			// Price and quantity pass through BigDecimal, so the dialog shows normalized numbers;
			// for example, a quantity typed as "0100" is shown as "100".
			BigDecimal priceBd = new BigDecimal(priceStr);
			dialogModel.add("委托价格:", priceBd.toString().trim());

			String numberStr = quantityInput.getText().toString();
			BigDecimal numberBd = new BigDecimal(numberStr);
			dialogModel.add("委托数量:", numberBd.toString());
			if(entrustType==TYPE_HIDE_BUY || entrustType==TYPE_HIDE_SALES){
				dialogModel.add("对方席位:",contactNameInput.getText().toString());
				dialogModel.add("约定号码:",phoneInput.getText().toString());
			}else{
				dialogModel.add("联系人姓名:",contactNameInput.getText().toString());
				dialogModel.add("手机号码:",phoneInput.getText().toString());
			}
			String warnText = "";
			// Compares the typed quantity with availableQuantity parsed as a float and truncated
			// to int. Example: with an available quantity of "1500" and 2000 typed, a warning line
			// is added, but the order can still be confirmed.
			if (availableQuantity != null
					&& !availableQuantity.equals("")) {
				int curQuantity = Functions
						.parseInt(quantityInput.getText().toString());
				int maxQuantity = (int) Functions.parseFloat(availableQuantity);
				if (curQuantity > maxQuantity) {
					String warning = isBuyType() ? "买入" : "卖出";
					warning += "数量大于最大";
					warning += isBuyType()?"可买":"可卖";
					warning += ",交易可能不会成功!\n";
					warnText += warning;
				}
			}
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle(confirmTitle);
			dialog.setListItems(dialogModel.getTableList());
			dialog.content = warnText;
			dialog.warnTextColorEnabled = true;
			dialog.setConfirmButton(getString(R.string.confirm),
					new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							// The order is built only when the dialog is confirmed, reading the
							// price and quantity fields again at that moment.
							if (!TradeSession.isLoggedIn()) {
								return;
							}
							// Sends function 22152 with businessCode as the order kind. The
							// CONFIRM and PRIVATE types send the name and phone as fields 2325 and
							// 1024. The TYPE_HIDE types send the seat as 1059, the agreement
							// number as 1347 and an empty 2324.
							TradeResult result = TradeSession.createRequest("22152")
									.put("1026", businessCode)
									.put("1021", exchangeCode)
									.put("1019", shareholderCode)
									.put("1036", stockCode)
									.put("1041", priceInput.getText().toString())
									.put("1040", quantityInput.getText().toString());
							switch (entrustType){
								case CONFIRM_BUY:
								case CONFIRM_SALES:
									result.put("2325", contactNameInput.getText().toString())
											.put("1024", phoneInput.getText().toString());
									break;
								case PRIVATE_BUY:
								case PRIVATE_SALES:
								default:
									result.put("2325", contactNameInput.getText().toString())
											.put("1024", phoneInput.getText().toString());
									break;
								case TYPE_HIDE_BUY:
								case TYPE_HIDE_SALES:
									result.put("1059",contactNameInput.getText().toString())
											.put("2324","")
											.put("1347",phoneInput.getText().toString());
									break;
							}
							Packet2 pk = new Packet2(result.getData());
							submitRequest = new TradeRequest2(new Packet2[] { pk });
							registRequestListener(submitRequest);
							sendRequest(submitRequest,true);
						}
					});
			dialog.setCancelButton(getString(R.string.cancel),
					new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
						}
					});
			dialog.showIfAttached(this);
		}else if (id==R.id.img_price_down){//减少
			String price = priceInput.getText().toString();
			// The price arrows act only while a stock name is shown, or while a code is set and
			// AppConfig.getFlag() is 8663.
			if ((stockCode != null && AppConfig.getFlag() == 8663)
					|| !stockQueryView.getStockName().equals("")) {
				if (priceInput.getText().toString() != null
						&& !priceInput.getText().toString().equals("")) {
					double temPrice = DrawUtils.parseDoubleSafe(priceInput
							.getText().toString());

					// Steps down by 0.001 for 3 decimals or by 0.01 for 2 decimals. When the price
					// is not above one step, or the decimals are neither 2 nor 3, the field is set
					// to 0. Example: 0.01 with 2 decimals becomes 0.
					if (temPrice > 0.001 && priceDecimals == 3) {
						price = DrawUtils.formatDecimal(temPrice - 0.001,
                                "0.000");
						priceInput.setText(price);
					} else if (temPrice > 0.01 && priceDecimals == 2) {
						price = DrawUtils.formatDecimal(temPrice - 0.01,
                                "0.00");
						priceInput.setText(price);
					} else {
						priceInput.setText(0 + "");
					}
				}
			}
		}else if (id==R.id.img_price_up){//增加
			String price = priceInput.getText().toString();
			if ((stockCode != null && AppConfig.getFlag() == 8663)
					|| !stockQueryView.getStockName().equals("")) {
				if (priceInput.getText().toString() != null
						&& !priceInput.getText().toString().equals("")) {
					double temPrice = DrawUtils.parseDoubleSafe(priceInput
							.getText().toString());
					// Steps up by 0.001 for 3 decimals and by 0.01 otherwise; an empty field
					// starts at one step.
					if (priceDecimals == 3) {
						price = DrawUtils.formatDecimal(temPrice + 0.001,
                                "0.000");
						priceInput.setText(price);
					} else {
						price = DrawUtils.formatDecimal(temPrice + 0.01,
                                "0.00");
						priceInput.setText(price);
					}
				} else {
					if (priceDecimals == 3)
						priceInput.setText("0.001");
					else
						priceInput.setText("0.01");
				}
			}
		}else if (id==R.id.tv_suddenRise){//涨停价
			// Each limit label copies its formatted limit price into the field, which fires the
			// price watcher like any other edit.
			priceInput.setText(upperLimitPrice);
		}else if (id==R.id.tv_suddenStop){//跌停价
			priceInput.setText(lowerLimitPrice);
		}
	}
}
