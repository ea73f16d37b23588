/*
 * Hosts the account diagnosis screen, which has a header with a share button, a title selector
 * with tabs, and a content area that shows one of three diagnosis fragments at a time. Tab picks
 * from the selector arrive in onTabSelected and go through switchFragment. switchFragment tags
 * each fragment with its index, so a fragment is built once and later only hidden or shown. On
 * first entry the screen also sends one trade request, and a successful reply sets the static
 * AccountRequests.loaded flag so later openings skip it. On resume, the screen closes itself if
 * the trade session is no longer valid.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment.PositionDiagosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment.StockDiagosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.AccountDiagnosisTitleSelector;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment.CaptialAnalMainFragment;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 账户诊断
 */
public class AccountDiagnosisMainScreen extends NewTradeBaseActivity implements View.OnClickListener, AccountDiagnosisTitleSelector.TitleSelectListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Handle of the one-time request sent in init, kept so handleResponse can tell its reply apart
     * from other replies that reach this listener.
     */
    private TradeRequest2 diagnosisRequest = null;
    /**
     * Built the first time share is clicked in onHeaderClick and reused after that; the option
     * layouts and cancelText below are filled at the same moment and stay null until then.
     */
    private Dialog shareDialog;
    private LinearLayout shareContent;
    private LinearLayout wxShareLayout, wxMomentsLayout, weiboShareLayout, friendCircleLayout;
    private TextView cancelText;
    private AccountDiagnosisTitleSelector titleSelector;
    private FragmentManager fm;
    /**
     * Fragment now visible in main_content; switchFragment treats it as the one to hide, and
     * onKeyDown checks it when handling back.
     */
    private BaseFragment curFragment;
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.accountdigosis_main_layout);
        header = (DzhHeader) findViewById(R.id.main_header);
        titleSelector = (AccountDiagnosisTitleSelector) findViewById(R.id.positionDiagnosisTitleSelector);
        fm = getSupportFragmentManager();
        header.setup(this, this);
        titleSelector.setPositionDiagnosisTitleSelectorListener(this);
        // The first tab is shown before any selection, so curFragment is already set when init
        // returns.
        switchFragment(0);
        // The flag is static, so every instance of this screen shares it; it turns true only after
        // a successful reply, so a failed or lost reply makes the next opening send the request
        // again.
        if (!AccountRequests.loaded) {
            // The session fields carry the trade password (1030) the diagnosis asks for.
            TradeResult req = TradeSession.createRequest("18804");
            Packet2 pack = new Packet2(req.getBytes());
            diagnosisRequest = new TradeRequest2(new Packet2[]{pack});
            registRequestListener(diagnosisRequest);
            sendRequestWithDialog(diagnosisRequest, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen after the session has ended
        // closes it instead of showing old data.
        if (!TradeSession.isSessionValid())
            finish();
    }

    /**
     * The tag is the index as text; index 2, for example, uses tag "2". Picking a tab again
     * therefore finds the fragment built before instead of making a new one. Indexes other than 0
     * to 2 get a plain NewTradeBaseFragment. The old fragment has its requests stopped before it
     * is hidden, so its replies stop arriving while it is off screen.
     */
    private void switchFragment(int index) {
        BaseFragment lastFragment = curFragment;
        // Without a fragment manager nothing is switched, and curFragment keeps its old value.
        if (fm == null)
            return;
        curFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(index));
        if (curFragment == null) {
            switch (index) {
                case 0:
                    curFragment = new PositionDiagosisFragment();
                    break;
                case 1:
                    curFragment = new StockDiagosisFragment();
                    break;
                case 2:
                    curFragment = new ActionDiagosisFragment();
                    break;
                default:
                    curFragment = new NewTradeBaseFragment();
                    break;
            }
        }
        FragmentTransaction transation = fm.beginTransaction();
        if (lastFragment != null) {
            lastFragment.stopRequests();
            transation.hide(lastFragment);
        }

        // A fragment is added under its tag only the first time; after that it is only shown,
        // which keeps its view and state.
        if (!curFragment.isAdded())
            transation.add(R.id.main_content, curFragment, String.valueOf(index));
        else
            transation.show(curFragment);
        if (curFragment != null) {
            curFragment.onFragmentShow();
        }
        // onFragmentShow runs before commit, so the fragment may not be attached yet.
        // ActionDiagosisFragment checks isAdded for this reason.
        transation.commit();
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 pack = ((TradeResponse2) response).packet;
        // A reply is parsed only if it passes the connection check; otherwise the loaded flag
        // stays false.
        if (Packet2.checkConnected(pack, this)) {
            TradeResult result = TradeResult.parse(pack.payload);
            if (requestHandle == diagnosisRequest && result != null && result.isSuccess()) {
                AccountRequests.loaded = true;
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, a repeat count of 0 reacts only to the first press, not to
        // auto-repeats while the key is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // If the current fragment is the capital analysis one and it shows its second page
            // (pageIndex 1), back returns it to page 0 instead of closing the screen.
            if (curFragment instanceof CaptialAnalMainFragment && ((CaptialAnalMainFragment) curFragment).pageIndex == 1) {
                ((CaptialAnalMainFragment) curFragment).showPage(0);
            } else {
                finish();
            }
            // Returning true consumes the key, so the base class never sees this back press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onHeaderClick(View item) {
        // The item's tag must be an Integer; a view without a tag fails when the tag is unboxed.
        // Every branch returns true, so each header click counts as handled.
        switch ((Integer) item.getTag()) {
            case 0:
                finish();
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                // The dialog and its option rows are built once and then kept; each option row and
                // the cancel text send their clicks to this screen's onClick.
                if (null == shareDialog) {
                    shareDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                    shareDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    shareDialog.setCancelable(true);
                    shareContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.captial_share_layout, null);
                    shareDialog.setContentView(shareContent);
                    wxShareLayout = (LinearLayout) shareContent.findViewById(R.id.ll_wx);
                    wxMomentsLayout = (LinearLayout) shareContent.findViewById(R.id.ll_wxpyq);
                    weiboShareLayout = (LinearLayout) shareContent.findViewById(R.id.ll_xlwb);
                    friendCircleLayout = (LinearLayout) shareContent.findViewById(R.id.ll_gyq);
                    cancelText = (TextView) shareContent.findViewById(R.id.tv_cancel);
                    wxShareLayout.setOnClickListener(this);
                    wxMomentsLayout.setOnClickListener(this);
                    weiboShareLayout.setOnClickListener(this);
                    friendCircleLayout.setOnClickListener(this);
                    cancelText.setOnClickListener(this);
                }
                shareDialog.show();
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.flags = 16424;
        config.rightText = "分享";
        config.title = "账户诊断";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // The header passed in here replaces the one found in init, and changeLookFace then styles
        // this one.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // A null look skips the header; for BLACK and WHITE the header takes on the new look face.
        if (look != null) {
            switch (look) {
                case BLACK:
                    if (header != null)
                        header.changeLookFace(look);
                    return;
                case WHITE:
                    if (header != null)
                        header.changeLookFace(look);
                    break;
            }
        }
    }

    @Override
    public final void onTabSelected(int selectedIndex) {
        // The selector's index is passed unchanged, so tabs 0, 1 and 2 map to the position, stock
        // and action fragments.
        switchFragment(selectedIndex);
    }
}
