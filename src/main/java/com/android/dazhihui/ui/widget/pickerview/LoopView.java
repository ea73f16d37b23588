/*
 * Draws a vertical text wheel and turns finger drags into a new selected index. A drag adds to
 * offset, which shifts every drawn row. Whole items dragged past are folded into selectedIndex at
 * once, and on lift the remainder is rounded to the nearest item and cleared. The listener hears
 * the index whenever setCurrentItem accepts one, including from setList and setListener, and on
 * every lift, even when the index did not change.
 */
package com.android.dazhihui.ui.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the item in the middle is the selected one. Dragging turns the wheel;
 * when the finger lifts it comes to rest on the nearest item and tells the listener its index, as
 * do setting the listener, the list or the item.
 * With {@link #loopEnabled} the last item is followed by the first again.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    /** The list wraps around. */
    public boolean loopEnabled = true;

    private final List<String> items = new ArrayList<String>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private OnItemSelectedListener listener;
    private int selectedIndex;
    /** Offset of the wheel from the selected item, in pixels (drag in progress). */
    private float offset;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(0xFFAFAFAF);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF313131);
        centerPaint.setTextSize(18 * density);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD5D5D5);
    }

    public void setList(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The old index is kept while it still fits, otherwise it moves to the last item; an empty
        // list leaves 0, and setCurrentItem then does nothing.
        if (selectedIndex >= items.size()) {
            selectedIndex = Math.max(0, items.size() - 1);
        }
        setCurrentItem(selectedIndex);
    }

    public void setCurrentItem(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            offset = 0;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    public int getSelectedItem() {
        return selectedIndex;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        setCurrentItem(selectedIndex);
    }

    /**
     * Row height is 2.2 times the centre text size: 18 dp gives 39.6 dp rows, so seven rows make a
     * wheel about 277 dp tall.
     */
    private float itemHeight() {
        return centerPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // One extra row is drawn beyond each visible edge (rows -4 to 4), so rows slide in during
        // a drag.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selectedIndex + i;
            if (loopEnabled) {
                // This wraps into 0..size-1 for negative values too: index -1 among five items
                // gives ((-1 % 5) + 5) % 5 = 4.
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * h + offset;
            // Whichever row lies within half a row of the centre gets the larger dark paint, so
            // the highlight moves with the drag.
            Paint paint = Math.abs(y - centerY) < h / 2 ? centerPaint : textPaint;
            // Subtracting half of descent plus ascent centres the glyphs vertically on y, instead
            // of using y as the baseline.
            canvas.drawText(items.get(index), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                settleWhole(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settleWhole(true);
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the selection by the whole items the wheel was dragged (all of it when rounding). */
    private void settleWhole(boolean round) {
        float h = itemHeight();
        // While moving, truncation changes the selection only after a full row, which keeps offset
        // between -h and h. On lift, rounding picks the nearest row: with h 40 and offset 25 it
        // takes one step.
        int steps = (int) (round ? Math.round(offset / h) : offset / h);
        if (steps == 0) {
            return;
        }
        // A positive offset means the wheel was dragged down, which brings earlier items to the
        // centre, hence the minus. Without looping, the index is clamped to the ends.
        int index = selectedIndex - steps;
        if (loopEnabled) {
            index = ((index % items.size()) + items.size()) % items.size();
        } else {
            index = Math.max(0, Math.min(items.size() - 1, index));
        }
        selectedIndex = index;
        offset -= steps * h;
    }
}
