/*
 * Fund query menu screen: init loads a string array, numbers each entry and shows the entries in a
 * list, and a click on a row opens a query screen. The click handler strips the number prefix from
 * the tapped row's text and compares the rest with resource strings to choose the target activity
 * and its bundle. The header is configured so that its back action finishes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class FundSearchMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private String[] menuItems;
    private DzhHeader mHeader;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        mHeader =(DzhHeader)findViewById(R.id.mainmenu_upbar);
        mHeader.setup(this,this);
        ListView menuListView=(ListView)findViewById(R.id.FundMenu_ListView);
        // The array is loaded only when no items are set yet, so items already present are reused
        // as they are.
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.FundNewSearchMenu);
        }
        menuItems = menuItems;
        // Prefix each entry with its 1-based position
        for (int i = 0; i < menuItems.length; i++) {
            // For example the first entry "X" becomes "1.X"; the click handler later removes
            // everything up to the first dot.
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        menuListView.setAdapter(new ExpandableChildAdapter(this,menuItems));
        menuListView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public final void setHeader(DzhHeader mHeader) {
        this.mHeader = mHeader;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "查询";
        config.clickListener = this;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Header buttons carry an Integer tag; tag 0 finishes the screen, any other tag is
        // ignored, and false is returned in every case.
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }
    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        mHeader.changeLookFace();
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long positionId) {
            String title = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
            // Cuts off the "n." prefix added in init, so "2.Name" gives "Name"; with no dot
            // indexOf returns -1 and the whole text is kept.
            title = title.substring(title.indexOf(".") + 1);
            Resources resource = FundSearchMenu.this.getResources();
            // The daily and history queries both open FundTabFragmentActivity and differ only in
            // the name_Mark string they pass on.
            if (title.equals(resource.getString(R.string.FundNewSearchMenu_DRCX))) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", resource.getString(R.string.TradeQueryMenu_DRCX));
                FundSearchMenu.this.startActivity(FundTabFragmentActivity.class, bundle);
                return;
            }
            if (title.equals(resource.getString(R.string.FundNewSearchMenu_LSCX))) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", resource.getString(R.string.TradeQueryMenu_LSCX));
                FundSearchMenu.this.startActivity(FundTabFragmentActivity.class, bundle);
                return;
            }
            // The fund account query opens FundFragmentActivity with fixed id and type values; a
            // title that matches none of the three branches does nothing.
            if (title.equals(resource.getString(R.string.FundNewSearchMenu_JJZJCX))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 11926);
                bundle.putInt("mark_type", 34);
                bundle.putString("name_Mark", "基金账户查询");
                FundSearchMenu.this.startActivity(FundFragmentActivity.class, bundle);
                return;
            }
        }
    }

}
