/*
 * Inflates a bar of four menu buttons into this LinearLayout and marks the clicked one as
 * selected. Every button click goes through onClick, which maps the view id to an index 0–3, moves
 * the selected state via setCurrentIndex, and then notifies the registered OnMenuSelectedListener
 * if one is set. Initialization selects the first button by simulating a click, and no listener
 * can be registered yet at that point, so that first selection is never reported.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public class PortfolioBottomWidget extends LinearLayout implements View.OnClickListener{

    /**
     * Receives the index 0–3 of the button just clicked, including repeat clicks on the button
     * that is already selected.
     */
    public interface OnMenuSelectedListener {

        public void onMenuSelected(int index);
    }

    /**
     * Starts at the int default 0, so the first setCurrentIndex(0) deselects and then reselects
     * button 0; -1 and Integer.MAX_VALUE are treated as no selection.
     */
    private int currentIndex;

    private View[] menuButtons;

    private OnMenuSelectedListener menuListener;

    public PortfolioBottomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PortfolioBottomWidget(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this widget as root attaches the layout's children directly, which lets
        // findViewById below find the four buttons.
        inflater.inflate(R.layout.porfolio_main_bottom_layout, PortfolioBottomWidget.this);
        menuButtons = new View[4];
        menuButtons[0] = findViewById(R.id.bottom_menu_button_1);
        menuButtons[1] = findViewById(R.id.bottom_menu_button_2);
        menuButtons[2] = findViewById(R.id.bottom_menu_button_3);
        menuButtons[3] = findViewById(R.id.bottom_menu_button_4);
        // The click listeners must be attached before the performClick below, or that default
        // click would not reach onClick.
        menuButtons[0].setOnClickListener(this);
        menuButtons[1].setOnClickListener(this);
        menuButtons[2].setOnClickListener(this);
        menuButtons[3].setOnClickListener(this);

        //默认第一个按钮为选中
        menuButtons[0].performClick();
    }

    /**
     * Replaces any earlier listener, and passing null stops notifications; selections made before
     * this call, including the default one, are not replayed.
     */
    public void setBottomMenuButtonChangeedListener(OnMenuSelectedListener listener) {
        this.menuListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_menu_button_1) {
            setCurrentIndex(0);
            if (menuListener != null) {
                menuListener.onMenuSelected(0);
            }
        } else if (id == R.id.bottom_menu_button_2) {
            setCurrentIndex(1);
            if (menuListener != null) {
                menuListener.onMenuSelected(1);
            }
        } else if (id == R.id.bottom_menu_button_3) {
            setCurrentIndex(2);
            if (menuListener != null) {
                menuListener.onMenuSelected(2);
            }
        } else if (id == R.id.bottom_menu_button_4) {
            setCurrentIndex(3);
            if (menuListener != null) {
                menuListener.onMenuSelected(3);
            }
        }
    }

    /**
     * Clears the old button before marking the new one, e.g. going from 2 to 0 unselects button 2
     * and selects button 0; only 0–3 and the two sentinels fit the four-element array.
     */
    private void setCurrentIndex(int index) {
        //-1 和 Integer.MAX_VALUE 表示没有按钮被选中
        if (currentIndex != -1 && currentIndex != Integer.MAX_VALUE) {
            menuButtons[currentIndex].setSelected(false);
        }
        if (index != Integer.MAX_VALUE) {
            menuButtons[index].setSelected(true);
        }
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }
}
