/*
 * Builds a numbered menu from the TradeXWRMenu string array and routes each tap to a screen. The
 * click listener strips the number prefix and compares the remaining name with menu string
 * resources. Most entries launch XwrFragmentActivity with id_Mark as the query or entrust command,
 * mark_type, and name_Mark as the title. The credit entry opens XwrZxsx, and only for individual
 * customers. Pledge financing starts at the product query with gotoFlag set, so XwrQueryFragment
 * offers financing when a product row is tapped.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class XwrTradeMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private String[] strArray;

	@Override
	public final boolean onHeaderClick(View v) {
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// Uses the same header flags and listener wiring as the other screens in this package.
		config.flags = 40;
		config.title = "小微融";
		config.clickListener = this;
	}

	private DzhHeader head = null;

	@Override
	public final void setHeader(DzhHeader head) {
		this.head = head;
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		head.refreshLookFace();

	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_fundmenu);

		head = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		head.setup(this, this);
		ListView fundMenu = (ListView) findViewById(R.id.FundMenu_ListView);

		// strArray is empty on first init and is loaded from the TradeXWRMenu resource.
		if (strArray == null) {
			Resources res = getResources();
			strArray = res.getStringArray(R.array.TradeXWRMenu);
		}
		strArray = strArray;
		// Each entry gets a 1-based prefix: "A" at index 0 becomes "1.A". The click handler
		// removes the prefix again before matching.
		for (int i = 0; i < strArray.length; i++) {
			strArray[i] = (i + 1) + "." + strArray[i];
		}
		// The adapter receives the prefixed array, so the displayed text is what onItemClick later
		// reads back from child_tv.
		ExpandableChildAdapter fundMenuAdapter = new ExpandableChildAdapter(this, strArray);
		fundMenu.setAdapter(fundMenuAdapter);
		fundMenu.setOnItemClickListener(new MenuItemClickListener());
	}

	final class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			Resources res = getResources();
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String menuItemName = textView.getText().toString();
			// Everything up to and including the first dot is dropped, so "3.X" gives "X". A text
			// without a dot stays whole, because indexOf returns -1 and substring(0) keeps it all.
			String newMenuName = menuItemName.substring(menuItemName.indexOf(".") + 1);
			// Names are tested against the string resources in order, and a name matching none of
			// them opens nothing.
			if (newMenuName.equals(res.getString(R.string.XWRMenu_ZXSX))) {
				// XwrAuthHelper.individual has to be set before this tap. Non-individual customers
				// get a prompt instead of the credit screen.
				if (XwrAuthHelper.individual) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					startActivity(XwrZxsx.class, bundle);
				} else {
					promptTrade("信息提示", "非个人客户，需柜台办理授信操作！ ",
							"确认", null, null);
				}
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_ZYRZ))) {
				Bundle bundle = new Bundle();
				// Pledge financing opens the product query, command 12730, with gotoFlag true and
				// the product-info query's title. The financing itself starts from a row tap in
				// XwrQueryFragment.
				bundle.putInt("id_Mark", 12730);
				bundle.putBoolean("gotoFlag", true);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", res.getString(R.string.XWRMenu_PZXXCX));
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_BCZY))) {
				Bundle bundle = new Bundle();
				// Shares command 12770 with the financing confirmation in XwrQueryFragment, but
				// uses mark_type 4002 instead of 4001.
				bundle.putInt("id_Mark", 12770);
				bundle.putInt("mark_type", 4002);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_GHSQ))) {
				Bundle bundle = new Bundle();
				// The repayment application uses command 12742 with mark_type 4003.
				bundle.putInt("id_Mark", 12742);
				bundle.putInt("mark_type", 4003);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_BDZQCX))) {
				Bundle bundle = new Bundle();
				// Entries with mark_type 1 pass their query command straight through as id_Mark
				// and show the tapped name as the title. Their categories match the cases in
				// XwrQueryFragment.
				bundle.putInt("id_Mark", 12732);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_DRRZSQCX))) {
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12734);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_PZXXCX))) {
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12730);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_RZHYCX))) {
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12738);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			} else if (newMenuName.equals(res.getString(R.string.XWRMenu_YLJRZHYCX))) {
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12736);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			}else if(newMenuName.equals(res.getString(R.string.XWRMenu_ZYMXCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12740);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			}else if(newMenuName.equals(res.getString(R.string.XWRMenu_EDXXCX))){
				Bundle bundle = new Bundle();
				// Credit-limit information is the only entry using command 12728 with mark_type
				// 4007.
				bundle.putInt("id_Mark", 12728);
				bundle.putInt("mark_type", 4007);
				bundle.putString("name_Mark", newMenuName);
				startActivity(XwrFragmentActivity.class, bundle);
			}
		}
	}
}
