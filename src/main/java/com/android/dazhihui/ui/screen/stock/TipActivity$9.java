package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.widget.BaseDialog;

final class TipActivity$9 implements BaseDialog.DialogListener {
   final TipActivity this$0;
   /**
    * Kept but never read by the listener.
    */
   final int code;

   TipActivity$9(TipActivity activity, int code) {
      this.this$0 = activity;
      this.code = code;
   }

   /**
    * Only closes the tip screen, whatever the code is.
    */
   @Override
   public final void onListener() {
      this.this$0.finish();
   }
}
