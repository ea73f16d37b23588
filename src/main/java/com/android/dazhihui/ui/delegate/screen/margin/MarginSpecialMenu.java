/*
 * Shows a list of menu labels and opens a trade or query screen for the tapped label. init builds
 * the header and the list, loading the labels from a string array, and attaches
 * MenuItemClickListener. That listener matches the tapped row's text against label resources and
 * starts MarginCommonScreen2 or MarginQueryActivity with extras. The header's tag 0 closes the
 * activity, and changeLookFace refreshes the header after the base class applies the new look.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SimpleChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarginSpecialMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private ListView listView;
    /**
     * Labels shown in the list; init loads them only while still null, so a value set earlier is
     * kept.
     */
    private String[] menuItems;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_margin_special_menu);
        header = (DzhHeader) findViewById(R.id.header);
        listView = (ListView) findViewById(R.id.listview);
        header.setup(this, this);
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.MarginSprcialMenu);
        }
        listView.setAdapter(new SimpleChildAdapter(this, menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 is the only tag acted on; other taps do nothing, and false is returned in every
        // case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig lp) {
        lp.flags = 40;
        lp.title = "专项融资融券";
        lp.clickListener = this;
    }

    
    /**
     * Replaces the header that changeLookFace refreshes; init assigns it from the layout, so a
     * header set before init is overwritten.
     */
    public final void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    /**
     * Picks the target screen from the text shown in the tapped row rather than from its position,
     * so the order of the label array does not matter; text matching no label starts nothing.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String data = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle extras = new Bundle();
            // Every branch launches with this flag set to true, including the two query screens.
            extras.putBoolean("special_flag", true);
            // The six trade entries all open MarginCommonScreen2 and differ only in the mode and
            // type pair: RZMR 0/0, RQMC 1/0, MQHQ 3/1, XQHQ 3/0, XJHK 2/0, MQHK 2/1.
            if (data.equals(getResources().getString(R.string.MarginSprcialMenu_RZMR))) {
                extras.putInt("mode", 0);
                extras.putInt("type", 0);
                MarginSpecialMenu.this.startActivity(MarginCommonScreen2.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_RQMC))) {
                extras.putInt("mode", 1);
                extras.putInt("type", 0);
                MarginSpecialMenu.this.startActivity(MarginCommonScreen2.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_MQHQ))) {
                extras.putInt("mode", 3);
                extras.putInt("type", 1);
                MarginSpecialMenu.this.startActivity(MarginCommonScreen2.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_XQHQ))) {
                extras.putInt("mode", 3);
                extras.putInt("type", 0);
                MarginSpecialMenu.this.startActivity(MarginCommonScreen2.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_XJHK))) {
                extras.putInt("mode", 2);
                extras.putInt("type", 0);
                MarginSpecialMenu.this.startActivity(MarginCommonScreen2.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_MQHK))) {
                extras.putInt("mode", 2);
                extras.putInt("type", 1);
                MarginSpecialMenu.this.startActivity(MarginCommonScreen2.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_GFCX))) {
                extras.putString("name_Mark", data);
                extras.putInt("id_Mark", 22016);
                extras.putInt("mark_type", 1);
                MarginSpecialMenu.this.startActivity(MarginQueryActivity.class, extras);
            } else if (data.equals(getResources().getString(R.string.MarginSprcialMenu_ZJCX))) {
                extras.putString("name_Mark", data);
                extras.putInt("id_Mark", 22018);
                extras.putInt("mark_type", 1);
                MarginSpecialMenu.this.startActivity(MarginQueryActivity.class, extras);
            }
        }
    }
}
