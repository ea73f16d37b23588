/*
 * Drives the new-share subscription screen: it shows a quote and order book for one code, takes
 * price and amount, submits the order, and lists subscribable entries in a paged table. initScreen
 * builds the views, wires listener objects that each receive this screen, and sends the first list
 * request. Every server reply arrives in handleResponse, which dispatches on the reply's function
 * id to fill the balance fields, report a submission, fill the lookup fields or table, or paint
 * the quote. State shared across calls includes codeQuery, pendingRequest, loading, pageKey and
 * selectedAccount. showConfirmDialog must run before submitEntrust, because it sets
 * selectedAccount.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeCodec;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class NewShareEntrust extends WindowsManager {

    /**
     * When true, the next list reply is treated as a single-code lookup that fills the input
     * fields instead of the table; that branch sets it back to false after a non-empty result.
     */
    boolean codeQuery;
    int selectedRow;
    /**
     * Fixed at 0 in initScreen, so directionText and availableText always take the first label of
     * each pair.
     */
    private int direction;
    private Spinner accountSpinner;
    TextView stockNameText;
    EditText codeEdit;
    EditText priceEdit;
    EditText amountEdit;
    TextView priceNowText;
    TextView canNumText;
    TextView priceRiseText;
    TextView priceDropText;
    TextView buy1PriceText;
    TextView sell1PriceText;
    TextView priceBeforeText;
    TextView canMoneyText;
    TextView buy2PriceText;
    private CustomTitle titleBar;
    RefreshThread refreshThread;
    /**
     * Holds code, price and amount, in that order, of the most recent submission; submitEntrust
     * replaces it on each call.
     */
    private String[] lastEntrust;
    /**
     * Cleared by queryCode before each lookup and set from the market code in the quote reply.
     */
    private String queriedMarketCode;
    TextView sell2PriceText;
    TextView buy3PriceText;
    TextView sell3PriceText;
    TextView buy4PriceText;
    TextView sell4PriceText;
    TextView buy5PriceText;
    TextView sell5PriceText;
    TextView buy1NumText;
    TextView buy2NumText;
    TextView buy3NumText;
    TextView buy4NumText;
    TextView buy5NumText;
    TextView sell1NumText;
    TextView sell2NumText;
    TextView sell3NumText;
    TextView sell4NumText;
    TextView sell5NumText;
    private ImageView numPlusBtn;
    private ImageView numAddBtn;
    private ImageView pricePlusBtn;
    private ImageView priceAddBtn;
    /**
     * Snapshot of the spinner's account row taken when the confirm dialog opens; submitEntrust
     * reads elements 0 and 1 from it.
     */
    String[] selectedAccount;
    String marketCode;
    public TableLayoutTrade tableLayout;
    /**
     * Raised by onTableRowSelected before it writes the input boxes, and lowered by
     * resetFillingFromTable.
     */
    boolean fillingFromTable = false;
    /**
     * Paging key sent under 1972 in every list request; each non-empty list reply replaces it with
     * the value from its first row.
     */
    private String pageKey = "";
    private int pageSize = Constants.tradePageSize;
    public int startIndex = 0;
    public int lastStartIndex = 0;
    /**
     * Chosen once when the field is initialised, based on accountMode; headers[i] labels the
     * column whose cells come from fieldKeys[i], so both arrays must stay the same length.
     */
    private String[] headers = 1 == TradeLogin.accountMode ? TradeLogin.creditNewShareHeaders : TradeLogin.newShareHeaders;
    private String[] fieldKeys = 1 == TradeLogin.accountMode ? TradeLogin.creditNewShareFields : TradeLogin.newShareFields;
    protected int rowCount = 0;
    /**
     * Both arrays are rowCount by headers.length and are rebuilt on each non-empty list reply.
     */
    public int[][] cellColors = null;
    public String[][] cellData = null;
    protected int totalCount = 0;
    private boolean loading = false;
    String stockCode = "";
    private int priceColor = -1;
    private String latestPrice = "";
    private String initCode = null;
    private String initAccount = null;
    /**
     * While false, a quote reply may overwrite the price box with a default price, but only when
     * autoFillCount is still 0.
     */
    boolean priceLocked = false;
    boolean inputChanged = false;
    private boolean refreshing = false;
    double priceValue = 0.0;
    String directionText = "";
    private String availableText = "";
    /**
     * -1 means nothing is pending; queryCode sets 11102 and submitEntrust sets 11116.
     * handleResponse and netException reset it, and netException and onKeyDown read it.
     */
    private int pendingRequest = -1;
    /**
     * Copied from the quote reply; it stays -1 when that reply carries no parsable value.
     */
    int decimals = 2;
    private String enabledFlag = "1";
    private String disabledFlag = "0";
    String savedCode = "";
    String savedPrice = "";
    /**
     * A pattern of zeros with as many decimals as the default price, for example "0.000" for
     * "12.345".
     */
    String priceStep = "0.00";
    boolean finished = false;
    ArrayList records = new ArrayList<>();
    HashMap recordMap = new HashMap<>();
    /**
     * Counts default-price fills; once it is above 0, later quote replies leave the price box
     * alone until resetAutoFillCount runs.
     */
    int autoFillCount = 0;

    @Override
    public final void initScreen() {
        // A new thread is created on every call; the started check guards only that fresh
        // instance.
        this.refreshThread = new RefreshThread(this);
        if (!this.refreshThread.started) {
            this.refreshThread.start();
        }
        this.direction = 0;
        this.screenId = 3156;
        this.directionText = this.direction == 0 ? "买入" : "卖出";
        this.availableText = this.direction == 0 ? "可买" : "可卖";
        setContentView(R.layout.trade_newshareentrust);
        this.titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
        this.titleBar.setTitle("申购新股");
        findViewById(R.id.stock_price_text);
        findViewById(R.id.operate_num_text);
        findViewById(R.id.can_num_text);
        this.stockNameText = (TextView) findViewById(R.id.stock_name_text);
        // Each spinner label is the market name of accounts[i][0], a space, and accounts[i][1].
        // Spinner positions match indexes into TradeDataHelper.accounts, which getSelectedAccount
        // relies on.
        String[] temp = new String[TradeDataHelper.accounts.length];
        for (int i = 0; i < temp.length; i++){
            temp[i] = TradeDataHelper.getMarketName(TradeDataHelper.accounts[i][0]) + 
                " " + TradeDataHelper.accounts[i][1];
        }
        ArrayAdapter localArrayAdapter = new ArrayAdapter(this, 
            android.R.layout.simple_spinner_item, temp);
        localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner = ((Spinner) findViewById(R.id.account_spinner1));
        this.accountSpinner.setVisibility(1);
        this.accountSpinner.setAdapter(localArrayAdapter);
        this.accountSpinner.setOnItemSelectedListener(new StockSelectListener(this));
        ((Button) findViewById(R.id.operate_btn)).setOnClickListener(new OperateClickListener(this));
        this.codeEdit = ((EditText) findViewById(R.id.stock_code_et));
        this.priceEdit = ((EditText) findViewById(R.id.stock_price_et));
        this.amountEdit = ((EditText) findViewById(R.id.stock_operate_et));
        this.canNumText = ((TextView) findViewById(R.id.can_num_value_text));
        this.priceNowText = ((TextView) findViewById(R.id.price_now_text));
        this.priceBeforeText = ((TextView) findViewById(R.id.price_before_text));
        this.priceRiseText = ((TextView) findViewById(R.id.price_rise_text));
        this.priceDropText = ((TextView) findViewById(R.id.price_drop_text));
        this.buy1PriceText = ((TextView) findViewById(R.id.buy01_price_text));
        this.sell1PriceText = ((TextView) findViewById(R.id.sell01_price_text));
        this.buy2PriceText = ((TextView) findViewById(R.id.buy02_price_text));
        this.sell2PriceText = ((TextView) findViewById(R.id.sell02_price_text));
        this.buy3PriceText = ((TextView) findViewById(R.id.buy03_price_text));
        this.sell3PriceText = ((TextView) findViewById(R.id.sell03_price_text));
        this.buy4PriceText = ((TextView) findViewById(R.id.buy04_price_text));
        this.sell4PriceText = ((TextView) findViewById(R.id.sell04_price_text));
        this.buy5PriceText = ((TextView) findViewById(R.id.buy05_price_text));
        this.sell5PriceText = ((TextView) findViewById(R.id.sell05_price_text));
        this.buy1NumText = ((TextView) findViewById(R.id.buy01_num_text));
        this.buy2NumText = ((TextView) findViewById(R.id.buy02_num_text));
        this.buy3NumText = ((TextView) findViewById(R.id.buy03_num_text));
        this.buy4NumText = ((TextView) findViewById(R.id.buy04_num_text));
        this.buy5NumText = ((TextView) findViewById(R.id.buy05_num_text));
        this.sell1NumText = ((TextView) findViewById(R.id.sell01_num_text));
        this.sell2NumText = ((TextView) findViewById(R.id.sell02_num_text));
        this.sell3NumText = ((TextView) findViewById(R.id.sell03_num_text));
        this.sell4NumText = ((TextView) findViewById(R.id.sell04_num_text));
        this.sell5NumText = ((TextView) findViewById(R.id.sell05_num_text));
        this.canMoneyText = ((TextView) findViewById(R.id.can_money_value_text));
        this.numPlusBtn = ((ImageView) findViewById(R.id.num_plus_btn));
        this.numAddBtn = ((ImageView) findViewById(R.id.num_add_btn));
        this.pricePlusBtn = ((ImageView) findViewById(R.id.price_plus_btn));
        this.priceAddBtn = ((ImageView) findViewById(R.id.price_add_btn));
        ((Button) findViewById(R.id.clear_btn)).setOnClickListener(new ClearClickListener(this));
        findViewById(R.id.tradebuy_tv4);

        this.numPlusBtn.setOnClickListener(new NumMinusClickListener(this));
        this.numAddBtn.setOnClickListener(new NumAddClickListener(this));
        this.pricePlusBtn.setOnClickListener(new PriceMinusClickListener(this));
        this.priceAddBtn.setOnClickListener(new PriceAddClickListener(this));
        this.priceEdit.setOnEditorActionListener(new PriceEditorActionListener(this));
        // Caps the code at six characters, matching the rule that showHint(1) reports.
        this.codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.priceRiseText.setFocusable(false);
        this.priceDropText.setFocusable(false);
        // The preset code is written and queried before the text watchers are attached, so this
        // setText does not reach them.
        if (this.initCode != null) {
            this.codeEdit.setText(this.initCode);
            this.stockCode = this.initCode;
            queryCode();
        }
        this.codeEdit.addTextChangedListener(new CodeTextWatcher(this));
        this.priceEdit.addTextChangedListener(new PriceTextWatcher(this));
        LinearLayout localLinearLayout1 = (LinearLayout) findViewById(R.id.buy_1);
        LinearLayout localLinearLayout2 = (LinearLayout) findViewById(R.id.buy_2);
        LinearLayout localLinearLayout3 = (LinearLayout) findViewById(R.id.buy_3);
        LinearLayout localLinearLayout4 = (LinearLayout) findViewById(R.id.buy_4);
        LinearLayout localLinearLayout5 = (LinearLayout) findViewById(R.id.buy_5);
        LinearLayout localLinearLayout6 = (LinearLayout) findViewById(R.id.sall_1);
        LinearLayout localLinearLayout7 = (LinearLayout) findViewById(R.id.sall_2);
        LinearLayout localLinearLayout8 = (LinearLayout) findViewById(R.id.sall_3);
        LinearLayout localLinearLayout9 = (LinearLayout) findViewById(R.id.sall_4);
        LinearLayout localLinearLayout10 = (LinearLayout) 
                findViewById(R.id.sall_5);
        // Only the five buy rows get this half-screen width; -2 is WRAP_CONTENT for the height.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(Constants.screenWidth / 2, -2);
        localLinearLayout1.setLayoutParams(localLayoutParams);
        localLinearLayout2.setLayoutParams(localLayoutParams);
        localLinearLayout3.setLayoutParams(localLayoutParams);
        localLinearLayout4.setLayoutParams(localLayoutParams);
        localLinearLayout5.setLayoutParams(localLayoutParams);
        localLinearLayout1.setOnClickListener(new Buy1ClickListener(this));
        localLinearLayout2.setOnClickListener(new Buy2ClickListener(this));
        localLinearLayout3.setOnClickListener(new Buy3ClickListener(this));
        localLinearLayout4.setOnClickListener(new Buy4ClickListener(this));
        localLinearLayout5.setOnClickListener(new Buy5ClickListener(this));
        localLinearLayout6.setOnClickListener(new Sell1ClickListener(this));
        localLinearLayout7.setOnClickListener(new Sell2ClickListener(this));
        localLinearLayout8.setOnClickListener(new Sell3ClickListener(this));
        localLinearLayout9.setOnClickListener(new Sell4ClickListener(this));
        localLinearLayout10.setOnClickListener(new Sell5ClickListener(this));
        LinearLayout localLinearLayout11 = (LinearLayout) findViewById(R.id.zuixin_1);
        LinearLayout localLinearLayout12 = (LinearLayout) findViewById(R.id.zuoshou_1);
        LinearLayout localLinearLayout13 = (LinearLayout) findViewById(R.id.zhangting_1);
        LinearLayout localLinearLayout14 = (LinearLayout) findViewById(R.id.dieting_1);
        localLinearLayout11.setOnClickListener(new LatestPriceClickListener(this));
        localLinearLayout12.setOnClickListener(new PrevClosePriceClickListener(this));
        localLinearLayout13.setOnClickListener(new LimitUpClickListener(this));
        localLinearLayout14.setOnClickListener(new LimitDownClickListener(this));
        this.tableLayout = ((TableLayoutTrade) findViewById(R.id.entrustable_tableLayout));
        // Guarantees at least one header, so headers[0] below and the per-row arrays are never
        // empty.
        if ((this.headers == null) || (this.headers.length == 0)) {
            this.headers = new String[] { "" };
        }
        this.tableLayout.setHeaders(this.headers);
        this.tableLayout.clearRows();
        this.tableLayout.setFirstColumn(this.headers[0]);
        this.tableLayout.resetPosition();
        // Requests the list with an empty code under 1036; queryCode sends the same packet with
        // the typed code. The function id depends on whether accountMode is 1.
        TradePacket localTradePacket = TradeDataHelper.createRequest(1 == TradeLogin.accountMode ? "12938" : "12924").put("1036", "").put("1022", "").put("1023", "").put("1206", "").put("1277", "").put("2315", "4").put("1972", this.pageKey == null ? "" : this.pageKey);
        TradeRequestItem[] localObject4 = { new TradeRequestItem(localTradePacket.getBytes()) };
        sendRequest(new NetworkRequest(localObject4, 0x5208, this.screenId), 2);
        // Stays true until handleResponse reaches its last line or netException runs; an early
        // return in handleResponse leaves it true.
        this.loading = true;
    }

    /**
     * Colours depend only on the column index; cellColors must already have rowCount rows, or this
     * throws.
     */
    private void fillColors() {
        for (int i1 = 0; i1 < this.rowCount; i1++) {
            this.cellColors[i1][0] = TradeDataHelper.getColumnColor(0);
            for (int i2 = 1; i2 < this.headers.length; i2++)
                this.cellColors[i1][i2] = TradeDataHelper.getColumnColor(i2);
        }
    }

    /**
     * Also empties savedCode and savedPrice and sets stockCode to null, so queryCode does nothing
     * until stockCode is set again.
     */
    final void clearInput() {
        this.canMoneyText.setText("");
        this.codeEdit.setText("");
        this.stockNameText.setText("");
        this.priceEdit.setText("");
        this.amountEdit.setText("");
        this.canNumText.setText("");
        this.priceNowText.setText("");
        this.priceBeforeText.setText("");
        this.priceRiseText.setText("");
        this.priceDropText.setText("");
        this.buy1PriceText.setText("");
        this.sell1PriceText.setText("");
        this.buy2PriceText.setText("");
        this.sell2PriceText.setText("");
        this.buy3PriceText.setText("");
        this.sell3PriceText.setText("");
        this.buy4PriceText.setText("");
        this.sell4PriceText.setText("");
        this.buy5PriceText.setText("");
        this.sell5PriceText.setText("");
        this.buy1NumText.setText("");
        this.buy2NumText.setText("");
        this.buy3NumText.setText("");
        this.buy4NumText.setText("");
        this.buy5NumText.setText("");
        this.sell1NumText.setText("");
        this.sell2NumText.setText("");
        this.sell3NumText.setText("");
        this.sell4NumText.setText("");
        this.sell5NumText.setText("");
        this.savedCode = "";
        this.savedPrice = "";
        this.stockCode = null;
    }

    /**
     * Codes 0, 1 and 3 each have their own message; any other value, 2 included, shows the
     * "submitting" text. Gravity 17 centres the toast and duration 0 is the short length.
     */
    public final void showHint(int paramInt) {
        if (paramInt == 0) {
            Toast localToast4 = Toast.makeText(this, "　　申购代码、价格、数量都必须填写。", 0);
            localToast4.setGravity(17, 0, 0);
            localToast4.show();
        } else if (paramInt == 1) {
            Toast localToast3 = Toast.makeText(this, "　　申购代码须为完整 6 位。", 0);
            localToast3.setGravity(17, 0, 0);
            localToast3.show();
        } else if (paramInt == 3) {
            Toast localToast2 = Toast.makeText(this, "　　正在获取数据中，请稍候……", 0);
            localToast2.setGravity(17, 0, 0);
            localToast2.show();
        } else {
            Toast localToast1 = Toast.makeText(this, "　　委托请求提交中，请稍候……", 0);
            localToast1.setGravity(17, 0, 0);
            localToast1.show();
        }
    }

    /**
     * Goes through runOnUiThread, so it can be called from any thread.
     */
    private void postToast(String paramString) {
        runOnUiThread(new ToastRunnable(this, paramString));
    }

    /**
     * Shows the smaller of the two quantities, cut to an int. For example, "1500.5" and "1000"
     * give 1000. An empty, null or "-" value on either side blanks the field, and any other
     * non-numeric text makes parseDouble throw.
     */
    private void setCanNum(String paramString1, String paramString2) {
        if ((paramString1 == null) || (paramString1.equals("")) || (paramString1.equals("-")) || (paramString2 == null) || (paramString2.equals("")) || (paramString2.equals("-"))) {
            this.canNumText.setText("");
            return;
        }
        double d1 = Double.parseDouble(paramString1);
        double d2 = Double.parseDouble(paramString2);
        int i3 = (int) Math.min(d1, d2);
        this.canNumText.setText(new StringBuilder().append(i3).toString());
    }

    /**
     * The first loop selects the first account whose market matches and whose flag [2] is "1".
     * Without such a flag, it ends on the last matching account. The second loop then moves back
     * to the first match. For example, two matches both flagged "0" end at the first one. Last, a
     * non-empty initAccount equal to some accounts[i][1] overrides all of this.
     */
    private void selectAccountByCode(String paramString) {
        boolean bool = false;
        for (int i3 = 0; i3 < TradeDataHelper.accounts.length; i3++) {
            if (TradeDataHelper.accounts[i3][0].equals(paramString)) {
                String str = TradeDataHelper.accounts[i3][2];
                if ((str != null) && (str.equals("1"))) {
                    this.accountSpinner.setSelection(i3);
                    bool = true;
                    break;
                }
                this.accountSpinner.setSelection(i3);
            }
        }
        if (!bool)
            for (int i1 = 0; i1 < TradeDataHelper.accounts.length; i1++) {
                if (TradeDataHelper.accounts[i1][0].equals(paramString)) {
                    this.accountSpinner.setSelection(i1);
                    break;
                }
            }
        if ((this.initAccount != null) && (!this.initAccount.equals("")))
            for (int i2 = 0; i2 < TradeDataHelper.accounts.length; i2++) {
                if (this.initAccount.equals(TradeDataHelper.accounts[i2][1])) {
                    this.accountSpinner.setSelection(i2);
                    return;
                }
            }
    }

    /**
     * ArrayAdapter item ids equal positions, so the id indexes accounts directly. With no
     * accounts, it returns three empty strings, so callers can still read [0] and [1].
     */
    final String[] getSelectedAccount() {
        int i1 = (int) this.accountSpinner.getSelectedItemId();
        if (TradeDataHelper.accounts.length == 0) {
            return new String[] { "", "", "" };
        }
        return TradeDataHelper.accounts[i1];
    }

    /**
     * The account is captured here, before the dialog shows. The message repeats the current box
     * contents, so what the user confirms matches what submitEntrust later reads from the same
     * boxes.
     */
    static void showConfirmDialog(NewShareEntrust entrust) {
        entrust.selectedAccount = entrust.getSelectedAccount();
        String message = "股东代码:" + entrust.selectedAccount[1] + "\n"
                + "申购代码:" + entrust.codeEdit.getText().toString() + "\n"
                + "代码名称:" + entrust.stockNameText.getText().toString() + "\n"
                + "申购价格:" + entrust.priceEdit.getText().toString() + "\n"
                + "申购数量:" + entrust.amountEdit.getText().toString() + "\n";
        new AlertDialog.Builder(entrust).setTitle("是否确认申购？").setMessage(message)
                .setPositiveButton(R.string.confirm, new ConfirmSubmitListener(entrust))
                .setNegativeButton(R.string.cancel, new CancelSubmitListener(entrust)).show();
    }

    static void resetFillingFromTable(NewShareEntrust entrust) {
        entrust.fillingFromTable = false;
    }

    static void markCodeQuery(NewShareEntrust entrust) {
        entrust.codeQuery = true;
    }

    static void clearMarketCode(NewShareEntrust entrust) {
        entrust.marketCode = null;
    }

    static void unlockPrice(NewShareEntrust entrust) {
        entrust.priceLocked = false;
    }

    /**
     * Blanks the same quote and input fields as clearInput, but it leaves codeEdit, savedCode and
     * savedPrice untouched, so the typed code survives.
     */
    static void clearQuoteFields(NewShareEntrust entrust) {
        entrust.canMoneyText.setText("");
        entrust.stockCode = null;
        entrust.stockNameText.setText("");
        entrust.priceEdit.setText("");
        entrust.amountEdit.setText("");
        entrust.canNumText.setText("");
        entrust.priceNowText.setText("");
        entrust.priceBeforeText.setText("");
        entrust.priceRiseText.setText("");
        entrust.priceDropText.setText("");
        entrust.buy1PriceText.setText("");
        entrust.sell1PriceText.setText("");
        entrust.buy2PriceText.setText("");
        entrust.sell2PriceText.setText("");
        entrust.buy3PriceText.setText("");
        entrust.sell3PriceText.setText("");
        entrust.buy4PriceText.setText("");
        entrust.sell4PriceText.setText("");
        entrust.buy5PriceText.setText("");
        entrust.sell5PriceText.setText("");
        entrust.buy1NumText.setText("");
        entrust.buy2NumText.setText("");
        entrust.buy3NumText.setText("");
        entrust.buy4NumText.setText("");
        entrust.buy5NumText.setText("");
        entrust.sell1NumText.setText("");
        entrust.sell2NumText.setText("");
        entrust.sell3NumText.setText("");
        entrust.sell4NumText.setText("");
        entrust.sell5NumText.setText("");
    }

    static void resetAutoFillCount(NewShareEntrust entrust) {
        entrust.autoFillCount = 0;
    }

    static void markInputChanged(NewShareEntrust entrust) {
        entrust.inputChanged = true;
    }

    /**
     * pendingRequest is cleared first, whatever the reply holds. A reply without items produces a
     * message only for request type 4, the type submitEntrust sends, and then returns.
     */
    @Override
    public final void handleResponse(NetworkResponse paramNetworkResponse) {
        this.pendingRequest = -1;
        TradeRequestItem[] arrayOfTradeRequestItem = paramNetworkResponse.getTradeItems();
        if (arrayOfTradeRequestItem == null) {
            if (paramNetworkResponse.getRequestType() == 4) {
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        // The decoded text is kept only to look up key 3801 in the quote branch; the parsed packet
        // serves every other read.
        String str1 = TradeCodec.decode(arrayOfTradeRequestItem[0].getData());
        TradePacket localTradePacket = TradePacket.parse(arrayOfTradeRequestItem[0].getData());
        // A non-numeric function id makes parseInt throw; unknown ids fall through to the end and
        // clear loading.
        switch (Integer.parseInt(localTradePacket.getFunctionId())) {
            default:
                break;
            case 12125:
            case 12124:
                if (localTradePacket.getRowCount() == 0) {
                    // A balance reply with no rows blanks both fields. With rows, a field is
                    // blanked when its value is null and shows the value otherwise.
                    this.canNumText.setText("");
                    this.canMoneyText.setText("");
                    break;
                }
                String str2 = localTradePacket.get(0, "1568");
                this.canMoneyText.setText(str2 == null ? "" : str2);
                String str3 = localTradePacket.get(0, "1462");
                this.canNumText.setText(str3 == null ? "" : str3);
                break;
            case 12513:
            case 12512:
            case 12509:
            case 12508:
                // The inputs are cleared whether or not the submission succeeded; success shows
                // the value under 1042 and failure shows the server message.
                clearInput();
                if (localTradePacket.isSuccess()) {
                    showMessage("　　委托请求提交成功。合同号为：" + localTradePacket.get(0, "1042"));
                    break;
                }
                showMessage(localTradePacket.getMessage());
                break;
            case 12939:
            case 12925:
                // Failure returns before the final line, so loading stays true.
                if (!localTradePacket.isSuccess()) {
                    showMessage(localTradePacket.getMessage());
                    return;
                }
                if (this.codeQuery) {
                    // An empty lookup result counts as an invalid code and wipes the inputs.
                    // Otherwise the first row sets the account, market code, name, price and
                    // quantity.
                    if (localTradePacket.getRowCount() == 0) {
                        showMessage("       申购代码无效！");
                        clearInput();
                        return;
                    }
                    selectAccountByCode(localTradePacket.get(0, "1021"));
                    this.marketCode = localTradePacket.get(0, "1021");
                    this.stockNameText.setText(localTradePacket.get(0, "1037"));
                    this.priceEdit.setText(localTradePacket.get(0, "1116"));
                    setCanNum(localTradePacket.get(0, "2323"), localTradePacket.get(0, "6138"));
                    this.codeQuery = false;
                    break;
                }
                // Table path: zero rows show the empty marker and return early, skipping the
                // loading reset.
                this.rowCount = localTradePacket.getRowCount();
                if (this.rowCount == 0) {
                    this.tableLayout.setEmptyMessage("-无记录-");
                    this.tableLayout.postInvalidate();
                    return;
                }
                this.cellData = ((String[][]) Array.newInstance(String.class, new int[]{ this.rowCount, this.headers.length }));
                this.cellColors = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{ this.rowCount, this.headers.length }));
                if (this.rowCount > 0) {
                    // The paging key and total are both read from the first row of this page.
                    this.pageKey = localTradePacket.get(0, "1972");
                    this.totalCount = localTradePacket.getInt("1289");
                    this.cellData = ((String[][]) Array.newInstance(String.class, new int[]{ this.rowCount, this.headers.length }));
                    for (int i1 = 0; i1 < this.rowCount; i1++)
                        for (int i10 = 0; i10 < this.headers.length; i10++)
                            try {
                                // A missing value makes trim throw, and that cell shows "-"
                                // instead.
                                this.cellData[i1][i10] = localTradePacket.get(i1, this.fieldKeys[i10]).trim();
                            } catch (Exception localException2) {
                                this.cellData[i1][i10] = "-";
                            }
                    fillColors();
                    this.tableLayout.setTotalCount(this.totalCount);
                    this.tableLayout.setStartIndex(this.startIndex);
                    this.tableLayout.setFieldKeys(this.fieldKeys);
                    this.tableLayout.setData(this.cellData, this.cellColors);
                    this.tableLayout.setPacket(localTradePacket);
                    this.tableLayout.refreshTable();
                    // Moving forward trims the top once the table holds 50 or more rows; moving
                    // back always trims the bottom. Recording lastStartIndex afterwards makes the
                    // next reply compare against this page.
                    if (this.startIndex != this.lastStartIndex)
                        if (this.startIndex > this.lastStartIndex) {
                            if (this.tableLayout.getRowCount() >= 50)
                                this.tableLayout.trimTop();
                        } else {
                            this.tableLayout.trimBottom();
                        }
                    this.lastStartIndex = this.startIndex;
                }
                break;
            case 11103:
            case 11102:
                // A failed quote still falls through; only the name is blanked, and an empty
                // result skips the rest through the return below.
                if (!localTradePacket.isSuccess()) {
                    this.stockNameText.setText("");
                }
                if (localTradePacket.getRowCount() != 0) {
                    String str4 = localTradePacket.get(0, "2284");
                    // Any value under 2284 other than "1" rejects the code; a missing value is
                    // accepted.
                    if ((str4 != null) && (!str4.equals("1"))) {
                        showMessage("       申购代码无效！");
                        clearInput();
                        return;
                    }
                    String str5 = localTradePacket.get(0, "1021");
                    this.queriedMarketCode = str5;
                    boolean bool = false;
                    // This repeats selectAccountByCode's three passes inline. The initAccount pass
                    // breaks instead of returning, which gives the same final selection here.
                    for (int i2 = 0; i2 < TradeDataHelper.accounts.length; i2++)
                        if (TradeDataHelper.accounts[i2][0].equals(str5)) {
                            String str6 = TradeDataHelper.accounts[i2][2];
                            if ((str6 != null) && (str6.equals("1"))) {
                                this.accountSpinner.setSelection(i2);
                                bool = true;
                                break;
                            }
                            this.accountSpinner.setSelection(i2);
                        }
                    if (!bool)
                        for (int i10 = 0; i10 < TradeDataHelper.accounts.length; i10++) {
                            if (TradeDataHelper.accounts[i10][0].equals(str5)) {
                                this.accountSpinner.setSelection(i10);
                                break;
                            }
                        }
                    if ((this.initAccount != null) && (!this.initAccount.equals("")))
                        for (int i11 = 0; i11 < TradeDataHelper.accounts.length; i11++) {
                            if (this.initAccount.equals(TradeDataHelper.accounts[i11][1])) {
                                this.accountSpinner.setSelection(i11);
                                break;
                            }
                        }
                    this.marketCode = localTradePacket.get(0, "1021");
                    // 价格小数位数，取不到时为 -1
                    int i3 = -1;
                    String str7 = TradePacket.findValue(str1, "3801");
                    try {
                        if (str7 != null)
                            i3 = Integer.parseInt(str7);
                    } catch (Exception localException1) {
                    }
                    // May be -1; it is passed unchanged to formatPrice for every price below.
                    this.decimals = i3;
                    String str8 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1181"), i3);
                    String str9 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1178"), i3);
                    String str10 = TradeDataHelper.normalizePrice(str8);
                    String str11 = TradeDataHelper.normalizePrice(str9);
                    // The latest price's colour comes from comparing it with the previous close,
                    // and the previous close reuses that same colour.
                    this.priceColor = ColorUtil.getColor(str10, str11);
                    this.latestPrice = str10;
                    this.stockNameText.setText(localTradePacket.get(0, "1037"));
                    this.priceNowText.setText(str10);
                    this.priceNowText.setTextColor(this.priceColor);
                    this.priceBeforeText.setText(str11);
                    this.priceBeforeText.setTextColor(this.priceColor);
                    String str12 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1172"), i3);
                    // Limit prices and all ten book prices are coloured against the previous
                    // close, str11.
                    this.priceColor = ColorUtil.getColor(str12, str11);
                    this.priceRiseText.setText(str12);
                    this.priceRiseText.setTextColor(this.priceColor);
                    String str13 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1173"), i3);
                    this.priceColor = ColorUtil.getColor(str13, str11);
                    this.priceDropText.setText(str13);
                    this.priceDropText.setTextColor(this.priceColor);
                    String str14 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1156"), i3);
                    this.buy1PriceText.setText(str14);
                    this.buy1PriceText.setTextColor(ColorUtil.getColor(str14, str11));
                    String str15 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1167"), i3);
                    this.sell1PriceText.setText(str15);
                    this.sell1PriceText.setTextColor(ColorUtil.getColor(str15, str11));
                    String str16 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1157"), i3);
                    this.buy2PriceText.setText(str16);
                    this.buy2PriceText.setTextColor(ColorUtil.getColor(str16, str11));
                    String str17 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1168"), i3);
                    this.sell2PriceText.setText(str17);
                    this.sell2PriceText.setTextColor(ColorUtil.getColor(str17, str11));
                    String str18 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1158"), i3);
                    this.buy3PriceText.setText(str18);
                    this.buy3PriceText.setTextColor(ColorUtil.getColor(str18, str11));
                    String str19 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1169"), i3);
                    this.sell3PriceText.setText(str19);
                    this.sell3PriceText.setTextColor(ColorUtil.getColor(str19, str11));
                    String str20 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1160"), i3);
                    this.buy4PriceText.setText(str20);
                    this.buy4PriceText.setTextColor(ColorUtil.getColor(str20, str11));
                    String str21 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1170"), i3);
                    this.sell4PriceText.setText(str21);
                    this.sell4PriceText.setTextColor(ColorUtil.getColor(str21, str11));
                    String str22 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1161"), i3);
                    this.buy5PriceText.setText(str22);
                    this.buy5PriceText.setTextColor(ColorUtil.getColor(str22, str11));
                    String str23 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1171"), i3);
                    this.sell5PriceText.setText(str23);
                    this.sell5PriceText.setTextColor(ColorUtil.getColor(str23, str11));
                    this.buy1NumText.setText(localTradePacket.get(0, "1151"));
                    this.buy2NumText.setText(localTradePacket.get(0, "1152"));
                    this.buy3NumText.setText(localTradePacket.get(0, "1153"));
                    this.buy4NumText.setText(localTradePacket.get(0, "1154"));
                    this.buy5NumText.setText(localTradePacket.get(0, "1155"));
                    this.sell1NumText.setText(localTradePacket.get(0, "1162"));
                    this.sell2NumText.setText(localTradePacket.get(0, "1163"));
                    this.sell3NumText.setText(localTradePacket.get(0, "1164"));
                    this.sell4NumText.setText(localTradePacket.get(0, "1165"));
                    this.sell5NumText.setText(localTradePacket.get(0, "1166"));
                    // -1 is white, so the queue sizes are always white and never follow the price
                    // colour.
                    this.buy1NumText.setTextColor(-1);
                    this.buy2NumText.setTextColor(-1);
                    this.buy3NumText.setTextColor(-1);
                    this.buy4NumText.setTextColor(-1);
                    this.buy5NumText.setTextColor(-1);
                    this.sell1NumText.setTextColor(-1);
                    this.sell2NumText.setTextColor(-1);
                    this.sell3NumText.setTextColor(-1);
                    this.sell4NumText.setTextColor(-1);
                    this.sell5NumText.setTextColor(-1);
                    // The default price comes from the direction label, the best bid and ask, the
                    // latest price and the previous close.
                    if ((!this.priceLocked) && (this.autoFillCount == 0)) {
                        String str24 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1156"), i3);
                        String str25 = TradeDataHelper.formatPrice(localTradePacket.get(0, "1167"), i3);
                        String str26 = TradeDataHelper.getDefaultPrice(this.directionText, str24, str25, str10, str11);
                        // 按默认价格的小数位数生成价格步长的格式
                        int i4 = str26.indexOf(".");
                        if (i4 > 0) {
                            // Counts the digits after the point. "12.345" has its point at 2 and
                            // length 6, so 6 - 2 - 1 = 3 gives "0.000". "12." gives 0 and a
                            // leading ".5" fails the index test, so both fall back to "0.00".
                            int i8 = str26.length() - i4 - 1;
                            if (i8 > 0) {
                                this.priceStep = "0.";
                                for (int i9 = 0; i9 < i8; i9++) {
                                    this.priceStep = new StringBuilder(String.valueOf(this.priceStep)).append("0").toString();
                                }
                            } else {
                                this.priceStep = "0.00";
                            }
                        } else {
                            this.priceStep = "0.00";
                        }
                        this.priceEdit.setText(str26);
                        // Raising the count stops later quote replies from overwriting a price the
                        // user may have edited.
                        this.autoFillCount = (1 + this.autoFillCount);
                    }
                    break;
                }
                // Reached when the quote has no rows; it skips the loading reset.
                return;
            }
        // Only switch branches that break reach this line.
        this.loading = false;
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void destroy() {
        // The flag and the dropped reference are all that stop work here; the thread object itself
        // is not called.
        this.finished = true;
        this.refreshThread = null;
        System.gc();
    }

    @Override
    public final void netException() {
        // The pending request decides the toast. 11102 and 11110 mean a broken connection, and
        // 11116 tells the user to check today's orders, since the submission may have landed.
        if (this.loading)
            this.loading = false;
        switch (this.pendingRequest) {
        default:
            break;
        case 11102:
        case 11110:
            postToast("网络中断，请设置网络连接");
            break;
        case 11116:
            postToast("请求超时，请查询当日委托，确认是否成功提交 ");
            break;
        }
        this.pendingRequest = -1;
    }

    /**
     * Does nothing while stockCode is null, for example right after clearInput. The lookup reply
     * is read through pendingRequest 11102 and queriedMarketCode.
     */
    public final void queryCode() {
        if (this.stockCode != null) {
            this.queriedMarketCode = null;
            this.pendingRequest = 11102;
            TradePacket localTradePacket = TradeDataHelper.createRequest(1 == TradeLogin.accountMode ? "12938" : "12924").put("1036", this.stockCode).put("1022", "").put("1023", "").put("1206", "").put("1277", "").put("2315", "4").put("1972", this.pageKey == null ? "" : this.pageKey);
            TradeRequestItem[] localObject1 = { new TradeRequestItem(localTradePacket.getBytes()) };
            sendRequest(new NetworkRequest(localObject1, 0x5208, this.screenId), 2);
        }
    }

    /**
     * Depends on selectedAccount from showConfirmDialog. Request type 4 is what makes
     * handleResponse warn the user when the reply has no items. The boxes are read into locals and
     * lastEntrust before clearInput empties them.
     */
    public final void submitEntrust() {
        this.pendingRequest = 11116;
        String code = this.codeEdit.getText().toString();
        String price = this.priceEdit.getText().toString();
        String amount = this.amountEdit.getText().toString();
        TradePacket localTradePacket1 = TradeDataHelper.createRequest(1 == TradeLogin.accountMode ? "12512" : "12508").put("1021", this.selectedAccount[0]).put("1019", this.selectedAccount[1]).put("1036", code).put("1041", price).put("1040", amount);
        this.lastEntrust = null;
        this.lastEntrust = new String[3];
        this.lastEntrust[0] = code;
        this.lastEntrust[1] = price;
        this.lastEntrust[2] = amount;
        TradeRequestItem[] localObject2 = { new TradeRequestItem(localTradePacket1.getBytes()) };
        sendRequest(new NetworkRequest(localObject2, 0x5208, this.screenId), 4);
        clearInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the search screen and still falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            startScreen(SearchStockScreen.class); // 打开股票搜索页面
        // Key 4 is back. While a submission is pending, it shows a tip and returns false without
        // calling super, so the default back handling does not run.
        if (keyCode == 4)
            if (this.pendingRequest == 11116) {
                showTip("委托请求已发送，请查询当日委托，确认是否成功提交");
                return false;
            }
        
        return super.onKeyDown(keyCode, event);
    }
    // 把表格中选中行的内容填入申购输入框
    @Override
    public final void onTableRowSelected() {
        // Only rows inside the table's current range are used. The flag is raised before the boxes
        // change, so anything reading it during these setText calls sees a table fill, not typing.
        if (this.rowCount != 0) {
            int row = this.tableLayout.getSelectedRow(); // 行
            int count = this.tableLayout.getRowCount(); // 行数
            if (row >= 0 && row < count) {
                Hashtable localHashtable = this.tableLayout.getSelectedRowData();
                this.fillingFromTable = true;
                this.codeEdit.setText((String) localHashtable.get("1036"));
                this.stockNameText.setText((String) localHashtable.get("1037"));
                this.priceEdit.setText((String) localHashtable.get("1116"));
                selectAccountByCode((String) localHashtable.get("1021"));
                setCanNum((String) localHashtable.get("2323"), (String) localHashtable.get("6138"));
            }
        }
    }

    @Override
    public final void changePage(int paramInt) {
        // Mode 2 pages back by 10 rows from the first shown index, but not below 0. For example,
        // first index 25 gives startIndex 15, and first index 5 gives 0. Mode 3 pages forward from
        // the last shown index + 1, and only when the table has rows and reports more.
        if (paramInt == 2) {
            if (this.startIndex != 0) {
                resetRequest(this.requestTag);
                this.pageSize = 10;
                this.startIndex = (this.tableLayout.getFirstRowIndex() - this.pageSize) > 0 ? this.tableLayout.getFirstRowIndex() - this.pageSize : 0;
            }
        } else if ((paramInt == 3) && (this.tableLayout.getRows() != null) && (this.tableLayout.hasMoreRows())) {
            resetRequest(this.requestTag);
            this.startIndex = (1 + this.tableLayout.getLastRowIndex());
            this.pageSize = 10;
        }
        // Set for every mode, even when neither branch changed the start index; this method sends
        // no request itself.
        this.loading = true;
    }

    @Override
    public final void handleCommand(int paramInt) {
    }

    @Override
    public final void buildMenu(Menu paramMenu) {
    }

}
