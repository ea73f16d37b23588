/*
 * Shows a numbered list of transfer actions and opens the screen for the one tapped. init loads
 * the item names from a string array, prefixes each with its 1-based position and hands them to
 * OrderMenuAdapter. OrderMenuItemClickListener strips that prefix again and matches the bare name
 * against string resources. That match picks the activity to start and the screenId it receives.
 * The bjs_type flag read from the launching intent is copied unchanged into every bundle this
 * screen starts an activity with.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OrderTransferMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private DzhHeader header;
	private String[] menuItems;
	
	// 北交所标识
	boolean bjsType = false;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trademenu_layout);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		// The array is loaded only while menuItems is still null; the numbering loop below then
		// rewrites its entries in place.
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.OrderTransferMenu);
		}
		// 显示编号
		menuItems = menuItems;
		// An entry "X" at index 0 becomes "1.X"; the click listener relies on this "N." prefix
		// ending at the first dot.
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		OrderMenuAdapter adapter = new OrderMenuAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OrderMenuItemClickListener());
		// bjsType stays false when the intent has no extras or no bjs_type key, since
		// Bundle.getBoolean defaults to false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bjsType = bundle.getBoolean("bjs_type");
		}
	}

	/**
	 * Plain adapter over the numbered labels; the item id is just the position.
	 */
	final class OrderMenuAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] items;

		public OrderMenuAdapter(Context context, String[] dict) {
			this.inflater = LayoutInflater.from(context);
			items = dict;
		}

		public final int getCount() {
			return items.length;
		}

		public final Object getItem(int position) {
			return items[position];
		}

		public final long getItemId(int position) {
			return position;
		}

		final class MenuItemHolder {
			TextView label;
			ImageView icon;
		}

		/**
		 * A recycled convertView finds its label through the MenuItemHolder stored as its tag, so
		 * findViewById runs only for newly inflated rows. Only the label text is set; the icon
		 * view is looked up but left as the layout defines it.
		 */
		public final View getView(int position, View convertView, ViewGroup parent) {
			MenuItemHolder currentholder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ui_expandable_child3, null);
				currentholder = new MenuItemHolder();
				currentholder.label = (TextView) convertView.findViewById(R.id.child_tv);
				currentholder.icon = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(currentholder);
			} else {
				currentholder = (MenuItemHolder) convertView.getTag();
			}
			currentholder.label.setText(items[position]);
			return convertView;
		}
	}
	
	final class OrderMenuItemClickListener implements AdapterView.OnItemClickListener {

		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String title = textView.getText().toString();
			// Cuts everything up to and including the first dot, so "3.Name" becomes "Name"; a
			// name that itself contains a dot keeps it, because only the prefix's dot is removed.
			String menuName = title.substring(title.indexOf(".") + 1);

			final OrderTransferMenu context = OrderTransferMenu.this;
			Resources res = context.getResources();
			Bundle bundle = new Bundle();

			bundle.putString("name", menuName);

			// The six names map to screenIds 2 to 7. The first two open ThreeTradeFragmentActivity
			// with mark_type 2, the next two OrderConfirmEntrust, and the last two
			// OrderWithEachOtherEntrust. A name matching none of them starts nothing.
			if (menuName.equals(res.getString(R.string.ThreeTradeMenu_DJMR))) {
				bundle.putInt("screenId", 2);
				bundle.putInt("id_Mark", 11146);
				bundle.putInt("mark_type", 2);
				bundle.putString("name_Mark", menuName);
				// 北交所标识
				bundle.putBoolean("bjs_type", bjsType);
				context.startActivity(ThreeTradeFragmentActivity.class, bundle);
			}else if (menuName.equals(res.getString(R.string.ThreeTradeMenu_DJMC))) {
				bundle.putInt("screenId", 3);
				bundle.putInt("id_Mark", 11146);
				bundle.putInt("mark_type", 2);
				bundle.putString("name_Mark", menuName);
				// 北交所标识
				bundle.putBoolean("bjs_type", bjsType);
				context.startActivity(ThreeTradeFragmentActivity.class, bundle);
			}else if (menuName.equals(res.getString(R.string.ThreeTradeMenu_CJQRMR))) {
				bundle.putInt("screenId", 4);
				// 北交所标识
				bundle.putBoolean("bjs_type", bjsType);
				context.startActivity(OrderConfirmEntrust.class, bundle);
			}else if (menuName.equals(res.getString(R.string.ThreeTradeMenu_CJQRMC))) {
				bundle.putInt("screenId", 5);
				// 北交所标识
				bundle.putBoolean("bjs_type", bjsType);
				context.startActivity(OrderConfirmEntrust.class, bundle);
			}else if (menuName.equals(res.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
				bundle.putInt("screenId", 6);
				// 北交所标识
				bundle.putBoolean("bjs_type", bjsType);
				context.startActivity(OrderWithEachOtherEntrust.class, bundle);
			}else if (menuName.equals(res.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
				bundle.putInt("screenId", 7);
				// 北交所标识
				bundle.putBoolean("bjs_type", bjsType);
				context.startActivity(OrderWithEachOtherEntrust.class, bundle);
			}
		}
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 closes the screen; any other tag is ignored, and false is returned in every case.
		int buttonName = (Integer) v.getTag();
		if (buttonName == 0) {
			finish();
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String name = "优先股报价转让";
		config.flags = 40;
		config.title = name;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.changeLookFace();
	}

}
