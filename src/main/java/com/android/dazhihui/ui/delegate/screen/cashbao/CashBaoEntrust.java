/*
 * Lets the user pick one contract from a paged list and either set an amount and a date for it
 * (mode 12308) or change its state (mode 12304); the mode comes from the id_Mark extra. init reads
 * the extras, loads column names and field codes from dictionary 12301, shows or hides the input
 * rows by mode and by AppConfig flag, wires the button, and sends the first 12300 list query. A
 * row click copies that row's code, name and, in some cases, its state into the inputs. The button
 * opens a confirmation dialog, and its confirm sends a request built from the selected row and the
 * inputs. handleResponse adds each list page to the table, and after a successful change it clears
 * the table and reloads it from offset 0.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 现金宝委托：设置保留额度与保留日期，修改合约状态
 */
public class CashBaoEntrust extends DelegateBaseActivity implements
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Set from the layout in init and again by setHeader; changeLookFace refreshes whichever
     * instance is current.
     */
    private DzhHeader header;
    /**
     * The id_Mark extra; it stays 0 when there are no extras. Only 12308 and 12304 get a button
     * handler and mode-specific rows.
     */
    int entrustType;
    /**
     * The name_Mark extra, used both as the header title and as the confirmation dialog title.
     */
    String title;
    /**
     * 查询委托列表请求
     */
    TradeRequest2 queryRequest;
    /**
     * 委托单列表tableLayout
     */
    private TableLayoutGroup tableLayout;
    /**
     * 设置保留额度请求
     */
    TradeRequest2 modifyRequest;
    /**
     * 修改合约状态请求
     */
    TradeRequest2 submitRequest;

    /*表头名称与字段编号*/
    private String[] headerNames;
    /**
     * Kept in the same order as headerNames, so column i of each row is read from result field
     * fieldCodes[i].
     */
    private String[] fieldCodes;

    private int pageSize = 20;// 每页请求委托数
    private int pageOffset = 0;// 请求页偏移

    private int startIndex = 0;

    private byte flag = 1;

    protected boolean firstLoad = true;
    /**
     * 本次返回的委托条数
     */
    protected int recordCount = 0;
    protected int pendingCount = 0;
    /**
     * 委托总笔数
     */
    protected int totalCount = 0;
    public String[][] dataRows = null;

    public int[][] cellColors = null;

    /**
     * Becomes true once a list query succeeds.
     */
    private boolean hasLoaded;

    // 首次加载时默认选中第一行
    private boolean firstRun = false;

    /**
     * 合约状态选项：显示文字与取值
     */
    public final String[][] stateOptions = new String[][]{
            {"正常", "0"}, {"暂停", "1"}};

    /**
     * Position of the last clicked row; it stays 0 until a click. Confirm handlers read the
     * contract's 1042 and 1800 fields from the row at this index, not from the text boxes.
     */
    int selectedIndex;
    EditText stockCodeEdit;
    EditText stockNameEdit;
    EditText amountEdit;
    EditText dateEdit;
    /**
     * Its positions match stateOptions rows, because the adapter in init is built from
     * stateOptions column 0 in the same order.
     */
    Spinner stateSpinner;

    private TableRow amountRow;
    TableRow dateRow;
    private TextView dateText;
    private TableRow stateRow;
    private TableRow2 selectedRow;
    /**
     * The codes extra. When it is non-empty, restoreSelection looks for a row with this code after
     * each page loads.
     */
    private String stockCode;
    /**
     * Initial date for the picker dialog. init parses them from the eight-character text in
     * dateEdit, with month zero-based as DatePickerDialog expects; "20500101" gives 2050, 0, 1.
     */
    private int year, month, day;

    @Override
    public void init(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // All three extras are left at their defaults when the intent has no extras bundle.
            entrustType = bundle.getInt("id_Mark");
            title = bundle.getString("name_Mark");
            stockCode = bundle.getString("codes");
        }

        // Row 0 of the dictionary holds the column titles and row 1 holds the matching field
        // codes.
        String[][] dic = DictionaryLoader.loadDictionary("12301");
        headerNames = dic[0];
        fieldCodes = dic[1];
        setContentView(R.layout.trade_cashbao_entrust);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
        stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        amountEdit = (EditText) findViewById(R.id.AmountEdit);
        dateEdit = (EditText) findViewById(R.id.DateEdit);
        stateSpinner = (Spinner) findViewById(R.id.StateEdit);
        dateText = (TextView) findViewById(R.id.DateText);
        amountRow = (TableRow) findViewById(R.id.AmountRow);
        dateRow = (TableRow) findViewById(R.id.DateRow);
        stateRow = (TableRow) findViewById(R.id.StateRow);
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        // Continuous loading makes the table call onLoadMore as the user reaches the end, which
        // drives the paging below.
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(
                R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);// 设置是否画表头之间的竖线
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));// 设置表头内文本颜色
        tableLayout.setHeaderFontSize(getResources().getDimension(
                R.dimen.font_smaller));// 设置表头内文本字號
        tableLayout.setHeaderHeight((int) getResources().getDimension(
                R.dimen.dip30));
        this.tableLayout.setLeftPadding(25);
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources()
                .getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(
                R.color.list_header_text_color));
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

            // A refresh restarts paging with a first page of 20 rows at offset 0.
            @Override
            public void onRefresh() {
                // 初始化加载
                pageSize = 20;
                pageOffset = 0;
                requestEntrustList();
            }

            // currentSize is the number of rows already shown. With totalCount 35 and 20 rows
            // shown, this asks for 10 rows at offset 20. At 35 or more it stops the loading
            // indicator and sends nothing.
            @Override
            public void onLoadMore(int currentSize) {
                // 加载更多
                if (currentSize >= totalCount) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = currentSize;
                    requestEntrustList();
                }
            }
        });

        tableLayout
                .setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

                    // Clears the amount so a value typed for one contract is not carried over to
                    // another.
                    @Override
                    public void onRowClick(TableRow2 row, int position) {
                        selectedIndex = position;
                        selectedRow = row;
                        clearAmount();
                        Hashtable<String, String> sRow = getRowData(selectedIndex);
                        String stockCode = Functions.nonNull(sRow.get("1090"));
                        String stockName = Functions.nonNull(sRow.get("1091"));
                        stockCodeEdit.setText(stockCode);
                        stockNameEdit.setText(stockName);
                        // 填充合约状态字段
                        if (AppConfig.getFlag() == 8628) {
                            if (entrustType == 12304) {
                                String state = Functions
                                        .nonNull(sRow.get("1026"));
                                int count = stateOptions.length;
                                // Compares field 1026 with each option's value. A state matching
                                // neither option leaves the spinner unchanged.
                                for (int i = 0; i < count; i++) {
                                    if (state.equals(stateOptions[i][1])) {
                                        stateSpinner.setSelection(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onRowLongClick(TableRow2 row, int position) {

                    }

                    
                    public void onRowSelected(TableRow2 row) {

                    }

                    @Override
                    public void onColumnClick(int position) {

                    }
                });

        // Lets restoreSelection pick row 0 automatically on the first page when no code was passed
        // in.
        firstRun = true;
        // Mode 12308 hides the state row. The date setup depends on the flag: 8624 fixes the date
        // to 20500101 and hides the row, while other flags prefill it from TradeSession.getDate
        // and open the picker dialog (id 1) on tap.
        if (entrustType == 12308) {
            stateRow.setVisibility(View.GONE);
            if (AppConfig.getFlag() == 8624) {
                dateEdit.setText("20500101");
                dateRow.setVisibility(View.GONE);
            } else if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8654
                    || AppConfig.getFlag() == 8628) {
                String endData = TradeSession.getDate(1);
                dateEdit.setText(endData);
                dateEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(1);
                    }
                });
            } else {
                String endData = TradeSession.getDate(0);
                dateEdit.setText(endData);
                dateEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(1);
                    }
                });
            }
            // If the date text is too short or not numeric, the exception is ignored and year,
            // month and day keep their earlier values, which are 0 on first entry.
            try {
                year = Integer.valueOf(dateEdit.getText().toString()
                        .substring(0, 4));
                month = Integer.valueOf(
                        dateEdit.getText().toString().substring(4, 6))
                        .intValue() - 1;
                day = Integer.valueOf(dateEdit.getText().toString().substring(
                        6, 8));
            } catch (Exception e) {
            }
            ((Button) findViewById(R.id.Button01))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only this mode rejects an empty amount. The code and date boxes are
                            // not checked here.
                            if (amountEdit.getText().toString().equals("")) {
                                promptTrade("\t\t额度不能为空");
                                return;
                            }
                            ArrayList<String[]> datas = null;
                            String tip = null;
                            DialogModel model = null;
                            // The dialog lists code, name, amount and date with a question line.
                            // The 12304 branch gives a null tip, so that dialog shows only the
                            // list.
                            if (entrustType == 12308) {
                                model = DialogModel.create();
                                model.add("产品代码:", stockCodeEdit.getText()
                                        .toString());
                                model.add("产品名称:", stockNameEdit.getText()
                                        .toString());
                                model.add("保留额度:", amountEdit.getText()
                                        .toString());
                                model.add("保留日期:", dateEdit.getText()
                                        .toString());
                                datas = model.getTableList();
                                tip = "是否确认设置？";
                            } else if (entrustType == 12304) {
                                if (!TextUtils.isEmpty(stockCodeEdit.getText()
                                        .toString())) {
                                    model = DialogModel.create();
                                    model.add("产品代码:", stockCodeEdit.getText()
                                            .toString());
                                    model.add("产品名称:", stockNameEdit.getText()
                                            .toString());
                                    if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8662) {
                                        model.add("预约取款日期:", dateEdit.getText()
                                                .toString());
                                    }
                                    model.add("合约状态:", stateOptions[stateSpinner
                                            .getSelectedItemPosition()][0]);
                                    datas = model.getTableList();
                                } else {
                                    promptTrade("\t\t请选择合约");
                                    return;
                                }
                            }
                            BaseDialog baseDialog = new BaseDialog();
                            baseDialog.setTitle(title);
                            baseDialog.setListItems(datas);
                            baseDialog.content = tip;
                            baseDialog.setConfirmButton(
                                    getString(R.string.confirm),
                                    new BaseDialog.DialogListener() {

                                        @Override
                                        public void onListener() {
                                            String stockCode;
                                            String stockAmount;
                                            String date;

                                            // The request combines row fields 1042 and 1800 from
                                            // the selected row with the code, amount (1737) and
                                            // date (1598) taken from the inputs at confirm time,
                                            // so edits made after the row click are sent.
                                            if (entrustType == 12308) {
                                                Hashtable<String, String> sRow = getRowData(selectedIndex);
                                                String appointmentNo = Functions.nonNull(sRow.get("1042"));
                                                String exchangeType = Functions.nonNull(sRow.get("1800"));
                                                stockCode = stockCodeEdit.getText().toString();
                                                stockAmount = amountEdit.getText().toString();
                                                date = dateEdit.getText().toString();
                                                TradeResult result = TradeSession.createRequest("12308");
                                                result.put("1042", appointmentNo)
                                                        .put("1598", date)
                                                        .put("1737", stockAmount)
                                                        .put("1800", exchangeType)
                                                        .put("1090", stockCode);
                                                Packet2[] requestPackets = new Packet2[1];
                                                requestPackets[0] = new Packet2(result.toBytes());
                                                modifyRequest = new TradeRequest2(requestPackets);
                                                registRequestListener(modifyRequest);
                                                sendRequest(modifyRequest, true);
                                                // Clears the amount as soon as the request is sent,
                                                // before any reply arrives, so a failed request
                                                // leaves the box empty too.
                                                clearAmount();
                                            } else if (entrustType == 12304) {
                                                Hashtable<String, String> sRow = getRowData(selectedIndex);
                                                String regState;
                                                String appointmentNo = Functions.nonNull(sRow.get("1042"));
                                                String exchangeType = Functions.nonNull(sRow.get("1800"));
                                                // Sends the value in column 1 of stateOptions, the
                                                // entry matching the spinner's position, rather than
                                                // the text shown.
                                                regState = stateOptions[stateSpinner.getSelectedItemPosition()][1];
                                                stockCode = stockCodeEdit.getText().toString();
                                                TradeResult result = TradeSession.createRequest("12304");
                                                result.put("1042", appointmentNo)
                                                        .put("1026", regState)
                                                        .put("1800", exchangeType)
                                                        .put("1090", stockCode);
                                                // Field 1023 is added only while the date row is
                                                // visible. In mode 12304 that happens only for flags
                                                // 8661 and 8662.
                                                if (dateRow.getVisibility() == View.VISIBLE) {
                                                    date = dateEdit.getText().toString();
                                                    result.put("1023", date);
                                                }
                                                Packet2[] requestPackets = new Packet2[1];
                                                requestPackets[0] = new Packet2(result.toBytes());
                                                submitRequest = new TradeRequest2(requestPackets);
                                                registRequestListener(submitRequest);
                                                sendRequest(submitRequest, true);
                                            }
                                        }
                                    });
                            baseDialog.setCancelButton(getString(R.string.cancel),
                                    null);
                            baseDialog.showIfAttached(CashBaoEntrust.this);
                        }
                    });
        } else if (entrustType == 12304) {
            // Mode 12304 has no amount input. The date row is shown only for flags 8661 and 8662,
            // where it is labelled as a withdrawal date and starts from a formatted getDate(0).
            amountRow.setVisibility(View.GONE);
            // 预约取款日期
            if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8662) {
                dateText.setText("预约取款日期");

                String endData = TradeSession.getDate(0);
                endData = NumberUtils.formatDate(endData);
                dateEdit.setText(endData);

                dateEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(1);
                    }
                });
                // A failed parse is ignored in the same way as in the 12308 setup. The picker then
                // opens with whatever year, month and day already hold.
                try {
                    year = Integer.valueOf(dateEdit.getText().toString()
                            .substring(0, 4));
                    month = Integer.valueOf(
                            dateEdit.getText().toString().substring(4, 6))
                            .intValue() - 1;
                    day = Integer.valueOf(dateEdit.getText().toString()
                            .substring(6, 8));
                } catch (Exception e) {
                }
            } else {
                dateRow.setVisibility(View.GONE);
            }
            // For flag 8662 the button reads 修改. Its action is the same as for other flags.
            if (AppConfig.getFlag() == 8662) {
                ((Button) findViewById(R.id.Button01)).setText("修改");
            }
            // Copies the display labels in order, so spinner position i maps back to
            // stateOptions[i].
            String[] spinnerValues = new String[stateOptions.length];
            for (int i = 0; i < spinnerValues.length; i++) {
                spinnerValues[i] = stateOptions[i][0];
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, spinnerValues);
            spinnerAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stateSpinner.setAdapter(spinnerAdapter);
            ((Button) findViewById(R.id.Button01))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This handler mirrors the 12308 one but has no empty-amount check. It
                            // shows the dialog only once a contract code is present, and otherwise
                            // prompts the user to choose a contract.
                            ArrayList<String[]> datas = null;
                            String tip = null;
                            DialogModel model = null;
                            if (entrustType == 12308) {
                                model = DialogModel.create();
                                model.add("产品代码:", stockCodeEdit.getText()
                                        .toString());
                                model.add("产品名称:", stockNameEdit.getText()
                                        .toString());
                                model.add("保留额度:", amountEdit.getText()
                                        .toString());
                                model.add("保留日期:", dateEdit.getText()
                                        .toString());
                                datas = model.getTableList();
                                tip = "是否确认设置？";
                            } else if (entrustType == 12304) {
                                if (!TextUtils.isEmpty(stockCodeEdit.getText()
                                        .toString())) {
                                    model = DialogModel.create();
                                    model.add("产品代码:", stockCodeEdit.getText()
                                            .toString());
                                    model.add("产品名称:", stockNameEdit.getText()
                                            .toString());
                                    if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8662) {
                                        model.add("预约取款日期:", dateEdit.getText()
                                                .toString());
                                    }
                                    model.add("合约状态:", stateOptions[stateSpinner
                                            .getSelectedItemPosition()][0]);
                                    datas = model.getTableList();
                                } else {
                                    promptTrade("\t\t请选择合约");
                                    return;
                                }
                            }
                            BaseDialog baseDialog = new BaseDialog();
                            baseDialog.setTitle(title);
                            baseDialog.setListItems(datas);
                            baseDialog.content = tip;
                            baseDialog.setConfirmButton(
                                    getString(R.string.confirm),
                                    new BaseDialog.DialogListener() {
                                        @Override
                                        public void onListener() {
                                            String stockCode;
                                            String stockAmount;
                                            String date;
                                            String regState;
                                            if (entrustType == 12308) {
                                                Hashtable<String, String> sRow = getRowData(selectedIndex);
                                                String appointmentNo = Functions.nonNull(sRow
                                                        .get("1042"));
                                                String exchangeType = Functions.nonNull(sRow
                                                        .get("1800"));
                                                stockCode = stockCodeEdit
                                                        .getText().toString();
                                                stockAmount = amountEdit
                                                        .getText().toString();
                                                date = dateEdit.getText()
                                                        .toString();
                                                TradeResult result = TradeSession
                                                        .createRequest("12308");
                                                result.put("1042",
                                                        appointmentNo).put("1598",
                                                        date);
                                                result.put("1737", stockAmount)
                                                        .put("1800", exchangeType)
                                                        .put("1090", stockCode);
                                                Packet2[] requestPackets = new Packet2[1];
                                                requestPackets[0] = new Packet2(
                                                        result.toBytes());
                                                modifyRequest = new TradeRequest2(
                                                        requestPackets);
                                                registRequestListener(modifyRequest);
                                                sendRequest(modifyRequest,true);
                                                clearAmount();
                                            } else if (entrustType == 12304) {
                                                Hashtable<String, String> sRow = getRowData(selectedIndex);
                                                String appointmentNo = Functions.nonNull(sRow
                                                        .get("1042"));
                                                String exchangeType = Functions.nonNull(sRow
                                                        .get("1800"));
                                                // The spinner's position indexes stateOptions
                                                // directly, so 暂停 at position 1 sends "1".
                                                regState = stateOptions[stateSpinner
                                                        .getSelectedItemPosition()][1];
                                                stockCode = stockCodeEdit
                                                        .getText().toString();
                                                TradeResult result = TradeSession
                                                        .createRequest("12304");
                                                result.put("1042",
                                                        appointmentNo).put(
                                                        "1026", regState);
                                                result.put("1800", exchangeType)
                                                        .put("1090", stockCode);
                                                // The date goes into field 1023 only when the date
                                                // row is shown.
                                                if (dateRow.getVisibility() == View.VISIBLE) {
                                                    date = dateEdit.getText()
                                                            .toString();
                                                    result.put("1023", date);
                                                }
                                                Packet2[] requestPackets = new Packet2[1];
                                                requestPackets[0] = new Packet2(
                                                        result.toBytes());
                                                submitRequest = new TradeRequest2(
                                                        requestPackets);
                                                registRequestListener(submitRequest);
                                                sendRequest(submitRequest,true);
                                            }
                                        }
                                    });
                            baseDialog.setCancelButton(getString(R.string.cancel),
                                    null);
                            baseDialog.showIfAttached(CashBaoEntrust.this);
                        }
                    });
        }

        // Loads the first page with the starting values, offset 0 and 20 rows, before the user can
        // scroll.
        requestEntrustList();

    }

    /**
     * Activity.showDialog builds a dialog for each id only once and reuses it, so the year, month
     * and day passed here only matter the first time it opens.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                DatePickerDialog myDialog = new DatePickerDialog(CashBaoEntrust.this,
                        DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
                myDialog.setTitle("请选择 保留日期");
                // For flags 8647, 8654 and 8628 the earliest date that can be picked is set to the
                // next day.
                if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8654
                        || AppConfig.getFlag() == 8628) {
                    // 最早只能选到次日
                    Date thisD = new Date();
                    // Works in milliseconds: dividing by 1000 drops the sub-second part, 86400
                    // seconds are added, then the value is scaled back. For example, 1000500 ms
                    // becomes 1000 s, then 87400 s, then 87400000 ms.
                    long time = thisD.getTime();
                    time = time / 1000;
                    time = time + 24 * 60 * 60;
                    thisD.setTime(time * 1000);

                    myDialog.getDatePicker().setMinDate(thisD.getTime());
                }
                return myDialog;
        }
        return null;
    }

    /**
     * Writes the chosen date back into dateEdit. This text, not the year, month and day fields, is
     * what the dialogs and requests read.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // 月份计算起点0而不是1
            CashBaoEntrust.this.year = year;
            CashBaoEntrust.this.month = monthOfYear + 1;
            CashBaoEntrust.this.day = dayOfMonth;
            String month, day;
            month = TradeSession.formatDatePart(CashBaoEntrust.this.month);
            day = TradeSession.formatDatePart(dayOfMonth);

            // Joins the three parts with no separator, which gives the same eight-character layout
            // that init slices at positions 0-4, 4-6 and 6-8.
            dateEdit.setText(TradeSession.formatDatePart(year) + month + day);
        }
    };

    /**
     * Each call replaces queryRequest. handleResponse treats a reply as list data only when it
     * belongs to this latest request.
     */
    private void requestEntrustList() {
        TradeResult result;
        // pageOffset goes as the start position (1206) and pageSize as the row count (1277); the
        // reply is placed in the table at pageOffset.
        result = TradeSession.createRequest("12300").put("1206", pageOffset).put("1277", pageSize);
        Packet2[] requestPackets = new Packet2[1];
        requestPackets[0] = new Packet2(result.toBytes());
        this.queryRequest = new TradeRequest2(requestPackets);
        this.registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);

    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        TradeResponse2 result = (TradeResponse2) response;
        Packet2 packet = result.packet;
        // When checkConnected reports a problem, the reply is dropped with no further handling.
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        if (request == this.queryRequest) {
            TradeResult r = TradeResult.parse(packet.payload);
            if (!r.isSuccess()) {
                // A failed query shows the server's field 21009 text and leaves the table as it
                // was.
                promptTrade(r.getField("21009"));
                return;
            }
            hasLoaded = true;
            // 查询委托
            totalCount = r.getInt("1289");
            recordCount = r.getRowCount();

            // The no-record background appears only when this page is empty and the table has no
            // rows yet. An empty load-more page skips the block below and changes nothing.
            if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                tableLayout.setBackgroundResource(R.drawable.norecord);
                return;
            } else {
                tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
            }
            List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableRow2>();
            StringBuilder buffer = new StringBuilder();

            if (recordCount > 0) {
                for (int index = 0; index < recordCount; index++) {

                    TableRow2 rowData = new TableRow2();
                    String[] row = new String[headerNames.length];
                    int[] color = new int[headerNames.length];

                    for (int i = 0; i < headerNames.length; i++) {
                        try {
                            // A field that is missing or throws becomes "-" and is then passed
                            // through formatValue like every other value.
                            row[i] = r.getString(index, fieldCodes[i]).trim();
                        } catch (Exception e) {
                            row[i] = "-";
                        }
                        row[i] = TradeSession.formatValue(fieldCodes[i],
                                row[i]);
                        color[i] = getResources().getColor(
                                R.color.list_header_text_color);
                    }
                    rowData.values = row;
                    rowData.colors = color;
                    rows.add(rowData);
                }
                // The page is stored and drawn at the same offset, so a 10-row page at offset 20
                // fills rows 20 to 29. restoreSelection runs after both steps, so it sees the new
                // rows.
                saveResult(r, pageOffset);
                tableLayout.refreshData(rows, pageOffset);
                // 把选中行的信息回填到输入框
                restoreSelection();
            }
        } else {
            // Both change requests share this success path: show field 1208 of the first row,
            // empty the table and its scroll position, and reload from offset 0 with 20 rows.
            // Because the table is emptied first, the reply replaces the old rows instead of
            // adding to them.
            if (request == this.modifyRequest || request == this.submitRequest) {
                TradeResult r = TradeResult.parse(packet.payload);
                if (!r.isSuccess()) {
                    promptTrade(r.getField("21009"));
                    return;
                }
                promptTrade(r.getString(0, "1208"));
                tableLayout.clearData();
                tableLayout.resetPosition();
                tableLayout.postInvalidate();
                pageOffset = 0;
                pageSize = 20;
                requestEntrustList();
            }
        }
    }

    // 有传入代码时选中代码相同的行；否则首次加载时默认选第一行；选中的行填入输入框
    private void restoreSelection() {
        // A passed-in code takes priority. For example, with code X, the first row whose 1090
        // equals X is filled in. If no loaded row matches, only the code box shows X. firstRun is
        // used only when no code was given, and then it is cleared after row 0 is chosen.
        boolean isCodeEmpty = TextUtils.isEmpty(stockCode);
        int matchIndex = -1;
        if (!isCodeEmpty) {
            stockCodeEdit.setText(stockCode);
            // Scans every row in dataList on each page load, so a match can still be found in a
            // later page.
            int count = this.dataList.size();
            for (int j = 0; j < count; j++) {
                Hashtable<String, String> sRow = getRowData(j);
                String code = sRow.get("1090");
                if (code != null && code.equals(stockCode)) {
                    matchIndex = j;
                    break;
                }
            }
        } else if (firstRun) {
            matchIndex = 0;
            firstRun = false;
        }
        // Fills the boxes the same way a row click does, but always updates the spinner, whatever
        // the flag or mode. selectedIndex is left unchanged.
        if (matchIndex >= 0) {
            Hashtable<String, String> sRow = getRowData(matchIndex);
            // 填充合约状态字段
            String state = "";
            String stockCode = Functions.nonNull(sRow.get("1090"));
            String stockName = Functions.nonNull(sRow.get("1091"));
            state = Functions.nonNull(sRow.get("1026"));
            stockCodeEdit.setText(stockCode);
            stockNameEdit.setText(stockName);
            int length = stateOptions.length;
            for (int i = 0; i < length; i++) {
                if (state.equals(stateOptions[i][1])) {
                    stateSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Called on each row click and right after a 12308 request is sent.
     */
    final void clearAmount() {
        if (amountEdit != null) {
            amountEdit.setText("");
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen. Every click returns false.
        int id = ((Integer) v.getTag()).intValue();
        if(id==0){
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The same flag value the fragment activity uses when list switching is not supported.
        config.flags =40;
        config.title=title;
        config.clickListener =this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
this.header=header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        // The header is refreshed after the base class applies the new look.
        super.changeLookFace(face);
        header.refreshLookFace();
    }

}
