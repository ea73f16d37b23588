/*
 * Builds the personal page of the trading app. It shows either a login prompt, or the logged-in
 * account's masked name, phone, account number and capital amounts, along with two grids of
 * feature shortcuts that open other screens. onCreateView binds the views and creates the
 * presenter. onResume and onDataRefresh pick the layout from the trade session, and for special
 * clients also from the user login, then ask the presenter for capital data. showConfirm receives
 * that data and caches formatted amounts. Three eye toggles redraw the cached strings either in
 * full or as asterisks, and grid taps are routed by matching the tapped title against string
 * resources.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.trade.contract.ConfirmContract;
import com.android.dazhihui.ui.delegate.screen.trade.request.ConfirmPresenterImpl;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CircleImageView;
import com.android.dazhihui.ui.widget.LineGridView;
import com.android.dazhihui.ui.widget.PopupMenu;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the ConfirmView for its presenter: capital results come back through showConfirm, and
 * taps on most top-level views arrive in onClick, which dispatches on the view id.
 */
public class MyFragment extends DelegateBaseFragment<ConfirmContract.ConfirmPresenter> implements View.OnClickListener, ConfirmContract.ConfirmView {
    /**
     * Read once when the class loads, then shared by both share entries and the scan grid item.
     */
    private static final String shareUrl = AppConfig.getShareFriendUrl();
    private View shareFriendView;
    /**
     * Controls whether capital amounts are drawn in full; onCreateView sets it to true, and the
     * capital eye toggle flips it.
     */
    private boolean capitalVisible;
    /**
     * Holds the data table from the latest confirm result and is cleared on logout.
     */
    private TradeResult dataHolder;
    private TextView allCapitalView;
    /**
     * The formatted amount strings are cached here so the eye toggle can redraw them, masked or
     * not, without a new request.
     */
    private String allCapitalText;
    private ImageView amAfterLoginImage;
    private ImageView amBeforeLoginImage;
    private TextView fundText;
    private ImageView assetEyeImage;
    private ImageView capitalEyeImage;
    private CircleImageView loginHeadImage;
    private TextView accountText;
    private TextView nameText;
    private TextView phoneText;
    private TextView stockText;
    private LinearLayout detailLayout;
    private PopupMenu popupMenu;
    private View cancelView;
    private String stockAssetText;
    private String fundAssetText;
    private Button exitButton;
    private View dividerView;
    private LinearLayout transferLayout;
    private RelativeLayout loginLayout;
    private RelativeLayout notLoginLayout;
    private RelativeLayout notLoginLayout2;
    private ImageView loginEyeImage;
    private LineGridView group1Grid;
    private LineGridView group2Grid;
    private LinearLayout eyeLayout;
    private LinearLayout capitalInfoLayout;
    private View rootView;
    private String shareTitle;
    private View sharePengyouView;
    private View shareWeiboView;
    private View shareWeixinView;
    private ImageView newsImage;
    private TextView phoneNumText;
    private TextView manageMoneyView;
    private String manageMoneyText;
    private LinearLayout manageMoneyLayout;
    private ImageView loginImage;
    private TextView clickLoginText;
    /**
     * Reveal state of the phone number in the not-logged-in prompt; true shows the number in full.
     */
    private boolean phoneVisible = true;
    /**
     * Reveal state of the name, phone and account number in the logged-in header; both layout
     * updaters pass it to refreshAccountInfo, so it carries over to the next login.
     */
    private boolean infoVisible = true;
    /**
     * Set in onCreateView from AppConfig.getFlag(); when true the page tracks a separate user
     * login as well as the trade login and uses updateLayoutState instead of updateLoginLayout.
     */
    boolean isSpecialClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; every cast below assumes
        // the view with that id has that type in this layout.
        rootView = inflater.inflate(R.layout.my_view_fragment, container, false);
        newsImage = (ImageView) rootView.findViewById(R.id.mynews_iv);
        notLoginLayout = (RelativeLayout) rootView.findViewById(R.id.not_login_ll);
        loginEyeImage = (ImageView) rootView.findViewById(R.id.my_eye_iv2);
        clickLoginText = (TextView) rootView.findViewById(R.id.click_login_tv);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_rl);
        loginHeadImage = (CircleImageView) rootView.findViewById(R.id.login_head_iv);
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        phoneText = (TextView) rootView.findViewById(R.id.phone_tv);
        accountText = (TextView) rootView.findViewById(R.id.account_tv);
        capitalInfoLayout = (LinearLayout) rootView.findViewById(R.id.capital_info_ll);
        allCapitalView = (TextView) rootView.findViewById(R.id.all_capital_tv);
        eyeLayout = (LinearLayout) rootView.findViewById(R.id.myeye_ll);
        capitalEyeImage = (ImageView) rootView.findViewById(R.id.my_eye_iv);
        assetEyeImage = (ImageView) rootView.findViewById(R.id.my_eye_iv1);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.detail_ll);
        stockText = (TextView) rootView.findViewById(R.id.stock_tv);
        fundText = (TextView) rootView.findViewById(R.id.fund_tv);
        transferLayout = (LinearLayout) rootView.findViewById(R.id.transfer_ll);
        dividerView = rootView.findViewById(R.id.divide_line_v1);
        exitButton = (Button) rootView.findViewById(R.id.exitBtn);
        popupMenu = (PopupMenu) rootView.findViewById(R.id.popupMenu);
        // A tap outside does not close the share menu; cancelView is the explicit way out, and
        // onClick dismisses the menu for it.
        popupMenu.setClickOutClose(false);
        cancelView = rootView.findViewById(R.id.cancelView);
        shareWeixinView = rootView.findViewById(R.id.shareWeixing);
        shareWeiboView = rootView.findViewById(R.id.shareWeiBo);
        sharePengyouView = rootView.findViewById(R.id.sharePengyou);
        shareFriendView = rootView.findViewById(R.id.share_friend);
        group1Grid = (LineGridView) rootView.findViewById(R.id.group1);
        group2Grid = (LineGridView) rootView.findViewById(R.id.group2);
        notLoginLayout2 = (RelativeLayout) rootView.findViewById(R.id.not_login_ll2);
        amAfterLoginImage = (ImageView) rootView.findViewById(R.id.am_after_trade_login);
        amBeforeLoginImage = (ImageView) rootView.findViewById(R.id.am_before_trade_login);
        loginImage = (ImageView) rootView.findViewById(R.id.img_login);
        phoneNumText = (TextView) rootView.findViewById(R.id.tv_phonenum);
        manageMoneyLayout = (LinearLayout) rootView.findViewById(R.id.linear_manage_money);
        manageMoneyView = (TextView) rootView.findViewById(R.id.tv_manage_money);
        // Every listener registered here is this fragment, so all these taps arrive in onClick and
        // are told apart by view id.
        newsImage.setOnClickListener(this);
        notLoginLayout.setOnClickListener(this);
        loginEyeImage.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);
        assetEyeImage.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        sharePengyouView.setOnClickListener(this);
        shareFriendView.setOnClickListener(this);
        amAfterLoginImage.setOnClickListener(this);
        amBeforeLoginImage.setOnClickListener(this);
        loginImage.setOnClickListener(this);
        // Computed only here; onClick, onDataRefresh and onResume read it, so their behaviour
        // depends on this view having been created.
        isSpecialClient = AppConfig.getFlag() == 8646;
        // The money-management row is made visible only for this flag value; for other values it
        // keeps the visibility set in the layout.
        if (AppConfig.getFlag() == 8642) {
            manageMoneyLayout.setVisibility(View.VISIBLE);
        }
        // Both toggles start revealed each time the view is created, overriding the field
        // defaults; capitalVisible would otherwise start as false.
        phoneVisible = true;
        capitalVisible = true;
        // The presenter exists only after this method runs; onResume and onDataRefresh check
        // rootView, which is set at the same time, before they make a request.
        presenter = new ConfirmPresenterImpl();
        presenter.attachView(this);
        // The share title embeds the app name read from the application resources.
        shareTitle = "我正在使用" + DzhApplication.getInstance().getResources().getString(R.string.app_name) + "，功能福利多多，赶紧来加入吧！";
        // Each key in from must match a key that buildGridData puts in every row map; its value is
        // bound to the view id at the same position in to, so image goes to R.id.image and text
        // goes to R.id.text.
        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        TypedArray image1 = getResources().obtainTypedArray(R.array.group1_image);
        String[] item1 = getResources().getStringArray(R.array.group1_title);
        TypedArray image2 = getResources().obtainTypedArray(R.array.group2_image);
        String[] item2 = getResources().getStringArray(R.array.group2_title);
        // Both grids use the same cell layout and the same key-to-view mapping; only their image
        // and title arrays differ.
        SimpleAdapter group1 = new SimpleAdapter(getActivity(), buildGridData(image1, item1), R.layout.gridview_item_layout, from, to);
        SimpleAdapter group2 = new SimpleAdapter(getActivity(), buildGridData(image2, item2), R.layout.gridview_item_layout, from, to);
        // The typed arrays are needed only while buildGridData reads their resource ids, so they
        // are recycled once both adapters are built.
        image1.recycle();
        image2.recycle();
        // One listener serves both grids because it routes by the tapped item's title, not by grid
        // or position.
        GridItemClickListener itemClickListener = new GridItemClickListener();
        group1Grid.setAdapter(group1);
        group1Grid.setOnItemClickListener(itemClickListener);
        // group1 is hidden for one flag value, and for another only while no trade session is
        // logged in; for that second value updateLoginLayout shows or hides it again as the login
        // state changes.
        if (AppConfig.getFlag() == 8662 || (AppConfig.getFlag() == 8642 && !TradeSession.isLoggedIn())) {
            group1Grid.setVisibility(View.GONE);
        }
        group2Grid.setAdapter(group2);
        group2Grid.setOnItemClickListener(itemClickListener);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Starts as false so each eye toggle below ends up as the negation of its current flag:
        // true becomes false and false becomes true.
        boolean visible = false;
        switch (v.getId()) {
            case R.id.am_before_trade_login:
            case R.id.am_after_trade_login:
                // Both images open the same routed page with request code 5005, regardless of
                // login state.
                startActivity(PageRouter.resolveIntent(new PageRequest(getActivity(), 5005)));
                return;
            case R.id.cancelView:
                popupMenu.dismiss();
                return;
            case R.id.detail_ll:
                // Does nothing if the fragment is detached, since getActivity would then be null,
                // or if no trade session is logged in.
                if (!isAdded() || !TradeSession.isLoggedIn()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The tab id travels in the intent extras, and PageRouter resolves the actual
                // target from request type 2.
                bundle.putInt("TAB_ID", MainTabs.personalTab);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                Intent detailIntent = PageRouter.resolveIntent(new PageRequest(getActivity(), intent, 2));
                ((BaseActivity) getActivity()).startActivity(detailIntent);
                return;
            case R.id.exitBtn:
                // Logout is offered only while a trade session exists; the dialog wording depends
                // on the flag value.
                if (TradeSession.isLoggedIn()) {
                    BaseDialog bd = new BaseDialog();
                    bd.setTitle("提示");
                    if (AppConfig.getFlag() == 8686) {
                        bd.content = "您确定要退出账户吗？";
                    } else {
                        bd.content = "你确定退出？";
                    }
                    // Confirming logout clears the local trade state and resets the login manager
                    // before the layout is refreshed. Special clients show the view for their
                    // user login state; all others return to the not-logged-in view.
                    bd.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            TradeSession.clearSession();
                            AccountLoginManager.getInstance().reset();
                            onTradeLogout();
                            if (isSpecialClient) {
                                // The trade login is passed as false because the session was just
                                // cleared, so the layout falls back to either the user-only view
                                // or the fully logged-out view.
                                updateLayoutState(UserManager.getInstance().isLogin(), false);
                                return;
                            }
                            updateLoginLayout(false);
                        }
                    });
                    bd.setCancelButton(getString(R.string.cancel), null);
                    bd.showIfAttached(getActivity());
                    return;
                }
                return;
            case R.id.img_login:
                TradeSession.openLoginPage();
                return;
            case R.id.mynews_iv:
            default:
                return;
            case R.id.my_eye_iv1:
                // Flips the info reveal state, then redraws the name, phone and account number to
                // match it.
                boolean infoShown = !infoVisible;
                infoVisible = infoShown;
                refreshAccountInfo(infoShown);
                return;
            case R.id.my_eye_iv2:
                // Phone toggle: phoneVisible becomes its own negation, then the login prompt is
                // redrawn to match.
                if (!phoneVisible) {
                    visible = true;
                }
                phoneVisible = visible;
                refreshLoginPrompt();
                return;
            case R.id.myeye_ll:
                // Capital toggle: capitalVisible becomes its own negation, then the cached amounts
                // are redrawn in full or masked.
                if (!capitalVisible) {
                    visible = true;
                }
                capitalVisible = visible;
                refreshCapitalDisplay();
                return;
            case R.id.not_login_ll:
                // Special clients go to the same routed page as the header images; all other
                // clients open the trade login.
                if (isSpecialClient) {
                    startActivity(PageRouter.resolveIntent(new PageRequest(getActivity(), 5005)));
                    return;
                } else {
                    TradeSession.openLoginPage();
                    return;
                }
            case R.id.sharePengyou:
                // Both share entries open screen 5037 with the same title and url and differ only
                // in the friend flag; the menu is dismissed after the screen opens.
                Bundle pengyouBundle = new Bundle();
                pengyouBundle.putString("title", shareTitle);
                pengyouBundle.putString("url", shareUrl);
                pengyouBundle.putBoolean("friend", true);
                pengyouBundle.putBoolean("current", false);
                StockNavigator.openScreen(getActivity(), pengyouBundle, 5037);
                popupMenu.dismiss();
                return;
            case R.id.shareWeixing:
                Bundle weixinBundle = new Bundle();
                weixinBundle.putString("title", shareTitle);
                weixinBundle.putString("url", shareUrl);
                weixinBundle.putBoolean("friend", false);
                weixinBundle.putBoolean("current", false);
                StockNavigator.openScreen(getActivity(), weixinBundle, 5037);
                popupMenu.dismiss();
                return;
            case R.id.transfer_ll:
                ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                return;
        }
    }

    /** The account's amounts are dropped on logout, so no other login shows them. */
    private void onTradeLogout() {
        dataHolder = null;
        allCapitalText = null;
        stockAssetText = null;
        fundAssetText = null;
        manageMoneyText = null;
        // Redrawing after the clear leaves the amount views empty when revealed, or shows four
        // asterisks each when hidden.
        refreshCapitalDisplay();
    }

    /**
     * Masks the name character by character whenever the eye is closed, and masks the phone and
     * account number too. fh is the current login request, and its text3 field is shown as the
     * account number. For example, the name ABCD with the eye closed becomes A***, while a
     * one-character name is shown as is.
     */
    private void refreshAccountInfo(boolean eyeopen) {
        FieldHolder fh = AccountLoginManager.getInstance().currentRequest;
        String code = TradeConstants.clientName;
        StringBuffer sb = new StringBuffer();
        if (code.length() < 2 || eyeopen) {
            sb.append(code);
        } else {
            // Keeps the first character and adds one asterisk for each remaining character, so the
            // name's length stays visible.
            sb.append(code.substring(0, 1));
            for (int i = 1; i < code.length(); i++) {
                sb.append("*");
            }
        }
        String name = sb.toString();
        nameText.setText(name);
        String phoneNum = "";
        // A phone number is taken only when loginInfo has at least two entries, the first has at
        // least 11 characters and the second is not empty; otherwise phoneNum stays empty and the
        // revealed view shows just the label.
        if (!(AccountCache.loginInfo == null || AccountCache.loginInfo.length < 2 || AccountCache.loginInfo[0].length() < 11 || AccountCache.loginInfo[1].equals(""))) {
            phoneNum = AccountCache.loginInfo[0];
        }
        if (eyeopen) {
            phoneText.setText("手机 " + phoneNum);
            accountText.setText("账号 " + fh.text3);
            assetEyeImage.setImageResource(R.drawable.myeye_open);
            return;
        }
        assetEyeImage.setImageResource(R.drawable.myeye_close);
        // With the eye closed, only numbers of 11 or more characters are written, as the first
        // three digits and digits eight to eleven around four asterisks: 12345678901 becomes
        // 123****8901. A shorter number leaves phoneText as it was.
        if (phoneNum.length() >= 11) {
            phoneText.setText("手机 " + phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11));
        }
        // Masking of the account number is delegated entirely to NumberUtils.maskString.
        accountText.setText("账号 " + NumberUtils.maskString(fh.text3));
    }

    /**
     * When revealed, shows the four cached amounts as they are. When hidden, replaces each with
     * one asterisk per character: a cached total of 12,345.67 (nine characters) becomes nine
     * asterisks. A null or empty amount becomes four asterisks, so the hidden state is never
     * blank.
     */
    private void refreshCapitalDisplay() {
        if (capitalVisible) {
            capitalEyeImage.setImageResource(R.drawable.myeye_open);
            // In the revealed state a null amount is passed straight to setText, which leaves that
            // view empty.
            allCapitalView.setText(allCapitalText);
            stockText.setText(stockAssetText);
            fundText.setText(fundAssetText);
            manageMoneyView.setText(manageMoneyText);
            return;
        }
        capitalEyeImage.setImageResource(R.drawable.myeye_close);
        StringBuilder sBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(allCapitalText)) {
            for (int i = 0; i < allCapitalText.length(); i++) {
                sBuilder.append("*");
            }
            allCapitalView.setText(sBuilder.toString());
        } else {
            allCapitalView.setText("****");
        }
        StringBuilder chineseBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(stockAssetText)) {
            for (int i = 0; i < stockAssetText.length(); i++) {
                chineseBuilder.append("*");
            }
            stockText.setText(chineseBuilder.toString());
        } else {
            stockText.setText("****");
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(fundAssetText)) {
            for (int i = 0; i < fundAssetText.length(); i++) {
                builder.append("*");
            }
            fundText.setText(builder.toString());
        } else {
            fundText.setText("****");
        }
        StringBuilder manageMoneyForStr = new StringBuilder();
        if (!TextUtils.isEmpty(manageMoneyText)) {
            for (int i = 0; i < manageMoneyText.length(); i++) {
                manageMoneyForStr.append("*");
            }
            manageMoneyView.setText(manageMoneyForStr.toString());
            return;
        }
        manageMoneyView.setText("****");
    }

    /**
     * Two-state layout for ordinary clients. When logged in, it shows the account header, capital
     * block, divider and exit button, and redraws the account info. When logged out, only the
     * login prompt is shown. For one flag value group1 also follows the login state, matching the
     * rule in onCreateView.
     */
    private void updateLoginLayout(boolean isLogined) {
        if (isLogined) {
            notLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            capitalInfoLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            refreshAccountInfo(infoVisible);
            if (AppConfig.getFlag() == 8642) {
                group1Grid.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        notLoginLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        capitalInfoLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        if (AppConfig.getFlag() == 8642) {
            group1Grid.setVisibility(View.GONE);
        }
    }

    /**
     * Three-state layout for special clients, based on the user login and the trade login. With
     * neither, only the first login prompt is shown. With the user login alone, the second prompt
     * appears with the capital block, no exit button and the saved phone number masked. With a
     * trade login, whatever the user login, the full account header and exit button are shown.
     */
    private void updateLayoutState(boolean isSpecialLogined, boolean isTradeLogined) {
        if (!isSpecialLogined && !isTradeLogined) {
            notLoginLayout.setVisibility(View.VISIBLE);
            notLoginLayout2.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            capitalInfoLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
        } else if (isSpecialLogined && !isTradeLogined) {
            notLoginLayout2.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            capitalInfoLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
            // The phone number comes from AppDatabase rather than AccountCache; an empty or null
            // value is replaced with an empty string so the length check below works on a non-null
            // value.
            String userbusinphone = AppDatabase.getInstance().getString("PHONE_NUMBER");
            if (TextUtils.isEmpty(userbusinphone)) {
                userbusinphone = "";
            }
            // Only numbers of 11 or more characters are written, masked as the first three digits,
            // four asterisks, then digits eight to eleven; shorter values leave phoneNumText
            // unchanged.
            if (userbusinphone.length() >= 11) {
                phoneNumText.setText(userbusinphone.substring(0, 3) + "****" + userbusinphone.substring(7, 11));
            }
        } else {
            notLoginLayout.setVisibility(View.GONE);
            notLoginLayout2.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            // The post-login image is made visible only in this branch, and no branch of this
            // method hides it again.
            amAfterLoginImage.setVisibility(View.VISIBLE);
            capitalInfoLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            refreshAccountInfo(infoVisible);
        }
    }

    /**
     * Follows the same sequence as onResume: choose the layout, redraw the login prompt, then
     * request capital data if a trade session exists.
     */
    @Override
    public final void onDataRefresh() {
        super.onDataRefresh();
        if (isSpecialClient) {
            updateLayoutState(UserManager.getInstance().isLogin(), TradeSession.isLoggedIn());
        } else {
            updateLoginLayout(TradeSession.isLoggedIn());
        }
        refreshLoginPrompt();
        // rootView is null until onCreateView has run, and so is the presenter; the result of the
        // request comes back through showConfirm.
        if (rootView != null && TradeSession.isLoggedIn()) {
            presenter.requestConfirm(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StringBuilder sb = new StringBuilder();
        sb.append("当前登录状态：").append(TradeSession.isLoggedIn());
        // The layout is recomputed on every resume from the current session state, so a login or
        // logout done on another screen is reflected here.
        if (isSpecialClient) {
            updateLayoutState(UserManager.getInstance().isLogin(), TradeSession.isLoggedIn());
        } else {
            updateLoginLayout(TradeSession.isLoggedIn());
        }
        refreshLoginPrompt();
        if (rootView != null && TradeSession.isLoggedIn()) {
            presenter.requestConfirm(false);
        }
    }

    /**
     * Draws the not-logged-in prompt. Without a cached phone number of at least 11 characters, it
     * shows only the login text and hides the eye. Otherwise it prefixes the phone number, in full
     * or masked according to phoneVisible. The eye is made visible only for one flag value; for
     * other values it keeps its current visibility.
     */
    private void refreshLoginPrompt() {
        if (AccountCache.loginInfo == null || AccountCache.loginInfo.length <= 0 || AccountCache.loginInfo[0].length() < 11) {
            loginEyeImage.setVisibility(View.GONE);
            clickLoginText.setText("点击登录");
        } else {
            if (AppConfig.getFlag() == 8661) {
                loginEyeImage.setVisibility(View.VISIBLE);
            }
            String userbusinphone = AccountCache.loginInfo[0];
            if (phoneVisible) {
                loginEyeImage.setImageResource(R.drawable.myeye_open);
                clickLoginText.setText("手机 " + userbusinphone + "\n点击登录");
            } else {
                loginEyeImage.setImageResource(R.drawable.myeye_close);
                // Masking keeps characters 0 to 2 and 7 to 10, so 12345678901 becomes 123****8901;
                // the length check above ensures both substrings are in range.
                clickLoginText.setText("手机 " + userbusinphone.substring(0, 3) + "****" + userbusinphone.substring(7, 11) + "\n点击登录");
            }
        }
    }

    @Override
    public final void showConfirm(Bean11104_12132 bean, boolean isModifyPwd) {
        if (bean != null) {
            int count = bean.getCapitalList().size();
            if (count > 0) {
                // Use the first capital entry whose 1415 field is "1", otherwise the first entry
                int index = 0;
                for (int i = 0; i < count; i++) {
                    String str1415 = bean.getCapitalList().get(i).getStr1415();
                    if (str1415 != null && str1415.equals("1")) {
                        index = i;
                        break;
                    }
                }
                // All four amounts are read from the same row of the data holder, at the selected
                // index; each is passed through normalize and then formatAmount before it is
                // cached.
                dataHolder = bean.getDataHolder();
                String rawTotal = Functions.normalize(dataHolder.getString(index, "1087"));
                allCapitalText = rawTotal;
                allCapitalText = Functions.formatAmount(rawTotal);
                String rawStock = Functions.normalize(dataHolder.getString(index, "1065"));
                stockAssetText = rawStock;
                stockAssetText = Functions.formatAmount(rawStock);
                String rawFund = Functions.normalize(dataHolder.getString(index, "1266"));
                fundAssetText = rawFund;
                fundAssetText = Functions.formatAmount(rawFund);
                String rawManageMoney = Functions.normalize(dataHolder.getString(index, "3199"));
                manageMoneyText = rawManageMoney;
                manageMoneyText = Functions.formatAmount(rawManageMoney);
                // The redraw follows the current capital eye state, so new amounts arrive already
                // masked if the user has hidden them.
                refreshCapitalDisplay();
            }
        }
    }

    @Override
    public final void showConfirmResult(Bean12764 result) {
    }

    /**
     * Builds one row map per title, holding the image resource id under image and the title under
     * text. The row count follows titles.length, and any index the typed array cannot resolve gets
     * the gupiaokaihu drawable instead. For titles A and B with images x and y, the result is
     * [{image:x, text:A}, {image:y, text:B}].
     */
    private static List<Map<String, Object>> buildGridData(TypedArray imageAry, String[] titles) {
        List<Map<String, Object>> data = new ArrayList<>();
        List<Object> srcList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            srcList.add(Integer.valueOf(imageAry.getResourceId(i, R.drawable.gupiaokaihu)));
        }
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", srcList.toArray()[i]);
            map.put("text", titles[i]);
            data.add(map);
        }
        return data;
    }

    /**
     * Routes a tap on either grid by reading the title text from the tapped cell and comparing it
     * with the item string resources; a title that matches none of them does nothing. Because
     * routing depends on the title text, changing an item string or a grid title array changes
     * which action runs.
     */
    final class GridItemClickListener implements AdapterView.OnItemClickListener {
        GridItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The casts assume each cell's root is a LinearLayout that contains a TextView with id
            // text, as in gridview_item_layout.
            String title = ((TextView) ((LinearLayout) view).findViewById(R.id.text)).getText().toString();
            if (title.equals(MyFragment.this.getString(R.string.item_gupiaokaihu))) {
                StockNavigator.openScreen(MyFragment.this.getActivity(), null, 5000);
            } else if (title.equals(MyFragment.this.getString(R.string.item_zhangting))) {
                // The target depends on the flag value: two values open the trade screen the same
                // way, one opens screen 5025, one opens 5003 with a fixed address, and all other
                // values open 5003 without extras.
                if (AppConfig.getFlag() == 8610) {
                    TradeSession.openTrade(MyFragment.this.getActivity(), 1, null, 33);
                } else if (AppConfig.getFlag() == 8661) {
                    Bundle bundle = new Bundle();
                    StockNavigator.openScreen(MyFragment.this.getActivity(), bundle, 5025);
                } else if (AppConfig.getFlag() == 8660) {
                    TradeSession.openTrade(MyFragment.this.getActivity(), 1, null, 33);
                } else if (AppConfig.getFlag() == 8642) {
                    Bundle accountBundle = new Bundle();
                    accountBundle.putString("url", "https://account.broker.example/m/ygt/index.html");
                    StockNavigator.openScreen(MyFragment.this.getActivity(), accountBundle, 5003);
                } else {
                    StockNavigator.openScreen(MyFragment.this.getActivity(), null, 5003);
                }
            } else if (title.equals(MyFragment.this.getString(R.string.item_recommend))) {
                // Opens the share menu; its entries are then handled in onClick.
                popupMenu.show();
            } else if (title.equals(MyFragment.this.getString(R.string.item_saoyisao))) {
                StockNavigator.openWebPage(MyFragment.this.getActivity(), MyFragment.shareUrl, "");
            } else if (title.equals(MyFragment.this.getString(R.string.item_sales))) {
                // For two flag values, the outlets web page opens directly. For every other value,
                // location permission is requested first: page 5002 opens from onGranted, and a
                // denial builds the rationale dialog instead.
                if (!(AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635)) {
                    // The requester is stored in permissionHelper, which the onDenied callback
                    // reads back to build the rationale dialog.
                    permissionHelper = new PermissionRequester(MyFragment.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionRequester.PermissionCallback() {
                        @Override
                        public final void onGranted(boolean allGranted, int requestCode) {
                            MyFragment.this.startActivity(PageRouter.resolveIntent(new PageRequest(MyFragment.this.getActivity(), 5002)));
                        }

                        @Override
                        public final void onDenied(List<String> list) {
                            permissionHelper.buildRationaleDialog(list, true);
                        }
                    });
                    permissionHelper.requestPermissions();
                    return;
                }
                StockNavigator.openWebPage(MyFragment.this.getActivity(), MyFragment.this.getResources().getString(R.string.BusinessOutletsUrl), title);
            } else if (title.equals(MyFragment.this.getString(R.string.item_myfeedback))) {
                String url = DispatchManager.getInstance().feedbackUrl;
                // For this flag value a fixed feedback address replaces the dispatched one; if the
                // resulting address is empty, a not-configured message is shown instead of a page.
                if (AppConfig.getFlag() == 8646) {
                    url = "http://203.0.113.10/wechat/wap/broker/MSGCenter/UserAddResInfoPage?CDZQSPECIAL=272&CDZQNEWWEBWINDOW=1";
                }
                if (!TextUtils.isEmpty(url)) {
                    StockNavigator.openWebPage(MyFragment.this.getActivity(), url, "");
                    return;
                }
                MyFragment.this.showMessage("功能暂未配置");
            } else if (title.equals(MyFragment.this.getString(R.string.item_systemset))) {
                // Records a statistics count before opening the system settings screen.
                Functions.statisticsCount("", 1172);
                Intent intent = new Intent(MyFragment.this.getActivity(), SystemSetingScreen.class);
                MyFragment.this.startActivity(intent);
            } else if (title.equals(MyFragment.this.getString(R.string.item_customerservice))) {
                StockNavigator.openWebPage(MyFragment.this.getActivity(), MyFragment.this.getString(R.string.OnlineServiceUrl), title);
            } else if (title.equals(MyFragment.this.getString(R.string.item_calculator))) {
                StockNavigator.openWebPage(MyFragment.this.getActivity(), MyFragment.this.getString(R.string.OnlineCalculatorUrl), title);
            } else if (title.equals(MyFragment.this.getString(R.string.item_commonproblem))) {
                StockNavigator.openWebPage(MyFragment.this.getActivity(), MyFragment.this.getString(R.string.CommonProblemUrl), title);
            } else if (title.equals(MyFragment.this.getString(R.string.item_financial_mall))) {
                String mallUrl;
                // For this flag value, a logged-in user goes straight to the mall page through
                // PageRouter. Otherwise the mall address is saved in TradeSession.pendingUrl and a
                // goto bundle is placed on MallManager before the login screen opens.
                if (AppConfig.getFlag() == 8661) {
                    if (TradeSession.isLoggedIn()) {
                        Bundle navBundle = new Bundle();
                        navBundle.putString("url", TradeSession.financialMallUrl);
                        Intent mallIntent = PageRouter.resolveIntent(new PageRequest(MyFragment.this.getActivity(), navBundle, 0, 5001));
                        MyFragment.this.getActivity().startActivity(mallIntent);
                        return;
                    }
                    TradeSession.pendingUrl = TradeSession.financialMallUrl;
                    Bundle gotoBundle = new Bundle();
                    gotoBundle.putString("gotoFlag", "bussiness_mall_for_guoyuan");
                    MallManager.getInstance().navBundle = gotoBundle;
                    TradeSession.openLogin(MyFragment.this.getActivity());
                } else if (AppConfig.getFlag() == 8642) {
                    Bundle mallBundle = new Bundle();
                    String baseUrl = "https://mall.broker.example/thinkive/mall/m/index.html?channel=dzh";
                    // The join character depends on whether the base address already contains a
                    // query; here it does, so the session token is appended as the value parameter
                    // after an ampersand.
                    if (baseUrl.contains("?")) {
                        mallUrl = baseUrl + "&value=" + TradeSession.getSessionToken();
                    } else {
                        mallUrl = baseUrl + "?value=" + TradeSession.getSessionToken();
                    }
                    mallBundle.putString("url", mallUrl);
                    StockNavigator.openScreen(MyFragment.this.getActivity(), mallBundle, 5001);
                }
            } else if (title.equals(MyFragment.this.getString(R.string.item_customer_bill))) {
                Bundle billBundle = new Bundle();
                // When logged in, the bill page opens through PageRouter with request code 5016.
                // When not logged in, the bill address and a goto flag are stored before the login
                // screen opens, as with the mall.
                if (TradeSession.isLoggedIn()) {
                    billBundle.putString("url", "https://mall.broker.example/lcsm/bill/index");
                    MyFragment.this.startActivity(PageRouter.resolveIntent(new PageRequest(MyFragment.this.getActivity(), billBundle, 0, 5016)));
                    return;
                }
                billBundle.putString("gotoFlag", "customer_check");
                TradeSession.pendingUrl = "https://mall.broker.example/lcsm/bill/index";
                MallManager.getInstance().navBundle = billBundle;
                TradeSession.openLogin(MyFragment.this.getActivity());
            }
        }
    }
}
