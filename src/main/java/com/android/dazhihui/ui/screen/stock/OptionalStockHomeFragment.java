/*
 * Every path that shows new data goes through requestQuotes: creation, refresh, onLoadingEnd,
 * being shown again, a group pick and handler message 1 all call it. It refills stocks from the
 * local self-stock list, drops the previous request, and sends one for the current codes, which
 * the base class then repeats each period. handleResponse swaps stocks for the decoded rows.
 * StockAdapter draws from stocks alone, and a row click copies stocks into a StockVo vector, so
 * the list, the adapter and the chart all see the same order. Only the answer to the current
 * request is read.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The market tab's self-stock page (自选): the user's self-selected stocks with their quotes from
 * the quote server (2955, the rows of the codes sent), asked again every refresh period; on
 * message 1 of handler and when its host shows it (onLoadingEnd, or the market tab shown again) the
 * list is read again, so a stock added or deleted meanwhile shows or goes. A row opens the stock's chart.
 */
public class OptionalStockHomeFragment extends BaseFragment {
    /**
     * Null until onCreateView, so requestQuotes and handleResponse touch its refresh note only
     * when it is set.
     */
    public StockListView listView;
    /** With grouping on: the selected group's name above the list; a tap opens the group list (SelfGroupClickListener). */
    public TextView selfGroupView;
    public String selectedGroupId;
    /**
     * The request now being repeated. Answers on any other handle are ignored, and it is removed
     * before a new one replaces it.
     */
    private PacketRequest request;
    /**
     * The rows shown. They are first the local stocks (codes and names), so the list updates at
     * once, and then the decoded rows of each answer.
     */
    private final ArrayList<SelfStock> stocks = new ArrayList<>();
    private final StockAdapter adapter = new StockAdapter();

    /**
     * Bound to the main looper so requestQuotes, which changes the adapter's data, runs on the UI
     * thread whichever thread posts the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message is ignored.
            if (msg.what == 1) {
                requestQuotes();
            }
        }
    };

    /** The list of the page; while it refreshes its foot says so. */
    public static class StockListView extends ListView {
        /**
         * Added with selectable false and not counted by the adapter, so positions 0 to count-1
         * are the stocks and a tap on it gives no item click.
         */
        private final TextView footer;

        public StockListView(Context context) {
            super(context);
            footer = new TextView(context);
            footer.setText(R.string.market_refreshing);
            footer.setPadding(24, 16, 24, 16);
            footer.setVisibility(View.GONE);
            addFooterView(footer, null, false);
        }

