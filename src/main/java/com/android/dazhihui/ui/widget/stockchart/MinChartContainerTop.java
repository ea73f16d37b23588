/*
 * Draws the strip above the minute chart, reading the stock data and display mode from the
 * MinChartContainer given through setHolder. In CURSOR mode it lays out the price info for the
 * cursor's screen index as label/value pairs in two rows. In NORMAL mode it fills four summary
 * values, chosen by whether the security is an index (plate or not), a fund or a stock. Those
 * values go in a two-by-two grid split at the middle of the space left of the arrow icon. Each
 * value column shrinks its font one pixel at a time until the widest value fits.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

import java.util.Arrays;

public class MinChartContainerTop extends View {
	private MinChartContainer container;
	private StockVo stockVo;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();
	private Drawable arrowDrawable;
	private Bitmap arrowBitmap;
	private int fontSize;
	/**
	 * Labels for CURSOR mode, indexed by item position in the price info; entry 4 replaces entry 3
	 * when exactly four items come back.
	 */
	private String[] minuteLabels;
	/**
	 * One dip, used as side padding and, times ten, as the space between a label and its value.
	 */
	private int gap;
	/**
	 * Row height in NORMAL mode; text there is drawn three pixels smaller than this.
	 */
	private int lineMin;
	private int lineIncrement;
	private int flag = 0;
	/**
	 * One label set per security kind. onDraw reads entries 0 to 3 of the chosen set and measures
	 * the first three characters of entry 2, so each set needs four labels and a third one at
	 * least three characters long.
	 */
	private String[]  stockLabels, plateLabels, fundLabels, indexLabels;
	private int arrowSize, margin;
	/**
	 * numberColorHs is used only for the second-row values of stocks.
	 */
	private int textColor, numberColor, numberColorHs;
	public MinChartContainerTop(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		Resources r = context.getResources();
		this.lineIncrement = r.getDimensionPixelSize(R.dimen.tlineInc);
		this.lineMin = r.getDimensionPixelSize(R.dimen.tlineMin);
		this.margin = r.getDimensionPixelOffset(R.dimen.dip8);
		arrowDrawable = getResources().getDrawable(R.drawable.minute_pop_arrow);
		arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(r, R.drawable.minute_pop_arrow));
		this.fontSize = r.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		minuteLabels = r.getStringArray(R.array.minutectrl_label);
		this.gap = r.getDimensionPixelSize(R.dimen.dip1);
		
		stockLabels = r.getStringArray(R.array.minute_detail_array_stock);
		plateLabels = r.getStringArray(R.array.minute_detail_array_plate);
		fundLabels = r.getStringArray(R.array.minute_detail_array_fund);
		indexLabels = r.getStringArray(R.array.minute_detail_array_index);
		arrowSize=r.getDimensionPixelSize(R.dimen.dip18);
		// The theme is read once here, so the arrow image and the three colors stay as chosen for
		// the life of the view.
		if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
			arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.minute_pop_arrow));
			textColor = getResources().getColor(R.color.minute_default_top_text);
			numberColor = getResources().getColor(R.color.minute_default_top_number);
			numberColorHs = getResources().getColor(R.color.minute_default_top_number_hs);
			arrowDrawable=getResources().getDrawable(R.drawable.minute_pop_arrow);
		} else {
			arrowDrawable=getResources().getDrawable(R.drawable.minute_pop_arrow_white);
			arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.minute_pop_arrow_white));
			textColor = getResources().getColor(R.color.minute_white_top_text);
			numberColor = getResources().getColor(R.color.minute_white_top_number);
			numberColorHs = getResources().getColor(R.color.minute_white_top_number_hs);
		}
		postInvalidate();
	}

	public MinChartContainerTop(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The data model is read again on every draw, so nothing is shown until the container has
		// one.
		stockVo = container.getDataModel();
		if (stockVo == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int decimalLen = 2;
		if (stockVo != null) {
			decimalLen = stockVo.getmDecimalLen();
		}

		MinChartContainer.DisplayModel dm = container.getDisplayModel();
		if (dm == MinChartContainer.DisplayModel.CURSOR) {
			if (container.getScreenIndex() < 0) {
				return;
			}
			// Each row of data is one item: [i][0] is the raw value and [i][1] the color its value
			// is painted in.
			int[][] data = container.getTreadPriceView().getPriceInfo(
					container.getScreenIndex());
			if (data == null) {
				return;
			}

			int allWidth = width - gap * 2;
			// Items are split into two rows of rowCount columns. For example, five items give
			// rowCount 3, so items 0-2 go on the top row and 3-4 below it, each column a third of
			// the width.
			int rowCount = data.length / 2;
			rowCount += 1;
			int w = allWidth / rowCount;

			// The height left after two text lines is split into three equal gaps, above, between
			// and below the rows, so the second row starts at 2h + fontSize.
			int h = height - fontSize * 2;
			h = h / 3;

			paint.setTextSize(fontSize);
			paint.setTextAlign(Align.LEFT);
			FontMetrics metrics = paint.getFontMetrics();
			// ascent is negative, so subtracting it below moves the baseline down and puts the top
			// of the text at start.
			int oy = (int) metrics.ascent;

			String value, label;
			for (int i = 0, start = 0; i < data.length; i++) {
				start = h;
				if (i >= rowCount) {
					start = h * 2 + fontSize;
				}
				// X位置
				int x = 0, y = 0;
				if (i >= rowCount) {
					x = gap + (i - rowCount) * w;
				} else {
					x = gap + i * w;
				}

				y = start;

				paint.setColor(this.textColor);
				value = "";
				label = minuteLabels[i];
				if (i == 0) {
					value = PriceFormatter.formatTime(data[0][0]);
				} else if (i == 1) {
					value = PriceFormatter.formatPrice(data[1][0],
							stockVo.getmDecimalLen());
				} else if (i == 2) {
					value = PriceFormatter.formatRate(data[2][0],
							stockVo.getCp());
				} else if (i == 3) {
					// With exactly four items the fourth is a count rather than a price, so it
					// takes label 4 and volume formatting.
					if (data.length == 4) {
						label = minuteLabels[4];
						value = String.valueOf(data[3][0]);
                        if (Functions.isExtendedStatus(stockVo.getStockExtendedStatus())) {
                            value = PriceFormatter2.formatString(value, true);
                        }else if (Functions.needsVolumeFormat(stockVo)) {
                            value = ValueFormatter.formatText(value);
						}
					} else {
						value = PriceFormatter.formatPrice(data[3][0],
								stockVo.getmDecimalLen());
					}
				} else if (i == 4) {
					value = String.valueOf(data[4][0]);
                    if (Functions.isExtendedStatus(stockVo.getStockExtendedStatus())) {
                        value = PriceFormatter2.formatString(value, true);
                    } else if (Functions.needsVolumeFormat(stockVo)) {
                        value = ValueFormatter.formatText(value);
					}
				}

				y -= oy;
				canvas.drawText(label, x, y, paint);

				// The value starts after the label's measured width plus ten gaps, so its position
				// depends on each label's length.
				paint.getTextBounds(label, 0, label.length(), textBounds);
				x += textBounds.width();
				x += gap * 10;

				// 定义颜色
				paint.setColor(data[i][1]);

				canvas.drawText(value, x, y, paint);
			}
		} else if (dm == MinChartContainer.DisplayModel.NORMAL) {
			// Any slot the branches below do not set stays "--".
			String[] values = new String[4];
			Arrays.fill(values, "--");
			String[] labels = null;
			boolean isShowText = false;
			String liutongStr=stockVo.getCirculationValue();
			String totalStr=stockVo.getTotalMarketValue();
			int countVol=stockVo.getApi2206Data().sumValue;
			String sumCirculationValue = NumberFormatter.formatValue(stockVo.getApi2206Data().sumCirculationValue);
			String sumTotalMarket=NumberFormatter.formatValue(countVol);
			if (Functions.isIndex(stockVo.getType(), stockVo.getMarketType())) {
				labels = indexLabels;
				// A value of up to four digits gets 万 and a zero shows as "--". Five to eight
				// digits go through toTenThousandUnit, and nine or more are cut by formatYi, e.g.
				// "123456789" becomes "1.23万亿". In the middle band, type 0 gets 万亿 and other types
				// get 亿.
				if (sumTotalMarket == null) {
					totalStr = "--";
				} else if (sumTotalMarket.length() >= 9) {
					totalStr = formatYi(sumTotalMarket) + "万亿";
				} else if (sumTotalMarket.length() >= 5) {
					if (stockVo.getType() != 0) {
						totalStr = Functions.toTenThousandUnit(sumTotalMarket) + "亿";
					} else {
						totalStr = Functions.toTenThousandUnit(sumTotalMarket) + "万亿";
					}
				} else {
					if (sumTotalMarket.equals("0")) {
						totalStr = "--";
					} else {
						totalStr = sumTotalMarket + "万";
					}
				}

				if (sumCirculationValue == null) {
					liutongStr = "--";
				} else if (sumCirculationValue.length() >= 9) {
					liutongStr = formatYi(sumCirculationValue) + "万亿";
				} else if (sumCirculationValue.length() >= 5) {
					if (stockVo.getType() != 0) {
						liutongStr = Functions.toTenThousandUnit(sumCirculationValue) + "亿";
					} else {
						liutongStr = Functions.toTenThousandUnit(sumCirculationValue) + "万亿";
					}
				} else {
					if (sumCirculationValue.equals("0")) {
						liutongStr = "--";
					} else {
						liutongStr = sumCirculationValue + "万";
					}
				}
				// Plate indexes show getmOp and getCp at the decimal length, then amount and
				// volume; other indexes show amount, volume and the two market sums.
				if (Functions.isPlateCode(stockVo.getCode())) {// 板块指数
					labels = plateLabels;
					values[0] = NumberFormatter.formatDecimal(stockVo.getmOp(),
									stockVo.getmDecimalLen());
					values[1] = NumberFormatter.formatDecimal(
							stockVo.getCp(), decimalLen);
					// The decoded total amount is multiplied by 10000 before formatAmount shortens
					// it with 万, 亿 or 万亿.
					values[2] = formatAmount(NumberFormatter.formatLong(NumberFormatter.decodeAmount(stockVo.getmTotalAmount()) * 10000L));// 成交额
					values[3] = formatAmount(NumberFormatter.formatLong((stockVo.getmVol())));
				} else {

					values[0] = formatAmount(NumberFormatter.formatLong(NumberFormatter.decodeAmount(stockVo.getmTotalAmount()) * 10000L));//成交额
					values[1] = formatAmount(NumberFormatter.formatLong((stockVo.getmVol())));

					values[2] = totalStr;
					values[3] = liutongStr;
				}	

			} else if (Functions.isFund(stockVo.getType())) {// 基金行情
				isShowText = false;
				labels = fundLabels;
				values[0] = NumberFormatter.formatValue(
						stockVo.getmTotalAmount()) + "万";
 				values[1] = stockVo.getApi2994Data().hideProfit;
 				values[2] = stockVo.getApi2994Data().premiumPrice+"%";
 				values[3] = stockVo.getApi2994Data().priceLeverage;
 				
			} else {// 股票
				// Stocks keep totalStr and liutongStr as read from the model; a volume of five or
				// more digits is shortened with 万.
				long amount = stockVo.getmVol();// 手数;
				isShowText = true;
				labels = stockLabels;
				values[0] = totalStr;
				values[1] = NumberFormatter.formatLong((amount));
				if (values[1].length() >= 5) {
					values[1] = Functions.toTenThousandUnit(values[1]) + "万";
				}
				values[2] = liutongStr;
				// The fourth value is formatRate of (startVolume + current volume) against
				// startVolume, with any leading "+" removed; it stays "--" when the 2939 data is
				// absent.
				if (stockVo.getmData2939() != null) {
					long startVolume = com.android.dazhihui.ui.widget.stockchart.PriceFormatter
							.decodeVolume(stockVo.getmData2939()[6]);
					values[3] = PriceFormatter.formatRate(
							startVolume + stockVo.getmVol(), startVolume);
					if (values[3].startsWith("+")) {
						values[3] = values[3].substring(1);
					}
				}
			}
			// Guards the equals call further down against a null total from the model.
			if (totalStr==null) {
				totalStr="--";
			}
			arrowBitmap.getHeight();
			// The arrow sits at the right edge, half a margin in; everything else is laid out left
			// of arrowx even when the arrow is skipped.
			int arrowx =width - margin/2 - arrowSize;
			// No arrow is drawn for plate codes or for the code SZ399006.
			if(!Functions.isPlateCode(stockVo.getCode()) && !"SZ399006".equals(stockVo.getCode())) {
				arrowDrawable.setBounds(arrowx, (height - arrowSize) / 2, arrowx + arrowSize, (height - arrowSize) / 2 + arrowSize);
				arrowDrawable.draw(canvas);
			}
			// center splits the area left of the arrow into the left and right label/value pairs.
			int center = arrowx / 2;
			// Two rows of height lineMin with three equal gaps, as in CURSOR mode.
			int y = (height - lineMin * 2) / 3;
			paint.setAlpha(100);
			paint.setStyle(Style.FILL);
			paint.setColor(textColor);
		    paint.setTextSize(lineMin-3);
			paint.getTextBounds(labels[0], 0, labels[0].length(), textBounds);
			int width3 = textBounds.width();
			
 			paint.getTextBounds(values[0], 0, values[0].length(), textBounds);
			int width4 = textBounds.width();
			
			paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
			int width5 = textBounds.width();
			
			// Only the first three characters of labels[2] are measured; this width competes with
			// labels[0] for the left label column.
			paint.getTextBounds(labels[2], 0, 3, textBounds);
			int width6 = textBounds.width();
			
			paint.getTextBounds(values[2], 0, values[2].length(), textBounds);
			int width7 = textBounds.width();
			
			paint.getTextBounds(values[3], 0, values[3].length(), textBounds);
			int width8 = textBounds.width();
			
		    paint.setTextSize(lineMin-3);
			int startX = margin;
			// 左侧
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(textColor);

			FontMetrics fm = paint.getFontMetrics();
			int oy = (int) fm.ascent;
			canvas.drawText(labels[0], startX, y - oy, paint);
			canvas.drawText(labels[1], startX, lineMin - 2 + y * 2 - oy, paint);

			// 他们的中间值
			paint.setColor(numberColor);
			paint.setTextAlign(Paint.Align.RIGHT);
 			// Room for the left values is half the width minus two margins minus the wider left
 			// label; the values are right-aligned at center - margin/2.
 			int totalWidth = (center - margin * 2) - Math.max(width3, width6);
 			int startIncrement = (int) paint.getTextSize();
			// 数值过宽时逐步缩小字号
			while (totalWidth> 0 && totalWidth < Math.max(width4, width5)) {

				startIncrement--;
				paint.setTextSize(startIncrement);
				paint.getTextBounds(values[0], 0, values[0].length(), textBounds);
		        width4=textBounds.width();
		        paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
		        width5=textBounds.width();

			}

             canvas.drawText(values[0], center-margin/2, y-oy, paint);
             // Only stocks draw the second-row value in numberColorHs.
             if(isShowText){
            	 paint.setColor(numberColorHs);
             }
             canvas.drawText(values[1], center-margin/2, lineMin + y+y- oy, paint);

			paint.setTextAlign(Paint.Align.LEFT);

			if (!totalStr.equals("--") || !values[1].equals("--")) {
				Math.max(width4, width5);
			}

			// 右侧


			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.LEFT);

		    paint.setTextSize(lineMin-3);
			paint.getTextBounds(labels[2], 0, labels[2].length(), textBounds);
			int width9 = textBounds.width();
			
			paint.getTextBounds(labels[3], 0, labels[3].length(), textBounds);
			int width10 = textBounds.width();

			// Right labels start one margin past center.
			canvas.drawText(labels[2], margin + center, y - oy, paint);
			canvas.drawText(labels[3], margin + center, lineMin - 2 + y * 2 - oy, paint);
			
			
			
			// 他们的中间值
			paint.setColor(numberColor);
			paint.setTextAlign(Paint.Align.RIGHT);

             // The right pass starts again from the label size, however far the left values
             // shrank.
             int startIncrement1 = (int) paint.getTextSize();
             // Room for the right values runs from center to two margins before arrowx, minus the
             // wider right label.
             int totalWidth1 = (arrowx - margin * 2) - center - Math.max(width9, width10);
            

			while (totalWidth1> 0 && totalWidth1 < Math.max(width7, width8)) {

				startIncrement1--;
				paint.setTextSize(startIncrement1);
		        paint.getTextBounds(values[2], 0, values[2].length(), textBounds);
		        width7=textBounds.width();
		        paint.getTextBounds(values[3], 0, values[3].length(), textBounds);
		        width8=textBounds.width();

			}
			canvas.drawText(values[2], (arrowx-margin/2), y-oy, paint);
			if(isShowText){
           	 paint.setColor(numberColorHs);
            }
			canvas.drawText(values[3], (arrowx-margin/2), lineMin + y * 2 - 2 - oy, paint); 
		}
	}

	/**
	 * Shortens a digit string by its length, cutting digits rather than rounding. Five or six
	 * digits keep two decimals with 万 ("123456" becomes "12.34万"), seven keep one ("123.4万") and
	 * eight keep none ("1234万"). Nine to twelve digits do the same with 亿 after dropping eight
	 * digits, and thirteen or fourteen give two decimals with 万亿. Any other length, including
	 * under five digits, comes back unchanged.
	 */
	private static String formatAmount(String amount) {
		String item = "";
		int count = amount.length();
		StringBuffer values = new StringBuffer(amount);
		if (count >= 5 && count < 7) {// 万位
			values.delete(count - 4, count);
			int c = values.length();
			values.append(".").append(amount.substring(c, c + 2));
			item = "万";
		} else if (count >= 7 && count < 8) {
			values.delete(count - 4, count);
			int c = values.length();
			values.append(".").append(amount.substring(c, c + 1));
			item = "万";
		} else if (count >= 8 && count < 9) {
			values.delete(count - 4, count);
			int c = values.length();
			item = "万";
		} else if (count >= 9 && count < 11) {// 亿
			values.delete(count - 8, count);
			int c = values.length();
			values.append(".").append(amount.substring(c, c + 2));
			item = "亿";
		} else if (count >= 11 && count < 12) {
			values.delete(count - 8, count);
			int c = values.length();
			values.append(".").append(amount.substring(c, c + 1));
			item = "亿";
		} else if (count >= 12 && count < 13) {
			values.delete(count - 8, count);
			item = "亿";
		} else if (count >= 13 && count < 15) {// 万亿
			values.delete(count - 12, count);
			int c = values.length();
			values.append(".").append(amount.substring(c, c + 2));
			item = "万亿";
		} else {
			item = "";
		}
		String result = values.toString() + item;
		return result;
	}

	/**
	 * Must be called before the first draw, since onDraw reads the data model and mode from this
	 * container without a null check.
	 */
	public void setHolder(MinChartContainer container) {
		this.container = container;
	}

	/**
	 * Drops the last eight digits and keeps the next two as decimals, cutting rather than
	 * rounding, e.g. "1234567890" becomes "12.34"; callers pass only strings of nine or more
	 * digits.
	 */
	private static String formatYi(String amount) {
		int count = amount.length();
		StringBuffer values = new StringBuffer(amount);
		values.delete(count - 8, count);
		int c = values.length();
		values.append(".").append(amount.substring(c, c + 2));
		return values.toString();
	}
}
