package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.LookFace;
import android.graphics.Color;

/**
 * The news channel's tab strip bound to a ViewPager: one TabTextView per page title, the
 * selected one larger when asked, a red point per tab, and the page-change events passed on to
 * the listener given through setOnPageChangeListener.
 */
public class NewsTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** Told when the tab already shown is tapped again. */
    public interface TabSelectListener {
        void onTabReselected();
    }

    /** The look the strip was last styled for; the owner restyles it when the app's look differs. */
    public LookFace lookFace;
    /** Whether the strip's background is a drawable (else a plain colour). */
    public boolean useDrawableBackground = false;
    public boolean transparent = false;
    public final LinearLayout tabLayout;
    /** The selection mark drawn over the strip; null makes it redrawn. */
    public Bitmap cachedForeground;
    /** Text sizes in sp of the selected tab and of the others when changeSelectedTextSize is on. */
    public int selectedTextSize = 18;
    public int textSize = 16;

    private boolean drawForegroundBitmap = true;
    private boolean changeSelectedTextSize = false;
    private int tabDisplayNumber = 5;
    private int currentItem;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabSelectListener tabSelectListener;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = ((TabTextView) view).getIndex();
            if (index == viewPager.getCurrentItem() && tabSelectListener != null) {
                tabSelectListener.onTabReselected();
            }
            setCurrentItem(index);
        }
    };

    public NewsTabPageIndicator(Context context) {
        this(context, null);
    }

    public NewsTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    public void setViewPager(ViewPager pager) {
        if (this.viewPager == pager) {
            return;
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TabTextView tab = new TabTextView(getContext());
            tab.index = i;
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            tab.setOnClickListener(tabClickListener);
            LinearLayout.LayoutParams lp;
            if (tabDisplayNumber <= 0 || count <= tabDisplayNumber) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            } else {
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        getResources().getDisplayMetrics());
                tab.setPadding(padding, 0, padding, 0);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            tabLayout.addView(tab, lp);
        }
        cachedForeground = null;
        // The new tabs have no look's colours yet: the owner styles them again (selected one too).
        lookFace = null;
        if (currentItem >= count) {
            currentItem = count > 0 ? count - 1 : 0;
        }
        if (count > 0) {
            setCurrentItem(currentItem);
        }
        requestLayout();
    }

    /** Selects tab index and moves the pager to it. */
    public void setCurrentItem(int index) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentItem = index;
        viewPager.setCurrentItem(index);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TabTextView tab = (TabTextView) tabLayout.getChildAt(i);
            boolean selected = i == index;
            tab.setSelected(selected);
            if (changeSelectedTextSize) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : textSize);
            }
            if (selected) {
                final View child = tab;
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
                    }
                });
            }
        }
        if (drawForegroundBitmap) {
            cachedForeground = null;
            invalidate();
        }
    }

    /** Shows (state 1 to 3) or clears (0) the red point of tab index. */
    public void setRedPoint(int index, int state) {
        if (index >= 0 && index < tabLayout.getChildCount()) {
            ((TabTextView) tabLayout.getChildAt(index)).setRedHot(state);
        }
    }

    public void setTabDisplayNumber(int tabDisplayNumber) {
        this.tabDisplayNumber = tabDisplayNumber;
    }

    public void setDrawForegroudBitmap(boolean draw) {
        this.drawForegroundBitmap = draw;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        if (transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setChangeSelectedTextSize(boolean change) {
        this.changeSelectedTextSize = change;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(TabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
