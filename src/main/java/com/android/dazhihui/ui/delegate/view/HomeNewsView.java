/*
 * Builds the home screen's vertical stack of news sections from one JSON response. requestNews
 * sends the request, and handleResponse decodes the reply and passes its "data" object to
 * buildViews. buildViews turns each entry into a JpNewsVo, sorts the entries, sizes the adapter
 * and self-stock arrays from counts, and then adds one view per accepted section in sorted order.
 * After that, loadSelfStockNews sends one packet request per self-stock view and applyTheme themes
 * those views. newsList, newsAdapters and selfStockViews are shared state that each build rebuilds
 * from scratch.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.BodyField;
import com.android.dazhihui.ui.model.stock.HeaderField;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.HomeNewsWebView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectFileStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own newsRequest only; packet requests for self-stock sections are
 * answered to the self-stock views themselves.
 */
public class HomeNewsView extends LinearLayout implements ResponseListener{
    /**
     * One adapter per list-style section (show version 1), indexed in sorted order and replaced on
     * every build.
     */
    public NewsListAdapter[] newsAdapters;
    /**
     * Both counts are recomputed by buildViews before the arrays are sized; sections with data
     * type 2 are counted in neither.
     */
    int adapterCount;
    int selfStockCount;
    /**
     * Sized by selfStockCount; a slot stays null when its section is filtered out during view
     * creation.
     */
    private SelfStockNewsView[] selfStockViews;
    /**
     * Read by NewsListAdapter.getView and applyTheme; it is not assigned anywhere in this class.
     */
    public LookFace theme;
    private Context context;
    private String currentUrl;
    private HomeFragment homeFragment;
    private ParamRequest newsRequest;

    /**
     * True only for app id 8661, which makes applyTheme force the white theme on self-stock views.
     */
    public boolean specialVersion;
    private ArrayList<JpNewsVo> newsList = new ArrayList<JpNewsVo>();
    /**
     * A yyyy-MM-dd date string, set at construction and refreshed whenever a response is cached.
     */
    private String today = null;
    String logTag = "HomeNewsView";

