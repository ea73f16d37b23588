/*
 * Shows a fund trading home screen: a balance summary, a paged list of fund holdings, and menu
 * buttons that open buy, redeem, holdings, cancel and more screens. onCreate sends one asset
 * query, choosing the new or old request code by AppConfig.isSupportFundNewInterface().
 * handleResponse fills the four summary TextViews from that reply and then starts the matching
 * holdings query. Holdings replies become FundItem rows appended to items, and more pages are
 * requested from loadedCount until totalRecords is reached or, when the reply reports -1, until a
 * page comes back shorter than pageSize. FundAdapter renders items and tags each row view with its
 * FundItem, which FundItemClickListener reads to open the redeem screen for that fund code.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Serves as click listener for the five bottom menu buttons, header click listener and header
 * configurator; every network reply arrives through handleResponse.
 */
public class FundActivity extends DelegateBaseActivity implements OnClickListener, HeaderClickListener, HeaderConfigListener {
	/**
	 * Size of the first holdings page; handleResponse lowers it to 10 before any follow-up page
	 * request.
	 */
	private int pageSize = 30;
	private FundAdapter adapter;

	/**
	 * Assigned by FundAdapter's constructor, so onClick and FundItemClickListener can read it only
	 * after onCreate has built the adapter.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stays false in this class, so the loading flag sent is true for asset queries and equals the
	 * check argument for holdings queries.
	 */
	private boolean suppressLoading = false;
	private ListView listView;
	private ImageView emptyView;
	/**
	 * Only one of these is sent per onCreate, chosen by the interface flag; handleResponse tells
	 * the replies apart by comparing the handle with these references.
	 */
	private TradeRequest2 accountRequest, fundAssetRequest;
	/**
	 * Each call to queryHoldings or queryHoldingsAlt replaces its reference with the newest page
	 * request, so only the latest page's reply is matched.
	 */
	private TradeRequest2 holdingRequest,holdingRequestNew;
	private DzhHeader titleBar;
	private float density = 1.0f;

	/**
	 * Row count of the latest holdings reply; overwritten on every page.
	 */
	protected int count = 0;
	/**
	 * Total reported by the latest holdings reply; -1 makes paging fall back to checking whether a
	 * full page came back.
	 */
	protected int totalRecords = -1;
	/**
	 * Column labels and field codes reloaded from the dictionary on each holdings reply;
	 * columnCodes[j] names the field read into values[j].
	 */
	private String columnNames[];
	private String columnCodes[];
	/**
	 * Rows received so far; sent as the start offset of the next page request, so it must grow by
	 * exactly each page's count.
	 */
	private int loadedCount = 0;

	private LinearLayout menuBuy, menuSell, menuHolding, menuRevoke, menuMore;

	private TextView canUsedMoney, canGetMoney, totalBalance, totalFund;
	/**
	 * Accumulates rows from every holdings page; nothing here clears it, so each page is appended
	 * after the earlier ones.
	 */
	private ArrayList<FundItem> items = new ArrayList<FundItem>();
	/**
	 * Set only by the buy button when AppConfig.getFlag() is 8654; its reply decides between a
	 * warning dialog and opening FundEntrust.
	 */
	private TradeRequest2 buyCheckRequest = null;

	public FundActivity() {
		AppState.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_tab_fragment);

