/*
 * Shows three stock ranking boards (涨幅榜, 跌幅榜, 成交榜) and keeps them refreshed on a timer. Each board
 * title becomes a BoardQuery holding its sort field, direction, row count and field mask.
 * buildRequests writes one packet per board and bundles them into a single auto-repeating request.
 * handleResponse decodes each reply into MarketStockVo rows and posts them to the handler, using
 * the board index as the message code. The Boolean data on dataRequest is set true when the
 * request is sent and false on the first response, error or timeout, so only an error that comes
 * before any reply shows a toast.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;

/**
 * 北交所行情
 */
public class MarketBJStockExchangeFragment extends MarketBaseFragment {

    /**
     * Query parameters for one board, derived only from its title; openMarketList builds it a
     * second time to reuse the same sequence and sort values.
     */
    private static final class BoardQuery {
        int protocolId;
        int fieldMask;
        String boardName;
        int sequenceId;
        byte sortType;
        int rowCount;
        BoardQuery(String name) {
            // Only the 2990 branch of buildRequests reads this field, because the long-mask branch
            // writes 8300 directly.
            protocolId = TradeSession.useLongFieldMask() ? 8300 : 47;
            fieldMask = 536870912;
            sequenceId = 0;
            sortType = 0;
            rowCount = 10;
            boardName = name;
            int index;
            // 按榜单名称确定排序字段、方向与条数
            switch (name.hashCode()) {
                case 27752351:
                    if (name.equals("涨幅榜")) {
                        index = 0;
                        break;
                    }
                    index = -1;
                    break;
                case 35659459:
                    if (name.equals("跌幅榜")) {
                        index = 1;
                        break;
                    }
                    index = -1;
                    break;
                case 24776072:
                    if (name.equals("成交榜")) {
                        index = 2;
                        break;
                    }
                    index = -1;
                    break;
                default:
                    index = -1;
                    break;
            }
            // An unknown title keeps the defaults: sequence 0, sort 0, 10 rows and the base mask.
            // For example, "跌幅榜" gives index 1, which sets sequence 1, sort 1 and 11 rows. Its 11
            // rows are the only setting that tells it apart from 涨幅榜, which uses the same sequence
            // and mask.
            switch (index) {
                case 0:
                    sequenceId = 1;
                    sortType = 0;
                    rowCount = 10;
                    return;
                case 1:
                    sequenceId = 1;
                    sortType = 1;
                    rowCount = 11;
                    return;
                case 2:
                    sequenceId = 3;
                    sortType = 0;
                    // 成交榜 is the only board that changes the mask, so handleResponse can route its
                    // replies by mask alone.
                    fieldMask = 536870915;
                    rowCount = 10;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The order of titles fixes the board indices 0 to 2 that the handler message codes,
     * createListAdapter and openMarketList all rely on.
     */
    public MarketBJStockExchangeFragment() {
        this.pageType = 15;
        this.titles = new String[]{"涨幅榜", "跌幅榜", "成交榜"};
        this.pageTitles = null;
    }

    /**
     * Current auto request; the callbacks compare identity against it, so replies to any other
     * request leave its flag alone.
     */
    private PacketRequest dataRequest;
    private ArrayList<ArrayList<MarketStockVo>> boardLists = new ArrayList();

    @Override
    protected final void clearData() {
        // After the base data and every adapter are emptied, the data is requested again at once,
        // so the lists refill without waiting for the timer.
        super.clearData();
        if (this.pageData != null) {
            this.pageData.clear();
        }
        // Guards against adapters that are not created yet or are empty, since both are possible
        // before the lists are built.
        if (this.adapters != null && this.adapters.length > 0) {
            for (MarketListAdapter adapter : this.adapters) {
                adapter.setData(null);
            }
        }
        startRequests();
    }

    @Override
    public final void onBecomeVisible() {
        super.onBecomeVisible();
        startRequests();
    }

    @Override
    public final void startRequests() {
        int i;
        super.startRequests();
        // Filled only on the first call, with one empty list per title, so repeated calls do not
        // add more lists.
        if (this.boardLists.size() == 0) {
            for (i = 0; i < this.titles.length; i++) {
                this.boardLists.add(new ArrayList());
            }
        }
        // The refresh period is in seconds, and 0 falls back to 5. For example, 3 gives an auto
        // period of 3000 ms, and 0 gives 5000 ms.
        int period = AppState.getInstance().refreshPeriod;
        if (period == 0) {
            period = 5;
        }
        setAutoRequestPeriod(period * 1000L);
        // Each call builds a new request and replaces dataRequest, so callbacks for the previous
        // request object no longer pass the identity checks.
        this.dataRequest = buildRequests();
        this.dataRequest.label = "北交所----自动包  NioRequest";
        // True means no reply has arrived yet; netException shows its toast only in this state.
        this.dataRequest.data = Boolean.valueOf(true);
        registRequestListener(this.dataRequest);
        setAutoRequest(this.dataRequest);
        sendRequest(this.dataRequest);
        afterSendRequest();
        showLoading();
    }

    /**
     * Creates one PacketWriter per title, in title order, and wraps them all in one PacketRequest
     * so that a single send fetches all three boards.
     */
    private PacketRequest buildRequests() {
        int queryCount = this.titles.length;
        PacketWriter[] packetWriters = new PacketWriter[queryCount];
        for (int i = 0; i < queryCount; i = i + 1) {
            BoardQuery query = new BoardQuery(this.titles[i]);
            PacketWriter packetWriter;
            if (TradeSession.useLongFieldMask()) {
                // Long-mask layout: id 8300 as a short, the mask as 8 bytes, sequence byte, sort
                // byte, a zero short, then the row count as a short.
                packetWriter = new PacketWriter(3402);
                packetWriter.writeShort(8300);
                packetWriter.writeLong((long) query.fieldMask);
                packetWriter.writeByte(query.sequenceId);
                packetWriter.writeByte(query.sortType);
                packetWriter.writeShort(0);
                packetWriter.writeShort(query.rowCount);
                packetWriters[i] = packetWriter;
            } else {
                // Same layout as the long-mask branch, but with the BoardQuery protocol id and a
                // 4-byte mask.
                packetWriter = new PacketWriter(2990);
                packetWriter.writeShort(query.protocolId);
                packetWriter.writeInt(query.fieldMask);
                packetWriter.writeByte(query.sequenceId);
                packetWriter.writeByte(query.sortType);
                packetWriter.writeShort(0);
                packetWriter.writeShort(query.rowCount);
                packetWriters[i] = packetWriter;
            }
        }
        return new PacketRequest(packetWriters);
    }

    @Override
    public void handleResponse(RequestHandle req, Response response) {
        if (req == this.dataRequest) {
            // The first reply clears the "no reply yet" flag, so later network errors on this
            // request stay silent.
            req.setData(Boolean.valueOf(false));
        }
        ResponsePacket responsePacket = (ResponsePacket) response;
        if (responsePacket != null) {
            com.android.dazhihui.network.request.ResponsePacket.ResponseBody responseBody = responsePacket.body;
            if (responseBody != null && responseBody.data != null && responseBody.data.length != 0) {
                try {
                    // Replies with any other function id are ignored, but hideLoading in finally
                    // still runs for them.
                    if (responseBody.funcId == 2990 || responseBody.funcId == 3402) {
                        ArrayList<MarketStockVo> marketStockVos = new ArrayList();
                        PacketReader packetReader = new PacketReader(responseBody.data);
                        int fieldBytes = packetReader.readUnsignedShort();
                        // The mask width follows the function id, matching the writeLong or
                        // writeInt choice in buildRequests; the 2990 value is widened to long so
                        // the comparison below works for both.
                        long fieldFlags = responseBody.funcId == 3402 ? packetReader.readLongLE() : (long) packetReader.readIntLE();
                        // A two-byte field between the mask and the count is read and thrown away
                        // to keep the reader aligned.
                        packetReader.readUnsignedShort();
                        int stockCount = packetReader.readUnsignedShort();
                        // A single decoder object is reused; each decode overwrites its fields
                        // before they are read into a fresh MarketStockVo.
                        Stock2990Vo stock = new Stock2990Vo();
                        int count = 0;
                        // At most 10 rows are decoded per board, whatever stockCount says.
                        while (count < stockCount && count < 10) {
                            MarketStockVo stockVo = new MarketStockVo();
                            stock.decode(packetReader, fieldBytes, fieldFlags);
                            stockVo.setStockCode(stock.code);
                            stockVo.checkIsSelfStock();
                            stockVo.setStockName(stock.name);
                            stockVo.setDecl(stock.decLen);
                            stockVo.setZs(stock.zshou);
                            stockVo.setZxData(stock.zx);
                            stockVo.setCje(stock.cje);
                            stockVo.setType(stock.type);
                            stockVo.ggss = stock.ggsm;
                            stockVo.setLb(stock.lb);
                            stockVo.isKStock = stock.isKStock;
                            stockVo.gdr = stock.gdr;
                            stockVo.isCDR = stock.isCDR;
                            stockVo.isBJStock = stock.isBJStock;
                            // The rate keeps its own minus sign; otherwise "+" is added in front.
                            // Either way "%" is added, except for the "--" placeholder. For
                            // example, "1.23" becomes "+1.23%" and "-0.50" becomes "-0.50%".
                            String zfStr = PriceFormatter.formatChangeRate(stock.zsu, PriceFormatter.formatPrice(stock.zx, stock.decLen));
                            if (zfStr.trim().equals("--")) {
                                stockVo.setFiveZf(zfStr);
                            } else if (zfStr.contains("-")) {
                                stockVo.setFiveZf(zfStr + "%");
                            } else {
                                stockVo.setFiveZf("+" + zfStr + "%");
                            }
                            stockVo.setLoanable(stock.isLoanable);
                            // Adding 10000 to both sides turns this into a comparison of zsu
                            // against zero. For example, zsu 150 is compared as 10150 against
                            // 10000.
                            stockVo.setFiveColor(PriceFormatter.getCompareColor(stock.zsu + 10000, 10000));
                            // The net amount is inflow minus outflow. A zero or positive result
                            // gets "+", so 0 is shown with a plus sign.
                            String je = Functions.formatAmount((long) (stock.drzjlr - stock.drzjlc));
                            if (!je.contains("-")) {
                                je = "+" + je;
                            }
                            stockVo.setJe(je);
                            stockVo.setJeColor(PriceFormatter.getSignColor(stock.drzjlr - stock.drzjlc));
                            // Same placeholder rule as the change rate: "--" stays bare, and any
                            // other value gets "%".
                            String hsStr = PriceFormatter.formatTurnover(stock.hs);
                            if (hsStr.trim().equals("--")) {
                                stockVo.setHsl(hsStr);
                            } else {
                                stockVo.setHsl(hsStr + "%");
                            }
                            // The turnover colour depends only on the current look (WHITE or not),
                            // not on the turnover value.
                            if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
                                stockVo.setHslColor(-10066330);
                            } else {
                                stockVo.setHslColor(-5655360);
                            }
                            marketStockVos.add(stockVo);
                            count++;
                        }
                        packetReader.close();
                        Message obtainMessage;
                        // 按字段掩码与返回条数区分榜单：涨幅榜请求10条，跌幅榜请求11条
                        if (fieldFlags == 536870912) {
                            if (stockCount == 10) {
                                handler.sendMessage(handler.obtainMessage(0, marketStockVos));
                            } else {
                                handler.sendMessage(handler.obtainMessage(1, marketStockVos));
                            }
                        } else {
                            // Any mask other than the base one, such as 536870915 from 成交榜, is
                            // posted as board 2.
                            obtainMessage = handler.obtainMessage(2, marketStockVos);
                            handler.sendMessage(obtainMessage);
                        }
                    }
                } catch (Exception e) {
                    // Rows are posted only after the loop ends, so a decode failure discards the
                    // whole partial list for that board.
                    Log.e("MarketBJStockExchange", new StringBuilder().append(responseBody.funcId).append("数据解析失败：").append(e.toString()).toString(), e);
                    Functions.logError();
                } finally {
                    // Runs only when the body has data; empty or missing bodies return without
                    // hiding the loading indicator.
                    hideLoading();
                }
            }
        }
    }

    @Override
    protected final MarketListAdapter createListAdapter(int fiveIndex) {
        // Boards 0 and 1 share list mode 0 and board 2 uses mode 6; any other index is passed
        // through as the mode.
        switch (fiveIndex) {
            case 0:
                return new MarketHSListAdapter(null, 0, getActivity(), this.adapterListener, 0);
            case 1:
                return new MarketHSListAdapter(null, 0, getActivity(), this.adapterListener, 0);
            case 2:
                return new MarketHSListAdapter(null, 6, getActivity(), this.adapterListener, 0);
            default:
                return new MarketHSListAdapter(null, fiveIndex, getActivity(), this.adapterListener, 0);
        }
    }

    @Override
    public void netException(RequestHandle req, Exception e) {
        if (req == this.dataRequest) {
            // Identity comparison works here because Boolean.valueOf returns the shared cached
            // instances.
            if (req.getData() == Boolean.valueOf(true)) {
                showToastRes(R.string.request_data_exception);
            }
            req.setData(Boolean.valueOf(false));
        }
    }

    @Override
    public void handleTimeout(RequestHandle req) {
        // Clears the flag in the same way as a reply, so an error after a timeout does not show a
        // toast.
        super.handleTimeout(req);
        if (req == this.dataRequest) {
            req.setData(Boolean.valueOf(false));
        }
    }

    @Override
    public final void openMarketList(int childIndex) {
        // childIndex must be a valid index into titles (0 to 2).
        BoardQuery query = new BoardQuery(this.titles[childIndex]);
        Bundle bundle = new Bundle();
        MarketVo marketVo = MarketManager.get().getMarketVo("沪深市场");
        // The child index and market object are fixed for every board; only sequenceID and
        // SortType change with childIndex.
        bundle.putInt("child_index", 1);
        marketVo.setCurrentChild(1);
        bundle.putInt("sequenceID", query.sequenceId);
        bundle.putByte("SortType", query.sortType);
        bundle.putParcelable("market_vo", marketVo);
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
