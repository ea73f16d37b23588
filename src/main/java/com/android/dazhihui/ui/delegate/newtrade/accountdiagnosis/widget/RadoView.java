/*
 * Draws a five-axis radar chart whose axes run clockwise from the top. onDraw fixes the outer
 * radius on its first pass, then draws spokes, the outline and the labels. When map holds exactly
 * five entries, it also fills a translucent polygon of the scores and prints score at the centre.
 * setMap copies the map into names and scores in iteration order. computeX and computeY map an
 * axis angle to view coordinates through toQuadrantAngle and getQuadrant.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.LinkedHashMap;
import java.util.Map;

// Radar/spider web chart used in account diagnosis.

public class RadoView extends View {
    // Rings (divided into 5 parts)
    private int count  = 5;
    /**
     * Outer radius in pixels, fixed on the first draw with a nonzero width; a score of 100 reaches
     * it.
     */
    private int radius;

    private int padding;

    /**
     * Null until the first draw; this null check keeps the radius from being recomputed, even if
     * the view later resizes.
     */
    private int[] ringRadius;

    private Paint linePaint, textPaint, mscorePaint;

    /**
     * Previous vertex, written by both drawing loops; the outline loop reads it for the edge to
     * the current vertex.
     */
    private double startX, startY;
    LinkedHashMap<String, Integer> map =  new LinkedHashMap<String,Integer>();
    private int score;
    /**
     * Sized five by init, so setMap with more than five entries overflows it.
     */
    private int[] scores;
    private String[] names;
    private Paint mPaint;
    public RadoView(Context context) {
        super(context);
        init();
    }

    public RadoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        scores = new int[count];
        names = new String[] { "持股分散度", "盈利能力", "选股能力", "稳定性", "交易频率" };

        padding = getResources().getDimensionPixelOffset(R.dimen.dip5);

        // Mesh line paint
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.action_diagosis_rado_line_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        // Column label style
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.action_diagosis_rado_textcolor));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Score text style.
        mscorePaint = new Paint();
        mscorePaint.setColor(Color.WHITE);
        mscorePaint.setStyle(Paint.Style.STROKE);
        mscorePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip2));
        mscorePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));

        // Score polygon interior color.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.action_diagosis_rado_inside_color));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAlpha(127);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(getWidth() != 0) {
            if (ringRadius == null) {
                int textH = DrawUtils.measureTextHeight("持股分散度", (int) textPaint.getTextSize());
                // Removes one label height above and below plus padding at each edge, then halves;
                // e.g. height 500, padding 10 and text height 30 give (500-20-60)/2 = 210.
                radius = (getHeight() - padding * 2 - textH * 2) / 2;

                // 平分螺旋圈半径
                ringRadius = new int[5];
                ringRadius[0] = radius / 5;
                ringRadius[1] = radius / 5 * 2;
                ringRadius[2] = radius / 5 * 3;
                ringRadius[3] = radius / 5 * 4;
                ringRadius[4] = radius;
            }
            double maxX, maxY;
            // Integer division: five axes give 72 degrees, so the axes sit at 0, 72, 144, 216 and
            // 288.
            double angle = 360 / count;
            double r = radius;
            canvas.save();

            for (int i = 0; i < count; i++) {
                int textH = DrawUtils.measureTextHeight(names[i],(int)textPaint.getTextSize());
                int textW = DrawUtils.measureTextWidthWithSize(names[i],(int)textPaint.getTextSize());
				maxX = computeX(i * angle, r);
				maxY = computeY(i * angle, r);

				canvas.drawLine(getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F, (float) maxX, (float) maxY, linePaint);
				// startX and startY still hold the previous vertex, so this is the outline edge
				// between neighbouring axes; the last pass also closes back to axis 0.
				if (i > 0) canvas.drawLine((float) startX, (float) startY, (float) maxX, (float) maxY, linePaint);
				if (i == count - 1) {
					double sx = computeX(0 * angle, r);
					double sy = computeY(0 * angle, r);
                    canvas.drawLine((float) maxX, (float) maxY, (float) sx, (float) sy, linePaint);
				}
				// Column title.
				startX = maxX;
				startY = maxY;
				// Always true in this loop. Text is centre-aligned: the top label sits padding
				// above its vertex, the bottom two sit a text height plus padding below, and the
				// side ones are pushed out by half their width plus padding.
				if (r == radius) {
                    if (i == 0) {
                        canvas.drawText(names[i], (float) startX, (float) (startY - padding), textPaint);
                    } else if (i == 1) {
                        canvas.drawText(names[i], (float) (startX + textW / 2 + padding), (float) (startY + textH / 2), textPaint);
                    } else if (i == 2) {
                        canvas.drawText(names[i], (float) (startX), (float) (startY + textH + padding), textPaint);
                    } else if (i == 3) {
                        canvas.drawText(names[i], (float) startX, (float) (startY + textH + padding), textPaint);
                    } else if (i == 4) {
                        canvas.drawText(names[i], (float) (startX - textW / 2 - padding), (float) (startY + textH / 2), textPaint);
                    }
                }
			}
			canvas.restore();
		}
		
		// Now fill scores polygon.
        if(getWidth() != 0 && map.size() == 5){	
        	if(scores.length != 5)
        		return;
            canvas.save();
            Path achievement = new Path();
            achievement.reset();
            double angles = 360 / count;
            for (int i = 0; i < scores.length; i++) {
                // Score out of 100 scaled to the outer radius.
                float ringIndex = Functions.multiply( Functions.divide( "" + scores[i], "100", 2).toString(), "" + radius).floatValue();
				// E.g. score 80 with radius 210 puts this vertex 168 pixels out along the axis's
				// angle.
				double maxX = computeX(i * angles, ringIndex);
				double maxY = computeY(i * angles, ringIndex);
	
				// The path is left open; filling it closes the shape back to the first vertex.
				if (i == 0)
					achievement.moveTo((float) maxX, (float) maxY);
				else {
					achievement.lineTo((float) maxX, (float) maxY);
				}
				startX = maxX;
				startY = maxY;
			}
            canvas.restore();
            canvas.drawPath(achievement, mPaint);
            // Centred horizontally by its measured width; the baseline drops half that width below
            // the centre.
            canvas.drawText("" + score, getMeasuredWidth() / 2 - mscorePaint.measureText("" + score) / 2, getMeasuredHeight() / 2 + mscorePaint.measureText("" + score) / 2, mscorePaint);
        }
	}

	/**
	 * toQuadrantAngle gives the angle from the horizontal axis, and the quadrant picks right or
	 * left of centre; e.g. 72 degrees is quadrant 1 with 18, so x = width/2 + r·cos 18°. Angles
	 * outside 0 to 360 give 0.
	 */
	private double computeX(double angle, double ringR) {
		double x = (ringR * Math.cos(toQuadrantAngle(angle) / 180 * Math.PI));
		switch (getQuadrant(angle)) {
		case 1:
		case 2:
			x = getMeasuredWidth() / 2 + x;
			break;
		case 3:
		case 4:
			x = getMeasuredWidth() / 2 - x;
			break;
		default:
			x = 0;
			break;
		}
		return x;
	}

	/**
	 * Quadrants 1 and 4 lie above the centre, 2 and 3 below; e.g. 144 degrees is quadrant 2 with
	 * 54, so y = height/2 + r·sin 54°.
	 */
	private double computeY(double angle, double ringR) {
		double y = (ringR * Math.sin(toQuadrantAngle(angle) / 180 * Math.PI));
		switch (getQuadrant(angle)) {
		case 1:
		case 4:
			y = getMeasuredHeight() / 2 - y;
			break;
		case 2:
		case 3:
			y = getMeasuredHeight() / 2 + y;
			break;
		default:
			y = 0;
			break;
		}
		return y;
	}
	
	/**
	 * Keeps this map itself and copies its entries in iteration order, keys to names and values to
	 * scores; a null value fails on unboxing.
	 */
	public void setMap(LinkedHashMap<String,Integer> map){
		this.map = map;
		int i = 0;
    	for ( Map.Entry<String, Integer> entry : map.entrySet()) {
    		String mapKey = entry.getKey();
    		Integer mapValue = entry.getValue();
            names[i] = mapKey;
            scores[i] = mapValue;
            ++i;
    	}
		invalidate();
	}
	

	public LinkedHashMap<String,Integer> getMap(){
		return map;
	}
	
	public int getCount(){
		return count;
	}
	
	public void setCount(int count){
		this.count = count;
	}

	/**
	 * Uses postInvalidate, so it can be called off the UI thread.
	 */
	public void setScore(int score){
		this.score = score;
		postInvalidate();
	}
	
	public int getScore(){
		return score;
	}

    /**
     * angle to four quadrant.
     * 
     * @param angle
     *            0 to 360.
     * @return angle within its quadrant, measured from the horizontal axis;
     *         angles outside 0 to 360 are returned unchanged.
     */
    private static double toQuadrantAngle(double angle) {
    	if(angle >= 0 && angle <= 90)
    		return 90 - angle;
    	if(angle > 90 && angle <= 180)
    		return angle - 90;
    	if(angle > 180 && angle <= 270)
    		return 270 - angle;
    	if(angle > 270 && angle <= 360)
    		return angle - 270;
        return angle;
    }

    /**
     * get quadrant.
     * 
     * @return 0 ; 1 to 4.
     */
    private static int getQuadrant(double angle) {
        // Boundaries go to the lower quadrant: exactly 90 is quadrant 1 and exactly 180 is
        // quadrant 2.
        if (angle >= 0 && angle <= 90)
            return 1;
        if (angle > 90 && angle <= 180)
            return 2;
        if (angle > 180 && angle <= 270)
            return 3;
        if (angle > 270 && angle <= 360)
            return 4;
        return 0;
    }
}
