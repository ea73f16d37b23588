/*
 * Draws the K-line chart from the state its KChartContainer keeps (the stock's bars and offset,
 * how many bars fit, the bar width, the price range, the largest volume and the averages) and
 * turns touches into calls back on that container. onDraw only reads that state: it lays out the
 * price area, the middle strip and the volume area by the container's heights and maps each price
 * to a height with priceToY. onTouchEvent tells a drag, a pinch and a tap apart by touchSlop and
 * the pointer count. It then asks the container to move the bars, zoom, or move or remove the
 * crosshair; after a move or a zoom the container's refreshChart redraws this view.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.PriceFormatter;

/**
 * K线图: the candles of the bars on screen with their moving averages over the price area (the
 * averages' values in the strip above it), and the volume bars under the strip that names them.
 * A finger dragged across moves the bars (to the right: older ones), two fingers pinched zoom
 * them, a tap puts the crosshair on a bar and a second tap takes it off; while the crosshair is
 * on, a drag moves it from bar to bar.
 */
public class KlineView extends View {
	/**
	 * One colour per average line and its text, in the order of the first three MA periods of the
	 * settings.
	 */
	private static final int[] MA_COLORS = {0xffffc600, 0xffff56c8, 0xff3e8cff};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private KChartContainer container;
	private final int averageViewHeight;
	private final int topMargin;
	private final int dipOffset;
	private final int textSize;
	/**
	 * How far a finger may go from where it went down before the touch counts as a drag instead of
	 * a tap.
	 */
	private final int touchSlop;
	private float downX;
	/**
	 * The x at which the last whole bar step was taken, so a drag shorter than a bar width carries
	 * over into the next move.
	 */
	private float lastX;
	/**
	 * Horizontal distance between the two fingers at the last zoom step.
	 */
	private float pinchDistance;
	/**
	 * Set once the gesture is a drag or a pinch, so that lifting the finger is not taken for a
	 * tap.
	 */
	private boolean moved;
	private boolean pinching;

	public KlineView(Context context) {
		this(context, null);
	}

