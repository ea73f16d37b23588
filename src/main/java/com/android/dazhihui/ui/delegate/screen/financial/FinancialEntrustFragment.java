package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.otc.OtcEntrust.OtcEntrustItem;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 理财委托
 */
public class FinancialEntrustFragment extends TradeTableBaseFragment implements AppropriatenessManager.AppropriatenessListener {
	// 理财委托
	EditText codeEditText;
	TextView productNameView;
	private TextView downLimitView;
	private TextView upLimitView;
	private EditText increasingMoneyEdit;
	TextView moneyLabel;
	private EditText availableMoneyEdit;
	EditText entrustMoneyEdit;
	private Button confirmButton;
	private Button clearButton;
	TradeRequest2 productQueryRequest;
	private TradeRequest2 openAccountRequest;
	private TradeRequest2 balanceRequest;
	private TradeRequest2 entrustRequest;
	private TradeRequest2 productDetailRequest;
	private TradeRequest2 purchaseRequest;
	TradeRequest2 riskCheckRequest;
	private LinearLayout bookLayout;
	String productCode;
	private String shareholderCode;
	int entrustType = 2;// 类型，默认为认购2；申购为1
	private int confirmCount = 1;// 提交次数
	String sessionKeyA;
	String sessionKeyB;
	String productFlag;
	boolean riskAcknowledged;
	private ArrayList<OtcEntrustItem> bookItems;
	CheckBox agreeCheckBox;

