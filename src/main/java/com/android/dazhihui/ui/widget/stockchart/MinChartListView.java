/*
 * Draws one of several tables under a minute chart, chosen by stockType: plate or index member
 * stocks, US or sanban index members, the plate-funds page with its two contribution tables, or
 * the securities related to a CDR or GDR. It also turns a tap on a row into navigation. Callers
 * pass the rows through the setters and the layout through setStockType. onDraw sends the canvas
 * to the matching draw routine, which paints title strip, header and rows from the top down and
 * returns the y where it stopped; onDraw then writes that y into the LinearLayout params so the
 * view fits its content. onTouchEvent divides the tap's y by the same row heights, so any change
 * to a row height in drawing must be made in the touch mapping as well.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.ContributeFragment;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A View with no children: every strip, label and divider is painted on the canvas. Each row in a
 * layout has a fixed height, and that is what lets onTouchEvent find the tapped row by plain
 * division instead of hit-testing.
 */
public class MinChartListView extends View {
   /**
    * Values that setStockType accepts and that onDraw and onTouchEvent branch on.
    * TYPE_INDEX_MEMBERS shares drawPlateMembers with TYPE_PLATE_MEMBERS, and TYPE_CDR and TYPE_GDR
    * share one branch in onDraw. Any other value draws nothing and leaves the height as it was.
    */
   public static int TYPE_PLATE_MEMBERS = 0;
   public static int TYPE_PLATE_FUNDS = 1;
   /**
    * Scratch font metrics, read again after each change of text size. The baseline formulas
    * subtract its ascent, which is negative, so subtracting it moves text down from the top of its
    * box to the baseline.
    */
   private Paint.FontMetricsInt fontMetrics;
   public static int TYPE_US_INDEX = 3;
   public static int TYPE_INDEX_MEMBERS = 7;
   public static int TYPE_CDR = 8;
   public static int TYPE_GDR = 10;
   public static int TYPE_SANBAN_INDEX = 11;
   private int headerTextColor;
   /**
    * Column labels read from string arrays in the constructor and indexed directly when drawn. The
    * plate, US and sanban tables read five entries each; the funds headers and the CDR/GDR header
    * read four.
    */
   private String[] plateNames;
   private String[] indexNames;
   private String[] usIndexNames;
   private String[] sanbanIndexNames;
   private String[] cdrNames;
   private String[] gdrNames;
   /**
    * Theme last given to setTheme. drawPlateMembers reads it to change the color of its last
    * column on the WHITE theme.
    */
   private LookFace theme;
   private int backgroundColor;
   /**
    * Bullet at the left of each title strip. Its minimum width sets where the title text starts,
    * and also sets the gap between the right-hand label and the arrow.
    */
   private Drawable pointDrawable;
   /**
    * Arrow at the right of each title strip. setTheme replaces the image loaded in the constructor
    * with one chosen for the theme.
    */
   private Drawable arrowDrawable;
   /**
    * Left inset for names and header labels, and right inset for the arrow and the right-aligned
    * columns. The CDR/GDR and sanban layouts use multiples of it for wider gaps.
    */
   private int margin;
   private int titleTextSize;
   /**
    * Text size of the contribution tables. drawPlateFunds lowers it until both tables fit side by
    * side and stores the result back here, so each later draw starts from the size that last
    * fitted.
    */
   private int contribTextSize;
   private int stockNameTextSize;
   private int stockCodeTextSize;
   private int headerTextSize;
   /**
    * Used only by the plate-funds layout. Its two middle columns are centered one and a half
    * columnWidth to the left and to the right of the view's center.
    */
   private int columnWidth;
   /**
    * Height of one contribution row. drawPlateFunds sets it to contribTextSize plus rowPadding,
    * and onTouchEvent reads it to map taps onto contribution rows. It stays zero until the
    * plate-funds layout has been drawn once.
    */
   private int contribRowHeight = 0;
   private int textColor;
   private int nameColor;
   private int codeColor;
   /**
    * Set only in the non-BLACK branch of setTheme, and read only when the theme is WHITE.
    */
   private int highlightColor;
   /**
    * Color of the last column in the US and sanban index tables, whatever color the row itself
    * carries.
    */
   private int accentColor;
   /**
    * Fill behind the column header row in the CDR/GDR and sanban layouts, which is the only place
    * the header is shaded.
    */
   private int panelColor;
   private int lineColor;
   /**
    * Height of the title strip and of the header row in the CDR/GDR and sanban layouts, which are
    * more compact than the others. Touch handling for those types uses it for the first two rows
    * and rowHeight for the rest.
    */
   private int headerHeight;
   /**
    * Height of every data row. In the plate, index and funds layouts it is also the height of each
    * title strip and header row, which lets onTouchEvent get a 1-based row number from y /
    * rowHeight + 1.
    */
   private int rowHeight;
   /**
    * One dip in pixels. The CDR/GDR marker is three units wide, and its title starts five units
    * plus two margins from the left.
    */
   private int unitWidth;
   /**
    * One anti-aliased paint shared by every draw step. Each step must set its own size, color,
    * alignment and style, because earlier steps leave them changed.
    */
   private Paint paint;
   /**
    * Scratch rectangle filled by getTextBounds. It is used to center labels vertically and to
    * measure names for truncation.
    */
   private Rect textBounds;
   /**
    * Width from onSizeChanged, which every column position is computed from. It is zero until the
    * first layout pass.
    */
   private int viewWidth;
   /**
    * Height last applied to the layout params. onDraw compares the drawn content height with it
    * and requests layout only when they differ.
    */
   private int measuredHeight;
   /**
    * Parent container. Its getHolder() chain gives the current StockVo, the chart container and
    * the activity. The CDR/GDR drawing and most tap actions go through it, so it must be set
    * before they run.
    */
   private MinChartContainer holder;
   private int stockType;
   /**
    * Rows for the member tables and for the first funds section. Each TableRow2 supplies values
    * and colors by column index, and extras[0] is the code used when a row is opened.
    */
   private List<TableRow2> stockList;
   /**
    * Rows for the second section of the plate-funds layout. They are drawn and opened the same way
    * as stockList rows.
    */
   private List<TableRow2> plateList;
   /**
    * Items for the right contribution table, drawn with getRiseFallColor(-1). maxContribs feeds
    * the left table, drawn with getRiseFallColor(1).
    */
   private Vector<ContributeItem> minContribs;
   private Vector<ContributeItem> maxContribs;
   /**
    * Header labels for the contribution tables. Index 0 heads both name columns, 1 the left middle
    * column, 2 the right middle column, and 3 both point columns.
    */
   private String[] contribHeaders = new String[]{"名称", "涨幅", "跌幅", "点数"};
   /**
    * Vertical gap used in the contribution tables. The constructor replaces this initial value
    * with a dimension resource.
    */
   private int rowPadding = 15;

   /**
    * Constructor for code use. It chains to the three-argument constructor, so every way of
    * creating the view loads the same resources.
    */
   public MinChartListView(Context context) {
      this(context, (AttributeSet)null);
   }

