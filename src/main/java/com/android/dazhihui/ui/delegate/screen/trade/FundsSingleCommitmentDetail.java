package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 *
 * 类说明：协议说明、签署及开通界面
 */
public class FundsSingleCommitmentDetail extends
		DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener

{
	int markId;
	String accountType, account;// 帐号
	String fundCode, qsCode, callArg;
	int sequence = 1;
	private TradeRequest2 signRequest;
	TradeRequest2 confirmRequest;
	TradeRequest2 openRequest;
	private DzhHeader header;
	private TextView titleView, contentView;
	CheckBox agreeCheckBox;
	private Button confirmButton;
	private WebView webView;
	private ScrollView contentScroll;
	boolean needSign;// 是否需要签署协议
	FundsCommitmentDetail.ProtocolItem document;
	// 6225
	String code6225;
	// 协议编号
	String protocolId;
	// 协议种类
	String signType;
	private String generalInfo;
	private boolean electric;
	private TradeRequest2 primaryRequest;
	private int shSzType;// 0表示沪港通，1表示深港通
	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		setContentView(R.layout.funds_single_commitment_detail);
		header = (DzhHeader) findViewById(R.id.header);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		webView = (WebView) findViewById(R.id.webview);
		contentScroll = (ScrollView) findViewById(R.id.scroll_content);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (!agreeCheckBox.isChecked() && needSign)// 不签署协议
				{
					promptTrade("\t\t请仔细阅读并接受相关条款");
					
				}
				else if (!needSign)// 不需要协议，直接结束
				{
					finish();
				}
				else if (markId == 12376)// 签署完毕，直接发送开通请求
				{
					String x1864 = Functions.safeString(protocolId);
					Functions.safeString(signType);
					String x1800 = Functions.safeString(callArg);
					TradeResult result = TradeSession.create("12380")
							.put("1864", x1864)// 协议编码
							.put("1026", "0")
							.put("1021", accountType + "")
							.put("1019", account + "")
							.put("1800", x1800);	
					
					// 6225
					if (code6225 != null)
					{
						result.put("6225",code6225);
					}
					Packet2 p = new Packet2(result.getData());
					openRequest = new TradeRequest2(new Packet2[] { p });
					registRequestListener(openRequest);
					sendRequest(openRequest, true);
				}
				
				else// 签署完毕，发送协议确认请求
				{
					buildConfirmRequestInline();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.contains("download"))
				{
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				FundsSingleCommitmentDetail.this.setProgress(newProgress * 100);
			}
		});
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.getSettings().setSavePassword(false);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			needSign = extras.getBoolean("isneedsign", true);
			FundCommitmentData data = (FundCommitmentData) extras
					.getSerializable("data");
			if (data != null)
			{
				generalInfo = data.getGeneralInfo();
				callArg = data.getCallArg();
				qsCode = data.getQsCode();
				fundCode = data.getFundCode();
			}
			protocolId = extras.getString("id_protocol");
			signType = extras.getString("id_signtype");
			markId = extras.getInt("id_Mark");
			account = extras.getString("id_account");
			accountType = extras.getString("id_accounttype");
			code6225 = extras.getString("str6225");
			electric = extras.getBoolean("iselectric",false);
			shSzType = extras.getInt("sh_sz_type");
			document = (FundsCommitmentDetail.ProtocolItem) extras.getSerializable("document");
			if(document == null && !TextUtils.isEmpty(generalInfo)){
				// 概要信息以 0x02 分隔：标题、协议代码、类型、地址
				String[] split = generalInfo.split("\\" + "\u0002", -1);
				document = new FundsCommitmentDetail.ProtocolItem();
				document.title = split[0];
				document.code = split[1];
				document.kind = split[2];
				document.target = split[3];
			}else if (document == null && TextUtils.isEmpty(generalInfo) && (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664)&& markId == 12376) {
				String content = shSzType == 0 ? "无相关协议，不能正常开通沪港通权限。" : "无相关协议，不能正常开通深港通权限。";
				showMessage(content, true);
				return;
		    }
			if (document != null) titleView.setText(document.title);
			if(document != null && document.kind.equals("0")){
				//协议文档
				if (markId == 12376)
				{
					
						String x1864 = Functions.safeString(protocolId);
						String x1868 = Functions.safeString(document.code);
						String x1800 = Functions.safeString(callArg);
						TradeResult result = TradeSession.create("12378")
								.put("1864", x1864)// 协议编码
								.put("1868", x1868)//协议代码
								.put("1800", x1800);
						Packet2 p = new Packet2(result.getData());
						primaryRequest = new TradeRequest2(new Packet2[] { p });
						registRequestListener(primaryRequest);
						sendRequest(primaryRequest, true);
				}
				else{
					String x1090 = Functions.safeString(fundCode);// 基金代码
					String x1115 = Functions.safeString(qsCode);// 券商代码
					String x1868 = Functions.safeString(document.code);//协议代码
					String x1800 = Functions.safeString(callArg);
					TradeResult result = TradeSession.create("12384")
							.put("1090", x1090)
							.put("1115", x1115)
							.put("1868", x1868)
							.put("1800", x1800);
					Packet2 p = new Packet2(result.getData());
					signRequest = new TradeRequest2(new Packet2[] { p });
					registRequestListener(signRequest);
					sendRequest(signRequest, true);
				}
			}
			else if(document != null && document.kind.equals("1")){
				//文档链接
				contentScroll.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				String Targert = document.target;
				if(TextUtils.isEmpty(Targert) && AppConfig.getFlag() == 8659&& markId == 12376){
					String content = shSzType == 0 ? "无相关协议，不能正常开通沪港通权限。" : "无相关协议，不能正常开通深港通权限。";
					showMessage(content, true);
			    }
				else{
					webView.loadUrl(Targert);
				}
			}
		}
		if(!needSign){
			agreeCheckBox.setVisibility(View.GONE);
		}
		header.setup(this, this);
	}

	void buildConfirmRequestInline()
	{
		String x1090 = Functions.safeString(fundCode);
		String x1115 =Functions.safeString(qsCode);
		String x1800 = Functions.safeString(callArg);
		TradeResult result = TradeSession.create("12386")
				.put("1090", x1090)// 基金代码
				.put("1115", x1115)// 券商代码
				.put("1026", "0")
				.put("1800", x1800)
				.put("1396", sequence);
		Packet2 p = new Packet2(result.getData());
		confirmRequest = new TradeRequest2(new Packet2[] { p });
		registRequestListener(confirmRequest);
		sendRequest(confirmRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 p = ((TradeResponse2) response).packet;
		if (Packet2.checkConnected(p, FundsSingleCommitmentDetail.this)) {
			if(requestHandle == primaryRequest||requestHandle == signRequest)
			{
				TradeResult result = TradeResult.parse(p.payload);
				if (!result.isSuccess()) {
					promptTrade(result.getString("21009"));
				} else {
					String xy_result = result.getString(0, "1208");
					contentView.setText(xy_result);
				}
			}
			else if (requestHandle == confirmRequest) {
				TradeResult result = TradeResult.parse(p.payload);
				if (!result.isSuccess()) {
						promptTrade(result.getString("21009"));
				} else {
				    String xy_result = result.getString(0, "1208");
					String warn = result.getString(0, "1947");//确认信息提示
					if (warn == null || TextUtils.isEmpty(warn.trim())) {
						if(xy_result != null){
							if (!TextUtils.isEmpty(xy_result.trim()))
							{
								showMessage(xy_result, true);
							}
							else{
								showMessage("电子产品开通成功!", true);
							}
							
						}
						else{
							showMessage("电子产品开通成功!", true);
						}
						return;
					}
					BaseDialog dialog = new BaseDialog();
					dialog.content = warn;
					dialog.setConfirmButton(this.getString(R.string.confirm), new BaseDialog.DialogListener()
							{
								@Override
								public void onListener()
								{
									sequence = sequence + 1;
									buildConfirmRequestInline();
								}
							});
					dialog.setCancelButton(this.getString(R.string.cancel), new BaseDialog.DialogListener(){

						@Override
						public void onListener()
						{
							sequence = 1;
						}});
					dialog.dismissListener = new BaseDialog.DialogListener(){

						@Override
						public void onListener()
						{
							sequence = 1;
						}};
					dialog.showIfAttached(this);
				}
			}
			else if(requestHandle == openRequest)
			{
				TradeResult result = TradeResult.parse(p.payload);
				if (!result.isSuccess()) {
					promptTrade(result.getString("21009"));
				} else {
				    String xy_result = result.getString(0, "1208");//提示开通成功
					BaseDialog upconfirm = new BaseDialog();
					upconfirm.setTitle(this.getResources().getString(R.string.warn));
					upconfirm.content = xy_result;
					upconfirm.setCancelable(false);
					upconfirm.setConfirmButton(this.getResources().getString(R.string.confirm), new BaseDialog.DialogListener(){
						@Override
						public void onListener()
						{
							if(electric){
								setResult(2);
							}
							else{
								setResult(3);
							}
							finish();
						}});
					upconfirm.showIfAttached(this);
				}
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle)
	{
		super.handleTimeout(requestHandle);
	}
	@Override
	public void onBackPressed()
	{
		FundEntrust.returnFlag = 1;
		finish();
		
	}
	@Override
	public void setHeader(DzhHeader header)
	{
		this.header = header;
		
	}
	@Override
	public boolean onHeaderClick(View v)
	{
		if ((Integer) v.getTag() == 0 ) {
			FundEntrust.returnFlag = 1;
			finish();
		}
		return false;
	}
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config)
	{
		config.flags = 40;
		config.title = "协议";
		config.clickListener = this;
		
	}
}
