/*
 * Shows a paged table of records fetched through the trade session for one of two request kinds
 * chosen by the launching intent. In cancel mode, it lets the user confirm a row and send a cancel
 * request for it. init loads column headers and field ids from a dictionary, wires the table's
 * load and click callbacks, and for kind 12346 sets up a start/end date filter before sending the
 * first query. queryData builds each request from startPos, pageSize and the dates. handleResponse
 * turns reply rows into table rows and updates maxCount and hasMore, which decide whether
 * load-more asks for another page. The queryFinished flag is cleared by a date search and set when
 * the query's reply is handled, fails or times out, so only one date search runs at a time.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class TianfuFundQuiry extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Handle of the most recent cancel request; handleResponse compares by identity against it to
     * tell a cancel reply from a query reply.
     */
    TradeRequest2 cancelRequest;
    TableLayoutGroup tableLayout;
    /**
     * Parallel to fieldIds: headers[j] labels column j and fieldIds[j] is the key read from each
     * reply row to fill that column.
     */
    String[] headers;
    String[] fieldIds;
    LinearLayout searchLayout;
    /**
     * Request kind from the intent extras; it picks the dictionary, the fields sent by queryData
     * and whether the date filter is shown.
     */
    private int markId;
    String startDate;
    String endDate;
    EditText startDateEdit;
    EditText endDateEdit;
    String markName;
    /**
     * False from creation until the first query reply arrives, so the search button does nothing
     * before then.
     */
    boolean queryFinished;
    /**
     * Last clicked row and its index, read later by the cancel confirmation and by showRowDetail.
     */
    int selectedIndex;
    TableLayoutGroup.TableRow2 selectedRow;
    /**
     * From the "mark_Cancel" extra; when true a row click offers cancellation instead of details,
     * and kind 12344 queries also send "1214" as 1.
     */
    boolean cancelMode;
    private Button searchButton;
    /**
     * Picker seeds; months are zero-based here as DatePicker and Calendar use them, and are
     * shifted by one only when written as text.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private LinearLayout dateLayout;
    private DzhHeader dzhHeader;
    /**
     * Replaced on every queryData call, so a reply to an older query no longer matches and is
     * ignored by handleResponse.
     */
    private TradeRequest2 queryRequest;
    /**
     * 20 for a first page or reload, 10 for each load-more page; also compared with the reply's
     * row count to derive hasMore.
     */
    int pageSize = 20;
    /**
     * Row offset sent under "1206" and also the position at which refreshData places the returned
     * rows.
     */
    int startPos = 0;
    protected boolean firstLoad = true;
    /**
     * Number of rows in the latest reply; a successful cancel reply overwrites it too.
     */
    protected int totalCount = 0;
    protected int pageNo = 0;
    /**
     * Total row count read from reply key "1289"; -1 means the total is unknown and hasMore
     * decides instead.
     */
    protected int maxCount = -1;
    public String[][] tableData = null;
    public int[][] tableIds = null;
    /**
     * Counts valid search presses; init uses it only to choose between default dates and the
     * fields' current text.
     */
    int searchCount = 0;
    /**
     * True when the last reply filled its whole page while the total was unknown.
     */
    boolean hasMore;
    /**
     * Stores the picked start date and writes it as yyyyMMdd text: month index 2 and day 7 become
     * "03" and "07", while a four-digit year passes through unchanged.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            TianfuFundQuiry.this.startYear = year;
            TianfuFundQuiry.this.startMonth = month;
            TianfuFundQuiry.this.startDay = dayOfMonth;
            TianfuFundQuiry.this.startDateEdit.setText(new StringBuilder().append(formatTwoDigits(TianfuFundQuiry.this.startYear)).append(formatTwoDigits(TianfuFundQuiry.this.startMonth + 1)).append(formatTwoDigits(TianfuFundQuiry.this.startDay)));
        }
    };
    /**
     * Same as the start listener, but for the end fields and the end text box.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            TianfuFundQuiry.this.endYear = year;
            TianfuFundQuiry.this.endMonth = month;
            TianfuFundQuiry.this.endDay = dayOfMonth;
            TianfuFundQuiry.this.endDateEdit.setText(new StringBuilder().append(formatTwoDigits(TianfuFundQuiry.this.endYear)).append(formatTwoDigits(TianfuFundQuiry.this.endMonth + 1)).append(formatTwoDigits(TianfuFundQuiry.this.endDay)));
        }
    };

    /**
     * Reads the extras, builds the table for the chosen kind, sets up the date filter for kind
     * 12346 and finally requests the first page with a progress indicator.
     */
    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.trade_tianfufund_query);
        Bundle extras = getIntent().getExtras();
        this.markId = extras.getInt("mark_id");
        this.markName = extras.getString("mark_name");
        this.cancelMode = extras.getBoolean("mark_Cancel", false);
        // Only kinds 12344 and 12346 load a dictionary; headers must be set here because
        // setHeaderColumn below uses them.
        switch (this.markId) {
            case 12344:
                String[][] loadDictionary = DictionaryLoader.loadDictionary("12345");
                this.headers = loadDictionary[0];
                this.fieldIds = loadDictionary[1];
                break;
            case 12346:
                String[][] loadDictionary2 = DictionaryLoader.loadDictionary("12347");
                this.headers = loadDictionary2[0];
                this.fieldIds = loadDictionary2[1];
                break;
        }
        this.dzhHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.dzhHeader.setup(this, this);
        this.searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        this.tableLayout.setHeaderColumn(this.headers);
        this.tableLayout.setPullDownLoading(false);
        this.tableLayout.setColumnClickable(null);
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.tableLayout.setDrawHeaderSeparateLine(false);
        this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.tableLayout.setLeftPadding(25);
        this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // Refresh restarts from offset 0 with a page of 20; load-more asks for 10 rows starting at
        // the index the table passes in.
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public final void onRefresh() {
                TianfuFundQuiry.this.pageSize = 20;
                TianfuFundQuiry.this.startPos = 0;
                TianfuFundQuiry.this.queryData(false);
            }

            @Override
            public final void onLoadMore(int index) {
                // With an unknown total, more is requested only if the last page came back full.
                // With a known total, loading stops once index reaches it. For example, maxCount
                // 25 and index 20 request 10 rows from offset 20, while index 25 just ends
                // loading.
                if (TianfuFundQuiry.this.maxCount == -1) {
                    if (TianfuFundQuiry.this.hasMore) {
                        TianfuFundQuiry.this.pageSize = 10;
                        TianfuFundQuiry.this.startPos = index;
                        TianfuFundQuiry.this.queryData(false);
                        return;
                    }
                    TianfuFundQuiry.this.tableLayout.finishLoading();
                } else if (index >= TianfuFundQuiry.this.maxCount) {
                    TianfuFundQuiry.this.tableLayout.finishLoading();
                } else {
                    TianfuFundQuiry.this.pageSize = 10;
                    TianfuFundQuiry.this.startPos = index;
                    TianfuFundQuiry.this.queryData(false);
                }
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public final void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int index) {
                TianfuFundQuiry.this.selectedIndex = index;
                TianfuFundQuiry.this.selectedRow = tableRow2;
                if (TianfuFundQuiry.this.cancelMode) {
                    // Ignores indexes outside the table's current data so a stale click cannot
                    // open a dialog.
                    if (TianfuFundQuiry.this.selectedIndex >= 0 && TianfuFundQuiry.this.selectedIndex <= TianfuFundQuiry.this.tableLayout.getDataModel().size() - 1) {
                        String[] values = TianfuFundQuiry.this.selectedRow.values;
                        if (values != null) {
                            DialogModel create = DialogModel.create();
                            // Pairs each column header with the row's value as "header:" entries
                            // for the confirmation list.
                            int length = TianfuFundQuiry.this.fieldIds.length;
                            for (int i = 0; i < length; i++) {
                                create.add(TianfuFundQuiry.this.headers[i] + ":", values[i]);
                            }
                            BaseDialog baseDialog = new BaseDialog();
                            baseDialog.setTitle(TianfuFundQuiry.this.markName);
                            baseDialog.setListItems(create.getTableList());
                            // The dialog body asks the user to confirm; only the confirm button
                            // leads to sendCancelRequest.
                            baseDialog.content = "你确认吗？";
                            baseDialog.setConfirmButton(TianfuFundQuiry.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    TianfuFundQuiry.this.sendCancelRequest();
                                }
                            });
                            baseDialog.setCancelButton(TianfuFundQuiry.this.getString(R.string.cancel), null);
                            // Not cancelable, so the dialog closes only through its two buttons.
                            baseDialog.setCancelable(false);
                            baseDialog.showIfAttached(TianfuFundQuiry.this);
                        }
                    }
                    return;
                }
                TianfuFundQuiry.this.showRowDetail();
            }

            @Override
            public final void onColumnClick(int column) {
            }

            
            public final void onRowSelected(TableLayoutGroup.TableRow2 tableRow2) {
            }

            @Override
            public final void onRowLongClick(TableLayoutGroup.TableRow2 tableRow2, int index) {
            }
        });
        this.dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        this.endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        this.searchButton = (Button) findViewById(R.id.historysearch_button1);
        // The date filter exists only for kind 12346; other kinds hide it and query without dates.
        if (this.markId == 12346) {
            this.dateLayout.setVisibility(View.VISIBLE);
            // On the first setup the fields get the session's default range; otherwise the text
            // already in the fields is used.
            if (this.searchCount == 0) {
                this.startDate = TradeSession.getDefaultStartDate();
                this.endDate = TradeSession.getDefaultEndDate();
                this.startDateEdit.setText(this.startDate);
                this.endDateEdit.setText(this.endDate);
            } else {
                this.startDate = this.startDateEdit.getText().toString();
                this.endDate = this.endDateEdit.getText().toString();
            }
            this.startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TianfuFundQuiry.this.showDialog(0);
                }
            });
            this.endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TianfuFundQuiry.this.showDialog(1);
                }
            });
            this.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Checks in order that both fields are filled, both have eight characters, and
                    // start is not after end. Plain string comparison orders equal-length yyyyMMdd
                    // digit strings the same way as the dates they spell.
                    if (TianfuFundQuiry.this.startDateEdit.getText().toString().length() == 0 || TianfuFundQuiry.this.endDateEdit.getText().toString().length() == 0) {
                        TianfuFundQuiry.this.promptDateError(0);
                    } else if (TianfuFundQuiry.this.startDateEdit.getText().toString().length() != 8 || TianfuFundQuiry.this.endDateEdit.getText().toString().length() != 8) {
                        TianfuFundQuiry.this.promptDateError(1);
                    } else if (TianfuFundQuiry.this.startDateEdit.getText().toString().compareTo(TianfuFundQuiry.this.endDateEdit.getText().toString()) > 0) {
                        TianfuFundQuiry.this.promptDateError(2);
                    } else {
                        // a new search is only sent once the previous query has answered
                        if (TianfuFundQuiry.this.queryFinished) {
                            // The offset is reset and the table emptied so the new range replaces
                            // the old rows instead of appending to them.
                            TianfuFundQuiry.this.startPos = 0;
                            TianfuFundQuiry.this.tableLayout.clearData();
                            TianfuFundQuiry.this.startDate = TianfuFundQuiry.this.startDateEdit.getText().toString();
                            TianfuFundQuiry.this.endDate = TianfuFundQuiry.this.endDateEdit.getText().toString();
                            TianfuFundQuiry.this.queryData(true);
                            TianfuFundQuiry.this.queryFinished = false;
                        }
                        // Counts every valid press, including ones ignored because a query is
                        // still running.
                        TianfuFundQuiry.this.searchCount++;
                    }
                }
            });
            // Seeds the start picker from the start field, which at this point holds the
            // eight-character text set just above. The month is lowered by one for the zero-based
            // picker.
            this.startYear = Integer.valueOf(this.startDateEdit.getText().toString().substring(0, 4)).intValue();
            this.startMonth = Integer.valueOf(this.startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            this.startDay = Integer.valueOf(this.startDateEdit.getText().toString().substring(6, 8)).intValue();
            Calendar calendar = Calendar.getInstance();
            // The end picker opens on today rather than on
            // the end field's text.
            this.endYear = calendar.get(Calendar.YEAR);
            this.endMonth = calendar.get(Calendar.MONTH);
            this.endDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            this.dateLayout.setVisibility(View.GONE);
        }
        // Every kind sends its first query as soon as the screen is set up.
        queryData(true);
    }

    /**
     * Returns without sending when the session is not logged in. Kind 12344 sends the offset and
     * page size, plus "1214" in cancel mode. Kind 12346 also sends the start and end dates under
     * "1022" and "1023". The request kind string is markId itself.
     */
    final void queryData(boolean showProgress) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = null;
        switch (this.markId) {
            case 12344:
                tradeResult = TradeSession.createRequest(String.valueOf(this.markId)).putInt("1206", this.startPos).putInt("1277", this.pageSize);
                if (this.cancelMode) {
                    tradeResult.putInt("1214", 1);
                    break;
                }
                break;
            case 12346:
                tradeResult = TradeSession.createRequest(String.valueOf(this.markId)).put("1022", this.startDate).put("1023", this.endDate).putInt("1206", this.startPos).putInt("1277", this.pageSize);
                break;
        }
        // The request's bytes travel as a single packet; the handle is registered before sending
        // so its reply, failure or timeout reaches this activity.
        this.queryRequest = new TradeRequest2(new Packet2[]{new Packet2(tradeResult.toBytes())});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, showProgress);
    }

    /**
     * Type 0 means a field is empty, type 1 means a field is not eight characters, and any other
     * value means start is after end.
     */
    public final void promptDateError(int type) {
        if (type == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (type == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    /**
     * Zero-pads values below 10, so 7 gives "07" and 12 gives "12".
     */
    private static String formatTwoDigits(int value) {
        if (value >= 10) {
            return String.valueOf(value);
        }
        return "0" + String.valueOf(value);
    }

    /**
     * Id 0 builds the start picker and id 1 the end picker, each seeded from the stored year,
     * month and day. Activity.showDialog builds a dialog through this method only the first time
     * an id is shown and reuses it afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog startDateDialog = new DatePickerDialog(this, 3, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                startDateDialog.setTitle("请选择开始日期");
                return startDateDialog;
            case 1:
                DatePickerDialog endDateDialog = new DatePickerDialog(this, 3, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                endDateDialog.setTitle("请选择结束日期");
                return endDateDialog;
            default:
                return null;
        }
    }

    /**
     * Acts only when Packet2.checkConnected accepts the packet, then dispatches on which request
     * the reply belongs to.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet2, this)) {
            if (requestHandle == this.queryRequest) {
                TradeResult result = TradeResult.parse(packet2.payload);
                // A failed query shows the reply's "21009" text and still marks the query finished
                // and stops the table's loading state, so the user can search again.
                if (!result.isOk()) {
                    promptTrade(result.getString("21009"));
                    this.queryFinished = true;
                    this.tableLayout.finishLoading();
                    return;
                }
                this.queryFinished = true;
                this.totalCount = result.getRowCount();
                this.maxCount = result.getInt("1289");
                // without a total count, a full page means more rows may follow
                if (this.maxCount == -1) {
                    // For example, pageSize 10 with 10 rows returned sets hasMore, while 7 rows
                    // clears it.
                    if (this.totalCount == this.pageSize) {
                        this.hasMore = true;
                    } else {
                        this.hasMore = false;
                    }
                }
                // The no-record background is shown only when the table is also empty, so an empty
                // load-more page leaves existing rows in place.
                if (this.totalCount == 0 && this.tableLayout.getDataModel().size() <= 0) {
                    this.tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                this.tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                ArrayList arrayList = new ArrayList();
                new StringBuilder();
                if (this.totalCount > 0) {
                    // Each cell is read by its field id and trimmed; a read that throws becomes
                    // "-". The value is then formatted by TradeSession.formatValue for that field.
                    // All cells get the same color.
                    for (int i = 0; i < this.totalCount; i++) {
                        TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();
                        String[] values = new String[this.headers.length];
                        int[] colors = new int[this.headers.length];
                        for (int j = 0; j < this.headers.length; j++) {
                            try {
                                values[j] = result.getRowValue(i, this.fieldIds[j]).trim();
                            } catch (Exception e) {
                                values[j] = "-";
                            }
                            values[j] = TradeSession.formatValue(this.fieldIds[j], values[j]);
                            colors[j] = getResources().getColor(R.color.list_header_text_color);
                        }
                        tableRow2.values = values;
                        tableRow2.colors = colors;
                        arrayList.add(tableRow2);
                    }
                    saveResult(result, this.startPos);
                    // Rows are placed at startPos, so a first page fills from 0 and load-more
                    // pages land after the rows already shown.
                    this.tableLayout.refreshData(arrayList, this.startPos);
                }
            } else if (requestHandle == this.cancelRequest) {
                // A failed cancel shows the reply's "21009" text. On success, the message from row
                // 0, field "1208", is shown, and closing it by confirm or cancel reloads the list
                // from the top.
                TradeResult result = TradeResult.parse(packet2.payload);
                if (!result.isOk()) {
                    promptTrade(result.getString("21009"));
                    return;
                }
                this.totalCount = result.getRowCount();
                BaseDialog baseDialog = new BaseDialog();
                baseDialog.content = result.getRowValue(0, "1208");
                baseDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        TianfuFundQuiry.this.reloadFromTop();
                    }
                });
                // Only cancel triggers the reload; dismiss does nothing.
                baseDialog.onCancel(new DialogInterface() {
                    @Override
                    public final void cancel() {
                        TianfuFundQuiry.this.reloadFromTop();
                    }

                    @Override
                    public final void dismiss() {
                    }
                });
                baseDialog.showIfAttached(this);
            }
        }
    }

    /** Clears the table and asks for the list again from its first page of 20. */
    final void reloadFromTop() {
        this.startPos = 0;
        this.pageSize = 20;
        this.tableLayout.clearData();
        queryData(true);
    }

    /**
     * Builds one "header: value" line per cell, each preceded by a newline, with null cells shown
     * as "-". The text is passed to TradeText under "str". Out-of-range selections open nothing.
     */
    final void showRowDetail() {
        if (this.selectedIndex >= 0 && this.selectedIndex <= this.tableLayout.getDataModel().size() - 1) {
            String[] values = this.selectedRow.values;
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                stringBuffer.append("\n");
                stringBuffer.append(this.headers[i]);
                stringBuffer.append(": ");
                stringBuffer.append(value == null ? "-" : value);
            }
            Bundle bundle = new Bundle();
            bundle.putString("str", stringBuffer.toString());
            startActivity(TradeText.class, bundle);
        }
    }

    /**
     * Reads the selected row's stored fields through getRowData, turns each missing one into an
     * empty string, and sends them in a "12348" request. Nothing is sent when logged out. The
     * reply is matched through cancelRequest in handleResponse.
     */
    private void sendCancelRequest() {
        if (TradeSession.isLoggedIn()) {
            Hashtable hashtable = getRowData(this.selectedIndex);
            String value1036;
            if (hashtable.get("1036") == null) {
                value1036 = "";
            } else {
                value1036 = (String) hashtable.get("1036");
            }
            String value1042;
            if (hashtable.get("1042") == null) {
                value1042 = "";
            } else {
                value1042 = (String) hashtable.get("1042");
            }
            String value1019;
            if (hashtable.get("1019") == null) {
                value1019 = "";
            } else {
                value1019 = (String) hashtable.get("1019");
            }
            String value1021;
            if (hashtable.get("1021") == null) {
                value1021 = "";
            } else {
                value1021 = (String) hashtable.get("1021");
            }
            String value1800;
            if (hashtable.get("1800") == null) {
                value1800 = "";
            } else {
                value1800 = (String) hashtable.get("1800");
            }
            TradeResult request = TradeSession.createRequest("12348");
            request.put("1036", value1036 == null ? "" : value1036).put("1042", value1042 == null ? "" : value1042).put("1019", value1019 == null ? "" : value1019)
                    .put("1021", value1021 == null ? "" : value1021).put("1800", value1800 == null ? "" : value1800);
            this.cancelRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
            registRequestListener(this.cancelRequest);
            sendRequest(this.cancelRequest, true);
        }
    }

    /**
     * Returns false without calling the superclass, so this activity never consumes touches that
     * reach it here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The search key opens stock search and still passes the key on.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * A failed query is marked finished and its loading state ended so searches work again; a
     * failed cancel only gets the error dialog. The dialog appears only while this activity is the
     * current one.
     */
    @Override
    public void netException(RequestHandle requestHandle, Exception exc) {
        super.netException(requestHandle, exc);
        if (requestHandle == this.queryRequest) {
            this.queryFinished = true;
            this.tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(9);
        }
    }

    /**
     * Same handling as a network failure, but with the timeout dialog.
     */
    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == this.queryRequest) {
            this.queryFinished = true;
            this.tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(1);
        }
    }

    /**
     * A header button tagged 0 closes the screen; every click is reported as handled.
     */
    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = this.markName;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.dzhHeader = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.dzhHeader.refreshLookFace();
    }
}
