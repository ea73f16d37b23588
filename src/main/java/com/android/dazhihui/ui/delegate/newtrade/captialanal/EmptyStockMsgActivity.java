/*
 * Shows the details of one stock position that has been fully cleared. The summary figures come
 * from an EmptyAccountData passed in the Intent extras, and the list of trade records is fetched
 * from the trade server. init fills the summary views, then calls requestData to send a one-packet
 * request. handleResponse turns the reply rows into StockRecord objects, and showRecords sorts
 * them and gives each a tip label. StockItemAdapter then lays out each row by matching that tip
 * text, so the label strings in showRecords and getView must stay identical. The header's refresh
 * button sends the request again, and only the reply to the newest request is used.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.StockRecord;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmptyStockMsgActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    // Orders records by trade date, newest first; records without a date go last
    public static final Comparator<StockRecord> sortByAmount = new Comparator<StockRecord>() {
        @Override
        public final int compare(StockRecord stockRecord, StockRecord stockRecord2) {
            // A null record or a null or empty date on the first argument always reports "less than", even
            // when both sides lack a date, so this comparator is not symmetric for such pairs.
            if (stockRecord == null || TextUtils.isEmpty(stockRecord.tradeDate)) {
                return -1;
            }
            if (stockRecord2 != null && !TextUtils.isEmpty(stockRecord2.tradeDate)) {
                // The dates are parsed as doubles and the difference is cast to int, so a larger
                // date sorts earlier: compare("103", "105") returns 105 - 103 = 2, which puts
                // "103" after "105". Double.valueOf throws NumberFormatException on a non-numeric
                // date, and that would abort the whole sort.
                return (int) (Double.valueOf(stockRecord2.tradeDate).doubleValue() - Double.valueOf(stockRecord.tradeDate).doubleValue());
            }
            // Only the second record lacks a date here, so the first one is reported as greater.
            return 1;
        }
    };
    private DzhHeader header;
    private TextView tv_tradeCost;
    private TextView tv_calmIncome;
    private TextView tv_calmInput;
    private TextView tv_holdPosDays;
    private TextView tv_profitAndLoss;
    private TextView tv_profitAndLossScale;
    /**
     * Both dates come from the extras and are sent as the query range in requestData; the refresh
     * button reuses them unchanged.
     */
    private String beginBuyDate;
    private String emptyPosDate;
    private ListView listView;
    private StockItemAdapter adapter;
    private ImageView norecord;
    private String stockCode;
    private String stockName;
    /**
     * Holds the most recent request; handleResponse compares against it to drop replies to earlier
     * requests after a refresh.
     */
    private TradeRequest2 request = null;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.empty_stock_msg);
        this.header = findViewById(R.id.header);
        this.tv_tradeCost = findViewById(R.id.tv_tradeCost);
        this.tv_calmIncome = findViewById(R.id.tv_calmIncome);
        this.tv_calmInput = findViewById(R.id.tv_calmInput);
        this.tv_holdPosDays = findViewById(R.id.tv_holdPosDays);
        this.tv_profitAndLoss = findViewById(R.id.tv_profitAndLoss);
        this.tv_profitAndLossScale = findViewById(R.id.tv_profitAndLossScale);
        this.listView = findViewById(R.id.listView);
        this.norecord = findViewById(R.id.norecord);
        this.adapter = new StockItemAdapter();
        this.listView.setAdapter(this.adapter);
        // This requires the launching Intent to carry an "emptydata" parcelable. Without extras or
        // that key, the chained calls fail with a NullPointerException before any view is filled.
        EmptyAccountData emptyAccountData = this.getIntent().getExtras().getParcelable("emptydata");
        beginBuyDate = emptyAccountData.getBeginBuyDate();
        emptyPosDate = emptyAccountData.getEmptyPosDate();
        // The parsed profit only chooses the colour; the views show the original strings, so the
        // formatting of the amount is kept as received.
        final float floatValue = Functions.parseFloat(emptyAccountData.getProfitAndLoss());
        this.tv_profitAndLoss.setText(emptyAccountData.getProfitAndLoss());
        this.tv_profitAndLossScale.setText(emptyAccountData.getProfitAndLossScale());
        // The sign picks one of three colours (positive, negative, zero). getView reuses the same
        // three values for the profit shown on the clear-position row.
        if (floatValue > 0.0f) {
            this.tv_profitAndLoss.setTextColor(-645080);
            this.tv_profitAndLossScale.setTextColor(-645080);
        } else if (floatValue < 0.0f) {
            this.tv_profitAndLoss.setTextColor(-16274918);
            this.tv_profitAndLossScale.setTextColor(-16274918);
        } else {
            this.tv_profitAndLoss.setTextColor(-13421773);
            this.tv_profitAndLossScale.setTextColor(-13421773);
        }
        this.tv_holdPosDays.setText(emptyAccountData.getHoldPosDays());
        this.tv_calmInput.setText(emptyAccountData.getCumInput());
        this.tv_tradeCost.setText(emptyAccountData.getTradeCost());
        this.tv_calmIncome.setText(emptyAccountData.getCumIncome());
        stockCode = emptyAccountData.getStockCode();
        stockName = emptyAccountData.getStockName();
        // This must run after stockName is set, because configureHeader reads it when the header
        // is set up.
        this.header.setup(this, this);
        // The summary is filled before the request goes out, so it is visible even if the list
        // request fails.
        requestData();
    }

    private void requestData() {
        TradeResult data = TradeSession.createRequest("18812");
        // The codes are the protocol's field keys. The date range and stock code narrow the query,
        // and the last two keys are sent with empty values.
        data.put("1022", beginBuyDate).put("1023", emptyPosDate).put("1036", stockCode).put("1277","").put("1206", "");
        Packet2[] securePacketArr = new Packet2[1];
        securePacketArr[0] = new Packet2(data.toBytes());
        this.request = new TradeRequest2(securePacketArr);
        // The listener is registered before sending so that the reply is routed to handleResponse.
        // The new TradeRequest2 also replaces this.request, which makes any reply to an older
        // request stale.
        registRequestListener(this.request);
        sendRequest(this.request, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response instanceof TradeResponse2) {
            Packet2 securePacket = ((TradeResponse2) response).packet;
            // Replies whose packet fails the connection check are ignored here with no toast or
            // list change.
            if (Packet2.checkConnected(securePacket, this)) {
                DataBuffer.decodeGbk(securePacket.payload);
                TradeResult result = TradeResult.parse(securePacket.payload);
                // The payload is decoded before this check, but a reply to any request other than
                // the newest one stops here without touching the list.
                if (requestHandle != this.request) {
                    return;
                }
                if (result.isSuccess()) {
                    int count = result.getRowCount();
                    // An empty result shows the no-record image and clears the adapter's
                    // previous rows.
                    if (count == 0) {
                        this.norecord.setVisibility(View.VISIBLE);
                        this.adapter.items = new ArrayList();
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    this.norecord.setVisibility(View.GONE);
                    // The rows are collected in a fresh list and handed over whole, so the adapter
                    // never sees a partly built list.
                    List arrayList = new ArrayList();
                    for (int i = 0; i < count; i++) {
                        StockRecord stockRecord = new StockRecord();
                        // safeString is applied to each field, so later equals() calls on
                        // tradeType, quantity and positionQuantity run on the returned strings
                        // rather than directly on the raw field values.
                        stockRecord.stockCode = Functions.safeString(result.getRowField(i, "1036"));
                        stockRecord.tradeType = Functions.safeString(result.getRowField(i, "1026"));
                        stockRecord.tradeDate = Functions.safeString(result.getRowField(i, "1215"));
                        stockRecord.price = Functions.safeString(result.getRowField(i, "1048"));
                        stockRecord.quantity = Functions.safeString(result.getRowField(i, "1047"));
                        stockRecord.positionQuantity = Functions.safeString(result.getRowField(i, "1461"));
                        stockRecord.fee = Functions.safeString(result.getRowField(i, "1894"));
                        stockRecord.extraValue = Functions.safeString(result.getRowField(i, "9030"));
                        // Records that are neither type "1" nor "2" take the amount the server
                        // sends and a net amount of "0".
                        if (!stockRecord.tradeType.equals("1") && !stockRecord.tradeType.equals("2")) {
                            stockRecord.amount = Functions.safeString(result.getRowField(i, "1049"));
                            stockRecord.netAmount = "0";
                        } else {
                            // Buys and sells: amount is computed from quantity and price
                            stockRecord.amount = "" + Functions.multiply(stockRecord.quantity, stockRecord.price).intValue();
                            stockRecord.netAmount = Functions.add(stockRecord.amount, stockRecord.fee).toString();
                        }
                        arrayList.add(stockRecord);
                    }
                    showRecords(arrayList);
                    return;
                }
                // A failed result shows the server's message field as a toast, and the list keeps
                // whatever it showed before.
                showShortToast(result.getField("21009"));
            }
        }
    }

    /**
     * The records are sorted in place, tagged with a tip, and then installed as the adapter's new
     * item list. The tip decides the row layout in getView.
     */
    private void showRecords(List<StockRecord> list) {
        int quantity;
        // The sort is done before labelling, so the rows appear newest first.
        Collections.sort(list, sortByAmount);
        List arrayList = new ArrayList();
        for (int index = 0; index < list.size(); index++) {
            StockRecord stockRecord = list.get(index);
            // quantity holds the parsed quantity only for type "2" records and is 0 for every other type.
            // The parse result for type "1" is discarded.
            quantity = 0;
            String tradeType = stockRecord.tradeType;
            String recordType;
            if (tradeType.equals("1")) {
                Functions.parseInt(list.get(index).quantity);
                recordType = tradeType;
            } else if (tradeType.equals("2")) {
                quantity = Functions.parseInt(list.get(index).quantity);
                recordType = tradeType;
            } else {
                recordType = tradeType;
            }
            // Label each record by its trade type and whether it opens or clears the position
            if (recordType.equals("0")) {
                stockRecord.tip = "买卖做T";
            } else if (recordType.equals("1") && stockRecord.positionQuantity.equals(stockRecord.quantity)) {
                stockRecord.tip = "建仓";
            } else if (recordType.equals("1") && !stockRecord.positionQuantity.equals(stockRecord.quantity)) {
                stockRecord.tip = "证券买入";
            } else if (recordType.equals("2") && stockRecord.positionQuantity.equals(Functions.subtract(String.valueOf(quantity), stockRecord.quantity).toString())) {
                stockRecord.tip = "清仓";
            } else if (recordType.equals("2") && !stockRecord.positionQuantity.equals(Functions.subtract(String.valueOf(quantity), stockRecord.quantity).toString())) {
                stockRecord.tip = "证券卖出";
            } else if (recordType.equals("13")) {
                stockRecord.tip = "除权除息，派息（税后）";
            } else if (recordType.equals("14")) {
                stockRecord.tip = "除权除息，配送红股";
            }
            arrayList.add(stockRecord);
        }
        StockItemAdapter stockItemAdapter = this.adapter;
        // The list is replaced rather than changed in place, and the following notify makes the
        // ListView redraw all of its rows.
        stockItemAdapter.items = arrayList;
        stockItemAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class, so it reads the activity's tv_profitAndLoss and getLayoutInflater. The
     * activity fills it by assigning items directly.
     */
    final class StockItemAdapter extends BaseAdapter {
        List<StockRecord> items = new ArrayList();

    	@Override
    	public final int getCount() {
            return items.size();
        }

    	@Override
    	public final Object getItem(int Index) {
            return items.get(Index);
        }

    	@Override
    	public final long getItemId(int Index) {
            // The position is used as the ID, so IDs are not stable when the list is replaced.
            return (long) Index;
        }

    	@Override
    	public final View getView(int Index, View convertView, ViewGroup viewGroup) {
            View view;
            StockItemViewHolder holder;
            String dateText;
            LayoutInflater layoutInflater = getLayoutInflater();
            // Recycled rows keep their holder in the view tag, so the child lookups run only once
            // per inflated row.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.empty_stock_msg_item, null);
                holder = new StockItemViewHolder();
                holder.tipView = view.findViewById(R.id.tv_tip);
                holder.tradeDateView = view.findViewById(R.id.tv_tradeDate);
                holder.tradePriceView = view.findViewById(R.id.tv_tradePrice);
                holder.tradeNumView = view.findViewById(R.id.tv_tradeNum);
                holder.tradeVolumeView = view.findViewById(R.id.tv_tradeVolume);
                holder.profitAndLossTextView = view.findViewById(R.id.tv_getProAndLoss);
                holder.detailLayout = view.findViewById(R.id.linear_detail);
                holder.detailTipView = view.findViewById(R.id.tv_detailTip);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (StockItemViewHolder)convertView.getTag();
            }
            // The bounds check guards against a position past the end of the current list, for
            // example just after the list is replaced; such a row is returned with its old
            // content.
            if (items != null && items.size() > Index) {
                StockRecord stockRecord = items.get(Index);
                // The clear-position row shows the summary profit taken from the on-screen text,
                // not a per-record figure.
                float profitAndLoss = Functions.parseFloat(tv_profitAndLoss.getText().toString());
                holder.tipView.setText(stockRecord.tip);
                // The profit text is reset first because recycled rows may still hold text from an
                // earlier clear-position row. Its colour is only set on that row.
                holder.profitAndLossTextView.setText("");
                if (stockRecord.tip.equals("清仓")) {
                    holder.profitAndLossTextView.setText(tv_profitAndLoss.getText().toString());
                    if (profitAndLoss > 0.0f) {
                        holder.profitAndLossTextView.setTextColor(-645080);
                    } else if (profitAndLoss < 0.0f) {
                        holder.profitAndLossTextView.setTextColor(-16274918);
                    } else {
                        holder.profitAndLossTextView.setTextColor(-13421773);
                    }
                    TextView textView = holder.tradeNumView;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Sell rows show their quantity with a leading "-", while buy rows show it as
                    // stored.
                    textView.setText(stringBuilder.append("-").append(stockRecord.quantity).toString());
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.detailTipView.setVisibility(View.GONE);
                } else if (stockRecord.tip.equals("证券卖出")) {
                    TextView textView = holder.tradeNumView;
                    StringBuilder stringBuilder = new StringBuilder();
                    textView.setText(stringBuilder.append("-").append(stockRecord.quantity).toString());
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.detailTipView.setVisibility(View.GONE);
                } else if (stockRecord.tip.equals("证券买入")) {
                    holder.tradeNumView.setText(stockRecord.quantity);
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.detailTipView.setVisibility(View.GONE);
                } else if (stockRecord.tip.equals("建仓")) {
                    holder.tradeNumView.setText(stockRecord.quantity);
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.detailTipView.setVisibility(View.GONE);
                } else {
                    holder.detailLayout.setVisibility(View.GONE);
                    holder.detailTipView.setVisibility(View.VISIBLE);
                    if (stockRecord.tip.contains("派息")) {
                        TextView textView = holder.detailTipView;
                        StringBuilder stringBuilder = new StringBuilder();
                        // Dates shorter than 8 characters are shown as stored; otherwise the first
                        // 8 characters become yyyy-MM-dd, e.g. "20231105" gives "2023-11-05".
                        if (TextUtils.isEmpty(stockRecord.tradeDate) || stockRecord.tradeDate.length() < 8) {
                            dateText = stockRecord.tradeDate;
                        } else {
                            dateText = stockRecord.tradeDate.substring(0, 4) + "-" + stockRecord.tradeDate.substring(4, 6) + "-" + stockRecord.tradeDate.substring(6, 8);
                        }
                        // The sentence is the date, the tip, the cash amount and a yuan unit. The
                        // bonus-share branch uses the share quantity and a share unit instead.
                        textView.setText(stringBuilder.append(dateText).append(stockRecord.tip).append(stockRecord.amount).append("元").toString());
                    } else if (stockRecord.tip.contains("配送红股")) {
                        TextView textView = holder.detailTipView;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (TextUtils.isEmpty(stockRecord.tradeDate) || stockRecord.tradeDate.length() < 8) {
                            dateText = stockRecord.tradeDate;
                        } else {
                            dateText = stockRecord.tradeDate.substring(0, 4) + "-" + stockRecord.tradeDate.substring(4, 6) + "-" + stockRecord.tradeDate.substring(6, 8);
                        }
                        textView.setText(stringBuilder.append(dateText).append(stockRecord.tip).append(stockRecord.quantity).append("股").toString());
                    } else {
                        // The text is cleared because a recycled row may still show a sentence
                        // from another record.
                        holder.detailTipView.setText("");
                    }
                }
                TextView textView2 = holder.tradeDateView;
                // Formats a yyyyMMdd date as yyyy-MM-dd
                if (TextUtils.isEmpty(stockRecord.tradeDate) || stockRecord.tradeDate.length() < 8) {
                    dateText = stockRecord.tradeDate;
                } else {
                    dateText = stockRecord.tradeDate.substring(0, 4) + "-" + stockRecord.tradeDate.substring(4, 6) + "-" + stockRecord.tradeDate.substring(6, 8);
                }
                textView2.setText(dateText);
                holder.tradePriceView.setText(stockRecord.price);
                // The price and amount are written for every row, including rows whose detail
                // block is hidden.
                holder.tradeVolumeView.setText(stockRecord.amount);
            }
            return view;
        }
    }

    /**
     * Caches the child views of one inflated row; getView stores it as the row's tag.
     */
    private final class StockItemViewHolder {
        TextView tipView;
        TextView tradeDateView;
        TextView tradePriceView;
        TextView tradeNumView;
        TextView tradeVolumeView;
        TextView profitAndLossTextView;
        LinearLayout detailLayout;
        TextView detailTipView;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The tag is the header button index: 0 closes the screen, and 3 is the refresh button set
        // as rightImage in configureHeader, which resends the query with the same range.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                requestData();
                break;
        }
        return true;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 8312;
        // The title is the cleared stock's name (read from the extras before the header is set up).
        config.title = this.stockName;
        config.clickListener = this;
        // The right-hand image is the refresh icon whose click arrives in onHeaderClick.
        config.rightImage = this.getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // This replaces the header found in init with the one passed in.
        this.header = header;
    }
}
