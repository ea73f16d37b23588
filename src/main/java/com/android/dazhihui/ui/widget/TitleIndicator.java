/*
 * A horizontally scrolling strip of text tabs that draws a highlight bitmap under the selected tab
 * and takes its colours from the app-wide LookFace setting. setTabs rebuilds the child
 * TabTextViews from a title list and then calls setCurrentItem, which marks one tab selected and
 * posts a ScrollToTabRunnable to centre it. When a listener is set, tapping a tab notifies it and
 * then selects that tab the same way. onDraw paints a template view into a cached bitmap the size
 * of the selected tab and slides it toward a neighbour by pageOffset. The cache is rebuilt when
 * the selected tab changes or updateLookFace clears it, and setCurrentItem throws until setTabs
 * has bound a non-null list.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import android.view.Gravity;
import android.util.TypedValue;

public class TitleIndicator extends HorizontalScrollView {
    /**
     * Off-screen template painted into indicatorBitmap; onDraw creates it once and reuses it.
     */
    private TabTextView indicatorView;
    /**
     * Drawing cache of indicatorView; null tells onDraw to measure the template again and rebuild
     * the cache.
     */
    private Bitmap indicatorBitmap;
    // Offset toward the neighbouring tab, used to slide the indicator bitmap.
    float pageOffset;
    /**
     * With no listener set, a tap does nothing at all, not even a change of selection.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            int index = ((TabTextView) view).getIndex();
            if (TitleIndicator.this.listener != null) {
                TitleIndicator.this.listener.onTabReselected(index);
                TitleIndicator.this.selectedIndex = index;
                TitleIndicator.this.setCurrentItem(TitleIndicator.this.selectedIndex);
            }
        }
    };
    /**
     * Holds one TabTextView per title in title order, so child i carries index i.
     */
    private final DividerLinearLayout tabLayout;
    private ArrayList<String> titles;
    private LookFace lookFace;
    private OnTabReselectedListener listener;
    /**
     * Can point past the last tab after setTabs shrinks the list; onDraw pulls it back to the last
     * tab.
     */
    private int selectedIndex;
    /**
     * Package-visible so ScrollToTabRunnable can null it after running. It is reposted on attach
     * and removed on detach, so a scroll requested while detached still happens later.
     */
    Runnable scrollRunnable;
    /**
     * Starts at -1, meaning unset; setTabs applies only positive sizes.
     */
    private float textSize;
    /**
     * When true, setCurrentItem sets the selected tab to 18sp and every other tab to 16sp,
     * overriding textSize.
     */
    private boolean changeSelectedTextSize = false;
    /**
     * Up to this many tabs share the width equally; beyond it tabs wrap their text and the strip
     * scrolls. A value of 0 or less always shares the width.
     */
    private int tabDisplayNumber = 5;
    /**
     * Forces the white background, text colours and indicator drawable wherever it is checked,
     * whatever lookFace says.
     */
    private boolean onlyShowWhite = false;
    /**
     * Tab the current indicatorBitmap was sized from; comparing it with the selected child detects
     * when the bitmap must be rebuilt.
     */
    private View selectedTab = null;

    public interface OnTabReselectedListener {
        void onTabReselected(int index);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip shows no over-scroll glow.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalFadingEdgeEnabled(false);
        this.lookFace = AppConfig2.getInstance().lookFace;
        this.tabLayout = new DividerLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        // Hidden until setTabs adds at least one tab.
        setVisibility(View.INVISIBLE);
        addView(this.tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // LookFace values other than WHITE and BLACK leave the default background.
        if (this.lookFace == LookFace.WHITE || this.onlyShowWhite) {
            setBackgroundColor(Color.WHITE);
        } else if (this.lookFace == LookFace.BLACK) {
            // Same dark colour that updateLookFace applies for BLACK.
            setBackgroundColor(-14802908);
        }
        this.textSize = -1.0f;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.listener = listener;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean lockedFill;
        // With an exact width (MeasureSpec.EXACTLY) the tab row is stretched to fill the viewport,
        // so weighted tabs can split it; otherwise the row keeps its wrapped width and scrolls.
        if (MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            lockedFill = true;
        } else {
            lockedFill = false;
        }
        setFillViewport(lockedFill);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are set again here because onDetachedFromWindow strips them from every tab.
        for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
            this.tabLayout.getChildAt(i).setOnClickListener(this.tabClickListener);
        }
        if (this.scrollRunnable != null) {
            post(this.scrollRunnable);
        }
    }

    public void onDetachedFromWindow() {
        Functions.onViewDetached();
        super.onDetachedFromWindow();
        if (this.tabLayout != null) {
            int childCount = this.tabLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The cast assumes every child of tabLayout is a TabTextView, which holds as long
                // as only setTabs adds children.
                TabTextView child = (TabTextView) this.tabLayout.getChildAt(i);
                if (child != null) {
                    child.setOnClickListener(null);
                    Drawable[] dcs = child.getCompoundDrawables();
                    if (dcs != null && dcs.length > 0) {
                        // Clearing each compound drawable's callback stops the drawables pointing
                        // back at the tab after detach.
                        for (Drawable drawable : dcs) {
                            if (drawable != null) {
                                drawable.setCallback(null);
                            }
                        }
                    }
                }
            }
        }
        if (this.scrollRunnable != null) {
            removeCallbacks(this.scrollRunnable);
        }
    }

    /**
     * The index is not range-checked. A negative or too-large index leaves no tab selected and
     * posts no scroll, but it is still stored in selectedIndex.
     */
    public void setCurrentItem(int index) {
        if (this.titles == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        this.selectedIndex = index;
        int tabCount = this.tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            boolean selected;
            TabTextView child = (TabTextView) this.tabLayout.getChildAt(i);
            if (index == i) {
                selected = true;
            } else {
                selected = false;
            }
            child.setSelected(selected);
            if (selected) {
                View childTab = this.tabLayout.getChildAt(index);
                // Cancelling the earlier pending scroll means only the latest selection gets
                // centred.
                if (this.scrollRunnable != null) {
                    removeCallbacks(this.scrollRunnable);
                }
                this.scrollRunnable = new ScrollToTabRunnable(this, childTab);
                post(this.scrollRunnable);
                if (this.changeSelectedTextSize) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                }
            } else {
                if (this.changeSelectedTextSize) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                }
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        int originX = 0;
        super.onDraw(canvas);
        if (this.titles != null) {
            int count = this.titles.size();
            if (count != 0) {
                // Example: selectedIndex 5 with 3 titles calls setCurrentItem(2) and skips drawing
                // the indicator on this pass.
                if (this.selectedIndex >= count) {
                    setCurrentItem(count - 1);
                    return;
                }
                int left = getPaddingLeft();
                int top = getPaddingTop();
                if (this.indicatorView == null) {
                    this.indicatorView = new TabTextView(getContext());
                    this.indicatorView.setSelected(true);
                    this.indicatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (this.lookFace == LookFace.WHITE || this.onlyShowWhite) {
                    this.indicatorView.setBackgroundResource(R.drawable.tab_indicator_top_bg);
                } else {
                    this.indicatorView.setBackgroundResource(R.drawable.tab_indicator_top_black_bg);
                }
                // Render the indicator into a bitmap sized like the selected tab
                if (this.indicatorBitmap == null || this.selectedTab != this.tabLayout.getChildAt(this.selectedIndex)) {
                    // The template is measured at exactly the selected tab's width and height and
                    // laid out at the origin, so its drawing cache matches the tab. The cache may
                    // be null, for example at zero size, which the check before drawing covers.
                    this.selectedTab = this.tabLayout.getChildAt(this.selectedIndex);
                    TabTextView rectAngleTextView = this.indicatorView;
                    int width = this.selectedTab.getWidth();
                    int height = this.selectedTab.getHeight();
                    rectAngleTextView.measure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
                    rectAngleTextView.layout(0, 0, rectAngleTextView.getMeasuredWidth(), rectAngleTextView.getMeasuredHeight());
                    rectAngleTextView.buildDrawingCache();
                    this.indicatorBitmap = rectAngleTextView.getDrawingCache();
                }
                // A negative offset needs a tab before the selected one and a positive offset
                // needs a tab after it. Example: selected left 200, next left 320, pageOffset 0.5
                // gives originX 120, and the bitmap is drawn at padding + 200 + 60.
                int curX = this.selectedTab.getLeft();
                if (this.pageOffset < 0.0f) {
                    originX = curX - this.tabLayout.getChildAt(this.selectedIndex - 1).getLeft();
                } else if (this.pageOffset > 0.0f) {
                    originX = this.tabLayout.getChildAt(this.selectedIndex + 1).getLeft() - curX;
                }
                if (this.indicatorBitmap != null) {
                    // The padding offsets keep the bitmap aligned with the children, which sit
                    // inside the padding.
                    canvas.drawBitmap(this.indicatorBitmap, ((float) (left + curX)) + (((float) originX) * this.pageOffset), (float) top, null);
                }
            }
        }
    }

    public final void updateLookFace() {
        // Only acts when the global setting differs from the cached one, so repeated calls are
        // cheap. When onlyShowWhite is set, any change takes the white branch.
        if (this.lookFace != AppConfig2.getInstance().lookFace) {
            this.lookFace = AppConfig2.getInstance().lookFace;
            if (this.lookFace == LookFace.WHITE || this.onlyShowWhite) {
                setBackgroundColor(Color.WHITE);
                if (this.tabLayout != null) {
                    for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
                        ((TabTextView) this.tabLayout.getChildAt(i)).setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
                    }
                }
                // Dropping the cache makes onDraw capture the template again with the drawable for
                // the new theme.
                this.indicatorBitmap = null;
                invalidate();
            } else if (this.lookFace == LookFace.BLACK) {
                setBackgroundColor(-14802908);
                if (this.tabLayout != null) {
                    for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
                        ((TabTextView) this.tabLayout.getChildAt(i)).setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color));
                    }
                }
                this.indicatorBitmap = null;
                invalidate();
            }
        }
    }

    public void setChangeSelectedTextSize(boolean flag) {
        this.changeSelectedTextSize = flag;
    }

    public TitleIndicator(Context context) {
        this(context, null);
    }

    /**
     * Takes effect on the next setTabs call; tabs that already exist keep their layout params.
     */
    public void setTabDisplayNumber(int number) {
        this.tabDisplayNumber = number;
    }

    public void setIsOnlyShowWhite(boolean isOnlyShowWhite) {
        this.onlyShowWhite = isOnlyShowWhite;
    }

    /**
     * A null list throws IllegalStateException from the final setCurrentItem call. An empty list
     * removes every tab but leaves the visibility as it was.
     */
    public void setTabs(ArrayList<String> tabs, int selectedIndex) {
        this.titles = tabs;
        this.tabLayout.removeAllViews();
        int count = this.titles != null ? this.titles.size() : 0;
        for (int i = 0; i < count; i++) {
            String text = this.titles.get(i);
            if (text == null) {
                // Null titles are shown as empty tabs so setText never receives null.
                text = "";
            }
            setVisibility(View.VISIBLE);
            TabTextView tabTextView = new TabTextView(getContext());
            tabTextView.index = i;
            tabTextView.setFocusable(true);
            tabTextView.setOnClickListener(this.tabClickListener);
            // setTextSize(float) interprets the value as sp.
            if (this.textSize > 0.0f) {
                tabTextView.setTextSize(this.textSize);
            }
            tabTextView.setText(text);
            if (this.lookFace == LookFace.WHITE || this.onlyShowWhite) {
                tabTextView.setTextColor(getResources().getColorStateList(R.color.market_tab_text_color));
            } else if (this.lookFace == LookFace.BLACK) {
                tabTextView.setTextColor(getResources().getColorStateList(R.color.market_tab_text_black_color));
            }
            int padding = getResources().getDimensionPixelSize(R.dimen.dip3);
            tabTextView.setGravity(Gravity.CENTER);
            int tabSize = this.titles != null ? this.titles.size() : 0;
            // Tabs share the width evenly unless there are more than fit on screen
            if (this.tabDisplayNumber <= 0 || tabSize <= this.tabDisplayNumber) {
                // MATCH_PARENT with weight 1 inside the fill-viewport row splits the width evenly.
                // Example: 4 titles with tabDisplayNumber 5 share it, while 7 titles take the
                // wrap-content branch.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.weight = 1.0f;
                // Each side gets five times the dip3 dimension as horizontal padding.
                tabTextView.setPadding(padding * 5, 0, padding * 5, 0);
                this.tabLayout.addView(tabTextView, lp);
            } else {
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp2.gravity = Gravity.CENTER_VERTICAL;
                tabTextView.setPadding(padding * 5, 0, padding * 5, 0);
                this.tabLayout.addView(tabTextView, lp2);
            }
        }
        if (this.selectedIndex > count) {
            this.selectedIndex = count - 1;
        }
        requestLayout();
        // Selects and centres the requested tab; an index past the end is later pulled back by
        // onDraw.
        setCurrentItem(selectedIndex);
    }
}
