package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * A row of page tabs under a chart. The type chooses the tabs: 8 the five pages of a fund (trend,
 * profile, holdings, shares, structure), 14 the two of a money market fund (trend, profile). A
 * click on a tab selects it and tells the listener its id (its place in the five).
 */
public class MenuItemView extends LinearLayout {
    public interface MenuChangeListener {
        void onChange(int id);
    }

    private static final String[] NAMES = {"走势", "概况", "持仓", "份额", "结构"};

    private MenuChangeListener listener;
    private int selectedId = -1;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setType(int type) {
        removeAllViews();
        int count = type == 14 ? 2 : NAMES.length;
        for (int i = 0; i < count; i++) {
            final int id = i;
            TextView tab = new TextView(getContext());
            tab.setText(NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(Integer.valueOf(id));
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(id);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        selectedId = -1;
        mark(0);
    }

    /** Selects the tab of an id and tells the listener; the selected tab again does nothing. */
    public void select(int id) {
        if (id == selectedId || id < 0 || id >= getChildCount()) {
            return;
        }
        mark(id);
        if (listener != null) {
            listener.onChange(id);
        }
    }

    private void mark(int id) {
        selectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == id);
            tab.setTextColor(getResources().getColorStateList(AppConfig2.getInstance().lookFace == LookFace.WHITE
                    ? R.color.minute_bottom_tv_white : R.color.minute_bottom_tv));
            tab.setTypeface(null, i == id ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setOnChangeListener(MenuChangeListener listener) {
        this.listener = listener;
    }
}
