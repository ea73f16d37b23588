package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.util.CaptchaGenerator;

/**
 * 图形验证码: shows a random check code the user types before an SMS code is sent; a tap draws a new
 * one and tells the listener.
 */
public class RandomCodeView extends TextView {

    /** Told when the code shown changes. */
    public interface RandomCodeChangeListener {
        void onRandomCodeChanged();
    }

    private String randomCode;
    private RandomCodeChangeListener listener;

    public RandomCodeView(Context context) {
        this(context, null);
    }

    public RandomCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        randomCode = CaptchaGenerator.generate();
        setText(randomCode);
    }

    /** The code shown. */
    public String getRandomCode() {
        return randomCode;
    }

    /** Shows a new code. */
    public void refresh() {
        randomCode = CaptchaGenerator.generate();
        setText(randomCode);
        if (listener != null) {
            listener.onRandomCodeChanged();
        }
    }

    public void setRandomCodeChanged(RandomCodeChangeListener listener) {
        this.listener = listener;
    }
}
