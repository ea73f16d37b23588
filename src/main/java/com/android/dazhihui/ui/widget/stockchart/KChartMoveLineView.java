/*
 * Draws the crosshair over the K-line chart at the cursor column read from the KChartContainer
 * passed to setHolder, which must be set before the first draw. onDraw() draws a vertical line
 * through the centre of the cursor bar over the main chart, again over the params view below the
 * middle layout, and over the DDE view for period value 7 in portrait. It also draws a horizontal
 * line at the bar's close price. In landscape it adds the bar's date in a filled, bordered box
 * under the lowest vertical segment.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * K线图主域移动画线
 */
public class KChartMoveLineView extends View {
    protected Paint paint;
    private int topMargin;
    /**
     * Height of the strip above the chart kept for the average line; vertical lines start below
     * it, and it is added to the top padding.
     */
    private int averageViewHeight;
    private int lineColor;
    private int labelColor;
    private int margin;
    /**
     * Distance from the right edge at which the horizontal line stops.
     */
    private int rightDistance;
    private int labelTextSize;
    /**
     * Extra inset added to both top and bottom padding when chart padding is enabled in
     * AppSettings.
     */
    private int dipOffset;
    private int labelBackgroundColor;
    /**
     * Parses the raw date for periods above 5, which is then reformatted to yyyy/MM/dd, so
     * 20150101 becomes 2015/01/01.
     */
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private DateFormat displayDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private KChartContainer container;

    public KChartMoveLineView(Context context) {
        super(context);
        initView();
    }

