package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

/**
 * Touching the quantity field shows the custom keyboard and hides the system one.
 */
final class TechnologyEntrust$18 implements View.OnTouchListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$18(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.this$0.quantityKeyboard.show();
        this.this$0.quantityEdit.requestFocus();
        Functions.hideSoftKeyboard();
        // Returning false lets the field handle the touch too.
        return false;
    }
}
