/*
 * Lists further convertible bond functions and opens a screen for the tapped one. The items come
 * from one of two string arrays picked by TradeSession.accountType and are shown through
 * SimpleChildAdapter. A tap reads the row's label and matches it against string resources. The
 * RGXX, ZQCX, YXJ, PHCX and PSQYCX items open NewStockFragmentActivity with a bundle of type,
 * mark_type and name_Mark, and all but ZQCX also carry id_Mark. The ZG and HS items open
 * ReSaleActivity with type 0 or 1.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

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
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;

/**
 * 可转债其他功能二级菜单页.对应trade_query_menu_layout文件
 */
public class ConBondOtherMenu extends DelegateBaseFragment {
    private View rootView;
    public ListView listView;
    public SimpleChildAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        this.listView = (ListView) rootView.findViewById(R.id.lv);
        FragmentActivity context = getActivity();
        // Loaded only while null, so a recreated view keeps the array picked at first creation
        // even if accountType has changed since.
        if (this.menuItems == null) {
            if(TradeSession.accountType == 0){
                this.menuItems = this.getResources().getStringArray(R.array.ConvertibleBondOtherMenu);
            }else{
                this.menuItems = this.getResources().getStringArray(R.array.MarginConvertibleBondOtherMenu);
            }
        }
        adapter = new SimpleChildAdapter(context, this.menuItems);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new MenuItemClickListener());
        return rootView;
    }

    private String[] menuItems;

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Matching uses the row's displayed text rather than its position, so the order of
            // items in the array does not affect which screen opens.
            String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources res = ConBondOtherMenu.this.getResources();
                    // type 8192 goes into every bundle first; the ZG and HS branches overwrite it
                    // with 0 or 1.
                    bundle.putInt("type", 8192);
            // RGXX sends id_Mark 12926 for accountType 0 and 12940 otherwise, with mark_type 1.
            if (itemName.equals(res.getString(R.string.ConvertibleBondMenu_RGXX))) {
                if(TradeSession.accountType == 0){
                    bundle.putInt("id_Mark", 12926);
                }else{
                    bundle.putInt("id_Mark", 12940);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", itemName);
                ConBondOtherMenu.this.startActivity(NewStockFragmentActivity.class, bundle);
            } else if(itemName.equals(res.getString(R.string.ConvertibleBondMenu_ZQCX))) {
                // ZQCX is the only NewStockFragmentActivity item sent without id_Mark, and it uses
                // mark_type 4662.
                bundle.putInt("mark_type", 4662);
                bundle.putString("name_Mark", itemName);
                ConBondOtherMenu.this.startActivity(NewStockFragmentActivity.class, bundle);
            } else if(itemName.equals(res.getString(R.string.ConvertibleBondMenu_YXJ))){
                if(TradeSession.accountType == 0){
                    bundle.putInt("id_Mark", 18406);
                }else{
                    bundle.putInt("id_Mark", 18408);
                }
                // YXJ is the only item here that uses mark_type 2.
                bundle.putInt("mark_type", 2);
                bundle.putString("name_Mark", itemName);
                ConBondOtherMenu.this.startActivity(NewStockFragmentActivity.class, bundle);
            } else if(itemName.equals(res.getString(R.string.ConvertibleBondMenu_PHCX))) {
                if(TradeSession.accountType == 0){
                    bundle.putInt("id_Mark", 11148);
                }else{
                    bundle.putInt("id_Mark", 12510);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", itemName);
                ConBondOtherMenu.this.startActivity(NewStockFragmentActivity.class, bundle);
            } else if(itemName.equals(res.getString(R.string.ConvertibleBondMenu_PSQYCX))) {
                if(TradeSession.accountType == 0){
                    bundle.putInt("id_Mark", 12556);
                }else{
                    bundle.putInt("id_Mark", 12558);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", itemName);
                ConBondOtherMenu.this.startActivity(NewStockFragmentActivity.class, bundle);
            }// 转股二级栏目
            else if(itemName.equals(res.getString(R.string.ConvertibleBondMenu_ZG))){
                // This type becomes ReSaleActivity's saleType and so its initial tab; a label
                // matching none of these branches opens nothing.
                bundle.putInt("type",  0);
                ConBondOtherMenu.this.startActivity(ReSaleActivity.class, bundle);
            }
            // 回售二级栏目
            else if (itemName.equals(res.getString(R.string.ConvertibleBondMenu_HS))) {
                bundle.putInt("type",  1);
                ConBondOtherMenu.this.startActivity(ReSaleActivity.class, bundle);
            }
        }
    }

}