		titleBar = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
		titleBar.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.my_fund_list);
		emptyView = (ImageView) findViewById(R.id.img_nothing);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Density scales the title padding and height below; at density 2.0 the title gets 20px
		// left padding and a 50px minimum height.
		density = dm.density;
		canUsedMoney = (TextView) findViewById(R.id.can_used_money);
		canGetMoney = (TextView) findViewById(R.id.can_get_money);
		totalBalance = (TextView) findViewById(R.id.total_balance);
		totalFund = (TextView) findViewById(R.id.total_fund);

		titleBar.setup(this, this);
		TextView titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xff333333);
		// Replaces the CENTER gravity set two lines above, so the title text sits at the bottom
		// left.
		titleView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		titleView.setPadding((int) (10 * density), 0, 0, 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		titleView.setMinHeight((int) (25 * density));
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(layoutParams);
		titleView.setText("我的基金");

		// Passing false for isSelectable keeps the title row from being clicked, so item clicks
		// come only from fund rows.
		listView.addHeaderView(titleView, null, false);

		// Building the adapter also sets context and inflater, which onClick, the item listener
		// and getView depend on.
		adapter = new FundAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FundItemClickListener());

		menuBuy = (LinearLayout) findViewById(R.id.fund_menu_mairu);
		menuSell = (LinearLayout) findViewById(R.id.fund_menu_maichu);
		menuHolding = (LinearLayout) findViewById(R.id.fund_menu_chicang);
		menuRevoke = (LinearLayout) findViewById(R.id.fund_menu_chedan);
		menuMore = (LinearLayout) findViewById(R.id.fund_menu_more);

		menuBuy.setOnClickListener(this);
		menuSell.setOnClickListener(this);
		menuHolding.setOnClickListener(this);
		menuRevoke.setOnClickListener(this);
		menuMore.setOnClickListener(this);

		//获取用户基金信息
		if (AppConfig.isSupportFundNewInterface()) {
			// Both query paths need a logged-in session or a finished login; otherwise no asset
			// query is sent and the holdings chain never starts.
			if (TradeSession.isLoggedIn() || TradeSession.loginDone) {
				// New-interface asset query; its reply is read with fields 1065, 1064 and 1077 in
				// place of the old 1266, 6099 and 1079.
				TradeResult tr = TradeSession.newRequest("12710").put("1028", "0")
						.put("1234", "1").put("6098", "1");
				Packet2[] packets = { new Packet2(tr.getBytes()) };
				fundAssetRequest = new TradeRequest2(packets);
				registRequestListener(fundAssetRequest);
				sendRequest(fundAssetRequest, !suppressLoading);
			}
		} else {
			if (TradeSession.isLoggedIn() || TradeSession.loginDone) {
				TradeResult tr = TradeSession.newRequest("11104").put("1028", "0").put("1234", "1").put("6098", "1");// 资金"11104"
				Packet2[] packets = { new Packet2(tr.getBytes()) };
				accountRequest = new TradeRequest2(packets);
				registRequestListener(accountRequest);
				sendRequest(accountRequest, !suppressLoading);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Resources resources = getResources();
		// Buy branches on AppConfig.getFlag(): 8631 opens FundPageHelper's URL in BrowserActivity,
		// 8654 first sends buyCheckRequest, and any other value opens FundEntrust directly with
		// screenId 1.
		if (viewId == R.id.fund_menu_mairu) {
			if (AppConfig.getFlag() == 8631) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", FundPageHelper.getUrl());
				bundle.putString("names", "示例财富");
				startActivity(BrowserActivity.class, bundle);
			} else if (AppConfig.getFlag() == 8654) {
				TradeResult tr = TradeSession.newRequest("12796");
				tr.put("1026", "3").put("2315", "0");
				Packet2[] packets = { new Packet2(tr.getBytes()) };
				buyCheckRequest = new TradeRequest2(packets);
				registRequestListener(buyCheckRequest);
				sendRequest(buyCheckRequest, true);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("screenId", 1);
				startActivity(FundEntrust.class, bundle);
				Functions.recordEvent("", 20050);
			}
		} else if (viewId == R.id.fund_menu_maichu) {
			// Redeem, holdings and cancel all open FundFragmentActivity; id_Mark picks the new or
			// old request code, and mark_type is 3 here and 1 for the other two.
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			// Uses the context field set by FundAdapter, while the next two branches read strings
			// through resources.
			bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
			bundle.putInt("mark_type", 3);
			startActivity(FundFragmentActivity.class, bundle);
			Functions.recordEvent("", 20051);
		} else if (viewId == R.id.fund_menu_chicang) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12696);
			} else {
				bundle.putInt("id_Mark", 11906);
			}
			bundle.putString("name_Mark", resources.getString(R.string.HZ_FGMX));
			bundle.putInt("mark_type", 1);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (viewId == R.id.fund_menu_chedan) {
			Bundle bundle = new Bundle();
			if (AppConfig.isSupportFundNewInterface()) {
				bundle.putInt("id_Mark", 12698);
			} else {
				bundle.putInt("id_Mark", 11908);
			}
			bundle.putString("name_Mark", resources.getString(R.string.HZ_JJCD));
			bundle.putInt("mark_type", 1);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (viewId == R.id.fund_menu_more) {
			startActivity(FundMenu.class);
		}

	}

	/**
	 * Requests one old-interface holdings page of pageSize rows starting at loadedCount, doing
	 * nothing without a login; check is true for the first page, sent from the asset reply, and
	 * false for follow-ups.
	 */
	private void queryHoldings(boolean check) {
		if (!TradeSession.isLoggedIn() && !TradeSession.loginDone) {
			return;
		}
		TradeResult tr = TradeSession.newRequest("11906");
		tr.put("1206", loadedCount).put("1277", pageSize);
		Packet2[] packets = { new Packet2(tr.getBytes()) };
		holdingRequest = new TradeRequest2(packets);
		registRequestListener(holdingRequest);
		sendRequest(holdingRequest, !suppressLoading && check);
	}
	/**
	 * Same paging as queryHoldings for the new interface, adding field 2315 set to 2.
	 */
	private void queryHoldingsAlt(boolean check) {
		if (!TradeSession.isLoggedIn() && !TradeSession.loginDone) {
			return;
		}
		TradeResult tr = TradeSession.newRequest("12696");
		tr.put("1206", loadedCount).put("1277", pageSize).put("2315", "2");
		Packet2[] packets = { new Packet2(tr.getBytes()) };
		holdingRequestNew = new TradeRequest2(packets);
		registRequestListener(holdingRequestNew);
		sendRequest(holdingRequestNew, !suppressLoading && check);
	}

	/**
	 * A reply with no packet is dropped after the superclass has handled it; otherwise the handle
	 * selects the branch.
	 */
	@Override
	public void handleResponse(RequestHandle handle, Response baseResponse) {
		super.handleResponse(handle, baseResponse);
		TradeResponse2 response = (TradeResponse2) baseResponse;
		Packet2 packet = response.packet;
		if (packet == null) {
			return;
		}

		if (handle == accountRequest) {
			// 资产查询结果,取第一行中币种代码为1的人民币
			TradeResult result = TradeResult.parse(packet.payload);
			// Nothing below runs on a failed or empty asset reply, so the summary keeps its layout
			// text and no holdings query is sent.
			if (result.isSuccess()) {
				if (result.getCount() > 0) {
					int count = result.getCount();
					// Picks the first row whose field 1415 equals "1", falling back to row 0; for
					// rows with 1415 values "2", "1", "1" the summary uses row 1.
					int pos = 0;
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							String code = result.getField(i, "1415");
							if (code != null && code.equals("1")) {
								pos = i;
								break;
							}
						}
					}
					// Each summary field shows "--" when its value is empty or absent.
					String usedMoney = result.getField(pos, "1078");
					if (!TextUtils.isEmpty(usedMoney)) {
						canUsedMoney.setText(usedMoney);
					} else {
						canUsedMoney.setText("--");
					}
					String fundValue = result.getField(pos, "1266");
					if (!TextUtils.isEmpty(fundValue)) {
						totalFund.setText(fundValue);
					} else {
						totalFund.setText("--");
					}
					String money = result.getField(pos, "6099");
					if (!TextUtils.isEmpty(money)) {
						totalBalance.setText(money);
						// Colours the balance by sign: "12.5" is red, "-3" uses bule_color and "0"
						// is black.
						double balance = Functions.toDouble(money);
						if (balance > 0)
							totalBalance.setTextColor(Color.RED);
						else if (balance < 0)
							totalBalance.setTextColor(getResources().getColor(R.color.bule_color));
						else
							totalBalance.setTextColor(Color.BLACK);
					} else {
						totalBalance.setText("--");
					}
					String canGetMoney = result.getField(pos, "1079");
					if (!TextUtils.isEmpty(canGetMoney)) {
						this.canGetMoney.setText(canGetMoney);
					} else {
						this.canGetMoney.setText("--");
					}

					// The first old-interface holdings page is requested only here, after the
					// summary is filled.
					queryHoldings(true);

				}
			}
		} else if (handle == fundAssetRequest) {
			// 资产查询结果,取第一行中币种代码为1的人民币
			TradeResult result = TradeResult.parse(packet.payload);
			// Mirrors the branch above for the new interface, reading different field codes and
			// continuing with queryHoldingsAlt.
			if (result.isSuccess()) {
				if (result.getCount() > 0) {
					int count = result.getCount();
					int pos = 0;
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							String code = result.getField(i, "1415");
							if (code != null && code.equals("1")) {
								pos = i;
								break;
							}
						}
					}
					String usedMoney = result.getField(pos, "1078");
					if (!TextUtils.isEmpty(usedMoney)) {
						canUsedMoney.setText(usedMoney);
					} else {
						canUsedMoney.setText("--");
					}
					String fundValue = result.getField(pos, "1065");
					if (!TextUtils.isEmpty(fundValue)) {
						totalFund.setText(fundValue);
					} else {
						totalFund.setText("--");
					}
					String money = result.getField(pos, "1064");
					if (!TextUtils.isEmpty(money)) {
						totalBalance.setText(money);
						double balance = Functions.toDouble(money);
						if (balance > 0)
							totalBalance.setTextColor(Color.RED);
						else if (balance < 0)
							totalBalance.setTextColor(getResources().getColor(R.color.bule_color));
						else
							totalBalance.setTextColor(Color.BLACK);
					} else {
						totalBalance.setText("--");
					}
					String canGetMoney = result.getField(pos, "1077");
					if (!TextUtils.isEmpty(canGetMoney)) {
						this.canGetMoney.setText(canGetMoney);
					} else {
						this.canGetMoney.setText("--");
					}
					queryHoldingsAlt(true);

				}
			}

		} else if (handle == holdingRequest) {
			// 持仓查询结果
			String[][] colsNameEntry = DictionaryLoader.loadDictionary("11907");
			// The dictionary entry's first array holds column names and the second the matching
			// field codes.
			columnNames = colsNameEntry[0];
			columnCodes = colsNameEntry[1];
			TradeResult result = TradeResult.parse(packet.payload);
			if (result.isSuccess()) {
				count = result.getCount();
				totalRecords = result.getInt("1289");
				// An empty page ends paging; the empty image replaces the list only if no rows
				// were ever loaded and the total is not positive.
				if (count == 0) {
					// 第一次请求就没有数据
					if (loadedCount == 0 && count <= 0 && totalRecords <= 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					return;
				}
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// Builds one FundItem per row; the four display fields keep "--" unless
						// the dictionary contains their column code.
						String values[] = new String[columnNames.length];
						String netValue = "--", fundValue = "--", code = "--", name = "--";
						for (int j = 0; j < columnCodes.length; j++) {
							// If reading or trimming a field throws, the cell becomes "-" before
							// formatting, so one bad field does not stop the row.
							try {
								values[j] = result.getField(i, columnCodes[j]).trim();
							} catch (Exception e) {
								values[j] = "-";
							}
							values[j] = TradeSession.formatValue(columnCodes[j], values[j]);
							if ("1090".equals(columnCodes[j])) {
								code = values[j];
							} else if ("1091".equals(columnCodes[j])) {
								name = values[j];
							} else if ("1266".equals(columnCodes[j])) {
								fundValue = values[j];
							} else if ("1064".equals(columnCodes[j])) {
								netValue = values[j];
							}
						}
						items.add(new FundItem(values, name, code, netValue, fundValue));
					}
					// Advancing loadedCount before the next request puts that request's start
					// offset just past the rows stored.
					loadedCount += count;
					// 接下来请求
					if (totalRecords == -1) {
						// Without a reported total, another page is requested only if this page
						// was full: a first page of 30 rows leads to a 10-row request, while 25
						// rows ends paging.
						if (count == pageSize) {
							pageSize = 10;
							queryHoldings(false);
						}
					} else {
						// With a known total, 10-row pages follow until it is reached: for a total
						// of 45, pages start at 0, 30 and 40, the last returning 5 rows.
						pageSize = 10;
						if (loadedCount < totalRecords) {
							queryHoldings(false);
						}
					}

					listView.setVisibility(View.VISIBLE);
				}
				// Refreshes the list after each page so rows appear as they arrive.
				adapter.notifyDataSetChanged();

			} else {
				// A failed holdings reply shows the text of field 21009 and no further page is
				// requested.
				promptTrade(result.getMessage("21009"));
			}
		}else if (handle == holdingRequestNew) {
			// 持仓查询结果
			String[][] colsNameEntry = DictionaryLoader.loadDictionary("12697");
			// Same flow as the old holdings branch, taking code, name, market value and net value
			// from fields 6002, 2363, 1065 and 1064.
			columnNames = colsNameEntry[0];
			columnCodes = colsNameEntry[1];
			TradeResult result = TradeResult.parse(packet.payload);
			if (result.isSuccess()) {
				count = result.getCount();
				totalRecords = result.getInt("1289");
				if (count == 0) {
					// 第一次请求就没有数据
					if (loadedCount == 0 && count <= 0 && totalRecords <= 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					return;
				}
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						String values[] = new String[columnNames.length];
						String netValue = "--", fundValue = "--", code = "--", name = "--";
						for (int j = 0; j < columnCodes.length; j++) {
							try {
								values[j] = result.getField(i, columnCodes[j]).trim();
							} catch (Exception e) {
								values[j] = "-";
							}
							values[j] = TradeSession.formatValue(columnCodes[j], values[j]);
							if ("6002".equals(columnCodes[j])) {
								code = values[j];
							} else if ("2363".equals(columnCodes[j])) {
								name = values[j];
							} else if ("1065".equals(columnCodes[j])) {
								fundValue = values[j];
							} else if ("1064".equals(columnCodes[j])) {
								netValue = values[j];
							}
						}
						items.add(new FundItem(values, name, code, netValue, fundValue));
					}
					loadedCount += count;
					// 接下来请求
					if (totalRecords == -1) {
						if (count == pageSize) {
							pageSize = 10;
							queryHoldingsAlt(false);
						}
					} else {
						pageSize = 10;
						if (loadedCount < totalRecords) {
							queryHoldingsAlt(false);
						}
					}

					listView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();

			} else {
				promptTrade(result.getMessage("21009"));
			}
		} else if (handle == buyCheckRequest) {
			TradeResult tradeResult = TradeResult.parse(packet.payload);
			if (tradeResult.isSuccess()) {
				// A 6040 value of "0" shows a warning dialog with the text of field 1208, and
				// confirming opens the login screen with argument 2.
				String type = tradeResult.getField(0, "6040");
				if (!TextUtils.isEmpty(type) && type.equals("0")) {
					String tip = tradeResult.getField(0, "1208");
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle(getString(R.string.warn));
					dialog.content = tip;
					dialog.setConfirmButton(getResources().getString(R.string.confirm), new DialogListener() {

						@Override
						public void onListener() {
							TradeSession.openLogin(FundActivity.this, 2);
						}
					});
					dialog.setCancelButton(getResources().getString(R.string.cancel), null);
					dialog.setCancelable(false);
					dialog.showIfAttached(this);
				} else {
					// Any other 6040 value, including an empty one, opens the buy entrust screen
					// as the plain buy button does.
					Bundle bundle = new Bundle();
					bundle.putInt("screenId", 1);
					startActivity(FundEntrust.class, bundle);
				}
			} else {
				// A failed check shows its 21009 message as a short centered toast.
				Toast warn = Toast.makeText(this, tradeResult.getMessage("21009"), Toast.LENGTH_SHORT);
				warn.setGravity(Gravity.CENTER, 0, 0);
				warn.show();
			}
		}
	}

	@Override
	public void netException(RequestHandle handle, Exception exception) {
		super.netException(handle, exception);
		// Closes the loading dialog on network error so a failed request does not leave it open.
		getLoadingDialog().dismiss();
	}

	@Override
	public void handleTimeout(RequestHandle handle) {
		super.handleTimeout(handle);
		// A timeout closes the loading dialog the same way.
		getLoadingDialog().dismiss();
	}

	/**
	 * Opens the redeem screen for a tapped fund, passing its code as codes along with the same
	 * extras as the redeem button.
	 */
	final class FundItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Views that getView did not tag with a FundItem are ignored.
			if (view.getTag() == null || !(view.getTag() instanceof FundItem)) {
				return;
			}
			FundItem i = (FundItem) view.getTag();
			// Yield-mode rows do nothing on tap; the FundItem constructor sets yieldMode false.
			if (!i.yieldMode) {
				Bundle bundle = new Bundle();
				if (AppConfig.isSupportFundNewInterface()) {
					bundle.putInt("id_Mark", 12696);
				} else {
					bundle.putInt("id_Mark", 11906);
				}
				bundle.putInt("mark_type", 3);
				bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
				bundle.putString("codes", i.code);
				startActivity(FundFragmentActivity.class, bundle);
			}
		}
	}

	// 基金列表适配器
	final class FundAdapter extends BaseAdapter {
		/**
		 * Stores the context and inflater on the outer activity rather than in the adapter.
		 */
		public FundAdapter(Context context) {
			FundActivity.this.context = context;
			inflater = LayoutInflater.from(FundActivity.this.context);
		}

		@Override
		public final int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public final Object getItem(int position) {
			// Returns null for positions at or past the end instead of throwing.
			if (items != null && items.size() > position) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View v;
			FundItem item = items.get(position);
			// Reuses convertView when the list recycles a row and inflates the item layout
			// otherwise.
			if (convertView == null) {
				v = (ViewGroup) inflater.inflate(R.layout.jiaoyi_fund_my_list_item, null);
			} else {
				v = convertView;
			}
			TextView name = (TextView) v.findViewById(R.id.fund_name);
			TextView num1 = (TextView) v.findViewById(R.id.fund_value);
			TextView text1 = (TextView) v.findViewById(R.id.fund_value_below);
			TextView num2 = (TextView) v.findViewById(R.id.fund_benefit);
			v.findViewById(R.id.fund_benefit_below);
			TextView menu = (TextView) v.findViewById(R.id.fund_item_menu);
			// Yield-mode rows show annual yield with an auto-transfer button; other rows show
			// market value with a redeem button.
			if (item.yieldMode) {
				// 收益模式
				text1.setText("年化收益");
				menu.setText("自动转入");
				menu.setBackgroundResource(R.drawable.fund_button_zhuanru);
			} else {
				// 总额模式
				text1.setText("基金市值");
				menu.setText("赎回");
				menu.setBackgroundResource(R.drawable.wt_button);
			}
			num1.setText(item.fundValue);
			name.setText(item.name);
			num2.setText(item.netValue);
			menu.setPadding(0, 0, 0, 0);
			// FundItemClickListener reads this tag back on tap.
			v.setTag(item);
			return v;
		}
	}

	// 基金项
	final class FundItem {
		public String name = "";
		public String code = "";
		public String netValue = "";
		/**
		 * Cell values in dictionary column order, parallel to columnCodes.
		 */
		public String values[]; // 该行全部字段值
		public boolean yieldMode = true; // 收益模式开关
		public String fundValue = ""; // 基金市值

		/**
		 * Leaves yieldMode false, overriding the field's true default.
		 */
		public FundItem(String[] values, String name, String code, String netValue, String fundValue) {
			this.values = values;
			this.name = name;
			this.code = code;
			this.netValue = netValue;
			this.fundValue = fundValue;
			this.yieldMode = false;
		}
	}

	@Override
	public final boolean onHeaderClick(View view) {
		// A tag of 0 finishes the activity; the method returns false for every tag.
		if ((Integer) view.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, HeaderConfig config) {
		config.flags = 40;
		// Makes this activity receive header clicks, which onHeaderClick handles.
		config.clickListener = this;
		config.title = "基金";
	}

	@Override
	public final void setHeader(DzhHeader header) {
		// Replaces the header reference so changeLookFace refreshes whichever header was last
		// supplied.
		titleBar = header;
	}

	@Override
	protected void changeLookFace(LookFace oldLookFace) {
		super.changeLookFace(oldLookFace);
		// Refreshes the header after the superclass applies the new look.
		titleBar.refreshLookFace();
	}

}
