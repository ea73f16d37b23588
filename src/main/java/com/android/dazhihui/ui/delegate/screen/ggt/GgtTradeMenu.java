/*
 * Presents the Hong Kong connect trade functions of one market as a numbered list and turns each
 * picked entry into a screen launch. The market is shSzType (0 or 1) from the launching intent,
 * and each launch carries a query id, title and market in a Bundle. The open-service entry instead
 * sends a 12876 request. handleResponse matches the reply to that request and, depending on the
 * app flag, either walks the reply fields through a chain of notice dialogs or hands one step to
 * the static showOpenInfo. Public static fields keep open-service progress (userCode, pendingCode,
 * the pending flags), the notice text riskTip and the accounts split by type from
 * TradeSession.accountList. classifyItems fills those account arrays, and getAccounts refreshes
 * them when the session list object changes.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

/**
 * 港股通交易菜单
 */
public class GgtTradeMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private String[] menuItems;
	/**
	 * Kept so changeLookFace can refresh it; setHeader may replace it.
	 */
	private DzhHeader header;
	/**
	 * The last open-service request sent. handleResponse acts only on a reply whose handle is this
	 * exact object, so each new click replaces the request being waited for.
	 */
	private TradeRequest2 tradeRequest;
	public static String[][] itemsD, itemsC, items17, items21;
	/**
	 * Open-service value read from field 6202 of the last successful reply outside app flag 8621;
	 * showOpenInfo gets the step of it picked by pendingCode.
	 */
	public static String userCode;
	/**
	 * Index of the open-service step passed to TradeSession.splitValues; reset to 0 before each
	 * open request outside flag 8621.
	 */
	public static int pendingCode;
	/**
	 * Set when the user goes on from an open-service notice to the risk evaluation; cleared before
	 * each open request outside flag 8621.
	 */
	public static boolean pendingFlagA;
	/**
	 * Cleared before each open request under flag 8621.
	 */
	public static boolean pendingFlagB;
	/**
	 * Market from the sh_sz_type extra: 0 loads the TradeHk menu, 1 the TradeSgt menu. It is also
	 * put into every launched screen's Bundle and into the 12876 request, and stays 0 when the
	 * intent has no extras.
	 */
	private int shSzType;
	/**
	 * Header title from the title extra, falling back to the GGT trade string; null when the
	 * intent has no extras.
	 */
	private String title;
	public static String riskTip; // 自定义弹出框的内容
	// 港股通价位表 (12678), 沪/深各一份, 按市场缓存: {1175, 1174, 6027, 6028}
	public static String[][] shPriceRules, szPriceRules;

	/**
	 * Builds the menu from the market's string array, numbers each entry and binds it to the list
	 * with the click router.
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trademenu_layout);
		Bundle arg = getIntent().getExtras();
		if (arg != null) {
			shSzType = arg.getInt("sh_sz_type");
			// configureHeader reads title, so the extras are read before the header is set up.
			title = arg.getString("title", getString(R.string.TradeMenu_GgtTrade));
		}

		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);

		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		// Loaded only when not yet set, so an existing array is kept.
		if (menuItems == null) {
			Resources res = this.getResources();
			if (shSzType == 0) {
				menuItems = res.getStringArray(R.array.TradeHk);
			} else if (shSzType == 1) {
				menuItems = res.getStringArray(R.array.TradeSgt);
			}
		}
		menuItems = this.menuItems;
		// Prefixes each entry with its 1-based position, e.g. the third entry becomes "3." plus
		// its text; MenuItemClickListener cuts that prefix off again before matching labels.
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		MenuAdapter adapter = new MenuAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	/**
	 * Handles the reply to the open-service request: super runs first, the packet must pass
	 * Packet2.checkConnected, and the reply to any other request is ignored here.
	 */
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 pack = ((TradeResponse2) response).packet;
		if (Packet2.checkConnected(pack, this)) {
			if (requestHandle == tradeRequest) {
				final TradeResult result = TradeResult.parse(pack.payload);
				if (!result.isSuccess()) {
					// A failed reply only shows the text of header 21009 and stops; riskTip is not
					// reloaded then.
					showShortToast(result.getHeaderValue("21009"));
					return;
				}
				// Reloaded from preferences on each successful reply, before any notice is looked
				// up, since every notice below and in showOpenInfo is read from it.
				riskTip = PreferenceStore.getInstance(this).getString("RISK_TIP");
				// Under app flag 8621 the reply fields drive a fixed chain of notice keys "1" to
				// "12"; any other flag uses the 6069/6202 step flow.
				if (AppConfig.getFlag() == 8621) {
					String openFlag = Functions.nonNull(result.getValue(0, "6069"));
					// Final because the dialog listener below reads these values after this method
					// has returned.
					final String _openFlag = Functions.nonNull(result.getValue(0, "6072"));
					final String _openAuth = Functions.nonNull(result.getValue(0, "6192"));
					final String _authOver = Functions.nonNull(result.getValue(0, "6117"));
					final String _authVersion = Functions.nonNull(result.getValue(0, "6118"));
					final String _authOverGgt = Functions.nonNull(result.getValue(0, "6193"));
					final String _shEmptyFlag = Functions.nonNull(result.getValue(0, "6189"));
					// Open flag "1" shows notice "1" with a single button; any other value shows
					// notice "2", whose second button runs the checks below.
					if (openFlag.equals("1")) {
						GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "1");
						if (info != null) {
							promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
						}
					} else {
						GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "2");
						if (info != null) {
							promptTrade("信息提示", info.msg, info.lbtn, info.rbtn, new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									// The branches are tried in order and the first match wins, so
									// openAuth "9" gets notice "5" before the broader
									// openAuth-not-"0" test can give notice "8". Example: openAuth
									// "0", authOver "2", authOverGgt "b" reaches notice "9"; with
									// "a" it reaches "11". With openAuth and authOver both "0" and
									// a version other than "1" or "2", no branch matches and
									// nothing is shown.
									if (_openFlag.equals("0")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "3");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("0") && _authOver.equals("0") && _authVersion.equals("1")) {
										// Unless the empty flag is "1", notice "12" is shown;
										// otherwise the user is sent to the risk evaluation of
										// type 3 in open mode.
										if (!_shEmptyFlag.equals("1")) {
											GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "12");
											if (info != null) {
												// The first [XX] in the text takes field 3210, the
												// next [XX] field 3211; the brackets are escaped so
												// the pattern matches them literally.
												String message = info.msg.replaceFirst("\\[XX\\]", Functions.nonNull(result.getValue(0, "3210"))).replaceFirst("\\[XX\\]", Functions.nonNull(result.getValue(0, "3211")));
												promptTrade("信息提示", message, info.lbtn, null, null, null, null);
											}
										} else if (_authOver.equals("0")) {
											Bundle bundle = new Bundle();
											bundle.putInt("type", 3);
											bundle.putBoolean("isggtopen", true);
											startActivity(RiskEvaluationNew.class, bundle);
										}
									} else if (_openAuth.equals("0") && _authOver.equals("0") && _authVersion.equals("2")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "4");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("9")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "5");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("0") && _authOver.equals("5")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "6");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("0") && _authOver.equals("9")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "7");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (!_openAuth.equals("0")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "8");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("0") && _authOver.equals("2") && !_authOverGgt.equals("a")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "9");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("0") && !_authOver.equals("0") && !_authOver.equals("2") && !_authOver.equals("5") && !_authOver.equals("9")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "10");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									} else if (_openAuth.equals("0") && _authOver.equals("2") && _authOverGgt.equals("a")) {
										GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "11");
										if (info != null) {
											promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
										}
									}
								}
							}, null, null);
						}
					}
				} else {
					String openFlag = Functions.nonNull(result.getValue(0, "6069"));
					// Stored statically so the value outlives this reply and showOpenInfo can pick
					// a step from it.
					userCode = Functions.nonNull(result.getValue(0, "6202"));
					if (openFlag.equals("1")) {
						GGTOpenDialogTip.DialogInfo info;
						// Market 1 reads its notices under key 12876 and any other market under
						// 12876HGT; showOpenInfo makes the same choice.
						if (shSzType == 1) {
							info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "6069", openFlag);
						} else {
							info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876HGT", "6069", openFlag);
						}
						if (info != null) {
							promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
						}
					} else {
						// When the service is not yet open, the step of userCode chosen by
						// pendingCode is shown; pendingCode is 0 right after the menu click
						// outside flag 8621.
						showOpenInfo(this, TradeSession.splitValues(userCode, pendingCode), shSzType);
					}
				}
			}
		}
	}

	/** The session account list items17 and items21 were classified from. */
	private static String[][] classifiedList;

	/** The HK connect shareholder accounts of market 0 (type 17) or 1 (type 21); null before classifyItems. */
	public static String[][] getAccounts(int shSzType) {
		// A later login's account list is classified again, so no earlier session's accounts are returned.
		if (classifiedList != null && classifiedList != TradeSession.accountList && TradeSession.accountList != null) {
			// Reclassifies only when an earlier classification exists and the session list is now
			// a different non-null array object. The check is by reference, so changes made inside
			// the same array are not picked up. Before the first classifyItems call, the fields
			// are returned as they are.
			classifyItems();
		}
		// Any value other than 1 returns the type 17 accounts.
		return shSzType == 1 ? items21 : items17;
	}

	/**
	 * Shows the notice of one open-service step (a row of 6202: flag and value, picked by
	 * pendingCode). A notice with a second button leads on to the HK connect risk evaluation of the
	 * market (type 3 Shanghai, 4 Shenzhen), which goes on with the next step when passed.
	 */
	public static void showOpenInfo(final DelegateBaseActivity screen, String[] step, final int marketType) {
		// A null step, or one without both a field and a value, shows nothing.
		if (step == null || step.length < 2) {
			return;
		}
		// step[0] is the field and step[1] the value, just as handleResponse looks up 6069 with
		// its open flag.
		GGTOpenDialogTip.DialogInfo info = GGTOpenDialogTip.Util.getDialogInfo(riskTip, marketType == 1 ? "12876" : "12876HGT", step[0], step[1]);
		if (info == null) {
			return;
		}
		// Without a second button the dialog only closes. With one, pendingFlagA is set before the
		// risk evaluation starts, so the state is already recorded when that screen opens.
		BaseDialog.DialogListener next = null;
		if (info.rbtn != null) {
			next = new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					pendingFlagA = true;
					Bundle bundle = new Bundle();
					bundle.putInt("type", marketType == 1 ? 4 : 3);
					bundle.putBoolean("isggtopen", true);
					screen.startActivity(RiskEvaluationNew.class, bundle);
				}
			};
		}
		// The screen passed in shows the dialog, so this works from any DelegateBaseActivity, not
		// just this menu.
		screen.promptTrade("信息提示", info.msg, info.lbtn, info.rbtn, next, null, null);
	}

	// 按账户类型17、21分类
	public static void classifyItems() {
		// Recorded first, so getAccounts can later tell whether the session list was replaced.
		classifiedList = TradeSession.accountList;
		// Two passes over the list: the first counts each type so the arrays get exact sizes, and
		// the second fills them in list order. A non-numeric type in column 0 makes
		// Integer.parseInt throw NumberFormatException.
		int len17 = 0;
		int len21 = 0;
		for (int i = 0; i < TradeSession.accountList.length; i++) {
			if (Integer.parseInt(TradeSession.accountList[i][0]) == 17) {
				len17++;
			} else if (Integer.parseInt(TradeSession.accountList[i][0]) == 21) {
				len21++;
			}
		}
		// When no account of either type exists, items17 and items21 are cleared to null, so the
		// callers classify again once accounts are there.
		if (len17 == 0 && len21 == 0) {
			items17 = null;
			items21 = null;
			return;
		}
		// If only one type exists, the other gets an empty array rather than null. Example: types
		// 17, 21, 17, 5 give items17 two rows and items21 one, and the type 5 row is dropped.
		items17 = new String[len17][];
		items21 = new String[len21][];
		int index17 = 0;
		int index21 = 0;
		for (int i = 0; i < TradeSession.accountList.length; i++) {
			if (Integer.parseInt(TradeSession.accountList[i][0]) == 17) {
				// The rows are the same arrays as in the session list, not copies.
				items17[index17] = TradeSession.accountList[i];
				index17++;
			} else if (Integer.parseInt(TradeSession.accountList[i][0]) == 21) {
				items21[index21] = TradeSession.accountList[i];
				index21++;
			}
		}
	}

	/**
	 * Routes a tapped row by its text rather than its position, so the same code serves both
	 * markets' menus whatever their order.
	 */
	private class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.child_tv);
			String label = tv.getText().toString();
			// Drops the number prefix up to the first dot, e.g. "2.X" becomes "X"; a label with no
			// dot stays whole, since indexOf returns -1 and substring starts at 0.
			label = label.substring(label.indexOf(".") + 1);
			Resources resources = GgtTradeMenu.this.getResources();
			Bundle bundle = null;
			// Each branch puts the market into the Bundle, and query screens also get a request id
			// (id_Mark), a mark_type and a title. A label matching no branch does nothing.
			if (label.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_BUY))) {
				bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtEntrust.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_SELL))) {
				bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtEntrust.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_CANCEL))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12656);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_ENTRUST_CANCEL));
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_CAPTIAL))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12654);
				bundle.putInt("mark_type", 2);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_CAPTIAL));
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_DEAL_QUERY))) {
				bundle = new Bundle();
				bundle.putString("name_Mark", resources.getString(R.string.TradeQueryMenu_DRCX));
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtTabFragmentActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_QUERY))) {
				bundle = new Bundle();
				bundle.putString("name_Mark", resources.getString(R.string.TradeQueryMenu_LSCX));
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtTabFragmentActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_DEAL_TODAY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12660);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DEAL_TODAY));
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_TODAY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12658);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_ENTRUST_TODAY));
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_DEAL_HISTORY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12664);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DEAL_HISTORY));
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_HISTORY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12662);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_ENTRUST_HISTORY));
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_DELIVERY_ORDER))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12676);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DELIVERY_ORDER));
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE))) {
				bundle = new Bundle();
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(BehaviorDeclare.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_VOTE_DECLARE))) {
				bundle = new Bundle();
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(VoteDeclare.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_SUBJECT_MATTER)) || label.equals(resources.getString(R.string.SZ_AND_HK_SUBJECT_MATTER))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12778);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", label);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12776);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", label);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 7);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", label);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 6);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", label);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT))) {
				bundle = new Bundle();
				// For app flags 8646 and 8661 on market 1, vote results use id_Mark 3, the same id
				// as the today's vote result entry; otherwise 12774.
				if ((AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661) && shSzType == 1)
					bundle.putInt("id_Mark", 3);
				else
					bundle.putInt("id_Mark", 12774);
				bundle.putInt("mark_type", 1);
				bundle.putInt("sh_sz_type", shSzType);
				bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_VOTE_RESULT));
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 3);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", label);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 4);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", label);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12986);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", label);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 5);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", label);
				bundle.putInt("sh_sz_type", shSzType);
				startActivity(GgtQuiryActivity.class, bundle);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_OPEN)) || label.equals(resources.getString(R.string.SZ_AND_HK_OPEN))) {
				// Pending open-service state is reset before the request, so outside flag 8621 the
				// reply starts from step 0.
				if (AppConfig.getFlag() == 8621) {
					pendingFlagB = false;
				} else {
					pendingFlagA = false;
					pendingCode = 0;
				}
				// Request 12876 carries the market in field 6738 and "3" in field 2315.
				TradeResult ret = TradeSession.newRequest("12876").setInt("6738", shSzType).setString("2315", "3");
				Packet2[] pack = new Packet2[1];
				pack[0] = new Packet2(ret.getData());
				// Stored before sending so handleResponse can match the reply to this exact
				// request.
				tradeRequest = new TradeRequest2(pack);
				registRequestListener(tradeRequest);
				sendRequest(tradeRequest);
			} else if (label.equals(resources.getString(R.string.SH_AND_HK_ATHORITY)) || label.equals(resources.getString(R.string.SZ_AND_HK_ATHORITY))) {
				if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664) {
					GhGgtAuthorityActivity.start(GgtTradeMenu.this, shSzType);
				} else {
					GgtAuthorityActivity.start(GgtTradeMenu.this, shSzType);
				}
			}
		}
	}

	/**
	 * Feeds the numbered labels to the list; the array is shared with the activity, not copied.
	 */
	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] items;

		public MenuAdapter(Context context, String[] items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child2, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.child_tv);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(items[position]);
			return convertView;
		}

		final class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig hConfig) {
		// Uses the title read in init and routes header clicks to onHeaderClick.
		hConfig.flags = 40;
		hConfig.title = title;
		hConfig.clickListener = this;
	}

	@Override
	public boolean onHeaderClick(View clickView) {
		// The clicked view's tag must be an Integer; tag 0 closes the screen, and false is
		// returned for every click.
		int id = (Integer) clickView.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// Refreshes the header after super so it takes on the new look.
		header.refreshLookFace();
	}
}