    public KChartMoveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KChartMoveLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    // 初始化参数
    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(2);
        averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        margin = getResources().getDimensionPixelSize(R.dimen.dip5);
        topMargin = margin;
        dipOffset = getResources().getDimensionPixelSize(R.dimen.dip10);
        rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.font11);
        // 主域移动画线背景设置是否透明
        this.setBackgroundColor(Color.TRANSPARENT);
        this.applyTheme(AppConfig2.getInstance().lookFace);
    }

    /**
     * lineColor colors the date text and labelColor the box border, while the lines use the
     * container's move-line color; postInvalidate() redraws with the new colors.
     */
    public final void applyTheme(LookFace lookFace) {
        if (lookFace == LookFace.BLACK) {
            // 主域移动画线中间线颜色
            this.lineColor = 0xffb4bdce;
            this.labelColor = 0xff656b6e;
            this.labelBackgroundColor = 0xff28303b;
        } else {
            // 主域移动画线中间线颜色
            this.lineColor = 0xff222222;
            this.labelColor = 0xff999999;
            this.labelBackgroundColor = 0xffdbdbdb;
        }
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        StockVo stockVo = container.getDataModel();
        if (stockVo == null) {
            canvas.restore();
            return;
        }
        int[][] mKData = stockVo.getKData();
        int mKLineOffset = stockVo.getKLineOffset();
        int mScreenIndex = container.getScreenIndex();// 在屏幕的位置
        int mKLineWidth = container.getKLineWidth();
        long[][] mAvgPrice = container.getAvgPrice();// 均价
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Top padding adds the average-line strip and bottom padding the top margin, so h below is
        // the band that the price range maps onto.
        int paddingTop = getPaddingTop() + averageViewHeight;
        int paddingBottom = getPaddingBottom() + topMargin;
        if (AppSettings.getInstance().isChartPaddingEnabled()) {
            paddingTop = getPaddingTop() + averageViewHeight + dipOffset;
            paddingBottom = getPaddingBottom() + topMargin + dipOffset;
        }
        long mKLineViewMaxValue = container.getKLineViewMaxValue();// 最高价格
        long mKLineViewMinValue = container.getKLineViewMinValue();// 最低价格
        paint.setColor(container.getMoveLineColor());
        paint.setStyle(Style.FILL);
        int h = container.getKLineViewHeight() - paddingTop - paddingBottom;// 高
        if (mScreenIndex == -1 || mAvgPrice == null || mKData == null) {
            canvas.restore();
            return;
        } else {
            // 计算十字光标X坐标线
            float startX = mScreenIndex * mKLineWidth + paddingLeft + mKLineWidth / 2;

            canvas.drawLine(startX, averageViewHeight, startX, container.getKLineViewHeight(), paint);
            // X坐标交叉线 的Y坐标计算方式：k线图高度+ 中域的高度+k线域内容的高度
            int tempHeight = container.getKLineViewHeight() + container.getMiddleLayoutHeight();
            // 这里算出周期，成交量等view的x，y轴
            canvas.drawLine(startX, tempHeight, startX, container.getParamsViewHeight() + tempHeight, paint);
            // textTop ends at the bottom of the lowest vertical segment drawn, which is where the
            // date box starts.
            int textTop = 0;
            // 焦点线 竖直方向的x轴坐标不变 加上成交量view 在加dde view，值域等也一样，然后 y轴的加底部辅助线高度
            if (container.getKLinePeriodValue() == 7
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int tempHeight2 = tempHeight + container.getParamsViewHeight();
                canvas.drawLine(startX, tempHeight2, startX, container.getDDEViewHeight() + tempHeight2, paint);// 纵向线
                textTop = tempHeight2 + container.getDDEViewHeight();
            } else {
                textTop = tempHeight + container.getParamsViewHeight();
            }
            int mPos = mScreenIndex + mKLineOffset;
            // The cursor index is clamped to the last average-price entry and then checked against
            // the K data. This return calls canvas.restore(), like the earlier exit.
            if (mPos > mAvgPrice.length - 1)
                mPos = mAvgPrice.length - 1;// 异常值得处理
            if (mPos < 0 || mPos >= mKData.length) {
                canvas.restore();
                return;
            }
            // 计算十字光标Y坐标线
            int endY = (int) ((h - 1L) - (mKData[mPos][4] - mKLineViewMinValue) * (h - 1L)
                    / (mKLineViewMaxValue - mKLineViewMinValue))
                    + paddingTop;
            // The horizontal line runs from just inside the left padding to rightDistance short of
            // the right edge.
            canvas.drawLine(paddingLeft + 1, endY, getWidth() - rightDistance - 1, endY, paint);

            // 横屏时显示左右移动竖屏坐标的当前位置的数据
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                paint.setStyle(Style.STROKE);
                // 默认的十字光标的X坐标线的底部日期背景区域
                String date = "";
                int periodValue = container.getKLinePeriodValue();
                // Period values up to 5 show a time from Functions.formatTime; a date that fails
                // to parse leaves the label empty.
                if (periodValue <= 5) {
                    date = Functions.formatTime(mKData[mPos][0]);
                } else {
                    String rawDate = String.valueOf(mKData[mPos][0]);
                    try {
                        date = displayDateFormat.format(compactDateFormat.parse(rawDate));
                    } catch (ParseException e) {
                    }
                }
                int textWidth = DrawUtils.measureTextWidthWithSize(date, labelTextSize);
                paint.setTextSize(labelTextSize);
                // 设置画笔的样式为 空心的矩形 不是填充的矩形
                paint.setStyle(Style.STROKE);
                // The box is kept inside the view: a negative left edge moves the centre so the
                // box starts at 0, and an edge past the right padding moves it so the box ends
                // there.
                float left = startX - textWidth / 2 - 5;
                if (left < 0) {
                    startX = 5 + textWidth / 2;
                } else if (startX + textWidth / 2 + 5 > getWidth() - paddingRight) {
                    startX = (getWidth() - paddingRight) - (5 + textWidth / 2);
                }
                // The box height is the text size plus the font's bottom extent, less 3 pixels.
                RectF rect = new RectF(startX - textWidth / 2 - 5, textTop, textWidth / 2 + startX + 5, textTop
                        + labelTextSize + (paint.getFontMetrics().bottom - 3));
                // 画实有实心矩形
                paint.setStyle(Style.FILL);
                paint.setColor(labelBackgroundColor);
                canvas.drawRect(rect, paint);
                paint.setStyle(Style.STROKE);
                paint.setColor(labelColor);
                canvas.drawRect(rect, paint);
                paint.setColor(lineColor);
                paint.setStyle(Style.FILL);// 画文字
                // 底部日期
                paint.setTextAlign(Align.CENTER);
                canvas.drawText(date, startX, textTop - paint.getFontMetrics().ascent, paint);
            }
        }
        canvas.restore();
    }

    public void setHolder(KChartContainer container) {
        this.container = container;
    }

    public void setAverageViewHeight(int averageViewHeight) {
        this.averageViewHeight = averageViewHeight;// 五日均线的高度
    }

    public void setRightDistance(int rightDistance) {
        this.rightDistance = rightDistance;
    }

}
