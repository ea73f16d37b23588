/*
 * Draws a landscape title strip above a stock chart: the stock name and code on the left, then a
 * price block and labelled quote fields in columns. onDraw takes the StockVo from the container
 * passed to setHolder, fills the parallel values and colors arrays either from the K line under
 * the chart cursor or from the live quote, and then calls drawTitle to lay them out. drawTitle
 * reads viewHeight stored by onSizeChanged and writes labelWidth, which onTouchEvent uses to size
 * the tap area that fires the ClickCallback. setHolder must run before the first draw because
 * onDraw dereferences chartContainer without a check; setTheme swaps the colour set, and
 * setHasRong and setmExistList add the round mark and the arrow.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3303Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

import java.util.Arrays;
import android.graphics.Color;

public class StockLandTitle
  extends View
{
  /**
   * Size of the large price text. It starts at the font24 dimension and is only ever lowered, by
   * the fitting loop in drawTitle.
   */
  private int bigTextSize;
  private ClickCallback clickCallback = null;
  private StockChartContainer chartContainer;
  private String code = "";
  /**
   * Fill colour of the round mark drawn after the code when hasRong is set; setTheme reassigns it.
   */
  private int circleColor = -2849024;
  private Bitmap downBitmap = null;
  /**
   * 1 draws the down bitmap beside the name and 2 draws the up bitmap. Any nonzero value widens
   * the title block to leave room for an arrow.
   */
  private int existMode = 0;
  private int highlightColor = -409087;
  private int innerGap;
  /**
   * Label set for the current draw, chosen in onDraw from normalLabels or ccLabels; labels[i]
   * captions values[i + 4].
   */
  private String[] labels;
  private int labelTextSize;
  /**
   * Width of the name and code block, never below minLabelWidth. drawTitle recomputes it and
   * onTouchEvent reuses it for the tap area.
   */
  private int labelWidth;
  private int latestPrice = 0;
  private int maxNameWidth;
  private int minHeight;
  private int minLabelWidth;
  private int minWidth;
  Paint paint;
  private String name = "";
  private int nameTextSize;
  private String[] normalLabels;
  private String[] ccLabels;
  private String[] extLabels;
  private int rongColor;
  private int prevClose = 0;
  private boolean hasRong;
  private int smallTextSize;
  /**
   * Parallel to values: colors[i] is the paint colour for values[i].
   */
  private int[] colors;
  private StockVo stockVo;
  private Rect textBounds;
  private int textColor = -1182986;
  /**
   * Used both as the code text size and as a vertical step in the title layout.
   */
  private int textStep;
  /**
   * Recomputed on every drawTitle call, so the initial 10 is overwritten before use.
   */
  private int topOffset = 10;
  private Bitmap upBitmap = null;
  /**
   * Display strings filled by onDraw, 10 or 12 long. Slot 0 holds date text, slots 1 to 3 go in
   * the price block, and slots 4 onward are drawn with labels.
   */
  private String[] values;
  private int valueTextSize;
  /**
   * Set in onSizeChanged; drawTitle uses viewHeight for the name and code rows.
   */
  private int viewHeight;
  private int viewWidth;
  private int labelGap;
  private LookFace theme;
  
  public StockLandTitle(Context context)
  {
    this(context, null, 0);
  }
  
  public StockLandTitle(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public StockLandTitle(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // The flag 1 is Paint.ANTI_ALIAS_FLAG.
    this.paint = new Paint(1);
    Resources resources = context.getResources();
    this.nameTextSize = resources.getDimensionPixelSize(R.dimen.tlineName);
    this.maxNameWidth = resources.getDimensionPixelSize(R.dimen.tlineMaxNameWidth);
    this.textStep = resources.getDimensionPixelSize(R.dimen.tlineInc);
    this.minHeight = resources.getDimensionPixelSize(R.dimen.tlineMinHeight);
    this.minWidth = resources.getDimensionPixelSize(R.dimen.tlineMinWidth);
    this.textBounds = new Rect();
    this.smallTextSize = resources.getDimensionPixelSize(R.dimen.font10);
    // Both arrow bitmaps are scaled to dip10 by dip5 so they sit level with the name text.
    this.downBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.kchart_advanceanalysis_triangle_down), getResources().getDimensionPixelOffset(R.dimen.dip10), getResources().getDimensionPixelOffset(R.dimen.dip5), false);
    this.upBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.kchart_advanceanalysis_triangle_up), getResources().getDimensionPixelOffset(R.dimen.dip10), getResources().getDimensionPixelOffset(R.dimen.dip5), false);
    this.minLabelWidth = getResources().getDimensionPixelOffset(R.dimen.dip60);
    this.labelWidth = this.minLabelWidth;
    this.normalLabels = getResources().getStringArray(R.array.klinectrl_label1);
    this.ccLabels = getResources().getStringArray(R.array.klinectrl_label2);
    this.extLabels = getResources().getStringArray(R.array.klinectrl_label_kc_ext);
    this.labelTextSize = getResources().getDimensionPixelSize(R.dimen.font14);
    this.valueTextSize = getResources().getDimensionPixelSize(R.dimen.font14);
    this.labelGap = getResources().getDimensionPixelSize(R.dimen.dip10);
    this.innerGap = getResources().getDimensionPixelSize(R.dimen.dip10);
    this.bigTextSize = getResources().getDimensionPixelSize(R.dimen.font24);
    // Called last, so the theme colours replace the field initialisers and a redraw is posted.
    setTheme(AppConfig2.getInstance().lookFace);
  }
  
  /**
   * Lays out everything onDraw prepared. It requires values and colors to hold at least 10 entries
   * and labels to be set, which onDraw does before each call.
   */
  private void drawTitle(Canvas canvas)
  {
    canvas.save();
    int nameSize = this.nameTextSize;
    int nameWidth = DrawUtils.measureTextWidthWithSize(this.name, nameSize);
    // shrink the name font until it fits, giving up after 21 steps
    for (int tries = 20; (nameWidth > this.maxNameWidth) && (tries >= 0); tries--)
    {
      nameSize -= 2;
      nameWidth = DrawUtils.measureTextWidthWithSize(this.name, nameSize);
    }
    // Starts the block width from the code text at textStep size. It is then widened to the name,
    // plus the arrow if any, so both lines centre in one block.
    int titleWidth = DrawUtils.measureTextWidthWithSize(this.code, this.textStep);
    this.paint.setTextSize(nameSize);
    this.paint.setColor(this.textColor);
    this.paint.setFakeBoldText(false);
    // Splits the height left after the name and code into three equal gaps. Example: height 90,
    // name 30 and textStep 24 give 12, so the name sits at 12 and the code at 90 - 24 - 12 = 54.
    this.topOffset = ((this.viewHeight - nameSize - this.textStep) / 3);
    if (this.existMode != 0)
    {
      // With an arrow the name needs 10 pixels of gap plus the bitmap width. Example: name 80,
      // bitmap 20 and code 90 give 110, which is over 90, so titleWidth becomes 110.
      int widthWithArrow = nameWidth + 10;
      if (widthWithArrow + this.downBitmap.getWidth() > titleWidth) {
        titleWidth = this.downBitmap.getWidth() + widthWithArrow;
      }
    }
    else
    {
      if (nameWidth > titleWidth) {
        titleWidth = nameWidth;
      }
    }
    // A 10 pixel left margin plus half the block width gives the centre used for the name and,
    // without the mark, for the code.
    int titleCenterX = titleWidth / 2 + 10;
    DrawUtils.drawTextWithPaint(this.name, titleCenterX, this.topOffset, Paint.Align.CENTER, canvas, this.paint);
    if (this.existMode == 1) {
      // titleWidth + 10 - (titleWidth - nameWidth) / 2 equals the right end of the centred name,
      // so the arrow starts right where the text ends. It is centred vertically on the name
      // height.
      DrawUtils.drawBitmap(this.downBitmap, titleWidth + 10 - (titleWidth - nameWidth) / 2, this.topOffset + (nameSize - this.downBitmap.getHeight()) / 2, canvas);
    } else if (this.existMode == 2) {
      DrawUtils.drawBitmap(this.upBitmap, titleWidth + 10 - (titleWidth - nameWidth) / 2, this.topOffset + (nameSize - this.upBitmap.getHeight()) / 2, canvas);
    }
    // Reset to the minimum on every draw before growing to titleWidth, so a shorter name shrinks
    // the block again.
    this.labelWidth = this.minLabelWidth;
    if (this.labelWidth < titleWidth) {
      this.labelWidth = titleWidth;
    }
    if (this.hasRong)
    {
      // code text followed by a small round "R" mark
      this.paint.setTextSize(this.textStep);
      this.paint.getTextBounds(this.code, 0, this.code.length(), this.textBounds);
      this.paint.setTextAlign(Paint.Align.LEFT);
      this.paint.setColor(this.rongColor);
      // The mark spans the code font's ascent-to-descent band, padded by 1 pixel each side, so the
      // circle roughly matches the glyph height.
      int markTop = (int)(this.topOffset * 2 + nameSize + this.paint.getFontMetrics().descent) - 1;
      int markBottom = (int)(this.topOffset * 2 + nameSize - this.paint.getFontMetrics().ascent) + 1;
      int spareWidth = titleWidth - this.textBounds.width();
      int markSize = markBottom - markTop;
      // Centres the code and the mark together inside the block. Example: titleWidth 110, code
      // width 60 and mark 20 give (50 - 20) / 2 + 10 = 25, so the code runs from 25 to 85 and the
      // mark starts at 90.
      int codeX = (spareWidth - markSize) / 2 + 10;
      DrawUtils.drawTextWithPaint(this.code, codeX, this.viewHeight - this.textStep - this.topOffset, Paint.Align.LEFT, canvas, this.paint);
      int markLeft = codeX + this.textBounds.width() + 5;
      int markRight = markLeft + markBottom - markTop;
      DrawUtils.drawCircle(markLeft, markTop, markSize, markSize, this.circleColor, canvas);
      // The letter takes the colour opposite to the theme so it stands out on the filled circle.
      if (this.theme == LookFace.WHITE) {
        this.paint.setColor(Color.WHITE);
      } else {
        this.paint.setColor(Color.BLACK);
      }
      this.paint.setTextSize(this.smallTextSize);
      this.paint.setTextAlign(Paint.Align.CENTER);
      // The x value is the midpoint of the mark, and the baseline sits half a descent above the
      // mark bottom.
      canvas.drawText("R", markLeft / 2 + markRight / 2, markBottom - this.paint.descent() / 2.0F, this.paint);
    }
    else
    {
      this.paint.setTextSize(this.textStep);
      this.paint.setColor(this.rongColor);
      DrawUtils.drawTextWithPaint(this.code, titleCenterX, this.viewHeight - this.textStep - this.topOffset, Paint.Align.CENTER, canvas, this.paint);
    }
    int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    int columns;
    // Twelve values leave eight labelled fields, which need four columns of two. Ten values leave
    // six, which fit in three.
    if (this.values.length == 12) {
      columns = 4;
    } else {
      columns = 3;
    }
    // Width left after the name block, the inner gap and a 5 pixel margin.
    int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - this.innerGap - this.labelWidth - 5;
    // one more column for the price block
    columns++;
    // Example: width 800 without padding, innerGap 10 and labelWidth 110 leave 675. Ten values
    // give four columns of 168 each.
    int columnWidth = availableWidth / columns;
    int left = getPaddingLeft() + this.labelWidth + this.innerGap;
    // Splits the height left after two label rows into three gaps. Example: height 90 and label
    // size 14 give (90 - 28) / 3 = 20, so halfGap is 10.
    int rowGap = (getHeight() - 2 * this.labelTextSize) / 3;
    int halfGap = rowGap / 2;
    this.paint.setTextAlign(Paint.Align.LEFT);
    this.paint.setTextSize(this.valueTextSize);
    // Change and rate are measured together so the pair, with one valueTextSize of space between
    // them, centres under the price.
    this.paint.getTextBounds(this.values[2], 0, this.values[2].length(), this.textBounds);
    int changeWidth = this.textBounds.width();
    this.paint.getTextBounds(this.values[3], 0, this.values[3].length(), this.textBounds);
    int rateWidth = this.textBounds.width();
    this.paint.setColor(this.colors[2]);
    int priceCenterX = columnWidth / 2 + left;
    // Subtracting the ascent turns the wanted top edge into a baseline. The change starts at
    // centre minus half of (change + rate + gap).
    canvas.drawText(this.values[2], priceCenterX - (changeWidth + rateWidth + this.valueTextSize) / 2, getHeight() - getPaddingBottom() - this.valueTextSize - halfGap - this.paint.getFontMetrics().ascent, this.paint);
    this.paint.setColor(this.colors[3]);
    // The rate starts at priceCenterX + (change - rate + gap) / 2, which is the change's left edge
    // plus its width plus the gap.
    canvas.drawText(this.values[3], (changeWidth - rateWidth + this.valueTextSize) / 2 + priceCenterX, getHeight() - getPaddingBottom() - this.valueTextSize - halfGap - this.paint.getFontMetrics().ascent, this.paint);
    this.paint.setTextSize(this.bigTextSize);
    this.paint.getTextBounds(this.values[1], 0, this.values[1].length(), this.textBounds);
    // Shrinks bigTextSize one pixel at a time until the price fits both the column width minus two
    // labelGaps and the height left above the change row, or the size reaches 1. The field is not
    // reset, so the smaller size persists across later draws.
    while ((this.bigTextSize > 1) && ((contentHeight - 2 * halfGap - this.valueTextSize + rowGap < this.textBounds.height()) || (this.textBounds.width() >= columnWidth - this.labelGap * 2)))
    {
      this.bigTextSize--;
      this.paint.setTextSize(this.bigTextSize);
      this.paint.getTextBounds(this.values[1], 0, this.values[1].length(), this.textBounds);
    }
    this.paint.setColor(this.colors[1]);
    // The price is centred horizontally on the price column and placed above the change row.
    canvas.drawText(this.values[1], priceCenterX - this.textBounds.width() / 2, getPaddingTop() + contentHeight / 2 - this.bigTextSize / 2 - this.valueTextSize / 2 - halfGap - this.paint.getFontMetrics().ascent, this.paint);
    // Labelled fields start one column to the right of the price block, with the first row one
    // rowGap below the top padding.
    int columnX = left + columnWidth;
    int rowY = getPaddingTop() + rowGap;
    this.paint.setTextSize(this.labelTextSize);
    // remaining values are laid out two per column
    for (int index = 4; index < this.values.length; index++)
    {
      // Null slots are replaced with an empty string so drawText and the width maths do not fail.
      if (this.values[index] == null) {
        this.values[index] = "";
      }
      int labelIndex = index - 4;
      // Two fields per column: labelIndex 0 and 1 use the first column, 2 and 3 the next, and the
      // row restarts at the top.
      if ((labelIndex > 0) && (labelIndex % 2 == 0))
      {
        columnX += columnWidth;
        rowY = getPaddingTop() + rowGap;
      }
      this.paint.setColor(this.textColor);
      String label;
      // Slots past the end of labels take their caption from extLabels at index - 10. When labels
      // holds six entries, slots 10 and 11 map to extLabels 0 and 1.
      if (index >= this.labels.length + 4) {
        label = this.extLabels[(index - 10)] + ":";
      } else {
        label = this.labels[labelIndex] + ":";
      }
      float top = rowY;
      canvas.drawText(label, columnX, top - this.paint.getFontMetrics().ascent, this.paint);
      this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
      this.paint.setColor(this.colors[index]);
      // The value follows its caption after a 5 pixel gap, drawn in its own colour.
      canvas.drawText(this.values[index], this.textBounds.width() + columnX + 5, top - this.paint.getFontMetrics().ascent, this.paint);
      // Moves down one label height plus a rowGap for the second field of the column.
      rowY += this.labelTextSize + rowGap;
    }
    canvas.restore();
  }
  
  /**
   * Returns the colour for one column of a K line by comparing it with column 4 of the previous
   * line. The first line has no previous line, so it is compared with column 1 of the same row.
   * Example: index 3 and column 2 compare kData[3][2] with kData[2][4].
   */
  private int getColorDiff(int index, int column)
  {
    int[][] kData = this.chartContainer.getDataModel().getKData();
    if (index == 0) {
      return PriceFormatter.getPriceColor(kData[index][column], kData[index][1]);
    }
    return PriceFormatter.getPriceColor(kData[index][column], kData[(index - 1)][4]);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    // Nothing is drawn until the container has a data model.
    this.stockVo = this.chartContainer.getDataModel();
    if (this.stockVo == null) {
      return;
    }
    this.labels = this.normalLabels;
    int extended;
    if ((this.stockVo != null) && (Functions.isExtendedStatus(this.stockVo.getStockExtendedStatus()))) {
      extended = 1;
    } else {
      extended = 0;
    }
    boolean has3313 = Functions.isAfterHoursStatus(this.stockVo.getStockExtendedStatus());
    // Twelve slots are used when either status check on the extended status passes, otherwise ten.
    // Every slot starts as "--" in the text colour, so any field left unset shows dashes.
    this.values = new String[(extended == 0) && (!has3313) ? 10 : 12];
    this.colors = new int[(extended == 0) && (!has3313) ? 10 : 12];
    Arrays.fill(this.values, "--");
    Arrays.fill(this.colors, this.textColor);
    if (this.stockVo != null)
    {
      this.code = this.stockVo.getCode();
      this.name = this.stockVo.getName();
      if (TextUtils.isEmpty(this.name)) {
        this.name = "--";
      }
      if (TextUtils.isEmpty(this.code)) {
        this.code = "--";
      }
      this.latestPrice = this.stockVo.getZxj();
      this.prevClose = this.stockVo.getCp();
      int ccTag = this.stockVo.getCCTag();
      int kLineOffset = this.stockVo.getKLineOffset();
      int[][] kData = this.stockVo.getKData();
      long[] kVolData = this.stockVo.getKVolData();
      long[] kAmountData = this.stockVo.getKAmountData();
      int decimalLen = this.stockVo.getmDecimalLen();
      this.labels = this.normalLabels;
      // A ccTag of 1 switches to ccLabels and changes what slots 5 and 9 hold in both branches
      // below.
      if (ccTag == 1) {
        this.labels = this.ccLabels;
      }
      long[][] avgPrice = this.chartContainer.getKChartContainer().getAvgPrice();
      int screenIndex = this.chartContainer.getKChartContainer().getScreenIndex();
      if ((this.chartContainer.getKChartContainer().isCursorVisible()) && (screenIndex != -1) && (avgPrice != null) && (kData != null))
      {
        // values of the K line under the cursor
        int index = kLineOffset + screenIndex;
        // The K line under the cursor is kLineOffset + screenIndex, clamped to avgPrice's last
        // index. Example: offset 100 and screenIndex 30 give 130, which becomes 119 if avgPrice
        // has 120 entries. It must still fall inside kData.
        if (index > avgPrice.length - 1) {
          index = avgPrice.length - 1;
        }
        if ((index >= 0) && (index < kData.length))
        {
          String date = String.valueOf(kData[index][0]);
          if (date.length() > 2)
          {
            String dateText;
            // An 8-digit value abcdefgh is shown as abcd-ef-gh. Any other length over 2 is shown
            // as it is.
            if (date.length() == 8) {
              dateText = new StringBuffer().append(date.substring(0, 4)).append("-").append(date.substring(4, 6)).append("-").append(date.substring(6, date.length())).toString();
            } else {
              dateText = date;
            }
            this.values[0] = dateText;
            // For period values up to 5 the date is reformatted with formatDateTime. When the
            // result is at most 9 characters, drawTitle runs at once and returns, leaving slots 1
            // onward at "--".
            if (this.chartContainer.getKChartContainer().getKLinePeriodValue() <= 5)
            {
              this.values[0] = Functions.formatDateTime(kData[index][0]);
              if (this.values[0].length() <= 9)
              {
                drawTitle(canvas);
                return;
              }
            }
            this.colors[0] = this.highlightColor;
            // The cursor price comes from column 4 of the K line and is coloured against the
            // previous line by getColorDiff.
            this.values[1] = PriceFormatter.formatPrice(kData[index][4], decimalLen);
            this.colors[1] = getColorDiff(index, 4);
            // Change and rate need the previous K line, so the first line shows "--" with colour
            // 0.
            if (index > 0)
            {
              this.values[2] = PriceFormatter.formatChange(kData[index][4], kData[(index - 1)][4], decimalLen);
              this.colors[2] = PriceFormatter.getPriceColor(kData[index][4], kData[(index - 1)][4]);
            }
            else
            {
              this.values[2] = "--";
              this.colors[2] = 0;
            }
            if (index > 0)
            {
              this.values[3] = PriceFormatter.formatChangeRate(kData[index][4], kData[(index - 1)][4]);
              this.colors[3] = PriceFormatter.getPriceColor(kData[index][4], kData[(index - 1)][4]);
            }
            else
            {
              this.values[3] = "--";
              this.colors[3] = 0;
            }
            this.values[4] = PriceFormatter.formatPrice(kData[index][1], decimalLen);
            this.colors[4] = getColorDiff(index, 1);
            if (ccTag == 1)
            {
              if (index > 0) {
                this.values[5] = PriceFormatter.formatPrice(kData[(index - 1)][4], decimalLen);
              } else {
                this.values[5] = "--";
              }
              this.colors[5] = this.textColor;
              this.values[9] = Functions.formatAmount(String.valueOf(kData[index][7]));
            }
            else
            {
              long base;
              // The base comes from slot 6 of mData2939 after decoding. When that array is absent
              // or decodes to zero, slot 5 shows "--"; otherwise it is formatRate(volume + base,
              // base).
              if (this.stockVo.getmData2939() == null) {
                base = 0L;
              } else {
                base = PriceFormatter.decodeLong(this.stockVo.getmData2939()[6]);
              }
              if (base != 0L)
              {
                this.values[5] = PriceFormatter.formatRate(kVolData[index] + base, base);
                this.colors[5] = this.textColor;
              }
              else
              {
                this.values[5] = "--";
                this.colors[5] = this.textColor;
              }
              // The amount gets "0000" appended as text, which multiplies it by 10000 before
              // formatting. Example: 35 becomes "350000".
              if ((kAmountData != null) && (kAmountData[index] != 0L)) {
                this.values[9] = Functions.formatLargeNumber(String.valueOf(kAmountData[index]) + "0000");
              } else {
                this.values[9] = "--";
              }
            }
            this.colors[9] = this.textColor;
            this.values[6] = PriceFormatter.formatPrice(kData[index][2], decimalLen);
            this.colors[6] = getColorDiff(index, 2);
            this.values[7] = PriceFormatter.formatPrice(kData[index][3], decimalLen);
            this.colors[7] = getColorDiff(index, 3);
            // Volume uses formatLargeNumber by default; extended status switches it to
            // PriceFormatter2 and the after-hours status to ValueFormatter.
            this.values[8] = Functions.formatLargeNumber(String.valueOf(kVolData[index]));
            if (extended != 0) {
              this.values[8] = PriceFormatter2.formatString(String.valueOf(kVolData[index]), true);
            } else if (has3313) {
              this.values[8] = ValueFormatter.formatText(String.valueOf(kVolData[index]));
            }
            this.colors[8] = this.textColor;
            if (extended == 0)
            {
              if (has3313)
              {
                // Slots 10 and 11 are read at screenIndex, while the K arrays above are read at
                // kLineOffset + screenIndex.
                Stock3303Vo.Item item = this.stockVo.getStock3313Vo().getItem(screenIndex);
                this.values[10] = ValueFormatter.formatText(String.valueOf(item.getVolume()));
                this.colors[10] = this.textColor;
                this.values[11] = Functions.formatLargeNumber(String.valueOf(item.getAmount()));
                this.colors[11] = this.textColor;
              }
            }
            else
            {
              Stock3303Vo.Item item = this.stockVo.getStock3303Vo().getItem(screenIndex);
              this.values[10] = PriceFormatter2.formatString(String.valueOf(item.getVolume()), true);
              this.colors[10] = this.textColor;
              this.values[11] = Functions.formatLargeNumber(String.valueOf(item.getAmount()));
              this.colors[11] = this.textColor;
            }
          }
        }
      }
      else
      {
        // live quote values
        this.values[0] = "--";
        this.colors[0] = this.highlightColor;
        // In the live branch every price is compared with prevClose for its colour, rather than
        // with a previous K line.
        this.values[1] = PriceFormatter.formatPrice(this.latestPrice, decimalLen);
        this.colors[1] = PriceFormatter.getPriceColor(this.latestPrice, this.prevClose);
        this.values[2] = PriceFormatter.formatChange(this.latestPrice, this.prevClose, decimalLen);
        this.colors[2] = PriceFormatter.getPriceColor(this.latestPrice, this.prevClose);
        this.values[3] = PriceFormatter.formatChangeRate(this.latestPrice, this.prevClose);
        this.colors[3] = PriceFormatter.getPriceColor(this.latestPrice, this.prevClose);
        this.values[4] = PriceFormatter.formatPrice(this.stockVo.getmOp(), decimalLen);
        this.colors[4] = PriceFormatter.getPriceColor(this.stockVo.getmOp(), this.prevClose);
        if (ccTag == 1)
        {
          // With ccTag 1, slot 5 shows prevClose and slot 9 shows getmCc formatted by
          // formatAmount.
          this.values[5] = PriceFormatter.formatPrice(this.prevClose, decimalLen);
          this.colors[5] = this.textColor;
          this.values[9] = Functions.formatAmount(String.valueOf(this.stockVo.getmCc()));
        }
        else
        {
          long base;
          if (this.stockVo.getmData2939() == null) {
            base = 0L;
          } else {
            base = PriceFormatter.decodeLong(this.stockVo.getmData2939()[6]);
          }
          if (base != 0L)
          {
            this.values[5] = PriceFormatter.formatRate(this.stockVo.getmVol() + base, base);
            this.colors[5] = this.textColor;
          }
          else
          {
            this.values[5] = "--";
            this.colors[5] = this.textColor;
          }
          if (this.stockVo.getmTotalAmount() != 0) {
            // The decoded total amount is multiplied by 10000 as a number before formatting.
            this.values[9] = Functions.formatLargeNumber(String.valueOf(PriceFormatter.decodeLong(this.stockVo.getmTotalAmount()) * 10000L));
          } else {
            this.values[9] = "--";
          }
        }
        this.colors[9] = this.textColor;
        this.values[6] = PriceFormatter.formatPrice(this.stockVo.getmUp(), decimalLen);
        this.colors[6] = PriceFormatter.getPriceColor(this.stockVo.getmUp(), this.prevClose);
        this.values[7] = PriceFormatter.formatPrice(this.stockVo.getmDp(), decimalLen);
        this.colors[7] = PriceFormatter.getPriceColor(this.stockVo.getmDp(), this.prevClose);
        this.values[8] = Functions.formatLargeNumber(String.valueOf(this.stockVo.getmVol()));
        if (extended != 0) {
          this.values[8] = PriceFormatter2.formatString(String.valueOf(this.stockVo.getmVol()), true);
        } else if (has3313) {
          this.values[8] = ValueFormatter.formatText(String.valueOf(this.stockVo.getmVol()));
        }
        this.colors[8] = this.textColor;
        if (extended != 0)
        {
          long volume = this.stockVo.getStock3302Vo().getVolume();
          // A zero volume or amount shows "--" instead of a formatted zero.
          this.values[10] = volume == 0L ? "--" : PriceFormatter2.formatString(String.valueOf(volume), true);
          this.colors[10] = this.textColor;
          long amount = this.stockVo.getStock3302Vo().getAmount();
          this.values[11] = amount == 0L ? "--" : Functions.formatLargeNumber(String.valueOf(amount));
          this.colors[11] = this.textColor;
        }
        else if (has3313)
        {
          // The after-hours status reads slots 10 and 11 from the 3312 object, with the same
          // zero-to-dashes rule.
          long volume = this.stockVo.getStock3312Vo().getVolume();
          this.values[10] = volume == 0L ? "--" : ValueFormatter.formatText(String.valueOf(volume));
          this.colors[10] = this.textColor;
          long amount = this.stockVo.getStock3312Vo().getAmount();
          this.values[11] = amount == 0L ? "--" : Functions.formatLargeNumber(String.valueOf(amount));
          this.colors[11] = this.textColor;
        }
      }
    }
    drawTitle(canvas);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // The tap area runs from x = 0 to labelWidth * 1.5 + 19. Example: labelWidth 110 gives 184.
    // Only x is checked.
    int action = event.getAction();
    int x = (int)event.getX();
    switch (action)
    {
    // Other actions, such as moves, go to View's default handling.
    default: 
      return super.onTouchEvent(event);
    // On ACTION_DOWN (0) inside the area with a callback set, the parent is asked not to
    // intercept. Returning true keeps the later events of the gesture coming here.
    case 0: 
      if ((x >= 0) && (x <= 4 + (15 + (this.labelWidth + this.labelWidth / 2))) && (this.clickCallback != null)) {
        getParent().requestDisallowInterceptTouchEvent(true);
      }
      return true;
    // Only up (1) inside the area fires the callback; cancel (3) does not. Interception is
    // re-enabled either way.
    case 3: 
    case 1: 
      if ((action == 1) && (x >= 0) && (x <= 4 + (15 + (this.labelWidth + this.labelWidth / 2))) && (this.clickCallback != null)) {
        this.clickCallback.onClick();
      }
      getParent().requestDisallowInterceptTouchEvent(false);
      return super.onTouchEvent(event);
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    int height;
    // 1073741824 is MeasureSpec.EXACTLY. Any other mode caps the size at the minimum dimension.
    // Width follows the width mode.
    if (heightMode != 1073741824) {
      // Example: AT_MOST with a 1000 pixel limit and minHeight 90 gives 90; a limit of 60 gives
      // 60.
      height = Math.min(this.minHeight, heightSize);
    } else {
      height = heightSize;
    }
    int width;
    if (widthMode != 1073741824) {
      width = Math.min(this.minWidth, widthSize);
    } else {
      width = widthSize;
    }
    // The measured size is passed on unchanged; padding is only applied later in drawTitle.
    setMeasuredDimension(width, height);
  }
  
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Stored for drawTitle. The column layout reads getWidth and getHeight directly instead.
    this.viewWidth = width;
    this.viewHeight = height;
  }
  
  /**
   * The callback is only fired by an up event inside the tap area described in onTouchEvent.
   */
  public void setOnClickCallback(ClickCallback callback)
  {
    this.clickCallback = callback;
  }
  
  /**
   * Must be called before the view draws, since onDraw reads the data model through this
   * container.
   */
  public void setHolder(StockChartContainer container)
  {
    this.chartContainer = container;
  }
  
  public void setHasRong(boolean hasRong)
  {
    this.hasRong = hasRong;
    invalidate();
  }
  
  /**
   * Takes the arrow mode described on existMode and redraws.
   */
  public void setmExistList(int existMode)
  {
    this.existMode = existMode;
    invalidate();
  }
  
  /**
   * BLACK gets one colour set and every other LookFace gets the other. postInvalidate lets this
   * run off the UI thread, including from the constructor.
   */
  public final void setTheme(LookFace style)
  {
    this.theme = style;
    if (style == LookFace.BLACK)
    {
      this.textColor = -1182986;
      this.rongColor = -8616044;
      this.circleColor = -2849024;
      this.highlightColor = -409087;
    }
    else
    {
      this.textColor = -14540254;
      this.rongColor = -6642515;
      this.circleColor = -30720;
      this.highlightColor = -12686651;
    }
    postInvalidate();
  }
  
  /**
   * Implemented by the host to react to a tap on the name and code block.
   */
  public static interface ClickCallback
  {
    void onClick();
  }
}
