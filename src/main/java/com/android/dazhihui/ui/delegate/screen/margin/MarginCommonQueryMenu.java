/*
 * Shows a list of margin query menu entries and opens the matching query screen when one is
 * tapped. onCreateView builds the list from menuItems, loading a string-array resource only when
 * no items were set beforehand, and attaches a click listener. The listener reads the tapped row's
 * label and compares it against string resources in a fixed order. For the first match it fills a
 * Bundle and starts a screen, and many entries pick between two screens using
 * AppConfig.getListShowMode().
 */
package com.android.dazhihui.ui.delegate.screen.margin;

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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.util.AppConfig;

/**
 * 融资融券
 */
public class MarginCommonQueryMenu extends DelegateBaseFragment {
	/**
	 * Root of the inflated layout, kept in the fragment and returned from onCreateView.
	 */
	private View rootView;
	/**
	 * Assigned in onCreateView, so it stays null until the view has been created.
	 */
	public ListView listView;
	public SimpleChildAdapter adapter;
	/**
	 * A caller may assign labels before the view is created to replace the default resource array.
	 * Each label must equal one of the string resources the click listener compares against, or
	 * tapping it does nothing.
	 */
	public String[] menuItems;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
		listView = (ListView) rootView.findViewById(R.id.lv);
		FragmentActivity activity = getActivity();
		// Only a null array triggers the default, so a caller-supplied empty array yields an empty
		// list rather than the resource items.
		if (menuItems == null) {
			int resourceId = R.array.MarginCommonQueryMenu;
			menuItems = getResources().getStringArray(resourceId);
		}
		adapter = new SimpleChildAdapter(activity, menuItems);
		listView.setAdapter(adapter);
		// A fresh listener is attached on every view creation, matching the fresh adapter built
		// just above.
		listView.setOnItemClickListener(new QueryMenuItemClickListener());
		return rootView;
	}

	/**
	 * Routes a tapped row to a query screen based only on its displayed text, ignoring position
	 * and id.
	 */
	final class QueryMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The label comes from the row's child_tv view, so matching depends on what the
			// adapter writes there, not on menuItems by index.
			String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			Bundle bundle = new Bundle();
			// Default screen title, which most branches carry. Branches that start an activity
			// with a null bundle discard it.
			bundle.putString("name_Mark", itemName);

			// The chain is checked top to bottom and the first equal resource string wins. A label
			// matching none of them leaves the tap with no effect.
			if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRCX))) {
				bundle.putString("name_Mark", itemName);
				startActivity(MarginTabFragmentActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSCX))) {
				bundle.putString("name_Mark", itemName);
				startActivity(MarginTabFragmentActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))) {

				// In list show mode 0 the number goes to MarginQueryActivity as id_Mark with
				// mark_type 1, and the return skips the fallback. In any other mode the same
				// number goes to MarginQuery under "category". For example, mode 0 plus this label
				// starts MarginQueryActivity with id_Mark 12142, mark_type 1 and the tapped label
				// as name_Mark.
				if(AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12142);
					bundle.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, bundle);
					return;
				}
				bundle.putInt("category", 12142);
				startActivity(MarginQuery.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRWT))) {

				if(AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12138);
					bundle.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, bundle);
					return;
				}
				bundle.putInt("category", 12138);
				startActivity(MarginQuery.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))) {
				// Starts with a null bundle, so the tapped label is not handed to this screen.
				startActivity(MarginCaptialDebtQuiry.class, null);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))) {

				if(AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12146);
					bundle.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, bundle);
					return;
				}
				bundle.putInt("category", 12146);
				startActivity(MarginQuery.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSWT))) {

				if(AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12144);
					bundle.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, bundle);
					return;
				}
				bundle.putInt("category", 12144);
				startActivity(MarginQuery.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XGPH))) {

				// A boolean resource chooses between NewStockFragmentActivity2 and the list-mode
				// routing used by the other entries.
				if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
					// The title is rewritten from the same resource the label was just matched
					// against, so it holds the same text as itemName.
					bundle.putString("name_Mark", getString(R.string.MarginCommonQueryMenu_XGPH));
					bundle.putBoolean("filter", true);
					// NewStockFragmentActivity2 also receives filter set to true. This entry
					// passes mark_type 4353 and the next entry passes 4354.
					bundle.putInt("mark_type", 4353);
					startActivity(NewStockFragmentActivity2.class, bundle);
				} else {
					if(AppConfig.getListShowMode() == 0) {
						bundle.putInt("id_Mark", 12510);
						bundle.putInt("mark_type", 1);
						startActivity(MarginQueryActivity.class, bundle);
						return;
					}
					bundle.putInt("category", 12510);
					startActivity(MarginQuery.class, bundle);
				}

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XGZQ))) {

				if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
					bundle.putString("name_Mark", getString(R.string.MarginCommonQueryMenu_XGZQ));
					bundle.putBoolean("filter", true);
					bundle.putInt("mark_type", 4354);
					startActivity(NewStockFragmentActivity2.class, bundle);
				} else {
					if(AppConfig.getListShowMode() == 0) {
						bundle.putInt("id_Mark", 12522);
						bundle.putInt("mark_type", 1);
						bundle.putString("name_Mark", itemName);
						startActivity(MarginQueryActivity.class, bundle);
						return;
					}
					bundle.putInt("category", 12522);
					startActivity(MarginQuery.class, bundle);
				}

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_ZJLS))) {

				// Unlike the entries above, this one always opens MarginQueryActivity whatever the
				// list show mode.
				bundle.putInt("id_Mark", 12148);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_JGD))) {

				if(AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12412);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", itemName);
					startActivity(MarginQueryActivity.class, bundle);
					return;
				}
				bundle.putInt("category", 12412);
				startActivity(MarginQuery.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_HYCX))) {
				// Opens a further menu screen, again with a null bundle.
				startActivity(MarginDebtQueryMenu.class, null);

			} else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) {

				bundle.putInt("id_Mark", 12126);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) {

				bundle.putInt("id_Mark", 12028);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) {

				bundle.putInt("id_Mark", 12322);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {

				bundle.putInt("id_Mark", 12324);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DBPZQCX))) {
				bundle.putInt("id_Mark", 12152);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_RQQYCX))) {

				bundle.putInt("id_Mark", 12154);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_KRQBD))) {

				bundle.putInt("id_Mark", 12254);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_KRZBD))) {

				bundle.putInt("id_Mark", 12252);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) {

				bundle.putInt("id_Mark", 12320);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_PTGFCX))) {

				bundle.putInt("id_Mark", 12972);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XYGFCX))) {

				bundle.putInt("id_Mark", 12974);
				bundle.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, bundle);

			}else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XYSXCX))) {
				// No bundle is passed, so this screen gets no title from the tapped row.
				startActivity(CreditLimitQuiry.class, null);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_BDZQCX))) {
				bundle.putString("name_Mark", itemName);
				// This entry has its own query screen and receives only the name_Mark title.
				startActivity(MarginBdzqQuery.class, bundle);

			} else if(itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))) {
				startActivity(MarginCaptialDebtQuiry.class, null);

			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_HTCX))) {
				bundle.putInt("id_Mark", 12242);
				bundle.putInt("mark_type", 1);
				// This is the last comparison in the chain, so a label matching none of the
				// entries falls through and nothing is started.
				startActivity(MarginQueryActivity.class, bundle);
			}
		}
	}
}
