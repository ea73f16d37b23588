/*
 * Lets the user repay interest on a chosen margin contract. init builds the form, clears it and
 * sends refreshRequest ("12124" without a contract) to show the available amount. The contract
 * button opens MarginQueryActivity for a result, and a returned contract number in hyh triggers a
 * second "12124" query that also fills the interest due. The submit button checks hyh and the
 * repayment amount, asks for confirmation, then sends "12026" and clears the form. handleResponse
 * tells the three replies apart by comparing the handle with request, refreshRequest and
 * submitRequest.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择合约还利息
 *
 */
public class MarginAlsoInterest extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
	private DzhHeader mHeader;
	/**
	 * 币种
	 */
	public static String [] currencys = { "人民币"};
	/**
	 * 币种下拉列表
	 */
	DropDownEditTextView sp_bz;
	/**
	 * 可用金额
	 */
	private EditText ava_captial;
	/**
	 * 需还利息
	 */
	private EditText need_back;
	/**
	 * 还款金额
	 */
	EditText hk_je;
	/**
	 * 委托按钮
	 */
	private Button wt;
	/**
	 * 选择合约
	 */
	private Button xzhyh;
	/**
	 * 选择合约返回的 合约单号
	 */
	String hyh = "";
	/**
	 * Query for the chosen contract; its reply fills both the available amount and the interest
	 * due.
	 */
	private TradeRequest2 request;
	/**
	 * Repayment order; its reply is reported to the user and followed by a fresh account query.
	 */
	TradeRequest2 submitRequest;
	/**
	 * Account query without a contract; its reply updates only the available amount.
	 */
	private TradeRequest2 refreshRequest;
	@Override
	protected void init(Bundle savedInstance) {
		super.init(savedInstance);
		setContentView(R.layout.margin_entrust2_fragment);
		

		findViewById(R.id.AlsoType).setVisibility(View.VISIBLE);
		// This shared layout is switched to the repayment variant by showing AlsoType and hiding
		// spinner1.
		findViewById(R.id.spinner1).setVisibility(View.GONE);;
		
		TextView tittle=(TextView)findViewById(R.id.tv_title);
		tittle.setVisibility(View.VISIBLE);
		tittle.setText("选择合约还利息");
		
		mHeader = (DzhHeader) findViewById(R.id.trade_header);
		mHeader.setVisibility(View.VISIBLE);
		mHeader.setup(this, this);
		
		//设置还款属性
		findViewById(R.id.ll_zjhk).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_all).setVisibility(View.GONE);
		//选择合约号
		xzhyh = (Button)findViewById(R.id.button1);
		xzhyh.setVisibility(View.VISIBLE);
		xzhyh.setOnClickListener(this);
		
		sp_bz = (DropDownEditTextView) findViewById(R.id.sp_bz);
		
		List<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(currencys));
		sp_bz.setEditable(false);
		sp_bz.setDataList((ArrayList<String>) list, 0, true);
		//可用金额
		ava_captial = (EditText) findViewById(R.id.et_ava_captial);
		//需还利息
		need_back = (EditText) findViewById(R.id.et_need_back);
		// The interest due is filled only from server replies, so the user cannot edit it.
		need_back.setEnabled(false);
		need_back.setFocusable(false);
		//还款金额
		hk_je = (EditText) findViewById(R.id.et_hkje);
		
		wt = (Button) findViewById(R.id.btn_zjhk);
		wt.setOnClickListener(this);
		// Clears the form before the first query, so hyh starts empty and the button shows its
		// prompt.
		resetForm();
		queryInfo();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_zjhk) {
			boolean ok = false;
			
			// The contract is checked before the amount, and ok becomes true only when both are
			// non-empty; the amount is not checked any further here.
			if (TextUtils.isEmpty(hyh)) {
				Toast toast = Toast.makeText(this, "请选择合约编号", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (TextUtils.isEmpty(hk_je.getText().toString())) {
				Toast toast = Toast.makeText(this, "请输入还款金额", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				ok = true;
			}
			
			if (ok) {
				DialogModel model = DialogModel.create();
				model.add("币        种:", sp_bz.getCurrentItem());
				model.add("可用金额:", ava_captial.getText().toString());
				model.add("需还款额:", need_back.getText().toString());
				model.add("还款金额:", hk_je.getText().toString());
				
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("您确认委托么？");
				dialog.setListItems(model.getTableList());
				dialog.setConfirmButton(getString(R.string.confirm),
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								// Builds the order from the form: 1041 takes the repayment amount,
								// 1028 the currency position, 1221 the contract number, 1026 is 5
								// and 1558 is "2", and the other fields are sent empty.
								TradeResult result = TradeSession.createRequest("12026")
										.set("1019", "").set("1021", "")
										.set("1003", "").set("1036", "")
										.set("1041", hk_je.getText().toString())
										.set("1040", "").set("1028", sp_bz.getSelectedItemPosition())
										.set("1221", hyh)
										.set("1026", 5).set("1558", "2");
								
								Packet2[] ps = new Packet2[1];
								ps[0] = new Packet2(result.getData());
								submitRequest = new TradeRequest2(ps);
								registRequestListener(submitRequest);
								sendRequestWithLoading(submitRequest, true);
								
								// The form is cleared only after the request has been built from
								// its values, so the next order needs a fresh contract choice.
								MarginAlsoInterest.this.resetForm();
							}
						});
				dialog.setCancelButton(getString(R.string.cancel), null);
				dialog.showIfAttached(this);
			}
		}else if (v.getId() == R.id.button1) {
			// The extras tell MarginQueryActivity to run query 12416 titled "信用负债查询" with hk_type
			// 2. Its result comes back to onActivityResult with request code 0.
			Bundle b = new Bundle();
			b.putInt("id_Mark", 12416);
			b.putInt("mark_type", 1);
			b.putString("name_Mark", "信用负债查询");
			b.putInt("hk_type", 2);
			Intent it =new Intent(this,MarginQueryActivity.class);
			it.putExtras(b);
			startActivityForResult(it, 0);
			// Clears any earlier contract as soon as the chooser opens, so a cancelled choice
			// leaves no contract selected.
			MarginAlsoInterest.this.resetForm();
		}
	}

	
	
	final void resetForm() {
		xzhyh.setText("选择合约编号");
		need_back.setText("");
		hk_je.setText("");
		hyh = "";
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A contract is accepted only with result code 1 and non-null extras; it is read from the
		// "alse_serialnum" key.
		if (resultCode == 1 && data != null && data.getExtras() != null) {
			hyh = data.getExtras().getString("alse_serialnum");
			// A missing or empty number sends no query, and hyh stays empty, so submit still asks
			// for a contract.
			if (!TextUtils.isEmpty(hyh)) {
				xzhyh.setText("合约号:"+hyh);
				
				// Same fields as queryInfo, plus 1221 set to the contract, so the reply can carry
				// the interest due for that contract.
				TradeResult result = TradeSession.createRequest("12124")
						.set("1019", "").set("1021", "")
						.set("1036", "").set("1041", "0")
						.set("1026", "5").set("1558", "2")
								.set("1221", hyh);
				
				Packet2[] ps = new Packet2[1];
				ps[0] = new Packet2(result.getData());
				request = new TradeRequest2(ps);
				registRequestListener(request);
				sendRequestWithLoading(request, true);
			}
		}
	}

	//重新查询账户信息
	private void queryInfo() {
		TradeResult result = TradeSession.createRequest("12124")
				.set("1019", "").set("1021", "")
				.set("1036", "").set("1041", "0")
				.set("1026", "5").set("1558", "2");
		
		Packet2[] ps = new Packet2[1];
		ps[0] = new Packet2(result.getData());
		refreshRequest = new TradeRequest2(ps);
		registRequestListener(refreshRequest);
		sendRequestWithLoading(refreshRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandler,
			Response baseResponse) {
		super.handleResponse(requestHandler, baseResponse);
		super.handleResponse(requestHandler, baseResponse);

		if (baseResponse == null) {
			return;
		}

		Packet2 SPacket = ((TradeResponse2) baseResponse).packet;

		// Replies are parsed only when Packet2.checkConnected returns true for the packet.
		if (Packet2.checkConnected(SPacket, this)) {
			if (requestHandler == request) {
				TradeResult result = TradeResult.parse(SPacket.payload);
				if (!result.isSuccess()) {
					promptTrade(result.getField("21009"));
					return;
				}
				//可用金额
				String ava_captialstr = Functions.formatNumber(result.getString(0, "1462"));
				//需还利息
				String thglx = Functions.formatNumber(result.getString(0, "1568"));
				ava_captial.setText(ava_captialstr);
				need_back.setText(thglx);
			}else if (requestHandler == refreshRequest) {
				TradeResult result = TradeResult.parse(SPacket.payload);
				if (!result.isSuccess()) {
					promptTrade(result.getField("21009"));
					return;
				}
				//可用金额
				String ava_captialstr = Functions.formatNumber(result.getString(0, "1462"));
				ava_captial.setText(ava_captialstr);
			}else if (requestHandler == submitRequest) {
				TradeResult result = TradeResult.parse(SPacket.payload);
				if (result.isSuccess()) {
					promptTrade("委托请求提交成功。合同号为：" + result.getString(0, "1042"));
				}else {
				promptTrade(result.getField("21009"));
				}
				//查询账户信息
				queryInfo();
				
			}
		}
	}


	@Override
	public final boolean onHeaderClick(View btn) {
		// Tag 0 marks the back button, which closes the screen; every click returns false.
		int id = (Integer) btn.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}


	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.clickListener = this;
		config.title = getResources().getString(R.string.MarginMenuMain_ZJHLXFY);
	}


	@Override
	public final void setHeader(DzhHeader header) {
		mHeader = header;
	}
	
	
	
	
	//设置背景色
		@Override
		protected void changeLookFace(LookFace mode) {
			super.changeLookFace(mode);
			mHeader.changeLookFace();
		}

}
