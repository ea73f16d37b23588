/*
 * Shows a numbered menu of electronic-contract queries and launches the matching query screen for
 * the tapped item. init loads the item texts from a string array, prefixes each one with its
 * 1-based number and a dot, and hands them to an ExpandableChildAdapter. The click listener strips
 * that prefix from the displayed text and compares the rest with the item strings. The match picks
 * the target activity and the mark id passed on to it. A tapped text that matches no item string
 * does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class ElectronContractMenu extends DelegateBaseActivity implements  DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private String[] menuItems;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        if(menuItems == null) {
            menuItems = getResources().getStringArray(R.array.ElectronContractMenu);
        }
        // The prefix is written into the array in place. Example: items "A" and "B" become "1.A"
        // and "2.B".
        for (int i = 0; i != menuItems.length; ++i) {
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ContractMenuItemClickListener());
    }

    final class ContractMenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The label is read from the tapped row's child_tv view rather than from menuItems, so
            // matching depends on that view showing the numbered label.
            TextView menuTv = (TextView) view.findViewById(R.id.child_tv);
            String menuText = menuTv.getText().toString();
            // indexOf finds the first dot, the one added in init, so a dot within the item text
            // itself is kept. Example: "3.X.Y" gives "X.Y".
            String functionName = menuText.substring(menuText.indexOf(".") + 1);
            ElectronContractMenu context = ElectronContractMenu.this;
            Bundle bundle = new Bundle();
            if (functionName.equals(context.getString(R.string.ElectronContractMenu_GNDZQYCX))) {
                // When the app flag is 8646, this item opens FundsCommitment with only a title.
                // Otherwise it opens CashBaoQuirys with mark id 12382.
                if (AppConfig.getFlag() == 8646) {
                    bundle.putString("title", context.getString(R.string.ElectronContractMenu_GNDZQYCX));
                    context.startActivity(FundsCommitment.class, bundle);
                } else {
                    bundle.putInt("id_Mark", 12382);
                    bundle.putString("name_Mark", functionName);
                    if (AppConfig.getFlag() == 8646)
                        bundle.putBoolean("Code_query_Mark",true);
                    context.startActivity(CashBaoQuirys.class, bundle);
                }
            }else if(functionName.equals(context.getString(R.string.ElectronContractMenu_DZHTZTCX))){
                // The three contract queries all open ElectronContractQuiry and differ only by
                // mark id; 12440 alone also sets cancel_Mark.
                bundle.putInt("id_Mark", 12436);
                bundle.putString("name_Mark", functionName);
                context.startActivity(ElectronContractQuiry.class, bundle);
            }else if(functionName.equals(context.getString(R.string.ElectronContractMenu_DZHTLSCX))){//根据不同的菜单传不同的markid
                bundle.putInt("id_Mark", 12438);
                bundle.putString("name_Mark", functionName);
                context.startActivity(ElectronContractQuiry.class, bundle);
            }else if(functionName.equals(context.getString(R.string.ElectronContractMenu_DZHTKCDCX))){//根据不同的菜单传不同的markid
                bundle.putInt("id_Mark", 12440);
                bundle.putString("name_Mark", functionName);
                bundle.putBoolean("cancel_Mark", true);
                context.startActivity(ElectronContractQuiry.class, bundle);
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen; every tag returns false.
        int index = (Integer) view.getTag();
        if(index == 0){
            finish();
        }
        return false;
    }
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title is always the fixed electronic-contract menu string, not a value taken from
        // the intent.
        String gnzhtgm = getString(R.string.TradeMenu_ElectronContract);
        config.flags = 40;
        config.title = gnzhtgm;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.changeLookFace();
    }

}
