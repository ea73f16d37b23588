/*
 * Shows a list of query menu entries and opens a tabbed query screen for the entry that is tapped.
 * readArguments takes the menu type from the fragment arguments, and onCreateView loads the string
 * array only when that type is 0 and no items are set yet, then binds the items to the list
 * through SimpleChildAdapter. The click listener reads the visible label of the tapped row and
 * passes it, with a mark_type code, to ThreeTradeTabFragmentActivity, which uses both to pick its
 * tabs.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SimpleChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * 三板买入查询菜单
 */

public class ThreeTradeQueryMenu extends DelegateBaseFragment{
    public SimpleChildAdapter menuAdapter;
	private int menuType;
	private View rootView;
	public ListView listView;
	private String[] menuItems;
	
	@Override
	public final void readArguments(){
		Bundle bundle = getArguments();
		if(bundle!=null){
			// The type stays 0 when the key is absent, and 0 selects the purchase query array.
			menuType = bundle.getInt("type", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 将布局文件填充成View对象
		rootView = inflater.inflate(R.layout.trade_query_menu_layout,container, false);
		
		listView = (ListView) rootView.findViewById(R.id.lv);
		
		FragmentActivity activity = getActivity();
		// With any other type and no items set, menuItems stays null and the adapter is given
		// null.
		if((menuItems == null) && (menuType == 0)){
			menuItems = getResources().getStringArray(R.array.ThreeTradePurchaseQuery);
		}
		menuAdapter = new SimpleChildAdapter(activity, menuItems);		
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
		return rootView;
	}

	final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public final void onItemClick(AdapterView<?> parent,View view,int position,long id){
	    	// Matching uses the row's text rather than its position, so the array labels must
	    	// equal these string resources exactly.
	    	String nameMark = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
			Bundle bundle = new Bundle();
			Resources resources = ThreeTradeQueryMenu.this.getResources();
			if(nameMark.equals(resources.getString(R.string.ThreeTradeMenu_XJJG))){
				bundle = new Bundle();
				bundle.putString("name_Mark", nameMark);
				// 4101 and 4102 are the mark_type values that
				// ThreeTradeTabFragmentActivity.createFragment branches on; a row matching neither
				// string does nothing.
				bundle.putInt("mark_type",4101);
				startActivity(ThreeTradeTabFragmentActivity.class, bundle);
			}else if(nameMark.equals(resources.getString(R.string.ThreeTradeMenu_ZQCX))){
				bundle = new Bundle();
				bundle.putString("name_Mark", nameMark);
				bundle.putInt("mark_type",4102);
				startActivity(ThreeTradeTabFragmentActivity.class, bundle);
			}
	    }
	}
}
