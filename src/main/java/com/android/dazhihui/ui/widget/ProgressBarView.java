/*
 * Draws a horizontal progress bar inside a rectangle given by setRect, filled in proportion to
 * progress. reset and setProgress change state and request a redraw, using postInvalidate so that
 * they can be called from any thread. Until setRect is called, the rectangle is zero-sized and
 * nothing shows.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.android.dazhihui.util.DrawUtils;

public final class ProgressBarView
  extends View
{
  /**
   * Percent of the bar to fill, expected in 0..100.
   */
  public int progress;
  private int x;
  private int y;
  private int width;
  private int height;
  
  public ProgressBarView(Context context)
  {
    super(context);
  }
  
  public final void reset()
  {
    // Reverses a hide done by ProgressBarHideRunnable.
    setVisibility(VISIBLE);
    this.progress = 0;
    postInvalidate();
  }
  
  public final void setProgress(int progress)
  {
    this.progress = progress;
    postInvalidate();
  }
  
  @Override
  public final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    canvas.save();
    // Clipping limits both fills to the rectangle set by setRect.
    DrawUtils.clipCanvasRect(this.x, this.y, this.width, this.height, canvas);
    DrawUtils.fillRect(this.x, this.y, this.width, this.height, Color.TRANSPARENT, canvas);
    // Filled width is width * progress / 100, e.g. 200 px at 40 gives 80 px; a square rect
    // starting 6 px left is drawn under the rounded one.
    DrawUtils.fillRect(this.x - 6, this.y, this.width * (this.progress * 100 / 100) / 100, this.height, -16097026, canvas);
    DrawUtils.fillRoundRect(this.x, this.y, this.width * (this.progress * 100 / 100) / 100, this.height, -16097026, canvas);
    canvas.restore();
  }
  
  public final void setRect(HitRect rect)
  {
    this.width = rect.width;
    this.height = rect.height;
    this.x = rect.x;
    this.y = rect.y;
  }
}
