/*
 * Shows a two-pane, horizontally scrolling table of Stock3202Vo rows in an ExpandableListView,
 * grouped under integer date keys. Each pane holds up to 23 column slots, and 15 of them are bound
 * to HeaderColumn entries. Callers supply the header list with setmHeader, the groups with
 * setGroupKeys and each group's rows with updateChildData. refreshHeaders then copies titles,
 * visibility and sort arrows onto the header views and makes the inner OptionListAdapter redraw
 * rows. Scrolling state is shared: the scroll listeners record scrollX and which pane moved, and
 * scheduleScrollSync mirrors headers and visible rows around maxScroll, while header and row taps
 * are reported to the two listeners.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.OptionListNewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for all 46 header slots (23 per pane). Only 30 slot ids have a case
 * in onClick: left and right for each of the 15 bound columns. Every click is ignored until a
 * HeaderChildClickListener is set.
 */
public class OptionListView extends RelativeLayout implements View.OnClickListener {
    /**
     * Per-column state held by the caller's list and shared by reference. refreshHeaders reads
     * title, visible and sortState, and onClick writes sortState into this same object. The caller
     * therefore sees the new state in the instance passed to onHeaderChildClick, and in its own
     * list, without any copying.
     */
    public static final class HeaderColumn {
        public String title = "";
        /**
         * When false, the column's slot is set GONE in both header panes and, through
         * getChildView, in both panes of every row.
         */
        public boolean visible = false;
        /**
         * A tap on a column whose flag is false returns at once: other columns keep their
         * sortState and the listener is not called.
         */
        public boolean enabled = false; // 是否可点击
        /**
         * 0 means no sort. Left-pane taps move it between 1 and 2, and right-pane taps between 3
         * and 4. refreshHeaders shows the left icon for 1 or 2 and the right icon for 3 or 4,
         * using one drawable for 1 and 3 and another for 2 and 4.
         */
        public int sortState = 0; // 排序
    }

    // 全部列的个数
    private static final int headerCount = AppConfig.getInstance().optionColumnKeys.length;
    /**
     * Right-pane header slot containers, numbered like their layout ids. Only slots 1 to 6, 9, 11,
     * 12, 13, 14, 16, 18, 19 and 20 are tied to a header index. The others get a click listener
     * and a text color and are never shown or hidden here.
     */
    private View rightItem1, rightItem2, rightItem3, rightItem4, rightItem5, rightItem6, rightItem7,
            rightItem8, rightItem9, rightItem10, rightItem11, rightItem12, rightItem13, rightItem14,
            rightItem15, rightItem16, rightItem17, rightItem18, rightItem19, rightItem20,
            rightItem21, rightItem22, rightItem23;
    /**
     * Right-pane title texts. refreshHeaders writes the same title here and into the left text of
     * the same slot number.
     */
    private TextView headerRightText1, headerRightText2, headerRightText3, headerRightText4,
            headerRightText5, headerRightText6, headerRightText7, headerRightText8, headerRightText9,
            headerRightText10, headerRightText11, headerRightText12, headerRightText13,
            headerRightText14, headerRightText15, headerRightText16, headerRightText17,
            headerRightText18, headerRightText19, headerRightText20, headerRightText21,
            headerRightText22, headerRightText23;
    /**
     * Right-pane sort icons. They are made visible only when the bound column's sortState is 3 or
     * 4.
     */
    private ImageView headerRightIcon1, headerRightIcon2, headerRightIcon3, headerRightIcon4,
            headerRightIcon5, headerRightIcon6, headerRightIcon7, headerRightIcon8, headerRightIcon9,
            headerRightIcon10, headerRightIcon11, headerRightIcon12, headerRightIcon13,
            headerRightIcon14, headerRightIcon15, headerRightIcon16, headerRightIcon17,
            headerRightIcon18, headerRightIcon19, headerRightIcon20, headerRightIcon21,
            headerRightIcon22, headerRightIcon23;
    /**
     * Left-pane counterparts of the right slots. A visible column always shows its left and its
     * right slot together.
     */
    private View leftItem1, leftItem2, leftItem3, leftItem4, leftItem5, leftItem6, leftItem7,
            leftItem8, leftItem9, leftItem10, leftItem11, leftItem12, leftItem13, leftItem14,
            leftItem15, leftItem16, leftItem17, leftItem18, leftItem19, leftItem20, leftItem21,
            leftItem22, leftItem23;
    /**
     * One row list per group, at the same index as its key in groupKeys. The adapter holds this
     * very list object, so it is cleared and refilled in place and never reassigned.
     */
    private List<List<Stock3202Vo>> childLists;
    /**
     * Group keys that getGroupView parses as yyyyMMdd. The adapter shares this list by reference,
     * the same as childLists.
     */
    private List<Integer> groupKeys;
    /**
     * 标题排序项列表
     */
    private List<HeaderColumn> headers;
    /**
     * Left-pane title texts, written together with the right ones for each visible column.
     */
    private TextView headerLeftText1, headerLeftText2, headerLeftText3, headerLeftText4,
            headerLeftText5, headerLeftText6, headerLeftText7, headerLeftText8, headerLeftText9,
            headerLeftText10, headerLeftText11, headerLeftText12, headerLeftText13,
            headerLeftText14, headerLeftText15, headerLeftText16, headerLeftText17,
            headerLeftText18, headerLeftText19, headerLeftText20, headerLeftText21,
            headerLeftText22, headerLeftText23;
    /**
     * Left-pane sort icons. They are made visible only when the bound column's sortState is 1 or
     * 2.
     */
    private ImageView headerLeftIcon1, headerLeftIcon2, headerLeftIcon3, headerLeftIcon4,
            headerLeftIcon5, headerLeftIcon6, headerLeftIcon7, headerLeftIcon8, headerLeftIcon9,
            headerLeftIcon10, headerLeftIcon11, headerLeftIcon12, headerLeftIcon13,
            headerLeftIcon14, headerLeftIcon15, headerLeftIcon16, headerLeftIcon17,
            headerLeftIcon18, headerLeftIcon19, headerLeftIcon20, headerLeftIcon21,
            headerLeftIcon22, headerLeftIcon23;
    /**
     * The right-arrow drawable rotated by 180 degrees in init. It serves as the image of both
     * left-pointing arrows.
     */
    private Bitmap arrowBitmap = null;
    // 屏幕右向箭头
    private Bitmap arrowSourceBitmap = null;
    /**
     * Header scroll views of the two panes. After each sync one sits at scrollX and the other at
     * maxScroll minus scrollX.
     */
    MyHorizontalScrollView leftHeaderScroll;
    MyHorizontalScrollView rightHeaderScroll;
    /**
     * Attached to the header scroll views and to the scroll views inside every row, so a drag in
     * any of them starts a sync of all the others.
     */
    MyHorizontalScrollView.ScrollViewListener leftScrollListener;
    MyHorizontalScrollView.ScrollViewListener rightScrollListener;
    /**
     * Edge hints for the two panes. scheduleScrollSync makes all four visible and then hides one
     * pair when the moving pane sits at either end of its range.
     */
    ImageView leftArrow, rightArrow;
    ImageView leftArrow2, rightArrow2;
    private OptionListAdapter adapter;
    /**
     * Created in init, so it is bound to the constructing thread's looper. The initial fullScroll,
     * every sync and every row offset restore run as queued messages after the current event
     * finishes.
     */
    Handler handler;
    /**
     * Display width in pixels, read once in init. Its only use is the maxScroll formula.
     */
    int screenWidth;
    /**
     * Used both to format today and to parse group keys, so keys given to setGroupKeys must follow
     * this eight-digit pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Captured once when the view is built. Day counts in group titles stay relative to that day
     * for the whole life of the view.
     */
    String today = dateFormat.format(new Date());
    private Context context;
    /**
     * Receives the background color chosen in setTheme.
     */
    private LinearLayout listContainer;
    private TextView titleText;
    private View dividerLine; // 分割线
    /**
     * The inner list that shows groups and rows. Its adapter is set once in init and never
     * replaced.
     */
    private ExpandableListView expandableList;
    /**
     * Column keys passed to Stock3202Vo.getData. getChildView sizes its value buffer at four
     * entries per key.
     */
    String[] columnKeys;
    /**
     * Offset last reported by whichever pane moved. scrollSource tells which pane that was, and
     * the sync derives the other pane from it.
     */
    private int scrollX = 0;// 滚动X
    /**
     * Starting width assumes every configured column is dip75 wide. refreshHeaders later
     * recomputes it from getOptionColumnList().
     */
    private int totalWidth = getResources().getDimensionPixelOffset(R.dimen.dip75)
            * headerCount;// 全部列的宽度
    /**
     * The two panes are kept at x and maxScroll - x. Example: dip75 of 150 px, 15 columns and a
     * 1080 px screen give totalWidth 2250 and (1080 - 150) / 2 = 465. maxScroll is then 1785, so a
     * left pane at 300 puts the right pane at 1485.
     */
    private int maxScroll = 0; // 滚动的最大距离
    // 设置当前滑动的目标（0：左，1：右）
    private int scrollSource = 0;

    /**
     * Receives group and child positions from row taps, with true for the left container and false
     * for the right. While this is null, row taps do nothing.
     */
    OptionListNewActivity.ChildClickListener childClickListener;

    /**
     * onClick returns immediately while this is null, so header sort states cannot change before a
     * listener is set.
     */
    OptionListNewActivity.HeaderChildClickListener headerClickListener;

