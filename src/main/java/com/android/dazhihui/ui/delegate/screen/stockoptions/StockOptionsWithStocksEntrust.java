/*
 * Runs the screen for locking and unlocking stocks on a stock option account. init picks the trade
 * type from the category extra, wires up the listener classes and loads the first page of the lock
 * list. Those listeners read and write this activity's package-private fields and call back into
 * requestLockList and clearInputs. handleResponse tells replies apart by comparing them with the
 * stored request fields. The lookup therefore runs from the code watcher, to the name reply, to
 * the available-count query, to its reply. A confirmed order clears the form and reloads the list
 * from its start.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsWithStocksEntrust extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private TradeRequest2 availableRequest;
    private Button clearButton;
    private TextView countLabel;
    private ImageView countSubtractImg;
    private String[][] nameRows = null;
    private int pendingPage = 0;
    private String[] headerNames;
    String[] fieldKeys;
    private DzhHeader header;
    private String category;
    EditText codeInput;
    EditText nameInput;
    private TextView availLabel;
    EditText availCountInput;
    EditText countInput;
    private ImageView countAddImg;
    private Button confirmButton;
    TableLayoutGroup tableLayout;
    private int[][] nameColors = null;
    /**
     * Holds the six-character code once the code watcher accepts it, and is null for any other
     * length; the confirm listener stops while it is null.
     */
    String stockCode;
    TradeRequest2 stockInfoRequest;
    private TradeRequest2 lockListRequest;
    TradeRequest2 entrustRequest;
    /**
     * Rows per lock-list request: 20 on the first load and on refresh, 10 for load-more pages.
     */
    int pageSize = 20;
    /**
     * Start index sent with the lock-list request and passed to refreshData; load-more sets it to
     * the table's start index.
     */
    int pageIndex = 0;
    /**
     * Total rows reported by the server, or -1 when the reply gives none, in which case paging
     * relies on hasMoreData.
     */
    int totalCount = -1;
    /**
     * Set only while totalCount is -1: true when the last page came back full.
     */
    boolean hasMoreData;
    private TradeRequest2 stockNameRequest;
    /**
     * Order id and seat code chosen in requestLockList; the available-count request and the order
     * request add them only when both are non-null.
     */
    String lastOrderId;
    String lastSeatCode;
    /**
     * "1" for the lock category and "2" for unlock; it stays null when init closes the screen for
     * any other category.
     */
    String tradeType;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.stockoptions_stocks_entrust);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.codeInput = (EditText) findViewById(R.id.et_code);
        this.nameInput = (EditText) findViewById(R.id.et_name);
        this.availLabel = (TextView) findViewById(R.id.tv_ava_num);
        this.availCountInput = (EditText) findViewById(R.id.et_ava_count);
        this.countLabel = (TextView) findViewById(R.id.tv_num);
        this.countInput = (EditText) findViewById(R.id.et_count);
        this.countSubtractImg = (ImageView) findViewById(R.id.count_subtract_img);
        this.countAddImg = (ImageView) findViewById(R.id.count_add_img);
        this.clearButton = (Button) findViewById(R.id.btn_clear);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.tableLayout = (TableLayoutGroup) findViewById(R.id.tableLayout);
        Bundle bundle = getIntent().getExtras();
        // A missing category becomes empty so the comparisons below cannot fail on null; an empty
        // category then takes the finish branch.
        this.category = bundle.getString("category");
        if (this.category == null) {
            this.category = "";
        }
        this.header.setup(this, this);
        if (this.category.equals("证券锁定")) {
            this.tradeType = "1";
            this.availLabel.setText("可锁定数");
            this.countLabel.setText("锁定数量");
        } else if (this.category.equals("证券解锁")) {
            this.tradeType = "2";
            this.availLabel.setText("可解锁数");
            this.countLabel.setText("解锁数量");
        } else {
            // finish() only schedules the close, so the rest of init still runs with tradeType
            // left null.
            finish();
        }
        // The later setFilters call replaces this filter, so the code box ends up limited to six
        // characters, the length the code watcher acts on.
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // headerNames and fieldKeys are parallel: column j shows the reply field named by
        // fieldKeys[j], as the row-building loop in handleResponse relies on.
        this.headerNames = StockOptionTableConfig.columnLabelsM;
        this.fieldKeys = StockOptionTableConfig.columnLabelsN;
        StockOptionTableConfig.initColumns(this.headerNames, this.fieldKeys);
        this.tableLayout.setHeaderColumn(this.headerNames);
        this.tableLayout.setPullDownLoading(false);
        this.tableLayout.setLoadingDown(false);
        this.tableLayout.setColumnClickable(null);
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.tableLayout.setDrawHeaderSeparateLine(false);
        this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // Rows take four fifths of the content row height, as on the other entrust screens.
        this.tableLayout.setContentRowHeight((this.tableLayout.getContentHeight() / 5) * 4);
        this.tableLayout.setLeftPadding(25);
        this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.tableLayout.setFirstColumnColorDifferent(true);
        this.tableLayout.setOnLoadingListener(new StockOptionsWithStocksPagingListener(this));
        this.tableLayout.setOnTableLayoutClickListener(new StockOptionsWithStocksTableClickListener(this));
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.codeInput.addTextChangedListener(new StockOptionsWithStocksCodeWatcher(this));
        this.countSubtractImg.setOnClickListener(new StockOptionsWithStocksCountMinusListener(this));
        this.countAddImg.setOnClickListener(new StockOptionsWithStocksCountPlusListener(this));
        this.clearButton.setOnClickListener(new StockOptionsWithStocksClearListener(this));
        this.confirmButton.setOnClickListener(new StockOptionsWithStocksConfirmClickListener(this));
        // The first page goes out with pageIndex 0 and pageSize 20 from the field initializers.
        requestLockList();
    }

    /**
     * Setting the code box to empty fires the code watcher, which also sets stockCode back to
     * null.
     */
    final void clearInputs() {
        this.codeInput.setText("");
        this.nameInput.setText("");
        this.availCountInput.setText("");
        this.countInput.setText("");
    }

    /**
     * Builds and sends the lock-list query for the first account using pageIndex and pageSize as
     * they stand, so callers must set them first.
     */
    public final void requestLockList() {
        // With no account list nothing is sent and the table stays as it is.
        if (TradeSession.accountList == null) {
            return;
        }
        TradeResult result = TradeSession.createRequest("12586").put("1021", TradeSession.accountList[0][0]).put("1019", TradeSession.accountList[0][1]).put("2287", "").put("1026", this.tradeType).put("1206", this.pageIndex).put("1277", this.pageSize);
        // The order id is taken from a row matching the first account. It prefers the row flagged
        // "1", then the first row for that account, then row 0. The seat code is taken from the
        // same row.
        if (StockOptionTableConfig.userBelongTo.equals("1") && StockOptionTableConfig.optionRows != null) {
            String accountId = TradeSession.accountList[0][0];
            int size = StockOptionTableConfig.optionRows.size();
            int i = 0;
            int index = -1;
            // Prefer the row of this account flagged "1", otherwise its first row, otherwise row 0
            while (true) {
                if (i >= size) {
                    i = -1;
                    break;
                }
                StockOptionTableConfig.StockOptionRow row = StockOptionTableConfig.optionRows.get(i);
                if (accountId.equals(row.account)) {
                    if (row.mainFlag != null && row.mainFlag.equals("1")) {
                        break;
                    }
                    if (index == -1) {
                        index = i;
                    }
                }
                i++;
            }
            // i is -1 only when the loop ran past the end without finding a flagged row; for
            // example, if rows 1 and 3 match the account and neither is flagged, index is 1 and
            // row 1 is used, and with no match at all row 0 is used.
            if (i == -1) {
                i = index != -1 ? index : 0;
            }
            this.lastOrderId = StockOptionTableConfig.optionRows.get(i).orderId;
            this.lastSeatCode = StockOptionTableConfig.optionRows.get(i).seatCode;
            result.put("1755", this.lastOrderId);
            result.put("2321", this.lastSeatCode);
        }
        Packet2[] packets = {new Packet2(result.getBytes())};
        // The request is kept in lockListRequest so handleResponse can recognise its reply.
        this.lockListRequest = new TradeRequest2(packets);
        registRequestListener(this.lockListRequest);
        sendRequest(this.lockListRequest, true);
    }

    /**
     * Asks for the available count of the code now in the code box, with type "8" for lock and "9"
     * for unlock; in this code it is called only after a successful name reply.
     */
    private void requestAvailableCount() {
        String stockCode = this.codeInput.getText().toString();
        // The box is read again instead of stockCode, so a code edited while the lookup was
        // pending sends no query unless it is again six characters.
        if (stockCode.length() != 6 || TradeSession.accountList == null) {
            return;
        }
        TradeResult result = TradeSession.createRequest("12570").put("1026", this.category.equals("证券锁定") ? "8" : "9").put("1021", TradeSession.accountList[0][0]).put("1019", TradeSession.accountList[0][1]).put("2285", "").put("1041", "").put("1213", "").put("2287", stockCode);
        if (this.lastOrderId != null && this.lastSeatCode != null) {
            result.put("1755", this.lastOrderId).put("2321", this.lastSeatCode);
        }
        Packet2[] packets = {new Packet2(result.getBytes())};
        this.availableRequest = new TradeRequest2(packets);
        registRequestListener(this.availableRequest);
        sendRequest(this.availableRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, this)) {
            if (request == this.lockListRequest) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                if (!tradeResult.isSuccess()) {
                    // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER; the error
                    // text comes from field 21009.
                    Toast toast = Toast.makeText(this, tradeResult.getString("21009"), 0);
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    return;
                }
                int rowCount = tradeResult.getRowCount();
                this.totalCount = tradeResult.getInt("1289");
                // Without a server total, a full page is taken to mean more rows may follow: for
                // example, 20 of 20 on the first load or 10 of 10 on a later one.
                if (this.totalCount == -1) {
                    if (rowCount == this.pageSize) {
                        this.hasMoreData = true;
                    } else {
                        this.hasMoreData = false;
                    }
                }
                // The no-record background appears only when this reply is empty and the table
                // holds nothing; an empty reply after earlier pages leaves the existing rows in
                // place.
                if (rowCount != 0 || this.tableLayout.getDataModel().size() != 0) {
                    this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    List<TableLayoutGroup.TableRow2> dataList = new ArrayList<>();
                    StringBuilder values = new StringBuilder();
                    if (rowCount > 0) {
                        for (int i = 0; i < rowCount; i++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] line = new String[this.headerNames.length];
                            int[] colors = new int[this.headerNames.length];
                            for (int j = 0; j < this.headerNames.length; j++) {
                                try {
                                    line[j] = tradeResult.getString(i, this.fieldKeys[j]).trim();
                                } catch (Exception e) {
                                    // If reading the field throws, the cell shows "-" before
                                    // formatting, so the row is still added.
                                    line[j] = "-";
                                }
                                line[j] = TradeSession.formatValue(this.fieldKeys[j], line[j]);
                                colors[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.texts = line;
                            row.colors = colors;
                            // The row tag keeps the stock code from field 2287.
                            row.tag = tradeResult.getString(i, "2287");
                            dataList.add(row);
                        }
                        storePageResult(tradeResult, this.pageIndex);
                        this.tableLayout.refreshData(dataList, this.pageIndex);
                        return;
                    }
                    return;
                }
                this.tableLayout.setBackgroundResource(R.drawable.norecord);
            }
            if (request == this.stockInfoRequest) {
                TradeResult tradeResult2 = TradeResult.parse(packet.payload);
                // Only a successful reply with a row fills the name and goes on to the
                // available-count query; otherwise the name box stays empty and the confirm
                // listener refuses the order.
                if (tradeResult2.isSuccess() && tradeResult2.getRowCount() != 0) {
                    this.nameInput.setText(tradeResult2.getString(0, "1037"));
                    requestAvailableCount();
                }
            }
            if (request == this.stockNameRequest) {
                TradeResult tradeResult3 = TradeResult.parse(packet.payload);
                if (!tradeResult3.isSuccess()) {
                    promptTrade(tradeResult3.getString("21009"));
                } else if (tradeResult3.getRowCount() == 0) {
                } else {
                    this.nameInput.setText(tradeResult3.getString(0, "1037"));
                }
            }
            if (request == this.availableRequest) {
                TradeResult tradeResult4 = TradeResult.parse(packet.payload);
                if (!tradeResult4.isSuccess()) {
                    promptTrade(tradeResult4.getString("21009"));
                } else if (tradeResult4.getRowCount() == 0) {
                    // A successful reply with no rows is shown as 0 available.
                    this.availCountInput.setText("0");
                } else {
                    this.availCountInput.setText(tradeResult4.getString(0, "1462"));
                }
            }
            if (request == this.entrustRequest) {
                TradeResult tradeResult5 = TradeResult.parse(packet.payload);
                // The form is cleared before the result is checked, so a failed order also empties
                // it.
                clearInputs();
                if (tradeResult5.isSuccess()) {
                    promptTrade("  委托请求提交成功，委托号为：" + tradeResult5.getString(0, "1042"));
                    // After success the table is emptied and reloaded from index 0, and pageSize
                    // keeps its last value of 20 or 10.
                    this.tableLayout.clearData();
                    this.pageIndex = 0;
                    this.tableLayout.reset();
                    this.tableLayout.postInvalidate();
                    requestLockList();
                    return;
                }
                promptTrade(tradeResult5.getString("21009"));
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen; every tag returns true.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
            return true;
        }
        return true;
    }

    @Override
    public final void setHeader(DzhHeader header) {
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        // The header title is the category extra, or empty if none was passed.
        config.title = this.category;
    }

    @Override
    public void onOptionMenuSelect(int Option) {
    }

    @Override
    protected void changeLookFace(LookFace Look) {
        super.changeLookFace(Look);
        // The header is refreshed after the base class applies the new look.
        this.header.refreshLookFace();
    }
}
