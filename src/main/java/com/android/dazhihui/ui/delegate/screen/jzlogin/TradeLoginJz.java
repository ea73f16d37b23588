/*
 * Runs a login screen for a trading account: an account field and a password field typed through
 * the custom KeyboardHelper2 keypad instead of the system input method, plus a popup slider that
 * sets how long to stay online. init reads launch values from the intent extras and from a
 * one-shot MallManager bundle, wires the listeners, then shows the loading dialog and calls
 * verifySmcert, either at once or later through a pending listener. AccountLoginManager answers
 * through onSuccess, which sends a TradeRequest2; handleResponse uses the reply to fill a masked
 * account and update MallManager. doLogin starts the login, and onReset routes to follow-on pages
 * and finishes. onlineTime, in minutes, is shared with AccountCache.onlineTime and saved whenever
 * the two differ.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.account.AccountInfo;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeLoginJz extends DelegateBaseActivity implements
		View.OnClickListener, MallManager.ResultListener, AccountLoginManager.TradeActionListener,
		AccountLoginManager.SessionCallback {
	
	private RelativeLayout rootLayout;
	private ImageView closeImage;
	private TextView titleText;
	/**
	 * The delete icons are shown only while their field has text; the text watchers in init switch
	 * them.
	 */
	ImageView accountDeleteImage;
	ImageView pwdDeleteImage;
	EditText accountInput;// 账号
	EditText pwdInput;// 密码
	private ImageView hideImage;// 显示隐藏密码的图片
	private TextView forgetPwdText;// 忘记密码Text
	private LinearLayout changeLayout;// 切换登录方式
	private View onlineTimeLayout;// 在线设置的整体布局
	private TextView onlineTimeText;// 维持在线时间Text
	/**
	 * The text watchers enable this only while both fields are non-empty and disable it as soon as
	 * either becomes empty.
	 */
	Button loginButton;// 登录按钮
	KeyboardHelper2 keyboardHelper;// 键盘显示隐藏帮助类
	
	/**
	 * A value of "jz_special_no_deal" stops onReset from opening the main tab page; onReset clears
	 * it afterwards.
	 */
	private String gotoFlag;// 登录成功后的跳转标记
	/**
	 * Starts from the intent extra "type" and can be overridden by "entrust_mode" in the
	 * MallManager bundle. 0 selects customer-number wording and the "1" account type in doLogin;
	 * any other value takes the else branches there.
	 */
	protected int loginType = 0;// 登录类型(0：客户号 1：信用账户)
	protected boolean clearAccount = false;// 是否清空账户
	/**
	 * onReset opens the main tab page only when this is 0.
	 */
	protected int shSzType = 0;
	private String dataParam;
	protected String departName;// 资金账户营业部名称
	protected String departHzName;// 资金账户营业部缩写
	protected String accountNo;// 资金账户号
	protected String extraCode;// 资金账户额外code
	
	/**
	 * The unmasked account returned by the server. When set, doLogin and the forgot-password
	 * request use it instead of the field, because the field then shows only the masked form.
	 */
	private String savedAccount;
	private boolean passwordHidden = true;// 记录当前密码是否是隐藏状态

	private String dynaMenu;
	/**
	 * When true, handleResponse opens page 5028 with redirectParam once the account query
	 * succeeds.
	 */
	private boolean gotoFuncMobile;// 从什么地方跳转到登录
	/**
	 * When true, onReset opens page 5028 with redirectParam after a successful login.
	 */
	private boolean gotoFuncLogin;// 从什么地方跳转到登录
	private String redirectParam;

	/**
	 * Upper bound in minutes for minute mode; the slider max there is maxOnlineTime - minMinutes.
	 */
	final int maxOnlineTime = AppConfig.getMaxOnlineTime();
	/**
	 * Offset added to slider progress in minute mode, so progress 0 means 5 minutes.
	 */
	private final int minMinutes = 5;
	int maxDays = 365;
	int minDays = 1;
	/**
	 * Always in minutes; 1440 (one day) or more is shown and edited in days.
	 */
	protected int onlineTime = 0;
	/** 是否以分钟滑动显示 */
	boolean isMinuteMode;
	/**
	 * Raw slider progress, not days: 2 means 2 + minDays = 3 days.
	 */
	int savedDayProgress = 2;// 记录最后一次以天为单位时拖动的进度
	/**
	 * Raw slider progress: 175 means 175 + minMinutes = 180 minutes.
	 */
	int savedMinuteProgress = 175;
	private LinearLayout todayLayout;
	private LinearLayout daysLayout;
	TextView todayText;
	ImageView todayImage;
	TextView daysText;
	ImageView daysImage;
	TextView unitText;
	TextView minText;
	TextView maxText;
	SeekBar onlineSeekBar;
	TextView onlineTimeValueText;
	private Button onlineConfirmButton;
	/**
	 * Built on first open and reused afterwards; refreshOnlineTime sets it to null so it is
	 * rebuilt with fresh values.
	 */
	PopupWindow onlinePopup;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The base init runs before the layout is set, so anything it prepares exists before the
		// views below are looked up.
		super.init(savedInstanceState);
		setContentView(R.layout.trade_login_jz);
		
		// Intent extras are read first so that the MallManager bundle below can override loginType
		// and shSzType.
		if (getIntent().getExtras() != null) {
			loginType = getIntent().getExtras().getInt("type", loginType);
			shSzType = getIntent().getExtras().getInt("sh_sz_type", 0);
		}
		rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
		closeImage = (ImageView) findViewById(R.id.img_close);
		titleText = (TextView)findViewById(R.id.tv_title);
		accountDeleteImage = (ImageView) findViewById(R.id.img_account_delete);
		pwdDeleteImage = (ImageView) findViewById(R.id.img_pwd_delete);
		accountInput = (EditText) findViewById(R.id.edit_account);
		pwdInput = (EditText) findViewById(R.id.edit_pwd);
		hideImage = (ImageView) findViewById(R.id.img_hide);
		forgetPwdText = (TextView) findViewById(R.id.tv_forgetPwd);
		changeLayout = (LinearLayout) findViewById(R.id.linear_change);
		onlineTimeLayout = findViewById(R.id.online_time_text_layout);
		onlineTimeText = (TextView) findViewById(R.id.online_time_text);
		loginButton = (Button) findViewById(R.id.btn_login);
		
		closeImage.setOnClickListener(this);
		accountDeleteImage.setOnClickListener(this);
		pwdDeleteImage.setOnClickListener(this);
		hideImage.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		onlineTimeLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Enables the button only if the password is also filled; clearing the account
				// always disables it.
				if (s.length() > 0) {
					accountDeleteImage.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(pwdInput.getText().toString())){
						loginButton.setEnabled(true);
					}
				} else {
					accountDeleteImage.setVisibility(View.GONE);
					loginButton.setEnabled(false);
				}
			}
		});
		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the account watcher: the button needs both fields non-empty.
				if (s.length() > 0) {
					pwdDeleteImage.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(accountInput.getText().toString())){
						loginButton.setEnabled(true);
					}
				} else {
					pwdDeleteImage.setVisibility(View.GONE);
					loginButton.setEnabled(false);
				}
			}
		});

		// The bundle is taken and the shared reference cleared, so a later launch of this screen
		// does not reuse old values.
		Bundle data = MallManager.getInstance().navBundle;
		if (data != null) {
			MallManager.getInstance().navBundle = null;
		}
		if (data != null) {
			// Missing depart names become "" here, while the no-bundle branch sets them to null.
			departName = data.getString("depart");
			if (departName == null) {
				departName = "";
			}
			departHzName = data.getString("depart_hz");
			if (departHzName == null) {
				departHzName = "";
			}
			accountNo = data.getString("account");
			gotoFlag = data.getString("gotoFlag");
			loginType = data.getInt("entrust_mode", loginType);
			shSzType = data.getInt("sh_sz_type", shSzType);
			dataParam = data.getString("data");
			dynaMenu = data.getString("DynaMenu");
			clearAccount = data.getBoolean("clearaccount", false);
			gotoFuncMobile = data.getBoolean("is_goto_func_mobile", false);
			gotoFuncLogin = data.getBoolean("is_goto_func_login", false);
			redirectParam = data.getString("RedirectParam");
		}else{
			departName = null;
			departHzName = null;
			clearAccount = false;
		}
		// 禁止弹出系统自带的输入框，使用自定义的输入框
		disableSoftInput(accountInput);
		keyboardHelper = new KeyboardHelper2(this, this, accountInput, null);
		keyboardHelper.hideKeyboard();
		// Returning false lets the EditText still handle the touch, so the cursor lands where the
		// user tapped.
		accountInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				keyboardHelper.resetState();
				keyboardHelper.setInput(accountInput);
				accountInput.requestFocus();
				keyboardHelper.setTouchX(ev.getX());
				return false;
			}
		});
		accountInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						// Confirming on the keypad while in the account field moves input and
						// focus to the password field.
						if (hasFocus) {
							keyboardHelper.setInput(accountInput);
							keyboardHelper.resetState();
							keyboardHelper.inputListener = new KeyboardHelper2.InputHelperListener() {
								@Override
								public void onConfirm() {
									keyboardHelper.setInput(pwdInput);
									pwdInput.requestFocus();
								}
							};
						} else {
							keyboardHelper.hideKeyboard();
						}
					}
				});
		disableSoftInput(pwdInput);
		// Returning true consumes the touch, so the EditText's own touch handling does not run for
		// the password field.
		pwdInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				keyboardHelper.resetState();
				keyboardHelper.setInput(pwdInput);
				pwdInput.requestFocus();
				keyboardHelper.setTouchX(ev.getX());
				return true;
			}
		});
		pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Confirming in the password field logs in only when an account is present;
				// otherwise focus goes back to the account field.
				if (hasFocus) {
					keyboardHelper.setInput(pwdInput);
					keyboardHelper.resetState();
					keyboardHelper.inputListener = new KeyboardHelper2.InputHelperListener() {
						@Override
						public void onConfirm() {
							if (!TextUtils.isEmpty(accountInput.getText().toString())) {
								doLogin();
							}
							else
							{
								accountInput.requestFocus();
							}
						}
					};
				} else {
					keyboardHelper.hideKeyboard();
				}
			}
		});
		
		// A loginType other than 0 or 1 keeps the title and hint from the layout.
		if(loginType == 0){
			titleText.setText("登录客户号");
			accountInput.setHint("请输入客户号");
		}else if(loginType == 1){
			titleText.setText("登录信用账户");
			accountInput.setHint("请输入资金账号");
		}

		// 显示在线维持时长
		onlineTime = AccountCache.onlineTime;
		// A cached value of 0 is replaced there by the configured maximum and saved.
		refreshOnlineTime();
		
		// When no server addresses are set, they are loaded and verifySmcert is deferred to the
		// pending listener's onSuccess2; its failure callback does nothing. Otherwise verification
		// starts at once.
		if (AppConfig2.getInstance().serverAddresses == null) {
			AppConfig2.getInstance().setServerAddresses(AppConfig.getServerAddresses());
			MallManager.getInstance().setPendingListener(new MallManager.ResultListener() {
				@Override
				public void onSuccess2() {
					TradeLoginJz.this.getLoadingDialog().show();
					AccountLoginManager.getInstance().verifySmcert(
							TradeLoginJz.this, false);
				}
				@Override
				public void onFailure2() {

				}
			});
		} else {
			getLoadingDialog().show();
			AccountLoginManager.getInstance().verifySmcert(this, false);
		}
	}
	
	/**
	 * 从缓存中取出与当前登录类型匹配的账户
	 */
	private void fillCachedAccount() {
		// Fills the first cached row whose column 0 equals loginType as a string, using column 2
		// as the account, then moves focus to the password. With no match or an empty table,
		// nothing changes.
		if(AccountCache.accountTable != null && AccountCache.accountTable.length > 0) {
			for(int i = 0; i < AccountCache.accountTable.length; i++) {
				if(AccountCache.accountTable[i][0].equals(loginType + "")) {
					accountInput.setText(AccountCache.accountTable[i][2]);
					accountInput.clearFocus();
					pwdInput.requestFocus();
					break;
				}
			}
		}
	}

	@Override
	public final void onLoginStatusChanged(boolean loginStatus) {
		super.onLoginStatusChanged(loginStatus);
		if (loginStatus) {
			if (AppConfig.isNewTradeFlag() && Packet2.getSessionId() == null) {
				AccountLoginManager.getInstance()
						.verifyCertificate(this, false);
			} else if (AppConfig.getTradeFlag()
					&& AccountInfo.getCurrent() == null) {
				AccountLoginManager.getInstance().verifySmcert(this, false);
			}
		}
	}
	
	/**
	 * 禁止输入框获取焦点时弹出系统自带的输入法
	 */
	private void disableSoftInput(EditText editText) {
		// Picks the setter by SDK level: setShowSoftInputOnFocus from 16 and
		// setSoftInputShownOnFocus on 14 and 15. Below 14, the input type is set to TYPE_NULL
		// instead.
		String methodName = null;
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (android.os.Build.VERSION.SDK_INT >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setSoftInputShownOnFocus;
			// The method is looked up and called by reflection with false; any exception is only
			// logged, so the field keeps its default behaviour.
			try {
				setSoftInputShownOnFocus = cls.getMethod(methodName,
						boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(editText, false);
			} catch (Exception e) {
				Functions.logException();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_close) {
			finish();
			return;
		}
		if (id == R.id.img_account_delete) {
			accountInput.setText("");
			return;
		}
		if (id == R.id.img_pwd_delete) {
			pwdInput.setText("");
			return;
		}
		if (id == R.id.img_hide) {
			if (passwordHidden) {
				passwordHidden = false;
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of a non-empty password.
				pwdInput.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
					pwdInput.setSelection(pwdInput.getText().toString()
							.length());
				}
				hideImage.setImageResource(R.drawable.login_account_eye);
			} else {
				passwordHidden = true;
				pwdInput.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
					pwdInput.setSelection(pwdInput.getText().toString()
							.length());
				}
				hideImage.setImageResource(R.drawable.login_account_hide);
			}
			return;
		}
		// Uses type 5 for loginType 0 and 8 for 1, and no type otherwise. It sends savedAccount
		// when present, because the field may hold only the masked text.
		if (id == R.id.tv_forgetPwd) {
			Bundle bundle = new Bundle();
			if(loginType == 0){
				bundle.putInt("type", 5);
			}else if(loginType == 1){
				bundle.putInt("type", 8);
			}
			bundle.putString("data", TextUtils.isEmpty(savedAccount) ? accountInput
					.getText().toString() : savedAccount);
			PageRouter.resolveIntent(new PageRequest(this, bundle, 0, 5027));
			return;
		}
		if (id == R.id.linear_change) {
			// Opens MobileLoginJz without finishing this screen.
			startActivity(MobileLoginJz.class);
			return;
		}
		if (id == R.id.online_time_text_layout) {
			
			int onlineTime = this.onlineTime;
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.online_time_set_layout,
					null);
			// The popup and its views are set up only when onlinePopup is null, so later opens
			// keep the slider's last state.
			if (onlinePopup == null) {
				// Under 1440 minutes (one day), the popup opens in minute mode; otherwise it opens
				// in day mode.
				isMinuteMode = onlineTime < 1440;
				onlinePopup = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, true);
				todayLayout = (LinearLayout) layout.findViewById(R.id.ll_today);
				todayText = (TextView) layout.findViewById(R.id.tv_today);
				todayImage = (ImageView) layout.findViewById(R.id.img_today);
				daysLayout = (LinearLayout) layout.findViewById(R.id.ll_days);
				daysText = (TextView) layout.findViewById(R.id.tv_days);
				daysImage = (ImageView) layout.findViewById(R.id.img_days);
				unitText = (TextView) layout.findViewById(R.id.tv_dw);
				minText = (TextView) layout.findViewById(R.id.mintext);
				maxText = (TextView) layout.findViewById(R.id.maxtext);
				onlineSeekBar = (SeekBar) layout
						.findViewById(R.id.online_set_Seekbar);
				onlineTimeValueText = (TextView) layout
						.findViewById(R.id.timetext);
				onlineConfirmButton = (Button) layout
						.findViewById(R.id.online_confirm_bt);
				
				onlineConfirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Minute mode stores the shown number as is; day mode multiplies by 1440,
						// so 3 becomes 4320. refreshOnlineTime then saves the change.
						if(isMinuteMode){
							TradeLoginJz.this.onlineTime = Integer.parseInt(onlineTimeValueText.getText().toString());
						}else{
							TradeLoginJz.this.onlineTime = Integer.parseInt(onlineTimeValueText.getText().toString()) * 24 * 60;
						}
						refreshOnlineTime();
						onlinePopup.dismiss();
					}
				});

				onlinePopup.setFocusable(true);
				onlinePopup.setTouchable(true);
				onlinePopup.setOutsideTouchable(true);
				onlinePopup.setBackgroundDrawable(new ColorDrawable(0xb2000000));
				onlineSeekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar arg0,
									int progress, boolean arg2) {
								// Although named max, this holds the lower bound: in minute mode
								// progress 175 shows 180, and in day mode progress 2 shows 3.
								int max = isMinuteMode ? minMinutes : minDays;
								int current = progress + max;
								onlineTimeValueText
										.setText(String.valueOf(current));
							}
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});
				todayLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Switching to minutes saves the current day progress and restores the
						// last minute progress; tapping while already in minutes does nothing.
						if (!isMinuteMode) {
							isMinuteMode = true;
							savedDayProgress = onlineSeekBar.getProgress();
							unitText.setText("分钟");
							minText.setText("5");
							maxText.setText(maxOnlineTime + "");
							todayText.setTextColor(Color.BLACK);
							todayImage
									.setImageResource(R.drawable.keeplogining_selected);
							daysText.setTextColor(getResources().getColor(
									R.color.keeplogining_textcolor_unselected));
							daysImage
									.setImageResource(R.drawable.keeplogining_unselected);
							onlineSeekBar.setMax(maxOnlineTime - minMinutes);
							onlineSeekBar.setProgress(savedMinuteProgress);
						}
					}
				});
				daysLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Mirror of the minute switch: it saves minute progress and restores the
						// last day progress.
						if (isMinuteMode) {
							isMinuteMode = false;
							savedMinuteProgress = onlineSeekBar.getProgress();
							unitText.setText("天");
							minText.setText(minDays + "");
							maxText.setText(maxDays + "");
							daysText.setTextColor(Color.BLACK);
							daysImage
									.setImageResource(R.drawable.keeplogining_selected);
							todayText.setTextColor(getResources().getColor(
									R.color.keeplogining_textcolor_unselected));
							todayImage
									.setImageResource(R.drawable.keeplogining_unselected);
							onlineSeekBar.setMax(maxDays - minDays);
							onlineSeekBar.setProgress(savedDayProgress);
						}
					}
				});
				// Sets the slider from the current value. In minute mode, 30 minutes gives
				// progress 25.
				if (isMinuteMode) {
					unitText.setText("分钟");
					minText.setText(minMinutes + "");
					maxText.setText(maxOnlineTime + "");
					todayText.setTextColor(Color.BLACK);
					todayImage.setImageResource(R.drawable.keeplogining_selected);
					daysText.setTextColor(getResources().getColor(
							R.color.keeplogining_textcolor_unselected));
					daysImage.setImageResource(R.drawable.keeplogining_unselected);
					onlineSeekBar.setMax(maxOnlineTime - minMinutes);
					onlineSeekBar.setProgress(onlineTime - minMinutes);
				} else {
					unitText.setText("天");
					minText.setText(minDays + "");
					maxText.setText(maxDays + "");
					daysText.setTextColor(Color.BLACK);
					daysImage.setImageResource(R.drawable.keeplogining_selected);
					todayText.setTextColor(getResources().getColor(
							R.color.keeplogining_textcolor_unselected));
					todayImage.setImageResource(R.drawable.keeplogining_unselected);
					onlineSeekBar.setMax(maxDays - minDays);
					// Integer division drops partial days: 4320 minutes gives progress 3 - 1 = 2,
					// and 2000 minutes also gives 1 day, so progress 0.
					onlineSeekBar.setProgress(onlineTime / 24 / 60 - minDays);
				}
			}
			onlinePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0); // 在根布局中居中显示
			return;
		}
		if (id == R.id.btn_login) {
			doLogin();
			return;
		}
	}
	
	/**
	 * 刷新在线维持时长(分钟/天数)
	 */
	protected final void refreshOnlineTime() {
		// Saves only when the value differs from the cached one, so an unchanged value is not
		// rewritten.
		if (onlineTime != AccountCache.onlineTime) {
			saveOnlineTime();
		}
		if (onlineTime != 0) {
			// 1440 minutes or more are shown as whole days, so 2000 shows 1 day; anything less
			// shows minutes.
			if (onlineTime >= 1440) {
				onlineTimeText.setText(String.valueOf(onlineTime / 24 / 60) + "天");
			} else {
				onlineTimeText.setText(String.valueOf(onlineTime) + "分钟");
			}
			onlineTimeLayout.setVisibility(View.VISIBLE);
		} else {
			// A value of 0 is treated as unset: it becomes the configured maximum, is saved, and
			// the popup is dropped so its slider is rebuilt from the new value.
			onlineTime = AppConfig.getMaxOnlineTime();
			saveOnlineTime();
			onlinePopup = null;
			if(onlineTime >= 1440){
				onlineTimeText.setText(String.valueOf(onlineTime / 24 / 60) + "天");
			}else{
				onlineTimeText.setText(String.valueOf(onlineTime) + "分钟");
			}
			onlineTimeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void saveOnlineTime() {
		// The static cache field is set first, then save is called with 47 and the cache is
		// closed.
		AccountCache accountCache = AccountCache.getInstance();
		AccountCache.onlineTime = onlineTime;
		accountCache.save(47);
		accountCache.close();
	}
	
	@Override
	public final void onReset() {
		this.getLoadingDialog().dismiss();
		DzhApplication.onTradeLoginSuccess();
		// A null sessionId also passes this check. Session type 0 sends type 3 with customer, fund
		// and fund-list JSON; type 1 sends type 6 with a nested credit_id; other types send a
		// bundle without type. JSON errors are ignored, and whatever was built is sent.
		if (!"-1".equals(MallManager.getInstance().sessionId)) {
			Bundle data = new Bundle();
			if(TradeSession.sessionType == 0)
			{
				data.putInt("type", 3);
				JSONObject account1 = new JSONObject();
				try {
					account1.put("cust_id", TradeConstants.custId);
					account1.put("fund_id", TradeConstants.fundId);
					JSONArray list1 = new JSONArray(TradeSession.fundList);
					account1.put("funds", list1);
				} catch (Exception e) {
				}
				data.putString("data", account1.toString());
			}
			else if(TradeSession.sessionType == 1){
				data.putInt("type", 6);
				JSONObject content = new JSONObject();
				JSONObject account = new JSONObject();
				try {
					account.put("credit_id", TradeConstants.fundId);
					content.put("data", account);
				} catch (Exception e) {
				}
				data.putString("data", content.toString());
			}
			PageRouter.resolveIntent(new PageRequest(this, data, 0, 5027));
		}
		// Opens the main tab page unless shSzType is non-zero or gotoFlag asks to skip it.
		if (shSzType == 0 && !"jz_special_no_deal".equals(gotoFlag)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("TAB_ID", MainTabs.defaultTab);
			bundle.putString("gotoFlag", gotoFlag);
			bundle.putString("DynaMenu", dynaMenu);
			intent.putExtras(bundle);
			startActivity(PageRouter.resolveIntent(new PageRequest(this, intent, 2)));
		}
		
		if (gotoFuncLogin) {
			Bundle data = new Bundle();
			data.putBoolean("direct_jump", true);
			data.putString("RedirectParam", redirectParam);
			PageRouter.resolveIntent(new PageRequest(TradeLoginJz.this, data, 0, 5028));
		}
		gotoFlag = null;
		dynaMenu = "";
		pwdInput.setText("");
		finish();
	}

	/**
	 * 清空密码输入框
	 */
	@Override
	public final void onResult(int what) {
		// Also dismisses the loading dialog; the what code is not used.
		this.getLoadingDialog().dismiss();
		pwdInput.setText("");
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void onSuccess() {
		this.getLoadingDialog().dismiss();
		TradeResult result = new TradeResult("13118");
		result.put("2002", AccountCache.userCodes[0]);
		result.put("1205", "13");
		result.put("3904", TradeSession.getAccountList());
		result.put("1750", TradeSession.getSessionToken());
		Packet2[] packet = { new Packet2(172, result.build()) };
		tradeRequest = new TradeRequest2(packet);
		this.registRequestListener(tradeRequest);
		this.sendRequest(tradeRequest);
	}
	
	@Override
	public final void onFailure() {
		// handleLoginError is given 1 here, the same code used on timeout and network errors.
		this.getLoadingDialog().dismiss();
		handleLoginError(1);
	}
	
	/**
	 * These ResultListener callbacks do nothing; the deferred verifySmcert is handled by the
	 * anonymous listener registered in init.
	 */
	@Override
	public final void onSuccess2() {
	}
	
	@Override
	public final void onFailure2() {
	}

	/**
	 * 使用输入的账号和密码登录交易账户
	 */
	protected final void doLogin() {
		// The session is reset first so values from an earlier attempt do not mix into this login.
		TradeSession.resetSession();
		FieldHolder fields = new FieldHolder();
		fields.setText1(AccountCache.userCodes[0]);
		fields.setText2(AccountCache.userCodes[1]);
		// savedAccount wins over the field, because after handleResponse the field holds the
		// masked form.
		String account = TextUtils.isEmpty(savedAccount) ? accountInput.getText()
				.toString() : savedAccount;
		fields.setText3(account);
		// 密码
		fields.setText4(pwdInput.getText().toString());
		// 资金帐号额外Code
		fields.setText9(this.extraCode == null ? "" : this.extraCode);
		fields.setText10("证券交易中心");
		// 账号类型
		if (loginType == 0) {
			fields.setText6("1");
			fields.setText11("客户号");
		} else {
			fields.setText6("0");
			fields.setText11("资金号");
		}
		fields.count = loginType;
		fields.setText5(AppConfig.getQsName());
		fields.setText7("");
		fields.setText8("");
		fields.deviceId = MallManager.getInstance().deviceId == null ? "": MallManager.getInstance().deviceId;
		// The loading dialog is shown only when this screen is the current activity, is not
		// finishing and has no dialog open yet; the login starts either way.
		if (!isFinishing()
				&& !this.getLoadingDialog().isShowing()
				&& this == AppContext.getInstance().getCurrentActivity()) {
			this.getLoadingDialog().show();
		}
		AccountLoginManager.getInstance().startLogin(this, fields);
	}

	/**
	 * Set by onSuccess; handleResponse matches replies to it by reference.
	 */
	private TradeRequest2 tradeRequest = null;

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		// The base class handles the response first; only the reply to tradeRequest is processed
		// here.
		super.handleResponse(requestHandle, response);
		if (requestHandle == tradeRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			// If checkConnected returns false, processing stops here.
			if (!Packet2.checkConnected(packet, this))
				return;
			TradeResult r = TradeResult.parse(packet.payload);
			// On failure, the last result is cleared and the text of field 21009 is shown as a
			// toast; the form is left as it is.
			if (!r.isSuccess()) {
				TradeSession.setLastResult(null);
				String tips = r.getValue("21009");
				Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
				return;
			}

			String content = Functions.nullToEmpty(r.getValue("1208"));
			String isFail = Functions.nullToEmpty(r.getValue("6274"));

			// A trimmed value of "3" shows a dialog that cannot be cancelled. Confirming it clears
			// the login state, opens MobileLoginJz and finishes this screen.
			if (isFail.trim().equals("3")) {
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("温馨提示");
				dialog.content = content;
				dialog.setCancelable(false);
				dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						TradeSession.clearLoginState();
						startActivity(MobileLoginJz.class);
						finish();
					}
				});
				dialog.showIfAttached(this);
				return;
			}

			// Values come from row 0; nullToEmpty turns missing fields into "", so the checks
			// below never see null.
			String mobile = Functions.nullToEmpty(r.getValue(0, "9030"));
			String userId = Functions.nullToEmpty(r.getValue(0, "1016"));
			String name = Functions.nullToEmpty(r.getValue(0, "9032"));
			String accessToken = Functions.nullToEmpty(r.getValue(0, "9033"));
			String appVersion = Functions.nullToEmpty(r.getValue(0, "9034"));
			String deviceId = Functions.nullToEmpty(r.getValue(0, "6257"));// 获取终端编码
			// 更新mall上下文
			MallManager.getInstance().sessionId = mobile;
			MallManager.getInstance().channelId = userId;
			MallManager.getInstance().accountName = name;
			MallManager.getInstance().accessKey = accessToken;
			MallManager.getInstance().deviceId = deviceId;
			MallManager.getInstance().appVersion = appVersion;

			// Unless mobile is "-1", the access token is sent to page 5027 with type 1.
			if (!mobile.equals("-1")) {
				Bundle data = new Bundle();
				data.putInt("type", 1);
				data.putString("data", accessToken);
				PageRouter.resolveIntent(new PageRequest(this, data, 0, 5027));
			}
			// loginType 0 takes userId and 1 takes name. The raw value goes into savedAccount, the
			// field shows it masked and is locked, and focus moves to the password. If neither
			// applies, the cached account is used instead.
			if (this.loginType == 0 && !TextUtils.isEmpty(userId)) {
				this.savedAccount = userId;
				changeLayout.setVisibility(View.VISIBLE);
				accountInput.setText(maskAccount(userId));
				accountInput.setEnabled(false);
				accountInput.clearFocus();
				pwdInput.requestFocus();
				accountDeleteImage.setVisibility(View.GONE);
			}else if (this.loginType == 1 && !TextUtils.isEmpty(name)) {
				this.savedAccount = name;
				changeLayout.setVisibility(View.VISIBLE);
				accountInput.setText(maskAccount(name));
				accountInput.setEnabled(false);
				accountInput.clearFocus();
				pwdInput.requestFocus();
				pwdInput.requestFocus();
				accountDeleteImage.setVisibility(View.GONE);
			}else{
				fillCachedAccount();
			}

			if (gotoFuncMobile) {
				Bundle data = new Bundle();
				data.putBoolean("direct_jump", true);
				data.putString("RedirectParam", redirectParam);
				PageRouter.resolveIntent(new PageRequest(this, data, 0, 5028));
			}
		}
	}
	
	/**
	 * 账号隐藏中间4位字符为*号隐藏
	 * @param account 需要隐藏中间4位的账号
	 * @return 用*号代替中间4位的账号
	 */
	private static String maskAccount(String account) {
		// For strings longer than 4 characters, masks exactly 4 characters around the middle:
		// "12345678901" becomes "123****8901" (indices 3 to 6). Shorter strings, empty strings and
		// null are returned unchanged.
		if (!TextUtils.isEmpty(account) && account.length() > 4) {
			char[] chars = account.toCharArray();
			for (int i = (chars.length - 4) / 2; i < (chars.length + 4) / 2; ++i) {
				chars[i] = '*';
			}
			account = String.valueOf(chars);
		}
		return account;
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		// Dismisses the dialog, but reports the error only when this screen is in front, so no
		// error appears over another activity.
		if (this.getLoadingDialog().isShowing())
			this.getLoadingDialog().dismiss();
		if (this == AppContext.getInstance().getCurrentActivity())
			handleLoginError(1);
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		// Handled the same way as a timeout: dismiss, then report only if this screen is in front.
		if (this.getLoadingDialog().isShowing())
			this.getLoadingDialog().dismiss();
		if (this == AppContext.getInstance().getCurrentActivity())
			handleLoginError(1);
	}

}
