package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * A page of the market tab. On top the cells of its indexes (names in pageTitles, codes in
 * headerCodes; their rows are kept under key titles.length), under them one section a list: the
 * title titles[key] (a tap opens the whole list, openMarketList(key)) and its rows. A page that
 * sets listIds asks the quote server (2955) for section key's ranked list listIds[key] by field
 * sortFields[key] (1 percent, 2 latest, 3 amount, 4 volume), order sortOrders[key] (0 descending),
 * pageSize rows, with the fields fieldMask(key); a page with other requests overrides requestData
 * and hands the rows it reads to the handler (what = the key, obj = the rows). A tapped row opens the stock's chart with the rows
 * of its list to page through. A page whose indexes hold 上证指数 and 深证成指 shows under them the
 * numbers of rising, flat and falling stocks of both (2206); other pages leave that row out.
 */
public class MarketBaseFragment extends BaseFragment {
    static final int LIST_REQUEST = 2955;
    /** The list id of the quote server that answers the rows of the codes sent. */
    static final int CODES_LIST = 107;
    /** An index's numbers of rising, flat and falling stocks, asked for these two indexes. */
    static final int COUNT_REQUEST = 2206;
    private static final String[] COUNT_CODES = {"SH000001", "SZ399001"};

    protected String[] titles = new String[0];
    /** Per section: whether its title opens the whole list (null: every title does). */
    protected boolean[] groupHasMore;
    protected String[] pageTitles;
    protected Vector<String> headerCodes;
    protected int[] listIds;
    protected int[] sortFields;
    protected int[] sortOrders;
    protected int pageSize = 10;
    /** The rows of each list, by key. */
    protected final HashMap<Integer, ArrayList<MarketStockVo>> pageData = new HashMap<>();
    /** The adapters of the lists, by key (made together for all titles). */
    protected MarketListAdapter[] adapters;

    /** Set by the page constructors that keep them: which lists are loaded, their keys, the page kind and title. */
    protected boolean[] pageLoaded;
    protected String[] pageKeys;
    protected int pageType;
    protected String titleText;
    protected int screenId;
    /** True while the page is the one the user sees. */
    protected boolean pageActive;
    protected NetworkManager.RefreshListener refreshListener;

    protected View rootView;
    protected View headerView;
    protected View footerView;
    protected View dividerView;
    protected ListView listView;
    /** The sections (titles and rows). */
    protected BaseAdapter listAdapter;
    /** The index cells on top. */
    protected BaseAdapter pageAdapter;

    private PacketRequest[] listRequests;
    private PacketRequest headerRequest;
    private PacketRequest[] countRequests;
    /** Per index of COUNT_CODES: rising, flat, falling. */
    private final int[][] counts = new int[COUNT_CODES.length][3];

