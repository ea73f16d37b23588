package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

/**
 * Touching the code field shows the custom keyboard in place of the system one.
 */
final class TechnologyEntrust$13 implements View.OnTouchListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$13(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if(this.this$0.codeKeyboard != null) {
            this.this$0.codeKeyboard.show();
        }

        this.this$0.stockQueryView.getmEtCode().requestFocus();
        Functions.hideSoftKeyboard();
        // Returning false lets the field handle the touch as well.
        return false;
    }
}
