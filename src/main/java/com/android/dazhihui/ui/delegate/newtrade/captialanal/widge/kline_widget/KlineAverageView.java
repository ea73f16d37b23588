/*
 * Draws the moving-average legend line for a linked chart: a leading "MA" label, then one
 * "period:value" entry per average, each in that average's colour and centred in an equal-width
 * column. Values come from the chart's selected bar, or from the latest bar when none is selected.
 * Nothing is drawn until setHolder links a chart that has data. The text size shrinks in steps of
 * 2 until a sample label fits one column.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.ChartFormatter;
import com.android.dazhihui.util.PriceFormatter;

/**
 * 均线显示视图
 */
public class KlineAverageView extends View {

	private Rect textBounds = new Rect();
	protected Paint paint;
	private int textSize;
	private int minPadding;

	private KlineView klineView;

	private StockVo dataModel;

	public KlineAverageView(Context context) {
		super(context);
		initPaint();
	}

	public KlineAverageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public KlineAverageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		paint.setTextSize(textSize);

		minPadding = getResources().getDimensionPixelSize(R.dimen.dip10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every return path below restores this save.
		canvas.save();

		if (klineView == null) {
			canvas.restore();
			return;
		}

		long[][] avgPrice = klineView.getAvgPrice();
		int[] avgsColors = klineView.getAvgsColors();
		int[] MAs = klineView.getMAs();
		dataModel = klineView.getDataModel();

		if (avgPrice == null || dataModel == null) {
			canvas.restore();
			return;
		}

		// The screen index plus the data offset gives an absolute bar index, which is then clamped
		// to the last bar.
		int position = avgPrice.length - 1;
		if (klineView.getScreenIndex() != -1) {
			position = klineView.getScreenIndex() + dataModel.getKLineOffset();
		}

		if (position > avgPrice.length - 1) {
			position = avgPrice.length - 1;
		}
		long[] klineAvgPrice = avgPrice[position];

		int width = getWidth();
		int height = getHeight();

		int i = 0;
		int length = MAs.length;

		// 计算一个字的宽度
		paint.setTextSize(textSize);
		paint.getTextBounds("MA", 0, "MA".length(), textBounds);
		// The left column is 1.5 times the width of "MA", and the rest is split evenly among the
		// averages. Example: width 400, a 30 px left column and 4 averages give 92 px each.
		int firstColumnWidth = (int) (textBounds.width() * 1.5); // 整个控件的靠左边距,标志 MA 字样的长度
		int secondColumnWidth = (width - firstColumnWidth) / length; // 每个均线文字的宽度

		// The size test uses the largest of this bar's values behind a "10:" prefix.
		long max = klineAvgPrice[0];
		for (long data : klineAvgPrice) {
			if (max < data) {
				max = data;
			}
		}

		StringBuffer sbPrice = new StringBuffer();
		sbPrice.append("10:" + ChartFormatter.formatPrice((int) PriceFormatter.decodePrice(max), dataModel
				.getmDecimalLen()));

		int size = textSize;
		paint.setTypeface(Typeface.DEFAULT);
		paint.setFakeBoldText(false);
		paint.setTextSize(size);
		paint.getTextBounds(sbPrice.toString(), 0, sbPrice.length(), textBounds);

		// Example: starting at 28 px the loop tries 26, 24 and so on until the sample is narrower
		// than one column.
		while (textBounds.width() >= secondColumnWidth) {
			size -= 2;
			paint.setTextSize(size);
			paint.getTextBounds(sbPrice.toString(), 0, sbPrice.length(), textBounds);
		}

		// 均线 text
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(avgsColors[i]);
		// Half the spare height goes above the text. Subtracting the negative ascent turns that
		// top edge into a baseline.
		int blankHeight = (height - 2 - size) >> 1;
		canvas.drawText("MA", 2,
				blankHeight - paint.getFontMetrics().ascent, paint);
		// This is the centre x of the first entry: the left column plus half a column plus 2.
		// Entry i sits i columns further right.
		int start = firstColumnWidth + secondColumnWidth / 2 + 2;

		paint.setTextAlign(Paint.Align.CENTER);
		// 各均线数值 text
		for (i = 0; i < length; i++) {
			StringBuffer sb = new StringBuffer();
			// An average of period n needs n bars, and bars 0..position give position+1. At
			// position 9 a 20-period average shows "20:--".
			if (position + 1 < MAs[i]) {
				sb.append(MAs[i] + ":--");
			} else {
				sb.append(MAs[i] + ":" + ChartFormatter.formatPrice((int) PriceFormatter.decodePrice(klineAvgPrice[i]), dataModel
						.getmDecimalLen()));
			}

			paint.setColor(avgsColors[i]);
			canvas.drawText(sb.toString(), i * secondColumnWidth + start,
					blankHeight - paint.getFontMetrics().ascent, paint);
		}

		canvas.restore();
	}

	/**
	 * Must be called before drawing, since each draw reads the averages, colours, periods and data
	 * from this chart.
	 */
	public void setHolder(KlineView mHolder) {
		this.klineView = mHolder;
	}
}
