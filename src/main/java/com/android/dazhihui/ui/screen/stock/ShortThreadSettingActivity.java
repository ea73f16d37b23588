/*
 * Shows each stored short-thread toggle as an on or off image and flips a toggle when its image is
 * tapped. init binds the header, back menu, about entry, master switch and sixteen per-item switch
 * images, registers the activity as their click listener, paints the master switch, and then calls
 * refreshSwitches to paint the other sixteen from the ShortThreadSwitches singleton. onClick
 * branches on the view id. Some toggles need login and a limit right and otherwise open the pay
 * URL; some are written straight into the "ShortThreadPreferences" store under a key ending in the
 * user name; the rest go through setters on the singleton. Each per-item branch ends by repainting
 * all sixteen images, and theme changes recolour only the header.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/**
 * One OnClickListener serves every view registered in init, so each registered id needs a matching
 * branch in onClick; a registered view with no branch does nothing when tapped.
 */
public class ShortThreadSettingActivity extends BaseActivity implements View.OnClickListener {
    private View aboutView;
    /**
     * Each per-item toggle image is bound in init and painted by refreshSwitches from the
     * ShortThreadSwitches boolean field with the same name.
     */
    ImageView dbmcSwitch;
    ImageView dbmrSwitch;
    ImageView dkzdtbSwitch;
    ImageView dyzsSwitch;
    ImageView fzdtbSwitch;
    private RelativeLayout headerLayout;
    ImageView hjfsSwitch;
    ImageView jgchChartSwitch;
    ImageView jgchSwitch;
    ImageView jgthChartSwitch;
    ImageView jgthSwitch;
    ImageView jsxdSwitch;
    private View leftMenu;
    ImageView lszsSwitch;
    ImageView mdfdBuySwitch;
    ImageView mdfdSellSwitch;
    /**
     * Holds the singleton as last read by refreshSwitches, which reassigns it on every call;
     * onClick reads the singleton through getInstance rather than through this field.
     */
    ShortThreadSwitches settings;
    ImageView settingSwitch;
    ImageView ydmpBuySwitch;
    ImageView ydmpSellSwitch;

