/*
 * Shows the voting menu with three image entries: vote, vote result query and password service.
 * The password service entry is made visible only for certain AppConfig flags; otherwise it keeps
 * the visibility set in the layout. The vote query entry opens VoteResultScreen for one flag and a
 * generic trade query screen for all others.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class VoteMenu extends DelegateBaseActivity
  implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  private DzhHeader header;
  private ImageView passwordServiceImage;
  private ImageView voteImage;
  private ImageView voteQueryImage;

  @Override
  public void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.votemenu_layout);
    this.header = ((DzhHeader)findViewById(R.id.addTitle));
    this.voteImage = ((ImageView)findViewById(R.id.img_vote));
    this.voteQueryImage = ((ImageView)findViewById(R.id.img_vote_query));
    this.passwordServiceImage = ((ImageView)findViewById(R.id.img_password_service));
    // Only these flag values force the password service entry visible.
    if ((AppConfig.getFlag() == 8662) || (AppConfig.getFlag() == 8657) || (AppConfig.getFlag() == 8660) || (AppConfig.getFlag() == 8628) || (AppConfig.getFlag() == 8646) || (AppConfig.getFlag() == 8659) || (AppConfig.getFlag() == 8650) || (AppConfig.getFlag() == 8642) || (AppConfig.getFlag() == 8626))
      this.passwordServiceImage.setVisibility(View.VISIBLE);
    this.voteImage.setOnClickListener(this);
    this.voteQueryImage.setOnClickListener(this);
    this.passwordServiceImage.setOnClickListener(this);
    this.header.setup(this, this);
  }

  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.img_vote)
    {
      startActivity(VoteShareholderMeetingChioceScreen.class);
      return;
    }
    if (id == R.id.img_vote_query)
    {
      // Flag 8617 gets the tabbed result screen. Every other flag gets the generic query screen,
      // set up by the bundle below.
      if (AppConfig.getFlag() == 8617)
      {
        startActivity(VoteResultScreen.class);
        return;
      }
      Bundle bundle = new Bundle();
      // This is the same category, 12886, that VoteResultScreen gives its Vote_DRTP tab.
      bundle.putInt("id_Mark", 12886);
      bundle.putInt("mark_type", 1);
      bundle.putString("name_Mark", "网络投票结果查询");
      startActivity(TradeQueryActivity.class, bundle);
      return;
    }
    if (id == R.id.img_password_service)
      startActivity(PasswordService.class);
  }

  @Override
  public final boolean onHeaderClick(View v)
  {
    if (((Integer)v.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    String title = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
    config.flags = 40;
    config.title = title;
    config.clickListener = this;
  }

  @Override
  public final void setHeader(DzhHeader header)
  {
    this.header = header;
  }

  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    this.header.refreshLookFace();
  }
}
