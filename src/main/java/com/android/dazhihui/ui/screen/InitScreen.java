package com.android.dazhihui.ui.screen;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;

/**
 * The launcher: opens the main screen, handing on the extras it was started with.
 */
public class InitScreen extends BaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        PageRequest request = new PageRequest(this, PageRequest.MAIN);
        if (getIntent().getExtras() != null) {
            request.setExtras(getIntent().getExtras());
        }
        startActivity(PageRouter.resolveIntent(request));
        finish();
    }
}
