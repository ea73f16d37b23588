package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HtmlAgreementDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金宝一键签约
 */
public class CashBaoOneKeySignActivity extends DelegateBaseActivity
	implements View.OnClickListener, AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	
	/** 1表示协议未阅读，2表示还有协议尚未阅读 */
	public static int elecSignStep = 1, elecContractStep = 1;
	
	private DzhHeader header;
	
	/** 现金宝签约信息 */
	CashbaoProduct signInfo;
	
	/** TA协议尚未阅读时为true */
	boolean taAgreementPending;
	
	/** TA协议checkbox */
	private CheckBox taCheckBox = null;
	
	/** 电子合同checkbox */
	private CheckBox elecContractCheckBox = null;
	
	/** 电子签名checkbox */
	private CheckBox elecSignCheckBox = null;
	
	/** 签约金额checkbox */
	private CheckBox moneyCheckBox = null;
	
	/** TA协议按钮 */
	private Button taSignButton = null;
	
	/** 电子合同按钮 */
	private Button elecContractButton = null;
	
	/** 电子签名按钮 */
	private Button elecSignButton = null;
	
	/** 签约金额输入框 */
	private EditText moneyInput = null;
	
	/** 一键签约按钮 */
	private Button oneKeySignButton = null;

	private LinearLayout elecContractLayout;
	private LinearLayout elecSignLayout;
	
	/** 电子合同请求 */
	private TradeRequest2 elecContractRequest;
	
	/** 电子签名请求 */
	private TradeRequest2 elecSignRequest;

	/** 签约状态请求 */
	private TradeRequest2 signStatusRequest;
	
	/** 一键签约请求 */
	private TradeRequest2 oneKeySignRequest;
	
	int requestSeq = 1;
	private int selectedSignType = 0;
	
	/** 适当性检查返回的数据 */
	String pendingSignData;
	
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_ta:
				if (AppConfig.getFlag() != 8675)
					return;
				if (taAgreementPending) {
					taCheckBox.setChecked(false);
					promptTrade("请先阅读相关协议");
				}
				break;
			
			case R.id.cb_elec_contract:
				if (elecContractStep == 1 && isChecked) {
					elecContractCheckBox.setChecked(false);
					promptTrade("请先阅读相关协议");
				} else if (elecContractStep == 2 && isChecked) {
					elecContractCheckBox.setChecked(false);
					promptTrade("还有协议尚未阅读");
				}
				break;
			
			case R.id.cb_elec_sign:
				if (AppConfig.getFlag() == 8675)
					return;

				if (elecSignStep == 1 && isChecked) {
					elecSignCheckBox.setChecked(false);
					promptTrade("请先阅读相关协议");
				} else if (elecSignStep == 2 && isChecked) {
					elecSignCheckBox.setChecked(false);
					promptTrade("还有协议尚未阅读");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		if(AppConfig.getFlag() == 8675)
			setContentView(R.layout.trade_cashbao_one_key_sign_layout_hengtai);
		else
			setContentView(R.layout.trade_cashbao_one_key_sign_layout);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				signInfo = (CashbaoProduct) b.getSerializable("SignInfo");
			}
		}
		
		taAgreementPending = true;

		taCheckBox = (CheckBox) this.findViewById(R.id.cb_ta);
		elecContractCheckBox = (CheckBox) this.findViewById(R.id.cb_elec_contract);
		elecSignCheckBox = (CheckBox) this.findViewById(R.id.cb_elec_sign);
		moneyCheckBox = (CheckBox) this.findViewById(R.id.cb_cashbao_money);
		elecContractButton = (Button) this.findViewById(R.id.btn_elec_contract);
		elecSignButton = (Button) this.findViewById(R.id.btn_elec_sign);
		moneyInput = (EditText) this.findViewById(R.id.et_cashbao_money);
		oneKeySignButton = (Button) this.findViewById(R.id.btn_one_key_sign);
		elecContractLayout = (LinearLayout) this.findViewById(R.id.ll_elec_contract);
		elecSignLayout = (LinearLayout) this.findViewById(R.id.ll_elec_sign);
		if(AppConfig.getFlag() == 8659){//隐藏电子合同和电子签名
			elecContractLayout.setVisibility(View.GONE);
			elecSignLayout.setVisibility(View.GONE);
		}

		refreshSignState();
		
		taCheckBox.setOnCheckedChangeListener(checkChangeListener);
		elecContractCheckBox.setOnCheckedChangeListener(checkChangeListener);
		elecSignCheckBox.setOnCheckedChangeListener(checkChangeListener);
		
		if (AppConfig.getFlag() == 8657)
			taCheckBox.setText(getResources().getString(R.string.cashbao_open_hta));
		else if (AppConfig.getFlag() == 8626)
			taCheckBox.setText(getResources().getString(R.string.cashbao_open_yfdta));
		else if (AppConfig.getFlag() == 8675)
            taSignButton = (Button) this.findViewById(R.id.btn_ta_sign);

		if (AppConfig.getFlag() == 8675)
			taSignButton.setOnClickListener(this);

		elecContractButton.setOnClickListener(this);
		elecSignButton.setOnClickListener(this);
		oneKeySignButton.setOnClickListener(this);
	}
	
	/** 根据签约信息刷新界面状态 */
	private void refreshSignState() {
		if (signInfo.selectable == true && signInfo.checked == true && signInfo.visible == true && signInfo.expandable == true) {
			if(AppConfig.getFlag() != 8659) {
				promptTrade(null, "一键签约成功！", "确定", null, new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						finish();
					}
				});
			}
		}
		if (signInfo.checked) {
			taAgreementPending = false;
			taCheckBox.setEnabled(false);
			taCheckBox.setChecked(true);
		}
		if (signInfo.selectable) {
			if(AppConfig.getFlag() != 8659) {
				elecContractCheckBox.setEnabled(false);
				elecContractCheckBox.setChecked(true);
			}
		}
		if (signInfo.visible) {
			if(AppConfig.getFlag() != 8659) {
				elecSignCheckBox.setEnabled(false);
				elecSignCheckBox.setChecked(true);
			}
		}
		if (signInfo.expandable) {
			moneyCheckBox.setEnabled(false);
			moneyInput.setEnabled(false);
			moneyInput.setFocusable(false);
			moneyCheckBox.setChecked(true);
		} else {
			if(AppConfig.getFlag() == 8659)
				moneyInput.setText("1000");
			else
				moneyInput.setText("100");

			moneyInput.requestFocus();
			moneyInput.setSelection(moneyInput.getText().length());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this)) {
			if (AppropriatenessManager.getInstance().waitingForReturn) {
				AppropriatenessManager.getInstance().proceed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ta_sign://协议
			String url = loadSignTipUrl();
			if (url != null) {
				LayoutInflater factory = getLayoutInflater();
				LinearLayout webviewLayout = (LinearLayout) factory.inflate(R.layout.dialog_webview, null);
				MyWebVeiw webView = (MyWebVeiw) webviewLayout.findViewById(R.id.webview);
				webView.loadUrl(url);
				final HtmlAgreementDialog dialog = new HtmlAgreementDialog();
				dialog.customView = webviewLayout;
				dialog.setConfirmButton("同意签署", new BaseDialog.DialogListener() {
					
					@Override
					public void onListener() {
						if (dialog.clearListeners()) {
							taAgreementPending = false;
						}
					}
				});
				dialog.setCancelButton("不同意", new BaseDialog.DialogListener() {
					
					@Override
					public void onListener() {
						if (taAgreementPending) {
							return;
						}
						
						taAgreementPending = true;
					}
					
				});
				dialog.showIfAttached(this);
			}
			break;
		case R.id.btn_elec_contract:
			this.selectedSignType = 1;
			requestElecSignInfo(this.selectedSignType);
			break;
		case R.id.btn_elec_sign:
			this.selectedSignType = 2;
			requestElecSignInfo(this.selectedSignType);
			break;
		case R.id.btn_one_key_sign://一键签约
			if(AppConfig.getFlag() == 8659 && signInfo.selectable == true && signInfo.checked == true && signInfo.visible == true && signInfo.expandable == true){
				promptTrade("您已签约成功！");
				return;
			}

			boolean flagValid;
			if(AppConfig.getFlag() == 8675){
				if(taCheckBox.isChecked() && elecContractCheckBox.isChecked() && moneyCheckBox.isChecked()){
					flagValid = true;
				}else{
					flagValid = false;
					showShortToast("请勾选需要一键签约的选项");
				}
				if(flagValid && moneyCheckBox.isChecked() && moneyCheckBox.isEnabled()) {//签约金额
					if(TextUtils.isEmpty(moneyInput.getText())) {
						flagValid = false;
						showShortToast("请设置保留制度金额");
					}
				}
			}else {
				if ((!taCheckBox.isChecked() || !taCheckBox.isEnabled()) && (!elecContractCheckBox.isChecked() || !elecContractCheckBox.isEnabled())
						&& (!elecSignCheckBox.isChecked() || !elecSignCheckBox.isEnabled()) && (!moneyCheckBox.isChecked() || !moneyCheckBox.isEnabled())) {
					flagValid = false;
					showShortToast("请勾选需要一键签约的选项");
				} else {
					flagValid = true;
				}
				if (moneyCheckBox.isChecked() && moneyCheckBox.isEnabled()) {// 签约金额
					if (TextUtils.isEmpty(moneyInput.getText())) {
						flagValid = false;
						showShortToast("请" + getResources().getString(R.string.cashbao_set_cashbao_money));
					}
				}
			}

			if (flagValid) {
				if(AppConfig.getFlag() == 8675){
					AppropriatenessManager manager = AppropriatenessManager.getInstance();
					String[] temp = AppropriatenessManager.getRiskLogEx(this);
					if(temp == null || temp.length<2)
						return;
					
					AgreementDialog dialog = new AgreementDialog();
					dialog.setTitle(temp[0]);
					dialog.content = temp[1];
					dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							requestSeq = 1;
							if (AppConfig.isNewAppropriateness()) {
								AppropriatenessManager.getInstance().reset();
								AppropriatenessManager.getInstance().begin(CashBaoOneKeySignActivity.this, CashBaoOneKeySignActivity.this,
										TextUtils.isEmpty(signInfo.name) ? "" : signInfo.name, null, null,
										"8", "3", "2");
							} else {
								submitOneKeySign((String) null);
							}
						}
					});
					dialog.setCancelButton("取消", null);
					dialog.showIfAttached(this);

					return;
				}

				requestSeq = 1;
				if (AppConfig.isNewAppropriateness()) {
					AppropriatenessManager.getInstance().reset();
					AppropriatenessManager.getInstance().begin(this, this, TextUtils.isEmpty(signInfo.name) ? "" : signInfo.name, null, null,
							"8", "3", "2");
				} else {
					submitOneKeySign((String) null);
				}
			}
			break;
		default:
			break;
		}
	}

	/** 读取协议地址 */
	private String loadSignTipUrl() {
		PreferenceStore pStore = PreferenceStore.getInstance(this);
		String tipJson = pStore.getString("TIP_JSON");
		// 无协议内容时返回null
		if (TextUtils.isEmpty(tipJson)) {
			return null;
		}

		try {
			JSONArray jsonArr = new JSONArray(tipJson);
			JSONObject xjbyjqyObj = jsonArr.getJSONObject(0).getJSONObject("data").getJSONArray("xjbyjqy").getJSONObject(0);
			return xjbyjqyObj.getString("info");
		} catch (Exception e) {
			Functions.logException();
		}
		return null;
	}

	/** 发送请求获取签约状态 */
	final void requestSignStatus() {
		if (!TradeSession.isLoggedIn()) {
			return;
		}

		TradeResult request = TradeSession.newRequest("12796");
		Packet2[] requests = { new Packet2(request.build()) };
		signStatusRequest = new TradeRequest2(requests);
		registRequestListener(signStatusRequest);
		sendRequest(signStatusRequest, true);
	}
	
	/** 发送一键签约请求 */
	private void submitOneKeySign(String signData) {
		String flags = "";
		if(AppConfig.getFlag() == 8659){
			flags += (signInfo.selectable == true ? "0" : "1");
			flags += (taCheckBox.isChecked() && taCheckBox.isEnabled() ? "1" : "0");
			flags += (signInfo.visible == true ? "0" : "1");
			flags += (moneyCheckBox.isChecked() && moneyCheckBox.isEnabled() ? "1" : "0");
		} else if (AppConfig.getFlag() == 8675) {
			flags += (elecContractCheckBox.isChecked() && elecContractCheckBox.isEnabled() ? "1" : "0");
			flags += (taCheckBox.isChecked() && taCheckBox.isEnabled() ? "1" : "0");
			flags += (signInfo.visible == true ? "0" : "1");
			flags += (moneyCheckBox.isChecked() && moneyCheckBox.isEnabled() ? "1" : "0");
		}else{
			flags += (elecContractCheckBox.isChecked() && elecContractCheckBox.isEnabled() ? "1" : "0");
			flags += (taCheckBox.isChecked() && taCheckBox.isEnabled() ? "1" : "0");
			flags += (elecSignCheckBox.isChecked() && elecSignCheckBox.isEnabled() ? "1" : "0");
			flags += (moneyCheckBox.isChecked() && moneyCheckBox.isEnabled() ? "1" : "0");
		}
		TradeResult request = TradeSession.newRequest("12962")
				.put("1090", signInfo.name)
				.put("1115", signInfo.code)
				.put("1026", "0")
				.put("1800", signInfo.hint)
				.put("6155", flags)
				.put("1396", requestSeq++)
				.put("1737", moneyInput.getText().toString());
		
		if (!TextUtils.isEmpty(signData)) {
			request.put("6225", signData);
		}
		
		Packet2[] requests = { new Packet2(request.build()) };
		oneKeySignRequest = new TradeRequest2(requests);
		registRequestListener(oneKeySignRequest);
		sendRequest(oneKeySignRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		super.handleResponse(handle, response);
		TradeResponse2 tradeResp = (TradeResponse2) response;
		Packet2 pk = tradeResp.packet;
		if (!Packet2.checkConnected(pk, this)) {
			return;
		}

		if (handle == elecSignRequest || handle == elecContractRequest) {
			TradeResult result = TradeResult.fromPayload(pk.payload);
			if (!result.isSuccess()) {
				promptTrade(result.getMessage("21009"));
			} else {
				if (result.size() > 0) {
					String flag = Functions.nonNull(result.getValue(0, "1867"));
					String productName = Functions.nonNull(result.getValue(0, "1090"));
					String productCode = Functions.nonNull(result.getValue(0, "1115"));
					String openUrl = Functions.nonNull(result.getValue(0, "1864"));
					String signUrl = Functions.nonNull(result.getValue(0, "1865"));
					String tip = Functions.nonNull(result.getValue(0, "1800"));
					String demoCode = Functions.nonNull(result.getValue(0, "1819"));
					String signTime = Functions.nonNull(result.getValue(0, "1021"));
					
					// 1867 按每4项一组拆分为签约域
					ArrayList<SignDomin> signDomins = new ArrayList<SignDomin>();
					String[] dominArray = flag.split("\\" + "\u0002", -1);
					for (int i = 0; i < dominArray.length / 4; i++) {
						String name = dominArray[i * 4 + 0];
						String type = dominArray[i * 4 + 1];
						String permission = dominArray[i * 4 + 2];
						String value = dominArray[i * 4 + 3];
						signDomins.add(new SignDomin(name, type, permission, value));
					}
					
					ElecSignInfo signInfo = new ElecSignInfo(productName, productCode, tip, openUrl, demoCode, signTime, signUrl, flag, signDomins);
					
					// 转入电子合同及电子签名界面
					Bundle bundle = new Bundle();
					bundle.putParcelable("ElecSignInfo", signInfo);
					bundle.putInt("SignType", this.selectedSignType);// 签约类型 1:电子合同 2:电子签名
					startActivity(CashBaoElecSignActivity.class, bundle);
					
				}
			}
		} else if (handle == signStatusRequest) {
			TradeResult result = TradeResult.fromPayload(pk.payload);
			if (!result.isSuccess()) {
				promptTrade(result.getMessage("21009"));
			} else {
				if (result.size() > 0) {
					String productName = Functions.nonNull(result.getValue(0, "1090"));
					String productCode = Functions.nonNull(result.getValue(0, "1115"));
					String hint = Functions.nonNull(result.getValue(0, "1800"));
					boolean taFlag =  "1".equals(result.getValue(0, "1863"));
					boolean specifyFlag =  "1".equals(result.getValue(0, "6040"));
					boolean transferFlag =  "1".equals(result.getValue(0, "6041"));
					boolean balanceFlag =  "1".equals(result.getValue(0, "6154"));
					boolean trustFlag =  "1".equals(result.getValue(0, "6156"));
					boolean fundFlag =  "1".equals(result.getValue(0, "1946"));
					signInfo = new CashbaoProduct(productName, productCode, hint, taFlag, transferFlag, balanceFlag, trustFlag, fundFlag);
					refreshSignState();
				}
			}
		} else if (handle == oneKeySignRequest) {
			TradeResult result = TradeResult.fromPayload(pk.payload);
			if (!result.isSuccess()) {
				promptTrade(result.getMessage("21009"));
				requestSignStatus();
			} else {
				String desc = result.getValue(0, "1947");
				String popInfo = result.getValue(0, "1208");
				if (!TextUtils.isEmpty(desc)) {
					new AlertDialog.Builder(this).setTitle("提示信息").setMessage(desc)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									submitOneKeySign(pendingSignData);
								}

							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							})
							.show();
				} else if (!TextUtils.isEmpty(popInfo)) {
					new AlertDialog.Builder(this).setTitle(R.string.warn).setMessage(popInfo).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							requestSignStatus();
						}
					}).show();
				}
			}
		}
	}

	private void requestElecSignInfo(int signType) {
		
		switch (signType) {
		case 1:
			TradeResult elecContractRequestTradeResult = TradeSession.newRequest("12382")
					.put("1026", "1")
					.put("6002", signInfo.name);
			Packet2[] requests = { new Packet2(elecContractRequestTradeResult.build()) };
			elecContractRequest = new TradeRequest2(requests);
			registRequestListener(elecContractRequest);
			sendRequest(elecContractRequest, true);
			break;
			
		case 2:
			TradeResult elecSignRequestTradeResult = TradeSession.newRequest("12376")
					.put("1026", "0")
					.put("6002", signInfo.name);
			Packet2[] requests2 = { new Packet2(elecSignRequestTradeResult.build()) };
			elecSignRequest = new TradeRequest2(requests2);
			registRequestListener(elecSignRequest);
			sendRequest(elecSignRequest, true);
			break;
		}
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.CashBaoMenu_YJQY);
		config.flags = 40;
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onHeaderClick(View tag) {
		int index = (Integer) tag.getTag();
		switch(index) {
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
	
	@Override
	public void showMessage(String message) {
		if (message != null) {
			promptTrade(message);
		}
	}

	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onSuccess(String flags) {
		this.pendingSignData = flags;
		this.submitOneKeySign(flags);
	}
}
