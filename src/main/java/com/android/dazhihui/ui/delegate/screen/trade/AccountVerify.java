/*
 * Shows the masked account from the first cached login row and asks for a password before opening
 * EarmarkedEitor. If the typed text matches TradeConstants.value2, the field is cleared and the
 * editor is started with request code 1; otherwise an error prompt appears. A checkbox switches
 * the field between plain and masked text. When the editor comes back with a non-cancelled result
 * for request 1, this screen finishes as well, so the user does not land back on the verification
 * step.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 账号密码验证，验证通过后进入约定号码修改界面
 */
public class AccountVerify extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
    private TextView tv_account;
    EditText et_pwd;
    private CheckBox check_pwd;
    private Button btn_ok;
    private DzhHeader header;


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.account_verify);
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        check_pwd = (CheckBox) findViewById(R.id.check_pwd);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        header = (DzhHeader) findViewById(R.id.header);
        // This activity is passed for both header roles it implements: configureHeader supplies
        // the title and flags, and onHeaderClick handles taps.
        header.setup(this, this);

        /**
         * 跳转至约定号码修改界面
         */

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact and case-sensitive, and spaces are not trimmed.
                if (et_pwd.getText().toString().equals(TradeConstants.value2)) {
                    // The field is cleared before leaving, so coming back from the editor (for
                    // example after a cancel) means typing the password again.
                    et_pwd.setText("");
                    // Request code 1 is the value onActivityResult checks before closing this
                    // screen.
                    AccountVerify.this.startActivityForResult(new Intent(AccountVerify.this, EarmarkedEitor.class), 1);
                } else {
                    promptTrade("密码错误！");
                }
            }
        });

        /**
         * 控制密码是否可见
         */
        check_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the characters as typed. The return
                    // keeps the masking line below from undoing it.
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                }
                et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // The account of row 0 of the logged-in accounts (the login puts the current one first) is
        // shown; an empty cache would throw here.
        tv_account.setText(NumberUtils.maskString(Functions.nonNull(AccountCache.cachedRows[0][2])));
    }


    /**
     * 判断数据返回的界面是否是修改完成后返回的界面
     *  @param requestCode
     * @param resultCode
     * @param data
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 0 equals Activity.RESULT_CANCELED, so backing out of the editor leaves this
        // screen open. Any other result for request 1 closes it, and other request codes are
        // ignored.
        if (resultCode == 0) {  // 直接返回
            return;
        } else if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = "账号密码验证";
        config.flags = 40;
        config.clickListener = this;
    }



    @Override
    public final void setHeader(DzhHeader header) {
    }



    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen and every other tag is ignored. The method returns false in all
        // cases.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return false;
    }
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The base class applies the new look face first, then the header repaints to match.
        header.refreshLookFace();
    }


}
