/*
 * Shows the values of the K-line bar under the chart's crosshair cursor. refresh() reads the bar
 * at the cursor from the data model of the StockChartContainer passed to setHolder. It formats
 * that bar's date, close, change, open, high, low, volume, amount and one model-dependent field
 * into parallel value and color arrays, then invalidates. onDraw() draws a large close price in
 * the first column, with the date above it and the change below, and label/value pairs in a grid
 * to its right. setHolder must be called before refresh() or the first draw, because both use the
 * container without a null check.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3303Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

/**
 * K线图（移动，主图，副图）数据考察
 */
public class KChartDetailView extends View {

	private Paint paint;
	private String[] primaryLabels;
	private String[] secondaryLabels;
	private String[] extLabels;
	/**
	 * Set by refresh() to primaryLabels, or to secondaryLabels when the model's CC tag is 1;
	 * onDraw() draws nothing while it is still null.
	 */
	private String[] currentLabels;
	private int titleTextSize;
	private int smallTextSize;
	private int labelTextSize;
	/**
	 * Margin kept on each side of the close price when it is shrunk to fit the first column.
	 */
	private int spacing;
	/**
	 * Starting size of the close price on every draw; onDraw() shrinks it from here.
	 */
	private int maxTextSize;
	private int textColor = 0xffdcdcdc;// 普通字体颜色
	private int highlightColor = 0xfff9c201;// 高亮字体颜色
	/**
	 * Slot 0 is the date, 1 close, 2 change, 3 change rate, 4 open, 5 previous close or the
	 * 2939-based figure, 6 high, 7 low, 8 volume, 9 amount, and 10 and 11 the item volume and
	 * amount.
	 */
	private String[] values;// 数值
	private int[] valueColors;// 数值颜色
	private StockChartContainer container;
	private Rect textBounds = new Rect();

	public KChartDetailView(Context context) {
		super(context);
		initView();
	}

	public KChartDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public KChartDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// 初始化参数
	private void initView() {
		// onDraw() applies the theme again on every draw, so a theme change shows on the next
		// redraw.
		applyTheme(AppConfig2.getInstance().lookFace);
		titleTextSize = getResources().getDimensionPixelSize(R.dimen.font13);// 数值数字大小
		smallTextSize = getResources().getDimensionPixelSize(R.dimen.font10);// 数值时间大小
		labelTextSize = getResources().getDimensionPixelSize(R.dimen.font13);// 字段大小
		spacing = getResources().getDimensionPixelSize(R.dimen.dip10);
		maxTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
		primaryLabels = getResources().getStringArray(R.array.klinectrl_label1);
		secondaryLabels = getResources().getStringArray(R.array.klinectrl_label2);
		extLabels = getResources().getStringArray(R.array.klinectrl_label_kc_ext);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(titleTextSize);
	}

