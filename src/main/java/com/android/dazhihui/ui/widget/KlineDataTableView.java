/*
 * Lays out and paints a data table shown with a K-line chart, and sizes the view to fit it.
 * Callers either set the public fields or call setData, which picks the trade-report item matching
 * a minute key and then calls refreshHeight. refreshHeight runs drawContent on a Canvas with no
 * bitmap only to learn the content height, writes that height into the layout params and
 * invalidates. onDraw then runs the same drawContent on the real canvas, so the reported height
 * follows the drawn layout. drawContent sets the shared Paint's text size each time, so both
 * passes measure text the same way.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.KLineCjhbVo;
import com.android.dazhihui.ui.model.stock.KLineGdzjcVo;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * k线数据表
 * 
 */
public class KlineDataTableView extends View {

    public Context context;

    /**
     * These three fields are only checked for null in drawContent. In modes "2" to "4" the table
     * is drawn if at least one of them is set; otherwise the height is 0.
     */
    public com.android.dazhihui.ui.widget.stockchart.mainchart.MainChartData mainChartData = null;
    public KLineGdzjcVo.GdzjcItem gdzjcItem = null;
    public com.android.dazhihui.ui.widget.stockchart.subchart.SubChartData subChartData = null;
    private KLineCjhbVo.CjhbItem selectedItem = null; // 该项代表选中的成交回报
    private KLineCjhbVo cjhbVo = null;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int viewWidth;

    public String title;
    public String remark;
    public String mode; // "1"-成交回报表; "2"/"3"/"4"-键值信息表

    /**
     * Rows of the key/value table in modes "2" to "4". The LinkedHashMap keeps insertion order, so
     * rows appear in the order the caller put them.
     */
    public Map<String, String> extraInfo = new LinkedHashMap<String, String>();

    private DisplayMetrics displayMetrics;

    public KlineDataTableView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public KlineDataTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public KlineDataTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // The width comes from the app-wide screen width, not from the measured view, so all
        // column math assumes the table spans that full width.
        viewWidth = AppConfig2.getInstance().screenWidth;
        displayMetrics = context.getResources().getDisplayMetrics();
        paint.setColor(Color.WHITE);

