/*
 * Sends trade query "22076" for new stocks and turns each result row into a ThreeTradeNewStock for
 * the listener. requestStocks builds the packet, registers it on requestAdapter, sends it and then
 * calls onStart. The adapter's callbacks drop replies once the current activity is gone or
 * finishing. Otherwise they call onFinish first and then handleResponse, which tells list replies
 * from single replies by comparing the handle with listRequest or singleRequest. The listener is
 * cast to StockListCallback or SingleStockCallback to match the request, so it must implement the
 * matching one.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public final class ThreeTradeStockQuery implements ResponseListener, IRequestAdapterListener {
    /**
     * Only compared against here. handleResponse casts its data to Integer, so whoever sets it
     * must store a transfer status there.
     */
    TradeRequest2 singleRequest;
    private TradeRequest2 listRequest;
    /**
     * May be null; every callback call checks for that.
     */
    public QueryCallback listener;
    // Results are only forwarded while the current activity is still alive.
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public final void handleResponseEx(RequestHandle requestHandle, Response response) {
            if (AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                if (ThreeTradeStockQuery.this.listener != null) {
                    ThreeTradeStockQuery.this.listener.onFinish();
                }
                ThreeTradeStockQuery.this.handleResponse(requestHandle, response);
            }
        }

        @Override
        public final void netExceptionEx(RequestHandle requestHandle, Exception exception) {
            if (AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                if (ThreeTradeStockQuery.this.listener != null) {
                    ThreeTradeStockQuery.this.listener.onFinish();
                }
                ThreeTradeStockQuery.this.netException(requestHandle, exception);
            }
        }

        @Override
        public final void handleTimeoutEx(RequestHandle requestHandle) {
            if (AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                if (ThreeTradeStockQuery.this.listener != null) {
                    ThreeTradeStockQuery.this.listener.onFinish();
                }
                ThreeTradeStockQuery.this.handleTimeout(requestHandle);
            }
        }
    };

    /**
     * onStart follows a send, onFinish comes before any reply, error or timeout is handled, and
     * onEmpty reports a successful reply with zero rows.
     */
    public interface QueryCallback {
        void onEmpty();

        void onFinish();

        void onStart();
    }

    public interface SingleStockCallback extends QueryCallback {
        void onStockReceived(ThreeTradeNewStock threeTradeNewStock);
    }

    public interface StockListCallback extends QueryCallback {
        void onStockListReceived(List<ThreeTradeNewStock> list);
    }

    /**
     * Does nothing when not logged in, so onStart is not called either. Dates 1022 and 1023 are
     * both today's. Status 4097 sends "2" in field 6292, and any other value sends "1".
     */
    public final void requestStocks(int transferStatus) {
        if (TradeSession.isLoggedIn()) {
            TradeResult builder = TradeSession.newRequest("22076").put("1022", TradeSession.getDateString(0)).put("1023", TradeSession.getDateString(0)).put("1206", "").put("1277", "").put("1972", "").put("6292", transferStatus == 4097 ? "2" : "1");
            Packet2[] packet2Arr = new Packet2[1];
            packet2Arr[0] = new Packet2(builder.encode());
            this.listRequest = new TradeRequest2(packet2Arr);
            // The status rides on the request so that the reply handler can stamp it onto every
            // stock it builds.
            this.listRequest.data = Integer.valueOf(transferStatus);
            registRequestListener(this.listRequest);
            sendRequest(this.listRequest);
            if (this.listener != null) {
                this.listener.onStart();
            }
        }
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        TradeResult result;
        int count;
        int transferStatus;
        Packet2 packet = ((TradeResponse2) response).packet;
        // Replies that fail the connection check are dropped without any callback.
        if (Packet2.checkConnected(packet, AppContext.getInstance().getCurrentActivity())) {
            result = TradeResult.parse(packet.payload);
            if (requestHandle == this.listRequest) {
                // A failed result gets no callback beyond the onFinish already sent.
                if (result.isSuccess()) {
                    count = result.getRowCount();
                    transferStatus = (Integer) requestHandle.getData();
                    if (count > 0) {
                        List<ThreeTradeNewStock> arrayList = new ArrayList<>();
                        for (int index = 0; index < count; index++) {
                            arrayList.add(buildStock(result, index, transferStatus));
                        }
                        // Throws ClassCastException if the listener does not implement
                        // StockListCallback.
                        if (this.listener != null) {
                            ((StockListCallback) this.listener).onStockListReceived(arrayList);
                        }
                    } else if (this.listener != null) {
                        this.listener.onEmpty();
                    }
                }
            } else if (requestHandle == this.singleRequest && result.isSuccess()) {
                count = result.getRowCount();
                // Only the first row is used, even when the reply holds more.
                transferStatus = (Integer) requestHandle.getData();
                if (count > 0) {
                    ThreeTradeNewStock buildStock = buildStock(result, 0, transferStatus);
                    if (this.listener != null) {
                        ((SingleStockCallback) this.listener).onStockReceived(buildStock);
                    }
                } else if (this.listener != null) {
                    this.listener.onEmpty();
                }
            }
        }
    }

    /**
     * Reads one row by column code and normalizes each field. Purchase cap and limit lose their
     * fraction, so "1000.00" becomes "1000". Transfer status uses the same 4097 to "2", otherwise
     * "1", mapping as the request.
     */
    private static ThreeTradeNewStock buildStock(TradeResult result, int position, int transferStatus) {
        ThreeTradeNewStock stock = new ThreeTradeNewStock();
        stock.setStockCode(Functions.normalize(result.getString(position, "1036")));
        stock.setStockName(Functions.normalize(result.getString(position, "1037")));
        stock.setPriceCap(Functions.normalize(result.getString(position, "2422")));
        stock.setPriceLimit(Functions.normalize(result.getString(position, "2423")));
        stock.setPurchaseCap(stripFraction(Functions.normalize(result.getString(position, "2323"))));
        stock.setPurchaseLimit(stripFraction(Functions.normalize(result.getString(position, "6281"))));
        stock.setMarket(Functions.normalize(result.getString(position, "1021")));
        stock.setIssueDate(Functions.normalize(result.getString(position, "2283")));
        stock.setEndDate(Functions.normalize(result.getString(position, "1023")));
        stock.setUnit(Functions.normalize(result.getString(position, "1383")));
        stock.setTransferStatus(transferStatus == 4097 ? "2" : "1");
        stock.setTransferType(Functions.normalize(result.getString(position, "6293")));
        // Taken raw, without normalize. If it is empty, the purchase price falls back to the
        // normalized price cap from 2422.
        String purchasePrice = result.getString(position, "1116");
        String priPrice = Functions.normalize(result.getString(position, "2422"));
        if (!TextUtils.isEmpty(purchasePrice)) {
            priPrice = purchasePrice;
        }
        stock.setPurchasePrice(priPrice);
        return stock;
    }

    // Drops everything from the first '.' on.
    public static String stripFraction(String value) {
        // Null passes through unchanged. "12.5" becomes "12", and "abc" stays "abc".
        if (value != null && value.indexOf(".") != -1) {
            value = value.substring(0, value.indexOf("."));
        }
        return value;
    }

    /**
     * Timeouts reach the listener only through the adapter's onFinish; nothing more is done here.
     */
    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception exception) {
    }

    /**
     * This and the following overrides only forward to requestAdapter.
     */
    @Override
    public final void registRequestListener(RequestHandle requestHandle) {
        this.requestAdapter.registRequestListener(requestHandle);
    }

    @Override
    public final void sendRequest(RequestHandle requestHandle) {
        this.requestAdapter.sendRequest(requestHandle);
    }

    @Override
    public final void removeRequest(RequestHandle requestHandle) {
        this.requestAdapter.removeRequest(requestHandle);
    }

    @Override
    public final void setAutoRequest(RequestHandle requestHandle) {
        this.requestAdapter.setAutoRequest(requestHandle);
    }

    @Override
    public final void setAutoRequestPeriod(long millisecond) {
        this.requestAdapter.setAutoRequestPeriod(millisecond);
    }
}