    /**
     * All three constructors end in init. The layout, lookups, adapter and scroll wiring are
     * therefore the same however the view is created.
     */
    public OptionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the layout, looks up every header slot on both sides and registers this view for
     * their clicks. It then builds the adapter over the shared group and row lists and wires the
     * scroll listeners. scrollX starts at maxScroll with scrollSource 0, which matches both the
     * arrows hidden below and the delayed fullScroll of the left header.
     */
    private void init(Context context1) {
        this.context = context1;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inflated without a parent and added with MATCH_PARENT params. The findViewById calls
        // that follow search the subtree added here.
        final View view = LayoutInflater.from(context).inflate(R.layout.option_list_view, null);
        this.addView(view, lp);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Uses the default display width rather than this view's measured width, so the scroll
        // range assumes the view spans the screen.
        screenWidth = wm.getDefaultDisplay().getWidth();
        // Subtracts half of the screen width less one column from the full column width; the field
        // comment on maxScroll gives a worked value.
        maxScroll = totalWidth - (screenWidth - getResources().getDimensionPixelOffset(R.dimen.dip75)) / 2;
        // Starting at maxScroll with scrollSource 0 describes the left pane at its far end and the
        // right pane at offset 0.
        scrollX = maxScroll;
        // Read after maxScroll is set; getChildView uses it to size the getData buffer for each
        // row.
        columnKeys = AppConfig.getInstance().optionColumnKeys;

        // Right-pane slots must exist in option_list_view. A missing id leaves a null field, and
        // the setOnClickListener calls below would then throw a NullPointerException.
        rightItem1 = findViewById(R.id.option_list_right_item_1);
        rightItem2 = findViewById(R.id.option_list_right_item_2);
        rightItem3 = findViewById(R.id.option_list_right_item_3);
        rightItem4 = findViewById(R.id.option_list_right_item_4);
        rightItem5 = findViewById(R.id.option_list_right_item_5);
        rightItem6 = findViewById(R.id.option_list_right_item_6);
        rightItem7 = findViewById(R.id.option_list_right_item_7);
        rightItem8 = findViewById(R.id.option_list_right_item_8);
        rightItem9 = findViewById(R.id.option_list_right_item_9);
        rightItem10 = findViewById(R.id.option_list_right_item_10);
        rightItem11 = findViewById(R.id.option_list_right_item_11);
        rightItem12 = findViewById(R.id.option_list_right_item_12);
        rightItem13 = findViewById(R.id.option_list_right_item_13);
        rightItem14 = findViewById(R.id.option_list_right_item_14);
        rightItem15 = findViewById(R.id.option_list_right_item_15);
        rightItem16 = findViewById(R.id.option_list_right_item_16);
        rightItem17 = findViewById(R.id.option_list_right_item_17);
        rightItem18 = findViewById(R.id.option_list_right_item_18);
        rightItem19 = findViewById(R.id.option_list_right_item_19);
        rightItem20 = findViewById(R.id.option_list_right_item_20);
        rightItem21 = findViewById(R.id.option_list_right_item_21);
        rightItem22 = findViewById(R.id.option_list_right_item_22);
        rightItem23 = findViewById(R.id.option_list_right_item_23);
        // Right titles are looked up for refreshHeaders and applyHeaderTextColor. All 23 are
        // needed because the theme colors every one of them.
        headerRightText1 = (TextView) findViewById(R.id.header_right_tv_1);
        headerRightText2 = (TextView) findViewById(R.id.header_right_tv_2);
        headerRightText3 = (TextView) findViewById(R.id.header_right_tv_3);
        headerRightText4 = (TextView) findViewById(R.id.header_right_tv_4);
        headerRightText5 = (TextView) findViewById(R.id.header_right_tv_5);
        headerRightText6 = (TextView) findViewById(R.id.header_right_tv_6);
        headerRightText7 = (TextView) findViewById(R.id.header_right_tv_7);
        headerRightText8 = (TextView) findViewById(R.id.header_right_tv_8);
        headerRightText9 = (TextView) findViewById(R.id.header_right_tv_9);
        headerRightText10 = (TextView) findViewById(R.id.header_right_tv_10);
        headerRightText11 = (TextView) findViewById(R.id.header_right_tv_11);
        headerRightText12 = (TextView) findViewById(R.id.header_right_tv_12);
        headerRightText13 = (TextView) findViewById(R.id.header_right_tv_13);
        headerRightText14 = (TextView) findViewById(R.id.header_right_tv_14);
        headerRightText15 = (TextView) findViewById(R.id.header_right_tv_15);
        headerRightText16 = (TextView) findViewById(R.id.header_right_tv_16);
        headerRightText17 = (TextView) findViewById(R.id.header_right_tv_17);
        headerRightText18 = (TextView) findViewById(R.id.header_right_tv_18);
        headerRightText19 = (TextView) findViewById(R.id.header_right_tv_19);
        headerRightText20 = (TextView) findViewById(R.id.header_right_tv_20);
        headerRightText21 = (TextView) findViewById(R.id.header_right_tv_21);
        headerRightText22 = (TextView) findViewById(R.id.header_right_tv_22);
        headerRightText23 = (TextView) findViewById(R.id.header_right_tv_23);

        // Right sort icons. refreshHeaders only touches the 15 bound ones.
        headerRightIcon1 = (ImageView) findViewById(R.id.header_right_iv_1);
        headerRightIcon2 = (ImageView) findViewById(R.id.header_right_iv_2);
        headerRightIcon3 = (ImageView) findViewById(R.id.header_right_iv_3);
        headerRightIcon4 = (ImageView) findViewById(R.id.header_right_iv_4);
        headerRightIcon5 = (ImageView) findViewById(R.id.header_right_iv_5);
        headerRightIcon6 = (ImageView) findViewById(R.id.header_right_iv_6);
        headerRightIcon7 = (ImageView) findViewById(R.id.header_right_iv_7);
        headerRightIcon8 = (ImageView) findViewById(R.id.header_right_iv_8);
        headerRightIcon9 = (ImageView) findViewById(R.id.header_right_iv_9);
        headerRightIcon10 = (ImageView) findViewById(R.id.header_right_iv_10);
        headerRightIcon11 = (ImageView) findViewById(R.id.header_right_iv_11);
        headerRightIcon12 = (ImageView) findViewById(R.id.header_right_iv_12);
        headerRightIcon13 = (ImageView) findViewById(R.id.header_right_iv_13);
        headerRightIcon14 = (ImageView) findViewById(R.id.header_right_iv_14);
        headerRightIcon15 = (ImageView) findViewById(R.id.header_right_iv_15);
        headerRightIcon16 = (ImageView) findViewById(R.id.header_right_iv_16);
        headerRightIcon17 = (ImageView) findViewById(R.id.header_right_iv_17);
        headerRightIcon18 = (ImageView) findViewById(R.id.header_right_iv_18);
        headerRightIcon19 = (ImageView) findViewById(R.id.header_right_iv_19);
        headerRightIcon20 = (ImageView) findViewById(R.id.header_right_iv_20);
        headerRightIcon21 = (ImageView) findViewById(R.id.header_right_iv_21);
        headerRightIcon22 = (ImageView) findViewById(R.id.header_right_iv_22);
        headerRightIcon23 = (ImageView) findViewById(R.id.header_right_iv_23);

        // All 23 right slots send their clicks to onClick, including slots that have no case there
        // and so ignore the tap.
        rightItem1.setOnClickListener(this);
        rightItem2.setOnClickListener(this);
        rightItem3.setOnClickListener(this);
        rightItem4.setOnClickListener(this);
        rightItem5.setOnClickListener(this);
        rightItem6.setOnClickListener(this);
        rightItem7.setOnClickListener(this);
        rightItem8.setOnClickListener(this);
        rightItem9.setOnClickListener(this);
        rightItem10.setOnClickListener(this);
        rightItem11.setOnClickListener(this);
        rightItem12.setOnClickListener(this);
        rightItem13.setOnClickListener(this);
        rightItem14.setOnClickListener(this);
        rightItem15.setOnClickListener(this);
        rightItem16.setOnClickListener(this);
        rightItem17.setOnClickListener(this);
        rightItem18.setOnClickListener(this);
        rightItem19.setOnClickListener(this);
        rightItem20.setOnClickListener(this);
        rightItem21.setOnClickListener(this);
        rightItem22.setOnClickListener(this);
        rightItem23.setOnClickListener(this);

        // Left-pane slots are looked up the same way as the right ones.
        leftItem1 = findViewById(R.id.option_list_left_item_1);
        leftItem2 = findViewById(R.id.option_list_left_item_2);
        leftItem3 = findViewById(R.id.option_list_left_item_3);
        leftItem4 = findViewById(R.id.option_list_left_item_4);
        leftItem5 = findViewById(R.id.option_list_left_item_5);
        leftItem6 = findViewById(R.id.option_list_left_item_6);
        leftItem7 = findViewById(R.id.option_list_left_item_7);
        leftItem8 = findViewById(R.id.option_list_left_item_8);
        leftItem9 = findViewById(R.id.option_list_left_item_9);
        leftItem10 = findViewById(R.id.option_list_left_item_10);
        leftItem11 = findViewById(R.id.option_list_left_item_11);
        leftItem12 = findViewById(R.id.option_list_left_item_12);
        leftItem13 = findViewById(R.id.option_list_left_item_13);
        leftItem14 = findViewById(R.id.option_list_left_item_14);
        leftItem15 = findViewById(R.id.option_list_left_item_15);
        leftItem16 = findViewById(R.id.option_list_left_item_16);
        leftItem17 = findViewById(R.id.option_list_left_item_17);
        leftItem18 = findViewById(R.id.option_list_left_item_18);
        leftItem19 = findViewById(R.id.option_list_left_item_19);
        leftItem20 = findViewById(R.id.option_list_left_item_20);
        leftItem21 = findViewById(R.id.option_list_left_item_21);
        leftItem22 = findViewById(R.id.option_list_left_item_22);
        leftItem23 = findViewById(R.id.option_list_left_item_23);
        // Left titles mirror the right ones slot for slot.
        headerLeftText1 = (TextView) findViewById(R.id.header_left_tv_1);
        headerLeftText2 = (TextView) findViewById(R.id.header_left_tv_2);
        headerLeftText3 = (TextView) findViewById(R.id.header_left_tv_3);
        headerLeftText4 = (TextView) findViewById(R.id.header_left_tv_4);
        headerLeftText5 = (TextView) findViewById(R.id.header_left_tv_5);
        headerLeftText6 = (TextView) findViewById(R.id.header_left_tv_6);
        headerLeftText7 = (TextView) findViewById(R.id.header_left_tv_7);
        headerLeftText8 = (TextView) findViewById(R.id.header_left_tv_8);
        headerLeftText9 = (TextView) findViewById(R.id.header_left_tv_9);
        headerLeftText10 = (TextView) findViewById(R.id.header_left_tv_10);
        headerLeftText11 = (TextView) findViewById(R.id.header_left_tv_11);
        headerLeftText12 = (TextView) findViewById(R.id.header_left_tv_12);
        headerLeftText13 = (TextView) findViewById(R.id.header_left_tv_13);
        headerLeftText14 = (TextView) findViewById(R.id.header_left_tv_14);
        headerLeftText15 = (TextView) findViewById(R.id.header_left_tv_15);
        headerLeftText16 = (TextView) findViewById(R.id.header_left_tv_16);
        headerLeftText17 = (TextView) findViewById(R.id.header_left_tv_17);
        headerLeftText18 = (TextView) findViewById(R.id.header_left_tv_18);
        headerLeftText19 = (TextView) findViewById(R.id.header_left_tv_19);
        headerLeftText20 = (TextView) findViewById(R.id.header_left_tv_20);
        headerLeftText21 = (TextView) findViewById(R.id.header_left_tv_21);
        headerLeftText22 = (TextView) findViewById(R.id.header_left_tv_22);
        headerLeftText23 = (TextView) findViewById(R.id.header_left_tv_23);

        // Left sort icons, shown for sortState 1 or 2.
        headerLeftIcon1 = (ImageView) findViewById(R.id.header_left_iv_1);
        headerLeftIcon2 = (ImageView) findViewById(R.id.header_left_iv_2);
        headerLeftIcon3 = (ImageView) findViewById(R.id.header_left_iv_3);
        headerLeftIcon4 = (ImageView) findViewById(R.id.header_left_iv_4);
        headerLeftIcon5 = (ImageView) findViewById(R.id.header_left_iv_5);
        headerLeftIcon6 = (ImageView) findViewById(R.id.header_left_iv_6);
        headerLeftIcon7 = (ImageView) findViewById(R.id.header_left_iv_7);
        headerLeftIcon8 = (ImageView) findViewById(R.id.header_left_iv_8);
        headerLeftIcon9 = (ImageView) findViewById(R.id.header_left_iv_9);
        headerLeftIcon10 = (ImageView) findViewById(R.id.header_left_iv_10);
        headerLeftIcon11 = (ImageView) findViewById(R.id.header_left_iv_11);
        headerLeftIcon12 = (ImageView) findViewById(R.id.header_left_iv_12);
        headerLeftIcon13 = (ImageView) findViewById(R.id.header_left_iv_13);
        headerLeftIcon14 = (ImageView) findViewById(R.id.header_left_iv_14);
        headerLeftIcon15 = (ImageView) findViewById(R.id.header_left_iv_15);
        headerLeftIcon16 = (ImageView) findViewById(R.id.header_left_iv_16);
        headerLeftIcon17 = (ImageView) findViewById(R.id.header_left_iv_17);
        headerLeftIcon18 = (ImageView) findViewById(R.id.header_left_iv_18);
        headerLeftIcon19 = (ImageView) findViewById(R.id.header_left_iv_19);
        headerLeftIcon20 = (ImageView) findViewById(R.id.header_left_iv_20);
        headerLeftIcon21 = (ImageView) findViewById(R.id.header_left_iv_21);
        headerLeftIcon22 = (ImageView) findViewById(R.id.header_left_iv_22);
        headerLeftIcon23 = (ImageView) findViewById(R.id.header_left_iv_23);

        // Left and right slots share one onClick. The view id alone tells which pane and which
        // column was tapped.
        leftItem1.setOnClickListener(this);
        leftItem2.setOnClickListener(this);
        leftItem3.setOnClickListener(this);
        leftItem4.setOnClickListener(this);
        leftItem5.setOnClickListener(this);
        leftItem6.setOnClickListener(this);
        leftItem7.setOnClickListener(this);
        leftItem8.setOnClickListener(this);
        leftItem9.setOnClickListener(this);
        leftItem10.setOnClickListener(this);
        leftItem11.setOnClickListener(this);
        leftItem12.setOnClickListener(this);
        leftItem13.setOnClickListener(this);
        leftItem14.setOnClickListener(this);
        leftItem15.setOnClickListener(this);
        leftItem16.setOnClickListener(this);
        leftItem17.setOnClickListener(this);
        leftItem18.setOnClickListener(this);
        leftItem19.setOnClickListener(this);
        leftItem20.setOnClickListener(this);
        leftItem21.setOnClickListener(this);
        leftItem22.setOnClickListener(this);
        leftItem23.setOnClickListener(this);

        // Theme targets for setTheme: the divider line, title text and list container.
        dividerLine = findViewById(R.id.div_line2);
        titleText = (TextView) findViewById(R.id.xqj_tv);
        listContainer = (LinearLayout) this.findViewById(R.id.option_list_ll);
        expandableList = (ExpandableListView) this.findViewById(R.id.option_list);
        // Header scroll views whose listeners are attached at the end of init.
        leftHeaderScroll = (MyHorizontalScrollView) this.findViewById(R.id.list_header_scroll_l);
        rightHeaderScroll = (MyHorizontalScrollView) this.findViewById(R.id.list_header_scroll_r);
        leftArrow = (ImageView) this.findViewById(R.id.tbl_arrow_left);
        rightArrow = (ImageView) this.findViewById(R.id.tbl_arrow_right);
        leftArrow2 = (ImageView) this.findViewById(R.id.tb2_arrow_left);
        rightArrow2 = (ImageView) this.findViewById(R.id.tb2_arrow_right);
        // The right-arrow drawable is decoded once and turned 180 degrees to make the left arrow,
        // so both directions come from one asset.
        arrowSourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        arrowBitmap = Bitmap.createBitmap(arrowSourceBitmap, 0, 0, arrowSourceBitmap.getWidth(),
                arrowSourceBitmap.getHeight(), matrix, true);
        leftArrow.setImageBitmap(arrowBitmap);
        leftArrow2.setImageBitmap(arrowBitmap);
        // Hides the arrows for the starting position. This is the same state scheduleScrollSync
        // produces when scrollSource is 0 and scrollX equals maxScroll.
        leftArrow.setVisibility(GONE);
        rightArrow2.setVisibility(GONE);
        // Both lists go to the adapter by reference. setGroupKeys and updateChildData change their
        // contents and then notify the adapter.
        groupKeys = new ArrayList<Integer>();
        childLists = new ArrayList<List<Stock3202Vo>>();
        adapter = new OptionListAdapter(groupKeys, childLists, context);
        expandableList.setAdapter(adapter);
        // 联动滚动条事件
        leftScrollListener = new MyHorizontalScrollView.ScrollViewListener() {
            // Runs for the left header and for every row's left scroll view. It stores the new
            // offset, marks the left pane as source and queues a sync only when the horizontal
            // offset changed.
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx,
                    int oldy) {
                scrollX = x;
                scrollSource = 0;
                // A change only in y does not queue a sync. The sync detaches listeners before it
                // scrolls, so its own scrollTo calls do not come back here.
                if (x != oldx) {
                    scheduleScrollSync();
                }
            }
        };