        mode = "2"; // 默认设置为2
    }

    /**
     * 根据内容，调整控件高度
     */
    public final void refreshHeight() {
        // The bitmap-less Canvas lets drawContent run its layout without painting anything
        // visible; only the returned height is used. getLayoutParams is dereferenced, so the view
        // must already have layout params from inflation or a parent.
        int height = drawContent(new Canvas());

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * 成交回报
     */
    public final void setData(String mode, String title, String remark, KLineCjhbVo cjhbVo,
                        String currentMinute) {
        this.cjhbVo = cjhbVo;
        this.mode = mode;
        this.title = title;
        this.remark = remark;
        this.selectedItem = null;
        // Selects the first item whose newsid equals currentMinute. With no match, selectedItem
        // stays null and mode "1" draws nothing and reports height 0. cjhbVo and each item's
        // newsid are dereferenced directly, so they are expected to be non-null.
        for (KLineCjhbVo.CjhbItem item : this.cjhbVo.getItems()) {
            if (item.newsid.equals(currentMinute)) {
                this.selectedItem = item;
                break;
            }
        }

        refreshHeight();
    }

    /**
     * 绘制内容，并返回所需的高度
     */
    private int drawContent(Canvas canvas) {
        // dp与像素的换算
        int ch = (int) (11 * displayMetrics.density);
        // Sizes are dp scaled by density. At density 2, ch (the spacing unit around every text
        // line) is 22 px and padding is 10 px.
        int padding = (int) (5 * displayMetrics.density);
        int leftLocation = padding;
        int zhaiyaoTop = ch;
        int titleTop = ch;
        int titleHeight;

        paint.setTextSize(14 * displayMetrics.density);

        // 分时成交
        int startX = padding; // 开始坐标
        // Example: viewWidth 1080 and padding 10 give (1080 - 20) / 5 = 212 px. Mode "1" gives the
        // branch name the first three columns, and buy and sell one column each.
        int columnWidth = (viewWidth - startX * 2) / 5; // 每列的宽度，总共5列

        // A mode other than "1" to "4" draws nothing and returns the starting ch plus 2 * ch, i.e.
        // 3 * ch.
        if (mode.equals("1")) {
            if (selectedItem == null) {
                return 0;
            }

            // 标题
            String upDownRate = selectedItem.zdfname + selectedItem.zdfvalue + context.getResources().getString(R.string.kline_data_cjhb_security);
            String titleDateStr = selectedItem.jzrq;
            DrawUtils.drawTextWithPaint(titleDateStr, startX, zhaiyaoTop + 2,
                    Paint.Align.LEFT, canvas, paint);

            int titleRightMargin = 10;

            // 实现右对齐处理，避免出现交叠在一起的问题
            int titleDateStrWidth = DrawUtils.measureTextWidthWithPaint(titleDateStr, paint);
            // This is the space left to the right of the date after both side paddings and the 10
            // px gap. The change text goes right-aligned on the same line only if it is narrower
            // than this.
            int rightAlignPixDistance = viewWidth - titleRightMargin - startX * 2 - titleDateStrWidth;
            int levelY = zhaiyaoTop;
            if (DrawUtils.measureTextWidthWithPaint(upDownRate, paint) < rightAlignPixDistance) {
                DrawUtils.drawTextWithPaint(upDownRate,
                        viewWidth - startX, levelY + 2, Paint.Align.RIGHT,
                        canvas, paint);
                levelY += PriceFormatter.textHeight + ch;
            } else { // 涨跌幅文字太多，进行换行
                // Too-wide change text is wrapped to that width, and each line starts 10 px right
                // of the date so it never overlaps it. levelY grows by one line step per wrapped
                // line.
                List<String> list = DrawUtils.wrapTextByPaint(upDownRate, rightAlignPixDistance, paint);

                for (String str : list) {
                    DrawUtils.drawTextWithPaint(str, leftLocation
                                    + titleDateStrWidth + titleRightMargin, levelY + 2,
                            Paint.Align.LEFT, canvas, paint);
                    levelY += PriceFormatter.textHeight + ch;
                }
            }

            // 画表格外层边框
            DrawUtils.drawRectOutline(startX, levelY, viewWidth - startX * 2, PriceFormatter.textHeight + 2 * ch,
                    0xffaaaaaa, canvas);

            // 画表格纵向分割线
            DrawUtils.drawLine(startX + columnWidth * 3, levelY, startX + columnWidth * 3,
                    PriceFormatter.textHeight + levelY + 2 * ch,
                    0xffaaaaaa, canvas);

            // 画表格纵向分割线
            DrawUtils.drawLine(startX + columnWidth * 4, levelY, startX + columnWidth * 4,
                    PriceFormatter.textHeight + levelY + 2 * ch,
                    0xffaaaaaa, canvas);

            // 第一行：营业部名称 买入额 卖出额
            levelY += ch;
            // Header labels are centered on their column spans. With columnWidth 212 and startX
            // 10, the centers are x = 328, 752 and 964 (212 * 7 / 2 truncates to 742).
            String yyb = context.getResources().getString(R.string.kline_data_cjhb_yybmc);
            DrawUtils.drawTextWithPaint(yyb,
                    startX + columnWidth * 3 / 2, levelY + 2, Paint.Align.CENTER,
                    canvas, paint);

            // The buy and sell headings append the unit from cjhbVo.getDw() in parentheses.
            String buyStr = context.getResources().getString(R.string.kline_data_cjhb_buy) + "(" + cjhbVo.getDw() + ")";
            DrawUtils.drawTextWithPaint(buyStr,
                    startX + columnWidth * 7 / 2, levelY + 2, Paint.Align.CENTER,
                    canvas, paint);

            String sellStr = context.getResources().getString(R.string.kline_data_cjhb_sell) + "(" + cjhbVo.getDw() + ")";
            DrawUtils.drawTextWithPaint(sellStr,
                    startX + columnWidth * 9 / 2, levelY + 2, Paint.Align.CENTER,
                    canvas, paint);

            // 下一行
            levelY += (PriceFormatter.textHeight + ch);

            // Each branch gets one table row of height rows * (textHeight + ch) + ch, where rows
            // is the line count of its wrapped name. levelY later advances by exactly that amount
            // (ch once, then textHeight + ch per line), so row boxes stack without gaps.
            for (KLineCjhbVo.MinData minData : selectedItem.minDataItems
            ) {
                // 每个营业部占用行数：该营业部名称能占多少行
                List<String> list = DrawUtils.wrapTextByPaint(minData.yybmc, columnWidth * 3
                        - startX * 2, paint);
                // The name wraps to three columns minus both paddings, so a long name makes the
                // whole row taller.
                int singleYybUsedRows = list.size();

                // 画表格外层边框
                DrawUtils.drawRectOutline(startX, levelY, viewWidth - startX * 2, singleYybUsedRows
                                * (PriceFormatter.textHeight + ch) + ch,
                        0xffaaaaaa, canvas);

                // 画表格纵向分割线
                DrawUtils.drawLine(startX + columnWidth * 3, levelY, startX + columnWidth * 3,
                        (PriceFormatter.textHeight + ch) * singleYybUsedRows + levelY
                                + ch,
                        0xffaaaaaa, canvas);

                // 画表格纵向分割线
                DrawUtils.drawLine(startX + columnWidth * 4, levelY, startX + columnWidth * 4,
                        (PriceFormatter.textHeight + ch) * singleYybUsedRows + levelY
                                + ch,
                        0xffaaaaaa, canvas);

                // 绘制买入
                paint.setColor(0xffba7305);
                // Amounts are vertically centered in the row. With textHeight 30, ch 22 and a
                // two-line name, the row is 2 * 52 + 22 = 126 px tall, and the amount sits (126 -
                // 30) / 2 = 48 px below the row top. Both amounts are drawn before levelY moves.
                DrawUtils.drawTextWithPaint(minData.mrje,
                        startX + columnWidth * 7 / 2,
                        levelY + ((PriceFormatter.textHeight + ch) * singleYybUsedRows + ch - PriceFormatter.textHeight)
                                / 2, Paint.Align.CENTER, canvas,
                        paint);

                // 绘制卖出
                DrawUtils.drawTextWithPaint(minData.mcje,
                        startX + columnWidth * 9 / 2,
                        levelY + ((PriceFormatter.textHeight + ch) * singleYybUsedRows + ch - PriceFormatter.textHeight)
                                / 2, Paint.Align.CENTER, canvas,
                        paint);

                // The shared paint must return to white before the branch name lines and the next
                // row, because all other text relies on the white set in init.
                paint.setColor(Color.WHITE);

                levelY += ch;

                for (String str : list
                ) {
                    DrawUtils.drawTextWithPaint(str,
                            startX + columnWidth * 3 / 2, levelY + 2, Paint.Align.CENTER,
                            canvas, paint);

                    levelY += PriceFormatter.textHeight + ch;
                }
            }
            // The bottom of the last row becomes the base for the returned height.
            zhaiyaoTop = levelY;
        } else {
            // 主图/副图信息表
            if (mode.equals("2") || mode.equals("3") || mode.equals("4")) {
                // Fixed 100 dp key column; the values get the remaining width.
                int kvWidth = (int) (displayMetrics.density * 100); // 100dp转换成像素大小

                if (mainChartData == null && gdzjcItem == null && subChartData == null) {
                    return 0;
                }

                // 第一行 标题
                titleHeight = DrawUtils.measureTextWidthWithPaint(title, paint);
                titleTop = ch;
                int maxWidth = viewWidth - leftLocation * 2;
                if (titleHeight > maxWidth) {
                    List<String> list = DrawUtils.wrapTextByPaint(title, maxWidth, paint);

                    for (String str : list
                    ) {
                        DrawUtils.drawTextWithPaint(str, leftLocation, titleTop + 2,
                                Paint.Align.LEFT, canvas, paint);

                        titleTop += PriceFormatter.textHeight + ch;
                    }
                } else {
                    DrawUtils.drawTextWithPaint(title, viewWidth / 2, titleTop + 2,
                            Paint.Align.CENTER, canvas, paint);

                    titleTop += PriceFormatter.textHeight + ch;
                }

                // 绘制灰色矩形区域
                DrawUtils.fillRect(leftLocation, titleTop,
                        viewWidth - leftLocation * 2, PriceFormatter.textHeight + 2 * ch, 0xff676767,
                        canvas);

                // 绘制主图或副图信息
                zhaiyaoTop = titleTop;
                // The grey fill above starts at the first row's top and is textHeight + 2 * ch
                // tall, the same as a one-line row, so it shades the first row. Rows are outlined
                // on top of it.
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    String value = entry.getValue();
                    // Example at density 2 with width 1080: 1080 - 40 - 200 = 840 px for value
                    // text.
                    int valueTextWidth = viewWidth - leftLocation * 4 - kvWidth;
                    List<String> list = DrawUtils.wrapTextByPaint(value, valueTextWidth, paint); // 5 两边各两个5来表示两边的padding
                    int yybUsedRows = list.size();


                    // Rows use the same height formula as mode "1". The key is vertically centered
                    // in its row at x = 2 * padding.
                    DrawUtils.drawRectOutline(startX, zhaiyaoTop, viewWidth - startX * 2,
                            (PriceFormatter.textHeight + ch)
                                    * yybUsedRows + ch, 0xffaaaaaa, canvas);

                    // 画表格纵向分割线
                    DrawUtils.drawLine(startX + kvWidth, zhaiyaoTop, startX + kvWidth, (PriceFormatter.textHeight + ch)
                                    * yybUsedRows + zhaiyaoTop + ch, 0xffaaaaaa,
                            canvas);

                    DrawUtils.drawTextWithPaint(entry.getKey(),
                            leftLocation + leftLocation,
                            zhaiyaoTop + ((PriceFormatter.textHeight + ch) * yybUsedRows + ch
                                    - PriceFormatter.textHeight) / 2, Paint.Align.LEFT, canvas,
                            paint);

                    // zhaiyaoTop advances by ch plus one line step per value line, ending at the
                    // next row's top.
                    zhaiyaoTop += ch;

                    for (String str : list
                    ) {
                        DrawUtils.drawTextWithPaint(str, leftLocation + kvWidth + leftLocation, zhaiyaoTop
                                + 2, Paint.Align.LEFT, canvas, paint);

                        zhaiyaoTop += PriceFormatter.textHeight + ch;
                    }
                }

            }

        }

        // 适当增加下调整
        return zhaiyaoTop + ch * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting reruns the whole layout on every draw; the returned height is ignored here.
        super.onDraw(canvas);
        // 重绘
        drawContent(canvas);
    }
}
