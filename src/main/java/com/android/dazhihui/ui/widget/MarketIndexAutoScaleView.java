/*
 * Draws a market index as three left-aligned lines: the name, the bold price, and the bold change
 * followed by the change percent. Each line starts at its configured size and shrinks one pixel at
 * a time until it fits the view width. The measured height and row positions come only from the
 * configured sizes and gaps, so shrinking never moves a row.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class MarketIndexAutoScaleView extends View {

	/**
	 * 上下间隙
	 */
	private int topGap;
	/**
	 * 行间距
	 */
	private int lineGap;

	private Paint paint;

	public String name = "--";
	public String price = "--";
	public String change = "--";
	public String changePercent = "--";

	private String seperator = "  ";
	private int nameColor;
	private int priceColor;

	private int nameTextSize;
	private int priceTextSize;
	private int changeTextSize;

	/**
	 * Holds the top of the current row rather than a baseline. Text is drawn at this value minus
	 * the ascent.
	 */
	private int baselineY;
	
	private int currentTextSize;

	public MarketIndexAutoScaleView(Context context) {
		super(context);
		init();
	}

	public MarketIndexAutoScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarketIndexAutoScaleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public MarketIndexAutoScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		
		topGap = getResources().getDimensionPixelOffset(R.dimen.dip5);
		lineGap = getResources().getDimensionPixelOffset(R.dimen.dip1);
		nameTextSize = getResources().getDimensionPixelSize(R.dimen.dip14);
		priceTextSize = getResources().getDimensionPixelSize(R.dimen.dip21);
		changeTextSize = getResources().getDimensionPixelSize(R.dimen.dip13);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height spec is ignored. Height is the two gaps plus the three configured text sizes,
		// one full size per row.
		setMeasuredDimension(getMeasuredWidth(),
				topGap + nameTextSize
						+ priceTextSize + lineGap + changeTextSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();

		currentTextSize = nameTextSize;
		paint.setFakeBoldText(false);
		paint.setTextSize(currentTextSize);
		paint.setColor(nameColor);
		while(paint.measureText(name) > width) {
			currentTextSize--;
			paint.setTextSize(currentTextSize);
		}
		// Drawing at minus the ascent places the top of the glyphs at the row's top.
		canvas.drawText(name, 0, -paint.ascent(), paint);
		// The next row is placed from the configured size, not the shrunk one.
		baselineY = nameTextSize;

		paint.setColor(priceColor);
		baselineY += topGap;
		paint.setFakeBoldText(true);
		currentTextSize = priceTextSize;
		paint.setTextSize(currentTextSize);
		while(paint.measureText(price) > width) {
			currentTextSize--;
			paint.setTextSize(currentTextSize);
		}
		canvas.drawText(price, 0, baselineY - paint.ascent(), paint);
		baselineY += priceTextSize;

		baselineY += lineGap;
		paint.setFakeBoldText(true);
		currentTextSize = changeTextSize;
		paint.setTextSize(currentTextSize);
		// The change line is measured as a whole and drawn in two parts with the same paint. It
		// keeps priceColor because the color is not set again.
		while(paint.measureText(change + seperator + changePercent) > width) {
			currentTextSize--;
			paint.setTextSize(currentTextSize);
		}
		canvas.drawText(change + seperator, 0, baselineY - paint.ascent(),
				paint);

		float partWidth = paint.measureText(change + seperator);
		canvas.drawText(changePercent, partWidth,
				baselineY - paint.ascent(), paint);
	}

	/**
	 * The setters post an invalidate, which also works off the UI thread. Writing the public text
	 * fields directly triggers no redraw.
	 */
	public void setName(String name) {
		this.name = name;
		postInvalidate();
	}

	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
		postInvalidate();
	}

	public void setPriceColor(int priceColor) {
		this.priceColor = priceColor;
		postInvalidate();
	}
}
