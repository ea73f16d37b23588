package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.adapter.TradeCategoryAdapter;
import com.android.dazhihui.ui.delegate.adapter.TradeMenuAdapter;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.blockTrade.BlockTradeActivity;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessTabActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockPresenter;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockResultListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockTask;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockLauncher;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSharedState;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeStockQuery;
import com.android.dazhihui.ui.delegate.screen.trade.contract.ConfirmContract;
import com.android.dazhihui.ui.delegate.screen.trade.request.ConfirmPresenterImpl;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HttpsClient;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.RequestParamUtil;
import com.android.dazhihui.util.TradeDialogController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeMenuGpNew extends DelegateBaseFragment<ConfirmContract.ConfirmPresenter>
        implements IdleMonitor.TimeoutListener, NewStockResultListener, ConfirmContract.ConfirmView {

    private NewStockTask newStockTask = null;
    private LinearLayout.LayoutParams[] menuLayoutParams;
    private NoScrollListView[] menuListViews;
    private String[][] menuItemArrays;
    private String[] functionNames;
    private NoScrollListView functionListView;
    private TradeDialogController dialogController;
    private LinearLayout listContainer;
    private TradeCategoryAdapter categoryAdapter;
    private LinearLayout.LayoutParams listLayoutParams;
    private BaseDialog tipDialog;
    private View rootView;
    private LayoutInflater layoutInflater;
    public static String blockTradeFlag;
    private CapitalView capitalView;
    private AccountLayout accountLayout;
    private TextView xgsgMsgView;
    private TextView xgsgPayView;
    private SelfPopwindow normalPopup;
    private LinearLayout loginLayout;
    private RecyclerView menuRecyclerView;
    TradeMenuAdapter menuAdapter;
    private LinearLayout remindLayout;
    private ImageView closeButton;
    private Button exitButton;
    private TextView[] popupValuesA;
    private int capitalIndex;
    private String[] fundCodes;
    private TradeResult capitalResult;
    private int fundCount;
    private String[] fundNames;
    MenuWeakHandler menuHandler;
    private ParamRequest kzzsgRequest;
    private SelfPopwindow largePopup;
    private TextView[] popupValuesB;
    private boolean hidden = false;
    private RelativeLayout rootLayout;
    private LinearLayout tipLayout;
    private NestedScrollView scrollView;
    private boolean fundNameMode;
    private boolean justCreated;
    private boolean requestDoneFlag;
    private boolean hasNewStock;
    private boolean hasNewBond;
    private boolean hasThreeTradeStock;
    private CapitalViewLarge capitalViewLarge;

    boolean infoReady;
    final String tag = "TradeMenuGpNew";
    private String lastTradeKey;

    private TradeDialogController.ResultCallback dialogCallback;

    private String gotoFlag;

    private String dynaMenu;

    String logTag;

    public TradeMenuGpNew() {
        fundNameMode = false;
        requestDoneFlag = true;
        hasNewStock = false;
        hasNewBond = false;
        hasThreeTradeStock = false;
        infoReady = false;
        lastTradeKey = "";
        dialogCallback = new TradeDialogController.ResultCallback() {
            @Override
            public final void onFinished() {
                if (!TradeSession.isLoggedIn() || hidden) {
                    return;
                }
                TradeDialogController.savedIndex++;
                dialogController.showPendingMessage(getActivity(), TradeDialogController.savedIndex, TradeMenuGpNew.this);
                handlePendingGoto();
            }

            @Override
            public final void onFinishedWithMessage(String msg) {
                showConfirmDialog("提示", msg, "确定", null, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        TradeDialogController.savedIndex++;
                        dialogController.showPendingMessage(getActivity(), TradeDialogController.savedIndex, TradeMenuGpNew.this);
                        handlePendingGoto();
                    }
                }, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (!TradeSession.isLoggedIn() || hidden) {
                            return;
                        }
                        TradeDialogController.savedIndex++;
                        dialogController.showPendingMessage(getActivity(), TradeDialogController.savedIndex, TradeMenuGpNew.this);
                        handlePendingGoto();
                    }
                });
            }
        };
        logTag = "TradeMenuGpNew";
        capitalRequest = null;
        newStockInfoRequest = null;
        newStockResultRequest = null;
        winningRequest = null;
        typeCheckRequest = null;
        xwrRequest = null;
        dailyEarningRequest = null;
        appropriatenessRequest = null;
        refreshHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                rootLayout.invalidate();
            }
        };
    }

    static {
        valueComparator = new Comparator<String[]>() {
            @Override
            public final int compare(String[] lhs, String[] rhs) {
                if (lhs == null || lhs.length < 2) {
                    return -1;
                }
                if (rhs == null || rhs.length < 2) {
                    return 1;
                }
                return Double.compare(Double.valueOf(rhs[1]), Double.valueOf(lhs[1]));
            }
        };
    }

    /**
     * Registers the functions of this menu with TradeSession, which opens them by code or by menu
     * name: the code is the function id where one is defined, else the menu name itself.
     */
    static void registerFunctions(android.content.Context context) {
        Resources res = context.getResources();
        String[] tabs = {res.getString(R.string.TradeMenuCommon_Buy), res.getString(R.string.TradeMenuCommon_Sell),
                res.getString(R.string.TradeMenuCommon_Cancel), res.getString(R.string.TradeMenuCommon_Hold),
                res.getString(R.string.TradeMenuCommon_Query)};
        String[] codes = {res.getString(R.string.trade_function_id_80001), res.getString(R.string.trade_function_id_80002),
                res.getString(R.string.trade_function_id_80003), tabs[3], tabs[4]};
        for (int type = 0; type < tabs.length; type++) {
            // TradeCommonStock opens on the tab of its "type" extra: buy, sell, cancel, holdings, query.
            Bundle tab = new Bundle();
            tab.putInt("type", type);
            TradeSession.registerFunction(codes[type], tabs[type], TradeCommonStock.class, tab);
        }
        String newStock = res.getString(R.string.TradeMenuCommon_NewStockBond);
        Bundle newStockExtras = null;
        Class<?> newStockScreen = NewStockTwoMainActivity.class;
        if (AppConfig.getFlag() == 8671) {
            // As NewStockLauncher opens the new-share page for this broker.
            newStockScreen = NewStockFragmentActivity.class;
            newStockExtras = new Bundle();
            newStockExtras.putString("name_Mark", res.getString(R.string.TradeHeaderMenu_NewStock));
            newStockExtras.putInt("mark_type", 4660);
        }
        TradeSession.registerFunction(res.getString(R.string.trade_function_id_80008), newStock, newStockScreen, newStockExtras);
        TradeSession.registerFunction("1102", newStock, newStockScreen, newStockExtras);
        String transfer = res.getString(R.string.TradeMenuCommon_Transfer);
        TradeSession.registerFunction(transfer, transfer, TransferMenuNew.class);
        String repo = res.getString(R.string.TradeMenu_NationalDebtReverseRepurchase), bond = res.getString(R.string.TradeMenu_BondBusiness);
        TradeSession.registerFunction(repo, repo, NationalDebtMain.class);
        TradeSession.registerFunction(bond, bond, BondBusinessTabActivity.class);
        // 80700 / 80016: the three-board before and after the rule change, ThreeTradeMenu and its 北交所 menu (mark_type 52).
        TradeSession.registerFunction(res.getString(R.string.trade_function_id_80700), res.getString(R.string.TradeMenu_ThreeTrade), ThreeTradeMenu.class);
        Bundle bjs = new Bundle();
        bjs.putInt("mark_type", 52);
        TradeSession.registerFunction(res.getString(R.string.trade_function_id_80016), res.getString(R.string.TradeMenu_BjsOtherTrade), ThreeTradeMenu.class, bjs);
        // 31202 / 31203: a fund's 申购 and 赎回, as EntrustLauncher and the fund home's 买入 / 卖出 open them.
        Bundle purchase = new Bundle();
        purchase.putInt("screenId", 1);
        TradeSession.registerFunction("31202", res.getString(R.string.HZ_JJSG), com.android.dazhihui.ui.delegate.screen.fund.FundEntrust.class, purchase);
        Bundle redeem = new Bundle();
        redeem.putInt("id_Mark", AppConfig.isSupportFundNewInterface() ? 12696 : 11906);
        redeem.putString("name_Mark", res.getString(R.string.HZ_JJSH));
        redeem.putInt("mark_type", 3);
        TradeSession.registerFunction("31203", res.getString(R.string.HZ_JJSH), com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity.class, redeem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerFunctions(getActivity());
        rootView = inflater.inflate(R.layout.trade_menu_main_gp_test, container, false);
        accountLayout = (AccountLayout) rootView.findViewById(R.id.layAccountView);
        capitalView = (CapitalView) rootView.findViewById(R.id.capitalView);
        capitalViewLarge = (CapitalViewLarge) rootView.findViewById(R.id.capitalViewLarge);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.layLogin);
        menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.trade_menu_recyclerview);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_listview);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
        xgsgMsgView = (TextView) rootView.findViewById(R.id.xgsgMsg);
        xgsgPayView = (TextView) rootView.findViewById(R.id.xgsgPay);
        remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
        closeButton = (ImageView) rootView.findViewById(R.id.close);
        exitButton = (Button) rootView.findViewById(R.id.btnExit);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll);
        updateLoginState();
        View btnLogin = rootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new TradeMenuLoginClickListener(this));
        capitalView.setMode(0);
        capitalViewLarge.setMode(0);
        accountLayout.setMode(0);
        accountLayout.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
        screenCallback = AppConfig2.getInstance().screenMode;
        presenter = new ConfirmPresenterImpl();
        presenter.attachView(this);
        if (AppConfig.getFlag() == 8660) {
            fundNameMode = true;
        }
        dialogController = new TradeDialogController(dialogCallback);
        IdleMonitor.getInstance(getActivity()).timeoutListener = this;
        layoutInflater = LayoutInflater.from(getActivity());
        String[] menuIds = loadCommonMenuIds();
        if (AppConfig.isSupportNewTradeFlag()) {
            menuAdapter = new TradeMenuAdapter(getActivity(), menuIds);
            menuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            menuAdapter = new TradeMenuAdapter(getActivity(), menuIds, 0);
            menuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        }
        if (AppConfig.getFlag() == 8606) {
            menuAdapter.textSize = 16;
        }
        menuRecyclerView.setAdapter(menuAdapter);
        menuAdapter.itemClickListener = new TradeMenuItemClickListener(this);
        if (AppConfig.isSupportNewTradeFlag()) {
            buildCategoryList();
        } else {
            String[] menuGroupIds = getResources().getStringArray(R.array.TradeMenuMainIds);
            int groupCount = menuGroupIds.length;
            menuListViews = new NoScrollListView[groupCount];
            menuItemArrays = new String[groupCount][];
            menuAdapters = new TradeMenuGpNew.MenuItemAdapter[groupCount];
            menuLayoutParams = new LinearLayout.LayoutParams[groupCount];
            for (int i = 0; i < groupCount; i++) {
                int arrayResId = getResources().getIdentifier(menuGroupIds[i], "array", getActivity().getPackageName());
                menuItemArrays[i] = getResources().getStringArray(arrayResId);
                menuAdapters[i] = new TradeMenuGpNew.MenuItemAdapter();
                menuAdapters[i].menuNames = menuItemArrays[i];
                menuListViews[i] = new NoScrollListView(getActivity());
                menuListViews[i].setAdapter(menuAdapters[i]);
                menuListViews[i].setBackgroundColor(Color.WHITE);
                menuListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
                menuListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
                menuListViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
                menuLayoutParams[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    menuLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
                }
                listContainer.addView(menuListViews[i], menuLayoutParams[i]);
            }
        }
        menuHandler = new TradeMenuGpNew.MenuWeakHandler(this);
        bindListeners();
        resetState();
        if (fundNameMode) {
            String[][] dict = DictionaryLoader.loadDictionary("11105");
            fundNames = dict[0];
            fundCodes = dict[1];
            if (fundNames == null || fundCodes == null) {
                fundNames = new String[]{""};
                fundCodes = new String[]{""};
            }
        }
        updateAccountView();
        if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
            requestCapital(false);
            justCreated = true;
        }
        return rootView;
    }

    private void handlePendingGoto() {
        if (!TextUtils.isEmpty(gotoFlag)
                && !TradeSession.gotoHandled
                && (TradeDialogController.savedIndex > TradeDialogController.savedType || !dialogController.processing)) {
            TradeSession.openPage(getActivity(), gotoFlag, dynaMenu);
            gotoFlag = null;
            dynaMenu = "";
            TradeSession.gotoHandled = true;
        }
    }

    public final void resetState() {
        if (screenCallback == ScreenMode.NORMAL) {
            capitalView.clearValues();
        } else {
            capitalViewLarge.clearValues();
        }
        normalPopup = null;
        OtcSharedState.sharedText = null;
        remindLayout.setVisibility(View.GONE);
        xgsgPayView.setText("");
        TradeMenuGpNew.blockTradeFlag = null;
    }

    @Override
    public final void startRequests() {
        if (AppConfig.isUnifiedLogin()) {
            if (getParentFragment() != null) {
                ((DelegateMainFragment) getParentFragment()).refreshHeader();
            }
        }
        updateAccountView();
        if (screenCallback == ScreenMode.NORMAL) {
            if (capitalView != null) {
                capitalView.setVisibility(View.GONE);
            }
        } else {
            if (capitalViewLarge != null) {
                capitalViewLarge.setVisibility(View.GONE);
            }
        }
        if (loginLayout != null) {
            loginLayout.setVisibility(View.VISIBLE);
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public final void onTimeout() {
        if (dialogController != null) {
            dialogController.dismissDialog();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (securityDialog != null) {
            securityDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isUnifiedLogin()) {
            if (getParentFragment() != null) {
                ((DelegateMainFragment) getParentFragment()).refreshHeader();
            }
        }
        if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
            if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                if (AppConfig.isUnifiedLogin()) {
                    if (getParentFragment() != null) {
                        DelegateMainFragment parent = (DelegateMainFragment) getParentFragment();
                        if (parent.reloginDialog != null && parent.reloginDialog.isShowing()) {
                            parent.reloginDialog.cancel();
                        }
                        DelegateMainFragment parent2 = (DelegateMainFragment) getParentFragment();
                        if (parent2.header != null && parent2.header.getCheckedTab() != 0) {
                            parent2.header.selectTab(0, -1);
                        }
                    }
                }
                loginLayout.setVisibility(View.GONE);
                if (screenCallback == ScreenMode.NORMAL) {
                    capitalView.setVisibility(View.VISIBLE);
                    capitalViewLarge.setVisibility(View.GONE);
                } else {
                    capitalView.setVisibility(View.GONE);
                    capitalViewLarge.setVisibility(View.VISIBLE);
                }
            }
            if (!isHidden() && !hidden && !justCreated) {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    infoReady = false;
                    updateAccountView();
                    loginLayout.setVisibility(View.GONE);
                    requestCapital(false);
                }
            }
            if (TradeLogin.isOnlineTimeSet) {
                if (!isHidden() && !hidden && TradeSession.accountType == 0) {
                    TradeLogin.isOnlineTimeSet = false;
                    if (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8638) {
                        securityDialog = new BaseDialog();
                        StringBuffer msg = new StringBuffer();
                        msg.append("预留信息：" + Security.infoMessage + "\n");
                        msg.append("上次登录IP：" + Security.ipAddress + "\n");
                        if (AppConfig.getFlag() == 8638) {
                            msg.append("上次登录时间：" + Security.loginTime + "\n");
                        } else {
                            msg.append("上次登录MAC：" + Security.macAddress + "\n");
                        }
                        securityDialog.setTitle("安全信息");
                        securityDialog.content = msg.toString();
                        if (AppConfig.getFlag() == 8654) {
                            securityDialog.setConfirmButton("确定", null);
                            securityDialog.showIfAttached(getActivity());
                        } else {
                            PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
                            if (prefs.getBoolean("YLXX", true)) {
                                if (!TextUtils.isEmpty(Security.infoMessage) || AppConfig.getFlag() == 8638) {
                                    securityDialog.setConfirmButton("不再提醒", new TradeMenuSecurityTipOffListener(this, prefs));
                                    securityDialog.setCancelButton("确定", null);
                                    securityDialog.showIfAttached(getActivity());
                                }
                            }
                        }
                    }
                }
            }
            justCreated = false;
            if (TradeSession.accountType == 0) {
                if (AppConfig.needLoginInfoQuery() && !infoReady) {
                    TradeResult r = TradeSession.createRequest("22036").put("1026", 0);
                    Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
                    loginInfoRequest = new TradeRequest2(packets);
                    loginInfoRequest.setListener(this);
                    sendRequest(loginInfoRequest);
                } else {
                    processLoginQueue();
                }
            }
            if (!TradeSession.gotoHandled) {
                Intent intent = getActivity().getIntent();
                Bundle data = intent.getExtras();
                if (data != null) {
                    gotoFlag = data.getString("gotoFlag");
                    dynaMenu = data.getString("DynaMenu");
                }
            }
            handlePendingGoto();
            if (AppConfig.getFlag() == 8617 && AuthenticationPass.currentState != AuthenticationPass.STATE_NORMAL) {
                tipDialog = new BaseDialog();
                tipDialog.content = " 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ";
                tipDialog.setTitle("信息提示");
                tipDialog.setCancelable(false);
                tipDialog.setConfirmButton("确定", new TradeMenuForceUpdateListener(this));
                tipDialog.showIfAttached(getActivity());
            }
            return;
        }
    }

    // Shows the queued login notices one after another.
    private void processLoginQueue() {
        if (TradeLoginInfoScreen.hasAccountRecords() || !TextUtils.isEmpty(TradeLoginInfoScreen.accountTip)) {
            if (!dialogController.processing && !hidden) {
                if (!TradeSession.isLoggedIn() || TradeDialogController.savedIndex != -1) {
                    if (TradeDialogController.savedIndex < TradeDialogController.savedType) {
                        String rawRisk = TradeLoginInfoScreen.accountRecords[TradeDialogController.savedIndex][1];
                        String escapedSep = "\\" + "\u0002";
                        String[] riskParts = TradeLoginInfoScreen.accountRecords[TradeDialogController.savedIndex][0].split(escapedSep, -1);
                        if (!rawRisk.equals("2") || !TradeLoginInfoScreen.hasSignedAgreement) {
                            if (rawRisk.equals("8")) {
                                if (riskParts.length > 2 && riskParts[2].trim().equals("1")) {
                                    TradeSession.clearSession();
                                    AccountLoginManager.getInstance().reset();
                                    TradeSession.backToLogin(getActivity());
                                    return;
                                }
                            }
                            if (TradeDialogController.browserOpened) {
                                TradeDialogController.browserOpened = false;
                            } else {
                                TradeDialogController.savedIndex++;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    TradeDialogController.savedType = TradeLoginInfoScreen.accountRecords.length;
                    TradeDialogController.savedIndex = 0;
                }
                dialogController.showPendingMessage(getActivity(), TradeDialogController.savedIndex, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 17) {
            refreshMenuAdapter();
            return;
        }
        if (resultCode == 18) {
            reloadCategories();
            return;
        }
        if (resultCode == 2) {
            dialogController.startSignFlow();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (normalPopup != null) {
            if (normalPopup.isShowing()) {
                normalPopup.dismiss();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    private void showFundPopup(TradeResult result, boolean showPopup) {
        if (result == null || result.getRowCount() == 0) {
            if (showPopup) {
                showMessage("数据异常，请稍候再试...");
            }
            return;
        }
        if (normalPopup == null) {
            String[][] dict = DictionaryLoader.loadDictionary("11105");
            fundNames = dict[0];
            fundCodes = dict[1];
            fundCount = fundCodes.length;
            LinearLayout popupView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) popupView.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[fundCount];
            TextView[] keyViews = new TextView[fundCount];
            popupValuesA = new TextView[fundCount];
            for (int i = 0; i < fundCount; i++) {
                if (AppConfig.getFlag() != 8678 || !fundCodes[i].equals("1415")) {
                    rows[i] = new TableRow(getActivity());
                    rows[i].setGravity(Gravity.CENTER);
                    keyViews[i] = new TextView(getActivity());
                    keyViews[i].setTextColor(getResources().getColor(R.color.black));
                    keyViews[i].setGravity(Gravity.LEFT);
                    keyViews[i].setPadding(10, 5, 10, 5);
                    rows[i].addView(keyViews[i]);
                    keyViews[i].setText(fundNames[i]);
                    popupValuesA[i] = new TextView(getActivity());
                    popupValuesA[i].setTextColor(getResources().getColor(R.color.black));
                    popupValuesA[i].setGravity(Gravity.LEFT);
                    popupValuesA[i].setPadding(70, 5, 10, 5);
                    rows[i].addView(popupValuesA[i]);
                    popupValuesA[i].setText("--");
                    table.addView(rows[i]);
                }
            }
            normalPopup = new SelfPopwindow(getActivity());
            normalPopup.setContentView(popupView);
            normalPopup.setTitle("资金详情");
        }
        for (int i = 0; i < fundCount; i++) {
            if (AppConfig.getFlag() != 8678 || !fundCodes[i].equals("1415")) {
                String value = result.getString(capitalIndex, fundCodes[i]);
                value = Functions.nonNull(value);
                if (fundCodes[i].equals("1028")) {
                    value = TradeSession.formatAmount(value);
                }
                if (fundCodes[i].equals("1064") || fundCodes[i].equals("2223") || fundCodes[i].equals("6099")) {
                    setProfitColor(value, popupValuesA[i]);
                }
                if (value.equals("")) {
                    value = "--";
                }
                popupValuesA[i].setText(value);
            }
        }
        if (showPopup) {
            normalPopup.show(rootView);
        }
    }

    private void showFundPopupLarge(TradeResult result, boolean showPopup) {
        if (result == null || result.getRowCount() == 0) {
            if (showPopup) {
                showMessage("数据异常，请稍候再试...");
            }
            return;
        }
        if (largePopup == null) {
            String[][] dict = DictionaryLoader.loadDictionary("11105");
            fundNames = dict[0];
            fundCodes = dict[1];
            fundCount = fundCodes.length;
            LinearLayout popupView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) popupView.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[fundCount];
            TextView[] keyViews = new TextView[fundCount];
            popupValuesB = new TextView[fundCount];
            for (int i = 0; i < fundCount; i++) {
                if (AppConfig.getFlag() != 8678 || !fundCodes[i].equals("1415")) {
                    rows[i] = new TableRow(getActivity());
                    rows[i].setGravity(Gravity.CENTER);
                    keyViews[i] = new TextView(getActivity());
                    keyViews[i].setTextSize(16);
                    keyViews[i].setTextColor(getResources().getColor(R.color.black));
                    keyViews[i].setGravity(Gravity.LEFT);
                    keyViews[i].setPadding(10, 5, 10, 5);
                    rows[i].addView(keyViews[i]);
                    keyViews[i].setText(fundNames[i]);
                    popupValuesB[i] = new TextView(getActivity());
                    popupValuesB[i].setTextSize(16);
                    popupValuesB[i].setTextColor(getResources().getColor(R.color.black));
                    popupValuesB[i].setGravity(Gravity.LEFT);
                    popupValuesB[i].setPadding(70, 5, 10, 5);
                    rows[i].addView(popupValuesB[i]);
                    popupValuesB[i].setText("--");
                    table.addView(rows[i]);
                }
            }
            largePopup = new SelfPopwindow(getActivity());
            largePopup.setContentView(popupView);
            largePopup.setTitle("资金详情");
            largePopup.useLargeText();
        }
        for (int i = 0; i < fundCount; i++) {
            if (AppConfig.getFlag() != 8678 || !fundCodes[i].equals("1415")) {
                String value = result.getString(capitalIndex, fundCodes[i]);
                value = Functions.nonNull(value);
                if (fundCodes[i].equals("1028")) {
                    value = TradeSession.formatAmount(value);
                }
                if (fundCodes[i].equals("1064") || fundCodes[i].equals("2223") || fundCodes[i].equals("6099")) {
                    setProfitColor(value, popupValuesB[i]);
                }
                if (value.equals("")) {
                    value = "--";
                }
                popupValuesB[i].setText(value);
            }
        }
        if (showPopup) {
            largePopup.show(rootView);
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        updateLoginState();
        updateAccountView();
        if (AppConfig.isUnifiedLogin()) {
            if (getParentFragment() != null) {
                ((DelegateMainFragment) getParentFragment()).refreshHeader();
            }
        }
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (rootView != null && TradeSession.accountType == 0) {
            if (!lastTradeKey.equals(TradeConstants.currentAccount)) {
                lastTradeKey = TradeConstants.currentAccount;
                resetState();
            }
            if (AppConfig.getFlag() == 8635 && TextUtils.isEmpty(TradeSession.riskLevel)) {
                requestAppropriateness(false);
            }
            requestCapital(false);
        }
    }

    private void updateLoginState() {
        if (loginLayout == null) {
            return;
        }
        if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
            loginLayout.setVisibility(View.GONE);
            if (screenCallback == ScreenMode.NORMAL) {
                capitalView.setVisibility(View.VISIBLE);
                capitalViewLarge.setVisibility(View.GONE);
            } else {
                capitalView.setVisibility(View.GONE);
                capitalViewLarge.setVisibility(View.VISIBLE);
            }
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            capitalView.setVisibility(View.GONE);
            capitalViewLarge.setVisibility(View.GONE);
            capitalView.setTipVisible(false);
        }
    }

    private void notifyMenuAdapters() {
        if (!AppConfig.isSupportNewTradeFlag()) {
            for (int i = 0; i < menuAdapters.length; i++) {
                menuAdapters[i].notifyDataSetChanged();
            }
        }
    }

    void refreshMenuAdapter() {
        if (AppConfig.isSupportNewTradeFlag()) {
            menuAdapter.functionIds = loadCommonMenuIds();
            menuAdapter.showNewStockMark = hasNewStock || hasNewBond;
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void reloadCategories() {
        if (AppConfig.isSupportNewTradeFlag()) {
            buildCategoryList();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void buildCategoryList() {
        String[] functions = getResources().getStringArray(R.array.TradeMenuMainFunctions);
        String[] merged;
        if (AppConfig.isSupportNewTradeFlag()) {
            if (AccountCache.tradeMainFunctions == null) {
                merged = functions;
                AccountCache.tradeMainFunctions = getResources().getStringArray(R.array.TradeMenuMainFunctions);
                AccountCache.getInstance().save(64);
            } else {
                boolean found = false;
                merged = AccountCache.tradeMainFunctions;
                for (int i = 0; i < merged.length; i++) {
                    if (merged[i].equals(getResources().getString(R.string.trade_function_id_12))) {
                        found = true;
                    }
                }
                if (!found) {
                    String[] previous = merged.clone();
                    merged = new String[previous.length + 1];
                    merged[merged.length - 1] = getResources().getString(R.string.trade_function_id_12);
                    for (int k = 0; k < previous.length; k++) {
                        merged[k] = previous[k];
                    }
                }
            }
            functions = merged;
        }
        functionNames = functions;
        ArrayList<TradeFunctionCategory> categories = new ArrayList<TradeFunctionCategory>();
        for (int i = 0; i < functionNames.length; i++) {
            TradeFunctionCategory category = new TradeFunctionCategory(functionNames[i]);
            if (functionNames[i].equals(getResources().getString(R.string.trade_function_id_80008)) && hasNewBond && hasNewStock) {
                category.setPonitTip(getResources().getString(R.string.newstock_newbond_today));
            } else if (functionNames[i].equals(getResources().getString(R.string.trade_function_id_80008)) && hasNewStock) {
                category.setPonitTip(getResources().getString(R.string.newstock_today));
            } else if (functionNames[i].equals(getResources().getString(R.string.trade_function_id_80008)) && hasNewBond) {
                category.setPonitTip(getResources().getString(R.string.newbond_today));
            } else if (functionNames[i].equals(getResources().getString(R.string.trade_function_id_80016)) && hasThreeTradeStock && AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
                category.setPonitTip(getResources().getString(R.string.newstock_today));
            } else if (functionNames[i].equals(getResources().getString(R.string.trade_function_id_80700)) && hasThreeTradeStock && !AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
                category.setPonitTip(getResources().getString(R.string.newstock_today));
            }
            categories.add(category);
        }
        if (functionListView != null && categoryAdapter != null) {
            categoryAdapter.categories = categories;
            categoryAdapter.notifyDataSetChanged();
        } else {
            functionListView = new NoScrollListView(getActivity());
            rootView.findViewById(R.id.line1).setVisibility(View.GONE);
            categoryAdapter = new TradeCategoryAdapter(getActivity(), categories);
            categoryAdapter.useLargeLayout = false;
            categoryAdapter.selectListener = new TradeCategoryAdapter.CategorySelectListener() {
                @Override
                public final void onCategorySelected(String name) {
                    if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                        openCategoryFunction(name);
                    } else {
                        TradeSession.handleNotLogin(0);
                    }
                }
            };
            functionListView.setAdapter(categoryAdapter);
            functionListView.setBackgroundColor(Color.WHITE);
            functionListView.setDivider(null);
            listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listContainer.addView(functionListView, listLayoutParams);
        }
    }

    private String[] loadCommonMenuIds() {
        String[] menuIds = getResources().getStringArray(R.array.TradeMenuCommon);
        if (AppConfig.isSupportNewTradeFlag()) {
            String[] current;
            String[] merged;
            if (AccountCache.tradeCommonFunctions == null) {
                current = getResources().getStringArray(R.array.TradeMenuCommonNew);
                AccountCache.tradeCommonFunctions = current;
                AccountCache.getInstance().save(63);
                merged = current;
            } else {
                boolean found = false;
                current = AccountCache.tradeCommonFunctions;
                for (int i = 0; i < current.length; i++) {
                    if (current[i].equals(getResources().getString(R.string.trade_function_id_11))) {
                        found = true;
                    }
                }
                if (found) {
                    merged = current;
                } else {
                    String[] previous = current.clone();
                    merged = new String[previous.length + 1];
                    merged[merged.length - 1] = getResources().getString(R.string.trade_function_id_11);
                    for (int k = 0; k < previous.length; k++) {
                        merged[k] = previous[k];
                    }
                }
            }
            return merged;
        }
        return menuIds;
    }

    private void updateAccountView() {
        if (accountLayout == null) {
            return;
        }
        if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
            accountLayout.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            accountLayout.post(new Runnable() { @Override public final void run() { accountLayout.setTranslationY(-accountLayout.getHeight()); } });
            if (AppConfig.isUnifiedLogin()) {
                accountLayout.setData(TradeSession.accountType);
            } else {
                accountLayout.setData(-1);
            }
            if (screenCallback == ScreenMode.NORMAL) {
                capitalView.setTipVisible(false);
            }
        } else {
            exitButton.setVisibility(View.GONE);
            accountLayout.setTranslationY(-accountLayout.getHeight());
            accountLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        capitalView.setCapitalViewClickListener(new CapitalView.OnCapitalViewClickListener() {
            @Override
            public final void onCapitalViewClick(int id) {
                if (AppConfig.needLoginInfoQuery() && !infoReady) {
                    return;
                }
                if (id == R.id.imgYzzz) {
                    ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                    return;
                }
                if (id == R.id.tvDetail) {
                    requestCapital(true);
                }
            }
        });
        capitalViewLarge.setCapitalViewClickListener(new CapitalViewLarge.OnCapitalViewLargeClickListener() {
            @Override
            public final void onCapitalViewClick(final int id) {
                if (AppConfig.needLoginInfoQuery() && !infoReady) {
                    return;
                }
                if (id == R.id.imgYzzz) {
                    ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                    return;
                }
                if (id == R.id.tv_Zjxq) {
                    requestCapital(true);
                }
            }
        });
        TradeMenuGpNew.MenuButtonClickListener buttonClickListener = new TradeMenuGpNew.MenuButtonClickListener();
        closeButton.setOnClickListener(buttonClickListener);
        TradeMenuGpNew.MenuItemClickListener itemClickListener = new TradeMenuGpNew.MenuItemClickListener();
        if (AppConfig.isSupportNewTradeFlag()) {
            functionListView.setOnItemClickListener(itemClickListener);
        } else {
            for (int i = 0; i < menuListViews.length; i++) {
                menuListViews[i].setOnItemClickListener(itemClickListener);
            }
        }
        xgsgMsgView.setOnClickListener(buttonClickListener);
        xgsgPayView.setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.btn_tty).setOnClickListener(buttonClickListener);
        rootView.findViewById(R.id.ll_more).setOnClickListener(buttonClickListener);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (AppConfig.needLoginInfoQuery() && !infoReady) {
                    return;
                }
                showConfirmDialog();
            }

            private void showConfirmDialog() {
                BaseDialog exitConfirm = new BaseDialog();
                exitConfirm.setTitle("提示");
                if (AppConfig.getFlag() == 8686) {
                    exitConfirm.content = "您确定要退出账户吗？";
                } else {
                    exitConfirm.content = "你确定退出？";
                }
                exitConfirm.setConfirmButton(getString(R.string.confirm), new TradeMenuLogoutListener(TradeMenuGpNew.this));
                exitConfirm.setCancelButton(getString(R.string.cancel), null);
                exitConfirm.showIfAttached(getActivity());
            }
        });
        accountLayout.listener = new AccountLayout.OnProtectChangeListener() {
            @Override
            public final void onProtectChanged(boolean isProtected) {
                if (AppConfig.needLoginInfoQuery() && !infoReady) {
                    return;
                }
                capitalView.setTipVisible(!isProtected);
            }
        };
    }

    public final void requestCapital(boolean showDialog) {
        presenter.requestConfirm(showDialog);
    }

    static final class MenuWeakHandler extends Handler {
        private final WeakReference<TradeMenuGpNew> menuRef;

        public MenuWeakHandler(final TradeMenuGpNew menu) {
            menuRef = new WeakReference<>(menu);
        }

        @Override
        public final void handleMessage(Message msg) {
            final TradeMenuGpNew menu = menuRef.get();
            if (menu != null) {
                switch (msg.what) {
                    case 0: {
                        final String response = (String) msg.obj;
                        if (TextUtils.isEmpty(response)) {
                            break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String errorCode = jsonObject.optString("code", "");
                            if (!errorCode.equals("0")) {
                                menu.showMsg(RequestParamUtil.getErrorMessage(errorCode));
                                break;
                            }
                            JSONObject result = jsonObject.optJSONObject("result");
                            if (result != null) {
                                boolean signed = result.optBoolean("sign");
                                if (signed) {
                                    Map<String, String> paramMap = RequestParamUtil.createBaseParams();
                                    List<Map.Entry<String, String>> paramList = RequestParamUtil.sortEntries(paramMap);
                                    Map<String, String> properties = new HashMap<String, String>();
                                    properties.put("sign", RequestParamUtil.buildSignString(paramList));
                                    HttpsClient.requestHttps("https://203.0.113.61:9443/v1/strategy-def/defs?", paramMap, properties, "GET", new TradeMenuStrategyDefsCallback(menu));
                                    return;
                                }
                                String url = result.optString("link", "");
                                int agreementId = result.optInt("id", 0);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putInt("id_Mark", agreementId);
                                menu.startActivity(StrategyProtocolScreen.class, bundle);
                                break;
                            }
                            break;
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            break;
                        }
                    }
                    case 1: {
                        final String response = (String) msg.obj;
                        if (TextUtils.isEmpty(response)) {
                            break;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String errorCode = jsonObject.optString("code", "");
                            if (!errorCode.equals("0")) {
                                menu.showMsg(RequestParamUtil.getErrorMessage(errorCode));
                                break;
                            }
                            JSONArray strategyList = jsonObject.optJSONArray("result");
                            if (strategyList != null) {
                                int count = strategyList.length();
                                if (count == 1) {
                                    JSONObject first = strategyList.getJSONObject(0);
                                    String name = first.optString("name");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name_Mark", name);
                                    menu.startActivity(NewRobotMain.class, bundle);
                                    break;
                                }
                                ArrayList<StrategyItem> items = new ArrayList<StrategyItem>();
                                for (int i = 0; i < strategyList.length(); i++) {
                                    JSONObject item = strategyList.getJSONObject(i);
                                    StrategyItem strategyItem = new StrategyItem();
                                    strategyItem.name = item.optString("name", "");
                                    strategyItem.depict = item.optString("depict", "");
                                    strategyItem.icon = item.optString("icon", "");
                                    items.add(strategyItem);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("name_Mark", menu.getResources().getString(R.string.Strategy_Trade));
                                bundle.putSerializable("list", items);
                                menu.startActivity(StrategyMenu.class, bundle);
                            }
                            break;
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            break;
                        }
                    }
                    default:
                        break;
                }
            }
        }
    }

    final class MenuItemHolder {
        TextView name;
        TextView badge;
        TextView explain;
        TextView largeName;
    }

    final class MenuItemAdapter extends BaseAdapter {
        public String[] menuNames;

        MenuItemAdapter() {
            super();
        }

        @Override
        public final int getCount() {
            return menuNames.length;
        }

        @Override
        public final Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            TradeMenuGpNew.MenuItemHolder holder = null;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new TradeMenuGpNew.MenuItemHolder();
                holder.name = (TextView) view.findViewById(R.id.tv);
                holder.badge = (TextView) view.findViewById(R.id.tv1);
                holder.explain = (TextView) view.findViewById(R.id.tvExplain);
                holder.largeName = (TextView) view.findViewById(R.id.tv_large);
                view.setTag(holder);
            } else {
                holder = (TradeMenuGpNew.MenuItemHolder) view.getTag();
            }
            if (screenCallback == ScreenMode.LARGE && AppConfig.getFlag() != 8606) {
                holder.name.setVisibility(View.GONE);
                holder.explain.setVisibility(View.GONE);
                holder.largeName.setVisibility(View.VISIBLE);
                holder.largeName.setText(menuNames[position]);
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.explain.setVisibility(View.VISIBLE);
                holder.largeName.setVisibility(View.GONE);
                holder.name.setText(menuNames[position]);
                String description = TradeSession.getItemDescription(getActivity(), menuNames[position]);
                if (TextUtils.isEmpty(description)) {
                    holder.explain.setVisibility(View.GONE);
                } else {
                    holder.explain.setVisibility(View.VISIBLE);
                    holder.explain.setText(description);
                }
            }
            if (menuNames[position].equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
                if (hasNewStock && hasNewBond && TradeSession.hasPendingNotice(getActivity(), 0)) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(getResources().getString(R.string.newstock_newbond_today));
                } else if (hasNewStock) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(getResources().getString(R.string.newstock_today));
                } else if (hasNewBond && TradeSession.hasPendingNotice(getActivity(), 0)) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(getResources().getString(R.string.newbond_today));
                } else {
                    holder.badge.setVisibility(View.GONE);
                }
            } else if ((!menuNames[position].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))
                    && !menuNames[position].equals(getResources().getString(R.string.TradeMenu_ConvertibleBond)))
                    || !hasNewBond) {
                if (menuNames[position].equals(getResources().getString(R.string.TradeMenu_ThreeTrade))
                        && !AppConfig.isSupportNewThreeMarketAfterRuleChange()
                        && AppConfig.isSupportNewThreeBan()
                        && hasThreeTradeStock) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(getResources().getString(R.string.newstock_today));
                } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenu_BJS_NewStock))
                        && hasThreeTradeStock) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(getResources().getString(R.string.newstock_today));
                } else {
                    holder.badge.setVisibility(View.GONE);
                }
            } else {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(getResources().getString(R.string.newbond_today));
            }
            return view;
        }
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!TradeSession.isLoggedIn() || TradeSession.accountType != 0) {
                TradeSession.handleNotLogin(0);
                return;
            }
            TextView nameView = (screenCallback != ScreenMode.NORMAL && AppConfig.getFlag() != 8606)
                    ? (TextView) view.findViewById(R.id.tv_large)
                    : (TextView) view.findViewById(R.id.tv);
            String name = nameView.getText().toString();
            handleMenuSelection(name);
        }
    }

    private void openCategoryFunction(String functionId) {
        if (functionId.equals(getResources().getString(R.string.trade_function_id_12))) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TradeMainListFunctionEditScreen.class);
            startActivityForResult(intent, 18);
            return;
        }
        TradeSession.openFunction((BaseActivity) getActivity(), functionId);
    }

    final void handleMenuSelection(final String name) {
        if (name.equals(getResources().getString(R.string.Strategy_Trade))) {
            Map<String, String> params = RequestParamUtil.createBaseParams();
            params.put("userAcct", AccountLoginManager.getInstance().currentRequest.text3);
            params.put("agreementId", "1");
            List<Map.Entry<String, String>> paramList = RequestParamUtil.sortEntries(params);
            Map<String, String> header = new HashMap<String, String>();
            header.put("sign", RequestParamUtil.buildSignString(paramList));
            HttpsClient.requestHttps("https://203.0.113.61:9443/v1/agreement-def/getTrace?", params, header, "GET", new TradeMenuTraceCallback(TradeMenuGpNew.this));
        } else if (name.equals(getResources().getString(R.string.TradeMenu_NewRobot))) {
            if (newStockTask == null) {
                newStockTask = new NewStockPresenter(TradeMenuGpNew.this, TradeMenuGpNew.this);
            }
            newStockTask.loadData();
        } else {
            if (name.equals(getResources().getString(R.string.TradeMenu_ThreeTrade))) {
                Bundle b = new Bundle();
                b.putBoolean("has_new_stock", hasThreeTradeStock);
                ((BaseActivity) getActivity()).startActivity(ThreeTradeMenu.class, b);
            } else {
                if (name.equals(getResources().getString(R.string.Trade_Margin))) {
                    ((DelegateMainFragment) getParentFragment()).onAccountSelected(1);
                } else if (name.equals(getResources().getString(R.string.TradeMenu_XWR))) {
                    checkConfirm();
                } else {
                    if (name.equals(getResources().getString(R.string.TradeAppropriatenessMenu_FXXXCX))
                            && !AppConfig.hasCustomRiskQuery()) {
                        requestAppropriateness(true);
                        return;
                    }
                    if (name.equals(getResources().getString(R.string.TradeMenu_MarginMenu_Edit))) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TradeMainListFunctionEditScreen.class);
                        startActivityForResult(intent, 18);
                        return;
                    }
                    if (name.equals(getString(R.string.TradeMenu_BlockTrade))) {
                        openBlockTrade();
                    } else {
                        TradeSession.openMenuFunction((BaseActivity) getActivity(), name);
                    }
                }
            }
        }
    }

    final class MenuButtonClickListener implements View.OnClickListener {
        MenuButtonClickListener() {
        }

        @Override
        public final void onClick(View v) {
            if (!TradeSession.isLoggedIn() || TradeSession.accountType != 0) {
                TradeSession.handleNotLogin(0);
                return;
            }
            if (AppConfig.needLoginInfoQuery() && !infoReady) {
                return;
            }
            Bundle data = new Bundle();
            final int id = v.getId();
            Resources res = getResources();

            if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
                ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                return;
            }
            if (id == R.id.btn_tty) {
                requestDailyEarning();
                return;
            }
            if (id == R.id.img_refresh) {
                requestCapital(false);
                return;
            }
            if (id == R.id.ll_more) {
                data.putInt("type", 0);
                ((BaseActivity) getActivity()).startActivity(TradeChecklistMenu.class, data);
                return;
            }
            if (id == R.id.xgsgMsg) {
                NewStockFragmentMain.selectFirstTab();
                TradeSession.openFunction(getContext(), 1102);
                return;
            }
            if (id == R.id.xgsgPay) {
                data.putInt("id_Mark", 12024);
                data.putInt("mark_type", 1);
                data.putString("name_Mark", res.getString(R.string.NewStockMenu_ZQCX));
                startActivity(NewStockFragmentActivity.class, data);
                return;
            }
            if (id == R.id.close) {
                remindLayout.setVisibility(View.GONE);
                TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0");
            }
        }
    }

    public BaseDialog securityDialog;
    private TradeRequest2 loginInfoRequest;
    private TradeRequest2 capitalRequest;
    private TradeRequest2 newStockInfoRequest;
    private TradeRequest2 newStockResultRequest;
    private TradeRequest2 winningRequest;
    private TradeRequest2 typeCheckRequest;
    Handler refreshHandler;
    private TradeRequest2 xwrRequest;
    private TradeRequest2 dailyEarningRequest;
    private TradeRequest2 appropriatenessRequest;
    private TradeMenuGpNew.MenuItemAdapter[] menuAdapters;
    public static final Comparator<String[]> valueComparator;

    @Override
    public final void onResult(NewStockPresenter.NewStockInfo2 info) {
        if (!info.flag) {
            Bundle bundle = new Bundle();
            bundle.putString("content", info.code);
            ((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class, bundle);
        } else {
            ((BaseActivity) getActivity()).startActivity(NewRobotTabActivity.class);
        }
    }

    private void requestNewStockInfo() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult r = TradeSession.createRequest("12924").put("1206", 0).put("1022", "").put("1023", "").put("1277", 20).put("2315", "4").put("1972", "");
        Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
        newStockInfoRequest = new TradeRequest2(packets);
        registRequestListener(newStockInfoRequest);
        sendRequestWithLoading(newStockInfoRequest, true);
    }

    private void requestKzzsg() {
        kzzsgRequest = new ParamRequest();
        kzzsgRequest.path = AppConfig.getKzzsgJsonUrl();
        kzzsgRequest.setListener(this);
        sendRequest(kzzsgRequest);
    }

    public final void requestNewStockResult() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        String type = "";
        if (TradeSession.accountType == 1) {
            type = "18418";
        } else {
            type = "18416";
        }
        TradeResult r = TradeSession.createRequest(type);
        if (TradeSession.accountType == 0) {
            r.put("1552", "0");
        } else {
            if (TradeSession.accountType == 1) {
                r.put("1552", "1");
            }
        }
        Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
        newStockResultRequest = new TradeRequest2(packets);
        registRequestListener(newStockResultRequest);
        sendRequestWithLoading(newStockResultRequest, false);
    }

    public final void requestWinning(final boolean showDialog) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult r = TradeSession.createRequest("12024").put("1206", 0).put("1277", 20).put("1026", "").put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0)).put("6306", "1");
        Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
        winningRequest = new TradeRequest2(packets);
        registRequestListener(winningRequest);
        winningRequest.data = showDialog;
        sendRequestWithLoading(winningRequest, true);
    }

    private void requestTypeCheck(String status) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult r = TradeSession.createRequest("12376").put("1026", status);
        Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
        typeCheckRequest = new TradeRequest2(packets);
        typeCheckRequest.data = status;
        registRequestListener(typeCheckRequest);
        sendRequestWithLoading(typeCheckRequest, true);
    }

    final void checkConfirm() {
        presenter.checkConfirm();
    }

    private void requestAppropriateness(boolean showDialog) {
        TradeResult r = TradeSession.createRequest("12282").put("1671", "1");
        Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
        appropriatenessRequest = new TradeRequest2(packets);
        registRequestListener(appropriatenessRequest);
        appropriatenessRequest.data = showDialog;
        sendRequestWithLoading(appropriatenessRequest, true);
    }

    private void requestDailyEarning() {
        if (TradeSession.isLoggedIn()) {
            TradeResult r = TradeSession.createRequest("12298").put("1552", "");
            Packet2[] packets = new Packet2[]{new Packet2(r.toBytes())};
            dailyEarningRequest = new TradeRequest2(packets);
            registRequestListener(dailyEarningRequest);
            sendRequestWithLoading(dailyEarningRequest, true);
        }
    }

    private void requestThreeTrade() {
        if (!AppConfig.isSupportNewThreeBan()) {
            return;
        }
        ThreeTradeStockQuery query = new ThreeTradeStockQuery();
        query.listener = new ThreeTradeStockQuery.StockListCallback() {
            @Override
            public final void onStockListReceived(List<ThreeTradeNewStock> results) {
                if (results.size() > 0) {
                    hasThreeTradeStock = true;
                    notifyMenuAdapters();
                    reloadCategories();
                    if (!getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)
                            || TradeLogin.lastLoginFlag != 1
                            || TradeSession.checkNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "1") != 1) {
                        return;
                    }
                    showNewStockBatchDialog(results);
                    TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0", "1");
                } else {
                    hasThreeTradeStock = false;
                }
            }

            @Override
            public final void onEmpty() {
                hasThreeTradeStock = false;
            }

            @Override
            public final void onStart() {
                getLoadingDialog().show();
            }

            @Override
            public final void onFinish() {
                getLoadingDialog().dismiss();
            }
        };
        query.requestStocks(4097);
    }

    private void showNewStockBatchDialog(List<ThreeTradeNewStock> stocks) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getActivity());
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setText(AppConfig.isSupportNewThreeMarketAfterRuleChange() ? "今日北交所新股申购" : "今日新三板新股申购");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        titleView.setTextColor(getResources().getColor(R.color.black));
        titleView.setPadding((int) getResources().getDimension(R.dimen.dip15),
                (int) getResources().getDimension(R.dimen.dip10),
                (int) getResources().getDimension(R.dimen.dip15),
                (int) getResources().getDimension(R.dimen.dip10));
        content.addView(titleView);
        for (int i = 0; i < stocks.size(); i++) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_sgtip_item, null);
            ((TextView) item.findViewById(R.id.tv_name)).setText(stocks.get(i).getStockName());
            ((TextView) item.findViewById(R.id.tv_code)).setText(stocks.get(i).getStockCode());
            content.addView(item);
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(AppConfig.isSupportNewThreeMarketAfterRuleChange() ? "北交所打新提醒" : "新三板打新提醒");
        dialog.customView = content;
        dialog.setConfirmButton("前往打新", new TradeMenuSharePurchaseListener(this));
        dialog.setCancelButton("取消", null);
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (response == null || !isAdded()) {
            return;
        }
        if (request == kzzsgRequest) {
            RawResponse resp9104 = (RawResponse) response;
            String json = new String(resp9104.data);
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONObject data = jsonObj.optJSONObject("data");
                JSONArray ns1 = data != null ? data.optJSONArray("ns1") : null;
                if (ns1 != null && ns1.length() > 0) {
                    hasNewBond = true;
                    notifyMenuAdapters();
                    refreshMenuAdapter();
                } else {
                    hasNewBond = false;
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (request == capitalRequest) {
            requestDoneFlag = true;
            TradeResponse2 resp12048 = (TradeResponse2) response;
            Packet2 packet = resp12048.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    String errMsg = result.getValue("21009");
                    Toast toast = Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                int rows = result.getRowCount();
                int defaultIdx = 0;
                if (rows > 0) {
                    for (int i = 0; i < rows; i++) {
                        String flag = result.getString(i, "1415");
                        if (flag != null && flag.equals("1")) {
                            defaultIdx = i;
                            break;
                        }
                    }
                    if (screenCallback == ScreenMode.NORMAL) {
                        capitalView.setData(result, defaultIdx);
                    } else {
                        capitalViewLarge.setData(result, defaultIdx);
                    }
                    capitalResult = result;
                    capitalIndex = defaultIdx;
                }
                boolean show = (Boolean) request.getData();
                if (screenCallback == ScreenMode.NORMAL) {
                    showFundPopup(capitalResult, show);
                } else {
                    showFundPopupLarge(capitalResult, show);
                }
                if (!show) {
                    requestNewStockInfo();
                    requestKzzsg();
                    requestThreeTrade();
                }
            }
        } else if (request == newStockInfoRequest) {
            if (AppConfig.getFlag() != 8621) {
                if (AppConfig.getFlag() == 8635) {
                    if (!Functions.nonNull(TradeSession.lastWinningAccount).equals(TradeConstants.currentAccount)) {
                        TradeSession.lastWinningAccount = TradeConstants.currentAccount;
                        requestWinning(true);
                    }
                } else {
                    if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount) == 1) {
                        requestWinning(true);
                    }
                }
            }
            TradeResponse2 resp12922 = (TradeResponse2) response;
            Packet2 packet = resp12922.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    hasNewStock = false;
                    return;
                }
                int rowCount = result.getRowCount();
                if (AppConfig.getFlag() == 8621) {
                    if (rowCount == 0) {
                        boolean checkWinning = TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount) == 1;
                        if (checkWinning) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                requestNewStockResult();
                                return;
                            }
                            requestWinning(false);
                        }
                        return;
                    }
                    boolean onlyDot = TradeSession.checkNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0") == 1;
                    if (onlyDot) {
                        String[][] dict = DictionaryLoader.loadDictionary("12925");
                        String[] names = dict[0];
                        String[] codes = dict[1];
                        String[] displayNames = {""};
                        List<String> lines = new ArrayList<String>();
                        for (int i = 0; i < rowCount; i++) {
                            int colCount = 3;
                            if (codes.length < 3) {
                                colCount = codes.length;
                            }
                            displayNames = new String[colCount];
                            String line = "";
                            for (int j = 0; j < colCount; j++) {
                                displayNames[j] = names[j];
                                String value = result.getString(i, codes[j]);
                                if (value == null) {
                                    value = "";
                                }
                                if (codes[j].equals("1026")) {
                                    value = TradeSession.formatDate(value);
                                } else {
                                    if (codes[j].equals("1028")) {
                                        value = TradeSession.formatAmount(value);
                                    } else {
                                        if (codes[j].equals("1214")) {
                                            value = TradeSession.formatRate(value);
                                        } else {
                                            if (codes[j].equals("1193")) {
                                                value = TradeSession.formatPercent(value);
                                            } else {
                                                if (codes[j].equals("1021")) {
                                                    value = TradeSession.formatNumber(value);
                                                }
                                            }
                                        }
                                    }
                                }
                                line += value + "    ";
                            }
                            lines.add(line);
                        }
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < displayNames.length; i++) {
                            sb.append(displayNames[i] + "  ");
                        }
                        sb.append("\n");
                        Iterator<String> iter = lines.iterator();
                        while (iter.hasNext()) {
                            String line = iter.next();
                            sb.append(line + "\n");
                        }
                        sb.append("\n温馨提示:申购新股需市值配售额度");
                        tipDialog = new BaseDialog();
                        tipDialog.setTitle("今日新股信息提醒");
                        tipDialog.content = sb.toString();
                        tipDialog.setConfirmButton("申购新股", new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                boolean checkWinning = TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount) == 1;
                                if (checkWinning) {
                                    if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        requestNewStockResult();
                                    } else {
                                        requestWinning(false);
                                    }
                                }
                                NewStockLauncher.openNewStockPage(getActivity(), null);
                                TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0", "0");
                            }
                        });
                        tipDialog.setCancelButton("取消", new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                boolean checkWinning = TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount) == 1;
                                if (checkWinning) {
                                    if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        requestNewStockResult();
                                    } else {
                                        requestWinning(false);
                                    }
                                }
                                TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0", "0");
                            }
                        });
                        tipDialog.setCancelable(false);
                        tipDialog.showIfAttached(getActivity());
                    } else {
                        boolean checkWinning = TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount) == 1;
                        if (checkWinning) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                requestNewStockResult();
                            } else {
                                requestWinning(false);
                            }
                        }
                    }
                }
                if (rowCount > 0) {
                    hasNewStock = true;
                    notifyMenuAdapters();
                    refreshMenuAdapter();
                } else {
                    hasNewStock = false;
                }
            }
        } else if (request == winningRequest) {
            TradeResponse2 resp12026 = (TradeResponse2) response;
            Packet2 packet = resp12026.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    return;
                }
                int count = result.getRowCount();
                if (count > 0) {
                    String detailMsg = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                    String shortMsg = "恭喜您中签啦！";
                    for (int i = 0; i < count; i++) {
                        String quota = Functions.nonNull(result.getString(i, "1036"));
                        String name = Functions.nonNull(result.getString(i, "1037"));
                        String short_ = shortMsg + name + " (" + quota + " )";
                        String qty = Functions.nonNull(result.getString(i, "1219"));
                        if (TextUtils.isEmpty(qty)) {
                            qty = Functions.nonNull(result.getString(i, "1047"));
                        }
                        shortMsg = short_ + qty + "股  ";
                        detailMsg = detailMsg + name + " (" + quota + " )中签" + qty + "股\n";
                    }
                    String payMsg = shortMsg + " 详情";
                    if (AppConfig.getFlag() == 8635) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("中签提醒");
                        dialog.content = detailMsg;
                        dialog.setConfirmButton("恩，我知道了", null);
                        dialog.setCancelable(false);
                        dialog.showIfAttached(getActivity());
                    } else if (TradeSession.getNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount) == 1) {
                        boolean showDialog = (Boolean) winningRequest.data;
                        if (showDialog) {
                            BaseDialog dialog = new BaseDialog();
                            dialog.setTitle("中签提醒");
                            dialog.content = detailMsg;
                            dialog.setConfirmButton("恩，我知道了", null);
                            dialog.setCancelable(false);
                            dialog.showIfAttached(getActivity());
                            TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0");
                        } else {
                            remindLayout.setVisibility(View.VISIBLE);
                            xgsgPayView.setText(payMsg);
                        }
                    }
                }
            }
        } else if (request == newStockResultRequest) {
            TradeResponse2 resp280 = (TradeResponse2) response;
            Packet2 packet = resp280.packet;
            TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess()) {
                boolean show = false;
                int count = result.getRowCount();
                if (count <= 0) {
                    return;
                }
                SpannableStringBuilder body = new SpannableStringBuilder(
                        "恭喜！您本次新股申购已中签,中签情况如下：\n");
                String plainMsg = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                int searchPos = 0;
                for (int i = 0; i < count; i++) {
                    String quota = Functions.nonNull(result.getString(i, "1036"));
                    String name = Functions.nonNull(result.getString(i, "1037"));
                    String qty = Functions.nonNull(result.getString(i, "1060"));
                    qty = "" + NumberUtils.formatNumber(qty);
                    String cost = Functions.nonNull(result.getString(i, "6134"));
                    String line;
                    if (Functions.toFloat(qty) > 0) {
                        line = name + "\t" + quota + "\n中签" + qty + "股,所需资金" + cost + "元\n";
                        plainMsg += line;
                        body.append(line);
                        String costStr = "资金" + cost;
                        int start = plainMsg.indexOf(costStr, searchPos);
                        // highlight the amount that follows "资金"
                        int end = start + 2;
                        body.setSpan(new ForegroundColorSpan(Color.RED), end, cost.length() + end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        searchPos = start + 1;
                        show = true;
                    }
                }
                body.append("请于今日16点前确保您的可用资金。\n");
                if (show) {
                    if (AppConfig.getFlag() == 8621) {
                        body.append("温馨提示：请保持您的账号下有足额资金用于缴纳申购款，如果您连续12月内累计出现3次中签未足额缴款的情形，6个月内将不得参与新购申购。\n\t\t\t\t资金不足？让小微融帮你缴款！");
                        tipDialog = new BaseDialog();
                        tipDialog.setTitle("中签通知");
                        tipDialog.spannableContent = body;
                        tipDialog.setConfirmButton("小微融", new TradeMenuMoreListener(this));
                        tipDialog.setCancelButton("取消", null);
                        tipDialog.setCancelable(false);
                        if (isAdded()) {
                            tipDialog.cancelColorOverride = getResources().getColor(R.color.gray);
                        }
                        tipDialog.showIfAttached(getActivity());
                    } else {
                        tipDialog = new BaseDialog();
                        tipDialog.setTitle("中签提醒");
                        tipDialog.spannableContent = body;
                        tipDialog.setConfirmButton("马上去转账", new TradeMenuTransferListener(this));
                        tipDialog.setCancelButton("嗯,我知道了", null);
                        tipDialog.setCancelable(false);
                        if (isAdded()) {
                            tipDialog.cancelColorOverride = getResources().getColor(R.color.gray);
                        }
                        tipDialog.showIfAttached(getActivity());
                    }
                    TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConstants.currentAccount, "0");
                }
            }
        } else if (request == dailyEarningRequest) {
            TradeResponse2 resp12490 = (TradeResponse2) response;
            Packet2 packet = resp12490.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getValue("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String type = result.getString(0, "1011");
                if (type.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyDailyEarning.class);
                    Bundle b = new Bundle();
                    b.putBoolean("fromGP", true);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    if (type.equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MyDailyEarning.class);
                        startActivity(intent);
                    }
                }
            }
        } else if (request == typeCheckRequest) {
            TradeResponse2 resp12058 = (TradeResponse2) response;
            Packet2 packet = resp12058.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    showToast(result.getValue("21009"));
                    return;
                }
                String param = typeCheckRequest.data.toString();
                if ("6".equals(param)) {
                    OtcSharedState.sharedText = result.getString(0, "1863");
                    if (OtcSharedState.sharedText == null) {
                        OtcSharedState.sharedText = "0";
                    }
                    if (OtcSharedState.sharedText == null) {
                        requestTypeCheck("6");
                    } else {
                        if (OtcSharedState.sharedText.equals("1")) {
                            ((BaseActivity) getActivity()).startActivity(OtcMenu.class);
                        } else {
                            showConfirmDialog("提示", "您尚未进行OTC开户，是否立即开通OTC业务？", "开户", getString(R.string.cancel), new TradeMenuOtcOpenListener(this), null);
                        }
                    }
                } else if ("20".equals(param)) {
                    String[] rows = Functions.nonNull(result.getString(0, "1326")).split("\\|");
                    if (rows.length == 0) {
                        TradeMenuGpNew.blockTradeFlag = "0";
                    }
                    int i = 0;
                    while (i < rows.length) {
                        if (TextUtils.isEmpty(rows[i]) || !"1".equals(rows[i].split(",")[2])) {
                            TradeMenuGpNew.blockTradeFlag = "0";
                        } else {
                            TradeMenuGpNew.blockTradeFlag = "1";
                            break;
                        }
                        i++;
                    }
                    openBlockTrade();
                }
            }
        } else if (request == xwrRequest) {
            TradeResponse2 respXwr = (TradeResponse2) response;
            TradeResult result = TradeResult.parse(respXwr.packet.payload);
            if (!result.isSuccess()) {
                showMessage(result.getValue("21009"));
                return;
            }
            String notice = result.getString(0, "1739");
            if (notice == null) {
                return;
            }
            com.android.dazhihui.ui.delegate.screen.xwr.XwrAuthHelper.applyStatusFlags(getActivity(), notice.toCharArray());
        } else if (request == appropriatenessRequest) {
            TradeResponse2 resp12280 = (TradeResponse2) response;
            Packet2 packet = resp12280.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getValue("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                AppropriatenessMenu.questionnaireId = result.getString(0, "1393");
                AppropriatenessMenu.riskCode = result.getString(0, "1336");
                AppropriatenessMenu.riskName = result.getString(0, "1322");
                AppropriatenessMenu.surveyCode = result.getString(0, "1351");
                AppropriatenessMenu.expireDate = result.getString(0, "1337");
                TradeSession.riskLevel = AppropriatenessMenu.riskCode;
                if (request.getData() != null && request.getData() instanceof Boolean && !((Boolean) request.getData())) {
                    return;
                }
                if (TextUtils.isEmpty(AppropriatenessMenu.riskCode) || TextUtils.isEmpty(AppropriatenessMenu.riskName)) {
                    showMessage("未查询到您的风险等级");
                    return;
                }
                StringBuilder msg = new StringBuilder();
                msg.append("当前用户风险等级：" + AppropriatenessMenu.riskName + "," + AppropriatenessMenu.riskCode + "。");
                if (AppropriatenessMenu.expireDate != null) {
                    msg.append("\n风险测评到期日为：" + AppropriatenessMenu.expireDate + ",");
                }
                if (AppropriatenessMenu.expireDate != null && Functions.toLong(AppropriatenessMenu.expireDate) < Functions.toLong(TradeSession.getToday())) {
                    msg.append("您的风险测评已过期，请再次参加测评。");
                } else {
                    if (AppropriatenessMenu.expireDate != null) {
                        msg.append("请于此日期前再次参加测评。");
                    }
                }
                showMessage(msg.toString());
            }
        } else if (request == loginInfoRequest) {
            TradeResponse2 resp22038 = (TradeResponse2) response;
            Packet2 packet = resp22038.packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    infoReady = true;
                } else {
                    int rows = result.getRowCount();
                    if (rows <= 0) {
                        infoReady = true;
                        return;
                    }
                    int[] dims = {rows, 2};
                    TradeLoginInfoScreen.accountRecords = (String[][]) Array.newInstance(String.class, dims);
                    TradeDialogController.statusFlags = new String[rows];
                    for (int i = 0; i < rows; i++) {
                        TradeLoginInfoScreen.accountRecords[i][0] = result.getString(i, "1292", "");
                        TradeLoginInfoScreen.accountRecords[i][1] = result.getString(i, "1799", "");
                        TradeDialogController.statusFlags[i] = result.getString(i, "6249", "0");
                    }
                    infoReady = true;
                    processLoginQueue();
                }
            }
        }
        if (newStockTask != null) {
            newStockTask.handleResponse(request, response);
        }
    }

    @Override
    public final void showConfirm(Bean11104_12132 data, boolean showDialog) {
        if (data != null && data.getCapitalList() != null) {
            int rows = data.getCapitalList().size();
            if (rows > 0) {
                int defaultIdx = 0;
                for (int i = 0; i < rows; i++) {
                    String flag = data.getCapitalList().get(i).getStr1415();
                    if (flag != null) {
                        if (flag.equals("1")) {
                            defaultIdx = i;
                            break;
                        }
                    }
                }
                if (screenCallback == ScreenMode.NORMAL) {
                    capitalView.setData(data.getDataHolder(), defaultIdx);
                } else {
                    capitalViewLarge.setData(data.getDataHolder(), defaultIdx);
                }
                capitalResult = data.getDataHolder();
                capitalIndex = defaultIdx;
            }
            if (screenCallback == ScreenMode.NORMAL) {
                showFundPopup(capitalResult, showDialog);
            } else {
                showFundPopupLarge(capitalResult, showDialog);
            }
            if (showDialog) {
                return;
            }
            requestNewStockInfo();
            requestKzzsg();
            requestThreeTrade();
            return;
        }
        if (showDialog) {
            if (normalPopup == null) {
                if (screenCallback == ScreenMode.NORMAL) {
                    showFundPopup(capitalResult, true);
                } else {
                    showFundPopupLarge(capitalResult, true);
                }
            } else {
                normalPopup.show(rootView);
            }
        }
    }

    @Override
    public final void showConfirmResult(Bean12764 data) {
        if (!TextUtils.isEmpty(data.getStr1739())) {
            com.android.dazhihui.ui.delegate.screen.xwr.XwrAuthHelper.applyStatusFlags(getActivity(), data.getStr1739().toCharArray());
        }
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
        super.netException(request, e);
        if (request == capitalRequest) {
            requestDoneFlag = true;
            boolean show = (Boolean) request.getData();
            if (show) {
                if (screenCallback == ScreenMode.NORMAL) {
                    if (normalPopup == null) {
                        showFundPopup(capitalResult, true);
                    } else {
                        normalPopup.show(rootView);
                    }
                } else {
                    if (largePopup == null) {
                        showFundPopupLarge(capitalResult, true);
                    } else {
                        largePopup.show(rootView);
                    }
                }
            }
            return;
        }
        if (request == loginInfoRequest) {
            infoReady = true;
            return;
        }
    }

    @Override
    public void handleTimeout(RequestHandle request) {
        super.handleTimeout(request);
        if (request == capitalRequest) {
            requestDoneFlag = true;
            boolean show = (Boolean) request.getData();
            if (show) {
                if (screenCallback == ScreenMode.NORMAL) {
                    if (normalPopup == null) {
                        showFundPopup(capitalResult, true);
                    } else {
                        normalPopup.show(rootView);
                    }
                } else {
                    if (largePopup == null) {
                        showFundPopupLarge(capitalResult, true);
                    } else {
                        largePopup.show(rootView);
                    }
                }
            }
            return;
        }
        if (request == loginInfoRequest) {
            infoReady = true;
            return;
        }
    }

    private void setProfitColor(String value, TextView view) {
        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0) {
            view.setTextColor(Color.RED);
        } else {
            if (!TextUtils.isEmpty(value) && Double.parseDouble(value) < 0) {
                view.setTextColor(getResources().getColor(R.color.bule_color));
            } else {
                view.setTextColor(Color.BLACK);
            }
        }
    }

    /** Opens the more menu (the checklist of the ordinary trade). */
    void openMore() {
        Bundle data = new Bundle();
        data.putInt("type", 0);
        ((BaseActivity) getActivity()).startActivity(TradeChecklistMenu.class, data);
    }

    private void openBlockTrade() {
        if (TextUtils.isEmpty(TradeMenuGpNew.blockTradeFlag)) {
            requestTypeCheck("20");
            return;
        }
        if ("1".equals(TradeMenuGpNew.blockTradeFlag)) {
            startActivity(BlockTradeActivity.class, null);
            return;
        }
        Bundle data = new Bundle();
        data.putString("name_Mark", getString(R.string.BlockTradePermission));
        data.putInt("type", 4101);
        data.putInt("mark_type", 2);
        startActivity(CDRFragmentActivity.class, data);
    }

    @Override
    public final void setScreenCallback(ScreenMode mode) {
        super.setScreenCallback(mode);
        if (AppConfig.getFlag() == 8606) {
            return;
        }
        if (menuAdapter != null) {
            menuAdapter.screenMode = mode;
            menuAdapter.notifyDataSetChanged();
        }
        if (menuAdapters != null) {
            for (TradeMenuGpNew.MenuItemAdapter adapter : menuAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (normalPopup != null) {
            if (normalPopup.isShowing()) {
                normalPopup.dismiss();
                normalPopup = null;
                showFundPopup(capitalResult, true);
            } else {
                normalPopup = null;
            }
        }
    }

    @Override
    public final void setActivityCallback(LookFace callback) {
    }
}
