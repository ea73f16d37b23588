/*
 * Handles a tips view action by only dismissing the tips view against the home fragment's
 * activity; unlike HomeTipsCloseListener, the fragment receives no further callback.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;

final class HomeTipsShowListener implements BaseTipsView.TipsListener{
    
    private final HomeViewFragment homeFragment;
    
    HomeTipsShowListener (HomeViewFragment fragment){
        homeFragment = fragment;
    }

    @Override
    public void onTipsAction(BaseTipsView tipsView) {
        HomeViewFragment fragment = homeFragment;
        tipsView.dismiss(fragment.getActivity());
    }

}
