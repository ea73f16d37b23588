/*
 * Keeps the signed-in user's identity, credentials, token, VIP limits and login status in one
 * lazily created instance, and runs login over the packet protocol sent through NetworkManager.
 * Login is a chain: login() debounces on the main-thread handler, then onLogin() clears old state
 * and, when the encryptor has no public key, sends the key request first, whose reply starts the
 * login request through its RequestHandler chain. Each request reports its replies to
 * handleResponse, which tells them apart by comparing the handle with the stored mEncrytRequest,
 * mLoginRequest and mTokenRequest fields, so those fields must hold the latest request of each
 * kind. Status changes reach registered LoginStatusListener objects through changeLoginStatus. The
 * same handler also uploads page-duration and traffic statistics every minute, and small helpers
 * keep the recent-user list, truncate names and hash ids.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.RequestHandler;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.RangeInfo;
import com.android.dazhihui.util.ShareManager;
import com.android.dazhihui.util.crypto.ByteEncoder;
import com.android.dazhihui.util.crypto.PasswordEncryptor;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager implements ResponseListener {
	
	private static UserManager s_Instance;
	public static final int NOT_LOGIN = -1;
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_MISTAKE = 1;
	public static final int LOGIN_FAIL = 2;
	
	/**
	 * token有效期：24小时
	 */
	public static final int TOKEN_VALID_TIME = 24*60*60;//86400
	/**
	 * token到期时间，比有效期提前10分钟
	 */
	public static final long TOKEN_END_TIME = (TOKEN_VALID_TIME-10*60)*1000;//85800*1000
	
	/**
	 * Read as a little-endian long from the login reply, saved under LIMITS, and reset to 0 by
	 * exceptionLogout.
	 */
	private long mLimitRight = 0;
	/**
	 * Int array read from the login reply right after mLimitRight; it is null after
	 * exceptionLogout, so callers must check it.
	 */
	private int[] mLimitTime;
	/**
	 * Set to 1 only when the login reply's error id is 0, otherwise 0, and saved under IS_VIP each
	 * time a login reply is parsed.
	 */
	private int isVip = 0;
	
	private int mbirdVipLimitTime = 0;
	private int myttdLimitTime = 0;
	
	private String userName = "";
	private String nickName = "";
	/**
	 * Cached credential string, loaded lazily from the USER_MD5_PWD database key while empty;
	 * captcha logins replace it with the password decrypted from the login reply.
	 */
	private String userMD5Pwd = "";
	private byte[] keyVals;
	private String userId = "";
	//手机号码
	private String phoneNumber = null; 
	private int userScore = 0;
	private int userGrade = 0;
	/**
	 * Holds NOT_LOGIN or the raw error id of the last login reply, which may be a value other than
	 * the three constants; only LOGIN_SUCCESS counts as logged in.
	 */
	private int isLogin = NOT_LOGIN;
	private LoginStatusListener.LoginStatus loginStatus = LoginStatusListener.LoginStatus.END_LOGIN;
	private boolean vuser = false;	// v认证用户
	private String vuserinfo = "";

	private List<LoginStatusListener> mLoginListenerList = new ArrayList<LoginStatusListener>();//用来保存注册的登录事件回调接口
	
	/**
	 * Compared by identity in handleResponse, netException and handleTimeout to find which flow a
	 * reply belongs to; each builder overwrites its field, so only the latest request of a kind is
	 * recognised.
	 */
	private PacketRequest mEncrytRequest = null;
	private PacketRequest mLoginRequest = null;
	private PacketRequest mTokenRequest = null;
	
	private String token = "";
	/**
	 * Wall-clock milliseconds of the last setToken call, read by checkTokenValidate.
	 */
	private long tokenTime;
	private String userImgUrl;
	private String mVerifyCode;
	private String securityCaptcha;

	/**
	 * Byte counters raised through the synchronized increase methods and drained by
	 * sendUserActionStatistic under the same lock.
	 */
	private int mRequestDataLen = 0;
    private int mResponseDataLen = 0;
	private int userLevel = 0;
	private String lotteryUser;
	private int lotteryUserId;
	private String mUserMoney = "0.0";

	public String activity_url = "";

	/**
	 * 32-character id built by getDeviceId and cached here for later login requests.
	 */
	String deviceId;

	private AppConfig2 mSettingMgr = AppConfig2.getInstance();
	/**
	 * Recent user names, newest first, cut to five by syncUserInfo and stored space-separated in
	 * the USER_LIST preferences.
	 */
	private List<String> mUserList = new ArrayList<String>();
	/**
	 * Both are set by login(): manageUrl is read when a successful login reply arrives, and
	 * isMobileLogin picks captcha or password credentials in the request and the reply.
	 */
	private String manageUrl = "";
	private boolean isMobileLogin = false;

	private static final int STATISTIC_MSG = 0;
	private static final int SYNC_SELF_STOCK_MSG = 1;
	private static final int USERLOGIN_MSG = 2;
	/**
	 * One minute, in milliseconds, between statistics passes.
	 */
	private static final long STATISTIC_PERIOD = 60000L;

	/**
	 * Runs on the main looper, so the statistics pass and the delayed login both execute on the UI
	 * thread in posting order.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public final void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 case STATISTIC_MSG: {
				 // The next pass is scheduled before any work, so the one-minute cycle keeps going
				 // even when this pass is skipped offline or fails part way.
				 mHandler.removeMessages(STATISTIC_MSG);
				 mHandler.sendEmptyMessageDelayed(STATISTIC_MSG, STATISTIC_PERIOD);
				 // 上传前判断network状态
				 if (NetworkManager.getInstance().connected
						 && NetworkManager.getInstance().isOnline()) {
					 AppConfig2 settingMgr = AppConfig2.getInstance();
					 if (NetworkManager.getInstance().connected) {
						 PacketWriter req_data = new PacketWriter(3000);
						 req_data.writeByte(3);
						 PacketWriter writer = new PacketWriter(0x6a);

						 UserManager userManager = UserManager.getInstance();
						 String userNo = userManager.getUserName();
						 String phoneNumber = userManager.getPhoneNumber();
						 // 设置登录用户信息
						 if (TextUtils.isEmpty(userNo)) {
							 writer.writeString("");
						 } else {
							 writer.writeString(userNo);
						 }
						 // Phone numbers shorter than 11 characters are sent as empty strings.
						 if (TextUtils.isEmpty(phoneNumber)
								 || phoneNumber.length() < 11) {
							 writer.writeString("");
						 } else {
							 writer.writeString(phoneNumber);
						 }

						 // 设置原始渠道信息
						 writer.writeString(settingMgr.channelId);

						 // 设置时间信息
						 Date date = new Date();

						 int hours = date.getHours();
						 int minutes = date.getMinutes();
						 int seconds = date.getSeconds();
						 final String timestamp = PriceFormatter.formatTimestamp(AppState.getInstance().ip,AppState.getInstance().mac, AppState.getInstance().imei, hours, minutes, seconds);
						 writer.writeString(timestamp);
						//设置关键字版本号 
						 writer.writeInt(0);
						 if (settingMgr.debug) {
							 String durationSummary = "首页" + settingMgr.homeStatDuration / 1000 + "秒";
							 durationSummary += "市场" + settingMgr.marketStatDuration / 1000 + "秒";
							 durationSummary += "新闻" + settingMgr.newsStatDuration / 1000 + "秒";
							 durationSummary += "交易" + settingMgr.tradeStatDuration / 1000 + "秒";
							 durationSummary += "我的" + settingMgr.mineStatDuration / 1000 + "秒";
							 durationSummary += "分时" + settingMgr.timeshareStatDuration / 1000 + "秒";
						 }
						 // Each of the six page timers is written only when it exceeds 1000 ms, as
						 // start time, empty keyword, a fixed short code and whole seconds; for
						 // example 65,400 ms becomes 65. Written timers are zeroed, and shorter
						 // ones are left untouched here.
						 boolean isSent = false;
						 //页面停留时间
						 if (settingMgr.homeStatDuration > 1000) {
							 writer.writeInt(settingMgr.homeStatStartTime);
							 //关键字
							 writer.writeString("");
							 writer.writeShort(20125);
							 writer.writeShort((int) (settingMgr.homeStatDuration / 1000));
							 settingMgr.homeStatDuration = 0;
							 settingMgr.homeStatStartTime = 0;
							 isSent = true;
						 }
						 if (settingMgr.marketStatDuration > 1000) {
							 writer.writeInt(settingMgr.marketStatStartTime);
							 writer.writeString("");
							 writer.writeShort(20126);
							 writer.writeShort((int) (settingMgr.marketStatDuration / 1000));
							 settingMgr.marketStatDuration = 0;
							 settingMgr.marketStatStartTime = 0;
							 isSent = true;
						 }
						 if (settingMgr.newsStatDuration > 1000) {
							 writer.writeInt(settingMgr.newsStatStartTime);
							 writer.writeString("");
							 writer.writeShort(20127);
							 writer.writeShort((int) (settingMgr.newsStatDuration / 1000));
							 settingMgr.newsStatDuration = 0;
							 settingMgr.newsStatStartTime = 0;
							 isSent = true;
						 }
						 if (settingMgr.tradeStatDuration > 1000) {
							 writer.writeInt(settingMgr.tradeStatStartTime);
							 writer.writeString("");
							 writer.writeShort(20128);
							 writer.writeShort((int) (settingMgr.tradeStatDuration / 1000));
							 settingMgr.tradeStatDuration = 0;
							 settingMgr.tradeStatStartTime = 0;
							 isSent = true;
						 }
						 if (settingMgr.mineStatDuration > 1000) {
							 writer.writeInt(settingMgr.mineStatStartTime);
							 writer.writeString("");
							 writer.writeShort(20129);
							 writer.writeShort((int) (settingMgr.mineStatDuration / 1000));
							 settingMgr.mineStatDuration = 0;
							 settingMgr.mineStatStartTime = 0;
							 isSent = true;
						 }
						 if (settingMgr.timeshareStatDuration > 1000) {
							 writer.writeInt(settingMgr.timeshareStatStartTime);
							 writer.writeString("");
							 writer.writeShort(20131);
							 writer.writeShort((int) (settingMgr.timeshareStatDuration / 1000));
							 settingMgr.timeshareStatDuration = 0;
							 settingMgr.timeshareStatStartTime = 0;
							 isSent = true;
						 }

						 // When no timer passed the threshold, nothing is built and no earlier
						 // entries are resent.
						 if (isSent) {
							 // 重发
							 if (settingMgr.pendingStats.size() > 0) {
								 // Requests still cached in pendingStats from earlier passes are
								 // sent again before the new one is cached.
								 for (int index = 0; index < settingMgr.pendingStats.size(); ++index) {
									 new StringBuilder("重发统计 : ").append(settingMgr.pendingStats.get(index).request.label);
									 NetworkManager.getInstance().send(settingMgr.pendingStats.get(index).request);
								 }
							 }

							 String reqText = "8.30统计用户使用客户端时长需求";
							 req_data.label = reqText + " now=" + settingMgr.currentTimeText();
							 req_data.writeSubPacket(writer);
							 PacketRequest packetData = new PacketRequest(
									 req_data,
									 PacketRequest.SendMode.UNSET);
							 packetData.label = reqText + " now="
									 + settingMgr.currentTimeText();
							 packetData.keepPackets = true;
							 AppConfig2.StatEntry statitic = settingMgr.new StatEntry();
							 statitic.timestamp = timestamp;
							 statitic.request = packetData;
							 // 缓存最近几次的统计数据，用于重发
							 if (settingMgr.pendingStats.size() > 2) {
								 // Keeps at most three cached entries: when three are present the
								 // oldest is dropped before the new one is added.
								 settingMgr.pendingStats.remove(0);
							 }

							 settingMgr.pendingStats.add(statitic);
							 packetData.setListener(settingMgr);

							 NetworkManager.getInstance().send(packetData);
						 }
					 }

					 // 重置保存策略时长
					 AppConfig2.getInstance().saveStatistics();
					 // These run on every online pass, whether or not a duration packet was built,
					 // followed by the traffic and range upload.
					 AppConfig2.getInstance().resetStatistics();
					 sendUserActionStatistic();

				 }
				 return;
			 }
			 case USERLOGIN_MSG:
				 // arg1 is 1 for a silent (automatic) login; a manual login first resets the
				 // self-selected stock version to 0.
				 int flagint = msg.arg1;
				 boolean flag = (flagint == 1) ? true : false;
				 if (!flag) {
					 SelfSelectedStockManager.getInstance().setSelfStockVersion(0);
				 }
				 onLogin(flag);
				 break;
			 case SYNC_SELF_STOCK_MSG: //同步自选股
				 return;
			 }
		}
	};
	
	/**
	 * Starts the one-minute statistics cycle and loads the saved user list; both happen once, when
	 * getInstance creates the instance.
	 */
	private UserManager() {
		mHandler.sendEmptyMessageDelayed(STATISTIC_MSG, STATISTIC_PERIOD);
		loadUserList();
	}
	
	/**
	 * Creates the instance lazily with no locking; SessionManager.init runs only on the call that
	 * creates it, after the constructor has scheduled the first statistics pass.
	 */
	public static UserManager getInstance() {
		if (s_Instance == null){
			s_Instance = new UserManager();
			SessionManager.init();
		}
		return s_Instance;
	}
	
	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public long getLimitRight(){
		return mLimitRight;
	}
	
	public void setLimitRight(long limitRight){
		mLimitRight = limitRight;
	}
	
	public int[] getmLimitTime() {
		return mLimitTime;
	}

	public void setmLimitTime(int[] mLimitTime) {
		this.mLimitTime = mLimitTime;
	}

	public int isVip(){
		return isVip;
	}
	
	public void setVip(int vip){
		isVip = vip;
	}
	
	public int getMbirdVipLimitTime() {
		return mbirdVipLimitTime;
	}

	public void setMbirdVipLimitTime(int mbirdVipLimitTime) {
		this.mbirdVipLimitTime = mbirdVipLimitTime;
	}
	
	/**
	 * True only for a positive limit time; cleanLimit and exceptionLogout set both limit times
	 * back to 0.
	 */
	public boolean isBirdVip(){
		return mbirdVipLimitTime > 0;
	}

	public int getMyttdLimitTime() {
		return myttdLimitTime;
	}

	public void setMyttdLimitTime(int myttdLimitTime) {
		this.myttdLimitTime = myttdLimitTime;
	}
	
	public boolean isYTTDVip() {
		return myttdLimitTime > 0;
	}

	public void cleanLimit(){
		mbirdVipLimitTime = 0;
		myttdLimitTime = 0;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	public int getisFirstThirdLogin(){
		return isFirstThirdLogin;
	}
      public int isFirstThirdLogin = 0;
	/**
	 * Never returns null: an empty or null name comes back as an empty string.
	 */
	public String getUserName(){
		
		if(TextUtils.isEmpty(userName)){
			return "";
		}else{
			return userName;
		}
	}


	public void setmVerifyCode(String mVerifyCode) {
		this.mVerifyCode = mVerifyCode;
	}

	public String getmVerifyCode() {
		return mVerifyCode;
	}

	public void setNickName(String nickName){
		this.nickName = nickName;
	}
	
	public String getNickName(){
		return nickName;
	}

	public LoginStatusListener.LoginStatus getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(LoginStatusListener.LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

	/**
	 * Reads the USER_MD5_PWD database entry only while the cached value is empty and caches what
	 * it reads; a null read is returned as an empty string but the field stays null, so the next
	 * call reads the database again.
	 */
	public String getUserMD5Pwd(){
		
		if(TextUtils.isEmpty(userMD5Pwd)){
			AppDatabase db = AppDatabase.getInstance();
			userMD5Pwd = db.getString("USER_MD5_PWD");
			db.releaseResources();
			
		}
		if(userMD5Pwd == null){
			return "";
		}
		return userMD5Pwd;
	}
	
	public void setUserMD5Pwd(String userMD5Pwd){
		this.userMD5Pwd  = userMD5Pwd;
	}
	
	/**
	 * Unlike setUserMD5Pwd, encodes the plain password through ByteEncoder and saves the result,
	 * so getUserMD5Pwd can load it again on a later launch.
	 */
	public void setUserPwd(String userPwd){
		userMD5Pwd = ByteEncoder.encode(userPwd);
		// 保存本地
		AppDatabase db = AppDatabase.getInstance();
		db.saveString("USER_MD5_PWD", userMD5Pwd);
		db.releaseResources();
	}

	/**
	 * Encrypts the cached credential with the current encryptor for the login and token packets;
	 * when it cannot be loaded or encryption returns null, an empty byte array comes back, which
	 * the login reply's default branch checks for.
	 */
	public byte[] getUserRsaPwd() {
		PasswordEncryptor encryptor = mSettingMgr.getEncryptor();
		if (TextUtils.isEmpty(userMD5Pwd)) {
			getUserMD5Pwd();
			if (userMD5Pwd == null) {
				return "".getBytes();
			}
		}
		byte[] p = encryptor.encrypt(userMD5Pwd.getBytes());
		if (p != null) {
			return p;
		} else {
			return "".getBytes();
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public byte[] getKeyVals() {
		return keyVals;
	}

	public void setKeyVals(byte[] keyVals) {
		this.keyVals = keyVals;
	}
	
	/**
	 * Only LOGIN_SUCCESS counts; NOT_LOGIN and every nonzero error id from a reply count as logged
	 * out.
	 */
	public boolean isLogin() {
		return isLogin == LOGIN_SUCCESS;
	}
	
	public int getIsLogin(){
		return isLogin;
	}
	
	public void setLogin(int login) {
		isLogin = login;
	}
	
	public int getUserScore() {
		return userScore;
	}
	
	public int getUserGrade() {
		return userGrade;
	}
	public String getLotteryUser() {
		return lotteryUser;
	}

	public void setLotteryUser(String lotteryUser) {
		this.lotteryUser = lotteryUser;
	}

	public int getLotteryUserId() {
		return lotteryUserId;
	}

	public void setLotteryUserId(int lotteryUserId) {
		this.lotteryUserId = lotteryUserId;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Stamps the time on every call, including the empty token set by exceptionLogout.
	 */
	public void setToken(String token){
		this.token = token;
		tokenTime = System.currentTimeMillis();
	}
	
	public String getToken(){
		return token;
	}
	
	/**
	 * Valid only for a nonempty token at most TOKEN_END_TIME old, that is 85,800,000 ms or 23 h 50
	 * min; a token set at 09:00 expires just after 08:50 the next day, ten minutes before the
	 * 24-hour limit asked of the server.
	 */
	public boolean checkTokenValidate(){
		// Token已超过服务器有效时间，需要重新获取
		long deta = System.currentTimeMillis() - tokenTime;
		return !TextUtils.isEmpty(token) && deta <= TOKEN_END_TIME;
	}
	
	/**
	 * 注册一个登录事件回调
	 * @param listener 实现LoginListener接口的对象
	 */
	public void addLoginListener(LoginStatusListener listener ){
		// Null and duplicate listeners are ignored; a newly added listener is told the current
		// status at once, so it need not poll getLoginStatus.
		if(listener != null && !mLoginListenerList.contains(listener)){
			mLoginListenerList.add(listener);
			listener.loginStatusChange(loginStatus);
		}
	}

	/**
	 * 从列表中删除对应的 登录接口
	 * @param listener 实现该接口的对象
	 * @return true 删除成功  false 删除失败
	 */
	public boolean removeLoginListener(LoginStatusListener listener ){
		if(listener != null && mLoginListenerList.contains(listener)){
			mLoginListenerList.remove(listener);
			return true;
		}
		return false;
	}
	

	/**
	 * Changes the status without notifying listeners, unlike changeLoginStatus.
	 */
	public void resetLoginStatus(){
		loginStatus = LoginStatusListener.LoginStatus.END_LOGIN;
	}
	
	
	public void changeLoginStatus(LoginStatusListener.LoginStatus status) {
		loginStatus = status;
		// Listeners are called synchronously on the caller's thread while the list is walked with
		// a for-each iterator, so a listener must not add or remove listeners inside
		// loginStatusChange.
		for(LoginStatusListener listener : mLoginListenerList){
			if(listener != null){
				listener.loginStatusChange(status);
			}
		}
	}
	
	/**
	 * 先请求加密，请求成功后请求登录
	 */
	public void encryptRequestLogin(final boolean silent){
		// Unlike onLogin, this always fetches the key first and does not clear limits or the
		// token; handleResponse calls it when the login reply has error id 3.
		isLogin = UserManager.NOT_LOGIN;
		changeLoginStatus(LoginStatusListener.LoginStatus.START_LOGIN);
		genEncryptRequest();
		// 加密请求完成后发登录请求
		mEncrytRequest.chain = new RequestHandler(this){

			@Override
			public void invokeNextHandle(Object o) {
				loginRequest(silent);
			}
		};
		// The chain must be attached after genEncryptRequest, which replaces mEncrytRequest; the
		// key reply's invokeNext then runs loginRequest with the same silent flag.
		NetworkManager.getInstance().send(mEncrytRequest);
	}

	public void login(final boolean silent, String url, boolean isMobileLogin) {
		Functions.trace();
		// 取消尚未执行的登录消息
		mHandler.removeMessages(USERLOGIN_MSG);
		Message msg = mHandler.obtainMessage(USERLOGIN_MSG);
		msg.arg1 = (silent) ?1:0;
		this.manageUrl = url;
		this.isMobileLogin = isMobileLogin;
		// Calls within 1200 ms collapse into one, because the pending message is removed before a
		// new one is posted; the URL and login mode stored by the last call are the ones
		// genLoginRequest and the reply handler use.
		mHandler.sendMessageDelayed(msg, 1200);
	}

	public void onLogin(final boolean silent) {
		// Clears limits, token and loginTime before each attempt, so a failed login leaves no
		// rights from the previous session.
		exceptionLogout();
		changeLoginStatus(LoginStatusListener.LoginStatus.START_LOGIN);
		// With no public key yet, the key request goes first and chains into loginRequest; with
		// one, the login packet is sent straight away.
		boolean hasPubkey = mSettingMgr.getEncryptor().publicKey != null;
		if (!hasPubkey) {
			genEncryptRequest();
			// 加密请求完成后发登录请求
			mEncrytRequest.chain = new RequestHandler(this){

				@Override
				public void invokeNextHandle(Object o) {
					loginRequest(silent);
				}
			};
			NetworkManager.getInstance().send(mEncrytRequest);
		} else {
			loginRequest(silent);
		}
	}
	
	/**
	 *发送登录消息
	 * @param silent true:自动登录,false:手动登录
	 */
	private void loginRequest(final boolean silent){
		mLoginRequest = genLoginRequest(silent);
		// A null request means the phone number or credential is missing; listeners get END_LOGIN
		// and nothing is sent.
		if(mLoginRequest == null){
			changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
			return;
		}
		// A no-op chain is attached so the invokeNext call made after a successful login reply has
		// a handler to reach.
		mLoginRequest.chain = new RequestHandler(this){

			@Override
			public void invokeNextHandle(Object o) {
			}
		};
		NetworkManager.getInstance().send(mLoginRequest);
	}

	/**
	 * Moves the current name to the front of the recent list, removing an earlier copy so there
	 * are no duplicates, then cuts the list to five. For example [a,b,c,d,e] with user c becomes
	 * [c,a,b,d,e], and with new user f becomes [f,a,b,c,d] once e is dropped.
	 */
	public void syncUserInfo() {
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		boolean userExist = isExistUser(userName);
		if (mUserList != null) {
			if (userExist) {
				for(int i=0; i<mUserList.size(); i++){
					if (userName.equals(mUserList.get(i))) {
						mUserList.remove(i);
						break;
					}
				}
			}
			mUserList.add(0, userName);
			if (mUserList.size() > 5) {
				mUserList.remove(mUserList.size() - 1);
			}
			saveUserList();
		}
	}

	/**
	 * Sends a login packet keyed by userName rather than the phone number, with the JSON array
	 * [{"keytp":""}]. It replaces mLoginRequest so the reply goes through the login branch of
	 * handleResponse, and data TRUE marks it as automatic, which suppresses the error toasts.
	 */
	public void specialLogin(){
		PacketWriter rootPackage = new PacketWriter(2972);
		rootPackage.writeByte(0x02);
		PacketWriter subPack = new PacketWriter(130);
		com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
		builder.serializeNulls();
		com.google.gson.Gson gson = builder.create();

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("keytp", "");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(1);
		list.add(map);
		java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ArrayList<Map<String, String>>>() {
		}.getType();
		String JsString = gson.toJson(list, type);
		subPack.writeString(userName);
		subPack.writeByteArray(getUserRsaPwd());
		subPack.writeByte(0);
		subPack.writeString(JsString);
		rootPackage.writeSubPacket(subPack);

		mLoginRequest = new PacketRequest(rootPackage);
		mLoginRequest.setMode((PacketRequest.SendMode.UNSET));
		mLoginRequest.setListener(this);
		mLoginRequest.data = Boolean.TRUE;
		NetworkManager.getInstance().send(mLoginRequest);
	}

	/**
	 * Resets the self-selected stock version and, when a user name is known, asks the server to
	 * unbind this device; the local login fields are not cleared here.
	 */
	public void logout() {
		SelfSelectedStockManager.getInstance().setSelfStockVersion(0);
		if (!TextUtils.isEmpty(userName)) {
			requestSetUserDeviceBindOrNot(false);
		}
	}
	
	/**
	 * Builds the key request carrying the encryptor's current key id and stores it in
	 * mEncrytRequest; callers attach a chain and send it. Its reply may deliver a new key, which
	 * is saved in the encryptor before the chain runs.
	 */
	public PacketRequest genEncryptRequest(){
		PasswordEncryptor encryptor = mSettingMgr.getEncryptor();
		PacketWriter req_data = new PacketWriter(2972);

		req_data.writeByte(0x02);
		PacketWriter writer = new PacketWriter(125);
		new StringBuilder(">>> curr Stk keyId:").append(encryptor.keyId);
		Functions.trace();
		writer.writeInt(encryptor.keyId);
		req_data.writeSubPacket(writer);
		mEncrytRequest = new PacketRequest(req_data, PacketRequest.SendMode.UNSET);
		mEncrytRequest.setListener(this);
		return mEncrytRequest;
	}

	/**
	 * Returns a 32-character id: the cached one when it is already 32 long; otherwise random
	 * digits when the device code is empty or starts with "0000", else the device code padded with
	 * random digits or cut to 32. A 20-character code, for example, gets 12 random digits
	 * appended. The cache lives only in this instance.
	 */
	private String getDeviceId(){
		if(deviceId != null && deviceId.length() == 32){
			return deviceId;
		}else{
			String dcCode = AppConfig2.getInstance().deviceCode;
			if(dcCode.startsWith("0000") || TextUtils.isEmpty(dcCode)){
				deviceId = getRandom(32);
			}else{
				if(dcCode.length() < 32){
					int num = 32 - dcCode.length();
					deviceId = dcCode + getRandom(num);
				} else if (dcCode.length() == 32) {
					deviceId = dcCode;
				} else {
					deviceId = dcCode.substring(0, 32);
				}
			}
		}
		return deviceId;
	}

	/**
	 * Each character is one decimal digit, since Math.random()*10 truncated to int lies between 0
	 * and 9.
	 */
	private String getRandom(int count){
		String random = "";
		for(int i = 0; i < count; i++){
			random = random + (int)(Math.random() * 10);
		}
		return random;
	}
	
	/**
	 * b_flag is the silent flag: keytp is empty for automatic logins and "unknown" for manual
	 * ones, and the flag is kept in data so the reply handler can read it.
	 */
	private PacketRequest genLoginRequest(boolean b_flag) {


		if (TextUtils.isEmpty(phoneNumber)) {
			// The phone number is reloaded from the database only when AppConfig.getFlag() returns
			// 8646; stored values shorter than 11 characters are cleared.
			if (AppConfig.getFlag() == 8646) {
				AppDatabase db = AppDatabase.getInstance();
				phoneNumber = db.getString("PHONE_NUMBER");
				db.releaseResources();
				if (phoneNumber == null || phoneNumber.length() < 11) {
					phoneNumber = "";
				}
			}
		}
		// Reset so the time from an earlier session is not kept; the 2986 reply sets it again
		// after a successful login.
		NetworkManager.getInstance().loginTime = 0;

		PacketWriter req_data[] = new PacketWriter[2];
		req_data[0] = new PacketWriter(2972);
		req_data[0].writeByte(0x02);
		PacketWriter subPack = new PacketWriter(130);
		subPack.writeString(phoneNumber);
		String jsString = "";
		String userRsaPwd = getUserMD5Pwd();
		String mVerifyCode = getmVerifyCode();
		// Password mode needs a phone number and a stored credential, and captcha mode needs a
		// phone number and the verify code; either gap returns null, and loginRequest then reports
		// END_LOGIN.
		if ((!isMobileLogin && (TextUtils.isEmpty(phoneNumber)
				|| TextUtils.isEmpty(userRsaPwd)))
				|| (isMobileLogin && (TextUtils.isEmpty(phoneNumber)
				|| TextUtils.isEmpty(mVerifyCode)))) {
			return null;
		}
		// In captcha mode the verify code is encrypted directly; otherwise getUserRsaPwd encrypts
		// the stored credential.
		subPack.writeByteArray(isMobileLogin ? mSettingMgr.getEncryptor().encrypt(mVerifyCode.getBytes()) : getUserRsaPwd());
		subPack.writeByte(0);
		try{
			JSONObject object = new JSONObject();
			if (b_flag) {
				object.put("keytp", "");
			} else {
				object.put("keytp", "unknown");
			}
			object.put("platform", "android");
			if(isMobileLogin){
				object.put("login_type", "captcha");
				object.put("key_id", phoneNumber);
			}else{
				object.put("login_type", "password");
			}
			object.put("device_id", getDeviceId());
			jsString = object.toString();
		}catch(Exception e){
			// On a JSON failure jsString stays empty and the packet is still sent.
			Functions.logException();
		}
	
		subPack.writeString(jsString);
		req_data[0].writeSubPacket(subPack);

		// A second packet in the same request asks for the login time; its reply is read in the
		// 2986 branch of handleResponse.
		req_data[1] = new PacketWriter(2986);
		req_data[1].writeInt(1);
		PacketRequest encrytRequest =  new PacketRequest(req_data);
		encrytRequest.setMode(PacketRequest.SendMode.UNSET);
		encrytRequest.setListener(this);
		encrytRequest.data = Boolean.valueOf(b_flag);
		return encrytRequest;
	}
	
	/**
	 * Asks for a token valid for TOKEN_VALID_TIME seconds using the user name and encrypted
	 * credential. The caller's handler becomes the chain: on success the token is stored and the
	 * handler runs, while error codes, network errors and timeouts go to the chain's request
	 * listener when it has one.
	 */
	public void requestTokenPacket(RequestHandler handler){
		PacketWriter req_data[] = new PacketWriter[1];
		req_data[0] = new PacketWriter(2972);
		req_data[0].writeByte(0x02);
		PacketWriter subPack = new PacketWriter(151);
		subPack.writeString(getUserName());
		subPack.writeByteArray(getUserRsaPwd());
		subPack.writeInt(TOKEN_VALID_TIME);
		req_data[0].writeSubPacket(subPack);
		mTokenRequest =  new PacketRequest(req_data);
		mTokenRequest.setListener(this);
		mTokenRequest.chain = handler;
		NetworkManager.getInstance().send(mTokenRequest);
	}
	
	/**
	 * 设备绑定:登录成功请求绑定，退出清空请求解绑
	 */
	public void requestSetUserDeviceBindOrNot(boolean isBind){
		
		// Packs user name, device code, hardware and system info and a flag byte, 1 to bind or 2
		// to unbind; the reply is read in the final branch of handleResponse.
		PacketWriter reqData = new PacketWriter(3001);
					
		reqData.writeByte(2);
		
		PacketWriter writer = new PacketWriter(0x205);
			
		writer.writeString(this.getUserName());// 用户号码
		writer.writeString(mSettingMgr.deviceCode);
		writer.writeString(AppConfig2.getHardwareInfo());
		writer.writeString(mSettingMgr.getSystemInfo());
		if(isBind){
			writer.writeByte(1);
		}else{
			writer.writeByte(2);
		}
		// The sub-packet carries the shared packet sequence from AppState.
		reqData.writeSubPacketWithIds(writer, 1, AppState.getInstance().packetSequence);
		
		PacketRequest packetData = new PacketRequest(reqData, PacketRequest.SendMode.UNSET);
		packetData.setListener(this);
		
		NetworkManager.getInstance().send(packetData);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		// Replies with no body are dropped. The rest are routed by request handle, then by funcId
		// and by the short read as length, which matches the sub-packet ids written by
		// genEncryptRequest, requestTokenPacket and genLoginRequest.
		ResponsePacket packet = (ResponsePacket) response;
		ResponsePacket.ResponseBody body = packet.body;
		if (body == null) {
			return;
		}
		try {
			if (requestHandle == mEncrytRequest || requestHandle == mTokenRequest) {
				if (body.funcId == 2972) {
					PacketReader reader = new PacketReader(body.data);
					// Each sub-reply starts with a count byte, the length field, a command and an
					// id; each branch goes on only when the count is 2.
					int cnt = reader.readByte();
					int length = reader.readShort();
					int command = reader.readShort();
					int id = reader.readShort();
					if (length == 125) {
						if (cnt == 2) {
							int errid = reader.readInt();
							// A nonzero id comes with a message string that is saved as a new key
							// in the encryptor; the chain then continues, for example into
							// loginRequest.
							if (errid != 0) {
								String errmsg = reader.readString();
								mSettingMgr.getEncryptor().saveKey(errmsg, String.valueOf(errid), false);
							}
							requestHandle.invokeNext();
						} else {
							// A key reply without count 2 ends the attempt.
							changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
						}
					} else if (length == 151) {

						if (cnt == 2) {
							// Code 0 carries a JSON string whose token field is stored, and the
							// chain runs only if that JSON parses; codes 1 and 2 reach the chain's
							// listener as exceptions, and other codes are ignored.
							int token_code = reader.readByte();
							switch (token_code) {
							case 0:
								String tokenJson = reader.readString();
								if(!TextUtils.isEmpty(tokenJson)){
									try{
										JSONObject tokenObject = new JSONObject(tokenJson);
										setToken(tokenObject.optString("token"));
										requestHandle.invokeNext();
									}catch(Exception e){
										ThrowableExtension.printStackTrace(e);
									}
								}
								break;
							case 1:// 不存在userName:username或其密码错误
								if (requestHandle.getChain().getRequestListener() != null) {
									requestHandle.getChain().getRequestListener().netException(requestHandle,
													new Exception("User name or password exception!"));
								}
								break;
							case 2:// 未知错误
								if (requestHandle.getChain().getRequestListener() != null) {
									requestHandle.getChain().getRequestListener().netException(requestHandle,
													new Exception("Unknow Exception"));
								}
								break;
							default:
								break;
							}
						} else {
							if (requestHandle.getChain().getRequestListener() != null) {
								requestHandle.getChain().getRequestListener().netException(requestHandle,
												new Exception("Unknow Exception"));
							}
						}
					}
					reader.close();

				}
			} else if (requestHandle == mLoginRequest) {
				// data holds the silent flag from genLoginRequest or specialLogin; automatic
				// logins suppress the error toasts.
				boolean isAuto = Boolean.parseBoolean(mLoginRequest.data.toString());
				if (body.funcId == 2972) {
					if(AppContext.getInstance().getCurrentActivity() != null && AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
						AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
					}
					
					PacketReader reader = new PacketReader(body.data);
					try {
						int cnt = reader.readByte();
						int length = reader.readShort();
						int command = reader.readShort();
						int id = reader.readShort();
						
						if(length == 130){
							
							if (cnt == 2) {
								int errid = reader.readByte();
								// The raw error id becomes the login state, so isLogin() is true
								// only for 0, and each nonzero id is reported.
								isLogin = errid;
	                            if (errid != LOGIN_SUCCESS) {
	                            	Functions.reportError("",1424);
	                            }
								switch (errid) {
								case LOGIN_SUCCESS:
									// 将积分数据还原
									userScore = 0;
									userGrade = 0;
									break;
								case LOGIN_MISTAKE:
									// 用户名或密码错误
									if (!isAuto) {
										showShortToast("[130-1]用户名或密码错误。");
									}
									// These codes send END_LOGIN to listeners and return before
									// the limit fields are read.
									changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
									return;
								case LOGIN_FAIL:
									// 登录失败
									if (!isAuto){
										showShortToast("[130-2]登录失败，请稍后尝试。");
									}
									changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
									return;

								// Id 3 restarts the attempt through encryptRequestLogin, which
								// fetches the key first.
								case 3:// 密码加密
									encryptRequestLogin(isAuto);
									return;
								default:
									// Other ids fall through to read the limits; an automatic
									// login with a stored name and credential also shows the
									// auto-login error toast.
									if (isAuto) {
										byte code[] = getUserRsaPwd();
										if (!TextUtils.isEmpty(userName) && code != null && code.length > 0) {
											BaseActivity activity = AppContext.getInstance().getCurrentActivity();
											if(activity != null){
												try {
													ToastMaker.showWithBorder(activity, activity.getString(R.string.auto_login_error));
												} catch (Exception e) {
	                                                ThrowableExtension.printStackTrace(e);
												}
											}
										}
									}
									break;
								}
								if (errid == 0) {
									isVip = 1;
								} else {
									isVip = 0;
								}

								AppDatabase database = AppDatabase.getInstance();
								database.saveInt("IS_VIP", isVip);
								database.releaseResources();

								// 读取用户的所有限制信息
								mLimitRight = reader.readLongLE();
								// 读取用户的所有用户时间限制信息
								mLimitTime = reader.readIntLEArray();
								// The limit fields and JSON are read for every id that reaches
								// here, so an unrecognised id still overwrites mLimitRight,
								// mLimitTime and the saved LIMITS.
								final String json = reader.readString();

								AppDatabase db = AppDatabase.getInstance();
								db.saveLong("LIMITS", mLimitRight);
								
								// 如果是登录成功，提取用户信息
								if (errid == 0) {

									// Fields are read with opt methods, so missing keys give empty
									// strings, 0 or false instead of exceptions.
									if (!TextUtils.isEmpty(json)) {
										try {
											JSONObject object = new JSONObject(json);
											lotteryUser = object.optString("lotterid");
											lotteryUserId = object.optInt("nlotterid", 0);
											userName = object.optString("realuname");
											nickName = object.optString("nickname");
											vuser = object.optBoolean("vuser", false);
											vuserinfo = object.optString("vuserinfo");
											activity_url = object.optString("activity_url");
											db.saveString("USER_NAME", userName);
											db.saveString("NICK_NAME",nickName);

											securityCaptcha = object.optString("security_captcha");

											if (isMobileLogin) {
												// For captcha logins the stored credential is
												// replaced by the reply's password field, decrypted
												// with keyVals.
												userMD5Pwd = ShareManager.decryptString(object.optString("password"), getKeyVals());
											}
											Bundle bundle = new Bundle();
											bundle.putString("realuname", userName);
											bundle.putString("phoneNumber", phoneNumber);
											bundle.putString("security_captcha",securityCaptcha);
											bundle.putString("userMD5Pwd",userMD5Pwd);
											// The account details go to the page router with
											// request code 5008; with a current activity and a
											// manage URL from login(), request 5009 is routed as
											// well.
											PageRouter.resolveIntent(new PageRequest(null, bundle, 0, 5008));

											BaseActivity activity = AppContext.getInstance().getCurrentActivity();
											if(activity != null && !TextUtils.isEmpty(manageUrl)){
												PageRouter.resolveIntent(new PageRequest(5009, null, new Object[]{activity, manageUrl}));
											}
										} catch (JSONException e) {
										}
									}else{
										// Empty JSON clears the lottery fields and the phone
										// number.
										lotteryUser = "";
										lotteryUserId = 0;
										phoneNumber = "";
									}
									// Runs the no-op chain set by loginRequest; device binding and
									// clearing the manual-exit flag follow only when logged in
									// with a name.
									mLoginRequest.invokeNext();
									if (isLogin() && !TextUtils.isEmpty(userName)) {
										requestSetUserDeviceBindOrNot(true);
										// 恢复手动退出标志
										setMannualExitFlag(false);
									}
								}
								db.releaseResources();
								
							}
							// END_LOGIN is sent for every 130 reply that did not return earlier,
							// success or not; listeners read isLogin() to tell which.
							changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
						}
					} catch (Exception e) {
	                    ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				} else if (body.funcId == 2986) {
					// The login time is kept only when the 130 reply has already marked the user
					// logged in, otherwise it is reset to 0; the leading int of the body is
					// skipped.
					if (!isLogin()) {
						NetworkManager.getInstance().loginTime = 0;
						return;
					}
					PacketReader reader = new PacketReader(body.data);
					reader.readInt();
					NetworkManager.getInstance().loginTime = reader.readLongLE();
					reader.close();
				} else if (body.funcId == 3000) {
					PacketReader reader = new PacketReader(body.data);
					int cnt = reader.readByte();
					int length = reader.readShort();
					int command = reader.readShort();
					int id = reader.readShort();
					// A 104 sub-reply maps its result byte to push flags: 1 sets refuse and open,
					// 2 sets refuse only, and any other value clears both.
					if (length == 104) {
						if (cnt == 2) {
							int result = reader.readByte();
							if (result == 1) {
								mSettingMgr.refusePush = true;
								mSettingMgr.pushOpen = true;
							} else if (result == 2) {
								mSettingMgr.refusePush = true;
								mSettingMgr.pushOpen = false;
							} else {
								mSettingMgr.refusePush = false;
								mSettingMgr.pushOpen = false;
							}
						}
					}
					reader.close();
				} else {
					return;
				}
			} else {
				// 设备绑定回调
				if(body.funcId == 3001){
					PacketReader reader = new PacketReader(body.data);
					
					
					int cnt = reader.readByte();
					
					if(cnt == 2){
						int length = reader.readShort();
						int command = reader.readShort();
						int id = reader.readShort();
						
						if(length == 0x205){
							// Code 0 is followed by a message; any other code is followed by an
							// int error code and a message.
							int errorCode = reader.readByte();
						
							if(errorCode == 0){
								String message = reader.readString();
							}else{
								errorCode = reader.readInt();
								String message = reader.readString();
								new StringBuilder("error code:   ").append(errorCode).append("     message:    ").append(message);
							}
						}
					}
					reader.close();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		// For the key and login requests any network error ends the attempt, and only the login
		// request also closes the loading dialog and reports the error; token errors go to the
		// chain's listener, and other requests are ignored.
		if (requestHandle == mEncrytRequest || requestHandle == mLoginRequest) {
			changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
			if(requestHandle == mLoginRequest){
				if(AppContext.getInstance().getCurrentActivity() != null && AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
					AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
				}
				Functions.reportError("",1424);
			}
		}else if(requestHandle == mTokenRequest){
			if (requestHandle.getChain().getRequestListener() != null) {
				requestHandle.getChain().getRequestListener().netException(requestHandle, e);
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		// Timeouts are routed the same way as network errors in netException.
		if (requestHandle == mEncrytRequest || requestHandle == mLoginRequest) {
			changeLoginStatus(LoginStatusListener.LoginStatus.END_LOGIN);
			if(requestHandle == mLoginRequest){
				if(AppContext.getInstance().getCurrentActivity() != null && AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
					AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
				}
				Functions.reportError("",1424);
			}
		}else if(requestHandle == mTokenRequest){
			if (requestHandle.getChain().getRequestListener() != null) {
				requestHandle.getChain().getRequestListener().handleTimeout(requestHandle);
			}
		}
	}

	/**
	 * Shows nothing when no activity is current; failures while showing are logged.
	 */
	private void showShortToast(String msg){
		BaseActivity activity = AppContext.getInstance().getCurrentActivity();
		if(activity != null) {
			try {
				ToastMaker.showWithBorder(activity, msg);
			} catch (Exception e) {
				Functions.logException();
			}
		}
	}

	/**
	 * Uploads the byte total and the recorded ranges; while the range list is empty nothing is
	 * sent, so the counters keep growing until a pass has ranges.
	 */
	private void sendUserActionStatistic() {
		
		List<RangeInfo> rangeList = AppState.getInstance().statList;

		if (rangeList.size() <= 0) {
			return;
		}
		
		PacketWriter reqData = new PacketWriter(3000);
		reqData.writeByte(1);

		PacketWriter writer = new PacketWriter(0x67);

		// 设置登录用户信息,旧格式
		if (TextUtils.isEmpty(this
				.getUserName())) {
			writer.writeString("");
		} else {
			writer.writeString(this.getUserName());
		}
		// 新格式
		if (TextUtils.isEmpty(this.getPhoneNumber())
				|| this.getPhoneNumber().length() < 11) {
			writer.writeString("");
		} else {
			writer.writeString(this.getPhoneNumber());
		}

		// 设置原始渠道信息
		writer.writeString(mSettingMgr.channelId);

		// 设置时间信息
		Date date = new Date();

		int hours = date.getHours();
		int minutes = date.getMinutes();
		int seconds = date.getSeconds();
		// 设置客户唯一的标识
		writer.writeString(PriceFormatter.formatTimestamp(AppState.getInstance().ip,AppState.getInstance().mac, AppState.getInstance().imei, hours, minutes, seconds));
		
		// Total bytes sent and received since the last upload. The sent amounts are taken off the
		// counters, and the range list is cleared, only after the send.
		int reqLen;
		int respLen;
		synchronized (this) {
			reqLen = mRequestDataLen;
			respLen = mResponseDataLen;
		}
		// One int carries the sum of both counters, e.g. 500 + 800 = 1300.
		writer.writeInt(reqLen + respLen);
		
		// Each range is written as kind int, label string, offset short and length short.
		for (RangeInfo rangeInfo : rangeList) {
			int rangeKind = rangeInfo.kind;
			String rangeLabel = rangeInfo.label;
			int rangePosiont = rangeInfo.offset;
			int rangeLength = rangeInfo.length;

			writer.writeInt(rangeKind);
			writer.writeString(rangeLabel);
			writer.writeShort(rangePosiont);
			writer.writeShort(rangeLength);
		}
		
		reqData.writeSubPacket(writer);
		PacketRequest packetData = new PacketRequest(reqData, PacketRequest.SendMode.UNSET);
		packetData.autoRelease = false;
		NetworkManager.getInstance().send(packetData);
		rangeList.clear();
		// Subtracting the snapshot rather than zeroing keeps bytes counted during the send: with
		// 500 and 800 taken and 100 request bytes added meanwhile, 100 and 0 remain.
		synchronized (this) {
			mRequestDataLen -= reqLen;
			mResponseDataLen -= respLen;
		}
	}

	/**
	 * Saves mark name, auto-login flag, user name and the credential as given (not encoded as
	 * setUserPwd does), then starts a manual password login through the debounced login().
	 */
	public void setLogin(String name,String pwd){
			AppDatabase db = AppDatabase.getInstance();
			db.saveString("MARK_NAME", AppState.getInstance().markName);
			db.releaseResources();
			db.saveInt("AUTO_LOGIN", AppConfig2.getInstance().autoLogin);
			db.releaseResources();
			getInstance().setUserName(name);
			getInstance().setUserMD5Pwd(pwd);
			db.saveString("USER_NAME", getInstance().getUserName());
			db.releaseResources();
			db.saveString("USER_MD5_PWD", getInstance().getUserMD5Pwd());
			db.releaseResources();
			// 登录用户
			getInstance().login(false,"", false);
	}

	/**
	 * Synchronized on this, the same lock sendUserActionStatistic holds for its snapshot and
	 * subtraction.
	 */
	public synchronized void increaseRequestDataLength(int dataLength) {
		mRequestDataLen += dataLength;
	}
	
	public synchronized void increaseResponseDataLength(int dataLength) {
		mResponseDataLen += dataLength;
	}

	public String getVuserinfo() {
		return vuserinfo;
	}

	public boolean isVuser() {
		return vuser;
	}

	/**
	 * Clears rights, limit times, login state, token and loginTime, without notifying listeners
	 * and without touching user name or credential.
	 */
	public void exceptionLogout(){
		setLimitRight(0);
		setmLimitTime(null);
		cleanLimit();
		isLogin = NOT_LOGIN;
		setToken("");
		NetworkManager.getInstance().loginTime = 0;
	}

	/**
	 * Splits the saved string on spaces. With nothing saved, splitting the empty string yields one
	 * empty entry, so the list then holds a single empty name; the array is never null or empty,
	 * so the list is always replaced.
	 */
	public void loadUserList(){
		SharedPreferences preferences = DzhApplication.getInstance().getSharedPreferences("USER_LIST", Context.MODE_PRIVATE);
		String userString = preferences.getString("USER_LIST", "");
		String[] users = userString.split(" ");
		if (users != null && users.length > 0) {
			mUserList.clear();
			for (String user : users) {
				mUserList.add(user);
			}
		}
	}

	/**
	 * Writes the names separated by single spaces with a trailing space; an empty list writes
	 * nothing, leaving the previous value stored, and commit writes synchronously on the calling
	 * thread.
	 */
	public void saveUserList(){
		SharedPreferences preferences = DzhApplication.getInstance().getSharedPreferences("USER_LIST", Context.MODE_PRIVATE);
		String userString = "";
		if (mUserList != null && mUserList.size() > 0) {
			for (String user : mUserList) {
				userString += user;
				userString += " ";
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("USER_LIST", userString);
			editor.commit();
		}
	}

	/**
	 * A null or empty name is never reported as existing.
	 */
	public boolean isExistUser(String user){
		if (mUserList != null && !TextUtils.isEmpty(user)) {
			for (String userString : mUserList) {
				if (user.equals(userString)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 设置手动退出标志
	 */
	public void setMannualExitFlag(boolean manuallyExit) {
		AppPreferences.init();
        AppPreferences.putBoolean("user_action", "user_exit", manuallyExit);
	}

	/**
	 * 获取手动退出标志
	 */
	public boolean getMannualExitFlag() {
		// Defaults to true when the flag was never written.
		AppPreferences.init();
		return AppPreferences.getBoolean("user_action", "user_exit", true);
	}
	
	/**
	 * 将整型日期转换为字符串表示，格式为yyyyMMdd
	 */
	public String IntToDateTimeStr(int iDateTime){
		// Reads bit fields of the int: bits 16-22 plus 2000 give the year, bits 23-26 the value
		// named hour and bits 27-31 the one named day, each padded to two digits. For example, a
		// year field of 5 becomes "2005", and hour and day fields of 7 and 9 append "07" and "09".
		int hour = iDateTime >> 23 & 0xF;
		int day = iDateTime >> 27 & 0x1F;
		String sDatetime = String.valueOf(2000 + (iDateTime >> 16 & 0x7F));
		if(hour < 10){
			sDatetime = sDatetime + "0" + hour;
		}else{
			sDatetime = sDatetime + hour;
		}
		
		if(day < 10){
			sDatetime = sDatetime + "0" + day;
		}else {
			sDatetime = sDatetime + day;
		}
		
		return sDatetime;
	}
	
	/**
	 * Returns the user name cut to at most 16 GBK bytes, with "..." added when anything was cut;
	 * an empty name makes truncate throw, which is caught, so the result is then empty.
	 */
	public String initNickName() {
		String result = "";
		if (TextUtils.isEmpty("")) {
			try {
				String t = truncate(UserManager.getInstance().getUserName(),
						16, "GBK");
				if (t.length() < UserManager.getInstance().getUserName()
						.length()) {
					result = t + "...";
				} else{
					result = t;
				}
			} catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
			}
		} else {
			try {
				String t = truncate(UserManager.getInstance().getNickName(),
						16, "GBK");
				if (t.length() < UserManager.getInstance().getNickName()
						.length()) {
					result = t + "...";
				} else{
					result = t;
				}
			} catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
			}
		}
		return result;
	}

	/**
	 * 截断字符串
	 */
	private String truncate(String content, int len, String encoding)
			throws UnsupportedEncodingException {
		// Throws on null or empty content and on a limit of zero or less.
		if (null == content || content.isEmpty()) {
			throw new NullPointerException(
					"StringUtils: truncate(String s, int n), 参数s不能为空！");
		}

		if (len <= 0) {
			throw new ArrayIndexOutOfBoundsException(
					"StringUtils: truncate(String s, int n), 参数n不能为负数!");
		}

		// Whole characters are copied until the next one's encoded bytes would pass the limit, so
		// multi-byte characters are never split: in GBK, "ab" followed by a two-byte Chinese
		// character with a limit of 3 gives "ab".
		len = (len > content.getBytes(encoding).length) ? content
				.getBytes(encoding).length : len;

		byte[] retStrByte = new byte[len];

		int actualLen = 0;
		for (int i = 0; i < content.length(); i++) {
			byte[] temp = String.valueOf(content.charAt(i)).getBytes(encoding);
			if (temp.length > (len - actualLen)) {
				break;
			}

			for (int j = 0; j < temp.length; j++) {
				retStrByte[actualLen++] = temp[j];
			}
		}

		return new String(retStrByte, 0, actualLen, encoding);
	}

	/**
	 * Lowercases the id, Base64-encodes it with trailing whitespace trimmed, appends "UserCenter",
	 * hashes with SHA-1 and returns the 40 lowercase hex digits of the 20-byte digest; if SHA-1 is
	 * unavailable the digest stays empty, and so does the result.
	 */
	public String getHeaderId(String tradeId) {
		tradeId = Base64.encodeToString(tradeId.toLowerCase(Locale.getDefault())
				.getBytes(), Base64.DEFAULT).trim() + "UserCenter";
		byte[] source = "".getBytes();
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			source = sha.digest(tradeId.getBytes());

		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		}
		String result = "";
		result = byte2HexStr(source);
		tradeId = result.toLowerCase(Locale.getDefault());
		return tradeId;
	}

	/**
	 * Each byte becomes two lowercase hex digits: 0x0A gives "0a" and -1 gives "ff" because of the
	 * 0xFF mask. An empty array gives an empty string.
	 */
	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				sb.append("0");
			}
			sb.append(s);
		}
		return sb.toString().toLowerCase(Locale.getDefault()).trim();
	}
}
