/*
 * Runs an Android screen for entering stock-option orders: it builds trade packets through
 * TradeSession, sends them, and routes every reply through handleResponse by comparing the reply's
 * handle with the request fields stored here. requestMaxQuantity sends a paged list query whose
 * function and parameters depend on actionType, and its reply fills tableList. A quote reply fills
 * the quote panel and, on its first use for a limit-type order, picks a price, writes it to
 * etPrice and calls submitOrder. submitOrder sends a maximum-quantity query whose reply sets
 * tvMaxQuantity. A submission reply clears the form and, for the closing actions and 备兑开仓, reloads
 * the list from page 0.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权委托
 */
public class StockOptionsEntrust extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**输入证券代码*/
    private EditText etStockCode;

    /**
     * Static, so it outlives any one instance; onResume copies it into etStockCode only when it
     * has exactly 8 characters, and onDestroy sets it back to null.
     */
    public static String pendingStockCode;

    /**委托价位*/
    private EditText etPrice;

    private EditText etQuantity;

    private EditText etEntrustNo;

    private TextView tvSettlement;

    private DzhHeader header;

    private TextView tvLatestPrice;
    private TextView tvOpenPrice;
    private TextView tvLowPrice;
    private TextView tvPreClose;
    private TextView tvLimitUp;
    private TextView tvLimitDown;
    private TextView tvVolume;
    private TextView tvTurnover;
    private TextView tvOpenInterest;

    private TextView tvInfo1;
    private TextView tvInfo2;
    private TextView tvInfo3;
    private TextView tvInfo4;
    private TextView tvInfo5;
    private TextView tvInfo6;
    private TextView tvInfo7;
    private TextView tvInfo8;
    private TextView tvInfo9;
    private TextView tvInfo10;

    private TextView tvMaxQuantity;

    /**
     * submitOrder sends nothing while this is null; when set, it goes into field 1026 of the 12570
     * query.
     */
    private String contractCode;

    private String orderNo;

    /**
     * handleResponse tells replies apart by comparing handle identity with this field and the
     * three below it, so each field must hold the handle of the last request of its kind.
     */
    private TradeRequest2 quoteRequest;

    private TradeRequest2 maxQtyRequest;

    private TradeRequest2 listRequest;

    private TradeRequest2 submitRequest;

    private TradeRequest2 submitAltRequest;

    private TableLayoutGroup tableList;

    /**
     * Sent as field 1277. When the server gives no total, a page that holds exactly this many rows
     * sets hasMorePages.
     */
    private int pageSize = 20;

    /**
     * Sent as field 1206 and used as the page slot in saveResult and refreshData; a successful
     * submission sets it back to 0.
     */
    private int pageIndex = 0;
    private int refreshCount = 0;
    private int retryCount = 0;
    /**
     * Read from header 1289 on each list reply. Only the value -1 makes the code work out
     * hasMorePages from the row count.
     */
    private int totalCount = -1;

    private boolean hasMorePages;

    private String[][] resultRows = null;

    private int[][] resultFlags = null;

    /**
     * Index into directionCodes. Values 0 and 1 are the limit-type orders that need a typed price,
     * and every other value counts as market-type in isSpecialOrder. A submission reply sets it
     * back to 0.
     */
    private int directionIndex = 0;

    private String lastOrderText = "";
    /**
     * Colour from PriceFormatter.getPriceColor, comparing the normalized 1181 value with the
     * normalized 1178 value of the latest quote.
     */
    private int pricePosition = -1;
    private String priceText = "";
    private boolean priceInitialized = false;
    private boolean isSubmitting = false;

    private double lastPrice = 0.0;

    /**
     * submitOrder sets this to 11110 before it sends the maximum-quantity query.
     */
    private int pendingFunctionId = -1;

    /**
     * Starts at 2. Each successful quote reply replaces it with
     * StockOptionTableConfig.decimalDigits of the raw 1181 string.
     */
    private int priceTypeIndex = 2;
    private String lastOrderTextUnused = "";
    private String lastRemark = "";

    /**
     * Compared against fixed Chinese action names. It chooses the header title, the list query in
     * requestMaxQuantity, how the price is auto-filled, and whether the list reloads after a
     * submission.
     */
    private String actionType;//交易类型
    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // Requires setHeader to have stored the header before a look change arrives.
        header.refreshLookFace();
    }

    /**委托列名*/
    private String[] columnNames = null;
    /**委托列key*/
    private String[] columnKeys = null;
    /**委托类型*/
    private String[] orderTypeNames = { "限价委托", "限价即时全部成交否则撤单", "市价剩余转限价",
            "市价即时成交剩余撤单", "市价即时全部成交否则撤单" };

    private String[] directionCodesA = { "0", "1", "3", "1", "2" };
    /**
     * submitOrder sends directionCodes[directionIndex] as field 1213. An index outside 0 to 4
     * would throw ArrayIndexOutOfBoundsException.
     */
    private String[] directionCodes = { "4", "5", "3", "1", "2" };

    private boolean quoteLoaded = false;
    /**
     * Only ever incremented, after the first auto-fill. While it is above zero, later quote
     * replies update the panel but leave etPrice alone.
     */
    private int autoFillCount = 0;
    private boolean isDirty = false;
    @Override
    public void onResume() {
        super.onResume();
        // The 8-character check matches the one in submitOrder, so only a code of that length is
        // copied into the field.
        if (pendingStockCode != null && pendingStockCode.length() == 8) {
            etStockCode.setText(pendingStockCode);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static value stops the next instance from taking over a code that this
        // screen already consumed.
        pendingStockCode = null;
    }
    @Override
    public final boolean onHeaderClick(View v) {
        // Only the view tagged 0 closes the screen. The method returns false for every tag.
        if ((Integer) v.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        // The title comes from actionType, so actionType has to be set before the header is
        // configured.
        config.title = actionType;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }
    
    @Override
    public void onOptionMenuSelect(int index) {
        
    }

    /**
     * 按交易类型查询列表数据
     */
    private void requestMaxQuantity() {
        // Maps actionType to a trade type: 卖出平仓→"0", 买入平仓→"1", 备兑平仓→"2". 备兑开仓 leaves it empty but
        // still goes on. Any other action returns before any request is built.
        String tradeType = "";
        if (actionType.equals("卖出平仓")) {
            tradeType = "0";
        } else if (actionType.equals("买入平仓")) {
            tradeType = "1";
        } else if (actionType.equals("备兑平仓")) {
            tradeType = "2";
        } else if (!actionType.equals("备兑开仓")) {
            return;
        }
        TradeResult db;
        // 备兑开仓 uses function 12586 with the account pair from accountList[0] and a fixed "2" in
        // field 1026. Every other accepted action uses 12580 with the trade type in field 2286.
        // Both variants send pageIndex and pageSize.
        if (actionType.equals("备兑开仓")) {
            db = TradeSession.createRequest("12586")
                    .put("1021", TradeSession.accountList[0][0])
                    .put("1019", TradeSession.accountList[0][1])
                    .put("2287", "")
                    .put("1026", "2")
                    .putInt("1206", pageIndex)
                    .putInt("1277", pageSize);
        } else {
            db = TradeSession.createRequest("12580")
                    .put("2285", "")
                    .put("2286", tradeType)
                    .putInt("1206", pageIndex)
                    .putInt("1277", pageSize);
        }
        Packet2 pkt = new Packet2(db.getData());
        // The new handle is stored in listRequest before it is registered and sent, so the reply
        // matches the listRequest branch in handleResponse.
        listRequest = new TradeRequest2(new Packet2[]{pkt});
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    /**
     * 是否为市价委托（不需要填写委托价格）
     */
    private boolean isSpecialOrder() {
        // True for every index except 0 and 1. For example, directionIndex 3 makes submitOrder
        // send an empty price in field 1041.
        return directionIndex != 0 && 1 != directionIndex;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle,
            Response baseResponse) {
        super.handleResponse(requestHandle, baseResponse);
        TradeResponse2 response = (TradeResponse2) baseResponse;
        Packet2 pkt = response.packet;
        // A missing packet leaves a submission's result unknown, so only the two submit handles
        // prompt the user to check today's orders. Other request kinds return without any message.
        if (pkt == null) {
            if (requestHandle == submitAltRequest || requestHandle == submitRequest) {
                promptTrade("  网络连接异常，请查询今日委托，检查本次委托是否成功提交。");
            }
            return;
        }
        TradeResult result;
        if (requestHandle == listRequest) {
            result = TradeResult.parse(pkt.payload);
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(this, result.getHeaderValue("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            int count = result.getRowCount();
            totalCount = result.getHeaderInt("1289");
            // hasMorePages changes only when the total is unknown. With pageSize 20, 20 rows sets
            // it true and 13 rows sets it false.
            if (totalCount == -1) {
                if (count == this.pageSize) {
                    this.hasMorePages = true;
                } else {
                    this.hasMorePages = false;
                }
            }

            // The norecord background appears only when this page is empty and the table holds no
            // earlier rows. An empty later page leaves the existing rows as they are.
            if (count == 0 && tableList.getDataModel().size() == 0) {
                tableList.setBackgroundResource(R.drawable.norecord);
                return;
            }
            tableList.setBackgroundColor(getResources().getColor(R.color.white));

            List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
            StringBuilder sb = new StringBuilder();
            String value;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                    String fields[] = new String[columnNames.length];
                    int textColor[] = new int[columnNames.length];
                    for (int j = 0; j < columnNames.length; j++) {
                        // Any exception from the lookup or from trim, for example a null value,
                        // turns the cell into "-" before it is formatted.
                        try {
                            value = result.getString(i, columnKeys[j]).trim();
                        } catch (Exception e) {
                            value = "-";
                        }
                        value = TradeSession.formatValue(columnKeys[j], value);
                        fields[j] = value;
                        textColor[j] = getResources().getColor(R.color.list_header_text_color);
                    }
                    row.values = fields;
                    row.colors = textColor;
                    rows.add(row);
                }
                // The parsed result is saved under the same pageIndex that the rows are shown at.
                saveResult(result, pageIndex);
                tableList.refreshData(rows, pageIndex);
            }
            return;
        }// 行情请求处理
        else if (requestHandle == quoteRequest) {
            result = TradeResult.parse(pkt.payload);
            if (!result.isSuccess()) {
                // A failed quote marks the quote as not loaded. A successful quote with zero rows
                // leaves quoteLoaded as it was.
                quoteLoaded = false;
                return;
            }
            if (result.getRowCount() == 0) {
                return;
            }
            quoteLoaded = true;
            String precision = result.getString(0, "1181");
            String settlementPrice = result.getString(0, "1178");
            // decimalDigits reads the raw 1181 string. Normalization happens only after it, so
            // this order decides what priceTypeIndex is computed from.
            priceTypeIndex = StockOptionTableConfig.decimalDigits(precision);
            precision = TradeSession.normalizePrice(precision);
            settlementPrice = TradeSession.normalizePrice(settlementPrice);
            pricePosition = PriceFormatter.getPriceColor(precision, settlementPrice);
            priceText = precision;
            String value = result.getString(0, "1037");
            etQuantity.setText(value);
            value = result.getString(0, "1156");
            tvLatestPrice.setText(value);
            // Each quote value is coloured by comparing it with the normalized 1178 value, the
            // same reference used for pricePosition.
            tvLatestPrice.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1167");
            tvOpenPrice.setText(value);
            tvOpenPrice.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1157");
            tvLowPrice.setText(value);
            tvLowPrice.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1168");
            tvPreClose.setText(value);
            tvPreClose.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1158");
            tvLimitUp.setText(value);
            tvLimitUp.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1169");
            tvLimitDown.setText(value);
            tvLimitDown.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1160");
            tvVolume.setText(value);
            tvVolume.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            String turnover = result.getString(0, "1170");
            tvTurnover.setText(turnover);
            tvTurnover.setTextColor(PriceFormatter.getPriceColor(turnover, settlementPrice));
            value = result.getString(0, "1161");
            tvOpenInterest.setText(value);
            tvOpenInterest.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            value = result.getString(0, "1171");
            tvSettlement.setText(value);
            tvSettlement.setTextColor(PriceFormatter.getPriceColor(value, settlementPrice));
            tvInfo1.setText(result.getString(0, "1151"));
            tvInfo2.setText(result.getString(0, "1152"));
            tvInfo3.setText(result.getString(0, "1153"));
            tvInfo4.setText(result.getString(0, "1154"));
            tvInfo5.setText(result.getString(0, "1155"));
            tvInfo6.setText(result.getString(0, "1162"));
            tvInfo7.setText(result.getString(0, "1163"));
            tvInfo8.setText(result.getString(0, "1164"));
            tvInfo9.setText(result.getString(0, "1165"));
            tvInfo10.setText(result.getString(0, "1166"));
            tvInfo1.setTextColor(Color.WHITE);
            tvInfo2.setTextColor(Color.WHITE);
            tvInfo3.setTextColor(Color.WHITE);
            tvInfo4.setTextColor(Color.WHITE);
            tvInfo5.setTextColor(Color.WHITE);
            tvInfo6.setTextColor(Color.WHITE);
            tvInfo7.setTextColor(Color.WHITE);
            tvInfo8.setTextColor(Color.WHITE);
            tvInfo9.setTextColor(Color.WHITE);
            tvInfo10.setTextColor(Color.WHITE);
            // Auto-fill runs once per instance, only while priceInitialized is false and the order
            // is limit-type (directionIndex 0 or 1).
            if (!priceInitialized && !isSpecialOrder() && autoFillCount == 0) {
                String latestPrice = result.getString(0, "1156");
                String openPrice = result.getString(0, "1167");
                // The three closing actions take the latest price (1156). The three opening
                // actions keep the open price (1167). Any other action starts from "0.00" and so
                // always falls through to the fallback chain below.
                if (actionType.equals("卖出平仓")
                        || actionType.equals("买入平仓")
                        || actionType.equals("备兑平仓")) {
                    openPrice = latestPrice;
                } else if (!actionType.equals("卖出开仓")
                        && !actionType.equals("买入开仓")
                        && !actionType.equals("备兑开仓")) {
                    openPrice = "0.00";
                }
                // When the chosen price is null, empty or zero, the code falls back first to the
                // 1181 value, then to the 1178 value, then to "0.00". For example, an open price
                // of "0.00" with 1181 equal to "0.0000" and 1178 equal to "1.2000" gives "1.2000".
                if (openPrice == null || openPrice.equals("") || Double.parseDouble(openPrice) == 0.0) {
                    if (precision != null && !precision.equals("") && Double.parseDouble(precision) != 0.0) {
                        openPrice = precision;
                    } else if (settlementPrice != null && !settlementPrice.equals("") && Double.parseDouble(settlementPrice) != 0.0) {
                        openPrice = settlementPrice;
                    } else {
                        openPrice = "0.00";
                    }
                }
                etPrice.setText(openPrice);
                // The price is written to etPrice before submitOrder runs, so the maximum-quantity
                // query reads the auto-filled price.
                submitOrder();
                this.autoFillCount++;
            }
            return;
        }
        else if (requestHandle == maxQtyRequest) {
            result = TradeResult.parse(pkt.payload);
            if (!result.isSuccess()) {
                return;
            }
            // A successful reply with no rows shows "0". A failed reply leaves the previous
            // maximum unchanged.
            if (result.getRowCount() == 0) {
                tvMaxQuantity.setText("0");
                return;
            }
            tvMaxQuantity.setText(result.getString(0, "1462"));
        }
        else if (requestHandle == submitRequest
                || requestHandle == submitAltRequest) {
            result = TradeResult.parse(pkt.payload);
            // Every form field and quote field is cleared whether the submission succeeded or
            // failed, before the result is checked.
            etStockCode.setText("");
            etQuantity.setText("");
            etPrice.setText("");
            etEntrustNo.setText("");
            tvMaxQuantity.setText("");
            tvLatestPrice.setText("");
            tvOpenPrice.setText("");
            tvLowPrice.setText("");
            tvPreClose.setText("");
            tvLimitUp.setText("");
            tvLimitDown.setText("");
            tvVolume.setText("");
            tvTurnover.setText("");
            tvOpenInterest.setText("");
            tvSettlement.setText("");
            tvInfo1.setText("");
            tvInfo2.setText("");
            tvInfo3.setText("");
            tvInfo4.setText("");
            tvInfo5.setText("");
            tvInfo6.setText("");
            tvInfo7.setText("");
            tvInfo8.setText("");
            tvInfo9.setText("");
            tvInfo10.setText("");
            orderNo = null;
            directionIndex = 0;
            // On success the prompt shows field 1042 of row 0.
            if (result.isSuccess()) {
                promptTrade("  委托请求提交成功，委托号为：" + result.getString(0, "1042"));
                if (actionType.equals("卖出平仓") || actionType.equals("买入平仓")
                        || actionType.equals("备兑平仓") || actionType.equals("备兑开仓")) {
                    // The list is cleared and its position reset before requestMaxQuantity asks
                    // again for page 0, so the new rows replace the old ones instead of appending
                    // to them.
                    pageIndex = 0;
                    tableList.clearData();
                    tableList.resetPosition();
                    tableList.postInvalidate();
                    requestMaxQuantity();
                }
                return;
            }
            // A rejected submission shows the server's message from header 21009.
            promptTrade(result.getHeaderValue("21009"));
            return;
        }
    }

    /**
     * 查询当前价格下的最大可委托数量
     */
    private void submitOrder() {
        // The code must be exactly 8 characters and contractCode must be set. Otherwise no request
        // is sent and tvMaxQuantity keeps its value.
        if (etStockCode.getText().toString().length() != 8) {
            return;
        }
        if (contractCode == null) {
            return;
        }
        pendingFunctionId = 11110;
        TradeResult db = TradeSession.createRequest("12570")
                .put("1026", contractCode)
                .put("1021", TradeSession.accountList[0][0])
                .put("1019", TradeSession.accountList[0][1])
                .put("2285", lastOrderText)
                .put("1041", isSpecialOrder() ? "" : etPrice.getText().toString())
                .put("1213", directionCodes[directionIndex])
                .put("2287", "");
        Packet2 pkt = new Packet2(db.getData());
        // Stored in maxQtyRequest so handleResponse routes the reply to the branch that sets
        // tvMaxQuantity.
        maxQtyRequest = new TradeRequest2(new Packet2[]{pkt});
        registRequestListener(maxQtyRequest);
        sendRequest(maxQtyRequest, false);
    }

}
