/*
 * Booking screen for quick cash. It lists the account's records in a table and submits a
 * withdrawal for the chosen one. Column titles and the keys that fill them come as two parallel
 * arrays from DictionaryLoader.loadDictionary("12301"). The 12310 query fills the table, and each
 * page is kept with saveResult so that getRowData can read a row back later. A row click, or an
 * automatic pick of row 0 after the first reply, copies that row's fields into the edit boxes and
 * sets serialNo. Confirm checks the inputs, shows a summary dialog and sends a 12888 request built
 * from serialNo, the code box and the amount box.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import java.util.Hashtable;
import java.util.List;

/**
 * 快速取现<br>
 * 12301<br>
 */
public class CashBaoQuickCash1 extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private Button confirmButton;
    private TableLayoutGroup tableLayout;
    private TextView operateText;
    private TextView dateText;
    private TextView canText;
    private TextView stateText;
    EditText stockCodeEdit;
    EditText stockNameEdit;
    EditText amountEdit;
    EditText companyEdit;
    EditText canEdit;
    private Spinner stateSpinner;
    private TableRow amountRow;
    private TableRow canRow;
    private TableRow dateRow;
    private TableRow stateRow;
    private TableRow regiRow;
    private ScrollView scrollView;
    TradeRequest2 submitRequest;
    private TradeRequest2 queryRequest;
    /**
     * Position of the last clicked row, passed to getRowData; it stays 0 until a click.
     */
    int selectedIndex;
    String pageTitle;
    /**
     * headerColumns[i] is the title shown for the value read with columnKeys[i], so the two arrays
     * are indexed together.
     */
    private String[] headerColumns = null;
    private String[] columnKeys = null;

    /**
     * Set to 20 by a refresh and 10 by a load-more, while pageIndex stays 0 in this class; both
     * are passed to saveResult and refreshData.
     */
    private int pageSize = 20;
    private int pageIndex = 0;
    private int offset = 0;
    private byte mode = 1;
    protected boolean enabled = true;
    /**
     * recordCount is the number of records in the latest reply; totalCount is the value under key
     * 1289 that onLoadMore compares against.
     */
    protected int recordCount = 0;
    protected int maxPages = 0;
    protected int totalCount = 0;
    public String[][] tableData = null;
    public int[][] colorData = null;
    private boolean dataLoaded;
    /**
     * Set true at the end of init and cleared by the first reply that has records, so row 0 is
     * auto-selected only once.
     */
    private boolean initialLoad = false;
    private TableLayoutGroup.TableRow2 selectedRow;
    /**
     * Null until the first reply with records or a row click; confirm sends whatever it holds at
     * that moment.
     */
    String serialNo;

    @Override
    public void init(Bundle savedInstanceState) {
        // name_Mark becomes pageTitle, used as the header and dialog title; it stays null without
        // extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageTitle = extras.getString("name_Mark");
        }
        // cols[0] holds the column titles and cols[1] the matching field keys.
        String[][] cols = DictionaryLoader.loadDictionary("12301");
        headerColumns = cols[0];
        columnKeys = cols[1];
        setContentView(R.layout.trade_cashbao_quickcash1);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
        stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        amountEdit = (EditText) findViewById(R.id.AmountEdit);
        stateSpinner = (Spinner) findViewById(R.id.StateEdit);
        canEdit = (EditText) findViewById(R.id.CanEdit);
        operateText = (TextView) findViewById(R.id.OperateText);
        dateText = (TextView) findViewById(R.id.DateText);
        canText = (TextView) findViewById(R.id.canTv);
        stateText = (TextView) findViewById(R.id.stateTv);
        companyEdit = (EditText) findViewById(R.id.RegiEdit);
        amountRow = (TableRow) findViewById(R.id.AmountRow);
        dateRow = (TableRow) findViewById(R.id.DateRow);
        stateRow = (TableRow) findViewById(R.id.StateRow);
        canRow = (TableRow) findViewById(R.id.CanRow);
        regiRow = (TableRow) findViewById(R.id.RegiRow);
        confirmButton = (Button) findViewById(R.id.Button01);
        scrollView = (ScrollView) findViewById(R.id.sv);
        // Posted so the scroll runs after init returns and the views are laid out, moving the form
        // 100 pixels down.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 100);
            }
        });

        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        tableLayout.setHeaderColumn(headerColumns);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(false);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));// 文字颜色
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int rownum) {
                // 如果当前记录数达到最大纪录数，直接返回。
                if (rownum >= totalCount) {
                    tableLayout.finishLoading();
                    return;
                }
                pageSize = 10;// 加载下一页10条
                // Re-sends the same parameterless 12310 query as a refresh.
                requestAccountInfo();
            }

            // Resets paging and reloads from the first page.
            @Override
            public void onRefresh() {
                pageSize = 20;
                pageIndex = 0;
                requestAccountInfo();
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            
            public void onRowSelected(TableLayoutGroup.TableRow2 row) {

            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
                selectedIndex = position;
                selectedRow = row;
                /*************显示在输入框*********************/
                if(amountEdit != null){//原份额清零
                    amountEdit.setText("");
                }
                Hashtable<String, String> data = getRowData(selectedIndex);
                String stockCode = Functions.safeString(data.get("1090"));
                String stockName = Functions.safeString(data.get("1091"));
                String companyCode = Functions.safeString(data.get("1089"));
                String canAmount = Functions.safeString(data.get("1098"));
                Functions.safeString(data.get("1448"));
                String canAmount2 = Functions.safeString(data.get("1984"));//可用份额
                serialNo = Functions.safeString(data.get("1115"));
                stockCodeEdit.setText(stockCode);
                stockNameEdit.setText(stockName);
                companyEdit.setText(companyCode);
                // Example: with key 1098 empty and key 1984 equal to "500", the box shows 500.
                if (TextUtils.isEmpty(canAmount)) {//当没有可取现份额，显示可用份额
                    canEdit.setText(canAmount2);
                } else {
                    canEdit.setText(canAmount);//显示可取现份额
                }
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row, int position) {

            }

            @Override
            public void onColumnClick(int col) {

            }
        });
        initialLoad = true;

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked before the code; neither check tests that the amount is
                // numeric.
                if (amountEdit.getText().toString().equals("")) {
                    promptTrade("\t\t预约份额不能为空");
                    return;
                }
                if (stockCodeEdit.getText().toString().equals("")) {
                    promptTrade("\t\t产品代码不能为空");
                    return;
                }
                // Label and value pairs become the rows listed in the confirmation dialog.
                DialogModel model = DialogModel.create();
                model.add("产品代码:", stockCodeEdit.getText().toString());
                model.add("产品名称:", stockNameEdit.getText().toString());
                model.add("登记公司:", companyEdit.getText().toString());
                model.add("可取现份额:", canEdit.getText().toString());
                model.add("预约取现分额:", amountEdit.getText().toString());
                ArrayList<String[]> tableList = model.getTableList();
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(pageTitle);
                dialog.setListItems(tableList);
                dialog.content = "是否确认设置？";
                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // 产品代码，
                        String price = Functions.safeString(amountEdit.getText().toString());//份额
                        TradeResult tradeResult = TradeSession.newRequest("12888")
                                .put("1115", serialNo)
                                .put("1090", stockCodeEdit.getText().toString())//产品代码
                                .put("1040", price)
                                .put("1114", "")
                                .put("1041", "")
                                .put("1026", "");

                        Packet2 packet0 = new Packet2(tradeResult.toBytes());
                        Packet2[] req = {packet0};
                        submitRequest = new TradeRequest2(req);
                        registRequestListener(submitRequest);
                        sendRequest(submitRequest, true);
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIfAttached(CashBaoQuickCash1.this);
            }
        });
        // Only the label changes under flag 8626; the request stays the same.
        if (AppConfig.getFlag() == 8626) {
            operateText.setText("预约快取份额");
        }
        // Sent after initialLoad is set, so the reply fills the form from row 0.
        requestAccountInfo();
    }

    // 请求该账号的预约信息
    private void requestAccountInfo() {
        TradeResult tradeResult = TradeSession.newRequest("12310");

        Packet2 packet0 = new Packet2(tradeResult.toBytes());
        Packet2[] req = {packet0};
        queryRequest = new TradeRequest2(req);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // The whole reply is ignored when checkConnected returns false.
        if (Packet2.checkConnected(packet, this)) {
            if (requestHandle == queryRequest) {/*账户信息返回*/
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    promptTrade(result.getError("21009"));
                    return;
                }
                dataLoaded = true;
                // Total record count reported by the server under key 1289, as opposed to the
                // count in this reply.
                totalCount = result.getInt("1289");// 总记录
                recordCount = result.getCount();

                // 无数据时设置无数据背景。
                if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                } else {
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                    List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
                    StringBuilder key = new StringBuilder();
                    if (recordCount > 0) {
                        // 列处理。
                        for (int j = 0; j < recordCount; j++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] texts = new String[headerColumns.length];
                            int[] colors = new int[headerColumns.length];
                            for (int i = 0; i < headerColumns.length; i++) {
                                try {
                                    // A missing value makes getString return null, and the trim
                                    // then throws; the catch turns such a cell into "-", which is
                                    // still passed through formatField.
                                    texts[i] = result.getString(j, columnKeys[i]).trim();
                                } catch (Exception e) {
                                    texts[i] = "-";
                                }
                                // 根据不同列格式化不同数据
                                texts[i] = TradeSession.formatField(columnKeys[i], texts[i]);
                                // All cells share one colour; no value-based colouring is done.
                                colors[i] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.values = texts;
                            row.colors = colors;
                            rows.add(row);
                        }
                        // Must run before getRowData(0) below and before any row click, since both
                        // read the row back from what is saved here.
                        saveResult(result, pageIndex);
                        tableLayout.refreshData(rows, pageIndex);

                        // 当首次请求数据时直接执行行选择事件。
                        if (initialLoad) {
                            initialLoad = false;
                            Hashtable<String, String> data = getRowData(0);
                            String stockCode = Functions.safeString(data.get("1090"));
                            String stockName = Functions.safeString(data.get("1091"));
                            Functions.safeString(data.get("1026"));
                            String companyCode = Functions.safeString(data.get("1089"));
                            String canAmount = Functions.safeString(data.get("1098"));
                            // serialNo starts with row 0's 1115 value from the first response.
                            // A row click replaces it with that row's value.
                            serialNo = Functions.safeString(data.get("1115"));
                            String takeTimes = Functions.safeString(data.get("1448"));
                            String canAmount2 = Functions.safeString(data.get("1984"));
                            stockCodeEdit.setText(stockCode);
                            stockNameEdit.setText(stockName);
                            companyEdit.setText(companyCode);
                            if (TextUtils.isEmpty(canAmount)) {
                                canEdit.setText(canAmount2);
                            } else {
                                canEdit.setText(canAmount);
                            }
                        }
                    }
                }

            } else if (requestHandle == submitRequest) {/*提交返回*/
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    promptTrade(result.getError("21009"));
                    return;
                }
                // Shows the first record's 1208 text only; unlike CashBaoQuickCash, the list is
                // not re-queried and the inputs are kept.
                promptTrade(result.getString(0, "1208"));
            }
        }
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; any other tag is ignored and false is always returned.
        int id = (Integer) v.getTag();
        switch (id) {
            case 0: {
                finish();
            }
            break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig headerConfig) {
        // Uses the title read from the intent extras in init, which is null when no extras were
        // passed.
        headerConfig.title = pageTitle;
        headerConfig.flags = 40;
        headerConfig.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }
}
