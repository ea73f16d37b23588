/*
 * Shows an account's fund summary for the market chosen by one of three tabs, above a paged table
 * of records, both filled from trade requests. init builds the tabs, the table and a two-column
 * summary grid from configured field codes, then calls queryHoldings. The summary response fills
 * the grid and, once per queryHoldings call, starts queryRecords for the first page. The table's
 * loading listener then pages through records by changing pageOffset and pageSize before each
 * queryRecords. handleResponse tells the two replies apart by comparing the handle with
 * accountRequest and listRequest, so each field must hold the latest request of its kind.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockOptionsPropertyHolding extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    {
        // Instance initializer that runs for every instance before the constructor body; the
        // returned instance is not kept.
        AppState.getInstance();
    }

    private DzhHeader header;

    private TradeRequest2 accountRequest;
    private TableLayout autoTable;
    private TableLayout autoTable2;
    private Button rmbButton;
    private ImageView rmbIndicator;
    private Button dollarButton;
    private ImageView dollarIndicator;
    private Button hkButton;
    private ImageView hkIndicator;
    private int selectedColor;
    private int normalColor;
    private TradeRequest2 listRequest;
    private TableLayoutGroup tableLayout;
    /**
     * Set only when the server sends no total (totalCount is -1); true when the last page came
     * back with exactly pageSize rows, which lets onLoadMore request another page.
     */
    private boolean fullPage;
    /**
     * Row count asked for by the next queryRecords; 30 for the first load, 20 on pull refresh and
     * 10 for each load-more.
     */
    private int pageSize = 30;
    /**
     * Start offset of the next queryRecords, also passed to refreshData so rows land at the right
     * position.
     */
    private int pageOffset = 0;
    private String[] headerNames = StockOptionTableConfig.columnLabelsK;
    private String[] fieldCodes = StockOptionTableConfig.columnLabelsL;
    private int pageRowCount;
    /**
     * Total record count read from field 1289 of the last non-empty list reply; -1 means unknown,
     * and paging then relies on fullPage.
     */
    protected int totalCount = -1;
    TextView[] valueViews;
    TextView[] nameViews;
    String[] fieldKeys;
    String[] displayNames;
    private int selectedRowIndex;
    private TableLayoutGroup.TableRow2 selectedRow;
    /**
     * Falls back to five built-in labels when the table config gives none; kept index-aligned with
     * defaultFieldCodes.
     */
    private String[] defaultNames = StockOptionTableConfig.columnLabelsI == null ? new String[]{"现金资产", "可用资金", "可用保证金", "资金余额", "已用保证金"} : StockOptionTableConfig.columnLabelsI;
    /**
     * Field codes read from the summary reply, paired by index with defaultNames; a "1028" entry
     * is dropped in init.
     */
    private String[] defaultFieldCodes = StockOptionTableConfig.columnLabelsJ == null ? new String[]{"1642", "1078", "1474", "1077", "1834"} : StockOptionTableConfig.columnLabelsJ;
    int changeColor;
    private boolean hasChangeValue;
    protected boolean enabled = true;
    protected int totalRows = 0;
    /**
     * Tab index 0, 1 or 2, sent as field 1028 by queryHoldings; set by the tab listeners before
     * they query.
     */
    private int marketType = 0;
    protected int pendingCode = 0;
    /**
     * Together with refreshCount, makes queryRecords run once per queryHoldings call rather than
     * on every summary reply.
     */
    private boolean pendingRefresh = false;
    private int refreshCount = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fundstock_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setOnHeaderButtonClickListener(this);
        header.create(this, this);
        rmbButton = (Button) findViewById(R.id.funkstock_rmb_button);
        rmbIndicator = (ImageView) findViewById(R.id.funkstock_rmb_indicator);
        dollarButton = (Button) findViewById(R.id.funkstock_doller_button);
        dollarIndicator = (ImageView) findViewById(R.id.funkstock_doller_indicator);
        hkButton = (Button) findViewById(R.id.funkstock_hk_button);
        hkIndicator = (ImageView) findViewById(R.id.funkstock_hk_indicator);
        Resources res = getResources();
        selectedColor = res.getColor(R.color.sub_title_text_selected_color);
        normalColor = res.getColor(R.color.sub_title_text_color);
        // Each tab listener sets marketType before calling queryHoldings so the request carries
        // the new value, then highlights its own button and indicator and whitens the other two.
        rmbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                marketType = 0;
                queryHoldings();
                rmbButton.setTextColor(selectedColor);
                rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                dollarButton.setTextColor(normalColor);
                dollarIndicator.setBackgroundColor(Color.WHITE);
                hkButton.setTextColor(normalColor);
                hkIndicator.setBackgroundColor(Color.WHITE);
            }
        });
        dollarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                marketType = 1;
                queryHoldings();
                dollarButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                hkButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(Color.WHITE);
                dollarIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                hkIndicator.setBackgroundColor(Color.WHITE);
            }
        });
        hkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                marketType = 2;
                queryHoldings();
                hkButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                dollarButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(Color.WHITE);
                dollarIndicator.setBackgroundColor(Color.WHITE);
                hkIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
            }
        });
        // Reorders the two parallel arrays together before the header is set, so header labels and
        // the field codes read per column stay aligned.
        StockOptionTableConfig.reorderColumns(headerNames, fieldCodes);
        tableLayout = (TableLayoutGroup) findViewById(R.id.funkstock_tableLayout);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setHeaderHeight(56);
        tableLayout.setContentRowHeight(96);
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public final void onLoadMore(int offset) {
                // With no total known, loading continues only if the last page was full. Example:
                // totalCount 45, offset 45 finishes loading; offset 30 asks for 10 rows from 30.
                if (totalCount == -1) {
                    if (fullPage) {
                        pageSize = 10;
                        pageOffset = offset;
                        queryRecords();
                    } else {
                        tableLayout.finishLoading();
                    }
                } else if (offset >= totalCount) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = offset;
                    queryRecords();
                }
            }

            @Override
            public final void onRefresh() {
                // A pull refresh reloads from offset 0 with 20 rows; refreshData at offset 0 then
                // replaces the table contents.
                pageSize = 20;
                pageOffset = 0;
                queryRecords();
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public final void onRowClick(TableLayoutGroup.TableRow2 row, int column) {
                // The listener's second argument is stored as selectedRowIndex; showDetail reads
                // only selectedRow.
                selectedRow = row;
                selectedRowIndex = column;
                showDetail();
            }

            @Override
            public final void onRowSelected(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public final void onHeaderClick(int row) {
            }

            @Override
            public final void onRowLongClick(TableLayoutGroup.TableRow2 row, int column) {
            }
        });
        // Starting highlight matches the default marketType 0.
        rmbButton.setTextColor(selectedColor);
        dollarButton.setTextColor(normalColor);
        hkButton.setTextColor(normalColor);
        rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        dollarIndicator.setBackgroundColor(Color.WHITE);
        hkIndicator.setBackgroundColor(Color.WHITE);
        this.autoTable = (TableLayout) findViewById(R.id.auto_table);
        this.autoTable2 = (TableLayout) findViewById(R.id.auto_table2);
        int fieldCount = this.defaultFieldCodes.length;
        String[] codeResult = new String[fieldCount];
        String[] nameResult = new String[fieldCount];
        int resultIdx = 0;
        int excludeIdx = -1;
        // Field 1028 is sent with the request and is not shown in the summary.
        for (int i = 0; i < fieldCount; i++) {
            if ("1028".equals(this.defaultFieldCodes[i])) {
                excludeIdx = i;
            } else {
                codeResult[resultIdx] = this.defaultFieldCodes[i];
                nameResult[resultIdx] = this.defaultNames[i];
                resultIdx++;
            }
        }
        // When a 1028 entry was skipped, the arrays are one slot too long, so they are cut to the
        // kept count. Example: six codes with one "1028" leave five kept entries in slots 0 to 4.
        if (excludeIdx != -1) {
            fieldCount = fieldCount - 1;
            codeResult = Arrays.copyOf(codeResult, fieldCount);
            nameResult = Arrays.copyOf(nameResult, fieldCount);
        }
        this.fieldKeys = codeResult;
        this.displayNames = nameResult;
        // valueViews, nameViews, fieldKeys and displayNames share indexes; handleResponse writes
        // valueViews[i] from fieldKeys[i].
        this.valueViews = new TextView[fieldCount];
        this.nameViews = new TextView[fieldCount];
        int count = fieldCount;
        int i2 = 0;
        while (true) {
            int i3 = i2;
            if (i3 >= fieldCount) {
                break;
            }
            TextView nameView = new TextView(this);
            nameView.setTextColor(Color.BLACK);
            nameView.setTextSize(14.0f);
            nameView.setGravity(1);
            nameView.setPadding(10, 5, 10, 5);
            this.nameViews[i3] = nameView;
            TextView valueView = new TextView(this);
            valueView.setTextColor(Color.BLACK);
            valueView.setTextSize(14.0f);
            valueView.setGravity(1);
            valueView.setPadding(10, 5, 10, 5);
            this.valueViews[i3] = valueView;
            i2 = i3 + 1;
        }
        int tableLines = 0;
        // Even-index fields go into autoTable and odd-index fields into autoTable2, one name/value
        // pair per row. Example: five fields give three rows (fields 0, 2, 4) and two rows (fields
        // 1, 3).
        TableRow[] tableRowArr = new TableRow[(fieldCount % 2 != 0 ? 1 + (fieldCount / 2) : fieldCount / 2)];
        TableRow[] tableRowArr2 = new TableRow[fieldCount / 2];
        int i4 = 0;
        while (true) {
            int i5 = i4;
            if (i5 >= tableRowArr.length) {
                break;
            }
            // Pass 0 fills the left-table row for field 2*i5 and pass 1 the right-table row for
            // 2*i5+1; a break stops the pass once the index reaches the field count, so the last
            // right row stays null for an odd count.
            for (int i7 = 0; i7 < 2; i7++) {
                if (i7 == 0) {
                    int number = (i5 * 2) + i7;
                    if (number < fieldCount) {
                        tableRowArr[i5] = new TableRow(this);
                        TextView nameView2 = this.nameViews[number];
                        nameView2.setPadding(10, 5, 10, 5);
                        nameView2.setGravity(3);
                        TextView valueView2 = this.valueViews[number];
                        valueView2.setPadding(10, 5, 10, 5);
                        valueView2.setGravity(3);
                        if (nameView2 != null) {
                            tableRowArr[i5].addView(nameView2);
                            nameView2.setText(nameResult[number]);
                        }
                        if (valueView2 != null) {
                            tableRowArr[i5].addView(valueView2);
                            valueView2.setText("--");
                        }
                    } else {
                        break;
                    }
                } else {
                    int number2 = (i5 * 2) + i7;
                    if (number2 < count) {
                        tableRowArr2[i5] = new TableRow(this);
                        TextView nameView3 = this.nameViews[number2];
                        nameView3.setPadding(10, 5, 10, 5);
                        nameView3.setGravity(3);
                        TextView valueView3 = this.valueViews[number2];
                        valueView3.setPadding(10, 5, 10, 5);
                        valueView3.setGravity(3);
                        if (nameView3 != null) {
                            tableRowArr2[i5].addView(nameView3);
                            nameView3.setText(nameResult[number2]);
                        }
                        if (valueView3 != null) {
                            tableRowArr2[i5].addView(valueView3);
                            valueView3.setText("--");
                        }
                    } else {
                        break;
                    }
                }
            }
            i4 = i5 + 1;
        }
        // Right-table rows are added only where they exist, which skips the trailing null for an
        // odd count; the summary query is sent only after both grids are built.
        while (true) {
            int i8 = tableLines;
            if (i8 < tableRowArr.length) {
                this.autoTable.addView(tableRowArr[i8]);
                if (i8 < tableRowArr2.length && tableRowArr2[i8] != null) {
                    this.autoTable2.addView(tableRowArr2[i8]);
                }
                tableLines = i8 + 1;
            } else {
                queryHoldings();
                return;
            }
        }
    }

    /**
     * Does nothing when not logged in. Resetting refreshCount lets the next summary reply trigger
     * one records query.
     */
    public final void queryHoldings() {
        if (TradeSession.isLoggedIn()) {
            this.refreshCount = 0;
            TradeResult tradeResult = TradeSession.createRequest("12578").put("1028", marketType + "");
            Packet2[] packet2Arr = {new Packet2(tradeResult.getData())};
            this.accountRequest = new TradeRequest2(packet2Arr);
            registRequestListener(this.accountRequest);
            sendRequest(this.accountRequest, true);
        }
    }

    /**
     * Does nothing when not logged in. Fields 2285 and 2286 go out empty, and the page window
     * comes from pageOffset and pageSize, which callers set first.
     */
    public final void queryRecords() {
        if (TradeSession.isLoggedIn()) {
            TradeResult tradeResult = TradeSession.createRequest("12580").put("2285", "").put("2286", "")
                    .put("1206", pageOffset).put("1277", pageSize);
            Packet2[] packet2Arr = {new Packet2(tradeResult.getData())};
            this.listRequest = new TradeRequest2(packet2Arr);
            registRequestListener(this.listRequest);
            sendRequest(this.listRequest, false);
        }
    }

    @Override
    public void promptTrade(String message) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.content = message;
        dialog.setConfirmButton(getString(R.string.confirm), null);
        dialog.showIfAttached(this);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, this)) {
            if (request == this.accountRequest) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                if (tradeResult.isOk()) {
                    totalRows = tradeResult.getRowCount();
                    // Uses the first row whose 1415 field is "1", else row 0. Example: three rows
                    // with "1" only in row 1 fill the grid from row 1.
                    int selectedIndex = 0;
                    if (totalRows > 0) {
                        int index = 0;
                        while (true) {
                            if (index >= totalRows) {
                                break;
                            }
                            String value = tradeResult.getString(index, "1415");
                            if (value != null && value.equals("1")) {
                                selectedIndex = index;
                                break;
                            }
                            index++;
                        }
                        int fieldLen = this.fieldKeys.length;
                        for (int i = 0; i < fieldLen; i++) {
                            String temp = tradeResult.getString(selectedIndex, this.fieldKeys[i]);
                            valueViews[i].setTextColor(Color.BLACK);
                            valueViews[i].setText(temp);
                        }
                    } else {
                        // A successful summary with no rows resets every value to "--".
                        for (TextView vi : valueViews) {
                            vi.setText("--");
                        }
                    }
                    // pendingRefresh is set and consumed in the same step, so queryRecords runs
                    // only while refreshCount is still 0 after queryHoldings.
                    this.pendingRefresh = true;
                    if (this.refreshCount == 0 && this.pendingRefresh) {
                        queryRecords();
                        this.pendingRefresh = false;
                        this.refreshCount++;
                    }
                    this.tableLayout.postInvalidate();
                } else {
                    // On a failed summary the server text under 21009 is shown, values reset to
                    // "--" and the method returns.
                    promptTrade(tradeResult.getString("21009"));
                    for (TextView vi2 : valueViews) {
                        vi2.setText("--");
                    }
                    return;
                }
            }
            if (request == this.listRequest) {
                TradeResult tradeResult2 = TradeResult.parse(packet.payload);
                if (tradeResult2.isOk()) {
                    this.pageRowCount = tradeResult2.getRowCount();
                    // An empty reply while the table holds no rows shows the no-record background
                    // and stops there; with rows already shown it falls to the branch that stops
                    // loading.
                    if (pageRowCount == 0 && tableLayout.getDataModel().size() == 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    if (pageRowCount > 0) {
                        this.totalCount = tradeResult2.getInt("1289");
                        // fullPage is updated only when the reply carries no total, so a known
                        // total keeps paging driven by totalCount.
                        boolean noTotal = totalCount == -1;
                        if (noTotal) {
                            if (pageRowCount == pageSize) {
                                fullPage = true;
                            } else {
                                fullPage = false;
                            }
                        }
                        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                        for (int i = 0; i < pageRowCount; i++) {
                            TableLayoutGroup.TableRow2 tInfo = new TableLayoutGroup.TableRow2();
                            String[] strings = new String[headerNames.length];
                            int[] colors = new int[headerNames.length];
                            // One cell per header column, read by the matching field code. Any
                            // exception while reading, such as a missing value, leaves "--" in the
                            // cell.
                            for (int j = 0; j < headerNames.length; j++) {
                                try {
                                    strings[j] = tradeResult2.getString(i, fieldCodes[j]).trim();
                                    if (strings[j] == null) {
                                        strings[j] = "--";
                                    }
                                } catch (Exception e) {
                                    strings[j] = "--";
                                }
                                // For fields 1064 and 1233 the number's sign picks changeColor;
                                // text that does not parse is logged and leaves the previous
                                // color.
                                if ((fieldCodes[j].equals("1064") || fieldCodes[j].equals("1233")) && (!strings[j].equals("--"))) {
                                    try {
                                        double temp = Double.parseDouble(strings[j]);
                                        this.changeColor = temp > 0.0d ? -56541 : temp < 0.0d ? -12934322 : -8553091;
                                        this.hasChangeValue = true;
                                    } catch (NumberFormatException e2) {
                                        Functions.logError();
                                    }
                                }
                                // Formatting runs after the sign check so the check sees the raw
                                // number, and it also runs on "--" cells.
                                strings[j] = TradeSession.formatValue(fieldCodes[j], strings[j]);
                            }
                            for (int j2 = 0; j2 < headerNames.length; j2++) {
                                // All cells use one header text color; changeColor is not applied
                                // here.
                                colors[j2] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tInfo.texts = strings;
                            tInfo.colors = colors;
                            // Each row keeps its 2285 value as its tag.
                            tInfo.tag = tradeResult2.getString(i, "2285");
                            rows.add(tInfo);
                        }
                        // Rows are handed over with the same pageOffset the request used, so a
                        // load-more page is placed after the rows already shown.
                        handleTableData(tradeResult2, this.pageOffset);
                        this.tableLayout.refreshData(rows, this.pageOffset);
                        return;
                    }
                    // Zero rows with data already shown means paging is over.
                    fullPage = false;
                    this.tableLayout.finishLoading();
                    return;
                }
                promptTrade(tradeResult2.getString("21009"));
            }
        }
    }

    @Override
    public void netException(RequestHandle request, Exception exception) {
        super.netException(request, exception);
        if (request == this.listRequest) {
            this.tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getTopActivity()) {
            showNetErrorDialog(9);
        }
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        // Same handling as netException, with a different dialog code.
        super.handleTimeout(request);
        if (request == this.listRequest) {
            this.tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getTopActivity()) {
            showNetErrorDialog(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 84 opens SearchStockScreen; the key still goes to the default handling
        // afterwards.
        if (keyCode == 84) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Only the header button tagged 0 closes the screen; every header click reports handled.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // Sets the header flags and the page title shown by DzhHeader.
        headerConfig.flags = 40;
        headerConfig.title = "资金股份";
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // Passes the new look to the base screen and then to the header.
        super.changeLookFace(lookFace);
        this.header.changeLookFace();
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
    }

    public final void showDetail() {
        // The guard checks totalRows from the summary reply, not the table size, so with an empty
        // summary no detail opens. Each line pairs a header label with the clicked row's cell,
        // matched by column index.
        if (this.totalRows != 0) {
            String[] content = this.selectedRow.texts;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < content.length; i++) {
                String colStr = content[i];
                if (colStr == null) {
                    // A null cell shows as "-"; cells filled by handleResponse already hold "--"
                    // when missing.
                    colStr = "-";
                }
                buffer.append("\n");
                buffer.append(this.headerNames[i]);
                buffer.append(": ");
                buffer.append(colStr);
            }
            Bundle bundle = new Bundle();
            // The text goes to TradeText under the key "str".
            bundle.putString("str", buffer.toString());
            startActivity(TradeText.class, bundle);
        }
    }
}
