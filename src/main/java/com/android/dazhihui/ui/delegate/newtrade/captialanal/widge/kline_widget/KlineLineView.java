/*
 * Draws a candlestick price chart for the bars that a KlineView holder reports as visible, and
 * turns taps on that chart into selection changes of buy/sell flag markers. onDraw reads the data
 * model, bar width, visible offset and bar count from the holder given to setHolder, and caches
 * the model in stockVo. It then paints in order: right-hand price labels, candles with ex-rights
 * triangles and high/low labels, moving-average lines, a shaded date range, and flag bitmaps, with
 * unselected ones first and one selected one on top. Every vertical position goes through valueToY
 * using the maxValue/minValue range held in fields. onTouchEvent reuses the cached stockVo and the
 * same geometry to hit-test flags, flips the "0"/"1" selection strings in the holder's flag list
 * in place, calls the listener and redraws; outside NORMAL display mode it also moves the holder's
 * cursor through scrollToX.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.PriceFormatter;

import java.util.ArrayList;

/**
 * onDraw and onTouchEvent call klineView with no null check, so setHolder has to run before the
 * first draw or touch.
 */
public class KlineLineView extends KlineStockChartBaseView {
    /**
     * Holder that supplies the data model, visible window, bar width, colors, moving averages and
     * the flag list; it is assigned only by setHolder.
     */
    KlineView klineView;
    private Bitmap dSignalDBitmap;
    private Bitmap dSignalSBitmap;
    private int highlightColor;
    private OnBtsFlagChangedListener btsFlagListener;
    private Bitmap buyUnselectedBitmap;
    private Bitmap buySelectedBitmap;
    private Bitmap sellUnselectedBitmap;
    private Bitmap sellSelectedBitmap;
    private Bitmap tUnselectedBitmap;
    private Bitmap tSelectedBitmap;
    private Bitmap qUnselectedBitmap;
    private Bitmap qSelectedBitmap;
    /**
     * Refreshed from the holder on each onDraw; onTouchEvent reads this cached copy, so a tap
     * before the first draw finds null and skips the flag hit test.
     */
    StockVo stockVo;
    /**
     * Price range that maps kData values to pixels in valueToY: maxValue lands on the top row of
     * the plot and minValue on the bottom row. Only these initializers assign them in this class;
     * getMaxValue and getMinValue expose them.
     */
    long maxValue = Integer.MIN_VALUE;
    long minValue = Integer.MAX_VALUE;
    /**
     * 平均价格视图高度
     */
    private int averageViewHeight;

    /**
     * Gap kept below the plot; it is added to the bottom padding when the plot height and its clip
     * are computed.
     */
    private int bottomMargin;
    /**
     * Width reserved at the right for price labels; candles, grid dashes, averages and flags are
     * clipped before this strip.
     */
    private int rightDistance;
    /**
     * Pixel size of the axis and high/low labels; onDraw also uses it as the label height when it
     * offsets the high/low text.
     */
    private int labelTextSize;
    /**
     * 6dp base for the text size tiers that onDraw picks from the bar width.
     */
    private float baseTextSize;
    /**
     * Wick stroke widths chosen by comparing the bar width with the holder's default width;
     * lineStrokeWidth is also the gap subtracted from each bar slot to get the candle body width.
     */
    private float thinStrokeWidth;
    private float lineStrokeWidth;
    private float mediumStrokeWidth;
    private float thickStrokeWidth;
    private float boldStrokeWidth;

    private int secondaryLineColor;

    private int tertiaryLineColor;
    /**
     * 价格标识颜色
     */
    private int priceLabelColor;
    /**
     * 除权除息标识的颜色A,B
     */
    private int exRightsColorA, exRightsColorB;

    private int[] gradientColors = {-409087, -829460};


    /**
     * Reused for text measuring so onDraw does not allocate a Rect on every frame.
     */
    private Rect textBounds = new Rect();
    /**
     * Shared path for the ex-rights triangles; it is reset before each triangle.
     */
    private Path exRightsPath = new Path();

    private Path scratchPathE = new Path();
    private Path scratchPathF = new Path();

    /**
     * 点击需要用
     */
    private float downX = -1;
    /**
     * Pointer positions at ACTION_DOWN and ACTION_UP; a release within 5px of the press on both
     * axes counts as a tap.
     */
    private float downY = -1;
    private float upX = -1;
    private float upY = -1;


    public KlineLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KlineLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KlineLineView(Context context) {
        super(context);
    }

