/*
 * Overlays the K-line chart with two draggable handles that mark a start and an end bar index, and
 * shades the bars between them. onDraw reads the container's data model and visible bar count. It
 * places the handles at the last ten visible bars whenever they are missing, and converts the
 * indices into handle rectangles. onTouchEvent works only in the container's STATS display model.
 * It hit-tests those rectangles, maps the finger's x to a bar index, clamps the pair so start
 * stays below end, and reports changes through PhaseStatsChangeListener. Resizing or hiding the
 * view clears the rectangles, so the next draw resets the range. setHolder must be called before
 * touch or draw events reach this view.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class KChartPhaseStatsView extends View {
    private StockVo stockVo;
    /**
     * startIndex and endIndex count bars from the left edge of the visible window, not from the
     * start of the full data.
     */
    private int startIndex;
    private int endIndex;
    private Rect startHandle;
    private Rect endHandle;
    /**
     * Points at startHandle or endHandle while that one is dragged, and is null otherwise.
     */
    private Rect activeHandle;

    private int touchX;
    private int touchY;
    private int touchSlop;
    private KChartContainer container;
    private PhaseStatsChangeListener listener;
    protected Paint paint;

    private Bitmap moveBitmap;
    private int lineColor;
    private int fillColor;

    private int bottomOffset;
    /**
     * bottomOffset starts equal to this base value and is added to the bottom margin in onDraw.
     */
    private int baseBottomOffset;
    private int expandedOffset;
    private int handleSize;
    private int averageViewHeight;

    public KChartPhaseStatsView(Context context) {
        super(context);
        init();
    }

    public KChartPhaseStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KChartPhaseStatsView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(1);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0F);
        averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        baseBottomOffset = getResources().getDimensionPixelSize(R.dimen.dip5);
        touchSlop = getResources().getDimensionPixelSize(R.dimen.dip5);
        bottomOffset = baseBottomOffset;
        expandedOffset = getResources().getDimensionPixelSize(R.dimen.dip10);
        handleSize = getResources().getDimensionPixelSize(R.dimen.dip20);
        setBackgroundColor(Color.TRANSPARENT);
        setTheme(AppConfig2.getInstance().lookFace);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // container is dereferenced without a null check, so setHolder must come before touches
        // arrive.
        if (container.getDisplayModel() != KChartContainer.DisplayModel.STATS) {
            return super.onTouchEvent(event);
        }
        int act = event.getAction();
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        switch (act & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int x = touchX;
                int y = touchY;
                // The start handle's hit area reaches touchSlop beyond its left, top and bottom
                // edges, and the end handle's beyond its right, top and bottom edges. The start
                // handle is tested first, so it wins where the two overlap.
                if (startHandle != null && x > startHandle.left - touchSlop
                        && x < startHandle.right && y > startHandle.top - touchSlop
                        && y < startHandle.bottom + touchSlop) {
                    activeHandle = startHandle;
                } else {
                    x = touchX;
                    y = touchY;
                    if (endHandle != null && x > endHandle.left
                            && x < endHandle.right + touchSlop && y > endHandle.top - touchSlop
                            && y < endHandle.bottom + touchSlop) {
                        activeHandle = endHandle;
                    } else {
                        activeHandle = null;
                    }
                }
                if (activeHandle != null) {
                    // Keeps the parent from taking over the gesture while a handle is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Falls through so a grabbed handle follows the touch point at once
            case MotionEvent.ACTION_MOVE:
                if (activeHandle == null) {
                    break;
                }
                x = touchX;
                y = touchY;
                // Converts x to a bar index. For example, paddingLeft=10, bar width 8 and x=90
                // give index 10.
                int index = (x - getPaddingLeft()) / container.getKLineWidth();
                boolean indexChanged = false;
                if (activeHandle == startHandle) {
                    int oldIndex = startIndex;
                    // The start stays at least one bar before the end and never below 0.
                    if (index < endIndex) {
                        startIndex = index;
                    } else {
                        startIndex = endIndex - 1;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    if (oldIndex != startIndex) {
                        indexChanged = true;
                    }
                } else if (activeHandle == endHandle) {
                    int oldIndex = endIndex;
                    // The end stays at least one bar after the start. It is capped at the last
                    // visible bar: with 60 visible bars and 100 data bars maxIndex is 59, and with
                    // 30 data bars it is 29. stockVo here is the one fetched by the last onDraw.
                    if (index > startIndex) {
                        endIndex = index;
                    } else {
                        endIndex = startIndex + 1;
                    }
                    int displayKLineSize = container.visibleCount;
                    int maxIndex = stockVo.getKData().length;
                    if (maxIndex > displayKLineSize) {
                        maxIndex = displayKLineSize - 1;
                    } else {
                        maxIndex--;
                    }
                    if (endIndex > maxIndex) {
                        endIndex = maxIndex;
                    }
                    if (oldIndex != endIndex) {
                        indexChanged = true;
                    }
                }
                // The listener hears only real index changes, not every move event.
                if (indexChanged && listener != null) {
                    listener.onRangeChanged(startIndex, endIndex);
                }
                // Only the vertical position follows the finger directly; onDraw recomputes left
                // and right from the index.
                activeHandle.top = y - handleSize / 2;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activeHandle = null;
                break;
            default:
                break;
        }
        return true;
    }

    public final void setTheme(LookFace look) {
        if (look == LookFace.BLACK) {
            lineColor = -1;
            fillColor = 0x19FFFFFF;
            // The bitmap is decoded again on each theme change; onDraw stretches it into the
            // handle rectangles.
            moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phasestats_move_black);
        } else {
            lineColor = 0xFF70B7E8;
            fillColor = 0x1970B7E8;
            moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phasestats_move_white);
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the handles makes the next onDraw rebuild them at the default range for the new
        // size.
        startHandle = null;
        endHandle = null;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            this.startHandle = null;
            this.endHandle = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (container == null) {
            return;
        }
        stockVo = container.getDataModel();
        if (stockVo == null) {
            return;
        }
        int[][] kDatas = stockVo.getKData();
        // A range needs at least two bars.
        if (kDatas == null || kDatas.length <= 1) {
            return;
        }
        canvas.save();
        int left = getPaddingLeft();
        getPaddingRight();
        // top skips the average view band above the chart. When chart padding is enabled, both
        // margins grow by expandedOffset.
        int top = averageViewHeight + getPaddingTop();
        int bottom = getPaddingBottom() + bottomOffset;
        if (AppSettings.getInstance().isChartPaddingEnabled()) {
            top = averageViewHeight + getPaddingTop() + expandedOffset;
            bottom = getPaddingBottom() + bottomOffset + expandedOffset;
        }
        paint.setStyle(Paint.Style.FILL);
        int displayKLineSize = container.visibleCount;
        int maxIndex = stockVo.getKData().length;
        // This local is the last visible bar index and becomes the default end; it shadows the
        // field.
        int endIndex;
        if (maxIndex > displayKLineSize) {
            endIndex = displayKLineSize - 1;
        } else {
            endIndex = maxIndex - 1;
        }
        int kw = container.getKLineWidth();
        if (startHandle == null || endHandle == null) {
            if (startHandle == null) {
                // The default range covers the last ten visible bars. For example, an end of 59
                // gives a start of 50, clamped to 0 when fewer bars exist.
                startIndex = endIndex - 9;
                if (startIndex < 0) {
                    startIndex = 0;
                }
                startHandle = new Rect();
                // A new handle starts vertically centered between top and the view's bottom edge.
                startHandle.top = (getHeight() + top) / 2 - handleSize / 2;
            }
            if (endHandle == null) {
                this.endIndex = endIndex;
                endHandle = new Rect();
                endHandle.top = (getHeight() + top) / 2 - handleSize / 2;
            }
            // The listener is told about the default range as soon as it is created.
            if (listener != null) {
                listener.onRangeChanged(startIndex, this.endIndex);
            }
        }
        // Clamp the handles vertically so they stay inside the chart area
        if (startHandle.top < top) {
            startHandle.top = top;
        } else if (startHandle.top > (getHeight() - bottom - handleSize)) {
            startHandle.top = getHeight() - bottom - handleSize;
        }
        if (endHandle.top < top) {
            endHandle.top = top;
        } else if (endHandle.top > (getHeight() - bottom - handleSize)) {
            endHandle.top = getHeight() - bottom - handleSize;
        }

        startHandle.bottom = startHandle.top + handleSize;
        // Centers the handle on its bar: index * kw + left + kw / 2 - handleSize / 2. For example,
        // index 50, kw=8, left=10 and handleSize=20 give a center of 414 and a left edge of 404.
        startHandle.left = startIndex * kw + left - handleSize / 2 + kw / 2;
        startHandle.right = startHandle.left + handleSize;
        endHandle.bottom = endHandle.top + handleSize;
        endHandle.left = this.endIndex * kw + left - handleSize / 2 + kw / 2;
        endHandle.right = endHandle.left + handleSize;
        paint.setColor(lineColor);
        // Vertical lines run through both handle centers. The translucent rectangle between them
        // marks the selected bars.
        canvas.drawLine(startHandle.left + handleSize / 2, top,
                startHandle.left + handleSize / 2, getHeight() - bottom, paint);
        canvas.drawLine(endHandle.left + handleSize / 2, top, endHandle.left
                + handleSize / 2, getHeight() - bottom, paint);
        paint.setColor(fillColor);
        canvas.drawRect(startHandle.left + handleSize / 2, top,
                endHandle.left + handleSize / 2, getHeight() - bottom, paint);
        paint.setColor(lineColor);
        canvas.drawBitmap(moveBitmap, null, startHandle, paint);
        canvas.drawBitmap(moveBitmap, null, endHandle, paint);
        canvas.restore();
    }

    public void setHolder(KChartContainer container) {
        this.container = container;
    }

    /**
     * Sets how much height at the top is reserved above the handle area.
     */
    public void setAverageViewHeight(int averageViewHeight) {
        this.averageViewHeight = averageViewHeight;
    }

    public void setOnPhaseStatsChangeListener(PhaseStatsChangeListener listener) {
        this.listener = listener;
    }

    interface PhaseStatsChangeListener {
        void onRangeChanged(int startIndex, int endIndex);
    }

}