    @Override
    public void init(Bundle bundle) {
        // The layout must be set before the findViewById calls below; otherwise they find no views
        // and the setOnClickListener calls would fail.
        setContentView(R.layout.short_thread_setting_activity);
        this.headerLayout = (RelativeLayout) findViewById(R.id.header);
        this.leftMenu = findViewById(R.id.head_menu_left);
        this.leftMenu.setOnClickListener(this);
        this.aboutView = findViewById(R.id.about);
        this.aboutView.setOnClickListener(this);
        this.settingSwitch = (ImageView) findViewById(R.id.setting_sw);
        this.settingSwitch.setOnClickListener(this);
        this.dbmrSwitch = (ImageView) findViewById(R.id.dbmr_sw);
        this.dbmcSwitch = (ImageView) findViewById(R.id.dbmc_sw);
        this.ydmpBuySwitch = (ImageView) findViewById(R.id.ydmp_buy_sw);
        this.ydmpSellSwitch = (ImageView) findViewById(R.id.ydmp_sell_sw);
        this.hjfsSwitch = (ImageView) findViewById(R.id.hjfs_sw);
        this.jsxdSwitch = (ImageView) findViewById(R.id.jsxd_sw);
        this.jgchSwitch = (ImageView) findViewById(R.id.jgch_sw);
        this.jgthSwitch = (ImageView) findViewById(R.id.jgth_sw);
        this.jgchChartSwitch = (ImageView) findViewById(R.id.jgch_chart_sw);
        this.jgthChartSwitch = (ImageView) findViewById(R.id.jgth_chart_sw);
        this.fzdtbSwitch = (ImageView) findViewById(R.id.fzdtb_sw);
        this.dkzdtbSwitch = (ImageView) findViewById(R.id.dkzdtb_sw);
        this.mdfdBuySwitch = (ImageView) findViewById(R.id.mdfd_buy_sw);
        this.mdfdSellSwitch = (ImageView) findViewById(R.id.mdfd_sell_sw);
        this.lszsSwitch = (ImageView) findViewById(R.id.lszs_sw);
        this.dyzsSwitch = (ImageView) findViewById(R.id.dyzs_sw);
        // All sixteen per-item images share this activity as their listener, so onClick can tell
        // them apart only by view id.
        this.dbmrSwitch.setOnClickListener(this);
        this.dbmcSwitch.setOnClickListener(this);
        this.ydmpBuySwitch.setOnClickListener(this);
        this.ydmpSellSwitch.setOnClickListener(this);
        this.hjfsSwitch.setOnClickListener(this);
        this.jsxdSwitch.setOnClickListener(this);
        this.jgchSwitch.setOnClickListener(this);
        this.jgthSwitch.setOnClickListener(this);
        this.jgchChartSwitch.setOnClickListener(this);
        this.jgthChartSwitch.setOnClickListener(this);
        this.fzdtbSwitch.setOnClickListener(this);
        this.dkzdtbSwitch.setOnClickListener(this);
        this.mdfdBuySwitch.setOnClickListener(this);
        this.mdfdSellSwitch.setOnClickListener(this);
        this.lszsSwitch.setOnClickListener(this);
        this.dyzsSwitch.setOnClickListener(this);
        // The master switch is painted here and in its own onClick branch, never in
        // refreshSwitches, so the repaint after a per-item tap leaves it as it is.
        if (ShortThreadSwitches.getInstance().isEnabled()) {
            this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        // headerLayout is assigned above, so changeLookFace can colour the header for the current
        // theme when the screen opens.
        refreshSwitches();
        changeLookFace(lookFace);
    }

    /**
     * Rereads the singleton and sets each of the sixteen images to the on or off drawable for its
     * boolean field. It changes only images and no state, so calling it again gives the same
     * result.
     */
    private void refreshSwitches() {
        this.settings = ShortThreadSwitches.getInstance();
        // If settings.dbmrSwitch is true, the image gets dzh_setting_switch_on; if false,
        // dzh_setting_switch_off. Every block below follows the same pattern.
        if (this.settings.dbmrSwitch) {
            this.dbmrSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dbmrSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.dbmcSwitch) {
            this.dbmcSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dbmcSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.ydmpBuySwitch) {
            this.ydmpBuySwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.ydmpBuySwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.ydmpSellSwitch) {
            this.ydmpSellSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.ydmpSellSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.hjfsSwitch) {
            this.hjfsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.hjfsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.jsxdSwitch) {
            this.jsxdSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jsxdSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.jgchSwitch) {
            this.jgchSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgchSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.jgthSwitch) {
            this.jgthSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgthSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.jgchChartSwitch) {
            this.jgchChartSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgchChartSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.jgthChartSwitch) {
            this.jgthChartSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgthChartSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.fzdtbSwitch) {
            this.fzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.fzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.dkzdtbSwitch) {
            this.dkzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dkzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.mdfdBuySwitch) {
            this.mdfdBuySwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.mdfdBuySwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.mdfdSellSwitch) {
            this.mdfdSellSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.mdfdSellSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.lszsSwitch) {
            this.lszsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.lszsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.dyzsSwitch) {
            this.dyzsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dyzsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // newValue is the new value for the four toggles written here directly; it starts true and
        // is cleared when the current field is on, so each click inverts the stored state.
        boolean newValue = true;
        // Ids with no matching branch fall through, and the tap changes nothing.
        int vid = v.getId();
        if (vid == R.id.setting_sw) {
            // Inverts the current enabled state: if the feature is enabled, switch_on is false, so
            // the off image is shown, action 20374 is recorded and setEnabled(false) is called.
            // The image and the statistics call come before the singleton is updated.
            boolean switch_on = !ShortThreadSwitches.getInstance().isEnabled();
            if (switch_on) {
                this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
                Functions.statisticsUserAction("", 20378);
            } else {
                this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
                Functions.statisticsUserAction("", 20374);
            }
            ShortThreadSwitches.getInstance().setEnabled(switch_on);
        } else if (vid == R.id.head_menu_left) {
            // The left header menu closes the screen without saving anything else.
            finish();
        } else if (vid == R.id.about) {
            // The about entry records a user action, then opens the pay URL with an empty third
            // argument.
            Functions.statisticsUserAction("", 20377);
            StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
        } else if (vid == R.id.dbmr_sw) {
            // If the user is not logged in or lacks the limit right, the tap opens the pay URL and
            // returns, leaving the stored value and every image unchanged.
            if (!UserManager.getInstance().isLogin() || !ShortThreadSwitches.hasLimitRight()) {
                StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
                return;
            }
            ShortThreadSwitches switches = ShortThreadSwitches.getInstance();
            // If the stored value is true, newValue becomes false; if it is false, newValue stays
            // true. The result is the inverse of the current state.
            if (ShortThreadSwitches.getInstance().dbmrSwitch) {
                newValue = false;
            }
            // The key is "ShortThreadSwitchDBMR" followed by the user name, so each user keeps a
            // separate value in the private preferences file.
            SharedPreferences sharedPreferences = switches.context.getSharedPreferences("ShortThreadPreferences", Context.MODE_PRIVATE);
            if (UserManager.getInstance().isLogin() && ShortThreadSwitches.hasLimitRight()) {
                sharedPreferences.edit()
                        .putBoolean("ShortThreadSwitchDBMR" + UserManager.getInstance().getUserName(), newValue).commit();
                // The in-memory field is set after the synchronous commit, so the refreshSwitches
                // call that follows paints the new value and the singleton matches the store.
                switches.dbmrSwitch = newValue;
            }
            refreshSwitches();
        } else if (vid == R.id.dbmc_sw) {
            if (!UserManager.getInstance().isLogin() || !ShortThreadSwitches.hasLimitRight()) {
                StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
                return;
            }
            ShortThreadSwitches switches = ShortThreadSwitches.getInstance();
            if (ShortThreadSwitches.getInstance().dbmcSwitch) {
                newValue = false;
            }
            // Same flow as the DBMR branch, but under the "ShortThreadSwitchDBMC" key prefix and
            // the dbmcSwitch field.
            SharedPreferences sharedPreferences = switches.context.getSharedPreferences("ShortThreadPreferences", Context.MODE_PRIVATE);
            if (UserManager.getInstance().isLogin() && ShortThreadSwitches.hasLimitRight()) {
                sharedPreferences.edit()
                        .putBoolean("ShortThreadSwitchDBMC" + UserManager.getInstance().getUserName(), newValue).commit();
                switches.dbmcSwitch = newValue;
            }
            refreshSwitches();
        } else if (vid == R.id.ydmp_buy_sw) {
            if (!UserManager.getInstance().isLogin() || !ShortThreadSwitches.hasLimitRight()) {
                StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
                return;
            }
            // After the same gate, the setter receives the inverse of the current field; for
            // example, false is passed as true. Whatever the setter stores is handled inside
            // ShortThreadSwitches.
            ShortThreadSwitches.getInstance().setYdmpBuySwitch(!ShortThreadSwitches.getInstance().ydmpBuySwitch);
            refreshSwitches();
        } else if (vid == R.id.ydmp_sell_sw) {
            if (!UserManager.getInstance().isLogin() || !ShortThreadSwitches.hasLimitRight()) {
                StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
                return;
            }
            ShortThreadSwitches.getInstance().setYdmpSellSwitch(!ShortThreadSwitches.getInstance().ydmpSellSwitch);
            refreshSwitches();
        } else if (vid == R.id.mdfd_buy_sw) {
            if (!UserManager.getInstance().isLogin() || !ShortThreadSwitches.hasLimitRight()) {
                StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
                return;
            }
            // The two mdfd toggles use the same gate and inverted-setter pattern as the two ydmp
            // toggles above.
            ShortThreadSwitches.getInstance().setMdfdBuySwitch(!ShortThreadSwitches.getInstance().mdfdBuySwitch);
            refreshSwitches();
        } else if (vid == R.id.mdfd_sell_sw) {
            if (!UserManager.getInstance().isLogin() || !ShortThreadSwitches.hasLimitRight()) {
                StockNavigator.openUrl(UrlConstants.DXJL_PAY_URL, this, "");
                return;
            }
            ShortThreadSwitches.getInstance().setMdfdSellSwitch(!ShortThreadSwitches.getInstance().mdfdSellSwitch);
            refreshSwitches();
        } else if (vid == R.id.hjfs_sw) {
            // HJFS has no login or right check; it writes to the store whatever the login state,
            // under a key built from the current user name.
            ShortThreadSwitches switches = ShortThreadSwitches.getInstance();
            if (ShortThreadSwitches.getInstance().hjfsSwitch) {
                newValue = false;
            }
            // commit finishes before the field is assigned on the next line, so the store and the
            // singleton agree by the time refreshSwitches runs.
            switches.context.getSharedPreferences("ShortThreadPreferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("ShortThreadSwitchHJFS" + UserManager.getInstance().getUserName(), newValue).commit();
            switches.hjfsSwitch = newValue;
            refreshSwitches();
        } else if (vid == R.id.jsxd_sw) {
            // JSXD follows the HJFS flow exactly, with its own "ShortThreadSwitchJSXD" key prefix
            // and the jsxdSwitch field.
            ShortThreadSwitches switches = ShortThreadSwitches.getInstance();
            if (ShortThreadSwitches.getInstance().jsxdSwitch) {
                newValue = false;
            }
            switches.context.getSharedPreferences("ShortThreadPreferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("ShortThreadSwitchJSXD" + UserManager.getInstance().getUserName(), newValue).commit();
            switches.jsxdSwitch = newValue;
            refreshSwitches();
        } else if (vid == R.id.jgch_sw) {
            // The remaining eight toggles have no gate: each passes the inverse of its current
            // field to the matching singleton setter, then repaints.
            ShortThreadSwitches.getInstance().setJgchSwitch(!ShortThreadSwitches.getInstance().jgchSwitch);
            refreshSwitches();
        } else if (vid == R.id.jgth_sw) {
            ShortThreadSwitches.getInstance().setJgthSwitch(!ShortThreadSwitches.getInstance().jgthSwitch);
            refreshSwitches();
        } else if (vid == R.id.jgch_chart_sw) {
            ShortThreadSwitches.getInstance().setJgchChartSwitch(!ShortThreadSwitches.getInstance().jgchChartSwitch);
            refreshSwitches();
        } else if (vid == R.id.jgth_chart_sw) {
            ShortThreadSwitches.getInstance().setJgthChartSwitch(!ShortThreadSwitches.getInstance().jgthChartSwitch);
            refreshSwitches();
        } else if (vid == R.id.fzdtb_sw) {
            ShortThreadSwitches.getInstance().setFzdtbSwitch(!ShortThreadSwitches.getInstance().fzdtbSwitch);
            refreshSwitches();
        } else if (vid == R.id.dkzdtb_sw) {
            ShortThreadSwitches.getInstance().setDkzdtbSwitch(!ShortThreadSwitches.getInstance().dkzdtbSwitch);
            refreshSwitches();
        } else if (vid == R.id.lszs_sw) {
            ShortThreadSwitches.getInstance().setLszsSwitch(!ShortThreadSwitches.getInstance().lszsSwitch);
            refreshSwitches();
        } else if (vid == R.id.dyzs_sw) {
            ShortThreadSwitches.getInstance().setDyzsSwitch(!ShortThreadSwitches.getInstance().dyzsSwitch);
            refreshSwitches();
        }
    }

    /**
     * Applies the base theme handling, then sets the header background for the black and white
     * themes.
     */
    @Override
    protected void changeLookFace(LookFace face) {
        // The base class handles the theme first, so the header colour set below is applied after
        // it.
        super.changeLookFace(face);
        // With a null theme, only the base handling runs and the header keeps its current colour.
        if (face == null) {
            return;
        }
        // BLACK uses menutem_bg_color, WHITE uses theme_white_head_bg_color, and any other theme
        // leaves the header unchanged.
        switch (face) {
            case BLACK:
                this.headerLayout.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                return;
            case WHITE:
                this.headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                return;
            default:
                return;
        }
    }
}