   public MinChartListView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Loads all string arrays, drawables and sizes first and ends with setTheme. That order matters
    * because setTheme replaces arrowDrawable and reads color resources. Paint flag 1 is
    * ANTI_ALIAS_FLAG.
    */
   public MinChartListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.paint = new Paint(1);
      this.textBounds = new Rect();
      // Temporary line color; both branches of setTheme overwrite it.
      this.lineColor = -7829368;
      this.plateNames = this.getResources().getStringArray(R.array.minute_plate_item);
      this.indexNames = this.getResources().getStringArray(R.array.minute_index_item);
      this.usIndexNames = this.getResources().getStringArray(R.array.minute_us_index_item);
      this.sanbanIndexNames = this.getResources().getStringArray(R.array.minute_sanban_index_item);
      this.cdrNames = this.getResources().getStringArray(R.array.minute_cdr_item);
      this.gdrNames = this.getResources().getStringArray(R.array.minute_gdr_item);
      this.pointDrawable = this.getResources().getDrawable(R.drawable.minute_index_point_big);
      this.arrowDrawable = this.getResources().getDrawable(R.drawable.minute_index_arrow);
      this.rowHeight = this.getResources().getDimensionPixelOffset(R.dimen.dip45);
      this.margin = this.getResources().getDimensionPixelOffset(R.dimen.dip5);
      this.titleTextSize = this.getResources().getDimensionPixelSize(R.dimen.dip12);
      this.contribTextSize = this.getResources().getDimensionPixelSize(R.dimen.dip12);
      this.rowPadding = this.getResources().getDimensionPixelSize(R.dimen.dip8);
      this.headerTextSize = this.getResources().getDimensionPixelSize(R.dimen.dip15);
      this.stockNameTextSize = this.getResources().getDimensionPixelSize(R.dimen.dip17);
      this.stockCodeTextSize = this.getResources().getDimensionPixelSize(R.dimen.dip14);
      this.columnWidth = this.getResources().getDimensionPixelSize(R.dimen.dip35);
      this.headerHeight = this.getResources().getDimensionPixelOffset(R.dimen.dip30);
      this.unitWidth = this.getResources().getDimensionPixelOffset(R.dimen.dip1);
      // Applies the app-wide theme at creation. Later theme changes have to come through another
      // call to setTheme.
      this.setTheme(AppConfig2.getInstance().lookFace);
   }

   /**
    * Must be called before touch handling or before drawing the CDR/GDR layout, since both reach
    * the current stock and activity through this container.
    */
   public void setHolder(MinChartContainer holder) {
      this.holder = holder;
   }

   /**
    * Resets text, line and panel colors and the arrow image for the given theme. Any theme other
    * than BLACK takes the light branch, and only that branch assigns highlightColor.
    */
   public final void setTheme(LookFace theme) {
      this.theme = theme;
      if (theme == LookFace.BLACK) {
         this.lineColor = -12961221;
         this.textColor = this.getResources().getColor(R.color.gray);
         this.nameColor = this.getResources().getColor(R.color.theme_black_stock_name);
         this.codeColor = this.getResources().getColor(R.color.theme_black_stock_code);
         this.arrowDrawable = this.getResources().getDrawable(R.drawable.minute_index_arrow);
         this.accentColor = -1;
         this.panelColor = -14802906;
         this.headerTextColor = -4932146;
         this.backgroundColor = -12153361;
      } else {
         this.textColor = -14540254;
         this.lineColor = -2697514;
         this.headerTextColor = -10066330;
         this.nameColor = this.getResources().getColor(R.color.theme_white_stock_name);
         this.codeColor = this.getResources().getColor(R.color.theme_white_stock_code);
         this.arrowDrawable = this.getResources().getDrawable(R.drawable.minute_index_arrow_white);
         this.highlightColor = -10066330;
         this.accentColor = -16777216;
         this.panelColor = -986891;
         this.backgroundColor = -14393418;
      }

      // postInvalidate schedules a redraw and may be called from a thread other than the UI
      // thread.
      this.postInvalidate();
   }

   /**
    * Chooses both the layout and the touch mapping. Nothing is redrawn here, so callers invalidate
    * after setting the type and the data.
    */
   public void setStockType(int stockType) {
      this.stockType = stockType;
   }

   /**
    * Keeps the caller's list itself. Drawing and touch both iterate it later, so later changes to
    * its contents show up in both.
    */
   public void setStockData(List<TableRow2> stockList) {
      this.stockList = stockList;
   }

   public void setPlateData(List<TableRow2> plateList) {
      this.plateList = plateList;
   }

   /**
    * Used only by the plate-funds layout and by its tap mapping for the left contribution table.
    */
   public void setMaxContrs(Vector<ContributeItem> maxContribs) {
      this.maxContribs = maxContribs;
   }

   public void setMinContrs(Vector<ContributeItem> minContribs) {
      this.minContribs = minContribs;
   }

   /**
    * Picks a layout from stockType and keeps the bottom of the drawn content in currentY. The
    * plate-funds layout is skipped when both of its lists are null, leaving the height as it was.
    * A type with no branch keeps currentY at measuredHeight, so no relayout follows.
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Starting from the current height means an unmatched type leaves the height check below
      // unchanged.
      int currentY = this.measuredHeight;
      if (this.stockType != TYPE_CDR && this.stockType != TYPE_GDR) {
         if (this.stockType != TYPE_PLATE_MEMBERS && this.stockType != TYPE_INDEX_MEMBERS) {
            if (this.stockType == TYPE_PLATE_FUNDS) {
               if (this.plateList == null && this.stockList == null) {
                  return;
               }

               currentY = this.drawPlateFunds(canvas);
            } else if (this.stockType == TYPE_US_INDEX) {
               currentY = this.drawUsIndexMembers(canvas);
            } else if (this.stockType == TYPE_SANBAN_INDEX) {
               currentY = this.drawSanbanIndexMembers(canvas);
            }
         } else {
            currentY = this.drawPlateMembers(canvas);
         }
      } else {
         // CDR/GDR layout: a title strip of headerHeight, a shaded header row of headerHeight,
         // then one rowHeight row for each related security of the holder's current StockVo.
         int contentWidth = this.viewWidth;
         this.paint.setStrokeWidth((float)1);
         String title = "";
         String[] headerLabels = null;
         // Small colored marker, three units wide and titleTextSize tall, centered in the strip.
         // Example: headerHeight 90 and titleTextSize 36 give a top of 27 and a bottom of 63.
         Rect unit = new Rect(this.margin + 0, (this.headerHeight - this.titleTextSize) / 2, this.margin + 0 + this.unitWidth * 3, (this.headerHeight + this.titleTextSize) / 2);
         this.paint.setStyle(Style.FILL);
         this.paint.setColor(this.backgroundColor);
         canvas.drawRect(unit, this.paint);
         this.paint.setTextSize((float)this.titleTextSize);
         this.paint.setColor(this.headerTextColor);
         this.paint.setTextAlign(Align.LEFT);
         // The title text and the header label array are chosen together, so GDR and CDR differ
         // only in these two values.
         if (this.stockType == TYPE_GDR) {
            title = "GDR关联证券";
            headerLabels = this.gdrNames;
         } else {
            // The outer condition lets only CDR or GDR reach this point, so this throw stays
            // unreached while that condition is unchanged.
            if (this.stockType != TYPE_CDR) {
               throw new RuntimeException("unexpected condition");
            }

            title = "CDR关联证券";
            headerLabels = this.cdrNames;
         }

         this.paint.getTextBounds(title, 0, title.length(), this.textBounds);
         this.fontMetrics = this.paint.getFontMetricsInt();
         // Baseline = middle of the strip minus half the text height, minus ascent (negative, so
         // this adds), minus 3 pixels. The same pattern centers every label in this class.
         canvas.drawText(title, (float)(this.margin * 2 + 0 + this.unitWidth * 5), (float)(this.headerHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
         currentY = this.headerHeight;
         // Base unit of the grid: one sixth of the width inside the two margins. Names are cut to
         // one and a half units.
         int col3Width = (contentWidth - this.margin * 2) / 6;
         this.paint.setTextSize((float)this.headerTextSize);
         this.paint.setColor(this.lineColor);
         canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
         this.paint.setColor(this.panelColor);
         // Header fill runs from x=1 to getWidth()-1, so the one-pixel columns at both sides are
         // not filled.
         canvas.drawRect((float)1, (float)currentY, (float)(this.getWidth() - 1), (float)(currentY + this.headerHeight), this.paint);
         this.paint.setTextAlign(Align.LEFT);
         this.fontMetrics = this.paint.getFontMetricsInt();
         this.paint.setColor(this.headerTextColor);
         // The first label's measured height also centers the second and third labels. Only the
         // fourth label is measured again, because its width is needed.
         this.paint.getTextBounds(headerLabels[0], 0, headerLabels[0].length(), this.textBounds);
         canvas.drawText(headerLabels[0], (float)this.margin, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
         this.paint.setTextAlign(Align.CENTER);
         // After the name unit, the rest of the width is split into three equal columns. Example:
         // width 1080 and margin 15 give a unit of 175, col2Width (1080-15-190)/3 = 291, and
         // centers at 335, 626 and 917.
         int col2Width = (contentWidth - this.margin - (this.margin + col3Width)) / 3;
         int col3CenterX = this.margin + col3Width + col2Width / 2;
         canvas.drawText(headerLabels[1], (float)col3CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
         col3CenterX += col2Width;
         canvas.drawText(headerLabels[2], (float)col3CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
         int col4CenterX = col3CenterX + col2Width;
         this.paint.getTextBounds(headerLabels[3], 0, headerLabels[3].length(), this.textBounds);
         // When the fourth label is wider than its column, its center moves so that its right edge
         // lands on the column's right edge, which keeps it from running past the view.
         if (col2Width < this.textBounds.width()) {
            col4CenterX = col4CenterX + col2Width / 2 - this.textBounds.width() / 2;
         }

         canvas.drawText(headerLabels[3], (float)col4CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
         currentY += this.headerHeight;
         // With no StockVo or an empty related list, only the strip and the header are drawn, and
         // the view becomes two header heights tall.
         StockVo stockVo = this.holder.getHolder().getStockVo();
         if (stockVo != null) {
            ArrayList<Stock3214Vo> cdrs = stockVo.getStock3214List();
            if (cdrs != null && cdrs.size() != 0) {
               if (cdrs != null && cdrs.size() > 0) {
                  for(int i = 0; i < cdrs.size(); ++i) {
                     this.paint.setTextAlign(Align.LEFT);
                     this.fontMetrics = this.paint.getFontMetricsInt();
                     col3Width = (contentWidth - this.margin * 2) / 6;
                     int startX = this.margin;
                     this.paint.setTextSize((float)this.stockNameTextSize);
                     this.paint.setColor(this.nameColor);
                     String name = ((Stock3214Vo)cdrs.get(i)).name;
                     // An empty name skips the name line only. The code and the three value
                     // columns are still drawn for that row.
                     if (!TextUtils.isEmpty(name)) {
                        this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
                        boolean hasChange = false;

                        // Drops trailing characters until the name fits one and a half units. If
                        // anything was dropped, one more character goes to make room for the
                        // ellipsis. Example: a 300-pixel name against a 261-pixel limit loses
                        // characters until it is at most 261 wide, then loses one more before the
                        // dots.
                        while(this.textBounds.width() > col3Width / 2 * 3) {
                           name = name.substring(0, name.length() - 1);
                           this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
                           hasChange = true;
                        }

                        if (hasChange) {
                           name = name.substring(0, name.length() - 1) + "...";
                        }

                        // Name and code share the row. The height left after both text sizes is
                        // split in thirds: one third above the name and one between name and code.
                        // Example: row 135, name 51 and code 42 leave 42, so the name baseline is
                        // 14+51 = 65 and the code baseline is 28+51+42 = 121.
                        canvas.drawText(name, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) / 3 + this.stockNameTextSize), this.paint);
                     }

                     this.paint.setTextSize((float)this.stockCodeTextSize);
                     this.paint.setColor(this.codeColor);
                     // Code baseline: two thirds of the free height plus both text sizes,
                     // following the split used for the name.
                     canvas.drawText(Functions.formatCode(((Stock3214Vo)cdrs.get(i)).code), (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) * 2 / 3 + this.stockNameTextSize + this.stockCodeTextSize), this.paint);
                     this.paint.setTextAlign(Align.CENTER);
                     // Rebuilds the header's grid for each row, so values stay centered under
                     // their labels.
                     col3CenterX = this.margin + col3Width;
                     col2Width = (contentWidth - this.margin - col3CenterX) / 3;
                     col3CenterX = col3CenterX + col2Width / 2;
                     this.paint.setTextSize((float)this.stockNameTextSize);
                     // The getZx and getZdf values use the item's own getColor. The getLdxs value
                     // that follows uses the name color.
                     this.paint.setColor(((Stock3214Vo)cdrs.get(i)).getColor());
                     // Single-line values are centered vertically: baseline = half the free height
                     // above the text, plus the text size.
                     canvas.drawText(((Stock3214Vo)cdrs.get(i)).getZx(), (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
                     col3CenterX += col2Width;
                     this.paint.setColor(((Stock3214Vo)cdrs.get(i)).getColor());
                     canvas.drawText(((Stock3214Vo)cdrs.get(i)).getZdf() + "%", (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
                     col3CenterX += col2Width;
                     this.paint.setColor(this.nameColor);
                     canvas.drawText("" + ((Stock3214Vo)cdrs.get(i)).getLdxs(), (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
                     // Each row moves currentY down by rowHeight and draws a full-width divider at
                     // its bottom. The touch mapping for these types relies on that pitch.
                     currentY += this.rowHeight;
                     this.paint.setColor(this.lineColor);
                     canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
                  }
               }
            }
         }
      }

      // Writes the drawn height into the layout params and requests layout, which draws again. On
      // that pass the heights match and this block is skipped. The cast needs LinearLayout params
      // from the parent.
      if (currentY != this.measuredHeight) {
         this.measuredHeight = currentY;
         // Changes the params object in place; requestLayout below makes the parent apply the new
         // height.
         LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
         layoutParams.height = this.measuredHeight;
         this.requestLayout();
      }

   }

   /**
    * Title strip with bullet, title, label and arrow, then a five-column header, then one row for
    * each stockList entry, each rowHeight tall with a divider below. It returns the bottom y,
    * which is two rows when the list is null or empty.
    */
   private int drawPlateMembers(Canvas canvas) {
      int currentY = 0;
      int contentWidth = this.viewWidth;
      this.paint.setStrokeWidth((float)1);
      this.pointDrawable.setBounds(this.margin + 0, (this.rowHeight - this.pointDrawable.getMinimumWidth()) / 2, this.margin + 0 + this.pointDrawable.getMinimumWidth(), (this.rowHeight - this.pointDrawable.getMinimumWidth()) / 2 + this.pointDrawable.getMinimumHeight());
      this.pointDrawable.draw(canvas);
      this.paint.setTextSize((float)this.titleTextSize);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.getTextBounds("板块成分股", 0, "板块成分股".length(), this.textBounds);
      this.fontMetrics = this.paint.getFontMetricsInt();
      canvas.drawText("板块成分股", (float)(this.margin * 2 + 0 + this.pointDrawable.getMinimumWidth()), (float)(this.rowHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      // The arrow sits against the right margin. The label to its left is left-aligned and starts
      // two margins plus one bullet width before the arrow, so how close its end comes to the
      // arrow depends on how wide it is.
      int arrowWidth = this.arrowDrawable.getMinimumWidth();
      int arrowLeft = contentWidth - arrowWidth - this.margin;
      this.arrowDrawable.setBounds(arrowLeft, (this.rowHeight - this.arrowDrawable.getMinimumHeight()) / 2, contentWidth - this.margin, (this.rowHeight - this.arrowDrawable.getMinimumHeight()) / 2 + this.arrowDrawable.getMinimumHeight());
      this.arrowDrawable.draw(canvas);
      this.paint.setTextAlign(Align.LEFT);
      canvas.drawText("更多", (float)(arrowLeft - this.margin * 2 - this.pointDrawable.getMinimumWidth()), (float)(this.rowHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      currentY += this.rowHeight;
      // Grid: the name column takes one and a half units of one sixth of the inner width, and the
      // rest is split into four equal columns. Example: width 1080 and margin 15 give a unit of
      // 175; the column centers are 374, 571, 768 and 965.
      int col3Width = (contentWidth - this.margin * 2) / 6;
      this.paint.setTextSize((float)this.headerTextSize);
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.fontMetrics = this.paint.getFontMetricsInt();
      this.paint.getTextBounds(this.plateNames[0], 0, this.plateNames[0].length(), this.textBounds);
      // The name header starts half a unit in from the margin, while names in the rows start right
      // at the margin.
      canvas.drawText(this.plateNames[0], (float)(this.margin + col3Width / 2), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      this.paint.setTextAlign(Align.CENTER);
      int col3CenterX = this.margin + col3Width / 2 * 3;
      // Integer division here fixes the column pitch used by the rows. Example: (1080-15-276)/4 =
      // 197.
      int col2Width = (contentWidth - this.margin - col3CenterX) / 4;
      col3CenterX += col2Width / 2;
      canvas.drawText(this.plateNames[1], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(this.plateNames[2], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(this.plateNames[3], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(this.plateNames[4], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      currentY += this.rowHeight;
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      // A null or empty list draws only the strip and header, so the view shrinks to two rows and
      // taps are then ignored.
      if (this.stockList != null && this.stockList.size() != 0) {
         if (this.stockList != null && this.stockList.size() > 0) {
            for(int i = 0; i < this.stockList.size(); ++i) {
               this.paint.setTextAlign(Align.LEFT);
               this.fontMetrics = this.paint.getFontMetricsInt();
               col3Width = (contentWidth - this.margin * 2) / 6;
               int startX = this.margin;
               this.paint.setTextSize((float)this.stockNameTextSize);
               this.paint.setColor(this.nameColor);
               // Columns read from each row: values[0] as the truncated name, the code, then
               // values[1], values[2], values[5] and values[6], each in the color at the same
               // index.
               String name = ((TableRow2)this.stockList.get(i)).values[0];
               this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
               boolean hasChange = false;

               while(this.textBounds.width() > col3Width / 2 * 3) {
                  name = name.substring(0, name.length() - 1);
                  this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
                  hasChange = true;
               }

               if (hasChange) {
                  name = name.substring(0, name.length() - 1) + "...";
               }

               canvas.drawText(name, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) / 3 + this.stockNameTextSize), this.paint);
               this.paint.setTextSize((float)this.stockCodeTextSize);
               this.paint.setColor(this.codeColor);
               canvas.drawText(((TableRow2)this.stockList.get(i)).code, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) * 2 / 3 + this.stockNameTextSize + this.stockCodeTextSize), this.paint);
               this.paint.setTextAlign(Align.CENTER);
               col3CenterX = this.margin + col3Width / 2 * 3;
               col2Width = (contentWidth - this.margin - col3CenterX) / 4;
               col3CenterX += col2Width / 2;
               this.paint.setTextSize((float)this.stockNameTextSize);
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[1]);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[1], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               col3CenterX += col2Width;
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[2]);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[2], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               col3CenterX += col2Width;
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[5]);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[5], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               col3CenterX += col2Width;
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[6]);
               // On the WHITE theme the last column uses highlightColor instead of the row's own
               // color.
               if (this.theme == LookFace.WHITE) {
                  this.paint.setColor(this.highlightColor);
               }

               canvas.drawText(((TableRow2)this.stockList.get(i)).values[6], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               currentY += this.rowHeight;
               this.paint.setColor(this.lineColor);
               canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
            }
         }

         // The returned y is the bottom divider of the last row, which becomes the view's height.
         return currentY;
      } else {
         return currentY;
      }
   }

   /**
    * Three stacked parts: a stockList table and a plateList table, each with a title strip and a
    * four-column header, then two contribution tables side by side under a third strip. Titles,
    * headers and list rows are rowHeight tall; contribution rows use their own height. It returns
    * the bottom of the taller contribution table.
    */
   private int drawPlateFunds(Canvas canvas) {
      int currentY = 0;
      int contentWidth = this.viewWidth;
      this.pointDrawable.getMinimumHeight();
      // Minimum sizes kept for the later title strips, whose vertical positions are offset by
      // currentY.
      int pointWidth = this.pointDrawable.getMinimumWidth();
      int arrowHeight = this.arrowDrawable.getMinimumHeight();
      int arrowWidth = this.arrowDrawable.getMinimumWidth();
      this.paint.setStrokeWidth((float)1);
      this.pointDrawable.setBounds(this.margin + 0, (this.rowHeight - this.pointDrawable.getMinimumHeight()) / 2, this.margin + 0 + this.pointDrawable.getMinimumWidth(), (this.rowHeight - this.pointDrawable.getMinimumHeight()) / 2 + this.pointDrawable.getMinimumHeight());
      this.pointDrawable.draw(canvas);
      this.paint.setTextSize((float)this.titleTextSize);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.getTextBounds("板块资金", 0, "板块资金".length(), this.textBounds);
      this.fontMetrics = this.paint.getFontMetricsInt();
      canvas.drawText("板块资金", (float)(this.margin * 2 + 0 + this.pointDrawable.getMinimumWidth()), (float)(this.rowHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      int arrowLeft = contentWidth - this.arrowDrawable.getMinimumWidth() - this.margin;
      this.arrowDrawable.setBounds(arrowLeft, (this.rowHeight - this.arrowDrawable.getMinimumHeight()) / 2, contentWidth - this.margin, (this.rowHeight - this.arrowDrawable.getMinimumHeight()) / 2 + this.arrowDrawable.getMinimumHeight());
      this.arrowDrawable.draw(canvas);
      this.paint.setTextAlign(Align.LEFT);
      canvas.drawText("更多", (float)(arrowLeft - this.margin * 2 - this.pointDrawable.getMinimumWidth()), (float)(this.rowHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      currentY += this.rowHeight;
      // Names are cut to a quarter of the inner width, while the middle columns are placed from
      // the view center using columnWidth. Example: width 1080, margin 15 and columnWidth 105 give
      // a limit of 262 and middle centers at 383 and 697.
      int col2Width = (contentWidth - this.margin * 2) / 4;
      this.paint.setTextSize((float)this.headerTextSize);
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.fontMetrics = this.paint.getFontMetricsInt();
      this.paint.getTextBounds(this.indexNames[0], 0, this.indexNames[0].length(), this.textBounds);
      canvas.drawText(this.indexNames[0], (float)(this.margin + 0), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      this.paint.setTextAlign(Align.RIGHT);
      // Labels are not drawn in array order: index 3 is right-aligned at the edge, 2 sits right of
      // center and 1 left of center.
      canvas.drawText(this.indexNames[3], (float)(contentWidth - this.margin), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      this.paint.setTextAlign(Align.CENTER);
      canvas.drawText(this.indexNames[2], (float)(contentWidth / 2 + this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      canvas.drawText(this.indexNames[1], (float)(contentWidth / 2 - this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      currentY += this.rowHeight;
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      // A null stockList skips its rows, but the next sections are still drawn, starting right
      // under this header.
      if (this.stockList != null) {
         for(int i = 0; i < this.stockList.size(); ++i) {
            this.paint.setTextAlign(Align.LEFT);
            this.fontMetrics = this.paint.getFontMetricsInt();
            this.paint.setTextSize((float)this.stockNameTextSize);
            this.paint.setColor(this.nameColor);
            String name = ((TableRow2)this.stockList.get(i)).values[0];
            this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
            boolean hasChange = false;

            while(this.textBounds.width() > col2Width) {
               name = name.substring(0, name.length() - 1);
               this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
               hasChange = true;
            }

            if (hasChange) {
               name = name.substring(0, name.length() - 1) + "...";
            }

            // Name and code are left-aligned at the margin, stacked by the same thirds split the
            // member tables use.
            canvas.drawText(name, (float)(0 + this.margin), (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) / 3 + this.stockNameTextSize), this.paint);
            this.paint.setTextSize((float)this.stockCodeTextSize);
            this.paint.setColor(this.codeColor);
            canvas.drawText(((TableRow2)this.stockList.get(i)).code, (float)(0 + this.margin), (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) * 2 / 3 + this.stockNameTextSize + this.stockCodeTextSize), this.paint);
            this.paint.setTextAlign(Align.CENTER);
            this.paint.setTextSize((float)this.stockNameTextSize);
            this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[1]);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[1], (float)(contentWidth / 2 - this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[2]);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[2], (float)(contentWidth / 2 + this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            // The last column is right-aligned to the margin, so values of different widths end at
            // the same x.
            this.paint.setTextAlign(Align.RIGHT);
            this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[3]);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[3], (float)(contentWidth - this.margin), (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            currentY += this.rowHeight;
            this.paint.setColor(this.lineColor);
            canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
         }
      }

      // The second title strip starts where the first list ended, so all of its y values add
      // currentY.
      this.pointDrawable.setBounds(this.margin + 0, currentY + (this.rowHeight - pointWidth) / 2, this.margin + 0 + this.pointDrawable.getMinimumWidth(), currentY + (this.rowHeight - this.pointDrawable.getMinimumHeight()) / 2 + this.pointDrawable.getMinimumHeight());
      this.pointDrawable.draw(canvas);
      this.paint.setTextSize((float)this.titleTextSize);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.getTextBounds("个股资金", 0, "个股资金".length(), this.textBounds);
      this.fontMetrics = this.paint.getFontMetricsInt();
      canvas.drawText("个股资金", (float)(this.margin * 2 + 0 + this.pointDrawable.getMinimumWidth()), (float)(currentY + (this.rowHeight / 2 - this.textBounds.height() / 2) - this.fontMetrics.ascent - 3), this.paint);
      arrowLeft = contentWidth - arrowWidth - this.margin;
      this.arrowDrawable.setBounds(arrowLeft, currentY + (this.rowHeight - arrowHeight) / 2, contentWidth - this.margin, currentY + (this.rowHeight - arrowHeight) / 2 + arrowHeight);
      this.arrowDrawable.draw(canvas);
      this.paint.setTextAlign(Align.LEFT);
      canvas.drawText("更多", (float)(arrowLeft - this.margin * 2 - this.pointDrawable.getMinimumWidth()), (float)(currentY + (this.rowHeight / 2 - this.textBounds.height() / 2) - this.fontMetrics.ascent - 3), this.paint);
      currentY += this.rowHeight;
      this.paint.setTextSize((float)this.headerTextSize);
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.setColor(this.textColor);
      this.fontMetrics = this.paint.getFontMetricsInt();
      this.paint.getTextBounds(this.indexNames[0], 0, this.indexNames[0].length(), this.textBounds);
      canvas.drawText(this.indexNames[0], (float)(0 + this.margin), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      this.paint.setTextAlign(Align.RIGHT);
      canvas.drawText(this.indexNames[3], (float)(contentWidth - this.margin), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      this.paint.setTextAlign(Align.CENTER);
      canvas.drawText(this.indexNames[2], (float)(contentWidth / 2 + this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      canvas.drawText(this.indexNames[1], (float)(contentWidth / 2 - this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      currentY += this.rowHeight;
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      // plateList rows use the same columns and truncation as the stockList rows above.
      if (this.plateList != null) {
         for(int i = 0; i < this.plateList.size(); ++i) {
            this.paint.setTextAlign(Align.LEFT);
            this.fontMetrics = this.paint.getFontMetricsInt();
            this.paint.setTextSize((float)this.stockNameTextSize);
            this.paint.setColor(this.nameColor);
            String name = ((TableRow2)this.plateList.get(i)).values[0];
            this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
            boolean hasChange = false;

            while(this.textBounds.width() > col2Width) {
               name = name.substring(0, name.length() - 1);
               this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
               hasChange = true;
            }

            if (hasChange) {
               name = name.substring(0, name.length() - 1) + "...";
            }

            canvas.drawText(name, (float)(0 + this.margin), (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) / 3 + this.stockNameTextSize), this.paint);
            this.paint.setTextSize((float)this.stockCodeTextSize);
            this.paint.setColor(this.codeColor);
            canvas.drawText(((TableRow2)this.plateList.get(i)).code, (float)(0 + this.margin), (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) * 2 / 3 + this.stockNameTextSize + this.stockCodeTextSize), this.paint);
            this.paint.setTextAlign(Align.CENTER);
            this.paint.setTextSize((float)this.stockNameTextSize);
            this.paint.setColor(((TableRow2)this.plateList.get(i)).colors[1]);
            canvas.drawText(((TableRow2)this.plateList.get(i)).values[1], (float)(contentWidth / 2 - this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            this.paint.setColor(((TableRow2)this.plateList.get(i)).colors[2]);
            canvas.drawText(((TableRow2)this.plateList.get(i)).values[2], (float)(contentWidth / 2 + this.columnWidth * 3 / 2), (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            this.paint.setTextAlign(Align.RIGHT);
            this.paint.setColor(((TableRow2)this.plateList.get(i)).colors[3]);
            canvas.drawText(((TableRow2)this.plateList.get(i)).values[3], (float)(contentWidth - this.margin), (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            currentY += this.rowHeight;
            this.paint.setColor(this.lineColor);
            canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
         }
      }

      // The third strip titles the contribution tables and takes row 17 when both lists have six
      // rows, which is where the touch mapping expects it.
      this.pointDrawable.setBounds(this.margin + 0, currentY + (this.rowHeight - pointWidth) / 2, this.margin + 0 + this.pointDrawable.getMinimumWidth(), currentY + (this.rowHeight - this.pointDrawable.getMinimumHeight()) / 2 + this.pointDrawable.getMinimumHeight());
      this.pointDrawable.draw(canvas);
      this.paint.setTextSize((float)this.titleTextSize);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.getTextBounds("指数贡献", 0, "指数贡献".length(), this.textBounds);
      this.fontMetrics = this.paint.getFontMetricsInt();
      canvas.drawText("指数贡献", (float)(this.margin * 2 + 0 + this.pointDrawable.getMinimumWidth()), (float)(currentY + (this.rowHeight / 2 - this.textBounds.height() / 2) - this.fontMetrics.ascent - 3), this.paint);
      arrowLeft = contentWidth - arrowWidth - this.margin;
      this.arrowDrawable.setBounds(arrowLeft, currentY + (this.rowHeight - arrowHeight) / 2, contentWidth - this.margin, currentY + (this.rowHeight - arrowHeight) / 2 + arrowHeight);
      this.arrowDrawable.draw(canvas);
      this.paint.setTextAlign(Align.LEFT);
      canvas.drawText("更多", (float)(arrowLeft - this.margin * 2 - this.pointDrawable.getMinimumWidth()), (float)(currentY + this.rowHeight / 2 - this.textBounds.height() / 2 - this.fontMetrics.ascent - 3), this.paint);
      currentY += this.rowHeight;
      this.paint.setTextSize((float)this.headerTextSize);
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);

      int nameWidth;
      int riseWidth;
      int pointTextWidth;
      // shrink the text size until both contribution tables fit side by side
      do {
         // Sample text widths for a name cell, a rise cell and a point cell, measured at the
         // current size. They set the column widths for real data, which is why names are later
         // cut to four characters plus a star.
         nameWidth = DrawUtils.measureTextWidthWithSize("浦发银行*", this.contribTextSize);
         riseWidth = DrawUtils.measureTextWidthWithSize("+00.00%", this.contribTextSize);
         pointTextWidth = DrawUtils.measureTextWidthWithSize("+0.00", this.contribTextSize);
         this.contribTextSize -= 2;
      } while(nameWidth + riseWidth + pointTextWidth > contentWidth / 2 - 8);

      // The loop lowers the size once more after the last measurement that fit, and this restores
      // the size those widths were measured at. Example: starting at 36, a sum of 560 against a
      // limit of 532 measures again at 34, fits, and ends at 32; adding 2 gives 34.
      this.contribTextSize += 2;
      // Half of the width left over in one half of the view goes between the name and rise
      // columns. Example: half width 540 and widths summing to 500 give (540-500-8)/2 = 16.
      int columnSpare = (contentWidth / 2 - nameWidth - riseWidth - pointTextWidth - 8) / 2;
      // Set again on every plate-funds draw, so the tap mapping always uses the height from the
      // latest draw.
      this.contribRowHeight = this.contribTextSize + this.rowPadding;
      this.paint.setTextSize((float)this.contribTextSize);
      this.paint.setColor(this.textColor);
      int padding = this.rowPadding;
      // The header sits one rowPadding below the section top. Table positions are kept relative to
      // that top, and currentY is added at drawing time.
      int headerY = padding + currentY;
      DrawUtils.drawTextWithPaint(this.contribHeaders[0], 4, headerY, Align.LEFT, canvas, this.paint);
      // The left rise column starts after the name width plus the spare. The right table repeats
      // this offset from the view center.
      int riseX = 4 + nameWidth + columnSpare;
      DrawUtils.drawTextWithPaint(this.contribHeaders[1], riseX, headerY, Align.LEFT, canvas, this.paint);
      // In the header the point labels are right-aligned 10 pixels in from each half's right edge;
      // row values use 4 pixels.
      DrawUtils.drawTextWithPaint(this.contribHeaders[3], contentWidth / 2 - 10, headerY, Align.RIGHT, canvas, this.paint);
      DrawUtils.drawTextWithPaint(this.contribHeaders[0], contentWidth / 2 + 4, headerY, Align.LEFT, canvas, this.paint);
      DrawUtils.drawTextWithPaint(this.contribHeaders[2], contentWidth / 2 + 4 + nameWidth + columnSpare, headerY, Align.LEFT, canvas, this.paint);
      DrawUtils.drawTextWithPaint(this.contribHeaders[3], contentWidth - 10, headerY, Align.RIGHT, canvas, this.paint);
      // leftY follows the bottom of the left table, measured from the section top. The first
      // divider spans the full width under the header.
      int leftY = padding + this.contribRowHeight;
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)(leftY + currentY), (float)contentWidth, (float)(leftY + currentY), this.paint);
      if (this.maxContribs != null) {
         for(int i = 0; i < this.maxContribs.size(); ++i) {
            ContributeItem maxItem = (ContributeItem)this.maxContribs.get(i);
            String nameStr = maxItem.getName();
            // Names longer than four characters keep the first four and get a star, matching the
            // sample text the column was sized for.
            if (maxItem.getName().length() > 4) {
               nameStr = maxItem.getName().substring(0, 4) + "*";
            }

            // Each row moves down by rowPadding to its text and then by contribRowHeight to its
            // divider, a pitch of contribTextSize plus twice rowPadding.
            int rowTop = leftY + this.rowPadding;
            this.paint.setColor(this.nameColor);
            int textY = rowTop + currentY;
            DrawUtils.drawTextWithPaint(nameStr, 4, textY, Align.LEFT, canvas, this.paint);
            this.paint.setColor(PriceFormatter.getRiseFallColor(1));
            DrawUtils.drawTextWithPaint(maxItem.getRise(), riseX, textY, Align.LEFT, canvas, this.paint);
            DrawUtils.drawTextWithPaint(maxItem.getPoint(), contentWidth / 2 - 4, textY, Align.RIGHT, canvas, this.paint);
            leftY = rowTop + this.contribRowHeight;
            this.paint.setColor(this.lineColor);
            // Row dividers span only the left half; the right table draws its own over the other
            // half.
            canvas.drawLine((float)0, (float)(leftY + currentY), (float)(contentWidth / 2), (float)(leftY + currentY), this.paint);
         }
      }

      // The right table starts at the same offset the left one had after the header.
      int rightY = this.contribRowHeight + this.rowPadding;
      if (this.minContribs != null) {
         for(int i = 0; i < this.minContribs.size(); ++i) {
            ContributeItem minItem = (ContributeItem)this.minContribs.get(i);
            String nameStr = minItem.getName();
            if (minItem.getName().length() > 4) {
               nameStr = minItem.getName().substring(0, 4) + "*";
            }

            int rowTop = rightY + this.rowPadding;
            this.paint.setColor(this.nameColor);
            int textY = rowTop + currentY;
            DrawUtils.drawTextWithPaint(nameStr, contentWidth / 2 + 4, textY, Align.LEFT, canvas, this.paint);
            this.paint.setColor(PriceFormatter.getRiseFallColor(-1));
            DrawUtils.drawTextWithPaint(minItem.getRise(), contentWidth / 2 + 4 + nameWidth + columnSpare, textY, Align.LEFT, canvas, this.paint);
            DrawUtils.drawTextWithPaint(minItem.getPoint(), contentWidth - 4, textY, Align.RIGHT, canvas, this.paint);
            rightY = rowTop + this.contribRowHeight;
            this.paint.setColor(this.lineColor);
            canvas.drawLine((float)(contentWidth / 2), (float)(rightY + currentY), (float)contentWidth, (float)(rightY + currentY), this.paint);
         }
      }

      // The section ends at the taller table, so lists of unequal length still fit. Example: five
      // left rows and three right rows end at the fifth left divider.
      int max = leftY >= rightY ? leftY : rightY;
      this.paint.setColor(this.lineColor);
      int bottom = currentY + max;
      // Center divider from the section top to the shared bottom. It separates the two tables,
      // including their headers.
      canvas.drawLine((float)(contentWidth / 2), (float)currentY, (float)(contentWidth / 2), (float)bottom, this.paint);
      return bottom;
   }

   /**
    * Same strip, header and five-column grid as drawPlateMembers, but with the US index labels.
    * The last column always uses accentColor instead of the row's color.
    */
   private int drawUsIndexMembers(Canvas canvas) {
      int currentY = 0;
      int contentWidth = this.viewWidth;
      this.paint.setStrokeWidth((float)1);
      this.pointDrawable.setBounds(this.margin + 0, (this.rowHeight - this.pointDrawable.getMinimumWidth()) / 2, this.margin + 0 + this.pointDrawable.getMinimumWidth(), (this.rowHeight - this.pointDrawable.getMinimumWidth()) / 2 + this.pointDrawable.getMinimumHeight());
      this.pointDrawable.draw(canvas);
      this.paint.setTextSize((float)this.titleTextSize);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.getTextBounds("指数成分股", 0, "指数成分股".length(), this.textBounds);
      this.fontMetrics = this.paint.getFontMetricsInt();
      canvas.drawText("指数成分股", (float)(this.margin * 2 + 0 + this.pointDrawable.getMinimumWidth()), (float)(this.rowHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      int arrowWidth = this.arrowDrawable.getMinimumWidth();
      int arrowLeft = contentWidth - arrowWidth - this.margin;
      this.arrowDrawable.setBounds(arrowLeft, (this.rowHeight - this.arrowDrawable.getMinimumHeight()) / 2, contentWidth - this.margin, (this.rowHeight - this.arrowDrawable.getMinimumHeight()) / 2 + this.arrowDrawable.getMinimumHeight());
      this.arrowDrawable.draw(canvas);
      this.paint.setTextAlign(Align.LEFT);
      canvas.drawText("更多", (float)(arrowLeft - this.margin * 2 - this.pointDrawable.getMinimumWidth()), (float)(this.rowHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      currentY += this.rowHeight;
      int col3Width = (contentWidth - this.margin * 2) / 6;
      this.paint.setTextSize((float)this.headerTextSize);
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.fontMetrics = this.paint.getFontMetricsInt();
      this.paint.getTextBounds(this.usIndexNames[0], 0, this.usIndexNames[0].length(), this.textBounds);
      canvas.drawText(this.usIndexNames[0], (float)(this.margin + col3Width / 2), (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      this.paint.setTextAlign(Align.CENTER);
      int col3CenterX = this.margin + col3Width / 2 * 3;
      int col2Width = (contentWidth - this.margin - col3CenterX) / 4;
      col3CenterX += col2Width / 2;
      canvas.drawText(this.usIndexNames[1], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(this.usIndexNames[2], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(this.usIndexNames[3], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(this.usIndexNames[4], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent), this.paint);
      currentY += this.rowHeight;
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      // A null or empty list leaves only the strip and the header, two rows tall.
      if (this.stockList != null && this.stockList.size() != 0) {
         if (this.stockList != null && this.stockList.size() > 0) {
            for(int i = 0; i < this.stockList.size(); ++i) {
               this.paint.setTextAlign(Align.LEFT);
               this.fontMetrics = this.paint.getFontMetricsInt();
               this.paint.setTextSize((float)this.stockNameTextSize);
               this.paint.setColor(this.nameColor);
               col3Width = (contentWidth - this.margin * 2) / 6;
               int startX = this.margin;
               String name = ((TableRow2)this.stockList.get(i)).values[0];
               this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
               boolean hasChange = false;

               while(this.textBounds.width() > col3Width / 2 * 3) {
                  name = name.substring(0, name.length() - 1);
                  this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
                  hasChange = true;
               }

               if (hasChange) {
                  name = name.substring(0, name.length() - 1) + "...";
               }

               canvas.drawText(name, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) / 3 + this.stockNameTextSize), this.paint);
               this.paint.setTextSize((float)this.stockCodeTextSize);
               this.paint.setColor(this.codeColor);
               canvas.drawText(((TableRow2)this.stockList.get(i)).code, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) * 2 / 3 + this.stockNameTextSize + this.stockCodeTextSize), this.paint);
               this.paint.setTextAlign(Align.CENTER);
               col3CenterX = this.margin + col3Width / 2 * 3;
               col2Width = (contentWidth - this.margin - col3CenterX) / 4;
               col3CenterX += col2Width / 2;
               this.paint.setTextSize((float)this.stockNameTextSize);
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[1]);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[1], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               col3CenterX += col2Width;
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[2]);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[2], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               col3CenterX += col2Width;
               this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[5]);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[5], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               col3CenterX += col2Width;
               // accentColor replaces the row's color here on both themes.
               this.paint.setColor(this.accentColor);
               canvas.drawText(((TableRow2)this.stockList.get(i)).values[6], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
               currentY += this.rowHeight;
               this.paint.setColor(this.lineColor);
               canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
            }
         }

         return currentY;
      } else {
         return currentY;
      }
   }

   /**
    * Compact version: the title strip and the shaded header row are headerHeight tall, and the
    * data rows are rowHeight. The arrow sits two margins in, and the last column shows values[7]
    * in accentColor. No divider is drawn under the header row.
    */
   private int drawSanbanIndexMembers(Canvas canvas) {
      int currentY = 0;
      int contentWidth = this.viewWidth;
      this.paint.setStrokeWidth((float)1);
      // The bullet is centered within headerHeight instead of rowHeight, to match the compact
      // strip.
      this.pointDrawable.setBounds(this.margin + 0, (this.headerHeight - this.pointDrawable.getMinimumWidth()) / 2, this.margin + 0 + this.pointDrawable.getMinimumWidth(), (this.headerHeight - this.pointDrawable.getMinimumWidth()) / 2 + this.pointDrawable.getMinimumHeight());
      this.pointDrawable.draw(canvas);
      this.paint.setTextSize((float)this.titleTextSize);
      this.paint.setColor(this.textColor);
      this.paint.setTextAlign(Align.LEFT);
      this.paint.getTextBounds("指数成分股", 0, "指数成分股".length(), this.textBounds);
      this.fontMetrics = this.paint.getFontMetricsInt();
      canvas.drawText("指数成分股", (float)(this.margin * 2 + 0 + this.pointDrawable.getMinimumWidth()), (float)(this.headerHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      int arrowWidth = this.arrowDrawable.getMinimumWidth();
      // A larger inset than in the other layouts; the label to its left is moved over by three
      // margins to match.
      int arrowLeft = contentWidth - arrowWidth - this.margin * 2;
      this.arrowDrawable.setBounds(arrowLeft, (this.headerHeight - this.arrowDrawable.getMinimumHeight()) / 2, contentWidth - this.margin * 2, (this.headerHeight - this.arrowDrawable.getMinimumHeight()) / 2 + this.arrowDrawable.getMinimumHeight());
      this.arrowDrawable.draw(canvas);
      this.paint.setTextAlign(Align.LEFT);
      canvas.drawText("更多", (float)(arrowLeft - this.margin * 3 - this.pointDrawable.getMinimumWidth()), (float)(this.headerHeight / 2 - this.textBounds.height() / 2 + 0 - this.fontMetrics.ascent - 3), this.paint);
      currentY += this.headerHeight;
      int col3Width = (contentWidth - this.margin * 2) / 6;
      this.paint.setTextSize((float)this.headerTextSize);
      this.paint.setColor(this.lineColor);
      canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
      this.paint.setColor(this.panelColor);
      // Shaded header background, as in the CDR/GDR layout.
      canvas.drawRect((float)1, (float)currentY, (float)(this.getWidth() - 1), (float)(currentY + this.headerHeight), this.paint);
      String[] headerLabels = this.sanbanIndexNames;
      this.paint.setTextAlign(Align.LEFT);
      this.fontMetrics = this.paint.getFontMetricsInt();
      this.paint.setColor(this.textColor);
      this.paint.getTextBounds(headerLabels[0], 0, headerLabels[0].length(), this.textBounds);
      canvas.drawText(headerLabels[0], (float)(this.margin + col3Width / 2), (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
      this.paint.setTextAlign(Align.CENTER);
      int col3CenterX = this.margin + col3Width / 2 * 3;
      int col2Width = (contentWidth - this.margin - col3CenterX) / 4;
      col3CenterX += col2Width / 2;
      canvas.drawText(headerLabels[1], (float)col3CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(headerLabels[2], (float)col3CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(headerLabels[3], (float)col3CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
      col3CenterX += col2Width;
      canvas.drawText(headerLabels[4], (float)col3CenterX, (float)(currentY + (this.headerHeight - this.textBounds.height()) / 2 - this.fontMetrics.ascent - 3), this.paint);
      // With no rows the view is two header heights tall, which matches the first two rows in the
      // tap mapping for this type.
      currentY += this.headerHeight;
      if (this.stockList != null && this.stockList.size() != 0) {
         for(int i = 0; i < this.stockList.size(); ++i) {
            this.paint.setTextAlign(Align.LEFT);
            this.fontMetrics = this.paint.getFontMetricsInt();
            this.paint.setTextSize((float)this.stockNameTextSize);
            this.paint.setColor(this.nameColor);
            col3Width = (contentWidth - this.margin * 2) / 6;
            int startX = this.margin;
            String name = ((TableRow2)this.stockList.get(i)).values[0];
            // An empty name is skipped here instead of measured; the code and the values are still
            // drawn.
            if (!TextUtils.isEmpty(name)) {
               this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
               boolean hasChange = false;

               while(this.textBounds.width() > col3Width / 2 * 3) {
                  name = name.substring(0, name.length() - 1);
                  this.paint.getTextBounds(name, 0, name.length(), this.textBounds);
                  hasChange = true;
               }

               if (hasChange) {
                  name = name.substring(0, name.length() - 1) + "...";
               }

               canvas.drawText(name, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) / 3 + this.stockNameTextSize), this.paint);
            }

            this.paint.setTextSize((float)this.stockCodeTextSize);
            this.paint.setColor(this.codeColor);
            canvas.drawText(((TableRow2)this.stockList.get(i)).code, (float)startX, (float)(currentY + (this.rowHeight - this.stockNameTextSize - this.stockCodeTextSize) * 2 / 3 + this.stockNameTextSize + this.stockCodeTextSize), this.paint);
            this.paint.setTextAlign(Align.CENTER);
            col3CenterX = this.margin + col3Width / 2 * 3;
            col2Width = (contentWidth - this.margin - col3CenterX) / 4;
            col3CenterX += col2Width / 2;
            this.paint.setTextSize((float)this.stockNameTextSize);
            this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[1]);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[1], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            col3CenterX += col2Width;
            this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[2]);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[2], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            col3CenterX += col2Width;
            this.paint.setColor(((TableRow2)this.stockList.get(i)).colors[5]);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[5], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            col3CenterX += col2Width;
            this.paint.setColor(this.accentColor);
            canvas.drawText(((TableRow2)this.stockList.get(i)).values[7], (float)col3CenterX, (float)(currentY + (this.rowHeight - this.stockNameTextSize) / 2 + this.stockNameTextSize), this.paint);
            currentY += this.rowHeight;
            this.paint.setColor(this.lineColor);
            canvas.drawLine((float)0, (float)currentY, (float)contentWidth, (float)currentY, this.paint);
         }

         return currentY;
      } else {
         return currentY;
      }
   }

   /**
    * Returns true for every action except ACTION_UP (1), so the view keeps getting the gesture. On
    * ACTION_UP it maps the tap to a row and may navigate, and every path from there returns false.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      int x = (int)event.getX();
      int y = (int)event.getY();
      // Down and move events are consumed without action; only the release point chooses a row.
      if (action != 1) {
         return true;
      } else {
         // 1-based row number for layouts whose rows are all rowHeight tall. Example: rowHeight
         // 135 and y = 300 give 300/135 + 1 = 3, the first data row.
         int rowIndex = y / this.rowHeight + 1;
         Vector dataList;
         Bundle bundle;
         int index;
         if (this.stockType != TYPE_PLATE_MEMBERS && this.stockType != TYPE_INDEX_MEMBERS) {
            if (this.stockType == TYPE_PLATE_FUNDS) {
               // The row ranges below assume each funds section holds exactly six rows, so taps
               // are ignored unless stockList and plateList both have six entries.
               if (this.stockList == null || this.stockList.size() != 6) {
                  return false;
               }

               if (this.plateList != null && this.plateList.size() == 6) {
                  // Rows 2 and 10 are the two column headers and do nothing when tapped.
                  if (rowIndex == 2 || rowIndex == 10) {
                     return false;
                  }

                  // Rows 1 and 9 are the first two title strips and open their screens by numeric
                  // id. Row 17 is the third strip.
                  if (rowIndex == 1) {
                     StockNavigator.openScreen(this.holder.getHolder().getHolder().getActivity(), null, 38);
                  } else if (rowIndex == 9) {
                     StockNavigator.openScreen(this.holder.getHolder().getHolder().getActivity(), null, 34);
                  } else {
                     int rankNumber;
                     Vector stockList;
                     // Rows 11 to 16 are plateList rows, and rankNumber is the 1-based position.
                     // Example: row 13 opens the third plate row, index 2.
                     if (rowIndex >= 11 && rowIndex <= 16) {
                        rankNumber = rowIndex - 10;
                        stockList = new Vector();
                        Iterator iterator = this.plateList.iterator();

                        while(iterator.hasNext()) {
                           TableRow2 row = (TableRow2)iterator.next();
                           // Each row becomes a StockVo built from values[0], extras[0] as the
                           // code, type and flag. The whole list is passed so the opened screen
                           // can page through it.
                           stockList.add(new StockVo(row.values[0], (String)row.extras[0], row.type, row.flag));
                        }

                        Bundle rankBundle = new Bundle();
                        rankBundle.putParcelable("stock_vo", (Parcelable)stockList.get(rankNumber - 1));
                        StockNavigator.openStockList(this.getRootView().getContext(), stockList, rankNumber - 1, rankBundle);
                     } else if (rowIndex >= 3 && rowIndex <= 8) {
                        // Rows 3 to 8 map to stockList at index rowIndex - 3. The list is rebuilt
                        // from all rows so the opened screen can page through it.
                        if (this.stockList != null && this.stockList.size() > 0) {
                           stockList = new Vector();
                           Iterator iterator = this.stockList.iterator();

                           while(iterator.hasNext()) {
                              TableRow2 row = (TableRow2)iterator.next();
                              stockList.add(new StockVo(row.values[0], (String)row.extras[0], row.type, row.flag));
                           }

                           bundle = new Bundle();
                           bundle.putParcelable("stock_vo", (Parcelable)stockList.get(rowIndex - 3));
                           StockNavigator.openStockList(this.getRootView().getContext(), stockList, rowIndex - 3, bundle);
                        } else if (this.plateList != null && this.plateList.size() > 0) {
                           stockList = new Vector();
                           Iterator iterator = this.plateList.iterator();

                           while(iterator.hasNext()) {
                              TableRow2 row = (TableRow2)iterator.next();
                              stockList.add(new StockVo(row.values[0], (String)row.extras[0], row.type, row.flag));
                           }

                           bundle = new Bundle();
                           bundle.putParcelable("stock_vo", (Parcelable)stockList.get(rowIndex - 3));
                           StockNavigator.openStockList(this.getRootView().getContext(), stockList, rowIndex - 3, bundle);
                        }
                     } else if (rowIndex == 17) {
                        // Row 17 needs the chart container. It opens the contribution fragment for
                        // the current stock and does nothing when no stock is set.
                        if (this.holder == null || this.holder.getHolder() == null) {
                           return false;
                        }

                        StockChartContainer chartContainer = this.holder.getHolder();
                        if (chartContainer.currentStock != null) {
                           bundle = new Bundle();
                           bundle.putString("name", chartContainer.currentStock.getName());
                           bundle.putString("code", chartContainer.currentStock.getCode());
                           bundle.putInt("type", chartContainer.currentStock.getType());
                           chartContainer.showFragment(ContributeFragment.class, bundle);
                           // Switching the tab and refreshing keeps the tab bar in step with the
                           // fragment just shown.
                           chartContainer.currentTab = StockChartContainer.ChartTab.MORE;
                           chartContainer.refreshTab();
                        }
                     } else if (rowIndex > 17) {
                        // rows below the 17th belong to the two contribution tables
                        float offsetY = (float)(y - this.rowHeight * 17);
                        // A tap on the left half picks maxContribs, on the right half minContribs.
                        rankNumber = x < this.viewWidth / 2 ? 0 : 1;
                        index = (int)offsetY;
                        // The row pitch used here is contribRowHeight + rowPadding, the same step
                        // each contribution row advances by in drawPlateFunds. The first step
                        // covers the contribution header, so one is taken away below.
                        index /= this.contribRowHeight + this.rowPadding;
                        // Example: a pitch of 84 and a tap 200 pixels below the section top give
                        // 200/84 = 2, so index 1, the second item.
                        --index;

                        // A negative index means the tap hit the contribution header. Indexes past
                        // the end of a list are ignored.
                        if (index >= 0) {
                           if (rankNumber == 0) {
                              if (this.maxContribs != null && index < this.maxContribs.size()) {
                                 // Contribution items open as one stock with type 1 and flag
                                 // false, and the code is also put in the bundle.
                                 StockVo contributeVo = new StockVo(((ContributeItem)this.maxContribs.get(index)).getName(), ((ContributeItem)this.maxContribs.get(index)).getCode(), 1, false);
                                 bundle = new Bundle();
                                 bundle.putString("code", ((ContributeItem)this.maxContribs.get(index)).getCode());
                                 StockNavigator.openStock(this.getRootView().getContext(), contributeVo, bundle);
                              }
                           } else if (this.minContribs != null && index < this.minContribs.size()) {
                              StockVo contributeVo = new StockVo(((ContributeItem)this.minContribs.get(index)).getName(), ((ContributeItem)this.minContribs.get(index)).getCode(), 1, false);
                              bundle = new Bundle();
                              bundle.putString("code", ((ContributeItem)this.minContribs.get(index)).getCode());
                              StockNavigator.openStock(this.getRootView().getContext(), contributeVo, bundle);
                           }
                        }
                     }
                  }
               } else {
                  return false;
               }
            } else if (this.stockType == TYPE_US_INDEX) {
               // Row 1 is the title strip, row 2 the header, and rows from 3 are the index
               // members.
               if (this.stockList == null || this.stockList.size() == 0) {
                  return false;
               }

               if (rowIndex == 2) {
                  return false;
               }

               if (rowIndex == 1) {
                  bundle = new Bundle();
                  StockVo indexVo = this.holder.getHolder().getStockVo();
                  // Chooses the market id for the list screen from the index code. A code not in
                  // the list keeps this starting value.
                  index = 208;
                  if (indexVo.getCode().equals("IXDJIA")) {
                     index = 2300;
                  } else if (indexVo.getCode().equals("IXSPX")) {
                     index = 208;
                  } else if (indexVo.getCode().equals("IXNDX")) {
                     index = 210;
                  } else if (indexVo.getCode().equals("HKHSI")) {
                     index = 2000;
                  } else if (indexVo.getCode().equals("HKHSCEI")) {
                     index = 2001;
                  }

                  // The list screen gets the index name and the chosen id inside a MarketVo,
                  // passed as an extra.
                  bundle.putParcelable("market_vo", new MarketVo(indexVo.getName(), false, false, index));
                  Intent intent = new Intent(this.getRootView().getContext(), MarketListScreenActivity.class);
                  intent.putExtras(bundle);
                  this.getRootView().getContext().startActivity(intent);
               } else if (rowIndex >= 3 && rowIndex - 3 < this.stockList.size()) {
                  dataList = new Vector();

                  TableRow2 row;
                  // The loop header builds one StockVo per row after the body reads that row, so
                  // the list keeps the row order.
                  for(Iterator iterator = this.stockList.iterator(); iterator.hasNext(); dataList.add(new StockVo(row.values[0], (String)row.extras[0], row.type, row.flag))) {
                     row = (TableRow2)iterator.next();
                  }

                  bundle = new Bundle();
                  bundle.putParcelable("stock_vo", (Parcelable)dataList.get(rowIndex - 3));
                  StockNavigator.openStockList(this.getRootView().getContext(), dataList, rowIndex - 3, bundle);
               }
            } else {
               int rankNumber;
               // CDR/GDR rows come from the current StockVo's related list, not from stockList,
               // matching what onDraw drew.
               if (this.stockType == TYPE_CDR || this.stockType == TYPE_GDR) {
                  StockVo cdrVo = this.holder.getHolder().getStockVo();
                  if (cdrVo == null) {
                     return false;
                  }

                  ArrayList<Stock3214Vo> relatedList = cdrVo.getStock3214List();
                  if (relatedList == null || relatedList.size() <= 0) {
                     return false;
                  }

                  // the first two rows use the header height, the rest the row height
                  if (y <= this.headerHeight * 2) {
                     rankNumber = y / this.headerHeight + 1;
                  } else {
                     // Example: headerHeight 90, rowHeight 135 and y = 300 give (300-180)/135 + 3
                     // = 3, the first related security; y = 100 gives row 2, the header.
                     rankNumber = (y - this.headerHeight * 2) / this.rowHeight + 1 + 2;
                  }

                  // Taps on the title strip or the header, or below the last related row, are
                  // ignored.
                  if (rankNumber < 3 || rankNumber - 3 >= relatedList.size()) {
                     return false;
                  }

                  dataList = new Vector();
                  Iterator iterator = relatedList.iterator();

                  while(iterator.hasNext()) {
                     Stock3214Vo relatedVo = (Stock3214Vo)iterator.next();
                     // Related securities open with type 1 and flag false, built from their name
                     // and code.
                     dataList.add(new StockVo(relatedVo.name, relatedVo.code, 1, false));
                  }

                  Bundle relatedBundle = new Bundle();
                  relatedBundle.putParcelable("stock_vo", (Parcelable)dataList.get(rankNumber - 3));
                  // Uses the activity from the holder chain when it can be reached, so the screen
                  // opens from that activity.
                  StockNavigator.openStockList(this.getCurrentActivityContext(), dataList, rankNumber - 3, relatedBundle);
               } else if (this.stockType == TYPE_SANBAN_INDEX) {
                  // The sanban layout uses the same two header heights, so it shares the mapping
                  // used for CDR/GDR.
                  if (this.stockList == null || this.stockList.size() == 0) {
                     return false;
                  }

                  if (y <= this.headerHeight * 2) {
                     rankNumber = y / this.headerHeight + 1;
                  } else {
                     rankNumber = (y - this.headerHeight * 2) / this.rowHeight + 1 + 2;
                  }

                  // Row 2 is the shaded header and ignores taps.
                  if (rankNumber == 2) {
                     return false;
                  }

                  if (rankNumber == 1) {
                     bundle = new Bundle();
                     StockVo indexVo = this.holder.getHolder().getStockVo();
                     // Chooses the market id from the sanban index code. Any code other than these
                     // two gets the same id as the first one.
                     if ("SO899001".equals(indexVo.getCode())) {
                        index = 139;
                     } else if ("SO899002".equals(indexVo.getCode())) {
                        index = 138;
                     } else {
                        index = 139;
                     }

                     bundle.putParcelable("market_vo", new MarketVo(indexVo.getName(), false, false, index));
                     Intent intent = new Intent(this.getCurrentActivityContext(), MarketListScreenActivity.class);
                     intent.putExtras(bundle);
                     this.getCurrentActivityContext().startActivity(intent);
                  } else if (rankNumber >= 3) {
                     dataList = new Vector();

                     TableRow2 row;
                     for(Iterator iterator = this.stockList.iterator(); iterator.hasNext(); dataList.add(new StockVo(row.values[0], (String)row.extras[0], row.type, row.flag))) {
                        row = (TableRow2)iterator.next();
                     }

                     bundle = new Bundle();
                     bundle.putParcelable("stock_vo", (Parcelable)dataList.get(rankNumber - 3));
                     StockNavigator.openStockList(this.getRootView().getContext(), dataList, rankNumber - 3, bundle);
                  }
               }
            }
         } else {
            // Plate and index member layouts use rowHeight for every row, so the 1-based rowIndex
            // applies directly.
            if (this.stockList == null || this.stockList.size() == 0) {
               return false;
            }

            // Row 2 is the column header and ignores taps.
            if (rowIndex == 2) {
               return false;
            }

            if (rowIndex == 1) {
               // Index members open the index's list screen using a market id taken from the code,
               // with a default for other codes.
               if (this.stockType == TYPE_INDEX_MEMBERS) {
                  bundle = new Bundle();
                  StockVo indexVo = this.holder.getHolder().getStockVo();
                  index = 56;
                  if (indexVo.getCode().equals("SH000016")) {
                     index = 56;
                  } else if (indexVo.getCode().equals("SZ399300") || indexVo.getCode().equals("SH000300")) {
                     index = 26;
                  }

                  bundle.putParcelable("market_vo", new MarketVo(indexVo.getName(), false, false, index));
                  Intent intent = new Intent(this.getRootView().getContext(), MarketListScreenActivity.class);
                  intent.putExtras(bundle);
                  this.getRootView().getContext().startActivity(intent);
               } else {
                  // Plate members open the market found by name, passing the plate's code and
                  // name. They return false when the market manager does not know that name.
                  bundle = new Bundle();
                  StockVo plateVo = this.holder.getHolder().getStockVo();
                  MarketVo fundsMarketVo = MarketManager.get().getMarketVoByName("成分股资金");
                  // Without a MarketVo the list screen has nothing to show, so the tap is dropped.
                  if (fundsMarketVo == null) {
                     return false;
                  }

                  bundle.putString("bkStockCode", plateVo.getCode());
                  bundle.putString("bkStockName", plateVo.getName());
                  bundle.putParcelable("market_vo", fundsMarketVo);
                  Intent intent = new Intent(this.getCurrentActivityContext(), MarketListScreenActivity.class);
                  intent.putExtras(bundle);
                  this.getCurrentActivityContext().startActivity(intent);
                  // Logs the tap with the plate's code after the screen is started.
                  Functions.recordEvent(plateVo.getCode(), 20470);
               }
            } else if (rowIndex >= 3) {
               dataList = new Vector();

               TableRow2 row;
               for(Iterator iterator = this.stockList.iterator(); iterator.hasNext(); dataList.add(new StockVo(row.values[0], (String)row.extras[0], row.type, row.flag))) {
                  row = (TableRow2)iterator.next();
               }

               // For plate members, a tap on the row just below the last stock opens the same
               // funds screen as the title strip.
               if (this.stockType == TYPE_PLATE_MEMBERS && rowIndex - 3 == dataList.size()) {
                  bundle = new Bundle();
                  StockVo plateVo = this.holder.getHolder().getStockVo();
                  MarketVo fundsMarketVo = MarketManager.get().getMarketVoByName("成分股资金");
                  if (fundsMarketVo == null) {
                     return false;
                  }

                  bundle.putString("bkStockCode", plateVo.getCode());
                  bundle.putString("bkStockName", plateVo.getName());
                  bundle.putParcelable("market_vo", fundsMarketVo);
                  Intent intent = new Intent(this.getCurrentActivityContext(), MarketListScreenActivity.class);
                  intent.putExtras(bundle);
                  this.getCurrentActivityContext().startActivity(intent);
                  Functions.recordEvent(plateVo.getCode(), 20470);
               } else if (rowIndex - 3 < dataList.size()) {
                  bundle = new Bundle();
                  bundle.putParcelable("stock_vo", (Parcelable)dataList.get(rowIndex - 3));
                  StockNavigator.openStockList(this.getRootView().getContext(), dataList, rowIndex - 3, bundle);
               }
            }
         }

         // Every ACTION_UP path ends here or in an earlier return of false.
         return false;
      }
   }

   /**
    * Prefers the activity reached through the holder chain. If any link is null, it falls back to
    * the root view's context.
    */
   private Context getCurrentActivityContext() {
      return this.holder != null && this.holder.getHolder() != null && this.holder.getHolder().getHolder() != null && this.holder.getHolder().getHolder().getActivity() != null ? this.holder.getHolder().getHolder().getActivity() : this.getRootView().getContext();
   }

   /**
    * Keeps the new size. viewWidth sets every column position, and measuredHeight is the value
    * onDraw compares its content height with.
    */
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.viewWidth = w;
      this.measuredHeight = h;
   }
}
