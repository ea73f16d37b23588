/*
 * Builds its layout in code: a header, a line with the fund account and a checkbox for the
 * protection. The checkbox starts from the stored IS_PROTECT_ACCOUNT value and writes each change
 * back at once, then redraws the account line. That line shows the account masked by
 * NumberUtils.maskAccount while the box is checked and in full otherwise.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

/**
 * 账户保护 (from the trade "more" menu): switches the account protection (IS_PROTECT_ACCOUNT, as on
 * the login screen) that shows trade account numbers with their middle digits masked.
 */
public class ProtectorForm extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private TextView accountView;
    private CheckBox protectBox;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new DzhHeader(this);
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        accountView = new TextView(this);
        accountView.setPadding(30, 30, 30, 30);
        root.addView(accountView);
        protectBox = new CheckBox(this);
        protectBox.setText(R.string.TradeStockMoreMenu_ProtectorForm);
        // With nothing stored yet, protection starts off.
        protectBox.setChecked(PreferenceStore.getInstance(this).getBoolean("IS_PROTECT_ACCOUNT", false));
        protectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored on every change, with no separate save step.
                PreferenceStore.getInstance(ProtectorForm.this).putBoolean("IS_PROTECT_ACCOUNT", isChecked);
                showAccount();
            }
        });
        root.addView(protectBox);
        setContentView(root);
        header.setup(this, this);
        // First drawing of the account line; it must come after protectBox is made, since
        // showAccount reads its state.
        showAccount();
    }

    private void showAccount() {
        String account = TradeConstants.fundAccount;
        // A null account would otherwise be shown as the text "null" and passed to maskAccount.
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        accountView.setText("资金账号：" + (protectBox.isChecked() ? NumberUtils.maskAccount(account) : account));
    }

    @Override
    public boolean onHeaderClick(View view) {
        // The tag must be an Integer; tag 0 closes the screen and other tags are ignored.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        // False for every tag, whether or not the screen was closed.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = getString(R.string.TradeStockMoreMenu_ProtectorForm);
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader newHeader) {
        // Keeps the header instance the header itself hands back.
        this.header = newHeader;
    }
}
