/*
 * Shows the daily_earning_mine layout under a header titled "余额增值" and sends no requests. It
 * closes when a header view tagged 0 is clicked and refreshes the header when the look face
 * changes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MyDailyEarning extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.daily_earning_mine);
        // The header is wired to this activity both for its configuration and for its clicks.
        header = (DzhHeader) findViewById(R.id.title);
        header.setup(this, this);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = "余额增值";
        headerConfig.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace value) {
        super.changeLookFace(value);
        header.refreshLookFace();
    }
}
