/*
 * Draws a single row of label/value pairs for the price info at the minute chart's cursor, read
 * through the StockChartContainer set with setHolder, which must happen before drawing. Each pair
 * gets an equal column, and each value takes the color carried in the data. Label color follows
 * the theme set by applyTheme.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

public class MinChartDetailView extends View {
	private StockChartContainer container;
	private Paint paint;
	private Rect textBounds = new Rect();
	private int textSize, gap;
	private String[] labels;
	private LookFace theme;
	/**
	 * A default that init replaces through applyTheme.
	 */
	private int textColor = 0xFFFFFFFF;

	public MinChartDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MinChartDetailView(Context context) {
		super(context);
		init();
	}

	public MinChartDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textSize = getResources().getDimensionPixelSize(
				R.dimen.minutewords_text_small);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		labels = getResources().getStringArray(R.array.minutectrl_label);
		gap = getResources().getDimensionPixelSize(R.dimen.dip1);
		applyTheme(AppConfig2.getInstance().lookFace);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		StockVo stockVo = container.getDataModel();
		if (stockVo == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		if (container.getMinChartContainer().getScreenIndex() < 0) {
			return;
		}
		// [i][0] is the value and [i][1] the color it is painted in.
		int[][] data = container.getMinChartContainer().getTreadPriceView()
				.getPriceInfo(container.getMinChartContainer().getScreenIndex());
		if (data == null) {
			return;
		}

		int allWidth = width - gap * 2;
		// One column per item; for example, five items on a 500-pixel view with gap 1 give columns
		// of 99 pixels.
		int rowCount = data.length;
		int w = allWidth / rowCount;

		// Centers one text line vertically; subtracting the negative ascent below turns that top
		// edge into a baseline.
		int h = height - textSize;
		h = h / 2;

		paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		FontMetrics metrics = paint.getFontMetrics();
		int oy = (int) metrics.ascent;

		for (int i = 0; i < data.length; i++) {

			// X位置
			int x = gap + i * w;

			int y = 0;

			y = h;
			paint.setColor(textColor);
			String value = "";
			String label = labels[i];
			if (i == 0) {
				value = PriceFormatter.formatTime(data[0][0]);
			} else if (i == 1) {
				value = PriceFormatter.formatPrice(data[1][0], stockVo.getmDecimalLen());
			} else if (i == 2) {
				// The rate here is formatRate of item 1 against item 2's value, not against the
				// model's cp.
				value = PriceFormatter.formatRate(data[1][0], data[2][0]);
			} else if (i == 3) {
				// Four items mean the fourth is a count, so it takes label 4 and volume
				// formatting.
				if (data.length == 4) {
					label = labels[4];
					value = String.valueOf(data[3][0]);
                    if (Functions.isExtendedStock(stockVo)) {
                        value = PriceFormatter2.formatString(value, true);
                    } else if (Functions.needsVolumeFormat(stockVo)) {
                        value = ValueFormatter.formatText(value);
                    }
				} else {
					value = PriceFormatter.formatPrice(data[3][0], stockVo.getmDecimalLen());
				}
			} else if (i == 4) {
				value = String.valueOf(data[4][0]);
                if (Functions.isExtendedStock(stockVo)) {
                    value = PriceFormatter2.formatString(value, true);
                } else if (Functions.needsVolumeFormat(stockVo)) {
                    value = ValueFormatter.formatText(value);
                }
			}
			// In the white theme the color is written back into data itself on every pass, before
			// item i's color is read.
			if (theme == LookFace.WHITE) {// 白色主题下首末两项使用深色
				data[0][1] = 0xFF222222;
				data[data.length - 1][1] = 0xFF222222;
			}

			y -= oy;
			canvas.drawText(label, x, y, paint);

			// The label is measured with its own length, also when label 4 has been swapped
			// in, so the length that is used matches the label that is drawn.
			paint.getTextBounds(label, 0, label.length(), textBounds);
			x += textBounds.width();
			x += gap * 10;

			// 定义颜色
			paint.setColor(data[i][1]);

			canvas.drawText(value, x, y, paint);
		}
	}

	public void setHolder(StockChartContainer container) {
		this.container = container;
	}

	/**
	 * Stores the theme for onDraw's color override, picks white or black label text, then requests
	 * a redraw.
	 */
	public final void applyTheme(LookFace theme) {
		this.theme = theme;
		if (theme == LookFace.BLACK) {
			this.textColor = getResources().getColor(R.color.white);
		} else {
			this.textColor = getResources().getColor(R.color.black);
		}
		postInvalidate();
	}
}
