package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * The title bar of the screens. A screen hands itself to {@link #setup} as the
 * {@link HeaderConfigListener}; the header asks it to fill a {@link HeaderConfig} (which buttons by
 * the bits of {@link HeaderConfig#flags}, the title, images and texts) and builds its buttons from it.
 * Each button carries its place as an Integer tag (0 left, 1 title, 2 more image, 3 right) and is
 * handed to {@link HeaderConfig#clickListener}; a left button nobody handles closes the activity.
 */
public class DzhHeader extends LinearLayout implements View.OnClickListener {

    /** Left button: back. */
    public static final int FLAG_LEFT_BACK = 8;
    /** Title text in the middle. */
    public static final int FLAG_TITLE = 32;
    /** A second image button on the right (HeaderConfig.moreImage). */
    public static final int FLAG_MORE_IMAGE = 2048;
    /** The right button shows HeaderConfig.rightImage. */
    public static final int FLAG_RIGHT_IMAGE = 8192;
    /** The right button shows HeaderConfig.rightText. */
    public static final int FLAG_RIGHT_TEXT = 16384;

    public static final int TAG_LEFT = 0;
    public static final int TAG_TITLE = 1;
    public static final int TAG_MORE = 2;
    public static final int TAG_RIGHT = 3;

    /** What a screen tells the header. */
    public static class HeaderConfig {
        public int flags;
        public String title;
        public String leftText;
        public String rightText;
        public Drawable rightImage;
        public Drawable moreImage;
        public HeaderClickListener clickListener;
    }

    /** Clicks on the header's buttons; the view's tag is its place. Returns true when handled. */
    public interface HeaderClickListener {
        boolean onHeaderClick(View view);
    }

    /** A tab of the header was checked (checked true) or left (checked false). */
    public interface OnTabCheckListener {
        void onTabChecked(int index, boolean checked);
    }

    /**
     * Hears a click on a tab before the tab is checked: 0 lets the check go ahead, any other value
     * (1 handled, 2 refused) keeps the tab checked before.
     */
    public interface OnTabChangeListener {
        int onTabToggled(CompoundButton v, int index, boolean isChecked);
    }

    /** Whether a tab's checked background may change (false keeps its background as it is). */
    public interface OnRadioCheckFilter {
        boolean filter(MyRadioButton c);
    }

    /** Fills the header's config. */
    public interface HeaderConfigListener {
        void configureHeader(Context context, HeaderConfig config);

        /** The header hands itself to the screen when it is set up. */
        default void setHeader(DzhHeader header) {
        }
    }

    private HeaderConfig config;
    private HeaderConfigListener configListener;
    private LookFace lookFace = LookFace.BLACK;

    private final TextView leftView;
    private final TextView titleView;
    private final ProgressBar progressView;
    private final ImageView moreView;
    private final ImageView rightImageView;
    private final TextView rightTextView;

    public DzhHeader(Context context) {
        this(context, null);
    }

    public DzhHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(dp(48));

        leftView = new TextView(context);
        leftView.setId(R.id.head_left);
        leftView.setGravity(Gravity.CENTER);
        leftView.setMinWidth(dp(40));
        titleView = new TextView(context);
        titleView.setId(R.id.head_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        moreView = new ImageView(context);
        moreView.setId(R.id.head_more);
        rightImageView = new ImageView(context);
        rightImageView.setId(R.id.head_right_image);
        rightTextView = new TextView(context);
        rightTextView.setId(R.id.head_right_text);
        rightTextView.setGravity(Gravity.CENTER);

        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(progressView, new LayoutParams(dp(24), dp(24)));
        addView(moreView, new LayoutParams(dp(40), LayoutParams.MATCH_PARENT));
        addView(rightImageView, new LayoutParams(dp(40), LayoutParams.MATCH_PARENT));
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        bind(leftView, TAG_LEFT);
        bind(titleView, TAG_TITLE);
        bind(moreView, TAG_MORE);
        bind(rightImageView, TAG_RIGHT);
        bind(rightTextView, TAG_RIGHT);
        apply();
    }

    private void bind(View v, int tag) {
        v.setTag(Integer.valueOf(tag));
        v.setOnClickListener(this);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Asks the listener for the config and builds the header from it. */
    public void setup(Context context, HeaderConfigListener listener) {
        configListener = listener;
        if (listener != null) {
            listener.setHeader(this);
        }
        refreshLookFace();
    }

    /** Asks the listener again (a screen changed its title, images or mode) and rebuilds in the app's look. */
    public void refreshLookFace() {
        lookFace = AppConfig2.getInstance().lookFace;
        config = new HeaderConfig();
        if (configListener != null) {
            configListener.configureHeader(getContext(), config);
        }
        apply();
    }

    /** Takes the app's look (系统设置's 夜间模式). */
    public void changeLookFace() {
        changeLookFace(AppConfig2.getInstance().lookFace);
    }

    public void changeLookFace(LookFace face) {
        if (face != null) {
            lookFace = face;
        }
        int bg = getResources().getColor(lookFace == LookFace.WHITE ? R.color.header_bg_white : R.color.header_bg_black);
        int fg = getResources().getColor(lookFace == LookFace.WHITE ? R.color.header_text_white : R.color.header_text_black);
        setBackgroundColor(bg);
        leftView.setTextColor(fg);
        titleView.setTextColor(fg);
        rightTextView.setTextColor(fg);
        for (int i = 0; tabsView != null && i < tabsView.getChildCount(); i++) {
            ((TextView) tabsView.getChildAt(i)).setTextColor(fg);
        }
    }

    private void apply() {
        HeaderConfig c = config != null ? config : new HeaderConfig();
        int f = c.flags;
        boolean left = (f & FLAG_LEFT_BACK) != 0 || c.leftText != null;
        leftView.setVisibility(left ? VISIBLE : INVISIBLE);
        if (c.leftText != null) {
            leftView.setText(c.leftText);
            leftView.setBackgroundDrawable(null);
        } else {
            leftView.setText(R.string.header_back);
            leftView.setBackgroundResource(R.drawable.header_back);
        }
        titleView.setText(c.title == null ? "" : c.title);
        titleView.setVisibility((f & FLAG_TITLE) != 0 || !TextUtils.isEmpty(c.title) ? VISIBLE : INVISIBLE);
        if (tabsView != null && tabsView.getVisibility() == VISIBLE) {
            titleView.setVisibility(GONE);
        }
        moreView.setImageDrawable(c.moreImage);
        moreView.setVisibility((f & FLAG_MORE_IMAGE) != 0 && c.moreImage != null ? VISIBLE : GONE);
        rightImageView.setImageDrawable(c.rightImage);
        rightImageView.setVisibility((f & FLAG_RIGHT_IMAGE) != 0 && c.rightImage != null ? VISIBLE : GONE);
        rightTextView.setText(c.rightText == null ? "" : c.rightText);
        rightTextView.setVisibility((f & FLAG_RIGHT_TEXT) != 0 && c.rightText != null ? VISIBLE : GONE);
        changeLookFace(lookFace);
    }

    public HeaderConfig getTitleObj() {
        return config;
    }

    public void setTitle(String title) {
        if (config == null) {
            config = new HeaderConfig();
        }
        config.title = title;
        titleView.setText(title == null ? "" : title);
        titleView.setVisibility(VISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setRightText(String text) {
        if (config == null) {
            config = new HeaderConfig();
        }
        config.rightText = text;
        config.flags |= FLAG_RIGHT_TEXT;
        apply();
    }

    public void setRightImage(Drawable d) {
        if (config == null) {
            config = new HeaderConfig();
        }
        config.rightImage = d;
        config.flags |= FLAG_RIGHT_IMAGE;
        apply();
    }

    public void setMoreImage(Drawable d) {
        if (config == null) {
            config = new HeaderConfig();
        }
        config.moreImage = d;
        config.flags |= FLAG_MORE_IMAGE;
        apply();
    }

    /** Shows the turning wheel while a screen refreshes. */
    public void showLoading() {
        progressView.setVisibility(VISIBLE);
        if (moreRefresh) {
            moreView.setVisibility(GONE);
        }
    }

    public void stopRefresh() {
        progressView.setVisibility(GONE);
        if (moreRefresh) {
            apply();
        }
    }

    private boolean moreRefresh;

    /** With on, the wheel of a refresh stands in the more button's place until stopRefresh. */
    public void setMoreRefresh(boolean on) {
        moreRefresh = on;
    }

    private LinearLayout tabsView;
    private OnTabCheckListener tabListener;
    private OnTabChangeListener beforeListener;
    private OnRadioCheckFilter rbFilter;
    private int checkedTab = -1;

    /** Sets the header up like {@link #setup} and shows the titles as tabs in the title's place. */
    public void setupTabs(Context context, HeaderConfigListener listener, java.util.List<String> titles) {
        setup(context, listener);
        if (tabsView == null) {
            tabsView = new LinearLayout(context);
            tabsView.setOrientation(HORIZONTAL);
            tabsView.setGravity(Gravity.CENTER);
            addView(tabsView, indexOfChild(titleView) + 1, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        tabsView.removeAllViews();
        checkedTab = -1;
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            MyRadioButton tab = new MyRadioButton(context);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (beforeListener != null && beforeListener.onTabToggled((CompoundButton) v, index, true) != 0) {
                        markTabs(checkedTab);
                        return;
                    }
                    selectTab(index, checkedTab);
                }
            });
            tabsView.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        titleView.setVisibility(GONE);
        tabsView.setVisibility(VISIBLE);
        changeLookFace();
    }

    public void setOnCheckedChangeListener(OnTabCheckListener listener) {
        tabListener = listener;
    }

    /** Set the listener that hears a tab click before the tab is checked. */
    public void setBeforeCheckedChangeListener(OnTabChangeListener listener) {
        beforeListener = listener;
    }

    public void setRbBgChangeListener(OnRadioCheckFilter filter) {
        rbFilter = filter;
    }

    /** Checks tab index (none for -1) and sets the tabs' backgrounds that the filter lets change. */
    private void markTabs(int index) {
        for (int i = 0; tabsView != null && i < tabsView.getChildCount(); i++) {
            MyRadioButton tab = (MyRadioButton) tabsView.getChildAt(i);
            tab.setChecked(i == index);
            if (rbFilter == null || rbFilter.filter(tab)) {
                tab.setSelected(i == index);
            }
            tab.setTypeface(null, i == index ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    /**
     * Checks tab index; the listener hears that previous (when it is a tab, -1 for none) was left
     * and index checked. Checking the tab already checked does nothing.
     */
    public void selectTab(int index, int previous) {
        if (tabsView == null || index < 0 || index >= tabsView.getChildCount() || index == checkedTab) {
            return;
        }
        checkedTab = index;
        markTabs(index);
        if (tabListener != null) {
            if (previous >= 0 && previous < tabsView.getChildCount() && previous != index) {
                tabListener.onTabChecked(previous, false);
            }
            tabListener.onTabChecked(index, true);
        }
    }

    /** No tab checked: checking any tab next tells the listener again. */
    public void clearTabCheck() {
        checkedTab = -1;
        markTabs(-1);
    }

    /** The tab checked, -1 for none. */
    public int getCheckedTab() {
        return checkedTab;
    }

    @Override
    public void onClick(View v) {
        boolean handled = false;
        if (config != null && config.clickListener != null) {
            handled = config.clickListener.onHeaderClick(v);
        }
        if (!handled && ((Integer) v.getTag()).intValue() == TAG_LEFT && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
