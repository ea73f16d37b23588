/*
 * Runs a two-child sliding drawer. The first child is a menu, laid out with a right margin of a
 * fifth of the width. The second child is content that is scrolled horizontally between 0 (page 1,
 * content shown) and minus 0.8 of the width (page 0, menu uncovered). onInterceptTouchEvent and
 * onTouchEvent sort each gesture by where it went down, track the active pointer and velocity, and
 * move the content through onDrag; on release, finishDrag picks a page. setPage either jumps or
 * starts the Scroller, onComputeScroll (the ScrollObserver callback registered on the content in
 * onLayout) steps it, and completeScroll returns to state 0 and notifies the DrawerObserver.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class DzhDrawerPager extends FrameLayout implements DzhDrawerFrameLayout.ScrollObserver {
    /**
     * Quintic ease-out, (t-1)^5 + 1: t=0 gives 0, t=1 gives 1, and t=0.5 already gives 0.96875, so
     * most of the travel happens early.
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public final float getInterpolation(float input) {
            --input;
            return input * input * input * input * input + 1.0f;
        }
    };
    /**
     * Id of the pointer whose coordinates drive the drag, or -1 when no gesture is tracked.
     */
    private int activePointerId;
    private final Runnable endScrollRunnable;
    private boolean isDragging;
    /**
     * Set when a child claimed the gesture or it went vertical; while set, later events of that
     * gesture are not intercepted.
     */
    private boolean isLocked;
    public DzhDrawerFrameLayout content;
    /**
     * 1 means the content covers the view (scrollX 0); 0 means it is shifted right by 0.8 of the
     * width to uncover the menu.
     */
    public int currentPage;
    private VelocityTracker velocityTracker;
    /**
     * 0 idle, 1 set when a finger drag starts, 2 set while the Scroller animates a settle.
     */
    private int scrollState;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private Scroller scroller;
    private DzhDrawerFrameLayout menu;
    private int minDragDistance;
    private int settleThreshold;
    /**
     * Zone where the last ACTION_DOWN landed, computed in onInterceptTouchEvent and read again by
     * onTouchEvent on up or cancel.
     */
    private int touchZone;
    private DrawerObserver drawerObserver;
    private boolean dragEnabled;
    /**
     * Fifth of this view's width, reapplied on each layout as the menu's right margin and used as
     * the width of the edge and strip touch zones.
     */
    private int menuMargin;

    public DzhDrawerPager(final Context context) {
        this(context, null);
    }

    public DzhDrawerPager(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzhDrawerPager(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activePointerId = -1;
        // Ends a settle by returning to idle and notifying the observer; completeScroll runs it
        // directly or posts it to the next animation frame.
        this.endScrollRunnable = new Runnable() {
            @Override
            public void run() {
                DzhDrawerPager.this.setScrollState(0);
                if (DzhDrawerPager.this.drawerObserver != null) {
                    DzhDrawerPager.this.drawerObserver.onSettled();
                }
            }
        };
        this.scrollState = 0;
        // Starts on page 1, so the content is shown first.
        this.currentPage = 1;
        this.dragEnabled = true;
        this.init();
    }

    public DzhDrawerPager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.activePointerId = -1;
        this.endScrollRunnable = new Runnable() {
            @Override
            public void run() {
                DzhDrawerPager.this.setScrollState(0);
                if (DzhDrawerPager.this.drawerObserver != null) {
                    DzhDrawerPager.this.drawerObserver.onSettled();
                }
            }
        };
        this.scrollState = 0;
        this.currentPage = 1;
        this.dragEnabled = true;
        this.init();
    }

    /**
     * Converts the dp thresholds with the screen density; for example at density 2 a fling must
     * exceed 800 px/s, a drag must travel 50 px, and a settle more than 4 px from its end can be
     * caught by a new touch.
     */
    private void init() {
        // Children get focus before this pager does.
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.setFocusable(true);
        Context context = this.getContext();
        this.scroller = new Scroller(context, DzhDrawerPager.scrollInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        this.minFlingVelocity = ((int) (400f * density));
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.minDragDistance = ((int) (25f * density));
        this.settleThreshold = ((int) (2f * density));
        // 0 and 1 are the platform's "auto" and "yes" accessibility values, so only an unset value
        // is raised.
        if (ViewCompat.getImportantForAccessibility(this) == 0) {
            ViewCompat.setImportantForAccessibility(this, 1);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Children are picked up once: index 0 becomes the menu and index 1 the content, and both
        // must be DzhDrawerFrameLayout or the casts fail.
        if (this.getChildCount() == 2) {
            if (this.menu == null) {
                this.menu = ((DzhDrawerFrameLayout) this.getChildAt(0));
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.menu.getLayoutParams();
            // With a width of 1000 px the product truncates to 199, which leaves the menu about
            // 0.8 of the width, matching how far page 0 shifts the content.
            this.menuMargin = ((int) (((float) (right - left)) * 0.19999999f));
            // The margin is written before super.onLayout. A changed value requests a new layout,
            // so the menu is measured again with it.
            if (layoutParams.rightMargin != this.menuMargin) {
                layoutParams.rightMargin = this.menuMargin;
                this.menu.requestLayout();
            }
            if (this.content == null) {
                this.content = ((DzhDrawerFrameLayout) this.getChildAt(1));
                // Registers this pager so the content's scroll callbacks reach onComputeScroll.
                this.content.setScrollObserver(this);
            }
        }

        if (this.content == null || this.menu == null) {
            throw new IllegalStateException("DzhDrawerPaper must host two direct DzhDrawerFragment as child");
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending end-of-settle callback so it cannot run after detach.
        this.removeCallbacks(this.endScrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Stores the state only; nothing is notified here.
     */
    private void setScrollState(int newState) {
        if (this.scrollState == newState) {
            return;
        }

        this.scrollState = newState;
    }

    /**
     * Moves the content by the finger's step since lastX, then clamps to [-0.8 width, 0]; width
     * 1000, scrollX -300, lastX 500 and x 600 give -400.
     */
    private void onDrag(float x) {
        if (this.content == null) {
            return;
        }

        float deltaX = lastX - x;
        lastX = x;

        float newX = content.getScrollX() + deltaX;
        if (newX > 0) {
            newX = 0;
        } else if (newX < -getWidth() * 0.8f) {
            newX = -getWidth() * 0.8f;
        }
        content.scrollTo((int) newX, content.getScrollY());
        content.invalidate();
    }

    /**
     * Returns the content to page 1; nothing happens if page 1 is already current.
     */
    public final void snapToContent(boolean animated) {
        if (this.content == null) {
            return;
        }

        if (this.currentPage != 1) {
            this.setPage(1, 0, animated);
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * A release counts as a fling only when the total travel from downX exceeds minDragDistance
     * and the speed exceeds minFlingVelocity; a rightward (positive) fling opens the menu, any
     * other fling shows the content. Otherwise the position decides: width 1000 and a final
     * scrollX below -400 open the menu.
     */
    private void finishDrag(float x, int velocityX) {
        if (this.content == null) {
            return;
        }

        float deltaX = lastX - x;
        float totalMove = x - downX;
        lastX = x;
        float newX = content.getScrollX() + deltaX;

        if (Math.abs((int) totalMove) > minDragDistance && Math.abs(velocityX) > minFlingVelocity) {
            int nextPage = velocityX <= 0 ? 1 : 0;
            setPage(nextPage, velocityX, true);
        } else {
            int nextPage = newX < -getWidth() * 0.8f / 2 ? 0 : 1;
            setPage(nextPage, 0, true);
        }
    }


    /**
     * Only pages 0 and 1 act; currentPage is updated at once, before an animated scroll finishes.
     */
    public final void setPage(int page, int velocity, boolean animated) {
        if (this.content == null) {
            return;
        }

        switch (page) {
            case 0: {
                currentPage = 0;
                if (animated) {
                    smoothScrollTo((int) (-getWidth() * 0.8f), content.getScrollY(), velocity);
                } else {
                    scrollContentTo((int) (-getWidth() * 0.8f), content.getScrollY());
                }
                break;
            }
            case 1: {
                currentPage = 1;
                if (animated) {
                    smoothScrollTo(0, content.getScrollY(), velocity);
                } else {
                    scrollContentTo(0, content.getScrollY());
                }
                break;
            }
        }
    }

    private void scrollContentTo(int x, int y) {
        content.scrollTo(x, y);
        content.invalidate();
    }

    /**
     * Duration comes from a sine-eased distance that equals half the width when dx is half the
     * width. With dx 500 on width 1000 and velocity 2000, 4 × round(1000 × 500 / 2000) = 1000,
     * capped to 600 ms; with no velocity and dx 800, (1 + 0.8) × 100 = 180 ms.
     */
    private void smoothScrollTo(int x, int y, int velocity) {
        if (this.content == null) {
            return;
        }

        int sx = content.getScrollX();
        int sy = content.getScrollY();
        int dx = x - sx;
        int dy = y - sy;

        // Already at the target: any running settle is ended at once instead of starting a
        // zero-length scroll.
        if (dx == 0 && dy == 0) {
            this.completeScroll(false);
            this.setScrollState(0);
            return;
        }

        this.setScrollState(2);

        int width = this.getWidth();
        int size = width / 2;
        float distanceRatio = Math.min(1.0f, Math.abs(dx) * 1.0f / width);
        float distance = size + size * (float) Math.sin((float) (0.4712389167638204 * (distanceRatio - 0.5f)));
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            float pageDelta = 1.0f + (float) Math.abs(dx) / width;
            duration = (int) (pageDelta * 100);
        }

        duration = Math.min(duration, 600);

        this.scroller.startScroll(sx, sy, dx, dy, duration);
        // Requests a frame on the content so its scroll callback starts stepping the Scroller.
        ViewCompat.postInvalidateOnAnimation(this.content);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Works only while settling (state 2); abortAnimation moves the Scroller to its final
     * position, which is copied to the content, then the end callback runs immediately or on the
     * next animation frame when animate is true.
     */
    private void completeScroll(boolean animate) {
        if (this.content == null) {
            return;
        }

        boolean needsInvalidate = this.scrollState == 2;
        if (needsInvalidate) {
            this.scroller.abortAnimation();
            int oldX = content.getScrollX();
            int oldY = content.getScrollY();
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            if (oldX != x || oldY != y) {
                content.scrollTo(x, y);
                content.invalidate();
            }
        }

        if (needsInvalidate) {
            if (animate) {
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.run();
            }
        }
    }

    /**
     * When false, both touch handlers return false, so this pager neither intercepts nor consumes
     * touches.
     */
    public void setDragAble(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return false;
        }

        // Masked action: 0 down, 1 up, 2 move, 3 cancel, 5 and 6 secondary pointer down and up.
        int action = event.getAction() & 0xFF;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (content != null) {
                // Refreshes currentPage from the real scroll position, since a drag or settle may
                // have ended between pages without updating it.
                if (content.getScrollX() <= (int)(-getWidth() * 0.8f)) {
                    currentPage = 0;
                } else if (content.getScrollX() >= 0) {
                    currentPage = 1;
                }
            }
            float x = event.getX();
            event.getY();
            // 0: left edge while the content is shown, 1: uncovered right strip while the menu is open,
            // 2: elsewhere while the menu is open, -1: otherwise
            touchZone = currentPage == 1 && x < menuMargin ? 0
                    : currentPage == 0 && x > getWidth() - menuMargin ? 1
                    : currentPage == 0 ? 2 : -1;
        }
        // Up or cancel ends any tracked gesture here and is never intercepted, whatever the zone.
        if (action == 3 || action == 1) {
            isDragging = false;
            activePointerId = -1;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        } else {
            StringBuilder sb = new StringBuilder("onInterceptTouchEvent mMarkAction=");
            sb.append(touchZone);
            if (touchZone == 0) {
                // Once a drag has begun in this zone, every later event is taken over by
                // onTouchEvent.
                if (action != 0 && isDragging) {
                    return true;
                }

                if (action != 0 && isLocked) {
                    return false;
                }

                switch (action) {
                    case 6:
                        handlePointerUp(event);
                        break;
                    case 2: {
                        // No pointer is tracked yet, so a move has nothing to measure against.
                        if (activePointerId == -1) {

                            break;
                        }

                        int pointerIndex = event.findPointerIndex(activePointerId);
                        if (pointerIndex < 0) {
                            return false;
                        }

                        float x = event.getX(pointerIndex);
                        float dx = x - lastX;
                        float xDiff = Math.abs(dx);
                        float y = event.getY(pointerIndex);
                        float dy = y - downY;
                        float yDiff = Math.abs(dy);
                        // A visible child under the finger that can scroll the other way takes the
                        // gesture, and the lock keeps this pager out until the next down.
                        if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) y)) {
                            lastX = x;
                            lastY = y;
                            isLocked = true;
                            return false;
                        }

                        // A drag starts only in portrait, after the slop and when horizontal
                        // travel is more than twice the vertical; lastX is moved one slop toward
                        // the finger so the slop itself is not applied as movement.
                        if (xDiff > touchSlop && 0.5f * xDiff > yDiff && getWidth() < getHeight()) {
                            isDragging = true;
                            disallowParentIntercept();
                            setScrollState(1);
                            lastX = dx > 0 ? downX + touchSlop : downX - touchSlop;
                            lastY = y;
                        } else if (yDiff > touchSlop) {
                            isLocked = true;
                        }
                        if (isDragging) {
                            onDrag(x);
                        }
                        break;
                    }
                    case 0:
                        lastX = downX = event.getX();
                        lastY = downY = event.getY();
                        activePointerId = event.getPointerId(0);
                        isLocked = false;

                        // Brings the Scroller up to date so the distance left to its end is
                        // current.
                        scroller.computeScrollOffset();

                        // A finger landing on a settle that still has more than settleThreshold to
                        // go catches it mid-flight and starts dragging from there; otherwise the
                        // settle is finished at once.
                        if (scrollState == 2 && Math.abs(scroller.getFinalX() - scroller.getCurrX())
                                > settleThreshold) {
                            scroller.abortAnimation();
                            isDragging = true;
                            disallowParentIntercept();
                            setScrollState(1);
                        } else {
                            completeScroll(false);
                            isDragging = false;
                        }
                        break;
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
            } else if (touchZone == 1) {
                // Touches on the uncovered strip next to the open menu all go to onTouchEvent,
                // where a release closes the drawer.
                return true;
            } else if (touchZone == 2) {
                // While the menu is open the menu also receives the event directly; the return
                // value still depends only on isDragging.
                menu.dispatchTouchEvent(event);
            }
            return isDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction() & 0xFF;
        switch (action) {
            case 6:
                handlePointerUp(event);
                // Keeps lastX on the pointer that handlePointerUp made active, so the next step is
                // measured from that finger.
                lastX = event.getX(event.findPointerIndex(activePointerId));
                break;
            case 3:
                if (isDragging) {
                    // A cancel settles by position only, since the velocity passed is 0.
                    finishDrag(event.getX(event.findPointerIndex(activePointerId)), 0);
                    activePointerId = -1;
                    resetDrag();
                } else if (touchZone == 1) {
                    snapToContent(true);
                }
                break;
            case 1:
                if (isDragging) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second, capped at the platform's maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                    finishDrag(event.getX(event.findPointerIndex(activePointerId)), velocityX);
                    activePointerId = -1;
                    resetDrag();
                } else if (touchZone == 1) {
                    snapToContent(true);
                }
                break;
            case 2: {
                if (!isDragging) {
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    float x = event.getX(pointerIndex);
                    float dx = Math.abs(x - lastX);
                    float y = event.getY(pointerIndex);
                    float dy = Math.abs(y - lastY);
                    // Here a drag can only begin with a leftward move, for example closing the
                    // open menu from the strip zone.
                    if (x - lastX < 0 && dx > touchSlop && dx * 0.5f > dy) {
                        isDragging = true;
                        disallowParentIntercept();
                        lastX = x - downX > 0 ? downX + touchSlop : downX - touchSlop;
                        lastY = y;
                        setScrollState(1);
                    }
                }
                if (isDragging) {
                    onDrag(event.getX(event.findPointerIndex(activePointerId)));
                }
                break;
            }
            case 5: {
                int index = event.getActionIndex();
                // A new finger becomes the active pointer and the drag continues from its
                // position.
                lastX = event.getX(index);
                activePointerId = event.getPointerId(index);
                break;
            }
            case 0: {
                if (this.content == null) {
                    // Returning false refuses the rest of the gesture when the content is not yet
                    // known.
                    return false;
                }
                this.scroller.abortAnimation();
                this.lastX = this.downX = event.getX();
                this.lastY = this.downY = event.getY();
                this.activePointerId = event.getPointerId(0);
            }
        }
        return true;
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * If the lifting finger was the active one, the other of the first two pointers takes over,
     * and the velocity history is cleared so the old finger's motion does not skew a fling.
     */
    private void handlePointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void resetDrag() {
        isDragging = false;
        isLocked = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Hit-tests children from the topmost down, translating coordinates by each parent's scroll
     * and child offset; the root is passed with checkV false so only descendants are asked whether
     * they can scroll against the finger's direction.
     */
    private boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();

            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()) {
                    if (canScroll(child, true, dx, x + scrollX - child.getLeft(),
                            y + scrollY - child.getTop())) {
                        return true;
                    }
                }
            }
        }
        return checkV && ViewCompat.canScrollHorizontally(view, -dx);
    }

    public void setDrawerObserver(DrawerObserver observer) {
        drawerObserver = observer;
    }


    /**
     * Each call steps the Scroller, copies its position to the content and asks for another frame;
     * once it is finished, completeScroll(true) posts the end callback.
     */
    @Override
    public final void onComputeScroll() {
        if (content == null) {
            return;
        }

        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = content.getScrollX();
            int oldY = content.getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                content.scrollTo(x, y);
                content.invalidate();
            }
            ViewCompat.postInvalidateOnAnimation(content);
        } else {
            completeScroll(true);
        }
    }

    /**
     * Notified when a settle animation has ended and the scroll state is back to idle.
     */
    public interface DrawerObserver {
        void onSettled();
    }

}
