/*
 * Provides a people search screen. An input box drives a server search whose results are listed
 * below it, and an empty box shows a recommended list taken from RightTopManager's hot video data.
 * onCreateView wires every view, fills the recommended list, applies the theme and attaches a
 * TextWatcher. Each non-empty edit calls requestSearch, and handleResponse parses the reply into
 * peopleList, which PeopleAdapter reads. Both adapters are inner classes that read the fragment's
 * lists and the inherited activityCallback directly, so every list change must be followed by
 * notifyDataSetChanged. The keyboard is shown after a half-second delay on creation and on
 * startRequests, and stopRequests cancels that delay and hides it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.model.stock.HotVideoPushStockVo;
import com.android.dazhihui.ui.model.stock.HotVideoVo;
import com.android.dazhihui.ui.model.stock.RightTopManager;
import com.android.dazhihui.ui.model.stock.SearchPeopleVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CircleImageView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.StockNavigator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchPeopleFragment extends AdvertBaseFragment implements AdapterView.OnItemClickListener {
    // 大V列表数据
    PeopleAdapter searchAdapter;
    /**
     * Parsed search results: null until the first response arrives, replaced by each parse, and
     * cleared when the input becomes empty.
     */
    ArrayList<SearchPeopleVo.SearchPeopleValue> peopleList;
    ListView searchListView;
    /**
     * Latest search request. handleResponse compares against it by identity, so replies to
     * earlier, superseded requests are dropped.
     */
    ParamRequest searchRequest;

    // 推荐列表数据
    HotPeopleAdapter hotAdapter;
    /**
     * Recommended entries copied by loadHotVideos; this class only clears or appends to it, never
     * reassigns it.
     */
    ArrayList<HotVideoPushStockVo> hotVideoList = new ArrayList<>();
    ListView hotListView;
    View hotHeaderView;

    // 搜索栏
    View searchBackground;
    EditText searchEditText;
    View searchLayout;
    View clearButton;
    View errorView;
    TextView errorTextView;
    View rootView;

    /**
     * Sent as the maxcount query parameter of every search.
     */
    final int pageSize = 20;
    /**
     * Login token, fetched from UserManager on the first search that finds it empty and reused
     * afterwards.
     */
    String token = null;
    View hotHeaderLayout;
    TextView recommendTextView;

    /**
     * Runs the delayed keyboard show. It is bound to the looper of the thread that constructs the
     * fragment, and its queue is emptied in stopRequests.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout params are not applied here.
        rootView = inflater.inflate(R.layout.search_people_layout, null);
        searchListView = (ListView) rootView.findViewById(R.id.listView);

        searchBackground = rootView.findViewById(R.id.search_bg);
        searchEditText = (EditText) rootView.findViewById(R.id.searchEdit);
        searchLayout = rootView.findViewById(R.id.search_ll);
        clearButton = rootView.findViewById(R.id.searchstock_cancel);
        errorView = rootView.findViewById(R.id.errView);
        errorTextView = (TextView) rootView.findViewById(R.id.errText);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which brings the
                // recommended list back and hides this button.
                searchEditText.setText("");
            }
        });

        // 热门大V列表
        hotListView = (ListView) rootView.findViewById(R.id.hot_listView);
        // This header takes adapter position 0 of hotListView, which is why item clicks below
        // subtract one.
        hotHeaderView = inflater.inflate(R.layout.search_hot_people_head, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hotHeaderView.setLayoutParams(params);
        // Added before setAdapter, which older platform versions require for header views.
        hotListView.addHeaderView(hotHeaderView);
        // Fills hotVideoList before the adapter is attached and before the visibility check below
        // reads it.
        loadHotVideos();
        hotAdapter = new HotPeopleAdapter();
        hotListView.setAdapter(hotAdapter);
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getId() == R.id.head_ll) {// 无点击事件
                    return;
                } else {
                    // Shifts past the header, so a tap at position 1 opens hotVideoList index 0.
                    position = position - 1;
                }
                StockNavigator.openUrl(hotVideoList.get(position).getClickUrl(), getContext(), "");
            }
        });
        hotHeaderLayout = hotHeaderView.findViewById(R.id.head_ll);
        recommendTextView = (TextView) hotHeaderView.findViewById(R.id.tuijian_tv);

        // Visibility is decided once here and changes again only when the input becomes empty.
        if (hotVideoList != null && hotVideoList.size() > 0) {
            hotListView.setVisibility(View.VISIBLE);
        } else {
            hotListView.setVisibility(View.GONE);
        }

        // 搜索结果列表
        searchAdapter = new PeopleAdapter();
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(this);

        // Called after every view and both adapters exist, because setActivityCallback
        // dereferences all of them.
        setActivityCallback(AppConfig2.getInstance().lookFace);

        // 监听输入框变化事件
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // A previous 'no result' message is hidden on every edit; the next response may
                // show it again.
                errorView.setVisibility(View.GONE);
                // 如果输入框为空，显示推荐列表
                if (TextUtils.isEmpty(s)) {
                    if (hotVideoList != null && hotVideoList.size() > 0) {
                        hotListView.setVisibility(View.VISIBLE);
                    } else {
                        hotListView.setVisibility(View.GONE);
                    }
                    searchListView.setVisibility(View.GONE);
                    // peopleList is still null before the first response, hence the check.
                    if (peopleList != null) {
                        peopleList.clear();
                    }
                    searchAdapter.notifyDataSetChanged();

                    clearButton.setVisibility(View.GONE);
                    return;
                }

                // requestSearch skips whitespace-only text, so for input such as three spaces the
                // result list becomes visible but keeps its current rows.
                hotListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                // 输入框不为空，发送搜索请求
                requestSearch();

                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });

        final Boolean isShow = true;
        // The 500 ms delay lets the view attach to its window before focus and the keyboard are
        // requested.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                toggleSoftInput(isShow, SearchPeopleFragment.this.searchEditText);
            }
        }, 500L);

        return rootView;
    }

    private void loadHotVideos() {
        // Cleared first so a second onCreateView does not append duplicates.
        hotVideoList.clear();
        HotVideoVo temp = RightTopManager.getInstance().getData();
        // With no data from RightTopManager the list stays empty, which keeps the recommended list
        // hidden.
        if (temp == null) {
            return;
        }

        ArrayList<HotVideoPushStockVo> list = temp.getStocklist();
        if (list != null && list.size() >= 0) {
            for (int i = 0; i < list.size(); i++) {
                // An entry owned by 更多 ends the recommendations: it and every later entry are
                // dropped, so [A, B, 更多, C] yields [A, B].
                if (list.get(i).getOwnerName().equals("更多")) {
                    break;
                } else {
                    hotVideoList.add(list.get(i));
                }
            }
        }
    }

    @Override
    public final void startRequests() {
        // Shows the keyboard again each time requests start, with the same 500 ms delay as
        // onCreateView.
        super.startRequests();
        final Boolean isShow = true;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                toggleSoftInput(isShow, SearchPeopleFragment.this.searchEditText);
            }
        }, 500L);
    }

    @Override
    public final void stopRequests() {
        // Drops any pending keyboard show first, so a delayed show cannot reopen the keyboard
        // after it is hidden below.
        handler.removeCallbacksAndMessages(null);
        Boolean isShow = false;
        toggleSoftInput(isShow, searchEditText);
    }

    // 请求搜索
    private void requestSearch() {
        // 根据输入框内容获取请求内容
        String query = searchEditText.getText().toString();
        // Whitespace-only input sends nothing. The trim only guards this check; the untrimmed text
        // is what gets encoded and sent.
        if (!TextUtils.isEmpty(query.trim())) {
            // 获取Token
            if (TextUtils.isEmpty(token)) {
                // An empty token is read again on every search until UserManager returns a
                // non-empty one.
                token = UserManager.getInstance().getToken();
            }

            // 创建搜索请求
            String encodedQuery = query;
            try {
                // URLEncoder turns a space into + and non-ASCII characters into %XX bytes of their
                // UTF-8 form. If encoding throws, the raw text is used.
                encodedQuery = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // For input ab this appends input=ab&maxcount=20&token= plus the token to bigVUrl,
            // which is joined directly with no separator added here.
            String url = UrlConstants.bigVUrl + "input=" + encodedQuery + "&maxcount=" + pageSize + "&token=" + token;
            PrintStream printStream = System.out;
            // A new request is built on every qualifying keystroke. Earlier ones are not cancelled
            // here, but their replies no longer match searchRequest.
            searchRequest = new ParamRequest();
            searchRequest.path = url;
            registRequestListener(searchRequest);
            sendRequest(searchRequest);
        }
    }

    /**
     * The search list has no header, so position indexes peopleList directly. Rows whose
     * homePageURL is empty ignore the tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 主页地址
        String nexturl = peopleList.get(position).homePageURL;
        // 跳转到主页界面
        if (!TextUtils.isEmpty(nexturl)) {
            // Opens BrowserActivity with the home page address under nexturl and the title 主页
            // under names.
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putString("nexturl", nexturl);
            mBundle.putString("names", "主页");
            intent.putExtras(mBundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            // The identity check against the latest request discards replies to earlier
            // keystrokes.
            if (requestHandle == searchRequest) {
                byte[] array = ((RawResponse) response).data;
                // Decoded with the platform default charset.
                String s = new String(array);
                PrintStream printStream = System.out;
                // 数据转换
                peopleList = new SearchPeopleVo().parseData(s);
                // The adapter reads peopleList itself, so replacing the reference and notifying is
                // enough to redraw the rows.
                searchAdapter.notifyDataSetChanged();
                // 显示提示信息
                if (peopleList == null || peopleList.size() == 0) {
                    // A null or empty parse shows 没有这个人哦~ in the error view.
                    errorView.setVisibility(View.VISIBLE);
                    errorTextView.setText("没有这个人哦~");
                } else {
                    errorView.setVisibility(View.GONE);
                }
                return;
            }
        } catch (Exception e) {
            // A cast failure or a parse exception is only logged, and the view keeps its previous
            // state.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        // Delegates unchanged; the search list and error view are not updated on a network error.
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        // Delegates unchanged; a timed-out search leaves the list as it was.
        super.handleTimeout(requestHandle);
    }

    /**
     * 显示或隐藏软键盘<br/>
     */
    public final void toggleSoftInput(Boolean isShow, View view) {
        // Requires the fragment to be attached, since the service is looked up through
        // getActivity().
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // Focus is requested first. SHOW_FORCED keeps the keyboard open until it is hidden
            // explicitly, as stopRequests does.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            // Hiding uses the view's window token, so it has an effect only while the view is
            // attached.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final void setActivityCallback(LookFace lookFace) {
        // Each branch recolours the fixed views and then notifies both adapters, whose getView
        // reads activityCallback, so the rows on screen pick up the new theme. Other LookFace
        // values change nothing here.
        super.setActivityCallback(lookFace);
        switch (lookFace) {
            case BLACK:
                rootView.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                searchBackground.setBackgroundResource(R.drawable.theme_black_search_input_bg);
                searchLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                hotHeaderLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_bg));
                recommendTextView.setTextColor(getResources().getColor(R.color.theme_black_market_list_label_name));
                searchEditText.setTextColor(Color.WHITE);

                searchListView.setDivider(new ColorDrawable(0xff282e3f));
                searchListView.setDividerHeight(1);
                searchAdapter.notifyDataSetChanged();

                hotListView.setDivider(new ColorDrawable(0xff282e3f));
                hotListView.setDividerHeight(1);
                hotAdapter.notifyDataSetChanged();
                break;
            case WHITE:
                rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                searchBackground.setBackgroundResource(R.drawable.theme_white_search_input_bg);
                searchLayout.setBackgroundColor(0xfff3f3f7);// 背景颜色
                hotHeaderLayout.setBackgroundResource(R.drawable.theme_white_market_label_bg);
                recommendTextView.setTextColor(0xff666666);
                searchEditText.setTextColor(0xff222222);

                searchListView.setDivider(new ColorDrawable(0xffc7c7cc));
                searchListView.setDividerHeight(1);
                searchAdapter.notifyDataSetChanged();

                hotListView.setDivider(new ColorDrawable(0xffc7c7cc));
                hotListView.setDividerHeight(1);
                hotAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public final class PeopleAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Zero rows until the first search response sets peopleList.
            if (peopleList != null) {
                return peopleList.size();
            }

            return 0;
        }

        @Override
        public final Object getItem(int position) {
            if (peopleList != null) {
                return peopleList.get(position);
            }

            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // 初始化子项
            if (convertView == null) {
                // Row views are inflated once and then reused; the holder stored as the view's tag
                // keeps the looked-up children.
                holder = new PeopleViewHolder();

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_people_item, parent, false);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.userImage);
                holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.isV);
                holder.nameView = (TextView) convertView.findViewById(R.id.userName);
                // lineTwoLayout receives the upper row of tags and lineOneLayout the lower row, as
                // filled below.
                holder.lineTwoLayout = (ViewGroup) convertView.findViewById(R.id.lineOne);
                holder.lineOneLayout = (ViewGroup) convertView.findViewById(R.id.lineTwo);

                convertView.setTag(holder);
            } else {
                holder = (PeopleViewHolder) convertView.getTag();
            }

            // 解析用户信息
            SearchPeopleVo.SearchPeopleValue people = peopleList.get(position);
            // Name preference: dzhName(nickName) when both are set, then dzhName, nickName,
            // userName. For example, dzhName A and nickName B show A(B).
            if (!TextUtils.isEmpty(people.dzhName)) {
                if (!TextUtils.isEmpty(people.nickName)) {
                    holder.nameView.setText(people.dzhName + "(" + people.nickName + ")");
                } else {
                    holder.nameView.setText(people.dzhName);
                }
            } else if (!TextUtils.isEmpty(people.nickName)) {
                holder.nameView.setText(people.nickName);
            } else if (!TextUtils.isEmpty(people.userName)) {
                holder.nameView.setText(people.userName);
            }

            // 头像地址附加当天日期参数
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            // Appends time=yyyyMMdd for today, joined with & when imageURL already has a query
            // string and with ? otherwise, so the URL changes once per day.
            String avatarUrl = "";
            if (people.imageURL.contains("?")) {
                avatarUrl = people.imageURL + "&time=" + dateFormat.format(new Date());
            } else {
                avatarUrl = people.imageURL + "?time=" + dateFormat.format(new Date());
            }

            // The placeholder is shown at once so a recycled row does not show the previous
            // person's avatar while loading.
            holder.avatarView.setImageResource(R.drawable.userimage);
            // The tag records which URL this row currently expects.
            holder.avatarView.setTag(avatarUrl);
            final CircleImageView avatarView = holder.avatarView;
            ImageLoader.getInstance(getContext()).loadImage(avatarUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public final void loadOver(String imgUrl, byte[] imgData) {
                    // A recycled row may be rebound before its load finishes. Only a result whose
                    // URL still matches the tag is drawn, and a null payload is ignored.
                    if (imgUrl.equals(avatarView.getTag()) && imgData != null) {
                        avatarView.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
                    }
                }
            });

            // 更新标签数据
            if (people.bigvInfo != null && people.bigvInfo.size() > 0) {
                if (people.bigvInfo.size() > 3) {// 如果大于3个标签，分两行显示
                    holder.lineTwoLayout.setVisibility(View.VISIBLE);
                    holder.lineOneLayout.setVisibility(View.VISIBLE);
                    holder.lineTwoLayout.removeAllViews();
                    holder.lineOneLayout.removeAllViews();

                    // 上面一行，最多显示3个标签
                    for (int i = 0; i < 3; i++) {
                        // Only the first tag in each row is created without a left margin.
                        holder.lineTwoLayout.addView(createTagView(people.bigvInfo.get(i), (i == 0)));
                    }

                    // 下面一行显示剩下的标签
                    for (int i = 3; i < people.bigvInfo.size(); i++) {
                        // With five tags, indices 0 to 2 go on the upper row and 3 to 4 on the
                        // lower row, with tag 3 starting flush left.
                        holder.lineOneLayout.addView(createTagView(people.bigvInfo.get(i), (i == 3)));
                    }
                } else {// 一行显示标签
                    // Three or fewer tags use the upper row only and hide the lower one.
                    holder.lineTwoLayout.setVisibility(View.VISIBLE);
                    holder.lineOneLayout.setVisibility(View.GONE);
                    holder.lineTwoLayout.removeAllViews();
                    for (int i = 0; i < people.bigvInfo.size(); i++) {
                        holder.lineTwoLayout.addView(createTagView(people.bigvInfo.get(i), (i == 0)));
                    }
                }
            } else {// 隐藏标签
                // Rows without tags hide both rows instead of emptying them.
                holder.lineTwoLayout.setVisibility(View.GONE);
                holder.lineOneLayout.setVisibility(View.GONE);
            }

            // 设置主题
            switch (activityCallback) {
                // Only BLACK and WHITE set a name colour; for other values the row keeps the
                // colour it already had.
                case BLACK:
                    holder.nameView.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case WHITE:
                    holder.nameView.setTextColor(Color.parseColor("#222222"));
                    break;
            }

            return convertView;
        }

        // 创建标签
        private TextView createTagView(SearchPeopleVo.PeopleItem people, boolean isShowLeftMargin) {
            // Builds one tag chip per call; the caller adds it to a row.
            TextView textView = new TextView(getContext());
            textView.setText(people.item);

            if (activityCallback == LookFace.BLACK) {
                textView.setTextColor(0xff858e99);// 设置标签文字颜色
                textView.setBackgroundResource(R.drawable.search_people_tag_black);
            } else {
                textView.setTextColor(0xffff8800);// 设置标签文字颜色
                textView.setBackgroundResource(R.drawable.search_people_tag_white);
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 设置文字大小
            // 文字居中
            textView.setGravity(Gravity.CENTER);
            // dip2 gives the vertical padding, and dip5 gives both the horizontal padding and the
            // gap before each later tag.
            int h = getResources().getDimensionPixelSize(R.dimen.dip2);
            int w = getResources().getDimensionPixelSize(R.dimen.dip5);
            // 标签内边距
            textView.setPadding(w, h, w, h);
            // LinearLayout params because the chip goes into a tag row. The WRAP_CONTENT constant
            // is the shared ViewGroup value.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            if (!isShowLeftMargin) {
                layout.setMargins(w, 0, 0, 0);
            }
            textView.setLayoutParams(layout);
            return textView;
        }

        /**
         * Scratch holder shared across getView calls; getView assigns it before every use.
         */
        PeopleViewHolder holder;

        /**
         * Child views of one result row, stored as that row's tag.
         */
        public final class PeopleViewHolder {
            public CircleImageView avatarView;// 头像
            public ImageView verifiedIcon;// 认证图标
            public TextView nameView;// 名字
            public ViewGroup lineTwoLayout;// 上半部分布局
            public ViewGroup lineOneLayout; // 下半部分布局
        }
    }

    public final class HotPeopleAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Rows map one to one onto hotVideoList. The header added to the ListView is not
            // counted here; the ListView accounts for it in click positions.
            if (hotVideoList != null) {
                return hotVideoList.size();
            }

            return 0;
        }

        @Override
        public final Object getItem(int position) {
            if (hotVideoList != null) {
                return hotVideoList.get(position);
            }

            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // 初始化子项
            if (convertView == null) {
                // Same reuse pattern as the search rows: inflate once, then read the holder back
                // from the tag.
                holder = new HotViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_hot_people_item, parent, false);

                holder.topicView = (TextView) convertView.findViewById(R.id.content);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.headImage);
                convertView.setTag(holder);
            } else {
                holder = (HotViewHolder) convertView.getTag();
            }

            holder.nameView.setText(hotVideoList.get(position).getOwnerName());
            holder.topicView.setText(hotVideoList.get(position).getRoomTopic());

            // Loads the owner's avatar into the row, passing hotvideo_default_icon as the default
            // resource.
            ImageLoader.getInstance(getContext()).displayResource(hotVideoList.get(position).getOwnerAccountImg(), holder.avatarView,
                    R.drawable.hotvideo_default_icon);
            // Turns on the avatar ring, whose colour is set below from the entry's colour string.
            holder.avatarView.setIsHasCirlCle(true);

            String colorString = hotVideoList.get(position).getColor();
            int color = 0;
            if (!TextUtils.isEmpty(colorString)) {
                try {
                    // The leading # is optional, so ff8800 and #ff8800 both become #ff8800. An
                    // unparseable value throws IllegalArgumentException and, like an empty string,
                    // falls back to red.
                    if (colorString.contains("#")) {
                        colorString = colorString.replace("#", "");
                    }
                    color = Color.parseColor("#" + colorString);
                    holder.avatarView.setCirlCleColor(color);
                } catch (IllegalArgumentException e) {
                    holder.avatarView.setCirlCleColor(getContext().getResources().getColor(R.color.red));
                }
            } else {
                holder.avatarView.setCirlCleColor(getContext().getResources().getColor(R.color.red));
            }

            // 设置主题
            switch (activityCallback) {
                // Hot rows colour both name and topic. As with search rows, themes other than
                // BLACK and WHITE leave the colours unchanged.
                case BLACK:
                    holder.nameView.setTextColor(Color.parseColor("#ffffff"));
                    holder.topicView.setTextColor(Color.parseColor("#a1a6b2"));
                    break;
                case WHITE:
                    holder.nameView.setTextColor(Color.parseColor("#3e6ac5"));
                    holder.topicView.setTextColor(Color.parseColor("#222222"));
                    break;
            }

            return convertView;
        }

        /**
         * Scratch holder, assigned in each getView before use.
         */
        HotViewHolder holder;
        public final class HotViewHolder {
            public CircleImageView avatarView;// 头像
            public TextView nameView;
            public TextView topicView;
        }
    }
}
