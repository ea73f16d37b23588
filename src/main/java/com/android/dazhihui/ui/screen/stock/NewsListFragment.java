package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One page of a news channel: reads the channel's JSON list from its url over HTTP and shows the
 * titles. Also keeps, for the whole app run, which news ids were read and which advert rows were
 * closed, so every news list greys read titles and hides closed adverts.
 */
public class NewsListFragment extends BaseFragment {
    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";
    private static final String KEY_NAME = "name";
    private static final String KEY_SHOW_HEADER = "showHeader";
    private static final String KEY_SHOW_SELF = "showSelf";

    private static final Set<String> lookedIds = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<Integer> closedAdverts = Collections.synchronizedSet(new HashSet<Integer>());

    /** Position of this page in its pager. */
    public int pageIndex;
    /** Id counted when the page is shown (0: none). */
    public int statisticsId;
    /** Id of the screen that holds this page. */
    public int screenId;
    /** Set when the user reselects the tab: the list is loaded again when the page shows. */
    public boolean pendingRefresh;
    public View rootView;

    private int type;
    private String url;
    private String name;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<String> urls = new ArrayList<String>();
    /** Each row's news page and title, opened in the news detail screen when the row is clicked. */
    private final List<String> links = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();
    private ParamRequest listRequest;

    public static NewsListFragment newInstance(int type, String url, String name, boolean showHeader, boolean showSelf) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_URL, url);
        args.putString(KEY_NAME, name);
        args.putBoolean(KEY_SHOW_HEADER, showHeader);
        args.putBoolean(KEY_SHOW_SELF, showSelf);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean hasLooked(String id) {
        return id != null && lookedIds.contains(id);
    }

    public static void markLooked(String id) {
        if (id != null) {
            lookedIds.add(id);
        }
    }

    /** The advert with this code was closed by the user: lists leave it out from now on. */
    public static void closeAdvert(int code) {
        closedAdverts.add(code);
    }

    public static boolean isAdvertClosed(int code) {
        return closedAdverts.contains(code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getInt(KEY_TYPE);
            this.url = args.getString(KEY_URL);
            this.name = args.getString(KEY_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.listView = new ListView(getActivity());
        this.adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < NewsListFragment.this.urls.size()) {
                    markLooked(NewsListFragment.this.urls.get(position));
                    NewsDetailInfo.startNewsDetail(getActivity(), NewsListFragment.this.links.get(position),
                            NewsListFragment.this.urls.get(position), NewsListFragment.this.titles.get(position),
                            NewsListFragment.this.name, "", "", "");
                }
            }
        });
        this.rootView = this.listView;
        loadList();
        return this.rootView;
    }

    /** Asks the channel's url for its list (only a web address can be asked). */
    private void loadList() {
        if (this.url == null || !this.url.startsWith("http")) {
            return;
        }
        ParamRequest request = new ParamRequest();
        request.path = this.url;
        this.listRequest = request;
        this.requestAdapter.sendRequest(request);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        if (request != this.listRequest || !(response instanceof RawResponse)
                || ((RawResponse) response).data == null) {
            return;
        }
        JsonArray items;
        try {
            items = findList(JsonParser.parseString(new String(((RawResponse) response).data, "UTF-8")));
        } catch (Exception e) {
            items = null;
        }
        if (items == null || this.adapter == null) {
            return;
        }
        List<String> titles = new ArrayList<String>();
        this.urls.clear();
        this.links.clear();
        this.titles.clear();
        for (JsonElement e : items) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            if (o.has("title") && o.get("title").isJsonPrimitive()) {
                titles.add(o.get("title").getAsString());
                this.urls.add(o.has("id") ? o.get("id").getAsString() : (o.has("url") ? o.get("url").getAsString() : null));
                this.links.add(o.has("url") ? o.get("url").getAsString() : null);
                this.titles.add(o.get("title").getAsString());
            }
        }
        this.adapter.clear();
        this.adapter.addAll(titles);
        onLoadingEnd();
    }

    /**
     * The list of a reply: the first array, the reply itself or one in it, that is empty or holds
     * titled items (a bulletin reply wraps its list: [{"header": ..., "data": [...]}]).
     */
    private static JsonArray findList(JsonElement e) {
        if (e == null) {
            return null;
        }
        if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (JsonElement item : array) {
                if (item.isJsonObject() && item.getAsJsonObject().has("title")) {
                    return array;
                }
            }
            for (JsonElement item : array) {
                JsonArray found = findList(item);
                if (found != null) {
                    return found;
                }
            }
            return array.size() == 0 ? array : null;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonArray found = findList(entry.getValue());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && this.pendingRefresh) {
            this.pendingRefresh = false;
            loadList();
        }
    }

    @Override
    public void refresh() {
        loadList();
    }

    @Override
    public void onLoadingEnd() {
        super.onLoadingEnd();
    }

    @Override
    public void onDestroyView() {
        if (this.listRequest != null) {
            this.requestAdapter.removeRequest(this.listRequest);
            this.listRequest = null;
        }
        super.onDestroyView();
    }
}
