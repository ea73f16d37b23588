/*
 * A menu screen titled 合约查询 that lists four contract queries, covering open and closed financing
 * and securities lending, in a ListView backed by TradeMenuAdapter. Taps go to
 * ContrQueItemClickListener, which is built with this screen. The remaining callbacks are empty,
 * so the screen makes no requests itself.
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

public class MarContrQue extends WindowsManager {

	private ListView listView;
	private TradeMenuAdapter adapter;

	/**
	 * An entry's index here is the position that a tap on it reports to the click listener.
	 */
	private String[] menuItems = new String[] { "未平仓融资查询 ", "未平仓融券查询 ",
			"已平仓融资查询", "已平仓融券查询" };

	private CustomTitle title;

	@Override
	public final void initScreen() {

		setContentView(R.layout.trademenu_layout);

		this.title = ((CustomTitle) findViewById(R.id.mainmenu_upbar));
		this.title.setTitleText("合约查询");
		this.listView = ((ListView) findViewById(R.id.TradeMenu_ListView));
		this.adapter = new TradeMenuAdapter(
				this, this.menuItems);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ContrQueItemClickListener(this);

	@Override
	public final void handleCommand(int i) {
	}

	@Override
	public final void pauseScreen() {

	}

	@Override
	public final void handleResponse(NetworkResponse networkParam) {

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
}
