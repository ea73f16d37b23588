/*
 * Runs a one-tap mobile registration screen: a button sends a trade request whose reply carries an
 * account id and a comma-separated list of operator name/number pairs, and the app then texts a
 * tag built from that id and a fresh random nonce to the chosen number. Two broadcast receivers
 * watch the SMS send and delivery results, and a successful send schedules retryRunnable after 3
 * s. That runnable issues a second request, and on success the returned field is XOR-decoded with
 * the nonce, stored in AccountCache and a login prompt is shown. Failures, timeouts and network
 * errors share retryStep and currentState (one delayed retry, then a switch to MobileLoginNew),
 * while failureCount caps SMS attempts at two before the same switch.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.LoadingDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class OneKeyMobileLogin extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
  private DzhHeader header;
  private LoadingDialog loadingDialog;
  private Button oneKeyButton = null;
  /**
   * Filled from field "1208" of the register reply and used both inside the SMS tag and in the
   * second request.
   */
  private String accountId = "";
  /**
   * Replaced by every buildSessionTag call, so decodeXor works only when the reply answers the
   * most recently sent SMS.
   */
  private String nonce = "";
  /**
   * Each row holds a name in column 0 and the SMS destination number in column 1.
   */
  private String[][] operatorList = (String[][])null;
  private Handler handler = new Handler();
  /**
   * These action strings tie the PendingIntents in sendVerificationSms to the two receiver
   * filters, so both sides must use the same value.
   */
  private static String SEND_SMS_ACTION = "com.example.send";
  private static String DELIVER_SMS_ACTION = "com.example.delivery";
  private SmsStatusReceiver sendReceiver;
  private SmsStatusReceiver deliverReceiver;
  private TradeRequest2 loginRequest;
  TradeRequest2 registerRequest;
  /**
   * Incremented once per SMS attempt; checkRetryLimit switches screens once it reaches 2.
   */
  private int failureCount = 0;
  private int selectedOperator = 0;
  /**
   * 0 until a send succeeds, 1 once the first delayed query is scheduled, 2 after one retry has
   * been scheduled.
   */
  private int retryStep = 0;
  /**
   * Sets STATE_WAITING before sending, so a timeout or exception on this 7 s request takes the
   * retry path instead of a toast.
   */
  private Runnable retryRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      OneKeyMobileLogin.this.currentState = OneKeyMobileLogin.this.STATE_WAITING;
      TradeResult tradeResult = new TradeResult("13050").put("1208", OneKeyMobileLogin.this.accountId).put("1750", TradeSession.getSessionToken());
      OneKeyMobileLogin.this.loginRequest = new TradeRequest2(new Packet2[] { new Packet2(15, tradeResult.getData()) });
      OneKeyMobileLogin.this.loginRequest.setTimeout(7000L);
      OneKeyMobileLogin.this.registRequestListener(OneKeyMobileLogin.this.loginRequest);
      OneKeyMobileLogin.this.sendRequest(OneKeyMobileLogin.this.loginRequest);
    }
  };
  private int shSzType;
  private int STATE_NONE = -1;
  private int STATE_WAITING = 1;
  /**
   * Equals STATE_WAITING only while the query from retryRunnable is outstanding; its response
   * resets it.
   */
  private int currentState = STATE_NONE;

  @Override
  protected void init(Bundle bundle)
  {
    setContentView(R.layout.trade_one_key_mobile_login);
    // The bundle argument is replaced by the intent extras; sh_sz_type defaults to 0 and is
    // forwarded to the login screens.
    bundle = getIntent().getExtras();
    if (bundle != null)
      this.shSzType = bundle.getInt("sh_sz_type", 0);
    this.header = ((DzhHeader)findViewById(R.id.addTitle));
    this.header.setup(this, this);
    this.oneKeyButton = ((Button)findViewById(R.id.btn_one_key));
    this.oneKeyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        OneKeyMobileLogin.this.getLoadingDialog().show();
        TradeResult tradeResult = new TradeResult("13048");
        tradeResult.put("1750", TradeSession.getSessionToken());
        OneKeyMobileLogin.this.registerRequest = new TradeRequest2(new Packet2[] { new Packet2(15, tradeResult.getData()) });
        OneKeyMobileLogin.this.registRequestListener(OneKeyMobileLogin.this.registerRequest);
        OneKeyMobileLogin.this.sendRequest(OneKeyMobileLogin.this.registerRequest);
      }
    });
    // Both receivers are registered here and unregistered in onDestroy.
    this.sendReceiver = new SmsStatusReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(SEND_SMS_ACTION);
    registerReceiver(this.sendReceiver, filter);
    this.deliverReceiver = new SmsStatusReceiver();
    IntentFilter deliverIntentFilter = new IntentFilter();
    deliverIntentFilter.addAction(DELIVER_SMS_ACTION);
    registerReceiver(this.deliverReceiver, deliverIntentFilter);
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    // Every response is cast to TradeResponse2; a null packet is ignored without dismissing the
    // loading dialog.
    Packet2 packet = ((TradeResponse2)response).packet;
    if (packet == null)
      return;
    TradeResult tradeResult = TradeResult.parse(packet.payload);
    // Responses are matched by handle identity, so a reply for an older handle matches neither
    // branch and is dropped.
    if (requestHandle == this.registerRequest)
    {
      if (!tradeResult.isSuccess())
      {
        getLoadingDialog().dismiss();
        TradeSession.setTradeResult(null);
        Toast.makeText(this, tradeResult.getString("21009"), Toast.LENGTH_LONG).show();
        return;
      }
      this.accountId = Functions.safeString(tradeResult.getString("1208"));
      ArrayList operators = Functions.split(Functions.safeString(tradeResult.getString("2007")), ",");
      // Items pair up as name,number; "A,1,B,2" gives 2 rows, an odd count such as 3 items gives 1
      // row and drops the last item.
      int j = operators.size() / 2;
      // A lone item has size/2 of 0, so it gets one row where the same text serves as both name
      // and number.
      if ((j == 0) && (operators.size() == 1))
        j = 1;
      this.operatorList = ((String[][])Array.newInstance(String.class, new int[] { j, 2 }));
      if ((j == 1) && (operators.size() == 1))
      {
        this.operatorList[0][0] = ((String)operators.get(0));
        this.operatorList[0][1] = ((String)operators.get(0));
        // With a single entry there is no operator dialog; the SMS goes out right away and the
        // loading dialog stays up.
        sendVerificationSms(this.operatorList[0][1], buildSessionTag());
        incrementFailureCount();
        return;
      }
      // In this branch the array length matches operatorList.length, so the loop fills both in
      // step.
      String[] operatorNames = new String[operators.size() / 2];
      int i = 0;
      while (i < this.operatorList.length)
      {
        this.operatorList[i][0] = ((String)operators.get(i * 2));
        this.operatorList[i][1] = ((String)operators.get(i * 2 + 1));
        operatorNames[i] = ((String)operators.get(i * 2) + "用户");
        i += 1;
      }
      getLoadingDialog().dismiss();
      // Reset to 0 so the stored choice matches the item the dialog shows as checked.
      this.selectedOperator = 0;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("请确认你的运营商");
      builder.setSingleChoiceItems(operatorNames, this.selectedOperator, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          OneKeyMobileLogin.this.selectedOperator = which;
        }
      });
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
          OneKeyMobileLogin.this.getLoadingDialog().show();
          // selectedOperator is read when the user confirms, so it reflects the last radio choice.
          OneKeyMobileLogin.this.sendVerificationSms(OneKeyMobileLogin.this.operatorList[OneKeyMobileLogin.this.selectedOperator][1], OneKeyMobileLogin.this.buildSessionTag());
          OneKeyMobileLogin.this.incrementFailureCount();
        }
      });
      builder.create().show();
      return;
    }
    if (requestHandle == this.loginRequest)
    {
      // Cleared first so any later timeout or exception is treated as a plain error rather than a
      // retry.
      this.currentState = this.STATE_NONE;
      if (tradeResult.isSuccess())
      {
        String encoded = Functions.safeString(tradeResult.getString("2007"));
        String account = tradeResult.getString("2002");
        // The hex text is trimmed before decoding, and the key is the nonce from the latest tag.
        String decoded = decodeXor(encoded.trim(), this.nonce);
        AccountCache accountCache = AccountCache.getInstance();
        // The static accountData is set before save is called, since save writes that array.
        AccountCache.accountData = new String[] { account, decoded };
        accountCache.save(19);
        String appName = getResources().getString(com.android.dazhihui.R.string.app_name);
        promptTrade("注册成功", "恭喜您，注册成功！快登录" + appName + "，进行交易吧！", "立即登录", null, new BaseDialog.DialogListener()
        {
          @Override
          public final void onListener()
          {
            // These flags are set before TradeSession.openLogin opens the login screen.
            TradeLogin.isTradeAutoLogin = false;
            Bundle bundle = new Bundle();
            bundle.putInt("sh_sz_type", OneKeyMobileLogin.this.shSzType);
            MallManager.getInstance().navBundle = bundle;
            TradeSession.openLogin(OneKeyMobileLogin.this, 0);
            if (AppConfig.isSelfGrouping())
              SelfGroupManager.InstanceHolder.getInstance().queryGroups(null);
            else
              SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
            TradeLogin.loginFailed = false;
            OneKeyMobileLogin.this.finish();
          }
        }
        , null, null);
        return;
      }
      // First failure retries once after a delay; a second failure falls back to manual login.
      if (this.retryStep == 1)
      {
        // Removing before posting keeps at most one pending retryRunnable.
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.postDelayed(this.retryRunnable, 3000L);
        this.retryStep = 2;
        return;
      }
      if (this.retryStep == 2)
      {
        getLoadingDialog().dismiss();
        TradeSession.setTradeResult(null);
        Bundle bundle = new Bundle();
        bundle.putInt("sh_sz_type", this.shSzType);
        // This path forwards sh_sz_type; the timeout and exception paths start MobileLoginNew
        // without a bundle.
        startActivity(MobileLoginNew.class, bundle);
        finish();
      }
      return;
    }
  }

  private void incrementFailureCount()
  {
    this.failureCount += 1;
  }

  @Override
  public void netException(RequestHandle requestHandle, Exception exception)
  {
    // While the second query is pending, an exception follows the same two-step retry as a failed
    // reply; otherwise it shows a toast and dismisses the dialog.
    if (this.currentState == this.STATE_WAITING)
    {
      if (this.retryStep == 1)
      {
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.postDelayed(this.retryRunnable, 3000L);
        this.retryStep = 2;
        return;
      }
      if (this.retryStep == 2)
      {
        getLoadingDialog().dismiss();
        TradeSession.setTradeResult(null);
        startActivity(MobileLoginNew.class);
        finish();
        return;
      }
    }
    else
    {
      showToast("网络请求异常！");
      getLoadingDialog().dismiss();
    }
  }

  @Override
  public void handleTimeout(RequestHandle requestHandle)
  {
    // Mirrors netException: retry once while waiting, then switch screens; at other times it shows
    // a timeout toast.
    if (this.currentState == this.STATE_WAITING)
    {
      if (this.retryStep == 1)
      {
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.postDelayed(this.retryRunnable, 3000L);
        this.retryStep = 2;
        return;
      }
      if (this.retryStep == 2)
      {
        getLoadingDialog().dismiss();
        TradeSession.setTradeResult(null);
        startActivity(MobileLoginNew.class);
        finish();
        return;
      }
    }
    else
    {
      showToast("网络请求超时！");
      getLoadingDialog().dismiss();
    }
  }

  // Decodes a hex string by XOR-ing each byte value with the matching digit of the repeated key.
  private static String decodeXor(String hex, String baseKey)
  {
    // An empty hex string or key yields "".
    if ((!TextUtils.isEmpty(hex)) && (!TextUtils.isEmpty(baseKey)))
    {
      String decoded = "";
      try
      {
        // An odd-length input throws at the last substring, which is caught, and "" is returned
        // because nothing has been decoded yet.
        String[] byteValues = new String[hex.length() / 2];
        int i = 0;
        while (i < hex.length())
        {
          byteValues[(i / 2)] = ("" + parseLong(hex.substring(i, i + 2), 16));
          i += 2;
        }
        String key;
        // The key repeats until it covers every byte and is then cut to the byte count, so key
        // "12" for 3 bytes becomes "121".
        for (key = baseKey; key.length() < byteValues.length; key = key + baseKey);
        key = key.substring(0, byteValues.length);
        i = 0;
        while (i < byteValues.length)
        {
          // Each key character is parsed as a decimal digit (a non-digit parses to 0) and XOR-ed
          // with the byte, and the results are joined as decimal text with no separator; for hex
          // "0A0B" and key "12" this gives 1^10=11 and 2^11=9, so "119".
          decoded = decoded + (parseLong(key.substring(i, i + 1), 0) ^ parseLong(byteValues[i], 0));
          i += 1;
        }
      }
      catch (Exception e)
      {
        Functions.logException();
      }
      return decoded;
    }
    return "";
  }

  // A radix of 0 parses as decimal; invalid input yields 0.
  private static long parseLong(String text, int radix)
  {
    try
    {
      // Long.parseLong without a radix parses decimal, so radix 0 is a decimal marker here rather
      // than a real radix.
      if (radix == 0)
        return Long.parseLong(text);
      return Long.parseLong(text, radix);
    }
    catch (Exception e)
    {
      Functions.logException();
      return 0L;
    }
  }

  private String buildSessionTag()
  {
    StringBuffer tag = new StringBuffer("dzh-");
    // Produces "dzh-<flag>-0-<accountId>-<nonce>"; accountId must already hold the register reply
    // value.
    tag.append(AppConfig.getFlag()).append("-").append(0).append("-").append(this.accountId).append("-");
    // Storing the nonce is a side effect, so call this exactly once per SMS, right before sending
    // it.
    this.nonce = NumberUtils.randomDigits();
    return tag.append(this.nonce).toString();
  }

  private void sendVerificationSms(final String portNumber, final String contentString)
  {
    // Each call replaces permissionUtil, so onDenied's rationale dialog uses the requester of the
    // latest attempt.
    this.permissionUtil = new PermissionRequester(this, new String[] { "android.permission.SEND_SMS" }, new PermissionRequester.PermissionCallback()
    {
      @Override
      public final void onGranted(boolean granted, int requestCode)
      {
        SmsManager smsManager = SmsManager.getDefault();
        Intent sentIntent = new Intent(OneKeyMobileLogin.SEND_SMS_ACTION);
        // Request code 0 with the same intent action means repeated sends reuse one PendingIntent.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(OneKeyMobileLogin.this, 0, sentIntent, 0);
        Intent deliveredIntent = new Intent(OneKeyMobileLogin.DELIVER_SMS_ACTION);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(OneKeyMobileLogin.this, 0, deliveredIntent, 0);
        try
        {
          // The outcome arrives later through SmsStatusReceiver, not through this call.
          smsManager.sendTextMessage(portNumber, null, contentString, sentPendingIntent, deliveredPendingIntent);
          return;
        }
        catch (Exception e)
        {
          OneKeyMobileLogin.this.getLoadingDialog().dismiss();
          // If the attempt limit is not yet reached the user stays here and can tap the button
          // again.
          OneKeyMobileLogin.this.checkRetryLimit();
        }
      }

      @Override
      public final void onDenied(List<String> deniedPermissions)
      {
        OneKeyMobileLogin.this.getLoadingDialog().dismiss();
        // The rationale dialog is offered only when checkRetryLimit has not already left the
        // screen.
        if (!OneKeyMobileLogin.this.checkRetryLimit())
          OneKeyMobileLogin.this.permissionUtil.buildRationaleDialog(deniedPermissions, true);
      }
    });
    this.permissionUtil.requestPermissions();
  }

  public final void showToast(String message)
  {
    Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  @Override
  public Dialog getLoadingDialog()
  {
    // Created once on first use with a fixed registering message, then reused by every show and
    // dismiss.
    if (this.loadingDialog == null)
    {
      this.loadingDialog = LoadingDialog.create(this, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
      this.loadingDialog.setLoadInfo("正在注册，请稍等...");
    }
    return this.loadingDialog;
  }

  @Override
  protected void onDestroy()
  {
    // Stops a queued retryRunnable from sending a request after the activity is gone.
    this.handler.removeCallbacks(this.retryRunnable);
    try
    {
      // IllegalArgumentException from an unregistered receiver is caught so super.onDestroy still
      // runs.
      unregisterReceiver(this.sendReceiver);
      unregisterReceiver(this.deliverReceiver);
    }
    catch (IllegalArgumentException e)
    {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    }
    super.onDestroy();
  }

  @Override
  public final boolean onHeaderClick(View view)
  {
    // Tag 0 closes the screen; the method always returns false.
    if (((Integer)view.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    config.flags = 40;
    config.title = "手机注册";
    // The activity itself receives header clicks through onHeaderClick.
    config.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader header)
  {
    this.header = header;
  }

  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    if (this.header != null)
      this.header.changeLookFace(lookFace);
  }

  private boolean checkRetryLimit()
  {
    // With two SMS attempts allowed, a failure on the first (count 1) returns false and keeps the
    // screen, while one on the second (count 2) opens MobileLoginNew.
    if (this.failureCount >= 2)
    {
      getLoadingDialog().dismiss();
      TradeSession.setTradeResult(null);
      startActivity(MobileLoginNew.class);
      finish();
      return true;
    }
    return false;
  }

  final class SmsStatusReceiver extends BroadcastReceiver
  {
    SmsStatusReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      int resultCode = getResultCode();
      // Only a successful send schedules the first query, 3 s later, and sets retryStep to 1; the
      // four listed error codes count toward the limit and other codes are ignored.
      if (action.equals(OneKeyMobileLogin.SEND_SMS_ACTION))
      {
        switch (resultCode)
        {
        case Activity.RESULT_OK:
          OneKeyMobileLogin.this.handler.removeCallbacks(OneKeyMobileLogin.this.retryRunnable);
          OneKeyMobileLogin.this.handler.postDelayed(OneKeyMobileLogin.this.retryRunnable, 3000L);
          OneKeyMobileLogin.this.retryStep = 1;
          return;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NULL_PDU:
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          OneKeyMobileLogin.this.getLoadingDialog().dismiss();
          OneKeyMobileLogin.this.showToast("短信发送失败!");
          OneKeyMobileLogin.this.checkRetryLimit();
          return;
        default:
          return;
        }
      }
      // Only delivery failures are handled; a successful delivery report changes nothing.
      if (action.equals(OneKeyMobileLogin.DELIVER_SMS_ACTION))
      {
        switch (resultCode)
        {
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NULL_PDU:
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          OneKeyMobileLogin.this.getLoadingDialog().dismiss();
          OneKeyMobileLogin.this.showToast("短信发送失败，请稍候再试。");
          OneKeyMobileLogin.this.checkRetryLimit();
          return;
        default:
          return;
        }
      }
    }
  }
}
