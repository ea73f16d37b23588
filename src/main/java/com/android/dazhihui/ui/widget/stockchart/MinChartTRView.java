/*
 * Draws two rows of labels, rise limit and down limit, with their values taken from the holder's
 * stock model. It reads these values on each draw, and a missing holder draws nothing. A missing
 * model leaves both values as "--", which is drawn in white. The colors are chosen once at
 * construction from the current look.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class MinChartTRView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Rect textBounds = new Rect();

	private MinChartContainer holder;

	private int textSize;
	private int labelPadding;
	private int labelColor;
	private int limitUpColor;
	private int limitDownColor;

	public MinChartTRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MinChartTRView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		textSize = getResources().getDimensionPixelSize(R.dimen.tlineMin);
		labelPadding = getResources().getDimensionPixelOffset(R.dimen.dip10);
		if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
			labelColor = getResources().getColor(R.color.gray);
			limitUpColor = getResources().getColor(R.color.minute_default_zd_color);
			limitDownColor = getResources().getColor(R.color.minute_default_zt_color);
		} else {
			labelColor = getResources().getColor(R.color.minute_white_top_text);
			limitUpColor = getResources().getColor(R.color.minute_white_zd_color);
			limitDownColor = getResources().getColor(R.color.minute_white_zt_color);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		if( holder == null ) {
			canvas.restore();
			return;
		}
		
		// Splits the height left after two text lines into three equal gaps; e.g. height 90 and
		// textSize 15 give qtlen 20, so the first row's top is at 20, the second's at 55, and 20
		// px remain below.
		int qtlen = (getHeight() - textSize * 2) / 3;
		paint.setTextSize(textSize);
		paint.setColor(labelColor);
		paint.setTextAlign(Paint.Align.LEFT);
		
		// Ascent is negative, so subtracting it moves the baseline down and puts each row's text
		// top at its gap boundary.
		int fontHeight = (int) paint.getFontMetrics().ascent;
		canvas.drawText("涨停:", labelPadding, qtlen - fontHeight, paint);
		canvas.drawText("跌停:", labelPadding, qtlen * 2 + textSize - fontHeight, paint);
		paint.getTextBounds("涨停:", 0, 3, textBounds);
		// The values of both rows start at the same x: one padding, the first label's measured
		// width, then another padding.
		int x = labelPadding + textBounds.width() + labelPadding;
		
		String res = "--", stockVal="--";
		StockVo vo = holder.getDataModel();
		if( vo != null ){
			res = vo.getRiseLimit();
			stockVal = vo.getDownLimit();
		}
		
		// A "--" placeholder is drawn in white instead of the limit color.
		if( res.equals("--") ){
			paint.setColor(getResources().getColor(R.color.white));
		}else{
			paint.setColor(limitUpColor);
		}
		canvas.drawText(res, x, qtlen - fontHeight, paint);
		
		if( stockVal.equals("--") ){
			paint.setColor(getResources().getColor(R.color.white));
		}else{
			paint.setColor(limitDownColor);
		}
		canvas.drawText(stockVal, x, qtlen * 2 + textSize - fontHeight, paint);
		canvas.restore();
	}

	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}
}