    public HomeNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        specialVersion = AppConfig.getAppId() == 8661;
        SimpleDateFormat formattere = new SimpleDateFormat("yyyy-MM-dd");
        today = formattere.format(new Date(System.currentTimeMillis()));
    }

    public HomeNewsView(Context context) {
        this(context, null);
    }

    public HomeNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Each call replaces newsRequest, so handleResponse ignores replies that arrive for any
     * earlier request.
     */
    public final void requestNews(String urlSubfix){
        newsRequest = new ParamRequest();
        newsRequest.path = urlSubfix;
        newsRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(newsRequest);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        // Identity comparison: only the handle from the latest requestNews call is processed.
        if (request == newsRequest) {
            RawResponse rawResponse = (RawResponse) response;
            if(rawResponse == null){
                return;
            }
            try {
                byte[] result = rawResponse.data;
                String resultStr = new String(result, "UTF-8");
                // Anything before the first '[' is dropped; if there is no '[' at all, indexOf
                // returns -1, substring throws, and the catch below leaves the current views and
                // cache untouched.
                resultStr = resultStr.substring(resultStr.indexOf("["));
                JSONArray parentJson = new JSONArray(resultStr);
                // The reply must be an array whose first element holds a "data" object mapping
                // each section key to its section JSON.
                JSONObject data = parentJson.getJSONObject(0).getJSONObject("data");
                // Views are built before the cache is written, so a JSON error while building also
                // skips the cache write.
                buildViews(data);
                LinkedHashMap<String, Object> advertisinMap = new LinkedHashMap<String, Object>();
                // The raw array text is cached keyed by the date on which the response arrives.
                SimpleDateFormat formattere = new SimpleDateFormat("yyyy-MM-dd");
                today = formattere.format(new Date(System.currentTimeMillis()));
                advertisinMap.put(today, resultStr);
                // The stored map always holds a single entry, for the current date.
                ObjectFileStore.writeObject(context, "/homeAdvertisingAddress.txt", advertisinMap);
            } catch (Exception e) {
                // 异常处理
                Functions.logException();
            }
        }
    }

    /**
     * Parses every section, then tears down and rebuilds all child views; it runs only from
     * handleResponse in this class.
     */
    private void buildViews(JSONObject data) throws JSONException {
        newsList.clear();
        Iterator<String> iterator = data.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            JSONObject jsonObject = data.getJSONObject(key);
            JpNewsVo jpVo = new JpNewsVo();
            // getString throws if "moreurl" is absent, which aborts the build before
            // removeAllViews, so the previous views stay on screen.
            jpVo.setCurrentUrl(jsonObject.getString("moreurl"));
            jpVo.decodeHome(jsonObject, key);
            newsList.add(jpVo);
        }
        adapterCount = 0;
        selfStockCount = 0;
        Collections.sort(newsList, new Comparator<JpNewsVo>() {
            @Override
            public int compare(JpNewsVo o1, JpNewsVo o2) {
                // Ascending by sort value; for example, sorts 3 and 1 give 2, so the section with
                // sort 1 is placed first.
                return o1.getSort() - o2.getSort();
            }
        });
 
        /**1.0统计新闻栏目和自选股栏目的个数            */
        for(JpNewsVo vo : newsList){
            // A section with any other show version gets no slot here and no view below.
            if(vo.getDataType() != 2 && vo.getShowVer() == 1){
                adapterCount++;
            }else if(vo.getDataType() != 2 && vo.getShowVer() == 2){
                selfStockCount ++;
            }
        }
        newsAdapters = new NewsListAdapter[adapterCount];
        removeAllViews();
        selfStockViews = new SelfStockNewsView[selfStockCount];
        // One LayoutParams instance with a 10dp top margin is shared by every section view added
        // below.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Functions.dip2px(context,10);

        //**2.0初始化各栏目视图              //
        int j = 0;
        int k = 0;
        for(int i = 0; i < newsList.size(); i++){
            JpNewsVo jpNewsVo = newsList.get(i);
            //取得当前类型
            int dataType = jpNewsVo.getDataType();
            String key = jpNewsVo.getKey();
            // Every section passes for other app ids. Under app id 8650, only keys whose parsed
            // value lies in 1000..2000 (for example "1500") or that pass Functions.isValidKey are
            // shown.
            boolean juge = true;
            if(AppConfig.getAppId() == 8650){
                juge = false;
                if(Functions.parseInt(key) >= 1000 && Functions.parseInt(key) <= 2000){
                    juge = true;
                }else if(Functions.isValidKey(key)){
                    juge = true;
                }
            }
            if(juge){
                if(dataType ==2){
                    // Web sections appear only when the isSupportYoupin resource is true or the
                    // app id is 8650; otherwise they are skipped silently.
                    if(getResources().getBoolean(R.bool.isSupportYoupin) || AppConfig.getAppId() == 8650){
                        currentUrl = jpNewsVo.getCurrentUrl();
                        // The customer id is appended only for a logged-in session with account
                        // type 0 under app id 8650. currentUrl is overwritten for each web
                        // section, so it ends up holding the last one.
                        if (TradeSession.isLoggedIn() && TradeSession.accountType == 0 && AppConfig.getAppId() == 8650) {
                            currentUrl += "&custid=" + TradeConstants.custId;
                        }
                        HomeNewsWebView newsWeb = new HomeNewsWebView(context);
                        newsWeb.setWebUrl(currentUrl);
                        newsWeb.load();
                        
                        addView(newsWeb,params);
                    }
                }else if((jpNewsVo.getShowVer() == 2)){
                    selfStockViews[k] = new SelfStockNewsView(context);
                    addView(selfStockViews[k], params);
                    k++;
                }else if(jpNewsVo.getShowVer() == 1){
                    newsAdapters[j] = new NewsListAdapter();
                    NewsListAdapter adapter = newsAdapters[j];
                    List<NewsVo> dataList = jpNewsVo.getDataList();
                    String title = jpNewsVo.getColumnName();
                    adapter.newsList = dataList;
                    // Two specific column titles are renamed for the adapter only. That title is
                    // what the detail screen receives, while the section header set below still
                    // shows the original column name.
                    if(title != null && title.equalsIgnoreCase("当日股票推荐")){
                        adapter.columnTitle = "个股聚焦";
                    }else if(title != null && title.equalsIgnoreCase("交易所报告")){
                        adapter.columnTitle = "行业研究";
                    }else {
                        adapter.columnTitle = title;
                    }
                    adapter.notifyDataSetChanged();
                    HomeNewsItemView homeNewsItemView = new HomeNewsItemView(context);
                    String columnName = jpNewsVo.getColumnName();
                    String keyName = jpNewsVo.getKey();
                    homeNewsItemView.titleView.setText(columnName);
                    // The header icon depends on the section key; any key other than the three
                    // listed gets the "none" drawable.
                    if(keyName.equals("rdxw")){
                        homeNewsItemView.researchImage.setImageResource(R.drawable.blackfire);
                    }else if(keyName.equals("jbgg")){
                        homeNewsItemView.researchImage.setImageResource(R.drawable.jbgg);
                    }else if(keyName.equals("jh")){
                        homeNewsItemView.researchImage.setImageResource(R.drawable.chance);
                    }else{
                        homeNewsItemView.researchImage.setImageResource(R.drawable.none);
                    }
                    homeNewsItemView.setListAdapter(newsAdapters[j]);
                    homeNewsItemView.setMoreUrl(jpNewsVo.getCurrentUrl());
                    // The theme is reapplied to the item view only when it differs from the app's
                    // current look.
                    if (homeNewsItemView.theme != AppConfig2.getInstance().lookFace) {
                        homeNewsItemView.theme = AppConfig2.getInstance().lookFace;
                        homeNewsItemView.applyTheme();
                    }
                    addView(homeNewsItemView, params);
                    j++;
                } 
            }
        }
        // This must run after the loop, because it reads the freshly filled selfStockViews;
        // applyTheme then themes the same views.
        loadSelfStockNews();
        applyTheme();
    }
    
    /**1.0初始化自选股     */
    public final void loadSelfStockNews(){
        // With no self-stock sections, no request is sent.
        if(selfStockViews == null || selfStockViews.length == 0){
            return;
        }
            // A null slot, left when app id 8650 filtered out a self-stock section, is skipped
            // here.
            for (SelfStockNewsView view : selfStockViews) {
                if (view == null) {
                    continue;
                }
                HomeFragment fragment = homeFragment;
                // Each view is hidden at the start of loading.
                view.setVisibility(ViewGroup.GONE);
                // A fragment that is already assigned is kept; otherwise the view receives this
                // view's homeFragment.
                if (view.homeFragment == null) {
                    view.homeFragment = fragment;
                }
                int type = Integer.parseInt("1");
                Vector<SelfStock> selfStockVector = view.getFirstSelfStockVector();
                // An empty watch list notifies the fragment and sends no request for that view.
                if (selfStockVector == null || selfStockVector.size() == 0) {
                    view.homeFragment.onSelfStockEmpty();
                    view.setVisibility(ViewGroup.GONE);
                    continue;
                }

                BodyField bodyField;
                {
                    com.google.b.g gsonBuilder = new com.google.b.g();
                    gsonBuilder.a = true;
                    com.google.b.f gson = gsonBuilder.a();
                    Map<String, Object> param = new LinkedHashMap<String, Object>();
                    StringBuilder sb = new StringBuilder();
                    // 最多取前50只自选股
                    for (int i = 0, size = selfStockVector.size() > 50 ? 50 : selfStockVector.size(); i < size; i++) {
                        sb.append(selfStockVector.get(i).getCode()).append(",");
                    }
                    // Drops the trailing comma. The list is known to be non-empty here, so the
                    // builder always has at least one character.
                    sb.deleteCharAt(sb.length() - 1);
                    // The body field carries type 1 and the codes as a comma-joined string, such
                    // as "600000,000001".
                    bodyField = new BodyField(0, "", "", type, sb.toString());
                    param.put("data", bodyField);
                    HeaderField headerField = new HeaderField(100);
                    param.put("header", headerField);
                    ArrayList<Object> reqList = new ArrayList<Object>(1);
                    reqList.add(param);
                    String req = gson.a(reqList);
                    // The packet uses type 3005, subtype 2, and the bytes of req as its body.
                    PacketWriter pw = new PacketWriter(3005);
                    pw.setSubType(2);
                    pw.setBody(req.getBytes());
                    view.newsRequest = new PacketRequest(pw);
                    // The self-stock view is the listener, so the reply is handled by that view
                    // and not by this class.
                    view.newsRequest.setListener(view);
                    NetworkManager.getInstance().sendRequest(view.newsRequest);
                }
            }
    }

    /**
     * Self-stock views get LookFace.WHITE when specialVersion is set, and the current theme
     * otherwise; null slots are skipped.
     */
    private void applyTheme() {
        if(selfStockViews == null || selfStockViews.length <= 0){
            return;
        }
        for (SelfStockNewsView view : selfStockViews) {
            if (view == null) {
                continue;
            }
            if (specialVersion) {
                view.setTheme(LookFace.WHITE);
            } else {
                view.setTheme(theme);
            }
        }
    }
    
    /**
     * Adapter for one list section; it shows at most three of the section's news items.
     */
    public final class NewsListAdapter extends BaseAdapter {
        private boolean isLoaded = false;
        List<NewsVo> newsList;
        String columnTitle;

        NewsListAdapter() {
        }

        @Override
        public final int getCount() {
            if (this.newsList == null) {
                return 0;
            } else {
                // A section with 5 items reports 3 and one with 2 reports 2, so getView never sees
                // a position above 2.
                return this.newsList.size() <= 3 ? this.newsList.size() : 3;
            }
            
        }

        @Override
        public final Object getItem(int i) {
            // Positions outside the list return null instead of throwing.
            return this.newsList != null && this.newsList.size() > i ? this.newsList
                    .get(i) : null;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(final int i, View view, ViewGroup viewgroup) {
            // Returns null when the list is missing or the position is past its end.
            if (newsList == null || i >= newsList.size()) {
                return null;
            }
            com.android.dazhihui.ui.delegate.view.HomeNewsView.NewsListAdapter.ViewHolder holder;

            // A new row is inflated only when none is recycled, and its holder is kept in the tag
            // so later reuse avoids findViewById.
            if (view == null) {
                holder = new com.android.dazhihui.ui.delegate.view.HomeNewsView.NewsListAdapter.ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ui_home_viewpoint_item, null);
                holder.title = (TextView) view.findViewById(R.id.tvTitle);
                holder.summary = ((TextView) view.findViewById(R.id.tvSummary));
                holder.image = (ImageView) view.findViewById(R.id.newsRightImg);
                holder.time = (TextView) view.findViewById(R.id.noticetime);
                holder.divider = view.findViewById(R.id.custom_divider);
                view.setTag(holder);
            } else {
                holder = (com.android.dazhihui.ui.delegate.view.HomeNewsView.NewsListAdapter.ViewHolder) view.getTag();
            }

            // Only the WHITE theme uses the light palette; every other theme, including null, gets
            // the dark colors.
            if (theme == LookFace.WHITE) {
                holder.divider
                        .setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
                holder.title.setTextColor(0xff343434);
                view.setBackgroundResource(R.drawable.bg_white);
            } else {
                holder.divider.setBackgroundColor(0xff13232c);
                holder.title.setTextColor(0xffb4bfcc);
                view.setBackgroundResource(R.drawable.function_icon_selector);
            }
            // The divider is hidden after the last displayed row.
            if (i == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // A recycled row may still carry another item's picture, so the image is cleared and
            // hidden before the optional load.
            holder.image.setImageBitmap(null);
            holder.image.setVisibility(View.GONE);
            String imgUrl = newsList.get(i).getImgUrl();
            if(imgUrl != null && imgUrl.length() > 0){
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayImage(imgUrl, holder.image, R.drawable.news_default_img);
            }
            holder.title.setText(newsList.get(i).getTitle());
            String summary = newsList.get(i).getSummary();
            if(TextUtils.isEmpty(summary)){
                holder.summary.setVisibility(View.GONE);
            }else{
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(summary);
            }
            String time = newsList.get(i).getTime();
            // Times such as "2020-05-06 09:30:00" show as "09:30" when they fall today and "05-06
            // 09:30" otherwise; unparsable text is shown as is, and other failures, such as a null
            // time, show the raw value too.
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = formatter.parse(time);
                SimpleDateFormat ft = new SimpleDateFormat("MM-dd HH:mm");
                if(DateUtils.isToday(date.getTime())){
                    ft = new SimpleDateFormat("HH:mm");
                }
                holder.time.setText(ft.format(date));
            } catch (ParseException e) {
                holder.time.setText(time);
            } catch (Exception e) {
                holder.time.setText(time);
            }
            // The click opens the detail screen only when the item's URL is non-empty; the final
            // position i selects the item.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (newsList.get(i).getUrl() != null  && !newsList.get(i).getUrl().equals(""))
                    {
                        NewsDetailInfo.startNewsDetail(
                                context,
                                newsList.get(i).getUrl(),
                                "", newsList.get(i).getTitle(), columnTitle,
                                newsList.get(i).getOrigins(),
                                "","");
                    }
                }
            });
            return view;
        }

        /**
         * Caches a row's child views; it is created once per inflated row.
         */
        final class ViewHolder {
            ImageView image;
            TextView title;
            TextView summary;
            TextView time;
            View divider;
        }
    }
    
    /**
     * Timeouts and network errors are ignored: the current views stay and no retry is made.
     */
    @Override
    public void handleTimeout(RequestHandle request) {
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
    }
}
