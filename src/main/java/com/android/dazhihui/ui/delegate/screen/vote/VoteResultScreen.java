/*
 * Tabbed vote result screen whose tab names come from a resource array. A tab named Vote_DRTP gets
 * a VoteQueryFragment for category 12886, and one named Vote_LSTP gets one for 22024. Any other
 * name adds no fragment.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class VoteResultScreen extends TradeTabBaseActivity
{
  @Override
  public void init(Bundle savedInstanceState)
  {
    // Set before super.init so the value is already in place while the base class initialises.
    this.indicatorMode = 0;
    super.init(savedInstanceState);
  }

  @Override
  public final int getTabArrayResId()
  {
    return R.array.TradeVoteSearchTabMenu;
  }

  @Override
  public final void initFragments(ArrayList<Fragment> fragments)
  {
    Resources resources = getResources();
    for (String tabName : getTabNames())
    {
      if (tabName.equals(resources.getString(R.string.Vote_DRTP)))
      {
        Fragment fragment = new VoteQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", 12886);
        fragment.setArguments(bundle);
        fragments.add(fragment);
      }
      else if (tabName.equals(resources.getString(R.string.Vote_LSTP)))
      {
        Fragment fragment = new VoteQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", 22024);
        fragment.setArguments(bundle);
        fragments.add(fragment);
      }
    }
  }

  @Override
  public final String getHeaderTitle()
  {
    return "网络投票查询";
  }
}
