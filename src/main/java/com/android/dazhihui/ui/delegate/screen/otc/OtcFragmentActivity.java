/*
 * Builds the fragment for a given id. Id 4097 yields an OtcInstitution, and the activity's
 * category is written into the shared args bundle before that bundle is attached as the fragment's
 * arguments.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class OtcFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public final BaseFragment createFragment(int i) {
        BaseFragment baseFragment = null;
        switch (i) {
            case 4097:
                BaseFragment instContractNum = new OtcInstitution();
                this.args.putInt("category", this.category);
                baseFragment = instContractNum;
                break;
        }
        baseFragment.setArguments(this.args);
        return baseFragment;
    }
}
