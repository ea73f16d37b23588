/*
 * Activity that lists six numbered query entries for 约定购回 and opens AgreedRepurchaseQuirys with an
 * id and a name for the chosen one. init prefixes each label with its position; the click listener
 * strips that prefix and maps the remaining name to an id. The header's first button closes the
 * screen.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

//子菜单
public class AgreedRepurchaseMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * These labels must match the strings compared in onItemClick exactly; if one changes without
     * the other, clicking that row does nothing.
     */
    private String[] menuItems = { "标的证券查询", "品种信息查询", "待购回合约查询", "购回合约查询", "延期合约查询", "场外结算合约查询" };
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView acListView = (ListView) findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < menuItems.length; i++) {
            // Rewrites the array in place, so "标的证券查询" becomes "1.标的证券查询".
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        acListView.setAdapter(new ExpandableChildAdapter(this, menuItems));
        acListView.setOnItemClickListener(new MenuItemClickListener());
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String tag = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Cuts everything up to the first '.'; with no dot, indexOf gives -1 and +1 keeps the
            // whole text.
            tag = tag.substring(tag.indexOf(".") + 1);
            if (tag.equals("标的证券查询")) {
                // The first entry builds its own bundle without mark_history; every other entry
                // goes through openQuery, which sets it to true.
                Bundle bundle = new Bundle();
                bundle.putInt("mark_id", 12388);
                bundle.putString("mark_name", tag);
                startActivity(AgreedRepurchaseQuirys.class, bundle);
            } else if (tag.equals("品种信息查询")) {
                openQuery(AgreedRepurchaseMenu.this, 12390, tag);
            } else if (tag.equals("待购回合约查询")) {
                openQuery(AgreedRepurchaseMenu.this, 12394, tag);
            } else if (tag.equals("购回合约查询")) {
                openQuery(AgreedRepurchaseMenu.this, 12396, tag);
            } else if (tag.equals("延期合约查询")) {
                openQuery(AgreedRepurchaseMenu.this, 12398, tag);
            } else if (tag.equals("场外结算合约查询")) {
                openQuery(AgreedRepurchaseMenu.this, 12400, tag);
            }
        }

    }

    /**
     * Packs id and name under the keys the first branch also uses, plus mark_history = true, and
     * starts the query screen.
     */
    private static void openQuery(DelegateBaseActivity activity, int markId, String markName) {
        Bundle bundle = new Bundle();
        bundle.putInt("mark_id", markId);
        bundle.putString("mark_name", markName);
        bundle.putBoolean("mark_history", true);
        activity.startActivity(AgreedRepurchaseQuirys.class, bundle);
    }

    @Override
    protected void changeLookFace(LookFace lf) {
        super.changeLookFace(lf);
        header.changeLookFace();
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The tag is cast to Integer; only index 0 closes the activity.
        int index = (Integer) v.getTag();
        if (index == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Flag value and title configure this screen's header.
        config.flags = 40;
        config.title = "约定购回";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header found in init with the one the header hands back.
        this.header = header;
    }

}
