/*
 * Draws an intraday price chart: a grid with optional shading for the extended-session area, the
 * price line, the average line, a filled area under the price in the white theme, a trailing
 * segment for extended-session points, and price and percent labels. Each onDraw pulls arrays and
 * the vertical range from the container's data model and keeps them in fields. getPriceInfo and
 * the getters read those fields, so they give current results only after a draw. applyTheme sets
 * the colors, and the line width is picked from the screen width.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.Map;

/**
 * 分时走势图-价格走势
 */

public class MinChartTreadPrice extends MinStockChartBaseView {

	// 是否支持三市场 在停牌时显示的对应参考价格数据
	private Map<Integer, Integer> sanBanPriceMap;
	/**
	 * Per-point rows used only in three-market mode. Column 0 is the key looked up in
	 * sanBanPriceMap, and column 3 greater than zero marks a halted point. It is set to null
	 * whenever that mode is off.
	 */
	private int[][] minData;

	private LookFace colorTheme;

	// 左侧起始x坐标
	private int leftX;
	private int textSize;
	private int viewWidth;
	/**
	 * The stroke width for the price and average lines, chosen in initPaint and applyTheme from
	 * the screen-width bands.
	 */
	private float lineStrokeWidth;

	// 背景颜色
	private int kechuangBgColor;
	private int kechuangDashColor;
	private int kechuangTimeColor;
	private int topTextColor;
	private int jjColor;
	private int xjColor;
	private int riseColor;
	private int fallColor;

	/**
	 * Built on the first white-theme draw and then reused as is, so a later change in height or
	 * range does not rebuild it.
	 */
	private LinearGradient upGradient;
	private int gradientStartColor = 0x4CA4CAFF;
	private int gradientEndColor = 0x4CA4CAFF;

	// 分时数据
	private int[] currentPrices;
	private int[] averagePrices;
	/**
	 * The vertical range mapped by priceToY. It is copied from the data model on each draw and may
	 * be widened so that extended-session prices fit.
	 */
	private int maxShowPrice;
	private int minShowPrice;
	private int[] tradeVolumes;

	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path areaPath = new Path();
	private Path priceLinePath = new Path();
	private Path avgLinePath = new Path();
	/**
	 * A scratch rectangle refilled by each getTextBounds call; only its latest measurement is
	 * meaningful.
	 */
	private Rect textBounds = new Rect();
	private Paint auxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap tuImageOne;
	private Bitmap tuImageTwo;
	private Bitmap tuImageOneAlt;
	private Bitmap tuImageTwoAlt;
	private int dip10Offset;

	public MinChartTreadPrice(Context context) {
		super(context);
	}

