/*
 * Shows a paged, server-fed table of records for one of several trade function ids passed in the
 * launching intent, and lets the user act on a row. init reads the intent extras, takes column
 * titles and field keys from a dictionary chosen by the id, and wires up the table, an optional
 * date-range bar and an optional code search. onResume calls refreshList, which resets paging and
 * calls requestList; requestList builds a request whose fields depend on the id and flags.
 * handleResponse turns the reply into table rows, tracks whether more pages exist, and may jump
 * straight to signing. Row taps lead to a detail popup, a confirm dialog or an operate dialog,
 * whose confirm sends one of four action requests, and a successful action reply reloads the list.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSharedState;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * All query state lives in fields shared by the listeners. selectedIndex and selectedRow are set
 * on each row tap and read later by the dialogs and request builders. pageSize and rowOffset set
 * the window of the next page sent by requestList.
 */
public class CashBaoQuirys extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Date picker state for the end date. endMonth is zero-based, as DatePicker and Calendar give
     * it, so one is added before it is written into the text field.
     */
    private int endDay;
    private int endMonth;
    private int endYear;
    /**
     * End of the range, sent as field 1023 by the dated queries. init parses these boxes as a
     * four-digit year, two-digit month and two-digit day, and the search button re-reads it from
     * the edit box.
     */
    String endDate;
    EditText endDateEdit;
    /**
     * Row object from the last tap. showConfirmDialog reads its values array directly, in column
     * order, to fill the confirm list.
     */
    TableLayoutGroup.TableRow2 selectedRow;
    /**
     * Comes from extra isggtopen. It changes the 1026 value of the 12376 query, sends a one-row
     * reply straight to signing, and is passed on to the signing screen.
     */
    private boolean ggtOpen;
    /**
     * When set, the date-range bar is shown and the default start date comes from
     * TradeSession.getDate(-6) instead of the current date.
     */
    private boolean historyMark;
    private Button newReserveButton;
    /**
     * Used only by the 12376 query: with GGT open, 0 selects 1026 "0" before shSzType is looked
     * at; under flag 8665, 0 gives "0" and anything else gives "".
     */
    private int protocolType;
    /**
     * Handle of the last 12008 action request. handleResponse compares handles by identity to
     * route a reply.
     */
    TradeRequest2 repurchaseRequest;
    /**
     * Used only when GGT is open and protocolType is not 0: 0 sends 1026 "4" and 1 sends "9" in
     * the 12376 query. It is also forwarded to the signing screen.
     */
    private int shSzType;
    /**
     * Stores the picked start date and writes it back to the box as eight digits. The zero-based
     * month gets one added, so month index 0 and day 5 append "01" and "05" after the four-digit
     * year.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker _view, int year, int monthOfYear, int dayOfMonth) {
            // The stored parts are what onCreateDialog passes to a new start picker.
            CashBaoQuirys.this.startYear = year;
            CashBaoQuirys.this.startMonth = monthOfYear;
            CashBaoQuirys.this.startDay = dayOfMonth;
            CashBaoQuirys.this.startDateEdit.setText(new StringBuilder().append(CashBaoQuirys.padDate(CashBaoQuirys.this.startYear)).append(CashBaoQuirys.padDate(CashBaoQuirys.this.startMonth + 1)).append(CashBaoQuirys.padDate(CashBaoQuirys.this.startDay)));
        }
    };
    /**
     * Mirror of the start listener for the end box and the end picker fields.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker _view, int year, int monthOfYear, int dayOfMonth) {
            CashBaoQuirys.this.endYear = year;
            CashBaoQuirys.this.endMonth = monthOfYear;
            CashBaoQuirys.this.endDay = dayOfMonth;
            CashBaoQuirys.this.endDateEdit.setText(new StringBuilder().append(CashBaoQuirys.padDate(CashBaoQuirys.this.endYear)).append(CashBaoQuirys.padDate(CashBaoQuirys.this.endMonth + 1)).append(CashBaoQuirys.padDate(CashBaoQuirys.this.endDay)));
        }
    };

    public CashBaoQuirys() {
    }

    /**
     * Counts search taps that pass the date checks. init reads it only to choose between writing
     * default dates into the boxes (zero) and reading the boxes back.
     */
    int searchCount = 0;
    EditText codeEdit;
    private Button codeSearchButton;
    /**
     * Text typed in the code box. The 12382 query sends it as 6002 when code search is on; it
     * stays empty until the code search button is pressed.
     */
    String codeQuery = "";
    /**
     * Optional value from extra str1026. When non-blank, it is put as 1026 after the value chosen
     * for the 12376 and 12382 queries.
     */
    private String value1026 = null;
    private Button searchButton;
    private LinearLayout dateLayout;
    private int startYear;
    private int startMonth;
    private int startDay;
    private DzhHeader header;
    private boolean cancelMark;
    private boolean codeQueryMark;
    private boolean otcSign;
    /**
     * Sent as 6002, together with 1026 "4", by the 12382 query when AppConfig.isSpecialFlag()
     * holds and idType is "2". It becomes the empty string when the extra is missing.
     */
    private String codeMark;
    /**
     * When non-null, the 12382 query puts it as 6002 after any earlier 6002 value. handleResponse
     * opens signing when the first returned row's 1090 cell equals it.
     */
    private String appropriatenessCode;
    private boolean xwrSign;
    /**
     * Handle of the latest list query. Replies, errors and timeouts are compared with it by
     * identity, so a reply to an older query is not treated as the list.
     */
    private TradeRequest2 queryRequest;
    /**
     * Handles of the 12306, 12312 and 12316 action requests; the 12316 handle is stored in
     * reserveRequest by sendCancelRequest. A success reply to any of them shows cell 1208 and
     * reloads the list.
     */
    TradeRequest2 fundRequest;
    TradeRequest2 cancelRequest;
    private TradeRequest2 reserveRequest;
    /**
     * Built on the first detail view and reused afterwards. detailValueViews keeps its value
     * cells, so later views only rewrite their text.
     */
    private SelfPopwindow detailPopup;
    private CustomTextView[] detailValueViews;
    /**
     * Table whose data model size bounds selectedIndex in every dialog, and whose row count
     * onLoadMore passes in as the next offset.
     */
    TableLayoutGroup entrustTable;
    LinearLayout searchLayout;
    String startDate;
    EditText startDateEdit;
    /**
     * Title from extra name_Mark. It is shown in the header and dialogs, and is compared with
     * resource strings to choose the signing behaviour in onRowClick and goToSign.
     */
    String titleText;
    /**
     * Becomes true when a list response arrives or the list query fails, and is cleared when the
     * search button issues a new query. While a query is still in flight, further taps on search
     * only bump searchCount.
     */
    boolean pendingQuery;
    /**
     * Id from extra id_Mark. It chooses the dictionary, the request that requestList builds and
     * what a row tap does.
     */
    int functionId;
    /**
     * From extra trade_trade. The value 12316 makes every row tap open showConfirmDialog, and
     * every confirm call sendCancelRequest, whatever functionId is.
     */
    int tradeType;
    /**
     * Stores the second argument of onRowClick (named col), which is then used as a row index. The
     * dialogs check it against getDataModel().size() and pass it to getRowData, and handleResponse
     * sets it to rowOffset before opening signing on its own.
     */
    int selectedIndex;
    /**
     * From extra mark_type, default 0. The value 1 turns 12300 taps into confirm and 12314 taps
     * into the operate dialog, and shows the new-reservation button and menu for 12314.
     */
    int markType;
    /**
     * From extra id_type, "0" when absent. With "2", a one-row reply opens signing and, under the
     * special flag, the 12382 query gets extra fields. With "1", OtcSharedState.sharedText is set
     * when a row is already signed.
     */
    String idType;
    /**
     * Column titles and matching response field keys, taken from rows 0 and 1 of the dictionary
     * loaded in init. Index j of one pairs with index j of the other in the table, the detail
     * popup and the dialogs.
     */
    private String[] headerColumns;
    private String[] fieldNames;
    /**
     * Used only when the server reports a total of -1. It is true when the last page came back
     * full, so scrolling asks for another page.
     */
    boolean canLoadMore;
    /**
     * Rows per request, sent as 1277 by the dated queries: 20 for the first page or a refresh, 10
     * for each later page.
     */
    int pageSize = 20;
    /**
     * Start row of the next page, sent as 1206. handleResponse also uses it as the table position
     * where the new rows are inserted and the result is saved.
     */
    int rowOffset = 0;
    protected boolean autoLoad = true;
    /**
     * Rows in the most recent list reply; zero with an empty table shows the no-record background.
     */
    protected int recordCount = 0;
    protected int loadedCount = 0;
    /**
     * Total rows reported in field 1289 of the last reply. The value -1 means unknown, and then
     * canLoadMore decides paging.
     */
    protected int totalCount = -1;
    public String[][] tableData = null;
    public int[][] tableColors = null;

    /**
     * Reads every extra before building views, because the dictionary choice needs functionId and
     * the table header needs headerColumns. The list is not requested here; onResume requests it.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_query);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.functionId = extras.getInt("id_Mark");
        this.titleText = extras.getString("name_Mark");
        this.idType = extras.getString("id_type");
        // A missing id_type becomes "0", so the later equals calls on idType always have a
        // receiver.
        if (this.idType == null) {
            this.idType = "0";
        }
        this.codeMark = extras.getString("code_mark");
        if (this.codeMark == null) {
            this.codeMark = "";
        }
        this.appropriatenessCode = extras.getString("approriateness_code_mark");
        this.cancelMark = extras.getBoolean("cancel_Mark", false);
        this.historyMark = extras.getBoolean("History_Mark", false);
        this.codeQueryMark = extras.getBoolean("Code_query_Mark", false);
        this.markType = extras.getInt("mark_type", 0);
        this.tradeType = extras.getInt("trade_trade");
        this.ggtOpen = extras.getBoolean("isggtopen", false);
        this.shSzType = extras.getInt("sh_sz_type");
        this.protocolType = extras.getInt("protocoltype");
        this.xwrSign = extras.getBoolean("isxwrsign", false);
        this.value1026 = extras.getString("str1026");
        this.otcSign = extras.getBoolean("otc_sign", false);
        // Each id loads the dictionary whose key is the id plus one, except 12316, which shares
        // 12315 with 12314. Row 0 gives the column titles and row 1 the response field keys.
        switch (this.functionId) {
            case 12294:
                String[][] data12295 = DictionaryLoader.loadDictionary("12295");
                this.headerColumns = data12295[0];
                this.fieldNames = data12295[1];
                break;
            case 12298:
                String[][] data12299 = DictionaryLoader.loadDictionary("12299");
                this.headerColumns = data12299[0];
                this.fieldNames = data12299[1];
                break;
            case 12300:
                String[][] data12301 = DictionaryLoader.loadDictionary("12301");
                this.headerColumns = data12301[0];
                this.fieldNames = data12301[1];
                break;
            case 12302:
                String[][] data12303 = DictionaryLoader.loadDictionary("12303");
                this.headerColumns = data12303[0];
                this.fieldNames = data12303[1];
                break;
            case 12310:
                String[][] data12311 = DictionaryLoader.loadDictionary("12311");
                this.headerColumns = data12311[0];
                this.fieldNames = data12311[1];
                break;
            case 12314:
            case 12316:
                String[][] data12315 = DictionaryLoader.loadDictionary("12315");
                this.headerColumns = data12315[0];
                this.fieldNames = data12315[1];
                break;
            case 12376:
                String[][] data12377 = DictionaryLoader.loadDictionary("12377");
                this.headerColumns = data12377[0];
                this.fieldNames = data12377[1];
                break;
            case 12382:
                String[][] data12383 = DictionaryLoader.loadDictionary("12383");
                this.headerColumns = data12383[0];
                this.fieldNames = data12383[1];
                break;
            case 12454:
                String[][] data12455 = DictionaryLoader.loadDictionary("12455");
                this.headerColumns = data12455[0];
                this.fieldNames = data12455[1];
                break;
            case 12456:
                String[][] data12457 = DictionaryLoader.loadDictionary("12457");
                this.headerColumns = data12457[0];
                this.fieldNames = data12457[1];
                break;
            case 12520:
                String[][] data12521 = DictionaryLoader.loadDictionary("12521");
                this.headerColumns = data12521[0];
                this.fieldNames = data12521[1];
                break;
            case 12976:
                String[][] data12977 = DictionaryLoader.loadDictionary("12977");
                this.headerColumns = data12977[0];
                this.fieldNames = data12977[1];
                break;
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // For this function the title is centered with equal side margins (the header is a row:
        // the title takes the width left).
        if (this.functionId == 12382) {
            // Center the header title with side margins
            DzhHeader titleHeader = this.header;
            titleHeader.getTitleView().setGravity(android.view.Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            params.gravity = android.view.Gravity.CENTER;
            Resources resources = titleHeader.getResources();
            params.setMargins((int) resources.getDimension(R.dimen.dip60), 0,
                    (int) resources.getDimension(R.dimen.dip60), 0);
            titleHeader.getTitleView().setLayoutParams(params);
        }
        // Passing this activity as both listeners means configureHeader supplies the title and
        // onHeaderClick handles taps.
        this.header.setup(this, this);
        this.searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.entrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        // The columns come from the dictionary, so headerColumns must already be set when this
        // runs.
        this.entrustTable.setHeaderColumn(this.headerColumns);
        this.entrustTable.setPullDownLoading(false);
        this.entrustTable.setColumnClickable(null);
        this.entrustTable.setContinuousLoading(true);
        this.entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.entrustTable.setDrawHeaderSeparateLine(false);
        this.entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.entrustTable.setLeftPadding(25);
        this.entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // onLoadMore gets the number of rows the table already holds and uses it as the next
        // rowOffset. With an unknown total (-1) it loads only when canLoadMore is set; with a
        // known total it stops once that many rows are present. For example, a total of 35 with 20
        // rows shown asks for 10 rows at offset 20.
        this.entrustTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public final void onLoadMore(int totalCount) {
                if (CashBaoQuirys.this.totalCount == -1) {
                    if (!CashBaoQuirys.this.canLoadMore) {
                        CashBaoQuirys.this.entrustTable.finishLoading();
                        return;
                    }
                    // Later pages are 10 rows; refreshList and onRefresh set it back to 20.
                    CashBaoQuirys.this.pageSize = 10;
                    CashBaoQuirys.this.rowOffset = totalCount;
                    CashBaoQuirys.this.requestList(false);
                    return;
                }
                if (totalCount >= CashBaoQuirys.this.totalCount) {
                    CashBaoQuirys.this.entrustTable.finishLoading();
                    return;
                }
                CashBaoQuirys.this.pageSize = 10;
                CashBaoQuirys.this.rowOffset = totalCount;
                CashBaoQuirys.this.requestList(false);
            }

            // Asks again for a 20-row page from offset 0 without clearing the table first. The
            // reply is handed to refreshData at offset 0.
            @Override
            public final void onRefresh() {
                CashBaoQuirys.this.pageSize = 20;
                CashBaoQuirys.this.rowOffset = 0;
                CashBaoQuirys.this.requestList(false);
            }
        });
        // Records the tapped position and row, then picks an action. tradeType 12316 always
        // confirms. Otherwise functionId chooses among the confirm dialog, the operate dialog, an
        // agreement-signing dialog, a summary dialog of fixed row fields for 12520, or the detail
        // popup for any other id.
        this.entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public final void onRowClick(TableLayoutGroup.TableRow2 currentRow, int col) {
                CashBaoQuirys.this.selectedIndex = col;
                // The row object is kept because showConfirmDialog lists its displayed values.
                CashBaoQuirys.this.selectedRow = currentRow;
                if (CashBaoQuirys.this.tradeType == 12316) {
                    CashBaoQuirys.this.showConfirmDialog();
                    return;
                }
                // For 12300 and 12314, markType 1 enables the action dialogs; any other markType
                // only shows details.
                switch (CashBaoQuirys.this.functionId) {
                    case 12300:
                        if (CashBaoQuirys.this.markType == 1) {
                            CashBaoQuirys.this.showConfirmDialog();
                            return;
                        } else {
                            CashBaoQuirys.this.showDetailPopup();
                            return;
                        }
                    case 12314:
                        if (CashBaoQuirys.this.markType == 1) {
                            CashBaoQuirys.this.showOperateDialog();
                            return;
                        } else {
                            CashBaoQuirys.this.showDetailPopup();
                            return;
                        }
                    case 12316:
                        CashBaoQuirys.this.showConfirmDialog();
                        return;
                    case 12376:
                        CashBaoQuirys.this.showConfirmDialog();
                        return;
                    case 12382:
                        // Only flag 8661 with the financial-agreement title takes the in-place
                        // dialog below. Every other 12382 tap goes through showConfirmDialog,
                        // which makes the same already-signed check on 1863.
                        if (AppConfig.getFlag() != 8661 || !CashBaoQuirys.this.titleText.equals(CashBaoQuirys.this.getResources().getString(R.string.TradeMenu_FinancialAgreement))) {
                            CashBaoQuirys.this.showConfirmDialog();
                            return;
                        }
                        // A null row makes the tap do nothing.
                        Hashtable<String, String> pushData = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                        if (pushData != null) {
                            // Field 1863 equal to "1" marks the row as already signed, so a
                            // message is shown instead of a dialog. For idType "1",
                            // OtcSharedState.sharedText is also set to "1".
                            if (Functions.nonNull(pushData.get("1863")).equals("1")) {
                                if (CashBaoQuirys.this.idType.equals("1")) {
                                    OtcSharedState.sharedText = "1";
                                }
                                CashBaoQuirys.this.promptTrade("\t\t已签署");
                                return;
                            }
                            BaseDialog dialog = new BaseDialog();
                            dialog.setTitle(CashBaoQuirys.this.getString(R.string.warn));
                            // The prompt names the row's 1090 value.
                            dialog.content = "您确定签署" + pushData.get("1090") + "协议吗？";
                            dialog.setCancelable(false);
                            // This listener repeats the dispatch used by showConfirmDialog. Here
                            // functionId is 12382, and tradeType cannot be 12316 because that case
                            // returned earlier, so confirming always reaches goToSign.
                            dialog.setConfirmButton(CashBaoQuirys.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    if (CashBaoQuirys.this.tradeType == 12316) {
                                        CashBaoQuirys.this.sendCancelRequest();
                                        return;
                                    }
                                    switch (CashBaoQuirys.this.functionId) {
                                        case 12300:
                                            Hashtable<String, String> data = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                                            String fundCode = Functions.nonNull(data.get("1090"));
                                            String callArg = Functions.nonNull(data.get("1800"));
                                            String tradeAmount = Functions.nonNull(data.get("1042"));
                                            // Action 12306 carries the row's 1042, 1090 and 1800
                                            // values. Its handle is kept in fundRequest so
                                            // handleResponse can recognise the reply.
                                            TradeResult rto = TradeSession.newRequest("12306").put("1042", tradeAmount).put("1090", fundCode).put("1800", callArg);
                                            Packet2[] pack = {new Packet2(rto.toBytes())};
                                            CashBaoQuirys.this.fundRequest = new TradeRequest2(pack);
                                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.fundRequest);
                                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.fundRequest, true);
                                            return;
                                        case 12314:
                                            Hashtable<String, String> cancelRow = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                                            String accountNo = Functions.nonNull(cancelRow.get("1192"));
                                            String cancelFundCode = Functions.nonNull(cancelRow.get("1090"));
                                            String cancelCallArg = Functions.nonNull(cancelRow.get("1800"));
                                            String cancelDate = Functions.nonNull(cancelRow.get("1287"));
                                            String fundCompany = Functions.nonNull(cancelRow.get("1186"));
                                            // Action 12312 always carries 1026 "2", plus the row's
                                            // 1287, 1192, 1090, 1186 and 1800 values.
                                            TradeResult RTO = TradeSession.newRequest("12312").put("1026", "2").put("1287", cancelDate).put("1192", accountNo).put("1090", cancelFundCode).put("1186", fundCompany).put("1800", cancelCallArg);
                                            Packet2[] packet = {new Packet2(RTO.toBytes())};
                                            CashBaoQuirys.this.cancelRequest = new TradeRequest2(packet);
                                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.cancelRequest);
                                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.cancelRequest, true);
                                            return;
                                        case 12316:
                                            CashBaoQuirys.this.sendCancelRequest();
                                            return;
                                        case 12376:
                                        case 12382:
                                            CashBaoQuirys.this.goToSign();
                                            return;
                                        case 12520:
                                            Hashtable<String, String> repurchaseRow = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                                            String repurchaseCallArg = Functions.nonNull(repurchaseRow.get("1800"));
                                            // Action 12008 needs only the row's 1800 value.
                                            TradeResult repurchaseRto = TradeSession.newRequest("12008").put("1800", repurchaseCallArg);
                                            Packet2[] repurchasePack = {new Packet2(repurchaseRto.toBytes())};
                                            CashBaoQuirys.this.repurchaseRequest = new TradeRequest2(repurchasePack);
                                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.repurchaseRequest);
                                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.repurchaseRequest, true);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            });
                            dialog.setCancelButton(CashBaoQuirys.this.getString(R.string.cancel), null);
                            dialog.showIfAttached(CashBaoQuirys.this);
                            return;
                        }
                        return;
                    case 12520:
                        // Taps whose index falls outside the loaded rows are ignored. With 5 rows,
                        // valid indexes are 0 to 4, so index 5 returns here.
                        if (CashBaoQuirys.this.selectedIndex < 0 || CashBaoQuirys.this.selectedIndex > CashBaoQuirys.this.entrustTable.getDataModel().size() - 1) {
                            return;
                        }
                        Hashtable<String, String> rowData = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                        if (rowData != null) {
                            // The summary uses the fixed keys 1038, 1039, 1090 joined with 1091,
                            // 1111 and 1027, not the dictionary columns.
                            String applyDate = Functions.nonNull(rowData.get("1038"));
                            String applyTime = Functions.nonNull(rowData.get("1039"));
                            String fundCode = Functions.nonNull(rowData.get("1090"));
                            String fundName = Functions.nonNull(rowData.get("1091"));
                            String netValue = Functions.nonNull(rowData.get("1111"));
                            String largeRedemption = Functions.nonNull(rowData.get("1027"));
                            DialogModel list = DialogModel.create();
                            list.add("委托日期:", applyDate);
                            list.add("委托时间:", applyTime);
                            list.add("委托产品:", fundCode + fundName);
                            list.add("净值:", netValue);
                            list.add("巨额赎回:", largeRedemption);
                            BaseDialog dialog = new BaseDialog();
                            dialog.setTitle(CashBaoQuirys.this.titleText);
                            dialog.setListItems(list.getTableList());
                            dialog.setCancelable(false);
                            // Same shared dispatch again. From here functionId is 12520 and
                            // tradeType is not 12316, so confirming sends the 12008 request.
                            dialog.setConfirmButton(CashBaoQuirys.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    if (CashBaoQuirys.this.tradeType == 12316) {
                                        CashBaoQuirys.this.sendCancelRequest();
                                        return;
                                    }
                                    switch (CashBaoQuirys.this.functionId) {
                                        case 12300:
                                            Hashtable<String, String> data = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                                            String fundCode = Functions.nonNull(data.get("1090"));
                                            String callArg = Functions.nonNull(data.get("1800"));
                                            String tradeAmount = Functions.nonNull(data.get("1042"));
                                            TradeResult rto = TradeSession.newRequest("12306").put("1042", tradeAmount).put("1090", fundCode).put("1800", callArg);
                                            Packet2[] pack = {new Packet2(rto.toBytes())};
                                            CashBaoQuirys.this.fundRequest = new TradeRequest2(pack);
                                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.fundRequest);
                                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.fundRequest, true);
                                            return;
                                        case 12314:
                                            Hashtable<String, String> cancelRow = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                                            String accountNo = Functions.nonNull(cancelRow.get("1192"));
                                            String cancelFundCode = Functions.nonNull(cancelRow.get("1090"));
                                            String cancelCallArg = Functions.nonNull(cancelRow.get("1800"));
                                            String cancelDate = Functions.nonNull(cancelRow.get("1287"));
                                            String fundCompany = Functions.nonNull(cancelRow.get("1186"));
                                            TradeResult RTO = TradeSession.newRequest("12312").put("1026", "2").put("1287", cancelDate).put("1192", accountNo).put("1090", cancelFundCode).put("1186", fundCompany).put("1800", cancelCallArg);
                                            Packet2[] packet = {new Packet2(RTO.toBytes())};
                                            CashBaoQuirys.this.cancelRequest = new TradeRequest2(packet);
                                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.cancelRequest);
                                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.cancelRequest, true);
                                            return;
                                        case 12316:
                                            CashBaoQuirys.this.sendCancelRequest();
                                            return;
                                        case 12376:
                                        case 12382:
                                            CashBaoQuirys.this.goToSign();
                                            return;
                                        case 12520:
                                            Hashtable<String, String> repurchaseRow = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                                            String repurchaseCallArg = Functions.nonNull(repurchaseRow.get("1800"));
                                            TradeResult repurchaseRto = TradeSession.newRequest("12008").put("1800", repurchaseCallArg);
                                            Packet2[] repurchasePack = {new Packet2(repurchaseRto.toBytes())};
                                            CashBaoQuirys.this.repurchaseRequest = new TradeRequest2(repurchasePack);
                                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.repurchaseRequest);
                                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.repurchaseRequest, true);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            });
                            dialog.setCancelButton(CashBaoQuirys.this.getString(R.string.cancel), null);
                            dialog.showIfAttached(CashBaoQuirys.this);
                            return;
                        }
                        return;
                    default:
                        // Ids with no action, such as 12454, 12456 and 12976, only show details.
                        CashBaoQuirys.this.showDetailPopup();
                        return;
                }
            }

            @Override
            public final void onColumnClick(int row) {
            }

            
            public final void onRowSelected(TableLayoutGroup.TableRow2 currentRow) {
            }

            @Override
            public final void onRowLongClick(TableLayoutGroup.TableRow2 currentRow, int col) {
            }
        });
        this.newReserveButton = (Button) findViewById(R.id.Button01);
        // The new-reservation button shows only in reservation mode of function 12314.
        if (this.functionId == 12314 && this.markType == 1) {
            this.newReserveButton.setVisibility(View.VISIBLE);
            this.newReserveButton.setText("新增预约");
            this.newReserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the reservation screen with id_Mark 0. goToModifyAmount opens the same
                    // screen with id_Mark 1 and values from the selected row.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_Mark", 0);
                    bundle.putString("name_Mark", "新增预约取款");
                    CashBaoQuirys.this.startActivity(CashBaoReserve.class, bundle);
                }
            });
        }
        // Same view id as searchLayout; only its visibility is changed below.
        this.dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        this.endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        this.searchButton = (Button) findViewById(R.id.historysearch_button1);
        // Both dates default to TradeSession.getCurrentDate(). They feed the dated queries even
        // when the date bar is hidden.
        this.startDate = TradeSession.getCurrentDate();
        this.endDate = TradeSession.getCurrentDate();
        // History mode shows the range bar and takes the default start from
        // TradeSession.getDate(-6).
        if (this.historyMark) {
            this.startDate = TradeSession.getDate(-6);
            this.dateLayout.setVisibility(View.VISIBLE);
            if (this.searchCount == 0) {
                this.startDateEdit.setText(this.startDate);
                this.endDateEdit.setText(this.endDate);
            } else {
                this.startDate = this.startDateEdit.getText().toString();
                this.endDate = this.endDateEdit.getText().toString();
            }
            this.startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CashBaoQuirys.this.showDialog(0);
                }
            });
            this.endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CashBaoQuirys.this.showDialog(1);
                }
            });
            this.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Three checks run in order: both boxes filled (error 0), both exactly eight
                    // characters (error 1), start not after end (error 2). Both values are
                    // fixed-width eight-digit year-month-day text, so comparing them as strings
                    // orders them like dates.
                    if (CashBaoQuirys.this.startDateEdit.getText().toString().length() == 0 || CashBaoQuirys.this.endDateEdit.getText().toString().length() == 0) {
                        CashBaoQuirys.this.promptDateError(0);
                        return;
                    }
                    if (CashBaoQuirys.this.startDateEdit.getText().toString().length() != 8 || CashBaoQuirys.this.endDateEdit.getText().toString().length() != 8) {
                        CashBaoQuirys.this.promptDateError(1);
                    } else if (CashBaoQuirys.this.startDateEdit.getText().toString().compareTo(CashBaoQuirys.this.endDateEdit.getText().toString()) > 0) {
                        CashBaoQuirys.this.promptDateError(2);
                    } else {
                        // A new query is sent only after the previous one was answered or failed.
                        // pendingQuery starts false, so taps before the first reply are only
                        // counted.
                        if (CashBaoQuirys.this.pendingQuery) {
                            // Resetting rowOffset and clearing the table makes the reply fill in
                            // from row 0.
                            CashBaoQuirys.this.rowOffset = 0;
                            CashBaoQuirys.this.entrustTable.clearData();
                            CashBaoQuirys.this.startDate = CashBaoQuirys.this.startDateEdit.getText().toString();
                            CashBaoQuirys.this.endDate = CashBaoQuirys.this.endDateEdit.getText().toString();
                            CashBaoQuirys.this.requestList(true);
                            CashBaoQuirys.this.pendingQuery = false;
                        }
                        CashBaoQuirys.this.searchCount++;
                    }
                }
            });
            // Seeds the start picker from the box, which at this point holds the default start
            // date, split as four, two and two digits. One is taken from the month because picker
            // months are zero-based.
            this.startYear = Integer.valueOf(this.startDateEdit.getText().toString().substring(0, 4)).intValue();
            this.startMonth = Integer.valueOf(this.startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            this.startDay = Integer.valueOf(this.startDateEdit.getText().toString().substring(6, 8)).intValue();
            // The end picker starts at today; MONTH is zero-based.
            Calendar c = Calendar.getInstance();
            this.endYear = c.get(Calendar.YEAR);
            this.endMonth = c.get(Calendar.MONTH);
            this.endDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Outside history mode the date bar takes no space.
            this.dateLayout.setVisibility(View.GONE);
        }
        // The code search row stores the typed text in codeQuery and reloads from the first page.
        // Only the 12382 query sends codeQuery.
        if (this.codeQueryMark) {
            findViewById(R.id.rl_codesearch).setVisibility(View.VISIBLE);
            this.codeEdit = (EditText) findViewById(R.id.et_code);
            this.codeSearchButton = (Button) findViewById(R.id.btn_codesearch);
            this.codeSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CashBaoQuirys.this.codeQuery = CashBaoQuirys.this.codeEdit.getText().toString();
                    CashBaoQuirys.this.refreshList(true);
                }
            });
        }
    }

    /**
     * Starts the list over: clears the rows, moves the table back to the top, sets offset 0 and
     * page size 20, then queries. Called from onResume, from code search and after each successful
     * action.
     */
    private void refreshList(boolean showLoading) {
        this.entrustTable.clearData();
        this.entrustTable.resetPosition();
        this.entrustTable.postInvalidate();
        this.rowOffset = 0;
        this.pageSize = 20;
        requestList(showLoading);
    }

    /**
     * Does nothing when TradeSession reports no login. Most ids send a bare request under their
     * own number, 12316 reuses the 12314 query, 12376 and 12382 add selector fields, and the three
     * dated ids add range and paging fields. The handle is stored in queryRequest before sending
     * so handleResponse can match the reply.
     */
    final void requestList(boolean isShow) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult rto = null;
        switch (this.functionId) {
            case 12294:
            case 12298:
            case 12300:
            case 12302:
            case 12310:
            case 12314:
            case 12520:
                rto = TradeSession.newRequest(String.valueOf(this.functionId));
                break;
            case 12316:
                // 12316 lists the same records as 12314; the two differ only in the action their
                // confirm sends.
                rto = TradeSession.newRequest(String.valueOf(12314));
                break;
            case 12376:
                rto = TradeSession.newRequest(String.valueOf(this.functionId));
                // With GGT open, 1026 is set from protocolType 0 ("0"), else shSzType 0 ("4") or 1
                // ("9"); other shSzType values leave it unset. Otherwise xwrSign gives "5", and
                // failing that the AppConfig flag decides, with "" as the fallback. Example:
                // ggtOpen true, protocolType 2 and shSzType 1 send "9".
                if (this.ggtOpen) {
                    if (this.protocolType == 0) {
                        rto.put("1026", "0");
                    } else if (this.shSzType == 0) {
                        rto.put("1026", "4");
                    } else if (this.shSzType == 1) {
                        rto.put("1026", "9");
                    }
                } else if (this.xwrSign) {
                    rto.put("1026", "5");
                } else {
                    switch (AppConfig.getFlag()) {
                        case 8606:
                        case 8621:
                            rto.put("1026", "0");
                            break;
                        case 8626:
                            rto.put("1026", "6");
                            break;
                        case 8657:
                            rto.put("1026", "0");
                            break;
                        case 8661:
                        case 8662:
                            rto.put("1026", "0");
                            break;
                        case 8665:
                            if (this.protocolType == 0) {
                                rto.put("1026", "0");
                                break;
                            } else {
                                rto.put("1026", "");
                                break;
                            }
                        default:
                            rto.put("1026", "");
                            break;
                    }
                }
                // A non-blank str1026 extra is put after the choice above.
                if (this.value1026 != null && this.value1026.trim().length() > 0) {
                    rto.put("1026", this.value1026);
                    break;
                }
                break;
            case 12382:
                rto = TradeSession.newRequest(String.valueOf(this.functionId));
                // Code search mode sends the typed code as 6002. Otherwise, under the special
                // flag, idType "2" adds 1026 "4" and codeMark; without the special flag, only flag
                // 8606 adds 1026 "4".
                if (this.codeQueryMark) {
                    rto.put("6002", this.codeQuery);
                } else if (AppConfig.isSpecialFlag()) {
                    if (this.idType.equals("2")) {
                        rto.put("1026", "4");
                        rto.put("6002", this.codeMark);
                    }
                } else {
                    switch (AppConfig.getFlag()) {
                        case 8606:
                            rto.put("1026", "4");
                            break;
                    }
                }
                if (this.value1026 != null && this.value1026.trim().length() > 0) {
                    rto.put("1026", this.value1026);
                }
                // These puts come after the ones above: first str1026, then the OTC pair of 1026
                // "4" and 2315 "2", then the appropriateness code as 6002.
                if (this.otcSign) {
                    rto.put("1026", "4").put("2315", "2");
                }
                if (this.appropriatenessCode != null) {
                    rto.put("6002", this.appropriatenessCode);
                    break;
                }
                break;
            case 12454:
                rto = TradeSession.newRequest(String.valueOf(this.functionId));
                // Dated queries send 1022 and 1023 as the range and 1206 and 1277 as offset and
                // page size; 12454 also sends an empty 1214. Example: the third page after a
                // refresh sends offset 30 and size 10.
                rto.put("1022", this.startDate);
                rto.put("1023", this.endDate);
                rto.putInt("1206", this.rowOffset);
                rto.putInt("1277", this.pageSize);
                rto.put("1214", "");
                break;
            case 12456:
                rto = TradeSession.newRequest(String.valueOf(this.functionId));
                rto.put("1022", this.startDate);
                rto.put("1023", this.endDate);
                rto.putInt("1206", this.rowOffset);
                rto.putInt("1277", this.pageSize);
                break;
            case 12976:
                rto = TradeSession.newRequest(String.valueOf(this.functionId));
                rto.put("1022", this.startDate);
                rto.put("1023", this.endDate);
                rto.putInt("1206", this.rowOffset);
                rto.putInt("1277", this.pageSize);
                break;
        }
        // The serialized request goes out in a single packet.
        Packet2[] pack = {new Packet2(rto.toBytes())};
        this.queryRequest = new TradeRequest2(pack);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, isShow);
    }

    /**
     * Opens the electronic signing screen for the selected row unless its 1871 value is "0". It
     * copies row fields 1021, 1819, 1090, 1115, 1864, 1865, 1867 and 1800 into the bundle, plus
     * entry flags chosen by ggtOpen, xwrSign or the title text. The activity then finishes, except
     * under the financial-agreement title, where it stays open behind the signing screen.
     */
    final void goToSign() {
        Hashtable<String, String> result = getRowData(this.selectedIndex);
        String canSign = Functions.nonNull(result.get("1871"));
        if (canSign.equals("0")) {
            promptTrade("不允许签约");
            return;
        }
        String accountType = Functions.nonNull(result.get("1021"));
        Functions.nonNull(result.get("1862"));
        Functions.nonNull(result.get("1043"));
        String signType = Functions.nonNull(result.get("1819"));
        String fundCode = Functions.nonNull(result.get("1090"));
        String fundCompany = Functions.nonNull(result.get("1115"));
        String protocol = Functions.nonNull(result.get("1864"));
        String promptText = Functions.nonNull(result.get("1865"));
        Functions.nonNull(result.get("1866"));
        String document = Functions.nonNull(result.get("1867"));
        String callArg = Functions.nonNull(result.get("1800"));
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", this.functionId);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_fundcompany", fundCompany);
        bundle.putString("id_document", document);
        bundle.putString("id_callARG", callArg);
        bundle.putString("id_protocol", protocol);
        bundle.putString("id_prompttext", promptText);
        bundle.putString("id_signtype", signType);
        bundle.putString("id_accounttype", accountType);
        bundle.putString("id_type", this.idType);
        bundle.putBoolean("otc_sign", this.otcSign);
        // Only the first matching case adds its flags, so with GGT open the title text is never
        // compared.
        if (this.ggtOpen) {
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", this.titleText);
            bundle.putBoolean("isggtopen", true);
        } else if (this.xwrSign) {
            bundle.putString("name_Mark", this.titleText);
            bundle.putBoolean("isxwrsign", this.xwrSign);
        } else if (this.titleText.equals(getResources().getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
            bundle.putBoolean("isjhzcgljhdzht", true);
        } else if (this.titleText.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement))) {
            bundle.putString("name_Mark", this.titleText);
        }
        startActivity(CashBaoElectronSign.class, bundle);
        // When this screen stays open, onResume reloads the list on return.
        if (!this.titleText.equals(getResources().getString(R.string.TradeMenu_FinancialAgreement))) {
            finish();
        }
    }

    /**
     * Opens the reservation screen in modify mode (id_Mark 1) with the selected row's 1800, 1090
     * and 1287 values. It sends no request itself; the list reloads through onResume when the user
     * returns.
     */
    private void goToModifyAmount() {
        Hashtable<String, String> result = getRowData(this.selectedIndex);
        String cancelDate = Functions.nonNull(result.get("1287"));
        String callArg = Functions.nonNull(result.get("1800"));
        String fundCode = Functions.nonNull(result.get("1090"));
        Functions.nonNull(result.get("1186"));
        Bundle bundle = new Bundle();
        bundle.putString("id_callARG", callArg);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_DATE", cancelDate);
        bundle.putInt("id_Mark", 1);
        bundle.putString("name_Mark", "修改金额");
        startActivity(CashBaoReserve.class, bundle);
    }

    /**
     * Builds the 12316 action from the selected row's 1115, 1090 and 1800 values. The handle goes
     * into reserveRequest, which handleResponse treats like the other action handles.
     */
    final void sendCancelRequest() {
        Hashtable<String, String> result = getRowData(this.selectedIndex);
        String fundCode = Functions.nonNull(result.get("1090"));
        String callArg = Functions.nonNull(result.get("1800"));
        String fundCompany = Functions.nonNull(result.get("1115"));
        TradeResult rto = TradeSession.newRequest("12316").put("1115", fundCompany).put("1090", fundCode).put("1800", callArg);
        Packet2[] pack = {new Packet2(rto.toBytes())};
        this.reserveRequest = new TradeRequest2(pack);
        registRequestListener(this.reserveRequest);
        sendRequest(this.reserveRequest, true);
    }

    /**
     * Maps the search checks to messages: 0 for an empty box, 1 for a length other than eight, and
     * any other value for a start after the end.
     */
    public final void promptDateError(int errorCase) {
        if (errorCase == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (errorCase == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    // Two-digit form of a date part
    private static String padDate(int num) {
        // Values of ten or more pass through unchanged, so four-digit years stay whole; 7 becomes
        // "07".
        if (num >= 10) {
            return String.valueOf(num);
        }
        return "0" + String.valueOf(num);
    }

    /**
     * Reloads from the first page every time the screen shows, including after returning from the
     * signing or reservation screens. This is also the first list query after init.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList(true);
    }

    /**
     * Id 0 builds the start picker and id 1 the end picker, from the stored date parts; these ids
     * match the showDialog calls in init. Other ids give null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog startDialog = new DatePickerDialog(this, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                startDialog.setTitle("请选择开始日期");
                return startDialog;
            case 1:
                DatePickerDialog endDialog = new DatePickerDialog(this, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                endDialog.setTitle("请选择结束日期");
                return endDialog;
            default:
                return null;
        }
    }

    /**
     * Routes replies by handle. For the list query it marks pendingQuery, shows the 21009 text on
     * failure, reads the total, builds one row per record and may open signing directly. For the
     * four action handles it shows cell 1208 on success and reloads the list.
     */
    @Override
    public void handleResponse(RequestHandle r, Response response) {
        super.handleResponse(r, response);
        Packet2 pk = ((TradeResponse2) response).packet;
        // Nothing is done unless Packet2.checkConnected accepts the packet.
        if (Packet2.checkConnected(pk, this)) {
            if (r == this.queryRequest) {
                TradeResult rto = TradeResult.parse(pk.payload);
                // Set before the success check, so a failed reply also lets the search button send
                // again.
                this.pendingQuery = true;
                if (!rto.isSuccess()) {
                    promptTrade(rto.getValue("21009"));
                    this.entrustTable.finishLoading();
                    return;
                }
                // With a known total, onLoadMore compares against it. With -1, a full page means
                // more may follow: 20 records back for a 20-row request sets canLoadMore, while 7
                // clears it.
                this.totalCount = rto.getInt("1289");
                int returnCount = rto.getRowCount();
                if (this.totalCount == -1) {
                    if (returnCount == this.pageSize) {
                        this.canLoadMore = true;
                    } else {
                        this.canLoadMore = false;
                    }
                }
                this.recordCount = returnCount;
                // The no-record background shows only when the reply is empty and the table holds
                // no rows. An empty later page keeps the existing rows.
                if (this.recordCount == 0 && this.entrustTable.getDataModel().size() <= 0) {
                    this.entrustTable.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                this.entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                List<TableLayoutGroup.TableRow2> listTables = new ArrayList<>();
                if (this.recordCount > 0) {
                    for (int i = 0; i < this.recordCount; i++) {
                        TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                        // Each row has one cell per column. A field whose getCell throws becomes
                        // "-" before formatting, and every cell gets the same text color.
                        String[] cells = new String[this.headerColumns.length];
                        int[] colors = new int[this.headerColumns.length];
                        for (int j = 0; j < this.headerColumns.length; j++) {
                            try {
                                cells[j] = rto.getCell(i, this.fieldNames[j]).trim();
                            } catch (Exception e) {
                                cells[j] = "-";
                            }
                            cells[j] = TradeSession.formatValue(this.fieldNames[j], cells[j]);
                            colors[j] = getResources().getColor(R.color.list_header_text_color);
                        }
                        tableRow.values = cells;
                        tableRow.colors = colors;
                        listTables.add(tableRow);
                    }
                    // saveResult and refreshData both take rowOffset as the position of the first
                    // new row.
                    saveResult(rto, this.rowOffset);
                    this.entrustTable.refreshData(listTables, this.rowOffset);
                }
                // A single-row result for id type "2" or with GGT open goes straight to signing.
                // The returned row is selected before signing.
                if (this.recordCount == 1 && (this.idType.equals("2") || this.ggtOpen)) {
                    // rowOffset is the table position of the row just returned, for example 0
                    // after a refresh.
                    this.selectedIndex = this.rowOffset;
                    goToSign();
                    return;
                }
                // If the first row's code matches the appropriateness code passed in, signing
                // opens directly for that row.
                if (this.recordCount > 0 && this.functionId == 12382 && Functions.nonNull(this.appropriatenessCode).equals(Functions.nonNull(rto.getCell(0, "1090")))) {
                    this.selectedIndex = this.rowOffset;
                    goToSign();
                    return;
                }
                return;
            } else if (r == this.fundRequest || r == this.reserveRequest || r == this.cancelRequest || r == this.repurchaseRequest) {
                TradeResult rto = TradeResult.parse(pk.payload);
                if (!rto.isSuccess()) {
                    promptTrade(rto.getValue("21009"));
                    return;
                }
                promptTrade(rto.getCell(0, "1208"));
                refreshList(false);
            }
        }
    }

    /**
     * Shows every dictionary column of the selected row in a popup, with the name on the left and
     * the value on the right. Out-of-range indexes and null or empty rows do nothing. Blank values
     * show "--"; the rest go through TradeSession.formatValue with their field key.
     */
    public final void showDetailPopup() {
        if (this.selectedIndex < 0 || this.selectedIndex > this.entrustTable.getDataModel().size() - 1) {
            return;
        }
        String[] col = this.headerColumns;
        String[] field = this.fieldNames;
        Hashtable<String, String> result = getRowData(this.selectedIndex);
        if (result != null && result.size() > 0) {
            int len = col.length;
            // The popup and its rows are built once, sized by the column count. headerColumns does
            // not change after init, so later views fit the same rows.
            if (this.detailPopup == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                LinearLayout popView = (LinearLayout) inflater.inflate(R.layout.fund_detail_popwin, null);
                TableLayout tb = (TableLayout) popView.findViewById(R.id.auto_table);
                TableRow[] detailRow = new TableRow[len];
                CustomTextView[] detailNameView = new CustomTextView[len];
                this.detailValueViews = new CustomTextView[len];
                for (int i = 0; i < col.length; i++) {
                    detailRow[i] = new TableRow(this);
                    // The value -10192715 is an ARGB color for the name column.
                    detailRow[i].setGravity(Gravity.CENTER);
                    detailNameView[i] = new CustomTextView(this);
                    detailNameView[i].setWidth(0);
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; weight 1 on both cells shares the
                    // row's spare width between them.
                    detailNameView[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));
                    detailNameView[i].setTextColor(-10192715);
                    detailNameView[i].setGravity(Gravity.LEFT);
                    detailNameView[i].setMaxSize(50);
                    detailNameView[i].setPadding(50, 5, 10, 5);
                    detailRow[i].addView(detailNameView[i]);
                    detailNameView[i].setText(col[i]);
                    this.detailValueViews[i] = new CustomTextView(this);
                    this.detailValueViews[i].setWidth(0);
                    this.detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(-2, -2, 1.0f));
                    this.detailValueViews[i].setTextColor(getResources().getColor(R.color.black));
                    this.detailValueViews[i].setGravity(Gravity.LEFT);
                    this.detailValueViews[i].setMaxSize(50);
                    this.detailValueViews[i].setPadding(50, 5, 50, 5);
                    detailRow[i].addView(this.detailValueViews[i]);
                    this.detailValueViews[i].setText("--");
                    tb.addView(detailRow[i]);
                }
                this.detailPopup = new SelfPopwindow(this);
                this.detailPopup.setContentView(popView);
                this.detailPopup.setTitle("详情");
            }
            for (int i = 0; i < len; i++) {
                if (!TextUtils.isEmpty(Functions.nonNull(result.get(field[i])).trim())) {
                    this.detailValueViews[i].setText(TradeSession.formatValue(field[i], result.get(field[i])));
                } else {
                    this.detailValueViews[i].setText("--");
                }
            }
            this.detailPopup.show(getWindow().getDecorView());
        }
    }

    /**
     * Checks the selected index, stops with a message when field 1863 is "1", then lists each
     * column with the tapped row's values and asks for confirmation. On confirm, tradeType 12316
     * calls sendCancelRequest; otherwise functionId chooses 12306, 12312, 12316, signing or 12008,
     * and other ids do nothing.
     */
    final void showConfirmDialog() {
        if (this.selectedIndex < 0 || this.selectedIndex > this.entrustTable.getDataModel().size() - 1) {
            return;
        }
        Hashtable<String, String> result = getRowData(this.selectedIndex);
        if (result == null) {
            return;
        }
        String canSign = Functions.nonNull(result.get("1863"));
        if (canSign.equals("1")) {
            if (this.idType.equals("1")) {
                OtcSharedState.sharedText = "1";
            }
            promptTrade("\t\t已签署");
            return;
        }
        // Values come from the tapped row object as displayed, not from getRowData, so the dialog
        // matches what the table shows.
        String[] data = this.selectedRow.values;
        if (data != null) {
            DialogModel list = DialogModel.create();
            // One entry per column; the row holds one cell per header column.
            int len = this.fieldNames.length;
            for (int i = 0; i < len; i++) {
                list.add(this.headerColumns[i] + ":", data[i]);
            }
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(this.titleText);
            dialog.setListItems(list.getTableList());
            dialog.content = "你确认吗？";
            dialog.setCancelable(false);
            dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (CashBaoQuirys.this.tradeType == 12316) {
                        CashBaoQuirys.this.sendCancelRequest();
                        return;
                    }
                    // For 12314, this dialog is reached only through the operate dialog's confirm
                    // button or the cancel menu item, both of which call showConfirmDialog.
                    switch (CashBaoQuirys.this.functionId) {
                        case 12300:
                            Hashtable<String, String> data = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                            String fundCode = Functions.nonNull(data.get("1090"));
                            String callArg = Functions.nonNull(data.get("1800"));
                            String tradeAmount = Functions.nonNull(data.get("1042"));
                            TradeResult rto = TradeSession.newRequest("12306").put("1042", tradeAmount).put("1090", fundCode).put("1800", callArg);
                            Packet2[] pack = {new Packet2(rto.toBytes())};
                            CashBaoQuirys.this.fundRequest = new TradeRequest2(pack);
                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.fundRequest);
                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.fundRequest, true);
                            return;
                        case 12314:
                            Hashtable<String, String> cancelRow = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                            String accountNo = Functions.nonNull(cancelRow.get("1192"));
                            String cancelFundCode = Functions.nonNull(cancelRow.get("1090"));
                            String cancelCallArg = Functions.nonNull(cancelRow.get("1800"));
                            String cancelDate = Functions.nonNull(cancelRow.get("1287"));
                            String fundCompany = Functions.nonNull(cancelRow.get("1186"));
                            TradeResult RTO = TradeSession.newRequest("12312").put("1026", "2").put("1287", cancelDate).put("1192", accountNo).put("1090", cancelFundCode).put("1186", fundCompany).put("1800", cancelCallArg);
                            Packet2[] packet = {new Packet2(RTO.toBytes())};
                            CashBaoQuirys.this.cancelRequest = new TradeRequest2(packet);
                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.cancelRequest);
                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.cancelRequest, true);
                            return;
                        case 12316:
                            CashBaoQuirys.this.sendCancelRequest();
                            return;
                        case 12376:
                        case 12382:
                            CashBaoQuirys.this.goToSign();
                            return;
                        case 12520:
                            Hashtable<String, String> repurchaseRow = CashBaoQuirys.this.getRowData(CashBaoQuirys.this.selectedIndex);
                            String repurchaseCallArg = Functions.nonNull(repurchaseRow.get("1800"));
                            TradeResult repurchaseRto = TradeSession.newRequest("12008").put("1800", repurchaseCallArg);
                            Packet2[] repurchasePack = {new Packet2(repurchaseRto.toBytes())};
                            CashBaoQuirys.this.repurchaseRequest = new TradeRequest2(repurchasePack);
                            CashBaoQuirys.this.registRequestListener(CashBaoQuirys.this.repurchaseRequest);
                            CashBaoQuirys.this.sendRequest(CashBaoQuirys.this.repurchaseRequest, true);
                            return;
                        default:
                            return;
                    }
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIfAttached(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touches that no view handles are reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * For a valid selected row, lists every column with its formatted value and offers three
     * buttons. The confirm button opens showConfirmDialog, which sends the 12312 action for 12314;
     * the secondary button calls goToModifyAmount; the cancel button closes the dialog.
     */
    final void showOperateDialog() {
        if (this.selectedIndex < 0 || this.selectedIndex > this.entrustTable.getDataModel().size() - 1) {
            return;
        }
        Hashtable<String, String> result = getRowData(this.selectedIndex);
        if (result == null) {
            return;
        }
        DialogModel list = DialogModel.create();
        int len = this.fieldNames.length;
        for (int i = 0; i < len; i++) {
            // Values are read by field key from the row data and formatted, unlike
            // showConfirmDialog, which reuses the displayed cells.
            list.add(this.headerColumns[i] + ":", TradeSession.formatValue(this.fieldNames[i], result.get(this.fieldNames[i])));
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.titleText);
        dialog.setListItems(list.getTableList());
        dialog.style = 2;
        dialog.setConfirmButton("撤销", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                CashBaoQuirys.this.showConfirmDialog();
            }
        });
        dialog.setSecondaryButton("修改金额", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                CashBaoQuirys.this.goToModifyAmount();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(this);
    }

    /**
     * Only 12314 in mark type 1 gets a menu; returning false for every other case shows none.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (this.functionId == 12314 && this.markType == 1) {
            inflater.inflate(R.menu.trade_cashbao_reserve, menu);
            return true;
        }
        return false;
    }

    /**
     * Menu choices apply only to 12314 and act on selectedIndex as left by the last tap, which is
     * 0 before any tap.
     */
    @Override
    public void onOptionMenuSelect(int index) {
        if (this.functionId == 12314) {
            if (index == R.id.menu_modify) {
                goToModifyAmount();
                return;
            }
            if (index == R.id.menu_cancel) {
                showConfirmDialog();
            }
        }
    }

    /**
     * A failed list query re-enables search and ends the table's loading state. The error dialog
     * (code 9) appears only when this activity is the current one, so a screen in the background
     * shows nothing.
     */
    @Override
    public void netException(RequestHandle r, Exception exception) {
        super.netException(r, exception);
        if (r == this.queryRequest) {
            this.pendingQuery = true;
            this.entrustTable.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(9);
        }
    }

    /**
     * Same handling as netException, but for a timeout and with dialog code 1.
     */
    @Override
    public void handleTimeout(RequestHandle r) {
        super.handleTimeout(r);
        if (r == this.queryRequest) {
            this.pendingQuery = true;
            this.entrustTable.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(1);
        }
    }

    /**
     * Besides the base handling, tells the header to restyle itself.
     */
    @Override
    protected void changeLookFace(LookFace t) {
        super.changeLookFace(t);
        this.header.changeLookFace();
    }

    /**
     * The clicked view's tag selects the action: tag 0 closes the screen, and every click is
     * reported as handled.
     */
    @Override
    public final boolean onHeaderClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    /**
     * Sets the title from name_Mark and makes this activity the click listener; flags is set to 40
     * as given.
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = this.titleText;
        config.clickListener = this;
    }

    /**
     * Lets the header replace the stored reference, so changeLookFace acts on whichever header was
     * set last.
     */
    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }
}
