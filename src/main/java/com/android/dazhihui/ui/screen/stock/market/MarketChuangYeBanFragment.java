/*
 * Builds one market screen of ranked stock lists and index quotes. It then keeps that screen
 * refreshed. The constructor loads the index codes, and requestData batches eight ranking packets
 * and an optional index packet into one request that repeats automatically. handleResponse decodes
 * each function-2990 body and routes the rows by function number and echoed sequence ID. Index
 * quotes go into pageData, and ranking lists go to the handler keyed by list position.
 * openMarketList launches MarketListScreenActivity for a tapped list, and applyTheme recolours the
 * header, divider and footer for the black or white look.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.domain.CybAndSanBan;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.LeftMenuConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.SanbanDataManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 创业板
 */
public class MarketChuangYeBanFragment extends MarketBaseFragment implements LeftMenuConfigManager.LeftMenuHeaderChangedListener {

    /**
     * These constants serve as list keys for createListAdapter, sendListMessage and
     * openMarketList, and also as indexes into titles. So CODE_RISE_LIST picks "5分钟涨跌幅" and
     * CODE_NO_LIMIT_LIST picks "上市初期". Reordering titles changes which request each key builds.
     */
    private static int CODE_RISE_LIST = 2;
    private static int CODE_NO_LIMIT_LIST = 3;
    private static int CODE_CAPITAL_FLOW = 4;
    private static int CODE_TURNOVER_LIST = 5;
    private static int CODE_VOLUME_RATIO_LIST = 6;
    private static int CODE_AMOUNT_LIST = 7;

    /**
     * List keys for the rise and fall lists, matching titles[0] "涨幅榜" and titles[1] "跌幅榜".
     */
    private static int sortUpIndex = 0;
    private static int sortDownIndex = 1;

    /* 代码列表 */
    private Vector<String> codeList;
    /* 请求数据 */
    private PacketRequest listRequest;

    private ArrayList<ArrayList<MarketStockVo>> pageLists = new ArrayList<ArrayList<MarketStockVo>>();

    /**
     * Index codes load here so that codeList and pageTitles are filled before the first
     * requestData builds the index packet.
     */
    public MarketChuangYeBanFragment() {
        pageSize = 20;
        titles = new String[]{"涨幅榜", "跌幅榜", "5分钟涨跌幅", "上市初期", "资金流", "换手率", "量比", "成交额"};
        loadCybIndexCodes();
    }

    /**
     * Maps a title to the sequence ID written as each request's tag. handleResponse compares the
     * echoed ID with these values to route rows. "涨幅榜", "跌幅榜" and "上市初期" share one ID, so they are
     * told apart by returned count or by function number. Unknown titles get the default ID.
     */
    private static int getSequenceIdByName(String title) {
        switch (title) {
            case "涨幅榜":
            case "跌幅榜":
            case "上市初期":
                return 536904184;
            case "5分钟涨跌幅":
                return 536903840;
            case "资金流":
                return 536908944;
            case "换手率":
                return 536904185;
            case "量比":
                return 536870920;
            case "成交额":
                return 536903809;
            default:
                return 536870912;
        }
    }

