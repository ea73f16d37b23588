/*
 * Shows a vertically scrolling ticker of short-term signal entries, two entries per marquee page,
 * plus a label for when there is nothing to show. setmShortThreadVos groups the given list into
 * pairs and refills the marquee with them. It then binds each page's two rows of text, colour and
 * width, and sets the empty label's visibility. The marquee's click callback opens
 * ShortThreadListActivity with the context saved at construction. setFirstShow only forwards a
 * flag to the marquee.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every constructor ends in initView, so the child view fields are set before any setter can run.
 */
public class ShortThreadHomeView extends RelativeLayout{

    Context context;
    private LinearLayout homeContainer;
    private VerticalMarqueeLayout<List<ShortThreadVo>> marqueeLayout;
    private View div;
    private ImageView rightImg;
    private TextView emptyTv;

    /**
     * Holds the last list passed to setmShortThreadVos, which may be null because it is stored
     * before the null check.
     */
    List<ShortThreadVo> shortThreadVos = new ArrayList<>();
    /**
     * Pages built from shortThreadVos, each an inner list of exactly two entries; bindItem depends
     * on this when it reads indexes 0 and 1. It is cleared and rebuilt on every set call.
     */
    List<List<ShortThreadVo>> threadVos = new ArrayList<>();

    public ShortThreadHomeView(Context context) {
        super(context);
        initView(context);
    }

