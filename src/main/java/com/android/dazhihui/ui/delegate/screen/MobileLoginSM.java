/*
 * Activity for signing in to trading with an 11-digit mobile number and a password sent by SMS,
 * gated by a protocol consent toggle. init wires the views and listeners, reads the launch extras
 * and starts a background hotline lookup. sendCode and requestLogin build TradeResult packets and
 * send them. handleResponse routes each reply by comparing its handle with the stored request
 * fields. Both sends pass through ensureSession first, which runs verifySmcert when no session
 * exists and replays the action on success. A successful login caches the number and password in
 * AccountCache.ACCOUNT_INFO, updates push and self-stock state, navigates onward and finishes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.AccountLoginManager.SessionCallback;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.session.AccountInfo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginSM extends BaseActivity implements HeaderClickListener, HeaderConfigListener {

	/**
	 * Handle of the latest hotline lookup. handleResponse matches replies to it by identity, so
	 * once a newer lookup replaces it, a reply to the older one matches no branch.
	 */
	ParamRequest servicePhoneRequest;
	
	Button loginButton;
	EditText phoneEdit, passwordEdit;
	TextView sendPasswordView;
	private LinearLayout phoneNumberLayout ;
	String defaultSendText;
	Handler handler;
	Runnable countdownRunnable;
	/**
	 * Flipped by protocolCheck and false on every launch. The login button refuses to send while
	 * it is false.
	 */
	boolean protocolChecked = false;
	/**
	 * Read from the "type" extra, default 0. Value 3 makes a successful login finish without
	 * building the navigation bundle or opening a trade page.
	 */
	private int loginType = 0;
	private DzhHeader header;
	private ImageView callIcon;
	ImageView protocolCheck;
	private LinearLayout protocolLayout;	
	private TextView serviceHintView, protocolView;
    /**
     * gotoFlag, loginProcedure and shSzType are copied from the launch extras and forwarded in the
     * navigation bundle after login.
     */
    private String gotoFlag;
    private boolean loginProcedure;
    private int shSzType;
    
    /**
     * tag and ypType only affect routing after login when the flag is 8662.
     */
    private String tag;
    private String ypType;
    
	/**
	 * Remaining countdown in milliseconds. Each tick lowers it by countdownInterval, and it is
	 * reset to 30000 at zero; with 30000 and 1000 the label counts from 30 down to 1 before the
	 * send view is enabled again.
	 */
	int countdownMillis = 30000;
	int countdownInterval = 1000;
	private String timeoutHint = "如超过三分钟仍未收到验证码，请拨打客服热线";
	/**
	 * Stays empty until a hotline reply is parsed. The call icon and the clickable hint treat
	 * empty as a cue to fetch it again with phoneFlag true.
	 */
	String servicePhone = "";
	/**
	 * Handles of the in-flight code and login requests. They are replaced on each send and
	 * compared by identity in handleResponse.
	 */
	private TradeRequest2 sendCodeRequest = null;
	private TradeRequest2 loginRequest = null;

	/**
	 * Branches on which stored request the reply belongs to. The loading dialog is dismissed first
	 * for every reply, including the hotline lookup, which never showed it.
	 */
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		MallManager mallManager = MallManager.getInstance();
		getLoadingDialog().dismiss();
		if(requestHandle == servicePhoneRequest){
			RawResponse resp = (RawResponse) response;
			if(resp == null) return;
			try {
			byte[] data = resp.data;
			// Boolean stored as request data by requestServicePhone: true when the user asked to
			// call, false for the silent lookup at startup.
			boolean phoneFlag = (Boolean) requestHandle.getData();
			String jsonStr;
			// Expects a UTF-8 JSON array whose first object holds a "phone" array, and takes that
			// array's first entry as the hotline. A malformed body lands in the catch blocks
			// below, so the hint row is never made visible.
			jsonStr = new String(data, "UTF-8");
			JSONArray jArr = new JSONArray(jsonStr);
			JSONObject j = jArr.getJSONObject(0);
			JSONArray jArr2 = j.getJSONArray("phone");
			servicePhone = jArr2.getString(0);
			
			phoneNumberLayout.setVisibility(View.VISIBLE);

			String content = timeoutHint + servicePhone;
			if(AppConfig.getFlag() == 8624){
				content = content+"，按5号键自助查询";
			}
			final SpannableStringBuilder style = new SpannableStringBuilder(content);
			// The phone follows timeoutHint in content, so the blue, clickable range starts where
			// the phone begins and spans its length.
			int indexOf = content.indexOf(servicePhone);
			style.setSpan(new ForegroundColorSpan(Color.BLUE), indexOf,		indexOf + servicePhone.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			style.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// Same dial logic as the call icon: refetch when the number is empty,
					// otherwise open the dialer directly. For flags 8647 and 8627 a confirmation
					// dialog is shown first, and its button places the call.
					if (TextUtils.isEmpty(servicePhone)) {
						requestServicePhone(AppConfig.getFunctionalKfrxUrl(), true);
						return;
					} else {
						if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8627) {
							Intent intent = new Intent("android.intent.action.DIAL",
									Uri.parse("tel:" + servicePhone));
							startActivity(intent);
						} else {
							BaseDialog dialog = new BaseDialog();
							dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
							dialog.content = "欢迎拨打" + AppConfig.getTradeName() + "客服热线 电话:"
									+ servicePhone;
							dialog.setConfirmButton("拨打电话", new DialogListener() {
								@Override
								public void onListener() {
									Intent intent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:" + servicePhone));
									startActivity(intent);
								}
							});
							dialog.setCancelButton("取消", null);
							dialog.showIfAttached(MobileLoginSM.this);
						}
					}
				}

				// Drops the default link underline, so only the blue colour marks the number.
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				};
			}, indexOf, indexOf + servicePhone.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			serviceHintView.setText(style);
			serviceHintView.setMovementMethod(LinkMovementMethod.getInstance());
			
			// The hotline is only dialled right away when it was requested by the user
			if (!phoneFlag) {
				return;
			}

				// Reached only for a user-initiated lookup, so the number is dialled as soon as it
				// arrives.
				if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8627) {
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + servicePhone));
					startActivity(intent);
				} else {
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
					dialog.content = "欢迎拨打" + AppConfig.getTradeName() + "客服热线 电话:" + servicePhone;
					dialog.setConfirmButton("拨打电话", new DialogListener() {
						@Override
						public void onListener() {
							Intent intent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + servicePhone));
							startActivity(intent);
						}
					});
					dialog.setCancelButton("取消", null);
					dialog.showIfAttached(MobileLoginSM.this);
				}

			} catch (UnsupportedEncodingException e) {
				Functions.logError();
			} catch (JSONException e) {
				Functions.logError();
			}
		}
		else if(requestHandle == sendCodeRequest){
			TradeResponse2 tdr = (TradeResponse2)response;
			Packet2 ack = tdr.packet;
		    // When Packet2.checkConnected rejects the reply, this branch does nothing more.
		    boolean connected = Packet2.checkConnected(ack, MobileLoginSM.this);
		    if(connected){
		    	TradeResult vas = TradeResult.parse(ack.payload);
		    	// On failure, clears the session's trade result and toasts the server text stored
		    	// under key 21009.
		    	if (!vas.isSuccess()) {
					TradeSession.setTradeResult(null);
					Toast toast = Toast.makeText(MobileLoginSM.this, vas.getValue("21009"), 1);
					toast.show();
				}else{
					// Caches the number and blanks the stored password, so a later visit prefills
					// the number but not an old password.
					AccountCache ac = AccountCache.getInstance();
					String phone = phoneEdit.getText().toString();
					// Creates a two-slot array when the shared one is missing or shorter than two,
					// because indices 0 and 1 are both written next.
					if(AccountCache.ACCOUNT_INFO == null || AccountCache.ACCOUNT_INFO.length < 2){
						AccountCache.ACCOUNT_INFO = new String[2];
					}
					AccountCache.ACCOUNT_INFO[0] = phone;
					AccountCache.ACCOUNT_INFO[1] = "";
					ac.updateState(43);
					Toast toast = Toast.makeText(MobileLoginSM.this,"短信已发送,请查收密钥。", 1);
					toast.show();
				}
		    }
		}
		else if(requestHandle == loginRequest){
			TradeResponse2 tdr = (TradeResponse2) response;
			Packet2 ack = tdr.packet;
			boolean connected = Packet2.checkConnected(ack, MobileLoginSM.this);
			if (connected) {
				TradeResult vas = TradeResult.parse(ack.payload);
				
				if (!vas.isSuccess()) {
					TradeSession.setTradeResult(null);
					showShortToast("验证失败！");
					return;
				}else{
					// The password comes from the request data set in requestLogin, not from the
					// field, so the cache holds what was actually sent even if the field changed
					// meanwhile.
					String password = (String) requestHandle.getData();
					String phone = phoneEdit.getText().toString();
					AccountCache ac = AccountCache.getInstance();
					if(AccountCache.ACCOUNT_INFO == null || AccountCache.ACCOUNT_INFO.length < 2){
						AccountCache.ACCOUNT_INFO = new String[2];
					}
					AccountCache.ACCOUNT_INFO[0] = phone;
					AccountCache.ACCOUNT_INFO[1] = password;
					ac.updateState(43);
					// Each push kind is enabled, with type 1, only when service push and that
					// specific kind are both supported.
					if (AppConfig.isSupportServicePush()&&AppConfig.isSupportSelfTransactionPush()) {
						AppConfig2.getInstance().enableServicePush(true);
						AppConfig2.getInstance().setServicePushType(1);
					}
					
					if (AppConfig.isSupportServicePush() && AppConfig.isSupportNewStockFirstOpenPush()) {
						AppConfig2.getInstance().enableNewStockPush(true);
						AppConfig2.getInstance().setNewStockPushType(1);
					}
					
					// Marks the privacy agreement as accepted once login has succeeded.
					AppDatabase.getInstance();
					AppDatabase.setPrivacyAgreed(true);
					
					// Syncs selected stocks by whichever mode the config chooses:
					// refreshSelfStock, a group query with no callback, or
					// autoSyncSelectedStks_3003_Union.
					if (AppConfig.isXiangcaiSelfStockMode()) {
						AppConfig2.getInstance().refreshSelfStock();
					} else if (AppConfig.isSelfGrouping()) {
	                    SelfGroupManager.Holder.getInstance().queryGroups((SelfGroupCallback) null);
	                } else {
	                    AppState.getInstance().stockState.autoSyncSelectedStks_3003_Union();
	                }
					// For flag 8653, pages 5018 and 5033 are routed first. If a mall marker is
					// pending, it is cleared and the screen closes without the usual navigation.
					if(AppConfig.getFlag() == 8653){
						PageRequest pageRequest0 = new PageRequest(MobileLoginSM.this, null, 5018);
						PageRouter.resolveIntent(pageRequest0);
						
						PageRequest pageRequest1 = new PageRequest(MobileLoginSM.this,null, 5033);
						PageRouter.resolveIntent(pageRequest1);
						
						if (mallManager.marker != null) {
							mallManager.marker = null;
							MobileLogin.loginPending = false;
							finish();
							return;
						}
					}
					
					// Every login type except 3 builds the navigation bundle. It reuses
					// MallManager.navBundle when present, so extras already placed there survive.
					if(loginType != 3){
						Bundle bundle = null;
						if (mallManager.navBundle != null) {
							bundle = mallManager.navBundle;
						} else {
							bundle = new Bundle();
						}
						bundle.putBoolean("accobool", false);
						if(gotoFlag != null){
							bundle.putString("gotoFlag", gotoFlag);
						}
						bundle.putBoolean("xcLoginProcedure", loginProcedure);
						bundle.putInt("sh_sz_type", shSzType);
						// For flag 8662, the tag, or an empty string, goes into a fresh bundle
						// used to route page 5018. When ypType is "3", the screen finishes right
						// after that routing and skips the trade page.
						if (AppConfig.getFlag() == 8662) {
							Intent intent = new Intent();
						    Bundle bundle1 = new Bundle();
							if(tag != null){
								bundle.putString("tag", tag);
								bundle1.putString("tag", tag);
							}else{
								bundle1.putString("tag", "");
							}
							
							intent.putExtras(bundle1);
							// ypType is built from an int extra, so a missing extra yields "0" and
							// only an int 3 matches here.
							if("3".equals(ypType)){
								 PageRequest pageRequest = new PageRequest(this, intent, 5018);
								 PageRouter.resolveIntent(pageRequest);
								 finish();
								 return;
							}else{
								PageRequest pageRequest = new PageRequest(this, intent, 5018);
								 PageRouter.resolveIntent(pageRequest);
							}
							
						}
						// Clears the auto-login flag and stores the bundle back on MallManager. It
						// then either runs the close action for "login_deal_close" or opens trade
						// page 0.
						TradeLogin.isTradeAutoLogin = false;
						mallManager.navBundle = bundle;
						if("login_deal_close".equals(bundle.getString("gotoFlag"))){
							TradeSession.handleCloseAction(loginType);
						}
						else
						{
							TradeSession.openPage(this, 0);
						}
					}
					// Clears MobileLogin's pending flag before closing, for login type 3 as well.
					MobileLogin.loginPending = false;
					finish();
				}
			}
			
		}
	}

	/**
	 * Reports an error only while the loading dialog is up. sendCode, requestLogin and
	 * ensureSession show that dialog but the hotline lookup does not, so a failed lookup alone
	 * stays silent.
	 */
	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		if(getLoadingDialog().isShowing()){
			showErrorToast(2);
			getLoadingDialog().dismiss();
		}
	}

	/**
	 * Same rule as netException, but shows the timeout message (code 1).
	 */
	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		if(getLoadingDialog().isShowing()){
			showErrorToast(1);
			getLoadingDialog().dismiss();
		}
	}

	/**
	 * Back finishes the activity directly, and the key event is still reported as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}

	
    /**
     * Maps 0 to a no-data message, 1 to a timeout and 2 to a connection error, each shown as a
     * centred short toast. Any other code shows nothing.
     */
    private void showErrorToast(int errCode){
        switch (errCode) {
			case 0:
				Toast toast = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			
			case 1:
				toast = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			
			case 2:
				toast = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
		}
	}

	@Override
	protected void onFinish() {
		
	}

	/**
	 * Removes pending countdown ticks so the runnable cannot touch views after destruction. This
	 * relies on init having created handler.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}

	/**
	 * Finds the views and attaches listeners, then reads the launch extras and prepares the
	 * countdown. It then prefills a cached number and finally sets up the hotline hint and
	 * protocol links.
	 */
	@Override
	public void init(Bundle arg0) {
		setContentView(R.layout.mobilelogin_layout);
		
			
		header = (DzhHeader) findViewById(R.id.addTitle);
		serviceHintView = (TextView) findViewById(R.id.tv_call);
		callIcon = (ImageView) findViewById(R.id.img_call);
		passwordEdit = (EditText) findViewById(R.id.ml_password);
		phoneEdit = (EditText) findViewById(R.id.ml_phone);
		loginButton = (Button) findViewById(R.id.ml_btn);
		sendPasswordView = (TextView) findViewById(R.id.ml_sendpassword);
		phoneNumberLayout = (LinearLayout)findViewById(R.id.phoneNumberL);

		protocolView = (TextView)findViewById(R.id.protocol_tv);
		protocolLayout = (LinearLayout)findViewById(R.id.ll_protocol);
		protocolCheck = (ImageView)findViewById(R.id.img_protocol_check);
		// Enables the login button, styled blue, only while the phone field is non-empty; the
		// password field is not watched.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
					loginButton.setBackgroundResource(R.drawable.btn_gray_1);
					loginButton.setTextColor(Color.BLACK);
					loginButton.setEnabled(false);
				}else{
					loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
					loginButton.setTextColor(Color.WHITE);
					loginButton.setEnabled(true);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		
		
		loginButton.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before validating the input.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				
				AppConfig2 ac = AppConfig2.getInstance();
		        // A missing connection only shows a warning; validation and sending still go on.
		        if(!(ac.connection != null)){
		        	Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
		        }
				
				String phone = phoneEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// Checks run in order: both fields filled, phone exactly 11 characters, protocol
				// accepted. For example, a 10-digit number with any password stops at the second
				// check.
				if(phone.length() == 0 || password.length() == 0){
					Toast toast = Toast.makeText(MobileLoginSM.this, "　　手机号码、通信密码都必须填写。", 0);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(phone.length() != 11){
					Toast toast = Toast.makeText(MobileLoginSM.this, "　　手机号码须为 11 位。", 0);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
else{
					if(!protocolChecked){
						showShortToast("请先阅读并勾选以下协议内容");
					}else{
						Toast toast = Toast.makeText(MobileLoginSM.this, "　　正在验证，请稍候……", 0);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// With no session, ensureSession starts verification and its callback
						// calls requestLogin later; otherwise the login is sent at once.
						if(!ensureSession(1)){
							requestLogin();
						}
					}
				}
			}
		});
		
		sendPasswordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig2 ac = AppConfig2.getInstance();
		        if(!(ac.connection != null)){
		        	Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
		        }
				String phone = phoneEdit.getText().toString();
				if(phone.length() == 0){
					Toast.makeText(MobileLoginSM.this, "　　手机号码必须填写。", Toast.LENGTH_LONG).show();
				}else if(phone.length() != 11){
					Toast.makeText(MobileLoginSM.this, "　　手机号码须为 11 位。", Toast.LENGTH_LONG).show();
				}else{
					// With a session, starts the countdown and sends the code now; without one,
					// both are deferred to the verification callback.
					if(!ensureSession(0)){
						startCountdown();
						sendCode();
					}
				}
			}
		});
		
		callIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(servicePhone)){
					requestServicePhone(AppConfig.getFunctionalKfrxUrl(), true);
				}else{
					if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8627) {
						Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + servicePhone));
						startActivity(intent);
					} else {
						BaseDialog dialog = new BaseDialog();
						dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
						dialog.content = "欢迎拨打" + AppConfig.getTradeName() + "客服热线 电话:" + servicePhone;
						dialog.setConfirmButton("拨打电话", new DialogListener() {
							@Override
							public void onListener() {
								Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + servicePhone));
								startActivity(intent);
							}
						});
						dialog.setCancelButton("取消", null);
						dialog.showIfAttached(MobileLoginSM.this);
					}
				}
			}
		});
        
        // Flips the consent flag and swaps the checkbox image to match.
        protocolCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (protocolChecked) {
					protocolChecked = false;
					protocolCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_uncheck));
					
				}else{
					protocolChecked = true;
					protocolCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_check));
				}
			}
		});
        
        header.setListeners(this, this);
		
		// Caps typing at 11 characters, so the length checks in the click handlers only have to
		// catch shorter numbers.
		phoneEdit.setFilters(new InputFilter[]{new LengthFilter(11)});
		AccountCache.getInstance().close();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// These extras decide the navigation after login; the defaults apply when the intent
			// carries no extras.
			loginType = extras.getInt("type", 0);
			gotoFlag = extras.getString("gotoFlag");
			loginProcedure = extras.getBoolean("xcLoginProcedure");
			shSzType = extras.getInt("sh_sz_type");
			tag = extras.getString("tag");
			ypType = ""+extras.getInt("yptype");
		}
		
        // Keeps the original send label so the countdown can restore it.
        defaultSendText = sendPasswordView.getText().toString();
		handler = new Handler();
		// Ticks once per interval, keeping the send button disabled until the countdown ends
		countdownRunnable = new Runnable() {			
			@Override
			public void run() {
				// With 30000 left, the first tick shows 30 seconds and schedules the next tick
				// before subtracting 1000. After the tick that shows 1, the value is 0, and the
				// following run resets it to 30000 and re-enables the view.
				if(countdownMillis > 0){
					sendPasswordView.setTextColor(0xffa9a9a9);
					sendPasswordView.setText("请稍候" + (countdownMillis/1000) + "秒");
					sendPasswordView.setEnabled(false);
					handler.postDelayed(this, countdownInterval);
					countdownMillis -= countdownInterval;
				}else{
					handler.removeCallbacks(countdownRunnable);
					countdownMillis = 30000;
					sendPasswordView.setTextColor(0xff404a7d);
					sendPasswordView.setText(defaultSendText);
					sendPasswordView.setEnabled(true);
					
				}
			}
		};
		
		// Prefills the number only when the first cached entry is exactly 11 characters, and the
		// password only when the second entry is non-empty.
		if(AccountCache.ACCOUNT_INFO != null && AccountCache.ACCOUNT_INFO.length > 0 && AccountCache.ACCOUNT_INFO[0].length()==11 ){
			phoneEdit.setText(AccountCache.ACCOUNT_INFO[0]);
			phoneEdit.setFocusable(true);
			if(AccountCache.ACCOUNT_INFO[1].length() > 0){
				passwordEdit.setText(AccountCache.ACCOUNT_INFO[1]);
			}
		}
		
		// The hint row stays hidden until a hotline reply arrives, except for flag 8664, which
		// shows a fixed hint at once.
		phoneNumberLayout.setVisibility(View.GONE);
	
		if (AppConfig.getFlag() == 8664) {
			serviceHintView.setText("如超过三分钟仍未收到验证码，请拨打客服热线400-000-0000");
			phoneNumberLayout.setVisibility(View.VISIBLE);
		}
		
		
		// Protocol links are built only when the config enables the standard protocol display.
		if (AppConfig.isStandardProtocolShow()) {
			
			showProtocolLinks();
		}
		
		
		
		// Flags 8706 and 8638 skip the startup lookup; all others fetch the hotline silently with
		// phoneFlag false.
		if (AppConfig.getFlag() != 8706 && AppConfig.getFlag() != 8638) {
			requestServicePhone(AppConfig.getFunctionalKfrxUrl(), false);
		}
	}

	
	/**
	 * Joins the protocol titles into one bracketed list and inserts it into the verify_hint
	 * string. Each title is then made clickable to open its own protocol.
	 */
	private void showProtocolLinks() {
		List<String[]> spanRanges= TradeSession.getProtocolList(this);
		// With no protocols, it returns before touching any view.
		if (spanRanges == null || spanRanges.size() <= 0) {
			
			return;
		}
		
		String wholePro = "";
		List<Integer[]> spanRange = new ArrayList<Integer[]>();
		// Records each bracketed title's range inside the joined list; "、" goes between titles and
		// "和" before the last. For titles A, B and C this gives 《A》、《B》和《C》 with ranges 0–3, 4–7
		// and 8–11.
		for (int i = 0; i < spanRanges.size(); i++) {
			int l = wholePro.length();
			wholePro+="《"+spanRanges.get(i)[0]+"》";
			spanRange.add(new Integer[]{l, wholePro.length()});
			if (i == spanRanges.size() - 2) {
				wholePro += "和";
			}else if (i < spanRanges.size() - 1) {
				wholePro += "、";
			}
		}
		
		final SpannableString spanText = new SpannableString(getString(R.string.verify_hint, wholePro));
		// Position of the opening bracket of the first protocol title inside the hint text
		int offset = spanText.toString().indexOf(spanRanges.get(0)[0]) - 1;
		// Shifts each recorded range by offset so it addresses the same title inside the full
		// hint, and binds that title's entry to the click.
		for (int i = 0; i < spanRange.size(); i++) {
			final String[] item = spanRanges.get(i);
			spanText.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					TradeSession.openProtocol(item, MobileLoginSM.this);
				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
				    super.updateDrawState(ds);
				    ds.setColor(MobileLoginSM.this.getResources().getColor(R.color.approriateness_blue));
				    ds.setUnderlineText(false);
				}
			}, spanRange.get(i)[0] + offset, spanRange.get(i)[1] + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		protocolLayout.setVisibility(View.VISIBLE);
		protocolView.setVisibility(View.VISIBLE);
		protocolView.setText(spanText);
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Builds request 13028 with the phone under 2002, "13" under 1205 and the client info under
	 * 1750. For flag 8638 the SMS user and password are added too. It is sent as a single packet
	 * of type 172 while the loading dialog is shown.
	 */
	final void sendCode(){
		String accountNumber = phoneEdit.getText().toString();
		TradeResult builder = new TradeResult("13028").put("2002", accountNumber).put("1205", "13").put("1750", TradeSession.getClientInfo());
		if(AppConfig.getFlag() == 8638){
			builder.put("6130", TradeSession.getSmsUser()).put("6131", TradeSession.getSmsPassword());
		}
		Packet2[] packets = { new Packet2(172, builder.build()) };
		
		sendCodeRequest = new TradeRequest2(packets);
		registRequestListener(sendCodeRequest);
		sendRequest(sendCodeRequest);
		getLoadingDialog().show();
	}
	
	/**
	 * Builds request 13016 with phone, password and client info. The password is stored as request
	 * data so handleResponse can cache exactly what was sent.
	 */
	final void requestLogin(){
		String phone = phoneEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		
		TradeResult builder = new TradeResult("13016").put("2002", phone).put("2007", pwd).put("1750",
				TradeSession.getClientInfo());
		Packet2[] packets = { new Packet2(172, builder.build()) };
		loginRequest = new TradeRequest2(packets);
		loginRequest.data = pwd;
		
		registRequestListener(loginRequest);
		sendRequest(loginRequest);
		getLoadingDialog().show();
	}
	
	/**
	 * Posts the first tick with no delay; the runnable schedules each later tick itself.
	 */
	public void startCountdown(){
		handler.postDelayed(countdownRunnable, 0);
	}
	
	// Returns true when no session exists yet; the action is then run after verification succeeds
	final boolean ensureSession(final int who) {
		// Shows the loading dialog while AccountLoginManager runs verifySmcert. The callback
		// dismisses the dialog either way. On success it replays the action chosen by who: 0 runs
		// the countdown plus sendCode, 1 runs requestLogin.
		if(AccountInfo.getSession() == null){
			getLoadingDialog().show();
			SessionCallback callback = new SessionCallback() {

				@Override
				public void onSuccess() {
					getLoadingDialog().dismiss();
					if (who == 0) {
						startCountdown();
						sendCode();
					} else if (who == 1) {
						requestLogin();
					}
				}

				@Override
				public void onFailure() {
					getLoadingDialog().dismiss();
				}

			};

			AccountLoginManager.getInstance().verifySmcert(callback, false);
		} 

		// The session is read again after verifySmcert returns, so the result reflects whatever
		// state that call left.
		return AccountInfo.getSession() == null;
	}
	
	/**
	 * Creates a fresh request on each call. phoneFlag rides along as request data and decides in
	 * handleResponse whether the number is dialled on arrival.
	 */
	private void requestServicePhone(String url,boolean phoneFlag) {
		servicePhoneRequest = new ParamRequest();
		servicePhoneRequest.path = url;
		servicePhoneRequest.data = phoneFlag;
		registRequestListener(servicePhoneRequest);
		sendRequest(servicePhoneRequest);
	}
	
	/**
	 * Replaces the header found in init with the attached instance, which changeLookFace later
	 * refreshes.
	 */
	@Override
	public void onHeaderAttached(DzhHeader header) {
		this.header = header;
	}
	
	/**
	 * Type 40 header titled with the app name for flag 8606, and with AppConfig.getQsName()
	 * otherwise.
	 */
	@Override
	public void configureHeader(Context context, HeaderConfig c) {
		c.type = 40;
		c.title = AppConfig.getFlag() == 8606 ? getResources().getString(R.string.app_name) : AppConfig.getQsName();
		c.headerClickListener = this;
	}
	/**
	 * A button tagged 0 closes the screen; the click is never reported as handled.
	 */
	@Override
	public boolean onHeaderButtonClicked(View v) {
		Integer tag = (Integer) v.getTag();
		if (tag == 0) {
			finish();
		}
		return false;
	}
	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}
}