	@Override
	public final void initTableView() {
		LinearLayout topLayout = (LinearLayout) layoutInflater.inflate(R.layout.fianacial_product_entrust_layout, null);
		codeEditText = (EditText) topLayout.findViewById(R.id.et_code);
		productNameView = (TextView) topLayout.findViewById(R.id.et_name);
		increasingMoneyEdit = (EditText) topLayout.findViewById(R.id.et_increasing_money);
		downLimitView = (TextView) topLayout.findViewById(R.id.tv_down_limited);
		upLimitView = (TextView) topLayout.findViewById(R.id.tv_up_limited);
		moneyLabel = (TextView) topLayout.findViewById(R.id.txt_money);
		availableMoneyEdit = (EditText) topLayout.findViewById(R.id.et_ava_money);
		entrustMoneyEdit = (EditText) topLayout.findViewById(R.id.et_entrust_money);
		clearButton = (Button) topLayout.findViewById(R.id.btn_clear);
		confirmButton = (Button) topLayout.findViewById(R.id.btn_confirm);
		bookLayout = (LinearLayout) topLayout.findViewById(R.id.ll_book);
		agreeCheckBox = (CheckBox) topLayout.findViewById(R.id.checkbox);
		Bundle extras = this.getActivity().getIntent().getExtras();
		if (extras != null) {
			this.entrustType = extras.getInt("type", 2);
		}
		codeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		// 8626 版本的定制操作
		if(AppConfig.getFlag() == 8626) {
			bookLayout.setVisibility(View.VISIBLE);
			agreeCheckBox.setVisibility(View.VISIBLE);
		}

		if (entrustType == 2) {
			moneyLabel.setText("认购金额");
		} else if (entrustType == 1) {
			moneyLabel.setText("申购金额");
		}
		this.codeEditText.addTextChangedListener(new TextWatcher() {
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 6) {
					productCode = null;
					arrangeDualColumns();
				} else {
					productCode = s.toString();
					if (productCode != null) {
						TradeResult request = TradeSession.newRequest("12604").put("6002", productCode).put("2315", "2");
						if (entrustType == 2) {
							request.put("1395", "1");
						} else if (entrustType == 1) {
							request.put("1395", "2");
						}
						Packet2[] packets = { new Packet2(request.pack()) };
						productQueryRequest = new TradeRequest2(packets);
						registRequestListener(productQueryRequest);
						sendRequest(productQueryRequest, true);
					}
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
				}
				// 输入改变重置适当性
				AppropriatenessManager.getInstance().reset();
			}

			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public final void afterTextChanged(Editable s) {
			}
		});

		this.clearButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				replaceWithBusinessName();
			}
		});

		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (productCode == null) {
					showInputError(1);
					return;
				}
				if (entrustMoneyEdit.getText().toString().equals("")) {
					showInputError(0);
					return;
				}

				// 8626 版本需先勾选同意业务规则
				if (AppConfig.getFlag() == 8626) {
					if (!agreeCheckBox.isChecked()) {
						BaseDialog dialog = new BaseDialog();
						dialog.setTitle("温馨提示");
						dialog.content = "本业务需要用户阅读并确认业务规则后方可继续。";
						dialog.setConfirmButton(getString(R.string.confirm), null);
						dialog.showIfAttached(getActivity());
						return;
					}
				}

				DialogModel model = DialogModel.create();
				model.add("产品代码:", productCode);
				model.add("产品名称:", productNameView.getText().toString());
				model.add(moneyLabel.getText() + ":", entrustMoneyEdit.getText().toString());
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("交易确认");
				dialog.setListItems(model.getTableList());
				dialog.content = "是否继续交易?";
				dialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
					public final void onListener() {
						// 8626 版本先做旧版适当性查询
						if (AppConfig.getFlag() == 8626 && !riskAcknowledged) {
							if (TradeSession.isLoggedIn()) {
								TradeResult request = TradeSession.newRequest("12386")
										.put("1090", Functions.nonNull(sessionKeyA))
										.put("1115", Functions.nonNull(sessionKeyB))
										.put("1026", "0")
										.put("1800", Functions
												.nonNull(FinancialEntrustFragment.this.productFlag))
										.put("2315", "2");
								Packet2[] packets = { new Packet2(request.pack()) };
								FinancialEntrustFragment.this.riskCheckRequest = new TradeRequest2(packets);
								FinancialEntrustFragment.this.registRequestListener(riskCheckRequest);
								FinancialEntrustFragment.this.sendRequest(riskCheckRequest, true);
							}
							return;
						} else {
							if (AppConfig.isNewAppropriateness()) {
								//新版适当性
							    String type ="";
							    if(entrustType == 1){
                                    type = "3";//“3”代表理财申购
                                }else {
                                    type = "4";//“4”代表理财认购
                                }
							    AppropriatenessManager.getInstance().begin(getActivity(), FinancialEntrustFragment.this, codeEditText.getText().toString(), null, null, "6",type, "2");
							} else {
								//旧版适当性
								submitEntrust(null, null);
								//提交完成后清除界面信息
								replaceWithBusinessName();
							}
						}
					}
				});
				dialog.setCancelButton("取消", null);
				dialog.showIfAttached(getActivity());
			}
		});

		this.setTopView(topLayout);
	}

	@Override
	public final TradeResult prepareRequest(TradeResult request) {
		if (entrustType == 2) {
			request.put("1395", "1");
		} else if (entrustType == 1) {
			request.put("1395", "2");
		}
		request.put("2315", "2");
		return request;
	}

	// 继续之前的流程
	@Override
	public void onResume() {
		super.onResume();
		// 适当性管理
		if (AppConfig.isNewAppropriateness()) {
			// 如果是绑定，继续用户的操作
			if (AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
				AppropriatenessManager.getInstance().proceed();
			}
		}
	}

	final void arrangeDualColumns() {
		productNameView.setText("");
		increasingMoneyEdit.setText("");
		downLimitView.setText("");
		upLimitView.setText("");
		availableMoneyEdit.setText("");
		entrustMoneyEdit.setText("");

		bookLayout.setVisibility(View.GONE);
		agreeCheckBox.setChecked(false);

		shareholderCode = "";
		confirmCount = 1;
	}

	final void replaceWithBusinessName() {
		codeEditText.setText("");
		productNameView.setText("");
		increasingMoneyEdit.setText("");
		downLimitView.setText("");
		upLimitView.setText("");
		availableMoneyEdit.setText("");
		entrustMoneyEdit.setText("");

		bookLayout.setVisibility(View.GONE);
		agreeCheckBox.setChecked(false);

		shareholderCode = "";
		confirmCount = 1;
	}

	private void arrangeVarietyColumn() {
		if (productCode != null && TradeSession.accountList != null) {
			TradeResult request = TradeSession.newRequest("12612").put("1026", "2").put("6002", productCode).put("2315", "2");
			Packet2[] packets = { new Packet2(request.pack()) };
			balanceRequest = new TradeRequest2(packets);
			registRequestListener(balanceRequest);
			sendRequest(balanceRequest, true);
		}
	}

	private void submitEntrust(TradeResult request, String loginKey) {
		if (TradeSession.accountList != null && (request != null || productCode != null)) {
			if (request == null) {
				request = TradeSession.newRequest("12606").put("1026", entrustType + "").put("6002", productCode).put("6003", shareholderCode)
						.put("1040", entrustMoneyEdit.getText().toString())
						.put("1945", "1").put("1396", confirmCount)
						.put("2315", "2");
				if(loginKey != null){
					request.put("6225", loginKey);
				}
			} else {
				request.put("1396", confirmCount);
			}
			Packet2[] packets = { new Packet2(request.pack()) };
			this.entrustRequest = new TradeRequest2(packets);
			this.entrustRequest.data = request;
			registRequestListener(this.entrustRequest);
			sendRequest(this.entrustRequest, true);
		}
	}

	private void showInputError(int code) {
		switch (code) {
		case 0:
			Toast.makeText(getActivity(), "请输入" + moneyLabel.getText() + "。", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getActivity(), "请输入" + 6 + "位" + "产品代码。", Toast.LENGTH_SHORT).show();
			break;
		}
		return;
	}

	@Override
	public final void onRowClick(TableLayoutGroup.TableRow2 row, int rowNum, String[] rawColIds, String[] columnTitles) {
		String rawCode = getRowData(rowNum).get("6002");
		this.arrangeDualColumns();
		this.codeEditText.setText(Functions.nonNull(rawCode));
		this.codeEditText.setSelection(Functions.nonNull(rawCode).length());
	}

	@Override
	public final void fetchData() {
		requestData(true);
	}

	@Override
	public void handleResponse(RequestHandle rh, Response response) {
		super.handleResponse(rh, response);
		Packet2 packet = ((TradeResponse2) response).packet;

		if (Packet2.checkConnected(packet, getActivity())) {
			if (rh == this.productQueryRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					if (result.getRowCount() == 0) {
						return;
					}
					String value = (result.getValue(0, "6003") == null ? "" : result.getValue(0, "6003"));
					this.shareholderCode = value;
					value = (result.getValue(0, "2363") == null ? "" : result.getValue(0, "2363"));
					this.productNameView.setText(value);
					if (RiskEvaluationNew.accountType == 0) {
						value = (result.getValue(0, "2353") == null ? "" : result.getValue(0, "2353"));
						this.increasingMoneyEdit.setText(value);
						value = (result.getValue(0, "2352") == null ? "" : result.getValue(0, "2352"));
						this.downLimitView.setText(value);
						this.upLimitView.setText("");
					} else {
						value = (result.getValue(0, "2355") == null ? "" : result.getValue(0, "2355"));
						this.increasingMoneyEdit.setText(value);
						value = (result.getValue(0, "2354") == null ? "" : result.getValue(0, "2354"));
						this.downLimitView.setText(value);
						this.upLimitView.setText("");
					}

					// 8626 版本先查询是否已开户
					if (AppConfig.getFlag() == 8626) {
						if (this.productCode != null) {
							TradeResult request = TradeSession.newRequest("12898").put("6110", this.shareholderCode).put("1011", "1").put("1026", "1").put("2315", "2");
							Packet2[] packets = {new Packet2(request.pack())};
							this.openAccountRequest = new TradeRequest2(packets);
							registRequestListener(this.openAccountRequest);
							sendRequest(this.openAccountRequest, true);
						}
						return;
					}

					arrangeVarietyColumn();
				} else {
					promptTrade(result.getMessage("21009"));
				}
			} else if (rh == this.openAccountRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					if (result.getRowCount() <= 0) {
						final BaseDialog dialog = new BaseDialog();
						dialog.content = "您当前还未开通银行理财，是否立即开户";
						dialog.setCancelable(false);
						dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								getActivity().finish();
							}
						});
						dialog.setConfirmButton("立即开户", new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								Bundle bundle = new Bundle();
								bundle.putBoolean("mark_type", true);
								startActivity(OtcInstitutionGuoSheng.class, bundle);
							}
						});
						dialog.showIfAttached(getActivity());
					} else {
						arrangeVarietyColumn();
					}
				} else {
					arrangeVarietyColumn();
				}
			} else if (rh == this.balanceRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					String value = result.getValue(0, "1078") == null ? "" : result.getValue(0, "1078");
					this.availableMoneyEdit.setText(value);
				}

				// 8626 版本继续查询产品详情
				if (AppConfig.getFlag() == 8626 && TradeSession.isLoggedIn() && codeEditText.getText().toString().length() == 6) {
					TradeResult request = TradeSession.newRequest("12382").put("1026", "3").put("6002", codeEditText.getText().toString()).put("2315", "2");
					Packet2[] packets = {new Packet2(request.pack())};
					this.productDetailRequest = new TradeRequest2(packets);
					registRequestListener(this.productDetailRequest);
					sendRequest(this.productDetailRequest, true);
				}
			} else if (rh == this.entrustRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					String value = result.getValue(0, "1042");
					if (value != null) {
						this.replaceWithBusinessName();
						String alertInfo = "  委托请求提交成功，委托号为：" + value;
						promptTrade(alertInfo);
						return;
					}
					value = result.getValue(0, "1208") == null ? "" : result.getValue(0, "1208");
					String alertInfo = value + "\n";
					alertInfo = alertInfo + "\t\t是否继续交易?";
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle("交易提示");
					dialog.content = alertInfo;
					dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
						public final void onListener() {
							FinancialEntrustFragment.this.confirmCount = 1 + FinancialEntrustFragment.this.confirmCount;
							FinancialEntrustFragment.this.submitEntrust((TradeResult) rh.getData(), null);
						}
					});
					dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							replaceWithBusinessName();
						}
					});
					dialog.showIfAttached(getActivity());
				} else {
					this.replaceWithBusinessName();
					promptTrade(result.getMessage("21009"));
				}
			} else if (rh == this.productDetailRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					if (result.getRowCount() == 0) {
						return;
					}
					String riskInfo = result.getValue(0, "1819");
					String age = result.getValue(0, "1021");
					String expire = result.getValue(0, "1862");
					String riskLevel = result.getValue(0, "1043");
					this.sessionKeyA = result.getValue(0, "1090");
					this.sessionKeyB = result.getValue(0, "1115");
					String prodCode = result.getValue(0, "1864");
					String prodName = result.getValue(0, "1865");
					String setupDate = result.getValue(0, "1866");
					String bizParam = result.getValue(0, "1867");
					String acknowledged = result.getValue(0, "1863") == null ? "" : result.getValue(0, "1863");
					this.riskAcknowledged = acknowledged.equals("1");
					this.productFlag = result.getValue(0, "1800");
					if (bizParam != null) {
						this.bookItems = parseBookItems(bizParam);
					}
					arrangeKeyColumn();
				}
			} else if (rh == this.purchaseRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					String info = result.getValue(0, "1208");
					promptTrade(info);
				}
			} else if (rh == this.riskCheckRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {

					if (AppConfig.isNewAppropriateness()) {
						//新版适当性
						String type = "";
						if(entrustType == 1){
							type = "3";//“3”代表理财申购
						}else {
							type = "4";//“4”代表理财认购
						}
						AppropriatenessManager.getInstance().begin(getActivity(), this, codeEditText.getText().toString(), null, null, "6", type,
								"2");
					} else {
						//旧版适当性
						submitEntrust(null, null);
					}

				} else {
					promptTrade(result.getMessage("21009"));
					codeEditText.setText("");
				}
			}
		}
	}

	private void arrangeKeyColumn() {
		this.bookLayout.removeAllViews();
		if (bookItems != null) {
			int size = bookItems.size();
			for (int i = 0; i < size; i++) {
				TextView textView = new TextView(getActivity());
				textView.setTextSize(18);
				textView.setTextColor(getResources().getColor(R.color.contract_color));
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
				textView.setClickable(true);
				textView.setText(bookItems.get(i).label);
				final int index = i;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OtcEntrustItem item = bookItems.get(index);
						if (item.type.equals("0")) {
							if (TradeSession.isLoggedIn()) {
								TradeResult request = TradeSession.newRequest("12384")
										.put("1090", Functions.nonNull(sessionKeyA))
										.put("1115", Functions.nonNull(sessionKeyB))
										.put("1868", Functions.nonNull(item.code))
										.put("1800", Functions.nonNull(FinancialEntrustFragment.this.productFlag))
										.put("2315", "2");
								Packet2[] packets = { new Packet2(request.pack()) };
								purchaseRequest = new TradeRequest2(packets);
								registRequestListener(purchaseRequest);
								sendRequest(purchaseRequest, true);
							}
						} else if (item.type.equals("1")) {
							TradeBrowser.open((DelegateBaseActivity) getActivity(), item.url);
						} else if (item.type.equals("5")) {
							TradeSession.openUrl(getActivity(), item.url);
						}
					}
				});
				textView.setPadding(20, 0, 20, 0);
				this.bookLayout.addView(textView);
			}
			this.bookLayout.setVisibility(View.VISIBLE);
		}
	}

	private static ArrayList<OtcEntrustItem> parseBookItems(String data) {
		ArrayList<OtcEntrustItem> items = new ArrayList<OtcEntrustItem>();
		// 解析
		String[] v = data.split("\\" + "\u0002", -1);
		// 取得有效数据条数
		int lineCount = v.length / 4;
		for (int i = 0; i < lineCount; i++) {
			OtcEntrustItem item = new OtcEntrustItem();
			int base = 4 * i;
			item.label = v[base + 0];
			item.code = v[base + 1];
			item.type = v[base + 2];
			item.url = v[base + 3];
			items.add(item);
		}
		return items;
	}

	@Override
	public void showMessage(String msg) {
		if(msg != null){
			promptTrade(msg);
		}
		replaceWithBusinessName();
	}

	@Override
	public void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onSuccess(String loginKey) {
		// 提交委托
		submitEntrust(null, loginKey);
		// 清空界面
		replaceWithBusinessName();
	}
}
