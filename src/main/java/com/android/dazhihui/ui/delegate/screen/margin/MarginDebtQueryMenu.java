/*
 * Menu screen that lists margin debt queries and opens MarginQueryActivity for the chosen one.
 * Tapping a row strips its number prefix and matches the rest against string resources; each match
 * sends its own id_Mark code, mark_type 1 and the row text as name_Mark. Rows that match nothing
 * do nothing. The header uses flags 40 with its own click listener, and tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SimpleChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 负债查询菜单
 */
public class MarginDebtQueryMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	/**
	 * Public so a caller can set the rows before init; the resource array is used only when it is
	 * still null.
	 */
	public String[] menuItems;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_margin_debt_menu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView lv = (ListView) findViewById(R.id.lv);
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.MarginDebtQueryMenu);
		}
		SimpleChildAdapter adapter;
		adapter = new SimpleChildAdapter(this, menuItems);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new DebtQueryItemClickListener());
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		String title = getString(R.string.MarginCommonQueryMenu_HYCX);
		headerConfig.flags = 40;
		headerConfig.title = title;
		headerConfig.clickListener = this;
	}

	@Override
	public final boolean onHeaderClick(View view) {
		// Only tag 0 is handled; it finishes the activity.
		int tag = (Integer) view.getTag();
		if (tag == 0) {
			finish();
		}
		return false;
	}

	
	/**
	 * Replaces the header that changeLookFace refreshes, so a header set here must already be set
	 * up.
	 */
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}

	final class DebtQueryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The label is read from the tapped row view rather than from menuItems by position,
			// so the match uses the text as displayed.
			TextView tv = (TextView) view.findViewById(R.id.child_tv);
			String itemText = tv.getText().toString();
			// 去掉序号前缀
			itemText = itemText.substring(itemText.indexOf(".") + 1);
			Bundle b = new Bundle();
			// The branches map labels to id_Mark codes 12126, 12028, 12322, 12324, 12320 and
			// 12240, all with mark_type 1. Two labels come from the MarginCommonQueryMenu strings,
			// not from the debt menu strings.
			if (itemText.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) {
				b.putInt("id_Mark", 12126);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", itemText);
				startActivity(MarginQueryActivity.class, b);
			} else if (itemText.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) {
				b.putInt("id_Mark", 12028);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", itemText);
				startActivity(MarginQueryActivity.class, b);
			} else if (itemText.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) {
				b.putInt("id_Mark", 12322);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", itemText);
				startActivity(MarginQueryActivity.class, b);
			} else if (itemText.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {
				b.putInt("id_Mark", 12324);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", itemText);
				startActivity(MarginQueryActivity.class, b);
			} else if (itemText.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) {
				b.putInt("id_Mark", 12320);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", itemText);
				startActivity(MarginQueryActivity.class, b);
			} else if (itemText.equals(getString(R.string.MarginCommonQueryMenu_DRFZCX))) {
				b.putInt("id_Mark", 12240);
				b.putInt("mark_type", 1);
				b.putString("name_Mark", itemText);
				startActivity(MarginQueryActivity.class, b);
			}

		}
	}
}
