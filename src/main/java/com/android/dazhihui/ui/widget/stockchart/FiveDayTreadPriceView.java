/*
 * Draws five trading days of minute price and average lines side by side in one chart, and turns
 * touches into a selected day and minute for the surrounding container. drawContent draws the
 * frame and grid and sets columnWidth and paddingLeft, which onDraw and updateSelection then use
 * to place points and to map a touch x back to a minute slot. onDraw reads the data model and the
 * max/min display prices from the holder on each frame, so the holder must be set before anything
 * is drawn. The selection lives in selectedDay and selectedIndex and is pushed to the holder as
 * screenPage and screenIndex. hideMoveView clears it after a touch ends.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.PriceFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import android.view.View;

public class FiveDayTreadPriceView extends StockChartBaseView {
    private FiveDayChartContainer holder;
    private StockVo dataModel;
    private StockVo.FiveDayData currentDay;
    /**
     * Pixel width of one day's column, a fifth of the framed width, set in drawContent.
     */
    private int columnWidth;
    /**
     * Copied from the holder in onDraw; priceToY maps minPrice to the bottom and maxPrice to the
     * top of the view.
     */
    private int maxPrice;
    private int minPrice;
    private int viewWidth;
    private int paddingLeft;
    private float lineWidth;
    private int avgLineColor;
    private int priceLineColor;
    private int textColor;
    private int textSize;
    private LookFace theme;
    private int dip10Offset;
    private Path pricePath;
    private Path avgPath;
    int touchX;
    /**
     * Minute slot within selectedDay; both are -1 when nothing is selected.
     */
    public int selectedIndex;
    public int selectedDay;
    private Runnable hideMoveView;

    public FiveDayTreadPriceView(final Context context) {
        super(context);
        this.selectedIndex = -1;
        this.selectedDay = -1;
        this.pricePath = new Path();
        this.avgPath = new Path();
        // Clears the touch selection and hides the holder's move view.
        this.hideMoveView = new Runnable() {
            @Override
            public final void run() {
                FiveDayTreadPriceView.this.holder.setMoveViewVisibility(View.GONE);
                FiveDayTreadPriceView.this.selectedIndex = -1;
                FiveDayTreadPriceView.this.selectedDay = -1;
                FiveDayTreadPriceView.this.postInvalidate();
            }
        };
    }

    /**
     * Sets up the same initial state as the one-argument constructor.
     */
    public FiveDayTreadPriceView(final Context context, final AttributeSet set) {
        super(context, set);
        this.selectedIndex = -1;
        this.selectedDay = -1;
        this.pricePath = new Path();
        this.avgPath = new Path();
        this.hideMoveView = new Runnable() {
            @Override
            public final void run() {
                FiveDayTreadPriceView.this.holder.setMoveViewVisibility(View.GONE);
                FiveDayTreadPriceView.this.selectedIndex = -1;
                FiveDayTreadPriceView.this.selectedDay = -1;
                FiveDayTreadPriceView.this.postInvalidate();
            }
        };
    }

    public FiveDayTreadPriceView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.selectedIndex = -1;
        this.selectedDay = -1;
        this.pricePath = new Path();
        this.avgPath = new Path();
        this.hideMoveView = new Runnable() {
            @Override
            public final void run() {
                FiveDayTreadPriceView.this.holder.setMoveViewVisibility(View.GONE);
                FiveDayTreadPriceView.this.selectedIndex = -1;
                FiveDayTreadPriceView.this.selectedDay = -1;
                FiveDayTreadPriceView.this.postInvalidate();
            }
        };
    }

    @Override
    protected final void initPaint() {
        super.initPaint();
        this.setTheme(AppConfig2.getInstance().lookFace);
        this.textSize = this.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.lineWidth = this.getResources().getDimension(R.dimen.dipOneHalf);
        this.dip10Offset = this.getResources().getDimensionPixelOffset(R.dimen.dip10);
        // Screen width overrides the dimension-based width: a 1080-wide screen gets 4.0 px with
        // the WHITE theme and 3.2 px otherwise, and a width of 0 keeps the dimension value. These
        // lines run after setTheme, so after initPaint a 1080-wide non-WHITE screen has 3.2 px,
        // while a later setTheme call gives it 3.6 px.
        if (AppConfig2.getInstance().screenWidth >= 1080) {
            this.lineWidth = 4.0f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.lineWidth = 3.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth >= 720) {
            this.lineWidth = 2.6f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.lineWidth = 2.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth != 0) {
            this.lineWidth = 1.7f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.lineWidth = 1.55f;
            }
        }
    }

    public void setHolder(final FiveDayChartContainer holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // touchX is stored before the mode check, so it is current even when the event goes to the
        // base class.
        this.touchX = (int) motionEvent.getX();
        // In NORMAL display mode the base class handles the event and no selection is made.
        if (this.holder.getDisplayModel() == FiveDayChartContainer.DisplayMode.NORMAL) {
            return super.onTouchEvent(motionEvent);
        }
        // DOWN falls through into MOVE, so a press selects at once.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the gesture, so a scrolling container does
                // not take over while the finger moves along the chart.
                this.getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                this.getParent().requestDisallowInterceptTouchEvent(true);
                // Cancelling a pending hideMoveView keeps the selection shown when a new touch
                // starts within 1500 ms of the last release.
                this.removeCallbacks(this.hideMoveView);
                this.updateSelection(this.touchX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection stays on screen for 1500 ms after release, then hideMoveView
                // clears it.
                this.postDelayed(this.hideMoveView, 1500L);
                break;
        }
        // Returns true for every action outside NORMAL mode, so this view keeps receiving the rest
        // of the gesture.
        return true;
    }

    /**
     * Maps a touch x to a day column and a minute slot, clamps both to the days and minutes that
     * hold data, stores them and hands them to the holder. Requires drawContent to have set
     * columnWidth to a non-zero value, because it is used as a divisor.
     */
    final void updateSelection(final int x) {
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel == null) {
            return;
        }
        // Example: paddingLeft 2, columnWidth 100 and x 252 give day (252 - 2) / 100 = 2.
        int selectedDay = (x - this.paddingLeft) / this.columnWidth;
        if (selectedDay > this.dataModel.getFiveDayDatas().length - 1) {
            selectedDay = this.dataModel.getFiveDayDatas().length - 1;
        }
        // index starts at the current selection, so a branch below that sets no slot keeps the
        // previous minute.
        int index = this.selectedIndex;
        // first and last day that carry minute data
        int firstDay = this.dataModel.getFiveDayDatas().length - 1;
        for (int i = 0; i < this.dataModel.getFiveDayDatas().length; ++i) {
            if (this.dataModel.getFiveDayDatas()[i] != null && this.dataModel.getFiveDayDatas()[i].mMinData != null) {
                firstDay = i;
                break;
            }
        }
        int lastDay;
        // Walks back from the last day to the latest one with minute data, ending at -1 if there
        // is none.
        for (lastDay = this.dataModel.getFiveDayDatas().length - 1; lastDay >= 0 && (this.dataModel.getFiveDayDatas()[lastDay] == null || this.dataModel.getFiveDayDatas()[lastDay].mMinData == null); --lastDay) {
        }
        if (lastDay < 0) {
            lastDay = 0;
        }
        // When no day has minute data, firstDay stays at the last index and lastDay becomes 0, so
        // with more than one day this returns without changing the selection.
        if (lastDay < firstDay) {
            return;
        }
        // A touch before the first day with data snaps to its first minute. A touch past the last
        // day with data snaps to its last received minute, minLen - 1.
        if (selectedDay < firstDay) {
            selectedDay = firstDay;
            index = 0;
        } else if (selectedDay > lastDay) {
            selectedDay = lastDay;
            if (this.dataModel.getFiveDayDatas()[lastDay] != null) {
                index = this.dataModel.getFiveDayDatas()[lastDay].minLen - 1;
            }
        } else if (this.dataModel.getFiveDayDatas()[selectedDay] != null && this.dataModel.getFiveDayDatas()[selectedDay].mMinData != null) {
            final int slotCount = this.dataModel.getFiveDayDatas()[selectedDay].mMinData.length;
            // Example: x 252, paddingLeft 2, columnWidth 100, day 2, 240 slots: (252 - 2 - 200) *
            // 240 / 100 = 120. If minLen is only 100, the clamps below cut this to 99.
            int slot = (x - this.paddingLeft - this.columnWidth * selectedDay) * slotCount / this.columnWidth;
            if (slot > slotCount - 1) {
                slot = slotCount - 1;
            }
            // minLen limits the slot to minutes already received, which can be fewer than the
            // slots in mMinData.
            if (slot > this.dataModel.getFiveDayDatas()[selectedDay].minLen - 1) {
                slot = this.dataModel.getFiveDayDatas()[selectedDay].minLen - 1;
            }
            if ((index = slot) < 0) {
                index = 0;
            }
        }
        // An unchanged selection skips the holder update and the redraw.
        if (index == this.selectedIndex && selectedDay == this.selectedDay) {
            return;
        }
        this.selectedIndex = index;
        this.selectedDay = selectedDay;
        final FiveDayChartContainer holder = this.holder;
        final int day = this.selectedDay;
        final int selectedIndex = this.selectedIndex;
        int page = day;
        if (day > holder.getDataModel().getFiveDayDatas().length) {
            page = holder.getDataModel().getFiveDayDatas().length - 1;
        }
        // screenIndex is capped at the slot count of the page's day; a day without minute data
        // gives a cap of -1.
        int daySlots;
        int screenIndex;
        if (holder.getDataModel().getFiveDayDatas()[page] == null || holder.getDataModel().getFiveDayDatas()[page].mMinData == null) {
            daySlots = 0;
            screenIndex = selectedIndex;
        }
        else {
            daySlots = holder.getDataModel().getFiveDayDatas()[page].mMinData.length;
            screenIndex = selectedIndex;
        }
        if (screenIndex >= daySlots) {
            screenIndex = daySlots - 1;
        }
        holder.screenIndex = screenIndex;
        holder.screenPage = page;
        // The move line and land detail refresh only while the line is shown.
        if (holder.moveLineView.getVisibility() == View.VISIBLE) {
            holder.moveLineView.invalidate();
            holder.updateLandDetail();
        }
    }

    /**
     * Picks text, line and background colours for BLACK or for any other theme, resets lineWidth
     * by screen width, then refreshes the background and redraws.
     */
    public final void setTheme(final LookFace theme) {
        this.theme = theme;
        if (theme == LookFace.BLACK) {
            this.bgColor = this.getResources().getColor(R.color.minute_bg_line_color);
            this.textColor = this.getResources().getColor(R.color.white);
            this.avgLineColor = this.getResources().getColor(R.color.minute_default_jj_color);
            this.priceLineColor = this.getResources().getColor(R.color.minute_default_xj_color);
        }
        else {
            this.textColor = this.getResources().getColor(R.color.minute_white_top_text);
            this.avgLineColor = this.getResources().getColor(R.color.minute_white_jj_color);
            this.priceLineColor = this.getResources().getColor(R.color.minute_white_xj_color);
            this.bgColor = this.getResources().getColor(R.color.minute_bg_line_color_white);
        }
        // Same screen-width ladder as initPaint, except that the non-WHITE 1080 case uses 3.6 px.
        if (AppConfig2.getInstance().screenWidth >= 1080) {
            this.lineWidth = 4.0f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.lineWidth = 3.6f;
            }
        }
        else if (AppConfig2.getInstance().screenWidth >= 720) {
            this.lineWidth = 2.6f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.lineWidth = 2.2f;
            }
        }
        else if (AppConfig2.getInstance().screenWidth != 0) {
            this.lineWidth = 1.7f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                this.lineWidth = 1.55f;
            }
        }
        this.getWidth();
        this.getHeight();
        this.updateBgColor();
        this.postInvalidate();
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.holder == null) {
            return;
        }
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel == null) {
            return;
        }
        // The y range is taken from the holder on each frame rather than computed from the data
        // here.
        this.maxPrice = this.holder.getFiveDayChartMaxShowPrice();
        this.minPrice = this.holder.getFiveDayChartMinShowPrice();
        if (this.dataModel != null) {
            canvas.save();
            final float strokeWidth = this.paint.getStrokeWidth();
            final int priceRange = this.maxPrice - this.minPrice;
            boolean drawn = false;
            for (int i = 0; i < this.dataModel.getFiveDayDatas().length; ++i) {
                this.currentDay = this.dataModel.getFiveDayDatas()[i];
                // Days without minute data are skipped, and their column stays empty.
                if (this.currentDay == null || this.currentDay.mMinData == null || this.currentDay.mMinData.length <= 0) {
                    continue;
                }
                this.avgPath.reset();
                this.pricePath.reset();
                boolean started = false;
                for (int j = 0; j < this.currentDay.mMinData.length; ++j) {
                    // Slots are spread over columnWidth - 2 px. Example: paddingLeft 2,
                    // columnWidth 100, 240 slots, day 1, slot 120 give x = 2 + 100 + 98 * 120 /
                    // 240 = 151.
                    final float x = this.paddingLeft + this.columnWidth * i + (this.columnWidth - 2) * 1.0f * j / this.currentDay.mMinData.length;
                    // Null minutes are skipped, so the line joins the points on either side of a
                    // gap.
                    if (this.currentDay.mMinData[j] != null) {
                        // Index 1 of a minute is its price and index 2 its average-line value.
                        final float priceY = this.priceToY(this.currentDay.mMinData[j][1] - this.minPrice, priceRange);
                        final float avgY = this.priceToY(this.currentDay.mMinData[j][2] - this.minPrice, priceRange);
                        // Both paths are reset for each day, so lines never join across days.
                        if (!started) {
                            this.pricePath.moveTo(x, priceY);
                            this.avgPath.moveTo(x, avgY);
                            started = true;
                        }
                        else {
                            // Every point after the first is drawn at its mapped y.
                            this.pricePath.lineTo(x, priceY);
                            this.avgPath.lineTo(x, avgY);
                        }
                    }
                }
                // The average line is drawn first, so the price line is painted over it.
                this.paint.setAntiAlias(true);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.lineWidth);
                this.paint.setColor(this.avgLineColor);
                canvas.drawPath(this.avgPath, this.paint);
                this.paint.setColor(this.priceLineColor);
                canvas.drawPath(this.pricePath, this.paint);
                drawn = true;
            }
            this.paint.setStrokeWidth(strokeWidth);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setStrokeWidth(2.0f);
            // Labels appear only when at least one day was drawn.
            if (drawn) {
                final int fiveCp = this.dataModel.getFiveCp();
                final int textSize = this.textSize;
                this.paint.setTextSize((float)textSize);
                // Three label rows: k 0 shows maxPrice at the top, k 1 the midpoint and k 2
                // minPrice at the bottom. Max 1100 and min 900 give 1100, 1000 and 900.
                for (int k = 0; k < 3; ++k) {
                    final int labelPrice = this.maxPrice - priceRange * k / 2;
                    if (labelPrice >= 0) {
                        // Example: height 200 and textSize 30 give rowTop 2, 84 and 167 for k 0, 1
                        // and 2.
                        final int rowTop = (this.getHeight() - textSize - 5) * k / 2 + 2;
                        final String priceText = PriceFormatter.formatPrice(labelPrice, this.dataModel.getmDecimalLen());
                        // Percent distance from fiveCp: label 1050 with fiveCp 1000 gives "5.0%".
                        // abs drops the sign, so the bottom row has "-" added just below.
                        String s = new StringBuilder(String.valueOf(String.format("%.1f", 100.0f * Math.abs(labelPrice - fiveCp) / (float)fiveCp))).append("%").toString();
                        if (k == 2) {
                            s = new StringBuilder("-").append(s).toString();
                        }
                        String substring = priceText;
                        // For type 0 the last mDecimalLen + 1 characters are cut from the
                        // formatted price.
                        if (this.dataModel.getType() == 0) {
                            substring = priceText.substring(0, priceText.length() - this.dataModel.getmDecimalLen() - 1);
                        }
                        int color;
                        // The top and bottom rows use fixed colours; the middle row uses
                        // textColor.
                        if (k <= 0) {
                            color = -1099463;
                        }
                        else if (k == 1) {
                            color = this.textColor;
                        }
                        else {
                            color = -11753177;
                        }
                        this.paint.setColor(color);
                        this.paint.setTextAlign(Paint.Align.LEFT);
                        // Font ascent is negative, so subtracting it puts the top of the text at
                        // rowTop.
                        canvas.drawText(substring, 2, rowTop - this.paint.getFontMetrics().ascent, this.paint);
                        // The middle row shows only the price, with no percent on the right.
                        if (k != 1) {
                            this.paint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(s, this.viewWidth - 2, rowTop - this.paint.getFontMetrics().ascent, this.paint);
                        }
                    }
                }
            }
            canvas.restore();
        }
    }

    // maps a price offset to a y coordinate, never above the top edge
    private float priceToY(final int offset, final int range) {
        final int height = this.getHeight();
        // Example: height 200, range 1000, offset 500 gives 200 - 500 * 198 / 1000 - 2 = 99.
        // Offset 0 gives 198, a negative offset counts as 0, and an offset beyond range gives a
        // negative y that the check below turns into 0.
        final float y = height - (offset < 0 ? 0 : offset) * (height - 2) * 1.0f / range - 2.0f;
        if (y > 0.0f) {
            return y;
        }
        return 0.0f;
    }

    /**
     * Draws the frame and grid and records viewWidth, paddingLeft (at least 2 px) and columnWidth,
     * which onDraw and updateSelection depend on.
     */
    @Override
    protected final void drawContent(final Canvas canvas) {
        this.viewWidth = this.getWidth();
        this.paddingLeft = this.getPaddingLeft();
        if (this.paddingLeft < 2) {
            this.paddingLeft = 2;
        }
        final int height = this.getHeight();
        final int paddingTop = this.getPaddingTop();
        final int paddingRight = this.getPaddingRight();
        final int paddingBottom = this.getPaddingBottom();
        canvas.save();
        this.paint.setColor(this.bgColor);
        this.paint.setStyle(Paint.Style.STROKE);
        final float strokeWidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawRect((float)this.paddingLeft, (float)paddingTop, (float)(this.viewWidth - paddingRight), (float)(height - paddingBottom), this.paint);
        // Example: width 504 with paddingLeft 2 and paddingRight 2 gives dayWidth 100. Integer
        // division can leave up to 4 px at the right outside the columns.
        final int dayWidth = (this.viewWidth - this.paddingLeft - paddingRight) / 5;
        final int rowHeight = (height - paddingTop - paddingBottom) / 4;
        this.columnWidth = dayWidth;
        this.paint.setStyle(Paint.Style.FILL);
        // Of the three inner horizontal lines, rows 1 and 3 are dotted (a 1 px dash every 6 px).
        // Row 2, the middle, is solid at two-thirds of the saved stroke width.
        for (int i = 0; i < 3; ++i) {
            if (i != 1) {
                this.paint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(R.dimen.dip1));
                final int rowY = paddingTop + (i + 1) * rowHeight;
                for (int j = 6 + this.paddingLeft; j < this.viewWidth - paddingRight; j += 6) {
                    final float y = (float)rowY;
                    canvas.drawLine((float)j, y, (float)(j + 1), y, this.paint);
                }
            }
            else {
                this.paint.setStrokeWidth(strokeWidth * 2.0f / 3.0f);
                final float midY = (float)(paddingTop + rowHeight * 2);
                canvas.drawLine((float)this.paddingLeft, midY, (float)(this.viewWidth - paddingRight), midY, this.paint);
            }
        }
        this.paint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(R.dimen.dip1));
        // Four dotted vertical lines split the frame into five day columns.
        for (int k = 0; k < 4; ++k) {
            final int columnX = this.paddingLeft + (k + 1) * dayWidth;
            for (int l = paddingTop + 6; l < height - paddingBottom; l += 6) {
                canvas.drawLine((float)columnX, (float)l, (float)columnX, (float)(l + 1), this.paint);
            }
        }
        // Puts back the stroke width saved above, so the shared paint keeps its previous width.
        this.paint.setStrokeWidth(strokeWidth);
        canvas.restore();
    }

    /**
     * Returns the values last taken from the holder in onDraw, or 0 before the first draw that
     * reaches them.
     */
    public int getMaxPrice() {
        return this.maxPrice;
    }

    public int getMinPrice() {
        return this.minPrice;
    }
}
