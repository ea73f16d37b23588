package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * Grid of menu / index cells that measures to the height of all its rows (it sits in list headers
 * and pager pages) and draws thin divider lines between the cells in the theme's colour, unless
 * setNotDrawDivider(true) was called.
 */
public class CustomGridView extends GridView {
	private static final int LINE_BLACK = 0xFF2A2D34;
	private static final int LINE_WHITE = 0xFFE8E8E8;

	private final Paint linePaint = new Paint();
	private boolean notDrawDivider = false;

	public CustomGridView(Context context) {
		this(context, null);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		changeLookFace(AppConfig2.getInstance().lookFace);
	}

	public void setNotDrawDivider(boolean notDrawDivider) {
		this.notDrawDivider = notDrawDivider;
		invalidate();
	}

	public void changeLookFace(LookFace lookFace) {
		linePaint.setColor(lookFace == LookFace.BLACK ? LINE_BLACK : LINE_WHITE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (notDrawDivider) {
			return;
		}
		int columns = getNumColumns();
		int count = getChildCount();
		if (columns <= 0 || count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View cell = getChildAt(i);
			// a right line for every cell that is not last in its row, a bottom line for every cell above the last row
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
			}
			if (i < count - ((count - 1) % columns + 1)) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
			}
		}
	}
}
