/*
 * Turns a launch request into one modal tip dialog and closes the screen once the user answers it.
 * init reads the extras into the extras field and picks a tip by "type", and each tip goes through
 * showTip, which builds a dialog that cannot be cancelled. Every button listener ends by finishing
 * the activity, and some first start another screen or set flags. The fund-open confirm listener
 * reads the extras field when the button is pressed, so init must have set it by then.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenMain;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;

/**
 * A screen without a face of its own that shows one tip dialog and closes with it. The opener's
 * extras name the tip by "type":
 * 5  the trade session timed out ("gottradelogin": the trade login opens after it);
 * 6  a fund account must be opened first ("directopen" with "fundcompanycode" / "fundcompanyname"
 *    opens the form of that fund company, else the list of fund companies; "str6225" and "xjb"
 *    are handed on);
 * 32 the self-selected stocks are full.
 */
public class TipActivity extends BaseActivity {
    /**
     * These three values are the only ones init handles; any other value, including a missing
     * "type" (read as 0), finishes the screen with no dialog.
     */
    public static final int TYPE_TRADE_TIMEOUT = 5;
    public static final int TYPE_FUND_OPEN = 6;
    public static final int TYPE_SELF_STOCK_FULL = 32;

    /** The risk test to open is the second questionnaire. */
    boolean isSecondRiskType;
    /**
     * Set once in init and never null afterwards.
     */
    private Bundle extras;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // An intent without extras gets an empty bundle, so every lookup below falls back to its
        // default value.
        extras = data != null ? data : new Bundle();
        // RiskTestListener reads this: when true it passes questionnaire type 2, otherwise type 1.
        isSecondRiskType = extras.getBoolean("isSecondRiskType", false);
        int type = extras.getInt("type", 0);
        switch (type) {
            case TYPE_TRADE_TIMEOUT:
                showTradeTimeout(extras.getBoolean("gottradelogin", false));
                break;
            case TYPE_FUND_OPEN:
                showFundOpen();
                break;
            case TYPE_SELF_STOCK_FULL:
                showTip("自选股已达上限(100只)，请删除部分自选股后再添加。", null, new CloseListener(this, type));
                break;
            default:
                finish();
                break;
        }
    }

    private void showTradeTimeout(final boolean gotoTradeLogin) {
        // The logout happens before the dialog is shown, so the session is already ended whether
        // or not the user presses confirm.
        TradeSession.logout();
        showTip("您长时间未操作交易，为了您的账户安全，已退出交易，请重新登录。", null,
                new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        if (gotoTradeLogin) {
                            TradeSession.openLogin(TipActivity.this);
                        }
                        finish();
                    }
                });
    }

    private void showFundOpen() {
        final boolean directOpen = extras.getBoolean("directopen", false);
        String company = extras.getString("fundcompanyname");
        // The company name is used only when directopen is true and the name is non-empty; with
        // directopen false, a given name still yields the generic text.
        String message = directOpen && company != null && company.length() > 0
                ? "您尚未开通" + company + "的基金账户，是否立即开户？"
                : "您尚未开通该基金公司的基金账户，是否立即开户？";
        showTip(message, "取消", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                Bundle bundle = new Bundle();
                String code6225 = extras.getString("str6225");
                // A missing or empty str6225 is left out of the bundle instead of being passed on
                // empty.
                if (code6225 != null && code6225.length() > 0) {
                    bundle.putString("str6225", code6225);
                }
                Intent intent = new Intent();
                // The direct path passes cid, cname and ctype "0" to the company's form. The other
                // path passes only the xjb flag, default false, to the list of companies.
                if (directOpen) {
                    bundle.putString("cid", extras.getString("fundcompanycode"));
                    bundle.putString("cname", extras.getString("fundcompanyname"));
                    bundle.putString("ctype", "0");
                    intent.setClass(TipActivity.this, FundOpenFormNew.class);
                } else {
                    bundle.putBoolean("xjb", extras.getBoolean("xjb", false));
                    intent.setClass(TipActivity.this, FundOpenMain.class);
                }
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }, new CloseEntrustListener(this));
    }

    /**
     * A null cancel text gives a dialog with only a confirm button.
     */
    private void showTip(String message, String cancel, BaseDialog.DialogListener confirmListener) {
        showTip(message, cancel, confirmListener, null);
    }

    private void showTip(String message, String cancel, BaseDialog.DialogListener confirmListener,
            BaseDialog.DialogListener cancelListener) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.content = message;
        dialog.setConfirmButton("确定", confirmListener);
        if (cancel != null) {
            // Without its own cancel listener, the cancel button just closes the screen;
            // CloseListener gets code 0 here.
            dialog.setCancelButton(cancel, cancelListener != null ? cancelListener : new CloseListener(this, 0));
        }
        // Back and outside taps cannot dismiss the dialog, so the screen only closes through a
        // button listener, and each listener in this class calls finish.
        dialog.setCancelable(false);
        dialog.showIfAttached(this);
    }

    static final class RiskTestListener implements BaseDialog.DialogListener {
        final TipActivity activity;

        RiskTestListener(TipActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onListener() {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // With flag 8631, the risk test URL opens in BrowserActivity under the title 风险测评.
            // With 8678, FundPageHelper opens the test itself and this screen finishes without
            // starting anything. Any other flag opens RiskEvaluationNew with the questionnaire
            // type.
            if (AppConfig.getFlag() == 8631) {
                bundle = new Bundle();
                bundle.putString("nexturl", FundPageHelper.getRiskTestUrl());
                bundle.putString("names", "风险测评");
                intent.setClass(this.activity, BrowserActivity.class);
            } else if (AppConfig.getFlag() == 8678) {
                FundPageHelper.openRiskTest((FundPageHelper.FundUrlCallback) null);
                this.activity.finish();
                return;
            } else {
                if (this.activity.isSecondRiskType) {
                    bundle.putInt("type", 2);
                } else {
                    bundle.putInt("type", 1);
                }

                intent.setClass(this.activity, RiskEvaluationNew.class);
            }

            intent.putExtras(bundle);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    static final class CloseEntrustListener implements BaseDialog.DialogListener {
        final TipActivity activity;

        CloseEntrustListener(TipActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onListener() {
            // When the user declines to open the account, this sets the static sFinishFlag of both
            // entrust screens to 1 before closing.
            FundEntrust.sFinishFlag = 1;
            FundEntrustNew.sFinishFlag = 1;
            this.activity.finish();
        }
    }

    static final class CloseListener implements BaseDialog.DialogListener {
        final TipActivity activity;
        /** The tip's type. */
        final int code;

        CloseListener(TipActivity activity, int code) {
            this.activity = activity;
            this.code = code;
        }

        @Override
        public final void onListener() {
            // The code field plays no part here: every tip type just closes the screen.
            this.activity.finish();
        }
    }
}
