/*
 * Builds a list menu of new-stock and convertible-bond entries and turns a tap on an entry into
 * the launch of the matching screen. onCreateView loads the entry titles from a string array
 * chosen by TradeSession.tradeType, hands them to a SimpleChildAdapter and installs
 * MenuItemClickListener. The listener reads the tapped row's text back from its child_tv view and
 * compares it with the menu string resources, so routing depends on the shown text matching a
 * resource string exactly. Each branch fills a Bundle with keys such as id_Mark, mark_type and
 * name_Mark and starts NewStockFragmentActivity, NewStockFragmentActivity2, ReSaleActivity or
 * TradeBrowser.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SimpleChildAdapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.util.AppConfig;

/**
 * 新股
 */
public class NewStockOtherMenu extends DelegateBaseFragment {
    /**
     * Root of trade_query_menu_layout, inflated anew on each onCreateView call and returned from
     * it.
     */
    private View rootView;
    /**
     * Cached menu titles: null until the first onCreateView, then reused by later view creations
     * of the same fragment instance.
     */
    private String[] menuItems;

    public SimpleChildAdapter menuAdapter;

    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(
                R.layout.trade_query_menu_layout, container, false);
        this.listView = ((ListView) this.rootView.findViewById(R.id.lv));
        FragmentActivity activity = getActivity();
        // menuItems is loaded only once per fragment instance, so a later change of
        // TradeSession.tradeType does not reload it while the fragment is alive. marginMode 0
        // picks the normal-account array; any other value picks the margin array.
        if (this.menuItems == null) {
            if (TradeSession.tradeType == 0)
                this.menuItems = getResources().getStringArray(
                        R.array.TradeNewStockOtherMenu);
            else{
                this.menuItems = getResources().getStringArray(R.array.MarginNewStockOtherMenu);
            }
        }
        String[] itemTitles = this.menuItems;
        // The adapter is rebuilt on every view creation, even when the titles come from the cache.
        this.menuAdapter = new SimpleChildAdapter(activity, itemTitles);

