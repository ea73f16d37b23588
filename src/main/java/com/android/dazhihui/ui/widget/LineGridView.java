/*
 * Grid view that grows to the height of all its rows and draws divider lines between cells after
 * the children are drawn. Each cell gets a right line, a bottom line or both, depending on its
 * column and row. Empty slots in a partial last row get vertical lines, so the column lines
 * continue across the whole last row.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.dazhihui.R;

public class LineGridView extends GridView {
	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size lets the grid take as much height as its rows
		// need. The shift keeps that size within the bits MeasureSpec leaves for the size.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View firstChild = getChildAt(0);
		if (firstChild == null)
			return;
		// The column count is inferred from the first visible cell's width, so every cell is taken
		// to be equally wide.
		int numColumn = getWidth() / firstChild.getWidth();
		int childCount = this.getChildCount();
		Paint paint;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getContext().getResources().getColor(R.color.color_80eeeeee));
		paint.setStrokeWidth(2);
		int index = 0;
		while (index < childCount) {
			View cellView = getChildAt(index);
			// From here index is 1-based. Cells in the last column get only a bottom line, cells
			// in a partial last row get only a right line, and the rest get both. Example with 3
			// columns and 7 cells: cells 3 and 6 get a bottom line only, cell 7 a right line only,
			// and cells 1, 2, 4 and 5 get both.
			index++;
			if (index % numColumn == 0) {
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(),
						paint);
			} else if (index > childCount - childCount % numColumn) {
				canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(),
						paint);
			} else {
				canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(),
						paint);
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(),
						paint);
			}
		}
		// 如果是最后一行，则补齐一下
		if (childCount % numColumn != 0) {
			// With 7 cells in 3 columns this draws 2 lines: one at the last cell's right edge and
			// one a cell width further.
			for (index = 0; index < numColumn - childCount % numColumn; index++) {
				View lastChild = this.getChildAt(childCount - 1);
				canvas.drawLine(lastChild.getRight() + lastChild.getWidth() * index, lastChild.getTop(),
						lastChild.getRight() + lastChild.getWidth() * index, lastChild.getBottom(), paint);
			}
		}
	}
}
