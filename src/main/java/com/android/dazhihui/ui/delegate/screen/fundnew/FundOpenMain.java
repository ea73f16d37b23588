/*
 * Tabbed screen listing fund companies for account opening, from which FundOpenFormNew is reached.
 * init reads an optional str6225 extra, and initFragments builds one fragment for each tab whose
 * name matches one of two strings, passing that value into the fragment's arguments. The search
 * bar opens FundHistorySearch. When the opening form ends with RESULT_OK, onActivityResult asks
 * FundCompanyFragment to reload, but only if it is the current tab.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FundOpenMain extends TradeTabBaseActivity {
	private TextView searchText;
	private LinearLayout inputLayout;
	private String code6225;
	
	private TradeRequest2 queryRequest;
	@Override
	public final void initViews() {
		super.initViews();
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);
		setCustomView(layout);
		searchText = (TextView) findViewById(R.id.et_search);
		inputLayout = (LinearLayout) findViewById(R.id.inputEtView);
		inputLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Tapping the search bar opens FundHistorySearch with isFuzzy set to true.
				b.putBoolean("isFuzzy", true);
				startActivity(FundHistorySearch.class, b);
			}
		});
	}
	@Override
	public void init(Bundle savedInstanceState) {
		indicatorMode = 0;
		super.init(savedInstanceState);	
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// code6225 stays null when the intent has no extras; the TextUtils.isEmpty checks
			// below treat null and empty alike.
			code6225 = bundle.getString("str6225", "");
		}
	}
	@Override
	public final String getHeaderTitle() {
		return "基金开户";
	}

	@Override
	public final int getTabArrayResId() {
		return R.array.TradeFundOpenTabMenu;
	}

	@Override
	public final void initFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		String[] names = getTabNames();
		// Tabs are matched by their resource strings; a name matching neither string gets no
		// fragment, so the fragment list can be shorter than the tab array.
		for (String name : names) {
			if (name.equals(res.getString(R.string.Company_UnOpen))) {
				Fragment fragment = new FundCompanyFragment();
				Bundle bundle = new Bundle();
				if(!TextUtils.isEmpty(code6225)){
					bundle.putString("str6225", code6225);
				}
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if (name.equals(res.getString(R.string.Company_Open))) {
				Fragment fragment = new FundAccountQueryFragment();
				Bundle bundle = new Bundle();
				// The open-company tab uses FundAccountQueryFragment, configured by id_Mark 11926
				// and isNeedJump true.
				bundle.putInt("id_Mark", 11926);
				bundle.putBoolean("isNeedJump", true);
				if(!TextUtils.isEmpty(code6225)){
					bundle.putString("str6225", code6225);
				}
				fragment.setArguments(bundle);
				fragments.add(fragment);	
			} 
		}
	}
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		if (response == null) {
			return;
		}
		if (requestHandle == queryRequest) {
			// 如果包有错误信息返回并处理
			Packet2 p = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(p, this)) {
				TradeResult result = TradeResult.parse(p.payload);
				if (!result.isSuccess()) {
					showShortToast(result.getValue("21009"));
				} else {
					int len = result.getRowCount();
					if (len > 0) {
						String cName = Functions.nonNull(result.getValue(0, "1089"));//基金简称
						String cId = Functions.nonNull(result.getValue(0, "1115"));//基金账户
						String cType = Functions.nonNull(result.getValue(0, "1944"));
						Bundle b = new Bundle();
						b.putString("cid", cId);
						b.putString("cname", cName);
						b.putString("ctype", cType);
						if(!TextUtils.isEmpty(code6225)){
							b.putString("str6225", code6225);
						}
						Intent intent = new Intent(FundOpenMain.this,FundOpenFormNew.class);
						intent.putExtras(b);
						startActivityForResult(intent,0);
					} else {
						showShortToast("未查到该公司信息");
					}
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Any RESULT_OK, whatever the request code, triggers requestData(true) only when the
	    // current fragment is a FundCompanyFragment.
	    if(resultCode==RESULT_OK){
	    	BaseFragment f = getCurrentFragment();
			if (f!=null&&f instanceof FundCompanyFragment) {
				((FundCompanyFragment) f).requestData(true);
			}
	    }
	}
}
