package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

/**
 * The account bar at the top of a trade menu (normal, margin or options): the client and account
 * logged in, the account protection switch (IS_PROTECT_ACCOUNT, as on the login screen: the account
 * number is shown masked), and, under unified login, the client's other accounts that a tap opens in
 * DelegateMainFragment.
 */
public class AccountLayout extends LinearLayout {

    /** Told when the protect switch changes. */
    public OnProtectChangeListener listener;

    /** Entrust mode of the menu the bar belongs to: 0 normal, 1 margin, 2 options. */
    private int mode;
    /** Entrust mode last passed to setData; -1 until then. */
    private int lastEntrustMode = -1;
    private DelegateMainFragment delegateMainFragment;
    private final TextView accountView;
    private final CheckBox protectBox;
    private final LinearLayout otherAccounts;

    public AccountLayout(Context context) {
        this(context, null);
    }

    public AccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        accountView = new TextView(context);
        top.addView(accountView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        protectBox = new CheckBox(context);
        protectBox.setText(R.string.account_layout_protect);
        top.addView(protectBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        otherAccounts = new LinearLayout(context);
        otherAccounts.setOrientation(VERTICAL);
        addView(otherAccounts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        protectBox.setChecked(PreferenceStore.getInstance(context).getBoolean("IS_PROTECT_ACCOUNT", false));
        protectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceStore.getInstance(getContext()).putBoolean("IS_PROTECT_ACCOUNT", isChecked);
                setData(lastEntrustMode);
                if (listener != null) {
                    listener.onProtectChanged(isChecked);
                }
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDelegateMainFragment(DelegateMainFragment fragment) {
        this.delegateMainFragment = fragment;
    }

    /**
     * Shows the account logged in; with an entrust mode (unified login) also lists the client's
     * accounts of the other modes (AccountCache.accountRows: mode at 0, account at 2); -1 lists none.
     */
    public void setData(int entrustMode) {
        lastEntrustMode = entrustMode;
        showAccount();
        otherAccounts.removeAllViews();
        if (entrustMode < 0 || AccountCache.accountRows == null) {
            return;
        }
        for (String[] row : AccountCache.accountRows) {
            if (row == null || row.length < 3 || TextUtils.isEmpty(row[2])) {
                continue;
            }
            final int rowMode;
            try {
                rowMode = Integer.parseInt(row[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            if (rowMode == mode) {
                continue;
            }
            final String account = row[2];
            TextView item = new TextView(getContext());
            item.setText(protectBox.isChecked() ? NumberUtils.maskAccount(account) : account);
            item.setPadding(0, 10, 0, 10);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegateMainFragment != null) {
                        delegateMainFragment.openTradeAccount(rowMode, account);
                    }
                }
            });
            otherAccounts.addView(item);
        }
    }

    private void showAccount() {
        String account = TradeConstants.fundAccount;
        if (TextUtils.isEmpty(account)) {
            account = TradeSession.getSessionCode();
        }
        if (protectBox.isChecked()) {
            account = NumberUtils.maskAccount(account);
        }
        String name = TradeConstants.clientName;
        accountView.setText(TextUtils.isEmpty(name) ? account : name + " " + account);
    }

    public interface OnProtectChangeListener {
        void onProtectChanged(boolean isProtect);
    }
}
