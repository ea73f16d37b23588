/*
 * Draws a crosshair over the minute chart at the point index that the holder container reports. It
 * re-reads the stock model, price scale and price array from the container on every draw, so
 * setHolder must be called before the first draw. The vertical line sits at that point's x slot
 * and the horizontal line sits at that point's price height. Slots past the regular minute data
 * are extended-hours items, counted only when the stock is extended and the setting is on. In
 * landscape a boxed time label is also drawn at the bottom, sized from the height cached in
 * onSizeChanged.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

public class MinChartMoveLineView extends View {
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	
	private MinChartContainer holder;
	private StockVo dataModel;
	
	private int textSize;
	private int viewHeight;
	
	private int lineColor;
	private float strokeWidth;
	
	private int textColor;
	private int borderColor;
	private int fillColor;
	
	
	/**
	 * Sets packed ARGB colors and the line thickness for the dark or light look; the dark look
	 * uses a thinner stroke, and postInvalidate lets this be called off the UI thread.
	 */
	public void applyTheme(LookFace face) {
		if (face == LookFace.BLACK) {
			lineColor = -2628628;
			textColor = -4932146;
			borderColor = -10130578;
			fillColor = -14143429;
			strokeWidth = 1.8f;
		} else {
			lineColor = -12686651;
			textColor = -14540254;
			borderColor = -6710887;
			fillColor = -2368549;
			strokeWidth = 2.1f;
		}
		postInvalidate();
	}
	
	public MinChartMoveLineView(Context context) {
		super(context);
		initView();
	}
	
	public MinChartMoveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MinChartMoveLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	
	private void initView() {
		textSize = getResources().getDimensionPixelSize(R.dimen.font11);
		applyTheme(AppConfig2.getInstance().lookFace);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		dataModel = holder.getDataModel();
		if( dataModel == null ) return;
		
		int screenIndex = holder.getScreenIndex();
		long stockExtendStatus = dataModel.getStockExtendedStatus();
		// Extended-hours points take chart slots only if the stock or its status is extended and
		// the user setting allows them.
		boolean hasExtendedHours = Functions.isExtendedStatus(stockExtendStatus) || Functions.isExtendedStock(dataModel);
		boolean extendedHoursEnabled = AppSettings.getInstance().extendedHoursEnabled;
		boolean showKechuangPoints = hasExtendedHours && extendedHoursEnabled;
		
		Stock3301Vo vo = dataModel.getStock3301Vo();
		int kechuangCount = ( showKechuangPoints ) ? vo.getCount() : 0;
		int totalPoints = dataModel.getMinLength() + kechuangCount ;
		// An index outside the regular minute data plus any shown extended points draws nothing.
		if (screenIndex < 0 || screenIndex >= totalPoints)
			return;
		
		// Every return after this save first calls restore so the canvas stack stays balanced.
		canvas.save();
		//分时宽
		int minWidth = holder.getTreadPriceViewWidth();
		//左右空余
		int paddingLeft = getPaddingLeft() == 0 ? 1 : getPaddingLeft();
		int paddingRight = getPaddingRight();
		
		int minChartTradePriceMaxValue = holder.getMinChartTreadPriceMaxValue();
		int minChartTradePriceMinValue = holder.getMinChartTreadPriceMinValue();
		int[] minChartTreadCurrentPrice = holder.getMinChartTreadCurrentPrice();
		
		if (minChartTreadCurrentPrice == null) {
			canvas.restore();
			return;
		}
		
		int yRange = minChartTradePriceMaxValue - minChartTradePriceMinValue;
		Stock3301Vo.Item item = vo != null ? vo.getItemByScreenIndex(screenIndex) : null;
		
		int price = 0;
		// Regular minute indexes read the price array; later indexes use the extended item, and
		// with no item the price stays 0.
		if (screenIndex < dataModel.getMinTotalPoint()) {
			price = minChartTreadCurrentPrice[screenIndex];
		} else if (item != null) {
			price = item.getPrice();
		}
		// Splits the width less 2 px into equal slots and takes the right edge of the slot; e.g.
		// paddingLeft 1, minWidth 242, index 119 of 240 slots gives 1 + 240*120/240 = 241.
		float linepos = paddingLeft + (minWidth - 2) * 1.0f * (screenIndex + 1)
				/ (dataModel.getMinTotalPoint() + (showKechuangPoints ? dataModel.getKeChuangPoint() : 0));
				
		int priceDiff = price - minChartTradePriceMinValue;
		
		int y = holder.getTreadPriceView().getHeight();
		// Scales the price between min and max onto the price view's height, keeping 2 px at the
		// bottom; e.g. height 102, range 1000..1100, price 1050 gives 102 - 50*100/100 - 2 = 50.
		// Prices below the minimum are pinned to the bottom.
		float priceY = y - (1.0f * (priceDiff < 0 ? 0 : priceDiff))
				* (y - 2) / yRange - 2;
		
		// Also catches NaN and negative infinity from a zero yRange in this float division,
		// putting the line at the top.
		if( !(priceY > 0) ) {
			priceY = 0;
		}
		
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(strokeWidth);
		
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			// 分时实心线
			canvas.drawLine(linepos, getPaddingTop(), linepos, viewHeight - getPaddingBottom() - textSize - 10, paint);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.STROKE);
			
			int time = screenIndex < dataModel.getMinTotalPoint() ? dataModel.getMinData()[screenIndex][0] : item != null ? item.getTime() : 0;
			String timeStr = PriceFormatter.formatTime(time);
			int width = DrawUtils.measureTextWidthWithSize(timeStr,textSize) / 2;
			
			// Shifts the label centre so its box, which is 5 px wider than the text on each side,
			// stays inside the left edge and the right padding.
			if (linepos - width - 5 < 0)
				linepos = 5 + width;
			else if (linepos + width + 5 > getWidth() - paddingRight)
				linepos = getWidth() - paddingRight - 5 - width;
			rect.set(linepos - width - 5, viewHeight - getPaddingBottom() - textSize - paint.getFontMetrics().bottom, linepos + width + 5, viewHeight - getPaddingBottom());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			canvas.drawRect(rect, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(borderColor);
			canvas.drawRect(rect, paint);
			
			paint.setColor(textColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			
			// The baseline is the box top minus the negative ascent, so the glyph tops line up
			// with the box top.
			canvas.drawText(timeStr, linepos, viewHeight - getPaddingBottom() - textSize - paint.getFontMetrics().ascent - paint.getFontMetrics().bottom,
					paint);
		} else {
			// 分时实心线
			canvas.drawLine(linepos, getPaddingTop(), linepos, viewHeight - getPaddingBottom(), paint);
		}
		
		// 分时横线
		paint.setColor(lineColor);
		// The horizontal line spans from x 0 to the width of the price view.
		canvas.drawLine(0, priceY, minWidth - 0, priceY, paint);
		
		canvas.restore();
	}
	
	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached so onDraw can size the vertical line and the label box.
		viewHeight = h;
	}
}
