/*
 * Builds the OTC menu from the OTCMenu string array, numbering each entry, and routes each tap to
 * another screen. The click listener reads the tapped row's own text, strips the number prefix,
 * and compares the remainder with string resources in a fixed order. The first match wins and
 * decides which activity is started and which extras its Bundle carries. Because the choice is
 * made by text, each array entry must equal one of the compared resource strings exactly, or the
 * tap does nothing. Two branches also depend on AppConfig.getFlag().
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class OtcMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        String[] listData = getResources().getStringArray(R.array.OTCMenu);
        // Prefix each entry with its 1-based position
        int i = 0;
        while (i < listData.length) {
            int number = i + 1;
            listData[i] = number + "." + listData[i];
            // Setting i to number moves i forward by one, so ["A","B"] becomes ["1.A","2.B"].
            i = number;
        }
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        // The adapter has to render each entry into a TextView with id child_tv, because the click
        // listener reads the label from that view and not from listData.
        listView.setAdapter(new ExpandableChildAdapter(this, listData));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Option menu selections are ignored on this screen.
     */
    @Override
    public void onOptionMenuSelect(int index) {
    }

    /**
     * The branch order matters only if two of the compared resource strings are equal, since the
     * first equal one is taken.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The label comes from the clicked row view, so it holds the numbered text the adapter
            // displayed.
            View childview = view.findViewById(R.id.child_tv);
            String label = ((TextView) childview).getText().toString();
            // Everything after the first "." is kept, so "3.Foo" gives "Foo". A dot inside the
            // name survives, because the numeric prefix holds no dot. A label with no dot is used
            // whole, since indexOf returns -1.
            String childName = label.substring(label.indexOf(".") + 1);
            // One Bundle is shared by all branches, and each branch puts only the extras its
            // target screen needs.
            Bundle bundle = new Bundle();
            // Most query entries open OtcQuery and differ only in the screenId they pass.
            if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCCPCX))) {
                bundle.putInt("screenId", 12692);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCRG))) {
                bundle.putInt("screenId", 16385);
                OtcMenu.this.startActivity(OtcEntrust.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCSG))) {
                bundle.putInt("screenId", 16386);
                OtcMenu.this.startActivity(OtcEntrust.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCSH))) {
                bundle.putInt("screenId", 16387);
                OtcMenu.this.startActivity(OtcEntrust.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCCD))) {
                bundle.putInt("screenId", 12698);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCZJFE))) {
                bundle.putInt("screenId", 16388);
                OtcMenu.this.startActivity(OtcCaptialShare.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCWTCX))) {
                // In these two branches name_Mark is taken from separate TradeQueryMenu strings
                // rather than from the tapped label.
                bundle.putString("name_Mark", OtcMenu.this.getResources().getString(R.string.TradeQueryMenu_DRCX));
                OtcMenu.this.startActivity(OtcTabFragmentActivity.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCCJCX))) {
                bundle.putString("name_Mark", OtcMenu.this.getResources().getString(R.string.TradeQueryMenu_LSCX));
                OtcMenu.this.startActivity(OtcTabFragmentActivity.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCDRWT))) {
                bundle.putInt("screenId", 12702);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCDRCJ))) {
                bundle.putInt("screenId", 12704);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCLSCJ))) {
                bundle.putInt("screenId", 12708);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCLSWT))) {
                bundle.putInt("screenId", 12706);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCKH))) {
                // For any of these three flag values, OtcFragmentActivity gets mark_type, the
                // label and id 12898. The return is needed so that OtcAccountGuoSheng is not
                // started as well.
                if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8662) {
                    bundle.putInt("mark_type", 4097);
                    bundle.putString("name_Mark", childName);
                    bundle.putInt("id_Mark", 12898);
                    OtcMenu.this.startActivity(OtcFragmentActivity.class, bundle);
                    return;
                }
                // Every other flag value starts OtcAccountGuoSheng without a Bundle.
                OtcMenu.this.startActivity(OtcAccountGuoSheng.class);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCYYRG))) {
                // Three entries open OtcEntrustGuoSheng, and each passes its own screenId.
                bundle.putInt("screenId", 16389);
                OtcMenu.this.startActivity(OtcEntrustGuoSheng.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCYYSG))) {
                bundle.putInt("screenId", 16390);
                OtcMenu.this.startActivity(OtcEntrustGuoSheng.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCYYSH))) {
                bundle.putInt("screenId", 16391);
                OtcMenu.this.startActivity(OtcEntrustGuoSheng.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCYYCD))) {
                bundle.putInt("screenId", 12714);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCDRYYWT))) {
                bundle.putInt("screenId", 12718);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCLSYYWT))) {
                bundle.putInt("screenId", 12720);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCLCFXCP))) {
                // Started with the shared Bundle while it is still empty, so no extras are passed.
                OtcMenu.this.startActivity(OtcInstitutionList.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCFXCPCX))) {
                bundle.putInt("screenId", 12996);
                OtcMenu.this.startActivity(OtcQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.HZ_OTCSDXXXCX))) {
                // RiskAbilityQuery receives only category 7.
                bundle.putInt("category", 7);
                OtcMenu.this.startActivity(RiskAbilityQuery.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.CashBaoMenu_DZQMHDS))) {
                // Two entries open CashBaoQuirys, and they differ by id_Mark 12376 or 12382.
                bundle.putInt("id_Mark", 12376);
                bundle.putString("name_Mark", childName);
                OtcMenu.this.startActivity(CashBaoQuirys.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))) {
                bundle.putInt("id_Mark", 12382);
                bundle.putString("name_Mark", childName);
                // otc_sign is added only when the flag equals 8662. For other flags the Bundle
                // holds just the id and the label.
                if (AppConfig.getFlag() == 8662) {
                    bundle.putBoolean("otc_sign", true);
                }
                OtcMenu.this.startActivity(CashBaoQuirys.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.ElectronContractMenu_DZHTZTCX))) {
                bundle.putInt("id_Mark", 12436);
                bundle.putString("name_Mark", childName);
                OtcMenu.this.startActivity(ElectronContractQuiry.class, bundle);
            } else if (childName.equals(OtcMenu.this.getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))) {
                bundle.putInt("id_Mark", 12438);
                bundle.putString("name_Mark", childName);
                OtcMenu.this.startActivity(ElectronContractQuiry.class, bundle);
            } else if (childName.equals(OtcMenu.this.getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
                bundle.putInt("id_Mark", 12440);
                bundle.putString("name_Mark", childName);
                // Only this ElectronContractQuiry entry adds cancel_Mark, and the two before it
                // pass only an id and a label.
                bundle.putBoolean("cancel_Mark", true);
                OtcMenu.this.startActivity(ElectronContractQuiry.class, bundle);
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // A tag of 0 closes the menu, and false is returned in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title comes from TradeMenu_Otc rather than from a menu label.
        String TITLE = getString(R.string.TradeMenu_Otc);
        config.flags = 40;
        config.title = TITLE;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}
