package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * Tab screen for vote results; a fragment is added only for the known tab names.
 */
public class VoteResultScreen extends TradeTabBaseActivity
{
  @Override
  public void init(Bundle paramBundle)
  {
    // indicatorMode must be set before super.init, which builds the tabs.
    this.indicatorMode = 0;
    super.init(paramBundle);
  }

  @Override
  public final int getTabArrayResId()
  {
    return R.array.TradeVoteSearchTabMenu;
  }

  @Override
  public final void initFragments(ArrayList<Fragment> paramArrayList)
  {
    Resources localResources = getResources();
    for (String tabName : getTabNames())
    {
      // Tab names are matched against string resources, so a renamed string leaves that tab
      // without a fragment; 12886 is the current query and 22024 the history query.
      if (tabName.equals(localResources.getString(R.string.Vote_DRTP)))
      {
        Fragment localVoteQueryFragment = new VoteQueryFragment();
        Bundle localBundle = new Bundle();
        localBundle.putInt("category", 12886);
        localVoteQueryFragment.setArguments(localBundle);
        paramArrayList.add(localVoteQueryFragment);
      }
      else if (tabName.equals(localResources.getString(R.string.Vote_LSTP)))
      {
        Fragment localVoteQueryFragment = new VoteQueryFragment();
        Bundle localBundle = new Bundle();
        localBundle.putInt("category", 22024);
        localVoteQueryFragment.setArguments(localBundle);
        paramArrayList.add(localVoteQueryFragment);
      }
    }
  }

  @Override
  public final String getHeaderTitle()
  {
    return "网络投票查询";
  }
}
