/*
 * Runs a stock search screen: the user types through a custom in-app keyboard or by speech, and
 * matching stocks are shown in a list whose rows can open a stock or add it to or remove it from
 * the self-selected stocks. Each text change is debounced through ResultHandler and then reaches
 * performSearch, which either sends a binary search packet or, on empty input, asks for the
 * recently browsed or self-selected list. Every network reply comes back through handleResponse,
 * which routes it to the binary, JSON or huiSouRequest parser. Those parsers fill the shared
 * searchResult and post a message to ResultHandler, which binds SearchAdapter on the handler's
 * looper. A reply holding exactly one exact match can open that stock at once instead of showing
 * the list. Add and delete taps on a row record selectedPosition, and a broadcast receiver then
 * refreshes that row's self-stock mark.
 */
package com.android.dazhihui.ui.screen.stock;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SearchHuiSouStockVo;
import com.android.dazhihui.ui.model.stock.SearchStockVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardHelper4;
import com.android.dazhihui.ui.widget.LabelMenu;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.ui.widget.adv.AdvertView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawableUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LoginGate;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cancel icon and the keyboard title buttons, and as a
 * LoginGate listener whose onLoginChecked creates the speech recognizer and its dialog. It is also
 * the response listener for every request it sends, so handleResponse, netException and
 * handleTimeout all arrive here.
 */
public class SearchStockScreenNewFragment extends BaseFragment implements View.OnClickListener, LoginGate.LoginListener {
    /**
     * Created in onCreateView on the current looper. The debounce message, scroll loading and
     * every parser's "results ready" message go through it, so adapter updates run on that looper.
     */
    ResultHandler resultHandler;
    private SearchAdapter adapter;
    private ListView resultList;
    private View labelGroup;
    private ImageView cancelIcon;
    private TextView searchResultLabel;
    private TextView recentStockLabel;
    /**
     * Holds the trimmed, upper-cased query that the last search packet carried.
     */
    private String searchText = "";
    /**
     * Tracks the EditText's text, updated in onTextChanged. performSearch and every exact-match
     * check read it, trimmed, instead of reading the view.
     */
    CharSequence inputText = "";
    /**
     * Set by a row's add or delete tap and read by selfStockReceiver to know which row to refresh.
     * It stays -1 until the first tap, and the receiver ignores any index outside the adapter's
     * items.
     */
    private int selectedPosition = -1;
    /**
     * One instance shared by all parsers and the adapter. SearchAdapter.items points at its docs
     * list, so clearing or appending docs changes what the list shows once notifyDataSetChanged
     * runs.
     */
    SearchStockVo searchResult = new SearchStockVo();
    /**
     * Reset to 0 by clearResults and raised by one on each MSG_LOAD_UI message.
     */
    private int pageIndex2 = 0;
    private int pageType; // 页面类型，是否页面进入时直接打开第一条数据
    /**
     * Sent as the second short of the old-protocol list requests (2955). Nothing in this class
     * changes it, so those requests always carry 0.
     */
    private int listType = 0;
    /**
     * Written into the new-protocol list requests (2990) and compared with the flags echoed in the
     * reply. Bit 29 is set, since 0x20000000 >>> 29 is 1, which is the bit the parser checks
     * before it reads the extra 8-byte status per item.
     */
    private int selfStockFlags = 0x20000000;
    /**
     * Set when a search, huiSouRequest or scroll load starts. It is cleared only by
     * handleResponse, netException and handleTimeout, so the scroll listener starts no second load
     * while it is true.
     */
    private boolean isLoading = false;
    private View rootView;
    private LabelMenu labelMenu;
    private int selfStockLabelColor;
    /**
     * Grows with screen density: it is 1 at density 1.0 and about 1.667 at density 3.0. It scales
     * the speech key's icon bounds.
     */
    private float scaleFactor;
    /**
     * Blocks row taps and add taps while a reply is being parsed. parseResultPacket sets it false,
     * and every ResultHandler message sets it back to true. openItem also sets it true when the
     * screen stays open.
     */
    boolean itemClickEnabled;
    String searchTag = "SEARCH";
    /**
     * Set true in afterTextChanged and false in onTextChanged, so it is true only between the end
     * of one edit and the start of the next.
     */
    boolean userTyping = false;
    /**
     * Chosen by the label menu (position 0 means self stocks). performSearch uses it, on empty
     * input, to reload the list that was showing before.
     */
    boolean isSelfGroupFilter = false;
    int searchType = 0; // 0是搜索股票,1是搜索预警
    private SelfSelectedStockManager selfStockManager;

    private Toast toast3;

    private ParamRequest pendingSearchRequest;
    private ParamRequest huiSouRequest;

    // keyboard
    private TextView speechKey; // 语音按键
    private View searchInputLayout;
    private View inputGroup;
    EditText searchEdit;
    KeyboardHelper4 keyboardHelper;
    private ImageView keyboardCloseIcon;
    View keyboardTitle; // 键盘标题栏
    TextView numeralKey;
    TextView letterKey;
    TextView chineseKey;

    // 语音识别对象
    SpeechRecognizer speechRecognizer;

    RecognizerDialog recognizerDialog;

    /**
     * Passed as the recognizer's engine_type parameter each time recognition starts.
     */
    String engineType = "cloud";
    /**
     * Created lazily by whichever of the two delayed tip tasks runs first, then reused. Each run
     * replaces its content view and size.
     */
    PopupWindow popupTip = null;
    /**
     * Records that this screen muted the music stream for speech input, so unmuteMusicStream
     * undoes only its own mute, and only once.
     */
    private boolean musicMuted = false;

    /**
     * Refreshes only the row at selectedPosition when any self-stock add or delete broadcast
     * arrives. It asks the manager whether that row's ucode is still a self stock and redraws the
     * list.
     */
    private BroadcastReceiver selfStockReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL")) {
                // The guard drops broadcasts that come after detach, before any row was tapped, or
                // after the list was replaced by a shorter one.
                if (getActivity() == null || selectedPosition < 0 || adapter == null || adapter.items == null
                        || selectedPosition >= adapter.items.size()) {
                    return;
                }
                boolean selfStocked = SelfSelectedStockManager.getInstance()
                        .exitSelfStock(adapter.items.get(selectedPosition).ucode);
                adapter.items.get(selectedPosition).isMineStock = selfStocked;
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 初始化监听器。
     */
    private InitListener initListener = new InitListener() {
        @Override
        public final void onInit(int code) {
            if (code != 0) {
                showToast2("初始化失败，错误码：" + code);
            }
        }

    };

