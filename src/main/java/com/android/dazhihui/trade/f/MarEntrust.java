/*
 * Drives a single order-entry screen for stock trades. The screen kind comes from the intent's
 * trade mark, and that mark decides the labels, which rows are shown and which packet family is
 * used. Once the user enters a six-digit code, the screen sends a quote query, fills the name,
 * price and five-level depth from the reply, and picks a matching account. It then queries how
 * many units can be entered. Submitting builds an order packet from the fields, sends it and
 * clears the form. All replies go through handleResponse, which recognises each one by its
 * function id (the request id plus one). refresh() re-sends queries when the timer thread or a
 * listener has raised a flag. init must run before anything else, because every other method reads
 * the views it binds.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.data.TradeCodec;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.R;

public class MarEntrust extends WindowsManager {
	private TextView alsoText;
	EditText stockCodeEt;
	TextView stockNameText;
	EditText stockPriceEt;
	EditText stockOperateEt;
	TextView priceNowText; // 当前价格
	TextView priceBeforeText; // 前收盘
	TextView priceRiseText; // 涨停
	TextView priceDropText; // 跌停

	// 买五
	TextView buy01PriceText;
	TextView buy02PriceText;
	TextView buy03PriceText;
	TextView buy04PriceText;
	TextView buy05PriceText;

	// 买五量
	TextView buy01NumText;
	TextView buy02NumText;
	TextView buy03NumText;
	TextView buy04NumText;
	TextView buy05NumText;

	// 卖五
	TextView sell01PriceText;
	TextView sell02PriceText;
	TextView sell03PriceText;
	TextView sell04PriceText;
	TextView sell05PriceText;

	// 卖五量
	TextView sell01NumText;
	TextView sell02NumText;
	TextView sell03NumText;
	TextView sell04NumText;
	TextView sell05NumText;
	private ImageView numPlusBtn; // 可买数据减
	private ImageView numAddBtn; // 可买数量加
	ImageView pricePlusBtn; // 委托价格减
	ImageView priceAddBtn; // 委托加
	TextView canNumValueText; // 可委托数量
	private TextView canMoneyValueText; // 可委托金额数量
	TextView alsoValueText; // 合约数量
	private TextView entrustTypeLabel; // 委托类型
	Spinner entrustTypeSpinner;
	Button alsoButton; // 客户端合约编号
	private LinearLayout tableRow; // 委托类型布局
	Spinner accountSpinner; // 股东代码
	private LinearLayout alsoLayout; // 合约编号布局
	private Spinner alsoSpinner;
	private CustomTitle titleBar;
	// 记录查询的股票信息的最新价格
	private int priceColor = -1;
	/**
	 * Holds the formatted latest price from the most recent quote reply; it is overwritten on
	 * every reply.
	 */
	private String lastPriceText = "";

	/**
	 * Optional stock code from the launching intent; when present, init fills the code field with
	 * it and sends a quote query at once.
	 */
	private String scode = null;
	/**
	 * Optional account number from the intent; after a quote reply it overrides the market-based
	 * account choice whenever it matches column 1 of an accounts row.
	 */
	private String saccount = null;
	/**
	 * Screen kind read from the intent extra margin_trading_mark. The values handled here are 101,
	 * 102, 201, 202 and 301 to 306, and each picks its own query and order packet.
	 */
	int tradeMark;
	/**
	 * The value -2 means the also choice is active (see isAlsoChosen and showAlsoButton), and -1
	 * means it is off (hideAlsoButton). It comes from the intent, defaulting to -1.
	 */
	int alsoMark;
	/**
	 * The chosen also serial number; getAlsoSerialNum hands it out only while the button still
	 * displays this exact text.
	 */
	String alsoSerialNum;
	/**
	 * Text shown in the also value row while the also choice is active; it is filled from the
	 * intent and cleared along with the serial.
	 */
	String alsoNeed;
	/**
	 * Timer thread whose due flags and tick counters refresh() reads and resets; destroy() sets
	 * this to null, which turns off every re-query in refresh().
	 */
	EntrustRefreshThread refreshThread;
	/**
	 * Set to true in init only for marks 101, 102, 301, 302 and 305; it gates the entrust type
	 * row, the typed order packets and the market-based decimal digits.
	 */
	public boolean supportsEntrustType = false;
	/** 数量 */
	String quantity;

	/**
	 * Taken from field 1003 of the quote reply and sent back as 1003 in the 11110 query; "0" is
	 * sent when it is null, for example after clearCounterCode.
	 */
	String counterCode;
	/** 所选择的股东账号信息 **/
	String[] accountInfo;
	/**
	 * Records the code, price and quantity of the last 12134 or 12230 packet built, in that order.
	 */
	private String[] lastOrderParams;

	/**
	 * Set to true in init for marks 302, 305 and 306, when the also row is shown; disableAlso
	 * turns it off.
	 */
	boolean alsoEnabled;
	/** 输入的股票号码 **/
	String codeText = "";
	/** 输入的股票价格 **/
	String priceText;
	/** 价格填充标志 **/
	boolean priceFilled = false;
	/** 需要重新查询可委托数量的标志 **/
	boolean resubmitPending = false;
	/**
	 * Becomes true once a type-5 reply has filled the available funds.
	 */
	private boolean priceLoaded = false;

	/** 可用资金数字 **/
	double canMoney = 0.00;

	/** 委托属性名称如：卖出。 */
	String entrustName = "";
	/** 可委托上限名称如：可融资。 */
	String limitName = "";
	/** 当前请求的功能号 */
	private int pendingRequestId = -1;

	/**
	 * priceCategory and secondaryCode are assigned only here, so every 12134, 12230 and 12232
	 * packet carries "1" and "0".
	 */
	private String priceCategory = "1"; // 请求字段1396的值
	private String secondaryCode = "0"; // 请求字段1515的值
	private String pendingText = "";
	private String pendingMsg = "";

	/**
	 * 根据市场类别来决定小数点位数。
	 */
	int decimalDigits = 2;
	/**
	 * 根据市场类别来决定最小委托单位100/1000
	 */
	int lotSize = 100;
	// 提示信息
	public final String entrustWarning = "\n\n\t\t交易所规定融券卖出价格不能低于最新成交价，"
			+ "当天未成交的，不能低于前收盘价，低于上述价格的申报为无效申报。因此可能"
			+ "造成废单，请及时查看委托状态，关注下单结果。";

	/** 标志对象是否已销毁 */
	boolean destroyed = false;
	/** 价格自动填充次数 **/
	int priceAutoFillCount = 0;
	/**
	 * The static helpers below exist so the listener classes, each built with a reference to this
	 * screen, can change its package-private state without reaching into every field.
	 */
	int extraFlag;

	/**
	 * Position 0, or no selection at all, is the default entrust type; any later position counts
	 * as a special type.
	 */
	final boolean hasEntrustType() {
		// With no adapter or no selection this returns -1 (INVALID_POSITION), so the default type
		// is assumed.
		return entrustTypeSpinner.getSelectedItemPosition() > 0;
	}

	/**
	 * Returns the server code for the selected entrust type, or null. Null comes back when the
	 * screen does not support types, when the type row is hidden, or when the position is outside
	 * the codes list. The codes list is looked up by the market in column 0 of the selected
	 * account, which is the same key loadEntrustTypes uses for the names, so names and codes line
	 * up by spinner position.
	 */
	private String getEntrustTypeCode() {
		String returnValue = null;
		// isShown is true only when the spinner and all of its ancestors are visible; init hides
		// the whole row when types are not supported.
		if (supportsEntrustType && entrustTypeSpinner.isShown()) {

			String[] d = getAccountInfo();
			if (d != null) {
				String[] types = TradeDataHelper.getEntrustTypeCodes(d[0]);
				int pos = entrustTypeSpinner.getSelectedItemPosition();
				if (pos >= 0 && pos < types.length) {
					returnValue = types[pos];
				}
			}
		}
		return returnValue;
	}

	final boolean isAlsoChosen() {
		return this.alsoMark == -2;
	}

	/**
	 * Guards against the placeholder label. If the button reads "选择合约编号" while alsoSerialNum holds
	 * "A1", the texts differ and "" is returned, so packets carry an empty 1221 field until a
	 * serial is really displayed.
	 */
	private String getAlsoSerialNum() {
		if (alsoButton != null
				&& alsoButton.getText().toString().equals(alsoSerialNum)) {
			return alsoSerialNum;
		}
		return "";
	}

	/**
	 * Empties the whole form, including the code field. submitOrder calls it right after sending,
	 * and handleResponse calls it again on the order reply.
	 */
	final void clearInputFields() {
		// 清空股票代码
		stockCodeEt.setText("");
		stockNameText.setText("");

		// 将报价进行清空
		stockPriceEt.setText("");
		stockOperateEt.setText("");

		// 将可买，可卖置为空
		canNumValueText.setText("");
		alsoValueText.setText("");

		// 将最新，前收，涨停，跌停清空
		priceNowText.setText("");
		priceBeforeText.setText("");
		priceRiseText.setText("");
		priceDropText.setText("");

		// 买一到五价格清空
		buy01PriceText.setText("");
		sell01PriceText.setText("");
		buy02PriceText.setText("");
		sell02PriceText.setText("");
		buy03PriceText.setText("");
		sell03PriceText.setText("");
		buy04PriceText.setText("");
		sell04PriceText.setText("");
		buy05PriceText.setText("");
		sell05PriceText.setText("");

		// 买卖一到五房量设为空
		buy01NumText.setText("");
		buy02NumText.setText("");
		buy03NumText.setText("");
		buy04NumText.setText("");
		buy05NumText.setText("");
		sell01NumText.setText("");
		sell02NumText.setText("");
		sell03NumText.setText("");
		sell04NumText.setText("");
		sell05NumText.setText("");

		// After this, getAlsoSerialNum returns "" until a new serial is chosen; only marks 302 and
		// 305 with an active also choice get the button label put back.
		alsoSerialNum = "";
		alsoNeed = "";
		if (alsoButton != null
				&& isAlsoChosen()
				&& (tradeMark == 302 || tradeMark == 305)) {
			alsoButton.setText("选择合约编号");
		}
	}

	/**
	 * Turns the also choice off. It hides the button with INVISIBLE, so the button keeps its
	 * layout space, and it gives focus back to the code field. For mark 302 it then re-sends the
	 * quantity query, because that query depends on the also state.
	 */
	static void hideAlsoButton(MarEntrust entrust) {
		if (entrust.alsoButton != null) {
			entrust.alsoMark = -1;
			entrust.alsoButton.setVisibility(View.INVISIBLE);
			entrust.stockCodeEt.setFocusable(true);
			entrust.stockCodeEt.setFocusableInTouchMode(true);
			entrust.stockCodeEt.requestFocus();
			entrust.alsoSerialNum = "";
			if (entrust.tradeMark == 302) {
				entrust.sendOrderRequest();
			}
		}
	}

	/**
	 * Turns the also choice on and labels the button with the stored serial or the placeholder.
	 * The code field stays editable only for mark 302; for the other marks it stops taking focus.
	 */
	static void showAlsoButton(MarEntrust entrust) {
		if (entrust.alsoButton != null) {
			entrust.alsoMark = -2;
			entrust.alsoButton.setVisibility(View.VISIBLE);
			if (entrust.alsoSerialNum != null && !entrust.alsoSerialNum.equals("")) {
				entrust.alsoButton.setText(entrust.alsoSerialNum);
			} else {
				entrust.alsoButton.setText("选择合约编号");
			}
			if (entrust.tradeMark == 302) {
				entrust.stockCodeEt.setFocusable(true);
				entrust.stockCodeEt.setFocusableInTouchMode(true);
				entrust.stockCodeEt.requestFocus();
			} else {
				entrust.stockCodeEt.setFocusable(false);
			}
		}
	}

	/**
	 * Returns [market, account, tag] for the selected account. The selected item id is used as the
	 * index, and for an ArrayAdapter that id equals the position. An empty accounts table yields
	 * three empty strings, so callers can still index columns 0 and 1.
	 */
	final String[] getAccountInfo() {
		int position = (int) this.accountSpinner.getSelectedItemId();
		return TradeDataHelper.accounts.length == 0 ? new String[] { "", "", "" }
				: TradeDataHelper.accounts[position];
	}

	/**
	 * 查询可委托数量。
	 */
	final void sendOrderRequest() {
		// Queries how many units can be entered. Nothing is sent when a non-default entrust type
		// is selected on a screen that supports types, or for marks 201 and 202. The pending id is
		// 11110 for every variant, so onNetworkError reacts the same way whichever packet was
		// really sent.
		if (!supportsEntrustType || !hasEntrustType()) {
			pendingRequestId = 11110;
			if (201 != tradeMark && 202 != tradeMark) {
				accountInfo = getAccountInfo();
				codeText = this.stockCodeEt.getText().toString();
				priceText = this.stockPriceEt.getText().toString();
				TradePacket requestPacket = null;

				// Mark 101 uses 11110 and mark 102 uses 12130. Marks 301 to 306 all use 12124 and
				// differ only in field 1026: 301 sends "1", 302 "3", 303 "5", 304 "2", 305 "4" and
				// 306 "6". Only mark 305 also sends the displayed serial in 1221.
				switch (tradeMark) {
				case 101:
					requestPacket = TradeDataHelper
							.newPacket("11110")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1003",
									counterCode == null ? "0" : counterCode)
							.put("1036", codeText).put("1041", priceText)
							.put("1078", "0")
							.put("1247", "0")
							.put("1552", "1");
					break;

				case 102:
					requestPacket = TradeDataHelper.newPacket("12130")
							.put("1019", accountInfo[1])
							.put("1036", codeText).put("1206", "0")
							.put("1277", "1")
							.put("1552", "1").put("1026", "2");
					break;

				case 301:
					codeText = stockCodeEt.getText().toString();
					priceText = stockPriceEt.getText().toString();
					requestPacket = TradeDataHelper.newPacket("12124")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1036", codeText)
							.put("1041", priceText)
							.put("1026", "1").put("1552", "1");
					break;

				case 302:
					codeText = stockCodeEt.getText().toString();
					priceText = stockPriceEt.getText().toString();
					requestPacket = TradeDataHelper.newPacket("12124")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1036", codeText)
							.put("1041", priceText)
							.put("1026", "3").put("1552", "1");
					break;

				case 303:
					codeText = stockCodeEt.getText().toString();
					priceText = stockPriceEt.getText().toString();
					requestPacket = TradeDataHelper.newPacket("12124")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1036", codeText)
							.put("1041", priceText)
							.put("1026", "5").put("1552", "1");
					break;

				case 304:
					codeText = stockCodeEt.getText().toString();
					priceText = stockPriceEt.getText().toString();
					requestPacket = TradeDataHelper.newPacket("12124")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1036", codeText)
							.put("1041", priceText)
							.put("1026", "2").put("1552", "1");
					break;

				case 305:
					codeText = stockCodeEt.getText().toString();
					priceText = stockPriceEt.getText().toString();
					String alsoNum = getAlsoSerialNum();
					requestPacket = TradeDataHelper.newPacket("12124")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1036", codeText)
							.put("1041", priceText)
							.put("1026", "4")
							.put("1221", alsoNum).put("1552", "1");
					break;

				case 306:
					codeText = stockCodeEt.getText().toString();
					priceText = stockPriceEt.getText().toString();
					requestPacket = TradeDataHelper.newPacket("12124")
							.put("1019", accountInfo[1])
							.put("1021", accountInfo[0])
							.put("1036", codeText)
							.put("1041", priceText)
							.put("1026", "6").put("1552", "1");
					break;

				default:
					break;
				}

				TradeRequestItem[] reqItems = new TradeRequestItem[] { new TradeRequestItem(
						requestPacket.build()) };
				// The reply comes back to handleResponse as 11111, 12131 or 12125 (the request id
				// plus one) and fills the available-quantity row.
				sendRequest(false, new NetworkRequest(reqItems, 21000,
						this.screenId), 3);
			}
		}
	}

	/**
	 * 获取委托方向代码
	 * 
	 * @return 委托方向代码
	 */
	private String getSubmitMode() {
		// Direction field 1026 for the 12134 and 12230 orders: mark 102 sends "1", and every other
		// mark sends "0".
		String returnMode = "0";
		if (this.tradeMark == 101) {
			returnMode = "0";
		} else if (this.tradeMark == 102) {
			returnMode = "1";
		}
		return returnMode;
	}

	static void disableAlso(MarEntrust entrust) {
		entrust.alsoEnabled = false;
	}

	/**
	 * Reads code, price and quantity straight from the edit fields. It relies on accountInfo
	 * having been set earlier, by sendOrderRequest or a 201/202 submission, because it does not
	 * refresh accountInfo itself.
	 */
	private TradePacket buildDefaultOrderRequest() {
		String code = this.stockCodeEt.getText().toString();
		String price = this.stockPriceEt.getText().toString();
		String quantity = this.stockOperateEt.getText().toString();
		String submitMode = this.getSubmitMode();
		TradePacket submitPacket = TradeDataHelper
				.newPacket("12134")
				.put("1026", submitMode)
				.put("1019", this.accountInfo[1])
				.put("1003", "")
				.put("1036", code)
				.put("1029", "1")
				.put("1040", quantity)
				.put("1021", this.accountInfo[0])
				.put("1041", price)
				.put("1396", this.priceCategory)
				.put("1515", this.secondaryCode);

		this.lastOrderParams = null;
		this.lastOrderParams = new String[3];
		this.lastOrderParams[0] = code;
		this.lastOrderParams[1] = price;
		this.lastOrderParams[2] = quantity;
		return submitPacket;
	}

	/**
	 * Works on the codeText, priceText and quantity snapshots that submitOrder takes just before
	 * calling it. Marks 303 and 306 are not checked. For example, codeText "60000" has length 5,
	 * so the six-digit toast appears.
	 */
	private void validateInputs() {
		switch (this.tradeMark) {
		case 101:
		case 102:
		case 201:
		case 202:
		case 301:
		case 302:
		case 304:
		case 305:
			if (("".equals(codeText)) && ("".equals(quantity))
					&& ("".equals(priceText))) {
				Toast.makeText(this, "\u3000\u3000股票代码、价格、数量都必须填写。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (6 != codeText.length()) {
				Toast.makeText(this, "\u3000\u3000股票代码须为完整 6 位。",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the entrust type choices for the selected account's market, under the same
	 * visibility condition as getEntrustTypeCode, so the positions in the list match the codes
	 * that method returns.
	 */
	static void loadEntrustTypes(MarEntrust entrust) {
		if (entrust.supportsEntrustType && entrust.entrustTypeSpinner.isShown()) {
			String[] account = entrust.getAccountInfo();
			if (account != null) {
				String[] typeNames = TradeDataHelper.getEntrustTypeNames(account[0]);
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						entrust, android.R.layout.simple_spinner_item, typeNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				entrust.entrustTypeSpinner.setAdapter(adapter);
				entrust.entrustTypeSpinner.setOnItemSelectedListener(new EntrustTypeSelectedListener(entrust));
			}
		}
	}

	// 应答的功能号为请求功能号加一
	private static String incrementNumberString(String number) {
		// Turns a request id into its reply id: "11102" becomes "11103". If the text does not
		// parse, the error is logged and the input comes back unchanged, so the comparison then
		// matches the request id itself.
		try {
			number = String.valueOf(Integer.parseInt(number) + 1);
		} catch (Exception e) {
			Log.e("MarEntrust", e.toString());
		}
		return number;
	}

	/**
	 * Posts the message through runOnUiThread, so this can be called from any thread.
	 */
	private void showMessageOnUi(String message) {
		runOnUiThread(new MessageRunnable(this, message));
	}

	/**
	 * Takes a snapshot of code, price and quantity, then builds the confirmation text from the
	 * selected account, the security name, the serial if one is set, and price and quantity. The
	 * price line and the limit warnings appear only for the default entrust type. Empty fields
	 * count as 0: with no quote loaded both limits stay 0.0, so a price of 5.00 adds the
	 * above-limit-up line, and a quantity of 200 against an empty maximum adds the over-limit
	 * line.
	 */
	static void showConfirmDialog(MarEntrust entrust) {
		entrust.codeText = entrust.stockCodeEt.getText().toString();
		entrust.priceText = entrust.stockPriceEt.getText().toString();
		entrust.quantity = entrust.stockOperateEt.getText().toString();
		String market = TradeDataHelper.getMarketName(
				TradeDataHelper.accounts[entrust.accountSpinner.getSelectedItemPosition()][0]);
		String account = TradeDataHelper.accounts[entrust.accountSpinner.getSelectedItemPosition()][1];
		String message = "股东账号：" + market + "  " + account + "\n";
		message += "证券代码：" + entrust.codeText + "\n";
		message += "证券名称：" + entrust.stockNameText.getText().toString() + "\n";
		if (entrust.alsoSerialNum != null && !entrust.alsoSerialNum.equals("")) {
			message += "合约编号：" + entrust.alsoSerialNum + "\n";
		}
		if (!entrust.hasEntrustType()) {
			message += entrust.entrustName + "价格："
					+ entrust.stockPriceEt.getText().toString() + "\n";
		}
		message += entrust.entrustName + "数量：" + entrust.quantity + "\n\n";
		if (!entrust.hasEntrustType()) {
			// 价格超出涨跌停或数量超出上限时提示
			StringBuffer warning = new StringBuffer("\t\t");
			String priceString = entrust.stockPriceEt.getText().toString();
			String numString = entrust.stockOperateEt.getText().toString();
			String maxNumString = entrust.canNumValueText.getText().toString();
			String riseString = entrust.priceRiseText.getText().toString();
			String dropString = entrust.priceDropText.getText().toString();
			double price = 0.0;
			double num = 0.0;
			double maxNum = 0.0;
			double riseLimit = 0.0;
			double dropLimit = 0.0;
			if (!priceString.equals("")) {
				price = NumberUtils.toDouble(priceString);
			}
			if (!numString.equals("")) {
				num = NumberUtils.toDouble(numString);
			}
			if (!maxNumString.equals("")) {
				maxNum = NumberUtils.toDouble(maxNumString);
			}
			if (!riseString.equals("")) {
				riseLimit = NumberUtils.toDouble(riseString);
			}
			if (!dropString.equals("")) {
				dropLimit = NumberUtils.toDouble(dropString);
			}
			boolean risky = false;
			if (price > riseLimit) {
				warning.append(entrust.entrustName + "的价格高于涨停价");
				risky = true;
			}
			if (price < dropLimit) {
				warning.append(entrust.entrustName + "的价格低于跌停价");
				risky = true;
			}
			if (num > maxNum) {
				warning.append(entrust.entrustName + "的数量大于最大" + entrust.limitName + ",\n");
				risky = true;
			}
			if (risky) {
				warning.append("交易可能不成功");
			}
			message += warning.toString();
		}
		// Mark 304 adds a notice with the same text as the entrustWarning field.
		if (entrust.tradeMark == 304) {
			message += "\n\n\t\t交易所规定融券卖出价格不能低于最新成交价，"
					+ "当天未成交的，不能低于前收盘价，低于上述价格的申报为无效申报。因此可能"
					+ "造成废单，请及时查看委托状态，关注下单结果。";
		}
		new AlertDialog.Builder(entrust).setTitle("你确定" + entrust.entrustName + "吗?")
				.setMessage(message)
				.setPositiveButton(R.string.confirm, new ConfirmClickListener(entrust))
				.setNegativeButton(R.string.cancel, new CancelClickListener(entrust)).show();
	}

	/**
	 * 生成不带委托类型的12026委托请求
	 * 
	 * @param mode
	 *            交易标志
	 */
	private TradePacket buildOrderRequest(int mode) {
		// Builds a 12026 order without an entrust type. Field 1026 is "1" for 301, "4" for 305 and
		// "3" for 302, and "" for any other mode. It reads the codeText, priceText and quantity
		// snapshots, so those must be refreshed first; submitOrder does this.
		String operation = "";
		switch (mode) {
		case 301:
			operation = "1";
			break;
		case 305:
			operation = "4";
			break;
		case 302:
			operation = "3";
			break;
		default:
			break;
		}
		TradePacket packet = TradeDataHelper
				.newPacket("12026")
				.put("1026", operation)
				.put("1019", this.accountInfo[1])
				.put("1021", this.accountInfo[0])
				.put("1003", "")
				.put("1036", codeText)
				.put("1041", priceText)
				.put("1040", this.quantity);

		// Only modes 305 and 302 carry the 1558 flag and the displayed serial in 1221.
		if (mode == 305 || mode == 302) {
			packet.put("1558", 0).put("1221", getAlsoSerialNum());
		}
		return packet;
	}

	/**
	 * The typed 12232 variant uses the same 1026 mapping as buildOrderRequest. It sends no price
	 * field 1041; instead it carries the entrust type code in 1213 and the fixed 1396 and 1515
	 * values. An absent type code is normalised before it is put in the packet.
	 */
	private TradePacket buildOrderRequestWithType(int mode) {
		String operationCode = "";
		String entrustTypeCode = StringUtils.normalize(this.getEntrustTypeCode());
		switch (mode) {
		case 301:
			operationCode = "1";
			break;
		case 305:
			operationCode = "4";
			break;
		case 302:
			operationCode = "3";
			break;
		default:
			break;
		}
		TradePacket submitPacket = TradeDataHelper
				.newPacket("12232")
				.put("1026", operationCode)
				.put("1019", this.accountInfo[1])
				.put("1021", this.accountInfo[0])
				.put("1003", "").put("1036", this.codeText)
				.put("1213", entrustTypeCode)
				.put("1040", this.quantity).put("1396", this.priceCategory)
				.put("1515", this.secondaryCode);
		if (mode == 305 || mode == 302) {
			submitPacket.put("1558", 0).put("1221",
					this.getAlsoSerialNum());
		}
		return submitPacket;
	}

	/**
	 * Makes the next 11110 query send "0" in 1003 until a new quote reply sets the code again.
	 */
	static void clearCounterCode(MarEntrust entrust) {
		entrust.counterCode = null;
	}

	static void clearPriceFilled(MarEntrust entrust) {
		entrust.priceFilled = false;
	}

	/**
	 * Clears the quote and input fields but keeps the code. The old also value is saved first,
	 * because for mark 302 it may be put back: with alsoMark -1 the old text is restored, and with
	 * the also choice active alsoNeed is shown and the method returns early, keeping the serial
	 * and the need. In every other case the serial and the need are cleared.
	 */
	static void clearQuoteFields(MarEntrust entrust) {
		entrust.stockNameText.setText("");
		entrust.stockPriceEt.setText("");
		entrust.stockOperateEt.setText("");
		entrust.canNumValueText.setText("");
		String alsoValue = entrust.alsoValueText.getText().toString();
		entrust.alsoValueText.setText("");
		entrust.priceNowText.setText("");
		entrust.priceBeforeText.setText("");
		entrust.priceRiseText.setText("");
		entrust.priceDropText.setText("");
		entrust.buy01PriceText.setText("");
		entrust.sell01PriceText.setText("");
		entrust.buy02PriceText.setText("");
		entrust.sell02PriceText.setText("");
		entrust.buy03PriceText.setText("");
		entrust.sell03PriceText.setText("");
		entrust.buy04PriceText.setText("");
		entrust.sell04PriceText.setText("");
		entrust.buy05PriceText.setText("");
		entrust.sell05PriceText.setText("");
		entrust.buy01NumText.setText("");
		entrust.buy02NumText.setText("");
		entrust.buy03NumText.setText("");
		entrust.buy04NumText.setText("");
		entrust.buy05NumText.setText("");
		entrust.sell01NumText.setText("");
		entrust.sell02NumText.setText("");
		entrust.sell03NumText.setText("");
		entrust.sell04NumText.setText("");
		entrust.sell05NumText.setText("");
		entrust.alsoValueText.setText("");
		if (entrust.alsoValueText != null) {
			if (entrust.tradeMark == 302 && entrust.alsoMark == -1) {
				entrust.alsoValueText.setText(alsoValue);
			}
			if (entrust.tradeMark == 302 && entrust.isAlsoChosen()) {
				entrust.alsoValueText.setText(entrust.alsoNeed);
				return;
			}
		}
		entrust.alsoSerialNum = "";
		entrust.alsoNeed = "";
	}

	/**
	 * Re-enables the one-time price autofill on the next quote reply.
	 */
	static void resetPriceAutoFill(MarEntrust entrust) {
		entrust.priceAutoFillCount = 0;
	}

	/**
	 * Asks refresh() to send one quantity query on its next pass.
	 */
	static void markResubmitPending(MarEntrust entrust) {
		entrust.resubmitPending = true;
	}

	/**
	 * Sends the quote query for the codeText snapshot, not the live field, so codeText must be set
	 * first; init does this before calling it. The reply is 11103.
	 */
	public final void queryStockInfo() {
		// 生成查询请求包
		pendingRequestId = 11102;
		TradePacket queryPacket = TradeDataHelper
				.newPacket("11102").put("1003", "0").put("1036", this.codeText);

		TradeRequestItem[] reqItems = new TradeRequestItem[] { new TradeRequestItem(
				queryPacket.build()) };
		sendRequest(false, new NetworkRequest(reqItems, 21000, this.screenId), 2);
	}

	/**
	 * Reads the live code field and does nothing unless it holds exactly six characters; the input
	 * filter stops it going over six.
	 */
	public final void queryStockByCode() {
		String code;
		if ((code = this.stockCodeEt.getText().toString()).length() != 6) {
			return;
		}
		pendingRequestId = 11102; //11102查询股票代码判断
		TradePacket queryPacket = TradeDataHelper
				.newPacket("11102").put("1003", "0").put("1036", code);
		TradeRequestItem[] reqItems = new TradeRequestItem[] { new TradeRequestItem(
				queryPacket.build()) };
		sendRequest(false, new NetworkRequest(reqItems, 21000, this.screenId), 2);
	}

	/**
	 * 提交委托, 并清空输入框。
	 */
	public final void submitOrder() {
		// The pending id 11116 makes a network error show the timeout notice, and makes the back
		// key show a notice instead of going back, until a reply resets the id.
		pendingRequestId = 11116;
		codeText = this.stockCodeEt.getText().toString();
		priceText = this.stockPriceEt.getText().toString();
		quantity = this.stockOperateEt.getText().toString();
		TradePacket packet = null;
		// 101/102 send 12134, or 12230 when a typed entrust type code is present. 201/202 send
		// 12150 after refreshing accountInfo, with 1026 "1" for 201 and "2" for 202 and no price.
		// 301, 302 and 305 choose between 12026 and 12232. 303, 306 and 304 send 12026 with 1026
		// "5", "6" and "2"; 306 sends its price as "0".
		switch (tradeMark) {
		case 101:
		case 102:
			validateInputs();//验证
			if (!this.supportsEntrustType) {
				packet = buildDefaultOrderRequest();
			} else {
				String type = StringUtils.normalize(getEntrustTypeCode());

				if (TextUtils.isEmpty(type)) {
					packet = buildDefaultOrderRequest();
				} else {
					String codes = this.stockCodeEt.getText().toString();
					String prices = this.stockPriceEt.getText().toString();
					String quantity = this.stockOperateEt.getText().toString();
					String submitMode = getSubmitMode();
					String entrustType = StringUtils.normalize(getEntrustTypeCode());
					packet =
							TradeDataHelper.newPacket("12230")/* 12230融资融券带委托属性 */
							.put("1026", submitMode)
							.put("1021", accountInfo[0])
							.put("1019", accountInfo[1])
							.put("1003", "")
							.put("1036", codes)/*股票代码 */
							.put("1041", prices)/* 委托价格 */
							.put("1029", "1")
							.put("1040", quantity)//委托数量
							.put("1396", this.priceCategory)
							.put("1213", entrustType)//委托类型
							.put("1515", this.secondaryCode);
					lastOrderParams = null;
					lastOrderParams = new String[3];
					lastOrderParams[0] = codes;
					lastOrderParams[1] = prices;
					lastOrderParams[2] = quantity;
				}
			}
			break;
		case 201:
		case 202:
			validateInputs();
			this.accountInfo = getAccountInfo();
			packet = TradeDataHelper.newPacket("12150")
			.put("1026", (tradeMark == 201) ? "1" : "2")
			.put("1019", this.accountInfo[1])
			.put("1021", this.accountInfo[0])
			.put("1003", "")
			.put("1036", codeText)
			.put("1040", quantity);
			break;
		case 301:
			validateInputs();
			if (!this.supportsEntrustType) {
				packet = buildOrderRequest(301);
			} else {
				String modType = StringUtils.normalize(getEntrustTypeCode());
				packet = TextUtils.isEmpty(modType) ? buildOrderRequest(301) :
					buildOrderRequestWithType(301);
			}
			break;
		case 302:
			validateInputs();
			if (!this.supportsEntrustType) {
				packet = buildOrderRequest(302);
			} else {
				String modType = StringUtils.normalize(getEntrustTypeCode());
				packet = TextUtils.isEmpty(modType) ? buildOrderRequest(302) :
					buildOrderRequestWithType(302);
			}
			break;
		case 305:
			validateInputs();
			if (!this.supportsEntrustType) {
				packet = buildOrderRequest(305);
			} else {
				String modType = StringUtils.normalize(getEntrustTypeCode());
				packet = TextUtils.isEmpty(modType) ? buildOrderRequest(305) :
					buildOrderRequestWithType(305);
			}
			break;
		case 303:
			String prices = this.stockPriceEt.getText().toString();
			packet = TradeDataHelper
					.newPacket("12026")
					.put("1026", "5")
					.put("1019",
							this.accountInfo[1])
					.put("1021",
							this.accountInfo[0])
					.put("1003", "")
					.put("1036", codeText)
					.put("1041", prices)
					.put("1040", quantity)
					.put("1028", 0).put("1558", 0);
			break;
		case 306:
			packet = TradeDataHelper
					.newPacket("12026")
					.put("1026", "6")
					.put("1019", this.accountInfo[1])
					.put("1021", this.accountInfo[0])
					.put("1003", "")
					.put("1036", codeText)
					.put("1041", "0")
					.put("1040", quantity)
					.put("1558", 0);
			break;
		case 304:
			validateInputs();
			packet = TradeDataHelper.newPacket("12026")
				.put("1026", "2")
				.put("1019", this.accountInfo[1])
				.put("1021", this.accountInfo[0])
				.put("1003", "")
				.put("1036", codeText)
				.put("1041", priceText)
				.put("1040", quantity);
			break;
		default:
			break;
		}
		// This uses the request type 4 overload, which handleResponse treats as an order
		// submission. The form is cleared as soon as the packet has been handed off.
		TradeRequestItem[] reqItems = new TradeRequestItem[] { new TradeRequestItem(
				packet.build()) };
		sendRequest(new NetworkRequest(reqItems, 21000,
					this.screenId), 4);
		this.clearInputFields();
	}

	@Override
	public final void init() {
		// The order matters. The bundle is read before setContentView, and all views are bound
		// before any listener or query touches them. getIntent().getExtras() is used without a
		// null check, so the launching intent must carry extras.
		this.screenId = -2001;
		this.refreshThread = new EntrustRefreshThread(this);
		if (!this.refreshThread.running) {
			this.refreshThread.start();
		}
		Bundle bundle = getIntent().getExtras();
		this.scode = bundle.getString("scode");
		this.saccount = bundle.getString("saccount");
		this.alsoMark = bundle.getInt("also_mark", -1);

		this.alsoSerialNum = bundle.getString("also_serialNum");
		this.alsoNeed = bundle.getString("also_need");
		setContentView(R.layout.margin_entrust);
		this.titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		// 服务类型索引
		this.tradeMark = bundle.getInt("margin_trading_mark");
		// These five marks get the entrust type row and the typed packets; all other marks keep
		// the default false.
		if (tradeMark == 101 || tradeMark == 102 || tradeMark == 301
				|| tradeMark == 305 || tradeMark == 302) {
			this.supportsEntrustType = true;
		}
		String barTitleString = TradeConfig.getTitle(this.tradeMark);
		// 根据activity传递过来的tradeMark为票面设置标题
		this.titleBar.setTitleText(barTitleString);
		// 根据activity传递过来的tradeMark为票面“委托类型”设置相应的名称
		String[] mm = TradeConfig.getOperationNames(this.tradeMark);
		// TradeConfig.getOperationNames returns at least two names: index 0 labels the price,
		// quantity and order button, and index 1 names the entry limit.
		this.entrustName = mm[0]; // 委托属性名称如 ： 卖
		this.limitName = mm[1]; // 可委托上限名称如 ： 可融资

		// 合约编号
		this.alsoLayout = (LinearLayout) findViewById(R.id.AlsoType);
		this.alsoLayout.setVisibility(View.GONE);

		this.alsoSpinner = (Spinner) this.alsoLayout
				.findViewById(R.id.spinner1);
		this.alsoButton = (Button) this.alsoLayout
				.findViewById(R.id.button1);

		TextView stockPriceText = (TextView) findViewById(R.id.stock_price_text); // 委托价格标签
		TextView stockOperateText = (TextView) findViewById(R.id.operate_num_text); // 委托数量标签
		TextView canNumText = (TextView) findViewById(R.id.can_num_text); // 可委托上限标签
		this.alsoText = (TextView) findViewById(R.id.also_text);

		this.stockNameText = (TextView) findViewById(R.id.stock_name_text); // 展示股票名称
		stockPriceText.setText(new StringBuilder(String.valueOf(this.entrustName))
				.append("价格").toString());
		stockOperateText.setText(new StringBuilder(String.valueOf(this.entrustName))
				.append("数量").toString());

		StringBuilder typeecho = new StringBuilder();
		// Only marks 101, 102, 301 and 304 add the "数量" suffix to the limit label; the other marks
		// show the limit name followed by a colon.
		switch (this.tradeMark) {
		case 101:
		case 102:
		case 301:
		case 304:
			typeecho.append("数量");
			break;
		default:
			break;
		}
		String typeechoString = typeecho.toString();
		canNumText.setText(new StringBuilder(String
				.valueOf(this.limitName)).append(typeechoString).append(":")
				.toString());

		// 股东代码下拉数据
		String accounts[] = new String[TradeDataHelper.accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			accounts[i] = new StringBuilder(String.valueOf(TradeDataHelper
					.getMarketName(TradeDataHelper.accounts[i][0]))).append(" ")
					.append(TradeDataHelper.accounts[i][1]).toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, accounts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.accountSpinner = (Spinner) findViewById(R.id.account_spinner1);
		this.accountSpinner.setVisibility(1);
		this.accountSpinner.setAdapter(adapter);
		this.accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this));

		// 委托按钮
		Button operateBut = (Button) findViewById(R.id.operate_btn);
		if (entrustName != null) {
			operateBut.setText(entrustName);
		}
		operateBut.setOnClickListener(new OperateClickListener(this));

		this.stockCodeEt = (EditText) findViewById(R.id.stock_code_et); // 展示请求的股票代码输入框
		this.stockPriceEt = (EditText) findViewById(R.id.stock_price_et); // 展示委托价格输入框
		this.stockOperateEt = (EditText) findViewById(R.id.stock_operate_et); // 展示委托数量
		this.canNumValueText = (TextView) findViewById(R.id.can_num_value_text); // 展示可委托数量
		this.alsoValueText = (TextView) findViewById(R.id.also_value_text); // 展示合约数量
		this.priceNowText = (TextView) findViewById(R.id.price_now_text);
		this.priceBeforeText = (TextView) findViewById(R.id.price_before_text);
		this.priceRiseText = (TextView) findViewById(R.id.price_rise_text);
		this.priceDropText = (TextView) findViewById(R.id.price_drop_text);
		this.buy01PriceText = (TextView) findViewById(R.id.buy01_price_text);
		this.sell01PriceText = (TextView) findViewById(R.id.sell01_price_text);
		this.buy02PriceText = (TextView) findViewById(R.id.buy02_price_text);
		this.sell02PriceText = (TextView) findViewById(R.id.sell02_price_text);
		this.buy03PriceText = (TextView) findViewById(R.id.buy03_price_text);
		this.sell03PriceText = (TextView) findViewById(R.id.sell03_price_text);
		this.buy04PriceText = (TextView) findViewById(R.id.buy04_price_text);
		this.sell04PriceText = (TextView) findViewById(R.id.sell04_price_text);
		this.buy05PriceText = (TextView) findViewById(R.id.buy05_price_text);
		this.sell05PriceText = (TextView) findViewById(R.id.sell05_price_text);
		this.buy01NumText = (TextView) findViewById(R.id.buy01_num_text);
		this.buy02NumText = (TextView) findViewById(R.id.buy02_num_text);
		this.buy03NumText = (TextView) findViewById(R.id.buy03_num_text);
		this.buy04NumText = (TextView) findViewById(R.id.buy04_num_text);
		this.buy05NumText = (TextView) findViewById(R.id.buy05_num_text);
		this.sell01NumText = (TextView) findViewById(R.id.sell01_num_text);
		this.sell02NumText = (TextView) findViewById(R.id.sell02_num_text);
		this.sell03NumText = (TextView) findViewById(R.id.sell03_num_text);
		this.sell04NumText = (TextView) findViewById(R.id.sell04_num_text);
		this.sell05NumText = (TextView) findViewById(R.id.sell05_num_text);
		this.canMoneyValueText = (TextView) findViewById(R.id.can_money_value_text);// 展示可用金额

		this.numPlusBtn = (ImageView) findViewById(R.id.num_plus_btn); // 委托数量减
		this.numAddBtn = (ImageView) findViewById(R.id.num_add_btn); // 委托数量加
		this.pricePlusBtn = (ImageView) findViewById(R.id.price_plus_btn);// 委托价格减
		this.priceAddBtn = (ImageView) findViewById(R.id.price_add_btn); // 委托加

		Button clearBut = (Button) findViewById(R.id.clear_btn);// 清空
		clearBut.setOnClickListener(new ClearClickListener(this));

		TextView hksTv = (TextView) findViewById(R.id.tradebuy_tv4);
		this.canMoneyValueText.setVisibility(View.GONE);
		hksTv.setVisibility(View.GONE);
		this.numPlusBtn.setOnClickListener(new NumPlusClickListener(this));
		this.numAddBtn.setOnClickListener(new NumAddClickListener(this));
		// 委托价格加减按钮
		this.pricePlusBtn.setOnClickListener(new PricePlusClickListener(this));
		this.priceAddBtn.setOnClickListener(new PriceAddClickListener(this));
		this.stockPriceEt.setOnEditorActionListener(new PriceEditorActionListener(this));

		// 限制代码输入框的字符数为6
		this.stockCodeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		priceRiseText.setFocusable(false);
		priceDropText.setFocusable(false);
		// The prefilled code is set before the text watchers are attached, so only the explicit
		// queryStockInfo call runs for it and CodeTextWatcher does not react to it.
		if (this.scode != null) {
			this.stockCodeEt.setText(this.scode);
			this.codeText = this.scode;
			queryStockInfo();
		}

		stockCodeEt.addTextChangedListener(new CodeTextWatcher(this));
		stockPriceEt.addTextChangedListener(new PriceTextWatcher(this));

		// 定义五档
		LinearLayout buy01LinearLayout = (LinearLayout) findViewById(R.id.buy_1);
		LinearLayout buy02LinearLayout = (LinearLayout) findViewById(R.id.buy_2);
		LinearLayout buy03LinearLayout = (LinearLayout) findViewById(R.id.buy_3);
		LinearLayout buy04LinearLayout = (LinearLayout) findViewById(R.id.buy_4);
		LinearLayout buy05LinearLayout = (LinearLayout) findViewById(R.id.buy_5);
		LinearLayout sell01LinearLayout = (LinearLayout) findViewById(R.id.sall_1);
		LinearLayout sell02LinearLayout = (LinearLayout) findViewById(R.id.sall_2);
		LinearLayout sell03LinearLayout = (LinearLayout) findViewById(R.id.sall_3);
		LinearLayout sell04LinearLayout = (LinearLayout) findViewById(R.id.sall_4);
		LinearLayout sell05LinearLayout = (LinearLayout) findViewById(R.id.sall_5);
		// 买盘各行宽度设为屏幕宽度的一半
		LinearLayout.LayoutParams rowlllpp = new LinearLayout.LayoutParams(Constants.screenWidth / 2, -2);

		buy01LinearLayout.setLayoutParams(rowlllpp);
		buy02LinearLayout.setLayoutParams(rowlllpp);
		buy03LinearLayout.setLayoutParams(rowlllpp);
		buy04LinearLayout.setLayoutParams(rowlllpp);
		buy05LinearLayout.setLayoutParams(rowlllpp);

		buy01LinearLayout.setOnClickListener(new Buy1ClickListener(this));
		buy02LinearLayout.setOnClickListener(new Buy2ClickListener(this));
		buy03LinearLayout.setOnClickListener(new Buy3ClickListener(this));
		buy04LinearLayout.setOnClickListener(new Buy4ClickListener(this));
		buy05LinearLayout.setOnClickListener(new Buy5ClickListener(this));
		sell01LinearLayout.setOnClickListener(new Sell1ClickListener(this));
		sell02LinearLayout.setOnClickListener(new Sell2ClickListener(this));
		sell03LinearLayout.setOnClickListener(new Sell3ClickListener(this));
		sell04LinearLayout.setOnClickListener(new Sell4ClickListener(this));
		sell05LinearLayout.setOnClickListener(new Sell5ClickListener(this));

		// 最新，昨收，涨停，跌停
		LinearLayout zuixinLinearLayout = (LinearLayout) findViewById(R.id.zuixin_1);
		LinearLayout zuoshouLinearLayout = (LinearLayout) findViewById(R.id.zuoshou_1);
		LinearLayout zhangtingLinearLayout = (LinearLayout) findViewById(R.id.zhangting_1);
		LinearLayout dietingLinearLayout = (LinearLayout) findViewById(R.id.dieting_1);
		zuixinLinearLayout.setOnClickListener(new LatestPriceClickListener(this));
		zuoshouLinearLayout.setOnClickListener(new PrevClosePriceClickListener(this));
		zhangtingLinearLayout.setOnClickListener(new LimitUpClickListener(this));
		dietingLinearLayout.setOnClickListener(new LimitDownClickListener(this));

		this.entrustTypeLabel = (TextView) findViewById(R.id.TextView7);
		this.entrustTypeLabel.setText("委托类型");
		this.entrustTypeSpinner = (Spinner) findViewById(R.id.spinner2);
		this.tableRow = (LinearLayout) findViewById(R.id.tableRow1);
		// 不支持委托类型时隐藏委托类型行
		if (!this.supportsEntrustType) {
			tableRow.setVisibility(tableRow.GONE);
		} else {
			tableRow.setVisibility(tableRow.VISIBLE);
		}

		// Only marks 302, 305 and 306 show the also rows. Mark 305 offers the repay list instead
		// of the default list. A stored alsoMark of -2 preselects item 1 and -1 preselects item 0,
		// and an active choice shows alsoNeed straight away.
		switch (this.tradeMark) {
		case 302:
		case 305:
		case 306:
			this.alsoText.setVisibility(TextView.VISIBLE);
			this.alsoValueText.setVisibility(TextView.VISIBLE);
			this.alsoEnabled = true;
			this.alsoLayout.setVisibility(alsoLayout.VISIBLE);

			String[] defaultAlso = TradeConfig.alsoTypes;
			String[] choices = tradeMark == 305 ? TradeConfig.repayAlsoTypes
					: defaultAlso;
			ArrayAdapter<String> adapter1 = new ArrayAdapter<>(
					this, android.R.layout.simple_spinner_item, choices);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.alsoSpinner.setAdapter(adapter1);
			this.alsoSpinner
					.setOnItemSelectedListener(new AlsoTypeSelectedListener(this));
			// alsoButton添加监听事件
			this.alsoButton
					.setOnClickListener(new AlsoButtonClickListener(this));
			switch (this.alsoMark) {
			case -2:
				this.alsoSpinner.setSelection(1);
				break;
			case -1:
				this.alsoSpinner.setSelection(0);
				break;
			default:
				break;
			}
			if (isAlsoChosen()) {
				this.alsoValueText.setText(this.alsoNeed);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These two hooks are left empty here; the screen has no events or menu of its own.
	 */
	@Override
	public final void handleEvent(int paramInt) {
	}

	@Override
	public final void createMenu(Menu paramMenu) {
	}

	@Override
	public final void handleResponse(NetworkResponse response) {
		// The pending id is reset before anything else, so a back press or network error after any
		// reply no longer sees an open submission.
		this.pendingRequestId = -1;

		TradeRequestItem[] items = response.getItems();
		// A reply without items produces a message only for order submissions (type 4); queries
		// fail silently.
		if (items == null) {
			if (response.getRequestType() == 4) {
				showMessage("\u3000\u3000网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
			return;
		}

		// The packet is decoded two ways: as text, from which 3801 is looked up, and as a parsed
		// packet, whose fields and function id drive everything else.
		String data = TradeCodec.decode(items[0].getData());
		TradePacket recvPack = TradePacket.parse(items[0].getData());
		String funcId = recvPack.getFunctionId();
		if (funcId == null) {
			return;
		}

		// 11102判断股票信息
		if (funcId.equals(incrementNumberString("11102"))) {// 检查是否是查询的票面数据
			// On failure the name shows "无此股票" and the message is displayed, but processing still
			// continues whenever rows are present.
			if (!recvPack.isSuccess()) {
				showMessage(recvPack.getMessage());
				this.stockNameText.setText("无此股票");
			}

			int count = recvPack.getRowCount();
			if (count == 0)
				return;
			String mt = recvPack.getField(0, "1021"); // 获得股票市场的类型
			// Screens that support types take the precision from the market type: "5" or "10" give
			// 3 digits and lot 1000, and every other value gives 2 digits and lot 100. Other
			// screens take the digits from 3801 further down, defaulting to 2.
			if (supportsEntrustType) {
				if (mt.equals("3") || mt.equals("2") || mt.equals("4")
						|| mt.equals("9")) {
					this.decimalDigits = 2;
					this.lotSize = 100;
				} else if (mt.equals("5") || mt.equals("10")) {
					this.decimalDigits = 3;
					this.lotSize = 1000;
				} else {
					this.decimalDigits = 2;
					this.lotSize = 100;
				}
			}

			// The first loop stops at the first matching account tagged "1"; without a tag it
			// leaves the last match selected. The second loop then moves back to the first match.
			// For example, markets [1, 2, 1] with mt "1" and no tags: the first loop ends at 2 and
			// the second at 0. A matching intent account number overrides both.
			boolean tempb = false;
			int cj = TradeDataHelper.accounts.length;

			for (int i = 0; i < cj; i++) {
				if (TradeDataHelper.accounts[i][0].equals(mt)) {
					String tag = TradeDataHelper.accounts[i][2];
					if (tag != null && tag.equals("1")) {
						this.accountSpinner.setSelection(i); // 优先选择标记为1的账号
						tempb = true;
						break;
					}
					this.accountSpinner.setSelection(i);
				}
			}

			if (!tempb) {
				for (int i = 0; i < cj; i++) {
					if (TradeDataHelper.accounts[i][0]
							.equals(mt)) {
						this.accountSpinner.setSelection(i); // 为委托画面设置指定项
						break;
					}
				}
			}
			if (this.saccount != null && !(this.saccount.equals(""))) {
				int k;
				for (int i = 0; i < TradeDataHelper.accounts.length; i++) {
					if (this.saccount
							.equals(TradeDataHelper.accounts[i][1])) {
						k = i;
						this.accountSpinner.setSelection(k);
						break;
					}
				}
			}

			this.counterCode = recvPack.getField(0, "1003");

			if (!this.supportsEntrustType) {
				// 3801 is looked up in the decoded text; if it is missing or does not parse, 2
				// digits are used.
				String dPrec = TradePacket.getValue(data, "3801");
				int digits = 2;
				if (dPrec != null) {
					try {
						digits = Integer.parseInt(dPrec);
					} catch (Exception e) {
						digits = 2;
					}

				}
				this.decimalDigits = digits;
			}

			// Field 1181 is the latest price and 1178 the previous close; the local names do not
			// match that. Each displayed price is then coloured by comparing it with the previous
			// close.
			String buyPrice = TradeDataHelper.formatDecimal(recvPack.getField(0, "1181"),
					decimalDigits); // 最新价
			String sellPrice = TradeDataHelper.formatDecimal(recvPack.getField(0, "1178"),
					decimalDigits); // 昨收价

			String growString = TradeDataHelper.formatPrice(buyPrice);
			String fallString = TradeDataHelper.formatPrice(sellPrice);

			// 根据与昨收价的比较设置颜色
			priceColor = ColorUtils.getPriceColor(growString, fallString);
			this.lastPriceText = growString;
			// 设置查询股票的股票名称
			this.stockNameText.setText(recvPack.getField(0, "1037"));

			// 设置查询股票的当前价格和更改颜色
			this.priceNowText.setText(growString);
			this.priceNowText.setTextColor(this.priceColor);

			// 设置查询股票的昨收价和更改颜色
			this.priceBeforeText.setText(fallString);
			this.priceBeforeText.setTextColor(this.priceColor);

			// 设置涨停价和更改颜色
			String upLimitString = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1172"), decimalDigits);// 涨停价
			priceColor = ColorUtils.getPriceColor(upLimitString,
					fallString);
			this.priceRiseText.setText(upLimitString);
			this.priceRiseText.setTextColor(this.priceColor);

			// 设置跌停价和更改颜色
			String downLimitString = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1173"), decimalDigits);// 跌停价
			priceColor = ColorUtils.getPriceColor(downLimitString,
					fallString);
			this.priceDropText.setText(downLimitString);
			this.priceDropText.setTextColor(this.priceColor);

			// 设置五档买卖的价格
			String buyPrice1 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1156"), decimalDigits);
			this.buy01PriceText.setText(buyPrice1);
			this.buy01PriceText.setTextColor(ColorUtils.getPriceColor(buyPrice1,
					fallString));

			String sellPrice1 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1167"), decimalDigits);
			this.sell01PriceText.setText(sellPrice1);
			this.sell01PriceText.setTextColor(ColorUtils.getPriceColor(sellPrice1, fallString));

			String buyPrice2 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1157"), decimalDigits);
			this.buy02PriceText.setText(buyPrice2);
			this.buy02PriceText.setTextColor(ColorUtils.getPriceColor(buyPrice2, fallString));

			String sellPrice2 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1168"), decimalDigits);
			this.sell02PriceText.setText(sellPrice2);
			this.sell02PriceText.setTextColor(ColorUtils.getPriceColor(sellPrice2, fallString));

			String buyPrice3 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1158"), decimalDigits);
			this.buy03PriceText.setText(buyPrice3);
			this.buy03PriceText.setTextColor(ColorUtils.getPriceColor(buyPrice3, fallString));

			String sellPrice3 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1169"), decimalDigits);
			this.sell03PriceText.setText(sellPrice3);
			this.sell03PriceText.setTextColor(ColorUtils.getPriceColor(sellPrice3, fallString));

			String buyPrice4 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1160"), decimalDigits);
			this.buy04PriceText.setText(buyPrice4);
			this.buy04PriceText.setTextColor(ColorUtils.getPriceColor(buyPrice4, fallString));

			String sellPrice4 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1170"), decimalDigits);
			this.sell04PriceText.setText(sellPrice4);
			this.sell04PriceText.setTextColor(ColorUtils.getPriceColor(sellPrice4, fallString));

			String buyPrice5 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1161"), decimalDigits);
			this.buy05PriceText.setText(buyPrice5);
			this.buy05PriceText.setTextColor(ColorUtils.getPriceColor(buyPrice5, fallString));

			String sellPrice5 = TradeDataHelper.formatDecimal(
					recvPack.getField(0, "1171"), decimalDigits);
			this.sell05PriceText.setText(sellPrice5);
			this.sell05PriceText.setTextColor(ColorUtils.getPriceColor(sellPrice5, fallString));

			// 买第一到第五的量
			this.buy01NumText.setText(recvPack.getField(0, "1151"));
			this.buy02NumText.setText(recvPack.getField(0, "1152"));
			this.buy03NumText.setText(recvPack.getField(0, "1153"));
			this.buy04NumText.setText(recvPack.getField(0, "1154"));
			this.buy05NumText.setText(recvPack.getField(0, "1155"));

			// 卖第一到第五的量
			this.sell01NumText.setText(recvPack.getField(0, "1162"));
			this.sell02NumText.setText(recvPack.getField(0, "1163"));
			this.sell03NumText.setText(recvPack.getField(0, "1164"));
			this.sell04NumText.setText(recvPack.getField(0, "1165"));
			this.sell05NumText.setText(recvPack.getField(0, "1166"));

			//修改字体颜色
			this.buy01NumText.setTextColor(-1);
			this.buy02NumText.setTextColor(-1);
			this.buy03NumText.setTextColor(-1);
			this.buy04NumText.setTextColor(-1);
			this.buy05NumText.setTextColor(-1);

			this.sell01NumText.setTextColor(-1);
			this.sell02NumText.setTextColor(-1);
			this.sell03NumText.setTextColor(-1);
			this.sell04NumText.setTextColor(-1);
			this.sell05NumText.setTextColor(-1);

			// 首次查询时自动填充委托价格
			if (!this.priceFilled && this.priceAutoFillCount == 0) {
				// 买一价格
				String buy1Str = TradeDataHelper.formatDecimal(
						recvPack.getField(0, "1156"), decimalDigits);
				// 卖一价格
				String sell1Str = TradeDataHelper.formatDecimal(
						recvPack.getField(0, "1167"), decimalDigits);

				String priceString = "0.00";
				if ((this.entrustName.equals(TradeConfig.entrustNames[2]))) {
					priceString = buy1Str;
				} else if (this.entrustName.equals(TradeConfig.entrustNames[1])) {
					priceString = sell1Str;
				}

				if (priceString == null || (priceString.equals("")) || (Double.parseDouble(priceString) == 0)) {
					if (growString != null && (!growString.equals(""))
							&& (Double.parseDouble(growString) != 0)) {
						priceString = growString;
					} else if (fallString != null && (!fallString.equals(""))
							&& (Double.parseDouble(fallString) != 0)) {
						priceString = fallString;
					} else {
						priceString = "0.00";
					}
				}
				this.stockPriceEt.setText(priceString);
				this.priceAutoFillCount += 1;
			}
		}
		// 可委托数量查询的应答
		else if (funcId.equals(incrementNumberString("11110"))
				|| funcId.equals(incrementNumberString("12130"))
				|| funcId.equals(incrementNumberString("12124"))) {

			// Failed quantity replies are ignored and leave the old value; a reply with no rows
			// shows "0".
			if (!recvPack.isSuccess()) {
				return;
			}
			if (recvPack.getRowCount() == 0) {
				this.canNumValueText.setText("0");
			} else {
				// Marks 101 and 102 read 1061, using "0" when it is missing; the 30x marks read
				// 1462. Marks 302, 305 and 306 also fill the also row from 1463, or from 1568 when
				// 1463 is absent, unless the also choice is active, in which case alsoNeed is
				// shown.
				switch (this.tradeMark) {
				case 101:
				case 102:
					String QTYValue = recvPack.getField(0, "1061");
					String value = (QTYValue == null) ? "0" : QTYValue;
					this.canNumValueText.setText(value);
					break;
				case 301:
				case 304:
					QTYValue = recvPack.getField(0, "1462");
					this.canNumValueText.setText(QTYValue);
					break;
				case 302:
				case 305:
				case 306:
					QTYValue = recvPack.getField(0, "1462");
					this.canNumValueText.setText(QTYValue);

					String alsoValue = recvPack.getField(0, "1463");
					if (alsoValue == null) {
						alsoValue = recvPack.getField(0, "1568");
					}
					this.alsoValueText.setText(this.isAlsoChosen() ? this.alsoNeed : alsoValue);
					break;
				case 303:
					QTYValue = recvPack.getField(0, "1462");
					this.canNumValueText.setText(QTYValue);
					break;
				default:
					break;
				}
			}
		}
		else if (funcId.equals("11110")
				|| funcId.equals("12130")
				|| funcId.equals("12124")) {
			switch (this.tradeMark) {
			case 101:
			case 102:
				this.canNumValueText.setText("--");
				break;
			case 301:
			case 304:
				this.canNumValueText.setText("--");
				break;
			case 302:
			case 305:
			case 306:
				this.canNumValueText.setText("--");
				this.alsoValueText.setText("--");
				break;
			case 303:
				this.canNumValueText.setText("--");
				break;
			default:
				break;
			}
		}
		// 委托提交的应答
		else if (funcId.equals(incrementNumberString("12134"))
				|| funcId.equals(incrementNumberString("12230"))
				|| funcId.equals(incrementNumberString("12232"))
				|| funcId.equals(incrementNumberString("12026"))
				|| funcId.equals(incrementNumberString("12150"))) {
			clearInputFields();
			if (recvPack.isSuccess()) {
				showMessage("\u3000\u3000委托请求提交成功。合同号为"
						+ recvPack.getField(0, "1042"));
			} else {
				showMessage(recvPack.getMessage());
			}
		} else {
			// Type-5 replies fill the funds value (its view is hidden in init) and parse field
			// 1078 into canMoney; a failed reply only shows its message.
			if (response.getRequestType() == 5) {
				if (items == null) {
					showMessage("  连接失败，请重试！");
					return;
				} else {
					recvPack = TradePacket.parse(items[0].getData());
					if (!recvPack.isSuccess()) {
						showMessage(recvPack.getMessage());
						return;
					}
				}

				this.canMoneyValueText.setText(recvPack.getField(0, "1078") + "元");
				this.canMoney = NumberUtils
						.toDouble(recvPack.getField(0, "1078").trim());
				this.priceLoaded = true;
			}
		}

		// For every order submission (type 4) with items, an unsuccessful reply shows its message
		// here, whichever branch handled it above.
		items = response.getItems();

		if ((items != null) && (response.getRequestType() == 4)) {
			recvPack = TradePacket.parse(items[0].getData());
			if (!recvPack.isSuccess())
				showMessage(recvPack.getMessage());
		}
	}

	@Override
	public final void refresh() {
		// Three independent checks, each needing the thread reference: a one-shot quantity query,
		// a timed quantity query that also resets the thread's tick counter and running flag, and
		// a timed quote query that runs only while the code field holds six characters.
		if (refreshThread != null && this.resubmitPending == true) {
			sendOrderRequest();
			this.resubmitPending = false;
		}

		if (this.refreshThread != null && this.refreshThread.orderRefreshDue) {
			sendOrderRequest();
			refreshThread.orderTick = 0;
			refreshThread.running = false;
			refreshThread.orderRefreshDue = false;
		}

		if (refreshThread != null && refreshThread.quoteRefreshDue
				&& this.stockCodeEt.getText().toString().length() == 6) {
			queryStockInfo();
			refreshThread.quoteTick = 0;
			refreshThread.quoteRefreshDue = false;
		}
	}

	@Override
	public final void destroy() {
		// With the thread reference set to null, refresh() skips all of its re-queries.
		this.destroyed = true;
		this.refreshThread = null;
		System.gc();
	}

	@Override
	public final void onNetworkError() {
		// Quantity queries always record 11110 as the pending id, so all three quantity packets
		// share the network-down message here; an order in flight gets the timeout notice instead.
		switch (pendingRequestId) {
		case 11116:
			showMessageOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
			break;
		case 11102:
		case 11110:
			showMessageOnUi("网络中断，请设置网络连接");
			break;
		default:
			break;
		}// 重新设置其请求的id
		this.pendingRequestId = -1;
	}

	/**
	 * 显示居中的提示消息
	 * 
	 * @param type
	 *            0-2为输入校验提示，3为获取数据中，其他为委托提交中
	 * */
	public final void showValidationToast(int type) {
		// Gravity 17 is Gravity.CENTER (CENTER_VERTICAL 16 plus CENTER_HORIZONTAL 1), so the toast
		// appears in the middle of the screen.
		if (type == 0) {
			Toast toast = Toast.makeText(this,
					"  股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else if (type == 1) {
			Toast toast = Toast.makeText(this,
					"\u3000\u3000股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else if (type == 2) {
			Toast toast = Toast.makeText(this, "  股票代码、数量都必须填写。",
					Toast.LENGTH_SHORT);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else if (type == 3) {
			Toast toast = Toast.makeText(this,
					"\u3000\u3000正在获取数据中，请稍候\u2026\u2026", Toast.LENGTH_SHORT);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else {
			Toast toast = Toast.makeText(this,
					"\u3000\u3000委托请求提交中，请稍候\u2026\u2026", Toast.LENGTH_SHORT);
			toast.setGravity(17, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 84 is KeyEvent.KEYCODE_SEARCH and 4 is KEYCODE_BACK. While an order is pending (11116),
		// back only shows a notice and the superclass handling is skipped. Every other key, search
		// included, is passed on to the superclass.
		if (keyCode == 84) {
			startScreen(SearchStockScreen.class);
		}

		boolean isStop = false;
		if (keyCode == 4) {
			if (this.pendingRequestId == 11116) {
				showNotice("委托请求已发送，请查询当日委托，确认是否成功提交");
			} else {
				isStop = super.onKeyDown(keyCode, event);
			}
		} else {
			isStop = super.onKeyDown(keyCode, event);
		}
		return isStop;
	}
}
