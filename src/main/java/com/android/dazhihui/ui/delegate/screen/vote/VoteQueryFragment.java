/*
 * Query fragment for the vote categories 12886 and 22024. createConfig gives 22024 type 16 with
 * offsets -6 to 0 and every other category type 2, and flag 8661 relabels the date choices.
 * refresh reloads the table for those two categories once it exists.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.util.AppConfig;

public class VoteQueryFragment extends TradeNormalQueryFragment
{
  @Override
  public final void refresh()
  {
    super.refresh();
    if (this.tableLayout == null)
      return;
    if ((this.category == 12886) || (this.category == 22024))
      refreshTable();
  }

  @Override
  public final TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config)
  {
    if (this.category != 22024)
    {
      config.type = 2;
    }
    else
    {
      config.type = 16;
      config.startOffset = -6;
      config.endOffset = 0;
    }
    if (AppConfig.getFlag() == 8661)
      setQueryLabels("近一周", "近半月", "近一月");
    return config;
  }
}
