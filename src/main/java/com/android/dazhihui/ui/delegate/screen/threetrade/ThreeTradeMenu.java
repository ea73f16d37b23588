/*
 * Shows a trading menu as a grid of cells and a vertical list of query entries, each drawn from a
 * string array chosen by bjsMode first and then by AppConfig flags. init may start a stock query
 * whose callbacks reset hasNewStock and rebuild the list, so a marker appears or disappears on the
 * new-share entry. A click is dispatched by comparing the row's label text with resource strings,
 * and the match starts another activity with extras in a Bundle. Grid labels with no trading match
 * are passed on to the list listener. Both listeners stop with a warning dialog when TradeSession
 * reports no shareholder account.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.List;

/** 新三板交易菜单 */
public class ThreeTradeMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/**
	 * Set in init from the layout and also through setHeader; changeLookFace dereferences it, so
	 * it must be set before a look change arrives.
	 */
	private DzhHeader header;

	/**
	 * Filled only while null, so a second init call on the same instance keeps the first array
	 * even if bjsMode or the flags changed.
	 */
	private String[] menuItems;

	private String[] searchItems;

	/**
	 * Starts from the intent extra, may be overwritten by the stock query callbacks, and is read
	 * each time populateSearchMenu rebuilds the list.
	 */
	boolean hasNewStock;

	/** 北交所特别处理 */
	private boolean bjsMode = false;

	/** 交易 */
	private TableLayout menuTable = null;
	/** 查询 */
	private LinearLayout menuLayout = null;

	private LayoutInflater inflater = null;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_three_ban_menu);
		inflater = LayoutInflater.from(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hasNewStock = bundle.getBoolean("has_new_stock", false);
			// Only a mark_type of exactly 52 turns bjsMode on; a missing key reads as 0 and leaves
			// it off.
			bjsMode = (bundle.getInt("mark_type") == 52);
		}

		/** 北交所特别处理 */
		if (menuItems == null) {
			// bjsMode takes precedence, so the rule-change flag is only consulted outside that
			// mode.
			if (bjsMode) {
				menuItems = getResources().getStringArray(R.array.BjsTradeNewMenu);
			} else if (AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
				menuItems = getResources().getStringArray(R.array.ThreeTradeNewMenu);
			} else {
				menuItems = getResources().getStringArray(R.array.ThreeTradeMenu);
			}

		}
		if (searchItems == null) {
			if (bjsMode) {
				searchItems = getResources().getStringArray(
						R.array.BjsTradeSearchNewMenu);
			} else if (AppConfig.isSupportNewThreeMarketAfterRuleChange()) {
				searchItems = getResources().getStringArray(R.array.ThreeTradeSearchNewMenu);
			} else {
				searchItems = getResources().getStringArray(R.array.ThreeTradeSearchMenu);
			}
		}

		// 判断是否有新股申购
		if (AppConfig.isSupportThreeMarketStock20200107() && !AppConfig.isSupportBjStockExchange()) {
			// The query runs only when the first flag is on and the second is off; otherwise
			// hasNewStock keeps the value from the intent.
			ThreeTradeStockQuery query = new ThreeTradeStockQuery();
			query.listener = new ThreeTradeStockQuery.StockListCallback() {
				@Override
				public void onStockListReceived(List<ThreeTradeNewStock> newStockList) {
					// An empty list clears the flag and rebuilds the menu, so a dot already drawn
					// from the intent extra is removed.
					if (newStockList.size() > 0) {
						hasNewStock = true;
						populateSearchMenu();
					} else {
						hasNewStock = false;
						populateSearchMenu();
					}
				}

				@Override
				public void onEmpty() {
					hasNewStock = false;
					populateSearchMenu();
				}

				@Override
				public void onStart() {
					// The loading dialog shown here is dismissed only in onFinish, so the query is
					// expected to call onFinish after onStart.
					getLoadingDialog().show();
				}

				@Override
				public void onFinish() {
					getLoadingDialog().dismiss();
				}
			};
			query.requestStocks(4097);
		}
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// bjsMode is already set at this point, and configureHeader reads it to pick the title.
		header.setup(this, this);
		menuTable = (TableLayout) findViewById(R.id.tl_menu);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

		// Clearing first keeps a repeated init from appending a second copy of the grid.
		menuTable.removeAllViews();
		int colNum = bjsMode ? 2 : 4;
		// The float cast keeps the partial last row: 10 items over 4 columns gives ceil(2.5) = 3
		// rows, where integer division would give 2 and drop two items.
		int rowNum = (int) Math.ceil((float) menuItems.length / colNum);
		for (int i = 0; i < rowNum; i++) {
			TableRow tableRow = new TableRow(this);
			tableRow.setOrientation(TableRow.HORIZONTAL);
			menuTable.addView(tableRow);
			for (int j = 0; j < colNum; j++) {
				int index = i * colNum + j;

				LinearLayout ll = (LinearLayout) inflater.inflate(
						R.layout.trade_three_ban_menu_table_item, null);
				// Width 0 with weight 1 makes every cell in a row take an equal share of the
				// width.
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0,
						TableRow.LayoutParams.WRAP_CONTENT, 1f);
				ll.setLayoutParams(layoutParams);
				tableRow.addView(ll);
				if (index >= menuItems.length) {
					// INVISIBLE rather than GONE keeps the empty cell's space, so with 3 rows for
					// 10 items the last two slots still hold the first two cells to quarter
					// widths.
					ll.setVisibility(View.INVISIBLE);
				} else {
					TextView tv = (TextView) ll.findViewById(R.id.tv_text);
					ImageView iv = (ImageView) ll.findViewById(R.id.iv_icon);
					tv.setText(menuItems[index]);
					iv.setBackgroundResource(getMenuIconRes(menuItems[index]));
					// Each cell's root view gets the listener, and the listener later finds
					// tv_text inside that root.
					ll.setOnClickListener(menuClickListener);
				}
			}

		}

		populateSearchMenu();
	}

	/**
	 * Removes every row and inflates the list again, so calling it after hasNewStock changes
	 * replaces rows instead of adding to them.
	 */
	final void populateSearchMenu() {
		menuLayout.removeAllViews();
		for (int i = 0; i < searchItems.length; i++) {
			// With the exchange flag on, the new-share entry is left out entirely, so its marker
			// can never appear.
			if (AppConfig.isSupportBjStockExchange()
					&& searchItems[i].equals(getResources().getString(R.string.ThreeTradeMenu_XGSGXJ))) {
				continue;
			}
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.trade_three_ban_menu_ll_item, null);
			menuLayout.addView(ll);

			TextView tv = (TextView) ll.findViewById(R.id.tv_text);
			ImageView iv = (ImageView) ll.findViewById(R.id.iv_icon);
			tv.setText(searchItems[i]);
			iv.setImageResource(getMenuIconRes(searchItems[i]));
			// The listener sits on the inner R.id.ll view, so the tv_text that searchClickListener
			// reads must lie inside that view.
			ll.findViewById(R.id.ll).setOnClickListener(searchClickListener);

			// Compares with the last index of the array, not the last row added; if that entry was
			// skipped above, no row loses its arrow.
			if (i == searchItems.length - 1) {
				// 最后一项去掉右边箭头
				View arrow = ll.findViewById(R.id.iv);
				arrow.setVisibility(View.GONE);
			}

			if (searchItems[i].equals(getString(R.string.ThreeTradeMenu_XGSGXJ))) {
				if (hasNewStock) {
					// 有新股申购
					View dotView = ll.findViewById(R.id.tv_tip);
					dotView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Maps a label to a drawable by comparing it in turn with resource strings; the first match
	 * wins, and a label that matches none returns -1.
	 */
	private int getMenuIconRes(String item) {
		if (item.equals(getResources().getString(R.string.ThreeTradeMenu_XJMR))) {
			// Only this exact AppConfig flag value selects the red variant; every other value gets
			// the default icon.
			if (AppConfig.getFlag() == 8661) {
				return R.drawable.trade_three_ban_xjmr_red;
			} else {
				return R.drawable.trade_three_ban_xjmr;
			}
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_XJMC))) {
			return R.drawable.trade_three_ban_xjmc;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DJMR))) {
			return R.drawable.trade_three_ban_djmr;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DJMC))) {
			return R.drawable.trade_three_ban_djmc;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_CJQRMR))) {
			return R.drawable.trade_three_ban_cjqrm;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_CJQRMC))) {
			return R.drawable.trade_three_ban_cjqrmc;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
			return R.drawable.trade_three_ban_hbqrmr;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
			return R.drawable.trade_three_ban_hbqrmc;
		// 协议买入卖出
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DZMR))) {
			// With the 20180501 rule flag off, this label reuses the icon of the DJMR entry, and
			// DZMC likewise reuses DJMC's.
			if(AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()){
				if (AppConfig.getFlag() == 8661) {
					return R.drawable.trade_three_ban_xymr_red;
				} else {
					return R.drawable.trade_three_ban_xymr;
				}
			}else {
				return R.drawable.trade_three_ban_djmr;
			}
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DZMC))) {
			if(AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()){
				return R.drawable.trade_three_ban_xymc;
			}else {
				return R.drawable.trade_three_ban_djmc;
			}
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DJSBHQ))) {
			return R.drawable.trade_three_ban_cjcx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DRWT))) {
			return R.drawable.trade_three_ban_wtcx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_WTCD))) {
			return R.drawable.trade_three_ban_wtcd;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_CJCX))) {
			return R.drawable.trade_three_ban_cjcx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_KJYZQCX))) {
			return R.drawable.trade_three_ban_kjyzqcx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_YXGBJZR))) {
			return R.drawable.trade_three_ban_yxgbjzr;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_CCCX))) {
			return R.drawable.trade_three_ban_cccx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_XGSGXJ))) {
			return R.drawable.trade_three_ban_xgsg;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_TZZXXCX))) {
			return R.drawable.trade_three_ban_tzzxxcx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_TZZKJYSX))) {
			return R.drawable.trade_three_ban_tzzkjysx;
		}else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_YYSG))) {
			return R.drawable.trade_three_ban_yysb;
		}
		// 当日查询、历史查询、交割单
		else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_DRCX))) {
			return R.drawable.three_trade_ban_drcx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_LSCX))) {
			return R.drawable.three_trade_ban_lscx;
		} else if (item.equals(getResources().getString(R.string.ThreeTradeMenu_JGD))) {
			return R.drawable.three_trade_ban_jgd;
		}else {
			return -1;
		}
	}

	/**
	 * 菜单项点击处理
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		// Cells show only labels from menuItems, and the comparisons below decide the target
		// activity and its extras.
		@Override
		public void onClick(View v) {
			// Without a shareholder account, only the dialog is shown and the method returns
			// before reading the label.
			if (!TradeSession.hasShareholderAccount()) {
				final BaseDialog dialog = new BaseDialog();
				dialog.setTitle(getString(R.string.warn));
				dialog.content = "没有股东账号不能交易。";
				dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

					@Override
					public void onListener() {
						dialog.dismiss();
					}
				});
				dialog.showIfAttached(ThreeTradeMenu.this);

				return;
			}

			// The target is chosen by the shown label text, so label and resource strings must
			// stay identical.
			String menu = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
			Resources r = getResources();
			Bundle bundle = new Bundle();
			bundle.putString("name", menu);
			if (menu.equals(r.getString(R.string.ThreeTradeMenu_XJMR))) {
				// With the rule flag on the screen gets id_Mark 22032 and mark_type 9, otherwise
				// 11146 and 2; screenId 0 here and 1 for XJMC is the only difference between the
				// two labels.
				if(AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()){
					bundle.putInt("screenId", 0);
					bundle.putInt("id_Mark", 22032);
					bundle.putInt("mark_type", 9);
					bundle.putString("name_Mark", menu);
					startActivity(ThreeTradeFragmentActivity.class, bundle);
				}else {
					bundle.putInt("screenId", 0);
					bundle.putInt("id_Mark", 11146);
					bundle.putInt("mark_type", 2);
					bundle.putString("name_Mark", menu);
					startActivity(ThreeTradeFragmentActivity.class, bundle);
				}
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_XJMC))) {
				if(AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()){
					bundle.putInt("screenId", 1);
					bundle.putInt("id_Mark", 22032);
					bundle.putInt("mark_type", 9);
					bundle.putString("name_Mark", menu);
					startActivity(ThreeTradeFragmentActivity.class, bundle);
				}else {
					bundle.putInt("screenId", 1);
					bundle.putInt("id_Mark", 11146);
					bundle.putInt("mark_type", 2);
					bundle.putString("name_Mark", menu);
					startActivity(ThreeTradeFragmentActivity.class, bundle);
				}
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_DZMR))) {
				// bjsMode sends the order to the newer activity even when the rule flag is off,
				// and only that path passes bjs_type.
				if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() || bjsMode) {
					bundle.putInt("screenId", 8);
					bundle.putBoolean("bjs_type", bjsMode);
					startActivity(OrderWithEachOtherEntrustNew.class, bundle);
				} else {
					bundle.putInt("screenId", 8);
					startActivity(OrderWithEachOtherEntrust.class, bundle);
				}
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_DZMC))) {
				if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() || bjsMode) {
					bundle.putInt("screenId", 9);
					bundle.putBoolean("bjs_type", bjsMode);
					startActivity(OrderWithEachOtherEntrustNew.class, bundle);
				} else {
					bundle.putInt("screenId", 9);
					startActivity(OrderWithEachOtherEntrust.class, bundle);
				}
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_DJMR))) {
				bundle.putInt("screenId", 2);
				bundle.putInt("id_Mark", 11146);
				bundle.putInt("mark_type", 2);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_DJMC))) {
				bundle.putInt("screenId", 3);
				bundle.putInt("id_Mark", 11146);
				bundle.putInt("mark_type", 2);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_CJQRMR))) {
				bundle.putInt("screenId", 4);
				startActivity(OrderConfirmEntrust.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_CJQRMC))) {
				bundle.putInt("screenId", 5);
				startActivity(OrderConfirmEntrust.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
				bundle.putInt("screenId", 6);
				startActivity(OrderWithEachOtherEntrust.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
				bundle.putInt("screenId", 7);
				startActivity(OrderWithEachOtherEntrust.class, bundle);
			} else {
				// The cells of the new menu that the query list also holds (tender offer, new shares).
				searchClickListener.onClick(v);
			}

		}
	};

	/**
	 * Also reached from menuClickListener for grid labels with no trading branch; v is then a grid
	 * cell, whose tv_text is read the same way.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same account check as the grid, with its own message, because the list can be
			// clicked directly without passing through the grid.
			if (!TradeSession.hasShareholderAccount()) {
				final BaseDialog dialog = new BaseDialog();
				dialog.setTitle(getString(R.string.warn));
				dialog.content = "没有股东号不能查询。";
				dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

					@Override
					public void onListener() {
						dialog.dismiss();
					}
				});
				dialog.showIfAttached(ThreeTradeMenu.this);
				return;
			}

			String menu = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
			Resources r = getResources();
			Bundle bundle = new Bundle();
			bundle.putString("name", menu);
			if (menu.equals(r.getString(R.string.ThreeTradeMenu_DRWT))) {
				// Most branches replace the bundle, which drops the "name" key put above; only the
				// DJSBHQ branch puts it back.
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12598);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_WTCD))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12600);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_CJCX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12622);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_DJSBHQ))) {
				bundle = new Bundle();
				bundle.putString("name", menu);
				startActivity(ThreeMarketTableNew.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_KJYZQCX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22026);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_YXGBJZR))) {
				bundle = new Bundle();
				bundle.putBoolean("bjs_type", bjsMode);
				startActivity(OrderTransferMenu.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_CCCX))) {
				// CCCX and XGSGXJ start their activities with no extras at all, so bjsMode is not
				// passed to them.
				startActivity(NewThreeMarketCaptialHoldActivity.class);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_XGSGXJ))) {
				startActivity(ThreeTradeSharePurchase.class);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_YYSG))) {
				bundle = new Bundle();
				bundle.putBoolean("bjs_type", bjsMode);
				bundle.putInt("first_show_position", 0);
				// The tender-offer screen always opens on position 0 here and receives bjs_type
				// like the transfer menu.
				startActivity(ThreeTradeTenderOfferActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_TZZXXCX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22084);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_TZZKJYSX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22086);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_DRCX)) || menu.equals(r.getString(R.string.ThreeTradeMenu_LSCX))) {
				//当日查询、历史查询
				bundle = new Bundle();
				bundle.putString("name_Mark", menu);
				startActivity(ThreeTradeTabFragmentActivity.class, bundle);
			} else if (menu.equals(r.getString(R.string.ThreeTradeMenu_JGD))) {
				//交割单
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22094);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menu);
				// A label that matches none of the branches does nothing once the account check
				// has passed.
				startActivity(ThreeTradeFragmentActivity.class, bundle);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace lf) {
		super.changeLookFace(lf);
		header.changeLookFace();
	}

	@Override
	public final boolean onHeaderClick(View v) {
		if (((Integer) v.getTag()).intValue() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		if (bjsMode) {
			config.title = getResources().getString(R.string.TradeMenu_BjsOtherTrade);
		} else {
			config.title = getResources().getString(R.string.TradeMenu_ThreeTrade);
		}
		config.flags = 40;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader dzhHeader) {
		header = dzhHeader;
	}
}
