/*
 * Builds a stock home screen from a function-grid configuration, an advert carousel and news
 * columns. initData replays any cached configuration JSON, then requests a fresh copy, the cached
 * adverts and the news feed. The configuration response passes through handleResponse,
 * parseFunctionJson and saveFunctionItems, which merge the default functions with the user's saved
 * list and fill the grid. The same configuration picks how news is shown: as JSON rendered by
 * parseNewsJson, or as a page in a web view. The loading flag, newsUrl and newsType let
 * pull-to-refresh and resume repeat whichever step has not finished.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.NewsManager;
import com.android.dazhihui.R;
import com.android.dazhihui.app.AppSettings;
import com.android.dazhihui.app.FileCache;
import com.android.dazhihui.app.StockUtils;
import com.android.dazhihui.app.UserDataStore;
import com.android.dazhihui.network.SessionManager;
import com.android.dazhihui.network.net.BaseRequest;
import com.android.dazhihui.network.net.BaseResponse;
import com.android.dazhihui.network.net.BinaryResponse;
import com.android.dazhihui.network.net.HttpRequest;
import com.android.dazhihui.storage.account.AccountData;
import com.android.dazhihui.ui.delegate.model.QueryBuilder;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.screen.ActivityEvent;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.widget.ClickHandler;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.HeaderActionListener;
import com.android.dazhihui.ui.widget.HeaderConfig;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.ThemeListener;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.CustomGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends AdvertBaseFragment implements HeaderActionListener, ClickHandler, ThemeListener {
    private AdAdapter adAdapter;
    RelativeLayout adLayout;
    ViewFlow adFlow;
    private HttpRequest adRequest;
    private DzhHeader header;
    private MyWebVeiw newsWebView;
    private HttpRequest newsRequest;
    /**
     * True from the start of initData until parseFunctionJson completes, so a configuration that
     * failed to parse leaves it set and lets reloadIfNeeded retry.
     */
    private boolean loading = false;
    private View divider;
    /**
     * Taken from newsMap.type in the configuration: 1 fetches news JSON from newsUrl, 2 loads
     * newsUrl in a web view, and any other value shows nothing.
     */
    private int newsType;
    List<SectionItem> sectionItems = new ArrayList<>();
    private CustomGroup gridLayout;
    DzhRefreshLayout refreshLayout;
    private View rootView;
    private LinearLayout newsContainer;
    /**
     * One adapter per entry of newsList, in the same order as the HomeNewsItemView children added
     * to newsContainer.
     */
    private NewsAdapter[] newsAdapters;
    private LinearLayout contentLayout;
    /**
     * Set by d(...), after which every reloadIfNeeded call rebuilds the function grid from the
     * stored user list.
     */
    private boolean needsRefresh = false;

    ArrayList<FunctionItemInfo> functionItems = new ArrayList();
    private String newsUrl;
    /**
     * Maps a configuration version string to the raw data JSON for that version; handleResponse
     * leaves at most one entry, and the map is persisted to /defaultFunctionDate.txt.
     */
    private Map<String, String> cachedResponses = new LinkedHashMap();
    /**
     * Key under which the advert response is saved, so each day's save replaces the previous entry
     * in /homeAdvertisingAddress.txt.
     */
    private String todayDate = null;
    private ArrayList<JpNewsVo> newsList = new ArrayList();

    /**
     * Parses the cached configuration before any request is sent, so the grid fills at once and
     * the later response can be skipped when its version matches.
     */
    private void initData() {
        // 功能信息
        todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        loading = true;
        // A missing file gives null, and then only the network requests below run.
        LinkedHashMap<String, String> temp = (LinkedHashMap) FileCache.read(j(),"/defaultFunctionDate.txt");
        if (temp != null) {
            cachedResponses.clear();
            cachedResponses.putAll(temp);
            Iterator iterator = cachedResponses.keySet().iterator();

            while (iterator.hasNext()) {
                String date = (String) iterator.next();

                try {
                    JSONObject response = new JSONObject((String) cachedResponses.get(date));
                    parseFunctionJson(response);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        requestDefaultFunctions();
        loadAdvert();
        requestJpNews();
    }

    private void requestDefaultFunctions() {
        requestUrl(AppSettings.getDefaultFunctionUrl());

    }

    /**
     * Rebuilds functionItems from the user's saved list and the default map, whose keys are funid
     * + funname. With a non-empty saved list, each default replaces the saved item with the same
     * funid or is appended, and the result is saved back. With an empty or missing list, only the
     * defaults are saved. When the default map is empty, nothing is saved.
     */
    private void mergeUserFunctions() {
        functionItems.clear();
        // The stored list replaces the one just cleared; if the store returns null an empty list
        // is used instead.
        functionItems = (ArrayList) UserDataStore.getInstance(j()).getList("USER_SELF_DATE", FunctionItemInfo.class);
        if (functionItems == null) {
            functionItems = new ArrayList();
        }
        FunctionItemInfo item;
        String key;
        // An empty saved list is treated like no saved list, so it is rebuilt from the defaults
        // alone.
        if(functionItems != null && functionItems.size()>0) {
            // With no defaults the saved list is kept as read, and its removable flags are not
            // recomputed.
            if (AppConfig.getInstance().getDefaultFunctions().size() > 0) {
                Iterator iterator = AppConfig.getInstance().getDefaultFunctions().keySet().iterator();

                while(iterator.hasNext()) {
                    String K = (String)iterator.next();
                    item = (FunctionItemInfo) AppConfig.getInstance().getDefaultFunctions().get(K);
                    item.setRemovable(false);
                    boolean found = false;

                    // Replace the user's entry with the same id, otherwise append the default one
                    for(int index = 0; index < functionItems.size(); ++index) {
                        if (((FunctionItemInfo)functionItems.get(index)).getFunid().equals(item.getFunid())) {
                            functionItems.set(index, item);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        functionItems.add(item);
                    }
                }

                // Matching above is by funid alone, but removability is decided by the full key.
                // For example, a saved item with funid "7" and funname "Quotes" stays removable
                // when the only default with funid "7" is named "News", because key "7Quotes" is
                // not in the map.
                for(int i = 0; i < functionItems.size(); ++i) {
                    key = ((FunctionItemInfo)functionItems.get(i)).getFunid() + ((FunctionItemInfo)functionItems.get(i)).getFunname();
                    if (AppConfig.getInstance().getDefaultFunctions().containsKey(key)) {
                        ((FunctionItemInfo)functionItems.get(i)).setRemovable(false);
                    } else {
                        ((FunctionItemInfo)functionItems.get(i)).setRemovable(true);
                    }
                }
                UserDataStore.getInstance(j()).saveList("USER_SELF_DATE", functionItems);
            }
        }else {
            if (AppConfig.getInstance().getDefaultFunctions().size() > 0) {
                Iterator iterator = AppConfig.getInstance().getDefaultFunctions().keySet().iterator();

                while (iterator.hasNext()) {
                    String K = (String) iterator.next();
                    item = (FunctionItemInfo) AppConfig.getInstance().getDefaultFunctions().get(K);
                    item.setRemovable(false);
                    functionItems.add(item);
                }
                UserDataStore.getInstance(j()).saveList("USER_SELF_DATE", functionItems);
            }
        }
    }

    /**
     * Fills the carousel only from data NewsManager already holds; fresh data arrives through the
     * NewsCallback given in requestJpNews.
     */
    final void loadAdvert() {
        JpNewsVo data = NewsManager.getInstance().getCachedData();
        if (data != null) {
            adAdapter.setData(data.getDataList());
        }

    }

    private void requestJpNews() {
        NewsManager.getInstance().requestNews(new NewsCallback(this, this));
    }

    /**
     * Does nothing until an adapter is set, which a(...) does. The interval is 5000 for app type
     * 8662 and 4000 otherwise.
     */
    final void startAdAutoScroll() {
        if (adFlow != null && adFlow.getAdapter() != null) {
            if (AppSettings.getAppType() == 8662) {
                adFlow.startAutoCarousel(5000);
            } else {
                adFlow.startAutoCarousel(4000);
            }
        }

    }

    /**
     * Writes every item into the default map under funid + funname, replacing an entry with the
     * same key. Defaults whose keys are absent from items are kept. The merged list is then pushed
     * into the grid, so gridLayout must already be assigned by a(...).
     */
    private void saveFunctionItems(List<FunctionItemInfo> items) {
        if (AppConfig.getInstance().getDefaultFunctions().size() == 0) {
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                FunctionItemInfo item = (FunctionItemInfo) iterator.next();
                AppConfig.getInstance().putDefaultFunction(item.getFunid() + item.getFunname(), item);
            }
        } else {
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                FunctionItemInfo item = (FunctionItemInfo) iterator.next();
                if (!AppConfig.getInstance().getDefaultFunctions().containsKey(item.getFunid() + item.getFunname())) {
                    AppConfig.getInstance().putDefaultFunction(item.getFunid() + item.getFunname(), item);
                } else {
                    AppConfig.getInstance().removeDefaultFunction(item.getFunid() + item.getFunname());
                    AppConfig.getInstance().putDefaultFunction(item.getFunid() + item.getFunname(), item);
                }
            }
        }
        mergeUserFunctions();

        gridLayout.setList(functionItems);
    }

    /**
     * Needs columnMap and newsMap in the data object; a missing key throws before loading is
     * cleared. The function items are saved before the news part is read, so a newsMap error still
     * leaves the grid updated.
     */
    private void parseFunctionJson(JSONObject response) throws JSONException {
        JSONArray columnMap = response.getJSONArray("columnMap");
        List<FunctionItemInfo> infos = new ArrayList();

        for (int i = 0; i < columnMap.length(); ++i) {
            JSONObject object = columnMap.getJSONObject(i);
            String id = object.getString("funid");
            String title = object.getString("funname");
            FunctionItemInfo item = new FunctionItemInfo();
            item.setCompversion(object.getString("compversion"));
            item.setSgamer(object.getString("sgamer"));
            item.setFunname(title);
            item.setLinkurl(object.getString("linkurl"));
            item.setImgurl(object.getString("imgurl"));
            item.setLinktype(object.getString("linktype"));
            item.setFunid(id);
            infos.add(item);
        }
        saveFunctionItems(infos);
        JSONObject newsMap = response.getJSONObject("newsMap");
        newsType = newsMap.getInt("type");
        String name = newsMap.getString("name");
        this.newsUrl = newsMap.getString("url");

        // Type 1 loads the news data from the url, type 2 shows the url in a web view
        if (this.newsType == 1) {
            requestAdvertUrl(this.newsUrl);
        } else if (this.newsType == 2) {
            // A url ending in ".jason" is left alone here; a url without that ending replaces
            // everything in newsContainer with the single web view, reused on later calls.
            if (!this.newsUrl.endsWith(".jason")) {
                newsContainer.removeAllViews();
                if (newsWebView == null) {
                    newsWebView = new MyWebVeiw(j());
                    newsWebView.setWebViewLoadListener(new WebViewLoadCallback(this));
                }
                // Adds the view with a width of -1 and a height of -2 inside the container.
                newsContainer.addView(newsWebView, -1, -2);
                newsWebView.setBackgroundColor(0);
                newsWebView.setLayerType(0, null);
                newsWebView.loadUrl(this.newsUrl);
            }
        }
        loading = false;
    }

    /**
     * Adds LX and ZBZ to a url that already has a query string. LX is "3" with the account when
     * QueryBuilder reports a login, otherwise "1" with the first non-empty stored account or "".
     * An empty or null url gives "".
     */
    public static String appendQueryParams(String url) {
        String LX = "1";
        String GP = "";
        if (QueryBuilder.isLoggedIn()) {
            LX = "3";
            GP = QueryBuilder.getAccount();
        } else if (AccountData.accounts != null && AccountData.accounts.length > 0 && !TextUtils.isEmpty(AccountData.accounts[0])) {
            GP = AccountData.accounts[0];
        }

        return TextUtils.isEmpty(url) ? "" : url + "&LX=" + encodeUrlParam(LX) + "&ZBZ=" + encodeUrlParam(GP);
    }

    /**
     * Expects the objects "jh" and "rdxw" and turns them, in that order, into two news columns.
     * All children of newsContainer, including any web view, are replaced by one HomeNewsItemView
     * per column, each fed by its own adapter and "more" url.
     */
    private void parseNewsJson(JSONObject response) throws JSONException {
        this.newsList.clear();
        JpNewsVo jp = new JpNewsVo();
        JSONObject jhObj = response.getJSONObject("jh");
        jp.setCurrentUrl(jhObj.getString("moreurl"));
        jp.decodeHome(jhObj);
        this.newsList.add(jp);
        JpNewsVo rd = new JpNewsVo();
        JSONObject rdObj = response.getJSONObject("rdxw");
        rd.setCurrentUrl(rdObj.getString("moreurl"));
        rd.decodeHome(rdObj);
        this.newsList.add(rd);
        newsAdapters = new NewsAdapter[newsList.size()];
        newsContainer.removeAllViews();
        for (int i = 0; i < newsAdapters.length; i++) {
            newsAdapters[i] = new NewsAdapter(this);
            newsAdapters[i].setData(newsList.get(i).getDataList(),newsList.get(i).getColumnName());
            HomeNewsItemView newsView = new HomeNewsItemView(j());
            newsView.setName(newsList.get(i).getColumnName());
            newsView.setListAdapter(newsAdapters[i]);
            newsView.setMoreUrl(newsList.get(i).getCurrentUrl());
            newsView.refresh();
            newsContainer.addView(newsView);
        }
    }

    /**
     * Returns "" for null. Otherwise the bytes pass through a_2.b and the result is URL-encoded as
     * GBK; if GBK is unavailable the unencoded result is returned.
     */
    public static String encodeUrlParam(String param) {
        String newParam = "";
        if (param != null) {
            newParam = com.a.a.a.a.a_2.b(param.getBytes());

            try {
                newParam = URLEncoder.encode(newParam, "GBK");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        return newParam;
    }

    /**
     * The configuration request is kept in newsRequest so handleResponse can tell its reply from
     * the news-data reply kept in adRequest.
     */
    private void requestUrl(String url) {
        newsRequest = new HttpRequest();
        newsRequest.setUrl(url);
        registRequestListener(newsRequest);
        sendRequest(newsRequest);
    }

    private void requestAdvertUrl(String url) {
        adRequest = new HttpRequest();
        adRequest.setUrl(url);
        registRequestListener(adRequest);
        sendRequest(adRequest);
    }

    public void stopAdAutoScroll() {
        if (adFlow != null) {
            adFlow.stopAutoCarousel();
        }

    }

    /**
     * Stops the carousel; Z() and v() restart it.
     */
    @Override
    public void Y() {
        super.Y();
        this.stopAdAutoScroll();
    }

    @Override
    public void Z() {
        super.Z();
        this.startAdAutoScroll();
        reloadIfNeeded();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.myLinearLayout);
        adLayout = (RelativeLayout) LayoutInflater.from(j()).inflate(R.layout.hj_ui_ads, (ViewGroup) null);
        adAdapter = new AdAdapter(this, j());
        adFlow = (ViewFlow) adLayout.findViewById(R.id.vf_ad);
        adFlow.setAdapter(adAdapter);
        CircleFlowIndicator indicator = (CircleFlowIndicator) adLayout.findViewById(R.id.vf_indic_ad);
        adFlow.setFlowIndicator(indicator);
        adFlow.setOnItemClickListener(new AdItemClickListener(this));
        adLayout.setVisibility(View.GONE);
        contentLayout.addView(adLayout, 0);
        header = (DzhHeader) rootView.findViewById(R.id.home_header);
        header.init(j(), this);
        refreshLayout = (DzhRefreshLayout) rootView.findViewById(R.id.refresh_view);
        gridLayout = (CustomGroup) rootView.findViewById(R.id.function_gridview_Layout);
        newsContainer = (LinearLayout) rootView.findViewById(R.id.home_news);
        divider = rootView.findViewById(R.id.divider);

        return rootView;
    }

    /**
     * While loading is still true, any null or empty column in newsList reruns initData once. An
     * empty newsList runs no checks. For example, with columns holding 5 and 0 items, the second
     * one triggers the reload.
     */
    public void reloadIfNeeded() {
        if (loading) {
            if (newsList != null) {
                for (int i = 0; i < newsList.size(); i++) {
                    JpNewsVo tmpVo = newsList.get(i);
                    if (tmpVo == null) {
                        initData();
                        break;
                    } else if (tmpVo.getDataList().size() <= 0) {
                        initData();
                        break;
                    }
                }
            }
        }
        if (needsRefresh) {
            mergeUserFunctions();
            gridLayout.setList(functionItems);
        }
    }
    @Override
    public void configureTitleBar(Context context, HeaderConfig config) {
        // Flag value and search icon for the header bar, with this fragment handling its actions.
        config.flags = 8292;
        config.title = AppSettings.getHeaderTitle();
        config.icon = context.getResources().getDrawable(R.drawable.icon_search);
        config.listener = this;
    }

    @Override
    public void applyTheme(ActivityEvent event) {
        super.applyTheme(event);
        // Runs only when o() is true and an event is given. The news loop assumes the first
        // children of newsContainer are the HomeNewsItemView rows added by parseNewsJson.
        if (o() && event != null) {
            refreshLayout.updateTheme(event);
            header.updateTheme();
            gridLayout.updateTheme();
            if (newsAdapters != null && newsAdapters.length > 0) {
                for (int i = 0; i < newsAdapters.length; i++) {
                    HomeNewsItemView newsView = (HomeNewsItemView)newsContainer.getChildAt(i);
                    newsView.refresh();
                }
            }
            switch (event) {
                case BLACK:
                    divider.setBackgroundColor(0xff18222d);
                    rootView.setBackgroundColor(k().getColor(R.color.indexColor));
                    refreshLayout.setBackgroundColor(k().getColor(R.color.indexColor));
                    break;
                case WHITE:
                    divider.setBackgroundColor(0xffe9e9e9);
                    rootView.setBackgroundColor(k().getColor(R.color.theme_white_main_screen_tab_bg_white));
                    refreshLayout.setBackgroundColor(k().getColor(R.color.theme_white_main_screen_tab_bg_white));
                    break;
            }
        }
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean handleHeaderAction(View v) {
        boolean handled = true;

        switch ((Integer) v.getTag()) {
            case 0:
                ((MainScreen) j()).selectTab(0);
                break;
            case 3:
                Intent intent = new Intent(j(), SearchStockScreen.class);
                this.a((Intent) intent);
                StockUtils.recordEvent("", 1178);
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    public void onRefreshRequested() {
        Z();
    }

    @Override
    public void b(boolean hidden) {
        super.b(hidden);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        needsRefresh = true;
        if (refreshLayout != null) {
            refreshLayout.setOnLoadListener(this);
            refreshLayout.setEnablePullUp(true);
        }
        gridLayout.setDragReorderListener(dragListener);
        initData();
    }

    @Override
    public void e(boolean isVisibleToUser) {
        super.e(isVisibleToUser);
    }

    @Override
    public void e_() {
        if (refreshLayout != null) {
            refreshLayout.setOnLoadListener(null);
        }
        super.e_();
    }

    private DragReorderListener dragListener = new DragReorderAdapter(this);

    @Override
    public void onLoad(int what) {
        if (!SessionManager.getInstance().isConnected()) {
            if (refreshLayout != null) {
                refreshLayout.finishLoad(2);
            }
        } else {
            this.loadAdvert();
            this.requestJpNews();
            if (newsUrl != null) {
                if (newsType == 1) {
                    this.requestAdvertUrl(this.newsUrl);
                } else if (newsType == 2) {
                    if (newsWebView != null && !TextUtils.isEmpty(newsUrl)) {
                        newsWebView.loadUrl(newsUrl);
                    }
                }
                gridLayout.setList(functionItems);
            } else {
                requestDefaultFunctions();
            }
        }
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        if (this.refreshLayout != null) {
            this.refreshLayout.finishLoad(1);
        }
        if (request == this.newsRequest) {
            BinaryResponse e = (BinaryResponse) response;
            if (e != null) {
                try {
                    byte[] rdObj = e.getData();
                    String jhObj = new String(rdObj, "UTF-8");
                    // Skips any prefix before the first '[' so the payload parses as a JSON array;
                    // a body with no '[' is parsed whole and fails with a JSONException.
                    String vs = jhObj.substring(Math.max(0, jhObj.indexOf("[")));
                    JSONArray response1 = new JSONArray(vs);
                    JSONObject header1 = response1.getJSONObject(0);
                    JSONObject dataObj = header1.getJSONObject("data");
                    String version = header1.getJSONObject("header").getString("vs");
                    Iterator iterator;
                    // Nothing to do when this version is already cached
                    if (this.cachedResponses.size() > 0) {
                        iterator = this.cachedResponses.keySet().iterator();

                        while (iterator.hasNext()) {
                            String date = (String) iterator.next();
                            if (version.equals(date)) {
                                return;
                            }
                        }
                    }

                    // Parsing comes before the cache update, so a JSONException leaves the old
                    // version cached and the new one is fetched again next time.
                    this.parseFunctionJson(dataObj);
                    this.cachedResponses.clear();
                    this.cachedResponses.put(version, dataObj.toString());
                    FileCache.write(this.j(),"/defaultFunctionDate.txt", (LinkedHashMap) this.cachedResponses);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        } else if (request == adRequest) {
            // Same framing as the configuration reply; the news data is rendered, then the array
            // text is saved under today's date.
            BinaryResponse e = (BinaryResponse) response;
            if (e != null) {
                try {
                    byte[] rdObj = e.getData();
                    String jhObj = new String(rdObj, "UTF-8");
                    String vs = jhObj.substring(Math.max(0, jhObj.indexOf("[")));
                    JSONArray response1 = new JSONArray(vs);
                    JSONObject header1 = response1.getJSONObject(0);
                    JSONObject dataObj = header1.getJSONObject("data");
                    String version = header1.getJSONObject("header").getString("vs");
                    this.parseNewsJson(dataObj);
                    LinkedHashMap temp = new LinkedHashMap();
                    temp.put(todayDate, vs);
                    FileCache.write(this.j(), "/homeAdvertisingAddress.txt", temp);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handleTimeout(BaseRequest request) {
        if (this.refreshLayout != null) {
            this.refreshLayout.finishLoad(2);
        }

        // The toast appears only when r() is true and AppConfig allows toasts.
        if (this.r() && AppConfig.getInstance().shouldShowToast()) {
            this.showToast(R.string.request_data_timeout);
        }

    }

    @Override
    public void netException(BaseRequest request, Exception e) {
        if (this.refreshLayout != null) {
            this.refreshLayout.finishLoad(2);
        }

        // Same rule as the timeout handler.
        if (this.r() && AppConfig.getInstance().shouldShowToast()) {
            this.showToast(R.string.request_data_exception);
        }

    }

    @Override
    public void v() {
        super.v();
        this.startAdAutoScroll();
    }

    @Override
    public void w() {
        super.w();
        this.stopAdAutoScroll();
    }
}
