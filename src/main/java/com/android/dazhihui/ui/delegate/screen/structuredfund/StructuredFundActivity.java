/*
 * Supplies the fragment for a page index of this trade screen; index 7 yields a StructuredFundMain
 * that receives the activity's category in its arguments bundle.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class StructuredFundActivity extends TradeBaseFragmentActivity {
    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity
    public final BaseFragment createFragment(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", this.category);
        switch (index) {
            case 7:
                StructuredFundMain actFrag7 = new StructuredFundMain();
                actFrag7.setArguments(bundle);
                return actFrag7;
            // Every other index returns no fragment.
            default:
                return null;
        }
    }
}
