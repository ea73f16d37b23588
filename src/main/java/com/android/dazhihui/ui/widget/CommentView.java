/*
 * Renders a stock's comment list as a vertical stack of inflated row views. setMainData appends
 * rows to items, and renderComments builds views only for the new indices, each through
 * addHotFloor. addHotFloor sends the first hotNumbers rows to addChildFloor's recommended layout
 * and the rest to a layout whose nested replies go into a CommentChildView. Rows and their
 * clickable parts carry the JsonPLItem as a tag, and every listener object is built with this
 * view, which exposes showPopup, showToast and the getters. hotNumbers and the sub-floor listener
 * are read while rows are built, so they need to be set before setMainData.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppState;
import com.android.dazhihui.ui.model.stock.JsonPLItem;
import com.android.dazhihui.ui.model.stock.JsonPLItem.UtilsItem;
import com.android.dazhihui.ui.screen.stock.CommentZanCache;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentView extends LinearLayout {
    /**
     * Created on the first showPopup call and reused afterwards; anchorView records the view it
     * was last shown above.
     */
    PopupWindow popupWindow;
    View anchorView;

    private TextView replyView;
    private TextView zanView;

    /**
     * Set on each showPopup call from the tapped view's tag, even when no popup follows because
     * the comment carries this device's MAC.
     */
    String currentCommentId;
    JsonPLItem currentItem;

    protected String stockCode = "";
    private Context context;
    private LayoutInflater inflater;
    /**
     * hotNumbers counts the leading rows drawn in the recommended layout, and zero means every row
     * uses the reply layout. recentsNumbers is only stored.
     */
    private int hotNumbers = 0, recentsNumbers = 0;
    /**
     * Every row handed to setMainData, in order; an item's index here is also the child position
     * its view is inserted at.
     */
    private List<JsonPLItem> items = new ArrayList<JsonPLItem>();
    private Toast toast;
    private int dialogHeight;
    /**
     * Fixed once per view in yyyy-MM-dd form, so date labels compare row times against the day the
     * view was constructed.
     */
    private String today;

    Activity activity;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.setOrientation(VERTICAL);
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // Pixel height that showPopup gives the popup, read from a dimension resource; both
        // constructors set the same state.
        dialogHeight = getResources().getDimensionPixelOffset(R.dimen.dip55);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.setOrientation(VERTICAL);
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        dialogHeight = getResources().getDimensionPixelOffset(R.dimen.dip55);
    }

    /**
     * Builds one recommended row from rowData and inserts it at position index. Counters, the zan
     * icon and the three action listeners appear only when calltype is empty or "0". The name is
     * underlined and clickable only for authortype "1" or "2".
     */
    private void addChildFloor(JsonPLItem rowData, int index) {
        ViewGroup rootFloorLayout = (ViewGroup) inflater.inflate(R.layout.comment_floor_listview_child_bztj, null);
        TextView tag = (TextView) rootFloorLayout.findViewById(R.id.hotComment_tag);
        TextView nameTv = (TextView) rootFloorLayout.findViewById(R.id.floor_name);
        TextView capTv = (TextView) rootFloorLayout.findViewById(R.id.floor_cap);
        TextView titleTv = (TextView) rootFloorLayout.findViewById(R.id.floor_title);
        TextView contentTv = (TextView) rootFloorLayout.findViewById(R.id.floor_content);
        LinearLayout threeMenuLayout = (LinearLayout) rootFloorLayout.findViewById(R.id.floor_three_menu);
        LinearLayout areaLayout = (LinearLayout) rootFloorLayout.findViewById(R.id.floor_click_area);
        TextView menuCommentTv = (TextView) rootFloorLayout.findViewById(R.id.menu_comment);
        TextView menuZanTv = (TextView) rootFloorLayout.findViewById(R.id.menu_zan);
        TextView menuViewTv = (TextView) rootFloorLayout.findViewById(R.id.menu_view);
        View menuCommentView = rootFloorLayout.findViewById(R.id.menu_click_comment);
        View menuZanView = rootFloorLayout.findViewById(R.id.menu_click_zan);
        View menuViewView = rootFloorLayout.findViewById(R.id.menu_click_view);
        ImageView zanIv = (ImageView) rootFloorLayout.findViewById(R.id.menu_image_zan);
        TextView dateTv = (TextView) rootFloorLayout.findViewById(R.id.floor_date_bztj);
        View moreView = rootFloorLayout.findViewById(R.id.more_bztj);

        contentTv.setTag(rowData);
        nameTv.setTag(rowData);
        titleTv.setTag(rowData);
        areaLayout.setTag(rowData);
        // The root view is tagged with the comment id, while the inner views carry the whole item.
        rootFloorLayout.setTag(rowData.getId());

        //显示更多view
        if (hotNumbers != 0 && index == hotNumbers - 1) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new MoreClickListener(this));
        } else {
            moreView.setVisibility(View.GONE);
        }

        //昵称
        nameTv.setText(rowData.getIp());

        //cap
        if (rowData.getCap() != null && rowData.getCap().isEmpty() == false) {
            capTv.setText(rowData.getCap());
            capTv.setVisibility(View.VISIBLE);
        } else {
            capTv.setVisibility(View.GONE);
        }

        //日期
        String otime = rowData.getOtime();
        // Expects otime in a yyyy-MM-dd HH:mm layout of at least 16 characters. A time from today
        // shows as "今日 " plus characters 11 to 16 (HH:mm), and any other non-empty time as
        // characters 5 to 16 (MM-dd HH:mm). An empty time leaves the label untouched.
        if (otime.startsWith(today)) {
            dateTv.setText(new StringBuilder("今日 ").append(otime.subSequence(11, 16)).toString());
        } else if (!"".equals(otime)) {
            dateTv.setText(otime.subSequence(5, 16));
        }
        //标题
        if (rowData.getTitle() != null && rowData.getTitle().isEmpty() == false) {
            titleTv.setText(rowData.getTitle());
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        //内容
        if (rowData.getContent() != null && rowData.getContent().isEmpty() == false) {
            contentTv.setText(rowData.getContent());
            contentTv.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        //评赞量 阅读量
        // 获取list点赞状态   value : true / false
        Map<String, Boolean> clickState = CommentZanCache.zanStates;
        // A non-empty calltype other than "0" hides the reply, zan and read counters entirely.
        if (rowData.getCalltype() != null && rowData.getCalltype().isEmpty() == false && !"0".equals(rowData.getCalltype())) {
            threeMenuLayout.setVisibility(View.GONE);
        } else {
            threeMenuLayout.setVisibility(View.VISIBLE);
            menuCommentTv.setText(rowData.getReply());
            // Counts are strings: any value other than "0" is highlighted orange and "0" stays
            // grey, so reply and good must be non-null here.
            if (!rowData.getReply().equals("0")) {
                menuCommentTv.setTextColor(Color.parseColor("#ff8208"));
            } else {
                menuCommentTv.setTextColor(Color.parseColor("#757575"));
            }
            menuZanTv.setText(rowData.getGood());
            if (!rowData.getGood().equals("0"))
            {
                menuZanTv.setTextColor(Color.parseColor("#ff8208"));
            } else {
                menuZanTv.setTextColor(Color.parseColor("#757575"));
            }
            String hint;
            String view = rowData.getView();
            // The read count goes through Html.fromHtml so a non-zero number can be bold and
            // orange inside the same label.
            if (!view.equals("0")) {
                hint = "阅读  <font color='#ff8208'><b>" + view + "</b></font>";
            } else {
                hint = "阅读  " + view;
            }
            menuViewTv.setText(Html.fromHtml(hint));

            menuCommentView.setTag(rowData);
            menuZanView.setTag(rowData);
            menuViewView.setTag(rowData);
            // The icon is reset first, then selected only when the shared zan cache maps this id
            // to true; a missing entry counts as not liked.
            zanIv.setSelected(false);
            if (clickState.get(rowData.getId()) != null && clickState.get(rowData.getId()).booleanValue()) {
                zanIv.setSelected(true);
            }
            menuCommentView.setOnClickListener(new ReplyClickListener(this, rootFloorLayout));
            menuZanView.setOnClickListener(new ZanClickListener(this, zanIv, rootFloorLayout));
            menuViewView.setOnClickListener(new FloorViewClickListener(this, rootFloorLayout));
        }

        if ("1".equals(rowData.getAuthortype()) || "2".equals(rowData.getAuthortype())) {
            nameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            nameTv.getPaint().setAntiAlias(true);//去掉锯齿
            nameTv.setOnClickListener(new AuthorClickListener(this));

        }

        areaLayout.setOnClickListener(new FloorAreaClickListener(this, rootFloorLayout));
        // renderComments adds indices in ascending order from the current end of items, so each
        // insert lands after the rows already built.
        this.addView(rootFloorLayout, index);
    }

    /**
     * Rows below hotNumbers go to addChildFloor; other rows get the reply layout with the comment,
     * its zan count and its loaded remarks as sub floors. When existNextTag is true, the section
     * tag of the view that follows the inserted row is hidden.
     */
    private void addHotFloor(JsonPLItem rowData, int index, boolean existNextTag) {
        if (hotNumbers > 0 && index < hotNumbers) {
            addChildFloor(rowData, index);
        } else {
            ViewGroup rootFloorLayout = (ViewGroup) inflater.inflate(R.layout.comment_floor_child_hot_new, null);
            RelativeLayout bztj_tag_rl = (RelativeLayout) rootFloorLayout.findViewById(R.id.hotComment_tag_rl);
            TextView capTv = (TextView) rootFloorLayout.findViewById(R.id.floor_cap);
            if (rowData.getCap() != null && rowData.getCap().isEmpty() == false) {
                capTv.setText(rowData.getCap());
                capTv.setVisibility(View.VISIBLE);
            } else {
                capTv.setVisibility(View.GONE);
            }
            View contentLayout = rootFloorLayout.findViewById(R.id.comment_top);
            List<UtilsItem> remarks = rowData.getRemarks();
            int floorNums = remarks != null ? remarks.size() : 0;
            // The section tag shows on the row whose index equals hotNumbers, the first row after
            // the recommended block. With hotNumbers 0 that is index 0, and with hotNumbers 3 it
            // is index 3.
            if (hotNumbers != 0 && index == 0) {
                bztj_tag_rl.setVisibility(View.VISIBLE);
            } else if (index == hotNumbers) {
                bztj_tag_rl.setVisibility(View.VISIBLE);
            } else {
                bztj_tag_rl.setVisibility(View.GONE);
            }
            TextView dateTv = (TextView) rootFloorLayout.findViewById(R.id.floor_date);
            TextView userNickNameTv = (TextView) rootFloorLayout.findViewById(R.id.floor_name);
            TextView contentTv = (TextView) rootFloorLayout.findViewById(R.id.floor_content);
            TextView zanTv = (TextView) rootFloorLayout.findViewById(R.id.floor_zan);
            ImageView zanIv = (ImageView) rootFloorLayout.findViewById(R.id.floor_zan_iv);

            contentLayout.setTag(rowData);
            contentTv.setTag(rowData);
            userNickNameTv.setText(rowData.getIp());

            contentTv.setText(rowData.getContent());
            // Keyed tags carry the row's zan count text and zan icon alongside the item tag, on
            // both clickable views.
            contentLayout.setTag(R.id.tag_first, zanTv);
            contentTv.setTag(R.id.tag_first, zanTv);
            contentLayout.setTag(R.id.tag_second, zanIv);
            contentTv.setTag(R.id.tag_second, zanIv);
            String otime = rowData.getOtime();
            if (otime.startsWith(today)) {
                dateTv.setText(new StringBuilder("今日 ").append(otime.subSequence(11, 16)).toString());
            } else if (!"".equals(otime)) {
                dateTv.setText(otime.subSequence(5, 16));
            }

            rootFloorLayout.setTag(rowData.getId());
            zanTv.setText(rowData.getGood());
            contentLayout.setOnClickListener(new ChildFloorClickListener(this));
            contentTv.setOnClickListener(new ContentClickListener(this));

            CommentChildView commentChildView = (CommentChildView) rootFloorLayout
                    .findViewById(R.id.sub_floors);
            // floor is the total reply count as a decimal string, and empty means 0. The
            // hidden-replies indicator shows when floor exceeds the loaded remarks plus one: floor
            // "5" with 3 remarks gives 5 > 4, so it shows, while floor "4" hides it.
            int totalCount = TextUtils.isEmpty(rowData.getFloor()) ? 0 : Integer.valueOf(rowData.getFloor());//楼层数
            // Without remarks the whole sub-floor view is removed from layout, whatever floor
            // says.
            if (rowData.getRemarks() != null && floorNums > 0) {
                if (totalCount <= (rowData.getRemarks().size() + 1)) {
                    commentChildView.setHideViewVisible(false);
                } else {
                    commentChildView.setHideViewVisible(true);
                }
                commentChildView.setTag(rowData);
                commentChildView.setCommentId(rowData.getId());
                // The listener current at render time is handed on, so setting a new one later
                // does not reach rows already built.
                commentChildView.setSubFloorClickListener(subFloorClickListener);
                commentChildView.setSubComments(rowData.getRemarks());
                commentChildView.renderSubComments();
            } else {
                commentChildView.setVisibility(View.GONE);
            }
            this.addView(rootFloorLayout, index);

            // 隐藏下一个楼层的标签
            if (existNextTag && index + 1 <= getChildCount()) {
                View next = getChildAt(index + 1);
                if (next != null) {
                    RelativeLayout rl = (RelativeLayout) next.findViewById(R.id.hotComment_tag_rl);
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Builds views for items from offset to the end; an empty list or an offset at the end adds
     * nothing.
     */
    public void renderComments(int offset) {
        if (items != null && items.size() > 0) {
            for (int i = offset; i < items.size(); i++) {
                addHotFloor(items.get(i), i, false);
            }
        }
    }

    /**
     * The view must carry a JsonPLItem tag. The popup opens only when the item's MAC differs from
     * this device's, so the device's own comments get no reply/zan menu.
     */
    public void showPopup(View view) {
        currentItem = (JsonPLItem) view.getTag();
        currentCommentId = currentItem.getId();
        if (AppState.getInstance().getDeviceMac().equals(currentItem.getMac()) == false) {
            // 获取需要在其上方显示的控件的位置信息
            int[] location = new int[2];
            // 获取在整个屏幕内的绝对坐标
            view.getLocationOnScreen(location);
            anchorView = view;
            if (popupWindow == null) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.comment_dialog, null);

                replyView = (TextView) contentView.findViewById(R.id.reply_comment);
                zanView = (TextView) contentView.findViewById(R.id.zan_comment);
                popupWindow = new PopupWindow(contentView);
                // The popup is half the screen wide and dialogHeight tall, and a non-null
                // background lets outside touches dismiss it.
                popupWindow.setWidth(AppState.getInstance().getScreenWidth() / 2);
                popupWindow.setHeight(dialogHeight);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                replyView.setOnClickListener(new PopupReplyListener(this));
                zanView.setOnClickListener(new PopupZanListener(this));
            }
            // Centred horizontally over the view and placed directly above it. A view at x 400
            // with width 200 on a 720-pixel screen gives a 360-wide popup at x 400 + 100 - 180 =
            // 320, and y is the view's top minus dialogHeight.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] + view.getWidth() / 2 - popupWindow.getWidth() / 2, location[1] - popupWindow.getHeight());
        }
    }

    public void showToast(String text) {
        // One Toast is reused, so a new message replaces the text of the one on screen instead of
        // queuing behind it.
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public void addView(View view) {
        super.addView(view);
    }

    public int getHotNumbers() {
        return hotNumbers;
    }

    public String getmStockCode() {
        return stockCode;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setHotDataNumbers(int hotDataNumbers) {
        this.hotNumbers = hotDataNumbers;
    }

    /**
     * Appends rather than replaces: with 10 rows already shown and 5 new ones, only indices 10 to
     * 14 are rendered.
     */
    public void setMainData(ArrayList<JsonPLItem> data) {
        int offset = items.size();
        items.addAll(data);
        renderComments(offset);
    }

    public void setRecentsDataNumbers(int recentsDataNumbers) {
        this.recentsNumbers = recentsDataNumbers;
    }

    SubFloorClickListener subFloorClickListener;

    public void setSubFloorClickListener(SubFloorClickListener subFloorClickListener) {
        this.subFloorClickListener = subFloorClickListener;
    }

    public void setmStockCode(String mStockCode) {
        this.stockCode = mStockCode;
    }
}
