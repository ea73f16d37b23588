/*
 * Shows a screen of function shortcuts in two parts: the user's own chosen functions at the top,
 * and grouped catalogue grids below that can be added to or removed from that list. At startup the
 * user's list is restored from preferences. After a short delay the handler reads the
 * default-function file and the cached catalogue file. It renders the cached catalogue and then
 * requests a fresh one, whose response re-renders the groups and overwrites the cache. Both
 * adapters read the shared editMode, myFunctions and defaultFunctions fields. Taps either open the
 * function, routed by link type, funid and app flag, or toggle membership in edit mode; every
 * membership change is written back under USER_SELF_DATE.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FullyGridLayoutManager;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.ObjectFileStore;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StockNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFunctionFragment extends BaseActivity implements DzhHeader.HeaderClickListener,
															DzhHeader.HeaderConfigListener{
	/**
	 * Set to this activity in init; both adapters inflate views and open PreferenceStore through
	 * it, so init must run before any adapter binds.
	 */
	private Context context; //上下文
	private DzhHeader header;
    private TextView titleView;
    private RelativeLayout rootLayout;
    private LookFace lookFace;
	/**
	 * Shared by both adapters: when true, taps toggle membership instead of opening a function.
	 * onHeaderClick flips it and then re-binds every list so the markers appear or vanish.
	 */
	private boolean editMode; //编辑模式标志
    /**
     * Kept so handleResponse can match the reply by identity; a response for any other handle is
     * ignored.
     */
    private ParamRequest request;
    /**
     * Functions from the default-function file that may not be removed from the user's list. It
     * stays null until handler message 2 parses that file, and both bindItem methods check for
     * null before using it.
     */
    private List<FunctionItemInfo> defaultFunctions; //当前默认功能项

    //分组信息
    private LinearLayout gridContainer;
    /**
     * Parallel to sectionTitles and sectionAdapters: index j in all three is catalogue group j.
     * loadSections replaces all three arrays on each load.
     */
    private RecyclerView[] sectionGrids;
    private TextView[] sectionTitles = new TextView[3];
    private GroupFunctionAdapter[] sectionAdapters;
    /**
     * One inner list per catalogue group, in JSON key order. Each inner list object is also the
     * items list of that group's adapter, so loadSections refills existing lists in place rather
     * than replacing them.
     */
    private List<List<FunctionItemInfo>> sectionItems = new ArrayList<>();
    /**
     * Maps a catalogue version string to that catalogue's data JSON text. It is filled from the
     * cache file at startup and replaced by a single entry on each network reply, then written
     * back to the same file.
     */
    private Map<String, String> cache = new LinkedHashMap<>();

    //我的数据
    private RecyclerView myRecycler;
    /**
     * Adapter for the user's own list; the group holders' click code calls it directly after
     * adding or removing an item.
     */
    MyFunctionAdapter myAdapter;
    private android.support.v7.widget.a.a_2 touchHelper;
    /**
     * The user's chosen functions in display order. reloadFromStorage swaps this field for a fresh
     * list read from preferences, so code must read the field each time instead of keeping a
     * reference.
     */
    List<FunctionItemInfo> myFunctions = new ArrayList<>();

    /**
     * Created on the thread that runs field initialisers, which is the UI thread for an activity,
     * so all three cases may touch views. Message 1 persists the user's list, message 2 performs
     * the deferred startup load, and message 3 refreshes the one group containing a removed funid.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Runs 500 ms after the last drag move, because the drag callback cancels any
                    // pending 1 before posting a new one. A burst of moves therefore produces a
                    // single write.
                    PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                    break;
                case 2:
                    // The file holds version-keyed JSON strings, and each value carries a
                    // columnMap array of default functions.
                    LinkedHashMap<String, String> defaultFunctionMap = (LinkedHashMap<String, String>) ObjectFileStore.readObject(MoreFunctionFragment.this, "/defaultFunctionDate.txt");
                    if(defaultFunctionMap != null){
                        Set<String> keys = defaultFunctionMap.keySet();
                        for (String key : keys) {
                            try {
                                // An entry whose JSON is malformed is logged and skipped, and the
                                // remaining entries are still read.
                                JSONObject jsonObject = new JSONObject(defaultFunctionMap.get(key));
                                JSONArray requ = jsonObject.getJSONArray("columnMap");

                                // Rebuilt for each key, so when the file holds several entries the
                                // list from the last key is the one kept.
                                defaultFunctions = new ArrayList<>();
                                for (int i = 0; i < requ.length(); i++) {
                                    JSONObject obejct = requ.getJSONObject(i);
                                    String funid = obejct.getString("funid");
                                    String name = obejct.getString("funname");

                                    FunctionItemInfo itemInfo = new FunctionItemInfo();
                                    itemInfo.setCompversion(obejct.getString("compversion"));
                                    itemInfo.setSgamer(obejct.getString("sgamer"));
                                    itemInfo.setFunname(name);
                                    itemInfo.setLinkurl(obejct.getString("linkurl"));
                                    itemInfo.setImgurl(obejct.getString("imgurl"));
                                    itemInfo.setLinktype(obejct.getString("linktype"));
                                    itemInfo.setFunid(funid);

                                    // Functions that isFunctionEnabled rejects are left out, so
                                    // they are never shown as fixed defaults.
                                    if(Functions.isFunctionEnabled(funid)){
                                        defaultFunctions.add(itemInfo);
                                    }

                                }
                            } catch (Exception e) {
                                Functions.logError();
                            }
                        }
                    }

                    // Renders the catalogue saved by the previous network reply, so the groups
                    // appear before the fresh request answers. When the file is missing, nothing
                    // is shown until handleResponse runs.
                    LinkedHashMap<String, String> readFunctionDat = (LinkedHashMap<String, String>) ObjectFileStore.readObject(MoreFunctionFragment.this, "/moreFunctionDate.txt");
                    if (readFunctionDat != null) {
                        cache.clear();
                        cache.putAll(readFunctionDat);
                    // Each cached entry is passed to loadSections in turn, and each call rebuilds
                    // the whole group view, so the last entry is the one left on screen.
                    Set<String> keys = cache.keySet();

                    for (String key : keys) {
                        try {
                            JSONObject jsonObject = new JSONObject(cache.get(key));
                            loadSections(jsonObject);
                        } catch (JSONException e) {
                            Functions.logError();
                        }
                    }
					}
                    // The request is sent after the cached render, so the fresh reply always lands
                    // on top of whatever the cache showed.
                    String url = AppConfig.getFunctionalAppListUrl();
                    request = new ParamRequest();
                    request.path = url;

                    //用于区分请求，0为更多功能的请求
                    request.data = 0;
                    // The listener is registered before sending so that handleResponse receives
                    // this request's reply.
                    registRequestListener(request);
                    sendRequest(request);
                    break;
                case 3:
                    // The funid of the item just removed from the user's list, sent by the
                    // user-list holder's click code.
                    String oriFunId = (String) msg.obj;
                    boolean canRevert = false;
                    // Scans groups in order and stops at the first one holding the funid. Only
                    // that group re-binds, so its item can show the add marker again. If no group
                    // holds it, nothing is refreshed.
                    for(int i = 0; i < sectionItems.size(); i++){
                        for(int j = 0; j < sectionItems.get(i).size(); j++){
                            if(oriFunId.equals(sectionItems.get(i).get(j).getFunid())) {
                                canRevert = true;
                                break;
                            }
                        }
                        if(canRevert){
                            //只刷新包含该功能的分组
                            sectionAdapters[i].reloadFromStorage();
                            // Returns from handleMessage right after the refresh; the outer loop
                            // cannot continue because break only left the inner loop.
                            return;
                        }
                    }
                    break;
            }
        }
    };

	/**
	 * Builds the views, restores the user's list and sets up drag reordering. The catalogue load
	 * is deferred through handler message 2, so the loading dialog shown here stays up until
	 * loadSections dismisses it.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.more_function);

		context = MoreFunctionFragment.this;
		rootLayout = (RelativeLayout) findViewById(R.id.more_function_layout);
		header = (DzhHeader) findViewById(R.id.function_more_header);
		header.create(MoreFunctionFragment.this, MoreFunctionFragment.this);  //调用设置Header属性
        titleView = (TextView) findViewById(R.id.tvMyDataTitle);

        gridContainer = (LinearLayout) findViewById(R.id.more_function_LinearLayout);

        myRecycler = (RecyclerView) findViewById(R.id.myDataRecyclerView);
        myAdapter = new MyFunctionAdapter();
        // Both the user's list and every catalogue group use a four-column grid.
        myRecycler.setLayoutManager(new FullyGridLayoutManager(this, 4));
        myRecycler.setAdapter(myAdapter);
        // The stored list is copied into the existing myFunctions object with clear and addAll, so
        // the adapter and the drag callback keep working on the same list.
        ArrayList<FunctionItemInfo> selfSelectFunctions = (ArrayList<FunctionItemInfo>) PreferenceStore.getInstance(MoreFunctionFragment.this).getList("USER_SELF_DATE");
        myFunctions.clear();
        myFunctions.addAll(selfSelectFunctions);
        myAdapter.d_3.a();
        // The anonymous callback below reorders myFunctions in place as an item is dragged and
        // schedules the debounced save in handler message 1.
        touchHelper = new android.support.v7.widget.a.a_2(new android.support.v7.widget.a.a_2.a_3() {
            @Override
            public boolean b() {
                return true;
            }

            @Override
            public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    //如果是GridView，则向上向下,向左向右都可以拖动
                    return a(15);
                } else {
                    //否则只允许上下拖动
                    return a(3);
                }
            }

            // Moves the dragged item from its old position to the target by swapping neighbours
            // one step at a time, which keeps every other item in order. For example, from 1 to 3
            // swaps (1,2) then (2,3), so the item at 1 ends at 3 and the items at 2 and 3 shift up
            // by one.
            @Override
            public boolean a(RecyclerView.v viewHolder,
                             RecyclerView.v target) {
                //得到当前拖拽的ViewHolder的Position
                int fromPosition = viewHolder.d();
                //拖拽目标的Position
                int toPosition = target.d();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(myFunctions, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(myFunctions, i, i - 1);
                    }
                }
                myAdapter.a(fromPosition, toPosition);
                // Cancels any save already pending and posts a new one, so the preference write
                // happens once, 500 ms after dragging settles.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
                return true;
            }

            @Override
            public void a(RecyclerView.v viewHolder, int actionState) {
                //不在闲置状态
                if (actionState != 0) {
                    //拖拽的时候背景灰色
                    viewHolder.a.setBackgroundColor(Color.LTGRAY);
                }
                super.a(viewHolder, actionState);
            }

            // Passing 0 as a colour makes the background transparent, which undoes the grey
            // applied when the drag started.
            @Override
            public void c(RecyclerView recyclerView,
                          RecyclerView.v viewHolder) {
                super.c(recyclerView, viewHolder);
                //拖拽结束后恢复颜色
                viewHolder.a.setBackgroundColor(0);
            }

            @Override
            public void g() {
            }
        });
        touchHelper.a(myRecycler);
		// Shown here and dismissed only at the end of a successful loadSections.
		this.getLoadingDialog().show();
		// The 200 ms delay lets init return and the screen appear before the file reads and the
		// request in message 2 run.
		handler.sendEmptyMessageDelayed(2, 200);
	}

	/**
	 * Header taps are routed by the Integer tag on the tapped view. Tag 0 closes the screen with
	 * result 222, the same result the back key sets. Tag 3 toggles edit mode.
	 */
	@Override
	public boolean onHeaderClick(View view) {
		int id = (Integer) view.getTag();
		switch (id) {
		case 0://返回
			setResult(222);
			finish();
			return true;
		case 3://编辑
			editMode = !editMode;
            // Both lists re-bind so that the add, remove and locked markers follow the new
            // editMode value.
            myAdapter.d_3.a();
            if(sectionAdapters != null)
            {
                for(int i = 0; i < sectionAdapters.length; i ++)
                {
                    // Besides re-binding, reloadFromStorage reloads myFunctions from preferences,
                    // so every group's markers reflect the saved list.
                    sectionAdapters[i].reloadFromStorage();
                }
            }
			if(editMode) {
				header.setRightText("完成");
			} else {
				header.setRightText("编辑");
			}
			break;
		default:
			break;
		}
		// Only the back case returns true; the edit toggle and any other tag fall through to
		// false.
		return false;
	}

	@Override
	public void setupHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 16424;
		config.rightText = "编辑";		   //右侧文本内容
		config.leftText = "更多";    		//左侧文本内容
		config.clickListener = this; 	//Header点击监听器
	}
	
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
    }

    /**
     * Only the catalogue request reaches the parsing step. The body is decoded as UTF-8 and cut at
     * its first "[". A body without "[" makes substring throw, and that exception is logged by the
     * general catch, like any other parse failure.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (requestHandle == request) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }
            try {
                switch ((Integer) requestHandle.getData()) {
                    case 0:
                        byte[] bs = rawResponse.data;

                        //更多功能获取
                        String str = new String(bs, "utf-8");
                        // Any bytes before the first "[" are dropped, so only the JSON array is
                        // parsed.
                        int leftIndex = str.indexOf("[");
                        String substring = str.substring(leftIndex);
                        JSONArray array = new JSONArray(substring);

                        JSONObject jsonObject = array.getJSONObject(0);

                        JSONObject header = jsonObject.getJSONObject("header");
                        header.getString("error");
                        // The header's vs value becomes the cache key for this catalogue's data.
                        String vs = header.getString("vs");
                        JSONObject jsonArray = jsonObject.getJSONObject("data");
                        // The screen is rebuilt before the cache is written, so a failed file
                        // write cannot hold back the display.
                        loadSections(jsonArray);

                        // The cache keeps just this reply, so the next startup reads a single
                        // entry.
                        cache.clear();
                        cache.put(vs, jsonArray.toString());
                        // The cast holds because cache was created as a LinkedHashMap, and this is
                        // the same file handler message 2 reads at startup.
                        ObjectFileStore.writeObject(MoreFunctionFragment.this, "/moreFunctionDate.txt", (LinkedHashMap<String, String>) cache);

                        break;
                }


            } catch (UnsupportedEncodingException e) {
                Functions.logError();
            } catch (Exception e) {
                Functions.logError();
            }
        }
    }

    /**
     * Each key of the object is a group title whose value is an array of function items. Empty
     * arrays are skipped, and items rejected by isFunctionEnabled are dropped. The group views are
     * then rebuilt from scratch. Any exception aborts the rest of the load, including the dialog
     * dismiss, and is logged.
     */
    private void loadSections(JSONObject jsonObject){
        try {
            // Groups are displayed in the order the JSON iterator returns the keys.
            Iterator<String> keys = jsonObject.keys();
            List<String> names = new ArrayList<>();
            int i = 0;
            while (keys.hasNext()){
                String key = keys.next();
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                // An empty group produces neither a title nor a grid, and i is not advanced for
                // it.
                if(jsonArray == null || jsonArray.length() == 0){
                    continue;
                }
                names.add(key);
                List<FunctionItemInfo> items = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    FunctionItemInfo itemInfo = new FunctionItemInfo();
                    itemInfo.setCompversion(object.getString("compversion"));
                    itemInfo.setSgamer(object.getString("sgamer"));
                    itemInfo.setFunname(object.getString("funname"));
                    itemInfo.setLinkurl(object.getString("linkurl"));
                    itemInfo.setImgurl(object.getString("imgurl"));
                    itemInfo.setLinktype(object.getString("linktype"));
                    itemInfo.setFunid(object.getString("funid"));

                    if(Functions.isFunctionEnabled(itemInfo.getFunid())){
                        items.add(itemInfo);
                    }
                }
                // Groups are matched by position, not by name. A group that already exists has its
                // list cleared and refilled in place, so adapters holding that list see the new
                // items. A group past the current count is appended. Groups left over from an
                // earlier, longer load are dropped after the loop.
                if(sectionItems.size() > i){
                    sectionItems.get(i).clear();
                    sectionItems.get(i).addAll(items);
                }
                else{
                    sectionItems.add(items);
                }
                i++;
            }

            // For example, when the previous load had groups A, B and C and this one has X and Y,
            // lists 0 and 1 are refilled with X and Y, i is 2, and list 2 is removed here.
            while(sectionItems.size() > i){
                sectionItems.remove(sectionItems.size() - 1);
            }

            //创建分组视图
            sectionTitles = new TextView[sectionItems.size()];
            sectionAdapters = new GroupFunctionAdapter[sectionItems.size()];
            sectionGrids = new RecyclerView[sectionItems.size()];
            // Views from the previous load are discarded before the new group views are added.
            gridContainer.removeAllViews();
            for(int j = 0; j < i; j++){
                RelativeLayout sectionView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_function_f, null);
                TextView titleView = (TextView) sectionView.findViewById(R.id.more_function_title);
                titleView.setText(names.get(j));
                sectionTitles[j] = titleView;

                RecyclerView grid = (RecyclerView) sectionView.findViewById(R.id.home_function_item_grid);
                sectionGrids[j] = grid;
                grid.setLayoutManager(new FullyGridLayoutManager(this, 4));
                sectionAdapters[j] = new GroupFunctionAdapter();
                sectionGrids[j].setAdapter(sectionAdapters[j]);
                // The adapter keeps the very list held in sectionItems, so later in-place refills
                // in this method reach it.
                sectionAdapters[j].items = sectionItems.get(j);
                // Binds the group against the user's list as currently saved in preferences.
                sectionAdapters[j].reloadFromStorage();
                gridContainer.addView(sectionView, j);
            }
            // Colours the new group views; it relies on lookFace having been set by changeLookFace
            // before this runs.
            applyThemeColors();

            getLoadingDialog().dismiss();
        } catch (Exception e) {
            Functions.logError();
        }
    }

	/**
	 * Stores the theme in lookFace, which both bindItem methods and applyThemeColors read. Header,
	 * root, user-list and title colours are updated at once, while the group grids are coloured by
	 * applyThemeColors when loadSections runs.
	 */
	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
        if(lookFace != null){
            if(header != null)
                header.changeLookFace(lookFace);
            this.lookFace = lookFace;
            switch (lookFace) {
                case WHITE:
                    if(rootLayout != null)
                        rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                    myRecycler.setBackgroundColor(getResources().getColor(R.color.white));
                    titleView.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                    titleView.setTextColor(getResources().getColor(R.color.theme_white_fun_more_title_text));
                    break;
                case BLACK:
                    if(rootLayout != null)
                        rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                    myRecycler.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                    titleView.setBackgroundColor(getResources().getColor(R.color.function_icon_selected));
                    titleView.setTextColor(getResources().getColor(R.color.theme_black_fun_more_title_text));
                    break;
            }
        }
	}

    /**
     * Applies the current theme to every group grid and title built by loadSections. Only the
     * WHITE case also resets the root background.
     */
    private void applyThemeColors(){
        switch (lookFace){
            case BLACK:
                for(RecyclerView recyclerView : sectionGrids)
                {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                }
                for(TextView textView : sectionTitles) {
                    textView.setBackgroundColor(getResources().getColor(R.color.function_icon_selected));
                    textView.setTextColor(getResources().getColor(R.color.theme_black_fun_more_title_text));
                }
                break;
            case WHITE:
                if(rootLayout != null)
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                for(RecyclerView recyclerView : sectionGrids)
                {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                for(TextView textView : sectionTitles) {
                    textView.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                    textView.setTextColor(getResources().getColor(R.color.theme_white_fun_more_title_text));
                }
                break;
        }
    }

    /**
     * The back key sets the same result, 222, as the header's back button before finishing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(222);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Binds one catalogue group. items is set by loadSections and is the same list object as that
     * group's entry in sectionItems. Each item's edit marker comes from whether its funid appears
     * in myFunctions and in defaultFunctions.
     */
    final class GroupFunctionAdapter extends RecyclerView.a_2<GroupFunctionAdapter.GroupFunctionHolder> {
        List<FunctionItemInfo> items;

        @Override
        public long a(int position)
        {
            return 0;
        }

        @Override
        public GroupFunctionHolder a(ViewGroup parent, int viewType)
        {
            // Every item uses the same layout as the user's list, so the two kinds of holder look
            // the same.
            View view = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
            return new GroupFunctionHolder(view);
        }

        @Override
        public void a(GroupFunctionHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Binds fully only when the list argument is empty; with a non-empty list the holder is
         * left as it is.
         */
        @Override
        public void a(GroupFunctionHolder holder, int position, List list) {
            if(list.isEmpty())
            {
                bindItem(holder, position);
            }
        }

        /**
         * Applies the theme, fills the icon and name, and in edit mode sets the marker. isAdded is
         * true when the funid is not yet in myFunctions, and checked is true for a default
         * function. The holder also keeps the item so its click listener can act on it.
         */
        private void bindItem(GroupFunctionHolder holder, int position)
        {
            if(lookFace == LookFace.WHITE){
                holder.bottomLine.setVisibility(View.GONE);
                holder.rightLine.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_white);
                holder.nameView.setTextColor(getResources().getColor(R.color.light_black_text_color));
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.function_icon_selector);
                holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
            }

            // A local placeholder is set first; displayImage then loads the item's image URL into
            // the same image view.
            holder.checkImage.setImage(getResources().getDrawable(R.drawable.icon));
            holder.checkImage.setSelfSelect(items.get(position).getSelfSelect());

            holder.nameView.setText(items.get(position).getFunname());
            holder.nameView.setVisibility(View.VISIBLE);

            try {
                Integer.parseInt(items.get(position).getFunid());
            } catch (Exception e) {
                Functions.logError();
            }
            Functions.prepareIcon();
            ImageLoader.getInstance(MoreFunctionFragment.this).displayImage(items.get(position).getImgurl(), holder.checkImage.getImageView());
            holder.checkImage.setNewVisible(false);

            if(items.get(position).isNew()){
                holder.checkImage.setNewVisible(true);
            }else {
                holder.checkImage.setNewVisible(false);
            }

            // Outside edit mode the marker is hidden, and a tap opens the function instead.
            if(editMode){
                holder.checkImage.setCheckImageVisibility(View.VISIBLE);
                holder.checkImage.setIsAdded(true);

                // Entries with an empty funid are skipped so they never match. A match means the
                // item is already in the user's list, so isAdded is cleared and a tap will remove
                // it.
                for (FunctionItemInfo info: myFunctions) {
                    if(TextUtils.isEmpty(info.getFunid()))
                    {
                        continue;
                    }
                    if(info.getFunid().equals(items.get(position).getFunid()))
                    {
                        holder.checkImage.setIsAdded(false);
                        break;
                    }
                }
                // Reset on every bind so that checked reflects only the current item.
                holder.checkImage.checked = false;
                // Default functions get the selected image with a grey filter, and checked is set
                // so the click listener ignores taps on them.
                if(defaultFunctions != null){
                    for (FunctionItemInfo info: defaultFunctions) {
                        if(TextUtils.isEmpty(info.getFunid())){
                            continue;
                        }
                        if(info.getFunid().equals(items.get(position).getFunid())){
                            CheckImageView checkImage = holder.checkImage;
                            checkImage.checked = true;
                            checkImage.checkBox.setImageResource(R.drawable.fun_selected);
                            // A saturation of 0 turns the checkbox image greyscale.
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                            checkImage.checkBox.setColorFilter(filter);
                            break;
                        }
                    }
                }
            }else {
                holder.checkImage.setCheckImageVisibility(View.GONE);
            }
            // The click listener reads this field, so a tap always acts on the item bound last.
            holder.item = items.get(position);
        }


        /**
         * Reloads the user's list from preferences into the shared field and re-binds this group.
         * Since the field itself is replaced, the user-list adapter also reads the reloaded list
         * from then on.
         */
        public void reloadFromStorage()
        {
            myFunctions = PreferenceStore.getInstance(context).getList("USER_SELF_DATE");
            d_3.a();
        }

        /**
         * Reports zero items until loadSections has given the adapter its items list.
         */
        @Override
        public int a() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }


        /**
         * Holds the views of one catalogue cell. Its click listener either toggles the bound item
         * in the user's list or opens the function, depending on editMode.
         */
        final class GroupFunctionHolder extends RecyclerView.v {
            private View itemLayout;
            private TextView nameView;
            private CheckImageView checkImage;
            private View bottomLine;
            private View rightLine;
            /**
             * Set by bindItem and read by the click listener.
             */
            FunctionItemInfo item;

            /**
             * The marker starts hidden; bindItem shows it only in edit mode.
             */
            public GroupFunctionHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                nameView = (TextView) itemView.findViewById(R.id.text);
                checkImage = (CheckImageView) itemView.findViewById(R.id.image);
                checkImage.setCheckImageVisibility(View.GONE);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                rightLine = itemView.findViewById(R.id.right_line);
                itemView.setOnClickListener(clickListener);
            }

            /**
             * This listener is declared after the constructor but assigned as a field initialiser,
             * which runs before the constructor body, so it is not null when setOnClickListener is
             * called.
             */
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editMode){
                        // Default functions are locked: taps on them are ignored in edit mode.
                        if(checkImage.checked){
                            return;
                        }
                        // isAdded true means the item is not yet in the user's list. The tap
                        // appends a copy, flips the marker, refreshes the user's grid and saves at
                        // once.
                        if(checkImage.getIsAdded()){
                            FunctionItemInfo info = new FunctionItemInfo();
                            info.setCompversion(item.getCompversion());
                            info.setSgamer(item.getSgamer());
                            info.setFunname(item.getFunname());
                            info.setLinkurl(item.getLinkurl());
                            info.setImgurl(item.getImgurl());
                            info.setLinktype(item.getLinktype());
                            info.setFunid(item.getFunid());
                            checkImage.setIsAdded(false);

                            // A copy goes into the user's list so it does not share the
                            // catalogue's object; only the seven listed fields are copied.
                            myFunctions.add(info);
                            myAdapter.d_3.a();
                            PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                        }else {
                            // Removes the first entry with the same funid, then refreshes and
                            // saves. If no entry matches, only the marker flips.
                            checkImage.setIsAdded(true);
                            for (int i = 0; i < myFunctions.size(); i++){
                                FunctionItemInfo model = myFunctions.get(i);
                                if(model.getFunid().equals(item.getFunid())){
                                    myFunctions.remove(model);
                                    myAdapter.d_3.a();
                                    PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                                    break;
                                }
                            }

                        }
                    }else{
                        // Items of link type BS open as web or special pages, chosen by funid and
                        // AppConfig.getFlag(). Any other link type parses the funid as an int and
                        // tries openFunction first, then falls back to openScreen. A non-numeric
                        // funid makes parseInt throw.
                        FunctionItemInfo mModel = item;
                        if(mModel.getLinktype().equals("BS")){
                            // Each special branch needs both the funid and the app flag to match;
                            // otherwise the link falls through to the generic URL handling in the
                            // final else.
                            if(mModel.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_20031)) && AppConfig.getFlag() == 8627){
                                MallManager.getInstance().openMallPage(1, mModel.getLinkurl());
                            }else if(mModel.getFunid().equals("30001") && AppConfig.getFlag() == 8704){
                                PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, null, 5000));
                            }else if(mModel.getFunid().equals("22007") && AppConfig.getFlag() == 8627){
                                Bundle bundle = new Bundle();
                                bundle.putString("wisdomBaseUrl", mModel.getLinkurl());
                                bundle.putString("wisdomBaseUrl2", mModel.getSgamer());
                                PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, -1, 5013));
                            }else if(mModel.getFunid().equals("30001") && AppConfig.getFlag() == 8662){
                                // If the other app's launch intent cannot be started, the
                                // exception sends the user to the item's link in a VIEW intent
                                // instead.
                                try {
                                    startActivity(getPackageManager().
                                            getLaunchIntentForPackage("com.thinkive.mobile.account_gk"));
                                } catch (Exception e) {
                                    Uri uri = Uri.parse(mModel.getLinkurl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }else {
                                String nexturl = mModel.getLinkurl();
                                if(nexturl.indexOf("//") == -1)
                                    nexturl = "http://"+nexturl;

                                // For funid 31001 two query values are appended. When logged in,
                                // LX is "3" and ZBZ is the customer number. Otherwise LX is "1"
                                // and ZBZ is the first cached account id, or empty when there is
                                // none. Both values go through encodeValue.
                                if(31001 == Functions.toInt(mModel.getFunid())){
                                    String lx = "1";
                                    String zbz = "";
                                    if(TradeSession.isLoggedIn()){
                                        lx = "3";
                                        zbz = TradeSession.getCustomerNo();
                                    }else {
                                        if(AccountCache.accountIds != null && AccountCache.accountIds.length > 0){
                                            String accountID = AccountCache.accountIds[0];
                                            if(!TextUtils.isEmpty(accountID))
                                                zbz = accountID;
                                        }
                                    }

                                    if(TextUtils.isEmpty(nexturl))
                                        nexturl = "";
                                    else
                                        nexturl = nexturl+"&LX="+encodeValue(lx)+"&ZBZ="+encodeValue(zbz);
                                }

                                // When not logged in, the item and a navigation bundle are stored
                                // before login opens, and the method returns without opening
                                // anything. When logged in, the DZHSPECIAL=274 token in the URL is
                                // replaced with the fund account and the page opens.
                                if(mModel.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_30004)) &&
                                        AppConfig.getFlag() == 8628){
                                    if(!TradeSession.isLoggedIn()){
                                        //暂未用户登录
                                        TradeSession.pendingItem = mModel;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("gotoFlag", "service_center_for_datong");
                                        MallManager.getInstance().navBundle = bundle;
                                        TradeSession.openLogin(MoreFunctionFragment.this);
                                        return;
                                    }else {
                                        nexturl = nexturl.replace("DZHSPECIAL=274", TradeConstants.fundAccount);
                                        StockNavigator.openUrl(MoreFunctionFragment.this, nexturl, mModel.getFunname());
                                    }
                                } else if(mModel.getFunid().equals("40008") && AppConfig.getFlag() == 8642){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", nexturl);
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5003));
                                } else if (mModel.getFunid().equals("40021") && AppConfig.getFlag() == 8642) {
                                    Bundle bundle = new Bundle();
                                    // A "value" parameter carrying the session value is added with
                                    // "&" when the URL already has a query and with "?" otherwise.
                                    // For example, "page" becomes "page?value=V" and "page?a=1"
                                    // becomes "page?a=1&value=V".
                                    bundle.putString("url", nexturl.contains("?") ? nexturl + "&value=" + TradeSession.getSessionValue() : nexturl + "?value=" + TradeSession.getSessionValue());
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5001));

                                } else if(mModel.getFunid().equals("220066") && AppConfig.getFlag() == 8642){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", nexturl);
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5000));
                                }else if(mModel.getFunid().equals("40025") && AppConfig.getFlag() == 8642){
                                    Bundle bundle = new Bundle();
                                    // When not logged in, the URL is stored as pending and login
                                    // opens with the customer_check flag, so this branch never
                                    // opens the page in that case.
                                    if(TradeSession.isLoggedIn()){
                                        bundle.putString("url", nexturl);
                                        PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5016));
                                    } else {
                                        bundle.putString("gotoFlag", "customer_check");
                                        TradeSession.pendingUrl = nexturl;
                                        MallManager.getInstance().navBundle = bundle;
                                        TradeSession.openLogin(MoreFunctionFragment.this);
                                    }
                                } else if(mModel.getFunid().equals("22017") && AppConfig.getFlag() == 8653){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", nexturl);
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5030));

                                } else if(mModel.getFunid().equals("40030") && AppConfig.getFlag() == 8642){
                                    // String.replace swaps every occurrence of each placeholder.
                                    // Logged in: mobilecode becomes the first account id and khh
                                    // becomes value1. Not logged in but a fund account: the
                                    // account id and "-1". Otherwise both become "-1".
                                    if(TradeSession.isLoggedIn()){
                                        nexturl = nexturl.replace("mobilecode", AccountCache.accountIds[0]);
                                        nexturl = nexturl.replace("khh", TradeConstants.value1);
                                    } else {
                                        if(TradeSession.isFundAccount()){
                                            nexturl = nexturl.replace("mobilecode", AccountCache.accountIds[0]);
                                            nexturl = nexturl.replace("khh", "-1");
                                        } else {
                                            nexturl = nexturl.replace("mobilecode", "-1");
                                            nexturl = nexturl.replace("khh", "-1");
                                        }
                                    }

                                    // This page opens directly in BrowserActivity with the title
                                    // and the visible-refresh options turned off, not through
                                    // StockNavigator.
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("nexturl", nexturl);
                                    bundle1.putBoolean("ISSHOWTITLE", false);
                                    bundle1.putBoolean("isNeedVisibleRefresh", false);
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle1);
                                    intent.setClass(MoreFunctionFragment.this, BrowserActivity.class);
                                    startActivity(intent);

                                } else {
                                    // The generic case opens the prepared URL with the item's
                                    // name.
                                    StockNavigator.openUrl(MoreFunctionFragment.this, nexturl, mModel.getFunname());
                                }
                            }
                        }else{
                            // Both calls get the same parsed funid; openScreen runs only when
                            // openFunction returns false.
                            if (StockNavigator.openFunction(MoreFunctionFragment.this, Integer.parseInt(mModel.getFunid()), mModel)) {
                            } else {
                                StockNavigator.openScreen(MoreFunctionFragment.this, null, Integer.parseInt(mModel.getFunid()));
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Binds the user's own list straight from the myFunctions field, reading the field on every
     * call, so a list swapped in by reloadFromStorage is picked up.
     */
    final class MyFunctionAdapter extends RecyclerView.a_2<MyFunctionAdapter.MyFunctionHolder> {
        @Override
        public long a(int position)
        {
            return 0;
        }

        @Override
        public MyFunctionHolder a(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
            return new MyFunctionHolder(view);
        }

        @Override
        public void a(MyFunctionHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public void a(MyFunctionHolder holder, int position, List list) {
            if(list.isEmpty())
            {
                bindItem(holder, position);
            }
        }

        /**
         * Mirrors the group bind, but in edit mode it shows a remove marker. That marker is
         * disabled for default functions so they cannot be taken out. The holder also keeps its
         * position for the click listener.
         */
        private void bindItem(MyFunctionHolder holder, int position)
        {
            if(lookFace == LookFace.WHITE){
                holder.bottomLine.setVisibility(View.GONE);
                holder.rightLine.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_white);
                holder.nameView.setTextColor(getResources().getColor(R.color.light_black_text_color));
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.function_icon_selector);
                holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
            }
            // The position must be inside myFunctions; the count method returns its size, so the
            // two stay in step.
            FunctionItemInfo mModel = myFunctions.get(position);

            holder.checkImage.setImage(getResources().getDrawable(R.drawable.icon));
            holder.checkImage.setSelfSelect(mModel.getSelfSelect());

            holder.nameView.setText(mModel.getFunname());
            holder.nameView.setVisibility(View.VISIBLE);

            try {
                Integer.parseInt(mModel.getFunid());
            } catch (Exception e) {
                Functions.logError();
            }
            Functions.prepareIcon();
            ImageLoader.getInstance(MoreFunctionFragment.this).displayImage(mModel.getImgurl(), holder.checkImage.getImageView());
            holder.checkImage.setNewVisible(false);

            if(mModel.isNew()){
                holder.checkImage.setNewVisible(true);
            }else {
                holder.checkImage.setNewVisible(false);
            }

            if(editMode){
                holder.checkImage.setCheckImageVisibility(View.VISIBLE);
                CheckImageView checkImage = holder.checkImage;
                // The remove image is set and any filter is cleared on each edit-mode bind, so
                // earlier state on this holder does not carry over.
                checkImage.checkBox.setImageResource(R.drawable.removefunc);
                checkImage.checkBox.setColorFilter(null);
                checkImage.setCanCheck(true);

                // A funid found among the defaults turns off canCheck, so the click listener
                // ignores it.
                if(defaultFunctions != null){
                    for (FunctionItemInfo info: defaultFunctions) {
                        if(TextUtils.isEmpty(info.getFunid())){
                            continue;
                        }
                        if(info.getFunid().equals(mModel.getFunid())){
                            holder.checkImage.setCanCheck(false);
                            break;
                        }
                    }
                }
            }else {
                holder.checkImage.setCheckImageVisibility(View.GONE);
            }
            // The click listener removes and opens by this position, so it must be the position
            // from the latest bind.
            holder.position = position;
        }


        /**
         * Reports zero while myFunctions is null, which covers a null list coming back from
         * reloadFromStorage.
         */
        @Override
        public int a() {
            if (myFunctions == null) {
                return 0;
            } else {
                return myFunctions.size();
            }
        }


        /**
         * Holds one cell of the user's list. In edit mode a tap removes the item, and otherwise it
         * opens the function the same way a catalogue tap does.
         */
        final class MyFunctionHolder extends RecyclerView.v {
            private View itemLayout;
            private TextView nameView;
            private CheckImageView checkImage;
            private View bottomLine;
            private View rightLine;
            /**
             * Set by bindItem and used by the click listener to find the item in myFunctions.
             */
            int position;

            public MyFunctionHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                nameView = (TextView) itemView.findViewById(R.id.text);
                checkImage = (CheckImageView) itemView.findViewById(R.id.image);
                checkImage.setCheckImageVisibility(View.GONE);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                rightLine = itemView.findViewById(R.id.right_line);
                itemView.setOnClickListener(clickListener);
            }

            /**
             * Assigned as a field initialiser, so it exists before the constructor registers it on
             * the item view.
             */
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editMode){
                        // Default functions have canCheck cleared in bindItem, so a tap on them
                        // does nothing.
                        if(!checkImage.getCanCheck()){
                            return;
                        }
                        // The item is read before removal because message 3 needs its funid
                        // afterwards.
                        FunctionItemInfo model = myFunctions.get(position);
                        myFunctions.remove(position);
                        PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                        myAdapter.d_3.a();
                        // Message 3 lets the catalogue group holding this funid re-bind, so its
                        // marker shows the item can be added again.
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = model.getFunid();
                        handler.sendMessage(message);
                    }else{
                        // Routing below is the same as in the catalogue holder: link type BS is
                        // sent by funid and app flag, and anything else by the parsed funid.
                        FunctionItemInfo mModel = myFunctions.get(position);
                        if(mModel.getLinktype().equals("BS")){
                            if(mModel.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_20031)) && AppConfig.getFlag() == 8627){
                                MallManager.getInstance().openMallPage(1, mModel.getLinkurl());
                            }else if(mModel.getFunid().equals("30001") && AppConfig.getFlag() == 8704){
                                PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, null, 5000));
                            }else if(mModel.getFunid().equals("22007") && AppConfig.getFlag() == 8627){
                                Bundle bundle = new Bundle();
                                bundle.putString("wisdomBaseUrl", mModel.getLinkurl());
                                bundle.putString("wisdomBaseUrl2", mModel.getSgamer());
                                PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, -1, 5013));
                            }else if(mModel.getFunid().equals("30001") && AppConfig.getFlag() == 8662){
                                try {
                                    startActivity(getPackageManager().
                                            getLaunchIntentForPackage("com.thinkive.mobile.account_gk"));
                                } catch (Exception e) {
                                    Uri uri = Uri.parse(mModel.getLinkurl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }else {
                                String nexturl = mModel.getLinkurl();
                                if(nexturl.indexOf("//") == -1)
                                    nexturl = "http://"+nexturl;

                                // Funid 31001 gets LX and ZBZ appended exactly as in the catalogue
                                // holder: "3" and the customer number when logged in, otherwise
                                // "1" and the first cached account id if any.
                                if(31001 == Functions.toInt(mModel.getFunid())){
                                    String lx = "1";
                                    String zbz = "";
                                    if(TradeSession.isLoggedIn()){
                                        lx = "3";
                                        zbz = TradeSession.getCustomerNo();
                                    }else {
                                        if(AccountCache.accountIds != null && AccountCache.accountIds.length > 0){
                                            String accountID = AccountCache.accountIds[0];
                                            if(!TextUtils.isEmpty(accountID))
                                                zbz = accountID;
                                        }
                                    }

                                    if(TextUtils.isEmpty(nexturl))
                                        nexturl = "";
                                    else
                                        nexturl = nexturl+"&LX="+encodeValue(lx)+"&ZBZ="+encodeValue(zbz);
                                }

                                if(mModel.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_30004)) &&
                                        AppConfig.getFlag() == 8628){
                                    if(!TradeSession.isLoggedIn()){
                                        //暂未用户登录
                                        TradeSession.pendingItem = mModel;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("gotoFlag", "service_center_for_datong");
                                        MallManager.getInstance().navBundle = bundle;
                                        TradeSession.openLogin(MoreFunctionFragment.this);
                                        return;
                                    }else {
                                        nexturl = nexturl.replace("DZHSPECIAL=274", TradeConstants.fundAccount);
                                        StockNavigator.openUrl(MoreFunctionFragment.this, nexturl, mModel.getFunname());
                                    }
                                } else if(mModel.getFunid().equals("40008") && AppConfig.getFlag() == 8642){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", nexturl);
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5003));
                                } else if (mModel.getFunid().equals("40021") && AppConfig.getFlag() == 8642) {
                                    Bundle bundle = new Bundle();
                                    // The value parameter is joined with "&" when the URL already
                                    // contains "?", and with "?" otherwise.
                                    bundle.putString("url", nexturl.contains("?") ? nexturl + "&value=" + TradeSession.getSessionValue() : nexturl + "?value=" + TradeSession.getSessionValue());
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5001));

                                } else if(mModel.getFunid().equals("220066") && AppConfig.getFlag() == 8642){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", nexturl);
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5000));
                                }else if(mModel.getFunid().equals("40025") && AppConfig.getFlag() == 8642){
                                    Bundle bundle = new Bundle();
                                    if(TradeSession.isLoggedIn()){
                                        bundle.putString("url", nexturl);
                                        PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5016));
                                    } else {
                                        bundle.putString("gotoFlag", "customer_check");
                                        TradeSession.pendingUrl = nexturl;
                                        MallManager.getInstance().navBundle = bundle;
                                        TradeSession.openLogin(MoreFunctionFragment.this);
                                    }
                                } else if(mModel.getFunid().equals("22017") && AppConfig.getFlag() == 8653){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", nexturl);
                                    PageRouter.resolveIntent(new PageRequest(MoreFunctionFragment.this, bundle, 0, 5030));

                                } else if(mModel.getFunid().equals("40030") && AppConfig.getFlag() == 8642){
                                    // Replaces the mobilecode and khh placeholders by the same
                                    // rules as the catalogue holder, using "-1" where no real
                                    // value applies.
                                    if(TradeSession.isLoggedIn()){
                                        nexturl = nexturl.replace("mobilecode", AccountCache.accountIds[0]);
                                        nexturl = nexturl.replace("khh", TradeConstants.value1);
                                    } else {
                                        if(TradeSession.isFundAccount()){
                                            nexturl = nexturl.replace("mobilecode", AccountCache.accountIds[0]);
                                            nexturl = nexturl.replace("khh", "-1");
                                        } else {
                                            nexturl = nexturl.replace("mobilecode", "-1");
                                            nexturl = nexturl.replace("khh", "-1");
                                        }
                                    }

                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("nexturl", nexturl);
                                    bundle1.putBoolean("ISSHOWTITLE", false);
                                    bundle1.putBoolean("isNeedVisibleRefresh", false);
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle1);
                                    intent.setClass(MoreFunctionFragment.this, BrowserActivity.class);
                                    startActivity(intent);

                                } else {
                                    StockNavigator.openUrl(MoreFunctionFragment.this, nexturl, mModel.getFunname());
                                }
                            }
                        }else{
                            if (StockNavigator.openFunction(MoreFunctionFragment.this, Integer.parseInt(mModel.getFunid()), mModel)) {
                            } else {
                                StockNavigator.openScreen(MoreFunctionFragment.this, null, Integer.parseInt(mModel.getFunid()));
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * 编码字符串后再按GBK做URL编码
     *
     * @param str
     * @return
     */
    private static String encodeValue(String str) {
        // Stays empty when str is null, so a null argument yields an empty query value.
        String value = "";

        if (str != null) {
            // getBytes with no argument uses the platform's default charset.
            byte[] data = str.getBytes();
            // The bytes are turned back into a string by this helper before URL encoding.
            value = com.a.a.a.a.a_2.a(data);

            try {
                // If GBK is unsupported, the error is logged and the helper's output is returned
                // without URL encoding.
                value = URLEncoder.encode(value, "GBK");
            } catch (UnsupportedEncodingException e) {
                Functions.logError();
            }
        }

        return value;
    }

}
