/*
 * Hosts the tabbed screen for on-exchange fund subscription entries. init records an optional
 * "name" extra and caches the tab titles before the base init runs. getInitialTab picks the tab
 * whose title equals that name. initFragments creates a StructuredFundShengouOrRengou per matching
 * title and sets its mode through the "tag" argument.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class StructuredFundEntrustTabMain extends TradeTabBaseActivity {
  private String name;
  private String[] tabTitles;

  @Override
  public void init(Bundle savedInstanceState) {
    indicatorMode = 0;
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      name = bundle.getString("name");
    }
    // Filled before super.init so getInitialTab has titles to search; with a name set and no
    // titles, its loop would throw.
    if (tabTitles == null) {
      tabTitles = getTabNames();
    }
    super.init(savedInstanceState);
  }

  @Override
  public final int getTabArrayResId() {
    return R.array.StructuredFundEntrustMenu;
  }

  @Override
  public final int getInitialTab() {
    // For example, a name equal to the third title returns 2; a missing name or no match falls
    // back to the first tab.
    if (name != null) {
      for (int i = 0; i < tabTitles.length; i++) {
        if (name.equals(tabTitles[i])) {
          return i;
        }
      }
    }
    return 0;
  }

  @Override
  public final void initFragments(ArrayList<Fragment> fragments) {
    Resources resources = getResources();
    String[] titles = getTabNames();
    for (String title : titles) {
      Fragment fragment;
      Bundle bundle;
      // Only titles equal to one of these two strings get a fragment, so the list can end up
      // shorter than the titles array.
      if (title.equals(resources.getString(R.string.HZ_CNSG))) {
        fragment = new StructuredFundShengouOrRengou();
        bundle = new Bundle();
        bundle.putString("tag", "shengou");
        fragment.setArguments(bundle);
        fragments.add(fragment);
      } else if (title.equals(resources.getString(R.string.HZ_CNRG))) {
        fragment = new StructuredFundShengouOrRengou();
        bundle = new Bundle();
        bundle.putString("tag", "rengou");
        fragment.setArguments(bundle);
        fragments.add(fragment);
      }
    }
  }

  @Override
  public final String getHeaderTitle() {
    return "场内申购认购";
  }
}
