package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.View;

/**
 * The quantity keyboard shows and hides with the field's focus.
 */
final class TechnologyEntrust$2 implements View.OnFocusChangeListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$2(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            this.this$0.quantityKeyboard.show();
        } else {
            this.this$0.quantityKeyboard.hide();
        }

    }
}
