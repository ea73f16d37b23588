/*
 * Lays the table out as fixed-height rows: one header row, then as many rows as the longer list,
 * each list in its own half of the width. Setting either list remeasures and redraws, since the
 * height depends on the row count. Touch handling turns y into a row index and x into a half using
 * the same row height as drawing, so taps line up with drawn rows.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

import java.util.Vector;

/**
 * An index's contribution table: the stocks that push it up most on the left (max) and down most on
 * the right (min), each row with name, rise and points; a tapped row names its stock to the listener.
 */
public class ContributeView extends View {

    /** Hears a tap on a stock of the table. */
    public interface OnStockClickListener {
        void onStockClick(String name, String code);
    }

    /**
     * Index 1 heads the left, rising half and index 2 the right, falling half; 0 and 3 head both
     * halves.
     */
    private static final String[] HEADERS = {"名称", "涨幅", "跌幅", "点数"};
    public int textColor = 0xFFFFFFFF;
    public int bgColor = 0xFF41454E;
    public int lineColor = 0xFF676A73;
    public int stockNameColor = 0xFFDDDDDD;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 32 dp per row, fixed at construction; measuring, drawing and touch all divide the view by
     * it.
     */
    private final int rowHeight;
    private Vector<ContributeItem> maxContrs;
    private Vector<ContributeItem> minContrs;
    private OnStockClickListener stockClickListener;

    public ContributeView(Context context) {
        this(context, null);
    }

    public ContributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        rowHeight = (int) (32 * density);
    }

    public void setOnClickListener(OnStockClickListener listener) {
        stockClickListener = listener;
    }

    public void setMaxContrs(Vector<ContributeItem> items) {
        maxContrs = items;
        requestLayout();
        invalidate();
    }

    public void setMinContrs(Vector<ContributeItem> items) {
        minContrs = items;
        requestLayout();
        invalidate();
    }

    private static int size(Vector<ContributeItem> items) {
        return items == null ? 0 : items.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header plus the longer list: 5 and 3 items give 6 rows, 192 px at density 1; with no
        // lists the view is one header row tall.
        int rows = 1 + Math.max(size(maxContrs), size(minContrs));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int half = width / 2;
        // Offset of text inside a row, half the space the text leaves: (32 - 14) / 2 = 9 px at
        // density 1.
        int pad = (int) ((rowHeight - paint.getTextSize()) / 2);
        canvas.drawColor(bgColor);
        paint.setColor(textColor);
        DrawUtils.drawTextWithPaint(HEADERS[0], 4, pad, Paint.Align.LEFT, canvas, paint);
        DrawUtils.drawTextWithPaint(HEADERS[1], half / 2, pad, Paint.Align.LEFT, canvas, paint);
        DrawUtils.drawTextWithPaint(HEADERS[3], half - 4, pad, Paint.Align.RIGHT, canvas, paint);
        DrawUtils.drawTextWithPaint(HEADERS[0], half + 4, pad, Paint.Align.LEFT, canvas, paint);
        DrawUtils.drawTextWithPaint(HEADERS[2], half + half / 2, pad, Paint.Align.LEFT, canvas, paint);
        DrawUtils.drawTextWithPaint(HEADERS[3], width - 4, pad, Paint.Align.RIGHT, canvas, paint);
        // The left half takes the positive sign colour, the right the negative one; the divider
        // comes last so it lies over both.
        drawColumn(canvas, maxContrs, 0, half, PriceFormatter.getSignColor(1));
        drawColumn(canvas, minContrs, half, half, PriceFormatter.getSignColor(-1));
        paint.setColor(lineColor);
        canvas.drawLine(half, 0, half, getHeight(), paint);
    }

    private void drawColumn(Canvas canvas, Vector<ContributeItem> items, int left, int width, int riseColor) {
        int pad = (int) ((rowHeight - paint.getTextSize()) / 2);
        for (int i = 0; i < size(items); i++) {
            ContributeItem item = items.get(i);
            // Row i sits below the header, at (i + 1) row heights, with its separator at the row's
            // top.
            int top = (i + 1) * rowHeight;
            paint.setColor(lineColor);
            canvas.drawLine(left, top, left + width, top, paint);
            String name = item.getName();
            // Names longer than four characters are cut to four and marked with "*".
            if (name != null && name.length() > 4) {
                name = name.substring(0, 4) + "*";
            }
            paint.setColor(stockNameColor);
            DrawUtils.drawTextWithPaint(name, left + 4, top + pad, Paint.Align.LEFT, canvas, paint);
            paint.setColor(riseColor);
            DrawUtils.drawTextWithPaint(item.getRise(), left + width / 2, top + pad, Paint.Align.LEFT, canvas, paint);
            DrawUtils.drawTextWithPaint(item.getPoint(), left + width - 4, top + pad, Paint.Align.RIGHT, canvas, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN lets the view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && stockClickListener != null) {
            // The header maps to -1 and is ignored: with 32 px rows, y = 70 gives 2 - 1 = 1, the
            // second stock.
            int row = (int) (event.getY() / rowHeight) - 1;
            // A tap at exactly width / 2 goes to the right half, the same split the drawing uses.
            Vector<ContributeItem> items = event.getX() < getWidth() / 2 ? maxContrs : minContrs;
            // Rows past the chosen list's end, or a null list, fall through to default handling.
            if (row >= 0 && row < size(items)) {
                stockClickListener.onStockClick(items.get(row).getName(), items.get(row).getCode());
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
