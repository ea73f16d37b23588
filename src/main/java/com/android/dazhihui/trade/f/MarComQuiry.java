/*
 * A menu screen titled 综合查询 that lists twelve query entries, from the funds query through the
 * fund-flow query, in a ListView backed by TradeMenuAdapter. Taps go to ComQueryItemClickListener,
 * which is built with this screen. The other lifecycle and network callbacks are empty, so the
 * screen sends and handles no requests of its own.
 */
package com.android.dazhihui.trade.f;

import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.TradeMenuAdapter;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.R;

public class MarComQuiry extends WindowsManager {
	private ListView listView;
	private TradeMenuAdapter adapter;
	/**
	 * Array order sets the position that a tap on each entry reports to the click listener.
	 */
	private String[] menuItems = { "资金查询", "股份查询", "当日委托查询", "历史委托查询", "当日成交查询",
			"历史成交查询", "资产负债查询", "合约查询", "融券券源查询", "标的证券查询", "担保品证券查询",
			"资金流水查询" };

	@Override
	public final void initScreen() {

		setContentView(R.layout.trademenu_layout);

		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitleText("综合查询");
		this.listView = ((ListView) findViewById(R.id.TradeMenu_ListView));
		this.adapter = new TradeMenuAdapter(this, this.menuItems);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ComQueryItemClickListener(this);

	@Override
	public final void handleCommand(int i) {
	}

	@Override
	public final void pauseScreen() {
	}

	@Override
	public final void resumeScreen() {
	}

	@Override
	public final void createMenu(Menu menu) {
	}

	@Override
	public final void destroyScreen() {

	}

	@Override
	public final void handleResponse(NetworkResponse networkParam) {
	}

}
