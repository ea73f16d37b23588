/*
 * Draws the volume pane under the minute chart. Regular minute volumes become vertical bars, and
 * extended-hours items from the 3301 model are added to the right when the base class enables
 * them. All bars share one slot count and one maximum volume. Each bar is colored up or down by
 * the price change from the previous point, or from the previous close for the first point. In
 * portrait a text header shows the maximum volume, the last volume and the current-hand volume.
 * drawContent paints the background: shading for the extended area, a top border outside portrait,
 * and a dotted midline.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PriceFormatter2;
import com.android.dazhihui.util.ValueFormatter;

public class MinChartTradeVolumnView extends MinStockChartBaseView
{
    /**
     * Set through setPortrait; when false, the bars are drawn but no header text.
     */
    private boolean portrait = true;
    
    private int[] tradeVolumes;
    private int[] currentPrices;
    private int labelTextSize;
    
    /**
     * The full-height volume for the bar scale, and the value shown at the top right.
     */
    private int maxVolume;
    private Rect textBounds = new Rect();
    
    private int upColor;
    private int downColor;
    private int labelColor;
    private int kechuangBgColor;
    
    public MinChartTradeVolumnView(Context context)
    {
        super(context);
    }
    
    public MinChartTradeVolumnView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public MinChartTradeVolumnView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected final void initView()
    {
        super.initView();
        applyTheme(AppConfig2.getInstance().lookFace);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
    }
    
    /**
     * The up and down bar colors are the same resources in both looks; only the background, label
     * and extended-area colors change.
     */
    public final void applyTheme(LookFace face)
    {
        if( face == LookFace.BLACK )
        {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
            labelColor = getResources().getColor(R.color.minute_default_volum_text_color);
            downColor = getResources().getColor(R.color.minute_default_volum_low_color);
            upColor = getResources().getColor(R.color.minute_default_volum_up_color);
            kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
        }
        else
        {
            bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
            labelColor = getResources().getColor(R.color.minute_white_top_text);
            downColor = getResources().getColor(R.color.minute_default_volum_low_color);
            upColor = getResources().getColor(R.color.minute_default_volum_up_color);
            kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
        }
        getWidth();
        getHeight();
        updateBgColor();
        postInvalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // These returns come before canvas.save, so they need no restore.
        if( chartContainer == null ) return;
        stockVo = chartContainer.getDataModel();
        if( stockVo == null ) return;
        if( stockVo.getMinData() == null ) return;
        canvas.save();
        
        stockVo = chartContainer.getDataModel();
        if( stockVo == null )
        {
            canvas.restore();
            return;
        }
        tradeVolumes = stockVo.getTradeVolum();
        // These early returns come after canvas.save and call restore first.
        if( tradeVolumes == null )
        {
            canvas.restore();
            return;
        }
        currentPrices = stockVo.getCurrentData();
        if( currentPrices == null )
        {
            canvas.restore();
            return;
        }
        maxVolume = stockVo.getmMaxVol();
        
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft() == 0 ? 1 : getPaddingLeft();
        
        int minLength = stockVo.getMinLength();
        // With no minute points there is nothing to draw, and the header is skipped too.
        if( minLength == 0 )
        {
            canvas.restore();
            return;
        }
        boolean statusExtended = Functions.isExtendedStatus(stockVo.getStockExtendedStatus());
        boolean stockExtended = Functions.isExtendedStock(stockVo);
        boolean hasExtendedPoints = hasExtendedPoints();
        // One denominator covers regular and extended slots, so the extended bars continue to the
        // right of the regular ones on the same spacing.
        int totalPoints = stockVo.getMinTotalPoint() + (hasExtendedPoints ? stockVo.getKeChuangPoint() : 0);
        
        if (hasExtendedPoints)
        {
            // The scale must also fit the largest extended volume so that those bars stay inside
            // the pane.
            maxVolume = Math.max(maxVolume, stockVo.getStock3301Vo().getMaxVol());
        }
        
        int p = stockVo.getCp();
        for( int i = 0; i < minLength; i++ )
        {
            // Integer slot position; e.g. width 242, paddingLeft 1, 240 slots: i 0 gives 240/240 +
            // 1 = 2 and i 239 gives 240 + 1 = 241.
            int x = (i + 1) * (width - 2) / totalPoints + paddingLeft;
            int y = volumeToY(tradeVolumes[i]);
            
            int color;
            // The first point compares with the previous close and the others with the prior
            // minute; an unchanged price counts as up.
            if( i == 0 )
            {
                int delta = currentPrices[0] - p;
                if( delta >= 0 )
                {
                    color = upColor;
                }
                else
                {
                    color = downColor;
                }
            }
            else
            {
                int delta = currentPrices[i] - currentPrices[i - 1];
                if( delta >= 0 )
                {
                    color = upColor;
                }
                else
                {
                    color = downColor;
                }
            }
            
            // The 3 px bar width is restored after each bar so it does not carry over to the
            // header text or the background.
            float stokewidth = paint.getStrokeWidth();
            paint.setColor(color);
            paint.setStrokeWidth(3f);
            canvas.drawLine(x, y, x, height - 1, paint);
            paint.setStrokeWidth(stokewidth);
        }
        
        if (isHundredsVolumeShown()) {
            Stock3301Vo vo3301 = stockVo.getStock3301Vo();
            int kechuangPoints = vo3301.getCount();
            int startIndex = stockVo.getMinTotalPoint();
            Stock3301Vo.Item prevItem = null;
            for (int i = 0; i < kechuangPoints; i++)
            {
                int index = i + startIndex;
                // Extended bars divide the width less the left padding; e.g. width 242,
                // paddingLeft 1, 300 slots, index 240 gives 241*241/300 + 1 = 194.
                int x = (index + 1) * (width - paddingLeft) / totalPoints + paddingLeft;
                Stock3301Vo.Item item = vo3301.getItem(i);
                // A null item leaves a gap and does not replace prevItem, so the next bar compares
                // with the last drawn item.
                if (item != null)
                {
                    int y = volumeToY(item.getDeltaVol());
                    int curPrice = item.getPrice();
                    
                    int color;
                    if( prevItem == null )
                    {
                        // Only the first non-null extended item is compared with the previous
                        // close; later ones use the last non-null item.
                        int delta = curPrice - p;
                        if( delta >= 0 )
                        {
                            color = upColor;
                        }
                        else
                        {
                            color = downColor;
                        }
                    }
                    else
                    {
                        int delta = item.getPrice() - prevItem.getPrice();
                        if( delta >= 0 )
                        {
                            color = upColor;
                        }
                        else
                        {
                            color = downColor;
                        }
                    }
                    
                    float strokewidth = paint.getStrokeWidth();
                    paint.setColor(color);
                    paint.setStrokeWidth(3f);
                    canvas.drawLine(x, y, x, height - 1, paint);
                    paint.setStrokeWidth(strokewidth);

                    prevItem = item;
                }
            }
        }
        
        if( portrait )
        {
            paint.setTextSize(labelTextSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(labelColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            String stockvol = String.valueOf(maxVolume);
            // An extended stock, an extended status and the normal case each use their own
            // formatter; a zero maximum always takes the normal volume formatter.
            if( stockExtended && maxVolume > 0 )
            {
            	stockvol = ValueFormatter.formatText(stockvol);
            }
            else if( statusExtended && maxVolume > 0 )
            {
            	stockvol = PriceFormatter2.formatString(stockvol, true);
            }
            else
            {
            	stockvol = Functions.formatVolume(NumberUtils.toLong(stockvol));
            }
            
            // Right-aligned at 2 px from the right edge; a baseline of 2 minus the ascent puts the
            // text top 2 px below the view top.
            canvas.drawText(stockvol, getWidth() - 2, 2 - paint.getFontMetrics().ascent, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            // For type 0 only the maximum volume at the right edge is drawn and the method returns
            // here after canvas.restore.
            if( stockVo.getType() == 0 )
            {
                canvas.restore();
                return;
            }
            
            canvas.drawText(stockvol, paddingLeft + 2, 2 - paint.getFontMetrics().ascent, paint);
            if( stockVo.getType() == 0 )
            {
                return;
            }
            paint.getTextBounds(stockvol, 0, stockvol.length(), textBounds);
            String temp = "量:";
            // The header runs left to right, and each item starts 15 px after the measured width
            // of the one before.
            int x = textBounds.width() + 15 + paddingLeft + 2;
            temp = Functions.formatVolumeLabel(temp, stockVo);
            canvas.drawText(temp, x, 2 - paint.getFontMetrics().ascent, paint);
            
            paint.getTextBounds(temp, 0, temp.length(), textBounds);
            x += textBounds.width() + 15;
            if( tradeVolumes[minLength - 1] < 0 )
            {
                tradeVolumes[minLength - 1] = 0;
            }
            
            String tradevlume = String.valueOf(stockVo.getLastVol());
            if( stockExtended )
            {
            	tradevlume = ValueFormatter.formatAmount(tradevlume);
            }
            else if( statusExtended )
            {
            	tradevlume = PriceFormatter2.formatText(tradevlume);
            }
            canvas.drawText(tradevlume, x, 2 - paint.getFontMetrics().ascent, paint);
            paint.getTextBounds(tradevlume, 0, tradevlume.length(), textBounds);
            x += textBounds.width() + 15;
            
            int nCurVolume = 0;
            int nMarketType = stockVo.getMarketType();
            
            // After-hours trading for extended stocks uses the extended current volume; other
            // markets that isVolumeRowMarket accepts use the regular one; any other case keeps 0,
            // which is still drawn.
            if ((statusExtended || stockExtended) && stockVo.getStock3302Vo().isAfterHoursTrading()) {
                nCurVolume = stockVo.getKeChuangXsVol();
            } else if (Functions.isVolumeRowMarket(stockVo.getType(), nMarketType)) {
                nCurVolume = stockVo.getmXsVol();
            }
            
            // A negative current volume stops the header before the current-hand label.
            if( nCurVolume < 0 )
            {
                canvas.restore();
                return;
            }
            
            String label = Functions.formatVolumeLabel("现手:", stockVo);
            canvas.drawText(label, x, 2 - paint.getFontMetrics().ascent, paint);
            
            paint.getTextBounds(label, 0, label.length(), textBounds);
            x += textBounds.width() + 15;
            String vol = String.valueOf(nCurVolume);
            if( stockExtended )
            {
            	vol = ValueFormatter.formatAmount(vol);
            }
            else if( statusExtended )
            {
            	vol = PriceFormatter2.formatText(vol);
            }
            canvas.drawText(vol, x, 2 - paint.getFontMetrics().ascent, paint);
        }
        canvas.restore();
    }
    
    /**
     * Maps a volume to y with the maximum at the top and zero at height - 2; e.g. height 102,
     * maxVolume 1000, volume 250 gives 100 - 25 = 75. With a zero maximum the float ratio is not
     * used and the bottom line is returned.
     */
    private int volumeToY(int volume)
    {
        int height = getHeight();
        float ratio = volume * 1f / maxVolume;
        int vh = height - 2;
        int offset = (int) (ratio * vh);
        if( maxVolume == 0 )
        {
            return vh;
        }
        return vh - offset;
    }
    
    /**
     * Background pass: the extended-area shading, then the grid lines in a 1 dp stroke, which is
     * restored afterwards.
     */
    @Override
    protected final void drawContent(Canvas canvas)
    {
        final int width = getWidth();
        final int height = getHeight();
        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        
        canvas.save();
        boolean hasExtendedPoints = hasExtendedPoints();
        if (hasExtendedPoints)
        {
            int totalPoints = stockVo.getMinTotalPoint() + (hasExtendedPoints ? stockVo.getKeChuangPoint() : 0);
            // The shading starts at the first extended slot; e.g. width 242, paddingLeft 1, 240 of
            // 300 slots gives 239*240/300 + 1 = 192.2, and it runs to the right edge.
            float startX = (width - 2 - paddingLeft) * 1f * stockVo.getMinTotalPoint() / totalPoints + paddingLeft;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(kechuangBgColor);
            canvas.drawRect(startX, 0, getWidth(), getHeight(), paint);
        }
        
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        float w = paint.getStrokeWidth();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        // The top border is drawn only outside portrait orientation.
        if( getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT )
        {
            canvas.drawLine(paddingLeft, paddingTop, width - paddingRight, paddingTop, paint);
        }
        
        // Draws a dotted line at the vertical middle of the padded area: a 1 px dash every 6 px
        // from 6 px past the left padding to the right padding.
        int vPartSize = (height - paddingTop - paddingBottom) / 2;
        int newpadingleft = paddingLeft + 6;
        while( newpadingleft < width - paddingRight )
        {
            canvas.drawLine(newpadingleft, paddingTop + vPartSize, newpadingleft + 1, paddingTop + vPartSize, paint);
            newpadingleft += 6;
        }
        paint.setStrokeWidth(w);
        canvas.restore();
    }
    
    public void setPortrait(boolean portrait)
    {
        this.portrait = portrait;
    }
}
