/*
 * Builds the static home screen: a header whose background follows scroll position and theme, an
 * optional ad banner carousel, a grid of function shortcuts seeded from a bundled default list,
 * and a row of fixed entry modules. When tip notices are supported, it restores the cached tip
 * JSON and sends version checks. Their replies in handleResponse start a download only when the
 * server version differs from the cached one, and the download is then stored in preferences.
 * Function data goes from parseFunctions through saveFunctions into the shared defaultFunctions
 * map, then into functionItems for the view. setActivityCallback repaints views created in
 * onCreateView, so theme calls rely on onCreateView having run first.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AdvertisingManager;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.view.FunctionsView;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomScrollView2;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.StockNavigator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态首页
 */
public class StaticHomeFragment extends AdvertBaseFragment implements FunctionsView.ItemClickListener {

    /**
     * The header background is switched among transparent, whiteHeaderBg and blackHeaderBg,
     * depending on scroll position and theme.
     */
    private DzhMainHeader header;
    /**
     * Both drawables are loaded once in onCreateView and compared by reference with
     * header.getBackground(), so the header is only reset when it holds a different instance.
     */
    private Drawable blackHeaderBg, whiteHeaderBg;

    private CustomScrollView2 scrollView;

    /**
     * Banner entries shown by AdvAdapter. updateNews replaces the whole list only when the new
     * data has at least one image entry, so an empty update leaves the old entries here while the
     * banner is hidden.
     */
    List<NewsItem> newsItems = new ArrayList<NewsItem>();
    private DzhRefreshLayout refreshLayout;
    /**
     * homeRequest and riskTipRequest are the version checks. versionRequest and
     * riskTipVersionRequest hold the follow-up downloads, so handleResponse can tell a check reply
     * from a download reply by handle identity.
     */
    private ParamRequest homeRequest, riskTipRequest, versionRequest, riskTipVersionRequest;
    private FunctionsView functionsView;
    private LinearLayout fixModuleLayout;
    private View dividerLine;
    private VerticalMarqueeView marqueeView;
    private TextView searchEdit;

    ViewFlow adFlow;

    /**
     * Inflated on its own and inserted above the content. Its visibility decides the padding of
     * functionsView in both updateNews and setActivityCallback.
     */
    private RelativeLayout adLayout;
    private AdvAdapter adAdapter;

    View rootView;

    private LinearLayout contentLayout; // 主内容布局

    private CircleFlowIndicator adIndicator = null;

    /**
     * The list handed to functionsView. refreshFunctionList clears and refills it in place, so the
     * view keeps the same list object.
     */
    private ArrayList<FunctionItemInfo> functionItems = new ArrayList<FunctionItemInfo>();

