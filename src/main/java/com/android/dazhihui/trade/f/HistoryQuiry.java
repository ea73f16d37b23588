/*
 * Shows one of several trading-account queries, chosen by the screen id in the launching intent,
 * as a paged table of rows fetched from the trade server. init picks the headers, field keys and
 * title for that id, sets up the layout and the default date range, and sends the first query.
 * search restarts from row 0 with the dates as typed, and onPageTurn moves the start row by 10
 * before sending again. handleResponse turns the reply packet into a grid of strings and colors
 * for the table and reopens the ready flag that gates search. The refreshPending and
 * timeoutPending flags carry a page request lost in a network drop through to a toast in
 * onRefresh.
 */
package com.android.dazhihui.trade.f;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.Packet;
import com.android.dazhihui.trade.data.Request;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.Calendar;

public class HistoryQuiry extends WindowsManager {
    /**
     * Read for screen 11152 only: "1" shows the currency row and sends the spinner's currency, and
     * "0" hides it. init calls equals on it for that screen, so it must be set before 11152 opens.
     */
    public static String multiCurrency;
    /**
     * Spinner entries; the selected index picks the entry that sendQuery maps to a currency code.
     */
    public static final String[] CURRENCIES = {"人民币", "美元", "港币"};
    LinearLayout searchLayout;
    private TableLayoutTrade table;
    private String startDate;
    private String endDate;
    private TextView startDateLabel;
    private TextView endDateLabel;
    EditText startDateEdit;
    EditText endDateEdit;
    private Button searchButton;
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;
    private CustomTitle titleBar;
    private TableRow currencyRow;
    private Spinner currencySpinner;
    private String title;
    /**
     * Gates search: cleared after a search sends its query, and set again when a reply with
     * request id 2 arrives or the network comes back.
     */
    private boolean ready;
    protected Packet lastPacket;
    /**
     * Taken from field "1972" of the first row of the last reply that had rows, and sent back only
     * in queries for 12924 and 12926 and their mode 1 ids.
     */
    private String requestIndex = "";
    /**
     * Starts at the shared trade page size, but any page turn sets it to 10 and nothing resets it,
     * so later searches also ask for 10 rows.
     */
    private int pageSize = Constants.tradePageSize;
    /**
     * Start row sent as field "1206"; lastPosition keeps the start of the page last shown, so
     * handleResponse can tell a forward turn from a backward one.
     */
    private int position = 0;
    private int lastPosition = 0;
    private byte flag = 1;
    private String[] headers = TradeLogin.newStockWinHeaders;
    private String[] keys = TradeLogin.newStockWinKeys;
    protected boolean firstLoad = true;
    protected int rowCount = 0;
    protected int offset = 0;
    protected int totalCount = 0;
    public String[][] tableData = null;
    public int[][] tableColors = null;
    int dateState = 0;
    /**
     * Shared by onCreateDialog for dialog ids 0 and 1.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);
    private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);
    /**
     * Set by onNetworkRestored and cleared by onRefresh once the timeout toast has shown.
     */
    private boolean timeoutPending = false;
    /**
     * Set after a page turn sends its query, and cleared when a reply with trade data gets past
     * every early return in handleResponse.
     */
    private boolean refreshPending = false;

