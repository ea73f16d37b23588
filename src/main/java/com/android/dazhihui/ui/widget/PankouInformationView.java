package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.android.dazhihui.R;

/**
 * The quote panel of PankouInformationFragment: the twenty fields the fragment makes of a stock's
 * 2939 / 2940 answers, two to a row (label, then the value in the colour given), and under them
 * the page of trade ticks (time, price, volume). It sits in a ScrollView; the fragment sets its
 * height to what measureHeight gives.
 */
public class PankouInformationView extends View {
    private static final String[] LABELS = {"最新", "今开", "涨跌", "涨幅", "最高", "昨收", "总量", "现量",
            "换手", "振幅", "金额", "委比", "内盘", "外盘", "总市值", "流通值", "最低", "均价", "涨停", "跌停"};

    public String[] infoTexts;
    public int[] infoColors;
    public String[][] tickTexts;
    public int[][] tickColors;

    private ScrollView ownScrollView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;

    public PankouInformationView(Context context) {
        this(context, null);
    }

    public PankouInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font14));
        rowHeight = getResources().getDimensionPixelSize(R.dimen.dip30);
        setBackgroundColor(0xff1a1c22);
    }

    /** The ScrollView holding this view: the panel is at least as high as it shows. */
    public void setOwnScrollView(ScrollView scrollView) {
        this.ownScrollView = scrollView;
    }

    private int infoRows() {
        return (LABELS.length + 1) / 2;
    }

    /** The height the fields and the ticks need (the canvas is not drawn on). */
    public int measureHeight(Canvas canvas) {
        int ticks = tickTexts == null ? 0 : tickTexts.length;
        int height = (infoRows() + ticks) * rowHeight + getPaddingTop() + getPaddingBottom();
        return Math.max(height, ownScrollView == null ? 0 : ownScrollView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float baseline = (rowHeight - paint.ascent() - paint.descent()) / 2f;
        int top = getPaddingTop();
        for (int i = 0; i < LABELS.length; i++) {
            float left = getPaddingLeft() + (i % 2) * width / 2f;
            float y = top + (i / 2) * rowHeight + baseline;
            paint.setColor(0xff999999);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(LABELS[i], left + 8, y, paint);
            String text = infoTexts == null || i >= infoTexts.length || infoTexts[i] == null ? "" : infoTexts[i];
            paint.setColor(infoColors == null || i >= infoColors.length || infoColors[i] == 0 ? 0xffffffff : infoColors[i]);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, left + width / 2f - 8, y, paint);
        }
        if (tickTexts == null) {
            return;
        }
        top += infoRows() * rowHeight;
        for (int row = 0; row < tickTexts.length; row++) {
            float y = top + row * rowHeight + baseline;
            for (int col = 0; col < 3; col++) {
                String text = tickTexts[row][col] == null ? "" : tickTexts[row][col];
                int color = tickColors == null || row >= tickColors.length ? 0 : tickColors[row][col];
                paint.setColor(color == 0 ? 0xffffffff : color);
                paint.setTextAlign(col == 0 ? Paint.Align.LEFT : col == 1 ? Paint.Align.CENTER : Paint.Align.RIGHT);
                float x = col == 0 ? getPaddingLeft() + 8 : col == 1 ? getPaddingLeft() + width / 2f : getPaddingLeft() + width - 8;
                canvas.drawText(text, x, y, paint);
            }
        }
    }
}
