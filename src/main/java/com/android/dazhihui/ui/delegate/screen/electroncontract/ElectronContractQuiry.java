/*
 * Runs one of three paged trade queries, picked by the "id_Mark" extra, and shows the results in a
 * scrolling table. Column titles and field ids come from a dictionary, and each request carries
 * the current start position and page size. Responses go through handleResponse, which fills the
 * table. The first page asks for 20 rows and later pages for 10, stopping when the returned total
 * or a short page shows the end. Query 12438 adds a date-range form, and the needsRefresh flag
 * blocks repeat queries until the last one ends. In cancel mode a row tap asks for confirmation,
 * sends a submit request, and a success dialog reloads the list from the start.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own header listener and config listener, so the header takes its title from the
 * "name_Mark" extra and routes its clicks to onHeaderClick.
 */
public class ElectronContractQuiry extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private LinearLayout searchLayout;
    private DzhHeader header;
    /**
     * Selects the query in init and sendQuery; only 12436, 12438 and 12440 have branches.
     */
    private int idMark;
    TableLayoutGroup table;
    /**
     * Parallel to fieldIds: title j labels the cell read from field id j, both when rows are built
     * and when rows are shown in dialogs.
     */
    String[] headerTitles;
    String[] fieldIds;
    /**
     * Sent as field 1206 and field 1277 together with pageSize; both are set before each sendQuery
     * call.
     */
    int startPosition = 0;
    int pageSize = 20;
    protected boolean firstLoad = true;
    protected int recordCount = 0;
    protected int loadedCount = 0;
    /**
     * Replaced from field 1289 on every successful query response; -1 means no total was returned,
     * and paging then relies on hasMore.
     */
    protected int maxCount = -1;
    public String[][] resultTable = null;
    public int[][] colorTable = null;
    LinearLayout historyLayout;
    String title;
    EditText startDateEdit;
    EditText endDateEdit;
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    private Button queryButton;
    String startDate;
    String endDate;
    /**
     * Set true after any query response, failure, network error or timeout, and set false by the
     * query button when it sends, so that button sends at most one query at a time.
     */
    boolean needsRefresh;
    private TradeRequest2 queryRequest;
    TradeRequest2 submitRequest;
    int selectedRow;
    /**
     * Only consulted when maxCount is -1; true when the last page came back full.
     */
    boolean hasMore;
    TableLayoutGroup.TableRow2 selectedRowData;
    /**
     * Read from the "cancel_Mark" extra, default false; it decides whether a row tap opens the
     * confirm-and-submit dialog or the read-only detail screen.
     */
    boolean cancelMode;// 撤单模式。

    /**
     * Incremented for each query click that passes all three date checks, even when needsRefresh
     * keeps the query from being sent.
     */
    int clickCount = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_query);
        Bundle bundle = this.getIntent().getExtras();
        idMark = bundle.getInt("id_Mark");
        title = bundle.getString("name_Mark");
        String[][] resultTable;
        cancelMode = bundle.getBoolean("cancel_Mark", false);
        // Each query id loads the dictionary whose id is one higher, for example 12436 loads
        // "12437"; row 0 of that table holds the column titles and row 1 the field ids.
        switch (idMark) {
            case 12436:
                resultTable = DictionaryLoader.loadDictionary("12437");
                headerTitles = resultTable[0];
                fieldIds = resultTable[1];
                break;
            case 12438:
                resultTable = DictionaryLoader.loadDictionary("12439");
                headerTitles = resultTable[0];
                fieldIds = resultTable[1];
                break;
            case 12440:
                resultTable = DictionaryLoader.loadDictionary("12441");
                headerTitles = resultTable[0];
                fieldIds = resultTable[1];
                break;
        }
        header = findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        this.historyLayout = findViewById(R.id.historysearch_layout01);

        table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        table.setHeaderColumn(headerTitles);
        // With pull-down loading off and continuous loading on, reaching the end of the list calls
        // onLoadMore instead of onRefresh.
        table.setPullDownLoading(false);
        table.setColumnClickable(null);
        table.setContinuousLoading(true);
        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);

        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        table.setLeftPadding(25);
        table.setRowHighLightBackgroudDrawable(getResources().getDrawable(
                R.drawable.highlight_pressed_trade));
        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));

        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at offset 0 with a 20-row page, the same size as the
                // first load.
                pageSize = 20;
                startPosition = 0;
                sendQuery(false);
            }

            @Override
            public void onLoadMore(int startId) {
                if (maxCount == -1) {// no total count returned
                    // Without a total, a full last page is taken as a sign of more rows: if a
                    // request for 20 returned 20, the next request asks for 10 starting at
                    // startId; any shorter page stops loading.
                    if (hasMore) {
                        pageSize = 10;
                        startPosition = startId;
                        sendQuery(false);
                    } else {
                        table.finishLoading();
                    }
                } else {

                    // With a total, for example maxCount 35, a startId of 35 ends loading, while a
                    // startId of 30 requests 10 more from offset 30.
                    if (startId >= maxCount) {
                        table.finishLoading();
                    } else {
                        pageSize = 10;
                        startPosition = startId;
                        sendQuery(false);
                    }
                }
            }
        });
        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int index) {
                // The index and row are kept in fields because the confirm callback and
                // showRowDetail read them after this method returns.
                selectedRow = index;
                selectedRowData = row;
                if (cancelMode) {
                    // The index must fall inside the rows the table currently holds.
                    if (selectedRow >= 0 && selectedRow <= table.getDataModel().size() - 1) {
                        String[] columns = (String[]) selectedRowData.data;
                        if (columns != null) {
                            DialogModel dataModel = DialogModel.create();
                            // Each title is paired with the cell in the same column, giving the
                            // confirmation dialog one labelled line per column.
                            int fieldCount = fieldIds.length;
                            for (int i = 0; i < fieldCount; i++) {
                                dataModel.add(headerTitles[i] + ":", columns[i]);
                            }
                            BaseDialog dialog = new BaseDialog();
                            dialog.setTitle(title);
                            dialog.setListItems(dataModel.getTableList());
                            dialog.content = "你确认吗？";
                            // Not cancelable, so only the confirm or cancel button closes it.
                            dialog.setCancelable(false);
                            dialog.setConfirmButton(getString(R.string.confirm),
                                    new BaseDialog.DialogListener() {
                                        @Override
                                        public void onListener() {
                                            // Login is checked again when confirm is pressed,
                                            // because the session may have ended while the dialog
                                            // was open.
                                            if (TradeSession.isLoggedIn()) {
                                                String contractNumber = null;
                                                String state = null;
                                                // A row without a 1042 or 1800 value sends an empty
                                                // string for that field.
                                                Hashtable<String, String> currentData = getRowData(selectedRow);
                                                if (currentData.get("1042") == null) {
                                                    contractNumber = "";
                                                } else {
                                                    contractNumber = currentData.get("1042");
                                                }
                                                if (currentData.get("1800") == null) {
                                                    state = "";
                                                } else {
                                                    state = currentData.get("1800");
                                                }
                                                TradeResult result = null;

                                                // The submit request id depends on the app flag:
                                                // 12442 when the flag is 8654 or 8628, otherwise
                                                // 12348.
                                                if (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628) {
                                                    result = TradeSession
                                                            .createRequest("12442");
                                                } else {
                                                    result = TradeSession
                                                            .createRequest("12348");
                                                }
                                                result.put("1042", contractNumber != null ? contractNumber
                                                        : "").put("1800", state != null ? state : "");
                                                // The request is packed into a single Packet2 and
                                                // registered before it is sent, so handleResponse
                                                // can match its handle against submitRequest.
                                                byte[] sendBuffer = result.getData();
                                                Packet2[] packets = new Packet2[1];
                                                packets[0] = new Packet2(sendBuffer);
                                                submitRequest = new TradeRequest2(packets);
                                                registRequestListener(submitRequest);
                                                sendRequest(submitRequest, true);
                                            }
                                        }
                                    });
                            // A null listener means cancel only closes the dialog and sends
                            // nothing.
                            dialog.setCancelButton(getString(R.string.cancel), null);
                            dialog.showIfAttached(ElectronContractQuiry.this);
                        }
                    }
                } else {
                    // Outside cancel mode a tap only shows the row's fields.
                    showRowDetail();
                }
            }

        });
        // 查询条件控件
        searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        // searchLayout uses the same view id as historyLayout.
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        queryButton = (Button) findViewById(R.id.historysearch_button1);
        // Only query 12438 takes a date range; the other two hide the form and page without dates.
        if (12438 == idMark) {
            searchLayout.setVisibility(View.VISIBLE);
            if (clickCount == 0) {
                // The date fields start with the session defaults, and these same values go into
                // the first query sent at the end of init.
                startDate = TradeSession.getDefaultStartDate();
                endDate = TradeSession.getDefaultEndDate();
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            } else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }
            startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ids 0 and 1 match the cases in onCreateDialog.
                    showDialog(0);
                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Error 0 means a field is empty, error 1 means a field is not eight
                    // characters, and error 2 means start is later than end. Eight-digit strings
                    // in year-month-day order compare as text in the same order as the dates they
                    // hold.
                    if (startDateEdit.getText().toString().length() == 0
                            || endDateEdit.getText().toString().length() == 0) {
                        promptDateError(0);
                    } else {
                        if (startDateEdit.getText().toString().length() != 8
                                || endDateEdit.getText().toString().length() != 8) {
                            promptDateError(1);
                        } else {
                            if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0)
                                promptDateError(2);
                            else {
                                // needsRefresh only becomes true once a query has finished, so a
                                // click made while the first query is pending sends nothing.
                                if (needsRefresh) {
                                    // The offset is reset and old rows are cleared before sending.
                                    // The edit texts are copied into startDate and endDate, which
                                    // sendQuery reads.
                                    startPosition = 0;
                                    table.clearData();
                                    startDate = startDateEdit.getText().toString();
                                    endDate = endDateEdit.getText().toString();
                                    sendQuery(true);
                                    // Cleared after sending, so later clicks do nothing until a
                                    // response, error or timeout sets the flag again.
                                    needsRefresh = false;
                                }
                                clickCount++;
                            }
                        }
                    }
                }
            });
            // The start picker's initial values come from the start field's text, so that text
            // must have at least eight characters. One is taken from the month because DatePicker
            // months start at zero.
            this.startYear = Integer
                    .valueOf(startDateEdit.getText().toString().substring(0, 4));
            this.startMonth = Integer.valueOf(startDateEdit.getText().toString()
                    .substring(4, 6)) - 1;
            this.startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
            // The end picker starts at today's date, not at the text in the end field.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            this.endYear = year;
            this.endMonth = month;
            this.endDay = day;
        } else {
            searchLayout.setVisibility(View.GONE);
        }
        // Every query id sends its first page here; for 12438 that page uses the default dates.
        sendQuery(true);
    }

    /**
     * Does nothing when not logged in. Otherwise it builds the request for idMark from
     * startPosition and pageSize; 12438 also adds the date range and two empty fields. The dialog
     * flag is passed on to sendRequest.
     */
    void sendQuery(boolean dialog) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult result = null;
        switch (idMark) {
            case 12436:
                result = TradeSession.createRequest(String.valueOf(idMark));
                result.put("1206", startPosition).put("1277", pageSize);
                break;
            case 12438:
                result = TradeSession.createRequest(String.valueOf(idMark));
                result.put("1022", startDate).put("1023", endDate).put("1206", startPosition)
                        .put("1277", pageSize).put("1090", "").put("1026", "");
                break;
            case 12440:
                result = TradeSession.createRequest(String.valueOf(idMark));
                result.put("1206", startPosition).put("1277", pageSize);
                break;
        }
        byte[] sendBuffer = result.getData();
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(sendBuffer);
        // Keeping the handle lets handleResponse, netException and handleTimeout recognise this
        // query. A newer query replaces it, so replies to an older query no longer match.
        queryRequest = new TradeRequest2(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, dialog);
    }

    /**
     * Code 0 means a field is empty, code 1 means a field is incomplete, and any other code means
     * the start date is later than the end date.
     */
    public void promptDateError(int errorCode) {
        if (errorCode == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (errorCode == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            // The picker's month is zero-based and is stored that way; one is added only when the
            // text is written, giving an eight-digit year-month-day string.
            startYear = year;
            startMonth = month;
            startDay = day;
            startDateEdit.setText(twoDigits(startYear) + twoDigits(startMonth + 1)
                    + twoDigits(startDay));
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            endDateEdit.setText(twoDigits(endYear) + twoDigits(endMonth + 1)
                    + twoDigits(endDay));
        }
    };

    /**
     * Pads values below 10 with a leading zero, for example 7 becomes "07", while 12 and a
     * four-digit year stay unchanged.
     */
    private static String twoDigits(int n) {
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
                        startYear, startMonth, startDay);
                startDatePickerDialog.setTitle("请选择开始日期");
                return startDatePickerDialog;
            case 1:
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
                        endYear, endMonth, endDay);
                endDatePickerDialog.setTitle("请选择结束日期");
                return endDatePickerDialog;

        }
        return null;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 trade = (TradeResponse2) response;
        Packet2 ctx = trade.packet;
        // Responses are handled only when checkConnected passes; then the handle decides whether
        // this is the list query or the submit request.
        if (Packet2.checkConnected(ctx, this)) {
            if (requestHandle == queryRequest) {
                TradeResult result = TradeResult.parse(ctx.payload);
                // On failure the server message in field 21009 is shown, queries are allowed again
                // and the loading indicator stops, while the rows already loaded stay as they are.
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                    this.needsRefresh = true;
                    table.finishLoading();
                    return;
                }
                this.needsRefresh = true;
                this.recordCount = result.getRowCount();
                // When no total is returned, a full page means there may be more rows: 10 rows for
                // a pageSize of 10 sets hasMore, 7 rows clears it.
                maxCount = result.getInt("1289");
                if (maxCount == -1) {// no total count returned
                    if (recordCount == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }

                // The no-record background is shown only when this page is empty and the table
                // holds no rows, so an empty later page keeps the rows already shown.
                if (recordCount == 0 && table.getDataModel().size() <= 0) {
                    table.setBackgroundResource(R.drawable.norecord);
                } else {
                    table.setBackgroundResource(R.drawable.white_shadow_bg);

                    List<TableLayoutGroup.TableRow2> rowList = new ArrayList<TableLayoutGroup.TableRow2>();
                    StringBuilder text = new StringBuilder();
                    if (recordCount > 0) {
                        // Each cell is read by field id, trimmed and formatted. A read that throws
                        // becomes "-" before formatting, and every cell gets the same text color.
                        for (int i = 0; i < recordCount; i++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] rowStrings = new String[headerTitles.length];
                            int[] rowColors = new int[headerTitles.length];
                            for (int j = 0; j < headerTitles.length; j++) {
                                try {
                                    rowStrings[j] = result.getString(i, fieldIds[j]).trim();
                                } catch (Exception e) {
                                    rowStrings[j] = "-";
                                }
                                rowStrings[j] = TradeSession.formatField(
                                        fieldIds[j], rowStrings[j]);
                                rowColors[j] = getResources().getColor(
                                        R.color.list_header_text_color);
                            }
                            row.data = rowStrings;
                            row.colors = rowColors;
                            rowList.add(row);
                        }
                        // saveResult and refreshData both get startPosition as the offset of this
                        // page's rows.
                        saveResult(result, startPosition);
                        table.refreshData(rowList, startPosition);
                    }
                }
            } else if (requestHandle == submitRequest) {
                // A failed submit only shows the server message. On success the dialog shows field
                // 1208 of the first row, and its confirm button reloads the list.
                TradeResult result = TradeResult.parse(ctx.payload);
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                } else {
                    this.recordCount = result.getRowCount();
                    BaseDialog dialog = new BaseDialog();
                    dialog.content = result.getString(0, "1208");
                    dialog.setConfirmButton(getString(R.string.confirm),
                            new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    // The offset and page size are reset before the query is
                                    // sent, so it reloads from the start.
                                    startPosition = 0;
                                    pageSize = 20;
                                    table.clearData();
                                    sendQuery(true);
                                }
                            });
                    dialog.showIfAttached(ElectronContractQuiry.this);
                }
            }
        }
    }

    void showRowDetail() {
        // The bound is the number of rows held in the table.
        if (selectedRow >= 0 && selectedRow <= table.getDataModel().size() - 1) {
            String[] columns = (String[]) selectedRowData.data;
            // Builds one line per column as "title: value", each starting with a newline, with
            // null cells shown as "-"; the text goes to TradeText in the "str" extra.
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < columns.length; i++) {
                String row = columns[i];
                if (row == null) {
                    row = "-";
                }
                b.append("\n").append(headerTitles[i]).append(": ").append(row);
            }
            Bundle bundle = new Bundle();
            bundle.putString("str", b.toString());
            startActivity(TradeText.class, bundle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search, and the key is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void netException(RequestHandle requestId, Exception e) {
        super.netException(requestId, e);
        if (requestId == queryRequest) {
            needsRefresh = true;
            table.finishLoading();
        }
        if (this == AppContext.getInstance().getTopActivity()) {
            showNetErrorDialog(9);
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestId) {
        super.handleTimeout(requestId);
        if (requestId == queryRequest) {
            needsRefresh = true;
            table.finishLoading();
        }
        if (this == AppContext.getInstance().getTopActivity()) {
            showNetErrorDialog(1);
        }
    }

    @Override
    public boolean onHeaderClick(View view) {
        int pos = ((Integer) view.getTag()).intValue();
        switch (pos) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The header title is the "name_Mark" extra, and clicks come back to this activity.
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The base theme change runs first, then the header is updated to match.
        super.changeLookFace(lookFace);
        header.changeLookFace();
    }

}