    int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.first_view_fragment, container, false);
        header = (DzhMainHeader) rootView.findViewById(R.id.dzhMainHeader);
        whiteHeaderBg = getResources().getDrawable(R.color.theme_white_head_bg_color);
        blackHeaderBg = getResources().getDrawable(R.color.theme_black_head_bg_color);

        scrollView = (CustomScrollView2) rootView.findViewById(R.id.home_scrollview);
        // At scroll position 0 the header is transparent. Otherwise it takes the background of the
        // current theme, and any theme other than WHITE or BLACK leaves it as it was.
        scrollView.setOnScrollChangeListener(view -> {
            if (view.getScrollY() == 0) {
                header.setBackground(getResources().getDrawable(R.color.transparent));
            } else {
                if (activityCallback == LookFace.WHITE) {
                    if (header.getBackground() != whiteHeaderBg) {
                        header.setBackground(whiteHeaderBg);
                    }
                } else if (activityCallback == LookFace.BLACK) {
                    if (header.getBackground() != blackHeaderBg) {
                        header.setBackground(blackHeaderBg);
                    }
                }
            }
        });

        fixModuleLayout = (LinearLayout) rootView.findViewById(R.id.linear_fixModule);
        fixModuleLayout.setVisibility(View.VISIBLE);
        View tvOpenAccount = rootView.findViewById(R.id.tvOpenAccount);
        tvOpenAccount.setVisibility(View.GONE);
        LinearLayout linearOpenAccount = (LinearLayout) rootView.findViewById(R.id.linear_openAccount);
        linearOpenAccount.setOnClickListener(new OpenAccountClickListener(this));
        LinearLayout linearPalmRoom = (LinearLayout) rootView.findViewById(R.id.linear_myPalmRoom);
        linearPalmRoom.setOnClickListener(new PalmRoomClickListener(this));

        // One flag value shows the open-account entry and hides the palm-room entry; another hides
        // the whole fixed module row. Any other flag keeps the visibility set by the layout.
        if (AppConfig.getFlag() == 8671) {
            linearOpenAccount.setVisibility(View.VISIBLE);
            linearPalmRoom.setVisibility(View.GONE);
        }else if(AppConfig.getFlag()==8663){
            fixModuleLayout.setVisibility(View.GONE);
        }

        dividerLine = rootView.findViewById(R.id.lineKHZT);
        dividerLine.setVisibility(View.GONE);

        /* 搜索 */
        searchEdit = (TextView) rootView.findViewById(R.id.edit);
        searchEdit.setHintTextColor(getResources().getColor(R.color.white));
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchType 0 is the only extra handed to SearchStockScreen.
                Bundle bundle = new Bundle();
                bundle.putInt("searchType", 0);
                ((BaseActivity) getActivity()).startActivity(SearchStockScreen.class, bundle);
            }
        });

        /*
         * 广告栏
		 */
        adLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hj_ui_ads2, null);
        adAdapter = new AdvAdapter(getActivity());

        adFlow = (ViewFlow) adLayout.findViewById(R.id.vf_ad);
        adFlow.setOnTouchListener(new AdTouchListener(this));
        adFlow.setAdapter(adAdapter);
        adIndicator = (CircleFlowIndicator) adLayout.findViewById(R.id.vf_indic_ad);
        adFlow.setFlowIndicator(adIndicator);
        adFlow.setOnItemClickListener(new AdItemClickListener(this));
        // Stays hidden until updateNews receives at least one entry that has an image URL.
        adLayout.setVisibility(View.GONE);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.myLinearLayout);
        contentLayout.addView(adLayout, 0); // 广告条加在最上方

        refreshLayout = (DzhRefreshLayout) rootView.findViewById(R.id.refresh_view);
        functionsView = (FunctionsView) rootView.findViewById(R.id.functionsView);
        functionsView.setStatic(true);
        functionsView.setItemClickListener(this);
        marqueeView = (VerticalMarqueeView) rootView.findViewById(R.id.verticalMarquee);

        header.init(getActivity(), 11, null);

        //默认功能列表
        String jsonString = NumberUtils.readAssetFile("home_function_default.txt");
        // The bundled default list is parsed before any server data. A read or parse failure is
        // only logged, and the function grid then keeps no items from this file.
        try {
            JSONObject object = new JSONObject(jsonString);
            parseFunctions(object);
        } catch (Exception e) {
            Functions.logException();
        }

        //提示信息的缓存
        if (AppConfig.isSupportStandardProtocolShow() || AppConfig.isSupportKcbkzzTip()) {
            // If preferences hold no TIP_JSON yet, the bundled TIP_JSON.txt is copied in, so the
            // later version check compares against its header version. In either branch cacheTip
            // applies the format mode at once.
            PreferenceStore preferences = PreferenceStore.getInstance(getActivity());
            String tipString = preferences.getString("TIP_JSON");
            if (TextUtils.isEmpty(tipString)) {
                try {
                    InputStream tipStream = getActivity().getAssets().open("TIP_JSON.txt");
                    String tipFileString = NumberUtils.readStream(tipStream);
                    preferences.putString("TIP_JSON", tipFileString);
                    cacheTip(tipFileString);
                } catch (IOException e) {
                    Functions.logException();
                }
            } else {
                cacheTip(tipString);
            }

            //检查提示信息的版本
            homeRequest = new ParamRequest();
            // Both checks use this same path and differ only in the data tag: 2 for TIP_JSON and 0
            // for RISK_TIP. handleResponse reads the tag back to pick the cache key and the entry
            // in the reply.
            String homePathName = AppConfig.updateUrl("http://update.example:8411/api/getLastVersionByName/" + AppConfig.getFlag() + ".json");
            homeRequest.path = homePathName;
            homeRequest.data = 2;
            registRequestListener(homeRequest);
            sendRequest(homeRequest);

            // The HK connect opening notices (RISK_TIP, read by GgtTradeMenu) are checked the same way.
            riskTipRequest = new ParamRequest();
            riskTipRequest.path = homePathName;
            riskTipRequest.data = 0;
            registRequestListener(riskTipRequest);
            sendRequest(riskTipRequest);
        }

        // 初始化广告、资讯
        AdvertisingManager.getInstance().loadAds(getActivity().getApplicationContext());
        JpNewsVo vo;
        // loadAds is called before getHomeNews. A null result leaves the banner hidden and
        // newsItems empty.
        if ((vo = AdvertisingManager.getInstance().getHomeNews()) != null) {
            adAdapter.updateNews(vo.getDataList());
        }

        return rootView;
    }

    /**
     * 缓存参数
     */
    private static void cacheTip(String tipFileString) {
        // Reads data.kcbshougu[0].info from the first array element and passes that string to
        // PriceFormatter2 as its format mode. Bad JSON or any missing key is logged, and the
        // formatter keeps its previous mode.
        try {
            JSONArray array = new JSONArray(tipFileString);
            JSONObject tipObj = array.getJSONObject(0);
            String data = tipObj.getJSONObject("data").getJSONArray("kcbshougu").getJSONObject(0).getString("info");
            PriceFormatter2.getInstance().setFormatMode(data);
        } catch (Exception e) {
            Functions.logException();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
        // Handles two phases by handle identity: a version-check reply may start a download, and a
        // download reply is written to preferences.
        super.handleResponse(requestHandle, baseResponse);
        if (requestHandle == homeRequest || requestHandle == riskTipRequest) {
            RawResponse response = (RawResponse) baseResponse;
            // A null response ends handling, so nothing is downloaded or cached for that request.
            if (response == null) {
                return;
            }
            byte[] data = response.data;
            try {
                // 0: RISK_TIP, 1: JJKH_JSON, 2: TIP_JSON
                int updateType = (Integer) requestHandle.getData();
                // The body is decoded as UTF-8 and read below as one JSON object whose data map
                // has one entry per file name.
                String requestString = new String(data, "UTF-8");

                PreferenceStore preferences = PreferenceStore.getInstance(getActivity());
                String cacheString = "";
                // The cached string comes from the preference key that matches the tag. Its first
                // element's header.vs is the version compared below.
                if (updateType == 0) {
                    cacheString = preferences.getString("RISK_TIP");
                } else if (updateType == 1) {
                    cacheString = preferences.getString("JJKH_JSON");
                } else if (updateType == 2) {
                    cacheString = preferences.getString("TIP_JSON");
                }
                // Nothing kept yet (RISK_TIP before its first download): any version is new.
                String oldVersion = "";
                if (!TextUtils.isEmpty(cacheString)) {
                    JSONArray cacheArray = new JSONArray(cacheString);
                    JSONObject cacheTipObj = cacheArray.getJSONObject(0);
                    oldVersion = cacheTipObj.getJSONObject("header").getString("vs");
                }
                JSONObject newTipObj = new JSONObject(requestString);
                JSONObject data1 = newTipObj.getJSONObject("data");
                JSONObject headerObj = null;
                // The entry key depends on the tag and the build flag. For example, with flag 1234
                // and tag 2 the key is "1234.json", and with tag 0 it is "1234_HGTKT.json" unless
                // the flag has its own fixed key.
                if (updateType == 0) {
                    if (AppConfig.getFlag() == 8621) {
                        headerObj = data1.getJSONObject("8621huarong.json");
                    } else {
                        headerObj = data1.getJSONObject(AppConfig.getFlag() + "_HGTKT.json");
                    }
                } else if (updateType == 1) {
                    if (AppConfig.getFlag() == 8635) {
                        headerObj = data1.getJSONObject(AppConfig.getFlag() + "_JJKH.json");
                    } else {
                        headerObj = data1.getJSONObject(AppConfig.getFlag() + ".json");
                    }
                } else if (updateType == 2) {
                    headerObj = data1.getJSONObject(AppConfig.getFlag() + ".json");
                }
                // A tag outside 0 to 2 leaves headerObj null. The resulting exception is caught
                // below and only logged.
                String newVersion = headerObj.getString("vs");
                String downloadUrl = headerObj.getString("downloadUrl");
                // Versions are compared as plain strings, so any difference starts a download,
                // including an older server version: a cached "3" against a server "2" still
                // downloads. Equal strings end the flow here.
                if (!newVersion.equals(oldVersion)) {
                    ParamRequest download = new ParamRequest();
                    download.path = AppConfig.updateUrl(downloadUrl);
                    // The tag is carried onto the download handle, so the second phase knows which
                    // preference key to write.
                    download.data = updateType;
                    // the two checks may download at once: each download keeps its own handle
                    if (updateType == 0) {
                        riskTipVersionRequest = download;
                    } else {
                        versionRequest = download;
                    }
                    registRequestListener(download);
                    sendRequest(download);
                }
            } catch (Exception e) {
                Functions.logException();
            }
        } else if (requestHandle == versionRequest || requestHandle == riskTipVersionRequest) {
            // Download phase. The body is stored as received text under the key for its tag, and
            // only TIP_JSON is applied to the price formatter straight away.
            RawResponse versionResponse = (RawResponse) baseResponse;
            if (versionResponse == null) {
                return;
            }
            byte[] versionData = versionResponse.data;
            try {
                String versionRequestString = new String(versionData, "UTF-8");
                int updateType = (Integer) requestHandle.getData();
                if (updateType == 0) {
                    PreferenceStore.getInstance(getActivity()).putString("RISK_TIP", versionRequestString);
                } else if (updateType == 1) {
                    PreferenceStore.getInstance(getActivity()).putString("JJKH_JSON", versionRequestString);
                } else if (updateType == 2) {
                    PreferenceStore.getInstance(getActivity()).putString("TIP_JSON", versionRequestString);
                    cacheTip(versionRequestString);
                }
            } catch (Exception e) {
                Functions.logException();
            }
        }
    }

    /**
     * Reads the columnMap array. Each entry must have funid, funname, sgamer, linkurl, imgurl and
     * linktype; a missing key throws, which skips saveFunctions, so one bad entry drops the whole
     * list.
     */
    private void parseFunctions(JSONObject jsonObj) throws JSONException {
        JSONArray imgMapArray = jsonObj.getJSONArray("columnMap");
        List<FunctionItemInfo> dataList = new ArrayList<FunctionItemInfo>();
        for (int i = 0; i < imgMapArray.length(); i++) {
            JSONObject itemJson = imgMapArray.getJSONObject(i);
            String funId = itemJson.getString("funid");

            String title = itemJson.getString("funname");
            FunctionItemInfo item = new FunctionItemInfo();
            item.setSgamer(itemJson.getString("sgamer"));
            item.setFunname(title);
            item.setLinkurl(itemJson.getString("linkurl"));
            item.setImgurl(itemJson.getString("imgurl"));
            item.setLinktype(itemJson.getString("linktype"));
            item.setFunid(funId);
            // An item is kept only if Functions reports its id enabled and its id, title and image
            // URL are all non-empty.
            if (Functions.isFunctionEnabled(funId) && !TextUtils.isEmpty(funId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(itemJson.getString("imgurl"))) {
                dataList.add(item);
            }
        }
        saveFunctions(dataList);
    }

    /**
     * Clears the shared defaultFunctions map and keys each item by trimmed funid plus funname. For
     * example, funid "301 " with funname "News" gives "301News", and a later item with the same
     * key overwrites the earlier one. It then rebuilds functionItems and pushes that list to the
     * view.
     */
    private void saveFunctions(List<FunctionItemInfo> items) {
        AppConfig2.getInstance().defaultFunctions.clear();
        for (FunctionItemInfo item : items) {
            AppConfig2.getInstance().defaultFunctions.put(item.getFunid().trim() + item.getFunname().trim(), item);
        }
        refreshFunctionList();
        functionsView.setData(functionItems);
    }

    /**
     * Copies the map's items into functionItems in the map's key iteration order. An item with a
     * funid already in the list replaces the earlier one in that slot, so the list holds at most
     * one item per funid.
     */
    private void refreshFunctionList() {
        functionItems.clear();
        // An empty map leaves functionItems empty, and the view then shows no functions.
        if (AppConfig2.getInstance().defaultFunctions.size() > 0) {
            Iterator<String> itr = AppConfig2.getInstance().defaultFunctions.keySet().iterator();
            boolean isDuplicate;
            while (itr.hasNext()) {
                String id = itr.next();
                FunctionItemInfo item = AppConfig2.getInstance().defaultFunctions.get(id);
                isDuplicate = false;
                // Every item starts as not removable; the second pass below sets the final value.
                item.setRemovable(false);
                for (int i = 0; i < functionItems.size(); i++) {
                    FunctionItemInfo storedItem = functionItems.get(i);
                    if (storedItem.getFunid().equals(item.getFunid())) {
                        functionItems.set(i, item);
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    functionItems.add(item);
                }
            }
            boolean isDefaultId;
            // Second pass: an item stays non-removable only when its funid plus funname is a key
            // of defaultFunctions; otherwise it is marked removable.
            for (int i = 0; i < functionItems.size(); i++) {
                FunctionItemInfo currentItem = functionItems.get(i);

                final String currentID = currentItem.getFunid() + currentItem.getFunname();
                isDefaultId = AppConfig2.getInstance().defaultFunctions.containsKey(currentID);
                if (isDefaultId) {
                    functionItems.get(i).setRemovable(false);
                } else {
                    functionItems.get(i).setRemovable(true);
                }
            }
        }
    }

    @Override
    public final void setActivityCallback(LookFace activityCallback) {
        super.setActivityCallback(activityCallback);
        // The theme is applied only while attached and with a non-null theme. The header follows
        // the same scroll-position rule as the scroll listener in onCreateView.
        if (getActivity() != null && activityCallback != null) {
            functionsView.applyTheme(activityCallback);
            refreshLayout.invalidate();
            marqueeView.applyTheme(activityCallback);
            switch (activityCallback) {
                case BLACK:
                    this.activityCallback = LookFace.BLACK;
                    if (scrollView.getScrollY() == 0) {
                        header.setBackground(getResources().getDrawable(R.color.transparent));
                    } else {
                        if (header.getBackground() != blackHeaderBg) {
                            header.setBackground(blackHeaderBg);
                        }
                    }
                    refreshLayout.setBackgroundColor(0xFF18222D);
                    fixModuleLayout.setBackgroundColor(0xFF262D38);
                    dividerLine.setBackgroundColor(0xFF13232C);
                    rootView.setBackgroundColor(getResources().getColor(R.color.color_1a1f24));
                    break;
                case WHITE:
                    this.activityCallback = LookFace.WHITE;
                    if (scrollView.getScrollY() == 0) {
                        header.setBackground(getResources().getDrawable(R.color.transparent));
                    } else {
                        if (header.getBackground() != whiteHeaderBg) {
                            header.setBackground(whiteHeaderBg);
                        }
                    }
                    rootView.setBackgroundColor(getResources().getColor(R.color.layout_click_color));
                    refreshLayout.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
                    fixModuleLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    dividerLine.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
                    break;
            }
        }
        // adLayout is null before onCreateView, so padding is set only after the views exist.
        if (adLayout == null) {
            return;
        }
        // With the banner shown, functionsView gets 10 dp top padding and 20 px bottom padding;
        // without it, 70 px top padding and none at the bottom.
        if (adLayout.getVisibility() == View.VISIBLE) {
            functionsView.setPadding(0, Functions.dipToPx(getActivity(), 10.0f), 0, 20);
        } else {
            functionsView.setPadding(0, 70, 0, 0);
        }
    }

    @Override
    public final void onItemClick(FunctionItemInfo item) {
        // A "BS" link type opens a web page with the item's title. Any other type treats funid as
        // a number, so a non-numeric funid throws NumberFormatException.
        String linktype = item.getLinktype();
        if (linktype.equals("BS")) {
            // One funid, under one build flag, is routed through PageRouter instead of opening a
            // URL.
            if (item.getFunid().equals("30001")) {
                if (AppConfig.getFlag() == 8704) {
                    PageRequest request = new PageRequest(getActivity(), null, 5000);
                    PageRouter.resolveIntent(request);
                    return;
                }
            }
            String title = item.getFunname(); // 标题
            String url = item.getLinkurl(); // 链接地址
            if (url.indexOf("//") == -1) {
                url = "http://" + url;
            }
            StockNavigator.openUrl(getActivity(), url, title);
        } else {
            // openFunction is tried first, and openScreen with the same numeric id runs only when
            // openFunction returns false.
            if (!StockNavigator.openFunction(getActivity(), Integer.parseInt(item.getFunid()), item)) {
                StockNavigator.openScreen(getActivity(), null, Integer.parseInt(item.getFunid()));
            }
        }
    }

    /**
     * 广告条数据适配器
     **/
    final class AdvAdapter extends BaseAdapter {
        final StaticHomeFragment fragment = StaticHomeFragment.this;
        private LayoutInflater inflater = null;
        private ImageLoader imageLoader;

        public AdvAdapter(Context context) {
            // The image loader is taken from the application context.
            imageLoader = ImageLoader.getInstance(getContext().getApplicationContext());
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps only entries that have an image URL. With at least one, the banner is shown, the
         * list is swapped and the function margins are zeroed; with none, the banner is hidden and
         * the old list stays. In both cases the padding is reset, the adapter is refreshed and the
         * carousel is restarted.
         */
        public final void updateNews(List<NewsVo> list) {
            List<NewsItem> newList = new ArrayList<NewsItem>();
            for (NewsVo vo : list) {
                if (!TextUtils.isEmpty(vo.getImgUrl())) {
                    NewsItem item = new NewsItem(vo.getImgUrl(), vo.getTitle(), vo.getUrl(), vo.getOrigins());
                    newList.add(item);
                }
            }
            if (newList.size() > 0) {
                adLayout.setVisibility(View.VISIBLE);
                newsItems = newList;
                NumberUtils.setMargins2(functionsView, 0, 0, 0, 0);
            } else {
                adLayout.setVisibility(View.GONE);
            }
            if (adLayout.getVisibility() == View.VISIBLE) {
                functionsView.setPadding(0, Functions.dipToPx(getActivity(), 10.0f), 0, 20);
            } else {
                functionsView.setPadding(0, 70, 0, 0);
            }
            notifyDataSetChanged();
            // The indicator is laid out again so its dots match the new item count.
            adIndicator.requestLayout();
            startAdCarousel();
        }

        @Override
        public final int getCount() {
            // A null list counts as empty. getItem has no such check and expects a valid position.
            return newsItems == null ? 0 : newsItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        class AdvViewHolder {
            ImageView image;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            View v;
            AdvViewHolder holder;
            if (view == null) {
                holder = new AdvViewHolder();
                v = inflater.inflate(R.layout.dzh_home_adv_item, null);
                holder.image = (ImageView) v.findViewById(R.id.iv_adv);
                v.setTag(holder);
            } else {
                v = view;
                holder = (AdvViewHolder) view.getTag();
            }

            if (newsItems != null && newsItems.size() > 0) {
                // The ImageView is tagged with the URL it is about to show, before any image is
                // set.
                holder.image.setTag(newsItems.get(position).imageUrl);
                // Origin "-1" means imageUrl is a drawable resource name in the app package. An
                // unknown name returns 0, and the image is then left unchanged.
                if ("-1".equals(newsItems.get(position).origin)) {
                    int drawableRes = getResources().getIdentifier(newsItems.get(position).imageUrl, "drawable", getActivity().getPackageName());
                    if (drawableRes != 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
                        if (bitmap != null) {
                            int imgHeight = bitmap.getHeight();
                            int imgWidth = bitmap.getWidth();
                            StringBuilder sb = new StringBuilder();
                            sb.append("imgHeight = ").append(imgHeight).append(",imgWidth = ").append(imgWidth);
                            Functions.debugLog();
                            int realWidth = AppConfig2.getInstance().screenWidth;
                            // The banner height is scaled to the screen width, keeping the image's
                            // aspect ratio. For example, a 750x300 image on a 1080 px wide screen
                            // gives 1080*300/750 = 432. The height is applied to the whole adFlow,
                            // not to the item.
                            int realHeight = (realWidth * imgHeight) / imgWidth;
                            adFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realHeight));
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    // Any other origin loads imageUrl through ImageLoader, and BannerLoadCallback
                    // receives this adapter and the row's holder.
                    imageLoader.loadImage(newsItems.get(position).imageUrl, new BannerLoadCallback(this, holder));
                }
            }
            return v;
        }
    }

    /**
     * Holds one banner entry built by updateNews. An origin of "-1" marks imageUrl as a local
     * drawable name.
     */
    final class NewsItem {
        public String imageUrl, title, linkUrl, origin;

        public NewsItem(String imageUrl, String title, String linkUrl, String origin) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.linkUrl = linkUrl;
            this.origin = origin;
        }
    }

    @Override
    public void onDetach() {
        // Clears the refresh listener on detach. refreshLayout is null if onCreateView never ran.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The carousel restarts on each resume. The page visibility is reported only when the
        // fragment is not hidden.
        startAdCarousel();

        if (!isHidden()) {
            DzhApplication.getAppInstance();
            DzhApplication.onPageVisibilityChanged();
        }
    }

    // 广告自动轮播
    private void startAdCarousel() {
        // Runs only after onCreateView has created adFlow and set its adapter. The interval passed
        // is 5000 for one flag and 4000 for all others.
        if (adFlow != null && adFlow.getAdapter() != null) {
            if (AppConfig.getFlag() == 8662) {
                adFlow.startAutoCarousel(5000);
            } else {
                adFlow.startAutoCarousel(4000);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With no notices the marquee is left as it was. It flips only when the fragment is
        // visible and has more than one notice; a hidden fragment or a single notice stops it.
        int size = marqueeView.getNotices().size();
        if (size > 0) {
            if (!hidden && size > 1) {
                marqueeView.startFlipping();
            } else {
                marqueeView.stopFlipping();
            }
        }
        // The page visibility change is reported on every hide or show.
        if (hidden) {
            DzhApplication.getAppInstance();
            DzhApplication.onPageVisibilityChanged();
        } else {
            DzhApplication.getAppInstance();
            DzhApplication.onPageVisibilityChanged();
        }
    }

}
