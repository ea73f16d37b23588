/*
 * Hosts the plan query fragment: createFragment builds SetPlanQueryFragment only for type 1 and
 * passes it the inherited category under "category"; any other type returns null.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class SetPlanQueryActivity extends TradeBaseFragmentActivity {

    public SetPlanQueryActivity() {
    }

    @Override
    public final BaseFragment createFragment(int type) {
        if(type != 1) {
            return null;
        } else {
            Bundle bundle = new Bundle();
            SetPlanQueryFragment setPlanQueryFragment = new SetPlanQueryFragment();
            bundle.putInt("category", category);
            setPlanQueryFragment.setArguments(bundle);
            return setPlanQueryFragment;
        }
    }
}