    public ShortThreadHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShortThreadHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated with a null parent, so the layout params given to addView below decide the
        // root's width and height.
        View view = LayoutInflater.from(this.context).inflate(R.layout.short_thread_home_view,null);
        addView(view,layoutParams);
        // These lookups run after addView, so they search the newly inflated layout.
        homeContainer = findViewById(R.id.short_thread_home_ll);
        marqueeLayout = findViewById(R.id.vmLayout);
        div = findViewById(R.id.div);
        rightImg = findViewById(R.id.right_iv);
        emptyTv = findViewById(R.id.empty_tv);
    }

    /**
     * Null input, or too few entries, leaves threadVos empty, which shows the empty label below.
     */
    public void setmShortThreadVos(List<ShortThreadVo> shortThreadVos) {
        this.shortThreadVos = shortThreadVos;
        threadVos.clear();
        if (shortThreadVos != null) {
            // 9 点到 15 点之间按两条一组全部展示，其余时间只展示前两条
            if (Functions.getCurrentHour() >= 9 && Functions.getCurrentHour() < 15) {
                // Example with 5 entries during these hours: pairs (0,1) and (2,3) are made, and
                // the fifth entry is dropped because index + 1 < size fails at index 4.
                int index = 0;
                while (index + 1 < shortThreadVos.size()) {
                    List<ShortThreadVo> list = new ArrayList<>();
                    list.add(shortThreadVos.get(index));
                    list.add(shortThreadVos.get(index+1));
                    threadVos.add(list);
                    index += 2;
                }
            } else if (shortThreadVos.size() >= 2) {
                List<ShortThreadVo> list = new ArrayList<>();
                list.add(shortThreadVos.get(0));
                list.add(shortThreadVos.get(1));
                threadVos.add(list);
            }

        }
        // Stopping the timer before fill and calling start after the binder is set restarts the
        // marquee on the new pages on every call.
        marqueeLayout.stopTimer();
        marqueeLayout.fill(threadVos, R.layout.short_thread_home_mv_item);
        // ItemBuilder is an inner class of the marquee, so it is created on this marquee instance.
        marqueeLayout.itemBinder(Objects.requireNonNull(marqueeLayout).new ItemBuilder() {
            @Override
            public void bindItem(View item, Object data) {

                // data is one pair from threadVos; the unchecked cast and the two index reads
                // depend on each page holding two entries.
                List<ShortThreadVo> list = (List<ShortThreadVo>) data;
                TextView time1 = (TextView) item.findViewById(R.id.short_thread_item_time_first);
                TextView name1 = (TextView) item.findViewById(R.id.short_thread_item_name_first);
                TextView type1 = (TextView) item.findViewById(R.id.short_thread_item_type_first);
                TextView amount1 = (TextView) item.findViewById(R.id.short_thread_item_amount_first);

                TextView time2 = (TextView) item.findViewById(R.id.short_thread_item_time_second);
                TextView name2 = (TextView) item.findViewById(R.id.short_thread_item_name_second);
                TextView type2 = (TextView) item.findViewById(R.id.short_thread_item_type_second);
                TextView amount2 = (TextView) item.findViewById(R.id.short_thread_item_amount_second);

                time1.setText(list.get(0).time);
                name1.setText(list.get(0).name);
                // Label, amount format and colour all come from the entry's type, so the four
                // fields of a row share one colour.
                type1.setText(ShortThreadSwitches.getInstance().getSignalName(list.get(0).type));
                amount1.setText(ShortThreadSwitches.getInstance().formatByType(list.get(0).vol, list.get(0).type));

                // The colour also depends on the user's trendColorScheme setting.
                int color1 = ShortThreadSwitches.getInstance().getTrendColor(list.get(0).type, AppConfig2.getSettings().trendColorScheme);
                time1.setTextColor(color1);
                name1.setTextColor(color1);
                type1.setTextColor(color1);
                amount1.setTextColor(color1);

                time2.setText(list.get(1).time);
                name2.setText(list.get(1).name);
                type2.setText(ShortThreadSwitches.getInstance().getSignalName(list.get(1).type));
                amount2.setText(ShortThreadSwitches.getInstance().formatByType(list.get(1).vol, list.get(1).type));

                int color2 = ShortThreadSwitches.getInstance().getTrendColor(list.get(1).type, AppConfig2.getSettings().trendColorScheme);
                time2.setTextColor(color2);
                name2.setTextColor(color2);
                type2.setTextColor(color2);
                amount2.setTextColor(color2);

                // Each of the eight fields gets one fifth of the screen width; for example a
                // 1080-pixel screen gives 216 pixels per field. Fields without layout params are
                // skipped.
                ViewGroup.LayoutParams timeParam1 = time1.getLayoutParams();
                if (timeParam1 != null) {
                    timeParam1.width = AppConfig2.getSettings().screenWidth / 5;
                }
                ViewGroup.LayoutParams nameParam1 = name1.getLayoutParams();
                if (nameParam1 != null) {
                    nameParam1.width = AppConfig2.getSettings().screenWidth / 5;
                }
                ViewGroup.LayoutParams typeParam1 = type1.getLayoutParams();
                if (typeParam1 != null) {
                    typeParam1.width = AppConfig2.getSettings().screenWidth / 5;
                }
                ViewGroup.LayoutParams amountParam1 = amount1.getLayoutParams();
                if (amountParam1 != null) {
                    amountParam1.width = AppConfig2.getSettings().screenWidth / 5;
                }

                ViewGroup.LayoutParams timeParam2 = time2.getLayoutParams();
                if (timeParam2 != null) {
                    timeParam2.width = AppConfig2.getSettings().screenWidth / 5;
                }
                ViewGroup.LayoutParams nameParam2 = name2.getLayoutParams();
                if (nameParam2 != null) {
                    nameParam2.width = AppConfig2.getSettings().screenWidth / 5;
                }
                ViewGroup.LayoutParams typeParam2 = type2.getLayoutParams();
                if (typeParam2 != null) {
                    typeParam2.width = AppConfig2.getSettings().screenWidth / 5;
                }
                ViewGroup.LayoutParams amountParam2 = amount2.getLayoutParams();
                if (amountParam2 != null) {
                    amountParam2.width = AppConfig2.getSettings().screenWidth / 5;
                }
            }
        }, new VerticalMarqueeLayout.ItemClickListener() {
            @Override
            public void openShortThreadList() {
                Functions.recordUserAction("", 20375);
                Intent intent = new Intent();
                intent.setClass(context, ShortThreadListActivity.class);
                context.startActivity(intent);
            }
        });

        marqueeLayout.start();

        // The label is shown whenever no page was built, for example with null input or a single
        // entry.
        if (threadVos.size() > 0) {
            emptyTv.setVisibility(GONE);
        } else {
            emptyTv.setVisibility(VISIBLE);
        }
    }

    public void setFirstShow(boolean isFirstShow) {
        // Forwards the flag only when the marquee view was found.
        if (marqueeLayout != null) {
            marqueeLayout.setFirstShow(isFirstShow);
        }
    }
}
