/*
 * Runs a password check for the account held in StockOptionTableConfig.titleV, shown read-only,
 * and sends one trade packet with the account, the typed password, the phone-login number and
 * device and session fields. handleResponse accepts only the reply to that packet. It turns each
 * returned row, except those whose "1021" value is 17 or 21, into a StockOptionRow and stores the
 * list in StockOptionTableConfig.optionRows. It then clears StockOptionTableConfig.enabled and
 * opens StockOptionsLockActivity with the same category before closing. The "category" extra sets
 * both the header title and the bundle passed on.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionTableConfig.StockOptionRow;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

public class StockOptionsSecondVerify extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	
	private Button button1;
	private EditText editText1,editText2;
	/**
	 * Stays null when the intent has no extras or no "category" key; configureHeader then shows an
	 * empty title.
	 */
	private String category;
	private DzhHeader mHeader;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.margin_col_verify);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = extras.getString("category");
		}
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		mHeader.setup(this, this);
		
		editText1 = (EditText)findViewById(R.id.editText1);
		editText2 = (EditText)findViewById(R.id.editText2);
		button1 = (Button)findViewById(R.id.button1);
		// The account field cannot take focus, so the user only types the password.
		editText1.setFocusable(false);
		editText1.setText(StockOptionTableConfig.titleV != null?StockOptionTableConfig.titleV : "");

		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty password is blocked; a password of spaces is still sent.
				if(editText2.getText().toString().equals("")){
					Toast.makeText(StockOptionsSecondVerify.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else{
					String editString = editText1.getText().toString();
					String editString1 = editText2.getText().toString();
					// The account type from titleW goes out under "1021", as an empty string when
					// titleW is null.
					String accountType = StockOptionTableConfig.titleW != null?StockOptionTableConfig.titleW : "";
					MallManager.getInstance();
					// The account value read from editText1 is sent under both "1016" and "1019",
					// and the editText2 input under "1030"; the phone of the phone login goes under "1203".
					request = new TradeRequest2(new Packet2[]{new Packet2(new TradeResult("12234").put("21010",TradeConstants.value8).
							put("1203", AccountCache.mobileAccount[0]).put("1205", "13").put("1207", "0").
							put("1016", editString).put("1019", editString).put("1005", "").put("1030", editString1).put("1330", "1").
							put("1021", accountType).put("1202", "android " + AppConfig2.getInstance().getVersion()).put("6129", TradeSession.getDeviceModel()).put("6130", TradeSession.getOsVersion()).
							put("6131", TradeSession.getDeviceName()).put("6260", TradeSession.getNetworkType()).put("6183", TradeSession.getDeviceId()).
							put("1750", TradeSession.getClientInfo()).put("2606", TradeSession.getProductVersion()).put("6296", TradeSession.getLanguage()).
							put("6297", "ERR9400").put("6298",TradeSession.getTimeZone()).toBytes())});
					// The listener is registered before sending so the reply reaches
					// handleResponse; each press replaces the request field.
					StockOptionsSecondVerify.this.registRequestListener(request);
					StockOptionsSecondVerify.this.sendRequest(request, true);
				}
			}
		});
	}

	/**
	 * Holds the latest sent request, which handleResponse compares by reference, so replies to
	 * earlier presses are ignored.
	 */
	private TradeRequest2 request;
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
        if (requestHandle == request) {
            Packet2 packet = ((TradeResponse2) response).packet;
            // If the connection check fails, the user gets a network prompt instead of any
            // parsing.
            if (Packet2.checkConnected(packet,this)) {
            	 byte[] payload = packet.payload;
					DataBuffer.decodeBytes(payload);
					TradeResult tradeResult = TradeResult.parse(payload);
					if (tradeResult.isSuccess()) {
						int count = tradeResult.getCount();
						// With zero rows the method returns silently, so the screen stays open
						// with no message.
						if(count == 0){
							return ;
						}else{
							ArrayList<StockOptionRow> optionRows = new ArrayList<StockOptionRow>();
							for (int i = 0; i < count; i++) {
								// rows whose "1021" value is 17 or 21 are left out
								if(!tradeResult.getValue(i, "1021").equals("17") && !tradeResult.getValue(i, "1021").equals("21")){
									// Example: three rows with "1021" values "17", "5" and "21"
									// give a one-row list. If every row is filtered out, the empty
									// list is still stored and the next screen still opens.
									StockOptionRow optionRow = new StockOptionRow();
							        optionRow.contractCode = tradeResult.getValue(i, "1020");
							        optionRow.contractName = tradeResult.getValue(i, "1016");
							        optionRow.lastPrice = tradeResult.getValue(i, "1021");
							        optionRow.changeRate = tradeResult.getValue(i, "1019");
							        optionRow.volume = tradeResult.getValue(i, "1394");
							        optionRow.openInterest = tradeResult.getValue(i, "1005");
							        optionRow.bidPrice = tradeResult.getValue(i, "1059");
							        // The typed password is copied into each row in place of a
							        // server field.
							        optionRow.askPrice = editText2.getText().toString();
							        optionRows.add(optionRow);
								}
							}
							// Overwrites any earlier list held in the static field.
							StockOptionTableConfig.optionRows = optionRows;
							StockOptionTableConfig.enabled = false;
							Bundle bundle = new Bundle();
							bundle.putString("category", category);
							startActivity(StockOptionsLockActivity.class, bundle);
							// Finishing after starting the lock screen removes this screen from
							// the back stack.
							finish();
						}
					} else {
						// The failure text comes from the reply's "21009" field.
						promptTrade(tradeResult.getMessage("21009"));
						return ;
					}
            }else{
            	promptTrade("　　网络连接异常..");
            }
        }
	}
	
    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        // The error dialog appears only while this activity is the current one, so a background
        // instance stays silent.
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(9);
        }
    }
    
    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(1);
        }
    }
    
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		mHeader.changeLookFace();
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// The tag must be an Integer; tag 0 closes the screen, and every click reports itself
		// handled by returning true.
		int n = ((Integer)v.getTag()).intValue();
		if(n==0){
			finish();
		}
		return true;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		
	}

	@Override
	public final void configureHeader(Context context,
			DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = 40;
		// Registering this activity as listener routes header clicks to onHeaderClick.
		headerConfig.clickListener = this;
        headerConfig.title = category == null ? "" : category;
	}

}
