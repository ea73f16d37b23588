/*
 * Shows the bank-transfer menu built from the TradeYZZZ string array, using a fragment-wide click
 * listener. A tap reads the row's text, drops its numbering prefix, and compares what is left with
 * string resources to choose the screen to open. The two history entries both open
 * BankQueryActivity, each with its own request id, a type mark and a display name.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

public class BankMoreMenu extends DelegateBaseFragment {
    private ListView menuList;
    private String[] menuItems = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trade_fundmenu, container, false);
        this.menuList = (ListView) root.findViewById(R.id.FundMenu_ListView);
        // The fragment hides the layout's own header.
        root.findViewById(R.id.mainmenu_upbar).setVisibility(View.GONE);
        Resources res = getResources();
        // The array is loaded once per fragment instance and reused when the view is created
        // again.
        if (this.menuItems == null) {
            this.menuItems = res.getStringArray(R.array.TradeYZZZ);
        }
        this.menuItems = this.menuItems;
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = this.menuItems[i];
        }
        this.menuList.setAdapter(new ExpandableChildAdapter(getActivity(), this.menuItems));
        this.menuList.setOnItemClickListener(new MenuItemClickListener());
        return root;
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The text comes from the row view, not from menuItems. Everything up to and including
            // the first "." is dropped, so "3.name" becomes "name"; text with no "." keeps its
            // whole content, because indexOf gives -1 and start becomes 0.
            String menuString = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            int start = menuString.indexOf(".") + 1;
            String selectedItem = menuString.substring(start);
            BankMoreMenu activity = BankMoreMenu.this;
            Bundle bundle = new Bundle();
            Resources resources = activity.getResources();
            // Text that matches none of the resource strings opens nothing.
            if (selectedItem.equals(resources.getString(R.string.HZ_ZJZHMX))) {
                activity.startActivity(CapitalAccountDetail.class, null);
            } else if (selectedItem.equals(resources.getString(R.string.HZ_ZJGJ))) {
                activity.startActivity(BankCapitalMerge.class, null);
            } else if (selectedItem.equals(resources.getString(R.string.HZ_ZJDB))) {
                activity.startActivity(BankCapitalTransfer.class, null);
            } else if (selectedItem.equals(resources.getString(R.string.HZ_DRDBLS))) {
                // Today's history query: request id 12098, mark type 1, and the entry's own name
                // for display.
                bundle.putInt("id_Mark", 12098);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.HZ_DRDBLS));
                activity.startActivity(BankQueryActivity.class, bundle);
            } else if (selectedItem.equals(resources.getString(R.string.HZ_LSDBLS))) {
                // The other history query differs only in request id 12096 and its display name.
                bundle.putInt("id_Mark", 12096);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.HZ_LSDBLS));
                activity.startActivity(BankQueryActivity.class, bundle);
            }
        }
    }
}