    // 听写UI监听器
    RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        // Called once per partial result. Each piece of text is stored under its "sn" value, and
        // the whole text is rebuilt in insertion order, so a piece sent again with the same sn
        // replaces the earlier one instead of being appended twice.
        public final void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());

            String sn = null;
            // 读取json结果中的sn字段
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                // If the JSON fails to parse, sn stays null and the text is stored under a null
                // key, which LinkedHashMap allows.
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            recognizedParts.put(sn, text);

            StringBuffer resultBuffer = new StringBuffer();
            for (String key : recognizedParts.keySet()) {
                resultBuffer.append(recognizedParts.get(key));
            }

            // Replacing the EditText text fires the TextWatcher, so each partial result also
            // starts a debounced search. The cursor is then moved to the end.
            searchEdit.setText(resultBuffer.toString());
            searchEdit.setSelection(searchEdit.getText().length());
            // The music stream stays muted until the final piece or an error arrives.
            if (isLast) {
                unmuteMusicStream();
            }
        }

        // Any recognition error unmutes first, then shows the SDK's description as a toast.
        public final void onError(SpeechError error) {
            unmuteMusicStream();
            showToast2(error.getPlainDescription(true));
        }

    };

    /**
     * Insertion-ordered map from result sn to text. onGranted clears it before each new
     * recognition starts.
     */
    HashMap<String, String> recognizedParts = new LinkedHashMap<String, String>();
    /**
     * Filled from the default display in onCreateView and used by the keyboard title layout check.
     */
    int screenHeight;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout params from the XML are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.search_stock_screen_new_fragment, null);
        // Registered here and unregistered in onDestroy. Both calls must stay paired with the
        // fragment's lifecycle.
        getActivity().registerReceiver(selfStockReceiver, new IntentFilter("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL"));
        // 从本地加载自选股
        if (SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
            SelfSelectedStockManager.getInstance().loadDataFromLocal();
        }

        Intent intent = getActivity().getIntent();
        // 调用getExtras()获得一个Bundle对象
        Bundle extras = intent.getExtras();
        // 判断是搜索股票还是预警
        if (extras != null) {
            // Bundle.getInt returns 0 when a key is missing, so an intent without these extras
            // gives a stock search (searchType 0) with auto-open on (pageType 0).
            searchType = extras.getInt("searchType");
            pageType = extras.getInt("type");
        }

        selfStockLabelColor = getResources().getColor(R.color.theme_white_self_stock_label_name);
        selfStockManager = SelfSelectedStockManager.getInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: at density 3.0, rate is (3 - 1) / 3 ≈ 0.667 and scaleFactor ≈ 1.667. At density
        // 1.0 it is exactly 1.
        float rate = (metrics.density - 1) / 3;
        scaleFactor = 1 + rate;

        if (rootView != null) {
            this.labelGroup = rootView.findViewById(R.id.label_group);
            this.labelMenu = (LabelMenu) rootView.findViewById(R.id.label_menu_view);
            this.searchResultLabel = (TextView) rootView.findViewById(R.id.label_search_result);

            AdvertView advertView = (AdvertView) rootView.findViewById(R.id.myAdvView);
            // 设置广告颜色
            advertView.setColors(R.color.theme_advert_yellow, R.color.theme_advert_yellow);
            // 设置广告code
            advertView.setAdvCode(104);
            // The advert view gets its listener only when the host is an AdvertBaseActivity.
            // Otherwise it is configured but never registered.
            if (getActivity() != null
                    && getActivity() instanceof AdvertBaseActivity) {
                ((AdvertBaseActivity) getActivity())
                        .addAdvertListener(advertView);
            }
            searchEdit = (EditText) rootView.findViewById(R.id.edit);
            searchInputLayout = rootView.findViewById(R.id.searchstock_input);
            inputGroup = rootView.findViewById(R.id.input_viewgroup);
            recentStockLabel = (TextView) rootView.findViewById(R.id.label_recent_stock);
            // A stock search shows the recent-stock label. Any other search type shows the label
            // menu that switches between self stocks and the browse list.
            if (searchType != 0) {
                recentStockLabel.setVisibility(View.GONE);
                labelMenu.setVisibility(View.VISIBLE);
            } else {
                recentStockLabel.setVisibility(View.VISIBLE);
                labelMenu.setVisibility(View.GONE);
            }

            // 输入法
            keyboardTitle = rootView.findViewById(R.id.keyboard_title); // 键盘标题栏
            numeralKey = (TextView) rootView.findViewById(R.id.keyboard_numeral);
            letterKey = (TextView) rootView.findViewById(R.id.keyboard_letter);
            chineseKey = (TextView) rootView.findViewById(R.id.keyboard_chinese);
            keyboardCloseIcon = (ImageView) rootView.findViewById(R.id.keyboard_close);
            speechKey = (TextView) rootView.findViewById(R.id.keyboard_speech);

            Drawable drawable = getResources().getDrawable(R.drawable.speech_img);
            // Example: with scaleFactor 1.667 the bounds become (5, 0, 33, 53). At scaleFactor 1
            // they are (5, 0, 20, 32).
            drawable.setBounds(5, 0, (int) (20.0f * scaleFactor), (int) (32.0f * scaleFactor));
            speechKey.setCompoundDrawables(drawable, null, null, null);

            // On API 10 or lower, TYPE_NULL stops the system input method. Newer versions keep the
            // input type, hide the soft keyboard for the window and turn off its show-on-focus
            // behavior by reflection, so only KeyboardHelper4 provides input.
            if (Build.VERSION.SDK_INT <= 10) {
                searchEdit.setInputType(InputType.TYPE_NULL);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                try {
                    Class<EditText> cls = EditText.class;
                    Method setSoftInputShownOnFocus;
                    // Android 5 renamed the hidden setter to the public setShowSoftInputOnFocus.
                    setSoftInputShownOnFocus = cls.getMethod(Build.VERSION.SDK_INT >= 21 ? "setShowSoftInputOnFocus"
                            : "setSoftInputShownOnFocus", Boolean.TYPE);
                    // If the method lookup or the call fails, the error is only logged and the
                    // system keyboard may still appear on focus.
                    setSoftInputShownOnFocus.setAccessible(true);
                    setSoftInputShownOnFocus.invoke(searchEdit, false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Drives the in-app keyboard that writes into searchEdit. Its listener reports
            // keyboard type changes (-1 means hidden) and closing, and closing runs a search.
            keyboardHelper = new KeyboardHelper4(getActivity(), getActivity(), searchEdit, rootView);
            keyboardHelper.listener = new KeyboardHelper4.KeyboardListener() {
                @Override
                public final void onKeyboardTypeChanged(int type) {
                    // 键盘类型为-1时隐藏键盘标题栏
                    if (type == -1) {
                        keyboardTitle.setVisibility(View.GONE);
                    } else {
                        keyboardTitle.setVisibility(View.VISIBLE);
                        // Types 0, 1 and 2 select the numeral, letter and Chinese title buttons.
                        // Any other non-negative type shows the title bar but leaves the selection
                        // as it was.
                        if (type == 0) {
                            numeralKey.setSelected(true);
                            letterKey.setSelected(false);
                            chineseKey.setSelected(false);
                        } else if (type == 1) {
                            numeralKey.setSelected(false);
                            letterKey.setSelected(true);
                            chineseKey.setSelected(false);
                        } else if (type == 2) {
                            numeralKey.setSelected(false);
                            letterKey.setSelected(false);
                            chineseKey.setSelected(true);
                        }
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // A per-app preference counter makes the "search anything" tip show at
                        // most once. Any stored value above 0 returns before the tip is posted.
                        SharedPreferences searchStockScreenNewFragment_mb = getActivity()
                                .getSharedPreferences(SearchStockScreenNewFragment.class.getSimpleName() + "_" + "MB", 0);
                        int showCount = searchStockScreenNewFragment_mb.getInt("showCount", 0);
                        if (showCount > 0) {
                            return;
                        }
                        if (showCount != 0) {
                            searchStockScreenNewFragment_mb.edit().putInt("showCount", showCount + 1).commit();
                        } else {
                            // The tip is posted 300 ms later so the Chinese key has been laid out
                            // and has a size when it is used as the anchor.
                            chineseKey.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    if (getActivity().getWindow().getDecorView() == null) {
                                        return;
                                    }
                                    SharedPreferences searchStockScreenNewFragment_mb = getActivity()
                                            .getSharedPreferences(SearchStockScreenNewFragment.class.getSimpleName() + "_" + "MB", 0);
                                    int showCount = searchStockScreenNewFragment_mb.getInt("showCount", 0);
                                    // The counter is raised before the popup is built, so even if
                                    // showing fails the tip is not offered again.
                                    searchStockScreenNewFragment_mb.edit().putInt("showCount", showCount + 1).commit();
                                    RelativeLayout contentView = new RelativeLayout(getActivity());
                                    if (popupTip == null) {
                                        popupTip = new PopupWindow();
                                        popupTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        popupTip.setFocusable(true);
                                        popupTip.setOutsideTouchable(true);
                                    }
                                    int hrz = getResources().getDimensionPixelOffset(R.dimen.dip10);
                                    int vrt = getResources().getDimensionPixelOffset(R.dimen.dip8);
                                    TextView textView = new TextView(getActivity());
                                    // Each child gets an id derived from its own hash code so the
                                    // arrow's RelativeLayout rules can refer to the text view.
                                    textView.setId(textView.hashCode());
                                    textView.setTextColor(Color.WHITE);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                                    textView.setText("想搜什么搜什么");
                                    textView.setSingleLine();
                                    textView.setGravity(Gravity.CENTER);
                                    textView.setPadding(hrz, vrt, hrz, vrt);
                                    textView.setBackgroundResource(R.drawable.tip_popuwindow_bg);
                                    contentView.addView(textView, new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    ImageView imageView = new ImageView(getActivity());
                                    imageView.setId(imageView.hashCode());
                                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_tip_arrow_down));
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            getResources().getDimensionPixelOffset(R.dimen.dip19),
                                            getResources().getDimensionPixelOffset(R.dimen.dip9));
                                    lp.addRule(RelativeLayout.BELOW, textView.getId());
                                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, textView.getId());
                                    // The negative top margin pulls the arrow up by one dip so it
                                    // overlaps the bubble's bottom edge.
                                    lp.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
                                    contentView.addView(imageView, lp);
                                    ViewGroup.LayoutParams mPopWnd_AttentionTitle_LParams = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    contentView.setLayoutParams(mPopWnd_AttentionTitle_LParams);
                                    contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // The popup is sized to the measured content because
                                    // PopupWindow has no size until one is set.
                                    popupTip.setHeight(contentView.getMeasuredHeight());
                                    popupTip.setWidth(contentView.getMeasuredWidth());
                                    popupTip.setContentView(contentView);
                                    // Offsets are taken from the anchor's bottom-left corner.
                                    // Example: a key 120×80 px and a popup 60 px tall give xoff
                                    // -60 and yoff -140, which puts the popup 60 px above the
                                    // key's top edge and half a key-width to its left.
                                    popupTip.showAsDropDown(chineseKey,
                                            -(chineseKey.getWidth() / 2), -(chineseKey.getHeight() + contentView.getMeasuredHeight()));
                                    popupTip.update();
                                }
                            }, 300);
                        }
                    }
                }

                @Override
                public final void onClose() {
                    // Closing the keyboard runs a search at once with the current inputText, in
                    // addition to the debounced search from typing.
                    performSearch();
                }
            };

            resultList = (ListView) rootView.findViewById(R.id.searchstock_listview);
            cancelIcon = (ImageView) rootView.findViewById(R.id.searchstock_cancel);
            cancelIcon.setVisibility(View.GONE);
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getHeight on the default display gives the app's usable display height in pixels, which
        // may leave out system bars.
        screenHeight = wm.getDefaultDisplay().getHeight(); // 屏幕高度

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed (it returns true), so the EditText's own touch handling
                // does not run. Instead, focus is requested by hand and the custom keyboard is
                // shown again with its current type.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
                keyboardHelper.setKeyboardType(keyboardHelper.keyboardType);
                return true;
            }
        });

        cancelIcon.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public final void afterTextChanged(Editable s) {
                // Debounce: each edit removes any pending typing message and posts a new one 300
                // ms ahead, so typing "600" quickly leads to one performSearch after the last key.
                // The value 286335522 is ResultHandler.MSG_USER_IS_TYPING.
                String tag = searchTag;
                userTyping = true;
                resultHandler.removeMessages(286335522);
                // 300毫秒延迟响应用户输入
                resultHandler.sendEmptyMessageDelayed(286335522, 300);
            }

            @Override
            public final void beforeTextChanged(CharSequence mInputText, int start, int before, int count) {
                String tag = searchTag;
            }


            @Override
            public final void onTextChanged(CharSequence mInputText, int start, int before, int count) {
                String tag = searchTag;
                userTyping = false;
                // Keeping the CharSequence the watcher receives lets performSearch read the latest
                // text without touching the EditText.
                inputText = mInputText;
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a reply is being parsed and before the first handler
                // message has re-enabled them.
                if (!itemClickEnabled) return;
                if (searchType == 0) {
                    if (position < searchResult.docs.size()) {
                        // Codes starting with "BI" open the plate list screen with a MarketVo
                        // built from the row name, and this screen finishes.
                        if (searchResult.docs.get(position).ucode.startsWith("BI")) {
                            MarketVo marketItem = new MarketVo(searchResult.docs.get(position).name,
                                    false, false, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", searchResult.docs.get(position).ucode);
                            bundle.putParcelable("market_vo", marketItem);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), PlateListScreen.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (searchResult.docs.get(position).isHttpItem) {
                            // JSON (HTTP) items are saved as a recent stock when they have both a
                            // code and a name, then their url is opened and the screen finishes.
                            if (!TextUtils.isEmpty(searchResult.docs.get(position).ucode)
                                    && !TextUtils.isEmpty(searchResult.docs.get(position).name)) {
                                AppPreferences.getInstance();
                                AppPreferences.saveRecentStock("keyboard_selfstock_name",
                                        searchResult.docs.get(position).ucode,
                                        searchResult.docs.get(position).name);
                            }
                            // 打开网络搜索结果的链接
                            StockNavigator.openUrl(searchResult.docs.get(position).url, getActivity(), null);
                            getActivity().finish();
                        } else {
                            openItem(position);
                        }
                    }
                } else if (searchType == 1) {
                    Bundle bundle = new Bundle();
                    // For the warning search, screenId 8002 is used when Functions.getMarketIndex
                    // returns a non-negative index for the code, otherwise 8001. The name and code
                    // go to AddWarningActivity.
                    int ImsType = Functions.getMarketIndex(searchResult.docs.get(position).ucode);
                    if (ImsType >= 0) {
                        bundle.putInt("screenId", 8002);
                    } else {
                        bundle.putInt("screenId", 8001);
                    }
                    bundle.putString("name", searchResult.docs.get(position).name);
                    bundle.putString("code", searchResult.docs.get(position).ucode);
                    ((BaseActivity) getActivity()).startActivity(AddWarningActivity.class, bundle);
                    getActivity().finish();
                }
            }
        });
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the custom keyboard. Returning false lets scrolling
                // and item clicks go on as usual.
                keyboardHelper.close();
                return false;
            }
        });
        // Reaching the end of the list can start a delayed MSG_LOAD_UI message through
        // ScrollLoadListener.
        resultList.setOnScrollListener(new ScrollLoadListener());

        // The first list shown is the recently browsed stocks. Its reply goes through
        // handleResponse and parseResultPacket like a search.
        requestBrowseStocks();

        Functions.trackEvent("", 1178);
        Looper myLooper = Looper.myLooper();
        resultHandler = new ResultHandler(myLooper);

        // 设置自选股分组切换
        labelMenu.setOnChangeListener(new LabelMenu.OnChangeListener() {
            @Override
            public void onChange(int position) {
                // Position 0 of the label menu means self stocks, and any other position means the
                // recently browsed list. The choice is kept in isSelfGroupFilter so an emptied
                // search box restores the same list.
                if (position == 0) {
                    isSelfGroupFilter = true;
                    requestSelfStocks();
                } else {
                    isSelfGroupFilter = false;
                    requestBrowseStocks();
                }
            }
        });

        numeralKey.setOnClickListener(this);
        letterKey.setOnClickListener(this);
        chineseKey.setOnClickListener(this);
        keyboardCloseIcon.setOnClickListener(this);

        keyboardTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // 键盘标题栏过于靠下时隐藏
                if (bottom + 400 > screenHeight) {
                    // Example: with screenHeight 1920, a title bar whose bottom is at 1600 gives
                    // 1600 + 400 = 2000 > 1920, so the bar is made invisible and no tip is shown.
                    keyboardTitle.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    keyboardTitle.setVisibility(View.VISIBLE);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Same once-only tip as in the keyboard type listener. Both paths read and
                    // raise the same showCount key, so once either has shown the tip the other
                    // returns early.
                    SharedPreferences searchStockScreenNewFragment_mb = getActivity()
                            .getSharedPreferences(SearchStockScreenNewFragment.class.getSimpleName() + "_" + "MB", 0);
                    int showCount = searchStockScreenNewFragment_mb.getInt("showCount", 0);
                    if (showCount > 0) {
                        return;
                    }
                    if (showCount != 0) {
                        searchStockScreenNewFragment_mb.edit().putInt("showCount", showCount + 1).commit();
                    } else {
                        // Posted 300 ms later, like the other path, so the anchor key has a size
                        // by the time the popup is placed.
                        chineseKey.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                if (getActivity().getWindow().getDecorView() == null) {
                                    return;
                                }
                                SharedPreferences searchStockScreenNewFragment_mb = getActivity()
                                        .getSharedPreferences(SearchStockScreenNewFragment.class.getSimpleName() + "_" + "MB", 0);
                                int showCount = searchStockScreenNewFragment_mb.getInt("showCount", 0);
                                searchStockScreenNewFragment_mb.edit().putInt("showCount", showCount + 1).commit();
                                RelativeLayout contentView = new RelativeLayout(getActivity());
                                if (popupTip == null) {
                                    popupTip = new PopupWindow();
                                    popupTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    popupTip.setFocusable(true);
                                    popupTip.setOutsideTouchable(true);
                                }
                                int hrz = getResources().getDimensionPixelOffset(R.dimen.dip10);
                                int vrt = getResources().getDimensionPixelOffset(R.dimen.dip8);
                                TextView textView = new TextView(getActivity());
                                textView.setId(textView.hashCode());
                                textView.setTextColor(Color.WHITE);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                                textView.setText("想搜什么搜什么");
                                textView.setSingleLine();
                                textView.setGravity(Gravity.CENTER);
                                textView.setPadding(hrz, vrt, hrz, vrt);
                                textView.setBackgroundResource(R.drawable.tip_popuwindow_bg);
                                contentView.addView(textView, new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setId(imageView.hashCode());
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_tip_arrow_down));
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                        getResources().getDimensionPixelOffset(R.dimen.dip19),
                                        getResources().getDimensionPixelOffset(R.dimen.dip9));
                                lp.addRule(RelativeLayout.BELOW, textView.getId());
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, textView.getId());
                                lp.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
                                contentView.addView(imageView, lp);
                                ViewGroup.LayoutParams mPopWnd_AttentionTitle_LParams = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                contentView.setLayoutParams(mPopWnd_AttentionTitle_LParams);
                                contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                popupTip.setHeight(contentView.getMeasuredHeight());
                                popupTip.setWidth(contentView.getMeasuredWidth());
                                popupTip.setContentView(contentView);
                                popupTip.showAsDropDown(chineseKey,
                                        -(chineseKey.getWidth() / 2), -(chineseKey.getHeight() + contentView.getMeasuredHeight()));
                                popupTip.update();
                            }
                        }, 300);
                    }
                }
            }
        });

        // Registered here and removed in onDestroy. Through this registration onLoginChecked
        // creates speechRecognizer and recognizerDialog, which onGranted needs.
        LoginGate.getInstance().addListener(this);
        // A single Toast reused by showToast2, so a new message replaces the text of one still
        // showing instead of queuing another.
        toast3 = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // Asks for RECORD_AUDIO. When granted, recognition starts. When denied, a rationale dialog
        // lists the denied permissions.
        permissionHelper = new PermissionRequester(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public final void onGranted(boolean isAllGranted, int resultCode) {
                        AudioManager mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(
                                Context.AUDIO_SERVICE);
                        // The music stream is muted for recognition and unmuted when recognition
                        // ends or the screen is destroyed.
                        if (!musicMuted) {
                            // The music stream is muted at most once per recognition. musicMuted
                            // makes a second grant skip the mute so that one unmute restores it.
                            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true); // 设备静音
                            musicMuted = true;
                        }
                        FlowerCollector.onEvent(getActivity(), "iat_recognize");

                        searchEdit.setFocusable(true);
                        searchEdit.setFocusableInTouchMode(true);
                        searchEdit.requestFocus();
                        searchEdit.findFocus();
                        searchEdit.setText("");
                        // Clearing both the EditText and the stored parts makes a new recognition
                        // start from empty text, not append to the last one.
                        recognizedParts.clear();
                        speechRecognizer.setParameter("params", null);
                        // Parameters are applied again on every start, so changing engineType
                        // takes effect on the next recognition.
                        speechRecognizer.setParameter("engine_type", engineType);
                        // 设置返回结果为json格式
                        speechRecognizer.setParameter("result_type", "json");
                        // 设置识别语言为中文，方言为普通话
                        speechRecognizer.setParameter("language", "zh_cn");
                        speechRecognizer.setParameter("accent", "mandarin");

                        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
                        speechRecognizer.setParameter("vad_bos", "4000");
                        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
                        // 自动停止录音
                        speechRecognizer.setParameter("vad_eos", "1000");
                        speechRecognizer.setParameter("asr_ptt", "0");
                        speechRecognizer.setParameter("speech_timeout", "60000");

                        recognizerDialog.setListener(recognizerListener);
                        try {
                            // A failure to show the dialog is only logged. The start toast and the
                            // tracking event still run after it.
                            recognizerDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showToast2(getString(R.string.text_begin));
                        Functions.trackEvent("", 20303);
                    }

                    @Override
                    public final void onDenied(List<String> deniedList) {
                        permissionHelper.buildRationaleDialog(deniedList, true);
                    }
                }
        );

        speechKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts recognition, and every path returns false so the key's
                // own touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Under app flag 8618 with the permission not yet held, an explanation dialog
                    // comes first. Its confirm button then follows the same login-gate path as
                    // below.
                    if (AppConfig.getFlag() == 8618 && !PermissionRequester.hasPermissions(DzhApplication.getInstance().getApplicationContext(), new String[]
                            {Manifest.permission.RECORD_AUDIO})) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("开启权限");
                        dialog.setConfirmButton("知道了", new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                LoginGate.getInstance().notifyListener(new LoginGate.LoginListener() {
                                    @Override
                                    public void onLoginChecked(boolean loginState) {
                                        permissionHelper.requestPermissions();
                                    }

                                    @Override
                                    public void onLoginRequired() {
                                        showConfirmDialog("提示", "您尚未同意系统隐私政策，无法使用该功能", "去同意", "取消", new PrivacyConsentListener(this), null);
                                    }
                                });
                            }
                        });
                        dialog.content = "示例金融（示例版）需请求使用您的录音功能，以便能使用该功能。";

                        dialog.showIfAttached(getActivity());
                        return false;
                    }
                    // Permission is requested only when the gate reports the login check. If
                    // privacy consent is missing, a consent dialog is shown instead.
                    LoginGate.getInstance().notifyListener(new LoginGate.LoginListener() {
                        @Override
                        public void onLoginChecked(boolean loginState) {
                            permissionHelper.requestPermissions();
                        }

                        @Override
                        public void onLoginRequired() {
                            showConfirmDialog("提示", "您尚未同意系统隐私政策，无法使用该功能", "去同意", "取消", new PrivacyConsentListener(this), null);
                        }
                    });
                }
                return false;
            }
        });

        // 延迟弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reapplying the helper's current keyboardType shows the keyboard. The EditText
                // touch handler and startRequests use the same call.
                keyboardHelper.setKeyboardType(keyboardHelper.keyboardType);
            }
        }, 500);

        // Applies the current theme once all views are bound. setActivityCallback returns without
        // changes while rootView is null.
        setActivityCallback(activityCallback);
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.searchstock_cancel) {
            // Clearing the text fires the TextWatcher, so the debounced search then runs with
            // empty input and restores the recent or self-stock list.
            inputText = "";
            searchEdit.setText(inputText);
        } else if (id == R.id.keyboard_numeral) {
            Functions.trackEvent("", 20364);
            // Types 0, 1 and 2 are the same numeral, letter and Chinese types the keyboard
            // listener uses to pick the selected title button.
            keyboardHelper.setKeyboardType(0);
        } else if (id == R.id.keyboard_letter) {
            Functions.trackEvent("", 20365);
            keyboardHelper.setKeyboardType(1);
        } else if (id == R.id.keyboard_chinese) {
            Functions.trackEvent("", 20366);
            keyboardHelper.setKeyboardType(2);
        } else if (id == R.id.keyboard_close) {
            keyboardHelper.close();
        }
    }


    /**
     * Empties the shared docs list, tells the adapter to redraw if one exists, and resets the page
     * counter. Every search and every parsed packet starts here.
     */
    private void clearResults() {
        searchResult.cleanList();
        if (adapter != null) {
            adapter.setResults(searchResult);
        }
        pageIndex2 = 0;
    }

    /**
     * Empty input restores the recent or self-stock list. Non-empty input sends one search packet.
     */
    public final void performSearch() {
        // The list is cleared before anything else, so a stale result never stays next to a new
        // query.
        clearResults();
        if (inputText.length() > 0) {
            labelMenu.setVisibility(View.GONE);
            recentStockLabel.setVisibility(View.GONE);
            searchResultLabel.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.VISIBLE);
            // Two fixed inputs, compared without case, open other screens and send no search.
            if (inputText.toString().toLowerCase().equals("max911")) {
                ((BaseActivity) getActivity()).startActivity(ScrectScreen.class);
            } else if (inputText.toString().toLowerCase().equals("shsj66")) {
                ((BaseActivity) getActivity()).startActivity(ScrectScreen3.class);
            } else {
                // Example: input " pa " is trimmed to "pa" and sent as "PA". Function 3346 is used
                // when the exchange support flag is on, otherwise 2943, and the reply's funcId
                // picks the parser branch.
                String value = inputText.toString().trim();
                isLoading = true;
                // 支持搜索北交所股代则切换新协议
                int funcno = AppConfig.isSupportBjStockExchange() ? 3346 : 2943;
                PacketWriter pWriter = new PacketWriter(funcno);
                searchText = value.toUpperCase();
                pWriter.writeString(searchText);

                PacketRequest request = new PacketRequest(pWriter);
                request.setListener(this);
                NetworkManager.getInstance().sendRequest(request);
            }
            return;
        } else {
            // On empty input, the label for the current search type is shown again, the result
            // label is hidden, and the list that was last chosen is requested again.
            if (!labelMenu.isShown() || !recentStockLabel.isShown()) {
                if (searchType == 0) {
                    recentStockLabel.setVisibility(View.VISIBLE);
                } else {
                    labelMenu.setVisibility(View.VISIBLE);
                }
                searchResultLabel.setVisibility(View.GONE);
                if (isSelfGroupFilter) {
                    requestSelfStocks();
                } else {
                    requestBrowseStocks();
                }
            }
        }
        // Reached only on empty input, because the non-empty path returns above, so the cancel
        // icon hides only when there is nothing to clear.
        if (cancelIcon.getVisibility() == View.VISIBLE) {
            cancelIcon.setVisibility(View.GONE);
        }
    }

    // 请求最近查看的股票数据
    public final void requestBrowseStocks() {
        // The layout is short 106, then either an int flag word (2990) or a short listType (2955),
        // then the browse codes. The reply is parsed by the 2955/2990 branch of parseResultPacket.
        PacketWriter pWriter;
        if (AppConfig.isSupportBjStockExchange()) {
            pWriter = new PacketWriter(2990);
            pWriter.writeShort(106);
            pWriter.writeInt(selfStockFlags);
            pWriter.writeStringVector(selfStockManager.getBrowseStockCodeVector());
        } else {
            pWriter = new PacketWriter(2955);
            pWriter.writeShort(106);
            pWriter.writeShort(listType);
            pWriter.writeStringVector(selfStockManager.getBrowseStockCodeVector());
        }
        PacketRequest request = new PacketRequest(pWriter);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closing the keyboard on a configuration change keeps it from staying open in the old
        // layout. The touch or resume paths show it again.
        keyboardHelper.close();
    }

    /**
     * Decodes a binary reply by its function id. Each reply replaces the list, because
     * clearResults runs first and the adapter is rebound through ResultHandler.
     */
    private void parseResultPacket(ResponsePacket.ResponseBody responseBody) {
        clearResults();
        byte[] bytes = responseBody.data;
        int funcno = responseBody.funcId;
        // A reply with no data leaves the list empty and posts nothing, so itemClickEnabled keeps
        // its previous value.
        if (bytes == null) {
            return;
        }
        // An empty single-stock (2939) reply posts MSG_SEARCH_EMPTY, which binds the now empty
        // list.
        if (bytes.length == 0 && (funcno == 2939)) {
            itemClickEnabled = false;
            Message msg_clearF = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_EMPTY);
            resultHandler.sendMessage(msg_clearF);
            return;
        }
        // Row taps stay disabled until the handler message posted at the end of parsing runs.
        itemClickEnabled = false;
        PacketReader reader = new PacketReader(bytes);
        try {
            if (funcno == 2955 || funcno == 2990) {
                reader.readUnsignedShort();
                // The flag word is 4 bytes for 2990 and 2 bytes for 2955. It must be read at the
                // right width or every later field shifts.
                int stockFlags = funcno == 2990 ? reader.readIntLE() : reader.readUnsignedShort();
                reader.readUnsignedShort();
                int count = reader.readUnsignedShort();
                // firstNumFound records how many items came from this packet. ScrollLoadListener
                // compares docs.size() minus it against numFound.
                searchResult.firstNumFound = count;
                for (int i = 0; i < count; i++) {
                    SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
                    item.ucode = reader.readString();
                    item.name = reader.readString();
                    reader.readByte();
                    int type = reader.readByte();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    // The extra 8-byte status is read only when the echoed flags equal
                    // selfStockFlags and bit 29 is set. With 0x20000000 that bit is 1, so the
                    // check comes down to the flags matching.
                    if (stockFlags == selfStockFlags && ((stockFlags >>> 29) & 0x1) != 0) {
                        item.stockExtendedStatus = reader.readLongLE();
                    }
                    // The status is 0 unless it was read above, so getTypeLabel then falls back to
                    // the type byte and the code prefix.
                    item.tag = getTypeLabel(type, item.ucode, item.stockExtendedStatus);
                    item.isMineStock = SelfSelectedStockManager.getInstance().exitSelfStock(item.ucode);
                    item.code = Functions.formatCode(item.ucode);
                    searchResult.docs.add(item);
                }
                Message msg = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_RESULT);
                resultHandler.sendMessage(msg);
                reader.close();
                return;
            } else if (funcno == 2943 || funcno == 3346) {
                int count = reader.readUnsignedShort();
                // 0xFFFF from readUnsignedShort is a marker, not a count. When huiSouRequest is
                // supported, the count becomes 0 and the query may go to that HTTP service
                // instead.
                if (count == 0xFFFF && AppConfig.isSupportHuiSou()) {
                    count = 0;
                    // count为-1时改用慧搜查询
                    String value = inputText.toString().trim();
                    // Only trimmed input of at least 3 characters is sent on. For example "ab"
                    // sends nothing and leaves the list empty.
                    if (!TextUtils.isEmpty(value) && value.length() >= 3) {
                        isLoading = true;
                        huiSouRequest = new ParamRequest();
                        huiSouRequest.path = "https://search.example/stock/query?q=" + value;
                        huiSouRequest.setListener(this);
                        NetworkManager.getInstance().sendRequest(huiSouRequest);
                    }
                }
                searchResult.firstNumFound = count;

                for (int i = 0; i < count; i++) {
                    SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
                    String ucode = reader.readString();
                    String name = reader.readString();
                    int type = reader.readByte();
                    // 3346 items carry an extra byte, two ints and an 8-byte status after the type
                    // byte, and the status can mark a stock as a Beijing exchange stock.
                    if (funcno == 3346) {
                        reader.readByte();
                        reader.readIntLE();
                        reader.readIntLE();
                        item.stockExtendedStatus = reader.readLongLE();
                    }
                    item.ucode = ucode;
                    item.name = name;
                    item.code = Functions.formatCode(item.ucode);
                    item.isMineStock = SelfSelectedStockManager.getInstance().exitSelfStock(item.ucode);
                    item.tag = getTypeLabel(type, item.ucode, item.stockExtendedStatus);
                    searchResult.docs.add(item);
                }
                // With pageType 0, exactly one item whose ucode, formatted code or name equals the
                // trimmed input is opened at once. A stock search then posts no handler message,
                // so row taps stay disabled.
                if (pageType == 0) {
                    if (searchResult.docs.size() == 1 && !TextUtils.isEmpty(searchResult.docs.get(0).ucode)
                            && !TextUtils.isEmpty(searchResult.docs.get(0).name) && (
                            searchResult.docs.get(0).ucode.equals(inputText.toString().trim())
                                    || searchResult.docs.get(0).code.equals(inputText.toString().trim())
                                    || searchResult.docs.get(0).name.equals(inputText.toString().trim()))) {
                        // 唯一匹配时直接打开
                        if (searchType == 0) {
                            if (searchResult.docs.get(0).ucode.contains("BI")) {
                                MarketVo marketItem = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", searchResult.docs.get(0).ucode);
                                bundle.putParcelable("market_vo", marketItem);

                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PlateListScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                openItem(0);
                            }
                        } else {
                            // Another search (the price warning's) shows its one match for a tap.
                            resultHandler.sendMessage(Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_RESULT));
                        }
                    } else {
                        // Any other outcome posts MSG_SEARCH_EMPTY, which the handler binds just
                        // like a result, so the items found are still listed.
                        Message msg_clear = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_EMPTY);
                        resultHandler.sendMessage(msg_clear);
                    }
                } else {
                    // When pageType is not 0, results are always listed, never opened
                    // automatically.
                    resultHandler.sendMessage(Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_RESULT));
                }
                reader.close();
                return;
            } else if (funcno == 2939) { // 搜索单只股票
                // A 2939 reply describes exactly one stock. After the type byte it carries a byte,
                // a short and five ints that are skipped, then a byte that sets isLong.
                SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
                String ucode = reader.readString();
                String name = reader.readString();
                int type = reader.readByte();
                reader.readByte();
                reader.readUnsignedShort();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                // Only the value 1 marks the item as long, and openItem passes this to the
                // StockVo.
                int isLong = reader.readByte();
                item.ucode = ucode;
                item.name = name;
                item.code = Functions.formatCode(item.ucode);
                item.tag = getTypeLabel(type, item.ucode, 0);
                item.isMineStock = SelfSelectedStockManager.getInstance().exitSelfStock(item.ucode);
                item.isLong = isLong == 1;
                searchResult.docs.add(item);
                searchResult.firstNumFound = 1;
                // The result is posted before the exact-match check, so the list is bound even
                // when the stock then opens at once.
                Message msg = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_RESULT);
                resultHandler.sendMessage(msg);
                if (pageType == 0) {
                    if (!TextUtils.isEmpty(searchResult.docs.get(0).ucode)
                            && !TextUtils.isEmpty(searchResult.docs.get(0).name) && (
                            searchResult.docs.get(0).ucode.equals(inputText.toString().trim())
                                    || searchResult.docs.get(0).code.equals(inputText.toString().trim())
                                    || searchResult.docs.get(0).name.equals(inputText.toString().trim()))) {
                        // 唯一匹配时直接打开
                        if (searchType == 0) {
                            if (searchResult.docs.get(0).ucode.contains("BI")) {
                                MarketVo marketItem = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", searchResult.docs.get(0).ucode);
                                bundle.putParcelable("market_vo", marketItem);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PlateListScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                openItem(0);
                            }
                        }
                    } else {
                        Message msg_clear = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_EMPTY);
                        resultHandler.sendMessage(msg_clear);
                    }
                }
                reader.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unknown function id or when any read throws. MSG_SEARCH_FAILED has no
        // branch of its own in the handler, which only re-enables row taps.
        reader.close();
        Message msg2 = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_FAILED);
        resultHandler.sendMessage(msg2);
    }

    /**
     * 从列表中打开股票详情
     */
    public final void openItem(int pos) {
        // Out-of-range positions and rows without a ucode do nothing.
        if (searchResult.docs.size() <= pos || TextUtils.isEmpty(searchResult.docs.get(pos).ucode)) {
            return;
        }
        Vector<StockVo> stocks = new Vector<StockVo>();
        stocks.add(new StockVo(searchResult.docs.get(pos).name, searchResult.docs.get(pos).ucode, 1,
                searchResult.docs.get(pos).isLong));
        Bundle bundle = new Bundle();
        StockVo stock = stocks.get(0);
        String stockCode = stock.getCode();

        // "BI" codes open the plate list, codes starting with "OF" open the fund chart, and all
        // others go to StockNavigator with a one-element stock vector.
        if (stockCode != null && stockCode.contains("BI")) {
            MarketVo marketItem = new MarketVo(stock.getName(), false, false, -1);
            bundle.putString("code", stock.getCode());
            bundle.putParcelable("market_vo", marketItem);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getActivity(), PlateListScreen.class);
            startActivity(intent);
        } else if (stockCode != null && stockCode.startsWith("OF")) {
            final Intent intent = new Intent(getActivity(), FundStockChartScreen.class);
            bundle.putString("code", stockCode);
            bundle.putString("name", stock.getName());
            // The is_currency flag is set when the row's tag equals the money fund label, which
            // getTypeLabel gives for type 23.
            if (getResources().getString(R.string.MONEYFUND).equals(searchResult.docs.get(pos).tag)) {
                bundle.putBoolean("is_currency", true);
            }
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            bundle.putParcelable("stock_vo", stocks.get(0));
            StockNavigator.openStock(getActivity(), stocks, 0, bundle);
        }
        // Under app flag 8650 the search screen stays open and taps are re-enabled. Otherwise it
        // finishes after starting the target.
        if (AppConfig.getFlag() == 8650) {
            itemClickEnabled = true;
        } else {
            getActivity().finish();
        }
    }

    /**
     * Creates the recognizer and its dialog. onGranted uses both, so this must have run before the
     * first permission grant starts recognition.
     */
    @Override
    public final void onLoginChecked(boolean loginState) {
        // 1.创建SpeechRecognizer对象，第二个参数：本地听写时传InitListener
        speechRecognizer = SpeechRecognizer.createRecognizer(getActivity(), initListener);
        if (("initData: " + speechRecognizer) != null) {
            speechRecognizer.toString();
        }
        // 创建RecognizerDialog对象
        recognizerDialog = new RecognizerDialog(getActivity(), initListener);
    }


    // 请求自选股数据
    public final void requestSelfStocks() {
        // Same packet layout as requestBrowseStocks, with 107 in place of 106 and the self-stock
        // codes in place of the browse codes.
        Vector<String> codes = selfStockManager.getSelfStockCodeVector();

        PacketWriter pWriter;
        // 支持北交所即采用新协议
        if (AppConfig.isSupportBjStockExchange()) {
            pWriter = new PacketWriter(2990);
            pWriter.writeShort(107);
            pWriter.writeInt(selfStockFlags);
            pWriter.writeStringVector(codes);
        } else {
            pWriter = new PacketWriter(2955);
            pWriter.writeShort(107);
            pWriter.writeShort(listType);
            pWriter.writeStringVector(codes);
        }
        PacketRequest request = new PacketRequest(pWriter);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Builds the short category label shown on each row. The Beijing exchange status takes
     * priority, and otherwise the label is chosen by the type byte and, for some types, the code
     * prefix.
     */
    private String getTypeLabel(int type, String ucode, long stockExtendedStatus) {
        if (Functions.isBjStock(stockExtendedStatus)) {
            return getResources().getString(R.string.bjs);
        }
        int stringResId = 0;
        switch (type) {
            case 0:
            case 1:
                // Types 0 and 1 are split by code prefix. For example type 0 with "HK" gives the
                // Hong Kong stock label, and an unlisted prefix gives no resource and so an empty
                // label.
                if (!TextUtils.isEmpty(ucode)) {
                    if (ucode.startsWith("SH")) {
                        stringResId = R.string.huA;
                    } else if (ucode.startsWith("SZ")) {
                        stringResId = R.string.shenA;
                    } else if (ucode.startsWith("ZH")) {
                        stringResId = R.string.shenH;
                    } else if (ucode.startsWith("HK")) {
                        stringResId = R.string.ganggu;
                    } else if (ucode.startsWith("HH")) {
                        stringResId = R.string.hugangtong;
                    } else if (ucode.startsWith("NS") || ucode.startsWith("NY")) {
                        stringResId = R.string.meigu;
                    } else if (ucode.startsWith("HZ")) {
                        stringResId = R.string.shengangtong;
                    } else if (ucode.startsWith("SO")) {
                        stringResId = R.string.xinsanban;
                    } else if (ucode.startsWith("BI")) {
                        stringResId = R.string.bankuai;
                    } else if (ucode.startsWith("LS")) {
                        stringResId = R.string.yinggu;
                    } else if (ucode.startsWith("LT")) {
                        stringResId = R.string.gdr;
                    } else if (ucode.startsWith("IX")) {
                        stringResId = R.string.zhishu;
                    } else if (ucode.startsWith("BJ")) {
                        stringResId = R.string.bjs;
                    }
                }
                break;
            case 2:
                stringResId = R.string.jijin;
                break;
            case 3:
                stringResId = R.string.zhaiquan;
                break;
            case 5:
                stringResId = R.string.xzq;
                break;
            case 6:
                stringResId = R.string.waihui;
                break;
            case 7:
                stringResId = R.string.qihuo;
                break;
            case 8:
                stringResId = R.string.qizhi;
                break;
            case 9:
                stringResId = R.string.rgz;
                break;
            case 10:
                // Types 10 and 11 return fixed Latin text with no resource lookup.
                return "ETF";
            case 11:
                return "LOF";
            case 12:
                stringResId = R.string.zhuanzhai;
                break;
            case 13:
                stringResId = R.string.xintuo;
                break;
            case 14:
                stringResId = R.string.quanzheng;
                break;
            case 15:
                stringResId = R.string.huigou;
                break;
            case 16:
                // Type 16 is labeled only for "SH" and "SZ" codes. Other prefixes give an empty
                // label.
                if (!TextUtils.isEmpty(ucode)) {
                    if (ucode.startsWith("SH")) {
                        stringResId = R.string.huB;
                    } else if (ucode.startsWith("SZ")) {
                        stringResId = R.string.shenB;
                    }
                }
                break;
            case 17:
                stringResId = R.string.shangpin;
                break;
            case 19:
                stringResId = R.string.STOCKFUND;
                break;
            case 20:
                stringResId = R.string.BONDFUND;
                break;
            case 21:
                stringResId = R.string.HYBRIDFUND;
                break;
            case 22:
                stringResId = R.string.CPTPSVFUND;
                break;
            case 23:
                stringResId = R.string.MONEYFUND;
                break;
            case 42:
                stringResId = R.string.REITs;
        }
        // Unlisted types such as 4 or 18 leave stringResId at 0 and give an empty label, which
        // hides the row's type text.
        if (stringResId == 0)
            return "";
        return getResources().getString(stringResId);
    }

    /**
     * Starts a delayed "load more" signal when the last row becomes visible and more results are
     * expected.
     */
    private class ScrollLoadListener implements AbsListView.OnScrollListener {
        private ScrollLoadListener() {
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last visible position is 0-based, so adding 1 makes it equal totalItemCount
            // exactly when the final row is on screen.
            int lastVisibleIndex = resultList.getLastVisiblePosition() + 1;
            if (lastVisibleIndex == totalItemCount) { // 最后一个
                // Loading stops when docs beyond the binary count already equal numFound. Example:
                // 8 docs, firstNumFound 8 and numFound 0 gives 8 - 8 == 0, so nothing starts.
                if (isLoading || searchResult == null || searchResult.docs.size() - searchResult.firstNumFound == searchResult.numFound) {
                    return;
                } else {
                    isLoading = true;
                }
                if (totalItemCount > 0) {
                    // A background thread waits 500 ms and then posts MSG_LOAD_UI. The Handler
                    // runs it on its own looper, not on this thread. isLoading stays set until a
                    // network callback clears it.
                    new Thread(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    resultHandler.sendEmptyMessage(ResultHandler.MSG_LOAD_UI);
                                }
                            }).start();
                }

            }

        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {

        }

    }

    /**
     * Runs on the looper given in onCreateView, so the adapter binding posted by the parsers and
     * the background scroll thread happens on that looper.
     */
    final class ResultHandler extends Handler {
        public static final int MSG_LOAD_UI = 4369;
        private static final int MSG_SEARCH_EMPTY = 572671044;
        public static final int MSG_SEARCH_RESULT = 1;
        private static final int MSG_SEARCH_FAILED = 2;
        /**
         * Must match the literal 286335522 used by the TextWatcher, or the debounce would post a
         * message that nothing handles.
         */
        private static final int MSG_USER_IS_TYPING = 286335522;

        public ResultHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message msg) {

            if (msg.what == MSG_SEARCH_RESULT) {
                if (adapter == null) {
                    adapter = new SearchAdapter(searchResult);
                    resultList.setAdapter(adapter);
                } else {
                    adapter.setResults(searchResult);
                }
            } else if (msg.what == MSG_LOAD_UI) {
                // Handling MSG_LOAD_UI only raises pageIndex2 and re-enables taps. It sends no
                // request.
                pageIndex2 = pageIndex2 + 1;
            } else if (msg.what == MSG_USER_IS_TYPING) {
                performSearch();
            } else if (msg.what == MSG_SEARCH_EMPTY) {
                if (adapter == null) {
                    adapter = new SearchAdapter(searchResult);
                    resultList.setAdapter(adapter);
                } else {
                    adapter.setResults(searchResult);
                }
            }
            // Every message, failure included, ends by re-enabling row taps.
            itemClickEnabled = true;
        }
    }

    /**
     * Lists the items of the shared searchResult and wires each row's add and delete icons to the
     * self-stock managers.
     */
    final class SearchAdapter extends BaseAdapter {
        List<SearchStockVo.SearchItem> items;

        public SearchAdapter(SearchStockVo searchResult) {
            // Keeps a reference to the docs list, not a copy, so parser changes to that list show
            // after notifyDataSetChanged.
            this.items = searchResult.docs;
        }

        @Override
        public final int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        public final void setResults(SearchStockVo results) {
            // Rebinds to the given docs list and redraws the rows.
            this.items = results.docs;
            notifyDataSetChanged();
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder views;
            // Recycled rows reuse their ViewHolder, so every visibility and listener below is set
            // again on each bind to clear state left from the row's previous item.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.search_stock_list_item, null);

                views = new ViewHolder();
                views.codeText = (TextView) convertView.findViewById(R.id.searchListStockCode);
                views.nameText = (TextView) convertView.findViewById(R.id.searchListStockName);
                views.addedText = (TextView) convertView.findViewById(R.id.searchListAdded);
                views.addIcon = (ImageView) convertView.findViewById(R.id.searchListAddIcon);
                views.deleteIcon = (ImageView) convertView.findViewById(R.id.searchListDelIcon);
                views.rightIcon = (ImageView) convertView.findViewById(R.id.searchSouRightIcon);
                views.typeText = (TextView) convertView.findViewById(R.id.stockType);
                views.rightAddLayout = (LinearLayout) convertView
                        .findViewById(R.id.right_add_ll);
                convertView.setTag(views);
            } else {
                views = (ViewHolder) convertView.getTag();
            }
            // Only WHITE gets the white palette with tinted icons. Any other theme, including a
            // null callback, gets the black palette with untinted icons.
            if (activityCallback == LookFace.WHITE) {
                convertView.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
                views.codeText.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                views.nameText.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                views.typeText.setTextColor(0xFF666666);
                views.typeText.setBackgroundColor(0xFFEDEDF1);

                views.addIcon.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.search_add_stock,
                        selfStockLabelColor));
                views.deleteIcon.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.search_delete_stock,
                        selfStockLabelColor));
                views.rightIcon.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.search_right_sou,
                        selfStockLabelColor));
            } else {
                convertView.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
                views.codeText.setTextColor(getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                views.nameText.setTextColor(getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                views.typeText.setTextColor(Color.WHITE);
                views.typeText.setBackgroundColor(0xFF303940);

                views.addIcon.setImageDrawable(DrawableUtils.getDrawableClearTint(getContext(), R.drawable.search_add_stock));
                views.deleteIcon.setImageDrawable(DrawableUtils.getDrawableClearTint(getContext(), R.drawable.search_delete_stock));
                views.rightIcon.setImageDrawable(DrawableUtils.getDrawableClearTint(getContext(), R.drawable.search_right_sou));
            }
            views.codeText.setText(items.get(position).code);
            views.nameText.setText(items.get(position).name);
            if (TextUtils.isEmpty(items.get(position).tag)) {
                views.typeText.setVisibility(View.INVISIBLE);
            } else {
                views.typeText.setVisibility(View.VISIBLE);
                views.typeText.setText(items.get(position).tag);
            }
            // The right-side icon appears only for rows whose tag is exactly "搜".
            if (TextUtils.isEmpty(items.get(position).tag) || !(items.get(position).tag.equals("搜"))) {
                views.rightIcon.setVisibility(View.GONE);
            } else {
                views.rightIcon.setVisibility(View.VISIBLE);
            }

            // Rows without a ucode, and every row in the warning search, show no add or delete
            // controls and get no new listeners.
            if (TextUtils.isEmpty(items.get(position).ucode)) {
                views.addIcon.setVisibility(View.GONE);
                views.deleteIcon.setVisibility(View.GONE);
                views.addedText.setVisibility(View.GONE);
            } else {
                if (searchType == 1) {
                    views.addIcon.setVisibility(View.GONE);
                    views.deleteIcon.setVisibility(View.GONE);
                    views.addedText.setVisibility(View.GONE);
                } else {
                    // isMineStock decides which control shows: the delete icon with the "already
                    // added" text, or the add icon.
                    if (items.get(position).isMineStock) {
                        views.addIcon.setVisibility(View.GONE);
                        views.deleteIcon.setVisibility(View.VISIBLE);
                        views.addedText.setVisibility(View.VISIBLE);
                        views.addedText.setText(getString(R.string.alreadyadd));
                    } else {
                        views.addIcon.setVisibility(View.VISIBLE);
                        views.deleteIcon.setVisibility(View.GONE);
                        views.addedText.setVisibility(View.GONE);
                    }
                    views.addIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The position is checked again because the list may have been
                            // replaced by a shorter one since this row was bound.
                            if (!itemClickEnabled) return;
                            if (position >= items.size()) return;
                            if (!TextUtils.isEmpty(items.get(position).ucode)) {
                                if (items.get(position).isHttpItem
                                        && !TextUtils.isEmpty(items.get(position).ucode)
                                        && !TextUtils.isEmpty(items.get(position).name)) {
                                    AppPreferences.getInstance();
                                    AppPreferences.saveRecentStock("keyboard_selfstock_name",
                                            items.get(position).ucode,
                                            items.get(position).name);
                                }
                                // Recorded so selfStockReceiver refreshes this row's mark when the
                                // add broadcast arrives.
                                selectedPosition = position;
                                // 处理自选分组添加
                                if (AppConfig.isSelfGrouping()) {
                                    // 再次判断单/多组逻辑区分
                                    if (SelfGroupManager.InstanceHolder.getInstance()
                                            .isSingleGroup()) {
                                        // 判断默认分组是否已经满了
                                        if (SelfGroupManager.InstanceHolder.getInstance()
                                                .isGroupFull()) {
                                            // In single-group mode a full default group stops the
                                            // add and shows a tip. Otherwise the stock is added in
                                            // place and a toast confirms it.
                                            showToastRes(R.string.self_group_first_max_tip);
                                            return;
                                        } else {
                                            // 默认分组直接添加，无需进行跳转
                                            SelfGroupManager.InstanceHolder.getInstance().addStock(
                                                    items.get(position).ucode,
                                                    items.get(position).name);
                                            // 更新自选股数量
                                            SelfSelectedStockManager.getInstance()
                                                    .sendSelfStockAddOrDelBroadCast();
                                            ToastMaker.showTimedToast(getContext(), "添加自选股成功!");
                                            return;
                                        }
                                    }
                                    // With several groups, the group management screen opens so
                                    // the user picks where the stock goes.
                                    SelfGroupStockManage.start(getContext(), items.get(position).ucode, items.get(position).name);
                                } else {
                                    // Without grouping, success is confirmed only when
                                    // addSelfStock returns true, and only then is the change
                                    // broadcast.
                                    if (SelfSelectedStockManager.getInstance()
                                            .addSelfStock(items.get(position).ucode,
                                                    items.get(position).name)) {
                                        ToastMaker.showTimedToast(getContext(), "添加自选股成功!");
                                        // 通知自选股变更
                                        SelfSelectedStockManager.getInstance()
                                                .sendSelfStockAddOrDelBroadCast();
                                    }
                                }
                            } else {
                                // With no ucode, a self-stock count of 100 or more opens
                                // TipActivity with type 32.
                                if (selfStockManager
                                        .getSelfStockVectorSize() >= 100) {
                                    Bundle data = new Bundle();
                                    data.putInt("type", 32);
                                    Intent intent = new Intent();
                                    intent.putExtras(data);
                                    intent.setClass(getContext(), TipActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }

                    });
                    // Deletes in place in single-group or non-grouping mode. In multi-group mode
                    // it opens group management instead. selectedPosition is set afterwards so the
                    // receiver refreshes this row.
                    views.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // 处理自选分组删除
                            if (AppConfig.isSelfGrouping()) {
                                // 再次判断单/多组逻辑区分
                                if (SelfGroupManager.InstanceHolder.getInstance().isSingleGroup()) {
                                    // 默认分组直接删除，无需进行跳转
                                    SelfGroupManager.InstanceHolder.getInstance()
                                            .removeStock(items.get(position).ucode);
                                    // 更新自选股数量
                                    SelfSelectedStockManager.getInstance()
                                            .sendSelfStockAddOrDelBroadCast();
                                    ToastMaker.showTimedToast(getContext(), "删除自选股成功!");
                                } else {
                                    // 自选股分组管理
                                    SelfGroupStockManage.start(getContext(),
                                            items.get(position).ucode, items.get(position).name);
                                }
                            } else {
                                SelfSelectedStockManager.getInstance()
                                        .removeSelfStock(items.get(position).ucode);
                                // 更新自选股数量
                                SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                                ToastMaker.showTimedToast(getContext(), "删除自选股成功!");
                            }
                            selectedPosition = position;
                        }

                    });
                }
            }

            return convertView;
        }

        /**
         * Caches a row's child views so getView does not call findViewById again on recycled rows.
         */
        final class ViewHolder {
            TextView codeText;
            TextView nameText;
            TextView addedText;
            ImageView addIcon;
            ImageView deleteIcon;
            ImageView rightIcon; // 搜搜图标
            TextView typeText;
            LinearLayout rightAddLayout;
        }

    }

    /**
     * Required by LoginGate.LoginListener. A required login has no effect on this screen.
     */
    @Override
    public final void onLoginRequired() {
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // Any reply ends the loading state, which lets ScrollLoadListener start again.
        isLoading = false;
        // The handle is compared by identity: the two JSON requests go to their own parsers, and
        // any other packet reply goes to parseResultPacket.
        if (requestHandle == pendingSearchRequest) {
            try {
                RawResponse rawResp = (RawResponse) response;
                String json = new String(rawResp.data);
                parseSearchResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestHandle == huiSouRequest) {
            try {
                RawResponse rawResp = (RawResponse) response;
                String json = new String(rawResp.data);
                parseHuiSouResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (response instanceof ResponsePacket) {
            ResponsePacket packet = (ResponsePacket) response;
            parseResultPacket(packet.body);
        }
    }

    /**
     * Appends the HTTP results after the binary ones without clearing the list first. Any parse
     * error is only logged and the list stays as it was.
     */
    private void parseHuiSouResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            Gson gson = new Gson();
            SearchHuiSouStockVo vo = gson.fromJson(response, SearchHuiSouStockVo.class);
            if (vo != null && vo.Data != null) {
                // Found replaces firstNumFound, so the scroll check measures against the HTTP
                // total.
                searchResult.firstNumFound = vo.Data.Found;
                if (vo.Data.Docs != null && vo.Data.Docs.size() > 0) {
                    List<SearchStockVo.SearchItem> items = new ArrayList<SearchStockVo.SearchItem>();
                    for (int i = 0; i < vo.Data.Docs.size(); i++) {
                        SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
                        SearchHuiSouStockVo.SearchStockData.StockData stockData = vo.Data.Docs.get(i);
                        item.ucode = stockData.Symbol;
                        item.name = stockData.Name;
                        item.code = Functions.formatCode(stockData.Code);
                        item.isMineStock = SelfSelectedStockManager.getInstance()
                                .exitSelfStock(item.ucode);
                        item.tag = stockData.Category;
                        items.add(item);
                    }
                    // Converted items are added in one step after the loop, and each row's tag is
                    // the service's Category text.
                    searchResult.docs.addAll(items);
                }
                // Uses the same pageType 0 exact-match rule as the binary search: one matching
                // item opens at once, anything else posts MSG_SEARCH_EMPTY, which still lists the
                // items.
                if (pageType == 0) {
                    if (searchResult.docs.size() == 1 && !TextUtils.isEmpty(searchResult.docs.get(0).ucode)
                            && !TextUtils.isEmpty(searchResult.docs.get(0).name) && (
                            searchResult.docs.get(0).ucode.equals(inputText.toString().trim())
                                    || searchResult.docs.get(0).code.equals(inputText.toString().trim())
                                    || searchResult.docs.get(0).name.equals(inputText.toString().trim()))) {
                        // 唯一匹配时直接打开
                        if (searchType == 0) {
                            if (searchResult.docs.get(0).ucode.contains("BI")) {
                                MarketVo marketItem = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", searchResult.docs.get(0).ucode);
                                bundle.putParcelable("market_vo", marketItem);

                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PlateListScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                openItem(0);
                            }
                        }
                    } else {
                        Message msg_clear = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_EMPTY);
                        resultHandler.sendMessage(msg_clear);
                    }
                } else {
                    resultHandler.sendMessage(Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_RESULT));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a JSON search reply into the shared result. Items are marked as HTTP items so a tap
     * saves them as recent stocks and opens their url.
     */
    private void parseSearchResponse(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return;
            }
            Gson gson = new Gson();
            SearchStockVo vo = gson.fromJson(response, SearchStockVo.class);
            if (vo == null || vo.docs == null) {
                return;
            }
            // numFound and query are copied from the reply, and numFound is what
            // ScrollLoadListener compares against.
            searchResult.numFound = vo.numFound;
            searchResult.query = vo.query;

            for (SearchStockVo.SearchItem doc : vo.docs) {
                doc.isMineStock = SelfSelectedStockManager.getInstance()
                        .exitSelfStock(doc.ucode);
                doc.isHttpItem = true;
                searchResult.docs.add(doc);
            }
            // 发布更新的消息
            Message msg = Message.obtain(resultHandler, ResultHandler.MSG_SEARCH_RESULT);
            resultHandler.sendMessage(msg);
            // Unlike the binary path, this rule also accepts two items, matches only the first
            // one, and does not depend on pageType.
            if ((searchResult.docs.size() == 1 || searchResult.docs.size() == 2) && !TextUtils.isEmpty(searchResult.docs.get(0).ucode)
                    && !TextUtils.isEmpty(searchResult.docs.get(0).name) && (
                    searchResult.docs.get(0).ucode.equals(inputText.toString().trim())
                            || searchResult.docs.get(0).code.equals(inputText.toString().trim())
                            || searchResult.docs.get(0).name.equals(inputText.toString().trim()))) {
                // 匹配时直接打开
                if (searchResult.docs.get(0).ucode.contains("BI")) {
                    MarketVo marketItem = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                    Bundle bundle = new Bundle();
                    bundle.putString("code", searchResult.docs.get(0).ucode);
                    bundle.putParcelable("market_vo", marketItem);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), PlateListScreen.class);
                    startActivity(intent);
                } else {
                    if (searchResult.docs.get(0).isHttpItem
                            && !TextUtils.isEmpty(searchResult.docs.get(0).ucode)
                            && !TextUtils.isEmpty(searchResult.docs.get(0).name)) {
                        AppPreferences.getInstance();
                        AppPreferences.saveRecentStock("keyboard_selfstock_name",
                                searchResult.docs.get(0).ucode,
                                searchResult.docs.get(0).name);
                    }
                    openItem(0);
                }
                // The screen finishes after opening the match, whichever branch opened it.
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception error) {
        // A failed request ends the loading state, so a later scroll can start loading again.
        isLoading = false;
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        // A timed-out request ends the loading state in the same way.
        isLoading = false;
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        // 恢复显示键盘
        if (keyboardHelper != null) {
            // Shows the custom keyboard again with its last type when requests resume.
            // keyboardHelper may still be null before the view exists.
            keyboardHelper.setKeyboardType(keyboardHelper.keyboardType);
        }
    }

    @Override
    public final void stopRequests() {
        // The keyboard is closed before requests stop.
        keyboardHelper.close();
        super.stopRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the three registrations that onCreateView and onGranted make: the broadcast
        // receiver, the LoginGate listener and the music-stream mute.
        getActivity().unregisterReceiver(selfStockReceiver);
        LoginGate.getInstance().listeners.remove(this);
        unmuteMusicStream();
        super.onDestroy();
    }

    private void unmuteMusicStream() {
        // Returns unless this screen muted the stream, which makes repeated calls from the last
        // result, an error or onDestroy harmless. It also needs an attached activity to reach the
        // AudioManager.
        if (!musicMuted || getActivity() == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        musicMuted = false;
    }

    final void showToast2(String message) {
        // Reuses toast3, so this is valid only after onCreateView has created it.
        toast3.setText(message);
        toast3.show();
    }

    @Override
    public final void setActivityCallback(LookFace activityCallback) {
        super.setActivityCallback(activityCallback);
        // A null theme changes nothing. Each case also skips all view changes while rootView is
        // null, because the views it recolors are bound in onCreateView.
        if (activityCallback != null) {
            switch (activityCallback) {
                case WHITE:
                    if (rootView != null) {
                        rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                        this.labelGroup.setBackgroundResource(R.drawable.theme_white_market_label_bg);
                        this.recentStockLabel.setTextColor(getResources()
                                .getColor(R.color.theme_white_market_list_label_name));
                        this.searchResultLabel.setTextColor(getResources()
                                .getColor(R.color.theme_white_market_list_label_name));
                        this.labelMenu.setBackgroundResource(R.drawable.theme_white_market_label_bg);
                        this.searchEdit.setTextColor(getResources()
                                .getColor(R.color.theme_white_market_list_item_stock_name));
                        // The label menu recolors its own children for the theme.
                        this.labelMenu.applyTheme(activityCallback);
                        searchInputLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_label_bg));
                        inputGroup.setBackgroundResource(R.drawable.theme_white_search_input_bg);
                    }
                    break;
                case BLACK:
                    if (rootView != null) {
                        rootView.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                        this.labelGroup.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_bg));
                        this.recentStockLabel.setTextColor(getResources().getColor(
                                R.color.theme_black_market_list_label_name));
                        this.searchResultLabel.setTextColor(getResources().getColor(
                                R.color.theme_black_market_list_label_name));
                        this.labelMenu.setBackgroundColor(getResources()
                                .getColor(R.color.theme_black_market_list_label_bg));
                        this.searchEdit.setTextColor(getResources().getColor(
                                R.color.theme_black_market_list_item_stock_name));
                        this.labelMenu.applyTheme(activityCallback);
                        // The black theme clears the input area background to transparent.
                        searchInputLayout.setBackgroundColor(Color.TRANSPARENT);
                        inputGroup.setBackgroundResource(R.drawable.theme_black_search_input_bg);
                    }
                    break;
            }
        }
    }
}
