/*
 * Draws a compact stock-detail strip. On the right is a button with the characters 盘 and 口 and an
 * up or down arrow. To its left are two or three columns of label/value pairs. Each onDraw pulls
 * the current StockVo from the StockChartContainer given to setHolder, and draws nothing until
 * both exist. It then picks one label array and fills the shared six-slot values array according
 * to the stock kind and screen mode, and lays out two label/value rows per column.
 * setDetailPopShow flips the arrow and setTheme sets the label and value colours; both, like
 * setDataModel, only schedule a redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockFieldFormatter;

import java.util.Arrays;

/**
 * 详情缩列图View
 *
 */
public class StockChartDetaisView extends View {
    /**
     * Source of the model read at draw time; while it is null, onDraw returns before drawing
     * anything.
     */
    private StockChartContainer holder;
    /**
     * Overwritten from the holder at the start of each onDraw.
     */
    StockVo dataModel;

    /** Paint */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Bounds */
    private Rect textBounds = new Rect();
    private int spare = 0;
    /** 标题颜色 */
    private int labelColor = Color.GRAY;
    /** 数值颜色 */
    private int valueColor;
    /** Bounds2 */
    private Rect measuredBounds = new Rect();

    /** 详情栏目 标签 */
    private String[] labels;
    /**
     * Six slots match the widest layout of three columns with two values each; only the first
     * valueNum entries are drawn.
     */
    private String[] values = new String[6];
    /**
     * Chooses the up arrow when true and the down arrow when false.
     */
    private boolean detailPopShown = false;
    private int tlineIncrement;

    private int tlineMinimum;
    private int edgeMargin;
    private Drawable buttonBackground;
    private Drawable upArrow;
    private Drawable downArrow ;
    private int subMenuFontWidth;
    private int priceWidth;
    /**
     * Halved in onDraw to form the row gap, so the larger LARGE-mode offset spreads rows further
     * apart.
     */
    int labelOffset;
    /**
     * Sets the button text size and, through onDraw, the arrow size and the button's width and
     * height.
     */
    int labelTextSize;
    private String[] minuteCtrlLabels;

    private int lineWidth;

    private String[] hotLabels;
    /** 大字版热股(放大) */
    private String[] hotLabelsLarge;
    private String[] plateLabels;
    private String[] fundLabels;
    private String[] indexLabels;
    /** 港股详情栏目标签 (普通版) */
    private String[] hkLabels;
    /** 港股详情栏目标签 (大字版，放大) */
    private String[] hkLabelsLarge;
    private String[] hkStockLabels;
    private String[] kechuangLabels;

    /**
     * X of the first column; it is also subtracted from the width before that width is divided
     * among the columns.
     */
    private int columnStartX;
    private int rowGap;
    private int smallGap;

    /**
     * Reset to subMenuFontWidth on every draw and then reduced by the fit loop.
     */
    private int fontSize;

    public StockChartDetaisView(Context context) {
        this(context, null);
    }

    public StockChartDetaisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockChartDetaisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = context.getResources();
        tlineIncrement = res.getDimensionPixelSize(R.dimen.tlineInc);
        tlineMinimum = res.getDimensionPixelSize(R.dimen.tlineMin);
        edgeMargin = res.getDimensionPixelOffset(R.dimen.dip10);

        buttonBackground = getResources().getDrawable(R.drawable.stockchart_detais_bt_bg);
        upArrow = getResources().getDrawable(R.drawable.stockchart_detail_up);
        downArrow = getResources().getDrawable(R.drawable.stockchart_detail_down);
        subMenuFontWidth = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        priceWidth = res.getDimensionPixelSize(R.dimen.tlinePrice);
        // Screen mode is read only here for these two sizes, so a later mode change does not
        // update them.
        if (AppConfig2.getInstance().screenMode == ScreenMode.LARGE) {
            labelOffset = res.getDimensionPixelOffset(R.dimen.dip55);
            labelTextSize = res.getDimensionPixelSize(R.dimen.font15);
        } else {
            labelOffset = res.getDimensionPixelOffset(R.dimen.dip8);
            labelTextSize = res.getDimensionPixelSize(R.dimen.font10);

        }
        minuteCtrlLabels = res.getStringArray(R.array.minutectrl_label);
        lineWidth = res.getDimensionPixelSize(R.dimen.dip1);

