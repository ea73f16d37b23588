package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * Tab host of the margin contract extension (合约展期): the extension tab holds
 * MarginContractExtensionEntrust, which reads the "sdxjym" extra of this screen's intent.
 * dateBar is the area above the tabs; a tab that shows its own dates hides it.
 */
public class MarginContractExtensionMain extends TradeTabBaseActivity {
    public View dateBar;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        dateBar = findViewById(R.id.flContent);
    }

    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.MarginMenuMain_HYZQ);
    }

    @Override
    public int getTabArrayResId() {
        return R.array.MarginContractExtensionMenu;
    }

    @Override
    public void initFragments(ArrayList<Fragment> fragments) {
        for (String tabName : getTabNames()) {
            if (tabName.equals(getResources().getString(R.string.MarginContractExtensionMenu_Extension))) {
                fragments.add(new MarginContractExtensionEntrust());
            }
        }
    }
}
