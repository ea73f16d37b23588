/*
 * Draws a fixed chart of six rounded boxes in three rows (two, three, one), with a bracket under
 * each of the first two rows and a down arrow from its middle into the row below. All sizes are
 * computed once in init from resources and the screen width, not from the measured view size, and
 * onDraw places every shape from those cached values. Each box shows a fixed title plus one of the
 * six value strings, in a colour onDraw picks from the value's sign.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

/**
 * 资产统计页的统计图（银证转入，银证转出，期初资产，净流入，账户盈亏，期末资产）
 * 
 */
public class MyCaptialZctjView extends View {

	/**
	 * Package-visible values read at draw time; a null value shows only its box title and counts
	 * as blue in the colour tests.
	 */
	String bankTransferIn, bankTransferOut, initialAssets, netInflow,
			accountProfit, endAssets;

	private int rowGap, columnGap;

	private int boxWidth, boxHeight;

	private int viewHeight, viewWidth;

	private int textSize, textColor, redColor, blueColor;

	private int dividerColor, strokeWidth, cornerRadiusX, cornerRadiusY,
			arrowWidth, arrowHeight;

	private Path topBracketPath, bottomBracketPath, topArrowPath,
			bottomArrowPath;

	private Paint paint = new Paint();

	public MyCaptialZctjView(Context context) {
		super(context);
		init();
	}

