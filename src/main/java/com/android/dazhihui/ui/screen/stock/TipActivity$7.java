package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

/**
 * Dialog confirm action that sends the user to a risk test and then closes the tip screen.
 */
final class TipActivity$7 implements BaseDialog.DialogListener {
   final TipActivity this$0;

   TipActivity$7(TipActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public final void onListener() {
      Bundle bundle = new Bundle();
      Intent intent = new Intent();
      // Flag 8631 opens the risk test url in the browser, 8678 hands off to FundPageHelper, and
      // any other flag opens the native evaluation screen.
      if(AppConfig.getFlag() == 8631) {
         bundle = new Bundle();
         bundle.putString("nexturl", FundPageHelper.getRiskTestUrl());
         bundle.putString("names", "风险测评");
         intent.setClass(this.this$0, BrowserActivity.class);
      } else if(AppConfig.getFlag() == 8678) {
         // This branch leaves the intent without a target class, yet it is still started below.
         FundPageHelper.openRiskTest((FundPageHelper.FundUrlCallback)null);
      } else {
         // Type 2 selects the second risk questionnaire and type 1 the default one.
         if(this.this$0.isSecondRiskType) {
            bundle.putInt("type", 2);
         } else {
            bundle.putInt("type", 1);
         }

         intent.setClass(this.this$0, RiskEvaluationNew.class);
      }

      intent.putExtras(bundle);
      this.this$0.startActivity(intent);
      // The tip screen is finished in every branch, so back never returns to it.
      this.this$0.finish();
   }
}
