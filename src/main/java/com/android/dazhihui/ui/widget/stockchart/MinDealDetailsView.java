/*
 * Draws a minute-by-minute deal table: a header row of labels and then one row per deal record,
 * with a separator line under each row. In onDraw, the data and decimal length are read from the
 * holder's model. The drawn total height is then compared with the current height, and the view
 * asks for a relayout when they differ, so it grows or shrinks to fit its rows. onSizeChanged
 * records the new size, which the next draw uses for width and the height check. setHolder must be
 * called before the first draw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;

public class MinDealDetailsView extends View {

	MinChartContainer holder;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint.FontMetricsInt fontMetrics;
	private Rect textBounds = new Rect();
	private LookFace theme;
	private int textColor;
	private int lineColor = Color.GRAY;
	private int highlightColor;

	/**
	 * Each record is read by index: 0 time, 1 price, 2 and 5 numbers for the centre columns, 6 a
	 * one-based type code. This list is kept from the last model, so it stays the same when the
	 * model is null.
	 */
	private List<int[]> dealData;

	private int decimalLen = 2;

	/**
	 * Header labels, read at indexes 0 to 4, one per column.
	 */
	private String[] dealItems;
	private String[] indexItems;
	/**
	 * Type labels, looked up by a record's index-6 value minus one, so that value must be from 1
	 * to the array's length.
	 */
	private String[] dealTypes;

	private int rowHeight, padding, smallTextSize, textSize, columnOffset;
	private int viewWidth, viewHeight;

	public MinDealDetailsView(Context context) {
		this(context, null);
	}

	public MinDealDetailsView(Context context, AttributeSet atts) {
		this(context, atts, 0);
	}

	public MinDealDetailsView(Context context, AttributeSet atts, int defStyle) {
		super(context, atts, defStyle);
		dealItems = getResources().getStringArray(R.array.minute_deals_item);
		indexItems = getResources().getStringArray(R.array.minute_index_item);
		dealTypes = getResources().getStringArray(R.array.minute_deals_type);
		rowHeight = getResources().getDimensionPixelOffset(R.dimen.dip45);
		padding = getResources().getDimensionPixelOffset(R.dimen.dip5);
		smallTextSize = getResources()
				.getDimensionPixelSize(R.dimen.dip12);
		textSize = getResources().getDimensionPixelSize(R.dimen.dip15);
		columnOffset = getResources().getDimensionPixelSize(R.dimen.dip35);
		setTheme(AppConfig2.getInstance().lookFace);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Throws if setHolder has not been called yet.
		StockVo model = holder.getHolder().getDataModel();
		if (model != null) {
			dealData = model.getOptionMinDealData();
			decimalLen = model.getmDecimalLen();
		}

		if(dealData == null || dealData.size() == 0){
			return;
		}

		int y = 0;
		int width = viewWidth;
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize);
		paint.setColor(lineColor);
		canvas.drawLine(0, 0, width, 0, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		fontMetrics = paint.getFontMetricsInt();
		paint.setColor(textColor);
		paint.getTextBounds(dealItems[0], 0, dealItems[0].length(), textBounds);
		// The header baseline centres the first label's measured height in the row, and every
		// header column reuses that measurement.
		canvas.drawText(dealItems[0], padding, y + (rowHeight - textBounds.height()) / 2 - fontMetrics.ascent, paint);
		
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(dealItems[2], width / 2, y + (rowHeight - textBounds.height()) / 2 - fontMetrics.ascent, paint);
		// The price and index-5 columns are centred two columnOffsets to the left and right of the
		// middle column.
		canvas.drawText(dealItems[1], width / 2 - columnOffset*2, y + (rowHeight - textBounds.height()) / 2 - fontMetrics.ascent, paint);
		canvas.drawText(dealItems[3], width / 2 + columnOffset*2, y + (rowHeight - textBounds.height()) / 2 - fontMetrics.ascent, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(dealItems[4], width - padding, y + (rowHeight - textBounds.height()) / 2 - fontMetrics.ascent, paint);

		y += rowHeight;
		paint.setColor(lineColor);
		canvas.drawLine(0, y, width, y, paint);
		paint.setTextSize(smallTextSize);
		for (int i = 0; i < dealData.size(); i++) {
			paint.setTextAlign(Paint.Align.LEFT);
			fontMetrics = paint.getFontMetricsInt();
			paint.setColor(textColor);
			// Baseline is y + (rowHeight - smallTextSize) / 2 + smallTextSize; with rowHeight 45
			// and smallTextSize 12 it sits at y + 16 + 12 = y + 28.
			canvas.drawText(PriceFormatter.formatTime(dealData.get(i)[0]), padding, y + (rowHeight - smallTextSize) / 2 + smallTextSize, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(dealData.get(i)[2] + "", width / 2, y + (rowHeight - smallTextSize) / 2 + smallTextSize, paint);
			canvas.drawText(PriceFormatter.formatPrice(dealData.get(i)[1], decimalLen) + "", width / 2 - columnOffset*2, y + (rowHeight - smallTextSize) / 2 + smallTextSize, paint);
			canvas.drawText(dealData.get(i)[5] + "", width / 2 + columnOffset*2, y + (rowHeight - smallTextSize) / 2 + smallTextSize, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			// The type column uses highlightColor only with the white theme, because the black
			// branch of setTheme never sets it.
			if(theme == LookFace.WHITE){
				paint.setColor(highlightColor);
			}
			canvas.drawText(dealTypes[dealData.get(i)[6] - 1], width - padding, y + (rowHeight - smallTextSize) / 2 + smallTextSize, paint);

			y += rowHeight;
			paint.setColor(lineColor);
			canvas.drawLine(0, y, width, y, paint);
		}
		// Resize the view to fit all drawn rows
		if(y != viewHeight){
			viewHeight = y;
			// The cast requires a LinearLayout parent.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
			params.height = viewHeight;
			requestLayout();
		}
	}

	public final void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}

	// 设置主题
	public final void setTheme(LookFace theme) {
		this.theme = theme;
		if (theme == LookFace.BLACK) {// 黑色
			lineColor = 0xff3a3a3b;
			textColor = getResources().getColor(R.color.gray);
		} else {// 白色
			textColor = 0xff222222;
			lineColor = 0xffd6d6d6;
			highlightColor = 0xff666666;
		}
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		viewWidth = w;
		viewHeight = h;
	}
}
