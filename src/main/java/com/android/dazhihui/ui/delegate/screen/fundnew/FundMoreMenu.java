/*
 * Shows the fund "more" menu from the FundNewMoreMenu string array and opens the chosen feature. A
 * click is matched by the row's displayed text against string resources, not by position. Because
 * of this, item order in the array does not matter, and text matching none of the four checked
 * strings does nothing. The header's back button closes the screen.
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
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

public class FundMoreMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Filled from resources in init, and the adapter shows these strings as rows.
     */
    private String[] menuItems;
    private DzhHeader menuHeader;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_fundmenu);
        menuHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        menuHeader.setup(this, this);
        ListView menuListView = (ListView) findViewById(R.id.FundMenu_ListView);
        // Loaded only when not yet set; no other code in this class assigns it.
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.FundNewMoreMenu);
        }
        menuItems = menuItems;
        ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, menuItems);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; other tags are ignored, and false is returned in every case.
        int tag = (Integer) v.getTag();
        if (tag == 0){
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "更多";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.menuHeader = header;
    }

    @Override
    protected void changeLookFace(LookFace style) {
        super.changeLookFace(style);
        menuHeader.refreshLookFace();
    }

    final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The label is read from the clicked row's child_tv view, so each row's layout must
            // contain that view.
            String text = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Resources res = FundMoreMenu.this.getResources();
            // The first two entries both open FundFragmentActivity with a name_Mark title and are
            // told apart by mark_type 32 or 33. Only the second also passes id_Mark 11906.
            if (text.equals(res.getString(R.string.FundNewMoreMenu_JJZH))) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", "基金转换");
                bundle.putInt("mark_type", 32);
                startActivity(FundFragmentActivity.class, bundle);
                return;
            }
            if (text.equals(res.getString(R.string.FundNewMoreMenu_FHXG))) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", "分红修改");
                bundle.putInt("id_Mark", 11906);
                bundle.putInt("mark_type", 33);
                startActivity(FundFragmentActivity.class, bundle);
                return;
            }
            // The KH entry opens TipActivity with type 6 rather than a trade screen.
            if (text.equals(res.getString(R.string.FundNewMoreMenu_KH))) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                startActivity(TipActivity.class, bundle);
                return;
            }
            // This entry is matched against HZ_JJDT, a string outside the FundNewMoreMenu_ group,
            // and opens FundAutoInvestmentMain without extras.
            if (text.equals(res.getString(R.string.HZ_JJDT))) {
                startActivity(FundAutoInvestmentMain.class);
                return;
            }
        }
    }
}
