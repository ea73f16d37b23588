/*
 * Clips the normal image drawing to the largest circle centred in the view, then optionally
 * strokes a ring along its edge. The two setters only change the ring's state or colour and ask
 * for a redraw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown in a circle (an avatar), with a coloured ring round it when asked.
 */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasCircle;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2 dp wide: 2 px at density 1, 6 px at density 3.
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xffff0000);
    }

    /** Whether the ring is drawn. */
    public void setIsHasCirlCle(boolean hasCircle) {
        this.hasCircle = hasCircle;
        invalidate();
    }

    /** The ring's colour. */
    public void setCirlCleColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // restoreToCount returns the canvas to its state before clipPath, so the clip does not
        // outlast the image drawing.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (hasCircle) {
            // The stroke's centre line sits half a stroke inside the radius so the whole ring
            // stays in the view: a 100 px square with a 4 px stroke draws at radius 48, covering
            // 46 to 50.
            canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2f, ringPaint);
        }
    }
}
