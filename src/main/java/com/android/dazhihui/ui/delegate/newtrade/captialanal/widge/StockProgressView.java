/*
 * Draws one ranked stock row on a canvas: a medal icon for ranks 1 to 3, the stock name with its
 * code beneath, a horizontal bar whose length scales the absolute change value against a
 * full-scale value, the signed value beside or inside the bar, and a trailing icon at the right
 * edge. Every size, colour and the bar's maximum length is fixed in the constructor from the width
 * and height passed in. onDraw only places the pieces and never reads the view's measured size.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

public final class StockProgressView extends View {

    private int width;
    private int height;
    private float ratio;
    private float changeRate;
    private int rank;
    private String stockName;
    private String stockCode;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Drawable rankDrawable;

    private Drawable moreDrawable;

    private int topPadding, bottomPadding; // 绘制的矩形垂直方向的上下左右padding
    private int leftPadding, rightPadding;

    private int rankWidth; // 排序图标的大小
    private int rankHeight;

    private int lineSpacing;// 股票号码和股票名称的上下间隙

    private int nameGap;
    private int rankGap;
    private int barGap;

    private int nameSize;
    private int codeSize;
    private int valueSize; // 数值字体大小
    private int valueGap;// 数值位于色条内部和外部切换的间距

    private int moreWidth;
    private int moreHeight;

    private int barColor;
    private int barMaxLength;

    private int nameColor;
    private int codeColor;

    private int changeTextColor;

    private int nameWidth;//设置股票名字固定长度

    /**
     * @param context
     * @param width
     * @param height
     * @param ratio              色条满长度对应的数值
     * @param changeRate         显示的数值,非负时使用涨的颜色,负时使用跌的颜色
     * @param rank
     * @param stockName
     * @param stockCode
     */
    public StockProgressView(Context context, int width, int height,
                             float ratio, float changeRate, int rank, String stockName, String stockCode) {
        super(context);

        this.width = width;
        this.height = height;
        this.ratio = ratio;
        this.changeRate = changeRate;
        this.rank = rank;
        this.stockName = stockName;
        this.stockCode = stockCode;

        // Only ranks 1, 2 and 3 get an icon. For any other rank rankDrawable stays null, so
        // rankWidth becomes 0 and the name starts at leftPadding + nameGap.
        if (rank == 1) {
            rankDrawable = getResources().getDrawable(R.drawable.rank_1);
        } else if (rank == 2) {
            rankDrawable = getResources().getDrawable(R.drawable.rank_2);
        } else if (rank == 3) {
            rankDrawable = getResources().getDrawable(R.drawable.rank_3);
        }

        moreDrawable = getResources().getDrawable(R.drawable.icon_plate_more);

        // Zero counts as a rise, so a value of 0 gets the rise colours.
        if (this.changeRate >= 0) {
            barColor = getResources().getColor(R.color.captial_stock_progress_z);
            changeTextColor = getResources().getColor(R.color.captial_stock_progress_text_z);
        } else {
            barColor = getResources().getColor(R.color.captial_stock_progress_d);
            changeTextColor = getResources().getColor(R.color.captial_stock_progress_tezt_d);
        }

        // Padding
        leftPadding = getResources().getDimensionPixelOffset(R.dimen.dip20);
        rightPadding = getResources().getDimensionPixelOffset(R.dimen.dip20);
        topPadding = getResources().getDimensionPixelOffset(R.dimen.dip10);
        bottomPadding = getResources().getDimensionPixelOffset(R.dimen.dip10);

        // 图标尺寸
        rankWidth = rankDrawable != null ? rankDrawable.getMinimumWidth() : 0;
        rankHeight = rankDrawable != null ? rankDrawable.getMinimumHeight() : 0;
        moreWidth = moreDrawable.getMinimumWidth();
        moreHeight = moreDrawable.getMinimumHeight();

        // Gap
        lineSpacing = getResources().getDimensionPixelOffset(R.dimen.dip2);
        nameGap = getResources().getDimensionPixelOffset(R.dimen.dip10);
        barGap = getResources().getDimensionPixelOffset(R.dimen.dip10);
        rankGap = getResources().getDimensionPixelOffset(R.dimen.dip8);
        valueGap = getResources().getDimensionPixelOffset(R.dimen.dip8);

        nameColor = getResources().getColor(R.color.captial_stock_stock_name);
        codeColor = getResources().getColor(R.color.captial_stock_stock_code);

        nameSize = getResources().getDimensionPixelSize(
                R.dimen.font18);
        codeSize = getResources().getDimensionPixelSize(
                R.dimen.font14);
        valueSize = getResources().getDimensionPixelSize(
                R.dimen.font16);

        // The name column has the fixed width of a four-character sample at the name font size.
        // Rows built with the same width therefore start their bars at the same x whatever the
        // name length.
        nameWidth = DrawUtils.measureTextWidthWithSize("大大大大", nameSize);
        // This is the space left for the bar after every other horizontal piece. rankGap is
        // subtracted here but not added to the bar's start, so a full-length bar ends rankGap
        // pixels before the trailing icon. Example: width 600, paddings 20 and 20, rank icon 30,
        // gaps 10, 10 and 8, name column 72 and icon 24 give 600-20-30-10-72-10-8-24-20 = 406.
        barMaxLength = width - leftPadding - rankWidth - nameGap
                - nameWidth - barGap - rankGap - moreWidth - rightPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);

        if (rankDrawable != null) {
            rankDrawable.setBounds(leftPadding, topPadding, leftPadding
                    + rankWidth, topPadding + rankHeight);
            rankDrawable.draw(canvas);
        }


        if (moreDrawable != null) {
            // Centres the icon inside the padded height. Height 100, paddings 10 and icon height
            // 20 give (100-10-10-20)/2+10 = 40.
            int top = ((height - topPadding - bottomPadding - moreHeight) / 2) + topPadding;
            moreDrawable.setBounds(width - moreWidth - rightPadding, top, width
                    - rightPadding, top + moreHeight);
            moreDrawable.draw(canvas);
        }

        if (stockName != null && stockCode != null) {
            // name
            paint.setColor(nameColor);
            paint.setTextSize(nameSize);

            // The name's height is kept so the code line can be placed below it, with lineSpacing
            // between them.
            int stockNameHeight = DrawUtils.measureTextHeight(stockName, nameSize);
            DrawUtils.drawTextWithPaint(stockName, leftPadding + rankWidth
                    + nameGap, topPadding, Paint.Align.LEFT, canvas, paint);

            // code
            paint.setColor(codeColor);
            paint.setTextSize(codeSize);
            DrawUtils.measureTextHeight(stockCode, codeSize);
            DrawUtils.drawTextWithPaint(stockCode, leftPadding + rankWidth
                    + nameGap, topPadding + stockNameHeight + lineSpacing, Paint.Align.LEFT, canvas, paint);
        }

        // progress
        if (ratio != 0) {
            // The bar and its value are skipped when ratio is 0, which also keeps the division
            // below from running with a zero divisor.
            paint.setColor(barColor);
            paint.setStyle(Paint.Style.FILL);
            int layoutLength = leftPadding + rankWidth + nameGap + nameWidth
                    + barGap;
            // The bar length is barMaxLength * |changeRate| / ratio. With 406 px, ratio 10 and
            // changeRate -5 the bar is 203 px.
            float length = barMaxLength / ratio * (Math.abs(changeRate)); // 数据长度
            canvas.drawRect(layoutLength, topPadding, layoutLength + length, height - bottomPadding, paint);

            // val
            paint.setColor(changeTextColor);
            paint.setTextSize(valueSize);
            // Non-negative values get an explicit "+", and negative ones already carry "-" from
            // the float-to-string conversion: 2.5 becomes "+2.5" and -1.2 stays "-1.2".
            String changeValue = new StringBuilder().append(changeRate >= 0 ? "+" : "").append(changeRate).toString();
            int valueWidth = DrawUtils.measureTextWidthWithSize(changeValue, valueSize) + valueGap;
            int valueHeight = DrawUtils.measureTextHeightWithSize(changeValue, valueSize);

            // The label goes outside the bar when its width plus valueGap exceeds the bar length,
            // left-aligned valueGap past the bar end. Otherwise it is right-aligned valueGap
            // inside the end. Example: a 60 px label plus 8 px (68) with a 50 px bar goes outside,
            // but on a 203 px bar it goes inside.
            if (valueWidth > length) {
                DrawUtils.drawTextWithPaint(changeValue, (int) (layoutLength + length + valueGap),
                        topPadding + (((height - topPadding - bottomPadding) - valueHeight) / 2), Paint.Align.LEFT, canvas, paint);
            } else {
                DrawUtils.drawTextWithPaint(changeValue,
                        (int) (layoutLength + length - valueGap),
                        topPadding + (((height - topPadding - bottomPadding) - valueHeight) / 2), Paint.Align.RIGHT, canvas, paint);
            }
        }
    }
}
