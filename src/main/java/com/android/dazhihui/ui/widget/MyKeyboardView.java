/*
 * A KeyboardView that draws its keys normally, then paints a custom background over any key whose
 * first code is 10001. The drawable is chosen by pressed state and by shape: keys wider than tall
 * use the horizontal variants, and all others use the vertical ones. The context from each
 * constructor is kept only to load those drawables while drawing.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.android.dazhihui.R;

public class MyKeyboardView extends KeyboardView {
    /**
     * Set by every constructor and read in onDraw to look up drawable resources.
     */
    private Context context;

    public MyKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MyKeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyKeyboardView(Context context) {
        super(context, null);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The default keys are drawn first so the overlay lands on top of them; reversing the
        // order would cover the custom background.
        super.onDraw(canvas);
        // The key with code 10001 gets its own background, depending on its state and shape
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.codes[0] == 10001) {
                Drawable npd;
                if (key.pressed) {
                    // A square key, with width equal to height, falls through to the vertical
                    // drawable.
                    if (key.width > key.height) {
                        npd = this.context.getResources().getDrawable(R.drawable.key_search_wizard_pressed_h);
                    } else {
                        npd = this.context.getResources().getDrawable(R.drawable.key_search_wizard_pressed_v);
                    }
                    // The box is shifted down by key.gap. For example, a key at x=0, y=100 that is
                    // 200 wide and 80 high, with gap 10, gets bounds 0,110 to 200,190.
                    npd.setBounds(key.x, key.y + key.gap, key.x + key.width, (key.y + key.height) + key.gap);
                    npd.draw(canvas);
                } else {
                    if (key.width > key.height) {
                        npd = this.context.getResources().getDrawable(R.drawable.key_search_wizard_normal_h);
                    } else {
                        npd = this.context.getResources().getDrawable(R.drawable.key_search_wizard_normal_v);
                    }
                    npd.setBounds(key.x, key.y + key.gap, key.x + key.width, (key.y + key.height) + key.gap);
                    npd.draw(canvas);
                }
            }
        }
    }
}
