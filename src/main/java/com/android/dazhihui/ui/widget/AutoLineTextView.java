/*
 * Draws text wrapped onto several lines, with an optional suffix drawn in its own paint at the
 * right edge of the last line. The setters cache the measured widths of the text and the suffix
 * and request layout. onMeasure uses those widths to choose a line count, splits the text into the
 * lines array and sizes the view from the line heights; onDraw then paints that array. The lines
 * array is assigned only in onMeasure, so drawing depends on a measure pass having run first.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class AutoLineTextView extends View {

	private String text = "";
	// 后缀
	private String suffix = "";
	private TextPaint textPaint = new TextPaint();
	// 后缀画笔
	private TextPaint suffixPaint = new TextPaint();
	private String[] lines;
	/**
	 * When true, onDraw strokes a rectangle the width of the whole unwrapped text around each
	 * drawn line, and two pixels are added to the measured height.
	 */
	public boolean showBorder = false;
	/**
	 * A positive value forces exactly this many lines and skips both the single-line shortcut and
	 * the maxLines cap; zero or less lets onMeasure compute the count.
	 */
	public int fixedLines = 0;
	// 两行文字间的边距
	public int lineSpacing = 10;
	/**
	 * Caps the computed line count when positive; zero means no cap. It has no effect when
	 * fixedLines is positive.
	 */
	public int maxLines = 0;

	/**
	 * Width of the full text in textPaint, refreshed by setText and setTextSize; it feeds the
	 * preferred width and the border rectangle.
	 */
	private float textWidth;
	private float suffixWidth;
	// 后缀和文本的间隔
	private int suffixGap = 0;

	public AutoLineTextView(Context context) {
		super(context);
		initPaints();
	}

	public AutoLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public AutoLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		textPaint.setAntiAlias(true);
		suffixPaint.setAntiAlias(true);
		// Replaces the field's initial value of 10 with a dimension resource, so that default only
		// holds until a constructor runs.
		lineSpacing = getResources().getDimensionPixelSize(R.dimen.dip3);
	}

	public void setText(String text) {
		this.text = text;
		// Measured here because onMeasure reads this cached width instead of measuring the text
		// itself; setTextSize re-measures for the same reason.
		this.textWidth = textPaint.measureText(this.text);
		requestLayout();
	}

	public void setTextColor(int color) {
		this.textPaint.setColor(color);
		invalidate();
	}

	public void setTextSize(float size) {
		this.textPaint.setTextSize(size);
		this.textWidth = textPaint.measureText(text);
		requestLayout();
	}

	public final void setSuffix(String suffix, float textSize, int textColor) {
		if (this.suffixPaint == null) {
			this.suffixPaint = new TextPaint();
		}
		this.suffixPaint.setColor(textColor);
		this.suffixPaint.setTextSize(textSize);

		this.suffix = suffix;
		this.suffixWidth = suffixPaint.measureText(this.suffix);
		// An empty suffix measures zero, so no gap is reserved; any other suffix gets 30 px
		// between it and the text.
		if (this.suffixWidth == 0) {
			this.suffixGap = 0;
		} else {
			this.suffixGap = 30;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred width fits everything on one line: text 200, suffix 40, gap 30 and padding
		// 10 + 10 give 290.
		int prefferedWidth = (int) Math.ceil(Math.max(textWidth + suffixWidth + this.suffixGap
				+ getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()));
		int measuredWidth = resolveMeasuredSize(prefferedWidth, widthMeasureSpec);
		float actualWidth = Math.max(0, measuredWidth - getPaddingLeft() - getPaddingRight());
		int numLines = fixedLines;

		if (numLines <= 0) {
			// The content width divided by the available width, rounded up: 270 of content in 100
			// px of space gives 3 lines.
			numLines = (int) Math.ceil((textWidth + suffixWidth + this.suffixGap) / actualWidth);
			if (numLines == 1) {
				// we can render on one line
				lines = new String[] { text };
				int prefferedHeight = computeHeight(lines.length) + getPaddingTop()
						+ getPaddingBottom();
				if (this.showBorder) {
					prefferedHeight += 2;
				}
				int measuredHeight = resolveMeasuredSize(
						Math.max(prefferedHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
				setMeasuredDimension(measuredWidth, measuredHeight);
				return;
			} else if (maxLines > 0 && numLines > maxLines) {
				numLines = maxLines;
			}
		}

		lines = new String[numLines];

		// end grows one character at a time. When start..end no longer fits the current line, end
		// steps back one character, that slice is stored and the next line starts there.
		int length = text.length();
		int start = 0;
		int end = 1;
		int line = 0;
		while (start < length) {
			if (line == numLines) {
				break;
			}

			float curLineWidth;
			// The last allowed line reserves room for the suffix, its gap and an ellipsis; earlier
			// lines get the full width.
			if (line == numLines - 1) {
				curLineWidth = actualWidth - this.suffixWidth - this.suffixGap
						- textPaint.measureText("...");
			} else {
				curLineWidth = actualWidth;
			}

			if (textPaint.measureText(text, start, end) > curLineWidth) {
				end--;
				lines[line] = (String) text.subSequence(start, end);
				// Only a slice cut on the final slot gets the ellipsis. Text that ends within the
				// last line takes the branch below and gets none.
				if (line == numLines - 1) {
					lines[line] += "...";
				}
				line++;
				start = end;
			}

			// At the end of the text the remainder becomes the current line. Any unused trailing
			// slots stay null, and onDraw skips them.
			if (end == length) {
				// this is the last line--cram the rest of the string in here!
				lines[line] = (String) text.subSequence(start, end);
				break;
			} else {
				end++;
			}
		}

		int prefferedHeight = computeHeight(lines.length) + getPaddingTop() + getPaddingBottom();
		if (this.showBorder) {
			prefferedHeight += 2;
		}
		int measuredHeight = resolveMeasuredSize(
				Math.max(prefferedHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Height of n lines is n text heights plus n - 1 spacings: with a text height of 20 and
	 * spacing of 3, three lines give 66. Zero lines give 0.
	 */
	private int computeHeight(int numLines) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;
		float totalHeight = 0;
		for (int i = 0; i < numLines; i++) {
			if (i == 0) {
				totalHeight = textHeight;
			} else {
				totalHeight += lineSpacing + textHeight;
			}
		}
		return (int) Math.ceil(totalHeight);
	}

	private static int resolveMeasuredSize(int specSize, int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.EXACTLY:
			// fixed size
			return size;
		case MeasureSpec.AT_MOST:
			// preferred size, capped by the spec size
			return Math.min(specSize, size);
		case MeasureSpec.UNSPECIFIED:
		default:
			return specSize;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;

		float x = getPaddingLeft();
		// Starting the baseline at minus the ascent puts the top of the first line's glyphs at y
		// 0, before the top padding is added.
		float y = -metrics.ascent;
		for (int i = 0; i < lines.length; i++) {
			if (i == 0) {
				y += getPaddingTop();
			}

			// Each later baseline is the previous one plus the text height (added at the end of
			// the loop) plus lineSpacing, which matches computeHeight.
			if (i != 0) {
				y += lineSpacing;
			}

			if (lines[i] != null) {
				if (this.showBorder) {
					Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
					// 画框
					textPaint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(x, y + fontMetrics.ascent, x + this.textWidth, y
							+ fontMetrics.descent, textPaint);
					textPaint.setStyle(Paint.Style.FILL);
				}
				canvas.drawText(lines[i], x, y, textPaint);
			}

			// 最后一行添加后缀
			if (i == lines.length - 1) {
				suffixPaint.getFontMetrics();
				suffixPaint.setStyle(Paint.Style.FILL);
				// The suffix is right-aligned to the padded edge on the last line's baseline, and
				// it is drawn even when that slot's text is null.
				canvas.drawText(this.suffix, this.getWidth() - getPaddingRight() - this.suffixWidth,
						y, suffixPaint);
			}

			y += textHeight;
		}
	}
}
