package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Dialog action that raises the finish flag on both fund entrust screens before closing the tip
 * screen.
 */
final class TipActivity$8 implements BaseDialog.DialogListener {
   final TipActivity this$0;

   TipActivity$8(TipActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public final void onListener() {
      // Both old and new entrust screens are flagged, because either one may have opened this tip.
      FundEntrust.sFinishFlag = 1;
      FundEntrustNew.sFinishFlag = 1;
      this.this$0.finish();
   }
}
