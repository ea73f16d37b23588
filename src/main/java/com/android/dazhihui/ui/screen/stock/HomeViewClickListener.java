/*
 * Forwards each click on the view it is attached to to the home fragment's onHomeViewClick,
 * passing no view details along.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

final class HomeViewClickListener implements View.OnClickListener{
    private final HomeViewFragment homeFragment;
    
    HomeViewClickListener(HomeViewFragment fragment){
        homeFragment = fragment;
    }

    @Override
    public void onClick(View view) {
       homeFragment.onHomeViewClick();
    }
    
}
