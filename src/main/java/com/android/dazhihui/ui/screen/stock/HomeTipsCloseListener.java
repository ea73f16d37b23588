/*
 * Handles a tips view action by dismissing the tips view against the home fragment's activity,
 * then telling that fragment the tips were closed.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;

final class HomeTipsCloseListener implements BaseTipsView.TipsListener{
    private final HomeViewFragment homeFragment;
    
    HomeTipsCloseListener (HomeViewFragment fragment){
        homeFragment = fragment;
    }

    @Override
    public void onTipsAction(BaseTipsView tipsView) {
        HomeViewFragment fragment = homeFragment;
        tipsView.dismiss(fragment.getActivity());
        // Called after dismiss, so the fragment hears of closing once the view is gone.
        fragment.handleTipsClosed();
    }

}