    /**
     * Builds the request packet for the current screen id and sends it; every branch passes 2 to
     * sendRequest, and only replies with request id 2 fill the table. Screen ids not listed send
     * nothing.
     */
    private void sendQuery() {
        Packet packet;
        String num;
        switch (this.screenId) {
            case 11136:
            case 11142:
            case 11148:
            case 12024:
            case 12924:
            case 12926:
                num = String.valueOf(this.screenId);
                // Trade mode 1 uses its own request ids
                if (1 == TradeLogin.tradeMode && this.screenId == 11148) {
                    num = "12510";
                } else if (1 == TradeLogin.tradeMode && this.screenId == 12024) {
                    num = "12522";
                } else if (1 == TradeLogin.tradeMode && this.screenId == 12926) {
                    num = "12940";
                } else if (1 == TradeLogin.tradeMode && this.screenId == 12924) {
                    num = "12938";
                }
                // Dates go as "1022" and "1023", the start row as "1206" and the page size as
                // "1277". For 12926 init hides the date bar and never sets the dates, so they stay
                // null here and are sent as empty strings.
                packet = TradeDataHelper.newPacket(num).put("1022", this.startDate == null ? "" : this.startDate).put("1023", this.endDate == null ? "" : this.endDate).put("1206", this.position).put("1277", this.pageSize);
                // The test is on num, so both the mode 0 and the mode 1 id of each screen get the
                // extra fields.
                if (num.equals(String.valueOf(12926)) || num.equals("12940")) {
                    packet.put("6133", 0).put("2315", "4").put("1972", this.requestIndex == null ? "" : this.requestIndex);
                } else {
                    if (num.equals(String.valueOf(12924)) || num.equals("12938")) {
                        packet.put("1036", "").put("1972", this.requestIndex == null ? "" : this.requestIndex).put("2315", "4");
                    }
                }
                Request[] requestArr = new Request[]{new Request(packet.toBytes())};
                sendRequest(new NetworkRequest(requestArr, 21000, this.screenId), 2);
                return;
            case 11150:
                // Unlike the shared branch, the dates are put without a null check, and "1028" is
                // the number 0.
                packet = TradeDataHelper.newPacket(String.valueOf(this.screenId)).put("1022", this.startDate).put("1023", this.endDate).put("1206", this.position).put("1277", this.pageSize).put("1028", 0);
                Request[] requestArr5 = new Request[]{new Request(packet.toBytes())};
                sendRequest(new NetworkRequest(requestArr5, 21000, this.screenId), 2);
                return;
            case 11152:
                // With multiCurrency other than "1" the code stays 9 and the spinner is ignored.
                int i = 9;
                if ("1".equals(multiCurrency)) {
                    int selectedItemPosition = this.currencySpinner.getSelectedItemPosition();
                    i = TradeDataHelper.currencyCode(CURRENCIES[selectedItemPosition]);
                }
                // The currency code goes into "1028" as text, built from the int.
                packet = TradeDataHelper.newPacket(String.valueOf(this.screenId)).put("1022", this.startDate).put("1023", this.endDate).put("1206", this.position).put("1277", this.pageSize).put("1028", new StringBuilder(String.valueOf(i)).toString());
                Request[] requestArr6 = new Request[]{new Request(packet.toBytes())};
                sendRequest(new NetworkRequest(requestArr6, 21000, this.screenId), 2);
                return;
            case 12556:
                // This quota query sends a bare packet with no dates or paging. In any trade mode
                // other than 0 or 1 nothing is sent, so no reply reopens ready.
                if (TradeLogin.tradeMode == 0) {
                    packet = TradeDataHelper.newPacket("12556");
                    Request[] requestArr7 = new Request[]{new Request(packet.toBytes())};
                    sendRequest(new NetworkRequest(requestArr7, 21000, this.screenId), 2);
                    return;
                } else if (1 == TradeLogin.tradeMode) {
                    packet = TradeDataHelper.newPacket("12558");
                    Request[] requestArr42 = new Request[]{new Request(packet.toBytes())};
                    sendRequest(new NetworkRequest(requestArr42, 21000, this.screenId), 2);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The stored month is zero-based, as DatePickerDialog gives it, so 1 is added: month 0 and day
     * 5 are written as "01" and "05".
     */
    static void updateStartDateText(HistoryQuiry quiry) {
        quiry.startDateEdit.setText(new StringBuilder().append(twoDigits(quiry.startYear)).append(twoDigits(quiry.startMonth + 1)).append(twoDigits(quiry.startDay)));
    }

    static void updateEndDateText(HistoryQuiry quiry) {
        quiry.endDateEdit.setText(new StringBuilder().append(twoDigits(quiry.endYear)).append(twoDigits(quiry.endMonth + 1)).append(twoDigits(quiry.endDay)));
    }

    /**
     * Pads 0 to 9 with one leading zero, so 7 gives "07"; 12, or a four-digit year, passes through
     * unchanged.
     */
    static String twoDigits(int i) {
        return i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    /**
     * Ignored while a reply is outstanding. Both positions go back to 0, so handleResponse treats
     * the reply as a fresh first page and calls neither page hook.
     */
    public final void search() {
        if (this.ready) {
            this.position = 0;
            this.lastPosition = 0;
            this.table.clearData();
            this.table.resetScroll();
            this.table.postInvalidate();
            this.startDate = this.startDateEdit.getText().toString();
            this.endDate = this.endDateEdit.getText().toString();
            sendQuery();
            this.ready = false;
        }
    }

    @Override
    public final void init() {
        // The launching intent must carry extras with "screenId"; every later switch keys on it.
        this.screenId = getIntent().getExtras().getInt("screenId");
        // For the screens that depend on trade mode, a mode other than 0 or 1 keeps the field
        // defaults, and an unknown id also leaves title null.
        switch (this.screenId) {
            case 11136:
                this.headers = TradeLogin.historyEntrustHeaders;
                this.keys = TradeLogin.historyEntrustKeys;
                this.title = "历史委托";
                break;
            case 11142:
                this.headers = TradeLogin.historyDealHeaders;
                this.keys = TradeLogin.historyDealKeys;
                this.title = "历史成交";
                break;
            case 11148:
                if (TradeLogin.tradeMode == 0) {
                    this.headers = TradeLogin.newStockNumberHeaders;
                    this.keys = TradeLogin.newStockNumberKeys;
                } else if (1 == TradeLogin.tradeMode) {
                    this.headers = TradeLogin.newStockNumberHeadersType1;
                    this.keys = TradeLogin.newStockNumberKeysType1;
                }
                this.title = "新股配号";
                break;
            case 11150:
                this.headers = TradeLogin.fundFlowHeaders;
                this.keys = TradeLogin.fundFlowKeys;
                this.title = "资金流水";
                break;
            case 11152:
                this.headers = TradeLogin.deliveryHeaders;
                this.keys = TradeLogin.deliveryKeys;
                this.title = "交割单";
                break;
            case 12024:
                if (TradeLogin.tradeMode == 0) {
                    this.headers = TradeLogin.newStockWinHeaders;
                    this.keys = TradeLogin.newStockWinKeys;
                } else if (1 == TradeLogin.tradeMode) {
                    this.headers = TradeLogin.newStockWinHeadersType1;
                    this.keys = TradeLogin.newStockWinKeysType1;
                }
                this.title = "新股中签";
                break;
            case 12556:
                if (TradeLogin.tradeMode == 0) {
                    this.headers = TradeLogin.subscribeQuotaHeaders;
                    this.keys = TradeLogin.subscribeQuotaKeys;
                } else if (1 == TradeLogin.tradeMode) {
                    this.headers = TradeLogin.subscribeQuotaHeadersType1;
                    this.keys = TradeLogin.subscribeQuotaKeysType1;
                }
                this.title = "新股申购额度查询";
                break;
            case 12924:
                if (TradeLogin.tradeMode == 0) {
                    this.headers = TradeLogin.newStockCalendarHeaders;
                    this.keys = TradeLogin.newStockCalendarKeys;
                } else if (1 == TradeLogin.tradeMode) {
                    this.headers = TradeLogin.newStockCalendarHeadersType1;
                    this.keys = TradeLogin.newStockCalendarKeysType1;
                }
                this.title = "新股日历查询";
                break;
            case 12926:
                if (TradeLogin.tradeMode == 0) {
                    this.headers = TradeLogin.newStockInfoHeaders;
                    this.keys = TradeLogin.newStockInfoKeys;
                } else if (1 == TradeLogin.tradeMode) {
                    this.headers = TradeLogin.newStockInfoHeadersType1;
                    this.keys = TradeLogin.newStockInfoKeysType1;
                }
                this.title = "新股认购信息查询";
                break;
            default:
                break;
        }
        setContentView(R.layout.trade_entrustable_history);
        this.titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
        this.titleBar.setTitleText(this.title);
        this.searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.table = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout_h);
        this.currencyRow = (TableRow) findViewById(R.id.selectCurrency);
        this.currencySpinner = (Spinner) findViewById(R.id.currencySpinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CURRENCIES);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.currencySpinner.setAdapter(arrayAdapter);
        this.currencySpinner.setOnItemSelectedListener(new CurrencySelectedListener(this));
        // Visibility 0 shows the row and 8 removes it from the layout; any other value of
        // multiCurrency leaves the layout's own setting.
        switch (this.screenId) {
            case 11152:
                if (multiCurrency.equals("1")) {
                    this.currencyRow.setVisibility(0);
                    break;
                } else if (multiCurrency.equals("0")) {
                    this.currencyRow.setVisibility(8);
                    break;
                }
                break;
            default:
                break;
        }
        this.table.clearData();
        // Falls back to one empty column, so headers[0] below and the grid sizing in
        // handleResponse never see an empty array.
        if (this.headers == null || this.headers.length == 0) {
            this.headers = new String[]{""};
        }
        this.table.setHeaders(this.headers);
        this.table.initColumns();
        this.table.setFirstColumn(this.headers[0]);
        this.table.layoutHeader();
        this.startDateLabel = (TextView) findViewById(R.id.sd_btn);
        this.endDateLabel = (TextView) findViewById(R.id.ed_btn);
        this.startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        this.endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        this.searchButton = (Button) findViewById(R.id.historysearch_button1);
        // These two screens take no dates: the bar is hidden, no date listeners are attached, and
        // the date fields stay unset.
        if (this.screenId == 12556 || this.screenId == 12926) {
            this.searchLayout.setVisibility(8);
        } else {
            // dateState 0 fills the default range: 12924 looks forward, from dateFromToday(0) to
            // dateFromToday(30), and other screens use the helper's defaults. Any other value
            // keeps what the edit fields already hold.
            if (this.dateState == 0) {
                if (this.screenId == 12924) {
                    this.startDate = TradeDataHelper.dateFromToday(0);
                    this.endDate = TradeDataHelper.dateFromToday(30);
                } else {
                    this.startDate = TradeDataHelper.defaultStartDate();
                    this.endDate = TradeDataHelper.defaultEndDate();
                }
                this.startDateEdit.setText(this.startDate);
                this.endDateEdit.setText(this.endDate);
            } else {
                this.startDate = this.startDateEdit.getText().toString();
                this.endDate = this.endDateEdit.getText().toString();
            }
            this.startDateEdit.setOnClickListener(new StartDateClickListener(this));
            this.endDateEdit.setOnClickListener(new EndDateClickListener(this));
            this.searchButton.setOnClickListener(new SearchClickListener(this));
            // Date text has the form yyyyMMdd
            this.startYear = Integer.valueOf(this.startDateEdit.getText().toString().substring(0, 4));
            // Chars 4 and 5 hold the month, so "03" gives startMonth 2, the zero-based month the
            // picker expects.
            this.startMonth = Integer.valueOf(this.startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            this.startDay = Integer.valueOf(this.startDateEdit.getText().toString().substring(6, 8));
            // The end picker opens at today's date, read with Calendar fields 1, 2 and 5 (year,
            // month, day), not at the end date text, so for 12924 it does not start 30 days ahead.
            Calendar instance = Calendar.getInstance();
            this.endYear = instance.get(1);
            this.endMonth = instance.get(2);
            this.endDay = instance.get(5);
        }
        // The first query is sent for every screen, including the ones without a date bar.
        sendQuery();
    }

    @Override
    public final void onMenuItem(int i) {
        switch (i) {
            // The only handled menu item opens the detail view of the selected row.
            case R.id.bargaintableh_menuitem1:
                showSelectedDetail();
                return;
            default:
                return;
        }
    }

    @Override
    public final void setupMenu(Menu menu) {
    }

    @Override
    public final void handleTouch(MotionEvent event) {
    }

    /**
     * The loading indicator ends first, whatever the reply. Request id -1369 is ignored outright;
     * a null payload gives a retry toast; only id 2 fills the table.
     */
    @Override
    public final void handleResponse(NetworkResponse response) {
        TableLayoutTrade.endLoading();
        Request[] requests = response.getTradeData();
        if (response.getRequestId() != -1369) {
            if (requests == null) {
                Toast toast = Toast.makeText(this, "\u3000\u3000连接失败，请重试!", 0);
                toast.setGravity(17, 0, 0);
                toast.show();
            } else {
                if (response.getRequestId() == 2) {
                    this.ready = true;
                    if (requests == null) {
                        Toast toast = Toast.makeText(this, "\u3000\u3000连接失败，请重试!", 0);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    }
                    Packet packet = Packet.parse(requests[0].getData());
                    // A failed packet shows its own message; this and the empty case below return
                    // early, leaving refreshPending as it was.
                    if (!packet.isSuccess()) {
                        showMessage(packet.getMessage());
                        return;
                    }
                    this.rowCount = packet.getRowCount();
                    if (this.rowCount == 0) {
                        this.table.setEmptyText("-无记录-");
                        this.table.postInvalidate();
                        return;
                    }
                    // The grid is rows by header count. A cell that cannot be read, whether from a
                    // key index past the end of keys or a null value hitting trim, becomes "-".
                    int[] dataSize = {this.rowCount, this.headers.length};
                    this.tableData = (String[][]) Array.newInstance(String.class, dataSize);
                    int[] colorSize = {this.rowCount, this.headers.length};
                    this.tableColors = (int[][]) Array.newInstance(int.class, colorSize);
                    if (this.rowCount > 0) {
                        // "1972" from the first row is kept for the next 12924 or 12926 query, and
                        // "1289" gives the total row count for the table.
                        this.requestIndex = packet.getString(0, "1972");
                        this.totalCount = packet.getInt("1289");
                        int[] rowSize = {this.rowCount, this.headers.length};
                        this.tableData = (String[][]) Array.newInstance(String.class, rowSize);
                        for (int row = 0; row < this.rowCount; row++) {
                            for (int col = 0; col < this.headers.length; col++) {
                                try {
                                    this.tableData[row][col] = packet.getString(row, this.keys[col]).trim();
                                } catch (Exception e) {
                                    this.tableData[row][col] = "-";
                                }
                            }
                        }
                        this.lastPacket = packet;
                        // Each cell is colored by its column index alone, so every row gets the
                        // same color pattern.
                        for (int row = 0; row < this.rowCount; row++) {
                            this.tableColors[row][0] = TradeDataHelper.columnColor(0);
                            for (int col = 1; col < this.headers.length; col++) {
                                this.tableColors[row][col] = TradeDataHelper.columnColor(col);
                            }
                        }
                        this.table.setTotalCount(this.totalCount);
                        // The table numbers rows from the requested start. For example, position
                        // 20 makes the first row shown index 20.
                        this.table.setStartIndex(this.position);
                        this.table.setKeys(this.keys);
                        this.table.setData(this.tableData, this.tableColors);
                        this.table.refreshData();
                        // A larger position than last time calls the next-page hook, but only when
                        // the table holds at least 50 rows; a smaller one calls the previous-page
                        // hook; an equal one calls neither. With lastIndex 19, a forward turn
                        // sends position 20, which is more than 0.
                        if (this.position != this.lastPosition) {
                            if (this.position > this.lastPosition) {
                                if (this.table.getRowCount() >= 50) {
                                    this.table.onNextPageLoaded();
                                }
                            } else {
                                this.table.onPrevPageLoaded();
                            }
                        }
                        this.lastPosition = this.position;
                    }
                }
                this.refreshPending = false;
            }
        }
    }

    /**
     * The timeout toast shows once per restored-network event, then the flag clears; the table is
     * redrawn on every call.
     */
    @Override
    public final void onRefresh() {
        if (this.timeoutPending) {
            Toast toast = Toast.makeText(this, "  网络连接超时请重试......", 0);
            toast.setGravity(17, 0, 0);
            toast.show();
            this.timeoutPending = false;
        }
        if (this.table != null) {
            this.table.postInvalidate();
        }
    }

    @Override
    public final void onClose() {
    }

    /**
     * A page turn still waiting becomes a timeout notice for the next onRefresh. ready is reopened
     * so the user can search again even though no reply came.
     */
    @Override
    public final void onNetworkRestored() {
        if (this.refreshPending) {
            this.timeoutPending = true;
            this.refreshPending = false;
        }
        if (!this.ready) {
            this.ready = true;
        }
    }

    @Override
    public final void onPageTurn(int i) {
        // 2 turns to the previous page, 3 to the next one
        if (i == 2) {
            // Nothing happens on the first page. pageSize is set before the new position is worked
            // out, so the step back is always 10 rows: firstIndex 25 gives 15, and firstIndex 6 is
            // clamped to 0.
            if (this.position != 0) {
                cancelRequest(this.pendingRequest);
                this.pageSize = 10;
                this.position = this.table.getFirstIndex() - this.pageSize > 0 ? this.table.getFirstIndex() - this.pageSize : 0;
                sendQuery();
                this.refreshPending = true;
            }
        } else if (i == 3 && this.table.getRows() != null && this.table.hasMore()) {
            cancelRequest(this.pendingRequest);
            this.position = this.table.getLastIndex() + 1;
            this.pageSize = 10;
            sendQuery();
            // Set only when a request was sent.
            this.refreshPending = true;
        }
    }

    /**
     * 0 means both dates are required, 1 means a date is incomplete, and any other value means the
     * start is later than the end.
     */
    public final void showDateError(int i) {
        if (i == 0) {
            showMessage("\u3000\u3000起始日期和结束日期都必须填写。");
        } else if (i == 1) {
            showMessage("\u3000\u3000起始日期、结束日期未填写完整。");
        } else {
            showMessage("\u3000\u3000起始日期,不能比结束日期晚。");
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        DatePickerDialog dialog;
        switch (i) {
            case 0:
                dialog = new DatePickerDialog(this, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                dialog.setTitle("请选择开始日期");
                break;
            case 1:
                dialog = new DatePickerDialog(this, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                dialog.setTitle("请选择结束日期");
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // 84 is the search key
        if (i == 84) {
            startScreen(SearchStockScreen.class);
        }
        // The event always goes on to the base class, so the search screen opens as well as the
        // default key handling.
        return super.onKeyDown(i, event);
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent event) {
        return super.onKeyUp(i, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events unconsumed here.
        return false;
    }

    @Override
    public final boolean isAutoRefresh() {
        // New data comes only from init, search and onPageTurn.
        return false;
    }

    @Override
    public final void showSelectedDetail() {
        if (this.rowCount != 0) {
            int h = this.table.getSelectedIndex();
            int l = this.table.getRowCount();
            if (h >= 0 && h < l) {
                String[] strArr = (String[]) this.table.getRows().get(h);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < strArr.length; i++) {
                    String str = strArr[i];
                    if (str == null) {
                        str = "-";
                    }
                    stringBuffer.append("\n").append(this.headers[i]).append(": ").append(str);
                }
                Bundle bundle = new Bundle();
                bundle.putString("str", stringBuffer.toString());
                startScreen(TradeText.class, bundle);
            }
        }
    }
}
