package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockTask;
import com.android.dazhihui.ui.delegate.screen.otc.OtcSharedState;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TradeDialogController;

import java.util.Comparator;

public class StockOptionsMenu extends DelegateBaseFragment implements
		IdleMonitor.TimeoutListener, CapitalView.OnCapitalViewClickListener {
	
	private static BaseDialog dialog;
	private NewStockTask requestHelper = null;
	private TradeDialogController dialogController;
	private View view;
	private AccountLayout accountLayout;
	private CapitalView capitalView;
	private LinearLayout layLogin;
	private LinearLayout ll_zyk, ll_buy, ll_sell, ll_cancel, ll_search;
	private RelativeLayout rl;
	private LinearLayout ll_holding;// 期权财产持仓
	private LinearLayout ll_listview;
	private Button btnExit;
	private LayoutInflater layoutInflater;
	private boolean skipNextResume;
	private boolean hidden = false;

	private NoScrollListView listView[];
	private LinearLayout.LayoutParams params[];
	private String itemTitle[][];
	private ListAdapter2 adapter[];

	// 自定义PopWindow
	private SelfPopwindow popWindow;
	private String fieldNames[];// 字段列表
	private String fieldCodes[];// 字段值列表
	private int fieldCount;
	private TextView valueViews[];// 数据显示控制

	private int selectedRow = -1;
	private Double leftMoney = 0.0;
	private int pendingRow = -1;
	private TradeRequest2 request = null;
	private TradeResult result;
	private int currentIndex;

	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			rl.invalidate();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.stockoptions_menu_main_gp, container, false);
		accountLayout = (AccountLayout) view.findViewById(R.id.layAccountView);
		capitalView = (CapitalView) view.findViewById(R.id.capitalView);
		layLogin = (LinearLayout) view.findViewById(R.id.layLogin);
		ll_zyk = (LinearLayout) view.findViewById(R.id.ll_zyk);
		ll_buy = (LinearLayout) view.findViewById(R.id.ll_buy);
		ll_sell = (LinearLayout) view.findViewById(R.id.ll_sell);
		ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		ll_holding = (LinearLayout) view.findViewById(R.id.ll_holding); // 期权财产持仓
		ll_listview = (LinearLayout) view.findViewById(R.id.ll_listview);
		btnExit = (Button) view.findViewById(R.id.btnExit);

		refreshLoginView();
		view.findViewById(R.id.btnLogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TradeSession.startLogin(2);

					}
				});

		capitalView.setMode(2);
		accountLayout.setMode(2);
		accountLayout
				.setDelegateMainFragment((DelegateMainFragment) getParentFragment());

		String data[][] = DictionaryLoader.loadDictionary("12579");
		fieldNames = data[0];
		fieldCodes = data[1];

		if (fieldNames == null || fieldCodes == null) {
			fieldNames = new String[] { "" };
			fieldCodes = new String[] { "" };
		}

		layoutInflater = LayoutInflater.from(getActivity());
		String itemTitleIds[] = getResources().getStringArray(
				R.array.StockOptionsMenuMainIds);
		int length = itemTitleIds.length;

		listView = new NoScrollListView[length];
		itemTitle = new String[length][];
		adapter = new ListAdapter2[length];
		params = new LinearLayout.LayoutParams[length];
		dialogController = new TradeDialogController(refreshCallback);
		for (int ii = 0; ii < length; ii++) {
			int titleId = getResources().getIdentifier(itemTitleIds[ii],
					"array", getActivity().getPackageName());
			itemTitle[ii] = getResources().getStringArray(titleId);
			adapter[ii] = new ListAdapter2();
			adapter[ii].s = itemTitle[ii];
			int visibility[] = new int[itemTitle[ii].length];
			for (int j = 0; j < itemTitle[ii].length; j++) {
				visibility[j] = View.INVISIBLE;
			}
			adapter[ii].vi = visibility;
			listView[ii] = new NoScrollListView(getActivity());
			listView[ii].setAdapter(adapter[ii]);// 绑定适配器
			listView[ii].setBackgroundColor(Color.WHITE);
			listView[ii]
					.setDivider(getResources()
							.getDrawable(R.color.margin_main_menu_divider));// 设置分割线
			listView[ii].setDividerHeight((int) getResources().getDimension(
					R.dimen.dip1));// 分割线高度
			listView[ii].setPadding((int) getResources().getDimension(
					R.dimen.dip15), 0, 0, 0);
			params[ii] = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (ii != 0) {
				params[ii].setMargins(0, (int) getResources().getDimension(
						R.dimen.dip10), 0, 0);
			}
			ll_listview.addView(listView[ii], params[ii]);
		}

		bindListeners();

		refreshAccountView();

		// 重置初状态
		resetState();

		// 每次进来都要刷新一次数据
		if (TradeSession.isLoggedIn() && TradeSession.tradeType == 2) {
			requestCapitalData(false);
			skipNextResume = true;
		}
		return view;
	}

	//已经在Adapter里使用内部类ViewHolder进行了优化
	final class ListAdapter2 extends BaseAdapter {
		public String s[];
		int vi[];

		@Override
		public final int getCount() {
			return s.length;
		}

		@Override
		public final Object getItem(int position) {
			return s[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				android.view.ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.margin_main_listitem_layout_test, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv);
				holder.value = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(s[position]);
			holder.value.setVisibility(vi[position]);

			return convertView;
		}
	}

	final class ViewHolder {
		TextView label;
		TextView value;
	}

	private void resetState() {
		capitalView.clearValues();
		selectedRow = -1;
		popWindow = null;
		OtcSharedState.sharedText = null;
	}

	/**
	 * 用户输入超时时的回调
	 */
	@Override
	public final void onTimeout() {
		if (dialogController != null)
			dialogController.dismissDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 当前提示处理完后继续显示下一条
	 */
	private final TradeDialogController.ResultCallback refreshCallback = new TradeDialogController.ResultCallback() {
		@Override
		public void onFinished() {
			if (TradeSession.isLoggedIn() && !hidden) {
				TradeDialogController.savedIndex++;
				dialogController.showPendingMessage(getActivity(),
						TradeDialogController.savedIndex, StockOptionsMenu.this);
			}
		}

		@Override
		public void onFinishedWithMessage(String message) {
			showConfirmDialog("提示", message, "确定", null, new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					TradeDialogController.savedIndex++;
					dialogController.showPendingMessage(getActivity(),
							TradeDialogController.savedIndex, StockOptionsMenu.this);
				}
			}, new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					if (TradeSession.isLoggedIn() && !hidden) {
						TradeDialogController.savedIndex++;
						dialogController.showPendingMessage(getActivity(),
								TradeDialogController.savedIndex, StockOptionsMenu.this);
					}
				}
			});
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// 检查登录状态
		if (TradeSession.isLoggedIn() && TradeSession.tradeType == 2) {
			if (((!isHidden()) && (!hidden)) && (!skipNextResume)
					&& !IdleMonitor.getInstance(getActivity()).inBackground) {
				// 非从后台进入的，刷新界面数据
				if (TradeSession.isLoggedIn()
						&& TradeSession.tradeType == 2) {
					refreshAccountView();
					layLogin.setVisibility(View.GONE);
					capitalView.setVisibility(View.VISIBLE);
					requestCapitalData(false);
				}
			}
			IdleMonitor.getInstance(getActivity()).timeoutListener = this;
			if (TradeLogin.isOnlineTimeSet && !isHidden() && !hidden
					&& TradeSession.tradeType == 2) {
				TradeLogin.isOnlineTimeSet = false;
			}

			skipNextResume = false; // 每次解除该标记
			if (TradeSession.tradeType == 2
					&& (TradeLoginInfoScreen.hasAccountRecords() || !TextUtils.isEmpty(TradeLoginInfoScreen.lastSignType))
					&& !dialogController.processing && !hidden) {
				if (TradeSession.isLoggedIn() && TradeDialogController.savedIndex == -1) {
					TradeDialogController.savedType = TradeLoginInfoScreen.accountRecords.length;
					TradeDialogController.savedIndex = 0;
					dialogController.showPendingMessage(getActivity(),
							TradeDialogController.savedIndex, this);
				} else if (TradeDialogController.savedIndex < TradeDialogController.savedType) {
					String signType = TradeLoginInfoScreen.accountRecords[TradeDialogController.savedIndex][1];
					String flagPart[] = TradeLoginInfoScreen.accountRecords[TradeDialogController.savedIndex][0]
							.split("\\" + "\u0002", -1);
					if (signType.equals("2")
							&& TradeLoginInfoScreen.hasSignedAgreement) {

					} else if (signType.equals("8") && flagPart.length > 2
							&& flagPart[2].trim().equals("1")) {
						TradeSession.clearSession();
						AccountLoginManager.getInstance().reset();
						TradeSession.backToLogin(getActivity());
						return;
					} else if (TradeDialogController.browserOpened) {
						TradeDialogController.browserOpened = false;
					} else {
						TradeDialogController.savedIndex++;
					}
					dialogController.showPendingMessage(getActivity(),
							TradeDialogController.savedIndex, this);
				}

			}
			// 自动开通网上交易后提示修改通讯密码
			if (AppConfig.getFlag() == 8617
					&& (AuthenticationPass.currentState != AuthenticationPass.STATE_NORMAL)) {
				dialog = new BaseDialog();
				dialog.content = " 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ";
				dialog.setTitle("信息提示");
				dialog.setCancelable(false);
				dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
					@Override
					public void onListener() {

						Bundle bundle = new Bundle();
						bundle.putBoolean("UPDATE_FORCE", true);
						startActivity(AuthenticationPass.class, bundle);
					}
				});
				dialog.showIfAttached(getActivity());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			dialogController.startSignFlow();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	public final void onLoggedOut() {
		refreshAccountView();
		capitalView.setVisibility(View.GONE);
		layLogin.setVisibility(View.VISIBLE);
	}

	private void refreshAccountView() {
		if (accountLayout == null) {
			return;
		}
		// 如果账户登录成功，将账户信息显示出来
		if (TradeSession.isLoggedIn() && TradeSession.tradeType == 2) {
			accountLayout.setVisibility(View.VISIBLE);
			btnExit.setVisibility(View.VISIBLE);
			accountLayout.post(new Runnable() {
				@Override
				public void run() {
					accountLayout.setTranslationY(-accountLayout.getHeight());
				}
			});
			if (AppConfig.isUnifiedLogin()) {
				accountLayout.setData(TradeSession.tradeType);
			} else {
				accountLayout.setData(-1);
			}

			capitalView.setTipVisible(false);
		} else {
			accountLayout.setTranslationY(-accountLayout.getHeight());
			accountLayout.setVisibility(View.GONE);
			btnExit.setVisibility(View.GONE);
		}
	}

	@Override
	public final void startRequests() {
		super.startRequests();
		refreshLoginView();
		refreshAccountView();
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		// 判断是否启动过
		if (view != null && TradeSession.tradeType == 2) {
			resetState();
			requestCapitalData(false);
		}
	}

	private void refreshLoginView() {
		if (layLogin == null) {
			return;
		}
		// 登录转态
		if (TradeSession.isLoggedIn() && TradeSession.tradeType == 2) {
			layLogin.setVisibility(View.GONE);
			capitalView.setVisibility(View.VISIBLE);
		} else {
			layLogin.setVisibility(View.VISIBLE);
			capitalView.setVisibility(View.GONE);
			capitalView.setTipVisible(false);
		}
	}

	private void bindListeners() {
		capitalView.setCapitalViewClickListener(this);
		ButtonClickListener btnListener = new ButtonClickListener();
		ll_buy.setOnClickListener(btnListener);
		ll_sell.setOnClickListener(btnListener);
		ll_cancel.setOnClickListener(btnListener);
		ll_search.setOnClickListener(btnListener);
		ll_holding.setOnClickListener(btnListener);

		ItemClickListener itemListener = new ItemClickListener();
		for (int i = 0; i < listView.length; i++) {
			listView[i].setOnItemClickListener(itemListener);
		}

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseDialog exitDialog = new BaseDialog();
				exitDialog.setTitle("提示");
				if (AppConfig.getFlag() == 8686) {
					exitDialog.content = "您确定要退出账户吗？";
				} else {
					exitDialog.content = "你确定退出？";
				}
				exitDialog.setConfirmButton(getString(R.string.confirm),
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								TradeSession.clearSession();
								AccountLoginManager.getInstance().reset();
								StockOptionsMenu.this.onLoggedOut();
							}
						});
				exitDialog.setCancelButton(getString(R.string.cancel), null);
				exitDialog.showIfAttached(getActivity());
			}
		});
		accountLayout.listener = new AccountLayout.OnProtectChangeListener() {
			@Override
			public void onProtectChanged(boolean isProtect) {
				StockOptionsMenu.this.capitalView.setTipVisible(!isProtect);
			}
		};
	}

	public final void requestCapitalData(boolean showPopup) {
		if (!TradeSession.isLoggedIn()
				|| TradeSession.tradeType != 2) {
			return;
		}
		TradeResult r = TradeSession.newRequest("12578")
				.addParam("1028", "0");
		Packet2 p = new Packet2(r.toBytes());
		Packet2 packets[] = { p };
		request = new TradeRequest2(packets);
		request.setData(showPopup);
		registRequestListener(request);
		sendRequestWithLoading(request, true);
	}

	@Override
	public void handleResponse(final RequestHandle requestHandle,
			Response baseResponse) {
		super.handleResponse(requestHandle, baseResponse);
		if (baseResponse == null || !this.isAdded()) {
			return;
		}
		if (requestHandle == request) {
			Packet2 response = ((TradeResponse2) baseResponse).packet;
			if (Packet2.checkConnected(response, getActivity())) {
				TradeResult r = TradeResult.parse(response.payload);
				if (!r.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(),
							r.getValue("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				int count = r.getRowCount();
				int index = 0;
				result = r;
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						String flag = r.getValue(i, "1415");
						if (flag != null && flag.equals("1")) {
							index = i;
							break;
						}
					}
					capitalView.setData(r, index);
					result = r;
					currentIndex = index;
				}
				// 是否弹出资金详情窗口
				boolean isShowPopupWindow = (Boolean) requestHandle.getData();
				TradeResult moneyResult = result;
				if (moneyResult != null && moneyResult.getRowCount() != 0) {
					if (popWindow == null) {
						String data[][] = DictionaryLoader.loadDictionary("11105");
						fieldNames = data[0];
						fieldCodes = data[1];
						fieldCount = fieldCodes.length;
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						LinearLayout layout = (LinearLayout) inflater.inflate(
								R.layout.fund_detail_popwin, null);
						TableLayout tl = (TableLayout) layout
								.findViewById(R.id.auto_table);
						TableRow tr[] = new TableRow[fieldCount];
						TextView tv[] = new TextView[fieldCount];
						valueViews = new TextView[fieldCount];
						for (int i = 0; i < fieldCount; i++) {
							tr[i] = new TableRow(getActivity());
							tr[i].setGravity(Gravity.CENTER);
							tv[i] = new TextView(getActivity());
							tv[i].setTextColor(getResources().getColor(R.color.black));
							tv[i].setGravity(Gravity.LEFT);
							tv[i].setPadding(10, 5, 10, 5);
							tr[i].addView(tv[i]);
							tv[i].setText(fieldNames[i]);
							valueViews[i] = new TextView(getActivity());
							valueViews[i].setTextColor(getResources().getColor(R.color.black));
							valueViews[i].setGravity(Gravity.LEFT);
							valueViews[i].setPadding(70, 5, 10, 5);
							tr[i].addView(valueViews[i]);
							valueViews[i].setText("--");
							tl.addView(tr[i]);
						}
						popWindow = new SelfPopwindow(getActivity());
						popWindow.setContentView(layout);
						popWindow.setTitle("资金详情");
					}
					for (int j = 0; j < fieldCount; j++) {
						String value = Functions.formatNumber(moneyResult
								.getValue(currentIndex, fieldCodes[j]));
						if (fieldCodes[j].equals("1028"))
							value = TradeSession.getCurrencyName(value);
						if (fieldCodes[j].equals("1064")
								|| fieldCodes[j].equals("2223")
								|| fieldCodes[j].equals("6099")) {
							TextView tv = valueViews[j];
							if (!TextUtils.isEmpty(value)
									&& Double.parseDouble(value) > 0) {
								tv.setTextColor(Color.RED);
							} else if (!TextUtils.isEmpty(value)
									&& Double.parseDouble(value) < 0) {
								tv.setTextColor(getResources().getColor(
										R.color.bule_color));
							} else {
								tv.setTextColor(Color.BLACK);
							}
						}
						if (value.equals("")) {
							value = "--";
						}
						valueViews[j].setText(value);
					}
					if (isShowPopupWindow) {
						popWindow.show(view);
					}
				} else {
					if (isShowPopupWindow) {
						showToast("数据异常，请稍候再试...");
					}
				}
			}
		}
		if (requestHelper != null) {
			requestHelper.handleResponse(requestHandle, baseResponse);
		}
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		super.netException(requestHandle, e);
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
	}

	/**
	 * 资金资产View响应方法
	 */
	@Override
	public final void onCapitalViewClick(int id) {
		switch (id) {
		case R.id.imgYzzz:
			((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
			break;
		case R.id.tvDetail:
			requestCapitalData(true);
			break;
		default:
			break;
		}
	}

	final class ButtonClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			if (TradeSession.isLoggedIn() && TradeSession.tradeType == 2) {
				Bundle bundle = new Bundle();
				int resId = v.getId();
				getResources();
				if (resId == R.id.btn_yzzz2 || resId == R.id.btn_yzzz) {
					((BaseActivity) getActivity())
							.startActivity(TransferMenuNew.class);
				} else if (resId == R.id.img_refresh) {
					requestCapitalData(false);
				} else if (resId == R.id.ll_buy) {
					bundle.putInt("type", 0);
					bundle.putInt("postype", 0);
					((BaseActivity) getActivity()).startActivity(
							StockOptionsPosActivity.class, bundle);
				} else if (resId == R.id.ll_sell) {
					bundle.putInt("type", 0);
					bundle.putInt("postype", 1);
					((BaseActivity) getActivity()).startActivity(
							StockOptionsPosActivity.class, bundle);
				} else if (resId == R.id.ll_cancel) {
					bundle.putInt("id_Mark", 12574);
					bundle.putString("name_Mark", "撤单");
					bundle.putInt("mark_type", 4097);
					((BaseActivity) getActivity()).startActivity(
							StockOptionsQuiryNew.class, bundle);
				} else if (resId == R.id.ll_search) {
					bundle.putInt("id_Mark", 12580);
					bundle.putString("name_Mark", "行权");
					bundle.putInt("mark_type", 4098);
					((BaseActivity) getActivity()).startActivity(StockOptionsQuiryNew.class, bundle);
				} else if (resId == R.id.ll_more) {
					bundle.putInt("type", 0);
					((BaseActivity) getActivity()).startActivity(
							TradeChecklistMenu.class, bundle);
				}else if (resId == R.id.ll_holding) {
					bundle.putInt("id_Mark", 12580);
					bundle.putString("name_Mark", "期权财产持仓");
					bundle.putInt("mark_type", 4100);
					((BaseActivity) getActivity()).startActivity(
							StockOptionsQuiryNew.class, bundle);
				}
			} else {
				TradeSession.startLogin(2);
			}
		}
	}

	final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (TradeSession.isLoggedIn() && TradeSession.tradeType == 2) {
				TextView itemTV = (TextView) view.findViewById(R.id.tv);
				String strItemTV = itemTV.getText().toString();
				Bundle bundle = new Bundle();// 利用bundle来传值
				if (strItemTV.equals(getString(R.string.StockOptionsMenu_DRWT))) {// 当日委托
					bundle.putInt("id_Mark", 12572);
					bundle.putInt("mark_type", 4097);
					bundle.putString("name_Mark",
							getString(R.string.StockOptionsMenu_DRWT));
					StockOptionsMenu.this.startActivity(
							StockOptionsQuiryNew.class, bundle);
				} else if (strItemTV.equals(getString(R.string.StockOptionsMenu_DRCJ))) {// 当日成交
					bundle.putInt("id_Mark", 12576);
					bundle.putInt("mark_type", 4097);
					bundle.putString("name_Mark",
							getString(R.string.StockOptionsMenu_DRCJ));
					StockOptionsMenu.this.startActivity(
							StockOptionsQuiryNew.class, bundle);
				} else if (strItemTV.equals(getString(R.string.StockOptionsMenu_LSWT))) {// 历史委托
					bundle.putInt("id_Mark", 12588);
					bundle.putInt("mark_type", 4097);
					bundle.putString("name_Mark",
							getString(R.string.StockOptionsMenu_LSWT));
					StockOptionsMenu.this.startActivity(
							StockOptionsQuiryNew.class, bundle);
				} else if (strItemTV.equals(getString(R.string.StockOptionsMenu_LSCJ))) {// 历史成交
					bundle.putInt("id_Mark", 12590);
					bundle.putInt("mark_type", 4097);
					bundle.putString("name_Mark",
							getString(R.string.StockOptionsMenu_LSCJ));
					StockOptionsMenu.this.startActivity(
							StockOptionsQuiryNew.class, bundle);
				} else if (strItemTV.equals(getString(R.string.StockOptionsMenu_ZQSD))) {// 证券锁定
					Bundle labelBundle = new Bundle();// 利用Bundle初始化
					labelBundle.putString("category", "证券锁定");
					if (StockOptionTableConfig.enabled) {
						StockOptionsMenu.this.startActivity(
								StockOptionsSecondVerify.class, labelBundle);
					} else {
						StockOptionsMenu.this.startActivity(
								StockOptionsLockActivity.class, labelBundle);
					}
				} else if (strItemTV.equals(getString(R.string.StockOptionsMenu_ZQJS))) {// 证券解锁
					Bundle labelBundle = new Bundle();// 利用Bundle初始化
					labelBundle.putString("category", "证券解锁");
					if (StockOptionTableConfig.enabled) {
						StockOptionsMenu.this.startActivity(
								StockOptionsSecondVerify.class, labelBundle);
					} else {
						StockOptionsMenu.this.startActivity(
								StockOptionsLockActivity.class, labelBundle);
					}
				} else if (strItemTV.equals(getString(R.string.StockOptionsMenu_XGMM))) {
					bundle.putInt("type", 0);
					StockOptionsMenu.this.startActivity(
							AccountPass.class, bundle);
				}
			} else {
				TradeSession.startLogin(2);
			}
			
		}
	}
	
	/**
	 * 更新资金视图的界面风格
	 */
	@Override
	public final void setActivityCallback(final LookFace lookFace) {
		if (capitalView != null) {
			capitalView.setLookFace(lookFace);
		}
	}
	
	static final public Comparator<String[]> valueComparator = new Comparator<String[]>() {
		@Override
		public int compare(String[] map1, String[] map2) {
			if (map1 != null && map1.length >= 2) {
				if (map2 != null && map2.length >= 2) {
					return Double.compare(Double.valueOf(map2[1]), Double.valueOf(map1[1]));
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}
	};
}
