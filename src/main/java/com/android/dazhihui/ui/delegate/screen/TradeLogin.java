package com.android.dazhihui.ui.delegate.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Md5Digest;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.crypto.AccountInfo;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionLoader;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionSaveConverter;
import com.android.dazhihui.ui.delegate.screen.newTrade.CachedRegionListener;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionDownloadListener;
import com.android.dazhihui.ui.delegate.screen.newTrade.TradeOption;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CaptchaGenerator;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.PreferenceStore;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeLogin extends DelegateBaseActivity
  implements MallManager.ResultListener, AccountLoginManager.TradeActionListener, AccountLoginManager.SessionCallback, DzhHeader.OnTabCheckListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener, PermissionRequester.PermissionCallback, NetworkManager.NetworkListener
{
  public static boolean isTradeAutoLogin;
  public static boolean isTradeLoggedIn;
  public static int lastLoginType;
  public static int lastLoginFlag;
  public static int lastLoginCode;
  public static String tradeTag = "";
  public static boolean hasPresetOrder = false;
  public static boolean isPresetAccountMatched = false;
  public static String loginAccount;
  public static boolean isOnlineTimeSet = false;
  /** The last handshake with the trade server failed (communication password or verification). */
  public static boolean loginFailed;
  PopupWindow errorPopup;
  int minuteProgress;
  int dayProgress;
  int wrongPasswordCount = 0;
  LinearLayout mainMenuLayout;
  private ScrollView loginScrollView;
  DzhHeader header;
  private RelativeLayout verifyTypeLayout;
  private RelativeLayout verifyCodeLayout;
  EditText verifyCodeEdit;
  TextView verifyCodeText;
  TextView txPassChangeText;
  ImageView onlineTimeCircle;
  private LinearLayout protectAccountButton;
  ImageView protectAccountCircle;
  private View onlineTimeButton;
  View onlineTimeTextLayout;
  TextView onlineTimeText;
  private Button loginButton;
  private Toast toast;
  protected EditText departEdit;
  TextView onlineTimeValueText;
  Button onlineConfirmButton;
  TextView onlineUnitText;
  TextView todayText;
  ImageView todayImage;
  LinearLayout todayLayout;
  TextView daysText;
  ImageView daysImage;
  LinearLayout daysLayout;
  TextView minText;
  TextView maxText;
  boolean isMinuteMode;
  PopupWindow onlineTimePopup;
  private View departLayout;
  String[] branchCodes;
  String[] branchNames;
  private String[] normalCodes;
  private String[] normalNames;
  private String[] marginCodes;
  private String[] marginNames;
  private String[] optionCodes;
  private String[] optionNames;
  String verifyCode;
  String gotoFlag;
  private String dynaMenu;
  com.android.dazhihui.ui.widget.KeyboardHelper2 keyboardHelper;
  private byte[] randomKey;
  private RegionLoader regionManager;
  Regions regions;
  SeekBar onlineSeekBar;
  protected DropDownEditTextView accountTypeEdit;
  protected DropDownEditTextView2 accountEdit;
  public EditText passwordEdit;
  protected DropDownEditTextView verifyTypeEdit;
  protected ArrayList<String> normalAccounts;
  protected ArrayList<String> marginAccounts;
  protected ArrayList<String> optionAccounts;
  protected int accountType;
  protected String departName;
  protected String departAbbr;
  protected String departId;
  protected String departAbbrId;
  protected String presetAccount;
  protected boolean hasPresetAccount;
  boolean isProtectAccount = false;
  protected boolean clearAccount = false;
  protected int entrustMode = -1;
  protected int shSzType = 0;
  boolean isDirectLogin = false;
  Handler messageHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message msg)
    {
      if (msg.what == 0)
      {
        TradeLogin.this.attemptLogin();
      }
      else if (msg.what == 1)
      {
        String accountKey = (String)msg.obj;
        ArrayList<FieldHolder> requests = AccountLoginManager.getInstance().pendingRequests;
        if (requests == null)
        {
          if (TradeConstants.isYzfsSupported())
          {
            TradeLogin.this.verifyTypeLayout.setVisibility(View.VISIBLE);
            TradeLogin.this.verifyCodeLayout.setVisibility(View.VISIBLE);
            TradeLogin.this.verifyTypeEdit.setVisibility(View.VISIBLE);
            TradeLogin.this.verifyCodeEdit.setVisibility(View.VISIBLE);
          }
          return;
        }
        for (int i = 0; i < requests.size(); i++)
        {
          if ((requests.get(i).text3.equals(accountKey)) && (requests.get(i).count == TradeLogin.this.accountType))
          {
            TradeLogin.this.passwordEdit.setText(requests.get(i).text4);
            TradeLogin.this.verifyTypeLayout.setVisibility(View.GONE);
            TradeLogin.this.verifyCodeLayout.setVisibility(View.GONE);
            TradeLogin.this.verifyTypeEdit.setVisibility(View.GONE);
            TradeLogin.this.verifyCodeEdit.setVisibility(View.GONE);
            return;
          }
        }
        if (TradeConstants.isYzfsSupported())
        {
          TradeLogin.this.verifyTypeLayout.setVisibility(View.VISIBLE);
          TradeLogin.this.verifyCodeLayout.setVisibility(View.VISIBLE);
          TradeLogin.this.verifyTypeEdit.setVisibility(View.VISIBLE);
          TradeLogin.this.verifyCodeEdit.setVisibility(View.VISIBLE);
        }
      }
      super.handleMessage(msg);
    }
  };
  List<String> tradeTypes = new ArrayList();
  private final String normalTradeName = "普通交易";
  private final String marginTradeName = "融资融券";
  private final String optionTradeName = "个股期权";
  private String sessionKeyText = "";
  private TradeRequest2 loginRequest = null;
  private TradeRequest2 accountInfoRequest = null;
  private TradeRequest2 lookupRequest = null;
  final int maxOnlineMinutes = AppConfig.getMaxOnlineTime();
  private final int minOnlineMinutes = 5;
  int maxOnlineDays = 365;
  int minOnlineDays = 1;
  protected int onlineMinutes = 0;
  int fixedHeight = 175;
  int fixedSpacing = 2;

  static int tradeTypeIndex(String typeName)
  {
    return tradeTypeIndexOf(typeName);
  }

  static void applyInputFilter(TradeLogin login, String typeName)
  {
    login.applyInputFilter(typeName);
  }

  static void requestLogin(TradeLogin login)
  {
    login.requestLogin(false);
  }

  static PopupWindow clearOnlineTimePopup(TradeLogin login)
  {
    login.onlineTimePopup = null;
    return null;
  }

  @Override
  protected void init(Bundle bundle)
  {
    super.init(bundle);
    if (AppConfig.getFlag() == 8680)
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.tradelogin_layout);
    NetworkManager.getInstance().setAutoConnect(false);
    this.header = ((DzhHeader)findViewById(R.id.dzhHeader));
    this.header.setup(this, this);
    ((RelativeLayout)findViewById(R.id.rl_root)).getRootView().setBackgroundColor(getResources().getColor(R.color.white));
    this.header.setOnCheckedChangeListener(this);
    this.entrustMode = getIntent().getExtras().getInt("type", this.entrustMode);
    this.shSzType = getIntent().getExtras().getInt("sh_sz_type", 0);
    tradeTag = getIntent().getExtras().getString("tag", "");
    this.mainMenuLayout = ((LinearLayout)findViewById(R.id.mainmenu_layout));
    this.loginScrollView = ((ScrollView)findViewById(R.id.sv_login));
    this.departEdit = ((EditText)findViewById(R.id.et_depart));
    this.accountTypeEdit = ((DropDownEditTextView)findViewById(R.id.et_account_type));
    this.accountEdit = ((DropDownEditTextView2)findViewById(R.id.et_account));
    this.passwordEdit = ((EditText)findViewById(R.id.et_passwords));
    this.verifyTypeLayout = ((RelativeLayout)findViewById(R.id.rl_yzfs));
    this.verifyTypeEdit = ((DropDownEditTextView)findViewById(R.id.et_yzfs));
    this.verifyCodeLayout = ((RelativeLayout)findViewById(R.id.rl_yzm));
    this.verifyCodeEdit = ((EditText)findViewById(R.id.et_yzm));
    this.verifyCodeText = ((TextView)findViewById(R.id.tv_yzm));
    this.onlineTimeButton = findViewById(R.id.online_time_bt);
    this.onlineTimeTextLayout = findViewById(R.id.online_time_text_layout);
    this.onlineTimeText = ((TextView)findViewById(R.id.online_time_text));
    this.onlineTimeCircle = ((ImageView)findViewById(R.id.online_time_circle));
    this.protectAccountCircle = ((ImageView)findViewById(R.id.protect_account_circle));
    this.loginButton = ((Button)findViewById(R.id.btn_login));
    this.departLayout = findViewById(R.id.rl_depart);
    if ((AppConfig.getFlag() == 8624) || (AppConfig.getFlag() == 8627) || (AppConfig.getFlag() == 8706))
      this.departLayout.setVisibility(View.GONE);
    if (AppConfig.getFlag() == 8617)
    {
      this.txPassChangeText = ((TextView)findViewById(R.id.tv_txpass_change));
      this.txPassChangeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      this.txPassChangeText.getPaint().setAntiAlias(true);
      this.txPassChangeText.setOnClickListener(new ChangePasswordClickListener(this));
    }
    if (AppConfig.getFlag() == 8628)
    {
      findViewById(R.id.btnFindAccount).setOnClickListener(new FindAccountClickListener(this));
      findViewById(R.id.btnFindPsw).setOnClickListener(new FindPasswordClickListener(this));
      findViewById(R.id.ll_error).setOnClickListener(new LoginErrorClickListener(this));
    }
    if (AppConfig.getFlag() == 8660)
    {
      findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_error).setOnClickListener(new LoginErrorClickListener(this));
      findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
      findViewById(R.id.btnFindAccount).setVisibility(View.GONE);
      findViewById(R.id.btnFindPsw).setOnClickListener(new FindClickListener(this));
    }
    if (AppConfig.getFlag() == 8682)
    {
      this.departLayout.setVisibility(View.GONE);
      findViewById(R.id.rl_account_type).setVisibility(View.GONE);
      ((TextView)findViewById(R.id.tv_account)).setText("资金账号");
      ((TextView)findViewById(R.id.tv_passwords)).setText("交易密码");
    }
    if (AppConfig.getFlag() == 8634)
    {
      findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
      FindClickListener helpListener = new FindClickListener(this);
      findViewById(R.id.btnFindAccount).setOnClickListener(helpListener);
      findViewById(R.id.btnFindPsw).setOnClickListener(helpListener);
    }
    this.protectAccountButton = ((LinearLayout)findViewById(R.id.protect_account_bt));
    this.protectAccountButton.setVisibility(View.VISIBLE);
    if (TradeConstants.isYzfsSupported())
    {
      this.verifyTypeLayout.setVisibility(View.VISIBLE);
      this.verifyCodeLayout.setVisibility(View.VISIBLE);
      this.verifyTypeEdit.setVisibility(View.VISIBLE);
      this.verifyCodeEdit.setVisibility(View.VISIBLE);
      this.verifyCodeText.setVisibility(View.VISIBLE);
      this.verifyTypeEdit.setDestET(this.verifyCodeEdit);
    }
    else
    {
      this.verifyTypeLayout.setVisibility(View.GONE);
      this.verifyCodeLayout.setVisibility(View.GONE);
      this.verifyTypeEdit.setVisibility(View.GONE);
      this.verifyCodeEdit.setVisibility(View.GONE);
      this.verifyCodeText.setVisibility(View.GONE);
    }
    this.departEdit.setOnClickListener(new RegionClickListener(this));
    this.onlineTimeCircle.setOnClickListener(new OnlineTimeClickListener(this));
    this.onlineTimeTextLayout.setOnClickListener(new OnlineTimeSaveListener(this));
    this.protectAccountCircle.setOnClickListener(new ProtectAccountClickListener(this));
    this.accountTypeEdit.setOnItemChangeListener(new AccountSelectListener(this));
    this.accountEdit.setAddTextChangedListener(new AccountTextWatcher(this));
    this.accountEdit.setOnClearListener(new ClearListener(this));
    this.accountEdit.setMyOnItemClickedListener(new DepartSelectListener(this));
    this.accountEdit.setOnListItemImageClickListener(new AccountDeleteListener(this));
    this.passwordEdit.setOnEditorActionListener(new EditorActionListener(this));
    this.verifyTypeEdit.setOnItemChangeListener(new TypeChangeListener(this));
    this.verifyCodeEdit.setOnEditorActionListener(new VerifyEditorActionListener(this));
    this.verifyCodeText.setOnClickListener(new RefreshVerifyListener(this));
    this.loginButton.setOnClickListener(new LoginClickListener(this));
    if (TextUtils.isEmpty(AccountCache.branchData))
      applyBranchData(null);
    else
      applyBranchData(TradeResult.parse(AccountCache.branchData));
    if ((AppConfig.getFlag() == 8671) || (AppConfig.getFlag() == 8624) || (AppConfig.getFlag() == 8627) || (AppConfig.getFlag() == 8706))
      this.isDirectLogin = true;
    bindInputListeners();
    loadSavedArgs();
    if (this.gotoFlag == null) // a login with no page after it: the code of a chart's login given up earlier (openTrade) is dropped
      TradeSession.pendingCode = null;
    this.tradeTypes.add("普通交易");
    if (AppConfig.isSupportMargin())
      this.tradeTypes.add("融资融券");
    if (AppConfig.isSupportStockOption())
      this.tradeTypes.add("个股期权");
    this.header.setupTabs(this, this, this.tradeTypes);
    this.isProtectAccount = PreferenceStore.getInstance(this).getBoolean("IS_PROTECT_ACCOUNT", false);
    this.accountEdit.setHiddenPartContentFlag(this.isProtectAccount);
    if (this.isProtectAccount)
      this.protectAccountCircle.setImageResource(R.drawable.trade_online_selected);
    else
      this.protectAccountCircle.setImageResource(R.drawable.trade_online_not_selected);
    refreshAccountList();
    if ((AccountCache.commInfo == null) || (AccountCache.commInfo.length < 2) || TextUtils.isEmpty(AccountCache.commInfo[0]) || TextUtils.isEmpty(AccountCache.commInfo[1]) || loginFailed)
    {
      // no phone verified on this device yet (or its communication password failed): the phone login comes first,
      // handing on the page asked for after the login (gotoFlag / DynaMenu), which it gives the login that follows it
      Bundle extras = getIntent().getExtras();
      extras.putString("gotoFlag", this.gotoFlag);
      extras.putString("DynaMenu", this.dynaMenu);
      startActivity(MobileLoginNew.class, extras);
      finish();
      return;
    }
    if (AppConfig2.getInstance().serverAddresses == null)
    {
      AppConfig2.getInstance().setServerAddresses(AppConfig.getServerAddresses());
      MallManager.getInstance().connect(new MallManager.ResultListener()
      {
        @Override
        public final void onSuccess2()
        {
          if (AppConfig.isNewTradeFlag())
          {
            AccountLoginManager.getInstance().verifyCertificate(TradeLogin.this, false);
            return;
          }
          if (AppConfig.getTradeFlag())
          {
            TradeLogin.this.getLoadingDialog().show();
            AccountLoginManager.getInstance().verifySmcert(TradeLogin.this, false);
            return;
          }
          TradeLogin.this.requestLogin(false);
        }

        @Override
        public final void onFailure2()
        {
        }
      });
      return;
    }
    if (AppConfig.isNewTradeFlag())
    {
      AccountLoginManager.getInstance().verifyCertificate(this, false);
      return;
    }
    if (AppConfig.getTradeFlag())
    {
      getLoadingDialog().show();
      AccountLoginManager.getInstance().verifySmcert(this, false);
      return;
    }
    requestLogin(false);
  }

  private String[] readTipJson(Context context)
  {
    String json = PreferenceStore.getInstance(context).getString("TIP_JSON");
    if (TextUtils.isEmpty(json))
    {
      try
      {
        json = NumberUtils.readStream(getAssets().open("TIP_JSON.txt"));
      }
      catch (IOException e)
      {
        Functions.logError();
      }
    }
    try
    {
      JSONObject tip = new JSONArray(json).getJSONObject(0).getJSONObject("data").getJSONArray("dllh").getJSONObject(0);
      return new String[] { tip.getString("flag_id"), tip.getString("info") };
    }
    catch (Exception e)
    {
      Functions.logError();
      return null;
    }
  }

  private int getTradeTypeIndex(int type)
  {
    for (int i = 0; i < this.tradeTypes.size(); i++)
    {
      String name = this.tradeTypes.get(i);
      if ((type == 0) && (name.equals("普通交易")))
        return i;
      if ((type == 1) && (name.equals("融资融券")))
        return i;
      if ((type == 2) && (name.equals("个股期权")))
        return i;
    }
    return 0;
  }

  private static int tradeTypeIndexOf(String name)
  {
    if (name.equals("普通交易"))
      return 0;
    if (name.equals("融资融券"))
      return 1;
    if (name.equals("个股期权"))
      return 2;
    return 0;
  }

  private void loadSavedArgs()
  {
    if (MallManager.getInstance().navBundle != null)
    {
      Bundle bundle = MallManager.getInstance().navBundle;
      if (bundle != null)
      {
        this.departName = bundle.getString("depart");
        if (this.departName == null)
          this.departName = "";
        this.departAbbr = bundle.getString("depart_hz");
        if (this.departAbbr == null)
          this.departAbbr = "";
        this.presetAccount = bundle.getString("account");
        loginAccount = this.presetAccount;
        this.gotoFlag = bundle.getString("gotoFlag");
        this.entrustMode = bundle.getInt("entrust_mode", -1);
        this.shSzType = bundle.getInt("sh_sz_type", this.shSzType);
        tradeTag = getIntent().getExtras().getString("tag", "");
        this.dynaMenu = bundle.getString("DynaMenu");
        this.clearAccount = bundle.getBoolean("clearaccount", false);
      }
      MallManager.getInstance().navBundle = null;
    }
    else
    {
      this.departName = null;
      this.departAbbr = null;
      this.clearAccount = false;
    }
  }

  private void refreshAccountList()
  {
    AccountCache.getInstance().close();
    this.normalAccounts = new ArrayList<>();
    this.marginAccounts = new ArrayList<>();
    this.optionAccounts = new ArrayList<>();
    if ((AccountCache.accounts != null) && (AccountCache.accounts.length > 0))
    {
      for (int k = 0; k < AccountCache.accounts.length; k++)
      {
        String type = AccountCache.accounts[k][0];
        if (type.equals("0"))
          this.normalAccounts.add(AccountCache.accounts[k][2]);
        else if (type.equals("1"))
          this.marginAccounts.add(AccountCache.accounts[k][2]);
        else if (type.equals("2"))
          this.optionAccounts.add(AccountCache.accounts[k][2]);
      }
    }
    this.header.clearTabCheck();
    if ((this.entrustMode != -1) && (this.presetAccount == null))
    {
      if (AppConfig.isSupportDiversionLogin())
      {
        switchTradeType(0);
      }
      else
      {
        int index = getTradeTypeIndex(this.entrustMode);
        this.header.selectTab(index, -1);
      }
      this.entrustMode = -1;
    }
    else if ((AccountCache.accounts != null) && (AccountCache.accounts.length > 0))
    {
      if (this.presetAccount == null)
      {
        String type = AccountCache.accounts[0][0];
        if (AppConfig.isSupportDiversionLogin())
        {
          switchTradeType(0);
        }
        else
        {
          int index = getTradeTypeIndex(Functions.parseInt(type));
          this.header.selectTab(index, -1);
        }
      }
      else
      {
        for (int k = 0; k < AccountCache.accounts.length; k++)
        {
          if ((AccountCache.accounts[k][2].equals(this.presetAccount)) && (AccountCache.accounts[k][0].equals("" + this.entrustMode)))
          {
            String type = AccountCache.accounts[k][0];
            this.hasPresetAccount = true;
            if (AppConfig.isSupportDiversionLogin())
            {
              switchTradeType(0);
            }
            else
            {
              int index = getTradeTypeIndex(Functions.parseInt(type));
              this.header.selectTab(index, -1);
            }
          }
        }
      }
    }
    else if (AppConfig.isSupportDiversionLogin())
    {
      switchTradeType(0);
    }
    else
    {
      this.header.selectTab(0, -1);
    }
    if (TradeConstants.isYzfsSupported())
    {
      ArrayList<String> verifyTypes = new ArrayList<>();
      for (int i = 0; i < TradeConstants.getHzNames().length; i++)
        verifyTypes.add(TradeConstants.getHzNames()[i]);
      this.verifyTypeEdit.setDataList(verifyTypes, 0, true);
      this.verifyTypeEdit.setEditable(false);
    }
    if ((MallManager.getInstance().pendingUrl != null) && (MallManager.getInstance().pendingUrl.equals("1")))
    {
      if (MallManager.getInstance().pendingTitle == null)
        MallManager.getInstance().pendingTitle = "";
      this.departEdit.setText("证券交易中心");
      this.departEdit.setClickable(false);
      this.departEdit.setOnClickListener(null);
    }
    else if (MallManager.getInstance().pendingUrl != null)
    {
      if ((this.departName != null) && (this.departAbbr != null) && (!this.departName.equals("")) && (!this.departAbbr.equals("")))
      {
        this.departEdit.setText(this.departAbbr);
        this.departId = this.departName;
        this.departAbbrId = this.departAbbr;
      }
      else if (this.clearAccount)
      {
        this.departId = null;
        this.departAbbrId = null;
        this.departEdit.setText("");
      }
      this.departEdit.setHint("点击选择营业部");
      this.departEdit.setClickable(true);
    }
    if (this.clearAccount)
    {
      if (AppConfig.isSupportDiversionLogin())
        switchTradeType(0);
      this.accountEdit.clearContent();
      clearInputFields();
    }
    if (this.accountEdit.getMEditText().getText().length() == 0)
      this.accountEdit.getMEditText().requestFocus();
    else
      this.passwordEdit.requestFocus();
    this.onlineMinutes = AccountCache.onlineTime;
    updateOnlineTimeView();
  }

  private void bindInputListeners()
  {
    disableSystemKeyboard(this.verifyCodeEdit);
    this.keyboardHelper = new KeyboardHelper2(this, this, this.verifyCodeEdit, this.loginScrollView);
    this.keyboardHelper.hideKeyboard();
    this.verifyCodeEdit.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public final boolean onTouch(View view, MotionEvent event)
      {
        if (AppConfig.getFlag() == 8654)
          TradeLogin.this.keyboardHelper.shuffleEnabled = true;
        TradeLogin.this.keyboardHelper.showKeyboard();
        TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.verifyCodeEdit);
        TradeLogin.this.verifyCodeEdit.requestFocus();
        TradeLogin.this.keyboardHelper.selectKeyAtX(event.getX());
        return true;
      }
    });
    this.verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          if (AppConfig.getFlag() == 8654)
            TradeLogin.this.keyboardHelper.shuffleEnabled = true;
          TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.verifyCodeEdit);
          TradeLogin.this.keyboardHelper.showKeyboard();
          TradeLogin.this.keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener()
          {
            @Override
            public final void onDone()
            {
              TradeLogin.this.keyboardHelper.hideKeyboard();
              TradeLogin.this.messageHandler.sendEmptyMessage(0);
            }
          };
          return;
        }
        TradeLogin.this.keyboardHelper.hideKeyboard();
      }
    });
    disableSystemKeyboard(this.passwordEdit);
    this.passwordEdit.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public final boolean onTouch(View view, MotionEvent event)
      {
        if (AppConfig.getFlag() == 8654)
          TradeLogin.this.keyboardHelper.shuffleEnabled = true;
        TradeLogin.this.keyboardHelper.showKeyboard();
        TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.passwordEdit);
        TradeLogin.this.passwordEdit.requestFocus();
        TradeLogin.this.keyboardHelper.selectKeyAtX(event.getX());
        return true;
      }
    });
    this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          if (AppConfig.getFlag() == 8654)
            TradeLogin.this.keyboardHelper.shuffleEnabled = true;
          TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.passwordEdit);
          TradeLogin.this.keyboardHelper.showKeyboard();
          TradeLogin.this.keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener()
          {
            @Override
            public final void onDone()
            {
              if (TradeLogin.this.verifyTypeEdit.getVisibility() == View.VISIBLE)
              {
                if (AppConfig.getFlag() == 8678)
                {
                  ArrayList<FieldHolder> requests = AccountLoginManager.getInstance().pendingRequests;
                  if (requests != null)
                    for (int i = 0; i < requests.size(); i++)
                    {
                      if ((requests.get(i).text3.equals(TradeLogin.this.accountEdit.getMEditText().getText().toString())) && (requests.get(i).count == TradeLogin.this.accountType))
                      {
                        TradeLogin.this.keyboardHelper.hideKeyboard();
                        TradeLogin.this.messageHandler.sendEmptyMessage(0);
                        return;
                      }
                    }
                }
                TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.verifyCodeEdit);
                TradeLogin.this.verifyCodeEdit.requestFocus();
                return;
              }
              TradeLogin.this.attemptLogin();
            }
          };
          return;
        }
        TradeLogin.this.keyboardHelper.hideKeyboard();
      }
    });
    disableSystemKeyboard(this.accountEdit.getMEditText());
    this.accountEdit.setMyOnTouchListener(new DropDownEditTextView2.OnMyTouchListener()
    {
      @Override
      public final void onTouch(MotionEvent event)
      {
        if (AppConfig.getFlag() == 8654)
          TradeLogin.this.keyboardHelper.shuffleEnabled = false;
        TradeLogin.this.keyboardHelper.showKeyboard();
        TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.accountEdit.getMEditText());
        TradeLogin.this.accountEdit.getMEditText().requestFocus();
        TradeLogin.this.keyboardHelper.selectKeyAtX(event.getX());
      }
    });
    this.accountEdit.setMyOnFocusChangeListener(new DropDownEditTextView2.OnMyFocusChangeListener()
    {
      @Override
      public final void onFocusChange(boolean hasFocus)
      {
        if (hasFocus)
        {
          if (AppConfig.getFlag() == 8654)
            TradeLogin.this.keyboardHelper.shuffleEnabled = false;
          TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.accountEdit.getMEditText());
          TradeLogin.this.keyboardHelper.showKeyboard();
          TradeLogin.this.keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener()
          {
            @Override
            public final void onDone()
            {
              TradeLogin.this.keyboardHelper.setEditText(TradeLogin.this.passwordEdit);
              TradeLogin.this.passwordEdit.requestFocus();
            }
          };
          return;
        }
        TradeLogin.this.keyboardHelper.hideKeyboard();
      }
    });
    this.accountEdit.setAddTextChangedListener(new DropDownEditTextView2.OnTextChangedListener()
    {
      @Override
      public final void onTextChanged(CharSequence text)
      {
      }
    });
  }

  // Keeps the system soft keyboard hidden so the in-app keyboard is used instead
  private void disableSystemKeyboard(EditText editText)
  {
    int sdk = Build.VERSION.SDK_INT;
    String methodName;
    if (sdk >= 16)
      methodName = "setShowSoftInputOnFocus";
    else if (sdk >= 14)
      methodName = "setSoftInputShownOnFocus";
    else
      methodName = null;
    if (methodName == null)
    {
      editText.setInputType(InputType.TYPE_NULL);
      return;
    }
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    try
    {
      Method method = EditText.class.getMethod(methodName, boolean.class);
      method.setAccessible(true);
      method.invoke(editText, false);
    }
    catch (Exception e)
    {
      Functions.logError();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == 2)
    {
      loadSavedArgs();
      refreshAccountList();
      if (AppConfig.isNewTradeFlag())
      {
        AccountLoginManager.getInstance().verifyCertificate(this, false);
        return;
      }
      if (AppConfig.getTradeFlag())
      {
        AccountLoginManager.getInstance().verifySmcert(this, false);
        return;
      }
      requestLogin(false);
    }
  }

  final void attemptLogin()
  {
    if (((AppConfig.getFlag() != 8702) && (AppConfig.getFlag() != 8638) && (AppConfig.getFlag() != 8618))
        || PermissionRequester.hasPermissions(DzhApplication.getInstance().getApplicationContext(), new String[] { "android.permission.READ_PHONE_STATE" }))
    {
      if ((this.departEdit.getVisibility() == View.VISIBLE) && (this.departEdit.getText().toString().equals("")))
      {
        showHint(4);
        return;
      }
      if ((AppConfig.getFlag() == 8677) && ((this.passwordEdit.getText().toString().length() > 18) || (this.passwordEdit.getText().toString().length() < 6)))
      {
        showShortToast("交易密码必须在6-18位之间");
        this.wrongPasswordCount++;
        showWrongPasswordDialog();
        return;
      }
      if ((!TextUtils.isEmpty(this.accountEdit.getmRealContent())) && (this.passwordEdit.getText().toString().length() != 0))
      {
        if ((8704 == AppConfig.getFlag()) && ((this.passwordEdit.getText().toString().length() > 8) || (this.passwordEdit.getText().toString().length() < 6)))
        {
          showShortToast("交易密码必须是6-8位");
          return;
        }
        if ((8627 == AppConfig.getFlag()) && (this.accountEdit.getmRealContent().length() < 8))
        {
          BaseDialog dialog = new BaseDialog();
          dialog.content = "请输入完整正确的资金账号登录交易";
          dialog.setConfirmButton("知道了", null);
          dialog.showIfAttached(this);
          return;
        }
        if ((this.verifyTypeEdit.getVisibility() == View.VISIBLE) && (this.verifyTypeEdit.getCurrentItem().equals("验证码")))
        {
          if (!this.verifyCode.equals(this.verifyCodeEdit.getText().toString()))
          {
            new CaptchaGenerator();
            this.verifyCode = CaptchaGenerator.generate();
            this.verifyCodeText.setText(this.verifyCode);
            showMessage("验证码输入错误。");
            this.verifyCodeEdit.setText("");
            return;
          }
        }
        else if ((this.verifyTypeEdit.getVisibility() == View.VISIBLE) && (this.verifyCodeEdit.getText().toString().equals("")))
        {
          showHint(5);
          return;
        }
        if ((AppConfig.getFlag() == 8663) && (!PreferenceStore.getInstance(this).getBoolean("HAS_READ", false)))
        {
          String[] tip = readTipJson(this);
          String title = "";
          String content = "";
          if ((tip != null) && (tip.length > 1))
          {
            String[] flagParts = tip[0].split("_");
            if ((flagParts != null) && (flagParts.length > 1))
            {
              title = flagParts[0];
              TradeSession.tipFlag = flagParts[1];
            }
            content = tip[1];
          }
          promptTrade(title, content, "我已阅读并知晓", "取消", new ReadFlagListener(this), null, null);
          return;
        }
        final InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (AppConfig.isSupportPresetOrder())
        {
          if ((hasPresetOrder) && (!TextUtils.isEmpty(loginAccount)))
          {
            if (!loginAccount.equals(this.accountEdit.getmRealContent()))
            {
              BaseDialog dialog = new BaseDialog();
              dialog.setTitle("信息提示");
              dialog.content = "当前登录账号与预埋单账号不符，是否登陆?";
              dialog.setConfirmButton("登陆", new BaseDialog.DialogListener()
              {
                @Override
                public final void onListener()
                {
                  TradeLogin.isPresetAccountMatched = false;
                  TradeLogin.this.showHint(6);
                  inputManager.hideSoftInputFromWindow(TradeLogin.this.passwordEdit.getWindowToken(), 0);
                  TradeLogin.this.submitLogin();
                }
              });
              dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener()
              {
                @Override
                public final void onListener()
                {
                }
              });
              dialog.showIfAttached(this);
              return;
            }
            isPresetAccountMatched = true;
            showHint(6);
            inputManager.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
            submitLogin();
            return;
          }
          hasPresetOrder = false;
          showHint(6);
          inputManager.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
          submitLogin();
          return;
        }
        inputManager.hideSoftInputFromWindow(this.passwordEdit.getWindowToken(), 0);
        if ((!AppConfig.getTradeFlag()) && (!AppConfig.isNewTradeFlag()))
        {
          requestLogin(true);
          return;
        }
        submitLogin();
        return;
      }
      showHint(0);
      return;
    }
    BaseDialog dialog = new BaseDialog();
    dialog.setTitle(AppConfig.getFlag() == 8618 ? "开启权限" : "提示");
    String message = "\u6839\u636e\u300a\u8bc1\u5238\u516c\u53f8\u4ea4\u6613\u7ec8\u7aef\u4fe1\u606f\u7ba1\u7406\u6280\u672f\u89c4\u8303\u300b\u7684\u8981\u6c42\uff0c\u6211\u4eec\u9700\u8981\u6536\u96c6\u4f60\u7684\u8bbe\u5907\u4fe1\u606f\u7528\u6765\u4ea4\u6613\u7559\u75d5\u4ee5\u6ee1\u8db3\u76d1\u7ba1\u8981\u6c42\uff0c\u56e0\u6b64\u9700\u8981\u4f60\u6388\u6743\u540c\u610f\u201d\u8bfb\u53d6\u624b\u673a\u4fe1\u606f\u201c\u6743\u9650\u3002\u62d2\u7edd\u6388\u6743\u5c06\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u4ea4\u6613\u4e1a\u52a1\uff0c\u4f46\u4e0d\u5f71\u54cd\u4f60\u6b63\u5e38\u4f7f\u7528\u5176\u4ed6\u57fa\u7840\u529f\u80fd\u3002";
    if (AppConfig.getFlag() == 8638)
      message = "\u7cfb\u7edf\u68c0\u6d4b\u5230\u60a8\u7684\u7535\u8bdd\u6743\u9650\u672a\u6253\u5f00\uff0c远帆财富\u4f7f\u7528\u7535\u8bdd\u6743\u9650\u6765\u786e\u5b9a\u672c\u673a\u7684\u8bbe\u5907ID\uff0c\u4ee5\u4fdd\u8bc1\u8d26\u6237\u767b\u5f55\u7684\u5b89\u5168\u6027\u3002远帆财富\u4e0d\u4f1a\u62e8\u6253\u5176\u4ed6\u53f7\u7801\u6216\u7ec8\u6b62\u901a\u8bdd\uff0c\u8bf7\u5148\u5141\u8bb8远帆财富\u4f7f\u7528\u7535\u8bdd\u6743\u9650";
    else if (AppConfig.getFlag() == 8618)
      message = "\u6839\u636e\u8bc1\u76d1\u4f1a\u8981\u6c42\uff0c青岚投资\uff08汇点\u7248\uff09\u9700\u8981\u83b7\u53d6\u8bbe\u5907\u4fe1\u606f\u6743\u9650\uff08\u5305\u62ec\u8bfb\u53d6\u624b\u673a\u8bbe\u5907MAC\u3001IMEI\u53f7\u4fe1\u606f\u3001\u68c0\u6d4b\u7f51\u7edc\u72b6\u6001\u7b49\u6743\u9650\uff09\u4ee5\u4fdd\u969c\u8d26\u53f7\u767b\u9646\u548c\u8bc1\u5238\u4ea4\u6613\u670d\u52a1\u7684\u5b89\u5168\u6027\u3002";
    dialog.content = message;
    dialog.setConfirmButton("确定", new BaseDialog.DialogListener()
    {
      @Override
      public final void onListener()
      {
        String[] permissions = { "android.permission.READ_PHONE_STATE" };
        TradeLogin.this.permissionUtil = new PermissionRequester(TradeLogin.this, permissions, TradeLogin.this);
        TradeLogin.this.permissionUtil.requestPermissions();
      }
    });
    dialog.showIfAttached(this);
  }

  protected final void removeAccount(String account)
  {
    String[][] remaining = (String[][])Array.newInstance(String.class, new int[] { AccountCache.accounts.length - 1, 3 });
    int count = 0;
    for (int i = 0; i < AccountCache.accounts.length; i++)
    {
      if ((!account.equals(AccountCache.accounts[i][2])) || (!("" + this.accountType).equals(AccountCache.accounts[i][0])))
      {
        remaining[count] = AccountCache.accounts[i];
        count++;
      }
    }
    AccountCache cache = AccountCache.getInstance();
    AccountCache.accounts = remaining;
    cache.save(39);
    List requests = AccountLoginManager.getInstance().pendingRequests;
    if (requests != null)
    {
      Iterator iterator = requests.iterator();
      while (iterator.hasNext())
      {
        FieldHolder holder = (FieldHolder)iterator.next();
        if (holder.text3.equals(account))
        {
          requests.remove(holder);
          break;
        }
      }
    }
    refreshAccountList();
  }

  private void refreshBranchList()
  {
    if ((this.branchCodes == null) || (this.branchNames == null))
      return;
    ArrayList<String> accounts = null;
    if (this.accountType == 0)
    {
      accounts = this.normalAccounts;
      this.branchCodes = this.normalCodes;
      this.branchNames = this.normalNames;
    }
    else if (this.accountType == 1)
    {
      accounts = this.marginAccounts;
      this.branchCodes = this.marginCodes;
      this.branchNames = this.marginNames;
    }
    else if (this.accountType == 2)
    {
      accounts = this.optionAccounts;
      this.branchCodes = this.optionCodes;
      this.branchNames = this.optionNames;
    }
    ArrayList<String> names = new ArrayList<>();
    for (int i = 0; i < this.branchNames.length; i++)
      names.add(this.branchNames[i]);
    int selected;
    if ((accounts != null) && (accounts.size() > 0) && (AccountCache.accounts != null) && (AccountCache.accounts.length > 0))
    {
      for (selected = 0; selected < this.branchCodes.length; selected++)
      {
        if ((AccountCache.accounts[0][0].equals(String.valueOf(this.accountType))) && (AccountCache.accounts[0][3].equals(this.branchCodes[selected])))
        {
          this.accountTypeEdit.setDataList(names, selected, false);
          this.accountTypeEdit.setEditable(false);
          applyInputFilter(this.branchNames[selected]);
          return;
        }
      }
    }
    selected = 0;
    this.accountTypeEdit.setDataList(names, selected, false);
    this.accountTypeEdit.setEditable(false);
    applyInputFilter(this.branchNames[selected]);
  }

  private void applyInputFilter(String typeName)
  {
    if ((this.branchNames == null) || (this.branchNames.length == 0) || (this.branchCodes == null) || (this.branchCodes.length == 0))
      return;
    if (8704 == AppConfig.getFlag())
    {
      String code = "";
      for (int i = 0; i < this.branchNames.length; i++)
      {
        if (typeName.equals(this.branchNames[i]))
          code = this.branchCodes[i];
      }
      if (code.equals("0"))
      {
        this.accountEdit.getMEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        return;
      }
      this.accountEdit.getMEditText().setFilters(new InputFilter[0]);
    }
  }

  /** The login button can be pressed once an account is in the field. */
  final void updateLoginState()
  {
    this.loginButton.setEnabled(!TextUtils.isEmpty(this.accountEdit.getmRealContent()));
  }

  protected final void clearInputFields()
  {
    this.passwordEdit.setText("");
    this.verifyCodeEdit.setText("");
  }

  public final void showHint(int hint)
  {
    if (this.toast == null)
    {
      this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      this.toast.setGravity(Gravity.CENTER, 0, 0);
    }
    switch (hint)
    {
    case 0:
      this.toast.setText("\u3000\u3000账号密码都必须填写。");
      break;
    case 1:
      this.toast.setText("   网络连接超时请重试......");
      break;
    case 2:
      this.toast.setText("\u3000\u3000验证码输入错误。");
      break;
    case 3:
      this.toast.setText("\u3000\u3000未读取到服务器IP。");
      break;
    case 4:
      this.toast.setText("\u3000\u3000请先选择营业部。");
      break;
    case 5:
      this.toast.setText("\u3000\u3000请输入" + TradeConstants.getHzNames()[this.verifyTypeEdit.getSelectedItemPosition()] + "。");
      break;
    case 6:
      this.toast.setText("\u3000\u3000正在登录，请稍候……");
      break;
    default:
      return;
    }
    this.toast.show();
  }

  private void requestLogin(boolean submitAfterHandshake)
  {
    if (isFinishing())
      return;
    NetworkManager.getInstance().resetTrade();
    Packet2.reset();
    this.randomKey = Packet2.randomBytes();
    String commId = AccountCache.commInfo[0];
    this.sessionKeyText = AccountCache.commInfo[1];
    DataBuffer buffer = new DataBuffer();
    buffer.writeBytes(Packet2.keyFromString(AppConfig.getQsFlag()));
    buffer.writeInt(0);
    buffer.writeBytes(Packet2.keyFromString(commId));
    buffer.writeBytes(this.randomKey);
    int randomId = Packet2.randomId();
    int packetId = 2139062143;
    try
    {
      // zero bytes are replaced so the id has no empty byte
      byte[] idBytes = TradeConstants.intToBytes(randomId);
      for (int k = 0; k < 4; k++)
      {
        if (idBytes[k] == 0)
          idBytes[k] = 1;
      }
      packetId = TradeConstants.bytesToInt(idBytes);
    }
    catch (Exception e)
    {
    }
    buffer.writeInt(packetId);
    Packet2[] packets = { new Packet2(13, buffer.toByteArray()) };
    this.loginRequest = new TradeRequest2(packets);
    this.loginRequest.setResponseListener(this);
    this.loginRequest.data = submitAfterHandshake;
    NetworkManager.getInstance().sendRequest(this.loginRequest);
    try
    {
      getLoadingDialog().show();
    }
    catch (Exception e)
    {
    }
    Functions.trace();
  }

  public final void requestSecurityInfo()
  {
    TradeResult tradeResult = new TradeResult("12010").put("1205", "13").put("1208", "0").put("1750", TradeSession.getClientInfo());
    Packet2[] packets = { new Packet2(tradeResult.toBytes()) };
    this.lookupRequest = new TradeRequest2(packets);
    registRequestListener(this.lookupRequest);
    sendRequest(this.lookupRequest, true);
  }

  protected final void submitLogin()
  {
    TradeSession.resetLogin();
    String account = this.accountEdit.getmRealContent();
    FieldHolder holder = new FieldHolder();
    holder.setText1(AccountCache.commInfo[0]);
    holder.setText2(AccountCache.commInfo[1]);
    holder.setText3(account);
    holder.setText4(this.passwordEdit.getText().toString());
    holder.setText10(this.departId == null ? "" : this.departId);
    holder.setText11(this.departEdit.getText().toString());
    holder.setText6(this.branchCodes[this.accountTypeEdit.getSelectedItemPosition()]);
    holder.setText7(this.accountTypeEdit.getCurrentItem());
    holder.count = this.accountType;
    holder.setText5(AppConfig.getQsName());
    if (this.verifyTypeEdit.getVisibility() == View.GONE)
    {
      holder.setText8("");
      holder.setText9("");
    }
    else
    {
      holder.setText8(TradeConstants.getIdNames()[this.verifyTypeEdit.getSelectedItemPosition()]);
      holder.setText9(this.verifyCodeEdit.getText().toString());
    }
    if ((!isFinishing()) && (!getLoadingDialog().isShowing()) && (this == AppContext.getInstance().getTopActivity()))
      getLoadingDialog().show();
    AccountLoginManager.getInstance().startLogin(this, holder);
  }

  @Override
  public void handleResponse(RequestHandle request, Response response)
  {
    getLoadingDialog().dismiss();
    Packet2 packet = ((TradeResponse2)response).packet;
    if (Packet2.checkConnected(packet, this))
    {
      if (request == this.loginRequest)
      {
        DataBuffer buffer = new DataBuffer(packet.payload);
        boolean verified = buffer.readBoolean();
        byte[] serverKey = buffer.readBytes(16);
        byte[] encryptedKey = buffer.readBytes(16);
        int sessionId = buffer.readInt();
        if (verified)
        {
          byte[] passwordBytes = this.sessionKeyText.getBytes();
          byte[] material = new byte[serverKey.length + passwordBytes.length + this.randomKey.length];
          System.arraycopy(serverKey, 0, material, 0, serverKey.length);
          System.arraycopy(passwordBytes, 0, material, serverKey.length, passwordBytes.length);
          System.arraycopy(this.randomKey, 0, material, serverKey.length + passwordBytes.length, this.randomKey.length);
          byte[] digest = Md5Digest.digest(material);
          if (!Packet2.equalBytes(serverKey, AesCipher.decrypt(encryptedKey, digest)))
          {
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(getString(R.string.warn));
            dialog.content = "\u3000\u3000通信密码错误。";
            dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener()
            {
              @Override
              public final void onListener()
              {
                TradeSession.logout(AppContext.getInstance().getTopActivity(), TradeLogin.this.entrustMode);
                TradeLogin.this.finish();
              }
            });
            dialog.dismissListener = new BaseDialog.DialogListener()
            {
              @Override
              public final void onListener()
              {
                TradeSession.logout(AppContext.getInstance().getTopActivity(), TradeLogin.this.entrustMode);
                TradeLogin.this.finish();
              }
            };
            dialog.showIfAttached(this);
            loginFailed = true;
          }
          else
          {
            Packet2.setSessionKey(digest, sessionId);
            if ((Boolean)request.getData())
            {
              showHint(6);
              submitLogin();
              return;
            }
            if (this.isDirectLogin)
            {
              if (MallManager.getInstance().pendingTitle == null)
                MallManager.getInstance().pendingTitle = "";
              this.departId = MallManager.getInstance().pendingTitle;
              this.departEdit.setText("证券交易中心");
              this.departEdit.setClickable(false);
              this.departEdit.setOnClickListener(null);
              requestSecurityInfo();
            }
            else if (MallManager.getInstance().pendingUrl == null)
            {
              TradeResult tradeResult = new TradeResult("13008").put("1205", "13").put("2002", AccountCache.commInfo[0]).put("2007", AccountCache.commInfo[1]).put("32003", "-1").put("1750", TradeSession.getClientInfo());
              Packet2[] packets = { new Packet2(tradeResult.toBytes()) };
              this.accountInfoRequest = new TradeRequest2(packets);
              registRequestListener(this.accountInfoRequest);
              sendRequest(this.accountInfoRequest, true);
            }
            else if (!"1".equals(MallManager.getInstance().pendingUrl) && (this.regions == null))
            {
              loadRegions();
            }
            else if (this.branchCodes == null)
            {
              requestSecurityInfo();
            }
          }
        }
        else
        {
          BaseDialog dialog = new BaseDialog();
          dialog.setTitle(getString(R.string.warn));
          dialog.content = "验证失败";
          dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener()
          {
            @Override
            public final void onListener()
            {
              TradeSession.logout(AppContext.getInstance().getTopActivity(), TradeLogin.this.entrustMode);
              TradeLogin.this.finish();
            }
          });
          dialog.dismissListener = new BaseDialog.DialogListener()
          {
            @Override
            public final void onListener()
            {
              TradeSession.logout(AppContext.getInstance().getTopActivity(), TradeLogin.this.entrustMode);
              TradeLogin.this.finish();
            }
          };
          dialog.showIfAttached(this);
          loginFailed = true;
        }
      }
      if (request == this.accountInfoRequest)
      {
        String result = DataBuffer.decodeBytes(packet.payload);
        if (!TradeResult.parse(result).isSuccess())
        {
          Toast hintToast = Toast.makeText(this, "\u3000\u3000验证失败。", Toast.LENGTH_SHORT);
          hintToast.setGravity(Gravity.CENTER, 0, 0);
          hintToast.show();
          return;
        }
        MallManager.getInstance().pendingUrl = null;
        MallManager.getInstance().pendingTitle = null;
        int urlStart = result.indexOf("\u000132003=");
        if (urlStart != -1)
        {
          urlStart += 7;
          int urlEnd = result.indexOf("\u0001", urlStart);
          if ((urlEnd != -1) && (urlEnd > urlStart))
            MallManager.getInstance().pendingUrl = result.substring(urlStart, urlEnd).trim();
        }
        int titleStart = result.indexOf("\u000132002=");
        if (titleStart != -1)
        {
          titleStart += 7;
          int titleEnd = result.indexOf("\u0001", titleStart);
          if ((titleEnd != -1) && (titleEnd > titleStart))
            MallManager.getInstance().pendingTitle = result.substring(titleStart, titleEnd).trim();
        }
        if ((MallManager.getInstance().pendingUrl != null) && (MallManager.getInstance().pendingUrl.equals("1")))
        {
          if (MallManager.getInstance().pendingTitle == null)
            MallManager.getInstance().pendingTitle = "";
          this.departId = MallManager.getInstance().pendingTitle;
          this.departEdit.setText("证券交易中心");
          this.departEdit.setClickable(false);
          this.departEdit.setOnClickListener(null);
        }
        else
        {
          if (MallManager.getInstance().pendingUrl == null)
            MallManager.getInstance().pendingUrl = "";
          if (this.departEdit.getText().toString().equals(""))
          {
            this.departEdit.setText(null);
            this.departEdit.setHint("点击选择营业部");
            this.departEdit.setClickable(true);
          }
          // the branch is picked from the list of branches, loaded first (its callback then asks for the account types)
          loadRegions();
          return;
        }
        requestSecurityInfo();
      }
      if (request == this.lookupRequest)
      {
        String result = DataBuffer.decodeBytes(packet.payload);
        TradeResult tradeResult = TradeResult.parse(result);
        if (!tradeResult.isSuccess())
        {
          Toast hintToast = Toast.makeText(this, tradeResult.getField("21009"), Toast.LENGTH_SHORT);
          hintToast.setGravity(Gravity.CENTER, 0, 0);
          hintToast.show();
          return;
        }
        AccountCache.branchData = result;
        AccountCache.getInstance().save(59);
        applyBranchData(tradeResult);
      }
    }
  }

  private void applyBranchData(TradeResult tradeResult)
  {
    if (tradeResult == null)
    {
      this.normalCodes = TradeConstants.accountTypeCodes;
      this.normalNames = TradeConstants.accountTypeNames;
      this.marginCodes = TradeConstants.accountTypeCodes;
      this.marginNames = TradeConstants.accountTypeNames;
      this.optionCodes = TradeConstants.accountTypeCodes;
      this.optionNames = TradeConstants.accountTypeNames;
      this.branchCodes = TradeConstants.accountTypeCodes;
      this.branchNames = TradeConstants.accountTypeNames;
    }
    else
    {
      int rows = tradeResult.getRowCount();
      List normalCodeList = new ArrayList<>();
      List normalNameList = new ArrayList<>();
      List marginCodeList = new ArrayList<>();
      List marginNameList = new ArrayList<>();
      List optionCodeList = new ArrayList<>();
      List optionNameList = new ArrayList<>();
      for (int j = 0; j < rows; j++)
      {
        String code;
        if (tradeResult.getRowField(j, "1021") == null)
          code = "";
        else
          code = tradeResult.getRowField(j, "1021");
        String name;
        if (tradeResult.getRowField(j, "1004") == null)
          name = "";
        else
          name = tradeResult.getRowField(j, "1004");
        if (TextUtils.isEmpty(name))
          name = TradeSession.getTypeName(code);
        // one flag per trade kind: normal, margin, option; missing flags count as enabled
        String flags = tradeResult.getRowField(j, "6004");
        if ((flags != null) && (!flags.equals("")))
        {
          if (flags.length() == 1)
            flags = flags + "111";
          else if (flags.length() == 2)
            flags = flags + "11";
          else if (flags.length() == 3)
            flags = flags + "1";
        }
        else
        {
          flags = "1111";
        }
        if (flags.substring(0, 1).equals("1"))
        {
          normalCodeList.add(code);
          normalNameList.add(name);
        }
        if (flags.substring(1, 2).equals("1"))
        {
          marginCodeList.add(code);
          marginNameList.add(name);
        }
        if (flags.substring(2, 3).equals("1"))
        {
          optionCodeList.add(code);
          optionNameList.add(name);
        }
      }
      if (normalCodeList.size() == 0)
      {
        this.normalCodes = TradeConstants.accountTypeCodes;
        this.normalNames = TradeConstants.accountTypeNames;
      }
      else
      {
        this.normalCodes = ((String[])normalCodeList.toArray(new String[normalCodeList.size()]));
        this.normalNames = ((String[])normalNameList.toArray(new String[normalNameList.size()]));
      }
      if (marginCodeList.size() == 0)
      {
        this.marginCodes = TradeConstants.accountTypeCodes;
        this.marginNames = TradeConstants.accountTypeNames;
      }
      else
      {
        this.marginCodes = ((String[])marginCodeList.toArray(new String[marginCodeList.size()]));
        this.marginNames = ((String[])marginNameList.toArray(new String[marginNameList.size()]));
      }
      if (optionCodeList.size() == 0)
      {
        this.optionCodes = TradeConstants.accountTypeCodes;
        this.optionNames = TradeConstants.accountTypeNames;
      }
      else
      {
        this.optionCodes = ((String[])optionCodeList.toArray(new String[optionCodeList.size()]));
        this.optionNames = ((String[])optionNameList.toArray(new String[optionNameList.size()]));
      }
      if (this.accountType == 0)
      {
        this.branchCodes = this.normalCodes;
        this.branchNames = this.normalNames;
      }
      else if (this.accountType == 1)
      {
        this.branchCodes = this.marginCodes;
        this.branchNames = this.marginNames;
      }
      else if (this.accountType == 2)
      {
        this.branchCodes = this.optionCodes;
        this.branchNames = this.optionNames;
      }
    }
    refreshBranchList();
  }

  @Override
  public void handleTimeout(RequestHandle request)
  {
    if (getLoadingDialog().isShowing())
      getLoadingDialog().dismiss();
    if (this == AppContext.getInstance().getTopActivity())
      showHint(1);
  }

  @Override
  public void netException(RequestHandle request, Exception exception)
  {
    if (getLoadingDialog().isShowing())
      getLoadingDialog().dismiss();
    if (this == AppContext.getInstance().getTopActivity())
      showHint(1);
  }

  @Override
  public final void onReset()
  {
    getLoadingDialog().dismiss();
    isTradeLoggedIn = true;
    DzhApplication.getInstance();
    if (TradeSession.tradeType == 0)
    {
      DzhApplication.getInstance();
      DzhApplication.notifyTradeLogin();
    }
    else if (TradeSession.tradeType == 1)
    {
      DzhApplication.getInstance();
      DzhApplication.notifyTradeLogin();
    }
    if ((this.shSzType == 0) && (!"login_deal_close".equals(this.gotoFlag)))
    {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putInt("TAB_ID", MainTabs.tradeTab);
      bundle.putString("gotoFlag", this.gotoFlag);
      bundle.putString("DynaMenu", this.dynaMenu);
      intent.putExtras(bundle);
      startActivity(PageRouter.resolveIntent(new PageRequest(this, intent, 2)));
    }
    this.gotoFlag = null;
    this.dynaMenu = "";
    clearInputFields();
    finish();
  }

  private void showWrongPasswordDialog()
  {
    if (this.wrongPasswordCount >= 3)
    {
      BaseDialog dialog = new BaseDialog();
      dialog.setTitle("提示");
      dialog.content = "您已连续输入错误密码3次";
      dialog.setConfirmButton("确定", new BaseDialog.DialogListener()
      {
        @Override
        public final void onListener()
        {
          DzhApplication.getInstance().exitApp();
        }
      });
      dialog.setCancelable(false);
      dialog.showIfAttached(this);
    }
  }

  @Override
  public final void onResult(int result)
  {
    if ((AppConfig.getFlag() == 8677) && (result == AccountLoginManager.LoginResultCode.LOGIN_FAILED))
    {
      this.wrongPasswordCount++;
      showWrongPasswordDialog();
    }
    getLoadingDialog().dismiss();
    this.passwordEdit.setText("");
    refreshVerifyCode();
  }

  @Override
  public final void onSuccess()
  {
    if (this.isDirectLogin)
    {
      if (MallManager.getInstance().pendingTitle == null)
        MallManager.getInstance().pendingTitle = "";
      this.departId = MallManager.getInstance().pendingTitle;
      this.departEdit.setText("证券交易中心");
      this.departEdit.setClickable(false);
      this.departEdit.setOnClickListener(null);
      requestSecurityInfo();
      return;
    }
    if (AppConfig.getTradeFlag())
    {
      getLoadingDialog().dismiss();
      loadRegions();
    }
  }

  /** Loads the branches the branch picker lists (10004, or the copy kept while its crc matches); then the account types. */
  final void loadRegions()
  {
    if (this.regionManager == null)
      this.regionManager = new RegionLoader();
    RegionLoader loader = this.regionManager;
    TradeOption option = TradeOption.InstanceHolder.getInstance();
    boolean empty = TextUtils.isEmpty(option.desc);
    // reuse the cached region data when its crc still matches
    boolean needDownload = true;
    if (!empty)
    {
      String cachedCrc = PreferenceStore.getInstance(this).getString("smTrade_region_crc_tag");
      String cachedRegion = PreferenceStore.getInstance(this).getString("smTrade_region_tag");
      if ((!TextUtils.isEmpty(cachedRegion)) && (option.desc.equals(cachedCrc)))
      {
        option.label = cachedRegion;
        needDownload = false;
      }
    }
    RequestTask task;
    if (needDownload)
      task = RequestTask.create(new RegionDownloadListener(loader, this)).then(new RegionSaveConverter(loader, this));
    else
      task = RequestTask.create(new CachedRegionListener(loader));
    task.subscribe(new RegionLoadCallback(this, task));
  }

  @Override
  public final void onFailure()
  {
    getLoadingDialog().dismiss();
    showHint(1);
  }

  protected final void updateOnlineTimeView()
  {
    if (this.onlineMinutes != AccountCache.onlineTime)
      saveOnlineTime();
    if (this.onlineMinutes != 0)
    {
      this.onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
      if (this.onlineMinutes >= 1440)
        this.onlineTimeText.setText(String.valueOf(this.onlineMinutes / 24 / 60) + "天");
      else
        this.onlineTimeText.setText(String.valueOf(this.onlineMinutes) + "分钟");
      this.onlineTimeTextLayout.setVisibility(View.VISIBLE);
      return;
    }
    this.onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
    this.onlineTimeTextLayout.setVisibility(View.GONE);
  }

  final void saveOnlineTime()
  {
    AccountCache cache = AccountCache.getInstance();
    AccountCache.onlineTime = this.onlineMinutes;
    cache.save(47);
    cache.close();
  }

  @Override
  public void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    this.header.refreshLookFace();
  }

  @Override
  public final void onNetworkChanged(boolean connected)
  {
    if (connected)
    {
      if ((AppConfig.isNewTradeFlag()) && (Packet2.getSessionId() == null))
      {
        AccountLoginManager.getInstance().verifyCertificate(this, false);
        return;
      }
      if ((AppConfig.getTradeFlag()) && (AccountInfo.getCertString() == null))
      {
        AccountLoginManager.getInstance().verifySmcert(this, false);
        return;
      }
      if (Packet2.sessionKey == null)
        requestLogin(false);
    }
  }

  public final void refreshVerifyCode()
  {
    this.verifyCodeEdit.setText("");
    new CaptchaGenerator();
    this.verifyCode = CaptchaGenerator.generate();
    this.verifyCodeText.setText(this.verifyCode);
  }

  @Override
  public final boolean onHeaderClick(View view)
  {
    if (((Integer)view.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    if (AppConfig.isSupportDiversionLogin())
    {
      config.flags = 32;
      config.title = "交易";
      return;
    }
    config.flags = 200;
    config.clickListener = this;
  }

  @Override
  public final void onTabChecked(int index, boolean checked)
  {
    if (checked)
      switchTradeType(index);
  }

  private void switchTradeType(int index)
  {
    if (this.accountTypeEdit.getDataList() != null)
      this.accountTypeEdit.setDataList(this.accountTypeEdit.getDataList(), 0, false);
    int type;
    if (!AppConfig.isSupportDiversionLogin())
      type = tradeTypeIndexOf(this.tradeTypes.get(index));
    else
      type = 0;
    clearInputFields();
    this.keyboardHelper.hideKeyboard();
    if ((type == 0) && (this.normalAccounts != null))
    {
      this.accountEdit.setData(this.normalAccounts, 0, true);
      this.accountType = 0;
    }
    else if ((type == 1) && (this.marginAccounts != null))
    {
      this.accountEdit.setData(this.marginAccounts, 0, true);
      this.accountType = 1;
    }
    else if ((type == 2) && (this.optionAccounts != null))
    {
      this.accountEdit.setData(this.optionAccounts, 0, true);
      this.accountType = 2;
    }
    int selected;
    if ((this.hasPresetAccount) && (this.presetAccount != null))
    {
      if ((this.accountType == 0) && (this.normalAccounts != null) && (this.normalAccounts.contains(this.presetAccount)))
        selected = this.normalAccounts.indexOf(this.presetAccount);
      else if ((this.accountType == 1) && (this.marginAccounts != null) && (this.marginAccounts.contains(this.presetAccount)))
        selected = this.marginAccounts.indexOf(this.presetAccount);
      else if ((this.accountType == 2) && (this.optionAccounts != null) && (this.optionAccounts.contains(this.presetAccount)))
        selected = this.optionAccounts.indexOf(this.presetAccount);
      else
        selected = 0;
      this.presetAccount = null;
      this.hasPresetAccount = false;
    }
    else
    {
      selected = 0;
    }
    refreshBranchList();
    if ((this.accountEdit.getDataList() != null) && (this.accountEdit.getDataList().size() > 0))
    {
      this.accountEdit.setCanDelItem(true);
      this.accountEdit.setData(this.accountEdit.getDataList(), selected, true);
    }
    else
    {
      this.accountEdit.setCanDelItem(false);
    }
    if (((MallManager.getInstance().pendingUrl != null) && (MallManager.getInstance().pendingUrl.equals("1"))) || (AppConfig.getFlag() == 8671))
    {
      if (MallManager.getInstance().pendingTitle == null)
        MallManager.getInstance().pendingTitle = "";
      this.departEdit.setText("证券交易中心");
      this.departEdit.setClickable(false);
      this.departEdit.setOnClickListener(null);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    DzhApplication.getInstance();
    NetworkManager.getInstance().addListener(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    DzhApplication.getInstance();
    NetworkManager.getInstance().removeListener(this);
  }

  @Override
  public void onGranted(boolean granted, int requestCode)
  {
    attemptLogin();
  }

  @Override
  public void onDenied(List permissions)
  {
    if (AppConfig.getFlag() == 8618)
      return;
    BaseDialog dialog = new BaseDialog();
    dialog.content = AppConfig.getFlag() == 8638
        ? "为了更好的远帆财富汇点使用体验，请在设置-应用--远帆财富汇点中允许读取手机信息权限"
        : "为了更好的云杉汇点使用体验，请在设置-应用--云杉汇点中允许读取手机信息权限";
    dialog.setConfirmButton("去设置", new BaseDialog.DialogListener()
    {
      @Override
      public final void onListener()
      {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9)
        {
          intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
          intent.setData(Uri.fromParts("package", TradeLogin.this.getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= 8)
        {
          intent.setAction("android.intent.action.VIEW");
          intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
          intent.putExtra("com.android.settings.ApplicationPkgName", TradeLogin.this.getPackageName());
        }
        TradeLogin.this.startActivity(intent);
      }
    });
    dialog.setCancelButton("取消", null);
    dialog.showIfAttached(this);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if ((AppConfig.getFlag() == 8662) && (!Functions.isAppForeground(this)) && (AppConfig2.getInstance().backgroundNotify))
    {
      this.accountEdit.clearContent();
      this.passwordEdit.setText("");
      this.verifyCodeEdit.setText("");
      Bundle bundle = new Bundle();
      Intent intent = new Intent(this, TradeLogin.class);
      bundle.putBoolean("fromNotify", true);
      intent.putExtras(bundle);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= 26)
        notificationManager.createNotificationChannel(new NotificationChannel("dzh", "push", NotificationManager.IMPORTANCE_DEFAULT));
      String appName = getResources().getString(R.string.app_name);
      if (Build.VERSION.SDK_INT >= 11)
      {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "dzh");
        builder.setContentIntent(pendingIntent);
        NotificationCompat.Builder tickerBuilder = builder.setSmallIcon(R.drawable.icon).setTicker(appName + ":已切换至后台运行").setWhen(System.currentTimeMillis());
        tickerBuilder.setAutoCancel(true);
        Notification notification = tickerBuilder.setContentTitle(appName).setContentText(appName + "已切换至后台运行").build();
        notification.defaults = 2;
        notification.vibrate = new long[] { 0L, 100L, 200L, 300L };
        notificationManager.notify((int)System.currentTimeMillis(), notification);
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if ((extras != null) && (extras.getBoolean("fromNotify", false)))
      {
        if (this.accountEdit != null)
          this.accountEdit.clearContent();
        if (this.passwordEdit != null)
          this.passwordEdit.setText("");
        if (this.verifyCodeEdit != null)
          this.verifyCodeEdit.setText("");
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    if (this.keyboardHelper != null)
    {
      if (this.keyboardHelper.isShowing())
      {
        bindInputListeners();
        this.keyboardHelper.showKeyboard();
        return;
      }
      bindInputListeners();
    }
  }

  static void showLoginErrorPopup(TradeLogin login)
  {
    if (login.errorPopup == null)
    {
      RelativeLayout layout = (RelativeLayout)LayoutInflater.from(login).inflate(R.layout.login_error_pipwin_layout, null);
      TextView changeServerText = (TextView)layout.findViewById(R.id.tv_change_server);
      TextView noneText = (TextView)layout.findViewById(R.id.tv_none);
      changeServerText.setOnClickListener(new HostSelectListener(login));
      noneText.setOnClickListener(new DismissListener(login));
      login.errorPopup = new PopupWindow();
      login.errorPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      login.errorPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      login.errorPopup.setFocusable(true);
      login.errorPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      login.errorPopup.setContentView(layout);
    }
    login.errorPopup.showAtLocation(login.mainMenuLayout, Gravity.BOTTOM, 0, 0);
  }

  static void showOnlineTimePopup(TradeLogin login, int minutes)
  {
    View view = login.getLayoutInflater().inflate(R.layout.online_time_set_layout, null);
    login.isMinuteMode = minutes < 1440;
    if (login.onlineTimePopup == null)
    {
      login.onlineTimePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      login.todayLayout = (LinearLayout)view.findViewById(R.id.ll_today);
      login.todayText = (TextView)view.findViewById(R.id.tv_today);
      login.todayImage = (ImageView)view.findViewById(R.id.img_today);
      login.daysLayout = (LinearLayout)view.findViewById(R.id.ll_days);
      login.daysText = (TextView)view.findViewById(R.id.tv_days);
      login.daysImage = (ImageView)view.findViewById(R.id.img_days);
      login.onlineUnitText = (TextView)view.findViewById(R.id.tv_dw);
      login.minText = (TextView)view.findViewById(R.id.mintext);
      login.maxText = (TextView)view.findViewById(R.id.maxtext);
      login.onlineSeekBar = (SeekBar)view.findViewById(R.id.online_set_Seekbar);
      login.onlineTimeValueText = (TextView)view.findViewById(R.id.timetext);
      login.onlineConfirmButton = (Button)view.findViewById(R.id.online_confirm_bt);
      login.onlineConfirmButton.setOnClickListener(new OnlineTimeConfirmListener(login));
      login.onlineTimePopup.setFocusable(true);
      login.onlineTimePopup.setTouchable(true);
      login.onlineTimePopup.setOutsideTouchable(true);
      login.onlineTimePopup.setBackgroundDrawable(new ColorDrawable(-1308622848));
      login.onlineSeekBar.setOnSeekBarChangeListener(new OnlineSeekBarListener(login));
      login.todayLayout.setOnClickListener(new MinuteModeListener(login));
      login.daysLayout.setOnClickListener(new DayModeListener(login));
      if (login.isMinuteMode)
      {
        login.onlineUnitText.setText("分钟");
        login.minText.setText("5");
        login.maxText.setText("" + login.maxOnlineMinutes);
        login.todayText.setTextColor(Color.BLACK);
        login.todayImage.setImageResource(R.drawable.keeplogining_selected);
        login.daysText.setTextColor(login.getResources().getColor(R.color.keeplogining_textcolor_unselected));
        login.daysImage.setImageResource(R.drawable.keeplogining_unselected);
        login.onlineSeekBar.setMax(login.maxOnlineMinutes - 5);
        login.onlineSeekBar.setProgress(minutes - 5);
      }
      else
      {
        login.onlineUnitText.setText("天");
        login.minText.setText("" + login.minOnlineDays);
        login.maxText.setText("" + login.maxOnlineDays);
        login.daysText.setTextColor(Color.BLACK);
        login.daysImage.setImageResource(R.drawable.keeplogining_selected);
        login.todayText.setTextColor(login.getResources().getColor(R.color.keeplogining_textcolor_unselected));
        login.todayImage.setImageResource(R.drawable.keeplogining_unselected);
        login.onlineSeekBar.setMax(login.maxOnlineDays - login.minOnlineDays);
        login.onlineSeekBar.setProgress(minutes / 24 / 60 - login.minOnlineDays);
      }
    }
    login.onlineTimePopup.showAsDropDown(login.header);
  }

  static boolean selectCachedAccount(TradeLogin login, String typeName)
  {
    ArrayList<String> accounts = new ArrayList<>();
    String typeCode = "";
    for (int i = 0; i < login.branchNames.length; i++)
    {
      if (typeName.equals(login.branchNames[i]))
        typeCode = login.branchCodes[i];
    }
    login.applyInputFilter(typeName);
    int selected = -1;
    int cacheIndex = -1;
    if ((AccountCache.accounts != null) && (AccountCache.accounts.length > 0))
    {
      for (int k = 0; k < AccountCache.accounts.length; k++)
      {
        if (AccountCache.accounts[k][0].equals("" + login.accountType))
        {
          accounts.add(AccountCache.accounts[k][2]);
          if ((selected == -1) && (typeCode.equals(AccountCache.accounts[k][3])))
          {
            selected = accounts.size() - 1;
            cacheIndex = k;
          }
        }
      }
    }
    if ((accounts.size() != 0) && (selected != -1))
    {
      login.accountEdit.setData(accounts, selected, false);
      login.clearInputFields();
      if (login.departEdit.isClickable())
      {
        login.departId = AccountCache.accounts[cacheIndex][1];
        login.departAbbrId = AccountCache.accounts[cacheIndex][4];
        login.departEdit.setText(AccountCache.accounts[cacheIndex][4]);
      }
      ArrayList<FieldHolder> requests = AccountLoginManager.getInstance().pendingRequests;
      if (requests == null)
        return true;
      for (int i = 0; i < requests.size(); i++)
      {
        if ((requests.get(i).text3.equals(login.accountEdit.getmRealContent())) && (requests.get(i).count == login.accountType))
          login.passwordEdit.setText(requests.get(i).text4);
      }
      return true;
    }
    return false;
  }

  @Override
  public final void onSuccess2()
  {
  }

  @Override
  public final void setHeader(DzhHeader dzhHeader)
  {
  }

  @Override
  public final void onFailure2()
  {
  }

  @Override
  public final void onHide()
  {
  }
}
