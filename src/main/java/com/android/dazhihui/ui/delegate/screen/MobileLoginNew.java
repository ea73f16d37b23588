/*
 * Runs the mobile-number login screen, which has two network steps that share one activity. The
 * user enters a phone number and a picture code, and the code button sends a request for an SMS
 * key. It also starts a 30-second countdown driven by a Handler and the shared countdownMillis
 * field. The login button sends a packet that carries a fresh random sessionKey. handleResponse
 * then uses that same key, the typed password and the server reply to derive and check a digest
 * before it stores the session key and account and opens the trade session. Both steps refuse to
 * send unless the network is connected, the number has 11 characters and isRandomCodeValid passes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.view.Gravity;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Md5Digest;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.RandomCodeView;
import com.android.dazhihui.util.AppConfig;

/**手机登录界面
 */
public class MobileLoginNew extends BaseActivity
implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
    private String title;
    private DzhHeader header;
    Button loginButton, getCodeButton;
    EditText phoneInput, passwordInput, randomCodeInput;
    RandomCodeView randomCodeView;
    /**
     * Handles of the latest requests. handleResponse, netException and handleTimeout compare by
     * identity to tell which reply arrived, and a new click replaces the handle, so a reply to an
     * earlier request matches neither field.
     */
    TradeRequest2 loginRequest, smsRequest;
    private TextView tvTip, tvHint;
    /**
     * Read from the "sh_sz_type" extra, and 0 when there are no extras; it is handed on in the
     * bundle built after a successful login.
     */
    private int shType;
    /**
     * Captured once in init, before any countdown changes the text, so the task can restore it.
     */
    String getCodeButtonText;
    Handler handler;
    //获取验证码按钮定时刷新
    Runnable task;
    /**
     * Two slots, phone then password, filled only from cached values that pass the checks in init;
     * otherwise a slot stays null.
     */
    private Object[] savedAccount;
    @Override
    public void init(Bundle savedInstanceState)
    {
    	smsRequest = null;
    	//30秒内不能重复发送
    	countdownMillis = 30 * 1000;
    	// With a 30000 ms start and a 1000 ms step, the button reads 30 down to 1 seconds before
    	// it is re-enabled.
    	countdownStepMillis = 1 * 1000;
    	loginRequest = null;
        setContentView(R.layout.mobilelogin_layout_new);
        header = (DzhHeader)findViewById(R.id.addTitle);
        phoneInput = (EditText)findViewById(R.id.et_phone_num);
        randomCodeInput = (EditText)findViewById(R.id.et_randomcode);
        randomCodeView = (RandomCodeView)findViewById(R.id.randomcodeview);
        passwordInput = (EditText)findViewById(R.id.et_password);
        getCodeButton = (Button)findViewById(R.id.btn_getyzm);
        tvTip = (TextView)findViewById(R.id.tv_tip);
        loginButton = (Button)findViewById(R.id.btn);
        tvHint = (TextView)findViewById(R.id.tv_hint);
        AccountCache.getInstance().close();
        Bundle bundle = getIntent().getExtras();
		// Without extras, shType keeps its default of 0.
		if (bundle != null)
		{
			// 判断沪深港通
			shType = bundle.getInt("sh_sz_type", 0);
		}
        header.setup(this, this);
        // The phone field is capped at 11 characters, so wherever a length is not below 11 it is
        // exactly 11.
        InputFilter filter = new InputFilter.LengthFilter(11);
        phoneInput.setFilters(new InputFilter[]{filter});
        savedAccount = new Object[2];// 已保存的账号和密码
        // The cached phone number is prefilled only when it has exactly 11 characters.
        if (AccountCache.mobileAccount != null && AccountCache.mobileAccount.length > 0 && AccountCache.mobileAccount[0].length() == 11)
        {
            savedAccount[0] = AccountCache.mobileAccount[0];
            phoneInput.setText((CharSequence)savedAccount[0]);
            phoneInput.setFocusable(true);
        }

        if (AccountCache.mobileAccount != null && AccountCache.mobileAccount.length > 0 && AccountCache.mobileAccount[1].length() > 0)
        {
            savedAccount[1] = AccountCache.mobileAccount[1];
            passwordInput.setText((CharSequence)savedAccount[1]);
        }
        //保存验证码按钮的初始文字，倒计时结束后恢复
        getCodeButtonText = getCodeButton.getText().toString();
        //为验证码按钮设置倒计时的任务
        handler = new Handler();
        // Runs on the main thread through handler. Each run either shows the remaining seconds and
        // reschedules itself, or, once the time is used up, restores the button and stops.
        task = new Runnable()
        {
        	@Override
			public void run() {
				// Trace: the click posts at 30000, which shows 30 and leaves 29000; after the run
				// that shows 1, the value is 0 and this branch ends the countdown.
				if (countdownMillis <= 0) {
					handler.removeCallbacks(task);
					// Reset here so the next click starts a full 30 seconds again.
					countdownMillis = 30 * 1000;
					getCodeButton.setBackgroundResource(R.drawable.frame_style);
		            // The restored text colour follows whether the picture code currently typed
		            // still matches.
		            boolean flag = isRandomCodeValid();
		            if (flag) {
		            	getCodeButton.setTextColor(0xfff87f50);
		            }
		            else
		            {
		            	getCodeButton.setTextColor(0xffa9a9a9);
		            }
		            getCodeButton.setText(getCodeButtonText);
		            getCodeButton.setEnabled(true);// 设置为启用可点击
				}
				else
				{
					getCodeButton.setBackgroundResource(R.drawable.frame_dark_style);
					getCodeButton.setTextColor(0xffa9a9a9);
					getCodeButton.setText("请稍候" + countdownMillis/1000 + "秒");
					getCodeButton.setEnabled(false);// 设置为禁止点击
					//每秒刷新一次
					handler.postDelayed(this, countdownStepMillis);
					// The decrement comes after the repost, so the delayed run sees the reduced
					// value.
					countdownMillis -= countdownStepMillis;
				}
	    	}
        };
        // Each tip view is made visible only for its own AppConfig flag value; for any other value
        // both keep their layout visibility.
        if (AppConfig.getFlag() == 8662)
        {
            tvTip.setVisibility(View.VISIBLE);
        }
        if (AppConfig.getFlag() == 8624)
        {
            tvHint.setVisibility(View.VISIBLE);
        }
        //用于改变登录按钮的状态
        //手机号码小于11位时浅色显示登录按钮
        //手机号码达到11位时深色显示登录按钮
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // The button's look only hints that the number is complete. The click handler
                // still checks the length itself.
                if (charSequence.length() < 11)
                {
                    loginButton.setBackgroundResource(R.drawable.btn_gray_1);
                    loginButton.setTextColor(0xff000000);
                }
                else
                {
                	loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
                    loginButton.setTextColor(0xffffffff);
                }
            }

			@Override
			public void afterTextChanged(Editable s) {
			}
        });
        //用于改变获取验证码按钮的颜色，图形验证码正确时深色显示，否则浅色显示
        randomCodeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                    // Orange text marks the code button as usable, grey as not; the click handler
                    // repeats the same check.
                    boolean flag = isRandomCodeValid();
                    if (flag)   //图形验证码正确,那么改变按钮状态，深色
                    {
                        getCodeButton.setTextColor(0xfff87f50);
                    }
                    else
                    {
                        getCodeButton.setTextColor(0xffa9a9a9);
                    }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });
        getCodeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection, nothing is sent and no countdown starts.
                if (!NetworkManager.getInstance().connected)
                {
                    showShortToast("网络不给力请重试！");
                    return;
                }
                //没有输入手机号码时不允许获取验证码
                String mobileNumber = phoneInput.getText().toString();
                // Only an 11-character number goes on; other lengths return silently, without a
                // toast.
                if (mobileNumber.length() == 0 || mobileNumber.length() != 11)
                {
                	return;
                }

                //没有输入验证码时不允许获取验证码
                String randomCodeStr = randomCodeInput.getText().toString();
                if (randomCodeStr == null || randomCodeStr.length() == 0)
                {
                	return;
                }
                //图形验证码输出错误时不允许获取验证码
                boolean flag = isRandomCodeValid();
                if (!flag) {
				    return;
				}
                // The countdown starts before the request is sent, so the button stays disabled
                // for the full period even if the request fails.
                handler.postDelayed(task, 0);
                String smsNumber = phoneInput.getText().toString();
                Packet2[] packets = new Packet2[1];
                // The request carries the phone number and the device id; its reply is matched in
                // handleResponse by the smsRequest handle.
                TradeResult reqData = new TradeResult("13028");
                reqData.putField("2002", smsNumber);
                reqData.putField("1205", "13");
                reqData.putField("1750",TradeSession.getDeviceId());
                packets[0] = new Packet2(15, reqData.build());
                smsRequest = new TradeRequest2(packets);
                registRequestListener(smsRequest);
                sendRequest(smsRequest);
                getLoadingDialog().show();
            }
        });
        loginButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden first, so the toasts below are not covered by it.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                if (!NetworkManager.getInstance().connected)
                {
                	showShortToast("网络不给力请重试！");             
                	return;
                }
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (phone.length() == 0 || password.length() == 0)
                {
                    showShortToast("　　手机号码、通信密码都必须填写。");
                    return;
                }
                if (phone.length() != 11)
                {
                    showShortToast("　　手机号码须为 11 位。");
                    return;
                }
                // The picture code is checked last, after the number and password checks have
                // passed.
                boolean flag = isRandomCodeValid();
                if (flag)
                {
                    showShortToast("　　正在验证，请稍候……");
                }
                else
                {
                    showShortToast("　　图形验证码填写不正确。");
                    // After a wrong picture code, the picture is redrawn so the user must read and
                    // type a new code.
                    randomCodeView.refresh();
                    return;
                }
                TradeSession.beginLogin();
                // The key is kept in a field because handleResponse needs the same bytes to
                // rebuild the digest; a second click before the reply arrives replaces it.
                sessionKey = Packet2.randomBytes();
                // Login payload order: the key built from the QS flag, an int 0, the key built
                // from the phone number, the sessionKey, and the clientID written after the try
                // block.
                DataBuffer buffer = new DataBuffer();
                buffer.writeBytes(Packet2.keyFromString(AppConfig.getQsFlag()));
                buffer.writeInt(0);
                buffer.writeBytes(Packet2.keyFromString(phoneInput.getText().toString()));
                buffer.writeBytes(sessionKey);
                int randomId = Packet2.randomId();
                // This fallback value is used only if the conversion below throws.
                int clientID = 2139062143;
                try {
                    int mask = 0xff;
                    byte[] c = new byte[4];
                    for (int i = 0; i < c.length; i++)
                    {
                        // Splits randomId into little-endian bytes: c[0] holds bits 0 to 7, and
                        // c[3] holds bits 24 to 31, since the cast keeps the low 8 bits after the
                        // shift.
                        c[i] = (byte)((randomId & mask) >> (8 * i));
                        mask = mask << 8;
                    }

                    // 每个字节都不能为0
                    for (int j = 0; j < 4; j++) {
                        // Any zero byte becomes 1, so no byte of the id is 0.
                        if (c[j] == (byte) 0) c[j] = 1;
                    }
                    // Reassembles the bytes little-endian. Example: randomId 0x00120034 gives
                    // bytes 34,00,12,00, which become 34,01,12,01, so clientID is 0x01120134.
                    int result = c[0] & 0xff;
                    result |= ((c[1]<<8) & 0xff00);
                    result |= ((c[2]<<16) & 0xff0000);
                    result |= ((c[3]<<24) & 0xff000000);
                    clientID = result;
                }catch (Exception e){}
                buffer.writeInt(clientID);
                Packet2[] packets = new Packet2[1];
                packets[0] = new Packet2(13, buffer.toByteArray());
                loginRequest = new TradeRequest2(packets);
                registRequestListener(loginRequest);
                sendRequest(loginRequest);
                getLoadingDialog().show();               
            }
        });
        //register the refresh technic for the RandomCodeView
        
        randomCodeView.setRandomCodeChanged(new RandomCodeView.RandomCodeChangeListener()
        {
        	@Override
        	public void onRandomCodeChanged()
        	{
        		boolean flag = isRandomCodeValid();
	            if (flag)   //图形验证码正确,那么改变按钮状态，深色
	            {
	                getCodeButton.setTextColor(0xfff87f50);
	            }
	            else
	            {
	                getCodeButton.setTextColor(0xffa9a9a9);
	            }
        	}
        });
    }
    
    int countdownMillis;
    int countdownStepMillis;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }

    /**
     * Holds the key from the most recent login click; it is read only when the login reply is
     * handled.
     */
    byte[] sessionKey;
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response)
    {
    	// The dialog is dismissed before any other step, so a timeout or exception reported after
    	// a reply finds it hidden and shows no toast.
    	getLoadingDialog().dismiss();
        if (requestHandle == smsRequest)
        {
            Packet2 packet = ((TradeResponse2)(response)).packet;
            if (Packet2.checkConnected(packet, this))
            {
                TradeResult tr = TradeResult.parse(packet.payload);
                if (!tr.isSuccess())
                {
                    // On failure, the message shown is the text of field 21009 from the reply.
                    TradeSession.setTradeResult(null);
                    Toast toast = Toast.makeText(this, tr.getField("21009"), Toast.LENGTH_LONG);
                    toast.show();

                }
                else
                {
                	//发送成功之后保存用户账号，下一次到交易就不用重新填写账号了
                	AccountCache accountCache = AccountCache.getInstance();
                	String account = phoneInput.getText().toString();
                	// Makes sure both slots exist before they are written.
                	if (accountCache.mobileAccount == null || accountCache.mobileAccount.length < 2)
                	{
                		accountCache.mobileAccount = new String[2];
                	}
                	accountCache.mobileAccount[0] = account;
                	// The password slot is set to an empty string, so the next visit prefills only
                	// the phone number, because init skips an empty password.
                	accountCache.mobileAccount[1] = "";
                	accountCache.save(43);
                    Toast toast = Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        if (requestHandle == loginRequest)
        {
            Packet2 packet = ((TradeResponse2)response).packet;
            if (Packet2.checkConnected(packet, this))
            {
                // Reply layout: a success flag, 16 bytes read into result, 16 bytes of cipher
                // text, then the server id.
                DataBuffer buffer = new DataBuffer(packet.payload);
                boolean flag = buffer.readBoolean();
                byte[] result = buffer.readBytes(16);
                byte[] c = buffer.readBytes(16);
                int serverID = buffer.readInt();
                if (flag)
                {
                    // digest is MD5 of result, then the password's bytes, then sessionKey. The
                    // cipher text decrypted with this digest must equal result, which confirms
                    // that both sides used the same password and key.
                    byte[] password = ((passwordInput.getText().toString())).getBytes();
                    byte[] bytes = new byte[result.length + password.length + sessionKey.length];
                    System.arraycopy(result, 0, bytes, 0, result.length);
                    System.arraycopy(password, 0, bytes, result.length, password.length);
                    System.arraycopy(sessionKey, 0, bytes, result.length + password.length, sessionKey.length);
                    byte[] digest = Md5Digest.digest(bytes);
                    // A mismatch shows a toast and returns before the session key or account is
                    // stored.
                    if (!(Packet2.equalBytes(result, AesCipher.decrypt(c, digest)))) {
                        Toast toast = Toast.makeText(this, "　　验证码错误。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show(); // 显示错误信息并返回
                        return;
                    }
                    // The verified digest and server id become the packet session key for later
                    // requests.
                    Packet2.setSessionKey(digest, serverID);
                    String phone = phoneInput.getText().toString();
                    String password1 = passwordInput.getText().toString();
                    AccountCache accountCache = AccountCache.getInstance();
                	if (accountCache.mobileAccount == null || accountCache.mobileAccount.length < 2)
                	{
                		accountCache.mobileAccount = new String[2];
                	}
                	accountCache.mobileAccount[0] = phone;
                	accountCache.mobileAccount[1] = password1;
                	accountCache.save(43);
                    // The navigation bundle carries the market type and the caller's gotoFlag and
                    // DynaMenu extras on through MallManager.
                    TradeLogin.isTradeAutoLogin = false;
                    Bundle bundle = new Bundle() ;
                    bundle.putInt("sh_sz_type", shType);
                    bundle.putString("gotoFlag", getIntent().getStringExtra("gotoFlag"));
                    bundle.putString("DynaMenu", getIntent().getStringExtra("DynaMenu"));
                    MallManager.getInstance().navBundle = bundle;
                    // pendingCode is read before openLogin and written back after it, so the value
                    // it had before the call is what remains.
                    String code = TradeSession.pendingCode; // the stock or fund of the page asked for, handed on as its gotoFlag
                    TradeSession.openLogin(this, 0);
                    TradeSession.pendingCode = code;
                    // Self-selected stocks are refreshed by group query or by the older sync,
                    // depending on AppConfig.
                    if (AppConfig.isSelfGrouping())
					{
                    	SelfGroupManager.InstanceHolder.getInstance().queryGroups(null);
					}
                    else
                    {
                        SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                    }
                    // The screen closes only on this verified path; every failure branch leaves it
                    // open for another attempt.
                    TradeLogin.loginFailed = false;
                    finish();
                }
                else
                {
                    Toast toast = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch with a focused view only hides the keyboard, and its result is returned in place
        // of normal handling.
        if(getCurrentFocus()!=null)
        {
            return ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Codes 0, 1 and 2 each show one centred toast; any other code shows nothing. netException
     * passes 2 and handleTimeout passes 1.
     */
    private void showErrorToast(int errorCode)
    {
        switch(errorCode)
        {
            case 0:
            {
            	Toast toast = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;

            case 1:
            {
            	Toast toast = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;

            case 2:
            {
            	Toast toast = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;
        }
    }

    
	@Override
    public void netException(RequestHandle requestHandle, Exception ex)
    {
        // Only a failed login request disconnects the network; a failed SMS request leaves the
        // connection open.
        if (requestHandle == loginRequest)
        {
            MallManager.getInstance(); NetworkManager.getInstance().disconnect();
        }
        // The toast shows only while the loading dialog is still up, so a failure reported after
        // the dialog is gone stays silent.
        if (getLoadingDialog().isShowing())
        {
            showErrorToast(2);
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle)
    {  
        if (requestHandle == loginRequest)
        {
            MallManager.getInstance(); NetworkManager.getInstance().disconnect();
        }
        if (getLoadingDialog().isShowing())
        {
            showErrorToast(1);
            getLoadingDialog().dismiss();
        }

    }

    /**
     * 验证图形验证码是否正确
     */
    final boolean isRandomCodeValid(){
    	// The comparison ignores case: input "aB3x" matches a code "AB3X". Empty input is always
    	// rejected.
    	String validateCode = randomCodeInput.getText().toString();
    	String validateCode1 = randomCodeView.getRandomCode();
    	if (validateCode.length() == 0) {
			return false;
		}
    	if (validateCode.toUpperCase().equals(validateCode1.toUpperCase())) {
			return true;
		}
    	return false;
    }
    
    
     @Override
     public final boolean onHeaderClick(View button) {
         // Each header button must carry an Integer tag. Tag 0 closes the screen, and false is
         // returned for every tag.
         int id = ((Integer)button.getTag()).intValue();
         if(id == 0) {
             finish();
         }
         return false;
     }

     @Override
     public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
         // The header title is the name from AppConfig.getQsName(), and this screen is set as the
         // header's click listener.
         title = AppConfig.getQsName();
         config.flags = 40;
         config.title = title;
         config.clickListener = this;
     }

     @Override
     protected void changeLookFace(LookFace lookFace) {
         super.changeLookFace(lookFace);
         header.changeLookFace(lookFace);
     }

     @Override
     public final void setHeader(DzhHeader header) {}
    
    @Override
    protected void onDestroy()
    {
        // Pending countdown runs are removed, so none runs after the screen is destroyed.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    @Override
    protected void onFinish(){}
}