    protected final MarketListAdapter.OnStockClickListener adapterListener = new MarketListAdapter.OnStockClickListener() {
        @Override
        public void onStockClick(ArrayList<MarketStockVo> rows, int position) {
            openStock(rows, position);
        }
    };

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            ArrayList<MarketStockVo> rows = (ArrayList<MarketStockVo>) msg.obj;
            pageData.put(msg.what, rows);
            if (pageLoaded != null && msg.what >= 0 && msg.what < pageLoaded.length) {
                pageLoaded[msg.what] = true;
            }
            refreshPage();
        }
    };

    /** True for a page shown inside another market page (the Hong Kong and US pages under 港美). */
    protected boolean childMode;
    /** Whether the page holding a child page lets it ask for its lists (it is shown). */
    protected boolean parentState = true;

    /** Makes the page a child of another market page: its visits count as the parent's. */
    public void setChildMode() {
        childMode = true;
    }

    public void setParentState(boolean parentState) {
        this.parentState = parentState;
    }

    /** The id the page counts its visits under. */
    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.market_base_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.market_list);
        headerView = inflater.inflate(R.layout.market_base_header, listView, false);
        dividerView = headerView.findViewById(R.id.market_divider);
        headerView.findViewById(R.id.market_count_row).setVisibility(showsCounts() ? View.VISIBLE : View.GONE);
        footerView = new View(getActivity());
        footerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dip10));
        GridView grid = (GridView) headerView.findViewById(R.id.market_index_grid);
        pageAdapter = new IndexAdapter();
        grid.setAdapter(pageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStock(pageData.get(titles.length), position);
            }
        });
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        listAdapter = new SectionAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] item = ((SectionAdapter) listAdapter).locate(position - listView.getHeaderViewsCount());
                if (item == null) {
                    return;
                }
                if (item[1] < 0) {
                    if (groupHasMore == null || item[0] >= groupHasMore.length || groupHasMore[item[0]]) {
                        openMarketList(item[0]);
                    }
                } else {
                    getListAdapter(item[0]).onRowClick(item[1]);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyTheme(activityCallback);
        if (getUserVisibleHint()) {
            pageActive = true;
            requestData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasActive = pageActive;
        super.setUserVisibleHint(isVisibleToUser);
        pageActive = isVisibleToUser;
        if (isVisibleToUser && !wasActive && isResumed()) {
            onBecomeVisible();
        } else if (!isVisibleToUser && wasActive) {
            onBecomeHidden();
        }
    }

    /** The page became the one the user sees: its visit is counted (a page asks for its lists again). */
    public void onBecomeVisible() {
        if (screenId != 0 && !childMode) {
            Functions.statisticsCount("", screenId);
        }
    }

    /** The page left the user's sight: its refreshing stops. */
    public void onBecomeHidden() {
        stopRequests();
    }

    /** The tab bar of the page's host switched to tab newId. */
    public void onTabChanged(int newId) {
    }

    /** Whether the main screen's market tab (index 1) is the current one. */
    protected boolean isTabSelected() {
        if (getActivity() instanceof MainScreen) {
            MainContainer container = ((MainScreen) getActivity()).getMainContainer();
            return container != null && container.tabBar != null && container.tabBar.getCurrentIndex() == 1;
        }
        return false;
    }

    @Override
    public void refresh() {
        requestData();
    }

    @Override
    public void onLoadingEnd() {
        refresh();
    }

    @Override
    public void setActivityCallback(LookFace callback) {
        super.setActivityCallback(callback);
        applyTheme(callback);
    }

    /** Colours of the page for the look (black or white). */
    public void applyTheme(LookFace skin) {
        if (rootView == null || skin == null) {
            return;
        }
        rootView.setBackgroundColor(skin == LookFace.BLACK ? 0xff1b1d26 : 0xffffffff);
        refreshPage(); // the rows take the look's colours as they are drawn again
        if (headerView == null) {
            return;
        }
        int text = getResources().getColor(skin == LookFace.BLACK ? R.color.theme_black_market_text
                : R.color.theme_white_market_list_item_stock_name);
        for (int id : new int[]{R.id.sz_text, R.id.pp_text, R.id.pp, R.id.xd_text}) {
            ((TextView) headerView.findViewById(id)).setTextColor(text);
        }
    }

    /** The adapter of list key's rows. */
    protected MarketListAdapter createListAdapter(int key) {
        return new MarketHSListAdapter(null, 0, getActivity(), adapterListener, 0);
    }

    private MarketListAdapter getListAdapter(int key) {
        if (adapters == null || adapters.length != titles.length) {
            adapters = new MarketListAdapter[titles.length];
            for (int i = 0; i < adapters.length; i++) {
                adapters[i] = createListAdapter(i);
            }
        }
        MarketListAdapter adapter = adapters[key];
        ArrayList<MarketStockVo> rows = pageData.get(key);
        if (adapter.getData() != rows) {
            adapter.setData(rows);
        }
        return adapter;
    }

    /**
     * Asks for the page's lists (and the rows of its indexes), again every refresh period while
     * the page is shown.
     */
    public void requestData() {
        if (listIds == null || !parentState) {
            return;
        }
        int period = AppState.getInstance().refreshPeriod;
        setAutoRequestPeriod((period == 0 ? 5 : period) * 1000L);
        beforeSendRequest();
        if (listRequests == null) {
            listRequests = new PacketRequest[listIds.length];
            for (int key = 0; key < listIds.length; key++) {
                PacketWriter writer = new PacketWriter(LIST_REQUEST);
                writer.writeShort(listIds[key]);
                writer.writeShort(fieldMask(key));
                writer.writeByte(sortFields[key]);
                writer.writeByte(sortOrders[key]);
                writer.writeShort(0);
                writer.writeShort(pageSize);
                writer.label = titles[key];
                listRequests[key] = new PacketRequest(writer);
                registRequestListener(listRequests[key]);
                setAutoRequest(listRequests[key]);
            }
            if (headerCodes != null && headerCodes.size() > 0) {
                headerRequest = codesRequest(headerCodes);
                registRequestListener(headerRequest);
                setAutoRequest(headerRequest);
            }
            if (showsCounts()) {
                countRequests = new PacketRequest[COUNT_CODES.length];
                for (int i = 0; i < COUNT_CODES.length; i++) {
                    PacketWriter writer = new PacketWriter(COUNT_REQUEST);
                    writer.writeString(COUNT_CODES[i]);
                    countRequests[i] = new PacketRequest(writer);
                    registRequestListener(countRequests[i]);
                    setAutoRequest(countRequests[i]);
                }
            }
        }
        for (PacketRequest request : listRequests) {
            sendRequest(request);
        }
        if (headerRequest != null) {
            sendRequest(headerRequest);
        }
        for (int i = 0; countRequests != null && i < countRequests.length; i++) {
            sendRequest(countRequests[i]);
        }
        afterSendRequest();
    }

    /** The fields (Stock2955Vo's mask bits) list key asks for beyond the base ones: none. */
    protected int fieldMask(int key) {
        return 0;
    }

    /** Whether the page's indexes hold those whose rising, flat and falling numbers the row shows. */
    private boolean showsCounts() {
        return headerCodes != null && headerCodes.containsAll(Arrays.asList(COUNT_CODES));
    }

    /** Keeps index i's numbers (2206: rising, flat, falling) and shows those of both indexes. */
    private void showCounts(int i, Response response) {
        ResponsePacket.ResponseBody body = response instanceof ResponsePacket ? ((ResponsePacket) response).body : null;
        if (body == null || body.data == null || body.funcId != COUNT_REQUEST) {
            return;
        }
        PacketReader reader = new PacketReader(body.data);
        for (int k = 0; k < 3; k++) {
            counts[i][k] = reader.readUnsignedShort();
        }
        reader.close();
        int[] ids = {R.id.sz, R.id.pp, R.id.xd};
        for (int k = 0; k < 3 && headerView != null; k++) {
            ((TextView) headerView.findViewById(ids[k])).setText((counts[0][k] + counts[1][k]) + "家");
        }
    }

    /** The quote server's request (2955) of the rows of the codes sent. */
    public static PacketRequest codesRequest(Vector<String> codes) {
        PacketWriter writer = new PacketWriter(LIST_REQUEST);
        writer.writeShort(CODES_LIST);
        writer.writeShort(0);
        writer.writeStringVector(codes);
        return new PacketRequest(writer);
    }

    /** A reader of the rows of a 2955 answer; null where response is none. */
    public static PacketReader listReader(Response response) {
        if (!(response instanceof ResponsePacket)) {
            return null;
        }
        ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
        if (body == null || body.data == null || body.funcId != LIST_REQUEST) {
            return null;
        }
        return new PacketReader(body.data);
    }

    /** Before the page's requests go out: a page drops what it no longer waits for. */
    protected void beforeSendRequest() {
    }

    /** After the page's requests went out: they are asked again every refresh period. */
    protected void afterSendRequest() {
        startAutoRequests();
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        for (int i = 0; countRequests != null && i < countRequests.length; i++) {
            if (requestHandle == countRequests[i]) {
                showCounts(i, response);
                return;
            }
        }
        int key = -1;
        if (requestHandle == headerRequest && headerRequest != null) {
            key = titles.length;
        } else if (listRequests != null) {
            for (int i = 0; i < listRequests.length; i++) {
                if (listRequests[i] == requestHandle) {
                    key = i;
                }
            }
        }
        PacketReader reader = key < 0 ? null : listReader(response);
        if (reader == null) {
            return;
        }
        try {
            int id = reader.readUnsignedShort();
            int mask = reader.readUnsignedShort();
            reader.readUnsignedShort();
            int count = reader.readUnsignedShort();
            ArrayList<MarketStockVo> rows = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                MarketStockVo vo = new MarketStockVo();
                if (!vo.decode(reader, id, mask)) {
                    break;
                }
                vo.checkIsSelfStock();
                rows.add(vo);
            }
            handler.sendMessage(handler.obtainMessage(key, rows));
        } finally {
            reader.close();
        }
    }

    /** Drops the rows held and shows the empty page. */
    protected void clearData() {
        pageData.clear();
        refreshPage();
    }

    /** Shows the rows held now. */
    protected void refreshPage() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    /** Opens the whole list of section key (a page that has one). */
    public void openMarketList(int key) {
    }

    /** Opens the chart of row position of rows, with the rows to page through. */
    protected void openStock(ArrayList<MarketStockVo> rows, int position) {
        if (rows == null || position < 0 || position >= rows.size() || getActivity() == null) {
            return;
        }
        Vector<StockVo> stocks = new Vector<>();
        for (MarketStockVo row : rows) {
            stocks.add(new StockVo(row.getStockName(), row.getStockCode(), row.getType(), row.isLoanable()));
        }
        StockNavigator.openStock(getActivity(), stocks, position, null);
    }

    /** The sections: each list a title row, then its rows. */
    private final class SectionAdapter extends BaseAdapter {
        /** {key, row} of an item (row -1: the title), null outside. */
        int[] locate(int position) {
            int p = position;
            for (int key = 0; key < titles.length; key++) {
                if (p == 0) {
                    return new int[]{key, -1};
                }
                p--;
                int n = getListAdapter(key).getCount();
                if (p < n) {
                    return new int[]{key, p};
                }
                p -= n;
            }
            return null;
        }

        @Override
        public int getCount() {
            int n = titles.length;
            for (int key = 0; key < titles.length; key++) {
                n += getListAdapter(key).getCount();
            }
            return n;
        }

        @Override
        public Object getItem(int position) {
            return locate(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] item = locate(position);
            if (item[1] < 0) {
                TextView title = new TextView(getActivity());
                title.setText(titles[item[0]]);
                title.setPadding(24, 20, 24, 12);
                title.setTextColor(0xff3a80e8);
                return title;
            }
            return getListAdapter(item[0]).getView(item[1], null, parent);
        }
    }

    /** The index cells: name, latest price, change percent. */
    private final class IndexAdapter extends BaseAdapter {
        private ArrayList<MarketStockVo> rows() {
            ArrayList<MarketStockVo> rows = pageData.get(titles.length);
            return rows == null ? new ArrayList<MarketStockVo>() : rows;
        }

        @Override
        public int getCount() {
            return rows().size();
        }

        @Override
        public Object getItem(int position) {
            return rows().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MarketStockVo vo = rows().get(position);
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
            cell.setGravity(android.view.Gravity.CENTER);
            cell.setPadding(8, 16, 8, 16);
            String name = vo.getStockName();
            cell.setText(name + "\n" + vo.getZx() + "\n" + PriceFormatter.formatPercent(vo.getLatestPrice(), vo.getClosePrice()));
            cell.setTextColor(vo.getColor());
            return cell;
        }
    }
}