	// 刷新当前光标位置的数据
	public final void refresh() {
		StockVo stockVo = container.getDataModel();
		if (stockVo != null) {
			int mCCTag = stockVo.getCCTag();
			int mKLineOffset = stockVo.getKLineOffset();
			int[][] mKData = stockVo.getKData();
			long[] mKVolData = stockVo.getKVolData();
			long[] mKAmountData = stockVo.getKAmountData();
			int mDecimalLen = stockVo.getmDecimalLen();
			currentLabels = primaryLabels;
			// A CC tag of 1 switches to the second label set and changes what slots 5 and 9 hold
			// below.
			if (mCCTag == 1) {
				currentLabels = secondaryLabels;
			}
			long[][] mAvgPrice = container.getKChartContainer().getAvgPrice();
			// The screen index is -1 when no cursor is shown; then the arrays stay as they are,
			// only invalidate() runs, and onDraw() returns early.
			int mScreenIndex = container.getKChartContainer().getScreenIndex();
			// 屏幕十字光标为-1 || mAvgPrice==null || mKData==null;
			if (mScreenIndex != -1 && mAvgPrice != null && mKData != null) {
				boolean isMagicColl3303 = Functions.isKeChuangStatus(stockVo.getStockExtendedStatus());
				boolean isMagicColl3313 = Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus());
				// Example: offset 120 and cursor column 15 give bar 135, which is clamped to the
				// last average-price entry and dropped if it lies outside the K data.
				int mPos = mKLineOffset + mScreenIndex;// 当前位图位置
				if (mPos > mAvgPrice.length - 1)
					mPos = mAvgPrice.length - 1;
				if (mPos < 0 || mPos >= mKData.length) {
					return;
				}
				// The previous arrays are kept so that a rejected intraday time can restore the
				// last shown values.
				String[] oldValues = this.values;
				int[] oldValueColors = this.valueColors;
				// Twelve slots are used when the stock has either extended status, otherwise ten;
				// onDraw() picks its grid shape from this length.
				this.values = new String[(isMagicColl3303 || isMagicColl3313) ? 12 : 10];
				this.valueColors = new int[(isMagicColl3303 || isMagicColl3313) ? 12 : 10];
				// Column 0 of a K row is the date, 1 open, 2 high, 3 low and 4 close.
				String date = String.valueOf(mKData[mPos][0]);// 日期
				if (date.length() > 2) {
					// 日期
					if (date.length() == 8) {
						// An eight-digit date such as 20150101 becomes 2015-01-01; dates of other
						// lengths over two are shown as they are.
						StringBuffer mBuffer = new StringBuffer();
						mBuffer.append(date.substring(0, 4));
						mBuffer.append("-");
						mBuffer.append(date.substring(4, 6));
						mBuffer.append("-");
						mBuffer.append(date.substring(6, date.length()));
						this.values[0] = mBuffer.toString();
					} else {
						this.values[0] = date;
					}
					// For period values up to 5 the date is replaced by Functions.formatDateTime;
					// a result of nine characters or fewer puts the previous arrays back and
					// returns without invalidating, so the last display stays.
					if (container.getKChartContainer().getKLinePeriodValue() <= 5) {
						// 时间
						this.values[0] = Functions.formatDateTime(mKData[mPos][0]);
						if (this.values[0].length() <= 9) {
							this.values = oldValues;
							this.valueColors = oldValueColors;
							return;
						}
					}
					this.valueColors[0] = this.highlightColor;
					// 收盘价
					this.values[1] = PriceFormatter.formatPrice(mKData[mPos][4], mDecimalLen);
					this.valueColors[1] = this.getChangePercent(mPos, 4);
					// 涨跌额
					if (mPos > 0) {
						this.values[2] = PriceFormatter.formatChange(mKData[mPos][4], mKData[mPos - 1][4],
								mDecimalLen);
						this.valueColors[2] = PriceFormatter.getColor(mKData[mPos][4],
								mKData[mPos - 1][4]);
					} else {
						this.values[2] = "--";
						this.valueColors[2] = 0;
					}
					// 涨跌幅百分比
					if (mPos > 0) {
						this.values[3] = PriceFormatter.formatChangeRate(mKData[mPos][4], mKData[mPos - 1][4]);
						this.valueColors[3] = PriceFormatter.getColor(mKData[mPos][4],
								mKData[mPos - 1][4]);
					} else {
						this.values[3] = "--";
						this.valueColors[3] = 0;
					}
					// 开盘价
					this.values[4] = PriceFormatter.formatPrice(mKData[mPos][1], mDecimalLen);
					this.valueColors[4] = this.getChangePercent(mPos, 1);
					if (mCCTag == 1) {
						if (mPos > 0) {
							// With CC tag 1, slot 5 holds the previous bar's close and slot 9 the
							// amount from column 7 of the K row.
							this.values[5] = PriceFormatter.formatPrice(mKData[mPos - 1][4], mDecimalLen);
						} else {
							this.values[5] = "--";
						}
						this.valueColors[5] = textColor;
						// 成交额
						this.values[9] = Functions.formatAmount(String.valueOf(mKData[mPos][7]));
					} else {
						// Otherwise slot 5 is PriceFormatter.formatRate of volume plus entry 6 of
						// the 2939 data, taken against that entry; it shows -- when that data is
						// missing or zero.
						long totalCapital = 0;
						if (stockVo.getmData2939() == null) {
							totalCapital = 0;
						} else {
							totalCapital = PriceFormatter.toLongValue(stockVo.getmData2939()[6]);
						}
						// 流通股本
						if (totalCapital != 0) {
							this.values[5] = PriceFormatter.formatRate(mKVolData[mPos] + totalCapital,
									totalCapital);
							this.valueColors[5] = textColor;
						} else {
							this.values[5] = "--";
							this.valueColors[5] = textColor;
						}
						// 成交额
						if (mKAmountData != null && mKAmountData[mPos] != 0) {
							this.values[9] = Functions.formatLargeNumber(String.valueOf(mKAmountData[mPos]) + "0000");
						} else {
							this.values[9] = "--";
						}
					}
					this.valueColors[9] = textColor;
					// 最高
					this.values[6] = PriceFormatter.formatPrice(mKData[mPos][2], mDecimalLen);
					this.valueColors[6] = this.getChangePercent(mPos, 2);
					// 最低
					this.values[7] = PriceFormatter.formatPrice(mKData[mPos][3], mDecimalLen);
					this.valueColors[7] = this.getChangePercent(mPos, 3);
					// 成交量
					this.values[8] = Functions.formatLargeNumber(String.valueOf(mKVolData[mPos]));
					if (isMagicColl3303) {
						this.values[8] = PriceFormatter2.formatString(String.valueOf(mKVolData[mPos] * StockVo.getUnit(stockVo)), true);
					} else if (isMagicColl3313) {
						this.values[8] = ValueFormatter.formatVolume(mKVolData[mPos]);
					}
					this.valueColors[8] = textColor;
					// Slots 10 and 11 come from the 3303 or 3313 item looked up by the cursor's
					// screen column, not by the bar position.
					if (isMagicColl3303) {
						Stock3303Vo.Item stock3303Item = stockVo.getStock3303Vo().getItem(mScreenIndex);
						this.values[10] = PriceFormatter2.formatString(String.valueOf(stock3303Item.getVolume()), true);
						this.valueColors[10] = textColor;
						this.values[11] = Functions.formatLargeNumber(String.valueOf(stock3303Item.getAmount()));
						this.valueColors[11] = textColor;
					} else if (isMagicColl3313) {
						Stock3303Vo.Item stock3303Item = stockVo.getStock3313Vo().getItem(mScreenIndex);
						this.values[10] = ValueFormatter.formatVolume(stock3303Item.getVolume());
						this.valueColors[10] = textColor;
						this.values[11] = Functions.formatLargeNumber(String.valueOf(stock3303Item.getAmount()));
						this.valueColors[11] = textColor;
					}
				} else {
					// A date of two digits or fewer returns without invalidating.
					return;
				}
			}
			this.invalidate();
		}
	}

	/**
	 * Colors field type of bar pos against the previous bar's close; the first bar, which has no
	 * previous one, is compared with its own open.
	 */
	private int getChangePercent(int pos, int type) {
		StockVo stockVo = container.getDataModel();
		int[][] kDatas = stockVo.getKData();
		if (pos == 0) {
			return PriceFormatter.getColor(kDatas[pos][type], kDatas[pos][1]);
		}
		return PriceFormatter.getColor(kDatas[pos][type], kDatas[pos - 1][4]);
	}

	// 重写值域
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 当前位图位置
		int mScreenIndex = container.getKChartContainer().getScreenIndex();
		// Nothing is drawn until refresh() has filled the arrays, or while no cursor is shown.
		if (values == null || valueColors == null || currentLabels == null || mScreenIndex == -1)
			return;
		this.applyTheme(AppConfig2.getInstance().lookFace);
		// 保存画布状态至堆栈
		canvas.save();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Portrait uses 2 columns and 3 rows, or 4 rows for 12 values; other orientations use 2
		// rows and 3 or 4 columns.
		int rows = values.length == 12 ? 4 : 3;
		int cols = 2;
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			cols = values.length == 12 ? 4 : 3;
			rows = 2;
		}
		// The width is split into cols + 1 slots, the first holding the date, close and change;
		// width 600, title size 39 and 2 columns give xOff 187.
		int xOff = (w - titleTextSize) / (cols + 1);
		int startX = getPaddingLeft();
		// yOff is the vertical gap between rows; in landscape the top start is halved.
		int yOff = (h - titleTextSize * rows) / (rows + 1);
		int startY = yOff;
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			startY = yOff / 2;
		}
		// 日期 ： 2015-01-01
		paint.setTextSize(smallTextSize);
		paint.getTextBounds(values[0], 0, values[0].length(), textBounds);
		paint.setColor(valueColors[0]);
		// YYYY-MM-DD
		int startX2 = startX + xOff / 2;
		int startY2 = startY / 2;
		canvas.drawText(values[0], startX2 - textBounds.width() / 2, startY2 + getPaddingTop()
				- paint.getFontMetrics().ascent, paint);

		paint.setTextSize(labelTextSize);
		paint.getTextBounds(values[2], 0, values[2].length(), textBounds);
		int valWidth1 = textBounds.width();
		paint.getTextBounds(values[3], 0, values[3].length(), textBounds);
		int valWidth2 = textBounds.width();
		// Change and rate are drawn as one centred pair with a gap of labelTextSize, their tops
		// labelTextSize above the bottom padding; widths 40 and 60 with a gap of 20 start the
		// change at startX2 - 60 and the rate at startX2.
		paint.setColor(valueColors[2]);
		// 涨跌额
		canvas.drawText(values[2], startX2
				- (valWidth1 + valWidth2 + labelTextSize) / 2, getHeight()
				- getPaddingBottom() - labelTextSize - paint.getFontMetrics().ascent, paint);
		paint.setColor(valueColors[3]);
		// 涨跌幅
		canvas.drawText(values[3], startX2
				+ (valWidth1 - valWidth2 + labelTextSize) / 2, getHeight()
				- getPaddingBottom() - labelTextSize - paint.getFontMetrics().ascent, paint);
		// 收盘价字体从最大值开始缩小到可容纳为止
		int textSize = maxTextSize;
		paint.setTextSize(textSize);
		paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
		// Shrinks the close-price text one pixel at a time until it fits both the height left
		// after the date and change rows and the first column minus spacing on both sides,
		// stopping at one pixel. Each draw starts again from maxTextSize.
		while (textSize > 1) {
			if (h - 2 * startY - smallTextSize - labelTextSize - startY < textBounds.height()
					|| textBounds.width() >= xOff - spacing * 2) {
				textSize--;
				paint.setTextSize(textSize);
				paint.getTextBounds(values[1], 0, values[1].length(), textBounds);
			} else {
				break;
			}
		}
		// 收盘价
		paint.setColor(valueColors[1]);
		// The close is centred on the first slot and placed near the vertical middle, raised by
		// half the difference between the label and date sizes.
		canvas.drawText(values[1], startX2 - textBounds.width() / 2, h / 2 + getPaddingTop()
				- textSize / 2 - (labelTextSize - smallTextSize) / 2 - paint.getFontMetrics().ascent,
				paint);
		// 开 收 高 低 值域
		startX = startX + xOff;
		startY = yOff + getPaddingTop();
		paint.setTextSize(titleTextSize);
		int left = getPaddingLeft();
		int Hight = startY;
		// With 12 values the row gap is recomputed for four rows in either orientation.
		if (values.length == 12) {
			yOff = (h - titleTextSize * 4) / 5;
		}
		// From slot 4 on, every cols entries wrap to a new row starting again at the second slot;
		// with 2 columns that gives slots 4 and 5, then 6 and 7.
		for (int i = 4; i < values.length; i++) {
			// Unset slots are drawn as empty text.
			if (values[i] == null) {
				values[i] = "";
			}
			if ((i - 4) > 0 && (i - 4) % cols == 0) {
				startX = left + xOff;
				Hight = Hight + titleTextSize + yOff;
			}
			paint.setColor(textColor);
			String text = null;
			// Slots past the current labels take extLabels counted from slot 10, so extLabels[0]
			// names slot 10 when the current label array holds six entries.
			if (i >= currentLabels.length + 4) {
				text = extLabels[i - 10] + ":";
			} else {
				text = currentLabels[i - 4] + ":";
			}
			// 名字
			canvas.drawText(text, startX, Hight - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			paint.setColor(valueColors[i]);
			// Each value follows its label after a 5-pixel gap, with the label measured at the
			// title size.
			canvas.drawText(values[i], startX + textBounds.width() + 5, Hight - paint.getFontMetrics().ascent, paint);
			startX += xOff;
		}
		// 恢复画布状态从堆栈中
		canvas.restore();
	}

	public void setHolder(StockChartContainer container) {
		this.container = container;
	}

	/**
	 * Only the white face gets the dark text palette; every other face uses the colors the fields
	 * start with.
	 */
	final void applyTheme(LookFace lookFace) {
		if (lookFace == LookFace.WHITE) {
			textColor = 0xff222222;
			highlightColor = 0xff3e6ac5;
		} else {
			textColor = 0xffdcdcdc;
			highlightColor = 0xfff9c201;
		}
	}

}
