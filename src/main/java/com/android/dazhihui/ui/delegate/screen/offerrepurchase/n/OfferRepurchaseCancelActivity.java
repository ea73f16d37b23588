/*
 * Shows the account's offer-repurchase orders that can still be cancelled, as a paged pull-up list
 * of expandable cards, and sends a cancel request for the card the user confirms. A query built
 * from TradeSession is sent at start-up, on pull-up, on header refresh and after each successful
 * cancel, and handleResponse tells the query reply from the cancel reply by comparing the handle
 * with the two stored request fields. The field labels and keys come from a loaded dictionary, and
 * each row becomes a Hashtable keyed by those keys. The adapter, the expand listener and the item
 * holders share the items list and the expandedRows set, which is keyed by row identity.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 要约中心－－要约式回购回购期撤单
 */
public class OfferRepurchaseCancelActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigListener {

    /** 下拉列表 */
    protected DzhRefreshListView refreshListView;
    /** 委托查询请求对象 */
    private TradeRequest2 queryRequest;
    /**
     * Field labels, index-aligned with keys; both are filled from the dictionary in init before
     * the first query, and the adapter needs them to size each card.
     */
    private String[] names;
    /**
     * The inner list of refreshListView; it is also used to show the no-record background.
     */
    private ListView listView;
    /**
     * Result column keys. Each parsed row holds one entry per key, and the adapter uses them again
     * to read values and to build the cancel confirmation.
     */
    private String[] keys;
    /** 数据条数 */
    int totalCount;
    /** 数据集合 */
    private ArrayList<Hashtable<String, String>> items;
    /**
     * The one adapter over items; it must be notified after items changes.
     */
    private OfferCancelAdapter adapter;
    /** 标题栏 */
    private DzhHeader header;
    /**
     * Built once in init and used by the adapter to inflate each card and each label/value pair.
     */
    private LayoutInflater inflater;
    /** 当前可查询条数 */
    public int pageSize = 20;
    /** 查询起始位置 */
    int startIndex = 0;
    /** 当前起始位置 */
    protected int currentCount = 0;
    /** 撤单 */
    TradeRequest2 cancelRequest;

    /** 要约撤单菜单标题 */
    private String title;

