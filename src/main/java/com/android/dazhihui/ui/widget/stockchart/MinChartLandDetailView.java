/*
 * Draws a row of labels supplied by the caller, left to right from the left edge, each in its own
 * color and separated by a fixed gap. Nothing is drawn until setLabelsAndColors has given both
 * arrays.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class MinChartLandDetailView extends View {
	private Paint paint;
	private Rect textBounds = new Rect();
	private int textSize;
	private int gap;
	private String[] labels;
	private int[] colors;

	public MinChartLandDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MinChartLandDetailView(Context context) {
		super(context);
		init();
	}

	public MinChartLandDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textSize = getResources().getDimensionPixelSize(R.dimen.font14);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		gap = getResources().getDimensionPixelSize(R.dimen.dip10);
	}

	/**
	 * Only stores the size; onDraw applies it to the paint on each draw.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();
	}

	/**
	 * colors needs at least as many entries as labels, because onDraw indexes it by label
	 * position.
	 */
	public final void setLabelsAndColors(String[] labels, int[] colors) {
		this.labels = labels;
		this.colors = colors;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();

		if(labels == null || colors == null)return;

		// Centers one line of text vertically.
		int h = height - textSize;
		h = h / 2;

		paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		FontMetrics metrics = paint.getFontMetrics();
		int oy = (int) metrics.ascent;

		int x = 0;
		int y = 0;
		for (int i = 0; i < labels.length; i++) {
			// Y位置
			y = h;

			// 定义颜色
			paint.setColor(colors[i]);

			canvas.drawText(labels[i], x, y - oy, paint);

			paint.getTextBounds(labels[i], 0, labels[i].length(), textBounds);
			// Each label starts where the previous one's measured width plus gap ends.
			x += (textBounds.width() + gap);
		}
	}
}
