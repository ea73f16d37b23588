/*
 * Lets the first child slide in and out by scrolling the whole layout between 0 and that child's
 * height. Three inputs drive it: the layout's own drags, nested scrolls and flings from a
 * scrolling child, and moves that dispatchTouchEvent takes from a table child before the table
 * sees them. onMeasure makes the layout taller by that height, and onSizeChanged records it as
 * headerHeight, so both must run before gestures have any range. collapse animates to 0 and expand
 * to headerHeight through the shared OverScroller, and computeScroll applies each step through the
 * clamping scrollTo. collapse is only ever started while canShow is true.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class NestedLinearLayout extends LinearLayout
    implements NestedScrollingParent
{
  /**
   * Upper bound of the scroll range, taken from child 0 in onSizeChanged; while it is 0, scrollTo
   * pins every position to 0.
   */
  private int headerHeight = 0;
  private RecyclerView recyclerView;
  private RecyclerView recyclerViewCc;
  private ShowHideListener showHideListener;
  private TableLayoutGroup tableLayout;
  /**
   * When false, drags move the layout by a quarter of the finger distance, and settles and flings
   * end at headerHeight.
   */
  public boolean canShow = false;
  private OverScroller scroller = null;
  /**
   * Raw screen Y of the previous event seen by dispatchTouchEvent, used to get each move's dy over
   * the table.
   */
  private float lastDispatchY = 0.0F;
  private boolean scrolling;
  private VelocityTracker dispatchVelocityTracker;
  private int maxFlingVelocity;
  private int minFlingVelocity;
  /**
   * Set once this layout takes a move over the table; every later move over the table is then
   * taken too, and the up or cancel returns false instead of reaching the children.
   */
  private boolean consumedScroll;
  int touchSlop;
  private VelocityTracker velocityTracker;
  /**
   * Y of the previous event in onTouchEvent, in view coordinates; 0 is treated as unset.
   */
  float lastTouchY = 0.0F;
  boolean dragging;
  /**
   * True when the last animation or jump went toward headerHeight; set when it starts, not when it
   * ends.
   */
  public boolean expanded = true;

  public NestedLinearLayout(Context context)
  {
    this(context, null, 0);
  }

  public NestedLinearLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public NestedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.scroller = new OverScroller(context);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.velocityTracker = VelocityTracker.obtain();
    this.dispatchVelocityTracker = VelocityTracker.obtain();
    this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
  }

  /**
   * Hit test in screen coordinates from the measured size. Callers pass the event's raw screen
   * coordinates.
   */
  private static boolean isViewHit(View view, float x, float y)
  {
    if (view == null)
      return false;
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int left = location[0];
    int top = location[1];
    int right = left + view.getMeasuredWidth();
    int bottom = top + view.getMeasuredHeight();
    return (y >= top) && (y <= bottom) && (x >= left) && (x <= right);
  }

  private void settleScroll()
  {
    // Only positions strictly between the two ends need settling.
    if ((getScrollY() <= 0) || (getScrollY() >= this.headerHeight))
      return;
    // With headerHeight 200: at 80 with canShow true it collapses to 0; at 120, or at any position
    // when canShow is false, it expands to 200.
    if (Math.abs(getScrollY()) < this.headerHeight / 2 && (this.canShow))
    {
      collapse(500);
      return;
    }
    expand(500);
  }

  private void collapse(int duration)
  {
    // Scrolling by -getScrollY ends the animation at 0; the flag and listener update before the
    // animation runs.
    this.scroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
    invalidate();
    this.expanded = false;
    if (this.showHideListener != null)
      this.showHideListener.onStateChanged(this.expanded);
  }

  @Override
  public void computeScroll()
  {
    // Each frame applies the scroller's position and invalidates to request the next frame until
    // the animation ends.
    if (this.scroller.computeScrollOffset())
    {
      scrollTo(0, this.scroller.getCurrY());
      invalidate();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    float y = event.getRawY();
    float x = event.getRawX();
    this.dispatchVelocityTracker.addMovement(event);
    switch (event.getAction())
    {
    // A new touch stops any running animation and resets velocity and the consumed state.
    case MotionEvent.ACTION_DOWN:
      if (!this.scroller.isFinished())
        this.scroller.abortAnimation();
      this.dispatchVelocityTracker.clear();
      this.dispatchVelocityTracker.addMovement(event);
      this.consumedScroll = false;
      break;
    case MotionEvent.ACTION_UP:
    {
      this.scrolling = false;
      // Pixels per second, capped at maxFlingVelocity; positive Y means the finger moved down.
      this.dispatchVelocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
      int yVelocity = (int)this.dispatchVelocityTracker.getYVelocity();
      int xVelocity = (int)this.dispatchVelocityTracker.getXVelocity();
      if ((this.tableLayout != null) && (isViewHit(this.tableLayout, x, y)))
      {
        // Only mostly vertical flings faster than minFlingVelocity count. A downward one collapses
        // when the table can pull down; otherwise, when not expanded and the table can push up, it
        // expands in either direction.
        if ((yVelocity != 0) && (Math.abs(yVelocity) > Math.abs(xVelocity)) && (Math.abs(yVelocity) > this.minFlingVelocity) && (this.tableLayout != null) && (this.tableLayout.getVisibility() == View.VISIBLE))
        {
          if ((yVelocity > 0) && (this.canShow) && (this.tableLayout.canPullDown()) && (this.expanded))
          {
            collapse(400);
            return true;
          }
          if ((this.tableLayout.canPushUp()) && (!this.expanded))
          {
            expand(400);
            return true;
          }
        }
        // Without a qualifying fling the position snaps to an end, and returning false for a
        // gesture this layout took keeps the up from reaching the table.
        settleScroll();
        if (this.consumedScroll)
        {
          this.consumedScroll = false;
          return false;
        }
        break;
      }
      // Fast vertical flings outside the table and the lists toggle the header
      if ((yVelocity != 0) && (Math.abs(yVelocity) > Math.abs(xVelocity)) && (Math.abs(yVelocity) > this.minFlingVelocity * 2) && ((this.recyclerView == null) || (!isViewHit(this.recyclerView, x, y))) && ((this.recyclerViewCc == null) || (!isViewHit(this.recyclerViewCc, x, y))))
      {
        // A fling that starts an animation breaks out early and skips settleScroll; an upward
        // fling while expanded falls through to it.
        if ((yVelocity > 0) && (this.canShow) && (this.expanded))
        {
          collapse(400);
          break;
        }
        if (!this.expanded)
        {
          expand(400);
          break;
        }
      }
      settleScroll();
      break;
    }
    case MotionEvent.ACTION_MOVE:
      if ((this.tableLayout != null) && (isViewHit(this.tableLayout, x, y)) && (this.tableLayout.getVisibility() == View.VISIBLE))
      {
        // Measured from the last dispatched event, whether or not this layout took that event.
        int dy = (int)(y - this.lastDispatchY);
        if ((!this.scrolling) && (Math.abs(dy) > this.touchSlop))
          this.scrolling = true;
        // Moves go to this layout if it already took one this gesture, or if the table can pull
        // down and the finger moves down, or can push up and it moves up; otherwise the table gets
        // them.
        if ((this.scrolling) && (this.tableLayout != null) && ((this.consumedScroll) || ((this.tableLayout.canPullDown()) && (dy >= 0)) || ((this.tableLayout.canPushUp()) && (dy < 0))))
        {
          // Negated so a downward finger lowers scrollY toward 0; without canShow a dy of 20
          // scrolls by only -5.
          if (this.canShow)
            scrollBy(0, -dy);
          else
            scrollBy(0, -dy / 4);
          // The early return skips the update at the end of the method, so the position is stored
          // here.
          this.lastDispatchY = y;
          this.consumedScroll = true;
          return true;
        }
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      this.scrolling = false;
      if (!this.scroller.isFinished())
        this.scroller.abortAnimation();
      if ((this.tableLayout != null) && (isViewHit(this.tableLayout, x, y)) && (this.tableLayout.getVisibility() == View.VISIBLE))
      {
        settleScroll();
        if (this.consumedScroll)
        {
          this.consumedScroll = false;
          return false;
        }
      }
      break;
    default:
      break;
    }
    this.lastDispatchY = y;
    return super.dispatchTouchEvent(event);
  }

  /**
   * Animates to headerHeight over duration ms. The expanded flag and the listener are updated at
   * the start, not on completion.
   */
  public final void expand(int duration)
  {
    this.scroller.startScroll(0, getScrollY(), 0, this.headerHeight - getScrollY(), duration);
    invalidate();
    this.expanded = true;
    if (this.showHideListener != null)
      this.showHideListener.onStateChanged(this.expanded);
  }

  public final void expandPosted()
  {
    post(new Runnable()
    {
      @Override
      public final void run()
      {
        NestedLinearLayout.this.expanded = true;
        NestedLinearLayout.this.canShow = false;
        if (NestedLinearLayout.this.showHideListener != null)
          NestedLinearLayout.this.showHideListener.onStateChanged(NestedLinearLayout.this.expanded);
        NestedLinearLayout.this.scrollTo(0, NestedLinearLayout.this.headerHeight);
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Children are measured first so child 0's height is known; a 1000 px height with a 200 px
    // first child becomes 1200. At least one child is required.
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int i = getChildAt(0).getMeasuredHeight();
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec) + i, View.MeasureSpec.getMode(heightMeasureSpec)));
  }

  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed)
  {
    return false;
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed)
  {
    // Positive dy moves toward headerHeight while below it and the child cannot scroll further
    // down its content; negative dy moves toward 0 whenever the child is at its top.
    boolean pushUp = (dy > 0) && (getScrollY() < this.headerHeight) && (!ViewCompat.canScrollVertically(target, 1));
    boolean pullDown = (dy < 0) && (getScrollY() <= this.headerHeight) && (!ViewCompat.canScrollVertically(target, -1));
    if ((pullDown) || (pushUp))
    {
      if ((pullDown) && (!this.canShow))
      {
        // Only the quartered part is reported as consumed, so for dy -12 the layout takes -3 and
        // the child gets -9.
        int damped = dy / 4;
        scrollBy(0, damped);
        consumed[1] = damped;
        return;
      }
      scrollBy(0, dy);
      consumed[1] = dy;
    }
  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY)
  {
    // The child keeps the fling if the layout sits at headerHeight, if the child can still scroll
    // that way, or if the fling is too slow.
    if (getScrollY() >= this.headerHeight)
      return false;
    if ((velocityY < 0.0F) && (ViewCompat.canScrollVertically(target, -1)))
      return false;
    if ((velocityY > 0.0F) && (ViewCompat.canScrollVertically(target, 1)))
      return false;
    if (Math.abs(velocityY) <= this.minFlingVelocity)
      return false;
    int i = (int)velocityY;
    // A negative velocity while expanded collapses, or re-expands when canShow is false; a
    // positive one while not expanded expands. Any other fling reaching here is consumed without
    // moving.
    if ((i < 0) && (this.expanded))
    {
      if (this.canShow)
        collapse(400);
      else
        expand(400);
    }
    else if ((i > 0) && (!this.expanded))
    {
      expand(400);
    }
    return true;
  }

  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed)
  {
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes)
  {
  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int axes)
  {
    return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public void onStopNestedScroll(View target)
  {
    // Settling only when idle keeps a fling's animation from being replaced.
    if (this.scroller.isFinished())
      settleScroll();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    float y = event.getY();
    if (this.lastTouchY == 0.0F)
      this.lastTouchY = y;
    this.velocityTracker.addMovement(event);
    switch (action)
    {
    case MotionEvent.ACTION_DOWN:
      this.lastTouchY = y;
      if (!this.scroller.isFinished())
        this.scroller.abortAnimation();
      this.velocityTracker.clear();
      this.velocityTracker.addMovement(event);
      // Returning true on down makes the rest of the gesture come here.
      return true;
    case MotionEvent.ACTION_UP:
    {
      this.dragging = false;
      this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
      int yVelocity = (int)this.velocityTracker.getYVelocity();
      if ((yVelocity != 0) && (Math.abs(yVelocity) > this.minFlingVelocity))
      {
        if ((yVelocity > 0) && (this.canShow))
          collapse(400);
        else
          expand(400);
      }
      else
        settleScroll();
      // Uses the position at release, since the animation has only started. With headerHeight 200,
      // a release at 120 fires onSettled, at 170 it does not, and at 50 only when canShow is
      // false.
      if ((getScrollY() > 0) && (getScrollY() < this.headerHeight * 0.8D) && (getScrollY() < this.headerHeight) && ((Math.abs(getScrollY()) >= this.headerHeight / 2) || (!this.canShow)) && (this.showHideListener != null))
        this.showHideListener.onSettled();
      break;
    }
    case MotionEvent.ACTION_MOVE:
    {
      float dy = y - this.lastTouchY;
      if ((!this.dragging) && (Math.abs(dy) > this.touchSlop))
        this.dragging = true;
      if (this.dragging)
      {
        if (this.canShow)
        {
          scrollBy(0, (int)-dy);
          break;
        }
        // The cast runs before the division, so dy 10.7 scrolls by -10 / 4 = -2.
        scrollBy(0, (int)-dy / 4);
      }
      break;
    }
    case MotionEvent.ACTION_CANCEL:
      this.dragging = false;
      if (!this.scroller.isFinished())
        this.scroller.abortAnimation();
      break;
    default:
      break;
    }
    this.lastTouchY = y;
    return super.onTouchEvent(event);
  }

  @Override
  public void scrollTo(int x, int y)
  {
    // Clamping here bounds the scroller, scrollBy and expandPosted to 0 through headerHeight, and
    // calls that would not move are skipped.
    if (y < 0)
      y = 0;
    if (y > this.headerHeight)
      y = this.headerHeight;
    if (getScrollY() != y)
      super.scrollTo(x, y);
  }

  public void setCanShow(boolean canShow)
  {
    this.canShow = canShow;
  }

  public void setShowHideListener(ShowHideListener listener)
  {
    this.showHideListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // Lookups leave a field null when the view is absent, and each later use checks for null; the
    // casts throw if the found views are other types.
    this.headerHeight = getChildAt(0).getMeasuredHeight();
    this.tableLayout = ((TableLayoutGroup)findViewWithTag("table_layout_tag"));
    this.recyclerView = ((RecyclerView)findViewById(R.id.rv));
    this.recyclerViewCc = ((RecyclerView)findViewById(R.id.rvCc));
  }

  public static abstract interface ShowHideListener
  {
    public abstract void onSettled();

    public abstract void onStateChanged(boolean expanded);
  }
}
