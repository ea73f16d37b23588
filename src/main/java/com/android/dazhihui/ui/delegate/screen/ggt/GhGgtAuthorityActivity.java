/*
 * Lets a user view, open and cancel the Shanghai or Shenzhen Hong Kong Stock Connect permission on
 * each shareholder account of the market chosen by the type extra. Each resume sends the account
 * request. Its reply builds the account list and sends a condition query, whose reply draws pass
 * or fail rows taken from the shared tip configuration. An open click checks those conditions,
 * then asks for the electronic signature sheet, runs the appropriateness flow, or opens the
 * agreement screen built from resultTable. Every reply arrives in handleResponse and is matched by
 * comparing the handle with the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SanbanDataManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GhGgtAuthorityActivity extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener,
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	int accountType;// 账户类型 0为沪港通，1为深港通
	/**
	 * Set to false when a condition reply carries flag "8" with status "0", and nothing in this
	 * class sets it back to true. While it is false, an open click asks for the signature sheet
	 * instead of the agreement.
	 */
	private boolean isAppropriate = true;

	private DzhHeader header;// 标题
	private LinearLayout contentLayout;// 内容布局
	private LinearLayout tipsLayout;// 提示布局
	private LinearLayout conditionLayout; // 开通条件布局
	private LinearLayout tipContentLayout;
	private LinearLayout accountLayout;

	/**
	 * Stays null until a condition reply is parsed. While it is null, the open click skips the
	 * per-condition checks.
	 */
	private List<TipJson.Content> contentList;// 条件状态json
	private String ret5816Data;
	private TradeRequest2 authRequest;// 判断用户权限
	/**
	 * Rebuilt on every condition reply, with one entry per configured condition in configuration
	 * order. The open click reads it again.
	 */
	private ArrayList<TipItem> tipItems = new ArrayList<TipItem>();
	/**
	 * Accounts on screen, main accounts before secondary ones. Rebuilt on each account reply that
	 * reaches the list step.
	 */
	private ArrayList<AccountItem> accountItems = new ArrayList<AccountItem>();
	/**
	 * These arrays run in parallel and are indexed like the list passed to showAccounts. Each call
	 * that draws rows replaces them.
	 */
	private CheckBox[] checkBoxes;
	private TextView[] marketViews;
	private TextView[] accountViews;
	private TextView[] tipViews;
	private Button[] openButtons;

	/**
	 * Sent only after an account reply yields at least one account.
	 */
	private TradeRequest2 queryRequest;
	/**
	 * Row kept from the last non-signature account reply that had exactly one row. It supplies the
	 * agreement data and the values that the cancel request echoes back.
	 */
	private Hashtable<String, String> resultTable = null;
	/**
	 * Protocol text handed over by the appropriateness flow in onSuccess. It goes into the
	 * agreement bundle only when non-empty.
	 */
	private String protocolString;
	/**
	 * Account whose open button was clicked last. It is passed to the agreement screen.
	 */
	private String selectedAccount;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.cd_ggt_authority_activity);
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		contentLayout = (LinearLayout) findViewById(R.id.llContent);
		accountLayout = (LinearLayout) findViewById(R.id.llAccount);
		tipsLayout = (LinearLayout) findViewById(R.id.llTips);
		tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
		conditionLayout = (LinearLayout) this.findViewById(R.id.ll_Condition);
		// The content stays invisible until showAccounts has at least one account to draw.
		contentLayout.setVisibility(View.INVISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, accountType keeps its default of 0.
			accountType = bundle.getInt("type");
		}
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
	}

	/**
	 * Static launcher whose type becomes accountType. Callers pass 0 or 1, because requestAccounts
	 * sends an empty type for any other value.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent(context, GhGgtAuthorityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

	/**
	 * Cancel request. Its reply shows the returned text and then reloads the accounts.
	 */
	private TradeRequest2 commitRequest = null;

	/**
	 * 请求已开通和未开通的账号
	 */
	private void requestAccounts(boolean isFirst) {
		// With isFirst the type sent is "0" for either market. Otherwise it is "4" for accountType
		// 0 and "9" for accountType 1.
		String type = "";
		if (isFirst) {
			type = "0";
		} else if (accountType == 0) {
			type = "4";
		} else if (accountType == 1) {
			type = "9";
		}
		TradeResult tr = TradeSession.createRequest("12376").putString("1026", type);
		Packet2[] tps = new Packet2[] { new Packet2(tr.build()) };
		authRequest = new TradeRequest2(tps);
		registRequestListener(authRequest);
		// isFirst is kept in the request's extra field.
		authRequest.extra = isFirst;
		sendRequest(authRequest, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The test screen and both agreement screens are started with request code 0, so only the
		// result code is checked. Result 2 restarts the appropriateness flow from a clean state,
		// with the same market-specific arguments as the open click.
		if (resultCode == 2) {
			if (!AppConfig.isNewAppropriateness()) {
				return;
			}

			// 清除数据
			AppropriatenessManager.getAltInstance().reset();

			if (accountType == 0) {
				AppropriatenessManager.getAltInstance().begin(GhGgtAuthorityActivity.this, GhGgtAuthorityActivity.this,
						null, null, null, "23", "14", "3");
			} else {
				// 开启新流程
				AppropriatenessManager.getAltInstance().begin(GhGgtAuthorityActivity.this, GhGgtAuthorityActivity.this,
						null, null, null, "23", "15", "0");
			}
		}
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		TradeResponse2 tr2 = (TradeResponse2) response;
		Packet2 packet = tr2.packet;
		if (Packet2.checkConnected(packet, this)) {
			TradeResult tradeResult = TradeResult.parse(packet.payload);
			// A failed result shows its 21009 text and stops before any branch, so none of the
			// branches below sees a failure.
			if (!tradeResult.isSuccess()) {
				showShortToast(tradeResult.getValue("21009"));
				return;
			}
			if (requestHandle == queryRequest) {
				// Field 6202 of the first row holds rows of flag id, status and an optional detail
				// text.
				ret5816Data = tradeResult.getString(0, "6202");
				ret5816Data = Functions.nonNull(ret5816Data);
				if (!TextUtils.isEmpty(ret5816Data)){
					final String[][] flag_status = TradeSession.splitRows(ret5816Data);
					TipJson tip = SanbanDataManager.getInstance().tipJson;
					try {
						tipItems.clear();

						// The conditions come from the shared tip configuration, and the reply
						// only supplies their statuses. A null list ends handling with nothing
						// redrawn.
						contentList = tip.getData().getGgtkf();
						if (contentList == null)
							return;
						for (int i = 0; i < contentList.size(); i++) {
							TipItem tipItem = new TipItem();
							tipItem.info = contentList.get(i).getInfo();
							Boolean isEquals = false;
							// The inner loop does not stop at a match, so when a flag id appears
							// twice the last row wins. For example, rows 3,0 and 3,1 leave status
							// "1".
							for (int j = 0; j < flag_status.length; j++) {
								if (flag_status[j][0].equals(contentList.get(i).getFlag_id())) {
									tipItem.status = flag_status[j][1];
									tipItem.flagId = flag_status[j][0];
									if(flag_status[j].length >= 3)
										tipItem.extra = flag_status[j][2];
									else
										tipItem.extra = "";
									isEquals = true;
								}
								// Flag 8 is checked on every pass over the rows, so it is only
								// seen when the configured list is non-empty. A status of "0"
								// clears the isAppropriate field.
								if (flag_status[j][0].equals("8")) {
									if (flag_status[j][1].equals("0")) {
										isAppropriate = false;
									}
								}
							}
							// A configured condition missing from the reply counts as not met, and
							// its extra stays null.
							if (!isEquals) {
								tipItem.status = "0";
								tipItem.flagId = contentList.get(i).getFlag_id();
							}
							// Only an unmet condition 3 gets a retest button.
							if (contentList.get(i).getFlag_id().equals("3") && tipItem.status.equals("0")) {
								tipItem.showTestButton = true;
							} else {
								tipItem.showTestButton = false;
							}
							tipItems.add(tipItem);
						}
						ArrayList<TipItem> condition = tipItems;
						tipContentLayout.removeAllViews();
						final ImageView[] imageViews = new ImageView[condition.size()];
						final ImageView[] imageViews2 = new ImageView[condition.size()];

						final TipItem[] _condition = new TipItem[condition.size()];
						final TextView[] _tipInfos = new TextView[condition.size()];
						final Button[] _testButton = new Button[condition.size()];

						for (int i = 0; i < condition.size(); i++) {
							_condition[i] = condition.get(i);
							final TipItem item = _condition[i];
							View view = getLayoutInflater().inflate(R.layout.ggt_authority_tip_item, null);
							_tipInfos[i] = ((TextView) view.findViewById(R.id.tv_tips));
							_tipInfos[i].setText(_condition[i].info);
							_testButton[i] = (Button) view.findViewById(R.id.btn_test);
							if(_condition[i].showTestButton){
								_testButton[i].setVisibility(View.VISIBLE);
								// The retest passes category 3 for accountType 0 and 4 otherwise.
								// Its result comes back through onActivityResult, and the
								// following onResume reloads the accounts.
								_testButton[i].setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// 开始测评
										Bundle bundle = new Bundle();
										if (accountType == 0) {
											bundle.putInt("category", 3);
										} else {
											bundle.putInt("category", 4);
										}
										bundle.putBoolean("isnewggtopen", true);
										Intent intent1 = new Intent();
										intent1.setClass(GhGgtAuthorityActivity.this, ApproriatenessTest.class);
										intent1.putExtras(bundle);
										startActivityForResult(intent1, 0);
									}
								});	
							}else{
								_testButton[i].setVisibility(View.GONE);
							}

							imageViews[i] = ((ImageView) view.findViewById(R.id.img));
							imageViews2[i] = ((ImageView) view.findViewById(R.id.img_detail));

							// Status "0" shows the fail icon together with the detail icon. A met
							// condition hides the detail icon, except condition 3, which keeps it
							// as inflated.
							if ("0".equals(_condition[i].status)) {
								imageViews[i].setImageResource(R.drawable.disfit);
								imageViews2[i].setVisibility(View.VISIBLE);
							} else {
								imageViews[i].setImageResource(R.drawable.fit);
								if (!_condition[i].flagId.equals("3")) {
									imageViews2[i].setVisibility(View.GONE);
								}
							}

							// The dialog shows the row's detail text from the reply.
							imageViews2[i].setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									promptTrade("系统提示", item.extra, "确定", null, null);
								}
							});

							// Every row is inflated and wired. It is added to the layout only when
							// the static RiskEvaluationNew.accountType is 0 or the row is
							// condition 3.
							if (RiskEvaluationNew.accountType == 0 || _condition[i].flagId.equals("3")) {
								tipContentLayout.addView(view);
							}
						}

						conditionLayout.setVisibility(View.VISIBLE);
						tipsLayout.setVisibility(View.VISIBLE);
						tipContentLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
				}
			}else if (requestHandle == authRequest) {
				// Account reply. The request's Boolean tag chooses between the signature sheet and
				// the account list. A reply with no rows is ignored.
				boolean isCommitmentSheet = false;
				Hashtable<String, String> commitmentTable = null;
				Hashtable[] ver = tradeResult.rows;
				if (tradeResult.getRowCount() > 0) {
					isCommitmentSheet = (Boolean) requestHandle.getTag();
					// The row is kept only when exactly one row came back. Otherwise resultTable
					// keeps its earlier value and commitmentTable stays null.
					if (ver != null && ver.length == 1) {
						if (isCommitmentSheet) {
							// 承诺书
							commitmentTable = ver[0];
						}
						else
							resultTable = ver[0];
					}
					if (isCommitmentSheet) {
						openCommitmentDetail(commitmentTable, true);
					}
					else {
						String ret1326Data = tradeResult.getString(0, "1326");// 股东代码
						// 同时获取主副账户类型信息
						if (!TextUtils.isEmpty(ret1326Data)) {
							// Field 1326 holds rows of market code, account and open status. Rows
							// with fewer than three columns are skipped.
							final String[][] openedAccountAry = TradeSession.splitRows(ret1326Data);
							ArrayList<AccountItem> openedAccounts = new ArrayList<AccountItem>();
							ArrayList<AccountItem> unopenedAccounts = new ArrayList<AccountItem>();
							// For accountType 0, market "3" rows go to openedAccounts and "17"
							// rows go to unopenedAccounts relabelled as "3". The Shenzhen branch
							// does the same with "2" and "21". Rows from other markets are
							// dropped.
							if (accountType == 0) {
								for (int i = 0; i < openedAccountAry.length; i++) {
									if (openedAccountAry[i].length < 3) {
										continue;
									}
									if (openedAccountAry[i][0].equals("3")) {
										AccountItem model = new AccountItem();
										model.type = openedAccountAry[i][0];
										model.account = openedAccountAry[i][1];
										model.isMainAccount = TradeSession.isMainAccount(openedAccountAry[i][1], "3");
										model.openStatus = openedAccountAry[i][2]; // 0：未开通，1：已开通
										openedAccounts.add(model);
									} else if (openedAccountAry[i][0].equals("17")) {
										AccountItem model = new AccountItem();
										model.type = "3";
										model.account = openedAccountAry[i][1];
										model.isMainAccount = TradeSession.isMainAccount(openedAccountAry[i][1], "3");
										model.openStatus = openedAccountAry[i][2]; // 0：未开通，1：已开通
										unopenedAccounts.add(model);
									}
								}
							}
							else {
								for (int i = 0; i < openedAccountAry.length; i++) {
									if (openedAccountAry[i].length < 3) {
										continue;
									}
									if (openedAccountAry[i][0].equals("2")) {
										AccountItem model = new AccountItem();
										model.type = openedAccountAry[i][0];
										model.account = openedAccountAry[i][1];
										model.isMainAccount = TradeSession.isMainAccount(openedAccountAry[i][1], "2");
										model.openStatus = openedAccountAry[i][2]; // 0：未开通，1：已开通
										openedAccounts.add(model);
									} else if (openedAccountAry[i][0].equals("21")) {
										AccountItem model = new AccountItem();
										model.type = "2";
										model.account = openedAccountAry[i][1];
										model.isMainAccount = TradeSession.isMainAccount(openedAccountAry[i][1], "2");
										model.openStatus = openedAccountAry[i][2]; // 0：未开通，1：已开通
										unopenedAccounts.add(model);
									}
								}
							}

							accountItems.clear();
							// When TradeSession.accountList is null nothing more happens: no list
							// is drawn and no condition query is sent.
							if (TradeSession.accountList != null) {
								// Rows are merged by account number: a row from the first group is
								// appended only if no row in the second group has the same
								// account. For example, 3,A1,1 plus 17,A1,0 plus 3,A2,1 gives A1
								// with status 0, then A2 with status 1.
								for (AccountItem model : openedAccounts) {
									boolean isInArray = false;
									for (AccountItem item : unopenedAccounts) {
										if (model.account.equals(item.account)) {
											isInArray = true;
										}
									}
									if (!isInArray) {
										unopenedAccounts.add(model);
									}
								}
								if (unopenedAccounts.size() > 0) {
									// The condition query goes out before the list is drawn, and
									// its reply fills the condition area later.
									TradeResult result = TradeSession.createRequest("12876").putInt("6738", accountType)
											.putString("2315", "3");
									Packet2[] tps = new Packet2[] { new Packet2(result.build()) };
									queryRequest = new TradeRequest2(tps);
									registRequestListener(queryRequest);
									sendRequest(queryRequest);
								} else {
									showMessage("无可开通的账号", true);
									return;
								}

								// Two passes put main accounts first while keeping the merged
								// order inside each group.
								for (AccountItem model : unopenedAccounts) {
									if (model.isMainAccount) {
										accountItems.add(model);
									}
								}
								for (AccountItem model : unopenedAccounts) {
									if (!model.isMainAccount) {
										accountItems.add(model);
									}
								}
								showAccounts(accountItems);
							}
						}else{
							showMessage("无可开通的账号", true);
						}
					}
				}
			}else if (requestHandle == commitRequest) {
				if (tradeResult.isSuccess()) {
					// The returned 1208 text is shown. Confirming it reloads the accounts so the
					// changed status appears.
					String protocol_data = tradeResult.getString(0, "1208");
					String protocol = Functions.nonNull(protocol_data);
					promptTrade(null, protocol, "确定", null, new BaseDialog.DialogListener() {

						@Override
						public void onListener() {
							requestAccounts(false);
						}
					});
				} else {
					promptTrade(tradeResult.getValue("21009"));
					return;
				}
			}
		}
	}

	/**
	 * 显示股东账号和状态
	 */
	private void showAccounts(ArrayList<AccountItem> accounts) {
		// Every call rebuilds the rows from scratch. An empty list hides the whole content area
		// and leaves the view arrays from the previous call in place.
		accountLayout.removeAllViews();
		if (accounts.isEmpty()) {
			this.contentLayout.setVisibility(View.INVISIBLE);
			return;
		}
		checkBoxes = new CheckBox[accounts.size()];
		marketViews = new TextView[accounts.size()];
		accountViews = new TextView[accounts.size()];
		tipViews = new TextView[accounts.size()];
		openButtons = new Button[accounts.size()];
		for (int i = 0; i < accounts.size(); i++) {
			final AccountItem item = accounts.get(i);
			View view = getLayoutInflater().inflate(R.layout.cd_ggt_authority_account_item, null);
			checkBoxes[i] = (CheckBox) view.findViewById(R.id.cb);
			marketViews[i] = (TextView) view.findViewById(R.id.tvMarket);
			if (item.isMainAccount) {
				marketViews[i].setText(TradeSession.getMarketName(accounts.get(i).type) + "（主）");
			} else {
				marketViews[i].setText(TradeSession.getMarketName(accounts.get(i).type) + "（副）");
			}
			accountViews[i] = (TextView) view.findViewById(R.id.tvAccount);
			accountViews[i].setText(item.account);
			openButtons[i] = (Button) view.findViewById(R.id.btnOpen);
			tipViews[i] = (TextView) view.findViewById(R.id.tvTip);
			// Any status other than "0" is shown as opened. It gets a cancel button, or no button
			// when AppConfig.getFlag() is 8664.
			if ("0".equals(item.openStatus)) { // 0为未开通 1为已开通
				tipViews[i].setText("未开通");
				tipViews[i].setTextColor(0xff4a84fa);
				openButtons[i].setBackgroundResource(R.drawable.wt_button);
				openButtons[i].setText("开通");
			} else {
				tipViews[i].setText("已开通");
				tipViews[i].setTextColor(0xffff9567);
				if (AppConfig.getFlag() == 8664) {
					openButtons[i].setVisibility(View.GONE);
				} else {
					openButtons[i].setBackgroundResource(R.drawable.wt_cancel_button);
					openButtons[i].setText("注销");
				}
			}
			openButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ("0".equals(item.openStatus)) {// 未开通

						// This local check is separate from the isAppropriate field. With
						// conditions loaded, both lists must be non-empty, or the click is blocked
						// silently. Tips are then scanned in order until the first unmet flag
						// among 1 and 13 (only when RiskEvaluationNew.accountType is 0), 3 and 2,
						// which shows its message. With no conditions loaded the check passes.
						boolean isAppropriate = true;
						if (contentList != null) {
							if (accountItems.size() > 0 && tipItems.size() > 0) {
								for (TipItem tip : tipItems) {
									if (tip.flagId.equals("1") && tip.status.equals("0")
											&& RiskEvaluationNew.accountType == 0) {
										promptTrade("您的资产不达标，无法开通!");
										isAppropriate = false;
										break;
									} else if (tip.flagId.equals("13") && tip.status.equals("0")
											&& RiskEvaluationNew.accountType == 0) {
										promptTrade("您存在不良诚信记录，无法开通此业务!");
										isAppropriate = false;
										break;
									} else if (tip.flagId.equals("3") && tip.status.equals("0")) {
										promptTrade("您港股通测评分数不达标，请重新测评！");
										isAppropriate = false;
										break;
									} else if (tip.flagId.equals("2") && tip.status.equals("0")) {
										promptTrade("风险等级不达标，请重新测评！");
										isAppropriate = false;
										break;
									}
								}
							} else {
								isAppropriate = false;
							}
						}

						if (!isAppropriate) {
							return;
						}

						selectedAccount = item.account;
						// When a condition reply has cleared the field flag, the click asks for
						// the signature sheet (isFirst true) and stops here.
						if (!GhGgtAuthorityActivity.this.isAppropriate) {
							requestAccounts(true);
							return;
						} else {
							// Flag 8664 and the old flow open the agreement straight from
							// resultTable. The new flow runs the appropriateness check first and
							// reaches the agreement through onSuccess.
							if (AppConfig.getFlag() == 8664) {
								openCommitmentDetail(resultTable, false);
							} else if (AppConfig.isNewAppropriateness()) {
								// 清除数据
								AppropriatenessManager.getAltInstance().reset();

								if (accountType == 0) {
									AppropriatenessManager.getAltInstance().begin(GhGgtAuthorityActivity.this, GhGgtAuthorityActivity.this,
											null, null, null, "23", "14", "3");
								} else {
									// 开启新流程
									AppropriatenessManager.getAltInstance().begin(GhGgtAuthorityActivity.this, GhGgtAuthorityActivity.this,
											null, null, null, "23", "15", "0");
								}
							} else {
								openCommitmentDetail(resultTable, false);
							}
						}
					} else { // 注销
						String message;
						if (accountType == 0) {
							message = "是否注销沪港通权限";
						} else {
							message = "是否注销深港通权限";
						}
						promptTrade("提示", message, "是", "否", new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								// The cancel request echoes fields 1864 and 1800 from resultTable
								// together with the row's market and account.
								final String date = Functions.nonNull(resultTable.get("1864"));
								final String code = Functions.nonNull(resultTable.get("1800"));

								TradeResult tr = TradeSession.createRequest("12380").putInt("1026", 1).putString("1864", date)
										.putString("1021", item.type).putString("1019", item.account)
										.putString("1800", code);
								Packet2[] tps = new Packet2[] { new Packet2(tr.build()) };
								commitRequest = new TradeRequest2(tps);
								registRequestListener(commitRequest);
								sendRequest(commitRequest, true);
							}
						}, null, null);
					}
				}
			});
			// The first row hides its divider.
			if (i == 0) {
				view.findViewById(R.id.vLine).setVisibility(View.GONE);
			}
			accountLayout.addView(view);
		}
		this.contentLayout.setVisibility(View.VISIBLE);
	}

	private void openCommitmentDetail(Hashtable<String, String> ret12375Data, boolean isElectric) {
		// Every field is read from the passed row through Functions.nonNull, so the row itself
		// must not be null. Key 1867 becomes the document, 1800 the call argument, 1864 the
		// protocol, 1865 the prompt and 1021 the account type.
		String curDate = Functions.nonNull(ret12375Data.get("1021"));
		String curCode = Functions.nonNull(ret12375Data.get("1864"));
		String warnInfo = Functions.nonNull(ret12375Data.get("1865"));
		String signFrequency = Functions.nonNull(ret12375Data.get("1866"));
		String htmlContent = Functions.nonNull(ret12375Data.get("1867"));
		String ret6186data = Functions.nonNull(ret12375Data.get("1800"));

		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", 12376);
		bundle.putString("id_document", htmlContent);
		bundle.putString("id_callARG", ret6186data);
		bundle.putString("id_protocol", curCode);
		bundle.putString("id_prompttext", warnInfo);
		FundCommitmentData fundCommitmentData = new FundCommitmentData();
		fundCommitmentData.setGeneralInfo(htmlContent);
		fundCommitmentData.setCallArg(ret6186data);
		fundCommitmentData.setTips(warnInfo);
		bundle.putInt("sh_sz_type", accountType);
		// The signature sheet gets its own title and flag. The agreement title follows accountType
		// and carries protocolString only when it is non-empty.
		if (isElectric) {
			bundle.putString("title", "电子签名约定书");
			bundle.putBoolean("iselectric", true);
		} else {
			if (!TextUtils.isEmpty(protocolString))
				bundle.putString("str6225", protocolString);
			if (accountType == 1) {
				bundle.putString("title", "深港通协议签署");
			} else {
				bundle.putString("title", "沪港通协议签署");
			}
		}
		bundle.putString("id_accounttype", curDate);
		bundle.putString("id_account", selectedAccount);
		// A sign frequency above 1 opens the multi-part screen with type 1. A value of 1 or less
		// opens the single screen.
		if (Functions.toInt(signFrequency) > 1) {
			bundle.putSerializable("data", fundCommitmentData);
			bundle.putInt("type", 1);
			Intent multiActivity = new Intent(this, FundsCommitmentDetail.class);
			multiActivity.putExtras(bundle);
			startActivityForResult(multiActivity, 0);
		} else {
			bundle.putSerializable("data", fundCommitmentData);
			Intent singleActivity = new Intent(this, FundsSingleCommitmentDetail.class);
			singleActivity.putExtras(bundle);
			startActivityForResult(singleActivity, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after init and each return from the test
		// or agreement screens, so the list is reloaded each time.
		requestAccounts(false);
		// If the appropriateness flow is bound to this activity and waiting for a launched screen
		// to return, it continues now.
		if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getAltInstance().isBoundTo(this)
				&& AppropriatenessManager.getAltInstance().waitingForReturn) {
			AppropriatenessManager.getAltInstance().proceed();
		}
	}

	@Override
	public void showMessage(String sMessage) {
		// Null messages are dropped.
		if (sMessage != null) {
			promptTrade(sMessage);
		}
	}

	@Override
	public void onFailure() {
		// The appropriateness flow calls this. Only a prompt is shown, and no agreement opens.
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onSuccess(String protocol) {
		// The protocol is stored before opening so that openCommitmentDetail can add it to the
		// bundle.
		protocolString = protocol;
		openCommitmentDetail(resultTable, false);
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = 40;
		headerConfig.title = accountType == 0 ? "沪港通权限" : "深港通权限";
		headerConfig.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onHeaderClick(View v) {
		// The header tags its buttons. Tag 0 closes the screen, and every other tag is ignored.
		int godId = (Integer) v.getTag(); // 关闭
		switch (godId) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	/**
	 * One row of the condition area: the configured text plus the status, flag id and detail text
	 * from the condition reply. showTestButton is set only for an unmet condition 3.
	 */
	static final class TipItem {
		String info;
		String status; // "是否达标状态(0:未达标；1:达标)"
		String flagId;
		String extra;
		boolean showTestButton;
	}

	/**
	 * One account row. type holds the normalized market code, so rows that arrived as market 17 or
	 * 21 carry 3 or 2.
	 */
	static final class AccountItem {
		String type; // 市场代码
		String account; // 股东代码
		boolean isMainAccount; // 是否为主账号
		String openStatus;// 开通状态 1 已开通 0 未开通

	}
}
