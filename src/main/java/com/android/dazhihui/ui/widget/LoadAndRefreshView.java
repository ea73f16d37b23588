/*
 * Vertical layout that puts one scrolling child between a header, hidden by a negative top margin,
 * and a footer, giving pull-down-to-refresh and pull-up-to-load-more. onInterceptTouchEvent
 * decides when a vertical drag is taken from the child and records its direction. onTouchEvent
 * then moves the header's top margin, which drags the whole column, updates labels and state, and
 * on release either slides back or enters loading state 4 and calls the matching listener. Every
 * move goes through scrollHeaderTo, which sets the margin directly or through HeaderScroller. The
 * host leaves state 4 through onHeaderRefreshComplete or onFooterLoadComplete.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;

import java.util.Date;

public class LoadAndRefreshView extends LinearLayout {

	/* 拉动时子view的方向 0：上 1：下 */
	private int pullDirection;

	/* 拉动适配器view需要达到的最小距离 */
	private int pullThreshold = 5;

	/* 后台信息页码 */
	public int totalPage = -1;

	/* 当前页码 */
	public int currentPage = 1;

	/*
	 * 旋转动画
	 */
	private RotateAnimation flipUpAnimation;

	/*
	 * 旋转动画（反向）
	 */
	private RotateAnimation flipDownAnimation;

	/* 布局填充器 */
	private LayoutInflater inflater;

	/* 布局容器 */
	private View headerView;

	/* 图标容器 */
	private ImageView headerImage;

	/* 下拉刷新文字 */
	public TextView headerText;

	/* 最后更新时间 */
	TextView headerUpdatedText;

	/* 图标切换判断 */
	private boolean headerArrowFlipped = true;

	/* 滑动方式刷新允许 */
	public boolean refreshEnabled = true;

	/* 滑动方式获取更多允许 */
	public boolean loadMoreEnabled = true;

	/**
	 * True only while a downward pull holds the header margin at pullThreshold or more. Each
	 * ACTION_DOWN seen by onInterceptTouchEvent clears it. On release it decides between
	 * refreshing and sliding back.
	 */
	private boolean refreshOnRelease = true;

	/**
	 * While true, an upward pull does not move the footer and a release only shows a toast.
	 * setLastPage or setTotalPage sets it, and a completed header refresh clears it.
	 */
	public boolean lastPage = false;

	/* 调用监听器 */
	OnHeaderRefreshListener headerListener;

	/* 调用监听器 */
	private OnFooterLoadListener footerListener;

	/* 滑动判断高度 */
	private int touchSlop;

	/**
	 * The hidden resting top margin is the negative of this height. RefreshHeaderResetRunnable
	 * reads it as its slide-back target.
	 */
	public int headerHeight;
	private int footerHeight;

	public ImageView footerImage;
	public TextView footerText;
	public ProgressBar footerProgress;
	/**
	 * Uses the same codes as headerState: 2 means pulling, 3 means past the release point, 4 means
	 * loading. While either state is 4, no new drag is intercepted.
	 */
	public int footerState;

	/* 刷新状态 */
	int headerState;

	/* 适配器view */
	private AdapterView<?> adapterView;

	/* 滑动view */
	private ScrollView scrollView;

	/* 内容view */
	private View contentView;

	private View footerView;

	/**
	 * Set when the children are classified and again after each completed refresh. The header's
	 * elapsed-time label is measured from it.
	 */
	Date lastRefreshTime;

	/**
	 * One shared animator. scrollHeaderTo drops its pending steps before reusing it, so only the
	 * newest target is animated.
	 */
	public HeaderScroller scroller;

	/* 按下事件的坐标 */
	private int downY, downX;

	public LoadAndRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new HeaderScroller();
		setOrientation(LinearLayout.VERTICAL);
		// Both rotations pivot on the image centre and keep their end angle (fillAfter). The
		// footer arrow therefore stays turned until the opposite rotation runs.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(getContext());

		if (AppConfig.getRefreshShowMode() == 1) {
			headerView = inflater.inflate(R.layout.refresh_header_new2, this, false);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.dip60);
		} else {
			headerView = inflater.inflate(R.layout.refresh_header_new, this, false);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		}

		headerImage = (ImageView) headerView.findViewById(R.id.dzhLoading);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A top margin of minus the header height hides the header above the layout. All later
		// movement, including revealing the footer, changes only this margin.
		lp.topMargin = -headerHeight;
		addView(headerView, lp);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 移动下拉刷新view
	 * 
	 * @param offset
	 * @return 新的topMargin
	 */
	private int moveHeader(int offset) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		// The header follows half of the finger's travel. A downward pull cannot push the margin
		// below the hidden position, and an upward pull can only drive it below that position,
		// which shifts the column up to reveal the footer. Example: headerHeight 150, margin -150,
		// offset 40 gives -130. The cast truncates toward zero, so an upward offset of 1 (-150.5)
		// gives -150 and nothing moves.
		float newMargin = lp.topMargin + offset * 0.5f;
		if (pullDirection == 1 && newMargin <= -headerHeight) {
			return lp.topMargin;
		} else if (pullDirection == 0 && newMargin >= -headerHeight) {
			return lp.topMargin;
		} else {
			int margin = (int) newMargin;
			scrollHeaderTo(margin, false, null);
			return margin;
		}
	}

	private int getHeaderTopMargin() {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		return lp.topMargin;
	}

	private void initChildViews() {
		int childCount = getChildCount();

		// The children are the header added in the constructor, the inflated XML children, and the
		// footer appended in onFinishInflate. Three is therefore the minimum, with one content
		// child between header and footer.
		if (childCount < 3) {
			throw new IllegalArgumentException(
					"This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}

		View child;

		// The footer, always last, is skipped. Any child that is neither an AdapterView nor a
		// ScrollView becomes contentView, and a later one replaces an earlier one.
		for (int i = 0; i < childCount - 1; i++) {
			child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
				adapterView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				adapterView.setHorizontalFadingEdgeEnabled(false);
				adapterView.setVerticalFadingEdgeEnabled(false);
			} else if (child instanceof ScrollView) {
				scrollView = (ScrollView) child;
				scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				scrollView.setHorizontalFadingEdgeEnabled(false);
				scrollView.setVerticalFadingEdgeEnabled(false);
			} else {
				contentView = child;
			}
		}

		lastRefreshTime = new Date();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is appended only after the XML children exist, so it is the last child.
		// initChildViews relies on that order and must run afterwards.
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerView.setVisibility(View.GONE);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
		addView(footerView, lp);
		initChildViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			downX = x;
			// onTouchEvent never receives this ACTION_DOWN, so it reuses the downY stored here.
			// Its first move step therefore covers all travel since the press.
			refreshOnRelease = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int yDiff = y - downY;
			int xDiff = x - downX;
			// Only a mostly vertical drag beyond the system touch slop is considered, and none
			// while a refresh or a load is running.
			if (Math.abs(yDiff) > touchSlop && Math.abs(yDiff) > Math.abs(xDiff)) {
				if ((headerState != 4 && footerState != 4) && (loadMoreEnabled || refreshEnabled)) {
					if (adapterView != null) {
						/*
						 * 如果是向下滑动
						 */
						if (yDiff > 0) {
							// 获取第一个子视图
							View topChild = adapterView.getChildAt(0);
							// An adapter view with no visible children is never taken over.
							if (topChild == null) {
								// 如果adapterView中没有数据,不拦截
								intercept = false;
								break;
							} else if (adapterView.getFirstVisiblePosition() == 0
									&& topChild.getTop() == 0) {
								pullDirection = 1;
								intercept = true;
								break;
							} else {
								int top = topChild.getTop();
								int padding = adapterView.getPaddingTop();
								// The list also counts as at the top when its first item sits
								// within 8 px of the top padding.
								if (adapterView.getFirstVisiblePosition() == 0
										&& Math.abs(top - padding) <= 8) {
									pullDirection = 1;
									intercept = true;
									break;
								}
							}
						} else if (yDiff < 0) {
							/*
							 * 如果是向上滑动
							 */
							View lastChild = adapterView
									.getChildAt(adapterView.getChildCount() - 1);
							// An upward drag is taken only when the last adapter item is visible
							// and its bottom lies within this layout's height.
							if (lastChild == null) {
								// 如果adapterView中没有数据,不拦截
								intercept = false;
								break;
							} else if (lastChild.getBottom() <= getHeight()
									&& adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
								pullDirection = 0;
								intercept = true;
								break;
							}
						}
					}
					// A ScrollView is at the top at scrollY 0. It is at the bottom once this
					// layout's height plus scrollY covers the content height, e.g. content 1200,
					// height 800, scrollY 400.
					if (scrollView != null) {
						// 子scroll view
						View child = scrollView.getChildAt(0);
						if (yDiff > 0 && scrollView.getScrollY() == 0) {
							pullDirection = 1;
							intercept = true;
							break;
						} else if (yDiff < 0
								&& child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
							pullDirection = 0;
							intercept = true;
							break;
						}
					}
					// A plain content view allows only pulling down, and not while its top is
					// above this layout's top.
					if (contentView != null) {
						if (yDiff > 0 && contentView.getScrollY() == 0) {
							// 如果子view也能下拉
							if (contentView.getTop() < 0) {
								intercept = false;
							} else {
								pullDirection = 1;
								intercept = true;
							}
						}
					}
				}
			}
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			headerArrowFlipped = true;
			if (refreshEnabled && pullDirection == 1) {
				// refreshOnRelease reflects the last move. When true, the header animates to
				// margin 0 (fully shown), and the end action enters state 4 and calls onRefresh.
				// Otherwise the header slides back to hidden.
				if (refreshOnRelease) {
					scrollHeaderTo(0, true, new Runnable() {
						public void run() {
							headerState = 4;
							headerText.setText(R.string.pull_to_refresh_refreshing_label);
							headerUpdatedText.setVisibility(View.GONE);
							if (headerListener != null) {
								headerListener.onRefresh();
							}
						}
					});
				} else {
					scrollHeaderTo(-headerHeight, true, null);

				}
			} else if (loadMoreEnabled && !lastPage && pullDirection == 0) {
				// The footer counts as fully revealed when the margin is at or below
				// -(headerHeight + footerHeight), e.g. -300 for 150 + 150. It is then pinned there
				// with a progress bar, and onLoadMore is called.
				if (Math.abs(topMargin) >= headerHeight + footerHeight) {
					footerState = 4;
					int total = headerHeight + footerHeight;
					footerImage.setVisibility(View.GONE);
					footerImage.clearAnimation();
					footerImage.setImageDrawable(null);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					scrollHeaderTo(-total, false, null);
					if (footerListener != null) {
						footerListener.onLoadMore();
					}
				} else {
					scrollHeaderTo(-headerHeight, false, null);
				}
			} else if (lastPage && loadMoreEnabled && pullDirection == 0) {
				Toast.makeText(getContext(), "没有数据可加载了", Toast.LENGTH_SHORT).show();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// downY is reset at the end of each move, so yDiff is the travel since the previous
			// event.
			int yDiff = y - downY;
			/*
			 * 下拉，并且下拉刷新是可以使用的
			 */
			if (refreshEnabled && pullDirection == 1) {
				topMargin = moveHeader(yDiff);
				// State 3 is entered only once, when the margin reaches pullThreshold. The guard
				// keeps the label from being rewritten on every move.
				if (topMargin - pullThreshold >= 0) {
					if (headerState != 3) {
						headerText.setText(R.string.pull_to_refresh_release_label);
						headerArrowFlipped = false;
						refreshOnRelease = true;
						headerState = 3;
					}
				} else if (topMargin - pullThreshold < 0 && topMargin > -headerHeight) {
					headerArrowFlipped = true;
					Date now = new Date();
					long elapsed = now.getTime() - lastRefreshTime.getTime();
					// The elapsed whole minutes pick the label. Under 2 minutes reads as just now,
					// over 60 as whole hours (90 minutes gives 1 hour), and otherwise as minutes,
					// so exactly 60 still reads in minutes.
					long minutes = elapsed / (1000 * 60);
					String lastUpdatedString;
					if (minutes < 2) {
						lastUpdatedString = "最后更新:刚刚";
					} else if (minutes > 60) {
						lastUpdatedString = "最后更新:" + elapsed / (1000 * 60 * 60)
								+ "小时前";
					} else {
						lastUpdatedString = "最后更新:" + minutes + "分钟前";
					}
					headerUpdatedText.setText(lastUpdatedString);
					refreshOnRelease = false;
					headerText.setText(R.string.pull_to_refresh_pull_label);
					headerState = 2;
				}
			}
			/*
			 * 否则如果，上拉加载更多是可以使用的，并且不是最后一页
			 */
			else if (loadMoreEnabled && !lastPage && pullDirection == 0) {
				// The footer starts GONE and becomes visible on the first upward pull.
				footerView.setVisibility(View.VISIBLE);
				topMargin = moveHeader(yDiff);
				if (Math.abs(topMargin) >= headerHeight + footerHeight) {
					if (footerState != 3) {
						footerText.setText(R.string.pull_to_refresh_footer_release_label);
						// headerArrowFlipped also tracks the footer arrow here. Each rotation
						// therefore starts only once per crossing of the release point.
						if (!headerArrowFlipped) {
							footerImage.clearAnimation();
							footerImage.startAnimation(flipDownAnimation);
						}
						headerArrowFlipped = true;
						footerState = 3;
					}
				} else if (Math.abs(topMargin) < headerHeight + footerHeight) {
					if (headerArrowFlipped) {
						footerImage.clearAnimation();
						footerImage.startAnimation(flipUpAnimation);
					}
					headerArrowFlipped = false;
					footerText.setText(R.string.pull_to_refresh_footer_pull_label);
					footerState = 2;
				}
			}
			downY = y;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 使下拉刷新的布局滑动到需要的位置
	 * 
	 * @param topMargin
	 *            滑动到的位置
	 * @param shouldScroll
	 *            是否需要缓慢滑动
	 */
	public final void scrollHeaderTo(int topMargin, boolean shouldScroll, Runnable endAction) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		// Queued HeaderScroller steps are removed first, so an earlier animation stops stepping
		// toward its old target.
		removeCallbacks(scroller);
		if (shouldScroll) {
			scroller.target = topMargin;
			scroller.endAction = endAction;
			scroller.params = lp;
			// distance is the current margin minus the target, positive when the header moves up.
			// HeaderScroller relies on that sign.
			scroller.distance = lp.topMargin - topMargin;
			// The first step runs at once in the calling thread, and later steps are posted.
			scroller.run();
		} else {
			lp.topMargin = topMargin;
			headerView.setLayoutParams(lp);
		}
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener l) {
		footerListener = l;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	/** Turns both pull-to-refresh and pull-for-more on or off. */
	public void setEnableRefreshingOrLoad(boolean enabled) {
		refreshEnabled = enabled;
		loadMoreEnabled = enabled;
	}

	/** The refresh asked by the header ended: the header slides away and paging restarts. */
	public void onHeaderRefreshComplete() {
		new RefreshHeaderResetRunnable(this).run();
	}

	/** The next page asked by the footer arrived (or failed): the footer slides away. */
	public void onFooterLoadComplete() {
		footerState = 2;
		footerProgress.setVisibility(View.GONE);
		footerImage.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		// The target here lies above the loading margin -(headerHeight + footerHeight), so
		// distance is negative. HeaderScroller then sets the target in a single step.
		scrollHeaderTo(-headerHeight, true, null);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		// Only an exact match with currentPage sets lastPage, and this method never clears it.
		if (currentPage == totalPage)
			lastPage = true;
	}

	/**
	 * 滑动刷新布局
	 * 
	 */
	public final class HeaderScroller implements Runnable {

		int target, distance;
		Runnable endAction;
		LayoutParams params;

		public final void run() {

			int topMargin;

			// Each step subtracts a fixed slice of the original distance: a fifth when heading to
			// 0, otherwise a quarter, and at least 1 px. Steps repeat every 1 ms until the next
			// margin would reach the target. Example: from 100 to 0 with distance 100, the margin
			// goes 80, 60, 40, 20, then the target.
			if (target == 0) {
				topMargin = params.topMargin - Math.max(1, distance / 5);
			} else {
				topMargin = params.topMargin - Math.max(1, distance / 4);
			}

			if (topMargin > target) {
				params.topMargin = topMargin;
				headerView.setLayoutParams(params);
				postDelayed(this, 1);
			} else {
				// endAction runs before the final margin is applied.
				if (endAction != null) {
					endAction.run();
				}
				params.topMargin = target;
				headerView.setLayoutParams(params);
				return;
			}
		}
	}

	/**
	 * 
	 * 下拉刷新数据回调
	 * 
	 * 
	 */
	public interface OnHeaderRefreshListener {
		/**
		 * Called once the header reaches its fully shown position in state 4. Only
		 * onHeaderRefreshComplete leaves that state.
		 */
		public void onRefresh();
	}

	/**
	 * 
	 * 上拉获取更多数据回调
	 * 
	 */
	public interface OnFooterLoadListener {
		/**
		 * Called on a release with the footer fully revealed. onFooterLoadComplete ends the
		 * loading state.
		 */
		public void onLoadMore();
	}
}
