/*
 * A horizontally paging AdapterView that keeps at most three adapter views attached (previous,
 * current, next, wrapping at both ends) and rests scrolled one child width to the right so that
 * the current page sits in the middle slot. Paging comes from a drag or fling in onTouchEvent, or
 * from the Handler's timed snapToScreen(true) calls. Each page turn animates the Scroller toward a
 * neighbour. computeScroll then drives the scroll and reports progress to the CircleFlowIndicator.
 * completeAnimation recycles the page that left and builds the new neighbour so the three-view
 * window is restored. mLoadedViews mirrors the child order on screen, and currentIndex is the
 * adapter position of the middle view.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.android.dazhihui.ui.widget.MyViewPager;

import java.util.LinkedList;

/**
 * 横向翻页的组件(广告轮播等): 左右滑动或自动轮播, 点击一页交给 OnItemClickListener,
 * 页码由 CircleFlowIndicator 显示。与 ViewFlow 同样的做法, 只是子 view 自左向右排列。
 */
public class ViewFlow extends AdapterView<Adapter> {

	// 保持之前加载完成的view
	private LinkedList<View> mLoadedViews;
	// 缓存加载过的view
	private LinkedList<View> mRecycledViews;

	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	/**
	 * Drives page-turn animations; while it runs, computeScroll applies its offsets, and when it
	 * finishes, completeAnimation rebuilds the view window.
	 */
	private Scroller mScroller;

	// 当前正在显示的子view所在位置
	private int currentIndex = -1;
	// 0 = 无运动;正数表示翻到下一页；负数表示翻到上一页
	private int direction = 0;
	//自动翻页的时间间隔
	private int timeSpan = 5000;


	/**
	 * Fling threshold in pixels per second, because onTouchEvent computes velocity over 1000 ms;
	 * for example, a release at -700 px/s turns to the next page however short the drag was.
	 */
	public static int SNAP_VELOCITY = 600;
	private int mTouchSlop = 0;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * TOUCH_STATE_SCROLLING means horizontal dragging was detected, so onInterceptTouchEvent
	 * steals the gesture from children and onTouchEvent moves the pages.
	 */
	private int mTouchState;
	private VelocityTracker mVelocityTracker = null;

	/**
	 * mLastionMotionX is the X of the previous event, used for the per-move scroll delta; mMotionX
	 * stays at the down position and is compared against mTouchSlop.
	 */
	private float mLastionMotionX = 0;
	private float mLastionMotionY = 0;
	private float mMotionX = 0;

	public boolean isNeedCarousel = false;// 是否支持自动轮播

	/**
	 * Auto-carousel tick using message 0: each tick turns one page forward and re-posts itself, so
	 * the chain stops once the adapter has fewer than two items.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAdapter != null && mAdapter.getCount() > 1) {
				snapToScreen(true);
				handler.sendMessageDelayed(handler.obtainMessage(0), timeSpan);
			}
		}

	};
	/**
	 * 该组件的切换监听
	 */
	private ViewSwitchListener mViewSwitchListener;

