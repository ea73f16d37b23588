/*
 * Shows a two-row caption of label and value pairs for the K-line bar under the cursor of the
 * holder KlineView. refreshData reads the holder's StockVo and picks one of two label arrays by
 * its CC tag. It turns the bar at screen index plus K-line offset into parallel value and color
 * arrays, then calls invalidate so that onDraw lays them out. setHolder must be called before
 * either method, since both dereference the holder.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.PriceFormatter;

public class KlineDetailView extends View {

	/**
	 * Color for labels and neutral values. It stays -1 only until initResources calls applyTheme.
	 */
	private int textColor = -1;

	private KlineView holder;
	private Rect textBounds = new Rect();
	private int textSize;
	private String[] values;
	private int[] colors;
	private String[] labels1;
	private String[] labels2;
	/**
	 * Holds either labels1 or labels2, as chosen in refreshData; its length sets the size of the
	 * values and colors arrays.
	 */
	private String[] currentLabels;
	private Paint paint;

	public KlineDetailView(Context context) {
		super(context);
		this.initResources();
	}

	public KlineDetailView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.initResources();
	}

	public KlineDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initResources();
	}

	private void initResources() {
		applyTheme(LookFace.WHITE);
		textSize = getResources().getDimensionPixelSize(R.dimen.minutewords_text_small);
		labels1 = getResources().getStringArray(R.array.captial_analysis_klinectrl_label1);
		labels2 = getResources().getStringArray(R.array.captial_analysis_klinectrl_label2);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
	}

	/**
	 * The early returns after values and colors are reallocated leave those arrays holding nulls
	 * and zeros, which onDraw later draws as empty strings. Those returns also skip invalidate.
	 */
	public final void refreshData() {
		StockVo stockVo = holder.getDataModel();
		if (stockVo == null) {
			return;
		}

		int cctag = stockVo.getCCTag();

		int kLineOffset = stockVo.getKLineOffset();
		int[][] kLineData = stockVo.getKData();
		long[] kVolData = stockVo.getKVolData();
		int decimalLen = stockVo.getmDecimalLen();
		int length = labels1.length;
		currentLabels = labels1;
		// A CC tag of 1 selects the second label set; any other tag keeps the first.
		if (cctag == 1) {
			length = labels2.length;
			currentLabels = labels2;
		}
		long[][] avgPrice = holder.getAvgPrice();
		int screenIndex = holder.getScreenIndex();
		if (screenIndex == -1 || avgPrice == null || kLineData == null) {
			this.invalidate();
			return;
		}

		int index;
		values = new String[length];
		colors = new int[length];
		// Maps the on-screen bar to a data row, clamped to the last average-price entry. For
		// example, screen index 5 with offset 100 gives 105, which becomes 102 if avgPrice has 103
		// entries.
		index = screenIndex + kLineOffset;
		if (index > avgPrice.length - 1) {
			index = avgPrice.length - 1;
		}
		if (index < 0 || index >= kLineData.length) {
			return;
		}

		// Column 0 is an integer with its first two digits dropped, e.g. 12345678 shows as
		// "345678". Columns 1 to 4 are formatted as prices with the stock's decimal length, and
		// column 4 serves as the close in the comparisons below.
		values[0] = String.valueOf(kLineData[index][0]);
		if (values[0].length() <= 2) {
			return;
		}
		values[0] = values[0].substring(2, values[0].length());
		values[1] = PriceFormatter.formatPrice(kLineData[index][1], decimalLen);
		values[2] = PriceFormatter.formatPrice(kLineData[index][2], decimalLen);
		values[3] = PriceFormatter.formatPrice(kLineData[index][3], decimalLen);
		values[4] = PriceFormatter.formatPrice(kLineData[index][4], decimalLen);

		// Volume is scaled by magnitude. Below 10000 it has no unit; up to 1e8 it is shown in
		// units of 万 with 2, 1 or 0 decimals as it grows; from 1e8 it is shown in units of 亿 with
		// 2 decimals below 11 digits, 1 at 11 digits, and 0 beyond. For example, 2345678 becomes
		// 234.5678 with one decimal and 万.
		long tmp_vol = kVolData[index];
		String tmp_vol_string = String.valueOf(tmp_vol);
		if (tmp_vol < 10000) {
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal((double) tmp_vol, 0);
		} else if (tmp_vol >= 10000 && tmp_vol < 1000000) {
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal(tmp_vol / 10000.0, 2) + "万";
		} else if (tmp_vol >= 1000000 && tmp_vol < 10000000) {
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal(tmp_vol / 10000.0, 1) + "万";
		} else if (tmp_vol >= 10000000 && tmp_vol < 100000000) {// 千万
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal(tmp_vol / 10000.0, 0) + "万";
		} else if (tmp_vol >= 100000000 && tmp_vol_string.length() < 11) {
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal(tmp_vol / 100000000.0, 2) + "亿";
		} else if (tmp_vol_string.length() >= 11 && tmp_vol_string.length() < 12) {
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal(tmp_vol / 100000000.0, 1) + "亿";
		} else {
			values[5] = com.android.dazhihui.util.FormatUtil.formatDecimal(tmp_vol / 100000000.0, 0) + "亿";
		}

		this.colors[0] = this.textColor;
		this.colors[1] = this.computeChange(index, 1);
		this.colors[2] = this.computeChange(index, 2);
		this.colors[3] = this.computeChange(index, 3);
		this.colors[4] = this.computeChange(index, 4);
		this.colors[5] = this.textColor;
		// Column 6 gets six zeros appended, so onDraw shortens it with 万 or 亿, and a zero shows
		// "-". Index 8 comes from formatRatio over this bar's volume plus element 6 of the 2939
		// data and that element itself; it shows "-" when the data is absent or that element is
		// zero.
		if (cctag == 0) {
			if (kLineData[index][6] == 0) {
				values[6] = "-";
			} else {
				values[6] = String.valueOf(kLineData[index][6]) + "000000";
			}
			this.colors[6] = this.textColor;

			if (index > 0) {
				values[7] = com.android.dazhihui.util.FormatUtil.formatChangePercent(kLineData[index][4], kLineData[index - 1][4]);
				this.colors[7] = com.android.dazhihui.util.FormatUtil.getCompareColor(kLineData[index][4], kLineData[index - 1][4]);
			} else {
				values[7] = "";
				this.colors[7] = 0;
			}

			long tmpdata = stockVo.getmData2939() == null ? 0 : PriceFormatter.parseLong(stockVo.getmData2939()[6]);
			if (tmpdata != 0) {
				values[8] = com.android.dazhihui.util.FormatUtil.formatRatio(kVolData[index] + tmpdata, tmpdata);
				this.colors[8] = this.textColor;
			} else {
				values[8] = "-";
				this.colors[8] = this.textColor;
			}
		} else {
			// With any other tag, the slots hold the close change in price units, column 7, its
			// change from the previous bar, and the volume change. The first bar has no
			// predecessor, so it gets an empty string or zero, and color 0 is fully transparent.
			if (index > 0) {
				values[6] = com.android.dazhihui.util.FormatUtil.formatChange(kLineData[index][4], kLineData[index - 1][4], decimalLen);
				this.colors[6] = com.android.dazhihui.util.FormatUtil.getCompareColor(kLineData[index][4], kLineData[index - 1][4]);
			} else {
				values[6] = "";
				this.colors[6] = 0;
			}
			values[7] = String.valueOf(kLineData[index][7]);
			this.colors[7] = this.textColor;

			int change;
			change = index == 0 ? 0 : (kLineData[index][7] - kLineData[index - 1][7]);
			values[8] = String.valueOf(change);
			this.colors[8] = com.android.dazhihui.util.FormatUtil.getSignColor(change);

			long volChange = index == 0 ? 0 : (kVolData[index] - kVolData[index - 1]);
			values[9] = String.valueOf(volChange);
			this.colors[9] = com.android.dazhihui.util.FormatUtil.getSignColor(Long.signum(volChange));
		}
		this.invalidate();
	}

	/**
	 * Colors column i against the previous bar's close. For the first bar it compares against that
	 * bar's own column 1, e.g. a close of 105 against an open of 100.
	 */
	private int computeChange(int index, int i) {
		int[][] kLineData = holder.getDataModel().getKData();
		if (index == 0) {
			return com.android.dazhihui.util.FormatUtil.getCompareColor(kLineData[index][i], kLineData[index][1]);
		} else {
			return com.android.dazhihui.util.FormatUtil.getCompareColor(kLineData[index][i], kLineData[index - 1][4]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int index = holder.getScreenIndex();
		if (values == null || colors == null || currentLabels == null || index == -1) {
			return;
		}
		this.applyTheme(LookFace.WHITE);
		canvas.save();
		int cctag = holder.getDataModel().getCCTag();

		int x = 0, y;
		final int width = getWidth();
		final int height = getHeight();

		// Indices 0 through middle form the first row, each taking two columns; the rest form the
		// second row. With 9 values, middle is 4, so the first row has 5 items across 10 columns
		// and the second has 4 items across 8 columns.
		final int middle = values.length / 2;
		// 第一行显示 middle + 1 项，每项占两栏
		int columnWidth = width / ((middle + 1) * 2);
		// The top margin is a third of the height left after two text lines. The second row sits
		// at 2*y + textSize, so for height 60 and text size 12 the rows start at 12 and 36.
		y = (height - textSize * 2) / 3;
		for (int i = 0; i < values.length; i++) {
			// Stops early if the label array is shorter than values.
			if (values.length < (i + 1) || currentLabels.length < (i + 1) || colors.length < (i + 1)) {
				break;
			}
			if (values[i] == null) {
				values[i] = "";
			}
			if (i == middle + 1) {
				y += (y + textSize);
				columnWidth = width / ((values.length - middle - 1) * 2);
				x = 0;
			}
			// 第5项及cctag为0时的第6项：较长的数字以万/亿显示
			if (i == 5 || (i == 6 && cctag == 0)) {
				paint.setColor(textColor);
				String label = currentLabels[i] + ":";
				canvas.drawText(label, x, y - paint.getFontMetrics().ascent, paint);
				paint.getTextBounds(label, 0, label.length(), textBounds);
				paint.setColor(colors[i]);
				// Only index 6 is shortened, since index 5 already carries a unit. A 7 to 9
				// character value is divided down to 万, and a longer one to 亿. For example,
				// "1000000" becomes "100.0万".
				if (values[i].length() >= 7 && i != 5) {
					if (values[i].length() < 10) {
						String stringNumber = values[i];
						canvas.drawText(truncateNumber(stringNumber) + "万", x + textBounds.width() + 2, y - paint.getFontMetrics().ascent, paint);
					} else {
						String stringNumber = values[i];
						canvas.drawText(truncateNumber(stringNumber) + "亿", x + textBounds.width() + 2, y - paint.getFontMetrics().ascent, paint);
					}
				} else {
					canvas.drawText(values[i], x + textBounds.width() + 2, y - paint.getFontMetrics().ascent, paint);
				}
				x += 2 * columnWidth;
			} else {
				paint.setColor(textColor);
				String label = currentLabels[i] + ":";
				canvas.drawText(label, x, y - paint.getFontMetrics().ascent, paint);
				paint.getTextBounds(label, 0, label.length(), textBounds);
				paint.setColor(colors[i]);
				canvas.drawText(values[i], x + textBounds.width() + 2, y - paint.getFontMetrics().ascent, paint);
				if (i == 0) {
					// The first item gets 2.2 column widths instead of 2, using integer math
					// (columnWidth*6/5 + columnWidth).
					x += columnWidth * 6 / 5 + columnWidth;
				} else {
					x += 2 * columnWidth;
				}
			}
		}
		canvas.restore();
	}

	/**
	 * Inserts a point four digits from the end when the string is under 10 characters, otherwise
	 * eight. It then keeps the first five characters and drops a trailing point at position 4. For
	 * example, 1234567 gives "123.4567" and then "123.4"; 12345678 gives "1234.5678", then
	 * "1234.", and finally "1234".
	 */
	private static String truncateNumber(String stringNumber) {
		StringBuffer stringBuffer = null;
		stringNumber = stringNumber.trim();
		int length = stringNumber.length();
		if (length < 10) {
			stringBuffer = new StringBuffer();
			stringNumber = stringBuffer.append(stringNumber.substring(0, length - 4)).append(".").append(stringNumber.substring(length - 4, length)).toString();
			stringBuffer = new StringBuffer();
			stringNumber = stringBuffer.append(stringNumber.substring(0, 5)).toString();
			if (stringNumber.charAt(4) == '.') {
				stringBuffer = new StringBuffer();
				return stringBuffer.append(stringNumber.substring(0, 4)).toString();
			} else {
				return stringNumber;
			}
		} else {
			stringBuffer = new StringBuffer();
			stringNumber = stringBuffer.append(stringNumber.substring(0, length - 8)).append(".").append(stringNumber.substring(length - 8, length)).toString();
			stringBuffer = new StringBuffer();
			stringNumber = stringBuffer.append(stringNumber.substring(0, 5)).toString();
			if (stringNumber.charAt(4) == '.') {
				stringBuffer = new StringBuffer();
				return stringBuffer.append(stringNumber.substring(0, 4)).toString();
			} else {
				return stringNumber;
			}
		}
	}

	public void setHolder(KlineView holder) {
		this.holder = holder;
	}

	/**
	 * The white theme gives opaque gray, and any other theme gives opaque white.
	 */
	private void applyTheme(LookFace lookFace) {
		if (lookFace == LookFace.WHITE) {
			textColor = 0xff666666;
		} else {
			textColor = 0xffffffff;
		}
	}

}
