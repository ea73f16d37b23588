/*
 * Lists trade records in a table and lets the user run one of four operations on a selected row,
 * chosen by idMark: opening (12296), modifying (12304), cancelling a contract (12306) or reserving
 * a withdrawal (12312). init reads idMark, queryMark and markName from the intent extras, picks
 * the column dictionary, shapes the form rows and confirm button, then sends a list request.
 * handleResponse fills the table and, once, prefills the form from row 0. After an operation
 * succeeds it clears the table and reloads the list. Row clicks and showConfirmDialog share
 * selectedIndex and the form fields. The confirm button in the dialog builds and sends the
 * operation request.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 业务预约、业务修改、开通业务、解约
 */
public class CashBaoHandlerReservation extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    /**
     * Used as the header title and the dialog title, and compared with string resources in
     * clearAmount and fillDetails to pick special cases.
     */
    String markName;//功能名称类别

    EditText stockCodeEdit;
    EditText stockNameEdit;
    EditText amountEdit;
    /**
     * Backed by dateList through adapter; its entries come from field 1287 of a row and are sent
     * as the reservation date.
     */
    Spinner dateSpinner;
    /**
     * Spinner positions line up with the rows of stateOptions, so a position doubles as an index
     * into that array.
     */
    Spinner stateSpinner;
    private EditText canEdit, regiEdit;
    private TextView operateText, dateText;

    /** 操作类别 */
    int idMark;//功能编号
    /**
     * Only the value 12318 is tested; it switches the column dictionary and, when idMark is 12312,
     * the list request and the extra fields filled in fillDetails.
     */
    private int queryMark;//功能编号
    /**
     * Parallel arrays from the dictionary: headerTitles[i] labels table column i and headerKeys[i]
     * is the field read from each result row for that column.
     */
    private String[] headerTitles, headerKeys;
    private boolean dataLoaded;


    /**
     * Each pair is a display label and the code sent as field 1026; fillDetails matches a row's
     * 1026 against the codes to preselect the state spinner.
     */
    public final String[][] stateOptions = {{"正常", "0"}, {"暂停", "1"}};
    /**
     * Set by dateSetListener with the month already converted to 1-based, and passed back as the
     * initial date when the picker dialog is built.
     */
    private int pickedYear, pickedMonth, pickedDay;
    protected boolean firstLoad = true;
    /**
     * recordCount holds the number of rows in the latest list response; totalRows holds the server
     * total from field 1289.
     */
    protected int recordCount = 0, loadCount = 0, totalRows = 0;

    /**
     * pageSize is 20 on a refresh and 10 on load-more; pageStart is the row offset at which
     * handleResponse places the next page.
     */
    private int pageSize = 20, pageStart = 0, rowOffset = 0;
    private byte pageMode = 1;
    private TableLayoutGroup tableLayout;//表格
    private TableLayoutGroup.TableRow2 selectedRow;
    public String[][] tableData = null;
    public int[][] tableColors = null;

    private Button confirmButton;
    /** 选中行的索引 */
    int selectedIndex;
    private TableRow amountRow, dateRow, stateRow, canRow, regiRow;
    private ScrollView scrollView;

    /**
     * Single list shared with adapter; setDateOptions mutates it in place so the spinner sees the
     * change after notifyDataSetChanged.
     */
    private ArrayList<String> dateList;
    private ArrayAdapter<String> adapter;

    /**
     * Kept as fields so handleResponse can tell which response arrived by comparing the request
     * handle by identity.
     */
    private TradeRequest2 openListRequest, reserveListRequest,
            cancelListRequest, bankQueryRequest;

    /**
     * Package-private because the static showConfirmDialog assigns them; handleResponse matches
     * responses against them by identity.
     */
    TradeRequest2 openRequest, reserveRequest, modifyRequest, cancelRequest;

    /**
     * Makes fillDetails run only once, for the first successful list response that contains rows.
     */
    private boolean needFill = false;

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // dateList starts with one empty entry so the spinner has an item before any row is
        // picked; the reservation check treats that empty item as no date chosen.
        dateList = new ArrayList<String>();
        dateList.add("");

        if (bundle != null) {
            idMark = bundle.getInt("id_Mark");
            queryMark = bundle.getInt("query_Mark");
            markName = bundle.getString("name_Mark");
        }

        // Dictionary 12301 is the default; 12296 replaces it, and queryMark 12318 is checked last
        // so it wins. For example idMark 12312 with queryMark 12318 ends with dictionary 12319.
        String[][] options = DictionaryLoader.loadDictionary("12301");
        if (idMark == 12296) {
            options = DictionaryLoader.loadDictionary("12295");
        }
        if (queryMark == 12318) {
            options = DictionaryLoader.loadDictionary("12319");
        }
        // options[0] holds the column titles and options[1] the matching field keys.
        headerTitles = options[0];
        headerKeys = options[1];

        setContentView(R.layout.trade_cashbao_handler_reservation);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
        stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        amountEdit = (EditText) findViewById(R.id.AmountEdit);
        dateSpinner = (Spinner) findViewById(R.id.DateSpinner);
        stateSpinner = (Spinner) findViewById(R.id.StateEdit);
        canEdit = (EditText) findViewById(R.id.CanEdit);
        operateText = (TextView) findViewById(R.id.OperateText);
        dateText = (TextView) findViewById(R.id.DateText);
        regiEdit = (EditText) findViewById(R.id.RegiEdit);
        amountRow = (TableRow) findViewById(R.id.AmountRow);
        dateRow = (TableRow) findViewById(R.id.DateRow);
        stateRow = (TableRow) findViewById(R.id.StateRow);
        canRow = (TableRow) findViewById(R.id.CanRow);
        regiRow = (TableRow) findViewById(R.id.RegiRow);
        confirmButton = (Button) findViewById(R.id.Button01);
        scrollView = (ScrollView) findViewById(R.id.sv);
        // Posted so the scroll runs after the view has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 100);
            }
        });

        //双向表格
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        tableLayout.setHeaderColumn(headerTitles);//表格的header
        tableLayout.setPullDownLoading(false);//表格滑动到顶部和底部的下拉刷新
        tableLayout.setColumnClickable(null);
        //表格是否无限加载
        tableLayout.setContinuousLoading(false);
        // 表格header部分
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(
                R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        //表格header的分隔线
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        //表格的每行之间的分隔线
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));//股票名称的颜色
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            @Override
            public void onRefresh() {
                // 刷新
                pageSize = 20;
                pageStart = 0;
                if (idMark == 12296) {
                    requestOpenList();
                } else if (idMark == 12312) {
                    if (queryMark == 12318) {
                        requestCancelList();
                    } else {
                        requestReserveList();
                    }
                }
                else {
                    requestReserveList();
                }
            }

            @Override
            public void onLoadMore(int position) {
                // Stops once every row the server reported is loaded; with totalRows 25 a request
                // at position 25 just ends the loading spinner.
                if (position >= totalRows) {
                    tableLayout.finishLoading();
                    return;
                }
                // Asks for 10 more rows starting at position; pageStart tells handleResponse where
                // to put them in the table.
                pageSize = 10;
                pageStart = position;
                // 加载
                if (idMark == 12296) {
                    requestOpenList();
                } else if (idMark == 12312) {
                    if (queryMark == 12318) {
                        requestCancelList();
                    } else {
                        requestReserveList();
                    }
                }
                else {
                    requestReserveList();
                }

            }
        });
        //点击表格某一行的事件
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 rowDataModel, int col) {
                // The listener's second argument is stored as selectedIndex and used as the row
                // index for getRowData, both here and later when the confirm dialog builds its
                // request.
                selectedIndex = col;
                selectedRow = rowDataModel;
                // Clears the amount first so a value typed for the previous row does not carry
                // over, except on the screen that clearAmount exempts.
                clearAmount();
                Hashtable<String, String> data = getRowData(selectedIndex);
                String code = Functions.nonNull(data.get("1090"));
                String stockName = Functions.nonNull(data.get("1091"));
                stockCodeEdit.setText(code);
                stockNameEdit.setText(stockName);
                // Field 1287 holds the row's date choices, which replace the contents of the date
                // spinner.
                String dateOptions = Functions.nonNull(data.get("1287"));
                setDateOptions(dateOptions);
            }

            
            public void onRowDoubleClick(TableLayoutGroup.TableRow2 rowDataModel, int col) {

            }

            @Override
            public void onColumnClick(int col) {

            }

            
            public void onRowLongClick(TableLayoutGroup.TableRow2 rowDataModel) {

            }
        });
        // Set before the first request so the first list response prefills the form from row 0.
        needFill = true;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dateList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(adapter);

        // Opening hides the date, state and available rows; the only check before the dialog is a
        // non-empty amount.
        if (idMark == 12296) {
            //开通现金宝
            dateRow.setVisibility(View.GONE);
            stateRow.setVisibility(View.GONE);
            canRow.setVisibility(View.GONE);
            confirmButton.setText("开通");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (amountEdit.getText().toString().equals("")) {
                        promptTrade("\t\t额度不能为空");
                    } else {
                        showConfirmDialog(CashBaoHandlerReservation.this);
                    }
                }
            });
        } else if (idMark == 12304) {
            //业务修改
            showModifyView();
        } else if (idMark == 12306) {
            //解约
            regiRow.setVisibility(View.VISIBLE);
            dateRow.setVisibility(View.GONE);
            canRow.setVisibility(View.GONE);
            stateRow.setVisibility(View.GONE);
            amountEdit.setFocusable(false);
            operateText.setText("产品份额");
            confirmButton.setText("解约");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(CashBaoHandlerReservation.this);
                }
            });
        } else if (idMark == 12312) {
            //业务预约
            operateText.setText("预约取款金额");
            canRow.setVisibility(View.GONE);
            dateText.setText("预约取款日期");
            stateRow.setVisibility(View.GONE);
            // This is the same Button01 view as confirmButton, so setting its text and listener
            // replaces the confirm button's.
            Button applyButton = (Button) findViewById(R.id.Button01);
            applyButton.setText("申请");
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                        promptTrade("预约取款金额未填写");
                        return;
                    } else if (TextUtils.isEmpty(dateSpinner.getSelectedItem().toString())) {
                        promptTrade("预约取款日期不能为空");
                        return;
                    } else {
                        showConfirmDialog(CashBaoHandlerReservation.this);
                    }
                }
            });
        }

        // First load, using the same request choice as onRefresh.
        if (idMark == 12296) {
            requestOpenList();
        } else if (idMark == 12312) {
            if (queryMark == 12318) {
                requestCancelList();
            } else {
                requestReserveList();
            }
        }
        else {
            requestReserveList();
        }

    }

    /**
     * Shows the registration row, hides the date row and fills the state spinner with labels in
     * stateOptions order, so a spinner position maps straight to the code sent on confirm.
     */
    private void showModifyView() {
        regiRow.setVisibility(View.VISIBLE);
        dateRow.setVisibility(View.GONE);
        String[] statetate = new String[stateOptions.length];
        for (int i = 0; i < statetate.length; i++) {
            statetate[i] = stateOptions[i][0];
        }
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statetate);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        confirmButton.setText("修改");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountEdit.getText().toString().equals("")) {
                    promptTrade("\t\t保留金额不能为空");
                } else {
                    showConfirmDialog(CashBaoHandlerReservation.this);
                }
            }
        });
    }

    void setDateOptions(String date) {
        // Splits on the \2 character; "A\2B" gives two dates, while an empty string gives one
        // empty entry, which the reservation check then rejects.
        String[] dates = date.split("\2");
        if (dates != null) {
            List<String> dateList = Arrays.asList(dates);
            // Empties the shared list rather than replacing it, because adapter keeps a reference
            // to this list object.
            this.dateList.removeAll(this.dateList);
            this.dateList.addAll(dateList);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog, a date picker starting at the stored picked date; any other
        // id returns null.
        switch (id) {
            case 1:
                DatePickerDialog picker = new DatePickerDialog(this, 3, this.dateSetListener, this.pickedYear, this.pickedMonth, this.pickedDay);
                // When the app flag equals 8659 and setMinDate is available (API 11 and up), dates
                // before now cannot be picked.
                if ((AppConfig.getFlag() == 8659) && (Build.VERSION.SDK_INT >= 11)) {
                    long nowDate = java.util.Calendar.getInstance().getTime().getTime();
                    picker.getDatePicker().setMinDate(nowDate);
                }
                picker.setTitle("请选择 保留日期");
                return picker;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based, so one is added before storing.
            CashBaoHandlerReservation.this.pickedYear = year;
            CashBaoHandlerReservation.this.pickedMonth = month + 1;
            CashBaoHandlerReservation.this.pickedDay = dayOfMonth;
            CashBaoHandlerReservation.onDatePicked();
        }
    };

    static void onDatePicked() {
        // 选中的日期暂不处理
    }

    //业务预约列表
    private void requestReserveList() {
        // Builds a 12300 request with no extra fields in one packet; registering the listener
        // routes its response to handleResponse. The other two list methods have the same shape
        // with a different function id.
        TradeResult tradeResult = TradeSession.createRequest("12300");
        Packet2[] packets = {new Packet2(tradeResult.getData())};
        reserveListRequest = new TradeRequest2(packets);
        registRequestListener(reserveListRequest);
        sendRequest(reserveListRequest, true);
    }

    //预约管理
    private void requestCancelList() {
        TradeResult tradeResult = TradeSession.createRequest("12318");
        Packet2[] packets = {new Packet2(tradeResult.getData())};
        cancelListRequest = new TradeRequest2(packets);
        registRequestListener(cancelListRequest);
        sendRequest(cancelListRequest, true);
    }

    //开通业务
    private void requestOpenList() {
        TradeResult tradeResult = TradeSession.createRequest("12294");
        Packet2[] packets = {new Packet2(tradeResult.getData())};
        openListRequest = new TradeRequest2(packets);
        registRequestListener(openListRequest);
        sendRequest(openListRequest, true);
    }

    private void fillDetails() {
        // needFill makes this prefill run once; it always reads row 0, not the clicked row.
        if (needFill) {
            needFill = false;
            Hashtable<String, String> data = this.getRowData(0);
            String code = Functions.nonNull(data.get("1090"));//证券代号

            String stockName = Functions.nonNull(data.get("1091"));//证券名称
            String stateCode = Functions.nonNull(data.get("1026"));//合约状态
            // Field 1089 goes to the registration field and field 1098 is the available value used
            // below.
            String regiString = Functions.nonNull(data.get("1089"));
            String availableString = Functions.nonNull(data.get("1098"));

            stockCodeEdit.setText(code);
            stockNameEdit.setText(stockName);
            regiEdit.setText(regiString);
            // For modifying, the available amount normally comes from field 1098. When the flag is
            // 8659 and markName matches the CashBaoMenu_XJBZTWH string, a separate 11104 query
            // fetches it, and handleResponse writes field 1079 into canEdit.
            if (idMark == 12304) {
                if (AppConfig.getFlag() == 8659) {
                    if (markName.equals(getString(R.string.CashBaoMenu_XJBZTWH))) {
                        TradeResult tradeResult = TradeSession.createRequest("11104")
                                .put("1028", "")
                                .put("1234", "1");
                        Packet2[] packets = {new Packet2(tradeResult.getData())};
                        bankQueryRequest = new TradeRequest2(packets);
                        registRequestListener(bankQueryRequest);
                        sendRequest(bankQueryRequest, true);
                    } else {
                        canEdit.setText(availableString);
                    }
                } else {
                    canEdit.setText(availableString);
                }
            } else if (idMark == 12306) {
                amountEdit.setText(availableString);
            }
            // Selects the spinner position whose code matches the row's state field 1026; if no
            // code matches, the selection is left as it was.
            for (int i = 0, count = stateOptions.length; i < count; ++i) {
                if (stateCode.equals(stateOptions[i][1])) {
                    stateSpinner.setSelection(i);
                }
            }

            // With queryMark 12318 the available field is taken from 1078 instead, overwriting the
            // value set above, and the date choices come from 1287.
            if (queryMark == 12318) {
                String smlaAvlrString = Functions.nonNull(data.get("1078"));
                canEdit.setText(smlaAvlrString);
                String dateOptions = Functions.nonNull(data.get("1287"));
                setDateOptions(dateOptions);
            }

        }
    }

    void clearAmount() {
        // Runs after a row click and after every submitted request; the screen whose markName
        // equals CashBaoMenu_XJBJY keeps its amount, since that value comes from the row.
        if (amountEdit != null) {
            if (!markName.equals(getString(R.string.CashBaoMenu_XJBJY))) {
                amountEdit.setText("");
            }

        }

    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class handles the response first; the cast assumes every response reaching this
        // screen is a TradeResponse2.
        super.handleResponse(requestHandle, response);
        TradeResponse2 result = (TradeResponse2) response;
        Packet2 packet = result.packet;
        if (Packet2.checkConnected(packet, this)) {
            // The three list requests share one table-filling path; they differ only in which
            // server list they ask for.
            if (requestHandle == reserveListRequest ||
                    requestHandle == openListRequest ||
                    requestHandle == cancelListRequest) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                // On failure the server message in field 21009 is shown and the table is left
                // untouched.
                if (!tradeResult.isSuccess()) {
                    promptTrade(tradeResult.getValue("21009"));
                    return;
                }

                this.dataLoaded = true;
                this.totalRows = tradeResult.getIntValue("1289");
                recordCount = tradeResult.getRowCount();

                // The no-record background appears only when this page is empty and the table
                // already holds no rows; an empty load-more page leaves existing rows alone.
                if ((recordCount == 0) && (tableLayout.getDataModel().size() <= 0)) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                } else {
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                    StringBuilder val = new StringBuilder();
                    TableLayoutGroup.TableRow2 model;
                    List<TableLayoutGroup.TableRow2> dataModels = new ArrayList<TableLayoutGroup.TableRow2>();

                    int row, col;
                    if (recordCount > 0) {
                        for (row = 0; row < recordCount; row++) {
                            model = new TableLayoutGroup.TableRow2();
                            String[] values = new String[headerTitles.length];
                            int[] colors = new int[headerTitles.length];

                            // Each cell is read by its column key; any exception, such as a
                            // missing field, becomes "-" before formatValue formats it by key.
                            // Every cell gets the same text color.
                            for (col = 0; col < headerTitles.length; col++) {
                                try {
                                    values[col] = tradeResult.getValue(row, headerKeys[col]).trim();
                                } catch (Exception e) {
                                    values[col] = "-";
                                }
                                values[col] = TradeSession.formatValue(headerKeys[col], values[col]);
                                colors[col] = getResources().getColor(R.color.list_header_text_color);
                            }

                            model.values = values;
                            model.colors = colors;
                            dataModels.add(model);
                        }
                        // The page is saved and drawn at offset pageStart, so a load-more at 20
                        // appends after the first 20 rows; fillDetails runs after this so row 0
                        // can be read.
                        saveResult(tradeResult, pageStart);
                        tableLayout.refreshData(dataModels, pageStart);
                        fillDetails();
                    }
                }
            } else if (requestHandle == cancelRequest ||
                    requestHandle == reserveRequest ||
                    requestHandle == modifyRequest ||
                    requestHandle == openRequest) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                if (!tradeResult.isSuccess()) {
                    promptTrade(tradeResult.getValue("21009"));
                    return;
                }

                // On success the message in row 0 field 1208 is shown, the table is cleared and
                // reset, paging goes back to offset 0 with 20 rows, and the list is requested
                // again so it reflects the change.
                promptTrade(tradeResult.getValue(0, "1208"));
                tableLayout.clearData();
                tableLayout.resetPosition();
                tableLayout.postInvalidate();
                pageStart = 0;
                pageSize =20;
                if (idMark == 12296) {
                    requestOpenList();
                } else if (idMark == 12312) {
                    if (queryMark == 12318) {
                        requestCancelList();
                    } else {
                        requestReserveList();
                    }
                }
                else {
                    requestReserveList();
                }
            } else if (requestHandle == bankQueryRequest) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                // A failed bank query is ignored without a prompt.
                if (!tradeResult.isSuccess()) {
                    return;
                }

                // Field 1079 holds the available amount; null becomes an empty string, and the
                // field is updated only while it is visible.
                String avlAmt = tradeResult.getValue(0, "1079");
                if (avlAmt == null)
                    avlAmt = "";
                if (canEdit.isShown()) {
                    canEdit.setText(avlAmt);
                }

            }
        }
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; every click returns false.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;

        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The header title is the function name from the intent extras.
        String headerText = markName;
        config.flags = 40;
        config.title = headerText;
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader headerView) {
        this.header = headerView;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        // The header redraws itself for the new theme after the base class has switched it.
        this.header.refreshLookFace();
    }

    /**
     * Static and given the activity explicitly. It builds a summary table from the current form
     * for the active idMark, with an extra message only for opening and cancelling. The confirm
     * button then builds the matching request from the form and the selected row, sends it, and
     * clears the amount.
     */
    static void showConfirmDialog(final CashBaoHandlerReservation CashBaoHandlerSet) {
        String msg = null;
        ArrayList<String[]> list = null;
        if (CashBaoHandlerSet.idMark == 12296) {
            DialogModel model = DialogModel.create();
            model.add("产品代码:", CashBaoHandlerSet.stockCodeEdit.getText().toString());
            model.add("产品名称:", CashBaoHandlerSet.stockNameEdit.getText().toString());
            model.add("保留额度:", CashBaoHandlerSet.amountEdit.getText().toString());
            model.add("保留日期:", CashBaoHandlerSet.dateSpinner.getSelectedItem().toString());
            list = model.getTableList();
            msg = "是否确认设置？";
        } else if (CashBaoHandlerSet.idMark == 12304) {
            DialogModel model = DialogModel.create();
            model.add("产品代码:", CashBaoHandlerSet.stockCodeEdit.getText().toString());
            model.add("产品名称:", CashBaoHandlerSet.stockNameEdit.getText().toString());
            // The state label is looked up from stateOptions by spinner position, the same index
            // used for the code sent on confirm.
            model.add("合约状态:", CashBaoHandlerSet.stateOptions[CashBaoHandlerSet.stateSpinner.getSelectedItemPosition()][0]);
            list = model.getTableList();
            msg = null;
        } else if (CashBaoHandlerSet.idMark == 12306) {
            DialogModel model = DialogModel.create();
            model.add("产品代码:", CashBaoHandlerSet.stockCodeEdit.getText().toString());
            model.add("产品名称:", CashBaoHandlerSet.stockNameEdit.getText().toString());
            model.add("产品份额:", CashBaoHandlerSet.amountEdit.getText().toString());
            list = model.getTableList();
            msg = "分红日前解约当期只能享受活期利率。";
        } else if (CashBaoHandlerSet.idMark == 12312) {
            DialogModel model = DialogModel.create();
            model.add("产品代码:", CashBaoHandlerSet.stockCodeEdit.getText().toString());
            model.add("产品名称:", CashBaoHandlerSet.stockNameEdit.getText().toString());
            model.add("预约取款金额:", CashBaoHandlerSet.amountEdit.getText().toString());
            model.add("预约取款日期:", CashBaoHandlerSet.dateSpinner.getSelectedItem().toString());
            list = model.getTableList();
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(CashBaoHandlerSet.markName);
        dialog.setListItems(list);
        dialog.content = msg;
        // Values are read when confirm is pressed, from the form fields and from the row at
        // selectedIndex.
        dialog.setConfirmButton(CashBaoHandlerSet.getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                if (CashBaoHandlerSet.idMark == 12296) {
                    // Opening sends the row's field 1115, the product code from the form, the
                    // state fixed at "1" and the typed amount as 1737.
                    String custcode = Functions.nonNull(CashBaoHandlerSet.getRowData(CashBaoHandlerSet.selectedIndex).get("1115"));
                    String productno = CashBaoHandlerSet.stockCodeEdit.getText().toString();
                    String amountstr = CashBaoHandlerSet.amountEdit.getText().toString();

                    TradeResult tradeResult = TradeSession.createRequest("12296")
                            .put("1115", custcode)
                            .put("1090", productno)
                            .put("1026", "1")
                            .put("1737", amountstr);

                    Packet2[] packets = {new Packet2(tradeResult.getData())};
                    CashBaoHandlerSet.openRequest = new TradeRequest2(packets);
                    CashBaoHandlerSet.registRequestListener(CashBaoHandlerSet.openRequest);
                    CashBaoHandlerSet.sendRequest(CashBaoHandlerSet.openRequest, true);
                    CashBaoHandlerSet.clearAmount();

                } else if (CashBaoHandlerSet.idMark == 12304) {
                    //业务修改委托
                    Hashtable<String, String> data = CashBaoHandlerSet.getRowData(CashBaoHandlerSet.selectedIndex);
                    // Modifying sends contract 1042 and 1800 from the row, the state code chosen
                    // by spinner position and the product code; under flag 8659 the typed amount
                    // is added as 1737.
                    String contract = Functions.nonNull(data.get("1042"));
                    String availAmt = Functions.nonNull(data.get("1800"));
                    String stateNo = CashBaoHandlerSet.stateOptions[CashBaoHandlerSet.stateSpinner.getSelectedItemPosition()][1];
                    String productno = CashBaoHandlerSet.stockCodeEdit.getText().toString();

                    TradeResult tradeResult = TradeSession.createRequest("12304")
                            .put("1042", contract)
                            .put("1026", stateNo)
                            .put("1800", availAmt)
                            .put("1090", productno);
                    if (AppConfig.getFlag() == 8659) {
                        tradeResult.put("1737", CashBaoHandlerSet.amountEdit.getText().toString());
                    }

                    Packet2[] packets = {new Packet2(tradeResult.getData())};
                    CashBaoHandlerSet.modifyRequest = new TradeRequest2(packets);
                    CashBaoHandlerSet.registRequestListener(CashBaoHandlerSet.modifyRequest);
                    CashBaoHandlerSet.sendRequest(CashBaoHandlerSet.modifyRequest, true);
                    CashBaoHandlerSet.clearAmount();
                } else if (CashBaoHandlerSet.idMark == 12306) {
                    Hashtable<String, String> data = CashBaoHandlerSet.getRowData(CashBaoHandlerSet.selectedIndex);
                    // Cancelling takes all three fields from the selected row rather than from the
                    // form.
                    String productno = Functions.nonNull(data.get("1090"));
                    String custcode = Functions.nonNull(data.get("1800"));
                    String contract = Functions.nonNull(data.get("1042"));
                    TradeResult tradeResult = TradeSession.createRequest("12306")
                            .put("1042", contract)
                            .put("1090", productno)
                            .put("1800", custcode);

                    Packet2[] packets = {new Packet2(tradeResult.getData())};
                    CashBaoHandlerSet.cancelRequest = new TradeRequest2(packets);
                    CashBaoHandlerSet.registRequestListener(CashBaoHandlerSet.cancelRequest);
                    CashBaoHandlerSet.sendRequest(CashBaoHandlerSet.cancelRequest, true);
                    CashBaoHandlerSet.clearAmount();
                } else if (CashBaoHandlerSet.idMark == 12312) {
                    Hashtable<String, String> data = CashBaoHandlerSet.getRowData(CashBaoHandlerSet.selectedIndex);
                    // Reservation sends the typed amount as 1192 and the chosen date as 1287,
                    // takes 1800 and 1186 from the row, and leaves 1026 empty.
                    String availAmt = CashBaoHandlerSet.amountEdit.getText().toString();
                    String productno = CashBaoHandlerSet.stockCodeEdit.getText().toString();
                    String appointdate = CashBaoHandlerSet.dateSpinner.getSelectedItem().toString();
                    String custcode = Functions.nonNull(data.get("1800"));
                    String contract = Functions.nonNull(data.get("1186"));
                    TradeResult tradeResult = TradeSession.createRequest("12312")
                            .put("1192", availAmt)
                            .put("1287", appointdate)
                            .put("1800", custcode)
                            .put("1090", productno)
                            .put("1026", "")
                            .put("1186", contract);

                    Packet2[] packets = {new Packet2(tradeResult.getData())};
                    CashBaoHandlerSet.reserveRequest = new TradeRequest2(packets);
                    CashBaoHandlerSet.registRequestListener(CashBaoHandlerSet.reserveRequest);
                    CashBaoHandlerSet.sendRequest(CashBaoHandlerSet.reserveRequest, true);
                    CashBaoHandlerSet.clearAmount();
                }

            }
        });
        dialog.setCancelButton(CashBaoHandlerSet.getString(R.string.cancel), null);
        // Shown through the activity, which showIfAttached receives as its argument.
        dialog.showIfAttached(CashBaoHandlerSet);
    }

}
