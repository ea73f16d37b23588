/*
 * Draws a table header row: headers and widths are parallel arrays, with column i's title centred
 * in a slot widths[i] pixels wide, laid left to right. onMeasure takes the sum of the widths as
 * the view width and a fixed 40dip height, ignoring the parent's measure specs. setWidths requests
 * layout and a redraw, while setHeaders only stores the array, so headers set after widths appear
 * on the next redraw.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

/**
 * 表格表头，按每列宽度居中绘制各列标题，上下各画一条分隔线
 * 
 */
public class TableHeaderView extends View {
	private Paint paint = new Paint();
	private String[] headers;
	private int[] widths;
	private int headerBgColor, headerTextColor;
	private int textSize;

	public TableHeaderView(Context context) {
		super(context);
		init();
	}

	public TableHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.textSize = getResources().getDimensionPixelSize(
				R.dimen.font16);
		this.headerBgColor = getResources().getColor(
				R.color.captial_analysis_jymx_deliver_bg);
		this.headerTextColor = getResources().getColor(R.color.captial_stock_black);
	}

	public int getTextSize(){
		return textSize;
	}

	/**
	 * 传入表头字串
	 * 
	 * @param headers
	 */
	public void setHeaders(String[] headers) {
		this.headers = headers;
	}

	/**
	 * 设置每一个表头占的宽度
	 * 
	 * @param widths
	 */
	public void setWidths(int[] widths) {
		this.widths = widths;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Either array missing or empty leaves the view blank; widths must have at least as many
		// entries as headers, since each header indexes widths[i].
		if (headers == null || headers.length == 0) {
			return;
		}
		if (widths == null || widths.length == 0) {
			return;
		}
		int allWidth = 0;
		for (int i = 0; i < widths.length; i++) {
			allWidth += widths[i];
		}
		paint.setColor(this.headerBgColor);
		paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dip1));
		canvas.drawLine(0, 0, allWidth, 0, paint);
		int currentWidth = 0;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(headerTextColor);
		paint.setTextSize(textSize);
		for (int i = 0; i < headers.length; i++) {
			String header = headers[i];
			int contentHeight = DrawUtils.measureTextHeightWithSize(header,
					textSize);
			// For widths {100, 80, 120} the title centres fall at x = 50, 140 and 240, and both
			// divider lines span 300 pixels.
			canvas.drawText(header, currentWidth + widths[i] / 2, getHeight() / 2 + contentHeight / 2, paint);
			currentWidth += widths[i];
		}
		paint.setColor(headerBgColor);
		paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dip1));
		// The bottom line sits one pixel above the view's lower edge so it is drawn inside the
		// view.
		canvas.drawLine(0, getHeight() - 1, allWidth, getHeight() - 1, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int allWidth = 0;
		if (widths != null) {
			for (int i = 0; i < widths.length; i++) {
				allWidth += widths[i];
			}
		}
		setMeasuredDimension(allWidth, getResources().getDimensionPixelOffset(R.dimen.dip40));
	}

}
