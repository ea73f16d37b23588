/*
 * Draws the cursor overlay for the five-day chart: a vertical line at the selected minute, a
 * horizontal line at that minute's price, and a boxed date-time label along the bottom. On each
 * draw it pulls the data model, screenPage, screenIndex and the price view's min/max from the
 * container, so setHolder must be called before the first draw. The label's vertical placement
 * uses the height recorded in onSizeChanged. Colours and stroke width come from applyTheme, which
 * also requests a redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;

public class FiveDayMoveLineView extends View {
    private int fontSize;
    private FiveDayChartContainer container;
    private int textColor;
    private int lineColor;
    private int borderColor;
    private int fillColor;
    private StockVo dataModel;
    private int viewWidth;
    private int viewHeight;
    private StockVo.FiveDayData fiveDayData;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private Paint paint = new Paint(1);
    private float strokeWidth;

    public FiveDayMoveLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FiveDayMoveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FiveDayMoveLineView(Context context) {
        super(context);
        initView();
    }

    public final void applyTheme(LookFace theme) {
        if (theme == LookFace.BLACK) {
            this.lineColor = -2628628;
            this.textColor = -4932146;
            this.borderColor = -10130578;
            this.fillColor = -14143429;
            this.strokeWidth = 1.8f;
        } else {
            this.lineColor = -12686651;
            this.textColor = -14540254;
            this.borderColor = -6710887;
            this.fillColor = -2368549;
            this.strokeWidth = 2.1f;
        }
        postInvalidate();
    }

    private void initView() {
        this.fontSize = getResources().getDimensionPixelSize(R.dimen.font11);
        AppConfig2 backupVar = AppConfig2.getInstance();
        applyTheme(backupVar.lookFace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.dataModel = this.container.getDataModel();
        if (this.dataModel != null) {
            int screenPage = this.container.getScreenPage();
            int index = this.container.getScreenIndex();
            // screenPage is used without a bounds check, so it must index an existing day entry.
            this.fiveDayData = this.dataModel.getFiveDayDatas()[screenPage];
            if (this.fiveDayData != null && this.fiveDayData.mMinData != null) {
                int len = this.fiveDayData.mMinData.length;
                // The range check runs before the mMinData[index] check, so an index of -1 or past
                // the end is skipped here.
                if (len != 0 && index >= 0 && index < len && this.fiveDayData.mMinData[index] != null) {
                    canvas.save();
                    int viewWidth = getWidth();
                    int marginLeft = getPaddingLeft();
                    int marginRight = getPaddingRight();
                    if (marginLeft < 2) {
                        marginLeft = 2;
                    }
                    // Splits the padded width into five day columns. For example, a width of 1002
                    // with the minimum left padding of 2 and no right padding gives 200 px per
                    // day.
                    int wPerPage = (viewWidth - marginLeft - getPaddingRight()) / 5;
                    int maxPrice = this.container.getMinChartTreadPriceMaxValue();
                    int minPrice = this.container.getMinChartTreadPriceMinValue();
                    int curPrice = this.fiveDayData.mMinData[index][1];
                    // The column start plus the fraction index/len of the column width less 2.
                    // Note that len is the row array length, not minLen. For example, page 1 with
                    // index 120 of 240 gives 200 + 2 + 198 × 0.5 = 301.
                    float xPos = screenPage * wPerPage + marginLeft + (wPerPage - 2) * 1.0f * index / len;
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(this.lineColor);
                    this.paint.setStrokeWidth(this.strokeWidth);
                    // Stops fontSize + 10 px above the bottom padding, leaving room for the time
                    // label.
                    canvas.drawLine(xPos, (float) getPaddingTop(), xPos, (float) ((this.viewHeight - getPaddingBottom()) - this.fontSize) - 10.0f, this.paint);
                    int h = this.container.getTreadPriceView().getHeight();
                    int price = curPrice - minPrice;
                    if (price < 0) {
                        price = 0;
                    }
                    // Maps the price into the price view's height, with prices below the minimum
                    // clamped to the bottom. For example, h = 202, min 1000, max 1100 and price
                    // 1050 give 202 - 200 × 50 / 100 = 102, then 100 after the 2 px shift.
                    float yPos = h - ((((h - 2) * price) * 1.0f) / ((float) (maxPrice - minPrice)));
                    yPos -= 2.0f;
                    // The negated test also catches NaN, which float division gives when max
                    // equals min and the price offset is 0. Negative values and negative infinity
                    // clamp to 0 too.
                    if (!(yPos > 0.0f)) {
                        yPos = 0.0f;
                    }
                    // The y position is valid in this view's coordinates because the container
                    // offsets the overlay by the same header height that sits above the price
                    // view.
                    canvas.drawLine((float) marginLeft, yPos, (float) viewWidth, yPos, this.paint);
                    this.paint.setTextSize((float) this.fontSize);
                    this.paint.setStyle(Paint.Style.STROKE);
                    String text = PriceFormatter.formatDate(this.fiveDayData.dateTime) + " " + PriceFormatter.formatTime(this.fiveDayData.mMinData[index][0]);
                    int halfTextWidth = DrawUtils.measureTextWidthWithSize(text, this.fontSize) / 2;
                    float halfWidth = halfTextWidth;
                    // keep the time label inside the view horizontally
                    if (xPos - halfWidth - 5.0f < 0.0f) {
                        // After this adjustment the box's left edge lands exactly at 0. For
                        // example, a text width of 80 gives half 40, xPos 45 and a box from 0 to
                        // 90. halfWidth keeps the unpadded half, so the box width does not change.
                        halfTextWidth += 5;
                        xPos = halfTextWidth;
                    } else if (xPos + halfWidth + 5.0f > getWidth() - marginRight) {
                        int rightEdge = getWidth() - marginRight;
                        halfTextWidth += 5;
                        xPos = rightEdge - halfTextWidth;
                    }
                    // The box spans from fontSize plus the font's bottom metric above the bottom
                    // padding, down to the bottom padding.
                    RectF rf = new RectF(xPos - halfWidth - 5.0f,
                            ((((float) this.viewHeight) - ((float) getPaddingBottom())) - ((float) this.fontSize)) - this.paint.getFontMetrics().bottom,
                            halfWidth + xPos + 5.0f,
                            ((float) this.viewHeight) - ((float) getPaddingBottom()));
                    // Fills the box first and then strokes the border over it, so the border stays
                    // visible.
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(this.fillColor);
                    canvas.drawRect(rf, this.paint);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setColor(this.borderColor);
                    canvas.drawRect(rf, this.paint);
                    this.paint.setColor(this.textColor);
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setTextAlign(Paint.Align.CENTER);
                    // The baseline is placed so the text's ascent starts at the top of the box.
                    canvas.drawText(text, xPos,
                            (((((float) this.viewHeight) - ((float) getPaddingBottom())) - ((float) this.fontSize)) - this.paint.getFontMetrics().ascent) - this.paint.getFontMetrics().bottom,
                            this.paint);
                    canvas.restore();
                }
            }
        }
    }

    public void setHolder(FiveDayChartContainer container) {
        this.container = container;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the height used for the vertical line and the label box in onDraw.
        this.viewWidth = w;
        this.viewHeight = h;
    }
}
