package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 手机号验证交易登录界面
 *
 */
public class MobileLoginChangJiang extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /** Handler. */
    Handler handler;
    /** Runnable. */
    Runnable countdownRunnable;
    /** 随机字节. */
    private byte[] randomBytes;
    /** 密钥. */
    private String verifyResult;
    private DzhHeader header;
    private String qsName;
    private boolean hasGotoFlag;
    private String gotoFlag;

    private int shSzType;

    private boolean xcLoginProcedure;

    // 保存可供返回时填充值
    private Object[] savedFields;

    /** Button. */
    private Button loginButton;

    /** 加密传输密码. */
    public static String encryptPwdExtra = "encrypt_pwd";
    /** 加密传输密码. */
    boolean encryptPassword = false;

    /** 手机. */
    EditText phoneEdit;
    /** 密码. */
    EditText passwordEdit;
    /** 发送短信. */
    TextView sendPasswordView;

    String sendPasswordLabel;

    /** REQUEST. */
    TradeRequest2 smsRequest = null;
    /** REQUEST. */
    TradeRequest2 verifyRequest = null;
    private TradeRequest2 queryRequest = null;

    /** 倒计时(毫秒). */
    int countdownMillis = 30 * 1000;
    private int tickMillis = 1000;


    @Override
    public void init(Bundle savedInstanceState) {
        AccountCache.getInstance().close();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gotoFlag = bundle.getString("gotoFlag");
            xcLoginProcedure = bundle.getBoolean("xcLoginProcedure");
            encryptPassword = bundle.getBoolean(encryptPwdExtra, false);
            shSzType = bundle.getInt("sh_sz_type", 0);
        }
        if (gotoFlag != null) {
            hasGotoFlag = true;
        } else {
            hasGotoFlag = false;
        }
        setContentView(R.layout.mobilelogin_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        passwordEdit = (EditText) findViewById(R.id.ml_password);
        phoneEdit = (EditText) findViewById(R.id.ml_phone);
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneEdit.setFilters(filters);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            /** {@inheritDoc} */
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            /** {@inheritDoc} */
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    loginButton.setBackgroundResource(R.drawable.btn_gray_1);
                    loginButton.setTextColor(Color.BLACK);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
                    loginButton.setTextColor(Color.WHITE);
                    loginButton.setEnabled(true);
                }
            }
            /** {@inheritDoc} */
            @Override
            public final void afterTextChanged(Editable s) {
            }
        });

        loginButton = (Button) findViewById(R.id.ml_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {

            /** {@inheritDoc} */
            @Override
            public final void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

                // 网络不可用时提示
                if (!NetworkManager.getInstance().connected) {
                    Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                    return;
                }
                String phone = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                if (phone.length() == 0 || password.length() == 0) {
                    Toast toast = Toast.makeText(MobileLoginChangJiang.this,
                            "　　手机号码、通信密码都必须填写。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else if (phone.length() != 11) {
                    Toast toast = Toast.makeText(MobileLoginChangJiang.this,
                            "　　手机号码须为 11 位。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                Toast toast = Toast.makeText(MobileLoginChangJiang.this, "　　正在验证，请稍候……", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                phone = phoneEdit.getText().toString();
                password = passwordEdit.getText().toString();
                TradeResult tr = new TradeResult("13016");
                tr.put("2002", phone).put("2007", password).put("1750", TradeSession.getClientInfo());
                Packet2 p = new Packet2(15, tr.build());
                verifyRequest = new TradeRequest2(new Packet2[] { p });
                registRequestListener(verifyRequest);
                sendRequest(verifyRequest);
                getLoadingDialog().show();
            }
        });

        sendPasswordView = (TextView) findViewById(R.id.ml_sendpassword);
        sendPasswordView.setOnClickListener(new View.OnClickListener() {

            /** {@inheritDoc} */
            @Override
            public final void onClick(View v) {
                // 网络不可用时提示
                if (!NetworkManager.getInstance().connected) {
                    Toast.makeText(getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                    return;
                }
                String phone = phoneEdit.getText().toString();
                if (phone.length() == 0) {
                    Toast.makeText(MobileLoginChangJiang.this, "　　手机号码必须填写。", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone.length() != 11) {
                    Toast.makeText(MobileLoginChangJiang.this, "　　手机号码须为 11 位。", Toast.LENGTH_LONG).show();
                    return;
                }
                if (encryptPassword) {
                    String pwd = passwordEdit.getText().toString();
                    if (!pwd.matches("\\d*") || pwd.length() > phone.length()) {
                        Toast.makeText(MobileLoginChangJiang.this, "　　通信密码须为不超过 11 位的数字。", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                handler.postDelayed(countdownRunnable, 0);
                phone = phoneEdit.getText().toString();
                TradeResult tr = new TradeResult("13028");
                tr.put("2002", phone).put("1205", "13");
                if (encryptPassword) {
                    String password = passwordEdit.getText().toString(); // 用户输入的密码;
                    String encodedPassword = "";
                    if (password != null && phone != null && phone.length() > 0 && password.length() > 0) {
                        for (int i = 0; i < password.length(); i++) {
                            int passwordDigit = Integer.parseInt(password.substring(i, i+1));
                            int phoneDigit = phone.length();
                            phoneDigit = Integer.parseInt(phone.substring(i, i+1));
                            passwordDigit = passwordDigit ^ phoneDigit;
                            String hex = Integer.toHexString(passwordDigit);
                            hex = "0" + hex;
                            encodedPassword = encodedPassword + hex;
                        }
                    }
                    tr.put("2007", encodedPassword);
                }
                tr.put("1750", TradeSession.getClientInfo());
                Packet2 p = new Packet2(15, tr.build());
                smsRequest = new TradeRequest2(new Packet2[] { p });
                registRequestListener(smsRequest);
                sendRequest(smsRequest);
                getLoadingDialog().show();
            }
        });
        sendPasswordLabel = sendPasswordView.getText().toString();
        handler = new Handler();
        countdownRunnable = new Runnable() {

            /** {@inheritDoc} */
            @Override
            public final void run() {
                if (countdownMillis > 0) {
                    sendPasswordView.setTextColor(0xFFA9A9A9);
                    sendPasswordView.setText("请稍候" + (countdownMillis / 1000) + "秒");
                    sendPasswordView.setEnabled(false);

                    handler.postDelayed(this, tickMillis);
                    countdownMillis -= tickMillis;
                } else {
                    handler.removeCallbacks(countdownRunnable);
                    countdownMillis = 30 * 1000;
                    sendPasswordView.setTextColor(0xFF404A7D);
                    sendPasswordView.setText(sendPasswordLabel);
                    sendPasswordView.setEnabled(true);
                }
            }
        };

        // 填充已保存的手机号和密码
        AccountCache.tradeAccounts = null;
        savedFields = new Object[2];
        if (AccountCache.mobileAccount != null && AccountCache.mobileAccount.length > 0 && AccountCache.mobileAccount[0].length() == 11) {
            savedFields[0] = AccountCache.mobileAccount[0];
            phoneEdit.setText((String) savedFields[0]);
            phoneEdit.setFocusable(true);
        }
        if (AccountCache.mobileAccount != null && AccountCache.mobileAccount.length > 0 && AccountCache.mobileAccount[1].length() > 0) {
            savedFields[1] = AccountCache.mobileAccount[1];
            passwordEdit.setText((String) savedFields[1]);
        }
    }


    private TradeRequest2 loginRequest = null;

    private void sendLoginRequest() {
        TradeSession.beginLogin();

        randomBytes = Packet2.randomBytes();

        DataBuffer buffer = new DataBuffer();
        buffer.writeBytes(Packet2.keyFromString(AppConfig.getQsFlag()));
        buffer.writeInt(0x00);
        buffer.writeBytes(Packet2.keyFromString(phoneEdit.getText().toString()));
        buffer.writeBytes(randomBytes);
        int sessionID = Packet2.randomId();
        int nonZeroSessionId = 0x7f7f7f7f;
        try {
            byte[] nz = new byte[4];
            nz[0] = (byte) (0xff & sessionID);
            nz[1] = (byte) ((0xff00 & sessionID) >> 8);
            nz[2] = (byte) ((0xff0000 & sessionID) >> 16);
            nz[3] = (byte) ((0xff000000 & sessionID) >> 24);
            // 每个字节都不能为0
            for (int i = 0; i < 4; ++i) {
                if (nz[i] == 0) {
                    nz[i] = 1;
                }
            }
            nonZeroSessionId = (0x000000ff & nz[0]) | ((nz[1] << 8) & 0x0000ff00)
                    | ((nz[2] << 16) & 0x00ff0000)
                    | ((nz[3] << 24) & 0xff000000);
        } catch (Exception ex) {
        }
        buffer.writeInt(nonZeroSessionId);
        Packet2 p = new Packet2(13, buffer.toByteArray());
        loginRequest = new TradeRequest2(new Packet2[] { p });
        registRequestListener(loginRequest);
        sendRequest(loginRequest);
        getLoadingDialog().show();
        Functions.trace();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void handleResponse(RequestHandle requestHanlde, Response response) {
        MallManager mallManager = MallManager.getInstance();
        getLoadingDialog().dismiss();
        Packet2 rp = null;
        if (requestHanlde == smsRequest) {
            rp = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(rp, this)) {
                TradeResult rs = TradeResult.fromBytes(rp.payload);
                if (!rs.isOk()) {
                    TradeSession.setLastResult((TradeResult) null);
                    Toast.makeText(this, rs.getField("21009"), Toast.LENGTH_LONG).show();
                    return;
                }
                AccountCache accountCache = AccountCache.getInstance();

                String accountNo = phoneEdit.getText().toString();
                if (AccountCache.mobileAccount == null || AccountCache.mobileAccount.length < 2) {
                    AccountCache.mobileAccount = new String[2];
                }
                AccountCache.mobileAccount[0] = accountNo;
                AccountCache.mobileAccount[1] = "";
                accountCache.save(43);
                Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (requestHanlde == loginRequest) {
            rp = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(rp, this)) {
                int sessionID;
                byte[] login;
                byte[] sessionKey;
                byte[] verifyKey;
                boolean succ;

                DataBuffer buffer = new DataBuffer(rp.payload);
                succ = buffer.readBoolean();
                login = buffer.readBytes(16);
                sessionKey = buffer.readBytes(16);
                sessionID = buffer.readInt();

                if (succ) {
                    String verifyCode = verifyResult;
                    byte[] verifyBytes = verifyCode.getBytes();

                    // 拼接验证字节数组: login + 验证码 + randomBytes
                    verifyKey = new byte[login.length + verifyBytes.length
                            + randomBytes.length];
                    System.arraycopy(login, 0, verifyKey, 0, login.length);
                    System.arraycopy(verifyBytes, 0, verifyKey, login.length,
                            verifyBytes.length);
                    System.arraycopy(randomBytes, 0, verifyKey,
                            login.length + verifyBytes.length,
                            randomBytes.length);

                    // 摘要
                    verifyKey = Md5Digest.digest(verifyKey);
                    // 用摘要处理会话密钥
                    byte[] test = AesCipher.decrypt(sessionKey,
                            verifyKey);
                    // 判断
                    if (!Packet2.equalBytes(login, test)) {
                        Toast toast = Toast.makeText(this, "　　验证码错误。",
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    Packet2.setSessionKey(verifyKey, sessionID);

                    // 保存账户
                    String accountNo = phoneEdit.getText().toString();
                    AccountCache accountCache = AccountCache.getInstance();
                    if (AccountCache.mobileAccount == null || AccountCache.mobileAccount.length < 2) {
                        AccountCache.mobileAccount = new String[2];
                    }
                    AccountCache.mobileAccount[0] = accountNo;
                    AccountCache.mobileAccount[1] = verifyCode;
                    accountCache.save(43);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("accobool", false);
                    if (gotoFlag != null) {
                        bundle.putString("gotoFlag", gotoFlag);
                    }
                    bundle.putBoolean("xcLoginProcedure", xcLoginProcedure);
                    bundle.putInt("sh_sz_type", shSzType);
                    TradeLogin.isTradeAutoLogin = false;
                    MallManager.getInstance().navBundle = bundle;
                    TradeSession.openLogin(MobileLoginChangJiang.this, 0);
                    if (AppConfig.isSelfGrouping()) {
                        SelfGroupManager.InstanceHolder.getInstance().queryGroups(null);
                    } else {
                        SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                    }
                    TradeLogin.loginFailed = false;
                    finish();
                } else {
                    Toast toast = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
        if (requestHanlde == queryRequest) {
            rp = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(rp, this)) {
                String result_string = DataBuffer.decodeBytes(rp.payload);

                TradeResult rs = TradeResult.fromString(result_string);
                if (!rs.isOk()) {
                    Toast toast = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                mallManager.pendingUrl = null;
                mallManager.pendingTitle = null;
                // 拿走地址 TAG_url=32003
                int[] index = new int[1];
                int indexEnd = 0;
                String url = null;
                String utl = null;
                int st = result_string.indexOf("\u000132003=");
                index[0] = st;
                if (st != -1) {
                    index[0] = index[0] + 6 + 1;
                    indexEnd = result_string.indexOf("\01", index[0]);
                    if (indexEnd != -1) {
                        if (indexEnd > index[0]) {
                            url = result_string.substring(index[0], indexEnd).trim();
                            mallManager.pendingUrl = url;
                        }
                    }
                }
                // 拿走标题 TAG_title=32002
                int titleStart = result_string.indexOf("\u000132002=");
                int[] titleIndex = new int[1];
                titleIndex[0] = titleStart;
                if (titleStart != -1) {
                    titleIndex[0] = titleIndex[0] + 6 + 1;
                    indexEnd = result_string.indexOf("\01", titleIndex[0]);
                    if (indexEnd != -1) {
                        if (indexEnd > titleIndex[0]) {
                            utl = result_string.substring(titleIndex[0], indexEnd).trim();
                            mallManager.pendingTitle = utl;
                        }
                    }
                }
                int total = rs.getRowCount();
                String[][] accounts = new String[total][3];
                for (int i = 0; i < total; i++) {
                    accounts[i][0] = rs.getValue(i, "1021");
                    accounts[i][1] = rs.getValue(i, "1016");
                    accounts[i][2] = rs.getValue(i, "1005");
                    if (accounts[i][1] == null || accounts[i][1].trim().length() == 0) {
                        accounts[i][1] = rs.getValue(i, "1019");
                    }
                }
                AccountCache accountCache = AccountCache.getInstance();
                AccountCache.tradeAccounts = accounts;
                accountCache.save(25);

                Bundle bundle = new Bundle();
                bundle.putBoolean("accobool", false);
                if (gotoFlag != null) {
                    bundle.putString("gotoFlag", gotoFlag);
                }
                bundle.putBoolean("xcLoginProcedure", xcLoginProcedure);
                mallManager.navBundle = bundle;
                TradeSession.openLogin(MobileLoginChangJiang.this, 0);
                finish();
                return;
            }
        }
        if (requestHanlde == verifyRequest) {
            rp = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(rp, this)) {
                TradeResult rs = TradeResult.fromBytes(rp.payload);
                if (!rs.isOk()) {
                    TradeSession.setLastResult((TradeResult) null);
                    Toast.makeText(this, rs.getField("21009"), Toast.LENGTH_LONG).show();
                    return;
                }
                String data = rs.getField("1208").trim().substring(0, 12);
                String result = data;
                result = xorEncode(result);
                verifyResult = result;
                sendLoginRequest();
            }
        }
    }

    /**
     * 将十六进制串逐字节与手机号的各位数字异或，拼接出结果.
     *
     * @param ver 十六进制串
     * @return 异或结果
     */
    private String xorEncode(String ver) {
        String phoneText = phoneEdit.getText().toString();
        String encoded = "";
        try {
            String[] verindex = new String[ver.length()/2];
            for (int i = 0; i < ver.length(); i += 2) {
                int ch = (int) parseLongOrZero(ver.substring(i, i+2), 16);
                int ch1 = ch;
                verindex[i / 2] = "" + ch1;
            }
            while(phoneText.length()<verindex.length){
                phoneText=phoneText+phoneText;
            }
            phoneText=phoneText.substring(0,verindex.length);
            for (int i = 0; i < verindex.length; i++) {
                int phoneDigit = (int) parseLongOrZero(phoneText.substring(i, i + 1), 0);
                int verDigit = (int) parseLongOrZero(verindex[i], 0);
                encoded = encoded + (phoneDigit ^ verDigit);
            }
        } catch (Exception e) {
            Functions.logException();
        }
        return encoded;
    }

    /**
     * 将字符串转换为长整数，解析失败时返回0.
     *
     * @param text
     *            待转换的字符串
     * @param radix
     *            基数，0 表示十进制
     * @return 转换结果
     */
    private static long parseLongOrZero(String text, int radix) {
        long ret = 0;
        try {
            switch (radix) {
            case 0:
                ret = Long.parseLong(text);
                break;
            default:
                ret = Long.parseLong(text, radix);
                break;
            }
        } catch (Exception e) {
            Functions.logException();
        }
        return ret;
    }

    /**
     * 显示状态信息.
     *
     * @param status
     *            状态
     */
    private void showStatusToast(int status) {
        switch (status) {
        case 0:
            Toast toast = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            break;
        case 1:
            Toast timeoutToast = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
            timeoutToast.setGravity(Gravity.CENTER, 0, 0);
            timeoutToast.show();
            break;
        case 2:
            Toast errorToast = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            break;
        default:
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        if (requestHandle == loginRequest) {
            MallManager mallManager = MallManager.getInstance();
            NetworkManager nManager = NetworkManager.getInstance();
            nManager.resetTradeConnection();
        }
        if (this.getLoadingDialog().isShowing()) {
            showStatusToast(2);
            this.getLoadingDialog().dismiss();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        if (requestHandle == loginRequest) {
            MallManager mallManager = MallManager.getInstance();
            NetworkManager nManager = NetworkManager.getInstance();
            nManager.resetTradeConnection();
        }
        if (this.getLoadingDialog().isShowing()) {
            showStatusToast(1);
            this.getLoadingDialog().dismiss();
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        final int id = ((Integer) view.getTag()).intValue();
        // 窗体关闭按钮；
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        qsName = AppConfig.getQsName();
        config.flags = 0x28;
        config.title = qsName;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void onFinish() {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        header.changeLookFace();
    }
}
