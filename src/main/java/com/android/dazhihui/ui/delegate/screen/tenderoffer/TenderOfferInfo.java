/*
 * Fragment that sends one query when a trade session is logged in and shows the returned rows as
 * an expandable, searchable list. handleResponse drops rows according to the configured offer type
 * and formats each column through TradeSession. It then hands the OfferItem list to
 * OfferListAdapter, whose captions come from a loaded dictionary. Each row shows its first two
 * values as a title and the rest as name/value lines, with the expanded state kept on the
 * OfferItem. Typing in the search box filters by offer name, and scrolling the list hides the
 * keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class TenderOfferInfo extends DelegateBaseFragment {
    private View fragmentView;
    /**
     * Stays null until the first non-empty successful response, so text typed before then filters
     * nothing.
     */
    OfferListAdapter adapter;
    EditText searchInput;
    ImageView clearButton;
    private ListView listView;
    /**
     * Kept so handleResponse can tell the reply to this query apart from other responses.
     */
    private TradeRequest2 queryRequest = null;
    private RelativeLayout searchLayout;

    /**
     * items is the list currently shown. tempItems holds the full unfiltered list once the filter
     * first runs, and lock guards the copies the filter makes from it.
     */
    final class OfferListAdapter extends BaseAdapter implements Filterable {
        final String[] columnNames;
        private OfferFilter filter;
        /**
         * These three fields are scratch state overwritten by every getView call, so they are only
         * meaningful during that call.
         */
        ItemViewHolder holder;
        private final Object lock = new Object();
        private LayoutInflater inflater;
        List<OfferItem> items = new ArrayList();
        private List<OfferItem> tempItems = null;
        OfferItem currentItem;
        ExpandClickListener clickListener;

        public OfferListAdapter(String[] columnNames2) {
            this.columnNames = columnNames2;
            inflater = LayoutInflater.from(TenderOfferInfo.this.getActivity());
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            // Row views are built only when the list has none to recycle; a recycled view brings
            // its holder and listener back through its tags.
            if (view == null) {
                view = inflater.inflate(R.layout.trade_tender_offer_info_item_layout, null);
                holder = new ItemViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_1);
                holder.valueView = (TextView) view.findViewById(R.id.tv_2);
                holder.arrowIcon = (ImageView) view.findViewById(R.id.iv);

                clickListener = new ExpandClickListener();
                holder.arrowIcon.setOnClickListener(clickListener);
                // The listener is stored under the icon's id as tag key, so a recycled view can
                // return the same listener later in the else branch.
                view.setTag(holder.arrowIcon.getId(), clickListener);

                holder.showContainer = (LinearLayout) view.findViewById(R.id.ll_show);
                holder.hideContainer = (LinearLayout) view.findViewById(R.id.ll_gone);

                // The first two columns go to the title views, the rest to name/value rows
                View[] views = new View[(columnNames.length - 2)];
                // Requires at least two column names, otherwise these array sizes are negative.
                holder.nameViews = new TextView[(columnNames.length - 2)];
                holder.sourceViews = new TextView[(columnNames.length - 2)];
                for (int i = 0; i < views.length; i++) {
                    views[i] = inflater.inflate(R.layout.trade_tender_offer_info_text_layout, null);
                    holder.nameViews[i] = (TextView) views[i].findViewById(R.id.tv_name);
                    holder.sourceViews[i] = (TextView) views[i].findViewById(R.id.tv_source);
                    // Five rows are always visible, the others only when expanded
                    if (i <= 4) {
                        holder.showContainer.addView(views[i]);
                    } else {
                        holder.hideContainer.addView(views[i]);
                    }
                }

                // Two title columns plus five always-visible rows make seven, so only longer
                // headers have hidden rows. For example, nine names give seven detail rows:
                // indices 0 to 4 are shown, 5 and 6 are hidden, and the arrow appears.
                if (columnNames.length <= 7) {
                    holder.arrowIcon.setVisibility(View.GONE);
                } else {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
                clickListener = (ExpandClickListener) view.getTag(holder.arrowIcon.getId());
            }

            currentItem = items.get(position);
            // The expanded flag lives on the item, not the view, so a recycled view is redrawn in
            // the state of the item it now shows.
            if (currentItem.expanded) {
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                holder.hideContainer.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                holder.hideContainer.setVisibility(View.GONE);
            }

            holder.titleView.setText(currentItem.values[0]);
            holder.valueView.setText(currentItem.values[1]);
            // Each item's values must hold at least as many entries as columnNames, since value i
            // + 2 is read for every caption after the first two.
            for (int i = 0; i < columnNames.length - 2; i++) {
                holder.nameViews[i].setText(columnNames[i + 2]);
                holder.sourceViews[i].setText(currentItem.values[i + 2]);
            }
            // The listener belongs to the view, which may now show a different position, so it is
            // repointed at this row on every bind.
            clickListener.position = position;
            clickListener.holder = holder;

            return view;
        }

        @Override
        public final Filter getFilter() {
            // Created once and reused, so every search goes through the same filter and snapshot.
            if (filter == null) {
                filter = new OfferFilter((byte) 0);
            }
            return filter;
        }

        final class ExpandClickListener implements View.OnClickListener {
            ItemViewHolder holder;
            int position;

            ExpandClickListener() {
            }

            @Override
            public final void onClick(View v) {
                // Flips the item's flag and updates the views directly, without notifying the
                // adapter. The flag is what keeps later rebinds consistent.
                if (items.get(position).expanded) {
                    holder.hideContainer.setVisibility(View.GONE);
                    holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                    items.get(position).expanded = false;
                    return;
                }
                holder.hideContainer.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                items.get(position).expanded = true;
            }
        }

        private final class OfferFilter extends Filter {
            private OfferFilter() {
            }

            OfferFilter(byte b) {
            	this();
            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // The first filter run snapshots the full list. Later runs always search this
                // snapshot, so narrowing a search never loses items that an earlier, longer query
                // removed.
                if (OfferListAdapter.this.tempItems == null) {
                    synchronized (OfferListAdapter.this.lock) {
                    	OfferListAdapter.this.tempItems = new ArrayList(OfferListAdapter.this.items);
                    }
                }
                // An empty query returns a copy of the whole snapshot, which is how clearing the
                // search box restores every row.
                if (constraint == null || constraint.length() == 0) {
                    synchronized (OfferListAdapter.this.lock) {
                        ArrayList list = new ArrayList(OfferListAdapter.this.tempItems);
                        result.values = list;
                        result.count = list.size();
                    }
                } else {
                    // Matching ignores case because both the query and each offer name are
                    // lowercased.
                    String prefixString = constraint.toString().toLowerCase();
                    List allValues = null;
                    synchronized (OfferListAdapter.this.lock) {
                        allValues = new ArrayList(OfferListAdapter.this.tempItems);
                    }
                    int count = allValues.size();
                    List newValues = new ArrayList();
                    for (int i = 0; i < count; i++) {
                        OfferItem value = (OfferItem) allValues.get(i);
                        String valueText = value.offerName.toLowerCase();
                        // Matches when the query appears anywhere in the name. For example, "de"
                        // matches "Abc Def" through the substring test alone.
                        if (valueText.startsWith(prefixString) || valueText.indexOf(prefixString.toString()) != -1) {
                            newValues.add(value);
                        } else {
                            // Otherwise the name is split on single spaces, and the item is kept
                            // if any word starts with the query.
                            String[] words = valueText.split(" ");
                            int wordCount = words.length;
                            int k = 0;
                            while (true) {
                                if (k >= wordCount) {
                                    break;
                                } else if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                } else {
                                    k++;
                                }
                            }
                        }
                    }
                    result.values = newValues;
                    result.count = newValues.size();
                }
                return result;
            }

            @Override
            @SuppressWarnings({ "unchecked", "rawtypes" })
			protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, replacing the shown list with the
                // filtered one; tempItems keeps the full list.
                items = (List) results.values;
                // A result with no matches invalidates the data set instead of reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * values holds one formatted entry per dictionary column id, in that order. offerName is read
     * only by the filter.
     */
    final class OfferItem {
        boolean expanded;
        String offerName;
        String[] values;

        public OfferItem(String[] values2) {
            this.values = values2;
            this.expanded = false;
        }
    }

    static final class ItemViewHolder {
        ImageView arrowIcon;
        LinearLayout hideContainer;
        TextView[] nameViews;
        TextView[] sourceViews;
        TextView titleView;
        LinearLayout showContainer;
        TextView valueView;

        ItemViewHolder() {
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.trade_tender_offer_info_layout, container, false);
		listView = (ListView) fragmentView.findViewById(R.id.lv);
		searchLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_search);
		searchInput = (EditText) fragmentView.findViewById(R.id.et_search);
		clearButton = (ImageView) fragmentView.findViewById(R.id.img_clear);
		// The query is sent only for a logged-in session; otherwise the list stays empty and no
		// response arrives.
		if (TradeSession.isLoggedIn()){
			TradeResult result = TradeSession.newRequest("12338").setField("1036", "");
			Packet2[] packets = {new Packet2(result.toBytes())};
			// The request keeps the built TradeResult in requestData alongside its encoded packet.
			queryRequest = new TradeRequest2(packets);
			queryRequest.requestData = result;
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
		// Touch scrolling and flinging both close the soft keyboard if a view has focus. The idle
		// state does nothing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState){
				switch (scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
						View focus = TenderOfferInfo.this.getActivity().getCurrentFocus();
						if (focus != null) {
							((InputMethodManager) TenderOfferInfo.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						break;
					}
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
						InputMethodManager imm = (InputMethodManager) TenderOfferInfo.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						View focus = TenderOfferInfo.this.getActivity().getCurrentFocus();
						if (focus != null) {
							imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						break;
					}
				}
			}
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount){
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable editable){
			}
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count,
					int after){
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count){
				// Each keystroke reruns the filter once the adapter exists. Setting the text to
				// empty through the clear button also lands here and restores the full list.
				if (adapter != null){
					adapter.getFilter().filter(s);
				}
				// The clear button is shown only while the box holds text.
				if (s.length() > 0){
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v){
				searchInput.setText("");
			}
		});
		return fragmentView;
	}

    @Override
    public void handleResponse(RequestHandle baseRequest, Response baseResponse) {
        // The base class handles the response first; the rest runs only for a non-null response.
        super.handleResponse(baseRequest, baseResponse);
        if (baseResponse != null) {
            TradeResponse2 response = (TradeResponse2) baseResponse;
            Packet2 packet = response.packet;
            // The connection check runs before parsing, and its result plus the request identity
            // decide whether the parsed rows are used.
            boolean success = Packet2.checkConnected(packet, getActivity());
            TradeResult result = TradeResult.parse(packet.payload);
            if (success && baseRequest == queryRequest) {
                if (!result.isSuccess()) {
                    // A failed query shows the server's message taken from field "21009".
                    showMessage(result.getField("21009"));
                } else if (result.getRowCount() > 0) {
                    // The search box appears only once there are rows to search.
                    searchLayout.setVisibility(View.VISIBLE);
                    // Row 0 of the dictionary gives the captions and row 1 the matching field ids.
                    // Both must be present or the response is ignored.
                    String[][] captions = DictionaryLoader.loadDictionary("12339");
                    String[] columnNames = captions[0];
                    String[] columnIds = captions[1];
                    if (columnNames != null && columnIds != null) {
                        List<OfferItem> listItems = new ArrayList<>();
                        for (int i = 0; i < result.getRowCount(); i++) {
                            String subType = Functions.normalize(result.getRowField(i, "1021"));
                            // Skip offers whose kind does not match the configured offer type
                            if ((AppConfig.getTenderOfferType().intValue() != 3 || !OfferTypeChecks.isKindTwo(subType)) && (AppConfig.getTenderOfferType().intValue() != 2 || !OfferTypeChecks.isKindOne(subType))) {
                                String[] values = new String[columnIds.length];
                                for (int j = 0; j < columnIds.length; j++) {
                                    values[j] = Functions.normalize(result.getRowField(i, columnIds[j]));
                                    String value = TradeSession.formatValue(columnIds[j], values[j]);
                                    values[j] = value;
                                }
                                // The offer name is read separately because the filter matches on
                                // it, whatever columns the dictionary shows.
                                String itemName = Functions.normalize(result.getRowField(i, "1036"));
                                OfferItem item = new OfferItem(values);
                                item.offerName = itemName;
                                listItems.add(item);
                            }
                        }
                        // The adapter is built once, so the captions from the first response are
                        // kept for later responses.
                        if (adapter == null) {
                            adapter = new OfferListAdapter(columnNames);
                        }
                        // setAdapter is called only when needed, so a repeat response does not
                        // reset the list's adapter.
                        if (listView.getAdapter() != adapter) {
                            listView.setAdapter(adapter);
                        }
                        // The old snapshot is dropped with the items so a later filter searches
                        // the new data.
                        adapter.tempItems = null;
                        adapter.items = listItems;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty but successful result tells the user that no tender offer
                    // information was found.
                    showMessage("抱歉，未查询到要约收购信息。");
                }
            }
        }
    }

	@Override
    public void netException(RequestHandle request, Exception e) {
        super.netException(request, e);
        // A network error shows a generic retry message after base handling.
        showMessage("网络请求异常，请稍候再试。");
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        super.handleTimeout(request);
        // A timeout likewise shows a retry message after base handling.
        showMessage("网络请求超时，请稍候再试。");
    }
}