    /** 已展开的数据行 */
    private final Set<Hashtable<String, String>> expandedRows = Collections
            .newSetFromMap(new IdentityHashMap<Hashtable<String, String>, Boolean>());

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_cancel_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title", "");
        }
        items = new ArrayList<Hashtable<String, String>>();
        inflater = LayoutInflater.from(this);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        refreshListView = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling up at the end of the list triggers onRefresh, which loads the next page.
        refreshListView.setMode(Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging grows currentCount by 10 while it is below totalCount. For example, with
                // totalCount 35 and currentCount 20, a pull sets startIndex to 20 and currentCount
                // to 30, the next pull sets 30 and 40, and after that the else branch runs.
                if (currentCount < totalCount) {
                    pageSize = 10;
                    startIndex = currentCount;
                    currentCount = currentCount + pageSize;
                    sendQueryRequest();
                } else {
                    // With nothing left to load, the refresh indicator is closed after a short
                    // delay of 100 ms rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshListView.finishRefresh(true);
                        }
                    }, 100);
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        adapter = new OfferCancelAdapter();
        listView.setAdapter(adapter);
        // Row 0 holds the display names and row 1 the matching keys, so both arrays have one
        // element per column.
        String[][] dicArrays = DictionaryLoader.loadDictionary("12287");
        names = dicArrays[0];
        keys = dicArrays[1];
        // Called last, after the adapter, names and keys exist, because handleResponse and getView
        // rely on all three.
        sendQueryRequest();
    }

    /**
     * 查询委托请求
     */
    final void sendQueryRequest() {
        // Each call builds a new request object and stores it in queryRequest, so only the latest
        // query's reply is matched as a query in handleResponse.
        TradeResult result = TradeSession.createRequest("12286");
        /** 封装参数 */
        Packet2[] packet = { new Packet2(result.getData()) };
        queryRequest = new TradeRequest2(packet);
        registRequestListener(queryRequest);
        /** 发送请求 */
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
        super.handleResponse(requestHandle, baseResponse);
        // The refresh indicator is closed for every reply, whether it answers the query or the
        // cancel.
        refreshListView.finishRefresh(true);
        TradeResponse2 response = (TradeResponse2) baseResponse;
        Packet2 packet = response.packet;
        // Replies that fail the connection check are dropped without further handling.
        if (Packet2.checkConnected(packet, this)) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (requestHandle == queryRequest) {
                if (!result.isOk()) {
                    promptTrade(result.getValue("21009"));
                    return;
                }
                // The server-reported total count; the pull-up listener compares it with
                // currentCount to decide whether more pages exist.
                totalCount = result.getInt("1289");
                int nodeNum = result.getRowCount();
                // An empty reply shows the no-record background and returns, so items keeps
                // whatever it held before.
                if (nodeNum == 0) {
                    listView.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                // Each successful query reply replaces the whole list contents rather than
                // appending to it.
                items.clear();
                for (int i = 0; i < nodeNum; i++) {
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    for (int key = 0; key < keys.length; key++) {
                        // Every key gets an entry, and a missing column becomes an empty string
                        // after trimming, so getView never finds a key absent.
                        table.put(keys[key],
                                TradeSession.formatValue(keys[key],
                                        result.getString(i, keys[key], "").trim()));
                    }
                    items.add(table);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestHandle == cancelRequest) {
                if (result.isOk()) {
                    // On success the server's entrust number is shown, and the list is cleared and
                    // reloaded from the first page with the same counters the header refresh uses.
                    promptTrade("赎回成功,"+"委托编号为:"+result.getString(0, "1208", ""));
                    items.clear();
                    adapter.notifyDataSetChanged();
                    startIndex = 0;
                    pageSize = 20;
                    // currentCount is set to 20 here, as in the header refresh.
                    currentCount = 20;
                    sendQueryRequest();
                } else {
                    promptTrade(result.getValue("21009"));
                }
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        // Only a failed query has a refresh indicator to close; a failed cancel leaves the
        // indicator alone.
        if (requestHandle == queryRequest)
            refreshListView.finishRefresh(true);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == queryRequest)
            refreshListView.finishRefresh(true);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderClickListener#onHeaderClick(android.view.View)
     */
    @Override
    public final boolean onHeaderClick(View v) {
        // The header tags each button with its index. Tag 0 closes the screen and tag 3 reloads
        // the list from the start.
        int position = (Integer) v.getTag();
        switch (position) {
            case 0:
                finish();
                break;

            // Clearing items and notifying the adapter before the query empties the screen while
            // the reload is in flight, and it resets paging to a first page of 20.
            case 3:
                items.clear();
                adapter.notifyDataSetChanged();
                startIndex = 0;
                pageSize = 20;
                currentCount = 20;
                sendQueryRequest();
                break;

            default:
                break;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener#setupHeader(android.content.Context,
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig)
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = title;
        config.flags = 8232;
        config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        config.clickListener = this;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener#setHeader(com.android.dazhihui.ui.widget.DzhHeader)
     */
    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.changeLookFace();
    }

    /**
     * 伸缩模块
     */
    final class ExpandToggleListener implements View.OnClickListener {

        /** 当前项控件 */
        ItemHolder holder;
        /** 当前项下标 */
        int position;

        /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            if (holder.expanded) {
                holder.llGone.setVisibility(View.GONE);
                holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
                holder.expanded = false;
                // The row's Hashtable is stored by identity, so two rows with equal contents
                // expand independently. Rows built by a later reload are new objects, so they
                // start collapsed.
                expandedRows.remove(items.get(position));
            } else {
                holder.llGone.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
                holder.expanded = true;
                expandedRows.add(items.get(position));
            }
        }
    }

    /**
     * 数据适配器
     */
    final class OfferCancelAdapter extends BaseAdapter {
        /** 当前项控件 */
        ItemHolder holder;
        /** 伸缩模块 */
        ExpandToggleListener toggleListener;

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            final int pos = position;
            View itemView = contentView;
            if (itemView == null) {
                /** 主布局文件 */
                itemView = inflater.inflate(R.layout.offerrepurchase_cancel_item, null);
                holder = new ItemHolder();
                holder.titleView = (TextView) itemView.findViewById(R.id.title_tv);
                holder.llShow = (LinearLayout) itemView.findViewById(R.id.ll_show);
                holder.llShow1 = (LinearLayout) itemView.findViewById(R.id.ll_show1);
                holder.llShow2 = (LinearLayout) itemView.findViewById(R.id.ll_show2);
                holder.llGone = (LinearLayout) itemView.findViewById(R.id.ll_gone);
                holder.llGone1 = (LinearLayout) itemView.findViewById(R.id.ll_gone1);
                holder.llGone2 = (LinearLayout) itemView.findViewById(R.id.ll_gone2);
                holder.sendButton = (Button) itemView.findViewById(R.id.send_btn);
                holder.arrowView = (ImageView) itemView.findViewById(R.id.iv);
                /** itemView布局 */
                View[] views = new View[names.length];
                holder.nameViews = new TextView[names.length];
                holder.sourceViews = new TextView[names.length];
                for (int i = 0; i < views.length; i++) {
                    views[i] = inflater.inflate(R.layout.info_query_item, null);
                    holder.nameViews[i] = (TextView) views[i].findViewById(R.id.tv_name);
                    holder.sourceViews[i] = (TextView) views[i].findViewById(R.id.tv_source);
                    // The first four fields go to the always-visible area and the rest to the
                    // collapsible area, with even indexes in the first column and odd in the
                    // second. For example, with 7 names, 0 and 2 go to llShow1, 1 and 3 to
                    // llShow2, 4 and 6 to llGone1, and 5 to llGone2.
                    if (i < 4) {
                        if (i % 2 == 0)
                            holder.llShow1.addView(views[i]);
                        else
                            holder.llShow2.addView(views[i]);
                    } else {
                        if (i % 2 == 0)
                            holder.llGone1.addView(views[i]);
                        else
                            holder.llGone2.addView(views[i]);
                    }
                }
                // With four or fewer fields nothing is hidden, so the arrow is removed.
                if (names.length < 5)
                    holder.arrowView.setVisibility(View.GONE);
                else
                    holder.arrowView.setVisibility(View.VISIBLE);
                // Each new card gets its own listener. The same instance is attached to the arrow
                // and to both areas, so a tap on any of them toggles the card.
                toggleListener = new ExpandToggleListener();
                holder.arrowView.setOnClickListener(toggleListener);
                holder.llShow.setOnClickListener(toggleListener);
                holder.llGone.setOnClickListener(toggleListener);
                // The listener is stored under the arrow's view id, next to the holder in the
                // default tag, so a recycled card can get back its own listener.
                itemView.setTag(holder.arrowView.getId(), toggleListener);
                itemView.setTag(holder);
            } else {
                holder = (ItemHolder) itemView.getTag();
                // 复用视图时取回该视图自己的伸缩监听
                toggleListener = (ExpandToggleListener) itemView.getTag(holder.arrowView.getId());
            }
            // Expanded state is kept per data row, so a recycled view shows the open or closed
            // state of the row it now shows.
            holder.expanded = expandedRows.contains(items.get(position));
            if (holder.expanded) {
                holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
                holder.llGone.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
                holder.llGone.setVisibility(View.GONE);
            }
            final Hashtable<String, String> data = items.get(position);
            // The title joins the values under keys 1037 and 1036, and the field loop below skips
            // these two keys so they are not shown twice.
            holder.titleView.setText(data.get("1037") + " " + data.get("1036"));
            int index = 0;
            for (int i = 0; i < names.length; i++) {
                holder.nameViews[i].setVisibility(View.GONE);
                holder.sourceViews[i].setVisibility(View.GONE);
                // TextUtils.isEmpty on a non-empty literal is false, so the test reduces to
                // whether keys[i] equals 1037 or 1036; those fields take continue, which also
                // skips index++.
                if (!(TextUtils.isEmpty("1037") || !"1037".equals(keys[i]))
                        || !(TextUtils.isEmpty("1036") || !"1036".equals(keys[i]))) {
                    continue;
                } else if (index < names.length) {
                    holder.nameViews[index].setVisibility(View.VISIBLE);
                    holder.sourceViews[index].setVisibility(View.VISIBLE);
                    holder.nameViews[index].setText(names[i] + "：");
                    String formatted = TradeSession.formatValue(keys[i], data.get(keys[i]));
                    String text = Functions.safeString(formatted);
                    // Blank values are shown as "--" so that an empty slot still shows a value.
                    if (text.trim().equals("")) {
                        text = "--";
                    }
                    holder.sourceViews[index].setText(text);
                }
                // index advances only for fields that are displayed.
                index++;
            }
            // A new click listener is set on each bind so that it captures this row's data even
            // when the view is recycled.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogModel create = DialogModel.create();
                    for (int i = 0; i < keys.length; i++) {
                        create.add(names[i] + ":", TradeSession.formatValue(keys[i], data.get(keys[i])));
                    }
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle("撤单");
                    dialog.setListItems(create.getTableList());
                    dialog.content = "你确认吗？";
                    dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            // The cancel request carries the row's values under keys 1042 and
                            // 1800. Missing values are passed through Functions.safeString, and
                            // the request is stored in cancelRequest so that its reply is matched
                            // in handleResponse.
                            String stockCode = Functions.safeString(data.get("1042"));
                            String entrustNumber = Functions.safeString(data.get("1800"));
                            TradeResult result = TradeSession.createRequest("12288").set("1042", stockCode).set("1800",
                                    entrustNumber);
                            Packet2[] packet = { new Packet2(result.getData()) };
                            cancelRequest = new TradeRequest2(packet);
                            registRequestListener(cancelRequest);
                            sendRequest(cancelRequest, true);
                        }
                    });
                    dialog.setCancelButton(getString(R.string.cancel), null);
                    dialog.showIfAttached(OfferRepurchaseCancelActivity.this);
                }
            });
            // The adapter's shared holder and toggleListener fields are overwritten on every call,
            // so the listener's position and holder must be set here, after both have been
            // resolved for this view.
            toggleListener.position = pos;
            toggleListener.holder = holder;
            return itemView;
        }

    }

    /**
     * 数据显示模块
     */
    final class ItemHolder {
        /** 标题 */
        TextView titleView;
        /** 控件存放容器 */
        LinearLayout llShow, llShow1, llShow2, llGone, llGone1, llGone2;
        /** 属性名称 */
        TextView[] nameViews;
        /** 属性值 */
        TextView[] sourceViews;
        /** 撤单按钮 */
        Button sendButton;
        /** 是否展开 */
        boolean expanded;
        /** 箭头 */
        ImageView arrowView;
    }

}
