package com.android.dazhihui.ui.delegate.screen.technology;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Listener that does nothing; the dialog just closes.
 */
final class TechnologyEntrust$5 implements BaseDialog.DialogListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$5(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void onListener() {
    }
}