	// 切换view
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * 监听ADAPTER是否更新组件的内容
	 *
	 */
	class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Deferred by 10 ms and not run inline; setSelection(currentIndex) clamps the old
			// index into the new count, so with currentIndex -1 after a reset the view restarts at
			// position 0.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					pauseCarousel();
					if (mAdapter.getCount() == 0) {
						reset();
					} else if (mAdapter.getCount() == 1) {
						setSelection(currentIndex);
					} else {
						setSelection(currentIndex);
						if (isNeedCarousel) {
							startAutoCarousel(timeSpan);
						}
					}
					if (mFlowIndicator != null) {
						mFlowIndicator.requestLayout();
						mFlowIndicator.invalidate();
					}
				}
			}, 10);
		}

		@Override
		public void onInvalidated() {
		}
	}

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Views are detached rather than removed when recycled, so mRecycledViews can hand them back
	 * to the adapter as convertView.
	 */
	private void init() {
		mLoadedViews = new LinkedList<View>();
		mRecycledViews = new LinkedList<View>();
		// 初始化滚动的view
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	// 开始轮播函数，参数为指定页面跳转的时间间隔
	public void startAutoCarousel(int timeSpan) {
		isNeedCarousel = true;
		this.timeSpan = timeSpan;
		// The flag and span are stored even when there are fewer than two items, so a later data
		// change or attach can start the carousel.
		if (mAdapter == null || mAdapter.getCount() < 2) {
			return;
		}
		// 开始轮播效果
		if (handler != null) {
			// Clearing the pending tick first keeps at most one tick chain alive when this is
			// called repeatedly, for example after every touch release.
			handler.removeMessages(0);
			handler.sendMessageDelayed(handler.obtainMessage(0), timeSpan);
		}
	}

	// 停止轮播
	public void stopAutoCarousel() {
		isNeedCarousel = false;
		if (handler != null) {
			handler.removeMessages(0);
		}
	}

	/**
	 * Unlike stopAutoCarousel, this leaves isNeedCarousel set, so a touch release, a data change
	 * or a re-attach resumes the carousel.
	 */
	private void pauseCarousel() {
		if (handler != null) {
			handler.removeMessages(0);
		}
	}

	public void reset() {
		pauseCarousel();

		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		// With -1, a later onChanged runs setSelection(-1), which clamps to 0.
		currentIndex = -1;
		direction = 0;

		// Loaded views go to the recycle list first and that list is then emptied, so none of the
		// old adapter's views are offered to the next getView call.
		recycleViews();
		mRecycledViews.clear();

		removeAllViewsInLayout();

		requestLayout();
		invalidate();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered before the swap so that its change notifications no
		// longer trigger setSelection on this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			reset();
		}
		this.mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}

		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		setSelection(0);

		if (isNeedCarousel) {
			startAutoCarousel(timeSpan);
		}

		if (mFlowIndicator != null) {
			mFlowIndicator.requestLayout();
			mFlowIndicator.invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The carousel that a detach paused goes on; the pages and index were kept.
		if (isNeedCarousel) {
			startAutoCarousel(timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the ticks stop; isNeedCarousel, the pages and currentIndex are kept for
		// onAttachedToWindow.
		pauseCarousel();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthPadding = getWidthPadding();
		int heightPadding = getHeightPadding();

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int childWidth = 0;
		int childHeight = 0;
		// Only the first child sizes the view; every child is measured to the same exact size in
		// setupChild, so any child would give the same result.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			childWidth = child.getMeasuredWidth();
			childHeight = child.getMeasuredHeight();
		}

		switch (widthMode) {
			case MeasureSpec.UNSPECIFIED:
			case MeasureSpec.AT_MOST:
				width = childWidth + widthPadding;
				break;
			case MeasureSpec.EXACTLY:
				if (width < (childWidth + widthPadding)) {
					// With an exact spec the requested size is kept, but the too-small state bit
					// is set when it cannot fit the child plus padding.
					width |= MEASURED_STATE_TOO_SMALL;
				}
				break;
		}

		switch (heightMode) {
			case MeasureSpec.UNSPECIFIED:
			case MeasureSpec.AT_MOST:
				height = childHeight + heightPadding;
				break;
			case MeasureSpec.EXACTLY:
				if (height < (childHeight + heightPadding)) {
					height |= MEASURED_STATE_TOO_SMALL;
				}
				break;
		}

		setMeasuredDimension(width, (heightMode == MeasureSpec.UNSPECIFIED ? heightPadding
				+ childHeight : height));
	}

	private int getWidthPadding() {
		// The fading edge is counted on both sides, and onLayout starts the first child one edge
		// length inside the left padding.
		return getPaddingLeft() + getPaddingRight()
				+ getHorizontalFadingEdgeLength() * 2;
	}

	private int getHeightPadding() {
		return getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {

		// Children are laid out edge to edge, so child i starts at i × child width; this is why a
		// scroll of one child width shows the middle view.
		int childLeft = getPaddingLeft() + getHorizontalFadingEdgeLength();
		int childCount = getChildCount();

		// 布局子view,自左向右依次排列
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				int childTop = getPaddingTop();
				child.layout(childLeft, childTop, childLeft + childWidth,
						childTop + child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	protected void recycleView(View view) {
		if (view == null) {
			return;
		}
		// The view is detached, not removed, so setupChild can reattach it cheaply with
		// attachViewToParent if the adapter reuses it.
		detachViewFromParent(view);
		mRecycledViews.add(view);
	}

	protected void recycleViews() {
		while (!mLoadedViews.isEmpty()) {
			recycleView(mLoadedViews.remove());
		}
	}

	public int getChildWidth() {
		return getWidth() - getWidthPadding();
	}

	public int getChildHeight() {
		return getHeight() - getHeightPadding();
	}

	@Override
	public void setSelection(int position) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			completeAnimation();
		}

		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}

		// The position is clamped, so out-of-range values select the nearest end; for example, 7
		// with 5 items selects 4.
		position = Math.max(position, 0);
		position = Math.min(position, mAdapter.getCount() - 1);

		recycleViews();

		currentIndex = position;
		direction = 0;

		// 判断子view的数量
		if (mAdapter.getCount() > 1) {
			// The neighbours wrap around: with 3 items and position 0 the loaded order is 2, 0, 1;
			// with 2 items position 0 gives 1, 0, 1, so the same adapter index is built twice.
			if (position == 0) {
				makeAndAddView(mAdapter.getCount() - 1, true);
			} else {
				makeAndAddView(position - 1, true);
			}
			makeAndAddView(position, true);
			if (position == mAdapter.getCount() - 1) {
				makeAndAddView(0, true);
			} else {
				makeAndAddView(position + 1, true);
			}
			requestLayout();
			// Posted so the scroll runs after the layout requested above, when getChildWidth()
			// reflects the laid-out size.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					// This moves to the middle slot, where the current page rests, and reports an
					// offset of 0 to the indicator.
					scrollTo(getChildWidth(), 0);
					switched(0);
					if (mViewSwitchListener != null) {
						mViewSwitchListener.onSwitched(null, currentIndex);
					}
					invalidate();
				}
			}, 20);
		} else {
			makeAndAddView(0, true);
			requestLayout();
			postDelayed(new Runnable() {

				@Override
				public void run() {
					// A single page is the only child, so it rests at scroll 0 and drags are
					// disabled in onTouchEvent.
					scrollTo(0, 0);
					switched(0);
					if (mViewSwitchListener != null) {
						mViewSwitchListener.onSwitched(null, currentIndex);
					}
					invalidate();
				}
			}, 20);
		}
	}

	protected View getRecycledView() {
		// This returns null when nothing is cached, and the adapter then has to inflate a new
		// view.
		return mRecycledViews.isEmpty() ? null : mRecycledViews.remove();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// currentIndex was already advanced by snapToScreen, so the page being left is
			// currentIndex - 1 when moving forward and currentIndex + 1 when moving back. The
			// offset from the middle slot is passed as the indicator's fraction.
			if (direction > 0) {
				switched(currentIndex - 1,
						mScroller.getCurrX() - getChildWidth());
			} else if (direction < 0) {
				switched(currentIndex + 1,
						mScroller.getCurrX() - getChildWidth());
			} else {
				switched(mScroller.getCurrX() - getChildWidth());
			}

			postInvalidate();
		} else {
			completeAnimation();
		}
	}

	private void completeAnimation() {
		// When moving forward, the old previous page at the front is dropped and the page after
		// the new current one is appended. The window is laid out again and the view jumps back to
		// one child width, so the new current page sits in the middle with no visible jump.
		if (direction > 0) {
			if (!mLoadedViews.isEmpty()) {
				recycleView(mLoadedViews.removeFirst());
			}

			int index = currentIndex == mAdapter.getCount() - 1 ? 0
					: currentIndex + 1;
			direction = 0;
			makeAndAddView(index, true);
			onLayout(true, 0, 0, 0, 0);
			scrollTo(getChildWidth(), 0);
			switched(0);
			if (mViewSwitchListener != null) {
				mViewSwitchListener.onSwitched(null, currentIndex);
			}

			invalidate();
		} else if (direction < 0) {
			if (!mLoadedViews.isEmpty()) {
				recycleView(mLoadedViews.removeLast());
			}

			// The mirror case: the trailing view is dropped and the page before the new current
			// one, wrapping to the last item, is inserted at the front, so the child order still
			// matches mLoadedViews.
			int index = currentIndex == 0 ? mAdapter.getCount() - 1
					: currentIndex - 1;
			makeAndAddView(index, false);
			direction = 0;
			onLayout(true, 0, 0, 0, 0);
			scrollTo(getChildWidth(), 0);
			switched(0);
			if (mViewSwitchListener != null) {
				mViewSwitchListener.onSwitched(null, currentIndex);
			}
			invalidate();
		}
	}

	/**
	 * 滑屏操作
	 *
	 * @param isNext true向下,false向上
	 */
	public void snapToScreen(boolean isNext) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			completeAnimation();
		}

		if (mAdapter == null || mAdapter.getCount() < 2) {
			return;
		}
		int adCount = mAdapter.getCount();
		if (isNext) {
			// From the resting offset of one child width, this scrolls one more child width to
			// reveal the next view (1 ms per pixel). currentIndex changes before the animation
			// starts and wraps from the last item to 0.
			int dx = getChildWidth() * 2 - getScrollX();
			if (currentIndex == mAdapter.getCount() - 1) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}
			direction = 1;

			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		} else {
			if (currentIndex == 0) {
				currentIndex = adCount - 1;
			} else {
				currentIndex--;
			}

			// Scrolling back to 0 reveals the left neighbour; the duration is 1 ms per pixel, as
			// in the forward case.
			int dx = 0 - getScrollX();
			direction = -1;
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		}
		invalidate();
	}

	private void makeAndAddView(int index, boolean addToEnd) {
		// Indices outside 0..count-1 are ignored, so callers can pass computed neighbours without
		// checking them again.
		if (mAdapter.getCount() == 0) {
			return;
		}
		if (index >= mAdapter.getCount()) {
			return;
		} else if (index < 0) {
			return;
		}
		View convertView = getRecycledView();
		// index表示item的位置,convertView 表示需要缓存的view
		View view = mAdapter.getView(index, convertView, this);
		if (addToEnd) {
			mLoadedViews.add(view);
		} else {
			mLoadedViews.add(0, view);
		}

		// If the adapter reused the detached convertView, it is reattached; otherwise a fresh view
		// is added. A convertView that the adapter did not return is not put back on the recycle
		// list.
		if (convertView != view) {
			setupChild(view, addToEnd, false);
		} else {
			setupChild(view, addToEnd, true);
		}
	}

	private View setupChild(View child, boolean addToEnd,
							boolean recycled) {
		ViewGroup.LayoutParams p = child
				.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}

		// Whatever params the adapter set, each page is forced to fill the content area and is
		// measured to exactly getChildWidth() by getChildHeight().
		p.width = ViewGroup.LayoutParams.FILL_PARENT;
		p.height = ViewGroup.LayoutParams.FILL_PARENT;

		child.measure(MeasureSpec.makeMeasureSpec(getChildWidth(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				getChildHeight(), MeasureSpec.EXACTLY));

		// An index of -1 appends and 0 prepends, matching how makeAndAddView inserts into
		// mLoadedViews.
		int index = addToEnd ? -1 : 0;
		if (recycled) {
			attachViewToParent(child, index, p);
		} else {
			addViewInLayout(child, index, p, true);
		}

		return child;
	}

	/**
	 * This walks up the parent chain and returns the nearest MyViewPager ancestor, or null when
	 * there is none.
	 */
	private MyViewPager getViewPage(ViewParent pager) {
		if (pager != null) {
			if (pager instanceof MyViewPager) {
				return ((MyViewPager) pager);
			} else {
				return getViewPage(pager.getParent());
			}
		}
		return null;
	}

	@Override
	public View getSelectedView() {
		// 中间的一页是当前显示的 view (只有一项时就是唯一的一页)
		if (mLoadedViews.isEmpty()) {
			return null;
		}
		return mLoadedViews.size() > 1 ? mLoadedViews.get(1) : mLoadedViews.get(0);
	}

	private void switched(int position) {
		switched(currentIndex, position);
	}

	private void switched(int oldPosition, int position) {
		if (mFlowIndicator != null) {
			// The fraction of a page scrolled past the rest position: for example, 200 px with a
			// 400 px child sends 0.5; a negative value means movement toward the previous page.
			float percent = (float) position / getChildWidth();
			mFlowIndicator.onSwitched(oldPosition, percent);
		}
	}

	public int getViewsCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	private CircleFlowIndicator mFlowIndicator;

	// 触摸时是否让外层的 MyViewPager 停止左右滑动
	private boolean flogTouch = false;

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mFlowIndicator = indicator;
		if (mFlowIndicator != null) {
			mFlowIndicator.setViewFlow(this);
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setFlogTouch(boolean flogTouch) {
		this.flogTouch = flogTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastionMotionX = ev.getX();
				mLastionMotionY = ev.getY();
				mMotionX = ev.getX();
				// A touch that lands while an animation is still running is treated as a drag at
				// once, so children do not get a click mid-flip.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				holdPager(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Interception starts only for a move beyond the touch slop that is more
				// horizontal than vertical, so vertical scrolling stays with the parent.
				if (Math.abs(ev.getX() - mLastionMotionX) > mTouchSlop
						&& Math.abs(ev.getX() - mLastionMotionX) > Math.abs(ev.getY() - mLastionMotionY)) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				holdPager(false);
				break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		// One tracker serves each gesture; it is recycled and nulled on up or cancel, and obtained
		// again on the next event.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pauseCarousel();
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
					completeAnimation();
				}
				mLastionMotionX = x;
				mMotionX = x;
				holdPager(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// If an intercepted move already set the scrolling state, it stays set; this check
				// also catches drags that started on this view itself.
				if (Math.abs(x - mMotionX) > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				if (mTouchState == TOUCH_STATE_SCROLLING && mAdapter.getCount() > 1) {
					int deltaX = (int) (mLastionMotionX - x);
					// The drag is clamped to 0..two child widths, so a drag cannot go past the
					// loaded left or right neighbour.
					int target = Math.max(0, Math.min(getScrollX() + deltaX, getChildWidth() * 2));
					scrollTo(target, 0);
				}
				mLastionMotionX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) mVelocityTracker.getXVelocity();
					// The offset from where the page rests: the middle slot, or 0 for a single page.
					int offset = getScrollX() - (mAdapter.getCount() > 1 ? getChildWidth() : 0);
					// A negative X velocity is a leftward fling, which pages forward. For example,
					// with a 400 px child, a slow release at scroll 620 gives offset 220, which is
					// more than 200, so the view goes to the next page.
					if (mAdapter.getCount() > 1 && (velocityX < -SNAP_VELOCITY || offset > getChildWidth() / 2)) {
						snapToScreen(true);
					} else if (mAdapter.getCount() > 1 && (velocityX > SNAP_VELOCITY || offset < -getChildWidth() / 2)) {
						snapToScreen(false);
					} else {
						// Neither threshold was met, so the view animates back to the rest
						// position at 1 ms per pixel of offset.
						mScroller.startScroll(getScrollX(), 0, -offset, 0, Math.abs(offset));
						invalidate();
					}
				} else if (ev.getAction() == MotionEvent.ACTION_UP && currentIndex >= 0) {
					// 没有滑动的一次点击: 交给 OnItemClickListener
					performItemClick(getSelectedView(), currentIndex, mAdapter.getItemId(currentIndex));
				}
				mTouchState = TOUCH_STATE_REST;
				// The carousel paused on ACTION_DOWN is restarted here, so the next automatic turn
				// comes a full timeSpan after the finger lifts.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				holdPager(false);
				if (isNeedCarousel) {
					startAutoCarousel(timeSpan);
				}
				break;
		}
		return true;
	}

	private void holdPager(boolean hold) {
		// When enabled, the enclosing MyViewPager's setIsCanScroll gets the opposite of hold, so
		// it is turned off while the finger is down and back on at release.
		if (flogTouch) {
			MyViewPager pager = getViewPage(getParent());
			if (pager != null) {
				pager.setIsCanScroll(!hold);
			}
		}
		// Asking the parent not to intercept keeps the gesture with this view until the up or
		// cancel event calls holdPager(false).
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(hold);
		}
	}
}

