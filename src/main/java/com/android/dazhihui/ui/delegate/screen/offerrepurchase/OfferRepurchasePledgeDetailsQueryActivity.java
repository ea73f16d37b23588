/*
 * Shows trade records as cards in a pull-to-refresh list. init loads column captions and keys from
 * dictionary "22033", drops "1036" and "1037" from the shown columns, and sends the "12210" trade
 * request. handleResponse turns each returned row into a map holding the full key set and appends
 * it to rows, which RecordAdapter renders. Pulling from the end requests again while startIndex is
 * below the server's total count. The header's refresh icon clears rows and starts over from the
 * first page, and every network outcome for the current request ends the pull indicator.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class OfferRepurchasePledgeDetailsQueryActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    protected DzhRefreshListView refreshList;
    /**
     * Captions shown in each card, index-aligned with keys, so removeColumn must drop the same
     * position from both.
     */
    private String[] labels;
    private String[] keys;
    /**
     * The columns as loaded from the dictionary, before any removal; handleResponse stores every
     * one of these keys in each row.
     */
    private String[] titleLabels;
    private String[] titleKeys;
    /**
     * Accumulates rows across pages; only the header refresh clears it, so each successful
     * response adds to what is already shown.
     */
    private ArrayList<Hashtable<String, String>> rows;
    private LayoutInflater inflater;
    private ListView listView;
    private RecordAdapter adapter;
    private TradeRequest2 request;
    private DzhHeader header;
    /**
     * Total record count read from field "1289" of the last successful response; the pull handler
     * compares startIndex against it.
     */
    int totalCount;
    int previousStart = 0;
    /**
     * Offset of the next page; the pull handler advances it and the header refresh resets it to 0.
     */
    protected int startIndex = 0;
    /**
     * The first page uses 20; the first pull lowers it to 10 for later pulls.
     */
    public int pageSize = 20;
    private String markName;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_cancel_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            markName = extras.getString("name_Mark", "");
        }
        rows = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        refreshList = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
        refreshList.setScrollingWhileRefreshingEnabled(true);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public final void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // With totalCount 45, successive pulls move startIndex from 0 to 20, then 30, 40
                // and 50. The first step is 20 because the addition uses pageSize before it drops
                // to 10. At 50 the check fails and the pull is just closed.
                if (startIndex < totalCount ) {
                    previousStart = startIndex;
                    startIndex += pageSize;
                    pageSize = 10;
                    requestData();
                } else {
                    // nothing more to load; end the pull shortly afterwards
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            refreshList.finishRefresh(true);
                        }
                    }, 100);
                }
            }
        });
        listView = refreshList.getRefreshableView();
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        // Index 0 holds the captions and index 1 the matching keys.
        String[][] loadedStrings = DictionaryLoader.loadDictionary("22033");
        labels = loadedStrings[0];
        keys = loadedStrings[1];
        // These aliases must be taken before removeColumn runs. removeColumn assigns new arrays to
        // labels and keys instead of editing them in place, so titleKeys keeps the full set.
        titleLabels = labels;
        titleKeys = keys;
        removeColumn("1036");
        removeColumn("1037");
        requestData();
    }

    /**
     * Removes the first column whose key equals columnName from both arrays at the same index, and
     * does nothing when either array is null or the key is absent. For keys {"a","1036","b"} the
     * result is {"a","b"}, with the caption at index 1 removed as well.
     */
    private void removeColumn(String columnName) {
        if (labels == null || keys == null) {
            return;
        }
        int index = -1;
        for (int idx = 0; idx < keys.length; ++idx) {
            if (keys[idx].equals(columnName)) {
                index = idx;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        List<String> arr = new ArrayList<String>();
        for (String label : this.labels) {
            arr.add(label);
        }
        List<String> arr2 = new ArrayList<String>();
        for (String key : this.keys) {
            arr2.add(key);
        }
        arr.remove(index);
        arr2.remove(index);
        this.labels = arr.toArray(new String[arr.size()]);
        this.keys = arr2.toArray(new String[arr2.size()]);
    }

    final void requestData() {
        // The packet is built from the "12210" function code alone; startIndex and pageSize are
        // not read in this method.
        TradeResult tResult = TradeSession.createRequest("12210");
        Packet2[] packet2Arrays = new Packet2[1];
        packet2Arrays[0] = new Packet2(tResult.getData());
        request = new TradeRequest2(packet2Arrays);
        // Each call replaces the request field, and the handlers compare against it, so only the
        // latest request's reply is processed.
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // The pull indicator is closed before any check, so it stops even for a failed or
        // unrelated response.
        refreshList.finishRefresh(true);
        Packet2 pkt = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(pkt, this) && requestHandle == request) {
            TradeResult tReslt = TradeResult.parse(pkt.payload);
            // On failure the message in field "21009" is shown and rows stay as they were.
            if (!tReslt.isSuccess()) {
                promptTrade(tReslt.getString("21009"));
                return;
            }
            totalCount = tReslt.getInt("1289");
            int rowCount = tReslt.getRowCount();
            // An empty page shows the no-record background and leaves rows already in the list
            // untouched.
            if (rowCount == 0) {
                listView.setBackgroundResource(R.drawable.norecord);
                return;
            }
            listView.setBackgroundColor(getResources().getColor(R.color.white));
            for (int i = 0; i < rowCount; ++i) {
                Hashtable<String, String> row = new Hashtable<>();
                // Every key in titleKeys is stored, so rows also hold "1036" and "1037" for the
                // card title even though removeColumn strips them from keys.
                for (int j = 0; j < titleKeys.length; ++j) {
                    row.put(titleKeys[j], Functions.nonNull(tReslt.getString(i, titleKeys[j])).trim());
                }
                rows.add(row);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        // Only the current request ends the pull here; other handles are left to the base class.
        if (requestHandle == request) {
            refreshList.finishRefresh(true);
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == request) {
            refreshList.finishRefresh(true);
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // A header tag of 0 closes the screen and 3 (the refresh icon) queries the first page
        // again. Every click returns false.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
            return false;
        } else if (((Integer) view.getTag()).intValue() == 3) {
            // Clearing and notifying before the new request empties the list at once. Resetting
            // startIndex and pageSize returns the pull handler to its first-page state.
            rows.clear();
            adapter.notifyDataSetChanged();
            startIndex = 0;
            pageSize = 20;
            requestData();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // markName comes from the "name_Mark" extra and stays null when the intent carries no
        // extras.
        headerConfig.title = markName;
        headerConfig.flags = 8232;
        headerConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // changeLookFace later uses this stored header.
        this.header = header;
    }

    final class RecordAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return rows.size();
        }

        @Override
        public final Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new card builds one caption and value pair per label, placing even indices in
            // showLayout1 and odd ones in showLayout2. With 5 labels, 0, 2 and 4 go to the first
            // and 1 and 3 to the second. Recycled views reuse the holder's arrays, which fit
            // because labels does not change after init.
            if (view == null) {
                view = inflater.inflate(R.layout.offerrepurchase_cancel_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title_tv);
                holder.showLayout1 = (LinearLayout) view.findViewById(R.id.ll_show1);
                holder.showLayout2 = (LinearLayout) view.findViewById(R.id.ll_show2);
                holder.sendButton = (Button) view.findViewById(R.id.send_btn);
                holder.title.setGravity(Gravity.LEFT);
                // This screen never shows the item layout's send button.
                holder.sendButton.setVisibility(View.GONE);
                View[] mViews = new View[labels.length];
                holder.nameViews = new TextView[mViews.length];
                holder.sourceViews = new TextView[mViews.length];
                for (int i = 0; i < mViews.length; ++i) {
                    mViews[i] = inflater.inflate(R.layout.info_query_item, null);
                    holder.nameViews[i] = (TextView) mViews[i].findViewById(R.id.tv_name);
                    holder.sourceViews[i] = (TextView) mViews[i].findViewById(R.id.tv_source);
                    if (i % 2 == 0) {
                        holder.showLayout1.addView(mViews[i]);
                    } else {
                        holder.showLayout2.addView(mViews[i]);
                    }
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Hashtable<String, String> resultTable = rows.get(position);
            holder.title.setGravity(Gravity.LEFT);
            // This reads "1037" and "1036" from the row map, which handleResponse fills from
            // titleKeys, so the title shows both values.
            holder.title.setText(resultTable.get("1037") + " " + resultTable.get("1036"));
            // Each caption gets a full-width colon appended. Values are looked up by the reduced
            // keys, so "1036" and "1037" appear only in the title.
            for (int j = 0; j < labels.length; ++j) {
                holder.nameViews[j].setText(labels[j] + "：");
                holder.sourceViews[j].setText(resultTable.get(keys[j]));
            }
            return view;
        }
    }

    final class ViewHolder {
        TextView title;
        LinearLayout showLayout1;
        LinearLayout showLayout2;
        Button sendButton;
        TextView[] nameViews;
        TextView[] sourceViews;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The theme change reaches the header only after the base class has handled it.
        header.changeLookFace();
    }

}