	public MinChartTreadPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinChartTreadPrice(Context context, AttributeSet attrs,
	                          int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets colors through applyTheme first, so the screen-width bands below override the stroke
	 * width applyTheme just picked. For example, a dark theme on a 1080-wide screen ends at 3.2
	 * here but at 3.6 after a later applyTheme call.
	 */
	@Override
	protected final void initPaint() {
		super.initPaint();
		applyTheme(AppConfig2.getInstance().lookFace);
		textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		lineStrokeWidth = getResources().getDimension(R.dimen.dipOneHalf);

		tuImageOne = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.minute_one_tu_img);
		tuImageTwo = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.minute_two_tu_img);
		tuImageOneAlt = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.minute_one_tu_img2);
		tuImageTwoAlt = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.minute_two_tu_img2);
		dip10Offset = getResources().getDimensionPixelOffset(R.dimen.dip10);
		// A screen width of zero matches no band and keeps the dipOneHalf dimension.
		if (AppConfig2.getInstance().screenWidth >= 1080) {
			lineStrokeWidth = 4f;
			if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
				lineStrokeWidth = 3.2f;
			}
		} else if (AppConfig2.getInstance().screenWidth >= 720) {
			lineStrokeWidth = 2.6f;
			if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
				lineStrokeWidth = 2.20f;
			}
		} else if (AppConfig2.getInstance().screenWidth != 0) {
			lineStrokeWidth = 1.7F;
			if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
				lineStrokeWidth = 1.55f;
			}
		}

	}

	/**
	 * Asks the container to refresh only when the height becomes positive and differs from the old
	 * one, so width-only changes cause no refresh.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0 && h != oldh && chartContainer != null) {
			this.chartContainer.refresh();
		}
	}

	/**
	 * Any theme other than BLACK takes the white-style colors. The theme is kept for getPriceInfo,
	 * and a redraw is posted at the end.
	 */
	public final void applyTheme(LookFace theme) {
		colorTheme = theme;

		if (colorTheme == LookFace.BLACK) {
			this.bgColor = getResources().getColor(R.color.minute_bg_line_color);
			this.topTextColor = getResources().getColor(R.color.white);
			this.jjColor = getResources().getColor(R.color.minute_default_jj_color);
			this.xjColor = getResources().getColor(R.color.minute_default_xj_color);
			this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
			this.kechuangDashColor = getResources().getColor(R.color.kechuang_dash_black);
			this.kechuangTimeColor = getResources().getColor(R.color.kechuang_time_black);
			this.riseColor = 0xFFFF424A;
			this.fallColor = 0xFF3BAB59;
		} else {
			this.topTextColor = getResources().getColor(R.color.minute_white_top_text);
			this.jjColor = getResources().getColor(R.color.minute_white_jj_color);
			this.xjColor = getResources().getColor(R.color.minute_white_xj_color);
			this.bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
			this.riseColor = 0xFFEF3939;
			this.fallColor = 0xFF01AA3B;
			this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
			this.kechuangDashColor = getResources().getColor(R.color.kechuang_dash_white);
			this.kechuangTimeColor = getResources().getColor(R.color.kechuang_time_white);
		}

		// The bands test the global lookFace, not the theme argument.
		if (AppConfig2.getInstance().screenWidth >= 1080) {
			lineStrokeWidth = 4f;
			if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
				lineStrokeWidth = 3.6f;
			}
		} else if (AppConfig2.getInstance().screenWidth >= 720) {
			lineStrokeWidth = 2.6f;
			if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
				lineStrokeWidth = 2.20f;
			}
		} else if (AppConfig2.getInstance().screenWidth != 0) {
			lineStrokeWidth = 1.7F;
			if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
				lineStrokeWidth = 1.55f;
			}
		}
		int width = getWidth();
		int height = getHeight();
		updateBgColor();
		postInvalidate();
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Nothing is drawn unless the container, its data model and its minute data all exist. The
	 * fields read later by getPriceInfo are refreshed here.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chartContainer == null) {
			return;
		}
		stockVo = chartContainer.getDataModel();
		if (stockVo == null) {
			return;
		}
		if (stockVo.getMinData() == null) {
			return;
		}

		// 是否支持三市场 在停牌时显示的对应参考价格数据
		boolean isSupport3Assets = AppConfig.isSupportThreeMarketStock20200107()
				&& Functions.isSanBanMarket(stockVo.getMarketType()) && stockVo.getTransferWay() == 67;
		// When the mode is off, the map and rows are cleared so that getPriceInfo does not use
		// values from an earlier stock.
		if (isSupport3Assets) { // 是否支持三市场
			sanBanPriceMap = stockVo.getSanBanReferencesPriceMap();
			minData = stockVo.getMinData();
		} else {
			sanBanPriceMap = null;
			minData = null;
		}

		// 分时走势
		currentPrices = stockVo.getCurrentData();
		averagePrices = stockVo.getmAveragePrice();
		maxShowPrice = stockVo.getMinChartMaxShowPrice();
		minShowPrice = stockVo.getMinChartMinShowPrice();
		tradeVolumes = stockVo.getTradeVolum();
		// 绘制走势
		canvas.save();
		viewWidth = getWidth();
		leftX = getPaddingLeft();
		// A zero left padding is raised to 1 so the first x coordinate is never at the very edge.
		if (leftX == 0) {
			leftX = 1;
		}
		if (stockVo != null && currentPrices != null) {
			boolean kechuang = hasExtendedPoints();
			if (kechuang && hasStock3301Data()) { // 科创: 如果最后一笔科创数据确定了最大值或最小值不等于当前的最大值，重新对data进行赋值
				int ktMax = stockVo.getStock3301Vo().getMaxPrice(); // 最新科创成交数据最大值
				int ktMin = stockVo.getStock3301Vo().getMinPrice();
				if (ktMax > maxShowPrice || ktMin < minShowPrice) {
					// The range is widened symmetrically around the reference price. With cp 1000,
					// range 950–1050 and extended high/low 1080/990, the deviations are 50, 50, 80
					// and 10, so diff is 80 and the range becomes 920–1080.
					int middle = stockVo.getCp(); // 中间值
					int diff = Math.max(Math.max(Math.abs(ktMax - middle), Math.abs(maxShowPrice - middle)),
							Math.max(Math.abs(ktMin - middle), Math.abs(minShowPrice - middle))); // 取最大
					maxShowPrice = middle + diff;
					minShowPrice = middle - diff;
				}
			}
			priceLinePath.reset();
			avgLinePath.reset();
			areaPath.reset();

			int height = getHeight();

			// A gradient whose two stops share one color; in the white theme it is replaced by
			// upGradient.
			fillPaint.setShader(new LinearGradient(leftX, (height - 1), leftX, 1, gradientStartColor, gradientStartColor,
					Shader.TileMode.MIRROR));
			int viewL = height - 1;
			areaPath.moveTo(leftX, viewL);

			int id = maxShowPrice - minShowPrice;

			// The y of the first price. It seeds the area outline and is the fallback y for
			// three-market points that have no reference price.
			float num = priceToY(currentPrices[0] - minShowPrice, maxShowPrice - minShowPrice);

			areaPath.lineTo(leftX, num);

			/** 当背景色是白色时 */
			boolean isWhiteBg = AppConfig2.getInstance().lookFace == LookFace.WHITE; // 当是白色背景时传递true
			if (isWhiteBg) { // 白色面积处理
				if (upGradient == null) {
					upGradient = new LinearGradient(leftX, viewL, leftX,
							priceToY(stockVo.getmUp() - minShowPrice, id), gradientEndColor,
							gradientStartColor, Shader.TileMode.MIRROR);
				}
				fillPaint.setShader(upGradient);
			}

			int minLength = stockVo.getMinLength();
			int type = stockVo.getType();
			int totalPoint = stockVo.getMinTotalPoint();
			if (kechuang) {
				// Extended-session points widen the x scale so the regular session takes only part
				// of the width.
				totalPoint += stockVo.getKeChuangPoint();
			}
			float kcStartX = 0f; // 科创数据显示起点位置
			if (kechuang) {
				// The x where the extended session starts. With leftX 1, width 273, 240 regular
				// points and 30 extended points: 1 + 270 × 240 / 270 = 241.
				kcStartX += leftX + (viewWidth - 2 - leftX) * 1f * stockVo.getMinTotalPoint() / totalPoint;
			} else {
				kcStartX = getWidth();
			}

			int minTotalPoint = stockVo.getMinTotalPoint();
			float lastY = -1f;
			for (int i = 0; i < minLength; i++) {
				// Point i sits at the (i+1)th step across the width minus 2. With leftX 1, width
				// 243 and 240 total points, i = 0 gives x = 2.
				float left = leftX + (viewWidth - 2 - leftX) * 1f * (i + 1) / totalPoint;

				float top;

				// In three-market mode the line follows the reference price for each point's key.
				// A point with no reference, or without a row, repeats the previous y.
				if (isSupport3Assets && sanBanPriceMap != null && minData != null) { // 存在三市场停牌情况且有参考价的
					if (minData.length > i) {
						if (minData[i] != null && minData[i].length > 0) {
							Integer refListItemPrice = sanBanPriceMap.get(minData[i][0]);
							if (refListItemPrice != null) {
								top = priceToY(refListItemPrice - minShowPrice, id);
							} else { // 那上一个有值的点的值就是当前点的值
								top = num;
							}
						} else {
							top = num;
						}
					} else {
						top = num;
					}
					// Carries the y forward, so a run of points without a reference stays flat.
					num = top;
				} else {
					num = priceToY(currentPrices[i] - minShowPrice, id);
					top = num;
				}
				float topAvg = priceToY(averagePrices[i] - minShowPrice, id);
				// 记录最后一个收盘价的Y坐标位置
				if (i == minTotalPoint - 1) {
					// Remembers the y of the last regular-session point so the extended segment
					// starts from there.
					lastY = top;
				}
				if (i == 0) {
					priceLinePath.moveTo(left, top);
					avgLinePath.moveTo(left, topAvg);
				} else {
					// Every point after the first is drawn 2 px lower, and the extended segment
					// uses the same shift.
					priceLinePath.lineTo(left, top + 2.0f);
					avgLinePath.lineTo(left, topAvg + 2.0f);
					areaPath.lineTo(left, top + 2.0f);
				}
				final int[] hsZdNum = stockVo.getHsZdNum();
				// For type 0, a vertical bar is drawn for each point from the midline, colored by
				// sign.
				if (type == 0 && hsZdNum != null && hsZdNum.length > 0
						&& i < hsZdNum.length) {
					int zdNum = hsZdNum[i];
					int mbgw2 = (getHeight() - 1) >> 1;
					int chartH = getHeight();
					// Integer arithmetic: with height 201 the midline is 100, and a value of 120
					// gives y = 1 + 100 − 48 = 53. The bar then runs from 53 to 101, so ±120 spans
					// a quarter of the height minus 2.
					int y = 1 + mbgw2
							- zdNum * ((chartH >> 2) - 2) / 120;
					int alphaColor = 0xffff0101;
					if (hsZdNum[i] < 0) {
						alphaColor = 0xff4ca927;
					}
					paint.setColor(alphaColor);
					canvas.drawLine(left, y, left, (getHeight() - 1) / 2 + 1,
							paint);
				}
				if (i == minLength - 1) { // 最后一个点闭合线段
					// Drops the outline back to the bottom so close() forms a closed area.
					areaPath.lineTo(left, height - 1);
				}
			}
			int pathY = height - 1;
			// The filled area is drawn only in the white theme; in other themes it is built but
			// not drawn.
			if (isWhiteBg) {
				areaPath.close();
				canvas.drawPath(areaPath, fillPaint);
			}

			float strokeWidth = paint.getStrokeWidth();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineStrokeWidth);
			paint.setColor(jjColor);
			// The average line is left out in three-market mode and whenever
			// Functions.hidesAverageLine says so.
			if (!isSupport3Assets // 没存在三市场停牌数据情况
					&& !Functions.hidesAverageLine(stockVo)) {
				canvas.drawPath(avgLinePath, paint);
			}
			paint.setColor(xjColor);
			canvas.drawPath(priceLinePath, paint);

			// 当前停牌点再绘制画圆
			if (isSupport3Assets && sanBanPriceMap != null) {
				// Marks halted points with red dots at the raw current price, not at the
				// reference-price y used by the line.
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.RED);
				for (int i = 0; i < minLength; i++) {
					float left = leftX + (viewWidth - leftX) * 1f * (i + 1) / totalPoint;
					float realY = priceToY(currentPrices[i] - minShowPrice, id);
					// Column 3 greater than zero flags the halt. The row must have at least four
					// entries.
					if (minData != null
							&& i < minData.length
							&& minData[i] != null
							&& minData[i][3] > 0 // 当前三市场停牌标志位 时认为是当前点
							) {
						canvas.drawCircle(left, realY + 2.0f,
								6.0f, paint);
					}
				}
			}
			// Restores the width the base paint had; the fixed 2.0 set right after then replaces
			// it.
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(2.0f);

			if (hasStock3301Data()) {
				Stock3301Vo stock3301Vo = stockVo.getStock3301Vo();
				priceLinePath.reset();
				areaPath.reset();
				int len = stock3301Vo.getCount();
				// The negated test also catches NaN. When no regular point reached the last slot,
				// the segment starts at its own first price.
				if (!(lastY >= 0f)) {
					lastY = priceToY(stock3301Vo.getPrice(0) - minShowPrice, id);
				}
				int keChuangPoint = stockVo.getKeChuangPoint();
				priceLinePath.moveTo(kcStartX, lastY);
				if (isWhiteBg) { // 白色面积处理
					areaPath.moveTo(kcStartX, pathY);
					areaPath.lineTo(kcStartX, lastY);

				}
				for (int i = 0; i < len; i++) {
					// Extended points divide the space from kcStartX to the right edge into
					// keChuangPoint steps.
					float left = kcStartX + (viewWidth - kcStartX) * 1f * (i + 1) / keChuangPoint;
					float top = priceToY(stock3301Vo.getPrice(i) - minShowPrice, id);
					priceLinePath.lineTo(left, top + 2.0f);
					if (isWhiteBg) { // 白色面积处理
						areaPath.lineTo(left, top + 2.0f);
						if (i == len - 1) { // 最后一个点闭合线段
							areaPath.lineTo(left, pathY);
						}
					}
				}
				if (isWhiteBg) { // 白色面积处理
					areaPath.close();
					canvas.drawPath(areaPath, fillPaint);
				}
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(lineStrokeWidth);
				paint.setColor(xjColor);
				canvas.drawPath(priceLinePath, paint);
			}

			int maxPrice = minShowPrice;
			int cp = stockVo.getCp();

			String max = PriceFormatter.formatPrice(maxPrice, stockVo.getmDecimalLen());
			String maxChange;
			if (cp != 0) {
				float change = 100f * (Math.abs(maxPrice - cp)) / cp;
				maxChange = (int) (change * 10) / 10.0 + "%";
				maxChange = "-" + maxChange;
			} else {
				maxChange = "--";
			}
			if (stockVo.getType() == 0) {
				max = max.substring(0, max.length() - stockVo.getmDecimalLen()
						- 1);
			}
			int h = height;
			int w = viewWidth;
			int bian = this.textSize;
			paint.setFakeBoldText(false);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);

			paint.setTextSize(bian);

			paint.getTextBounds(maxChange, 0, maxChange.length(), textBounds);
			paint.getTextBounds(max, 0, max.length(), textBounds);
			int rightX = w * stockVo.getMinTotalPoint() / totalPoint;
			// Draws three rows of labels: the top price (j 0), the middle price (j 1) and the
			// bottom price (j 2).
			for (int j = 0; j < 3; j++) {
				int middleY;
				String percents;
				// Integer halving: with a range of 920–1080, id is 160, giving prices 1080, 1000
				// and 920.
				int price = maxShowPrice - id * j / 2;
				// With height 200 and text size 30, the rows start at y 2, 84 and 167.
				middleY = 2 + (h - bian - 5) * j / 2;
				int price1 = price;
				String price2 = PriceFormatter.formatPrice(price1, stockVo.getmDecimalLen());
				// The percent is the absolute distance from cp, to one decimal. Only the bottom
				// row gets a minus sign, and a zero cp shows "--".
				if (cp != 0) {
					float floatChange = 100f * (Math.abs(price1 - cp)) / cp;
					percents = String.format("%.1f", floatChange);
					percents = percents + "%";
					if (j == 2) {
						percents = "-" + percents;
					}
				} else {
					percents = "--";
				}
				// For type 0, the decimal point and its digits are cut off. With two decimals,
				// "12.34" becomes "12".
				if (stockVo.getType() == 0) {
					price2 = price2.substring(0, price2.length()
							- stockVo.getmDecimalLen() - 1);
				}
				// Top row in the rise color, middle row in the top-text color, bottom row in the
				// fall color.
				if (j <= 0) {
					paint.setColor(riseColor);
				} else if (j == 1) {
					paint.setColor(topTextColor);
				} else {
					paint.setColor(fallColor);
				}
				paint.setTextAlign(Paint.Align.LEFT);
				float y = middleY - paint.getFontMetrics().ascent;
				canvas.drawText(price2, 2, y, paint);
				if (j != 1) {
					// With an extended session, the bottom row shows a fixed closing time at the
					// right edge, the latest close right-aligned at kcStartX, and the percent to
					// the left of that close.
					if (j == 2 && kechuang) {
						String time = "15:30";
						String timePrice = "";
						paint.setTextAlign(Paint.Align.RIGHT);
						paint.getTextBounds(time, 0, time.length(), textBounds);
						int from = textSize;
						// Shrinks the text one pixel at a time until the time fits between
						// kcStartX and the right edge. It stops once the size reaches the stroke
						// width.
						while (textBounds.width() > getWidth() - kcStartX - 2 * lineStrokeWidth) {
							if (from <= lineStrokeWidth) {
								break;
							}
							paint.setTextSize(--from);
							paint.getTextBounds(time, 0, time.length(), textBounds);
						}
						paint.setColor(kechuangTimeColor);
						// Half the size reduction is added to the baseline so the smaller text
						// stays centered in the row.
						canvas.drawText(time, getWidth(), (textSize - from) / 2 + middleY - paint.getFontMetrics().ascent, paint);
						timePrice = PriceFormatter.formatLatestClose(stockVo.getMinLatestColse());
						paint.getTextBounds(timePrice, 0, timePrice.length(), textBounds);
						canvas.drawText(timePrice, kcStartX, (textSize - from) / 2 + middleY - paint.getFontMetrics().ascent, paint);
						paint.setTextSize(textSize);
						paint.setColor(fallColor);
						// textBounds now holds the close text measured at the reduced size, so the
						// percent ends just left of it.
						canvas.drawText(percents, kcStartX - textBounds.width() - 2 * lineStrokeWidth, y, paint);
					} else {
						paint.setTextAlign(Paint.Align.RIGHT);
						// The percent is right-aligned at the end of the regular session; rightX
						// equals the full width when there is no extended session.
						float minute = rightX - 2;
						canvas.drawText(percents, minute, y, paint);
					}
				}
			}
			canvas.restore();
		}
	}
	/**
	 * Maps a price offset to y. Negative offsets clamp to 0, and results below 0 clamp to 0. With
	 * height 202 and range 100, offset 50 gives 202 − 100 − 2 = 100, offset 0 gives 200, and
	 * offset 100 gives 0. A zero range yields y 0.
	 */
	private float priceToY(int price, int maxRangePlus1) {
		int notNegativePrice = price < 0 ? 0 : price;
		int minute = getHeight();
		float v = minute - (notNegativePrice) * 1f * (minute - 2) / (maxRangePlus1) - 2.0f;
		float result = 0;
		if ((v > result)) {
			result = v;
		} else {
			result = 0.0f;
		}
		return result;
	}
	/**
	 * 绘制网格和背景
	 */
	@Override
	protected final void drawContent(Canvas canvas) {
		// Draws the shaded extended area, the top and bottom borders, and the dotted grid.
		int left = getPaddingLeft();
		int right = getWidth();
		leftX = getPaddingLeft();
		if (leftX == 0) {
			leftX = 1;
		}

		int bottom = getHeight();
		int top = getPaddingTop();
		int paddingRight = getPaddingRight();
		int SubBottom = getPaddingBottom();
		canvas.save();

		// 绘制科创背景区域
		boolean kechuang = hasExtendedPoints();
		float kcX = 0f;
		if (kechuang) {
			if (kechuang) {
				// Uses the same split as onDraw, so the shading starts where the extended segment
				// begins.
				kcX += leftX + (right - 2 - leftX) * 1f
						* stockVo.getMinTotalPoint()
						/ (stockVo.getMinTotalPoint() + stockVo
								.getKeChuangPoint());
			} else {
				kcX = getWidth();
			}
			// The shading is skipped when the split falls at or past the inner right edge.
			if (kcX < right - paddingRight) {
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(kechuangBgColor);
				canvas.drawRect(kcX, 0, getWidth(), getHeight(), paint);
			}
		}

		// 绘制边框
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.STROKE);
		float storkeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(
				R.dimen.dip1));
		// The top and bottom borders are drawn 1 dip wide across the padded width.
		canvas.drawLine(left, top, right - paddingRight, top, paint);
		canvas.drawLine(left, bottom - SubBottom, right - paddingRight, bottom
				- SubBottom, paint);

		int height = bottom - top - SubBottom;
		int width = right - left - paddingRight;
		int hPartSpace = width / 4;
		int vPartSpace = height / 4;

		// With an extended session, the vertical grid lines divide only the regular part into
		// quarters.
		if (kechuang) {
			hPartSpace = (int) ((kcX - left) / 4f);
		}
		// 绘制分钟横虚线
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 3; i++) {
			paint.setStrokeWidth(storkeWidth);
			// The middle horizontal line is solid at two-thirds width. The quarter lines are 1 px
			// dots every 6 px.
			if (i == 1) {
				paint.setStrokeWidth(2 * storkeWidth / 3);
				canvas.drawLine(left, top + vPartSpace * 2, right
						- paddingRight, top + vPartSpace * 2, paint);
			} else {
				int y = top + vPartSpace * (i + 1);
				int dash = 6;
				for (int start = left + dash; start < right - paddingRight; start += dash) {
					canvas.drawLine(start, y, start + 1, y, paint);
				}
			}

			int x = left + hPartSpace * (i + 1);
			int dash = 9;
			// Vertical quarter lines are dotted every 9 px, starting 6 px below the top.
			for (int start = top + dash - 3; start < bottom - SubBottom; start += dash) {
				canvas.drawLine(x, start, x, start + 1, paint);
			}
		}
		if (kechuang && kcX < right - paddingRight) { // 绘制分时分割虚线
			int dash = 9;
			int upDown = 6;
			// Divides the sessions with 2 px dashes every 9 px at the split x.
			for (int i = top + upDown; i < bottom - SubBottom; i += dash) {
				canvas.drawLine(kcX, i, kcX, i + 2, paint);
			}
		}
		paint.setStrokeWidth(storkeWidth);
		canvas.restore();
	}
	/**
	 * Returns rows of value and color for the point at index: time, price, reference price, then
	 * average price and volume for regular points, or volume alone for extended points. Regular
	 * points get 5 rows and extended points get 4. It reads arrays cached by the last onDraw.
	 */
	public final int[][] getPriceInfo(int index) {
		int[][] priceInfo = null;
		stockVo = chartContainer.getDataModel();
		if (stockVo == null) {
			return priceInfo;
		}
		if (stockVo.getMinData() == null) {
			return priceInfo;
		}
		int[][] minData = stockVo.getMinData();
		int cp = stockVo.getCp();
		Stock3301Vo.Item item = null;
		int price = 0;
		// Indexes below the regular point count read the cached arrays; others look up the
		// extended item, and a missing item falls back to getZxj with time 0.
		if (index < stockVo.getMinTotalPoint()) { // 非科创数据
			priceInfo = new int[5][2];
			price = currentPrices[index];
			priceInfo[0][0] = minData != null && index < minData.length ? minData[index][0] : 0;
		} else { // 科创数据
			priceInfo = new int[4][2];
			item = stockVo.getStock3301Vo().getItemByScreenIndex(index);
			price = item != null ? item.getPrice() : stockVo.getZxj();
			priceInfo[0][0] = item != null ? item.getTime() : 0;
		}
		priceInfo[0][1] = Color.YELLOW;

		// 是否支持三市场 在停牌时显示的对应参考价格数据
		boolean isSupport3Assets = AppConfig.isSupportThreeMarketStock20200107()
				&& Functions.isSanBanMarket(stockVo.getMarketType()) && stockVo.getTransferWay() == 67;
		// For a point with halt flag 0, walks back from index to the nearest point with a
		// reference price. If none is found by index 0, the first current price is used.
		if (isSupport3Assets && sanBanPriceMap != null && minData[index][3] == 0) { // 当前点停牌取出值
			for (int i = index; i >= 0; i--) {
				Integer refListItemPrice = this.minData != null && i < this.minData.length
						&& this.minData[i] != null && this.minData[i].length > 0
						? sanBanPriceMap.get(this.minData[i][0]) : null;
				if (refListItemPrice != null) {
					price = refListItemPrice;
					break;
				} else if (i == 0) {
					price = currentPrices[0];
				}
			}
		}
		// The price and the reference-price rows both take the price's color relative to the
		// reference price.
		priceInfo[1][0] = price;
		priceInfo[1][1] = PriceFormatter.getPriceColor(price, cp);
		priceInfo[2][0] = cp;
		priceInfo[2][1] = PriceFormatter.getPriceColor(price, cp);

		if (index < stockVo.getMinTotalPoint()) {
			if (averagePrices != null) {
				int averagePrice = averagePrices[index];
				priceInfo[3][0] = averagePrice;
				priceInfo[3][1] = PriceFormatter.getPriceColor(averagePrice, cp);
			}

			if (tradeVolumes != null) {
				priceInfo[4][0] = tradeVolumes[index];
			}
			priceInfo[4][1] = Color.YELLOW;

			if (colorTheme == LookFace.WHITE) {
				priceInfo[0][1] = 0xff222222;
				priceInfo[4][1] = 0xff222222;
			}
		} else {
			// The extended volume is the item's total or its delta, chosen by the app flag and
			// StockChartFragment.showsTotalVolume. The delta is filled only when the cached
			// volumes exist.
			if (AppConfig.getFlag() == 8646 && StockChartFragment.showsTotalVolume(stockVo)) {
				priceInfo[3][0] = item != null ? item.getVolumn() : 0;
			} else if (tradeVolumes != null) {
				priceInfo[3][0] = item != null ? item.getDeltaVol() : 0;
			}

			priceInfo[3][1] = Color.YELLOW;
			if (colorTheme == LookFace.WHITE) {
				priceInfo[0][1] = 0xff222222;
				priceInfo[3][1] = 0xff222222;
			}
		}
		return priceInfo;
	}
	/**
	 * The top of the range used in the last draw, including any widening for the extended session.
	 */
	public int getMaxPrice() {
		return maxShowPrice;
	}
	public int getMinPrice() {
		return minShowPrice;
	}
	public int[] getCurrentPrices() {
		return currentPrices;
	}
}
