/*
 * Shows the logged-in customer's contact profile, fills it from a query sent at the end of init,
 * and lets the user edit and resubmit it. Two request fields hold the latest query and update
 * handles, and handleResponse routes each reply by comparing its handle against them. The modify
 * button checks every editable field before building the update. The update reuses the same field
 * keys that the query reply is read from, so values shown in the form go back to the server under
 * the same keys. The name, customer number and ID number are displayed but never sent.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class CustomerInformation extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * 客户姓名
	 */
	private EditText khxm_et;
	/**
	 * 客户号
	 */
	private EditText khh_et;
	/**
	 * 证件号码
	 */
	private EditText zjhm_et;
	/**
	 * 联系电话
	 */
	private EditText lxdh_et;
	/**
	 * 传真号码
	 */
	private EditText czhm_et;
	/**
	 * 手机号码
	 */
	private EditText sjhm_et;
	/**
	 * 电子信箱
	 */
	private EditText dzxx_et;
	/**
	 * 邮政编码
	 */
	private EditText yzbm_et;
	/**
	 * 联系地址
	 */
	private EditText lxdz_et;
	/**
	 * 身份证地址
	 */
	private EditText sfdz_et;
	/**
	 * 修改按钮
	 */
	private Button xg_bt;
	/**
	 * 取消按钮
	 */
	private Button qx_bt;
	
	/**
	 * Assigned in init and again through setHeader; changeLookFace needs it non-null to refresh
	 * the header skin.
	 */
	private DzhHeader mHeader;//自定义的头部
	/**
	 * Replies are matched to this handle by identity. If init ran again, a reply to the older
	 * query would no longer match and would be ignored.
	 */
	private TradeRequest2 mRequest = null;//查询客户信息
	/**
	 * Replaced on every submit, so only the reply to the most recent update reaches the success or
	 * failure branch in handleResponse.
	 */
	private TradeRequest2 mRequestModified = null;//修改客户信息
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_customer_information);
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		mHeader.setup(this, this);
		khxm_et = (EditText) findViewById(R.id.khxm_et);
		// Grey background marks the three fields that come only from the query and are left out of
		// the update. Only the colour changes here; the fields can still be edited.
		khxm_et.setBackgroundColor(Color.GRAY);
		khh_et = (EditText) findViewById(R.id.khh_et);
		khh_et.setBackgroundColor(Color.GRAY);
		zjhm_et = (EditText) findViewById(R.id.zjhm_et);
		zjhm_et.setBackgroundColor(Color.GRAY);
		lxdh_et = (EditText) findViewById(R.id.lxdh_et);
		czhm_et = (EditText) findViewById(R.id.czhm_et);
		sjhm_et = (EditText) findViewById(R.id.sjhm_et);
		dzxx_et = (EditText) findViewById(R.id.dzxx_et);
		yzbm_et = (EditText) findViewById(R.id.yzbm_et);
		lxdz_et = (EditText) findViewById(R.id.lxdz_et);
		sfdz_et = (EditText) findViewById(R.id.sfdz_et);
		
		xg_bt = (Button) findViewById(R.id.xg_bt);
		xg_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in screen order and the first empty one stops the submit with
				// a toast. Length is measured without trimming, so a value of spaces passes.
				if (lxdh_et.getText().toString().length() == 0) {
					showShortToast("　　请输入联系电话！");
					return;
				}
				if (czhm_et.getText().toString().length() == 0) {
					showShortToast("　　请输入传真号码！");
					return;
				}
				if (sjhm_et.getText().toString().length() == 0) {
					showShortToast("　　请输入手机号码！");
					return;
				}
				// Only the length is checked. For example, a 10-character entry is rejected, while
				// any 11 characters pass, including non-digits.
				if (sjhm_et.getText().toString().length() != 11) {
					showShortToast("　　请输入正确的手机号码！");
					return;
				}
				if (dzxx_et.getText().toString().length() == 0) {
					showShortToast("　　请输入电子信箱！");
					return;
				}
				if (yzbm_et.getText().toString().length() == 0) {
					showShortToast("　　请输入邮政编码！");
					return;
				}
				if (lxdz_et.getText().toString().length() == 0) {
					showShortToast("　　请输入联系地址！");
					return;
				}
				if (sfdz_et.getText().toString().length() == 0) {
					showShortToast("　　请输入身份证地址！");
					return;
				}
				
				showShortToast("　　数据提交中，请稍候……");
				// Each editable field goes out under the same key that handleResponse reads it
				// from, for example 1185 for the postal code on both paths.
				TradeResult tradeResult = TradeSession.buildRequest("12366").put("1185", yzbm_et.getText().toString()).put("1182", lxdz_et.getText().toString())
				.put("1853", sfdz_et.getText().toString()).put("1024", lxdh_et.getText().toString()).put("3147", czhm_et.getText().toString())
				.put("2002",sjhm_et.getText().toString()).put("1025", dzxx_et.getText().toString());
				Packet2[] packets = { new Packet2(tradeResult.toBytes()) };
				mRequestModified = new TradeRequest2(packets);
				// Registering before sending lets this activity's handleResponse receive the
				// reply.
				registRequestListener(mRequestModified);
			    sendRequest(mRequestModified, true);
			}
		});
		qx_bt = (Button) findViewById(R.id.qx_bt);
		qx_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The query is sent last, after every view and listener is bound, so the reply handler can
		// write into the fields.
		showShortToast("　　正在读取中，请稍候……");
		final TradeResult queryRequest = TradeSession.buildRequest("12364");
		Packet2[] packets = { new Packet2(queryRequest.toBytes()) };
		mRequest = new TradeRequest2(packets);
		registRequestListener(mRequest);
	    sendRequest(mRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// A null response is dropped before any cast to TradeResponse2.
		if (response == null)
		{
			return;
		}
		if (requestHandle == mRequest)
		{
			Packet2 packet=((TradeResponse2) response).packet;
        	// When checkConnected reports false, processing stops and the form keeps its current
        	// contents.
        	if (!Packet2.checkConnected(packet, this))
            {
                return;
            }
        	TradeResult result = TradeResult.parse(packet.payload);
        	// Only row 0 is read. A failed reply or an empty result leaves the form unchanged.
        	if(result.isOk() && result.getRowCount()>0){//返回的错误信息必须通过TradeResult.isOk()方法判断，true为正常，false异常。
        		String khxm = result.getString(0, "1018");//客户姓名
        		if (khxm == null) {
					khxm = "";
				}
        		khxm_et.setText(khxm);
        		String khh = result.getString(0, "1016");//客户号
        		// The customer number alone falls back to TradeConstants.fundAccount, and it does
        		// so for an empty string as well as null. The other fields fall back to an empty
        		// string only on null.
        		if (khh == null || khh.length() == 0) {
					khh = TradeConstants.fundAccount;
				}
        		khh_et.setText(khh);
        		String zjhm = result.getString(0, "1183");//证件号码
        		if (zjhm == null) {
					zjhm = "";
				}
        		zjhm_et.setText(zjhm);
        		String lxdh = result.getString(0, "1024");//联系电话
        		if (lxdh == null) {
					lxdh = "";
				}
        		lxdh_et.setText(lxdh);
        		String czhm = result.getString(0, "3147");//传真号码
        		if (czhm == null) {
					czhm = "";
				}
        		czhm_et.setText(czhm);
        		String sjhm = result.getString(0, "2002");//手机号码
        		if (sjhm == null) {
					sjhm = "";
				}
        		sjhm_et.setText(sjhm);
        		String dzxx = result.getString(0, "1025");//电子信箱
        		if (dzxx == null) {
					dzxx = "";
				}
        		dzxx_et.setText(dzxx);
        		String yzbm = result.getString(0, "1185");//邮政编码
        		if (yzbm == null) {
					yzbm = "";
				}
        		yzbm_et.setText(yzbm);
        		String lxdz = result.getString(0, "1182");//联系地址
        		if (lxdz == null) {
					lxdz = "";
				}
        		lxdz_et.setText(lxdz);
        		String sfdz = result.getString(0, "1853");//身份证地址
        		if (sfdz == null) {
					sfdz = "";
				}
        		sfdz_et.setText(sfdz);
        	}
		}
		if (requestHandle == mRequestModified)
		{
			Packet2 packet=((TradeResponse2) response).packet;
        	if (!Packet2.checkConnected(packet, this))
            {
                return;
            }
        	TradeResult result = TradeResult.parse(packet.payload);
        	// On success the server's 1208 text, or an empty string if it is missing, is shown
        	// through showMessage. On failure the 21009 header text is passed to promptTrade.
        	if(result.isOk()){
        		String cgxx = result.getString(0, "1208");//成功信息
        		showMessage(cgxx == null ? "" : cgxx, true); 
        	}else {
                String content1 = result.getHeader("21009");
                promptTrade(content1);
            }
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public final boolean onHeaderClick(View v) {
		// Only tag 0 has an action, which closes the screen; the method returns false for every
		// tag.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "客户信息查询修改";
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		mHeader = header;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		mHeader.refreshLookFace();
	}
}