    /**
     * Calls super.init first, then sets fixed colors, loads two signal bitmaps and reads pixel
     * sizes from dimension resources and the display density.
     */
    @Override
    protected final void init() {
        super.init();
        LookFace ui = AppConfig2.getInstance().lookFace;
        // Java runs field initializers only after the superclass constructor returns, so if init
        // is reached from there gradientColors is still null; this check covers that case.
        if (gradientColors == null) {
            gradientColors = new int[2];
        }
        secondaryLineColor = -30720;
        tertiaryLineColor = -13070532;
        priceLabelColor = -30720;
        exRightsColorA = -6642515;
        exRightsColorB = -6642515;
        gradientColors[0] = -3129345;
        gradientColors[1] = -12686651;
        highlightColor = Color.RED;
        dSignalDBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kline_dsignal_d_white);
        dSignalSBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kline_dsignal_s_white);
        // Default sizes; setAverageViewHeight and setRightDistance can replace two of them later.
        averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.dip5);
        rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // applyDimension converts dp to pixels with the display density, e.g. 6dp at density 2
        // gives 12px.
        baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        thinStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        lineStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        mediumStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.2f, dm);
        thickStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.4f, dm);
        boldStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.6f, dm);
    }

    /**
     * Replaces any earlier listener; onTouchEvent checks for null before calling, so null turns
     * notifications off.
     */
    public void setKlineBTSChangedListener(OnBtsFlagChangedListener listener) {
        btsFlagListener = listener;
    }

    /**
     * Draws the grid: the frame, then three dashed lines that split the plot below the top strip
     * into four equal bands. The paint's stroke width is saved and put back afterwards, so later
     * drawing keeps its own width.
     */
    @Override
    protected final void drawBackground(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int top = getPaddingTop();
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pb = getPaddingBottom();
        canvas.save();
        paint.setColor(gridColor);
        paint.setStyle(Style.STROKE);
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        float strokeLength = 6;
        int orientation = getResources().getConfiguration().orientation;
        // Portrait draws only the bottom edge; landscape draws the whole padded box.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            float hoff = h - pb;
            canvas.drawLine(pl, hoff, w - pr, hoff, paint);
        } else {
            canvas.drawRect(pl, top, w - pr, h - pb, paint);
        }

        // Example: height 300, top padding 0, bottom padding 10, averageViewHeight 40 and
        // bottomMargin 10 give boxHeight 240 and distance 60, so the dashes sit at y 100, 160 and
        // 220.
        int boxHeight = h - averageViewHeight - bottomMargin - top - pb;
        int distance = boxHeight / 4;

        for (int i = 1; i <= 3; i++) {
            int yOff = averageViewHeight + top + distance * i;
            // Each dash is one pixel long and one starts every 6 pixels, from 6 pixels right of
            // the left padding up to the reserved right strip.
            for (int j = pl + (int) strokeLength; j < w - pr - rightDistance; j += strokeLength) {
                canvas.drawLine(j, yOff, j + 1, yOff, paint);
            }
        }
        paint.setStrokeWidth(strokeWidth);
        canvas.restore();
    }

    /**
     * Hides the holder's move view. It is posted 1.5s after a finger lifts and removed when a new
     * press or move arrives, so the view stays up while the user is touching.
     */
    private Runnable hideMoveViewTask = new Runnable() {
        @Override
        public void run() {
            klineView.setMoveViewVisibility(View.GONE);
        }
    };
    /**
     * X of the latest event of any kind; the end of onTouchEvent passes it to scrollToX.
     */
    int lastTouchX;

    /**
     * Works in two stages: a tap check on ACTION_UP that may toggle a flag, then, outside NORMAL
     * display mode, cursor tracking that consumes every event. In NORMAL mode the base class
     * decides the return value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchX = (int) event.getX();
        // Compares the unmasked action, so the index-tagged actions of a second finger match
        // neither case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                // 根据坐标决定是否做点击事件
                if (Math.abs(upX - downX) < 5 && Math.abs(upY - downY) < 5) {
                    // The geometry here mirrors onDraw's flag pass (same plot top and height, same
                    // slot x), so a tap is tested against where the marker was drawn.
                    float x = upX, y = upY;

                    int height = getHeight() - getPaddingTop() - averageViewHeight - getPaddingBottom() - bottomMargin;
                    int top = averageViewHeight + getPaddingTop();
                    int pl = getPaddingLeft();
                    int pr = getPaddingRight();
                    int pb = getPaddingBottom() + bottomMargin;
                    // This break leaves the switch, not the method; the second stage below still
                    // runs.
                    if (stockVo == null)
                        break;
                    int len = klineView.getKLineSize();
                    int offset = stockVo.getKLineOffset();
                    int[][] values = stockVo.getKData();
                    int tk = klineView.getKLineWidth();
                    // Candle body width is the slot width minus one line width, floored at one
                    // line width; e.g. a 10px slot with a 2px line gives 8px.
                    float effectiveWidth = (float) (tk - lineStrokeWidth);
                    if (effectiveWidth < lineStrokeWidth)
                        effectiveWidth = lineStrokeWidth;
                    // 把超过范围的部分去掉
                    int end = offset + len;
                    // The visible window can run past the end of the data; clamping keeps
                    // values[i] in bounds.
                    if (end > values.length)
                        end = values.length;

                    paint.setTextAlign(Align.CENTER);
                    // 计算最高、低值所有数据的坐标
                    for (int i = end - 1; i >= offset; i--) {
                        // Scans the visible bars from right to left; the first bar and flag that
                        // contain the tap win, and both loops are then ended below.
                        int xStart = (i - offset) * tk + pl;
                        int[] yValues = new int[4]; // 四个点的坐标y、値k
                        for (int j = 0; j < yValues.length; j++) {
                            // yValues holds the pixels of columns 1 to 4 of the bar; yValues[1]
                            // comes from the column onDraw tracks as the high and yValues[2] from
                            // the one it tracks as the low.
                            yValues[j] = valueToY(values[i][j + 1] - minValue, maxValue - minValue, top, height);
                        }

                        // The horizontal hit zone is the candle body plus 10px on either side.
                        if (x > xStart - 10 && x <= xStart + effectiveWidth + 10) {
                            ArrayList<String[]> wtFlagData = klineView.getWtFlagData();
                            if (wtFlagData != null && wtFlagData.size() > 0) {
                                for (int k = 0; k < wtFlagData.size(); k++) {
                                    String[] flagData = wtFlagData.get(k);
                                    // A flag belongs to a bar when its trimmed first string equals
                                    // the bar's column 0 printed as a decimal integer.
                                    if (flagData[0].trim().equals(stockVo.getKData()[i][0] + "")) {
                                        float buyHeight, buyTop;
                                        // Types 1 and 3 sit under the low point, and types 2 and 0
                                        // sit over the high point. Any other type gets a box from
                                        // 0 to 0, so only taps within 10px of the top edge of the
                                        // view hit it.
                                        if (flagData[1].equals("1")) {
                                            buyTop = yValues[2];
                                            if (flagData[2].equals("0")) {
                                                // Bitmaps load lazily, are scaled to 0.4 when
                                                // unselected and 0.5 when selected, and stay cached
                                                // in the fields, where onDraw reuses them.
                                                if (buyUnselectedBitmap == null) {
                                                    buyUnselectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_buy_unselected)).getBitmap();
                                                    buyUnselectedBitmap = scaleBitmap(buyUnselectedBitmap, 0.4f, 0.4f);
                                                }
                                                // Clamped so the box bottom does not pass the plot
                                                // bottom; here the box height is the bitmap height
                                                // multiplied by the app density.
                                                buyTop = buyTop > (getHeight() - pb - buyUnselectedBitmap.getHeight() * AppConfig2.getInstance().density) ?
                                                        (getHeight() - pb - buyUnselectedBitmap.getHeight() * AppConfig2.getInstance().density) : buyTop;
                                                buyHeight = buyTop + buyUnselectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            } else {
                                                if (buySelectedBitmap == null) {
                                                    buySelectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_buy_selected)).getBitmap();
                                                    buySelectedBitmap = scaleBitmap(buySelectedBitmap, 0.5f, 0.5f);
                                                }
                                                buyTop = buyTop > (getHeight() - pb - buySelectedBitmap.getHeight() * AppConfig2.getInstance().density) ?
                                                        (getHeight() - pb - buySelectedBitmap.getHeight() * AppConfig2.getInstance().density) : buyTop;
                                                buyHeight = buyTop + buySelectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            }
                                        } else if (flagData[1].equals("3")) {
                                            buyTop = yValues[2];
                                            if (flagData[2].equals("0")) {
                                                if (qUnselectedBitmap == null) {
                                                    qUnselectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_q_unselected)).getBitmap();
                                                    qUnselectedBitmap = scaleBitmap(qUnselectedBitmap, 0.4f, 0.4f);
                                                }
                                                buyTop = buyTop > (getHeight() - pb - qUnselectedBitmap.getHeight() * AppConfig2.getInstance().density) ?
                                                        (getHeight() - pb - qUnselectedBitmap.getHeight() * AppConfig2.getInstance().density) : buyTop;
                                                buyHeight = buyTop + qUnselectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            } else {
                                                if (qSelectedBitmap == null) {
                                                    qSelectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_q_selected)).getBitmap();
                                                    qSelectedBitmap = scaleBitmap(qSelectedBitmap, 0.5f, 0.5f);
                                                }
                                                buyTop = buyTop > (getHeight() - pb - qSelectedBitmap.getHeight() * AppConfig2.getInstance().density) ?
                                                        (getHeight() - pb - qSelectedBitmap.getHeight() * AppConfig2.getInstance().density) : buyTop;
                                                buyHeight = buyTop + qSelectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            }
                                        } else if (flagData[1].equals("2")) {
                                            if (flagData[2].equals("0")) {
                                                if (sellUnselectedBitmap == null) {
                                                    sellUnselectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_sell_unselected)).getBitmap();
                                                    sellUnselectedBitmap = scaleBitmap(sellUnselectedBitmap, 0.4f, 0.4f);
                                                }
                                                // The sell-side box ends at the high point and is
                                                // pushed down so it never starts above the plot top.
                                                buyTop = yValues[1] - sellUnselectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                                buyTop = buyTop < top ? top : buyTop;
                                                buyHeight = buyTop + sellUnselectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            } else {
                                                if (sellSelectedBitmap == null) {
                                                    sellSelectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_sell_selected)).getBitmap();
                                                    sellSelectedBitmap = scaleBitmap(sellSelectedBitmap, 0.5f, 0.5f);
                                                }
                                                buyTop = yValues[1] - sellSelectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                                buyTop = buyTop < top ? top : buyTop;
                                                buyHeight = buyTop + sellSelectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            }
                                        } else if (flagData[1].equals("0")) {
                                            if (flagData[2].equals("0")) {
                                                if (tUnselectedBitmap == null) {
                                                    tUnselectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_t_unselected)).getBitmap();
                                                    tUnselectedBitmap = scaleBitmap(tUnselectedBitmap, 0.4f, 0.4f);
                                                }
                                                buyTop = yValues[1] - tUnselectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                                buyTop = buyTop < top ? top : buyTop;
                                                buyHeight = buyTop + tUnselectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            } else {
                                                if (tSelectedBitmap == null) {
                                                    tSelectedBitmap = ((BitmapDrawable) getResources()
                                                            .getDrawable(R.drawable.captial_analysis_kline_t_selected)).getBitmap();
                                                    tSelectedBitmap = scaleBitmap(tSelectedBitmap, 0.5f, 0.5f);
                                                }
                                                buyTop = yValues[1] - tSelectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                                buyTop = buyTop < top ? top : buyTop;
                                                buyHeight = buyTop + tSelectedBitmap.getHeight() * AppConfig2.getInstance().density;
                                            }
                                        } else {
                                            buyHeight = buyTop = 0;
                                        }

                                        // 判断用户点击的Y座标是否在买卖点区域内
                                        if (y <= buyHeight + 10 && y >= buyTop - 10) {
                                            // Selecting a flag clears every other flag in the
                                            // list, so at most one is "1" after a tap; tapping a
                                            // flag that is already selected clears it.
                                            if (flagData[2].equals("0")) {
                                                flagData[2] = "1";
                                                for (int j = 0; j < wtFlagData.size(); j++) {
                                                    if (j != k)
                                                        wtFlagData.get(j)[2] = "0";
                                                }
                                            } else {
                                                flagData[2] = "0";
                                            }
                                            if (btsFlagListener != null) {
                                                // Reports the first selected flag in list order, or
                                                // a null date and type when the tap cleared the
                                                // selection.
                                                String date = null, type = null;
                                                for (String[] aWtFlagData : wtFlagData) {
                                                    if (aWtFlagData[2].equals("1")) {
                                                        date = aWtFlagData[0];
                                                        type = aWtFlagData[1];
                                                        break;
                                                    }
                                                }
                                                btsFlagListener.onBtsFlagSelected(date, type);
                                            }
                                            invalidate();
                                            // Setting k to the list size and i below offset ends
                                            // both loops after the first hit.
                                            k = wtFlagData.size();
                                            i = offset - 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
        }


        // NORMAL mode hands the event to the base class; the other modes treat the finger as a
        // cursor.
        if (klineView.getDisplayModel() == KlineView.DisplayMode.NORMAL) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking over the gesture while the finger is down or
                // moving, and cancels any pending hide of the move view.
                getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(hideMoveViewTask);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(hideMoveViewTask);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Schedules the move view to hide 1.5 seconds after release or cancel.
                postDelayed(hideMoveViewTask, 1500);
                break;
        }
        // Runs for every event type, including the pointer down/up cases, so the cursor follows
        // the latest x.
        scrollToX(lastTouchX);
        return true;
    }

    /**
     * Converts a pixel x to a bar slot index by integer division, then asks the holder to refresh.
     * Example: x 53, left padding 10 and bar width 8 give 43/8 = 5. A bar width of 0 throws
     * ArithmeticException.
     */
    final void scrollToX(int x) {
        klineView.setScreenIndex((x - getPaddingLeft()) / klineView.getKLineWidth());
        klineView.refresh();
    }

    /**
     * Draws every chart layer in one pass and returns early, after restoring the canvas, when
     * there is no model or no bars. The first save holds the clip to the padded area; each later
     * layer adds its own save, clip and restore, and the final two restores close the flag layer
     * and this first save.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        stockVo = klineView.getDataModel();
        if (stockVo == null) {
            canvas.restore();
            return;
        }
        // Without bars there is nothing to scale, so the method stops before any layer is drawn.
        int[][] mDATA_VOL = stockVo.getKData();
        if (mDATA_VOL == null || mDATA_VOL.length <= 0) {
            canvas.restore();
            return;
        }
        int width = getWidth();
        int height = getHeight();

        int top = getPaddingTop();

        /**
         * 画矩形裁剪区域
         */
        int pl = getPaddingLeft();
        // Everything after this, labels included, stays inside the padding box until the final
        // restore.
        canvas.clipRect(pl, top, width - getPaddingRight(), height - getPaddingBottom());

        // Plot area: below the top strip, left of the reserved right strip and above the bottom
        // margin.
        int newTop = getPaddingTop() + averageViewHeight;
        int newRight = getPaddingRight() + rightDistance;
        int newBottom = getPaddingBottom() + bottomMargin;
        canvas.save();

        /*
         * draw price axis labels
         */
        paint.setTextAlign(Align.RIGHT);
        paint.setColor(klineView.getKlineRightPartColor());
        paint.setTextSize(labelTextSize);
        paint.setStyle(Style.FILL);
        float ascent = paint.getFontMetrics().ascent;
        paint.getTextBounds("1234567890", 0, 10, textBounds);
        int txtHeight = textBounds.height();

        // Label spacing leaves room for two text heights and 1px at each end. Example: height 300,
        // newTop 40, newBottom 10 and text height 20 give (300-40-10-2-40)/4 = 52.
        int distance = (getHeight() - newTop - newBottom - 2 - txtHeight * 2) / 4;
        int yOff = newTop + 1;
        int labelCount = 0;
        // Five labels step from maxValue down to minValue in quarters, e.g. 1200 and 1000 give
        // 1200, 1150, 1100, 1050 and 1000; the loop stops at the first negative value.
        for (int i = 0; i < 5; i++) {
            int maxValue2 = (int) ((maxValue - (maxValue - minValue) * i / 4));
            if (maxValue2 < 0) {
                break;
            }
            // Right-aligned at the view's right edge; subtracting the negative ascent puts the top
            // of the text at yOff.
            canvas.drawText(PriceFormatter.formatPrice(maxValue2, stockVo.getmDecimalLen()), getWidth() - 1,
                    yOff - ascent, paint);
            yOff += distance;
            labelCount++;
        }
        // 刻度画完后恢复画布
        canvas.restore();
        // 查找最值和绘制未复权标志
        canvas.save();

        // Plot width without the left padding; it decides on which side of a point the high/low
        // label goes.
        int contentWidth = getWidth() - pl - newRight;

        int height1 = getHeight() - newTop - newBottom;
        int len = klineView.getKLineSize();
        int offset = stockVo.getKLineOffset();
        stockVo.getBsTag();
        int[][] values = stockVo.getKData();
        int tk = klineView.getKLineWidth();
        int[] exRightsId = stockVo.getExRightsId();
        // The ex-rights mode is read through a static method, not from this model instance.
        int exRightsType = StockVo.getExRights();
        float effectiveWidth = (float) (tk - lineStrokeWidth);
        if (effectiveWidth < lineStrokeWidth)
            effectiveWidth = lineStrokeWidth;
        float halfWidth = effectiveWidth / 2;

        // Row 0 tracks the lowest column-3 value and row 1 the highest column-2 value, each as
        // {price, x, y}; 0 in the price marks an unset row.
        int[][] maxMinPoints = new int[2][3];
        int defaultKLineWidth = klineView.getDefaultKLineWidth();

        canvas.clipRect(pl, newTop, width - newRight, height - newBottom);

        int end = offset + len;
        if (end > values.length)
            end = values.length;

        // Text size tiers by bar width tk against the default width d: up to d-3 gives base,
        // exactly d gives base+4, up to d+4 gives base+8 (this also catches d-2 and d-1), up to
        // d+12 gives base+14, and wider gives base+18.
        if (tk <= defaultKLineWidth - 3)
        {
            paint.setTextSize((int) baseTextSize);
        } else if (tk == defaultKLineWidth) {
            paint.setTextSize((int) baseTextSize + 4);
        }
        else if (tk <= defaultKLineWidth + 4) {
            paint.setTextSize((int) baseTextSize + 8);
        }
        else if (tk <= defaultKLineWidth + 12) {
            paint.setTextSize((int) baseTextSize + 14);
        }
        else {
            paint.setTextSize((int) baseTextSize + 18);
        }
        paint.setTextAlign(Align.CENTER);

        // 遇到开盘价为0的数据时停止绘制，也不再标注最高最低点
        boolean drawMaxMin = true;
        // Each visible bar gets a slot tk pixels wide, counted from the left padding.
        for (int i = offset; i < end; i++) {
            int xStart = (i - offset) * tk + pl;
            boolean isUp;
            int left = xStart;
            int currentColor;
            // A bar is up when column 1 is below column 4. On a tie it is up when column 4 reaches
            // the previous bar's column 4, and a tie on the very first bar of the data counts as
            // down.
            isUp = values[i][1] < values[i][4];
            if (i > 0 && (values[i][1] == values[i][4])) {
                isUp = values[i][4] >= values[i - 1][4];
            }
            currentColor = isUp ? klineView.getUpColor() : klineView.getDownColor();
            paint.setColor(currentColor);

            int[] yValues = new int[4]; // 四个点的坐标y、値k
            for (int j = 0; j < yValues.length; j++) {
                // Column 1 maps to yValues[0], through column 4 to yValues[3].
                yValues[j] = valueToY(values[i][j + 1] - minValue, maxValue - minValue, newTop, height1);
            }
            /**
             * 画竖线，最上和最下两点之间
             */
            if (values[i][1] != 0) {
                // Wick width tiers: up to d-3 thin, up to d+4 line, up to d+8 medium, exactly d+10
                // thick, and bold otherwise, so d+9 and anything past d+10 get bold.
                float width2 ;
                if( tk <=  defaultKLineWidth -3){
                    width2 = thinStrokeWidth;
                }else if( tk <=  defaultKLineWidth + 4){
                    width2 = lineStrokeWidth;
                }
                else if( tk <=  defaultKLineWidth + 8){
                    width2 = mediumStrokeWidth;
                }
                else if(  tk ==  defaultKLineWidth +10)
                    width2 = thickStrokeWidth;
                else {
                    width2 = boldStrokeWidth;
                }
                paint.setStrokeWidth(width2);

                // Two wick segments along the slot's center: one from column 1 to column 3 and one
                // from column 2 to column 4.
                canvas.drawLine(left + halfWidth, yValues[0], left + halfWidth, yValues[2], paint);
                canvas.drawLine(left + halfWidth, yValues[1], left + halfWidth, yValues[3], paint);

                paint.setStrokeWidth(lineStrokeWidth);
            }
            // Ties go to the later bar because of >= and <=; a real price of 0 would look unset
            // and be replaced by the next bar.
            if (maxMinPoints[0][0] == 0 || maxMinPoints[0][0] >= values[i][3]) {
                maxMinPoints[0][0] = values[i][3];
                maxMinPoints[0][1] = (int) (left + halfWidth);
                maxMinPoints[0][2] = yValues[2];
            }
            if (maxMinPoints[1][0] == 0 || maxMinPoints[1][0] <= values[i][2]) {
                maxMinPoints[1][0] = values[i][2];
                maxMinPoints[1][1] = (int) (left + halfWidth);
                maxMinPoints[1][2] = yValues[1];
            }
            if (isUp) {
                // A bar whose column 1 is 0 ends the whole candle loop: later bars are not drawn
                // and the high/low labels are suppressed.
                if (values[i][1] == 0) {
                    drawMaxMin = false;
                    break;
                }

                // Up bars run from column 4's y down to column 1's y and are at least 1px tall.
                // They are stroked as a hollow box inset 1px when wider than a line, and filled
                // when not.
                int h = yValues[0] - yValues[3];
                if (h == 0)
                    h = 1;

                paint.setColor(currentColor);
                float dp1 = 0;
                float dp2 = 0;
                if (effectiveWidth <= lineStrokeWidth) {
                    paint.setStyle(Style.FILL);
                } else {
                    dp1 = 1;
                    dp2 = 1;
                    if (effectiveWidth - 1 <= 0) {
                        dp1 = dp2 = 0;
                    }
                    paint.setStyle(Style.STROKE);
                }
                canvas.drawRect(left + dp1, yValues[3], left + effectiveWidth - dp2, yValues[3] + h, paint);
                paint.setStyle(Style.FILL);
                paint.setTypeface(Typeface.DEFAULT);

            } else {
                if (values[i][1] == 0) {
                    drawMaxMin = false;
                    break;
                }
                // Down bars are filled from column 1's y to one pixel past column 4's y.
                paint.setColor(currentColor);
                paint.setStyle(Style.FILL);
                canvas.drawRect(left, yValues[0], left + effectiveWidth, yValues[3] + 1, paint);
            }

            if (exRightsId != null && i < exRightsId.length && exRightsId[i] == 1) { // 除权除息
                // The marker sits at the bottom edge of the plot, and its size follows the default
                // bar width, not the current one. Example: default width 10 gives height 15 and
                // half 7, centred 7px right of the slot start.
                int triangleHeight =
                        defaultKLineWidth  + 5;
                int half = triangleHeight >> 1;
                int x = left + half;
                int y = 1 + height1 + newTop;
                exRightsPath.reset();
                // Type 2 draws an upward triangle; type 0 draws a triangle with its vertical side
                // on the right and its tip on the left at mid height; other types draw the mirror
                // of that.
                if (exRightsType == 2) {
                    paint.setColor(exRightsColorB);
                    paint.setStyle(Style.FILL);
                    exRightsPath.moveTo(x, y - triangleHeight);
                    exRightsPath.lineTo(x - half, y);
                    exRightsPath.lineTo(x + half, y);
                    exRightsPath.lineTo(x, y - triangleHeight);
                    canvas.drawPath(exRightsPath, paint);

                } else {
                    if (exRightsType == 0) {
                        paint.setColor(exRightsColorA);
                        paint.setStyle(Style.FILL);
                        exRightsPath.moveTo(x - half, y - half);
                        exRightsPath.lineTo(x + half, y - triangleHeight);
                        exRightsPath.lineTo(x + half, y);
                        exRightsPath.lineTo(x - half, y - half);
                        canvas.drawPath(exRightsPath, paint);
                    } else {
                        paint.setColor(exRightsColorA);
                        paint.setStyle(Style.FILL);
                        exRightsPath.moveTo(x + half, y - half);
                        exRightsPath.lineTo(x - half, y - triangleHeight);
                        exRightsPath.lineTo(x - half, y);
                        exRightsPath.lineTo(x + half, y - half);
                        canvas.drawPath(exRightsPath, paint);
                    }
                }
            }
        }
        // The high/low labels are drawn only when the loop ran to the end without meeting a zero
        // column 1.
        if (drawMaxMin) {
            // 描点最高最低
            paint.setStyle(Style.FILL);
            // temp is the leader line's horizontal run in pixels.
            int temp = (int) getResources().getDimension(R.dimen.dip15);
            String s;
            // 最低点 根据现在绘图的位置，会写在左侧/右侧
            s = PriceFormatter.formatPrice(maxMinPoints[0][0], stockVo.getmDecimalLen());
            paint.setTextSize(labelTextSize);
            paint.getTextBounds(s, 0, s.length(), textBounds);
            int strWidth = textBounds.width();
            paint.setColor(priceLabelColor);

            int labelHeight = labelTextSize;
            // The label goes right of the point when text plus leader fits inside contentWidth,
            // otherwise left with right alignment. The low label's leader rises half a label
            // height, and its text top sits one label height above the point.
            if (strWidth + temp + maxMinPoints[0][1] < contentWidth) {
                canvas.drawLine(maxMinPoints[0][1], maxMinPoints[0][2], maxMinPoints[0][1] + temp,
                        maxMinPoints[0][2] - labelHeight / 2, paint);
                paint.setTextAlign(Align.LEFT);
                canvas.drawText(s, maxMinPoints[0][1] + temp, maxMinPoints[0][2] - labelHeight
                        - paint.getFontMetrics().ascent, paint);
            } else {
                canvas.drawLine(maxMinPoints[0][1], maxMinPoints[0][2], maxMinPoints[0][1] - temp,
                        maxMinPoints[0][2] - labelHeight / 2, paint);
                paint.setTextAlign(Align.RIGHT);
                canvas.drawText(s, maxMinPoints[0][1] - temp, maxMinPoints[0][2] - labelHeight
                        - paint.getFontMetrics().ascent, paint);
            }

            s = PriceFormatter.formatPrice(maxMinPoints[1][0], stockVo.getmDecimalLen());
            paint.getTextBounds(s, 0, s.length(), textBounds);
            strWidth = textBounds.width();

            // The high label's leader drops half a label height, and its text top sits 1px below
            // the point.
            int temp2 = 1;
            if (strWidth + temp + maxMinPoints[1][1] < contentWidth) {
                canvas.drawLine(maxMinPoints[1][1], maxMinPoints[1][2], maxMinPoints[1][1] + temp,
                        maxMinPoints[1][2] + labelHeight / 2, paint);
                paint.setTextAlign(Align.LEFT);
                canvas.drawText(s, temp + maxMinPoints[1][1], maxMinPoints[1][2] + temp2
                                - paint.getFontMetrics().ascent,
                        paint);
            } else {
                canvas.drawLine(maxMinPoints[1][1], maxMinPoints[1][2], maxMinPoints[1][1] - temp,
                        maxMinPoints[1][2] + labelHeight / 2, paint);
                paint.setTextAlign(Align.RIGHT);
                canvas.drawText(s, maxMinPoints[1][1] - temp, maxMinPoints[1][2] + temp2
                                - paint.getFontMetrics().ascent,
                        paint);
            }
        }
        canvas.restore();
        /**
         * 均线图
         */
        int model = klineView.getIndexModel();
        stockVo = klineView.getDataModel();
        int len2 = klineView.getKLineSize();
        int offset2 = stockVo.getKLineOffset();
        int KLineWidth2 = klineView.getKLineWidth();
        int[][] mDATA_VOL2 = stockVo.getKData();
        // mAs holds each line's period, and avgPrice[k][i] is the value of line i at bar k; this
        // code scales it by 10 against kData prices (minValue*10, range*10).
        int[] mAs = klineView.getMAs();
        long[][] avgPrice = klineView.getAvgPrice();
        int[] avgsColors = klineView.getAvgsColors();
        int height2 = getHeight() - newTop - newBottom;
        if (model != 7 && avgPrice != null) {
            canvas.save();
            canvas.clipRect(pl, newTop, width - newRight, height - newBottom);
            for (int i = 0; i < mAs.length; i++) {
                // Lines whose period exceeds the bar count are skipped.
                if (mDATA_VOL2.length < mAs[i]) {
                    continue;
                }
                paint.setColor(avgsColors[i]);
                // 下标
                int start = Math.max(offset2, mAs[i] - 1);
                // start is the first bar with a full period, e.g. period 5 and offset 0 give 4; if
                // it is past the average rows, this and every later line are left out.
                if (start >= avgPrice.length)
                    break;
                // Points sit at slot centers, half a bar width right of the slot start.
                int t_4 = KLineWidth2 / 2;
                long mValue = avgPrice[start][i] - minValue * 10;
                long mMaxMin = (maxValue - minValue) * 10;
                // 设置均线开始的点的坐标
                float x = (start - offset2) * KLineWidth2 + t_4 + pl;
                float y = valueToY(mValue, mMaxMin, newTop, height2);

                int end2 = len2 + offset2;
                if (end2 > mDATA_VOL2.length)
                    end2 = mDATA_VOL2.length;
                // 画图
                for (int k = start; k < end2; k++) {
                    // The first pass draws a zero-length segment from the start point to itself. A
                    // segment whose end average is not positive is skipped, but y still advances
                    // to it.
                    long mValue2 = avgPrice[k][i] - minValue * 10;
                    long mMaxMin2 = (maxValue - minValue) * 10;
                    float x2 = (k - offset2) * KLineWidth2 + t_4 + pl;
                    float y2 = y;
                    y = valueToY(mValue2, mMaxMin2, newTop, height2);

                    if (avgPrice[k][i] > 0)
                        canvas.drawLine(x, y2, x2, y, paint);
                    x = x2;
                }
            }
            canvas.restore();
        }
        /*
         * draw K Line Date Segment
         */
        canvas.save();

        // Marks a date range given as absolute bar indices, with -1 meaning unset; nothing is
        // drawn unless the end is set and is not left of the window.
        int KLineOffset = klineView.getDataModel().getKLineOffset();
        int KLineWidth = klineView.getKLineWidth();
        int startDate = klineView.getStartDateOffset();
        int endDate = klineView.getEndDateOffset();
        int pl_content = getPaddingLeft();
        if (endDate != -1 && endDate >= KLineOffset) {
            paint.setColor(0xAAC0C0C0);
            int top2 = averageViewHeight;
            int bottom2 = klineView.getKLineViewHeight();
            int x;

            // The end line sits at the right edge of the end bar, and only when that bar is
            // visible.
            if (endDate < KLineOffset + klineView.getKLineSize()) {
                x = (endDate - KLineOffset) * KLineWidth + pl_content + KLineWidth;
                canvas.drawLine(x, top2, x, bottom2, paint);
            }
            // The start line sits at the left edge of the start bar when it is set and not left of
            // the window.
            if (startDate != -1 && startDate >= KLineOffset) {
                if (startDate <= KLineOffset + klineView.getKLineSize()) {
                    x = (startDate - KLineOffset) * KLineWidth + pl_content;
                    canvas.drawLine(x, top2, x, bottom2, paint);
                }
            }

            // Shades from the start bar's left edge, or from the left padding when the start is
            // unset or scrolled off, to the end bar's right edge, capped at the last visible slot.
            // Example: offset 100, width 8, start 102, end 105, 50 visible bars and padding 0
            // shade from 16 to 48.
            paint.setColor(0x55E5E5E5);
            if (startDate != -1 && startDate >= KLineOffset) {
                canvas.drawRect(pl_content + (startDate - KLineOffset) * KLineWidth, top2,
                        Math.min((endDate - KLineOffset) * KLineWidth + pl_content + KLineWidth, pl_content + klineView.getKLineSize() * KLineWidth),
                        bottom2, paint);
            } else {
                canvas.drawRect(pl_content, top2, Math.min((endDate - KLineOffset) * KLineWidth + pl_content + KLineWidth, pl_content + klineView.getKLineSize() * KLineWidth),
                        bottom2, paint);
            }

        }
        canvas.restore();
        // 画买卖点标志

        canvas.save();
        // Draws flag bitmaps in two passes over the visible bars: every unselected flag first,
        // then only the first selected one found, which lands on top. Heights here are raw bitmap
        // pixels, while the touch hit boxes multiply them by the app density.
        int newHeight = getHeight() - newTop - newBottom;
        int newLen = klineView.getKLineSize();
        int newOffset = stockVo.getKLineOffset();
        int[][] newValues = stockVo.getKData();
        int tk3 = klineView.getKLineWidth();
        float effectiveWidth3 = (float) (tk3 - lineStrokeWidth);
        if (effectiveWidth3 < lineStrokeWidth)
            effectiveWidth3 = lineStrokeWidth;

        canvas.clipRect(pl, newTop, width - newRight, height - newBottom);

        int end3 = newLen + newOffset;
        if (end3 > newValues.length)
            end3 = newValues.length;

        paint.setTextAlign(Align.CENTER);
        paint.setAlpha(255);  // 设置透明度 0-255（透明-不透明）
        // 计算最高、低值所有数据的坐标
        for (int i = newOffset; i < end3; i++) {
            // x is the slot start; bitmaps are centred on the body at xStart + effectiveWidth3/2.
            int xStart = (i - newOffset) * tk3 + pl;
            int[] yValues = new int[4]; // 四个点的坐标y、値k
            for (int j = 0; j < yValues.length; j++) {
                yValues[j] = valueToY(newValues[i][j + 1] - minValue, maxValue - minValue, newTop, newHeight);
            }
            ArrayList<String[]> wtFlagData = klineView.getWtFlagData();
            if (wtFlagData == null || wtFlagData.size() <= 0)
                continue;
            // A bar may carry several flags, and each matching one is drawn.
            for (String[] flagData : wtFlagData) {
                if (flagData[0].trim().equals(stockVo.getKData()[i][0] + "")) {
                    float buyTop;
                    if (flagData[1].equals("1")) {
                        buyTop = yValues[2];
                        if (flagData[2].equals("0")) {
                            if (buyUnselectedBitmap == null) {
                                buyUnselectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_buy_unselected)).getBitmap();
                                buyUnselectedBitmap = scaleBitmap(buyUnselectedBitmap, 0.4f, 0.4f);
                            }
                            // Type 1 (and type 3 below) hangs under the low point, pulled up so
                            // the bitmap bottom stays above the bottom margin.
                            buyTop = buyTop > (getHeight() - newBottom - buyUnselectedBitmap.getHeight()) ? (getHeight()
                                    - newBottom - buyUnselectedBitmap.getHeight()) : buyTop;
                            canvas.drawBitmap(buyUnselectedBitmap, xStart + effectiveWidth3 / 2 - buyUnselectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                        }
                    } else if (flagData[1].equals("3")) {
                        buyTop = yValues[2];
                        if (flagData[2].equals("0")) {
                            if (qUnselectedBitmap == null) {
                                qUnselectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_q_unselected)).getBitmap();
                                qUnselectedBitmap = scaleBitmap(qUnselectedBitmap, 0.4f, 0.4f);
                            }
                            buyTop = buyTop > (getHeight() - newBottom - qUnselectedBitmap.getHeight()) ? (getHeight()
                                    - newBottom - qUnselectedBitmap.getHeight()) : buyTop;
                            canvas.drawBitmap(qUnselectedBitmap, xStart + effectiveWidth3 / 2 - qUnselectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                        }
                    } else if (flagData[1].equals("2")) {
                        if (flagData[2].equals("0")) {
                            if (sellUnselectedBitmap == null) {
                                sellUnselectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_sell_unselected)).getBitmap();
                                sellUnselectedBitmap = scaleBitmap(sellUnselectedBitmap, 0.4f, 0.4f);
                            }
                            // Types 2 and 0 stand on the high point, pushed down so they never
                            // start above the plot top.
                            buyTop = yValues[1] - sellUnselectedBitmap.getHeight();
                            buyTop = buyTop < newTop ? newTop : buyTop;
                            canvas.drawBitmap(sellUnselectedBitmap, xStart + effectiveWidth3 / 2 - sellUnselectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                        }
                    } else if (flagData[1].equals("0")) {
                        if (flagData[2].equals("0")) {
                            if (tUnselectedBitmap == null) {
                                tUnselectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_t_unselected)).getBitmap();
                                tUnselectedBitmap = scaleBitmap(tUnselectedBitmap, 0.4f, 0.4f);
                            }
                            buyTop = yValues[1] - tUnselectedBitmap.getHeight();
                            buyTop = buyTop < newTop ? newTop : buyTop;
                            canvas.drawBitmap(tUnselectedBitmap, xStart + effectiveWidth3 / 2 - tUnselectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                        }
                    }
                }
            }
        }

        // 选中的标志只画第一个
        selectedLoop:
        for (int i = newOffset; i < end3; i++) {
            // The labelled breaks end this pass at the first selected flag met, scanning bars left
            // to right and each bar's flags in list order.
            int xStart = (i - newOffset) * tk3 + pl;
            int[] yValues = new int[4]; // 四个点的坐标y、値k
            for (int j = 0; j < yValues.length; j++) {
                yValues[j] = valueToY(newValues[i][j + 1] - minValue, maxValue - minValue, newTop, newHeight);
            }
            ArrayList<String[]> wtFlagData = klineView.getWtFlagData();
            if (wtFlagData == null || wtFlagData.size() <= 0)
                continue;
            for (String[] flagData : wtFlagData) {
                if (flagData[0].trim().equals(stockVo.getKData()[i][0] + "")) {
                    float buyTop;
                    if (flagData[1].equals("1")) {
                        buyTop = yValues[2];
                        if (flagData[2].equals("1")) {
                            if (buySelectedBitmap == null) {
                                buySelectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_buy_selected)).getBitmap();
                                buySelectedBitmap = scaleBitmap(buySelectedBitmap, 0.5f, 0.5f);
                            }
                            buyTop = buyTop > (getHeight() - newBottom - buySelectedBitmap.getHeight()) ? (getHeight()
                                    - newBottom - buySelectedBitmap.getHeight()) : buyTop;
                            canvas.drawBitmap(buySelectedBitmap, xStart + effectiveWidth3 / 2 - buySelectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                            break selectedLoop;
                        }
                    } else if (flagData[1].equals("3")) {
                        buyTop = yValues[2];
                        if (flagData[2].equals("1")) {
                            if (qSelectedBitmap == null) {
                                qSelectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_q_selected)).getBitmap();
                                qSelectedBitmap = scaleBitmap(qSelectedBitmap, 0.5f, 0.5f);
                            }
                            buyTop = buyTop > (getHeight() - newBottom - qSelectedBitmap.getHeight()) ? (getHeight()
                                    - newBottom - qSelectedBitmap.getHeight()) : buyTop;
                            canvas.drawBitmap(qSelectedBitmap, xStart + effectiveWidth3 / 2 - qSelectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                            break selectedLoop;
                        }
                    } else if (flagData[1].equals("2")) {
                        if (flagData[2].equals("1")) {
                            if (sellSelectedBitmap == null) {
                                sellSelectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_sell_selected)).getBitmap();
                                sellSelectedBitmap = scaleBitmap(sellSelectedBitmap, 0.5f, 0.5f);
                            }
                            buyTop = yValues[1] - sellSelectedBitmap.getHeight();
                            buyTop = buyTop < newTop ? newTop : buyTop;
                            canvas.drawBitmap(sellSelectedBitmap, xStart + effectiveWidth3 / 2 - sellSelectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                            break selectedLoop;
                        }
                    } else if (flagData[1].equals("0")) {
                        if (flagData[2].equals("1")) {
                            if (tSelectedBitmap == null) {
                                tSelectedBitmap = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.captial_analysis_kline_t_selected)).getBitmap();
                                tSelectedBitmap = scaleBitmap(tSelectedBitmap, 0.5f, 0.5f);
                            }
                            buyTop = yValues[1] - tSelectedBitmap.getHeight();
                            buyTop = buyTop < newTop ? newTop : buyTop;
                            canvas.drawBitmap(tSelectedBitmap, xStart + effectiveWidth3 / 2 - tSelectedBitmap.getWidth() / 2,
                                    buyTop, paint);
                            break selectedLoop;
                        }
                    }
                }
            }
        }
        // Closes the flag layer's save, then the first save in onDraw, which also drops the
        // padding clip.
        canvas.restore();
        canvas.restore();
    }

    /**
     * Maps a value already offset by minValue to a y pixel: 0 goes to the last row (top + bottom -
     * 1) and maxMin to top, where bottom is a height, not a coordinate. Example: v 50, maxMin 100,
     * bottom 201 and top 20 give 200 - 100 + 20 = 120. Values outside 0..maxMin land outside the
     * plot, and a maxMin of 0 throws ArithmeticException.
     */
    private static int valueToY(long v, long maxMin, int top, int bottom) {
        return (int) ((bottom - 1) - (v * (bottom - 1) / maxMin)) + top;
    }

    /**
     * Read at the next draw or touch; this setter does not invalidate the view.
     */
    public void setAverageViewHeight(int averageViewHeight) {
        this.averageViewHeight = averageViewHeight;
    }

    /**
     * Read at the next draw; the background dashes, clips and flag area all shrink by this width.
     */
    public void setRightDistance(int rightDistance) {
        this.rightDistance = rightDistance;
    }

    /**
     * Returns the range used for pixel mapping, unchanged by drawing.
     */
    public long getMaxValue() {
        return maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    /**
     * Must run before the view draws or receives touches.
     */
    public void setHolder(KlineView holder) {
        this.klineView = holder;
    }

  /*
   按比例缩放bitmap
    */
  private static Bitmap scaleBitmap(Bitmap bitmap,float width,float heigth){
    // Returns a new bitmap scaled by the given factors with filtering, e.g. 100x60 at 0.4 gives
    // 40x24.
    Matrix m = new Matrix();
    m.postScale(width, heigth);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
        bitmap.getHeight(), m, true);
  }

    /**
     * 买卖点标志选中监听
     */
    public interface OnBtsFlagChangedListener {
        /**
         * 点击位置回调
         *
         * @param date
         * @param type
         */
        void onBtsFlagSelected(String date, String type);
    }
}