        this.listView.setAdapter(this.menuAdapter);
        this.listView
                .setOnItemClickListener(new MenuItemClickListener());
        // These params replace the list's layout params from the XML.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        this.listView.setLayoutParams(layoutParams);
        return this.rootView;
    }

    /**
     * Routes a tapped row to a screen by its title text, not its position, so the two arrays may
     * order or omit entries freely; a title that matches no branch does nothing.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Relies on each row view containing a TextView with id child_tv; the text is the same
            // string that was placed in menuItems.
            String itemTitle = ((TextView) view.findViewById(R.id.child_tv)).getText()
                    .toString();
            // One Bundle serves every branch except the browser entry, which builds its own.
            Bundle bundle = new Bundle();
            Resources mResources = getResources();
            if (itemTitle.equals(mResources.getString(R.string.NewStockMenu_RGXX))) {
                // tradeType 0 sends the first id_Mark and any other value sends the second; most
                // branches below repeat this split, here 12926 against 12940.
                if (TradeSession.tradeType == 0)
                    bundle.putInt("id_Mark", 12926);
                else
                    bundle.putInt("id_Mark", 12940);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark",
                        mResources.getString(R.string.NewStockMenu_RGXX));
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources
                    .getString(R.string.NewStockMenu_ZQCX))) {
                // When AppConfig.getFlag() returns 8661, this entry opens
                // NewStockFragmentActivity2 with mark_type 4354 and no id_Mark; otherwise it
                // follows the id_Mark pattern of the other branches.
                if (AppConfig.getFlag() == 8661) {
                    bundle.putString("name_Mark",
                            getString(R.string.TradeQueryMenu_ZQ));
                    bundle.putInt("mark_type", 4354);
                    startActivity(NewStockFragmentActivity2.class, bundle);
                } else {
                    if (TradeSession.tradeType == 0)
                        bundle.putInt("id_Mark", 12024);
                    else
                        bundle.putInt("id_Mark", 12522);
                    bundle.putInt("mark_type", 4663);
                    bundle.putString("name_Mark",
                            mResources.getString(R.string.NewStockMenu_ZQCX));
                    startActivity(NewStockFragmentActivity.class, bundle);
                }
            } else if (itemTitle.equals(mResources
                    .getString(R.string.NewStockMenu_YXJ))) {
                if (TradeSession.tradeType == 0)
                    bundle.putInt("id_Mark", 18406);
                else
                    bundle.putInt("id_Mark", 18408);
                bundle.putInt("mark_type", 2);
                bundle.putString("name_Mark",
                        mResources.getString(R.string.NewStockMenu_YXJ));
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources
                    .getString(R.string.NewStockMenu_PHCX))) {
                // Chosen by the SUPPORT_NEW_NEWSTOCK boolean resource rather than by the flag test
                // used for the ZQCX entry; the new screen gets mark_type 4353 and no id_Mark.
                if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    bundle.putString("name_Mark",
                            getString(R.string.TradeQueryMenu_PH));
                    bundle.putInt("mark_type", 4353);
                    startActivity(NewStockFragmentActivity2.class, bundle);
                } else {
                    if (TradeSession.tradeType == 0)
                        bundle.putInt("id_Mark", 11148);
                    else
                        bundle.putInt("id_Mark", 12510);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark",
                            mResources.getString(R.string.NewStockMenu_PHCX));
                    startActivity(NewStockFragmentActivity.class, bundle);
                }
            } else if (itemTitle.equals(mResources
                    .getString(R.string.NewStockMenu_ZQFQ))) {
                // Shares the id_Mark pair 12926/12940 with the RGXX entry and differs from it only
                // in mark_type 4 and the title.
                if (TradeSession.tradeType == 0)
                    bundle.putInt("id_Mark", 12926);
                else
                    bundle.putInt("id_Mark", 12940);
                bundle.putInt("mark_type", 4);
                bundle.putString("name_Mark",
                        mResources.getString(R.string.NewStockMenu_ZQFQ));
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources
                    .getString(R.string.NewStockMenu_PSQYCX))) {
                if (TradeSession.tradeType == 0)
                    bundle.putInt("id_Mark", 12556);
                else
                    bundle.putInt("id_Mark", 12558);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark",
                        mResources.getString(R.string.NewStockMenu_PSQYCX));
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources
                    .getString(R.string.NewStockMenu_XGXG))) {
                // Opens a fixed page in TradeBrowser; the address goes under the B_URL key and no
                // other extras are set.
                Bundle browserBundle = new Bundle();
                browserBundle.putString("B_URL",
                        "http://www.broker.example/newstock_notice.htm");
                startActivity(TradeBrowser.class, browserBundle);
            } else if (itemTitle.equals(mResources.getString(R.string.shot_search))) {
                // Sends no id_Mark and does not split on tradeType; gotoFlag true is the only
                // extra beyond mark_type and the title.
                bundle.putInt("mark_type", 5);
                bundle.putString("name_Mark", itemTitle);
                bundle.putBoolean("gotoFlag", true);
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources.getString(R.string.ConvertibleBondMenu_ZQCX))) {
                // Both convertible-bond query entries pass only mark_type and the tapped title,
                // with no id_Mark and no split on tradeType.
                bundle.putInt("mark_type", 4662);
                bundle.putString("name_Mark", itemTitle);
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources.getString(R.string.ConvertibleBondMenu_PHCX))) {
                bundle.putInt("mark_type", 4664);
                bundle.putString("name_Mark", itemTitle);
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (itemTitle.equals(mResources.getString(R.string.ConvertibleBondMenu_ZG))) {
                // The two ReSaleActivity entries differ only in the type extra: 0 for ZG, 1 for
                // HS.
                bundle.putInt("type", 0);
                startActivity(ReSaleActivity.class, bundle);
            } else if (itemTitle.equals(mResources.getString(R.string.ConvertibleBondMenu_HS))) {
                bundle.putInt("type", 1);
                startActivity(ReSaleActivity.class, bundle);
            }
        }
    }
}
