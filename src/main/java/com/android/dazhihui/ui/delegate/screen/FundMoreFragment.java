/*
 * Lists menu labels handed in through the fragment arguments and opens another screen when one is
 * tapped. onCreateView reads the "moremenu" string list and the "type" int, copies the list into
 * menuItems and attaches an ExpandableChildAdapter plus the click listener. The listener takes the
 * tapped row's text, removes its numbering prefix and compares it against string resources in one
 * if/else chain where the first match wins. Each match fills a Bundle with keys such as id_Mark,
 * name_Mark, mark_type, name or category and starts FundFragmentActivity, TradeQueryActivity,
 * TradeQuery or TianfuFundMenu; fundType decides whether some branches can match at all.
 */
package com.android.dazhihui.ui.delegate.screen;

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
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQuery;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class FundMoreFragment extends DelegateBaseFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View inflate = layoutInflater.inflate(R.layout.trade_fundmenu, viewGroup, false);
        this.listView = (ListView) inflate.findViewById(R.id.FundMenu_ListView);
        // The layout's top bar is hidden on this screen.
        inflate.findViewById(R.id.mainmenu_upbar).setVisibility(View.GONE);
        String[] items;
        Bundle arguments = getArguments();
        // The empty list is only a default for when there are no arguments; getStringArrayList
        // replaces it and returns null if "moremenu" is missing.
        ArrayList arrayList = new ArrayList();
        if (arguments != null) {
            arrayList = arguments.getStringArrayList("moremenu");
            // Without arguments fundType stays 0, so none of the branches gated on type 1 or 2 can
            // match, though the ungated branches still can.
            this.fundType = arguments.getInt("type");
        }
        // A null or empty list leaves the ListView with no adapter and no click listener, so the
        // screen shows an empty list.
        if (arrayList != null && arrayList.size() > 0) {
            // The labels are copied into a plain array because ExpandableChildAdapter is built
            // from a String array; the array has the same order and size as the list.
            items = new String[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                items[i] = (String) arrayList.get(i);
            }
            this.menuItems = items;
            this.listView.setAdapter(new ExpandableChildAdapter(getActivity(), this.menuItems));
            this.listView.setOnItemClickListener(new ItemClickListener());
        }
        return inflate;
    }

    /**
     * Assigned in onCreateView and used only there.
     */
    private ListView listView;
    /**
     * Holds the labels in list order; it stays null when no menu list was passed.
     */
    private String[] menuItems;
    /**
     * Read by the click listener: 2 enables the three LOF query branches and 1 enables the three
     * ETF branches near the top of the chain.
     */
    int fundType;

    final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            Resources resources = FundMoreFragment.this.getResources();
            Bundle bundle;
            // Relies on every row from ExpandableChildAdapter containing a TextView with id
            // child_tv.
            String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Drop the numbering prefix up to the first '.'
            name = name.substring(name.indexOf(".") + 1);
            bundle = new Bundle();
            // The type-gated branches come first, so for a matching fundType they take precedence
            // over any later branch that compares the same text.
            if (2 == FundMoreFragment.this.fundType
                    && name.equals(resources.getString(R.string.LOFFundMenu_WTCX))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 1);
                bundle.putInt("id_Mark", 12912);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (2 == FundMoreFragment.this.fundType
                    && name.equals(resources.getString(R.string.LOFFundMenu_CJCX))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 1);
                bundle.putInt("id_Mark", 12914);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (2 == FundMoreFragment.this.fundType
                    && name.equals(resources.getString(R.string.LOFFundMenu_LSCJCX))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 1);
                bundle.putInt("id_Mark", 12920);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (1 == FundMoreFragment.this.fundType
                    && name.equals(resources.getString(R.string.ETFFundMenu_DRWT))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 1);
                bundle.putInt("id_Mark", 2);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (1 == FundMoreFragment.this.fundType
                    && name.equals(resources.getString(R.string.ETFFundMenu_CashRG))) {
                // Unlike the other ETF branches, mark_type here is 51 rather than 1, so the target
                // screen receives a different mode for the same activity class.
                bundle.putInt("id_Mark", 9);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 51);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (1 == FundMoreFragment.this.fundType
                    && name.equals(resources.getString(R.string.ETFFundMenu_CashRgCd))) {
                bundle.putInt("id_Mark", 12800);
                // The resource string is used instead of the tapped text; both are equal at this
                // point because the branch matched on them.
                bundle.putString("name_Mark",
                        FundMoreFragment.this.getString(R.string.ETFFundMenu_CashRgCd));
                bundle.putInt("mark_type", 1);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.HZ_DRWTCX))) {
                bundle.putInt("id_Mark", 12344);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", name);
                FundMoreFragment.this.startActivity(TradeQueryActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.HZ_LSWTCX))) {
                bundle.putInt("id_Mark", 12346);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", name);
                FundMoreFragment.this.startActivity(TradeQueryActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.HZ_HBJJSG))) {
                // TianfuFundMenu receives its title under the key "name", not "name_Mark", and
                // gets no id_Mark or mark_type.
                bundle.putString("name", resources.getString(R.string.HZ_HBJJSG));
                FundMoreFragment.this.startActivity(TianfuFundMenu.class,
                        bundle);
            } else if (name.equals(resources.getString(R.string.HZ_HBJJSH))) {
                bundle.putString("name", resources.getString(R.string.HZ_HBJJSH));
                FundMoreFragment.this.startActivity(TianfuFundMenu.class,
                        bundle);
            } else if (name.equals(resources.getString(R.string.HZ_WTCX))) {
                // getListShowMode decides the target. Mode 0 opens TradeQueryActivity with id_Mark
                // and mark_type; any other mode opens TradeQuery, where the same number 11134 is
                // passed as "category".
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11134);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    FundMoreFragment.this.startActivity(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11134);
                    FundMoreFragment.this.startActivity(TradeQuery.class,
                            bundle);
                }
            } else if (name.equals(resources.getString(R.string.HZ_JJCD))) {
                // Same split as the branch above, with 11132 as either id_Mark or category.
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11132);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    FundMoreFragment.this.startActivity(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11132);
                    FundMoreFragment.this.startActivity(TradeQuery.class,
                            bundle);
                }
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_SingleMarketBuy))) {
                // The eight ETF trade branches that follow each pair their own id_Mark (0 to 8)
                // with their own mark_type (37 to 50) for FundFragmentActivity.
                bundle.putInt("id_Mark", 0);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 37);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_SingleMarketSell))) {
                bundle.putInt("id_Mark", 1);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 38);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_CurrencyBuy))) {
                bundle.putInt("id_Mark", 7);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 39);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_CurrencySell))) {
                bundle.putInt("id_Mark", 8);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 40);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_CrossMarketBuy))) {
                bundle.putInt("id_Mark", 2);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 41);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_CrossMarketSell))) {
                bundle.putInt("id_Mark", 3);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 48);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_CrossBorderBuy))) {
                bundle.putInt("id_Mark", 4);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 49);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.ETFFundMenu_CrossBorderSell))) {
                bundle.putInt("id_Mark", 5);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 50);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.HZ_CNCF))
                    || name.equals(resources.getString(R.string.LOFFundMenu_JJFC))) {
                // Two different labels lead to the same mark_type. These last two branches put no
                // id_Mark, so the target gets whatever default it uses for a missing key.
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 35);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            } else if (name.equals(resources.getString(R.string.HZ_CNHB))
                    || name.equals(resources.getString(R.string.LOFFundMenu_JJHB))) {
                // A label that matches no branch falls through the chain, and the tap does
                // nothing.
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 36);
                FundMoreFragment.this.startActivity(FundFragmentActivity.class, bundle);
            }
        }
    }

}
