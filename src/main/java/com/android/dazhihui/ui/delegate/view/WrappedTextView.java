/*
 * Splits a string into lines that fit the screen width and draws them in black, one below another.
 * The constructor wraps the text, then sizes the view to the screen width and to twice the text
 * size per line, plus 5 pixels. onDraw paints each line through the shared text paint of
 * DrawUtils.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.widget.HitRect;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

public final class WrappedTextView extends View {
	private ArrayList<String> lines = new ArrayList<String>();
	private HitRect bounds;
	private int topOffset = 0;
	private int textSize = 20;

	public WrappedTextView(Context context, String text) {
		super(context);
		setText(text);
		// The text size is one sixteenth of the screen width and is set after setText, but before
		// the height below uses it; for a 720 px screen it is 45, so three lines reserve 270 px
		// and the layout height becomes 275.
		textSize = AppConfig2.getInstance().screenWidth / 16;
		bounds = new HitRect();
		HitRect rect = new HitRect(0, 0, AppConfig2.getInstance().screenWidth,
				(int) (this.lines.size() * this.textSize * 2.0F));
		bounds.width = rect.width;
		bounds.height = rect.height;
		bounds.x = rect.x;
		bounds.y = rect.y;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.height = bounds.height + 5;
		lp.width = bounds.width;
		setLayoutParams(lp);
		topOffset = 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// DrawUtils.textPaint is a static field, so its size and style are set again on every
		// draw.
		textSize = AppConfig2.getInstance().screenWidth / 16;
		DrawUtils.textPaint.setTextSize(this.textSize);
		DrawUtils.textPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < lines.size(); i++) {
			// Baselines step by one text size from a 5 px inset, while the constructor reserves
			// two text sizes per line.
			DrawUtils.drawBlackText(this.lines.get(i),
					this.bounds.x + 5, this.bounds.y + 5 + i * this.textSize,
					Paint.Align.LEFT, canvas);
		}
	}

	public void setText(String text) {
		// Only the constructor sets the layout size, so a later setText redraws inside the height
		// reserved for the first text.
		lines.clear();
		lines = DrawUtils.wrapText(text, AppConfig2.getInstance().screenWidth - 10,
				AppConfig2.getInstance().screenWidth - 10);
		invalidate();
	}
}
