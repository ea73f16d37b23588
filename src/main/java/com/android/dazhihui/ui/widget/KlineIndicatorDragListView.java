/*
 * Lets the user reorder K-line indicator rows by dragging a row's drag handle. On a down event
 * over the handle, onInterceptTouchEvent snapshots the row into a bitmap, swaps the row's item for
 * a shared placeholder in the adapter, and shows the bitmap in a separate window. onTouchEvent
 * then moves that window with the finger, moves the placeholder to the row under the finger, and
 * on release puts the dragged item where the placeholder sits. onDraw scrolls a few pixels per
 * draw while the finger is above or below the list. A non-null dragImageView marks an active drag.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;

/**
 * 自定义kline指标拖动布局
 * 
 */
public class KlineIndicatorDragListView extends NoScrollListView {
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    private ViewGroup dragView;
    private int fromPosition;
    private int toPosition;
    private int startPosition = -1;
    private int touchOffsetY; // 这个值是(按下时点距离item顶部的距离)
    private int rawOffsetY; // 这个值是(屏幕坐标与控件坐标在y方向上的差值)
    private SettingKlineIndicator.IndicatorAdapter adapter;
    private SettingKlineIndicator.IndicatorItem dragItem;
    /**
     * A single placeholder instance stands in for the dragged row; fromPosition tracks its index
     * in the adapter.
     */
    private SettingKlineIndicator.IndicatorItem emptyItem = new SettingKlineIndicator.IndicatorItem();
    private ImageView dragImageView;
    /**
     * Last unclamped move y in list coordinates. 0 disables auto-scroll, a negative value scrolls
     * up, and a value at or past the list height scrolls down.
     */
    private int autoScrollY = 0;
    private Context context;

    public KlineIndicatorDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast requires getAdapter to return an IndicatorAdapter; any other adapter throws
        // ClassCastException.
        this.adapter = (SettingKlineIndicator.IndicatorAdapter) getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            startPosition = pointToPosition(x, y);
            if (startPosition == AdapterView.INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
            fromPosition = startPosition;
            toPosition = startPosition;
            dragItem = adapter.getIndicatorItem(startPosition);
            // getChildAt indexes visible children only, hence subtracting the first visible
            // position.
            dragView = (ViewGroup) getChildAt(startPosition - getFirstVisiblePosition());

            touchOffsetY = y - dragView.getTop();
            // Together these give the row top in screen coordinates, y - touchOffsetY +
            // rawOffsetY, used as the overlay's first position.
            rawOffsetY = (int) (ev.getRawY() - y);

            View dragHandler = dragView.findViewById(R.id.drag);
            if (dragHandler != null) {
                // Only a touch strictly between the handle's left and right edges starts a drag.
                // Elsewhere false is returned and the list handles the touch normally.
                if (x > dragHandler.getLeft() && x < dragHandler.getRight()) {
                    dragView.setDrawingCacheEnabled(true);
                    // The drawing cache is copied into a new bitmap for the overlay; the cache
                    // itself is destroyed on release.
                    Bitmap bm = Bitmap.createBitmap(dragView.getDrawingCache());

                    // dragItem holds the moved item while the placeholder fills its slot, so the
                    // list keeps its length during the drag.
                    adapter.removeItem(dragItem);
                    adapter.addItem(emptyItem, startPosition);
                    // Clears any overlay still shown from an earlier drag before the new one is
                    // added.
                    removeDragView();

                    windowParams = new WindowManager.LayoutParams();
                    windowParams.gravity = Gravity.TOP;
                    windowParams.x = 0;
                    windowParams.y = y - touchOffsetY + rawOffsetY;

                    windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // The overlay window takes no focus or touches, so move events keep reaching
                    // this list.
                    windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    windowParams.format = PixelFormat.TRANSLUCENT;
                    windowParams.windowAnimations = 0;

                    ImageView iv = new ImageView(getContext());
                    iv.setImageBitmap(bm);

                    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.addView(iv, windowParams);
                    dragImageView = iv;

                    // Stops parent containers from taking over the gesture; returning true routes
                    // the rest of it to onTouchEvent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Without an overlay no drag is active, and touches behave as in a plain list.
        if (dragImageView == null) {
            return super.onTouchEvent(ev);
        }
        if (startPosition == -1) {
            return super.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: { // 松开了
                removeDragView();
                // fromPosition follows toPosition after every move, so toPosition is the
                // placeholder's index here, and dragItem replaces it. Example: dragging index 1 of
                // [A,B,C,D] to index 3 gives [A,C,D,B].
                int viewPosition = toPosition;
                SettingKlineIndicator.IndicatorItem item = adapter.getIndicatorItem(viewPosition);
                adapter.removeItem(item);
                adapter.addItem(dragItem, viewPosition);

                // Resetting to 0 stops onDraw from scrolling after release.
                autoScrollY = 0;

                dragView.destroyDrawingCache();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int y = (int) ev.getY();
                autoScrollY = y;
                int rawY = (int) ev.getRawY();

                // The clamp affects only hit testing; autoScrollY keeps the raw value so onDraw
                // knows the finger left the list.
                if (y < 0) {
                    y = 0;
                } else if (y > getHeight()) {
                    y = getHeight();
                }

                postInvalidate();

                if (dragImageView != null) {
                    windowParams.alpha = 0.8f;
                    // rawY - touchOffsetY keeps the grab point under the finger, and alpha 0.8
                    // lets the rows underneath show through.
                    windowParams.y = rawY - touchOffsetY;
                    windowManager.updateViewLayout(dragImageView, windowParams);
                }

                // x is fixed at 0, so only vertical position picks the target. A y on a gap or
                // past the last row yields INVALID_POSITION and keeps the previous target.
                int position = pointToPosition(0, y);

                if (position != AdapterView.INVALID_POSITION) {
                    toPosition = position;

                    // Moving up or down, the placeholder is inserted at the target and the rows
                    // in between shift by one.
                    if (toPosition != fromPosition) {
                        // This removes the placeholder from its current index, not the dragged
                        // item, because fromPosition tracks the placeholder.
                        SettingKlineIndicator.IndicatorItem fromItem = adapter.getIndicatorItem(fromPosition);
                        adapter.removeItem(fromItem);
                        adapter.addItem(emptyItem, toPosition);

                        fromPosition = toPosition;
                    }
                }

                break;
            }
            default:
                break;
        }

        return true;
    }

    // 拖动到边缘时自动滚动
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (autoScrollY == 0) {
            return;
        }

        // 如果往下滑超出了底部
        if (autoScrollY == 0 || autoScrollY > 0) {
            // Scrolls only once the finger is at or below the bottom edge; lifting the first
            // visible row by 3 px reveals later rows.
            if (autoScrollY >= getHeight()) {
                setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() - 3);
            }
            return;
        }
        // A negative autoScrollY lowers the first row by 3 px, revealing earlier rows. The step
        // repeats on each draw pass while the finger stays outside.
        setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() + 3);

    }

    /**
     * Removing the window and nulling dragImageView ends the drag for onTouchEvent; the dragged
     * row's background is set to the touming_color resource.
     */
    private void removeDragView() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
            dragView.setBackgroundColor(context.getResources().getColor(R.color.touming_color));
        }
    }
}