        hotLabels = res.getStringArray(R.array.stock_details_array_hot);
        hotLabelsLarge = res.getStringArray(R.array.stock_details_array_hot_large);
        plateLabels = res.getStringArray(R.array.minute_detail_array_plate);
        fundLabels = res.getStringArray(R.array.minute_detail_array_fund);
        indexLabels = res.getStringArray(R.array.minute_detail_array_index);
        labels = res.getStringArray(R.array.stock_details_array);
        hkLabels = res.getStringArray(R.array.stock_hk_details_array);
        hkLabelsLarge = res.getStringArray(R.array.stock_hk_details_array_large);
        hkStockLabels = res.getStringArray(R.array.stock_hk_stock_details_array);
        kechuangLabels = res.getStringArray(R.array.stock_chart_details_top_kechuang);

        columnStartX = res.getDimensionPixelSize(R.dimen.dip15);
        rowGap = res.getDimensionPixelSize(R.dimen.dip25);
        smallGap = res.getDimensionPixelSize(R.dimen.dip2);
        // Sets the starting colours from the current look; a later change of look needs another
        // setTheme call.
        setTheme(AppConfig2.getInstance().lookFace);
    }

    /**
     * 设置模型
     *
     * @param dataModel StockVo
     */
    public void setDataModel(StockVo dataModel) {
        // onDraw replaces this field with the holder's model, so what is drawn always comes from
        // the holder.
        this.dataModel = dataModel;
        postInvalidate();
    }

    /**
     * 设置详情显示
     *
     * @param isShow 是否显示
     */
    public void setDetailPopShow(boolean isShow) {
        // Redraws only when the flag actually changes.
        if (detailPopShown != isShow) {
            detailPopShown = isShow;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without the holder, or without its model, nothing is drawn, not even the button.
        if (holder == null) {
            return;
        }
        dataModel = holder.getDataModel();
        if (dataModel == null) {
            return;
        }

        final int width = getWidth();
        final int height = getHeight();

        // Example with labelTextSize 30 and smallGap 6: arrowSize is 24, buttonHide is 24*4/7 =
        // 13, buttonWidth is 60 and buttonHeight is 133. The button is centred vertically and ends
        // edgeMargin from the right edge.
        final int columnX = columnStartX;
        final int arrowSize = labelTextSize - smallGap;
        final int buttonHide = (labelTextSize - smallGap) * 4 / 7;
        final int buttonWidth = labelTextSize * 2;
        final int buttonHeight = buttonWidth * 2 + buttonHide;
        fontSize = subMenuFontWidth;

        buttonBackground.setBounds(width - edgeMargin - buttonWidth, (height - buttonHeight) / 2,
                width - edgeMargin, (height + buttonHeight) / 2);
        buttonBackground.draw(canvas);

        paint.setTextSize(labelTextSize);
        paint.setColor(0xFF3E6AC5);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The x is the button centre minus half the text size, so a glyph about labelTextSize wide
        // sits centred. The baselines put the top of 盘 half a text size below the button top, and
        // the top of 口 two text sizes below it.
        canvas.drawText("盘", width - edgeMargin - buttonWidth / 2 - labelTextSize / 2,
                (height - buttonHeight) / 2 + labelTextSize / 2 - paint.getFontMetrics().ascent,
                paint);
        canvas.drawText("口", width - edgeMargin - buttonWidth / 2 - labelTextSize / 2,
                (height - buttonHeight) / 2 + labelTextSize * 2 - paint.getFontMetrics().ascent,
                paint);

        // The arrow is centred horizontally with width arrowSize. It spans from 3.5 text sizes
        // below the button top to half a text size above the button bottom.
        if (!detailPopShown) {
            downArrow.setBounds(
                    width - edgeMargin - buttonWidth / 2 - arrowSize / 2,
                    (height - buttonHeight) / 2 + labelTextSize * 3 + labelTextSize / 2,
                    width - edgeMargin - buttonWidth / 2 + arrowSize / 2,
                    (height + buttonHeight - labelTextSize) / 2);
            downArrow.draw(canvas);
        } else {
            upArrow.setBounds(
                    width - edgeMargin - buttonWidth / 2 - arrowSize / 2,
                    (height - buttonHeight) / 2 + labelTextSize * 3 + labelTextSize / 2,
                    width - edgeMargin - buttonWidth / 2 + arrowSize / 2,
                    (height + buttonHeight - labelTextSize) / 2);
            upArrow.draw(canvas);
        }

        paint.setTypeface(Typeface.DEFAULT);
        // Starting at subMenuFontWidth, the size drops one pixel at a time until four rows of the
        // sample glyph height plus 2.5 gaps fit the view height. The size stops at 1, so a view
        // too short for any size still draws.
        final int gap = labelOffset / 2;
        paint.setTextSize(fontSize);
        paint.getTextBounds("最高", 0, 2, measuredBounds);
        // 缩小字号直到四行文字能放下
        int fontHeight = measuredBounds.height();
        while ((height - fontHeight * 4 - 5 * gap / 2) < 0 && fontSize > 1) {
            --fontSize;
            paint.setTextSize(fontSize);
            paint.getTextBounds("最高", 0, 2, measuredBounds);
            fontHeight = measuredBounds.height();
        }
        paint.setTextSize(fontSize);

        // Reset so that any slot a branch leaves unset, or sets only conditionally, shows "--".
        Arrays.fill(values, "--");
        // Only the index branch below replaces marketValue and flow with these summed values; the
        // hot-stock branches read getTotalMarketValue() directly.
        int oi = dataModel.getApi2206Data().sumValue;// 沪深总流值的数据

        String aoi = com.android.dazhihui.util.PriceFormatter.formatInt(dataModel.getApi2206Data().sumCirculationValue);// 沪深总流通值的数据
        String aoiOI = com.android.dazhihui.util.PriceFormatter.formatInt(oi);// 沪深总流值的数据
        String marketValue = dataModel.getTotalMarketValue();
        String flow = dataModel.getCirculationValue();

        if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {// 沪深指数

            // Strings of nine or more characters go through formatHundredMillion, so "123456789"
            // becomes "1.23万亿". Five to eight use formatTenThousand, with 亿 when getType() is
            // non-zero and 万亿 when it is zero. "0" shows "--", and anything shorter gets 万
            // appended.
            if (aoiOI == null)
                marketValue = "--";
            else if (aoiOI.length() >= 9)
                marketValue = formatHundredMillion(aoiOI) + "万亿";
            else if (aoiOI.length() >= 5) {
                if (dataModel.getType() != 0) {
                    marketValue = Functions.formatTenThousand(aoiOI) + "亿";
                } else {
                    marketValue = Functions.formatTenThousand(aoiOI) + "万亿";
                }
            } else if (aoiOI.equals("0")) {
                marketValue = "--";
            } else
                marketValue = aoiOI + "万";

            // Same cascade as for the market value, applied to the circulating value.
            if (aoi == null)
                flow = "--";
            else if (aoi.length() >= 9)
                flow = formatHundredMillion(aoi) + "万亿";
            else if (aoi.length() >= 5) {
                if (dataModel.getType() != 0) {
                    flow = Functions.formatTenThousand(aoi) + "亿";
                } else {
                    flow = Functions.formatTenThousand(aoi) + "万亿";
                }
            } else if (aoi.equals("0")) {
                flow = "--";
            } else
                flow = aoi + "万";

        }

        // Set by each branch to 4 (two columns) or 6 (three columns); it drives the column width
        // and whether the third column is drawn.
        int valueNum = 0;
        // Branches are tried in order and the first match wins. The order is plate index, other
        // index, fund (except types 10 and 42), then non-HuShen stock (except types 10 and 42).
        // After those come normal-mode hot stock or Kechuang, and finally large-mode hot stock.
        if (Functions.isPlateIndex(dataModel.getCode())) {// 沪深板块指数
            labels = plateLabels;
            values[0] = com.android.dazhihui.util.PriceFormatter.formatDecimal(dataModel.getmOp(),dataModel.getmDecimalLen());
            values[1] = com.android.dazhihui.util.PriceFormatter.formatDecimal(dataModel.getCp(),dataModel.getmDecimalLen());
            // The decodeAmount result is multiplied by 10000 before formatAmount shortens the
            // digit string into 万, 亿 or 万亿 form.
            values[2] = formatAmount(PriceFormatter.formatLong(PriceFormatter.decodeAmount(dataModel
                    .getmTotalAmount()) * 10000L));
            values[3] = formatAmount(PriceFormatter.formatLong(dataModel.getmVol()));
            valueNum = 4;
        } else if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {
            labels = indexLabels;
            values[0] = formatAmount(PriceFormatter.formatLong(10000L * PriceFormatter
                    .decodeAmount(dataModel.getmTotalAmount())));
            values[1] = formatAmount(PriceFormatter.formatLong(dataModel.getmVol()));
            values[2] = marketValue;
            values[3] = flow;
            valueNum = 4;
        } else if (Functions.isFund(dataModel.getType())
                && (dataModel.getType() != 10)
                && (dataModel.getType() != 42)) {
            labels = fundLabels;
            // The fund amount is shown as an integer with 万 appended, without going through
            // formatAmount.
            values[0] = PriceFormatter.formatInt(dataModel.getmTotalAmount()) + "万";
            values[1] = dataModel.getApi2994Data().hideProfit;
            values[2] = dataModel.getApi2994Data().premiumPrice + "%";
            values[3] = dataModel.getApi2994Data().priceLeverage;
            valueNum = 4;
        } else if (!(Functions.isHuShenStock(dataModel.getType(), dataModel
                .getMarketType()) || dataModel.getType() == 10 || dataModel
                .getType() == 42)) {
            // Normal mode shows six fields; the last is getmUp() minus getmDp(), formatted as a
            // percent against getCp().
            if (AppConfig2.getInstance().screenMode == ScreenMode.NORMAL) {
                labels = hkLabels;
                values[0] = PriceFormatter.formatDecimal(dataModel.getmUp(),dataModel.getmDecimalLen());
                values[1] = PriceFormatter.formatDecimal(dataModel.getmDp(),dataModel.getmDecimalLen());
                values[2] = PriceFormatter.formatDecimal(dataModel.getmOp(),dataModel.getmDecimalLen());
                values[3] = PriceFormatter.formatDecimal(dataModel.getCp(),dataModel.getmDecimalLen());
                values[4] = PriceFormatter.formatDecimal(dataModel.getmJj(),dataModel.getmDecimalLen());
                values[5] = PriceFormatter.formatPercent(dataModel.getmUp() - dataModel.getmDp(),dataModel.getCp());
                valueNum = 6;
            } else {
                // Large mode keeps only the first four fields, giving two columns.
                labels = hkLabelsLarge;
                values[0] = PriceFormatter.formatDecimal(dataModel.getmUp(),dataModel.getmDecimalLen());
                values[1] = PriceFormatter.formatDecimal(dataModel.getmDp(),dataModel.getmDecimalLen());
                values[2] = PriceFormatter.formatDecimal(dataModel.getmOp(),dataModel.getmDecimalLen());
                values[3] = PriceFormatter.formatDecimal(dataModel.getCp(),dataModel.getmDecimalLen());
                valueNum = 4;
            }
        } else if (!(AppConfig2.getInstance().screenMode == ScreenMode.LARGE)) {// 普通版热股和科创板
            if (!(Functions.isKechuangStatus(dataModel
                    .getStockExtendedStatus()) || dataModel.isKStock)) {// 非科创板
                labels = hotLabels;
                values[0] = PriceFormatter.formatDecimal(dataModel.getmUp(),dataModel.getmDecimalLen());
                values[1] = PriceFormatter.formatDecimal(dataModel.getmDp(),dataModel.getmDecimalLen());
                String vol = PriceFormatter.formatLong(dataModel.getmVol());
                // Volumes of five or more characters go through formatTenThousand with 万 appended;
                // shorter ones show unchanged.
                if (vol.length() >= 5) {
                    vol = Functions.formatTenThousand(vol) + "万";
                }
                values[2] = vol;
                values[3] = ("--");
                // Element 6 of the 2939 data is the batch volume. The ratio compares total volume
                // plus batch volume against batch volume, and stays "--" when that data is null.
                if (dataModel.getmData2939() != null) {
                    long batchVol = PriceFormatter.decodeLong(dataModel.getmData2939()[6]);// 批量成交量
                    values[3] = PriceFormatter
                            .formatRatio(dataModel.getmVol() + batchVol, PriceFormatter.decodeLong(dataModel.getmData2939()[6]));// 批量成交量
                }
                values[4] = dataModel.getTotalMarketValue();
                values[5] = PriceFormatter.formatDecimal(dataModel.getmLb(),2);
                valueNum = 6;
            } else {// 科创板
                labels = kechuangLabels;
                // Receives the model, the label array and the shared values array; this layout
                // always draws six slots.
                StockFieldFormatter.fillValues(dataModel, kechuangLabels, values);
                valueNum = 6;
            }
        } else { // 放大版热股
            // In this branch values[2] is only computed when 2939 data exists. Otherwise it shows
            // "--".
            labels = hotLabelsLarge;
            values[0] = PriceFormatter.formatDecimal(dataModel.getmUp(),dataModel.getmDecimalLen());
            values[1] = PriceFormatter.formatDecimal(dataModel.getmDp(),dataModel.getmDecimalLen());
            values[2] = ("--");
            // 批量数据不为空
            if (dataModel.getmData2939() != null) {
                long batchVol = PriceFormatter.decodeLong(dataModel.getmData2939()[6]);
                values[2] = PriceFormatter.formatRatio(dataModel.getmVol() + batchVol,PriceFormatter.decodeLong(dataModel.getmData2939()[6]));// 批量成交量
            }
            values[3] = dataModel.getTotalMarketValue();
            valueNum = 4;
        }

        // Runs on whichever label array the branches above selected, just before any label is
        // drawn.
        Functions.adjustLabels(labels, dataModel);
        // The free width, after both margins, the button and the start offset, is split evenly.
        // For example 720 − 2·30 − 60 − 45 = 555 gives 185 per column when valueNum is 6, or 277
        // when it is 4.
        final int columnWidth = (width - edgeMargin * 2 - buttonWidth - columnX) / (valueNum / 2);
        // Text is drawn at a fixed resource size, but the row steps below still use measuredBounds
        // from the fitted fontSize. So the fit loop sets the spacing, not the drawn size.
        if (AppConfig2.getInstance().screenMode == ScreenMode.LARGE) {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
        } else {
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_smallest));
        }
        paint.setColor(labelColor);
        final int halfGap = gap / 2;
        // 各列标题的基线
        final int labelTop = 0 + halfGap - (int) paint.getFontMetrics().ascent;
        // Each column draws label, value, label, value, stepping down by halfGap plus the measured
        // height each time. The first value sits one measured height below rowTop.
        final int rowTop = labelTop + halfGap;

        canvas.drawText(labels[0], columnX, labelTop, paint);
        int top = rowTop + measuredBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[0], columnX, top, paint);
        top += halfGap;
        top += measuredBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[1], columnX, top, paint);
        top += halfGap;
        top += measuredBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[1], columnX, top, paint);

        final int secondColumnX = columnX + columnWidth;

        paint.setColor(labelColor);
        canvas.drawText(labels[2], secondColumnX, labelTop, paint);
        top = rowTop + measuredBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[2], secondColumnX, top, paint);
        top += halfGap;
        top += measuredBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[3], secondColumnX, top, paint);
        top += halfGap;
        top += measuredBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[3], secondColumnX, top, paint);

        // Two-column layouts stop here; labels[4] and labels[5] are read only for six-value
        // layouts.
        if (valueNum == 4) {
            return;
        }

        final int thirdColumnX = secondColumnX + columnWidth;

        paint.setColor(labelColor);
        canvas.drawText(labels[4], thirdColumnX, labelTop, paint);

        top = rowTop + measuredBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[4], thirdColumnX, top, paint);
        top += halfGap;
        top += measuredBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[5], thirdColumnX, top, paint);
        top += halfGap;
        top += measuredBounds.height();
        paint.setColor(valueColor);
        canvas.drawText(values[5], thirdColumnX, top, paint);
    }

    /**
     * Shortens a digit string by cutting trailing digits and keeping truncated decimals. Examples:
     * 6 digits "123456" gives "12.34万", 7 "1234567" gives "123.4万", 8 gives whole 万, 9 "123456789"
     * gives "1.23亿". Eleven digits give one decimal in 亿, 12 give whole 亿, and 13 or 14 give two
     * decimals in 万亿. Strings shorter than 5, of 10 characters, or longer than 14 come back
     * unchanged.
     */
    private static String formatAmount(String amount) {
        final int length = amount.length();
        StringBuffer amo = new StringBuffer(amount);
        if (length >= 5 && length < 7) {
            amo.delete(length - 4, length);
            int n = amo.length();
            return amo.append(".").append(amount.substring(n, n + 2)).toString() + "万";
        } else if (length >= 7 && length < 8) {
            amo.delete(length - 4, length);
            int n = amo.length();
            return amo.append(".").append(amount.substring(n, n + 1)).toString() + "万";
        } else if (length >= 8 && length < 9) {
            amo.delete(length - 4, length);
            int n = amo.length();
            return amo.toString() + "万";
        } else if (length >= 9 && length < 11) {
            amo.delete(length - 8, length);
            int n = amo.length();
            return amo.append(".").append(amount.substring(n, n + 2)).toString() + "亿";
        } else if (length >= 11 && length < 12) {
            amo.delete(length - 8, length);
            int n = amo.length();
            return amo.append(".").append(amount.substring(n, n + 1)).toString() + "亿";
        } else if (length >= 12 && length < 13) {
            amo.delete(length - 8, length);
            return amo.toString() + "亿";
        } else if (length >= 13 && length < 15) {
            amo.delete(length - 12, length);
            int n = amo.length();
            return amo.append(".").append(amount.substring(n, n + 2)).toString() + "万亿";
        } else {
            return amount;
        }

    }

    /**
     * onDraw reads its model from this holder, so it must be set before anything is drawn.
     */
    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    /**
     * Drops the last eight digits and appends two truncated decimals, e.g. "123456789" gives
     * "1.23". Callers pass only strings of nine or more characters and add the unit themselves.
     */
    private static String formatHundredMillion(String pc) {
        final int length = pc.length();
        StringBuffer amo = new StringBuffer(pc);
        amo.delete(length - 8, length);
        int n = amo.length();
        return amo.append(".").append(pc.substring(n, n + 2)).toString();
    }

    /**
     * LookFace.BLACK selects values 0xFFC0C0C0 with labels 0xFF82878F. Every other look uses
     * values 0xFF222222 with labels 0xFF666666. A redraw is posted in either case.
     */
    public final void setTheme(final LookFace theme) {
        if (theme == LookFace.BLACK) {
            valueColor = 0xFFC0C0C0;
            labelColor = 0xFF82878F;
        } else {
            valueColor = 0xFF222222;
            labelColor = 0xFF666666;
        }
        this.postInvalidate();
    }
}
