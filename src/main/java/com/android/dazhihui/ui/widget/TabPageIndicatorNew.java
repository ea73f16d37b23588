/*
 * A horizontally scrolling tab strip kept in step with a ViewPager. setViewPager registers itself
 * as the pager's page-change listener, and populateTabs builds one TabTextView per adapter page
 * inside tabStrip. Scroll callbacks store position and positionOffset and invalidate, so onDraw
 * paints a cached bitmap of an indicator view sized to the selected tab and slid toward its
 * neighbour. setCurrentItem marks the selected tab and posts a runnable that centres it, and each
 * pager event is forwarded to an optional outer listener. setViewPager has to come first:
 * setCurrentItem throws IllegalStateException without a pager, and populateTabs reads its adapter.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import android.view.Gravity;
import android.graphics.Color;

public class TabPageIndicatorNew extends HorizontalScrollView
		implements PageChangeListener {
	/**
	 * Used as the tab text when the adapter's getPageTitle returns null.
	 */
	private static final CharSequence emptyText = "";

	/**
	 * Drawing cache of indicatorView. Setting it to null makes the next onDraw rebuild it, which
	 * refreshTheme and notifyDataSetChanged do.
	 */
	public Bitmap cachedBitmap;
	/**
	 * The tab the cached bitmap was sized for. If another child sits at position, onDraw rebuilds
	 * the bitmap.
	 */
	private View selectedView;

	/**
	 * 当前标签
	 */
	private int currentItem;
	private boolean changeSelectedTextSize = false;
	private boolean smoothScroll = true;

	public interface OnTabReselectedListener {
	}

	private OnTabReselectedListener tabReselectedListener;
	/**
	 * Holds at most one pending centring scroll. setCurrentItem replaces it, onAttachedToWindow
	 * posts it again, onDetachedFromWindow removes it, and it clears itself after it runs.
	 */
	Runnable pendingScroll;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			TabTextView tabTextView = (TabTextView) view;
			viewPager.getCurrentItem();
			final int newSelected = tabTextView.getIndex();
			if (tabReselectedListener != null) {
				// OnTabReselectedListener declares no callback to invoke
			}
			// Moves the pager; when the page changes, the pager's onPageSelected callback updates
			// the strip through setCurrentItem.
			viewPager.setCurrentItem(newSelected, smoothScroll);
		}
	};

	/**
	 * Indicator icon.
	 */
	private TabTextView indicatorView;
	/**
	 * Indicate position of ViewPager.
	 */
	int position;
	/**
	 * The fraction of the way from page position to the next, as the pager reports it; onDraw
	 * multiplies it by the gap between tab left edges.
	 */
	float positionOffset;
	/**
	 * The scroll view's only child. Child i is a TabTextView whose index is page i.
	 */
	public final DividerLinearLayout tabStrip;

	/** Tabs get padding and their own width once the page count exceeds this; 0 or less turns that off. */
	private int tabDisplayNumber = 5;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	/** Color of theme. */
	public LookFace theme;
	private boolean onlyShowWhite = false;

	public TabPageIndicatorNew(Context context) {
		this(context, null);
	}

	public TabPageIndicatorNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalFadingEdgeEnabled(false);
		tabStrip = new DividerLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		// Stays invisible until populateTabs adds at least one tab, so an adapter with no pages
		// leaves the strip hidden.
		setVisibility(View.INVISIBLE);
		addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// onlyShowWhite is still false here, so the constructor always takes the app theme; after
		// setIsOnlyShowWhite, refreshTheme is needed for the white look to show.
		applyStyle();
	}

	/** With true the strip keeps the white look whatever the app's theme is. */
	public void setIsOnlyShowWhite(boolean onlyShowWhite) {
		this.onlyShowWhite = onlyShowWhite;
	}

	/** Takes the app's current theme (or white, see setIsOnlyShowWhite) for the strip's background. */
	public void applyStyle() {
		theme = onlyShowWhite ? LookFace.WHITE : AppConfig2.getInstance().lookFace;
		// A theme other than BLACK or WHITE leaves the background as it was.
		if (theme == LookFace.BLACK) {
			setBackgroundColor(-14802908);
		} else {
			if (theme == LookFace.WHITE) {
				setBackgroundColor(Color.WHITE);
			}
		}
	}

	/** After a theme switch: new background, tab text colours and indicator. */
	public void refreshTheme() {
		applyStyle();
		// Dropping the bitmap makes onDraw rebuild the indicator with the new theme's background.
		cachedBitmap = null;
		if (viewPager != null) {
			populateTabs();
		}
		invalidate();
	}

	public void changeLookFace() {
		refreshTheme();
	}

	/** The pager's adapter changed its pages: the tabs are built again. */
	public void notifyDataSetChanged() {
		cachedBitmap = null;
		populateTabs();
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	public void setViewPagerScrollSmooth(boolean sm) {
		smoothScroll = sm;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//设定HorizontalScrollView是否需要填充父视图
		//如果子元素的最小宽度大于视窗的大小,那么这个view有最小值.否则view的宽度就是视窗的大小
		setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == 1073741824);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (pendingScroll != null) {
			// Posts again a centring scroll that was removed on detach, so a selection made while
			// detached still scrolls into view.
			post(pendingScroll);
		}
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			// Restores the click listeners that onDetachedFromWindow cleared.
			tabStrip.getChildAt(i).setOnClickListener(tabClickListener);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		Functions.onViewDetached();
		super.onDetachedFromWindow();
		if (this.tabStrip != null) {
			int count = this.tabStrip.getChildCount();
			for (int i = 0; i < count; i++) {
				TabTextView tabTextView = (TabTextView) this.tabStrip
						.getChildAt(i);
				if (tabTextView != null) {
					tabTextView.setOnClickListener(null);
					// Clearing each drawable's callback leaves the drawables with no link back to
					// the detached tab.
					Drawable[] drawables = tabTextView.getCompoundDrawables();
					if (drawables != null && drawables.length > 0) {
						for (Drawable drawable : drawables) {
							if (drawable != null) {
								drawable.setCallback(null);
							}
						}
					}
				}
			}
		}
		if (this.pageChangeListener != null) {
			// After a detach the outer listener gets no more events until setOnPageChangeListener
			// is called again.
			this.pageChangeListener = null;
		}
		if (this.pendingScroll != null) {
			removeCallbacks(this.pendingScroll);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		int pageCount = viewPager.getAdapter().getCount();
		if (pageCount == 0) {
			return;
		}
		// position can be out of range after the adapter shrinks; this selects the last page and
		// skips drawing in this frame.
		if (this.position >= pageCount) {
			setCurrentItem(pageCount - 1);
			return;
		} else {
			int paddingLeft = getPaddingLeft();
			int paddingTop = getPaddingTop();
			// Created once and never added to the layout, so it is measured and laid out by hand
			// below before its drawing cache is taken.
			if (this.indicatorView == null) {
				this.indicatorView = new TabTextView(getContext());
				this.indicatorView.setSelected(true);
				this.indicatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Set on every draw, so a theme change shows without a new indicator view.
			if (this.theme == LookFace.BLACK) {
				this.indicatorView.setBackgroundResource(R.drawable.tab_indicator_top_black_bg);
			} else {
				this.indicatorView.setBackgroundResource(R.drawable.tab_indicator_top_bg_white);
			}
			if (this.cachedBitmap == null
					|| this.selectedView != this.tabStrip
							.getChildAt(this.position)) {
				this.selectedView = this.tabStrip.getChildAt(this.position);
				View view = this.indicatorView;
				// The indicator bitmap takes the exact size of the selected tab.
				int w = this.selectedView.getWidth();
				int h = this.selectedView.getHeight();
				view.measure(MeasureSpec.makeMeasureSpec(w, 1073741824),
						MeasureSpec.makeMeasureSpec(h, 1073741824));
				view.layout(0, 0, view.getMeasuredWidth(),
						view.getMeasuredHeight());
				view.buildDrawingCache();
				this.cachedBitmap = view.getDrawingCache();
			}
			// Example: position 1, offset 0.25, tab 1 left at 100 and tab 2 left at 180 give w2 =
			// 80, so the bitmap is drawn at paddingLeft + 120. Its width stays that of tab 1.
			int w1 = this.selectedView.getLeft();
			int w2 = 0;
			// A negative offset measures toward the previous tab instead of the next.
			if (this.positionOffset < 0.0f) {
				w2 = w1 - this.tabStrip.getChildAt(this.position - 1).getLeft();
			} else {
				if (this.positionOffset > 0.0f) {
					w2 = this.tabStrip.getChildAt(this.position + 1).getLeft()
							- w1;
				}
			}
			if (this.cachedBitmap != null) {
				canvas.drawBitmap(this.cachedBitmap, (float) (paddingLeft + w1)
						+ (this.positionOffset * ((float) w2)),
						(float) paddingTop, null);
			}
			return;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Stored before invalidate so the redraw uses the new offset.
		this.position = position;
		this.positionOffset = positionOffset;
		invalidate();
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// Marks and centres the tab before the outer listener hears of the change.
		setCurrentItem(position);
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageSelected(position);
		}
	}

	public void setViewPager(ViewPager view) {
		if (this.viewPager != view) {
			if (this.viewPager != null) {
				// Unhooks the strip from the pager it was bound to before.
				this.viewPager.setOnPageChangeListener(null);
			}
			// Passing the pager that is already bound does nothing: no check and no rebuild.
			if (view.getAdapter() == null) {
				throw new IllegalStateException(
						"ViewPager does not have adapter instance.");
			}
			this.viewPager = view;
			view.setOnPageChangeListener(this);
			populateTabs();
		}
	}

	/**
	 * Only states 1, 2 and 3 reach setRedHot, and other values are ignored; hideRedPoint passes 0.
	 * index must name an existing tab.
	 */
	public final void showRedPoint(int index, int state) {
		TabTextView tabTextView = (TabTextView) this.tabStrip.getChildAt(index);
		if (state == 1) {
			tabTextView.setRedHot(state);
		} else {
			if (state == 2) {
				tabTextView.setRedHot(state);
			} else {
				if (state == 3) {
					tabTextView.setRedHot(state);
				}
			}
		}
	}

	public final void hideRedPoint(int index) {
		((TabTextView) this.tabStrip.getChildAt(index)).setRedHot(0);
	}

	public final void populateTabs() {
		// Tabs are always rebuilt from scratch, so their selection and red points are reset.
		this.tabStrip.removeAllViews();
		PagerAdapter adapter = this.viewPager.getAdapter();
		IndexResolver indexResolver = null;
		if (adapter instanceof IndexResolver) {
			indexResolver = (IndexResolver) adapter;
		}
		int count = adapter.getCount();
		int i = 0;
		while (i < count) {
			CharSequence charSequence = adapter.getPageTitle(i);
			if (charSequence == null) {
				charSequence = emptyText;
			}
			if (indexResolver != null) {
				indexResolver.resolveIndex(i);
			}
			// The strip becomes visible once there is at least one page.
			setVisibility(View.VISIBLE);
			TabTextView textView = new TabTextView(getContext());
			textView.index = i;
			textView.setFocusable(true);
			textView.setOnClickListener(this.tabClickListener);
			textView.setText(charSequence);
			if (this.theme == LookFace.BLACK) {
				textView.setTextColor(getResources().getColorStateList(
						R.color.market_tab_text_black_color));
			} else if (this.theme == LookFace.WHITE) {
				textView.setTextColor(getResources().getColorStateList(
						R.color.market_tab_text_color));
			}
			// Used only in the wide case below, as horizontal padding of five times this
			// dimension.
			int unit = getResources().getDimensionPixelSize(R.dimen.dip3);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp;
			/** adapter中page的个数 */
			int tabCount = viewPager.getAdapter().getCount();
			// With the default of 5, four pages get weight 1 and share the width equally. Seven
			// pages wrap their text plus padding and the strip can scroll.
			if (this.tabDisplayNumber <= 0 || tabCount <= this.tabDisplayNumber) {
				lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.weight = 1.0f;
				this.tabStrip.addView(textView, lp);
			} else {
				unit *= 5;
				textView.setPadding(unit, 0, unit, 0);
				lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				this.tabStrip.addView(textView, lp);
			}
			i++;
		}
		// Keeps the selection in range: 3 pages and currentItem 5 give 2; 0 pages give 0.
		if (this.currentItem >= count) {
			this.currentItem = Math.max(count - 1, 0);
		}
		setCurrentItem(this.currentItem);
		requestLayout();
	}

	/** 设置显示第几个选项卡被选中(通过显示第几个TextView) */
	public void setCurrentItem(int index) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// Also sets the pager's page, so a call from code changes the page as well as the tab.
		currentItem = index;
		viewPager.setCurrentItem(index);
		int count = this.tabStrip.getChildCount();
		for (int i = 0; i < count; i++) {
			TabTextView tabView = (TabTextView) this.tabStrip.getChildAt(i);
			/** 展示在第index个TextView位置的, 被选中 */
			boolean isSelected = i == index;
			/** 更新TabTextView的状态列表 */
			tabView.setSelected(isSelected);
			if (isSelected) {
				final View selectedChild = this.tabStrip.getChildAt(index);
				if (this.pendingScroll != null) {
					removeCallbacks(this.pendingScroll);
				}
				// Posted rather than run now so the tab widths are known after layout. Example:
				// tab left 300, tab width 100 and strip width 400 scroll to 300 - 150 = 150, which
				// centres the tab.
				this.pendingScroll = new Runnable() {
					@Override
					public final void run() {
						// 当前选中的TextView左上角 - (HorizontalScorllView整体长度 - 选中的TextView的长度)的1/2
						int scrollPosition = selectedChild.getLeft()
								- ((TabPageIndicatorNew.this.getWidth() - selectedChild
										.getWidth()) / 2);
						TabPageIndicatorNew.this.smoothScrollTo(
								scrollPosition, 0);
						TabPageIndicatorNew.this.pendingScroll = null;
					}
				};
				post(this.pendingScroll);
				// Sizes are only changed when setChangeSelectedTextSize(true) was called: 18 sp
				// for the selected tab and 16 sp for the others.
				if (this.changeSelectedTextSize) {
					tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
				}
			} else {
				if (this.changeSelectedTextSize) {
					tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
				}
			}
		}
	}

	/**
	 * The outer listener receives each scroll, state and selection event after the strip has
	 * handled it.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setChangeSelectedTextSize(boolean changeSelectedTextSize) {
		this.changeSelectedTextSize = changeSelectedTextSize;
	}

	/**
	 * Takes effect at the next populateTabs, as setViewPager or notifyDataSetChanged runs it.
	 */
	public void setTabDisplayNumber(int tabDisplayNumber) {
		this.tabDisplayNumber = tabDisplayNumber;
	}
}
