/*
 * Binds a caller-owned list of MenuItem to menu_item rows, setting each row's title in black and
 * its click handler. Changes to the list show after notifyDataSetChanged.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.List;

/**
 * 自定义适配器
 */
public final class MenuItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;  
	private List<MenuItem> items;//数据

	public MenuItemAdapter(Context context, List<MenuItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null here, while getView reads the list without a bounds
		// check.
		if(position >= this.items.size() || position < 0) {
			return null;
		}
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row has its click listener cleared when the new item has none.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.menu_item, null);
		}
		MenuItem menuItem = this.items.get(position);
		TextView txtMenuView = (TextView) convertView.findViewById(R.id.menu_item);
		txtMenuView.setText(menuItem.title);
		txtMenuView.setTextColor(Color.BLACK);
		if(menuItem.listener != null) {
			txtMenuView.setOnClickListener(menuItem.listener);
		} else {
			txtMenuView.setOnClickListener(null);
			// setOnClickListener makes a view clickable even when given null, so clickability is
			// turned off afterwards to stop the row consuming taps.
			txtMenuView.setClickable(false);
		}
		return convertView;
	}
}
