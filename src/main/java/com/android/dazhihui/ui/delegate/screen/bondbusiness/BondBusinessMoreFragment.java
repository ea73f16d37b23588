/*
 * Shows a "more" menu whose items come from the "moremenu" string list in the fragment arguments,
 * with the top bar hidden. A tap strips the label's numbering prefix and matches the rest against
 * two bond menu strings. Either match launches BondBusinessFragmentActivity, with the label as
 * "name_Mark" plus the extras for that entry.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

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

import java.util.ArrayList;

public class BondBusinessMoreFragment extends DelegateBaseFragment {
    private String[] menuItems;
    private ListView listView;

    final class MoreMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Drops everything up to the first dot, so "2.XXX" becomes "XXX"; with no dot indexOf
            // gives -1 and the whole label is kept.
            name = name.substring(name.indexOf(".") + 1);
            BondBusinessMoreFragment more = BondBusinessMoreFragment.this;
            Bundle bundle = new Bundle();
            Resources r = more.getResources();
            bundle.putString("name_Mark", name);
            // This entry gets type 3 and mark_type 2; the next gets mark_type 1 and category
            // 12458. Any other label does nothing.
            if (name.equals(r.getString(R.string.BondBusinessMenu_ZYNHG))) {
                bundle.putInt("type", 3);
                bundle.putInt("mark_type", 2);
                more.startActivity(BondBusinessFragmentActivity.class, bundle);
                return;
            }
            if (name.equals(r.getString(R.string.BondBusinessMenu_ZYKCX))) {
                bundle.putInt("mark_type", 1);
                bundle.putInt("category", 12458);
                more.startActivity(BondBusinessFragmentActivity.class, bundle);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trade_fundmenu, container, false);
        this.listView = (ListView) v.findViewById(R.id.FundMenu_ListView);
        v.findViewById(R.id.mainmenu_upbar).setVisibility(View.GONE);
        Bundle bundle = getArguments();
        ArrayList<String> menu = new ArrayList<>();
        // With no arguments the list stays empty, so no adapter or click listener is set.
        if (bundle != null) {
            menu = bundle.getStringArrayList("moremenu");
        }
        if (menu.size() > 0) {
            this.menuItems = new String[menu.size()];
            // The labels are copied into an array because ExpandableChildAdapter takes a String
            // array.
            for (int i = 0; i < menu.size(); i++) {
                this.menuItems[i] = menu.get(i);
            }
            this.listView.setAdapter(new ExpandableChildAdapter(getActivity(), this.menuItems));
            this.listView.setOnItemClickListener(new MoreMenuClickListener());
        }
        return v;
    }
}
