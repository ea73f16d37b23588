/*
 * Hosts a trade fragment picked by index, and hands the launching intent's extras to it as
 * arguments.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class CDRFragmentActivity extends TradeBaseFragmentActivity {

    @Override
    public final BaseFragment createFragment(int i) {
        // These extras let CDRPermission read its "type" from getArguments().
        Bundle extras = getIntent().getExtras();
        BaseFragment fragment = null;
        switch (i) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                fragment = new CDRPermission();
                break;
        }
        fragment.setArguments(extras);
        return fragment;
    }
}
