/*
 * Shows the OTC account-opening menu: titles from a string array, numbered "1.", "2." and so on,
 * under a header whose click handler closes the screen. A tap strips the number prefix from the
 * tapped row's text and compares the rest with two string resources. One match opens CashBaoQuirys
 * with id 12376, a title and id_type "1", the other opens OtcInstitutionGuoSheng, and any other
 * row does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OtcAccountGuoSheng extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader mHeader;
    private String[] mTitle;

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            new Intent();
            Resources resources = OtcAccountGuoSheng.this.getResources();
            String label = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Keeps the text after the first dot, so "2.ABC" gives "ABC". A label with no dot is
            // compared whole, because indexOf returns -1 and the substring starts at 0.
            CharSequence name = label.substring(label.indexOf(".") + 1);
            if (name.equals(resources.getString(R.string.HZ_OTCSCKH))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12376);
                bundle.putString("name_Mark", "OTC首次开户");
                bundle.putString("id_type", "1");
                OtcAccountGuoSheng.this.startActivity(CashBaoQuirys.class, bundle);
            } else if (name.equals(resources.getString(R.string.HZ_OTCDJJGKH))) {
                OtcAccountGuoSheng.this.startActivity(OtcInstitutionGuoSheng.class);
            }
        }
    }

    @Override
    public boolean onHeaderClick(View view) {
        // Only a view tagged 0 acts, by finishing the activity, and every tag returns false.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = "OTC开户";
        // Header clicks are routed to onHeaderClick in this activity.
        headerConfig.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.mHeader = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Relies on mHeader already being set by init or setHeader before a look-face change
        // arrives.
        this.mHeader.refreshLookFace();
    }

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.trade_otcaccount_menu);
        this.mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.mHeader.setup(this, this);
        AdapterView.OnItemClickListener onItemClickListener = new MenuItemClickListener();
        ListView listView = (ListView) findViewById(R.id.OTCAccountMenu_ListView);
        // The array is loaded only while mTitle is still null, and the loop below then rewrites
        // its entries in place with the number prefix.
        if (this.mTitle == null) {
            this.mTitle = getResources().getStringArray(R.array.TradeOTCAccount);
        }
        this.mTitle = this.mTitle;
        for (int i = 0; i < this.mTitle.length; i++) {
            StringBuilder stringBuilder = new StringBuilder();
            this.mTitle[i] = stringBuilder.append(i + 1).append(".").append(this.mTitle[i]).toString();
        }
        // The adapter gets the prefixed titles, which is why the click handler strips everything
        // up to the first dot.
        listView.setAdapter(new ExpandableChildAdapter(this, this.mTitle));
        listView.setOnItemClickListener(onItemClickListener);
    }
}
