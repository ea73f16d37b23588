/*
 * Hosts the offer-repurchase home screen as a single OfferRepurchaseMainFragment. It also handles
 * the header: the back tag closes the activity, and the right button opens either a settings
 * screen or a help page in BrowserActivity, depending on AppConfig.getFlag().
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class OfferRepurchaseMain extends TradeBaseFragmentActivity {
    private final String helpUrl = "http://buyback.example:8901/buyback/buyback.html";

    @Override
    public final BaseFragment createFragment(int index) {
        Bundle bundle = new Bundle();
        BaseFragment fragment = new OfferRepurchaseMainFragment();
        bundle.putInt("category", 12190);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 8232;
        config.title = title;
        config.clickListener = this;
        // Under flag 8635 the right button shows the settings icon; every other flag gets the
        // question icon that leads to helpUrl.
        if (AppConfig.getFlag() == 8635) {
            config.rightImage = getResources().getDrawable(R.drawable.push_setting);
        } else {
            config.rightImage = getResources().getDrawable(R.drawable.offer_question);
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 is the back button and tag 3 the right image. Other tags do nothing, and false is
        // returned in every case.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            if (AppConfig.getFlag() == 8635) {
                startActivity(OfferRepurchaseSetting.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", helpUrl);
                startActivity(BrowserActivity.class, bundle);
            }

        }
        return false;
    }
}