	public KlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
		topMargin = getResources().getDimensionPixelSize(R.dimen.dip5);
		dipOffset = getResources().getDimensionPixelSize(R.dimen.dip10);
		textSize = getResources().getDimensionPixelSize(R.dimen.font11);
		touchSlop = getResources().getDimensionPixelSize(R.dimen.dip5);
	}

	public void setHolder(KChartContainer container) {
		this.container = container;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change matters, as the count of bars that fit comes from the width;
		// onKDataChanged works it out again, shows the newest bars and takes the crosshair off.
		if (container != null && w != oldw) {
			container.onKDataChanged();
		}
	}

	private boolean black() {
		return AppConfig2.getInstance().lookFace != LookFace.WHITE;
	}

	private int riseColor() {
		return getResources().getColor(black() ? R.color.minute_default_zt_color : R.color.minute_white_zt_color);
	}

	private int fallColor() {
		return getResources().getColor(black() ? R.color.minute_default_zd_color : R.color.minute_white_zd_color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(black() ? 0xff1a1c22 : 0xffffffff);
		StockVo stockVo = container == null ? null : container.getDataModel();
		if (stockVo == null || stockVo.getKData() == null || stockVo.getKData().length == 0) {
			return;
		}
		int[][] kData = stockVo.getKData();
		long[] volumes = stockVo.getKVolData();
		long[][] averages = container.getAvgPrice();
		int offset = stockVo.getKLineOffset();
		int decimals = stockVo.getmDecimalLen();
		int barWidth = container.getKLineWidth();
		// Fewer bars than fit when the offset is near the end: 100 bars, offset 70, 40 fitting
		// gives 30.
		int count = Math.min(container.visibleCount, kData.length - offset);
		long max = container.getKLineViewMaxValue();
		long min = container.getKLineViewMinValue();
		// The same insets as the crosshair view, so its lines meet the bars' closes.
		int paddingTop = getPaddingTop() + averageViewHeight;
		int paddingBottom = getPaddingBottom() + topMargin;
		if (AppSettings.getInstance().isChartPaddingEnabled()) {
			paddingTop += dipOffset;
			paddingBottom += dipOffset;
		}
		int priceBottom = container.getKLineViewHeight();
		int h = priceBottom - paddingTop - paddingBottom;
		int volumeTop = priceBottom + container.getMiddleLayoutHeight();
		int volumeHeight = container.getParamsViewHeight();
		int width = getWidth();
		// Skips drawing when the insets leave no height, or when the range is not set yet (both
		// values are still zero before computeRange has run).
		if (h <= 1 || max <= min) {
			return;
		}

		// Frame lines of the price area and of the volume area.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(getResources().getColor(black() ? R.color.minute_bg_line_color : R.color.minute_bg_line_color_white));
		canvas.drawRect(0, averageViewHeight, width - 1, priceBottom, paint);
		for (int k = 1; k < 4; k++) {
			float y = averageViewHeight + (priceBottom - averageViewHeight) * k / 4f;
			canvas.drawLine(0, y, width, y, paint);
		}
		canvas.drawRect(0, volumeTop, width - 1, volumeTop + volumeHeight - 1, paint);

		// Candles and volume bars.
		paint.setStrokeWidth(Math.max(1, barWidth / 8));
		// At least 1, so a stock whose volumes are all zero does not divide by zero.
		long maxVolume = Math.max(1, container.getMaxVolume());
		for (int i = 0; i < count; i++) {
			int[] bar = kData[offset + i];
			// The body spans the values at indexes 1 and 4 and takes the rise colour when index 4
			// is not below index 1; the wick spans indexes 2 and 3, the same two that computeRange
			// takes as high and low.
			boolean rise = bar[4] >= bar[1];
			paint.setColor(rise ? riseColor() : fallColor());
			float left = i * barWidth + 1;
			float right = (i + 1) * barWidth - 1;
			float center = i * barWidth + barWidth / 2f;
			canvas.drawLine(center, priceToY(bar[2], max, min, h, paddingTop), center, priceToY(bar[3], max, min, h, paddingTop), paint);
			float top = priceToY(Math.max(bar[1], bar[4]), max, min, h, paddingTop);
			// Keeps at least one pixel of body, so a bar with equal values at 1 and 4 still shows.
			float bottom = Math.max(top + 1, priceToY(Math.min(bar[1], bar[4]), max, min, h, paddingTop));
			// The body and volume bar are filled, then the style goes back to stroke so the next
			// wick is a line.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(left, top, right, bottom, paint);
			if (volumes != null && offset + i < volumes.length) {
				// Scaled to the height minus 2 so the bar stays inside the frame: height 102,
				// largest volume 5000 and volume 2500 give 50, so the top is at volumeTop + 52.
				float volumeY = volumeTop + volumeHeight - (float) (volumes[offset + i] * (volumeHeight - 2) / maxVolume);
				canvas.drawRect(left, volumeY, right, volumeTop + volumeHeight - 1, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
		}

		// Moving averages.
		if (averages != null && AppSettings.getInstance().maShowOn) {
			paint.setStrokeWidth(Math.max(1, getResources().getDimension(R.dimen.dip1)));
			for (int k = 0; k < 3; k++) {
				paint.setColor(MA_COLORS[k]);
				// Joins the centres of bar i-1 and bar i, so count bars give count-1 segments.
				for (int i = 1; i < count && offset + i < averages.length; i++) {
					canvas.drawLine((i - 1) * barWidth + barWidth / 2f, priceToY(averages[offset + i - 1][k], max, min, h, paddingTop),
							i * barWidth + barWidth / 2f, priceToY(averages[offset + i][k], max, min, h, paddingTop), paint);
				}
			}
		}

		// Texts: the highest and lowest price on the left of the price area, the averages (of the
		// crosshair's bar, else the newest on screen) over it and the volume in the middle strip.
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setColor(getResources().getColor(R.color.gray));
		canvas.drawText(PriceFormatter.formatPrice((int) max, decimals), 2, paddingTop + textSize, paint);
		canvas.drawText(PriceFormatter.formatPrice((int) min, decimals), 2, paddingTop + h - 2, paint);
		// The data index of the crosshair's bar, else of the newest bar on screen; it is clamped
		// into the bars.
		int index = container.isCursorVisible() ? offset + container.getScreenIndex() : offset + count - 1;
		index = Math.max(0, Math.min(kData.length - 1, index));
		float x = 2;
		int[] periods = AppSettings.getInstance().maParams;
		if (averages != null && index < averages.length && AppSettings.getInstance().maShowOn) {
			for (int k = 0; k < 3; k++) {
				String text = "MA" + periods[k] + ":" + PriceFormatter.formatPrice((int) averages[index][k], decimals) + " ";
				paint.setColor(MA_COLORS[k]);
				canvas.drawText(text, x, averageViewHeight - (averageViewHeight - textSize) / 2f, paint);
				x += paint.measureText(text);
			}
		}
		paint.setColor(getResources().getColor(R.color.gray));
		String volumeText = "VOL:" + (volumes != null && index < volumes.length ? KChartParamView.formatVolume(volumes[index]) : "--");
		canvas.drawText(volumeText, 2, volumeTop - (container.getMiddleLayoutHeight() - textSize) / 2f, paint);
	}

	private static float priceToY(long price, long max, long min, int h, int paddingTop) {
		// Maps max to paddingTop and min to paddingTop + h - 1: with h 101, max 1100, min 1000 and
		// price 1050, the height is 100 - 50 * 100 / 100 = 50 below paddingTop.
		return (float) ((h - 1L) - (price - min) * (h - 1L) / (double) (max - min)) + paddingTop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (container == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				lastX = downX;
				moved = false;
				pinching = false;
				// Keeps the parent from taking the touch as its own scroll while the finger is on
				// the chart.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A pinch starts only when the second finger comes down.
				if (event.getPointerCount() == 2) {
					pinching = true;
					moved = true;
					pinchDistance = Math.abs(event.getX(0) - event.getX(1));
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pinching && event.getPointerCount() >= 2) {
					float distance = Math.abs(event.getX(0) - event.getX(1));
					// Zooms in steps of a tenth, so small trembles of the fingers don't.
					if (pinchDistance > 0 && Math.abs(distance / pinchDistance - 1) > 0.1f) {
						container.zoom(distance / pinchDistance);
						// The next ratio is measured from the distance of this step.
						pinchDistance = distance;
					}
				} else if (!pinching) {
					if (Math.abs(event.getX() - downX) > touchSlop) {
						moved = true;
					}
					// While the crosshair is on, a drag moves it instead of the bars.
					if (container.isCursorVisible()) {
						container.setScreenIndex(barAt(event.getX()));
					} else if (moved) {
						// Whole bars travelled since lastX, positive to the right (older bars):
						// with width 8 and 20 pixels, 2 bars are moved and lastX advances 16,
						// carrying 4.
						int bars = (int) ((event.getX() - lastX) / container.getKLineWidth());
						if (bars != 0) {
							container.moveBars(bars);
							lastX += bars * container.getKLineWidth();
						}
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A tap without movement takes the crosshair off, or puts it on the bar under the
				// finger.
				if (!moved) {
					if (container.isCursorVisible()) {
						container.resetMoveState();
					} else {
						container.setScreenIndex(barAt(event.getX()));
					}
				}
				// Hands the touches back to the parent once the gesture ends.
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			default:
				return true;
		}
	}

	/** The bar on screen under x (the last one when x is right of the bars). */
	private int barAt(float x) {
		StockVo stockVo = container.getDataModel();
		int count = stockVo == null || stockVo.getKData() == null ? 0
				: Math.min(container.visibleCount, stockVo.getKData().length - stockVo.getKLineOffset());
		// With no bars, count - 1 is -1 and the result is 0.
		return Math.max(0, Math.min(count - 1, (int) (x / container.getKLineWidth())));
	}
}
