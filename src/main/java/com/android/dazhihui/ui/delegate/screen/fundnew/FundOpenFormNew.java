/*
 * Shows a fund account opening form, fills it from the server and sends the open request. On init
 * it reads the company id, name and open type from the intent extras. It may send an 11924 query
 * whose reply replaces the id, and it sends a 12052 query whose first row fills the detail fields
 * and is kept in accountDefaults. Submitting checks the email, then calls submitOpen directly or
 * first runs the appropriateness check, whose onSuccess callback calls submitOpen. handleResponse
 * matches each reply to its stored request handle, and the requesting flag blocks a second submit
 * until the open request gets a reply, a network exception or a timeout.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSharedState;
import com.android.dazhihui.ui.delegate.screen.trade.MyDailyEarning;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class FundOpenFormNew extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener,DzhHeader.HeaderClickListener,DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	/**
	 * Holds every field from the first row of the 12052 reply; submitOpen adds it to the 11918
	 * request before the form's own fields.
	 */
	private TradeResult accountDefaults;
	private EditText fundNameEdit, accountNoEdit, idNoEdit, phoneEdit, postalCodeEdit, addressEdit, emailEdit;
	private RadioGroup typeGroup;
	private RadioButton newRadio, addRadio;
	private Button submitButton;
	/**
	 * 开户类型：0-新开户，1-增开
	 */
	private int openType;

	private TradeRequest2 cidRequest;
	private TradeRequest2 openRequest, defaultsRequest;
	private LinearLayout accountLayout;
	/**
	 * accountId starts from the "cid" extra and can be replaced by the 11924 reply; submitOpen
	 * sends it as 1115 and the appropriateness check receives it.
	 */
	private String accountId = null, accountName = null, accountType = null;
	String[] columnNames = new String[] { "名称" };
	String[] fieldKeys = new String[] { "1089" };
	private ImageView gotoImage;
	private boolean isOtc;//是否是场外基金
	private boolean isXcPt;//是否是小超平台
	private boolean isSetPlan;//是否是设定基金
	/**
	 * Read from the "str6225" extra, defaulting to an empty string; it is sent on a direct submit
	 * and forwarded when returning to FundOpenMain.
	 */
	private String code6225;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		accountId = extras.getString("cid");
		accountName = extras.getString("cname");
		accountType = extras.getString("ctype");
		isOtc = extras.getBoolean("otc", false);
		isXcPt = extras.getBoolean("isXcPt",false);
		isSetPlan = extras.getBoolean("setPlan", false);
		code6225 = extras.getString("str6225", "");
		// 如果是从其他模块跳过来接受cid
		if (isXcPt) {
			// The 11924 query is sent only with a logged-in session; its reply may change
			// accountId after the form is already shown.
			if (TradeSession.isLoggedIn()) {
				TradeResult result = TradeSession
						.newRequest("11924")
						.put("1011", "");
				Packet2[] packets = new Packet2[] { new Packet2(
						result.toBytes()) };
				cidRequest = new TradeRequest2(packets);
				registRequestListener(cidRequest);
				sendRequest(cidRequest, true);
			}
		}

		setContentView(R.layout.trade_fundopenform_new);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		accountLayout = (LinearLayout) findViewById(R.id.ll_fund_account);
		fundNameEdit = (EditText) findViewById(R.id.ff_tx1);
		accountNoEdit = (EditText) findViewById(R.id.ff_tx3);
		idNoEdit = (EditText) findViewById(R.id.ff_tx4);
		phoneEdit = (EditText) findViewById(R.id.ff_tx5);
		postalCodeEdit = (EditText) findViewById(R.id.ff_tx6);
		addressEdit = (EditText) findViewById(R.id.ff_tx7);
		emailEdit = (EditText) findViewById(R.id.ff_tx8);
		emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
				// Returning false keeps the default editor action handling after the keyboard is
				// hidden.
				return false;
			}
		});
		typeGroup = (RadioGroup) findViewById(R.id.rg_open_type);
		newRadio = (RadioButton) findViewById(R.id.new_radio);
		addRadio = (RadioButton) findViewById(R.id.add_radio);
		typeGroup.setOnCheckedChangeListener(checkListener);
		// Checked after the listener is registered, so a change of selection here runs
		// checkListener and sets openType and the account number field state.
		typeGroup.check(R.id.new_radio);
		if (accountName != null) {
			fundNameEdit.setText(accountName);
			// A name supplied by the caller is shown read-only and drawn in opaque black.
			fundNameEdit.setFocusable(false);
			fundNameEdit.setTextColor(0xff000000);
		}
		if (accountType != null) {
			// ctype "0" selects a new account; any other non-null value selects an additional
			// account, and either change runs checkListener.
			if (accountType.equals("0")) {
				newRadio.setChecked(true);
			} else {
				addRadio.setChecked(true);
			}
		}
		if (AppConfig.getFlag() == 8686) {
			addRadio.setVisibility(View.GONE);
		}

		submitButton = (Button) findViewById(R.id.ff_btn);
		submitButton.setFocusable(true);
		submitButton.requestFocus();
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed before the check; an empty email passes, otherwise
				// TradeSession.isEmail must accept it.
				String em = emailEdit.getText().toString().replaceAll(" ", "");
				if (TextUtils.isEmpty(em) || TradeSession.isEmail(em)) {
					// The direct submit is used unless the flag is one of the three listed values
					// and new appropriateness is on; then AppropriatenessManager runs first and
					// reports through showMessage, onFailure or onSuccess.
					if (!(AppConfig.getFlag() == 8627|| AppConfig.getFlag() == 8628||AppConfig.getFlag() == 8635) || !AppConfig.isNewAppropriateness()) {
						submitOpen(code6225);
					} else {
						AppropriatenessManager
								.getInstance()
								.begin(FundOpenFormNew.this,
										FundOpenFormNew.this, accountId, null, null, "25",
										openType == 1 ? "18":"17", "0");
					}
				} else {
					showShortToast("邮箱格式填写不正确");
				}
			}
		});
		// With flag 8627 the detail fields cannot take focus, so they hold only what the 12052
		// reply put into them.
		if (AppConfig.getFlag() == 8627) {
			idNoEdit.setFocusable(false);
			phoneEdit.setFocusable(false);
			postalCodeEdit.setFocusable(false);
			addressEdit.setFocusable(false);
			emailEdit.setFocusable(false);
		}
		gotoImage = (ImageView) findViewById(R.id.img_goto);
		gotoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(code6225)) {
					Bundle bundle = new Bundle();
					bundle.putString("str6225", code6225);
					// Reuses the intent this screen was started with, so its extras go to
					// FundOpenMain along with str6225, and this form then closes.
					intent.putExtras(bundle);
				}
				intent.setClass(FundOpenFormNew.this, FundOpenMain.class);
				startActivity(intent);
				finish();
			}
		});
		// The 12052 reply is handled in the defaultsRequest branch of handleResponse.
		if (TradeSession.isLoggedIn()) {
			TradeResult defaultsQuery = TradeSession.newRequest("12052");
			Packet2[] packet2s = new Packet2[] { new Packet2(defaultsQuery.toBytes()) };
			defaultsRequest = new TradeRequest2(packet2s);
			registRequestListener(defaultsRequest);
			sendRequest(defaultsRequest, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// proceed() runs only when the manager is bound to this activity and is waiting for it to
		// come back.
		if (AppConfig.isNewAppropriateness()
				&& AppropriatenessManager.getInstance().isBoundTo(this)
				&& AppropriatenessManager.getInstance().waitingForReturn) {
			AppropriatenessManager.getInstance().proceed();
		}
	}

	private void submitOpen(String tag6225) {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		// requesting stays true from the send until the open request gets a reply, a netException
		// or a timeout; a tap in that window only shows a toast.
		if (requesting) {
			Toast toast = Toast.makeText(FundOpenFormNew.this, "　　委托请求正在发送中，请稍后点击。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		TradeResult result = TradeSession.newRequest("11918");
		// Defaults are added first, and the put calls below then add the form values.
		if (accountDefaults != null) {
			result.putAll(accountDefaults);
		}
		result.put("1184", "");
		// For a new account (openType 0), 1114 is sent empty, so the "无须填写" placeholder text never
		// reaches the server.
		result.put("1115", accountId).put("1031", "")
				.put("1182", idNoEdit.getText().toString())
				.put("1185", phoneEdit.getText().toString())
				.put("1290", postalCodeEdit.getText().toString())
				.put("2002", addressEdit.getText().toString())
				.put("1025", emailEdit.getText().toString().replaceAll(" ", ""))
				.put("1293", String.valueOf(openType))
				.put("1114", openType == 1 ? accountNoEdit.getText().toString() : "");
		if (!TextUtils.isEmpty(tag6225)) {
			result.put("6225", tag6225);
		}
		// The first flag that is set, in the order otc, setPlan, XcPt, chooses 2315: "2" for otc
		// and "0" for the others; with no flag set the field is left out.
		if (isOtc) {
			result.put("2315", "2");
		} else if (isSetPlan) {
			result.put("2315", "0");
		} else if (isXcPt) {
			result.put("2315", "0");
		}
		Packet2[] packets = new Packet2[] { new Packet2(
				result.toBytes()) };
		openRequest = new TradeRequest2(packets);
		registRequestListener(openRequest);
		sendRequest(openRequest, true);
		requesting = true;
	}

	private boolean requesting = false;

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);

		TradeResponse2 tradeResponse = (TradeResponse2) response;
		Packet2 p = tradeResponse.packet;
		// A reply without a packet counts as a connection failure; only the open request reacts,
		// by clearing requesting so the user can submit again.
		if (p == null) {
			// 如果网络连接异常
			if (requestHandle == openRequest) {
				requesting = false;
				Toast toast = Toast.makeText(FundOpenFormNew.this, "　　网络连接异常，未收到开户请求的返回信息。",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return;
		}

		if (requestHandle == defaultsRequest) {
			TradeResult result = TradeResult.parse(p.payload);
			// Only the first row is used; each of its field names is copied into accountDefaults
			// and five of them fill the edit fields.
			if (result.isSuccess() && result.getRowCount() > 0) {
				accountDefaults = new TradeResult(null);
				String[] keys = result.getFieldNames();
				for (int i = 0; i < keys.length; i++) {
					accountDefaults.put(keys[i],
							result.getValue(0, keys[i]));
				}
				idNoEdit.setText(result.getValue(0, "1182"));
				phoneEdit.setText(result.getValue(0, "1185"));
				postalCodeEdit.setText(result.getValue(0, "1290"));
				addressEdit.setText(result.getValue(0, "2002"));
				emailEdit.setText(result.getValue(0, "1025"));
			}
		} else if (requestHandle == openRequest) {
			requesting = false;
			TradeResult result = TradeResult.parse(p.payload);
			if (result.isSuccess()) {
				result.getValue(0, "1042");
				final BaseDialog baseDialog = new BaseDialog();
				baseDialog.setTitle("提示");
				baseDialog.content = "您已开户成功！";
				baseDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						if (isOtc) {
							// The shared OTC flag makes the next OTC or set-plan order start over
							// (type "0") now that the account is open.
							OtcSharedState.sharedEnabled = true;
						}
						if (isSetPlan) {
							OtcSharedState.sharedEnabled = true;
						}
						// For XcPt, MyDailyEarning is also started with kaihu=success before this
						// form closes.
						if (isXcPt){
							Intent kaihuSuccessIntent = new Intent();
							Bundle kaihuBundle = new Bundle();
							kaihuBundle.putString("kaihu", "success");
							kaihuSuccessIntent.putExtras(kaihuBundle);
							kaihuSuccessIntent.setClass(FundOpenFormNew.this, MyDailyEarning.class);
							startActivity(kaihuSuccessIntent);
						}
						// RESULT_OK lets FundOpenMain reload its company list in onActivityResult.
						setResult(RESULT_OK);
						finish();
					}
				});
				// Not cancelable, so the form closes only through the confirm button.
				baseDialog.setCancelable(false);
				baseDialog.showIfAttached(FundOpenFormNew.this);
			} else {
				/**错误信息显示处理*/
				promptTrade(result.getValue("21009"));
			}
		}

		// Checked on its own, apart from the chain above; each row whose 1089 value equals "深市TA"
		// overwrites accountId, so the last such row wins.
		if (requestHandle == cidRequest) {
			TradeResult result = TradeResult.parse(p.payload);
			if (!result.isSuccess()) {
				Toast toast = Toast.makeText(FundOpenFormNew.this, result.getValue("21009") + "　　读取失败",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			int len = result.getRowCount();
			for (int j = 0; j < len; j++) {
				// 根据深市TA拿出cid字段
				if (result.getValue(j, "1089").equals("深市TA")) {
					accountId = result.getValue(j, "1115");
				}
			}
		}
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		super.netException(requestHandle, e);
		// requesting is cleared before the top-activity check, so a later submit still works if
		// this screen was in the background.
		if (requestHandle == openRequest) {
			requesting = false;
		}
		// Messages are shown only while this activity is on top.
		if(this!=AppContext.getInstance().getTopActivity()){
			return;
		}
		if (requestHandle == openRequest) {
			Toast toast = Toast.makeText(FundOpenFormNew.this, "　　网络异常，请检查网络。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// Other requests use the shared network error dialog, with 9 here and 1 for a timeout.
			showNetErrorDialog(9);
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		if (requestHandle == openRequest) {
			requesting = false;
		}
		if(this!=AppContext.getInstance().getTopActivity()){
			return;
		}
		if (requestHandle == openRequest) {
			Toast toast = Toast.makeText(FundOpenFormNew.this, "　　开户请求委托超时，请检查网络。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			showNetErrorDialog(1);
		}
	}

	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's current selection rather than checkedId.
			int radioButtonId = group.getCheckedRadioButtonId();
			if (radioButtonId == R.id.new_radio) {
				accountLayout.setVisibility(View.GONE);
				openType = 0;
				// New account: the number row is hidden, shows a placeholder and cannot be edited.
				accountNoEdit.setText("无须填写");
				accountNoEdit.setFocusable(false);
				accountNoEdit.setInputType(InputType.TYPE_NULL);
			} else if (radioButtonId == R.id.add_radio) {
				accountLayout.setVisibility(View.VISIBLE);
				openType = 1;
				// Additional account: the field is cleared, made editable and focused, and
				// submitOpen sends its text as 1114.
				accountNoEdit.setText("");
				accountNoEdit.setFocusable(true);
				accountNoEdit.setFocusableInTouchMode(true);
				accountNoEdit.requestFocus();
				accountNoEdit.setEnabled(true);
				accountNoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow(typeGroup.getWindowToken(), 0);
		}
	};

	@Override
	public boolean onHeaderClick(View item) {
		// The header item tag must be an Integer; tag 0 hides the keyboard and closes the screen,
		// and every path returns false.
		final int id = ((Integer)item.getTag()).intValue();
		if (id == 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null&&getCurrentFocus()!=null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			return false;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "基金开户";
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}

	/**显示信息接口**/
	@Override
	public void showMessage(String message) {
		if (null != message) {
			this.promptTrade(message);
		}
	}

	/**连接失败接口*/
	@Override
	public void onFailure() {
		this.promptTrade("网络或接口异常，适当性检查中断");
	}

	/**适当性检查通过后提交开户**/
	@Override
	public void onSuccess(String str6225) {
		// The code returned by the check replaces code6225 for this submit.
		this.submitOpen(str6225);
	}
}
