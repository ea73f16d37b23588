/*
 * Draws one switchable indicator panel under an intraday price chart: per-point difference bars,
 * DDX change bars with a cumulative readout, buy and sell order lines, per-point volume bars, or a
 * capital-flow line with threshold bands and arrow icons. The update methods pull arrays from the
 * container's data model, cache them together with their max and min, and request a redraw only
 * when the matching mode is showing. onDraw then maps the cached values to y with the scale
 * helpers and lays out the header labels. Taps in portrait cycle the mode and save it as an
 * integer under one of two keys, one for market indices and one for other stocks. loadIndexMode
 * reads that key back with defaults, and the update methods must run before onDraw can show fresh
 * values.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

public class MinChartIndexSwitchView extends MinStockChartBaseView implements View.OnClickListener {
    /**
     * Range of the per-point DDX changes (column 1 of ddxValues), set by updateDdx and read by
     * ddxToY.
     */
    private int ddxMax;
    private int ddxMin;
    /**
     * Range of dealChaLiang over the loaded points, set by updateDealChaLiang and read by dealToY.
     */
    private int dealMax;
    private int dealMin;
    private String accumulateLabel;
    private int topTextColor;
    private int askTextColor;
    /**
     * The starting value equals the black-theme value; applyColorTheme overwrites it for either
     * theme.
     */
    private int bearLineColor = -11753174;
    private Path zjPath = new Path();
    /**
     * One range covering both the buy and sell columns of bsVolValues, so the two lines share one
     * scale in bsVolToY.
     */
    private int bsVolMax;
    private int bsVolMin;

    /**
     * Each row holds [cumulative DDX, change from the previous point]. Column 1 drives the bars
     * and the first readout, and column 0 the readout after the accumulate label.
     */
    int[][] ddxValues;
    /**
     * Holds the data model's array itself rather than a copy, so its length can differ from
     * getMinLength and every loop checks both.
     */
    int[] dealChaLiang;
    private Bitmap downBitmap;
    private int downColor;
    private int iconHeight;
    private int iconWidth;
    private int kechuangBgColor;
    private int lastIndex = 0;
    private int lineWidth;
    /**
     * -1 makes the DDX and buy/sell readouts fall back to the last loaded point, minuteLen - 1.
     */
    private int selectedIndex = -1;
    /**
     * DEAL_VOL has no stored integer code, so loadIndexMode and onClick never select it; only
     * setMode can, and setMode does not save it.
     */
    private IndexMode mode = IndexMode.DEAL_CHALIANG;
    /**
     * Close price per point, compared with the previous close (or with getCp for point 0) to
     * colour each DEAL_VOL bar.
     */
    int[] minuteCloses;
    /**
     * Top of the DEAL_VOL scale in volumeToY. onDraw can raise it to the extra data's max volume
     * so both bar sets share one scale.
     */
    private int maxMinuteVolume;
    /**
     * Per-point traded volume that updateVolume derives from the cumulative volume list.
     */
    private int[] minuteVolumes;
    private int bullLineColor = -1369560;
    private int neutralColor;
    private String ddxLabel;
    private String zijinLabel;
    private int upColor;
    private int zjLineColor;
    private int zjTextColor;
    private int zjTotalTextColor;
    private int buyColor;
    private int sellColor;
    private String buyLabel;
    private String sellLabel;
    private int spacing;
    private int bsTextColor;
    private int sellTextColor;
    private Bitmap upBitmap;
    private int textSize;
    private Paint dashPaint;
    /**
     * Scratch rectangle reused by every getTextBounds call in onDraw, so measuring labels
     * allocates nothing per frame.
     */
    private Rect textBounds = new Rect();

    public enum IndexMode {
        DEAL_CHALIANG,
        DDX,
        BS_VOLUM,
        DEAL_VOL,
        ZJLX;
    }

    public MinChartIndexSwitchView(Context context) {
        super(context);
    }

    public MinChartIndexSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinChartIndexSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the labels, sizes, theme colours, arrow icons and dashed paint, then registers the
     * view as its own click listener so taps reach onClick.
     */
    @Override
    protected final void initPaint() {
        super.initPaint();

        this.ddxLabel = getResources().getString(R.string.ddx);
        this.accumulateLabel = getResources().getString(R.string.accumulate);
        this.zijinLabel = getResources().getString(R.string.zijinliu);
        this.buyLabel = getResources().getString(R.string.buyorders);
        this.sellLabel = getResources().getString(R.string.sellorders);

        this.textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.lineWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);

        // The shared inherited paint starts at the label size; onDraw sets the size again before
        // drawing text because other drawing may change it.
        this.paint.setTextSize(textSize);
        AppConfig2 instance = AppConfig2.getInstance();
        // Uses the app-wide look at creation time; calling applyColorTheme later switches the
        // palette and redraws.
        applyColorTheme(instance.lookFace);
        this.upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stock_chart_zj_up);
        this.downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.stock_chart_zj_down);
        // The icons are drawn scaled into rectangles of these sizes, so the bitmaps' own pixel
        // sizes do not matter.
        this.iconWidth = getResources().getDimensionPixelSize(R.dimen.dip12);
        this.iconHeight = getResources().getDimensionPixelSize(R.dimen.dip21);
        this.spacing = getResources().getDimensionPixelSize(R.dimen.dip1);

        // 虚线
        DashPathEffect pe = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        // Dash pattern of 10 px on and 10 px off with phase 1. The red colour is only a starting
        // value, because onDraw sets the bull or bear colour before each dashed line.
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.RED);
        dashPaint.setStrokeWidth((float) 2);
        dashPaint.setPathEffect(pe);

        // 点击切换指标
        this.setOnClickListener(this);
    }

    /**
     * Every look other than BLACK falls through to the white palette. Several colours are fixed
     * ARGB ints instead of resources, so they change only by editing the numbers here.
     */
    public final void applyColorTheme(LookFace colorTheme) {
        LookFace lookFace = colorTheme;
        if (lookFace == LookFace.BLACK) {
            this.topTextColor = getResources().getColor(R.color.gray);//灰色
            this.askTextColor = -256;
            this.buyColor = getResources().getColor(R.color.minute_default_buyer);
            this.sellColor = getResources().getColor(R.color.minute_default_seller);
            this.upColor = -9955808;//红色
            this.downColor = -14069728;//绿色
            this.bsTextColor = -1099463;//淡红色
            this.sellTextColor = -11753177;//淡绿色
            this.bgColor = getResources().getColor(R.color.minute_bg_line_color);
            this.zjLineColor = -409087;
            this.neutralColor = -1;
            this.bullLineColor = -1369560;
            this.bearLineColor = -11753174;
            this.zjTextColor = -4737097;
            this.zjTotalTextColor = -409087;
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
        } else {
            this.bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
            this.askTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.topTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.sellColor = getResources().getColor(R.color.minute_white_buyer);
            this.buyColor = getResources().getColor(R.color.minute_white_seller);
            this.upColor = 1726884908;
            this.downColor = 1713152073;
            this.bsTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.sellTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.zjLineColor = -30720;
            this.neutralColor = -14540254;
            this.bullLineColor = -1900544;
            this.bearLineColor = -14901175;
            this.zjTextColor = -14540254;
            this.zjTotalTextColor = -30202;
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
        }
        getWidth();
        getHeight();
        // updateBgColor runs after bgColor is assigned so that it sees the new value.
        // postInvalidate is used because it may be called from a non-UI thread.
        updateBgColor();
        postInvalidate();
    }

    /**
     * Chooses the starting mode from the saved preference. Market indices use the "MinuteDPIndex"
     * key and default to BS_VOLUM; other stocks use "MinuteIndex" and default to DEAL_CHALIANG. 10
     * acts as the "nothing saved" sentinel.
     */
    public final void loadIndexMode() {
        int defaultMode = 0;
        AppDatabase database = AppDatabase.getInstance();
        if (chartContainer != null) {
            // Refreshes the inherited stockVo from the container when one is attached; otherwise
            // the previously held model is used.
            stockVo = chartContainer.getDataModel();
        }
        if (stockVo != null && Functions.isMarketIndex(stockVo.getCode())) {
            defaultMode = database.getInt("MinuteDPIndex", 10);
            if (defaultMode == 10) {
                // 10为未保存
                defaultMode = 2;
            }
            // A saved capital-flow choice falls back to BS_VOLUM while the feature is switched
            // off.
            if (defaultMode == 4 && !AppSettings.getInstance().isZjlxEnabled()) {
                defaultMode = 2;
            }
        } else if (stockVo != null && stockVo.getCode().equals("SZ399006")) {
            // 创业板指，默认为资金流向
            defaultMode = 4;
        } else {
            defaultMode = database.getInt("MinuteIndex", 10);
            if (defaultMode == 10) {
                // 10为未保存
                defaultMode = 0;
            }
            // The empty then-branch keeps the saved value. Only a saved 4 is reset to 0, and only
            // when the feature is off or the stock's type is unsupported. Example: a saved 4 with
            // the feature on and an unsupported type makes the condition false, so the mode
            // becomes DEAL_CHALIANG.
            if (defaultMode != 4 || AppSettings.getInstance().isZjlxEnabled()
                    && (stockVo == null ||
                    !Functions.isZjlxUnsupportedType(stockVo.getType()))) {
            } else {
                defaultMode = 0;
            }
        }
        // 0为DEAL_CHALIANG，1为DDX，2为BS_VOLUM，4为ZJLX
        if (defaultMode == 0) {
            // A stored code outside 0, 1, 2 and 4 (for example 3) matches no branch, so the
            // current mode is kept.
            mode = IndexMode.DEAL_CHALIANG;
        } else if (defaultMode == 1) {
            mode = IndexMode.DDX;
        } else if (defaultMode == 2) {
            mode = IndexMode.BS_VOLUM;
        } else if (defaultMode == 4) {
            mode = IndexMode.ZJLX;
        }
        // The database handle is released after the single read, and onClick and setMode follow
        // the same pattern.
        database.releaseResources();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The early returns below come before canvas.save(), so they need no matching restore.
        super.onDraw(canvas);

        if (chartContainer == null) {
            return;
        }
        stockVo = chartContainer.getDataModel();
        if (stockVo == null) {
            return;
        }
        int[][] mMinData = stockVo.getMinData();
        if (mMinData == null) {
            return;
        }
        // Paired with the restore at the end and with the one in the empty-data return below, so
        // the clipRect calls in each mode do not leak to later drawing.
        canvas.save();
        int left = this.getPaddingLeft();
        int right = this.getWidth();
        int h = this.getHeight();

        if (stockVo != null) {
            // A zero left padding is bumped to 1 so that the first x, and the strokes on it, stay
            // inside the view, matching drawContent.
            if (left == 0) {
                left = 1;
            }
            int minuteLen = stockVo.getMinLength();
            if (minuteLen == 0) {
                canvas.restore();
                return;
            }
            boolean extended = hasExtendedPoints();
            // The x scale spans the regular points plus, when extended, the KeChuang points, so
            // regular data fills only the left part and the extra points sit to its right.
            int totalPointCount = stockVo.getMinTotalPoint() + (extended ? stockVo.getKeChuangPoint() : 0);
            // Saved so the stroke width can be restored after the mode drawing; text size, style
            // and alignment are left as set.
            float defaultWidth = paint.getStrokeWidth();
            this.paint.setTextSize(textSize);
            this.paint.setStrokeWidth(2);
            this.paint.setStyle(Paint.Style.FILL);

            if (mode == IndexMode.DDX) {
                canvas.clipRect(0, 0, right, h);
                if (ddxValues != null) {
                    for (int j = 0; j < minuteLen; ++j) {
                        int x = j + 1;
                        // Point j is placed at (j + 1) / totalPointCount across the width from
                        // left to right - 2. Example: right = 400, left = 1, totalPointCount = 240
                        // gives j = 0 at x = 1*397/240 + 1 = 2 and j = 239 at x = 240*397/240 + 1
                        // = 398.
                        x = x * (right - 2 - left) / totalPointCount + left;
                        // Each bar runs from the zero line to the point's DDX change. A zero
                        // change takes the positive colour, -65536 being the value of Color.RED.
                        if (ddxValues[j][1] >= 0) {
                            this.paint.setColor(-65536);
                        } else {
                            this.paint.setColor(-11753177);
                        }
                        canvas.drawLine((float) x, (float) ddxToY(0), (float) x, (float) ddxToY(ddxValues[j][1]), this.paint);
                    }
                }

                this.paint.setColor(topTextColor);
                this.paint.setTextSize(textSize);
                this.paint.setTextAlign(Paint.Align.LEFT);
                // Because the font ascent is negative, a baseline of 1 - ascent puts the top of
                // the text about 1 px below the view's top edge.
                canvas.drawText(ddxLabel, (float) left, 1 - paint.getFontMetrics().ascent, this.paint);
                String text_ji = accumulateLabel;
                // The accumulate label starts at the horizontal midpoint after left, and its value
                // is drawn two text sizes to its right.
                int clicked_width = right / 2;
                canvas.drawText(text_ji, (float) (left + clicked_width), 1 - paint.getFontMetrics().ascent, this.paint);

                // The readout uses the crosshair position when it lies inside 0..minuteLen-1;
                // otherwise it uses selectedIndex, or the last point when none is selected. Both
                // values are printed with 3 decimals.
                if (ddxValues != null && ddxValues.length > 0) {
                    int index = selectedIndex;
                    if (selectedIndex == -1) {
                        index = minuteLen - 1;
                    }
                    this.paint.setColor(topTextColor);
                    if (currentPosition == -1 || currentPosition > minuteLen - 1 || currentPosition < 0) {
                        canvas.drawText(":" + PriceFormatter.formatDecimal(ddxValues[index][1], 3), (float) (left + this.textSize * 2), 1 - paint.getFontMetrics().ascent, this.paint);
                        this.paint.setColor(askTextColor);
                        canvas.drawText(":" + PriceFormatter.formatDecimal(ddxValues[index][0], 3), (float) (left + this.textSize * 2 + clicked_width), 1 - paint.getFontMetrics().ascent, this.paint);
                    } else {
                        canvas.drawText(":" + PriceFormatter.formatDecimal(ddxValues[currentPosition][1], 3), (float) (left + this.textSize * 2), 1 - paint.getFontMetrics().ascent, this.paint);
                        this.paint.setColor(askTextColor);
                        canvas.drawText(":" + PriceFormatter.formatDecimal(ddxValues[currentPosition][0], 3), (float) (left + this.textSize * 2 + clicked_width), 1 - paint.getFontMetrics().ascent, this.paint);
                    }
                }
            } else if (mode == IndexMode.DEAL_CHALIANG) {
                canvas.clipRect(0, 0, right, h);
                if (dealChaLiang != null) {
                    // Bounded by both the loaded length and the array length, because the array
                    // comes straight from the model and may be shorter.
                    for (int j = 0; j < minuteLen && j < dealChaLiang.length; ++j) {
                        int x = j + 1;
                        x = x * (right - 2 - left) / totalPointCount + left;
                        if (dealChaLiang[j] >= 0) {
                            this.paint.setColor(upColor);
                        } else {
                            this.paint.setColor(downColor);
                        }
                        // Bars grow from the zero line to the value, upColor for values of zero or
                        // more and downColor below zero.
                        canvas.drawLine((float) x, (float) dealToY(dealChaLiang[j]), (float) x, (float) dealToY(0), this.paint);
                    }
                }

                this.paint.setTextSize(textSize);
                this.paint.setTextAlign(Paint.Align.LEFT);
                this.paint.setColor(topTextColor);
                canvas.drawText(zijinLabel, (float) left, 1 - paint.getFontMetrics().ascent, this.paint);
            } else if (mode == IndexMode.BS_VOLUM) {
                canvas.clipRect(0, 0, right, h);
                // The previous-point y values start at point 0, so each line's first segment runs
                // flat from the left edge to the first point.
                int iLastRedNowY = 0;
                int iLastBlueNowY = 0;
                int prevX = left;
                if (bsVolValues != null) {
                    iLastRedNowY = bsVolToY(bsVolValues[0][0]);
                    iLastBlueNowY = bsVolToY(bsVolValues[0][1]);
                    for (int j = 0; j < minuteLen; ++j) {
                        int x = j + 1;
                        x = x * (right - 2 - left) / totalPointCount + left;
                        // Column 0 is drawn as the buy line and column 1 as the sell line, both
                        // scaled by the shared bsVolMin..bsVolMax range.
                        int iRedNowY = bsVolToY(bsVolValues[j][0]);
                        this.paint.setColor(buyColor);
                        canvas.drawLine((float) prevX, (float) iLastRedNowY, (float) x, (float) iRedNowY, this.paint);
                        iLastRedNowY = iRedNowY;

                        int iBlueNowY = bsVolToY(bsVolValues[j][1]);
                        this.paint.setColor(sellColor);
                        canvas.drawLine((float) prevX, (float) iLastBlueNowY, (float) x, (float) iBlueNowY, this.paint);
                        iLastBlueNowY = iBlueNowY;
                        prevX = x;
                    }
                }

                this.paint.setColor(bsTextColor);
                // The buy label goes at the midpoint and the sell label at the left edge; each
                // value readout is placed next to its own label.
                String text = buyLabel;
                int clickWidth = right / 2;
                canvas.drawText(text, left + clickWidth, 1 - paint.getFontMetrics().ascent, this.paint);

                this.paint.setColor(sellTextColor);
                canvas.drawText(sellLabel, left, 1 - paint.getFontMetrics().ascent, this.paint);


                if (bsVolValues != null && bsVolValues.length > 0) {
                    // The sell value is placed after the measured label width plus 2 px, while the
                    // buy value uses a fixed two-text-size offset from the midpoint.
                    this.paint.getTextBounds(sellLabel, 0, sellLabel.length(), textBounds);
                    int textWidth = textBounds.width() + 2;

                    int index = selectedIndex;
                    if (selectedIndex == -1) {
                        index = minuteLen - 1;
                    }
                    this.paint.setColor(bsTextColor);

                    if (currentPosition == -1 || currentPosition > minuteLen - 1 || currentPosition < 0) {
                        canvas.drawText(":" + formatValue(bsVolValues[index][0]), (float) (left + clickWidth + this.textSize * 2), 1 - paint.getFontMetrics().ascent, this.paint);
                        canvas.drawText(":" + formatValue(bsVolValues[index][1]), (float) (left + textWidth), 1 - paint.getFontMetrics().ascent, this.paint);
                    } else {
                        canvas.drawText(":" + formatValue(bsVolValues[currentPosition][0]), (float) (left + clickWidth + this.textSize * 2), 1 - paint.getFontMetrics().ascent, this.paint);
                        canvas.drawText(":" + formatValue(bsVolValues[currentPosition][1]), (float) (left + textWidth), 1 - paint.getFontMetrics().ascent, this.paint);
                    }
                }
            } else if (mode == IndexMode.DEAL_VOL) {
                int length = stockVo.getMinLength();
                int cp = stockVo.getCp();
                int deltaVol;
                if (extended) {
                    // When extended, the scale top is raised to the extra data's max volume, so
                    // regular and extra bars share one scale. This updates the cached field
                    // itself.
                    maxMinuteVolume = Math.max(maxMinuteVolume, stockVo.getStock3301Vo().getMaxVol());
                }
                for (int j = 0; j < length; ++j) {
                    int x = j + 1;
                    x = x * (right - 2 - left) / totalPointCount + left;
                    if (minuteVolumes == null) {
                        break;
                    }
                    // Volume bars are 3 px wide and run from the scaled volume down to h - 1. The
                    // width is restored after each bar so the path modes are unaffected.
                    deltaVol = volumeToY(minuteVolumes[j]);
                    int color;
                    if (minuteCloses != null) {
                        // Point 0 is coloured against getCp and later points against the previous
                        // close. An unchanged price takes the same colour as a rise.
                        if (j == 0) {
                            color = minuteCloses[0] - cp < 0 ?
                                    -11753174
                                    :
                                    -1099463;
                        } else {
                            color = minuteCloses[j] - minuteCloses[j - 1] < 0 ?
                                    -11753174
                                    : -1099463;
                        }
                    } else {
                        color = -11753174;
                    }
                    float defaultStrokeWidth = this.paint.getStrokeWidth();
                    this.paint.setColor(color);
                    this.paint.setStrokeWidth(3);
                    canvas.drawLine((float) x, (float) deltaVol, (float) x, (float) (h - 1), this.paint);
                    this.paint.setStrokeWidth(defaultStrokeWidth);
                }
                // 绘制3301数据
                if (hasStock3301Data()) {
                    Stock3301Vo stock3301Vo = stockVo.getStock3301Vo();
                    int count = stock3301Vo.getCount();
                    int totalPoint = stockVo.getMinTotalPoint();
                    Stock3301Vo.Item prevItem = null;

                    for (int index = 0;index < count;index ++) {
                        // Extra items continue numbering after the regular points (totalPoint +
                        // index + 1). They are scaled over right - left, not right - 2 - left as
                        // above.
                        int currentX = totalPoint + index + 1;
                        currentX = currentX * (right - left) / totalPointCount + left;
                        Stock3301Vo.Item currentItem = stock3301Vo.getItem(index);
                        if (currentItem != null) {
                            deltaVol = volumeToY(currentItem.getDeltaVol());
                            int currentColor;
                            // The first non-null item is compared with getCp and later ones with
                            // the last non-null item, because null items are skipped without
                            // updating prevItem.
                            if (prevItem == null) {
                                currentColor = currentItem.getPrice() - cp >= 0 ?
                                        -1099463
                                        :
                                        -11753174;
                            } else {
                                currentColor = currentItem.getPrice() - prevItem.getPrice() >= 0 ?
                                        -1099463
                                        :
                                        -11753174;
                            }
                            float defaultStrokeWidth = this.paint.getStrokeWidth();
                            this.paint.setColor(currentColor);
                            this.paint.setStrokeWidth(3);
                            canvas.drawLine((float) currentX, (float) deltaVol, (float) currentX, (float) (h - 1), this.paint);
                            this.paint.setStrokeWidth(defaultStrokeWidth);

                            prevItem = currentItem;
                        }
                    }
                }

            } else if (mode == IndexMode.ZJLX) {
                // 主力资金
                int currentpos = this.currentPosition;
                // A crosshair position inside 0..minuteLen-1 is used as-is; when it is outside
                // that range and nothing is selected, the last loaded point is shown.
                if (this.currentPosition == -1 || this.currentPosition > minuteLen - 1 || this.currentPosition < 0) {
                    if (selectedIndex == -1) {
                        currentpos = minuteLen - 1;
                    }
                } else {
                    currentpos = this.currentPosition;
                }

                // 先锋
                if (Functions.showsZijinAmount(stockVo.getCode())) {
                    // In this branch column 1 is the per-point amount and column 0 the running
                    // total. Both are shown in 亿 and rounded to two decimals by Math.round(v *
                    // 100) / 100.0f, e.g. 1.2345 becomes 123 / 100.0 = 1.23.
                    if (stockVo.mZhuBiDataVo.mDKZH != null && stockVo.mZhuBiDataVo.mDKZH.length > 0) {
                        // The position is clamped to the flow array, which can be shorter than the
                        // minute data.
                        if (currentpos > stockVo.mZhuBiDataVo.mDKZH.length - 1) {
                            currentpos = stockVo.mZhuBiDataVo.mDKZH.length - 1;
                        }
                        this.paint.setColor(zjTextColor);
                        String text = "资金先锋";
                        canvas.drawText(text, left, 1 - paint.getFontMetrics().ascent, this.paint);

                        this.paint.getTextBounds(text, 0, text.length(), textBounds);
                        // Labels are laid out left to right, each starting after the previous
                        // label's measured width plus ten times the spacing.
                        int duokongX = (left + textBounds.width()) + spacing * 10;

                        this.paint.setColor(zjTextColor);
                        String duokongText = "主动资金:" + Math.round(stockVo.mZhuBiDataVo.mDKZH[currentpos][1] * 100) / 100.0f + "亿";
                        canvas.drawText(duokongText, duokongX, 1 - paint.getFontMetrics().ascent, this.paint);
                        this.paint.getTextBounds(duokongText, 0, duokongText.length(), textBounds);
                        int kongduoX = duokongX + (textBounds.width() + spacing * 10);

                        this.paint.setColor(zjTotalTextColor);
                        String kongduoText = "主动资金累计:" + Math.round(stockVo.mZhuBiDataVo.mDKZH[currentpos][0] * 100) / 100.0f + "亿";
                        canvas.drawText(kongduoText, kongduoX, 1 - paint.getFontMetrics().ascent, this.paint);
                    } else {
                        // With no flow data the same three labels are drawn without values,
                        // keeping the header layout steady.
                        this.paint.setColor(zjTextColor);
                        String text = "资金先锋";
                        canvas.drawText(text, (float) left, 1 - paint.getFontMetrics().ascent, this.paint);

                        this.paint.getTextBounds(text, 0, text.length(), textBounds);
                        int duokongX = (left + textBounds.width()) + spacing * 10;

                        this.paint.setColor(zjTextColor);
                        String duokongText = "主动资金:";
                        canvas.drawText(duokongText, (float) duokongX, 1 - paint.getFontMetrics().ascent, this.paint);
                        this.paint.getTextBounds(duokongText, 0, duokongText.length(), textBounds);
                        int kongduoX = duokongX + (textBounds.width() + spacing * 10);

                        this.paint.setColor(zjTotalTextColor);
                        String kongduoText = "主动资金累计:";
                        canvas.drawText(kongduoText, kongduoX, 1 - paint.getFontMetrics().ascent, this.paint);
                    }
                } else {
                    // 多空
                    if (stockVo.mZhuBiDataVo.mDKZH != null && stockVo.mZhuBiDataVo.mDKZH.length > 0) {
                        if (currentpos > stockVo.mZhuBiDataVo.mDKZH.length - 1) {
                            currentpos = stockVo.mZhuBiDataVo.mDKZH.length - 1;
                        }
                        this.paint.setColor(zjTextColor);
                        // Here only column 0 is shown as a value; the bull and bear labels print
                        // the fixed ±0.05 thresholds that the dashed lines mark below.
                        String text = "资金先锋:" + Math.round(stockVo.mZhuBiDataVo.mDKZH[currentpos][0] * 100) / 100.0f;
                        canvas.drawText(text, (float) left, 1 - paint.getFontMetrics().ascent, this.paint);

                        this.paint.getTextBounds(text, 0, text.length(), textBounds);
                        int duokongX = (left + textBounds.width()) + spacing * 10;

                        this.paint.setColor(bullLineColor);
                        String duokongText = "多头线:" + 0.05;
                        canvas.drawText(duokongText, (float) duokongX, 1 - paint.getFontMetrics().ascent, this.paint);
                        this.paint.getTextBounds(duokongText, 0, duokongText.length(), textBounds);
                        int kongduoX = duokongX + (textBounds.width() + spacing * 10);

                        this.paint.setColor(bearLineColor);
                        String kongduoText = "空头线:" + -0.05;
                        canvas.drawText(kongduoText, kongduoX, 1 - paint.getFontMetrics().ascent, this.paint);
                    } else {
                        this.paint.setColor(zjTextColor);
                        String text = "资金先锋:";
                        canvas.drawText(text, (float) left, 1 - paint.getFontMetrics().ascent, this.paint);

                        this.paint.getTextBounds(text, 0, text.length(), textBounds);
                        int duokongX = (left + textBounds.width()) + spacing * 10;

                        this.paint.setColor(bullLineColor);
                        String duokongText = "多头线:" + 0.05;
                        canvas.drawText(duokongText, (float) duokongX, 1 - paint.getFontMetrics().ascent, this.paint);
                        this.paint.getTextBounds(duokongText, 0, duokongText.length(), textBounds);
                        int kongduoX = duokongX + (textBounds.width() + spacing * 10);

                        this.paint.setColor(bearLineColor);
                        String kongduoText = "空头线:" + -0.05;
                        canvas.drawText(kongduoText, kongduoX, 1 - paint.getFontMetrics().ascent, this.paint);
                    }
                }

                // 画资金流向
                this.paint.setStyle(Paint.Style.STROKE);
                if (stockVo.mZhuBiDataVo.mDKZH != null && stockVo.mZhuBiDataVo.mDKZH.length > 0) {
                    canvas.clipRect(0, 0, right, h);
                    if (Functions.showsZijinAmount(stockVo.getCode())) {
                        // The span is max + |min| of the running total, with 0 replaced by 1 to
                        // avoid dividing by zero. y places the zero axis below the text band, at
                        // least 12 px down. Example: h = 100, textSize = 20, max = 3, min = -1
                        // gives amount 4, y = 80*3/4 = 60 and axis zjzjY = 80.
                        float absValue = Math.abs(stockVo.mZhuBiDataVo.minZiJinLeiJi);
                        float amount = stockVo.mZhuBiDataVo.maxZiJinLeiJi + absValue;
                        if (amount == 0) {
                            amount = 1;
                        }
                        float y = (h - textSize) * stockVo.mZhuBiDataVo.maxZiJinLeiJi / amount;
                        if (y < 12) {
                            y = 12;
                        }
                        // 柱状图的零轴位置
                        float zjzjY = y + textSize;
                        zjPath.reset();
                        this.paint.setStrokeWidth(lineWidth);
                        for (int iIndex = 0; iIndex < minuteLen; iIndex++) {
                            if (iIndex >= stockVo.mZhuBiDataVo.mDKZH.length) {
                                continue;
                            }
                            int gap = right - 2 - left;
                            int lineIndex = iIndex;
                            // This mode scales by getMinTotalPoint only, without the extended
                            // points, and puts point 0 at x = left rather than one step in.
                            int posX = ((gap * lineIndex) / stockVo.getMinTotalPoint()) + left;

                            int posY = valueToY(stockVo.mZhuBiDataVo.mDKZH[lineIndex][0], stockVo.mZhuBiDataVo.maxZiJinLeiJi, stockVo.mZhuBiDataVo.minZiJinLeiJi);
                            if (iIndex == 0) {
                                zjPath.moveTo(posX, posY);
                            } else {
                                zjPath.lineTo(posX, posY);
                            }

                            // Bar length is (h - textSize) * |value| / amount, forced to at least
                            // 1 px even when the division yields NaN. Example, with the numbers
                            // above and value 2: 80*2/4 = 40, so a positive bar runs from y 40 up
                            // to the axis at 80.
                            float value = (float) (h - textSize) * Math.abs(stockVo.mZhuBiDataVo.mDKZH[lineIndex][1]);
                            float indexY2 = value / amount;
                            if (!(indexY2 > 0)) {
                                indexY2 = 1;
                            }
                            if (stockVo.mZhuBiDataVo.mDKZH[lineIndex][1] >= 0) {
                                paint.setColor(bullLineColor);
                                canvas.drawLine(posX, zjzjY - indexY2, posX, zjzjY, paint);
                            } else {
                                paint.setColor(bearLineColor);
                                canvas.drawLine(posX, zjzjY, posX, zjzjY + indexY2, paint);
                            }
                        }
                        // After the bars, the paint is set to the line colour and 1.5× width so
                        // that the drawPath call after this block strokes the running-total path
                        // in that style.
                        paint.setColor(zjLineColor);
                        paint.setStrokeWidth(lineWidth * (float) 1.5);
                    } else {
                        dashPaint.setColor(bullLineColor);
                        // The dashed band lines at +0.05 and -0.05 use the maxDuoKong/minDuoKong
                        // scale and run from left to the right padding edge.
                        int posY1 = valueToY((float) 0.05, stockVo.mZhuBiDataVo.maxDuoKong, stockVo.mZhuBiDataVo.minDuoKong);

                        canvas.drawLine(left, posY1, getWidth() - getPaddingRight(), posY1, dashPaint);
                        dashPaint.setColor(bearLineColor);
                        int posY2 = valueToY((float) -0.05, stockVo.mZhuBiDataVo.maxDuoKong, stockVo.mZhuBiDataVo.minDuoKong);

                        canvas.drawLine(left, posY2, getWidth() - getPaddingRight(), posY2, dashPaint);

                        int gapX = right - 2 - left;
                        int prevX = left;
                        int prevY = valueToY(stockVo.mZhuBiDataVo.mDKZH[0][0], stockVo.mZhuBiDataVo.maxDuoKong, stockVo.mZhuBiDataVo.minDuoKong);
                        this.paint.setStrokeWidth((float) lineWidth * (float) 1.5);

                        // The first segment's colour depends on which band point 0 falls in: at
                        // least 0.05 is bull, at most -0.05 is bear, anything between is neutral.
                        if (stockVo.mZhuBiDataVo.mDKZH[0][0] >= 0.05) {
                            this.paint.setColor(bullLineColor);
                        } else if (stockVo.mZhuBiDataVo.mDKZH[0][0] <= -0.05) {
                            this.paint.setColor(bearLineColor);
                        } else {
                            this.paint.setColor(neutralColor);
                        }
                        zjPath.reset();

                        boolean isRedLogo = false, isGreenLogo = false;
                        for (int iIndex = 0; iIndex < minuteLen; ++iIndex) {
                            if (iIndex >= stockVo.mZhuBiDataVo.mDKZH.length) {
                                continue;
                            }
                            int posX = gapX * iIndex / stockVo.getMinTotalPoint() + left;
                            int posY = valueToY(stockVo.mZhuBiDataVo.mDKZH[iIndex][0], stockVo.mZhuBiDataVo.maxDuoKong, stockVo.mZhuBiDataVo.minDuoKong);
                            if (iIndex > 0) {
                                // When a value crosses a threshold, the path so far is flushed in
                                // the colour of the band being left, restarted at the previous
                                // point so segments join, and the paint switched to the new band's
                                // colour. Example: previous 0.03 and current 0.07 flush the
                                // neutral segment and continue in bull colour.
                                if (stockVo.mZhuBiDataVo.mDKZH[iIndex][0] > 0.05 && stockVo.mZhuBiDataVo.mDKZH[iIndex - 1][0] <= 0.05) {
                                    paint.setColor(neutralColor);
                                    canvas.drawPath(zjPath, paint);
                                    zjPath.reset();
                                    zjPath.moveTo(prevX, prevY);
                                    paint.setColor(bullLineColor);
                                } else if (stockVo.mZhuBiDataVo.mDKZH[iIndex][0] < -0.05 && stockVo.mZhuBiDataVo.mDKZH[iIndex - 1][0] >= -0.05) {
                                    paint.setColor(neutralColor);
                                    canvas.drawPath(zjPath, paint);
                                    zjPath.reset();
                                    zjPath.moveTo(prevX, prevY);
                                    paint.setColor(bearLineColor);
                                } else if (stockVo.mZhuBiDataVo.mDKZH[iIndex][0] > -0.05 && stockVo.mZhuBiDataVo.mDKZH[iIndex - 1][0] <= -0.05) {
                                    paint.setColor(bearLineColor);
                                    canvas.drawPath(zjPath, paint);
                                    zjPath.reset();
                                    zjPath.moveTo(prevX, prevY);
                                    paint.setColor(neutralColor);
                                } else if (stockVo.mZhuBiDataVo.mDKZH[iIndex][0] < 0.05 && stockVo.mZhuBiDataVo.mDKZH[iIndex - 1][0] >= 0.05) {
                                    paint.setColor(bullLineColor);
                                    canvas.drawPath(zjPath, paint);
                                    zjPath.reset();
                                    zjPath.moveTo(prevX, prevY);
                                    paint.setColor(neutralColor);
                                }
                            }
                            if (iIndex == 0) {
                                zjPath.moveTo(posX, posY);
                            } else {
                                zjPath.lineTo(posX, posY);
                            }
                            prevY = posY;
                            prevX = posX;

                            // The two flags make the icons alternate: after an up icon, no further
                            // up icon is drawn until a down icon has been drawn in between, so
                            // staying in or re-entering the bull band adds no icon.
                            if (stockVo.mZhuBiDataVo.mDKZH[iIndex][0] > 0.05 && (iIndex == 0 || !isRedLogo)) {
                                isRedLogo = true;
                                isGreenLogo = false;
                                // 图标默认画在点上方，超出顶部时画在点下方
                                Rect rect = new Rect(posX - iconWidth / 2, posY - spacing * 2 - iconHeight, posX + iconWidth / 2, posY - spacing * 2);
                                if (posY - spacing * 2 - iconHeight < 0) {
                                    rect = new Rect(posX - iconWidth / 2, posY + spacing * 2, posX + iconWidth / 2, posY + spacing * 2 + iconHeight);
                                }
                                canvas.drawBitmap(upBitmap, null, rect, paint);

                            } else if (stockVo.mZhuBiDataVo.mDKZH[iIndex][0] < -0.05 && (iIndex == 0 || !isGreenLogo)) {
                                isGreenLogo = true;
                                isRedLogo = false;
                                Rect rect = new Rect(posX - iconWidth / 2, posY - spacing * 2 - iconHeight, posX + iconWidth / 2, posY - spacing * 2);
                                if (posY - spacing * 2 - iconHeight < 0) {
                                    rect = new Rect(posX - iconWidth / 2, posY + spacing * 2, posX + iconWidth / 2, posY + spacing * 2 + iconHeight);
                                }
                                // 向下的point logo
                                canvas.drawBitmap(downBitmap, null, rect, paint);
                            }
                        }
                    }

                    // Strokes whatever segment remains after the last crossing, in the paint
                    // colour and width set last.
                    canvas.drawPath(zjPath, paint);
                }
            }

            // Only the stroke width is restored; the other paint settings carry into later
            // drawing.
            this.paint.setStrokeWidth(defaultWidth);
        }
        canvas.restore();
    }

    /**
     * Volume is scaled onto 0..h-2 from the bottom. Example: h = 102, max = 5000, value = 2500
     * gives offset 50 and y = 50. A zero max returns the baseline h - 2, and the ratio computed
     * before that check is not used.
     */
    private int volumeToY(int value) {
        int h = getHeight();
        float rate = 1.0f * value / maxMinuteVolume;
        int offset = (int) (rate * (h - 2));
        if (maxMinuteVolume == 0) {
            return h - 2;
        }
        return h - 2 - offset;
    }

    /**
     * Maps bsVolMin..bsVolMax onto the bottom edge h up to textSize. Example: h = 100, textSize =
     * 20, range 0..400, value 100 gives 100 - 0.25*80 = 80. An empty range is treated as 1.
     */
    private int bsVolToY(int value) {
        int diffValue = bsVolMax - bsVolMin;
        if (diffValue == 0) {
            diffValue = 1;
        }
        return getHeight() - (int) ((value - bsVolMin) * 1.0f / diffValue
                * (getHeight() - textSize));
    }

    /**
     * Float version of the same linear mapping, used for both flow scales. The 1.0f factor keeps
     * the arithmetic in float.
     */
    private int valueToY(float value, float max, float min) {
        float diff = max - min;
        if (diff == 0) {
            diff = 1;
        }
        return getHeight() - (int) ((value - min) * 1.0f / diff
                * (getHeight() - textSize));
    }

    /**
     * Integer scale whose top (y = textSize) is dealMax and whose bottom is -|dealMin|. Example:
     * max 300, min -100, h 120, textSize 20 gives span 400, 0 → 95, -100 → 120, 300 → 20.
     */
    private int dealToY(int value) {
        int diffValue = dealMax + Math.abs(dealMin);
        if (diffValue == 0) {
            diffValue = 1;
        }
        if (value < 0) {
            return textSize + (Math.abs(value) + dealMax) * (getHeight() - textSize) / diffValue;
        }
        return textSize + (dealMax - value) * (getHeight() - textSize) / diffValue;
    }

    /**
     * Same layout as dealToY, but applied to the DDX change range set by updateDdx.
     */
    private int ddxToY(int value) {
        int diffValue = ddxMax + Math.abs(ddxMin);
        if (diffValue == 0) {
            diffValue = 1;
        }
        if (value < 0) {
            return textSize + (Math.abs(value) + ddxMax) * (getHeight() - textSize) / diffValue;
        }
        return textSize + (ddxMax - value) * (getHeight() - textSize) / diffValue;
    }

    /**
     * The model is checked against the value formatter first, then the price formatter, and falls
     * back to general number formatting.
     */
    private String formatValue(int value) {
        if (Functions.usesValueFormatter(stockVo)) {
            return ValueFormatter.formatCode(value);
        }
        if (Functions.usesPriceFormatter(this.stockVo)) {
            return PriceFormatter2.formatInt(value);
        }
        return Functions.formatNumber(value);
    }


    @Override
    protected final void drawContent(Canvas canvas) {
        getWidth();
        int h = getHeight();
        int top = getPaddingTop();
        getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int w = getWidth();

        int left = getPaddingLeft();
        if (left == 0) {
            left = 1;
        }
        canvas.save();
        boolean extended = hasExtendedPoints();
        if (extended) { // 科创
            int totalPoint = stockVo.getMinTotalPoint() + (extended ? stockVo.getKeChuangPoint() : 0);
            // The shaded region starts where the regular points end. Example: w = 400, left = 1,
            // 240 regular and 30 extra points gives 1 + 397*240/270 ≈ 353.9.
            float kechuangLeft = extended ?
                    left + (w - 2 - left) * 1.0f * stockVo.getMinTotalPoint() / totalPoint
                    :
                    getWidth();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(kechuangBgColor);
            canvas.drawRect(kechuangLeft, 0, getWidth(), getHeight(), paint);
        }
        this.paint.setColor(bgColor);
        this.paint.setStyle(Paint.Style.STROKE);
        float w_line = paint.getStrokeWidth();
        // Border lines use a 1 dip stroke; the previous width is restored at the end.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        int lineRight = w - right;
        canvas.drawLine(left, (float) top, (float) lineRight, (float)
                top, paint);
        canvas.drawLine(left, (float) (h - bottom), (float) lineRight, (float) (h - bottom),
                paint);
        // 中间的点状横线
        int midY = top + (h - top - bottom) / 2;
        // Draws 1 px dashes every 6 px from left + 6 up to the right edge; the loop advances left
        // itself, so left is no longer the padding afterwards.
        while (true) {
            left += 6;
            if (left >= lineRight) {
                break;
            }
            canvas.drawLine((float) left, (float) midY, (float) (left + 1), (float) midY, paint);
        }
        paint.setStrokeWidth(w_line);
        canvas.restore();
    }

    /**
     * Rebuilds the DDX rows from the model's cumulative series; point 0's change is its own value.
     * Example: ddx [5, 8, 6] gives rows [5,5], [8,3], [6,-2], so max 5 and min -2. chartContainer
     * must already be set, as it is used without a check.
     */
    public final void updateDdx() {
        this.ddxMax = Integer.MIN_VALUE;
        this.ddxMin = Integer.MAX_VALUE;
        this.stockVo = chartContainer.getDataModel();
        if (this.stockVo != null) {
            // The array is sized from getMinTotalPoint() and reused on later updates while it is large enough.
            if (this.ddxValues == null || this.ddxValues.length < this.stockVo.getMinTotalPoint()) {
                this.ddxValues = new int[this.stockVo.getMinTotalPoint()][2];
            }
            int[] ddx = this.stockVo.getMinDDX();
            // With no minute data, the loop is skipped and the max and min stay at their
            // MIN_VALUE and MAX_VALUE sentinels.
            if (this.stockVo.getMinLength() > 0) {
                for (int i = 0; i < this.stockVo.getMinLength(); ++i) {
                    if (i == 0) {
                        this.ddxValues[i][0] = ddx[i];
                        this.ddxValues[i][1] = ddx[i];
                    } else {
                        this.ddxValues[i][0] = ddx[i];
                        this.ddxValues[i][1] = ddx[i] - ddx[i - 1];
                    }
                    if (this.ddxValues[i][1] > this.ddxMax) {
                        this.ddxMax = this.ddxValues[i][1];
                    }
                    if (this.ddxValues[i][1] < this.ddxMin) {
                        this.ddxMin = this.ddxValues[i][1];
                    }
                }
            }
        }
        // Other modes keep the new values cached without redrawing.
        if (mode == IndexMode.DDX) {
            postInvalidate();
        }
    }

    /**
     * Caches the model's array and its range over the loaded points. When the array is null, max
     * and min keep their sentinels.
     */
    public final void updateDealChaLiang() {
        this.dealMax = Integer.MIN_VALUE;
        this.dealMin = Integer.MAX_VALUE;
        this.stockVo = chartContainer.getDataModel();
        if (this.stockVo != null) {
            this.dealChaLiang = this.stockVo.getMinDealChaLiang();
            for (int i = 0; this.dealChaLiang != null && i < this.stockVo.getMinLength() && i < this.dealChaLiang.length; ++i) {
                this.dealMax = Math.max(this.dealMax, this.dealChaLiang[i]);
                this.dealMin = Math.min(this.dealMin, this.dealChaLiang[i]);
            }
        }
        if (mode == IndexMode.DEAL_CHALIANG) {
            postInvalidate();
        }
    }

    /**
     * Shared by reference with the detail view through notifyDetailView, so both views read the
     * same array.
     */
    int[][] bsVolValues;

    /**
     * Hands the current buy/sell array to the detail view and asks it to redraw; it does nothing
     * when no container or detail view is attached.
     */
    final void notifyDetailView() {
        MinChartDetailSwitchView detail = null;
        if (chartContainer != null) {
            detail = chartContainer.getDetailSwitchView();
        }
        if (detail != null) {
            detail.bsVolValues = bsVolValues;
            detail.postInvalidate();
        }
    }

    /**
     * Scans both columns into one range. bsVolValues must have at least getMinLength rows. The
     * detail view is notified in every mode, unlike the redraw of this view.
     */
    public final void updateBsVol() {
        this.bsVolMax = Integer.MIN_VALUE;
        this.bsVolMin = Integer.MAX_VALUE;
        this.stockVo = chartContainer.getDataModel();
        if (this.stockVo != null) {
            this.bsVolValues = this.stockVo.getMinBSVol();
            for (int i = 0; i < this.stockVo.getMinLength(); ++i) {
                this.bsVolMax = Math.max(this.bsVolMax, bsVolValues[i][0]);
                this.bsVolMax = Math.max(this.bsVolMax, bsVolValues[i][1]);
                this.bsVolMin = Math.min(this.bsVolMin, bsVolValues[i][0]);
                this.bsVolMin = Math.min(this.bsVolMin, bsVolValues[i][1]);
            }
        }
        if (this.mode == IndexMode.BS_VOLUM) {
            postInvalidate();
        }
        this.notifyDetailView();
    }

    /**
     * Derives per-point volume: point 0 takes minData[0][3], and later points take differences of
     * the cumulative list cast to int. Example: list [100, 250, 400] gives 150 and 150 for points
     * 1 and 2. The arrays are reallocated only when minData's length changes.
     */
    public final void updateVolume() {
        if (this.chartContainer != null) {
            this.stockVo = this.chartContainer.getDataModel();
            if (this.stockVo != null) {
                int[][] minData = this.stockVo.getMinData();
                if (minData != null) {
                    this.maxMinuteVolume = Integer.MIN_VALUE;
                    long[] volume_list = this.stockVo.getMinTradeVolum();
                    if (this.minuteCloses == null || this.minuteCloses.length != minData.length) {
                        this.minuteCloses = new int[minData.length];
                        this.minuteVolumes = new int[minData.length];
                    }
                    for (int i = 0; i < this.stockVo.getMinLength(); ++i) {
                        this.minuteCloses[i] = minData[i][1];
                        if (i == 0) {
                            this.minuteVolumes[i] = minData[i][3];
                        } else {
                            this.minuteVolumes[i] = (int) (volume_list[i] - volume_list[i - 1]);
                        }
                        if (this.minuteVolumes[i] > this.maxMinuteVolume) {
                            this.maxMinuteVolume = this.minuteVolumes[i];
                        }
                    }
                }
            }
            // Redraws in every mode whenever a container is attached, even if the model or its
            // minute data is missing.
            postInvalidate();
        }
    }

    @Override
    public void onClick(View v) {
        // Only portrait (Configuration.ORIENTATION_PORTRAIT, value 1) cycles the mode.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != 1) {
            return;
        }
        if (chartContainer != null) {
            stockVo = chartContainer.getDataModel();
        }
        AppDatabase database = AppDatabase.getInstance();
        // Market indices cycle DDX → ZJLX (or BS_VOLUM while the feature is off), BS_VOLUM → DDX,
        // and ZJLX → BS_VOLUM. Any other mode, such as DEAL_CHALIANG, is left unchanged.
        if (stockVo != null && Functions.isMarketIndex(stockVo.getCode())) {
            if (mode == IndexMode.DDX) {
                if (AppSettings.getInstance().isZjlxEnabled()) {
                    mode = IndexMode.ZJLX;
                    database.saveInt("MinuteDPIndex", 4);
                } else {
                    if (stockVo != null) {
                        Functions.recordUserAction(stockVo.getCode(), 1157);
                    }
                    mode = IndexMode.BS_VOLUM;
                    database.saveInt("MinuteDPIndex", 2);
                }
            } else if (mode == IndexMode.BS_VOLUM) {
                if (stockVo != null) {
                    Functions.recordUserAction(stockVo.getCode(), 1158);
                }
                mode = IndexMode.DDX;
                database.saveInt("MinuteDPIndex", 1);
            } else if (mode == IndexMode.ZJLX) {
                if (stockVo != null) {
                    Functions.recordUserAction(stockVo.getCode(), 1157);
                }
                mode = IndexMode.BS_VOLUM;
                database.saveInt("MinuteDPIndex", 2);
            }
        } else if ((stockVo == null || !stockVo.getCode().equals("SZ399006"))) {
            if (mode == IndexMode.DEAL_CHALIANG) {
                if (stockVo != null) {
                    Functions.recordUserAction(stockVo.getCode(), 1158);
                }
                mode = IndexMode.DDX;
                database.saveInt("MinuteIndex", 1);
            } else if (mode == IndexMode.DDX) {
                if (stockVo != null) {
                    Functions.recordUserAction(stockVo.getCode(), 1157);
                }
                mode = IndexMode.BS_VOLUM;
                database.saveInt("MinuteIndex", 2);
            } else if (mode == IndexMode.BS_VOLUM) {
                if (stockVo != null && Functions.isZjlxUnsupportedType(stockVo.getType())) {
                    mode = IndexMode.DEAL_CHALIANG;
                    database.saveInt("MinuteIndex", 0);
                } else if (AppSettings.getInstance().isZjlxEnabled()) {
                    mode = IndexMode.ZJLX;
                    database.saveInt("MinuteIndex", 4);
                } else {
                    mode = IndexMode.DEAL_CHALIANG;
                    database.saveInt("MinuteIndex", 0);
                }
            } else if (mode == IndexMode.ZJLX) {
                mode = IndexMode.DEAL_CHALIANG;
                database.saveInt("MinuteIndex", 0);
            }
        }
        // The redraw is posted even when no branch changed the mode.
        database.releaseResources();
        postInvalidate();
    }

    /**
     * Sets the mode unconditionally and saves its code under the key for the current stock kind.
     * DEAL_CHALIANG for a market index and DEAL_VOL for any stock are applied but not saved.
     */
    public void setMode(IndexMode mode) {
        this.mode = mode;
        AppDatabase database = AppDatabase.getInstance();
        if (chartContainer != null) {
            stockVo = chartContainer.getDataModel();
        }
        if (stockVo != null && Functions.isMarketIndex(stockVo.getCode())) {
            if (mode == IndexMode.DDX) {
                database.saveInt("MinuteDPIndex", 1);
            } else if (mode == IndexMode.BS_VOLUM) {
                database.saveInt("MinuteDPIndex", 2);
            } else if (mode == IndexMode.ZJLX) {
                database.saveInt("MinuteDPIndex", 4);
            }
        } else {
            if (mode == IndexMode.DEAL_CHALIANG) {
                database.saveInt("MinuteIndex", 0);
            } else if (mode == IndexMode.DDX) {
                database.saveInt("MinuteIndex", 1);
            } else if (mode == IndexMode.BS_VOLUM) {
                database.saveInt("MinuteIndex", 2);
            } else if (mode == IndexMode.ZJLX) {
                database.saveInt("MinuteIndex", 4);
            }
        }
        database.releaseResources();
        postInvalidate();
    }

    public IndexMode getMode() {
        return mode;
    }
}
