package com.android.dazhihui.ui.screen;

import android.os.Bundle;

import android.content.Intent;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;

/**
 * The launcher: opens the main screen, handing on the extras it was started with; until the privacy
 * agreement is agreed, the agreement screen first.
 */
public class InitScreen extends BaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        if (!AppDatabase.isPrivacyAgreed()) {
            startActivity(new Intent(this, PrivateAgreementActivity.class));
            finish();
            return;
        }
        // the agreement agreed on an earlier start (or just now): the settings kept, the network and the dispatch start
        com.android.dazhihui.DzhApplication.getInstance().init();
        PageRequest request = new PageRequest(this, PageRequest.MAIN);
        if (getIntent().getExtras() != null) {
            request.setExtras(getIntent().getExtras());
        }
        startActivity(PageRouter.resolveIntent(request));
        finish();
    }
}
