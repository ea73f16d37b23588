/*
 * Shows a paged table of trade query results for one query kind, selected by the mark_id extra,
 * optionally limited to a user-chosen date range. init reads the intent extras, picks column
 * headers and field keys from DictionaryLoader, sets up the table, the date fields and the header,
 * then sends the first request. sendRequest builds a paged request (plus a date range in history
 * mode), and handleResponse turns each reply into table rows and updates the paging state.
 * startPosition, pageSize, totalCount and isFullPage are shared by the table's loading callbacks,
 * sendRequest and handleResponse. Tapping a row opens a popup listing every column of that row.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as both the header's click listener and its config provider, so configureHeader supplies
 * the title and routes header taps back to onHeaderClick.
 */
public class AgreedRepurchaseQuirys extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;

    EditText startDateEdit;
    EditText endDateEdit;
    private Button queryButton;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * The first page asks for 20 rows; every load-more request after it asks for 10.
     */
    int pageSize = 20;
    int startPosition = 0;
    /**
     * headers and fieldKeys are parallel arrays: column j shows headers[j] and reads fieldKeys[j]
     * from each result row, so they must keep the same length.
     */
    String[] headers = null;
    String[] fieldKeys = null;
    /**
     * Set together on each row click, just before the detail popup is shown.
     */
    int selectedIndex;
    TableLayoutGroup.TableRow2 selectedRow;
    /**
     * Built lazily on the first row click and reused; detailViews holds one value view per column
     * in header order.
     */
    SelfPopwindow detailPopwin;
    CustomTextView[] detailViews;
    // 表格
    TableLayoutGroup tableLayout;
    // 私有参数
    private TradeRequest2 request;// 正常查询请求
    /**
     * Kept so handleResponse can tell the replies to this screen's own queries from any other
     * response.
     */
    private TradeRequest2 historyRequest;// 历史查询请求
    protected boolean autoLoad = true;
    /**
     * 当前页记录数.
     **/
    protected int recordCount = 0;

    protected int lastPage = 0;
    /**
     * 当前总记录数.
     **/
    protected int totalCount = -1;

    /**
     * markId picks the column dictionary in init and is also sent as the request id in
     * sendRequest.
     */
    protected int markId;
    private String markName;
    // 查询起始日期.
    protected String startDate;
    // 查询截止日期.
    protected String endDate;
    public String[][] cachedRows = null;
    public int[][] columnColors = null;
    // 查询次数.
    int queryCount = 0;
    // 历史查询.
    protected boolean historyMode = false;
    // 是否有底部菜单
    protected boolean hasBottom = false;
    // 是否可编辑日期
    protected boolean dateEditable = false;
    // 是否有撤单菜单
    protected boolean cancelable = false;
    protected int tradeType;
    // 加入历史数据设置层
    private LinearLayout historyLayout;
    // 是否需要刷新历史
    private boolean needRefresh;
    // 当前是否是满页
    boolean isFullPage;

    // 时间选择
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
    {
        // Stores the picked start date and writes it back as an eight-digit year, month, day
        // string; DatePicker months are zero-based, hence the +1.
        @Override
        public final void onDateSet(DatePicker view, int year, int month, int day)
        {
            startYear = year;
            startMonth = month;
            startDay = day;
            // For example, year 2023, month 2, day 5 becomes "2023" + "03" + "05".
            startDateEdit.setText(padDatePart(startYear) + padDatePart(startMonth + 1) + padDatePart(startDay));
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
    {
        // Same as the start listener, but for the end date field.
        @Override
        public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            endDateEdit.setText(padDatePart(endYear) + padDatePart(endMonth + 1) + padDatePart(endDay));
        }
    };

    /**
     * Runs once when the screen is created, and every step below depends on the layout that
     * setContentView inflates first.
     */
    @Override
    public void init(Bundle bundle)
    {
        setContentView(R.layout.trade_tianfufund_query);
        Bundle extras = getIntent().getExtras();
        // Without extras, markId stays 0, so no switch case matches and the single default column
        // is used.
        if (extras != null) {
            markId = extras.getInt("mark_id");
            markName = extras.getString("mark_name");
            historyMode = extras.getBoolean("mark_history", false);
            hasBottom = extras.getBoolean("mark_has_bottom", false);
            dateEditable = extras.getBoolean("mark_date_edit", false);
            cancelable = extras.getBoolean("mark_Cancel", false);
            tradeType = extras.getInt("mark_trade");
        }
        String[] columnHeaderStr = null;// 表头显示
        String[] columnIdStr = null;// 参数

        // Each supported markId loads the dictionary whose key is one greater: row 0 of it holds
        // the column titles and row 1 the field keys.
        switch (markId)
        {
            case 12388:
                columnHeaderStr = DictionaryLoader.loadDictionary("12389")[0];
                columnIdStr = DictionaryLoader.loadDictionary("12389")[1];
                break;
            case 12390:
                columnHeaderStr = DictionaryLoader.loadDictionary("12391")[0];
                columnIdStr = DictionaryLoader.loadDictionary("12391")[1];
                break;
            case 12394:
                columnHeaderStr = DictionaryLoader.loadDictionary("12395")[0];
                columnIdStr = DictionaryLoader.loadDictionary("12395")[1];
                break;
            case 12396:
                columnHeaderStr = DictionaryLoader.loadDictionary("12397")[0];
                columnIdStr = DictionaryLoader.loadDictionary("12397")[1];
                break;
            case 12398:
                columnHeaderStr = DictionaryLoader.loadDictionary("12399")[0];
                columnIdStr = DictionaryLoader.loadDictionary("12399")[1];
                break;
            case 12400:
                columnHeaderStr = DictionaryLoader.loadDictionary("12401")[0];
                columnIdStr = DictionaryLoader.loadDictionary("12401")[1];
                break;
        }

        // Falls back to one column when markId is not in the switch, so the table always has at
        // least one column.
        headers = columnHeaderStr == null ? new String[]{"证券代码*"} : columnHeaderStr;
        fieldKeys = columnIdStr == null ? new String[]{"1036"} : columnIdStr;
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        tableLayout.setHeaderColumn(headers);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        // Continuous loading lets the table call onLoadMore as the user scrolls past the loaded
        // rows.
        tableLayout.setContinuousLoading(true);
        // 表格的头部背景色
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_background_gray));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));//list divide linear
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));//selector
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));//text color
        tableLayout.setFirstColumnColorDifferent(true);
        // Both callbacks only set the paging fields and call sendRequest; the rows come back
        // through handleResponse.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts over from row 0 with a full first-page size.
                pageSize = 20;
                startPosition = 0;
                sendRequest(false);
            }

            @Override
            public void onLoadMore(int startPosition) {
                // A totalCount of -1 means the server gave no total, so the code keeps paging only
                // while the last reply filled its page. For example, 20 rows for a 20-row page
                // sets isFullPage, and the next load asks for 10 rows starting at 20.
                if (totalCount == -1) {
                    if (isFullPage) {
                        pageSize = 10;
                        // The parameter shadows the field, so the outer instance is named
                        // explicitly to store the new offset.
                        AgreedRepurchaseQuirys.this.startPosition = startPosition;
                        sendRequest(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else if (startPosition >= totalCount) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    AgreedRepurchaseQuirys.this.startPosition = startPosition;
                    sendRequest(false);
                }
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            public void onRowPressed(TableLayoutGroup.TableRow2 tableRow2) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 tableRow2, int rowIndex) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int rowIndex) {
                // The index is used later to fetch this row's full data for the popup.
                selectedIndex = rowIndex;
                selectedRow = tableRow2;
                showPopwindow2();
            }

            //表格列点击事件
            @Override
            public void onColumnClick(int ColumnIndex) {
            }
        });
        historyLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText)findViewById(R.id.historysearch_et2);
        queryButton = (Button) findViewById(R.id.historysearch_button1);
        // Only history mode shows the date range bar and wires up its pickers and query button;
        // otherwise the bar is hidden and requests carry no dates.
        if (historyMode) {
            historyLayout.setVisibility(View.VISIBLE);
            // queryCount is still 0 on the first init, so the fields are filled with default
            // dates.
            if (queryCount == 0) {
                // Query 12390 gets a range from today to TradeSession.getOffsetDate(7); every
                // other query uses the default start date through today.
                if (markId == 12390)
                {
                    startDate = TradeSession.getCurrentDate();
                    endDate = TradeSession.getOffsetDate(7);
                } else {
                    startDate = TradeSession.getDefaultStartDate();
                    endDate = TradeSession.getCurrentDate();
                }
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            } else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }

            startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ids 0 and 1 must match the cases in onCreateDialog.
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
                    // The three checks run in order and match the three codes of promptDateError:
                    // empty, not eight characters, then start after end.
                    if (startDateEdit.getText().toString().length() == 0 || endDateEdit.getText().toString().length() == 0) {
                        promptDateError(0);
                        return;
                    }
                    if (startDateEdit.getText().toString().length() != 8 || endDateEdit.getText().toString().length() != 8) {
                        promptDateError(1);
                        return;
                    }
                    // Both strings are eight digits here, so comparing them as text gives date
                    // order; "20230105" sorts before "20230210".
                    if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                        promptDateError(2);
                    } else {
                        // reload clears the table and queries from row 0 with the dates now in the
                        // fields.
                        reload();
                        queryCount++;
                    }
                }
            });
            // Parses the start field as yyyyMMdd into the picker's start values, with the month
            // made zero-based; this needs at least eight characters in the field.
            startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
            startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
            // Only 12390 seeds the end picker from its field, whose default lies in the future;
            // the others start the end picker on today.
            if (markId == 12390) {//初始化结束日期查询控件

                endYear = Integer.valueOf(endDateEdit.getText().toString().substring(0, 4));
                endMonth = Integer.valueOf(endDateEdit.getText().toString().substring(4, 6)).intValue() - 1;
                endDay = Integer.valueOf(endDateEdit.getText().toString().substring(6, 8));
            } else {//否则结束日期设置为当前日期
                Calendar calendar = Calendar.getInstance();
                endYear = calendar.get(Calendar.YEAR);
                endMonth = calendar.get(Calendar.MONTH);
                endDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        // The first query shows a progress indicator; load-more requests from the table pass
        // false.
        sendRequest(true);
    }


    /**
     * @descr 和服务器打交道,发送请求包
     * @param needProgress 是否需要显示进度条
     */
    public final void sendRequest(boolean needProgress) {
        // In history mode the dates are read fresh from the fields, so edits made through the
        // pickers take effect on the next load even without the query button.
        if (historyMode) {// 历史查询.
            // When the session is not logged in, nothing is sent and the table keeps its current
            // rows.
            if (TradeSession.isLoggedIn()) {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
                // The request id is markId as text; the offset goes under 1206 and the page size
                // under 1277, as in the non-history branch.
                TradeResult param = TradeSession.newRequest(String.valueOf(markId)).putString("1022", startDate) // 起始日期
                        .putString("1023", endDate).putInt("1206", startPosition)
                        .putInt("1277", pageSize);

                Packet2[] historyparams = new Packet2[]{new Packet2(param.toBytes())};
                // 历史请求
                historyRequest = new TradeRequest2(historyparams);
                // The handle is stored in a field and registered with the base activity before it
                // is sent, so handleResponse can match the reply.
                registRequestListener(historyRequest);
                sendRequest(historyRequest, needProgress);
            }
            // Returns here so history mode never falls through to the dateless request below.
            return;
        }

        // Same paged request without a date range; it replaces the previous handle, so only the
        // newest request's reply is matched.
        if (TradeSession.isLoggedIn()) {
            TradeResult param = TradeSession.newRequest(String.valueOf(markId)).putInt("1206", startPosition)
                    .putInt("1277", pageSize);
            Packet2[] params = new Packet2[]{new Packet2(param.toBytes())};
            request = new TradeRequest2(params);
            registRequestListener(request);
            sendRequest(request, needProgress);
        }
    }


    /**
     * 补足两位数字
     */
    private static String padDatePart(int c) {
        // Left-pads values below 10 with a zero: 7 gives "07" and 12 gives "12", while a
        // four-digit year passes through unchanged.
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }


    /**
     * Activity.showDialog calls this only the first time for each id and then reuses that dialog,
     * so the date it opens on comes from the picker values when first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog left = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
                        startYear, startMonth, startDay);
                left.setTitle("请选择开始日期");
                return left;
            case 1:
                DatePickerDialog right = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
                        endYear, endMonth, endDay);
                right.setTitle("请选择结束日期");
                return right;
        }
        // Any other id gets no dialog.
        return null;
    }

    /**
     * Does nothing until a reply has set needRefresh, so pressing query again before the last
     * request's reply has come back is ignored; on success it clears that flag again.
     */
    public final void reload() {
        if (needRefresh == false) {
            return;
        }
        startPosition = 0;
        // Clears the rows already shown, because the reply is inserted from offset 0 again.
        tableLayout.clearData();
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();
        sendRequest(true);
        needRefresh = false;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class gets the response first, then only the packet is examined here.
        super.handleResponse(requestHandle, response);
        TradeResponse2 response2 = (TradeResponse2) response;
        Packet2 p = response2.packet;
        // Further work happens only when Packet2.checkConnected accepts the packet.
        if (Packet2.checkConnected(p, this)) {
            // Replies to any other request are ignored.
            if (requestHandle == request || requestHandle == historyRequest) {
                TradeResult result = TradeResult.parse(p.payload);
                // 是否需要刷新
                needRefresh = true;
                if (result.isSuccess()) {
                    // 获得总条数
                    totalCount = result.getInt("1289");
                    // 获得当前页条数
                    recordCount = result.getRowCount();
                    // 如果总记录数为-1.则进入自定义分页的方式
                    if (totalCount == -1) {
                        // A reply with exactly pageSize rows means more may follow; a shorter
                        // reply ends custom paging.
                        if (recordCount == pageSize) {
                            isFullPage = true;
                        } else {
                            isFullPage = false;
                        }
                    }
                    // The empty-result background shows only when this reply has no rows and the
                    // table is also empty, so a short final page keeps the existing rows visible.
                    if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                    } else {
                        tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<TableLayoutGroup.TableRow2> tableRows = new ArrayList<TableLayoutGroup.TableRow2>();

                        if (recordCount > 0) {
                            for (int i = 0; i < recordCount; i++) {
                                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                                // Each row is sized from headers, so each column gets one value
                                // and one color.
                                String[] viewRowData = new String[this.headers.length];
                                int[] viewColumnColors = new int[this.headers.length];
                                for (int j = 0; j < this.headers.length; j++) {
                                    try {
                                        // A field that cannot be read, for example a missing key,
                                        // shows "-" in its place.
                                        viewRowData[j] = result.getString(i, fieldKeys[j]).trim();
                                    } catch (Exception e) {
                                        viewRowData[j] = "-";
                                    }
                                    // Each value, including the "-" placeholder, is passed through
                                    // TradeSession.formatValue with its field key.
                                    viewRowData[j] = TradeSession.formatValue(fieldKeys[j], viewRowData[j]);
                                    viewColumnColors[j] = getResources().getColor(R.color.list_header_text_color);
                                }
                                row.values = viewRowData;
                                row.colors = viewColumnColors;
                                tableRows.add(row);
                            }
                            // Rows are saved and placed at startPosition, so a load-more page
                            // lands after the rows already shown.
                            saveResult(result, startPosition);
                            tableLayout.refreshData(tableRows, startPosition);
                        }
                    }
                } else {
                    // On failure the text under 21009 is shown as a prompt and the table is left
                    // unchanged.
                    String msg = result.getValue("21009");
                    promptTrade(msg);
                }

            }
        }
    }


    /**
     * Shows the clicked row's full record as a header/value list; if getRowData returns null or an
     * empty table, nothing is shown.
     */
    private void showPopwindow2() {
        String[] lHeaders = headers;
        String[] lFieldKeys = fieldKeys;
        Hashtable detail = getRowData(selectedIndex);
        if (detail != null && detail.size() > 0) {// 如果成功获得了详细数据
            int len = lHeaders.length;
            // The popup and its views are built once and reused for every later row click; only
            // the value texts are reset below.
            if (detailPopwin == null) {
                LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) detailLayout.findViewById(R.id.auto_table);
                TableRow[] tableRow = new TableRow[len];
                CustomTextView[] keyViews = new CustomTextView[len];
                detailViews = new CustomTextView[len];
                // Each table row pairs a header label on the left with a value view on the right,
                // both given equal weight of 1 and zero width so the two columns split the space.
                for (int j = 0; j < headers.length; ++j) {
                    tableRow[j] = new TableRow(this);
                    tableRow[j].setGravity(Gravity.CENTER);
                    keyViews[j] = new CustomTextView(this);
                    keyViews[j].setWidth(0);
                    keyViews[j].setLayoutParams(new TableRow.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1f));
                    keyViews[j].setTextColor(0xff6478b5);
                    keyViews[j].setGravity(Gravity.LEFT);
                    keyViews[j].setMaxSize(50);
                    keyViews[j].setPadding(50, 5, 10, 5);
                    tableRow[j].addView(keyViews[j]);
                    keyViews[j].setText(headers[j]);
                    detailViews[j] = new CustomTextView(this);
                    detailViews[j].setWidth(0);
                    detailViews[j].setLayoutParams(new TableRow.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1f));
                    detailViews[j].setTextColor(this.getResources().getColor(
                            R.color.black));
                    detailViews[j].setGravity(Gravity.LEFT);
                    detailViews[j].setMaxSize(50);
                    detailViews[j].setPadding(50, 5, 50, 5);
                    tableRow[j].addView(detailViews[j]);
                    detailViews[j].setText("--");
                    tableLayout.addView(tableRow[j]);
                }

                detailPopwin = new SelfPopwindow(this);
                detailPopwin.setContentView(detailLayout);
                detailPopwin.setTitle("详情");
            }

            // Fills the values from the row data by field key, in the same order as the header
            // labels built above.
            for (int k = 0; k < len; ++k) {
                // The value is passed through Functions.nonNull before trimming; blank values show
                // "--" and others go through TradeSession.formatField.
                if (!TextUtils.isEmpty(Functions.nonNull((String) detail.get(lFieldKeys[k])).trim())) {
                    detailViews[k].setText(TradeSession
                            .formatField(lFieldKeys[k], (String) detail
                                    .get(lFieldKeys[k])));
                } else {
                    detailViews[k].setText("--");
                }
            }

            // Shown against the window's decor view.
            detailPopwin.show(getWindow().getDecorView());
        }
    }

    // ===============================友情提示=============================

    public final void promptDateError(int code) {
        // Codes 0 and 1 come from the query button's empty and length checks; any other code
        // reports a start date later than the end date.
        if (code == 0) {// 未填写日期
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (code == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }


    // ==========header头部===========
    @Override
    public final boolean onHeaderClick(View v) {
        // The header sets an Integer tag on each view it reports; tag 0 closes this screen.
        int id = (Integer) v.getTag();
        if (id == 0) {
            this.finish();
        }
        return true;
    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig cfg) {
        // The title comes from the mark_name extra read in init.
        cfg.flags = 40;
        cfg.title = markName;
        cfg.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Lets the header hand in its own instance, replacing the one found in init.
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lf) {
        // The header is restyled after the base class has applied the new look.
        super.changeLookFace(lf);
        // 刷新头部样式
        header.refreshLookFace();
    }

}
