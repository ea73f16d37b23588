/*
 * Builds the credit trading menu screen. init inflates the trade menu layout, titles it, and fills
 * a list with six margin operations through TradeMenuAdapter. Taps on the list go to a
 * CreditMenuItemClickListener created with this screen, which opens the second-level credit menus.
 * Every other lifecycle hook is left empty, so this screen sends no requests and handles no
 * responses.
 */
package com.android.dazhihui.trade.f;

import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.TradeMenuAdapter;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.R;

/**
 * 
 * Description:信用交易模块
 *
 */
public class MarCreTrade extends WindowsManager {

	private ListView listView;// 信用交易 股票交易菜单列表

	private TradeMenuAdapter adapter;// 菜单list的adapter
	// 融资融券菜单
	private String[] menuItems = new String[] { "融资买入", "卖券还款", "现金还款", "融券卖出", "买券还券",
			"现券还券" };

	@Override
	public final void releaseResources() {

	}

	@Override
	public final void init() {
		setContentView(R.layout.trademenu_layout);

		CustomTitle titleLayout = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleLayout.setTitleText("信用交易");

		listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		adapter = new TradeMenuAdapter(this, menuItems);
		listView.setAdapter(adapter);
		// The listener field is assigned by its initializer when the object is constructed, so it
		// is already non-null when init attaches it here.
		listView.setOnItemClickListener(itemClickListener);

	}

	@Override
	public final void refreshView() {

	}

	@Override
	public final void buildMenu(Menu menu) {

	}

	@Override
	public final void handleEvent(int requestType) {

	}

	@Override
	public final void refreshData() {

	}

	@Override
	public final void handleResponse(Response response) {

	}

	// 菜单项点击，进入信用交易二级菜单
	private AdapterView.OnItemClickListener itemClickListener = new CreditMenuItemClickListener(this);
}
