/*
 * Draws a candlestick chart with moving-average overlays. onDraw paints a border and three dashed
 * grid rows; if ohlcData holds rows it then draws the MA legend along the top, the five price
 * labels at the right edge, the candles with their high and low markers, and finally the MA
 * polylines. Every stage shares one Paint, so each one sets the color, style, size and alignment
 * it needs before drawing. ohlcData, maData, startIndex, maxPrice and minPrice are only read here.
 * barCount is recomputed from the width whenever the width changes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;

public class KChartLineWidgetView extends View{
	//K线数据
	int[][] ohlcData;
	//均线数据
	long[][] maData;
	//起始显示索引
	int startIndex;
	//显示的Bar数量
	int barCount;
	//最大价格
	long maxPrice  = Integer.MIN_VALUE;
	//最小价格
	long minPrice  = Integer.MAX_VALUE;
	private float labelTextSize;
	//线宽
	private float thinLineWidth;
	//画笔
	private Paint paint;
	//上边距 
	private int topMargin;
	//下边距
	private int bottomMargin;
	//价格区域上下的额外间距
	private int labelSpacing;
	//右边距
	int rightDistance;
	/** 标签之间的空隙*/
	private int labelGap;
	private Rect textMeasureRect = new Rect();
	/** 标签文字大小*/
	int textSize;
	/** 预定义的文字大小*/
	int baseTextSize;
	//每根K线占的宽度
	int barWidth;
	//均线天数
	int[] maPeriods = new int[] {5, 10, 20, 30};
	//均线颜色
	private int[] maColors = new int[] {0xffffffff, 0xfff9c201, 0xffFF00FF, 0xff00ff00};
	
	//涨颜色
	private int riseColor = 0xffeb1a28;
	//跌颜色
	private int fallColor = 0xff4ca92a;
	//坐标轴文字颜色
	private int axisTextColor = 0xffb1c0d6;
	//极值颜色
	private int maxLabelColor;
	//网格线颜色
	private int gridLineColor;
	
	//价格的小数点后位数，目前都是两位
	int decimalDigits    = 2;
	
	//-----------------------------------------------
	public KChartLineWidgetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Runs before the margins are read and can overwrite the default colors above.
		setTheme(AppConfig2.getInstance().lookFace);
		paint.setAntiAlias(true);
		
		this.topMargin = getResources().getDimensionPixelSize(R.dimen.dip12);
		this.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dip2);
		this.labelSpacing = getResources().getDimensionPixelSize(R.dimen.dip5);
		this.rightDistance = getResources().getDimensionPixelSize(R.dimen.dip30);
		labelGap = getResources().getDimensionPixelOffset(R.dimen.dip2);
		baseTextSize = getResources().getDimensionPixelSize(R.dimen.font8);
		textSize = baseTextSize;
		barWidth = getResources().getDimensionPixelSize(R.dimen.dip4);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		DisplayMetrics disPlayMetrics = getResources().getDisplayMetrics();
		labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, disPlayMetrics);
		thinLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, disPlayMetrics);
	}
	
	public KChartLineWidgetView(Context context) {
		this(context, null);
	}

	public KChartLineWidgetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Asks for enough bars to fill the screen plus the longest MA window, capped at 150. With
	 * barCount 80 the result is 80 + 30 = 110; with barCount 130 the sum 160 is not below 150, so
	 * the result is 150; with barCount 0 it is 150.
	 */
	public int getRequestKDataLen() {
		int count = 150;
		if (barCount > 0 && barCount + maPeriods[maPeriods.length - 1] < 150)
			count = barCount + maPeriods[maPeriods.length - 1];
		return count;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputed only for a real width change. For example, width 400, no padding,
		// rightDistance 30 and barWidth 4 give (400 - 30) / 4 = 92 bars.
		if (w != 0 && w != oldw) {
			barCount = (w - getPaddingLeft() - getPaddingRight() - rightDistance) / barWidth;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int w = getWidth();
		final int h = getHeight();
		final int pTop = getPaddingTop();
		final int pLeft = getPaddingLeft();
		final int pRight = getPaddingRight();
		final int pBottom = getPaddingBottom();
		
		canvas.save();
		paint.setColor(gridLineColor);
		paint.setStyle(Style.STROKE);
		float lineWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stock_chart_line_width));
		// Inset by one pixel so the stroke is not half clipped at the view edge.
		canvas.drawRect(pLeft + 1, pTop + 1, w - pRight - 1, h - pBottom - 1, paint);
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
		final int dollorLineSpacing = (h - topMargin - bottomMargin - pTop - pBottom) / 4;
		
		final int priceIndexHeight = h - topMargin - labelSpacing * 2 - bottomMargin - pTop - pBottom;
		// In padding mode the rows exclude labelSpacing above and below, and below they are
		// shifted down by labelSpacing, which leaves room for candles that overflow the price
		// range.
		final int rowHeight = AppSettings.getInstance().isChartPaddingEnabled() ? priceIndexHeight / 4 : dollorLineSpacing;
		final int pinGap = 6;
		final int pinWidth = 2;
		
		for (int i = 1; i <= 3; i++) {
			int y = topMargin + pTop + rowHeight * i;
			if (AppSettings.getInstance().isChartPaddingEnabled()) {
				y = topMargin + pTop + labelSpacing + rowHeight * i;
			}
			// Dashes 2 px long every 6 px, stopping before the right label column.
			for (int x = pLeft + pinGap; x < w - pRight - rightDistance; x += pinGap) {
				canvas.drawLine(x, y, x + pinWidth, y, paint);
			}
		}
		// Restores the caller's stroke width because the Paint is shared with later stages.
		paint.setStrokeWidth(lineWidth);
		canvas.restore();

		if (ohlcData == null || ohlcData.length <= 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		final int dollarRegionTop = getPaddingTop() + topMargin;
		final int dollarRegionBottom = getPaddingBottom() + bottomMargin;
		//右边距
		final int contentRightDistance = getPaddingRight() + rightDistance;

		if (maData != null && maData.length != 0) {
			long f[] = maData[maData.length - 1];
			int maxW = getWidth() - getPaddingLeft() - getPaddingRight();
			//设置上方均线的日线周期
			int maCount = maPeriods.length;
			int tSize = textSize;
			paint.setStyle(Style.FILL);
			paint.setTextSize(tSize);

			paint.getTextBounds("MA", 0, 2, textMeasureRect);
			int labelW = textMeasureRect.width();
			
			long maxLengthMaValue = f[0];
			// 得到均线中最大的值
			for(long value : f){
				if(maxLengthMaValue < value){
					maxLengthMaValue = value;
				}
			}
			
			StringBuffer bf = new StringBuffer();
			// Sizes a worst-case legend entry from the largest value in the last MA row, using the
			// two-digit prefix "20:".
			bf.append("20:" + PriceFormatter.formatPrice((int) Functions.toPrice(maxLengthMaValue), decimalDigits));
			paint.getTextBounds(bf.toString(), 0, bf.length(), textMeasureRect);
			int maxMaTextWidth = textMeasureRect.width();
			
			//得到右上角均线文字大小，防止界面超出去
			while ((maxMaTextWidth + labelGap) * maCount >= maxW - labelW - labelGap) {
				tSize -= 2;
				paint.setTextSize(tSize);
				paint.getTextBounds(bf.toString(), 0, bf.length(), textMeasureRect);
				maxMaTextWidth = textMeasureRect.width();
			}
			
			paint.setTextAlign(Align.LEFT);
			int startX = getPaddingLeft() + labelGap;
			// Centers the text vertically within topMargin: ascent is negative, so subtracting it
			// moves the baseline down from the text top.
			float startY = ((topMargin - 2 - tSize) >> 1) - paint.getFontMetrics().ascent;
			paint.setColor(maColors[0]);
			canvas.drawText("MA", startX, startY, paint);
			int x = startX + labelW + labelGap;
			//画出最上方的均线和具体值
			for (int i = 0; i < maCount; i++) {
				StringBuffer buffer = new StringBuffer();
				// Shows "--" while there are fewer MA rows than the window length; the value
				// otherwise comes from the last row.
				if (maData.length < maPeriods[i]) {
					buffer.append(maPeriods[i] + ":--");
				} else {
					buffer.append(maPeriods[i] + ":" + PriceFormatter.formatPrice((int) Functions.toPrice(f[i]), decimalDigits));
				}
				paint.setColor(maColors[i]);
				canvas.drawText(buffer.toString(), x, startY, paint);
				paint.getTextBounds(buffer.toString(), 0, buffer.length(), textMeasureRect);
				x += labelGap + textMeasureRect.width();
			}
		}
		// Order matters: the MA lines are drawn after the candles so that they stay on top.
		drawAxisLabels(dollarRegionTop, dollarRegionBottom, canvas);
		drawCandles(getPaddingLeft(), dollarRegionTop, contentRightDistance, dollarRegionBottom, canvas);
		drawMaLines(getPaddingLeft(), dollarRegionTop, contentRightDistance, dollarRegionBottom, canvas);
		
		canvas.restore();
	}
	
	private void drawMaLines(int left, final int top, final int contentRightDistance, int bottom,
			Canvas canvas) {
		final int[] maPeriods = this.maPeriods;
		final int[] maColors = this.maColors;
		final int chartHeight = (getHeight() - top) - bottom;
		if (maData == null)
			return;
		canvas.save();
		canvas.clipRect(left, top, getWidth() - contentRightDistance, getHeight() - bottom);
		paint.setStrokeWidth(thinLineWidth);
		paint.setStyle(Style.FILL);

		for (int i = 0; i < maPeriods.length; i++) {
			if (ohlcData.length < maPeriods[i]) {
				continue;
			}
			paint.setColor(maColors[i]);
			// Rows before period - 1 lack a full window, so each line starts there or at
			// startIndex, whichever is later.
			int index = Math.max(startIndex, maPeriods[i] - 1);
			if (index >= maData.length) {
				// Breaks rather than continues, since the later, longer periods would start even
				// further out.
				break;
			}
			// Each point sits at the horizontal center of its bar slot, matching the candle wicks.
			float x = ((index - startIndex) * barWidth + barWidth / 2) + left;
			int lastY = scaleToY(maData[index][i] - minPrice * 10, (maxPrice - minPrice) * 10, top, chartHeight);
			// Stops at the visible end or at the data end, whichever comes first.
			int end = startIndex + barCount > ohlcData.length ? ohlcData.length : startIndex + barCount;
			while (index < end && index < maData.length) {
				float currentX = ((index - startIndex) * barWidth + barWidth / 2) + left;
				int y = scaleToY(maData[index][i] - minPrice * 10, (maxPrice - minPrice) * 10, top, chartHeight);
				// The first segment runs from the start point to itself; every later one joins
				// consecutive bars.
				canvas.drawLine(x, lastY, currentX, y, paint);
				x = currentX;
				lastY = y;
				index++;
			}
		}
		canvas.restore();
	}
	
	private void drawAxisLabels(int top, int bottom, Canvas canvas) {
		canvas.save();
		paint.setTextAlign(Align.RIGHT);
		paint.setColor(axisTextColor);
		paint.setTextSize(textSize);
		paint.setStyle(Style.FILL);
		float startHeight = paint.getFontMetrics().ascent;
		paint.getTextBounds("1234567890", 0, 10, textMeasureRect);
		int textHeight = textMeasureRect.height();
		// Quarter of the label area; the three middle labels are centered on these rows.
		int space = (getHeight() - 2 - top - bottom) / 4;

		String price;
		int y;
		for (int i = 0; i < 5; i++) {
			// Steps from maxPrice down to minPrice in quarters; for example, max 1200 and min 1000
			// give 1200, 1150, 1100, 1050, 1000.
			price = PriceFormatter.formatPrice((int)(maxPrice - (maxPrice - minPrice) * i / 4), decimalDigits);
			if (i == 0) {
				// The top label hangs just below the top edge and the bottom one ends 1 px above
				// the bottom, so neither is clipped.
				y = top + 1;
			} else if (i == 4) {
				y = (getHeight() - bottom) - textHeight - 1;
			} else {
				y = space * i + top - textHeight / 2;
			}
			// Right-aligned at the view edge, inside the space reserved by rightDistance; the y
			// values are text tops, converted to baselines by subtracting ascent.
			canvas.drawText(price, getWidth() - 1, y - startHeight, paint);
		}
		canvas.restore();
	}
	
	/**
	 * 画K线
	 */
	private void drawCandles(int left, final int top, final int contentRightDistance, int bottom,
			Canvas canvas) {
		canvas.save();
		final int w = getWidth() - left - contentRightDistance;
		final int h = (getHeight() - top) - bottom;

		// Leaves a line's width of gap between bars, but never gets thinner than one line.
		float candleW = barWidth - thinLineWidth;

		if (candleW < thinLineWidth) {
			candleW = thinLineWidth;
		}
		float middling = candleW / 2;

		if (AppSettings.getInstance().isChartPaddingEnabled()) {
			// In padding mode the clip grows past the price area by labelSpacing plus
			// bottomMargin, so the extreme candles and their labels are not cut off.
			canvas.clipRect(left, top - labelSpacing - bottomMargin, getWidth() - contentRightDistance, getHeight() - bottom + labelSpacing + bottomMargin);
		} else {
			canvas.clipRect(left, top, getWidth() - contentRightDistance, getHeight() - bottom);
		}
		int end = startIndex + barCount > ohlcData.length ? ohlcData.length : startIndex + barCount;

		// Row 0 holds the lowest low and row 1 the highest high, each as value, x and y. A value
		// of 0 means unset, and ties move the marker to the later bar.
		int[][] maxyArry = new int[2][3];

		int yArry[] = new int[4];
		paint.setTextSize((int) labelTextSize + 4);
		paint.setStrokeWidth(thinLineWidth);
		paint.setTextAlign(Align.CENTER);
		for (int i = startIndex; i < end; i++) {
			int x = (i - startIndex) * barWidth + left;
			boolean rise = ohlcData[i][1] < ohlcData[i][4];
			// When open equals close, the bar counts as rising if its close is at least the
			// previous close; an equal first bar falls.
			if (i > 0 && ohlcData[i][1] == ohlcData[i][4]) {
				rise = ohlcData[i][4] >= ohlcData[i - 1][4];
			}
			int color = rise ? riseColor : fallColor;
			paint.setColor(color);
			for (int j = 0; j < 4; j++) {
				yArry[j] = scaleToY(ohlcData[i][j + 1] - minPrice, (maxPrice - minPrice), top, h);
			}

			// A zero open skips the wicks. The two lines run from open to low and from high to
			// close, and the body drawn after them covers the overlap.
			if (ohlcData[i][1] != 0) {
				canvas.drawLine(x + middling, yArry[0], x + middling, yArry[2], paint);
				canvas.drawLine(x + middling, yArry[1], x + middling, yArry[3], paint);
			}

			if (maxyArry[0][0] == 0 || maxyArry[0][0] >= ohlcData[i][3]) {
				maxyArry[0][0] = ohlcData[i][3];
				maxyArry[0][1] = (int) (x + middling);
				maxyArry[0][2] = yArry[2];
			}

			if (maxyArry[1][0] == 0 || maxyArry[1][0] <= ohlcData[i][2]) {
				maxyArry[1][0] = ohlcData[i][2];
				maxyArry[1][1] = (int) (x + middling);
				maxyArry[1][2] = yArry[1];
			}

			if (rise) {
				// Keeps a flat body at least 1 px tall.
				int top2Bottom = yArry[0] - yArry[3] == 0 ? 1 : yArry[0] - yArry[3];
				paint.setColor(color);
				if (candleW <= thinLineWidth) {
					paint.setStyle(Style.FILL);
					canvas.drawRect(x, yArry[3], x + candleW, yArry[3] + top2Bottom, paint);
				} else {
					paint.setStyle(Style.STROKE);
					// Rising bodies are hollow and inset 1 px each side when wide enough; bodies
					// one line wide are filled instead.
					canvas.drawRect(x + (candleW - 1 > 0 ? 1 : 0), yArry[3], x + candleW - (candleW - 1 > 0 ? 1 : 0),
							yArry[3] + top2Bottom, paint);
				}
				paint.setStyle(Style.FILL);
			} else {
				paint.setColor(color);
				paint.setStyle(Style.FILL);
				// Falling bodies are filled from the open y down to one pixel past the close y.
				canvas.drawRect(x, yArry[0], x + candleW, yArry[3] + 1, paint);
			}
		}

		//画出极值
		paint.setStyle(Style.FILL);
		int pixels = (int) getResources().getDimension(R.dimen.dip15);
		String text = PriceFormatter.formatPrice(maxyArry[0][0], decimalDigits);
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), textMeasureRect);
		// 画最低点极值文本
		int color = maxLabelColor;
		paint.setColor(color);
		int drawTextSize = textSize;
		// The label goes to the right of the point if it fits; otherwise the line and
		// right-aligned text go to its left.
		if (textMeasureRect.width() + pixels + maxyArry[0][1] < w) {
			// The low marker's line rises half a text height and its text sits above the point.
			canvas.drawLine(maxyArry[0][1], maxyArry[0][2], maxyArry[0][1] + pixels, maxyArry[0][2] - drawTextSize / 2,
					paint);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(text, maxyArry[0][1] + pixels, maxyArry[0][2] - drawTextSize - paint.getFontMetrics().ascent,
					paint);
		} else {
			canvas.drawLine(maxyArry[0][1], maxyArry[0][2], maxyArry[0][1] - pixels, maxyArry[0][2] - drawTextSize / 2,
					paint);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(text, maxyArry[0][1] - pixels, maxyArry[0][2] - drawTextSize - paint.getFontMetrics().ascent,
					paint);
		}

		text = PriceFormatter.formatPrice(maxyArry[1][0], decimalDigits);
		paint.getTextBounds(text, 0, text.length(), textMeasureRect);
		// 画最高点极值文本
		if (textMeasureRect.width() + pixels + maxyArry[1][1] < w) {
			// The high marker's line descends and its text hangs below the point, mirroring the
			// low marker.
			canvas.drawLine(maxyArry[1][1], maxyArry[1][2], maxyArry[1][1] + pixels, maxyArry[1][2] + drawTextSize / 2,
					paint);
			paint.setTextAlign(Align.LEFT);
			canvas.drawText(text, maxyArry[1][1] + pixels, maxyArry[1][2] + 1 - paint.getFontMetrics().ascent, paint);
		} else {
			canvas.drawLine(maxyArry[1][1], maxyArry[1][2], maxyArry[1][1] - pixels, maxyArry[1][2] + drawTextSize / 2,
					paint);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(text, maxyArry[1][1] - pixels, maxyArry[1][2] + 1 - paint.getFontMetrics().ascent, paint);
		}
		canvas.restore();
	}
	
	private static int scaleToY(long delta, long range, int top, int height) {
		// Maps a value offset onto pixel rows, with larger values higher. With height 101 and top
		// 10, a delta of 0 gives 110, a delta equal to the range gives 10 and half the range gives
		// 60.
		return (int) ((height - 1) - delta * (height - 1) / range) + top;
	}
	
	public void setRightDistance(int rightDistance) {
		// barCount is not updated here; it changes only on the next width change in onSizeChanged.
		this.rightDistance = rightDistance;
	}
	
	final void setTheme(LookFace them) {
		// Overwrites maColors in place, so the legend and the MA lines both pick up the theme
		// colors.
		if (them == LookFace.WHITE) {
			Resources resources = this.getResources();
			gridLineColor = resources.getColor(R.color.minute_bg_line_color_white);
			maxLabelColor  = 0xffff8800;
			riseColor      = 0xffe30000;
			fallColor      = 0xff1ca049;
			axisTextColor  = 0xff333333;
			maColors[0]    = 0xff333333;
			maColors[1]    = 0xffe78512;
			maColors[2]    = 0xff2e8ae6;
			maColors[3]    = 0xffcc2996;
		} else {
			maxLabelColor  = 0xfff9c201;
			gridLineColor  = getResources().getColor(R.color.minute_bg_line_color);
			riseColor      = 0xffdb3b42;
			fallColor      = 0xff029336;
			axisTextColor  = 0xffb1c0d6;
			maColors[0]    = 0xffffffff;
			maColors[1]    = 0xfff9c201;
			maColors[2]    = 0xffFF00FF;//紫
			maColors[3]    = 0xff00ff00;//绿
		}
	}
}
