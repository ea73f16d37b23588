package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

/**
 * Same as the other quantity touch listener, but it consumes the touch.
 */
final class TechnologyEntrust$19 implements View.OnTouchListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$19(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.this$0.quantityKeyboard.show();
        this.this$0.quantityEdit.requestFocus();
        Functions.hideSoftKeyboard();
        return true;
    }
}
