/*
 * Draws a rounded, pill-shaped stock tag for a news item, with the stock name in the left two
 * thirds and its change rate in the right third. The outline and the rate text are coloured by the
 * sign of the rate. setNewsStock binds a code and name and registers the view with
 * NewsStockManger, and setStock later supplies market data and schedules a redraw. onDraw merges
 * these values, shrinks each text until it fits its region, then paints. A click opens the bound
 * stock through StockNavigator.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.NewsStockManger;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.util.StockNavigator;

public class NewsStockView extends View implements View.OnClickListener {

	private int backgroundColor;
	private int changeColor;
	public static final int COLOR_RED = Color.parseColor("#dc4434");
	public static final int COLOR_GREEN = Color.parseColor("#3cc02a");
	private static final int COLOR_GRAY = Color.parseColor("#666666");
	private int defaultTextSize;

	private Paint fillPaint;
	private Paint textPaint;
	private Paint strokePaint;
	private RectF arcRect;
	private int radius;

	private MarketStockVo stockVo;
	private String stockName = "--";
	private String changeRate = "--";
	private String stockCode;
	private float nameTextSize;
	private float changeTextSize;
	private float nameX;
	private float nameY;
	private float changeX;
	private float changeY;
	private float splitX;
	private int paddingTop, paddingBottom;
	private Rect rect;

	public NewsStockView(Context context) {
		super(context);
		initView();
	}

	public NewsStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NewsStockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public NewsStockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * postInvalidate lets this be called off the UI thread; the name and rate are only read from
	 * stockVo during the next onDraw.
	 */
	public void setStock(MarketStockVo stockvo) {
		this.stockVo = stockvo;
		postInvalidate();
	}

	public String getStockCode() {
		return this.stockCode;
	}

	/**
	 * Clears old market data first so a recycled view does not show the previous stock's rate.
	 */
	private void bindStock(String code, String name) {
		setStock(null);
		this.changeRate = "--";
		// Runs before stockCode is reassigned, so the manager receives both the new code and the
		// previously bound one.
		NewsStockManger.getInstance().addStock(code, name, this, stockCode);
		this.stockCode = code;
		this.stockName = name;
	}

	public void setNewsStock(KxNewsVo.NewsStock stock) {
		// INVISIBLE keeps the tag's layout space, and binding nulls still unregisters the old
		// stock through the manager.
		if (stock == null) {
			bindStock(null,null);
			setVisibility(View.INVISIBLE);
			return;
		}
		setVisibility(View.VISIBLE);
		bindStock(stock.code, stock.name);
		setOnClickListener(this);
	}


	private void initView() {
		backgroundColor = Color.WHITE;
		changeColor = Color.GRAY;
		defaultTextSize = getResources().getDimensionPixelSize(
				R.dimen.font13);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		arcRect = new RectF();
		rect = new Rect();
		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
		// 在 API 24 及以上，附加到窗口时重新设置点击和焦点
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

				@Override
				public void onViewDetachedFromWindow(View v) {
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					setClickable(true);
					setFocusable(true);
					requestFocus();
					setOnClickListener(NewsStockView.this);
				}
			});
		}
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paddingBottom=getPaddingBottom();
		paddingTop = getPaddingTop();
		// Half the inner height, so the end arcs form semicircles. For example, height 40 with
		// padding 4 and 4 gives radius 16.
		radius = (getHeight() - paddingBottom - paddingTop) / 2;
		// Integer division sets the split between the name and rate regions; width 301 gives
		// splitX 200.
		splitX = getWidth() * 2 / 3;
		if (stockVo != null) {
			if (!TextUtils.isEmpty(stockVo.name)) {
				stockName = stockVo.name;
			}
			if (!TextUtils.isEmpty(stockVo.getZf())) {
				changeRate = stockVo.getZf();
			}
		}

		// A stockName left empty by bindStock (null name) falls back to the manager's cached name
		// for the code.
		if (TextUtils.isEmpty(stockName)) {
			stockName = NewsStockManger.getInstance().getStockName(stockCode);
		}
		if (TextUtils.isEmpty(stockName)) {
			stockName = "--";
		}
		if (TextUtils.isEmpty(changeRate)) {
			changeRate = "--";
		}
		backgroundColor = Color.WHITE;
		// "+1.25%" is red and "-0.50%" is green. "--" or "0.0…" is gray. Any other text keeps the
		// colour from the previous draw.
		if (changeRate.startsWith("+")) {
			changeColor = COLOR_RED;
		} else {
			if (changeRate.startsWith("0.0") || changeRate.equals("--")) {
				changeColor = Color.GRAY;
			} else {
				if (changeRate.startsWith("-")) {
					changeColor = COLOR_GREEN;
				}
			}
		}


		// 调整股票名字
		nameTextSize = defaultTextSize;
		// The loop below lowers the size by 1 px until the measured name plus 20% margin fits in
		// splitX. For example, a 180 px name needs 216 > 200, so it shrinks.
		textPaint.setTextSize(nameTextSize);

		// 调整股票名字显示
		while ((textPaint.measureText(stockName) * 1.2) > splitX) {
			nameTextSize -= 1;
			textPaint.setTextSize(nameTextSize);

		}
		// Also caps the size so that 110% of it fits the inner height.
		while (nameTextSize * 1.1 > (getHeight() - paddingBottom - paddingTop)) {
			nameTextSize -= 1;
			textPaint.setTextSize(nameTextSize);
		}
		nameX = (splitX - textPaint.measureText(stockName)) / 2;
		// nameY is the top of a nameTextSize-high box centred vertically. The baseline is derived
		// from it when drawing.
		nameY = paddingTop+(getHeight() - paddingTop-paddingBottom - nameTextSize) / 2;

		// 调整涨跌幅
		changeTextSize = defaultTextSize;
		textPaint.setTextSize(changeTextSize);

		// 调整股票涨跌幅显示
		while (textPaint.measureText(changeRate) * 1.2 > (getWidth() - splitX)) {
			changeTextSize -= 1;
			textPaint.setTextSize(changeTextSize);
		}
		while (changeTextSize * 1.1 > (getHeight() - paddingBottom - paddingTop)) {
			changeTextSize -= 1;
			textPaint.setTextSize(changeTextSize);
		}
		// Centres the rate within the right region, which starts at splitX.
		changeX = splitX + (getWidth() - splitX - textPaint.measureText(changeRate)) / 2;
		changeY = paddingTop+(getHeight() - paddingTop - paddingBottom - changeTextSize) / 2 ;

		// 开始画
		canvas.drawColor(Color.TRANSPARENT);
		fillPaint.setColor(backgroundColor);
		strokePaint.setColor(changeColor);
		// The 1 px inset keeps the stroke inside the padded area. This arc spans 90° to 270°, the
		// left half circle.
		arcRect.set(0, paddingTop+1, radius * 2, getHeight() - paddingBottom-1);
		canvas.drawArc(arcRect, 90, 180, false, strokePaint);
		canvas.drawLine(radius, paddingTop+1, getWidth()-radius, paddingTop+1, strokePaint);
		canvas.drawLine(radius, getHeight() - paddingBottom-1, getWidth()-radius, getHeight() - paddingBottom-1,
				strokePaint);
		arcRect.set(getWidth()- radius * 2, paddingTop+1, getWidth(),  getHeight() - paddingBottom-1);
		// Starting at 270° and sweeping 180° draws the right half circle, closing the pill with
		// the two lines.
		canvas.drawArc(arcRect, 270, 180, false, strokePaint);

		// 开始画文字
		textPaint.setColor(COLOR_GRAY);
		textPaint.setTextSize(nameTextSize);
		// ascent() is negative, so subtracting 90% of it moves the baseline down into the centred
		// box.
		canvas.drawText(stockName, nameX, nameY-textPaint.ascent()*0.9f, textPaint);

		textPaint.setTextSize(changeTextSize);
		textPaint.setColor(changeColor);
		canvas.drawText(changeRate, changeX, changeY-textPaint.ascent()*0.9f, textPaint);

	}

	@Override
	public void onClick(View v) {
		// An invisible tag (no stock bound) ignores clicks.
		if (getVisibility() != VISIBLE) {
			return;
		}
		StockVo stock = null;
		if (stockVo != null) {
			// Market data is preferred. With only a code, a StockVo is built with an empty name,
			// type 1 and not loanable.
			stock = new StockVo(stockVo.getName(), stockVo.getStockCode(),
					stockVo.getType(), stockVo.isLoanable());
		} else if (!TextUtils.isEmpty(stockCode)) {
			stock = new StockVo("", stockCode, 1, false);
		}
		if (null != stock) {
			Bundle bundle = new Bundle();
			// The stock is also passed in the bundle under "stock_vo" for the opened screen.
			bundle.putParcelable("stock_vo", stock);
			StockNavigator.openStock(getContext(), stock, bundle);
		}
	}

}
