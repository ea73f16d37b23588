/*
 * Settings screen with a header and three tappable rows, each opening its own activity: agreement
 * sign, auto-balance setting or authority logoff. init inflates the layout, sets up the header
 * with this activity as both click and config listener, and binds all three rows to onClick, which
 * dispatches on the view id. The header item tagged 0 finishes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OfferRepurchaseSetting extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private RelativeLayout agreementCancelLayout;
    private RelativeLayout agreementSignLayout;
    private RelativeLayout autoBalanceLayout;
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_setting_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.agreementSignLayout = (RelativeLayout) findViewById(R.id.rlAgreementSign);
        this.autoBalanceLayout = (RelativeLayout) findViewById(R.id.rlAutoBalance);
        this.agreementCancelLayout = (RelativeLayout) findViewById(R.id.rlAgreementCancel);
        this.agreementSignLayout.setOnClickListener(this);
        this.autoBalanceLayout.setOnClickListener(this);
        this.agreementCancelLayout.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // An id that matches none of the three rows starts nothing.
        if (v.getId() == R.id.rlAgreementSign) {
            startActivity(OfferRepurchaseAgreementSign.class);
        } else if (v.getId() == R.id.rlAutoBalance) {
            startActivity(OfferRepurchaseAutoBalanceSetting.class);
        } else if (v.getId() == R.id.rlAgreementCancel) {
            startActivity(OfferRepurchaseAuthorityLogoff.class);
        }
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderClickListener
    public final boolean onHeaderClick(View v) {
        // Returns false whether or not tag 0 finished the activity. Any other tag does nothing
        // here.
        if (((Integer) v.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = "设置";
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // header must already be set by init or setHeader before a look-face change arrives.
        this.header.refreshLookFace();
    }
}
