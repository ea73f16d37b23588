package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button of the app's tab bars (the trade header's tabs, the side bar's menu). It is drawn
 * by its background alone, without the round check mark of the platform's radio button.
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }
}
