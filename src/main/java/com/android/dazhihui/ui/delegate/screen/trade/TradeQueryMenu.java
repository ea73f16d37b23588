/*
 * Shows a list of trade query entries and routes a tap on one of them to the matching query
 * screen. readArguments stores the menu type from the "type" argument, and onCreateView picks the
 * string array for that type, caches it in items and binds it to the list. The inner listener
 * compares the tapped row's text with string resources to decide which activity to start and what
 * to put in its bundle. The menu type, the list show mode and a few feature switches in AppConfig
 * and resources together choose the target and the ids it receives.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SimpleChildAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTabFragmentActivity;
import com.android.dazhihui.util.AppConfig;

public class TradeQueryMenu extends DelegateBaseFragment {
    public SimpleChildAdapter adapter;
    public ListView listView;
    private int menuType;
    private View rootView;
    /**
     * Cached labels: once set, later onCreateView calls reuse them instead of reloading them from
     * resources.
     */
    private String[] items = null;

    @Override
    public final void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments, menuType keeps its default of 0, so the TradeQueryMenu array is used.
        if (arguments != null) {
            this.menuType = arguments.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.lv);
        FragmentActivity activity = getActivity();
        String[] strArr = this.items;
        if (strArr == null) {
            // Types 2 and 3 share one array. Any other type leaves strArr null, so items stays
            // null and the adapter is built with null.
            if (this.menuType == 0) {
                strArr = getResources().getStringArray(R.array.TradeQueryMenu);
            } else if (this.menuType == 1) {
                strArr = getResources().getStringArray(R.array.TradeQueryMenu_NationalDebt);
            } else if (this.menuType == 2 || this.menuType == 3) {
                strArr = getResources().getStringArray(R.array.tradeTechnology_queryMenu);
            }
            this.items = strArr;
        }
        this.adapter = new SimpleChildAdapter(activity, this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener());
        return this.rootView;
    }

    /**
     * Dispatches on the displayed text of the tapped row, not its position. A label does something
     * only if it equals one of the compared string resources; a label that matches none starts
     * nothing.
     */
    final class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Reads the text from the row's child_tv view, so the adapter's row layout must
            // contain that id.
            String vText = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources resources = TradeQueryMenu.this.getResources();
            if (vText.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                bundle.putString("name_Mark", vText);
                if (TradeQueryMenu.this.menuType == 0) {
                    TradeQueryMenu.this.startActivity(TradeTabFragmentActivity.class, bundle);
                } else if (TradeQueryMenu.this.menuType == 1) {
                    TradeQueryMenu.this.startActivity(NationalDebtTabFragmentActivity.class, bundle);
                } else if (TradeQueryMenu.this.menuType == 2 && AppConfig.isSupportTechnologyQuery() || TradeQueryMenu.this.menuType == 3) {
                    // The technology screen receives the menu type itself as special_flag, for
                    // example 3 for type 3.
                    bundle.putInt("special_flag", TradeQueryMenu.this.menuType);
                    TradeQueryMenu.this.startActivity(TechnologyTabFragmentActivity.class, bundle);
                }
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                bundle.putString("name_Mark", vText);
                if (TradeQueryMenu.this.menuType == 0) {
                    TradeQueryMenu.this.startActivity(TradeTabFragmentActivity.class, bundle);
                } else if (TradeQueryMenu.this.menuType == 1) {
                    TradeQueryMenu.this.startActivity(NationalDebtTabFragmentActivity.class, bundle);
                } else if (TradeQueryMenu.this.menuType == 2 && AppConfig.isSupportTechnologyQuery() || TradeQueryMenu.this.menuType == 3) {
                    bundle.putInt("special_flag", TradeQueryMenu.this.menuType);
                    TradeQueryMenu.this.startActivity(TechnologyTabFragmentActivity.class, bundle);
                }
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
                // List show mode 0 opens TradeQueryActivity with id_Mark, mark_type 1 and the
                // title. Any other mode opens TradeQuery with only the category id. The return
                // keeps the first path from falling through to the second startActivity.
                if (AppConfig.getListShowMode() == 0) {
                    // Technology menus use their own id (22066) and also send special_flag. For
                    // example, type 2 without technology support falls to the else and sends
                    // 11140, the same id that the other list mode sends as category.
                    if (TradeQueryMenu.this.menuType == 2 && AppConfig.isSupportTechnologyQuery() || TradeQueryMenu.this.menuType == 3) {
                        bundle.putInt("id_Mark", 22066);
                        bundle.putInt("special_flag", TradeQueryMenu.this.menuType);
                    } else {
                        bundle.putInt("id_Mark", 11140);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", vText);
                    TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11140);
                TradeQueryMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
                if (AppConfig.getListShowMode() == 0) {
                    if (TradeQueryMenu.this.menuType == 2 && AppConfig.isSupportTechnologyQuery() || TradeQueryMenu.this.menuType == 3) {
                        bundle.putInt("id_Mark", 22064);
                        bundle.putInt("special_flag", TradeQueryMenu.this.menuType);
                    } else {
                        bundle.putInt("id_Mark", 11134);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", vText);
                    TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11134);
                TradeQueryMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
                if (AppConfig.getListShowMode() == 0) {
                    if (TradeQueryMenu.this.menuType == 2 && AppConfig.isSupportTechnologyQuery() || TradeQueryMenu.this.menuType == 3) {
                        // Same shape as the branches above, with 4 for technology menus and 11142
                        // otherwise.
                        bundle.putInt("id_Mark", 4);
                        bundle.putInt("special_flag", TradeQueryMenu.this.menuType);
                    } else {
                        bundle.putInt("id_Mark", 11142);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", vText);
                    TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11142);
                TradeQueryMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
                // Like the other query branches, this one sends special_flag for technology
                // menus.
                if (AppConfig.getListShowMode() == 0) {
                    if (TradeQueryMenu.this.menuType == 2 && AppConfig.isSupportTechnologyQuery() || TradeQueryMenu.this.menuType == 3) {
                        bundle.putInt("id_Mark", 3);
                        bundle.putInt("special_flag", TradeQueryMenu.this.menuType);
                    } else {
                        bundle.putInt("id_Mark", 11136);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", vText);
                    TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11136);
                TradeQueryMenu.this.startActivity(TradeQuery.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_PH))) {
                // The SUPPORT_NEW_NEWSTOCK resource flag takes priority over the list show mode.
                // When it is set, NewStockFragmentActivity2 opens with filter true and mark_type
                // 4353, and the list show mode is not checked.
                if (TradeQueryMenu.this.getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    bundle.putString("name_Mark", TradeQueryMenu.this.getString(R.string.TradeQueryMenu_PH));
                    bundle.putBoolean("filter", true);
                    bundle.putInt("mark_type", 4353);
                    TradeQueryMenu.this.startActivity(NewStockFragmentActivity2.class, bundle);
                } else if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11148);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", vText);
                    TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11148);
                    TradeQueryMenu.this.startActivity(TradeQuery.class, bundle);
                }
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_ZQ))) {
                if (TradeQueryMenu.this.getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    bundle.putString("name_Mark", TradeQueryMenu.this.getString(R.string.TradeQueryMenu_ZQ));
                    bundle.putBoolean("filter", true);
                    // 4354 here where the branch above uses 4353, so the new-stock screen receives
                    // a different mark_type for this entry.
                    bundle.putInt("mark_type", 4354);
                    TradeQueryMenu.this.startActivity(NewStockFragmentActivity2.class, bundle);
                } else if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 12024);
                    bundle.putInt("mark_type", 1);
                    // When the AppConfig flag equals 8661, the title comes from the
                    // NewStockMenu_ZQCX string instead of the tapped text; the id sent is 12024
                    // either way.
                    if (AppConfig.getFlag() == 8661) {
                        bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_ZQCX));
                    } else {
                        bundle.putString("name_Mark", vText);
                    }
                    TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 12024);
                    TradeQueryMenu.this.startActivity(TradeQuery.class, bundle);
                }
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_ZJLS))) {
                // From this entry onward the list show mode is ignored, and each entry opens
                // TradeQueryActivity with a fixed id_Mark and mark_type 1.
                bundle.putInt("id_Mark", 11150);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", vText);
                TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_JGD))) {
                bundle.putInt("id_Mark", 11152);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", vText);
                TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_WDQHGCX))) {
                bundle.putInt("id_Mark", 12410);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", vText);
                TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_DZD))) {
                bundle.putInt("id_Mark", 11164);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", vText);
                TradeQueryMenu.this.startActivity(TradeQueryActivity.class, bundle);
            } else if (vText.equals(resources.getString(R.string.TradeQueryMenu_GDZL))) {
                // ShareholderInfo is started with no bundle, so the bundle prepared above is not
                // used.
                TradeQueryMenu.this.startActivity(ShareholderInfo.class, null);
            }
        }
    }
}
