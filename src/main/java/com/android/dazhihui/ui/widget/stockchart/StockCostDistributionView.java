/*
 * Draws a horizontal bar chart of volume per price level for the stock held by the chart
 * container, placed beside either the minute chart or the K-line chart. onDraw looks up the
 * distribution item for the time under the container's current screen index. It maps each price
 * level to a height between the container's lowest and highest shown prices, and draws a bar whose
 * length is that level's volume relative to the largest volume, overlaid by a bar for its bigVol.
 * In K-line mode it also draws a title row with a link text and arrow, and a touch inside that row
 * opens a browser screen; when there are no items it draws a wrapped tip message instead. Nothing
 * is drawn until setContainer has been called, and setTitleHeight, applyTheme and onSizeChanged
 * supply the row height, colors and size the drawing relies on.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

public class StockCostDistributionView extends View {
    private LookFace lookFace;
    private Context context;
    private int backgroundColor;
    private int bigVolColor;
    private int barColor;
    private int highlightColor;
    private int lineColor;
    private int messageColor;
    private int textColor;
    /**
     * Stroke width in pixels for the volume bars, chosen in init from screen width and theme; it
     * stays 0 when the screen width is 0.
     */
    private float strokeScale;
    private Bitmap rightArrowBitmap;
    /**
     * viewWidth and viewHeight are set only in onSizeChanged; bar lengths and the border use them,
     * while vertical placement uses getHeight().
     */
    private int viewWidth;
    private int viewHeight;
    private Paint linePaint = new Paint();
    private Paint textPaint = new Paint();
    private int titleTextSize = 30;
    private int textSize = 30;
    private int smallTextSize = 26;
    private int iconSize;
    private int iconGap;
    /**
     * Height of the top row in K-line mode; touches with y strictly between 0 and this value open
     * the report page, so a value of 0 disables that.
     */
    int titleHeight;
    /**
     * Remembered from the down event, so the move and up events of the same gesture are consumed
     * as well.
     */
    private boolean titleTouched = false;
    String tipTitle = "提示";
    String noAdjText = "暂不支持后复权";
    String noDataText = "当前时间暂无历史筹码数据";
    /**
     * Rebuilt on every K-line onDraw that has no price items; null means no message is drawn.
     */
    String[] messageLines;
    int messageMargin = 20;
    int horizontalPadding = 20;
    String reportLinkText = "查看筹码报告";
    StockChartContainer.ChartTab chartType;
    /**
     * Vertical offset applied to K-line bars and taken off the drawable height, so the top level
     * stays clear of the title line.
     */
    int barGap;
    int textMargin;
    StockChartContainer chartContainer;

    public StockCostDistributionView(Context context) {
        super(context);
        init(context);
    }

    public StockCostDistributionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StockCostDistributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Stroke thresholds by screen width: at least 1080 gives 3.0; at least 720 gives 2.6, or
        // 2.2 for a non-white theme; any other non-zero width gives 1.7, or 1.55 for a non-white
        // theme.
        if (AppConfig2.getInstance().screenWidth >= 1080) {
            this.strokeScale = 3.0f;
        } else if (AppConfig2.getInstance().screenWidth >= 720) {
            this.strokeScale = 2.6f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.strokeScale = 2.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth != 0) {
            this.strokeScale = 1.7f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.strokeScale = 1.55f;
            }
        }
        this.iconGap = getResources().getDimensionPixelOffset(R.dimen.dip4);
        this.iconSize = getResources().getDimensionPixelOffset(R.dimen.dip7);
        this.textMargin = getResources().getDimensionPixelOffset(R.dimen.dip14);
        this.titleTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        this.textSize = getResources().getDimensionPixelSize(R.dimen.font12);
        this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.font11);
        this.linePaint.setStrokeWidth(this.strokeScale);
        this.linePaint.setStyle(Paint.Style.FILL);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(getResources().getColor(R.color.yellow));
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setAntiAlias(true);
        // Sets the colors and the arrow bitmap before the first draw; the bar paint's color set
        // just above is overwritten in onDraw before each use.
        applyTheme(AppConfig2.getInstance().lookFace);
        this.barGap = getResources().getDimensionPixelSize(R.dimen.dip5);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 255 strips the pointer index, so this matches only the down action; later
        // events of the gesture keep the flag set here.
        if ((event.getAction() & 255) == 0) {
            if (event.getY() <= 0.0f || event.getY() >= this.titleHeight) {
                this.titleTouched = false;
            } else {
                this.titleTouched = true;
                // Any failure reaching the holder's activity is swallowed, so the touch is still
                // consumed but nothing opens.
                try {
                    Intent intent = new Intent(this.chartContainer.getHolder().getActivity(), BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("nexturl", UrlConstants.ZLCMZZ_URL);
                    intent.putExtras(bundle);
                    this.chartContainer.getHolder().getActivity().startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
        if (this.titleTouched) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a container, a holder or a stock, the view draws only its background.
        if (this.chartContainer == null || this.chartContainer.getHolder() == null) {
            return;
        }
        StockVo stockVo = this.chartContainer.getHolder().stockVo;
        if (stockVo == null) {
            return;
        }
        StockVo.Api3010Item api3010Item = null;
        int maxShowPrice = 0;
        int minShowPrice = 0;
        ArrayList<StockVo.Api3010PriceItem> priceList = null;
        // An out-of-range screen index, such as -1 when nothing is selected, falls back to the
        // last minute; column 0 of each row is the time used to find the distribution item.
        if (this.chartType == StockChartContainer.ChartTab.MIN_CHART) {
            int selectedIndex = this.chartContainer.getMinChartContainer().getScreenIndex();
            int[][] minData = stockVo.getMinData();
            if (minData != null) {
                if (selectedIndex < 0 || selectedIndex > stockVo.getMinLength() - 1) {
                    selectedIndex = stockVo.getMinLength() - 1;
                }
                int time = minData[selectedIndex][0];
                api3010Item = stockVo.getMinChart3010Item(time);
                if (api3010Item != null) {
                    priceList = api3010Item.priceList;
                }
            }
            // The show range is read even when there is no minute data, so the scaling below
            // matches the minute chart's vertical axis.
            maxShowPrice = stockVo.getMinChartMaxShowPrice();
            minShowPrice = stockVo.getMinChartMinShowPrice();
        } else if (this.chartType == StockChartContainer.ChartTab.KLINE_CHART) {
            // The K-line screen index counts from the visible window, so the offset is added to
            // reach the data row; -1 means nothing is selected and picks the newest row, and only
            // the upper end is clamped.
            int selectedIndex = this.chartContainer.getKChartContainer().getScreenIndex();
            int pos = stockVo.getKLineOffset();
            int[][] kData = stockVo.getKData();
            if (kData != null) {
                int dataIndex = kData.length - 1;
                if (selectedIndex != -1) {
                    dataIndex = selectedIndex + pos;
                }
                if (dataIndex > kData.length - 1) {
                    dataIndex = kData.length - 1;
                }
                int time = kData[dataIndex][0];
                api3010Item = stockVo.getKChart3010Item(time);
                if (api3010Item != null) {
                    priceList = api3010Item.priceList;
                }
            }
            maxShowPrice = stockVo.getKChartMaxShowPrice();
            minShowPrice = stockVo.getKChartMinShowPrice();
            this.textPaint.setColor(this.textColor);
            this.textPaint.setTextSize(this.titleTextSize);
            Paint.FontMetrics fm = this.textPaint.getFontMetrics();
            if (getResources().getConfiguration().orientation == 1) {
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                Rect rect = new Rect();
                int x = getWidth() / 2;
                // Puts the baseline so the text is centred vertically in the title row:
                // titleHeight 60, top -30 and bottom 8 give 30 + 15 - 4 = 41.
                int y = (int) (((this.titleHeight / 2) - (fm.top / 2.0f)) - (fm.bottom / 2.0f));
                // In portrait the text is centred but shifted left by half the icon gap, so that
                // text and arrow together sit near the middle.
                canvas.drawText(this.reportLinkText, x - (this.iconGap / 2), y, this.textPaint);
                this.textPaint.getTextBounds(this.reportLinkText, 0, this.reportLinkText.length(), rect);
                int linkWidth = rect.width();
                // The arrow starts one icon gap past the right edge of the centred text and is
                // iconGap wide and iconSize tall, centred on the title row.
                Rect iconRect = new Rect((getWidth() / 2) + ((linkWidth - this.iconGap) / 2) + this.iconGap, (this.titleHeight / 2) - (this.iconSize / 2), (getWidth() / 2) + ((linkWidth + this.iconGap) / 2) + this.iconGap, (this.titleHeight / 2) + (this.iconSize / 2));
                canvas.drawBitmap(this.rightArrowBitmap, (Rect) null, iconRect, this.textPaint);
            } else {
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                Rect rect = new Rect();
                // In landscape the link starts at a fixed 15 pixels from the left, with the arrow
                // one icon gap after the measured text width.
                int x = 15;
                int y = (int) (((this.titleHeight / 2) - (fm.top / 2.0f)) - (fm.bottom / 2.0f));
                canvas.drawText(this.reportLinkText, x, y, this.textPaint);
                this.textPaint.getTextBounds(this.reportLinkText, 0, this.reportLinkText.length(), rect);
                int linkWidth = rect.width();
                Rect iconRect = new Rect(iconGap + x + linkWidth, (titleHeight / 2) - (iconSize / 2), x + linkWidth + iconGap + iconGap, (titleHeight / 2) + (iconSize / 2));
                canvas.drawBitmap(rightArrowBitmap, (Rect) null, iconRect, textPaint);
            }
            this.linePaint.setStyle(Paint.Style.FILL);
            this.linePaint.setStrokeWidth(1.0f);
            this.linePaint.setColor(this.lineColor);
            // Separator between the title row and the bars.
            canvas.drawLine(0.0f, this.titleHeight, getWidth(), this.titleHeight, this.linePaint);
        }
        if (priceList != null && priceList.size() != 0) {
            int tmpHighCost;
            // The average cost is scaled by 10^delen into the same integer price units as the
            // items, so the matching price level can be highlighted; rounded, as a float text such
            // as 9.98 scales to 997.99... An unparseable value gives 0, which disables the highlight.
            if (api3010Item != null) {
                try {
                    // Scaling by 10 to the power delen turns the text cost into the integer price
                    // units of the items, so 9.98 with delen 2 becomes 998.
                    tmpHighCost = (int) Math.round(Float.parseFloat(api3010Item.averageCost) * Math.pow(10.0d, api3010Item.delen));
                } catch (Exception e) {
                    tmpHighCost = 0;
                }
            } else {
                tmpHighCost = 0;
            }
            // Price range that the view height spans; every level is placed as a fraction of it.
            int priceDelta = maxShowPrice - minShowPrice;
            // Largest volume among the items; that level gets a full-width bar and all other bars
            // scale against it.
            long volMax = Long.MIN_VALUE;
            for (StockVo.Api3010PriceItem item : priceList) {
                if (item.vol > volMax) {
                    volMax = item.vol;
                }
            }
            this.linePaint.setStyle(Paint.Style.STROKE);
            this.linePaint.setStrokeWidth(1.0f);
            this.linePaint.setColor(this.lineColor);
            // Outline drawn inside the view's bounds before the bars; the stroke width is then
            // restored for the bars.
            canvas.drawRect(1.0f, 1.0f, this.viewWidth, this.viewHeight - 1, this.linePaint);
            this.linePaint.setStrokeWidth(this.strokeScale);
            if (this.chartType == StockChartContainer.ChartTab.KLINE_CHART) {
                for (StockVo.Api3010PriceItem item : priceList) {
                    // Levels above the highest shown price are skipped, and levels below the
                    // lowest are clamped to the bottom edge.
                    if (item.price <= maxShowPrice) {
                        int relativePrice = item.price - minShowPrice;
                        // Maps the price into the height left after the title row and bar gap:
                        // height 300, title 60, gap 10 leaves 230; with a range of 1000 to 1100,
                        // price 1050 gives y = 300 - 50 * 230 / 100 = 185 and a line at 177.
                        float y = getHeight() - ((((relativePrice >= 0 ? relativePrice : 0) * ((getHeight() - this.titleHeight) - this.barGap)) * 1.0f) / priceDelta);
                        float lineY = 0.0f;
                        if ((y - this.barGap) + 2.0f > 0.0f) {
                            lineY = (y - this.barGap) + 2.0f;
                        }
                        // Each bar is the view width times vol over the largest vol; the bigVol
                        // bar is drawn afterwards on the same line in its own color, covering the
                        // start of the volume bar.
                        float volPercent = (item.vol * 1.0f) / volMax;
                        float volX = this.viewWidth * volPercent;
                        float bigVolPercent = (item.bigVol * 1.0f) / volMax;
                        float bigVolX = this.viewWidth * bigVolPercent;
                        // Only the level whose price equals the scaled average cost gets the
                        // highlight color; a cost of 0 turns the highlight off.
                        if (tmpHighCost == 0 || item.price != tmpHighCost) {
                            this.linePaint.setColor(this.barColor);
                        } else {
                            this.linePaint.setColor(this.highlightColor);
                        }
                        canvas.drawLine(0.0f, lineY, volX, lineY, this.linePaint);
                        this.linePaint.setColor(this.bigVolColor);
                        canvas.drawLine(0.0f, lineY, bigVolX, lineY, this.linePaint);
                    }
                }
                // In K-line mode drawing stops after the bars, so the minute layout below is not
                // applied as well.
                return;
            }
            for (StockVo.Api3010PriceItem item : priceList) {
                if (item.price <= maxShowPrice) {
                    int relativePrice = item.price - minShowPrice;
                    // Minute mode has no title row, so it uses the full height less 4: height 300
                    // and a range of 100 put relative price 50 at y = 300 - 50 * 296 / 100 = 152,
                    // drawn at 150.
                    float y = getHeight() - ((((relativePrice >= 0 ? relativePrice : 0) * (getHeight() - 4)) * 1.0f) / priceDelta);
                    float lineY = y - 2.0f > 0.0f ? y - 2.0f : 0.0f;
                    float volPercent = (item.vol * 1.0f) / volMax;
                    float volX = this.viewWidth * volPercent;
                    float bigVolPercent = (item.bigVol * 1.0f) / volMax;
                    float bigVolX = this.viewWidth * bigVolPercent;
                    this.linePaint.setColor(this.barColor);
                    if (tmpHighCost == 0 || item.price != tmpHighCost) {
                        this.linePaint.setColor(this.barColor);
                    } else {
                        this.linePaint.setColor(this.highlightColor);
                    }
                    canvas.drawLine(0.0f, lineY, volX, lineY, this.linePaint);
                    this.linePaint.setColor(this.bigVolColor);
                    canvas.drawLine(0.0f, lineY, bigVolX, lineY, this.linePaint);
                }
            }
            return;
        }
        // Reached when there are no price items; only the K-line view shows a tip, and the minute
        // view is left with just its background.
        if (this.chartType == StockChartContainer.ChartTab.KLINE_CHART) {
            this.messageLines = null;
            // Periods shorter than a day show the no-data text, ex-rights mode 1 shows the
            // adjustment text, and an empty list shows the no-data text; a null list under neither
            // of the first two conditions shows nothing.
            if (this.chartContainer.getKChartContainer().getKLinePeriodValue() < KChartContainer.PERIOD_DAY) {
                this.messageLines = wrapText(this.noDataText, (this.viewWidth - this.messageMargin) - this.horizontalPadding, this.textPaint);
            } else if (StockVo.getExRights() == 1) {
                this.messageLines = wrapText(this.noAdjText, (this.viewWidth - this.messageMargin) - this.horizontalPadding, this.textPaint);
            } else if (priceList != null && priceList.size() == 0) {
                this.messageLines = wrapText(this.noDataText, (this.viewWidth - this.messageMargin) - this.horizontalPadding, this.textPaint);
            }
            if (this.messageLines != null) {
                // The tip title is centred two text heights below the title row, and the wrapped
                // lines start two text heights lower, left-aligned at the message margin.
                int messageY = this.titleHeight + (this.textSize * 2);
                int centerX = getWidth() / 2;
                this.textPaint.setColor(this.messageColor);
                this.textPaint.setTextSize(this.textSize);
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(this.tipTitle, centerX, messageY, this.textPaint);
                int lineY = messageY + (this.textSize * 2);
                int messageX = this.messageMargin;
                this.textPaint.setTextSize(this.smallTextSize);
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                for (String line : this.messageLines) {
                    canvas.drawText(line, messageX, lineY, this.textPaint);
                    // Each line moves down by its measured height at the small text size plus 20
                    // pixels.
                    lineY += DrawUtils.measureTextHeightWithSize(line, this.smallTextSize) + 20;
                }
            }
        }
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    // Splits the text into lines fitting the width; the last line is cut with an ellipsis.
    private String[] wrapText(String text, float width, Paint paint) {
        // A non-positive width returns null, which the caller treats as having no message.
        if (width <= 0.0f) {
            return null;
        }
        paint.setTextSize(this.smallTextSize);
        // The line count is estimated from the text's full width, so "..." on the last line marks
        // text that does not fit in that count; empty text gives zero lines and an empty array.
        int numLines = (int) Math.ceil(paint.measureText(text) / width);
        int currentChar = 0;
        if (numLines == 1) {
            return new String[]{text};
        }
        String[] result = new String[numLines];
        int length = text.length();
        int end = 1;
        int currentLine = 0;
        // Grows the end index one character at a time; once the slice is wider than the line
        // allows, it steps back one character and closes the line there.
        while (currentChar < length && currentLine != numLines) {
            int lastLine = numLines - 1;
            // The last line keeps room for the ellipsis added when it is closed.
            float lineWidth = currentLine == lastLine ? width - paint.measureText("...") : width;
            if (paint.measureText(text, currentChar, end) > lineWidth) {
                end--;
                result[currentLine] = (String) text.subSequence(currentChar, end);
                if (currentLine == lastLine) {
                    result[currentLine] = String.valueOf(result[currentLine]) + "...";
                }
                currentLine++;
                currentChar = end;
            }
            // When the end of the text is reached, the remaining characters become the current
            // line and wrapping stops.
            if (end == length) {
                result[currentLine] = (String) text.subSequence(currentChar, end);
                break;
            }
            end++;
        }
        return result;
    }

    public final void applyTheme(LookFace theme) {
        this.lookFace = theme;
        // The black theme gets its own colors and arrow bitmap; every other theme gets the light
        // set.
        if (theme == LookFace.BLACK) {
            this.backgroundColor = -14276556;
            this.bigVolColor = -64512;
            this.barColor = -409082;
            this.highlightColor = -16732935;
            this.lineColor = -11839121;
            this.messageColor = -1182986;
            this.textColor = -16732935;
            this.rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cost_right_black);
        } else {
            this.backgroundColor = -1;
            this.bigVolColor = -65536;
            this.barColor = -409082;
            this.highlightColor = -16732992;
            this.lineColor = -2697514;
            this.messageColor = -14540254;
            this.textColor = -12686651;
            this.rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cost_right_white);
        }
        // postInvalidate queues a redraw, so the new colors appear even when the theme is applied
        // off the UI thread.
        setBackgroundColor(this.backgroundColor);
        postInvalidate();
    }

    /** The chart container whose holder's stock it draws, and the chart (minute or K-line) it stands beside. */
    public void setContainer(StockChartContainer container, StockChartContainer.ChartTab tab) {
        this.chartContainer = container;
        this.chartType = tab;
    }

    /**
     * Both touch handling and the title drawing use this height, so set it before the view is
     * drawn or touched.
     */
    public void setTitleHeight(int h) {
        this.titleHeight = h;
    }
}