	public MyCaptialZctjView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Four gaps plus three boxes fill each dimension: a 330px width with 10px gaps gives boxWidth
	 * (330 - 40) / 3 = 96, and a 180px height with 20px gaps gives boxHeight (180 - 80) / 3 = 33
	 * after integer division.
	 */
	private void init() {
		topBracketPath = new Path();
		bottomBracketPath = new Path();
		topArrowPath = new Path();
		bottomArrowPath = new Path();
		viewHeight = getResources().getDimensionPixelOffset(R.dimen.dip180);
		viewWidth = AppConfig2.getInstance().screenWidth
				- getResources().getDimensionPixelOffset(R.dimen.dip30);
		columnGap = getResources().getDimensionPixelOffset(R.dimen.dip10);
		rowGap = getResources().getDimensionPixelOffset(R.dimen.dip20);
		boxWidth = (viewWidth - 4 * columnGap) / 3;
		boxHeight = (viewHeight - 4 * rowGap) / 3;
		strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
		cornerRadiusX = getResources().getDimensionPixelOffset(R.dimen.dip5);
		cornerRadiusY = getResources().getDimensionPixelOffset(R.dimen.dip5);
		arrowWidth = getResources().getDimensionPixelOffset(R.dimen.dip5);
		arrowHeight = getResources().getDimensionPixelOffset(R.dimen.dip6);
		dividerColor = getResources().getColor(
				R.color.captial_analysis_divider);
		textSize = getResources().getDimensionPixelSize(
				R.dimen.font_smaller);
		textColor = getResources().getColor(R.color.captial_stock_my_captial_textcolor);
		redColor = getResources().getColor(R.color.captial_stock_red);
		blueColor = getResources().getColor(R.color.captial_stock_blue);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The paint is shared with drawValueColumn, which changes its colour and text settings, so
		// each pass resets style and colour before the outlines.
		paint.setAntiAlias(true);
		paint.setColor(dividerColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// 画6个方框
		canvas.drawRoundRect(
				new RectF(viewWidth / 2 - columnGap / 2 - boxWidth, rowGap,
						viewWidth / 2 - columnGap / 2, rowGap + boxHeight),
				cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRoundRect(new RectF(viewWidth / 2 + columnGap / 2, rowGap,
				viewWidth / 2 + columnGap / 2 + boxWidth, rowGap + boxHeight),
				cornerRadiusX, cornerRadiusY, paint);
		// The middle row's side boxes sit one columnGap beside the centred box; boxWidth / 2 * 3
		// uses integer division, so boxWidth 97 gives 48 * 3 = 144, not 145.5.
		canvas.drawRoundRect(new RectF(viewWidth / 2 - columnGap - boxWidth / 2
				* 3, rowGap * 2 + boxHeight, viewWidth / 2 - columnGap
				- boxWidth / 2, rowGap * 2 + boxHeight * 2), cornerRadiusX,
				cornerRadiusY, paint);
		canvas.drawRoundRect(new RectF(viewWidth / 2 - boxWidth / 2, rowGap * 2
				+ boxHeight, viewWidth / 2 + boxWidth / 2, rowGap * 2
				+ boxHeight * 2), cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRoundRect(new RectF(viewWidth / 2 + columnGap + boxWidth / 2,
				rowGap * 2 + boxHeight, viewWidth / 2 + columnGap + boxWidth
						/ 2 * 3, rowGap * 2 + boxHeight * 2), cornerRadiusX,
				cornerRadiusY, paint);
		canvas.drawRoundRect(new RectF(viewWidth / 2 - boxWidth / 2, rowGap * 3
				+ boxHeight * 2, viewWidth / 2 + boxWidth / 2, rowGap * 3
				+ boxHeight * 3), cornerRadiusX, cornerRadiusY, paint);

		// 画上面小括号
		paint.setPathEffect(new CornerPathEffect(25));
		topBracketPath.reset();
		// From the bottom centre of the first top box the bracket drops half a rowGap, runs across
		// to the second box's centre and climbs back; CornerPathEffect(25) rounds the two bends.
		topBracketPath.moveTo(viewWidth / 2 - columnGap / 2 - boxWidth / 2,
				boxHeight + rowGap);
		topBracketPath.lineTo(viewWidth / 2 - columnGap / 2 - boxWidth / 2,
				boxHeight + rowGap / 2 * 3);
		topBracketPath.lineTo(viewWidth / 2 + columnGap / 2 + boxWidth / 2,
				boxHeight + rowGap / 2 * 3);
		topBracketPath.lineTo(viewWidth / 2 + columnGap / 2 + boxWidth / 2,
				boxHeight + rowGap);
		canvas.drawPath(topBracketPath, paint);

		// 画下面小括号
		bottomBracketPath.reset();
		// viewWidth / 2 ± (columnGap + boxWidth) is the centre x of the outer middle-row boxes, so
		// the bracket's ends meet their bottom edges.
		bottomBracketPath.moveTo(viewWidth / 2 - columnGap - boxWidth,
				boxHeight * 2 + rowGap * 2);
		bottomBracketPath.lineTo(viewWidth / 2 - columnGap - boxWidth,
				boxHeight * 2 + rowGap / 2 * 5);
		bottomBracketPath.lineTo(viewWidth / 2 + columnGap + boxWidth,
				boxHeight * 2 + rowGap / 2 * 5);
		bottomBracketPath.lineTo(viewWidth / 2 + columnGap + boxWidth,
				boxHeight * 2 + rowGap * 2);
		canvas.drawPath(bottomBracketPath, paint);

		// 画箭头
		paint.setStyle(Paint.Style.FILL);
		// FILL with no path effect makes the arrowheads solid and sharp, and leaves the effect
		// cleared so the next pass's box outlines are drawn without rounding from it.
		paint.setPathEffect(null);
		// Each stem runs from a bracket's horizontal segment down to the top edge of the centred
		// box below.
		canvas.drawLine(viewWidth / 2, boxHeight + rowGap / 2 * 3, viewWidth
				/ 2, boxHeight + rowGap * 2, paint);
		canvas.drawLine(viewWidth / 2, boxHeight * 2 + rowGap / 2 * 5,
				viewWidth / 2, boxHeight * 2 + rowGap * 3, paint);

		topArrowPath.reset();
		// The base lies arrowHeight above the tip, which touches the next row's top edge, so the
		// triangle covers the end of the stem.
		topArrowPath.moveTo(viewWidth / 2 - arrowWidth / 2, boxHeight + rowGap
				* 2 - arrowHeight);
		topArrowPath.lineTo(viewWidth / 2 + arrowWidth / 2, boxHeight + rowGap
				* 2 - arrowHeight);
		topArrowPath.lineTo(viewWidth / 2, boxHeight + rowGap * 2);
		canvas.drawPath(topArrowPath, paint);
		bottomArrowPath.reset();
		bottomArrowPath.moveTo(viewWidth / 2 - arrowWidth / 2, boxHeight * 2
				+ rowGap * 3 - arrowHeight);
		bottomArrowPath.lineTo(viewWidth / 2 + arrowWidth / 2, boxHeight * 2
				+ rowGap * 3 - arrowHeight);
		bottomArrowPath.lineTo(viewWidth / 2, boxHeight * 2 + rowGap * 3);
		canvas.drawPath(bottomArrowPath, paint);

		// 写字
		// 第一行,第一个
		drawValueColumn("银证转入", bankTransferIn, textColor, redColor,
				viewWidth / 2 - columnGap / 2 - boxWidth / 2, rowGap
						+ boxHeight / 2, canvas);
		// 第一行,第二个
		drawValueColumn("银证转出", bankTransferOut, textColor, blueColor,
				viewWidth / 2 + columnGap / 2 + boxWidth / 2, rowGap
						+ boxHeight / 2, canvas);
		// 第二行,第一个
		drawValueColumn("期初资产", initialAssets, textColor, redColor, viewWidth
				/ 2 - columnGap - boxWidth,
				rowGap * 2 + boxHeight / 2 * 3, canvas);
		// 第二行,第二个
		drawValueColumn(
				"净流入",
				netInflow,
				textColor,
				netInflow == null ? blueColor : (Functions.toFloat(netInflow) >= 0 ? redColor
						: blueColor), viewWidth / 2, rowGap * 2 + boxHeight / 2
						* 3, canvas);
		// 第二行,第三个
		drawValueColumn("账户盈亏", accountProfit, textColor,
				accountProfit == null ? blueColor
						: (Functions.toFloat(accountProfit) >= 0 ? redColor
								: blueColor), viewWidth / 2 + columnGap
						+ boxWidth,
				rowGap * 2 + boxHeight / 2 * 3, canvas);
		// 第三行,第一个
		drawValueColumn(
				"期末资产",
				endAssets,
				textColor,
				(endAssets == null || initialAssets == null) ? blueColor
						: (Functions.subtract(endAssets, initialAssets).doubleValue() >= 0 ? redColor
								: blueColor), viewWidth / 2, rowGap * 3
						+ boxHeight / 2 * 5, canvas);
	}

	/**
	 * The title is centred in the box's upper quarter and the content in its lower quarter. The
	 * caller picks the colour: net inflow and profit are red when the value is >= 0, and end
	 * assets are red when end minus initial is >= 0.
	 */
	private void drawValueColumn(String title, String content, int titleColor,
			int contentColor, int centerX, int centerY, Canvas canvas) {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setColor(titleColor);
		// Offsetting the baseline by half the text height puts the title's vertical middle on the
		// quarter line.
		int titleHeight = DrawUtils
				.measureTextHeightWithSize(title, textSize);
		canvas.drawText(title, centerX, centerY - boxHeight / 4 + titleHeight
				/ 2, paint);
		if (content != null) {
			paint.setColor(contentColor);
			// 逐步缩小字号直到内容能放进方框
			int fontsize = textSize;
			while (true) {
				paint.setTextSize(fontsize);
				// Starting from textSize, the size drops one pixel at a time until the measured
				// width is strictly below boxWidth; content that fits keeps textSize, and the
				// title is never shrunk.
				if (paint.measureText(content) < boxWidth) {
					break;
				}
				fontsize--;
			}
			paint.setTextSize(fontsize);
			int contentHeight = DrawUtils.measureTextHeightWithSize(content,
					fontsize);
			canvas.drawText(content, centerX, centerY + boxHeight / 4
					+ contentHeight / 2, paint);
		}
	}
}
