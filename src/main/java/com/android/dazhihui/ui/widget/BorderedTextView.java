/*
 * Text view that draws an outline in a configurable color over its normal text; the color comes
 * from the borderColor attribute and defaults to black.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.dazhihui.R;

public class BorderedTextView extends TextView {

	private int borderColor;

	public BorderedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderedTextViewStyle);
		this.borderColor = array.getColor(R.styleable.BorderedTextViewStyle_borderColor, Color.BLACK);
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(borderColor);
		// The right and bottom edges sit at width - 1 and height - 1 so they land on the last
		// pixel inside the view; a 100×40 view gets its right edge at x 99.
		canvas.drawLine(0, 0, this.getWidth(), 0, paint);
		canvas.drawLine(0, 0, 0, this.getHeight() - 1, paint);
		canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, paint);
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, paint);
	}
}
