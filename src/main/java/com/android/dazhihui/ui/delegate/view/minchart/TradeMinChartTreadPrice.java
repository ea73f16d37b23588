/*
 * Draws an intraday minute chart for a StockVo, with prices handled as integers scaled by the
 * stock's decimal length. drawContent, an override of the base-class hook, strokes the border and
 * the quarter grid. onDraw then copies the price, average and range arrays from the stock. It
 * plots a tinted fill under the price line, the average and price lines, optional per-minute bars
 * for type 0, two optional marker bitmaps, and price and percent labels at the top, middle and
 * bottom. Loading is delegated to a MinChartHandler that exists only after setOnGetMinChartData;
 * clearData and onDetachedFromWindow stop it.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.Functions;

public class TradeMinChartTreadPrice extends MinStockChartBaseView {
    private Bitmap oneTuBitmap;
    private int viewWidth;
    /**
     * Top and bottom of the vertical price range, copied from the stock on every full draw and
     * read back by the getters.
     */
    private int maxShowPrice;
    private int minShowPrice;
    private int[] currentPrices;
    private Path pricePath = new Path();
    private Path averagePath = new Path();
    private int[] averagePrices;
    private int[] tradeVolumes;
    private MinChartHandler minDataLoader;
    /**
     * One-shot flag: the next draw shows only the placeholder text and then clears it.
     */
    public boolean showEmpty;
    private Rect textBounds = new Rect();
    private float lineWidth;
    private LookFace theme;
    private int labelTextSize;
    private int jjColor;
    private int xjColor;
    private int topTextColor;
    private Path fillPath = new Path();
    /**
     * Used as both gradient ends, so the area under the price line gets one uniform tint.
     */
    private int gradientColor = 0x323E6AC5;
    private int leftPad;
    private Bitmap twoTuBitmap;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap oneTuBitmap2;
    private Bitmap twoTuBitmap2;
    /**
     * Half of this offset is the gap between a marker point and its bitmap.
     */
    private int dip10Offset;

    public TradeMinChartTreadPrice(Context context) {
        super(context);
    }

    public TradeMinChartTreadPrice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeMinChartTreadPrice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void initPaint() {
        super.initPaint();
        theme = AppConfig2.getInstance().lookFace;
        // bgColor is the base-class field that drawContent uses for the border and grid lines.
        if (theme == LookFace.BLACK) {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
            topTextColor = getResources().getColor(R.color.white);
            jjColor = getResources().getColor(R.color.minute_default_jj_color);
            xjColor = getResources().getColor(R.color.minute_white_xj_color);
        } else {
            topTextColor = getResources().getColor(R.color.minute_white_top_text);
            jjColor = getResources().getColor(R.color.minute_white_jj_color);
            xjColor = getResources().getColor(R.color.minute_white_xj_color);
            bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
        }
        if (AppConfig2.getInstance().screenWidth >= 1080) {
            lineWidth = 4;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                lineWidth = 3.6f;
            }
        } else if (AppConfig2.getInstance().screenWidth >= 720) {
            lineWidth = 2.6f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                lineWidth = 2.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth != 0) {
            lineWidth = 1.7f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                lineWidth = 1.55f;
            }
        }
        getWidth();
        getHeight();
        updateBgColor();
        postInvalidate();
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        // This dimension only survives when screenWidth is 0, because the tiers below overwrite it
        // otherwise.
        lineWidth = getResources().getDimension(R.dimen.dipOneHalf);
        oneTuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minute_one_tu_img);
        twoTuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minute_two_tu_img);
        oneTuBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.minute_one_tu_img2);
        twoTuBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.minute_two_tu_img2);
        dip10Offset = getResources().getDimensionPixelOffset(R.dimen.dip10);

        // Final stroke width by screen width: for 1080 px and a non-WHITE theme it is 3.2; for 720
        // px and WHITE it is 2.6.
        if (AppConfig2.getInstance().screenWidth >= 1080) {
            lineWidth = 4;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                lineWidth = 3.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth >= 720) {
            lineWidth = 2.6f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                lineWidth = 2.2f;
            }

        } else if (AppConfig2.getInstance().screenWidth != 0) {
            lineWidth = 1.7f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                lineWidth = 1.55f;
            }
        }
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres a placeholder message, clears the flag so the next redraw goes back to the
        // chart, and returns. It also replaces the inherited paint field with a new Paint, which
        // later draws keep using.
        if (showEmpty) {
            int h = getHeight();
            int w = getWidth();
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setTextSize(Functions.dipToPx(getContext(), 16));
            paint.setColor(this.getResources().getColor(R.color.black));
            String measureString = "没有行情数据";
            float measureText = paint.measureText(measureString);
            canvas.drawText(measureString, (int) (w - measureText) / 2, h / 2,
                    paint);
            showEmpty = false;
            return;
        }
        // Nothing is plotted without a stock, minute data or a nonzero close price; the close
        // price is the divisor for every percentage below.
        if (stockVo == null) {
            return;
        }
        if (stockVo.getMinData() == null) {
            return;
        }
        if (stockVo.getCp() == 0) {
            return;
        }
        this.currentPrices = stockVo.getCurrentData();
        this.averagePrices = stockVo.getmAveragePrice();
        this.maxShowPrice = stockVo.getMinChartMaxShowPrice();
        this.minShowPrice = stockVo.getMinChartMinShowPrice();
        this.tradeVolumes = stockVo.getTradeVolum();
        canvas.save();
        viewWidth = getWidth();
        leftPad = getPaddingLeft();
        // A zero left padding is raised to 1 so the first point and the fill edge stay inside the
        // view.
        if (leftPad == 0) {
            leftPad = 1;
        }
        if (stockVo == null || currentPrices == null) {
            return;
        }

        pricePath.reset();
        averagePath.reset();
        fillPath.reset();
        final int h = getHeight();
        final int shaderTop = 1;
        final int shaderBottom = h - 1;
        // The shader spans from the bottom to the top of the view at the left edge; with equal end
        // colors it only sets the fill color.
        linePaint.setShader(new LinearGradient(leftPad, shaderBottom, leftPad, shaderTop, gradientColor, gradientColor, Shader.TileMode.MIRROR));
        // The fill outline starts at the bottom-left corner, rises to the first price and follows
        // the price points. It drops back to the bottom at the last point, so drawing the path
        // fills the area under the curve.
        fillPath.moveTo(leftPad, shaderBottom);
        // 计算第一分价格点坐标
        int start = leftPad;
        // minDistance is the price span mapped onto the full height by priceToY.
        int minDistance = maxShowPrice - minShowPrice;
        float y = priceToY(currentPrices[0] - minShowPrice, minDistance);
        fillPath.lineTo(start, y);
        int length = stockVo.getMinLength();
        int type = stockVo.getType();
        for (int i = 0; i < length; i++) {
            // Points are spread over the full trading session, not over the points received so
            // far. For example, with a width of 482, a pad of 1 and 240 total points, point 120
            // lands at 479 * 120 / 240 + 1 = 240.5.
            float x = (float) (viewWidth - 2 - leftPad) * 1f * i / stockVo.getMinTotalPoint() + start;
            float priceY = priceToY(currentPrices[i] - minShowPrice, minDistance);
            float averageY = priceToY(averagePrices[i] - minShowPrice, minDistance);
            if (i == 0) {
                pricePath.moveTo(x, priceY);
                averagePath.moveTo(x, averageY);
            } else {
                // Every point after the first is drawn 2 px lower than its mapped y, for both
                // lines and the fill.
                pricePath.lineTo(x, priceY + 2);
                averagePath.lineTo(x, averageY + 2);
                fillPath.lineTo(x, priceY + 2);
            }
            // 依据大盘显示量柱
            int[] hsZdNums = stockVo.getHsZdNum();
            // For type 0, bars grow up from just below the vertical middle. The height is
            // hsZdNums[i] * ((h >> 2) - 2) / 120. With h = 201 and a value of 60, the middle is
            // 101 and the top is 101 - 60 * 48 / 120 = 77; a value of 120 reaches about a quarter
            // of the height. Negative values draw downward.
            if (type == 0 && hsZdNums != null && hsZdNums.length > 0 && i < hsZdNums.length) {
                int drawLineXTS = hsZdNums[i];// 画线条多少格
                int top = (getHeight() - 1 >> 1) + 1
                        - (drawLineXTS) * ((getHeight() >> 2) - 2)
                        / 120;
                // The bar color depends only on the sign: zero and positive values share one
                // color, negative values use the other.
                int color = (hsZdNums[i] >= 0) ? 0xffff0101 : 0xff4ca927;
                paint.setColor(color);
                canvas.drawLine(x, top,
                        x, (getHeight() - 1) / 2 + 1, paint);

            }
            if (i == length - 1) {
                fillPath.lineTo(x, shaderBottom);
            }
        }
        // The fill goes down first so the two lines stay on top of it. The current stroke width is
        // saved so it can be restored after the lines.
        canvas.drawPath(fillPath, linePaint);
        float width = paint.getStrokeWidth();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(jjColor);
        canvas.drawPath(averagePath, paint);
        paint.setColor(xjColor);
        canvas.drawPath(pricePath, paint);

        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(2f);

        // Markers need the user switch and market support for this type. A position of 0 means no
        // marker. Each marker is a filled circle at its price point, with a bitmap centred below
        // it.
        if (AppSettings.getInstance().shuangtuSwitch && Functions.isMinTimeLinkSupported(type, stockVo.getMarketType())) {
            if ("SH601519".equals(stockVo.getCode())) {
                // 不显示图标
            } else {
                if (stockVo.mApiDoubleVol.firstTpPosition != 0) {
                    float one_x = (float) (viewWidth - 2 - leftPad) * 1f
                            * stockVo.mApiDoubleVol.firstTpPosition / stockVo.getMinTotalPoint() + leftPad;
                    float one_y = priceToY(currentPrices[stockVo.mApiDoubleVol.firstTpPosition] - minShowPrice, minDistance);
                    markPaint.setColor(getResources().getColor(R.color.stock_min_one_tu));
                    markPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(one_x, one_y, 6, markPaint);
                    // The bitmap sits half of dip10Offset below the point. If it would pass the
                    // bottom padding, it moves the same gap above the point and the alternate
                    // bitmap is drawn instead.
                    int bitmapLeft = (int) (one_x - oneTuBitmap.getWidth() / 2);
                    int bitmapTop = (int) (dip10Offset / 2 + one_y);
                    if (oneTuBitmap.getHeight() + bitmapTop > getHeight() - getPaddingBottom()) {
                        // 向上偏移
                        bitmapTop = (int) (one_y - dip10Offset / 2 - oneTuBitmap2.getHeight());
                        canvas.drawBitmap(oneTuBitmap2, bitmapLeft, bitmapTop, markPaint);
                    } else {
                        canvas.drawBitmap(oneTuBitmap, bitmapLeft, bitmapTop, markPaint);
                    }
                }
                if (stockVo.mApiDoubleVol.secondTpPosition != 0) {
                    float two_x = (float) (viewWidth - 2 - leftPad) * 1f * stockVo.mApiDoubleVol.secondTpPosition
                            / stockVo.getMinTotalPoint() + leftPad;
                    float two_y = priceToY(currentPrices[stockVo.mApiDoubleVol.secondTpPosition] - minShowPrice, minDistance);
                    markPaint.setColor(getResources().getColor(R.color.stock_min_two_tu));
                    markPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(two_x, two_y, 6, markPaint);
                    int bitmapLeft = (int) (two_x - twoTuBitmap.getWidth() / 2);
                    int bitmapTop = (int) (dip10Offset / 2 + two_y);
                    if (twoTuBitmap.getHeight() + bitmapTop > getHeight() - getPaddingBottom()) {
                        bitmapTop = (int) (two_y - dip10Offset / 2 - twoTuBitmap.getHeight());
                        canvas.drawBitmap(twoTuBitmap2, bitmapLeft, bitmapTop, markPaint);
                    } else {
                        canvas.drawBitmap(twoTuBitmap, bitmapLeft, bitmapTop, markPaint);
                    }

                }
            }
        }
        //最低价有可能比昨收盘价小
        int price = minShowPrice;
        int closePrice = stockVo.getCp();
        String priceText = PriceFormatter.formatPrice(price,
                stockVo.getmDecimalLen());
        String rate;
        double rateDouble = Math.abs(price - closePrice) * 100f
                / closePrice;
        rateDouble = (int) (rateDouble * 10f) / 10.0;
        rate = rateDouble + "%";
        // 显示跌幅
        rate = "-" + rate;
        // 去掉小数部分
        if (stockVo.getType() == 0) {
            // For type 0 the fraction is cut off by removing the decimal digits plus one separator
            // character: "3250.12" with 2 decimals becomes "3250".
            priceText = priceText.substring(0, priceText.length() - stockVo.getmDecimalLen() - 1);
        }
        int textSize = labelTextSize;
        paint.setTextSize(textSize);
        paint.getTextBounds(rate, 0, rate.length(), textBounds);
        int rateWidth = textBounds.width();

        paint.getTextBounds(priceText, 0, priceText.length(), textBounds);
        int priceWidth = textBounds.width();
        // 画左边价格及右边涨跌幅
        for (int i = 0; i < 3; i++) {
            price = maxShowPrice - minDistance * i / 2;
            // Negative label prices are skipped, leaving that row empty.
            if (price < 0) {
                continue;
            }
            int fontHeight = textSize;
            int priceY = (h - fontHeight - 5) * i / 2 + 2;
            priceText = PriceFormatter.formatPrice(price, stockVo.getmDecimalLen());
            rateDouble = Math.abs(price - closePrice) * 100f
                    / closePrice;
            // The rate is the unsigned distance from the close. Only the bottom row gets a minus
            // sign, the top row gets no sign, and the middle row shows no rate.
            rate = String.format("%.1f", rateDouble)
                    + "%";
            if (i == 2) {
                rate = "-" + rate;
            }

            // 去掉小数部分
            if (stockVo.getType() == 0) {
                priceText = priceText.substring(0, priceText.length() - stockVo.getmDecimalLen() - 1);
            }
            // 价格颜色
            int priceColor = i > 0 ? ((i == 1) ? topTextColor : 0xff4ca927) : 0xffef3939;
            paint.setColor(priceColor);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(priceText, 2, (priceY - paint.getFontMetrics().ascent), paint);
            if (i != 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(rate, viewWidth - 2,
                        (priceY - paint.getFontMetrics().ascent), paint);
            }
        }
        canvas.restore();

    }

    /**
     * Maps an offset above the minimum price to a y coordinate. Offsets below 0 are clamped to 0,
     * which maps to height - 2, and an offset equal to the range maps near the top. The result is
     * never below 0. With height 200, range 200 and offset 100: 200 - 100 * 198 / 200 - 2 = 99.
     */
    private float priceToY(int price, int range) {
        int height = getHeight();
        if (price < 0) {
            price = 0;
        }
        float y = height - price * (height - 2) * 1.0f / range - 2;
        if (y > 0) {
            return y;
        }
        return 0;
    }

    /**
     * Draws the frame: solid top and bottom lines in bgColor with a stroke of dip1, then three
     * horizontal and three vertical inner lines at the quarter marks. The paint's original stroke
     * width is saved first and restored at the end.
     */
    @Override
    protected final void drawContent(Canvas canvas) {
        int start = getPaddingLeft();
        int width = getWidth();
        leftPad = getPaddingLeft();
        if (leftPad == 0) {
            leftPad = 1;
        }

        int height = getHeight();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        canvas.save();

        // 画边框
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        float width2 = paint.getStrokeWidth();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawLine(start, top, width - right, top, paint);
        canvas.drawLine(start, height - bottom, width
                - right, height - bottom, paint);
        // Integer quarters of the padded area, so a remainder of up to 3 px is left at the right
        // and bottom.
        int xInterval = (width - start - right) / 4;
        int yInterval = (height - top - bottom) / 4;
        // 画其他线,虚线
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 3; i++) {
            int concatLen = 6;
            int segIntervalLen = 6;
            int startX = start + concatLen;
            int endX = width - right;
            int startY = top + segIntervalLen;
            int endY = height - bottom;
            paint.setStrokeWidth(width2);
            // The middle horizontal line is solid at two thirds of the original stroke. The other
            // two are dotted, with a 1 px dash every 6 px starting 6 px in from the left.
            if (i == 1) {
                paint.setStrokeWidth(2 * width2 / 3);
                int y = top + yInterval * 2;
                canvas.drawLine(start, y, width
                        - right, y, paint);
            } else {
                int y = top + yInterval * (i + 1);
                for (int j = startX; j < endX; j += concatLen) {
                    canvas.drawLine(j, y, j + 1, y, paint);
                }
            }
            // Vertical lines sit at the first three quarter marks, with 1 px dashes every 9 px
            // from 6 px below the top.
            startX = start + xInterval * (i + 1);
            for (int j = startY; j < endY; j += segIntervalLen + 3) {
                canvas.drawLine(startX, j, startX, j + 1, paint);
            }
        }
        paint.setStrokeWidth(width2);
        canvas.restore();
    }

    /**
     * This getter and the next two return values captured on the last full draw, not values read
     * live from the stock.
     */
    public int getMaxPrice() {
        return maxShowPrice;
    }

    public int getMinPrice() {
        return minShowPrice;
    }

    public int[] getCurrentPrices() {
        return currentPrices;
    }

    /**
     * @return the stockVo
     */
    public StockVo getStockVo() {
        return stockVo;
    }

    /**
     * 设置显示的股票
     *
     * @param stockVo the stockVo to set
     */
    public void setStockVo(StockVo stockVo) {
        // With a null stock, onDraw stops right after the base drawing, leaving an empty chart.
        this.stockVo = stockVo;
        invalidate();
    }

    /**
     * Stops any running loader before dropping the stock, so a late response cannot refill the
     * chart.
     */
    public final void clearData() {
        if (minDataLoader != null) {
            minDataLoader.stop();
        }
        setStockVo(null);
    }

    /**
     * Each call stops the previous loader and replaces it.
     */
    public void setOnGetMinChartData(MinChartHandler.MinChartListener listener) {
        if (minDataLoader != null) {
            minDataLoader.stop();
        }
        minDataLoader = new MinChartHandler(listener);
    }

    /**
     * This does nothing until setOnGetMinChartData has created a loader, and again after the view
     * is detached.
     */
    public final void startLoading(StockVo stockVo) {
        if (minDataLoader != null) {
            minDataLoader.start(stockVo);
        }
    }

    /**
     * On detach the loader is marked stopped, its pending messages with code 3001 are removed, and
     * its listener is cleared so it no longer calls back. The reference is then dropped, so
     * loading needs a new setOnGetMinChartData call.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (minDataLoader != null) {
            MinChartHandler loader = minDataLoader;
            loader.stopped = true;
            loader.refreshHandler.removeMessages(3001);
            loader.listener = null;
            minDataLoader = null;
        }
    }
}
