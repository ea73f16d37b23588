/*
 * Entry screen for investor appropriateness. It lists menu items from a string array, numbers
 * them, and routes each tap by comparing the label text to string resources. A tap starts the risk
 * test, opens the ability query, customer information or a tip dialog, or calls requestRiskSurvey,
 * which sends one trade request of type "12282". handleResponse matches the reply to that request.
 * It then either decides whether a retest is allowed, or stores the returned risk fields in static
 * fields and shows them in a prompt.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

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
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 投资者适当性功能入口。
 * @see #requestRiskSurvey(boolean)
 */
public class AppropriatenessMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	
	/**
	 * Kept so handleResponse can tell the reply to this request apart from others. Each
	 * requestRiskSurvey call replaces it, so only the latest request's reply is handled.
	 */
	private TradeRequest2 surveyRequest = null;
	
	/**
	 * These fields are static, so the last values read from a survey reply stay available after
	 * this screen closes. They are written only when the reply succeeds and forceSurvey was false.
	 */
	public static String questionnaireId;
	public static String riskCode;
	public static String riskName;
	public static String surveyCode;
	/** 风险测评到期日。 */
	public static String expireDate;
	
	private DzhHeader header;
	
	private String[] menuItems;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.TradeAppropriatenessMenu);
		}
		
		// Prefixes each label with its one-based position, so the second item becomes "2." plus
		// its text. The click listener strips this prefix off again.
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		
		ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OptionClickListener());
	}

	/**
	 * 菜单项的点击处理。
	 */
	final class OptionClickListener implements AdapterView.OnItemClickListener {
    	@Override
    	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		String title = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
    		// Takes the text after the first dot, so "1.ABC" gives "ABC". For a label with no dot,
    		// indexOf returns -1 and substring(0) keeps the whole title.
    		String name = title.substring(title.indexOf(".") + 1);
    	    Resources res = getResources();
    		if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC))) {
    			// Under flag 8677 the server is asked first whether a retest is allowed; other
    			// flags start the test directly.
    			if (8677 == AppConfig.getFlag()) {
    				requestRiskSurvey(true);
    			} else {
    				TradeSession.startRiskTest(AppropriatenessMenu.this, 2);
    			}
    		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
    			if (AppConfig.isNewAppropriateness()) {
    				startActivity(RiskAbilityQuery.class);
    			} else {
    				requestRiskSurvey(false);
    			}
    		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG))) {
    			startActivity(CustomerInformation.class);
    		} else if (name.equals(res.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS))) {
                // The fourth argument is "1" only when the session account type is 1, and "0"
                // otherwise.
                AppropriatenessManager.getInstance().showTipDialog(AppropriatenessMenu.this, "8", "", TradeSession.accountType == 1 ? "1" : "0", "0");
            }
    	}
    }

	/**
	 * 查询风险等级。
	 * @param forceSurvey 为 true 时检查能否重新测评并进入测评，否则显示风险等级。
	 */
	public final void requestRiskSurvey(boolean forceSurvey) {
		// Field "1671" is set to "1". The boolean stored on the request lets the reply handler
		// tell which of its two uses this request serves.
		TradeResult request = TradeSession.createRequest("12282").put("1671", "1");
		Packet2 packet = new Packet2(request.getBytes());
		surveyRequest = new TradeRequest2(new Packet2[] {packet});
		surveyRequest.data = forceSurvey;
		registRequestListener(surveyRequest);
		sendRequest(surveyRequest, true);
	}

	@Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		if (response == null) {
        	return;
        }

        // Replies to other requests get only the superclass handling.
        if (requestHandle == surveyRequest) {
        	Packet2 packet = ((TradeResponse2) response).packet;
         	if (Packet2.checkConnected(packet, this)) {
         		TradeResult result = TradeResult.parse(packet.payload);
				// A failed reply shows its message in a short centered toast and stops, leaving
				// the static fields unchanged.
				if (!result.isSuccess()) {    		
					Toast toast = Toast.makeText(this, result.getMessage("21009"),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Retest mode. A retest is refused while today is still before the date in field
				// "6280", and allowed from that date on.
				if ((Boolean) requestHandle.getData()) {
					String retest = result.getValue(0, "6280");
					if (Functions.toDate(TradeSession.getToday()) < Functions.toDate(retest)) {
						promptTrade("尊敬的客户： \n根据投资者适当性管理规则，目前您不能进行风险测评！有问题请与开户券商及时联系！ ");
					} else {
						TradeSession.startRiskTest(this, 2);
					}
					return;
				}
				
				questionnaireId = result.getValue(0, "1393");
				riskCode = result.getValue(0, "1336");
				riskName = result.getValue(0, "1322");
				surveyCode = result.getValue(0, "1351");
				expireDate = result.getValue(0, "1337");
				
				// Both code and name are needed; if either one is empty, the not-found prompt is
				// shown.
				if (TextUtils.isEmpty(riskCode) || TextUtils.isEmpty(riskName)) {
					promptTrade("未查询到您的风险等级");
				} else {
					StringBuilder builder = new StringBuilder();
					builder.append("当前用户风险等级：").append(riskName).append(",").append(riskCode).append("。");

					String expiredMessage = "";
					// With no expiry date, expiredMessage stays empty and the final append adds
					// nothing. With a date, the date line is added first. A date earlier than
					// today then gives the expired notice, and any other date asks for a retest
					// before it.
					if (expireDate != null) {
						expiredMessage = "\n风险测评到期日为：" + expireDate + ",";
						builder.append(expiredMessage);
					}
					if (expireDate != null && Functions.toDate(expireDate) < Functions.toDate(TradeSession.getToday())) {
						expiredMessage = "您的风险测评已过期，请再次参加测评。";
					} else if (expireDate != null) {
						expiredMessage = "请于此日期前再次参加测评。";
					}
					
					builder.append(expiredMessage);
					promptTrade(builder.toString());
				}
         	}
        }
    }
	
	@Override
	public final boolean onHeaderClick(View view) {
		// Only the button tagged 0 acts, and it closes the screen; false is returned in every
		// case.
		int id = ((Integer) view.getTag()).intValue();
		switch (id) {
		case 0:
			finish();
		    break;
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.TradeMenu_Appropriateness);
		config.flags = 40;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(LookFace lookFace) {
		// Uses the header field, which setHeader may have replaced since init.
		super.changeLookFace(lookFace);
		header.changeLookFace();
	}
}
