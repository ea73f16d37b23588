/*
 * Shows details of the current login along with a few security settings. The login values come
 * from public static fields that this class reads but never assigns; init copies them into the
 * text views, and onResume refreshes only the info message. A checkbox stores the login prompt
 * setting under the "YLXX" preference, and the change-password row opens AccountVerify. The value
 * of AppConfig.getFlag() decides which rows are shown, which time value is used and what the
 * header title is.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PreferenceStore;

public class Security extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * 登录时间
     */
    public static String loginTime;
    /**
     * 登录IP
     */
    public static String ipAddress;
    /**
     * 登录MAC
     */
    public static String macAddress;
    /**
     * 登录地址
     */
    public static String address;
    /**
     * 操作机器
     */
    public static String machineInfo;
    /**
     * 提示信息
     */
    public static String infoMessage;
    /**
     * 上次登录时间
     */
    public static String lastLoginTime;
    /**
     * 登录日期
     */
    public static String loginDate;
    public static int securityFlag;
    private RelativeLayout changePwdLayout;
    private CheckBox loginCheckBox;
    private DzhHeader header;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private LinearLayout machineLayout;
    private LinearLayout addressLayout;
    private LinearLayout ipLayout;
    private LinearLayout macLayout;
    private TextView dateText;
    private TextView timeText;
    private TextView machineText;
    private TextView addressText;
    private TextView ipText;
    private TextView macText;
    private TextView infoText;
    private RelativeLayout checkLayout;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.security);
        ipText = (TextView) findViewById(R.id.tv_ip);
        macText = (TextView) findViewById(R.id.tv_mac);
        timeText = (TextView) findViewById(R.id.tv_time);
        addressText = (TextView) findViewById(R.id.tv_address);
        machineText = (TextView) findViewById(R.id.tv_machine);
        infoText = (TextView) findViewById(R.id.tv_infomation);
        changePwdLayout = (RelativeLayout) findViewById(R.id.rel_change);
        checkLayout = (RelativeLayout) findViewById(R.id.relCheck);
        loginCheckBox = (CheckBox) findViewById(R.id.btnCheck);
        dateLayout = (LinearLayout) findViewById(R.id.ll_date);
        dateText = (TextView) findViewById(R.id.tv_date);
        machineLayout = (LinearLayout) findViewById(R.id.ll_machine);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        ipLayout = (LinearLayout) findViewById(R.id.ll_ip);
        macLayout = (LinearLayout) findViewById(R.id.ll_mac);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        changePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AccountVerify.class);
            }
        });
        // 按券商版本调整显示项
        if (AppConfig.getFlag() == 8654) {
            checkLayout.setVisibility(View.GONE);
        }
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        // The box is checked when the preference is absent, because the default is true; it is set
        // before the listener is attached, so this initial state is not written back.
        if (preferenceStore.getBoolean("YLXX", true)) {
            loginCheckBox.setChecked(true);
        } else {
            loginCheckBox.setChecked(false);
        }
        loginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Saves the login-prompt toggle under "YLXX", the key read above, on every change.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                preferenceStore.putBoolean("YLXX", checked);
            }
        });

        // For flags 8617 and 8650, the change-password, date, time, IP and MAC rows are made
        // visible and the machine and address rows hidden; 8617 also hides the checkbox row, as
        // 8654 does above.
        if (AppConfig.getFlag() == 8617 || AppConfig.getFlag() == 8650) {
            changePwdLayout.setVisibility(View.VISIBLE);
            if (AppConfig.getFlag() == 8617)
                checkLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.VISIBLE);
            machineLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            ipLayout.setVisibility(View.VISIBLE);
            macLayout.setVisibility(View.VISIBLE);
        }

        // Any static field that is still null shows as empty text.
        infoText.setText(infoMessage);
        machineText.setText(machineInfo);
        // These two flags show lastLoginTime in the time row; every other flag shows loginTime.
        if (AppConfig.getFlag() == 8617 || AppConfig.getFlag() == 8650) {
            timeText.setText(lastLoginTime);
        } else {
            timeText.setText(loginTime);
        }
        addressText.setText(address);
        ipText.setText(ipAddress);
        macText.setText(macAddress);
        dateText.setText(loginDate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the info message is refreshed on resume; the other login values keep what init set.
        infoText.setText(infoMessage);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.changeLookFace();
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Flag 8650 titles the screen with the last-login string; every other flag uses the
        // security-settings string.
        if (AppConfig.getFlag() == 8650) {
            config.title = getString(R.string.TradeStockMoreMenu_LastLogin);//最近登录
        } else {
            config.title = getString(R.string.TradeStockMoreMenu_SecuritySetting);
        }
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            // A header view tagged 0 closes the screen; false is returned for every tag.
            finish();
        }
        return false;
    }

    /**
     * The header field keeps the view found in init, and the header passed in here is not stored.
     */
    @Override
    public final void setHeader(DzhHeader header) {
    }
}
