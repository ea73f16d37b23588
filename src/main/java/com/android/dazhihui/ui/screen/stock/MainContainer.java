package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.MainTabs;

/**
 * The main screen's body: the content of the current tab above the tab bar.
 */
public class MainContainer extends LinearLayout {
    public MainTabs tabBar;

    public MainContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabBar = (MainTabs) findViewById(R.id.main_tabs);
    }
}
