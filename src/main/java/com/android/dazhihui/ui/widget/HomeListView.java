/*
 * An ExpandableListView that keeps every group expanded and ignores group clicks. It records its
 * scroll window from onScroll so a refresh layout can ask isAtTop and isAtBottom. It also sorts
 * each touch into tap, vertical drag or horizontal drag through the public clickable and
 * scrollable flags, which dispatchTouchEvent and onInterceptTouchEvent both update.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.dazhihui.R;

public class HomeListView extends ExpandableListView implements AbsListView.OnScrollListener, SelfStockRefreshLayout.ListEdgeCallback {
    /**
     * Set to 1 once a move in the current gesture is judged vertical, so the following up event is
     * intercepted as well.
     */
    private int touchState = 0;
    private View footerView;
    private View headerView;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Time of the last move that went past 25 px with more horizontal than vertical travel.
     */
    private long lastScrollTimeMs = 0;
    private float downX, downY, dispatchDownX, dispatchDownY;
    public OnScrollIdleListener scrollIdleListener;
    private OnTouchDownListener touchDownListener;
    /**
     * Both flags are reset to true on each down. clickable turns false once |dx|+|dy| passes 25
     * px, and scrollable turns false when horizontal travel dominates; both are read by other
     * classes.
     */
    public boolean clickable = true;
    public boolean scrollable = true;

    public HomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListView();
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView();
    }

    public HomeListView(Context context) {
        super(context);
        initListView();
    }

    private void initListView() {
        setOnScrollListener(this);
        // Returning true consumes the click, so a group cannot be collapsed by tapping it.
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        setGroupIndicator(null);
        setDividerHeight(0);
        setDivider(null);
        setCacheColorHint(0);
        setSelector(R.color.transparent);
    }

    /**
     * Passing null leaves groups untouched, because expandAllGroups needs an adapter.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            expandAllGroups();
        }
    }

    public final void expandAllGroups() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    /**
     * Only the most recently added header and footer are remembered.
     */
    @Override
    public void addHeaderView(View v) {
        this.headerView = v;
        super.addHeaderView(v);
    }

    @Override
    public void addFooterView(View v) {
        this.footerView = v;
        super.addFooterView(v);
    }

    /**
     * Requires a header view to have been added first.
     */
    public void setAddSelfStockLayoutVisibility(int visibility) {
        View addSelfStockLayout = this.headerView.findViewById(R.id.add_self_stock_layout);
        if (addSelfStockLayout != null) {
            addSelfStockLayout.setVisibility(visibility);
        }
    }

    /**
     * Checks the header's top if one was added, otherwise the first child. Example: a header
     * scrolled up 10 px has top -10, so this returns false.
     */
    @Override
    public final boolean isAtTop() {
        boolean atTop = false;
        if (this.totalItemCount > 0 && this.firstVisibleItem == 0) {
            View view = this.headerView;
            if (view == null) {
                view = getChildAt(0);
            }
            if (view.getTop() == 0) {
                atTop = true;
            }
        }
        return atTop;
    }

    /**
     * True only when the last item is visible and the last child's bottom lines up exactly with
     * the list's measured height.
     */
    @Override
    public final boolean isAtBottom() {
        if (this.totalItemCount > 0) {
            if (this.firstVisibleItem + this.visibleItemCount != this.totalItemCount) {
                return false;
            }
            if (getChildAt(this.visibleItemCount - 1) == null || getChildAt(this.visibleItemCount - 1).getBottom() != getMeasuredHeight()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollChange) {
        // State 0 is the idle scroll state.
        if (scrollChange == 0 && this.scrollIdleListener != null) {
            this.scrollIdleListener.onScrollIdle();
        }
    }

    public int getFirstVisibleItem() {
        return this.firstVisibleItem;
    }

    public int getVisibleItemCount() {
        return this.visibleItemCount;
    }

    public int getTotalItemCount() {
        return this.totalItemCount;
    }

    public void setmTouchEventActionDownListener(OnTouchDownListener mTouchEventActionDownListener) {
        this.touchDownListener = mTouchEventActionDownListener;
    }

    public long getLastScrollTime() {
        return this.lastScrollTimeMs;
    }

    public void setLastScrollTime(long lastScrollTime) {
        this.lastScrollTimeMs = lastScrollTime;
    }

    /**
     * Every event is first fed to this list's own onTouchEvent, so the list follows the gesture
     * even while a child still receives it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchState = 0;
            this.clickable = true;
            this.scrollable = true;
            this.downX = ev.getX();
            this.downY = ev.getY();
            if (this.touchDownListener != null) {
                this.touchDownListener.actionDown(ev);
            }
            return false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - this.downX;
            float dy = ev.getY() - this.downY;
            if (Math.abs(dx) + Math.abs(dy) > 25.0f) {
                this.clickable = false;
                if (Math.abs(dx) > Math.abs(dy)) {
                    this.lastScrollTimeMs = System.currentTimeMillis();
                }
            }
            // Vertical dominance intercepts even below the 25 px threshold. Example: dx 5, dy 40
            // intercepts and sets touchState 1; equal or horizontal travel is left to the child
            // and clears scrollable.
            if (Math.abs(dx) < Math.abs(dy)) {
                this.touchState = 1;
                return true;
            }
            this.scrollable = false;
            return false;
        } else if (ev.getAction() != MotionEvent.ACTION_UP) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // The up event is intercepted only if an earlier move in this gesture was vertical.
            this.scrollable = true;
            if (this.touchState == 1) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action codes 0, 1 and 2 are down, up and move. This tracks its own down point, and here
        // any horizontal-dominant move clears scrollable regardless of distance.
        switch (ev.getAction()) {
            case 0:
                this.clickable = true;
                this.scrollable = true;
                this.dispatchDownX = ev.getX();
                this.dispatchDownY = ev.getY();
                break;
            case 1:
                this.scrollable = true;
                break;
            case 2:
                float dx = ev.getX() - this.dispatchDownX;
                float dy = ev.getY() - this.dispatchDownY;
                if (Math.abs(dx) + Math.abs(dy) > 25.0f) {
                    this.clickable = false;
                }
                if (Math.abs(dx) > Math.abs(dy)) {
                    this.scrollable = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called each time scrolling comes to rest.
     */
    public interface OnScrollIdleListener {
        void onScrollIdle();
    }

    /**
     * Told of every down event seen by onInterceptTouchEvent.
     */
    public interface OnTouchDownListener {
        void actionDown(MotionEvent motionEvent);
    }
}