    @Override
    protected final MarketListAdapter createListAdapter(int key) {
        // The rise and fall keys share adapter type 0, and each other known key gets its own type
        // number plus the adjust flag and a link back to this fragment. An unknown key falls
        // through and uses the key itself as the type, without either setting.
        if (key == sortUpIndex || key == sortDownIndex) {
            return new MarketHSListAdapter(null, 0, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        } else if (key == CODE_RISE_LIST) {
            return new MarketHSListAdapter(null, 1, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        } else if (key == CODE_TURNOVER_LIST) {
            return new MarketHSListAdapter(null, 3, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        } else if (key == CODE_NO_LIMIT_LIST) {
            return new MarketHSListAdapter(null, 11, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        } else if (key == CODE_VOLUME_RATIO_LIST) {
            return new MarketHSListAdapter(null, 8, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        } else if (key == CODE_CAPITAL_FLOW) {
            return new MarketHSListAdapter(null, 2, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        } else if (key == CODE_AMOUNT_LIST) {
            return new MarketHSListAdapter(null, 6, getActivity(), adapterListener, 0).setIsAdjust(true).setmMarketBaseFragment(this);
        }
        return new MarketHSListAdapter(null, key, getActivity(), adapterListener, 0);
    }

    @Override
    public final void requestData() {
        // The base class's request setup runs before the refresh period and the packet batch are
        // set.
        super.requestData();
        AppState state = AppState.getInstance();
        int interval = state.refreshPeriod;
        // A refresh period of 0 means no setting, and it becomes 5 seconds. For example, a period
        // of 3 gives 3000 ms between automatic resends.
        if (interval == 0) {
            interval = 5;
        }
        int period = interval * 1000;
        setAutoRequestPeriod(period);

        String folder = "创业板";
        String groupName;
        // One timestamp is shared by every label, so all packets of a batch carry the same TIME
        // text.
        String cur_date_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date());

        List<PacketWriter> requestSet = new ArrayList<>();
        /* 涨幅榜 */
        groupName = "-" + titles[sortUpIndex];
        // The rise list asks with code 0 and rank 10, and the fall list below asks with code 1 and
        // rank 11. Both carry the same sequence ID, so handleResponse tells them apart by a
        // returned count of 10 or 11.
        PacketWriter request = buildDefaultRequest(getSequenceIdByName(titles[sortUpIndex])
                , 0, 1, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);
        /* 跌幅榜 */
        groupName = "-" + titles[sortDownIndex];
        request = buildDefaultRequest(getSequenceIdByName(titles[sortDownIndex])
                , 1, 1, 11);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 5分钟涨跌幅 */
        groupName = "-" + titles[CODE_RISE_LIST];
        // The way values used here and below (25, 17, 21, 20, 3) are written as the byte after the
        // tag. The last four match the "sequenceID" extras that openMarketList passes for the same
        // lists.
        request = buildDefaultRequest(getSequenceIdByName(titles[CODE_RISE_LIST])
                , 0, 25, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 资金流 */
        groupName = "-资金流入";
        request = buildDefaultRequest(getSequenceIdByName(titles[CODE_CAPITAL_FLOW])
                , 0, 17, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 换手率 */
        groupName = "-换手率榜";
        request = buildDefaultRequest(getSequenceIdByName(titles[CODE_TURNOVER_LIST])
                , 0, 21, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 量比 */
        groupName = "-" + titles[CODE_VOLUME_RATIO_LIST];
        request = buildDefaultRequest(getSequenceIdByName(titles[CODE_VOLUME_RATIO_LIST])
                , 0, 20, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 成交额 */
        groupName = "-" + titles[CODE_AMOUNT_LIST];
        request = buildDefaultRequest(getSequenceIdByName(titles[CODE_AMOUNT_LIST])
                , 0, 3, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 无涨跌停限制 */
        groupName = "-无涨跌限制";
        // This list uses function 82 instead of 25. handleResponse routes it by that function
        // number, not by its sequence ID, which it shares with the rise and fall lists.
        request = buildRequest(82, getSequenceIdByName(titles[CODE_NO_LIMIT_LIST]), 0
                , 1, 10);
        request.label = folder + groupName + " TIME=" + cur_date_time;
        requestSet.add(request);

        /* 指数列表 */
        if (codeList != null && codeList.size() > 0) {
            groupName = "-指数-列表";
            PacketWriter indexReq = new PacketWriter(2990);
            indexReq.writeShort(107);
            indexReq.writeInt(0);
            indexReq.writeStringVector(codeList);
            indexReq.label = folder + groupName + " TIME=" + cur_date_time;
            requestSet.add(indexReq);
        }

        // All packets travel in one PacketRequest. Each reply body still reaches handleResponse
        // separately and is dispatched by its own function and sequence fields.
        PacketRequest requestMessage = new PacketRequest();
        requestMessage.setPacketList(requestSet);
        requestMessage.label = folder + "----自动包  NioRequest TIME=" + cur_date_time;

        // Keeping the handle lets handleResponse ignore other requests by identity. setAutoRequest
        // resends this batch using the period set above.
        listRequest = requestMessage;
        registRequestListener(listRequest);
        setAutoRequest(listRequest);

        beforeSendRequest();
        sendRequest(listRequest);
        afterSendRequest();
    }

    @Override
    public void leftMenuHeaderChanged() {
        loadCybIndexCodes();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The packet layout is short function, int tag, byte way, byte code, short 0, short rank. Note
     * that way is written before code, the reverse of the parameter order.
     */
    private static PacketWriter buildRequest(int function, int tag, int code, int way, int rank) {
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(function);
        writer.writeInt(tag);
        writer.writeByte(way);
        writer.writeByte(code);
        writer.writeShort(0);
        writer.writeShort(rank);
        return writer;
    }

    /**
     * Ranking requests use function 25. Only the "上市初期" list calls buildRequest directly, with
     * function 82.
     */
    private static PacketWriter buildDefaultRequest(int tag, int code, int way, int rank) {
        return buildRequest(25, tag, code, way, rank);
    }

    /**
     * Returns the index of the last child whose name matches, or 0 when nothing matches or the
     * list is empty. For example, names [A, 创业板, B, 创业板] give 3. A missing name quietly selects
     * the first child.
     */
    private static int findChildIndex(String name, ArrayList<MarketVo> childs) {
        int position = 0;
        for (int i = 0; i < childs.size(); i++) {
            if (name.equals(childs.get(i).getName())) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Parses the "SANBAN_CYB" preference as a JSON list, keeps its first element, and rebuilds the
     * shared SanbanDataManager index items from its getCybzs entries. When the preference is
     * empty, the singleton's existing items are used unchanged. The results land in the instance's
     * codeList and pageTitles, one title per code.
     */
    private void loadCybIndexCodes() {
        SanbanDataManager sanbanDataManager = SanbanDataManager.getInstance();
        PreferenceStore sp = PreferenceStore.getInstance(DzhApplication.getInstance());
        String cyb = sp.getString("SANBAN_CYB");
        boolean isEmpty = TextUtils.isEmpty(cyb);
        if (!isEmpty) {
            Gson gson = new Gson();
            sanbanDataManager.cybAndSanBan = ((List<CybAndSanBan>) gson.fromJson(cyb, new TypeToken<List<CybAndSanBan>>() {
            }.getType())).get(0);
            sanbanDataManager.indexItems = new ArrayList<>();
            if (sanbanDataManager.cybAndSanBan.getData().getCybzs() != null) {
                for (CybAndSanBan.DetailData detailData : sanbanDataManager.cybAndSanBan.getData().getCybzs()) {
                    IndexItem indexItem = new IndexItem();
                    indexItem.setIndexCode(detailData.getInfo());
                    sanbanDataManager.indexItems.add(indexItem);
                }
            }
        }

        List<IndexItem> items = sanbanDataManager.indexItems;

        // The same Vector is reused and cleared, so any earlier reference to codeList sees the new
        // contents.
        if (codeList == null) {
            codeList = new Vector<>();
        } else {
            codeList.clear();
        }
        // pageTitles[i] always pairs with codeList.get(i). handleResponse relies on that to name
        // placeholder rows. With no items, a single code and title are used as the fallback.
        if (items != null && items.size() > 0) {
            pageTitles = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                codeList.add(items.get(i).getIndexCode());
                pageTitles[i] = "创业板指";
            }
        } else {
            pageTitles = new String[]{"创业板指"};
            codeList.add("SZ399006");
        }
    }

    @Override
    public final void openMarketList(int key) {
        MarketManager manager = MarketManager.get();
        MarketVo vo = manager.getMarketVo("沪深市场");
        ArrayList<MarketVo> libs = manager.getChildList(vo.getName());
        vo.setCurrentChild(findChildIndex("创业板", libs));

        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        if (key == sortUpIndex) {
            bundle.putByte("SortType", (byte) 0);
        } else if (key == sortDownIndex) {
            bundle.putByte("SortType", (byte) 1);
        } else if (key == CODE_RISE_LIST) {
            // The five-minute list switches to the fourth child of "决策", so that list needs at
            // least four children. The "创业板" child is then selected inside it.
            libs = manager.getChildList("决策");
            vo = libs.get(3);
            libs = manager.getChildList(vo.getName());
            vo.setCurrentChild(findChildIndex("创业板", libs));
        } else if (key == CODE_CAPITAL_FLOW) {
            // The capital-flow and "上市初期" screens get new market objects whose last arguments, 25
            // and 82, match the function numbers used for their requests.
            vo = new MarketVo("创业板个股资金", true, false, 25);
            bundle.putInt("sequenceID", 17);
        } else if (key == CODE_TURNOVER_LIST) {
            bundle.putInt("sequenceID", 21);
        } else if (key == CODE_VOLUME_RATIO_LIST) {
            bundle.putInt("sequenceID", 20);
        } else if (key == CODE_AMOUNT_LIST) {
            bundle.putInt("sequenceID", 3);
        } else if (key == CODE_NO_LIMIT_LIST) {
            vo = new MarketVo("上市初期", false, false, 82);
        } else if (key == -100) {
            if (AppConfig.isSupportBjStockExchange()) {
                bundle.putInt("child_index", 2);
                vo.setCurrentChild(2);
            } else {
                bundle.putInt("child_index", 1);
                vo.setCurrentChild(1);
            }
        } else {
            intent = null;
        }
        if (intent != null) {
            bundle.putParcelable("market_vo", vo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            if (requestHandle == listRequest) {
                requestHandle.setData(false);
                ResponsePacket paket = (ResponsePacket) response;
                if (paket == null) {
                    return;
                }
                ResponsePacket.ResponseBody body = paket.body;
                if (body == null) {
                    return;
                }
                if (body.funcId == 2990) {
                    ArrayList<MarketStockVo> items;
                    PacketReader reader = new PacketReader(body.data);
                    /* 函数号 */
                    int func = reader.readShort();
                    /* 原请求序列号 */
                    int seq = reader.readInt();
                    reader.readShort();
                    /* 返回条数 */
                    int count = reader.readShort();
                    // Each index row holds two strings, two bytes and six ints, and three of the
                    // ints are read but skipped. Every field must still be read in order to keep
                    // the reader aligned.
                    if (func == 107) {
                        items = new ArrayList<MarketStockVo>();
                        for (int i = 0; i < count; i++) {
                            MarketStockVo vo = new MarketStockVo();
                            String code = reader.readString();
                            String name = reader.readString();
                            vo.setStockCode(code);
                            vo.setStockName(name);
                            vo.setDecl(reader.readByte());/*小数位数*/
                            vo.setType(reader.readByte());/*股票类型*/
                            vo.setZs(reader.readInt());/*昨收*/
                            reader.readInt();
                            vo.setZxData(reader.readInt());/*最新*/
                            reader.readInt();
                            reader.readInt();
                            vo.setCje(reader.readInt());/*成交额*/
                            vo.setLoanable(false);
                            items.add(vo);
                        }
                        // When the server returns fewer rows than requested codes, placeholders
                        // fill the gaps in place. For example, codes [A, B, C] with rows [A, C]
                        // keep A, insert a placeholder for B at 1, then match C, giving three rows
                        // in code order.
                        if (items.size() < codeList.size()) {
                            for (int i = 0; i < codeList.size(); i++) {
                                if (items.size() > i) {
                                    if (codeList.get(i).equals(items.get(i).code)) {
                                        continue;
                                    }
                                }
                                MarketStockVo vo = new MarketStockVo();
                                String code = codeList.get(i);
                                String name = pageTitles[i];
                                vo.setStockCode(code);
                                vo.setStockName(name);
                                items.add(i, vo);
                            }
                        }

                        // Key titles.length (8) sits one past the last ranking key, so index
                        // quotes never overwrite a ranking list in pageData.
                        this.pageData.put(titles.length, items);
                        if (pageAdapter != null) {
                            pageAdapter.notifyDataSetChanged();
                        }
                    } else if (func == 25 || func == 82) {
                        Stock2990Vo stockVo = new Stock2990Vo();
                        items = new ArrayList<MarketStockVo>();
                        // At most 10 rows are decoded even when count is 11, so the fall list
                        // shows 10 rows. One Stock2990Vo is reused, and decode reads the next row
                        // into it each pass before its fields are copied out.
                        for (int i = 0; i < count && i < 10; i++) {
                            MarketStockVo vo = new MarketStockVo();
                            stockVo.decode(reader, func, seq);
                            vo.setStockCode(stockVo.code);
                            vo.checkIsSelfStock();
                            vo.setStockName(stockVo.name);
                            vo.setDecl(stockVo.decLen);
                            vo.setZs(stockVo.zshou);
                            vo.setZxData(stockVo.zx);
                            vo.setCje(stockVo.cje);
                            vo.setType(stockVo.type);
                            vo.ggss = (stockVo.ggsm);
                            vo.setLb(stockVo.lb);
                            vo.isKStock = stockVo.isKStock;
                            vo.isChuangYe = stockVo.isChuangYe;
                            vo.isChuangYeZhuCe = stockVo.isChuangYeZhuCe;
                            vo.gdr = stockVo.gdr;
                            vo.isCDR = stockVo.isCDR;

                            // The five-minute change gets a sign and percent. For example, "1.23"
                            // becomes "+1.23%" and "-0.50" becomes "-0.50%", while "--" stays
                            // bare.
                            String zf = PriceFormatter.formatChangeRate(stockVo.zsu, PriceFormatter.formatPrice(stockVo.zx, stockVo.decLen));
                            if (zf.trim().equals("--")) {
                                vo.setFiveZf(zf);
                            } else if (zf.contains("-")) {
                                vo.setFiveZf(zf + "%");
                            } else {
                                vo.setFiveZf("+" + zf + "%");
                            }

                            vo.setLoanable(stockVo.isLoanable);
                            // Offsetting both sides by 10000 makes the colour follow the sign of
                            // zsu compared with zero.
                            vo.setFiveColor(PriceFormatter.getCompareColor(stockVo.zsu + 10000, 10000));

                            // Net flow is inflow minus outflow. For example, 500 in and 200 out
                            // gives 300, shown with a leading "+", while a negative amount keeps
                            // its own minus.
                            String je = Functions.formatAmount((long) (stockVo.drzjlr - stockVo.drzjlc));
                            if (!je.contains("-")) {
                                je = "+" + je;
                            }
                            vo.setJe(je);
                            vo.setJeColor(PriceFormatter.getSignColor(stockVo.drzjlr - stockVo.drzjlc));

                            // Turnover gets a "%" unless it formats as "--".
                            String hsl = PriceFormatter.formatScaled(stockVo.hs);
                            if (hsl.trim().equals("--")) {
                                vo.setHsl(hsl);
                            } else {
                                vo.setHsl(hsl + "%");
                            }
                            // The turnover colour depends only on whether the current look is
                            // WHITE.
                            if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
                                vo.setHslColor(-10066330);
                            } else {
                                vo.setHslColor(-5655360);
                            }

                            items.add(vo);
                        }

                        reader.close();
                        if (func == 82) {
                            sendListMessage(CODE_NO_LIMIT_LIST, items);
                        } else {
                            // The rise and fall lists share a sequence ID, so the server's row
                            // count decides: 10 goes to the rise list and 11 to the fall list. Any
                            // other count sends nothing.
                            if (seq == getSequenceIdByName(titles[sortUpIndex])) {
                                /* 涨幅榜与跌幅榜序列号相同，按条数区分 */
                                switch (count) {
                                    case 10:
                                        sendListMessage(sortUpIndex, items);
                                        break;
                                    case 11:
                                        sendListMessage(sortDownIndex, items);
                                        break;
                                }
                            } else if (seq == getSequenceIdByName(titles[CODE_RISE_LIST])) {
                                sendListMessage(CODE_RISE_LIST, items);
                            } else if (seq == getSequenceIdByName(titles[CODE_CAPITAL_FLOW])) {
                                sendListMessage(CODE_CAPITAL_FLOW, items);
                            } else if (seq == getSequenceIdByName(titles[CODE_TURNOVER_LIST])) {
                                sendListMessage(CODE_TURNOVER_LIST, items);
                            } else if (seq == getSequenceIdByName(titles[CODE_VOLUME_RATIO_LIST])) {
                                sendListMessage(CODE_VOLUME_RATIO_LIST, items);
                            } else if (seq == getSequenceIdByName(titles[CODE_AMOUNT_LIST])) {
                                sendListMessage(CODE_AMOUNT_LIST, items);
                            }else {
                                Functions.logException();
                            }
                        }
                    } else {
                        reader.close();
                    }
                    // The page refreshes after every function-2990 body, including those with an
                    // unhandled function number.
                    refreshPage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are posted through the handler's queue with the list key as the message's what value
     * and the rows as its object.
     */
    private void sendListMessage(int code, ArrayList<MarketStockVo> data) {
        Message msg = handler.obtainMessage(code, data);
        handler.sendMessage(msg);
    }

    @Override
    public final void applyTheme(LookFace skin) {
        super.applyTheme(skin);
        if (skin != null && getActivity() != null) {
            switch (skin) {
                case BLACK:
                    dividerView.setBackgroundResource(R.color.theme_black_market_divider_block);
                    if (headerView != null) {
                        headerView.setBackgroundResource(R.color.theme_black_market_bg_color);
                        ((TextView) headerView.findViewById(R.id.sz_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
                        ((TextView) headerView.findViewById(R.id.pp_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
                        ((TextView) headerView.findViewById(R.id.xd_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
                        ((TextView) headerView.findViewById(R.id.pp)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_text));
                        // The footer is restyled only inside the header check, so it keeps its old
                        // background when headerView is null.
                        footerView.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
                        ((TextView) headerView.findViewById(R.id.sz)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_red_4));
                        ((TextView) headerView.findViewById(R.id.xd)).setTextColor(getActivity().getResources().getColor(R.color.theme_black_green_4));
                    }
                    break;
                case WHITE:
                    dividerView.setBackgroundResource(R.color.theme_white_market_divider_block);
                    if (headerView != null) {
                        headerView.setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) headerView.findViewById(R.id.sz_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        ((TextView) headerView.findViewById(R.id.pp_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        ((TextView) headerView.findViewById(R.id.xd_text)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        ((TextView) headerView.findViewById(R.id.pp)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                        footerView.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
                        ((TextView) headerView.findViewById(R.id.sz)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_stock_red));
                        ((TextView) headerView.findViewById(R.id.xd)).setTextColor(getActivity().getResources().getColor(R.color.theme_white_stock_green));
                    }
                    break;
            }
        }
    }
}
