/*
 * Draws a per-minute volume bar chart. Each entry of the volume array becomes a vertical line
 * whose height is scaled against the running maximum. Its color depends on whether the matching
 * price rose or fell against the previous point, or against the close price for the first point.
 * Callers feed data through the setters, then onDraw computes the maximum before drawing the bars
 * and labels. onSizeChanged fixes the horizontal layout from the size and orientation, so
 * orientation must be set before the view is sized; with a touch listener attached, onTouchEvent
 * turns gestures into taps, long-press index selection and hand-offs to the parent.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.dazhihui.app.ChartPainter;
import com.android.dazhihui.app.ScreenMetrics;
import com.android.dazhihui.R;

public class MinuteDealsView extends View {

	private int width;
	private int height;
	private int[] priceData;
	private int[] volumeData = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean hasDrawn;
	private int startPadding = 1;
	private boolean repaintRequired = true;
	private int length;
	/**
	 * Number of horizontal slots across the chart width. Bar x positions and touch indices are
	 * both scaled by it, so the 241 slots span the whole width even when fewer points are drawn.
	 */
	private int totalPoints = 241;
	private boolean landscape;
	private int chartType;
	private int textColor = -409087;
	/**
	 * Reference price the first point is compared with to pick its bar color.
	 */
	private int closePrice;
	private int quarterHeight;
	private Bitmap cachedBitmap;
	private int tagPadding = 3 + 2 * ScreenMetrics.scale;
	/**
	 * Index and x of the last bar drawn by drawDeals; the cached path in onDraw redraws bars from
	 * lastIndex onward.
	 */
	private int lastIndex;
	private int lastX;
	private Runnable longPressRunnable = new LongPressRunnable(this);
	private Handler handler = new DealsHandler(this);
	DealsTouchListener touchListener;
	boolean longPressed;
	private boolean dragging;
	private float downX;
	private float downY;
	private int touchSlop;
	private int landscapeMargin;
	private int leftOffset;
	/**
	 * Scale for bar heights. getMaxValue only raises it, so a value from setMax or an earlier data
	 * set stays as a floor.
	 */
	private int maxValue;
	private int fontSize;
	private int gridColor;
	private int chartWidth;
	/**
	 * Value shown after the second label in drawVolumeLabels; a negative value, as by default,
	 * hides that label.
	 */
	private int xsValue = -1;

	public MinuteDealsView(Context paramContext) {
		super(paramContext);
		this.landscapeMargin = paramContext.getResources().getDimensionPixelOffset(R.dimen.dip35);
		this.touchSlop = ViewConfiguration.get(paramContext).getScaledTouchSlop();
		this.fontSize = paramContext.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		this.gridColor = getResources().getColor(R.color.minute_bg_line_color);
	}

	public MinuteDealsView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.landscapeMargin = paramContext.getResources().getDimensionPixelOffset(R.dimen.dip35);
		this.touchSlop = ViewConfiguration.get(paramContext).getScaledTouchSlop();
		this.fontSize = paramContext.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		this.gridColor = getResources().getColor(R.color.minute_bg_line_color);
	}

	public MinuteDealsView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.landscapeMargin = paramContext.getResources().getDimensionPixelOffset(R.dimen.dip35);
		this.touchSlop = ViewConfiguration.get(paramContext).getScaledTouchSlop();
		this.fontSize = paramContext.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		this.gridColor = getResources().getColor(R.color.minute_bg_line_color);
	}

	/**
	 * Maps a volume to a y coordinate, with larger values nearer the top. With height 101 and
	 * maxValue 200, a volume of 100 gives i = 50 and y = 1 + 101 - 50 = 52, and the maximum gives
	 * y = 2. With maxValue 0 the float division throws nothing, and the check below puts the bar
	 * top at height - 2, the baseline.
	 */
	private int valueToY(int paramInt) {
		int i = (int) (paramInt * 1.0F / this.maxValue * (this.height - 1));
		if (this.maxValue == 0)
			return this.height - 2;
		return 1 + (this.height - i);
	}

	/**
	 * Picks a bar color from a price change: no change and a rise share one color, and a fall gets
	 * the other.
	 */
	public int colorForDelta(int paramInt) {
		if (paramInt >= 0)
			return -1099463;
		return -11753174;
	}

	/**
	 * Writes the text row at the top: the maximum volume, then (left-aligned type only) a label
	 * plus the latest volume, then a label and xsValue when xsValue is non-negative. In landscape,
	 * or with no volumes, nothing is drawn. In the right-aligned type only the maximum and the
	 * xsValue pair are drawn; the other widths are measured there but not used for drawing.
	 */
	public void drawVolumeLabels(Canvas paramCanvas) {
		if ((this.volumeData != null) && (this.volumeData.length != 0) && (!this.landscape)) {
			ChartPainter.paint.setTextSize(this.fontSize);
			ChartPainter.paint.setStyle(Paint.Style.FILL);
			ChartPainter.paint.setAntiAlias(true);
			ChartPainter.paint.setColor(this.textColor);
			if (this.chartType == MinutePriceView.RIGHT_ALIGN_TYPE)
				ChartPainter.drawText(this.maxValue + "", this.width - 2, 2, -409087, Paint.Align.RIGHT,
						paramCanvas);
			else
				ChartPainter.drawText(this.maxValue + "", this.leftOffset + 2, 2, -409087, Paint.Align.LEFT,
						paramCanvas);
			int i = ChartPainter.getTextWidth(this.maxValue + "", ChartPainter.paint);
			// j is the x just past the maximum's text plus a 15-pixel gap; the later labels are
			// placed relative to it.
			int j = 15 + i;
			// Guard before reading the latest entry, volumeData[length - 1]; when length is 0 or
			// negative, nothing after the maximum is drawn.
			if ((this.length - 1 > this.volumeData.length) || (this.length <= 0))
				return;
			int k;
			if (this.chartType == MinutePriceView.RIGHT_ALIGN_TYPE) {
				k = this.fontSize;
				ChartPainter.paint.setTextSize(k);
				ChartPainter.getTextWidth("量:", ChartPainter.paint);
				ChartPainter.getTextWidth(this.volumeData[(-1 + this.length)] + "", ChartPainter.paint);
			} else {
				ChartPainter.drawText("量:", j + 8, 2, -409087, Paint.Align.LEFT, paramCanvas);
				i = ChartPainter.getTextWidth("量:", ChartPainter.paint);
			}
			// A negative latest volume is clamped to zero in the array itself, so the change
			// persists for later draws.
			if (this.volumeData[(-1 + this.length)] < 0)
				this.volumeData[(-1 + this.length)] = 0;
			if (this.chartType != MinutePriceView.RIGHT_ALIGN_TYPE)
				ChartPainter.drawText(this.volumeData[(-1 + this.length)] + "", j + i + 16, 2, -409087,
						Paint.Align.LEFT, paramCanvas);
			// i now holds the label width in the left-aligned type, but still the maximum's width
			// in the right-aligned type, so the xsValue pair starts at a different x in each.
			k = 31 + j + i;
			int m = ChartPainter.getTextWidth(this.volumeData[(-1 + this.length)] + "", ChartPainter.paint);
			if (this.xsValue >= 0) {
				ChartPainter.drawText("现手:", m + k + 2, 2, -409087, Paint.Align.LEFT, paramCanvas);
				ChartPainter.drawText(this.xsValue + "",
						m + k + 10 + ChartPainter.getTextWidth("现手:", ChartPainter.paint) + 2, 2, -409087,
						Paint.Align.LEFT, paramCanvas);
			}
		}
	}

	/**
	 * Draws bars from index paramInt up to length - 1 at x = startPadding + leftOffset +
	 * (chartWidth - 2) * i / totalPoints. With chartWidth 482, totalPoints 241 and i = 10, that is
	 * 1 + 480 * 10 / 241 = 1 + 19 = 20. priceData needs at least length entries, since each bar's
	 * color reads priceData[i] and priceData[i - 1].
	 */
	public void drawDeals(Canvas paramCanvas, int paramInt) {
		if (this.volumeData != null) {
			for (int i = paramInt; i < this.length; i++) {
				int j = this.startPadding + this.leftOffset + (-2 + this.chartWidth) * i / this.totalPoints;
				int k = valueToY(this.volumeData[i]);
				ChartPainter.drawLine(j, k, j, this.height - 2, colorForDelta(i == 0 ? this.priceData[0] - this.closePrice
						: this.priceData[i] - this.priceData[(i - 1)]), paramCanvas);
				if (i == -1 + this.length) {
					this.lastIndex = (-1 + this.length);
					this.lastX = j;
				}
			}
			// hasDrawn is set only when drawing started at index 0.
			if (paramInt == 0)
				this.hasDrawn = true;
		}
	}

	/**
	 * Outlines the chart area in the grid color, then dots a horizontal line at half the height (2
	 * * quarterHeight).
	 */
	public void drawGrid(Canvas paramCanvas) {
		ChartPainter.paint.setColor(this.gridColor);
		ChartPainter.drawRect(this.startPadding + this.leftOffset, 0, this.chartWidth, this.height - 1, paramCanvas);
		ChartPainter.gridPaint.setColor(this.gridColor);
		// dotted middle line, one dot every 9 pixels
		for (int i = this.startPadding + this.leftOffset; i < this.chartWidth + this.leftOffset; i += 9) {
			ChartPainter.drawGridLine(i, 2 * this.quarterHeight, i, 2 * this.quarterHeight, paramCanvas);
		}
	}

	/**
	 * Scans every volume and raises maxValue to the largest; it never lowers maxValue.
	 */
	public void getMaxValue() {
		if ((this.volumeData != null) && (this.volumeData.length >= 0)) {
			for (int i = 0; i < this.volumeData.length; i++)
				if (this.volumeData[i] > this.maxValue)
					this.maxValue = this.volumeData[i];
		}
	}

	/**
	 * The font size is reread on each draw. When no repaint is needed and a cached bitmap exists,
	 * the bitmap is stretched over the view and only bars from lastIndex onward are drawn on top.
	 * Otherwise the full pass runs in order: grid, maximum, bars, labels. getMaxValue must precede
	 * drawDeals and drawVolumeLabels because both read maxValue.
	 */
	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		this.fontSize = getContext().getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		if ((!this.repaintRequired) && (this.cachedBitmap != null)) {
			BitmapDrawable localBitmapDrawable = new BitmapDrawable(this.cachedBitmap);
			localBitmapDrawable.setBounds(0, 0, this.width, this.height);
			localBitmapDrawable.draw(paramCanvas);
			drawDeals(paramCanvas, this.lastIndex);
			return;
		}
		drawGrid(paramCanvas);
		getMaxValue();
		drawDeals(paramCanvas, 0);
		drawVolumeLabels(paramCanvas);
	}

	protected void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt2);
	}

	/**
	 * In landscape, leftOffset is a margin on both sides, so chartWidth = width - 1 - 2 *
	 * leftOffset. Width 481 gives 480 in portrait, and 340 in landscape with a 70-pixel margin. A
	 * later setOrientation has no effect on these until the next size change.
	 */
	protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
		this.width = paramInt1;
		this.height = paramInt2;
		this.quarterHeight = (paramInt2 / 4);
		if (this.landscape)
			this.leftOffset = this.landscapeMargin;
		else
			this.leftOffset = 0;
		this.chartWidth = this.width - 1 - this.leftOffset * 2;
	}

	/**
	 * Without a listener, the event goes to the default View handling. Otherwise a press schedules
	 * the long-press runnable after the system long-press timeout and stops the parent from
	 * intercepting, so the parent cannot take the gesture while the press is judged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		boolean handled = false;
		float x = paramMotionEvent.getX();
		float y = paramMotionEvent.getY();
		if (this.touchListener == null) {
			handled = super.onTouchEvent(paramMotionEvent);
		} else {
			switch (paramMotionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.downX = x;
				this.downY = y;
				// A drag that ended in a cancel left the flag set; each gesture starts undragged.
				this.dragging = false;
				postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
				getParent().requestDisallowInterceptTouchEvent(true);
				handled = true;
				break;
			}
			// Releasing cancels a pending long press, clears longPressed for the next gesture,
			// sends message 1 to the handler after 1.5 seconds and lets the parent intercept
			// again.
			case MotionEvent.ACTION_UP: {
				removeCallbacks(this.longPressRunnable);
				// a release without long press and without dragging counts as a tap
				if (!this.longPressed && !this.dragging && this.touchListener != null)
					this.touchListener.onTap();
				this.longPressed = false;
				this.handler.sendEmptyMessageDelayed(1, 1500L);
				getParent().requestDisallowInterceptTouchEvent(false);
				handled = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float moveX = paramMotionEvent.getX();
				int dx = (int) (-this.downX + moveX);
				int dy = (int) (y + -this.downY);
				// Maps the finger x to a data index: with leftOffset 0, totalPoints 241 and
				// chartWidth 480, x = 240 gives 240 * 241 / 480 = 120. The result is clamped to
				// 0..length - 1; with length 0 the second clamp leaves -1.
				int index = (int) (moveX - this.leftOffset) * this.totalPoints / this.chartWidth;
				if (index < 0)
					index = 0;
				if (index >= this.length - 1)
					index = this.length - 1;
				// While long-pressed, each move reports the index under the finger. A move within
				// the touch slop, or one arriving 350 ms or more after the press, leaves the
				// gesture undragged with the long press still posted.
				if (this.longPressed) {
					this.touchListener.onIndexSelected(index);
				} else if (Math.abs(dx) <= this.touchSlop && Math.abs(dy) <= this.touchSlop
						|| paramMotionEvent.getEventTime() - paramMotionEvent.getDownTime() >= 350L) {
					this.dragging = false;
				} else {
					// moved before the long press fired: hand the gesture back to the parent
					removeCallbacks(this.longPressRunnable);
					getParent().requestDisallowInterceptTouchEvent(false);
					// Here message 1 goes to the handler at once, instead of after the 1.5-second
					// delay used on release.
					this.handler.sendEmptyMessageDelayed(1, 0L);
					this.dragging = true;
				}
				handled = true;
				break;
			}
			default:
				break;
			}
		}
		return handled;
	}

	public void setClosePrice(int paramInt) {
		this.closePrice = paramInt;
	}

	public void setData(int[] paramArrayOfInt) {
		this.priceData = paramArrayOfInt;
	}

	/**
	 * setDataLenth and setLen both set totalPoints, the slot count; the number of bars drawn comes
	 * from setLength.
	 */
	public void setDataLenth(int paramInt) {
		this.totalPoints = paramInt;
	}

	public void setLen(int paramInt) {
		this.totalPoints = paramInt;
	}

	public void setLength(int paramInt) {
		this.length = paramInt;
	}

	/**
	 * Seeds maxValue; getMaxValue can only raise it from here.
	 */
	public void setMax(int paramInt) {
		this.maxValue = paramInt;
	}

	public void setOnTouchListener(DealsTouchListener paramDealsTouchListener) {
		this.touchListener = paramDealsTouchListener;
	}

	/**
	 * Read by onSizeChanged and drawVolumeLabels, so call it before the view is laid out.
	 */
	public void setOrientation(boolean paramBoolean) {
		this.landscape = paramBoolean;
	}

	public void setRepaintTag(boolean paramBoolean) {
	}

	/**
	 * Volumes to draw; drawVolumeLabels may overwrite a negative last entry with zero in this
	 * array.
	 */
	public void setTradeData(int[] paramArrayOfInt) {
		this.volumeData = paramArrayOfInt;
	}

	public void setType(int paramInt) {
		this.chartType = paramInt;
	}

	/**
	 * Pass a negative value to hide the second label pair.
	 */
	public void setXsValue(int paramInt) {
		this.xsValue = paramInt;
	}
}
