package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockPresenter;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockResultListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockTask;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockLauncher;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMainIconFunctionEditScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMainListFunctionEditScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeSingleCategoryMenu;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.TradeDialogController;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarginMenuMainFragmentNew extends DelegateBaseFragment implements IdleMonitor.TimeoutListener, AppropriatenessManager.ExtendedListener, NewStockResultListener, CapitalView.OnCapitalViewClickListener {
    private NewStockTask responseListener = null;
    private String lastAccountId = "";
    boolean loginReady = false;
    private boolean hasNewStock = false;
    private boolean hasConvertibleBond = false;
    private boolean hasNewStockTip = false;
    private TextView tvPay;
    private String stockCode;
    private LinearLayout remindLayout;
    private ImageView closeButton;
    private SelfPopwindow fundPopwin;
    private SelfPopwindow fundPopwinLarge;
    private TradeResult tradeResult;
    private int selectedIndex;
    private TradeDialogController loginQueue;
    private TradeDialogController.ResultCallback loginCallback = new TradeDialogController.ResultCallback() {

        @Override
        public final void onFinished() {
            if (TradeSession.isLoggedIn() && !MarginMenuMainFragmentNew.this.hidden) {
                TradeDialogController.savedIndex++;
                MarginMenuMainFragmentNew.this.loginQueue.showPendingMessage(MarginMenuMainFragmentNew.this.getActivity(), TradeDialogController.savedIndex, MarginMenuMainFragmentNew.this);
                MarginMenuMainFragmentNew.this.gotoRequestedPage();
            }
        }

        @Override
        public final void onFinishedWithMessage(String message) {
            MarginMenuMainFragmentNew.this.showConfirmDialog("提示", message, "确定", null, new BaseDialog.DialogListener() {

                @Override
                public final void onListener() {
                    TradeDialogController.savedIndex++;
                    MarginMenuMainFragmentNew.this.loginQueue.showPendingMessage(MarginMenuMainFragmentNew.this.getActivity(), TradeDialogController.savedIndex, MarginMenuMainFragmentNew.this);
                    MarginMenuMainFragmentNew.this.gotoRequestedPage();
                }
            }, new BaseDialog.DialogListener() {

                @Override
                public final void onListener() {
                    if (TradeSession.isLoggedIn() && !MarginMenuMainFragmentNew.this.hidden) {
                        TradeDialogController.savedIndex++;
                        MarginMenuMainFragmentNew.this.loginQueue.showPendingMessage(MarginMenuMainFragmentNew.this.getActivity(), TradeDialogController.savedIndex, MarginMenuMainFragmentNew.this);
                        MarginMenuMainFragmentNew.this.gotoRequestedPage();
                    }
                }
            });
        }
    };
    private boolean hidden = false;
    private String[] fundLabels;
    private String[] fundIds;
    private int fundCount;
    private TextView[] fundValueViews;
    private CustomTextView[] fundValueViewsLarge;
    private LayoutInflater inflater;
    private BaseDialog newStockDialog;
    private AccountLayout accountLayout;
    private String gotoFlag;
    private String dynaMenu;
    public BaseDialog tipDialog;
    private ParamRequest newStockQuery;
    private TradeRequest2 checkRequest;
    private TradeRequest2 capitalRequest = null;
    private TradeRequest2 accountRequest = null;
    private TradeRequest2 winningRequest = null;
    private TradeRequest2 newStockResultRequest = null;
    private TradeRequest2 appropriatenessRequest = null;
    private Button exitButton;
    private View rootView;
    private LinearLayout loginLayout;
    private LinearLayout listLayout;
    private NoScrollListView functionListView;
    private TradeCategoryAdapter functionAdapter;
    private LinearLayout.LayoutParams functionLayoutParams;
    private LinearLayout.LayoutParams[] listLayoutParams;
    private NoScrollListView[] listViews;
    private String[][] listItems;
    private MenuAdapter[] listAdapters;
    private String[] functionIds;
    private LinearLayout tipLayout;
    private TextView tvMsg;
    private CapitalViewLarge capitalViewLarge;
    private CapitalView capitalView;
    private RecyclerView menuRecycler;
    TradeMenuAdapter menuAdapter;
    private boolean justCreated;

    @Override
    public final void onTimeout() {
        if (this.loginQueue != null) {
            this.loginQueue.dismissDialog();
        }
        if (this.newStockDialog != null) {
            this.newStockDialog.dismiss();
        }
        if (this.tipDialog != null) {
            this.tipDialog.dismiss();
        }
    }

    @Override
    public final void onSuccess(String message) {
    }

    public final void resetCapital() {
        if (this.screenCallback == ScreenMode.NORMAL) {
            this.capitalView.clearValues();
        } else {
            this.capitalViewLarge.clearValues();
        }
        this.fundPopwin = null;
        this.remindLayout.setVisibility(View.GONE);
        this.tvPay.setText("");
    }

    /**
     * Registers the order functions of this menu with TradeSession, which opens them by code or by
     * menu name: collateral buy and sell on the credit screen's tabs, financing buy and short sell on
     * the screen of one credit trade; the credit change and the contract extension; the repay group.
     */
    static void registerFunctions(android.content.Context context) {
        String[] names = {context.getString(R.string.MarginMenuCommon_Buy), context.getString(R.string.MarginMenuCommon_Sell),
                context.getString(R.string.MarginMenuCommon_RZBuy), context.getString(R.string.MarginMenuCommon_RQSell)};
        String[] codes = {context.getString(R.string.trade_function_id_90001), context.getString(R.string.trade_function_id_90002),
                context.getString(R.string.trade_function_id_90003), context.getString(R.string.trade_function_id_90004)};
        for (int i = 0; i < names.length; i++) {
            Bundle extras = new Bundle();
            // MarginCommonScreen opens on the tab of its "type"; MarginCommonScreen2 on the trade of its "mode".
            extras.putInt(i < 2 ? "type" : "mode", i < 2 ? i : i - 2);
            TradeSession.registerFunction(codes[i], names[i], i < 2 ? MarginCommonScreen.class : MarginCommonScreen2.class, extras);
        }
        // Credit change and contract extension, which the appropriateness check opens where the broker has one (onResultWithMessage).
        String change = context.getString(R.string.MarginMenuMain_SXBG), extension = context.getString(R.string.MarginMenuMain_HYZQ);
        TradeSession.registerFunction(change, change, MarginCreditChangeMain.class);
        TradeSession.registerFunction(extension, extension, MarginContractExtensionMain.class);
        // The credit trade category (90100): its order functions on the one-category menu, titled by "name".
        Bundle category = new Bundle();
        category.putString("name", context.getString(R.string.MarginMenuCommon_XYJY));
        TradeSession.registerFunction(context.getString(R.string.trade_function_id_90100), context.getString(R.string.MarginMenuCommon_XYJY), TradeSingleCategoryMenu.class, category);
        // The repay group (MarginHKHQMenu): cash and sell-to-repay (mode 2), return and buy-to-return (mode 3) as that menu opens them; interest and fees.
        int[] repay = {R.string.MarginMenuMain_XJHK, R.string.MarginMenuMain_MQHK, R.string.MarginMenuMain_XQHH, R.string.MarginMenuMain_MQHQ};
        for (int i = 0; i < repay.length; i++) {
            Bundle extras = new Bundle();
            extras.putInt("mode", 2 + i / 2);
            extras.putInt("type", i % 2);
            TradeSession.registerFunction(context.getString(repay[i]), context.getString(repay[i]), MarginCommonScreen2.class, extras);
        }
        String interest = context.getString(R.string.MarginMenuMain_GHRQLX), fees = context.getString(R.string.MarginMenuMain_ZJHLXFY);
        TradeSession.registerFunction(interest, interest, PayMarginInterest.class);
        TradeSession.registerFunction(fees, fees, MarginAlsoInterest.class);
        // 新股申购 as the new-share notice's 申购新股 opens it (NewStockLauncher), 风险信息查询 as the appropriateness menu does;
        // 可转债申购 and 可转债 on the convertible bond pages (NewStockFragmentActivity's 4661, ConBondFragmentMain), titled by name_Mark.
        String newStock = context.getString(R.string.NewStockMenu_XGSG), risk = context.getString(R.string.TradeAppropriatenessMenu_FXXXCX);
        TradeSession.registerFunction(newStock, newStock, NewStockTwoMainActivity.class);
        TradeSession.registerFunction(risk, risk, RiskAbilityQuery.class);
        for (int bond : new int[] {R.string.ConvertibleBondMenu_KZZSG, R.string.TradeMenu_ConvertibleBond}) {
            Bundle extras = new Bundle();
            extras.putString("name_Mark", context.getString(bond));
            extras.putInt("mark_type", 4661);
            TradeSession.registerFunction(context.getString(bond), context.getString(bond), NewStockFragmentActivity.class, extras);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        registerFunctions(getActivity());
        this.rootView = layoutInflater.inflate(R.layout.margin_menu_main_test, container, false);
        this.accountLayout = (AccountLayout) this.rootView.findViewById(R.id.layAccountView);
        this.capitalView = (CapitalView) this.rootView.findViewById(R.id.capitalView);
        this.capitalViewLarge = (CapitalViewLarge) this.rootView.findViewById(R.id.capitalViewLarge);
        this.menuRecycler = (RecyclerView) this.rootView.findViewById(R.id.margin_menu_recyclerview);
        this.loginLayout = (LinearLayout) this.rootView.findViewById(R.id.layLogin);
        this.listLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_listview);
        this.tipLayout = (LinearLayout) this.rootView.findViewById(R.id.tip);
        this.tvMsg = (TextView) this.rootView.findViewById(R.id.xgsgMsg);
        this.tvPay = (TextView) this.rootView.findViewById(R.id.xgsgPay);
        this.remindLayout = (LinearLayout) this.rootView.findViewById(R.id.remind);
        this.closeButton = (ImageView) this.rootView.findViewById(R.id.close);
        this.exitButton = (Button) this.rootView.findViewById(R.id.btnExit);
        updateViewVisibility();
        this.rootView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                TradeSession.handleNotLogin(1);
            }
        });
        this.capitalView.setMode(1);
        this.capitalViewLarge.setMode(1);
        this.accountLayout.setMode(1);
        this.accountLayout.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
        this.screenCallback = AppConfig2.getInstance().screenMode;
        this.inflater = LayoutInflater.from(getActivity());
        String[] commonMenus = getCommonMenus();
        if (AppConfig.isSupportTradeMainFunctionsEditable()) {
            this.menuAdapter = new TradeMenuAdapter(getActivity(), commonMenus);
            this.menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            this.menuAdapter = new TradeMenuAdapter(getActivity(), commonMenus, 1);
            this.menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        }
        if (AppConfig.getFlag() == 8606) {
            this.menuAdapter.textSize = 16;
        }
        this.menuRecycler.setAdapter(this.menuAdapter);
        this.menuAdapter.itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!TradeSession.isLoggedIn() || TradeSession.tradeType != 1) {
                    TradeSession.handleNotLogin(1);
                    return;
                }
                if (!(!AppConfig.isSupportLoginMsgSeparate() || MarginMenuMainFragmentNew.this.loginReady)) {
                    return;
                }
                if (AppConfig.isSupportTradeMainFunctionsEditable() && MarginMenuMainFragmentNew.this.menuAdapter.functionIds[position].equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.trade_function_id_11))) {
                    Intent intent = new Intent();
                    intent.setClass(MarginMenuMainFragmentNew.this.getActivity(), TradeMainIconFunctionEditScreen.class);
                    MarginMenuMainFragmentNew.this.startActivityForResult(intent, 17);
                } else if (AppConfig.isSupportTradeMainFunctionsEditable()) {
                    TradeSession.openFunction((BaseActivity) MarginMenuMainFragmentNew.this.getActivity(), MarginMenuMainFragmentNew.this.menuAdapter.functionIds[position]);
                } else {
                    TradeSession.openMenuFunction((BaseActivity) MarginMenuMainFragmentNew.this.getActivity(), MarginMenuMainFragmentNew.this.menuAdapter.menuNames[position]);
                }
            }
        };
        if (AppConfig.isSupportTradeMainFunctionsEditable()) {
            this.loginQueue = new TradeDialogController(this.loginCallback);
            loadFunctionList();
        } else {
            String[] menuIds = getResources().getStringArray(R.array.MarginMenuMainIds);
            this.listViews = new NoScrollListView[menuIds.length];
            this.listItems = new String[menuIds.length][];
            this.listAdapters = new MenuAdapter[menuIds.length];
            this.listLayoutParams = new LinearLayout.LayoutParams[menuIds.length];
            this.loginQueue = new TradeDialogController(this.loginCallback);
            IdleMonitor.getInstance(getActivity()).timeoutListener = this;
            for (int i = 0; i < menuIds.length; i++) {
                this.listItems[i] = getResources().getStringArray(getResources().getIdentifier(menuIds[i], "array", getActivity().getPackageName()));
                this.listAdapters[i] = new MenuAdapter();
                this.listAdapters[i].itemNames = this.listItems[i];
                int[] itemTypes = new int[this.listItems[i].length];
                for (int j = 0; j < this.listItems[i].length; j++) {
                    itemTypes[j] = 4;
                }
                this.listAdapters[i].itemTypes = itemTypes;
                this.listViews[i] = new NoScrollListView(getActivity());
                this.listViews[i].setAdapter(this.listAdapters[i]);
                this.listViews[i].setBackgroundColor(Color.WHITE);
                this.listViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
                this.listViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
                this.listViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
                this.listLayoutParams[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    this.listLayoutParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
                }
                this.listLayout.addView(this.listViews[i], this.listLayoutParams[i]);
            }
        }
        resetCapital();
        loadFundLabels();
        updateAccountView();
        bindListeners();
        if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
            queryCapitalDetail(false);
            this.justCreated = true;
        }
        return this.rootView;
    }

    private void updateViewVisibility() {
        if (this.loginLayout != null) {
            if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
                this.loginLayout.setVisibility(View.GONE);
                if (this.screenCallback == ScreenMode.NORMAL) {
                    this.capitalView.setVisibility(View.VISIBLE);
                    this.capitalViewLarge.setVisibility(View.GONE);
                    return;
                }
                this.capitalView.setVisibility(View.GONE);
                this.capitalViewLarge.setVisibility(View.VISIBLE);
            } else {
                this.loginLayout.setVisibility(View.VISIBLE);
                this.capitalView.setVisibility(View.GONE);
                this.capitalViewLarge.setVisibility(View.GONE);
                this.capitalView.setTipVisible(false);
            }
        }
    }

    public final void refreshAfterLogout() {
        if (AppConfig.isSupportDiversionLogin() && getParentFragment() != null) {
            ((DelegateMainFragment) getParentFragment()).refreshHeader();
        }
        updateAccountView();
        if (this.screenCallback == ScreenMode.NORMAL) {
            if (this.capitalView != null) {
                this.capitalView.setVisibility(View.GONE);
            }
        } else if (this.capitalViewLarge != null) {
            this.capitalViewLarge.setVisibility(View.GONE);
        }
        if (this.loginLayout != null) {
            this.loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.fundPopwin != null) {
            if (this.fundPopwin.isShowing()) {
                this.fundPopwin.dismiss();
                this.fundPopwin = null;
                showFundDetail(this.tradeResult, true);
                return;
            }
            this.fundPopwin = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
            if (!isHidden() && !this.hidden && !this.justCreated && !IdleMonitor.getInstance(getActivity()).inBackground
                    && TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
                this.loginReady = false;
                updateAccountView();
                this.loginLayout.setVisibility(View.GONE);
                if (this.screenCallback == ScreenMode.NORMAL) {
                    this.capitalView.setVisibility(View.VISIBLE);
                    this.capitalViewLarge.setVisibility(View.GONE);
                } else {
                    this.capitalView.setVisibility(View.GONE);
                    this.capitalViewLarge.setVisibility(View.VISIBLE);
                }
                loadFundLabels();
                queryCapitalDetail(false);
            }
            if (TradeLogin.isOnlineTimeSet && !isHidden() && !this.hidden && TradeSession.tradeType == 1) {
                TradeLogin.isOnlineTimeSet = false;
                if (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8638) {
                    this.tipDialog = new BaseDialog();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("预留信息：" + Security.infoMessage + "\n");
                    stringBuffer.append("上次登录IP：" + Security.ipAddress + "\n");
                    if (AppConfig.getFlag() == 8638) {
                        stringBuffer.append("上次登录时间：" + Security.loginTime + "\n");
                    } else {
                        stringBuffer.append("上次登录MAC：" + Security.macAddress + "\n");
                    }
                    this.tipDialog.setTitle("安全信息");
                    this.tipDialog.content = stringBuffer.toString();
                    if (AppConfig.getFlag() == 8654) {
                        this.tipDialog.setConfirmButton("确定", null);
                        this.tipDialog.showIfAttached(getActivity());
                    } else {
                        final PreferenceStore preferences = PreferenceStore.getInstance(getActivity());
                        if (preferences.getBoolean("YLXX", true) && (!TextUtils.isEmpty(Security.infoMessage) || AppConfig.getFlag() == 8638)) {
                            this.tipDialog.setConfirmButton("不再提醒", new BaseDialog.DialogListener() {

                                @Override
                                public final void onListener() {
                                    preferences.putBoolean("YLXX", false);
                                }
                            });
                            this.tipDialog.setCancelButton("确定", null);
                            this.tipDialog.showIfAttached(getActivity());
                        }
                    }
                }
            }
            this.justCreated = false;
            if (TradeSession.tradeType == 1) {
                if (!AppConfig.isSupportLoginMsgSeparate() || this.loginReady) {
                    showNextLoginInfo();
                } else {
                    this.checkRequest = new TradeRequest2(new Packet2[]{new Packet2(TradeSession.newRequest("22036").put("1026", 0).toBytes())});
                    this.checkRequest.setListener(this);
                    sendRequest(this.checkRequest);
                }
            }
            if (!TradeSession.pageHandled) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    this.gotoFlag = extras.getString("gotoFlag");
                    this.dynaMenu = extras.getString("DynaMenu");
                }
            }
            gotoRequestedPage();
            if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
                AppropriatenessManager.getInstance().proceed();
            }
        }
    }

    private void showNextLoginInfo() {
        if ((TradeLoginInfoScreen.hasAccountRecords() || !TextUtils.isEmpty(TradeLoginInfoScreen.lastSignType)) && !this.loginQueue.processing && !this.hidden) {
            if (TradeSession.isLoggedIn() && TradeDialogController.savedIndex == -1) {
                TradeDialogController.savedType = TradeLoginInfoScreen.accountRecords.length;
                TradeDialogController.savedIndex = 0;
            } else {
                if (TradeDialogController.savedIndex >= TradeDialogController.savedType) {
                    return;
                }
                String recordType = TradeLoginInfoScreen.accountRecords[TradeDialogController.savedIndex][1];
                String[] recordFields = TradeLoginInfoScreen.accountRecords[TradeDialogController.savedIndex][0].split(new StringBuilder("\\").append("\u0002").toString(), -1);
                if (!recordType.equals("2") || !TradeLoginInfoScreen.hasSignedAgreement) {
                    if (recordType.equals("8") && recordFields.length > 2 && recordFields[2].trim().equals("1")) {
                        TradeSession.logout();
                        AccountLoginManager.getInstance().reset();
                        TradeSession.openLoginPage(getActivity());
                        return;
                    }
                    if (TradeDialogController.browserOpened) {
                        TradeDialogController.browserOpened = false;
                    } else {
                        TradeDialogController.savedIndex++;
                    }
                }
            }
            this.loginQueue.showPendingMessage(getActivity(), TradeDialogController.savedIndex, this);
        }
    }

    private void gotoRequestedPage() {
        if (!TextUtils.isEmpty(this.gotoFlag) && !TradeSession.pageHandled && (TradeDialogController.savedIndex > TradeDialogController.savedType || !this.loginQueue.processing)) {
            TradeSession.openPage(getActivity(), this.gotoFlag, this.dynaMenu);
            this.gotoFlag = null;
            this.dynaMenu = "";
            TradeSession.pageHandled = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 2) {
            this.loginQueue.startSignFlow();
        } else if (resultCode == 17) {
            refreshFunctionGrid();
        } else if (resultCode == 18 && AppConfig.isSupportTradeMainFunctionsEditable()) {
            loadFunctionList();
            this.functionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    private void showFundDetail(TradeResult result, boolean show) {
        if (result == null || result.getCount() == 0) {
            if (show) {
                showDialogMessage("数据异常，请稍候再试...");
            }
        } else if (this.fundPopwin == null) {
            this.fundCount = this.fundIds.length;
            LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) contentLayout.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[this.fundCount];
            TextView[] labelViews = new TextView[this.fundCount];
            this.fundValueViews = new TextView[this.fundCount];
            for (int i = 0; i < this.fundCount; i++) {
                rows[i] = new TableRow(getActivity());
                rows[i].setGravity(Gravity.CENTER);
                labelViews[i] = new TextView(getActivity());
                labelViews[i].setTextColor(getResources().getColor(R.color.black));
                labelViews[i].setGravity(Gravity.LEFT);
                labelViews[i].setPadding(10, 5, 10, 5);
                rows[i].addView(labelViews[i]);
                labelViews[i].setText(this.fundLabels[i]);
                this.fundValueViews[i] = new TextView(getActivity());
                this.fundValueViews[i].setTextColor(getResources().getColor(R.color.black));
                this.fundValueViews[i].setGravity(Gravity.LEFT);
                this.fundValueViews[i].setPadding(70, 5, 10, 5);
                rows[i].addView(this.fundValueViews[i]);
                this.fundValueViews[i].setText("--");
                table.addView(rows[i]);
            }
            this.fundPopwin = new SelfPopwindow(getActivity());
            this.fundPopwin.setContentView(contentLayout);
            this.fundPopwin.setTitle("资金详情");
            for (int i = 0; i < this.fundCount; i++) {
                String value = Functions.nullToEmpty(result.getValue(this.selectedIndex, this.fundIds[i]));
                if (this.fundIds[i].equals("1028")) {
                    value = TradeSession.formatAmount(value);
                }
                if (this.fundIds[i].equals("1064") || this.fundIds[i].equals("2223") || this.fundIds[i].equals("6099")) {
                    setProfitColor(value, this.fundValueViews[i]);
                }
                if (value.equals("")) {
                    value = "--";
                }
                this.fundValueViews[i].setText(value);
            }
            if (show) {
                this.fundPopwin.showAsDropDown(this.rootView);
            }
        } else {
            for (int i = 0; i < this.fundCount; i++) {
                String value = Functions.nullToEmpty(result.getValue(this.selectedIndex, this.fundIds[i]));
                if (this.fundIds[i].equals("1028")) {
                    value = TradeSession.formatAmount(value);
                }
                if (this.fundIds[i].equals("1064") || this.fundIds[i].equals("2223") || this.fundIds[i].equals("6099")) {
                    setProfitColor(value, this.fundValueViews[i]);
                }
                if (value.equals("")) {
                    value = "--";
                }
                this.fundValueViews[i].setText(value);
            }
            if (show) {
                this.fundPopwin.showAsDropDown(this.rootView);
            }
        }
    }

    private void showFundDetailLarge(TradeResult result, boolean show) {
        if (result == null || result.getCount() == 0) {
            if (show) {
                showDialogMessage("数据异常，请稍候再试...");
            }
        } else if (this.fundPopwinLarge == null) {
            this.fundCount = this.fundIds.length;
            LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) contentLayout.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[this.fundCount];
            TextView[] labelViews = new TextView[this.fundCount];
            this.fundValueViewsLarge = new CustomTextView[this.fundCount];
            for (int i = 0; i < this.fundCount; i++) {
                rows[i] = new TableRow(getActivity());
                rows[i].setGravity(Gravity.CENTER);
                labelViews[i] = new TextView(getActivity());
                labelViews[i].setTextSize(16.0f);
                labelViews[i].setTextColor(getResources().getColor(R.color.black));
                labelViews[i].setGravity(Gravity.LEFT);
                labelViews[i].setPadding(10, 5, 10, 5);
                rows[i].addView(labelViews[i]);
                labelViews[i].setText(this.fundLabels[i]);
                this.fundValueViewsLarge[i] = new CustomTextView(getActivity());
                this.fundValueViewsLarge[i].setTextSize(16.0f);
                this.fundValueViewsLarge[i].setTextColor(getResources().getColor(R.color.black));
                this.fundValueViewsLarge[i].setGravity(Gravity.LEFT);
                this.fundValueViewsLarge[i].setPadding(50, 5, 10, 5);
                rows[i].addView(this.fundValueViewsLarge[i]);
                this.fundValueViewsLarge[i].setText("--");
                table.addView(rows[i]);
            }
            this.fundPopwinLarge = new SelfPopwindow(getActivity());
            this.fundPopwinLarge.setContentView(contentLayout);
            this.fundPopwinLarge.setTitle("资金详情");
            this.fundPopwinLarge.useLargeText();
            for (int i = 0; i < this.fundCount; i++) {
                String value = Functions.nullToEmpty(result.getValue(this.selectedIndex, this.fundIds[i]));
                if (this.fundIds[i].equals("1028")) {
                    value = TradeSession.formatAmount(value);
                }
                if (this.fundIds[i].equals("1064") || this.fundIds[i].equals("2223") || this.fundIds[i].equals("6099")) {
                    setProfitColor(value, this.fundValueViewsLarge[i]);
                }
                if (value.equals("")) {
                    value = "--";
                }
                this.fundValueViewsLarge[i].setText(value);
            }
            if (show) {
                this.fundPopwinLarge.showAsDropDown(this.rootView);
            }
        } else {
            for (int i = 0; i < this.fundCount; i++) {
                String value = Functions.nullToEmpty(result.getValue(this.selectedIndex, this.fundIds[i]));
                if (this.fundIds[i].equals("1028")) {
                    value = TradeSession.formatAmount(value);
                }
                if (this.fundIds[i].equals("1064") || this.fundIds[i].equals("2223") || this.fundIds[i].equals("6099")) {
                    setProfitColor(value, this.fundValueViewsLarge[i]);
                }
                if (value.equals("")) {
                    value = "--";
                }
                this.fundValueViewsLarge[i].setText(value);
            }
            if (show) {
                this.fundPopwinLarge.showAsDropDown(this.rootView);
            }
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        updateViewVisibility();
        updateAccountView();
        if (!TradeSession.isLoggedIn()) {
            if (AppConfig.isSupportDiversionLogin() && getParentFragment() != null) {
                ((DelegateMainFragment) getParentFragment()).refreshHeader();
            }
        } else if (this.rootView != null && TradeSession.tradeType == 1) {
            if (!this.lastAccountId.equals(TradeConstants.currentAccount)) {
                this.lastAccountId = TradeConstants.currentAccount;
                resetCapital();
            }
            loadFundLabels();
            queryCapitalDetail(false);
        }
    }

    private void updateAccountView() {
        if (this.accountLayout != null) {
            if (!TradeSession.isLoggedIn() || TradeSession.tradeType != 1) {
                this.accountLayout.setTranslationY(-this.accountLayout.getHeight());
                this.accountLayout.setVisibility(View.GONE);
                this.exitButton.setVisibility(View.GONE);
                return;
            }
            this.accountLayout.setVisibility(View.VISIBLE);
            this.exitButton.setVisibility(View.VISIBLE);
            if (AppConfig.isSupportDiversionLogin()) {
                this.accountLayout.setVisibility(View.GONE);
                this.capitalView.setTipVisible(true);
                this.capitalViewLarge.setTipVisible(true);
            } else {
                this.accountLayout.setData(-1);
                if (this.screenCallback == ScreenMode.NORMAL) {
                    this.capitalView.setTipVisible(false);
                } else {
                    this.capitalViewLarge.setTipVisible(false);
                }
            }
            this.accountLayout.post(new Runnable() {

                @Override
                public final void run() {
                    MarginMenuMainFragmentNew.this.accountLayout.setTranslationY(-MarginMenuMainFragmentNew.this.accountLayout.getHeight());
                }
            });
        }
    }

    private void setProfitColor(String value, TextView textView) {
        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 0.0d) {
            textView.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(value) && Double.parseDouble(value) < 0.0d) {
            textView.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            textView.setTextColor(Color.BLACK);
        }
    }

    private void loadFunctionList() {
        String[] functions = getResources().getStringArray(R.array.MarginMenuMainFunctions);
        if (AppConfig.isSupportTradeMainFunctionsEditable()) {
            boolean hasEditEntry = false;
            if (AccountCache.mainFunctionNames == null) {
                AccountCache.mainFunctionNames = getResources().getStringArray(R.array.MarginMenuMainFunctions);
                AccountCache.getInstance().saveItem(66);
                AccountCache.accountKey = AppConfig2.getInstance().getAccountKey();
                AccountCache.getInstance().saveItem(67);
            } else {
                functions = AccountCache.mainFunctionNames;
                int i = 0;
                while (true) {
                    if (i >= functions.length) {
                        break;
                    } else if (!functions[i].equals(getResources().getString(R.string.trade_function_id_12))) {
                        i++;
                    } else {
                        hasEditEntry = true;
                        break;
                    }
                }
                if (!hasEditEntry) {
                    String[] savedFunctions = functions.clone();
                    functions = new String[(savedFunctions.length + 1)];
                    functions[functions.length - 1] = getResources().getString(R.string.trade_function_id_12);
                    for (int j = 0; j < savedFunctions.length; j++) {
                        functions[j] = savedFunctions[j];
                    }
                }
            }
        }
        this.functionIds = functions;
        ArrayList<TradeFunctionCategory> categories = new ArrayList<>();
        for (int i = 0; i < this.functionIds.length; i++) {
            TradeFunctionCategory tradeFunctionCategory = new TradeFunctionCategory(this.functionIds[i]);
            if (this.functionIds[i].equals(getResources().getString(R.string.trade_function_id_90300))) {
                String[] categoryMenus = getResources().getStringArray(R.array.TradeCategory_Menu_90300);
                ArrayList<TradeFunction> functionList = new ArrayList<>();
                for (int j = 0; j < categoryMenus.length; j++) {
                    functionList.add(new TradeFunction(TradeSession.getFunctionCode(categoryMenus[j]), categoryMenus[j]));
                }
                tradeFunctionCategory.setFunctionsList(functionList);
            } else if (this.functionIds[i].equals(getResources().getString(R.string.trade_function_id_90500))) {
                String[] categoryMenus = getResources().getStringArray(R.array.TradeCategory_Menu_90500);
                ArrayList<TradeFunction> functionList = new ArrayList<>();
                for (int j = 0; j < categoryMenus.length; j++) {
                    functionList.add(new TradeFunction(TradeSession.getFunctionCode(categoryMenus[j]), categoryMenus[j]));
                }
                tradeFunctionCategory.setFunctionsList(functionList);
            }
            categories.add(tradeFunctionCategory);
        }
        if (this.functionListView == null || this.functionAdapter == null) {
            this.functionListView = new NoScrollListView(getActivity());
            this.rootView.findViewById(R.id.line1).setVisibility(View.GONE);
            this.functionAdapter = new TradeCategoryAdapter(getActivity(), categories);
            this.functionAdapter.useLargeLayout = false;
            this.functionAdapter.selectListener = new TradeCategoryAdapter.CategorySelectListener() {

                @Override
                public final void onCategorySelected(String functionId) {
                    if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
                        if (functionId.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.trade_function_id_12))) {
                            Intent intent = new Intent();
                            intent.setClass(MarginMenuMainFragmentNew.this.getActivity(), TradeMainListFunctionEditScreen.class);
                            MarginMenuMainFragmentNew.this.startActivityForResult(intent, 18);
                            return;
                        }
                        TradeSession.openFunction((BaseActivity) MarginMenuMainFragmentNew.this.getActivity(), functionId);
                        return;
                    }
                    TradeSession.handleNotLogin(1);
                }
            };
            this.functionListView.setAdapter(this.functionAdapter);
            this.functionListView.setBackgroundColor(Color.WHITE);
            this.functionListView.setDivider(null);
            this.functionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.listLayout.addView(this.functionListView, this.functionLayoutParams);
            return;
        }
        this.functionAdapter.categories = categories;
        this.functionAdapter.notifyDataSetChanged();
    }

    private String[] getCommonMenus() {
        String[] menus = getResources().getStringArray(R.array.MarginMenuCommon);
        if (AppConfig.isSupportTradeMainFunctionsEditable()) {
            boolean hasEditEntry = false;
            if (AccountCache.commonMenuNames == null) {
                menus = getResources().getStringArray(R.array.MarginMenuCommonNew);
                AccountCache.commonMenuNames = menus;
                AccountCache.getInstance().saveItem(65);
            } else {
                menus = AccountCache.commonMenuNames;
                int i = 0;
                while (true) {
                    if (i >= menus.length) {
                        break;
                    } else if (!menus[i].equals(getResources().getString(R.string.trade_function_id_11))) {
                        i++;
                    } else {
                        hasEditEntry = true;
                        break;
                    }
                }
                if (!hasEditEntry) {
                    String[] savedMenus = menus.clone();
                    menus = new String[(savedMenus.length + 1)];
                    menus[menus.length - 1] = getResources().getString(R.string.trade_function_id_11);
                    for (int j = 0; j < savedMenus.length; j++) {
                        menus[j] = savedMenus[j];
                    }
                }
            }
            AccountCache.accountKey = AppConfig2.getInstance().getAccountKey();
            AccountCache.getInstance().saveItem(67);
        }
        return menus;
    }

    private void loadFundLabels() {
        String[][] dictionary = DictionaryLoader.loadDictionary("12133");
        this.fundLabels = dictionary[0];
        this.fundIds = dictionary[1];
        if (this.fundLabels == null || this.fundIds == null) {
            this.fundLabels = new String[]{""};
            this.fundIds = new String[]{""};
        }
    }

    private void bindListeners() {
        this.capitalView.setCapitalViewClickListener(new CapitalView.OnCapitalViewClickListener() {

            @Override
            public final void onCapitalViewClick(int viewId) {
                if (viewId == R.id.imgYzzz) {
                    ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startActivity(TransferMenuNew.class);
                } else if (viewId == R.id.tvDetail) {
                    MarginMenuMainFragmentNew.this.queryCapitalDetail(true);
                }
            }
        });
        this.capitalViewLarge.setCapitalViewClickListener(new CapitalViewLarge.OnCapitalViewLargeClickListener() {

            @Override
            public final void onCapitalViewClick(int viewId) {
                if (!AppConfig.isSupportLoginMsgSeparate() || MarginMenuMainFragmentNew.this.loginReady) {
                    if (viewId == R.id.imgYzzz) {
                        ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startActivity(TransferMenuNew.class);
                    } else if (viewId == R.id.tv_Zjxq) {
                        MarginMenuMainFragmentNew.this.queryCapitalDetail(true);
                    }
                }
            }
        });
        ButtonClickHandler buttonClickHandler = new ButtonClickHandler();
        this.closeButton.setOnClickListener(buttonClickHandler);
        ItemClickHandler itemClickHandler = new ItemClickHandler();
        if (AppConfig.isSupportTradeMainFunctionsEditable()) {
            this.functionListView.setOnItemClickListener(itemClickHandler);
        } else {
            for (int i = 0; i < this.listViews.length; i++) {
                this.listViews[i].setOnItemClickListener(itemClickHandler);
            }
        }
        this.tvMsg.setOnClickListener(buttonClickHandler);
        this.tvPay.setOnClickListener(buttonClickHandler);
        this.exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                if (!AppConfig.isSupportLoginMsgSeparate() || MarginMenuMainFragmentNew.this.loginReady) {
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle("提示");
                    if (AppConfig.getFlag() == 8686) {
                        baseDialog.content = "您确定要退出账户吗？";
                    } else {
                        baseDialog.content = "你确定退出？";
                    }
                    baseDialog.setConfirmButton(MarginMenuMainFragmentNew.this.getString(R.string.confirm), new BaseDialog.DialogListener() {

                        @Override
                        public final void onListener() {
                            MarginMenuMainFragmentNew.this.loginReady = false;
                            MarginMenuMainFragmentNew.this.resetCapital();
                            TradeSession.logout();
                            AccountLoginManager.getInstance().reset();
                            MarginMenuMainFragmentNew.this.refreshAfterLogout();
                        }
                    });
                    baseDialog.setCancelButton(MarginMenuMainFragmentNew.this.getString(R.string.cancel), null);
                    baseDialog.showIfAttached(MarginMenuMainFragmentNew.this.getActivity());
                }
            }
        });
        this.accountLayout.listener = new AccountLayout.OnProtectChangeListener() {

            @Override
            public final void onProtectChanged(boolean isProtected) {
                if (!AppConfig.isSupportLoginMsgSeparate() || MarginMenuMainFragmentNew.this.loginReady) {
                    MarginMenuMainFragmentNew.this.capitalView.setTipVisible(!isProtected);
                }
            }
        };
    }

    public final void queryCapitalDetail(boolean showPopup) {
        if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
            this.capitalRequest = new TradeRequest2(new Packet2[]{new Packet2(TradeSession.newRequest("12132").put("1028", "0").put("1234", "1").toBytes())});
            this.capitalRequest.data = showPopup;
            registRequestListener(this.capitalRequest);
            sendRequestWithLoading(this.capitalRequest, true);
        }
    }

    public final void queryAllotResult(boolean showDialog) {
        if (TradeSession.isLoggedIn()) {
            this.winningRequest = new TradeRequest2(new Packet2[]{new Packet2(TradeSession.newRequest(String.valueOf("12522")).put("1206", 0).put("1277", 20).put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0)).put("6306", "1").toBytes())});
            registRequestListener(this.winningRequest);
            this.winningRequest.data = showDialog;
            sendRequestWithLoading(this.winningRequest, true);
        }
    }

    public final void queryNewStockResult() {
        if (TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.newRequest(TradeSession.tradeType == 1 ? "18418" : "18416");
            if (TradeSession.tradeType == 0) {
                request.put("1552", "0");
            } else if (TradeSession.tradeType == 1) {
                request.put("1552", "1");
            }
            this.newStockResultRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
            registRequestListener(this.newStockResultRequest);
            sendRequestWithLoading(this.newStockResultRequest, false);
        }
    }

    private void notifyListAdapters() {
        if (!AppConfig.isSupportTradeMainFunctionsEditable()) {
            for (int i = 0; i < this.listAdapters.length; i++) {
                this.listAdapters[i].notifyDataSetChanged();
            }
        }
    }

    private void refreshFunctionGrid() {
        if (AppConfig.isSupportTradeMainFunctionsEditable()) {
            this.menuAdapter.functionIds = getCommonMenus();
            this.menuAdapter.showNewStockMark = this.hasNewStock || this.hasConvertibleBond;
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        if (requestHandle == this.capitalRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getValue("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                int count = result.getCount();
                if (count > 0) {
                    int index = 0;
                    while (true) {
                        if (index >= count) {
                            index = 0;
                            break;
                        }
                        String mainFlag = result.getValue(index, "1415");
                        if (mainFlag != null && mainFlag.equals("1")) {
                            break;
                        }
                        index++;
                    }
                    if (this.screenCallback == ScreenMode.NORMAL) {
                        this.capitalView.setData(result, index);
                    } else {
                        this.capitalViewLarge.setData(result, index);
                    }
                    this.tradeResult = result;
                    this.selectedIndex = index;
                }
                boolean showPopup = (Boolean) requestHandle.getData();
                if (this.screenCallback == ScreenMode.NORMAL) {
                    showFundDetail(this.tradeResult, showPopup);
                } else {
                    showFundDetailLarge(this.tradeResult, showPopup);
                }
                if (!showPopup) {
                    if (TradeSession.isLoggedIn()) {
                        TradeResult newStockRequest = TradeSession.newRequest(String.valueOf("12938")).put("1206", 0)
                                .put("1022", "").put("1023", "").put("1277", 20).put("1026", "").put("2315", "4").put("1972", "");
                        this.accountRequest = new TradeRequest2(new Packet2[]{new Packet2(newStockRequest.toBytes())});
                        registRequestListener(this.accountRequest);
                        sendRequestWithLoading(this.accountRequest, true);
                    }
                    this.newStockQuery = new ParamRequest();
                    this.newStockQuery.path = AppConfig.getKzzsgJsonUrl();
                    this.newStockQuery.setListener(this);
                    sendRequest(this.newStockQuery);
                }
            }
        } else if (requestHandle == this.newStockQuery) {
            RawResponse rawResponse = (RawResponse) response;
            String body = new String(rawResponse.data);
            try {
                JSONObject data = new JSONObject(body).optJSONObject("data");
                JSONArray bondList = data != null ? data.optJSONArray("ns1") : null;
                if (bondList != null && bondList.length() > 0) {
                    this.hasConvertibleBond = true;
                    notifyListAdapters();
                    refreshFunctionGrid();
                } else {
                    this.hasConvertibleBond = false;
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (requestHandle == this.accountRequest) {
            if (AppConfig.getFlag() != 8621) {
                if (AppConfig.getFlag() == 8635) {
                    if (!Functions.nullToEmpty(TradeSession.savedAccount).equals(TradeConstants.currentAccount)) {
                        TradeSession.savedAccount = TradeConstants.currentAccount;
                        queryAllotResult(true);
                    }
                } else if (TradeSession.getNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount) == 1) {
                    queryAllotResult(true);
                }
            }
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    return;
                }
                int count = result.getCount();
                if (AppConfig.getFlag() == 8621) {
                    if (count == 0) {
                        if (TradeSession.getNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount) == 1) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                queryNewStockResult();
                                return;
                            }
                            queryAllotResult(false);
                        }
                        return;
                    }
                    if (TradeSession.checkNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount, "0") == 1) {
                        String[][] dictionary = DictionaryLoader.loadDictionary("12939");
                        String[] labels = dictionary[0];
                        String[] keys = dictionary[1];
                        String[] headers = {""};
                        ArrayList lines = new ArrayList();
                        for (int i = 0; i < count; i++) {
                            headers = new String[(keys.length < 3 ? keys.length : 3)];
                            String line = "";
                            for (int j = 0; j < headers.length; j++) {
                                headers[j] = labels[j];
                                String value = result.getValue(i, keys[j]);
                                if (value == null) {
                                    value = "";
                                }
                                if (keys[j].equals("1026")) {
                                    value = TradeSession.formatDate(value);
                                } else if (keys[j].equals("1028")) {
                                    value = TradeSession.formatAmount(value);
                                } else if (keys[j].equals("1214")) {
                                    value = TradeSession.formatRate(value);
                                } else if (keys[j].equals("1193")) {
                                    value = TradeSession.formatPercent(value);
                                } else if (keys[j].equals("1021")) {
                                    value = TradeSession.formatNumber(value);
                                }
                                line = line + (value + "    ");
                            }
                            lines.add(line);
                        }
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < headers.length; i++) {
                            stringBuffer.append(headers[i] + "  ");
                        }
                        stringBuffer.append("\n");
                        Iterator it = lines.iterator();
                        while (it.hasNext()) {
                            stringBuffer.append(((String) it.next()) + "\n");
                        }
                        StringBuffer content = stringBuffer.append("\n温馨提示:申购新股需市值配售额度");
                        this.newStockDialog = new BaseDialog();
                        this.newStockDialog.setTitle("今日新股信息提醒");
                        this.newStockDialog.content = content.toString();
                        this.newStockDialog.setConfirmButton("申购新股", new BaseDialog.DialogListener() {

                            @Override
                            public final void onListener() {
                                if (TradeSession.getNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount) == 1) {
                                    if (MarginMenuMainFragmentNew.this.getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        MarginMenuMainFragmentNew.this.queryNewStockResult();
                                    } else {
                                        MarginMenuMainFragmentNew.this.queryAllotResult(false);
                                    }
                                }
                                NewStockLauncher.openNewStockPage(MarginMenuMainFragmentNew.this.getActivity(), null);
                                TradeSession.setNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount, "0", "0");
                            }
                        });
                        this.newStockDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                            @Override
                            public final void onListener() {
                                if (TradeSession.getNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount) == 1) {
                                    if (MarginMenuMainFragmentNew.this.getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        MarginMenuMainFragmentNew.this.queryNewStockResult();
                                    } else {
                                        MarginMenuMainFragmentNew.this.queryAllotResult(false);
                                    }
                                }
                                TradeSession.setNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount, "0", "0");
                            }
                        });
                        this.newStockDialog.setCancelable(false);
                        this.newStockDialog.showIfAttached(getActivity());
                    } else if (TradeSession.getNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount) == 1) {
                        if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                            queryNewStockResult();
                        } else {
                            queryAllotResult(false);
                        }
                    }
                }
                if (count > 0) {
                    this.hasNewStock = true;
                    notifyListAdapters();
                    refreshFunctionGrid();
                } else {
                    this.hasNewStock = false;
                }
            }
        } else if (requestHandle == this.winningRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    return;
                }
                int count = result.getCount();
                if (count > 0) {
                    String detail = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                    String summary = "恭喜您中签啦！";
                    for (int i = 0; i < count; i++) {
                        String code = Functions.nullToEmpty(result.getValue(i, "1036"));
                        String name = Functions.nullToEmpty(result.getValue(i, "1037"));
                        summary = summary + name + " (" + code + " )";
                        String amount = Functions.nullToEmpty(result.getValue(i, "1219"));
                        if (TextUtils.isEmpty(amount)) {
                            amount = Functions.nullToEmpty(result.getValue(i, "1047"));
                        }
                        summary = summary + amount + "股  ";
                        detail = detail + name + " (" + code + " )中签" + amount + "股\n";
                    }
                    String summaryText = summary + " 详情";
                    if (AppConfig.getFlag() == 8635) {
                        BaseDialog baseDialog = new BaseDialog();
                        baseDialog.setTitle("中签提醒");
                        baseDialog.content = detail;
                        baseDialog.setConfirmButton("恩，我知道了", null);
                        baseDialog.setCancelable(false);
                        baseDialog.showIfAttached(getActivity());
                    } else if (TradeSession.getNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount) == 1) {
                        if ((Boolean) this.winningRequest.data) {
                            BaseDialog baseDialog = new BaseDialog();
                            baseDialog.setTitle("中签提醒");
                            baseDialog.content = detail;
                            baseDialog.setConfirmButton("恩，我知道了", null);
                            baseDialog.setCancelable(false);
                            baseDialog.showIfAttached(getActivity());
                            TradeSession.setNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount, "0");
                        } else {
                            this.remindLayout.setVisibility(View.VISIBLE);
                            this.tvPay.setText(summaryText);
                        }
                    }
                }
            }
        } else if (requestHandle == this.newStockResultRequest) {
            TradeResult result = TradeResult.parse(((TradeResponse2) response).packet.payload);
            if (result.isSuccess()) {
                int count = result.getCount();
                if (count <= 0) {
                    return;
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("恭喜！您本次新股申购已中签,中签情况如下：\n");
                String text = "恭喜！您本次新股申购已中签,中签情况如下：\n";
                boolean hasWinning = false;
                int searchFrom = 0;
                for (int i = 0; i < count; i++) {
                    String code = Functions.nullToEmpty(result.getValue(i, "1036"));
                    String name = Functions.nullToEmpty(result.getValue(i, "1037"));
                    String winningAmount = "" + NumberUtils.normalizeNumber(Functions.nullToEmpty(result.getValue(i, "1060")));
                    String requiredFunds = Functions.nullToEmpty(result.getValue(i, "6134"));
                    if (Functions.parseFloat(winningAmount) > 0.0f) {
                        String line = name + "\t" + code + "\n中签" + winningAmount + "股,所需资金" + requiredFunds
                                + "元\n";
                        text = text + line;
                        spannableStringBuilder.append(line);
                        int fundsIndex = text.indexOf("资金" + requiredFunds, searchFrom);
                        searchFrom = fundsIndex + 1;
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                        // highlight the required amount, which starts right after the two-character label
                        int start = fundsIndex + 2;
                        spannableStringBuilder.setSpan(span, start, requiredFunds.length() + start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        hasWinning = true;
                    }
                }
                spannableStringBuilder.append("请于今日16点前确保您的可用资金。\n");
                if (hasWinning) {
                    this.newStockDialog = new BaseDialog();
                    this.newStockDialog.setTitle("中签提醒");
                    this.newStockDialog.spannableContent = spannableStringBuilder;
                    this.newStockDialog.setConfirmButton("马上去转账", new BaseDialog.DialogListener() {

                        @Override
                        public final void onListener() {
                            MarginMenuMainFragmentNew.this.startActivity(TransferMenuNew.class, null);
                        }
                    });
                    this.newStockDialog.setCancelButton("嗯,我知道了", null);
                    this.newStockDialog.setCancelable(false);
                    if (isAdded()) {
                        this.newStockDialog.cancelColorOverride = getResources().getColor(R.color.gray);
                    }
                    this.newStockDialog.showIfAttached(getActivity());
                    TradeSession.setNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount, "0");
                }
            }
        } else if (requestHandle == this.appropriatenessRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getValue("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                AppropriatenessMenu.questionnaireId = result.getValue(0, "1393");
                AppropriatenessMenu.riskCode = result.getValue(0, "1336");
                AppropriatenessMenu.riskName = result.getValue(0, "1322");
                AppropriatenessMenu.surveyCode = result.getValue(0, "1351");
                AppropriatenessMenu.expireDate = result.getValue(0, "1337");
                if (TextUtils.isEmpty(AppropriatenessMenu.riskCode) || TextUtils.isEmpty(AppropriatenessMenu.riskName)) {
                    showDialogMessage("未查询到您的风险等级");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("当前用户风险等级：" + AppropriatenessMenu.riskName + "," + AppropriatenessMenu.riskCode + "。");
                if (AppropriatenessMenu.expireDate != null) {
                    sb.append("\n风险测评到期日为：" + AppropriatenessMenu.expireDate + ",");
                }
                if (AppropriatenessMenu.expireDate != null && Functions.toDate(AppropriatenessMenu.expireDate) < Functions.toDate(TradeSession.getToday())) {
                    sb.append("您的风险测评已过期，请再次参加测评。");
                } else if (AppropriatenessMenu.expireDate != null) {
                    sb.append("请于此日期前再次参加测评。");
                }
                showDialogMessage(sb.toString());
            }
        } else if (requestHandle == this.checkRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    int count = result.getCount();
                    if (count <= 0) {
                        this.loginReady = true;
                        return;
                    }
                    TradeLoginInfoScreen.accountRecords = (String[][]) Array.newInstance(String.class, count, 2);
                    TradeDialogController.statusFlags = new String[count];
                    for (int i = 0; i < count; i++) {
                        TradeLoginInfoScreen.accountRecords[i][0] = result.getValue(i, "1292", "");
                        TradeLoginInfoScreen.accountRecords[i][1] = result.getValue(i, "1799", "");
                        TradeDialogController.statusFlags[i] = result.getValue(i, "6249", "0");
                    }
                    this.loginReady = true;
                    showNextLoginInfo();
                } else {
                    this.loginReady = true;
                }
            }
        }
        if (this.responseListener != null) {
            this.responseListener.handleResponse(requestHandle, response);
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        if (requestHandle == this.capitalRequest) {
            if ((Boolean) requestHandle.getData()) {
                if (this.screenCallback == ScreenMode.NORMAL) {
                    if (this.fundPopwin == null) {
                        showFundDetail(this.tradeResult, true);
                    } else {
                        this.fundPopwin.showAsDropDown(this.rootView);
                    }
                } else if (this.fundPopwinLarge == null) {
                    showFundDetailLarge(this.tradeResult, true);
                } else {
                    this.fundPopwinLarge.showAsDropDown(this.rootView);
                }
            }
        } else if (requestHandle == this.checkRequest) {
            this.loginReady = true;
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == this.capitalRequest) {
            if ((Boolean) requestHandle.getData()) {
                if (this.screenCallback == ScreenMode.NORMAL) {
                    if (this.fundPopwin == null) {
                        showFundDetail(this.tradeResult, true);
                        return;
                    }
                    this.fundPopwin.showAsDropDown(this.rootView);
                } else if (this.fundPopwinLarge == null) {
                    showFundDetailLarge(this.tradeResult, true);
                } else {
                    this.fundPopwinLarge.showAsDropDown(this.rootView);
                }
            }
        } else if (requestHandle == this.checkRequest) {
            this.loginReady = true;
        }
    }

    @Override
    public final void showMessage(String message) {
        if (message != null) {
            showDialogMessage(message);
        }
    }

    @Override
    public final void onFailure() {
        showDialogMessage("网络或接口异常，适当性检查中断");
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public final void onResultWithMessage(String checkCode, String businessType) {
        Bundle bundle = new Bundle();
        bundle.putString("sdxjym", checkCode);
        if ("24".equals(businessType)) {
            if (AppConfig.getFlag() == 8660) {
                if (MarColVerify.verified) {
                    ((BaseActivity) getActivity()).startActivity(MarginCreditChangeMain.class, bundle);
                    return;
                }
                bundle.putString("str1738", businessType);
                startActivity(MarColVerify.class, bundle);
                return;
            }
            ((BaseActivity) getActivity()).startActivity(MarginCreditChangeMain.class, bundle);
        } else if ("9".equals(businessType)) {
            if (AppConfig.getFlag() == 8660) {
                ((BaseActivity) getActivity()).startActivity(MarginContractExtensionRuleScreen.class, bundle);
            } else {
                ((BaseActivity) getActivity()).startActivity(MarginContractExtensionMain.class, bundle);
            }
        }
    }

    @Override
    public final void onResult(NewStockPresenter.NewStockInfo2 info) {
        if (info.flag) {
            ((BaseActivity) getActivity()).startActivity(NewRobotTabActivity.class);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("content", info.code);
        ((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class, bundle);
    }

    @Override
    public final void onCapitalViewClick(int viewId) {
        if (viewId == R.id.imgYzzz) {
            ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
        } else if (viewId == R.id.tvDetail) {
            queryCapitalDetail(true);
        }
    }

    @Override
    public final void setScreenCallback(ScreenMode screenMode) {
        super.setScreenCallback(screenMode);
        if (AppConfig.getFlag() != 8606) {
            if (this.menuAdapter != null) {
                this.menuAdapter.notifyDataSetChanged();
            }
            if (this.listAdapters != null) {
                for (MenuAdapter menuAdapter2 : this.listAdapters) {
                    menuAdapter2.notifyDataSetChanged();
                }
            }
        }
    }

    final class ViewHolder {
        TextView largeText;
        RelativeLayout partLayout;
        RecyclerView partRecycler;
        TextView titleText;
        TextView valueText;
        TextView explainText;

        ViewHolder() {
        }
    }

    final class MenuAdapter extends BaseAdapter {
        String[] itemNames;
        int[] itemTypes;

        MenuAdapter() {
        }

        @Override
        public final int getCount() {
            return this.itemNames.length;
        }

        @Override
        public final Object getItem(int position) {
            return this.itemNames[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = MarginMenuMainFragmentNew.this.inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) view.findViewById(R.id.tv);
                viewHolder.valueText = (TextView) view.findViewById(R.id.tv1);
                viewHolder.explainText = (TextView) view.findViewById(R.id.tvExplain);
                viewHolder.largeText = (TextView) view.findViewById(R.id.tv_large);
                viewHolder.partLayout = (RelativeLayout) view.findViewById(R.id.rl_part1);
                viewHolder.partRecycler = (RecyclerView) view.findViewById(R.id.rv_part2);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (MarginMenuMainFragmentNew.this.screenCallback == ScreenMode.LARGE) {
                viewHolder.titleText.setVisibility(View.GONE);
                viewHolder.explainText.setVisibility(View.GONE);
                viewHolder.largeText.setVisibility(View.VISIBLE);
                viewHolder.largeText.setText(this.itemNames[position]);
            } else {
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.explainText.setVisibility(View.VISIBLE);
                viewHolder.largeText.setVisibility(View.GONE);
                viewHolder.titleText.setText(this.itemNames[position]);
                String itemDescription = TradeSession.getItemDescription(MarginMenuMainFragmentNew.this.getActivity(), this.itemNames[position]);
                if (TextUtils.isEmpty(itemDescription)) {
                    viewHolder.explainText.setVisibility(View.GONE);
                } else {
                    viewHolder.explainText.setVisibility(View.VISIBLE);
                    viewHolder.explainText.setText(itemDescription);
                }
            }
            if (this.itemNames[position].equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.NewStockMenu_XGSG)) || this.itemNames[position].equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.MarginMenuMain_XGSG))) {
                if (!MarginMenuMainFragmentNew.this.hasNewStock || !MarginMenuMainFragmentNew.this.hasConvertibleBond || !TradeSession.hasPendingNotice(MarginMenuMainFragmentNew.this.getActivity(), 0)) {
                    if (MarginMenuMainFragmentNew.this.hasNewStock) {
                        viewHolder.valueText.setVisibility(View.VISIBLE);
                        viewHolder.valueText.setText("今日有新股");
                    } else if (!MarginMenuMainFragmentNew.this.hasConvertibleBond || !TradeSession.hasPendingNotice(MarginMenuMainFragmentNew.this.getActivity(), 0)) {
                        viewHolder.valueText.setVisibility(View.GONE);
                    } else {
                        viewHolder.valueText.setVisibility(View.VISIBLE);
                        viewHolder.valueText.setText("今日有新债");
                    }
                } else {
                    viewHolder.valueText.setVisibility(View.VISIBLE);
                    viewHolder.valueText.setText("今日有新股新债");
                }
            } else if ((itemNames[position].equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.ConvertibleBondMenu_KZZSG)) || itemNames[position].equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.TradeMenu_ConvertibleBond))) && MarginMenuMainFragmentNew.this.hasConvertibleBond) {
                viewHolder.valueText.setVisibility(View.VISIBLE);
                viewHolder.valueText.setText("今日有可转债");
            } else if (!itemNames[position].equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.TradeMenu_ThreeTrade)) || !AppConfig.isSupportThreeMarketStock20200107() || !MarginMenuMainFragmentNew.this.hasNewStockTip) {
                viewHolder.valueText.setVisibility(View.GONE);
            } else {
                viewHolder.valueText.setVisibility(View.VISIBLE);
                viewHolder.valueText.setText("今日有新股");
            }
            return view;
        }
    }

    final class ItemClickHandler implements AdapterView.OnItemClickListener {
        ItemClickHandler() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String name;
            if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
                if (!(!AppConfig.isSupportLoginMsgSeparate() || MarginMenuMainFragmentNew.this.loginReady)) {
                    return;
                }
                if (MarginMenuMainFragmentNew.this.screenCallback == ScreenMode.NORMAL) {
                    name = ((TextView) view.findViewById(R.id.tv)).getText().toString();
                } else {
                    name = ((TextView) view.findViewById(R.id.tv_large)).getText().toString();
                }
                if (name.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.Trade_Common))) {
                    ((DelegateMainFragment) MarginMenuMainFragmentNew.this.getParentFragment()).onAccountSelected(0);
                } else if (name.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.TradeMenu_NewRobot))) {
                    if (MarginMenuMainFragmentNew.this.responseListener == null) {
                        MarginMenuMainFragmentNew.this.responseListener = new NewStockPresenter(MarginMenuMainFragmentNew.this, MarginMenuMainFragmentNew.this);
                    }
                    MarginMenuMainFragmentNew.this.responseListener.loadData();
                } else if (name.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.TradeAppropriatenessMenu_FXXXCX)) && !AppConfig.isNewAppropriateness()) {
                    MarginMenuMainFragmentNew.this.appropriatenessRequest = new TradeRequest2(new Packet2[]{new Packet2(TradeSession.newRequest("12282").put("1671", "1").toBytes())});
                    MarginMenuMainFragmentNew.this.registRequestListener(MarginMenuMainFragmentNew.this.appropriatenessRequest);
                    MarginMenuMainFragmentNew.this.sendRequestWithLoading(MarginMenuMainFragmentNew.this.appropriatenessRequest, true);
                } else if (name.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.MarginMenuMain_SXBG)) && AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8660) {
                    AppropriatenessManager.getInstance().reset();
                    AppropriatenessManager.getInstance().begin(MarginMenuMainFragmentNew.this.getActivity(), MarginMenuMainFragmentNew.this, null, null, null, "24", "16", "0");
                } else if (name.equals(MarginMenuMainFragmentNew.this.getResources().getString(R.string.MarginMenuMain_HYZQ)) && AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8660) {
                    AppropriatenessManager.getInstance().reset();
                    AppropriatenessManager.getInstance().begin(MarginMenuMainFragmentNew.this.getActivity(), MarginMenuMainFragmentNew.this, null, null, null, "9", "7", "0");
                } else {
                    TradeSession.openMenuFunction((BaseActivity) MarginMenuMainFragmentNew.this.getActivity(), name);
                }
            } else {
                TradeSession.handleNotLogin(1);
            }
        }
    }

    final class ButtonClickHandler implements View.OnClickListener {
        ButtonClickHandler() {
        }

        @Override
        public final void onClick(View view) {
            if (TradeSession.isLoggedIn() && TradeSession.tradeType == 1) {
                if (AppConfig.isSupportLoginMsgSeparate() && !MarginMenuMainFragmentNew.this.loginReady) {
                    return;
                }
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.btn_yzzz:
                    case R.id.btn_yzzz2:
                        ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startActivity(TransferMenuNew.class);
                        return;
                    case R.id.xgsgMsg:
                        MallManager.getInstance().fundAccount = MarginMenuMainFragmentNew.this.stockCode;
                        bundle.putString("name_Mark", MarginMenuMainFragmentNew.this.getResources().getString(R.string.MarginMenuMain_XG));
                        bundle.putInt("mark_type", 4660);
                        ((BaseActivity) MarginMenuMainFragmentNew.this.getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
                        return;
                    case R.id.xgsgPay:
                        bundle.putInt("id_Mark", 12522);
                        bundle.putInt("mark_type", 1);
                        bundle.putString("name_Mark", MarginMenuMainFragmentNew.this.getResources().getString(R.string.NewStockMenu_ZQCX));
                        MarginMenuMainFragmentNew.this.startActivity(NewStockFragmentActivity.class, bundle);
                        return;
                    case R.id.close:
                        MarginMenuMainFragmentNew.this.remindLayout.setVisibility(View.GONE);
                        TradeSession.setNewStockFlag(TradeSession.tradeType + "", TradeConstants.currentAccount, "0");
                        return;
                    default:
                        return;
                }
            } else {
                TradeSession.handleNotLogin(1);
            }
        }
    }
}
