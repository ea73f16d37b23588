/*
 * Shows a list menu and opens the matching screen for the tapped item. init sets the layout, reads
 * the header title from the intent, loads the item names from a string array, and wires up the
 * adapter and click listener. The header's back button finishes the activity.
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

public class MarginHKHQMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private String[] menuItems;
    private ListView listView;
    private String title;

    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.trade_margin_special_menu);
        this.header = (DzhHeader) findViewById(R.id.header);
        this.listView = (ListView) findViewById(R.id.listview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The title stays null when the intent has no extras; with extras but no "name_Mark"
            // key, the menu's default string is used.
            this.title = bundle.getString("name_Mark", getString(R.string.MarginMenuMain_HKHQ));
        }
        this.header.setup(this, this);
        // Nothing in this class sets menuItems before this point, so the first init always loads
        // the array.
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.MarginHKHQMenu);
        }
        this.listView.setAdapter(new SimpleChildAdapter(this, this.menuItems));
        this.listView.setOnItemClickListener(new ItemClickListener());
    }


    /**
     * Matches the tapped row's text against four resource strings and starts MarginCommonScreen2
     * with a mode of 2 or 3 and a type of 0 or 1; text that matches none opens nothing.
     */
    final class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // The item is chosen by its shown text from child_tv, not by position, so the array
            // order does not matter as long as the texts equal the resource strings.
            String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            if (itemName.equals(MarginHKHQMenu.this.getResources().getString(R.string.MarginMenuMain_XJHK))) {
                bundle.putInt("mode", 2);
                bundle.putInt("type", 0);
                MarginHKHQMenu.this.startActivity(MarginCommonScreen2.class, bundle);
            } else if (itemName.equals(MarginHKHQMenu.this.getResources().getString(R.string.MarginMenuMain_MQHK))) {
                bundle.putInt("mode", 2);
                bundle.putInt("type", 1);
                MarginHKHQMenu.this.startActivity(MarginCommonScreen2.class, bundle);
            } else if (itemName.equals(MarginHKHQMenu.this.getResources().getString(R.string.MarginMenuMain_XQHH))) {
                bundle.putInt("mode", 3);
                bundle.putInt("type", 0);
                MarginHKHQMenu.this.startActivity(MarginCommonScreen2.class, bundle);
            } else if (itemName.equals(MarginHKHQMenu.this.getResources().getString(R.string.MarginMenuMain_MQHQ))) {
                bundle.putInt("mode", 3);
                bundle.putInt("type", 1);
                MarginHKHQMenu.this.startActivity(MarginCommonScreen2.class, bundle);
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Only tag 0 acts, by closing the screen; every other tag is ignored, and false is always
        // returned.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = this.title;
        config.clickListener = this;
    }

    
    /**
     * Replaces the header that changeLookFace refreshes.
     */
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // After the base class applies the look, the header refreshes its own look as well.
        this.header.refreshLookFace();
    }
}
