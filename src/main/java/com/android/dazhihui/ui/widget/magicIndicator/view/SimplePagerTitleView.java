package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.view.Gravity;

/**
 * A text tab title in one colour when its page is selected and another when not.
 */
public class SimplePagerTitleView extends android.widget.TextView implements IPagerTitleView {
    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    /** A title given a fixed width (each tab's share of the screen) shrinks its words to fit it, so none is cut off. */
    @Override
    public void setWidth(int pixels) {
        super.setWidth(pixels);
        float room = pixels - getPaddingLeft() - getPaddingRight(), need = getPaint().measureText(getText().toString());
        if (room > 0 && need > room) {
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getTextSize() * room / need);
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setNormalColor(int color) {
        normalColor = color;
        setTextColor(color);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }
}