        /** Shows (true) or hides the refreshing note at the list's foot. */
        public void setMoreRefresh(boolean refreshing) {
            footer.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new StockListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Built from stocks at click time, in the list's order, so the chart opens on the
                // tapped stock and has its neighbours to page through.
                Vector<StockVo> list = new Vector<>();
                for (SelfStock s : stocks) {
                    list.add(new StockVo(s.getStockName(), s.getStockCode(), s.getType(), s.isLoan()));
                }
                // Guards a position outside the rows, such as one after the last stock.
                if (position >= 0 && position < list.size()) {
                    StockNavigator.openStock(getActivity(), list, position, null);
                }
            }
        });
        // Without grouping the list alone is the view and selfGroupView stays null, which
        // setActivityCallback checks for.
        if (!AppConfig.isSelfGrouping()) {
            return listView;
        }
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        selfGroupView = new TextView(getActivity());
        selfGroupView.setPadding(24, 16, 24, 16);
        selfGroupView.setTextColor(PriceFormatter.equalColor());
        selfGroupView.setText(SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupName());
        selfGroupView.setOnClickListener(new SelfGroupClickListener(this));
        page.addView(selfGroupView);
        page.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    /** A group was picked: its name and stocks are shown. */
    void refreshSelfGroup() {
        // The manager's selected group is read again, for the name here and for the rows in
        // requestQuotes, so both change together.
        selfGroupView.setText(SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupName());
        requestQuotes();
    }

    @Override
    public void setActivityCallback(com.android.dazhihui.ui.screen.LookFace look) {
        super.setActivityCallback(look);
        // Null when grouping is off or before the view is made.
        if (selfGroupView != null) {
            selfGroupView.setTextColor(PriceFormatter.equalColor()); // the group's name in the look's colour
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load. The view exists by this point, so the refreshing note can show.
        requestQuotes();
    }

    @Override
    public void refresh() {
        requestQuotes();
    }

    @Override
    public void onLoadingEnd() {
        requestQuotes();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on being shown again is the list reread, picking up stocks added or deleted
        // meanwhile.
        if (!hidden) {
            requestQuotes();
        }
    }

    /**
     * Rereads the self stocks and restarts the repeating quotes request for their codes.
     */
    private void requestQuotes() {
        Vector<String> codes = new Vector<>();
        // Refilled from the source every time, so a stock deleted since the last call is gone
        // before any answer arrives.
        stocks.clear();
        // With grouping on, the selected group's stocks are used; otherwise the whole self-stock
        // list is used.
        for (SelfStock s : AppConfig.isSelfGrouping() ? SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupStocks()
                : SelfSelectedStockManager.getInstance().getSelfStockVector()) {
            stocks.add(s);
            codes.add(s.getStockCode());
        }
        adapter.notifyDataSetChanged();
        // The last list's request is dropped: an answer to it still on its way (a stock just deleted) is not shown.
        if (request != null) {
            removeRequest(request);
            request = null;
        }
        // An empty list sends nothing. The old request was already removed above, so no repeat
        // keeps asking for stocks no longer held.
        if (codes.isEmpty()) {
            return;
        }
        if (listView != null) {
            listView.setMoreRefresh(true);
        }
        // Registered, set as the auto request, then sent once at once; the repeats follow at the
        // period.
        request = MarketBaseFragment.codesRequest(codes);
        registRequestListener(request);
        setAutoRequest(request);
        // The period is in seconds and at least 1: a refreshPeriod of 0 gives 1000 ms, and 5 gives
        // 5000 ms.
        setAutoRequestPeriod(Math.max(AppState.getInstance().refreshPeriod, 1) * 1000L);
        sendRequest(request);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // A stale handle is not read at all. listReader gives null for a response it cannot read,
        // and both cases end here.
        PacketReader reader = requestHandle != request ? null : MarketBaseFragment.listReader(response);
        if (reader == null) {
            return;
        }
        try {
            // type and mask tell decode which fields each row carries; the third short is skipped.
            int type = reader.readUnsignedShort();
            int mask = reader.readUnsignedShort();
            reader.readUnsignedShort();
            // count rows follow. With count 3 and decode failing on the second row, only the first
            // row is kept.
            int count = reader.readUnsignedShort();
            ArrayList<SelfStock> rows = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                SelfStock stock = new SelfStock();
                if (!stock.decode(reader, type, mask)) {
                    break;
                }
                rows.add(stock);
            }
            // stocks is replaced only after the loop, so a read that throws leaves the earlier
            // rows shown while finally closes the reader.
            stocks.clear();
            stocks.addAll(rows);
        } finally {
            reader.close();
        }
        // The note is cleared only when an answer has been read.
        if (listView != null) {
            listView.setMoreRefresh(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads stocks directly; each change to it is followed by notifyDataSetChanged.
     */
    private final class StockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews, reused when the list hands one back.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
            row.setPadding(24, 16, 24, 16);
            SelfStock s = stocks.get(position);
            // the latest price and the change beside their names, as the chart page's lines read
            row.setText(s.getStockName() + "  " + s.getStockCode() + "  最新 "
                    + PriceFormatter.formatPrice(s.getLatestPrice(), s.getDecLen()) + "  涨幅 "
                    + PriceFormatter.formatPercent(s.getLatestPrice(), s.getClosePrice()));
            // The colour comes from the latest price against the close price, the same two prices
            // formatPercent compares.
            row.setTextColor(PriceFormatter.getPriceColor(s.getLatestPrice(), s.getClosePrice()));
            return row;
        }
    }
}
