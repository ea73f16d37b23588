/*
 * Shows the user's watch list as a quote table in one of three column layouts, chosen by mode 101,
 * 106 or 107. init wires the views and table listeners, reads the mode from the launching intent,
 * and calls initColumns, which sets the request type, headers and sortable-column flags for that
 * layout. requestSelfStocks drops rows for stocks no longer watched and sends the watched codes in
 * packets of 50 through one reused PacketRequest. handleResponse parses each reply record into a
 * row from findOrCreateRow and moves it with insertRowSorted. The rows list, sortColumn,
 * sortOrder, columnClickable and columnHeaders are shared by these steps, and initColumns must run
 * before a reply is parsed because rows are sized from columnHeaders.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SelfSelectedStockScreen extends BaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Per-column flags saying whether a column can be sorted; both sort routines check sortColumn
     * against this array's length before indexing it, so a shorter array simply disables sorting
     * for the extra columns.
     */
    private boolean[] columnClickable;
    /**
     * Layout selector; 101, 106 and 107 are the only values initColumns and updateModeButtons
     * handle, and init replaces this starting value with the intent extra, defaulting to 101 when
     * the intent carries none.
     */
    private int mode = 107;
    /**
     * 0 sorts largest first and 1 smallest first, as the swap tests in onColumnClick and
     * insertRowSorted show; it is reset to 0 whenever the layout changes or a different column is
     * tapped.
     */
    private byte sortOrder;
    /**
     * Written into every request packet and set by initColumns; replies are dispatched on the type
     * read back from the reply, whose individual bits also decide which optional fields follow in
     * each record.
     */
    private int requestType = 33273;
    /**
     * Created on the first request that has codes to send and reused afterwards; the response and
     * error callbacks compare the handle against it by identity before touching the header.
     */
    private PacketRequest quoteRequest;
    private TableLayoutGroup tableLayout;
    private View leftMenuButton;
    private View moreMenuButton;
    private View rightMenuButton;
    private View stockModeButton;
    private View ddeModeButton;
    private View zjlModeButton;

    private String[] columnHeaders = null;
    /**
     * -1 means no sorting, which makes insertRowSorted leave rows where they are.
     */
    private int sortColumn = -1;
    /**
     * Working copy of the table rows, one per stock code kept in extras[0], held in display order
     * and handed to the table with refreshData after each change.
     */
    private List<TableRow2> rows = new LinkedList<>();
    private DzhHeader header;
    private AppState config = AppState.getInstance();
    private SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();

    /**
     * Sets up views and listeners before choosing the layout; initColumns runs last so that
     * tableLayout already exists when it clears data and sets headers.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_stock_activity);
        this.leftMenuButton = findViewById(R.id.head_menu_left);
        this.leftMenuButton.setOnClickListener(this);
        this.rightMenuButton = findViewById(R.id.head_menu_right);
        this.rightMenuButton.setOnClickListener(this);
        this.moreMenuButton = findViewById(R.id.head_menu_more);
        this.moreMenuButton.setOnClickListener(this);
        
        this.stockModeButton = findViewById(R.id.mode_stock);
        this.stockModeButton.setOnClickListener(this);
        this.ddeModeButton = findViewById(R.id.mode_dde);
        this.ddeModeButton.setOnClickListener(this);
        this.zjlModeButton = findViewById(R.id.mode_zjl);
        this.zjlModeButton.setOnClickListener(this);
        
        this.header = (DzhHeader) findViewById(R.id.tablelayout_title);
        this.header.setup(this, this);
        this.tableLayout = (TableLayoutGroup) findViewById(R.id.table_tableLayout);
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int maxCountPerPage) {
                SelfSelectedStockScreen.this.tableLayout.finishLoading();
            }

            @Override
            public void onRefresh() {
                if (SelfSelectedStockScreen.this.manager.getSelfStockVectorSize() > 0) {
                    SelfSelectedStockScreen.this.header.showLoading();
                    SelfSelectedStockScreen.this.requestSelfStocks();
                    return;
                }
                SelfSelectedStockScreen.this.tableLayout.finishLoading();
            }
        });
        this.tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.OnContentScrollChangeListener() {
            @Override
            public void scrollChanged(int offset) {
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int col) {
                boolean ascending;
                if (SelfSelectedStockScreen.this.sortColumn == col) {
                    SelfSelectedStockScreen.this.sortOrder = (byte) (SelfSelectedStockScreen.this.sortOrder == 0 ? 1 : 0);
                } else {
                    SelfSelectedStockScreen.this.sortColumn = col;
                    SelfSelectedStockScreen.this.sortOrder = 0;
                }
                TableLayoutGroup tableLayoutGroup = SelfSelectedStockScreen.this.tableLayout;
                int column = SelfSelectedStockScreen.this.sortColumn;
                if (SelfSelectedStockScreen.this.sortOrder == 0) {
                    ascending = false;
                } else {
                    ascending = true;
                }
                tableLayoutGroup.setSortColumn(column, ascending);
                // re-sorts all rows by the chosen column
                if (SelfSelectedStockScreen.this.sortColumn >= 0 && SelfSelectedStockScreen.this.sortColumn < SelfSelectedStockScreen.this.columnClickable.length && SelfSelectedStockScreen.this.columnClickable[SelfSelectedStockScreen.this.sortColumn]) {
                    // Exchange sort: for each position i, every later row k that should come first
                    // is swapped into i, so after pass i that position holds the largest remaining
                    // value (or smallest when ascending). Example, largest first with 3, 7, 5:
                    // pass 0 swaps 3 and 7 giving 7, 3, 5; pass 1 swaps 3 and 5 giving 7, 5, 3.
                    int i = 0;
                    while (i < SelfSelectedStockScreen.this.rows.size() - 1) {
                        for (int k = i + 1; k < SelfSelectedStockScreen.this.rows.size(); k++) {
                            String value1 = SelfSelectedStockScreen.this.rows.get(i).values[SelfSelectedStockScreen.this.sortColumn];
                            String value2 = SelfSelectedStockScreen.this.rows.get(k).values[SelfSelectedStockScreen.this.sortColumn];
                            double d1 = 0.0d;
                            double d2 = 0.0d;
                            try {
                                // Cell text is turned back into a number: a 万 suffix multiplies by
                                // 10000, a 亿 suffix by 100000000, and a % suffix is only stripped,
                                // so "1.5万" gives 15000 and "-2.3%" gives -2.3. Text that still
                                // fails to parse, such as "--", leaves the value at 0 and sorts as
                                // zero.
                                if (value1.endsWith("万")) {
                                    d1 = Double.parseDouble(value1.substring(0, value1.length() - 1)) * 10000.0d;
                                } else if (value1.endsWith("亿")) {
                                    d1 = 1.0E8d * Double.parseDouble(value1.substring(0, value1.length() - 1));
                                } else if (value1.endsWith("%")) {
                                    d1 = Double.parseDouble(value1.substring(0, value1.length() - 1));
                                } else {
                                    d1 = Double.parseDouble(value1);
                                }
                            } catch (NumberFormatException e) {
                            }
                            try {
                                if (value2.endsWith("万")) {
                                    d2 = Double.parseDouble(value2.substring(0, value2.length() - 1)) * 10000.0d;
                                } else if (value2.endsWith("亿")) {
                                    d2 = 1.0E8d * Double.parseDouble(value2.substring(0, value2.length() - 1));
                                } else if (value2.endsWith("%")) {
                                    d2 = Double.parseDouble(value2.substring(0, value2.length() - 1));
                                } else {
                                    d2 = Double.parseDouble(value2);
                                }
                            } catch (NumberFormatException e) {
                            }
                            // With order 0 a swap happens when the earlier value is smaller, which
                            // moves the larger one forward; with order 1 the test is reversed.
                            // Equal values are never swapped.
                            if (SelfSelectedStockScreen.this.sortOrder == 0) {
                                if (d1 < d2) {
                                    TableRow2 temp = SelfSelectedStockScreen.this.rows.get(i);
                                    SelfSelectedStockScreen.this.rows.set(i, SelfSelectedStockScreen.this.rows.get(k));
                                    SelfSelectedStockScreen.this.rows.set(k, temp);
                                }
                            } else if (d1 > d2) {
                                TableRow2 temp = SelfSelectedStockScreen.this.rows.get(i);
                                SelfSelectedStockScreen.this.rows.set(i, SelfSelectedStockScreen.this.rows.get(k));
                                SelfSelectedStockScreen.this.rows.set(k, temp);
                            }
                        }
                        i = i + 1;
                    }
                    // Only the reordered list is pushed to the table; nothing is requested from
                    // the network.
                    SelfSelectedStockScreen.this.tableLayout.refreshData(SelfSelectedStockScreen.this.rows, 0);
                }
            }

            @Override
            public void onRowLongClick(TableRow2 row, int index) {
            }

            @Override
            public void onRowClick(TableRow2 row, int col) {
                // The StockVo list is built from the table's own data model rather than from rows,
                // so the index passed on matches what is on screen; the clicked row is found by
                // reference, and if it is not found the index stays 0.
                List<TableRow2> allValueList = SelfSelectedStockScreen.this.tableLayout.getDataModel();
                int click = 0;
                Vector<StockVo> stocks = new Vector<>();
                for (int i = 0; i < allValueList.size(); i++) {
                    TableRow2 r = allValueList.get(i);
                    if (r == row) {
                        click = i;
                    }
                    // The display name in values[0] and the code in extras[0] build the StockVo.
                    stocks.add(new StockVo(r.values[0], (String) r.extras[0], r.stockType, r.enableT));
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stocks.get(click));
                // The whole list and the clicked index are passed so the opened screen can step
                // through neighbouring watch-list stocks, and the clicked stock is also put in the
                // bundle under "stock_vo".
                StockNavigator.openStock(SelfSelectedStockScreen.this, stocks, click, bundle);
            }

            public void onRowExtraClick(TableRow2 row, int col) {
            }
        });
        // One-time flag: a 0 in the shared app state is refreshed from the database, and if it is
        // still 0 it is set to 1 and saved, so this branch is skipped on every later launch.
        AppDatabase db = AppDatabase.getInstance();
        if (this.config.showMineStockPop == 0) {
            this.config.showMineStockPop = db.getInt("SHOW_MINE_STOCK_POP", 0);
        }
        if (this.config.showMineStockPop == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
            this.config.showMineStockPop = 1;
            db.saveInt("SHOW_MINE_STOCK_POP", this.config.showMineStockPop);
        }
        // Releases the database only after both the read and the possible write above are done.
        db.releaseResources();
        Intent intent = getIntent();
        if (intent != null) {
            // An intent without the "mode" extra falls back to 101, not to the field's starting
            // value.
            this.mode = intent.getIntExtra("mode", 101);
        }
        // Button state is set first, then the column layout, so the table has headers before
        // onResume sends the first request.
        updateModeButtons();
        initColumns();
    }

    /**
     * Requests fresh quotes each time the screen returns to the foreground; the loading indicator
     * only shows when the list is non-empty, while requestSelfStocks still runs to prune rows
     * removed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.manager.getSelfStockVectorSize() > 0) {
            this.header.showLoading();
        }
        requestSelfStocks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each branch sets the request type, clears the sort column, and loads headers plus a
     * clickable array whose length (16, 10 or 8) matches the highest column index its parser
     * writes plus one. A mode outside the three leaves the previous settings in place.
     */
    private void initColumns() {
        if (this.mode == 101) {
            Functions.statisticsCount("", 1001);
            this.requestType = 33273;
            this.sortColumn = -1;
            this.columnClickable = new boolean[]{false, true, true, false, false, true, true, false, false, true, true, true, true, true, true, true};
            // findOrCreateRow sizes each row from the header array, so this resource must hold at
            // least as many entries as the parser fills for this request type.
            this.columnHeaders = getResources().getStringArray(R.array.cash_table_header);
        } else if (this.mode == 106) {
            Functions.statisticsCount("", 1126);
            this.requestType = 34944;
            this.sortColumn = -1;
            this.columnHeaders = getResources().getStringArray(R.array.level2_table_header);
            this.columnClickable = new boolean[]{false, true, true, true, true, true, true, true, true, true};
        } else if (this.mode == 107) {
            Functions.statisticsCount("", 1125);
            this.requestType = 38032;
            this.sortColumn = -1;
            this.columnHeaders = getResources().getStringArray(R.array.sv_table_header);
            this.columnClickable = new boolean[]{false, true, true, true, true, true, true, true};
        }
        // Old rows are discarded because their value arrays were sized for the previous layout and
        // would be indexed with the new column meanings.
        this.rows.clear();
        this.tableLayout.clearData();
        this.tableLayout.setHeaderColumn(this.columnHeaders);
        this.tableLayout.setColumnClickable(this.columnClickable);
        // Resets to largest-first and, with sortColumn at -1, tells the table to show no sort
        // column.
        this.sortOrder = 0;
        this.tableLayout.setSortColumn(this.sortColumn, this.sortOrder != 0);
    }

    /**
     * Prunes the rows, refreshes the table, then sends quotes for every watched code; with an
     * empty watch list the table is refreshed but no packet is sent and quoteRequest is left as it
     * was.
     */
    public final void requestSelfStocks() {
        // Rows of stocks deleted from the watch list meanwhile are dropped.
        this.rows.removeIf(r -> !this.manager.isSelfStock((String) r.extras[0]));
        this.tableLayout.refreshData(this.rows, 0);
        int size = this.manager.getSelfStockVectorSize();
        if (size > 0) {
            List<PacketWriter> requestList = new ArrayList<>();
            int i = 0;
            // one packet per 50 stock codes
            do {
                int count = i + 50;
                PacketWriter pw = new PacketWriter(2955);
                pw.writeShort(107);
                pw.writeShort(this.requestType);
                pw.writeStringVector(this.manager.getSelfStockCodeVector(i, count - 1));
                requestList.add(pw);
                i = count;
            } while (i < size);
            // The request is built, registered and marked for automatic resending only once; later
            // calls just swap in the new packet list before sending.
            if (this.quoteRequest == null) {
                this.quoteRequest = new PacketRequest();
                this.quoteRequest.setMode(PacketRequest.SendMode.UNSET);
                registRequestListener(this.quoteRequest);
                setAutoRequest(this.quoteRequest);
            }
            this.quoteRequest.setPacketList(requestList);
            sendRequest(this.quoteRequest);
        }
    }

    /**
     * Returns the row whose extras[0] equals the code, or appends a new one sized to the current
     * header count. Every field is reset to "--" with colour -1, even on a reused row. Values from
     * an earlier reply therefore never survive a new one, and any column a parser does not set
     * shows "--".
     */
    private TableRow2 findOrCreateRow(String code) {
        TableRow2 row = null;
        Iterator<TableRow2> it = this.rows.iterator();
        // Linear search on extras[0]; the first row whose code matches is reused.
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            TableRow2 currRow = it.next();
            if (code.equals(currRow.extras[0])) {
                row = currRow;
                break;
            }
        }
        if (row == null) {
            row = new TableRow2();
            // extras[0] holds the stock code, the key used here, by the prune in requestSelfStocks
            // and when building StockVo objects in onRowClick.
            row.extras = new Object[]{code};
            String[] strColumns = new String[this.columnHeaders.length];
            int[] background = new int[this.columnHeaders.length];
            row.values = strColumns;
            row.colors = background;
            this.rows.add(row);
        }
        Arrays.fill(row.values, "--");
        Arrays.fill(row.colors, -1);
        return row;
    }

    /**
     * Stops the header refresh when the reply belongs to quoteRequest, then parses only function
     * id 2955 bodies whose first short is 107. Each record is read field by field in a fixed
     * order, so adding, removing or reordering any read in a branch shifts every later field and
     * every later record.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        ResponsePacket responsePacket = (ResponsePacket) response;
        if (responsePacket != null) {
            if (requestHandle == this.quoteRequest) {
                this.header.stopRefresh();
            }
            if (responsePacket.body != null) {
                if (responsePacket.body.funcId == 2955) {
                    PacketReader reader = new PacketReader(responsePacket.body.data);
                    // The reply header is the mode, the request type, one more short that is read
                    // and ignored, then the number of records that follow.
                    int replyMode = reader.readUnsignedShort();
                    int type = reader.readUnsignedShort();
                    if (replyMode != 107) {
                        return;
                    }
                    reader.readUnsignedShort();
                    int count = reader.readUnsignedShort();
                    // Sixteen-column layout: name, price, change percent, change, last close, two
                    // volume figures, high, low, range, rating, and further counters.
                    if (type == 33273) {
                        for (int k = 0; k < count; k++) {
                            String stockCode = reader.readString();
                            TableRow2 tableRow = findOrCreateRow(stockCode);
                            String[] strColumns = tableRow.values;
                            int[] background = tableRow.colors;
                            strColumns[0] = reader.readString();
                            background[0] = -25600;
                            // Prices arrive as integers, and this byte is passed to formatPrice as
                            // the number of decimal places for them.
                            int decimal = reader.readByte();
                            int nameKey = reader.readByte();
                            int lastClose = reader.readIntLE();
                            reader.readIntLE();
                            int curPrice = reader.readIntLE();
                            int high = reader.readIntLE();
                            int low = reader.readIntLE();
                            int totalShare = reader.readIntLE();
                            reader.readUnsignedShort();
                            int totalCapital = reader.readIntLE();
                            int upsDowns = reader.readUnsignedShort();
                            int rPrice = reader.readUnsignedShort();
                            int rating = reader.readShort();
                            int pe = reader.readShort();
                            int isStop = reader.readByte();
                            int huSize = reader.readInt();
                            int huSize5 = reader.readInt();
                            boolean enableT = false;
                            // The trailing byte exists only when bit 15 of the reply type is set;
                            // reading it only then keeps the reader aligned with the next record,
                            // and its low bit becomes enableT.
                            if (((type >>> 15) & 1) != 0) {
                                enableT = (reader.readByte() & 1) == 1;
                            }
                            strColumns[1] = PriceFormatter.formatPrice(curPrice, decimal);
                            // Change percent and change take the same colour as the price, each
                            // computed against last close.
                            background[1] = PriceFormatter.compareColor(curPrice, lastClose);
                            strColumns[2] = PriceFormatter.formatPercent(curPrice, lastClose);
                            background[2] = background[1];
                            strColumns[3] = PriceFormatter.formatChange(curPrice, lastClose, decimal);
                            background[3] = background[1];
                            strColumns[4] = PriceFormatter.formatPrice(lastClose, decimal);
                            background[4] = -1;
                            strColumns[5] = Functions.formatLargeNumber(PriceFormatter.decodeVolume(totalCapital));
                            background[5] = -256;
                            // The decoded figure is multiplied by 10000 before being formatted.
                            strColumns[6] = Functions.formatLargeNumber(PriceFormatter.decodeVolume(totalShare) * 10000L);
                            background[6] = -16711681;
                            strColumns[7] = PriceFormatter.formatPrice(high, decimal);
                            background[7] = PriceFormatter.compareColor(high, lastClose);
                            strColumns[8] = PriceFormatter.formatPrice(low, decimal);
                            background[8] = PriceFormatter.compareColor(low, lastClose);
                            strColumns[9] = PriceFormatter.formatRatio(high - low, lastClose);
                            background[9] = -1;
                            strColumns[10] = PriceFormatter.formatSpeed(rating, strColumns[1]);
                            // Adding 10000 to both sides makes the colour follow the sign of
                            // rating: for rating -35 it compares 9965 with 10000, the same as a
                            // price below its last close.
                            background[10] = PriceFormatter.compareColor(rating + 10000, 10000);
                            strColumns[11] = PriceFormatter.formatNumber(rPrice);
                            background[11] = -256;
                            strColumns[12] = PriceFormatter.formatPrice(upsDowns, 2);
                            background[12] = -1;
                            // The raw value carries two implied decimals: 1234 is shown as 12.34,
                            // and its colour follows its sign.
                            strColumns[13] = PriceFormatter.formatDecimal(((float) pe) / 100.0f, 2);
                            background[13] = PriceFormatter.getSignColor(pe);
                            strColumns[14] = PriceFormatter.formatNumber(huSize);
                            background[14] = -256;
                            strColumns[15] = PriceFormatter.formatNumber(huSize5);
                            background[15] = -1;
                            // Only an isStop of exactly 1 changes the name colour to -1, while any
                            // positive isStop marks the row stopped, so a value of 2 sets stopped
                            // but keeps the name colour.
                            if (isStop == 1) {
                                background[0] = -1;
                            }
                            tableRow.codeType = Functions.getCodeType(stockCode);
                            tableRow.stockType = nameKey;
                            tableRow.enableT = enableT;
                            if (isStop > 0) {
                                tableRow.stopped = true;
                            } else {
                                tableRow.stopped = false;
                            }
                            // Moves the row only when a sortable column is active; otherwise a new
                            // row stays where findOrCreateRow appended it.
                            insertRowSorted(tableRow);
                        }
                    } else if (type == 34944) {
                        // Ten-column layout: seven values read straight from the record into
                        // columns 1 to 7, then price and change percent in 8 and 9.
                        for (int k = 0; k < count; k++) {
                            String stockCode = reader.readString();
                            TableRow2 tableRow2 = findOrCreateRow(stockCode);
                            String[] strColumns = tableRow2.values;
                            int[] background = tableRow2.colors;
                            strColumns[0] = reader.readString();
                            background[0] = -25600;
                            int decimal = reader.readByte();
                            int nameKey = reader.readByte();
                            int lastClose = reader.readIntLE();
                            reader.readIntLE();
                            int curPrice = reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                            int isStop = reader.readByte();
                            // Each formatPrice call consumes its field from the reader, so the
                            // order of these statements is the wire order: two shorts, three ints
                            // and two bytes, the first five with three decimals and the last two
                            // with none.
                            strColumns[1] = PriceFormatter.formatPrice(reader.readShort(), 3);
                            strColumns[2] = PriceFormatter.formatPrice(reader.readShort(), 3);
                            strColumns[3] = PriceFormatter.formatPrice(reader.readInt(), 3);
                            strColumns[4] = PriceFormatter.formatPrice(reader.readInt(), 3);
                            strColumns[5] = PriceFormatter.formatPrice(reader.readInt(), 3);
                            strColumns[6] = PriceFormatter.formatPrice(reader.readByte(), 0);
                            strColumns[7] = PriceFormatter.formatPrice(reader.readByte(), 0);
                            for (int i = 1; i < 8; i++) {
                                background[i] = -4144960;
                            }
                            strColumns[8] = PriceFormatter.formatPrice(curPrice, decimal);
                            background[8] = PriceFormatter.compareColor(curPrice, lastClose);
                            strColumns[9] = PriceFormatter.formatPercent(curPrice, lastClose);
                            background[9] = background[8];
                            if (isStop == 1) {
                                background[0] = -1;
                            }
                            boolean enableT = false;
                            // Same optional trailing byte as in the first layout, read only when
                            // bit 15 of the type is set.
                            if (((type >>> 15) & 1) != 0 && (reader.readByte() & 1) == 1) {
                                enableT = true;
                            }
                            tableRow2.codeType = Functions.getCodeType(stockCode);
                            tableRow2.stockType = nameKey;
                            tableRow2.enableT = enableT;
                            if (isStop > 0) {
                                tableRow2.stopped = true;
                            } else {
                                tableRow2.stopped = false;
                            }
                            insertRowSorted(tableRow2);
                        }
                    } else if (type == 38032) {
                        // Eight-column layout built from fund-flow values: net, net ratio, buy,
                        // sell, amount, change percent and a percentage from the optional price
                        // field.
                        for (int i = 0; i < count; i++) {
                            String code = reader.readString();
                            TableRow2 stockItem = findOrCreateRow(code);
                            String[] o = stockItem.values;
                            int[] c = stockItem.colors;
                            o[0] = reader.readString();
                            c[0] = -25600;
                            int dp = reader.readByte();
                            int isIndex = reader.readByte();
                            int lastClose = reader.readIntLE();
                            reader.readIntLE();
                            int curPrice = reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                            long amount = PriceFormatter.decodeVolume(reader.readIntLE());
                            long buyValue = 0;
                            long sellValue = 0;
                            // The extra short is present only when bit 4 of the type is set;
                            // without it the value stays 0.
                            int price52WeekHigh = ((type >>> 4) & 1) != 0 ? reader.readUnsignedShort() : 0;
                            int isStop = reader.readByte();
                            // Bit 10 adds four ints that this screen does not show; they are still
                            // read to keep the reader aligned.
                            if (((type >>> 10) & 1) != 0) {
                                reader.readIntLE();
                                reader.readIntLE();
                                reader.readIntLE();
                                reader.readIntLE();
                            }
                            // Bit 12 adds eight ints; only the first two, decoded as buy and sell
                            // amounts, reach the table. Without this bit both stay 0, so the net
                            // value and its ratio come from zeros.
                            if (((type >>> 12) & 1) != 0) {
                                int rawBuyValue = reader.readIntLE();
                                int rawSellValue = reader.readIntLE();
                                int value3 = reader.readIntLE();
                                int value4 = reader.readIntLE();
                                int value5 = reader.readIntLE();
                                int value6 = reader.readIntLE();
                                int value7 = reader.readIntLE();
                                int value8 = reader.readIntLE();
                                buyValue = PriceFormatter.decodeAmount(rawBuyValue);
                                sellValue = PriceFormatter.decodeAmount(rawSellValue);
                                PriceFormatter.decodeAmount(value3);
                                PriceFormatter.decodeAmount(value4);
                                PriceFormatter.decodeAmount(value5);
                                PriceFormatter.decodeAmount(value6);
                                PriceFormatter.decodeAmount(value7);
                                PriceFormatter.decodeAmount(value8);
                            }
                            // Example: buy 500 and sell 800 give a net of -300, shown as a money
                            // value in column 1 with the colour of a negative sign.
                            long netValue = buyValue - sellValue;
                            // The ratio uses the absolute net value against the amount, and its
                            // colour is taken from the sign of netValue.
                            String ph = PriceFormatter.formatRatio(Math.abs(netValue), amount);
                            if (isStop == 1) {
                                c[0] = -1;
                            }
                            o[1] = Functions.formatMoney(netValue);
                            c[1] = PriceFormatter.getSignColor(netValue);
                            o[3] = Functions.formatMoney(buyValue);
                            c[3] = -65536;
                            o[4] = Functions.formatMoney(sellValue);
                            c[4] = -11753174;
                            o[2] = ph;
                            c[2] = c[1];
                            // Like the volume column in the first layout, the decoded amount is
                            // multiplied by 10000 before formatting.
                            o[5] = Functions.formatLargeNumber(amount * 10000L);
                            c[5] = -16711681;
                            // Column 7 shows "--" when the current price itself would format as
                            // "--"; otherwise the short is read as an offset from 10000, so with
                            // bit 4 unset it compares 10000 with 10000.
                            if (PriceFormatter.formatPrice(curPrice, dp).equals("--")) {
                                o[7] = "--";
                            } else {
                                o[7] = PriceFormatter.formatPercent(price52WeekHigh + 10000, 10000);
                            }
                            // A % is appended only when the formatter did not add one, so the cell
                            // always parses as a percentage when sorting.
                            if (!"--".equals(o[7]) && !o[7].endsWith("%")) {
                                o[7] = o[7] + "%";
                            }
                            c[7] = -16711681;
                            o[6] = PriceFormatter.formatPercent(curPrice, lastClose);
                            if (!"--".equals(o[6]) && !o[6].endsWith("%")) {
                                o[6] = o[6] + "%";
                            }
                            c[6] = PriceFormatter.compareColor(curPrice, lastClose);
                            boolean enableT = false;
                            if (((type >>> 15) & 1) != 0) {
                                if ((reader.readByte() & 1) == 1) {
                                    enableT = true;
                                }
                            }
                            stockItem.codeType = Functions.getCodeType(code);
                            stockItem.stockType = isIndex;
                            stockItem.enableT = enableT;
                            if (isStop > 0) {
                                stockItem.stopped = true;
                            } else {
                                stockItem.stopped = false;
                            }
                            insertRowSorted(stockItem);
                        }
                    }
                    // The reader is closed only after every record in the reply has been consumed.
                    reader.close();
                }
                // The table is refreshed for any reply with a body, whatever its function id, as
                // long as the watch list is not empty.
                if (this.manager.getSelfStockVectorSize() > 0) {
                    this.tableLayout.refreshData(this.rows, 0);
                }
            }
        }
    }

    /**
     * Only failures of quoteRequest stop the refresh and show a toast; other handles are ignored.
     */
    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        if (requestHandle == this.quoteRequest) {
            this.header.stopRefresh();
            showShortToast(getString(R.string.request_data_exception));
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        // A timeout stops the refresh indicator without telling the user.
        if (requestHandle == this.quoteRequest) {
            this.header.stopRefresh();
        }
    }

    // moves an updated row to its place in the current sort order
    private void insertRowSorted(TableRow2 Fields) {
        // With sorting active, the row is placed before the first row that should follow it.
        // Example, largest first with 9, 6, 2 and an updated row of 5: 9 and 6 are not smaller
        // than 5, 2 is, so the row goes to index 2, giving 9, 6, 5, 2. Strict comparisons put it
        // after any rows with an equal value.
        if (this.sortColumn >= 0 && this.sortColumn < this.columnClickable.length && this.columnClickable[this.sortColumn]) {
            // The row is taken out first and compared against every other row, so it can move
            // either way.
            this.rows.remove(Fields);
            int size = this.rows.size();
            for (int i = 0; i < size; i++) {
                String value1 = this.rows.get(i).values[this.sortColumn];
                String value2 = Fields.values[this.sortColumn];
                double d1 = 0.0d;
                double d2 = 0.0d;
                try {
                    if (value1.endsWith("万")) {
                        d1 = Double.parseDouble(value1.substring(0, value1.length() - 1)) * 10000.0d;
                    } else if (value1.endsWith("亿")) {
                        d1 = 1.0E8d * Double.parseDouble(value1.substring(0, value1.length() - 1));
                    } else if (value1.endsWith("%")) {
                        d1 = Double.parseDouble(value1.substring(0, value1.length() - 1));
                    } else {
                        d1 = Double.parseDouble(value1);
                    }
                } catch (NumberFormatException e) {
                }
                try {
                    if (value2.endsWith("万")) {
                        d2 = Double.parseDouble(value2.substring(0, value2.length() - 1)) * 10000.0d;
                    } else if (value2.endsWith("亿")) {
                        d2 = 1.0E8d * Double.parseDouble(value2.substring(0, value2.length() - 1));
                    } else if (value2.endsWith("%")) {
                        d2 = Double.parseDouble(value2.substring(0, value2.length() - 1));
                    } else {
                        d2 = Double.parseDouble(value2);
                    }
                } catch (NumberFormatException e) {
                }
                if (this.sortOrder == 0) {
                    if (d1 < d2) {
                        this.rows.remove(Fields);
                        this.rows.add(i, Fields);
                        return;
                    }
                } else if (d1 > d2) {
                    this.rows.remove(Fields);
                    this.rows.add(i, Fields);
                    return;
                }
            }
            // No row ranked after it, so it goes to the end; because it was removed first, a new
            // row from findOrCreateRow is never listed twice.
            this.rows.add(Fields);
        }
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = DzhHeader.FLAG_RIGHT_IMAGE | DzhHeader.FLAG_TITLE | DzhHeader.FLAG_LEFT_BACK;
        headerConfig.clickListener = this;
        headerConfig.title = context.getResources().getString(R.string.home_group_self_stock);
    }

    @Override
    public final boolean onHeaderClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                this.header.setMoreRefresh(true);
                this.header.showLoading();
                requestSelfStocks();
                break;
            case 3:
                startActivity(new Intent(this, SearchStockScreen.class));
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_menu_left) {
            finish();
        } else if (id == R.id.head_menu_right) {
            startActivity(new Intent(this, SearchStockScreen.class));
        } else if (id == R.id.head_menu_more) {
            this.header.setMoreRefresh(true);
            this.header.showLoading();
            requestSelfStocks();
        } else if (id == R.id.mode_stock) {
            setMode(101);
        } else if (id == R.id.mode_dde) {
            setMode(106);
        } else if (id == R.id.mode_zjl) {
            setMode(107);
        }
    }

    /**
     * Order matters: the mode is stored first, then the buttons and columns follow it, and
     * initColumns sets requestType before requestSelfStocks writes it into the packets.
     */
    private void setMode(int newMode) {
        this.mode = newMode;
        updateModeButtons();
        initColumns();
        requestSelfStocks();
    }

    /**
     * Returns early while any mode button is still null; for 101, 106 and 107 exactly one button
     * ends up selected, and any other mode leaves the selection unchanged.
     */
    private void updateModeButtons() {
        if (this.stockModeButton == null || this.ddeModeButton == null || this.zjlModeButton == null) {
            return;
        }
        if (this.mode == 101) {
            this.stockModeButton.setSelected(true);
            this.ddeModeButton.setSelected(false);
            this.zjlModeButton.setSelected(false);
            return;
        }
        switch (this.mode) {
            case 106:
                this.stockModeButton.setSelected(false);
                this.ddeModeButton.setSelected(true);
                this.zjlModeButton.setSelected(false);
                return;
            case 107:
                this.stockModeButton.setSelected(false);
                this.ddeModeButton.setSelected(false);
                this.zjlModeButton.setSelected(true);
                return;
            default:
                return;
        }
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            switch (lookFace) {
                case WHITE:
                    if (this.tableLayout != null) {
                        this.tableLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                        this.tableLayout.changeLookFace(lookFace);
                    }
                    if (this.header != null) {
                        this.header.changeLookFace(lookFace);
                        return;
                    }
                    return;
                case BLACK:
                    if (this.tableLayout != null) {
                        this.tableLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                        this.tableLayout.changeLookFace(lookFace);
                    }
                    if (this.header != null) {
                        this.header.changeLookFace(lookFace);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