        rightScrollListener = new MyHorizontalScrollView.ScrollViewListener() {
            // Right-pane twin of the left listener. It sets scrollSource to 1, so the sync treats
            // scrollX as a right-pane offset.
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx,
                    int oldy) {
                scrollX = x;
                scrollSource = 1;
                if (x != oldx) {
                    scheduleScrollSync();
                }
            }
        };

        handler = new Handler();
        // After 50 ms the left header scrolls to its right end. The listener is attached a few
        // lines below, well before that, so this scroll runs through the left listener and syncs
        // the right pane and the rows.
        handler.postDelayed(new Runnable() {
            public void run() {
                leftHeaderScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);
        // Listeners go on only after the runnable is queued, but before it runs, so the first real
        // scroll is always observed.
        leftHeaderScroll.setScrollViewListener(leftScrollListener);
        rightHeaderScroll.setScrollViewListener(rightScrollListener);

    }

    /**
     * Replaces the rows of the first group whose key equals key, then redraws. The stored keys are
     * Integers, so == against the int unboxes and compares values. When no group matches, nothing
     * changes and the adapter is not notified.
     */
    public final void updateChildData(int key, List<Stock3202Vo> value) {
        for (int i = 0; i < groupKeys.size(); i++) {
            if (groupKeys.get(i) == key) {
                // Clearing and refilling keeps childLists and the adapter's groupChildren pointing
                // at the same list. Replacing the entry with a new list would have the same effect
                // here, since both share the outer list.
                childLists.get(i).clear();
                childLists.get(i).addAll(value);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Hands the listener straight to the inner list view. It is skipped only if the list was not
     * found in the layout.
     */
    public void setOnGroupClickListener(
            android.widget.ExpandableListView.OnGroupClickListener groupClickListener) {
        if (expandableList != null) {
            expandableList.setOnGroupClickListener(groupClickListener);
        }
    }

    /**
     * Stores the listener read at tap time by the container click handlers that getChildView
     * builds.
     */
    public void setOnChrildClickListener(OptionListNewActivity.ChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * Stores the header listener. Until it is set, onClick drops every header tap.
     */
    public void setmOnHeaderChrildClickListener(OptionListNewActivity.HeaderChildClickListener listener) {
        this.headerClickListener = listener;
    }
    /**
     * Gives callers the inner list view itself, not a copy.
     */
    public ExpandableListView getmListView() {
        return expandableList;
    }
    
    /**
     * Maps a slot id to its header index; the left and right slot N share an index. Slot numbers
     * skip 7, 8, 10, 15 and 17, so slot 9 is index 6 and slot 20 is index 14. It clears every
     * other column's sortState, advances this one, redraws and reports the column. Needs at least
     * 15 entries from setmHeader.
     */
    @Override
    public void onClick(View v) {
        if(headerClickListener == null) {
            return ;
        }
        // Ids without a case fall to default and do nothing: slots 7, 8, 10, 15, 17 and 21 to 23
        // on either side.
        switch (v.getId()) {
            case R.id.option_list_left_item_1:
                // A disabled column returns before resetOtherSortStates, so the sort already shown
                // stays in place.
                if(headers.get(0).enabled) {
                    // Resetting the others first means that after any enabled tap exactly one
                    // column has a nonzero sortState.
                    resetOtherSortStates(0);
                    // Left cycle: 0 goes to 1, 1 goes to 2, and any other value (2, 3 or 4) goes
                    // to 1. Repeated left taps therefore alternate 1, 2, 1, 2.
                    if(headers.get(0).sortState == 0) {
                        headers.get(0).sortState = 1;
                    } else if(headers.get(0).sortState == 1) {
                        headers.get(0).sortState = 2;
                    } else {
                        headers.get(0).sortState = 1;
                    }
                    // For the first five columns the header views are redrawn before the listener
                    // hears about the change.
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(0));
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_1:
                if(headers.get(0).enabled) {
                    resetOtherSortStates(0);
                    // Right cycle: 0 goes to 3, 3 goes to 4, and 1, 2 or 4 go to 3. A column
                    // sorted from the left pane restarts at 3 when its right slot is tapped.
                    if(headers.get(0).sortState == 0) {
                        headers.get(0).sortState = 3;
                    } else if(headers.get(0).sortState == 3) {
                        headers.get(0).sortState = 4;
                    } else {
                        headers.get(0).sortState = 3;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(0));
                    return ;
                } else {
                    return ;
                }
            // Slot 2 maps to header index 1, with the same left cycle as slot 1.
            case R.id.option_list_left_item_2:
                if(headers.get(1).enabled) {
                    resetOtherSortStates(1);
                    if(headers.get(1).sortState == 0) {
                        headers.get(1).sortState = 1;
                    } else if(headers.get(1).sortState == 1) {
                        headers.get(1).sortState = 2;
                    } else {
                        headers.get(1).sortState = 1;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(1));
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_2:
                if(headers.get(1).enabled) {
                    resetOtherSortStates(1);
                    if(headers.get(1).sortState == 0) {
                        headers.get(1).sortState = 3;
                    } else if(headers.get(1).sortState == 3) {
                        headers.get(1).sortState = 4;
                    } else {
                        headers.get(1).sortState = 3;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(1));
                    return ;
                } else {
                    return ;
                }
            // Slot 3 maps to index 2.
            case R.id.option_list_left_item_3:
                if(headers.get(2).enabled) {
                    resetOtherSortStates(2);
                    if(headers.get(2).sortState == 0) {
                        headers.get(2).sortState = 1;
                    } else if(headers.get(2).sortState == 1) {
                        headers.get(2).sortState = 2;
                    } else {
                        headers.get(2).sortState = 1;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(2));
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_3:
                if(headers.get(2).enabled) {
                    resetOtherSortStates(2);
                    if(headers.get(2).sortState == 0) {
                        headers.get(2).sortState = 3;
                    } else if(headers.get(2).sortState == 3) {
                        headers.get(2).sortState = 4;
                    } else {
                        headers.get(2).sortState = 3;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(2));
                    return ;
                } else {
                    return ;
                }
            // Slot 4 maps to index 3.
            case R.id.option_list_left_item_4:
                if(headers.get(3).enabled) {
                    resetOtherSortStates(3);
                    if(headers.get(3).sortState == 0) {
                        headers.get(3).sortState = 1;
                    } else if(headers.get(3).sortState == 1) {
                        headers.get(3).sortState = 2;
                    } else {
                        headers.get(3).sortState = 1;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(3));
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_4:
                if(headers.get(3).enabled) {
                    resetOtherSortStates(3);
                    if(headers.get(3).sortState == 0) {
                        headers.get(3).sortState = 3;
                    } else if(headers.get(3).sortState == 3) {
                        headers.get(3).sortState = 4;
                    } else {
                        headers.get(3).sortState = 3;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(3));
                    return ;
                } else {
                    return ;
                }
            // Slot 5 maps to index 4.
            case R.id.option_list_left_item_5:
                if(headers.get(4).enabled) {
                    resetOtherSortStates(4);
                    if(headers.get(4).sortState == 0) {
                        headers.get(4).sortState = 1;
                    } else if(headers.get(4).sortState == 1) {
                        headers.get(4).sortState = 2;
                    } else {
                        headers.get(4).sortState = 1;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(4));
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_5:
                if(headers.get(4).enabled) {
                    resetOtherSortStates(4);
                    if(headers.get(4).sortState == 0) {
                        headers.get(4).sortState = 3;
                    } else if(headers.get(4).sortState == 3) {
                        headers.get(4).sortState = 4;
                    } else {
                        headers.get(4).sortState = 3;
                    }
                    refreshHeaders();
                    headerClickListener.onHeaderChildClick(headers.get(4));
                    return ;
                } else {
                    return ;
                }
            // Slot 6 maps to index 5, the last column whose slot number is its index plus one.
            case R.id.option_list_left_item_6:
                if(headers.get(5).enabled) {
                    resetOtherSortStates(5);
                    if(headers.get(5).sortState == 0) {
                        headers.get(5).sortState = 1;
                    } else if(headers.get(5).sortState == 1) {
                        headers.get(5).sortState = 2;
                    } else {
                        headers.get(5).sortState = 1;
                    }
                    // From this column on, the listener is called before refreshHeaders, the
                    // reverse of the first five. The HeaderColumn it receives already holds the
                    // new sortState either way.
                    headerClickListener.onHeaderChildClick(headers.get(5));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_6:
                if(headers.get(5).enabled) {
                    resetOtherSortStates(5);
                    if(headers.get(5).sortState == 0) {
                        headers.get(5).sortState = 3;
                    } else if(headers.get(5).sortState == 3) {
                        headers.get(5).sortState = 4;
                    } else {
                        headers.get(5).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(5));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            // Slot 9 is header index 6. This slot-to-index mapping must stay the same as in
            // refreshHeaders and getChildView, or a tap would sort a different column than the one
            // shown.
            case R.id.option_list_left_item_9:
                if(headers.get(6).enabled) {
                    resetOtherSortStates(6);
                    if(headers.get(6).sortState == 0) {
                        headers.get(6).sortState = 1;
                    } else if(headers.get(6).sortState == 1) {
                        headers.get(6).sortState = 2;
                    } else {
                        headers.get(6).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(6));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_9:
                if(headers.get(6).enabled) {
                    resetOtherSortStates(6);
                    if(headers.get(6).sortState == 0) {
                        headers.get(6).sortState = 3;
                    } else if(headers.get(6).sortState == 3) {
                        headers.get(6).sortState = 4;
                    } else {
                        headers.get(6).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(6));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            // Slot 11 is index 7. The remaining cases follow the same list: 12 to 8, 13 to 9, 14
            // to 10, 16 to 11, 18 to 12, 19 to 13 and 20 to 14.
            case R.id.option_list_left_item_11:
                if(headers.get(7).enabled) {
                    resetOtherSortStates(7);
                    if(headers.get(7).sortState == 0) {
                        headers.get(7).sortState = 1;
                    } else if(headers.get(7).sortState == 1) {
                        headers.get(7).sortState = 2;
                    } else {
                        headers.get(7).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(7));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_11:
                if(headers.get(7).enabled) {
                    resetOtherSortStates(7);
                    if(headers.get(7).sortState == 0) {
                        headers.get(7).sortState = 3;
                    } else if(headers.get(7).sortState == 3) {
                        headers.get(7).sortState = 4;
                    } else {
                        headers.get(7).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(7));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_left_item_12:
                if(headers.get(8).enabled) {
                    resetOtherSortStates(8);
                    if(headers.get(8).sortState == 0) {
                        headers.get(8).sortState = 1;
                    } else if(headers.get(8).sortState == 1) {
                        headers.get(8).sortState = 2;
                    } else {
                        headers.get(8).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(8));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_12:
                if(headers.get(8).enabled) {
                    resetOtherSortStates(8);
                    if(headers.get(8).sortState == 0) {
                        headers.get(8).sortState = 3;
                    } else if(headers.get(8).sortState == 3) {
                        headers.get(8).sortState = 4;
                    } else {
                        headers.get(8).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(8));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_left_item_13:
                if(headers.get(9).enabled) {
                    resetOtherSortStates(9);
                    if(headers.get(9).sortState == 0) {
                        headers.get(9).sortState = 1;
                    } else if(headers.get(9).sortState == 1) {
                        headers.get(9).sortState = 2;
                    } else {
                        headers.get(9).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(9));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_13:
                if(headers.get(9).enabled) {
                    resetOtherSortStates(9);
                    if(headers.get(9).sortState == 0) {
                        headers.get(9).sortState = 3;
                    } else if(headers.get(9).sortState == 3) {
                        headers.get(9).sortState = 4;
                    } else {
                        headers.get(9).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(9));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_left_item_14:
                if(headers.get(10).enabled) {
                    resetOtherSortStates(10);
                    if(headers.get(10).sortState == 0) {
                        headers.get(10).sortState = 1;
                    } else if(headers.get(10).sortState == 1) {
                        headers.get(10).sortState = 2;
                    } else {
                        headers.get(10).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(10));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_14:
                if(headers.get(10).enabled) {
                    resetOtherSortStates(10);
                    if(headers.get(10).sortState == 0) {
                        headers.get(10).sortState = 3;
                    } else if(headers.get(10).sortState == 3) {
                        headers.get(10).sortState = 4;
                    } else {
                        headers.get(10).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(10));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_left_item_16:
                if(headers.get(11).enabled) {
                    resetOtherSortStates(11);
                    if(headers.get(11).sortState == 0) {
                        headers.get(11).sortState = 1;
                    } else if(headers.get(11).sortState == 1) {
                        headers.get(11).sortState = 2;
                    } else {
                        headers.get(11).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(11));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_16:
                if(headers.get(11).enabled) {
                    resetOtherSortStates(11);
                    if(headers.get(11).sortState == 0) {
                        headers.get(11).sortState = 3;
                    } else if(headers.get(11).sortState == 3) {
                        headers.get(11).sortState = 4;
                    } else {
                        headers.get(11).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(11));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_left_item_18:
                if(headers.get(12).enabled) {
                    resetOtherSortStates(12);
                    if(headers.get(12).sortState == 0) {
                        headers.get(12).sortState = 1;
                    } else if(headers.get(12).sortState == 1) {
                        headers.get(12).sortState = 2;
                    } else {
                        headers.get(12).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(12));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_18:
                if(headers.get(12).enabled) {
                    resetOtherSortStates(12);
                    if(headers.get(12).sortState == 0) {
                        headers.get(12).sortState = 3;
                    } else if(headers.get(12).sortState == 3) {
                        headers.get(12).sortState = 4;
                    } else {
                        headers.get(12).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(12));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            // Slot 19 is index 13.
            case R.id.option_list_left_item_19:
                if(headers.get(13).enabled) {
                    resetOtherSortStates(13);
                    if(headers.get(13).sortState == 0) {
                        headers.get(13).sortState = 1;
                    } else if(headers.get(13).sortState == 1) {
                        headers.get(13).sortState = 2;
                    } else {
                        headers.get(13).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(13));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_19:
                if(headers.get(13).enabled) {
                    resetOtherSortStates(13);
                    if(headers.get(13).sortState == 0) {
                        headers.get(13).sortState = 3;
                    } else if(headers.get(13).sortState == 3) {
                        headers.get(13).sortState = 4;
                    } else {
                        headers.get(13).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(13));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            // Slot 20 is index 14, the last header this view binds.
            case R.id.option_list_left_item_20:
                if(headers.get(14).enabled) {
                    resetOtherSortStates(14);
                    if(headers.get(14).sortState == 0) {
                        headers.get(14).sortState = 1;
                    } else if(headers.get(14).sortState == 1) {
                        headers.get(14).sortState = 2;
                    } else {
                        headers.get(14).sortState = 1;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(14));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            case R.id.option_list_right_item_20:
                if(headers.get(14).enabled) {
                    resetOtherSortStates(14);
                    if(headers.get(14).sortState == 0) {
                        headers.get(14).sortState = 3;
                    } else if(headers.get(14).sortState == 3) {
                        headers.get(14).sortState = 4;
                    } else {
                        headers.get(14).sortState = 3;
                    }
                    headerClickListener.onHeaderChildClick(headers.get(14));
                    refreshHeaders();
                    return ;
                } else {
                    return ;
                }
            // Unhandled ids leave every sortState untouched and call no listener.
            default:
                break;
        }
        
    }

    /**
     * Zeroes sortState on every header except the one at index. It covers the full list size, so
     * entries past index 14, which no slot shows, are cleared as well.
     */
    private void resetOtherSortStates(int index) {
        for (int i = 0; i < headers.size(); i++) {
            if(i != index) {
                headers.get(i).sortState = 0;
            }
        }
    }
    /**
     * Queues one sync on the handler. It shows all four arrows and hides the pair at an end, moves
     * both headers to mirrored offsets, then does the same for every attached row. Listeners are
     * detached around each scrollTo; otherwise the call would report back, overwrite scrollSource
     * and queue another sync. Example: source 0, scrollX 300, maxScroll 1785 gives left 300 and
     * right 1485.
     */
    public final void scheduleScrollSync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // All four arrows start visible, so a position between the ends shows every hint.
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow2.setVisibility(View.VISIBLE);
                rightArrow2.setVisibility(View.VISIBLE);
                leftHeaderScroll.setScrollViewListener(null);
                rightHeaderScroll.setScrollViewListener(null);
                // The left pane moved, so it keeps scrollX and the right pane gets maxScroll minus
                // scrollX.
                if (scrollSource == 0) {
                    leftHeaderScroll.scrollTo((int) scrollX, 0);
                    rightHeaderScroll.scrollTo((int) (maxScroll - scrollX), 0);
                    // With the left pane at its end, leftArrow and rightArrow2 are hidden; at 0
                    // the other pair is hidden. The checks are exact equality, so an offset that
                    // never lands exactly on 0 or maxScroll leaves all four visible.
                    if (maxScroll == scrollX) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow2.setVisibility(View.GONE);
                    } else if (scrollX == 0) {
                        rightArrow.setVisibility(View.GONE);
                        leftArrow2.setVisibility(View.GONE);
                    }
                } else if (scrollSource == 1) {
                    // The right pane moved, so the offsets swap, and so do the arrow pairs hidden
                    // at each end.
                    leftHeaderScroll.scrollTo((int) (maxScroll - scrollX), 0);
                    rightHeaderScroll.scrollTo((int) scrollX, 0);
                    if (maxScroll == scrollX) {
                        rightArrow.setVisibility(View.GONE);
                        leftArrow2.setVisibility(View.GONE);
                    } else if (scrollX == 0) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow2.setVisibility(View.GONE);
                    }
                }
                // Reattached only after both scrollTo calls, so neither programmatic scroll is
                // reported as a user scroll.
                leftHeaderScroll.setScrollViewListener(leftScrollListener);
                rightHeaderScroll.setScrollViewListener(rightScrollListener);

                // getChildCount covers only the rows attached to the list right now. Rows bound
                // later pick up the offsets through the runnable that getChildView posts.
                for (int i = 0; i < expandableList.getChildCount(); i++) {
                    View childView = expandableList.getChildAt(i);
                    MyHorizontalScrollView scrollLeftChild = (MyHorizontalScrollView) childView
                            .findViewById(R.id.list_scroll_l);
                    MyHorizontalScrollView scrollRightChild = (MyHorizontalScrollView) childView
                            .findViewById(R.id.list_scroll_r);

                    // Children lacking either scroll view are skipped, so only rows that hold both
                    // panes are moved.
                    if (scrollLeftChild != null && scrollRightChild != null) {
                        scrollLeftChild.setScrollViewListener(null);
                        scrollRightChild.setScrollViewListener(null);
                        // Rows use the same mirroring rule as the headers, so every row lines up
                        // with its header columns.
                        if (scrollSource == 0) {
                            scrollLeftChild.scrollTo((int) scrollX, 0);
                            scrollRightChild.scrollTo((int) (maxScroll - scrollX), 0);
                        } else if (scrollSource == 1) {
                            scrollLeftChild.scrollTo((int) (maxScroll - scrollX), 0);
                            scrollRightChild.scrollTo((int) scrollX, 0);
                        }
                        // The shared listeners go back on each row, so a drag inside a row can
                        // start the next sync.
                        scrollLeftChild.setScrollViewListener(leftScrollListener);
                        scrollRightChild.setScrollViewListener(rightScrollListener);
                    }
                }
            }
        });
    }
    /**
     * Returns the live group key list, not a copy. Changing it directly skips the one-to-one
     * pairing with child lists that setGroupKeys keeps.
     */
    public List<Integer> getFaList() {
        return groupKeys;
    }

    /**
     * Copies keys into the shared list and rebuilds childLists with one empty row list per key, so
     * indexes stay paired for updateChildData. It then redraws and expands the first group, whose
     * rows appear once updateChildData fills them.
     */
    public final void setGroupKeys(List<Integer> keys) {
        groupKeys.clear();
        groupKeys.addAll(keys);
        childLists.clear();
        // Each key gets its own new list, so a later updateChildData on one group cannot touch
        // another group's rows.
        for (int i = 0; i < keys.size(); i++) {
            List<Stock3202Vo> c = new ArrayList<Stock3202Vo>();
            childLists.add(c);
        }
        adapter.notifyDataSetChanged();
        expandableList.expandGroup(0);
    }
    /**
     * Recomputes the scroll range. If the header list has headerCount entries, it writes title,
     * visibility and sort arrow for each of the 15 bound columns onto both panes. The list is
     * notified in every case, so rows re-read header visibility. The branch reads indexes 0 to 14,
     * so headerCount must be at least 15.
     */
    public final void refreshHeaders() {
        // The width uses the current column list size, which can differ from the static
        // headerCount the field initializer used.
        totalWidth = getResources().getDimensionPixelOffset(R.dimen.dip75)
                * AppConfig.getInstance().getOptionColumnList().size();
        // maxScroll is updated but scrollX is not. The next sync therefore mirrors the last offset
        // against the new range.
        maxScroll = totalWidth
                - (screenWidth - getResources().getDimensionPixelOffset(R.dimen.dip75)) / 2;
        // A null or wrongly sized list skips every header view update but still tells the adapter
        // to redraw rows.
        if (headers == null || headers.size() != headerCount) {
            adapter.notifyDataSetChanged();
            return;
        }
        // 标题第一个有值的话，显示第一个标题
        if (headers.get(0).visible) {
            // Both panes show the same title for a column.
            headerRightText1.setText(headers.get(0).title);
            headerLeftText1.setText(headers.get(0).title);
            rightItem1.setVisibility(View.VISIBLE);
            leftItem1.setVisibility(View.VISIBLE);
            // Both icons are hidden first. A column with sortState 0 then shows no arrow, and an
            // icon left over from a previous state is cleared.
            headerRightIcon1.setVisibility(View.GONE);
            headerLeftIcon1.setVisibility(View.GONE);
            // States 1 and 2 light the left icon, 3 and 4 the right. Example: sortState 4 hides
            // the left icon and shows the right one with head_zfpx_arrow.
            if (headers.get(0).sortState == 1) {
                headerLeftIcon1.setVisibility(View.VISIBLE);
                headerLeftIcon1.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(0).sortState == 2) {
                headerLeftIcon1.setVisibility(View.VISIBLE);
                headerLeftIcon1.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(0).sortState == 3) {
                headerRightIcon1.setVisibility(View.VISIBLE);
                headerRightIcon1.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(0).sortState == 4) {
                headerRightIcon1.setVisibility(View.VISIBLE);
                headerRightIcon1.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            // Hidden columns only lose their slots. Their icons keep their last state until the
            // column is shown again, when the reset above runs.
            rightItem1.setVisibility(View.GONE);
            leftItem1.setVisibility(View.GONE);
        }

        // 标题第二个有值的话，显示第二个标题
        if (headers.get(1).visible) {
            // Index 1 drives slot 2 in the same steps as index 0.
            headerRightText2.setText(headers.get(1).title);
            headerLeftText2.setText(headers.get(1).title);
            rightItem2.setVisibility(View.VISIBLE);
            leftItem2.setVisibility(View.VISIBLE);
            headerRightIcon2.setVisibility(View.GONE);
            headerLeftIcon2.setVisibility(View.GONE);
            if (headers.get(1).sortState == 1) {
                headerLeftIcon2.setVisibility(View.VISIBLE);
                headerLeftIcon2.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(1).sortState == 2) {
                headerLeftIcon2.setVisibility(View.VISIBLE);
                headerLeftIcon2.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(1).sortState == 3) {
                headerRightIcon2.setVisibility(View.VISIBLE);
                headerRightIcon2.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(1).sortState == 4) {
                headerRightIcon2.setVisibility(View.VISIBLE);
                headerRightIcon2.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem2.setVisibility(View.GONE);
            leftItem2.setVisibility(View.GONE);
        }

        // 标题第三个有值的话，显示第三个标题
        if (headers.get(2).visible) {
            // Index 2 drives slot 3.
            headerRightText3.setText(headers.get(2).title);
            headerLeftText3.setText(headers.get(2).title);
            rightItem3.setVisibility(View.VISIBLE);
            leftItem3.setVisibility(View.VISIBLE);
            headerRightIcon3.setVisibility(View.GONE);
            headerLeftIcon3.setVisibility(View.GONE);
            if (headers.get(2).sortState == 1) {
                headerLeftIcon3.setVisibility(View.VISIBLE);
                headerLeftIcon3.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(2).sortState == 2) {
                headerLeftIcon3.setVisibility(View.VISIBLE);
                headerLeftIcon3.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(2).sortState == 3) {
                headerRightIcon3.setVisibility(View.VISIBLE);
                headerRightIcon3.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(2).sortState == 4) {
                headerRightIcon3.setVisibility(View.VISIBLE);
                headerRightIcon3.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem3.setVisibility(View.GONE);
            leftItem3.setVisibility(View.GONE);
        }

        // 标题第四个有值的话，显示第四个标题
        if (headers.get(3).visible) {
            // Index 3 drives slot 4.
            headerRightText4.setText(headers.get(3).title);
            headerLeftText4.setText(headers.get(3).title);
            rightItem4.setVisibility(View.VISIBLE);
            leftItem4.setVisibility(View.VISIBLE);
            headerRightIcon4.setVisibility(View.GONE);
            headerLeftIcon4.setVisibility(View.GONE);
            if (headers.get(3).sortState == 1) {
                headerLeftIcon4.setVisibility(View.VISIBLE);
                headerLeftIcon4.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(3).sortState == 2) {
                headerLeftIcon4.setVisibility(View.VISIBLE);
                headerLeftIcon4.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(3).sortState == 3) {
                headerRightIcon4.setVisibility(View.VISIBLE);
                headerRightIcon4.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(3).sortState == 4) {
                headerRightIcon4.setVisibility(View.VISIBLE);
                headerRightIcon4.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem4.setVisibility(View.GONE);
            leftItem4.setVisibility(View.GONE);
        }

        // 标题第五个有值的话，显示第五个标题
        if (headers.get(4).visible) {
            // Index 4 drives slot 5.
            headerRightText5.setText(headers.get(4).title);
            headerLeftText5.setText(headers.get(4).title);
            rightItem5.setVisibility(View.VISIBLE);
            leftItem5.setVisibility(View.VISIBLE);
            headerRightIcon5.setVisibility(View.GONE);
            headerLeftIcon5.setVisibility(View.GONE);
            if (headers.get(4).sortState == 1) {
                headerLeftIcon5.setVisibility(View.VISIBLE);
                headerLeftIcon5.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(4).sortState == 2) {
                headerLeftIcon5.setVisibility(View.VISIBLE);
                headerLeftIcon5.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(4).sortState == 3) {
                headerRightIcon5.setVisibility(View.VISIBLE);
                headerRightIcon5.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(4).sortState == 4) {
                headerRightIcon5.setVisibility(View.VISIBLE);
                headerRightIcon5.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem5.setVisibility(View.GONE);
            leftItem5.setVisibility(View.GONE);
        }

        // 标题第六个有值的话，显示第六个标题
        if (headers.get(5).visible) {
            // Index 5 drives slot 6, the last slot that follows its index directly.
            headerRightText6.setText(headers.get(5).title);
            headerLeftText6.setText(headers.get(5).title);
            rightItem6.setVisibility(View.VISIBLE);
            leftItem6.setVisibility(View.VISIBLE);
            headerRightIcon6.setVisibility(View.GONE);
            headerLeftIcon6.setVisibility(View.GONE);
            if (headers.get(5).sortState == 1) {
                headerLeftIcon6.setVisibility(View.VISIBLE);
                headerLeftIcon6.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(5).sortState == 2) {
                headerLeftIcon6.setVisibility(View.VISIBLE);
                headerLeftIcon6.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(5).sortState == 3) {
                headerRightIcon6.setVisibility(View.VISIBLE);
                headerRightIcon6.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(5).sortState == 4) {
                headerRightIcon6.setVisibility(View.VISIBLE);
                headerRightIcon6.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem6.setVisibility(View.GONE);
            leftItem6.setVisibility(View.GONE);
        }

        // 标题第九个有值的话，显示第九个标题
        if (headers.get(6).visible) {
            // The slot numbers jump here: index 6 drives slot 9, and slots 7 and 8 are never
            // touched by this method.
            headerRightText9.setText(headers.get(6).title);
            headerLeftText9.setText(headers.get(6).title);
            rightItem9.setVisibility(View.VISIBLE);
            leftItem9.setVisibility(View.VISIBLE);
            headerRightIcon9.setVisibility(View.GONE);
            headerLeftIcon9.setVisibility(View.GONE);
            // 排序箭头处理
            if (headers.get(6).sortState == 1) {
                headerLeftIcon9.setVisibility(View.VISIBLE);
                headerLeftIcon9.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(6).sortState == 2) {
                headerLeftIcon9.setVisibility(View.VISIBLE);
                headerLeftIcon9.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(6).sortState == 3) {
                headerRightIcon9.setVisibility(View.VISIBLE);
                headerRightIcon9.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(6).sortState == 4) {
                headerRightIcon9.setVisibility(View.VISIBLE);
                headerRightIcon9.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem9.setVisibility(View.GONE);
            leftItem9.setVisibility(View.GONE);
        }

        // 标题第十一个有值的话，显示第十一个标题
        if (headers.get(7).visible) {
            // Index 7 drives slot 11, and slot 10 is skipped.
            headerRightText11.setText(headers.get(7).title);
            headerLeftText11.setText(headers.get(7).title);
            rightItem11.setVisibility(View.VISIBLE);
            leftItem11.setVisibility(View.VISIBLE);
            headerRightIcon11.setVisibility(View.GONE);
            headerLeftIcon11.setVisibility(View.GONE);
            if (headers.get(7).sortState == 1) {
                headerLeftIcon11.setVisibility(View.VISIBLE);
                headerLeftIcon11.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(7).sortState == 2) {
                headerLeftIcon11.setVisibility(View.VISIBLE);
                headerLeftIcon11.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(7).sortState == 3) {
                headerRightIcon11.setVisibility(View.VISIBLE);
                headerRightIcon11.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(7).sortState == 4) {
                headerRightIcon11.setVisibility(View.VISIBLE);
                headerRightIcon11.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem11.setVisibility(View.GONE);
            leftItem11.setVisibility(View.GONE);
        }

        // 标题第十二个有值的话，显示第十二个标题
        if (headers.get(8).visible) {
            // Index 8 drives slot 12.
            headerRightText12.setText(headers.get(8).title);
            headerLeftText12.setText(headers.get(8).title);
            rightItem12.setVisibility(View.VISIBLE);
            leftItem12.setVisibility(View.VISIBLE);
            headerRightIcon12.setVisibility(View.GONE);
            headerLeftIcon12.setVisibility(View.GONE);
            if (headers.get(8).sortState == 1) {
                headerLeftIcon12.setVisibility(View.VISIBLE);
                headerLeftIcon12.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(8).sortState == 2) {
                headerLeftIcon12.setVisibility(View.VISIBLE);
                headerLeftIcon12.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(8).sortState == 3) {
                headerRightIcon12.setVisibility(View.VISIBLE);
                headerRightIcon12.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(8).sortState == 4) {
                headerRightIcon12.setVisibility(View.VISIBLE);
                headerRightIcon12.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem12.setVisibility(View.GONE);
            leftItem12.setVisibility(View.GONE);
        }

        // 标题第十三个有值的话，显示第十三个标题
        if (headers.get(9).visible) {
            // Index 9 drives slot 13.
            headerRightText13.setText(headers.get(9).title);
            headerLeftText13.setText(headers.get(9).title);
            rightItem13.setVisibility(View.VISIBLE);
            leftItem13.setVisibility(View.VISIBLE);
            headerRightIcon13.setVisibility(View.GONE);
            headerLeftIcon13.setVisibility(View.GONE);
            if (headers.get(9).sortState == 1) {
                headerLeftIcon13.setVisibility(View.VISIBLE);
                headerLeftIcon13.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(9).sortState == 2) {
                headerLeftIcon13.setVisibility(View.VISIBLE);
                headerLeftIcon13.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(9).sortState == 3) {
                headerRightIcon13.setVisibility(View.VISIBLE);
                headerRightIcon13.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(9).sortState == 4) {
                headerRightIcon13.setVisibility(View.VISIBLE);
                headerRightIcon13.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem13.setVisibility(View.GONE);
            leftItem13.setVisibility(View.GONE);
        }

        // 标题第十四个有值的话，显示第十四个标题
        if (headers.get(10).visible) {
            // Index 10 drives slot 14.
            headerRightText14.setText(headers.get(10).title);
            headerLeftText14.setText(headers.get(10).title);
            rightItem14.setVisibility(View.VISIBLE);
            leftItem14.setVisibility(View.VISIBLE);
            headerRightIcon14.setVisibility(View.GONE);
            headerLeftIcon14.setVisibility(View.GONE);
            if (headers.get(10).sortState == 1) {
                headerLeftIcon14.setVisibility(View.VISIBLE);
                headerLeftIcon14.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(10).sortState == 2) {
                headerLeftIcon14.setVisibility(View.VISIBLE);
                headerLeftIcon14.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(10).sortState == 3) {
                headerRightIcon14.setVisibility(View.VISIBLE);
                headerRightIcon14.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(10).sortState == 4) {
                headerRightIcon14.setVisibility(View.VISIBLE);
                headerRightIcon14.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem14.setVisibility(View.GONE);
            leftItem14.setVisibility(View.GONE);
        }

        // 标题第十六个有值的话，显示第十六个标题
        if (headers.get(11).visible) {
            // Index 11 drives slot 16, and slot 15 is skipped.
            headerRightText16.setText(headers.get(11).title);
            headerLeftText16.setText(headers.get(11).title);
            rightItem16.setVisibility(View.VISIBLE);
            leftItem16.setVisibility(View.VISIBLE);
            headerRightIcon16.setVisibility(View.GONE);
            headerLeftIcon16.setVisibility(View.GONE);
            if (headers.get(11).sortState == 1) {
                headerLeftIcon16.setVisibility(View.VISIBLE);
                headerLeftIcon16.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(11).sortState == 2) {
                headerLeftIcon16.setVisibility(View.VISIBLE);
                headerLeftIcon16.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(11).sortState == 3) {
                headerRightIcon16.setVisibility(View.VISIBLE);
                headerRightIcon16.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(11).sortState == 4) {
                headerRightIcon16.setVisibility(View.VISIBLE);
                headerRightIcon16.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem16.setVisibility(View.GONE);
            leftItem16.setVisibility(View.GONE);
        }

        // 标题第十八个有值的话，显示第十八个标题
        if (headers.get(12).visible) {
            // Index 12 drives slot 18, and slot 17 is skipped.
            headerRightText18.setText(headers.get(12).title);
            headerLeftText18.setText(headers.get(12).title);
            rightItem18.setVisibility(View.VISIBLE);
            leftItem18.setVisibility(View.VISIBLE);
            headerRightIcon18.setVisibility(View.GONE);
            headerLeftIcon18.setVisibility(View.GONE);
            if (headers.get(12).sortState == 1) {
                headerLeftIcon18.setVisibility(View.VISIBLE);
                headerLeftIcon18.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(12).sortState == 2) {
                headerLeftIcon18.setVisibility(View.VISIBLE);
                headerLeftIcon18.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(12).sortState == 3) {
                headerRightIcon18.setVisibility(View.VISIBLE);
                headerRightIcon18.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(12).sortState == 4) {
                headerRightIcon18.setVisibility(View.VISIBLE);
                headerRightIcon18.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem18.setVisibility(View.GONE);
            leftItem18.setVisibility(View.GONE);
        }

        // 标题第十九个有值的话，显示第十九个标题
        if (headers.get(13).visible) {
            // Index 13 drives slot 19.
            headerRightText19.setText(headers.get(13).title);
            headerLeftText19.setText(headers.get(13).title);
            rightItem19.setVisibility(View.VISIBLE);
            leftItem19.setVisibility(View.VISIBLE);
            headerRightIcon19.setVisibility(View.GONE);
            headerLeftIcon19.setVisibility(View.GONE);
            if (headers.get(13).sortState == 1) {
                headerLeftIcon19.setVisibility(View.VISIBLE);
                headerLeftIcon19.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(13).sortState == 2) {
                headerLeftIcon19.setVisibility(View.VISIBLE);
                headerLeftIcon19.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(13).sortState == 3) {
                headerRightIcon19.setVisibility(View.VISIBLE);
                headerRightIcon19.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(13).sortState == 4) {
                headerRightIcon19.setVisibility(View.VISIBLE);
                headerRightIcon19.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem19.setVisibility(View.GONE);
            leftItem19.setVisibility(View.GONE);
        }

        // 标题第二十个有值的话，显示第二十个标题
        if (headers.get(14).visible) {
            // Index 14 drives slot 20, the last bound header. Slots 21 to 23 are never shown or
            // hidden by this view.
            headerRightText20.setText(headers.get(14).title);
            headerLeftText20.setText(headers.get(14).title);
            rightItem20.setVisibility(View.VISIBLE);
            leftItem20.setVisibility(View.VISIBLE);
            headerRightIcon20.setVisibility(View.GONE);
            headerLeftIcon20.setVisibility(View.GONE);
            if (headers.get(14).sortState == 1) {
                headerLeftIcon20.setVisibility(View.VISIBLE);
                headerLeftIcon20.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(14).sortState == 2) {
                headerLeftIcon20.setVisibility(View.VISIBLE);
                headerLeftIcon20.setImageResource(R.drawable.head_zfpx_arrow);
            } else if (headers.get(14).sortState == 3) {
                headerRightIcon20.setVisibility(View.VISIBLE);
                headerRightIcon20.setImageResource(R.drawable.head_dfpx_arrow);
            } else if (headers.get(14).sortState == 4) {
                headerRightIcon20.setVisibility(View.VISIBLE);
                headerRightIcon20.setImageResource(R.drawable.head_zfpx_arrow);
            }
        } else {
            rightItem20.setVisibility(View.GONE);
            leftItem20.setVisibility(View.GONE);
        }
        // Redraws rows so their column slots follow the new visibility and the current scroll
        // range.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live row lists shared with the adapter, not a copy.
     */
    public List<List<Stock3202Vo>> getChList() {
        return childLists;
    }
    /**
     * Keeps the caller's list by reference. onClick writes sortState into its entries, and
     * refreshHeaders and getChildView read them, so it must be set before rows are drawn or a
     * header is tapped.
     */
    public void setmHeader(List<HeaderColumn> headers) {
        this.headers = headers;
    }
    /**
     * Returns that same list, holding any sortState values onClick has changed.
     */
    public List<HeaderColumn> getmHeader() {
        return this.headers;
    }
    /*** 设置主题换肤功能 **/
    public final void setTheme(LookFace type) {
        // A null type, or any value other than BLACK or WHITE, leaves the current colors
        // unchanged.
        if (type != null) {
        	switch (type) {
			case BLACK:
				// BLACK colors the container, the divider line and the header texts.
				listContainer.setBackgroundColor(0xff252528);
				dividerLine.setBackgroundColor(0xff2f2f34);
				// Row colors are not set here. getChildView reads AppConfig2's lookFace on each
				// bind, so rows follow the theme once they are redrawn.
				applyHeaderTextColor(0xffd2d2d3);
				// Group and child dividers share the divider line's color. The height is set after
				// them because setDivider takes its height from the drawable, and a ColorDrawable
				// has no intrinsic height.
				expandableList.setDivider(new ColorDrawable(0xff2f2f34));
				expandableList.setChildDivider(new ColorDrawable(0xff2f2f34));
				expandableList.setDividerHeight(1);
				break;
			case WHITE:
				// WHITE runs the same steps with its own colors.
				listContainer.setBackgroundColor(0xfff5f5f5);
				dividerLine.setBackgroundColor(0xffc8c8c8);
				applyHeaderTextColor(0xff333333);
				expandableList.setDivider(new ColorDrawable(0xffc8c8c8));
				expandableList.setChildDivider(new ColorDrawable(0xffc8c8c8));
				expandableList.setDividerHeight(1);
				break;
			default:
				break;
			}
        }
    }

    /**
     * Sets one color on the title text and on all 23 title texts of each pane, including slots no
     * header is bound to.
     */
    private void applyHeaderTextColor(int color) {
        titleText.setTextColor(color);
        headerRightText1.setTextColor(color);
        headerRightText2.setTextColor(color);
        headerRightText3.setTextColor(color);
        headerRightText4.setTextColor(color);
        headerRightText5.setTextColor(color);
        headerRightText6.setTextColor(color);
        headerRightText7.setTextColor(color);
        headerRightText8.setTextColor(color);
        headerRightText9.setTextColor(color);
        headerRightText10.setTextColor(color);
        headerRightText11.setTextColor(color);
        headerRightText12.setTextColor(color);
        headerRightText13.setTextColor(color);
        headerRightText14.setTextColor(color);
        headerRightText15.setTextColor(color);
        headerRightText16.setTextColor(color);
        headerRightText17.setTextColor(color);
        headerRightText18.setTextColor(color);
        headerRightText19.setTextColor(color);
        headerRightText20.setTextColor(color);
        headerRightText21.setTextColor(color);
        headerRightText22.setTextColor(color);
        headerRightText23.setTextColor(color);
        headerLeftText1.setTextColor(color);
        headerLeftText2.setTextColor(color);
        headerLeftText3.setTextColor(color);
        headerLeftText4.setTextColor(color);
        headerLeftText5.setTextColor(color);
        headerLeftText6.setTextColor(color);
        headerLeftText7.setTextColor(color);
        headerLeftText8.setTextColor(color);
        headerLeftText9.setTextColor(color);
        headerLeftText10.setTextColor(color);
        headerLeftText11.setTextColor(color);
        headerLeftText12.setTextColor(color);
        headerLeftText13.setTextColor(color);
        headerLeftText14.setTextColor(color);
        headerLeftText15.setTextColor(color);
        headerLeftText16.setTextColor(color);
        headerLeftText17.setTextColor(color);
        headerLeftText18.setTextColor(color);
        headerLeftText19.setTextColor(color);
        headerLeftText20.setTextColor(color);
        headerLeftText21.setTextColor(color);
        headerLeftText22.setTextColor(color);
        headerLeftText23.setTextColor(color);
    }

    /**
     * Adapter over the view's shared groupKeys and childLists: groups are date keys and children
     * are Stock3202Vo rows. As an inner class it also reads the outer headers, columnKeys,
     * scrollX, scrollSource, maxScroll, handler and listeners while binding rows.
     */
    public final class OptionListAdapter extends BaseExpandableListAdapter {
        /**
         * These are the same list objects as the outer groupKeys and childLists. Outer changes
         * show up after notifyDataSetChanged without re-creating the adapter.
         */
        public List<Integer> groupKeys;
        public List<List<Stock3202Vo>> groupChildren;
        /**
         * Context used only to inflate group and row layouts.
         */
        private Context context;
        /** 构造 **/
        public OptionListAdapter(List<Integer> keys, List<List<Stock3202Vo>> childLists, Context context1) {
            this.groupKeys = keys;
            this.groupChildren = childLists;
            this.context = context1;
        }
        /**
         * Returns null when there are no groups or the group's list is null. Otherwise it reads
         * the row directly, so an out-of-range position throws from List.get.
         */
        @Override
        public final Object getChild(int groupPosition, int childPosition) {
            if (groupChildren.size() == 0 || groupChildren.get(groupPosition) == null) {
                return null;
            }
            return groupChildren.get(groupPosition)
                    .get(childPosition);
        }
        /**
         * Uses the child position as its id, so ids repeat across groups and move when rows are
         * replaced.
         */
        @Override
        public final long getChildId(int arg0, int arg1) {
            return arg1;
        }
        /**
         * Binds one row. It reuses or builds the holder and shows the slots of visible headers,
         * then fills texts from the row's getData output. It colors columns 1, 2, 3, 5 and 6,
         * stores positions for the tap handlers and posts a scroll to the shared offsets. Needs
         * headers set and at least 15 column keys.
         */
        @Override
        public final View getChildView(final int groupPosition, final int childPosition,
                                             final boolean arg2, View view, ViewGroup arg4) {
            final ChildViewHolder holder;
            // A new row view is inflated and its lookups are cached in a holder kept as the view's
            // tag. A recycled view gets its holder back from that tag.
            if (view == null) {
                holder = new ChildViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.option_list_child_item, null);
                holder.scrollLeft = (MyHorizontalScrollView) view.findViewById(R.id.list_scroll_l);
                holder.scrollRight = (MyHorizontalScrollView) view.findViewById(R.id.list_scroll_r);
                holder.leftContainer = (LinearLayout) view.findViewById(R.id.list_scroll_ll_l);
                holder.rightContainer = (LinearLayout) view.findViewById(R.id.list_scroll_ll_r);
                holder.xqjText = (TextView) view.findViewById(R.id.xqj);
                holder.rightItem1 = view.findViewById(R.id.option_list_right_item_1);
                holder.rightItem2 = view.findViewById(R.id.option_list_right_item_2);
                holder.rightItem3 = view.findViewById(R.id.option_list_right_item_3);
                holder.rightItem4 = view.findViewById(R.id.option_list_right_item_4);
                holder.rightItem5 = view.findViewById(R.id.option_list_right_item_5);
                holder.rightItem6 = view.findViewById(R.id.option_list_right_item_6);
                holder.rightItem7 = view.findViewById(R.id.option_list_right_item_7);
                holder.rightItem8 = view.findViewById(R.id.option_list_right_item_8);
                holder.rightItem9 = view.findViewById(R.id.option_list_right_item_9);
                holder.rightItem10 = view.findViewById(R.id.option_list_right_item_10);
                holder.rightItem11 = view.findViewById(R.id.option_list_right_item_11);
                holder.rightItem12 = view.findViewById(R.id.option_list_right_item_12);
                holder.rightItem13 = view.findViewById(R.id.option_list_right_item_13);
                holder.rightItem14 = view.findViewById(R.id.option_list_right_item_14);
                holder.rightItem15 = view.findViewById(R.id.option_list_right_item_15);
                holder.rightItem16 = view.findViewById(R.id.option_list_right_item_16);
                holder.rightItem17 = view.findViewById(R.id.option_list_right_item_17);
                holder.rightItem18 = view.findViewById(R.id.option_list_right_item_18);
                holder.rightItem19 = view.findViewById(R.id.option_list_right_item_19);
                holder.rightItem20 = view.findViewById(R.id.option_list_right_item_20);
                holder.rightItem21 = view.findViewById(R.id.option_list_right_item_21);
                holder.rightItem22 = view.findViewById(R.id.option_list_right_item_22);
                holder.rightItem23 = view.findViewById(R.id.option_list_right_item_23);
                holder.rightHeaderText1 = (TextView) view.findViewById(R.id.header_right_tv_1);
                // Only columns 1 and 2 have a second text line in each pane.
                holder.rightHeaderSubText1 = (TextView) view.findViewById(R.id.header_right_tv_1_2);
                holder.rightHeaderText2 = (TextView) view.findViewById(R.id.header_right_tv_2);
                holder.rightHeaderSubText2 = (TextView) view.findViewById(R.id.header_right_tv_2_2);
                holder.rightHeaderText3 = (TextView) view.findViewById(R.id.header_right_tv_3);
                holder.rightHeaderText4 = (TextView) view.findViewById(R.id.header_right_tv_4);
                holder.rightHeaderText5 = (TextView) view.findViewById(R.id.header_right_tv_5);
                holder.rightHeaderText6 = (TextView) view.findViewById(R.id.header_right_tv_6);
                holder.rightHeaderText7 = (TextView) view.findViewById(R.id.header_right_tv_7);
                holder.rightHeaderText8 = (TextView) view.findViewById(R.id.header_right_tv_8);
                holder.rightHeaderText9 = (TextView) view.findViewById(R.id.header_right_tv_9);
                holder.rightHeaderText10 = (TextView) view.findViewById(R.id.header_right_tv_10);
                holder.rightHeaderText11 = (TextView) view.findViewById(R.id.header_right_tv_11);
                holder.rightHeaderText12 = (TextView) view.findViewById(R.id.header_right_tv_12);
                holder.rightHeaderText13 = (TextView) view.findViewById(R.id.header_right_tv_13);
                holder.rightHeaderText14 = (TextView) view.findViewById(R.id.header_right_tv_14);
                holder.rightHeaderText15 = (TextView) view.findViewById(R.id.header_right_tv_15);
                holder.rightHeaderText16 = (TextView) view.findViewById(R.id.header_right_tv_16);
                holder.rightHeaderText17 = (TextView) view.findViewById(R.id.header_right_tv_17);
                holder.rightHeaderText18 = (TextView) view.findViewById(R.id.header_right_tv_18);
                holder.rightHeaderText19 = (TextView) view.findViewById(R.id.header_right_tv_19);
                holder.rightHeaderText20 = (TextView) view.findViewById(R.id.header_right_tv_20);
                holder.rightHeaderText21 = (TextView) view.findViewById(R.id.header_right_tv_21);
                holder.rightHeaderText22 = (TextView) view.findViewById(R.id.header_right_tv_22);
                holder.rightHeaderText23 = (TextView) view.findViewById(R.id.header_right_tv_23);
                holder.leftItem1 = view.findViewById(R.id.option_list_left_item_1);
                holder.leftItem2 = view.findViewById(R.id.option_list_left_item_2);
                holder.leftItem3 = view.findViewById(R.id.option_list_left_item_3);
                holder.leftItem4 = view.findViewById(R.id.option_list_left_item_4);
                holder.leftItem5 = view.findViewById(R.id.option_list_left_item_5);
                holder.leftItem6 = view.findViewById(R.id.option_list_left_item_6);
                holder.leftItem7 = view.findViewById(R.id.option_list_left_item_7);
                holder.leftItem8 = view.findViewById(R.id.option_list_left_item_8);
                holder.leftItem9 = view.findViewById(R.id.option_list_left_item_9);
                holder.leftItem10 = view.findViewById(R.id.option_list_left_item_10);
                holder.leftItem11 = view.findViewById(R.id.option_list_left_item_11);
                holder.leftItem12 = view.findViewById(R.id.option_list_left_item_12);
                holder.leftItem13 = view.findViewById(R.id.option_list_left_item_13);
                holder.leftItem14 = view.findViewById(R.id.option_list_left_item_14);
                holder.leftItem15 = view.findViewById(R.id.option_list_left_item_15);
                holder.leftItem16 = view.findViewById(R.id.option_list_left_item_16);
                holder.leftItem17 = view.findViewById(R.id.option_list_left_item_17);
                holder.leftItem18 = view.findViewById(R.id.option_list_left_item_18);
                holder.leftItem19 = view.findViewById(R.id.option_list_left_item_19);
                holder.leftItem20 = view.findViewById(R.id.option_list_left_item_20);
                holder.leftItem21 = view.findViewById(R.id.option_list_left_item_21);
                holder.leftItem22 = view.findViewById(R.id.option_list_left_item_22);
                holder.leftItem23 = view.findViewById(R.id.option_list_left_item_23);
                holder.leftHeaderText1 = (TextView) view.findViewById(R.id.header_left_tv_1);
                holder.leftHeaderSubText1 = (TextView) view.findViewById(R.id.header_left_tv_1_2);
                holder.leftHeaderText2 = (TextView) view.findViewById(R.id.header_left_tv_2);
                holder.leftHeaderSubText2 = (TextView) view.findViewById(R.id.header_left_tv_2_2);
                holder.leftHeaderText3 = (TextView) view.findViewById(R.id.header_left_tv_3);
                holder.leftHeaderText4 = (TextView) view.findViewById(R.id.header_left_tv_4);
                holder.leftHeaderText5 = (TextView) view.findViewById(R.id.header_left_tv_5);
                holder.leftHeaderText6 = (TextView) view.findViewById(R.id.header_left_tv_6);
                holder.leftHeaderText7 = (TextView) view.findViewById(R.id.header_left_tv_7);
                holder.leftHeaderText8 = (TextView) view.findViewById(R.id.header_left_tv_8);
                holder.leftHeaderText9 = (TextView) view.findViewById(R.id.header_left_tv_9);
                holder.leftHeaderText10 = (TextView) view.findViewById(R.id.header_left_tv_10);
                holder.leftHeaderText11 = (TextView) view.findViewById(R.id.header_left_tv_11);
                holder.leftHeaderText12 = (TextView) view.findViewById(R.id.header_left_tv_12);
                holder.leftHeaderText13 = (TextView) view.findViewById(R.id.header_left_tv_13);
                holder.leftHeaderText14 = (TextView) view.findViewById(R.id.header_left_tv_14);
                holder.leftHeaderText15 = (TextView) view.findViewById(R.id.header_left_tv_15);
                holder.leftHeaderText16 = (TextView) view.findViewById(R.id.header_left_tv_16);
                holder.leftHeaderText17 = (TextView) view.findViewById(R.id.header_left_tv_17);
                holder.leftHeaderText18 = (TextView) view.findViewById(R.id.header_left_tv_18);
                holder.leftHeaderText19 = (TextView) view.findViewById(R.id.header_left_tv_19);
                holder.leftHeaderText20 = (TextView) view.findViewById(R.id.header_left_tv_20);
                holder.leftHeaderText21 = (TextView) view.findViewById(R.id.header_left_tv_21);
                holder.leftHeaderText22 = (TextView) view.findViewById(R.id.header_left_tv_22);
                holder.leftHeaderText23 = (TextView) view.findViewById(R.id.header_left_tv_23);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            // index walks the header list one entry per bound slot, in the same slot order as
            // refreshHeaders. Once it reaches headers.size(), every remaining slot is hidden.
            // Example: with 3 headers, slots 1 to 3 follow their visible flags and slots 4 to 20
            // are GONE.
            int index = 0;
            if(headers.size() > 0) {
                if(headers.get(index++).visible) {
                    holder.rightItem1.setVisibility(View.VISIBLE);
                    holder.leftItem1.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem1.setVisibility(View.GONE);
                    holder.leftItem1.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem1.setVisibility(View.GONE);
                holder.leftItem1.setVisibility(View.GONE);
            }
            // Each block checks the bound before reading, then advances index past the entry it
            // read.
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem2.setVisibility(View.VISIBLE);
                    holder.leftItem2.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem2.setVisibility(View.GONE);
                    holder.leftItem2.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem2.setVisibility(View.GONE);
                holder.leftItem2.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem3.setVisibility(View.VISIBLE);
                    holder.leftItem3.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem3.setVisibility(View.GONE);
                    holder.leftItem3.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem3.setVisibility(View.GONE);
                holder.leftItem3.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem4.setVisibility(View.VISIBLE);
                    holder.leftItem4.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem4.setVisibility(View.GONE);
                    holder.leftItem4.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem4.setVisibility(View.GONE);
                holder.leftItem4.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem5.setVisibility(View.VISIBLE);
                    holder.leftItem5.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem5.setVisibility(View.GONE);
                    holder.leftItem5.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem5.setVisibility(View.GONE);
                holder.leftItem5.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem6.setVisibility(View.VISIBLE);
                    holder.leftItem6.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem6.setVisibility(View.GONE);
                    holder.leftItem6.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem6.setVisibility(View.GONE);
                holder.leftItem6.setVisibility(View.GONE);
            }
            // After slot 6 the next bound slot is 9, matching the mapping in onClick and
            // refreshHeaders.
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem9.setVisibility(View.VISIBLE);
                    holder.leftItem9.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem9.setVisibility(View.GONE);
                    holder.leftItem9.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem9.setVisibility(View.GONE);
                holder.leftItem9.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem11.setVisibility(View.VISIBLE);
                    holder.leftItem11.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem11.setVisibility(View.GONE);
                    holder.leftItem11.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem11.setVisibility(View.GONE);
                holder.leftItem11.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem12.setVisibility(View.VISIBLE);
                    holder.leftItem12.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem12.setVisibility(View.GONE);
                    holder.leftItem12.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem12.setVisibility(View.GONE);
                holder.leftItem12.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem13.setVisibility(View.VISIBLE);
                    holder.leftItem13.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem13.setVisibility(View.GONE);
                    holder.leftItem13.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem13.setVisibility(View.GONE);
                holder.leftItem13.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem14.setVisibility(View.VISIBLE);
                    holder.leftItem14.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem14.setVisibility(View.GONE);
                    holder.leftItem14.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem14.setVisibility(View.GONE);
                holder.leftItem14.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem16.setVisibility(View.VISIBLE);
                    holder.leftItem16.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem16.setVisibility(View.GONE);
                    holder.leftItem16.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem16.setVisibility(View.GONE);
                holder.leftItem16.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem18.setVisibility(View.VISIBLE);
                    holder.leftItem18.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem18.setVisibility(View.GONE);
                    holder.leftItem18.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem18.setVisibility(View.GONE);
                holder.leftItem18.setVisibility(View.GONE);
            }
            if(headers.size() > index) {
                if(headers.get(index++).visible) {
                    holder.rightItem19.setVisibility(View.VISIBLE);
                    holder.leftItem19.setVisibility(View.VISIBLE);
                } else {
                    holder.rightItem19.setVisibility(View.GONE);
                    holder.leftItem19.setVisibility(View.GONE);
                }
            } else {
                holder.rightItem19.setVisibility(View.GONE);
                holder.leftItem19.setVisibility(View.GONE);
            }
            // The last check reads index without advancing it, since no slot follows.
            if(headers.size() > index && headers.get(index).visible) {
                holder.rightItem20.setVisibility(View.VISIBLE);
                holder.leftItem20.setVisibility(View.VISIBLE);
            } else {
                holder.rightItem20.setVisibility(View.GONE);
                holder.leftItem20.setVisibility(View.GONE);
            }
            // Every text gets the theme's neutral color first. A recycled row then does not keep a
            // price color from its previous data in columns that are not recolored below.
            if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
            	setChildTextColor(holder, 0xffd2d2d3);
                holder.xqjText.setBackgroundResource(R.drawable.option_xqj_black);
            } else {
            	setChildTextColor(holder, 0xff333333);
                holder.xqjText.setBackgroundResource(R.drawable.option_xqj_white);
            }
            
            holder.xqjText.setText(groupChildren.get(groupPosition).get(childPosition).getXqj());
            Stock3202Vo vo = groupChildren.get(groupPosition).get(childPosition);
            // Buffer of four entries per column key, filled by getData on the next line. With 15
            // keys it holds 60 entries, and the highest index read below is 57.
            String[] values = new String[columnKeys.length * 4];
            vo.getData(columnKeys, values, null);
            // Columns 1 and 2 use all four entries of their block: left main, left sub, right
            // main, right sub. Later columns use only the first two, left at 4k and right at 4k +
            // 1, where k counts bound columns from 0. Slot 9, the seventh bound column, reads
            // values[24] and values[25].
            holder.leftHeaderText1.setText(values[0]);
            holder.leftHeaderSubText1.setText(values[1]);
            holder.rightHeaderText1.setText(values[2]);
            holder.rightHeaderSubText1.setText(values[3]);
            holder.leftHeaderText2.setText(values[4]);
            holder.leftHeaderSubText2.setText(values[5]);
            holder.rightHeaderText2.setText(values[6]);
            holder.rightHeaderSubText2.setText(values[7]);
            //编号3
            holder.leftHeaderText3.setText(values[8]);
            // From column 3 on there are no sub texts, so entries 4k + 2 and 4k + 3, such as 10
            // and 11, are never read.
            holder.rightHeaderText3.setText(values[9]);
            //编号4
            holder.leftHeaderText4.setText(values[12]);
            holder.rightHeaderText4.setText(values[13]);
            //编号5
            holder.leftHeaderText5.setText(values[16]);
            holder.rightHeaderText5.setText(values[17]);
            //编号6
            holder.leftHeaderText6.setText(values[20]);
            holder.rightHeaderText6.setText(values[21]);
            //编号9
            holder.leftHeaderText9.setText(values[24]);
            holder.rightHeaderText9.setText(values[25]);
            //编号11
            holder.leftHeaderText11.setText(values[28]);
            holder.rightHeaderText11.setText(values[29]);
            //编号12
            holder.leftHeaderText12.setText(values[32]);
            holder.rightHeaderText12.setText(values[33]);
            //编号13
            holder.leftHeaderText13.setText(values[36]);
            holder.rightHeaderText13.setText(values[37]);
            //编号14
            holder.leftHeaderText14.setText(values[40]);
            holder.rightHeaderText14.setText(values[41]);
            //编号16
            holder.leftHeaderText16.setText(values[44]);
            holder.rightHeaderText16.setText(values[45]);
            //编号18
            holder.leftHeaderText18.setText(values[48]);
            holder.rightHeaderText18.setText(values[49]);
            //编号19
            holder.leftHeaderText19.setText(values[52]);
            holder.rightHeaderText19.setText(values[53]);
            //编号20
            holder.leftHeaderText20.setText(values[56]);
            holder.rightHeaderText20.setText(values[57]);
            // 编号6为负数时，字体为绿色
            if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
                // Each pane's column 6 text sets the color of its columns 3, 5 and 6. "--" or
                // "0.00" stays 0xffd2d2d3, a leading minus gives 0xff4ba62a, and anything else,
                // empty text included, gives 0xfffd4332. The test is on the shown text, so "-0.00"
                // takes the minus color.
                if (holder.leftHeaderText6.getText().toString().equals("--") || holder.leftHeaderText6.getText().toString().equals("0.00")) {
                    holder.leftHeaderText3.setTextColor(0xffd2d2d3);
                    holder.leftHeaderText5.setTextColor(0xffd2d2d3);
                    holder.leftHeaderText6.setTextColor(0xffd2d2d3);
                } else if (holder.leftHeaderText6.getText().toString().startsWith("-") && !holder.leftHeaderText6.getText().toString().equals("--")) {
                    holder.leftHeaderText3.setTextColor(0xff4ba62a);
                    holder.leftHeaderText5.setTextColor(0xff4ba62a);
                    holder.leftHeaderText6.setTextColor(0xff4ba62a);
                } else {
                    holder.leftHeaderText3.setTextColor(0xfffd4332);
                    holder.leftHeaderText5.setTextColor(0xfffd4332);
                    holder.leftHeaderText6.setTextColor(0xfffd4332);
                }
                // The right pane is judged on its own column 6 text, independently of the left.
                if (holder.rightHeaderText6.getText().toString().equals("--") || holder.rightHeaderText6.getText().toString().equals("0.00")) {
                    holder.rightHeaderText3.setTextColor(0xffd2d2d3);
                    holder.rightHeaderText5.setTextColor(0xffd2d2d3);
                    holder.rightHeaderText6.setTextColor(0xffd2d2d3);
                } else if (holder.rightHeaderText6.getText().toString().startsWith("-") && !holder.rightHeaderText6.getText().toString().equals("--")) {
                    holder.rightHeaderText3.setTextColor(0xff4ba62a);
                    holder.rightHeaderText5.setTextColor(0xff4ba62a);
                    holder.rightHeaderText6.setTextColor(0xff4ba62a);
                } else {
                    holder.rightHeaderText3.setTextColor(0xfffd4332);
                    holder.rightHeaderText5.setTextColor(0xfffd4332);
                    holder.rightHeaderText6.setTextColor(0xfffd4332);
                }
                // Left column 1 compares buy_yj_buy with zjsj_buy. A zero on either side, or equal
                // values, stays neutral; a lower buy_yj_buy gives 0xff4ba62a and a higher one
                // 0xfffd4332. Example: 125 against 120 leaves 5, which is above zero, so
                // 0xfffd4332 applies.
                if (vo.buy_yj_buy == 0 || vo.zjsj_buy == 0 || (vo.buy_yj_buy - vo.zjsj_buy) == 0) {
                    holder.leftHeaderText1.setTextColor(0xffd2d2d3);
                    holder.leftHeaderSubText1.setTextColor(0xffd2d2d3);
                } else if ((vo.buy_yj_buy - vo.zjsj_buy) < 0) {
                    holder.leftHeaderText1.setTextColor(0xff4ba62a);
                    holder.leftHeaderSubText1.setTextColor(0xff4ba62a);
                } else {
                    holder.leftHeaderText1.setTextColor(0xfffd4332);
                    holder.leftHeaderSubText1.setTextColor(0xfffd4332);
                }
                
                // Left column 2 compares sell_yj_buy with the same zjsj_buy, using the same three
                // outcomes.
                if (vo.sell_yj_buy == 0 || vo.zjsj_buy == 0 || (vo.sell_yj_buy - vo.zjsj_buy) == 0) {
                    holder.leftHeaderText2.setTextColor(0xffd2d2d3);
                    holder.leftHeaderSubText2.setTextColor(0xffd2d2d3);
                } else if ((vo.sell_yj_buy - vo.zjsj_buy) < 0) {
                    holder.leftHeaderText2.setTextColor(0xff4ba62a);
                    holder.leftHeaderSubText2.setTextColor(0xff4ba62a);
                } else {
                    holder.leftHeaderText2.setTextColor(0xfffd4332);
                    holder.leftHeaderSubText2.setTextColor(0xfffd4332);
                }
                
                // The right pane compares buy_yj_sell and sell_yj_sell against zjsj_sell instead
                // of zjsj_buy.
                if (vo.buy_yj_sell == 0 || vo.zjsj_sell == 0 || (vo.buy_yj_sell - vo.zjsj_sell) == 0) {
                    holder.rightHeaderText1.setTextColor(0xffd2d2d3);
                    holder.rightHeaderSubText1.setTextColor(0xffd2d2d3);
                } else if ((vo.buy_yj_sell - vo.zjsj_sell) < 0) {
                    holder.rightHeaderText1.setTextColor(0xff4ba62a);
                    holder.rightHeaderSubText1.setTextColor(0xff4ba62a);
                } else {
                    holder.rightHeaderText1.setTextColor(0xfffd4332);
                    holder.rightHeaderSubText1.setTextColor(0xfffd4332);
                }
                if (vo.sell_yj_sell == 0 || vo.zjsj_sell == 0 || (vo.sell_yj_sell - vo.zjsj_sell) == 0) {
                    holder.rightHeaderText2.setTextColor(0xffd2d2d3);
                    holder.rightHeaderSubText2.setTextColor(0xffd2d2d3);
                } else if ((vo.sell_yj_sell - vo.zjsj_sell) < 0) {
                    holder.rightHeaderText2.setTextColor(0xff4ba62a);
                    holder.rightHeaderSubText2.setTextColor(0xff4ba62a);
                } else {
                    holder.rightHeaderText2.setTextColor(0xfffd4332);
                    holder.rightHeaderSubText2.setTextColor(0xfffd4332);
                }
            } else {
                // Any lookFace other than BLACK takes this branch. It applies the same rules with
                // 0xff333333 as neutral, 0xff388f3c for the minus or lower case and 0xffe30000
                // otherwise.
                if (holder.leftHeaderText6.getText().toString().equals("--") || holder.leftHeaderText6.getText().toString().equals("0.00")) {
                    holder.leftHeaderText3.setTextColor(0xff333333);
                    holder.leftHeaderText5.setTextColor(0xff333333);
                    holder.leftHeaderText6.setTextColor(0xff333333);
                } else if (holder.leftHeaderText6.getText().toString().startsWith("-") && !holder.leftHeaderText6.getText().toString().equals("--")) {
                    holder.leftHeaderText3.setTextColor(0xff388f3c);
                    holder.leftHeaderText5.setTextColor(0xff388f3c);
                    holder.leftHeaderText6.setTextColor(0xff388f3c);
                } else {
                    holder.leftHeaderText3.setTextColor(0xffe30000);
                    holder.leftHeaderText5.setTextColor(0xffe30000);
                    holder.leftHeaderText6.setTextColor(0xffe30000);
                }
                if (holder.rightHeaderText6.getText().toString().equals("--") || holder.rightHeaderText6.getText().toString().equals("0.00")) {
                    holder.rightHeaderText3.setTextColor(0xff333333);
                    holder.rightHeaderText5.setTextColor(0xff333333);
                    holder.rightHeaderText6.setTextColor(0xff333333);
                } else if (holder.rightHeaderText6.getText().toString().startsWith("-") && !holder.rightHeaderText6.getText().toString().equals("--")) {
                    holder.rightHeaderText3.setTextColor(0xff388f3c);
                    holder.rightHeaderText5.setTextColor(0xff388f3c);
                    holder.rightHeaderText6.setTextColor(0xff388f3c);
                } else {
                    holder.rightHeaderText3.setTextColor(0xffe30000);
                    holder.rightHeaderText5.setTextColor(0xffe30000);
                    holder.rightHeaderText6.setTextColor(0xffe30000);
                }
                // Same zero and difference tests as the BLACK branch, so both themes split rows at
                // the same thresholds.
                if (vo.buy_yj_buy == 0 || vo.zjsj_buy == 0 || (vo.buy_yj_buy - vo.zjsj_buy) == 0) {
                    holder.leftHeaderText1.setTextColor(0xff333333);
                    holder.leftHeaderSubText1.setTextColor(0xff333333);
                } else if ((vo.buy_yj_buy - vo.zjsj_buy) < 0) {
                    holder.leftHeaderText1.setTextColor(0xff388f3c);
                    holder.leftHeaderSubText1.setTextColor(0xff388f3c);
                } else {
                    holder.leftHeaderText1.setTextColor(0xffe30000);
                    holder.leftHeaderSubText1.setTextColor(0xffe30000);
                }
                
                if (vo.sell_yj_buy == 0 || vo.zjsj_buy == 0 || (vo.sell_yj_buy - vo.zjsj_buy) == 0) {
                    holder.leftHeaderText2.setTextColor(0xff333333);
                    holder.leftHeaderSubText2.setTextColor(0xff333333);
                } else if ((vo.sell_yj_buy - vo.zjsj_buy) < 0) {
                    holder.leftHeaderText2.setTextColor(0xff388f3c);
                    holder.leftHeaderSubText2.setTextColor(0xff388f3c);
                } else {
                    holder.leftHeaderText2.setTextColor(0xffe30000);
                    holder.leftHeaderSubText2.setTextColor(0xffe30000);
                }
                
                if (vo.buy_yj_sell == 0 || vo.zjsj_sell == 0 || (vo.buy_yj_sell - vo.zjsj_sell) == 0) {
                    holder.rightHeaderText1.setTextColor(0xff333333);
                    holder.rightHeaderSubText1.setTextColor(0xff333333);
                } else if ((vo.buy_yj_sell - vo.zjsj_sell) < 0) {
                    holder.rightHeaderText1.setTextColor(0xff388f3c);
                    holder.rightHeaderSubText1.setTextColor(0xff388f3c);
                } else {
                    holder.rightHeaderText1.setTextColor(0xffe30000);
                    holder.rightHeaderSubText1.setTextColor(0xffe30000);
                }
                if (vo.sell_yj_sell == 0 || vo.zjsj_sell == 0 || (vo.sell_yj_sell - vo.zjsj_sell) == 0) {
                    holder.rightHeaderText2.setTextColor(0xff333333);
                    holder.rightHeaderSubText2.setTextColor(0xff333333);
                } else if ((vo.sell_yj_sell - vo.zjsj_sell) < 0) {
                    holder.rightHeaderText2.setTextColor(0xff388f3c);
                    holder.rightHeaderSubText2.setTextColor(0xff388f3c);
                } else {
                    holder.rightHeaderText2.setTextColor(0xffe30000);
                    holder.rightHeaderSubText2.setTextColor(0xffe30000);
                }
            }
            // Positions are stored as tags on every bind because the containers are reused for
            // other rows. The handler reads them when the tap happens.
            holder.leftContainer.setTag(R.id.tag_first, groupPosition);
            holder.leftContainer.setTag(R.id.tag_second, childPosition);
            holder.leftContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int gp = (Integer) view.getTag(R.id.tag_first);
                    int cp = (Integer) view.getTag(R.id.tag_second);
                    // A tap on the left container reports true. With no listener set, the tap is
                    // dropped.
                    if(childClickListener != null) {
                        childClickListener.onChildClick(gp, cp, true);
                    }
                }
            });
            holder.rightContainer.setTag(R.id.tag_first, groupPosition);
            holder.rightContainer.setTag(R.id.tag_second, childPosition);
            holder.rightContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int gp = (Integer) view.getTag(R.id.tag_first);
                    int cp = (Integer) view.getTag(R.id.tag_second);
                    // A tap on the right container reports false for the same group and child.
                    if(childClickListener != null) {
                        childClickListener.onChildClick(gp, cp, false);
                    }
                }
            });
            // Posted rather than run now, so it runs after getChildView has handed the view to the
            // list. It gives a new or recycled row the current shared offsets, with listeners
            // removed during scrollTo for the same reason as in scheduleScrollSync.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 关闭事件
                    holder.scrollLeft.setScrollViewListener(null);
                    holder.scrollRight.setScrollViewListener(null);
                    // Same mirroring rule as the header sync, so the row lines up with the headers
                    // whichever pane last moved.
                    if (scrollSource == 0) {
                        holder.scrollLeft.scrollTo((int) scrollX, 0);
                        holder.scrollRight.scrollTo((int) (maxScroll - scrollX), 0);
                    } else if (scrollSource == 1) {
                        holder.scrollLeft.scrollTo((int) (maxScroll - scrollX), 0);
                        holder.scrollRight.scrollTo((int) scrollX, 0);
                    }
                    // 开启事件
                    holder.scrollLeft.setScrollViewListener(leftScrollListener);
                    holder.scrollRight.setScrollViewListener(rightScrollListener);
                }
            });
            return view;
        }
        /**
         * Returns 0 when there are no groups or the list is null, otherwise the current row count.
         * After setGroupKeys each group reports 0 until updateChildData fills it.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            if (groupChildren.size() == 0 || groupChildren.get(groupPosition) == null) {
                return 0;
            }
            return groupChildren.get(groupPosition).size();
        }
        /**
         * Returns the boxed key, or null when there are no groups.
         */
        @Override
        public final Object getGroup(int arg0) {
            if (groupKeys.size() == 0) {
                return null;
            }
            return groupKeys.get(arg0);
        }
        @Override
        public final int getGroupCount() {
            // The key count of the shared list is the group count.
            if (groupKeys == null) {
                return 0;
            }
            return groupKeys.size();
        }
        @Override
        public final long getGroupId(int arg0) {
            return arg0;
        }
        /**
         * Builds the group title from the key: the first four characters, then the next two, then
         * the whole-day difference from today in parentheses. It picks the arrow image and colors
         * from the current lookFace. Example: a key 10 days after today's date produces a title
         * ending in (10天).
         */
        @Override
        public final View getGroupView(int groupPosition, boolean isExpand, View groupView, ViewGroup arg3) {
            GroupViewHolder holder;
            if (groupView == null) {
                holder = new GroupViewHolder();
                groupView = LayoutInflater.from(context).inflate(R.layout.option_list_group_item, null);
                holder.titleText = (TextView) groupView.findViewById(R.id.text);
                holder.arrowIcon = (ImageView) groupView.findViewById(R.id.moreIV);
                groupView.setTag(holder);
            } else {
                holder = (GroupViewHolder) groupView.getTag();
            }
            // The key becomes a string parsed with yyyyMMdd, so it must be an eight-digit date.
            // The substring calls below need at least six characters.
            String s = "" + groupKeys.get(groupPosition);
            int days = 0;
            Date now = new Date();
            try {
                // Milliseconds between the key date and today, divided by 86,400,000 and truncated
                // toward zero, so a past date gives a negative count. If either parse fails, the
                // stack trace is printed and days stays 0.
                days = (int) ((dateFormat.parse(s).getTime() - dateFormat.parse(today).getTime())
                        / (1000 * 60 * 60 * 24));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String text = s.substring(0, 4) + "年" + s.substring(4, 6) + "月 (" + days + "天)";
            holder.titleText.setText(text);
            // 设置箭头
            LookFace type = AppConfig2.getInstance().lookFace;
            // An expanded group shows the arrow rotated 90 degrees, decoded and rotated again on
            // every bind. A collapsed group uses the drawable unrotated.
            if (isExpand) {
                if (type == LookFace.BLACK) {
                    Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.hk_queue_more);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap needBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                            sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    holder.arrowIcon.setImageBitmap(needBitmap);
                } else {
                    Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.arrow_right_hui);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap needBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                            sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    holder.arrowIcon.setImageBitmap(needBitmap);
                }
            } else {
                if (type == LookFace.BLACK) {
                    holder.arrowIcon.setImageResource(R.drawable.hk_queue_more);
                } else {
                    holder.arrowIcon.setImageResource(R.drawable.arrow_right_hui);
                }
            }
            // Background and title colors are set on every bind, so recycled group views follow
            // the current lookFace.
            if (type == LookFace.BLACK) {
                groupView.setBackgroundColor(0xff202022);
                holder.titleText.setTextColor(0xffd2d2d3);
            } else {
                groupView.setBackgroundColor(0xffeeeeee);
                holder.titleText.setTextColor(0xff666666);
            }
            return groupView;
        }
        /**
         * Reports stable ids although both id methods return positions, so the list treats a
         * position as the same item across data changes.
         */
        @Override
        public final boolean hasStableIds() {
            return true;
        }
        /**
         * Every row reports itself as selectable, so the list can deliver child clicks for all of
         * them.
         */
        @Override
        public final boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
        /**
         * Cached lookups for a group view, kept as its tag.
         */
        final class GroupViewHolder {
            TextView titleText;
            ImageView arrowIcon;
        }
        /**
         * Cached lookups for a row. Slot numbers match the header slots, so the same slot-to-index
         * mapping applies to row columns.
         */
        final class ChildViewHolder {
            TextView xqjText;
            MyHorizontalScrollView scrollLeft;
            MyHorizontalScrollView scrollRight;
            LinearLayout leftContainer;
            LinearLayout rightContainer;
            View rightItem1, rightItem2, rightItem3, rightItem4, rightItem5, rightItem6, rightItem7,
                    rightItem8, rightItem9, rightItem10, rightItem11, rightItem12, rightItem13,
                    rightItem14, rightItem15, rightItem16, rightItem17, rightItem18, rightItem19,
                    rightItem20, rightItem21, rightItem22, rightItem23;
            TextView rightHeaderText1, rightHeaderSubText1, rightHeaderText2, rightHeaderSubText2, rightHeaderText3,
                    rightHeaderText4, rightHeaderText5, rightHeaderText6, rightHeaderText7, rightHeaderText8,
                    rightHeaderText9, rightHeaderText10, rightHeaderText11, rightHeaderText12, rightHeaderText13,
                    rightHeaderText14, rightHeaderText15, rightHeaderText16, rightHeaderText17, rightHeaderText18,
                    rightHeaderText19, rightHeaderText20, rightHeaderText21, rightHeaderText22, rightHeaderText23;
            View leftItem1, leftItem2, leftItem3, leftItem4, leftItem5, leftItem6, leftItem7,
                    leftItem8, leftItem9, leftItem10, leftItem11, leftItem12, leftItem13,
                    leftItem14, leftItem15, leftItem16, leftItem17, leftItem18, leftItem19,
                    leftItem20, leftItem21, leftItem22, leftItem23;
            TextView leftHeaderText1, leftHeaderSubText1, leftHeaderText2, leftHeaderSubText2, leftHeaderText3,
                    leftHeaderText4, leftHeaderText5, leftHeaderText6, leftHeaderText7, leftHeaderText8,
                    leftHeaderText9, leftHeaderText10, leftHeaderText11, leftHeaderText12, leftHeaderText13,
                    leftHeaderText14, leftHeaderText15, leftHeaderText16, leftHeaderText17, leftHeaderText18,
                    leftHeaderText19, leftHeaderText20, leftHeaderText21, leftHeaderText22, leftHeaderText23;
        }
        /**
         * Sets the neutral color on xqjText and every row text, including the sub lines of columns
         * 1 and 2. getChildView then overrides columns 1, 2, 3, 5 and 6 with comparison colors.
         */
        private void setChildTextColor(ChildViewHolder holder, int color) {
        	holder.xqjText.setTextColor(color);
            holder.rightHeaderText1.setTextColor(color);
            holder.rightHeaderSubText1.setTextColor(color);
            holder.rightHeaderText2.setTextColor(color);
            holder.rightHeaderSubText2.setTextColor(color);
            holder.rightHeaderText3.setTextColor(color);
            holder.rightHeaderText4.setTextColor(color);
            holder.rightHeaderText5.setTextColor(color);
            holder.rightHeaderText6.setTextColor(color);
            holder.rightHeaderText7.setTextColor(color);
            holder.rightHeaderText8.setTextColor(color);
            holder.rightHeaderText9.setTextColor(color);
            holder.rightHeaderText10.setTextColor(color);
            holder.rightHeaderText11.setTextColor(color);
            holder.rightHeaderText12.setTextColor(color);
            holder.rightHeaderText13.setTextColor(color);
            holder.rightHeaderText14.setTextColor(color);
            holder.rightHeaderText15.setTextColor(color);
            holder.rightHeaderText16.setTextColor(color);
            holder.rightHeaderText17.setTextColor(color);
            holder.rightHeaderText18.setTextColor(color);
            holder.rightHeaderText19.setTextColor(color);
            holder.rightHeaderText20.setTextColor(color);
            holder.rightHeaderText21.setTextColor(color);
            holder.rightHeaderText22.setTextColor(color);
            holder.rightHeaderText23.setTextColor(color);
            holder.leftHeaderText1.setTextColor(color);
            holder.leftHeaderSubText1.setTextColor(color);
            holder.leftHeaderText2.setTextColor(color);
            holder.leftHeaderSubText2.setTextColor(color);
            holder.leftHeaderText3.setTextColor(color);
            holder.leftHeaderText4.setTextColor(color);
            holder.leftHeaderText5.setTextColor(color);
            holder.leftHeaderText6.setTextColor(color);
            holder.leftHeaderText7.setTextColor(color);
            holder.leftHeaderText8.setTextColor(color);
            holder.leftHeaderText9.setTextColor(color);
            holder.leftHeaderText10.setTextColor(color);
            holder.leftHeaderText11.setTextColor(color);
            holder.leftHeaderText12.setTextColor(color);
            holder.leftHeaderText13.setTextColor(color);
            holder.leftHeaderText14.setTextColor(color);
            holder.leftHeaderText15.setTextColor(color);
            holder.leftHeaderText16.setTextColor(color);
            holder.leftHeaderText17.setTextColor(color);
            holder.leftHeaderText18.setTextColor(color);
            holder.leftHeaderText19.setTextColor(color);
            holder.leftHeaderText20.setTextColor(color);
            holder.leftHeaderText21.setTextColor(color);
            holder.leftHeaderText22.setTextColor(color);
            holder.leftHeaderText23.setTextColor(color);
        }
    }
}
