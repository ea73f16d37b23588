package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.PriceFormatter;

/**
 * The five-level queue beside the minute chart: the five sell levels (the fifth on top) over the
 * five buy levels, each with its price (coloured against the previous close) and volume, from the
 * queue of the stock's latest dynamic data (2940). A tap on a level hands its price to the switch
 * listener (a trade widget fills its price with it).
 */
public class MinChartDetailSwitchView extends View {
	private static final String[] LABELS = {"卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五"};

	/** Told the price of the level tapped. */
	public interface OnSwitchListener {
		void onPriceSelected(String price);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MinChartContainer holder;
	private OnSwitchListener listener;
	private final int textSize;

	public MinChartDetailSwitchView(Context context) {
		this(context, null);
	}

	public MinChartDetailSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = getResources().getDimensionPixelSize(R.dimen.font11);
	}

	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	/** The queue's levels ({price, volume, colour} each), or null before the stock's data came. */
	private int[][] levels() {
		StockVo stockVo = holder == null ? null : holder.getDataModel();
		return stockVo == null ? null : stockVo.getMinFiveRange();
	}

	/** The price text of a level ("--" without one). */
	public String getLevelPrice(int level) {
		int[][] levels = levels();
		StockVo stockVo = holder.getDataModel();
		if (levels == null || level >= levels.length || levels[level][0] == 0) {
			return "--";
		}
		return PriceFormatter.formatPrice(levels[level][0], stockVo.getmDecimalLen());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean black = AppConfig2.getInstance().lookFace != LookFace.WHITE;
		int textColor = black ? 0xffdddddd : 0xff333333;
		float rowHeight = getHeight() / (float) LABELS.length;
		paint.setTextSize(textSize);
		paint.setColor(getResources().getColor(black ? R.color.minute_bg_line_color : R.color.minute_bg_line_color_white));
		canvas.drawLine(0, 0, 0, getHeight(), paint);
		canvas.drawLine(0, rowHeight * 5, getWidth(), rowHeight * 5, paint);
		int[][] levels = levels();
		StockVo stockVo = holder == null ? null : holder.getDataModel();
		for (int i = 0; i < LABELS.length; i++) {
			float y = rowHeight * i + (rowHeight + textSize) / 2f - 2;
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(textColor);
			canvas.drawText(LABELS[i], 4, y, paint);
			String price = "--";
			String volume = "--";
			if (levels != null && i < levels.length && levels[i][0] != 0) {
				price = PriceFormatter.formatPrice(levels[i][0], stockVo.getmDecimalLen());
				volume = KChartParamView.formatVolume(levels[i][1]);
				int color = PriceFormatter.getColor(levels[i][0], stockVo.getCp());
				paint.setColor(color == PriceFormatter.COLOR_EQUAL_BLACK || color == PriceFormatter.COLOR_EQUAL_WHITE ? textColor : color);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(price, getWidth() * 0.55f, y, paint);
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(volume, getWidth() - 4, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null && getHeight() > 0) {
			int level = (int) (event.getY() * LABELS.length / getHeight());
			listener.onPriceSelected(getLevelPrice(Math.max(0, Math.min(LABELS.length - 1, level))));
			return true;
		}
		return super.onTouchEvent(event);
	}
}
