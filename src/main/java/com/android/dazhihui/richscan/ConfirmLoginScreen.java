/*
 * Confirms a login request identified by uuid, push id, message and product id from the launching
 * intent, showing a product-specific panel. Tapping login builds a 2972 packet wrapping a 175
 * sub-packet, whose JSON body carries the user name, the encrypted password and the intent values,
 * and sends it over the session. handleResponse closes the screen on success and on any malformed
 * or failed reply. Network errors and timeouts only show a toast and re-enable the button, so the
 * user can retry.
 */
package com.android.dazhihui.richscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.JsonUtils;
import com.android.dazhihui.util.crypto.ByteEncoder;
import com.android.dazhihui.util.crypto.PasswordEncryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmLoginScreen extends BaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{

	private Button loginButton;
	private TextView cancelText;
	private String uuid;
	private String pushId;
	private String msg;
	private String productId;
	private View tvContainer;
	private View ipadContainer;
	private View ipadNoticeContainer;
	private DzhHeader header;
	private PacketRequest loginRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.confirm_login_screen);
		Intent intent =getIntent();
		if (intent != null) {
			uuid=intent.getStringExtra("uuid");
			pushId=intent.getStringExtra("push_id");
			msg=intent.getStringExtra("msg");
			productId=intent.getStringExtra("product_id");
		}
		header = (DzhHeader) findViewById(R.id.header_confirm_login);
		tvContainer=findViewById(R.id.ll_tv);
		ipadContainer=findViewById(R.id.ll_ipad);
		ipadNoticeContainer=findViewById(R.id.ll_ipad_notice);
		loginButton=(Button) findViewById(R.id.btn_login);
		cancelText=(TextView) findViewById(R.id.tv_cancle);
		header.setup(this, this);
		// 左侧按钮背景设为透明
		header.findViewById(R.id.head_left).setBackgroundDrawable(new ColorDrawable(0));
		loginButton.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		// Product "1" shows the ipad panel, plus its notice when bit 7, 8 or 19 of the limit-right
		// mask is set (for example 0x80 sets bit 7); product "2" shows the tv panel; other values
		// show neither.
		if("1".equals(productId)){
			ipadContainer.setVisibility(View.VISIBLE);
            boolean isvip =false;
            if(((UserManager.getInstance().getLimitRight() >>> 7) & 0x01) == 1
                    || ((UserManager.getInstance().getLimitRight() >>> 8) & 0x01) == 1
                    || ((UserManager.getInstance().getLimitRight() >>> 19) & 0x01) == 1){
                isvip=true;
            }else{
                isvip=false;
            }
			if(isvip){
				ipadNoticeContainer.setVisibility(View.VISIBLE);
			}
		}
		else if("2".equals(productId)){
			tvContainer.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.flags = 4386;
		config.clickListener = this;
		config.leftText = "关闭";
		config.rightText = "登录";
		
	}
	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 closes the screen; other tags do nothing here.
		int tag = (Integer) v.getTag();
		if (tag == 0) {
			finish(); 
		}
		return false;
	}
	@Override
	public final void setHeader(DzhHeader v) {}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login) {
			 //防止2秒内连续点问题
			loginButton.setClickable(false);
			loginButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginButton.setClickable(true);
				}
			}, 2000);
			// The outer 2972 packet carries a leading byte 2 and the 175 sub-packet;
			// handleResponse expects the same 2972/175 pair in the reply.
			PacketWriter packetWriter = new PacketWriter(2972);
            packetWriter.writeByte(2);
            PacketWriter body=new PacketWriter(175);
			Map<String, String> map2 = new HashMap<String, String>();
            map2.put("uname", UserManager.getInstance().getUserName());
            map2.put("password",encryptPassword());
            map2.put("push_id",pushId);
            map2.put("msg",msg);
            map2.put("uuid",uuid);
			JSONObject json = new JSONObject(map2);
            body.writeString(json.toString());
            packetWriter.writeSubPacket(body);
			loginRequest = new PacketRequest(packetWriter, PacketRequest.SendMode.SESSION);
			// The reply comes back to this activity through handleResponse, netException or
			// handleTimeout.
			loginRequest.setListener(this);
			NetworkManager.getInstance().sendRequest(loginRequest);
		} else if (id == R.id.tv_cancle) {
			finish();
		}
	}
    /**
     * Encrypts the stored MD5 password's bytes with PasswordEncryptor and encodes them as a string
     * with ByteEncoder; any exception, including a null stored password, is printed and yields
     * null.
     */
    private String encryptPassword() {
        try {
            String pwd = UserManager.getInstance().getUserMD5Pwd();
            PasswordEncryptor encryptor = new PasswordEncryptor(this);
            byte[] bigInt = encryptor.encrypt(pwd.getBytes());
            String publicKey = ByteEncoder.encode(bigInt);// 加密后的密码转化成密文串
            return publicKey;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
	/**
	 * A reply that is not a ResponsePacket, has no body, carries another function id or
	 * sub-packet, or fails to parse ends in a generic failure toast and closes the screen.
	 */
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		Functions.logDebug();
		ResponsePacket responsePacket = null;
		if (response instanceof ResponsePacket) {
			responsePacket = (ResponsePacket) response;
		}
		if (responsePacket == null) {
			showLoginError(null,true);
            return;
        }
        ResponsePacket.ResponseBody body = responsePacket.body;
        if (body == null) {
        	showLoginError(null,true);
            return;
        }
		if (body.funcId == 2972) {
            PacketReader reader = new PacketReader(body.data);
            try {
            	// Skips the leading byte, reads the sub-packet id, then skips two unsigned shorts
            	// before the JSON string.
            	reader.readByte();
                int addr = reader.readUnsignedShort();
                reader.readUnsignedShort();
                reader.readUnsignedShort();
                if (addr==175) {
					String text = reader.readString();
					Functions.logDebug();
					JSONObject json = new JSONObject(text);
					int result = JsonUtils.getIntOrDefault(json, "result");
                    // Result 0 shows success and closes; any other value shows the reply's msg, or
                    // a default rescan prompt, and closes as well.
                    if (result == 0) {
                        ToastMaker.showTimedToast(this,"登录成功");
                        finish();
                    }else{
                    	String msg = JsonUtils.getStringOrDefault(json, "msg", "登录失败,请重新扫描二维码");
                    	showLoginError(msg,true);
                    }
					// Returning here skips the generic failure at the end, which runs only for
					// other sub-packets or exceptions.
					return;
				}
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }	
        showLoginError(null,true);
	}
	
	@Override
	public void netException(RequestHandle requestHandle, Exception exception) {
		new StringBuilder("netException \t").append(exception.getMessage());
		Functions.logDebug();
		// Passing false keeps the screen open so the user can tap login again.
		showLoginError("登录失败,请重新点击\"登录\"确认",false);
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		Functions.logDebug();
		showLoginError("登录失败,请重新点击\"登录\"确认",false);
	}

	/**
	 * Shows the given text, or a plain failure text when null, re-enables the login button ahead
	 * of its 2-second timer, and closes the screen only when finish is true.
	 */
	private void showLoginError(String tipResult, boolean finish) {
		if (tipResult == null) {
			tipResult = "登录失败";
		}
		ToastMaker.showTimedToast(this, tipResult);
		loginButton.setClickable(true);
		if (finish) {
			finish();
		}
	}
}
