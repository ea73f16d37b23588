/*
 * Places a single buy or sell order on a quoted stock (screenId 0 or 1). The form is filled from
 * server replies, and a background thread keeps the numbers fresh. A code from stockQueryView
 * starts requestStockInfo. Its reply picks the account, limits and default price, then starts
 * arrangeDualColumns (static 2939 and depth 2940 quote data); replaceWithBusinessName asks for the
 * maximum quantity. handleResponse sorts every reply by funcId or by comparing the handle with the
 * stored request fields. RequestPollThread ticks every 500 ms on the main thread, re-sending those
 * queries through flags and counters it shares with the UI handlers.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class ThreeTradeEntrustNew extends TradeTableBaseFragment implements AppropriatenessManager.AppropriatenessListener, TradeStockFuzzyQueryView.StockQueryListener {

  // 0: 买入 1: 卖出
  int screenId;
  // 股票代码
  String stockCode = "";
  /**
   * Name read from the static quote reply (2939); it is shown in stockQueryView and handed to the
   * StockVo built for the five-level panel.
   */
  private String stockName;
  /**
   * Price sent with the quantity query whenever the price box is empty. It starts from the "price"
   * argument. The stock lookup reply replaces it with the value formatted from field 1181
   * (standard build), and each depth reply replaces it with the latest trade price (custom build).
   */
  private String defaultPrice = "";

  // 传入的股票代码和股东账号
  private String initialStockCode = null;
  /**
   * When set, the stock lookup reply selects the account row whose index 1 equals this value
   * within the looked-up market, overriding the flag-based choice.
   */
  private String initialAccount = null;

  // 账号
  DropDownEditTextView accountSpinner;
  /**
   * Row of TradeSession.accountList for the chosen account. Index 0 is compared with market codes
   * and sent as field 1021, and index 1 is sent as field 1019. Index 2 equal to "1" marks the row
   * preferred when several share a market. The confirm button refuses to go on while index 0 or 1
   * is null or empty.
   */
  String[] accountInfo;
  // 最新价
  private String latestPrice;
  // 价格小数点位数
  private int decimalDigits;
  // 价格 格式化
  String priceFormat = "0.00";

  // 是否自动填入价格
  boolean priceAutoFill = true;
  /**
   * The price buttons and the IME done action recompute the maximum quantity from this only while
   * it is above zero and the price parses above zero.
   */
  double availableFunds = 0.0;
  // 昨收
  private int prevClosePrice;

  // 普通委托
  private static final int REQUEST_ENTRUST_COMMON = 1;
  // 普通委托功能号
  private static final String FUNCTION_ENTRUST_COMMON = "12526";

  // 委托类型
  DropDownEditTextView entrustTypeSpinner;

  // 市场代码
  private String marketType;
  /**
   * First two characters of a code picked from the fuzzy list when that code is longer than two
   * characters. It is sent with the stock lookup and put before the code in quote requests, and it
   * is cleared when the code becomes incomplete.
   */
  private String marketPrefix;

  /**
   * Both labels are set once in initTableView from screenId. They are reused in the confirmation
   * title and warnings, and actionText is also passed to TradeSession.getDefaultPrice.
   */
  String maxQtyLabel = "";
  String actionText = "";

  /**
   * Code entry with fuzzy search. This fragment is its listener, so picking, typing or shortening
   * a code lands in onStockSelected, onCodeEntered or onCodeIncomplete.
   */
  TradeStockFuzzyQueryView stockQueryView;

  /**
   * Holds REQUEST_ENTRUST_COMMON (1) only while an order is in flight, so netException and
   * handleTimeout can tell the user to check today's orders. It returns to -1 on the order's
   * reply, an error or a timeout.
   */
  private int pendingRequestType = -1;

  /**
   * The depth, reference and latest views hold formatted prices or "--". Tapping a row copies its
   * price into priceEdit, which fires the price text watcher and with it a quantity query.
   */
  EditText priceEdit;
  TextView refPriceText;
  TextView latestPriceText;
  TextView buy1PriceText;
  private TextView buy1NumText;
  TextView buy2PriceText;
  private TextView buy2NumText;
  TextView buy3PriceText;
  private TextView buy3NumText;
  TextView sell1PriceText;
  private TextView sell1NumText;
  TextView sell2PriceText;
  private TextView sell2NumText;
  TextView sell3PriceText;
  private TextView sell3NumText;
  private TextView buy1NameText;
  private TextView sell1NameText;
  private TextView buy2NameText;
  private TextView sell2NameText;
  private TextView buy3NameText;
  private TextView sell3NameText;
  TextView limitUpText;
  TextView limitDownText;
  /**
   * Typed through the custom NumericKeyboard; its touch and focus listeners keep the system
   * keyboard closed.
   */
  EditText quantityEdit;
  /**
   * Shows the maximum quantity from the quantity query, or "--" when unknown; the confirmation
   * dialog compares the entered quantity with its parsed value.
   */
  TextView canNumText;

  String cachedPrice = null;

  /**
   * Built by arrangeVarietyColumn around quantityEdit. Its quantity and rounder are copied to the
   * new instance when a configuration change rebuilds it.
   */
  NumericKeyboard stockKeyboard;

  /**
   * Filled from the trading-method and layer bytes of the static quote reply; cleared in
   * onCodeIncomplete.
   */
  private TextView typeText;
  private TextView levelText;
  // 是否按匹配价格展示，前三档名称显示：匹配、未匹配、最优
  private boolean isMatchedPrice = false;

  // 定制版本
  private boolean isCustomVersion = false;
  // 价格小数位数
  int priceDecimals = 2;
  // 最后一次的价格编辑框内的值
  String lastPriceInput = "";
  private String pendingPrice = "";

  // 定时刷新可买数量和行情
  RequestPollThread queryThread;
  /**
   * Volatile because the poll thread's loop reads it while the main thread writes it. It starts
   * true so initTableView creates and starts the thread, and onDestroy sets it true again to end
   * the loop.
   */
  private volatile boolean queryThreadStopped = true;
  /**
   * Trading-method byte from the static quote reply, 0 until one arrives. It picks the depth
   * panel, and the value 67 makes arrangeKeyColumn true, so quantity buttons step by 1.
   */
  private int boardCode = 0;
  /**
   * While false, arrangeDualColumns asks for both 2939 and 2940; once the static reply is handled
   * it asks only for 2940. onCodeIncomplete sets it back to false.
   */
  private boolean staticInfoLoaded = false;
  /**
   * Created only when the five-level panel is showing after a static reply. Each depth reply then
   * gives it the interleaved price and quantity array before it is passed to buySellWidget.
   */
  private StockVo stockVo;

  /**
   * Last quote request sent; quote replies are sorted by funcId, not by comparing with this field.
   */
  PacketRequest quoteQueryRequest;

  private LinearLayout contentLayout3;
  private LinearLayout priceLayout;
  private LinearLayout countLayout;

  private ImageView priceMinusBtn;
  private ImageView priceAddBtn;
  private ImageView quantityMinusBtn;
  private ImageView quantityAddBtn;

  private LinearLayout buy1Layout;
  private LinearLayout buy2Layout;
  private LinearLayout buy3Layout;
  private LinearLayout sell1Layout;
  private LinearLayout sell2Layout;
  private LinearLayout sell3Layout;
  private LinearLayout refPriceLayout;
  private LinearLayout latestPriceLayout;

  private LinearLayout typeLayout;
  private TextView canNumLabel;
  private Button operateBtn;

  private LinearLayout fiveLevelLayout;

  private BuySellFiveWidget buySellWidget;

  /**
   * updateBuySellPanel keeps exactly one of these visible. The visible one decides
   * hasSubTradeType, the quantity step and whether stockVo is filled.
   */
  private View threeBuySellView;
  private View fiveBuySellView;

  /**
   * Each handle is kept so handleResponse can tell trade replies apart by identity. A newer
   * request of the same kind replaces the field, so a late reply to an older request matches none
   * of the branches and is only passed to the base class.
   */
  private TradeRequest2 stockInfoRequest = null;
  private TradeRequest2 priceRequest = null;
  private TradeRequest2 entrustRequest = null;

  @Override
  public final void onInitTop() {
    isSpecialMode = true;
  }

  /**
   * Inflates the layout and wires every listener, then reads the arguments and starts the poll
   * thread. It then labels and colours the page for buy or sell, fills the account and order-type
   * lists, and looks up a passed-in code. The arguments must be read before the labels, colours
   * and widget type, which all depend on screenId.
   */
  @Override
  public final void initTableView() {
    View main = layoutInflater.inflate(R.layout.three_trade_entrust_new, null);
    setContentView(main);

    stockQueryView = (TradeStockFuzzyQueryView) main.findViewById(R.id.fuzzy_query_code);

    canNumLabel = (TextView) main.findViewById(R.id.can_num_text);
    accountSpinner = (DropDownEditTextView) main.findViewById(R.id.account_spinner1);
    operateBtn = (Button) main.findViewById(R.id.operate_btn);
    typeLayout = (LinearLayout) main.findViewById(R.id.ll_zrfs_cj);
    typeText = (TextView) main.findViewById(R.id.tv_zrfs);
    levelText = (TextView) main.findViewById(R.id.tv_cj);
    priceEdit = (EditText) main.findViewById(R.id.stock_price_et);
    limitDownText = (TextView) main.findViewById(R.id.tv_dt);
    quantityEdit = (EditText) main.findViewById(R.id.stock_operate_et);
    canNumText = (TextView) main.findViewById(R.id.can_num_value_text);
    limitUpText = (TextView) main.findViewById(R.id.tv_zt);
    buy1NameText = (TextView) main.findViewById(R.id.tv_buy1_name);
    buy2NameText = (TextView) main.findViewById(R.id.tv_buy2_name);
    buy3NameText = (TextView) main.findViewById(R.id.tv_buy3_name);
    sell1NameText = (TextView) main.findViewById(R.id.tv_sell1_name);
    sell2NameText = (TextView) main.findViewById(R.id.tv_sell2_name);
    sell3NameText = (TextView) main.findViewById(R.id.tv_sell3_name);
    buy1PriceText = (TextView) main.findViewById(R.id.buy01_price_text);
    sell1PriceText = (TextView) main.findViewById(R.id.sell01_price_text);
    buy2PriceText = (TextView) main.findViewById(R.id.buy02_price_text);
    sell2PriceText = (TextView) main.findViewById(R.id.sell02_price_text);
    buy3PriceText = (TextView) main.findViewById(R.id.buy03_price_text);
    sell3PriceText = (TextView) main.findViewById(R.id.sell03_price_text);
    buy1NumText = (TextView) main.findViewById(R.id.buy01_num_text);
    buy2NumText = (TextView) main.findViewById(R.id.buy02_num_text);
    buy3NumText = (TextView) main.findViewById(R.id.buy03_num_text);
    sell1NumText = (TextView) main.findViewById(R.id.sell01_num_text);
    sell2NumText = (TextView) main.findViewById(R.id.sell02_num_text);
    sell3NumText = (TextView) main.findViewById(R.id.sell03_num_text);
    latestPriceText = (TextView) main.findViewById(R.id.tv_zxcjj);
    refPriceText = (TextView) main.findViewById(R.id.tv_ckcjj);
    quantityMinusBtn = (ImageView) main.findViewById(R.id.num_plus_btn);
    quantityAddBtn = (ImageView) main.findViewById(R.id.num_add_btn);
    priceMinusBtn = (ImageView) main.findViewById(R.id.price_plus_btn);
    priceAddBtn = (ImageView) main.findViewById(R.id.price_add_btn);

    buy1Layout = (LinearLayout) main.findViewById(R.id.buy_1);
    buy2Layout = (LinearLayout) main.findViewById(R.id.buy_2);
    buy3Layout = (LinearLayout) main.findViewById(R.id.buy_3);
    sell1Layout = (LinearLayout) main.findViewById(R.id.sall_1);
    sell2Layout = (LinearLayout) main.findViewById(R.id.sall_2);
    sell3Layout = (LinearLayout) main.findViewById(R.id.sall_3);
    refPriceLayout = (LinearLayout) main.findViewById(R.id.ll_ckcjc);
    latestPriceLayout = (LinearLayout) main.findViewById(R.id.ll_zxcjj);

    fiveLevelLayout = (LinearLayout) main.findViewById(R.id.five_buyorsell);

    priceLayout = (LinearLayout) main.findViewById(R.id.ll_price);
    countLayout = (LinearLayout) main.findViewById(R.id.ll_count);
    contentLayout3 = (LinearLayout) main.findViewById(R.id.ll_content3);

    this.entrustTypeSpinner = (DropDownEditTextView) contentView.findViewById(R.id.sp_wtsf);

    this.buySellWidget = (BuySellFiveWidget) contentView.findViewById(R.id.bsfw);
    this.fiveBuySellView = contentView.findViewById(R.id.llFiveBuySell);
    this.threeBuySellView = contentView.findViewById(R.id.llThreeBuySell);

    // Creates stockKeyboard, which the quantity listeners below call. The activity must be a
    // ThreeTradeFragmentActivity for its root view to be reached.
    arrangeVarietyColumn();

    stockQueryView.setTradeStockFuzzyQueryListener(this);

    accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
      @Override
      public void onItemChange(String item, int position) {
        if (item == null) {
          return;
        }
        // The position indexes TradeSession.accountList directly, because the spinner list is
        // built in the same order. With no accounts an all-empty row is used, which the confirm
        // button rejects.
        accountInfo = TradeSession.accountList.length != 0 ? TradeSession.accountList[position] : new String[]{"", "", ""};
      }
    });

    operateBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (ThreeTradeEntrustNew.this.stockKeyboard.isKeyboardShowing()) {
          ThreeTradeEntrustNew.this.stockKeyboard.hideKeyboard();
        }
        // Both account fields go into every order, so an empty market or account stops here before
        // any dialog.
        if ((ThreeTradeEntrustNew.this.accountInfo == null) || (ThreeTradeEntrustNew.this.accountInfo[0] == null) || (ThreeTradeEntrustNew.this.accountInfo[1] == null) || (ThreeTradeEntrustNew.this.accountInfo[0].equals("")) || (ThreeTradeEntrustNew.this.accountInfo[1].equals(""))) {
          ThreeTradeEntrustNew.this.showWarningDialog("　　没有股东账号，无法完成交易。");
          return;
        }
        // The confirmation dialog opens only with a non-empty code and quantity. Otherwise the
        // message at the end of this listener names the required fields, leaving out price for a
        // sub-type order.
        if ((ThreeTradeEntrustNew.this.stockQueryView.getmEtCode().getText().toString().length() != 0) && (ThreeTradeEntrustNew.this.quantityEdit.getText().length() != 0)) {
          if (ThreeTradeEntrustNew.this.stockQueryView.getmEtCode().getText().toString().length() != 6) {
            ThreeTradeEntrustNew.this.showWarningDialog("　　股票代码须为完整 6 位。");
            return;
          }
          // An empty price is refused in both modes; with a sub-type selected it is asked for as
          // the protective limit price.
          if (TextUtils.isEmpty(ThreeTradeEntrustNew.this.priceEdit.getText().toString())) {
            if (ThreeTradeEntrustNew.this.hasSubTradeType()) {
              ThreeTradeEntrustNew.this.showWarningDialog("　　请先填写保护限价。");
              return;
            }
            ThreeTradeEntrustNew.this.showWarningDialog("　　股票代码、价格、数量都必须填写。");
            return;
          }
          // The dialog listener needs a final reference to the fragment, which the lines below use
          // throughout.
          final ThreeTradeEntrustNew fragment = ThreeTradeEntrustNew.this;
          DialogModel dialogModel = DialogModel.create();
          dialogModel.add("股东账号:", fragment.accountSpinner.getCurrentItem());
          dialogModel.add("股票名称:", fragment.stockQueryView.getStockName());
          dialogModel.add("股票代码:", fragment.stockQueryView.getmEtCode().getText().toString());
          dialogModel.add("委托数量:", fragment.quantityEdit.getText().toString());
          // A sub-type order shows the price as the protective limit and lists the chosen order
          // type; a plain order shows the price as the order price.
          if (fragment.hasSubTradeType()) {
            dialogModel.add("保护限价:", fragment.priceEdit.getText().toString());
            dialogModel.add("委托方式:", fragment.entrustTypeSpinner.getCurrentItem());
          } else {
            dialogModel.add("委托价格:", fragment.priceEdit.getText().toString());
          }
          BaseDialog dialog = new BaseDialog();
          dialog.setTitle(fragment.actionText + "确认");
          dialog.setListItems(dialogModel.getTableList());
          dialog.warnTextColorEnabled = true;
          boolean overQuantity = false;
          StringBuffer buffer = new StringBuffer();
          // Limit warnings apply only to plain orders and are skipped while a limit shows "" or
          // "--". For example, price 5.60 against limit-up 5.50 adds the above-limit line, and
          // 4.40 against limit-down 4.50 adds the below-limit line.
          if (!fragment.hasSubTradeType()) {
            if ((!fragment.limitUpText.getText().toString().equals("")) && (!fragment.limitUpText.getText().toString().equals("--")) && (Functions.parseDouble(fragment.priceEdit.getText().toString()) > Functions.parseDouble(fragment.limitUpText.getText().toString()))) {
              buffer.append((fragment.screenId == 0 ? "买入" : "卖出") + "的价格高于涨停价,交易可能不会成功!\n");
            }
            if ((!fragment.limitDownText.getText().toString().equals("")) && (!fragment.limitDownText.getText().toString().equals("--")) && (Functions.parseDouble(fragment.priceEdit.getText().toString()) < Functions.parseDouble(fragment.limitDownText.getText().toString()))) {
              buffer.append((fragment.screenId == 0 ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!\n");
            }
          }
          // Empty fields count as 0, so with an empty maximum any positive quantity adds the
          // over-maximum line. The warnings only fill the dialog text; confirming still sends the
          // order.
          String quantity = fragment.quantityEdit.getText().toString();
          String canNum = fragment.canNumText.getText().toString();
          double quantityValue = 0.0D;
          if (!quantity.equals("")) {
            quantityValue = DrawUtils.parseDoubleSafe(quantity);
          }
          double canNumValue = 0.0D;
          if (!canNum.equals("")) {
            canNumValue = DrawUtils.parseDoubleSafe(canNum);
          }
          if (quantityValue > canNumValue) {
            overQuantity = true;
            buffer.append(fragment.actionText + "的数量大于" + fragment.maxQtyLabel + "，\n");
          }
          if (overQuantity) {
            buffer.append("交易可能不会成功。");
          }
          dialog.content = buffer.toString();
          dialog.setConfirmButton(fragment.getString(R.string.confirm), new BaseDialog.DialogListener() {
            public final void onListener() {
              // For a buy with the new appropriateness check on, confirming starts the check
              // instead of submitting. The reset clears any earlier order's state. The manager
              // later calls onSuccess, which submits with its info, or onFailure.
              if ((fragment.screenId == 0) && (AppConfig.isNewAppropriateness())) {
                AppropriatenessManager.getInstance().reset();
                AppropriatenessManager.getInstance().begin(fragment.getActivity(), fragment, fragment.stockQueryView.getmEtCode().getText().toString(), fragment.accountInfo[0], fragment.accountInfo[1], "11", "21", "0");
                return;
              }
              fragment.submitEntrust(null);
            }
          });
          dialog.setCancelButton(fragment.getString(R.string.cancel), null);
          dialog.showIfAttached(fragment.getActivity());
          return;
        }
        if (!ThreeTradeEntrustNew.this.hasSubTradeType()) {
          ThreeTradeEntrustNew.this.showWarningDialog("　　股票代码、价格、数量都必须填写。");
          return;
        }
        ThreeTradeEntrustNew.this.showWarningDialog("　　股票代码、数量都必须填写。");
      }
    });
    // 设置监听器
    this.quantityEdit.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        ThreeTradeEntrustNew.this.hideSoftKeyboard();
        ThreeTradeEntrustNew.this.stockKeyboard.showKeyboard();
        ThreeTradeEntrustNew.this.quantityEdit.requestFocus();
        ThreeTradeEntrustNew.this.quantityEdit.setSelection(ThreeTradeEntrustNew.this.quantityEdit.getText().length());
        return true;
      }
    });
    // Gaining focus shows the custom keyboard and losing it hides it, so moving to another field
    // closes it.
    this.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          ThreeTradeEntrustNew.this.hideSoftKeyboard();
          ThreeTradeEntrustNew.this.stockKeyboard.showKeyboard();
          return;
        }
        ThreeTradeEntrustNew.this.stockKeyboard.hideKeyboard();
      }
    });

    this.quantityMinusBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Both quantity buttons act only with a full six-digit code and a resolved stock name.
        if (ThreeTradeEntrustNew.this.stockCode.length() != 6) {
          return;
        }
        if ((Functions.nullToEmpty(ThreeTradeEntrustNew.this.stockQueryView.getStockName()).length() > 0) && (ThreeTradeEntrustNew.this.quantityEdit.getText().toString() != null) && (!ThreeTradeEntrustNew.this.quantityEdit.getText().toString().equals(""))) {
          int i = DrawUtils.parseIntSafe(ThreeTradeEntrustNew.this.quantityEdit.getText().toString());
          int j;
          if ((ThreeTradeEntrustNew.this.screenId == 0) || (ThreeTradeEntrustNew.this.screenId == 1)) {
            // Codes starting 83, 43, 82 or 87 step by 1 when the five-level panel shows or the
            // board code is 67, else by 1000. Other codes step by 1 or 100 under the same test. A
            // step below zero is skipped, so 800 with a step of 1000 stays 800.
            if ((ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("83")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("43")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("82")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("87"))) {
              if ((ThreeTradeEntrustNew.this.isFiveBuySellShown()) || (ThreeTradeEntrustNew.this.arrangeKeyColumn())) {
                j = 1;
              } else {
                j = 1000;
              }
              if (i >= j) {
                ThreeTradeEntrustNew.this.quantityEdit.setText("" + (i - j));
              }
            } else if ((ThreeTradeEntrustNew.this.isFiveBuySellShown()) || (ThreeTradeEntrustNew.this.arrangeKeyColumn())) {
              if (i > 0) {
                ThreeTradeEntrustNew.this.quantityEdit.setText("" + (i - 1));
              }
            } else if (i >= 100) {
              ThreeTradeEntrustNew.this.quantityEdit.setText("" + (i - 100));
            }
          } else if (i >= 100) {
            ThreeTradeEntrustNew.this.quantityEdit.setText("" + (i - 100));
          }
          ThreeTradeEntrustNew.this.quantityEdit.setSelection(ThreeTradeEntrustNew.this.quantityEdit.getText().length());
          ThreeTradeEntrustNew.this.quantityEdit.requestFocus();
        }
      }
    });

    this.quantityAddBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (ThreeTradeEntrustNew.this.stockCode.length() != 6) {
          return;
        }
        // The step here is used only for the 83, 43, 82 and 87 codes; other codes repeat the same
        // panel and board test inline.
        int j;
        if ((ThreeTradeEntrustNew.this.isFiveBuySellShown()) || (ThreeTradeEntrustNew.this.arrangeKeyColumn())) {
          j = 1;
        } else {
          j = 1000;
        }
        if (Functions.nullToEmpty(ThreeTradeEntrustNew.this.stockQueryView.getStockName()).length() > 0) {
          // An empty box is seeded with one step instead of being added to, e.g. 1000 for an 83
          // code in the default mode, or 100 for other codes.
          if ((ThreeTradeEntrustNew.this.quantityEdit.getText().toString() == null) || (ThreeTradeEntrustNew.this.quantityEdit.getText().toString().equals(""))) {
            if ((ThreeTradeEntrustNew.this.screenId == 0) || (ThreeTradeEntrustNew.this.screenId == 1)) {
              if ((ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("83")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("43")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("82")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("87"))) {
                ThreeTradeEntrustNew.this.quantityEdit.setText(String.valueOf(j));
              } else if ((ThreeTradeEntrustNew.this.isFiveBuySellShown()) || (ThreeTradeEntrustNew.this.arrangeKeyColumn())) {
                ThreeTradeEntrustNew.this.quantityEdit.setText("1");
              } else {
                ThreeTradeEntrustNew.this.quantityEdit.setText("100");
              }
            } else {
              ThreeTradeEntrustNew.this.quantityEdit.setText("100");
            }
          } else {
            int i = DrawUtils.parseIntSafe(ThreeTradeEntrustNew.this.quantityEdit.getText().toString());
            int k;
            if ((ThreeTradeEntrustNew.this.screenId == 0) || (ThreeTradeEntrustNew.this.screenId == 1)) {
              if ((ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("83")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("43")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("82")) || (ThreeTradeEntrustNew.this.stockCode.substring(0, 2).equals("87"))) {
                k = i + j;
                ThreeTradeEntrustNew.this.quantityEdit.setText("" + k);
              } else if ((ThreeTradeEntrustNew.this.isFiveBuySellShown()) || (ThreeTradeEntrustNew.this.arrangeKeyColumn())) {
                k = i + 1;
                ThreeTradeEntrustNew.this.quantityEdit.setText("" + k);
              } else {
                k = i + 100;
                ThreeTradeEntrustNew.this.quantityEdit.setText("" + k);
              }
            } else {
              k = i + 100;
              ThreeTradeEntrustNew.this.quantityEdit.setText("" + k);
            }
          }
          ThreeTradeEntrustNew.this.quantityEdit.setSelection(ThreeTradeEntrustNew.this.quantityEdit.getText().length());
          ThreeTradeEntrustNew.this.quantityEdit.requestFocus();
        }
      }
    });

    priceMinusBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (ThreeTradeEntrustNew.this.stockCode.length() != 6) {
          return;
        }
        if ((Functions.nullToEmpty(ThreeTradeEntrustNew.this.stockQueryView.getStockName()).length() > 0) && (ThreeTradeEntrustNew.this.priceEdit.getText().toString() != null) && (!ThreeTradeEntrustNew.this.priceEdit.getText().toString().equals(""))) {
          double price = DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString());
          // Only a positive price is lowered. The tick is 0.01 for two decimals and 0.001 for
          // three; any other count, including the -1 left by a bad decimals field, subtracts 0.01
          // formatted with priceFormat. For example, 3.30 with two decimals becomes 3.29.
          if (price > 0.0D) {
            switch (priceDecimals) {
              case 2:
                priceEdit.setText(DrawUtils.formatDecimal(price - 0.01, "0.00"));
                break;
              case 3:
                priceEdit.setText(DrawUtils.formatDecimal(price - 0.001, "0.000"));
                break;
              default:
                priceEdit.setText(DrawUtils.formatDecimal(price - 0.01, priceFormat));
            }

          }
          // Maximum shares are floored to whole hundreds: funds of 10000 at 3.30 give 3030.3
          // shares, truncated to 3030, divided to 30.30, truncated to 30 and multiplied back to
          // 3000.
          if ((ThreeTradeEntrustNew.this.availableFunds > 0.0D) && (DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString()) > 0.0D)) {
            double maxShares = ThreeTradeEntrustNew.this.availableFunds / DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString());
            double lots = (int) maxShares / 100.0D;
            int i = (int) lots * 100;
            ThreeTradeEntrustNew.this.canNumText.setText("" + i);
          }
        }
      }
    });

    priceAddBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (ThreeTradeEntrustNew.this.stockCode.length() != 6) {
          return;
        }
        if (Functions.nullToEmpty(ThreeTradeEntrustNew.this.stockQueryView.getStockName()).length() > 0) {
          if ((ThreeTradeEntrustNew.this.priceEdit.getText().toString() != null) && (!ThreeTradeEntrustNew.this.priceEdit.getText().toString().equals(""))) {
            double price = DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString());
            switch (priceDecimals) {
              case 2:
                priceEdit.setText(DrawUtils.formatDecimal(price + 0.01, "0.00"));
                break;
              case 3:
                priceEdit.setText(DrawUtils.formatDecimal(price + 0.001, "0.000"));
                break;
              default:
                priceEdit.setText(DrawUtils.formatDecimal(price + 0.01, priceFormat));
            }
          } else {
            // An empty box starts at 0.01 whatever the decimals setting.
            priceEdit.setText("0.01");
          }
          if ((ThreeTradeEntrustNew.this.availableFunds > 0.0D) && (DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString()) > 0.0D)) {
            double maxShares = ThreeTradeEntrustNew.this.availableFunds / DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString());
            double lots = (int) maxShares / 100.0D;
            int i = (int) lots * 100;
            ThreeTradeEntrustNew.this.canNumText.setText("" + i);
          }
        }
      }
    });

    // Tapping a limit copies it into the price box unless it still shows "--".
    limitUpText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (!ThreeTradeEntrustNew.this.limitUpText.getText().toString().equals("--")) {
          ThreeTradeEntrustNew.this.priceEdit.setText(ThreeTradeEntrustNew.this.limitUpText.getText().toString());
        }
      }
    });

    limitDownText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (!ThreeTradeEntrustNew.this.limitDownText.getText().toString().equals("--")) {
          ThreeTradeEntrustNew.this.priceEdit.setText(ThreeTradeEntrustNew.this.limitDownText.getText().toString());
        }
      }
    });

    priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The IME "done" action computes the same floor to 100 shares as the price buttons.
        if ((actionId == EditorInfo.IME_ACTION_DONE) && (Functions.nullToEmpty(ThreeTradeEntrustNew.this.stockQueryView.getStockName()).length() > 0) && (ThreeTradeEntrustNew.this.availableFunds > 0.0D) && (DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString()) > 0.0D)) {
          double maxShares = ThreeTradeEntrustNew.this.availableFunds / DrawUtils.parseDoubleSafe(ThreeTradeEntrustNew.this.priceEdit.getText().toString());
          // Dividing by 100, truncating to a long and multiplying back drops any odd lot, e.g.
          // 3030.3 shares becomes 3000.
          long l = (long) (maxShares / 100.0D) * 100L;
          ThreeTradeEntrustNew.this.canNumText.setText("" + l);
        }
        // Returning false lets the editor still run its default done handling.
        return false;
      }
    });

    priceEdit.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable editable) {
      }

      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      // Fires on every change, typed or set by code. While priceAutoFill is true the quantity
      // query goes out at once. After that, a buy restarts the poll counter and sets the flag, so
      // the query goes out about 2 s after the last change. A sell gets no new query from this
      // path.
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        lastPriceInput = priceEdit.getText().toString();
        if (priceAutoFill) {
          replaceWithBusinessName();
        } else if (ThreeTradeEntrustNew.this.screenId == 0) {
          queryThread.tickCount = 0;
          queryThread.priceRequestPending = true;
        }
      }
    });

    // Each depth, reference and latest row copies its price into priceEdit unless it is empty or
    // "--"; the text watcher then handles the quantity query.
    buy1Layout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(buy1PriceText.getText().toString())) && (!"--".equals(buy1PriceText.getText().toString()))) {
          priceEdit.setText(buy1PriceText.getText().toString());
        }
      }
    });

    buy2Layout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(buy2PriceText.getText().toString())) && (!"--".equals(buy2PriceText.getText().toString()))) {
          priceEdit.setText(buy2PriceText.getText().toString());
        }
      }
    });

    buy3Layout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(buy3PriceText.getText().toString())) && (!"--".equals(buy3PriceText.getText().toString()))) {
          priceEdit.setText(buy3PriceText.getText().toString());
        }
      }
    });

    sell1Layout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(sell1PriceText.getText().toString())) && (!"--".equals(sell1PriceText.getText().toString()))) {
          priceEdit.setText(sell1PriceText.getText().toString());
        }
      }
    });

    sell2Layout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(sell2PriceText.getText().toString())) && (!"--".equals(sell2PriceText.getText().toString()))) {
          priceEdit.setText(sell2PriceText.getText().toString());
        }
      }
    });

    sell3Layout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(sell3PriceText.getText().toString())) && (!"--".equals(sell3PriceText.getText().toString()))) {
          priceEdit.setText(sell3PriceText.getText().toString());
        }
      }
    });

    refPriceLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(refPriceText.getText().toString())) && (!"--".equals(refPriceText.getText().toString()))) {
          priceEdit.setText(refPriceText.getText().toString());
        }
      }
    });

    latestPriceLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if ((!TextUtils.isEmpty(latestPriceText.getText().toString())) && (!"--".equals(latestPriceText.getText().toString()))) {
          priceEdit.setText(latestPriceText.getText().toString());
        }
      }
    });

    buySellWidget.setClickListener(new QuickValueListener(this));

    // Without a Bundle, screenId stays 0 (buy) and defaultPrice stays "". Bundle.getString returns
    // null for an absent key, and replaceWithBusinessName passes defaultPrice through nullToEmpty
    // before sending it.
    Bundle args = getArguments();
    if (args != null) {
      screenId = args.getInt("screenId");
      initialStockCode = args.getString("scode");
      defaultPrice = args.getString("price");
      initialAccount = args.getString("saccount");
    }

    // With this flag, decimals and limits come from the static quote reply and the price is
    // auto-filled from the depth reply instead of from the stock lookup.
    if (AppConfig.getFlag() == 8661) {
      isCustomVersion = true;
    }

    // Guarded so a second initTableView while the thread runs doesn't start another loop.
    if (queryThreadStopped) {
      queryThread = new RequestPollThread();
      queryThread.start();
      queryThreadStopped = false;
    }

    actionText = screenId == 0 ? "买入" : "卖出";
    maxQtyLabel = screenId == 0 ? "最多可买" : "最多可卖";
    operateBtn.setText(actionText);
    canNumLabel.setText(maxQtyLabel);

    entrustTypeSpinner.setEditable(false);

    // Each entry is the market name of row column 0 followed by column 1. Because the list keeps
    // accountList order, spinner positions map straight to accountList rows.
    ArrayList<String> accounts = new ArrayList<String>();
    if (TradeSession.accountList != null)
      for (int i = 0; i < TradeSession.accountList.length; i++) {
        accounts.add(TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
      }
    accountSpinner.setVisibility(View.VISIBLE);
    accountSpinner.setEditable(false);
    accountSpinner.setDataList(accounts, 0, true);
    // The list was just set with position 0 selected, so the first account row becomes
    // accountInfo.
    int i = accountSpinner.getSelectedItemPosition();
    accountInfo = TradeSession.accountList.length != 0 ? TradeSession.accountList[i] : new String[]{"", "", ""};

    buySellWidget.setBuySellType(screenId);

    if ((screenId == 0) || (screenId == 0)) {
      this.entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
      this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);

      fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
      contentLayout3.setBackgroundResource(R.drawable.trade_et_red_frame);
      stockQueryView.getmEtCode().setBackgroundResource(R.drawable.trade_et_red_frame);
      priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
      countLayout.setBackgroundResource(R.drawable.trade_et_red_frame);

      priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
      priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
      quantityMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
      quantityAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);

      operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
      operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));

      buy1Layout.setBackgroundResource(R.drawable.xc_buy);
      buy2Layout.setBackgroundResource(R.drawable.xc_buy);
      buy3Layout.setBackgroundResource(R.drawable.xc_buy);
      sell1Layout.setBackgroundResource(R.drawable.xc_buy);
      sell2Layout.setBackgroundResource(R.drawable.xc_buy);
      sell3Layout.setBackgroundResource(R.drawable.xc_buy);
      refPriceLayout.setBackgroundResource(R.drawable.xc_buy);
      latestPriceLayout.setBackgroundResource(R.drawable.xc_buy);
    } else {
      this.entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
      this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);

      fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
      contentLayout3.setBackgroundResource(R.drawable.trade_et_blue_frame);
      stockQueryView.getmEtCode().setBackgroundResource(R.drawable.trade_et_blue_frame);
      priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
      countLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);

      priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
      priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
      quantityMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
      quantityAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);

      operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
      operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));

      buy1Layout.setBackgroundResource(R.drawable.xc_sell);
      buy2Layout.setBackgroundResource(R.drawable.xc_sell);
      buy3Layout.setBackgroundResource(R.drawable.xc_sell);
      sell1Layout.setBackgroundResource(R.drawable.xc_sell);
      sell2Layout.setBackgroundResource(R.drawable.xc_sell);
      sell3Layout.setBackgroundResource(R.drawable.xc_sell);
      refPriceLayout.setBackgroundResource(R.drawable.xc_sell);
      latestPriceLayout.setBackgroundResource(R.drawable.xc_sell);
    }

    entrustTypeSpinner.setOnItemChangeListener(new PriceTypeListener(this));
    // Fills the order-type list with position 0 selected, which hasSubTradeType treats as a plain
    // order.
    loadEntrustTypes();

    stockQueryView.clearInput();
    // A passed-in code is looked up at once; without one the page waits for the user to type or
    // pick a code.
    if (initialStockCode != null) {
      stockQueryView.setStockCode(initialStockCode);
      stockCode = initialStockCode;
      requestStockInfo();
    }
  }

  /**
   * Returning from a screen opened by the appropriateness check continues that check, but only
   * when the manager is bound to this fragment and is waiting.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this)) {
      if (AppropriatenessManager.getInstance().waitingForReturn) {
        AppropriatenessManager.getInstance().proceed();
      }
    }
  }

  /**
   * When the page stops being visible to the user, any open fuzzy-search popup is closed.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if ((!getUserVisibleHint()) && null != stockQueryView) {
      stockQueryView.dismissPopup();
    }
  }

  /**
   * Creates a new numeric keyboard for quantityEdit inside the activity's root view. It runs on
   * creation and again after each configuration change, and each run replaces stockKeyboard.
   */
  private void arrangeVarietyColumn() {
    View root = ((ThreeTradeFragmentActivity) getActivity()).rootView;
    stockKeyboard = new NumericKeyboard(root, getActivity(), quantityEdit, root.findViewById(R.id.tradeBase_content));
  }

  @Override
  public final void fetchData() {
    this.requestData(true);
  }

  /**
   * Adds fixed fields to the table query built by the base class and returns the same object for
   * chaining.
   */
  @Override
  public final TradeResult prepareRequest(TradeResult requestResult) {
    requestResult.put("1026", "1").put("1036", "").put("1206", "").put("1277", "");
    return requestResult;
  }

  /**
   * Fills the form from a tapped table row. The code comes from field 1036 when present. The
   * account is the first matching row of field 1021's market flagged "1", or else the last
   * matching row, since every match is selected in turn.
   */
  @Override
  public final void onRowClick(TableLayoutGroup.TableRow2 tableRow, int row, String[] ids, String[] texts) {
    stockQueryView.clearInput();

    final Hashtable<String, String> items = this.getRowData(row);
    String temp = items.get("1036");
    if (!TextUtils.isEmpty(temp))
      stockQueryView.setStockCode(temp);

    String accountString = items.get("1021");
    int count = TradeSession.accountList.length;
    for (int i = 0; i < count; i++) {
      if (TradeSession.accountList[i][0].equals(accountString)) {
        if ((TradeSession.accountList[i][2] != null) && (TradeSession.accountList[i][2].equals("1"))) {
          accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
          return;
        }
        accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
      }
    }
  }

  /**
   * Clears the code box after every call, even with a null message, so base-class messages also
   * empty the form; showInfoDialog skips this.
   */
  @Override
  public final void showMessage(String msg) {
    if (msg != null) {
      super.showMessage(msg);
    }
    stockQueryView.clearInput();
  }

  /**
   * Called by the appropriateness manager when its check cannot finish; nothing is submitted.
   */
  @Override
  public final void onFailure() {
    showInfoDialog("网络或接口异常，适当性检查中断");
  }

  /**
   * Called when the appropriateness check passes; entrustInfo is sent with the order as field
   * 6225.
   */
  @Override
  public final void onSuccess(String entrustInfo) {
    submitEntrust(entrustInfo);
  }

  @Override
  public final void onInputChanged(CharSequence text) {
  }

  /**
   * stockCode is stored without the market prefix. marketPrefix keeps its old value when the
   * record code has two characters or fewer.
   */
  @Override
  public final void onStockSelected(RecordItem record, boolean fromList) {
    stockCode = Functions.stripMarketPrefix(record.code);
    if (record.code.length() > 2) {
      marketPrefix = record.code.substring(0, 2);
    }
    requestStockInfo();
  }

  /**
   * A typed code carries no prefix and marketPrefix is not touched here; the lookup is sent
   * straight away.
   */
  @Override
  public final void onCodeEntered(String code) {
    stockCode = code;
    requestStockInfo();
  }

  /**
   * Returns the page to its empty state. It clears the code, price, quantity, all depth and limit
   * values (to "--" in black), the scaled static values and the static flag. It also resets the
   * periodic refresh, auto-fill, the level labels, the board and panel, the order types and the
   * appropriateness state. Anything handleResponse sets and this method leaves alone would carry
   * over to the next stock.
   */
  @Override
  public final void onCodeIncomplete() {
    if (null != stockKeyboard) {
      stockKeyboard.quantity = 0;
      stockKeyboard.useDefaultRounder();
    }
    stockCode = "";
    marketPrefix = "";
    cachedPrice = null;

    priceEdit.setText("");
    quantityEdit.setText("");

    canNumText.setText("--");
    limitDownText.setText("--");
    limitUpText.setText("--");
    buy1PriceText.setText("--");
    buy1PriceText.setTextColor(Color.BLACK);
    sell1PriceText.setText("--");
    sell1PriceText.setTextColor(Color.BLACK);
    buy2PriceText.setText("--");
    buy2PriceText.setTextColor(Color.BLACK);
    sell2PriceText.setText("--");
    sell2PriceText.setTextColor(Color.BLACK);
    buy3PriceText.setText("--");
    buy3PriceText.setTextColor(Color.BLACK);
    sell3PriceText.setText("--");
    sell3PriceText.setTextColor(Color.BLACK);
    latestPriceText.setText("--");
    latestPriceText.setTextColor(Color.BLACK);
    refPriceText.setText("--");
    refPriceText.setTextColor(Color.BLACK);
    buy1NumText.setText("--");
    buy1NumText.setTextColor(Color.BLACK);
    buy2NumText.setText("--");
    buy2NumText.setTextColor(Color.BLACK);
    buy3NumText.setText("--");
    buy3NumText.setTextColor(Color.BLACK);
    sell1NumText.setText("--");
    sell1NumText.setTextColor(Color.BLACK);
    sell2NumText.setText("--");
    sell2NumText.setTextColor(Color.BLACK);
    sell3NumText.setText("--");
    sell3NumText.setTextColor(Color.BLACK);

    staticInfoLoaded = false;
    latestPrice = null;
    decimalDigits = 0;
    prevClosePrice = 0;

    // Stops the periodic depth refresh; the quantity flag is left as it is.
    queryThread.quoteRequestPending = false;

    // Lets the next lookup or depth reply fill the price box again.
    priceAutoFill = true;

    buy1NameText.setText("买一");
    sell1NameText.setText("卖一");
    buy2NameText.setText("买二");
    sell2NameText.setText("卖二");
    buy3NameText.setText("买三");
    sell3NameText.setText("卖三");

    typeText.setText("");
    levelText.setText("");

    isMatchedPrice = false;

    marketType = null;

    priceEdit.setHint("委托价格");

    stockVo = null;

    buySellWidget.resetView();
    boardCode = 0;
    updateBuySellPanel(0);

    loadEntrustTypes();

    AppropriatenessManager.getInstance().reset();
  }

  /**
   * True when the static quote reply gave board code 67, the one shown as "集合竞价". It makes the
   * quantity buttons step by 1 and the keyboard use the hundred rounder.
   */
  final boolean arrangeKeyColumn() {
    return this.boardCode == 67;
  }

  final boolean isFiveBuySellShown() {
    return this.fiveBuySellView.getVisibility() == View.VISIBLE;
  }

  /**
   * A sub-type order exists only on the five-level panel with an order type past position 0. It
   * switches the submit function, the request fields and the dialog labels, and it requires a
   * price.
   */
  final boolean hasSubTradeType() {
    return (isFiveBuySellShown()) && (entrustTypeSpinner.getSelectedItemPosition() > 0);
  }

  /**
   * Sets the window to keep the soft keyboard hidden and closes one that is open; priceEdit's
   * window token identifies the window.
   */
  final void hideSoftKeyboard() {
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
  }

  /**
   * Lists the names TradeSession returns for key "9" in order. The codes array for the same key is
   * indexed by the same spinner position in replaceWithBusinessName and submitEntrust.
   */
  private void loadEntrustTypes() {
    String[] types = TradeSession.getEntrustTypeNames("9");

    ArrayList<String> items = new ArrayList<String>();
    int i = 0;
    for (; i < types.length; i++) {
      items.add(types[i]);
    }

    entrustTypeSpinner.setDataList(items, 0, false);
  }

  /**
   * Sends the stock lookup for stockCode with marketPrefix, or "" when there is none; an empty
   * code sends nothing. The reply is matched against stockInfoRequest in handleResponse.
   */
  private void requestStockInfo() {
    if ((stockCode == null) || (stockCode.equals(""))) {
      return;
    }

    TradeResult item = TradeSession.createRequest("11102")
        .put("1003", Functions.nullToEmpty(marketPrefix))
        .put("1036", stockCode);

    Packet2[] items = new Packet2[1];
    items[0] = new Packet2(item.build());
    stockInfoRequest = new TradeRequest2(items);
    registRequestListener(stockInfoRequest);
    sendRequest(stockInfoRequest, false);
  }

  /**
   * Sends quote requests for the current code while logged in. The code gets marketPrefix when
   * set; otherwise buildMarketCode combines it with marketType. Resetting quoteTickCount at the
   * end makes the next periodic refresh come ten ticks, about 5 s, later.
   */
  public final void arrangeDualColumns() {
    if (!TradeSession.isLoggedIn()) {
      return;
    }

    String code = this.stockCode;
    if (code == null) {
      return;
    }
    if (Functions.nullToEmpty(marketPrefix).length() > 0) {
      code = marketPrefix + code;
    } else {
      code = Functions.buildMarketCode(code, marketType);
    }

    PacketWriter[] writers;
    // Before the static reply is handled, both 2939 and 2940 go in one request; afterwards only
    // 2940, as static data doesn't change between refreshes.
    if (!staticInfoLoaded) {
      writers = new PacketWriter[2];
      writers[0] = new PacketWriter(2939);
      writers[0].writeString(code);
      writers[1] = new PacketWriter(2940);
      writers[1].writeString(code);
    } else {
      writers = new PacketWriter[1];
      writers[0] = new PacketWriter(2940);
      writers[0].writeString(code);
    }
    quoteQueryRequest = new PacketRequest(writers);
    registRequestListener(quoteQueryRequest);
    sendRequest(quoteQueryRequest, false);

    queryThread.quoteTickCount = 0;
  }

  /**
   * Asks for the maximum quantity at the price in the box, or at defaultPrice when it is empty. It
   * needs a full six-digit code and a chosen account. Clearing priceRequestPending first stops the
   * poll thread from sending the same query again.
   */
  public final void replaceWithBusinessName() {
    if ((this.stockCode != null) && (this.stockCode.length() == 6) && (accountInfo != null)) {
      queryThread.priceRequestPending = false;

      String price;
      if (this.priceEdit.getText().toString().length() > 0) {
        price = this.priceEdit.getText().toString();
      } else {
        price = defaultPrice;
      }
      // Buy and sell use different request types; a screenId other than 0 or 1 leaves the type
      // null.
      String type = null;
      switch (screenId) {
        case 0:
          type = "44";
          break;
        case 1:
          type = "45";
          break;
      }

      TradeResult item = TradeSession.createRequest("12124")
          .put("1026", type)
          .put("1021", accountInfo[0])
          .put("1019", accountInfo[1])
          .put("1036", stockCode)
          .put("1041", Functions.nullToEmpty(price));

      // A sub-type order also sends the code of the chosen order type, taken from the same
      // position in the key "9" code list.
      if (hasSubTradeType()) {
        item.put("1213", TradeSession.getEntrustTypeCodes("9")[entrustTypeSpinner.getSelectedItemPosition()]);
      }

      Packet2[] items = new Packet2[1];
      items[0] = new Packet2(item.build());
      priceRequest = new TradeRequest2(items);
      registRequestListener(priceRequest);
      sendRequest(priceRequest, false);
    }
  }

  /**
   * Sends the order as the form stands. A sub-type order goes to function 22080 with the market
   * type and order-type code; a plain one goes to FUNCTION_ENTRUST_COMMON. Non-null
   * appropriatenessInfo is added as field 6225. The reply is matched against entrustRequest.
   */
  public final void submitEntrust(String appropriatenessInfo) {
    if (accountInfo == null) {
      return;
    }

    // Set before sending, so a network error or timeout during this order shows the
    // check-your-orders message.
    pendingRequestType = 1;
    String code = stockQueryView.getmEtCode().getText().toString();
    String price = priceEdit.getText().toString();
    String count = quantityEdit.getText().toString();

    String type = null;
    switch (screenId) {
      case 0:
        if (hasSubTradeType())
          type = "0";
        else
          type = "81";
        break;
      case 1:
        if (hasSubTradeType())
          type = "1";
        else
          type = "82";
        break;
    }

    TradeResult item;
    // Buy and sell codes differ between the two functions: 0 and 1 with a sub-type, 81 and 82
    // without.
    if (hasSubTradeType()) {
      item = TradeSession.createRequest("22080")
          .put("1026", type)
          .put("1021", accountInfo[0])
          .put("1019", accountInfo[1])
          .put("1003", Functions.nullToEmpty(marketType))
          .put("1036", code)
          .put("1041", price)
          .put("1040", count)
          .put("1029", "1");

      item.put("1213", TradeSession.getEntrustTypeCodes("9")[entrustTypeSpinner.getSelectedItemPosition()]);
    } else {
      item = TradeSession.createRequest(FUNCTION_ENTRUST_COMMON)
          .put("1026", type)
          .put("1021", accountInfo[0])
          .put("1019", accountInfo[1])
          .put("1036", code)
          .put("1041", price)
          .put("1040", count)
          .put("1059", "")
          .put("1347", "")
          .put("2324", "")
          .put("2325", "")
          .put("1024", "");
    }

    if (appropriatenessInfo != null) {
      item.put("6225", appropriatenessInfo);
    }

    Packet2[] items = new Packet2[1];
    items[0] = new Packet2(item.build());
    entrustRequest = new TradeRequest2(items);
    registRequestListener(entrustRequest);
    sendRequest(entrustRequest, true);
    // The code box is cleared as soon as the order is sent, before the reply arrives.
    stockQueryView.clearInput();
  }

  /**
   * Everything that tests isFiveBuySellShown follows the choice made here.
   */
  private void updateBuySellPanel(int stockType) {
    if (Functions.isFiveLevelBoard(stockType) && AppConfig.isSupportThreeMarketStock20200107()) {
      // The five-level panel needs both a five-level board and the config switch.
      fiveBuySellView.setVisibility(View.VISIBLE);
      threeBuySellView.setVisibility(View.GONE);
    } else {
      fiveBuySellView.setVisibility(View.GONE);
      threeBuySellView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Handles every reply. Quote packets are told apart by funcId and read field by field. Trade
   * replies go to the base class first, then to the branch whose stored request they answer. Quote
   * prices are integers scaled by ten to the power decimalDigits; formatPrice and getPriceColor
   * work on them unscaled.
   */
  @Override
  public void handleResponse(RequestHandle req, Response resp) {
    if (resp == null) {
      return;
    }

    if (resp instanceof ResponsePacket) {
      ResponsePacket.ResponseBody body = ((ResponsePacket) resp).body;
      if (body != null) {
        if (body.funcId == 2939) {
          // A static reply is dropped when the code box has been cleared meanwhile, so it cannot
          // refill an emptied page.
          if (TextUtils.isEmpty(stockQueryView
              .getmEtCode().getText().toString())) {
            return;
          }
          if ((body.data == null) || (body.data.length <= 0)) {
            return;
          }

          // Fields are read in a fixed order. Each skipped read only moves past a field, and
          // removing one would shift every later value.
          PacketReader reader = new PacketReader(body.data);
          String stockCode = reader.readString();
          stockName = reader.readString();
          reader.readByte();
          decimalDigits = reader.readByte();
          reader.readUnsignedShort();
          prevClosePrice = reader.readIntLE();
          int zt = reader.readIntLE();
          int dt = reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readByte();
          reader.readIntLE();
          int level = reader.readByte();
          reader.readUnsignedShort();
          reader.readIntLE();
          reader.readString();
          reader.readUnsignedShort();
          int boardTypeCode = reader.readByte();

          reader.close();

          stockQueryView.setStockName(stockName);
          // Layer 3 shows the exchange name when that config switch is on; other level values
          // leave the label unchanged.
          if (level == 1) {
            levelText.setText("基础层");
          } else if (level == 2) {
            levelText.setText("创新层");
          } else if (level == 3) {
            if (AppConfig.isSupportBjStockExchange()) {
              levelText.setText("北交所");
            } else {
              levelText.setText("精选层");
            }
          }

          // Byte values without a label here leave typeText as it was.
          if (boardTypeCode == 84) {
            typeText.setText("协议");
          } else if (boardTypeCode == 77) {
            typeText.setText("做市");
          } else if (boardTypeCode == 66) {
            typeText.setText("集合竞价+连续竞价");
          } else if (boardTypeCode == 67) {
            typeText.setText("集合竞价");
          } else if (boardTypeCode == 48) {
            typeText.setText("其他");
          }

          // On board 67 at layer 1 or 2 the top rows are relabelled. isMatchedPrice then makes
          // each depth reply copy the first buy price into the reference price.
          if (boardTypeCode == 67 && (level == 1 || level == 2)) {
            buy1NameText.setText("匹配");
            sell1NameText.setText("匹配");
            buy2NameText.setText("未匹配");
            sell2NameText.setText("未匹配");
            buy3NameText.setText("最优");
            sell3NameText.setText("最优");
            isMatchedPrice = true;
          }

          // Only the custom build takes its decimals and limits from this reply; the standard
          // build takes them from the stock lookup.
          if (this.isCustomVersion) {
            priceDecimals = decimalDigits;
            limitUpText.setText(formatPrice(zt, decimalDigits));
            limitDownText.setText(formatPrice(dt, decimalDigits));
          }

          // The assignment inside the call stores the board byte before the panel is chosen, so
          // arrangeKeyColumn and isFiveBuySellShown agree from here on.
          updateBuySellPanel(boardCode = boardTypeCode);
          if (isFiveBuySellShown()) {
            stockVo = new StockVo(stockName, stockCode, 1, false);
            stockVo.setCp(prevClosePrice);
            stockVo.setUnit(decimalDigits);
            stockVo.setmDecimalLen(decimalDigits);
            stockVo.setZtTradeValue(zt);
            stockVo.setDtTradeValue(dt);
          }

          // The same panel or board test that gives a quantity step of 1 also selects the
          // keyboard's hundred rounder.
          if ((isFiveBuySellShown()) || (arrangeKeyColumn())) {
            stockKeyboard.useHundredRounder();
          } else {
            stockKeyboard.useDefaultRounder();
          }

          // From the next refresh on, arrangeDualColumns asks only for depth data.
          staticInfoLoaded = true;

          // Market type 23, layer 3 or a code starting with BJ shows a tip that cannot be
          // cancelled; its OK button clears the code.
          if (Functions.nullToEmpty(marketType).equals("23") || (level == 3) || stockCode.startsWith("BJ")) {
            showDisableOtherTradeTip();
          }
        } else if (body.funcId == 2940) {
          // An empty depth reply changes nothing on the page.
          if ((body.data == null) || (body.data.length <= 0)) {
            return;
          }

          // Flag 1 means three more ints come before the depth list. The list holds dataCount
          // price and quantity pairs: sells in its first half and buys in its second.
          PacketReader reader = new PacketReader(body.data);
          int flag = reader.readByte();
          int price = reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          reader.readIntLE();
          if (flag == 1) {
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
          }
          reader.readUnsignedShort();
          int dataCount = reader.readUnsignedShort();
          String[] prices = new String[dataCount];
          String[] counts = new String[dataCount];
          int[] colors = new int[dataCount];
          // Prices and quantities are kept interleaved, price at even indexes, for the five-level
          // widget's StockVo.
          int[] datas = new int[dataCount * 2];
          for (int i = 0; i < dataCount; i++) {
            int p = reader.readIntLE();
            int c = reader.readIntLE();
            datas[(i * 2)] = p;
            datas[(i * 2 + 1)] = c;

            prices[i] = formatPrice(p, decimalDigits);
            counts[i] = String.valueOf(c);
            colors[i] = getPriceColor(p, prevClosePrice);
          }

          reader.close();

          // Here stockCode is the field, as the local of the static branch is out of scope.
          if (stockCode == null) {
            return;
          }
          if (TextUtils.isEmpty(stockQueryView
              .getmEtCode().getText().toString())) {
            return;
          }

          if (isFiveBuySellShown() && (stockVo != null)) {
            stockVo.set2940DealsData(datas);
            buySellWidget.setData(stockVo);
          }

          // The sells nearest the middle come first. With dataCount 10, half is 5, so sell1, sell2
          // and sell3 read indexes 4, 3 and 2, and buy1, buy2 and buy3 read 5, 6 and 7. Levels
          // past the third are not shown in the three-level panel.
          int half = dataCount / 2;
          for (int i = 0; i < half; i++) {
            switch (i) {
              case 0:
                sell1PriceText.setText(prices[(half - 1 - i)]);
                sell1NumText.setText(counts[(half - 1 - i)]);
                sell1PriceText.setTextColor(colors[(half - 1 - i)]);
                buy1PriceText.setText(prices[(half + i)]);
                buy1NumText.setText(counts[(half + i)]);
                buy1PriceText.setTextColor(colors[(half + i)]);
                if (isMatchedPrice) {
                  refPriceText.setText(prices[(half + i)]);
                  refPriceText.setTextColor(colors[(half + i)]);
                }
                break;
              case 1:
                sell2PriceText.setText(prices[(half - 1 - i)]);
                sell2NumText.setText(counts[(half - 1 - i)]);
                sell2PriceText.setTextColor(colors[(half - 1 - i)]);
                buy2PriceText.setText(prices[(half + i)]);
                buy2NumText.setText(counts[(half + i)]);
                buy2PriceText.setTextColor(colors[(half + i)]);
                break;
              case 2:
                sell3PriceText.setText(prices[(half - 1 - i)]);
                sell3NumText.setText(counts[(half - 1 - i)]);
                sell3PriceText.setTextColor(colors[(half - 1 - i)]);
                buy3PriceText.setText(prices[(half + i)]);
                buy3NumText.setText(counts[(half + i)]);
                buy3PriceText.setTextColor(colors[(half + i)]);
                break;
            }

          }

          // The latest price is coloured against the previous close in the same scaled units.
          latestPrice = formatPrice(price, decimalDigits);
          latestPriceText.setText(latestPrice);
          latestPriceText.setTextColor(getPriceColor(price, prevClosePrice));

          // In the custom build the latest price becomes defaultPrice. While auto-fill is on, a
          // filled, enabled box just turns auto-fill off. An empty box gets
          // TradeSession.getDefaultPrice of the action, the first buy and sell, the latest price
          // and the previous close.
          if (this.isCustomVersion) {
            defaultPrice = latestPrice;

            if (!priceAutoFill) {
              reader.close();
              return;
            }
            if ((priceEdit.isEnabled()) && (priceEdit.getText().toString().length() > 0) && (!priceEdit.getText().toString().equals("."))) {
              priceAutoFill = false;
              reader.close();
              return;
            }

            if (priceEdit.getText().toString().length() == 0) {
              String buyPrice = TradeSession.formatDecimal(this.buy1PriceText.getText().toString(), decimalDigits);
              String sellPrice = TradeSession.formatDecimal(this.sell1PriceText.getText().toString(), decimalDigits);

              String defaultPrice = TradeSession.getDefaultPrice(this.actionText, buyPrice, sellPrice, latestPrice, formatPrice(prevClosePrice, decimalDigits));

              // priceFormat gets one 0 per digit after the point, so "12.345" gives "0.000"; a
              // value with no point, or with nothing after it, gives "0.00".
              int index = defaultPrice.indexOf(".");
              if (index > 0) {
                int last_length = defaultPrice.length() - index - 1;
                if (last_length > 0) {
                  priceFormat = "0.";
                  for (int w = 0; w < last_length; w++) {
                    priceFormat = (priceFormat + "0");
                  }
                } else {
                  priceFormat = "0.00";
                }
              } else {
                priceFormat = "0.00";
              }

              priceEdit.setText(defaultPrice);
              priceAutoFill = false;
              return;
            }
          }

        }

      }

    }
    // Every trade reply goes to the base class first; a failed connection check ends handling
    // there.
    if ((resp instanceof TradeResponse2)) {
      super.handleResponse(req, resp);

      Packet2 packet = ((TradeResponse2) resp).packet;
      if (!Packet2.checkConnected(packet, getActivity())) {
        return;
      }

      // Stock lookup reply. A failed lookup clears the shown name; an empty row set or an empty
      // code field leaves the page as it is.
      if (req == stockInfoRequest) {
        TradeResult response = TradeResult.parse(packet.payload);
        String text = DataBuffer.decodeBytes(packet.payload);
        if (!response.isSuccess()) {
          stockQueryView.setStockName("");
          return;
        }
        if (response.getRowCount() == 0) {
          return;
        }
        if (response.getValue(0, "1036").equals("")) {
          return;
        }

        // Under the rule-change config, a market outside the supported set shows the tip and stops
        // before marketType or the account is changed.
        String marketCode = Functions.nullToEmpty(response.getValue(0, "1021")).trim();
        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isSupportedThreeBoardMarket(marketCode)) {
          showDisableOtherTradeTip();
          return;
        }

        marketType = marketCode;
        boolean hasAccount = false;

        // Each row of the reply's market is selected in turn until one flagged "1" is found.
        // Without a flagged row, the second loop then picks the first matching row.
        int accountCount = TradeSession.accountList.length;
        for (int i = 0; i < accountCount; i++) {
          if (TradeSession.accountList[i][0].equals(marketCode)) {
            if ((TradeSession.accountList[i][2] != null) && (TradeSession.accountList[i][2].equals("1"))) {
              accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
              hasAccount = true;
              break;
            }
            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
          }
        }
        if (!hasAccount) {
          for (int i = 0; i < accountCount; i++) {
            if (TradeSession.accountList[i][0].equals(marketCode)) {
              accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
              break;
            }
          }
        }

        // A passed-in account wins over both loops when it exists in the same market.
        if ((this.initialAccount != null) && (!this.initialAccount.equals(""))) {
          for (int i = 0; i < TradeSession.accountList.length; i++) {
            if (this.initialAccount.equals(TradeSession.accountList[i][1]) && (TradeSession.accountList[i][0].equals(marketCode))) {
              accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
              break;
            }
          }
        }

        stockQueryView.setStockName(response.getValue(0, "1037"));

        // Standard build: decimals, limits and the default price come from this reply.
        if (!isCustomVersion) {
          String digits = TradeResult.extractField(text, "3801");

          // A missing or non-numeric 3801 field leaves -1. It is stored in priceDecimals, so the
          // price buttons fall to their default branch.
          int decimalDigits = -1;
          if (digits != null) {
            try {
              decimalDigits = Integer.parseInt(digits);
            } catch (Exception e) {
            }
          }

          priceDecimals = decimalDigits;

          String zt = TradeSession.formatDecimal(response.getValue(0, "1181"), decimalDigits);
          String dt = TradeSession.formatDecimal(response.getValue(0, "1178"), decimalDigits);
          zt = TradeSession.normalizePrice(zt);
          dt = TradeSession.normalizePrice(dt);
          // The value formatted from field 1181 also becomes defaultPrice for quantity queries
          // sent with an empty price box.
          this.defaultPrice = zt;

          String ztPrice = TradeSession.formatDecimal(response.getValue(0, "1172"), decimalDigits);
          String dtPrice = TradeSession.formatDecimal(response.getValue(0, "1173"), decimalDigits);
          limitUpText.setText(ztPrice);
          limitDownText.setText(dtPrice);
          ztPrice = TradeSession.formatDecimal(response.getValue(0, "1172"), decimalDigits);
          dtPrice = TradeSession.formatDecimal(response.getValue(0, "1173"), decimalDigits);

          // The price is filled only while auto-fill is on and the box is disabled, empty or just
          // ".". After one fill, auto-fill is off until onCodeIncomplete.
          if ((priceAutoFill) && ((!priceEdit.isEnabled()) || (priceEdit.getText().toString().length() <= 0) || (priceEdit.getText().toString().equals(".")))) {
            String buyPrice = TradeSession.formatDecimal(response.getValue(0, "1156"), decimalDigits);
            String sellPrice = TradeSession.formatDecimal(response.getValue(0, "1167"), decimalDigits);

            String defaultPrice = TradeSession.getDefaultPrice(this.actionText, buyPrice, sellPrice, zt, dt);

            int index = defaultPrice.indexOf(".");
            if (index > 0) {
              int last_length = defaultPrice.length() - index - 1;
              if (last_length > 0) {
                priceFormat = "0.";
                for (int w = 0; w < last_length; w++) {
                  priceFormat = (priceFormat + "0");
                }
              } else {
                priceFormat = "0.00";
              }
            } else {
              priceFormat = "0.00";
            }

            priceEdit.setText(defaultPrice);
            priceAutoFill = false;
          }
        }

        // Starts the quote requests and the periodic depth refresh; with the counter at zero the
        // next refresh comes ten ticks later.
        arrangeDualColumns();
        queryThread.quoteTickCount = 0;
        queryThread.quoteRequestPending = true;
      } else if (req == priceRequest) {
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
          canNumText.setText("--");
          return;
        }
        if (result.getRowCount() == 0) {
          canNumText.setText("--");
          return;
        }

        String canNum = Functions.nullToEmpty(result.getValue(0, "1462"));
        if (!TextUtils.isEmpty(canNum)) {
          // The maximum also bounds the custom keyboard: buys use it in non-exact mode, sells in
          // exact mode.
          this.stockKeyboard.quantity = Integer.valueOf(canNum);
          if (screenId == 0)
            this.stockKeyboard.setExactMode(false);
          else {
            this.stockKeyboard.setExactMode(true);
          }
        }

        canNumText.setText(canNum);
      } else if (req == entrustRequest) {
        pendingRequestType = -1;

        TradeResult result = TradeResult.parse(packet.payload);
        stockQueryView.clearInput();

        refreshTable();

        hideSoftKeyboard();

        if (result.isSuccess()) {
          String message = "委托请求提交成功。合同号为：" + result.getValue(0, "1042");
          showInfoDialog(message);
        } else {
          showInfoDialog(result.getHeaderValue("21009"));
        }
      }
    }
  }

  /**
   * Red above the previous close, gray at it, green below; both values must be in the same scaled
   * units.
   */
  private int getPriceColor(int price, int prevClosePrice) {
    int color;
    if (price > prevClosePrice) {
      color = Color.RED;
    } else if (price == prevClosePrice) {
      color = Color.GRAY;
    } else {
      color = getResources().getColor(R.color.dzh_green);
    }
    return color;
  }

  /**
   * Zero gives "--". Otherwise the absolute value is padded with leading zeros until it is longer
   * than digits, then the point goes before the last digits characters. So 5 with 2 digits pads to
   * "005" and gives "0.05", 1234 gives "12.34", and -1234 also gives "12.34".
   */
  private static String formatPrice(int value, int digits) {
    if (value == 0) {
      return "--";
    }
    String text = String.valueOf(Math.abs(value));
    // The padding loop guarantees at least one digit before the point.
    for (; text.length() <= digits; text = "0" + text) {
    }
    if (digits == 0) {
      return text;
    }
    return text.substring(0, text.length() - digits) + "." + text.substring(text.length() - digits);
  }

  /**
   * Colours a table row by field 1064: red above zero, the market-down colour below zero, black at
   * zero or when missing.
   */
  @Override
  public final int getRowColor(TradeResult result, int row, int col) {
    String value = result.getValue(row, "1064");
    if (value != null && Double.parseDouble(value) > 0.0D)
      return Color.RED;
    if (value != null && Double.parseDouble(value) < 0.0D)
      return getResources().getColor(R.color.market_down_color);
    return Color.BLACK;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The old keyboard is kept so its state can be copied after arrangeVarietyColumn replaces
    // stockKeyboard.
    NumericKeyboard oldKeyboard = stockKeyboard;
    resetContentLayout();
    arrangeVarietyColumn();
    // The keyboard is rebuilt for the new configuration, keeps the old one's quantity and rounder,
    // and is reopened if it was showing.
    stockKeyboard.quantity = oldKeyboard.quantity;
    stockKeyboard.rounder = oldKeyboard.rounder;
    if (stockKeyboard.isKeyboardShowing()) {
      stockKeyboard.showKeyboard();
    }
  }

  /**
   * The dialog cannot be cancelled, so the only way out is OK, which clears the code.
   */
  private void showDisableOtherTradeTip() {
    BaseDialog dialog = new BaseDialog();
    dialog.content = getResources().getString(R.string.threeban_disable_other_trade_type_tip);
    dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
      public final void onListener() {
        stockQueryView.clearInput();
      }
    });
    dialog.setCancelable(false);
    dialog.showIfAttached(getActivity());
  }

  /**
   * Ends the poll loop at its next check; ticks already posted return early because they test the
   * same flag.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    queryThreadStopped = true;
    queryThread = null;
  }

  /**
   * Only an order in flight gets the extra check-your-orders message; the marker is cleared either
   * way.
   */
  @Override
  public void netException(RequestHandle reqHandle, Exception e) {
    super.netException(reqHandle, e);
    switch (pendingRequestType) {
      case REQUEST_ENTRUST_COMMON:
        showMessageOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
        break;
    }
    pendingRequestType = -1;
  }

  /**
   * Closes the loading dialog first, then warns only about an order in flight, and clears the
   * marker.
   */
  @Override
  public void handleTimeout(RequestHandle reqHandle) {
    getLoadingDialog().dismiss();
    switch (pendingRequestType) {
      case REQUEST_ENTRUST_COMMON:
        showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        break;
    }
    pendingRequestType = -1;
  }

  /**
   * Posted through runOnUiThread, as netException and handleTimeout use it to show a dialog.
   */
  private void showMessageOnUi(final String message) {
    getActivity().runOnUiThread(new Runnable() {
      public void run() {
        showInfoDialog(message);
      }
    });
  }

  /**
   * Ticks every 500 ms while queryThreadStopped is false. Each tick runs on the main thread, the
   * same thread as the listeners and reply handlers that reset these counters and flags. The
   * quantity query fires only when tickCount equals exactly 4, about 2 s after a reset. The quote
   * refresh fires at quoteTickCount 10, and arrangeDualColumns then resets it, so that repeats
   * about every 5 s.
   */
  final class RequestPollThread extends Thread {
    public int tickCount = 0;
    public boolean priceRequestPending = false;

    public int quoteTickCount = 0;
    public boolean quoteRequestPending = false;

    /**
     * Bound to the main looper so the posted work can touch views.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void run() {
      // The loop keeps posting even when no flag is set; each tick still advances both counters.
      while (!queryThreadStopped) {
        uiHandler.post(new Runnable() {
          public void run() {
            if (queryThreadStopped) {
              return;
            }
            // Tests run before the counters grow, so a reset to 0 makes the fifth tick after it
            // fire.
            if ((priceRequestPending) && (tickCount == 4)) {
              replaceWithBusinessName();
            }
            if ((quoteRequestPending) && (quoteTickCount == 10)) {
              arrangeDualColumns();
            }
            tickCount += 1;
            quoteTickCount += 1;
          }
        });
        try {
          sleep(500L);
        } catch (InterruptedException e) {
          // An interrupt is only logged and the loop goes on; only the flag ends it.
          e.toString();
          Functions.logError();
        }
      }
    }
  }

  @Override
  public final void setActivityCallback(LookFace lookFace) {
    super.setActivityCallback(lookFace);
  }

  /** A plain message dialog; unlike showMessage it leaves the inputs as they are. */
  private void showInfoDialog(String msg) {
    super.showMessage(msg);
  }

  /** An input the code refuses, told in a dialog before anything is sent. */
  private void showWarningDialog(String msg) {
    super.showMessage(msg);
  }

  /** Lays the page out again for the new screen size (after a rotation). */
  private void resetContentLayout() {
    if (getView() != null) {
      getView().requestLayout();
    }
  }
}
