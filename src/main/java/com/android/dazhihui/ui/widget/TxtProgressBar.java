/*
 * Draws a progress bar with a white label at the left and a percentage at the right, both centred
 * vertically over the bar. setPercent stores a fraction, maps it onto the bar's 0–100 progress and
 * asks for a redraw. onDraw then formats that same stored fraction with the percent formatter
 * built in init, which every constructor runs before any drawing.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.android.dazhihui.util.Functions;

import java.text.NumberFormat;

/** 带文字的ProgressBar
 */
public class TxtProgressBar extends ProgressBar {
	/**
	 * Default label until setText replaces it; setText does not invalidate, so a new label appears
	 * on the next redraw.
	 */
	String text = "现金";
	Paint paint;
	Context context;
	NumberFormat percentFormat;
	float percent;
	public TxtProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public TxtProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TxtProgressBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画进度文本
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline is the view height plus the rounded-up font height, halved. For example, a
		// height of 60 and descent minus ascent of 21.5 gives (60 + 22) / 2 = 41.
		canvas.drawText(
				text,
				20,
				(getHeight() + (float) Math.ceil((fm.descent - fm.ascent)))
						/ 2, paint);
		// Right-aligned by subtracting the measured width of the formatted text, so it ends 20 px
		// from the right edge.
		canvas.drawText(
				percentFormat.format(percent),
				getWidth() - paint.measureText(percentFormat.format(percent)) - 20,
				(getHeight() + (float) Math.ceil((fm.descent - fm.ascent)))
						/ 2, paint);
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		int fontSize = 16;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts 16 dp to pixels with rounding; at density 3 this is 16 * 3 + 0.5 = 48.5, which
		// is cast to 48.
		fontSize = (int) (fontSize * dm.density + 0.5f);
		paint.setTextSize(fontSize);
		percentFormat = NumberFormat.getPercentInstance(); // 获取格式化对象
		percentFormat.setMaximumFractionDigits(2);// 百分比的小数位长度
	}
	/**
	 * 传百分数进度
	 * @param percent 百分数小数表示，例如80%表示0.8
	 */
	public void setPercent(float percent){
		this.percent = percent;
		int progress;
		// A nonzero fraction under 1% still shows a one-step sliver (0.005 gives 1), and one just
		// under 100% stays at 99 (0.995 gives 99), so the bar looks full only at exactly 1.
		if (this.percent < 0.01 && this.percent > 0) {
			progress = 1;
		} else if (this.percent > 0.99 && this.percent < 1) {
			progress = 99;
		} else {
			// Every other value, including 0, 1 and anything out of range, is multiplied by 100
			// through the string product and cast to int.
			progress = (int) Functions.multiply("" + this.percent, "100").floatValue();
		}
		setProgress(progress);
		invalidate();
	}
}
