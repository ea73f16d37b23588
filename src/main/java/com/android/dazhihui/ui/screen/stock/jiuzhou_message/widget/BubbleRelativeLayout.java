/*
 * Draws a speech-bubble background: a rounded rectangle inset by the padding, plus a triangular
 * leg placed by arrowPosition. onDraw builds one path and draws it twice. The first pass uses
 * fillPaint, which has a shadow; the second uses white gradientPaint, scaled in by the stroke
 * width, so a thin shaded edge shows around the white bubble. The static fields are shared
 * defaults that every constructor given XML attributes overwrites, so one layout's attributes
 * become the defaults for bubbles built afterwards. Each instance keeps its own copies.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

/**
 * 用于创建气泡背景。
 */
public class BubbleRelativeLayout extends RelativeLayout {

    /**
     * 箭头位置类型
     */
    public static final class ArrowPosition {
        /**
         * Plain int constants; values() returns a copy so callers cannot change allValues.
         */
        public static final int LEFT = 1;
        public static final int TOP = 2;
        public static final int RIGHT = 3;
        public static final int BOTTOM = 4;
        public static final int CENTER = 5;

        private static final int[] allValues = {LEFT, TOP, RIGHT, BOTTOM, CENTER};

        public static int[] values() {
            return allValues.clone();
        }

        protected ArrowPosition() {
        }
    }

    /**
     * Static, so each constructor that reads XML attributes replaces these values for the whole
     * process.
     */
    public static int padding = 30;

    public static int halfBaseOfLeg = 30;

    public static float bubbleStrokeWidth = 2f;

    public static float cornerRadius = 8f;

    public static int shadowColor = Color.argb(100, 0, 0, 0);

    /**
     * Distance from the edge used to place the leg: 30 + 30 = 60 with the default values. The
     * constructor recomputes it after reading attributes.
     */
    public static float totalOffset = (float) (padding + halfBaseOfLeg);

    private Paint gradientPaint;

    private final Paint fillPaint;

    private final Path legPath;

    private final Path bubblePath;

    /**
     * Used only as a lower bound in onDraw's Math.max. With the default offset of 60, it has no
     * effect.
     */
    private float legScale = 0.75f;

    /**
     * The TOP default is handled by the default branch of onDraw's switch.
     */
    private int arrowPosition = ArrowPosition.TOP;

    /**
     * Copies of the static values taken at construction; onDraw reads only these.
     */
    private int bubblePadding;

    private float bubbleCornerRadius;

    private float bubbleTotalOffset;

    private float strokeWidth;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        gradientPaint = null;
        bubblePath = new Path();
        legPath = new Path();
        // Flag 4 is Paint.DITHER_FLAG.
        fillPaint = new Paint(4);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable
                    .bubble);
            try {
                // Attribute values fall back to the current static values, then replace them.
                padding = typedArray.getDimensionPixelSize(R.styleable.bubble_padding, padding);
                shadowColor = typedArray.getInt(R.styleable.bubble_shadowColor, shadowColor);
                halfBaseOfLeg = typedArray.getDimensionPixelSize(R.styleable.bubble_halfBaseOfLeg,
                        halfBaseOfLeg);
                totalOffset = (float) (padding + halfBaseOfLeg);
                bubbleStrokeWidth = typedArray.getFloat(R.styleable.bubble_bubbleStrokeWidth,
                        bubbleStrokeWidth);
                cornerRadius = typedArray.getFloat(R.styleable.bubble_cornerRadius, cornerRadius);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
        bubblePadding = padding;
        bubbleCornerRadius = cornerRadius;
        bubbleTotalOffset = totalOffset;
        strokeWidth = bubbleStrokeWidth;
        fillPaint.setColor(shadowColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.BUTT);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(bubbleStrokeWidth);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        if (Build.VERSION.SDK_INT >= 11) {
            // The software layer is set once with fillPaint and again with gradientPaint below,
            // and the later call replaces the first.
            setLayerType(LAYER_TYPE_SOFTWARE, fillPaint);
        }

        gradientPaint = new Paint(fillPaint);
        gradientPaint.setColor(Color.WHITE);
        // Both gradient colours are white, so the second pass fills the bubble in plain white.
        gradientPaint.setShader(new LinearGradient(100.0f, 0.0f, 100.0f, 200.0f, Color.WHITE, Color.WHITE,
                Shader.TileMode.CLAMP));
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, gradientPaint);
        }
        fillPaint.setShadowLayer(2.0f, 2.0f, 5.0f, shadowColor);
        // Leg triangle with its tip at the origin, pointing left. With padding 30 the base runs
        // from (45, -20) to (45, 20). halfBaseOfLeg does not change the shape.
        legPath.moveTo(0.0f, 0.0f);
        legPath.lineTo(1.5f * padding, (-padding) / 1.5f);
        legPath.lineTo(1.5f * padding, padding / 1.5f);
        legPath.close();

        // The content padding equals the bubble inset, so children sit inside the rounded
        // rectangle.
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) canvas.getWidth();
        float height = (float) canvas.getHeight();
        // Rewinding each frame keeps the leg from being added to the path again on every draw.
        bubblePath.rewind();
        bubblePath.addRoundRect(new RectF((float) bubblePadding, (float) bubblePadding, width - ((float)
                bubblePadding), height - ((float) bubblePadding)), bubbleCornerRadius, bubbleCornerRadius, Path.Direction
                .CW);
        Path path = bubblePath;
        Path arrow = legPath;
        float offset = Math.max(legScale, bubbleTotalOffset);
        // The leg's position is capped so it stays inside the view. For example, with a height of
        // 100 and an offset of 60, translateY becomes min(60, 40) = 40.
        float translateY = Math.min(offset, height - bubbleTotalOffset);
        Matrix matrix = new Matrix();
        float translateX;
        // Each rotation turns the leg to a different edge. 90 degrees puts the tip at the top edge
        // pointing up, 180 at the right edge pointing right, and 270 at the bottom edge pointing
        // down. The default case keeps the tip on the left edge at translateY.
        switch (arrowPosition) {
            case ArrowPosition.LEFT:
                translateX = Math.min(offset, width - bubbleTotalOffset);
                matrix.postRotate(90.0f);
                translateY = 0.0f;
                break;
            case ArrowPosition.RIGHT:
                translateY = Math.min(offset, height - bubbleTotalOffset);
                matrix.postRotate(180.0f);
                translateX = width;
                break;
            case ArrowPosition.BOTTOM:
                translateX = Math.min(offset, width - bubbleTotalOffset);
                matrix.postRotate(270.0f);
                translateY = height;
                break;
            default:
                translateX = 0.0f;
                break;
        }
        matrix.postTranslate(translateX, translateY);
        path.addPath(arrow, matrix);
        canvas.drawPath(bubblePath, fillPaint);
        // The view is scaled about its centre by the stroke width. For example, a width of 300
        // with a stroke of 2 gives 298/300, so a 1 px fringe of the shadowed fill stays visible on
        // each side.
        canvas.scale((width - strokeWidth) / width, (height - strokeWidth) / height,
                width / 2.0f, height / 2.0f);
        canvas.drawPath(bubblePath, gradientPaint);
    }
}
