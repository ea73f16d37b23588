/*
 * Shows the fund-trading menu as a numbered list and routes each tapped entry to a query screen,
 * an entrust screen, a browser page or a server check, depending on AppConfig flags. The init
 * method reads the labels from resources and prefixes each with its position; the click listener
 * strips that prefix and compares the rest with string resources to pick a branch. Some branches
 * first send an evaluation-check request and store the chosen action in pendingAction;
 * handleResponse reads it back when the reply arrives. A separate risk-level query fills the
 * shared static risk fields and shows them to the user. The appropriateness flow reports back
 * through showMessage, onFailure and onSuccess, and onResume resumes it.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * Acts as the listener for both the header and the appropriateness manager, so the manager's
 * callbacks and the header's clicks both arrive on this activity.
 */
public class FundMenu extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener,
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Static risk fields are shared by every instance and by other screens; the risk-level query
     * below overwrites riskCode, riskLevel, riskTolerance, investorType and riskExpireDate on each
     * successful reply.
     */
    public static String riskCode;
    /** Whether the investor's risk is evaluated ("0": not yet), set at login and by the fund screens. */
    public static String riskCategory;
	public static String riskTolerance;
	public static String riskLevel;
	/**
	 * Starts as "0"; this class never assigns it.
	 */
	public static String accountStatus = "0";
	public static String riskExpireDate;
	public static String investorType;
	public static String riskNote;
	
	/**
	 * Holds the action chosen before requestEvaluationCheck (0, 1 or 6 in the click branches);
	 * handleResponse reads it to decide which screen to open once the check passes.
	 */
	int pendingAction;
	private DzhHeader titleBar;
	
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Clears any appropriateness flow left from an earlier screen before this menu can start a
        // new one.
        AppropriatenessManager.getInstance().reset();
        setContentView(R.layout.trade_fundmenu);
        titleBar = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // Registers this activity as header config and click listener, so configureHeader supplies
        // the title and flags.
        titleBar.setup(this, this);
        ListView lstMenu = (ListView) findViewById(R.id.FundMenu_ListView);
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.OpenFundMenu);
        }
        // items refers to the same array as menuItems, so the loop rewrites the labels in place;
        // for example {"A","B"} becomes {"1.A","2.B"}, and the adapter receives the numbered
        // labels.
        String[] items = menuItems;
        int ListIndex = 1;
        for (int i = 0; i < menuItems.length; i++) {
        	items[i] = (ListIndex++) + "." + menuItems[i];
        }

        ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, menuItems);
        lstMenu.setAdapter(adapter);
        lstMenu.setOnItemClickListener(new MenuItemClickListener());
    }
    
    /**
     * 列表项点击监听器的实现类
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Recovers the bare label by cutting everything up to and including the first "." (for
         * example "3.X" becomes "X") and then matches it against string resources; a label that
         * matches nothing does nothing.
         */
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            TextView childTextView = (TextView) view.findViewById(R.id.child_tv);
            String menuLabel = childTextView.getText().toString();
            int index = menuLabel.indexOf(".");
            menuLabel = menuLabel.substring(index + 1);
            Resources resources = getResources();
            if (menuLabel.equals(resources.getString(R.string.HZ_JJXX))) {
                Bundle mBudle = new Bundle();
                // Each query branch passes id_Mark, mark_type and name_Mark to
                // FundFragmentActivity; the id_Mark value depends on whether the new fund
                // interface is enabled.
                if(AppConfig.isSupportFundNewInterface()){
                	mBudle.putInt("id_Mark", 12692);
                } else{
                	mBudle.putInt("id_Mark", 11916);
                }
                mBudle.putInt("mark_type", 1);
                mBudle.putString("name_Mark", resources.getString(R.string.HZ_JJXX));
                startActivity(FundFragmentActivity.class, mBudle);
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJRG))) {
            	// With flag 8631 the entry opens a browser page at FundPageHelper.getUrl(); with
            	// 8654 it first asks the server for an evaluation check and opens FundEntrust only
            	// from the reply; otherwise it opens FundEntrust directly with screenId 0.
            	if (AppConfig.getFlag() == 8631) {
            		Bundle b = new Bundle();
            		b.putString("nexturl", FundPageHelper.getUrl());
            		b.putString("names", "示例券商");
            		startActivity(BrowserActivity.class, b);
            	} else if (AppConfig.getFlag() == 8654) {
            		pendingAction = 0;
            		requestEvaluationCheck();
			 	}else{
            	Bundle mBudle = new Bundle();
                mBudle.putInt("screenId", 0);
                startActivity(FundEntrust.class, mBudle);
			 	}
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJSG))) {
            	if (AppConfig.getFlag() == 8631) {
            		Bundle b = new Bundle();
            		b.putString("nexturl", FundPageHelper.getUrl());
            		b.putString("names", "示例券商");
            		startActivity(BrowserActivity.class, b);
            	} else if (AppConfig.getFlag() == 8654) {
            		// Stored so that the reply handler opens FundEntrust with screenId 1, the same
            		// target as the direct path below.
            		pendingAction = 1;
            		requestEvaluationCheck();
            	} else{
		            Bundle mBudle = new Bundle();
		            mBudle.putInt("screenId", 1);
		            startActivity(FundEntrust.class, mBudle);
                }
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJSH))) {
                Bundle mBudle = new Bundle();
                if(AppConfig.isSupportFundNewInterface()){
                	mBudle.putInt("id_Mark", 12696);
                } else{
                	mBudle.putInt("id_Mark", 11906);
                }
                mBudle.putInt("mark_type", 3);
                mBudle.putString("name_Mark", getResources().getString(R.string.HZ_JJSH));
                startActivity(FundFragmentActivity.class, mBudle);
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJDT))) {
                startActivity(FundAutoInvestmentMain.class);
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJCD))) {
                Bundle mBudle = new Bundle();
                if(AppConfig.isSupportFundNewInterface()){
                	mBudle.putInt("id_Mark", 12698);
                } else{
                	mBudle.putInt("id_Mark", 11908);
                }

                mBudle.putInt("mark_type", 1);
                mBudle.putString("name_Mark", resources.getString(R.string.HZ_JJCD));
                startActivity(FundFragmentActivity.class, mBudle);
            } else if (menuLabel.equals(resources.getString(R.string.HZ_WTCX))) {
                Bundle mBudle = new Bundle();
                if(AppConfig.isSupportFundNewInterface()){
	                mBudle.putInt("id_Mark", 12702);
                } else{
                	mBudle.putInt("id_Mark", 1);
                }
                mBudle.putInt("mark_type", 1);
                mBudle.putString("name_Mark", resources.getString(R.string.HZ_WTCX));
                startActivity(FundFragmentActivity.class, mBudle);

            } else if (menuLabel.equals(resources.getString(R.string.HZ_LSCJ))) {
                Bundle mBudle = new Bundle();
                if(AppConfig.isSupportFundNewInterface()){
                	mBudle.putInt("id_Mark", 12708);
                } else{
                	mBudle.putInt("id_Mark", 11912);
                }
                mBudle.putInt("mark_type", 1);
                mBudle.putString("name_Mark", resources.getString(R.string.HZ_LSCJ));
                startActivity(FundFragmentActivity.class, mBudle);
            } else if (menuLabel.equals(resources.getString(R.string.HZ_FGMX))) {
                Bundle mBudle = new Bundle();
                if(AppConfig.isSupportFundNewInterface()){
                	// Uses the same id_Mark pair as the redemption entry, and mark_type 1 tells
                	// the fragment screen which view to show.
                	mBudle.putInt("id_Mark", 12696);
                } else{
                	mBudle.putInt("id_Mark", 11906);
                }
                mBudle.putInt("mark_type", 1);
                mBudle.putString("name_Mark", resources.getString(R.string.HZ_FGMX));
                startActivity(FundFragmentActivity.class, mBudle);
            } else if (menuLabel.equals(resources.getString(R.string.HZ_FHFS))) {
            	if (AppConfig.getFlag() == 8631) {
			 		 Bundle b = new Bundle();
           		b.putString("nexturl", FundPageHelper.getUrl());
           		b.putString("names", "示例券商");
           	startActivity(BrowserActivity.class, b);
			 	}else{
	                Bundle mBudle = new Bundle();
	                if(AppConfig.isSupportFundNewInterface()){
	                	mBudle.putInt("id_Mark", 12696);
	                } else{
	                mBudle.putInt("id_Mark", 11906);
	                }
	                mBudle.putInt("mark_type", 5);
	                mBudle.putString("name_Mark", getResources().getString(R.string.HZ_FHFS));
	                startActivity(FundFragmentActivity.class, mBudle);
			 	}
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJZH))) {
            	if (AppConfig.getFlag() == 8631) {
			 		 Bundle b = new Bundle();
           		b.putString("nexturl", FundPageHelper.getUrl());
           		b.putString("names", "示例券商");
           	startActivity(BrowserActivity.class, b);
				}else if (AppConfig.getFlag() == 8654) {
            		// Action 6 makes handleResponse build the same bundle as the else branch below
            		// (mark_type 6) once the check passes.
            		pendingAction = 6;
            		requestEvaluationCheck();
            	} else{
	                Bundle mBudle = new Bundle();
	                if(AppConfig.isSupportFundNewInterface()){
	                	mBudle.putInt("id_Mark", 12696);
	                } else{
	                mBudle.putInt("id_Mark", 11906);
	                }
	                mBudle.putInt("mark_type", 6);
	                mBudle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
	                startActivity(FundFragmentActivity.class, mBudle);
			 	}
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJFC))
                    || menuLabel.equals(resources.getString(R.string.HZ_JJHB))) {
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJKH))) {
            	 if (AppConfig.getFlag() == 8631) {
            		 Bundle b = new Bundle();
            		 b.putString("nexturl", FundPageHelper.getUrl());
            		 b.putString("names", "示例券商");
            		 startActivity(BrowserActivity.class, b);
            	} else if ((AppConfig.getFlag() == 8606 || (AppConfig.getFlag() == 8635 && RiskEvaluationNew.accountType == 1)) && AppConfig.isNewAppropriateness()) {
					AppropriatenessManager.getInstance().begin(FundMenu.this, FundMenu.this, null, null, null, "25", "18", "0");
				} else if (AppConfig.getFlag() == 8634){
                    // Flag 8634 hands account opening to TradeSession instead of the tip screen.
                    TradeSession.openFundAccount(FundMenu.this, "2");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);
                    startActivity(TipActivity.class, bundle);
                }
            } else if (menuLabel.equals(resources.getString(R.string.HZ_JJZHCX))) {
                Bundle mBudle = new Bundle();
                if(AppConfig.isSupportFundNewInterface()){
                	mBudle.putInt("id_Mark", 12898);
                } else{
                	mBudle.putInt("id_Mark", 11926);
                }
                mBudle.putInt("mark_type", 1);
                mBudle.putString("name_Mark", resources.getString(R.string.HZ_JJZHCX));
                startActivity(FundFragmentActivity.class, mBudle);
            }else if (menuLabel.equals(resources.getString(R.string.HZ_JJFXCF))) {
	           TradeSession.startRiskEvaluation(FundMenu.this, 2);
	        }  else if (menuLabel.equals(resources.getString(R.string.HZ_JJJBCX))) {
              // In new-appropriateness mode a separate query screen is opened; otherwise request
              // 12282 is sent and its reply is handled in the riskLevelRequest branch of
              // handleResponse.
              if(AppConfig.isNewAppropriateness()){
                    startActivity(RiskAbilityQuery.class);
                } else {
            	 TradeResult request = TradeSession.buildRequest("12282");
                request.put("1671", "2");
                Packet2 packet2 = new Packet2(request.getData());
				Packet2[] pack = {packet2};
                // Keeping the request in a field lets handleResponse match the reply by identity;
                // sending again replaces it, so only the latest request's reply is handled.
                riskLevelRequest = new TradeRequest2(pack);
				registRequestListener(riskLevelRequest);
				sendRequest(riskLevelRequest, true);
            }} else if (menuLabel.equals(resources.getString(R.string.HZ_CNJJ))) {
				startActivity(IFundMenu.class);
			} else if (menuLabel.equals(resources.getString(R.string.HZ_DQLCCPFE))) {
				Bundle b = new Bundle();
                b.putInt("id_Mark", 12374);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", resources.getString(R.string.HZ_DQLCCPFE));
				startActivity(FundFragmentActivity.class, b);
			}
        }
    }

    private String[] menuItems;

    @Override
    protected void onResume() {
    	super.onResume();
    	if(AppConfig.isNewAppropriateness()) {
    		if(AppropriatenessManager.getInstance().isBoundTo(this)) {
    			if(AppropriatenessManager.getInstance().waitingForReturn){
    				AppropriatenessManager.getInstance().proceed();
    			}
    		}
    	}
    }

    @Override
	public final void showMessage(String information) {
		if (information != null)
			promptTrade(information);
	}

	@Override
	public final void onFailure() {
		promptTrade("网络或接口异常，适当性检查中断");
	}
	@Override
	public final void onSuccess(String author) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 6);
		bundle.putString("str6225", author);
		startActivity(TipActivity.class, bundle);
	}
	
	TradeRequest2 riskLevelRequest = null;
	private TradeRequest2 evaluationCheckRequest = null;
	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		super.handleResponse(handle, response);
		if (response == null) {
			return;
		}
		if (handle == riskLevelRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			// Packet2.checkConnected decides whether the packet can be used at all; if it returns
			// false, nothing more is done here.
			if (Packet2.checkConnected(packet, this)) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (!result.isSuccess()) {
					// On a failed result the server text in field 21009 is shown as a centred
					// short toast, and the static risk fields keep their previous values.
					Toast toast = Toast.makeText(this, result.getValue("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();

				} else {
					// Each value is read from row 0 of the result, so only the first returned
					// record is used.
					riskCode = result.getString(0, "1393");
					riskLevel = result.getString(0, "1336");
					riskTolerance = result.getString(0, "1322");
					investorType = result.getString(0, "1351");
					riskExpireDate = result.getString(0, "1337");
					// Both riskLevel and riskTolerance must be non-empty; if either is missing,
					// only the not-found prompt is shown, even though the static fields were
					// already overwritten.
					if (TextUtils.isEmpty(riskLevel) || TextUtils.isEmpty(riskTolerance)) {
				 		promptTrade("未查询到您的风险等级");
					} else {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("当前用户风险等级：" + riskTolerance + "," + riskLevel + "。");
						if (riskExpireDate != null) {
						stringBuilder.append("\n风险测评到期日为：" + riskExpireDate + ",");
						}
						// The expiry check compares the two date strings as numbers, so it orders
						// them correctly only when both use the same digit layout; an earlier
						// expiry adds the expired notice, otherwise the message asks for
						// re-evaluation before that date.
						if (riskExpireDate != null && Functions.parseNumber(riskExpireDate) < Functions.parseNumber(TradeSession.getCurrentDate())) {
							stringBuilder.append("您的风险测评已过期，请再次参加测评。");
						} else if (riskExpireDate != null) {
							stringBuilder.append("请于此日期前再次参加测评。");
						}
						promptTrade(stringBuilder.toString());
					}
				}
			}
		}else if (handle == evaluationCheckRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, this)) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (!result.isSuccess()) {
					Toast toast = Toast.makeText(this, result.getValue("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					String resultCode = result.getString(0, "6040");
					// Only a result code of exactly "0" shows the warning dialog; an empty or any
					// other code counts as passing and opens the screen chosen by pendingAction.
					if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
						final String warning = result.getString(0, "1208");

						BaseDialog dialog = new BaseDialog();
						dialog.setTitle(getString(R.string.warn));
						dialog.content = warning;
						dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
							@Override
							public final void onListener() {
								// Confirming starts the risk evaluation with the same argument as
								// the menu's evaluation entry; cancelling simply closes the dialog
								// and opens nothing.
								TradeSession.startRiskEvaluation(FundMenu.this, 2);
							}
						});
						dialog.setCancelButton(getResources().getString(R.string.cancel), null);
						// The dialog cannot be dismissed with back or an outside tap, so the user
						// must choose confirm or cancel.
						dialog.setCancelable(false);
						dialog.showIfAttached(this);
					} else {
						Bundle b = new Bundle();
						// Any pendingAction other than 0, 1 or 6 opens nothing, which matches the
						// three values set by the click branches.
						if (pendingAction == 0) {
							b.putInt("screenId", 0);
			                startActivity(FundEntrust.class, b);
						} else if (pendingAction == 1) {
							b.putInt("screenId", 1);
			                startActivity(FundEntrust.class, b);
						} else if (pendingAction == 6) {
							 if(AppConfig.isSupportFundNewInterface()){
				                	b.putInt("id_Mark", 12696);
				                } else{
				                b.putInt("id_Mark", 11906);
				                }
                				b.putInt("mark_type", 6);
                				b.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
                			startActivity(FundFragmentActivity.class, b);
						}
					}
				}
			}
		}
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Assumes every header view carries an Integer tag; a tag of 0 closes this screen, and
		// returning false for every tag leaves the event unhandled by this method.
		int id = ((Integer) v.getTag()).intValue();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The flags value is passed to DzhHeader as is, and the title is fixed text rather than a
		// resource.
		config.flags = 40;
		config.title = "基金交易";
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.titleBar = header;
	}

	/**
	 * Builds request 12796 with fields 1026 and 2315 and sends it; the caller must set
	 * pendingAction first, because the reply handler reads it to choose the next screen.
	 */
	public final void requestEvaluationCheck() {
		TradeResult request = TradeSession.buildRequest("12796");
		request.put("1026", "3").put("2315", "0");
		Packet2 packet2 = new Packet2(request.getData());
		Packet2[] pack = { packet2 };
		// Replaces any earlier check request, so a reply to an older check no longer matches in
		// handleResponse and is ignored there.
		evaluationCheckRequest = new TradeRequest2(pack);
		registRequestListener(evaluationCheckRequest);
		sendRequest(evaluationCheckRequest, true);
	}

	/**
	 * 收到换肤通知调用函数
	 */
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// Relies on titleBar having been set in init or setHeader before the first skin change
		// arrives.
		titleBar.refreshLookFace();
	}
}
