/*
 * Shows four stock lists on a market page: the user's self-selected stocks ranked by money flow
 * and by DDX, then the Shanghai/Shenzhen market by the same two measures. loadData builds one
 * packet request of up to four 2955 packets, sends it once, and registers a second identical
 * request for periodic auto-refresh. handleResponse decodes each 2955 reply into MarketStockVo
 * rows and picks the group from the reply's function and subfunction pair. The rows reach the UI
 * through uiHandler messages whose what field is the group index 0 to 3. Item clicks open fuller
 * list screens for the same four groups.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreListScreen;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class SelfStockMoneyListFragment extends MarketBaseFragment {
    /*自选股*/
    private PacketRequest onceRequest;
    /**
     * Periodic request handed to the base class through setAutoRequest; like onceRequest it is
     * rebuilt on every loadData, so a changed self-stock list is picked up on the next load.
     */
    private PacketRequest autoRequest;
    /**
     * One row list per group title, created on the first loadData so its size matches
     * groupTitles.length, which is 4.
     */
    private ArrayList<ArrayList<MarketStockVo>> stockLists = new ArrayList<>();
    /**
     * Shared singleton whose self-stock count decides whether the two self-stock packets are built
     * and whether groups 0 and 1 are cleared after a response.
     */
    private SelfSelectedStockManager selfStockManager = SelfSelectedStockManager.getInstance();

    /**
     * Listens for the self-stock-changed local broadcast; registered in onActivityCreated and
     * unregistered in onDestroy, and those two calls must stay paired.
     */
    private BroadcastReceiver selfStockReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected final MarketListAdapter createListAdapter(int modelType) {
        // Model types 0 and 2 both get adapter mode 2, and types 1 and 3 both get mode 4. Any
        // other value is passed through unchanged as the mode.
        switch (modelType) {
            case 0:
                return new MarketHSListAdapter(null, 2, getActivity(), adapterListener, 0);
            case 1:
                return new MarketHSListAdapter(null, 4, getActivity(), adapterListener, 0);
            case 2:
                return new MarketHSListAdapter(null, 2, getActivity(), adapterListener, 0);
            case 3:
                return new MarketHSListAdapter(null, 4, getActivity(), adapterListener, 0);
            default:
                return new MarketHSListAdapter(null, modelType, getActivity(), adapterListener, 0);
        }
    }

    public SelfStockMoneyListFragment() {
        // The order of these titles fixes the group indices used by createListAdapter, postStocks
        // and onItemClick: 0 self money flow, 1 self DDX, 2 market money flow, 3 market DDX.
        pageType = 10;
        groupTitles = new String[]{"自选资金流", "自选 DDX", "沪深资金流", "沪深 DDX"};
        extraTitles = null;
        extraIds = null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getActivity() != null) {
            // Registration is skipped when no activity is attached, and onDestroy applies the same
            // guard before unregistering.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(selfStockReceiver, new IntentFilter("com.android.dazhihui.action.SELF_STOCK_CHANGED"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(selfStockReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void loadData() {
        int i;
        // Filling only while the list is empty keeps repeated loadData calls from growing it
        // beyond one list per title.
        if (stockLists.size() == 0) {
            for (i = 0; i < groupTitles.length; i++) {
                ArrayList<MarketStockVo> stocks = new ArrayList();
                stockLists.add(stocks);
            }
        }
        // The one-shot request is sent immediately, so data appears without waiting for the first
        // auto-refresh period.
        this.onceRequest = buildRequest("-单次包");
        this.onceRequest.requestName = "自选资金----单次包 NioRequest";
        registRequestListener(this.onceRequest);
        sendRequest(this.onceRequest);
        // The refresh period comes from the app-wide setting in seconds, and 0 falls back to 5.
        // For example, 0 gives 5000 ms and 3 gives 3000 ms.
        i = AppState.getInstance().autoRefreshSeconds;
        if (i == 0) {
            i = 5;
        }
        setAutoRequestPeriod(i * 1000);
        // A separate request object with the "-自动包" suffix, so its packet descriptions can be told
        // apart from the one-shot request's in logs.
        this.autoRequest = buildRequest("-自动包");
        this.autoRequest.requestName = "自选资金----自动包  NioRequest";
        registRequestListener(this.autoRequest);
        setAutoRequest(this.autoRequest);
        startAutoRequest();
        refreshView();
    }

    @Override
    public final void refreshData() {
        // Reloading first rebuilds both requests from the current self-stock list before the base
        // class refresh runs.
        loadData();
        super.refreshData();
    }

    @Override
    public final void pauseRefresh() {
        super.pauseRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Returns a NORMAL request with two writers when the self-stock list is empty, otherwise four.
     * The order is self money flow, self DDX, market money flow, market DDX, and str is appended
     * to each description.
     */
    private PacketRequest buildRequest(String str) {
        List<PacketWriter> requests = new ArrayList();
        if (this.selfStockManager.getSelfStockVectorSize() > 0) {
            // Self packet layout: short 107, short subfunction 40080, then the self-stock code
            // array. A reply carrying 107/40080 is posted to group 0.
            PacketWriter selfStatistCount = new PacketWriter(2955);
            selfStatistCount.writeShort(107);
            selfStatistCount.writeShort(40080);
            selfStatistCount.writeStringArray(this.selfStockManager.getSelfStockCodeVector(0, 4));
            selfStatistCount.description = "自选资金-资金流" + str;
            requests.add(selfStatistCount);

            // Same layout with subfunction 34944; replies carrying 107/34944 go to group 1.
            PacketWriter selfDiffPerYear = new PacketWriter(2955);
            selfDiffPerYear.writeShort(107);
            selfDiffPerYear.writeShort(34944);
            selfDiffPerYear.writeStringArray(this.selfStockManager.getSelfStockCodeVector(0, 4));
            selfDiffPerYear.description = "自选资金-DDX" + str;
            requests.add(selfDiffPerYear);
        }
        // Market packets start with function 0 and differ from each other only in subfunction and
        // first byte (17 here, 10 below). Replies go to group 2 for 40080 and group 3 for 34944.
        PacketWriter shanghai = new PacketWriter(2955);
        shanghai.writeShort(0);
        shanghai.writeShort(40080);
        shanghai.writeByte(17);
        shanghai.writeByte(0);
        shanghai.writeShort(0);
        shanghai.writeShort(5);
        shanghai.description = "沪深市场资金-资金流" + str;
        requests.add(shanghai);

        PacketWriter shanghai2 = new PacketWriter(2955);
        shanghai2.writeShort(0);
        shanghai2.writeShort(34944);
        shanghai2.writeByte(10);
        shanghai2.writeByte(0);
        shanghai2.writeShort(0);
        shanghai2.writeShort(5);
        shanghai2.description = "沪深市场资金-DDX" + str;
        requests.add(shanghai2);

        PacketRequest packetRequest = new PacketRequest();
        packetRequest.setRequestType(PacketRequest.RequestType.NORMAL);
        packetRequest.setPacketWriters(requests);
        return packetRequest;
    }

    @Override
    public void handleResponse(RequestHandle baseRequest, Response baseResponse) {
        // Any response whose body type is not 2955 produces no rows but still reaches the
        // empty-self-list check below.
        ResponsePacket responsePacket = (ResponsePacket) baseResponse;
        if (responsePacket != null) {
            try {
                ResponsePacket.ResponseBody responseBody = responsePacket.responseBody;
                if (responseBody != null) {
                    if (responseBody.type == 2955) {
                        PacketReader packetReader = new PacketReader(responseBody.data);
                        // Reply header: function, subfunction, one unused short, then the row
                        // count. Function and subfunction drive both the decoding and the group
                        // choice.
                        int m2955Func = packetReader.readShort();
                        int m2955Subfunc = packetReader.readShort();
                        packetReader.readShort();
                        int totalSize = packetReader.readShort();
                        ArrayList<MarketStockVo> dataRef = new ArrayList();
                        int i = 0;
                        // One Stock2955Vo is reused, and decode overwrites its fields for each
                        // row. A new MarketStockVo is made per row, so rows never share state.
                        Stock2955Vo stock2955Vo = new Stock2955Vo();
                        while (i < totalSize) {
                            MarketStockVo marketVo = new MarketStockVo();
                            stock2955Vo.decode(packetReader, m2955Func, m2955Subfunc);
                            marketVo.setStockCode(stock2955Vo.code);
                            marketVo.setStockName(stock2955Vo.name);
                            marketVo.setDecl(stock2955Vo.decLen);
                            marketVo.setZs(stock2955Vo.zshou);
                            marketVo.setZxData(stock2955Vo.zx);
                            marketVo.setCje(stock2955Vo.cje);//成交金额
                            marketVo.setType(stock2955Vo.type);
                            marketVo.ggss = stock2955Vo.ggsm;
                            // The rate comes from zsu against zx formatted to decLen decimals.
                            // "--" is kept as is, negative values keep their own sign, and others
                            // get a plus sign. For example, "1.23" becomes "+1.23%" and "-0.50"
                            // becomes "-0.50%".
                            String Dvalue = PriceFormatter.formatRate(stock2955Vo.zsu, PriceFormatter.formatDecimal(stock2955Vo.zx, stock2955Vo.decLen));
                            if (Dvalue.trim().equals("--")) {
                                marketVo.setFiveZf(Dvalue);
                            } else {
                                if (Dvalue.contains("-")) {
                                    marketVo.setFiveZf(Dvalue + "%");
                                } else {
                                    marketVo.setFiveZf("+" + Dvalue + "%");
                                }
                            }

                            marketVo.setLoanable(stock2955Vo.isLoanable);
                            // zsu is shifted by 10000 and compared with a base of 10000, so a zsu
                            // of 0 maps exactly onto the base.
                            marketVo.setFiveColor(PriceFormatter.getColor(stock2955Vo.zsu + 10000, 10000));
                            // Net amount is drzjlr minus drzjlc, truncated to long before
                            // formatting. For example, 1500 in and 2000 out gives -500, which
                            // keeps its minus sign. Zero gets a plus sign, and the sign color is
                            // taken from the same difference.
                            String Je = Functions.formatMoney((long) (stock2955Vo.drzjlr - stock2955Vo.drzjlc));
                            if (!Je.contains("-")) {
                                Je = "+" + Je;
                            }
                            marketVo.setJe(Je);
                            marketVo.setJeColor(PriceFormatter.getSignColor(stock2955Vo.drzjlr - stock2955Vo.drzjlc));
                            // Turnover gets a percent sign unless the formatter returned "--".
                            String hs = PriceFormatter.formatTurnover(stock2955Vo.hs);
                            if (hs.trim().equals("--")) {
                                marketVo.setHsl(hs);
                            } else {
                                marketVo.setHsl(hs + "%");
                            }
                            // Every row gets the same fixed turnover color, whatever its value.
                            marketVo.setHslColor(-857518);
                            // DDX is always shown with three decimals.
                            marketVo.setDDX(PriceFormatter.formatDecimal(stock2955Vo.ddx, 3));
                            dataRef.add(marketVo);
                            i++;
                        }
                        packetReader.finish();
                        // Only these four function/subfunction pairs are posted; rows from any
                        // other pair are decoded and then dropped.
                        if (m2955Func == 107 && m2955Subfunc == 40080) {
                            postStocks(0, dataRef);
                        } else if (m2955Func == 107 && m2955Subfunc == 34944) {
                            postStocks(1, dataRef);
                        } else if (m2955Func == 0 && m2955Subfunc == 40080) {
                            postStocks(2, dataRef);
                        } else if (m2955Func == 0 && m2955Subfunc == 34944) {
                            postStocks(3, dataRef);
                        }
                    }
                    // Runs after every response with a body, whatever its type. With no self
                    // stocks, groups 0 and 1 get null each time, since no self packets were sent
                    // to fill them.
                    if (this.selfStockManager.getSelfStockVectorSize() <= 0) {
                        postStocks(0, null);
                        postStocks(1, null);
                        return;
                    }
                    return;
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                return;
            }
        }
    }

    @Override
    public void netException(RequestHandle baseRequest, Exception exception) {
        super.netException(baseRequest, exception);
    }

    @Override
    public void handleTimeout(RequestHandle baseRequest) {
        super.handleTimeout(baseRequest);
    }

    private void postStocks(int index, ArrayList<MarketStockVo> data) {
        // The message's what field carries the group index 0 to 3, and obj carries the row list or
        // null.
        Message msg = this.uiHandler.obtainMessage(index, data);
        this.uiHandler.sendMessage(msg);
    }

    @Override
    public final void onItemClick(int position) {
        Bundle bundle = new Bundle();
        ArrayList<MarketVo> infos = MarketManager.get().getChildList("决策");
        Intent intent;
        // Positions 0 and 1 open the self-stock more-list screen in modes 1004 and 1003. Positions
        // 2 and 3 open the market list with entries 1 and 0 of the "决策" child list and record a
        // statistics action. Other positions do nothing, and cases 2 and 3 need at least two
        // entries in that list.
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), SelfStockMoreListScreen.class);
                intent.putExtra("mode", 1004);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(getActivity(), SelfStockMoreListScreen.class);
                intent.putExtra("mode", 1003);
                startActivity(intent);
                break;
            case 2:
                bundle.putParcelable("market_vo", infos.get(1));
                intent = new Intent(getActivity(), MarketListScreenActivity.class);
                MarketManager.get().setStatisticsUserAction("","个股资金");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 3:
                bundle.putParcelable("market_vo", infos.get(0));
                intent = new Intent(getActivity(), MarketListScreenActivity.class);
                MarketManager.get().setStatisticsUserAction("","DDE决策");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public final void onThemeChanged(LookFace themeType) {
        // Neither theme needs extra handling beyond the base class, so both cases are empty.
        super.onThemeChanged(themeType);
        if (themeType != null) {
            switch (themeType) {
                case BLACK:
                    break;
                case WHITE:
                    break;
            }
        }
    }
}
