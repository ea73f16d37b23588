package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.View;

/**
 * Hides the code keyboard when the field loses focus; gaining focus does nothing here.
 */
final class TechnologyEntrust$14 implements View.OnFocusChangeListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$14(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            if(this.this$0.codeKeyboard != null) {
                return;
            }
        } else if(this.this$0.codeKeyboard != null) {
            this.this$0.codeKeyboard.hide();
        }

    }
}
